package jalnora.SIV.Extends;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_SEV;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.HashMap;

/*
 * This file is an excerpt of the class clsSEV. It holds the code that shows the
 * sales summary report dialog and the version of that report that is sent to the
 * printer with optional extra fields. Members used here but declared in other parts:
 *   private void Ferme_Popup()
 *   public static class clsConfig
 */
public class clsSEV  extends View  {

    /**
     * The agent name comes from this class's own clsConfig instance. The vehicle number comes from
     * objGlobal.objConfig.
     */
    private static final clsConfig objConfig = new clsConfig();

	public final void Arriver_Rapport_Information_Sommaire_Ventes(final HashMap<?, ?> hmVariable) {
		try {
			if (objGlobal.objMain != null) {

					// All of the dialog work is posted to the UI thread. When objGlobal.objMain is
					// null the call does nothing and shows no message.
					objGlobal.objMain.runOnUiThread(new Runnable(){

					@SuppressLint("SetTextI18n")
					@Override
					public void run() {
						try {
							// An empty transaction timestamp is the only check for "no data". In
							// that case only the red message is shown and no report dialog opens.
							if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateHeureTransaction, "").isEmpty()) {
								clsUtils.Msgbox("Aucune donnée pour ces dates", eType_Couleur_MessageBox.Rouge, false, null, null);
							} else {
								final Dialog dialog = new clsDialog(objGlobal.objMain);
								LayoutInflater m_objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View m_objView = m_objInflater.inflate(R.layout.sev_rapport_sommaire_ventes, null);
								// The no-title feature is requested before setContentView, because
								// Android rejects window features requested after content is set.
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								// When the global flag is set, the window is made non-focusable.
								// This is done before show so it applies to the dialog as first
								// displayed.
								if (objGlobal.bolDesactive_Barre_Bas_Samsung)
									dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
											WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


								Boolean bolFormation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ModeFormation, false);
								// Each single space in the service dates is doubled, and the same
								// doubled strings are sent to the printer.
								final String strDateDebut = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateService, "").replace(" ", "  ");
								final String strDateFin = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateServiceFin, "").replace(" ", "  ");
								// The displayed and printed before-tax total is this amount minus
								// the royalty and the tip. For example, 100.00 - 9.00 - 5.00 shows
								// as 86,00 $.
								final Double dblTotal_AvantTax = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount_Before_Taxes, 0d);
								Double dblTotal_TPS = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TPS, 0d);
								Double dblTotal_TVQ = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TVQ, 0d);
								final Double dblTotal_ApresTax = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0d);
								// The royalty count is derived as this amount / 0.90, rounded to 2
								// places. For example, 9.00 / 0.90 = 10.0, shown as "10" once ".0"
								// is stripped.
								final double dblTotal_MontantRedevance = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.MontantRedevance, 0d);
								// Every count and amount falls back to 0 when its key is absent,
								// so a partial payload still builds the report.
								final int intTotal_Vente = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NombreVente, 0);
								// The sales amount is shown without the tip. Net sales also
								// subtract the refunds. For example, 120.00 - 5.00 - 15.00 gives
								// 100,00 $.
								final Double dblTotal_MontantVente = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.MontantVente, 0d);
								int intTotal_Remboursement = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NombreRemboursement, 0);
								Double dblTotal_MontantRemboursement = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.MontantRemboursement, 0d);
								int intTotalAnnulation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NombreAnnulation, 0);
								Double dblValeur_Pourboire = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Tip, 0d);

								((Button) m_objView.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
	
								((TextView) m_objView.findViewById(R.id.lblTitre)).setText(((TextView) m_objView.findViewById(R.id.lblTitre)).getText() + (bolFormation ? " - Formation" : ""));
								((TextView) m_objView.findViewById(R.id.txtDateDebut)).setText(strDateDebut);
								((TextView) m_objView.findViewById(R.id.txtDateFin)).setText(strDateFin);
								((TextView) m_objView.findViewById(R.id.txtTotal_AvantTax)).setText(clsUtils.FormatCurrency(dblTotal_AvantTax - dblTotal_MontantRedevance - dblValeur_Pourboire).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantPourboire)).setText(clsUtils.FormatCurrency(dblValeur_Pourboire).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantRedevance)).setText(clsUtils.FormatCurrency(dblTotal_MontantRedevance).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_TPS)).setText(clsUtils.FormatCurrency(dblTotal_TPS).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_TVQ)).setText(clsUtils.FormatCurrency(dblTotal_TVQ).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_ApresTax)).setText(clsUtils.FormatCurrency(dblTotal_ApresTax).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_Redevance)).setText(String.valueOf(clsUtils.Round(dblTotal_MontantRedevance / 0.90d, 2)).replace(",", ".").replace(".0", ""));
								((TextView) m_objView.findViewById(R.id.txtTotal_Vente)).setText(String.valueOf(intTotal_Vente));
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantVente)).setText(clsUtils.FormatCurrency(dblTotal_MontantVente - dblValeur_Pourboire).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_Remboursement)).setText(String.valueOf(intTotal_Remboursement));
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantRemboursement)).setText(clsUtils.FormatCurrency(dblTotal_MontantRemboursement).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotal_MontantVenteNet)).setText(clsUtils.FormatCurrency(dblTotal_MontantVente - dblValeur_Pourboire - dblTotal_MontantRemboursement).replace("$", "").replace(".", ",") + " $");
								((TextView) m_objView.findViewById(R.id.txtTotalAnnulation)).setText(String.valueOf(intTotalAnnulation));

								// The printed values repeat the same subtractions and the royalty
								// division used for the labels above. Both places must change
								// together or the printout will differ from the screen.
								m_objView.findViewById(R.id.btnImprime).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// When the extra-fields option is on, the taximeter and
										// odometer prompt opens first. Otherwise the report prints
										// at once with those four fields as empty strings.
										if (objGlobal.objConfig.Vehicule_Option_SEV_Imprime_Rapport_Sommaire_Vente_Champs_Supplementaire)
											Ouvre_SEV_Sommaire_Ventes_Champs_Supp(dialog, objConfig.NomMandataire, objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom,
													objGlobal.objConfig.No_Vehicule, strDateDebut, strDateFin, dblTotal_AvantTax - dblTotal_MontantRedevance - dblValeur_Pourboire, dblValeur_Pourboire, dblTotal_MontantRedevance,
													dblTotal_TPS, dblTotal_TVQ, dblTotal_ApresTax, intTotal_Vente, clsUtils.Round(dblTotal_MontantRedevance / 0.90d, 2),
													intTotal_Remboursement, intTotalAnnulation, dblTotal_MontantVente - dblValeur_Pourboire, dblTotal_MontantRemboursement);
										else
											modImprimante.Imprimer_SEV_Sommaire_Ventes(objConfig.NomMandataire, objGlobal.strChauffeur_Prenom + " " + objGlobal.strChauffeur_Nom,
												objGlobal.objConfig.No_Vehicule, strDateDebut, strDateFin, dblTotal_AvantTax - dblTotal_MontantRedevance - dblValeur_Pourboire, dblValeur_Pourboire, dblTotal_MontantRedevance,
												dblTotal_TPS, dblTotal_TVQ, dblTotal_ApresTax, intTotal_Vente, clsUtils.Round(dblTotal_MontantRedevance / 0.90d, 2),
												intTotal_Remboursement, intTotalAnnulation, dblTotal_MontantVente - dblValeur_Pourboire, dblTotal_MontantRemboursement,
												"", "", "","");
									}

								});
								
								dialog.setContentView(m_objView);
								dialog.show();
							}
							// Ferme_Popup runs on both branches, after the report dialog is shown
							// or after the no-data message.
							Ferme_Popup();
						} catch (Exception ex) {
							// A failure while building the report is logged. In that case
							// Ferme_Popup is skipped if the failure came before it.
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}

				});
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Asks for the taximeter and odometer readings, then prints the sales summary with them
	public static void Ouvre_SEV_Sommaire_Ventes_Champs_Supp(Dialog dialogPrincipal, final String pstrNomMandataire, final String pstrNomChauffeur, final String pstrNoVehicule, final String pstrDateDebut, final String pstrDateFin,
                                                       final double pdblTotal_Avant_Taxe, final double pdblPourboire, final double pdblRedevance, final double pdblTPS, final double pdblTVQ,
                                                       final double pdblTotal_Apres_Taxe, final int pintNombre_Vente, final double pdblNombre_Redevance, final int pintNombre_Remboursement,
                                                       final int pintNombre_Annulation, final double pdblTotal_Vente, final double pdblRemboursement) {
		try{
			LayoutInflater m_objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View m_objView = m_objInflater.inflate(R.layout.sev_rapport_sommaire_ventes_imprime_champs_supp, null);
			final Dialog dialog = new clsDialog(objGlobal.objMain);
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			if (objGlobal.bolDesactive_Barre_Bas_Samsung)
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

			// Cancel closes only this dialog and leaves the summary open.
			m_objView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Tapping a field opens a prompt pre-filled with the field's current text. The text is
			// written back unchanged on OK.
			m_objView.findViewById(R.id.txtDebutTaximetre).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						// Taximeter readings accept decimals.
						clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", ((TextView)v).getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false) {

							@Override
							public boolean onOkClicked(String input) {
								try {
									((TextView)v).setText(input);
								} catch (Exception ex) { }
								return true;
							}

							@Override
							public boolean onCancelClicked() {
								return false;
							}
						};
						dialog.show();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});

			m_objView.findViewById(R.id.txtFinTaximetre).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", ((TextView)v).getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false) {

							@Override
							public boolean onOkClicked(String input) {
								try {
									((TextView)v).setText(input);
								} catch (Exception ex) { }
								return true;
							}

							@Override
							public boolean onCancelClicked() {
								return false;
							}
						};
						dialog.show();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});

			m_objView.findViewById(R.id.txtDebutKM).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						// Odometer readings accept whole numbers only, because there is no decimal
						// flag.
						clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", ((TextView)v).getText().toString(), InputType.TYPE_CLASS_NUMBER, false) {

							@Override
							public boolean onOkClicked(String input) {
								try {
									((TextView)v).setText(input);
								} catch (Exception ex) { }
								return true;
							}

							@Override
							public boolean onCancelClicked() {
								return false;
							}
						};
						dialog.show();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});

			m_objView.findViewById(R.id.txtFinKM).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", ((TextView)v).getText().toString(), InputType.TYPE_CLASS_NUMBER, false) {

							@Override
							public boolean onOkClicked(String input) {
								try {
									((TextView)v).setText(input);
								} catch (Exception ex) { }
								return true;
							}

							@Override
							public boolean onCancelClicked() {
								return false;
							}
						};
						dialog.show();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			});


			m_objView.findViewById(R.id.btnImprime).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The four field texts are passed exactly as displayed, including any initial
					// layout text the user never edited. No parsing or validation happens here.
					modImprimante.Imprimer_SEV_Sommaire_Ventes(pstrNomMandataire, pstrNomChauffeur,
							pstrNoVehicule, pstrDateDebut, pstrDateFin, pdblTotal_Avant_Taxe, pdblPourboire,
							pdblRedevance, pdblTPS, pdblTVQ, pdblTotal_Apres_Taxe, pintNombre_Vente,
							pdblNombre_Redevance, pintNombre_Remboursement, pintNombre_Annulation, pdblTotal_Vente,
							pdblRemboursement, 
							((TextView) m_objView.findViewById(R.id.txtDebutTaximetre)).getText().toString(),
							((TextView) m_objView.findViewById(R.id.txtFinTaximetre)).getText().toString(),
							((TextView) m_objView.findViewById(R.id.txtDebutKM)).getText().toString(),
							((TextView) m_objView.findViewById(R.id.txtFinKM)).getText().toString());
					// After printing, both this dialog and the summary dialog that opened it are
					// closed.
					dialog.dismiss();
					dialogPrincipal.dismiss();
				}
			});

			dialog.setContentView(m_objView);
			dialog.show();
		} catch (Exception ex) {
			// Any failure while building the dialog is logged, and nothing is shown.
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
}
