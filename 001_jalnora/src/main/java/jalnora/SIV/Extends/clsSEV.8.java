package jalnora.SIV.Extends;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.LinkedHashMap;

public class clsSEV extends View {
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Transaction = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Impression = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstMode_Paiement = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Item = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final clsConfig objConfig = new clsConfig();

    private View objExtend = null;
    private static ProgressDialog progressDlg;

    Boolean m_bolAttente_Resultat_Configuration = false;

    /**
     * Builds one transaction row, adds it to llAffichage and fills its labels, background and
     * description from the given values. The three RefObject flags are only ever set to true here,
     * never reset, so the caller must initialise them to false. The returned row is already in the
     * layout even when an exception stops the filling part way.
     */
    private final clsSEV_Liste_Transaction_Item Ajoute_Transaction(final LinearLayout llAffichage,
                                                             final long intID, final String strDate_Heure, final String strOrdre_Transaction, final String strType_Transaction, final String strType_Item, final String strMode_Paiement, final String strPSP, final double dblMontant_Total,
                                                             final String strType_Document, final double dblMontant_Extra, final boolean bolEst_Note_Credit, final boolean bolPartage, final boolean bolFermer_Partage, final boolean bolLimousine,
                                                             final boolean bolTransaction_Fini, final int intStatut, final boolean bolTransaction_HorsLigne, final RefObject<Boolean> bolTransaction_Annule, final RefObject<Boolean> bolDocument_Annule, final RefObject<Boolean> bolDocument_NoteCredit, final boolean bolTransaction_Erreur) {
        clsSEV_Liste_Transaction_Item objSEV_Liste_Transaction_Item = new clsSEV_Liste_Transaction_Item(objGlobal.objMain);

        try {
            LinearLayout.LayoutParams objLinearLayout_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Every row except the first gets a -4 pixel top margin, so it overlaps the row above
            // it.
            if (llAffichage.getChildCount() != 0) {
                objLinearLayout_Params.topMargin = -4;
            }

            //Les transactions hors ligne sont ajoutees en tete de liste
            if (bolTransaction_HorsLigne) {
                // Index 0 puts the offline row above all existing rows; other rows are appended at
                // the end.
                llAffichage.addView(objSEV_Liste_Transaction_Item, 0, objLinearLayout_Params);
            } else {
                llAffichage.addView(objSEV_Liste_Transaction_Item, objLinearLayout_Params);
            }

            objSEV_Liste_Transaction_Item.setID(intID);

            TextView txtDate_Heure = objSEV_Liste_Transaction_Item.findViewById(R.id.txtDateHeure);
            // A 19-character "yyyy-MM-dd HH:mm:ss" value is cut to 16 characters, which drops the
            // seconds. Any other length is shown unchanged.
            txtDate_Heure.setText(strDate_Heure.length() == 19 ? strDate_Heure.substring(0, 16) : strDate_Heure);

            TextView txtNumeroTransaction = objSEV_Liste_Transaction_Item.findViewById(R.id.txtNumeroTransaction);
            txtNumeroTransaction.setText("#" + strOrdre_Transaction);

            TextView txtTypeTransaction = objSEV_Liste_Transaction_Item.findViewById(R.id.txtTypeTransaction);
            // Unknown codes fall back to the "RFER" entry. If that entry is missing too, get
            // returns null and the exception is caught below, leaving a half-filled row.
            txtTypeTransaction.setText(m_lstType_Transaction.get(strType_Transaction) != null ? m_lstType_Transaction.get(strType_Transaction).Recupere_Description() : m_lstType_Transaction.get("RFER").Recupere_Description());

            TextView txtTypeItem = objSEV_Liste_Transaction_Item.findViewById(R.id.txtTypeItem);
            // Same fallback rule, using the "Tarif taxi." entry.
            txtTypeItem.setText(m_lstType_Item.get(strType_Item) != null ? m_lstType_Item.get(strType_Item).Recupere_Description() : m_lstType_Item.get("Tarif taxi.").Recupere_Description());

            TextView txtPaymentMode = objSEV_Liste_Transaction_Item.findViewById(R.id.txtPaymentMode);
            // Same fallback rule, using the "ARG" entry.
            txtPaymentMode.setText(m_lstMode_Paiement.get(strMode_Paiement) != null ? m_lstMode_Paiement.get(strMode_Paiement).Recupere_Description() : m_lstMode_Paiement.get("ARG").Recupere_Description());

            TextView txtMontant = objSEV_Liste_Transaction_Item.findViewById(R.id.txtMontant);
            txtMontant.setText(clsUtils.FormatCurrency(dblMontant_Total));

            String strDescription = "";

            if (strPSP.equalsIgnoreCase("PSP")) {
                strDescription = (strDescription.isEmpty() ? "" : "\n") + "** Parti sans payer **";

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_orange);
            } else {
                TextView txtDescription = objSEV_Liste_Transaction_Item.findViewById(R.id.txtDescription);
                txtDescription.setText("");
            }

            // A cancelled document is a zero "RFER"/"FAC"/"AUT" transaction with status 1. It sets
            // both cancel flags and, because of the else-if, never gets the red "Annulée" label.
            if (strType_Transaction.equalsIgnoreCase("RFER") && strPSP.equalsIgnoreCase("FAC") && dblMontant_Total == 0 && strMode_Paiement.equalsIgnoreCase("AUT") && intStatut == 1) {
                bolTransaction_Annule.value = true;
                bolDocument_Annule.value = true;

                if (strType_Document.equalsIgnoreCase("ADDI")) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Addition annulée **";
                } else if (strType_Document.equalsIgnoreCase("ESTM")) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Estimation annulée **";
                } else if (strType_Document.equalsIgnoreCase("SOUM")) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Soumission annulée **";
                }
            }
            else if (intStatut == 1 || strPSP.equalsIgnoreCase("ANN")) {
                bolTransaction_Annule.value = true;

                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Annulée **";

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_rouge);
            }

            //Je verifi le montant extra
            if (dblMontant_Extra != 0) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "Extra: " + clsUtils.FormatCurrency(dblMontant_Extra);
            }

            //Je mets le label pour la transaction en partage
            if (bolPartage) {
                if (bolFermer_Partage) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Partage fermé **";
                } else {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Partage **";
                }
            }

            if (bolLimousine) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Limousine **";
            }

            // A negative total that is not already flagged as a credit note marks the document as
            // one. Status 1 gives it the red background, any other status gives grey.
            if (dblMontant_Total < 0 && bolEst_Note_Credit == false) {
                bolDocument_NoteCredit.value = true;

                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Note de crédit **";

                if (intStatut == 1) {
                    LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                    llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_rouge);
                } else {
                    LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                    llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_gris);
                }
            } else {
                if (strType_Transaction.equalsIgnoreCase("RFER") && bolTransaction_Fini && !strType_Transaction.equalsIgnoreCase("ADDI") && !strType_Transaction.equalsIgnoreCase("ESTM") && !strType_Transaction.equalsIgnoreCase("SOUM")) {
                    strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Transaction fermée **";

                    LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                    llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_gris);
                }
            }

            // Background colours are applied in order and each one replaces the last. These
            // document types override the earlier backgrounds, and the offline colour below
            // overrides everything.
            if (strType_Transaction.equalsIgnoreCase("ADDI")) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Addition **" + (bolTransaction_Fini ? "\n ** Transaction fermée **" : "");

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_vert);
            } else if (strType_Transaction.equalsIgnoreCase("ESTM")) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Estimation **" + (bolTransaction_Fini ? "\n ** Transaction fermée **" : "");

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_brun);
            } else if (strType_Transaction.equalsIgnoreCase("SOUM")) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Soumission **" + (bolTransaction_Fini ? "\n ** Transaction fermée **" : "");

                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_brun);
            }

            if (bolTransaction_HorsLigne) {
                LinearLayout llTransaction_Background = objSEV_Liste_Transaction_Item.findViewById(R.id.llTransaction_Background);
                llTransaction_Background.setBackgroundResource(R.drawable.back_msgbox_mauve);

                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Hors Ligne **";
            }

            if (bolTransaction_Erreur) {
                strDescription = strDescription + (strDescription.isEmpty() ? "" : "\n") + "** Contient erreur(s) **";
            }

            TextView txtDescription = objSEV_Liste_Transaction_Item.findViewById(R.id.txtDescription);
            // Markers separated only by a single space are split onto separate lines.
            txtDescription.setText(strDescription.replace("** **", "**\n**"));
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return objSEV_Liste_Transaction_Item;
    }

    /**
     * Reads the SEV configuration form in v, checks it, and sends it to the server only after the
     * user confirms.
     */
    private void Envoi_Configuration(View v) {
        try {
            String strNomMandataire = ((TextView) v.findViewById(R.id.txtConf_NomMandataire)).getText().toString().trim();
            String strNEQ = ((TextView) v.findViewById(R.id.txtConf_NEQ)).getText().toString().trim();
            String strNoTPS = ((TextView) v.findViewById(R.id.txtConf_TPS)).getText().toString().trim();
            String strNoTVQ = ((TextView) v.findViewById(R.id.txtConf_TVQ)).getText().toString().trim();
            String strSEV_ID = "";

            // The "******" mask shown in these fields is removed, so an untouched masked field
            // counts as empty.
            String strCode_Autorisation = ((TextView) v.findViewById(R.id.txtConf_Code_Autorisation)).getText().toString().replace("******", "").trim();
            String strFileNumber = ((TextView) v.findViewById(R.id.txtConf_FileNumber)).getText().toString().replace("******", "").trim();

            // The SEV ID is the first 10 characters of the TVQ number. A shorter TVQ leaves it
            // empty, which fails the check below.
            if (strNoTVQ.length() >= 10) {
                strSEV_ID = strNoTVQ.substring(0, 10);
            }

            // The authorisation code and the file number are only required when v is the objExtend
            // view.
            if (strNomMandataire.isEmpty() || strSEV_ID.isEmpty()
                    || (strCode_Autorisation.isEmpty() && v.equals(objExtend))
                    || (strFileNumber.isEmpty() && v.equals(objExtend))) {
                clsUtils.Msgbox("Vous devez remplir tous les champs", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
            } else {
                // The TPS number needs at least 15 characters and the TVQ number at least 16.
                // These are checked only after the required-field test passes.
                if (strNoTPS.length() < 15) {
                    clsUtils.Msgbox("Le numéro de TPS est imcomplet, veuillez vérifier", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                } else if (strNoTVQ.length() < 16) {
                    clsUtils.Msgbox("Le numéro de TVQ est imcomplet, veuillez vérifier", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                } else {
                    final String strSEV_ID_Final = strSEV_ID;
                    //Ouverture d'un message box pour confirmer l'envoi de la configuration SEV
                    clsUtils.ionClose ionClose = new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer result) {
                            // Only a result of 1 from the confirmation box sends the
                            // configuration. Any other result does nothing.
                            if (result == 1) {
                                progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous validons les données", true);
                                progressDlg.setCancelable(true);

                                // The flag is set before the request goes out, so that a result
                                // arriving from the server is seen as awaited.
                                m_bolAttente_Resultat_Configuration = true;
                                objGlobal.g_objCommunication_Serveur.Envoi_SEV_Configuration(strNomMandataire, strNEQ, strNoTPS, strNoTVQ, strSEV_ID_Final, strCode_Autorisation, strFileNumber, false);
                            }
                        }
                    };

                    clsUtils.Msgbox("Êtes-vous sur de vouloir envoyer cette configuration pour le SEV", clsEnum.eType_Couleur_MessageBox.Vert, true, null, ionClose);
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Joins the twelve fields in order, encrypts them with the server RSA public key, and appends
     * the URI-encoded result to the QR code address.
     */
    private String GenerateQRCodeData(String s, String s1, String s2, String s3, String s4, String s5, String s6,
                                      String s7, String s8, String s9, String s10, String s11) {
        //Le dernier champ est complete a 10 caracteres avec des "="
        String strDernier_Champ = String.format("%10s", s11).replace(" ", "=");

        return "https://mev-web.ca?f=" + Uri.encode(enccriptData(objConfig.Server_RSAPublicKey, s + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + s10 + strDernier_Champ));
    }

    /**
     * Code/description pair used by the transaction type, payment mode, print type and item lookup
     * tables, keyed by code.
     */
    public static class clsType_Item_SEV {
        //Type de transaction, mode de paiement et mode d'impression
        public String Code = "";
        public String Description = "";

        public clsType_Item_SEV(String Code, String Description) {
            this.Code = Code;
            this.Description = Description;
        }

        /**
         * An empty description falls back to the code, so a label is never blank.
         */
        public String Recupere_Description() {
            if (Description.isEmpty() == false) {
                return Description;
            } else {
                return Code;
            }
        }
    }

    private void Ouvre_Transaction() {
        // Opens a new transaction with default values: "RFER" type, the vehicle's default payment
        // mode, "PAP" printing and the "Tarif taxi." item. A null entry is passed through if a key
        // is absent from its table.
        Ouvre_Transaction(0L, 0.0, m_lstType_Transaction.get("RFER"), m_lstMode_Paiement.get(objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Code_ModePaiement), m_lstType_Impression.get("PAP"), m_lstType_Item.get("Tarif taxi."), "", 0.0, 0.0, 0.0, false, "", "", "", -1.0, -1.0, -1.0, -1.0, "", 0, 0.0, "", "", -1.0, -1.0, -1.0, 0.0, 0.0, false, false, "", "", false, "", "", false, 0L, false, "");
    }

    public void Ouvre_Transaction(long l) {
        // Same defaults as the overload without arguments, except that l is passed in place of 0L.
        Ouvre_Transaction(0L, 0.0, m_lstType_Transaction.get("RFER"), m_lstMode_Paiement.get(objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Code_ModePaiement), m_lstType_Impression.get("PAP"), m_lstType_Item.get("Tarif taxi."), "", 0.0, 0.0, 0.0, false, "", "", "", -1.0, -1.0, -1.0, -1.0, "", 0, 0.0, "", "", -1.0, -1.0, -1.0, 0.0, 0.0, false, false, "", "", false, "", "", false, l, false, "");
    }
}
