/*
 * Shows a favourites screen that lists recent zoning activities pushed by the server and five
 * slots of favourite zonings. From a slot the user can take a waiting call or replace that slot.
 * The constructors inflate the layout once and wire the slot handlers; Ouvre puts that layout on
 * screen and subscribes to the activity and favourites feeds, and Close unsubscribes.
 * Arrivee_Activite_Zonage checks a rolling sequence number, turns each activity into a timestamped
 * line keyed by its ID and prunes lines older than a configured age. Arrivee_Liste_Favoris refills
 * and colours the slots on the UI thread, and Show_Changement_Favoris sends back all five slot IDs
 * with the edited one replaced.
 */
package jalnora.SIV.Extends;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The screen shown to the user is the inflated objExtend, not this View itself, so every
 * findViewById here goes through objExtend.
 */
public class clsFavoris extends View {
    
    Boolean m_bolDerniere_Fois_Haut = false;
    /**
     * The five slot views, fetched from objExtend by Cree_Layout. Slot order 1 to 5 matches both
     * the order of entries in Arrivee_Liste_Favoris and the order of IDs sent by
     * Show_Changement_Favoris.
     */
    clsFavoris_Accrochage_Item objAccrochage_Item_1 = null;
    clsFavoris_Accrochage_Item objAccrochage_Item_2 = null;
    clsFavoris_Accrochage_Item objAccrochage_Item_3 = null;
    clsFavoris_Accrochage_Item objAccrochage_Item_4 = null;
    clsFavoris_Accrochage_Item objAccrochage_Item_5 = null;
        
    
    /********************************************************************************************************
     * 13 - Variable Générale pour le module
    ********************************************************************************************************/
    private View objExtend = null;
    /**
     * True between Ouvre and Close. Close only sends the unsubscribe requests while it is true, so
     * a second Close, or a Close before any Ouvre, sends nothing.
     */
    private Boolean bolActif = false;
    /**
     * Last accepted activity sequence number. Zero means no sequence yet, so the next expected
     * number is 1; CleanUp puts it back to 0.
     */
    private Integer m_intNumero_Sequence_Differenciel = 0;
    /**
     * One TextView per activity ID, so a resent activity with the same ID updates its line instead
     * of adding a new one. Pruning at the end of Arrivee_Activite_Zonage removes views from the
     * layout but leaves their entries here.
     */
    private HashMap<Long, TextView> hmActivites = new HashMap<Long, TextView>();
    
    /********************************************************************************************************
     * 2 - Méthode Constructeur
    ********************************************************************************************************/
    public clsFavoris(Context context) {
        super(context);        
        
        // Every constructor runs the same setup, and Cree_Layout does nothing if objExtend already
        // exists.
        Cree_Layout(context);        
    }
    
    public clsFavoris(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Cree_Layout(context);
    }
    
    
    public clsFavoris(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        Cree_Layout(context);
    }
    
    /********************************************************************************************************
     * 3 - Méthode Privée pour les controls du module
    ********************************************************************************************************/
    private void Cree_Layout(Context context) {
        
        // This guard makes the inflation and the handler wiring happen once per instance.
        if (objExtend == null) {
            objExtend = View.inflate(context, R.layout.favoris, null);
            // The view's ID is set to the layout's resource ID. That same number is the key in
            // hmClose_ContentView, and Arrivee_Activite_Zonage compares it with the current
            // content view's ID to tell whether this screen is showing.
            objExtend.setId(R.layout.favoris);
            
            // Registers a closing hook under that ID, so code holding hmClose_ContentView can make
            // this screen unsubscribe through Close.
            iClose_ContentView objClosing = new iClose_ContentView();
            objGlobal.hmClose_ContentView.put(objExtend.getId(), objClosing);            
            objClosing.setOnClosing(new iClose_ContentView.iClosing() {
                @Override
                public void OnClosing() {
                    Close();
                }
            });
            
            ((LinearLayout)objExtend.findViewById(R.id.txtListe_Activitees)).removeAllViews();
            
            // The placeholder stays hidden; Ouvre only borrows its layout params and scale to
            // place the shared horizontal status view in its spot.
            objExtend.findViewById(R.id.Statut_Accrochage).setVisibility(View.GONE);
                                    
            // These casts require each of the five IDs in the favoris layout to be a
            // clsFavoris_Accrochage_Item; otherwise a ClassCastException is thrown during
            // construction.
            objAccrochage_Item_1 = (clsFavoris_Accrochage_Item)objExtend.findViewById(R.id.Accrochage_Item_1);
            objAccrochage_Item_2 = (clsFavoris_Accrochage_Item)objExtend.findViewById(R.id.Accrochage_Item_2);
            objAccrochage_Item_3 = (clsFavoris_Accrochage_Item)objExtend.findViewById(R.id.Accrochage_Item_3);
            objAccrochage_Item_4 = (clsFavoris_Accrochage_Item)objExtend.findViewById(R.id.Accrochage_Item_4);
            objAccrochage_Item_5 = (clsFavoris_Accrochage_Item)objExtend.findViewById(R.id.Accrochage_Item_5);
            
            // Slots start inactive and stay so until a favourites list arrives.
            objAccrochage_Item_1.setActif(false);
            objAccrochage_Item_2.setActif(false);
            objAccrochage_Item_3.setActif(false);
            objAccrochage_Item_4.setActif(false);
            objAccrochage_Item_5.setActif(false);
            
            // All five slots get a double-tap handler and an edit handler.
            clsFavoris_Accrochage_Item.ionDoubleTap objDoubleTap = new clsFavoris_Accrochage_Item.ionDoubleTap(){
                @Override
                public void onDoubleTap(clsFavoris_Accrochage_Item objView) {
                    onDoubleTap_Item(objView);
                }
            };
            objAccrochage_Item_1.setOnDoubleTap(objDoubleTap);
            objAccrochage_Item_2.setOnDoubleTap(objDoubleTap);
            objAccrochage_Item_3.setOnDoubleTap(objDoubleTap);
            objAccrochage_Item_4.setOnDoubleTap(objDoubleTap);
            objAccrochage_Item_5.setOnDoubleTap(objDoubleTap);
            
            ((ImageView)objAccrochage_Item_1.findViewById(R.id.imgEdit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each edit icon opens the change dialog for its own slot. The dialog then
                    // compares this slot with the five fields to know which position to replace.
                    Show_Changement_Favoris(objAccrochage_Item_1);
                }
            });

            ((ImageView)objAccrochage_Item_2.findViewById(R.id.imgEdit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Show_Changement_Favoris(objAccrochage_Item_2);
                }
            });

            ((ImageView)objAccrochage_Item_3.findViewById(R.id.imgEdit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Show_Changement_Favoris(objAccrochage_Item_3);
                }
            });

            ((ImageView)objAccrochage_Item_4.findViewById(R.id.imgEdit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Show_Changement_Favoris(objAccrochage_Item_4);
                }
            });
            
            ((ImageView)objAccrochage_Item_5.findViewById(R.id.imgEdit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Show_Changement_Favoris(objAccrochage_Item_5);
                }
            });
            
            objExtend.findViewById(R.id.cmdDistribution_Vehicule).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons first return to the home menu through modMenu_Demarrer, then
                    // open their target list on the main activity.
                    modMenu_Demarrer.btnMenu_Accueil_onClick();
                    objGlobal.objMain.btnDistribution_Vehicule_onClick();
                }
            });
            
            objExtend.findViewById(R.id.cmdappel_attente).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modMenu_Demarrer.btnMenu_Accueil_onClick();
                    objGlobal.objMain.btnAppel_En_Attente_onClick();
                }
            });
        }
    }
    
    /********************************************************************************************************
     * 4 - Ouvre la fenetre
    ********************************************************************************************************/
    public void Ouvre () {
        
        // Resets the sequence counter, so the first activity message after opening is accepted
        // when it is numbered 1 or 0.
        CleanUp();
        
        // The status view is a single shared global object, so it is detached from whatever parent
        // holds it before being added here. When it has no parent, getParent returns null and the
        // resulting exception is swallowed.
        try {
            ((ViewGroup)objGlobal.objStatut_Accrochage_Horizontal.getParent()).removeView(objGlobal.objStatut_Accrochage_Horizontal);
        } catch (Exception unknownError) {
            //do nothing.
        }
        
        //Les axes de la scale sont inversés
        objGlobal.objStatut_Accrochage_Horizontal.setLayoutParams(objExtend.findViewById(R.id.Statut_Accrochage).getLayoutParams());

        // After the placeholder's layout params are applied, the placeholder's Y scale becomes
        // this view's X scale and its X becomes Y. For example, a placeholder scaled 1.0 by 0.5
        // gives 0.5 by 1.0.
        objGlobal.objStatut_Accrochage_Horizontal.setScaleX(objExtend.findViewById(R.id.Statut_Accrochage).getScaleY());
        objGlobal.objStatut_Accrochage_Horizontal.setScaleY(objExtend.findViewById(R.id.Statut_Accrochage).getScaleX());

        ((LinearLayout)objExtend.findViewById(R.id.layoutStatut_Accrochage)).addView(objGlobal.objStatut_Accrochage_Horizontal);        
        
        //Setup Logo de fond si le nom du serveur est le bon
        if (objGlobal.objConfig.Serveur_Nom.equalsIgnoreCase("Taxi Coop Montréal") && hmActivites.isEmpty()) {
            // The logo background is set only while no activity line has been stored; the first
            // activity message after that replaces it with a solid colour.
            objExtend.findViewById(R.id.scrollview).setBackgroundResource(R.drawable.logo_taxicoop_mtl);
        }
        
        // Set before subscribing, so any later Close sends the unsubscribe requests.
        bolActif = true;
        
        // The previous content view is invalidated before the screen is swapped for objExtend,
        // whose ID lets Arrivee_Activite_Zonage detect that this screen is active.
        objGlobal.objMain.getContentView().invalidate();
        objGlobal.objMain.setContentView(objExtend);
        
        // Subscribes to both server feeds; their data reaches this class through
        // Arrivee_Activite_Zonage and Arrivee_Liste_Favoris.
        objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Activite_Zonage(true, true);
        objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Favoris(true, true);
    }
    
    /********************************************************************************************************
     * 5 - Event Close
     ********************************************************************************************************/
    public void Close() {
        // This guard prevents duplicate unsubscribe requests when Close runs more than once.
        if (bolActif) {
            bolActif = false;
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Activite_Zonage(false);
            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Favoris(false);
        }
        CleanUp();
    }
    /********************************Sub-Close********************************/
    public void CleanUp() {
        // With zero stored, the next accepted non-zero sequence number must be 1.
        m_intNumero_Sequence_Differenciel = 0;
    }
    
    /********************************************************************************************************
     * 6 - Exposition des objects privés
    ********************************************************************************************************/ 
    public clsButton cmdAppel_Attente() {
        // Gives other code access to the waiting-call button. The layout must use a clsButton for
        // this ID or the cast fails.
        return (clsButton)objExtend.findViewById(R.id.cmdappel_attente);
    }
    
    /********************************************************************************************************
     * 7 - Méthode Pour recevoir un message / ici le serveur envoie une nouvelle activité
    ********************************************************************************************************/
    public void Arrivee_Activite_Zonage (final HashMap<?, ?> hmMessage, HashMap<?, ?> hmVariable) {
        // Both keep these initial values, 0 and null, when hmVariable has no data. An empty
        // message therefore passes the sequence check, resets the counter and adds nothing. Only
        // hmVariable is read; hmMessage is not used here.
        Integer intNumero_Sequence = 0;
        ArrayList<?> myArrayList = null;
        
        try {
            
            if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmVariable)) {
                intNumero_Sequence = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Numero_Sequenciel, 0);
                myArrayList = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Liste_Activite_Zonage, (ArrayList<?>)null);
            }                       
            
            //Setup Logo de fond si le nom du serveur est le bon
            if (objGlobal.objConfig.Serveur_Nom.equalsIgnoreCase("Taxi Coop Montréal") && objGlobal.objMain != null && hmActivites.isEmpty()) {
                // Every view change in this method is posted through runOnUiThread. This one swaps
                // the logo set by Ouvre for a solid colour, and only while no activity line has
                // been stored.
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        objExtend.findViewById(R.id.scrollview).setBackgroundColor(Color.parseColor("#4682b4"));
                    }
                });
            }
            
            // A non-zero sequence is accepted only if it is exactly one more than the last one,
            // except that after 254 only 1 passes.
            // For example, after 5 only 6 passes. On a gap the message is dropped and, if this
            // screen is showing, the subscription is requested again.
            if ((intNumero_Sequence != 0) && (intNumero_Sequence != (m_intNumero_Sequence_Differenciel == 254 ? 1 : m_intNumero_Sequence_Differenciel + 1))) {
                //Séquence invalide: redemande l'abonnement si la fenêtre est affichée.
                if (objGlobal.objMain.getContentView().getId() == R.layout.favoris) {  
                    objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Activite_Zonage(true, true);
                }
                
                // The whole message is dropped, including any activities it carries. The counter
                // keeps its old value, so the next message must still follow the last accepted
                // number.
                return;
            }
            
            // A message numbered 0 is always accepted and resets the counter to 0. For example,
            // with the counter at 7, message 0 is accepted and the counter becomes 0; then message
            // 1 is accepted and message 2 is expected.
            m_intNumero_Sequence_Differenciel = intNumero_Sequence;
            
            if (myArrayList != null) {                
                //itérateur des activités Zonage
                for (Object objActivite_Univ : myArrayList) {
                    // This cast sits outside the inner try, so a non-map element reaches the outer
                    // catch. That ends processing of the rest of the list and skips the pruning.
                    // Errors inside the inner try only skip the one activity.
                    HashMap<?, ?> hmActivite = (HashMap<?, ?>)objActivite_Univ;
                    try {
                        Long lngID;
                        Date dtDate_Heure_Activite = null;
                        String strDate_Heure_Activite;

                        final String strNo_Vehicule;
                        clsEnum.eType_Zonage_Event_Activite_Zonage myType_Zonage;
                        String strZonage;                        
                        String strZonage_Partant;
                        clsEnum.eType_Event_Activite_Zonage myType_Event; 
                        String strRue;
                        String strRestriction;
                        Boolean bolNe_Pas_Afficher_Numero;
                        
                        // Activities whose ID comes back as 0L all share one key in hmActivites,
                        // so they overwrite each other's line.
                        lngID = clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.ID, 0L);
                        strDate_Heure_Activite = clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.Date_Heure_Activite, "");
                        strNo_Vehicule = clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.No_Vehicule, "");
                        // These casts need the map to hold the matching enum type for Type_Zonage
                        // and Type_Event. Any other type throws, and only this activity is
                        // skipped.
                        myType_Zonage = (clsEnum.eType_Zonage_Event_Activite_Zonage) clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.Type_Zonage, clsEnum.eType_Zonage_Event_Activite_Zonage.Manuel);
                        strZonage = clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.Zonage, "");
                        strZonage_Partant = clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.Zonage_Partant, "");
                        myType_Event = (clsEnum.eType_Event_Activite_Zonage) clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.Type_Event, clsEnum.eType_Event_Activite_Zonage.Repartir);
                        strRue = clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.Rue, "");
                        strRestriction = clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.Restriction, "");
                        bolNe_Pas_Afficher_Numero = clsUtils.Recupere_Variable(hmActivite, clsEnum_Communication.eListe_Variable_General_CMD.Ne_Pas_Afficher_Numero_Vehicule, false);                                                

                        String strActivite_Final = "";
                        
                        //Texte de l'activité selon le rang du type d'événement
                        switch (myType_Event.ordinal()) {
                                // Cases match enum positions, not names, so reordering
                                // eType_Event_Activite_Zonage changes which text each event gets.
                                case 0:
                                    // With the number shown, the prefix is "Véhicule ", the
                                    // vehicle number passed through Ajoute_Tabulation, a space,
                                    // then "a ". With zoning type Zone and strZonage "12", the
                                    // text continues "reçu sur la Zone 12". With the number
                                    // hidden, it starts "Un véhicule a ".
                                    strActivite_Final = (bolNe_Pas_Afficher_Numero ? "Un véhicule " : "Véhicule " + clsUtils.Ajoute_Tabulation(strNo_Vehicule, "0", 3L) + " ") + "a ";
                                    switch (myType_Zonage) {
                                        case Manuel:
                                            //est pris seulement si la restriction contient ce mot clef.
                                            if (strRestriction.toUpperCase().contains("Appel en attente".toUpperCase()))
                                                strActivite_Final = strActivite_Final + "pris" + " " + strRestriction;
                                            else
                                                strActivite_Final = strActivite_Final + "reçu" + " Manuel";
                                            break;
                                        case En_Direction:
                                            strActivite_Final = strActivite_Final + "reçu" + " en direction de " + strZonage;
                                            break;
                                        case Vol:
                                            // A zoning of "1" gives "1ier Vol"; any other value,
                                            // such as "3", gives "3ieme Vol".
                                            strActivite_Final = strActivite_Final + "reçu" + " sur le " + strZonage + (strZonage.equals("1") ? "ier" : "ieme") + " Vol";
                                            break;
                                        case Zone:
                                            // For Zone, Poste and En_Distance, an empty zoning
                                            // falls back to the generic "reçu un appel" wording.
                                            strActivite_Final = strActivite_Final + (strZonage.isEmpty() ? "reçu un appel" : "reçu" + " sur la Zone " + strZonage);
                                            break;
                                        case Poste:
                                            strActivite_Final = strActivite_Final + (strZonage.isEmpty() ? "reçu un appel" : "reçu" + " sur le Poste " + strZonage);
                                            break;
                                        case En_Distance:
                                            strActivite_Final = strActivite_Final + (strZonage.isEmpty() ? "reçu un appel par distance" : "reçu par distance" + " sur la Zone " + strZonage);
                                            break;
                                    }

                                    if (!strRue.isEmpty()) {
                                        strActivite_Final = strActivite_Final + " pour " + strRue;
                                    }

                                    //affiche si le zonage partant n'était pas égale.
                                    if (!strZonage.equalsIgnoreCase(strZonage_Partant) && !strZonage_Partant.isEmpty()) {
                                        // With a street, the starting zoning goes in brackets
                                        // after it, e.g. " pour Rue X [14]"; without a street it
                                        // reads " vers le 14". Nothing is added when the starting
                                        // zoning is empty, or equals the zoning ignoring case.
                                        strActivite_Final = (!strRue.isEmpty() ? strActivite_Final + " [" : strActivite_Final + " vers le ") + strZonage_Partant;
                                        if (!strRue.isEmpty()) {
                                            strActivite_Final = strActivite_Final + "]";
                                        }
                                    }

                                    //ajoute la restriction si ce n'est pas un appel en attente.
                                    if (!strRestriction.isEmpty() && !strRestriction.toUpperCase().contains("Appel en attente".toUpperCase())) {
                                        strActivite_Final = strActivite_Final + " [" + strRestriction + "]";
                                    }
                                    break;
                                case 4:
                                    strActivite_Final = (bolNe_Pas_Afficher_Numero ? "Un véhicule" : "Le véhicule " + clsUtils.Ajoute_Tabulation(strNo_Vehicule, "0", 3L)) + " a remis un appel pour un pickup ";
                                    // The suffix " sur ", the zoning type name and the zoning is
                                    // appended only when a zoning is present. Cases 1 and 2 follow
                                    // the same pattern.
                                    if (!strZonage.isEmpty()) {
                                        strActivite_Final = strActivite_Final + " sur " + myType_Zonage.toString() + " " + strZonage;
                                    }
                                    break;
                                case 3:
                                    //affiche la restriction telle quelle.
                                    strActivite_Final = strRestriction;
                                    break;
                                case 1:
                                    strActivite_Final = (bolNe_Pas_Afficher_Numero ? "Le système a repris l'appel automatiquement " + "a un véhicule" : "Le système a repris l'appel automatiquement au véhicule " +clsUtils.Ajoute_Tabulation(strNo_Vehicule, "0", 3L));
                                    if (!strZonage.isEmpty()) {
                                        strActivite_Final = strActivite_Final + " sur " + myType_Zonage.toString() + " " + strZonage;
                                    }
                                    break;
                                case 2:
                                    strActivite_Final = (bolNe_Pas_Afficher_Numero ? "Un véhicule " : "Véhicule " + clsUtils.Ajoute_Tabulation(strNo_Vehicule, "0", 3L) + " ") + "est";
                                    // The wording follows the configured expression style: Quebec
                                    // gives "en faux call", and any other style gives "NoLoad".
                                    if (objGlobal.objConfig.Type_Expression == clsEnum.eType_Expression.Quebec)
                                        strActivite_Final = strActivite_Final + " en faux call";
                                    else
                                        strActivite_Final = strActivite_Final + " NoLoad";

                                    if (!strZonage.isEmpty()) {
                                        strActivite_Final = strActivite_Final + " sur " + myType_Zonage.toString() + " " + strZonage;
                                    }
                                    break;
                                default:
                                    // Unlisted positions produce empty text, and the activity is
                                    // skipped.
                                    strActivite_Final = "";
                                    break;
                            }

                            // A skipped activity neither creates nor updates a line, so an
                            // existing line for that ID keeps its old text.
                            if (strActivite_Final.isEmpty()) {
                                continue;
                            }

                            //Conversion de la date en objet
                            try {
                                // A failed conversion is logged and leaves the date null. The line
                                // then has no time prefix and a null tag. The age check below
                                // throws on that tag, and its catch keeps the line.
                                dtDate_Heure_Activite = clsUtils.Converti_DateHeure(strDate_Heure_Activite);
                            } catch (final Exception unknownError) {
                                clsUtils.Log_Erreur(unknownError.toString(), clsUtils.print_StackTrace(unknownError.getStackTrace()));
                            }

                            if (dtDate_Heure_Activite != null) {
                                strDate_Heure_Activite = "";
                                // Builds HH:MM:SS from the date's local hour, minute and second,
                                // padding each value below 10 with a leading zero. For example, 9
                                // h 5 min 3 s gives "09:05:03".
                                if (dtDate_Heure_Activite.getHours() < 10) {
                                    strDate_Heure_Activite += "" + "0";
                                }
                                strDate_Heure_Activite += dtDate_Heure_Activite.getHours() + ":";

                                if (dtDate_Heure_Activite.getMinutes() < 10) {
                                    strDate_Heure_Activite += "0";
                                }
                                strDate_Heure_Activite += dtDate_Heure_Activite.getMinutes() + ":";

                                if (dtDate_Heure_Activite.getSeconds() < 10) {
                                    strDate_Heure_Activite += "0";
                                }
                                strDate_Heure_Activite += dtDate_Heure_Activite.getSeconds();

                                // The result reads, for example, "09:05:03 Véhicule ... a reçu sur
                                // la Zone 12".
                                strActivite_Final = strDate_Heure_Activite + " " + strActivite_Final;
                            }

                            //Ajout de la ligne d'activité
                            final TableLayout.LayoutParams params = new TableLayout.LayoutParams();
                            // A new ID gets a new line. A known ID only has its text updated, and
                            // its stored date tag is not refreshed.
                            if (!hmActivites.containsKey(lngID)) {
                                //Create objet ici!
                                final TextView objTextView = new TextView(objGlobal.objMain);
                                // The negative bottom margin pulls consecutive lines closer
                                // together.
                                params.setMargins(5, 0, 0, -8);
                                objTextView.setLayoutParams(params);
                                objTextView.setTextColor(Color.WHITE);
                                objTextView.setTextSize(28);
                                objTextView.setText(strActivite_Final);
                                // The age pruning below reads this date tag.
                                objTextView.setTag(dtDate_Heure_Activite);

                                // The map entry is stored at once, before the posted addView runs,
                                // so a repeat of this ID later in the same list takes the update
                                // branch.
                                hmActivites.put((Long) lngID, objTextView);

                                if (objGlobal.objMain != null) {
                                    // Inserting at index 0 keeps the newest line at the top. If
                                    // objMain is null, the view is kept in the map but never added
                                    // to the layout.
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((LinearLayout)objExtend.findViewById(R.id.txtListe_Activitees)).addView(objTextView, 0);
                                        }
                                    });
                                }
                            } else {
                                // Only changed text is posted to the UI thread.
                                if (!hmActivites.get(lngID).getText().equals(strActivite_Final)) {
                                    // Copied into a final local so the posted Runnable can capture
                                    // it.
                                    final String strActivite_Final_Final = strActivite_Final;
                                    if (objGlobal.objMain != null) {
                                        objGlobal.objMain.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hmActivites.get(lngID).setText(strActivite_Final_Final);
                                            }
                                        });
                                    }
                                }
                            }                                               
                    } catch (Exception unknownError) {
                        clsUtils.Log_Erreur(unknownError.toString(), clsUtils.print_StackTrace(unknownError.getStackTrace()));
                    }                    
                }
                                
                //Retire de l'affichage les activités plus vieilles que le temps maximum permis.
                if (objGlobal.objConfig.intTemps_Maximum_Activites_Zonage >= 0) {
                    long lngActivite_Temps_Consommee;


                    // Children are read here on the calling thread and removed later on the UI
                    // thread. Collecting them first avoids shifting indexes while looping.
                    int intCount = ((LinearLayout)objExtend.findViewById(R.id.txtListe_Activitees)).getChildCount();
                    
                    final ArrayList<View> objViews = new ArrayList<View>();

                    for (int i = 0; i < intCount; i++)
                    {                   
                        View objTextView = ((LinearLayout)objExtend.findViewById(R.id.txtListe_Activitees)).getChildAt(i);                        

                        //Démarre un loop au travers tous les children pour trouvé ceux qu'on doit retirer.
                        try
                        {
                            Date dtDate_Heure_Activite;

                            dtDate_Heure_Activite = (Date)objTextView.getTag();
                            lngActivite_Temps_Consommee = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - dtDate_Heure_Activite.getTime());


                            if (lngActivite_Temps_Consommee > objGlobal.objConfig.intTemps_Maximum_Activites_Zonage)
                            {
                                objViews.add(objTextView);
                            }
                        }
                        catch (Exception ex)
                        {
                            //do nothing.
                        }                        
                    }

                    //Supprime de l'affichage.

                    if (!objViews.isEmpty() && objGlobal.objMain != null) {
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (View objView : objViews) {
                                    ((LinearLayout)objExtend.findViewById(R.id.txtListe_Activitees)).removeView(objView);
                                }
                            }
                        });
                    }
                }
            }                      
        } catch (Exception unknownError) {
            clsUtils.Log_Erreur(unknownError.toString(), clsUtils.print_StackTrace(unknownError.getStackTrace()));
        }
    }
    
    
    /**
     * Refills the five slots from the server's favourites list, entirely on the UI thread. Every
     * slot is deactivated first, so any slot without an entry stays inactive.
     */
    public void Arrivee_Liste_Favoris (final HashMap<?, ?> hmMessage, final HashMap<?, ?> hmVariable) {
        try {
            if (objGlobal.objMain != null) {
                objGlobal.objMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        
                        objAccrochage_Item_1.setActif(false);
                        objAccrochage_Item_2.setActif(false);
                        objAccrochage_Item_3.setActif(false);
                        objAccrochage_Item_4.setActif(false);
                        objAccrochage_Item_5.setActif(false);
                        
                        ArrayList<?> myArrayList = null;
                        // With no data the list stays null, and all five slots end up inactive.
                        if (clsUtils.Verifie_Si_hm_Contient_Donnee(hmVariable)) {                        
                            myArrayList = clsUtils.Recupere_Variable(hmVariable, clsEnum_Communication.eListe_Variable_General_CMD.Information_Favoris, (ArrayList<?>)null);
                        }
                        clsFavoris_Accrochage_Item objAccrochage_Item_Actif;
                        if (myArrayList != null) {                                
                            Integer intCompteur = 0;
                            for (Object objFavoris : myArrayList) {
                                HashMap<?, ?> hmFavoris = (HashMap<?, ?>)objFavoris;
                                try
                                {
                                    // The counter rises before anything can fail, so an entry that
                                    // throws still uses up its position.
                                    intCompteur = intCompteur + 1;



                                    // Entries 1 to 4 go to the matching slots, while the fifth and
                                    // any later entries all land in slot 5. For example, seven
                                    // entries leave slot 5 showing the seventh.
                                    switch (intCompteur)
                                    {
                                        case 1:
                                            objAccrochage_Item_Actif = objAccrochage_Item_1;
                                            break;
                                        case 2:
                                            objAccrochage_Item_Actif = objAccrochage_Item_2;
                                            break;
                                        case 3:
                                            objAccrochage_Item_Actif = objAccrochage_Item_3;
                                            break;
                                        case 4:
                                            objAccrochage_Item_Actif = objAccrochage_Item_4;
                                            break;
                                        default:
                                            objAccrochage_Item_Actif = objAccrochage_Item_5;
                                            break;
                                    }
                                    
                                    // The slot ID comes from Zonage_ID, with the No_Zonage read
                                    // (or "0") passed as its third argument.
                                    // Show_Changement_Favoris later sends this ID back for
                                    // unchanged slots, and onDoubleTap_Item parses it as a long.
                                    objAccrochage_Item_Actif.setID(clsUtils.Recupere_Variable(hmFavoris, clsEnum_Communication.eListe_Variable_General_CMD.Zonage_ID, clsUtils.Recupere_Variable(hmFavoris, clsEnum_Communication.eListe_Variable_General_CMD.No_Zonage, "0")));
                                    objAccrochage_Item_Actif.setNo_Zonage(clsUtils.Recupere_Variable(hmFavoris, clsEnum_Communication.eListe_Variable_General_CMD.No_Zonage, ""));
                                    // Both reads use the same NB_Voiture key; the inner read only
                                    // supplies the outer call's third argument.
                                    objAccrochage_Item_Actif.setNB_Voiture(clsUtils.Recupere_Variable(hmFavoris, clsEnum_Communication.eListe_Variable_General_CMD.NB_Voiture, clsUtils.Recupere_Variable(hmFavoris, clsEnum_Communication.eListe_Variable_General_CMD.NB_Voiture, "")));
                                    objAccrochage_Item_Actif.setType_Endroit(clsUtils.Recupere_Variable(hmFavoris, clsEnum_Communication.eListe_Variable_General_CMD.Type_Endroit, ""));
                                    objAccrochage_Item_Actif.setNB_Appel_Attente(clsUtils.Recupere_Variable(hmFavoris, clsEnum_Communication.eListe_Variable_General_CMD.NB_Appel_Attente, 0));
                                    objAccrochage_Item_Actif.setNB_Appel_Futur(clsUtils.Recupere_Variable(hmFavoris, clsEnum_Communication.eListe_Variable_General_CMD.NB_Appel_Futur, 0));
                                                                

                                    // Colour priority: any waiting call gives blue. Otherwise, a
                                    // car count starting with "0" gives red, which also matches
                                    // strings like "05". Otherwise the slot is green when both or
                                    // neither of its place type and the main zoning type are
                                    // Poste, and yellow when only one of them is.
                                    if (objAccrochage_Item_Actif.getNB_Appel_Attente() > 0)
                                    {
                                        objAccrochage_Item_Actif.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Bleu);
                                    }
                                    else if (objAccrochage_Item_Actif.getNB_Voiture().startsWith("0"))
                                    {
                                        objAccrochage_Item_Actif.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Rouge);
                                    }
                                    else if (objAccrochage_Item_Actif.getType_Endroit().toUpperCase().equals("Poste".toUpperCase()))
                                    {
                                        if (objGlobal.objConfig.Type_Zonage_Principal == clsEnum.eType_Zonage_Principal.Poste)
                                        {
                                            objAccrochage_Item_Actif.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Vert);
                                        }
                                        else
                                        {
                                            objAccrochage_Item_Actif.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Jaune);
                                        }
                                    }
                                    else
                                    {
                                        if (objGlobal.objConfig.Type_Zonage_Principal == clsEnum.eType_Zonage_Principal.Poste)
                                        {
                                            objAccrochage_Item_Actif.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Jaune);
                                        }
                                        else
                                        {
                                            objAccrochage_Item_Actif.setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage.Vert);
                                        }
                                    }
                                    
                                    // Reached only when every read above succeeded. An entry that
                                    // throws leaves its slot inactive.
                                    objAccrochage_Item_Actif.setActif(true);
                                }
                                catch (Exception ex)
                                {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        }                        
                    }
                });
            }
        } catch (Exception unknownError) {
            clsUtils.Log_Erreur(unknownError.toString(), clsUtils.print_StackTrace(unknownError.getStackTrace()));
        }
    }
    
    /**
     * Does nothing when taking waiting calls is disabled, and opens the waiting-call list when
     * calls may be taken only there. Otherwise it enforces a minimum delay in minutes between two
     * takes before asking the user to confirm.
     */
    private void onDoubleTap_Item (clsFavoris_Accrochage_Item objView) {
        String strMessage;
        Long lngMinute_Restante = 0L;
        Long lngTemps;
        
        if (!objGlobal.objConfig.Desactive_Prise_Appel_Attente) {
            if (objGlobal.objConfig.Prise_Appel_Attente_Seulement_Dans_Liste_Appel_Attente) {
                modMenu_Demarrer.btnMenu_Accueil_onClick();
                objGlobal.objMain.btnAppel_En_Attente_onClick();
            } else {                                
                // With no previous take, lngTemps equals the delay, so the check below passes at
                // once.
                if (objGlobal.dtDernier_Appel_Attente == null) {
                    lngTemps = (long)objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente;
                } else {
                    lngTemps = (long) TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - objGlobal.dtDernier_Appel_Attente.getTime());
                
                    // A last-take date in the future gives negative elapsed minutes, which are
                    // counted as the full delay.
                    if (lngTemps < 0) {
                        lngTemps = (long)objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente;
                    }
                    // Example: with a delay of 10 and a last take 3 minutes ago, lngTemps is 3,
                    // the remainder is 7 and the message ends "7 minutes". Whenever this branch
                    // blocks, the remainder is at least 1.
                    lngMinute_Restante = objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente - lngTemps;                
                }
                
                if (lngTemps >= objGlobal.objConfig.intDelai_Entre_Prise_Appel_En_Attente) {
                    // The slot ID must be a decimal number; otherwise parseLong throws here,
                    // before any dialog appears.
                    final Long lngID = Long.parseLong(objView.getID());
                    clsUtils.ionClose objClose = new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer intReponse) {
                            if (intReponse == 1) { //1 = oui
                                objGlobal.g_objCommunication_Serveur.Prise_Appel_Attente_ZonageID(lngID);
                            }
                        }
                    };
                                                                        
                    // The take request is sent only after the user confirms; the prompt shows the
                    // slot's zoning number in brackets.
                    clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Confirmer_Prise_Appel_Au_Zonage) + " [" + objView.getNo_Zonage() + "]", clsEnum.eType_Couleur_MessageBox.Rouge, objClose);
                    
                } else {                                                            
                    strMessage = clsUtils.GetString(R.string.Affirmation_Pourrez_Prendre_Nouvel_Appel_Attente_Seulement_Dans);
                    strMessage = strMessage + " " + lngMinute_Restante + " minute";
                    // A remainder of 1 stays "minute"; 2 or more gets "minutes".
                    if (lngMinute_Restante > 1)
                        strMessage = strMessage + "s";            

                    clsUtils.Msgbox(strMessage, clsEnum.eType_Couleur_MessageBox.Rouge, false);
                }
            }
        }
    }
    
    /**
     * Lets the user pick Poste or Zone and type a zoning number for one slot. OK sends all five
     * slots as one string; Cancel just closes the dialog.
     */
    public void Show_Changement_Favoris (final clsFavoris_Accrochage_Item objAccrochage_Item) {
        // A new dialog is built on objGlobal.objMain for each edit. Its window is transparent, so
        // only the layout's own background shows.
        final Dialog dialog = new Dialog(objGlobal.objMain);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        dialog.setContentView(R.layout.changement_favoris);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
        Button btnOk = (Button)dialog.findViewById(R.id.btnOK);
        final EditText txtNumero_Zonage = (EditText)dialog.findViewById(R.id.txtNumero_Zonage);
        final Spinner sType_Zonage = (Spinner)dialog.findViewById(R.id.sType_Zonage);
        final String[] types = {"Poste", "Zone"};
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(objGlobal.objMain, android.R.layout.simple_spinner_item, types);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sType_Zonage.setAdapter(spinnerArrayAdapter);
        // The spinner starts on "Zone" only when the main zoning type is Zone; any other value
        // selects "Poste".
        if (objGlobal.objConfig.Type_Zonage_Principal != clsEnum.eType_Zonage_Principal.Zone) {        
            sType_Zonage.setSelection(0);
        } else {
            sType_Zonage.setSelection(1);
        }
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strFavoris_Final;
                String strType;
                String strTypeCourt;

                strType = sType_Zonage.getSelectedItem().toString();

                // The first letter codes the type: "P" for Poste, "Z" for Zone.
                if (strType.equals("Poste")) {
                    strTypeCourt = "P";
                } else {
                    strTypeCourt = "Z";
                }

                // Builds one ';'-prefixed field per slot, in order 1 to 5. The edited slot becomes
                // "N" plus the type letter plus the typed number, and the others keep their
                // current ID. Editing slot 2 to Zone 15, with IDs 101, 103, 104 and 105 elsewhere,
                // gives ";101;NZ15;103;104;105". An empty number field gives just ";NZ".
                if (objAccrochage_Item_1.equals(objAccrochage_Item)) {
                    strFavoris_Final = ";N" + strTypeCourt + txtNumero_Zonage.getText();
                } else {
                    strFavoris_Final = ";" + objAccrochage_Item_1.getID();
                }                    

                if (objAccrochage_Item_2.equals(objAccrochage_Item)) {
                    strFavoris_Final += ";N" + strTypeCourt + txtNumero_Zonage.getText();
                } else {
                    strFavoris_Final += ";" + objAccrochage_Item_2.getID();
                }

                if (objAccrochage_Item_3.equals(objAccrochage_Item)) {
                    strFavoris_Final += ";N" + strTypeCourt + txtNumero_Zonage.getText();
                } else {
                    strFavoris_Final += ";" + objAccrochage_Item_3.getID();
                }

                if (objAccrochage_Item_4.equals(objAccrochage_Item)) {
                    strFavoris_Final += ";N" + strTypeCourt + txtNumero_Zonage.getText();
                } else {
                    strFavoris_Final += ";" + objAccrochage_Item_4.getID();
                }

                if (objAccrochage_Item_5.equals(objAccrochage_Item)) {
                    strFavoris_Final += ";N" + strTypeCourt + txtNumero_Zonage.getText();
                } else {
                    strFavoris_Final += ";" + objAccrochage_Item_5.getID();
                }
                
                // The edited slot stays inactive until a new favourites list arrives and
                // Arrivee_Liste_Favoris reactivates the filled slots.
                objAccrochage_Item.setActif(false);
                objGlobal.g_objCommunication_Serveur.Envoi_Nouveau_Zonage(strFavoris_Final);
                
                dialog.dismiss();
            }
        });
                
        dialog.show();
    }

}
