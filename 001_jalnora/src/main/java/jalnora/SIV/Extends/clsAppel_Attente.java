/*
 * Shows the list of waiting calls pushed by the dispatch server and lets the driver claim one of
 * them. One shared layout is inflated the first time an instance is built. That same time, a
 * background thread is started that refreshes each item's distance every ten seconds. Ouvre puts
 * the layout on screen and subscribes to server updates, and Close unsubscribes. Each update
 * passes through Arriver_Liste_Appel_Attente, which filters the calls by zone, adds, refreshes or
 * removes rows, and reorders them by distance when that order is chosen. A long press or an
 * accepted tap on a row goes through Charge_Appel, which checks the delay and vehicle-state rules
 * before asking for confirmation and sending the claim request.
 */
package jalnora.SIV.Extends;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsMultiClickCalculateur;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The on-screen content is the static objExtend, not this View itself. Instances only build it and
 * act on it, so every instance shares the same rows, filter and order.
 */
public class clsAppel_Attente extends View {
    /**
     * Rows currently shown, keyed by the server's call id. Filled and swept by
     * Arriver_Liste_Appel_Attente, read by the distance thread and by Change_Ordre.
     */
    private HashMap<Long, clsListe_Appel_Attente> m_hmListe_Appel_Attente = new HashMap<Long, clsListe_Appel_Attente>();
    /**
     * True when a zone filter is requested. It is only applied when the configuration option is
     * also on and intZone_Filtrer is not negative. Static, so it survives reopening the screen.
     */
    private static boolean m_bolActive_Filtre = false;
    /**
     * Zone number to keep, or -1 for none. Compared with the leading numeric token of each call's
     * zone text.
     */
    private static int intZone_Filtrer = -1;
    /**
     * Display order: "-" keeps the server's order, and "km" sorts rows by ascending distance.
     * Toggled by Show_Ordre_Menu.
     */
    private static String strOrdre = "-";
    /**
     * True between Ouvre and Close. The distance thread does no work while it is false.
     */
    private static Boolean bolActif = false;
    /**
     * Layout inflated once by the first constructor call and reused by every later instance and
     * every opening of the screen.
     */
    private static View objExtend;

    //Anti double-clic
    private clsMultiClickCalculateur multiClickCalculateur2Click = new clsMultiClickCalculateur();
    /**
     * Static lock, so that only one list update is applied at a time, even across instances.
     */
    private static final Object m_objLock =  new Object();

    //Filter
    private Button btnFiltre_Appel_Attente;
    /**
     * Both button fields are set only in the instance whose constructor inflated objExtend. In
     * other instances they stay null.
     */
    private Button btnOrdre_Appel_Attente;


    /**
     * Per-call state kept beside its row view. The coordinates and order are refreshed on every
     * server update, and Actif drives removal of calls that are no longer listed.
     */
    private class clsListe_Appel_Attente {
        public Long lngAppel_ID = 0L;
        public LinearLayout objItem = null;
        /**
         * Kilometres to the call. The default 9999.0 stays for calls without coordinates, so they
         * sort last in "km" order.
         */
        public Double Distance = 9999.0;
        /**
         * One-based position of the call in the last server list, used as the sort key in default
         * order.
         */
        public Long Ordre = 0L;
        /**
         * A latitude of 0 is read as "no coordinates" and skips the distance calculation.
         */
        public float Latitude = 0;
        public float Longitude = 0;
        public String Adresse = "";
        /**
         * Mark used for mark-and-sweep. It is cleared on every entry before an update and set
         * again for each call still received.
         */
        public Boolean Actif = false;

    }

    public clsAppel_Attente(Context context) {
        super(context);

        Cree_Layout(context);
    }

    public clsAppel_Attente(Context context, AttributeSet attrs) {
        super(context, attrs);

        Cree_Layout(context);
    }

    public clsAppel_Attente(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Cree_Layout(context);
    }

    /**
     * Builds the shared layout, its button handlers, the close hook and the distance thread, but
     * only when objExtend is still null. Later calls do nothing, so only one thread is ever
     * started by this method.
     */
    private void Cree_Layout(Context context) {
        try {
            // Registering the close hook under the layout id lets the global close handling call
            // Close when this content view is replaced.
            if (objExtend == null) {
                objExtend = View.inflate(context, R.layout.appel_attente, null);
                objExtend.setId(R.layout.appel_attente);

                iClose_ContentView objClose_Content_View = new iClose_ContentView();
                objGlobal.hmClose_ContentView.put(objExtend.getId(), objClose_Content_View);
                objClose_Content_View.setOnClosing(new iClose_ContentView.iClosing() {
                    @Override
                    public void OnClosing() {
                        Close();
                    }
                });

                // The placeholder only provides layout parameters and scale. Ouvre puts the real
                // shared status view in layoutStatut_Accrochage instead.
                objExtend.findViewById(R.id.Statut_Accrochage).setVisibility(View.GONE);
                btnFiltre_Appel_Attente = (Button) objExtend.findViewById(R.id.btnFiltre_Appel_Attente_Zone);
                btnOrdre_Appel_Attente = (Button) objExtend.findViewById(R.id.btnOrdre_Appel_Attente_Zone);

                // Button captions are a title plus a second line with the current value, "-"
                // meaning none.
                btnFiltre_Appel_Attente.setText(clsUtils.GetString(R.string.Titre_AppelAttente_Filtre) + "\r\n" + "-");
                btnOrdre_Appel_Attente.setText(clsUtils.GetString(R.string.Titre_AppelAttente_Ordre) + "\r\n" + "-");

                btnFiltre_Appel_Attente.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Show_Filtre_Menu();
                    }
                });
                btnOrdre_Appel_Attente.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Show_Ordre_Menu();
                    }
                });

                // Both shortcut buttons first run the start-menu home action, then the matching
                // handler on the main activity.
                objExtend.findViewById(R.id.btnDistribution_Vehicule).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modMenu_Demarrer.btnMenu_Accueil_onClick();
                        objGlobal.objMain.btnDistribution_Vehicule_onClick();
                    }
                });

                objExtend.findViewById(R.id.btnFavoris).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modMenu_Demarrer.btnMenu_Accueil_onClick();
                        objGlobal.objMain.btnFavoris_onClick();
                    }
                });

                //Demarer Thread pour calculer la distance
                Thread objThread_Statut_Vehicule_information_Repartition = new Thread(new Thread_Calcule_Distance());
                // The named thread loops until objGlobal.bolShutdown becomes true, so it outlives
                // any single opening of this screen.
                objThread_Statut_Vehicule_information_Repartition.setName("Thread_Calcule_Distance");
                objThread_Statut_Vehicule_information_Repartition.start();
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Shows the list screen. It moves the shared status view into this layout, attaches objExtend
     * as the activity's content and subscribes to waiting-call updates.
     */
    public void Ouvre() {
        try {
            bolActif = true;

            // A view can have only one parent, so the shared status view is detached from wherever
            // it was before being added here. A failure, such as having no parent yet, is ignored.
            try {
                //Statut accrochage
                ((ViewGroup) objGlobal.objStatut_Accrochage_Horizontal.getParent()).removeView(objGlobal.objStatut_Accrochage_Horizontal);
            } catch (Exception ex) {
            }
            // The horizontal status view takes the placeholder's layout parameters and scale so it
            // fits the slot reserved in this layout.
            objGlobal.objStatut_Accrochage_Horizontal.setLayoutParams(objExtend.findViewById(R.id.Statut_Accrochage).getLayoutParams());
            objGlobal.objStatut_Accrochage_Horizontal.setScaleX(objExtend.findViewById(R.id.Statut_Accrochage).getScaleY());
            objGlobal.objStatut_Accrochage_Horizontal.setScaleY(objExtend.findViewById(R.id.Statut_Accrochage).getScaleX());
            ((LinearLayout) objExtend.findViewById(R.id.layoutStatut_Accrochage)).addView(objGlobal.objStatut_Accrochage_Horizontal);

            try {
                objExtend.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
            // objExtend is detached from any earlier parent before setContentView, for the same
            // one-parent rule.
            try {
                if (objExtend != null && objExtend.getParent() != null) {
                    ((ViewGroup) objExtend.getParent()).removeView(objExtend);
                }
            } catch (Exception ex) {
            }

            // Restores the zone number on the filter button when a filter was set while the screen
            // was closed, for example by Ouvre_Filter.
            if (intZone_Filtrer > 0 && m_bolActive_Filtre)
            {
                if (btnFiltre_Appel_Attente != null)
                    btnFiltre_Appel_Attente.setText(clsUtils.GetString(R.string.Titre_AppelAttente_Filtre) + "\r\n" + intZone_Filtrer);
            }

            objGlobal.objMain.setContentView(objExtend);
            // The filter button stays in the layout but is hidden (INVISIBLE, not GONE) when the
            // filter option is off in the configuration.
            objExtend.findViewById(R.id.btnFiltre_Appel_Attente_Zone).setVisibility(!objGlobal.objConfig.bolActive_Option_Filtre_Appel_Attente ? View.INVISIBLE : View.VISIBLE);
            // The subscription is sent after the view is shown. Server replies then arrive at
            // Arriver_Liste_Appel_Attente.
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Appel_En_Attente(true);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Ends the screen session. It unsubscribes first, then clears bolActif so the distance thread
     * stops computing.
     */
    public void Close() {
        try {
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Appel_En_Attente(false);//Désactive les Appel en Attente envoyée par le serveur

            if (bolActif) {
                bolActif = false;
            }
            CleanUp();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    public void CleanUp() {
    }

    /**
     * The cast requires the layout to use clsButton for this id. Any other class throws
     * ClassCastException to the caller.
     */
    public clsButton cmdDistribution_Vehicule() {
        return (clsButton)objExtend.findViewById(R.id.btnDistribution_Vehicule);
    }

    public clsButton cmdFavoris() {
        return (clsButton)objExtend.findViewById(R.id.btnFavoris);
    }

    /**
     * Returns true as soon as one shown field differs from the new values, which have already been
     * formatted the way Change_Info_Appel_Attente writes them. Returns false when nothing differs
     * or a lookup throws, so an error never forces a redraw.
     */
    private Boolean Verifie_Si_Info_Appel_Attente_different(View f_objItem, String f_strDate, String f_strHeure, String f_strNo_Zonage, String f_strAdresse_Complete, String f_strNom_A_Afficher) {
        try {
            if (!((TextView) f_objItem.findViewById(R.id.Date_Appel)).getText().equals(f_strDate))
                return true;
            if (!((TextView) f_objItem.findViewById(R.id.Heure_Appel)).getText().equals(f_strHeure))
                return true;
            if (!((TextView) f_objItem.findViewById(R.id.Zonage_Appel)).getText().equals(f_strNo_Zonage))
                return true;
            if (!((TextView) f_objItem.findViewById(R.id.Adresse)).getText().equals(f_strAdresse_Complete))
                return true;

            // With no name, the label is expected to read "----". Otherwise it must equal the
            // name.
            if (f_strNom_A_Afficher.isEmpty()) {
                if (!((TextView) f_objItem.findViewById(R.id.txtMinute_Autorise)).getText().equals("----")) {
                    return true;
                }
            }
            else {
                if (!((TextView) f_objItem.findViewById(R.id.txtMinute_Autorise)).getText().equals(f_strNom_A_Afficher)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return false;
    }

    /**
     * Writes one call's text, background and name panel into its row. It must run on the UI
     * thread, which is why callers post it with runOnUiThread.
     */
    private void Change_Info_Appel_Attente(final View f_objItem, final Long f_lngAppel_ID, final String f_strDate, final String f_strHeure, final String f_strNo_Zonage, final String f_strAdresse_Complete, final int f_objBackground, String f_strNom_A_Afficher, Boolean f_bolEst_Pickup) {
        try {
            ((TextView) f_objItem.findViewById(R.id.Date_Appel)).setText(f_strDate);
            ((TextView) f_objItem.findViewById(R.id.Heure_Appel)).setText(f_strHeure);
            ((TextView) f_objItem.findViewById(R.id.Zonage_Appel)).setText(f_strNo_Zonage);
            ((TextView) f_objItem.findViewById(R.id.Adresse)).setText(f_strAdresse_Complete);
            f_objItem.setBackgroundResource(f_objBackground);

            // Panel choice: no name hides it. A pickup shows violet with "Pickup". A name starting
            // with "---" shows red. Any other name shows green with the name.
            if (f_strNom_A_Afficher.isEmpty()) {
                ((LinearLayout) f_objItem.findViewById(R.id.imgPanneau_Minute_Autorise)).setVisibility(View.GONE);
            } else {
                if (f_bolEst_Pickup) {
                    ((LinearLayout) f_objItem.findViewById(R.id.imgPanneau_Minute_Autorise)).setVisibility(View.VISIBLE);
                    ((LinearLayout) f_objItem.findViewById(R.id.imgPanneau_Minute_Autorise)).setBackgroundResource(R.drawable.panneau_accrochage_violet_150_100);
                    ((TextView) f_objItem.findViewById(R.id.txtMinute_Autorise)).setText("Pickup");
                } else if (f_strNom_A_Afficher.startsWith("---")) {
                    ((LinearLayout) f_objItem.findViewById(R.id.imgPanneau_Minute_Autorise)).setVisibility(View.VISIBLE);
                    ((LinearLayout) f_objItem.findViewById(R.id.imgPanneau_Minute_Autorise)).setBackgroundResource(R.drawable.panneau_accrochage_rouge_150_100);
                    ((TextView) f_objItem.findViewById(R.id.txtMinute_Autorise)).setText(f_strNom_A_Afficher);
                } else {
                    ((LinearLayout) f_objItem.findViewById(R.id.imgPanneau_Minute_Autorise)).setVisibility(View.VISIBLE);
                    ((LinearLayout) f_objItem.findViewById(R.id.imgPanneau_Minute_Autorise)).setBackgroundResource(R.drawable.panneau_accrochage_vert_150_100);
                    ((TextView) f_objItem.findViewById(R.id.txtMinute_Autorise)).setText(f_strNom_A_Afficher);
                }
            }


            ((TextView) f_objItem.findViewById(R.id.txtNombreKM)).setText("");

            // The distance label is cleared here and filled later by Calcule_Distance, and hidden
            // entirely when the configuration disables distances.
            if (objGlobal.objConfig.Desactive_Voir_Distance_Appel_Attente)
                f_objItem.findViewById(R.id.txtNombreKM).setVisibility(View.GONE);
            else
                f_objItem.findViewById(R.id.txtNombreKM).setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Worker loop that recomputes every row's distance while the screen is open. It never touches
     * views directly; Calcule_Distance posts the changes.
     */
    public class Thread_Calcule_Distance extends Thread {

        public void run() {
            while (objGlobal.bolShutdown == false) {
                //Calcule la distance
                try {
                    // Skipped both when the screen is closed and when distances are disabled, but
                    // the ten-second sleep still runs, so the loop keeps polling.
                    if (bolActif && !objGlobal.objConfig.Desactive_Voir_Distance_Appel_Attente) {
                        try {
                            // Each entry has its own catch, so one failing row does not stop the
                            // others from being updated.
                            for (Map.Entry<Long, clsListe_Appel_Attente> objListe_Appel : m_hmListe_Appel_Attente.entrySet()) {
                                try {
                                    Calcule_Distance(objListe_Appel.getValue());
                                } catch (Exception ex) {
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }

                    clsUtils.Sleep(10000);
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }
        }
    }

    /**
     * Computes the distance in km from the item's coordinates to the vehicle's location. It
     * updates the label on the UI thread only when the text changes. It is called from the worker
     * thread and from UI runnables.
     */
    public final void Calcule_Distance(final clsListe_Appel_Attente f_objListe_Appel) {
        try {
            if (f_objListe_Appel.Latitude != 0) {
                // The metre result divided by 1000.0 gives km. For example, 2345 metres becomes
                // 2.345 before rounding.
                f_objListe_Appel.Distance = clsUtils.Metres_Entre_2_Location(f_objListe_Appel.Latitude, f_objListe_Appel.Longitude, objGlobal.objMain.getLocation_SIV()) / 1000.0;

                // clsUtils.round is asked for one decimal. Any comma is replaced by a dot so the
                // label has the same format under every locale, then " km" is added.
                final String strNombre_Distance = String.valueOf(clsUtils.round(f_objListe_Appel.Distance.doubleValue(), 1)).replace(",", ".") + " km";
                // Comparing with the current label avoids posting a UI task every ten seconds for
                // each row whose distance has not changed.
                if (!((TextView) f_objListe_Appel.objItem.findViewById(R.id.txtNombreKM)).getText().equals(strNombre_Distance)) {
                    // Run the code in UI thread
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((TextView) f_objListe_Appel.objItem.findViewById(R.id.txtNombreKM)).setText(strNombre_Distance);
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Applies one server list of waiting calls to the rows. Data work happens under m_objLock, and
     * every view change is posted with runOnUiThread instead of being made directly.
     */
    public final void Arriver_Liste_Appel_Attente(HashMap<?, ?> f_hmEnvoi, HashMap<?, ?> f_hmReception) {
        try {
            CleanUp();
        } catch (Exception ex) {
        }

        try {
            synchronized (m_objLock) {
                if (objGlobal.objMain != null) {
                    LinearLayout objMain = (LinearLayout) objExtend.findViewById(R.id.mainscroll);

                    // The list is null when the reply holds no data. Then no entry is marked
                    // active again, and the sweep below removes every row.
                    ArrayList<HashMap> hmListe_Appel = (ArrayList<HashMap>) (clsUtils.Verifie_Si_hm_Contient_Donnee(f_hmReception) ? clsUtils.Recupere_Variable(f_hmReception, clsEnum_Communication.eListe_Variable_Repartition.Liste_Appel_Attente, (ArrayList<HashMap>) null) : null );

                    // Mark phase: every known call starts inactive, and only calls present in this
                    // list are set active again.
                    for (Map.Entry<Long, clsListe_Appel_Attente> objListe_Appel_Attente : m_hmListe_Appel_Attente.entrySet()) {
                        objListe_Appel_Attente.getValue().Actif = false;
                    }

                    if (hmListe_Appel != null) {
                        int intOrdre = 0;
                        for (HashMap hmAppel : hmListe_Appel) {
                            // The order is counted before filtering, so a row keeps its position
                            // in the full server list even when rows above it are filtered out.
                            intOrdre += 1;
                            String strNo_Zonage = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.No_Zonage, "");

                            //Vérifie le numéro de zonage
                            if (!objGlobal.objConfig.bolActive_Option_Filtre_Appel_Attente || !m_bolActive_Filtre || (strNo_Zonage.split(" ")[0].matches("\\d+") && Integer.parseInt(strNo_Zonage.split(" ")[0]) == intZone_Filtrer) || intZone_Filtrer < 0) {
                                // An id that is not numeric throws here. The outer catch logs it
                                // and the rest of this update, including the sweep, is skipped.
                                final Long lngAppel_ID = Long.parseLong(clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Appel_ID, "0"));
                                final String strCivic = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Civic, "");
                                final String strAdresse = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Adresse, "");
                                final String strDateHeure_Appel = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.DateHeure_Appel, "");
                                final clsEnum.eType_Appel eType_Appel = (clsEnum.eType_Appel) clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Type_Appel, clsEnum.eType_Appel.Appel);
                                final String strRemarque = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Remarque, "");
                                final Boolean bolEst_Van = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Est_Van, false);
                                final Boolean bolEst_Prioritaire = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Est_Prioritaire, false);
                                final Boolean bolEst_Pickup = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Est_Pickup, false);
                                final String strNom_A_Afficher = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Prise_Attente_Nom_A_Afficher, "");
                                final double dblLatitude = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Adresse_Latitude, 0.0);
                                final double dblLongitude = clsUtils.Recupere_Variable(hmAppel, clsEnum_Communication.eListe_Variable_Repartition.Adresse_Longitude, 0.0);

                                // Street text with the civic number in front when there is one,
                                // plus a blank line and the remark when the remark is not empty.
                                // For example, civic "12" and street S gives "12 S".
                                String strAdresse_Complete = new StringBuilder().append((strCivic.length() > 0) ? strCivic + " " : "").append(strAdresse).toString();
                                if (!strRemarque.isEmpty())
                                    strAdresse_Complete = new StringBuilder().append(strAdresse_Complete).append("\r\n\r\n").append(strRemarque).toString();

                                Date dtDate_Heure_APpel = null;
                                try {
                                    dtDate_Heure_APpel = clsUtils.Converti_DateHeure(strDateHeure_Appel);
                                } catch (Exception ex) {
                                }

                                // Date as yyyy-MM-dd. getYear counts from 1900, so -100 + 2000
                                // gives the full year. getMonth is zero-based, so month index 2 is
                                // written as "03". Empty when the text could not be converted.
                                final String strDate = (dtDate_Heure_APpel != null) ? new StringBuilder().append(dtDate_Heure_APpel.getYear() - 100 + 2000).append("-").append((dtDate_Heure_APpel.getMonth() + 1 < 10) ? "0" : "").append(dtDate_Heure_APpel.getMonth() + 1).append("-").append((dtDate_Heure_APpel.getDate() < 10) ? "0" : "").append(dtDate_Heure_APpel.getDate()).toString() : "";
                                // Time as HH:mm with zero padding, for example 7 h 5 min gives
                                // "07:05".
                                final String strHeure = (dtDate_Heure_APpel != null) ? new StringBuilder().append((dtDate_Heure_APpel.getHours() < 10) ? "0" : "").append(dtDate_Heure_APpel.getHours()).append(":").append((dtDate_Heure_APpel.getMinutes() < 10) ? "0" : "").append(dtDate_Heure_APpel.getMinutes()).toString() : "";

                                // Row colour: an adapted-transport call is green, or blue when
                                // colour differentiation is disabled. Otherwise priority (orange)
                                // wins over van (grey), which wins over the default blue.
                                final int objBackground;
                                if (eType_Appel == clsEnum.eType_Appel.Transport_Adapte) {
                                    if (objGlobal.objConfig.Desactive_Couleur_Differente_Prise_Appel)
                                        objBackground = R.drawable.back_sequence_ta_bleu;
                                    else
                                        objBackground = R.drawable.back_sequence_ta_vert;
                                } else {
                                    if (bolEst_Prioritaire) {
                                        objBackground = R.drawable.back_sequence_ta_orange;
                                    } else if (bolEst_Van) {
                                        objBackground = R.drawable.back_sequence_ta_gris;
                                    } else {
                                        objBackground = R.drawable.back_sequence_ta_bleu;
                                    }
                                }

                                // Short zones get a longer prefix. For example, "12" (5 chars or
                                // fewer) becomes "Zonage: 12", "123 Centre" (up to 11) becomes "Z:
                                // 123 Centre", and longer text is left as is.
                                if (strNo_Zonage.length() <= 5)
                                    strNo_Zonage = "Zonage: " + strNo_Zonage;
                                else if (strNo_Zonage.length() <= 11)
                                    strNo_Zonage = "Z: " + strNo_Zonage;

                                // New call: builds its row and state, then queues the UI work to
                                // fill and attach the row.
                                if (m_hmListe_Appel_Attente.containsKey(lngAppel_ID) == false) {
                                    final clsListe_Appel_Attente objListe_Appel_Attente = new clsListe_Appel_Attente();
                                    // The row is inflated off the UI thread but attached only
                                    // inside the posted runnable.
                                    objListe_Appel_Attente.objItem = (LinearLayout) LinearLayout.inflate(objGlobal.objMain, R.layout.appel_attente_item, null);
                                    objListe_Appel_Attente.Actif = true;
                                    objListe_Appel_Attente.Adresse = strAdresse_Complete;
                                    objListe_Appel_Attente.Latitude = (float) dblLatitude;
                                    objListe_Appel_Attente.Longitude   = (float) dblLongitude;
                                    objListe_Appel_Attente.Ordre = (long) intOrdre;


                                    final LinearLayout f_objItem = objListe_Appel_Attente.objItem;
                                    final String f_strDate = strDate;
                                    final String f_strHeure = strHeure;
                                    final String f_strNo_Zonage = strNo_Zonage ;
                                    final String f_strAdresse_Complete = strAdresse_Complete;
                                    final int f_objBackground = objBackground;
                                    final LinearLayout objmainscroll = objMain;

                                    // Runs on the UI thread. It fills the row, computes its
                                    // distance, wires the gestures and appends it to the list with
                                    // a fixed scaled height and a 10-pixel bottom gap.
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                LinearLayout.LayoutParams objparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, clsUtils.ScaleHeight_Inverse(163));
                                                objparam.setMargins(0, 0, 0, 10);

                                                Change_Info_Appel_Attente(f_objItem, lngAppel_ID, f_strDate, f_strHeure, f_strNo_Zonage, f_strAdresse_Complete, f_objBackground, strNom_A_Afficher, bolEst_Pickup);
                                                Calcule_Distance(objListe_Appel_Attente);

                                                // Only onLongPress acts: it gives haptic feedback
                                                // and claims the call. The other callbacks return
                                                // false and do nothing.
                                                GestureDetector objGestureDetector = new GestureDetector(objGlobal.objMain, new GestureDetector.OnGestureListener() {
                                                    public boolean onDown(MotionEvent event) {
                                                        return false;
                                                    }

                                                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
                                                        return false;
                                                    }

                                                    public void onLongPress(MotionEvent event) {
                                                        f_objItem.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                                        Charge_Appel(f_objItem, lngAppel_ID);
                                                    }

                                                    public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
                                                        return false;
                                                    }

                                                    public void onShowPress(MotionEvent event) {
                                                    }

                                                    public boolean onSingleTapUp(MotionEvent event) {
                                                        return false;
                                                    }
                                                });



                                                // Every touch goes to the gesture detector first.
                                                // When it returns false, the event still reaches the
                                                // view's own handling, so the click listener below
                                                // can fire.
                                                f_objItem.setOnTouchListener(new View.OnTouchListener() {
                                                    public boolean onTouch(View v, MotionEvent event) {
                                                        return objGestureDetector.onTouchEvent(event);
                                                    }
                                                });

                                                // A tap claims the call only when the multi-click
                                                // calculator accepts it with these arguments (1, 2
                                                // and 500 ms).
                                                f_objItem.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (multiClickCalculateur2Click.calculMultiClick(v, 1, 2, 500l)) {
                                                            Charge_Appel(f_objItem, lngAppel_ID);
                                                        }
                                                    }
                                                });

                                                // Rows are appended in arrival order. Change_Ordre
                                                // rebuilds the order later when "km" is selected.
                                                objmainscroll.addView(f_objItem, objparam);
                                            }
                                            catch(Exception ex) {
                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }
                                        }
                                    });

                                    // The entry is stored right away, before the posted runnable
                                    // has run, so the sweep in this same update sees it as active.
                                    m_hmListe_Appel_Attente.put(lngAppel_ID, objListe_Appel_Attente);
                                }
                                else
                                {
                                    // Known call: its position, coordinates and active mark are
                                    // refreshed at once. The view is touched only when a shown
                                    // field changed.
                                    clsListe_Appel_Attente objListe_Appel_Attente = m_hmListe_Appel_Attente.get(lngAppel_ID);
                                    objListe_Appel_Attente.Actif = true;
                                    objListe_Appel_Attente.Latitude = (float)dblLatitude;
                                    objListe_Appel_Attente.Longitude   = (float)dblLongitude;
                                    objListe_Appel_Attente.Ordre = (long)intOrdre;

                                    // A redraw is posted only when the formatted values differ
                                    // from what the row shows. Otherwise each update would rewrite
                                    // every row.
                                    if (Verifie_Si_Info_Appel_Attente_different(objListe_Appel_Attente.objItem, strDate, strHeure, strNo_Zonage, strAdresse_Complete, strNom_A_Afficher)) {
                                        final clsListe_Appel_Attente f_objListe_Appel_Attente = objListe_Appel_Attente;
                                        final Long f_lngAppel_ID = lngAppel_ID;
                                        final String f_strDate = strDate;
                                        final String f_strHeure = strHeure;
                                        final String f_strNo_Zonage = strNo_Zonage ;
                                        final String f_strAdresse_Complete = strAdresse_Complete;
                                        final int f_objBackground = objBackground;

                                        // Run the code in UI thread
                                        objGlobal.objMain.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Change_Info_Appel_Attente(f_objListe_Appel_Attente.objItem, f_lngAppel_ID, f_strDate, f_strHeure, f_strNo_Zonage, f_strAdresse_Complete, f_objBackground, strNom_A_Afficher, bolEst_Pickup);
                                                    Calcule_Distance(f_objListe_Appel_Attente);
                                                    f_objListe_Appel_Attente.objItem.invalidate();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    //Enleve les appel qui n'existe plus
                    List<Long> listeID = new ArrayList<Long>();
                    // Sweep phase: each call not received in this update has its row detached on
                    // the UI thread and its view cleared.
                    for (Map.Entry<Long, clsListe_Appel_Attente> objListe_Appel_Attente : m_hmListe_Appel_Attente.entrySet()) {
                        if (objListe_Appel_Attente.getValue().Actif == false) {
                            final LinearLayout objmainscroll = objMain;
                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The runnable keeps a reference to the map entry. Its
                                        // value stays readable here even after the key is removed
                                        // from the map below.
                                        objmainscroll.removeView(objListe_Appel_Attente.getValue().objItem);
                                        objListe_Appel_Attente.getValue().objItem.removeAllViews();
                                        objListe_Appel_Attente.getValue().objItem = null;
                                        objmainscroll.invalidate();
                                    }
                                    catch(Exception ex) {
                                    }
                                }
                            });
                            // Ids are collected and removed after the loop, because removing while
                            // iterating the entry set would throw ConcurrentModificationException.
                            listeID.add(objListe_Appel_Attente.getKey());
                        }
                    }

                    for (Long LngID : listeID) {
                        m_hmListe_Appel_Attente.remove(LngID);
                    }


                    //Change l'ordre si elle n'est pas par défaut
                    if (m_hmListe_Appel_Attente.size() > 0 && !strOrdre.equals("-")) {
                        // The reorder is queued after the add and remove runnables of this update,
                        // so it runs once those rows are in place.
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Change_Ordre();
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Rebuilds the visible list in the chosen order. By default it sorts by ascending server
     * position, and in "km" mode by ascending distance, so rows without coordinates (9999.0) come
     * last.
     */
    private void Change_Ordre() {
        try {
            Set<Map.Entry<Long, clsListe_Appel_Attente>> entrySet = m_hmListe_Appel_Attente.entrySet();

            List<Map.Entry<Long, clsListe_Appel_Attente>> listOfEntry = new ArrayList<Map.Entry<Long, clsListe_Appel_Attente>>(entrySet);

            Collections.sort(listOfEntry, new Comparator<Map.Entry<Long, clsListe_Appel_Attente>>() {
                @Override
                public int compare(Map.Entry<Long, clsListe_Appel_Attente> o1,
                                   Map.Entry<Long, clsListe_Appel_Attente> o2) {
                    if (strOrdre.equals("km"))
                        return o1.getValue().Distance.compareTo(o2.getValue().Distance);
                    else
                        return o1.getValue().Ordre.compareTo(o2.getValue().Ordre);// Ascending
                }
            });

            // All rows are detached and re-added in sorted order. It must run on the UI thread, as
            // both of its callers do.
            LinearLayout objMain = (LinearLayout) objExtend.findViewById(R.id.mainscroll);
            objMain.removeAllViews();

            // Re-added rows get no explicit layout parameters here, unlike the first attach in
            // Arriver_Liste_Appel_Attente.
            for (Map.Entry<Long, clsListe_Appel_Attente> sortedEntry : listOfEntry) {
                objMain.addView(sortedEntry.getValue().objItem);
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Click listener that calls onDoubleClick when two clicks come less than 500 ms apart.
     * lastClickTime is updated on every click, so a third quick click fires again.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {
        private static final long DOUBLE_CLICK_TIME_DELTA = 500;//milliseconds
        long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
                onDoubleClick(v);
            }
            lastClickTime = clickTime;
        }

        public abstract void onDoubleClick(View v);
    }

    /**
     * Tries to claim a waiting call. It checks the rules in this order: the delay since the last
     * claim, meter on, dome closed manually, not hooked. The first rule that fails shows a red
     * message. If all pass, it asks for confirmation.
     */
    private void Charge_Appel(View f_objAppel_Attente, Long f_lngID) {
        try {
            Long lngDelai_Entre_Idle = 0l;

            // When claiming is disabled in the configuration, the method does nothing and shows no
            // message.
            if (!objGlobal.objConfig.Desactive_Prise_Appel_Attente) {
                Long lngTempsEcouller = null;
                // With no earlier claim, the elapsed time is set to the full delay, so the delay
                // check passes.
                if (objGlobal.dtDernier_Appel_Attente == null) {
                    lngTempsEcouller = (long) objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente;
                } else {
                    lngTempsEcouller = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - objGlobal.dtDernier_Appel_Attente.getTime());
                    // A negative elapsed time, such as after the clock moved back, counts as the
                    // full delay, which leaves 0 minutes to wait.
                    if (lngTempsEcouller < 0) {
                        lngTempsEcouller = (long) objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente;
                    }


                    // Minutes still to wait. For example, with a delay of 10 and a last claim 3
                    // minutes ago, 7 remain.
                    lngDelai_Entre_Idle = objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente - lngTempsEcouller;
                }

                // Blocked while the elapsed minutes are below the delay. The message adds "s" only
                // above 1, giving "7 minutes" but "1 minute".
                if (lngTempsEcouller < objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente) {
                    String strAffirmation = clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Dans) + lngDelai_Entre_Idle + " minute";
                    strAffirmation = new StringBuilder().append(strAffirmation).append(((lngDelai_Entre_Idle > 1) ? "s" : "")).toString();
                    clsUtils.Msgbox(strAffirmation, clsEnum.eType_Couleur_MessageBox.Rouge, false);
                } else if (objGlobal.objConfig.Desactive_Prise_Appel_Attente_Compteur_Allume && objGlobal.bolCompteur_Allume) {
                    String strAffirmation = clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Si_Libre);
                    clsUtils.Msgbox(strAffirmation, clsEnum.eType_Couleur_MessageBox.Rouge, false);
                } else if (objGlobal.objConfig.Desactive_Prise_Appel_Attente_Hors_Service && objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme_Manuellement) {
                    String strAffirmation = clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Si_Libre);
                    clsUtils.Msgbox(strAffirmation, clsEnum.eType_Couleur_MessageBox.Rouge, false);
                } else if (objGlobal.objConfig.Desactive_Prise_Appel_Attente_Pas_Accroche && objGlobal.bolEst_Accroche == false && !objGlobal.bolCompteur_Allume) {
                    String strAffirmation = clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Si_Accroche);
                    clsUtils.Msgbox(strAffirmation, clsEnum.eType_Couleur_MessageBox.Rouge, false);
                } else {
                    // The row's current background is saved so the dialog callback can restore it
                    // after the temporary orange highlight.
                    final Drawable objCouleur = f_objAppel_Attente.getBackground();

                    // Dialog result handler. It always restores the row colour and shows the list
                    // again, and sends the claim request only when the result is 1.
                    clsUtils.ionClose objionClose = new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer value) {
                            try {
                                f_objAppel_Attente.setBackgroundDrawable(objCouleur);

                                if (value == 1) {
                                    //Envoi demande de Prise d'appel en attente
                                    objGlobal.g_objCommunication_Serveur.Prise_Appel_Attente(f_lngID);
                                }

                                //Active le background
                                //Remet la grille visible
                                objExtend.setVisibility(VISIBLE);
                            } catch (Exception ex) {
                            }
                        }
                    };

                    // When this option is on, the list is hidden while the confirmation dialog is
                    // open. The callback makes it visible again.
                    if (objGlobal.objConfig.Desactive_Background_Prise_Appel_Attente)
                        objExtend.setVisibility(GONE);//Desactive la vue de fond

                    //Change la couleur du item lors du confirmer prise d'appel
                    f_objAppel_Attente.setBackgroundResource(R.drawable.back_sequence_ta_orange);

                    // The confirmation text is the row's address, followed by the name label in
                    // brackets when the name panel is visible.
                    clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Confirmer_Prise_Appel_Au) + ":\r\n" + ((TextView) f_objAppel_Attente.findViewById(R.id.Adresse)).getText() + ((f_objAppel_Attente.findViewById(R.id.imgPanneau_Minute_Autorise).getVisibility() != View.VISIBLE) ? "" : " [" + ((TextView) f_objAppel_Attente.findViewById(R.id.txtMinute_Autorise)).getText() + "]"), clsEnum.eType_Couleur_MessageBox.Vert, true, null, true, objionClose);
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

    }


    /**
     * Dialog for the zone filter. Both buttons resubscribe, so the server sends the list again and
     * it is filtered with the new setting.
     */
    public void Show_Filtre_Menu() {
        try {
            final Dialog objdialog = new Dialog(objGlobal.objMain);
            objdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            objdialog.setContentView(R.layout.appel_attente_filtre);
            objdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Button btnCancel = (Button) objdialog.findViewById(R.id.btnCancel);
            Button btnOK = (Button) objdialog.findViewById(R.id.btnOK);
            final EditText txtNumero_Zonage = (EditText) objdialog.findViewById(R.id.txtNumero_Zonage);

            // Pre-fills only a positive zone. A zero or negative value shows an empty field.
            if (intZone_Filtrer > 0)
                txtNumero_Zonage.setText(String.valueOf(intZone_Filtrer));


            txtNumero_Zonage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cancel turns the filter off but keeps intZone_Filtrer, so Ouvre_Filter
                        // or a later OK can use the stored value again.
                        m_bolActive_Filtre = false;
                        btnFiltre_Appel_Attente.setText(clsUtils.GetString(R.string.Titre_AppelAttente_Filtre) + "\r\n" + "-");
                        objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Appel_En_Attente(true);
                        objdialog.dismiss();
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });

            // An empty field or text that does not parse as an int, such as "abc" or a number that
            // overflows, clears the filter. Any parsed value turns it on.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        try {
                            if (txtNumero_Zonage.getText().toString().isEmpty()) {
                                m_bolActive_Filtre = false;
                                intZone_Filtrer = -1;
                            } else {
                                intZone_Filtrer = Integer.parseInt(txtNumero_Zonage.getText().toString());
                                m_bolActive_Filtre = true;
                            }
                        }catch (Exception ex) {
                            m_bolActive_Filtre = false;
                            intZone_Filtrer = -1;
                        }

                        try {
                            btnFiltre_Appel_Attente.setText(clsUtils.GetString(R.string.Titre_AppelAttente_Filtre) + "\r\n" + "-");
                            // The button shows the zone only for a positive value. Entering "-5"
                            // makes the filter active, but the negative zone lets every call
                            // through, and the button shows "-".
                            if (intZone_Filtrer > 0 && m_bolActive_Filtre)
                                btnFiltre_Appel_Attente.setText(clsUtils.GetString(R.string.Titre_AppelAttente_Filtre) + "\r\n" + intZone_Filtrer);
                            else
                                btnFiltre_Appel_Attente.setText(clsUtils.GetString(R.string.Titre_AppelAttente_Filtre) + "\r\n" + "-");

                            // Resubscribing triggers a fresh list, so the new filter takes effect
                            // without waiting for the next push.
                            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Appel_En_Attente(true);
                            objdialog.dismiss();
                        } catch (Exception ex) {
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });

            objdialog.show();
        }
        catch(Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Toggles between server order and distance order, then rebuilds the list at once. Nothing
     * happens when distances are disabled, because there would be nothing to sort on.
     */
    public void Show_Ordre_Menu() {
        try {
             if (!objGlobal.objConfig.Desactive_Voir_Distance_Appel_Attente) {
                 if (strOrdre.equals("-"))
                     strOrdre = "km";
                 else
                     strOrdre = "-";

                 btnOrdre_Appel_Attente.setText(clsUtils.GetString(R.string.Titre_AppelAttente_Ordre) + "\r\n" + strOrdre);

                 // Called directly because this runs from a button click, which is already on the
                 // UI thread.
                 Change_Ordre();
             }
        }
        catch(Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }


    /**
     * Sets the zone filter from outside without touching the button. Ouvre shows the zone on the
     * button when the screen opens, if it is positive.
     */
    public static void Ouvre_Filter(int f_intZone_Filtrer) {
        try {
            m_bolActive_Filtre = true;
            intZone_Filtrer = f_intZone_Filtrer;
        }
        catch(Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Holds a string key and an array of string values, with getters only.
     */
    private class CustomObject {
        private String key;
        private String[] values;

        public CustomObject(String key, String[] values) {
            this.key = key;
            this.values = values;
        }

        public String getKey() {
            return key;
        }

        public String[] getValues() {
            return values;
        }
    }
}
