/*
 * Shows one trip as a list of stops, one row per stop, on a single screen. The screen is inflated
 * once and kept in a static field, and every instance reuses it. Arrivee_Trajet_TCT clears that
 * screen, reads the trip map on the UI thread, and builds the price label, comment button, title
 * and stop rows before opening the screen. Tapping done, absent or payment on a row sends the
 * change to the server and then calls TCT_Verifie_Si_Termine. That method treats the rows' enabled
 * states and tags, together with the three instance fields, as the trip's progress, and offers to
 * end the trip once nothing is pending.
 */
package jalnora.SIV.Extends;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsChange_Mode_Paiement_TC;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_TC;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * A View subclass used only as a holder: it never draws itself, and all visible work happens on
 * the shared objTCT tree.
 */
public class clsTCT extends View {

	// ************************************************************************
	// Variable
	// ************************************************************************
	private static View objTCT;
	/**
	 * Current trip ID. The value 0 means no trip is loaded, and the completion check refuses to
	 * finish while it is 0. Arrive_Prix_Trajet compares incoming prices against it.
	 */
	private Long m_lngTCT_ID = (long) 0;
	/**
	 * Set from the trip message or by confirming the end of the trip. While true, rows are built
	 * without their action handlers and the completion check never prompts.
	 */
	private Boolean m_bolTermine = false;
	/**
	 * True once a price counts as known (a positive amount, the -2 marker, or a price typed in).
	 * Without it, the trip can finish only if no row can still be marked absent.
	 */
	private Boolean m_bolPrix_Donne = false;
	
	// ************************************************************************
	
	public clsTCT(Context context) {
		super(context);
		// Each constructor defers to Cree_Layout, which builds the screen only for the first
		// instance created.
		Cree_Layout(context);
	}
	
	// ************************************************************************
	
	public clsTCT(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}
	
	// ************************************************************************
	
	public clsTCT(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}
	
	// ************************************************************************
	
	// Cree layout
	private void Cree_Layout(Context context) {
		// objTCT is static, so only the first call inflates and wires listeners. Later instances
		// share the same tree, and its close handler stays bound to the instance that built it.
		if (objTCT == null) {
			objTCT = View.inflate(context, R.layout.tct_detail, null);
			// The layout resource ID is reused as the view ID so that it can serve as the key for
			// this screen's entry in hmClose_ContentView.
			objTCT.setId(R.layout.tct_detail);
			
			final iClose_ContentView ojbClose = new iClose_ContentView();
			// Registers the close hook under the view ID, so code that looks it up there can call
			// Close on this screen.
			objGlobal.hmClose_ContentView.put(objTCT.getId(), ojbClose);
			ojbClose.setOnClosing(new iClose_ContentView.iClosing() {

				@Override
				public void OnClosing() {
					Close();			
				}
			});
			
			// This listener is attached once with the shared layout. Its visibility is decided on
			// each Ouvre.
			objTCT.findViewById(R.id.btnEnDirection).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					objGlobal.objEnDirection.Ouvre();
				}
			});
		}
	}
	
	// ************************************************************************
	
	public void Ouvre() {
		try {
			if (objTCT != null) {
				// A view can have only one parent, and setContentView would fail on a view that is
				// still attached.
				if (objTCT.getParent() != null) {
					((ViewGroup)objTCT.getParent()).removeView(objTCT);
				}
			}
		} catch (Exception e) {
		}
		// Runs even if the detach above threw, so the screen is still shown.
		objGlobal.objMain.setContentView(objTCT);
		try {
			// The option is read on every open, so a configuration change takes effect the next
			// time the screen is shown.
			if (objGlobal.objConfig.Vehicule_Option_EnDirection == true) {
				objTCT.findViewById(R.id.btnEnDirection).setVisibility(View.VISIBLE);
			} else {
				objTCT.findViewById(R.id.btnEnDirection).setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}
	
	// ************************************************************************
	
	public void Close () {
		// Closing only resets state and rows; the shared view tree is kept for reuse.
		CleanUp();
	}
	
	// ************************************************************************
	
	public void CleanUp() {
		// Resetting the ID to 0 makes late price messages and completion checks do nothing until a
		// new trip is loaded. Any failure, such as a missing layout, is swallowed.
		try {
			m_bolPrix_Donne = false;
			m_bolTermine = false;
			m_lngTCT_ID = (long) 0;
			((LinearLayout)objTCT.findViewById(R.id.mainscroll)).removeAllViews();
		} catch (Exception e) {}
	}
	
	// ************************************************************************
	
	public void Arrive_Prix_Trajet (HashMap<?,?> hmFonction, final HashMap<?,?> hmVariable) {
		// Without a main activity the price message is dropped.
		if (objGlobal.objMain != null) {
			objGlobal.objMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Prices for another trip are ignored. A message lacking Trajet_ID reads
						// as 0, so it matches only while no trip is loaded.
						if (m_lngTCT_ID.equals(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Trajet_ID, (long) 0))) {
							Double dPrix = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Prix_Trajet, (double) 0);
							// Zero or negative amounts leave the label as it was. Unlike the full
							// load, -2 and "Compteur" are not handled here. Note the locale
							// differs from the Locale.CANADA formatter used when the trip is
							// built.
							if (dPrix > 0) {
								m_bolPrix_Donne = true;
								NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("fr","CA"));
								((TextView)objTCT.findViewById(R.id.lblCout_Total)).setText("Prix: " + formatter.format(dPrix));
								((TextView)objTCT.findViewById(R.id.lblCout_Total)).setTextColor(Color.BLACK);
							}
						}
					} catch (Exception e) {
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
				}
			});
		}
	}
	
	// ************************************************************************
	
	@SuppressWarnings("unchecked")
	public final void Arrivee_Trajet_TCT(HashMap<?,?> hmFonction, final HashMap<?,?> hmVariable) {
		
		try {
			// Runs on the caller's thread before the UI work is posted, so old rows and state are
			// gone before the new trip is read.
			CleanUp();
		} catch (Exception ex) {
			
		}
		
		if (objGlobal.objMain != null) {
			objGlobal.objMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.CANADA);
						
						// Each element is one stop's variable map. Rows are added in list order.
						final ArrayList<HashMap<String, Object>> listTrajet = (ArrayList<HashMap<String, Object>>) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Trajet);
	
						// The ID is stored before any row handler is created, and handlers read
						// the field at click time.
						m_lngTCT_ID = (Long) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Trajet_ID, (long) 0);
						
						Long lngRoute_ID = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Route_ID, (long) 0);
						
						Double dPrix_Trajet = (Double) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Prix_Trajet, (double) 0);
						// A trip that arrives already finished gets read-only rows.
						m_bolTermine = (Boolean) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Termine, false);
						
						final Boolean bolPrix_Fixe = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Prix_Fixe, false);
						
						final Boolean bolDesactive_Numero_Arret = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Desactive_Voir_Numero_Arret_Dans_Vehicule, false);
						final Boolean bolDesactive_Confirmation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Desactive_Confirmation_Mode_Paiement, false);
						
						String strNom_Route = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Nom_Route, "");
						String strNumero_Route = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Numero_Route, "");
						
						// Three cases for the price. A positive value is shown in black. The value
						// -2 counts as given but blanks the label. Anything else, such as 0 or -1,
						// shows "Compteur" in red and leaves the price as not given.
						if (dPrix_Trajet > 0) {
							m_bolPrix_Donne = true;
							((TextView)objTCT.findViewById(R.id.lblCout_Total)).setText("Prix: " + formatter.format(dPrix_Trajet));
							((TextView)objTCT.findViewById(R.id.lblCout_Total)).setTextColor(Color.BLACK);
						} else if (dPrix_Trajet == -2) {
							m_bolPrix_Donne = true;
							((TextView)objTCT.findViewById(R.id.lblCout_Total)).setText("");
						} else {
							m_bolPrix_Donne = false;
							((TextView)objTCT.findViewById(R.id.lblCout_Total)).setText("Compteur");
							((TextView)objTCT.findViewById(R.id.lblCout_Total)).setTextColor(Color.RED);
						}
						
						// The label listener must be set or cleared on every load because the
						// static label keeps whatever listener the previous trip gave it.
						if (bolPrix_Fixe == false) {
							((TextView)objTCT.findViewById(R.id.lblCout_Total)).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// The prompt accepts decimal numbers. Its boolean results are
									// returned to clsPromptDialog.
									clsPromptDialog objPrompt = new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Titre_Nouveau_Prix), "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true) {
										@Override
										public boolean onOkClicked(String input) {
											// Envoi Prix
											if (!"".equals(input)) {

												double dblMontant = 0;
												try {
													// The "$" is stripped before parsing. An amount left
													// empty is sent as 0; one that does not parse is
													// not sent.
													dblMontant = Double.parseDouble(input.replace("$", ""));
												} catch (RuntimeException ex) {
													clsUtils.Log_Erreur("Montant: " + input + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
													// Returns false without sending anything when text
													// other than "$" fails to parse.
													if (!input.replace("$", "").isEmpty()) return false;
												}
												
												// A final copy is needed because the confirmation
												// callback below captures it.
												final double dblMontant_Final = dblMontant;
												
												clsUtils.ionClose objClosing = new clsUtils.ionClose() {
													@Override
													public void onClose(Integer intResultat) {
														if (intResultat == 1) {
															double dblMontant_Brut = dblMontant_Final;
															// The configured fee is subtracted unless the amount
															// is 0. For example, with a fee of 1.75, an input of
															// 20 is shown and sent as 18.25, while an input of 1
															// gives -0.75.
															double dblMontant_Net = (dblMontant_Brut == 0 ? 0 : dblMontant_Brut - objGlobal.objConfig.TC_MDT_Retire_Redevance_Taximetre);
															((TextView)objTCT.findViewById(R.id.lblCout_Total)).setTextColor(Color.BLACK);
															((TextView)objTCT.findViewById(R.id.lblCout_Total)).setText(formatter.format(dblMontant_Net));
															// Uses the trip ID held at confirmation time, not at
															// prompt time.
															objGlobal.g_objCommunication_Serveur.TCT_Envoi_Prix_Trajet(m_lngTCT_ID, dblMontant_Net);
															m_bolPrix_Donne = true;
															// A typed price may be the last missing piece, so
															// completion is checked right away.
															TCT_Verifie_Si_Termine();
														}
													}
												};
												// Confirmation is asked only when a fee is
												// configured and the amount is nonzero. Otherwise
												// the callback runs at once with result 1. The
												// message fills the taximeter, fee and total
												// placeholders.
												if (objGlobal.objConfig.TC_MDT_Retire_Redevance_Taximetre != 0 && dblMontant != 0) {
													clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Retrait_Redevance).replace("%TAXIMETER%", formatter.format(dblMontant)).replace("%REDEVANCE%", formatter.format(objGlobal.objConfig.TC_MDT_Retire_Redevance_Taximetre)).replace("%TOTAL%", formatter.format(dblMontant - objGlobal.objConfig.TC_MDT_Retire_Redevance_Taximetre)), clsEnum.eType_Couleur_MessageBox.Turquoise, true, null, objClosing);
												} else {
													objClosing.onClose(1);
												}
												
											}
											// Empty input skips everything and still returns true.
											// Input of just "$" reaches here as 0 and is sent as
											// 0.
											return true;
										}
					
										@Override
										public boolean onCancelClicked() {
											// Cancelling sends nothing.
											return false;
										}
									};
			
									objPrompt.show();
								}
							});
						} else {
							((TextView)objTCT.findViewById(R.id.lblCout_Total)).setOnClickListener(null);
						}
						
						// Rebound on each load so that it captures the current trip's variable
						// map.
						objTCT.findViewById(R.id.cmdCommentaire).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								AlertDialog.Builder builderCommentaire = new AlertDialog.Builder(objGlobal.objMain);
								builderCommentaire.setTitle(clsUtils.GetString(R.string.Titre_Demande_Entrer_Commentaire));

								// Set up the input
								final EditText input = new EditText(objGlobal.objMain);
								// Prefilled from the trip map, which the OK button below updates.
								input.setText(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_TC.Commentaire, ""));
								
								builderCommentaire.setView(input);

								// Set up the buttons
								builderCommentaire.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								    	// Writing back into hmVariable makes the next opening of
								    	// the dialog show this text without a reload.
								    	clsUtils.Set_Variable(hmVariable, eListe_Variable_TC.Commentaire, input.getText().toString());
								    	objGlobal.g_objCommunication_Serveur.Envoi_TC_Commentaire_Vehicule(m_lngTCT_ID, input.getText().toString());
								    }
								});
								builderCommentaire.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								        // Nothing
								    }
								});
								
								builderCommentaire.show();
							}
						});
						
						// Titre Trajet
						((TextView)objTCT.findViewById(R.id.lblTitre_Sequence)).setText("");
						
						// CleanUp already emptied this container, so only the rows of this trip
						// are added below.
						LinearLayout objmainscroll = (LinearLayout) objTCT.findViewById(R.id.mainscroll);
						
						// Variable
						HashMap<?, ?> hmArret;
						// Counts only boarding stops and is used in the title.
						int nbr_Passager = 0;
						
						// Loop
						for (Iterator<?> iter = listTrajet.iterator(); iter.hasNext();) {
							hmArret = (HashMap<?, ?>) iter.next();
							// The row's tag is set to the request ID. Row loops below use it to
							// pair the boarding and alighting rows of one request.
							final LinearLayout objClone = (LinearLayout) View.inflate(objGlobal.objMain, R.layout.tct_detail_item, null);

							final Boolean bolAbsent = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Absent, false);
							final Boolean bolPaiement_Confirme = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Mode_Paiement_Confirme, false);
							final Boolean bolAdresse_Fait = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Adresse_Fait, false);
							
							final Double dblLatitude = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Latitude, (double) 0);
							final Double dblLongitude = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Longitude, (double) 0);

							// A stop without a type is treated as a boarding stop.
							final clsEnum.eType_Adresse_TC objType_Adresse = (clsEnum.eType_Adresse_TC) clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Type_Adresse, clsEnum.eType_Adresse_TC.Embarquement);

							final Long lngDemande_Client_ID = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Demande_Client_ID, (long) 0);
							objClone.setTag(lngDemande_Client_ID);
							
							String strMode_Paiement = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Mode_Paiement, "");
							
							// Copied so the row's payment handler gets an effectively final route
							// ID.
							final Long lngRoute = lngRoute_ID;
							
							// Dashes and spaces are removed, so "12-34 56" becomes "123456".
							// Values of 10 or more characters then go through clsUtils.Right with
							// 10.
							String strNumero_Opus = (clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Info_Paiement, "")).replace("-", "").replace(" ", "").trim();
							if (strNumero_Opus.length() >= 10) {
								strNumero_Opus = clsUtils.Right(strNumero_Opus, 10);
							}
							
							// Assigne les info
							if (bolDesactive_Numero_Arret == true) {
								((TextView)objClone.findViewById(R.id.lblNo_Arret)).setText("");
							} else {
								((TextView)objClone.findViewById(R.id.lblNo_Arret)).setText(clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.No_Arret, ""));
							}
							((TextView)objClone.findViewById(R.id.lblNom)).setText(clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Nom, ""));
							((TextView)objClone.findViewById(R.id.lblCommentaire)).setText(clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Commentaire, ""));
							

							// Pads single-digit parts. For example, "7:5" shows "07:05" and
							// "7:05:00" shows "07:05". A value with no colon is shown unchanged.
							String[] tempHeure = clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Heure_Depart, "").split(":");
							if (tempHeure.length > 1) {
								((TextView)objClone.findViewById(R.id.lblHeure)).setText((tempHeure[0].length() == 1 ?  "0" + tempHeure[0] : tempHeure[0]) + ":" + (tempHeure[1].length() == 1 ?  "0" + tempHeure[1] : tempHeure[1]));
							} else {
								((TextView)objClone.findViewById(R.id.lblHeure)).setText(clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Heure_Depart, ""));
							}
							

							((TextView)objClone.findViewById(R.id.lblDescription_Arret)).setText(clsUtils.Recupere_Variable(hmArret, eListe_Variable_TC.Intersection, ""));
							
							// The card number is appended in parentheses only for modes containing
							// "OPUS" when a number exists.
							final clsTextView_Autoresize_Font objTxtModePaiement = ((clsTextView_Autoresize_Font)objClone.findViewById(R.id.txtMode_Paiement));
							
							objTxtModePaiement.setText(strMode_Paiement + ((strMode_Paiement.toUpperCase().contains("OPUS")) && (strNumero_Opus.isEmpty() == false) ? " (" + clsUtils.Right(strNumero_Opus, 10) + ")" : ""));
							
							// Assigne le layout
							if (bolAbsent == true) {
								// Row colours mark state: red for absent, blue for pending, and
								// grey (set below) for done. An absent row's absent button is
								// disabled.
								objClone.setBackgroundResource(R.drawable.back_trajet_tc_rouge);
								((clsButton)objClone.findViewById(R.id.btnAbsent)).setEnabled(false);
							} else {
								objClone.setBackgroundResource(R.drawable.back_trajet_tc_bleu);
								((clsButton)objClone.findViewById(R.id.btnAbsent)).setEnabled(true);
							}

							// The plain tag on the payment label is the "payment confirmed" flag
							// read by TCT_Verifie_Si_Termine. Disabling confirmation forces it to
							// true, so payment never blocks the end of the trip.
							if (bolDesactive_Confirmation == true) {
								((clsTextView_Autoresize_Font)objClone.findViewById(R.id.txtMode_Paiement)).setTag(true);
							} else {
								((clsTextView_Autoresize_Font)objClone.findViewById(R.id.txtMode_Paiement)).setTag(bolPaiement_Confirme);
							}
							if (bolPaiement_Confirme == true) {
								objClone.findViewById(R.id.txtMode_Paiement).setBackgroundResource(R.drawable.custom_border_paiement_tct_confirme);
								// A second tag, keyed by the drawable ID, records that
								// confirmation came with the trip data. The click handler uses it
								// to lock confirmed access cards.
								objClone.findViewById(R.id.txtMode_Paiement).setTag(R.drawable.custom_border_paiement_tct_confirme, true);
							} else {
								objClone.findViewById(R.id.txtMode_Paiement).setBackgroundResource(R.drawable.custom_border_paiement_tct);
							}
							
							// A done stop keeps red if absent and turns grey otherwise. A stop not
							// yet done keeps an active button only while the trip is unfinished.
							if (bolAdresse_Fait == true) {
								objClone.findViewById(R.id.btnType_Adresse).setEnabled(false);
								if (bolAbsent == false) {
									objClone.setBackgroundResource(R.drawable.back_trajet_tc_gris);
								}
							} else {
								if (m_bolTermine == true) {
									objClone.findViewById(R.id.btnType_Adresse).setEnabled(false);
								} else {
									objClone.findViewById(R.id.btnType_Adresse).setEnabled(true);
								}
							}

							// Assigne Type Adresse
							switch (objType_Adresse) {
							case Embarquement:
								nbr_Passager++;
								objClone.findViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.bouton_embarque);
								((TextView)objClone.findViewById(R.id.lblEmbarquement)).setText(clsUtils.GetString(R.string.Mot_Embarquement));
								break;
							case Debarquement:
								objClone.findViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.bouton_debarque);
								((TextView)objClone.findViewById(R.id.lblEmbarquement)).setText(clsUtils.GetString(R.string.Mot_Debarquement));
								// An INVISIBLE absent button is the marker that the row loops use
								// to recognise alighting rows. Separators lack the button
								// entirely.
								objClone.findViewById(R.id.btnAbsent).setVisibility(View.INVISIBLE);
								objClone.findViewById(R.id.lblAbsent).setVisibility(View.INVISIBLE);
								if (bolAbsent == true) {
									objClone.findViewById(R.id.btnType_Adresse).setEnabled(false);
								}
								
								// Hidden payment is ignored by the completion check, which only
								// counts a visible payment label.
								objClone.findViewById(R.id.txtMode_Paiement).setVisibility(View.INVISIBLE);
								
								break;
							default:
								break;
							}

							// Assigne Event
							((clsButton)objClone.findViewById(R.id.btnDirection_3D)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(final View v) {
									try {
										// Envoi à Waze
										String strUrl = "waze://?q=";
										if (dblLatitude != 0) {
											strUrl += "&ll=" + dblLatitude.toString().replace(",", ".") + "," + dblLongitude.toString().replace(",", ".");
										}
										strUrl += "&navigate=yes";
										
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
										objGlobal.objMain.startActivity(intent);
									} catch (ActivityNotFoundException ex) {
										// Waze non trouvé.
										
										// Envoi à Google
										Intent intent = new Intent(Intent.ACTION_VIEW, 
												Uri.parse("google.navigation:q=" + dblLatitude.toString().replace(",", ".") + "," + dblLongitude.toString().replace(",", ".")));
										objGlobal.objMain.startActivity(intent);
									}
									
								}
							});
							
							// Done, absent and payment handlers exist only on unfinished trips.
							if (m_bolTermine == false) {
								((clsButton)objClone.findViewById(R.id.btnType_Adresse)).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(final View v) {
										
										// The row is greyed and locked first. The absent flag is
										// then cleared without a check, because this handler runs
										// its own check after updating the partner row.
										objClone.setBackgroundResource(R.drawable.back_trajet_tc_gris);
										((clsButton)objClone.findViewById(R.id.btnType_Adresse)).setEnabled(false);
										objClone.invalidate();
										Event_Envoi_Absent(lngDemande_Client_ID, false, true);
										Event_Adresse_Fait(lngDemande_Client_ID, objType_Adresse);
										
										// Only for boarding rows. This scan finds the alighting
										// row with the same request tag and makes it pending, so
										// alighting opens only after boarding. For example,
										// finishing request 42's pickup turns its drop-off row
										// blue.
										if (objClone.findViewById(R.id.btnAbsent).getVisibility() != View.INVISIBLE) {
											for (int i = 0; i < ((LinearLayout) objTCT.findViewById(R.id.mainscroll)).getChildCount(); i++) {
												View objComp = ((LinearLayout) objTCT.findViewById(R.id.mainscroll)).getChildAt(i);
												if (objComp.findViewById(R.id.btnAbsent) != null) {
													if (objComp.findViewById(R.id.btnAbsent).getVisibility() == View.INVISIBLE) {
														// Add dispo
														if (objComp.getTag().equals(objClone.getTag())) {
															objComp.setBackgroundResource(R.drawable.back_trajet_tc_bleu);
															((clsButton)objComp.findViewById(R.id.btnType_Adresse)).setEnabled(true);
															objClone.invalidate();
															break;
														}
													}
												}
											}
										}
										
										// Runs after the partner row is enabled so that row counts
										// as pending.
										TCT_Verifie_Si_Termine();
										
									}
								});
								
								((clsButton)objClone.findViewById(R.id.btnAbsent)).setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(final View v) {
										
										((clsButton)objClone.findViewById(R.id.btnAbsent)).setEnabled(false);
										
										clsUtils.ionClose closeAbsent = new clsUtils.ionClose() {
											
											@Override
											public void onClose(Integer intResultat) {
												// On confirmation the row turns red and the absent
												// flag is sent. Event_Envoi_Absent already runs the
												// completion check before the alighting row changes,
												// and the check runs again below.
												if (intResultat == 1) {
													objClone.setBackgroundResource(R.drawable.back_trajet_tc_rouge);
													Event_Envoi_Absent(lngDemande_Client_ID, true, false);
													
													for (int i = 0; i < ((LinearLayout) objTCT.findViewById(R.id.mainscroll)).getChildCount(); i++) {
														View objComp = ((LinearLayout) objTCT.findViewById(R.id.mainscroll)).getChildAt(i);
														if (objComp.findViewById(R.id.btnAbsent) != null) {
															if (objComp.findViewById(R.id.btnAbsent).getVisibility() == View.INVISIBLE) {
																// Logs alighting rows with "D" and other rows with
																// "E", each followed by the row's request tag.
																clsUtils.Log_Evenement("D " + objComp.getTag());
																// The matching alighting row of an absent passenger
																// is made red and locked, so it no longer blocks
																// completion.
																if (objComp.getTag().equals(objClone.getTag())) {
																	objComp.setBackgroundResource(R.drawable.back_trajet_tc_rouge);
																	objComp.findViewById(R.id.btnType_Adresse).setEnabled(false);
																	objClone.invalidate();
																	break;
																}
															} else {
																clsUtils.Log_Evenement("E " + objComp.getTag());
															}
														}
													}
													
													TCT_Verifie_Si_Termine();
													
												} else {
													((clsButton)objClone.findViewById(R.id.btnAbsent)).setEnabled(true);
												}
											}
										};
										
										// The grey confirmation box calls closeAbsent with the
										// driver's choice.
										clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Mettre_Absent_Utilisateur), clsEnum.eType_Couleur_MessageBox.Gris, true, null, closeAbsent);
										}
								});
								
								final String strNumero_Opus_Final = strNumero_Opus;
								final Long lngRoute_ID_Ref = lngRoute;
								
								// Each row gets its own payment changer, whose callback updates
								// only that row.
								final clsChange_Mode_Paiement_TC objChange_Mode_Paiement = new clsChange_Mode_Paiement_TC();
								
								objChange_Mode_Paiement.setOn_Complete(new clsChange_Mode_Paiement_TC.iChangement_Mode_Paiement() {

									@Override
									public void onChangement_Mode_Paiement(String strModePaiement, clsChange_Mode_Paiement_TC.clsCarte_Paiement_TCT objCarte) {
										// OPUS modes get a "02" prefix before the card number. For
										// example, card "12345678" gives "0212345678". Other modes
										// send only the card number, or an empty string without a
										// card.
										String strNumero = (strModePaiement.toUpperCase().contains("OPUS") ? "02" : "") + (objCarte == null ? "" : objCarte.Numero_Carte);
										
										// The label and server are updated only when the displayed
										// text would change. The row is still marked confirmed
										// either way.
										if (((clsTextView_Autoresize_Font)objClone.findViewById(R.id.txtMode_Paiement)).getText().equals(
												strModePaiement + (strModePaiement.toUpperCase().contains("OPUS") ? " (" + clsUtils.Right(strNumero, 10) + ")" : ""))
												== false) {
											((clsTextView_Autoresize_Font)objClone.findViewById(R.id.txtMode_Paiement)).setText(
													strModePaiement + (strModePaiement.toUpperCase().contains("OPUS") ? " (" + clsUtils.Right(strNumero, 10) + ")" : ""));
											
											objGlobal.g_objCommunication_Serveur.Envoi_TCT_Valide_Mode_Paiement(lngDemande_Client_ID, strModePaiement, strNumero);
										}
										
										if (objCarte != null) {
											if (objCarte.Type_Carte == clsChange_Mode_Paiement_TC.eType_Carte.Acces) {
												// Access cards also record a member passage. The
												// zeros fill identifiers this call does not supply.
												objGlobal.g_objCommunication_Serveur.Envoi_TC_Ajout_Passage_Membre(objCarte.Membre_ID, objCarte.Membre_Transaction_ID, 0L, 0L, lngDemande_Client_ID, 0L);
											}
										}
										
										// Marks the payment confirmed for the completion check.
										objClone.findViewById(R.id.txtMode_Paiement).setTag(true);
										objClone.findViewById(R.id.txtMode_Paiement).setBackgroundResource(R.drawable.custom_border_paiement_tct_confirme);
										
										TCT_Verifie_Si_Termine();
									}
								});
								
								objClone.findViewById(R.id.txtMode_Paiement).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// An already confirmed access card cannot be changed
										if (strMode_Paiement.toUpperCase().contains("Carte Accès".toUpperCase()) == false || Boolean.TRUE.equals(objClone.findViewById(R.id.txtMode_Paiement).getTag(R.drawable.custom_border_paiement_tct_confirme)) == false) {
											// Passes the row container, cleaned card number,
											// request ID and route ID.
											objChange_Mode_Paiement.Ouvre_Mode_Paiement_Liste(objmainscroll, strNumero_Opus_Final, lngDemande_Client_ID, lngRoute_ID_Ref);
										}
									}
								});
							}
		
		
							// A 2-pixel-high separator precedes each row. Separators have no
							// absent button, which is why every row loop tests for that button
							// first.
							ViewGroup.LayoutParams params;
							
							LinearLayout line = new LinearLayout(objGlobal.objMain);
							params = new ViewGroup.MarginLayoutParams(1100, 2);
							objmainscroll.addView(line, params);
		
							// The row height is derived through clsUtils.ScaleHeight_Inverse from
							// 220.
							params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, clsUtils.ScaleHeight_Inverse(220));
							objmainscroll.addView(objClone, params);
						}
						
						// Non-numeric route numbers are used as is, and numeric ones get a "T"
						// prefix. For example, "12" becomes "T12", "A3" stays "A3", and an empty
						// value becomes "TCT".
						String strPrefixe = "";
						
						if (strNumero_Route.isEmpty() == false && clsUtils.isNumeric(strNumero_Route) == false) {
							strPrefixe += strNumero_Route;
						} else {
							if (strNumero_Route.isEmpty() == false) {
								strPrefixe += "T" + strNumero_Route;
							} else {
								strPrefixe += "" + "TCT";
							}
						}
						
						// Assigne le titre
						String strTitre = "";
						
						strTitre += strPrefixe + " - ";
						
						// "s" is added only above one passenger. The result is, for example, the
						// prefix, then "3" with the plural word, then the route name when present.
						strTitre += nbr_Passager + " " + clsUtils.GetString(R.string.Mot_Passager) + (nbr_Passager > 1 ? "s" : "");
	
						if (strNom_Route.isEmpty() == false) {
							strTitre += " - " + strNom_Route;
						}
							
						((TextView)objTCT.findViewById(R.id.lblTitre_Sequence)).setText(strTitre);
						
						// Verifie si le trajet est terminé
						TCT_Verifie_Si_Termine();
						
						// Ouvre l'écran
						Ouvre();
						
					} catch (Exception ex) {
						// Any failure while building leaves the rows added so far and does not
						// open the screen.
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});
		}
		
	}
	
	/**
	 * Always sends true as the done flag for the given stop type. Errors are logged, not rethrown.
	 */
	private void Event_Adresse_Fait(Long lngDemande_Client_ID, clsEnum.eType_Adresse_TC eType_Adresse) {
		try {
			objGlobal.g_objCommunication_Serveur.Envoi_TCT_Adresse_Fait(lngDemande_Client_ID, eType_Adresse, true);
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	// ************************************************************************

	private void Event_Envoi_Absent (Long lngDemande_Client_ID, Boolean bolAbsent, Boolean bolSans_Verification) {
		// bolSans_Verification set to true skips the completion check. The done handler uses this
		// and checks later itself.
		try {
			objGlobal.g_objCommunication_Serveur.Envoi_TCT_Absent(lngDemande_Client_ID, bolAbsent);
			if (bolSans_Verification == false) {
				TCT_Verifie_Si_Termine();
			}
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	// ************************************************************************

	private Boolean TCT_Verifie_Si_Termine () {
		// Scans rows and skips separators. A row blocks completion if its done and absent buttons
		// are both enabled, or if its payment is visible, unconfirmed and not absent. A row that
		// is not blocking but whose absent button is still enabled means some passenger was
		// carried, and then a price is required. For example, all stops done with no price does
		// not finish, while a trip where every passenger was absent can finish without one.
		try {
			// Verifie si tous les arrets sont fait
			Boolean bolTous_Fait = true;
			Boolean bolAucun_Absent_Possible = true;
			for (int i = 0; i < ((LinearLayout) objTCT.findViewById(R.id.mainscroll)).getChildCount(); i++) {
				View objComp = ((LinearLayout) objTCT.findViewById(R.id.mainscroll)).getChildAt(i);
				if (objComp.findViewById(R.id.btnAbsent) != null) {
					if (((clsButton)objComp.findViewById(R.id.btnType_Adresse)).getEnabled() == true
							&& ((clsButton)objComp.findViewById(R.id.btnAbsent)).getEnabled() == true
							|| (Boolean)objComp.findViewById(R.id.txtMode_Paiement).getTag() == false && objComp.findViewById(R.id.txtMode_Paiement).getVisibility() == View.VISIBLE && ((clsButton)objComp.findViewById(R.id.btnAbsent)).getEnabled() == true) {
						bolTous_Fait = false;
						break;
					} else if (((clsButton)objComp.findViewById(R.id.btnAbsent)).getEnabled() == true) {
						bolAucun_Absent_Possible = false;
					}
				}
			}

			// A finished trip or one with no ID never prompts.
			if ((m_bolPrix_Donne == false && bolAucun_Absent_Possible == false) || m_bolTermine == true || m_lngTCT_ID == 0) {
				bolTous_Fait = false;
			}
			
			// Envoi fin de trajet
			if (bolTous_Fait == true) {
				// Confirmation marks the trip finished, sends the end of the trip, and returns to
				// the home menu. A refusal leaves everything as it was, so the next action prompts
				// again.
				clsUtils.ionClose closeTermine = new clsUtils.ionClose() {
					
					@Override
					public void onClose(Integer intResultat) {
						if (intResultat == 1) {
							m_bolTermine = true;
							objGlobal.g_objCommunication_Serveur.Envoi_TCT_Termine_Trajet(m_lngTCT_ID);
							// The -1 argument is passed as written.
							objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel((long) -1);
							// The navigation is posted to the UI thread before it is performed.
							objGlobal.objMain.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									modMenu_Demarrer.btnMenu_Accueil_onClick();
								}
							});
						}
					}
				};
				clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Trajet_Semble_Fini_Termine_Maintenant), clsEnum.eType_Couleur_MessageBox.Gris, true, null, closeTermine);
				
				// Returns true only when the prompt was shown. The calls in this class ignore the
				// result.
				return true;
			}
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		
		return false;
	}
	
	// -----------------------------------------------------------------

	
}
