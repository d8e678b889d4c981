/*
 * Builds and runs a credit-card transaction screen: a view inflated once from a layout,
 * transaction rows kept by transaction ID, and a background loop that asks the server for the
 * current list every ten seconds. Ouvre clears the rows, shows the screen, starts the loop if none
 * is running and sends one refresh at once. Close, reached through the close handler registered
 * under the screen's id, interrupts the loop. Server replies go to Arrivee_Liste_Transaction_CC,
 * which creates or updates one row per ID and colours it, and to Arrivee_Transaction_CC_Complete,
 * which closes the wait dialog, shows the outcome and, for an approved authorisation, prints
 * receipts.
 */
package jalnora.SIV.Extends;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Carte_Credit;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iCarte_Credit;
import jalnora.SIV.Interface.iCarte_Credit_Transaction;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class clsCarte_Credit extends View {
	
	/**
	 * Root of the inflated screen; it is null only until Cree_Layout runs in the constructor, and
	 * every lookup of child views goes through it.
	 */
	private View objCarte_Credit = null;
	/**
	 * Maps a transaction ID to its row so a repeated ID updates the same row instead of adding a
	 * second one; CleanUp empties it together with the list container.
	 */
	private HashMap<String, LinearLayout> hmTransaction_Carte_Credit = new HashMap<String, LinearLayout>();
	/**
	 * Polling body: until the global shutdown flag is set it asks the server to resend the
	 * transaction list, then waits ten seconds, so the list handler is fed about every ten
	 * seconds.
	 */
	private static class Thread_Rafraichir_Liste_Transaction_CC extends Thread {
		public void run() {
			while(!objGlobal.bolShutdown) {
				try {
					objGlobal.g_objCommunication_Serveur.Envoi_Rafraichir_Liste_Transaction_CC();
					clsUtils.Sleep(10000);
				} catch (InterruptedException ex) {
					// An InterruptedException ends the loop and the thread; this is how Close
					// stops polling.
					return;
				} catch (Exception ex) {
					// Any other error is logged and the loop carries on with the next request.
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				}
			}
		}
	}
	
	/**
	 * Handle of the running poller; null means none has been started, or Close has stopped it.
	 */
	Thread objThread_Rafraichir_Liste_Transaction_CC = null;
	
	/**
	 * All three constructors build the same screen through Cree_Layout.
	 */
	public clsCarte_Credit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}
	
	public clsCarte_Credit(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}
	
	public clsCarte_Credit(Context context) {
		super(context);
		Cree_Layout(context);
	}
	
	private void Cree_Layout(Context context) {
		// Guard so the layout, close handler and button listener are set up only once per
		// instance.
		if(objCarte_Credit == null) {
			objCarte_Credit = inflate(context, R.layout.carte_credit_transaction, null);
			// The view's id is set to the layout resource id so it can be used as the key in the
			// global close-handler map on the next line.
			objCarte_Credit.setId(R.layout.carte_credit_transaction);
			
			{
				// Registers a close hook for this screen, so whoever closes the content view by id
				// also stops the poller through Close.
				final iClose_ContentView objClose_ContentView = new iClose_ContentView();
				objGlobal.hmClose_ContentView.put(objCarte_Credit.getId(), objClose_ContentView);
				objClose_ContentView.setOnClosing(new iClose_ContentView.iClosing() {
					@Override
					public void OnClosing() {
						Close();
					}
				});
			}
			
			// The button runs a two-step dialog chain: first the card dialog, then the transaction
			// dialog for that card, then an authorisation request to the server.
			objCarte_Credit.findViewById(R.id.cmdFaire_Transaction).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final iCarte_Credit objTerminal_CC = new iCarte_Credit();
					objTerminal_CC.setOnCarte_Credit_Complete(new iCarte_Credit.iCarte_Credit_Complete() {
						@Override
						public void onCarte_Credit_Complete(String strTransaction_ID, String strNo_CC) {
							// An empty transaction ID from the card dialog ends the chain here; no
							// amount dialog is opened.
							if(!strTransaction_ID.isEmpty()) {
								final iCarte_Credit_Transaction objTerminal_CC_Transaction = new iCarte_Credit_Transaction();
								objTerminal_CC_Transaction.setOnTransaction_Complete(new iCarte_Credit_Transaction.iTransaction_Complete() {
									@Override
									public void onTransaction_Complete(String strTransaction_ID, String strNo_Carte_CC, Double dblMontant) {
										// The same rule applies after the amount step: only a
										// non-empty ID shows the wait dialog and sends the
										// request.
										if(!strTransaction_ID.isEmpty()) {
											// The wait dialog is shown before the request is sent;
											// Arrivee_Transaction_CC_Complete dismisses it when
											// the server's answer arrives.
											Affiche_Attente_Transaction();
											objGlobal.g_objCommunication_Serveur.Envoi_Demande_CC_Autorisation("", strTransaction_ID, strNo_Carte_CC, dblMontant, "", "");
										}
									}
								});
								// Listeners are attached before Ouvre is called, so the dialog's
								// completion always reaches the callback above.
								objTerminal_CC_Transaction.Ouvre(strTransaction_ID, strNo_CC);
							}
						}
					});
					objTerminal_CC.Ouvre();
				}
			});
		}
	}
	
	/**
	 * Shared between the button flow, which creates it, and Arrivee_Transaction_CC_Complete, which
	 * dismisses it.
	 */
	private ProgressDialog progressDlg;
	private void Affiche_Attente_Transaction() {
		progressDlg = clsProgressDialog.show(objGlobal.objMain, "Transaction carte de crédit", "Veuillez patienter pendant que nous fesons la transaction", true);
		// The user can cancel the wait dialog; the request already sent is not withdrawn.
		progressDlg.setCancelable(true);
	}
	
	/**
	 * Order matters: rows are cleared before the screen is shown, so stale rows from an earlier
	 * opening never appear, and the list is then rebuilt by the refresh sent below.
	 */
	public void Ouvre() {
		CleanUp();
		objGlobal.objMain.setContentView(objCarte_Credit);
		
		// Only one poller runs at a time; a second Ouvre without Close reuses the running one.
		if(objThread_Rafraichir_Liste_Transaction_CC == null) {
			objThread_Rafraichir_Liste_Transaction_CC = new Thread(new Thread_Rafraichir_Liste_Transaction_CC());
			objThread_Rafraichir_Liste_Transaction_CC.setName("Rafraichir_Liste_Transaction_CC");
			objThread_Rafraichir_Liste_Transaction_CC.start();
		}
		
		// Requests the list at once instead of waiting up to ten seconds for the poller's first
		// cycle.
		objGlobal.g_objCommunication_Serveur.Envoi_Rafraichir_Liste_Transaction_CC();
		// The liability warning is shown on every opening of the screen.
		clsUtils.Msgbox("Attention\nEn utilisant ce système, en cas de fraude, vous êtes entièrement responsable des transactions.", clsEnum.eType_Couleur_MessageBox.Mauve, false);
	}
	
	public void Close() {
		// After the interrupt the field is cleared, so the next Ouvre starts a new poller.
		if(objThread_Rafraichir_Liste_Transaction_CC != null) {
			try {
				objThread_Rafraichir_Liste_Transaction_CC.interrupt();
				objThread_Rafraichir_Liste_Transaction_CC = null;
			} catch (Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
	}
	
	public void CleanUp() {
		// The map is emptied at once, but the views are removed later on the UI thread; the next
		// list reply therefore inflates new rows for every ID.
		hmTransaction_Carte_Credit.clear();
		objGlobal.objMain.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((LinearLayout)objCarte_Credit.findViewById(R.id.mainscroll)).removeAllViews();
			}
		});
	}
	
	/**
	 * Merges a server list reply into the screen. Each entry either creates a row or updates the
	 * row already kept for its ID, and sets the date, card, amount and authorisation text and the
	 * row colours. Errors are logged and the rest of the reply is dropped.
	 */
	public void Arrivee_Liste_Transaction_CC(HashMap<?, ?> objContexte_Client, HashMap<?, ?> prmHashMap) {
		try {
			ArrayList<HashMap<?, ?>> objListe_Transaction_Carte_Credit = null;
			
			// Nothing is done unless the main activity currently has a content view.
			if(objGlobal.objMain != null && objGlobal.objMain.getContentView() != null) {
				// If the reply holds no data the list stays null and the whole update is skipped,
				// including the demo label.
				if(clsUtils.Verifie_Si_hm_Contient_Donnee(prmHashMap))
					objListe_Transaction_Carte_Credit = (ArrayList<HashMap<?, ?>>) clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Liste_Transaction, (ArrayList<HashMap<?, ?>>)null);
				
				if(objListe_Transaction_Carte_Credit != null) {
					final View objScroll_Liste_Carte_Credit = objCarte_Credit.findViewById(R.id.mainscroll);
					
					// The demo label is shown or hidden by the reply's demo flag on every list
					// that arrives.
					if(clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Mode_Demo, false))
						clsUtils.setVisibility_UI(objCarte_Credit.findViewById(R.id.lblMode_Demonstrateur), View.VISIBLE);
					else
						clsUtils.setVisibility_UI(objCarte_Credit.findViewById(R.id.lblMode_Demonstrateur), View.INVISIBLE);
					
					for(HashMap<?, ?> objHashMap_Transaction : objListe_Transaction_Carte_Credit) {
						String strTransaction_ID = "";
						LinearLayout objTransaction_Carte_Credit;
						
						// A missing ID defaults to an empty string, so all entries without an ID
						// share one row.
						strTransaction_ID = clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Transaction_ID, "");
						if(!hmTransaction_Carte_Credit.containsKey(strTransaction_ID)) {
							// A new row is inflated but not attached yet; it is added to the
							// container further down.
							objTransaction_Carte_Credit = (LinearLayout)LinearLayout.inflate(objGlobal.objMain, R.layout.carte_credit_transaction_item, null);
							hmTransaction_Carte_Credit.put(strTransaction_ID, objTransaction_Carte_Credit);
						}
						else
							objTransaction_Carte_Credit = hmTransaction_Carte_Credit.get(strTransaction_ID);
						
						{ // Date
							// The last-change time is shown as day, then time, each part padded to
							// two digits. Example: day 5 at 9:03:07 gives "05@09:03:07". A date
							// that cannot be read gives an empty text.
							Date datDerniere_Modification = clsUtils.Converti_DateHeure(clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Derniere_Modification, ""));
							if(datDerniere_Modification != null) {
								String strDerniere_Modification = "";
								if(datDerniere_Modification.getDate() < 10)
									strDerniere_Modification += "0";
								strDerniere_Modification += datDerniere_Modification.getDate() + "@";
								if(datDerniere_Modification.getHours() < 10)
									strDerniere_Modification += "0";
								strDerniere_Modification += datDerniere_Modification.getHours() + ":";
								if(datDerniere_Modification.getMinutes() < 10)
									strDerniere_Modification += "0";
								strDerniere_Modification += datDerniere_Modification.getMinutes() + ":";
								if(datDerniere_Modification.getSeconds() < 10)
									strDerniere_Modification += "0";
								strDerniere_Modification += datDerniere_Modification.getSeconds();
								
								clsUtils.setText_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strDate), strDerniere_Modification);
							}
							else
								clsUtils.setText_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strDate), "");
						}
						
						{ // No Carte
							// Mastercard is shortened to "MAST"; VISA and AMEX are brought to
							// upper case; any other type is kept as received. The card number with
							// every "X" removed follows, so "mastercard" and "XXXXXXXXXXXX1234"
							// give "MAST1234".
							String strType_Carte = clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Type_Carte, "");
							if(strType_Carte.equalsIgnoreCase("VISA"))
								strType_Carte = "VISA";
							else if(strType_Carte.equalsIgnoreCase("MASTERCARD"))
								strType_Carte = "MAST";
							else if(strType_Carte.equalsIgnoreCase("AMEX"))
								strType_Carte = "AMEX";
							strType_Carte += clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.No_Carte, "").replace("X", "");
							clsUtils.setText_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Carte), strType_Carte);
						}
						
						{ // Montant
							// A four-character amount with one decimal gets a trailing zero, so
							// "12.5" shows as "$12.50". Any other amount is shown as received.
							if(clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Montant, "").length() == 4 && clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Montant, "").indexOf(".") == 2)
								clsUtils.setText_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strMontant), "$" + clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Montant, "") + "0");
							else
								clsUtils.setText_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strMontant), "$" + clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Montant, ""));
						}
						
						{ // No Autorisation
							// Status text by the approval code: 0 gives "En attente", 100 gives
							// the confirmation number, any other value leaves "Refusé".
							String strNo_Autorisation = "Refusé";
							if(clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Approuve, 0) == 0)
								strNo_Autorisation = "En attente";
							if(clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Approuve, 0) == 100)
								strNo_Autorisation = clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.No_Confirmation, "");
							clsUtils.setText_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Autorisation), strNo_Autorisation);
						}
						
						// Row colours: code 100 at step PRE-AUTORISATION gives yellow with black
						// text; code 100 at step AUTORISATION gives dark green with white text.
						// Every other case, pending entries included, gives red with white text.
						if(clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Approuve, 0) == 100 && clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Etape_Transaction, "").equalsIgnoreCase("PRE-AUTORISATION")) {
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_1), Color.YELLOW);
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_2), Color.YELLOW);
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_3), Color.YELLOW);
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_4), Color.YELLOW);
							
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strDate), Color.YELLOW);
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Carte), Color.YELLOW);
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strMontant), Color.YELLOW);
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Autorisation), Color.YELLOW);
							
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strDate), getResources().getColor(R.color.color_black));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Carte), getResources().getColor(R.color.color_black));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strMontant), getResources().getColor(R.color.color_black));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Autorisation), getResources().getColor(R.color.color_black));
						}
						else if(clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Approuve, 0) == 100 && clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Etape_Transaction, "").equalsIgnoreCase("AUTORISATION")) {
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_1), getResources().getColor(R.color.color_dark_green));
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_2), getResources().getColor(R.color.color_dark_green));
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_3), getResources().getColor(R.color.color_dark_green));
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_4), getResources().getColor(R.color.color_dark_green));
							
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strDate), getResources().getColor(R.color.color_dark_green));
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Carte), getResources().getColor(R.color.color_dark_green));
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strMontant), getResources().getColor(R.color.color_dark_green));
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Autorisation), getResources().getColor(R.color.color_dark_green));
							
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strDate), getResources().getColor(R.color.color_white));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Carte), getResources().getColor(R.color.color_white));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strMontant), getResources().getColor(R.color.color_white));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Autorisation), getResources().getColor(R.color.color_white));
						}
						else {
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_1), getResources().getColor(R.color.color_red));
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_2), getResources().getColor(R.color.color_red));
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_3), getResources().getColor(R.color.color_red));
							clsUtils.setBackgroundColor_UI(objTransaction_Carte_Credit.findViewById(R.id.sep_4), getResources().getColor(R.color.color_red));
							
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strDate), getResources().getColor(R.color.color_red));
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Carte), getResources().getColor(R.color.color_red));
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strMontant), getResources().getColor(R.color.color_red));
							clsUtils.setBackgroundColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Autorisation), getResources().getColor(R.color.color_red));
							
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strDate), getResources().getColor(R.color.color_white));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Carte), getResources().getColor(R.color.color_white));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strMontant), getResources().getColor(R.color.color_white));
							clsUtils.setTextColor_UI((TextView)objTransaction_Carte_Credit.findViewById(R.id.strNo_Autorisation), getResources().getColor(R.color.color_white));
						}
						
						clsUtils.Recupere_Variable(objHashMap_Transaction, eListe_Variable_Carte_Credit.Annulation, false);
						
						// Only rows without a parent are added, so rows already shown are updated
						// in place and keep their position.
						if(objTransaction_Carte_Credit.getParent() == null) {
							// Final copy of the row so the UI-thread runnable can use it.
							final LinearLayout objClone_Final = objTransaction_Carte_Credit;
							objGlobal.objMain.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// The parent is checked again on the UI thread: the same
										// row may have been queued by two replies before the first
										// runnable ran, and it is removed first so the addView
										// below does not fail on a view that already has a parent.
										if(objClone_Final.getParent() != null)
											((LinearLayout)objClone_Final.getParent()).removeView(objClone_Final);
									} catch (Exception ex) { }
									// New rows go to index 0, so the most recently added row
									// appears at the top of the list.
									try {
										((LinearLayout)objScroll_Liste_Carte_Credit).addView(objClone_Final, 0);
									} catch (Exception ex) {
										clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
									}
								}
							});
						}
					}
				}
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Handles the server's final answer to one request: it closes the wait dialog, builds a
	 * message for the step (cancellation, pre-authorisation or authorisation), prints receipts for
	 * an approved authorisation and shows the message in green or red.
	 */
	public void Arrivee_Transaction_CC_Complete(HashMap<?, ?> objContexte_Client, HashMap<?, ?> prmHashMap) {
		try {
			String strNo_Confirmation = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.No_Confirmation, "");
			String strType_Carte = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Type_Carte, "");
			String strNo_Carte = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.No_Carte, "");
			String strType_Transaction = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Type_Transaction, "");
			// The amount is read as a number here, unlike the list handler, and is formatted as
			// currency in the messages.
			final double dblMontant = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Montant, 0.00D);
			String strEtape_Transaction = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Etape_Transaction, "");
			final boolean bolApprouve = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Approuve, false);
			final boolean bolMode_Demo = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Mode_Demo, false);
			final String strSwitch_Transaction_ID = clsUtils.Recupere_Variable(prmHashMap, eListe_Variable_Carte_Credit.Switch_Transaction_ID, "");
			String strMessage = "";
			
			// The dialog is dismissed only if still showing, since the user may already have
			// cancelled it.
			if(progressDlg.isShowing())
				progressDlg.dismiss();
			
			// The step is compared without regard to case. Steps other than "Cancellation" and
			// "Pre-Autorisation" are treated as an authorisation, the only branch that prints
			// receipts.
			if(strEtape_Transaction.equalsIgnoreCase("Cancellation"))
				strMessage = "L'annulation de la transaction sur la carte " + clsUtils.UCase(strType_Carte) + " se teminant par " + clsUtils.Right(strNo_Carte, 4) + " à été " + (bolApprouve ? "aprouvé" : "refusé");
			else if(strEtape_Transaction.equalsIgnoreCase("Pre-Autorisation"))
				strMessage = (bolApprouve && strType_Transaction.equalsIgnoreCase("AUTORISATION") ? "L'étape 1 de l'autorisation " : "La pré-autorisation ") + "de la carte " + clsUtils.UCase(strType_Carte) + " se teminant par " + clsUtils.Right(strNo_Carte, 4) + " au montant de " + clsUtils.FormatCurrency(dblMontant) + " à été " + (bolApprouve ? "aprouvé" : "refusé");
			else {
				// Only the last four digits of the card number go into the message, through
				// clsUtils.Right.
				strMessage = "L'AUTORISATION de la carte " + clsUtils.UCase(strType_Carte) + " se teminant par " + clsUtils.Right(strNo_Carte, 4) + " au montant de " + clsUtils.FormatCurrency(dblMontant) + " à été " + (bolApprouve ? "aprouvé" : "refusé");
				
				if(bolApprouve) {
					// A Mastercard approval gets one line break before the authorisation number;
					// any other card type gets two.
					if(clsUtils.UCase(strType_Carte).equalsIgnoreCase("MASTERCARD"))
						strMessage += "\r\n";
					else
						strMessage += "\r\n\r\n";
					
					strMessage += "Numéro d'Autorisation: " + strNo_Confirmation;
					
					// Imprimer
					new Thread() { public void run() {
						try {
							// Printing runs on its own thread so the message box is not held up;
							// the driver copy prints first, then after a three-second pause the
							// client copy.
							modImprimante.Imprime_Recu_CC_Chauffeur(strNo_Confirmation, strNo_Carte, strType_Carte, dblMontant, false, bolMode_Demo, strSwitch_Transaction_ID);
							clsUtils.Sleep(3000);
							modImprimante.Imprime_Recu_CC_Client(strNo_Confirmation, strNo_Carte, strType_Carte, dblMontant, bolMode_Demo, strSwitch_Transaction_ID);
						} catch (Exception ex) {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					} }.start();
				}
			}

			// An approval gives a green box without sound; a refusal gives a red box with the
			// alarm sound resource.
			if(bolApprouve)
				clsUtils.Msgbox(strMessage, clsEnum.eType_Couleur_MessageBox.Vert, false, null);
			else
				clsUtils.Msgbox(strMessage, clsEnum.eType_Couleur_MessageBox.Rouge, false, R.raw.alarme_1);
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
}
