package jalnora.SIV.Extends;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsConvertion;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_SEV;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * View that turns server replies for SEV transactions and reports into messages, a receipt preview
 * and CSV files. Each handler posts its work to objMain's UI thread, and does nothing when objMain
 * is null.
 */
public class clsSEV extends View {
    public static class clsType_Item_SEV {
        public String Code = "";
        public String Description = "";

        public clsType_Item_SEV(String strCode, String strDescription) {
            Code = strCode;
            Description = strDescription;
        }

        /**
         * Falls back to Code when Description is empty, so a label is shown as long as either is
         * set.
         */
        public String Recupere_Description() {
            if (Description.isEmpty() == false)
                return Description;
            else
                return Code;
        }
    }

    /**
     * Static, so one table is shared by every instance. It maps a payment code to its item and
     * keeps insertion order.
     */
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstMode_Paiement = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final clsConfig objConfig = new clsConfig();
    private View objExtend = null;
    Boolean m_bolModeFormation = false;

    /**
     * A ContientErreur of 0 (the default when the key is absent) takes the success path. Any other
     * value shows the red failure box.
     */
    public final void Arriver_Transaction(final HashMap<?, ?> hmVariable) {
        if (objGlobal.objMain != null) objGlobal.objMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ContientErreur, 0) == 0) {
                        final String printMode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.PrintMode, "");//DUP, ANN, PSP
                        final String printFormat = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.PrintFormat, "");
                        final String courriel = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Courriel, "");
                        final String transactionType = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TransationType, "");
                        final String transactionMode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TransactionMode, "OPE");//OPE, FOR
                        final boolean offlineMode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.offlineMode, false);
                        long refTransactionId = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.REF_Transaction_ID, (long) 0);
                        String transactionNumber = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TransactionNumber, "");
                        // An empty TransactionNumber falls back to ID, so the receipt and message
                        // still carry a number.
                        if (transactionNumber.isEmpty()) transactionNumber = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ID, "");
                        String messageErreur;

                        // Only non-empty values overwrite the stored config, so a reply without a
                        // report keeps the previous one.
                        if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Rapport_Utilisateur, "").isEmpty() == false) objConfig.Rapport_Utilisateur = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Rapport_Utilisateur, "");
                        if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.LastRapport_Utilisateur, "").isEmpty() == false) objConfig.LastRapport_Utilisateur = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.LastRapport_Utilisateur, "");
                        if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.LastDigitalSignature, "").isEmpty() == false) objConfig.LastDigitalSignature = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.LastDigitalSignature, "");

                        // Computed before the print-mode branches so that a successful transaction
                        // can still report errors: a non-empty result adds " mais avec des
                        // erreurs" to the title.
                        messageErreur = Generate_Message_Erreur(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ListErreur, ""));

                        // Example: number 123 gives "Transaction: #123" on the first line, then
                        // the formatted amount, then the psiNoTrans authorization number. Lines
                        // are separated by CRLF.
                        final String messageTransaction_Base = "Transaction: #" + transactionNumber + "\r\n"
                                + "Montant: " + clsUtils.FormatCurrency(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0.00)) + "\r\n"
                                + "# autor.: " + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.psiNoTrans, "") + "\r\n";

                        // A cancellation (ANN) with refTransactionId 0 returns right away. That
                        // skips the list refresh and Ferme_Popup below, so the popup stays open.
                        String messageTransactionTemp = messageTransaction_Base;

                        //Une annulation sans référence de transaction est ignorée
                        if (printMode.equalsIgnoreCase("ANN") && refTransactionId == 0) return;
                        else if (printMode.equalsIgnoreCase("ANN"))
                            clsUtils.MessageBox_Plein_Ecran("SEV - " + ("Annulation de la transaction réussi"), messageTransactionTemp, "", eType_Couleur_MessageBox.Orange, null, false, false, 0, null);
                        else {


                        // The printer reminder appears for every format except ELE, which includes
                        // PEL. It is never shown in PSP mode.
                        if (printMode.equalsIgnoreCase("PSP") == false && printFormat.equalsIgnoreCase("ELE") == false) {
                            messageTransactionTemp += "\r\n";
                            messageTransactionTemp += "Veuillez vous assurez que votre imprimante est allumée";
                        }

                            // The email notice appears only for ELE or PEL outside PSP and DUP.
                            // RPR and other modes still show it.
                            if (printMode.equalsIgnoreCase("PSP") == false && printMode.equalsIgnoreCase("DUP") == false && (printFormat.equalsIgnoreCase("ELE") || printFormat.equalsIgnoreCase("PEL"))) {
                                messageTransactionTemp += "\r\n";
                                messageTransactionTemp += "Un courriel a été envoyé à l'adresse " + courriel;
                            }

                            String titre = "";
                            // Any mode other than DUP or RPR gets the generic title.
                            if (printMode.equalsIgnoreCase("DUP")) titre = "SEV - " + ("Duplicata de la transaction réussi");
                            else if (printMode.equalsIgnoreCase("RPR")) titre = "SEV - " + ("Reproduction de la transaction réussi");
                            else titre = "SEV - " + ("Transaction réussi");


                            if (messageErreur.isEmpty() == false) {
                                titre += " mais avec des erreurs";
                                messageTransactionTemp += "\r\n\r\nErreur:\r\n " + messageErreur ;
                            }
                            clsUtils.MessageBox_Plein_Ecran(titre, messageTransactionTemp, "", eType_Couleur_MessageBox.Vert, null, false, false, 0, null);

                            // PSP ends here after the green box. There is no receipt preview and
                            // no list refresh.
                            if (printMode.equalsIgnoreCase("PSP")) {
                                Ferme_Popup();
                                return;
                            }

                            // The preview is built only when PreviewInvoice is visible. For the
                            // same reason, the first argument to Imprimer_SEV_Recu is always true.
                            if (objExtend.findViewById(R.id.PreviewInvoice).getVisibility() == View.VISIBLE) {
                                //Génère l'aperçu du reçu
                                final String dataQRCode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DataQRCode, "");

                                String paymentMode = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.PaymentMode, "");
                                // Codes missing from m_lstMode_Paiement pass through unchanged.
                                // Known codes become their uppercased Description, not
                                // Recupere_Description, so an empty Description yields "".
                                if (m_lstMode_Paiement.containsKey(paymentMode)) {
                                    paymentMode = m_lstMode_Paiement.get(paymentMode).Description.toUpperCase();
                                    if (paymentMode.equals("ARGENT")) paymentMode = "ARGENT COMPTANT";
                                }

                                ArrayList listItem = (ArrayList) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Liste_Item);

                                String txtType = transactionType;

                                // The reference type is appended only for an RFER in FAC mode with
                                // a zero total, AUTRE payment, a reference type of ADDI, ESTM or
                                // SOUM, and Cancelled == 1. Example: "RFER_SOUM".
                                if (transactionType.equalsIgnoreCase("RFER") && printMode.equalsIgnoreCase("FAC")) {
                                    //Vérifie que c'est un paiement via autre et si c'est un rajout à une autre transaction ou un paiement d'une soumission
                                    if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0.00) == 0.00 && paymentMode.equalsIgnoreCase("AUTRE")
                                            && (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Ref_TransationType, "").equalsIgnoreCase("ADDI")
                                            || clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Ref_TransationType, "").equalsIgnoreCase("ESTM")
                                            || clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Ref_TransationType, "").equalsIgnoreCase("SOUM"))
                                            && clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Cancelled, 0) == 1) {
                                        txtType += "_" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Ref_TransationType, "");
                                    }
                                }

                                // Amounts are switched to the French style: "$" is removed, "."
                                // becomes "," and " $" is appended, so "$12.50" becomes "12,50 $".
                                // In offline mode the authorization date is replaced by "PROBLÈME
                                // DE COMMUNICATION" and the authorization number is blank.
                                Bitmap bitmapImage = modImprimante.Imprimer_SEV_Recu(objExtend.findViewById(R.id.PreviewInvoice).getVisibility() == View.VISIBLE,
                                        "" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NomMandataire, ""),
                                        "" + (clsUtils.FormatCurrency(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0.00)).toString().replace("$", "").replace(".", ",") + " $"),
                                        "" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateHeureTransaction, ""),
                                        "Facture #" + transactionNumber,
                                        clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.RideAmount, 0.00),
                                        clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TotalAmount, 0.00),
                                        listItem, "" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NoTPS, ""),
                                        "" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.NoTVQ, ""),
                                        "" + paymentMode,
                                        "" + (clsUtils.FormatCurrency(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TPS, 0.00)).toString().replace("$", "").replace(".", ",") + " $"),
                                        "" + (clsUtils.FormatCurrency(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.TVQ, 0.00)).toString().replace("$", "").replace(".", ",") + " $"),
                                        "" + printMode,
                                        "" + (offlineMode ? "PROBLÈME DE COMMUNICATION" : clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.psiDatTrans, "")),
                                        "" + (offlineMode ? "" : clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.psiNoTrans, "")),
                                        "" + dataQRCode,
                                        "" + txtType,
                                        refTransactionId != 0,
                                        clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Cancelled, false),
                                        transactionMode.equalsIgnoreCase("FOR"),
                                        printFormat.equalsIgnoreCase("ELE"));

                                // A null bitmap leaves the previous preview image in place.
                                if (bitmapImage != null) {
                                    ((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(bitmapImage);
                                }

                            }
                        }
                    } else {
                        String messageErreur = "Voici les erreurs:\r\n\r\n";
                        messageErreur += Generate_Message_Erreur(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ListErreur, ""));
                        clsUtils.MessageBox_Plein_Ecran("SEV - " + ("Échec de la transaction"), messageErreur, "", eType_Couleur_MessageBox.Rouge, null, false, false, 0, null);
                    }

                    // The transaction list is re-requested only while the sev layout is shown with
                    // llTransaction visible. It uses the filters and date stored in objConfig and
                    // the current training flag.
                    if (objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.sev && objExtend.findViewById(R.id.llTransaction).getVisibility() == View.VISIBLE)
                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Liste_Transaction(objConfig.confListeTransaction_Type_Liste.Code, objConfig.confListeTransaction_Ordre_Liste.Code, objConfig.dateListeTransaction, m_bolModeFormation);

                    // Reached after both success and failure. Only the ANN and PSP returns skip
                    // it.
                    Ferme_Popup();
                } catch (Exception e) {
                    // Exceptions are only logged. Ferme_Popup is then skipped and the popup stays
                    // open.
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }
            }
        });
    }

    /**
     * Writes the transaction log report as a CSV under the app's external files directory.
     */
    public final void Arriver_Rapport_Liste_Transaction(final HashMap<?, ?> hmVariable) {
        try {
            if (objGlobal.objMain != null) objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dateHeure = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateHeureTransaction, "");
                        Boolean modeFormation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ModeFormation, false);
                        // A null Valeur means the server sent no data for the range. The user is
                        // told so and the popup is still closed.
                        byte[] donneeCompresse = (byte[]) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Valeur);
                        if (donneeCompresse == null) {
                            clsUtils.Msgbox(("Aucune donnée pour ces dates"), eType_Couleur_MessageBox.Rouge, false, null, null);
                        } else {
                            byte[] donneeDecompresse = clsConvertion.byte_Decompress(donneeCompresse);
                            File file = null;
                            // Decoded with the platform default charset.
                            String contenu = new String(donneeDecompresse);
                            // replaceAll takes a regex, but "%" is not special, so these
                            // placeholders match literally.
                            contenu = contenu.replaceAll("%MONTANT_TAXIMETRE%", "Taximètre");
                            contenu = contenu.replaceAll("%MONTANT_POURBOIRE%", "Pourboire");
                            contenu = contenu.replaceAll("%MONTANT_RABAIS%", "Rabais");
                            contenu = contenu.replaceAll("%MONTANT_EXTRA%", "Extra");
                            contenu = contenu.replaceAll("%MONTANT_REDEVANCE%", "Redevance");

                            // "-", "/" and ":" are removed from the date and spaces become "_".
                            // Training mode adds "_formation", so training and live reports never
                            // share a file name.
                            String nomFichier = "Rapport_Journalisation_Transactions_" + dateHeure.replace("-", "").replace("/", "").replace(":", "").replace(" ", "_") + (modeFormation ? "_formation" : "") + ".csv";
                            try {
                                file = new File(objGlobal.objMain.getExternalFilesDir(null).getAbsolutePath() + "/" + nomFichier);
                                // FileWriter without append truncates the file, so a report with
                                // the same name is replaced, not extended.
                                if (!file.exists()) {
                                    file.createNewFile();
                                }

                                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                                BufferedWriter bw = new BufferedWriter(fw);
                                bw.write(contenu);
                                bw.close();

                                clsUtils.Msgbox(("Le fichier %NOM_FICHIER% est maintenant disponible sur votre appareil.\nIl se retrouve dans le répertoire data/jalnora.SIV").replace("%NOM_FICHIER%", nomFichier), eType_Couleur_MessageBox.Vert, false, null, null);
                            } catch (IOException ex) {
                                // A write failure is only logged: the user gets no message and the
                                // popup is still closed.
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                        Ferme_Popup();
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        } catch (Exception e) {
            // Catches only failures while posting the Runnable. Errors inside run() are caught
            // there.
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Same flow as the transaction log report but without placeholder substitution. The content is
     * written as received after decompression.
     */
    public final void Arriver_Rapport_Liste_Sommaire_Ventes(final HashMap<?, ?> hmVariable) {
        try {
            if (objGlobal.objMain != null) objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dateHeure = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.DateHeureTransaction, "");
                        Boolean modeFormation = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.ModeFormation, false);
                        byte[] donneeCompresse = (byte[]) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_SEV.Valeur);
                        if (donneeCompresse == null) {
                            clsUtils.Msgbox(("Aucune donnée pour ces dates"), eType_Couleur_MessageBox.Rouge, false, null, null);
                        } else {
                            byte[] donneeDecompresse = clsConvertion.byte_Decompress(donneeCompresse);
                            String contenu = new String(donneeDecompresse);
                            String nomFichier = "Rapport_Donnees_Sommaire_Ventes_" + dateHeure.replace("-", "").replace("/", "").replace(":", "").replace(" ", "_") + (modeFormation ? "_formation" : "") + ".csv";
                            try {
                                File file = new File(objGlobal.objMain.getExternalFilesDir(null).getAbsolutePath() + "/" + nomFichier);
                                if (!file.exists()) {
                                    file.createNewFile();
                                }

                                FileWriter fw = new FileWriter(file.getAbsoluteFile());
                                BufferedWriter bw = new BufferedWriter(fw);
                                bw.write(contenu);
                                bw.close();

                                clsUtils.Msgbox(("Le fichier %NOM_FICHIER% est maintenant disponible sur votre appareil.\nIl se retrouve dans le répertoire data/jalnora.SIV").replace("%NOM_FICHIER%", nomFichier), eType_Couleur_MessageBox.Vert, false, null, null);
                            } catch (IOException ex) {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                        Ferme_Popup();
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
}
