/*
 * Turns server dispatch packets into driver prompts and sends the driver's replies back to the
 * server. These packets are call offers, cancellations, client callbacks, payment confirmations
 * and results of taking a waiting call. Each Arriver_ handler reads its values from the Variables
 * map, then acknowledges the packet with Envoi_Confirmation_Comm_Serveur before it builds a
 * message box. An ionClose callback then maps the button code to server requests: 1 accepts, -2
 * and other codes mean decline or dismiss. The handlers share state through objGlobal:
 * dtDernier_Appel_Attente holds when a waiting call was last taken, and lngAppel_ID_En_Cours holds
 * the call in progress, with -2 meaning none. A background thread beeps once a minute while
 * waiting-call beeps are enabled and the server link is up.
 */
package jalnora.SIV.Module;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.Date;
import java.util.HashMap;

import static jalnora.SIV.Class.clsUtils.*;
import static jalnora.SIV.Comm_Packet.clsEnum_Communication.*;
import static jalnora.SIV.Enum.clsEnum.*;
import static jalnora.SIV.objGlobal.objConfig;
import static jalnora.SIV.objGlobal.objMain;

public class modRepartition {

    /**
     * Stop flag read by Beep_Message_Attente_Thread on each loop pass; setting it to true ends the
     * loop at its next check, which can be up to a minute later because of the sleep.
     */
    static Boolean bolStop_Beep_Message_Attente_Thread = false;

    /**
     * Handles the result of trying to take a waiting call. A failure clears
     * dtDernier_Appel_Attente and shows a red box chosen by the result code. A success records the
     * current time there. The branch is picked only when the confirm flag is false and the result
     * is not OK, so either a true flag or an OK result alone leads to the time-stamping branch.
     */
    public static final void Confirme_Prise_Appel_Attente(HashMap <?,?> sender, HashMap <?,?> Variables) {
        Boolean bolConfirme = Recupere_Variable(Variables, eListe_Variable_Repartition.Confirme_Prise_Appel_Attente, false);
        clsEnum.eType_Resultat_Prise_Appel objResultat_Prise_Appel = (clsEnum.eType_Resultat_Prise_Appel) Recupere_Variable(Variables, eListe_Variable_Repartition.Resultat_Prise_Appel, clsEnum.eType_Resultat_Prise_Appel.Aucun_Appel_Disponible);
        String strRemarque = Recupere_Variable(Variables, eListe_Variable_Repartition.Remarque, "");
        Boolean bolSkip_Temp_Minimum = Recupere_Variable(Variables, eListe_Variable_Repartition.Skip_Temp_Minimum, false);

        // Default result when the key is absent is Aucun_Appel_Disponible, which falls into the
        // final else below and reports that someone else took the call.
        if (!bolConfirme && objResultat_Prise_Appel != clsEnum.eType_Resultat_Prise_Appel.OK) {
            if (objResultat_Prise_Appel == clsEnum.eType_Resultat_Prise_Appel.Aucun_Appel_Du_Au_Restriction) {
                objGlobal.dtDernier_Appel_Attente = null;

                // When the server remark is exactly the "minimum time not respected" text, the
                // plain "no call available" text is used instead of the restriction text, and the
                // remark is still appended on its own line.
                if (strRemarque.equalsIgnoreCase(GetString(R.string.Affirmation_Temps_Minimum_Pas_Respecte_Veuillez_Ressayer))) {
                    Msgbox(GetString(R.string.Affirmation_Aucun_Appel_Disponible) + (strRemarque.isEmpty() ? "" : "\r\n" + strRemarque), eType_Couleur_MessageBox.Rouge, false);
                } else {
                    Msgbox(GetString(R.string.Affirmation_Aucun_Appel_Disponible_Avec_Restrictions) + (strRemarque.isEmpty() ? "" : "\r\n" + strRemarque), eType_Couleur_MessageBox.Rouge, false);
                }

            } else if (objResultat_Prise_Appel == clsEnum.eType_Resultat_Prise_Appel.Aucun_Appel_Avec_Message) {
                objGlobal.dtDernier_Appel_Attente = null;
                if (strRemarque.isEmpty()) {
                    Msgbox(GetString(R.string.Affirmation_Aucun_Appel_Disponible), eType_Couleur_MessageBox.Rouge, false);
                } else {
                    Msgbox(strRemarque, eType_Couleur_MessageBox.Rouge, false);
                }
            } else {
                objGlobal.dtDernier_Appel_Attente = null;
                Msgbox(GetString(R.string.Affirmation_Appel_Pris_Par_Quelquun_Autre), eType_Couleur_MessageBox.Rouge, false);
            }
        } else if (!bolSkip_Temp_Minimum) {
            objGlobal.dtDernier_Appel_Attente = new Date();
        }
    }

    /**
     * Shows a payment-confirmation prompt for a call. Message_ID selects both the sound and what
     * an OK press does. A Montant_Final of -1, its fallback when absent, means no amount was sent:
     * a plain grey box is shown instead of the transaction box that lists tip, amount and
     * transaction ID.
     */
    public static void Arriver_Confirmation_Montant_Appel(byte Sub_Confirmation, HashMap <?,?> Variables) {
        try {
            final Long lngAppel_ID = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Appel_ID, 0L);
            String message = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Message, "");
            final int intMSG_ID = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Message_ID, 0);
            // Address line for the transaction box, built as the "transaction for" text, a space
            // and the server address. It is only used when an amount is present.
            String strAdresse = GetString(R.string.Transaction_Pour) + " ";

            strAdresse += Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Adresse, "");

            Double dblPourboire = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Montant_Pourboire, 0D);
            Double dblMontant = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Montant_Final, -1D);

            final String strMontant_Transaction_ID = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Montant_Transaction_ID, "");

            // The server is acknowledged before any prompt appears, so the acknowledgement does
            // not depend on the driver answering.
            objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(Sub_Confirmation);

            // Button 1 closes the call when the ID still matches for IDs 0, 1 and 4, and opens
            // amount entry for ID 3. Any other ID enables the close-call button with argument 10.
            // Button -2 and any other code only stop the sound.
            ionClose pCallback = new ionClose() {
                @Override
                public void onClose(Integer bouton) {
                    Stop_Son();

                    if (bouton.intValue() == -2) {

                    } else if (bouton.intValue() == 1) { // Bouton OUI
                        if (intMSG_ID == 0 || intMSG_ID == 1 || intMSG_ID == 4)
                            objGlobal.objAppel.Ferme_Appel_Si_ID_Identique(lngAppel_ID, false);
                        else if (intMSG_ID == 3)
                            objGlobal.objAppel.Saisir_Montant_Argent(lngAppel_ID, false);
                        else
                            objGlobal.objAppel.Active_Bouton_Ferme_Appel(10);
                    }
                }
            };

            // Example: Montant_Final absent gives -1 here, and a Message_ID of 2 plays alarme_15
            // in a plain grey box. The same ID with an amount of 25.0 goes to the transaction box
            // instead.
            if (dblMontant == -1D) {
                if (intMSG_ID == 0 || intMSG_ID == 1) {
                    Msgbox(message, eType_Couleur_MessageBox.Gris, false, R.raw.alarme_17, pCallback);
                } else if (intMSG_ID == 2) {
                    Msgbox(message, eType_Couleur_MessageBox.Gris, false, R.raw.alarme_15, pCallback);
                } else if (intMSG_ID == 3) {
                    Msgbox(message, eType_Couleur_MessageBox.Gris, false, R.raw.snd_digital_blip, pCallback);
                } else {
                    Msgbox(message, eType_Couleur_MessageBox.Gris, false, R.raw.snd_digital_blip, pCallback);
                }
            } else {

                Integer nSon = 0;

                if (intMSG_ID == 0 || intMSG_ID == 1) {
                    nSon = R.raw.alarme_17;
                } else if (intMSG_ID == 2) {
                    nSon = R.raw.alarme_15;
                } else if (intMSG_ID == 3) {

                    nSon = R.raw.snd_digital_blip;
                    // ID 3 prefixes the server text with "cancelled by client" and "please retry"
                    // lines, which matches the callback sending the driver back to amount entry.
                    message = GetString(R.string.Transaction_Annule_Par_Client) + "\n" + GetString(R.string.Veuillez_Ressayer) + ".\n" + message;

                } else if (intMSG_ID == 4) {
                    nSon = R.raw.snd_digital_blip;
                    // ID 4 prefixes a line saying the client indicates payment in the vehicle, and
                    // the callback then closes the call.
                    message = GetString(R.string.Client_Indique_Paye_Vehicule) + "\n" + message;
                } else {
                    nSon = R.raw.alarme_15;
                }

                clsUtils.MessageBox_Confirmation_Transaction_Argent(strAdresse, message, dblPourboire, dblMontant, strMontant_Transaction_ID, intMSG_ID, nSon, pCallback);
            }
        } catch (RuntimeException e) {
            Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
        }
    }
    /**
     * Notifies the driver that a call was cancelled. On acceptance it leaves or closes the
     * matching screen and acknowledges the cancellation with the Appel_ID. Item_ID is treated as
     * the parent call and is used for the close check and for stopping motion detection.
     */
    public static final void Arriver_Annulation_Appel(byte Sub_Confirmation, HashMap <?,?> Variables){
        try {
            final long lngID = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Appel_ID, 0L);
            long lngSequence_ID = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Sequence_ID, 0L);
            final long lngAppel_Parent_ID = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Item_ID, 0L);
            String strAdresse = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Adresse, "");

            objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(Sub_Confirmation);

            String message = GetString(R.string.Votre_appel_au) + " " + strAdresse + " " + GetString(R.string.Est_annule);

            ionClose pCallback = new ionClose() {
                @Override
                public void onClose(Integer reponse) {
                    try {
                        Stop_Son();

                        // Only a response of 1 acts on screens and the server. Every response that
                        // does not throw, -2 included, clears dtDernier_Appel_Attente at the end.
                        if (reponse.intValue() == -2) {
                            // Ne rien faire
                        } else if (reponse.intValue() == 1) {

                            // On the multiple-address screen the driver is always sent back to the
                            // home menu. The switch is posted with runOnUiThread because this
                            // callback may not run on the UI thread.
                            if (objMain.getContentView().getId() == R.layout.appel_adresse_multiple) {

                                objMain.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        modMenu_Demarrer.btnMenu_Accueil_onClick();
                                    }
                                });

                            } else if (objMain.getContentView().getId() == R.layout.ta_sommaire_ta || objMain.getContentView().getId() == R.layout.ta_activite_en_cours) {
                                // On the adapted-transport summary or activity screens, the driver
                                // goes home only when the cancelled Sequence_ID is the one the
                                // transport module is showing. Other sequences leave the screen as
                                // it is.
                                if (modTransport_Adapte.m_lngSequence_ID == lngSequence_ID) {
                                    objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            modMenu_Demarrer.btnMenu_Accueil_onClick();
                                        }
                                    });

                                }
                            } else {
                                // On any other screen the call is closed only if its ID equals the
                                // parent ID, with true as the second argument, unlike the payment
                                // path, which passes false.
                                objGlobal.objAppel.Ferme_Appel_Si_ID_Identique(lngAppel_Parent_ID, true);
                            }

                            objGlobal.g_objCommunication_Serveur.Envoi_Confirme_Acceptation_Appel_Seulement(lngID);
                        }

                        objGlobal.dtDernier_Appel_Attente = null;
                    } catch (Exception e) {
                        Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
                    }
                }
            };

            Msgbox_Annulation_Appel(message, eType_Couleur_MessageBox.Rouge, false, R.raw.alarme_1, pCallback);

            // This runs right after the box is shown, not from the callback, so motion detection
            // for the parent call stops whatever the driver answers.
            objGlobal.objDetection_Mouvement_Avant_Reprise_Appel.Stop(lngAppel_Parent_ID);
        } catch (Exception e) {
            Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Shows a red reminder that the client called back, stamped with the local time. Only
     * acceptance sends the acknowledgement for the Appel_ID; -2 and other responses just stop the
     * sound.
     */
    public static final void Arriver_Rappel_Appel(byte Sub_Confirmation, HashMap <?,?> Variables){
        try {
            final Long lngID = (Long)Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Appel_ID, 0L);
            String strAdresse = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Adresse, "");
            String strRemarque = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Remarque, "");

            objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(Sub_Confirmation);

            Date datMaintenant = new Date();

            // Builds HH:mm:ss by zero-padding each part below 10, e.g. 9 h 5 min 3 s becomes
            // "09:05:03".
            String strHeure = "";
            if (datMaintenant.getHours() < 10) {
                strHeure += "0";
            }
            strHeure += datMaintenant.getHours() + ":";
            if (datMaintenant.getMinutes() < 10) {
                strHeure += "0";
            }
            strHeure += datMaintenant.getMinutes() + ":";
            if (datMaintenant.getSeconds() < 10) {
                strHeure += "0";
            }
            strHeure += datMaintenant.getSeconds();

            String message = "[" + strHeure + "] " + GetString(R.string.Votre_appel_au) + " " + strAdresse + " " + GetString(R.string.Rappel_instant);

            ionClose pCallback = new ionClose() {
                @Override
                public void onClose(Integer reponse) {
                    Stop_Son();
                    if (reponse.intValue() == -2) {

                    } else if (reponse.intValue() == 1) { // Acceptation
                        objGlobal.g_objCommunication_Serveur.Envoi_Confirme_Acceptation_Appel_Seulement(lngID);
                    }
                }
            };

            MessageBox_Style_2("Rappel de votre client", message, strRemarque, eType_Couleur_MessageBox.Rouge, R.raw.alarme_1, false, pCallback);
        } catch (RuntimeException e) {
            Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Offers a new dispatch call, adapted-transport trip or collective-transport route to the
     * driver. It computes an auto-take countdown, builds the title and colour, and wires responses
     * to type-specific take or refuse requests. Types other than the three named ones are handled
     * as ordinary calls in the take and refuse branches.
     */
    public static final void Arriver_Envoi_Ajout_Appel_Repartition(byte Sub_Confirmation, HashMap <?,?> Variables){
        Integer intDelai = 0;
        String titre = "";
        eType_Couleur_MessageBox objCouleur_Message_Defaut = eType_Couleur_MessageBox.Jaune;
        try {
            final clsEnum.eType_Appel_Repartition objType_Appel =
                    (clsEnum.eType_Appel_Repartition) Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Type_Appel_Repartition, clsEnum.eType_Appel_Repartition.Appel);

            final Long lngId = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Appel_ID, 0L);
            String strZonage = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Zonage, "");
            Integer intDiff_NBSeconde_Prise_Appel = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Diff_NBSeconde_Prise_Appel, 0);
            String strAdresse = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Adresse, "");
            String strType_Repartition_Special = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Type_Repartition_Special, "");
            String strMessage_Entete = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Message_Entete, "");
            String strMessage_Extra = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Message_Extra, "");
            Boolean bolObligatoire = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Appel_Obligatoire, false);
            Boolean bolEst_Restriction_Transport_Adapte = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Est_Restriction_Transport_Adapte, false);
            eType_Couleur_MessageBox objCouleur_Message = (eType_Couleur_MessageBox) Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Couleur_MessageBox, eType_Couleur_MessageBox.Aucun);
            String strVille = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Ville, "");
            Boolean bolDesactive_Delai_Reprise = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Desactive_Delai_Reprise, false);
            Boolean bolEst_TA_Assignation_Automatique = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Est_TA_Assignation_Automatique, false);
            Boolean bolRetire_Titre_Message = Recupere_Variable(Variables, eListe_Variable_Comm_Serveur.Retire_Titre_Message, false);

            objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(Sub_Confirmation);

            // A configured delay of -1 is rewritten to 0 in the shared config. It then counts as
            // "no automatic countdown" here and in later calls.
            if (objConfig.intDelai_Reprise_Appel_Automatique == -1) {
                objConfig.intDelai_Reprise_Appel_Automatique = 0;
            }

            // If the server reports the call was taken Diff_NBSeconde_Prise_Appel seconds ago and
            // that already uses up the configured delay, the offer is dropped without any prompt.
            // Example: delay 30 and diff 30 gives 0, so the method returns after the
            // acknowledgement sent above.
            if(bolDesactive_Delai_Reprise == false) {
                if(objConfig.intDelai_Reprise_Appel_Automatique != 0 && objConfig.intDelai_Reprise_Appel_Automatique - intDiff_NBSeconde_Prise_Appel.intValue() <= 0 ) {
                    return;
                }
            }

            // Remaining countdown in seconds, e.g. delay 30 and diff 12 gives 18. When the
            // delay-disable flag is set, the early return above is skipped and the countdown is
            // forced to 0 just below.
            if(objConfig.intDelai_Reprise_Appel_Automatique != 0) {
                intDelai = objConfig.intDelai_Reprise_Appel_Automatique - intDiff_NBSeconde_Prise_Appel;
            }

            if(bolDesactive_Delai_Reprise) {
                intDelai = 0;
            }

            ionClose pCallback = new ionClose() {
                @Override
                public void onClose(Integer reponse) {
                    Stop_Son();

                    // Take action shared by direct acceptance and by the obligatory-call notice.
                    // It stamps dtDernier_Appel_Attente with now, then requests the item according
                    // to its type. Adapted transport uses the automatic-assignment request when
                    // that flag is set, otherwise the sequence request.
                    ionClose reponse2 = new ionClose()
                    {
                        @Override
                        public void onClose(Integer result)
                        {
                            try
                            {
                                objGlobal.dtDernier_Appel_Attente = new Date();

                                if (objType_Appel == clsEnum.eType_Appel_Repartition.Appel)
                                {
                                    objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Appel(lngId);
                                }
                                else if (objType_Appel == clsEnum.eType_Appel_Repartition.Transport_Adapte)
                                {
                                    if(bolEst_TA_Assignation_Automatique)
                                    {
                                        objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_TA_Assignation_Automatique(lngId);
                                    }
                                    else
                                    {
                                        objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequence(lngId);
                                    }
                                }
                                else if (objType_Appel == clsEnum.eType_Appel_Repartition.Transport_Collectif)
                                {
                                    objGlobal.g_objCommunication_Serveur.Envoi_Demande_TC_Trajet(lngId);
                                }
                                else
                                {
                                    objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Appel(lngId);
                                }
                            }catch(Exception e){
                                Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
                            }
                        }
                    };

                    // Response -2 refuses with the true flag only for obligatory offers, and a
                    // non-obligatory -2 sends nothing. Response 1 takes the item. Any other
                    // response refuses a non-obligatory offer, or shows the obligatory notice for
                    // an obligatory one.
                    if (reponse.intValue() == -2)
                    {
                        if(bolObligatoire)
                        {
                            if (objType_Appel == clsEnum.eType_Appel_Repartition.Appel)
                            {
                                objGlobal.g_objCommunication_Serveur.Envoi_Refuse_Appel(lngId, true);
                            }
                            else if (objType_Appel == clsEnum.eType_Appel_Repartition.Transport_Adapte)
                            {
                                if(bolEst_TA_Assignation_Automatique){
                                    objGlobal.g_objCommunication_Serveur.Envoi_Refuse_TA_Assignation_Automatique(lngId, true);
                                }else{
                                    objGlobal.g_objCommunication_Serveur.Envoi_Refuse_Transport_Adapter(lngId, true);
                                }

                            }
                            else if (objType_Appel == clsEnum.eType_Appel_Repartition.Transport_Collectif)
                            {
                                objGlobal.g_objCommunication_Serveur.Envoi_Refuse_Trajet_TC(lngId, true);
                            }
                            else
                            {
                                objGlobal.g_objCommunication_Serveur.Envoi_Refuse_Appel(lngId, true);
                            }
                        }
                    }
                    else if (reponse.intValue() == 1) // Acceptation
                    {
                        reponse2.onClose(reponse);
                    }
                    else
                    {
                        if(bolObligatoire)
                        {
                            // The notice is given reponse2 as its close callback, so closing it
                            // takes the obligatory item whatever button closes it.
                            Msgbox(GetString(R.string.Affirmation_Appel_Obligatoire_Devez_Accepter), eType_Couleur_MessageBox.Vert, false,
                                    null, reponse2);
                        }
                        else
                        {
                            if (objType_Appel == clsEnum.eType_Appel_Repartition.Appel)
                            {
                                // Plain calls are refused through the one-argument overload, while
                                // the transport types pass false explicitly.
                                objGlobal.g_objCommunication_Serveur.Envoi_Refuse_Appel(lngId);
                            }
                            else if (objType_Appel == clsEnum.eType_Appel_Repartition.Transport_Adapte)
                            {
                                if(bolEst_TA_Assignation_Automatique){
                                    objGlobal.g_objCommunication_Serveur.Envoi_Refuse_TA_Assignation_Automatique(lngId, false);
                                }else{
                                    objGlobal.g_objCommunication_Serveur.Envoi_Refuse_Transport_Adapter(lngId, false);
                                }
                            }
                            else if (objType_Appel == clsEnum.eType_Appel_Repartition.Transport_Collectif)
                            {
                                objGlobal.g_objCommunication_Serveur.Envoi_Refuse_Trajet_TC(lngId, false);
                            }
                            else
                            {
                                objGlobal.g_objCommunication_Serveur.Envoi_Refuse_Appel(lngId);
                            }
                        }
                    }
                }
            };

            // Type-specific titles and default colours apply only when coloured offers are not
            // disabled in config. Otherwise every type gets the short new-call title and keeps the
            // yellow default.
            if(objType_Appel != clsEnum.eType_Appel_Repartition.Appel && !objConfig.Desactive_Couleur_Differente_Prise_Appel)
            {
                if (objType_Appel == clsEnum.eType_Appel_Repartition.Transport_Adapte)
                {
                    // Title pieces are appended in order: base title (unless
                    // Retire_Titre_Message), address, city in brackets, then zone after the "in
                    // the" term. Example: "<title> 12 Main [Town] <in the> North".
                    if(!bolRetire_Titre_Message) titre = GetString(R.string.Titre_Accepte_Nouveau_Transport);
                    if(!strAdresse.isEmpty()) titre += " " + strAdresse;
                    if(!strVille.isEmpty()) titre += " [" + strVille + "]";
                    if(!strZonage.isEmpty()) titre += " " + GetString(R.string.Terme_Dans_Le) + " "+  strZonage;
                    objCouleur_Message_Defaut = eType_Couleur_MessageBox.Vert; //vert
                }
                else if (objType_Appel == clsEnum.eType_Appel_Repartition.Transport_Collectif)
                {
                    if(!bolRetire_Titre_Message) {
                        titre = GetString(R.string.Titre_Accepte_Nouveau_Collectif);
                    }
                    if(!strAdresse.isEmpty()){
                        titre += " " + strAdresse;
                    }
                    if(!strVille.isEmpty()){
                        titre += " [" + strVille + "]";
                    }
                    if(!strZonage.isEmpty()) titre += " " + GetString(R.string.Terme_Dans_Le) + " " + strZonage;
                    objCouleur_Message_Defaut = eType_Couleur_MessageBox.Gris;
                }
            }
            else
            {
                if(!bolRetire_Titre_Message) titre = GetString(R.string.Titre_Accepte_Nouvel_Appel_Court);

                if(!strAdresse.isEmpty()) titre += " " + strAdresse;

                if(!strVille.isEmpty()) titre += " [" + strVille  + "]";
                if(!strZonage.isEmpty()) titre += " " + GetString(R.string.Terme_Dans_Le) + " " + strZonage ;
            }

            if(!strMessage_Entete.isEmpty()) {
                // The header is prefixed with no separator, so any spacing must come from the
                // server text.
                titre = strMessage_Entete + titre;
            }

            String message = titre;

            if(!strMessage_Extra.isEmpty()) {
                // The extra text goes on a new line only when a title exists. If the title is
                // empty, the message is just the extra text.
                message += (titre.isEmpty() ? "" : "\r\n") + strMessage_Extra;
            }

            Object nSon = Trouve_Alarme(objGlobal.objConfig.Type_Sonnerie_Recoit_Appel);

            // The auto-close option is only ever set to true here, for obligatory automatic
            // adapted-transport assignments when config asks for it. This method never resets it.
            if (objType_Appel == eType_Appel_Repartition.Transport_Adapte && bolEst_TA_Assignation_Automatique && bolObligatoire) {
                if (objGlobal.objConfig.TA_MDT_Desactive_Ferme_Automatique_Acceptation_Appel_Lors_Obligatoire) {
                    ionClose.Options.disableCloseAutomatique = true;
                }
            }

            // Colour priority: a server colour other than Aucun wins, then yellow when differing
            // colours are disabled, then green for an adapted-transport restriction, otherwise the
            // type default (yellow call, green adapted, grey collective). The countdown computed
            // above and the special dispatch type are passed along with the looping-ring setting.
            Msgbox(message,
                    objCouleur_Message != eType_Couleur_MessageBox.Aucun ? objCouleur_Message : (objConfig.Desactive_Couleur_Differente_Prise_Appel
                            ? eType_Couleur_MessageBox.Jaune : (bolEst_Restriction_Transport_Adapte != null && bolEst_Restriction_Transport_Adapte ? eType_Couleur_MessageBox.Vert : objCouleur_Message_Defaut)),
                    true, nSon, objConfig.bolLoop_Sonnerie_Appel, false,
                    intDelai.intValue(),
                    strType_Repartition_Special,
                    pCallback);

        }catch(Exception e){
            Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Entry point for the plain add-call packet. It delegates to the dispatch handler, so both
     * packets share one offer flow.
     */
    public static final void Arriver_Envoi_Ajout_Appel(byte Sub_Confirmation, HashMap <?,?> Variables){
        try {
            Arriver_Envoi_Ajout_Appel_Repartition(Sub_Confirmation, Variables);
        }catch(Exception e){
            Log_Erreur(e.toString(),print_StackTrace(e.getStackTrace()));
        }
    }
    /**
     * Closes the call in progress with the default flags: close then cancel, no forced send, and
     * the display is closed too.
     */
    public static void Ferme_Appel_En_Cours()
    {
        Ferme_Appel_En_Cours(true, false, false);
    }

    public static void Ferme_Appel_En_Cours(Boolean bolFerme_Puis_Annule)
    {
        Ferme_Appel_En_Cours(bolFerme_Puis_Annule, false, false);
    }

    public static void Ferme_Appel_En_Cours(Boolean bolFerme_Puis_Annule, Boolean bolForcer_ID_A_2)
    {
            Ferme_Appel_En_Cours(bolFerme_Puis_Annule, bolForcer_ID_A_2, false);
    }

    /**
     * Closes the call display if it is showing and tells the server the call is finished. With the
     * close-then-cancel flag the server is told only when an ID is in progress, while the force
     * flag always sends it. The last flag skips closing the display and leaves the server step
     * untouched.
     */
    public static void Ferme_Appel_En_Cours(Boolean bolFerme_Puis_Annule, Boolean bolForcer_ID_A_2, Boolean bolSeulement_Terminer_Sans_fermer_Affichage)
    {
        if(objMain != null) {
            // Closing the display may change lngAppel_ID_En_Cours. If it becomes -2 here, the end
            // notice is forced so the server still hears about the close.
            if (objMain.getContentView().getId() == R.layout.appel && bolSeulement_Terminer_Sans_fermer_Affichage == false) {
                objGlobal.objAppel.Ferme_Appel(false);

                if (objGlobal.lngAppel_ID_En_Cours == -2) {
                    bolForcer_ID_A_2 = true;
                }
            }
        }

        // A forced close is sent even when no call is in progress (ID -2)
        if ((objGlobal.lngAppel_ID_En_Cours != -2 && bolFerme_Puis_Annule) || bolForcer_ID_A_2) {

            // With no call in progress the server receives -1. Otherwise the real ID is sent and
            // then reset to -2, so a second call of this method with default flags sends nothing.
            if (objGlobal.lngAppel_ID_En_Cours == -2) {
                objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel(-1);
            } else {
                objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel(objGlobal.lngAppel_ID_En_Cours);
                objGlobal.lngAppel_ID_En_Cours = -2;
            }
        }
    }

    /**
     * Beeps for waiting calls roughly once a minute until beeps are turned off in config, the
     * server link drops, the stop flag is set or the thread is interrupted. All three conditions
     * are checked only between sleeps.
     */
    static class Beep_Message_Attente_Thread extends Thread{
        public void run () {
            while (objGlobal.objConfig.bolBeep_Appel_Attente && objGlobal.g_objCommunication_Serveur.Est_Connecte  && bolStop_Beep_Message_Attente_Thread == false) {
                try {

                    // Beeps unless the option to silence them during a call is on and the call
                    // screen is currently showing. A missing main activity also lets the beep
                    // through.
                    if (objGlobal.objConfig.bolBeep_Appel_Attente_Desactive_Lors_Appel == false || objMain == null || objMain.getContentView().getId() != R.layout.appel) {
                        // Single-beep mode plays one beep. Otherwise three are played, and only
                        // the last passes false as the third argument.
                        if (objGlobal.objConfig.bolBeep_Appel_Attente_Seulement_Un_Beep) {
                            Initialise_Son(objMain, R.raw.snd_beep, false, false, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
                        } else {
                            Initialise_Son(objMain, R.raw.snd_beep, true, false, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
                            Initialise_Son(objMain, R.raw.snd_beep, true, false, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
                            Initialise_Son(objMain, R.raw.snd_beep, false, false, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
                        }
                    }

                    clsUtils.Sleep(60000);
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }
}
