package jalnora.SIV.Module;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Comm_Serveur;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Enum.clsEnum.eType_Appel_Repartition;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.objGlobal.clsRemarque_MDT_TA;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class modTransport_Adapte
{

    public static String Contruit_Mode_Principal(HashMap<?, ?> objAppel, Boolean bolAbrege)
    {
        try
        {

            String strMode;
            strMode = clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, "");
            // The cash-received suffix appears only when the configuration enables it.
            if (objGlobal.objConfig.bolTA_Active_Argent_Percu)
            {
                // -1 is the marker for "no cash-received amount". The amount itself is then read
                // with 0 as the default. Example: mode "CASH" with 12.5 gives "CASH ($12.50)" in
                // full form and "CASH/$" in short form.
                if (!clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Argent_Percu, -1.00).equals(-1.00))
                {
                    if (bolAbrege)
                    {
                        strMode += "/$";
                    }
                    else
                    {
                        strMode += " (" + objFormatter.format(clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Argent_Percu, (Double) 0.00)) + ")";
                    }
                }
            }
            return strMode;
        }
        catch (RuntimeException ex)
        {
            return "";
        }
    }

    /**
     * Joins up to three companion payment modes with ", ". Each mode can be followed by its own
     * cash-received suffix, for example "A/$, B".
     */
    public static String Contruit_Mode_Accompagnateur(HashMap<?, ?> objAppel, Boolean bolAbrege)
    {
        try
        {

            String strMode;
            strMode = clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, "");
            if (objGlobal.objConfig.bolTA_Active_Argent_Percu)
            {
                if (!clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_1, -1.00).equals(-1.00))
                {
                    if (bolAbrege)
                    {
                        strMode += "/$";
                    }
                    else
                    {
                        strMode += " (" + objFormatter.format(clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_1, (Double) 0.00)) + ")";
                    }
                }
            }
            if (!clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_2, "").equals(""))
            {
                if (!strMode.equals(""))
                {
                    strMode += ", ";
                }
                strMode += clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_2, "");
            }
            // The second cash suffix is checked on its own. It is appended even when the second
            // mode is empty.
            if (objGlobal.objConfig.bolTA_Active_Argent_Percu)
            {
                if (!clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_2, -1.00).equals(-1.00))
                {
                    if (bolAbrege)
                    {
                        strMode += "/$";
                    }
                    else
                    {
                        strMode += " (" + objFormatter.format(clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_2, (Double) 0.00)) + ")";
                    }
                }
            }
            if (!clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_3, "").equals(""))
            {
                if (!strMode.equals(""))
                {
                    strMode += ", ";
                }
                strMode += clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_3, "");
            }
            if (objGlobal.objConfig.bolTA_Active_Argent_Percu)
            {
                if (!clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_3, -1.00).equals(-1.00))
                {
                    if (bolAbrege)
                    {
                        strMode += "/$";
                    }
                    else
                    {
                        strMode += " (" + objFormatter.format(clsUtils.Recupere_Variable(objAppel, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_3, (Double) 0.00)) + ")";
                    }
                }
            }
            return strMode;
        }
        catch (RuntimeException ex)
        {
            return "";
        }
    }

    public static void Arriver_Envoi_Ajout_Sequence(byte bytTypeAppel, HashMap<?, ?> objAppel)
    {
        try
        {

            // The call must be marked as paratransit, and its Appel_ID set, before it is handed to
            // dispatch below.
            clsUtils.Set_Variable(objAppel, eListe_Variable_Comm_Serveur.Type_Appel_Repartition, eType_Appel_Repartition.Transport_Adapte.getValue());
            //Assignation MDT
            if (!clsUtils.Recupere_Variable(objAppel, eListe_Variable_Comm_Serveur.TA_Assignation_Automatique_ID, (long) 0).equals((long) 0))
            {
                clsUtils.Set_Variable(objAppel, eListe_Variable_Comm_Serveur.Appel_ID, clsUtils.Recupere_Variable(objAppel, eListe_Variable_Comm_Serveur.TA_Assignation_Automatique_ID, (long) 0));
                clsUtils.Set_Variable(objAppel, eListe_Variable_Comm_Serveur.Est_TA_Assignation_Automatique, 1);
            }
            else
            {
                clsUtils.Set_Variable(objAppel, eListe_Variable_Comm_Serveur.Appel_ID, clsUtils.Recupere_Variable(objAppel, eListe_Variable_Comm_Serveur.Sequence_ID, (long) 0));
            }
            modRepartition.Arriver_Envoi_Ajout_Appel_Repartition(bytTypeAppel, objAppel);
        }
        catch (RuntimeException ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Returns the description for a mobility-aid code. An unknown code is returned unchanged.
     */
    private static String Converti_Aide_Mobilite(String strCode)
    {
        try
        {
            if (objGlobal.m_lstListe_Description_Aide_Mobilite_MDT_TA.containsKey(strCode))
            {
                return objGlobal.m_lstListe_Description_Aide_Mobilite_MDT_TA.get(strCode).Description;
            }

        }
        catch (RuntimeException ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return strCode;
    }

    /**
     * Format: an optional companion part before the first " / ", then one code or a comma list.
     * Example: "A / B,C" gives "descA /", then descB and descC each on their own line.
     */
    private static String Converti_Aide_Mobilite_Complet(String strCode)
    {
        String strResultat = "";

        try
        {

            //Verification si un accompagnateur associé à l'accessibilité
            if (strCode.contains(" / "))
            {
                // The split is limited to 2, so only the first " / " separates the companion part.
                strResultat = Converti_Aide_Mobilite(strCode.split(" / ", 2)[0].trim());
                strResultat += " / " + "\r\n";
                strCode = strCode.split(" / ", 2)[1].trim();
            }

            //Verification si il y a une liste d'aide à la mobilité dans l'accessibilité
            if (!strCode.contains(","))
            {
                if (!strCode.isEmpty())
                {
                    strResultat += " " + Converti_Aide_Mobilite(strCode);
                    // Trimming removes the leading space when there is no companion part.
                    strResultat = strResultat.trim();
                }
            }
            else
            {
                for (String strItem : strCode.split(","))
                {
                    // Empty items from doubled or trailing commas are skipped.
                    if (!strItem.isEmpty())
                    {
                        strResultat += Converti_Aide_Mobilite(strItem) + "\r\n";
                    }
                }
                strResultat = strResultat.trim();
            }
        }
        catch (RuntimeException ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            if (!strResultat.isEmpty())
            {
                return strResultat;
            }
            return strCode;
        }

        // An empty result falls back to the original code text.
        if (!strResultat.isEmpty())
        {
            return strResultat;
        }
        return strCode;
    }

    private static String Converti_Defience(String strCode)
    {
        try
        {
            if (objGlobal.m_lstListe_Description_Deficience_Caracteristique_MDT_TA.containsKey(strCode))
            {
                return objGlobal.m_lstListe_Description_Deficience_Caracteristique_MDT_TA.get(strCode).Description;
            }

        }
        catch (RuntimeException ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return strCode;
    }

    /**
     * Same format as mobility aids, but a list may also be separated by line breaks.
     */
    private static String Converti_Deficience_Complet(String strCode)
    {
        String strResultat = "";

        try
        {

            //Verification si un accompagnateur associé à l'accessibilité
            if (strCode.contains(" / "))
            {
                strResultat = Converti_Defience(strCode.split(" / ", 2)[0].trim());
                strResultat += " / " + "\r\n";
                strCode = strCode.split(" / ", 2)[1].trim();
            }

            //Verification si il y a une liste de déficiences
            if (!strCode.contains(","))
            {
                if (strCode.contains("\r\n"))
                {
                    // Starting over here drops the companion part built above. Only the converted
                    // line-break list is kept.
                    strResultat = "";
                    for (String caract : strCode.split("\r\n"))
                    {
                        if (!caract.isEmpty())
                        {
                            strResultat += Converti_Defience(caract) + "\r\n";
                        }
                    }
                    strResultat = strResultat.trim();
                }
                else if (!strCode.isEmpty())
                {
                    strResultat += " " + Converti_Defience(strCode);
                    strResultat = strResultat.trim();
                }
            }
            else
            {
                // The comma list also starts over, so the companion part is not kept.
                strResultat = "";
                for (String strItem : strCode.split(","))
                {
                    if (!strItem.isEmpty())
                    {
                        // Each item gets a leading space. Trimming only removes it from the first
                        // line.
                        strResultat += " " + Converti_Defience(strItem) + "\r\n";
                    }
                }
                strResultat = strResultat.trim();
            }
        }
        catch (RuntimeException ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            if (!strResultat.isEmpty())
            {
                return strResultat;
            }
            return strCode;
        }

        if (!strResultat.isEmpty())
        {
            return strResultat;
        }
        return strCode;
    }

    private static Boolean Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe(String strDate)
    {
        try
        {
            // A setting of -1 turns the time limit off entirely.
            if (objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire == -1)
            {
                return true;
            }

            Date objDate_Heure_Tombe = clsUtils.Converti_Date(strDate);

            Calendar objDate_Now = objGlobal.objMain.Recupere_Datetime_Courant();
            // The stop time is loaded into this calendar, and the current time is read again
            // below. If the date cannot be converted, the method still ends up returning true.
            objDate_Now.setTime(objDate_Heure_Tombe);

            if (objDate_Heure_Tombe == null)
            {
                return true;
            }
            // Minutes elapsed since the stop time. The result is negative when the stop is still
            // in the future.
            long difference = TimeUnit.MILLISECONDS.toMinutes(objGlobal.objMain.Recupere_Datetime_Courant().getTimeInMillis() - objDate_Now.getTimeInMillis());
            // Editing is allowed while elapsed minutes, minus the grace minutes, stay under (extra
            // days + 1) full days. Example: extra days 0 and grace 30 allow edits until 1470
            // minutes (24 h 30) after the stop time.
            if (difference - (objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Minute_Heure_Tombe) < ((objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire + 1) * 24 * 60))
            {
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            return true;
        }
    }

    /**
     * Same popup without a callback for tour remarks.
     */
    private static void Ouvre_Popup_Choix_Remarque(String typeCategorie, long plngSequence_ID, long plngSequenceData_ID, eType_Adresse_TA peTypeAdresse)
    {
        Ouvre_Popup_Choix_Remarque(typeCategorie, plngSequence_ID, plngSequenceData_ID, peTypeAdresse, null);
    }

    /**
     * Builds a choice dialog from the remarks of one category. Sub-menus become hidden containers
     * that are shown when their header button is pressed.
     */
    private static void Ouvre_Popup_Choix_Remarque(String typeCategorie, long plngSequence_ID, long plngSequenceData_ID, eType_Adresse_TA peTypeAdresse, ionRemarque objHandle)
    {

        LinkedHashMap<Integer, LinearLayout> colBouton_Sous_Menu = new LinkedHashMap<>();

        Button cmdButton_Principal;
        LinearLayout llMenu_Principal;
        LinearLayout llListe;

        try
        {

            clsDialog objDialog = new clsDialog(objGlobal.objMain);
            objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.liste_bouton_message_custom, null);
            layout.setBackgroundColor(objGlobal.objMain.getResources().getColor(android.R.color.transparent));
            objDialog.setContentView(layout);
            llListe = (LinearLayout) objDialog.findViewById(R.id.llListe);
            llMenu_Principal = (LinearLayout) objDialog.findViewById(R.id.llMenu_Principal);
            cmdButton_Principal = (Button) objDialog.findViewById(R.id.cmdButton_Principal);
            cmdButton_Principal.setVisibility(View.GONE);

            // Buttons are added in the iteration order of this map, which also decides whether
            // sub-menus exist before their children.
            Map<Integer, clsRemarque_MDT_TA> listeRemarque = clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie(typeCategorie);

            for (final Map.Entry<Integer, clsRemarque_MDT_TA> objRemarque : listeRemarque.entrySet())
            {
                try
                {
                    final clsRemarque_MDT_TA objMode_Remarque_TA = objRemarque.getValue();
                    final Button cmdRemarque = new Button(objGlobal.objMain);
                    // New buttons copy the size, gravity and text size of the template button,
                    // which stays hidden.
                    cmdRemarque.setLayoutParams(cmdButton_Principal.getLayoutParams());
                    cmdRemarque.setGravity(cmdButton_Principal.getGravity());
                    cmdRemarque.setTextSize(clsUtils.ScaleFloat(cmdButton_Principal.getTextSize()));
                    cmdRemarque.setText(objMode_Remarque_TA.Titre);
                    if (!objMode_Remarque_TA.Est_Sous_Menu)
                    {
                        cmdRemarque.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    // The prompt text is the part of the message before the
                                    // placeholder. A message that is only the placeholder gives an
                                    // empty prompt.
                                    if (objMode_Remarque_TA.Message.contains("%FREETEXT%"))
                                    {
                                        clsPromptDialog prompt = new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Titre_TA_Remarque_Activite), objMode_Remarque_TA.Message.equals("%FREETEXT%") ? "" : objMode_Remarque_TA.Message.split("%FREETEXT%")[0], 1, false)
                                        {
                                            @Override
                                            public boolean onOkClicked(String value)
                                            {
                                                // With an empty entry, nothing is sent and the
                                                // choice dialog stays open.
                                                if (!value.isEmpty())
                                                {
                                                    String strMessage = objMode_Remarque_TA.Message.replace("%FREETEXT%", value);
                                                    Remarque_InfoBulle_Click(plngSequence_ID, plngSequenceData_ID, peTypeAdresse, objMode_Remarque_TA, strMessage);
                                                    // Only tour remarks are passed to the caller's
                                                    // callback, and only when one was given.
                                                    if (objMode_Remarque_TA.Type_Message.equals("Remarque_Tournee"))
                                                    {
                                                        if (strMessage.isEmpty())
                                                        {
                                                            strMessage = objMode_Remarque_TA.Message;
                                                        }
                                                        if (objHandle != null)
                                                        {
                                                            objHandle.onRemarque(strMessage);
                                                        }
                                                    }
                                                    objDialog.dismiss();
                                                }
                                                return true;
                                            }

                                            @Override
                                            public boolean onCancelClicked()
                                            {
                                                return false;
                                            }
                                        };
                                        prompt.show();
                                    }
                                    else
                                    {
                                        Remarque_InfoBulle_Click(plngSequence_ID, plngSequenceData_ID, peTypeAdresse, objMode_Remarque_TA, "");
                                        if (objMode_Remarque_TA.Type_Message.equals("Remarque_Tournee"))
                                        {
                                            String strMessage = objMode_Remarque_TA.Message;
                                            if (objHandle != null)
                                            {
                                                objHandle.onRemarque(strMessage);
                                            }
                                        }
                                        objDialog.dismiss();
                                    }
                                }
                                catch (RuntimeException ex)
                                {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        });
                        // A leaf button is tagged with the container it sits in: its sub-menu when
                        // one is known, the main menu otherwise.
                        if (colBouton_Sous_Menu.containsKey(objMode_Remarque_TA.Sous_Menu_ID))
                        {
                            cmdRemarque.setTag(colBouton_Sous_Menu.get(objMode_Remarque_TA.Sous_Menu_ID));
                        }
                        else
                        {
                            cmdRemarque.setTag(llMenu_Principal);
                        }
                    }
                    else
                    {
                        cmdRemarque.setTypeface(cmdRemarque.getTypeface(), Typeface.BOLD);
                        // Each sub-menu ID gets one hidden container added to the list. A repeated
                        // ID reuses the existing container.
                        if (!colBouton_Sous_Menu.containsKey(objMode_Remarque_TA.ID))
                        {
                            LinearLayout llSousMenu = new LinearLayout(objGlobal.objMain);
                            llSousMenu.setLayoutParams(llMenu_Principal.getLayoutParams());
                            // LinearLayout.getGravity only exists from API 24, so older devices
                            // keep the default gravity.
                            if (Build.VERSION.SDK_INT >= 24)
                            {
                                llSousMenu.setGravity(llMenu_Principal.getGravity());
                            }
                            llSousMenu.setVisibility(View.GONE);
                            llSousMenu.setOrientation(llMenu_Principal.getOrientation());
                            colBouton_Sous_Menu.put(objMode_Remarque_TA.ID, llSousMenu);
                            llSousMenu.setTag("ID: " + objMode_Remarque_TA.ID);
                            llListe.addView(llSousMenu);
                        }
                        cmdRemarque.setTag(colBouton_Sous_Menu.get(objMode_Remarque_TA.ID));
                        final Button cmdButton = cmdRemarque;
                        cmdRemarque.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    ((LinearLayout) cmdButton.getTag()).setVisibility(View.VISIBLE);
                                    if (cmdButton.getParent() != null)
                                    {
                                        try
                                        {
                                            ((LinearLayout) cmdButton.getParent()).setVisibility(View.GONE);
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                        }
                                    }
                                    llMenu_Principal.setVisibility(View.GONE);
                                }
                                catch (RuntimeException ex)
                                {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        });
                    }

                    // A Sous_Menu_ID of 0 places the button on the main menu. Any other value must
                    // be the ID of a sub-menu entry that came earlier in the iteration order.
                    // Otherwise the get below returns null, the exception is logged, and the
                    // button is skipped.
                    if (objMode_Remarque_TA.Sous_Menu_ID == 0)
                    {
                        llMenu_Principal.addView(cmdRemarque);
                    }
                    else
                    {
                        ((LinearLayout) colBouton_Sous_Menu.get(objMode_Remarque_TA.Sous_Menu_ID)).addView(cmdRemarque);
                    }
                }
                catch (RuntimeException ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }

            // setCanceledOnTouchOutside(true) also turns cancelling back on in Android's Dialog.
            // Swapping these two calls would change whether the dialog can be cancelled.
            objDialog.setCancelable(false);
            objDialog.setCanceledOnTouchOutside(true);
            objDialog.show_And_Resize(900, 640);

        }
        catch (RuntimeException ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * An empty remark is replaced by the configured message, so the text sent is never blank
     * because of an empty free-text entry.
     */
    private static void Remarque_InfoBulle_Click(long plngSequence_ID, long plngSequenceData_ID, eType_Adresse_TA peTypeAdresse, clsRemarque_MDT_TA objRemarque, String remarque)
    {
        try
        {
            String message = objRemarque.Message;
            // Il est possible que l'utilisationnateur est ajouté un Freetext vide donc on s'assure que le message n'est pas un texte complétement vide.
            if (remarque.isEmpty())
            {
                remarque = message;
            }
            // Tour remarks go out with the sequence ID. All other remarks are sent against the
            // sequence data and address type.
            if (objRemarque.Type_Message.equals("Remarque_Tournee"))
            {
                objGlobal.g_objCommunication_Serveur.Envoi_Message_Tournee_Giro(plngSequence_ID, plngSequenceData_ID, remarque, objRemarque.Code);
            }
            else
            {
                //Vérifie si c'est une remarque de retard
                Boolean bolLateReason;
                // Only the type "LateReason" is flagged as a lateness remark.
                bolLateReason = objRemarque.Type_Message.equals("LateReason");
                objGlobal.g_objCommunication_Serveur.Envoi_Remarque_SequenceData(plngSequenceData_ID, peTypeAdresse, remarque, objRemarque.Code, bolLateReason);
            }
        }
        catch (RuntimeException ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    // Vérifie si l'arrêt en cours est une pause
    public static boolean isTA_Break()
    {
        // No current stop means it is not a break.
        if(m_objInfo_Arret_En_Cours == null)
            return false;

        return (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Break);
    }

    public static class Activite_En_Cours
    {
        private static Thread_Apres_Confirmation_Absence_Delai_Fermeture m_thread_apres_confirmation_Absence_delai_fermeture = new Thread_Apres_Confirmation_Absence_Delai_Fermeture();
    }

    /**
     * NumberFormat instances are not thread-safe. This shared formatter should only be used from
     * one thread at a time.
     */
    public static final NumberFormat objFormatter = NumberFormat.getCurrencyInstance(Locale.CANADA);

    /**
     * Current stop. It stays null until one is set, and isTA_Break depends on it.
     */
    public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;


    /**
     * Receives the final text of a tour remark chosen in the popup.
     */
    public interface ionRemarque
    {
        void onRemarque(String message);
    }

}
