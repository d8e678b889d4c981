/*
 * Keeps the application's shared state in public static fields: service and helper objects,
 * configuration flags, screen scale factors, driver and vehicle data, thread handles, callbacks,
 * and ordered maps filled with lists of records. Any code can read or reassign the non-final
 * fields directly, so their meaning depends on the code that writes them. The nested classes are
 * plain data holders for those maps. Two of them read shared state: the remark filter scans the
 * shared remark map, and each new payment mode reads a shared flag in its constructor. The static
 * block at the end creates the final collections, the server communication, movement detection and
 * config objects, and the meter-open date, once, when the class first loads.
 */
package jalnora.SIV;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.color.speechbubble.clsChat_Message;

import jalnora.SIV.Class.clsConfig;
import jalnora.SIV.Class.clsInfo_Activity;
import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Class.clsMessage_En_Attente;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Communication_Serveur.clsCommunication_Serveur;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsAccrochage_Horizontal_Item;
import jalnora.SIV.Extends.clsAdresse_Pickup;
import jalnora.SIV.Extends.clsAppel;
import jalnora.SIV.Extends.clsAppel_Adresse_Multiple;
import jalnora.SIV.Extends.clsAppel_Attente;
import jalnora.SIV.Extends.clsCarte_Credit;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsDistribution_Vehicule;
import jalnora.SIV.Extends.clsEnDirection;
import jalnora.SIV.Extends.clsFavoris;
import jalnora.SIV.Extends.clsHistorique;
import jalnora.SIV.Extends.clsHistorique_Annonce_Generale;
import jalnora.SIV.Extends.clsHistorique_Appels;
import jalnora.SIV.Extends.clsHistorique_MemoMessage;
import jalnora.SIV.Extends.clsHistorique_Message_TA;
import jalnora.SIV.Extends.clsImage;
import jalnora.SIV.Extends.clsOption;
import jalnora.SIV.Extends.clsOptions_Bouton_Panique;
import jalnora.SIV.Extends.clsOptions_Chauffeur;
import jalnora.SIV.Extends.clsRestriction;
import jalnora.SIV.Extends.clsSEV;
import jalnora.SIV.Extends.clsTCA;
import jalnora.SIV.Extends.clsTCT;
import jalnora.SIV.Interface.iAcces;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.clsDetection_Mouvement_Avant_Reprise_Appel;
import jalnora.SIV.PTT.clsPTT;
import jalnora.SIV.SoftMeter.clsSoftMeter;
import jalnora.SIV.VAD.clsVAD;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class objGlobal
{
        public static boolean bolMemo_Dans_Historique;
        public static Intent objIntent_Main;
        /**
         * Formats amounts with the currency rules of Locale.CANADA; for example, 12.5 becomes
         * "$12.50". The field is final, so every caller shares this single instance.
         */
        public static final NumberFormat objFormatter = NumberFormat.getCurrencyInstance(Locale.CANADA);
        public static String strType_Schema_Message_Annulation = "";

        /**
         * The reference is final and set only in the static block, but the list contents can still
         * be changed through it.
         */
        public static final clsMessage_En_Attente.clsLinkedList_Message_En_Attente m_lstMessage_En_Attente;
    
        /**
         * String-keyed and insertion-ordered; putting an existing key replaces the value but keeps
         * the entry's original position.
         */
        public static final LinkedHashMap<String, clsBloqueur_Exclusion> m_lstBloqueur_Exclusion;
        public static class clsBloqueur_Exclusion
        {
            /**
             * The boxed fields start non-null (0 and 0.0), so unboxing a fresh instance cannot
             * throw.
             */
            public Integer ID = 0;
            public Double Latitude = 0.0;
            public Double Longitude = 0.0;
            public int Distance = 0;
            
        }

        /**
         * Both description maps share one element type, a code paired with its description text.
         */
        public static final LinkedHashMap<String, clsListe_Description_Aide_Deficience_Caracteristique_MDT_TA> m_lstListe_Description_Aide_Mobilite_MDT_TA;
        public static final LinkedHashMap<String, clsListe_Description_Aide_Deficience_Caracteristique_MDT_TA> m_lstListe_Description_Deficience_Caracteristique_MDT_TA;
        public static class clsListe_Description_Aide_Deficience_Caracteristique_MDT_TA
        {
            public String Code = "";
            public String Description = "";
            
        }

        public static final LinkedHashMap<String, clsListe_Adresse_Pickup> m_lstListe_Adresse_Pickup;
        /**
         * Mixes pickup data with its UI state. objButton and thAnimation_Button stay null until
         * assigned, and Actif and Flashing start false.
         */
        public static class clsListe_Adresse_Pickup
        {
            public Integer ID = 0;
            public String Bouton_Text="";
            public double Latitude = 0.0;
            public double Longitude = 0.0;
            public Button objButton = null;
            public boolean Actif = false;
            public boolean Flashing = false;
            public Thread thAnimation_Button = null;
            public long Last_Appel_ID = 0;
        }

        public static final LinkedHashMap<String, clsListe_Document_Disponible> m_lstListe_Document_Disponible;
        public static class clsListe_Document_Disponible
        {
            public Integer ID = 0;
            public String Bouton_Text = "";
            /**
             * A new document entry has the type "PDF" unless it is overwritten.
             */
            public String Type = "PDF";
            public String URL = "";
            /**
             * Est_Sous_Menu and Sous_Menu_ID start as false and 0.
             */
            public Boolean Est_Sous_Menu = false;
            public Integer Sous_Menu_ID = 0;
            
        }

        public static final LinkedHashMap<String, clsListe_Message_PreEnregistre> m_lstListe_Message_PreEnregistre;
        public static class clsListe_Message_PreEnregistre
        {
            public Integer ID = 0;
            public String Message = "";
            public String Bouton_Text = "";
            /**
             * Action defaults to "Message", the same default as in the cancellation record below.
             */
            public String Action = "Message";
            public Boolean Est_Sous_Menu = false;
            public Integer Sous_Menu_ID = 0;

        }   
        
        public static final LinkedHashMap<String, clsListe_Message_Annulation_MDT_TA> m_lstListe_Message_Annulation_MDT_TA;
        public static class clsListe_Message_Annulation_MDT_TA
        {
            public Integer ID = 0;
            public String Type = "";
            public String Numero_Bouton = "";
            public String Type_Activite = "";
            public String Bouton_Text = "";
            public String Bouton_Code = "";
            public String Bouton_Code_Supplementaire = "";
            public String Bouton_Message = "";
            public String Message_Confirmation = "";
            public String Message_Apres_Confirmation = "";
            /**
             * Both int settings start at 0 when nothing assigns them.
             */
            public int Message_Apres_Confirmation_Delai_Fermeture = 0;
            public int Desactive_Si_Annulation_Porte_Envoye = 0;
            public String Action = "Message";
            public Boolean Verification_Trop_Tot = false;
            public Boolean Verification_Distance_Adresse = false;
        }
    
        /**
         * Keyed by Integer ID. Filtre_Selon_Type_Categorie below reads this map directly.
         */
        public static final LinkedHashMap<Integer, clsRemarque_MDT_TA> m_lstRemarque_MDT_TA;
        public static class clsRemarque_MDT_TA
        {
            public Integer ID = 0;
            public String Titre = "";
            public String Message = "";
            public String Code = "";
            public String Type_Message = "";
            public String Type_Categorie = "";
            public Boolean Est_Sous_Menu = false;
            public int Sous_Menu_ID = 0;
            
            /**
             * Builds a new map of the shared remarks whose Type_Categorie equals the argument, in
             * the shared map's insertion order. The shared map itself is never modified. For
             * example, with remarks 1:"A", 2:"B", 3:"A", passing "A" returns 1 and 3 in that
             * order. If no remark matches, or the argument is null, the result is empty and not
             * null.
             */
            public static LinkedHashMap<Integer, clsRemarque_MDT_TA> Filtre_Selon_Type_Categorie(String strType_Categorie)
            {
                LinkedHashMap<Integer, clsRemarque_MDT_TA> m_lstRemarque_MDT_TA_Filtre = new LinkedHashMap();
                
                try
                {
                    // Any exception during the scan, such as a remark whose Type_Categorie is
                    // null, is caught and logged below. The remarks collected before it are still
                    // returned.
                    for (Map.Entry<Integer, clsRemarque_MDT_TA> entry : objGlobal.m_lstRemarque_MDT_TA.entrySet()) 
                    {
                        // Calls equals on the stored category, so a null argument never matches
                        // but also never throws.
                        if(entry.getValue().Type_Categorie.equals(strType_Categorie))
                            m_lstRemarque_MDT_TA_Filtre.put(entry.getKey(), entry.getValue());
                    }
                }
                catch (Exception e)
                {
                    //Erreur dans le Code
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }
                
                // Always returns a map, possibly empty or partial, so callers need no null check.
                return m_lstRemarque_MDT_TA_Filtre;
                
            } 
            
        }
        
        public static final LinkedHashMap<Integer, clsListe_Destination_Appel_Multiple_Adresse> m_lstDestination_Appel_Multiple_Adresse;
        public static class clsListe_Destination_Appel_Multiple_Adresse
        {
            
            public Integer ID = 0;
            public String  Nom = "";
            
            /**
             * Leaves ID at 0 and Nom at "".
             */
            public clsListe_Destination_Appel_Multiple_Adresse()
            {
                
            }
            
            /**
             * Stores the given ID and name as they are, without validation.
             */
            public clsListe_Destination_Appel_Multiple_Adresse(Integer ID_Adresse, String Nom_Adresse)
            {
                ID = ID_Adresse;
                Nom = Nom_Adresse;
            }        

        }
        
        /**
         * Payment modes keyed by Integer ID, in the order they were added.
         */
        public static final LinkedHashMap<Integer, clsMode_Paiement_TA> m_lstMode_Paiement_TA;
        public static class clsMode_Paiement_TA
        {
            public Integer ID = 0;
            public String Code = "";
            public String Description_Chauffeur = "";
            public String Type_Carte = ""; //Print, RFID
            public Double Valeur_Argent = 0.0; //$
            public Double Valeur_Argent_Maximum = 0.0; //$
            public Boolean Visible = true;
            public Boolean Visible_Accompagnateur = true;
            public String Change_Pour_ID = "";
            public int Type_Categorie = -1; //{ ModePaiement, NiveauAccessibilitee };
            public int Type_Categorie_Age_Client = -1; //{ AgeNonSpecifie, Adulte, Senior, Etudiant, Enfant};            
            
            /**
             * Reads bolTA_Mode_Paiement_Inconnu_Change_Pour_Tous at construction time. Setting the
             * flag later does not update instances that already exist, so the flag must be set
             * before the modes are built.
             */
            public clsMode_Paiement_TA()
            {
                if(bolTA_Mode_Paiement_Inconnu_Change_Pour_Tous)
                    Change_Pour_ID = "*";
            }
                
            /**
             * Returns the driver description when it is non-empty and falls back to Code
             * otherwise. For example, Description_Chauffeur "" with Code "CASH" gives "CASH".
             */
            public String Recupere_Description()
            {
                if(!Description_Chauffeur.isEmpty())
                    return Description_Chauffeur;
                else
                    return Code;        
            }
            
        }

        /**
         * Every scale factor starts at 1, the multiplicative identity, until something overwrites
         * it.
         */
        public static float ScaleX = 1;
        public static float ScaleY = 1;
        public static float ScaleY_Avec_Fullscreen = 1;
        public static float ScaleY_Sans_Fullscreen = 1;
        public static float Scale_Pourcentage = 1;
        public static int Retire_topMargin = 0;
        public static int Titlebar_Height = 50;
        public static int Custom_Titlebar = -1;
        public static float fltMap_Zoom = (float) 17.5;
        public static boolean bolDebug_Serveur_LogEvenement = false;
        public static boolean bolDebug_Serveur_LogErreur = false;
        public static boolean bolDebug_Serveur_GPS = false;
    
        /**
         * Created in the static block, but not final, so any code can replace it.
         */
        public static clsCommunication_Serveur g_objCommunication_Serveur;
        public static clsDetection_Mouvement_Avant_Reprise_Appel objDetection_Mouvement_Avant_Reprise_Appel;
	
        public static clsConfig objConfig;
        /**
         * The service references start null and stay null until other code assigns them.
         */
        public static IServiceIO objIO = null;
        public static IServiceMeter objCommucation_Compteur=null;
        public static IServiceTraceGPS objService_TraceGPS=null;
        public static IServiceRFID objLecteur_RFID=null;
        public static IServicePrinter objPrinter=null;
        public static SIV_Application objApp=null;  //Permet de guarder permanemment en memoir sur durant granularité de l'Application
        
        //Imprimante disponible avec Register AIDL
        public static List<String> lstPrinter_Array = new ArrayList<String>()
        {
            {

                // The anonymous ArrayList subclass's instance initializer adds these names in this
                // order. The result is an ordinary mutable list.
                add("QSprinter"); //SAMSUNG TAB ACTIVE 2
                add("PTP-II"); //PRINTER XL8360APH-B
                add("ZKCprinter"); //SAMSUNG TAB ACTIVE 3
                add("MTP-II"); //PRINTER MOBILE ZKTECO 
                add("MPT-II"); //PRINTER MOBILE BLUETOOTH
                add("MTP-2"); //PRINTER MOBILE
                add("IposPrinter"); //PRINTER POS (Fixe ou intégré, Ex.: PAX APL-550)
             }
        };
        
        
	public static clsDistribution_Vehicule objDistribution_Vehicule=null;	//Une seule pour l'application car utiliser même sur plusieur activité
	public static clsFavoris objFavoris=null;
	public static clsHistorique_MemoMessage objHistorique_MemoMessage=null;
        public static clsHistorique_Appels objHistorique_Appels=null;
        public static clsHistorique_Annonce_Generale objHistorique_Annonce_Generale=null;
        public static clsHistorique_Message_TA objHistorique_Message_TA=null;
	public static clsRestriction objRestriction=null;
	public static clsAppel objAppel=null;
	public static clsOption objOption=null;
	public static clsHistorique objHistorique=null;
	public static clsOptions_Chauffeur objOptions_Chauffeur=null;
        public static clsOptions_Bouton_Panique objOptions_Bouton_Panique=null;
	public static clsCarte_Credit objCarte_Credit=null;
        public static clsAppel_Attente objAppel_Attente=null;
        public static clsAccrochage_Horizontal_Item objStatut_Accrochage_Horizontal=null; //Gestion Statut Accrochage
	public static clsTCT objTCT=null;
	public static clsTCA objTCA=null;
	public static clsAppel_Adresse_Multiple objAppel_Adresse_Multiple=null;
	public static clsSEV objSEV=null;
	public static clsEnDirection objEnDirection=null;
        public static clsAdresse_Pickup objAdresse_Pickup=null;
        public static clsPTT objPTT;
        public static clsVAD objVAD;
            
        /**
         * These flags are boxed Booleans initialized to non-null values. Assigning null to one
         * would make a later unboxing throw.
         */
        public static Boolean bolLock_Vitesse = false;
        
        public static Boolean bolPremier_Statut_GPIO = true;
        public static Boolean bolDernier_Statut_GPIO = false;
        public static Boolean bolConnexion_Utilise_SSL = false;
        
        public static Boolean bolTA_Affiche_Titre_Bouton = false;
        public static Boolean bolTA_Affiche_Type_Activity_Avant_Rue = false;
        
        /**
         * Starts as an empty string.
         */
        public static String strStatut_GPIO = "";
        public static clsSoftMeter objSoftMeter;
        public static clsImage objStatusBar_Meter = null;  //Permet de connaitre l'état de l'écoute vers le compteur
        public static clsImage objStatusBar_RFID = null; //Permet de connaitre l'état de l'écoute du lecteur RFID
        public static clsChat_Message objChat_Message=null;
        public static String strHID="";

        /**
         * These plain Objects carry no data and serve only as monitors for synchronized blocks.
         */
        public static Object lock_bolArriver_Message_Bienvenu = new Object();
        public static Object lock_Arriver_Message = new Object();

    
        //--- Varaible Application pour les Extensions
        public static String strChauffeur_Prenom = "Inconnu";
        /**
         * The driver's first and last names both default to "Inconnu" until real values are
         * assigned.
         */
        public static String strChauffeur_Nom = "Inconnu";
        public static String strChauffeur_Photo_URL = "";
        
        public static String strChauffeur_External_Email = "";
        public static String strChauffeur_External_Token = "";

	public static String strTPS = "";
	public static String strTVQ = "";
	public static String strNumero_Plaque = "";
        public static String strChauffeur_Numero_Permis_SAAQ = "";
	public static String strVehicule_Numero_Accessoire_Gouvernemental = "";
	
	/**
	 * Stored as float percentages. A float cannot hold 9.975 exactly, so results computed from
	 * Pourcent_TVQ carry a tiny rounding difference.
	 */
	public static float Pourcent_TPS = 5;
	public static float Pourcent_TVQ = (float) 9.975;
	public static String strPocket_Number = "";
	public static String strDate_Expiration_Carte_Chauffeur = "";
	
	public static String strEntete_Coupon="";
	
	public static Boolean bolPremiere_Connexion=true;	//Ne demande pas le SEV si vient d'ouvrir l'application seulement s'il y a eu un pause.	
	public static Boolean bolRedemande_Code_Pour_SEV=false;

	public static Boolean bolDeja_Eu_Authentification=false;
        public static iAcces objCarte_Acces=null;
	
	public static Boolean Est_En_Pause_Cafe=false;
	
	public static String strGlobalException="";
	/**
	 * Both IDs start at 0.
	 */
	public static long lngEmploye_ID = 0;
	
	public static long lngUnique_Compagnie_ID = 0;
        
        /**
         * Has no initializer here; the static block sets it to the time the class loaded.
         */
        public static Date dtCompteur_Ouvert;
        public static long lngAppel_ID_Lorsque_Compteur_Ouvert = -99;
        /**
         * The dome status starts as Allume, while bolCompteur_Allume starts false; the two are
         * separate fields.
         */
        public static clsEnum.eType_Statut_Dome eStatut_Dome = clsEnum.eType_Statut_Dome.Allume; //Compteur
        public static Boolean bolCompteur_Allume = false;
        public static Boolean bolEst_Accroche = false;
        
        /**
         * Final, so every thread that synchronizes on it uses the same monitor. It is paired by
         * name with the date below.
         */
        public static final Object lckDerniere_Fois_Vehicule_Roule = new Object();
        /**
         * Starts at class-load time, not at the moment the vehicle first moves.
         */
        public static Date dtDerniere_Fois_Vehicule_Roule = new Date();
        
        public static float fltGPS_Max_Accuracy = 450.0f;
        public static boolean bolGPS_Desactive_Network = false;
	
        public static Boolean bolBouton_Panique_Actif = true; //un gestionnaire enabled/disabled dans le menu btnPanique. False = never happen.
	public static Boolean bolPanique_Appuye = false;
        
        /**
         * Stays null until a waiting call is recorded.
         */
        public static Date dtDernier_Appel_Attente = null;
        
        public static long lngAppel_ID_En_Cours = -2; //0 Aucun appel en cours //-1 un appel est en cours première fois qu'entre ici. //-2 Valeur par défaut.
        
        /**
         * Read by the clsMode_Paiement_TA constructor, which then sets Change_Pour_ID to "*".
         */
        public static Boolean bolTA_Mode_Paiement_Inconnu_Change_Pour_Tous = false;
        
        /**
         * Thread handles start null. Each stays null until code stores a started thread in it.
         */
        public static Thread objThread_Verification_Panique = null;
        public static Thread objThread_Verification_Application_Blocage = null;
        public static Thread objThread_Verification_Detection_GPIO_Thread = null;
        public static Thread objThread_Verification_Detection_BLE_Thread = null;
        public static Thread objThread_Beep_Message_Attente = null;  
        public static Thread objThread_Verification_Message_En_Attente = null;
        
        public static Thread objThread_Cache_Navigation_Bar_Interrupt = null;
        /**
         * Starts false; it pairs with objThread_Cache_Navigation_Bar_Interrupt and
         * intDelai_Cache_Navigation_Bar.
         */
        public static Boolean bolCache_Navigation_Bar_Interrupt = false;
        public static int intDelai_Cache_Navigation_Bar = 2; //2 secondes.

        
        //Utilisé pour Gestion Log
        public static String strDate_Courante = "";
        
        //Permet d'enregistrer dans un fichier Log (Info_Activity.txt) l'activity session courante.
        public static clsInfo_Activity objInfo_Activity = null;
        
        /**
         * All these popup flags start false, which keeps the popups shown.
         */
        public static boolean Reduit_Popup_Extra_SGH_I717R = false; //false = garde ces popups.
        public static boolean Reduit_Popup_Extra_SM_N910W8 = false; //false = garde ces popups.
        public static boolean Reduit_Popup_TOMTOM = false; //false = garde ces popups.
        public static boolean Reduit_Popup_Panasonic = false; //false = garde ces popups.
        public static boolean Reduit_Popup_Mode_Paiement = false; //false = garde ces popups.
        public static boolean Reduit_Popup_General = false; //false = garde ces popups.
        public static boolean Mode_Agrandir_Interface = false; //Normaliement ne pas utiliser...
        
        public static boolean Force_Menu_Demarrer_DropDown = false; //Pour le TABLEAU DE BORD, Force le menu démarrer dans la taskbar à être une Menu (DropDown)
        
        public static boolean bolDesactive_Barre_Bas_Samsung = false;

        /**
         * Starts false.
         */
        public static boolean bolShutdown = false;

        /**
         * Holds the main activity once something assigns it; until then it is null.
         */
        public static prjTaxiActivity objMain;

        /**
         * Not final, unlike the maps above, so the whole list can be replaced as well as changed.
         */
        public static ArrayList<clsInfo_Arret> m_lstInfo_Arret = new ArrayList();
        
        public static View objStatus_Systeme = null; //Utilisé pour la gestion de l'interface (contient champs text: Etat Appel, HH:mm, Numéro Plaque, Compteur)
        
        //GESTION CLOSE_CONTENTVIEW, les hadnler succeptible d'être utilisée derrière
        public static HashMap<Integer, iClose_ContentView> hmClose_ContentView = new HashMap();
        
        //Utilisé pour gestion activity PTT (Demarrage lointain activité Ecran_App, pour garder handler et d'appeler correctement Variable référence non null...
        public static clsDialog dialogMessageBox_Assignation_Automatique = null;
        
        /**
         * Both start null.
         */
        public static Dialog dialogMap_Fullscreen = null;
        
        public static Object Parent_Precedant_Map = null;
        
        /**
         * Not final, so the whole list can be replaced as well as changed.
         */
        public static ArrayList<String> arrListe_Mode_Paiement_TCT = new ArrayList();
        
        public static boolean bolSimulateur_Actif = false;
        
        /**
         * Start at false and 0.
         */
        public static boolean bolFormationTime = false;
        public static long lngFormation_Time = 0;
        public static long lngTimeMS_Difference_Serveur = 0;
        
        public static Dialog viewBloquer_Ecran = null; //Si Bloquer_Ecran = 1
        
        public static String Scan_Module = "";
        
        public static Boolean bolNe_Pas_Afficher_Aucune_Tourne_Pour_Une_Fois = false;  //Flag pour la gestion d'un appel Annuler, durant portion de Recherche_Tournee
        
        /**
         * Each callback stays null until a caller registers one before the matching request.
         */
        public static iSimple_callBackInterface objCallBackInterface_RequestCamera;
        public static iSimple_callBackInterface objCallBackInterface_RequestRecord_Audio;
        public static iSimple_callBackInterface objCallBackInterface_ScanQR;
        public static iSimple_callBackInterface objCallBackInterface_RequestWrite_Setting;
        
        /**
         * Implementors must provide both overloads, one taking an Object argument and one taking
         * none.
         */
        public interface iSimple_callBackInterface
        {
            public void onCallBack(Object objView);
            public void onCallBack();
        }
        
        /**
         * Stays null unless external launch information is stored.
         */
        public static clsExternal_Info objExternal_Info = null;
        
        /**
         * The numeric IDs default to 0, the strings to "", and the flag to false.
         */
        public static class clsExternal_Info
        {   
            public long Vehicle_ID = 0;
            public long Driver_ID = 0;
            public long Ref_ID = 0; //ID Commande Externe pour mise à jour lors d'un check nearby vehicule, update information Driver_confirms / Driver_Rejects
            public long Server_ID = 0;
            
            public String Comm_Key = "";
            public String Mode = ""; //Application externe qui a demarré le SIV (ex.: "SEV")
            public boolean Utilise_Auth_Directe = false;
            /**
             * Stays null unless a transaction is supplied.
             */
            public clsExternal_Info_SEV SEV = null;
        }
        
        //Information de transaction SEV recue de l'application externe (voir SEVActivity)
        public static class clsExternal_Info_SEV
        {
            /**
             * Transaction details: the flags default false, the strings "", and the amounts 0.
             */
            public boolean CloseAfterTrasaction = false;
            public String Transaction_Type = "";
            public String Payment_Method = "";
            public String Item_Type = "";
            public String Print_Type = "";
            public String Customer_Email = "";
            public double Amount = 0;
            public double Tip_Amount = 0;
            public double Discount_Amount = 0;
            public double Extra_Amount = 0;
            public boolean Limousine = false;
            public boolean OpenTransactionWithInfo = false;
        }
        
        
        //Mettre à true de gère le login via le téléphone et non via la tablette...
        public static Boolean bolMode_Simple_TA = false;
        
        /**
         * Starts false.
         */
        public static Boolean bolForce_Premiere_Configuration = false;
    
        
        /**
         * Runs once, on first use of objGlobal, after all the static field initializers above it.
         * The final maps must be assigned here or Java would reject them.
         */
        static
        {
            // Each final map starts empty; insertion order is kept for later iteration.
            m_lstMode_Paiement_TA = new LinkedHashMap();
            m_lstRemarque_MDT_TA = new LinkedHashMap();
            m_lstListe_Message_Annulation_MDT_TA = new LinkedHashMap();
            m_lstListe_Message_PreEnregistre = new LinkedHashMap();
            m_lstListe_Document_Disponible = new LinkedHashMap();
            m_lstListe_Adresse_Pickup = new LinkedHashMap();
            m_lstListe_Description_Aide_Mobilite_MDT_TA = new LinkedHashMap();
            m_lstListe_Description_Deficience_Caracteristique_MDT_TA = new LinkedHashMap();
            m_lstBloqueur_Exclusion = new LinkedHashMap();
            m_lstDestination_Appel_Multiple_Adresse = new LinkedHashMap();
            // Starts as an empty pending-message list.
            m_lstMessage_En_Attente = new clsMessage_En_Attente.clsLinkedList_Message_En_Attente();

            // Creating these objects here means they are built as soon as any objGlobal member is
            // first touched.
            g_objCommunication_Serveur=new clsCommunication_Serveur();
            objDetection_Mouvement_Avant_Reprise_Appel = new clsDetection_Mouvement_Avant_Reprise_Appel();

            // The shared config object is created here.
            objConfig=new clsConfig();

            // Sets the meter-open date to the class-load time, so it is never null before the
            // first assignment elsewhere.
            dtCompteur_Ouvert=new Date();
        }
}
