package jalnora.SIV.Extends;
import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * This view lists SEV transactions. Its lookup tables and configuration are static and shared by
 * every instance.
 */
public class clsSEV extends View
{
    /**
     * These four tables are static, so every instance reads and writes the same contents. They are
     * keyed by code, and a LinkedHashMap keeps entries in insertion order. Rows below are looked
     * up here by the code received for each transaction.
     */
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Transaction = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Impression = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstMode_Paiement = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Item = new LinkedHashMap<String, clsType_Item_SEV>();
    /**
     * Holds the user ID and the filter flags read when the list is built.
     */
    private static final clsConfig objConfig = new clsConfig();

    /**
     * Must point to the inflated layout before Arriver_Liste_Transaction runs, because the list
     * layout and the send button are looked up in it.
     */
    private View objExtend = null;
    /**
     * This field is static and is replaced by each action that shows a progress dialog. Only the
     * most recently shown dialog is reachable through it.
     */
    private static ProgressDialog progressDlg;

    /**
     * A code with an optional display text, used as the value type of the lookup tables.
     */
    public static class clsType_Item_SEV
    {
        public String Code = "";
        public String Description = "";

        public clsType_Item_SEV(String s_Code, String s_Description)
        {
            Code = s_Code;
            Description = s_Description;
        }

        /**
         * Returns the description, or the code when the description is empty, so ("ARG", "") gives
         * "ARG". Description must not be null, since isEmpty() is called on it.
         */
        public String Recupere_Description()
        {
            if (!Description.isEmpty())
            {
                return Description;
            }
            else
            {
                return Code;
            }
        }
    }

    /**
     * Rebuilds the transaction list on the UI thread. It does nothing when objGlobal.objMain is
     * null. Offline rows are added first, then rows from hmVariable, filtered by the objConfig
     * flags and the lookup tables. hmVariable may be null.
     */
    public final void Arriver_Liste_Transaction(final HashMap<?, ?> hmVariable)
    {
        if (objGlobal.objMain != null)
        {
            // The views are created and changed inside this block, so it runs through
            // runOnUiThread.
            objGlobal.objMain.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // A failure while clearing the list is ignored so the rebuild still runs.
                    try
                    {
                        CleanUp();
                    }
                    catch (Exception ex)
                    {
                        //Rien à faire
                    }

                    try
                    {
                        Ferme_Popup();

                        // This is the list stored under the Liste key. Each element is cast to
                        // HashMap in the loop below.
                        ArrayList<?> lstVariable = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Liste);
                        Object objTemp;

                        //Contenu Grid
                        LinearLayout objLayoutTransaction = objExtend.findViewById(R.id.sTransaction);
                        Object objTemp2;

                        // Offline transactions are added before any server row is processed.
                        for (clsTransaction_HL objItem_HL : Recupere_Transaction_HorsLigne(true))
                        {
                            // Only offline transactions recorded for the user in objConfig are
                            // listed.
                            if (objItem_HL.lngMandataire_User_ID != objConfig.Mandataire_User_ID) continue;

                            objTemp2 = (String) (objItem_HL.strDatTransaction).toString();

                            // A 14-character value is cut 4-2-2-2-2 into the form "xxxx-xx-xx
                            // xx:xx", and its last two characters are dropped. A value of any
                            // other length is shown unchanged.
                            objTemp2 = ((String) objTemp2).length() == 14 ? (((String) objTemp2).substring(0, 4) + "-" + ((String) objTemp2).substring(4, 6) + "-" + ((String) objTemp2).substring(6, 8) + " " + ((String) objTemp2).substring(8, 10) + ":" + ((String) objTemp2).substring(10, 12)) : (String) objTemp2;

                            // An offline row shows amount plus tip, so 20.00 + 3.00 is shown as
                            // 23.00. The flags are passed as fixed values, and the RefObjects are
                            // new ones whose results are never read.
                            Ajoute_Transaction(objLayoutTransaction,
                                    objItem_HL.lngPreviousTransaction_ID,
                                    (String) objTemp2,
                                    objItem_HL.strNumero_Transaction,
                                    objItem_HL.strTypeTransaction,
                                    objItem_HL.strTypeItem,
                                    objItem_HL.strModePaiement,
                                    objItem_HL.strPrintMode,
                                    objItem_HL.dblMontant + objItem_HL.dblPourboire,
                                    objItem_HL.strReferenceCoursePrecedente,
                                    objItem_HL.dblExtra,
                                    false,
                                    objItem_HL.bolPartage,
                                    false,
                                    objItem_HL.bolLimousine, false, 0, true, new RefObject<Boolean>(false), new RefObject<Boolean>(false), new RefObject<Boolean>(false), false);

                            // The send button is shown only when at least one offline row for the
                            // configured user was added.
                            objExtend.findViewById(R.id.cmdEnvoiTransaction).setVisibility(View.VISIBLE);
                        }

                        // With no server data, only the offline rows added above remain in the
                        // list.
                        if (hmVariable == null) return;

                        for (Object objTransaction : lstVariable)
                        {
                            // When TransactionNumber is empty, the value of the ID field is used
                            // instead, read with an empty-string default. This string is what the
                            // confirmation messages display.
                            final String strNoTransaction = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TransactionNumber, "").isEmpty() ? clsEnum_Communication.eListe_Variable_SEV.ID : clsEnum_Communication.eListe_Variable_SEV.TransactionNumber, "");
                            final long lngID = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ID, 0L);
                            // "---" is used as the item type when the field is missing. It is then
                            // looked up like any other type.
                            objTemp = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Type, "---");
                            final String strType = (String) objTemp;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TransationType, "");
                            final String strTransationType = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.PaymentMode, "");
                            final String strPaymentMode = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.PrintMode, "");
                            final String strPrintMode = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.PrintFormat, "");
                            final String strPrintFormat = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TotalAmount, 0.0D);
                            final double dblMontantTransaction = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.RideAmount, 0.0D);
                            final double dblMontantCourse = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Tip, 0.0D);
                            final double dblPourboire = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.DiscountItem, 0.0D);
                            final double dblRabaisItem = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Extra, 0.0D);
                            final double dblExtra = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TypeExtra, "");
                            final String strTypeItemAutre = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.DateService, "");
                            final String strDateservice = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.DateServiceFin, "");
                            final String strDateserviceFin = (String) objTemp2;

                            // The default of -1 for these measures, unlike the 0 used for the
                            // amounts, lets a missing field be told apart from a value of 0 that
                            // was actually sent.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.MontantDepart, -1D);
                            final double dblMontantDepart = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.KMFacturable, -1D);
                            final double dblKMFacturable = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NombreMinuteAttente, -1D);
                            final double dblMinuteAttente = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NombreHeure, -1D);
                            final double dblNombreHeure = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NumeroReference, "");
                            final String strNumeroReference = (String) objTemp2;

                            // A transaction without this field passes 0.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NombreCourse, 0);
                            final int intNombreCourse = (int) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Discount, 0.0D);
                            final double dblRabais = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NomEntreprise, "");
                            final String strNomEntreprise = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.TVQClient, "");
                            final String strTVQClient = (String) objTemp2;

                            // A missing field here also defaults to -1 rather than 0.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Reservation, -1.0D);
                            final double dblReservation = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Majoration, -1.0D);
                            final double dblMajoration = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Exploitation, -1.0D);
                            final double dblExploitation = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.MontantRedevance, 0.0D);
                            final double dblMontantRedevance = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ServRacc, 0.0D);
                            final double dblServRacc = (double) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Partage, false);
                            final boolean bolPartage = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.PartageFerme, false);
                            final boolean bolPartageFerme = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Limousine, false);
                            final boolean bolLimousine = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ReferenceCoursePrecedente, "");
                            final String strReferenceCoursePrecedente = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.NomApp, "");
                            final String strNomApp = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ECommerce, false);
                            final boolean bolECommerce = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.AutrePrecision, "");
                            final String strAutrePrecision = (String) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Courriel, "");
                            final String strCourriel = (String) objTemp2;

                            // A transaction without this field defaults to true.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Redevance, true);
                            final boolean bolRedevance = (boolean) objTemp2;

                            // "----" is shown as the date when the field is missing.
                            objTemp = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.DateHeureTransaction, "----");
                            final String strDateHeureTransaction = (String) objTemp;

                            // A transaction without this field is treated as read-only. This hides
                            // the entries that change it.
                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.LectureSeule, true);
                            final boolean bolLectureSeule = (boolean) objTemp2;

                            objTemp2 = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ListErreur, "");
                            // A non-empty error text marks the row, through the last argument of
                            // Ajoute_Transaction, and adds "Voir erreur(s)" to its menu.
                            final String strListe_Erreur = Generate_Message_Erreur((String) objTemp2);
                            // A transaction without an AppelID passes 0 to Ouvre_Transaction.
                            final int intAppelID = clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.AppelID, 0);

                            final clsType_Item_SEV objTypeTransaction;
                            final clsType_Item_SEV objModePaiement;
                            final clsType_Item_SEV objTypeImpression;
                            clsType_Item_SEV objTypeItem;
                            // These are filled in by Ajoute_Transaction. They are read later by
                            // the cancelled check and by the menu conditions.
                            final RefObject<Boolean> bolNoteCredit = new RefObject<Boolean>(false);
                            final RefObject<Boolean> bolCancelled = new RefObject<Boolean>(false);
                            final RefObject<Boolean> refBolAutre = new RefObject<Boolean>(false);

                            clsSEV_Liste_Transaction_Item objSEV_Liste_Transaction_Item;

                            //Vérifier si la transaction doit être affichée (Filtres)
                            if (m_lstType_Transaction.get(strTransationType) != null)
                            {
                                objTypeTransaction = m_lstType_Transaction.get(strTransationType);
                            }
                            else
                            {
                                // An unknown or missing transaction type is treated as "RFER".
                                objTypeTransaction = m_lstType_Transaction.get("RFER");
                            }

                            // Print mode "PSP" takes precedence over the payment mode received. An
                            // unknown payment mode falls back to "ARG".
                            if (strPrintMode.equalsIgnoreCase("PSP"))
                            {
                                objModePaiement = m_lstMode_Paiement.get("PSP");
                            }
                            else if (m_lstMode_Paiement.get(strPaymentMode) != null)
                            {
                                objModePaiement = m_lstMode_Paiement.get(strPaymentMode);
                            }
                            else
                            {
                                objModePaiement = m_lstMode_Paiement.get("ARG");
                            }

                            if (m_lstType_Impression.get(strPrintFormat) != null)
                            {
                                objTypeImpression = m_lstType_Impression.get(strPrintFormat);
                            }
                            else
                            {
                                // An unknown print format falls back to "PAP".
                                objTypeImpression = m_lstType_Impression.get("PAP");
                            }

                            if (m_lstType_Item.get(strType) != null)
                            {
                                objTypeItem = m_lstType_Item.get(strType);
                            }
                            else
                            {
                                // An unknown item type falls back to "Tarif taxi.".
                                objTypeItem = m_lstType_Item.get("Tarif taxi.");
                            }

                            // Each lookup falls back to a fixed key ("RFER", "ARG", "PAP", "Tarif
                            // taxi."). If that key is missing from its table too, the row is
                            // skipped without any message. While the tables are empty, no server
                            // row is shown.
                            if (objTypeTransaction == null || objModePaiement == null || objTypeImpression == null || objTypeItem == null)
                            {
                                continue;
                            }

                            // Each transaction type can be hidden by its own flag in objConfig.
                            if (objTypeTransaction.Code.equalsIgnoreCase("ADDI") && objConfig.filtreAddition)
                            {
                                continue;
                            }

                            if (objTypeTransaction.Code.equalsIgnoreCase("ESTM") && objConfig.filtreEstimation)
                            {
                                continue;
                            }

                            if (objTypeTransaction.Code.equalsIgnoreCase("SOUM") && objConfig.filtreSoumission)
                            {
                                continue;
                            }

                            if (objTypeTransaction.Code.equalsIgnoreCase("RFER") && objConfig.filtreFermeture)
                            {
                                continue;
                            }

                            // Cancellations are recognised by print mode, not by transaction type,
                            // so any type can be hidden by this flag.
                            if (strPrintMode.equalsIgnoreCase("ANN") && objConfig.filtreAnnulation)
                            {
                                continue;
                            }

                            // Read-only additions, estimates and submissions can be hidden
                            // together by one flag, while editable ones stay visible.
                            if ((objTypeTransaction.Code.equalsIgnoreCase("ADDI") || objTypeTransaction.Code.equalsIgnoreCase("ESTM") || objTypeTransaction.Code.equalsIgnoreCase("SOUM")) && bolLectureSeule && objConfig.filtreAdditionEstimationSoumissionFermee)
                            {
                                continue;
                            }

                            // Ajoute_Transaction gets the resolved type code, so an unknown type
                            // is shown as "RFER". The options menu below still tests the raw
                            // strTransationType, so such a row gets the generic menu.
                            objSEV_Liste_Transaction_Item = Ajoute_Transaction(objLayoutTransaction, clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.ID, 0L), strDateHeureTransaction, strNoTransaction, objTypeTransaction.Code, objTypeItem.Code, objModePaiement.Code, strPrintMode, dblMontantTransaction, clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Ref_TransationType, ""), dblExtra, (dblRabaisItem + dblRabais) != 0 && (dblRabaisItem + dblRabais) > (dblMontantCourse + dblExtra), bolPartage, bolPartageFerme, bolLimousine, bolLectureSeule,
                                    clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Cancelled, 0), false, bolCancelled, refBolAutre, bolNoteCredit, !strListe_Erreur.isEmpty());

                            // The full received map is kept on the row.
                            objSEV_Liste_Transaction_Item.m_hmTransaction = (HashMap<?, ?>) objTransaction;

                            // A row flagged Cancelled = 1 is still added to the layout above, but
                            // it gets no options button handler unless Ajoute_Transaction set
                            // refBolAutre. That row then shows no menu at all.
                            if (clsUtils.Recupere_Variable((HashMap<?, ?>) objTransaction, clsEnum_Communication.eListe_Variable_SEV.Cancelled, 0) == 1 && !refBolAutre.value)
                            {
                                continue;
                            }

                            //Clic sur le bouton d'options de la transaction
                            final clsSEV_Liste_Transaction_Item finalObjSEV_Liste_Transaction_Item = objSEV_Liste_Transaction_Item;
                            // The menu is built again on each click from the values captured for
                            // this row.
                            objSEV_Liste_Transaction_Item.findViewById(R.id.btnOptions_Supplementaires).setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View objView)
                                {
                                    // The popup is anchored to the options button that was
                                    // clicked.
                                    PopupMenu objMenu_Populaire = new PopupMenu(objGlobal.objMain, objView);

                                    objMenu_Populaire.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                                    {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem objItem)
                                        {
                                            // Actions are chosen by comparing the menu title text,
                                            // case-insensitively. These strings must stay
                                            // identical to the ones added to the menu further
                                            // down. Renaming only one side leaves that entry doing
                                            // nothing.
                                            if (objItem.getTitle().toString().equalsIgnoreCase("Annulation"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        // Only an answer of 1 sends the request.
                                                        if (i_Reponse == 1)
                                                        {
                                                            // The dialog can be dismissed, and the request is
                                                            // sent whether or not it is.
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous annulons la transaction", true);
                                                            progressDlg.setCancelable(true);
                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "ANN");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une annulation de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Annuler l'addition"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la raison pour l'annulation de l'addition", "", 1, false)
                                                            {
                                                                @Override
                                                                public boolean onOkClicked(String strInput)
                                                                {
                                                                    try
                                                                    {
                                                                        // An empty reason sends nothing. The prompt still
                                                                        // returns true.
                                                                        if (!strInput.isEmpty())
                                                                        {
                                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous annulons l'addition", true);
                                                                            progressDlg.setCancelable(true);
                                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "ANN_ADDI", strInput);
                                                                        }
                                                                    }
                                                                    catch (RuntimeException ex)
                                                                    {
                                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                    }
                                                                    return true;
                                                                }

                                                                @Override
                                                                public boolean onCancelClicked()
                                                                {
                                                                    return false;
                                                                }
                                                            }.show();
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une annulation de l'addition #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Annuler l'estimation"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la raison pour l'annulation de l'estimation", "", 1, false)
                                                            {
                                                                @Override
                                                                public boolean onOkClicked(String strInput)
                                                                {
                                                                    try
                                                                    {
                                                                        if (!strInput.isEmpty())
                                                                        {
                                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous annulons l'estimation", true);
                                                                            progressDlg.setCancelable(true);
                                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "ANN_ESTM", strInput);
                                                                        }
                                                                    }
                                                                    catch (RuntimeException ex)
                                                                    {
                                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                    }
                                                                    return true;
                                                                }

                                                                @Override
                                                                public boolean onCancelClicked()
                                                                {
                                                                    return false;
                                                                }
                                                            }.show();
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une annulation de l'estimation #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Annuler la soumission"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la raison pour l'annulation de la soumission", "", 1, false)
                                                            {
                                                                @Override
                                                                public boolean onOkClicked(String strInput)
                                                                {
                                                                    try
                                                                    {
                                                                        if (!strInput.isEmpty())
                                                                        {
                                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous annulons la soumission", true);
                                                                            progressDlg.setCancelable(true);
                                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "ANN_SOUM", strInput);
                                                                        }
                                                                    }
                                                                    catch (RuntimeException ex)
                                                                    {
                                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                    }
                                                                    return true;
                                                                }

                                                                @Override
                                                                public boolean onCancelClicked()
                                                                {
                                                                    return false;
                                                                }
                                                            }.show();
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une annulation de la soumission #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Imprimer une copie"))
                                            {
                                                clsUtils.ionClose objConfirmationImpression = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous confirmons la transaction", true);
                                                            progressDlg.setCancelable(true);
                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "RPR");
                                                        }
                                                    }
                                                };

                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            // The handler is held in a RefObject so the
                                                            // invalid-address path below can call the same
                                                            // handler again with 1. That reopens the address
                                                            // prompt until a valid address is entered or the
                                                            // prompt is cancelled.
                                                            final RefObject<clsUtils.ionClose> refReponse = new RefObject<>(null);

                                                            refReponse.value = new clsUtils.ionClose()
                                                            {
                                                                @Override
                                                                public void onClose(Integer i_Reponse)
                                                                {
                                                                    if (i_Reponse == 1)
                                                                    {
                                                                        new clsPromptDialog(objGlobal.objMain, "Veuillez saisir une adresse courriel", "", 1, false)
                                                                        {
                                                                            @Override
                                                                            public boolean onOkClicked(String strInput)
                                                                            {
                                                                                try
                                                                                {
                                                                                    if (strInput.contains("@") && strInput.contains("."))
                                                                                    {
                                                                                        progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous confirmons la transaction", true);
                                                                                        progressDlg.setCancelable(true);
                                                                                        // The address is trimmed, and an empty reason is
                                                                                        // passed along with it.
                                                                                        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "RPR", "", strInput.trim());
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        clsUtils.ionClose objConfirmationInvalide = new clsUtils.ionClose()
                                                                                        {
                                                                                            @Override
                                                                                            public void onClose(Integer i_Reponse)
                                                                                            {
                                                                                                // Reopens the address prompt by calling the same
                                                                                                // handler as a yes.
                                                                                                refReponse.value.onClose(1);
                                                                                            }
                                                                                        };

                                                                                        clsUtils.Msgbox("Veuillez saisir une adresse courriel valide", clsEnum.eType_Couleur_MessageBox.Rouge, false, false, objConfirmationInvalide);
                                                                                    }
                                                                                }
                                                                                catch (RuntimeException ex)
                                                                                {
                                                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                                }
                                                                                return true;
                                                                            }

                                                                            @Override
                                                                            public boolean onCancelClicked()
                                                                            {
                                                                                return false;
                                                                            }
                                                                        }.show();
                                                                    }
                                                                }
                                                            };

                                                            // Only a yes here leads on to the address prompt and
                                                            // a request. Any other answer sends nothing.
                                                            clsUtils.Msgbox("Voulez-vous changer l'adresse courriel du destinataire?", clsEnum.eType_Couleur_MessageBox.Turquoise, true, null, refReponse.value);
                                                        }
                                                    }
                                                };

                                                // Print formats "ELE" and "PEL" go through the
                                                // address-change question first. Every other format
                                                // sends the "RPR" request as soon as the user
                                                // confirms.
                                                clsUtils.Msgbox("Êtes-vous sur de vouloir demander une copie (reproduction) de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Vert, true, null, strPrintFormat.equalsIgnoreCase("ELE") || strPrintFormat.equalsIgnoreCase("PEL") ? objConfirmation : objConfirmationImpression);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Imprimer un duplicata"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous confirmons la transaction", true);
                                                            progressDlg.setCancelable(true);
                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Changement_Transaction(lngID, "DUP");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir demander un duplicata de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Vert, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Remboursement"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous validons la transaction", true);
                                                            progressDlg.setCancelable(true);
                                                            // The refund is requested for the full transaction
                                                            // amount, using the ID held by the row.
                                                            objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_NoteCredit(finalObjSEV_Liste_Transaction_Item.getID(), strNoTransaction, dblMontantTransaction, 1);
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire un remboursement de " + clsUtils.FormatCurrency(dblMontantTransaction) + " pour la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Note de crédit"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            Ouvre_Note_Credit(finalObjSEV_Liste_Transaction_Item);
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une note de crédit de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Modification"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            // Modification and Visualisation make the same call.
                                                            // They differ only in the last two arguments: true
                                                            // plus the transaction number opens it read-only.
                                                            Ouvre_Transaction(finalObjSEV_Liste_Transaction_Item.getID(), dblMontantCourse, objTypeTransaction, objModePaiement, objTypeImpression, objTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, false, strTransationType, strDateservice, strDateserviceFin, dblMontantDepart, dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient, dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strReferenceCoursePrecedente, strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, intAppelID, false, "");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une modification de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Visualisation"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            Ouvre_Transaction(finalObjSEV_Liste_Transaction_Item.getID(), dblMontantCourse, objTypeTransaction, objModePaiement, objTypeImpression, objTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, false, strTransationType, strDateservice, strDateserviceFin, dblMontantDepart, dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient, dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strReferenceCoursePrecedente, strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, intAppelID, true, strNoTransaction);
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir ouvrir la transaction #" + strNoTransaction + " en lecture seule?", clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Continuer un partage"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            // ID 0 and amount 0 start a new transaction. The
                                                            // current transaction number goes in the place of
                                                            // the previous-ride reference.
                                                            Ouvre_Transaction(0, 0.0D, objTypeTransaction, objModePaiement, objTypeImpression, objTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, false, strTransationType, strDateservice, strDateserviceFin, dblMontantDepart, dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient, dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strNoTransaction, strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, intAppelID, false, "");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir ajouter une nouvelle course de partage à partir de la transaction #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Fermer l'addition") || objItem.getTitle().toString().equalsIgnoreCase("Fermer l'estimation"))
                                            {
                                                clsUtils.ionClose objConfirmation = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer i_Reponse)
                                                    {
                                                        if (i_Reponse == 1)
                                                        {
                                                            // Closing forces the "RFER" type, and the flag
                                                            // argument is true only here.
                                                            Ouvre_Transaction(finalObjSEV_Liste_Transaction_Item.getID(), dblMontantCourse, m_lstType_Transaction.get("RFER"), objModePaiement, objTypeImpression, objTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, true, strTransationType, strDateservice, strDateserviceFin, dblMontantDepart, dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient, dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strReferenceCoursePrecedente, strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, intAppelID, false, "");
                                                        }
                                                    }
                                                };

                                                clsUtils.Msgbox("Êtes-vous sur de vouloir faire une fermeture de " + (objItem.getTitle().toString().equalsIgnoreCase("Fermer l'estimation") ? "l'estimation" : "l'addition") + " #" + strNoTransaction, clsEnum.eType_Couleur_MessageBox.Orange, true, null, objConfirmation);
                                            }
                                            else if (objItem.getTitle().toString().equalsIgnoreCase("Voir erreur(s)"))
                                            {
                                                clsUtils.MessageBox_Plein_Ecran("Liste erreur(s)", strListe_Erreur, "", clsEnum.eType_Couleur_MessageBox.Gris, null, false, false, 0, null);
                                            }

                                            // Returns false for every title, whether or not it was
                                            // handled.
                                            return false;
                                        }
                                    });

                                    // The menu depends on the raw type and the print mode. A row
                                    // whose print mode is "ANN" falls into the last branch, where
                                    // nothing is added, so no menu is shown for it.
                                    if (strTransationType.equalsIgnoreCase("ADDI") && !strPrintMode.equalsIgnoreCase("ANN"))
                                    {
                                        objMenu_Populaire.getMenu().add("Visualisation");

                                        if (!bolLectureSeule)
                                        {
                                            objMenu_Populaire.getMenu().add("Modification");
                                            objMenu_Populaire.getMenu().add("Annuler l'addition");
                                            objMenu_Populaire.getMenu().add("Fermer l'addition");
                                            objMenu_Populaire.getMenu().add("Imprimer une copie");
                                            objMenu_Populaire.getMenu().add("Imprimer un duplicata");
                                        }
                                    }
                                    else if (strTransationType.equalsIgnoreCase("ESTM") && !strPrintMode.equalsIgnoreCase("ANN"))
                                    {
                                        objMenu_Populaire.getMenu().add("Visualisation");

                                        if (!bolLectureSeule)
                                        {
                                            objMenu_Populaire.getMenu().add("Modification");
                                            objMenu_Populaire.getMenu().add("Annuler l'estimation");
                                            objMenu_Populaire.getMenu().add("Fermer l'estimation");
                                            objMenu_Populaire.getMenu().add("Imprimer une copie");
                                            objMenu_Populaire.getMenu().add("Imprimer un duplicata");
                                        }
                                    }
                                    else if (strTransationType.equalsIgnoreCase("SOUM") && !strPrintMode.equalsIgnoreCase("ANN"))
                                    {
                                        objMenu_Populaire.getMenu().add("Visualisation");

                                        if (!bolLectureSeule)
                                        {
                                            objMenu_Populaire.getMenu().add("Modification");
                                            objMenu_Populaire.getMenu().add("Annuler la soumission");
                                            objMenu_Populaire.getMenu().add("Fermer la soumission");
                                            objMenu_Populaire.getMenu().add("Imprimer une copie");
                                            objMenu_Populaire.getMenu().add("Imprimer un duplicata");
                                        }
                                    }
                                    else
                                    {
                                        if (!strPrintMode.equalsIgnoreCase("ANN"))
                                        {
                                            // These values come from Ajoute_Transaction for this
                                            // row.
                                            if (!bolNoteCredit.value && !bolCancelled.value)
                                            {
                                                objMenu_Populaire.getMenu().add("Visualisation");
                                            }

                                            if (!bolNoteCredit.value && !bolCancelled.value && !bolLectureSeule && !strPrintMode.equalsIgnoreCase("PSP"))
                                            {
                                                objMenu_Populaire.getMenu().add("Modification");
                                            }

                                            // "PSP" rows get no print, refund or modification
                                            // entries.
                                            if (!strPrintMode.equalsIgnoreCase("PSP"))
                                            {
                                                objMenu_Populaire.getMenu().add("Imprimer une copie");
                                            }

                                            if (!strPrintMode.equalsIgnoreCase("PSP"))
                                            {
                                                objMenu_Populaire.getMenu().add("Imprimer un duplicata");
                                            }

                                            if (!bolNoteCredit.value && !bolCancelled.value && !strPrintMode.equalsIgnoreCase("PSP") && !bolLectureSeule)
                                            {
                                                objMenu_Populaire.getMenu().add("Remboursement");
                                                objMenu_Populaire.getMenu().add("Note de crédit");
                                            }

                                            // Continuing a share needs an open, editable share
                                            // that is neither a credit note nor cancelled.
                                            if (bolPartage && !bolLectureSeule && !bolNoteCredit.value && !bolCancelled.value && !bolPartageFerme)
                                            {
                                                objMenu_Populaire.getMenu().add("Continuer un partage");
                                            }

                                            if (!strListe_Erreur.isEmpty())
                                            {
                                                objMenu_Populaire.getMenu().add("Voir erreur(s)");
                                            }
                                        }
                                    }

                                    // An empty menu is not shown.
                                    if (objMenu_Populaire.getMenu().size() > 0)
                                    {
                                        objMenu_Populaire.show();
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception stops the rest of the list. Rows added before it stay on
                        // screen.
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });
        }
    }
}
