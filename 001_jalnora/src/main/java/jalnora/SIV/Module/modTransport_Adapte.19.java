package jalnora.SIV.Module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import jalnora.SIV.Class.clsChange_Mode_Paiement_TA;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsRef_Object;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Class.clsUtils.ionClose;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eStatut_Donnee_Sequence;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Enum.clsEnum.eType_Compteur;
import jalnora.SIV.Enum.clsEnum.eType_Config_TA;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_Background;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Enum.clsEnum.eType_Interface_Design;
import jalnora.SIV.Enum.clsEnum.eType_Retire_Annulation_Dans_Sommaire;
import jalnora.SIV.Enum.clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsLayout_Sommaire_TA_Item;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Extends.clsScrollView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static state shared by the tour summary and the handlers it installs. Every field outlives one
 * population and is read again by clicks and threads started from it.
 */
public class modTransport_Adapte {
    /**
     * Map of the last tour shown. Handlers read it at click time, so a later population changes
     * what older handlers see.
     */
    public static HashMap<?, ?> m_hmSequence;
    /**
     * Sequence_ID of the last tour shown, 0 when its map had none. It is the ID sent with every
     * server call from the summary.
     */
    public static long m_lngSequence_ID = 0L;
    /**
     * Both flags come from Affiche_Et_Configure_Prix_Sommaire. The first gates the price prompt,
     * and the second makes the end button wait for a price.
     */
    public static boolean m_bolAccept_Changement_Prix = false;
    public static boolean m_bolMode_Paiement_A_Valider = false;
    public static View objsommaire = null;
    /**
     * Span returned by Affiche_Arret_Sur_Carte, reapplied to the minimap on the next population.
     */
    public static clsUtils.clsInfo_ZoomSpan objLast_Info_ZoomSpan = null;
    /**
     * Set when the summary is shown with an unfinished stop. Ending the tour checks it before
     * leaving service and closing the current call.
     */
    public static Boolean m_bolTA_Etait_Pas_Termine = false;
    private static Boolean m_bolNe_Pas_Arreter_Compteur_Virtuel = false;
    private static String m_strNumero_Route = "";
    private static clsChange_Mode_Paiement_TA m_objChange_Mode_Paiement = null;
    /**
     * Holds the current auto-logout thread. A new one is started only after
     * Ferme_Thread_Auto_Deconnexion_Affiche_Message.
     */
    private static Thread m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire = null;
    /**
     * When non-empty, this warning is shown before a start, unless m_SequenceID_A_Valider is the
     * tour being started.
     */
    private static String m_strMessage_A_Afficher = "";
    private static Long m_SequenceID_A_Valider = 0L;

    /**
     * Pair of flags returned by Affiche_Et_Configure_Prix_Sommaire.
     */
    public static class clsRes_Affiche_Compteur {
        Boolean bolAccept_Changement_Prix = false;
        Boolean bolMode_Paiement_A_Valider = false;
    }

    /**
     * Receives the remark chosen in Ouvre_Popup_Choix_Remarque.
     */
    public interface ionRemarque {
        void onRemarque(String strRemarque);
    }

	
	public static class Sommaire {

        /**
         * Fills objsommaire for hmSequence with one row per stop and installs every button
         * handler. It then either reopens the current activity or draws the stops on the minimap.
         * Precondition: objsommaire is inflated and the caller is not on the UI thread. Runtime
         * errors are logged, not thrown.
         */
        public static void Popule_Sommaire(final HashMap<?, ?> hmSequence, final ArrayList<clsInfo_Arret> m_lstInfo_Arret, Boolean bolForce_Refresh, Boolean bolNe_Pas_Afficher_Carte) {
            try {
                // Amounts are shown in Canadian dollars.
                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.CANADA);

                objGlobal.objMain.mapView_MiniMap.setZoom(6f);

                // Stored first so the refresh test and every handler below read the same map
                // through m_hmSequence. Several handlers mix m_hmSequence and hmSequence and rely
                // on them being one object.
                m_hmSequence = hmSequence;
                boolean bolRafraichit_Sequence = false;
                try {
                    // Compared against the previous m_lngSequence_ID before the UI block
                    // overwrites it. The check passes only when the refresh is not forced, the
                    // tour ID is unchanged and Statut_Vehicule is "1". m_hmSequence already holds
                    // the new map at this point, so the status read is the new one.
                    if (!bolForce_Refresh && (m_lngSequence_ID == clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Sequence_ID, -1L))
                            && clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Statut_Vehicule, "0").equals("1")) {
                        bolRafraichit_Sequence = true;
                    }
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                final LinearLayout objmainscroll = ((LinearLayout) objsommaire.findViewById(R.id.contenuscrollview));

                //Etranglement de Thread pour attendre la fin de la tache asynchrone ci-dessous
                final clsRef_Object objRes = new clsRef_Object();

                // The runnable clears the list, attaches the minimap and sets m_lngSequence_ID.
                // The code after it needs all three, which is why the calling thread waits.
                if (objGlobal.objMain != null) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                objmainscroll.removeAllViews();
                                objGlobal.objMain.setContentView(objsommaire);

                                //Ajoute le libellé de fin prévue dans la barre de status (en haut) pour les interface design STM
                                try {
                                    if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM && objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("txtFinPrevu") == null) {
                                        TextView objPause = new TextView(objGlobal.objMain);
                                        objPause.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) objGlobal.objMain.findViewById(R.id.connect_lbl)).getTextSize());
                                        objPause.setTag("txtFinPrevu");
                                        ((LinearLayout) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar)).addView(objPause, 0);
                                    }
                                } catch (Exception e2) {
                                    clsUtils.Log_Erreur(e2.toString(), clsUtils.print_StackTrace(e2.getStackTrace()));
                                }

                                //Défini le libellé approprie a bord d'un taximètre
                                if (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Sur_Compteur, eType_Compteur.Non).equals(eType_Compteur.Compteur_A_Heure)) {
                                    ((TextView) objsommaire.findViewById(R.id.lblCout_Total)).setText(clsUtils.GetString(R.string.Titre_TA_Cout_Total_A_L_Heure));
                                } else {
                                    ((TextView) objsommaire.findViewById(R.id.lblCout_Total)).setText(clsUtils.GetString(R.string.Titre_TA_Cout_Total));
                                }

                                // A view can have only one parent, so the minimap is detached from
                                // its current parent before being added to layer_mapview. The
                                // empty catch covers a minimap with no parent yet.
                                try {
                                    ((LinearLayout) objGlobal.objMain.mapView_MiniMap.getParent()).removeView(objGlobal.objMain.mapView_MiniMap);
                                } catch (Exception ex2) {
                                }
                                ((LinearLayout) objGlobal.objMain.findViewById(R.id.layer_mapview)).addView(objGlobal.objMain.mapView_MiniMap);
                                objGlobal.objMain.mapLayers_MiniMap.getRouteInfoLayer().routingHelper.setFinalAndCurrentLocation(null, new ArrayList<>(), objGlobal.objMain.getLastKnownLocation(), null);
                                objGlobal.objMain.mapLayers_MiniMap.getRouteInfoLayer().routingHelper.clearCurrentRoute(null, new ArrayList<>());
                                // Restores the span kept from the previous population. On the
                                // first population it is null, and the zoom of 6 set above
                                // remains.
                                if (objLast_Info_ZoomSpan != null) {
                                    objGlobal.objMain.mapView_MiniMap.setLatLon_ZoomToSpan(objLast_Info_ZoomSpan.latitude, objLast_Info_ZoomSpan.longitude, objLast_Info_ZoomSpan.reqLatSpan, objLast_Info_ZoomSpan.reqLonSpan);
                                }

                                ((TextView) objsommaire.findViewById(R.id.txtNo_Sequence)).setText("");
                                objmainscroll.removeAllViews();

                                ((clsScrollView) objmainscroll.getParent()).scrollTo(0, 0); //Scroll sur le haut

                                // Hidden here, then shown again by the remark and confirmation
                                // rules further on.
                                objsommaire.findViewById(R.id.cmdAjout_Remarque).setVisibility(View.GONE);
                                objsommaire.findViewById(R.id.btnConfirmation).setVisibility(View.GONE);

                                // Read after the refresh test. Here a missing ID defaults to 0,
                                // while the test used -1. A map without Sequence_ID therefore
                                // never counts as a refresh of the previous one.
                                m_lngSequence_ID = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Sequence_ID, 0L);

                                m_bolNe_Pas_Arreter_Compteur_Virtuel = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Ne_Pas_Arreter_Compteur_Virtuel, false);
                                // Hidden until an auto-logout countdown starts.
                                objsommaire.findViewById(R.id.progressBar_Auto_Deconnexion).setVisibility(View.INVISIBLE);

                                //Configuration du prix
                                switch (objGlobal.objConfig.Type_Interface_Design) {
                                    case STL:
                                    case RTL:
                                    case STM:
                                    case CQC:
                                    case STAC:
                                        objsommaire.findViewById(R.id.Layout_Prix).setVisibility(View.GONE);
                                        break;
                                    default:
                                        objsommaire.findViewById(R.id.Layout_Prix).setVisibility(View.VISIBLE);
                                        break;
                                }
                                if (clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Sur_Compteur, eType_Compteur.Non).equals(eType_Compteur.Desactive)) {
                                    objsommaire.findViewById(R.id.Layout_Prix).setVisibility(View.GONE);
                                }

                                if (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic")) {
                                    objsommaire.findViewById(R.id.Layout_Prix).setVisibility(View.GONE);
                                }

                                // The route number and the sequence number are joined with no
                                // separator, and a missing value shows as "---".
                                m_strNumero_Route = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Numero_Route, "---") + clsUtils.Ajoute_Tabulation(clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Numero_Sequence, "---"), "0", 3L);

                                //Affichage du numéro de la séquence courante
                                ((TextView) objsommaire.findViewById(R.id.txtNo_Sequence)).setText(m_strNumero_Route);
                                ((TextView) objsommaire.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.RED);
                                // Inside this try, a second objRes of type clsRes_Affiche_Compteur
                                // hides the outer clsRef_Object. The setReponse call after the try
                                // reaches the outer object only because this local's scope has
                                // ended there. Renaming or moving either one changes which object
                                // is signalled.
                                clsRes_Affiche_Compteur objRes = Affiche_Et_Configure_Prix_Sommaire(objsommaire, hmSequence, false);
                                m_bolAccept_Changement_Prix = objRes.bolAccept_Changement_Prix;
                                m_bolMode_Paiement_A_Valider = objRes.bolMode_Paiement_A_Valider;
                            } catch (Exception ex2) {

                            }
                            // Set outside the try so the waiting thread is released even when a
                            // step above throws.
                            objRes.setReponse(true);
                        }
                    });
                    // Spins until the UI runnable above calls setReponse. Precondition:
                    // Popule_Sommaire must be called off the UI thread, because the runnable
                    // cannot run while the UI thread is held in this loop.
                    try {
                        while (objRes.getReponse_Boolean() == false) ; //Etrangle le Thread
                    } catch (Exception ex2) {
                    }
                }

                // Reset on each population. The first stop creates a new instance, and every
                // handler reads this static field, so all handlers use the latest instance.
                m_objChange_Mode_Paiement = null;

                // Counts unscaled row heights for the scroll offset. bolTous_Fait is cleared by
                // the first active unfinished stop of any type. bolTous_Annule stays true only
                // while no counted active Origine or Destination is seen.
                int iHauteur_Total = 0;
                boolean bolTous_Fait = true;
                boolean bolTous_Annule = true;
                // -999 means "not computed yet". A result of -1 from Trouve_NoBlock_Max_A_Afficher
                // means every block is shown. The value is computed once, on the first stop,
                // because Date_TA does not change inside the loop.
                int iNoBlock_Max = -999;

                for (final clsInfo_Arret objInfo_Arret : m_lstInfo_Arret) {
                    if (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic")) {
                        objInfo_Arret.objSommaire_TA_Item = (clsLayout_Sommaire_TA_Item) clsLayout_Sommaire_TA_Item.inflate(objGlobal.objMain, R.layout.ta_sommaire_ta_item_vanmedic, null);

                        ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.txtMontant_Deuxieme_Chauffeur)).setText("");
                        ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.lblDeuxieme_Chaufeur)).setText("");
                        ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.txtNumero_Deuxieme_Chauffeur)).setText("");
                    } else {
                        objInfo_Arret.objSommaire_TA_Item = (clsLayout_Sommaire_TA_Item) clsLayout_Sommaire_TA_Item.inflate(objGlobal.objMain, R.layout.ta_sommaire_ta_item, null);
                    }

                    if (iNoBlock_Max == -999) {
                        iNoBlock_Max = Trouve_NoBlock_Max_A_Afficher(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""));
                    }

                    // Status 2 shows as a phone cancellation on every stop type. Status 1 shows as
                    // a door cancellation only on Destination rows. On Origine rows, status 1
                    // keeps the row active and only adds the door icon or the late-cancel amount
                    // entry. Cancelled rows never clear bolTous_Fait, so a tour whose remaining
                    // stops are all cancelled counts as finished.
                    final int iStatut_Data = clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);

                    // The name line is "Name - #Matricule", without the matricule for "Van Medic".
                    // The payment-mode click handlers below capture this same string.
                    String strNom_Matricule = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, ""))
                            + (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic") ? "" : " - #" + clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, ""));
                    objInfo_Arret.objSommaire_TA_Item.setNom_Matricule(strNom_Matricule);

                    // Break, ComplementaryActv, PullIn and PullOut rows have no passenger, so the
                    // name is blanked and a banner replaces the address. Break, PullIn and PullOut
                    // also drop the comment click listener. ComplementaryActv keeps whatever the
                    // layout gives and shows Commentaire_Origine.
                    if (objInfo_Arret.TypeAdresse == eType_Adresse_TA.Break) {
                        objInfo_Arret.objSommaire_TA_Item.setNom_Matricule("");
                        objInfo_Arret.objSommaire_TA_Item.setAdresse("                    *** " + ((objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM) ? clsUtils.GetString(R.string.En_Attente) : clsUtils.GetString(R.string.En_Pause)) + " ***");
                        objInfo_Arret.objSommaire_TA_Item.setHeure_Planifie(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, ""));
                        objInfo_Arret.objSommaire_TA_Item.setCommentaire(" ");
                        //Desactive le clique dans le buton commentaire
                        objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.Commentaire).setOnClickListener(null);
                        objInfo_Arret.objSommaire_TA_Item.setEmbarquement(objInfo_Arret.TypeAdresse);

                        if (iStatut_Data == 2) {
                            objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Canceller);
                            objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + clsUtils.GetString(R.string.Mot_Annulation_Telephone) + " ]");
                        } else {
                            // With the total shown, stop 3 of 7 active stops reads "[ 3 <Mot_Sur>
                            // 7 ]". With it masked, stop "1" reads "[ 1ère activité ]" and stop
                            // "3" reads "[ 3e activité ]". The active count is recomputed for each
                            // row.
                            if (!objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + Calcul_Nombre_Arret_Actif(m_lstInfo_Arret) + " ]");
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + ((objInfo_Arret.No_Arret.equals(("1")) ? "ère activité" : "e activité")) + " ]");
                            }
                            if (objInfo_Arret.Termine) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Fait);
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.A_Faire);
                                bolTous_Fait = false;
                            }
                        }

                    } else if (objInfo_Arret.TypeAdresse == eType_Adresse_TA.ComplementaryActv) {
                        objInfo_Arret.objSommaire_TA_Item.setNom_Matricule("");
                        objInfo_Arret.objSommaire_TA_Item.setAdresse("                    *** " + clsUtils.GetString(R.string.En_Complementaire) + " ***");
                        objInfo_Arret.objSommaire_TA_Item.setHeure_Planifie(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, ""));

                        objInfo_Arret.objSommaire_TA_Item.setCommentaire(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, " "));
                        objInfo_Arret.objSommaire_TA_Item.Change_visible_more_space_description(true);
                        objInfo_Arret.objSommaire_TA_Item.setEmbarquement(objInfo_Arret.TypeAdresse);

                        if (iStatut_Data == 2) {
                            objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Canceller);
                            objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + clsUtils.GetString(R.string.Mot_Annulation_Telephone) + " ]");
                        } else {
                            if (!objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + Calcul_Nombre_Arret_Actif(m_lstInfo_Arret) + " ]");
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + ((objInfo_Arret.No_Arret.equals(("1")) ? "ère activité" : "e activité")) + " ]");
                            }
                            if (objInfo_Arret.Termine) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Fait);
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.A_Faire);
                                bolTous_Fait = false;
                            }
                        }
                    } else if (objInfo_Arret.TypeAdresse == eType_Adresse_TA.PullIn) {
                        objInfo_Arret.objSommaire_TA_Item.setNom_Matricule("");
                        objInfo_Arret.objSommaire_TA_Item.setAdresse("                    *** " + clsUtils.GetString(R.string.Retour_Depot) + " ***");
                        objInfo_Arret.objSommaire_TA_Item.setHeure_Planifie(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, ""));
                        objInfo_Arret.objSommaire_TA_Item.setCommentaire(" ");
                        objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.Commentaire).setOnClickListener(null);
                        objInfo_Arret.objSommaire_TA_Item.setEmbarquement(objInfo_Arret.TypeAdresse);

                        if (iStatut_Data == 2) {
                            objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Canceller);
                            objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + clsUtils.GetString(R.string.Mot_Annulation_Telephone) + " ]");
                        } else {
                            if (!objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + Calcul_Nombre_Arret_Actif(m_lstInfo_Arret) + " ]");
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + ((objInfo_Arret.No_Arret.equals(("1")) ? "ère activité" : "e activité")) + " ]");
                            }
                            if (objInfo_Arret.Termine) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Fait);
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.A_Faire);
                                bolTous_Fait = false;
                            }
                        }

                        //Si l'on n'affiche pas toutes les tournées, on garde seulement le retour au dépôt du dernier arrêt actif
                        if (iNoBlock_Max != -1 && !objInfo_Arret.No_Arret.equals(Integer.valueOf(Calcul_Nombre_Arret_Actif(m_lstInfo_Arret)).toString())) {
                            objInfo_Arret.objSommaire_TA_Item.setVisibility(View.GONE);
                        }

                    } else if (objInfo_Arret.TypeAdresse == eType_Adresse_TA.PullOut) {
                        objInfo_Arret.objSommaire_TA_Item.setNom_Matricule("");
                        objInfo_Arret.objSommaire_TA_Item.setAdresse("                    *** " + clsUtils.GetString(R.string.Depart_Depot) + " ***");
                        objInfo_Arret.objSommaire_TA_Item.setHeure_Planifie(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, ""));
                        objInfo_Arret.objSommaire_TA_Item.setCommentaire(" ");
                        //Desactive le clique dans le buton commentaire
                        objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.Commentaire).setOnClickListener(null);
                        objInfo_Arret.objSommaire_TA_Item.setEmbarquement(objInfo_Arret.TypeAdresse);

                        if (iStatut_Data == 2) {
                            objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Canceller);
                            objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + clsUtils.GetString(R.string.Mot_Annulation_Telephone) + " ]");
                        } else {
                            if (!objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + Calcul_Nombre_Arret_Actif(m_lstInfo_Arret) + " ]");
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + ((objInfo_Arret.No_Arret.equals(("1")) ? "ère activité" : "e activité")) + " ]");
                            }
                            if (objInfo_Arret.Termine) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Fait);
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.A_Faire);
                                bolTous_Fait = false;
                            }
                        }
                    } else if (objInfo_Arret.TypeAdresse == eType_Adresse_TA.Origine) {
                        objInfo_Arret.objSommaire_TA_Item.setAdresse(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, ""));
                        objInfo_Arret.objSommaire_TA_Item.setHeure_Planifie(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, ""));

                        // Joins Adresse_Origine_Extra and Commentaire_Origine. The destination
                        // address is appended only when no principal payment mode is set. trim
                        // removes the leading space left when the extra part is empty.
                        String strCommentaire_Origine = clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine_Extra, "") + " " + clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, "") + ((clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, "").isEmpty()) ? " \r\nDestination: " + clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "") : "");
                        strCommentaire_Origine = strCommentaire_Origine.trim();
                        objInfo_Arret.objSommaire_TA_Item.setCommentaire(strCommentaire_Origine);

                        // Toggles the comment between two views. The compact view shows mainframe2
                        // and uses the line count from the view's tag, which must be an Integer,
                        // or 1 when there is no tag. The expanded view hides mainframe2 and allows
                        // up to 10 lines.
                        objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.Commentaire).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (((LinearLayout) v.getParent()).findViewById(R.id.mainframe2).getVisibility() == View.GONE) {
                                    ((LinearLayout) v.getParent()).findViewById(R.id.mainframe2).setVisibility(View.VISIBLE);
                                    if (v.getTag() != null) {
                                        ((TextView) v).setMaxLines((int) v.getTag());
                                    } else {
                                        ((TextView) v).setMaxLines(1);
                                    }
                                    ((TextView) v).setGravity(Gravity.BOTTOM);
                                } else {
                                    ((TextView) v).setMaxLines(10);
                                    ((LinearLayout) v.getParent()).findViewById(R.id.mainframe2).setVisibility(View.GONE);
                                    ((TextView) v).setGravity(Gravity.TOP);
                                }
                            }
                        });

                        objInfo_Arret.objSommaire_TA_Item.setEmbarquement(objInfo_Arret.TypeAdresse);

                        if (iStatut_Data == 2) {
                            objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Canceller);
                            objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + clsUtils.GetString(R.string.Mot_Annulation_Telephone) + " ]");
                            // For a phone-cancelled Origine, Oui hides the row.
                            // Retire_Seulement_Debarquement keeps it visible with the door icon.
                            // On Destination rows, any value other than Non hides it.
                            if (objGlobal.objConfig.TA_MDT_Retire_Annulation_Non_Tardive_Dans_Sommaire == eType_Retire_Annulation_Dans_Sommaire.Oui) {
                                objInfo_Arret.objSommaire_TA_Item.setVisibility(View.GONE);
                            }
                            if (objGlobal.objConfig.TA_MDT_Retire_Annulation_Non_Tardive_Dans_Sommaire == eType_Retire_Annulation_Dans_Sommaire.Retire_Seulement_Debarquement) {
                                objInfo_Arret.objSommaire_TA_Item.setIcone_Annule_Porte();
                            }
                        } else {
                            if ((iStatut_Data == 1) && objGlobal.objConfig.TA_MDT_Retire_Annulation_Tardive_Debarquement_Dans_Sommaire) {
                                objInfo_Arret.objSommaire_TA_Item.setIcone_Annule_Porte();
                            }
                            if ((iStatut_Data == 1) && objGlobal.objConfig.TA_MDT_Active_Saisie_Montant_Annulation_Tardive) {
                                // Tapping the boarding state of a late-cancelled Origine opens an
                                // amount prompt. The amount is stored once per tour in
                                // m_hmSequence, not per stop, and is sent with m_lngSequence_ID.
                                objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.etat_embarquement).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        objGlobal.objMain.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final Double dblMontant_Ancien = clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, 0D);
                                                new clsPromptDialog(objGlobal.objMain, "Entrez le montant total d'annulation tardive pour cette tournée", "Ancien montant: " + dblMontant_Ancien.toString() + "$", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL), true) {
                                                    @Override
                                                    public boolean onOkClicked(String input) {
                                                        try {
                                                            if (!input.isEmpty()) {
                                                                // "$" is stripped before parsing. An entry that does
                                                                // not parse is logged, and 0 is stored and sent.
                                                                double dblMontant = 0D;

                                                                //Parse le montant saisi dans le prompteur
                                                                try {
                                                                    dblMontant = Double.parseDouble(input.replace("$", ""));
                                                                } catch (RuntimeException ex) {
                                                                    clsUtils.Log_Erreur("Montant: " + input + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                }
                                                                clsUtils.Set_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, dblMontant);

                                                                objGlobal.g_objCommunication_Serveur.Envoi_Change_Montant_Annulation_Tardive(m_lngSequence_ID, dblMontant);
                                                            }
                                                        } catch (RuntimeException ex) {
                                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }
                                                        return true;
                                                    }

                                                    @Override
                                                    public boolean onCancelClicked() {
                                                        return false;
                                                    }
                                                }.show();
                                            }
                                        });
                                    }
                                });

                            }

                            if (!objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + Calcul_Nombre_Arret_Actif(m_lstInfo_Arret) + " ]");
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + ((objInfo_Arret.No_Arret.equals(("1")) ? "ère activité" : "e activité")) + " ]");
                            }
                            // A finished stop shows its remark button only when InfoBulle remarks
                            // exist and the tooltip option is not disabled.
                            if (objInfo_Arret.Termine) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Fait);
                                if (!objGlobal.objConfig.TA_MDT_Desactive_InfoBulle_Item_Dans_Sommaire) {
                                    if (objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("InfoBulle").size() > 0) {
                                        objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.cmdAjout_Remarque_Item).setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.A_Faire);
                                bolTous_Fait = false;
                            }
                            // Under the STM config, an active Origine does not clear
                            // bolTous_Annule. Destination rows clear it whatever the config.
                            if ((objInfo_Arret.Statut == 0) && (objGlobal.objConfig.Type_Config_TA != eType_Config_TA.STM)) {
                                bolTous_Annule = false;
                            }
                        }

                        // Van Medic rows show the public place description and the amount
                        // received, with ".0" removed. Example: "25.0" shows " (25$)". The second
                        // driver's name fills only the amount field.
                        if (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic")) {
                            //Affiche la description du lieu public de l'arrêt
                            ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.txtAdresse_Lieu)).setText(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Description_Lieu_Public_Ori, "").trim());
                            //Affiche le montant perçu du client
                            ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.txtMontant)).setText(" (" + clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Argent_Percu, "0").replace(".0", "") + "$)");

                            //Affiche le nom du deuxieme chauffeur si présent
                            if (!clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, "").isEmpty()) {
                                ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.txtMontant_Deuxieme_Chauffeur)).setText(" " + clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, ""));
                                ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.lblDeuxieme_Chaufeur)).setText("");
                                ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.txtNumero_Deuxieme_Chauffeur)).setText("");
                            }
                        }

                    } else { //Destination
                        objInfo_Arret.objSommaire_TA_Item.setAdresse(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, ""));
                        objInfo_Arret.objSommaire_TA_Item.setHeure_Planifie(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure_Arriver_Des, ""));

                        String strCommentaire_Destination = clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination_Extra, "") + " "
                                + clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Destination, "").trim();

                        objInfo_Arret.objSommaire_TA_Item.setCommentaire(strCommentaire_Destination);
                        objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.Commentaire).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (((LinearLayout) v.getParent()).findViewById(R.id.mainframe2).getVisibility() == View.GONE) {
                                    ((LinearLayout) v.getParent()).findViewById(R.id.mainframe2).setVisibility(View.VISIBLE);
                                    if (v.getTag() != null) {
                                        ((TextView) v).setMaxLines((int) v.getTag());
                                    } else {
                                        ((TextView) v).setMaxLines(1);
                                    }
                                    ((TextView) v).setGravity(Gravity.BOTTOM);
                                } else {
                                    ((TextView) v).setMaxLines(10);
                                    ((LinearLayout) v.getParent()).findViewById(R.id.mainframe2).setVisibility(View.GONE);
                                    ((TextView) v).setGravity(Gravity.TOP);
                                }

                            }
                        });
                        objInfo_Arret.objSommaire_TA_Item.setEmbarquement(objInfo_Arret.TypeAdresse);

                        // On a Destination, status 1 is a door cancellation, hidden when the
                        // late-cancel option asks for it. Status 2 is hidden for any setting other
                        // than Non, and Retire_Seulement_Debarquement also adds the door icon.
                        if (iStatut_Data == 1) {
                            objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Canceller);
                            objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + clsUtils.GetString(R.string.Mot_Canceller_Porte) + " ]");
                            if (objGlobal.objConfig.TA_MDT_Retire_Annulation_Tardive_Debarquement_Dans_Sommaire) {
                                objInfo_Arret.objSommaire_TA_Item.setVisibility(View.GONE);
                            }
                        } else if (iStatut_Data == 2) {
                            objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Canceller);
                            objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + clsUtils.GetString(R.string.Mot_Annulation_Telephone) + " ]");
                            if (objGlobal.objConfig.TA_MDT_Retire_Annulation_Non_Tardive_Dans_Sommaire != eType_Retire_Annulation_Dans_Sommaire.Non) {
                                objInfo_Arret.objSommaire_TA_Item.setVisibility(View.GONE);
                            }
                            if (objGlobal.objConfig.TA_MDT_Retire_Annulation_Non_Tardive_Dans_Sommaire == eType_Retire_Annulation_Dans_Sommaire.Retire_Seulement_Debarquement) {
                                objInfo_Arret.objSommaire_TA_Item.setIcone_Annule_Porte();
                            }
                        } else {
                            if (!objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + Calcul_Nombre_Arret_Actif(m_lstInfo_Arret) + " ]");
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut_Route("[ " + objInfo_Arret.No_Arret + ((objInfo_Arret.No_Arret.equals(("1")) ? "ère activité" : "e activité")) + " ]");
                            }
                            if (objInfo_Arret.Termine) {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.Fait);
                                if (!objGlobal.objConfig.TA_MDT_Desactive_InfoBulle_Item_Dans_Sommaire) {
                                    if (objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("InfoBulle").size() > 0) {
                                        objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.cmdAjout_Remarque_Item).setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                objInfo_Arret.objSommaire_TA_Item.setStatut(eStatut_Donnee_Sequence.A_Faire);
                                bolTous_Fait = false;
                            }
                            if (objInfo_Arret.Statut == 0) {
                                bolTous_Annule = false;
                            }
                        }

                        if (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic")) {
                            //Affiche la description du lieu public de l'arrêt
                            ((TextView) objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.txtAdresse_Lieu)).setText(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Description_Lieu_Public_Des, "").trim());
                            //Cache le détail du mode de paiement
                            objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.detail_mode_paiement).setVisibility(View.INVISIBLE);
                        }
                    }

                    objInfo_Arret.objSommaire_TA_Item.setAppareil(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, ""));
                    objInfo_Arret.objSommaire_TA_Item.setDeficience(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Deficience, ""));
                    // The front-seat and transferable highlights apply only to Origine rows. Every
                    // other row is set to black.
                    if ((objInfo_Arret.TypeAdresse == eType_Adresse_TA.Origine) && clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Est_Assis_Avant, false)) {
                        objInfo_Arret.objSommaire_TA_Item.setNom_Matricule_ForeColor(Color.RED);
                        objInfo_Arret.objSommaire_TA_Item.setAssis_Avant(true);
                    } else {
                        objInfo_Arret.objSommaire_TA_Item.setNom_Matricule_ForeColor(Color.BLACK);
                        objInfo_Arret.objSommaire_TA_Item.setAssis_Avant(false);
                    }
                    if ((objInfo_Arret.TypeAdresse == eType_Adresse_TA.Origine) && clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Transferable, false)) {
                        objInfo_Arret.objSommaire_TA_Item.setAppareil_ForeColor(Color.RED);
                    } else {
                        objInfo_Arret.objSommaire_TA_Item.setAppareil_ForeColor(Color.BLACK);
                    }
                    // The custody flag is read from the field matching the stop's end (Ori or Des)
                    // and is ignored under the STM config.
                    if (objGlobal.objConfig.Type_Config_TA != eType_Config_TA.STM && ((objInfo_Arret.TypeAdresse == eType_Adresse_TA.Origine && clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Gardiennage_Requis_Ori, false))
                            || (objInfo_Arret.TypeAdresse == eType_Adresse_TA.Destination && clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Gardiennage_Requis_Des, false)))) {
                        objInfo_Arret.objSommaire_TA_Item.setGardiennage_Requis(true);
                    } else {
                        objInfo_Arret.objSommaire_TA_Item.setGardiennage_Requis(false);
                    }
                    objInfo_Arret.objSommaire_TA_Item.setAccompagnateur_Obligatoire(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Accompagnateur_Obligatoire, false));
                    objInfo_Arret.objSommaire_TA_Item.setNB_Accompagnateur(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, 0));

                    //Configure ou non l'affichage du mode de paiement
                    if ((objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STAC && objInfo_Arret.TypeAdresse == eType_Adresse_TA.Destination) || (objInfo_Arret.TypeAdresse == eType_Adresse_TA.Break) || (objInfo_Arret.TypeAdresse == eType_Adresse_TA.ComplementaryActv) || (objInfo_Arret.TypeAdresse == eType_Adresse_TA.PullIn) || (objInfo_Arret.TypeAdresse == eType_Adresse_TA.PullOut)) {
                        objInfo_Arret.objSommaire_TA_Item.Change_visible_Mode_Paiement(false);
                    } else {
                        //Affiche les modes de paiement
                        objInfo_Arret.objSommaire_TA_Item.setPaiement_Principal(Contruit_Mode_Principal(objInfo_Arret.hmSequence_Data, true));
                        objInfo_Arret.objSommaire_TA_Item.setPaiement_Accompagnateur(Contruit_Mode_Accompagnateur(objInfo_Arret.hmSequence_Data, true));

                        if (objInfo_Arret.objSommaire_TA_Item.getPaiement_Principal().equals("")) {
                            objInfo_Arret.objSommaire_TA_Item.Change_visible_more_space_description(true);
                        } else {
                            objInfo_Arret.objSommaire_TA_Item.Change_visible_more_space_description(false);
                        }
                    }
                    // Destination rows take their time window from Plage_Horaire_Des, and all
                    // other rows from Plage_Horaire. Each has its own masking option.
                    if (objInfo_Arret.TypeAdresse == eType_Adresse_TA.Destination) {
                        if (objGlobal.objConfig.TA_MDT_Masquer_Plage_Horaire_Debarquement) {
                            objInfo_Arret.objSommaire_TA_Item.setPlage_Horaire("");
                        } else {
                            objInfo_Arret.objSommaire_TA_Item.setPlage_Horaire(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Plage_Horaire_Des, ""));
                        }
                    } else {
                        if (objGlobal.objConfig.TA_MDT_Masquer_Plage_Horaire_Embarquement) {
                            objInfo_Arret.objSommaire_TA_Item.setPlage_Horaire("");
                        } else {
                            objInfo_Arret.objSommaire_TA_Item.setPlage_Horaire(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Plage_Horaire, ""));
                        }
                    }
                    // Checked after every branch, so any row whose comment ended up empty shows
                    // Titre_Aucun_Commentaires. The single space set on service rows is not empty,
                    // so those rows stay blank.
                    if (objInfo_Arret.objSommaire_TA_Item.getCommentaire().equals("")) {
                        objInfo_Arret.objSommaire_TA_Item.setCommentaire(clsUtils.GetString(R.string.Titre_Aucun_Commentaires));
                    }

                    //Ajoute la gestion du clic des miniatures (changement du mode de paiement)
                    ((ImageView) objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.PictureBox_Personne)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On an unfinished stop, the payment mode can be changed only when
                            // TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire is -1. A
                            // finished stop always passes this test. Both cases then need the tour
                            // date accepted by
                            // Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe. The four
                            // listeners below repeat the same two tests.
                            if (!objInfo_Arret.Termine && objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire != -1) {
                                return;
                            }
                            if (!Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""))) {
                                return;
                            }
                            // m_objChange_Mode_Paiement is read at click time. It is set while the
                            // first stop is processed, before any row is posted for attachment.
                            m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNom_Matricule, objInfo_Arret, true);
                        }
                    });
                    //Ajoute la gestion du clic des miniatures (changement du mode de paiement)
                    ((ImageView) objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.PictureBox_Accompagnateur_1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!objInfo_Arret.Termine && objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire != -1) {
                                return;
                            }
                            if (!Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""))) {
                                return;
                            }
                            m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNom_Matricule, objInfo_Arret, true);
                        }
                    });
                    //Ajoute la gestion du clic des miniatures (changement du mode de paiement)
                    ((ImageView) objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.PictureBox_Accompagnateur_2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!objInfo_Arret.Termine && objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire != -1) {
                                return;
                            }
                            if (!Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""))) {
                                return;
                            }
                            m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNom_Matricule, objInfo_Arret, true);
                        }
                    });
                    //Ajoute la gestion du clic des miniatures (changement du mode de paiement)
                    ((ImageView) objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.PictureBox_Accompagnateur_3)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!objInfo_Arret.Termine && objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire != -1) {
                                return;
                            }
                            if (!Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""))) {
                                return;
                            }
                            m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNom_Matricule, objInfo_Arret, true);
                        }
                    });
                    //Ajoute la gestion du clic sur le paiement principal (changement du mode de paiement)
                    ((TextView) objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.txtPaiement_Principal)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!objInfo_Arret.Termine && objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire != -1) {
                                return;
                            }
                            if (!Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""))) {
                                return;
                            }
                            m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNom_Matricule, objInfo_Arret, true);
                        }
                    });

                    //Ajoute la gestion du clic sur le paiement accompagnateur (changement du mode de paiement)
                    objInfo_Arret.objSommaire_TA_Item.findViewById(R.id.txtPaiement_Accompagnateur).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!objInfo_Arret.Termine && objGlobal.objConfig.TA_MDT_Permet_Modification_Nombre_Jour_Supplementaire != -1) {
                                return;
                            }
                            if (!Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""))) {
                                return;
                            }
                            m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNom_Matricule, objInfo_Arret, true);
                        }
                    });


                    // One instance serves every row. Its callback refreshes the edited row and the
                    // row of its linked stop (objLiaison), because both read the same
                    // hmSequence_Data. objLiaison must therefore have an item.
                    if (m_objChange_Mode_Paiement == null) {
                        m_objChange_Mode_Paiement = new clsChange_Mode_Paiement_TA();
                        m_objChange_Mode_Paiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement() {
                            @Override
                            public void onChangement_Mode_Paiement(clsInfo_Arret objInfo_Arret, String strNom_Matricule) {
                                objInfo_Arret.objSommaire_TA_Item.setNB_Accompagnateur(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, 0));
                                objInfo_Arret.objSommaire_TA_Item.setPaiement_Principal(Contruit_Mode_Principal(objInfo_Arret.hmSequence_Data, true));
                                objInfo_Arret.objSommaire_TA_Item.setPaiement_Accompagnateur(Contruit_Mode_Accompagnateur(objInfo_Arret.hmSequence_Data, true));

                                objInfo_Arret.objLiaison.objSommaire_TA_Item.setNB_Accompagnateur(clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, 0));
                                objInfo_Arret.objLiaison.objSommaire_TA_Item.setPaiement_Principal(Contruit_Mode_Principal(objInfo_Arret.hmSequence_Data, true));
                                objInfo_Arret.objLiaison.objSommaire_TA_Item.setPaiement_Accompagnateur(Contruit_Mode_Accompagnateur(objInfo_Arret.hmSequence_Data, true));

                                objInfo_Arret.objSommaire_TA_Item.invalidate();
                                objInfo_Arret.objLiaison.objSommaire_TA_Item.invalidate();
                                objsommaire.invalidate();
                            }

                            @Override
                            public void onReporter(clsInfo_Arret objInfo_Arret) {

                            }
                        });

                    }

                    // Ties InfoBulle remarks to this stop through its SequenceData_ID and address
                    // type.
                    objInfo_Arret.objSommaire_TA_Item.GetfindViewById(R.id.cmdAjout_Remarque_Item).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("InfoBulle").size() > 0) {
                                Ouvre_Popup_Choix_Remarque("InfoBulle", m_lngSequence_ID, clsUtils.Recupere_Variable(objInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0).intValue(), objInfo_Arret.TypeAdresse);
                            }
                        }
                    });


                    // Captured per row: true only while every stop so far is finished. Each row is
                    // attached through post, in list order, after the blocking UI section has
                    // emptied the list.
                    final boolean bolTous_Fait_Final = bolTous_Fait;
                    objmainscroll.post(new Runnable() {
                        public void run() {
                            try {
                                // The row height is 220 before scaling. ScaleHeight_Inverse
                                // converts it for layout, and the same unit is used for the scroll
                                // offset.
                                objmainscroll.addView(objInfo_Arret.objSommaire_TA_Item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clsUtils.ScaleHeight_Inverse(220)));
                                if (bolTous_Fait_Final) {
                                    ((clsScrollView) objmainscroll.getParent()).planScrollBy(0, clsUtils.ScaleHeight_Inverse(220));
                                }
                                objsommaire.invalidate();
                            } catch (Exception e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });
                    // Only the leading run of finished rows adds 220 unscaled units each. Example:
                    // rows 1 to 3 finished and row 4 not gives 660, so the summary opens scrolled
                    // past those three rows.
                    if (bolTous_Fait == true) {
                        iHauteur_Total += 220;
                    }

                    // Rows past the last block to show are still built and attached, but hidden.
                    if (iNoBlock_Max != -1) {
                        if (objInfo_Arret.NoBlock > iNoBlock_Max) {
                            objInfo_Arret.objSommaire_TA_Item.setVisibility(View.GONE);
                        }
                    }
                }

                final int finalIntScrollBy = iHauteur_Total;
                // Resets the scroll to the top, then moves it down by the height of the finished
                // rows.
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((clsScrollView) objmainscroll.getParent()).scrollTo(0, 0); //Scroll sur le haut
                            ((clsScrollView) objmainscroll.getParent()).planScrollBy(0, clsUtils.ScaleHeight_Inverse(finalIntScrollBy));
                            objsommaire.invalidate();
                        } catch (Exception e) {
                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                        }
                    }
                });
                final clsButton btnDebute = ((clsButton) objsommaire.findViewById(R.id.btnDebute));
                final Boolean objTous_Fait_Final = bolTous_Fait;
                final Boolean objTous_Annuler_Final = bolTous_Annule;
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    public void run() {
                        // btnDebute has two roles. While any stop is unfinished it starts the
                        // tour: orange, and disabled by Desactive_Debut_Tournee. Once all stops
                        // are done it ends the tour, and the payment summary button replaces the
                        // planning button.
                        if (objTous_Fait_Final == false) {
                            if (clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Desactive_Debut_Tournee, false)) {
                                btnDebute.setEnabled(false);
                            } else {
                                btnDebute.setEnabled(true);
                            }
                            btnDebute.setBackgroundResource(R.drawable.bouton_debuter_sequence_orange);

                            btnDebute.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    // When the odometer is required and not yet recorded, the
                                    // first click only asks for it. A valid entry is sent, stored
                                    // in hmSequence, and the button is clicked again. That second
                                    // pass finds a non-zero Odometre_Debut and goes on with the
                                    // start. Zero or an unparsable entry returns false and sends
                                    // nothing.
                                    if (objGlobal.objConfig.TA_MDT_Doit_Saisir_Odometre_Debut_Et_Fin_Tournee && clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Odometre_Debut, 0) == 0) {
                                        new clsPromptDialog(objGlobal.objMain, "Veuillez saisir votre odomètre", "", InputType.TYPE_CLASS_NUMBER, false) {
                                            @Override
                                            public boolean onOkClicked(String input) {
                                                try {
                                                    if (!input.isEmpty()) {
                                                        int iOdomètre = 0;

                                                        //Parse l'odomètre saisi dans le prompteur
                                                        try {
                                                            iOdomètre = Integer.parseInt(input);
                                                        } catch (RuntimeException ex) {
                                                            clsUtils.Log_Erreur("Montant: " + input + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }

                                                        if (iOdomètre == 0) {
                                                            return false;
                                                        }

                                                        objGlobal.g_objCommunication_Serveur.Envoi_Odometre_Sequence(m_lngSequence_ID, true, iOdomètre);
                                                        clsUtils.Set_Variable(hmSequence, eListe_Variable_Transport_Adapte.Odometre_Debut, iOdomètre);
                                                        btnDebute.performClick();
                                                    }
                                                } catch (RuntimeException ex) {
                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                }
                                                return true;
                                            }

                                            @Override
                                            public boolean onCancelClicked() {
                                                return false;
                                            }
                                        }.show();
                                    } else {
                                        if (objGlobal.objConfig.TA_MDT_Active_Hors_Service_En_Debutant_Transport) {
                                            modPrincipal.Set_Hors_Service();
                                        }

                                        if (clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Amb2_Avant, 0) == 1) {
                                            clsUtils.Msgbox_Status("Information", "ATTENTION, un des clients avec aide AMB2 doit être assis à l’avant", null, eType_Couleur_MessageBox.Gris, true);
                                        }

                                        // 1 means accepted. While the transport still needs
                                        // confirmation (Statut_Bouton_Confirmation 0), the tour
                                        // cannot open. With -1 or 1, the current activity opens.
                                        ionClose close = new ionClose() {
                                            @Override
                                            public void onClose(Integer icon) {
                                                if (icon == 1) {
                                                    if (clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Statut_Bouton_Confirmation, -1) == 0) {
                                                        clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Confirmation_Transport_Avant), eType_Couleur_MessageBox.Rouge, false, (Object) null);
                                                    } else {
                                                        Activite_En_Cours.Ouvre_Activite_En_Cours();
                                                    }
                                                }
                                            }
                                        };
                                        // The pending warning is shown only when it exists and
                                        // concerns a sequence other than this one. In
                                        // Avertissement mode the message carries the close
                                        // callback, so the driver can go on. In any other mode it
                                        // carries none, and the start stops there.
                                        if (!m_strMessage_A_Afficher.isEmpty() && !m_SequenceID_A_Valider.equals(m_lngSequence_ID)) {
                                            if (objGlobal.objConfig.TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.equals(eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.Avertissement)) {
                                                clsUtils.Msgbox(m_strMessage_A_Afficher, eType_Couleur_MessageBox.Rouge, true, null, close);
                                            } else {
                                                clsUtils.Msgbox(m_strMessage_A_Afficher, eType_Couleur_MessageBox.Rouge, false, (Object) null);
                                            }
                                        } else {
                                            // With no pending warning, proceeds as if the driver
                                            // had accepted.
                                            close.onClose(1);
                                        }
                                    }
                                }
                            });
                            objsommaire.findViewById(R.id.btnResume_Paiement).setVisibility(View.GONE);
                            objsommaire.findViewById(R.id.btnPlanification).setVisibility(View.VISIBLE);
                            m_bolTA_Etait_Pas_Termine = true;
                            // Under the STM config, the price cannot be changed while the tour is
                            // unfinished.
                            if (objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM) {
                                m_bolAccept_Changement_Prix = false;
                            }
                        } else {
                            // Repeats the price-block rule from the top of the summary, without
                            // the "Van Medic" test.
                            if (clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Sur_Compteur, eType_Compteur.Non).equals(eType_Compteur.Desactive) || objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STAC
                                    || objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STL || objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.RTL || objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM
                                    || objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.CQC) {
                                objsommaire.findViewById(R.id.Layout_Prix).setVisibility(View.GONE);
                            } else {
                                objsommaire.findViewById(R.id.Layout_Prix).setVisibility(View.VISIBLE);
                            }

                            btnDebute.setBackgroundResource(R.drawable.bouton_debuter_sequence3);
                            btnDebute.setEnabled(true);
                            btnDebute.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Same odometer flow as for the start, sent as the end reading
                                    // (false) and stored in Odometre_Fin.
                                    if (objGlobal.objConfig.TA_MDT_Doit_Saisir_Odometre_Debut_Et_Fin_Tournee && clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Odometre_Fin, 0) == 0) {
                                        new clsPromptDialog(objGlobal.objMain, "Veuillez saisir votre odomètre", "", InputType.TYPE_CLASS_NUMBER, false) {
                                            @Override
                                            public boolean onOkClicked(String input) {
                                                try {
                                                    if (!input.isEmpty()) {
                                                        int iOdomètre = 0;

                                                        //Parse l'odomètre saisi dans le prompteur
                                                        try {
                                                            iOdomètre = Integer.parseInt(input);
                                                        } catch (RuntimeException ex) {
                                                            clsUtils.Log_Erreur("Montant: " + input + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }

                                                        if (iOdomètre == 0) {
                                                            return false;
                                                        }

                                                        objGlobal.g_objCommunication_Serveur.Envoi_Odometre_Sequence(m_lngSequence_ID, false, iOdomètre);
                                                        clsUtils.Set_Variable(hmSequence, eListe_Variable_Transport_Adapte.Odometre_Fin, iOdomètre);
                                                        btnDebute.performClick();
                                                    }
                                                } catch (RuntimeException ex) {
                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                }
                                                return true;
                                            }

                                            @Override
                                            public boolean onCancelClicked() {
                                                return false;
                                            }
                                        }.show();
                                    } else {
                                        // STM minimum-duration check, skipped when Statut_Vehicule
                                        // is "3". The tour may not end before the departure time
                                        // plus Route_Prix_Minimum / Route_Taux_Horaire hours.
                                        // Example: a minimum of 150 at a rate of 60 gives 2.5
                                        // hours, so a departure of "0730" means an earliest end at
                                        // 10:00.
                                        if (objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM && !clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Statut_Vehicule, "0").equals("3")) {
                                            //Verifie si chauffeur s'en va en dehors de l'amplitude minimum reel de la route
                                            try {

                                                final SimpleDateFormat formatDateHeure = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                                                double dblTaux_Horaire = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Route_Taux_Horaire, 0D);
                                                double dblPrix_Minimum = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Route_Prix_Minimum, 0D);

                                                //Seulement si le taux horaire et le prix minimum sont plus grands que 0
                                                if (dblTaux_Horaire > 0 && dblPrix_Minimum > 0) {

                                                    double dblDuree_Heures = dblPrix_Minimum / dblTaux_Horaire;
                                                    if (dblDuree_Heures > 0) {

                                                        String strDate = clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, "").replace("-", "/");
                                                        if (strDate.isEmpty()) {
                                                            strDate = new SimpleDateFormat("yyyy/MM/dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime());
                                                        }
                                                        final String strHeure_Depart = clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Heure_Depart, "");
                                                        Long lngHeure_Depart;

                                                        // Heure_Depart is an HHMM number, and values of 2400
                                                        // or more fall on the next day. Example: "2530"
                                                        // becomes 130 plus one day. A non-numeric value
                                                        // throws and is logged by the catch below. The check
                                                        // is then skipped and the tour still ends.
                                                        lngHeure_Depart = (strHeure_Depart.isEmpty()) ? 0L : Long.parseLong(strHeure_Depart);
                                                        int iJour_Supplementaire = 0;
                                                        if (lngHeure_Depart >= 2400L) {
                                                            lngHeure_Depart = lngHeure_Depart - 2400L;
                                                            iJour_Supplementaire = 1;
                                                        }
                                                        // Left-pads the hour to four digits before the
                                                        // "##:##" mask. Example: 130 becomes "0130", so
                                                        // formatDateHeure receives "... 01:30:00".
                                                        final String strDateHeure_Depart = strDate + " " + new clsMaskFormatter("##:##").format(((lngHeure_Depart.toString().length() == 1) ? "000" : ((lngHeure_Depart.toString().length() == 2) ? "00" : ((lngHeure_Depart.toString().length() == 3) ? "0" : ""))) + lngHeure_Depart.toString()) + ":00";

                                                        Calendar objFin_Prevu_Min = null;
                                                        // If parsing fails, the calendar keeps the current
                                                        // time from Recupere_Datetime_Courant, so the
                                                        // minimum duration is counted from now.
                                                        try {
                                                            objFin_Prevu_Min = objGlobal.objMain.Recupere_Datetime_Courant();
                                                            objFin_Prevu_Min.setTime(formatDateHeure.parse(strDateHeure_Depart));
                                                        } catch (ParseException ex) {
                                                        }

                                                        //Ajout (+1) jour si cel nécessaire
                                                        if (iJour_Supplementaire != 0) {
                                                            objFin_Prevu_Min.add(Calendar.DATE, 1);
                                                        }

                                                        // Minutes are truncated to int. Example: 2.5 hours
                                                        // adds 150 minutes, and 1.33 hours adds 79.
                                                        objFin_Prevu_Min.add(Calendar.MINUTE, (int) (60 * dblDuree_Heures));

                                                        // A positive difference means the earliest allowed
                                                        // end is still ahead. The message names the duration
                                                        // and that time, and return leaves the tour running
                                                        // with nothing sent.
                                                        if ((objFin_Prevu_Min.getTimeInMillis() - objGlobal.objMain.Recupere_Datetime_Courant().getTimeInMillis()) > 0) {
                                                            clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Quitter_Trop_Tot).replace("%H_fin_amplitude_min_reelle%", dblDuree_Heures + " heures").replace("%H_fin_amplitude_min_heure_reelle%", new SimpleDateFormat("HH:mm").format(objFin_Prevu_Min.getTime())), eType_Couleur_MessageBox.Rouge, false, (Object) null);
                                                            return;
                                                        }

                                                    }
                                                }

                                            } catch (Exception ex) {
                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }
                                        }

                                        // Leaving service and closing the current call happen only
                                        // when the summary was shown with an unfinished stop at
                                        // some point. If the end-of-tour option is set,
                                        // Set_Hors_Service() is called. Otherwise, if the
                                        // start-of-tour option is set, Set_Hors_Service(false) is
                                        // called.
                                        if (m_bolTA_Etait_Pas_Termine == true) {
                                            if (objGlobal.objConfig.TA_MDT_Active_Hors_Service_En_Terminant_Transport) {
                                                modPrincipal.Set_Hors_Service();
                                            } else if (objGlobal.objConfig.TA_MDT_Active_Hors_Service_En_Debutant_Transport) {
                                                modPrincipal.Set_Hors_Service(false);
                                            }

                                            modRepartition.Ferme_Appel_En_Cours(true, true);
                                        }

                                        //Termine la séquence sauf si le statut du véhicule est 2
                                        if (!clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Statut_Vehicule, "0").equals("2")) {
                                            Termine_Sequence(m_lngSequence_ID);
                                        }

                                        // After the tour ends, simple mode closes through the
                                        // menu. Otherwise the logout option decides between logout
                                        // and the home screen.
                                        if (objGlobal.bolMode_Simple_TA) {
                                            modMenu_Demarrer.btnMenu_Fermeture_onClick();
                                        } else {
                                            if (objGlobal.objConfig.TA_MDT_Active_Logout_Au_Quitter) {
                                                modMenu_Demarrer.btnMenu_Logout_onClick();
                                            } else {
                                                modMenu_Demarrer.btnMenu_Accueil_onClick();
                                            }
                                        }
                                    }
                                }
                            });
                            objsommaire.findViewById(R.id.btnResume_Paiement).setVisibility(View.VISIBLE);
                            objsommaire.findViewById(R.id.btnPlanification).setVisibility(View.GONE);

                            //Déconnexion automatique seulement si le bouton de fin de tournée est actif
                            if (objGlobal.objConfig.TA_MDT_Auto_Deconnexion_Dans_Sommaire > 0 && btnDebute.getEnabled()) {
                                ((ProgressBar) objsommaire.findViewById(R.id.progressBar_Auto_Deconnexion)).setProgress(0);
                                objsommaire.findViewById(R.id.progressBar_Auto_Deconnexion).setVisibility(View.VISIBLE);

                                // vérifie s'il y a déjà un thread tournant et ferme le message s'il y a lieu
                                Ferme_Thread_Auto_Deconnexion_Affiche_Message();

                                //On ouvre le thread pour refresh la progréssbar
                                m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire = new Thread(new Thread() {
                                    public void run() {
                                        try {
                                            Date objDebut = new Date();

                                            ProgressBar bar = (ProgressBar) objsommaire.findViewById(R.id.progressBar_Auto_Deconnexion);

                                            // Waits TA_MDT_Auto_Deconnexion_Dans_Sommaire minutes,
                                            // polling every 500 ms. Example: 5 minutes gives a
                                            // limit of 300 s, and at 150 s the bar shows 50. When
                                            // the time is up, the tour is ended through btnDebute
                                            // and the driver is logged out. An interrupt during
                                            // the sleep ends the thread without either step.
                                            while ((TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - objDebut.getTime()) < objGlobal.objConfig.TA_MDT_Auto_Deconnexion_Dans_Sommaire * 60)) {
                                                // The current content view is checked on every pass.
                                                // Once it is no longer the summary,
                                                // Ferme_Thread_Auto_Deconnexion_Affiche_Message is
                                                // called instead of updating the bar.
                                                if ((objGlobal.objMain.getContentView() != null) && (objGlobal.objMain.getContentView().getId() != R.layout.ta_sommaire_ta)) {
                                                    Ferme_Thread_Auto_Deconnexion_Affiche_Message();
                                                } else {
                                                    double dbl = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - objDebut.getTime());
                                                    dbl /= (objGlobal.objConfig.TA_MDT_Auto_Deconnexion_Dans_Sommaire * 60);
                                                    dbl *= 100;

                                                    if (bar != null) {
                                                        bar.setProgress((int) dbl);
                                                    }
                                                }

                                                Thread.sleep(500);
                                            }

                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    btnDebute.callOnClick();
                                                    modMenu_Demarrer.btnMenu_Logout_onClick();
                                                }
                                            });
                                        } catch (InterruptedException e) {

                                        } catch (Exception ex) {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                        }
                                    }
                                });
                                m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire.start();
                            }

                            //Affiche le prix
                            if (objTous_Annuler_Final == true) {
                                clsRes_Affiche_Compteur objResult = Affiche_Et_Configure_Prix_Sommaire(objsommaire, hmSequence, false);
                                m_bolAccept_Changement_Prix = objResult.bolAccept_Changement_Prix;
                                m_bolMode_Paiement_A_Valider = objResult.bolMode_Paiement_A_Valider;
                            } else {
                                if (m_bolMode_Paiement_A_Valider) {
                                    btnDebute.setEnabled(false);
                                    objsommaire.findViewById(R.id.txtPrix_Voiture).performClick();
                                }
                            }

                            try {
                                if (objGlobal.objConfig.Active_Compteur_Virtuel_Appel) {

                                    //Prix du compteur virtuel de la tournée
                                    Double dblPrix_Compteur = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Prix_Compteur_Virtuel_MDT, 0D);

                                    // The virtual meter is reconciled only when it belongs to this
                                    // tour or the tour has no meter price yet.
                                    if ((Compteur_Virtuel_TA.Recupere_SequenceID() == m_lngSequence_ID) || (dblPrix_Compteur == 0D)) {

                                        //Arrête le compteur s'il roule pour une autre tournée
                                        if ((Compteur_Virtuel_TA.Recupere_SequenceID() != 0) && (Compteur_Virtuel_TA.Recupere_SequenceID() != m_lngSequence_ID)) {
                                            Compteur_Virtuel_TA.StopThread_Compteur_Virtuel();
                                        }

                                        // Met à jour le compteur virtuel selon le statut des arrêts de destination
                                        for (clsInfo_Arret objSequence : objGlobal.m_lstInfo_Arret) {
                                            try {
                                                if ((objSequence.TypeAdresse == eType_Adresse_TA.Destination) && (objSequence.Statut == 1)) {
                                                    Long lngSequenceData = clsUtils.Recupere_Variable(objSequence.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, -1L);
                                                    if ((lngSequenceData != -1) && (!Compteur_Virtuel_TA.Verifie_Si_Contient_Item_ID(lngSequenceData))) {
                                                        Activite_En_Cours.Trouve_Si_Compteur_Doit_Rouler(objGlobal.m_lstInfo_Arret, objGlobal.m_lstInfo_Arret.indexOf(objSequence.objLiaison), true);
                                                    }
                                                } else {
                                                    if ((objSequence.TypeAdresse == eType_Adresse_TA.Destination) && (objSequence.Statut == 0)) {
                                                        Long lngSequenceData = clsUtils.Recupere_Variable(objSequence.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, -1L);
                                                        if ((lngSequenceData != -1) && (Compteur_Virtuel_TA.Verifie_Si_Contient_Item_ID(lngSequenceData))) {
                                                            Compteur_Virtuel_TA.Retire_Montant_Extra(lngSequenceData);
                                                        }
                                                    }
                                                }
                                            } catch (RuntimeException ignored) {
                                            }
                                        }

                                        // Si le compteur de cette tournée roule, inscrit son prix dans la tournée lorsqu'il est plus élevé
                                        if ((Compteur_Virtuel_TA.Recupere_SequenceID() == m_lngSequence_ID) && (Compteur_Virtuel_TA.isThread_Running())) {
                                            // The meter price replaces the tour price only when
                                            // none is stored or the meter price is higher. It is
                                            // sent together with the meter distance and the extra
                                            // total.
                                            if ((dblPrix_Compteur == 0D) || (dblPrix_Compteur < Compteur_Virtuel_TA.Recupere_Prix_Compteur())) {
                                                clsUtils.Set_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Prix_Voiture, Compteur_Virtuel_TA.Recupere_Prix_Compteur());
                                                objGlobal.g_objCommunication_Serveur.Envoi_Change_Prix_Sequence(m_lngSequence_ID, Compteur_Virtuel_TA.Recupere_Prix_Compteur(), true, Compteur_Virtuel_TA.Recupere_KM_Compteur(), Compteur_Virtuel_TA.Recupere_Montant_Extra_Total());

                                                // Affiche le prix du compteur.
                                                Sommaire.Affiche_Et_Configure_Prix_Sommaire(objsommaire, hmSequence, false);
                                            }
                                        }
                                    }
                                }
                            } catch (RuntimeException ignored) {
                            }
                        }

                        objsommaire.findViewById(R.id.btnResume_Paiement).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Dialog personnalisé qui se ferme en cliquant dessus
                                final clsDialog objDialog = new clsDialog(objGlobal.objMain);
                                objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                objDialog.setContentView(R.layout.dialog_paiement_resume);
                                TextView txtMessage = (TextView) objDialog.findViewById(R.id.txtMessage);

                                txtMessage.setText(Contruit_Resume_Mode_Paiement(objGlobal.m_lstInfo_Arret, clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Prix_Voiture, 0D).doubleValue()));
                                txtMessage.setGravity(Gravity.CENTER);
                                // The text sizes are fixed pixels, not scaled.
                                txtMessage.setMinHeight((int) 300);
                                txtMessage.setWidth((int) 1200);
                                txtMessage.setTextSize(40);
                                ((WindowManager) objGlobal.objMain.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                                objDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                txtMessage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        objDialog.dismiss();
                                    }
                                });
                                objDialog.show(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                                return;
                            }
                        });

                        int iStatut_Confirmation = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Statut_Bouton_Confirmation, -1); //-1: pas de bouton de confirmation, 0: Il faut confirmer le transport, 1: le transport a été confirmé
                        if (iStatut_Confirmation == -1) {
                            // Visibility is changed only when it differs, each time through
                            // runOnUiThread.
                            if (objsommaire.findViewById(R.id.btnConfirmation).getVisibility() != View.GONE) {
                                objGlobal.objMain.runOnUiThread(new Runnable() {
                                    public void run() {
                                        objsommaire.findViewById(R.id.btnConfirmation).setVisibility(View.GONE);
                                    }
                                });
                            }
                        } else if (iStatut_Confirmation == 1) {
                            if (objsommaire.findViewById(R.id.btnConfirmation).getVisibility() != View.VISIBLE) {
                                objGlobal.objMain.runOnUiThread(new Runnable() {
                                    public void run() {
                                        objsommaire.findViewById(R.id.btnConfirmation).setVisibility(View.VISIBLE);
                                        objsommaire.findViewById(R.id.btnConfirmation).setBackgroundColor(Color.parseColor("#1ab156"));
                                    }
                                });
                            }
                        } else {
                            if (objsommaire.findViewById(R.id.btnConfirmation).getVisibility() != View.VISIBLE) {
                                objGlobal.objMain.runOnUiThread(new Runnable() {
                                    public void run() {
                                        objsommaire.findViewById(R.id.btnConfirmation).setVisibility(View.VISIBLE);
                                        objsommaire.findViewById(R.id.btnConfirmation).setBackgroundColor(Color.parseColor("#dddee0"));
                                    }
                                });

                            }

                            // Clicks act only while the status is 0. Accepting sends the
                            // confirmation, turns the button green, puts the vehicle out of
                            // service and stores 1, so further clicks do nothing.
                            objsommaire.findViewById(R.id.btnConfirmation).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Statut_Bouton_Confirmation, -1) == 0) {

                                        ionClose objAppel_Retour = new ionClose() {
                                            @Override
                                            public void onClose(Integer intReponse) {
                                                if (intReponse == 1) {
                                                    objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Sequence(m_lngSequence_ID);
                                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                objsommaire.findViewById(R.id.btnConfirmation).setBackgroundColor(Color.parseColor("#1ab156"));
                                                                modPrincipal.Set_Hors_Service();
                                                            } catch (RuntimeException ex) {
                                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                            }
                                                        }
                                                    });
                                                    clsUtils.Set_Variable(hmSequence, eListe_Variable_Transport_Adapte.Statut_Bouton_Confirmation, 1);
                                                }
                                            }
                                        };

                                        clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Vouloir_Confirmer_Transport), eType_Couleur_MessageBox.Bleu, true, null, objAppel_Retour);
                                    }
                                }
                            });
                        }


                        objsommaire.findViewById(R.id.btnPlanification).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clsScrollView objParent = new clsScrollView(objGlobal.objMain);
                                LinearLayout objSquelette = new LinearLayout(objGlobal.objMain);
                                objSquelette.setOrientation(LinearLayout.VERTICAL);

                                objParent.setFillViewport(true);
                                clsEnum.eType_Couleur_Background eCouleur_BG_Actuel = eType_Couleur_Background.Primaire;
                                int iNoBlock_Max = Trouve_NoBlock_Max_A_Afficher(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""));

                                String strAdresse_Precedente = "";
                                int iHauteur = 0;
                                double dblLatitude_Precedente = 0;
                                double dblLongitude_Precedente = 0;
                                int iNoBlock_Precedent = 0;

                                for (final clsInfo_Arret objArret : objGlobal.m_lstInfo_Arret) {
                                    //Ajoute une ligne qui sépare les blocs selon les tournées
                                    if (objArret.NoBlock != 0) {
                                        if (iNoBlock_Precedent != 0 && objArret.NoBlock != iNoBlock_Precedent) {
                                            LinearLayout objLigne = new LinearLayout(objGlobal.objMain);
                                            objLigne.setLayoutParams(new ViewGroup.LayoutParams((int) (1280 * objGlobal.Scale_Pourcentage), (int) (10 * objGlobal.Scale_Pourcentage)));
                                            objLigne.setBackgroundResource(R.drawable.ligne_separateur_block_tournee);
                                            objSquelette.addView(objLigne);
                                            if (objArret.Termine) {
                                                iHauteur += 10;
                                            }
                                        }
                                        iNoBlock_Precedent = objArret.NoBlock;
                                    }

                                    //Arrête l'affichage au-delà du dernier bloc à afficher
                                    if (iNoBlock_Max != -1) {
                                        if (objArret.NoBlock > iNoBlock_Max) {
                                            break;
                                        }
                                    }

                                    // Only active stops (Statut 0) are listed.
                                    if (objArret.Statut == 0) {
                                        LinearLayout objActivite = (LinearLayout) LinearLayout.inflate(objGlobal.objMain, R.layout.planification_item, null);

                                        //Affiche le nom
                                        String strNom = clsUtils.Recupere_Variable(objArret.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "");
                                        String strAcc = clsUtils.Recupere_Variable(objArret.hmSequence_Data, eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, "");
                                        String strAppareil = clsUtils.Recupere_Variable(objArret.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, "");
                                        Boolean bolAssis_Avant = clsUtils.Recupere_Variable(objArret.hmSequence_Data, eListe_Variable_Transport_Adapte.Est_Assis_Avant, false);

                                        String strAdresse;
                                        //Utilise l'adresse de destination pour un arrêt de destination
                                        if (objArret.TypeAdresse == eType_Adresse_TA.Destination) {
                                            strAdresse = clsUtils.Recupere_Variable(objArret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "");
                                        } else {
                                            strAdresse = clsUtils.Recupere_Variable(objArret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "");
                                        }

                                        double dblLatitude = objArret.Latitude;
                                        double dblLongitude = objArret.Longitude;

                                        boolean bolPasDeChangementBackGroundNecessaire = false;

                                        //Si l'adresse précédente est indentique à la courante alors on ne doit jamais changer le BackGround de couleur, malgré que la coordonné soit différente.
                                        if (strAdresse_Precedente.equals(strAdresse) || ((dblLatitude_Precedente == dblLatitude) && (dblLongitude_Precedente == dblLongitude))) {
                                            bolPasDeChangementBackGroundNecessaire = true;
                                        } else {
                                            if (eCouleur_BG_Actuel == eType_Couleur_Background.Primaire) {
                                                eCouleur_BG_Actuel = eType_Couleur_Background.Secondaire;
                                            } else {
                                                eCouleur_BG_Actuel = eType_Couleur_Background.Primaire;
                                            }
                                        }

                                        switch (eCouleur_BG_Actuel) {
                                            case Primaire: {
                                                objActivite.setBackgroundResource(R.drawable.back_sequence_ta_gris);
                                                break;
                                            }
                                            case Secondaire: {
                                                objActivite.setBackgroundResource(R.drawable.back_sequence_ta_jaune);
                                                break;
                                            }
                                        }

                                        if (objArret.TypeAdresse == eType_Adresse_TA.Break) {
                                            if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM) {
                                                objActivite.findViewById(R.id.imgType).setBackgroundResource(R.drawable.sablier);
                                            } else {
                                                objActivite.findViewById(R.id.imgType).setBackgroundResource(R.drawable.icone_pause);
                                            }
                                            strAcc = "";
                                        } else if (objArret.TypeAdresse == eType_Adresse_TA.ComplementaryActv) {
                                            objActivite.findViewById(R.id.imgType).setBackgroundResource(R.drawable.sablier);
                                            strAcc = "";
                                        } else if (objArret.TypeAdresse == eType_Adresse_TA.PullIn) {
                                            objActivite.findViewById(R.id.imgType).setBackgroundResource(R.drawable.icone_retour_depot);
                                            strAcc = "";
                                        } else if (objArret.TypeAdresse == eType_Adresse_TA.PullOut) {
                                            objActivite.findViewById(R.id.imgType).setBackgroundResource(R.drawable.icone_depart_depot);
                                            strAcc = "";
                                        } else if (objArret.TypeAdresse == eType_Adresse_TA.Origine) {
                                            objActivite.findViewById(R.id.imgType).setBackgroundResource(R.drawable.icone_embarquement);
                                        } else if (objArret.TypeAdresse == eType_Adresse_TA.Destination) {
                                            objActivite.findViewById(R.id.imgType).setBackgroundResource(R.drawable.icone_debarquement);
                                        }

                                        if (objArret.Termine) {
                                            // The icon drawable is copied and mutated before
                                            // graying, so other rows using the same icon keep
                                            // their colour.
                                            Drawable d = ((ImageView) objActivite.findViewById(R.id.imgType)).getBackground().getConstantState().newDrawable().mutate();
                                            objActivite.findViewById(R.id.imgType).setBackgroundDrawable(clsUtils.convertToGrayscale(d));

                                            // The scroll offset is counted in unscaled units: 100
                                            // per finished row, plus 6 for the spacer drawn before
                                            // that row when the colour changed. Example: two
                                            // finished rows at different addresses give 212.
                                            iHauteur += 100; //Ajout la ligne + marge
                                            if (!bolPasDeChangementBackGroundNecessaire) {
                                                iHauteur += 6; //si ce n'est pas le premier, ajout la ligne de séparation
                                            }
                                        }
                                        ((TextView) objActivite.findViewById(R.id.lblNom)).setText(strNom);
                                        //Si c'est un arrêt d'origine et que le client est assis a l'avant, alors affiche le nom en rouge
                                        if ((objArret.TypeAdresse == eType_Adresse_TA.Origine) && clsUtils.Recupere_Variable(objArret.hmSequence_Data, eListe_Variable_Transport_Adapte.Est_Assis_Avant, false)) {
                                            ((TextView) objActivite.findViewById(R.id.lblNom)).setTextColor(Color.RED);
                                        }
                                        ((TextView) objActivite.findViewById(R.id.lblAcc)).setText(strAcc);
                                        ((TextView) objActivite.findViewById(R.id.lblAppareil)).setText(strAppareil);
                                        //S'il faut etre assis a l'avant et que le bloc a la couleur secondaire, alors ce nom apparait en rouge
                                        if (bolAssis_Avant && eCouleur_BG_Actuel == eType_Couleur_Background.Secondaire) {
                                            ((TextView) objActivite.findViewById(R.id.lblNom)).setTextColor(Color.RED);
                                        }

                                        // The 6-unit spacer comes before the row, and only at a
                                        // colour change.
                                        if (!bolPasDeChangementBackGroundNecessaire) {
                                            objSquelette.addView(new LinearLayout(objGlobal.objMain), new ViewGroup.MarginLayoutParams((int) (1280 * objGlobal.Scale_Pourcentage), (int) (6 * objGlobal.Scale_Pourcentage)));
                                        }
                                        objSquelette.addView(objActivite, new ViewGroup.MarginLayoutParams((int) (1280 * objGlobal.Scale_Pourcentage), (int) (100 * objGlobal.Scale_Pourcentage)));
                                        objSquelette.invalidate();

                                        //Update la variable d'adresse precedente
                                        strAdresse_Precedente = strAdresse;
                                        dblLongitude_Precedente = dblLongitude;
                                        dblLatitude_Precedente = dblLatitude;
                                    }
                                }

                                objParent.addView(objSquelette, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                // Scrolls past the finished rows only when there are any.
                                if (iHauteur != 0) {
                                    objParent.scrollTo(0, 0);
                                    objParent.planScrollBy(0, clsUtils.ScaleHeight_Inverse(iHauteur));
                                }

                                final clsDialog objDialog = new clsDialog(objGlobal.objMain);
                                objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                objDialog.setContentView(objParent);
                                objDialog.setCancelable(false);
                                objDialog.setCanceledOnTouchOutside(true);
                                // The dialog has a fixed 1280 by 750 size, and a tap on the list
                                // or on its background closes it.
                                objDialog.show_And_Resize(1280, 750);

                                objParent.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        objDialog.dismiss();
                                    }
                                });
                                objSquelette.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        objDialog.dismiss();
                                    }
                                });
                            }
                        });


                        objsommaire.findViewById(R.id.txtPrix_Voiture).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!Verification_Si_Peut_Modifier_Avec_Date_Heure_Tombe(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""))) {
                                    return;
                                }

                                // The price can be edited only when m_bolAccept_Changement_Prix is
                                // set and the tour date passes the check above.
                                if (m_bolAccept_Changement_Prix) {
                                    new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Titre_Nouveau_Prix), "", (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL), true) {
                                        @Override
                                        public boolean onOkClicked(String input) {
                                            try {
                                                if (!input.isEmpty()) {
                                                    //Code spécial qui désactive le compteur virtuel
                                                    if (objGlobal.objConfig.Active_Compteur_Virtuel_Appel && input.equals("5550100100")) {
                                                        Compteur_Virtuel_TA.StopThread_Compteur_Virtuel();
                                                        Compteur_Virtuel_TA.Efface_Vieu_Compteur_Virtuel_TA_Preference(true);
                                                        return true;
                                                    }

                                                    double dblMontant = 0d;

                                                    //Parse le montant saisi dans le prompteur
                                                    try {
                                                        // "$" is stripped, so "12.50$" is accepted. An entry
                                                        // that does not parse is logged and then follows the
                                                        // zero-price path.
                                                        dblMontant = Double.parseDouble(input.replace("$", ""));
                                                    } catch (RuntimeException ex) {
                                                        clsUtils.Log_Erreur("Montant: " + input + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                    }

                                                    //Si le prix est 0 et que l'option de compteur oublié est active, avertit la répartition
                                                    if (objGlobal.objConfig.TA_MDT_Active_Compteur_Oublie && dblMontant == 0d) {
                                                        objGlobal.g_objCommunication_Serveur.Envoi_Message_Tournee_Giro(m_lngSequence_ID, 0L, "Compteur oublié", "CM_TOU");
                                                        clsUtils.Msgbox("Compteur oublié? Un message sera envoyé à la répartition", eType_Couleur_MessageBox.Bleu, false, null, null);
                                                        return true;
                                                    }

                                                    final double dblMontant_Final = dblMontant;

                                                    // Applies the price once accepted. 1 is the
                                                    // accepting answer, as with the other ionClose
                                                    // callbacks here.
                                                    ionClose objConfirmation_Prix = new ionClose() {
                                                        @Override
                                                        public void onClose(Integer integer) {
                                                            if (integer == 1) {
                                                                double dblMontant_Final_2 = dblMontant_Final;
                                                                // The taximeter fee is deducted only from non-zero
                                                                // prices. Example: 45.00 with a fee of 2.00
                                                                // displays, stores and sends 43.00. The end button
                                                                // is re-enabled and the price text turns black.
                                                                if (dblMontant_Final_2 != 0d) {
                                                                    dblMontant_Final_2 -= objGlobal.objConfig.TA_MDT_Retire_Redevance_Taximetre;
                                                                }

                                                                ((TextView) objsommaire.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                                                                ((TextView) objsommaire.findViewById(R.id.txtPrix_Voiture)).setText(formatter.format(dblMontant_Final_2));
                                                                ((clsButton) objsommaire.findViewById(R.id.btnDebute)).setEnabled(true);
                                                                clsUtils.Set_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Prix_Voiture, dblMontant_Final_2);

                                                                objGlobal.g_objCommunication_Serveur.Envoi_Change_Prix_Sequence(m_lngSequence_ID, dblMontant_Final_2);

                                                                //Vérifie si l'on doit justifier un écart trop grand de prix
                                                                if ((objGlobal.objConfig.TA_MDT_Pourcentage_Justification_Requise_Ecart_Prix > 0d) && (dblMontant_Final_2 >= clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Cout_Total, 0d) * ((objGlobal.objConfig.TA_MDT_Pourcentage_Justification_Requise_Ecart_Prix / 100d) + 1d))) {
                                                                    ionClose objConfirmation_Remarque = new ionClose() {
                                                                        @Override
                                                                        public void onClose(Integer integer) {
                                                                            if (integer == 1) {
                                                                                ionRemarque objAppel_Retour = new ionRemarque() {
                                                                                    @Override
                                                                                    public void onRemarque(String strRemarque) {
                                                                                        // A chosen remark is appended on a new line to the
                                                                                        // text kept in the view's tag. An empty choice
                                                                                        // replaces that text with an empty string. The whole
                                                                                        // text is sent each time.
                                                                                        if (!strRemarque.isEmpty()) {
                                                                                            strRemarque = objsommaire.findViewById(R.id.txtRemarque_Voiture).getTag() + "\r\n" + strRemarque;
                                                                                        }

                                                                                        //Sauvegarde et affiche la remarque envoyé au serveur
                                                                                        objsommaire.findViewById(R.id.txtRemarque_Voiture).setTag(strRemarque);
                                                                                        ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(strRemarque);

                                                                                        objGlobal.g_objCommunication_Serveur.Envoi_Remarque_Voiture(m_lngSequence_ID, strRemarque, true);
                                                                                    }
                                                                                };

                                                                                if (objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("Ecart_Trop_Grand_Prix_Tournee").size() > 0) {
                                                                                    Ouvre_Popup_Choix_Remarque("Ecart_Trop_Grand_Prix_Tournee", m_lngSequence_ID, 0L, eType_Adresse_TA.Origine, objAppel_Retour);
                                                                                } else {
                                                                                    AlertDialog.Builder objDialog_Remarque = new AlertDialog.Builder(objGlobal.objMain);
                                                                                    objDialog_Remarque.setTitle(clsUtils.GetString(R.string.Titre_Demande_Entrer_Remarque));

                                                                                    // Set up the input
                                                                                    final EditText input = new EditText(objGlobal.objMain);
                                                                                    // The tag holds the current remark text. It is set
                                                                                    // to "" when the summary is built, so toString has a
                                                                                    // value here.
                                                                                    input.setText(objsommaire.findViewById(R.id.txtRemarque_Voiture).getTag().toString());
                                                                                    objDialog_Remarque.setView(input);

                                                                                    // Set up the buttons
                                                                                    objDialog_Remarque.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            objsommaire.findViewById(R.id.txtRemarque_Voiture).setTag(input.getText().toString());
                                                                                            ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(input.getText().toString());
                                                                                            // This free-text path sends false, while the
                                                                                            // remark-list paths send true.
                                                                                            objGlobal.g_objCommunication_Serveur.Envoi_Remarque_Voiture(m_lngSequence_ID, input.getText().toString(), false);
                                                                                        }
                                                                                    });
                                                                                    objDialog_Remarque.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                        }
                                                                                    });

                                                                                    objDialog_Remarque.show();
                                                                                }
                                                                            }
                                                                        }
                                                                    };
                                                                    clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_TA_Avis_Ecart_Trop_Grand_prix_Propose_Commentaire), eType_Couleur_MessageBox.Turquoise, true, null, objConfirmation_Remarque);
                                                                }
                                                            }
                                                        }
                                                    };

                                                    // The fee confirmation is skipped when no fee is
                                                    // configured or the amount is 0. In both cases the
                                                    // price is applied at once.
                                                    if ((objGlobal.objConfig.TA_MDT_Retire_Redevance_Taximetre == 0 || dblMontant == 0d)) {
                                                        objConfirmation_Prix.onClose(1);
                                                    } else {
                                                        clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Retrait_Redevance).replace("%TAXIMETER%", formatter.format(dblMontant)).replace("%REDEVANCE%", formatter.format(objGlobal.objConfig.Compteur_Redevance)).replace("%TOTAL%", formatter.format(dblMontant - objGlobal.objConfig.TA_MDT_Retire_Redevance_Taximetre)), eType_Couleur_MessageBox.Turquoise, true, null, objConfirmation_Prix);
                                                    }
                                                }
                                            } catch (RuntimeException ex) {
                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }
                                            return true;
                                        }

                                        @Override
                                        public boolean onCancelClicked() {
                                            return false;
                                        }
                                    }.show();
                                }
                            }
                        });
                    }
                });


                // Listed interface designs get a read-only note. Listed config types also get an
                // editable remark once the tour is done, and that takes precedence.
                Boolean bolRemarque_Tournee = false;
                Boolean bolNote_Tournee = false;


                switch (objGlobal.objConfig.Type_Interface_Design) {
                    case STL:
                    case RTL:
                    case STM:
                    case CQC:
                    case STAC:
                        bolNote_Tournee = true;
                        break;
                    default:
                        break;
                }

                switch (objGlobal.objConfig.Type_Config_TA) {
                    case STAC:
                    case RTL:
                    case STL:
                    case STL_Chartrand:
                    case STM:
                        bolNote_Tournee = true;
                        bolRemarque_Tournee = true;
                        break;
                    default:
                        break;
                }
                if (objGlobal.objMain != null) {
                    ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setTag("");
                    // The editable remark shows Remarque_Voiture and offers the Fin_Tournee list
                    // only when that list has entries.
                    if (bolRemarque_Tournee && objTous_Fait_Final) {
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            public void run() {
                                ((TextView) objsommaire.findViewById(R.id.lblRemarque_Voiture)).setText(clsUtils.GetString(R.string.Titre_Remarque_Tournee));
                                if (!clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, "").isEmpty()) {
                                    ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, ""));
                                    objsommaire.findViewById(R.id.txtRemarque_Voiture).setTag(clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, ""));

                                } else {
                                    ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText("");
                                }


                                if (objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("Fin_Tournee").size() > 0) {
                                    objsommaire.findViewById(R.id.cmdAjout_Remarque).setVisibility(View.VISIBLE);
                                    objsommaire.findViewById(R.id.cmdAjout_Remarque).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            try {

                                                ionRemarque objAppel_Retour = new ionRemarque() {
                                                    @Override
                                                    public void onRemarque(String strRemarque) {
                                                        if (!strRemarque.isEmpty()) {
                                                            strRemarque = objsommaire.findViewById(R.id.txtRemarque_Voiture).getTag() + "\r\n" + strRemarque;
                                                        }
                                                        objsommaire.findViewById(R.id.txtRemarque_Voiture).setTag(strRemarque);
                                                        ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(strRemarque);
                                                        objGlobal.g_objCommunication_Serveur.Envoi_Remarque_Voiture(m_lngSequence_ID, strRemarque, true);
                                                    }
                                                };

                                                Ouvre_Popup_Choix_Remarque("Fin_Tournee", m_lngSequence_ID, 0L, eType_Adresse_TA.Origine, objAppel_Retour);
                                            } catch (RuntimeException e) {
                                                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                            }
                                        }
                                    });
                                } else {
                                    objsommaire.findViewById(R.id.cmdAjout_Remarque).setVisibility(View.GONE);
                                }

                                Configure_Changement_Remarque_Voiture(objsommaire);

                            }
                        });
                    } else if (bolNote_Tournee) {
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            public void run() {
                                ((TextView) objsommaire.findViewById(R.id.lblRemarque_Voiture)).setText(clsUtils.GetString(R.string.Titre_TA_Note_Tournee));
                                // The display prefers Remarque_Voiture and falls back to
                                // Remarque_Tournee. The click popup below prefers
                                // Remarque_Tournee.
                                if (!clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, "").isEmpty()) {
                                    ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, ""));
                                } else {
                                    ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Tournee, ""));

                                }
                                ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String strRemarque;
                                        if (!clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Tournee, "").isEmpty()) {
                                            strRemarque = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Tournee, "");
                                        } else {
                                            strRemarque = clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, "");
                                        }
                                        clsUtils.Msgbox_Status(clsUtils.GetString(R.string.Titre_Note_Tournee), strRemarque, null, eType_Couleur_MessageBox.Gris, true);
                                    }
                                });
                                objsommaire.findViewById(R.id.cmdAjout_Remarque).setVisibility(View.GONE);
                            }
                        });
                    } else {
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            public void run() {
                                ((TextView) objsommaire.findViewById(R.id.lblRemarque_Voiture)).setText(clsUtils.GetString(R.string.Titre_TA_Note_Tournee));
                                objsommaire.findViewById(R.id.txtRemarque_Voiture).setTag("");
                                if (!clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, "").isEmpty()) {
                                    ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, ""));
                                    objsommaire.findViewById(R.id.txtRemarque_Voiture).setTag(clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Voiture, ""));
                                } else {
                                    ((TextView) objsommaire.findViewById(R.id.txtRemarque_Voiture)).setText(clsUtils.Recupere_Variable(hmSequence, eListe_Variable_Transport_Adapte.Remarque_Tournee, ""));
                                }

                                Configure_Changement_Remarque_Voiture(objsommaire);

                                objsommaire.findViewById(R.id.cmdAjout_Remarque).setVisibility(View.GONE);
                            }
                        });
                    }
                }
                // If the same tour is refreshed while still unfinished, the current activity
                // reopens and the map is left as it is. Otherwise, unless bolNe_Pas_Afficher_Carte
                // is set, the stops are drawn on the minimap and the span is kept for the next
                // population.
                if (bolRafraichit_Sequence == true && objTous_Fait_Final == false) {
                    //Rouvre l'activité en cours si la même tournée en cours est rafraîchie et n'est pas terminée
                    if (objGlobal.objMain != null) {
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            public void run() {
                                Activite_En_Cours.Ouvre_Activite_En_Cours();
                            }

                        });
                    }
                } else if (bolNe_Pas_Afficher_Carte == false) {
                    //Affiche les arrêts sur la carte
                    objLast_Info_ZoomSpan = Affiche_Arret_Sur_Carte(objGlobal.objMain.mapView_MiniMap, objGlobal.m_lstInfo_Arret);
                }

                //Si le mode d'affichage est agrandi, alors adapte la carte
                if (objGlobal.Mode_Agrandir_Interface) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // In enlarged mode, the minimap is resized to its container, with 2
                            // extra units of height.
                            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int) clsUtils.ScaleWidth((objGlobal.objMain.findViewById(R.id.layer_mapview)).getWidth()), ((int) clsUtils.ScaleHeight((objGlobal.objMain.findViewById(R.id.layer_mapview)).getHeight()) + 2));
                            objGlobal.objMain.mapView_MiniMap.setLayoutParams(layoutParam);
                        }
                    });
                }

            } catch (RuntimeException e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }

    }
}
