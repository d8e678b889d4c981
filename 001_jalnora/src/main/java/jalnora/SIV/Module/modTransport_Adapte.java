package jalnora.SIV.Module;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsChange_Mode_Paiement_TA;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsMessage_En_Attente;
import jalnora.SIV.Class.clsOutils_Dialog;
import jalnora.SIV.Class.clsRef_Object;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Class.clsUtils.ionClose;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Comm_Serveur;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eSequence_Statut_Vehicule;
import jalnora.SIV.Enum.clsEnum.eStatut_Donnee_Sequence;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Enum.clsEnum.eType_Appel_Repartition;
import jalnora.SIV.Enum.clsEnum.eType_Compteur;
import jalnora.SIV.Enum.clsEnum.eType_Config_TA;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_Background;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Enum.clsEnum.eType_Interface_Design;
import jalnora.SIV.Enum.clsEnum.eType_Retire_Annulation_Dans_Sommaire;
import jalnora.SIV.Enum.clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsLayout_Sommaire_TA_Item;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Extends.clsScrollView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.objGlobal.clsRemarque_MDT_TA;
import jalnora.SIV.prjTaxiActivity;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.osmand.osm.LatLon;
import net.osmand.plus.views.OsmandMapTileView;

import static jalnora.SIV.Class.clsUtils.GetString;
import static jalnora.SIV.Class.clsUtils.Log_Erreur;
import static jalnora.SIV.Class.clsUtils.Metres_Entre_2_Location;
import static jalnora.SIV.Class.clsUtils.Recupere_Variable;
import static jalnora.SIV.Class.clsUtils.ScaleHeight;
import static jalnora.SIV.Class.clsUtils.ScaleWidth;
import static jalnora.SIV.Class.clsUtils.Set_Variable;
import static jalnora.SIV.Class.clsUtils.print_StackTrace;

public class modTransport_Adapte {
    /**
     * Canadian currency format shared by all callers.
     */
    public final static NumberFormat objFormatter = NumberFormat.getCurrencyInstance(Locale.CANADA);
    public static HashMap<?, ?> m_hmSequence;
    public static long m_lngSequence_ID = 0;
    public static boolean m_bolAccept_Changement_Prix = false;

    private static boolean m_bolCancelle_Porte_Envoye = false;
    public static boolean m_bolMode_Paiement_A_Valider = false;

    private static boolean m_bolDelais_Bouton_Vehicule_En_Cours = false;
    private static Thread m_objThread_Enable_Bouton_Voiture = null;
    private static Thread m_objThread_Verification_Arrive_Depot = null;
    public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;

    public static View objdetail_journee_ta = null;
    public static View objsommaire = null;

    public static clsActivite_En_Cours objActivite_En_Cours = null;

    public static clsUtils.clsInfo_ZoomSpan objLast_Info_ZoomSpan = null;

    public static Boolean m_bolTA_Etait_Pas_Termine = false;
    private static Boolean m_bolNe_Pas_Arreter_Compteur_Virtuel = false;
    private static String m_strNumero_Route = "";
    private static clsChange_Mode_Paiement_TA m_objChange_Mode_Paiement = null;
    private static clsDialog m_objDialog_Choix_Cancellation = null;
    public static clsDialog.clsDialogRef m_objDialogRef_Msgbox_Cancellation = null;
    public static ProgressDialog progressDlg_Recuperer_Tournee_Fournisseur = null;
    private static Thread m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire = null;
    private static String m_strMessage_A_Afficher = "";
    private static Long m_SequenceID_A_Valider = 0L;


    /**
     * Builds the day-list and summary views once and gives each the id of its layout so it can be
     * found later. Both pending-message buttons run the same handler. This also creates
     * objActivite_En_Cours, which must exist before anything uses it.
     */
    public static void Cree_Objet_Depart(){
        LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        objdetail_journee_ta = inflater.inflate(R.layout.ta_liste_ta_journee, null);
        objdetail_journee_ta.setId(R.layout.ta_liste_ta_journee);
        objdetail_journee_ta.findViewById(R.id.btnMessage_En_Attente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modPrincipal.Recupere_Et_Gere_Prochain_Message_En_Attente();
            }
        });

        objsommaire = inflater.inflate(R.layout.ta_sommaire_ta, null);
        objsommaire.setId(R.layout.ta_sommaire_ta);
        objsommaire.findViewById(R.id.btnMessage_En_Attente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modPrincipal.Recupere_Et_Gere_Prochain_Message_En_Attente();
            }
        });

        modTransport_Adapte.objActivite_En_Cours = new clsActivite_En_Cours(objGlobal.objMain);
    }


    // Vérifie si l'heure du dernier arrêt non annulé dépasse l'heure de fin prévue (moins le délai configuré). Si oui, l'heure affichée est en rouge
    private static void Verifie_Heure_Fin_Prevu( ArrayList<clsInfo_Arret> pArrayArret) {

        try{
            clsInfo_Arret objInfo_Arret_Temp = null;
            Calendar objDateCourant = null;

            // The label is only maintained for the STM interface design; for any other design this
            // method does nothing.
            if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.STM){
                SimpleDateFormat l_objDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // Identifie la vue à partir du tag plutôt que de l'id
                final TextView objTextView = (TextView) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("txtFinPrevu");
                Boolean bolEst_En_Retard = false;
                Long lngHeure_Etendue = 0l;
                Boolean bolHeure_A_Changee = false;
                String strHeure = "";


                String strDate = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, "").replace("-", "/");
                if (strDate.isEmpty()){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    strDate = sdf.format(objGlobal.objMain.Recupere_Datetime_Courant().getTime());
                }

                strHeure = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Fin, "");
                // A non-numeric hour throws here and the outer catch skips the whole update for
                // this call.
                lngHeure_Etendue = (Long)(strHeure.isEmpty() ? 0 : Long.parseLong(strHeure));

                //Si l'heure de fin atteint 24:00 ou plus, soustraire 24 heures à l'heure et ajouter 1 jour à la date du rapport actif.
                if (lngHeure_Etendue >= 2400){
                    lngHeure_Etendue = lngHeure_Etendue-2400;
                    bolHeure_A_Changee = true;
                }
                else{
                    strHeure = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Depart, "");
                    // An end hour below the departure hour means the route crosses midnight, e.g.
                    // departure 2200 and end 0130, so the end falls on the next day.
                    if (lngHeure_Etendue < (Long)(strHeure.isEmpty() ? 0 : Long.parseLong(strHeure)))
                    {
                        //Ajouter 1 jour à la date du rapport actif
                        bolHeure_A_Changee = true;
                    }
                }
                //Complète l'heure à 4 chiffres puis la formate en HH:mm:ss
                strHeure = strDate + " " + new clsMaskFormatter("##:##").format((lngHeure_Etendue.toString().length()==1 ? "000" : (lngHeure_Etendue.toString().length()==2 ? "00" : (lngHeure_Etendue.toString().length()==3 ? "0" : "" ))) + lngHeure_Etendue.toString()) + ":00";
                try{
                    objDateCourant = objGlobal.objMain.Recupere_Datetime_Courant();
                    objDateCourant.setTime(l_objDateFormat.parse(strHeure));
                } catch (ParseException e1) {
                }
                if (bolHeure_A_Changee){
                    //Ajouter 1 jour
                    objDateCourant.add(Calendar.DATE, 1);
                }

                String strHeure_Fin_Prevu = new clsMaskFormatter("##h##").format(clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Depart, "")) + " - " + new clsMaskFormatter("##h##").format(clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Fin, ""));
                // When both hours are missing, only the separator is left, so the label is cleared
                // instead.
                final String finalStrHeure = strHeure_Fin_Prevu.equals(" - ") ? "" : strHeure_Fin_Prevu;

                if(objTextView.getText() != finalStrHeure)
                {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        public void run() {
                            try{
                                objTextView.setText(finalStrHeure + "    ");
                            }
                            catch(Exception ex){
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });
                }

                objInfo_Arret_Temp = Activite_En_Cours.Trouve_Dernier_Arret_Non_Annule(pArrayArret);

                // With no uncancelled stop, the label is never considered late and keeps the
                // default colour.
                if (objInfo_Arret_Temp != null){
                    // Reset so the day shift computed for the end hour is not applied to the stop
                    // time. Only the 2400 rollover applies to a stop.
                    bolHeure_A_Changee = false;
                    strHeure = objInfo_Arret_Temp.Heure;

                    lngHeure_Etendue = (Long)(strHeure.isEmpty() ? 0 : Long.parseLong(strHeure));

                    //Si l'heure de l'arrêt atteint 24:00 ou plus, soustraire 24 heures à l'heure et ajouter 1 jour à la date du rapport actif.
                    if (lngHeure_Etendue >= 2400){
                        lngHeure_Etendue = lngHeure_Etendue-2400;
                        bolHeure_A_Changee = true;
                    }
                    strDate = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, "").replace("-", "/");
                    if (strDate.isEmpty()){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        strDate = sdf.format(objGlobal.objMain.Recupere_Datetime_Courant().getTime());
                    }
                    //Complète l'heure à 4 chiffres puis la formate en HH:mm:ss
                    strHeure = strDate + " " + new clsMaskFormatter("##:##").format((lngHeure_Etendue.toString().length()==1 ? "000" : (lngHeure_Etendue.toString().length()==2 ? "00" : (lngHeure_Etendue.toString().length()==3 ? "0" : "" ))) + lngHeure_Etendue.toString()) + ":00";
                    Calendar objDate_Arret = objGlobal.objMain.Recupere_Datetime_Courant();
                    try{
                        objDate_Arret.setTime(l_objDateFormat.parse(strHeure));
                    } catch (ParseException e1) {
                    }

                    if (bolHeure_A_Changee){
                        //Ajouter 1 jour
                        objDate_Arret.add(Calendar.DATE, 1);
                    }
                    //Si l'heure d'arrêt dépasse l'heure de fin moins le délai configuré, on affiche rouge.
                    bolEst_En_Retard = ((long)(objDate_Arret.getTimeInMillis() - (objDateCourant.getTimeInMillis() - ((objGlobal.objConfig.TA_MDT_Delais_Heure_Fin_de_Tournee_Rouge * 1000.0)))) > 0);
                }


                if (bolEst_En_Retard){
                    // The colour is only posted to the UI thread when it differs, which avoids
                    // queueing a runnable on every refresh.
                    if (objTextView.getCurrentTextColor() != Color.RED){
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    if (objTextView != null)
                                        objTextView.setTextColor(Color.RED);
                                }
                                catch(Exception ex){
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }

                        });
                    }

                }
                else{
                    if (objTextView.getCurrentTextColor() != Color.parseColor("#e2e1e0")){
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            public void run() {
                                try{
                                    if (objTextView != null)
                                        objTextView.setTextColor(Color.parseColor("#e2e1e0"));
                                }
                                catch(Exception ex){
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        });
                    }
                }
            }
        }
        catch(Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    private static void Configure_Changement_Remarque_Voiture(final View pView){
        pView.findViewById(R.id.txtRemarque_Voiture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(objGlobal.objMain);
                builder.setTitle(clsUtils.GetString(R.string.Titre_Demande_Entrer_Remarque));

                final EditText input = new EditText(objGlobal.objMain);
                // The tag holds the remark text and must be set before a click, since its toString
                // is called here.
                input.setText(pView.findViewById(R.id.txtRemarque_Voiture).getTag().toString());

                builder.setView(input);

// Set up the buttons
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag and the visible text are both updated so that the next edit
                        // starts from the remark just entered.
                        pView.findViewById(R.id.txtRemarque_Voiture).setTag(input.getText().toString());
                        ((TextView)pView.findViewById(R.id.txtRemarque_Voiture)).setText(input.getText().toString());
                        // The remark is sent for whichever sequence is current when Ok is pressed,
                        // not when the dialog opened.
                        objGlobal.g_objCommunication_Serveur.Envoi_Remarque_Voiture(m_lngSequence_ID, input.getText().toString(), false);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Annule l'action
                    }
                });

                builder.show();
            }

        });
    }

    /**
     * Returns the hourly price of the route, at least the route minimum, or 0 when no minutes are
     * known or on any error.
     */
    public static double Calcule_Prix_A_Heure(HashMap<?, ?> pSequence){
        double dblPrix = 0.0;
        try{
            // When the vehicle status is "3", the price stays 0.
            if (!clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_Vehicule, "0").equals("3")) {
                Double dblNombre_Minute = clsUtils.Recupere_Variable(pSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_Minute_Tournee, Double.valueOf(0.0));
                Double dblTaux_Horaire = clsUtils.Recupere_Variable(pSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Route_Taux_Horaire, Double.valueOf(0.0));
                Double dblPrix_Min = clsUtils.Recupere_Variable(pSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Route_Prix_Minimum, Double.valueOf(0.0));
                if (dblNombre_Minute == null) dblNombre_Minute = 0.0;
                // Zero or missing minutes yield 0, and the route minimum is then not applied
                // either.
                if (dblNombre_Minute != null && dblNombre_Minute > 0) {
                    // Example: 90 minutes at a rate of 40 → 1.5 h × 40 = 60; with a minimum of 75
                    // the price becomes 75.
                    Double dblNombre_Heure = Double.valueOf(dblNombre_Minute / 60);
                    dblPrix = dblTaux_Horaire * dblNombre_Heure;
                    //Applique le prix minimum de la route
                    if (dblPrix < dblPrix_Min) dblPrix = dblPrix_Min;
                }
            }
        }
        catch(Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return dblPrix;
    }

    /**
     * Builds a text summary per payment mode for the destination stops with status 0. Every
     * configuration except STL also gets a footer with the meter, collected and claimable amounts.
     * Returns an empty string when no stop qualifies and the config is STL.
     */
    public static String Contruit_Resume_Mode_Paiement(ArrayList<clsInfo_Arret> alArret, double dblTaximetre) {
        Iterator<Map.Entry<String, Object>> it;
        String strRetour = "";

        double dblArgent_Percu_Sequence = 0.0;

        // Running totals for one payment code. Nombre counts the passengers and companions using
        // it, and Valeur sums their fare values. Valeur_Total is the amount shown and added to the
        // amount collected. Affiche_Zero forces the amount to show even at 0.
        class clsObject {
            int Nombre = 0;
            Double Valeur = 0.0;
            Double Valeur_Total = 0.0;
            Boolean Affiche_Zero = false;
        }

        if (clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur,
                clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_A_Heure)) {
            // For an hourly meter, the meter value passed in is replaced by the hourly price. A
            // missing Sur_Compteur value defaults to Non and keeps the argument.
            dblTaximetre = Calcule_Prix_A_Heure(m_hmSequence);
        }

        // Keyed by payment code, so the main passengers and companions of all stops that share a
        // code share one entry.
        HashMap<String, Object> hmTotal_Invite = new HashMap<>();

        try {
            //-- Groupe les données des passagers par mode de paiement.
            for (clsInfo_Arret objArret : alArret) {
                if (objArret.Statut != 0) {
                    //-- Ignore les arrêts dont le statut n'est pas 0.
                    continue;
                }
                if (objArret.TypeAdresse != clsEnum.eType_Adresse_TA.Destination) {
                    //-- Ignore les arrêts qui ne sont pas des destinations.
                    continue;
                }

                objGlobal.clsMode_Paiement_TA objMode_Paiement_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_1_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_2_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_2, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_3_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_3, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_4_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_4, ""));
                objGlobal.clsMode_Paiement_TA objMode_Paiement_Accompagnateur_5_Info = clsUtils.Retrouve_Mode_Paiement_Avec_Code(clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_5, ""));

                // -1.0 marks an amount received that was never recorded. A recorded 0.0 counts as
                // present and replaces the fare value. A stored value of exactly -1.0 is read as
                // absent.
                double dblTail_Invite = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Argent_Percu, -1.0);
                double dblTail_Invite_Accompagnateur_1 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_1, -1.0);
                double dblTail_Invite_Accompagnateur_2 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_2, -1.0);
                double dblTail_Invite_Accompagnateur_3 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_3, -1.0);
                double dblTail_Invite_Accompagnateur_4 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_4, -1.0);
                double dblTail_Invite_Accompagnateur_5 = clsUtils.Recupere_Variable(objArret.hmSequence_Data,
                        clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_5, -1.0);

                //-- Créé un Hashmap pour calculer la valeur totale de chaque code par mode de paiement.
                clsObject clsDetail_Code;

                // An empty code means this person has no payment mode and is not counted at all.
                if (!objMode_Paiement_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Info.Valeur_Argent;
                    if (objMode_Paiement_Info.Valeur_Argent > 0.0) {
                        clsDetail_Code.Affiche_Zero = true;
                    }
                    // With the config flag on, the total gets both the fare value and the amount
                    // received. With it off, the amount received replaces the fare value, which is
                    // used only when nothing was received. Example: fare 3.50 and received 2.00
                    // give 5.50 with the flag and 2.00 without; with nothing received, both give
                    // 3.50. The five companion blocks follow the same rule.
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Info.Valeur_Argent + dblTail_Invite);
                    } else if (dblTail_Invite != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_1_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_1_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_1_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_1_Info.Valeur_Argent;
                    if (objMode_Paiement_Accompagnateur_1_Info.Valeur_Argent > 0.0) {
                        clsDetail_Code.Affiche_Zero = true;
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_1 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_1_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_1);
                    } else if (dblTail_Invite_Accompagnateur_1 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_1;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_1_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_1_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_2_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_2_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_2_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_2_Info.Valeur_Argent;
                    if (objMode_Paiement_Accompagnateur_2_Info.Valeur_Argent > 0.0) {
                        clsDetail_Code.Affiche_Zero = true;
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_2 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_2_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_2);
                    } else if (dblTail_Invite_Accompagnateur_2 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_2;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_2_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_2_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_3_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_3_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_3_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_3_Info.Valeur_Argent;
                    if (objMode_Paiement_Accompagnateur_3_Info.Valeur_Argent > 0.0) {
                        clsDetail_Code.Affiche_Zero = true;
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_3 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_3_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_3);
                    } else if (dblTail_Invite_Accompagnateur_3 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_3;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_3_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_3_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_4_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_4_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_4_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_4_Info.Valeur_Argent;
                    // The main passenger and companions 1 to 3 force the amount to show under any
                    // configuration. Companions 4 and 5 do so only under STM.
                    if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
                        if (objMode_Paiement_Accompagnateur_4_Info.Valeur_Argent > 0.0) {
                            clsDetail_Code.Affiche_Zero = true;
                        }
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_4 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_4_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_4);
                    } else if (dblTail_Invite_Accompagnateur_4 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_4;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_4_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_4_Info.Code, clsDetail_Code);
                }

                if (!objMode_Paiement_Accompagnateur_5_Info.Code.equals("")) {
                    //-- Ajoute à la liste si le code existe.
                    if (!hmTotal_Invite.containsKey(objMode_Paiement_Accompagnateur_5_Info.Code)) {
                        clsDetail_Code = new clsObject();
                    } else {
                        clsDetail_Code = (clsObject) hmTotal_Invite.get(objMode_Paiement_Accompagnateur_5_Info.Code);
                    }

                    clsDetail_Code.Nombre++;
                    clsDetail_Code.Valeur = clsDetail_Code.Valeur + objMode_Paiement_Accompagnateur_5_Info.Valeur_Argent;
                    if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
                        if (objMode_Paiement_Accompagnateur_5_Info.Valeur_Argent > 0.0) {
                            clsDetail_Code.Affiche_Zero = true;
                        }
                    }
                    if (objGlobal.objConfig.TA_MDT_Active_Additionne_Argent_Percu_Mode_Paiement && dblTail_Invite_Accompagnateur_5 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + (objMode_Paiement_Accompagnateur_5_Info.Valeur_Argent + dblTail_Invite_Accompagnateur_5);
                    } else if (dblTail_Invite_Accompagnateur_5 != -1.0) {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + dblTail_Invite_Accompagnateur_5;
                    } else {
                        clsDetail_Code.Valeur_Total = clsDetail_Code.Valeur_Total + objMode_Paiement_Accompagnateur_5_Info.Valeur_Argent;
                    }
                    hmTotal_Invite.put(objMode_Paiement_Accompagnateur_5_Info.Code, clsDetail_Code);
                }
            }

            //
            //-- Construit le résumé.
            //
            it = hmTotal_Invite.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Object> pair = it.next();

                // When there are fewer than 6 codes, a blank line separates them; with 6 or more,
                // they stay one per line. Counts of 9 or less get a leading space so they line up
                // with two-digit counts. The amount is left out only when the total is 0 and no
                // entry had a positive fare value. HashMap has no fixed order, so the lines may
                // come out in any order.
                strRetour += (strRetour.equals("") ? "" : ("\r\n" + (hmTotal_Invite.size() < 6 ? "\r\n" : "")))
                        + (((clsObject) pair.getValue()).Nombre <= 9 ? " " : "") + ((clsObject) pair.getValue()).Nombre
                        + "x: "
                        + pair.getKey()
                        + (((clsObject) pair.getValue()).Valeur_Total == 0.0 && !((clsObject) pair.getValue()).Affiche_Zero ? "" : " (" + objFormatter.format(((clsObject) pair.getValue()).Valeur_Total) + ")");

                // The amount collected is the sum of every code's Valeur_Total, so it follows the
                // same config rule as each line.
                dblArgent_Percu_Sequence += ((clsObject) pair.getValue()).Valeur_Total;

            }

            // STL gets only the per-code lines, with no footer.
            if (objGlobal.objConfig.Type_Config_TA != clsEnum.eType_Config_TA.STL) {
                double dblMontant_Annulation_Tardive = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, 0.0);

                strRetour += "\r\n-------------------------";
                if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.Normal) {
                    strRetour += "\r\n Taximètre : " + objFormatter.format(dblTaximetre) + " ";
                }
                strRetour += "\r\n Montant perçu : " + objFormatter.format(dblArgent_Percu_Sequence) + " ";

                //-- STM: Si la tournée est accessible, ajoute les frais d'accessibilité au totale.
                if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM && dblTaximetre > 0) {
                    // The default "---" never ends with "X", so a missing route number adds no
                    // fee.
                    if (clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Route, "---").endsWith("X")) {
                        strRetour += "\r\n Montant tournée accessible : $4.00 ";
                        // The fee is added after the meter line is written. The displayed meter
                        // leaves it out, but the amount to claim includes it. Example: a meter of
                        // 20.00 on route "123X" becomes 24.00; with 5.50 collected and no late
                        // cancellation, the claim is 18.50.
                        dblTaximetre += 4.0;
                    }
                }

                // Shown only for a positive amount; the default 0.0 leaves the line out and adds
                // nothing to the claim.
                if (dblMontant_Annulation_Tardive > 0.0) {
                    strRetour += "\r\n Montant no-load : " + objFormatter.format(dblMontant_Annulation_Tardive) + " ";
                }
                if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.Normal) {
                    // Amount to claim is the meter, including any accessibility fee, minus the
                    // amount collected, plus the late cancellation amount. Example: 24.00 - 5.50 +
                    // 3.00 = 21.50.
                    strRetour += "\r\n Montant à réclamer : " + objFormatter.format(dblTaximetre - dblArgent_Percu_Sequence + dblMontant_Annulation_Tardive) + "  ";
                }

            }
        } catch (RuntimeException ex) {
            // The exception is logged and whatever text was built so far is returned, so callers
            // may receive a partial summary.
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return strRetour;
    }

    public static void Arriver_Sequence_Journee(final HashMap<?, ?> hmCommande, final HashMap<?, ?> hmSequence) {
        @SuppressWarnings("unchecked")
        final HashMap m_hmCommande = (HashMap) hmCommande.clone();

        try {
            Boolean bolMode_Silencieux = clsUtils.Recupere_Variable(hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Silencieux, false);

            // Silent updates apply only while the day list screen is shown. This return also skips
            // the reset at the end, so the one-time suppression flag stays set.
            if (bolMode_Silencieux && (objGlobal.objMain == null || objGlobal.objMain.getContentView() == null || objGlobal.objMain.getContentView().getId() != R.layout.ta_liste_ta_journee)) {
                return;
            }

            if (hmSequence != null && hmSequence.size() > 0) {
                @SuppressWarnings("unchecked") final ArrayList alSequence_Journee = (ArrayList) clsUtils.Recupere_Variable(hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sequence_Journee);

                // With no main activity, nothing is posted and the list is not filled.
                if (objGlobal.objMain != null) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // In silent mode the current screen is kept; otherwise the app
                                // goes back to the home menu first. The list is filled even if
                                // that navigation throws.
                                if (!bolMode_Silencieux) {
                                    modMenu_Demarrer.btnMenu_Accueil_onClick();
                                }
                            } catch (RuntimeException ex) {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }

                            modTransport_Adapte.Liste_TA_Journee.Popule_Sequences_Journee_TA(m_hmCommande, alSequence_Journee);
                        }
                    });
                }
            } else if (!objGlobal.bolNe_Pas_Afficher_Aucune_Tourne_Pour_Une_Fois) {
                // A missing or empty sequence shows a red message unless suppression was requested
                // for this one time.
                clsUtils.Msgbox(clsUtils.GetString(R.string.Titre_Aucune_Donnees_Sequence),
                        clsEnum.eType_Couleur_MessageBox.Rouge,
                        false);
            }

        } catch (RuntimeException ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        // Cleared on every path except the silent early return, so one suppression request hides
        // at most one message.
        objGlobal.bolNe_Pas_Afficher_Aucune_Tourne_Pour_Une_Fois = false;
    }

    public static void Arriver_Assignation_Automatique(HashMap<?, ?> hmCommande, HashMap<?, ?> hmSequence) {
        try {

            String strHeure = clsUtils.Recupere_Variable(hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure, "");
            String strAdresse_Depart = clsUtils.Recupere_Variable(hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Adresse_Depart, "");

            // Fills the %ADRESSE% and %HEURE% placeholders; a missing value becomes an empty
            // string.
            clsUtils.MessageBox_Assignation_Automatique(clsUtils.GetString(R.string.Titre_Message_Adresse_Depart_Assignation_Automatique).replace("%ADRESSE%", strAdresse_Depart).replace("%HEURE%", strHeure));

        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }
    
    public static void Arriver_Message_TA(final byte pbyteNumero_Commande, final HashMap<?, ?> hmPacket)
    {
    	clsUtils.ionClose ofrmMessage_Routeur_Close = null;

    	Boolean oEst_MessageBox_Plein_ecran = false;

    	Boolean oCommande_Confirmation_Necessaire = false;
    	
    	try
    	{
    		String strComment = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Comment, "");
    		 
            // Event_ID and Item_ID are read as Integer and widened to long, so only values in int
            // range arrive here.
            long lngEvent_ID = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Event_ID, Integer.valueOf(0)).intValue();
            final long lngItem_ID = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Item_ID, Integer.valueOf(0)).intValue();
    		// 20 asks for a command confirmation, 2 is a standard message, and 3 and 4 are trip
    		// submissions; any other number turns red only when Niveau_Importance is not 0.
    		final int intNumero = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Message_ID, Integer.valueOf(0));
    		
    		final String strParam = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Param, "");
    		
    		String strTitre = strParam;
    		clsEnum.eType_Couleur_MessageBox eCouleur = clsEnum.eType_Couleur_MessageBox.Bleu;
    		
    		int intNiveau_Importance = clsUtils.Recupere_Variable(hmPacket, clsEnum_Communication.eListe_Variable_Comm_Serveur.Niveau_Importance, Integer.valueOf(0));
    		  		  	
    		//Confirmation de commande
            if (intNumero == 20)
            {   	
            	// This keeps the closing Ferme_Dialog_Choix call at the end from running; the
            	// answer callback below decides instead.
            	oCommande_Confirmation_Necessaire = true;
            	
            	//Message d'avis
            	clsUtils.ionClose oReponse_Close = new clsUtils.ionClose()
            	{
            		@Override
            		public void onClose(Integer pintReponse) 
            		{
            			if (pintReponse == 1)
            				objGlobal.g_objCommunication_Serveur.Recupere_Tournee_Fournisseur(strParam, true);
            			else
            				modTransport_Adapte.Ferme_Dialog_Choix();
            		}
            	};
    			clsUtils.Msgbox(strComment, clsEnum.eType_Couleur_MessageBox.Orange, true, null, oReponse_Close);
    			// The confirmation goes to the server right away, whatever the driver answers
    			// later.
    			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
            }
            else
            {	
            	//Si le commentaire contient une directive, le titre et le texte sont séparés par ":\r\n"
            	if(strComment.contains("Directive pour la tourn\u00e9e") && strComment.contains(":\r\n"))
            	{
            		// The title is the text before the first ":\r\n" and the body is the text up
            		// to the next one; anything after a second separator is dropped.
            		String[] strSections = strComment.split(":\r\n", -1);
            		strTitre = strSections[0];
            		strComment = strSections[1];
            	}
            	
            	if (intNumero == 2) //Message standard
            	{
            		eCouleur = clsEnum.eType_Couleur_MessageBox.Jaune;
            	}
            	else if (intNumero != 3 && intNumero != 4)
            	{
            		//Message important
            		if (intNiveau_Importance != 0)
            			eCouleur = clsEnum.eType_Couleur_MessageBox.Rouge;
            	}
            	else //Soumission de deplacement
            	{
	            	eCouleur = clsEnum.eType_Couleur_MessageBox.Orange;

	            	oEst_MessageBox_Plein_ecran = true;

            		ofrmMessage_Routeur_Close = new clsUtils.ionClose()
	            	{
	            		@Override
	            		public void onClose(Integer pintReponse) 
	            		{
	            			try
	                		{
	                			//Si le chauffeur dit oui, ou s'il s'agit d'un simple avis
	            				if (pintReponse == 1 || intNumero == 4) 
	                			{
	            	    			//On interroge le serveur si le message concerne la sequence en cours
	    	    					if(m_lngSequence_ID != 0L && strParam.contains(clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Route, "") + clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Sequence, "")))
	    	    						objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequence(m_lngSequence_ID, true);
	    	    					else
	    	    					{
    	    	    					//Sinon on rafraichit la liste des sequences de la journee si elle est affichee
    	    	    					if(objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.ta_liste_ta_journee)
    	    	    					{
    	    			    				// The current sequence is cleared before the day list
    	    			    				// is reloaded.
    	    			    				m_lngSequence_ID = 0L;
    	    			    				objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequences_Journee(true);
    	    	    					}
	    	    					}
	                			}
	            				
	            				//Si la directive n'est pas acceptee
            					if(pintReponse != 1)
            					{
	            					//On avise le serveur et on enleve le client de la sequence
            						objGlobal.g_objCommunication_Serveur.Envoi_Message_Tournee_Giro(0L, lngItem_ID, "Chauffeur signale qu\u2019il refuse l\u2019ajout du client dans la tourn\u00e9e.", "REFUS_AJOUT");
            						clsUtils.Msgbox("L\u2019ajout du d\u00e9placement sera retir\u00e9 de la tourn\u00e9e sous peu.", clsEnum.eType_Couleur_MessageBox.Bleu, false, null, null);
            					}
	                		}
	                		catch (Exception err) { } 
	            		}
	            	};
	            	
	            	//Charge le son, mais ne demarre pas le son
	            	clsUtils.Initialise_Son_TA(objGlobal.objMain, false, false, true);
            	}
            	
            	// With the envelope system, every type except 3 is queued instead of shown. For
            	// type 4, the response handler built above is not passed on here.
            	if (objGlobal.objConfig.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA && intNumero != 3)
            	{
            		// A repeated Event_ID is not queued twice, but the confirmation and sound
            		// below still run again.
            		if (objGlobal.m_lstMessage_En_Attente.contains(Long.valueOf(lngEvent_ID)) == false)
            		{
	            		clsMessage_En_Attente objMessage_En_Attente = new clsMessage_En_Attente();
	            		
	            		objMessage_En_Attente.Event_ID = lngEvent_ID;
	            		objMessage_En_Attente.byteNumero_Commande = pbyteNumero_Commande;
	            		objMessage_En_Attente.Type_Message = clsEnum.eType_Message_En_Attente.Message_TA;
	            		objMessage_En_Attente.Titre = strTitre;
	            		objMessage_En_Attente.Comment = strComment;
	            		objMessage_En_Attente.Couleur = eCouleur;
	            		objMessage_En_Attente.Niveau_Importance = intNiveau_Importance;
	
	            		objGlobal.m_lstMessage_En_Attente.addItem(objMessage_En_Attente);
            		}
            		
            		//Un message sans importance est confirme tout de suite
            		if (intNiveau_Importance == 0)
            		{
            			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
            			clsUtils.Initialise_Son_TA(objGlobal.objMain, false, false, true); //Charge le son, mais ne demarre pas le son
            		}
            		else
            			clsUtils.Initialise_Son_TA(objGlobal.objMain, true, false, true); //Charge le son et demarre le son si la sonnerie est ON
            		
            		modPrincipal.Verifie_Et_Demarre_Verification_Message_En_Attente();
            	}
            	else 
            	{
            		clsUtils.ionClose oClose;

            		//Un message sans importance est confirme tout de suite, sinon a la fermeture du message
            		if (intNiveau_Importance == 0)
            		{
            			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
            			// This is null except for types 3 and 4, which keep their response
            			// handler.
            			oClose = ofrmMessage_Routeur_Close;
            		}
            		else if (ofrmMessage_Routeur_Close == null)
            		{
            			// Important messages without a response handler are confirmed only when
            			// the message is closed.
            			oClose = new clsUtils.ionClose()
    	            	{
    	            		@Override
    	            		public void onClose(Integer pintReponse) 
    	            		{
    	            			try
                        		{
    	            				objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
                        		}
                        		catch (Exception err) { } 
    	            		}
    	            	};
            		}
            		else
            			oClose = ofrmMessage_Routeur_Close;
            	
              	// Only types 3 and 4 show full screen; the next flag is always the inverse of
              	// that.
              	clsUtils.MessageBox_Plein_Ecran(strTitre, strComment, "", eCouleur, null, oEst_MessageBox_Plein_ecran, (oEst_MessageBox_Plein_ecran ? false : true), 0, oClose);
                clsUtils.Initialise_Son_TA_Message(objGlobal.objMain, false, false, false);
            	}
            }
    	
            //Fermer le dialog en attente, sauf si une confirmation de commande est demandee
    		if (oCommande_Confirmation_Necessaire == false)
    			Ferme_Dialog_Choix();
        }

        catch (Exception err)
        {
            // Any failure, including a bad packet, is logged, and no message is shown or
            // confirmed.
            clsUtils.Log_Erreur(err.toString(), clsUtils.print_StackTrace(err.getStackTrace()));
        }
    }
    
    /**
     * The background change is posted to the UI thread because it touches a view.
     */
    public static void Arriver_Message_OK_Cancelle_Porte() 
    {
    	//Mettre le bouton en vert
		objGlobal.objMain.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				try 
				{					
					// If objActivite_En_Cours is null or has no such button, the exception is
					// swallowed and the colour stays unchanged.
					objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setBackgroundResource(R.drawable.bouton_maison_verte);
				 } 
				catch (Exception err) { }
			}
		});
    }
    
    public static void Arriver_Message_Timeout_Cancelle_Porte() 
    {
    	//Mettre le bouton en Rouge
		objGlobal.objMain.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				try 
				{					
					objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setBackgroundResource(R.drawable.bouton_maison_rouge);
				 } 
				catch (Exception err) { }
			}
		});
    }
	
	/**
	 * Fonction qui arrive lorsque l'appli du navigateur vient de recevoir la séquence par le serveur du transport adapté.
	 */
	public static void Arriver_Sequence(byte byteRetourComm, HashMap<?, ?> hmParamètre){
		try{
			HashMap<?, ?> hmSequence;
			ArrayList<?> lstSequenceData;
			Boolean bolModeSilencieux;
			
			// A nonzero return code is confirmed back to the server. Zero sends nothing.
			if (byteRetourComm != 0) {
				objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(byteRetourComm);
			}
			
			if (hmParamètre!=null && hmParamètre.size() > 0) {
				// Only the first element of the Sequence list is used.
				hmSequence = (HashMap<?, ?>) ((ArrayList<?>) clsUtils.Recupere_Variable(hmParamètre, eListe_Variable_Transport_Adapte.Sequence)).get(0);
				lstSequenceData = (ArrayList<?>) clsUtils.Recupere_Variable(hmParamètre, eListe_Variable_Transport_Adapte.SequenceData);
				bolModeSilencieux = clsUtils.Recupere_Variable(hmParamètre, eListe_Variable_Transport_Adapte.Mode_Silencieux, false);
				// The list is emptied before rebuilding, so an exception later in the loop leaves
				// only the stops added so far.
				objGlobal.m_lstInfo_Arret.clear();
				
				// Any incoming sequence with parameters closes the automatic-assignment message
				// box.
				if(objGlobal.dialogMessageBox_Assignation_Automatique != null) {
					objGlobal.dialogMessageBox_Assignation_Automatique.dismiss();
					objGlobal.dialogMessageBox_Assignation_Automatique = null;
				}
					
				// An empty sequence sends the user back to the home menu and returns early. The
				// stop list stays cleared, and m_hmSequence and m_bolTA_Etait_Pas_Termine keep
				// their previous values.
				if(hmSequence!=null && hmSequence.size() == 0) {
					// Menu navigation is posted to the UI thread, since this handler may run
					// elsewhere.
					objGlobal.objMain.runOnUiThread(new Runnable() {
						public void run() {
							try {
								modMenu_Demarrer.btnMenu_Accueil_onClick();
							} catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					});
					return;
				}
				
				// On boucle pour ajouter les arrets à afficher dans l'application.
				if (lstSequenceData != null) {
					HashMap<?, ?> hsTemp;
					clsInfo_Arret objArret;
					clsInfo_Arret objDestination;
					for (Object objTemp : lstSequenceData) {
						hsTemp = (HashMap<?, ?>) objTemp;
						objArret = new clsInfo_Arret();
						objDestination = new clsInfo_Arret();
						
						// The same ID gets an "O" or "D" prefix to keep the keys of the two legs
						// distinct. For example, ID 42 gives "O42" and "D42".
						objArret.ChampUnique = "O" + clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.SequenceData_ID, 0);
						objDestination.ChampUnique = "D" + clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.SequenceData_ID, 0);
						
						objArret.NoBlock = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.NoBlock, 0);
						objDestination.NoBlock = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.NoBlock, 0);
						
						if (clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Type_Activity, "").equals("Break")) {
							objArret.hmSequence_Data = hsTemp;
							// HashMap.clone is shallow: nested maps and lists are still shared
							// with hmSequence_Data.
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							// Coordinates are copied only when the GPS map has entries. Otherwise
							// the clsInfo_Arret default latitude and longitude stay.
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							// Tag des arrets pour reconnaitre les break, pull, PullIn dans les 2 sens.
							objArret.TypeAdresse = eType_Adresse_TA.Break;
							// Single-stop activities (Break, ComplementaryActv, PullIn, PullOut)
							// link to themselves, so objLiaison is never null for any stop built
							// here.
							objArret.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objArret);
						}
						else if (clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Type_Activity, "").equals("ComplementaryActv")) {
							objArret.hmSequence_Data = hsTemp;
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							// Tag des arrets pour reconnaitre les break, pull, PullIn dans les 2 sens.
							objArret.TypeAdresse = eType_Adresse_TA.ComplementaryActv;
							objArret.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objArret);
						}
						else if (clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Type_Activity, "").equals("PullIn")) {
							objArret.hmSequence_Data = hsTemp;
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							// Tag des arrets pour reconnaitre les break, pull, PullIn dans les 2 sens.
							objArret.TypeAdresse = eType_Adresse_TA.PullIn;
							objArret.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objArret);
						}
						else if (clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Type_Activity, "").equals("PullOut")) {
							objArret.hmSequence_Data = hsTemp;
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							// Tag des arrets pour reconnaitre les break, pull, PullIn dans les 2 sens.
							objArret.TypeAdresse = eType_Adresse_TA.PullOut;
							objArret.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objArret);
						}
						else{
						
							//Orig
							objArret.hmSequence_Data = hsTemp;
							objArret.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objArret.Matricule_Client = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Matricule, "");
							objArret.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, "");
							objArret.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretOrigine, objArret.No_Arret_Sort);
							objArret.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Ori, false);
							objArret.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objArret.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
							objArret.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "");
							
							// Only the origin turns status 1 into 0. The destination keeps the
							// status value exactly as received.
							if (objArret.Statut == 1){
								objArret.Statut = 0;
							}
							
							HashMap<?, ?> hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Origine, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								objArret.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objArret.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}								
							objArret.TypeAdresse = eType_Adresse_TA.Origine;
							objArret.objLiaison = objDestination;
							objGlobal.m_lstInfo_Arret.add(objArret);
							
							//Dest
							objDestination.hmSequence_Data = hsTemp;
							objDestination.hmSequence_Data_Original = (HashMap<?, ?>) hsTemp.clone();
							objDestination.Matricule_Client = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Matricule, "");
							objDestination.No_Arret = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretDestination, "");
							// The destination sort number defaults to 0L when absent. The origin's
							// sort number instead keeps its existing field value.
							objDestination.No_Arret_Sort = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.No_ArretDestination, 0L);
							objDestination.Termine = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Termine_Des, false);
							objDestination.Statut = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
							objDestination.Heure = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Arriver_Des, "");
							objDestination.Heure_Depart = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Heure_Depart_Des, "");
							hmTemp = clsUtils.Recupere_Variable(hsTemp, eListe_Variable_Transport_Adapte.Coordonnee_GPS_Destination, (HashMap<?, ?>) null);
							if (hmTemp.size() > 0) {
								// If the destination GPS map lacks a key, the origin's coordinates
								// are used as the fallback.
								objDestination.Latitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Latitude, objArret.Latitude);
								objDestination.Longitude = clsUtils.Recupere_Variable(hmTemp, eListe_Variable_Transport_Adapte.Longitude, objArret.Longitude);
							}
							objDestination.TypeAdresse = eType_Adresse_TA.Destination;
							objDestination.objLiaison = objArret;
							objGlobal.m_lstInfo_Arret.add(objDestination);
						}
					}
				}
				
				// Trie la liste des arrets à afficher et assigne le no d'arret corrigé.
				Collections.sort(objGlobal.m_lstInfo_Arret, clsInfo_Arret.SortCompare);
				Reassigne_No_Arret();
				
				// The flag and the stored sequence are updated only after the stop list is fully
				// rebuilt and renumbered.
				m_bolTA_Etait_Pas_Termine = false;
				m_hmSequence = hmSequence;
								
				// En mode silencieux, on rafraichit directement l'écran affiché.
				if (bolModeSilencieux){
					// In silent mode, only the summary or current-activity screen is refreshed.
					// Any other visible screen is left untouched.
					if(objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.ta_sommaire_ta){
						// Popule_Sommaire receives a shallow copy, so top-level changes it makes
						// do not reach m_hmSequence.
						Sommaire.Popule_Sommaire((HashMap<?, ?>) hmSequence.clone(), objGlobal.m_lstInfo_Arret, true, false);
					}
					else if(objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours){
						// The cancellation and provider-route dialogs are closed before the first
						// stop is refilled under them.
						Ferme_Dialog_Choix();
						objGlobal.objMain.runOnUiThread(new Runnable() {
					    public void run() {
					      try {
									// Exceptions here are swallowed without logging.
									Activite_En_Cours.Remplir_Premier_Arret(true);
								} catch (Exception ex) {
								}
					    }
					});
					}
				}
				else{
					Sommaire.Popule_Sommaire((HashMap<?, ?>) hmSequence.clone(), objGlobal.m_lstInfo_Arret, false, false);
				}
				// The planned end-time check runs only for the STM interface design.
				if (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM) {
					Verifie_Heure_Fin_Prevu(objGlobal.m_lstInfo_Arret);
				}
			}
		}catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}	
	
	/**
	 * Closes every dialog this module may have open: the cancellation choice, its message box, and
	 * the provider-route progress dialog.
	 */
	public static void Ferme_Dialog_Choix() {
		Ferme_Dialog_Choix_Cancellation();
		Ferme_Dialog_Recupere_Tournee_Fournisseur();
	}
	
	public static void Ferme_Dialog_Choix_Cancellation() {
		try{
			// Each dialog is closed in its own try block, so a failing dismiss does not stop the
			// next one.
			if (m_objDialog_Choix_Cancellation != null) {
				m_objDialog_Choix_Cancellation.dismiss();
				m_objDialog_Choix_Cancellation = null;
			}
		} catch (Exception ex) {}
		try{
			if (m_objDialogRef_Msgbox_Cancellation != null && m_objDialogRef_Msgbox_Cancellation.objDialog != null) {
				m_objDialogRef_Msgbox_Cancellation.objDialog.dismiss();
				// The reference is cleared only when its dialog existed. A reference holding a
				// null dialog is kept.
				m_objDialogRef_Msgbox_Cancellation = null;
			}
		} catch (Exception ex) {}
	}
	
	public static void Ferme_Dialog_Recupere_Tournee_Fournisseur() {
		try{
			if (progressDlg_Recuperer_Tournee_Fournisseur != null) {
				progressDlg_Recuperer_Tournee_Fournisseur.dismiss();
				progressDlg_Recuperer_Tournee_Fournisseur = null;
			}
		} catch (Exception ex) {}
	}
	
	public static long Reassigne_No_Arret() {
		long NoLogique = 0;
		try {
			for (clsInfo_Arret objInfo_Arret: objGlobal.m_lstInfo_Arret) {
				// Only stops with Statut 0 are renumbered, consecutively from 1 in list order. All
				// other stops keep their No_Arret.
				if (objInfo_Arret.Statut == 0) {
					NoLogique += 1;
					objInfo_Arret.No_Arret = String.valueOf(NoLogique);
				}
			}
		} catch (RuntimeException ex) {
			clsUtils.Log_Erreur(ex.toString(),
					clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
		return 0;
	}
	
	public static int Trouve_NoBlock_Max_A_Afficher(String pstrDate_TA) {
		int MaxNoBlock = 0;
		clsInfo_Arret objInfo_Arret;
		try {
			// A limit of 0 disables the block limit, and -1 tells callers there is no maximum.
			if (objGlobal.objConfig.TA_MDT_Voir_Nombre_Minute_Max_NoBlock == 0) {
				return -1;
			}
			
			// The limit applies only when pstrDate_TA is today in yyyy-MM-dd form. Any other date
			// or format gives -1.
			if (!(new SimpleDateFormat("yyyy-MM-dd")).format(new Date()).equals(
					pstrDate_TA)) {
				return -1;
				
			}
			
			double IntHeure_Courant = clsUtils.Converti_Heure_String_To_Minute(
					(new SimpleDateFormat("HHmm")).format(objGlobal.objMain
							.Recupere_Datetime_Courant().getTime()));
			
			for (Iterator<clsInfo_Arret> iterator = objGlobal.m_lstInfo_Arret
					.iterator(); iterator.hasNext();) {
				objInfo_Arret = iterator.next();
				// Stops with no time, and stops with Statut 2, are not considered.
				if (!objInfo_Arret.Heure.isEmpty()) {
					if (objInfo_Arret.Statut != 2) {
						try {
							double Minute_Difference = clsUtils
									.Converti_Heure_String_To_Minute(objInfo_Arret.Heure)
									- IntHeure_Courant;
							// Past stops give a negative difference, so they always qualify. Only
							// future stops more than the configured minutes ahead are left out. If
							// no stop qualifies, the result is 0.
							if (Minute_Difference <= objGlobal.objConfig.TA_MDT_Voir_Nombre_Minute_Max_NoBlock) {
								if (MaxNoBlock < objInfo_Arret.NoBlock) {
									MaxNoBlock = objInfo_Arret.NoBlock;
								}
							}
						} catch (Exception ex) {
							clsUtils.Log_Erreur(ex.toString(),
									clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}
				}
			}
			
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(),
					clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		return MaxNoBlock;
	}
	
	public static void Arriver_Event_Modification_TA(final byte byteNumero_Commande,
			final HashMap<?, ?> phmParametre) {
		final long lngEvent_ID =
			clsUtils.Recupere_Variable(
					phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Event_ID,
					(int) 0).intValue();
		final long lngSequence_ID =
			clsUtils.Recupere_Variable(
					phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Sequence_ID,
					(int) 0).intValue();
		final clsEnum.eMessage_ID objMessage_ID =
			(clsEnum.eMessage_ID) clsUtils.Recupere_Variable(phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Message_ID,
					clsEnum.eMessage_ID.Modification);
		
		String strComment =
			clsUtils.Recupere_Variable(phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Comment, "");
		String strNumero_Sequence =
			clsUtils.Recupere_Variable(phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Numero_Sequence,
					"");
		int intNiveau_Importance =
			clsUtils.Recupere_Variable(phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Niveau_Importance,
					0);
		final int intNe_Pas_Afficher =
			clsUtils.Recupere_Variable(
					phmParametre,
					clsEnum_Communication.eListe_Variable_Comm_Serveur.Ne_Pas_Afficher_Modification_TA,
					(int) 0);
		
		// Verifie si envoi le depot
		Activite_En_Cours.mapRetour_Depot_Envoye.put((int) lngSequence_ID, false);
		
		if (!objGlobal.objConfig.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA) {
			// Verifier dans les 30prochaines minutes
			String strTemp = "";
			String strHeure_Client = "";
			
			try {
				if (!strComment.equals("")) {
					// A comment that starts with a digit is taken to begin with a time token. The
					// first word is split off as the time, and the rest becomes the comment.
					if (TextUtils.isDigitsOnly(strComment.substring(0, 1))) {
						try {
							String[] strSplitComment = strComment.split(" ", 2);
							if (strSplitComment.length > 1) {
								strTemp = strSplitComment[0];
								strComment = strSplitComment[1];
							}
						} catch (RuntimeException ex) {
						}
						
						try {
							strHeure_Client = Recupere_Temps_Pour_Client(strTemp);
						} catch (Exception ex) {
						}
						
						// At least four characters are needed, because the first two are read as
						// hours and the last two as minutes. For example, "1415" becomes 14:15
						// today.
						if ((!strHeure_Client.equals("")) & (strHeure_Client.length() >= 4)) {
							Date objTemp_Date = new Date();
							objTemp_Date.setHours(Integer.parseInt(strHeure_Client
									.substring(0, 2)));
							objTemp_Date.setMinutes(Integer.parseInt(strHeure_Client
									.substring(strHeure_Client.length() - 2)));
							objTemp_Date.setSeconds(0);
							
							// The difference is negative when the client time has already passed
							// today, so past times also meet the 30-minute test. toMinutes
							// truncates toward zero.
							long lngDifference_HeureClient_HeureServeur =
								objTemp_Date.getTime() - (new Date()).getTime();
							
							// Si moins de 30minutes, on le met comme priorite a 1
							if (TimeUnit.MILLISECONDS
									.toMinutes(lngDifference_HeureClient_HeureServeur) <= 30) {
								
								// Only importance 0 is raised to 1. An importance the server
								// already set is kept.
								if (intNiveau_Importance == 0) {
									// Forcer le son une deuxieme fois
									intNiveau_Importance = 1;
								}
							}
						}
					}
				}
				
			} catch (RuntimeException ex) {
				clsUtils.Log_Erreur(ex.toString(),
						clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		if (objGlobal.objConfig.TA_MDT_Active_Systeme_Enveloppe_Pour_Modification_TA) {
			if (intNe_Pas_Afficher == 0) {
				// An event that is already waiting in the list is not queued a second time.
				if (!objGlobal.m_lstMessage_En_Attente.contains(lngEvent_ID)) {
					final clsMessage_En_Attente objMessage_En_Attente =
						new clsMessage_En_Attente();
					
					objMessage_En_Attente.Event_ID = lngEvent_ID;
					objMessage_En_Attente.byteNumero_Commande = byteNumero_Commande;
					objMessage_En_Attente.Type_Message =
						clsEnum.eType_Message_En_Attente.Modification_TA;
					objMessage_En_Attente.Sequence_ID = lngSequence_ID;
					objMessage_En_Attente.Message_ID = objMessage_ID.getValue();
					objMessage_En_Attente.Comment = strComment.trim();
					objMessage_En_Attente.Numero_Sequence = strNumero_Sequence;
					objMessage_En_Attente.Niveau_Importance = intNiveau_Importance;
					
					objGlobal.m_lstMessage_En_Attente.addItem(objMessage_En_Attente);
					
					// A message with importance 0 is confirmed to the server as soon as it is
					// queued.
					if (intNiveau_Importance == 0) {
						objGlobal.g_objCommunication_Serveur
								.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);
					}
					
					clsUtils.Initialise_Son_TA(objGlobal.objMain, intNiveau_Importance != 0,
							false, true);
				}
				
			}
			else { // Confirmation immediate ici
				objGlobal.g_objCommunication_Serveur
						.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);
			}
			
			// The refresh depends on the screen shown. The day list clears the open sequence and
			// reloads every sequence. The main screen redraws the home menu on the UI thread. On
			// any other screen, a reload happens only when the changed sequence is the one
			// currently open.
			if ((objGlobal.objMain.getContentView() != null)
					&& (objGlobal.objMain.getContentView().getId() == R.layout.ta_liste_ta_journee)) {
				m_lngSequence_ID = 0;
				objGlobal.g_objCommunication_Serveur
						.Envoi_Recuperer_Sequences_Journee(true);
			}
			else if ((objGlobal.objMain.getContentView() != null)
					&& (objGlobal.objMain.getContentView().getId() == R.layout.main)) {
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						modMenu_Demarrer.btnMenu_Accueil_onClick();
					}
				});
			}
			else if (lngSequence_ID == m_lngSequence_ID) {
				objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequence(
						lngSequence_ID, true);
			}
			
			modPrincipal.Verifie_Et_Demarre_Verification_Message_En_Attente();
		}
		else {
			// Without the envelope system the message is shown at once, with sound on, no
			// confirmation flag, and reload allowed.
			Affiche_Modification_TA(byteNumero_Commande, lngSequence_ID, objMessage_ID,
					strComment.trim(), strNumero_Sequence, intNiveau_Importance, false,
					false, false);
		}
		// The choice dialog is closed on both paths.
		Ferme_Dialog_Choix();
	}
	
	/**
	 * Returns true once the message has been shown or accepted. Message IDs not handled below
	 * return false.
	 */
	public static boolean Affiche_Modification_TA(final byte pbyteNumero_Commande,
			final long plngSequence_ID, final clsEnum.eMessage_ID pobjMessage_ID,
			final String pstrComment, final String pstrNumero_Sequence,
			final int pintNiveau_Importance, final Boolean pbolSon_Desactive,
			final Boolean pbolAvec_Confirmation,
			final Boolean pbolDesactive_Reload_Tournee) {
		boolean bolAfficher_Confirmation = false;
		boolean ok = false;
		
		try {
			
			if (!pbolSon_Desactive) {
				// The importance sound plays only when there is also a comment to read.
				if ((pintNiveau_Importance != 0) && (!pstrComment.isEmpty())) {
					clsUtils.Initialise_Son_TA(objGlobal.objMain, true, false, true);
				}
				else {
					clsUtils.Initialise_Son_TA(objGlobal.objMain, false, false, true);
				}
			}
			
			clsEnum.eType_Couleur_MessageBox objType_Couleur_MessageBox =
				clsEnum.eType_Couleur_MessageBox.Bleu;
			if (pintNiveau_Importance != 0) {
				objType_Couleur_MessageBox = clsEnum.eType_Couleur_MessageBox.Rouge;
			}
			
			// After the tour is reloaded or the screen is redrawn, the message sequence and the
			// command are always confirmed to the server.
			final clsUtils.ionClose onClose = new clsUtils.ionClose() {
				@Override
				public void onClose(Integer v) {
					if ((!pbolDesactive_Reload_Tournee)
							&& (plngSequence_ID == m_lngSequence_ID)) {
						// Recharger la tournee
						objGlobal.g_objCommunication_Serveur
								.Envoi_Recuperer_Sequence(plngSequence_ID);
					}
					else if ((objGlobal.objMain.getContentView() != null)
							&& (objGlobal.objMain.getContentView().getId() == R.layout.main)
							&& (pobjMessage_ID == clsEnum.eMessage_ID.Nouvelle_Tourne)) {
						objGlobal.objMain.runOnUiThread(new Runnable() {
							public void run() {
								modMenu_Demarrer.btnMenu_Transport_Adapte_onClick();
							}
						});
					}
					else if ((objGlobal.objMain.getContentView() != null)
							&& (objGlobal.objMain.getContentView().getId() == R.layout.ta_liste_ta_journee)) {
						objGlobal.objMain.runOnUiThread(new Runnable() {
							public void run() {
								modMenu_Demarrer.btnMenu_Transport_Adapte_onClick();
							}
						});
					}
					
					objGlobal.g_objCommunication_Serveur
							.Envoi_Confirmation_Message_Sequence(plngSequence_ID);
					objGlobal.g_objCommunication_Serveur
							.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
				}
			};
			
			if (pobjMessage_ID == clsEnum.eMessage_ID.Ajout) {
				if (!pstrComment.equals("")) {
					// onClose runs only when Msgbox_Status reports success.
					ok = clsUtils.Msgbox_Status(
							clsUtils.GetString(R.string.Titre_TA_Ajout_Transport)
									+ (pstrNumero_Sequence.equals("") ? "" : " "
											+ pstrNumero_Sequence), pstrComment,
							null, objType_Couleur_MessageBox, false,
							pbolAvec_Confirmation);
					if (ok) {
						onClose.onClose(0);
					}
				}
				else {
					// With no comment, a grey box is shown and onClose becomes its close callback,
					// so ok is set right away.
					clsUtils.Msgbox(
							clsUtils.GetString(R.string.Titre_TA_Ajout_Transport)
									+ (pstrNumero_Sequence.equals("") ? "" : " "
											+ pstrNumero_Sequence),
							clsEnum.eType_Couleur_MessageBox.Gris, false, null, onClose);
					ok = true;
				}
				
			}
			else if (pobjMessage_ID == clsEnum.eMessage_ID.Cancellation) {
				if (!pstrComment.equals("")) {
					ok = clsUtils.Msgbox_Status(
							clsUtils.GetString(R.string.Titre_TA_Annulation_Transport)
									+ (pstrNumero_Sequence.equals("") ? ""
											: " " + pstrNumero_Sequence),
							pstrComment, null, objType_Couleur_MessageBox, false,
							pbolAvec_Confirmation);
					if (ok) {
						onClose.onClose(0);
					}
				}
				else {
					clsUtils.Msgbox(
							clsUtils.GetString(R.string.Titre_TA_Annulation_Transport)
									+ (pstrNumero_Sequence.equals("") ? ""
											: " " + pstrNumero_Sequence),
							clsEnum.eType_Couleur_MessageBox.Gris, false, null, onClose);
					ok = true;
				}
				
			}
			else if ((pobjMessage_ID == clsEnum.eMessage_ID.Modification)
					|| (pobjMessage_ID == clsEnum.eMessage_ID.Nouvelle_Tourne)) {
				
				// With a blank comment and a non-STM design, the confirmation runs at once without
				// waiting for any box. The grey box is skipped when Type_Config_TA is STM.
				if ((pstrComment.trim().equals(""))
						&& (objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STM)) {
					String strTemp =
						(pobjMessage_ID == clsEnum.eMessage_ID.Nouvelle_Tourne) ? clsUtils
								.GetString(R.string.Titre_TA_Nouvelle_Tournee) : clsUtils
								.GetString(R.string.Titre_TA_Modification_Transport);
					
					if (objGlobal.objConfig.Type_Config_TA != clsEnum.eType_Config_TA.STM) {
						clsUtils.Msgbox(strTemp
								+ (pstrNumero_Sequence.equals("") ? "" : " "
										+ pstrNumero_Sequence), clsEnum.eType_Couleur_MessageBox.Gris,
								false, null, onClose);
					}
					ok = true;
					onClose.onClose(0);
				}
				else {
					String strTemp =
						(pobjMessage_ID == clsEnum.eMessage_ID.Nouvelle_Tourne) ? clsUtils
								.GetString(R.string.Titre_TA_Nouvelle_Tournee_Short) : clsUtils
								.GetString(R.string.Titre_TA_Modification_Transport_Short);
					ok = clsUtils.Msgbox_Status(strTemp
							+ (pstrNumero_Sequence.equals("") ? "" : " "
									+ pstrNumero_Sequence), pstrComment, null,
							objType_Couleur_MessageBox, false, pbolAvec_Confirmation);
					if (ok) {
						onClose.onClose(0);
					}
				}
				
			}
			else if (pobjMessage_ID == clsEnum.eMessage_ID.Arrive_Prix) {
				// Arrive_Prix has no onClose. Its reload and confirmation run after the try block
				// through bolAfficher_Confirmation. An empty comment shows nothing and leaves ok
				// false.
				if (!pstrComment.equals("")) {
					bolAfficher_Confirmation = true;
					clsUtils.Msgbox(
							clsUtils.GetString(R.string.Titre_Calcule_Compteur_Virtuel)
									.replace("%NUMERO_SEQUENCE%", pstrNumero_Sequence)
									.replace("%COMMENT%", pstrComment),
							clsEnum.eType_Couleur_MessageBox.Gris, false, (Object) null);
					ok = true;
				}
			}
			
		} catch (RuntimeException ex) {
			// A failure while displaying suppresses the later confirmation.
			bolAfficher_Confirmation = false;
			clsUtils.Log_Erreur(ex.toString(),
					clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
		if (bolAfficher_Confirmation) {
			try {
				if (!pbolDesactive_Reload_Tournee) {
					// Recharger la tournee
					if (plngSequence_ID == m_lngSequence_ID) {
						objGlobal.g_objCommunication_Serveur
								.Envoi_Recuperer_Sequence(plngSequence_ID);
					}
				}
				
				if (ok) {
					objGlobal.g_objCommunication_Serveur
							.Envoi_Confirmation_Comm_Serveur(pbyteNumero_Commande);
				}
				
			} catch (RuntimeException ex) {
				clsUtils.Log_Erreur(ex.toString(),
						clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		return ok;
	}
	
	public static String Recupere_Temps_Pour_Client(final String pstrTemps) {
		String strTemp = "";
		try {
			// The split limit of 2 keeps everything after the first colon. For example, "a:12:30"
			// yields "12:30".
			String[] strSplitComment = pstrTemps.split(":", 2);
			if (strSplitComment.length > 1) {
				strTemp = strSplitComment[0];
				strTemp = strSplitComment[1];
			}
			else {
				// With no colon, all stops with an empty Matricule_Client are scanned, and the
				// last match wins. The arrival time is read for destination or origin according to
				// the address type. Errors are ignored, and whatever strTemp holds at that point
				// is returned.
				for (clsInfo_Arret objTemp: objGlobal.m_lstInfo_Arret) {
					if (objTemp.Matricule_Client.equals("")) {
						if (objTemp.TypeAdresse == clsEnum.eType_Adresse_TA.Destination) {
							strTemp =
								clsUtils.Recupere_Variable(
										objTemp.hmSequence_Data,
										clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Arriver_Des, "");
						}
						else {
							strTemp =
								clsUtils.Recupere_Variable(
										objTemp.hmSequence_Data,
										clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Arriver_Ori, "");
						}
					}
				}
			}
			
		} catch (RuntimeException ex) {
		}
		
		return strTemp;
	}
	
	public static int Calcul_Nombre_Arret_Actif() {
		try {
			return Calcul_Nombre_Arret_Actif(objGlobal.m_lstInfo_Arret);
		} catch (Exception ex) {
			// Any failure counts as zero active stops.
			return 0;
		}
	}
	
	public static int Calcul_Nombre_Arret_Actif(
			final ArrayList<clsInfo_Arret> plstInfo_Arret) {
		int intTotal_Nombre = 0;
		
		final int intNo_BlockMax_A_Afficher =
			Trouve_NoBlock_Max_A_Afficher(clsUtils.Recupere_Variable(m_hmSequence,
					clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, ""));
		
		for (clsInfo_Arret objTemp: plstInfo_Arret) {
			if (intNo_BlockMax_A_Afficher != -1) {
				int intNoBlock = objTemp.NoBlock;
			}
			
			// Active stops are those with Statut 0, plus origin stops with Statut 1.
			if (objTemp.Statut == 0) {
				intTotal_Nombre += 1;
			}
			else if ((objTemp.TypeAdresse == clsEnum.eType_Adresse_TA.Origine)
					&& (objTemp.Statut == 1)) {
				intTotal_Nombre += 1;
			}
		}
		
		return intTotal_Nombre;
	}
	
	public static void Termine_Sequence(final long plngSequence_ID) {
		try {
			// A failure to mark the vehicle status as 2 is ignored, and the end of the sequence is
			// still sent.
			clsUtils
					.Set_Variable(m_hmSequence,
							clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_Vehicule, "2");
		} catch (Exception ex) {
		}
		objGlobal.g_objCommunication_Serveur.Envoi_Termine_Sequence(plngSequence_ID);
	}
	
	private static boolean Verifie_Si_Retard_Depart() {
		int intIndex;
		clsInfo_Arret objInfo_Arret;
		Long Heure_Field = 0L;
		String HeureFormat;
		String strDate_TA;
		Calendar TA_Date;
		Calendar TA_Date_Temp;
		try {
			for (intIndex = 0; intIndex <= objGlobal.m_lstInfo_Arret.size() - 1; intIndex++) {
				objInfo_Arret = objGlobal.m_lstInfo_Arret.get(intIndex);
				
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				try {
					int Ajouter_Date_Du_Temps = 0;
					HeureFormat = objInfo_Arret.Heure_Depart;
					Heure_Field = HeureFormat.isEmpty() ? 0 : Long.parseLong(HeureFormat);
					// Departure times of 2400 or more fall after midnight, so they are moved to
					// the next day. For example, 2530 becomes 130 and one day is added, giving
					// 01:30 on the day after Date_TA.
					if (Heure_Field >= 2400) {
						Ajouter_Date_Du_Temps = 1;
						Heure_Field = Heure_Field - 2400;
					}
					else {
						Ajouter_Date_Du_Temps = 0;
					}
					
					// Determine la date
					strDate_TA =
						clsUtils
								.Recupere_Variable(m_hmSequence,
										clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, "")
								.replace("-", "/");
					// When the sequence has no Date_TA, the scheduled time is placed on the
					// current date.
					if (strDate_TA.isEmpty()) {
						strDate_TA =
							(new SimpleDateFormat("yyyy/MM/dd")).format(objGlobal.objMain
									.Recupere_Datetime_Courant().getTime());
					}
					
					// The value is left-padded to four digits before the ##:## mask is applied.
					// For example, 5 becomes "0005" and then "00:05", and 930 becomes "09:30", so
					// the result reads "<date> 09:30:00" in the format sdfDate expects.
					String strHeure_Temp =
						strDate_TA
								+ " "
								+ new clsMaskFormatter("##:##").format((Heure_Field
										.toString().length() == 1 ? "000" : Heure_Field
										.toString().length() == 2 ? "00" : Heure_Field
										.toString().length() == 3 ? "0" : "")
										+ Heure_Field.toString()) + ":00";
					TA_Date = objGlobal.objMain.Recupere_Datetime_Courant();
					// If this parse fails, TA_Date keeps the current datetime from
					// Recupere_Datetime_Courant.
					try {
						TA_Date.setTime(sdfDate.parse(strHeure_Temp));
					} catch (ParseException e) {
					}
					
					if (Ajouter_Date_Du_Temps != 0) {
						TA_Date.add(Calendar.DATE, 1);
					}
					
					// Verifier si le depart reel depasse le delai configure
					TA_Date_Temp = objGlobal.objMain.Recupere_Datetime_Courant();
					if ((objInfo_Arret.TypeAdresse) == clsEnum.eType_Adresse_TA.Destination) {
						strHeure_Temp =
							clsUtils
									.Recupere_Variable(
											objInfo_Arret.hmSequence_Data,
											clsEnum_Communication.eListe_Variable_Transport_Adapte.DateHeure_Reel_Termine_Des,
											"").replace("-", "/");
						TA_Date_Temp.setTime(sdfDate.parse(strHeure_Temp));
					}
					else {
						strHeure_Temp =
							clsUtils
									.Recupere_Variable(
											objInfo_Arret.hmSequence_Data,
											clsEnum_Communication.eListe_Variable_Transport_Adapte.DateHeure_Reel_Termine_Ori,
											"").replace("-", "/");
						TA_Date_Temp.setTime(sdfDate.parse(strHeure_Temp));
					}
					
					// The configured minutes are converted to milliseconds, so a setting of 10
					// gives 600000 ms. The method returns true at the first stop whose actual
					// completion is later than the scheduled departure by more than this.
					if (TA_Date_Temp.getTimeInMillis() - TA_Date.getTimeInMillis() > (objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Si_Retard_Depart * 60.0) * (1000.0)) {
						return true;
					}
					
				} catch (Exception ex) {
					clsUtils.Log_Erreur(ex.toString(),
							clsUtils.print_StackTrace(ex.getStackTrace()));
				}
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(),
					clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		return false;
	}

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

    // Image du bouton voiture de l'arrêt en cours (reprise par l'overlay)
    public static int getBackgroundRessourceId()
    {
        return ((clsButton) objActivite_En_Cours.GetfindViewById(R.id.btnvoiture)).getResID();
    }

    public static class Activite_En_Cours
    {
        private static Thread_Apres_Confirmation_Absence_Delai_Fermeture m_thread_apres_confirmation_Absence_delai_fermeture = new Thread_Apres_Confirmation_Absence_Delai_Fermeture();

        private static HashMap<Integer, Boolean> mapRetour_Depot_Envoye = new HashMap<Integer, Boolean>();

        /**
         * This sends the in-progress status, sets view visibility from the config, syncs the
         * virtual counter, moves the map frame and attaches the button handlers. Any
         * RuntimeException is logged at the end.
         */
        public static void Ouvre_Activite_En_Cours()
        {
            try{

                // This is set before the status is sent and before any view work.
                objGlobal.lngAppel_ID_En_Cours = -2;
                try {
                        // A failed status send is ignored so the activity screen still opens.
                        objGlobal.g_objCommunication_Serveur.Envoi_Sequence_Statut_Vehicule(m_lngSequence_ID, eSequence_Statut_Vehicule.En_Cours.getValue());
                }
                catch(RuntimeException e){
                }
                if(objGlobal.objConfig.TA_MDT_Active_Ajout_Usager_OnTheFly)
                {
                    ((View) objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Usager)).setVisibility(View.VISIBLE);
                }
                else
                {
                    ((View) objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Usager)).setVisibility(View.GONE);
                }

                //on cache l'interface d'info sur le prochain client
                try{
                    ((View)objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple)).setVisibility(View.GONE);
                }
                catch(RuntimeException e) {

                }

                // In the else branch the previous/next buttons use INVISIBLE, which keeps their
                // layout space, while the hidden titles use GONE.
                if(objGlobal.bolTA_Affiche_Titre_Bouton == false)
                {
                    objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Cancellation).setVisibility(View.GONE);
                    objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Retour_Au_Sommaire).setVisibility(View.GONE);
                    objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Ajout_Remarque).setVisibility(View.GONE);
                    objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action).setVisibility(View.GONE);
                }
                else
                {
                    objActivite_En_Cours.GetfindViewById(R.id.cmdPrecedent).setVisibility(View.INVISIBLE);
                    objActivite_En_Cours.GetfindViewById(R.id.cmdSuivant).setVisibility(View.INVISIBLE);
                }

                if(objGlobal.bolTA_Affiche_Type_Activity_Avant_Rue)
                {
                    ((View) objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse)).setVisibility(View.VISIBLE);
                }
                else
                {
                    ((View) objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse)).setVisibility(View.GONE);
                }

                // Any RuntimeException in the counter setup is dropped here, so the rest of the
                // screen still opens.
                try {
                    if(objGlobal.objConfig.Active_Compteur_Virtuel_Appel == false) {
                        ((View) objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel)).setVisibility(View.GONE);
                    } else {
                        ((View) objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel)).setVisibility(View.VISIBLE);


                        // A counter still holding another sequence is stopped before its data is
                        // reloaded for m_lngSequence_ID.
                        if(Compteur_Virtuel_TA.Recupere_SequenceID() != m_lngSequence_ID){
                            Compteur_Virtuel_TA.StopThread_Compteur_Virtuel();
                        }

                        Compteur_Virtuel_TA.Recupere_Donnee_Et_Demarre_Compteur_Virtuel(m_lngSequence_ID);

                        //clean of the deleted Extra
                        for (clsInfo_Arret Info_Arret : objGlobal.m_lstInfo_Arret) {
                            // Each stop has its own try, so one failing stop does not stop the
                            // loop over the rest.
                            try {
                                // The first test reads TypeAdresse and Statut from objLiaison, the
                                // else branch reads them from the stop itself. A missing
                                // SequenceData_ID reads as -1 and skips the stop.
                                if(Info_Arret.objLiaison.TypeAdresse == eType_Adresse_TA.Destination && Info_Arret.objLiaison.Statut == 1) {
                                    //Annulation appel

                                    Long LngID = clsUtils.Recupere_Variable(Info_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, Long.valueOf(-1L));
                                    if(LngID != -1L && Compteur_Virtuel_TA.Verifie_Si_Contient_Item_ID(LngID) == false) {

                                        if(Trouve_Si_Compteur_Doit_Rouler(objGlobal.m_lstInfo_Arret, objGlobal.m_lstInfo_Arret.indexOf(Info_Arret)) == false){
                                            // indexOf gives -1 when no unfinished stop is found.
                                            // The step back applies only above 0, so -1 and 0 pass
                                            // through unchanged. A first unfinished stop at index
                                            // 3 gives 2.
                                            int intIndex = objGlobal.m_lstInfo_Arret.indexOf(Trouve_Premier_Arret_Non_Termine(objGlobal.m_lstInfo_Arret));
                                            if(intIndex > 0){
                                                intIndex--;
                                            }
                                            // The passenger count is recomputed only when the
                                            // counter is not paused.
                                            if(Compteur_Virtuel_TA.Pause() == false){
                                                Trouve_Nombre_Personne_Principal_Vehicule(objGlobal.m_lstInfo_Arret, intIndex);
                                            }
                                        }

                                        //Add pour le compteur virtuel
                                        if(Compteur_Virtuel_TA.Verifie_Si_Contient_Item_ID(LngID) == false) {
                                            // The ID is checked again right before adding, since
                                            // the calls above run between the first check and
                                            // here.
                                            Compteur_Virtuel_TA.Ajoute_Client_Annule_Au_Depart(LngID);
                                        }
                                    }
                                }else if(Info_Arret.TypeAdresse == eType_Adresse_TA.Destination && Info_Arret.Statut == 0) {
                                    //Annulation appel

                                    Long LngID = clsUtils.Recupere_Variable(Info_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, Long.valueOf(-1L));

                                    // Only destination stops with Statut 0 whose ID the counter
                                    // already holds have their extra amount removed.
                                    if(LngID != -1L && Compteur_Virtuel_TA.Verifie_Si_Contient_Item_ID(LngID) == true) {

                                        //Remove pour le compteur virtuel
                                        Compteur_Virtuel_TA.Retire_Montant_Extra(LngID);
                                    }
                                }
                            }
                            catch(RuntimeException e) {

                            }
                        }

                        //need a destination ?
                        if(Compteur_Virtuel_TA.isThread_Running() == false
                                && Trouve_Premier_Arret_Non_Termine(objGlobal.m_lstInfo_Arret) != null
                                && Trouve_Premier_Arret_Non_Termine(objGlobal.m_lstInfo_Arret).TypeAdresse == eType_Adresse_TA.Destination) {

                            // The thread starts only if it is not running and the first unfinished
                            // stop is a destination. The current pause state is passed so the new
                            // thread starts in that state.
                            Compteur_Virtuel_TA.StartThread_Compteur_Virtuel(m_lngSequence_ID, Compteur_Virtuel_TA.Pause());
                        }

                        //Verifie si le compteur virtuel est bloque
                        if(Compteur_Virtuel_TA.Pause()) {
                            ((View) objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel)).setBackgroundResource(R.drawable.pastille_en_direction_zone_bleu);
                        } else {
                            ((View) objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel)).setBackgroundResource(R.drawable.pastille_en_direction_zone);
                        }
                    }

                }
                catch(RuntimeException e) {

                }

                // Only an exact "Van Medic" value opens that interface. A missing key reads as ""
                // and gives the normal screen.
                if(clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic") == true) {
                    objActivite_En_Cours.Ouvre_VanMedic();
                } else {
                    objActivite_En_Cours.Ouvre();
                }

                // layer_boutton_options is made visible when this option or the 3D option is on,
                // and is never hidden here.
                if (objGlobal.objConfig.Vehicule_Option_EnDirection) {
                    ((View) objGlobal.objMain.findViewById(R.id.btnEnDirection)).setVisibility(View.VISIBLE);
                    ((View) objActivite_En_Cours.objExtend.findViewById(R.id.layer_boutton_options)).setVisibility(View.VISIBLE);
                } else {
                    ((View) objGlobal.objMain.findViewById(R.id.btnEnDirection)).setVisibility(View.GONE);
                }

                // The listener is attached whether or not the button is shown.
                objActivite_En_Cours.GetfindViewById(R.id.btnEnDirection).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0)
                    {
                        objGlobal.objEnDirection.Ouvre();
                    }
                });

                if (objGlobal.objConfig.Vehicule_Option_TA_Direction_3D) {
                    ((View) objGlobal.objMain.findViewById(R.id.btnDirection_3D)).setVisibility(View.VISIBLE);
                    ((View) objActivite_En_Cours.objExtend.findViewById(R.id.layer_boutton_options)).setVisibility(View.VISIBLE);
                } else {
                    ((View) objGlobal.objMain.findViewById(R.id.btnDirection_3D)).setVisibility(View.GONE);
                }

                //Deplacement de la map
                try {
                    ((LinearLayout)objGlobal.objMain.objFrameMap.getParent()).removeView(objGlobal.objMain.objFrameMap);
                }
                catch(Exception e) {
                }

                // The map frame was detached from its old parent above, because an Android View
                // can have only one parent. The fullscreen dialog and its saved parent are cleared
                // before the frame is added to layer_mapview.
                try {
                    if(objGlobal.dialogMap_Fullscreen != null) {
                        objGlobal.dialogMap_Fullscreen.dismiss();
                    }
                    objGlobal.dialogMap_Fullscreen = null;
                    objGlobal.Parent_Precedant_Map = null;
                }
                catch(Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                ((LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.layer_mapview)).addView(objGlobal.objMain.objFrameMap);

                // The fixed size is applied only in the enlarged interface, otherwise the map
                // keeps its current layout params.
                if(objGlobal.Mode_Agrandir_Interface == true) {
                    //taille de la carte pour l'interface agrandie
                    FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(1407, 634);
                    objGlobal.objMain.mapView.setLayoutParams(parms);
                }



                // m_objInfo_Arret_En_Cours is read below in the popup check and in the button
                // handlers. A null there throws, and the outer catch then skips the rest of this
                // method, including Ajustement_Carte.
                Remplir_Premier_Arret(true);

                objActivite_En_Cours.GetfindViewById(R.id.cmdRetour_Au_Sommaire).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                (new Thread() {
                                    // The summary is built on a new background thread, not on the
                                    // UI thread.
                                    public void run() {
                                        Sommaire.Popule_Sommaire(m_hmSequence, objGlobal.m_lstInfo_Arret, true, true);
                                    }
                                }).start();
                            }
                        }
                );

                objActivite_En_Cours.GetfindViewById(R.id.cmdPrecedent).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                // Going to another stop hides btnvoiture and shows the
                                // current-stop button as a way back.
                                objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.GONE);
                                objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.VISIBLE);
                                objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(true);

                                Remplir_Arret_Precedent();

                            }
                        }
                );
                objActivite_En_Cours.GetfindViewById(R.id.cmdSuivant).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.GONE);

                                objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.VISIBLE);
                                objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(true);

                                Remplir_Arret_Suivant(false, true);

                            }
                        }
                );
                objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                // The current-stop button hides itself and reloads the first stop
                                // with false.
                                objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);

                                Remplir_Premier_Arret(false);

                            }
                        }
                );

                objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                // Origin stops open cancellation with true. The mode is "Colis"
                                // only on an exact match, otherwise "TA".
                                if(m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine) {
                                    Ouvre_Choix_Cancellation(true, (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Colis") == true ? "Colis" : "TA"));
                                } else {
                                    Ouvre_Choix_Cancellation(false, (clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Colis") == true ? "Colis" : "TA"));
                                }

                            }
                        }
                );
                objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                //ajoute de la possibilite de remplir le remarque selon les info bulle
                                if (objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("InfoBulle").size() > 0) {
                                    // A missing SequenceData_ID reads as 0 here, not -1 as in the
                                    // counter loop.
                                    Ouvre_Popup_Choix_Remarque("InfoBulle", m_lngSequence_ID, clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, (Integer) 0).intValue(), m_objInfo_Arret_En_Cours.TypeAdresse);
                                } else {
                                    Ouvre_Choix_Remarque();
                                }
                            }
                        }
                );
                objActivite_En_Cours.GetfindViewById(R.id.btnMessage_En_Attente).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                modPrincipal.Recupere_Et_Gere_Prochain_Message_En_Attente();
                            }
                        }
                );

                objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Usager).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                Ouvre_Ajout_Usager();
                            }
                        }
                );

                objGlobal.objMain.findViewById(R.id.btnButton_Demarrer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0)
                    {
                        try {
                            modMenu_Demarrer.Ouvre_Menu_Demarrer(objGlobal.objMain);
                        }
                        catch (Exception e) {
                            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                        }
                    }
                });

                // The client info popup is skipped for break, complementary activity, pull-in and
                // pull-out stops, and when all three popup options are off.
                if(
                    (
                        objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Remarque
                        || objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Deficience
                        || objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Appareil
                    )
                    && m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.Break
                    && m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.ComplementaryActv
                    && m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.PullIn
                    && m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.PullOut
                )
                {
                    try {
                        // If no stop is unfinished this is null, and the NPE is caught and logged
                        // just below, so no popup is shown.
                        clsInfo_Arret Info_Arret = Trouve_Premier_Arret_Non_Termine(objGlobal.m_lstInfo_Arret);

                        //Affiche le pupop d'information uniquement au premier arret
                        if(Info_Arret.No_Arret.equals("1") == true){
                            //Verifie si il y a de l'information
                            String strDeficience = clsUtils.Recupere_Variable(Info_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Deficience, "");
                            // The gate checks the deficience of the first unfinished stop, and
                            // only when that stop's No_Arret is "1". The lines added to the
                            // message are read from m_objInfo_Arret_En_Cours.
                            if(strDeficience.isEmpty() == false) {

                                String strMessage = "";

                                if(objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Deficience) {
                                    String strInfo = clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Deficience, "");
                                    if(strInfo.isEmpty() == false){
                                        strMessage = clsUtils.GetString(R.string.Titre_TA_Deficience)
                                                      + ": " + strInfo;
                                    }
                                }

                                if(objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Appareil) {
                                    String strInfo = clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, "");
                                    if(strInfo.isEmpty() == false){
                                        if(strMessage.isEmpty() == false){
                                            strMessage += "\r\n";
                                        }
                                        strMessage += clsUtils.GetString(R.string.Titre_TA_Appareil)
                                                    + ": " + strInfo;
                                    }
                                }

                                if(objGlobal.objConfig.TA_MDT_Active_Popup_Info_Client_Remarque) {
                                    if(m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine) {
                                        if(strMessage.isEmpty() == false){
                                            strMessage += "\r\n";
                                        }
                                        // This remark line always starts with "\r\n", so once this
                                        // option is on the message is never empty and the popup
                                        // shows even when the remark itself is empty. For an
                                        // origin stop with deficience "X" and remark "R" the text
                                        // becomes "Title: X\r\n\r\nR".
                                        strMessage += "\r\n" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, "");
                                    }
                                    else {
                                        strMessage += "\r\n" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Destination, "");
                                    }
                                }

                                //Affiche le message
                                if(strMessage.isEmpty() == false) {
                                    clsUtils.Msgbox_Status(
                                            clsUtils.GetString(R.string.Titre_Information_Client_Actuel),
                                            strMessage,
                                            null,
                                            clsEnum.eType_Couleur_MessageBox.Gris,
                                            true
                                    );
                                }
                            }
                        }
                    }
                    catch(Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }

                // The placeholder text is posted to the UI thread and set only while the counter
                // frame is visible.
                if(((View)objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel)).getVisibility() == View.VISIBLE){
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            ((TextView) objActivite_En_Cours.GetfindViewById(R.id.txtCompteurVirtuel)).setText(" --- ");
                        }
                    });
                }

                // This runs after the map frame has been moved into layer_mapview.
                clsUtils.Ajustement_Carte();

            } catch(RuntimeException e){

                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

            }
        }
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
                    if (!Remplir_Arret_Precedent()) {
                        m_objInfo_Arret_En_Cours = objGlobal.m_lstInfo_Arret.get(intIndex);
                        return false;
                    }
                    return true;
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
                        Remplir_Information_Arret(m_objInfo_Arret_En_Cours, Calcul_Nombre_Arret_Actif(), pbolBouton, pbolIgnore_Arret);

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
            return Remplir_Information_Arret(pobjInfo_Arret, pintNombre_Arret, pbolPeut_Termine_Sequence, false);
        }

		/**
		 * Fills the activity screen for the given stop and makes it the current stop. Returns
		 * whether the previous stop shares its address. Returns false when the stop is shown as an
		 * inter-block or when a RuntimeException is caught.
		 */
		public static Boolean Remplir_Information_Arret(final clsInfo_Arret pobjInfo_Arret, int intNo_Activite, boolean bolArrive_Manuel, boolean pbolNe_Pas_Permettre_Modification){

			try{
				int intBouton_Configure = 0;
				// Reset on every fill, so it never carries over from the previous stop.
				m_bolCancelle_Porte_Envoye = false;

				// This comparison must run before the current stop is replaced on the next line;
				// afterwards it would always compare the stop with itself.
				Boolean bolArret_Identique = pobjInfo_Arret.equals(m_objInfo_Arret_En_Cours);
				m_objInfo_Arret_En_Cours = pobjInfo_Arret;



				objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setBackgroundResource(R.drawable.bouton_maison_blanche);

				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNo_Sequence)).setText(m_strNumero_Route);

				String strStatut = "";

				// Example: stop "1" gives "1ère activité", stop "3" gives "3e activité". Otherwise
				// it shows "3 <Mot_Sur> 12".
				if (objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite == true){
					if (pobjInfo_Arret.No_Arret.equals("1")){
						strStatut = pobjInfo_Arret.No_Arret + "ère activité";
					}else{
						strStatut = pobjInfo_Arret.No_Arret + "e activité";
					}
				}else{

					strStatut = pobjInfo_Arret.No_Arret + " " + clsUtils.GetString(R.string.Mot_Sur) + " " + intNo_Activite;
				}


				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtStatut_Route)).setText(strStatut);


				// A stop in a block beyond the highest block to display gets the inter-block
				// screen and returns false at once. None of the listeners below are rebound in
				// that case. Block 0 never takes this path, and neither does a result of -1.
				int intNoBlock_Max = Trouve_NoBlock_Max_A_Afficher((String)clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Date_TA, ""));
				if (intNoBlock_Max != -1){
					if ((pobjInfo_Arret.NoBlock > intNoBlock_Max) && pobjInfo_Arret.NoBlock != 0){
						Rempli_Inter_Bloc(pobjInfo_Arret, intNo_Activite, bolArrive_Manuel);
						return false;
					}
				}

				objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.VISIBLE);


				Boolean bolAdresse_Precedente_Identique = Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours);



				// The button's tag carries its delay for this stop. The arrival delay is the
				// default; later branches overwrite it, so the last setTag wins.
				objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Arrive);

				// With a Normal configuration and no external-provider events, there is no arrive
				// step: the button always offers "Perform".
				if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.Normal && objGlobal.objConfig.TA_MDT_Active_Event_Pour_Fournisseur_Externe == false){
					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart);

					if (((clsButton)objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours)).getVisibility() == View.GONE){
						objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(true);
					}
				}else{
					// The arrive step is offered only when the stop is neither finished nor
					// arrived and does not share the previous stop's address. Grouped stops go
					// straight to "Perform".
					if (pobjInfo_Arret.Termine == false && pobjInfo_Arret.Get_Arrive_Arret() == false && bolAdresse_Precedente_Identique == false){

						if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Break){
							if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM){
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_stm);
							}else{
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_vert);
							}
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

							objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
							// A value of 1 stops the Break and ComplementaryActv sections below
							// from replacing this button. PullIn and PullOut leave it at 0, so
							// their sections below set the button again.
							intBouton_Configure = 1;

						}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.ComplementaryActv){
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_embarquement);
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

							objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
							intBouton_Configure = 1;

						}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn){
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_retour_depot);
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

							objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
						}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullOut) {
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_depart_depot);
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

							objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
						}else{


							if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine){
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_embarquement);
								((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");

								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Arrive);

								objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

								// Automatic arrival is started only when the minute setting is
								// above 0. It uses the metre setting and this stop's coordinates.
								if (objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Arrive_Automatique > 0)
								{
									clsArrive_Automatique.Start(objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Depart_Et_Arrive_Automatique, objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Arrive_Automatique, clsUtils.Cree_Location(pobjInfo_Arret.Latitude, pobjInfo_Arret.Longitude));
								}

							}else{

								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_debarquement);
								((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Arrive);

							}

						}

						// An early-time setting of 0 or more counts as enabled, so it sends the
						// click through the pre-arrival check just as the GPS setting does.
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS || objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot >= 0){

									Verification_Avant_Arrive();
								}else{
									btnVoiture_Click(true);
								}
							}
						});
						intBouton_Configure = 1;

					}else{

						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

						// A delay of 0.0 applies when either neighbouring stop shares the address,
						// so stops at one place follow each other without waiting.
						if (Verifie_Si_Adresse_Suivante_Identique(m_objInfo_Arret_En_Cours) == true || Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours) == true){
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						}else{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart);
						}

						if (objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
							objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(true);
						}




						// The manual arrival is sent only when the same stop is filled again and
						// is not yet marked as arrived. It is marked before sending, so a later
						// refill of this stop sends nothing more.
						if (bolArrive_Manuel == true && bolArret_Identique == true && pobjInfo_Arret.Get_Arrive_Arret() == false){

							long lngSequence_Precedent = 0;

							pobjInfo_Arret.Set_Arrive_Arret(true);

							try{
								// Walks back through the preceding stops for as long as each one
								// still shares its address with the stop before it, keeping that
								// stop's SequenceData_ID. Example: A, B and C share an address and
								// C is current; the loop keeps B's ID and stops at A. With only A
								// and B, and B current, it stays 0. If the stop is not in the
								// list, indexOf gives -1, the loop starts at -2 and never runs.
								for (int i = objGlobal.m_lstInfo_Arret.indexOf(pobjInfo_Arret) - 1; i >= 0; i--) {
									clsInfo_Arret objInfo = objGlobal.m_lstInfo_Arret.get(i);
									if (Verifie_Si_Adresse_Precedente_Identique(objInfo) == false){
										break;
									}
									// The value must be stored as an Integer. A ClassCastException
									// here is caught below, logged, and the last value kept is
									// sent as is.
									lngSequence_Precedent = (Integer)clsUtils.Recupere_Variable(objInfo.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0);
								}
							}catch (RuntimeException ex){
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}

							objGlobal.g_objCommunication_Serveur.Envoi_Arrive_SequenceData((int)clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), pobjInfo_Arret.TypeAdresse, lngSequence_Precedent, true);

						}
					}


				}


				Boolean bolAdresse_Suivante_Identique = Verifie_Si_Adresse_Suivante_Identique(m_objInfo_Arret_En_Cours);

				try{
					// The green background marks that the next stop is at the same address.
					if (bolAdresse_Suivante_Identique == true){
						objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas).setBackgroundResource(R.drawable.back_vert_800_600);
					}else{
						objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas).setBackgroundResource(R.drawable.back_bleu_800_600_3);
					}


					if (objGlobal.objConfig.TA_MDT_Active_Voir_Info_Arret_Groupe && (bolAdresse_Suivante_Identique || Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours))){
						Genere_Information_Arret_Groupe(m_objInfo_Arret_En_Cours);
					}else{
						objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setVisibility(View.GONE);
					}
				}catch (RuntimeException ex){
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				}




				TextView txtNom = (TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNom_Matricule);
				ImageView imgAssis = (ImageView)objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Assis_En_Avant);
				ImageView imgGardiennage = (ImageView)objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Gardiennage_Requis);


				// The second-address layout applies only outside the "Van Medic" interface. The
				// name and icon fields are rebound to the bottom-row views, so the code below
				// writes to the row that is visible.
				if (((String)clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "")).equals("Van Medic") == false){
					if (objGlobal.objConfig.TA_MDT_Active_Deuxieme_Adresse_Edifice_Territoire){
						objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule).setVisibility(View.GONE);
						objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule_Bas).setVisibility(View.VISIBLE);
						objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2).setVisibility(View.VISIBLE);

						txtNom = (TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNom_Matricule_Bas);
						imgAssis = (ImageView)objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Assis_En_Avant_Bas);
						imgGardiennage = (ImageView)objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Gardiennage_Requis_Bas);

					}else{
						objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule).setVisibility(View.VISIBLE);
						objActivite_En_Cours.GetfindViewById(R.id.llNom_Matricule_Bas).setVisibility(View.GONE);
						objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2).setVisibility(View.GONE);
					}

				}

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Personne).setVisibility(View.VISIBLE);

				// The "Van Medic" interface shows the name without the matricule.
				if (((String)clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "")).equals("Van Medic")){
					txtNom.setText(clsUtils.Nom_Propre((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "")));
				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Break || m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.ComplementaryActv || m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn || m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullOut){
					objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.INVISIBLE);
					txtNom.setText("");

					if (objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2).getVisibility() == View.VISIBLE){
						objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2).setVisibility(View.INVISIBLE);
					}
				}else{
					// Example: name "Nom Prenom" and matricule "1234" display as "Nom Prenom,
					// #1234" after Nom_Propre.
					txtNom.setText(clsUtils.Nom_Propre((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, "")));
				}

				// The red name and the seated-in-front icon apply only when boarding at the
				// origin.
				if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine && (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Est_Assis_Avant, false)){
					txtNom.setTextColor(Color.RED);
					imgAssis.setVisibility(View.VISIBLE);
				}else{
					txtNom.setTextColor(Color.BLACK);
					imgAssis.setVisibility(View.INVISIBLE);
				}

				// Types other than Origine and Destination never show the guarding icon.
				boolean bolGardiennage = false;
				if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine) {
					bolGardiennage = (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Gardiennage_Requis_Ori, false);
				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Destination){
					bolGardiennage = (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Gardiennage_Requis_Des, false);
				}

				if (bolGardiennage == true) {
					imgGardiennage.setVisibility(View.VISIBLE);
				}else{
					imgGardiennage.setVisibility(View.INVISIBLE);
				}




				final String strAppareil = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, "");
				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAppareil)).setText(strAppareil);

				if ((Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Transferable, false) == true){
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAppareil)).setTextColor(Color.RED);
				}else{
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAppareil)).setTextColor(Color.BLACK);
				}

				objActivite_En_Cours.GetfindViewById(R.id.txtAppareil).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View viewClicked) {

						LinearLayout layout= (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
						clsOutils_Dialog.Ouvre_Dialog(layout, Converti_Aide_Mobilite_Complet(strAppareil), 23, layout.getWidth(), layout.getHeight());

					}
				});


				final String strDeficience = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Deficience, "");

				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtDeficience)).setText(strDeficience.replace("\r\n", ","));

				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtDeficience)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View viewClicked) {

						LinearLayout layout= (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
						clsOutils_Dialog.Ouvre_Dialog(layout, Converti_Deficience_Complet(strDeficience), 23, layout.getWidth(), layout.getHeight());

					}
				});


				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setTextColor(Color.BLACK);


				// A ParseException leaves the previous time text in place.
				try{
					if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Destination) {
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText(new clsMaskFormatter("##:##").format((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure_Arriver_Des, "")));
					}else{
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText(new clsMaskFormatter("##:##").format((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Heure, "")));
					}
				}catch(ParseException e){

				}



				String strNumero_Carte = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Principal_Numero_Carte, "");

				// The card number is shown only outside STM, when it is not empty, and when
				// confirmation is either not required or already given.
				if (objGlobal.objConfig.Type_Config_TA != clsEnum.eType_Config_TA.STM && strNumero_Carte.isEmpty() == false && (objGlobal.objConfig.TA_MDT_Doit_Confirmer_Numero_Carte == false || (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, false) == true)){

					String strSuffixe_Carte = "";
					objGlobal.clsMode_Paiement_TA modePaiement = clsUtils.Retrouve_Mode_Paiement_Avec_Code((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, ""), false);



					// The card suffix is the whole number for lengths 2 to 6. Example: "12345"
					// gives " (12345)". A longer number keeps its last 6 digits for a "Multi" card
					// type, e.g. "1234567890123456" gives " (123456)", and its last 3 otherwise,
					// e.g. " (456)". A 1-character number gives no suffix.
					if (strNumero_Carte.length() > 1 && strNumero_Carte.length() <= 6){

						strSuffixe_Carte = " (" + strNumero_Carte + ")";
					}else if(modePaiement != null && modePaiement.Type_Carte.startsWith("Multi") &&  strNumero_Carte.length() > 6){
						strSuffixe_Carte = " (" + strNumero_Carte.substring(strNumero_Carte.length() - 6) + ")";
					}else if(strNumero_Carte.length() > 3){
						strSuffixe_Carte = " (" + strNumero_Carte.substring(strNumero_Carte.length() - 3) + ")";
					}

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie)).setText(Contruit_Mode_Principal(m_objInfo_Arret_En_Cours.hmSequence_Data, false) + strSuffixe_Carte);
				}else{

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie)).setText(Contruit_Mode_Principal(m_objInfo_Arret_En_Cours.hmSequence_Data, false));
				}


				// An empty payment line hides the passenger details and marks the payment as
				// validated, so there is nothing to confirm for this stop.
				if (((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie)).getText().equals("")){
					objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.GONE);
					clsUtils.Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, true);
				}else{

					objActivite_En_Cours.GetfindViewById(R.id.detailpassager).setVisibility(View.VISIBLE);
				}


				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie_Acc)).setText(Contruit_Mode_Accompagnateur(m_objInfo_Arret_En_Cours.hmSequence_Data, false));

				int intNb_Accompagnateur = (Integer)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, 0);

				setAccompagnateur_Obligatoire(objActivite_En_Cours.GetView(), (Boolean)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Accompagnateur_Obligatoire, false));

				Affiche_Image_Accompagnateur(objActivite_En_Cours.GetView(), intNb_Accompagnateur);



				if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Destination){

					if (objGlobal.objConfig.TA_MDT_Masquer_Plage_Horaire_Debarquement){

						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText("");
					}else{

						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Plage_Horaire_Des, ""));
					}


				}else{

					if (objGlobal.objConfig.TA_MDT_Masquer_Plage_Horaire_Embarquement){
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText("");
					}else{
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtPlage_Horaire)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Plage_Horaire, ""));
					}

				}


				// Computed once here and captured by the payment listeners below. Example: "Nom -
				// #123   [3/12]", or without the bracket when the total is hidden.
				String strTitre_Fenetre_Mode_Paiement = clsUtils.Nom_Propre((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "")) + " - #" + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, "") + (objGlobal.objConfig.TA_MDT_Masquer_Nombre_Total_Activite ? "" : "   [" + pobjInfo_Arret.No_Arret + "/" + intNo_Activite + "]");


				((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setOnClickListener(null);

				if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Break){
					if (intBouton_Configure == 0){
						if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM){
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_stm_active);
						}else{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_rouge);
						}
						// A delay of 0.0 for the break button; its click ends the break without an
						// arrive step.
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}

						});
					}

					objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("                      *** " + (objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM ? clsUtils.GetString(R.string.En_Attente) : clsUtils.GetString(R.string.En_Pause)) + " ***");

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(" ");

					objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire).setOnClickListener(null);

				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.ComplementaryActv){
					if (intBouton_Configure == 0){
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_debarquement);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}

						});
					}

					objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("                      *** " + clsUtils.GetString(R.string.En_Complementaire) + " ***");

					// The dialog uses this captured value, read from the same key as the displayed
					// text.
					final String strCommentaire = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, "");




					final TextView txtCommentaire = ((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire));

					txtCommentaire.setText(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, ""));
					// Limite le nombre de lignes du commentaire à la hauteur disponible
					txtCommentaire.postDelayed(new Runnable() {

						public void run() {
							// Visible lines are the usable height divided by the line height,
							// minus one, plus one when the passenger details are gone, with a
							// floor of 1. Example: height 200, padding 10+10, line height 30 gives
							// 180/30 = 6, then 6-1 = 5, or 6 with the details gone. It is posted
							// 10 ms later so the view has been measured.
							int intNb_Lignes = (((txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight()) - 1) + (objActivite_En_Cours.GetfindViewById(R.id.detailpassager).getVisibility() == View.GONE ? 1 : 0);
							txtCommentaire.setMaxLines(intNb_Lignes <= 0 ? 1 : intNb_Lignes);
						}

					}, 10);


					txtCommentaire.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), strCommentaire.equals("") ? clsUtils.GetString(R.string.Titre_Aucun_Commentaires) : strCommentaire, 23);
						}
					});

				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn){
					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_retour_depot);
					// PullIn always sets its own button, whatever intBouton_Configure holds.
					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);

					// Automatic depot arrival is skipped when the previous stop is a PullOut.
					if (objGlobal.objConfig.TA_MDT_Active_Arrive_Depot_Automatiquement && Recupere_TypeAdresse_Adresse_Precedente(pobjInfo_Arret) != eType_Adresse_TA.PullOut.getValue()){

						if (m_objThread_Verification_Arrive_Depot != null){
							try{
								m_objThread_Verification_Arrive_Depot.interrupt();
							}catch (Exception e){}
							m_objThread_Verification_Arrive_Depot = null;
						}

						// Surveille la position et déclenche le retour au dépôt une fois le véhicule resté assez longtemps à proximité
						m_objThread_Verification_Arrive_Depot = new Thread(new Thread(){

							@Override
							public void run() {


								try{

									Location objLocation_Verif = clsUtils.Cree_Location(pobjInfo_Arret.Latitude, pobjInfo_Arret.Longitude);

									long lngTemps_Debut = 0;

									int intNb_Lignes = 0;


									while (objGlobal.objMain.getContentView() != null && objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours && m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn){

										try{

											if (clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), objLocation_Verif) <= objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS){

												// intNb_Lignes is used here only as a flag: 0 means
												// the vehicle was outside the radius on the last
												// poll. Leaving the radius resets it, so the timer
												// needs an unbroken stay. Example: a delay of 30
												// gives 30000 ms, about 15 polls.
												if (intNb_Lignes == 0){
													intNb_Lignes = 1;
													lngTemps_Debut = System.currentTimeMillis();
												}else{

													if (System.currentTimeMillis() - lngTemps_Debut >= (objGlobal.objConfig.TA_MDT_Delais_Auto_Retour_Garage * 1000.0)){


														objGlobal.objMain.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// The click goes through the PullIn listener set
																// below, so the GPS distance check still applies to
																// the automatic return.
																objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).performClick();
															}

														});


														// The watcher ends after one automatic click. An
														// interrupt during sleep also ends it, through the
														// empty InterruptedException catch.
														return;
													}
												}

											}else{
												intNb_Lignes = 0;
											}
										}catch(Exception e){
											// A failure in one poll is logged and the loop goes on
											// to the next poll.
											clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
										}

										Thread.sleep(2000);
									}



								}catch (InterruptedException e){
								}catch (Exception e){
									clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
								}
							}

						});
						m_objThread_Verification_Arrive_Depot.setName("Thread_Verification_Arrive_Depot");
						m_objThread_Verification_Arrive_Depot.start();
					}

					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {

							try{
								clsUtils.ionClose onCloseRetour = new clsUtils.ionClose() {
									@Override
									public void onClose(Integer integer) {
										if (integer == 1){
											btnVoiture_Click(false);
										}
									}
								};

								if (!objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS) {

									onCloseRetour.onClose(1);
								}else{

									float fDistance = 0;
									try{
										fDistance = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), clsUtils.Cree_Location(m_objInfo_Arret_En_Cours.Latitude, m_objInfo_Arret_En_Cours.Longitude));
									}catch (Exception e){}

									// A distance of 0 counts as too far; this covers both a failed
									// computation and an exact match. The warning dialog still
									// lets the driver continue: closing it with 1 calls
									// btnVoiture_Click.
									if (fDistance != 0 && !(fDistance > objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS)){

										onCloseRetour.onClose(1);

									}else{

										clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Trop_Loin_Depot),  clsEnum.eType_Couleur_MessageBox.Rouge, true, null, onCloseRetour);
									}
								}

							}catch (Exception e){
								clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
							}

						}
					});

					objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("                      *** " + clsUtils.GetString(R.string.Retour_Depot) + " ***");

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(" ");

					objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire).setOnClickListener(null);

				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullOut){
					if (intBouton_Configure == 0){
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_depart_depot);
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}

						});
					}

					objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.GONE);

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText("                      *** " + clsUtils.GetString(R.string.Depart_Depot) + " ***");

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire)).setText(" ");

					objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire).setOnClickListener(null);

				}else if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine){
					if (intBouton_Configure == 0){
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}
						});
					}

					if (objGlobal.bolTA_Affiche_Type_Activity_Avant_Rue){
						objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_bas_vert);
						objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.VISIBLE);
					}



					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, ""));
					final String strCommentaire = ((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, ""));


					objActivite_En_Cours.GetfindViewById(R.id.txtAdresse).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, ""), 23);
						}
					});

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine_Extra, ""));

					final TextView txtCommentaire = (TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire);
					txtCommentaire.setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Origine, ""));


					// When no payment line is shown, the destination is appended to the origin
					// comment.
					if (m_objInfo_Arret_En_Cours.TypeAdresse != eType_Adresse_TA.Destination && ((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMPaie)).getText().equals("")){
						txtCommentaire.setText(txtCommentaire.getText() + "\r\n" + "Destination: " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, ""));
					}




					txtCommentaire.postDelayed(new Runnable() {

						public void run() {

							int intNb_Lignes = (((txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight()) - 1) + (objActivite_En_Cours.GetfindViewById(R.id.detailpassager).getVisibility() == View.GONE ? 1 : 0);
							txtCommentaire.setMaxLines(intNb_Lignes <= 0 ? 1 : intNb_Lignes);
						}

					}, 10);

					txtCommentaire.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), strCommentaire.equals("") ? clsUtils.GetString(R.string.Titre_Aucun_Commentaires) : strCommentaire, 23);
						}
					});

				}else{
					if (intBouton_Configure == 0){
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_debarque);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								btnVoiture_Click(false);
							}
						});
					}

					if (objGlobal.bolTA_Affiche_Type_Activity_Avant_Rue){
						objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_haute_rouge);
						objActivite_En_Cours.GetfindViewById(R.id.btnType_Adresse).setVisibility(View.VISIBLE);
					}


					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, ""));


					objActivite_En_Cours.GetfindViewById(R.id.txtAdresse).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, ""), 23);
						}
					});

					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_2)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination_Extra, ""));

					final String strCommentaire = (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Commentaire_Destination, "");
					final TextView txtCommentaire = ((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire));
					txtCommentaire.setText(strCommentaire);


					txtCommentaire.postDelayed(new Runnable() {

						public void run() {

							int intNb_Lignes = (((txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight()) - 1) + (objActivite_En_Cours.GetfindViewById(R.id.detailpassager).getVisibility() == View.GONE ? 1 : 0);
							txtCommentaire.setMaxLines(intNb_Lignes <= 0 ? 1 : intNb_Lignes);
						}

					}, 10);

					txtCommentaire.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {
							clsOutils_Dialog.Ouvre_Dialog((LinearLayout)objActivite_En_Cours.GetfindViewById(R.id.mainframe_bas), strCommentaire.equals("") ? clsUtils.GetString(R.string.Titre_Aucun_Commentaires) : strCommentaire, 23);
						}
					});


					objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(false);

				}




				final TextView txtCommentaire = (TextView)objActivite_En_Cours.GetfindViewById(R.id.txtCommentaire);
				// The placeholder replaces only an empty comment. Break, PullIn and PullOut set a
				// single space, so they never show it.
				if (txtCommentaire.getText().equals("")){
					txtCommentaire.setText(clsUtils.GetString(R.string.Titre_Aucun_Commentaires));


					txtCommentaire.postDelayed(new Runnable() {

						public void run() {

							int intNb_Lignes = (((txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight()) - 1) + (objActivite_En_Cours.GetfindViewById(R.id.detailpassager).getVisibility() == View.GONE ? 1 : 0);
							txtCommentaire.setMaxLines(intNb_Lignes <= 0 ? 1 : intNb_Lignes);
						}

					}, 10);
				}


				try{

					if (((String)clsUtils.Recupere_Variable(m_hmSequence, eListe_Variable_Transport_Adapte.Force_Interface_Special, "")).equals("Van Medic")){


						if (m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.Origine){
							objActivite_En_Cours.GetfindViewById(R.id.lblType_Adresse_Embarquement).setVisibility(View.VISIBLE);
							objActivite_En_Cours.GetfindViewById(R.id.lblType_Adresse_Debarquement).setVisibility(View.GONE);

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_Lieu)).setText(((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Description_Lieu_Public_Ori, "") + "  " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Local_Embarquement, "")).trim());

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.lblService_a_Etage)).setText("• Service " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Endroit_Embarquement, ""));

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNumero_Chambre)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Chambre_Ori, ""));
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNombre_Marche)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.NB_Marche_Ori, "0"));
						}else{
							objActivite_En_Cours.GetfindViewById(R.id.lblType_Adresse_Embarquement).setVisibility(View.GONE);
							objActivite_En_Cours.GetfindViewById(R.id.lblType_Adresse_Debarquement).setVisibility(View.VISIBLE);

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse_Lieu)).setText(((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Description_Lieu_Public_Des, "") + "  " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Local_Debarquement, "")).trim());

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.lblService_a_Etage)).setText("• Service " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Endroit_Debarquement, ""));

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNumero_Chambre)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Chambre_Des, ""));
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNombre_Marche)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.NB_Marche_Des, "0"));
						}

						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtType_Mode_Paiement)).setText((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, ""));
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMontant)).setText(" (" + ((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Argent_Percu, "0")).replace(".0", "") + "$)");

						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMontant_Deuxieme_Chauffeur)).setText("");
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.lblDeuxieme_Chaufeur)).setText("");
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNumero_Deuxieme_Chauffeur)).setText("");

						if (((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, "")).isEmpty() == false){
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtMontant_Deuxieme_Chauffeur)).setText(" " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, ""));
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.lblDeuxieme_Chaufeur)).setText("");
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtNumero_Deuxieme_Chauffeur)).setText("");
						}
						if (((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Besoin_Fauteuil, "")).isEmpty() == false){

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtClient_Fauteuil)).setText("• Client à son fauteuil");
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtType_Fauteuil)).setText("- " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Besoin_Fauteuil, ""));
						}else if (((String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Possede_Fauteuil, "")).isEmpty() == false){

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtClient_Fauteuil)).setText("• Client à besoin fauteuil");
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtType_Fauteuil)).setText("- " + (String)clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Possede_Fauteuil, ""));
						}else{

							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtClient_Fauteuil)).setText("");
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtType_Fauteuil)).setText("");
						}
					}

				}catch (Exception e){
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Personne).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							// Payment edits are blocked only when modification is disallowed and
							// the current-stop button is visible. Any error on click is swallowed.
							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Accompagnateur_1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Accompagnateur_2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Accompagnateur_3).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.txtMPaie).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				objActivite_En_Cours.GetfindViewById(R.id.txtMPaie_Acc).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view3) {

						try{


							if (!pbolNe_Pas_Permettre_Modification || objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE){
								m_objChange_Mode_Paiement.Affiche_Changement_Mode_Paiement(strTitre_Fenetre_Mode_Paiement, m_objInfo_Arret_En_Cours, false);
							}


						}catch (Exception e){}
					}

				});

				// After a payment change, the first stop is refilled so the screen shows the new
				// mode.
				m_objChange_Mode_Paiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement() {
					@Override
					public void onReporter(clsInfo_Arret pobjInfo_Arret) {

					}

					@Override
					public void onChangement_Mode_Paiement(clsInfo_Arret pobjInfo_Arret_Modifier, String pstrMessage) {
						Remplir_Premier_Arret(true);
					}

				});




				// For Break, ComplementaryActv, or a non-current stop with navigation on it
				// disabled, only a point is shown and no route. The point itself is skipped at
				// latitude 0 or under STM.
				if (pobjInfo_Arret.TypeAdresse == eType_Adresse_TA.Break || pobjInfo_Arret.TypeAdresse == eType_Adresse_TA.ComplementaryActv || (objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.VISIBLE && objGlobal.objConfig.TA_MDT_Active_Faire_Route_Navigation_Sur_Activite_Non_Courante == false)){

					objGlobal.objMain.Clear_Map();

					try{

						if (pobjInfo_Arret.Latitude != 0 && objGlobal.objConfig.Type_Config_TA != clsEnum.eType_Config_TA.STM){

							objGlobal.objMain.navigateToPoint(new LatLon(pobjInfo_Arret.Latitude, pobjInfo_Arret.Longitude), true, -1);
						}

					}catch (Exception e){
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}

				}else{

					objGlobal.objMain.Faire_Route(pobjInfo_Arret.Latitude, pobjInfo_Arret.Longitude);
				}

				try{

					objActivite_En_Cours.GetfindViewById(R.id.btnDirection_3D).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view3) {

							try{


								// If Waze is not installed, ActivityNotFoundException falls back
								// to a Google navigation intent to the same coordinates.
								String strUri_Waze = "waze://?ll=" + String.valueOf(pobjInfo_Arret.Latitude).replace(",", ".") + "," + String.valueOf(pobjInfo_Arret.Longitude).replace(",", ".") + "&navigate=yes";

								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri_Waze));
								objGlobal.objMain.startActivity(intent);
							} catch (ActivityNotFoundException ex) {

								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pobjInfo_Arret.Latitude + "," + pobjInfo_Arret.Longitude));
								objGlobal.objMain.startActivity(intent);
							}


						}

					});
				}catch (Exception e){
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}

				try{

					// The radio reminder is shown only for the current stop when it is an
					// unfinished PullIn and the setting is on. After that it appears at most once
					// per sequence ID, cast to int.
					if (objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE && m_objInfo_Arret_En_Cours.TypeAdresse == eType_Adresse_TA.PullIn && objGlobal.objConfig.TA_MDT_Active_Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot && m_objInfo_Arret_En_Cours.Termine == false){

						final clsUtils.ionClose onCloseRetour = new clsUtils.ionClose() {
							@Override
							public synchronized void onClose(Integer integer) {
								if (integer == 1){

									// Checked again when the dialog closes, because the prompt can
									// be shown more than once before the driver answers.
									if (getRetour_Depot_Envoye((int)m_lngSequence_ID) == false){

										// Marked as sent before anything goes out. If sending
										// fails, the message is not retried; instead the driver is
										// told to call manually.
										mapRetour_Depot_Envoye.put((int)m_lngSequence_ID, true);

										for (Map.Entry<Integer, objGlobal.clsRemarque_MDT_TA> objRemarque : objGlobal.clsRemarque_MDT_TA.Filtre_Selon_Type_Categorie("InfoBulle").entrySet())
										{
											try{
												// Only InfoBulle remarks coded "10-99" are sent.
												// Each matching remark sends its own message and
												// shows its own confirmation.
												if (objRemarque.getValue().Code.equals("10-99")){
													objGlobal.g_objCommunication_Serveur.Envoi_Message_Tournee_Giro((int)clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Sequence_ID, 0), (int)clsUtils.Recupere_Variable(pobjInfo_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), objRemarque.getValue().Message, objRemarque.getValue().Code);
													clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot_Envoye), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
												}
											}catch (RuntimeException ex){
												clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
												clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot_Manuel), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
											}
										}
									}

								}

							}

						};


						if (getRetour_Depot_Envoye((int)m_lngSequence_ID) == false){
							clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Communiquer_Avec_Base_Radio_Lors_Retour_Depot), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, onCloseRetour);
						}
					}

				}catch (Exception e){
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}

				if (m_bolDelais_Bouton_Vehicule_En_Cours){
					Enable_Bouton_Voiture();
				}

				return bolAdresse_Precedente_Identique;

			}catch (RuntimeException e){
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

				return false;
			}

		}
		
		public static void Canceller_Porte_Arret_En_Cours(Object sTexte)
		{
			try
			{	
				// Only the first two parts are used. With two or more parts, part 0 and part 1 are
				// passed in swapped positions to the three-argument overload. With a single part,
				// it is passed as the first argument and the second is empty.
				String [] sResultat = sTexte.toString().split("\u0192");
				String sMessage = "";
				String sRaison = "";
				
				if(sResultat.length >= 2)
				{
					sMessage = sResultat[0];
					sRaison = sResultat[1];
				}
				else if(sResultat.length >= 1)
				{
					sRaison = sResultat[0];
				}
				
				Canceller_Porte_Arret_En_Cours(sRaison, sMessage, "");
			}
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		public static void Canceller_Porte_Arret_En_Cours(String sMessage)
		{
			Canceller_Porte_Arret_En_Cours(sMessage, "", "");
		}
		
		public static void Canceller_Porte_Arret_En_Cours(String sMessage, String sRaison, String sComplement)
		{	
			String sClient = "";
			try
			{
				// sClient stays empty when there is no current stop or the lookup throws, so
				// %Client% is then replaced with nothing.
				if(m_objInfo_Arret_En_Cours != null)
					sClient = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, ""));
			} 
			catch(Exception ex) {}
			
			try
			{
				sMessage = sMessage.replace("%Client%", sClient).replace("%FREETEXT%", "");
		
				// If there is no current stop this throws before sending. The empty catch then
				// leaves the button colour and m_bolCancelle_Porte_Envoye unchanged.
				objGlobal.g_objCommunication_Serveur.Envoi_Cancelle_Porte(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), sMessage, sRaison, sComplement);
			
				// View changes are posted to the UI thread so this method can be called from any
				// thread.
				objGlobal.objMain.runOnUiThread(new Runnable() 
				{
	    	    	@Override
	    	        public void run() 
	    	        {
	    	        	objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setBackgroundResource(R.drawable.bouton_maison_jaune);		
	    	        }
				});
			
				// Set once the cancellation has been handed to the server connection and the
				// button update queued.
				m_bolCancelle_Porte_Envoye = true;
	
			} 
			catch (Exception ex)
			{
			
			}
		}
	
		private static void Genere_Information_Arret_Groupe(clsInfo_Arret _Arret)
		{
			List<clsInformation_Usager_Groupe> lstInformation_Usager = new ArrayList<clsInformation_Usager_Groupe>();
			int nEmbarquement = 0;
			int nDebarquement = 0;
			try
			{
				clsInfo_Arret Arret_a_Parcourir = Trouve_Premier_Arret_Groupe(_Arret);
				int nFirst = objGlobal.m_lstInfo_Arret.indexOf(Arret_a_Parcourir);
				
				if(nFirst <= objGlobal.m_lstInfo_Arret.size() - 1)
				{
					// Inactive stops are skipped without ending the walk. The walk ends after the
					// first collected stop whose next active stop is not at an identical address.
					for (int i = nFirst; i <= (objGlobal.m_lstInfo_Arret.size() - 1); i++)
					{
						clsInfo_Arret Arret = objGlobal.m_lstInfo_Arret.get(i);
						
						if(Arret.Statut == 0 && Arret.objLiaison.Statut != 1)
						{
							lstInformation_Usager.add(new clsInformation_Usager_Groupe(Arret.TypeAdresse, clsUtils.Recupere_Variable(Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, ""), clsUtils.Recupere_Variable(Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Appareil, ""), clsUtils.Recupere_Variable(Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Est_Assis_Avant, false)));
							
							if(Arret.TypeAdresse == eType_Adresse_TA.Origine)
								nEmbarquement ++;
							else
								nDebarquement ++;							
							
							if(!Verifie_Si_Adresse_Suivante_Identique(Arret))
								break;
						}
					}
				}
				
				if(lstInformation_Usager.size() > 0)
				{
					objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setVisibility(View.VISIBLE);
					
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtEmbarquement)).setText(nEmbarquement + "  " + clsUtils.GetString(R.string.Embarquement_TA_Info_Arret_Multiple) + (nEmbarquement > 1 ? "s": ""));
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtDebarquement)).setText(nDebarquement + "  " + clsUtils.GetString(R.string.Debarquement_TA_Info_Arret_Multiple) + (nDebarquement > 1 ? "s": ""));
					
					objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						@SuppressWarnings("unchecked")
						public void onClick(View v) 
						{
							try
							{
								Ouvre_Popup_Usager_Arret_Groupe((List<clsInformation_Usager_Groupe>)objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).getTag());							
							} 
							catch (Exception ex)
							{
								
							}
						}
					});
					
					objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setOnLongClickListener(new View.OnLongClickListener() 
					{
						
						@Override
						@SuppressWarnings("unchecked")
						public boolean onLongClick(View v) 
						{
							try
							{
								modImprimante.Imprimer_TA_Usager_Arret_GroupeList("#" + objGlobal.objConfig.No_Vehicule, ((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).getText().toString(), (List<clsInformation_Usager_Groupe>)objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).getTag());
							} 
							catch (Exception ex)
							{
								
							}
							
							// Returning true consumes the long press, so the plain click popup
							// does not also open.
							return true;
						}
					});
					
					
				}
				else
				{
					objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setVisibility(View.GONE);
				}
				
				// The list is stored on the frame after the listeners are set. The listeners read
				// the tag at click time, so they always see the latest list. An empty list is
				// stored when the frame is hidden.
				objActivite_En_Cours.GetfindViewById(R.id.frame_Info_Arret_Multiple).setTag(lstInformation_Usager);				

			}
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		/**
		 * Walks back from _Arret over active stops (Statut 0) while each one still has an
		 * identical previous address. Returns the earliest stop of that run, or _Arret itself when
		 * its previous address differs or on error.
		 */
		private static clsInfo_Arret Trouve_Premier_Arret_Groupe(clsInfo_Arret _Arret)
		{
			clsInfo_Arret Arret_Precedent = null;
			clsInfo_Arret Arret_Out = _Arret;
			
			try
			{
				if(!Verifie_Si_Adresse_Precedente_Identique(_Arret))
				{
					return _Arret;
				}
				else
				{
					int nIdx = objGlobal.m_lstInfo_Arret.indexOf(_Arret);
					
					if(nIdx > 0)
					{
						// Remonte les arrêts actifs tant que l'adresse précédente est identique
						
						for (int i = (nIdx - 1); i >= 0; i--)
						{
							Arret_Precedent = null;
							
							if(objGlobal.m_lstInfo_Arret.get(i).Statut == 0)
								Arret_Precedent = objGlobal.m_lstInfo_Arret.get(i);
							else 
								continue;
							
							// Each active stop passed becomes the candidate, including the one
							// that ends the run.
							Arret_Out = Arret_Precedent;
							
							if(!Verifie_Si_Adresse_Precedente_Identique(Arret_Precedent))
								break;
						}
					}
				}
			}
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return Arret_Out;
		}
	
		/**
		 * Returns the type value of the nearest earlier stop with Statut 0. Returns -1 if _Arret
		 * is first, absent from the list, has no active stop before it, or an error occurs.
		 */
		public static int Recupere_TypeAdresse_Adresse_Precedente(clsInfo_Arret _Arret)
		{
			clsInfo_Arret Arret_Precedent = null;
			
			try 
			{
				int nIdx = objGlobal.m_lstInfo_Arret.indexOf(_Arret);
					
				if(nIdx > 0)
				{
					for (int i = (nIdx - 1); i >= 0; i--)
					{
						if(objGlobal.m_lstInfo_Arret.get(i).Statut == 0)
						{
							Arret_Precedent = objGlobal.m_lstInfo_Arret.get(i); 
							break;
						}					
					}
				}
				
				if(Arret_Precedent != null)
					return Arret_Precedent.TypeAdresse.getValue();
				else
					return -1;
			}
			catch (Exception ex) 
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return -1;
		}
		
		public static Boolean Verifie_Si_Adresse_Precedente_Identique(clsInfo_Arret _Arret)
		{
			Boolean Reponse = false;
			clsInfo_Arret Arret_Precedent = null;
			
			try 
			{
				int nIdx = objGlobal.m_lstInfo_Arret.indexOf(_Arret);
					
				if(nIdx > 0)
				{
					for (int i = (nIdx - 1); i >= 0; i--)
					{
						if(objGlobal.m_lstInfo_Arret.get(i).Statut == 0)
						{
							Arret_Precedent = objGlobal.m_lstInfo_Arret.get(i); 
							break;
						}					
					}
				}
				
				if(Arret_Precedent != null)
				{
					// The fallbacks "1" and "2" differ so that two stops both lacking an address
					// never compare equal.
					String sCompare_Adresse_Arret = "1";
					String sCompare_Adresse_Arret_Precedent = "2";
					
					// Condition de recherche
						
					if(_Arret.TypeAdresse == eType_Adresse_TA.Origine )
						sCompare_Adresse_Arret = clsUtils.Recupere_Variable(_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "1");							
						
					if(_Arret.TypeAdresse == eType_Adresse_TA.Destination )
					 	sCompare_Adresse_Arret = clsUtils.Recupere_Variable(_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "1");
					
					if(Arret_Precedent.TypeAdresse == eType_Adresse_TA.Origine )
						sCompare_Adresse_Arret_Precedent = clsUtils.Recupere_Variable(Arret_Precedent.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "2");
					
					if(Arret_Precedent.TypeAdresse == eType_Adresse_TA.Destination )
						sCompare_Adresse_Arret_Precedent = clsUtils.Recupere_Variable(Arret_Precedent.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "2");
	
					
					// Exact coordinate equality is used only when all four values are non-zero.
					// Otherwise the stored address strings are compared. Same coordinates count as
					// identical with the same non-zero NoBlock, or with equal Heure and
					// Heure_Depart.
					if (_Arret.Latitude != 0 && Arret_Precedent.Latitude != 0 && _Arret.Longitude != 0 && Arret_Precedent.Longitude != 0)
					{
						if(_Arret.Latitude == Arret_Precedent.Latitude && _Arret.Longitude == Arret_Precedent.Longitude && _Arret.NoBlock != 0 && _Arret.NoBlock == Arret_Precedent.NoBlock)
							Reponse =  true;
						else if(_Arret.Latitude == Arret_Precedent.Latitude && _Arret.Longitude == Arret_Precedent.Longitude && _Arret.Heure.equals(Arret_Precedent.Heure) && _Arret.Heure_Depart.equals(Arret_Precedent.Heure_Depart))
							Reponse = true;
					}
					else
					{
						// Only reached when a coordinate is 0. The address picked for each side
						// depends on its own Origine/Destination type. The block number compared
						// is that of m_objInfo_Arret_En_Cours, not of _Arret, so a null current
						// stop throws here, is logged, and the method returns false.
						if(sCompare_Adresse_Arret.equals(sCompare_Adresse_Arret_Precedent) && m_objInfo_Arret_En_Cours.NoBlock == Arret_Precedent.NoBlock  )
							Reponse = true;
					}
				}
					
			} 
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return Reponse;
		}
		
	
		public static Boolean Verifie_Si_Adresse_Suivante_Identique(clsInfo_Arret _Arret)
		{
			Boolean Reponse = false;
			clsInfo_Arret Arret_Suivant = null;
			
			try 
			{
				int nIdx = objGlobal.m_lstInfo_Arret.indexOf(_Arret);
					
				if(nIdx < objGlobal.m_lstInfo_Arret.size() - 1)
				{
					for (int i = (nIdx + 1); i <= objGlobal.m_lstInfo_Arret.size() - 1; i++)
					{
						// This also skips stops whose objLiaison has Statut 1, matching the filter
						// of the forward walk in Genere_Information_Arret_Groupe.
						if(objGlobal.m_lstInfo_Arret.get(i).Statut == 0 && objGlobal.m_lstInfo_Arret.get(i).objLiaison.Statut != 1)
						{
							Arret_Suivant = objGlobal.m_lstInfo_Arret.get(i); 
							break;
						}					
					}
				}
				
				if (Arret_Suivant != null)
				{
					String sCompare_Adresse_Arret = "1";
					String sCompare_Adresse_Arret_Suivant = "2";
					
					// Condition de recherche
						
					if(_Arret.TypeAdresse == eType_Adresse_TA.Origine )
						sCompare_Adresse_Arret = clsUtils.Recupere_Variable(_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "1");							
						
					if(_Arret.TypeAdresse == eType_Adresse_TA.Destination )
					 	sCompare_Adresse_Arret = clsUtils.Recupere_Variable(_Arret.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "1");
					
					if(Arret_Suivant.TypeAdresse == eType_Adresse_TA.Origine )
						sCompare_Adresse_Arret_Suivant = clsUtils.Recupere_Variable(Arret_Suivant.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Origine, "2");
					
					if(Arret_Suivant.TypeAdresse == eType_Adresse_TA.Destination )
						sCompare_Adresse_Arret_Suivant = clsUtils.Recupere_Variable(Arret_Suivant.hmSequence_Data, eListe_Variable_Transport_Adapte.Adresse_Destination, "2");
	
					
					if (_Arret.Latitude != 0 && Arret_Suivant.Latitude != 0 && _Arret.Longitude != 0 && Arret_Suivant.Longitude != 0)
					{
						if(_Arret.Latitude == Arret_Suivant.Latitude && _Arret.Longitude == Arret_Suivant.Longitude && _Arret.NoBlock != 0 && _Arret.NoBlock == Arret_Suivant.NoBlock)
							Reponse =  true;
						else if(_Arret.Latitude == Arret_Suivant.Latitude && _Arret.Longitude == Arret_Suivant.Longitude && _Arret.Heure.equals(Arret_Suivant.Heure) && _Arret.Heure_Depart.equals(Arret_Suivant.Heure_Depart))
							Reponse = true;
					}
					else
					{
						if(sCompare_Adresse_Arret.equals(sCompare_Adresse_Arret_Suivant) && m_objInfo_Arret_En_Cours.NoBlock == Arret_Suivant.NoBlock  )
							Reponse = true;
					}
				}
					
			} 
			catch(RuntimeException ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return Reponse;
		}
	
		public static void Ajoute_Remarque_Arret_En_Cours(final String sTexte)
		{
			
			String sClient = "";
			
			
			
			try
			{
				if(sTexte.contains("FREETEXT"))
				{
					// In the prompt text the FREETEXT marker is shown as a space. On OK, the
					// marker becomes a line break followed by the typed input. The marker-free
					// template is sent as the last argument.
					new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Titre_TA_Remarque_Activite), sTexte.replace("FREETEXT", " "), InputType.TYPE_CLASS_TEXT, false)
					{
						@Override
						public boolean onOkClicked(String input) 
						{
							// Empty input sends nothing, but returning true still closes the
							// prompt.
							if(!input.isEmpty())
							{
							    String sRemarque = sTexte.replace("FREETEXT", "\n") + input;
							    
							    objGlobal.g_objCommunication_Serveur.Envoi_Remarque_SequenceData(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), m_objInfo_Arret_En_Cours.TypeAdresse, sRemarque, sTexte.replace("FREETEXT", ""));
							}
						    
							return true;
						}
						
						@Override
						public boolean onCancelClicked() 
						{
	
							return false;
						}
					}.show();
					
					// The prompt path must not fall through to the direct send below.
					return;
				}				
			} 
	
			catch (Exception ex)
			{
				
			}
			
			try 
			{
				
				if(m_objInfo_Arret_En_Cours != null)
					sClient = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.Matricule, ""));
			}
			catch (Exception ex)  {}
			
			try
			{
				
				String sMessage = sTexte.replace("%Client%", sClient);
		
				objGlobal.g_objCommunication_Serveur.Envoi_Remarque_SequenceData(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, eListe_Variable_Transport_Adapte.SequenceData_ID, 0), m_objInfo_Arret_En_Cours.TypeAdresse, sMessage, "");
			}
			catch(Exception ex)
			{
			
			}
		
		}

        /**
         * Opens the cancellation flow that matches the configuration for the current stop, for
         * boarding (true) or drop-off (false). The flow is either a button dialog or a chain of
         * confirmation boxes.
         */
        public static void Ouvre_Choix_Cancellation(Boolean pbolMode_Embarquement, String pStrTypeAnnulation) {
            try {
                // Valider selon le type de schéma s'il faut ouvrir le choix ou non
                boolean bolCancellation_Normal = true;
                // Any configured entry whose Type matches marks this as a configured (non-normal)
                // cancellation. An empty list keeps the normal path.
                for (objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_Refus_MDT_TA : objGlobal.m_lstListe_Message_Annulation_MDT_TA.values()) {
                    if (objMessage_Refus_MDT_TA.Type.equals(pStrTypeAnnulation)) {
                        bolCancellation_Normal = false;
                        break;
                    }
                }

                // The configurable button dialog is used only under Schema_1 and only for a type
                // that has entries. Otherwise the configuration-based branches below apply.
                if (objGlobal.strType_Schema_Message_Annulation.equals("Schema_1") && !bolCancellation_Normal) {
                    LinearLayout frame_droite = (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
                    LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    m_objDialog_Choix_Cancellation = new clsDialog(frame_droite.getContext());
                    View objView = inflater.inflate(R.layout.ta_choix_bouton_annuler, null);
                    objView.setBackgroundColor(frame_droite.getResources().getColor(R.color.RosyBrown));
                    m_objDialog_Choix_Cancellation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The minimum content size is the frame size less ScaleWidth(30) horizontally
                    // and less ScaleHeight(12) vertically, where 1 * 8 + 4 * 1 = 12.
                    m_objDialog_Choix_Cancellation.setContentView_With_Minimum_Size(objView, frame_droite.getWidth() - ScaleWidth(30), frame_droite.getHeight() - ScaleHeight((1 * 8) + (4 * 1)));

                    final Button objButton_1 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_1);
                    final Button objButton_2 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_2);
                    final Button objButton_3 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_3);
                    final Button objButton_4 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_4);

                    // The timer bar is visible only while the absence-delay thread is alive.
                    if (m_thread_apres_confirmation_Absence_delai_fermeture != null && m_thread_apres_confirmation_Absence_delai_fermeture.isAlive()) {
                        m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent).setVisibility(View.VISIBLE);
                    } else {
                        m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent).setVisibility(View.GONE);
                    }

                    // The lookup key is the cancellation type, a dash, the button number 1 to 4,
                    // then E for boarding or D for drop-off. For example, type "A", button 2,
                    // boarding gives "A-2E". A missing key leaves that button hidden.
                    final objGlobal.clsListe_Message_Annulation_MDT_TA objListe_Message_Annulation_MDT_TA_1 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pStrTypeAnnulation + "-1" + (pbolMode_Embarquement ? "E" : "D"));
                    final objGlobal.clsListe_Message_Annulation_MDT_TA objListe_Message_Annulation_MDT_TA_2 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pStrTypeAnnulation + "-2" + (pbolMode_Embarquement ? "E" : "D"));
                    final objGlobal.clsListe_Message_Annulation_MDT_TA objListe_Message_Annulation_MDT_TA_3 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pStrTypeAnnulation + "-3" + (pbolMode_Embarquement ? "E" : "D"));
                    final objGlobal.clsListe_Message_Annulation_MDT_TA objListe_Message_Annulation_MDT_TA_4 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pStrTypeAnnulation + "-4" + (pbolMode_Embarquement ? "E" : "D"));
                    // All four buttons start hidden. Only buttons that have a configured entry for
                    // this type and mode are shown.
                    objButton_1.setVisibility(View.GONE);
                    objButton_2.setVisibility(View.GONE);
                    objButton_3.setVisibility(View.GONE);
                    objButton_4.setVisibility(View.GONE);
                    if (pbolMode_Embarquement) {
                        // ANNULATION EMBARQUEMENT
                        if (objListe_Message_Annulation_MDT_TA_1 != null) {
                            objButton_1.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_1.Bouton_Text.isEmpty())
                                objButton_1.setText(objListe_Message_Annulation_MDT_TA_1.Bouton_Text);
                            else
                                objButton_1.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_1));
                            // Desactive_Si_Annulation_Porte_Envoye == 1 disables the button once a
                            // door cancellation has been sent. A value of -1 disables it until one
                            // has been sent. Any other value leaves it enabled.
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_1.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_1.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_1.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_1.setEnabled(false);
                            } else {
                                objButton_1.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_2 != null) {
                            objButton_2.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_2.Bouton_Text.isEmpty())
                                objButton_2.setText(objListe_Message_Annulation_MDT_TA_2.Bouton_Text);
                            else
                                objButton_2.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_2));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_2.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_2.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_2.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_2.setEnabled(false);
                            } else {
                                objButton_2.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_3 != null) {
                            objButton_3.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_3.Bouton_Text.isEmpty())
                                objButton_3.setText(objListe_Message_Annulation_MDT_TA_3.Bouton_Text);
                            else
                                objButton_3.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_3));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_3.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_3.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_3.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_3.setEnabled(false);
                            } else if (m_thread_apres_confirmation_Absence_delai_fermeture != null && m_thread_apres_confirmation_Absence_delai_fermeture.isAlive()) {
                                objButton_3.setEnabled(false);
                            } else {
                                objButton_3.setEnabled(true);
                            }

                        }
                        if (objListe_Message_Annulation_MDT_TA_4 != null) {
                            objButton_4.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_4.Bouton_Text.isEmpty())
                                objButton_4.setText(objListe_Message_Annulation_MDT_TA_4.Bouton_Text);
                            else
                                objButton_4.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_4));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_4.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_4.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_4.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_4.setEnabled(false);
                            } else {
                                objButton_4.setEnabled(true);
                            }
                        }
                    } else {
                        // ANNULATION DEBARQUEMENT
                        if (objListe_Message_Annulation_MDT_TA_1 != null) {
                            objButton_1.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_1.Bouton_Text.isEmpty())
                                objButton_1.setText(objListe_Message_Annulation_MDT_TA_1.Bouton_Text);
                            else
                                objButton_1.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_1));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_1.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_1.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_1.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_1.setEnabled(false);
                            } else {
                                objButton_1.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_2 != null) {
                            objButton_2.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_2.Bouton_Text.isEmpty())
                                objButton_2.setText(objListe_Message_Annulation_MDT_TA_2.Bouton_Text);
                            else
                                objButton_2.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_2));
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_2.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_2.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_2.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_2.setEnabled(false);
                            } else {
                                objButton_2.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_3 != null) {
                            objButton_3.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_3.Bouton_Text.isEmpty())
                                objButton_3.setText(objListe_Message_Annulation_MDT_TA_3.Bouton_Text);
                            else
                                objButton_3.setText("");
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_3.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_3.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_3.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_3.setEnabled(false);
                            } else {
                                objButton_3.setEnabled(true);
                            }
                        }
                        if (objListe_Message_Annulation_MDT_TA_4 != null) {
                            objButton_4.setVisibility(View.VISIBLE);
                            if (!objListe_Message_Annulation_MDT_TA_4.Bouton_Text.isEmpty())
                                objButton_4.setText(objListe_Message_Annulation_MDT_TA_4.Bouton_Text);
                            else
                                objButton_4.setText("");
                            if (m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_4.Desactive_Si_Annulation_Porte_Envoye == 1) {
                                objButton_4.setEnabled(false);
                            } else if (!m_bolCancelle_Porte_Envoye && objListe_Message_Annulation_MDT_TA_4.Desactive_Si_Annulation_Porte_Envoye == -1) {
                                objButton_4.setEnabled(false);
                            } else {
                                objButton_4.setEnabled(true);
                            }
                        }
                    }

                    objButton_1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 1
                            Button_Annulation_onClick(objListe_Message_Annulation_MDT_TA_1, objButton_1, objButton_2, objButton_3, objButton_4);
                        }
                    });
                    objButton_2.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 2
                            Button_Annulation_onClick(objListe_Message_Annulation_MDT_TA_2, objButton_1, objButton_2, objButton_3, objButton_4);

                            // Button 2 stops the absence-delay wait after its own handling has
                            // run.
                            if (m_thread_apres_confirmation_Absence_delai_fermeture != null && m_thread_apres_confirmation_Absence_delai_fermeture.isAlive()) {
                                m_thread_apres_confirmation_Absence_delai_fermeture.interrupt();
                            }
                        }
                    });
                    objButton_3.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 3
                            Button_Annulation_onClick(objListe_Message_Annulation_MDT_TA_3, objButton_1, objButton_2, objButton_3, objButton_4);
                        }
                    });
                    objButton_4.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 4
                            Button_Annulation_onClick(objListe_Message_Annulation_MDT_TA_4, objButton_1, objButton_2, objButton_3, objButton_4);
                        }
                    });
                    m_objDialog_Choix_Cancellation.setCancelable(false);
                    // Touching outside the dialog closes it.
                    m_objDialog_Choix_Cancellation.setCanceledOnTouchOutside(true);

                    // The dialog is shown only if at least one button ended up visible. With no
                    // matching entries it is built but never displayed.
                    if (objButton_1.getVisibility() == View.VISIBLE || objButton_2.getVisibility() == View.VISIBLE || objButton_3.getVisibility() == View.VISIBLE || objButton_4.getVisibility() == View.VISIBLE) {
                        m_objDialog_Choix_Cancellation.show(frame_droite, frame_droite.getWidth(), frame_droite.getHeight());
                    }
                } else if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL || objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.RTL && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC || objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL_Chartrand) {
                    // STL ou RTL
                    LinearLayout frame_droite = (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
                    LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    m_objDialog_Choix_Cancellation = new clsDialog(frame_droite.getContext());
                    View objView = inflater.inflate(R.layout.ta_choix_bouton_annuler, null);
                    objView.setBackgroundColor(frame_droite.getResources().getColor(R.color.RosyBrown));
                    m_objDialog_Choix_Cancellation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    m_objDialog_Choix_Cancellation.setContentView_With_Minimum_Size(objView, frame_droite.getWidth() - ScaleWidth(30), frame_droite.getHeight() - ScaleHeight((1 * 8) + (4 * 1)));

                    final Button objButton_1 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_1);
                    final Button objButton_2 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_2);
                    final Button objButton_3 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_3);
                    final Button objButton_4 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_4);

                    // Listeners read the tag at click time, so the tags set further down are the
                    // ones sent.
                    objButton_1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 1
                            Canceller_Porte_Arret_En_Cours(objButton_1.getTag().toString());
                            m_objDialog_Choix_Cancellation.dismiss();
                        }
                    });
                    objButton_2.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 2
                            Canceller_Porte_Arret_En_Cours(objButton_2.getTag().toString());
                            m_objDialog_Choix_Cancellation.dismiss();
                        }
                    });
                    objButton_3.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 3
                            Canceller_Porte_Arret_En_Cours(objButton_3.getTag().toString());
                            m_objDialog_Choix_Cancellation.dismiss();
                        }
                    });
                    objButton_4.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancellation 4
                            Canceller_Porte_Arret_En_Cours(objButton_4.getTag().toString());
                            m_objDialog_Choix_Cancellation.dismiss();
                        }
                    });
                    if (pbolMode_Embarquement) {
                        // ANNULATION EMBARQUEMENT
                        objButton_1.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_1));
                        objButton_1.setTag(GetString(R.string.Text_Annulation_Embarquement_TA_Bouton_1));
                        objButton_2.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_2));
                        objButton_2.setTag(GetString(R.string.Text_Annulation_Embarquement_TA_Bouton_2));
                        objButton_3.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_3));
                        objButton_3.setTag(GetString(R.string.Text_Annulation_Embarquement_TA_Bouton_3));
                        objButton_4.setText(GetString(R.string.Titre_Annulation_Embarquement_TA_Bouton_4));
                        objButton_4.setTag(GetString(R.string.Text_Annulation_Embarquement_TA_Bouton_4));
                    } else {
                        // ANNULATION DEBARQUEMENT
                        objButton_1.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_1));
                        objButton_1.setTag(GetString(R.string.Text_Annulation_Debarquement_TA_Bouton_1));
                        objButton_2.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_2));
                        objButton_2.setTag(GetString(R.string.Text_Annulation_Debarquement_TA_Bouton_2));
                        // In drop-off mode only the first two buttons exist; 3 and 4 never receive
                        // a tag and stay hidden.
                        objButton_3.setVisibility(View.GONE);
                        objButton_4.setVisibility(View.GONE);
                    }
                    m_objDialog_Choix_Cancellation.setCancelable(false);
                    m_objDialog_Choix_Cancellation.setCanceledOnTouchOutside(true);
                    m_objDialog_Choix_Cancellation.show(frame_droite, frame_droite.getWidth(), frame_droite.getHeight());
                } else if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STAC) {
                    // Under the STAC design this does nothing unless the server name starts with
                    // "STAC TU".
                    if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.STAC && !objGlobal.objConfig.Serveur_Nom.startsWith("STAC TU")) {
                        return;
                    }
                    // A confirmed STAC cancellation moves on to the next trip without sending a
                    // door cancellation to the server.
                    clsUtils.ionClose objReponse_Confirmation_Annulation_STAC = new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer intResultat) {
                            if (intResultat == 1) {
                                // The status change and the next-trip step are posted to the UI
                                // thread, whatever thread delivers the answer.
                                objGlobal.objMain.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The current stop and its linked stop are marked 1 only
                                        // while btnVoiture_Click runs, then restored. Both get the
                                        // current stop's original status, so the linked stop does
                                        // not get back its own earlier value.
                                        int intStatut_Origine = m_objInfo_Arret_En_Cours.Statut;
                                        m_objInfo_Arret_En_Cours.Statut = 1;
                                        m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                        Compteur_Virtuel_TA.Set_Attendre_Loop();
                                        // Prochain déplacement
                                        btnVoiture_Click(false);
                                        m_objInfo_Arret_En_Cours.Statut = intStatut_Origine;
                                        m_objInfo_Arret_En_Cours.objLiaison.Statut = intStatut_Origine;
                                    }
                                });
                            }
                        }
                    };

                    String strClient_Info = "";
                    // The client suffix reads " <name>, #<matricule>", and Nom_Propre is applied
                    // to the whole combined text. Without a current stop the prompt ends with just
                    // "?".
                    if (m_objInfo_Arret_En_Cours != null)
                        strClient_Info = " " + clsUtils.Nom_Propre(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, ""));

                    clsUtils.Msgbox(GetString(R.string.Titre_Annulation_TA_Client) + strClient_Info + "?", clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objReponse_Confirmation_Annulation_STAC);
                } else if (objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STM && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC) {
                    if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM) {
                        final clsUtils.ionClose objReponse_Confirmation_Annulation_Final = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer intResultat) {
                                if (intResultat == 1) {
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Envoi l'annulation au serveur
                                            objGlobal.g_objCommunication_Serveur.Envoi_Cancelle_Porte(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, 0), "");
                                            // On this path the stop gets 0 and its linked stop
                                            // gets 1, while the sequence data status is set to 1.
                                            // btnVoiture_Click follows only after the driver
                                            // closes the call-dispatch notice, whatever the
                                            // answer.
                                            m_objInfo_Arret_En_Cours.Statut = 0;
                                            m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                            Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
                                            clsUtils.Msgbox(GetString(R.string.Titre_Contacter_Centrale_Annulation_TA_Client), clsEnum.eType_Couleur_MessageBox.Rouge, false, null, new clsUtils.ionClose() {
                                                @Override
                                                public void onClose(Integer intResultat) {
                                                    btnVoiture_Click(false);
                                                }
                                            });
                                        }
                                    });

                                }
                            }
                        };

                        // Answering No to "billable" still cancels, by going straight to the final
                        // step without asking for an amount.
                        final clsUtils.ionClose objReponse_Confirmation_Annulation_Facturable = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer intResultat) {
                                if (intResultat == 1) {
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Titre_Nouveau_Prix), "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true) {
                                                @Override
                                                public boolean onOkClicked(String pstrMontant) {
                                                    try {
                                                        // Empty input sends nothing and does not cancel. The
                                                        // prompt still returns true.
                                                        if (!pstrMontant.isEmpty()) {
                                                            double dblMontant = 0;
                                                            try {
                                                                // A "$" is stripped first, so "$12.50" gives 12.5.
                                                                // If parsing fails, the amount stays 0 and the
                                                                // existing amount is still resent.
                                                                dblMontant = Double.parseDouble(pstrMontant.replace("$", ""));
                                                            } catch (RuntimeException e) {
                                                                Log_Erreur("Montant: " + pstrMontant + " " + e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                                            }

                                                            // The entered amount is added to the late-cancel
                                                            // amount already stored, not substituted for it. For
                                                            // example, 10 stored plus 5 entered stores and sends
                                                            // 15. This uses m_hmSequence and m_lngSequence_ID,
                                                            // not the current stop's data.
                                                            dblMontant += Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, 0d);
                                                            // Modifier le montant de l'annulation
                                                            Set_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, dblMontant);
                                                            objGlobal.g_objCommunication_Serveur.Envoi_Change_Montant_Annulation_Tardive(m_lngSequence_ID, dblMontant);

                                                            // Calling the final step directly with 1 skips its
                                                            // own confirmation, since the driver has already
                                                            // confirmed.
                                                            objReponse_Confirmation_Annulation_Final.onClose(1);
                                                        }
                                                    } catch (RuntimeException e) {
                                                        Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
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

                                } else {
                                    objReponse_Confirmation_Annulation_Final.onClose(1);
                                }
                            }
                        };

                        final clsUtils.ionClose objReponse_Confirmation = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer intResultat) {
                                if (intResultat == 1) {
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            clsUtils.Msgbox(GetString(R.string.Titre_Annulation_TA_Facturable), clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objReponse_Confirmation_Annulation_Facturable);
                                        }
                                    });

                                }
                            }
                        };

                        String strClient_Info = "";
                        if (m_objInfo_Arret_En_Cours != null)
                            strClient_Info = " " + clsUtils.Nom_Propre(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, ""));

                        // With amount entry enabled, the chain is confirm, then billable, then
                        // amount, then final. Otherwise it is confirm, then final.
                        clsUtils.Msgbox(GetString(R.string.Titre_Annulation_TA_Client) + strClient_Info + "?", clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objGlobal.objConfig.TA_MDT_Active_Saisie_Montant_Annulation_Tardive ? objReponse_Confirmation : objReponse_Confirmation_Annulation_Final);
                    } else {
                        // Without TA_MDT_Active_Annulation_Porte, this path does nothing at all.
                        if (objGlobal.objConfig.TA_MDT_Active_Annulation_Porte) {
                            clsUtils.ionClose objReponse_Confirmation_Annulation = new clsUtils.ionClose() {
                                @Override
                                public void onClose(Integer intResultat) {
                                    if (intResultat == 1) {
                                        objGlobal.objMain.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Envoi l'annulation au serveur
                                                objGlobal.g_objCommunication_Serveur.Envoi_Cancelle_Porte(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, 0), "");

                                                // Unlike the STM path, the stop itself is marked 1
                                                // here. Both stops' sequence data are set to 1.
                                                m_objInfo_Arret_En_Cours.Statut = 1;
                                                m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                                Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
                                                Set_Variable(m_objInfo_Arret_En_Cours.objLiaison.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);

                                                // Prochain déplacement
                                                btnVoiture_Click(false);
                                            }
                                        });
                                    }
                                }
                            };

                            String strClient_Info = "";
                            if (m_objInfo_Arret_En_Cours != null)
                                strClient_Info = " " + clsUtils.Nom_Propre(Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "") + ", #" + Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, ""));

                            clsUtils.Msgbox(GetString(R.string.Titre_Annulation_TA_Client) + strClient_Info + "?", clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objReponse_Confirmation_Annulation);
                        }
                    }
                } else {
                    // Default dialog with fixed captions and tags. Boarding offers the absence
                    // workflow, and drop-off offers two resource-based choices.
                    LinearLayout frame_droite = (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);
                    LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    m_objDialog_Choix_Cancellation = new clsDialog(frame_droite.getContext());
                    View objView = inflater.inflate(R.layout.ta_choix_bouton_annuler, null);
                    objView.setBackgroundColor(frame_droite.getResources().getColor(R.color.RosyBrown));
                    m_objDialog_Choix_Cancellation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    m_objDialog_Choix_Cancellation.setContentView_With_Minimum_Size(objView, frame_droite.getWidth() - ScaleWidth(30), frame_droite.getHeight() - ScaleHeight((1 * 8) + (4 * 1)));

                    final Button objButton_1 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_1);
                    final Button objButton_2 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_2);
                    final Button objButton_3 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_3);
                    final Button objButton_4 = m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_4);

                    if (pbolMode_Embarquement) {
                        // ANNULATION EMBARQUEMENT
                        objButton_1.setText("Client absent");
                        objButton_1.setTag("SIG_CLIABS\u0192Chauffeur signale une absence client et attend votre autorisation avant de procéder (client [%Client%], chauffeur [%Vehicule%])");
                        objButton_2.setText("Annuler l'absence");
                        objButton_2.setTag("ANN_CLIABS\u0192Chauffeur annule l’absence et procède à l’embarquement du client (client [%Client%], chauffeur [%Vehicule%])");
                        // "Cancel absence" and "Confirm absence" stay disabled until an absence
                        // has been signaled.
                        objButton_2.setEnabled(false);
                        objButton_3.setText("Confirmer l'absence");
                        objButton_3.setTag("CON_CLIABS\u0192Chauffeur confirme l’absence du client et poursuit sa route (client [%Client%], chauffeur [%Vehicule%])");
                        objButton_3.setEnabled(false);
                        objButton_4.setText("Client annule à la porte");
                        objButton_4.setTag("CLIANNPO\u0192Chauffeur signale que le client a annulé son déplacement (client [%Client%], chauffeur [%Vehicule%])");

                        // Once a door cancellation has been sent, only cancelling or confirming
                        // the absence is offered.
                        if (m_bolCancelle_Porte_Envoye) {
                            objButton_1.setEnabled(false);
                            objButton_2.setEnabled(true);
                            objButton_3.setEnabled(true);
                        }
                    } else {
                        // ANNULATION DEBARQUEMENT
                        objButton_1.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_1));
                        // Drop-off tags have an empty code before the separator.
                        objButton_1.setTag("\u0192" + GetString(R.string.Text_Annulation_Debarquement_TA_Bouton_1));
                        objButton_2.setText(GetString(R.string.Titre_Annulation_Debarquement_TA_Bouton_2));
                        objButton_2.setTag("\u0192" + GetString(R.string.Text_Annulation_Debarquement_TA_Bouton_2));
                        objButton_3.setVisibility(View.GONE);
                        objButton_4.setVisibility(View.GONE);
                    }
                    // The boxed parameter is copied into a final primitive so the click listeners
                    // below can capture it.
                    final boolean boolMode_Embarquement = pbolMode_Embarquement;
                    objButton_1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (boolMode_Embarquement) {
                                final clsUtils.ionClose objReponse_Confirmer_Client_Absent = new clsUtils.ionClose() {
                                    @Override
                                    public void onClose(Integer intResultat) {
                                        if (intResultat == 1) {
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Canceller_Porte_Arret_En_Cours(objButton_1.getTag());
                                                    // The waiting message is kept in a public field, and
                                                    // the choice dialog stays open.
                                                    m_objDialogRef_Msgbox_Cancellation = clsUtils.Msgbox(GetString(R.string.Affirmation_Patienter_Tentons_Rejoindre_Client), clsEnum.eType_Couleur_MessageBox.Turquoise, false, (Object) null);
                                                    // After signaling, the driver can only cancel or
                                                    // confirm the absence.
                                                    objButton_1.setEnabled(false);
                                                    objButton_2.setEnabled(true);
                                                    objButton_3.setEnabled(true);
                                                }
                                            });
                                        }
                                    }
                                };

                                // This starts true, so the "wait for the scheduled time" message
                                // wins unless a time window is present and parses. A missing or
                                // malformed Plage_Horaire therefore blocks the absence request,
                                // and the dialog closes.
                                Boolean bolMessageAvant_Heure_Prevu = true;
                                float fltMeters_Distance_Arret = 0;
                                try {
                                    Location location_Arret = clsUtils.Cree_Location(m_objInfo_Arret_En_Cours.Latitude, m_objInfo_Arret_En_Cours.Longitude);
                                    fltMeters_Distance_Arret = Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), location_Arret);
                                } catch (Exception e) {

                                }

                                try {
                                    // Plage horaire
                                    // Si l'heure actuelle précède le début de la plage horaire, on demande d'attendre l'heure prévue
                                    double dblHeure_Courante = Double.parseDouble((new SimpleDateFormat("HHmm")).format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                                    String strPlage_Horaire = Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Plage_Horaire, "");
                                    if (!strPlage_Horaire.isEmpty() && strPlage_Horaire.contains("-")) {
                                        // "14:25 - 14:39"
                                        double dblHeure_Minimum = Double.parseDouble(strPlage_Horaire.split("-")[0].replace(":", "").trim());
                                        bolMessageAvant_Heure_Prevu = dblHeure_Courante < dblHeure_Minimum && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC;
                                    }
                                } catch (Exception e) {
                                    Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
                                }

                                // Too early: the dialog closes and nothing is sent.
                                if (bolMessageAvant_Heure_Prevu) {
                                    clsUtils.Msgbox(GetString(R.string.Affirmation_Avance_Patienter_Heure_Prevu), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
                                    m_objDialog_Choix_Cancellation.dismiss();
                                } else {

                                    // S'assurer que le chauffeur soit assez près de l'arrêt
                                    if (fltMeters_Distance_Arret == 0 || fltMeters_Distance_Arret > objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS) {
                                        clsUtils.Msgbox(GetString(R.string.Text_TA_Question_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objReponse_Confirmer_Client_Absent);
                                    } else {
                                        clsUtils.Msgbox(GetString(R.string.Confirmation_Etes_Vous_Sur_Signaler_Demande_Absence), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objReponse_Confirmer_Client_Absent);
                                    }
                                }
                            } else {
                                Canceller_Porte_Arret_En_Cours(objButton_1.getTag());
                                m_objDialog_Choix_Cancellation.dismiss();
                            }
                        }
                    });
                    objButton_2.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            Canceller_Porte_Arret_En_Cours(objButton_2.getTag());
                            m_objDialog_Choix_Cancellation.dismiss();
                            // Clearing the flag means the next opening offers "Client absent"
                            // again, with buttons 2 and 3 disabled.
                            m_bolCancelle_Porte_Envoye = false;
                        }
                    });
                    objButton_3.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (boolMode_Embarquement) {
                                final clsUtils.ionClose objReponse_Confirmer_Absence_Client = new clsUtils.ionClose() {
                                    @Override
                                    public void onClose(Integer intResultat) {
                                        if (intResultat == 1) {
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Canceller_Porte_Arret_En_Cours(objButton_3.getTag());
                                                    m_objDialog_Choix_Cancellation.dismiss();
                                                    // A confirmed absence marks the stop 0 and the
                                                    // linked stop 1, and sets Mode_Paiement_Valider to
                                                    // true before moving on to the next trip.
                                                    m_objInfo_Arret_En_Cours.Statut = 0;
                                                    m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                                    Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
                                                    Set_Variable(m_objInfo_Arret_En_Cours.objLiaison.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
                                                    Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, true);

                                                    // Prochain déplacement
                                                    btnVoiture_Click(false);
                                                }
                                            });
                                        }
                                    }
                                };

                                clsUtils.Msgbox("Êtes-vous sur de vouloir confirmer l'absence?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objReponse_Confirmer_Absence_Client);
                            } else {
                                Canceller_Porte_Arret_En_Cours(objButton_3.getTag());
                                m_objDialog_Choix_Cancellation.dismiss();
                            }
                        }
                    });
                    objButton_4.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (boolMode_Embarquement) {
                                final clsUtils.ionClose objReponse_Annule_Client_Porte = new clsUtils.ionClose() {
                                    @Override
                                    public void onClose(Integer intResultat) {
                                        if (intResultat == 1) {
                                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Canceller_Porte_Arret_En_Cours(objButton_4.getTag());
                                                    m_objDialog_Choix_Cancellation.dismiss();
                                                    // A cancellation at the door updates status exactly
                                                    // like a confirmed absence.
                                                    m_objInfo_Arret_En_Cours.Statut = 0;
                                                    m_objInfo_Arret_En_Cours.objLiaison.Statut = 1;
                                                    Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
                                                    Set_Variable(m_objInfo_Arret_En_Cours.objLiaison.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
                                                    Set_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, true);

                                                    // Prochain déplacement
                                                    btnVoiture_Click(false);
                                                }
                                            });
                                        }
                                    }
                                };
                                clsUtils.Msgbox("Êtes-vous certain de vouloir annuler ce déplacement?", clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objReponse_Annule_Client_Porte);
                            } else {
                                Canceller_Porte_Arret_En_Cours(objButton_4.getTag());
                            }
                        }
                    });

                    m_objDialog_Choix_Cancellation.setCancelable(false);
                    m_objDialog_Choix_Cancellation.setCanceledOnTouchOutside(true);
                    m_objDialog_Choix_Cancellation.show(frame_droite, frame_droite.getWidth(), frame_droite.getHeight());
                }
            } catch (RuntimeException e) {
                Log_Erreur(e.toString(), print_StackTrace(e.getStackTrace()));
            }
        }
		
		/**
		 * Runs the checks in order: too early, distance, confirmation message, optional free text,
		 * then the final action. Any check that fails stops the chain. A null entry does nothing.
		 */
		private static void Button_Annulation_onClick(objGlobal.clsListe_Message_Annulation_MDT_TA pobjListe_Message_Annulation_MDT_TA, Button pobjButton_1, Button pobjButton_2, Button pobjButton_3, Button pobjButton_4){
			try{
				// Stays empty unless the free-text prompt fills it.
				final RefObject<String> pstrBouton_Message = new RefObject<String>("");
				
				if(pobjListe_Message_Annulation_MDT_TA == null)
					return;

				// Acts only on response 1. Annulation_MDT and Annulation_Temporaire_MDT close out
				// the stop; every other action only sends the cancellation and refreshes the
				// buttons.
				clsUtils.ionClose objReponse_Final = new clsUtils.ionClose(){
					@Override
					public void onClose(Integer reponse){
						if(reponse == 1){
							if(!pobjListe_Message_Annulation_MDT_TA.Action.equals("Annulation_MDT") && !pobjListe_Message_Annulation_MDT_TA.Action.equals("Annulation_Temporaire_MDT")){
								// Runs on the UI thread because it sends the cancellation and
								// changes button states.
								objGlobal.objMain.runOnUiThread(new Runnable(){
						            public void run(){
										boolean bolDelai_Fermeture_Actif = false;
										try{
											Canceller_Porte_Arret_En_Cours(pobjListe_Message_Annulation_MDT_TA.Bouton_Message, pobjListe_Message_Annulation_MDT_TA.Bouton_Code, pobjListe_Message_Annulation_MDT_TA.Bouton_Code_Supplementaire);
											if(pobjListe_Message_Annulation_MDT_TA.Action.equals("Message_Sans_Flag_Annulation")){
												// For this action the sent-cancellation flag is
												// cleared after the send.
												m_bolCancelle_Porte_Envoye = false;
											}
											if(!pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation.isEmpty()){
												m_objDialogRef_Msgbox_Cancellation = clsUtils.Msgbox(pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation, clsEnum.eType_Couleur_MessageBox.Turquoise, false, null, pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation_Delai_Fermeture);
												if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM && pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation_Delai_Fermeture > 0 && pobjListe_Message_Annulation_MDT_TA.Desactive_Si_Annulation_Porte_Envoye == 1){
													// The delay is in seconds; 30 gives an end 30000 ms
													// from now.
													long lngFin_Delai = System.currentTimeMillis() + pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation_Delai_Fermeture * 1000;
													int intDelai = pobjListe_Message_Annulation_MDT_TA.Message_Apres_Confirmation_Delai_Fermeture * 1000;
													// Un seul thread de délai de fermeture à la fois
													if(m_thread_apres_confirmation_Absence_delai_fermeture == null || !m_thread_apres_confirmation_Absence_delai_fermeture.isAlive()){
														m_thread_apres_confirmation_Absence_delai_fermeture = new Thread_Apres_Confirmation_Absence_Delai_Fermeture();
														m_thread_apres_confirmation_Absence_delai_fermeture.setTemp(lngFin_Delai, intDelai);
														// Needs a current stop; a null stop falls into the
														// catch below.
														m_thread_apres_confirmation_Absence_delai_fermeture.m_strArret_Unique = m_objInfo_Arret_En_Cours.ChampUnique;
														m_thread_apres_confirmation_Absence_delai_fermeture.start();
													}
													// Set even when a thread is already running, so
													// button 3 stays disabled for that delay too.
													bolDelai_Fermeture_Actif = true;
												}
											}
										}catch(Exception ex){
											clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
											// Returning here skips the button updates below.
											return;
										}
										try{
											// Key is the type, a dash, the button number plus "E" for
											// Embarquement, else "D", e.g. "TA-1E". A value of 1 disables the
											// button, -1 enables it, and any other value leaves it
											// as it is.
											objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_1 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pobjListe_Message_Annulation_MDT_TA.Type + "-1" + (pobjListe_Message_Annulation_MDT_TA.Type_Activite.equals("Embarquement") ? "E" : "D"));
											if(objMessage_1 != null){
												if(objMessage_1.Desactive_Si_Annulation_Porte_Envoye == 1){
													pobjButton_1.setEnabled(false);
												}else if(objMessage_1.Desactive_Si_Annulation_Porte_Envoye == -1){
													pobjButton_1.setEnabled(true);
												}
											}
											objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_2 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pobjListe_Message_Annulation_MDT_TA.Type + "-2" + (pobjListe_Message_Annulation_MDT_TA.Type_Activite.equals("Embarquement") ? "E" : "D"));
											if(objMessage_2 != null){
												if(objMessage_2.Desactive_Si_Annulation_Porte_Envoye == 1){
													pobjButton_2.setEnabled(false);
												}else if(objMessage_2.Desactive_Si_Annulation_Porte_Envoye == -1){
													pobjButton_2.setEnabled(true);
												}
											}
											objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_3 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pobjListe_Message_Annulation_MDT_TA.Type + "-3" + (pobjListe_Message_Annulation_MDT_TA.Type_Activite.equals("Embarquement") ? "E" : "D"));
											if(objMessage_3 != null){
												if(objMessage_3.Desactive_Si_Annulation_Porte_Envoye == 1){
													pobjButton_3.setEnabled(false);
												}else if(objMessage_3.Desactive_Si_Annulation_Porte_Envoye == -1){
													// Le bouton 3 reste désactivé pendant le délai de fermeture
													if(bolDelai_Fermeture_Actif){
														pobjButton_3.setEnabled(false);
													}else{
														pobjButton_3.setEnabled(true);
													}
												}
											}
											objGlobal.clsListe_Message_Annulation_MDT_TA objMessage_4 = objGlobal.m_lstListe_Message_Annulation_MDT_TA.get(pobjListe_Message_Annulation_MDT_TA.Type + "-4" + (pobjListe_Message_Annulation_MDT_TA.Type_Activite.equals("Embarquement") ? "E" : "D"));
											if(objMessage_4 != null){
												if(objMessage_4.Desactive_Si_Annulation_Porte_Envoye == 1){
													pobjButton_4.setEnabled(false);
												}else if(objMessage_4.Desactive_Si_Annulation_Porte_Envoye == -1){
													pobjButton_4.setEnabled(true);
												}
											}
										}catch(Exception ex){
										}
									}									
								});
							}else{
								objGlobal.objMain.runOnUiThread(new Runnable(){
						            public void run(){
										try{
											// The free-text message, when one was entered,
											// replaces the configured Bouton_Message.
											Canceller_Porte_Arret_En_Cours(!pstrBouton_Message.value.isEmpty() ? pstrBouton_Message.value : pobjListe_Message_Annulation_MDT_TA.Bouton_Message, pobjListe_Message_Annulation_MDT_TA.Bouton_Code, pobjListe_Message_Annulation_MDT_TA.Bouton_Code_Supplementaire);
											if(m_objDialog_Choix_Cancellation != null)
												m_objDialog_Choix_Cancellation.dismiss();
											// The current stop gets status 0 and its linked stop
											// status 1. The object fields and their sequence data
											// are kept in step.
											clsInfo_Arret objInfo_Arret = m_objInfo_Arret_En_Cours;
											objInfo_Arret.Statut = 0;
											objInfo_Arret.objLiaison.Statut = 1;
											clsUtils.Set_Variable(objInfo_Arret.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 0);
											clsUtils.Set_Variable(objInfo_Arret.objLiaison.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_SequenceData, 1);
											clsUtils.Set_Variable(objInfo_Arret.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, true);
											btnVoiture_Click(false);
										}catch(Exception ex){
											clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
										}
									}
								});
							}
						}
					}
				};
				
				// On confirmation, a %FREETEXT% message first asks for text; otherwise it goes
				// straight to the final action.
				clsUtils.ionClose fermeture = new clsUtils.ionClose(){
					@Override
					public void onClose(Integer reponse){
						if(reponse == 1){    
							if(pobjListe_Message_Annulation_MDT_TA.Bouton_Message.contains("%FREETEXT%")){
								new clsPromptDialog (objGlobal.objMain, clsUtils.GetString(R.string.Titre_TA_Question_Annulation_FreeText), "", 1, false){
					        	    @Override
					                public boolean onOkClicked(String SaisieUtilisateur) {
					        	    	// Empty input closes the prompt without running the final
					        	    	// action.
					        	    	if(!SaisieUtilisateur.isEmpty()){
					        	    		// Example: "Absent %FREETEXT%" with input "dispatch"
					        	    		// gives "Absent  Discuté avec: dispatch".
					        	    		pstrBouton_Message.value = pobjListe_Message_Annulation_MDT_TA.Bouton_Message.replace("%FREETEXT%", "") + " Discuté avec: " + SaisieUtilisateur;
					        	    		objReponse_Final.onClose(1);
					        	    	}					        	    	
					        	    	return true;
					                }
					        	    @Override
					                public boolean onCancelClicked() {
						        	    	return false;
					        	    }
					        	}.show();								
							}else{
								objReponse_Final.onClose(1);
							}
						}
					}
				};

				// Too-early check. The start of Plage_Horaire ("HH:MM-HH:MM") loses its colon, so
				// "08:30-09:00" gives 830. Any exception leaves bolTrop_Tot false and the action
				// goes on.
				if(pobjListe_Message_Annulation_MDT_TA.Verification_Trop_Tot){
					Boolean bolTrop_Tot = false;
					
					try{
						String strPlage_Horaire = clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Plage_Horaire, "");						
						if(!strPlage_Horaire.isEmpty() && strPlage_Horaire.contains("-")){
							Boolean bolLendemain = false;
							Long lngHeure_Debut = 0L;
							lngHeure_Debut = Long.parseLong(strPlage_Horaire.split("-")[0].replace(":","").trim());
							// Une heure de début de 2400 ou plus tombe le lendemain
							if(lngHeure_Debut >= 2400){
								lngHeure_Debut = lngHeure_Debut - 2400;
								bolLendemain = true;
							}

							String strDate = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, "").replace("-","/");
							Calendar dtHeure_Debut = null;
							if(strDate.isEmpty()){
								strDate = (new SimpleDateFormat("yyyy/MM/dd")).format(objGlobal.objMain.Recupere_Datetime_Courant().getTime());										
							}
							// Pads the start to four digits before masking: 830 -> "0830" ->
							// "08:30", 5 -> "0005" -> "00:05".
							String strHeure_Debut = strDate + " " + new clsMaskFormatter("##:##").format((lngHeure_Debut.toString().length() == 1 ? "000" : lngHeure_Debut.toString().length() == 2 ? "00" : lngHeure_Debut.toString().length() == 3 ? "0" : "") + lngHeure_Debut.toString()) + ":00";
							dtHeure_Debut = objGlobal.objMain.Recupere_Datetime_Courant();
							try {
								// On a parse failure dtHeure_Debut keeps the current time, so diff
								// is about zero and the action is not treated as too early.
								dtHeure_Debut.setTime((new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).parse (strHeure_Debut));
							} catch (ParseException e) {
							}
							
							if(bolLendemain){
								dtHeure_Debut.add(Calendar.DAY_OF_MONTH,1);
							}
							
							long diff = dtHeure_Debut.getTimeInMillis() - objGlobal.objMain.Recupere_Datetime_Courant().getTimeInMillis();
							
							bolTrop_Tot = diff > 0;
						}
					}catch (Exception e) {
						clsUtils.Log_Erreur(e.toString(),  clsUtils.print_StackTrace(e.getStackTrace()));
					}
					
					// Too early: warns, closes the choice dialog and stops.
					if(bolTrop_Tot){
						clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Trop_Tot), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);											
						
						if(m_objDialog_Choix_Cancellation != null){
							m_objDialog_Choix_Cancellation.dismiss();
						}
						return;
					}
				}
				
				if (pobjListe_Message_Annulation_MDT_TA.Verification_Distance_Adresse){
					float fltMetre_Entre_Arret_Position_GPS = (float) 0.0;					
					
					try{
						fltMetre_Entre_Arret_Position_GPS = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), clsUtils.Cree_Location(Double.valueOf(m_objInfo_Arret_En_Cours.Latitude), Double.valueOf(m_objInfo_Arret_En_Cours.Longitude)));									
					}catch(Exception e)	{
						fltMetre_Entre_Arret_Position_GPS = 0;
					}
					
					// A distance of 0 (no position or an exception) is handled like a stop that is
					// too far away.
					if (fltMetre_Entre_Arret_Position_GPS == 0 || fltMetre_Entre_Arret_Position_GPS > objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS){											
						if (objGlobal.objConfig.TA_MDT_Desactive_Verification_Avant_Arrive_Position_GPS_Bloquant){
							clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Question_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, true, null,fermeture);	
						}else if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS_Emb_Seulement && m_objInfo_Arret_En_Cours.TypeAdresse != clsEnum.eType_Adresse_TA.Origine || !Verifie_Si_Trop_Tot(null,null,true,-5,true)){
							clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Question_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, true, null,fermeture);	
						}else{
							// This message has no callback, so the action is refused.
							clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Affirmation_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);	
						}									
						// Always returns, so Message_Confirmation is skipped; the question dialog
						// above goes straight to fermeture.
						return;
					}
				}
				
				if(!pobjListe_Message_Annulation_MDT_TA.Message_Confirmation.isEmpty()){
					clsUtils.Msgbox(pobjListe_Message_Annulation_MDT_TA.Message_Confirmation, clsEnum.eType_Couleur_MessageBox.Rouge, true, null, fermeture);
				}else{
					// With no confirmation message the action runs at once and the choice dialog
					// is then closed.
					fermeture.onClose(1);
					if(m_objDialog_Choix_Cancellation != null)
						m_objDialog_Choix_Cancellation.dismiss();
				}
			}catch(RuntimeException e){
				clsUtils.Log_Erreur(e.toString(),  clsUtils.print_StackTrace(e.getStackTrace()));		
			}
		}
		
		/**
		 * Asks for confirmation, then opens the payment-mode dialog for a new passenger. On
		 * completion it sends the add request with the current sequence ID.
		 */
		public static void Ouvre_Ajout_Usager(){
			try{
				clsUtils.ionClose reponse = new clsUtils.ionClose(){
					@Override
					public void onClose(Integer reponse){
						if(reponse == 1){
							objGlobal.objMain.runOnUiThread(new Runnable(){
					            public void run(){
									clsChange_Mode_Paiement_TA changeModePaiement = new clsChange_Mode_Paiement_TA();
									changeModePaiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement(){

										@Override
										public void onChangement_Mode_Paiement(clsInfo_Arret pobjInfo_Arret, String pstrModePaiement) {
											
											// Stays 0,0 when no last known location is available.
											double position_lat = 0;
											double position_lng = 0;
											
											try{
												Location objLocation = objGlobal.objMain.mapLayers.getLocationLayer().getLastKnownLocation();
												position_lat = objLocation.getLatitude();
												position_lng = objLocation.getLongitude();
											}catch (Exception e){
											}
											
											objGlobal.g_objCommunication_Serveur.Envoi_TA_Ajout_Usager(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, 0L), pstrModePaiement,position_lat,position_lng,pobjInfo_Arret.Carte_Acces_Membre_ID,pobjInfo_Arret.Carte_Acces_Membre_Transaction_ID);
										}

										@Override
										public void onReporter(clsInfo_Arret pobjInfo_Arret) {
											
										}										
									});
									clsInfo_Arret objInfo_Arret = new clsInfo_Arret();
									// The new stop is its own linked stop, so objLiaison is not
									// null.
									objInfo_Arret.objLiaison = objInfo_Arret;
									changeModePaiement.Affiche_Changement_Mode_Paiement("Nouveau usager", objInfo_Arret, true, true);
					            }
							});
						}
					}
				};
				clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Ajouter_Usager), clsEnum.eType_Couleur_MessageBox.Bleu, true, null, reponse);
			}catch(RuntimeException e){
				clsUtils.Log_Erreur(e.toString(),  clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
		/// Description : Ouvre la popup pour montrer les usagers d'un arrêt groupé
		public static void Ouvre_Popup_Usager_Arret_Groupe(List<clsInformation_Usager_Groupe> Lst_Info_Usager_Groupe)
		{
			try
			{
				final clsDialog dialog = new clsDialog(objGlobal.objMain);
				// requestWindowFeature must run before setContentView, which otherwise throws. The
				// outer catch would then log the error and no popup would appear.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layoutDialog = inflater.inflate(R.layout.ta_popup_usager_arret_groupe, null, false);
				dialog.setContentView(layoutDialog);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				// Chercher objet
				LinearLayout llListe = (LinearLayout) dialog.findViewById(R.id.llListe);
				// -----------------------------------------
				// Traitement de chaque item
				// -----------------------------------------
				for ( clsInformation_Usager_Groupe objInfo_Usager: Lst_Info_Usager_Groupe)
				{
					// Each row has its own catch, so one bad entry is logged and skipped without
					// losing the rest of the list.
					try
					{
						// Charger la vue de l'item
						LinearLayout view = null;
						view = (LinearLayout)View.inflate(objGlobal.objMain, R.layout.ta_popup_usager_arret_groupe_item, null);
						
						if (objInfo_Usager.Type_Adresse == clsEnum.eType_Adresse_TA.Origine)
						{
							view.findViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_bas_vert);
							
							// Only origin rows turn red for Est_Assis_Avant. Other rows ignore the
							// flag.
							if (objInfo_Usager.Est_Assis_Avant)
							{
								((TextView) view.findViewById(R.id.lblNom)).setTextColor(view.getResources().getColor(R.color.color_red));
							}
						}
						else
						{
							view.findViewById(R.id.btnType_Adresse).setBackgroundResource(R.drawable.fleche_haute_rouge);
						}
						((TextView) view.findViewById(R.id.lblNom)).setText(objInfo_Usager.Nom_Usager);
						((TextView) view.findViewById(R.id.lblAppareil)).setText(objInfo_Usager.Appareil);
						
						// Ajouter la vue dans la liste des items
						llListe.addView(view);
						
					} catch (RuntimeException e) {
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
				}

				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);

				// More than 5 riders gives the taller 1000 x 650 window. Five or fewer gives 1000
				// x 310.
				if (Lst_Info_Usager_Groupe.size() > 5)
				{
					dialog.show_And_Resize(1000, 650);
				}
				else
				{
					dialog.show_And_Resize(1000, 310);
				}
			}
			catch (RuntimeException e) {
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
		
		public static void Ouvre_Choix_Remarque()
		{
			try {
				
		        // Under the STAC design, the remark dialog opens only when the server name starts
		        // with "STAC TU". Otherwise the method does nothing.
		        if ((objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.STAC) && (! objGlobal.objConfig.Serveur_Nom.startsWith("STAC TU")))
		        {

		        }
		        else
		        {
					// objActivite_En_Cours must be set. If it is not, the NullPointerException is
					// caught and logged and no dialog appears.
					LinearLayout frame = (LinearLayout) objActivite_En_Cours.GetfindViewById(R.id.frame_droite);

					// Création de la Dialog.
					final clsDialog m_dialog = new clsDialog(frame.getContext());

					// Chargement du Layout à utiliser pour la Dialog.
					LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View OBJ_LAYOUT_Dialog = inflater.inflate(R.layout.ta_choix_bouton_annuler, null);

					OBJ_LAYOUT_Dialog.setBackgroundColor(frame.getResources().getColor(android.R.color.background_light));

					// Active la forme "minimale" de la Dialog.
					m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The dialog takes at least the size of frame_droite, and show() is given the
					// same size further down.
					m_dialog.setContentView_With_Minimum_Size(OBJ_LAYOUT_Dialog, frame.getWidth(), frame.getHeight());

					// Récupère les différentes informations recherchées.
					final Button objButton_1 = (Button) m_dialog.findViewById(R.id.cmdButton_1);
					final Button objButton_2 = (Button) m_dialog.findViewById(R.id.cmdButton_2);
					final Button objButton_3 = (Button) m_dialog.findViewById(R.id.cmdButton_3);
					final Button objButton_4 = (Button) m_dialog.findViewById(R.id.cmdButton_4);
					final Button objButton_Autre = (Button)m_dialog.findViewById(R.id.cmdButton_Autre);

					// Création des différents événements reliés aux 4 boutons du Layout.
					objButton_1.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							// The tag is read at click time, so the tags assigned further down,
							// after the listeners, are what get recorded. The label shown can
							// differ from the tag, as with STM's "Gardiennage" sending "Retard".
							Ajoute_Remarque_Arret_En_Cours(objButton_1.getTag().toString());
							m_dialog.dismiss();
						}} );
					
					objButton_2.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							Ajoute_Remarque_Arret_En_Cours(objButton_2.getTag().toString());
							m_dialog.dismiss();
						}} );
					
					objButton_3.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							Ajoute_Remarque_Arret_En_Cours(objButton_3.getTag().toString());
							m_dialog.dismiss();
						}} );
					
					objButton_4.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							Ajoute_Remarque_Arret_En_Cours(objButton_4.getTag().toString());
							m_dialog.dismiss();
						}} );
					
					objButton_Autre.setOnClickListener(new OnClickListener() {
						public void onClick(View v){
							AlertDialog.Builder builder = new AlertDialog.Builder(objGlobal.objMain);
							builder.setTitle(clsUtils.GetString(R.string.Titre_Demande_Entrer_Remarque));

							// Set up the input
							final EditText input = new EditText(objGlobal.objMain);
							builder.setView(input);

							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) 
							    {
							    	// The alert closes on Ok either way. With empty input no
							    	// remark is added and the choice dialog stays open. Cancel
							    	// also leaves it open.
							    	if(! input.getText().toString().isEmpty())
									{
							    		Ajoute_Remarque_Arret_En_Cours(input.getText().toString()); 
							    		m_dialog.dismiss();
									}
							    }
							});
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							    }
							});

							builder.show();
						}} );
					
					
					// Valeur par défaut des boutons changer par la config aussi.
					if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL || objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STL_Chartrand)
					{
						objButton_1.setText(clsUtils.GetString(R.string.Titre_Remarque_STL_Bouton_1));
						objButton_1.setTag(clsUtils.GetString(R.string.Text_Remarque_STL_Bouton_1));
						
						objButton_2.setText(clsUtils.GetString(R.string.Titre_Remarque_STL_Bouton_2));
						objButton_2.setTag(clsUtils.GetString(R.string.Text_Remarque_STL_Bouton_2));
						
						objButton_3.setText(clsUtils.GetString(R.string.Titre_Remarque_STL_Bouton_3));
						objButton_3.setTag(clsUtils.GetString(R.string.Text_Remarque_STL_Bouton_3));
						
						objButton_4.setText(clsUtils.GetString(R.string.Titre_Remarque_STL_Bouton_4));
						objButton_4.setTag(clsUtils.GetString(R.string.Text_Remarque_STL_Bouton_4));
					}
					else if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STAC)
					{		
						objButton_1.setText("Client absent");
						objButton_1.setTag("Client absent");
						
						objButton_2.setText("Pers. ressource absente");
						objButton_2.setTag("Pers. ressource absente");
						
						objButton_3.setText("Client annule à la porte");
						objButton_3.setTag("Client annule à la porte");
						
						objButton_4.setText("");
						objButton_4.setTag("");
					}
					else if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM)
					{
						objButton_1.setText("Détour");
						objButton_1.setTag("Détour"); 
						
						objButton_2.setText("Gardiennage");
						objButton_2.setTag("Retard");

						objButton_3.setText("Congestion");
						objButton_3.setTag("Congestion");
						
						// Only the STM setup hides button 4 and forces the free-text button
						// visible. Other setups keep the layout's visibility for it.
						objButton_4.setVisibility(View.GONE);
						objButton_Autre.setVisibility(View.VISIBLE);
					}
					else if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.RTL)
					{
						objButton_1.setText("Détour");
						objButton_1.setTag("DétourFREETEXT");
						
						objButton_2.setText("Gardiennage");
						objButton_2.setTag("GardiennageFREETEXT");

						objButton_3.setText("Congestion");
						objButton_3.setTag("CongestionFREETEXT");
						
						objButton_4.setText("Autre");
						objButton_4.setTag("FREETEXT");
					}
					else
					{
						objButton_1.setText("Détour");
						objButton_1.setTag("Détour");
						
						objButton_2.setText("Retard");
						objButton_2.setTag("Retard");

						objButton_3.setText("Congestion");
						objButton_3.setTag("Congestion");
						
						objButton_4.setText("Traffic");
						objButton_4.setTag("Traffic");
					}
					
					// Désactiver les features
					m_dialog.setCancelable(false);
					m_dialog.setCanceledOnTouchOutside(true);

					m_dialog.show(frame, frame.getWidth(), frame.getHeight());
		        }
			}
			catch (RuntimeException e) {
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}


		/** 
		 * Remplir_Premier_Arret
		 * Description : Remplir la première information du 1er Arrêt.
		 **/
		public static void Remplir_Premier_Arret(boolean bolRefresh)
		{
			// Mettre les boutons en ordre
			objActivite_En_Cours.GetfindViewById(R.id.cmdAjout_Remarque).setEnabled(true);
			objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setEnabled(false);
			objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).setVisibility(View.GONE);
			objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setVisibility(View.VISIBLE);
			
			// Recherche du premier arrêt
			clsInfo_Arret objPremier_Arret_Sans_Statut_Ou_Actif = Trouve_Premier_Arret_Non_Termine(objGlobal.m_lstInfo_Arret);
			
			// Remplir les informations du premier arrêt
			if(objPremier_Arret_Sans_Statut_Ou_Actif != null)
			{
				Remplir_Information_Arret(objPremier_Arret_Sans_Statut_Ou_Actif, modTransport_Adapte.Calcul_Nombre_Arret_Actif(objGlobal.m_lstInfo_Arret), bolRefresh);	
			}
			else
			{
				// With no unfinished stop, the last stop in the list is shown. An empty list fills
				// nothing.
				if(objGlobal.m_lstInfo_Arret.size() > 0)
        		{
					Remplir_Information_Arret(objGlobal.m_lstInfo_Arret.get(objGlobal.m_lstInfo_Arret.size() - 1), modTransport_Adapte.Calcul_Nombre_Arret_Actif(objGlobal.m_lstInfo_Arret), bolRefresh);	
        		}
			}
			
			// Nothing here catches an exception from the fill, so btnvoiture is enabled only after
			// the fill completes.
			objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
		}
		
		/** 
		 * Trouve_Premier_Arret_Non_Termine
		 * Description : Trouve le premier arret pas fini dans une liste 
		 **/
		static private clsInfo_Arret Trouve_Premier_Arret_Non_Termine(ArrayList<clsInfo_Arret> Pobj_Group_Info)
		{
			return Trouve_Premier_Arret_Non_Termine(Pobj_Group_Info, 0);
		}
		
		/** 
		 * Trouve_Premier_Arret_Non_Termine
		 * Description : Trouve le premier arret pas fini dans une liste à partir d'un certain index
		 **/
		static private clsInfo_Arret Trouve_Premier_Arret_Non_Termine(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Pgint_Index_Depart)
		{
			for(int intIndex =Pgint_Index_Depart; intIndex <= Pobj_Group_Info.size()-1; intIndex++)
			{
				// A stop must be both not Termine and Statut 0. A start index at or past the end
				// returns null.
				if(! Pobj_Group_Info.get(intIndex).Termine && Pobj_Group_Info.get(intIndex).Statut == 0)
				{
					// Recherche info adresse
					return Pobj_Group_Info.get(intIndex);
				}
			}
			
			return null;
		}
		
		/** 
		 * Trouve_Dernier_Arret_Non_Annule
		 * Description : Trouve le dernier arret (En partant de la fin de la liste) qui n'a pas été annulé
		 **/
		static private clsInfo_Arret Trouve_Dernier_Arret_Non_Annule(ArrayList<clsInfo_Arret> Pobj_Group_Info)
		{			
			// Returns null when no stop has Statut 0, including on an empty list.
			for(int ad = Pobj_Group_Info.size()-1; ad >= 0; ad--)
			{
				if(Pobj_Group_Info.get(ad).Statut == 0)
				{
					return Pobj_Group_Info.get(ad);
				}
			}
			
			return null;
		}
		
		/** 
		 * Trouve_Premier_Depart
		 * Description : Trouve le premier arret depart dans une liste (Depart des Origine)
		 **/
		static private clsInfo_Arret Trouve_Premier_Depart(ArrayList<clsInfo_Arret> Pobj_Group_Info)
		{
			try
			{			
				for(int ad = 0; ad <= Pobj_Group_Info.size()-1; ad++)
				{
					// Skips stops whose next address is the same, so within a run of identical
					// addresses the last one is returned. Any exception is logged and gives null.
					if(Pobj_Group_Info.get(ad).Statut == 0 && ! Verifie_Si_Adresse_Suivante_Identique(Pobj_Group_Info.get(ad)))
					{
						return Pobj_Group_Info.get(ad);
					}
				}
			}		
			catch(Exception ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return null;
		}
		
		/** 
		 * Trouve_Si_Compteur_Doit_Rouler
		 * Description : Trouve si le compteur doit rouler
		 **/
		public static Boolean Trouve_Si_Compteur_Doit_Rouler(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Ppos) 
		{
			return Trouve_Si_Compteur_Doit_Rouler(Pobj_Group_Info, Ppos, false);
		}
		/** 
		 * Trouve_Si_Compteur_Doit_Rouler
		 * Description : Trouve si le compteur doit rouler
		 **/
		public static Boolean Trouve_Si_Compteur_Doit_Rouler(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Ppos, Boolean Pbol_Est_Au_Show_Usager) 
		{
			// Any exception is logged and the answer is false. Examples are Ppos out of range or a
			// stop whose objLiaison is null.
			try
			{
				
				// A stop whose next address is identical never rolls the counter, so in a run of
				// identical addresses only the last one is evaluated.
				if (! Verifie_Si_Adresse_Suivante_Identique(Pobj_Group_Info.get(Ppos)))
				{
					if (Trouve_Nombre_Personne_Principal_Vehicule(Pobj_Group_Info, Ppos) > 0 )
					{
						return true;
					}
					else if (Pobj_Group_Info.get(Ppos).TypeAdresse == clsEnum.eType_Adresse_TA.Origine && Pobj_Group_Info.get(Ppos).objLiaison.Statut == 1)
					{
						// Regarder si la dernière adresse liée, a finalement arriver à sa destination
						clsInfo_Arret objInfo_Arret = null;
						
						// Walks back from the stop before Ppos and halts at the first earlier stop
						// with Statut 0 whose next address differs. It reads Statut from
						// objGlobal.m_lstInfo_Arret but checks the address in Pobj_Group_Info at
						// the same index, so both lists must hold the same stops in the same
						// order.
						for(int intCpt = Ppos -1; intCpt >= 0; intCpt--)
						{
							objInfo_Arret = objGlobal.m_lstInfo_Arret.get(intCpt);
							
							if (objGlobal.m_lstInfo_Arret.get(intCpt).Statut == 0)
							{
								if (!  Verifie_Si_Adresse_Suivante_Identique(Pobj_Group_Info.get(intCpt)))
								{
									break;
								}
							}
							// Cleared on every pass that does not break, so after the loop
							// objInfo_Arret is non-null only when such a stop was found. With Ppos
							// 0 the loop never runs and it stays null.
							objInfo_Arret = null;
						}
						
						if (objInfo_Arret != null)
						{
							// When that earlier stop's link also has Statut 1, the counter keeps
							// rolling as long as any stop is still unfinished.
							if(objInfo_Arret.objLiaison.Statut == 1)
							{
								// Aucun arrêt non terminé : le compteur cesse de rouler
								if (Trouve_Premier_Arret_Non_Termine(Pobj_Group_Info) == null)
								{
									return false;
								}
								else
								{
									// on continue du rouler
									return true;
								}
							}
						}
						
						// Roule le nouveau compteur y compris le attente!
						Long lngSequence_Data_ID = clsUtils.Recupere_Variable(Pobj_Group_Info.get(Ppos).hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, (long) -1);
						
						// Starting the counter here forces the extra fare below to use the
						// three-argument call, the same as when the caller passes
						// Pbol_Est_Au_Show_Usager true.
						if(! Compteur_Virtuel_TA.isThread_Running())
						{
							Compteur_Virtuel_TA.StartThread_Compteur_Virtuel(m_lngSequence_ID, true);
							Pbol_Est_Au_Show_Usager = true;
						}
						
						// The flat fare TA_Cout_Voyage_Client_Blanc is added only when no earlier
						// qualifying stop was found. lngSequence_Data_ID is -1 when the stop's
						// sequence data has no SequenceData_ID. Every path through this branch
						// still answers false.
						if (objInfo_Arret == null)
						{	
							if (Pbol_Est_Au_Show_Usager)
								Compteur_Virtuel_TA.Ajoute_Montant_Extra(Double.valueOf(objGlobal.objConfig.TA_Cout_Voyage_Client_Blanc), lngSequence_Data_ID, true);
							else
								Compteur_Virtuel_TA.Ajoute_Montant_Extra(Double.valueOf(objGlobal.objConfig.TA_Cout_Voyage_Client_Blanc), lngSequence_Data_ID);
						}
						return false;
					}
					else
					{
						if (m_bolNe_Pas_Arreter_Compteur_Virtuel == false)
						{
							return false;
						}
						else if (objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours) == objGlobal.m_lstInfo_Arret.indexOf(Trouve_Dernier_Arriver(objGlobal.m_lstInfo_Arret))) // Si c'est l'arrêt qui est le dernier a avoir été arriver
						{
							return false;
						}
					}
				}
			}
			catch(Exception ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return false;
		}
		
		/** 
		 * Trouve_Dernier_Arriver
		 * Description : Trouve le dernier arrêt qui a arriver
		 **/	
		private static clsInfo_Arret Trouve_Dernier_Arriver(ArrayList<clsInfo_Arret> Pobj_Group_Info)
		{			
			// Scans from the end for the last stop with Statut 0 that is not Termine and whose
			// previous address differs. Within a run of identical addresses, this returns the
			// first one.
			for(int intIndex = Pobj_Group_Info.size() -1; intIndex >=0; intIndex--)
			{
				if(Pobj_Group_Info.get(intIndex).Statut == 0 && ! Pobj_Group_Info.get(intIndex).Termine)
				{
					if (! Verifie_Si_Adresse_Precedente_Identique(Pobj_Group_Info.get(intIndex)))
					{
						return 	Pobj_Group_Info.get(intIndex);
					}
				}
			}	
			
			return null;
		}
		
		
		/** 
		 * Trouve_Si_Vehicule_Vide_et_Si_Arrive
		 * Description : Trouve si le véhicule est vide et s'il est arrivé
		 **/	
		@SuppressWarnings("unused")
		private static Boolean Trouve_Si_Vehicule_Vide_et_Si_Arrive(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Ppos)
		{
			try
			{
				if (Verifie_Si_Adresse_Precedente_Identique(Pobj_Group_Info.get(Ppos)) == false)
				{			
					int ad = 0;
					
					// Left equal to the list size when no stop qualifies, and the check below then
					// uses index 0.
					for(ad = Ppos; ad <= Pobj_Group_Info.size()-1; ad++)
					{
						if(Pobj_Group_Info.get(ad).Statut == 0 && ! Verifie_Si_Adresse_Suivante_Identique(Pobj_Group_Info.get(ad)))
						{
							break;
						}
					}
					
					// Aucun arrêt trouvé : on repart du début de la liste
					if(Trouve_Nombre_Personne_Principal_Vehicule(Pobj_Group_Info, ad > Pobj_Group_Info.size() -1? 0:ad) ==0)
					{
						return true;
					}
				}
			}
			catch(Exception ex)
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			return false;
		}
		
		/** 
		 * Trouve_Nombre_Personne_Principal_Vehicule
		 * Description : Trouve le nombre de personnes sur le principal du véhicule
		 **/	
		private static int Trouve_Nombre_Personne_Principal_Vehicule(ArrayList<clsInfo_Arret> Pobj_Group_Info, int Ppos)
		{
			int intIndex = 0;
			int intNombre_Personnes = 0;
			
			try
			{
				// This is a running balance over stops 0 to Ppos inclusive, counting only stops
				// whose own Statut and linked Statut are both 0. Each Origine adds one and each
				// other counted type removes one. For example, Origine, Origine, Destination,
				// Break with Ppos 3 gives 1 + 1 - 1 = 1.
				for(intIndex = 0; intIndex <= Ppos; intIndex++)
				{
					if(Pobj_Group_Info.get(intIndex).Statut == 0 && Pobj_Group_Info.get(intIndex).objLiaison.Statut == 0)
					{
						if (Pobj_Group_Info.get(intIndex).TypeAdresse == clsEnum.eType_Adresse_TA.Origine)
						{
							intNombre_Personnes += 1;
						}
						else
						{
							// Les pauses, activités complémentaires, entrées et sorties ne comptent pas
							if (Pobj_Group_Info.get(intIndex).TypeAdresse != clsEnum.eType_Adresse_TA.Break &&
								Pobj_Group_Info.get(intIndex).TypeAdresse != clsEnum.eType_Adresse_TA.ComplementaryActv &&
								Pobj_Group_Info.get(intIndex).TypeAdresse != clsEnum.eType_Adresse_TA.PullIn &&
								Pobj_Group_Info.get(intIndex).TypeAdresse != clsEnum.eType_Adresse_TA.PullOut
							)
							{
								intNombre_Personnes -= 1;
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
				// On an exception, such as Ppos past the end, the count reached so far is
				// returned.
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			
			return intNombre_Personnes;
		}

		private static void setAccompagnateur_Obligatoire(View view, Boolean Pbol_Accompagnateur_Obligatoire)
		{
			if (Pbol_Accompagnateur_Obligatoire)
			{
				((ImageView) view.findViewById(R.id.PictureBox_Accompagnateur_1)).setBackgroundResource(R.drawable.bonhomme_vert);
			}
			else
			{
				((ImageView) view.findViewById(R.id.PictureBox_Accompagnateur_1)).setBackgroundResource(R.drawable.bonhomme_bleu);
			}
		}

        /**
         * Shows the first pint_Nombre companion pictures (1 to 5) and hides the rest. Any other
         * value, including 0, hides all five. Errors, such as a missing view, are ignored.
         */
        private static void Affiche_Image_Accompagnateur(View v, int pint_Nombre)
        {
            try
            {
                switch (pint_Nombre) {
                    case 1:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                    case 2:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                    case 3:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                    case 4:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                    case 5:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.VISIBLE);
                        break;
                    default:
                        v.findViewById(R.id.PictureBox_Accompagnateur_1).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_2).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_3).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_4).setVisibility(View.GONE);
                        v.findViewById(R.id.PictureBox_Accompagnateur_5).setVisibility(View.GONE);
                        break;
                }
            }
            catch (Exception ex)
            {

            }
        }

        /**
         * Uses the configured delay and discards the threshold time and the grouped flag.
         */
        private static Boolean Verifie_Si_Trop_Tot()
        {
            return Verifie_Si_Trop_Tot(null, null);
        }

        private static Boolean Verifie_Si_Trop_Tot(RefObject<String> pstr_HeureTropTot, RefObject<Boolean> pblnTrouve)
        {
            return Verifie_Si_Trop_Tot(pstr_HeureTropTot, pblnTrouve, false, -9999, false);
        }
        /**
         * Returns true when the current time is still before the latest start time of the pending
         * stops in the current group, minus the early-arrival delay. Any error returns false, so
         * arrival is allowed.
         */
        private static Boolean Verifie_Si_Trop_Tot(RefObject<String> pstr_HeureTropTot, RefObject<Boolean> pblnTrouve, boolean pblnForce, int pintDelaiTropTotEnMinute, boolean pblnForceEmbarquement)
        {
            try // En cas d'erreur ont continue comme si tout été correct
            {
                if (pblnTrouve != null)
                    pblnTrouve.value = false;

                Calendar cal_Heure_Trop_Tot = null;

                try // En cas d'erreur on ignore le service
                {
                    int intPos;
                    intPos = objGlobal.m_lstInfo_Arret.indexOf(modTransport_Adapte.m_objInfo_Arret_En_Cours);
                    if (intPos >= 0)
                    {
                        // Walks forward from the current stop while the next stop shares its
                        // address, so one group of stops gives a single threshold. If the current
                        // stop is not in the list, nothing is checked and the result is false.
                        for (int i = intPos; i <= objGlobal.m_lstInfo_Arret.size() - 1; i++)
                        {
                            clsInfo_Arret objInfo = objGlobal.m_lstInfo_Arret.get(i);

                            if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Prem_Seulement)
                            {
                                // With this option only the first departure's group is checked;
                                // any other stop ends the walk.
                                if (objInfo.ChampUnique.equals(Trouve_Premier_Depart(objGlobal.m_lstInfo_Arret).ChampUnique) == false)
                                {
                                    break;
                                }
                            }

                            if (objGlobal.m_lstInfo_Arret.get(i).Statut == 0)
                            {
                                // Only pending stops (Statut 0) count. With the boarding-only
                                // option a destination counts only when pblnForceEmbarquement is
                                // set.
                                if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Embarquement_Seulement == false
                                        || objInfo.TypeAdresse == clsEnum.eType_Adresse_TA.Origine
                                        || pblnForceEmbarquement == true)
                                {
                                    Long lngHeure = (long) -1;
                                    if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot_Utilise_HeureFDR || pblnForce == true)
                                    {
                                        // Times are "HH:mm" strings turned into a number, e.g.
                                        // "08:45" becomes 845.
                                        lngHeure = Long.parseLong(objInfo.Heure.replace(":", "").trim());
                                    }
                                    else
                                    {
                                        String str = clsUtils.Recupere_Variable(objInfo.hmSequence_Data, (objInfo.TypeAdresse != clsEnum.eType_Adresse_TA.Origine ? clsEnum_Communication.eListe_Variable_Transport_Adapte.Plage_Horaire_Des : clsEnum_Communication.eListe_Variable_Transport_Adapte.Plage_Horaire), "");
                                        if (str.isEmpty() == false && str.contains("-"))
                                        {
                                            // The start of the window is the part before the first
                                            // "-", e.g. "08:00-08:30" gives 800. A destination
                                            // reads its own window variable. An empty value or one
                                            // without "-" leaves -1, so the stop is skipped.
                                            lngHeure = Long.parseLong(str.split("-")[0].replace(":", "").trim());
                                        }
                                    }
                                    if (lngHeure != -1)
                                    {
                                        boolean blnDate = false; // Heure supérieure ou égale à 2400 (après minuit)
                                        // Times may pass midnight, e.g. 2530 becomes 130 on the
                                        // following day.
                                        if (lngHeure >= 2400)
                                        {
                                            lngHeure -= 2400;
                                            blnDate = true;
                                        }
                                        String date_string = clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, "").replace("-", "/");
                                        if (date_string.isEmpty() == false)
                                        {
                                            // Pads to four digits before masking, e.g. 130 gives
                                            // "0130", then "01:30:00". The sequence date uses "-",
                                            // which is replaced so it matches the "yyyy/MM/dd"
                                            // parse pattern.
                                            date_string += " " + new clsMaskFormatter("##:##").format(((lngHeure.toString().length() == 1 ? "000" : lngHeure.toString().length() == 2 ? "00" : lngHeure.toString().length() == 3 ? "0" : "") + lngHeure .toString() )) + ":00";
                                        }
                                        else
                                        {
                                            // With no sequence date, today's date is used instead.
                                            date_string = new SimpleDateFormat("yyyy/MM/dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()) + " " + new clsMaskFormatter("##:##").format(((lngHeure.toString().length() == 1 ? "000" : lngHeure.toString().length() == 2 ? "00" : lngHeure.toString().length() == 3 ? "0" : "") + lngHeure .toString() )) + ":00";
                                        }
                                        Calendar cal_Heure_Trop_Tot_Temp = objGlobal.objMain.Recupere_Datetime_Courant();
                                        try
                                        {
                                            // If parsing fails, the calendar keeps the current
                                            // time.
                                            cal_Heure_Trop_Tot_Temp.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date_string));
                                        }
                                        catch (ParseException e)
                                        {

                                        }
                                        if (blnDate)
                                            cal_Heure_Trop_Tot_Temp.add(Calendar.DAY_OF_MONTH, 1);
                                        // Keeps the latest time in the group, so the check passes
                                        // only once every pending stop may start.
                                        if (cal_Heure_Trop_Tot == null || cal_Heure_Trop_Tot_Temp.getTimeInMillis() > cal_Heure_Trop_Tot.getTimeInMillis())
                                        {
                                            cal_Heure_Trop_Tot = cal_Heure_Trop_Tot_Temp;
                                        }
                                    }
                                }
                            }
                            if (Verifie_Si_Adresse_Suivante_Identique(objGlobal.m_lstInfo_Arret.get(i)) == false)
                                break;
                            // Set once at least one following stop shares the address, which
                            // selects the grouped-stop message.
                            if (pblnTrouve != null)
                                pblnTrouve.value = true;
                        }
                    }
                }
                catch (RuntimeException ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                if (cal_Heure_Trop_Tot != null)
                {
                    // -9999 means "use the configured delay". The delay is in minutes and is
                    // subtracted, e.g. 10 gives -600 seconds. A negative delay moves the threshold
                    // later: -5 allows up to five minutes after the start time.
                    if (pintDelaiTropTotEnMinute != -9999)
                        cal_Heure_Trop_Tot.add(Calendar.SECOND, pintDelaiTropTotEnMinute * -60);
                    else
                        cal_Heure_Trop_Tot.add(Calendar.SECOND, (int) (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot * -60d));
                    long lng_millisecond = cal_Heure_Trop_Tot.getTimeInMillis() - objGlobal.objMain.Recupere_Datetime_Courant().getTimeInMillis();
                    if (lng_millisecond > 0)
                    {
                        String str_Heure = new SimpleDateFormat("HH:mm").format(cal_Heure_Trop_Tot.getTime());
                        if (pstr_HeureTropTot != null)
                            pstr_HeureTropTot.value = str_Heure;
                        return true;
                    }
                }
            }
            catch (Exception ex)
            {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
            return false;
        }

        /**
         * Runs the early-time check and then the GPS check. Only when both pass does it call
         * btnVoiture_Click(true) directly; otherwise the user's answer decides.
         */
        private static void Verification_Avant_Arrive()
        {
            try {
                clsUtils.ionClose MsgBoxio_Close = new clsUtils.ionClose() {
                    @Override
                    public void onClose(Integer prm_Return) {
                        // Only answer 1 confirms the arrival. Other answers leave the stop
                        // unchanged.
                        if (prm_Return == 1)
                            btnVoiture_Click(true);
                    }
                };
                // Verification de l'heure de la demande
                if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Heure_Trop_Tot >= 0.0d) {
                    try {
                        RefObject<String> str_HeureTropTot = new RefObject<String>("");
                        RefObject<Boolean> blnTrouve = new RefObject<Boolean>(false);
                        // The message is shown only when a threshold time was returned, which
                        // happens only when it is too early.
                        Verifie_Si_Trop_Tot(str_HeureTropTot, blnTrouve);
                        if (str_HeureTropTot.value.isEmpty() == false) {
                            if (blnTrouve.value == true)
                                clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Trop_Tot_Arret_Groupe_Bouton_Arrive).replace("%HEURE%", str_HeureTropTot.value), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
                            else
                                clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Trop_Tot_Bouton_Arrive).replace("%HEURE%", str_HeureTropTot.value), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Object) null);
                            // When blocking is on, the arrival stops here. When it is off, the
                            // message is only a warning and the GPS check still runs.
                            if (objGlobal.objConfig.TA_MDT_Desactive_Verification_Avant_Arrive_Heure_Trop_Tot_Bloquant == false) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }

                if (objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS) {
                    float fltMetre_Entre = 0;
                    try {
                        // If the position or the stop coordinates cannot be read, the distance
                        // stays 0 and the GPS check passes.
                        fltMetre_Entre = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), clsUtils.Cree_Location(Double.valueOf(m_objInfo_Arret_En_Cours.Latitude), Double.valueOf(m_objInfo_Arret_En_Cours.Longitude)));
                    } catch (Exception ex) {

                    }
                    if (fltMetre_Entre > objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Avant_Arrive_Position_GPS) {
                        // When this non-blocking option is on, the user may always confirm the
                        // arrival despite the distance.
                        if (objGlobal.objConfig.TA_MDT_Desactive_Verification_Avant_Arrive_Position_GPS_Bloquant) {
                            clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Question_Trop_Loin),
                                    clsEnum.eType_Couleur_MessageBox.Rouge, true, null, MsgBoxio_Close);
                        } else {
                            // Otherwise, the user may confirm only for a non-origin stop under the
                            // boarding-only option, or when it is later than five minutes after
                            // the stop's route time. Within that margin a message without a
                            // callback is shown and the arrival is refused.
                            if ((objGlobal.objConfig.TA_MDT_Active_Verification_Avant_Arrive_Position_GPS_Emb_Seulement && m_objInfo_Arret_En_Cours.TypeAdresse != clsEnum.eType_Adresse_TA.Origine)
                                    || Verifie_Si_Trop_Tot(null, null, true, -5, true) == false) {
                                clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Question_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, true, null, MsgBoxio_Close);
                            } else {
                                clsUtils.Msgbox(clsUtils.GetString(R.string.Text_TA_Affirmation_Trop_Loin), clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                            }
                        }
                        // When the distance is too large, the arrival never goes ahead here; it
                        // depends only on the dialog callback.
                        return;
                    }
                }
                // Both checks passed, so it calls the confirm path directly as if the user had
                // answered yes.
                MsgBoxio_Close.onClose(1);
            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }
		
		/**
		 * With bolInitialisation true, this marks arrival at the current stop and updates the
		 * button look. With false, it ends the stop, possibly after a payment popup.
		 */
		public static void btnVoiture_Click(final Boolean bolInitialisation)
		{
			Boolean bolDepart_Automatique = false;
			
			try
			{

				
				// A disabled button means a previous click is still within its delay, so a
				// repeated click does nothing. The button is disabled right away below to enforce
				// this.
				if (((clsButton) objActivite_En_Cours.GetfindViewById(R.id.btnvoiture)).getEnabled() == false) {
					return;
				}
				
				
				objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(false);
				objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).invalidate();
				objActivite_En_Cours.invalidate();
				
				
				if (bolInitialisation)
				{
					
					if (objActivite_En_Cours.GetfindViewById(R.id.frame_Compteur_Virtuel).getVisibility() == View.VISIBLE)
					{
						
						// The virtual meter is paused when the current stop has the same list
						// index as the stop returned by Trouve_Dernier_Arriver.
						if (objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours) == objGlobal.m_lstInfo_Arret.indexOf(Trouve_Dernier_Arriver(objGlobal.m_lstInfo_Arret)))
						{
							
							if (!Compteur_Virtuel_TA.Pause())
							{
								Compteur_Virtuel_TA.Set_Pause(true);
							}
							
						}
						else if (objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours) > 0 & m_bolNe_Pas_Arreter_Compteur_Virtuel == false)
						{
							
							if (Compteur_Virtuel_TA.Pause() == false && Trouve_Si_Vehicule_Vide_et_Si_Arrive(objGlobal.m_lstInfo_Arret, objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours)))
							{
								
								Compteur_Virtuel_TA.Set_Pause(true);
							}
						}
						
					}
					
					
					if (objGlobal.objConfig.TA_MDT_Active_Popup_Demarrage_Fermeture_Taximetre & clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Oui))
					{
						
						if (objGlobal.m_lstInfo_Arret.indexOf(m_objInfo_Arret_En_Cours) == objGlobal.m_lstInfo_Arret.indexOf(Trouve_Dernier_Arriver(objGlobal.m_lstInfo_Arret)))
						{
							// The reminder needs three things: the popup option on, Sur_Compteur
							// equal to Oui (it defaults to Non when absent), and the current stop
							// being the last arrived one.
							clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Arret_Taximetre), clsEnum.eType_Couleur_MessageBox.Orange, false, null, null);
						}
					}
					
					
					// The arrival is skipped only when the stop is already marked arrived and the
					// configured server name matches this literal. It must run before
					// Set_Arrive_Arret below so the check sees the previous state.
					if (m_objInfo_Arret_En_Cours.Get_Arrive_Arret() == false || objGlobal.objConfig.Serveur_Nom.equals("Taxi Loyal") == false)
					{
						objGlobal.g_objCommunication_Serveur.Envoi_Arrive_SequenceData(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.SequenceData_ID, 0), m_objInfo_Arret_En_Cours.TypeAdresse, 0L, true);
					}
					
					m_objInfo_Arret_En_Cours.Set_Arrive_Arret(true);
					
					
					//Gestion affichage avec la couleur du bouton
					if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Break)
					{
							
							if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM)
							{
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_stm_active);
							}
							else
							{
								//Couleur Rouge
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_pause_rouge);
							}
					}
					else if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.ComplementaryActv)
					{
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_arrivee_debarquement);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Arrive");
					}
					else if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.PullIn)
					{
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_retour_depot);
					}
					else if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.PullOut)
					{
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_depart_depot);
					}
					else if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Origine)
					{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_embarque);
							((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

							//Délai par défaut si l'adresse précédente est identique, sinon le délai configuré
							if(Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours))
							{
								// A tag of 0.0 makes Enable_Bouton_Voiture use its 1.5 s default
								// delay instead of the configured one.
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
							}else{
								// The tag must be a Double holding seconds. Enable_Bouton_Voiture
								// casts it and multiplies it by 1000 before sleeping.
								objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(Double.valueOf(objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart));
							}
							
							//Pas de bouton d'annulation si un arrêt en cours est affiché ou pour l'interface Van Medic
							if(objActivite_En_Cours.GetfindViewById(R.id.cmdArret_En_Cours).getVisibility() == View.GONE)
							{
								// A missing Force_Interface_Special value defaults to an empty
								// string, so cancellation is enabled unless the value is exactly
								// "Van Medic".
								if(!clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic"))
								{
									//Active le bouton d'annulation
									objActivite_En_Cours.GetfindViewById(R.id.cmdCancellation).setEnabled(true);
								}
							}
					}
					else
					{
						objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setBackgroundResource(R.drawable.bouton_debarque);
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtTitle_Action)).setText("Perform");

						//Délai par défaut si l'adresse précédente est identique, sinon le délai configuré
						if(Verifie_Si_Adresse_Precedente_Identique(m_objInfo_Arret_En_Cours))
						{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
						}else{
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(Double.valueOf(objGlobal.objConfig.TA_MDT_Delais_Bouton_Depart));
						}
					}
					
					
					//Le prochain clic termine l'arrêt en cours
					objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setOnClickListener(new View.OnClickListener() {				
					    @Override
					    public void onClick(View v) {
					    	Activite_En_Cours.btnVoiture_Click(false);
					    }                    
					});
					
					//Replace l'heure en violet
					((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setTextColor(objActivite_En_Cours.getResources().getColor(R.color.DarkViolet));
					
					//Si l'adresse est la destination, alors on affiche l'heure de destination
					if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Destination)
					{
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText(new clsMaskFormatter("##:##").format(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Depart_Des, "")));
					}
					else
					{
						((TextView)objActivite_En_Cours.GetfindViewById(R.id.txtHeure_Prevision)).setText(new clsMaskFormatter("##:##").format(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Depart_Ori, "")));
					}

					
					//Validation si le paiement à la destination est obligatoire
					if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Destination & objGlobal.objConfig.TA_MDT_Active_Popup_Mode_Paiement & clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic") == false)
					{
						
						// On arrival the payment popup is informational only, so its callbacks do
						// nothing. The stop is ended later, by the completing click.
						if (m_objInfo_Arret_En_Cours.objLiaison.Statut == 0 && clsChange_Mode_Paiement_TA.Verifie_Si_Paiement_Valide(false, m_objInfo_Arret_En_Cours) == false)
						{
							//Gives the name of the passenger
							String strNoPassenger = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "")) + " - #" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, "");
							clsChange_Mode_Paiement_TA objChangement_Mode_Paiement = new clsChange_Mode_Paiement_TA();
							
							objChangement_Mode_Paiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement(){

								@Override
								public void onChangement_Mode_Paiement(clsInfo_Arret objInfo_Arret, String strMode_Paiement) {
								}
								@Override
								public void onReporter(clsInfo_Arret objInfo_Arret) {
								}
								
							});
							objChangement_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNoPassenger, m_objInfo_Arret_En_Cours, false);
						}
					}
					
					//Si l'adresse prochaine est la destination et que le gardiennage est requis et que l'option est activée
					if (m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Destination 
						&& objGlobal.objConfig.TA_MDT_Active_Popup_Accompagnement_Lors_PriseEnCharge 
						&& objActivite_En_Cours.GetfindViewById(R.id.PictureBox_Gardiennage_Requis).getVisibility() == View.VISIBLE)
					{
							clsUtils.Msgbox(clsUtils.GetString(R.string.Titre_Information_Client_Actuel), clsEnum.eType_Couleur_MessageBox.Turquoise, false, null, null);
					}
					
					//Détection d'un déplacement lors de la prise en charge TA
					if (objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Depart_Automatique_Apres_Mouvement > 0 & m_objInfo_Arret_En_Cours.TypeAdresse == clsEnum.eType_Adresse_TA.Destination)
					{
						// Automatic-departure detection starts only for a destination stop when
						// the configured minute count is above zero.
						clsDepart_Automatique_Apres_Mouvement.Start(objGlobal.objConfig.TA_MDT_Nombre_Metre_Pour_Verification_Depart_Et_Arrive_Automatique, objGlobal.objConfig.TA_MDT_Nombre_Minute_Verification_Depart_Automatique_Apres_Mouvement);						
					}
				}
				else
				{
					
					//Validation si le paiement à la destination est obligatoire
					if (objGlobal.objConfig.TA_MDT_Active_Popup_Mode_Paiement & clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Force_Interface_Special, "").equals("Van Medic") == false)
					{
						// On the completing click, if payment is still unresolved, ending the stop
						// moves into the popup callbacks. Each callback ends the stop and then
						// starts the button delay.
						if (m_objInfo_Arret_En_Cours.objLiaison.Statut == 0 && clsChange_Mode_Paiement_TA.Verifie_Si_Paiement_Valide(false, m_objInfo_Arret_En_Cours) == false)
						{
							//Gives the name of the passenger
							String strNoPassenger = clsUtils.Nom_Propre(clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nom_Prenom, "")) + " - #" + clsUtils.Recupere_Variable(m_objInfo_Arret_En_Cours.hmSequence_Data, clsEnum_Communication.eListe_Variable_Transport_Adapte.Matricule, "");

							clsChange_Mode_Paiement_TA objChangement_Mode_Paiement = new clsChange_Mode_Paiement_TA();
							
							objChangement_Mode_Paiement.setOn_Complete(new clsChange_Mode_Paiement_TA.iChangement_Mode_Paiement(){
								@Override
								public void onChangement_Mode_Paiement(clsInfo_Arret objInfo_Arret, String strMode_Paiement) {
									
									Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
									Enable_Bouton_Voiture();
								}

								@Override
								public void onReporter(clsInfo_Arret objInfo_Arret) {
									
									Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
									Enable_Bouton_Voiture();
								}
								
							});
							
							objChangement_Mode_Paiement.Affiche_Changement_Mode_Paiement(strNoPassenger, m_objInfo_Arret_En_Cours, false);
							
							// Setting this flag skips the timer at the end of the method, because
							// the popup callbacks start it themselves. The 0.0 tag makes that
							// later delay use the 1.5 s default.
							bolDepart_Automatique = true;
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setTag(0.0);
							
							objGlobal.objMain.runOnUiThread(
								
							new Runnable(){

						        @Override
						        public void run() {
									// The button is enabled again at once so it can be used while
									// the payment popup is open.
									objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
						        }
						        
							});
								
						}else{
							//sub use to choose which address will be fill when complete
							//sub use when click on button car
							Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
						}
					}else{
						//sub use to choose which address will be fill when complete
						//sub use when click on button car
						Termine_Arret_En_Cours_Et_Rempli_Le_Suivant();
					}
				}
				
				// The button delay runs here on every path except the unresolved-payment one,
				// which starts it from its callbacks.
				if(bolDepart_Automatique == false){
					Enable_Bouton_Voiture();
				}
				
			}
			catch (Exception ex)
			{
			}
		}
		
		private static void Termine_Arret_En_Cours_Et_Rempli_Le_Suivant()
		{
			Termine_Arret_En_Cours_Et_Rempli_Le_Suivant(false);
		}
		
		/**
		 * Starts the delay timer that re-enables the vehicle button. It reads the delay in seconds
		 * from the button tag. m_bolDelais_Bouton_Vehicule_En_Cours stays true until the button is
		 * enabled again on the main activity screen.
		 */
		private static void Enable_Bouton_Voiture()
		{
			try{

				m_bolDelais_Bouton_Vehicule_En_Cours = true;
				
				
				try{
					if(m_objThread_Enable_Bouton_Voiture != null){
						// Only the newest timer should govern the button. If the interrupted
						// timer's wait throws, that timer returns without re-enabling the button.
						m_objThread_Enable_Bouton_Voiture.interrupt();
						m_objThread_Enable_Bouton_Voiture = null;
					}

				}catch(Exception ex){
					
				}
				
				m_objThread_Enable_Bouton_Voiture = new Thread(new Runnable(){
					public void run() {
						try{						
							objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(false);
							
							
				        	Double dblDelais = null;
				        	
				        	
				        	//Trap the GetTag that can generate an error
				        	try{
				        		dblDelais = (Double)objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).getTag();
				        	}catch(Exception ex){
				        		//Trap Exception
				        	}
				        	
				        	
				        	// A missing, non-Double or zero tag falls back to 1.5 s. A tag of 2.0
				        	// waits 2000 ms, and 0.0 waits 1500 ms.
				        	if(dblDelais == null || dblDelais == 0.0){
				        		dblDelais = 1.5;
				        	}
				        	
				        	clsUtils.Sleep(dblDelais * 1000);
				        	
							
						}catch(Exception ex){
							return;
						}
						
						objGlobal.objMain.runOnUiThread(
			        		    
						    new Runnable(){
						        @Override
						        public void run() {
									try{
										objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).setEnabled(true);
										
										if(objActivite_En_Cours.GetfindViewById(R.id.btnvoiture).getVisibility() == View.VISIBLE){
											
											// The pending flag is cleared only when the button is
											// visible and the current content view is the
											// ta_activite_en_cours layout. Otherwise it stays true
											// even though the button is enabled.
											if(objGlobal.objMain.getContentView() != null
												&& objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours){
												m_bolDelais_Bouton_Vehicule_En_Cours = false;
											}
										}
									}catch(Exception ex){
										
									}
						        }
						    }                    
				    	);
						
						m_objThread_Enable_Bouton_Voiture = null;
					}
				});
				
				
				m_objThread_Enable_Bouton_Voiture.start();
				
				
				
			}catch(Exception ex){
				
			}
		}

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
                                                    double dblPourcent_Ecoule = (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - l_dateDate_Debut.getTime()) / (double) (dblNombre_Minute_Auto_Depart * 60)) * 100;
                                                    if (objProgressBar != null)
                                                        objProgressBar.setProgress((int) dblPourcent_Ecoule);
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
                                                        double dblPourcent_Ecoule = (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - l_dateDate_Debut.getTime()) / (double) (dblNombre_Minute_Auto_Arrive * 60)) * 100;
                                                        if (objProgressBar != null)
                                                            objProgressBar.setProgress((int) dblPourcent_Ecoule);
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
		private static class Thread_Apres_Confirmation_Absence_Delai_Fermeture extends Thread {

			private long progress;
			private long lngClient_Absent_Temp = (long) 0;
			private int intTemps_Attente_Milliseconde = 0;
			public String m_strArret_Unique = "";

			@Override
			public void run() {


				try {
					//Réinitialise la progress bar.
					objGlobal.objMain.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The dialog may already be closed, in which case the UI update is
								// skipped.
								if (m_objDialog_Choix_Cancellation != null) {
									((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setProgress(0);
									((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setVisibility(View.VISIBLE);
								}
							} catch (RuntimeException ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					});
					try {
						long lngCurrent_Temp = System.currentTimeMillis();
						long LngDebut_Temp = (lngClient_Absent_Temp - intTemps_Attente_Milliseconde);
						// Ends either at the deadline, which is normal completion, or on
						// interruption, which cancels the delay.
						while (lngCurrent_Temp < lngClient_Absent_Temp && !isInterrupted()) {

							// Progress is the elapsed share of the wait window, which starts at
							// deadline minus wait. Example: a 30000 ms wait ending at T gives a
							// start of T-30000; at T-15000 the bar shows 15000*100/30000 = 50.
							// setTemp must be called before start(), and the wait should be
							// positive for the percentage to make sense.
							progress = (long) (((float) (lngCurrent_Temp - LngDebut_Temp) * (float) 100) / intTemps_Attente_Milliseconde);

							// The current time can be before the window start, for instance when
							// the wait is shorter than the time left to the deadline, so negative
							// values are clamped to 0.
							if (progress < 0) {
								progress = 0;

							}
							objGlobal.objMain.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (m_objDialog_Choix_Cancellation != null) {
											((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setProgress((int) Thread_Apres_Confirmation_Absence_Delai_Fermeture.this.progress);
										}
									} catch (RuntimeException ex) {
										clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
									}
								}
							});
							// A tick of 100 ms refreshes the bar about ten times a second. An
							// interruption during this sleep lands in the catch below.
							clsUtils.Sleep(100);
							lngCurrent_Temp = System.currentTimeMillis();

							// Stops the delay when there is no current stop or it is a different
							// stop. The flag is reset so a new absence message can be sent for the
							// next stop.
							if (!(m_objInfo_Arret_En_Cours != null && m_objInfo_Arret_En_Cours.ChampUnique.equals(m_strArret_Unique))) {
								//L'arrêt en cours a changé, on arrête le délai.
								m_bolCancelle_Porte_Envoye = false;
								// Interrupting sets this thread's flag, which ends the loop. The
								// closing UI step uses that flag to choose between resetting the
								// bar and completing it.
								interrupt();
							}
						}

					} catch (InterruptedException e) {
						// Catching InterruptedException clears the interrupt flag, so it is set
						// again for the closing UI step to read.
						m_bolCancelle_Porte_Envoye = false;
						interrupt();
					}

					//Réinitialise la progress bar.
					if (m_objDialog_Choix_Cancellation != null) {
						objGlobal.objMain.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									//Désactive le tout..
									if (m_thread_apres_confirmation_Absence_delai_fermeture.isInterrupted()) {
										((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setProgress(0);
									} else {
										((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setProgress(100);
										((Button) m_objDialog_Choix_Cancellation.findViewById(R.id.cmdButton_3)).setEnabled(true);
									}
									((ProgressBar) m_objDialog_Choix_Cancellation.findViewById(R.id.progressBar_Timer_Confirmation_Absent)).setVisibility(View.GONE);
								} catch (RuntimeException ex) {
									clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));

								}
							}
						});
					}
				} catch (RuntimeException ex) {
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));

				}
			}

			//Met le temps au moment ou le message Client Absent doit être cancellé automatiquement, et la durée du délai.
			public void setTemp(long lngClient_Absent_Temp, int intTemps_Attente_Milliseconde) {

				this.lngClient_Absent_Temp = lngClient_Absent_Temp;
				this.intTemps_Attente_Milliseconde = intTemps_Attente_Milliseconde;


			}
		}
    }

	/**
	 * Row data for the grouped-stop popup. Est_Assis_Avant only changes how Origine rows are
	 * displayed.
	 */
	public static class clsInformation_Usager_Groupe
	{
		clsEnum.eType_Adresse_TA Type_Adresse = clsEnum.eType_Adresse_TA.Origine;
		String Nom_Usager = "";
		String Appareil = "";
		Boolean Est_Assis_Avant = false;
		
		clsInformation_Usager_Groupe(clsEnum.eType_Adresse_TA Pstr_Type_Adresse, String Pstr_Nom_Usager, String Pstr_Appareil, Boolean Pbol_Est_Assis_Avant)
		{
			Type_Adresse = Pstr_Type_Adresse;
			Nom_Usager = Pstr_Nom_Usager;
			Appareil = Pstr_Appareil;
			Est_Assis_Avant = Pbol_Est_Assis_Avant;
		}
	}

	// Classe servant pour le fonctionnement de la liste des tournées du jour
	public static class Liste_TA_Journee {

		public static void Popule_Sequences_Journee_TA(HashMap<?, ?> arrVariable_Client_Depart, ArrayList<?> arrSequence_Client) {
			LinearLayout L;
			try {
				Boolean bolDeja_Plage_Loue = false;

				//Vide la liste et affiche l'écran de la journée.
				L = (LinearLayout) objdetail_journee_ta.findViewById(R.id.mainscroll);
				L.removeAllViews();
				objGlobal.objMain.setContentView(objdetail_journee_ta);

				objGlobal.objMain.setContentView(objdetail_journee_ta);
				objGlobal.objMain.getContentView().setId(R.layout.ta_liste_ta_journee);
				// The message is cleared once per refresh, so only the first in-progress sequence
				// in the list produces a warning.
				m_strMessage_A_Afficher = "";
				for (Object objSequence : arrSequence_Client) {
					HashMap<?, ?> objSequence_Client = (HashMap<?, ?>) objSequence;

					LinearLayout mainview = (LinearLayout) View.inflate(objGlobal.objMain, R.layout.ta_liste_ta_journee_item, null);
					boolean bolEn_Cours = false;
					// A missing ID gives 0. A non-numeric value throws, which the outer catch
					// logs, and every later row is then skipped.
					final Long SequenceID = Long.parseLong(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sequence_ID, "0"));
					Boolean bolTarifFixe = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Prix_Donner, false);
					clsEnum.eType_Compteur eTypeCompteur = (clsEnum.eType_Compteur) clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non);
					clsEnum.eSequence_Statut_Vehicule eStatutSequenceVehicule = (clsEnum.eSequence_Statut_Vehicule) clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_Vehicule, clsEnum.eSequence_Statut_Vehicule.Non_Debute);
					double dblPrixVoiture = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Prix_Voiture, 0.0);
					double dblTarifTotal = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Cout_Total, 0.0);
					int intNombre_SequenceData = 0;
					// The counts fall back to 0 when the value is missing or cannot be read.
					try {
						intNombre_SequenceData = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_SequenceData, 0);
					} catch (Exception ex) {

					}
					int intNombre_Accompagnateur = 0;
					try {
						intNombre_Accompagnateur = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, 0);
					} catch (Exception ex) {

					}
					int intNombre_Fauteuil = 0;
					try {
						intNombre_Fauteuil = clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_Fauteuil, 0);
					} catch (Exception ex) {

					}

					// Any other status keeps the layout's default background.
					switch (eStatutSequenceVehicule) {
						case Non_Debute:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_bleu);
							break;
						case En_Cours:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_orange);
							bolEn_Cours = true;
							break;
						case Cancelle:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_rouge);
							break;
						case Termine:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_gris);
							break;
						case A_Confirmer:
							mainview.findViewById(R.id.Tableautournee).setBackgroundResource(R.drawable.back_sequence_ta_mauve);
							break;
					}

					((TextView) mainview.findViewById(R.id.SequenceID)).setText(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sequence_ID, ""));
					((TextView) mainview.findViewById(R.id.notournee)).setText(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Route, "") + clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Numero_Sequence, ""));
					// If the hour cannot be formatted, the layout's default text is kept.
					try {
						clsMaskFormatter heurecour = new clsMaskFormatter("##h##");
						((TextView) mainview.findViewById(R.id.heurecourantetournee)).setText(heurecour.format(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Depart, "")));
					} catch (ParseException ex) {

					}
					((TextView) mainview.findViewById(R.id.adressedepart)).setText(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Adresse_Depart, ""));

					if (!objGlobal.objConfig.TA_MDT_Masquer_Heure_Fin_Dans_Liste_Journee) {
						try {
							clsMaskFormatter cour = new clsMaskFormatter("##h##");
							((TextView) mainview.findViewById(R.id.heurearrivee)).setText(cour.format(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Heure_Fin, "")));
						} catch (ParseException ex) {
						}
					} else {
						((TextView) mainview.findViewById(R.id.heurearrivee)).setText("");

					}
					if (!objGlobal.objConfig.TA_MDT_Masquer_Destination_Dans_Liste_Journee) {
						((TextView) mainview.findViewById(R.id.adressearrivee)).setText(clsUtils.Recupere_Variable(objSequence_Client, clsEnum_Communication.eListe_Variable_Transport_Adapte.Adresse_Fin, ""));
					} else {
						((TextView) mainview.findViewById(R.id.adressearrivee)).setText("");
					}
					((TextView) mainview.findViewById(R.id.prixtournee)).setText("");
					((TextView) mainview.findViewById(R.id.remarque)).setText("");
					// The listed interface designs get the detailed passenger breakdown and no
					// price. All other designs get the client count and a price.
					if (objGlobal.objConfig.TA_MDT_Masquer_Nombre_Personne_Dans_Liste_Journee) {
						((TextView) mainview.findViewById(R.id.remarque)).setText("");
					} else if ((objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STAC && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STL && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.RTL && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.STM && objGlobal.objConfig.Type_Interface_Design != clsEnum.eType_Interface_Design.CQC)) {
						((TextView) mainview.findViewById(R.id.remarque)).setText(intNombre_SequenceData + " " + clsUtils.GetString(R.string.Mot_Client) + (intNombre_SequenceData > 1 ? "s" : ""));

						// A fixed price takes priority over any meter type.
						if (bolTarifFixe) {
							((TextView) mainview.findViewById(R.id.prixtournee)).setText(objFormatter.format(dblPrixVoiture));
						} else {
							// The total cost is shown only when there is no meter. Each meter type
							// shows its title, except Desactive, which shows nothing.
							if (!(eTypeCompteur.equals(clsEnum.eType_Compteur.Non))) {
								if ((eTypeCompteur.equals(clsEnum.eType_Compteur.Oui))) {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText(clsUtils.GetString(R.string.Titre_Compteur));
								} else if ((eTypeCompteur.equals(clsEnum.eType_Compteur.Compteur_Virtuel))) {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText(clsUtils.GetString(R.string.Titre_Compteur_Virtuel));
								} else if ((eTypeCompteur.equals(clsEnum.eType_Compteur.Compteur_A_Heure))) {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText(clsUtils.GetString(R.string.Titre_Compteur_A_Heure));
								} else if ((eTypeCompteur.equals(clsEnum.eType_Compteur.Desactive))) {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText("");
								} else {
									((TextView) mainview.findViewById(R.id.prixtournee)).setText(clsUtils.GetString(R.string.Titre_Compteur));
								}
							} else {
								((TextView) mainview.findViewById(R.id.prixtournee)).setText(objFormatter.format(dblTarifTotal));
							}
						}

					} else {
						// The ambulant count comes down to clients minus wheelchairs. Example: 3
						// clients, 1 wheelchair and 2 companions give a total of 5 and 2 ambulant.
						int intNombre_Total = intNombre_SequenceData + intNombre_Accompagnateur;
						((TextView) mainview.findViewById(R.id.remarque)).setText(intNombre_SequenceData + " " + clsUtils.GetString(R.string.Mot_Client) + (intNombre_SequenceData > 1 ? "s" : "") + " (" + (intNombre_Total - intNombre_Fauteuil - intNombre_Accompagnateur) + " " +
								clsUtils.GetString(R.string.Mot_Shortcut_Ambulant) + ", " +
								intNombre_Fauteuil + " " +
								clsUtils.GetString(R.string.Mot_Shortcut_Fauteuil) + ", " +
								intNombre_Accompagnateur + " " +
								clsUtils.GetString(R.string.Mot_Shortcut_Accompagnateur) + ") Total " +
								intNombre_Total + " " +
								clsUtils.GetString(R.string.Mot_Passager) + (intNombre_Total > 1 ? "s" : ""));
					}

					if (bolEn_Cours && !objGlobal.objConfig.TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.equals(clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.Non)) {
						//L'utilisateur à besoin de confirmer ?
						if (m_strMessage_A_Afficher.isEmpty()) {
							if (objGlobal.objConfig.TA_MDT_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.equals(clsEnum.eType_Verification_Si_Une_Tourne_Deja_Debute_Avant_Debut.Avertissement)) {
								// %TOURNEE% is replaced by the route and sequence number just
								// shown on the row.
								m_strMessage_A_Afficher = clsUtils.GetString(R.string.Confirmation_Si_Une_Tourne_Deja_Debute_Avant_Debut).replace("%TOURNEE%", ((TextView) mainview.findViewById(R.id.notournee)).getText());
							} else {
								m_strMessage_A_Afficher = clsUtils.GetString(R.string.Affirmation_Si_Une_Tourne_Deja_Debute_Avant_Debut).replace("%TOURNEE%", ((TextView) mainview.findViewById(R.id.notournee)).getText());
							}

							m_SequenceID_A_Valider = SequenceID;
						}
					}

					// SequenceID is final so the listener can capture it. A tap shows the main
					// view, then asks the server for that sequence.
					mainview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//Change l'écran que j'affiche
							objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
							objGlobal.g_objCommunication_Serveur.Envoi_Recuperer_Sequence(SequenceID);
						}
					});
					// The row height is the scaled value for 160.
					L.addView(mainview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clsUtils.ScaleHeight_Inverse(160)));
				}
				objGlobal.objMain.mainView.invalidate();
			} catch (Exception ex) {
				// On any failure, rows already added stay on screen and the error is logged.
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
	}

	public static class Sommaire {
		//Verrou de synchronisation du sommaire.
		static final Object lockSommaire = new Object();

		/**
		 * Failures from interrupt are ignored, and the reference is cleared either way so a new
		 * thread can be stored.
		 */
		private static void Ferme_Thread_Auto_Deconnexion_Affiche_Message() {
			if (m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire != null) {
				try {
					m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire.interrupt();
				} catch (Exception ex) {
				}
				m_objThread_Auto_Deconnexion_Affiche_Message_Dans_Sommaire = null;
			}
		}

        /**
         * Shows the kept stops on the mini map, starts navigation to the last one and zooms to fit
         * them. Returns the zoom area, or null when fewer than two stops are kept or an error
         * occurs.
         */
        public static clsUtils.clsInfo_ZoomSpan Affiche_Arret_Sur_Carte(OsmandMapTileView pobjMapView, ArrayList<clsInfo_Arret> pobjListeArret){

            try{
                ArrayList<LatLon> objListeLatLon = new ArrayList<LatLon>();
                ArrayList<LatLon> objListeFavori = new ArrayList<LatLon>();
                Location objLct_Vehicule = new Location("map");

                double dblMinLat;
                double dblMaxLat;
                double dblMinLon;
                double dblMaxLon;
                int i = 0;

                // The block limit is taken from the sequence's Date_TA value, with an empty string
                // when it is absent.
                int iNoBlockMax = Trouve_NoBlock_Max_A_Afficher(clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Date_TA, ""));

                LatLon ptMilieu = null;

                for(clsInfo_Arret objArret : pobjListeArret){

                    // Only stops with status 0 are kept. A block limit of -1 means no limit;
                    // otherwise stops in later blocks are left off the map.
                    if((iNoBlockMax == -1 || objArret.NoBlock <= iNoBlockMax) && objArret.Statut == 0){

                        // The first kept stop stands for the vehicle position and is not added to
                        // the intermediate list.
                        if(i == 0){
                            objLct_Vehicule.setLatitude(objArret.Latitude);
                            objLct_Vehicule.setLongitude(objArret.Longitude);
                        }
                        else {
                            ptMilieu = new LatLon(objArret.Latitude, objArret.Longitude);
                            objListeFavori.add(new LatLon(objArret.Latitude, objArret.Longitude));
                        }
                        objListeLatLon.add(new LatLon(objArret.Latitude, objArret.Longitude));
                        i++;
                    }
                }

                if(objListeFavori.size() > 0) {
                    // The last kept stop becomes the navigation target, so it is dropped here,
                    // leaving only the stops between the first and the last.
                    objListeFavori.remove(objListeFavori.size() - 1);
                }

                // This is set only by a second kept stop, so the map is updated only when at least
                // two stops pass the filter. With fewer, the method returns null.
                if(ptMilieu != null) {

                    // Navigates to the last kept stop, with the route passing through every kept
                    // stop in order, the first one included.
                    objGlobal.objMain.mapLayers_MiniMap.getNavigationLayer().setPointToNavigate(objListeLatLon.get(objListeLatLon.size() - 1), objListeLatLon);

                    dblMinLat = dblMaxLat = dblMinLon = dblMaxLon = 0.0;

                    // 0.0 marks a bound that has not been set yet
                    for(LatLon objLatLon : objListeLatLon) {
                        dblMinLat = objLatLon.getLatitude() < dblMinLat || dblMinLat == 0.0 ? objLatLon.getLatitude() : dblMinLat;
                        dblMaxLat = objLatLon.getLatitude() > dblMaxLat || dblMaxLat == 0.0 ? objLatLon.getLatitude() : dblMaxLat;
                        dblMinLon = objLatLon.getLongitude() < dblMinLon || dblMinLon == 0.0 ? objLatLon.getLongitude() : dblMinLon;
                        dblMaxLon = objLatLon.getLongitude() > dblMaxLon || dblMaxLon == 0.0 ? objLatLon.getLongitude() : dblMaxLon;
                    }
                    clsUtils.clsInfo_ZoomSpan objZoomSpan = new clsUtils.clsInfo_ZoomSpan();
                    // Centre and span of the bounding box. For example, latitudes 45.50 and 45.56
                    // give a centre of 45.53 and a span of 0.06.
                    objZoomSpan.latitude = (dblMaxLat + dblMinLat) / 2;
                    objZoomSpan.longitude = (dblMaxLon + dblMinLon) / 2;
                    objZoomSpan.reqLatSpan = dblMaxLat - dblMinLat;
                    objZoomSpan.reqLonSpan = dblMaxLon - dblMinLon;

                    objGlobal.objMain.mapView_MiniMap.setLatLon_ZoomToSpan(objZoomSpan.latitude, objZoomSpan.longitude, objZoomSpan.reqLatSpan, objZoomSpan.reqLonSpan);

                    pobjListeArret.size();

                    return objZoomSpan;
                }
            } catch (Exception e){
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
            return null;
        }

        /**
         * Fills the price field for one request and reports whether the price may be changed and
         * whether the payment mode still needs validation. On an exception, the flags set so far
         * are returned.
         */
        private static clsRes_Affiche_Compteur Affiche_Et_Configure_Prix_Sommaire(View pobjView, HashMap<?,?> pobjDemande, Boolean pbolPaiement_Compteur){

            clsRes_Affiche_Compteur objRes = new clsRes_Affiche_Compteur();

            Double dblPrix = clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Prix_Voiture, 0.0);
            Double dblCoutTotal = clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Cout_Total, 0.0);
            Boolean bolAfficherEstime = clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Affiche_Estime, false);
            Boolean bolSurCompteur = clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, false);


            try{
                //Verifier si le layout de prix es visible
                if(((LinearLayout)pobjView.findViewById(R.id.Layout_Prix)).getVisibility() == View.GONE){
                    // A hidden price layout skips the meter branch, so the given car price or the
                    // total cost is shown instead.
                    bolSurCompteur = false;
                }

                if(bolSurCompteur){

                    if(!pbolPaiement_Compteur && !clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Desactive)){

                        // The price may be changed only for meter types other than virtual and
                        // hourly.
                        if(clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_Virtuel)
                                || clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_A_Heure)
                                || clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Desactive)){
                            objRes.bolAccept_Changement_Prix = false;
                        }
                        else {
                            objRes.bolAccept_Changement_Prix = true;
                        }

                        // Display priority is a set car price, then the estimate when allowed,
                        // then a label for the meter type.
                        if(dblPrix != 0.0){

                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblPrix));
                        }else if(bolAfficherEstime){

                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblCoutTotal));
                        }else if(clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_Virtuel)){
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.RED);
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(clsUtils.GetString(R.string.Titre_Compteur_Virtuel));
                        }else if(clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Sur_Compteur, clsEnum.eType_Compteur.Non).equals(clsEnum.eType_Compteur.Compteur_A_Heure)){

                            double dblPrixAHeure = 0.0;

                            // The hourly price is computed only once the vehicle status is "2" or
                            // the request already has minutes. Until then the hourly title is
                            // shown in blue.
                            if(clsUtils.Recupere_Variable(m_hmSequence, clsEnum_Communication.eListe_Variable_Transport_Adapte.Statut_Vehicule, "0").equals("2") || clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Nombre_Minute_Tournee, 0.0) > 0){
                                dblPrixAHeure = Calcule_Prix_A_Heure(pobjDemande);
                            }

                            if(dblPrixAHeure > 0.0){
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblPrixAHeure));
                            }
                            else {
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLUE);
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(clsUtils.GetString(R.string.Titre_Compteur_A_Heure));
                            }
                            objRes.bolAccept_Changement_Prix = false;
                        }
                        else{
                            ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.RED);

                            // With the STAC configuration, a nonzero total cost replaces the meter
                            // label. The payment mode must be validated only when the label is
                            // shown.
                            if(objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STAC && dblCoutTotal != 0.0){
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblCoutTotal));
                            }else{
                                ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(clsUtils.GetString(R.string.Titre_Compteur));
                                objRes.bolMode_Paiement_A_Valider = true;
                            }
                        }
                    }else{
                        // When paying by meter or when the meter is disabled, a dashed placeholder
                        // is shown and the price cannot be changed.
                        objRes.bolAccept_Changement_Prix = false;
                        ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.RED);
                        ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText("  ---  ");
                    }
                }else if(clsUtils.Recupere_Variable(pobjDemande, clsEnum_Communication.eListe_Variable_Transport_Adapte.Prix_Donner, false)){
                    ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                    ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblPrix));
                }else{
                    ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setTextColor(Color.BLACK);
                    ((TextView)pobjView.findViewById(R.id.txtPrix_Voiture)).setText(objGlobal.objFormatter.format(dblCoutTotal));
                }

            } catch (Exception e){
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
            return objRes;
        }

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
                                                                // "$" is stripped before parsing. An entry left empty
                                                                // is stored and sent as 0; one that does not parse is
                                                                // logged and not sent.
                                                                double dblMontant = 0D;

                                                                //Parse le montant saisi dans le prompteur
                                                                try {
                                                                    dblMontant = Double.parseDouble(input.replace("$", ""));
                                                                } catch (RuntimeException ex) {
                                                                    clsUtils.Log_Erreur("Montant: " + input + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                    if (!input.replace("$", "").isEmpty()) return false;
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
                                                        // left empty follows the zero-price path; one that
                                                        // does not parse is logged and not applied.
                                                        dblMontant = Double.parseDouble(input.replace("$", ""));
                                                    } catch (RuntimeException ex) {
                                                        clsUtils.Log_Erreur("Montant: " + input + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        if (!input.replace("$", "").isEmpty()) return false;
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
/**
 * Static state shared by the tour summary and the handlers it installs. Every field outlives one
 * population and is read again by clicks and threads started from it.
 */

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
                synchronized (lstCV_Location) {
                for (clsCV_Location objclsCV_Location : lstCV_Location) {
                    if (objclsCV_Location.Montant_Extra != -1) {
                        dblTotal = dblTotal + objclsCV_Location.Montant_Extra;
                    }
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

                synchronized (lstCV_Location) {
                for (clsCV_Location objclsCV_Location : lstCV_Location) {
                    if (objclsCV_Location.lngItem_ID == lngItem_ID.longValue()) {
                        return true;
                    }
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
                    bolArret_Compteur_Virtuel = false;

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

        private static class clsCV_Location implements Parcelable
        {
            Location location = null;
            Date Timestamp = new Date();
            eType_Location Type_Location = eType_Location.Normal;
            /**
             * -1 means the entry carries no extra amount.
             */
            double Montant_Extra = -1;
            /**
             * -1 means no item is linked.
             */
            long lngItem_ID = -1;
            Boolean Sauvegarder_Local = false;

            protected clsCV_Location()
            {

            }
            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                // Writing order here must match the Parcel constructor field for field.
                dest.writeValue(location);
                dest.writeLong(Timestamp != null ? Timestamp.getTime() : -1L);
                // Enum values are stored as fixed codes, 0 to 2, so reordering the enum does not
                // change saved data.
                if (Type_Location == eType_Location.Normal)
                {
                    dest.writeInt(0);
                }
                else if (Type_Location == eType_Location.Pause)
                {
                    dest.writeInt(1);
                }
                else if (Type_Location == eType_Location.Annulation_Segment)
                {
                    dest.writeInt(2);
                }
                dest.writeDouble(Montant_Extra);
                dest.writeLong(lngItem_ID);
            }
            /**
             * Must read fields in exactly the order writeToParcel writes them. Sauvegarder_Local
             * is never written and is set to true here, so every restored entry is marked as
             * coming from local storage.
             */
            protected clsCV_Location(Parcel in)
            {
                location = (Location) in.readValue(Location.class.getClassLoader());
                long tmpTimestamp = in.readLong();
                // A -1 written for a missing Timestamp comes back as null.
                Timestamp = tmpTimestamp != -1 ? new Date(tmpTimestamp) : null;
                int tmpType_Location = in.readInt();
                // Any code other than 1 or 2 falls back to Normal, so an unexpected value never
                // fails the read.
                if (tmpType_Location == 1)
                {
                    Type_Location = eType_Location.Pause;
                }
                else if (tmpType_Location == 2)
                {
                    Type_Location = eType_Location.Annulation_Segment;
                }
                else
                {
                    Type_Location = eType_Location.Normal;
                }
                Montant_Extra = in.readDouble();
                lngItem_ID = in.readLong();
                Sauvegarder_Local = true;
            }
            public static final Creator<clsCV_Location> CREATOR = new Creator<clsCV_Location>()
            {
                @Override
                public clsCV_Location createFromParcel(Parcel in)
                {
                    return new clsCV_Location(in);
                }

                @Override
                public clsCV_Location[] newArray(int size)
                {
                    return new clsCV_Location[size];
                }
            };
        }

        private static class Compteur_Virtuel_Thread extends Thread
        {
            @Override
            public void run()
            {
                try
                {
                    // Attaches a Looper to this thread. Calling it twice on the same thread
                    // throws.
                    Looper.prepare();

                    objGlobal.objMain.setonLocationChanged(new prjTaxiActivity.ionLocationChanged()
                    {
                        @Override
                        public void onLocationChanged(Location location)
                        {
                            try
                            {
                                if (m_bolPause){ return; }

                                // Ne prendre en compte que le Gps
                                if (!location.getProvider().equals("gps")){ return; }

                                // The list is shared with the pricing loop, so every read and
                                // write holds its lock.
                                synchronized(lstCV_Location)
                                {
                                    clsCV_Location Dernier_CV_Location = null;

                                    if (lstCV_Location.size() > 0)
                                    {
                                        Dernier_CV_Location = lstCV_Location.get(lstCV_Location.size() - 1);
                                    }

                                    // After a Pause entry, GPS fixes are ignored until another
                                    // entry type is appended.
                                    if (Dernier_CV_Location != null && Dernier_CV_Location.Type_Location == eType_Location.Pause)
                                    {
                                        return;
                                    }
                                    else
                                    {
                                        // A fix is appended when it is the first one, when the
                                        // previous entry has no location, when the vehicle moved
                                        // more than 10 m, or when it has just stopped. Keeping the
                                        // stop point lets waiting time start there.
                                        if (Dernier_CV_Location == null ||
                                                Dernier_CV_Location.location == null ||
                                                clsUtils.Metres_Entre_2_Location(Dernier_CV_Location.location, location) > 10 ||
                                                (location.getSpeed() == 0 && Dernier_CV_Location.location.getSpeed() != 0))
                                        {
                                            // Fixes less accurate than 50 m are dropped, except
                                            // for the stop transition, which is kept whatever its
                                            // accuracy.
                                            if ((location.hasAccuracy() && location.getAccuracy() < 50) ||
                                                    (Dernier_CV_Location != null && location.getSpeed() == 0 && Dernier_CV_Location.location.getSpeed() != 0))
                                            {
                                                clsCV_Location objLocation = new clsCV_Location();
                                                objLocation.location = location;
                                                lstCV_Location.add(objLocation);
                                                // State is saved after every accepted fix, so a
                                                // restart can rebuild the entries.
                                                Sauvegarde_CV_Preferences(false);
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    // Recomputes the price once per second until shutdown or until
                    // bolArret_Compteur_Virtuel is set. Interrupting the sleep also ends the loop.
                    while (objGlobal.bolShutdown == false && bolArret_Compteur_Virtuel == false)
                    {
                        try
                        {
                            // The price is computed only while the trip screen or the summary
                            // screen is shown.
                            if (objGlobal.objMain != null && (objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours || objGlobal.objMain.getContentView().getId() == R.layout.ta_sommaire_ta))
                            {
                                Float dblCompteurVirtuel_Minutes = 0f;
                                Float dblCompteurVirtuel_Minutes_Facturable = 0f;
                                Float dblCompteurVirtuel_Metres = 0f;
                                Float dblCompteurVirtuel_Metres_Facturable = 0f;
                                Float dblCompteurVirtuel_Extra = 0f;
                                int NbDepart = 0;
                                synchronized(lstCV_Location)
                                {
                                    clsCV_Location objLocation_Precedente = null;
                                    for (clsCV_Location objLocation : lstCV_Location)
                                    {
                                        if (objLocation_Precedente != null)
                                        {
                                            // An entry with an extra amount adds only that amount.
                                            // No distance or time is counted between it and the
                                            // entry before it.
                                            if (objLocation.Montant_Extra != -1)
                                            {
                                                dblCompteurVirtuel_Extra += (float) objLocation.Montant_Extra;
                                            }
                                            else if (objLocation_Precedente.Type_Location == eType_Location.Pause && objLocation.Type_Location != eType_Location.Pause)
                                            {
                                                NbDepart++;
                                            }
                                            else if (objLocation_Precedente.Type_Location == eType_Location.Pause && objLocation.Type_Location == eType_Location.Pause)
                                            {
                                                // Do Nothing
                                            }
                                            else if (objLocation_Precedente.Type_Location == eType_Location.Annulation_Segment && objLocation.Type_Location == eType_Location.Pause)
                                            {
                                                // Do Nothing
                                            }
                                            else
                                            {
                                                // Verifier si on trouve un nombre de départ
                                                if (NbDepart == 0)
                                                {
                                                    // Any moving segment implies at least one departure.
                                                    NbDepart = 1;
                                                }

                                                if (objLocation_Precedente.location != null && objLocation.location != null)
                                                {
                                                    Float distance = clsUtils.Metres_Entre_2_Location(objLocation_Precedente.location, objLocation.location);
                                                    dblCompteurVirtuel_Metres += distance;
                                                    dblCompteurVirtuel_Metres_Facturable += distance;
                                                }

                                                // Time counts as waiting only when the previous fix
                                                // was at or below the waiting speed threshold, or
                                                // when a location is missing.
                                                if (objLocation.location == null || objLocation_Precedente.location == null || clsUtils.Convert_Speed_to_KM(objLocation_Precedente.location.getSpeed()) <= objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente)
                                                {
                                                    long diff = objLocation.Timestamp.getTime() - objLocation_Precedente.Timestamp.getTime();
                                                    // toSeconds truncates, so 90 500 ms becomes 90 s and
                                                    // then 1.5 minutes.
                                                    Float minutes = (Float)(TimeUnit.MILLISECONDS.toSeconds(diff) / 60f);
                                                    dblCompteurVirtuel_Minutes += minutes;
                                                    dblCompteurVirtuel_Minutes_Facturable += minutes;
                                                }

                                                // A Pause closes the current billed segment. If that
                                                // segment alone costs less than
                                                // TA_Compteur_Cout_Minimum, the gap is added as
                                                // extra. For example, with a 3.50 start, 2 km at
                                                // 1.75 and no waiting, the segment costs 7.00, and a
                                                // minimum of 10.00 adds 3.00.
                                                if (objLocation.Type_Location == eType_Location.Pause)
                                                {
                                                    // Vérifier si la charge est au minimum.  Si la charge n'est pas au minimum,
                                                    // alors il faut donner le minimum au client
                                                    Float dblMontantTotal = objGlobal.objConfig.Compteur_Cout_Depart + (dblCompteurVirtuel_Metres_Facturable / 1000f) * objGlobal.objConfig.Compteur_Cout_KM + dblCompteurVirtuel_Minutes_Facturable * objGlobal.objConfig.Compteur_Cout_Attente;

                                                    if (dblMontantTotal < objGlobal.objConfig.TA_Compteur_Cout_Minimum)
                                                    {
                                                        double dblMax = objGlobal.objConfig.TA_Compteur_Cout_Minimum - dblMontantTotal;
                                                        dblCompteurVirtuel_Extra = dblCompteurVirtuel_Extra + (float)dblMax;
                                                    }

                                                    dblCompteurVirtuel_Metres_Facturable = 0f;
                                                    dblCompteurVirtuel_Minutes_Facturable = 0f;
                                                }

                                                // A cancelled segment loses its metres, its minutes
                                                // and one departure. Extras already added stay
                                                // counted.
                                                if (objLocation.Type_Location == eType_Location.Annulation_Segment)
                                                {
                                                    // Annuler l'information
                                                    NbDepart = NbDepart - 1;
                                                    dblCompteurVirtuel_Metres -= dblCompteurVirtuel_Metres_Facturable;
                                                    dblCompteurVirtuel_Minutes -= dblCompteurVirtuel_Minutes_Facturable;
                                                    dblCompteurVirtuel_Metres_Facturable = 0f;
                                                    dblCompteurVirtuel_Minutes_Facturable = 0f;
                                                }
                                            }
                                        }
                                        objLocation_Precedente = objLocation;
                                    }

                                    // While the trip is still running, the time since the last fix
                                    // is added to total minutes. It is not added to the billable
                                    // segment, so the minimum check never sees it.
                                    if (objLocation_Precedente != null)
                                    {
                                        if (objLocation_Precedente.Type_Location != eType_Location.Pause)
                                        {
                                            if (objLocation_Precedente.location == null || clsUtils.Convert_Speed_to_KM(objLocation_Precedente.location.getSpeed()) <= objGlobal.objConfig.CompteurVirtuel_Maximum_Vitesse_Pour_Attente)
                                            {
                                                long diff = new Date().getTime() - objLocation_Precedente.Timestamp.getTime();
                                                Float minutes = (Float)(TimeUnit.MILLISECONDS.toSeconds(diff) / 60f);
                                                dblCompteurVirtuel_Minutes = dblCompteurVirtuel_Minutes + minutes;

                                                // A trip with only a running segment still gets one
                                                // start fee.
                                                if (NbDepart == 0)
                                                {
                                                    NbDepart = 1;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Price is the start fee times the number of departures, plus
                                // distance, plus waiting time, plus extras.
                                float fltPrix_Compteur = (objGlobal.objConfig.Compteur_Cout_Depart * NbDepart) + (dblCompteurVirtuel_Metres / 1000f) * objGlobal.objConfig.Compteur_Cout_KM + ((dblCompteurVirtuel_Minutes) * objGlobal.objConfig.Compteur_Cout_Attente) + dblCompteurVirtuel_Extra;
                                Locale locale = Locale.CANADA;
                                final NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);

                                // Arrondir à 5 cents
                                final float fltPrix_Compteur_Final = ((long) ((fltPrix_Compteur * 20f) + 0.5)) / 20f;
                                final float dblMetres_Final = dblCompteurVirtuel_Metres;
                                // Afficher le résultat
                                if (((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtCompteurVirtuel)).getText().toString().equalsIgnoreCase(formatter.format((double) fltPrix_Compteur_Final) + " - " + clsUtils.roundDecimal(dblCompteurVirtuel_Metres / 1000f, 2) + " km") == false)
                                {
                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtCompteurVirtuel)).setText(formatter.format((double) fltPrix_Compteur_Final) + " - " + clsUtils.roundDecimal(dblMetres_Final / 1000f, 2) + " km");
                                        }
                                    });
                                }

                                // These values hold the last rounded price and the unrounded
                                // kilometres for other readers.
                                m_dblPrix_Compteur_Virtuel = (double) fltPrix_Compteur_Final;
                                m_dblKM_Compteur_Virtuel = (double) (dblCompteurVirtuel_Metres / 1000f);
                                // This call has its own try because get(size - 1) throws on an
                                // empty list and the last entry may have no location. A logging
                                // failure must not skip setting bolLoopFait.
                                try
                                {
                                    clsUtils.Log_Evenement("Test CV> Date: " + new Date().getTime() + " Compteur: " + formatter.format((double) fltPrix_Compteur_Final) + " Nombre départ: " + NbDepart + " Temp: " + dblCompteurVirtuel_Minutes.toString() + " Metres: " + dblCompteurVirtuel_Metres + " NB: " + lstCV_Location.size() + " Speed: " + clsUtils.Convert_Speed_to_KM(lstCV_Location.get(lstCV_Location.size() - 1).location.getSpeed()));
                                }
                                catch (Exception ex)
                                {

                                }

                                bolLoopFait = true;
                            }
                        }
                        catch (Exception ex)
                        {
                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                        }

                        try
                        {
                            clsUtils.Sleep(1000);
                        }
                        catch (InterruptedException ex)
                        {
                            break;
                        }
                    }
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }
        }

    }
}
