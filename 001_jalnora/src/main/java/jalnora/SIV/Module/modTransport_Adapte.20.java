package jalnora.SIV.Module;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class modTransport_Adapte {
    public static long m_lngSequence_ID = 0L;
    public static clsActivite_En_Cours objActivite_En_Cours = null;

    public static class Compteur_Virtuel_TA {
        private enum eType_Location {Normal, Pause, Annulation_Segment}

        private static class clsCV_Client_Annule_Au_Depart {
            long lngSequence_Data_ID = -1;
        }

        private static final ArrayList<clsCV_Location> lstCV_Location = new ArrayList<>();
        private static final ArrayList<clsCV_Client_Annule_Au_Depart> lstCV_Client_Annule_Au_Depart = new ArrayList<>();
        private static Thread objThread_Compteur_Virtuel = null;
        private static Boolean bolArret_Compteur_Virtuel = false;
        private static Boolean m_bolPause = false;
        private static Double m_dblPrix_Compteur_Virtuel = 0.00;
        private static Double m_dblKM_Compteur_Virtuel = 0.00;
        private static Long m_lngSequence_ID = 0L;

        private static int m_intTemp_Attente_Avant_Prendre_Prix_Compteur_Virtuel = 5000;
        private static Boolean bolLoopFait = false;

        /**
         * Resets the flag so that the next Recupere_Prix_Compteur call waits for a fresh loop
         * instead of returning at once.
         */
        public static void Set_Attendre_Loop() {
            bolLoopFait = false;
        }

        /**
         * Blocks the caller until bolLoopFait becomes true or more than 5000 ms have passed,
         * polling every 50 ms. The price is returned either way, so after a timeout it may be the
         * value from before the last loop.
         */
        public static double Recupere_Prix_Compteur() {
            try {
                Date objHeureDebut = new Date();

                while (!bolLoopFait) {
                    Date objHeureFin = new Date();

                    long diff = objHeureFin.getTime() - objHeureDebut.getTime();
                    // Converting milliseconds to milliseconds leaves diff unchanged.
                    long milliseconds = TimeUnit.MILLISECONDS.toMillis(diff);

                    if (milliseconds > m_intTemp_Attente_Avant_Prendre_Prix_Compteur_Virtuel)
                        break;

                    clsUtils.Sleep(50);
                }

            } catch (Exception ignored) {
            }

            return m_dblPrix_Compteur_Virtuel;
        }

        public static double Recupere_KM_Compteur() {
            return m_dblKM_Compteur_Virtuel;
        }

        public static long Recupere_SequenceID() {
            return m_lngSequence_ID;
        }

        /**
         * Entries whose Montant_Extra is -1 are left out of the sum. For example, 5.00, -1 and
         * 2.50 give 7.50.
         */
        public static Double Recupere_Montant_Extra_Total() {
            Double dblTotal = 0.00;

            try {
                for (clsCV_Location objclsCV_Location : lstCV_Location) {
                    if (objclsCV_Location.Montant_Extra != -1) {
                        dblTotal = dblTotal + objclsCV_Location.Montant_Extra;
                    }
                }
            } catch (RuntimeException e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

            return dblTotal;
        }

        public static void Ajoute_Client_Annule_Au_Depart(Long lngSequence_Data_ID) {
            clsCV_Client_Annule_Au_Depart objclsCV_Client_Annule_Au_Depart = new clsCV_Client_Annule_Au_Depart();
            objclsCV_Client_Annule_Au_Depart.lngSequence_Data_ID = lngSequence_Data_ID;
            lstCV_Client_Annule_Au_Depart.add(objclsCV_Client_Annule_Au_Depart);
        }

        /**
         * Passes the current pause state, so adding an extra does not change whether the counter
         * is paused.
         */
        public static void Ajoute_Montant_Extra(Double dblMontantExtra, Long lngItem_ID_) {
            Ajoute_Montant_Extra(dblMontantExtra, lngItem_ID_, m_bolPause);
        }

        /**
         * Every extra is also recorded as a point at the last known location and is persisted
         * immediately.
         */
        public static void Ajoute_Montant_Extra(Double dblMontantExtra, Long lngItem_ID_, Boolean bolPause) {
            synchronized (lstCV_Location) {
                try {
                    clsCV_Location objclsCV_Location = new clsCV_Location();
                    objclsCV_Location.location = objGlobal.objMain.getLastKnownLocation();
                    objclsCV_Location.Montant_Extra = dblMontantExtra;
                    objclsCV_Location.lngItem_ID = lngItem_ID_;

                    if (bolPause) {
                        objclsCV_Location.Type_Location = eType_Location.Pause;
                    }

                    m_bolPause = bolPause;

                    Configure_Pause(m_bolPause);

                    lstCV_Location.add(objclsCV_Location);

                    Sauvegarde_CV_Preferences(false);
                } catch (RuntimeException e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }
            }
        }

        /**
         * Removes every in-memory entry with this item ID, not just the first one.
         */
        public static void Retire_Montant_Extra(Long lngItem_ID) {
            synchronized (lstCV_Location) {
                try {
                    Iterator<clsCV_Location> iterator = lstCV_Location.iterator();
                    while (iterator.hasNext()) {
                        clsCV_Location objclsCV_Location = iterator.next();
                        if (objclsCV_Location.lngItem_ID == lngItem_ID.longValue()) {
                            iterator.remove();
                        }
                    }

                    Sauvegarde_CV_Preferences(false);
                } catch (RuntimeException e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }
            }
        }

        /**
         * Returns true if the ID was registered as cancelled at departure or appears on any
         * recorded point.
         */
        public static Boolean Verifie_Si_Contient_Item_ID(Long lngItem_ID) {
            try {
                for (clsCV_Client_Annule_Au_Depart objclsCV_Client_Annule_Au_Depart : lstCV_Client_Annule_Au_Depart) {
                    if (objclsCV_Client_Annule_Au_Depart.lngSequence_Data_ID == lngItem_ID) {
                        return true;
                    }
                }

                for (clsCV_Location objclsCV_Location : lstCV_Location) {
                    if (objclsCV_Location.lngItem_ID == lngItem_ID.longValue()) {
                        return true;
                    }
                }
            } catch (RuntimeException e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

            return false;
        }

        /**
         * This reflects only whether the reference is set, not whether the thread is still alive.
         */
        public static Boolean isThread_Running() {
            if (objThread_Compteur_Virtuel == null) {
                return false;
            } else {
                return true;
            }
        }

        public static Boolean Pause() {
            synchronized (lstCV_Location) {
                return m_bolPause;
            }
        }

        /**
         * Each pause change is recorded as a point, so the pause history can be replayed from the
         * saved list.
         */
        public static void Set_Pause(Boolean pBolPause) {
            synchronized (lstCV_Location) {
                try {
                    clsCV_Location objclsCV_Location = new clsCV_Location();
                    objclsCV_Location.location = objGlobal.objMain.getLastKnownLocation();

                    if (pBolPause)
                        objclsCV_Location.Type_Location = eType_Location.Pause;

                    lstCV_Location.add(objclsCV_Location);

                    m_bolPause = pBolPause;

                    Configure_Pause(pBolPause);

                    Sauvegarde_CV_Preferences(false);
                } catch (RuntimeException e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }
            }
        }

        /**
         * Marks the current location as a segment cancellation. The pause state is left unchanged.
         */
        public static void Ajoute_Annulation_Segment() {
            synchronized (lstCV_Location) {
                try {
                    clsCV_Location objclsCV_Location = new clsCV_Location();
                    objclsCV_Location.location = objGlobal.objMain.getLastKnownLocation();
                    objclsCV_Location.Type_Location = eType_Location.Annulation_Segment;

                    lstCV_Location.add(objclsCV_Location);

                    Sauvegarde_CV_Preferences(false);
                } catch (RuntimeException e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }
            }
        }

        /**
         * Selects the counter frame background that matches the pause state. Failures, such as the
         * view being absent, are only logged.
         */
        private static void Configure_Pause(Boolean m_bolPause) {
            try {
                if (m_bolPause) {
                    objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel).setBackgroundResource(R.drawable.pastille_en_direction_zone_bleu);
                } else {
                    objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel).setBackgroundResource(R.drawable.pastille_en_direction_zone);
                }
            } catch (RuntimeException e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }

        private static void StartThread_Compteur_Virtuel(long lngSequence_ID) {
            StartThread_Compteur_Virtuel(lngSequence_ID, false);
        }

        private static void StartThread_Compteur_Virtuel(long lngSequence_ID, Boolean bolPause) {
            try {
                synchronized (lstCV_Location) {
                    m_lngSequence_ID = lngSequence_ID;
                    m_bolPause = bolPause;

                    // An initial point is added only when the list is empty, so resuming an
                    // existing trip does not insert a duplicate start point.
                    if (lstCV_Location.size() == 0) {
                        clsCV_Location objclsCV_Location = new clsCV_Location();
                        objclsCV_Location.location = objGlobal.objMain.getLastKnownLocation();

                        if (m_bolPause)
                            objclsCV_Location.Type_Location = eType_Location.Pause;

                        lstCV_Location.add(objclsCV_Location);

                        Sauvegarde_CV_Preferences(false);
                    }

                    Configure_Pause(m_bolPause);

                    // At most one counter thread is created while the reference is non-null.
                    // StopThread_Compteur_Virtuel nulls the reference so that a later start can
                    // create a new one.
                    if (objThread_Compteur_Virtuel == null) {
                        objThread_Compteur_Virtuel = new Thread(new Compteur_Virtuel_Thread());
                        objThread_Compteur_Virtuel.setName("Compteur_Virtuel");
                        objThread_Compteur_Virtuel.start();
                    }
                }
            } catch (RuntimeException e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }

        /**
         * Clears the in-memory state and the pause but leaves the saved preference file in place.
         */
        private static void StopThread_Compteur_Virtuel() {
            try {
                synchronized (lstCV_Location) {
                    bolArret_Compteur_Virtuel = true;

                    objThread_Compteur_Virtuel = null;

                    lstCV_Location.clear();
                    lstCV_Client_Annule_Au_Depart.clear();

                    m_bolPause = false;

                    objGlobal.objMain.setonLocationChanged(null);

                    // The counter text is reset on the UI thread because this method may be called
                    // from another thread.
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TextView textView = (TextView) objActivite_En_Cours.GetfindViewById(R.id.txtCompteurVirtuel);
                                textView.setText("---");
                            } catch (RuntimeException ignore) {

                            }
                        }

                    });
                }
            } catch (RuntimeException e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }

        /**
         * Resets all counter state under the list lock and then reloads the points for this
         * sequence. The thread is started only when saved data for the sequence exists.
         */
        public static void Recupere_Donnee_Et_Demarre_Compteur_Virtuel(Long lngSequence_ID) {
            synchronized (lstCV_Location) {
                m_lngSequence_ID = lngSequence_ID;

                lstCV_Location.clear();

                lstCV_Client_Annule_Au_Depart.clear();

                m_dblPrix_Compteur_Virtuel = 0.00;
                m_dblKM_Compteur_Virtuel = 0.00;

                bolArret_Compteur_Virtuel = false;
                m_bolPause = false;

                if (Recupere_CV_Preferences(lngSequence_ID)) {
                    if (lstCV_Location.size() > 0) {
                        clsCV_Location objclsCV_Location = lstCV_Location.get(lstCV_Location.size() - 1);

                        // The pause state is not stored separately. It is derived from the type of
                        // the last recorded point.
                        if (objclsCV_Location.Type_Location == eType_Location.Pause) {
                            m_bolPause = true;
                        }
                    }

                    if (objThread_Compteur_Virtuel == null) {
                        objThread_Compteur_Virtuel = new Thread(new Compteur_Virtuel_Thread());
                        objThread_Compteur_Virtuel.setName("Compteur_Virtuel");
                        objThread_Compteur_Virtuel.start();
                    }
                }
            }
        }

        private static Boolean Verifie_Si_Meme_CV_Dans_Preferences(Long lngSeq) {
            try {
                SharedPreferences prefs = objGlobal.objMain.getSharedPreferences("CV_TA",
                        objGlobal.objMain.MODE_PRIVATE
                );

                if (lngSeq == prefs.getLong("TA_SequenceID_CV", -11))
                    return true;
            } catch (Exception ignored) {

            }

            return false;
        }

        private static void Efface_Vieu_Compteur_Virtuel_TA_Preference(Boolean bolTout) {
            SharedPreferences prefs;
            SharedPreferences.Editor objEditor;

            try {
                File ff = new File(objGlobal.objMain.getApplicationInfo().dataDir + "/shared_prefs");

                if (ff.exists() && ff.isDirectory()) {
                    String[] list = ff.list();

                    // On veut laisse les préférence présente moins d'une semaine
                    if (list != null) {
                        for (String sFile : list) {
                            // This prefix matches both the per-sequence CV_TA_<id> files and a
                            // file named exactly CV_TA.
                            if (sFile.startsWith("CV_TA")) {
                                try {
                                    prefs = objGlobal.objMain.getSharedPreferences(sFile.replace(".xml", ""), objGlobal.objMain.MODE_PRIVATE);

                                    // Age is compared in whole days since the epoch. Saved on day
                                    // 19000 and checked on day 19008 gives 8, so the file is
                                    // deleted. Checked on day 19007, it is kept. A file without
                                    // TA_Sequence_Time reads as day 0 and is always deleted.
                                    if (bolTout || (TimeUnit.MILLISECONDS.toDays((new Date()).getTime()) -
                                            TimeUnit.MILLISECONDS.toDays(prefs.getLong("TA_Sequence_Time", 0)) > 7)) {
                                        objEditor = prefs.edit();
                                        // The editor is cleared and committed before the file is
                                        // removed. That way an instance of these preferences
                                        // already loaded in memory does not keep the old values.
                                        objEditor.clear();
                                        objEditor.commit();

                                        // Effacer le fichier physique
                                        new File(ff.getPath() + "/" + sFile).delete();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }

        /**
         * Nothing is persisted until a sequence ID above zero is set. The file is per sequence,
         * for example CV_TA_42 for ID 42.
         */
        private static void Sauvegarde_CV_Preferences(Boolean bolClear) {
            if (m_lngSequence_ID > 0) {
                SharedPreferences prefs = objGlobal.objMain.getSharedPreferences("CV_TA_" + m_lngSequence_ID, 0);

                boolean bolAjout = false;

                SharedPreferences.Editor objEditor = prefs.edit();

                try {
                    if (bolClear) {
                        objEditor.clear();

                        bolAjout = true;

                        objEditor.putLong("TA_Sequence_Time", (new Date()).getTime());
                    } else {
                        objEditor.putLong("TA_Sequence_Time", (new Date()).getTime());

                        objEditor.putLong("TA_SequenceID_CV", m_lngSequence_ID);

                        // The stored count always matches the whole list, and entries are keyed
                        // from 1 to match the read loop in Recupere_CV_Preferences.
                        objEditor.putLong("TA_CV_ArrayList", lstCV_Location.size());

                        int intCount = 0;

                        for (clsCV_Location objclsCV_locacation : lstCV_Location) {
                            intCount = intCount + 1;
                            //Checker pour les nouveau en l'enregistrer
                            if (!objclsCV_locacation.Sauvegarder_Local) {
                                try {
                                    Parcel parcel = Parcel.obtain();
                                    objclsCV_locacation.writeToParcel(parcel, 0);

                                    String strObjectBase64 = android.util.Base64.encodeToString(parcel.marshall(), android.util.Base64.DEFAULT);
                                    objEditor.putString("TA_CV_ArrayList_" + intCount, strObjectBase64);

                                    bolAjout = true;

                                    parcel.recycle();

                                    // The entry is marked as saved only after it has been written
                                    // into the editor. An entry whose serialization throws stays
                                    // unmarked and is tried again on the next save.
                                    objclsCV_locacation.Sauvegarder_Local = true;
                                } catch (Exception ex) {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {

                }

                // When no new entry was written and bolClear is false, the time and count changes
                // in the editor are never committed.
                if (bolAjout) {
                    objEditor.commit();
                }
            }
        }

        /**
         * Returns true only when the file's stored sequence ID equals lngSeq. The default of -11
         * cannot match a real ID, because saving only happens for IDs above zero, so a missing
         * file returns false.
         */
        private static Boolean Recupere_CV_Preferences(Long lngSeq) {
            // Old files are purged first, so a trip saved more than 7 days ago is not restored.
            Efface_Vieu_Compteur_Virtuel_TA_Preference(false);

            SharedPreferences prefs = objGlobal.objMain.getSharedPreferences("CV_TA_" + lngSeq, 0);

            try {
                if (lngSeq == prefs.getLong("TA_SequenceID_CV", -11)) {
                    long lngCount = prefs.getLong("TA_CV_ArrayList", 0);

                    lstCV_Location.clear();

                    for (int i = 1; i <= lngCount; i++) {
                        String strpreferensesObject = prefs.getString("TA_CV_ArrayList_" + i, "");

                        // An empty string means the key is absent, and that index is skipped
                        // rather than restored as a blank entry.
                        if (!strpreferensesObject.equals("")) {
                            byte[] data = android.util.Base64.decode(strpreferensesObject, android.util.Base64.DEFAULT);

                            // Convert bytes into the objects
                            Parcel parcel = Parcel.obtain();
                            parcel.unmarshall(data, 0, data.length);
                            // unmarshall leaves the read position at the end of the data. Without
                            // rewinding, the constructor would read nothing.
                            parcel.setDataPosition(0); // This is extremely important!

                            // Read the object in the same order as was written
                            clsCV_Location objclsCV_locacation = new clsCV_Location(parcel);

                            lstCV_Location.add(objclsCV_locacation);

                            parcel.recycle();
                        }
                    }

                    return true;
                }
            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

            return false;
        }

    }

}
