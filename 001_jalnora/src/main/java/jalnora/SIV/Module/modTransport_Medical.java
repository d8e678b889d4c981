/*
 * Drives the medical-transport screens of the main activity: the day's route list sent by the
 * server, a summary of one route's stops with a mini map, and a stop-by-stop view whose car button
 * marks arrival and then departure. Server replies enter through Arrive_Liste_Route_Journee and
 * Arrive_Route. Arrive_Route stores the route map and the ordered stop list in static fields that
 * every later method reads, so it must run before the summary or stop views are built. The current
 * stop lives in objRoute_En_Cours.objDeplacement_En_Cours, and navigation skips cancelled stops,
 * which are the ones with a non-empty cancellation status. Each marked step is written into the
 * local stop map and also sent to the server. Arriver_Event_Modification handles server notices
 * about modified, cancelled or added routes, and it acknowledges each notice.
 */
package jalnora.SIV.Module;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsOutils_Dialog;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.Extends.clsScrollView;
import jalnora.SIV.Extends.clsTM_Route_En_Cours;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;

import net.osmand.osm.LatLon;
import net.osmand.plus.views.OsmandMapTileView;

public class modTransport_Medical {
    /**
     * The first route map from the last Arrive_Route reply. The summary and stop views read the
     * route ID, route number and vehicle comment from it.
     */
    private static HashMap<?, ?> m_hmRoute;

    /**
     * Handles the server reply that lists the day's routes. Null or empty data shows a red message
     * and stops. Otherwise the Route list is extracted and rendered on the UI thread, so the
     * caller may be a worker thread.
     */
    static public void Arrive_Liste_Route_Journee(HashMap<?, ?> hmCommande, HashMap<?, ?> hmDonnees) {
        // HashMap.clone makes a shallow copy, so the posted runnable keeps its own map even if the
        // caller reuses or clears the original after this call returns.
        final HashMap<?, ?> m_hmCommande = (HashMap<?, ?>) hmCommande.clone();
        try {
            if (hmDonnees == null || hmDonnees.size() <= 0) {
                clsUtils.Msgbox(clsUtils.GetString(R.string.Titre_TM_Aucune_Donnees_TM), clsEnum.eType_Couleur_MessageBox.Rouge, false);
                return;
            }

            final ArrayList<?> alRoute_Journee = (ArrayList<?>) clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Transport_Medical.Route);
            // Without the main activity there is no UI thread to post to, so the reply is dropped
            // and no message is shown.
            if (objGlobal.objMain == null) {
                return;
            }

            // Views may only be touched on the UI thread. The list is therefore built inside
            // runOnUiThread, using the final copies captured above.
            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    Popule_Liste_Route_Journee(m_hmCommande, alRoute_Journee);
                }
            });
        } catch (RuntimeException ex) {
            // Only RuntimeExceptions are caught. They are logged with their stack trace, and no
            // screen change happens.
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Replaces the activity content with the route-list layout and adds one clickable item per
     * route map. It must run on the UI thread. Any RuntimeException while building the list is
     * logged, and the items added before the failure stay on screen.
     */
    static private void Popule_Liste_Route_Journee(HashMap<?, ?> hmCommande, ArrayList<?> alRouteJournee) {
        try {
            // On fixe la bonne vue.
            LayoutInflater mInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vueListe = mInflater.inflate(R.layout.tm_liste_route_journee, null);
            LinearLayout mainScroll = (LinearLayout) vueListe.findViewById(R.id.mainscroll);
            objGlobal.objMain.setContentView(vueListe);
            // The content view's ID is set to the layout resource ID. Arriver_Event_Modification
            // compares against this ID to tell that the route list is on screen and needs to be
            // rebuilt.
            objGlobal.objMain.getContentView().setId(R.layout.tm_liste_route_journee);

            // The list screen is installed before this check, so a null route list leaves an empty
            // list on screen instead of the previous view.
            if (alRouteJournee == null) {
                return;
            }

            // Parcours de la liste des Routes
            for (HashMap<?, ?> hmRouteJournee : (ArrayList<HashMap<?, ?>>) alRouteJournee) {
                // On clone l'objet pour les Items.
                LinearLayout layoutItem = (LinearLayout) View.inflate(objGlobal.objMain, R.layout.tm_liste_route_journee_item, null);

                // On construit nos membres de l'appel à partir de la commande
                Long RouteID = Long.parseLong(clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Route_ID, "0"));
                // A missing route number shows as "0". The route ID above also defaults to "0"
                // before it is parsed, so a missing ID becomes 0.
                String numeroRoute = clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Numero_Route, "0");
                // Missing passenger and companion counts default to 0. They feed the remark text
                // built below.
                int nbBeneficiaire = clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Nombre_Beneficiaire, 0);
                int nbAccompagnateur = clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Nombre_Accompagnateur, 0);
                // A route with no vehicle status is treated as not started, which gives it the
                // blue background.
                clsEnum.eType_TM_Statut_Vehicule vehicule = (clsEnum.eType_TM_Statut_Vehicule) clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Vehicule, clsEnum.eType_TM_Statut_Vehicule.Non_Debute);

                // The item frame is coloured by vehicle status: blue for not started, orange for
                // started, red for cancelled and grey for finished. Any other value keeps the
                // layout's own background.
                switch (vehicule) {
                    case Non_Debute:
                        layoutItem.findViewById(R.id.Tableau).setBackgroundResource(R.drawable.back_sequence_ta_bleu);
                        break;
                    case Debute:
                        layoutItem.findViewById(R.id.Tableau).setBackgroundResource(R.drawable.back_sequence_ta_orange);
                        break;
                    case Annule:
                        layoutItem.findViewById(R.id.Tableau).setBackgroundResource(R.drawable.back_sequence_ta_rouge);
                        break;
                    case Termine:
                        layoutItem.findViewById(R.id.Tableau).setBackgroundResource(R.drawable.back_sequence_ta_gris);
                        break;
                }

                // On fixe les valeurs dans les différents TextView du clone.
                ((TextView) layoutItem.findViewById(R.id.RouteID)).setText(RouteID.toString());
                ((TextView) layoutItem.findViewById(R.id.Numero_Route)).setText(numeroRoute);
                // Any exception from the "##h##" mask formatter blanks only this field. The rest
                // of the item and the remaining routes still render.
                try {
                    ((TextView) layoutItem.findViewById(R.id.Heure_Debut)).setText(new clsMaskFormatter("##h##").format(clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Heure_Debut, "")));
                } catch (Exception ex) {
                    ((TextView) layoutItem.findViewById(R.id.Heure_Debut)).setText("");
                }

                ((TextView) layoutItem.findViewById(R.id.Adresse_Debut)).setText(clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Debut, ""));

                // The end time gets the same mask and the same fallback to an empty field as the
                // start time.
                try {
                    ((TextView) layoutItem.findViewById(R.id.Heure_Fin)).setText(new clsMaskFormatter("##h##").format(clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Heure_Fin, "")));
                } catch (Exception ex) {
                    ((TextView) layoutItem.findViewById(R.id.Heure_Fin)).setText("");
                }
                ((TextView) layoutItem.findViewById(R.id.Adresse_Fin)).setText(clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Fin, ""));

                ((TextView) layoutItem.findViewById(R.id.Prix)).setText("");
                // The counts are pluralised with "s" only when greater than 1. For example, 2 and
                // 1 give "2 bénéficières, 1 accompagnateur", and 0 stays singular.
                String sRemarque = (nbBeneficiaire) + " bénéficière" + (nbBeneficiaire > 1 ? "s" : "") + ", " + nbAccompagnateur + " accompagnateur" + (nbAccompagnateur > 1 ? "s" : "");

                // The accessory list is always appended after a comma. An empty list therefore
                // leaves the remark ending in ", ".
                sRemarque += ", " + clsUtils.Recupere_Variable(hmRouteJournee, clsEnum_Communication.eListe_Variable_Transport_Medical.Liste_Accessoire, "");
                ((TextView) layoutItem.findViewById(R.id.Remarque)).setText(sRemarque);

                // Tapping an item restores the main view and asks the server for that route's
                // details by ID.
                layoutItem.setOnClickListener(new OnClickListener() {
                    public void onClick(View clickedView) {
                        objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
                        objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_TM_Route(RouteID);
                    }

                    // Each listener instance holds its own copy of the route ID. A tap therefore
                    // always requests the route of the item that was tapped.
                    private long RouteID;

                    // On associe des données statiques à l'objet AnonymusOnclick.
                    private OnClickListener init(long variable_id) {
                        // init stores the ID (the Long is unboxed to long) and returns the
                        // listener itself, so it can be created and configured in a single
                        // expression.
                        this.RouteID = variable_id;
                        return this;
                    }
                }.init(RouteID));

                // Every item spans the full width. Its height is the design value 165 passed
                // through ScaleHeight_Inverse.
                mainScroll.addView(layoutItem, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, clsUtils.ScaleHeight_Inverse(165)));
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * ID of the route shown in the summary. It is set while the summary header is built and
     * defaults to 0. Vehicle-status and route-finished messages use it, and
     * Arriver_Event_Modification compares incoming notices against it to decide whether to reload.
     */
    public static long m_lngRoute_ID = 0;
    /**
     * Screen object for the stop-by-stop view. It also holds the stop currently displayed. It must
     * be non-null before Ouvre_Route_En_Cours or any stop navigation runs.
     */
    public static clsTM_Route_En_Cours objRoute_En_Cours = null;
    /**
     * Ordered stop maps from the last Arrive_Route reply. Cancelled stops stay in the list, so
     * every index-based navigation below has to skip them itself.
     */
    private static ArrayList<?> m_alDeplacement_Usager = null;

    /**
     * Handles the server reply for a single route. It keeps the first route map and the stop list,
     * renumbers the active stops, then rebuilds the summary without reusing any earlier map
     * framing. Null or empty data is ignored.
     */
    static public void Arrive_Route(HashMap<?, ?> hmCommande, HashMap<?, ?> hmDonnees) {
        try {
            if (hmDonnees == null || hmDonnees.size() <= 0) {
                return;
            }

            // On met à jour les membres à partir de la commande obtenu sur le Serveur
            m_hmRoute = ((ArrayList<HashMap<?, ?>>) clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Transport_Medical.Route)).get(0);
            m_alDeplacement_Usager = (ArrayList<?>) clsUtils.Recupere_Variable(hmDonnees, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement);

            // Parcours de la liste des membres à faire
            Reassigne_No_Arret();
            Popule_Sommaire(false, false);
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Map centre and span from the last Faire_Route_Sommaire call. When the summary is rebuilt
     * with bolSkip_Faire_Route true, this framing is reapplied without recomputing the route.
     */
    static private clsUtils.clsInfo_ZoomSpan objLast_Info_ZoomSpan = null;
    /**
     * Monitor for the handshake in which the calling thread waits until the UI thread has
     * installed the summary header.
     */
    private final static Object lockSommaire = new Object();

    /**
     * Builds the route summary. A UI-thread runnable installs the layout, moves the mini map into
     * it, clears old routing and fills the header. The calling thread waits for that runnable,
     * then inflates one item per stop and posts each one to the list. It then wires the start
     * button and, unless bolSkip_Faire_Route is set, draws the route and stores its framing.
     */
    static public void Popule_Sommaire(Boolean bolRecharge, Boolean bolSkip_Faire_Route) {
        try {
            // Zoom is reset to 6 first. A stored or newly computed span applied later overrides
            // this level.
            objGlobal.objMain.mapView_MiniMap.setZoom(6);

            // On fixe la bonne vue.
            LayoutInflater mInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View objsommaire = mInflater.inflate(R.layout.tm_sommaire, null);
            // Gives the summary root a known ID that matches its layout resource, following the
            // same convention as the route list.
            objsommaire.setId(R.layout.tm_sommaire);
            final LinearLayout objmainscroll = (LinearLayout) objsommaire.findViewById(R.id.contenuscrollview);
            // A one-element array lets the anonymous runnable set the flag. The outer thread reads
            // it only while holding lockSommaire.
            final boolean[] bolEntete_Fait = {false};

            if (objGlobal.objMain != null) {
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            objGlobal.objMain.setContentView(objsommaire);

                            // Layout Map
                            try {
                                ((LinearLayout) objGlobal.objMain.mapView_MiniMap.getParent()).removeView(objGlobal.objMain.mapView_MiniMap);
                            } catch (Exception ex) {
                            }

                            ((LinearLayout) objGlobal.objMain.findViewById(R.id.layer_mapview)).addView(objGlobal.objMain.mapView_MiniMap);
                            // Resets the mini-map routing to the last known location with no
                            // destination and no intermediate points, and clears the drawn route,
                            // so no stale path shows while the summary loads.
                            objGlobal.objMain.mapLayers_MiniMap.getRouteInfoLayer().routingHelper.setFinalAndCurrentLocation(null, new ArrayList<LatLon>(), objGlobal.objMain.getLastKnownLocation(), null);
                            objGlobal.objMain.mapLayers_MiniMap.getRouteInfoLayer().routingHelper.clearCurrentRoute(null, new ArrayList<Location>());

                            // When the route is not redrawn, the framing stored by the previous
                            // summary is reapplied. If no framing was ever stored, the zoom stays
                            // at 6.
                            if (objLast_Info_ZoomSpan != null && bolSkip_Faire_Route == true) {
                                // Layout Map
                                objGlobal.objMain.mapView_MiniMap.setLatLon_ZoomToSpan(objLast_Info_ZoomSpan.latitude, objLast_Info_ZoomSpan.longitude, objLast_Info_ZoomSpan.reqLatSpan, objLast_Info_ZoomSpan.reqLonSpan);

                            }

                            // Dans la barre de titre.
                            ((TextView) objsommaire.findViewById(R.id.txtNumero_Route)).setText("");
                            // Removes any stop items left from a previous build of the list before
                            // new items are posted below.
                            objmainscroll.removeAllViews();

                            // Information générale de la route.
                            m_lngRoute_ID = clsUtils.Recupere_Variable(m_hmRoute, clsEnum_Communication.eListe_Variable_Transport_Medical.Route_ID, (long) 0);
                            ((TextView) objsommaire.findViewById(R.id.txtNumero_Route)).setText(clsUtils.Recupere_Variable(m_hmRoute, clsEnum_Communication.eListe_Variable_Transport_Medical.Numero_Route, ""));
                            ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(clsUtils.Recupere_Variable(m_hmRoute, clsEnum_Communication.eListe_Variable_Transport_Medical.Commentaire, ""));
                        } catch (Exception ex) {
                        }
                        // The flag is set and waiters are notified even when the header setup
                        // threw, because that exception is swallowed. The calling thread is
                        // therefore released as soon as this runnable has run.
                        synchronized (lockSommaire) {
                            bolEntete_Fait[0] = true;
                            lockSommaire.notifyAll();
                        }
                    }
                });
            }

            // The while loop re-checks the flag after each wake-up, so a spurious wake-up cannot
            // let the thread continue early. An interrupt ends the wait and the method carries on.
            try {
                synchronized (lockSommaire) {
                    while (!bolEntete_Fait[0]) {
                        lockSommaire.wait();
                    }
                }
            } catch (InterruptedException e) {
            }

            // Parcours de la liste des membres à faire
            Boolean bolDepasse_Ecran = false;
            // bolTous_Fait stays true only while every stop is either cancelled or has both
            // arrival and departure done. bolTous_Parti stays true only while every stop is
            // cancelled.
            boolean bolTous_Fait = true;
            boolean bolTous_Parti = true;
            // Runs on the calling thread. A null stop list throws here, and the exception is
            // logged by the outer catch.
            for (HashMap<?, ?> hmDeplacement : (ArrayList<HashMap<?, ?>>) m_alDeplacement_Usager) {
                final LinearLayout objClone = (LinearLayout) View.inflate(objGlobal.objMain, R.layout.tm_sommaire_item, null);

                // On construit nos membres de l'appel à partir de la commande
                clsEnum.eType_Adresse_TM eType_Adresse = (clsEnum.eType_Adresse_TM) clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Type_Deplacement, clsEnum.eType_Adresse_TM.Origine);

                // Origin stops get the boarding icon. Every other type gets the drop-off icon.
                if (eType_Adresse.equals(clsEnum.eType_Adresse_TM.Origine)) {
                    ((ImageView) objClone.findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.icone_embarquement);
                } else {
                    ((ImageView) objClone.findViewById(R.id.etat_embarquement)).setImageResource(R.drawable.icone_debarquement);
                }

                // Three display states. Cancellation has priority, then a stop with both arrival
                // and departure done, and otherwise the stop is pending. A done stop is never
                // cancelled, because the cancellation branch is taken first.
                if (!clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                    objClone.setBackgroundResource(R.drawable.back_liste_donnee_sequence_canceller);
                } else if (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Arrive_Fait, false) == true && clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Depart_Fait, false) == true) {
                    objClone.setBackgroundResource(R.drawable.back_liste_donnee_sequence_off);
                    bolTous_Parti = false;
                } else {
                    objClone.setBackgroundResource(R.drawable.back_liste_donnee_sequence);
                    bolTous_Fait = false;
                    bolTous_Parti = false;
                }

                String sAccompagnateur = clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Nom_Usager_Accompagnateur, "");
                ((TextView) objClone.findViewById(R.id.Nom_Usager)).setText(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Nom_Usager, ""));
                ((TextView) objClone.findViewById(R.id.txtNom_Accompagnateur)).setText(sAccompagnateur);
                // INVISIBLE rather than GONE keeps the companion icon's space, so rows with and
                // without a companion line up.
                if (sAccompagnateur.isEmpty()) {
                    objClone.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.INVISIBLE);
                } else {
                    objClone.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                }

                ((TextView) objClone.findViewById(R.id.Adresse)).setText(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse, ""));
                ((TextView) objClone.findViewById(R.id.Adresse_Description)).setText(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Description, ""));

                ((TextView) objClone.findViewById(R.id.Plage_Horaire)).setText("");

                ((TextView) objClone.findViewById(R.id.Heure_Planifie)).setText(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Heure_Arrive_Prevu, "00h00"));

                ((TextView) objClone.findViewById(R.id.Statut_Route)).setText("[ " + (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Ordre, "")) + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + Calcul_Nombre_Arret_Actif() + " ]");

                ((TextView) objClone.findViewById(R.id.Commentaire)).setText(clsUtils.GetString(R.string.Titre_Aucun_Commentaires));
                if (!clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Commentaire, "").isEmpty()) {
                    ((TextView) objClone.findViewById(R.id.Commentaire)).setText(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Commentaire, ""));
                }

                // Tapping the comment toggles the sibling mainframe2 panel found through the
                // comment's parent.
                objClone.findViewById(R.id.Commentaire).setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (((LinearLayout) view.getParent()).findViewById(R.id.mainframe2).getVisibility() == View.GONE) {
                            ((LinearLayout) view.getParent()).findViewById(R.id.mainframe2).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) view).setHeight(1000);// Permet d'enlever la limite de lignes.
                            ((LinearLayout) view.getParent()).findViewById(R.id.mainframe2).setVisibility(View.GONE);
                        }
                    }
                });

                // Captures whether this item should scroll. The flag is true up to and including
                // the first pending stop, and false after it. For example, with done, done,
                // pending, pending, the first three items each scroll by one item height and the
                // fourth does not.
                final Boolean bolBesoin_Scroll = !bolDepasse_Ecran;
                // This code runs off the UI thread, so each addition is posted to the container's
                // queue. Posted runnables run in order, so items appear in list order.
                objmainscroll.post(new Runnable() {
                    public void run() {
                        objsommaire.invalidate();
                        objmainscroll.addView(objClone, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, clsUtils.ScaleHeight_Inverse(220)));

                        // Each qualifying item scrolls by one scaled item height (220), which
                        // brings the first pending stop into view.
                        if (bolBesoin_Scroll) {
                            ((clsScrollView) objmainscroll.getParent()).planScrollBy(0, clsUtils.ScaleHeight_Inverse(220));
                        }
                    }
                });

                // Once a pending stop has been seen, bolTous_Fait stays false, so every later item
                // is marked as past the screen and will not scroll.
                if (bolTous_Fait == false) {
                    bolDepasse_Ecran = true;
                }
            }

            // Active ou désactive le bonton débuter
            final clsButton btnDebute = (clsButton) objsommaire.findViewById(R.id.btnDebute);
            // The final copies let the UI-thread runnable read the totals computed on this thread.
            final Boolean objTous_Fait_Final = bolTous_Fait;
            final Boolean objTous_Parti_Final = bolTous_Parti;
            objGlobal.objMain.runOnUiThread(new Runnable() {
                public void run() {
                    // While any stop is pending, the start button opens the stop-by-stop view.
                    if (!objTous_Fait_Final) {
                        btnDebute.setBackgroundResource(R.drawable.bouton_debuter_sequence2);
                        btnDebute.setOnClickListener(new OnClickListener() {//Permet d'ouvrir la route en cours. Si tous n'est pas fait, on ramène à la route.
                            public void onClick(View view) {
                                Ouvre_Route_En_Cours();
                            }
                        });
                    } else {
                        // When every stop is done or cancelled, the button closes the current call
                        // and returns to the home menu. The button is enabled only in this branch.
                        btnDebute.setBackgroundResource(R.drawable.bouton_debuter_sequence3);
                        btnDebute.setEnabled(true);
                        // Ajout de l'évenement OnClick.
                        btnDebute.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                modRepartition.Ferme_Appel_En_Cours(true, true);
                                modMenu_Demarrer.btnMenu_Accueil_onClick();
                            }
                        });
                    }
                }
            });

            // Nous faisons la route avant de faire le runOnUiThread.
            if (!bolSkip_Faire_Route) {
                // The route is drawn on the calling thread after the button runnable was posted.
                // The stored result is null when there are fewer than two active stops or the
                // drawing fails.
                objLast_Info_ZoomSpan = Faire_Route_Sommaire(objGlobal.objMain.mapView_MiniMap);
            }

            // Agrandir l'interface de la map
            if (objGlobal.Mode_Agrandir_Interface) {
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    public void run() {
                        LinearLayout.LayoutParams params;
                        params = new LinearLayout.LayoutParams(clsUtils.ScaleWidth(objGlobal.objMain.findViewById(R.id.layer_mapview).getWidth()),
                                clsUtils.ScaleHeight(objGlobal.objMain.findViewById(R.id.layer_mapview).getHeight()) + 2);
                        objGlobal.objMain.mapView_MiniMap.setLayoutParams(params);
                    }
                });
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Switches to the stop-by-stop view. It resets the current call ID, reports the vehicle as
     * started, opens objRoute_En_Cours and moves the shared map frame into it. It then shows the
     * first pending stop with arrival marking allowed and wires the back, previous, next and
     * current-stop buttons. Any RuntimeException is logged.
     */
    static public void Ouvre_Route_En_Cours() {
        try {
            // Réinitialiser l'id de l'appel en cours.
            objGlobal.lngAppel_ID_En_Cours = -2L;
            try {
                // A failure to send the started status is ignored, so the route screen still
                // opens.
                objGlobal.g_objCommunication_Serveur.Envoi_TM_Route_Statut_Vehicule(m_lngRoute_ID, clsEnum.eType_TM_Statut_Vehicule.Debute.getValue());
            } catch (RuntimeException ex) {
            }

            objRoute_En_Cours.Ouvre();

            // Sécurité
            try {
                ((LinearLayout) objGlobal.objMain.objFrameMap.getParent()).removeView(objGlobal.objMain.objFrameMap);
            } catch (Exception e) {
            }

            try {
                // A fullscreen map dialog would otherwise keep the map. It is dismissed, and both
                // global references are cleared even when no dialog existed.
                if (objGlobal.dialogMap_Fullscreen != null) {
                    objGlobal.dialogMap_Fullscreen.dismiss();
                }
                objGlobal.dialogMap_Fullscreen = null;
                objGlobal.Parent_Precedant_Map = null;
            } catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }

            ((LinearLayout) objRoute_En_Cours.GetfindViewById(R.id.layer_mapview)).addView(objGlobal.objMain.objFrameMap);

            // Agrandir l'interface de la map
            if (objGlobal.Mode_Agrandir_Interface) {
                FrameLayout.LayoutParams params;
                // In enlarged mode, the main map gets a fixed pixel size that does not go through
                // ScaleWidth or ScaleHeight.
                params = new FrameLayout.LayoutParams(1407, 634);
                objGlobal.objMain.mapView.setLayoutParams(params);
            }

            // True allows arrival marking. Remplir_Information_Arret only uses this when the same
            // stop was already displayed and is treated as reached.
            Remplir_Premier_Arret(true);

            // Evénements du formulaire.
            objRoute_En_Cours.GetfindViewById(R.id.cmdRetour_Au_Sommaire).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    new Thread() {
                        public void run() {
                            Popule_Sommaire(true, true);
                        }
                    }.start();
                }
            });

            // Evénements du formulaire (cmdSuivant et cmdPrecedent)
            objRoute_En_Cours.GetfindViewById(R.id.cmdPrecedent).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.GONE);
                    objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.VISIBLE);
                    objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(true);

                    Remplir_Arret_Precedent();
                }
            });

            // Browsing forwards uses false, so moving past the end of the list does not finish the
            // route and a viewed stop is never auto-marked.
            objRoute_En_Cours.GetfindViewById(R.id.cmdSuivant).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.GONE);
                    objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.VISIBLE);
                    objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(true);
                    Remplir_Arret_Suivant(false);
                }
            });

            // Jumps back to the first pending stop without marking arrival.
            objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);
                    Remplir_Premier_Arret(false);
                }
            });

            // If the virtual counter is visible, its text is reset to " --- " on the UI thread.
            if (objRoute_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel).getVisibility() == View.VISIBLE) {
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    public void run() {
                        ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtCompteurVirtuel)).setText(" --- ");
                    }
                });
            }

            clsUtils.Ajustement_Carte();
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Instance overload that shows the first pending stop without marking arrival.
     */
    public final void Remplir_Premier_Arret() {
        Remplir_Premier_Arret(false);
    }

    /**
     * Puts the screen in current-stop mode, then shows the first non-cancelled stop that is not
     * fully done. If every stop is done or cancelled, the last stop is shown instead, even if it
     * is cancelled. An empty list shows nothing. This method has no try, so exceptions reach the
     * caller.
     */
    public static void Remplir_Premier_Arret(boolean bolMarque_Arrive) {
        objRoute_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
        objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(false);
        objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);
        objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.VISIBLE);

        // Searches from index 0. The stop count passed on counts only non-cancelled stops.
        HashMap<?, ?> hmDeplacement = Trouve_Premier_Deplacement_Non_Termine();
        if (hmDeplacement != null) {
            Remplir_Information_Arret(hmDeplacement, Calcul_Nombre_Arret_Actif(), bolMarque_Arrive);
        } else if (m_alDeplacement_Usager.size() > 0) {
            Remplir_Information_Arret((HashMap<?, ?>) m_alDeplacement_Usager.get(m_alDeplacement_Usager.size() - 1), Calcul_Nombre_Arret_Actif(), bolMarque_Arrive);
        }

        objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
    }

    /**
     * Makes the given stop current and sets the car button's look and action. It fills the name,
     * address, time, accessory and comment fields and asks the main activity to route to the
     * stop's coordinates. It returns whether the previous active stop is at the same address, or
     * false after a logged exception.
     */
    public static Boolean Remplir_Information_Arret(HashMap<?, ?> objDeplacement_En_Cours, int nbArret, boolean bolMarque_Arrive) {
        try {
            // HashMap.equals compares contents, not identity. A stop equal field-for-field to the
            // one already displayed therefore counts as the same stop.
            Boolean bolMemeDeplacement = false;
            if (objRoute_En_Cours.objDeplacement_En_Cours != null) {
                bolMemeDeplacement = objRoute_En_Cours.objDeplacement_En_Cours.equals(objDeplacement_En_Cours);
            }

            // Met à jour le membre de la classe objDeplacement_En_Cours pour un ajout en cours.
            objRoute_En_Cours.objDeplacement_En_Cours = objDeplacement_En_Cours;
            // Si l'adresse précédente est identique, l'arrivée est considérée comme faite.
            Boolean bolAdresse_Precedente = Verifie_Si_Adresse_Precedente_Identique(objDeplacement_En_Cours);

            // Détermine l'état du bouton d'embarquement (Embarqué ou Débarqué)
            boolean bolArrive_Fait = clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Arrive_Fait, false);
            // 1 means arrival is still pending. 0 means arrival is done, or treated as done
            // because the previous active stop has the same address. The departure wiring further
            // down reads this value.
            int etatBouton = 1;
            if (bolArrive_Fait || bolAdresse_Precedente) {
                // Embarquement fait, en cours de débarquement
                objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
                etatBouton = 0;

                // Arrival is recorded only when marking is allowed, the same stop was already
                // displayed, and the arrival flag is still unset. This covers a stop treated as
                // reached only through the same-address rule. The flag is stored locally before
                // the server is told.
                if (bolMarque_Arrive) {
                    if (bolMemeDeplacement == true) {
                        if (clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Arrive_Fait, false) == false) {
                            clsUtils.Set_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Arrive_Fait, 1);
                            objGlobal.g_objCommunication_Serveur.Envoi_TM_Set_Deplacement_Fait(
                                    clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Route_Usager_ID, 0),
                                    (clsEnum.eType_Adresse_TM) clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Type_Deplacement, clsEnum.eType_Adresse_TM.Origine),
                                    true);
                        }
                    }
                }
            } else {
                // Embarquement non fait, en cours d'embarquement
                if (clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Type_Deplacement, clsEnum.eType_Adresse_TM.Origine).equals(clsEnum.eType_Adresse_TM.Origine)) {
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_embarquement);
                } else {
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_debarquement);
                }
                objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        btnVoiture_Click(true);
                    }
                });
            }

            // The lower frame is blue by default. It turns green when the next active stop shares
            // this address or these coordinates. A failure in this check is logged and does not
            // stop the rest of the fill.
            try {
                // Couleur par défaut du background
                objRoute_En_Cours.GetfindViewById(R.id.mainframe_bas).setBackgroundResource(R.drawable.back_bleu_800_600_3);

                // Background en couleur spéciale si la prochaine adresse est identique à celle en cours.
                if (Verifie_Si_Adresse_Suivante_Identique(objDeplacement_En_Cours) == true) {
                    objRoute_En_Cours.GetfindViewById(R.id.mainframe_bas).setBackgroundResource(R.drawable.back_vert_800_600);
                }
            } catch (RuntimeException ex) {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }

            // On fixe les valeurs à notre objet.
            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtAdresse_Lieu)).setText(clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Description, ""));
            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtAdresse)).setText(clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse, ""));
            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtNom)).setText(clsUtils.Nom_Propre(clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Nom_Usager, "")));
            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtNom_Accompagnateur)).setText(clsUtils.Nom_Propre(clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Nom_Usager_Accompagnateur, "")));
            // The companion icon is hidden, with its space kept, when the formatted companion name
            // is empty.
            if (((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtNom_Accompagnateur)).getText().toString().isEmpty()) {
                objRoute_En_Cours.GetfindViewById(R.id.PictureBox_Accompagnateur).setVisibility(View.INVISIBLE);
            } else {
                objRoute_En_Cours.GetfindViewById(R.id.PictureBox_Accompagnateur).setVisibility(View.VISIBLE);
            }
            // The accessory and comment strings are final so the tap listeners show the values of
            // this stop, even after the display moves on.
            final String strAccessoire = clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Liste_Accessoire, "");
            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtAccessoire)).setText(strAccessoire);
            objRoute_En_Cours.GetfindViewById(R.id.txtAccessoire).setOnClickListener(new OnClickListener() {
                public void onClick(View vue) {
                    LinearLayout layout = (LinearLayout) objRoute_En_Cours.GetfindViewById(R.id.frame_droite);
                    // Opens a dialog over frame_droite, using that frame's current width and
                    // height.
                    clsOutils_Dialog.Ouvre_Dialog(layout, strAccessoire, 25, layout.getWidth(), layout.getHeight());
                }
            });

            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtHeure_Arrive_Prevu)).setTextColor(Color.BLACK);
            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtHeure_Arrive_Prevu)).setText(clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Heure_Arrive_Prevu, ""));

            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtNumero_Route)).setText(clsUtils.Recupere_Variable(m_hmRoute, clsEnum_Communication.eListe_Variable_Transport_Medical.Numero_Route, ""));
            // Builds the status as "<order> <word> <active count>". For example, order 2 with 4
            // active stops gives "2 <word> 4".
            String sStatut = (clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Ordre, "")) + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + nbArret;
            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtStatut_Route)).setText(sStatut);

            final String strCommentaire = clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Commentaire, "");
            ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(strCommentaire);
            objRoute_En_Cours.GetfindViewById(R.id.txtCommentaire).setOnClickListener(new OnClickListener() {
                public void onClick(View vue) {
                    // An empty comment shows the no-comment title in the dialog. The dialog is
                    // anchored on mainframe_bas and sized from frame_bottom.
                    clsOutils_Dialog.Ouvre_Dialog((LinearLayout) objRoute_En_Cours.GetfindViewById(R.id.mainframe_bas), (strCommentaire.equals("") ? clsUtils.GetString(R.string.Titre_Aucun_Commentaires) : strCommentaire), 25,
                            ((LinearLayout) objRoute_En_Cours.GetfindViewById(R.id.frame_bottom)).getWidth(), ((LinearLayout) objRoute_En_Cours.GetfindViewById(R.id.frame_bottom)).getHeight());
                }
            });

            // Est-ce que c'est un départ ou une arriver?
            clsEnum.eType_Adresse_TM eType_Adresse = (clsEnum.eType_Adresse_TM) clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Type_Deplacement, clsEnum.eType_Adresse_TM.Origine);
            // When arrival is done, the image shows boarded for an origin stop and dropped off for
            // any other type, and a tap records departure. When arrival is pending, the earlier
            // arrival handler stays in place.
            if (eType_Adresse.equals(clsEnum.eType_Adresse_TM.Origine)) {
                if (etatBouton == 0) {
                    // Embarquement est déjà faite
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            btnVoiture_Click(false);
                        }
                    });
                }
            } else {
                // Debarquement est déjà faite
                if (etatBouton == 0) {
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_debarque);
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            btnVoiture_Click(false);
                        }
                    });
                }
            }

            // Compares the displayed comment with the empty string and, when they match, shows the
            // no-comment title in its place.
            if (((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtCommentaire)).getText().equals("")) {
                ((TextView) objRoute_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(clsUtils.GetString(R.string.Titre_Aucun_Commentaires));
            }

            // Coordinates missing from the stop map default to 0.0 before they are passed to
            // Faire_Route.
            objGlobal.objMain.Faire_Route(clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0),
                            clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0));

            return bolAdresse_Precedente;
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            return false;
        }
    }

    /**
     * Searches from the start of the list.
     */
    static private HashMap<?, ?> Trouve_Premier_Deplacement_Non_Termine() {
        return Trouve_Premier_Deplacement_Non_Termine(0);
    }

    /**
     * Returns the first stop at or after indexDepart that is not cancelled and lacks either its
     * arrival or its departure flag. It returns null when there is none, including when
     * indexDepart is past the end.
     */
    static private HashMap<?, ?> Trouve_Premier_Deplacement_Non_Termine(int indexDepart) {
        HashMap<?, ?> objDeplacement_En_Cours = null;
        for (int iDeplacement = indexDepart; iDeplacement <= m_alDeplacement_Usager.size() - 1; iDeplacement++) {
            objDeplacement_En_Cours = (HashMap<?, ?>) m_alDeplacement_Usager.get(iDeplacement);
            if (clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Arrive_Fait, false) == false || clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Depart_Fait, false) == false) {
                // Si le déplacement n'a pas été annulé
                if (clsUtils.Recupere_Variable(objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                    return objDeplacement_En_Cours;
                }
            }
        }

        return null;
    }

    /**
     * Builds a mini-map route through the active stops in list order. The first active stop is the
     * start, the last is the destination, and those in between are via points. The map is framed
     * on the stops' bounding box. It returns that framing, or null when there are fewer than two
     * active stops or on a logged exception.
     */
    static private clsUtils.clsInfo_ZoomSpan Faire_Route_Sommaire(OsmandMapTileView view) {
        try {
            ArrayList<LatLon> lstPoints = new ArrayList<LatLon>();
            ArrayList<LatLon> lstIntermediaires = new ArrayList<LatLon>();
            Location location = new Location("map");
            LatLon lonDestination = null;

            int iActif = 0;
            for (HashMap<?, ?> hmDeplacement : (ArrayList<HashMap<?, ?>>) m_alDeplacement_Usager) {
                // Si le déplacement n'a pas été annulé
                if (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                    // Premier Noeud
                    if (iActif == 0) {
                        location.setLatitude(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0));
                        location.setLongitude(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0));
                    } else {
                        // Each non-first stop overwrites the destination and is added as a via
                        // point, so after the loop the destination is the last active stop.
                        lonDestination = new LatLon(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0),
                                clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0));
                        lstIntermediaires.add(new LatLon(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0), clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0)));
                    }
                    lstPoints.add(new LatLon(clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0), clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0)));

                    iActif++;
                }
            }

            if (lstIntermediaires.size() > 0) {
                // The last via point is the destination itself, so it is removed. For example,
                // active A, B, C give start A, via [B, C] trimmed to [B], and destination C.
                lstIntermediaires.remove(lstIntermediaires.size() - 1);
            }

            if (lonDestination != null) {
                // The navigation layer gets the final point together with every active point,
                // including the start.
                objGlobal.objMain.mapLayers_MiniMap.getNavigationLayer().setPointToNavigate(lstPoints.get(lstPoints.size() - 1), lstPoints);

                Double latMin = 0.0;
                Double latMax = 0.0;
                Double lonMin = 0.0;
                Double lonMax = 0.0;

                for (LatLon point : lstPoints) {
                    // A bound of 0 means "not yet set", so the first point seeds all four bounds.
                    // For example, latitudes 45.5, 45.3 and 45.6 give latMin 45.3 and latMax 45.6.
                    latMin = (latMin > point.getLatitude() || latMin == 0 ? point.getLatitude() : latMin);
                    latMax = (latMax < point.getLatitude() || latMax == 0 ? point.getLatitude() : latMax);
                    lonMin = (lonMin > point.getLongitude() || lonMin == 0 ? point.getLongitude() : lonMin);
                    lonMax = (lonMax < point.getLongitude() || lonMax == 0 ? point.getLongitude() : lonMax);
                }

                clsUtils.clsInfo_ZoomSpan infoZoomSpan = new clsUtils.clsInfo_ZoomSpan();
                // The centre is the midpoint of the box and the span is its size. For example,
                // 45.3 and 45.6 give a centre latitude of 45.45 and a span of 0.3.
                infoZoomSpan.latitude = (latMax + latMin) / 2;
                infoZoomSpan.longitude = (lonMax + lonMin) / 2;
                infoZoomSpan.reqLatSpan = latMax - latMin;
                infoZoomSpan.reqLonSpan = lonMax - lonMin;

                // Test de la map
                objGlobal.objMain.mapView_MiniMap.setLatLon_ZoomToSpan(infoZoomSpan.latitude, infoZoomSpan.longitude, infoZoomSpan.reqLatSpan, infoZoomSpan.reqLonSpan);

                // Disparition du tracé
                objGlobal.objMain.mapLayers_MiniMap.getRouteInfoLayer().routingHelper.clearCurrentRoute(null, new ArrayList<Location>());
                // The old route is cleared before the new start, via points and destination are
                // set.
                objGlobal.objMain.mapLayers_MiniMap.getRouteInfoLayer().routingHelper.setFinalAndCurrentLocation(lonDestination, lstIntermediaires, location, null);

                return infoZoomSpan;
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return null;
    }

    /**
     * Car-button handler. True records arrival and rebinds the button to departure. False records
     * departure and moves to the next stop. Taps are ignored while the button is disabled or when
     * no stop is current. Every exception is swallowed without logging.
     */
    static public void btnVoiture_Click(Boolean bolArrive) {
        try {
            if (!((clsButton) objRoute_En_Cours.GetfindViewById(R.id.btnvoiture)).getEnabled()) {
                return;
            }
            if (objRoute_En_Cours.objDeplacement_En_Cours == null) {
                return;
            }

            // The button is disabled at once, so a second tap during processing returns at the
            // enabled check above.
            objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(false);
            objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).invalidate();
            objRoute_En_Cours.invalidate();

            if (bolArrive) {
                objRoute_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel).getVisibility();

                // The arrival flag is stored locally before the server call, so later lookups for
                // pending stops see the new state even if sending fails.
                clsUtils.Set_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Arrive_Fait, 1);
                // Est-ce que c'est un départ ou une arriver?
                clsEnum.eType_Adresse_TM eType_Adresse = (clsEnum.eType_Adresse_TM) clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Type_Deplacement, clsEnum.eType_Adresse_TM.Origine);
                // Origin stops switch to the boarded image, and every other type switches to the
                // dropped-off image.
                if (eType_Adresse.equals(clsEnum.eType_Adresse_TM.Origine)) {
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
                } else {
                    objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_debarque);
                }

                objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        btnVoiture_Click(false);
                    }
                });

                objGlobal.g_objCommunication_Serveur.Envoi_TM_Set_Deplacement_Fait(
                        clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Route_Usager_ID, 0),
                        (clsEnum.eType_Adresse_TM) clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Type_Deplacement, clsEnum.eType_Adresse_TM.Origine),
                        true);
            } else {
                Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
            }

            // Disabled again after the work above, then re-enabled on the UI thread after 1500 ms.
            // An interrupt during the sleep leaves the button disabled.
            objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(false);
            new Thread(new Runnable() {
                public void run() {
                    // On attend 1.5 secondes
                    try {
                        clsUtils.Sleep(1500);
                    } catch (java.lang.InterruptedException e) {
                        return;
                    }

                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        public void run() {
                            objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
                        }
                    });
                }
            }).start();
        } catch (Exception ex) {
        }
    }

    /**
     * Marks departure for the current stop, locally and on the server, then advances with marking
     * on. Advancing past the last stop therefore reports the route finished and returns to the
     * summary.
     */
    static private void Termine_Arret_En_Cours_Et_Rempli_Le_Suivant() {
        try {
            clsUtils.Set_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Depart_Fait, 1);
            objGlobal.g_objCommunication_Serveur.Envoi_TM_Set_Deplacement_Fait(
                    clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Route_Usager_ID, 0),
                    (clsEnum.eType_Adresse_TM) clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Type_Deplacement, clsEnum.eType_Adresse_TM.Origine),
                    false);
            objRoute_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel).getVisibility();

            Remplir_Arret_Suivant(true);
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Numbers the active stops 1, 2, 3 and so on in list order, and cancelled stops keep their old
     * Ordre. For example, A, B (cancelled), C give A=1 and C=2. It returns 0 on every path.
     */
    static public long Reassigne_No_Arret() {
        try {
            long lOrdre = 0;

            for (HashMap<?, ?> hmDeplacement : (ArrayList<HashMap<?, ?>>) m_alDeplacement_Usager) {
                // Si le déplacement n'a pas été annulé
                if (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                    lOrdre = lOrdre + 1;
                    clsUtils.Set_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Ordre, lOrdre);
                }
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return 0;
    }

    /**
     * Counts the stops with an empty cancellation status. If an exception occurs, the count
     * reached so far is logged and returned.
     */
    static public int Calcul_Nombre_Arret_Actif() {
        int nbArret = 0;
        try {
            for (HashMap<?, ?> hmDeplacement : (ArrayList<HashMap<?, ?>>) m_alDeplacement_Usager) {
                // Si le déplacement n'a pas été annulé
                if (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                    nbArret = nbArret + 1;
                }
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return nbArret;
    }

    /**
     * Finds the nearest earlier non-cancelled stop. It reports a match when the address strings
     * are equal, or when both latitude and longitude are exactly equal. The first stop, or a stop
     * not found in the list (indexOf -1), returns false.
     */
    static public Boolean Verifie_Si_Adresse_Precedente_Identique(HashMap<?, ?> hmDeplacement) {
        Boolean bolIdentique = false;
        try {
            int indexOf = m_alDeplacement_Usager.indexOf(hmDeplacement);

            if (indexOf <= 0) {
                return false;
            } else {
                HashMap<?, ?> hmPrecedent = null;
                for (int iPrecedent = indexOf - 1; iPrecedent >= 0; iPrecedent--) {
                    hmPrecedent = (HashMap<?, ?>) m_alDeplacement_Usager.get(iPrecedent);
                    clsUtils.Recupere_Variable(hmPrecedent, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0);

                    // Si le déplacement n'a pas été annulé
                    if (clsUtils.Recupere_Variable(hmPrecedent, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                        break;
                    }
                    // The candidate is cleared for a cancelled stop, so if no earlier active stop
                    // exists the comparison below is skipped.
                    hmPrecedent = null;
                }

                if (hmPrecedent != null) {
                    // The defaults "1" and "2" differ, so two missing addresses never match on
                    // text. Missing coordinates both default to 0.0, though, so two stops without
                    // coordinates do match.
                    if (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse, "1").equals(clsUtils.Recupere_Variable(hmPrecedent, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse, "2"))
                            || (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0).equals(clsUtils.Recupere_Variable(hmPrecedent, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0))
                            && clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0).equals(clsUtils.Recupere_Variable(hmPrecedent, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0)))) {
                        bolIdentique = true;
                    }
                }
                return bolIdentique;
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return bolIdentique;
    }

    /**
     * Mirror of the previous-address check, looking forward to the nearest later non-cancelled
     * stop. A stop not found in the list gives index -1, so the search starts at index 0.
     */
    static public Boolean Verifie_Si_Adresse_Suivante_Identique(HashMap<?, ?> hmDeplacement) {
        // Retourne VRAI si l'adresse suivante est identique à l'adresse en cours
        Boolean bolIdentique = false;
        try {
            int indexOf = m_alDeplacement_Usager.indexOf(hmDeplacement);

            // The last stop returns false. An empty list also returns false, because -1 >= -1.
            if (indexOf >= m_alDeplacement_Usager.size() - 1) {
                return false;
            } else {
                HashMap<?, ?> hmSuivant = null;
                for (int iSuivant = indexOf + 1; iSuivant <= m_alDeplacement_Usager.size() - 1; iSuivant++) {
                    hmSuivant = (HashMap<?, ?>) m_alDeplacement_Usager.get(iSuivant);

                    // Si le déplacement n'a pas été annulé
                    if (clsUtils.Recupere_Variable(hmSuivant, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                        break;
                    }
                    hmSuivant = null;
                }

                if (hmSuivant != null) {
                    if (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse, "1").equals(clsUtils.Recupere_Variable(hmSuivant, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse, "2"))
                            || (clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0).equals(clsUtils.Recupere_Variable(hmSuivant, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Latitude, 0.0))
                            && clsUtils.Recupere_Variable(hmDeplacement, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0).equals(clsUtils.Recupere_Variable(hmSuivant, clsEnum_Communication.eListe_Variable_Transport_Medical.Adresse_Longitude, 0.0)))) {
                        bolIdentique = true;
                    }
                }

                return bolIdentique;
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return bolIdentique;
    }


    /**
     * Moves the current stop one step back, skipping cancelled stops through recursion, and shows
     * it without marking. If no earlier active stop exists, the original stop is restored and
     * false is returned. Done stops are not skipped here. If the stop reached is the first pending
     * one, the screen returns to car-button mode.
     */
    static public boolean Remplir_Arret_Precedent() {
        // Si l'index est plus petit ou égal à 0, on retoure faux
        // Sinon, si l'index est égal ou supérieur à 1, on retourne vrai
        try {
            int indexOf = m_alDeplacement_Usager.indexOf(objRoute_En_Cours.objDeplacement_En_Cours);

            if (indexOf <= 0) {
                return false;
            } else {
                HashMap<?, ?> hmActuel = objRoute_En_Cours.objDeplacement_En_Cours;
                objRoute_En_Cours.objDeplacement_En_Cours = (HashMap<?, ?>) m_alDeplacement_Usager.get(indexOf - 1);

                // Si le déplacement a été annulé
                if (!clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                    // For example, with A, B (cancelled), C and C current, B is skipped and A is
                    // shown. With A (cancelled), B, the recursion fails and B is restored.
                    if (!Remplir_Arret_Precedent()) {
                        objRoute_En_Cours.objDeplacement_En_Cours = hmActuel;
                        return false;
                    }
                    return true;
                }

                Remplir_Information_Arret(objRoute_En_Cours.objDeplacement_En_Cours, Calcul_Nombre_Arret_Actif(), false);

                // Si c'est le premier déplacement non terminé
                HashMap<?, ?> hmNonTermine = Trouve_Premier_Deplacement_Non_Termine();
                if (hmNonTermine != null) {
                    if (hmNonTermine.equals(objRoute_En_Cours.objDeplacement_En_Cours)) {
                        objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);
                        objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.VISIBLE);
                        objRoute_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
                        objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(false);
                        objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
                    }
                }

                return true;
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return false;
    }

    /**
     * Moves the current stop forward, skipping done and cancelled stops through recursion, and
     * shows it. At the last index with marking on, it sends the route-finished message and
     * rebuilds the summary on a new thread. In every case at the end it returns false.
     */
    static public boolean Remplir_Arret_Suivant(boolean bolMarque_Arrive) {
        // Si l'index est égal au maximum (0 de départ), on retoure faux
        // Sinon, si l'index est inférieur de 1 au maximum, on retourne vrai
        try {
            int indexOf = m_alDeplacement_Usager.indexOf(objRoute_En_Cours.objDeplacement_En_Cours);
            // This branch also covers the last index and an empty list. A stop not found in the
            // list gives -1, so the next stop looked at is index 0.
            if (indexOf >= m_alDeplacement_Usager.size() - 1) {
                // Indique au serveur que la route a été terminé.
                if (bolMarque_Arrive) {
                    objGlobal.g_objCommunication_Serveur.Envoi_TM_Termine_Route(m_lngRoute_ID);
                    // On bascule dans le sommaire
                    new Thread() {
                        public void run() {
                            Popule_Sommaire(true, true);
                        }
                    }.start();
                }

                return false;
            } else {
                HashMap<?, ?> hmActuel = objRoute_En_Cours.objDeplacement_En_Cours;
                objRoute_En_Cours.objDeplacement_En_Cours = (HashMap<?, ?>) m_alDeplacement_Usager.get(indexOf + 1);

                // Si le déplacement a été terminé ou annulé
                if ((clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Arrive_Fait, false) == true && clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Deplacement_Depart_Fait, false) == true) || !clsUtils.Recupere_Variable(objRoute_En_Cours.objDeplacement_En_Cours, clsEnum_Communication.eListe_Variable_Transport_Medical.Statut_Annulation, "").isEmpty()) {
                    boolean bolTrouve = Remplir_Arret_Suivant(bolMarque_Arrive);
                    // Without marking, a failed search restores the starting stop. With marking,
                    // the current stop stays where the search ended. For example, with C current
                    // and then D (done), E (cancelled), the route is finished and E stays current.
                    if (!bolTrouve && !bolMarque_Arrive) objRoute_En_Cours.objDeplacement_En_Cours = hmActuel;
                    return bolTrouve;
                }

                // The marking flag passes through, but arrival is only recorded when
                // Remplir_Information_Arret sees the same stop displayed again.
                Remplir_Information_Arret(objRoute_En_Cours.objDeplacement_En_Cours, Calcul_Nombre_Arret_Actif(), bolMarque_Arrive);

                // Si c'est le premier déplacement non terminé
                HashMap<?, ?> hmNonTermine = Trouve_Premier_Deplacement_Non_Termine();
                // If the stop reached is the first pending one, the screen returns from browsing
                // to car-button mode.
                if (hmNonTermine != null) {
                    if (hmNonTermine.equals(objRoute_En_Cours.objDeplacement_En_Cours)) {
                        objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);
                        objRoute_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.VISIBLE);
                        objRoute_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
                        objRoute_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(false);
                    }
                }
                return true;
            }
        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return false;
    }

    /**
     * Handles a server notice about a route. The notice type defaults to Modification.
     * Modification, Cancellation and Ajout each show a message and then refresh the screen. If the
     * notice is for the route in the summary, that route is requested again. Otherwise the day
     * list is rebuilt, but only while it is on screen. Any other type is only acknowledged as a
     * received command.
     */
    static public void Arriver_Event_Modification(final byte pbyteNumero_Commande, HashMap<?, ?> hmCommande) {
        final long lngRoute_ID_Final = clsUtils.Recupere_Variable(hmCommande, clsEnum_Communication.eListe_Variable_Comm_Serveur.Route_ID, 0);
        String sNumeroRoute = clsUtils.Recupere_Variable(hmCommande, clsEnum_Communication.eListe_Variable_Comm_Serveur.Numero_Route, "");
        clsEnum.eMessage_ID Message_ID = (clsEnum.eMessage_ID) clsUtils.Recupere_Variable(hmCommande, clsEnum_Communication.eListe_Variable_Comm_Serveur.Message_ID, clsEnum.eMessage_ID.Modification);
        String sComment = clsUtils.Recupere_Variable(hmCommande, clsEnum_Communication.eListe_Variable_Comm_Serveur.Comment, "");
        Boolean phandledNotification = false;

        // Envoi une confirmation au serveur de la réception du message
        clsUtils.ionClose close = new clsUtils.ionClose() {
            public void onClose(Integer paction) {
                objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Message_TM(lngRoute_ID_Final);
                objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
            }
        };

        switch (Message_ID) {
            case Modification:
                // On avise l'usager de la modification
                if (!sComment.trim().equals("")) {
                    clsUtils.Msgbox_Status(clsUtils.GetString(R.string.Titre_TA_Modification_Transport_Short) + (sNumeroRoute.equals("") ? "" : " " + sNumeroRoute), sComment, R.raw.snd_modification_transport, clsEnum.eType_Couleur_MessageBox.Bleu);
                } else {
                    // Without a comment, a grey message box is shown and the acknowledgement
                    // callback is handed to it instead of being sent here.
                    clsUtils.Msgbox(clsUtils.GetString(R.string.Titre_TA_Modification_Transport) + (sNumeroRoute.equals("") ? "" : " " + sNumeroRoute), clsEnum.eType_Couleur_MessageBox.Gris, false, R.raw.snd_modification_transport, close);
                    phandledNotification = true;
                }

                // On réactualise le formulaire !
                if (lngRoute_ID_Final == m_lngRoute_ID) {
                    objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_TM_Route(lngRoute_ID_Final);
                } else {
                    if (objGlobal.objMain.getContentView() != null) {
                        if (objGlobal.objMain.getContentView().getId() == R.layout.tm_liste_route_journee) {
                            modMenu_Demarrer.btnMenu_Transport_Medical_onClick();
                        }
                    }
                }
                // The flag is true only when the callback was handed to the message box. This
                // keeps the acknowledgement from being sent twice.
                if (!phandledNotification) {
                    close.onClose(0);
                }

                break;

            case Cancellation:
                // On avise l'usager de l'annulation
                if (!sComment.equals("")) {
                    clsUtils.Msgbox_Status(clsUtils.GetString(R.string.Titre_TA_Annulation_Transport) + (sNumeroRoute.equals("") ? "" : " " + sNumeroRoute), sComment, R.raw.snd_annulation_transport, clsEnum.eType_Couleur_MessageBox.Rouge);
                } else {
                    clsUtils.Msgbox(clsUtils.GetString(R.string.Titre_TA_Annulation_Transport) + (sNumeroRoute.equals("") ? "" : " " + sNumeroRoute), clsEnum.eType_Couleur_MessageBox.Gris, false, R.raw.snd_annulation_transport, close);
                    phandledNotification = true;
                }
                // Si l'id de la route actuelle concorde, on recharge la route
                if (lngRoute_ID_Final == m_lngRoute_ID) {
                    objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_TM_Route(lngRoute_ID_Final);
                } else {
                    if (objGlobal.objMain.getContentView() != null) {
                        if (objGlobal.objMain.getContentView().getId() == R.layout.tm_liste_route_journee) {
                            modMenu_Demarrer.btnMenu_Transport_Medical_onClick();
                        }
                    }
                }
                if (!phandledNotification) {
                    close.onClose(0);
                }

                break;

            case Ajout:
                // On avise l'usager qu'un nouveau transport a été ajouté
                if (!sComment.equals("")) {
                    clsUtils.Msgbox_Status(clsUtils.GetString(R.string.Titre_TA_Ajout_Transport) + (sNumeroRoute.equals("") ? "" : " " + sNumeroRoute), sComment, R.raw.snd_nouveau_transport, clsEnum.eType_Couleur_MessageBox.Bleu);
                } else {
                    clsUtils.Msgbox(clsUtils.GetString(R.string.Titre_TA_Ajout_Transport) + (sNumeroRoute.equals("") ? "" : " " + sNumeroRoute), clsEnum.eType_Couleur_MessageBox.Gris, false, R.raw.snd_nouveau_transport, close);
                    phandledNotification = true;
                }
                // Si l'id de la route actuelle concorde, on recharge la route
                if (lngRoute_ID_Final == m_lngRoute_ID) {
                    objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_TM_Route(lngRoute_ID_Final);
                } else {
                    if (objGlobal.objMain.getContentView() != null) {
                        if (objGlobal.objMain.getContentView().getId() == R.layout.tm_liste_route_journee) {
                            modMenu_Demarrer.btnMenu_Transport_Medical_onClick();
                        }
                    }
                }
                if (!phandledNotification) {
                    close.onClose(0);
                }

                break;

            // Unknown notice types get no message and no medical-transport acknowledgement. Only
            // the command receipt is sent.
            default:
                objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
                break;
        }
    }
}
