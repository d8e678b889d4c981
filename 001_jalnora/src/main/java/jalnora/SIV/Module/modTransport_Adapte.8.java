package jalnora.SIV.Module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Class.clsUtils.ionClose;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Enum.clsEnum.eType_Compteur;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class modTransport_Adapte {
    public static HashMap<?, ?> m_hmSequence;

    public static long m_lngSequence_ID = 0;

    public static View objsommaire = null;

    public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;

    public static clsActivite_En_Cours objActivite_En_Cours = null;

    public interface ionRemarque {
        void onRemarque(String pstrRemarque);
    }

    public static class Activite_En_Cours {
        public static boolean Remplir_Arret_Precedent() {
            try {
                int intIndex = objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours);

                // Index 0 means there is no earlier stop, and -1 means the current stop is not in
                // the list. Either way nothing moves and the caller gets false.
                if (intIndex <= 0) {
                    return false;
                }

                // The current stop is moved before its status is checked, so the recursive call
                // below keeps stepping backwards past every stop whose Statut is not 0.
                m_objInfo_Arret_En_Cours = objGlobal.m_lstInfo_Arret.get(intIndex - 1);

                if (m_objInfo_Arret_En_Cours.Statut == 0) {
                    Remplir_Information_Arret(m_objInfo_Arret_En_Cours, Calcul_Nombre_Arret_Actif(), false);

                    clsInfo_Arret objInfo_Arret = Trouve_Premier_Arret_Non_Termine(objGlobal.m_lstInfo_Arret);

                    if (objInfo_Arret != null) {
                        // When the stop just shown is the first unfinished one, the stop button is
                        // hidden and the car button takes its place.
                        if (objInfo_Arret.equals(m_objInfo_Arret_En_Cours)) {
                            objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);
                            objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.VISIBLE);
                            objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);

                            objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(false);
                            objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
                        }
                    }

                    return true;
                } else {
                    return Remplir_Arret_Precedent();
                }
            } catch (RuntimeException ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
            return false;
        }

        public static boolean Remplir_Arret_Suivant(final boolean pbolBouton, final boolean pbolIgnore_Arret) {
            try {
                int intIndex = objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours);

                // indexOf returns -1 when the current stop is not in the list. With an empty list,
                // -1 >= -1 still lands here. With a non-empty list the else branch then moves to
                // index 0, the first stop.
                if (intIndex >= objGlobal.m_lstInfo_Arret.size() - 1) {
                    if (pbolBouton) {
                        // A failure while pushing the virtual meter price is only logged, so the
                        // tour can still be ended below.
                        try {
                            if (objGlobal.objConfig.Active_Compteur_Virtuel_Appel) {
                                // The price is sent only when the virtual meter is active and
                                // holds a positive amount. A zero price leaves the stored one
                                // untouched.
                                if (Compteur_Virtuel_TA.Recupere_Prix_Compteur() > 0) {
                                    clsUtils.Set_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Prix_Voiture, Compteur_Virtuel_TA.Recupere_Prix_Compteur());

                                    objGlobal.g_objCommunication_Serveur.Envoi_Change_Prix_Sequence(m_lngSequence_ID, Compteur_Virtuel_TA.Recupere_Prix_Compteur(), true, Compteur_Virtuel_TA.Recupere_KM_Compteur(), Compteur_Virtuel_TA.Recupere_Montant_Extra_Total());
                                }
                            }
                        } catch (Exception objException) {
                            clsUtils.Log_Erreur(objException.toString(), clsUtils.print_StackTrace(objException.getStackTrace()));
                        }

                        // The sequence is ended here unless the configuration defers that until
                        // the driver quits.
                        if (! objGlobal.objConfig.TA_MDT_Termine_Tournee_Seulement_Au_Quitter) {
                            Termine_Sequence(m_lngSequence_ID);
                        }

                        // This runs on a background thread. On an hourly meter the sequence is
                        // requested again before the summary is built from it.
                        new Thread() {
                            @Override
                            public void run() {
                                if (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Sur_Compteur, eType_Compteur.Non).equals(eType_Compteur.Compteur_A_Heure)) {
                                    objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequence(m_lngSequence_ID, true);
                                }

                                Sommaire.Popule_Sommaire(m_hmSequence, objGlobal.m_lstInfo_Arret, true, true);
                            }
                        }.start();

                        // A negative minute setting turns off the late-departure check.
                        if (objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Si_Retard_Depart >= 0) {
                            if (Verifie_Si_Retard_Depart()) {
                                ionClose objionClose = new ionClose() {
                                    @Override
                                    public void onClose(Integer pintResultat) {
                                        // Only a result of 1 from the message box goes on to ask
                                        // for a remark. Any other result drops it.
                                        if (pintResultat == 1) {
                                            ionRemarque objionRemarque = new ionRemarque() {
                                                @Override
                                                public void onRemarque(String pstrRemarque) {
                                                    // A non-empty remark is appended on a new line to
                                                    // the one kept in the tag. An empty remark replaces
                                                    // the stored one and clears it.
                                                    if (! pstrRemarque.isEmpty()) {
                                                        pstrRemarque = objsommaire.findViewById(R.id.txtRemarque_Voiture).getTag() + "\r\n" + pstrRemarque;
                                                    }

                                                    objsommaire.findViewById(R.id.txtRemarque_Voiture).setTag(pstrRemarque);

                                                    ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(pstrRemarque);

                                                    objGlobal.g_objCommunication_Serveur.Envoi_Remarque_Voiture(m_lngSequence_ID, pstrRemarque, true);
                                                }
                                            };

                                            // Remark lists are tried in this order:
                                            // "Retard_Tournee", then "Fin_Tournee". Free text is
                                            // the fallback when neither category has entries.
                                            if (objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("Retard_Tournee").size() > 0) {
                                                Ouvre_Popup_Choix_Remarque("Retard_Tournee", m_lngSequence_ID, 0, eType_Adresse_TA.Origine, objionRemarque);
                                            } else {
                                                if (objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("Fin_Tournee").size() > 0) {
                                                    Ouvre_Popup_Choix_Remarque("Fin_Tournee", m_lngSequence_ID, 0, eType_Adresse_TA.Origine, objionRemarque);
                                                } else {
                                                    AlertDialog.Builder objAlert = new AlertDialog.Builder(objGlobal.objMain);

                                                    objAlert.setTitle(clsUtils.GetString(R.string.Titre_Demande_Entrer_Remarque));

                                                    final EditText input = new EditText(objGlobal.objMain);
                                                    // The free-text box starts with the current remark,
                                                    // and Ok replaces the whole remark with what was
                                                    // typed instead of appending to it.
                                                    input.setText(objsommaire.findViewById(R.id.txtRemarque_Voiture).getTag().toString());

                                                    objAlert.setView(input);

                                                    objAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            objsommaire.findViewById(R.id.txtRemarque_Voiture).setTag(input.getText().toString());

                                                            ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(input.getText().toString());

                                                            objGlobal.g_objCommunication_Serveur.Envoi_Remarque_Voiture(m_lngSequence_ID, input.getText().toString(), false);
                                                        }
                                                    });

                                                    objAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    });

                                                    objAlert.show();
                                                }
                                            }
                                        }
                                    }
                                };

                                clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_TA_Avis_Retard_Propose_Commentaire), eType_Couleur_MessageBox.Turquoise, true, null, objionClose);
                            }
                        }

                        // On the last stop the method returns false whether or not the button was
                        // pressed, so callers see that there is no next stop.
                        return false;
                    } else {
                        return false;
                    }
                } else {
                    // Only automatic moves are limited to the visible block range. A button press
                    // may go past it. -1 means no limit.
                    if (! pbolBouton) {
                        int intNoBlock_Max_Affiche = Trouve_NoBlock_Max_A_Afficher(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""));

                        if (intNoBlock_Max_Affiche != -1) {
                            if (objGlobal.m_lstInfo_Arret.get(intIndex + 1).NoBlock > intNoBlock_Max_Affiche) {
                                return false;
                            }
                        }
                    }

                    m_objInfo_Arret_En_Cours = objGlobal.m_lstInfo_Arret.get(intIndex + 1);

                    // A stop is shown only when its Statut is 0 and it is not finished, unless
                    // finished stops are being ignored.
                    if (m_objInfo_Arret_En_Cours.Statut == 0 && (! m_objInfo_Arret_En_Cours.Termine || pbolIgnore_Arret)) {
                        modTransport_Adapte.Remplir_Information_Arret(m_objInfo_Arret_En_Cours, Calcul_Nombre_Arret_Actif(), pbolBouton, pbolIgnore_Arret);

                        clsInfo_Arret objInfo_Arret = Trouve_Premier_Arret_Non_Termine(objGlobal.m_lstInfo_Arret);

                        if (objInfo_Arret != null) {
                            if (objInfo_Arret.equals(m_objInfo_Arret_En_Cours)) {
                                objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);
                                objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.VISIBLE);
                                objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);

                                objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(false);
                            }
                        }

                        if (pbolBouton) {
                            if (objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Remarque || objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Deficience || objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Appareil) {
                                // Breaks, complementary activities and pull-in/pull-out stops have
                                // no client, so no client popup is built for them.
                                if (m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.Break &&
                                    m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.ComplementaryActv &&
                                    m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.PullIn &&
                                    m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.PullOut) {
                                    try {
                                        // The message holds deficiency and device on separate
                                        // lines, then the remark after a blank line. The popup
                                        // appears only if something was collected.
                                        String pstrMessage = "";

                                        if (objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Deficience) {
                                            String pstrDeficience = clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Deficience, "");

                                            if (! pstrDeficience.isEmpty()) {
                                                pstrMessage = clsUtils.GetString(R.string.Titre_TA_Deficience) + ": " + pstrDeficience;
                                            }
                                        }

                                        if (objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Appareil) {
                                            String pstrAppareil = clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, "");

                                            if (! pstrAppareil.isEmpty()) {
                                                if (! pstrMessage.isEmpty()) {
                                                    pstrMessage = pstrMessage + "\r\n";
                                                }

                                                pstrMessage = pstrMessage + clsUtils.GetString(R.string.Titre_TA_Appareil) + ": " + pstrAppareil;
                                            }
                                        }

                                        if (objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Remarque) {
                                            if (! pstrMessage.isEmpty()) {
                                                pstrMessage = pstrMessage + "\r\n\r\n";
                                            }

                                            // An origin stop shows the origin comment. Every other
                                            // type shows the destination comment.
                                            if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine) {
                                                pstrMessage = pstrMessage + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, "");
                                            } else {
                                                pstrMessage = pstrMessage + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Destination, "");
                                            }
                                        }

                                        if (! pstrMessage.isEmpty()) {
                                            clsUtils.Msgbox_Status(clsUtils.GetString(R.string.Titre_Information_Prochain_Client), pstrMessage, null, eType_Couleur_MessageBox.Gris, true);
                                        }
                                    } catch (Exception objException) {
                                    }
                                }
                            }
                        }

                        return true;
                    } else {
                        // The recursive call passes true, so after the first skipped stop,
                        // finished stops with Statut 0 are accepted. Stops whose Statut is not 0
                        // are still skipped.
                        return Remplir_Arret_Suivant(pbolBouton, true);
                    }
                }
            } catch (RuntimeException ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }

            return false;
        }

        /**
         * Fills the screen with a between-blocks placeholder. Pressing the car button afterwards
         * shows the real stop details.
         */
        private static void Rempli_Inter_Bloc(final clsInfo_Arret pobjInfo_Arret, final int pintNombre_Arret, final boolean pbolPeut_Termine_Sequence) {
            try {
                objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas).setBackgroundResource(R.drawable.back_gris_800_600);

                objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_ok);

                ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText("");

                ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText("");
                ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtAppareil)).setText("");
                ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtDeficience)).setText("");

                ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtStatut_Route)).setText("");
                ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2)).setText("");

                objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.INVISIBLE);

                // The car button's tag is reset to a double 0.
                objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag((double) 0);

                objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Remplir_Information_Arret(pobjInfo_Arret, pintNombre_Arret, pbolPeut_Termine_Sequence);
                    }
                });

                // Both times are turned into minutes from "HHmm" strings so they can be subtracted
                // directly.
                double dblTemps_Actuel = clsUtils.Converti_Heure_String_To_Minute(new SimpleDateFormat("HHmm").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                double dblTemps_NoBlock = clsUtils.Converti_Heure_String_To_Minute(pobjInfo_Arret.Heure);

                objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

                ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("*** " + clsUtils.GetString(R.string.Inter_Bloc_Fin) + " ***");

                try {
                    Calendar objCalendar = objGlobal.objMain.Recupere_Datetime_Courant();

                    // This shows when the block becomes visible: the stop time minus the
                    // configured look-ahead. Example: now 14:00 (840), stop 15:30 (930),
                    // look-ahead 60. That adds 30 minutes to now, giving "14:30". The cast drops
                    // any fraction of a minute.
                    objCalendar.add(Calendar.MINUTE, (int) (dblTemps_NoBlock - dblTemps_Actuel - objGlobal.objConfig.TA_MDT_Voir_Nombre_Minute_Max_NoBlock));

                    ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtNom_Matricule)).setText(clsUtils.GetString(R.string.Inter_Bloc_Debut_Dans).replace("%HEURE%", new SimpleDateFormat("HH:mm").format(objCalendar.getTime())));
                    ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtNom_Matricule_Bas)).setText(clsUtils.GetString(R.string.Inter_Bloc_Debut_Dans).replace("%HEURE%", new SimpleDateFormat("HH:mm").format(objCalendar.getTime())));
                } catch (Exception eex) {
                    // Ne rien afficher.
                }

                ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(" ");

                // The comment is cleared and its click handler removed, so tapping it does nothing
                // while between blocks.
                objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire).setOnClickListener(null);

                // Cancellation is disabled while no real stop is on screen, but remarks can still
                // be added.
                objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);
                objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);

                // The map is cleared because no stop address is shown.
                objGlobal.objMain.Clear_Map();
            } catch (RuntimeException ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }

        /**
         * This overload always passes false for the fourth argument, so finished stops are not
         * ignored here.
         */
        public static Boolean Remplir_Information_Arret(final clsInfo_Arret pobjInfo_Arret, final int pintNombre_Arret, final boolean pbolPeut_Termine_Sequence) {
            return modTransport_Adapte.Remplir_Information_Arret(pobjInfo_Arret, pintNombre_Arret, pbolPeut_Termine_Sequence, false);
        }
    }
}
