package jalnora.SIV.Module;
import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Enum.clsEnum.eType_Compteur;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class modTransport_Adapte
{
    public static clsActivite_En_Cours objActivite_En_Cours = null;
    public static long m_lngSequence_ID = 0;
    public static HashMap<?, ?> m_hmSequence = null;
    public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;

    public static class Activite_En_Cours {

        /**
         * Keyed by an Integer; a key with no entry reads as false through getRetour_Depot_Envoye.
         */
        private static HashMap<Integer, Boolean> mapRetour_Depot_Envoye = new HashMap<>();

        public final void Remplir_Premier_Arret() {
            Remplir_Premier_Arret(false);
        }

        private static void Termine_Arret_En_Cours_Et_Rempli_Le_Suivant(boolean bolSans_Confirmation)
        {
            //Des vérifications de la terminaison peuvent etre effectuee ici
            try
            {
                // Passing true skips the confirmation. The dialog callback calls back with true so
                // that the check is not repeated.
                if (!bolSans_Confirmation && (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL_Chartrand))
                {
                    //La seule verif pour l'instant est d'affirmer que le client est attache si c'est du client handicape
                    String strAppareil = clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, "");
                    // Comma-separated list, for example "BR, ,FX"; pieces are trimmed and empty
                    // ones skipped.
                    String[] strListeAppareil = strAppareil.split(",");
                    for (String strAppareilLu : strListeAppareil)
                    {
                        strAppareilLu = strAppareilLu.trim();
                        if (!strAppareilLu.isEmpty())
                        {
                            List<String> listAppareil_Handicape = Arrays.asList("BR", "BR", "BROB", "F+F", "FM", "FM", "FR", "FR", "FS2", "FS2", "FS2 + F", "FX", "FX", "POUSX", "TRI", "TRI", "TRI+F", "TRIOBESE", "TRIOBESE");
                            // Only origin stops ask for confirmation. Duplicates in the list do
                            // not change contains().
                            if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine && listAppareil_Handicape.contains(strAppareilLu))//Seulement pour les départs à l'origine
                            {
                                clsUtils.ionClose objCloseAction = new clsUtils.ionClose() {
                                    public void onClose(Integer intReponse) {
                                        if (intReponse == 1) {//Réponse OUI?
                                            Termine_Arret_En_Cours_Et_Rempli_Le_Suivant(true);
                                            // After a confirmed answer the car button is enabled
                                            // again.
                                            Enable_Bouton_Voiture();
                                        }
                                    }
                                };

                                clsUtils.Msgbox("Vos clients et leurs aides sont-ils bien attach\u00e9s/arrim\u00e9s?\r\nEn appuyant sur le crochet vert vous confirmez",
                                    eType_Couleur_MessageBox.Bleu, true, null, objCloseAction);
                                // Stops here so the stop is only terminated from the dialog
                                // callback. Any answer other than 1 leaves the stop open.
                                return;
                            }
                        }
                    }
                }
            }
            catch (RuntimeException ex)
            {
                // An exception during the check is logged, and the stop is still terminated below
                // without confirmation.
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
            //S'il n'y aucune message d'avertissement ou confirmation, on termine l'arret
            try
            {
                // Marked terminated locally before the server is told, then the local timestamp is
                // recorded.
                m_objInfo_Arret_En_Cours.Termine = true;
                objGlobal.g_objCommunication_Serveur.Envoi_Termine_SequenceData(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, Integer.valueOf(0)).intValue(), m_objInfo_Arret_En_Cours.TypeAdresse, true);

                if(m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Destination) {
                    // "S" prints the milliseconds unpadded, so 7 ms shows as ".7", not ".007".
                    clsUtils.Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.DateHeure_Reel_Termine_Des, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                }
                else {
                    clsUtils.Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.DateHeure_Reel_Termine_Ori, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                }

                // The meter is only started or resumed when the virtual meter frame is visible and
                // this stop's position in the list calls for it.
                if (objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel).getVisibility() == View.VISIBLE && Trouve_Si_Compteur_Doit_Rouler(objGlobal.m_lstInfo_Arret, objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours)))
                {
                    //au cas où, s'il n'est pas deja demarre demarrer le compteur
                    if (Compteur_Virtuel_TA.isThread_Running() == false)
                        Compteur_Virtuel_TA.StartThread_Compteur_Virtuel(modTransport_Adapte.m_lngSequence_ID);

                    //Si le compteur est a pause, demarrer le comptage
                    if (Compteur_Virtuel_TA.Pause())
                        Compteur_Virtuel_TA.Set_Pause(false);
                }

                if (objGlobal.objConfig.TA_MDT_Active_Popup_Demarrage_Fermeture_Taximetre)
                {
                    // The popup is shown only when the sequence is on the meter and the stop being
                    // terminated is the first departure, compared by unique key.
                    if (clsUtils.Recupere_Variable(modTransport_Adapte.m_hmSequence, eListe_Variable_Transport_Adapte.Sur_Compteur, eType_Compteur.Non).equals(eType_Compteur.Oui) && Trouve_Premier_Depart(objGlobal.m_lstInfo_Arret).ChampUnique.equals(m_objInfo_Arret_En_Cours.ChampUnique))
                    {
                        clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Depart_Taximetre), eType_Couleur_MessageBox.Orange, false, null, null);
                    }
                }

                //Passe a l'arret suivant
                Remplir_Arret_Suivant(true, false);
            }
            catch (RuntimeException ex)
            {
                // A failure after Termine is set leaves the flag set, and may skip moving on to
                // the next stop.
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }

        private static boolean getRetour_Depot_Envoye(Integer intKey) {
            try {
                // A missing key makes get() return null, and unboxing that null throws; the catch
                // turns it into false, so an unknown key reads as "not sent".
                return mapRetour_Depot_Envoye.get(intKey);
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Automatic departure: watches how far the vehicle has moved, then runs a timed countdown
         * before tapping the car button. Both threads stop when the current stop or screen
         * changes.
         */
        private static class clsDepart_Automatique_Apres_Mouvement
        {
            private static Thread m_objThread_Auto_Depart_Distance = null;
            private static Thread m_objThread_Auto_Depart_Progress = null;

            /**
             * interrupt() wakes a thread out of Thread.sleep with InterruptedException, which its
             * run() catches silently. The fields are nulled so a later Start begins from scratch.
             */
            private static void Ferme_Thread_Auto_Depart()
            {
                if (m_objThread_Auto_Depart_Distance != null)
                {
                    try
                    {
                        m_objThread_Auto_Depart_Distance.interrupt();
                    }
                    catch (Exception ex) { }
                    m_objThread_Auto_Depart_Distance = null;
                }
                if (m_objThread_Auto_Depart_Progress != null)
                {
                    try
                    {
                        m_objThread_Auto_Depart_Progress.interrupt();
                    }
                    catch (Exception ex) { }
                    m_objThread_Auto_Depart_Progress = null;
                }
            }

            public static void Start(final double pdblMetre_Difference, final double dblNombre_Minute_Auto_Depart)
            {
                // Stopping first keeps only one distance thread and one progress thread per class,
                // and hides any bar that was left visible.
                Stop();

                //Le timer est fait avec un thread qui boucle
                m_objThread_Auto_Depart_Distance = new Thread(new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            // The current stop's unique key is captured once. The loop exits as
                            // soon as another stop becomes current or the activity layout is
                            // replaced.
                            final String strArret_Unique = m_objInfo_Arret_En_Cours.ChampUnique;
                            // The reference point is taken once, when the thread starts. Departure
                            // counts from how far the vehicle has moved away from that spot.
                            Location l_objLocation = clsUtils.Cree_Location(objGlobal.objMain.getLocation_SIV());
                            while (strArret_Unique.equals(m_objInfo_Arret_En_Cours.ChampUnique) && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours)
                            {
                                float fltMetres_Entre = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), l_objLocation);
                                // Fires once the vehicle is at least the threshold distance away.
                                // A distance of exactly 9999 never fires.
                                if (fltMetres_Entre >= pdblMetre_Difference && fltMetres_Entre != 9999)
                                {
                                    // The progress thread replaces the distance check. The
                                    // distance thread returns right after starting it, so at most
                                    // one countdown runs per stop.
                                    m_objThread_Auto_Depart_Progress = new Thread(new Thread()
                                    {
                                        public void run()
                                        {
                                            try
                                            {
                                                Date l_dateDate_Debut = new Date();
                                                final ProgressBar objProgressBar = (ProgressBar) objActivite_En_Cours.GetfindViewById(R.id.progressBar_Auto_Depart);

                                                objGlobal.objMain.runOnUiThread(new Runnable()
                                                {
                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            objProgressBar.setVisibility(View.VISIBLE);
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }
                                                    }
                                                });

                                                // Countdown runs while the same stop is current and
                                                // the activity layout is still shown, for up to
                                                // dblNombre_Minute_Auto_Depart * 60 seconds.
                                                while (objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours && strArret_Unique.equals(m_objInfo_Arret_En_Cours.ChampUnique) && TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - l_dateDate_Debut.getTime()) < dblNombre_Minute_Auto_Depart * 60)
                                                {
                                                    // Percent of the countdown used, in whole seconds
                                                    // because toSeconds truncates. With 2 minutes the
                                                    // limit is 120 s, so 30 s elapsed gives 30 / 120 *
                                                    // 100 = 25.
                                                    double intTemps_Ecoule = (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - l_dateDate_Debut.getTime()) / (double) (dblNombre_Minute_Auto_Depart * 60)) * 100;
                                                    if (objProgressBar != null)
                                                        objProgressBar.setProgress((int) intTemps_Ecoule);
                                                    Thread.sleep(500);
                                                }
                                                // The button is only tapped if the countdown ran out
                                                // on the same stop and screen; a change of stop or
                                                // screen ends the countdown silently.
                                                if (strArret_Unique.equals(m_objInfo_Arret_En_Cours.ChampUnique) && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours)
                                                {
                                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                                    {
                                                        public void run()
                                                        {
                                                            try
                                                            {
                                                                // Departure is done by simulating a tap on the car
                                                                // button, so the button's own handler does the work.
                                                                // Any failure is ignored.
                                                                objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).callOnClick();
                                                            }
                                                            catch (Exception ex)
                                                            {
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                            catch (InterruptedException ex) { }
                                            catch (Exception ex)
                                            {
                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }
                                            // Runs when the countdown ends, however it ended. This
                                            // hides the bar and clears both thread fields; the
                                            // interrupt it sends to this same thread is harmless
                                            // because no sleep follows.
                                            Stop();
                                        }
                                    });
                                    m_objThread_Auto_Depart_Progress.start();
                                    return;
                                }

                                Thread.sleep(500);
                            }
                        }
                        catch (InterruptedException ex) { }
                        catch (Exception ex)
                        {
                            // Stop() runs before logging, so the bar is hidden and the threads
                            // cleared even if logging fails.
                            Stop();
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                        //fin du thread
                    }
                });
                m_objThread_Auto_Depart_Distance.start();

            }

            /**
             * Hiding the bar is posted to the UI thread, so it happens after the threads have been
             * interrupted.
             */
            public static void Stop()
            {
                //enleve la barre de progression
                objGlobal.objMain.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            objActivite_En_Cours.GetfindViewById(R.id.progressBar_Auto_Depart).setVisibility(View.GONE);
                        }
                        catch (Exception ex) { }
                    }
                });

                //Ferme les thread s'ils sont en train de rouler
                Ferme_Thread_Auto_Depart();
            }
        }

        /**
         * Automatic arrival: watches the distance to a target location, then runs a timed
         * countdown before marking the stop arrived.
         */
        private static class clsArrive_Automatique
        {
            private static Thread m_objThread_Auto_Arrive_Distance = null;
            private static Thread m_objThread_Auto_Arrive_Progress = null;

            private static void Ferme_Thread_Auto_Arrive()
            {
                if (m_objThread_Auto_Arrive_Distance != null)
                {
                    try
                    {
                        m_objThread_Auto_Arrive_Distance.interrupt();
                    }
                    catch (Exception ex) { }
                    m_objThread_Auto_Arrive_Distance = null;
                }
                if (m_objThread_Auto_Arrive_Progress != null)
                {
                    try
                    {
                        m_objThread_Auto_Arrive_Progress.interrupt();
                    }
                    catch (Exception ex) { }
                    m_objThread_Auto_Arrive_Progress = null;
                }
            }

            public static void Start(final double pdblMetre_Difference, final double dblNombre_Minute_Auto_Arrive, final Location objLocation)
            {
                Stop();

                //Le timer est fait avec un thread qui boucle
                m_objThread_Auto_Arrive_Distance = new Thread(new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            final String strArret_Unique = m_objInfo_Arret_En_Cours.ChampUnique;
                            while (strArret_Unique.equals(m_objInfo_Arret_En_Cours.ChampUnique) && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours)
                            {
                                float fltMetres_Entre = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), objLocation);
                                // Arrival fires once the current position is within the radius of
                                // the target. A distance of exactly 0 or 9999 never fires.
                                if (fltMetres_Entre <= pdblMetre_Difference && fltMetres_Entre != 9999 && fltMetres_Entre != 0)
                                {
                                    RefObject<String> refMessage = new RefObject<String>("");
                                    RefObject<Boolean> refTrop_Tot = new RefObject<Boolean>(false);

                                    // A negative config value skips the too-early check. Otherwise
                                    // the countdown starts only when Verifie_Si_Trop_Tot returns
                                    // false; if it is too early, the loop sleeps and checks again
                                    // on the next pass.
                                    if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot < 0 || Verifie_Si_Trop_Tot(refMessage, refTrop_Tot) == false)
                                    {
                                        m_objThread_Auto_Arrive_Progress = new Thread(new Thread()
                                        {
                                            public void run()
                                            {
                                                try
                                                {
                                                    Date l_dateDate_Debut = new Date();
                                                    // Arrival reuses the departure progress bar, so
                                                    // either Stop() hides the same view.
                                                    final ProgressBar objProgressBar = (ProgressBar) objActivite_En_Cours.GetfindViewById(R.id.progressBar_Auto_Depart);

                                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                                    {
                                                        public void run()
                                                        {
                                                            try
                                                            {
                                                                objProgressBar.setVisibility(View.VISIBLE);
                                                            }
                                                            catch (Exception ex)
                                                            {
                                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                            }
                                                        }
                                                    });

                                                    // The countdown also ends early if the stop is
                                                    // marked arrived by other means, such as a tap on
                                                    // the car button.
                                                    while (m_objInfo_Arret_En_Cours.Get_Arrive_Arret() == false && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours && strArret_Unique.equals(m_objInfo_Arret_En_Cours.ChampUnique) &&
                                                        TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - l_dateDate_Debut.getTime()) < dblNombre_Minute_Auto_Arrive * 60)
                                                    {
                                                        // Same percent as the departure countdown. The bar
                                                        // therefore only moves on whole seconds, even though
                                                        // the loop wakes every 500 ms.
                                                        double intTemps_Ecoule = (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - l_dateDate_Debut.getTime()) / (double) (dblNombre_Minute_Auto_Arrive * 60)) * 100;
                                                        if (objProgressBar != null)
                                                            objProgressBar.setProgress((int) intTemps_Ecoule);
                                                        Thread.sleep(500);
                                                    }

                                                    // The arrival is only sent if the countdown ran out
                                                    // while the same stop was still pending and the
                                                    // screen had not changed.
                                                    if (m_objInfo_Arret_En_Cours.Get_Arrive_Arret() == false && strArret_Unique.equals(m_objInfo_Arret_En_Cours.ChampUnique) && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours)
                                                    {
                                                        objGlobal.objMain.runOnUiThread(new Runnable()
                                                        {
                                                            public void run()
                                                            {
                                                                try
                                                                {
                                                                    // When the configured server name equals this
                                                                    // literal, arrival is set and sent directly, with
                                                                    // 0L, instead of going through the car button.
                                                                    if (objGlobal.objConfig.Serveur_Nom.equals("Taxi Loyal"))
                                                                    {
                                                                        m_objInfo_Arret_En_Cours.Set_Arrive_Arret(true);
                                                                        objGlobal.g_objCommunication_Serveur.Envoi_Arrive_SequenceData(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, Integer.valueOf(0)).intValue(), m_objInfo_Arret_En_Cours.TypeAdresse, 0L, true);
                                                                    }
                                                                    else
                                                                    {
                                                                        objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).callOnClick();
                                                                    }
                                                                }
                                                                catch (Exception ex)
                                                                {
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                                catch (InterruptedException ex) { }
                                                catch (Exception ex)
                                                {
                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                }
                                                Stop();
                                            }
                                        });
                                        m_objThread_Auto_Arrive_Progress.start();
                                        return;
                                    }
                                }

                                Thread.sleep(500);
                            }
                        }
                        catch (InterruptedException ex) { }
                        catch (Exception ex)
                        {
                            Stop();
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                        //fin du thread
                    }
                });
                m_objThread_Auto_Arrive_Distance.start();
            }

            public static void Stop()
            {
                //enleve la barre de progression
                objGlobal.objMain.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            objActivite_En_Cours.GetfindViewById(R.id.progressBar_Auto_Depart).setVisibility(View.GONE);
                        }
                        catch (Exception ex) { }
                    }
                });

                //Ferme les thread s'ils sont en train de rouler
                Ferme_Thread_Auto_Arrive();
            }
        }
    }
}
