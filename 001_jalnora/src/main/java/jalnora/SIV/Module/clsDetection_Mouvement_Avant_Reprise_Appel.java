/*
 * Watches a call after it is taken and, if the device has not moved far enough from a reference
 * position within a set number of minutes, closes the call and notifies the server. Start records
 * the call and limits in static fields and launches a polling thread that compares the current
 * location with the reference every 500 ms. Partway through, the polling thread posts a
 * non-cancellable popup to the UI thread and starts a second thread that counts down its circular
 * progress bar and closes it. Stop, a detected movement or the time limit ends both threads and
 * dismisses the popup. All state is static, so one call is watched at a time across every
 * instance.
 */
package jalnora.SIV.Module;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class clsDetection_Mouvement_Avant_Reprise_Appel
{
    /**
     * ID of the call being watched; Start and Stop compare against it, and the polling thread
     * keeps its own copy.
     */
    private static long m_lngAppel_ID;
    /**
     * Total watch time in minutes; reaching it without movement closes the call.
     */
    private static double m_dblNombre_Minute_Verfication;
    /**
     * Minutes after the start at which the no-movement popup opens.
     */
    private static double m_dblNombre_Minute_Popup;
    /**
     * Position the call started from; movement is measured as the distance from it.
     */
    private static Location m_objLocation = null;
    private static double m_dblMetre_Difference;
    private static Thread m_objThread = null;
    private static Thread m_objThread_Dialog = null;
    /**
     * Length in seconds of the popup countdown, derived in Start.
     */
    private static double m_dblNombre_Seconde_Avant_Ferme_Popup;
    /**
     * Created and dismissed on the UI thread but read by both worker threads to see whether the
     * popup is up.
     */
    private static clsDialog m_objDialog = null;

    public void Start(long lngAppelID, double dblTempsVerification, double dblTempsAlarme, Location objLocation, double dblMetresMouvement)
    {
        try
        {
            // A repeated Start for the same ID is ignored and leaves the running timer alone; Stop
            // does not clear the ID, so a Start with that ID after Stop is ignored too.
            if (m_lngAppel_ID == lngAppelID)
                return;

            m_lngAppel_ID = lngAppelID;
            m_dblNombre_Minute_Verfication = dblTempsVerification;
            m_dblNombre_Minute_Popup = dblTempsAlarme;

            // The popup lasts from its opening until the end of the watch; e.g. 5 and 3 minutes
            // give (5 - 3) * 60 = 120 s. Equal values, or a popup time past the total, give zero
            // or less and fall back to 60 s.
            m_dblNombre_Seconde_Avant_Ferme_Popup = (m_dblNombre_Minute_Verfication - m_dblNombre_Minute_Popup) * 60;

            if (m_dblNombre_Seconde_Avant_Ferme_Popup <= 0)
                m_dblNombre_Seconde_Avant_Ferme_Popup = 60;

            m_objLocation = objLocation;
            m_dblMetre_Difference = dblMetresMouvement;

            // The ID has just been set, so Stop passes its check and interrupts any threads and
            // dismisses any popup left from the previous call before the new thread starts.
            Stop(m_lngAppel_ID);

            // Commande_Thread is run as the Runnable of a new Thread; m_objThread is that outer
            // thread, so Stop's interrupt reaches the sleep inside run.
            m_objThread = new Thread(new Commande_Thread());
            m_objThread.start();
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Does nothing unless the ID matches the watched call.
     */
    public void Stop(long lngAppelID)
    {
        try
        {
            if (m_lngAppel_ID != lngAppelID)
                return;

            try
            {
                // Posted even before the dialog is built, so it runs after any pending open.
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // When no dialog exists yet, the exception is swallowed and the
                                // field is still set to null.
                                m_objDialog.dismiss();
                            }
                            catch (Exception ex)
                            {
                            }

                            m_objDialog = null;
                        }
                    });
                }
            }
            catch (Exception ex)
            {
            }

            try
            {
                // Interrupting wakes the 500 ms sleep with InterruptedException, which run catches
                // silently, so a stopped watch never closes the call.
                if (m_objThread != null)
                    m_objThread.interrupt();
            }
            catch (Exception ex)
            {
            }

            try
            {
                if (m_objThread_Dialog != null)
                    m_objThread_Dialog.interrupt();
            }
            catch (Exception ex)
            {
            }

            m_objThread = null;
            m_objThread_Dialog = null;
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    private class Commande_Thread extends Thread
    {
        /**
         * Captured when the thread object is built in Start, so a later Start for another call
         * does not change which call this thread closes.
         */
        private final long m_lngAppel_ID_Thread = m_lngAppel_ID;

        @Override
        public void run()
        {
            try
            {
                Date dateDebut = new Date();
                Boolean bMouvement_Detecte = false;

                // Runs until the elapsed whole seconds reach the total minutes times 60, polling
                // every 500 ms.
                while (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime()-dateDebut.getTime()) < m_dblNombre_Minute_Verfication * 60)
                {
                    float fMetres = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), m_objLocation);

                    // A distance of exactly 9999 is never counted as movement, whatever the
                    // threshold.
                    if (fMetres >= m_dblMetre_Difference && fMetres != 9999)
                    {
                        bMouvement_Detecte = true;
                        break;
                    }

                    if (m_objDialog == null)
                    {
                        if (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dateDebut.getTime()) >= m_dblNombre_Minute_Popup * 60)
                        {
                            // m_objDialog is only set later on the UI thread, so this check on the
                            // countdown thread stops the popup from being posted again on every
                            // poll in between. The countdown thread is not reset until the watch
                            // ends, so the popup opens at most once per Start.
                            if (m_objThread_Dialog == null)
                            {
                                objGlobal.objMain.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            Ouvre_Dialog_Aucun_Mouvement();
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                    }
                                });

                                // The countdown starts right after the open is posted and waits
                                // for the dialog to appear.
                                m_objThread_Dialog = new Thread(new Commande_Thread_Dialog());
                                m_objThread_Dialog.start();
                            }
                        }
                    }

                    Thread.sleep(500);
                }

                // Reached with no movement only when the time limit ran out; a detected movement
                // leaves the call open.
                if (!bMouvement_Detecte)
                {
                    objGlobal.objAppel.Ferme_Appel_Si_ID_Identique(m_lngAppel_ID_Thread, true);
                    objGlobal.g_objCommunication_Serveur.Envoi_Remise_Appel(m_lngAppel_ID_Thread, true);
                }

                // After either outcome the countdown is stopped and any popup still shown is
                // dismissed.
                try
                {
                    if (m_objThread_Dialog != null)
                        m_objThread_Dialog.interrupt();
                }
                catch (Exception ex)
                {
                }

                m_objThread_Dialog = null;

                if (m_objDialog != null)
                {
                    objGlobal.objMain.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                m_objDialog.dismiss();
                            }
                            catch (Exception ex)
                            {
                            }

                            m_objDialog = null;
                        }
                    });
                }
            }
            catch (InterruptedException x)
            {
            }
            catch (Exception ex)
            {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
    }

    /**
     * Runs on the UI thread. An existing dialog is reused rather than rebuilt, and its bar is
     * reset to full before it is shown again.
     */
    private void Ouvre_Dialog_Aucun_Mouvement()
    {
        try
        {
            if (m_objDialog == null)
            {
                m_objDialog = new clsDialog(objGlobal.objMain);
                m_objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(objGlobal.objMain.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.popup_reprise_appel_si_aucun_mouvement, null);

                m_objDialog.setContentView(popupView);
                m_objDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                m_objDialog.getWindow().getAttributes().dimAmount = (float) 0.9;
                // The user cannot close the popup; only the countdown, the end of the watch or
                // Stop dismiss it.
                m_objDialog.setCancelable(false);
                m_objDialog.setCanceledOnTouchOutside(false);
            }

            CircularProgressBar progressBar = m_objDialog.findViewById(R.id.ProgressBar_Circulaire);
            progressBar.setProgress(100);

            // Shown through clsDialog's show_And_Resize with the values 800 and 330.
            m_objDialog.show_And_Resize(800, 330);
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    private class Commande_Thread_Dialog extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                Date dateDebut = new Date();

                CircularProgressBar objProgressBar = null;

                // Attend que le dialogue soit créé sur le thread UI
                while (objProgressBar == null)
                {
                    // If no dialog appears within the countdown, the bar stays null, the second
                    // loop exits at once and only the dismiss step runs.
                    if (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dateDebut.getTime()) >= m_dblNombre_Seconde_Avant_Ferme_Popup)
                        break;

                    if (objProgressBar == null)
                    {
                        if (m_objDialog != null)
                            objProgressBar = m_objDialog.findViewById(R.id.ProgressBar_Circulaire);
                    }
                }

                while (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dateDebut.getTime()) < m_dblNombre_Seconde_Avant_Ferme_Popup)
                {
                    if (objProgressBar != null)
                    {
                        // Elapsed whole seconds as a share of the countdown, taken from 99; e.g.
                        // 30 s of 120 gives 99 - 25 = 74, cast to int when set.
                        double dblPourcent = 99 - (double)(TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dateDebut.getTime()) / m_dblNombre_Seconde_Avant_Ferme_Popup) * 100;

                        // An update is only posted to the UI thread when the value differs from
                        // the shown one.
                        if (objProgressBar.getProgress() != dblPourcent)
                        {
                            final CircularProgressBar objProgressBar_Final = objProgressBar;

                            objGlobal.objMain.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        objProgressBar_Final.setProgress((int)dblPourcent);
                                    }
                                    catch (Exception ex)
                                    {
                                    }
                                }
                            });
                        }
                    }

                    Thread.sleep(500);
                }

                // Closing the popup does not end the watch: the polling thread keeps checking
                // until its own limit and does not reopen the popup.
                if (m_objDialog != null)
                {
                    objGlobal.objMain.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                m_objDialog.dismiss();
                            }
                            catch (Exception ex)
                            {
                            }

                            m_objDialog = null;
                        }
                    });
                }
            }
            catch (InterruptedException x)
            {
            }
            catch (Exception ex)
            {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
    }
}
