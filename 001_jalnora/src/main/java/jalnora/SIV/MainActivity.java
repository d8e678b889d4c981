/*
 * Main landscape activity of the vehicle terminal, built on a map activity. It sizes the UI from
 * the screen, builds the drawer menu, creates the shared screen objects and fragments, and
 * publishes itself and them through objGlobal so other modules can reach them. Two static
 * background threads run until objGlobal.bolShutdown is set: one calls
 * Envoi_Dernier_Vehicule_Statut to report position, speed and dome state at the configured GPS
 * interval, and the other refreshes the date label when the minute changes. An optional third
 * thread shows or hides a full-screen lock dialog from speed and distance to the navigation
 * target, waiting a delay before each change. Map routing, address search, the calendar, the
 * fullscreen map and permission and write-setting callbacks are also handled here, all through
 * shared objGlobal state.
 */
package jalnora.SIV;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.color.speechbubble.clsChat_Message;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import jalnora.SIV.Class.clsCompteur_Virtuel;
import jalnora.SIV.Class.clsInfo_Activity;
import jalnora.SIV.Class.clsOutils_Dialog;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Enum.clsEnum.eCouleur_Led;
import jalnora.SIV.Enum.clsEnum.eSequence_Statut_Vehicule;
import jalnora.SIV.Enum.clsEnum.eType_Config_TA;
import jalnora.SIV.Enum.clsEnum.eType_Couleur_MessageBox;
import jalnora.SIV.Enum.clsEnum.eType_Interface_Design;
import jalnora.SIV.Enum.clsEnum.eType_Statut_Dome;
import jalnora.SIV.Extends.clsAccrochage_Horizontal_Item;
import jalnora.SIV.Extends.clsAppel;
import jalnora.SIV.Extends.clsAppel_Adresse_Multiple;
import jalnora.SIV.Extends.clsAppel_Attente;
import jalnora.SIV.Extends.clsButton;
import jalnora.SIV.Extends.clsCarte_Credit;
import jalnora.SIV.Extends.clsDistribution_Vehicule;
import jalnora.SIV.Extends.clsEnDirection;
import jalnora.SIV.Extends.clsFavoris;
import jalnora.SIV.Extends.clsHistorique;
import jalnora.SIV.Extends.clsHistorique_Annonce_Generale;
import jalnora.SIV.Extends.clsHistorique_Appels;
import jalnora.SIV.Extends.clsHistorique_MemoMessage;
import jalnora.SIV.Extends.clsImage;
import jalnora.SIV.Extends.clsOption;
import jalnora.SIV.Extends.clsOptions_Bouton_Panique;
import jalnora.SIV.Extends.clsOptions_Chauffeur;
import jalnora.SIV.Extends.clsRestriction;
import jalnora.SIV.Extends.clsTCA;
import jalnora.SIV.Extends.clsTCT;
import jalnora.SIV.Extends.clsTM_Route_En_Cours;
import jalnora.SIV.Extends.clsTextView;
import jalnora.SIV.Extends.dlAdapteur_Menu;
import jalnora.SIV.Extends.fgmSommaire_TM;
import jalnora.SIV.Interface.IMap;
import jalnora.SIV.Module.modAuthentification;
import jalnora.SIV.Module.modInformation_Accrochage;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.Module.modRecherche_Adresse.DelayAutoCompleteTextView;
import jalnora.SIV.Module.modRecherche_Adresse.GeoAutoCompleteAdapter;
import jalnora.SIV.Module.modRepartition;
import jalnora.SIV.Module.modTransport_Adapte;
import jalnora.SIV.Module.modTransport_Medical;
import jalnora.SIV.Receiver.Bluetooth_Receiver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.osmand.plus.activities.MapActivity;

public class MainActivity extends MapActivity {

    /**
     * Permission request codes. onRequestPermissionsResult matches the camera, record-audio and
     * write-settings codes to decide which stored objGlobal callback to run after the user
     * answers.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 5671;
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 5712;
    public static final int PERMISSION_WRITE_SETTINGS = 5839;
    public static final int PERMISSION_ACTION_MANAGE_OVERLAY= 5849;
    /**
     * Intent extra key. When it is present in the launching intent, onCreate closes the map
     * application instead of building the screen; only the presence of the key matters, not its
     * value.
     */
    public static final String APP_EXIT_KEY = "APP_EXIT_KEY";
    public static final int APP_EXIT_CODE = 4;
    /**
     * Key in the activity's private preferences. Its absence marks the very first launch, which
     * triggers first-install setup and stores the installed map version under VERSION_INSTALLED.
     */
    private static final String FIRST_TIME_APP_RUN = "FIRST_TIME_APP_RUN";
    private static final String VERSION_INSTALLED = "VERSION_INSTALLED" ;
    private static final String TIPS_SHOW = "TIPS_SHOW" ;
    private static final String CONTRIBUTION_VERSION_FLAG = "CONTRIBUTION_VERSION_FLAG" ;
    private static final String VECTOR_INDEXES_CHECK = "VECTOR_INDEXES_CHECK";


    //Widget Destination
    public DelayAutoCompleteTextView geo_autocomplete;
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Partial wake lock shared by every instance because it is static. set_Lock_Screen acquires it
     * once and release_Lock_Screen releases it from onDestroy.
     */
    private static PowerManager.WakeLock m_Lock_Screen;
    /**
     * Memory of the last position report. It is static shared state that only
     * Envoi_Dernier_Vehicule_Statut reads and updates, to throttle repeated identical reports.
     */
    static Info_Dernier_Location objInfo_Dernier_Location = new Info_Dernier_Location();

    /**
     * Both thread fields are static, so a recreated activity finds threads that are still running
     * and does not start duplicates. onCreate starts a new thread only when the field is null or
     * the stored thread is marked interrupted.
     */
    private static Thread m_objThread_GPS = null;
    private static Thread m_objThread_DateHeure = null;

    /**
     * Static flag that lasts across activity instances in the same process. The first onCreate
     * that gets past the exit check sets it to false, so any later instance takes the exit path at
     * once.
     */
    public static Boolean FirstTime = true;

    public  View mainContent = null;
    public  View mainView = null;
    public  Boolean isLoaded = false;

    public ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Location set from outside this class. getLocation_SIV and Faire_Route read it as the
     * simulator position, and the screen locker uses it first whenever it is not null.
     */
    public Location location = null;

    private Button btnDemarrer;
    private TextView tvAdresse_Fullscreen;
    public clsCompteur_Virtuel objCompteur_Virtuel_Appel = new clsCompteur_Virtuel();
    /**
     * When true, the screen locker treats the vehicle as moving fast enough to lock, whatever its
     * real speed.
     */
    public Boolean bolTest = false;
    private ProgressDialog startProgressDialog;
    /**
     * Callback type for location updates. Handlers are registered through setonLocationChanged and
     * setonLocationChanged_CV, one slot each, and a new registration replaces the old one.
     */
    public interface ionLocationChanged
    {
        void onLocationChanged(Location location);
    }
    /**
     * Minimum number of typed characters before the address autocomplete in ouvrirRecherche starts
     * suggesting.
     */
    private Integer THRESHOLD = 2;

    public ionLocationChanged LocationChanged_Handler;
    public ionLocationChanged LocationChanged_Handler_CV;
    public void setonLocationChanged(ionLocationChanged handler){ LocationChanged_Handler = handler;    }
    public void setonLocationChanged_CV(ionLocationChanged handler){ LocationChanged_Handler_CV = handler;    }

    private FragmentManager fragmentManager;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private CharSequence mTitle;
    private String[] listMenu;

    private CharSequence mDrawerTitle;
    public dlAdapteur_Menu adapteur_menu;
    /**
     * Read by btnButton_Demarrer_onClick to choose between opening and closing the drawer.
     */
    private boolean drawerOpen = false;
    /**
     * Drawer entries as resource keys. onCreate builds the list from R.array.menu, onPostCreate
     * builds the adapter from it, and selectItem indexes it by position, so drawer positions refer
     * to this list and not to listMenu.
     */
    public List<String> menuImage= new ArrayList<String>();

    // Temps de référence du bloqueur d'écran (négatif pendant l'attente du verrouillage)
    private long originalTime = 0L;

    /**
     * Returns the text of a leftover file from a previous run and deletes the file, so its text is
     * returned at most once. It returns "" when doCrash is true, when the file is missing or
     * empty, or when reading fails. On a read failure the file is still deleted.
     */
    public String checkPreviousRunsForExceptions(boolean doCrash) {
        File file = objGlobal.mapInterface.Ralonge_Chemin_Module_Carte();

        String strResultat = "";

        if (file.exists() && file.length() > 0 && !doCrash) {
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try {

                    // Reads one byte at a time until read() returns -1. The BufferedInputStream
                    // keeps each single-byte read from going to the disk.
                    for (int result = bis.read(); result != -1; result = bis.read()) {
                        buf.write((byte) result);
                    }

                    strResultat= buf.toString();
                    bis.close();
                    // The file is deleted only after a complete read, so the next launch finds no
                    // file and returns "".
                    file.delete();

                    return strResultat;
                } catch (IOException ioe) {
                    try {
                        file.delete();
                    } catch (Exception ex) {

                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            } catch (FileNotFoundException fnfe) {
                try {
                    file.delete();
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

            }
        }
        return "";
    }


    /**
     * Unregisters the Bluetooth receiver, releases the wake lock and force-closes the map
     * application before the superclass teardown. The null check covers the early-exit path of
     * onCreate, which returns before the receiver is created.
     */
    @Override
    public void onDestroy() {
        if (yourReceiver != null) {
            unregisterReceiver(yourReceiver);
        }
        release_Lock_Screen(this);
        objGlobal.mapInterface.Ferme_Application_Carte_Force(this);
        Log.i("SIV_Debug", "In onDestroy");


        super.onDestroy();
    }

    /**
     * Builds the screen in a fixed order: sizes derived from the screen and drawer icons, the
     * duplicate-instance exit check, first-run preferences, map initialisation, the title bar and
     * content view, shared objects, fragments, listeners, and last the background threads. Views
     * are looked up only after Cree_Custom_Title_Bar has set the content view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The size math below assumes landscape and derives everything from fifths of the screen
        // height and width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Base unit for most dialog and widget sizes in this class. Example: a 1920x1200 landscape
        // screen gives fltHeight_View = 240 and fltWidth_View = 384.
        objGlobal.fltHeight_View =getResources().getDisplayMetrics().heightPixels /5f;
        objGlobal.fltWidth_View =getResources().getDisplayMetrics().widthPixels /5f;

        float sw_dps = getResources().getDisplayMetrics().density;
        // Font size in dp is a sixth of the base unit divided by the display density. Example: 240
        // / 6 = 40 px, which at density 2 gives 20.
        objGlobal.fltFont_Size= (objGlobal.fltHeight_View /6f)/sw_dps;

        // The button size is 85% of the smaller of two values: a third of 72.5% of the width, and
        // 13.2% of the height. Example for 1920x1200: 1920*0.725/3 = 464 is not below 1200*0.132 =
        // 158.4, so the size is 158.4*0.85 ≈ 134.6.
        if(((getResources().getDisplayMetrics().widthPixels*0.725f)/3f)
             <( getResources().getDisplayMetrics().heightPixels*0.132f)){
            objGlobal.fltButton_Size  = (((getResources().getDisplayMetrics().widthPixels*0.725f)*0.85f)/3f) ;
        } else {
            objGlobal.fltButton_Size  = ((getResources().getDisplayMetrics().heightPixels*0.132f) * 0.85f);
        }

        //Initialiser le menu
        Iterator UsersIterator  ;

        menuImage.clear();
        // Each menu key known to the switch gets its drawable stored in objGlobal.drawerImage. A
        // key that the switch does not list gets no image.
        menuImage.addAll(Arrays.asList(getResources().getStringArray(R.array.menu)));

        UsersIterator= menuImage.iterator();

        while (UsersIterator.hasNext()) {
          switch(UsersIterator.next().toString()) {
              case "btnMenu_Accueil":
                  objGlobal.drawerImage.put("btnMenu_Accueil", getResources().getDrawable(R.drawable.bouton_accueil));
                  break;
              case "btnMenu_Transport_Medical":
                  objGlobal.drawerImage.put("btnMenu_Transport_Medical", getResources().getDrawable(R.drawable.bouton_transport_medical));
                  break;
             case "btnMenu_Transport_Adapte":
                 objGlobal.drawerImage.put("btnMenu_Transport_Adapte", getResources().getDrawable(R.drawable.bouton_ta));
                  break;
              case "btnMenu_Transport_Collectif":
                  objGlobal.drawerImage.put("btnMenu_Transport_Collectif", getResources().getDrawable(R.drawable.bouton_tct));
                  break;
              case "btnMenu_Options":
                  objGlobal.drawerImage.put("btnMenu_Options", getResources().getDrawable(R.drawable.bouton_options));
                  break;
              case "btnMenu_Appels":
                  objGlobal.drawerImage.put("btnMenu_Appels", getResources().getDrawable(R.drawable.bouton_appels));
                  break;
              case "btnMenu_Historique":
                  objGlobal.drawerImage.put("btnMenu_Historique", getResources().getDrawable(R.drawable.bouton_historique));
                  break;
              case "btnMenu_Logout":
                  objGlobal.drawerImage.put("btnMenu_Logout", getResources().getDrawable(R.drawable.bouton_logout));
                  break;
              case "btnMenu_Fermeture":
                  objGlobal.drawerImage.put("btnMenu_Fermeture", getResources().getDrawable(R.drawable.bouton_fermeture));
                  break;
          }

        }

        // The medical transport entry is removed from the drawer list after its drawable was
        // registered. It therefore does not appear in the drawer, but its image stays in
        // drawerImage.
        menuImage.remove("btnMenu_Transport_Medical");

        boolean bolFermer_Application= false;
        if(getIntent() !=null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey(APP_EXIT_KEY) ) {
                bolFermer_Application= true;
            }
        }

        // FirstTime is static, so a second instance created in the same process is handled like an
        // explicit exit request.
        if(!FirstTime) {
            clsUtils.Log_Evenement("Ce n'est pas la première instance");
            bolFermer_Application=true;
        }else{
            clsUtils.Log_Evenement("Première instance");
        }

        // Created once per process and reused by later instances. A construction failure is
        // swallowed and leaves the field null.
        if (objGlobal.objInfo_Activity == null) {
            try {
                objGlobal.objInfo_Activity = new clsInfo_Activity(this);
            } catch (Exception ex) {
            }
        }

        // The exit path still calls super.onCreate, which Android requires in every onCreate. It
        // then returns before any view, receiver or thread is set up.
        if (bolFermer_Application) {
            objGlobal.mapInterface.Ferme_Application_Carte(this);
            super.onCreate(savedInstanceState);
            return;
        }

        // From here on, any other instance in this process takes the exit path above.
        FirstTime=false;

        boolean alreadyExecutedTips= false;
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        // When the key is absent, the flag and the current map version are stored and
        // alreadyExecutedTips becomes true. That value then triggers
        // Premiere_Installation_Application and is passed to Initialise_Parametre.
        if ( !settings.contains(FIRST_TIME_APP_RUN) ) {
            // Very first run of app.
            settings.edit().putBoolean(FIRST_TIME_APP_RUN, true).commit();
            settings.edit().putString(VERSION_INSTALLED, objGlobal.mapInterface.getVersion()).commit();

            alreadyExecutedTips = true;
        }


        clsUtils.Log_Evenement("Version: "+Build.VERSION.SDK_INT);
        clsUtils.Log_Evenement("Modele: "+objGlobal.objInfo_Activity.get_DeviceSoftwareVersion());
        clsUtils.Log_Evenement("Scale modele: "+objGlobal.objInfo_Activity.get_DeviceSoftwareVersion());

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        clsUtils.Log_Evenement("Width: "+display.getWidth());
        clsUtils.Log_Evenement("Width_DP: "+ConvertPixelsToDp(getResources().getDisplayMetrics().widthPixels));
        clsUtils.Log_Evenement("Height: "+display.getHeight());
        clsUtils.Log_Evenement("Height_DP: "+ConvertPixelsToDp(getResources().getDisplayMetrics().heightPixels));
        clsUtils.Log_Evenement("Density: "+getResources().getDisplayMetrics().density);
        clsUtils.Log_Evenement("Density Dpi: "+getResources().getDisplayMetrics().densityDpi);
        clsUtils.Log_Evenement("Default DisplayLanguage: "+ Locale.getDefault().getLanguage());
        clsUtils.Log_Evenement("Default DisplayCountry: "+ Locale.getDefault().getDisplayCountry());


        // Logs the screen size class; only the size bits of screenLayout are compared.
        switch (getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                clsUtils.Log_Evenement("screenLayout: LARGE");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                clsUtils.Log_Evenement("screenLayout: NORMAL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                clsUtils.Log_Evenement("screenLayout: SMALL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                clsUtils.Log_Evenement("screenLayout: XLARGE");
                break;
            case 0:
                clsUtils.Log_Evenement("screenLayout: UNDEFINED");
                break;
            case Configuration.SCREENLAYOUT_SIZE_MASK:
                clsUtils.Log_Evenement("screenLayout: MASK");
                break;
            default:
                clsUtils.Log_Evenement("screenLayout: Autre "+(getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK));
                break;

        }


        // The activity is published in objGlobal before the map setup and the lock dialog below,
        // which is built on objGlobal.objMain.
        objGlobal.objMain = this;
        objGlobal.mapInterface.setContext(this);

        objGlobal.mapInterface.Initialise_Carte();

        if(alreadyExecutedTips)
        {
            objGlobal.mapInterface.Premiere_Installation_Application();
        }

        // Must run before any findViewById below, because it requests a window with no title and
        // sets R.layout.mainfragment as the content.
        Cree_Custom_Title_Bar();


        //On change la couleur à vert si déjà connecté
        if (objGlobal.g_objCommunication_Serveur.Est_Connecte) {
            modPrincipal.Change_Couleur_Led(eCouleur_Led.Vert);
        }

        mainContent = this.getWindow().getDecorView();


        // The full-screen lock dialog is built once and kept in objGlobal. It cannot be cancelled
        // by the back key or by an outside touch; in this class it is hidden through
        // unlockScreen's cancel().
        if (objGlobal.viewBloquer_Ecran == null) {
            objGlobal.viewBloquer_Ecran =new Dialog(objGlobal.objMain,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            objGlobal.viewBloquer_Ecran.setContentView(R.layout.dialog_bloque_ecran);
            objGlobal.viewBloquer_Ecran.setCancelable(false);
            objGlobal.viewBloquer_Ecran.setCanceledOnTouchOutside(false);
            objGlobal.viewBloquer_Ecran.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Routes Bluetooth discovery, pairing, bond-state and name events to Bluetooth_Receiver.
        // Any exception during registration is swallowed.
        try {
            //Register BroadcastReceiver
            //to receive Bluetooth events
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);


            yourReceiver = new Bluetooth_Receiver();
            //our BroadcastReceiver
            this.registerReceiver(yourReceiver, intentFilter);
        }catch (Exception ex){

        }


        // Discovery starts only when no bonded device is found and the device has a Bluetooth
        // adapter.
        if(!clsUtils.Verifie_Si_Device_Bounded(this))
        {
            if(BluetoothAdapter.getDefaultAdapter() != null) {
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
            }
        }

        //INITIALISER LES OBJETS GENERALES
        objGlobal.objPrj_Taxi = (prjTaxiActivity) prjTaxiActivity.instantiate(this,prjTaxiActivity.class.getName());
        // Each shared screen object is created by class name through instantiate and stored in
        // objGlobal. The fragments among them are placed in the container further down.
        objGlobal.objDistribution_Vehicule = (clsDistribution_Vehicule) clsDistribution_Vehicule.instantiate(this,clsDistribution_Vehicule.class.getName());
        objGlobal.objFavoris = clsFavoris.instantiate(this,clsFavoris.class.getName());
        objGlobal.objAppel = clsAppel.instantiate(this,clsAppel.class.getName());
        objGlobal.objAppel_Attente = clsAppel_Attente.instantiate(this,clsAppel_Attente.class.getName());
        objGlobal.objStatut_Accrochage_Horizontal = new clsAccrochage_Horizontal_Item(this);
        objGlobal.objOption = (clsOption) clsOption.instantiate(this,clsOption.class.getName());
        objGlobal.objHistorique = clsHistorique.instantiate(this,clsHistorique.class.getName());
        objGlobal.objHistorique_MemoMessage = (clsHistorique_MemoMessage) clsHistorique_MemoMessage.instantiate(this,clsHistorique_MemoMessage.class.getName());
        objGlobal.objHistorique_Appels =  clsHistorique_Appels.instantiate(this,clsHistorique_Appels.class.getName());
        objGlobal.objHistorique_Annonce_Generale =(clsHistorique_Annonce_Generale) clsHistorique_Annonce_Generale.instantiate(this,clsHistorique_Annonce_Generale.class.getName());
        objGlobal.objRestriction =  (clsRestriction) clsRestriction.instantiate(this,clsRestriction.class.getName());
        objGlobal.objOptions_Bouton_Panique =  clsOptions_Bouton_Panique.instantiate(this,clsOptions_Bouton_Panique.class.getName());
        objGlobal.objOptions_Chauffeur =  clsOptions_Chauffeur.instantiate(this,clsOptions_Chauffeur.class.getName());
        objGlobal.objChat_Message =   clsChat_Message.instantiate(this,clsChat_Message.class.getName());
        objGlobal.objCarte_Credit = clsCarte_Credit.instantiate(this,clsCarte_Credit.class.getName());

        objGlobal.objTCT = clsTCT.instantiate(this,clsTCT.class.getName());
        objGlobal.objTCA =   (clsTCA) clsTCA.instantiate(this,clsTCA.class.getName());


        objGlobal.objAppel_Adresse_Multiple = (clsAppel_Adresse_Multiple) clsAppel_Adresse_Multiple.instantiate(this,clsAppel_Adresse_Multiple.class.getName());
        objGlobal.objEnDirection = new clsEnDirection(this);

        modMenu_Demarrer.Cree_Menu(this);

        //Demarrer l'objet APP
        objGlobal.objApp =(SIV_Application)getApplication();

        //Initialiser les parametres
        objGlobal.mapInterface.Initialise_Parametre(alreadyExecutedTips);
        // On the normal path super.onCreate runs only here, after the content view and the shared
        // objects are set up.
        super.onCreate(savedInstanceState);



        // Keeps the screen on while this window is visible. set_Lock_Screen also takes a partial
        // wake lock that keeps the CPU running.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        set_Lock_Screen(objGlobal.objMain);
        try
        {
            // On API 23 and above this tries to turn automatic time on. The first call may launch
            // the external write-setting plugin. The second call, with bolGrok true, writes only
            // if permission is already held, and it leaves the callback in place for a later
            // grant.
            if (Build.VERSION.SDK_INT >= 23 ) {
                try{
                    Android_Write_Setting(this.getContentResolver(), Settings.System.AUTO_TIME,1, false);
                }catch (Exception ex){}
                Android_Write_Setting(this.getContentResolver(), Settings.System.AUTO_TIME,1, true);

            }
        }
        catch(Exception ex)
        {

        }



        // Navigation starts and the map is cleared before the transport objects are created.
        objGlobal.mapInterface.Commence_Navigation(this);
        objGlobal.mapInterface.Vide_Map();

        modTransport_Adapte.Cree_Objet_Depart();

        modTransport_Medical.objRoute_En_Cours = new clsTM_Route_En_Cours();
        modTransport_Medical.objListe_Journee_TM = new fgmSommaire_TM();

        objGlobal.objStatus_Systeme = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.appel_droite, null);

        // Shows today's device date. The green background marks the label as showing the current
        // date, and Thread_Changement_Date_Heure checks it before each refresh.
        final Calendar c = Calendar.getInstance();
        ((clsTextView)(MainActivity.this.findViewById(R.id.txtDate))).setText( DateFormat.format("yyyy-MM-dd", c).toString());
        MainActivity.this.findViewById(R.id.txtDate).setBackgroundResource(R.drawable.back_date_vert);


        modPrincipal.Recuperer_Variables_Locaux(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try{
            // If the installation is not yet marked verified and versionName equals "0" (case
            // ignored), the flag is set to "1". That skips the verification dialog further down.
            if (!prefs.getString("Installation_Verifie", "").equalsIgnoreCase("1") && objGlobal.objMain.getPackageManager().getPackageInfo(objGlobal.objMain.getPackageName(), 0).versionName.equalsIgnoreCase("0")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Installation_Verifie", "1");
                editor.commit();
            }
        }catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        // A stored Active_Mode_Formation flag turns on training mode for adapted transport through
        // modAuthentification.
        if(prefs.getBoolean("Active_Mode_Formation",false))
        {
            modAuthentification.Set_Formation_Transport_Adapte(true);
        }

        try {
            // -1 is the "not set" default. A stored brightness is copied into the window's layout
            // attributes.
            if (prefs.getFloat("LuminositeApp", -1) != -1) {
                WindowManager.LayoutParams lp = objGlobal.objMain.getWindow().getAttributes();
                lp.screenBrightness = prefs.getFloat("LuminositeApp", -1);
            }
        }catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }


        ((TextView)findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - "+objGlobal.objConfig.No_Vehicule);

        modPrincipal.Change_Interface();


        // With this interface design the date label also shows the time.
        if(objGlobal.objConfig.Type_Interface_Design == eType_Interface_Design.STM)
        {
            objGlobal.objConfig.bolAffiche_Heure_Sur_Date = true;

        }

        btnDemarrer = (Button) this.findViewById(R.id.btnButton_Demarrer);
        objGlobal.fragmentMain = (FrameLayout) this.findViewById(R.id.fragmentMain);

        btnDemarrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnButton_Demarrer_onClick();
            }
        });

        listMenu = getResources().getStringArray(R.array.menu);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mTitle = mDrawerTitle = getTitle();

        fragmentManager = getSupportFragmentManager();

        // The replace transactions commit in order into the same container, so each fragment is
        // attached and then replaced by the next one. After all of them run, objPrj_Taxi is the
        // fragment left in R.id.fragmentMain.
        fragmentManager
                .beginTransaction()
                .replace(R.id.fragmentMain, modTransport_Adapte.objsommaire)
                .commit();


        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, modTransport_Adapte.objListe_Journee_TA)
                .commit();


        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, modTransport_Adapte.objActivite_En_Cours)
                .commit();


        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objHistorique)
                .commit();


        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objFavoris)
                .commit();


        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objAppel)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objTCA)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objTCT)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objOption)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objAppel_Attente)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objCarte_Credit)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objDistribution_Vehicule)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objOptions_Bouton_Panique)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objHistorique_Annonce_Generale)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objHistorique_MemoMessage)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objOptions_Chauffeur)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objRestriction)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objAppel_Adresse_Multiple)
                .commit();

        fragmentManager.beginTransaction()
                .replace(R.id.fragmentMain, objGlobal.objPrj_Taxi)
                .commit();

        fragmentManager.popBackStack();



        ((TextView)findViewById(R.id.txtDate)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The calendar opens only when the vehicle configuration enables it.
                if(objGlobal.objConfig.Vehicule_Calendrier_Actif) {

                        Ouvre_Calendrier();
                }

            }
        });

        findViewById(R.id.imgdome).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imgdome_onClick();
            }
        });


        // If already connected, the LED is set green and the connection is then closed.
        if (objGlobal.g_objCommunication_Serveur.Est_Connecte) {
            modPrincipal.Change_Couleur_Led(eCouleur_Led.Vert);

            objGlobal.g_objCommunication_Serveur.Deconnect();
        }

        // With this option the vehicle starts out of service: the dome is marked as manually
        // closed, which imgdome_onClick later handles as a request to reopen.
        if (objGlobal.objConfig.Desactive_Vehicule_En_Debutant) {
            objGlobal.eStatut_Dome = eType_Statut_Dome.Ferme_Manuellement;
            modPrincipal.Change_Couleur_Dome(true);
        }

        modAuthentification.Ouvre_Fenetre_Authentification(this, objGlobal.bolDeja_Eu_Authentification);


        // The verification dialog opens while the stored flag is not "1".
        if (!prefs.getString("Installation_Verifie", "").equalsIgnoreCase("1")) {
            clsOutils_Dialog.Ouvre_Dialog_Verification_Installation();
        }


        // Thread GPS

        if (m_objThread_GPS == null || m_objThread_GPS.isInterrupted()) {
            // A stored thread that is marked interrupted is interrupted again and dropped before a
            // new one replaces it. A live thread from an earlier instance that is not interrupted
            // is kept.
            if (m_objThread_GPS != null) {
                try {
                    m_objThread_GPS.interrupt();
                } catch (Exception ex) {
                }
                m_objThread_GPS = null;
            }

            m_objThread_GPS = new Thread(new GPS_Thread_Serveur());
            m_objThread_GPS.setName("GPS_Thread_Serveur");
            m_objThread_GPS.start();
        }

        if (m_objThread_DateHeure == null || m_objThread_DateHeure.isInterrupted()) {
            if (m_objThread_DateHeure != null) {
                try {
                    m_objThread_DateHeure.interrupt();
                } catch (Exception ex) {
                }
                m_objThread_DateHeure = null;
            }

            m_objThread_DateHeure = new Thread(new Thread_Changement_Date_Heure());
            m_objThread_DateHeure.setName("GPS_Thread_Changement_Date_Heure");
            m_objThread_DateHeure.start();
        }



        // bolFermer_Application is always false here, because the exit path returned earlier. Any
        // leftover file is therefore read, and its text goes into objGlobal.strGlobalException.
        objGlobal.strGlobalException = checkPreviousRunsForExceptions(bolFermer_Application);

        // isLoaded becomes true only after all of the setup above has run.
        isLoaded=true;
        objGlobal.mapInterface.setZoom(objGlobal.fltMap_Zoom);
        objGlobal.mapInterface.Rafraichir_Carte();


        // Checks for the client certificate file in the module directory and imports it.
        clsUtils.Verification_Importation_Certificat(objGlobal.mapInterface.Ralonge_Chemin_Complet("Jalnora_Client.pfx"), null);

        modPrincipal.Verification_Message_En_Attente();

    }

    /**
     * Starts the screen-locking thread only when the configuration enables it. Each call starts a
     * new thread, and this class keeps no reference to it.
     */
    public void cree_Thread_Bloqueur_Ecran(){

        if(objGlobal.objConfig.bolActive_Bloqueur_Ecran) {
            Thread thread = new Thread(new Thread_Bloque_Ecran_Mouvement());
            thread.setName("Thread_Bloque_Ecran_Mouvement");
            thread.start();
        }
    }

    public void  ouvrirRecherche() {
        ouvrirRecherche("");
    }

    /**
     * Shows a small address search dialog at the top of the screen; picking a suggestion routes to
     * that place. Example with fltHeight_View = 240: the dialog is 288 px high and 1080 px wide.
     * If building the dialog fails, the method returns without showing it.
     */
    public void ouvrirRecherche(String strAdresse) {
        Dialog dlgRecherche_Adresse;
        TextView txtAdresse;

        try
        {
            dlgRecherche_Adresse = new Dialog(objGlobal.objMain);
            dlgRecherche_Adresse.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgRecherche_Adresse.setContentView(R.layout.recherche_osmand);
            dlgRecherche_Adresse.setCancelable(true);
            dlgRecherche_Adresse.setCanceledOnTouchOutside(true);

            WindowManager.LayoutParams wmlp = dlgRecherche_Adresse.getWindow().getAttributes();

            wmlp.gravity = Gravity.TOP ;
            wmlp.height = (int)(objGlobal.fltHeight_View*1.2f);
            wmlp.width = (int)(objGlobal.fltHeight_View*4.5f);

            dlgRecherche_Adresse.getWindow().setAttributes(wmlp);

            txtAdresse = (TextView) dlgRecherche_Adresse.findViewById(R.id.txtAdresse);
            txtAdresse.setTextSize((float)(objGlobal.fltFont_Size*1.3));


        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            return;
        }

        try
        {
            // The field geo_autocomplete is replaced on every call, so it refers to the widget of
            // the latest dialog.
            geo_autocomplete = (DelayAutoCompleteTextView) dlgRecherche_Adresse.findViewById(R.id.geo_autocomplete);
            geo_autocomplete.setThreshold(THRESHOLD);
            geo_autocomplete.setAdapter(new GeoAutoCompleteAdapter(dlgRecherche_Adresse.getContext()));

            geo_autocomplete.setTextSize((float)(objGlobal.fltFont_Size*1.3f));
            geo_autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
                    final GeoAutoCompleteAdapter.GeoSearchResult result = (GeoAutoCompleteAdapter.GeoSearchResult) adapterView.getItemAtPosition(position);
                    if (result != null) {
                        // Looks up the full place by its id through the Places API. On success,
                        // the coordinates of the first result become the route target. The buffer
                        // is released whether or not the lookup succeeded.
                        Places.GeoDataApi.getPlaceById(result.getGoogleApiClient(), result.PlaceId).setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(PlaceBuffer places) {
                                if (places.getStatus().isSuccess()) {
                                    final Place myPlace = places.get(0);
                                    LatLng adresseLatLng = myPlace.getLatLng();
                                    objGlobal.objMain.Faire_Route(adresseLatLng.latitude, adresseLatLng.longitude);
                                    objGlobal.mapInterface.Affiche_Destination_Actuel();
                                }
                                    places.release();
                            }
                        });
                        // The dialog is dismissed right after the lookup is issued, without
                        // waiting for its result.
                        dlgRecherche_Adresse.dismiss();
                    }
                }
            });

            // A given address is inserted with append, which leaves the cursor after the text. An
            // empty string leaves the field blank.
            if (!strAdresse.isEmpty())
            {
                geo_autocomplete.setText("");
                geo_autocomplete.append(strAdresse);
                geo_autocomplete.setPressed(true);
            }
            dlgRecherche_Adresse.show();
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return;
    }
    /**
     * Requests a window with no title and sets the main content, then inflates the title bar into
     * R.id.titlebar and scales its connection and date labels to 1.1 times the font size.
     * requestWindowFeature has effect only before the content is set, hence this order.
     */
    public void Cree_Custom_Title_Bar(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainfragment);

        View titleBar = getLayoutInflater().inflate(R.layout.titlebar, null);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout content = (LinearLayout)findViewById(R.id.titlebar);

        TextView txtConnection= (TextView) titleBar.findViewById(R.id.connect_lbl);
        txtConnection.setTextSize((float)(objGlobal.fltFont_Size*1.1f));

        TextView txtDate= (TextView) titleBar.findViewById(R.id.txtDate);
        txtDate.setTextSize((float)(objGlobal.fltFont_Size*1.1f));


        content.addView(titleBar);
    }


    /**
     * Opens or closes the left drawer depending on drawerOpen; errors are logged.
     */
    public void btnButton_Demarrer_onClick() {

        try
        {
            if(!drawerOpen) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

    }

    /**
     * Handles a tap on the dome image in three cases. A blue dome asks for confirmation before
     * freeing the vehicle. A dome closed manually or by the server is reopened. Otherwise the
     * vehicle is put out of service, with or without confirmation depending on configuration.
     */
    public void imgdome_onClick() {
        try
        {
            // The start button background is reset first, in every case.
            clsUtils.Change_Background_Delegate((clsButton)findViewById(R.id.btnButton_Demarrer), R.drawable.bouton_demarrer);

            if(((clsImage)findViewById(R.id.imgdome)).getResID() == R.drawable.dome_bleu && !objGlobal.objConfig.Desactive_Dome_Bleu)
            {
                clsUtils.ionClose ioClose = new clsUtils.ionClose()
                {
                    @Override
                    public void onClose(Integer integer)
                    {
                        // Only a result of 1 applies the change; any other value leaves the state
                        // as it is.
                        if(integer == 1)
                        {
                            MainActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    modInformation_Accrochage.Reset_Statut();
                                    modPrincipal.Change_Couleur_Dome(true);
                                    // Errors from resetting the pins are ignored, so the current
                                    // call below is still closed.
                                    try {objGlobal.objIO.Reset_Pins();}catch (Exception ex){}
                                    modRepartition.Ferme_Appel_En_Cours(true, true);
                                }
                            });

                        }

                    }
                };

                clsUtils.Msgbox(clsUtils.GetString(R.string.Statut_Occupe_A_Libre), eType_Couleur_MessageBox.Bleu, true, null, ioClose);
            }
            else if (objGlobal.eStatut_Dome == eType_Statut_Dome.Ferme_Manuellement || objGlobal.eStatut_Dome == eType_Statut_Dome.Desactive_Par_Serveur) {


                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // For a deactivation done by the server, the server is asked to lift it
                        // before the local state is reset.
                        if(objGlobal.eStatut_Dome == eType_Statut_Dome.Desactive_Par_Serveur)
                        {
                            objGlobal.g_objCommunication_Serveur.Envoi_Demande_Retrait_Desactivation_Par_Serveur();
                        }
                        modInformation_Accrochage.Reset_Statut();
                        Reset_Dome();
                    }
                });
            }
            else {

                // With this option the driver must confirm. The confirmed path first returns to
                // the home screen and then sets the vehicle out of service.
                if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Hors_Service) {

                    clsUtils.ionClose ioClose = new clsUtils.ionClose() {
                        @Override
                        public void onClose(Integer integer) {
                            if (integer == 1) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        modMenu_Demarrer.btnMenu_Accueil_onClick();
                                        modPrincipal.Set_Hors_Service();
                                    }
                                });

                            }
                        }



                    };

                    clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Pour_HorsService), eType_Couleur_MessageBox.Bleu, true, null, ioClose);

                }
                else if(!objGlobal.objConfig.Desactive_Dome_Rouge) {


                        // The no-confirmation path, taken only when the red dome is not disabled.
                        modPrincipal.Set_Hors_Service();


                }

            }

        }catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Sends one status report with position, speed, bearing, accuracy, meter flag and
     * out-of-service flag; GPS_Thread_Serveur calls it every cycle. While position, dome state and
     * out-of-service flag stay the same, most reports are skipped, and bolActive_Sequence true
     * turns that skipping off. Nothing is sent when there is no vehicle information and no
     * simulator location.
     */
    public void Envoi_Dernier_Vehicule_Statut(Boolean bolActive_Sequence)
    {

        try {

           // The report timestamp uses the clock adjusted for training or server offset, not raw
           // device time.
           Calendar calDateTime=objGlobal.objMain.Recupere_Datetime_Courant();
            if (objGlobal.objMain != null && (objGlobal.mapInterface.isVehicule_Information() != null || (objGlobal.bolSimulateur_Actif && objGlobal.objMain.location != null))) {

                Location objLocation = objGlobal.objMain.getLocation_SIV();
                // The comparison with the previous report happens before any accuracy substitution
                // below.
                Boolean bolLocation_Pareil = clsUtils.CompareLocation(objLocation, objInfo_Dernier_Location.objDernier_Location);

                if (objInfo_Dernier_Location != null && objInfo_Dernier_Location.objDernier_Location != null && objLocation != null) {
                    // Caps the maximum accepted accuracy at 500 once both a previous and a current
                    // fix exist.
                    if (objGlobal.fltGPS_Max_Accuracy > 500) {
                        objGlobal.fltGPS_Max_Accuracy = 500f;
                    }
                }

                Boolean bolHors_Service = false;
                if (objGlobal.eStatut_Dome == eType_Statut_Dome.Ferme_Manuellement) {
                    bolHors_Service = true;
                }

                // With no position, a report with zero provider, speed, bearing, accuracy and
                // coordinates is still sent, and the repeat counter restarts.
                if (objLocation == null) {
                    objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(calDateTime, 0, 0, 0, 0, objGlobal.bolCompteur_Allume, bolHors_Service ? 1 : 0, 0.0, 0.0);
                    if (objInfo_Dernier_Location != null)
                        objInfo_Dernier_Location.intPareil = 0;

                    return;
                }
                else
                {
                    double dblspeed ;
                    // Speed in km/h comes from the map interface for real providers. For the
                    // simulator it is getSpeed in m/s times 3.6, so 10 m/s gives 36.
                    if(!objLocation.getProvider().equals("simulator")) {
                         dblspeed = objGlobal.mapInterface.getVitesse();
                    } else
                    {
                         dblspeed  = objLocation.getSpeed() * 3.6;
                    }

                    // Position inchangée depuis quelques envois : on saute cet envoi
                    if (!bolActive_Sequence && objGlobal.g_objCommunication_Serveur != null && objInfo_Dernier_Location.objDernier_Location != null && bolLocation_Pareil && objInfo_Dernier_Location.intPareil >= 3 && objInfo_Dernier_Location.intPareil < 7 && objInfo_Dernier_Location.bolHors_Service == bolHors_Service && objInfo_Dernier_Location.eStatut_Dome.equals(objGlobal.eStatut_Dome) && (objInfo_Dernier_Location.intSpeed <= 10 || !(dblspeed < 10))) {
                        // Skip window. With the same position, out-of-service flag and dome state,
                        // the counts 3 to 6 are skipped. Combined with the counter update further
                        // down, a stationary vehicle sends at counts 0, 1 and 2, skips 3 to 6,
                        // sends at 7 and falls back to 3, so after the first three reports one
                        // cycle in five is sent. The speed test lets a report through when the
                        // previous speed was above 10 and the current one is below 10.
                        objInfo_Dernier_Location.intPareil = objInfo_Dernier_Location.intPareil + 1;
                        return;
                    }

                    Boolean bolLocation_Different = !bolLocation_Pareil;

                    if (objGlobal.bolDebug_Serveur_GPS)
                        clsUtils.Log_Evenement("Datetime GPS: " + objLocation.getTime() + " Loc Pareil: " + (bolLocation_Different ? 0 : 1) + " T: " + objInfo_Dernier_Location.intPareil + " Vitesse: " + objGlobal.mapInterface.getVitesse() + " Accurancy: " + objLocation.getAccuracy());

                    // Provider codes sent to the server: 1 for GPS, 2 for network, 3 for the
                    // simulator, 0 otherwise.
                    int intProvider = 0;
                    if (objLocation.getProvider() != null && objLocation.getProvider().equals(LocationManager.GPS_PROVIDER))
                        intProvider = 1;
                    else if (objLocation.getProvider() != null && objLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {

                        intProvider = 2;

                        // A network fix less accurate than the limit plus 500 m is replaced by the
                        // previous fix. Example with a limit of 500: an accuracy of 1200 exceeds
                        // 1000, so the previous fix is used.
                        if (objLocation.getAccuracy() > (objGlobal.fltGPS_Max_Accuracy + 500)) {
                            if(objInfo_Dernier_Location.objDernier_Location !=null)
                            {
                                objLocation = objInfo_Dernier_Location.objDernier_Location;
                            }
                        }
                    } else if (objLocation.getProvider() != null &&objLocation.getProvider().equals("simulator") )
                        intProvider = 3;



                    // Any fix less accurate than the limit is replaced by the previous fix and
                    // counted as an unchanged position.
                    if (objLocation.getAccuracy() > objGlobal.fltGPS_Max_Accuracy && objInfo_Dernier_Location != null && objInfo_Dernier_Location.objDernier_Location != null) {
                        objLocation = objInfo_Dernier_Location.objDernier_Location;
                        objInfo_Dernier_Location.intTime_Pareil = 1;
                        bolLocation_Pareil = true;
                    }
                    else if (objInfo_Dernier_Location == null)
                    {
                        objInfo_Dernier_Location = new Info_Dernier_Location();
                    }

                    if(objLocation==null)
                    {
                        objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(calDateTime, intProvider, 0, 0, 0, objGlobal.bolCompteur_Allume, bolHors_Service ? 1 : 0, 0.0, 0.0);
                        return;
                    }

                    // Consecutive reports with the same fix timestamp are counted, capped at 30;
                    // the simulator is exempt. Once the count reaches 30, a report with zero
                    // speed, bearing, accuracy and coordinates is sent instead of the position.
                    if (objInfo_Dernier_Location != null && objInfo_Dernier_Location.objDernier_Location != null && objLocation.getTime() == objInfo_Dernier_Location.objDernier_Location.getTime() && !objGlobal.bolSimulateur_Actif) {
                        objInfo_Dernier_Location.intTime_Pareil = objInfo_Dernier_Location.intTime_Pareil + 1;
                        if (objInfo_Dernier_Location.intTime_Pareil > 30)
                            objInfo_Dernier_Location.intTime_Pareil = 30;
                    } else {
                        objInfo_Dernier_Location.intTime_Pareil = 1;
                    }

                    if (objInfo_Dernier_Location.intTime_Pareil >= 30) {
                        objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(calDateTime, intProvider, 0, 0, 0, objGlobal.bolCompteur_Allume, bolHors_Service ? 1 : 0, 0.0, 0.0);
                    } else {
                        objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(calDateTime, intProvider, (int) dblspeed, (int) objLocation.getBearing(), (int) objLocation.getAccuracy(), objGlobal.bolCompteur_Allume, bolHors_Service ? 1 : 0, objLocation.getLatitude(), objLocation.getLongitude());
                    }

                    // Counter update for the skip window above. The counter resets on movement,
                    // increments up to 3, then steps through the skip range and goes back from 7
                    // to 3.
                    if (!bolLocation_Pareil) {
                        objInfo_Dernier_Location.intPareil = 0;
                    } else if (bolLocation_Pareil && objInfo_Dernier_Location.intPareil < 3) {
                        objInfo_Dernier_Location.intPareil = objInfo_Dernier_Location.intPareil + 1;
                    } else {
                        if (objInfo_Dernier_Location.intPareil >= 7) {
                            objInfo_Dernier_Location.intPareil = 3;
                        } else {
                            objInfo_Dernier_Location.intPareil = objInfo_Dernier_Location.intPareil + 1;
                        }
                    }
                    // Stored for the next comparison: the position actually reported, which may be
                    // the previous fix, plus the state and speed used by the skip test.
                    objInfo_Dernier_Location.objDernier_Location = objLocation;
                    objInfo_Dernier_Location.bolHors_Service = bolHors_Service;
                    objInfo_Dernier_Location.eStatut_Dome = objGlobal.eStatut_Dome;
                    objInfo_Dernier_Location.intSpeed = (int) dblspeed;
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

    }

    /**
     * Clears the map, sets the destination and starts route guidance. It returns without routing
     * when the map interface rejects the point. When the simulator is on and the map knows no
     * position, the simulator location is the starting point.
     */
    public void Faire_Route(Double dblLatitude, Double dblLongitude) {
        objGlobal.mapInterface.Vide_Map();
        objGlobal.mapInterface.Naviguer_A_Point(new IMap.Coordinate(dblLatitude, dblLongitude),true, -1);

        if(!objGlobal.mapInterface.Verifie_Point_A_Naviguer())
        {
            return;
        }
        if(objGlobal.bolSimulateur_Actif && objGlobal.mapInterface.getDeniere_Location_Connue()== null && objGlobal.objMain.location != null)
        {
            objGlobal.mapInterface.Suivre_Route(objGlobal.mapInterface.getPoint_A_Naviguer(),objGlobal.mapInterface.getPoints_Intermediaire(), objGlobal.objMain.location);
        }
        else
            objGlobal.mapInterface.Suivre_Route(objGlobal.mapInterface.getPoint_A_Naviguer(),objGlobal.mapInterface.getPoints_Intermediaire(), objGlobal.mapInterface.getDeniere_Location_Connue());

    }

    /**
     * Consumes every back key event so it never reaches the activity; all other keys go to the
     * superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();


        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Le bouton retour est toujours ignoré
                return true;
        }

        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Works like Faire_Route but to a fixed coordinate, and always starts from the map's last
     * known position.
     */
    public void Faire_Trajet() {
        objGlobal.mapInterface.Vide_Map();
        objGlobal.mapInterface.Naviguer_A_Point(new IMap.Coordinate(45.512813, -73.497165),true, -1);

        if(!objGlobal.mapInterface.Verifie_Point_A_Naviguer())
        {
            return;
        }
        objGlobal.mapInterface.Suivre_Route(objGlobal.mapInterface.getPoint_A_Naviguer(),objGlobal.mapInterface.getPoints_Intermediaire(), objGlobal.mapInterface.getDeniere_Location_Connue());

    }

    /**
     * Date picker for the date shown in the title bar. The selectable range runs from 40 days
     * before today to 3 days after, and one specific vehicle number gets no lower bound. Choosing
     * a date turns the label red and stores the date in objGlobal.strDate_Courante; the "today"
     * button restores the adjusted current date, a green label and an empty strDate_Courante.
     */
    public void Ouvre_Calendrier() {
        try
        {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_calendrier);


            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // Example with fltHeight_View = 240: the dialog is 840 px wide and 888 px high.
            lp.width = (int)(objGlobal.fltHeight_View *3.5f);
            lp.height = (int)(objGlobal.fltHeight_View *3.7f);

            dialog.getWindow().setAttributes(lp);

            Calendar ldDate = Calendar.getInstance();
            ldDate.add(Calendar.DAY_OF_YEAR, -40);

            if (!objGlobal.objConfig.No_Vehicule.equalsIgnoreCase("666")) {
            ((CalendarView)dialog.findViewById(R.id.calendarView1)).setMinDate(ldDate.getTimeInMillis());
            }
            ldDate = Calendar.getInstance();
            ldDate.add(Calendar.DAY_OF_YEAR, 3);
            ((CalendarView)dialog.findViewById(R.id.calendarView1)).setMaxDate(ldDate.getTimeInMillis());
            ((CalendarView)dialog.findViewById(R.id.calendarView1)).setDate(System.currentTimeMillis());
            ((TextView)dialog.findViewById(R.id.editText1)).setTextSize((float)(objGlobal.fltFont_Size*1.6f));
            ((TextView)dialog.findViewById(R.id.cmdAujourdhui)).setTextSize((float)(objGlobal.fltFont_Size*1.0f));
            ((TextView)dialog.findViewById(R.id.cmdChoisir)).setTextSize((float)(objGlobal.fltFont_Size*1.0f));


            dialog.findViewById(R.id.cmdChoisir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Calendar ldDate = Calendar.getInstance();
                        // Calendar months are zero-based, hence the +1 in the label below. Month
                        // and day are zero-padded, so month index 2 and day 5 give "-03-05".
                        ldDate.setTime(new Date(((CalendarView)dialog.findViewById(R.id.calendarView1)).getDate()));

                        ((clsTextView)(objGlobal.objMain.findViewById(R.id.txtDate))).setText(ldDate.get(Calendar.YEAR) + "-" + (ldDate.get(Calendar.MONTH) + 1 < 10 ? "0" + (ldDate.get(Calendar.MONTH) + 1) : (ldDate.get(Calendar.MONTH) + 1)) + "-" + (ldDate.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + ldDate.get(Calendar.DAY_OF_MONTH) : ldDate.get(Calendar.DAY_OF_MONTH)));
                        objGlobal.objMain.findViewById(R.id.txtDate).setBackgroundResource(R.drawable.back_date_rouge);

                        // The label text, with dashes changed to slashes, is stored in
                        // objGlobal.strDate_Courante.
                        objGlobal.strDate_Courante = ((clsTextView)(objGlobal.objMain.findViewById(R.id.txtDate))).getText().toString().replace("-", "/");


                        dialog.dismiss();

                    }
                    catch(Exception ex)
                    {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });

            dialog.findViewById(R.id.cmdAujourdhui).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        final Calendar c = MainActivity.this.Recupere_Datetime_Courant();

                        ((clsTextView)(objGlobal.objMain.findViewById(R.id.txtDate))).setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1 < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)) + "-" + (c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH)));
                        ((clsTextView)(objGlobal.objMain.findViewById(R.id.txtDate))).setBackgroundResource(R.drawable.back_date_vert);
                        objGlobal.strDate_Courante = "";

                        dialog.dismiss();


                    }
                    catch(Exception ex)
                    {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });
            dialog.show();

        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }




    }



    /**
     * Background loop that checks the position once a second and locks or unlocks the screen.
     * While a navigation target exists and the speed in km/h reaches Bloqueur_Vitesse, it locks
     * unless the GPS update is older than Bloqueur_Delai and the vehicle is within the allowed
     * radius. It stops when objGlobal.bolShutdown is set or when its sleep is interrupted.
     */
    public class Thread_Bloque_Ecran_Mouvement extends Thread {
        @Override
        public void run() {
            try{
                while (true) {
                    try {
                        Location objLocation = null;

                        if (objGlobal.bolShutdown)
                            return;

                        // Prefers objMain.location and falls back to the map's last known
                        // position.
                        if (objGlobal.objMain.location == null) {
                            objLocation = objGlobal.mapInterface.getDeniere_Location_Connue();
                        } else {
                            objLocation = objGlobal.objMain.location;
                        }

                        if (objLocation != null) {
                            // getSpeed is in m/s, so the factor 3.6 converts it to km/h: 5 m/s is
                            // 18 km/h, which is then compared with Bloqueur_Vitesse.
                            if(objGlobal.mapInterface.getPoint_A_Naviguer() != null && ((objLocation.getSpeed() * 3.6) >= objGlobal.objConfig.Bloqueur_Vitesse || objGlobal.objMain.bolTest)) {
                                Location objLocation_Point_A_Naviguer = objGlobal.mapInterface.getLocation_A_Naviguer();
                                // With no usable target, a copy of the current position is used
                                // instead. That gives a distance of 0, which is always within the
                                // radius.
                                if(objLocation_Point_A_Naviguer == null || objLocation_Point_A_Naviguer.getLatitude() == 0)
                                    objLocation_Point_A_Naviguer = new Location(objLocation);
                                // The allowed radius is the configured distance, or a
                                // per-destination override from m_lstBloqueur_Exclusion keyed by
                                // the target's "latitude_longitude".
                                int intImmun = objGlobal.objConfig.Bloqueur_Distance;
                                String strKEy = objLocation_Point_A_Naviguer.getLatitude() + "_" + objLocation_Point_A_Naviguer.getLongitude();
                                if (objGlobal.m_lstBloqueur_Exclusion.containsKey(strKEy)) {
                                    intImmun = objGlobal.m_lstBloqueur_Exclusion.get(strKEy).Distance;
                                }


                                if ((objGlobal.mapInterface.getDerniere_Mise_A_Jour_GPS() + objGlobal.objConfig.Bloqueur_Delai < System.currentTimeMillis()) && MainActivity.this.getIs_Within_Boundary(objLocation, objLocation_Point_A_Naviguer, intImmun)) {
                                    unlockScreen("À l'interieur d'une distance acceptable");
                                } else
                                    lockScreen("Vitesse [" + (objLocation.getSpeed() * 3.6) + "]");

                            } else {
                                // Without a target, or below the speed threshold, the screen is
                                // unlocked.
                                unlockScreen("Vitesse");
                            }
                        }
                    } catch (Exception ex2) {
                        clsUtils.Log_Erreur(ex2.toString(), clsUtils.print_StackTrace(ex2.getStackTrace()));
                    }
                    // One check per second. An interrupt during the sleep ends the loop through
                    // the outer catch.
                    clsUtils.Sleep(1000);
                }
            }catch(InterruptedException ex2)
            {
                ex2.printStackTrace();
            }

        }

        /**
         * Locks only after lock requests have continued for Bloqueur_Delai ms. originalTime holds
         * the negated time of the first request, and an unlock request in between replaces it with
         * a positive value, which restarts the wait. Example with a delay of 5000 and a first
         * request at 1000: originalTime becomes -1000, a call at 4000 returns, and a call at 7000
         * locks.
         */
        private void lockScreen(String strRaison) {
            try {

                if (objGlobal.viewBloquer_Ecran == null)
                    return;

                if (originalTime >= 0) {
                    originalTime = -System.currentTimeMillis();
                }

                // -t0 - delay <= -now is the same as now <= t0 + delay, which means the delay has
                // not yet passed.
                if (originalTime - objGlobal.objConfig.Bloqueur_Delai <= -System.currentTimeMillis())
                    return;

                originalTime = 0;
                // With the simulator only the padlock icon is shown, not the dialog. In both cases
                // the server is told only when the visible state actually changes.
                if (!objGlobal.bolSimulateur_Actif) {
                    if (!objGlobal.viewBloquer_Ecran.isShowing()) {
                        objGlobal.g_objCommunication_Serveur.Envoi_Verrouillage_Ecran(true, strRaison);
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    objGlobal.objMain.findViewById(R.id.imgCadenas).setVisibility(View.VISIBLE);
                                    objGlobal.viewBloquer_Ecran.show();
                                } catch (Exception e) {

                                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                }
                            }
                        });
                    }
                } else {

                    if (objGlobal.objMain.findViewById(R.id.imgCadenas).getVisibility() != View.VISIBLE) {

                        objGlobal.g_objCommunication_Serveur.Envoi_Verrouillage_Ecran(true, strRaison);
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    objGlobal.objMain.findViewById(R.id.imgCadenas).setVisibility(View.VISIBLE);
                                } catch (Exception e) {

                                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                }
                            }
                        });
                    }
                }

                // With this TA configuration, when a vehicle sequence is in progress and another
                // fragment is on screen, the in-progress activity screen is brought back.
                if (objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM && objGlobal.objMain.getFragment() != null && objGlobal.objMain.getFragment() != modTransport_Adapte.objActivite_En_Cours && modTransport_Adapte.m_hmSequence != null && clsUtils.Recupere_Variable(modTransport_Adapte.m_hmSequence, eListe_Variable_Transport_Adapte.Statut_Vehicule, "0").equals(String.valueOf( eSequence_Statut_Vehicule.En_Cours.getValue()))) {
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            modTransport_Adapte.Activite_En_Cours.Ouvre_Activite_En_Cours();
                        }
                    });
                }
            } catch (Exception e) {
                clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            }
        }


        /**
         * Mirror of lockScreen: unlocks only after unlock requests have continued for
         * Bloqueur_Delai ms. A value <= 0, which includes a pending lock wait, is replaced by the
         * current time, so switching direction restarts the delay.
         */
        private void unlockScreen(String strRaison)
        {
            try{

                if(objGlobal.viewBloquer_Ecran ==null)
                    return;

                if(originalTime<=0)
                    originalTime = System.currentTimeMillis();

                if(originalTime + objGlobal.objConfig.Bloqueur_Delai >= System.currentTimeMillis())
                    return;

                originalTime=0;

                if (!objGlobal.bolSimulateur_Actif) {
                    if (objGlobal.viewBloquer_Ecran.isShowing()) {
                        objGlobal.g_objCommunication_Serveur.Envoi_Verrouillage_Ecran(false, strRaison);
                        objGlobal.objMain.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try{
                                    objGlobal.viewBloquer_Ecran.cancel();
                                    objGlobal.objMain.findViewById(R.id.imgCadenas).setVisibility(View.INVISIBLE);

                                }catch(Exception ex)
                                {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        });
                    }
                } else {
                    // With the simulator only the padlock icon is hidden.
                    if (objGlobal.objMain.findViewById(R.id.imgCadenas).getVisibility() != View.INVISIBLE) {
                        objGlobal.g_objCommunication_Serveur.Envoi_Verrouillage_Ecran(false, strRaison);
                        objGlobal.objMain.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try{
                                    objGlobal.objMain.findViewById(R.id.imgCadenas).setVisibility(View.INVISIBLE);

                                }catch(Exception ex)
                                {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                            }
                        });
                    }
                }

            }catch(Exception ex)
            {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
    }



    /**
     * Marks the dome as lit, redraws it and resets the IO pins. The meter flag is cleared only
     * when the last GPIO state is false. If this first block fails, the pins are not reset.
     */
    public void Reset_Dome() {
        try {
            objGlobal.eStatut_Dome = eType_Statut_Dome.Allume;
            modPrincipal.Change_Couleur_Dome(true);
            if (!objGlobal.bolDernier_Statut_GPIO) {
                objGlobal.bolCompteur_Allume = false;
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            return;
        }
        try {
            objGlobal.objIO.Reset_Pins();
        } catch (Exception ex) {}
    }

    /**
     * Leaves the fullscreen map. It moves the map view from the dialog back to the layout it came
     * from, restores its size in enlarged-interface mode, then dismisses the dialog and clears
     * both globals. It does nothing when no fullscreen dialog is open.
     */
    public void OnPress_Carte()
    {
        try
        {
            if (objGlobal.dialogMap_Fullscreen != null)
            {
                if(objGlobal.Parent_Precedant_Map !=null) {
                    // A view can have only one parent, so the map view is detached from the dialog
                    // first.
                    try {
                        ((LinearLayout)objGlobal.mapInterface.getImage_Carte().getParent()).removeView(objGlobal.mapInterface.getImage_Carte());
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }

                    ((LinearLayout)objGlobal.Parent_Precedant_Map).addView(objGlobal.mapInterface.getImage_Carte());

                    if(objGlobal.Mode_Agrandir_Interface){
                        // Uses the scaled measured size of the old parent, plus 6 px in height.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(clsUtils.ScaleWidth(((LinearLayout)objGlobal.Parent_Precedant_Map).getMeasuredWidth()), clsUtils.ScaleHeight(((LinearLayout)objGlobal.Parent_Precedant_Map).getMeasuredHeight())+6);

                        objGlobal.mapInterface.getMap_View().setLayoutParams(params);
                    }

                }

                objGlobal.dialogMap_Fullscreen.dismiss();
                objGlobal.dialogMap_Fullscreen = null;
                objGlobal.Parent_Precedant_Map = null;
            }

        }catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }
    /**
     * Enters the fullscreen map on a long press. It moves the map view into a new full-screen
     * dialog and remembers the old parent for OnPress_Carte. Nothing happens while a fullscreen
     * dialog already exists, so only one can be open at a time.
     */
    public void OnLongPress_Carte()
    {
        try
        {

            if (objGlobal.dialogMap_Fullscreen == null)
            {
                objGlobal.dialogMap_Fullscreen =new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                objGlobal.Parent_Precedant_Map = objGlobal.mapInterface.getImage_Carte().getParent();

                try {
                    ((LinearLayout)objGlobal.mapInterface.getImage_Carte().getParent()).removeView(objGlobal.mapInterface.getImage_Carte());
                }catch (Exception ex){
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                objGlobal.dialogMap_Fullscreen.setContentView(R.layout.map_fullscreen);

                objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).setVisibility(View.INVISIBLE);
                // The waiting-message layer is lifted above the map controls by their height, or
                // by 0 when that height is not positive.
                int intMarge = objGlobal.mapInterface.getControlers_Layer_Height();

                if(intMarge>0) {
                    ((FrameLayout.LayoutParams) objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).getLayoutParams()).bottomMargin = intMarge;
                }else{
                    ((FrameLayout.LayoutParams) objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).getLayoutParams()).bottomMargin = 0;
                }



                if(objGlobal.objConfig.Type_Config_TA==eType_Config_TA.STM) {
                    ((FrameLayout.LayoutParams) objGlobal.dialogMap_Fullscreen.findViewById(R.id.MapLayout).getLayoutParams()).setMargins(0, 0, 0, 0);
                }

                ((LinearLayout)objGlobal.dialogMap_Fullscreen.findViewById(R.id.MapLayout)).addView(objGlobal.mapInterface.getImage_Carte());


                // When the in-progress activity fragment is on screen, its address is shown as the
                // destination.
                if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM && objGlobal.objMain.getFragment() == modTransport_Adapte.objActivite_En_Cours )
                {
                    objGlobal.mapInterface.setDestinations(((TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtAdresse)).getText());
                }


                if(objGlobal.Mode_Agrandir_Interface) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

                    objGlobal.mapInterface.getMap_View().setLayoutParams(params);

                }


                // With this configuration, dismissing the dialog hides the destinations and clears
                // the fullscreen address view reference.
                objGlobal.dialogMap_Fullscreen.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(objGlobal.objConfig.Type_Config_TA == eType_Config_TA.STM) {
                            objGlobal.mapInterface.CacheDestinations();
                            tvAdresse_Fullscreen = null;
                        }
                    }
                });

                if (objGlobal.objConfig.Type_Config_TA ==eType_Config_TA.STM)
                {
                    modPrincipal.Verification_Message_En_Attente();
                    objGlobal.dialogMap_Fullscreen.findViewById(R.id.btnMessage_En_Attente).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            modPrincipal.Recupere_Et_Gere_Prochain_Message_En_Attente();
                        }
                    });
                }



                // The dialog cannot be cancelled by the back key; OnPress_Carte dismisses it.
                objGlobal.dialogMap_Fullscreen.setCancelable(false);
                objGlobal.dialogMap_Fullscreen.show();


        }

    } catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Status bar height from the system dimension resource, or 0 when the resource is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Top edge of the visible window area, which equals the space taken by the status bar only
     * while that bar is visible.
     */
    private int getStatusBarHeight_Seulement_Visible() {
        Rect rectangle= new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }


    /**
     * Static so the date thread can call it. It posts to the UI thread and writes the date, adding
     * 24-hour time with kk (hours 1 to 24) when bolAffiche_Heure_Sur_Date is set.
     */
    public static void Change_DateHeure_MDT() {
        try
        {
            objGlobal.objMain.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    Calendar c = objGlobal.objMain.Recupere_Datetime_Courant();

                    if(objGlobal.objConfig.bolAffiche_Heure_Sur_Date) {
                        ((clsTextView)(objGlobal.objMain.findViewById(R.id.txtDate))).setText((DateFormat.format("yyyy-MM-dd   kk:mm", c).toString()));
                    }
                    else
                    {
                        ((clsTextView)(objGlobal.objMain.findViewById(R.id.txtDate))).setText((DateFormat.format("yyyy-MM-dd", c).toString()));
                    }

                }
            });
        }
        catch(Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }
    /**
     * The test is inclusive: a distance equal to the radius counts as inside.
     */
    private boolean getIs_Within_Boundary(Location currentLocation,
                                         Location destinationLocation, long lngRadiusAllowed) {
        boolean isWithin = false;
        float distance = clsUtils.Metres_Entre_2_Location(currentLocation, destinationLocation);

        if ((double) distance <= lngRadiusAllowed) {
            isWithin = true;
        }

        return isWithin;
    }

    /**
     * Returns the simulator location when the simulator is active and that location exists.
     * Otherwise it returns the map's last known position, but only when the map layers and the
     * location layer exist. In every other case, or on error, it returns null.
     */
    public Location getLocation_SIV()
    {
        Location objLocation=null;
        try {
            if (objGlobal.bolSimulateur_Actif && objGlobal.objMain.location != null ) {
                objLocation = objGlobal.objMain.location;
            } else {

                if(objGlobal.mapInterface.getMap_Layers() !=null){
                    if(objGlobal.mapInterface.getMap_Layer_Location() != null)
                        objLocation = objGlobal.mapInterface.getDeniere_Location_Connue();
                }
            }

        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return objLocation;
        
    }

    /**
     * Current time with an offset applied. The training offset is subtracted when it is set, and
     * otherwise the server difference is added, so the training offset wins when both are
     * non-zero. Example: a server difference of 2000 ms gives a time 2 s ahead of the device
     * clock.
     */
    public Calendar Recupere_Datetime_Courant(){

        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new Date());

            if (objGlobal.lngFormation_Time != 0) {
                cal.setTimeInMillis(cal.getTimeInMillis() - objGlobal.lngFormation_Time);
            } else if (objGlobal.lngTimeMS_Difference_Serveur != 0) {
                cal.setTimeInMillis(cal.getTimeInMillis() + objGlobal.lngTimeMS_Difference_Serveur);
            }

        }catch(Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));

        }

        return cal;
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it asks for the
     * permission and returns false, and the answer arrives later in onRequestPermissionsResult
     * with the given requestCode. Errors also return false.
     */
    public boolean askForPermission(String permission, Integer requestCode) {

        try {
            if (ContextCompat.checkSelfPermission(objGlobal.objMain,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(objGlobal.objMain,
                        permission)) {
                    ActivityCompat.requestPermissions(objGlobal.objMain,
                            new String[]{permission},
                            requestCode);
                } else {
                    ActivityCompat.requestPermissions(objGlobal.objMain,
                            new String[]{permission},
                            requestCode);
                }
            }
            else {
                // Permission has already been granted.
                return true;
            }
        }catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return false;
    }

    /**
     * Writes a system integer setting right away if the app may write settings. Otherwise, when
     * bolGrok is false and the write-setting plugin package is installed, it starts that plugin's
     * main activity with "name" and "value" extras. The write is kept as a global callback so
     * onRequestPermissionsResult can run it once permission is granted; errors are swallowed.
     */
    public void  Android_Write_Setting(final ContentResolver cr, final String name,final int value,Boolean bolGrok)
    {
        try {
            objGlobal.objCallBackInterface_RequestWrite_Setting = new objGlobal.iSimple_callBackInterface() {
                @Override
                public void onCallBack() {
                    try
                    {
                        Settings.System.putInt(cr, name, value);

                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }

                @Override
                public void onCallBack(Object aResult) {

                }
            };

            // From API 23 (M) the special canWrite check applies; earlier versions use the normal
            // permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  ?
                    Settings.System.canWrite(this) : ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                if (objGlobal.objCallBackInterface_RequestWrite_Setting != null) {
                    objGlobal.objCallBackInterface_RequestWrite_Setting.onCallBack();
                }
            }
            else if (!bolGrok && clsUtils.isPackageInstalled("jalnora.SIV.Plugin_WriteSetting", getPackageManager()) ){
                //Il va démarrer le module externe qui écrit le paramètre
                String package_name = "jalnora.SIV.Plugin_WriteSetting";
                String class_name = "jalnora.SIV.Plugin_WriteSetting.MainActivity";

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(package_name, class_name);
                intent.putExtra("name", name);
                intent.putExtra("value", value);

                startActivity(intent);
            }


        }
        catch(Exception ex)
        {

        }
    }



    /**
     callback when request for permission return,
     ect. user click permit or deny permit
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For each known request code, the stored objGlobal callback runs only when the first
        // result is granted. Empty arrays mean the request was cancelled, and then nothing runs.
        // Errors are logged separately for each case.
        switch (requestCode) {

            case PERMISSIONS_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (objGlobal.objCallBackInterface_RequestCamera != null) {
                            objGlobal.objCallBackInterface_RequestCamera.onCallBack();
                        }
                    }
                }catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
                break;
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                // If request is cancelled, the result arrays are empty.
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (objGlobal.objCallBackInterface_RequestRecord_Audio != null) {
                            objGlobal.objCallBackInterface_RequestRecord_Audio.onCallBack();
                        }
                    }
                }catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
                break;

            case PERMISSION_WRITE_SETTINGS:
                // If request is cancelled, the result arrays are empty.
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (objGlobal.objCallBackInterface_RequestWrite_Setting != null) {
                            objGlobal.objCallBackInterface_RequestWrite_Setting.onCallBack();
                        }
                    }
                }catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int intRequestCode, int intResultCode, Intent data) {


        try {

            IntentResult qrResult = IntentIntegrator.parseActivityResult(intRequestCode,
                    intResultCode, data);
            if (qrResult != null) {
                switch (objGlobal.Scan_Module) {
                    case "Engagement qualité STL":
                        clsAppel.Resultat_Scan_STL(qrResult);
                        break;
                }

            }
            else if (intResultCode == Activity.RESULT_OK && intRequestCode == 5) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                String tmpPath = null;

                if (uri != null) {
                    tmpPath = uri.getPath();
                    clsUtils.Msgbox("Le URL pour ce sont est:\r\ncontent://media" + tmpPath, eType_Couleur_MessageBox.Gris, false, null, null);
                }
            }

        }catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        super.onActivityResult(intRequestCode, intResultCode, data);
    }


    /**
     * Every resume sends a broadcast with a custom close action to any receiver registered for
     * that action.
     */
    @Override
    protected void onResume() {
        super.onResume();



        try
        {
            Intent intent = new Intent();
            intent.setAction("Morgan_Close_Intent");
            sendBroadcast(intent);
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        Log.i("SIV_Debug", "In onResume");

    }



    /**
     * Drawer sizing is posted to the drawer's message queue so it runs after the view hierarchy is
     * attached. Example with fltHeight_View = 240: the item size is 120, the list is 360 x 1080 px
     * and the divider is 7 px.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);

        try {
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {

                    int  intMenuWidth = (int) (objGlobal.fltHeight_View/2.0f);
                    ViewGroup.LayoutParams params = (ViewGroup.LayoutParams)mDrawerList.getLayoutParams();
                    params.width =intMenuWidth*3;
                    params.height = intMenuWidth*9;
                    mDrawerList.setLayoutParams(params);
                    mDrawerList.setDivider( new ColorDrawable(Color.TRANSPARENT));
                    mDrawerList.setDividerHeight((int)(objGlobal.fltHeight_View* 0.03f) );
                    adapteur_menu = new dlAdapteur_Menu(MainActivity.this, R.layout.drawer_list_item,
                            menuImage,intMenuWidth
                           );

                    // Every entry starts enabled, and the first row is checked.
                    for (String menu: menuImage )
                    {
                        adapteur_menu.setItemEnabled(menu,true);
                    }
                    mDrawerList.setAdapter(adapteur_menu);
                   mDrawerList.setItemChecked(0, true);
                }
            });

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    /**
     * Forwards drawer taps to selectItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }
    /**
     * Maps a drawer position to the matching start-menu action through menuImage, so positions
     * follow the list without the removed medical entry. Keys with no case go to the home screen,
     * and the drawer closes afterwards.
     */
    private void selectItem(int position){
        try {
            switch (menuImage.get( position)) {
                case "btnMenu_Accueil":
                    modMenu_Demarrer.btnMenu_Accueil_onClick();
                    break;
                case "btnMenu_Transport_Medical":
                    modMenu_Demarrer.btnMenu_Transport_Medical_onClick();
                    break;
                case "btnMenu_Appels":
                    modMenu_Demarrer.btnMenu_Appels_onClick();
                    break;
                case "btnMenu_Transport_Adapte":
                    modMenu_Demarrer.btnMenu_Transport_Adapte_onClick();
                    break;
                case "btnMenu_Transport_Collectif":
                    modMenu_Demarrer.btnMenu_Transport_Collectif_onClick();
                    break;
                case "btnMenu_Options":
                    modMenu_Demarrer.btnMenu_Options_onClick();
                    break;
                case "btnMenu_Historique":
                    modMenu_Demarrer.btnMenu_Historique_onClick();
                    break;
                case "btnMenu_Logout":
                    modMenu_Demarrer.btnMenu_Logout_onClick();
                    break;
                case "btnMenu_Fermeture":
                    modMenu_Demarrer.btnMenu_Fermeture_onClick();
                    break;
                default:
                    modMenu_Demarrer.btnMenu_Accueil_onClick();
                    break;
            }

            //Close the navigation drawer
            mDrawerLayout.closeDrawer(mDrawerList);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the fragment and marks its drawer row as checked.
     */
    public void menuItem_Selected(Fragment fragment, int position){
        changeFragment(fragment);

        mDrawerList.setItemChecked(position, true);
    }
    /**
     * Replaces the container's fragment and runs the transaction at once, so getFragment reflects
     * the change when this returns. A null fragment is ignored.
     */
    public void changeFragment(Fragment fragment){
        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.fragmentMain, fragment).commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Fragment currently in R.id.fragmentMain; the lock and fullscreen code compare it with
     * modTransport_Adapte.objActivite_En_Cours.
     */
    public Fragment getFragment(){
        return fragmentManager.findFragmentById(R.id.fragmentMain);
    }


    /**
     * Reports status at a steady pace. The wait is the configured period minus the time the report
     * took, and never less than 900 ms. Example: a 5 s period with a 300 ms report sleeps 4700 ms,
     * and a period of 0 sleeps 900 ms. An interrupt ends the loop; other errors are logged and the
     * loop continues.
     */
    public static class GPS_Thread_Serveur extends Thread
    {
        @Override
        public void run()
        {
            while(!objGlobal.bolShutdown)
            {
                try
                {
                    long lngDebut = System.currentTimeMillis();
                    objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(false);

                    double fltGPS_Refresh = objGlobal.objConfig.Frequence_Rafraichir_GPS * 1000.0d;

                    long lngFin = System.currentTimeMillis();
                    double fltAttente = fltGPS_Refresh - (lngFin - lngDebut);

                    if(fltAttente < 900)
                        fltAttente = 900;

                    clsUtils.Sleep(fltAttente);
                }
                catch (InterruptedException e)
                {

                    break;
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }

        }
    }



    /**
     * Polls every 500 ms and refreshes the label when the minute changes, but only while the label
     * has the green background for today's date. A chosen other date (red background) freezes the
     * label. intTempMinute starts at -1, so the first qualifying poll updates it.
     */
    public static class Thread_Changement_Date_Heure extends Thread {
        @Override
        public void run() {

            int intTempMinute = -1;

            while (!objGlobal.bolShutdown) {
                try {
                    Calendar c = objGlobal.objMain.Recupere_Datetime_Courant();

                    if (intTempMinute != c.get(Calendar.MINUTE) && (((clsTextView) (objGlobal.objMain.findViewById(R.id.txtDate))).getResID() == R.drawable.back_date_vert)) {
                        intTempMinute = c.get(Calendar.MINUTE);
                        Change_DateHeure_MDT();
                    }

                    clsUtils.Sleep(500);

                } catch (InterruptedException ex2) {
                    break;
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }
        }
    }




    /**
     * Memory of the previous report: last reported position, out-of-service flag, dome state and
     * speed. intPareil counts reports with an unchanged position for the skip window, and
     * intTime_Pareil counts reports with the same fix timestamp, up to 30.
     */
    private static class Info_Dernier_Location
    {
        Location objDernier_Location = null;
        Boolean bolHors_Service = false;
        eType_Statut_Dome eStatut_Dome = eType_Statut_Dome.Allume;
        int intSpeed = 0;
        int intPareil = 0;
        int intTime_Pareil= 0;
    }




    /**
     * Acquires the partial wake lock only when none exists yet. The method is synchronized, so
     * concurrent calls cannot create two locks.
     */
    public synchronized void  set_Lock_Screen(Context context)
    {
        if(m_Lock_Screen == null)
        {
            PowerManager mgr= (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            m_Lock_Screen = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SIVServiceLock");
            m_Lock_Screen.acquire();
        }
    }

    /**
     * Releases the lock if there is one; errors from release are ignored.
     */
    public synchronized void  release_Lock_Screen(Context context)
    {
        if(m_Lock_Screen != null)
        {
            try{
                m_Lock_Screen.release();
            } catch (Exception ex){}
        }
    }

    /**
     * Bluetooth receiver registered in onCreate; it stays null on the early-exit path.
     */
    private BroadcastReceiver yourReceiver;
    /**
     * Converts pixels to dp and truncates the result: 1920 px at density 2 gives 960.
     */
    private int ConvertPixelsToDp(float f) {

        return (int) (f / getResources().getDisplayMetrics().density);
    }
}
