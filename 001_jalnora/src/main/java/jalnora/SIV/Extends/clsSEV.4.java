package jalnora.SIV.Extends;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class clsSEV extends View {

    private View objExtend = null;
    private static ProgressDialog progressDlg;
    private Dialog m_dialogTransaction = null;
    Boolean m_bolModeFormation = false;

    /**
     * These maps are static and shared by every instance. LinkedHashMap keeps insertion order, so
     * choices list in the order they were added.
     */
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Type_Liste  = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Ordre_Liste  = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final clsConfig objConfig = new clsConfig();

    /**
     * Reset to false once the configuration success message has been shown.
     */
    Boolean m_bolAttente_Resultat_Configuration=false;

    /**
     * put() replaces entries with the same code, so a repeated call does not duplicate them. The
     * default choice is reset to "DT" on each call.
     */
    private void Genere_Liste_ConfListeTransaction_Type_Liste() {
        clsType_Item_SEV obj1 = new clsType_Item_SEV("DT", "Dernière transaction");
        m_lstConfListeTransaction_Type_Liste.put(obj1.Code, obj1);
        clsType_Item_SEV obj2 = new clsType_Item_SEV("JE", "Journée entière");
        m_lstConfListeTransaction_Type_Liste.put(obj2.Code, obj2);

        objConfig.confListeTransaction_Type_Liste = m_lstConfListeTransaction_Type_Liste.get("DT");
    }
    /**
     * Same rule as the type list; the default order is reset to "DD".
     */
    private void Genere_Liste_ConfListeTransaction_Ordre_Liste() {
        clsType_Item_SEV obj1 = new clsType_Item_SEV("DD", "Date descendante");
        m_lstConfListeTransaction_Ordre_Liste.put(obj1.Code, obj1);
        clsType_Item_SEV obj2 = new clsType_Item_SEV("DA", "Date ascendante");
        m_lstConfListeTransaction_Ordre_Liste.put(obj2.Code, obj2);
        clsType_Item_SEV obj3 = new clsType_Item_SEV("NTD", "Numéro transaction descendante");
        m_lstConfListeTransaction_Ordre_Liste.put(obj3.Code, obj3);
        clsType_Item_SEV obj4 = new clsType_Item_SEV("NTA", "Numéro transaction ascendante");
        m_lstConfListeTransaction_Ordre_Liste.put(obj4.Code, obj4);

        objConfig.confListeTransaction_Ordre_Liste = m_lstConfListeTransaction_Ordre_Liste.get("DD");
    }
    /**
     * The callback gets 1 when the code is accepted or no longer needs to be asked for. It gets 0
     * on empty input or an exception. A rejected code leaves the flag set and calls nothing back,
     * and so does Cancel.
     */
    public void Valide_Authentification(final clsUtils.ionClose objReponse){
        try{
            if (objGlobal.bolRedemande_Code_Pour_SEV==true) {
                new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.SEV_Titre_Saisir_Code_Authentification), clsUtils.GetString(R.string.SEV_Message_Saisir_Code_Authentification), 19, false){
                    @Override
                    public boolean onOkClicked(String Saisie){
                        try {
                            if (!Saisie.isEmpty()){
                                if (objGlobal.g_objCommunication_Serveur.Valide_Code(Saisie.trim())) {
                                    // Marquer que on n'a pas à redemander le code mandataire si qu'on change pas d'application
                                    objGlobal.bolRedemande_Code_Pour_SEV=false;
                                    // Retourner le result
                                    objReponse.onClose(1);
                                }
                            }
                            else{
                                objReponse.onClose(0);
                            }
                        }
                        catch (RuntimeException e) {
                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                            objReponse.onClose(0);
                        }
                        return true;
                    }

                    @Override
                    public boolean onCancelClicked(){
                        return false;
                    }
                }.show();
            }
            else{
                objReponse.onClose(1);
            }
        }
        catch(Exception e )
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * An empty IDApp means the device is not configured, so only the configuration panel is shown.
     * The TPS field is prefilled from objGlobal.strTPS without dots or spaces.
     */
    public void Ouvre(){
        if (objConfig.IDApp.isEmpty()){
            // Afficher l'écran de configuration
            objExtend.findViewById(R.id.llConfiguration).setVisibility(View.VISIBLE);
            objExtend.findViewById(R.id.llOption).setVisibility(View.GONE);
            objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
            ((TextView)objExtend.findViewById(R.id.txtConf_TPS)).setText(objGlobal.strTPS.replace(".", "").replace(" ", "").replace(".",""));
        }
        else{
            objExtend.findViewById(R.id.llConfiguration).setVisibility(View.GONE);
            objExtend.findViewById(R.id.llOption).setVisibility(View.VISIBLE);
            objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
        }
        // Réinitiliser la vue
        try {if (objExtend!=null && objExtend.getParent()!=null) ((LinearLayout) objExtend.getParent()).removeView(objExtend);} catch (Exception e1) {}
        // Afficher la vue
        objGlobal.objMain.setContentView(objExtend);
        objGlobal.objSEV.setVisibility(View.VISIBLE);
        // Avertir l'utilisateur si le certificat a moins de 90 jours de validité
        try {
            // The millisecond gap is divided by 86,400,000 and truncated to whole days. For
            // example, 89.9 days left gives 89 and triggers the warning. An already expired date
            // gives a negative count, which is also below 90 and also warns. If the date cannot be
            // converted, no warning is shown.
            if ((clsUtils.Converti_DateHeure(objConfig.ExpirationCertificate) != null) && (((clsUtils.Converti_DateHeure(objConfig.ExpirationCertificate).getTime() - objGlobal.objMain.Recupere_Datetime_Courant().getTimeInMillis()) / (1000 * 60 * 60*24)) < 90)) {
                clsUtils.Msgbox("Attention, votre certificat expire dans moins de 90 jours", clsEnum.eType_Couleur_MessageBox.Rouge,false,null,null);
            }
        }
        catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }


    /**
     * Clicking Cancel runs the transaction dialog's own closing logic instead of dismissing it
     * directly. Errors are ignored so closing always completes.
     */
    public void Close(){
        try{
            // Effacer le popup du rapport si il est affiché
            Ferme_Popup();
            // Effacer le popup de la liste de transaction si il est affiché
            if (m_dialogTransaction!=null && m_dialogTransaction.isShowing()) ((Button)m_dialogTransaction.findViewById(R.id.btnCancel)).performClick();
        }
        catch(Exception ignored){
        }
    }

    /**
     * Removing the rows of the transaction list is logged on failure rather than thrown.
     */
    public void CleanUp(){
        try{
            LinearLayout m_llSite = (LinearLayout) objExtend.findViewById(R.id.sTransaction);
            m_llSite.removeAllViews();
        }
        catch(Exception e)
        {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }



    /**
     * progressDlg is static and shared. It is set to null even if dismiss() fails.
     */
    private void Ferme_Popup(){
        try {
            if (progressDlg!=null) {
                progressDlg.dismiss();
            }
            progressDlg=null;
        } catch (Exception e) {
        }
    }

    /**
     * Offline data is processed only when asked for and the server link is up. Both requests are
     * sent either way. The list request reads confListeTransaction_Type_Liste and
     * confListeTransaction_Ordre_Liste, so both must have been set.
     */
    public void Connexion_Serveur(boolean avecHorsLigne) {
        if (avecHorsLigne) {
            if (objGlobal.g_objCommunication_Serveur.Est_Connecte) {
                Process_HorsLigne();
            }
        }
        // Demander les informations SEV au serveur
        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Information();
        // Demander la liste de transactions au serveur
        objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Liste_Transaction(objConfig.confListeTransaction_Type_Liste.Code, objConfig.confListeTransaction_Ordre_Liste.Code, objConfig.dateListeTransaction, m_bolModeFormation);
    }

    /**
     * The input is a JSON array of objects with "id" and "mess". For example,
     * [{"id":"E1","mess":"x"}] gives "ID: E1\r\nMessage: x\r\n". Empty input returns "". A parse
     * error or a missing key stops the loop, and the text built so far is returned.
     */
    private String Generate_Message_Erreur(String strDonneurRetour){
        if (strDonneurRetour.isEmpty()) return "";
        String strErreur = "";
        try {

            JSONArray donnees1 = new JSONArray(strDonneurRetour);

            for (int i = 0; i < donnees1.length(); i++){
                JSONObject donnees = donnees1.getJSONObject(i);

                // A blank line separates entries only when the next entry has a non-empty id.
                if (!donnees.getString("id").isEmpty()) strErreur += (strErreur.isEmpty() ? "" : "\r\n\r\n") + "ID: " + donnees.getString("id") + "\r\n";
                strErreur += "Message: " + donnees.getString("mess") + "\r\n";
            }
        }
        catch (Exception e){
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
        return strErreur;
    }

    /**
     * Widgets may only be touched on the UI thread. If objMain is null, the report is dropped.
     */
    public final void Arriver_Rapport(final HashMap<?, ?> hmVariable){
        if (objGlobal.objMain != null) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Effacer le popup
                        Ferme_Popup();
                        // Extraire les informations reçues
                        int intType = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Type, 1);
                        String strCourriel = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Courriel, "");
                        String strRapport = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Valeur, "");
                        // Si la valeur est vide
                        if (strRapport.isEmpty()) {
                            ((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(null);
                            clsUtils.Msgbox("Aucune donnée pour ce rapport", clsEnum.eType_Couleur_MessageBox.Rouge,false,false,null);
                        } else {
                            // Conserver le rapport selon son type
                            if (intType == 2) objConfig.LastRapport_Utilisateur = strRapport;
                            else objConfig.Rapport_Utilisateur = strRapport;
                            // Générer l'image
                            Bitmap objBitmap = modImprimante.Imprimer_SEV_Rapport_Utilisateur(objExtend.findViewById(R.id.PreviewInvoice).getVisibility()==0,strRapport,!strCourriel.isEmpty());
                            // Afficher l'image
                            if (objBitmap != null) ((ImageView) objExtend.findViewById(R.id.ivPreview)).setImageBitmap(objBitmap);
                            // Confirmer l'envoi du courriel si c'est le cas
                            if (!strCourriel.isEmpty()) {
                                clsUtils.Msgbox("Votre courriel pour le rapport d'utilisateur à été envoyé à l'adresse " + strCourriel, clsEnum.eType_Couleur_MessageBox.Vert,false,null,null);
                            }
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        }
    }
    /**
     * The key is the Base64 text of an X.509 SubjectPublicKeyInfo RSA public key. PKCS#1 v1.5
     * padding caps the input at the key size in bytes minus 11, so a 2048-bit key accepts at most
     * 245 bytes of data. Any failure is logged and "" is returned.
     */
    static String enccriptData(String key, String data)
    {
        String strRetour="";
        try {

            byte[] publicKeyBytes = Base64.decode(key, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey xpublicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, xpublicKey);

            // getBytes() uses the platform default charset, so the encrypted bytes depend on it
            // for non-ASCII data.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT inserts a line break every 76 characters and ends with a newline, so
            // the result is multi-line text.
            strRetour = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        }
            catch(Exception e){
                clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
            }
        return strRetour;

    }

    /**
     * Runs on the UI thread for the same reason as Arriver_Rapport. If objMain is null, the answer
     * is dropped.
     */
    public final void Arriver_Information(final HashMap<?, ?> hmVariable) {
        if (objGlobal.objMain != null) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Effacer le popup
                        Ferme_Popup();
                        // Si il y a une erreur
                        if (clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.ContientErreur, 0) == 1) {
                            objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
                            objExtend.findViewById(R.id.llConfiguration).setVisibility(View.VISIBLE);
                            objExtend.findViewById(R.id.llOption).setVisibility(View.GONE);
                            clsUtils.MessageBox_Plein_Ecran("SEV - Échec de la configuration", "Voici les erreurs:\r\n\r\n" + Generate_Message_Erreur(clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.ListErreur, "")), "", clsEnum.eType_Couleur_MessageBox.Rouge,null,false,false,0,null);
                        } else {
                            // Serveur Réponse
                            objConfig.Version = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Version, objConfig.Version);
                            // These fields are always overwritten, falling back to 0 or "" when
                            // the answer lacks them. Version is the exception and keeps its
                            // current value.
                            objConfig.Mandataire_User_ID = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Mandataire_User_ID, 0L);
                            objConfig.Device_ID = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Device_ID, 0L);
                            objConfig.Mandataire_ID = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Mandataire_ID, 0L);
                            objConfig.NomMandataire = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NomMandataire, "");
                            objConfig.NoNEQ = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NEQ, "");
                            // Dots and spaces are stripped; for example "123 456.789" becomes
                            // "123456789".
                            objConfig.NoTPS = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NoTPS, "").replace(".", "").replace(" ", "").replace(".", "");
                            // "TVQ" is turned into "TQ" before spaces are removed; for example
                            // "1234 TVQ 0001" becomes "1234TQ0001".
                            objConfig.NoTVQ = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NoTVQ, "").replace(".", "").replace("TVQ", "TQ").replace(" ", "").replace(".", "");
                            objConfig.NomUtilisateur = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.NomUtilisateur, "");
                            objConfig.TaxesValidees = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.TaxesValidees, 0);
                            objConfig.ExpirationCertificate = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.ExpirationCertificate, "");
                            objConfig.ThumbprintCertificat = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.ThumbprintCertificat, "");
                            objConfig.Server_RSAPublicKey = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Server_RSAPublicKey, "");

                            // Garder en mémoire l'identifiant de l'application
                            objConfig.IDApp = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.IDApp, "");
                            objConfig.IDSev = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.IDSev, "");
                            objConfig.Courriel = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Courriel, "");
                            // Récupérer la variable pour déterminé le mode d'affichage
                            objConfig.LectureSeule = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LectureSeule, false);
                            // Mettre l'information du rapport utilisateur en mémoire
                            if (!clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Rapport_Utilisateur, "").isEmpty())
                                objConfig.Rapport_Utilisateur = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.Rapport_Utilisateur, "");
                            if (!clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LastRapport_Utilisateur, "").isEmpty())
                                objConfig.LastRapport_Utilisateur = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LastRapport_Utilisateur, "");
                            if (!clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LastDigitalSignature, "").isEmpty())
                                objConfig.LastDigitalSignature = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_SEV.LastDigitalSignature, "");

                            ////////// *****  Partie Affichage
                            ((TextView) objExtend.findViewById(R.id.txtNomMandataire)).setText(objConfig.NomMandataire);
                            ((TextView) objExtend.findViewById(R.id.txtNomUtilisateur)).setText(objConfig.NomUtilisateur);
                            ((TextView) objExtend.findViewById(R.id.txtTaxesValidees)).setText((objConfig.TaxesValidees == 1) ? "Oui" : "Non");
                            ((TextView) objExtend.findViewById(R.id.txtTaxesValidees)).setTextColor((objConfig.TaxesValidees == 1) ? Color.BLACK : Color.RED);
                            ((TextView) objExtend.findViewById(R.id.txtDateExpirationCertificat)).setText(objConfig.ExpirationCertificate);
                            ((TextView) objExtend.findViewById(R.id.txtIDAppareil)).setText(objConfig.IDApp);
                            ((TextView) objExtend.findViewById(R.id.txtIDSEV)).setText(objConfig.IDSev);
                            ((TextView) objExtend.findViewById(R.id.txtCourrielMandataire)).setText(objConfig.Courriel);
                            ((TextView) objExtend.findViewById(R.id.txtVersionSEV)).setText(objConfig.Version);

                            // Déterminer l'affichage
                            // Première fois. On n'a pas l'idApp
                            if (objConfig.IDApp.isEmpty()) {
                                objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
                                objExtend.findViewById(R.id.llConfiguration).setVisibility(View.VISIBLE);
                                objExtend.findViewById(R.id.llOption).setVisibility(View.GONE);
                            }
                            // On vient d'avoir l'IDApp suite à une configuration, on met le menu des options rapports
                            else if (objExtend.findViewById(R.id.llConfiguration).getVisibility() == View.VISIBLE) {
                                objExtend.findViewById(R.id.llTransaction).setVisibility(View.GONE);
                                objExtend.findViewById(R.id.llConfiguration).setVisibility(View.GONE);
                                objExtend.findViewById(R.id.llOption).setVisibility(View.VISIBLE);
                                // Informer l'utilisateur du succès
                                if (m_bolAttente_Resultat_Configuration) {
                                    // The flag is cleared before the message, so the success
                                    // notice shows only once per configuration request.
                                    m_bolAttente_Resultat_Configuration = false;
                                    // Display info message
                                    clsUtils.Msgbox("Configuration valide et confirmée", clsEnum.eType_Couleur_MessageBox.Vert,false,null,null);
                                }
                            }
                            // Affichage de la configuration //
                            // Mandataire
                            ((TextView) objExtend.findViewById(R.id.txtConf_NomMandataire)).setText(objConfig.NomMandataire);
                            // NEQ
                            ((TextView) objExtend.findViewById(R.id.txtConf_NEQ)).setText(objConfig.NoNEQ);
                            // TPS
                            if (!objConfig.NoTPS.isEmpty())
                                ((TextView) objExtend.findViewById(R.id.txtConf_TPS)).setText(objConfig.NoTPS);
                            // TVQ
                            if (!objConfig.NoTVQ.isEmpty())
                                ((TextView) objExtend.findViewById(R.id.txtConf_TVQ)).setText(objConfig.NoTVQ);
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
        }
    }
    /**
     * A code with its display label, used as a key in the choice lists.
     */
    public static class clsType_Item_SEV
    {
        public String Code = "";
        public String Description = "";
        public clsType_Item_SEV(String intCode, String strDescription){
            this.Code = intCode;
            this.Description = strDescription;
        }
        /**
         * Falls back to the code when no description is set.
         */
        public String Recupere_Description(){
            if (!Description.isEmpty()) return Description;
            else return Code;
        }
    }
}
