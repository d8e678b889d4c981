package jalnora.SIV.Module;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Enum.clsEnum.eSequence_Statut_Vehicule;
import jalnora.SIV.Enum.clsEnum.eType_Adresse_TA;
import jalnora.SIV.Extends.clsActivite_En_Cours;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.HashMap;

//------------------------------------------------------------------------------
public class modTransport_Adapte {

    /**
     * This holds the sequence whose status is sent and whose virtual counter is started when the
     * screen opens.
     */
    public static long m_lngSequence_ID = 0;
    public static clsInfo_Arret m_objInfo_Arret_En_Cours = null;

    public static HashMap<?, ?> m_hmSequence;

    public static clsActivite_En_Cours objActivite_En_Cours = null;

    /**
     * This opens and wires the in-progress activity screen from the shared static state of
     * modTransport_Adapte.
     */
    public static class Activite_En_Cours
    {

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
    }

}
