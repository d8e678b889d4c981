package jalnora.SIV.Module;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import jalnora.SIV.Class.clsChange_Mode_Paiement_TA;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMaskFormatter;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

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
}
