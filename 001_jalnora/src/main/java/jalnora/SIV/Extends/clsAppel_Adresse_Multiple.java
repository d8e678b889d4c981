/*
 * Drives the screen for a call with several pick-up and drop-off addresses. Arriver_Appel rebuilds
 * one row per address ID from the server variables, Ouvre moves the shared map and status views
 * into this layout and shows it, and Selectionne_Prochaine_Adresse highlights the next pending
 * stop and centers the map on it through Selectionne_Adresse and Afficher_Position. Row taps
 * arrive through objEvent_Adresse_Multiple_Item, which sends boarding, drop-off, absence, removal,
 * end-of-trip and destination messages to the server and then picks the next stop again. The call
 * type, call ID and finished flag are instance fields that CleanUp resets before each new call.
 * When no stop is left, the user is asked whether to end the trip, and on confirmation the app
 * returns to the home menu.
 */
package jalnora.SIV.Extends;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Repartition;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TC;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Extends.clsAppel_Adresse_Multiple_Item.eType_Adresse;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modInformation_Accrochage;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.osmand.osm.LatLon;

public class clsAppel_Adresse_Multiple extends View {

    /**
     * All three constructors build the layout the same way. Field initializers run after super()
     * and before Cree_Layout, so objExtend is already null when the guard inside Cree_Layout tests
     * it.
     */
    public clsAppel_Adresse_Multiple(Context context) {
        super(context);
        Cree_Layout(context);
    }

    public clsAppel_Adresse_Multiple(Context context, AttributeSet attrs) {
        super(context, attrs);
        Cree_Layout(context);
    }

    public clsAppel_Adresse_Multiple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Cree_Layout(context);
    }

    /**
     * Root of the inflated layout. This view, not the enclosing View, is passed to setContentView
     * in Ouvre, and every findViewById below searches it.
     */
    private View objExtend = null;
    /**
     * One dialog shared by every row. onClickOptions rebinds its button listeners each time it
     * opens, so they always act on the row that was last tapped.
     */
    private clsDialog objDialog_Options_Supplementaires = null;
    /**
     * Call type read from the server variables. Only the value 4 sends the per-address messages
     * (boarding done, absent, removed, trip finished, destination added).
     */
    private int m_intType_appel = 0;
    /**
     * Call ID from the server variables, passed back in the remove-user and trip-finished
     * messages.
     */
    private long m_lngAppel_ID = 0;
    /**
     * Starts from the server's Termine value. It is also set to true just before the automatic
     * "trip seems finished" prompt, so that prompt appears at most once until CleanUp resets the
     * flag. It also decides whether the finish-call button in the options dialog is enabled.
     */
    private boolean m_bolTermine = false;
    /**
     * Static, so it is shared by all instances. It holds the wait dialog shown after a destination
     * change request so that CleanUp can dismiss it when the next call arrives.
     */
    private static ProgressDialog progressDlg_Changement_Destination;


    private void Cree_Layout(Context context) {

        // Inflates and wires everything only once per instance. Later calls keep the same view,
        // closer and dialog.
        if (objExtend == null) {

            // Créer la vue pour extension tenant lieux avec fond opaque
            objExtend = View.inflate(context, (R.layout.appel_adresse_multiple), null);
            objExtend.setId((R.layout.appel_adresse_multiple));  // *** REQUIS PAR FONDS OPAQUE!!!! *** ATTENTION!!! TOUJOURS Meme ID QUE LAYOUT!!!!! ***

            // Déterminer méthode pour fermer lorsque ouverture à nouveau à partir de fond opaque
            iClose_ContentView objClose_ContentView = new iClose_ContentView(); // *** Note: new à chaque fois que recrée LAYOUT
            // Registers the closer under the view's ID. When another view replaces this one, the
            // host can look it up by that ID and run Close.
            objGlobal.hmClose_ContentView.put(objExtend.getId(), objClose_ContentView);
            objClose_ContentView.setOnClosing(new iClose_ContentView.iClosing() {
                // Action s'il y a un essai d'ouvrir cette vue avec une autre vue...
                @Override
                public void OnClosing() {

                    // Closing only detaches the location listener and hides the options dialog.
                    // The rows and call state stay in place until CleanUp.
                    Close();

                }
            });

            // Créer la boîte de dialogue pour les options supplémentaires
            objDialog_Options_Supplementaires = new clsDialog(objGlobal.objMain);
            objDialog_Options_Supplementaires.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Fixed layout and size for the options dialog. The buttons inside it get their state
            // and listeners later, in onClickOptions.
            objDialog_Options_Supplementaires.setContentView(R.layout.appel_adresse_multiple_options, 500, 500);
            objDialog_Options_Supplementaires.setCancelable(true);
            // Tapping outside or pressing back dismisses the options without any action.
            objDialog_Options_Supplementaires.setCanceledOnTouchOutside(true);
            objDialog_Options_Supplementaires.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        }

    }

    public void Ouvre() {

        // Enlève la carte de son parent
        try {
            ((LinearLayout)objGlobal.objMain.objFrameMap.getParent()).removeView(objGlobal.objMain.objFrameMap);
        } catch (Exception e) {
            // Passe à la suite du traitement
        }
        // The map frame is shared with other screens. It is detached from its previous parent
        // first, because a view that still has a parent cannot be added to another container. The
        // catch covers the case where it has no parent yet.
        LinearLayout MapView = (LinearLayout) (LinearLayout)objExtend.findViewById(R.id.layer_mapview);
        MapView.addView(objGlobal.objMain.objFrameMap);

        // Enlève le statut système de son parent
        try {
            ((ViewGroup)objGlobal.objStatus_Systeme.getParent()).removeView(objGlobal.objStatus_Systeme);
        } catch (Exception e) {
            // Passe à la suite du traitement
        }
        // Same move as for the map: the shared system status view is taken from its previous
        // container and placed in this layout.
        LinearLayout ll2 = (LinearLayout) (LinearLayout)objExtend.findViewById(R.id.Status_Systeme);
        ll2.addView(objGlobal.objStatus_Systeme);

        modInformation_Accrochage.Verifie_Si_Place_Double_Accrochage();

        // Enlève la vue de son parent si elle a un parent
        try {
            // objExtend may still be attached from an earlier opening. It is detached before
            // setContentView so it can become the activity's content again.
            if (objExtend != null && objExtend.getParent() != null) {
                ((ViewGroup) objExtend.getParent()).removeView(objExtend);
            }
        } catch (Exception e) {
            // Passe à la suite du traitement
        }

        // Ouvre la vue
        objGlobal.objMain.setContentView(objExtend);

        objGlobal.objAppel_Adresse_Multiple.setVisibility(View.VISIBLE);

        // Déclenche l'ajustement carte
        clsUtils.Ajustement_Carte();
    }

    /**
     * Removes the location callback and closes the options dialog if it is showing. Any failure is
     * ignored so that the closing view never blocks the view that replaces it.
     */
    public void Close() {
        try {

            objGlobal.objMain.setonLocationChanged(null);

            if (objDialog_Options_Supplementaires != null && objDialog_Options_Supplementaires.isShowing()) {
                objDialog_Options_Supplementaires.dismiss();
            }

        } catch (Exception e) {
            // Passer à la suite du traitement
        }
    }


    /// <summary>
    /// Effectue le ménage
    /// </summary>
    public void CleanUp() {

        // Clears the call state before a new call is loaded. Arriver_Appel calls this first so
        // that values from the previous call do not leak into the new one.
        try {

            m_intType_appel = 0;
            m_lngAppel_ID = 0;
            m_bolTermine = false;

            // Removing the rows and closing the popup touch views, so they run on the UI thread.
            // The runnable is queued before the one in Arriver_Appel (or runs at once if already
            // on the UI thread), so the old rows are gone before the new list is built.
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((LinearLayout) objExtend.findViewById(R.id.mainscroll)).removeAllViews();

                        Ferme_Popup();
                    } catch (Exception e) {
                    }
                }
            });

            // Closes any pending destination-change wait dialog left from the previous call and
            // drops the static reference.
            if (progressDlg_Changement_Destination != null && progressDlg_Changement_Destination.isShowing()){
                progressDlg_Changement_Destination.dismiss();
            }
            progressDlg_Changement_Destination = null;
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

    }

    /**
     * Dismisses the shared options dialog only if it is showing. Errors are swallowed because this
     * runs during cleanup.
     */
    private final void Ferme_Popup() {
        try {
            if (objDialog_Options_Supplementaires != null && objDialog_Options_Supplementaires.isShowing()) {
                objDialog_Options_Supplementaires.dismiss();
            }
        } catch (Exception e) {
            // Ne rien faire de plus
        }
    }


    /// <summary>
    /// Traitement de l'arrivée d'un appel
    /// </summary>
    public final void Arriver_Appel(final HashMap<?, ?> hmAppel, final HashMap<?, ?> hmVariable) {

        try {

            // Failures during cleanup are ignored so that the new call is still displayed.
            CleanUp();

        } catch (Exception e) {
            // Ne rien faire de plus
        }


        // Without the main activity there is no UI thread to run on, and the call is silently not
        // shown.
        if (objGlobal.objMain != null) {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        Ferme_Popup();

                        // A missing or null list makes the for loop below throw. The outer catch
                        // logs the error and the view is not opened.
                        ArrayList<HashMap> lstAdresse = (ArrayList<HashMap>) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Liste);

                        // Each Recupere_Variable call falls back to the given default (type 0, ID
                        // 0, not finished) when the variable is absent.
                        m_intType_appel = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Type_Appel, 0);
                        m_lngAppel_ID = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Appel_ID, Long.valueOf(0));
                        m_bolTermine = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Termine, false);

                        Date objDate = null;
                        try {
                            // An unreadable or missing time leaves objDate null, so the time label
                            // is set to an empty string.
                            objDate = clsUtils.Converti_DateHeure(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.DateHeure_Prise_Appel, ""));
                        } catch (Exception e) {

                        }

                        // Date de prise d'appel
                        String sDate = "";
                        if (objDate != null) {
                            sDate = objDate.getYear() - 100 + 2000 + "-";
                            sDate = (objDate.getMonth() + 1 < 10) ? (sDate + "0") : sDate;
                            sDate = sDate + (objDate.getMonth() + 1) + "-";
                            sDate = (objDate.getDate() < 10) ? (sDate + "0") : sDate;
                            sDate = sDate + objDate.getDate();
                        }

                        // Heure de prise d'appel
                        String sHeure = "";
                        // Pads hours and minutes to two digits. For example, 9 hours and 5 minutes
                        // become "09:05", and 14:30 stays "14:30".
                        if (objDate != null) {
                            sHeure = (objDate.getHours() < 10) ? (sHeure + "0") : sHeure;
                            sHeure = sHeure + objDate.getHours() + ":";
                            sHeure = (objDate.getMinutes() < 10) ? (sHeure + "0") : sHeure;
                            sHeure = sHeure + objDate.getMinutes();
                        }

                        ((TextView) objExtend.findViewById(R.id.txtHeureAppel)).setText(sHeure);

                        // After CleanUp this container is empty. The lookup below therefore only
                        // finds rows already created earlier in this same list.
                        LinearLayout llMainScroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll);

                        // Ajoute les choix
                        int intCompteur = 1;
                        int intNombre_Personnes = 0;

                        // Each list entry fills one side (boarding or drop-off) of a row.
                        // intCompteur gives the entry's position in the list, and that position
                        // becomes the stop's order.
                        for (HashMap hm : lstAdresse) {

                            Long lngID = clsUtils.Recupere_Variable(hm, eListe_Variable_Repartition.Adresse_Multiple_ID, Long.valueOf(0));

                            // Trouve le bon objet... Si ne le trouve pas, le crée...
                            clsAppel_Adresse_Multiple_Item objAppel_Adresse_Multiple_Item = null;
                            // Linear search by Adresse_Multiple_ID. Entries that share an ID are
                            // merged into the same row instead of creating a second one.
                            for (int intLooper = 0; intLooper < llMainScroll.getChildCount(); intLooper++) {
                                View objrow = llMainScroll.getChildAt(intLooper);
                                if (objrow instanceof clsAppel_Adresse_Multiple_Item) {
                                    if (((clsAppel_Adresse_Multiple_Item) objrow).getID().equals(lngID)) {
                                        objAppel_Adresse_Multiple_Item = (clsAppel_Adresse_Multiple_Item) objrow;
                                        break;
                                    }
                                }
                            }

                            // First entry for this ID: a new row is created, tagged with the ID
                            // and appended full width at the bottom of the list.
                            if (objAppel_Adresse_Multiple_Item == null) {
                                objAppel_Adresse_Multiple_Item = new clsAppel_Adresse_Multiple_Item(objGlobal.objMain);
                                objAppel_Adresse_Multiple_Item.setID(lngID);
                                llMainScroll.addView(objAppel_Adresse_Multiple_Item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            }

                            Boolean bolAbsent = clsUtils.Recupere_Variable(hm, eListe_Variable_Repartition.Absent, false);
                            Boolean bolFait = clsUtils.Recupere_Variable(hm, eListe_Variable_Repartition.Adresse_Fait, false);

                            // An entry without a type is treated as a boarding address.
                            eType_Adresse intType_Adresse = (eType_Adresse) clsUtils.Recupere_Variable(hm, eListe_Variable_Repartition.Type_Adresse, eType_Adresse.Embarquement);
                            objAppel_Adresse_Multiple_Item.setItem(intType_Adresse, clsUtils.Recupere_Variable(hm, eListe_Variable_Repartition.Adresse, ""), clsUtils.Recupere_Variable(hm, eListe_Variable_Repartition.Remarque, ""), intCompteur, bolFait,
                                    clsUtils.Recupere_Variable(hm, eListe_Variable_Repartition.Adresse_Latitude, Double.valueOf(0)),
                                    clsUtils.Recupere_Variable(hm, eListe_Variable_Repartition.Adresse_Longitude, Double.valueOf(0)));

                            // Si l'usager est déjà absent, marque l'embarquement comme fait et l'usager absent
                            if (bolAbsent) {
                                // A user already marked absent gets boarding marked done as well,
                                // which takes the row out of the boarding candidates in
                                // Selectionne_Prochaine_Adresse.
                                objAppel_Adresse_Multiple_Item.setFait(eType_Adresse.Embarquement, true);
                                objAppel_Adresse_Multiple_Item.setAbsent(true, false);
                            }

                            // Si c'est un embarquement, compte le passager et initialise un débarquement vide
                            if (intType_Adresse == eType_Adresse.Embarquement) {
                                // The passenger count is the number of boarding entries. The
                                // drop-off side is then reset to an empty address with order -1,
                                // which Selectionne_Prochaine_Adresse ranks last as 9999.
                                intNombre_Personnes = intNombre_Personnes + 1;
                                objAppel_Adresse_Multiple_Item.setItem(eType_Adresse.Debarquement, "", "", -1, false, 0.0, 0.0);
                            }

                            // The same listener is set again even on reused rows. All row events
                            // go to objEvent_Adresse_Multiple_Item.
                            objAppel_Adresse_Multiple_Item.setOnEvent(objEvent_Adresse_Multiple_Item);

                            // Incremented for every entry, whatever its type. Orders therefore
                            // follow the list position: the first entry gets 1, the second 2, and
                            // so on.
                            intCompteur = intCompteur + 1;
                        }

                        ((TextView) objExtend.findViewById(R.id.txtNombre_Personne)).setText(intNombre_Personnes + " " + clsUtils.GetString(R.string.Mot_Passager) + (intNombre_Personnes > 1 ? "s" : "" ));


                        // Ouvre la vue
                        Ouvre();

                        // Sélectionne la première adresse
                        Selectionne_Prochaine_Adresse();

                    } catch (Exception e) {
                        // Any failure while building the list is logged. The view then stays as
                        // far as it got, possibly not opened at all.
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }

                }
            });
        }
    }

    /**
     * Receives every action from the rows and turns it into a server message and/or a change of
     * selection.
     */
    private clsAppel_Adresse_Multiple_Item.iEvent objEvent_Adresse_Multiple_Item = new clsAppel_Adresse_Multiple_Item.iEvent() {

        @Override
        public void onClick(clsAppel_Adresse_Multiple_Item item, eType_Adresse intType_Adresse) {

            try {

                // A tap on an address just highlights it and centers the map on it. The call state
                // does not change.
                Selectionne_Adresse(item, intType_Adresse);

            }
            catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

        }

        @Override
        public void onClickEmbarquement(clsAppel_Adresse_Multiple_Item item, Long lngID) {

            try {

                // Boarding is refused while the reported speed is above 5. The user gets a red
                // message and nothing is sent.
                if (objGlobal.objMain.navigationInfo.getSpeed() > 5) {
                    clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Doit_Etre_Arrete_Pour_Action), clsEnum.eType_Couleur_MessageBox.Rouge, false);
                    return;
                }

                // Envoi signal au serveur
                if (m_intType_appel == 4) {
                    // For type 4 calls the server is told that boarding is done and that the user
                    // is present, in that order.
                    objGlobal.g_objCommunication_Serveur.Envoi_TCT_Adresse_Fait(lngID, eType_Adresse_TC.Embarquement, true);
                    objGlobal.g_objCommunication_Serveur.Envoi_TCT_Absent(lngID,false);
                }

                // Cacher le bouton puisque fait!!!
                item.setBoutonActif(eType_Adresse.Embarquement, false);

            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

            // Kept in a separate try so that the next stop is still chosen even if sending to the
            // server failed.
            try {
                // Sélectionne prochaine adresse
                Selectionne_Prochaine_Adresse();

            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

        }

        @Override
        public void onClickDebarquement(clsAppel_Adresse_Multiple_Item item, Long lngID) {

            try {

                // Same speed rule as for boarding: no drop-off is recorded above a speed of 5.
                if (objGlobal.objMain.navigationInfo.getSpeed() > 5) {
                    clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Doit_Etre_Arrete_Pour_Action), clsEnum.eType_Couleur_MessageBox.Rouge, false);
                    return;
                }

                // Envoi signal au serveur
                if (m_intType_appel == 4) {
                    // Only the drop-off done message is sent here. Presence was already confirmed
                    // when the user boarded.
                    objGlobal.g_objCommunication_Serveur.Envoi_TCT_Adresse_Fait(lngID, eType_Adresse_TC.Debarquement, true);
                }

                // Cacher le bouton puisque fait!!!
                item.setBoutonActif(eType_Adresse.Debarquement, false);

            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

            // The next stop is chosen even if recording the drop-off failed.
            try {
                // Sélectionne prochaine adresse
                Selectionne_Prochaine_Adresse();

            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

        }

        @Override
        public void onClickOptions(final clsAppel_Adresse_Multiple_Item objAppel_Adresse_Multiple_Item) {

            // Marking absent is disabled for an OP-Call row, for a row whose boarding is neither
            // enabled nor done, and for a row already dropped off.
            try {

                // Doit être actif pour être retirer et pas terminé
                if (objAppel_Adresse_Multiple_Item.getAdresse(eType_Adresse.Embarquement).equals("*Road / OP-Call.*") || (!objAppel_Adresse_Multiple_Item.getEmbarquement_Enabled() && !objAppel_Adresse_Multiple_Item.getFait(eType_Adresse.Embarquement)) || objAppel_Adresse_Multiple_Item.getFait(eType_Adresse.Debarquement)) {
                    objDialog_Options_Supplementaires.findViewById(R.id.btnAbsent).setEnabled(false);
                } else {
                    objDialog_Options_Supplementaires.findViewById(R.id.btnAbsent).setEnabled(true);
                }

                // Bouton met l'usager absent
                objDialog_Options_Supplementaires.findViewById(R.id.btnAbsent).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            // The options dialog closes before the confirmation box opens, so only
                            // one dialog is on screen at a time.
                            objDialog_Options_Supplementaires.dismiss();

                            clsUtils.ionClose objClose = new clsUtils.ionClose() {

                                @Override
                                public void onClose(Integer Reponse) {
                                    // Only a reply of 1 from the message box applies the change.
                                    // Any other reply leaves the row as it is.
                                    if (Reponse == 1) {
                                        objAppel_Adresse_Multiple_Item.setAbsent(true, true);

                                        // The absent row is now skipped, so the selection moves to
                                        // the next stop.
                                        Selectionne_Prochaine_Adresse();
                                    }
                                }
                            };

                            clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Mettre_Absent_Utilisateur), eType_Couleur_MessageBox.Gris, true, null, objClose);

                        } catch (Exception e) {
                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                        }

                    }
                });

                // Doit ne pas être absent pour être retirer et pas embarqué
                if (objAppel_Adresse_Multiple_Item.getAbsent() || objAppel_Adresse_Multiple_Item.getFait(eType_Adresse.Embarquement)) {
                    // Putting a user back is only allowed before boarding and while the user is
                    // not absent.
                    objDialog_Options_Supplementaires.findViewById(R.id.btnRemove).setEnabled(false);
                } else {
                    objDialog_Options_Supplementaires.findViewById(R.id.btnRemove).setEnabled(true);
                }

                // Bouton remet l'usager
                objDialog_Options_Supplementaires.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            objDialog_Options_Supplementaires.dismiss();

                            clsUtils.ionClose objClose = new clsUtils.ionClose() {

                                @Override
                                public void onClose(Integer Reponse) {
                                    if (Reponse == 1) {
                                        // The row is hidden and then removed from the list, so it
                                        // no longer counts in the child total checked below.
                                        objAppel_Adresse_Multiple_Item.setVisibility(View.GONE);
                                        ((LinearLayout) objExtend.findViewById(R.id.mainscroll)).removeView(objAppel_Adresse_Multiple_Item);

                                        // Envoi signal au serveur
                                        if (m_intType_appel == 4) {
                                            // The server gets the call ID and the row's address
                                            // ID, so it knows which user was put back.
                                            objGlobal.g_objCommunication_Serveur.Envoi_TCT_Remettre_Usager(m_lngAppel_ID, objAppel_Adresse_Multiple_Item.getID());
                                        }

                                        // S'il ne reste plus d'item, revient à l'accueil
                                        // Sinon sélectionne le prochain item
                                        if (((LinearLayout) objExtend.findViewById(R.id.mainscroll)).getChildCount() == 0) {
                                            // Once the last row is removed there is nothing left
                                            // on this call, so the app returns to the home menu.
                                            modMenu_Demarrer.btnMenu_Accueil_onClick();
                                        } else {
                                            Selectionne_Prochaine_Adresse();
                                        }
                                    }
                                }
                            };

                            clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Remettre_Utilisateur), eType_Couleur_MessageBox.Rouge, true, null, objClose);

                        } catch (Exception e) {
                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                        }

                    }
                });

                // Fonctionnalité défaut fermé
                objDialog_Options_Supplementaires.findViewById(R.id.btnChange_Destination).setVisibility(View.INVISIBLE);

                // Fonctionnalité activée seulement pour certains serveurs
                if (objGlobal.objConfig.Serveur_Nom.contains("Iqaluit") || objGlobal.objConfig.Serveur_Nom.contains("Jalnora") ) {

                    objDialog_Options_Supplementaires.findViewById(R.id.btnChange_Destination).setVisibility(View.VISIBLE);

                    // doit ne pas être absent pour être toggler
                    // doit être embarquer et pas encore débarquer
                    if (objAppel_Adresse_Multiple_Item.getAbsent() || !objAppel_Adresse_Multiple_Item.getFait(eType_Adresse.Embarquement) || objAppel_Adresse_Multiple_Item.getFait(eType_Adresse.Debarquement)) {
                        objDialog_Options_Supplementaires.findViewById(R.id.btnChange_Destination).setEnabled(false);
                    } else {
                        objDialog_Options_Supplementaires.findViewById(R.id.btnChange_Destination).setEnabled(true);
                    }

                    // Bouton change la destination
                    objDialog_Options_Supplementaires.findViewById(R.id.btnChange_Destination).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {

                                objDialog_Options_Supplementaires.dismiss();

                                // false means the current drop-off is replaced. Adding a
                                // destination from onClickAjout_Destination passes true instead.
                                Ouvre_Popup_Changement_Destination(objAppel_Adresse_Multiple_Item.getAdresse(eType_Adresse.Debarquement), objAppel_Adresse_Multiple_Item.getID(), false);

                            } catch (Exception e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                            }

                        }
                    });

                }

                // Désactive le bouton terminé appel si le trajet n'est pas terminé
                if (m_bolTermine == false) {

                    // While the trip is not marked finished the button stays disabled. No new
                    // listener is set in that branch.
                    objDialog_Options_Supplementaires.findViewById(R.id.btnTermine_Appel).setEnabled(false);

                } else {

                    // Bouton termine appel
                    objDialog_Options_Supplementaires.findViewById(R.id.btnTermine_Appel).setEnabled(true);
                    objDialog_Options_Supplementaires.findViewById(R.id.btnTermine_Appel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {

                                objDialog_Options_Supplementaires.dismiss();

                                clsUtils.ionClose objClose = new clsUtils.ionClose() {

                                    @Override
                                    public void onClose(Integer Reponse) {
                                        if (Reponse == 1) {
                                            // Set before anything is sent, so the automatic
                                            // end-of-trip prompt in Selectionne_Prochaine_Adresse
                                            // will not appear again for this call.
                                            m_bolTermine = true;

                                            // Envoi signal au serveur
                                            if (m_intType_appel == 4) {
                                                objGlobal.g_objCommunication_Serveur.Envoi_TCT_Termine_Trajet(m_lngAppel_ID);
                                            }

                                            // Finishing the call is always sent, with -1 as its
                                            // argument, whatever the call type.
                                            objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel((long) -1);

                                            // Going back to the home menu is posted to the UI
                                            // thread, because this callback may run from the
                                            // message box's closing code.
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Revient automatiquement à l'accueil
                                                    modMenu_Demarrer.btnMenu_Accueil_onClick();
                                                }
                                            });

                                        }
                                    }
                                };

                                clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Termine_Appel), eType_Couleur_MessageBox.Rouge, true, null, objClose);

                            } catch (Exception e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                            }

                        }
                    });
                }

                // Affiche la boîte de dialogue
                objDialog_Options_Supplementaires.show_And_Resize(500, 500);

            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

        }

        @Override
        public void onClickAjout_Destination(clsAppel_Adresse_Multiple_Item item) {

            try {

                // Does nothing unless the configured vehicle number is 777 or the row's boarding
                // is enabled, is an OP-Call address, or is already done.
                if ((!objGlobal.objConfig.No_Vehicule.equalsIgnoreCase("777")) && (!item.getEmbarquement_Enabled() && !item.getAdresse(eType_Adresse.Embarquement).equals("*Road / OP-Call.*") && !item.getFait(eType_Adresse.Embarquement))) {
                    return;
                }

                // The same speed rule of 5 applies before a destination can be added.
                if (objGlobal.objMain.navigationInfo.getSpeed() > 5) {
                    clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Doit_Etre_Arrete_Pour_Action), clsEnum.eType_Couleur_MessageBox.Rouge, false);
                    return;
                }

            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }

            // This sits outside the try, so the popup still opens when one of the checks above
            // throws instead of returning.
            Ouvre_Popup_Changement_Destination(item.getAdresse(eType_Adresse.Debarquement), item.getID(), true);

        }

        @Override
        public void onSet_Absent(clsAppel_Adresse_Multiple_Item item, Boolean bolAbsent) {

            // Envoi signal au serveur
            if (m_intType_appel == 4) {
                // Absence changes made on a row reach the server only for type 4 calls.
                objGlobal.g_objCommunication_Serveur.Envoi_TCT_Absent(item.getID(), bolAbsent);
            }
        }

        // Reaching an address is ignored on this screen. The next stop only changes through
        // explicit taps.
        @Override
        public void onDetectionLocationAdresse(clsAppel_Adresse_Multiple_Item item, eType_Adresse intType_Adresse) {
            // Ne rien faire
        }

    };

    /// <summary>
    /// Sélectionne l'adresse et son type
    /// </summary>
    private void Selectionne_Adresse(clsAppel_Adresse_Multiple_Item item, eType_Adresse intType_Adresse) {

        try {

            // Clears the highlight on both sides of every row first, so that at most one address
            // is highlighted at a time.
            LinearLayout llMainScroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll);

            // Unselect All
            for (int intLooper = 0; intLooper < llMainScroll.getChildCount(); intLooper++) {
                View objrow = llMainScroll.getChildAt(intLooper);
                if (objrow instanceof clsAppel_Adresse_Multiple_Item) {
                    ((clsAppel_Adresse_Multiple_Item) objrow).setSelectionne(eType_Adresse.Embarquement, false);
                    ((clsAppel_Adresse_Multiple_Item) objrow).setSelectionne(eType_Adresse.Debarquement, false);
                }
            }

            // A null item only clears the selection. Selectionne_Prochaine_Adresse uses this when
            // no stop is left.
            if (item != null) {

                item.setSelectionne(intType_Adresse, true);

                // Scroll to this top view
                if (isViewVisible(item) == false) {
                    // The scroll view is moved only when the row is not fully visible, and the row
                    // then lines up with the top edge.
                    objExtend.findViewById(R.id.scrollview).scrollTo(0, item.getTop());
                }

                // Affiche la position choisie dans la map
                Afficher_Position(item.getLatitude(intType_Adresse), item.getLongitude(intType_Adresse));
            }

        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

    }

    /// <summary>
    /// Détermine si l'objet est visible
    /// </summary>
    private boolean isViewVisible(View view) {
        // getDrawingRect returns the visible window of the scroll view in content coordinates. For
        // example, with a scroll offset of 200 and a height of 600 the window spans 200 to 800.
        Rect scrollBounds = new Rect();
        objExtend.findViewById(R.id.scrollview).getDrawingRect(scrollBounds);
        float top = view.getY();
        float bottom = top + view.getHeight();
        // A row at y 750 with height 100 ends at 850, past 800, so it counts as not visible and
        // the caller scrolls to it.
        return scrollBounds.top <= top && scrollBounds.bottom >= bottom;
    }

    /// <summary>
    /// Sélectionne la prochaine adresse non embarqué/débarqué
    /// </summary>
    private void Selectionne_Prochaine_Adresse() {

        try {

            // S'il n'y a plus d'item à traiter, assume qu'il est terminé!!!

            int intLastOrdre = 0;
            // intLastOrdre 0 means no candidate yet. Any later candidate replaces the current one
            // only if its order is strictly lower, so the lowest order wins.
            int intIndex = -1;
            eType_Adresse intType = eType_Adresse.Embarquement;
            // Stays true only if every row is absent or hidden. It decides whether the end of trip
            // is sent as a cancellation or as a finished call.
            boolean bolTous_Absent = true;

            LinearLayout llMainScroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll);

            for (int intLooper = 0; intLooper < llMainScroll.getChildCount(); intLooper++) {
                View objrow = llMainScroll.getChildAt(intLooper);

                // Ignore les adresses absentes ou cachées
                if (objrow instanceof clsAppel_Adresse_Multiple_Item && !((clsAppel_Adresse_Multiple_Item) objrow).getAbsent() && objrow.getVisibility() == View.VISIBLE) {

                    // Vérifie premièrement qu'on peut embarquer (pas embarqué, ou adresse Road / OP-Call sans débarquement)
                    if (!((clsAppel_Adresse_Multiple_Item) objrow).getFait(eType_Adresse.Embarquement) || ((clsAppel_Adresse_Multiple_Item) objrow).getAdresse(eType_Adresse.Embarquement).equals("*Road / OP-Call.*") && ((clsAppel_Adresse_Multiple_Item) objrow).getAdresse(eType_Adresse.Debarquement).equals("")) {

                        int intOrdre_Embarquement = ((clsAppel_Adresse_Multiple_Item) objrow).getOrdre(eType_Adresse.Embarquement);

                        // Order -1 on the boarding side is never chosen. For example, if A has
                        // boarded with drop-off order -1 (ranked 9999) and B's boarding order is
                        // 2, B's boarding wins.
                        if (intOrdre_Embarquement != -1 && (intOrdre_Embarquement < intLastOrdre || intLastOrdre == 0)) {
                            intIndex = intLooper;
                            intLastOrdre = intOrdre_Embarquement;
                            intType = eType_Adresse.Embarquement;
                        }
                    }

                    // Vérifie que l'on peut débarquer
                    if (((clsAppel_Adresse_Multiple_Item) objrow).getFait(eType_Adresse.Debarquement)) {

                        // Ne rien faire de plus, le débarquement est fait déjà...

                    } else {

                        // le débarquement n'est pas fait, vérifie si on le sélectionne...
                        int intOrdre_Debarquement = ((clsAppel_Adresse_Multiple_Item) objrow).getOrdre(eType_Adresse.Debarquement);
                        // A drop-off with no order is ranked 9999, after any numbered stop, yet it
                        // is still chosen when nothing else is pending.
                        if (intOrdre_Debarquement == -1) intOrdre_Debarquement = 9999;
                        if (intOrdre_Debarquement < intLastOrdre || intLastOrdre == 0) {
                            intIndex = intLooper;
                            intLastOrdre = intOrdre_Debarquement;
                            intType = eType_Adresse.Debarquement;
                        }
                    }

                    // L'item n'est pas absent, les usagers ne sont pas tous absents
                    bolTous_Absent = false;
                }
            }

            // Sélectionne l'adresse
            if (intIndex >= 0) {

                // Sélectionne l'adresse
                Selectionne_Adresse((clsAppel_Adresse_Multiple_Item) llMainScroll.getChildAt(intIndex), intType);

            } else {

                // Désélectionne toutes les adresses
                Selectionne_Adresse(null, eType_Adresse.Embarquement);

                // No stop is left. The end-of-trip question is asked only if the trip is not
                // already marked finished.
                if (m_bolTermine == false) {

                    // Set before the prompt opens, so a later call of this method does not ask a
                    // second time.
                    m_bolTermine = true;

                    // Copied into a final local because the anonymous callback below can only read
                    // effectively final locals.
                    final boolean bolTous_Absent_Final = bolTous_Absent;

                    clsUtils.ionClose objClose = new clsUtils.ionClose() {

                        @Override
                        public void onClose(Integer Reponse) {
                            if (Reponse == 1) {

                                // Envoi signal au serveur
                                if (m_intType_appel == 4) {
                                    objGlobal.g_objCommunication_Serveur.Envoi_TCT_Termine_Trajet(m_lngAppel_ID);
                                }

                                // When every user was absent, the call is reported as cancelled
                                // with its ID and type. Otherwise it is reported as finished with
                                // -1.
                                if(bolTous_Absent_Final){
                                    objGlobal.g_objCommunication_Serveur.Envoi_Cancelle_Appel_Porte(m_lngAppel_ID, m_intType_appel);
                                }
                                else{
                                    objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel((long) -1);
                                }

                                // Going back to the home menu is posted to the UI thread after the
                                // messages have been sent.
                                objGlobal.objMain.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Revient automatiquement à l'accueil
                                        modMenu_Demarrer.btnMenu_Accueil_onClick();
                                    }
                                });

                            }
                        }
                    };

                    clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Trajet_Semble_Fini_Termine_Maintenant), eType_Couleur_MessageBox.Gris, true, null, objClose);
                }
            }

        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

    }

    /// <summary>
    /// Affiche une position sur la carte
    /// </summary>
    public static boolean Afficher_Position(Double dblLatitude, Double dblLongitude) {

        // Clears the map before checking the coordinates. Invalid values therefore leave an empty
        // map and return false.
        try {

            // Efface la carte
            objGlobal.objMain.Clear_Map();

            // Latitude must be between -90 and 90 and longitude between -180 and 180, bounds
            // included. A null Double throws while unboxing and ends in the catch, which returns
            // false.
            if (dblLatitude < -90 || dblLatitude > 90
                    || dblLongitude < -180 || dblLongitude > 180) {
                return false;
            }

            // Centers the map on the point and returns true. The meaning of the last argument, -1,
            // is defined by navigateToPoint.
            objGlobal.objMain.navigateToPoint(new LatLon(dblLatitude, dblLongitude), true, -1);

            return true;

        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Builds a new dialog on every call. pbolAdd selects between adding a destination (which also
     * confirms boarding for type 4 calls) and replacing the current drop-off.
     */
    public void Ouvre_Popup_Changement_Destination(String sDestination, long plngAdresse_Multiple_ID, boolean pbolAdd) {

        try {

            final clsDialog objDialog = new clsDialog(objGlobal.objMain);
            objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            objDialog.setContentView(((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appel_adresse_multiple_change_destination, null));
            objDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            final TextView txtDestination = (TextView) objDialog.findViewById(R.id.txtDestination);
            final clsButton btnOK = (clsButton) objDialog.findViewById(R.id.btnOK);
            clsButton btnCancel = (clsButton) objDialog.findViewById(R.id.btnCancel);
            LinearLayout llListe = (LinearLayout) objDialog.findViewById(R.id.llListe);

            // Shows the current destination, but OK stays disabled, so it cannot be sent again
            // without choosing or typing a new one.
            txtDestination.setText(sDestination);

            llListe.removeAllViews();

            btnOK.setEnabled(false);

            // One tappable line per entry in the global destination list. Tapping a line copies
            // its name into the text and its ID into the tag.
            for (Map.Entry<?, ?> objDestination_Appel_Multiple_Adresse : objGlobal.m_lstDestination_Appel_Multiple_Adresse.entrySet()) {

                try {

                    final LinearLayout objClone = (LinearLayout) View.inflate(objGlobal.objMain, (R.layout.appel_adresse_multiple_change_destination_item), null);
                    ((TextView) objClone.findViewById(R.id.txtItem)).setText(((objGlobal.clsListe_Destination_Appel_Multiple_Adresse) objDestination_Appel_Multiple_Adresse.getValue()).Nom);

                    // Sélectionne cette destination
                    objClone.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {

                                txtDestination.setText(((objGlobal.clsListe_Destination_Appel_Multiple_Adresse) objDestination_Appel_Multiple_Adresse.getValue()).Nom);
                                // The tag carries the chosen list entry's ID. A typed destination
                                // sets it to null, and the request sends the tag along with the
                                // text.
                                txtDestination.setTag(((objGlobal.clsListe_Destination_Appel_Multiple_Adresse) objDestination_Appel_Multiple_Adresse.getValue()).ID);
                                btnOK.setEnabled(true);

                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

                    // Active le OnClick sur le TextView puisque la grille apparaît dessus...
                    objClone.findViewById(R.id.txtItem).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The text line covers its parent, so its clicks are forwarded to the
                            // row, which then runs the same selection code.
                            objClone.performClick();
                        }
                    });

                    llListe.addView(objClone);

                } catch (RuntimeException e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }

            }

            txtDestination.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        clsPromptDialog objPromptDialog = new clsPromptDialog(objGlobal.objMain, "Enter the destination", "", 2, Boolean.valueOf(false)) {

                            @Override
                            public boolean onOkClicked(String input) {

                                try {
                                    // Empty input is ignored, which keeps the previous text, tag
                                    // and OK state.
                                    if (!input.isEmpty()) {
                                        txtDestination.setText(input);
                                        txtDestination.setTag(null);
                                        btnOK.setEnabled(true);
                                    }
                                } catch (RuntimeException e2) {
                                    clsUtils.Log_Erreur(e2.toString(), clsUtils.print_StackTrace(e2.getStackTrace()));
                                }

                                // Returning true here, and false on cancel, is what
                                // clsPromptDialog receives from each button handler.
                                return true;
                            }

                            @Override
                            public boolean onCancelClicked() {
                                return false;
                            }

                        };

                        objPromptDialog.show();

                    } catch (RuntimeException e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }

                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objDialog.dismiss();
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objDialog.dismiss();

                    // When adding for a type 4 call, boarding done and present are sent before the
                    // destination request.
                    if (m_intType_appel == 4 && pbolAdd) {
                        objGlobal.g_objCommunication_Serveur.Envoi_TCT_Adresse_Fait(plngAdresse_Multiple_ID, eType_Adresse_TC.Embarquement, true);
                        objGlobal.g_objCommunication_Serveur.Envoi_TCT_Absent(plngAdresse_Multiple_ID, false);
                    }

                    // Sends the address ID, the destination text and the tag (list ID or null).
                    objGlobal.g_objCommunication_Serveur.Envoi_Demande_Changement_Destination_AAM(plngAdresse_Multiple_ID, txtDestination.getText().toString(), txtDestination.getTag());
                    // The wait dialog is kept in the static field so that CleanUp can close it
                    // when the next call arrives. The user can also cancel it.
                    progressDlg_Changement_Destination = clsProgressDialog.show(objGlobal.objMain, "Sending destination to the server", "Please wait", true);
                    progressDlg_Changement_Destination.setCancelable(true);

                }
            });

            objDialog.setCancelable(true);
            objDialog.setCanceledOnTouchOutside(true);
            // The popup opens at a fixed size. Back or a tap outside closes it without sending
            // anything.
            objDialog.show_And_Resize(800, 720);

        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }

    }

}
