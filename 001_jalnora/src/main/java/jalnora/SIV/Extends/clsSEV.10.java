package jalnora.SIV.Extends;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_SEV;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds static state shared by every instance: the progress dialog, the payment mode map and the
 * configuration. Showing a new progress dialog replaces the one referenced here.
 */
public class clsSEV extends View {
    private static ProgressDialog progressDlg;
    /**
     * Maps payment codes to their entries in insertion order. Receipts use it to print the mode
     * description.
     */
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstMode_Paiement = new LinkedHashMap<>();
    private static final clsConfig objConfig = new clsConfig();
    /**
     * The offline path reads the preview, list and send button from this view, so it must be set
     * before a transaction is submitted.
     */
    private View objExtend = null;
    Boolean m_bolModeFormation = false;
    /**
     * When true, transactions are printed and stored offline even while the server link is up.
     */
    Boolean m_bolModeOffline = false;

    /**
     * Validates the transaction dialog and reads its fields from view tags and text. It then
     * either prints and stores an offline invoice or sends the request to the server. When
     * bolSoumission_Or_SobSev_Or_SobCCQ is true, validation is skipped and the transaction,
     * payment and print types are all forced to "SOB". Any return before the dialog is dismissed
     * leaves it open for correction. Any exception, including a tag holding the wrong boxed type,
     * is only logged.
     */
    private void Prepare_Et_Envoi_SEV_Demande_Transaction(View dialog, LinearLayout TypeItemAutre, long IDTransactionVere, String CodeTransaction, String Complement, Dialog dlgAddTransaction, boolean bolSoumission_Or_SobSev_Or_SobCCQ, long NumeroEclipse) {
        try{
            // Faire la validation
            if(!bolSoumission_Or_SobSev_Or_SobCCQ && (dialog.findViewById(R.id.txtMontant).getTag() == null || ((double)dialog.findViewById(R.id.txtMontant).getTag()) < 1)) {
                clsUtils.Msgbox("Vous devez saisir un montant valide", eType_Couleur_MessageBox.Rouge, false, null, null);
                return;
            }

            if(!bolSoumission_Or_SobSev_Or_SobCCQ && TypeItemAutre.getVisibility() == View.VISIBLE && ((TextView) dialog.findViewById(R.id.txtTypeItemAutre)).getText().toString().isEmpty()) {
                clsUtils.Msgbox("Vous devez spécifier le type de l'item autre", eType_Couleur_MessageBox.Rouge, false, null, null);
                return;
            }
            if(!bolSoumission_Or_SobSev_Or_SobCCQ && dialog.findViewById(R.id.llCourriel).getVisibility() == View.VISIBLE &&
                    ((TextView) dialog.findViewById(R.id.txtCourriel)).getText().toString().isEmpty()) {
                clsUtils.Msgbox("Vous devez spécifier l'adresse courriel", eType_Couleur_MessageBox.Rouge, false, null, null);
                return;
            }

            if(! bolSoumission_Or_SobSev_Or_SobCCQ) {
                // A field is required when it is a TextView with an id and a background, and
                // carries a tag under the custom_border_paiement_texte_perception key. Fields
                // whose parent row is hidden are skipped.
                List<View> lstChildren = getAllChildren(dialog);
                for(View v : lstChildren) {
                    if(v.getId() != -1 && v instanceof TextView && v.getId() != -1 && v.getBackground() != null && v.getTag(R.drawable.custom_border_paiement_texte_perception) != null) {
                        if(v.getParent() == null || ((View) v.getParent()).getVisibility() != View.VISIBLE)
                            continue;

                        // Ceci est un control texte
                        if(((TextView) v).getText().equals("")) {
                            clsUtils.Msgbox("Veuillez remplir tous les champs obligatoire", eType_Couleur_MessageBox.Rouge, false, null, null);
                            return;
                        }
                    }
                }
            }

            // SOB requests may have no amount. Storing 0.0 lets the unboxing below succeed.
            if(bolSoumission_Or_SobSev_Or_SobCCQ && (dialog.findViewById(R.id.txtMontant).getTag() == null || ((double)dialog.findViewById(R.id.txtMontant).getTag()) < 1))
                dialog.findViewById(R.id.txtMontant).setTag((double) 0);

            // Préparer les données
            final String TypeTransaction_Real = bolSoumission_Or_SobSev_Or_SobCCQ ? "SOB" : (String) dialog.findViewById(R.id.txtTypeTransaction).getTag();
            double Montant = (double) dialog.findViewById(R.id.txtMontant).getTag();
            String ModePaiement_Real = bolSoumission_Or_SobSev_Or_SobCCQ ? "SOB" : (String) dialog.findViewById(R.id.txtModePayement).getTag();
            String TypeItemAutre_Real = ((TextView) dialog.findViewById(R.id.txtTypeItemAutre)).getText().toString();
            final String TypeDocument_Real = bolSoumission_Or_SobSev_Or_SobCCQ ? "ANN" : "FAC";
            final String TypeItem = (String) dialog.findViewById(R.id.txtTypeItem).getTag();
            final String TypeImpression_Real = bolSoumission_Or_SobSev_Or_SobCCQ ? "SOB" : (String) dialog.findViewById(R.id.txtTypeImpression).getTag();
            final double Pourboire = (double) dialog.findViewById(R.id.txtPourboire).getTag();
            double RabaisPourcent_Real = (double) dialog.findViewById(R.id.txtRabaisItem).getTag();
            final double Extra = (double) dialog.findViewById(R.id.txtExtra).getTag();
            String DateService = "";
            if(dialog.findViewById(R.id.llDateService).getVisibility() == View.VISIBLE)
                DateService = ((TextView) dialog.findViewById(R.id.txtDateService)).getText().toString();
            String DateServiceFin = "";
            if(dialog.findViewById(R.id.llDateServiceFin).getVisibility() == View.VISIBLE)
                DateServiceFin = ((TextView) dialog.findViewById(R.id.txtDateServiceFin)).getText().toString();
            // Hidden numeric fields are sent as -1. Rabais, Redevance, ServRacc and NombreCourse
            // default to 0 instead, because they enter the arithmetic.
            double MontantDepart = -1;
            if(dialog.findViewById(R.id.llMontantDepart).getVisibility() == View.VISIBLE)
                MontantDepart = (double) dialog.findViewById(R.id.txtMontantDepart).getTag();
            double KMFacturable = -1;
            if(dialog.findViewById(R.id.llNombreKM).getVisibility() == View.VISIBLE)
                KMFacturable = (double) dialog.findViewById(R.id.txtNombreKM).getTag();
            double NombreMinuteAttente = -1;
            if(dialog.findViewById(R.id.llNombreMinAttente).getVisibility() == View.VISIBLE)
                NombreMinuteAttente = (double) dialog.findViewById(R.id.txtNombreMinAttente).getTag();
            double NombreHeure = -1;
            if(dialog.findViewById(R.id.llNombreHeure).getVisibility() == View.VISIBLE)
                NombreHeure = (double) dialog.findViewById(R.id.txtNombreHeure).getTag();

            String NumeroReference = "";
            if(dialog.findViewById(R.id.llReference).getVisibility() == View.VISIBLE)
                NumeroReference = ((TextView) dialog.findViewById(R.id.txtReference)).getText().toString();
            int NombreCourse = 0;
            if(dialog.findViewById(R.id.llNombreCourse).getVisibility() == View.VISIBLE)
                NombreCourse = (int) dialog.findViewById(R.id.txtNombreCourse).getTag();
            double Rabais = 0;
            if(dialog.findViewById(R.id.llRabais).getVisibility() == View.VISIBLE)
                Rabais = (double) dialog.findViewById(R.id.txtRabais).getTag();

            String NomEntreprise = "";
            if(dialog.findViewById(R.id.llNomEntreprise).getVisibility() == View.VISIBLE)
                NomEntreprise = ((TextView) dialog.findViewById(R.id.txtNomEntreprise)).getText().toString();
            String TVQClient = "";
            if(dialog.findViewById(R.id.llNumeroTVQClient).getVisibility() == View.VISIBLE)
                TVQClient = ((TextView) dialog.findViewById(R.id.txtNumeroTVQClient)).getText().toString();

            double Reservation = -1;
            if(dialog.findViewById(R.id.llReservation).getVisibility() == View.VISIBLE)
                Reservation = (double) dialog.findViewById(R.id.txtReservation).getTag();
            double Majoration = -1;
            if(dialog.findViewById(R.id.llMajoration).getVisibility() == View.VISIBLE)
                Majoration = (double) dialog.findViewById(R.id.txtMajoration).getTag();
            double Exploitation = -1;
            if(dialog.findViewById(R.id.llExploit).getVisibility() == View.VISIBLE)
                Exploitation = (double) dialog.findViewById(R.id.txtExploit).getTag();
            double Redevance = 0;
            if(dialog.findViewById(R.id.llMontantRedevance).getVisibility() == View.VISIBLE)
                Redevance = (double) dialog.findViewById(R.id.txtMontantRedevance).getTag();
            double ServRacc = 0;
            if(dialog.findViewById(R.id.llServRacc).getVisibility() == View.VISIBLE)
                ServRacc = (double) dialog.findViewById(R.id.txtServRacc).getTag();

            boolean Statut_Partage = false;
            if(dialog.findViewById(R.id.llPartage).getVisibility() == View.VISIBLE)
                Statut_Partage = ((CheckBox) dialog.findViewById(R.id.cbPartage)).isChecked();

            boolean LimousineVente = false;
            if(dialog.findViewById(R.id.llLimousine).getVisibility() == View.VISIBLE)
                LimousineVente = ((CheckBox) dialog.findViewById(R.id.cbLimousine)).isChecked();

            final String ReferenceCoursePrecedente = dialog.findViewById(R.id.llReferenceCoursePrecedente).getVisibility() == View.VISIBLE ? ((TextView) dialog.findViewById(R.id.txtReferenceCoursePrecedente)).getText().toString(): "";
            final String NomApp = dialog.findViewById(R.id.llNomApp).getVisibility() == View.VISIBLE ? ((TextView) dialog.findViewById(R.id.txtNomApp)).getText().toString(): "";
            final boolean ECommerce = dialog.findViewById(R.id.llECommerce).getVisibility() == View.VISIBLE? ((CheckBox) dialog.findViewById(R.id.cbECommerce)).isChecked() : false;

            final String AutrePrecision = dialog.findViewById(R.id.llAutrePrecision).getVisibility() == View.VISIBLE ? ((TextView) dialog.findViewById(R.id.txtAutrePrecision)).getText().toString() : "";

            final String Courriel = dialog.findViewById(R.id.llCourriel).getVisibility() == View.VISIBLE ? ((TextView)dialog.findViewById(R.id.txtCourriel)).getText().toString() : "";

            boolean Statut_RedevanceIndiquee = ((CheckBox) dialog.findViewById(R.id.cbRedevance)).isChecked();
            // The included-fee checkbox counts only while its row is visible. An explicit fee
            // amount then clears the flag, so the fee is not sent both as a flag and as an amount.
            if(!Statut_RedevanceIndiquee && ((CheckBox) dialog.findViewById(R.id.cbRedevanceInclus)).isChecked() && dialog.findViewById(R.id.llRedevanceInclus).getVisibility() == View.VISIBLE)
                Statut_RedevanceIndiquee = true;
            if(Redevance != 0)
                Statut_RedevanceIndiquee = false;

            if(TypeItemAutre.getVisibility() != View.VISIBLE)
                TypeItemAutre_Real = "";


            // PSP payments carry neither a fee amount nor the fee flag.
            if(ModePaiement_Real.equalsIgnoreCase("PSP")) {
                Redevance = 0;
                Statut_RedevanceIndiquee = false;
            }

            // Validation du rabais Item
            boolean Mode_Pourcent = ((TextView)dialog.findViewById(R.id.txtRabaisItem)).getText().toString().contains("%");
            if(Mode_Pourcent) {
                // Montant is the tax-included amount, so _Montant is the tax-included target after
                // the percent discount. The loop below searches for the pre-tax discount that
                // reproduces that target once each tax is rounded separately. The result replaces
                // RabaisPourcent_Real, so from here on it holds a dollar amount, not a percent.
                // Outside percent mode the tag value is used as entered.
                double _Montant = Montant - (new BigDecimal(RabaisPourcent_Real * Montant / 100).setScale(2, RoundingMode.HALF_UP)).doubleValue();
                double MontantAvantTaxes = (new BigDecimal(Montant / ((objGlobal.Pourcent_TPS + objGlobal.Pourcent_TVQ) / 100 + 1)).setScale(2, RoundingMode.HALF_UP)).doubleValue() -
                        Rabais + Extra + ServRacc + Redevance;
                double TEMP = MontantAvantTaxes -
                        (new BigDecimal(_Montant / ((objGlobal.Pourcent_TPS + objGlobal.Pourcent_TVQ) / 100 + 1)).setScale(2, RoundingMode.HALF_UP)).doubleValue();
                TEMP = (new BigDecimal(TEMP)).setScale(4, RoundingMode.HALF_UP).doubleValue();

                // Ajuster le rabais jusqu'à ce que le montant taxes incluses corresponde au montant après rabais
                for (int i = 1; i <= 100; i++) {
                    double MontantTaxable = MontantAvantTaxes - TEMP;
                    double MontantCalcule = MontantTaxable
                            + (new BigDecimal(objGlobal.Pourcent_TPS / 100 * MontantTaxable).setScale(2, RoundingMode.HALF_UP)).doubleValue()
                            + (new BigDecimal(objGlobal.Pourcent_TVQ / 100 * MontantTaxable).setScale(2, RoundingMode.HALF_UP)).doubleValue();
                    MontantCalcule = (new BigDecimal(MontantCalcule).setScale(2, RoundingMode.HALF_UP)).doubleValue();
                    if (MontantCalcule == _Montant)
                        break;

                    if(MontantCalcule > _Montant)
                        TEMP += 0.0001;
                    else
                        TEMP -= 0.0001;
                    TEMP = (new BigDecimal(TEMP)).setScale(4, RoundingMode.HALF_UP).doubleValue();
                }

                RabaisPourcent_Real = TEMP;
            }

            // Valider que les rabais ne dépassent pas le montant avant taxes
            if(IDTransactionVere == 0) {
                if((Rabais + RabaisPourcent_Real) > 0) {
                    double MontantAvantRabais = (Montant + Extra) / ((objGlobal.Pourcent_TPS + objGlobal.Pourcent_TVQ) / 100 + 1);
                    MontantAvantRabais = (new BigDecimal(MontantAvantRabais)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    if((Rabais + RabaisPourcent_Real) > MontantAvantRabais) {
                        clsUtils.Msgbox("Vous ne pouvez pas générer une transaction négative, veuillez vérifier.", eType_Couleur_MessageBox.Rouge, false, null, null);
                        return;
                    }
                }
            }

            // Dismissed only after every validation has passed.
            dlgAddTransaction.dismiss();

            // These transaction types are always sent and stored with payment mode SOB, on both
            // the offline and the online paths.
            if(TypeTransaction_Real.equalsIgnoreCase("ADDI") || TypeTransaction_Real.equalsIgnoreCase("ESTM") || TypeTransaction_Real.equalsIgnoreCase("SOUM")) {
                ModePaiement_Real = "SOB";
            }

            // -------------------------------------------------------------------------------------------------------------------------------------------------------------
            // Impression hors ligne
            // -------------------------------------------------------------------------------------------------------------------------------------------------------------
            if(! bolSoumission_Or_SobSev_Or_SobCCQ && (! objGlobal.g_objCommunication_Serveur.Est_Connecte || m_bolModeOffline)) {
                String HorodatageHL = "";
                String NumeroFactureHL = "";
                boolean Statut_RedevanceIndiquee_Real = Statut_RedevanceIndiquee;

                try {
                    progressDlg = clsProgressDialog.show(objGlobal.objMain, "Mode Hors Ligne", "Veuillez patienter pendant que nous générons une transaction hors ligne", true);
                    progressDlg.setCancelable(true);

                    // Calcul de la facture (sans pourboire)
                    // Montant avant taxes
                    double MontantFac = Montant / ((objGlobal.Pourcent_TPS + objGlobal.Pourcent_TVQ) / 100 + 1);
                    MontantFac = (new BigDecimal(MontantFac)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    MontantFac = MontantFac - Rabais - RabaisPourcent_Real + Extra + ServRacc + Redevance;
                    // Plus ajout des taxes
                    double Montant_TPS = (objGlobal.Pourcent_TPS / 100) * MontantFac;
                    Montant_TPS = (new BigDecimal(Montant_TPS)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    double Montant_TVQ = (objGlobal.Pourcent_TVQ / 100) * MontantFac;
                    Montant_TVQ = (new BigDecimal(Montant_TVQ)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    double MontantTTC = MontantFac + Montant_TPS + Montant_TVQ;

                    // Différence d'arrondi ajoutée au montant taxable, seulement sans ajustement
                    double PadMontant = Montant - MontantTTC;
                    // With no adjustment at all, the printed total is forced back to the entered
                    // amount and the rounding gap goes into the item value. In the example, the
                    // total is 20.00 and the item value is 17.39. With any adjustment, the
                    // computed total is kept and no gap is applied.
                    if(RabaisPourcent_Real == 0 && Rabais == 0 && Extra == 0 && ServRacc == 0 && Redevance == 0) {
                        MontantTTC = Montant;
                    } else {
                        PadMontant = 0;
                    }

                    // Montant total avec pourboire
                    double MontantTotal = MontantTTC + Pourboire;

                    Locale locale = Locale.getDefault();
                    // The offline invoice number comes from the current time only. For example,
                    // 14:05:09 gives "H-140509".
                    NumeroFactureHL = "H-" + new SimpleDateFormat("HHmmss", locale).format(objGlobal.objMain.Recupere_Datetime_Courant().getTime());

                    ArrayList<HashMap<String, Object>> lst_Items = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, TypeItem);
                    // Montant de l'item sans les ajustements, plus la différence d'arrondi
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, MontantFac + Rabais + RabaisPourcent_Real - Extra - ServRacc - Redevance + PadMontant);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.TypeExtra, TypeItemAutre_Real);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 1);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.DateService, DateService);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.DateServiceFin, DateServiceFin);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.MontantDepart, MontantDepart);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.KMFacturable, KMFacturable);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NombreMinuteAttente, NombreMinuteAttente);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NombreHeure, NombreHeure);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NumeroReference, NumeroReference);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NombreCourse, NombreCourse);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Discount, Rabais);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NomEntreprise, NomEntreprise);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.TVQClient, TVQClient);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Reservation, Reservation);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Majoration, Majoration);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Redevance, Statut_RedevanceIndiquee_Real ? 0.9 :0);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Exploitation, Exploitation);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.ServRacc, ServRacc);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.Partage, Statut_Partage ? 1 : 0);

                    clsUtils.Set_Variable(item, eListe_Variable_SEV.AutrePrecision, AutrePrecision);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.ReferenceCoursePrecedente, ReferenceCoursePrecedente);
                    clsUtils.Set_Variable(item, eListe_Variable_SEV.NomApp, NomApp);

                    lst_Items.add(item);
                    // Extra, tip, percent discount and fee lines are added only when non-zero. The
                    // tip is the only untaxed line.
                    if (Extra != 0) {
                        item = new HashMap<String,Object>();
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, "Extra");
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, Extra);
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 1);
                        lst_Items.add(item);
                    }
                    if (Pourboire != 0) {
                        item = new HashMap<String,Object>();
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, "Pourboire");
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, Pourboire);
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 0);
                        lst_Items.add(item);
                    }
                    if (RabaisPourcent_Real != 0) {
                        item = new HashMap<String, Object>();
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, "Rabais");
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, RabaisPourcent_Real);
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 1);
                        lst_Items.add(item);
                    }

                    if (Redevance != 0) {
                        item = new HashMap<String, Object>();
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Type, "Redevance");
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.Value, Redevance);
                        clsUtils.Set_Variable(item, eListe_Variable_SEV.isTaxable, 1);
                        lst_Items.add(item);
                    }

                    String s = ModePaiement_Real;
                    // Payment codes missing from the map are printed as the raw code.
                    if(m_lstMode_Paiement.containsKey(ModePaiement_Real)) {
                        s = m_lstMode_Paiement.get(ModePaiement_Real).Description.toUpperCase();
                        if (s.equals("ARGENT"))
                            s = "ARGENT COMPTANT";
                    }

                    Date Date_Courant = objGlobal.objMain.Recupere_Datetime_Courant().getTime();
                    String Date_Courant_Texte = "" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date_Courant);

                    // Amounts are signed, with "+" added for zero and positive values, and
                    // left-padded with "0" to 12 characters by FormatDoubleString_Left. Training
                    // mode writes "FOR" instead of "OPE".
                    String Recu_Qr = GenerateQRCodeData(objConfig.ThumbprintCertificat, Date_Courant_Texte,
                            ((Montant_TPS >= 0 ? "+" : "") + clsUtils.FormatDoubleString_Left(Montant_TPS, 12, "0")),
                            ((Montant_TVQ >= 0 ? "+" : "") + clsUtils.FormatDoubleString_Left(Montant_TVQ, 12, "0")),
                            ((MontantTotal >= 0 ? "+" : "") + clsUtils.FormatDoubleString_Left(MontantTotal, 12, "0")),
                            objConfig.NoTPS, objConfig.NoTVQ, TypeDocument_Real, m_bolModeFormation ? "FOR" : "OPE",
                            objConfig.LastDigitalSignature, objConfig.LastDigitalSignature, NumeroFactureHL);
                    boolean bolPreview = objExtend.findViewById(R.id.PreviewInvoice).getVisibility() == View.VISIBLE;
                    // Currency strings have "$" removed, "." changed to "," and " $" appended
                    // after them. For example, "$12.50" becomes "12,50 $".
                    Bitmap bmp = modImprimante.Imprimer_SEV_Recu(bolPreview, "" + objConfig.NomMandataire, clsUtils.FormatCurrency(MontantTotal).toString().replace("$", "").replace(".", ",") + " $",
                            "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date_Courant), "Facture #" + NumeroFactureHL, (Double)dialog.findViewById(R.id.txtMontant).getTag(), MontantTotal, lst_Items, "" + objConfig.NoTPS, "" + objConfig.NoTVQ, "" + s,
                            clsUtils.FormatCurrency(Montant_TPS).toString().replace("$", "").replace(".", ",") + " $", clsUtils.FormatCurrency(Montant_TVQ).toString().replace("$", "").replace(".", ",") + " $", "" + TypeDocument_Real, "PROBLÈME DE COMMUNICATION", "", "" + Recu_Qr, "" + TypeTransaction_Real, false, false, m_bolModeFormation, TypeImpression_Real.equalsIgnoreCase("ELE"));

                    if (bmp != null)
                        ((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(bmp);

                    // Sauvegarde de la transaction
                    Montant = (double) dialog.findViewById(R.id.txtMontant).getTag();
                    HorodatageHL = "" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date_Courant);
                    long IDUserHL = objConfig.Mandataire_User_ID;
                    long IDDeviceHL = objConfig.Device_ID;

                    // Only the stored record loses the reference for shared rides. The receipt
                    // item built above still carries it.
                    if(Statut_Partage)
                        NumeroReference = "";

                    clsTransaction_HL objTransaction_HL = new clsTransaction_HL(HorodatageHL, NumeroFactureHL, IDUserHL, IDDeviceHL, IDTransactionVere,
                            CodeTransaction, TypeTransaction_Real, TypeDocument_Real, Montant, ModePaiement_Real, TypeImpression_Real, TypeItem,
                            TypeItemAutre_Real, Pourboire, RabaisPourcent_Real, Extra, DateService, DateServiceFin, MontantDepart, KMFacturable, NombreMinuteAttente, NombreHeure,
                            NumeroReference, NombreCourse, Rabais, NomEntreprise, TVQClient, Reservation, Majoration, Exploitation, Redevance,
                            ServRacc, Statut_Partage, LimousineVente, ReferenceCoursePrecedente, NomApp, ECommerce, AutrePrecision, Courriel,
                            Statut_RedevanceIndiquee_Real, NumeroEclipse, Complement, m_bolModeFormation);

                    Sauvegarde_Transaction_HorsLigne(objTransaction_HL);
                    LinearLayout lstTransaction = (LinearLayout) objExtend.findViewById(R.id.sTransaction);


                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    String formattedDate = originalFormat.format(Date_Courant);
                    double MontantTransac = Montant;
                    RefObject<Boolean> bolNumeroFactureActuel = new RefObject<>(false);
                    RefObject<Boolean> bolNumeroFacturePrecedent = new RefObject<>(false);
                    RefObject<Boolean> bolNumeroFactureSuivant = new RefObject<>(false);
                    // The list row shows the entered amount plus the tip.
                    Ajoute_Transaction(lstTransaction, IDTransactionVere, formattedDate, NumeroFactureHL, TypeTransaction_Real, TypeItem, ModePaiement_Real, TypeDocument_Real, MontantTransac + Pourboire, "", Extra, false, Statut_Partage, false, LimousineVente, false, 0, true, bolNumeroFactureActuel, bolNumeroFacturePrecedent, bolNumeroFactureSuivant, false);
                    clsUtils.Msgbox("Une transaction hors ligne a été imprimée #" + NumeroFactureHL + "\r\n La transaction sera transmit au MEV-WEB plus tard.", eType_Couleur_MessageBox.Turquoise, false, null, new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer result) {
                            // The progress dialog stays up until the user closes the message. The
                            // send button is shown so stored offline transactions can be
                            // transmitted later.
                            progressDlg.dismiss();
                            objExtend.findViewById(R.id.cmdEnvoiTransaction).setVisibility(View.VISIBLE);
                        }
                    });
                    // Returning here keeps the offline transaction from also being sent to the
                    // server below.
                    return;
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    return;
                }
            } else if(! bolSoumission_Or_SobSev_Or_SobCCQ && ! ModePaiement_Real.equalsIgnoreCase("PSP")) {
                progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous validons la transaction", true);
                progressDlg.setCancelable(true);
            }

            // Runs on every path that reaches the server send, before the new request goes out.
            objGlobal.objSEV.Process_HorsLigne();


            // In percent mode, RabaisPourcent_Real is sent as the dollar amount found above.
            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Transaction(IDTransactionVere, CodeTransaction, TypeTransaction_Real, TypeDocument_Real, Montant, ModePaiement_Real, TypeImpression_Real, TypeItem,
                    TypeItemAutre_Real, Pourboire, RabaisPourcent_Real, Extra, DateService, DateServiceFin, MontantDepart, KMFacturable, NombreMinuteAttente, NombreHeure,
                    NumeroReference, NombreCourse, Rabais, NomEntreprise, TVQClient, Reservation, Majoration, Exploitation, Redevance,
                    ServRacc, Statut_Partage, LimousineVente, ReferenceCoursePrecedente, NomApp, ECommerce, AutrePrecision, Courriel, Statut_RedevanceIndiquee,
                    NumeroEclipse, Complement, m_bolModeFormation);

        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }


}
