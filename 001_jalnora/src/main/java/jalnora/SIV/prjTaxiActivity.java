/*
 * Runs the main screen of an in-vehicle terminal on top of the map activity it extends. onCreate
 * picks scale factors from a table of device models, builds the shared helper objects kept in
 * objGlobal, writes the map and routing settings and then opens authentication. Static background
 * threads send the vehicle status to the server at a configured frequency and refresh the date
 * label each minute. When enabled, another thread locks the screen while the vehicle moves toward
 * a destination. Touch, key, permission and activity-result callbacks route user input to dome,
 * pause, pickup, message, document and push-to-talk actions, most of them through
 * objGlobal.g_objCommunication_Serveur. State is shared through objGlobal and the static fields
 * here, and objGlobal.objMain must point at this activity before the helpers and threads use it.
 */
package jalnora.SIV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.color.speechbubble.clsChat_Message;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import jalnora.SIV.Class.clsCompteur_Virtuel;
import jalnora.SIV.Class.clsInfo_Activity;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsAccrochage_Horizontal_Item;
import jalnora.SIV.Extends.clsAppel;
import jalnora.SIV.Extends.clsAppel_Adresse_Multiple;
import jalnora.SIV.Extends.clsAppel_Attente;
import jalnora.SIV.Extends.clsButton;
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
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Extends.clsRestriction;
import jalnora.SIV.Extends.clsSEV;
import jalnora.SIV.Extends.clsTCA;
import jalnora.SIV.Extends.clsTCT;
import jalnora.SIV.Extends.clsTM_Route_En_Cours;
import jalnora.SIV.Extends.clsTextView;
import jalnora.SIV.Module.modAuthentification;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.Module.modInformation_Accrochage;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.Module.modRecherche_Adresse.DelayAutoCompleteTextView;
import jalnora.SIV.Module.modRecherche_Adresse.GeoAutoCompleteAdapter;
import jalnora.SIV.Module.modRepartition;
import jalnora.SIV.Module.modTransport_Adapte;
import jalnora.SIV.Module.modTransport_Medical;
import jalnora.SIV.Receiver.Bluetooth_Receiver;
import jalnora.SIV.Service.SIV_OverlayService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.osmand.Version;
import net.osmand.access.AccessibleAlertBuilder;
import net.osmand.map.TileSourceManager;
import net.osmand.osm.LatLon;
import net.osmand.plus.OsmandApplication;
import net.osmand.plus.OsmandSettings;
import net.osmand.plus.activities.ApplicationMode;
import net.osmand.plus.activities.MapActivity;
import net.osmand.plus.routing.RouteProvider;

public class prjTaxiActivity extends MapActivity
{
    /**
     * Process-wide flag that onCreate clears after its first full run; a later onCreate that finds
     * it already false takes the close path instead of building a second main screen.
     */
    public static Boolean FirstTime = true;
    private static final String VERSION_INSTALLED = "VERSION_INSTALLED";
    private static final String FIRST_TIME_APP_RUN = "FIRST_TIME_APP_RUN";
    private static final String TIPS_SHOW = "TIPS_SHOW";
    private static final String VECTOR_INDEXES_CHECK = "VECTOR_INDEXES_CHECK";
    private static final String CONTRIBUTION_VERSION_FLAG = "CONTRIBUTION_VERSION_FLAG";
    /**
     * Static partial wake lock shared by every instance of this activity; set_Lock_Screen creates
     * and acquires it only while the field is null, and onDestroy releases it through
     * release_Lock_Screen.
     */
    private static PowerManager.WakeLock m_Lock_Screen;
    /**
     * Action that onNewIntent compares against to recognize status callbacks from a package
     * installer session; intents with any other action are ignored there.
     */
    public static final String PACKAGE_INSTALLED_ACTION = "jalnora.SIV.SESSION_API_PACKAGE_INSTALLED";

    /**
     * Request codes that callers pass to askForPermission; onRequestPermissionsResult maps each
     * code back to the callback stored in objGlobal. PERMISSION_ACTION_MANAGE_OVERLAY is used with
     * startActivityForResult in onPause instead, so its answer comes back through onActivityResult
     * and not through the permission callback.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 5671;
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 5712;
    public static final int PERMISSION_ACTION_MANAGE_OVERLAY = 5849;
    public static final int PERMISSION_WRITE_SETTINGS = 5839;
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Created in onCreate and handed to the application's initialization check, which receives it
     * to show while the application is still being set up.
     */
    private ProgressDialog startProgressDialog;
    public static final int APP_EXIT_CODE = 4;
    /**
     * Only the presence of this extra in the launch intent matters: onCreate then closes the
     * application; the value stored under the key is never read.
     */
    public static final String APP_EXIT_KEY = "APP_EXIT_KEY";

    /**
     * Decor view of the window, captured in onCreate after objGlobal.objMain is set.
     */
    public View mainContent = null;
    /**
     * Content view of the home layout; onCreate gives it the id R.layout.main, the same way other
     * screens are told apart by comparing getContentView().getId() against a layout id.
     */
    public View mainView = null;
    /**
     * Set to true at the very end of onCreate, once the helpers, threads and map zoom are in
     * place.
     */
    public Boolean isLoaded = false;
    public ScheduledExecutorService scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
    private BroadcastReceiver yourReceiver;

    /**
     * Fix used in place of the map's location when it is non-null: getLocation_SIV and Faire_Route
     * prefer it while the simulator is active, and the screen-blocker thread uses it before
     * falling back to getLastKnownLocation.
     */
    public Location location = null;

    /**
     * Swipe threshold in pixels, kept negative so both swipe tests read "difference < -40": the
     * finger must travel more than 40 px away from the edge it started at.
     */
    static final int MIN_DISTANCE = -40;

    public clsCompteur_Virtuel objCompteur_Virtuel_Appel = new clsCompteur_Virtuel();

    /**
     * When true, the screen-blocker thread treats the vehicle as moving even below
     * Bloqueur_Vitesse, as long as a destination is set.
     */
    public Boolean bolTest = false;

    /**
     * Last position sent to the server plus its repeat counters; every call of
     * Envoi_Dernier_Vehicule_Statut reads and updates this single static instance.
     */
    static Info_Dernier_Location objInfo_Dernier_Location = new Info_Dernier_Location();

    /**
     * Static so a recreated activity finds the running thread; onCreate starts a new one only when
     * the field is null or the thread's interrupt flag is set.
     */
    private static Thread m_objThread_GPS = null;
    private static Thread m_objThread_DateHeure = null;
    /**
     * Screen on/off receiver registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mScreenReceiver = null;
    /**
     * Sign-coded timer shared by lockScreen and unlockScreen: a negative value is minus the time a
     * lock condition was first seen, a positive value the time an unlock condition was first seen,
     * and zero means nothing is pending.
     */
    private long originalTime = 0;
    /**
     * Set in onCreate to a quarter of the screen width; onTouchEvent uses half of it as the
     * right-edge zone, so on a 1280 px screen the width is 320 and a swipe must start right of x =
     * 1120.
     */
    static int rightMenu_Width = 0;
    static int screenWidth = 0;

    /**
     * Touch x at ACTION_DOWN, compared in onTouchEvent with x2 taken at ACTION_UP.
     */
    private float x1;
    private float x2;
    /**
     * Side menu opened by a right-edge swipe; each of its two buttons dismisses it after building
     * its dialog.
     */
    PopupWindow objPopupWindow = null;

    /**
     * Callback for a new device fix; the two slots below let two listeners be subscribed at the
     * same time.
     */
    public interface ionLocationChanged
    {
        void onLocationChanged(Location Location);
    }

    public ionLocationChanged LocationChanged_Handler;
    public ionLocationChanged LocationChanged_Handler_CV;

    /**
     * Replaces whatever listener was in the first slot; passing null unsubscribes, since
     * onLocationChanged skips a null handler.
     */
    public void setonLocationChanged(ionLocationChanged objHandler)
    {
        LocationChanged_Handler = objHandler;
    }

    /**
     * Same as setonLocationChanged but for the second slot, so setting one slot never removes the
     * other.
     */
    public void setonLocationChanged_CV(ionLocationChanged objHandler)
    {
        LocationChanged_Handler_CV = objHandler;
    }

    /**
     * Each device fix, after the map took it, goes to the two handlers and the soft meter.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        super.onLocationChanged(location);
        if (LocationChanged_Handler != null)
            LocationChanged_Handler.onLocationChanged(location);
        if (LocationChanged_Handler_CV != null)
            LocationChanged_Handler_CV.onLocationChanged(location);
        if (objGlobal.objSoftMeter != null)
            objGlobal.objSoftMeter.LocationChanged(location);
    }

    /**
     * Handles only intents carrying PACKAGE_INSTALLED_ACTION that reach the already running
     * activity; the installer status and its message come from the intent's extras.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        final Bundle extras = intent.getExtras();
        if (PACKAGE_INSTALLED_ACTION.equals(intent.getAction()))
        {
            final int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            // STATUS_PENDING_USER_ACTION carries a confirmation screen in EXTRA_INTENT that must
            // be started before the install can go on; success and each listed failure code end in
            // a toast, the failure toast showing the status number and the installer's message.
            switch (status)
            {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                // L'utilisateur doit confirmer l'installation
                Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                startActivity(confirmIntent);
                break;
                case PackageInstaller.STATUS_SUCCESS:
                Toast.makeText(this, "Install succeeded!", Toast.LENGTH_SHORT).show();

                break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                Toast.makeText(this, "Install failed! " + status + ", " + message, Toast.LENGTH_SHORT).show();
                break;
                default:
                Toast.makeText(this, "Unrecognized status received from installer: " + status, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pins fontScale to 1.0 through an override configuration on API 17 and above, so the system
     * font-size preference does not change the size of text in this activity; any exception leaves
     * the default configuration in place.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(newBase);
        try
        {
            Configuration override = new Configuration(newBase.getResources().getConfiguration());

            override.fontScale = 1.00f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                applyOverrideConfiguration(override);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Called from onCreate on the first launch only; if a package named net.osmand is installed,
     * an alert with the previously-installed message is shown. NameNotFoundException simply leaves
     * the flag false and shows nothing.
     */
    private void applicationInstalledFirstTime()
    {
        boolean previousInstall = false;
        try
        {
            if (getPackageManager().getApplicationInfo("net.osmand", PackageManager.GET_META_DATA) != null)
            {
                previousInstall = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        if (previousInstall)
        {
            AlertDialog.Builder builder = new AccessibleAlertBuilder(this);
            builder.setMessage(R.string.osmand_net_previously_installed);
            builder.setPositiveButton(R.string.default_buttons_ok, null);
            builder.show();
        }
    }

    /**
     * Returns the text of MAP/exception.log under the application's data path and deletes the
     * file, but only when the file exists, is non-empty and the argument is false; in every other
     * case it returns an empty string. onCreate passes runBefore, which is true only on the first
     * launch, so the first launch never reads the log.
     */
    public String checkPreviousRunsForExceptions(boolean previousInstalled)
    {
        File file = ((OsmandApplication)getApplication()).getSettings().extendOsmandPath("MAP/exception.log");
        if (file.exists() && file.length() > 0 && !previousInstalled)
        {
            try
            {
                InputStream inputStream = new BufferedInputStream(new FileInputStream(file));

                ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

                // Copies the log one byte at a time through the buffered stream; toString then
                // decodes the bytes with the platform default charset.
                for (int result2 = inputStream.read(); result2 != -1; result2 = inputStream.read())
                {
                    byteArrayOS.write(result2);
                }

                inputStream.close();
                // Deleting right after a successful read keeps the next launch from reporting the
                // same text again.
                file.delete();

                return byteArrayOS.toString();
            }
            catch (IOException e)
            {
                // Le fichier illisible est supprime ci-dessous
            }

            // Reached only after an IOException while reading: the unreadable file is deleted
            // here, and a failure of that delete is logged rather than thrown.
            try
            {
                file.delete();
            }
            catch (Exception exFileDelete)
            {
                clsUtils.Log_Erreur(exFileDelete.toString(), clsUtils.print_StackTrace(exFileDelete.getStackTrace()));
            }
        }
        return "";
    }

    @Override
    public void onDestroy()
    {
        // Each receiver field is non-null only if onCreate got as far as creating it; the close
        // path of onCreate returns before either exists, and unregisterReceiver would throw
        // IllegalArgumentException for a receiver that was never registered.
        if (yourReceiver != null)
            unregisterReceiver(yourReceiver);
        if (mScreenReceiver != null)
            unregisterReceiver(mScreenReceiver);

        // Releases the partial wake lock taken in onCreate before the activity goes away.
        release_Lock_Screen(this);
        Log.i("SIV_Debug", "In onDestroy");
        super.onDestroy();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Fixes the screen to landscape, letting the sensor choose between the two landscape
        // directions, before anything else is set up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Becomes true when the launch intent carries APP_EXIT_KEY or when an earlier instance in
        // this process already ran; either case ends onCreate early without building the screen.
        boolean bolFermer_Application = false;

        if (getIntent() != null)
        {
            Intent intent = getIntent();
            if (intent.getExtras() != null)
            {
                if (intent.getExtras().containsKey(APP_EXIT_KEY))
                {
                    bolFermer_Application = true;
                }

            }
        }

        if (!FirstTime)
        {
            clsUtils.Log_Evenement("Ce n'est pas la première instance");
            bolFermer_Application = true;
        }
        else
        {
            clsUtils.Log_Evenement("Première instance");
        }

        // Created once per process and kept in objGlobal; its device string drives the model table
        // below, and an exception here is swallowed.
        if (objGlobal.objInfo_Activity == null)
        {
            try
            {
                objGlobal.objInfo_Activity = new clsInfo_Activity(objGlobal.objMain);
            }
            catch (Exception ex)
            {

            }
        }

        // Closes the application and still calls super.onCreate before returning, because Android
        // throws SuperNotCalledException when an activity's onCreate returns without calling
        // through.
        if (bolFermer_Application)
        {
            ((OsmandApplication)getApplication()).closeApplication(this);
            super.onCreate(savedInstanceState);
            return;
        }
        // Cleared only after the close decision, so the close path leaves the flag as it was.
        FirstTime = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
        {
            try
            {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // First-run detection in the activity's private preferences: runBefore ends up true only
        // when FIRST_TIME_APP_RUN was absent, that is on the first launch after install or after
        // the data was cleared, and that launch also stores the installed version. Every later
        // launch sets runBefore to false.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean runBefore = true;

        if (!prefs.contains(FIRST_TIME_APP_RUN))
        {
            prefs.edit().putBoolean(FIRST_TIME_APP_RUN, true).commit();
            prefs.edit().putString(VERSION_INSTALLED, Version.getFullVersion(this)).commit();
            runBefore = true;
        }
        else
        {
            runBefore = false;
        }

        // Registers ScreenReceiver for both screen-on and screen-off broadcasts; only screen-off
        // is acted on in its onReceive.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenReceiver = new ScreenReceiver();
        registerReceiver(mScreenReceiver, filter);


        clsUtils.Log_Evenement("Version: " + Build.VERSION.SDK_INT);
        clsUtils.Log_Evenement("Modele: " + objGlobal.objInfo_Activity.get_DeviceSoftwareVersion());

        String strModel;

        // Default scale values come from string resources and are parsed as numbers, so a
        // non-numeric resource throws NumberFormatException here; the model branches below
        // override some of these defaults.
        if (getString(R.string.ScaleX) != null)
            objGlobal.ScaleX = Float.parseFloat(getString(R.string.ScaleX));

        if (getString(R.string.ScaleY) != null)
            objGlobal.ScaleY = Float.parseFloat(getString(R.string.ScaleY));

        if (getString(R.string.Scale_Pourcentage) != null)
            objGlobal.Scale_Pourcentage = Float.parseFloat(getString(R.string.Scale_Pourcentage));

        if (getString(R.string.TitleBar_Height) != null)
            objGlobal.Titlebar_Height = Integer.parseInt(getString(R.string.TitleBar_Height));


        // Starts as the model name from resources; each branch that logs "Scale modele avant"
        // replaces it with the device string, and the final value is logged after the table.
        strModel = getString(R.string.Model);

        // Chain keyed on the device string from objInfo_Activity; only the first matching branch
        // runs, so a string that extends another must be tested before the shorter one. Most
        // branches request fullscreen while no content view exists yet, and set ScaleX, ScaleY,
        // Scale_Pourcentage, a custom titlebar layout, the map zoom or the popup-reduction flags
        // in objGlobal. Some branches use contains rather than startsWith, so their model text
        // matches anywhere in the string.
        if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("LGE - LG-V905R"))
        {
            objGlobal.ScaleY = 0.95f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SGH-I467M"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            objGlobal.ScaleX = 0.743f;
            objGlobal.ScaleY = 0.80f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("asus - Nexus 7 [razorg]") || objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("Google Nexus 7 2013"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.743f;
            objGlobal.ScaleY = 0.74f;
            objGlobal.Scale_Pourcentage = 2.02f;
            objGlobal.Titlebar_Height = 38;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("ZTE-V72A") || objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("MOMO"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            objGlobal.ScaleY = 0.74f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("ZTE - K83CA"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            objGlobal.ScaleX = 0.680f;
            objGlobal.ScaleY = 0.721f;
            objGlobal.Scale_Pourcentage = 1.5f;
            objGlobal.Reduit_Popup_Panasonic = true;

            // Custom_Titlebar holds a layout id that Cree_Custom_Title_Bar installs later in
            // onCreate; its default of -1 there means the generic titlebar layout.
            objGlobal.Custom_Titlebar = R.layout.titlebar_panasonic_fz_l1;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("NVIDIA - SHIELD Tablet [wx_na_do]"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 0.743f;
            objGlobal.ScaleY = 0.730f;
            objGlobal.Scale_Pourcentage = 2.02f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-X700"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 0.900f;
            objGlobal.ScaleY = 0.930f;
            objGlobal.Scale_Pourcentage = 2.22f;

            // Force_Menu_Demarrer_DropDown is only stored here; the start menu code reads it when
            // it is opened.
            objGlobal.Force_Menu_Demarrer_DropDown = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T705W"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 2.000f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T805W"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 0.99f;
            objGlobal.Scale_Pourcentage = 2.02f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SAMSUNG-SM-T807A"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 0.99f;
            objGlobal.Scale_Pourcentage = 2.02f;

            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T807T"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 0.99f;
            objGlobal.Scale_Pourcentage = 2.02f;

            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T807V"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 0.99f;
            objGlobal.Scale_Pourcentage = 2.02f;

            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t547u;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T357W") || objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T350"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.80f;
            objGlobal.ScaleY = 0.99f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T597W"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.5f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T733"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 2.0f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T500"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.5f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T505"))
        {
            // Unlike most branches, this one does not request fullscreen; the layout listener
            // later still adds or removes fullscreen according to bolDesactive_Fullscreen.
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.34f;

            objGlobal.Force_Menu_Demarrer_DropDown = true;
            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t547u;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T515"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.34f;

            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
            objGlobal.Force_Menu_Demarrer_DropDown = true;

            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T580"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.5f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T870"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.5f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("Google - Android SDK built for x86_64"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.5f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T377W"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);

            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.743f;
            objGlobal.ScaleY = 0.80f;
            objGlobal.Titlebar_Height = 38;
            objGlobal.Scale_Pourcentage = 1.35f;

        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-G920W8"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.5f;
            objGlobal.ScaleY = 0.49f;
            objGlobal.Titlebar_Height = 25;
            
            objGlobal.Scale_Pourcentage = 4.0f;

            objGlobal.Reduit_Popup_General = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("alps - mobile terminal"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.47f;
            objGlobal.ScaleY = 0.49f;
            objGlobal.Scale_Pourcentage = 2.0f;
            objGlobal.Retire_topMargin = 14;
            objGlobal.fltMap_Zoom = 16.9f;

            objGlobal.Reduit_Popup_Extra_SGH_I717R = true;
            // ajusteTexte runs here, after the fullscreen request, to reset the font scale through
            // updateConfiguration when the system scale is not 1.0.
            ajusteTexte();

            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
            objGlobal.Reduit_Popup_General = true;

            objGlobal.Custom_Titlebar = R.layout.titlebar_alps_mobileterminal;
        }
       else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SAMSUNG-SM-T217"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleY = 0.82f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T295"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.743f;
            objGlobal.ScaleY = 0.80f;
            objGlobal.Scale_Pourcentage = 1.35f;

            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T210R"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.80f;
            objGlobal.ScaleY = 0.75f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T210"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.80f;
            objGlobal.ScaleY = 0.99f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T217"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleY = 0.815f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T227"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.775f;
            objGlobal.ScaleY = 0.80f;
            objGlobal.Scale_Pourcentage = 1.35f;

            objGlobal.Force_Menu_Demarrer_DropDown = true;
            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t277;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T230"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleY = 0.815f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T110"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleY = 0.815f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T111"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleY = 0.815f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T113"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleY = 0.815f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("asus - Nexus 7"))
        {
            // Reached only by strings that did not match the more specific tablet test near the
            // top of the chain; here only fullscreen and ScaleY change.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            objGlobal.ScaleY = 0.74f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("asus - ME302C"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.ScaleX = 1.00001f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.5f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_asus_me302c;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("alps - PD803G"))
        {
            // Only requests fullscreen; every scale keeps the value read from resources.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else if  (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SGH-I717R"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            objGlobal.ScaleX = 0.5f;
            objGlobal.ScaleY = 0.5f;
            objGlobal.Scale_Pourcentage = 2.0f;

            objGlobal.Reduit_Popup_Extra_SGH_I717R = true;
        }
        else if  (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-N910W8 [trltecan]"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            objGlobal.ScaleX = 0.5f;
            objGlobal.ScaleY = 0.49f;
            objGlobal.Scale_Pourcentage = 4.00f;

            objGlobal.Reduit_Popup_Extra_SM_N910W8 = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("alps - KT712") || objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("Logicom - KT712"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.80f;
            objGlobal.ScaleY = 0.740f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("SM-T707A"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 1.0f;
            objGlobal.Scale_Pourcentage = 2.0f;
            objGlobal.fltMap_Zoom = 18.9f;

            objGlobal.Titlebar_Height = 50;
            objGlobal.Custom_Titlebar = R.layout.titlebar_asus_me302c;

        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("SM-P610"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 1.0f;
            objGlobal.ScaleY = 0.97f;
            objGlobal.Scale_Pourcentage = 1.565f;
            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Force_Menu_Demarrer_DropDown = true;
            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t705w;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("TomTom - TomTom Bridge [tops_italia]"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.760f;
            objGlobal.ScaleY = 0.710f;
            objGlobal.fltMap_Zoom = 18.9f;

            objGlobal.Titlebar_Height = 40;
            objGlobal.Reduit_Popup_TOMTOM = true;

            objGlobal.Reduit_Popup_General = true;

            objGlobal.Custom_Titlebar = R.layout.titlebar_tomtom_tops_italia;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("SM-T817A"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.8f;
            objGlobal.ScaleY = 0.95f;
            objGlobal.Scale_Pourcentage = 2.0f;
            objGlobal.fltMap_Zoom = 17.9f;
            // On the first launch only, the time is taken off the date label and the choice is
            // written to the default preferences as Affiche_Heure_Sur_Date = false; later launches
            // skip this, so a value the user sets afterwards is kept. A failure here is ignored.
            if (runBefore)
            {
                try
                {
                    objGlobal.objConfig.bolAffiche_Heure_Sur_Date = false;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("Affiche_Heure_Sur_Date", objGlobal.objConfig.bolAffiche_Heure_Sur_Date);
                    editor.commit();
                }
                catch (Exception ex)
                {
                }
            }
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T817W"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.8f;
            objGlobal.ScaleY = 0.95f;
            objGlobal.Scale_Pourcentage = 2.0f;
            objGlobal.fltMap_Zoom = 17.9f;
            if (runBefore)
            {
                try
                {
                    objGlobal.objConfig.bolAffiche_Heure_Sur_Date = false;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("Affiche_Heure_Sur_Date", objGlobal.objConfig.bolAffiche_Heure_Sur_Date);
                    editor.commit();
                }
                catch (Exception ex)
                {
                }
            }
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T818W"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.8f;
            objGlobal.ScaleY = 0.97f;
            objGlobal.Scale_Pourcentage = 2.0f;
            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t818w;
            if (runBefore)
            {
                try
                {
                    objGlobal.objConfig.bolAffiche_Heure_Sur_Date = false;

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("Affiche_Heure_Sur_Date", objGlobal.objConfig.bolAffiche_Heure_Sur_Date);
                    editor.commit();
                }
                catch (Exception ex)
                {
                }
            }
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SAMSUNG-SM-T818A"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 1.0f;
            objGlobal.ScaleY = 1.0f;
            objGlobal.Scale_Pourcentage = 1.6f;

            objGlobal.fltMap_Zoom = 17.9f;
            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t818a;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("SM-T307U"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.80f;
            objGlobal.ScaleY = 0.86f;
            objGlobal.Scale_Pourcentage = 1.88f;
            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Reduit_Popup_Mode_Paiement = true;
            ajusteTexte();
            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("SM-T547U"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.999f;
            objGlobal.ScaleY = 1.000f;
            objGlobal.Scale_Pourcentage = 1.51f;
            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Reduit_Popup_Mode_Paiement = true;
            objGlobal.Force_Menu_Demarrer_DropDown = true;
            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t547u;
            ajusteTexte();
            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().contains("SM-T577U"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.74f;
            objGlobal.ScaleY = 0.76f;
            objGlobal.Scale_Pourcentage = 2.03f;
            objGlobal.fltMap_Zoom = 17.9f;

            objGlobal.Reduit_Popup_Mode_Paiement = true;
            objGlobal.Force_Menu_Demarrer_DropDown = true;
            ajusteTexte();
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("LGE - LG-V522"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.741f;
            objGlobal.ScaleY = 0.71F;

            objGlobal.Scale_Pourcentage = 2.025f;

            objGlobal.fltMap_Zoom = 17.9f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("PANASONIC - FZ-B2"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.743f;
            objGlobal.ScaleY = 0.75f;
            objGlobal.Scale_Pourcentage = 1.35f;

             objGlobal.Reduit_Popup_Panasonic = true;

        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("PANASONIC - FZ-L1"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();

            objGlobal.Custom_Titlebar = R.layout.titlebar_panasonic_fz_l1;

            objGlobal.ScaleX = 0.682f;
            objGlobal.ScaleY = 0.575f;
            objGlobal.Reduit_Popup_Panasonic = true;
            objGlobal.Scale_Pourcentage = 1.5f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("PANASONIC - FZ-A2A"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.Reduit_Popup_Panasonic = true;
            objGlobal.Custom_Titlebar = R.layout.titlebar_panasonic_fz_a2a;
            objGlobal.ScaleX = 1.130f;
            objGlobal.ScaleY = 1.115f;
            objGlobal.Scale_Pourcentage = 1.33f;
            objGlobal.Titlebar_Height = 50;
            objGlobal.Mode_Agrandir_Interface = true;
            objGlobal.fltMap_Zoom = 17.9f;

        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("PANASONIC - FZ-A3"))
        {
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.Custom_Titlebar = R.layout.titlebar_sm_t547u;
            objGlobal.ScaleX = 1.000f;
            objGlobal.ScaleY = 0.960f;
            objGlobal.Scale_Pourcentage = 1.51f;
            objGlobal.Titlebar_Height = 50;
            objGlobal.Force_Menu_Demarrer_DropDown = true;
            objGlobal.fltMap_Zoom = 17.9f;

        }

        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("LGE - LG-V533"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.742f;
            objGlobal.ScaleY = 0.74f;
            objGlobal.Scale_Pourcentage = 2.02f;
            objGlobal.Reduit_Popup_Panasonic = true;
            objGlobal.fltMap_Zoom = 17.9f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("TCL - 9015B"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.798f;
            objGlobal.ScaleY = 0.75f;
            objGlobal.fltMap_Zoom = 17.9f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T387W"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.74f;
            objGlobal.ScaleY = 0.80f;
            objGlobal.Scale_Pourcentage = 1.35f;
            objGlobal.Reduit_Popup_Mode_Paiement = true;
            ajusteTexte();
            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("samsung - SM-T395"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleY = 0.815f;
            objGlobal.fltMap_Zoom = 17.9f;
            objGlobal.bolDesactive_Barre_Bas_Samsung = true;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("Xiaomi - MI PAD 4"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.742f;
            objGlobal.ScaleY = 0.74f;
            objGlobal.Scale_Pourcentage = 2.02f;
            objGlobal.Reduit_Popup_Panasonic = true;
            objGlobal.fltMap_Zoom = 17.9f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("HUAWEI - AGS2-L03"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.742f;
            objGlobal.ScaleY = 0.760f;
            objGlobal.Scale_Pourcentage = 2.02f;
        }
        else if (objGlobal.objInfo_Activity.get_DeviceSoftwareVersion().startsWith("HUAWEI - AGS-L03"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            clsUtils.Log_Evenement("Scale modele avant: " + strModel);
            strModel = objGlobal.objInfo_Activity.get_DeviceSoftwareVersion();
            objGlobal.ScaleX = 0.742f;
            objGlobal.ScaleY = 0.760f;
            objGlobal.Scale_Pourcentage = 1.35f;
            // Unlike the first-launch blocks above, this branch clears the time display in memory
            // on every launch and stores nothing.
            objGlobal.objConfig.bolAffiche_Heure_Sur_Date = false;

            objGlobal.Force_Menu_Demarrer_DropDown = true;
        }

        else if (Build.VERSION.RELEASE.startsWith("4.2") || Build.VERSION.RELEASE.startsWith("4.3") || Build.VERSION.RELEASE.startsWith("4.4"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        clsUtils.Log_Evenement("Scale modele: " + strModel);
        Display display = getWindowManager().getDefaultDisplay();
        // Width in pixels; rightMenu_Width is a quarter of it, for example 1280 px gives 320 px,
        // used by onTouchEvent for the right-edge swipe zone.
        screenWidth = display.getWidth();
        rightMenu_Width = screenWidth/4;

        clsUtils.Log_Evenement("Width: " + display.getWidth());
        // ConvertPixelsToDp divides by the density and truncates, so 1920 px at density 2.0 is
        // logged as 960.
        clsUtils.Log_Evenement("Width_DP: " + ConvertPixelsToDp(getResources().getDisplayMetrics().widthPixels));
        clsUtils.Log_Evenement("Height: " + display.getHeight());
        clsUtils.Log_Evenement("Height_DP: " + ConvertPixelsToDp(getResources().getDisplayMetrics().heightPixels));

        clsUtils.Log_Evenement("Density: " + getResources().getDisplayMetrics().density);
        clsUtils.Log_Evenement("Density Dpi: " + getResources().getDisplayMetrics().densityDpi);
        clsUtils.Log_Evenement("Default DisplayLanguage: " + Locale.getDefault().getLanguage());
        clsUtils.Log_Evenement("Default DisplayCountry: " + Locale.getDefault().getDisplayCountry());

        // Logs the screen size class for diagnosis only; no value here changes behavior.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                clsUtils.Log_Evenement("screenLayout: UNDEFINED");
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                clsUtils.Log_Evenement("screenLayout: XLARGE");
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                clsUtils.Log_Evenement("screenLayout: LARGE");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                clsUtils.Log_Evenement("screenLayout: NORMAL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                clsUtils.Log_Evenement("screenLayout: SMALL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_MASK:
                clsUtils.Log_Evenement("screenLayout: MASK");
                break;
            default:
                clsUtils.Log_Evenement("screenLayout: Autre " + (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
        }

        // The progress dialog is created here and handed to the application, which checks whether
        // it is still initializing.
        startProgressDialog = new ProgressDialog(this);
        ((OsmandApplication)getApplication()).checkApplicationIsBeingInitialized(this, startProgressDialog);
        // First launch only, as set by the preference check above.
        if (runBefore)
        {
            applicationInstalledFirstTime();
        }

        // Must run before anything touches the content view: it requests the custom title feature
        // and then sets R.layout.main, and Android allows window features to be requested only
        // before the content is set.
        Cree_Custom_Title_Bar();

        // The LED turns green if a server connection is already up; the same connection is closed
        // further down.
        if (objGlobal.g_objCommunication_Serveur.Est_Connecte)
            modPrincipal.Change_Couleur_Led(clsEnum.eCouleur_Led.Vert);

        // From here on objGlobal.objMain is this activity; the helper objects created below and
        // the background threads read it.
        objGlobal.objMain = this;
        mainContent = objGlobal.objMain.getWindow().getDecorView();
        mainView = getContentView();
        mainView.setId(R.layout.main);


        // The screen-blocking dialog is made once and kept in objGlobal; it is fullscreen, cannot
        // be cancelled by back or outside touch, and gets a transparent background, set before the
        // content on API 30 and above and after it on older versions.
        if (objGlobal.viewBloquer_Ecran == null)
        {
            objGlobal.viewBloquer_Ecran = new Dialog(objGlobal.objMain, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                objGlobal.viewBloquer_Ecran.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            objGlobal.viewBloquer_Ecran.setContentView(R.layout.dialog_bloque_ecran);
            objGlobal.viewBloquer_Ecran.setCancelable(false);
            objGlobal.viewBloquer_Ecran.setCanceledOnTouchOutside(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                objGlobal.viewBloquer_Ecran.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Runs after a layout pass, when the decor view has a measured height, to derive the two
        // ScaleY variants and then bring the window in line with the fullscreen setting.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                try
                {
                    // The listener removes itself before anything else, which happens before the
                    // setContentView calls below start new layout passes.
                    objGlobal.objMain.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int h = objGlobal.objMain.getWindow().getDecorView().getMeasuredHeight();

                    // The status bar share is its height over the window height: 48 px of 1200 px
                    // gives 0.04. With fullscreen on and ScaleY 0.80, ScaleY_Avec_Fullscreen is
                    // 0.80 and ScaleY_Sans_Fullscreen 0.76; without fullscreen they are 0.84 and
                    // 0.80. A height of 0 leaves both equal to ScaleY.
                    int statusbar = getStatusBarHeight();
                    float pourcentage = 0;

                    if (statusbar == 0)
                    {
                        objGlobal.ScaleY_Avec_Fullscreen = objGlobal.ScaleY;
                        objGlobal.ScaleY_Sans_Fullscreen = objGlobal.ScaleY;
                    }
                    else
                    {
                        pourcentage = ((float) statusbar)/h;
                    }

                    if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                    {
                        objGlobal.ScaleY_Avec_Fullscreen = objGlobal.ScaleY;
                        objGlobal.ScaleY_Sans_Fullscreen = objGlobal.ScaleY - pourcentage;
                    }
                    else
                    {
                        objGlobal.ScaleY_Avec_Fullscreen = objGlobal.ScaleY + pourcentage;
                        objGlobal.ScaleY_Sans_Fullscreen = objGlobal.ScaleY;
                    }

                }
                catch (Exception ex)
                {
                    // Any failure falls back to ScaleY for both variants, so later switches of
                    // fullscreen keep the same vertical scale.
                    objGlobal.ScaleY_Avec_Fullscreen = objGlobal.ScaleY;
                    objGlobal.ScaleY_Sans_Fullscreen = objGlobal.ScaleY;
                }

                // Brings the window in line with bolDesactive_Fullscreen: it switches ScaleY to
                // the matching variant, sets or clears the fullscreen flag, and sets mainView as
                // content again so the layout is redone at the new size.
                try
                {
                    if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                    {
                        if (objGlobal.objConfig.bolDesactive_Fullscreen)
                        {
                            objGlobal.ScaleY = objGlobal.ScaleY_Sans_Fullscreen;
                            objGlobal.objMain.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
                        }

                    }
                    else
                    {
                        if (!objGlobal.objConfig.bolDesactive_Fullscreen)
                        {
                            objGlobal.ScaleY = objGlobal.ScaleY_Avec_Fullscreen;
                            objGlobal.objMain.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            objGlobal.objMain.setContentView(objGlobal.objMain.mainView);
                        }
                    }
                }
                catch (Exception ex)
                {
                }

                try
                {
                    // On API 19 and above, unless the configuration turns it off, the navigation
                    // bar is hidden now and a listener hides it again after a delay each time it
                    // comes back.
                    if (!objGlobal.objConfig.bolDesactive_Cache_Navigation_Defaut && Build.VERSION.SDK_INT >= 19)
                    {
                        clsUtils.Cache_Navigation_Bar();
                        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
                        {
                            @Override
                            public void onSystemUiVisibilityChange(final int arg)
                            {
                                // La barre de navigation est reapparue: on la cache apres le delai
                                if ((arg & 2) == 0)
                                {
                                    // Only one delayed-hide thread runs at a time; a reappearance
                                    // while one is alive is ignored and that thread's delay
                                    // stands.
                                    if (objGlobal.objThread_Cache_Navigation_Bar_Interrupt != null && objGlobal.objThread_Cache_Navigation_Bar_Interrupt.isAlive())
                                        return;

                                    objGlobal.objThread_Cache_Navigation_Bar_Interrupt = new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            int i = 0;
                                            // The thread clears the interrupt flag itself when it
                                            // starts, so a pending hide can be cancelled only by
                                            // setting the flag during the wait; the wait counts
                                            // intDelai_Cache_Navigation_Bar one-second steps, so 5
                                            // gives about five seconds.
                                            objGlobal.bolCache_Navigation_Bar_Interrupt = false;
                                            try
                                            {
                                                while (i < objGlobal.intDelai_Cache_Navigation_Bar && !objGlobal.bolCache_Navigation_Bar_Interrupt)
                                                {
                                                    clsUtils.Sleep(1000);
                                                    i = i + 1;
                                                }
                                                if (!objGlobal.bolCache_Navigation_Bar_Interrupt)
                                                {
                                                    objGlobal.objMain.runOnUiThread(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            clsUtils.Cache_Navigation_Bar();
                                                        }
                                                    });
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                clsUtils.Cache_Navigation_Bar();
                                            }
                                        }
                                    });
                                    objGlobal.objThread_Cache_Navigation_Bar_Interrupt.start();
                                }
                            }
                        });
                    }
                }
                catch (Exception exCacheNavBar)
                {
                    clsUtils.Log_Erreur(exCacheNavBar.toString(), clsUtils.print_StackTrace(exCacheNavBar.getStackTrace()));
                }

                // Shows the home screen once the scale values and window mode are final.
                modMenu_Demarrer.btnMenu_Accueil_onClick();
            }
        });

        // Sert pour le periferique bluetooth
        // Register the BroadcastReceiver
        try
        {
            // Registers Bluetooth_Receiver for device discovery, pairing, bonding, name and
            // adapter state events, three of which are given as literal action strings; a failure
            // here is ignored and startup goes on.
            IntentFilter filterBluetooth = new IntentFilter();
            filterBluetooth.addAction(BluetoothDevice.ACTION_FOUND);
            filterBluetooth.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

            filterBluetooth.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filterBluetooth.addAction(BluetoothDevice.ACTION_NAME_CHANGED);

            filterBluetooth.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filterBluetooth.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filterBluetooth.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filterBluetooth.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
            filterBluetooth.addAction("android.bluetooth.adapter.action.DISAPPEARED");
            filterBluetooth.addAction("android.bluetooth.adapter.action.ACL_CONNECTED");
            filterBluetooth.addAction("android.bluetooth.adapter.action.ACL_DISCONNECTED");

            yourReceiver = new Bluetooth_Receiver();
            registerReceiver(yourReceiver, filterBluetooth);
        }
        catch (Exception ex)
        {

        }

        // Hands the shared printer list in objGlobal to the printer library's Bluetooth connection
        // class.
        BluetoothPrintersConnections.setPrinter_List(objGlobal.lstPrinter_Array);

        // Starts Bluetooth discovery on a worker thread, but only when clsUtils reports no bonded
        // device and the device has an adapter; errors are logged.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    if (!clsUtils.Verifie_Si_Device_Bounded(objGlobal.objMain))
                    {
                        if (BluetoothAdapter.getDefaultAdapter() != null)
                            BluetoothAdapter.getDefaultAdapter().startDiscovery();

                    }
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }
        }.start();


        // Each helper receives this activity and is stored in objGlobal; they are rebuilt on every
        // full onCreate, after objMain has been set.
        objGlobal.objDistribution_Vehicule = new clsDistribution_Vehicule(this);
        objGlobal.objFavoris = new clsFavoris(this);

        objGlobal.objAppel = new clsAppel(this);
        objGlobal.objAppel_Attente = new clsAppel_Attente(this);

        objGlobal.objStatut_Accrochage_Horizontal = new clsAccrochage_Horizontal_Item(objGlobal.objMain);

        objGlobal.objOption = new clsOption(this);

        objGlobal.objHistorique = new clsHistorique(this);
        objGlobal.objHistorique_MemoMessage = new clsHistorique_MemoMessage(this);
        objGlobal.objHistorique_Appels = new clsHistorique_Appels(this);
        objGlobal.objHistorique_Annonce_Generale = new clsHistorique_Annonce_Generale(this);
        objGlobal.objHistorique_Message_TA = new clsHistorique_Message_TA(this);

        objGlobal.objRestriction = new clsRestriction(this);
        objGlobal.objOptions_Bouton_Panique = new clsOptions_Bouton_Panique(this);
        objGlobal.objOptions_Chauffeur = new clsOptions_Chauffeur(this);

        objGlobal.objChat_Message = new clsChat_Message(this);

        objGlobal.objCarte_Credit = new clsCarte_Credit(this);


        objGlobal.objTCT = new clsTCT(this);
        objGlobal.objTCA = new clsTCA(this);
        objGlobal.objAppel_Adresse_Multiple = new clsAppel_Adresse_Multiple(this);

        objGlobal.objSEV = new clsSEV(this);
        objGlobal.objEnDirection = new clsEnDirection(this);

        // The start menu is built only after the helpers above exist.
        modMenu_Demarrer.Cree_Menu(objGlobal.objMain);

        // Initialisation du printer
        modImprimante.loadSetting();

        // The cast throws ClassCastException unless the application class in the manifest is
        // SIV_Application.
        objGlobal.objApp = (SIV_Application)getApplication();

        // Forces the car profile and routes voice guidance to the alarm stream on every launch.
        if (objGlobal.objApp.getSettings().APPLICATION_MODE.get() != ApplicationMode.CAR)
            objGlobal.objApp.getSettings().APPLICATION_MODE.set(ApplicationMode.CAR);

        objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.set(AudioManager.STREAM_ALARM);

        // Auto-zoom and rotation mode 1 are written on the first launch only, so a user's later
        // change to them survives restarts.
        if (runBefore)
        {
            objGlobal.objApp.getSettings().AUTO_ZOOM_MAP.set(true);
            objGlobal.objApp.getSettings().ROTATE_MAP.set(1);
        }

        // The remaining map settings are rewritten on every launch, so any change made to them in
        // the map's own settings is undone at the next start.
        objGlobal.objApp.getSettings().SAFE_MODE.set(false);
        objGlobal.objApp.getSettings().SHOW_RULER.set(false);

        objGlobal.objApp.getSettings().SNAP_TO_ROAD.set(true);

        objGlobal.objApp.getSettings().AUTO_FOLLOW_ROUTE.set(5);

        objGlobal.objApp.getSettings().FAST_ROUTE_MODE.set(false);
        objGlobal.objApp.getSettings().ROUTER_SERVICE.set(RouteProvider.RouteService.GOOGLE);

        objGlobal.objApp.getSettings().MAP_TILE_SOURCES.set(TileSourceManager.getGoogleMapSource().getName());
        objGlobal.objApp.getSettings().MAP_ONLINE_DATA.set(true);

        objGlobal.objApp.getSettings().SAVE_TRACK_TO_GPX.set(false);

        objGlobal.objApp.getSettings().USE_INTERNET_TO_DOWNLOAD_TILES.set(true);

        objGlobal.objApp.getSettings().METRIC_SYSTEM.set(OsmandSettings.MetricsConstants.KILOMETERS_AND_METERS);

        objGlobal.objApp.checkPrefferedLocale();

        // MapActivity's onCreate runs only here, after the window features, the content view and
        // the map settings above are in place.
        super.onCreate(savedInstanceState);


       // Empeche l'ecran de se fermer quand l'application est en cours d'execution
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The partial wake lock keeps the CPU running; keeping the screen on is done by the window
        // flag set just before.
        set_Lock_Screen(objGlobal.objMain);

        try
        {
            // On API 23 and above, asks for automatic time to be turned on: the first call may
            // hand the write to the plugin, the second, with bolSans_Plugin true, writes directly
            // only when the write-settings right is already held. Exceptions from either call are
            // ignored.
            if (Build.VERSION.SDK_INT >= 23)
            {
                try {
                    objGlobal.objMain.Android_Write_Setting(getContentResolver(), Settings.Global.AUTO_TIME, 1, false);
                } catch (Exception ex) {

                }

                objGlobal.objMain.Android_Write_Setting(getContentResolver(), Settings.Global.AUTO_TIME, 1, true);

            }
        }
        catch (Exception ex)
        {

        }

        // Starts navigation in the application, then clears the map of any route before the
        // adapted-transport objects are created.
        objGlobal.objApp.Start_Navigation(this);

        objGlobal.objMain.Clear_Map();

        // Cree l'objet Depart et l'instance en cours
        modTransport_Adapte.Cree_Objet_Depart();

        modTransport_Medical.objRoute_En_Cours = new clsTM_Route_En_Cours(this);

        // The status panel is inflated without a parent and attached to the Status_Systeme layout
        // further down.
        objGlobal.objStatus_Systeme = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appel_droite, null);


        Calendar calendar = Calendar.getInstance();
        ((clsTextView)objGlobal.objMain.findViewById(R.id.txtDate)).setText( DateFormat.format("yyyy-MM-dd", calendar).toString());
        objGlobal.objMain.findViewById(R.id.txtDate).setBackgroundResource(R.drawable.back_date_vert);

        // Local variables are restored before the preference checks and the interface change
        // below.
        modPrincipal.Recuperer_Variables_Locaux(this);

        SharedPreferences prefs_Installation_Verifie = PreferenceManager.getDefaultSharedPreferences(this);
        try
        {
            // Installation_Verifie is set to "1" only when it is not yet "1" and the application's
            // versionName is exactly "0", ignoring case.
            if (!prefs_Installation_Verifie.getString("Installation_Verifie", "").equalsIgnoreCase("1") && objGlobal.objMain.getPackageManager().getPackageInfo(objGlobal.objMain.getPackageName(), 0).versionName.equalsIgnoreCase("0"))
            {
                final SharedPreferences.Editor editor = prefs_Installation_Verifie.edit();
                editor.putString("Installation_Verifie", "1");
                editor.commit();
            }
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        // A stored Active_Mode_Formation true turns training mode on for adapted transport.
        if (prefs_Installation_Verifie.getBoolean("Active_Mode_Formation", false))
            modAuthentification.Set_Formation_Transport_Adapte(true);

        try
        {
            // -1 means no saved brightness; any other stored value is written into the window
            // attributes as the screen brightness.
            if (prefs_Installation_Verifie.getFloat("LuminositeApp", -1) != -1)
            {
                objGlobal.objMain.getWindow().getAttributes().screenBrightness = prefs_Installation_Verifie.getFloat("LuminositeApp", -1);
            }
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        ((TextView)findViewById(R.id.connect_lbl)).setText(clsUtils.GetString(R.string.Titre_Connexion) + " - " + objGlobal.objConfig.No_Vehicule);

        modPrincipal.Change_Interface();

        // The STM interface design always shows the time on the date label, whatever the model
        // table chose earlier.
        if (objGlobal.objConfig.Type_Interface_Design == clsEnum.eType_Interface_Design.STM)
            objGlobal.objConfig.bolAffiche_Heure_Sur_Date = true;

        // The listeners below only forward to the matching public methods of this class, so the
        // same actions can be called from other code.
        findViewById(R.id.btnButton_Demarrer).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnButton_Demarrer_onClick();
            }
        });

        findViewById(R.id.txtDate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The calendar opens only when Vehicule_Calendrier_Actif is set in the
                // configuration; otherwise a tap on the date does nothing.
                if (objGlobal.objConfig.Vehicule_Calendrier_Actif)
                    Ouvre_Calendrier();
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

        findViewById(R.id.btnDistribution_Vehicule).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnDistribution_Vehicule_onClick();
            }
        });

        findViewById(R.id.btnFavoris).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnFavoris_onClick();
            }
        });

        // Bouton 10-52 sur la page principal (A METTRE INVISIBLE)
        findViewById(R.id.btn1052).setVisibility(View.INVISIBLE);

        // The button is made invisible just before, but still gets a listener, so showing it
        // elsewhere is enough to make it work.
        findViewById(R.id.btn1052).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn1052_onClick();
            }
        });

        // Bouton 10-47 sur la page principal (A METTRE INVISIBLE)
        findViewById(R.id.btn1047).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn1047).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn1047_onClick();
            }
        });

        // Bouton Pick up sur la page principal (A METTRE INVISIBLE)
        findViewById(R.id.btnPickup).setVisibility(View.INVISIBLE);

        findViewById(R.id.btnPickup).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnPickup_onClick();
            }
        });

        // Pause, vehicle distribution, favorites and waiting-call buttons start hidden; the pause
        // button is also disabled.
        objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setVisibility(View.GONE);
        objGlobal.objMain.mainView.findViewById(R.id.btnPause_Cafe).setEnabled(false);

        objGlobal.objMain.mainView.findViewById(R.id.btnDistribution_Vehicule).setVisibility(View.GONE);

        objGlobal.objMain.mainView.findViewById(R.id.btnFavoris).setVisibility(View.GONE);

        objGlobal.objMain.mainView.findViewById(R.id.btnAppel_Attente).setVisibility(View.GONE);

        findViewById(R.id.btnAppel_Attente).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns to the home screen before opening the waiting-call list, so the list
                // opens from the home layout.
                modMenu_Demarrer.btnMenu_Accueil_onClick();
                objGlobal.objMain.btnAppel_En_Attente_onClick();
            }
        });

        findViewById(R.id.btnRecherche_Adresse).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With bolActive_Recherche_Adresse_Osmand the built-in search dialog opens;
                // otherwise an external navigation app is launched through its URI scheme, and
                // when nothing handles that scheme a google.navigation URI is sent instead.
                if (objGlobal.objConfig.bolActive_Recherche_Adresse_Osmand)
                    ouvrirRecherche();
                else
                {
                    try
                    {
                        Intent intentWaze = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://"));
                        startActivity(intentWaze);
                    } catch (ActivityNotFoundException ex)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:fd=true"));
                        objGlobal.objMain.startActivity(intent);
                    }
                }
            }
        });

        findViewById(R.id.btnMessage_En_Attente).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                modPrincipal.Recupere_Et_Gere_Prochain_Message_En_Attente();
            }
        });

        // Ne Se connect pas automatiquement aux serveur SIV
        if (objGlobal.g_objCommunication_Serveur.Est_Connecte)
        {
            // The LED is set green and the connection is then closed, so onCreate always ends with
            // no server connection of its own unless the external info path below opens one.
            modPrincipal.Change_Couleur_Led(clsEnum.eCouleur_Led.Vert);
            objGlobal.g_objCommunication_Serveur.Deconnect();
        }

        // With Desactive_Vehicule_En_Debutant the dome starts as closed manually, and
        // Envoi_Dernier_Vehicule_Statut then reports the vehicle as out of service.
        if (objGlobal.objConfig.Desactive_Vehicule_En_Debutant)
        {
            objGlobal.eStatut_Dome = clsEnum.eType_Statut_Dome.Ferme_Manuellement;
            modPrincipal.Change_Couleur_Dome(true);
        }

        // With external info, most start-menu entries are hidden, the adapted transport entry is
        // shown, the server connection is opened on the configured host and four ports, and
        // authentication is sent directly with the vehicle, driver, key and reference ids from
        // that info; without it the login window opens.
        if (objGlobal.objExternal_Info != null)
        {
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Appels).setVisibility(View.GONE);

            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Medical).setVisibility(View.GONE);
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Adapte).setVisibility(View.VISIBLE);
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Transport_Collectif).setVisibility(View.GONE);
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Options).setVisibility(View.GONE);

            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Historique).setVisibility(View.GONE);
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_SEV).setVisibility(View.GONE);
            modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_Logout).setVisibility(View.GONE);

            objGlobal.g_objCommunication_Serveur.Connexion_Ouverture(objGlobal.objConfig.Serveur_Host, objGlobal.objConfig.Serveur_Port_1, objGlobal.objConfig.Serveur_Port_2, objGlobal.objConfig.Serveur_Port_3, objGlobal.objConfig.Serveur_Port_4);

            modAuthentification.Affiche_Attente_Authentification(true);
            objGlobal.g_objCommunication_Serveur.Envoi_Authentification_Utilisateur_Directe(objGlobal.objExternal_Info.Vehicle_ID, objGlobal.objExternal_Info.Driver_ID, objGlobal.objExternal_Info.Comm_Key, objGlobal.objExternal_Info.Ref_ID);
        }
        else
        {
            modAuthentification.Ouvre_Fenetre_Authentification(this, objGlobal.bolDeja_Eu_Authentification);
        }

        prefs_Installation_Verifie.getString("Installation_Verifie", "").equalsIgnoreCase("1");

        ((LinearLayout)objGlobal.objMain.findViewById(R.id.layer_mapview)).addView(objFrameMap);
        ((LinearLayout)objGlobal.objMain.findViewById(R.id.Status_Systeme)).addView(objGlobal.objStatus_Systeme);

        ((View)objGlobal.objStatus_Systeme.findViewById(R.id.Statut_Accrochage)).setVisibility(View.INVISIBLE);

        // Verifie le thread GPS
        if (m_objThread_GPS == null || m_objThread_GPS.isInterrupted())
        {
            // A thread whose interrupt flag is set is interrupted once more, dropped and replaced
            // by a new one below.
            if (m_objThread_GPS != null)
            {
                try
                {
                    m_objThread_GPS.interrupt();
                }
                catch (Exception ex)
                {
                }
                m_objThread_GPS = null;
            }

            // GPS_Thread_Serveur extends Thread but is used here only as the Runnable of a new
            // named thread.
            m_objThread_GPS = new Thread(new GPS_Thread_Serveur());
            m_objThread_GPS.setName("GPS_Thread_Serveur");
            m_objThread_GPS.start();
        }

        // Verifie le thread de la date et de l'heure
        if (m_objThread_DateHeure == null || m_objThread_DateHeure.isInterrupted())
        {
            if (m_objThread_DateHeure != null)
            {
                try
                {
                    m_objThread_DateHeure.interrupt();
                }
                catch (Exception ex)
                {
                }
                m_objThread_DateHeure = null;
            }

            // Same start rule as the status thread; the name set here is the one seen in thread
            // dumps.
            m_objThread_DateHeure = new Thread(new Thread_Changement_Date_Heure());
            m_objThread_DateHeure.setName("GPS_Thread_Changement_Date_Heure");
            m_objThread_DateHeure.start();
        }

        // Keeps the previous run's exception log text in objGlobal; on the first launch this is
        // always an empty string.
        objGlobal.strGlobalException = checkPreviousRunsForExceptions(runBefore);

        objGlobal.objMain.isLoaded = true;

        // Applies the zoom chosen by the model table, or objGlobal's default when no branch set
        // one, and redraws the map.
        mapView.setZoom(objGlobal.fltMap_Zoom);

        mapView.refreshMap();

        // Passes the path of the client certificate file under the application's data folder to
        // the import check.
        clsUtils.Verification_Importation_Certificat(objGlobal.objApp.getSettings().extendOsmandComplete_Path("Jalnora_Client.pfx"), null);

        modPrincipal.Verification_Message_En_Attente();
	}



    @Override
    protected  void onPause(){

        super.onPause();

        // During a TA day, the stop in progress and the soft meter stay over the other apps
        // (SIV_OverlayService) while the main screen is in the background; the right to draw over
        // them is asked first.
        if (modTransport_Adapte.m_bolTA_Etait_Pas_Termine && !isFinishing()) {
            // Below API 23 no overlay right is needed; otherwise the settings page for this
            // package opens, and the overlay service is not started on this pass.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                SIV_OverlayService.bolAfficherOverlayTA = true;
                startService(new Intent(this, SIV_OverlayService.class));
            } else
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), PERMISSION_ACTION_MANAGE_OVERLAY);
        }
    }

    /**
     * Resets the font scale to 1.0 through the deprecated updateConfiguration when the system font
     * scale differs, for example 1.15; at exactly 1.0 nothing changes. Some model branches call it
     * after their scale values are set.
     */
    private void ajusteTexte()
    {
        Configuration userConfig = getResources().getConfiguration();
        float scale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
        if ((scale != 1.0f))
        {
            userConfig.fontScale = 1.0f;
            getBaseContext().getResources().updateConfiguration(userConfig, getResources().getDisplayMetrics());
        }
    }

    /**
     * Inner thread that checks, once a second until bolShutdown, whether the screen should be
     * locked from the vehicle's speed and its distance to the destination; both decisions go
     * through the shared originalTime timer before anything is shown or hidden.
     */
    public class Thread_Bloque_Ecran_Mouvement extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                while (!objGlobal.bolShutdown)
                {

                    try
                    {
                        Location loc = null;

                        // Prefers the activity's own location field; only when it is null does the
                        // map's last known location stand in, and with neither the check is
                        // skipped for this second.
                        if (objGlobal.objMain.location == null)
                            loc = objGlobal.objMain.getLastKnownLocation();
                        else
                            loc = objGlobal.objMain.location;

                        if (loc != null)
                        {
                            // During an STM adapted-transport break, any speed at or above
                            // Bloqueur_Vitesse locks, destination or not; getSpeed is in m/s, so 5
                            // m/s counts as 18 km/h and locks with a threshold of 15.
                            if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM && modTransport_Adapte.isTA_Break() && (loc.getSpeed() * 3.6) >= objGlobal.objConfig.Bloqueur_Vitesse )
                            {
                                lockScreen("Vitesse [" + loc.getSpeed() * 3.6 + "]");
                            }
                            else if (objGlobal.objMain.getPointToNavigate() != null && ((loc.getSpeed() * 3.6) >= objGlobal.objConfig.Bloqueur_Vitesse || objGlobal.objMain.bolTest))
                            {
                                Location locDestination = objGlobal.objMain.getLocationToNavigate();
                                // A missing destination, or one at latitude 0, is replaced by a
                                // copy of the current fix; the distance is then 0, which lies
                                // within any non-negative radius.
                                if (locDestination == null || locDestination.getLatitude() == 0)
                                    locDestination = new Location(loc);

                                // The exclusion key joins the two coordinates with an underscore
                                // using the doubles' text form, so an entry applies only when its
                                // key was built from the very same values; its Distance then
                                // replaces Bloqueur_Distance.
                                String strCle = locDestination.getLatitude() + "_" + locDestination.getLongitude();
                                int distance = objGlobal.m_lstBloqueur_Exclusion.containsKey(strCle)
                                        ? objGlobal.m_lstBloqueur_Exclusion.get(strCle).Distance
                                        : objGlobal.objConfig.Bloqueur_Distance;

                                // Unlocks when the last GPS update returned by
                                // getDerniere_GPSUpdate is older than Bloqueur_Delai and the
                                // vehicle is within the radius, or when that update is older than
                                // the delay plus 60 s wherever the vehicle is. With a 10 s delay,
                                // an update 12 s old near the destination unlocks; far away,
                                // unlocking waits until 70 s have passed since the update.
                                if ((getDerniere_GPSUpdate() + objGlobal.objConfig.Bloqueur_Delai < System.currentTimeMillis() && getIs_Within_Boundary(loc, locDestination, distance)) || getDerniere_GPSUpdate() + objGlobal.objConfig.Bloqueur_Delai + 60000 < System.currentTimeMillis())
                                {
                                    unlockScreen("À l'interieur d'une distance acceptable");

                                } else
                                {
                                    lockScreen("Vitesse [" + loc.getSpeed() * 3.6 + "]");
                                }
                            }
                            else
                            {
                                unlockScreen( "Vitesse");
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                    // Checks once a second; an InterruptedException from this sleep reaches the
                    // outer catch and ends the thread.
                    clsUtils.Sleep(1000);
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Acts only after lock conditions have held for more than Bloqueur_Delai; each action
         * resets the timer to zero. In simulator mode only the padlock icon is shown, otherwise
         * the blocking dialog too, and the server is told once per change, since the dialog or
         * icon is checked first.
         */
        private void lockScreen(String message)
        {
            try
            {
                if (objGlobal.viewBloquer_Ecran == null)
                    return;

                // A zero or positive value, meaning no lock timer or a running unlock timer,
                // starts the lock timer as minus the current time, so switching from unlock to
                // lock conditions restarts the count.
                if (originalTime >= 0)
                    originalTime = -System.currentTimeMillis();

                // With a start of 1 000 000 ms stored as -1 000 000 and a 5000 ms delay, the test
                // becomes -1 005 000 > -now, true from now = 1 005 001 on, that is more than 5 s
                // after the start.
                if (originalTime - objGlobal.objConfig.Bloqueur_Delai > -System.currentTimeMillis())
                {
                    originalTime = 0;
                    if (!objGlobal.bolSimulateur_Actif)
                    {
                        if (!objGlobal.viewBloquer_Ecran.isShowing())
                        {
                            objGlobal.g_objCommunication_Serveur.Envoi_Verrouillage_Ecran(true, message);
                            objGlobal.objMain.runOnUiThread(new Runnable() {


                                @Override
                                public void run() {

                                    try {

                                        objGlobal.objMain.findViewById(R.id.imgCadenas).setVisibility(View.VISIBLE);

                                        objGlobal.viewBloquer_Ecran.show();
                                    }
                                    catch (Exception ex)
                                    {
                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                    }
                                }

                            });
                        }
                    }
                    else
                    {
                        if (objGlobal.objMain.findViewById(R.id.imgCadenas).getVisibility() != View.VISIBLE)
                        {
                            objGlobal.g_objCommunication_Serveur.Envoi_Verrouillage_Ecran(true, message);
                            objGlobal.objMain.runOnUiThread(new Runnable() {


                                @Override
                                public void run() {

                                    try {
                                        objGlobal.objMain.findViewById(R.id.imgCadenas).setVisibility(View.VISIBLE);
                                    }
                                    catch (Exception ex)
                                    {
                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                    }
                                }

                            });
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }

        /**
         * Mirror of lockScreen: acts after unlock conditions have held for more than
         * Bloqueur_Delai, hides the dialog and icon, or only the icon in simulator mode, and tells
         * the server once per change.
         */
        private void unlockScreen(String message)
        {
            try
            {
                if (objGlobal.viewBloquer_Ecran == null)
                    return;

                // A zero or negative value starts the unlock timer at the current time, so any
                // pending lock count is dropped.
                if (originalTime <= 0)
                    originalTime = System.currentTimeMillis();

                // With a start at 1 000 000 ms and a 5000 ms delay, unlocking happens from 1 005
                // 001 ms on.
                if (originalTime + objGlobal.objConfig.Bloqueur_Delai < System.currentTimeMillis())
                {
                    originalTime = 0;
                    if (!objGlobal.bolSimulateur_Actif)
                    {
                        if (objGlobal.viewBloquer_Ecran.isShowing())
                        {
                            objGlobal.g_objCommunication_Serveur.Envoi_Verrouillage_Ecran(false, message);
                            objGlobal.objMain.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        objGlobal.viewBloquer_Ecran.cancel();
                                        objGlobal.objMain.findViewById(R.id.imgCadenas).setVisibility(View.INVISIBLE);
                                    }
                                    catch (Exception ex)
                                    {
                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        if (objGlobal.objMain.findViewById(R.id.imgCadenas).getVisibility() != View.INVISIBLE)
                        {
                            objGlobal.g_objCommunication_Serveur.Envoi_Verrouillage_Ecran(false, message);
                            objGlobal.objMain.runOnUiThread(new Runnable() {


                                @Override
                                public void run() {

                                    try {
                                        objGlobal.objMain.findViewById(R.id.imgCadenas).setVisibility(View.INVISIBLE);
                                    }
                                    catch (Exception ex)
                                    {
                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                    }
                                }

                            });
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
    }

    /**
     * Static receiver registered by onCreate for screen on and off; screen-off ends an open SEV
     * session so its code must be entered again.
     */
    public static class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                try {
                    // Acts only after the first connection and while the start menu's SEV entry is
                    // enabled; if the SEV layout is the current screen, the home screen is shown.
                    if (!objGlobal.bolPremiere_Connexion && modMenu_Demarrer.objMenuDemarrer.findViewById(R.id.btnMenu_SEV).isEnabled()) {

                        objGlobal.bolRedemande_Code_Pour_SEV = true;
                        objGlobal.objSEV.Close();

                        if (objGlobal.objMain.getContentView().getId() == R.layout.sev) {
                            modMenu_Demarrer.btnMenu_Accueil_onClick();
                        }
                    }
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }
        }
    }

    /**
     * Sends the vehicle status in a loop until bolShutdown; an interrupt ends the thread, while
     * any other exception is logged and the loop continues.
     */
    public static class GPS_Thread_Serveur extends Thread {
        @Override
        public void run() {
            while (!objGlobal.bolShutdown) {
                try {
                    long start = System.currentTimeMillis();
                    objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(false);

                    // The time spent sending is taken off the period, with a floor of 900 ms: a 5
                    // s frequency and 200 ms of work sleep 4800 ms, and a 1 s frequency with 300
                    // ms of work would give 700 ms, raised to 900.
                    double sleep_Time = objGlobal.objConfig.Frequence_Rafraichir_GPS * 1000.0 - (System.currentTimeMillis() - start);
                    if (sleep_Time < 900) {
                        sleep_Time = 900;
                    }

                    clsUtils.Sleep(sleep_Time);
                } catch (InterruptedException ie) {
                    return;
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }
        }
    }

    /**
     * Refreshes the date label once per minute change, checking twice a second until bolShutdown;
     * an interrupt ends the thread.
     */
    public static class Thread_Changement_Date_Heure extends Thread {
        @Override
        public void run() {
            // Holds the last minute handled; -1 matches no minute, so the first pass refreshes at
            // once.
            int way = -1;
            while (!objGlobal.bolShutdown) {
                try {
                    Calendar cal = objGlobal.objMain.Recupere_Datetime_Courant();

                    if (way != cal.get(Calendar.MINUTE)) {
                        // Only the green background, meaning the label shows the current day,
                        // allows a refresh; a date chosen in the calendar turns it red, and the
                        // minute is not recorded then, so the refresh happens as soon as the green
                        // background is back.
                        if (((clsTextView) objGlobal.objMain.findViewById(R.id.txtDate)).getResID() == R.drawable.back_date_vert) {
                            way = cal.get(Calendar.MINUTE);
                            Change_DateHeure_MDT();
                        }
                    }
                    clsUtils.Sleep(500);


                } catch (InterruptedException ie) {
                    return;
                } catch (Exception ex) {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
            }
        }
    }

    /**
     * Rewrites the date label on the UI thread from Recupere_Datetime_Courant, so the server
     * offset or training time is applied; the time is added only when bolAffiche_Heure_Sur_Date is
     * set.
     */
    public static void Change_DateHeure_MDT() {
        try {
            objGlobal.objMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Calendar cal = objGlobal.objMain.Recupere_Datetime_Courant();

                    if (objGlobal.objConfig.bolAffiche_Heure_Sur_Date)
                        ((clsTextView) objGlobal.objMain.findViewById(R.id.txtDate)).setText(DateFormat.format("yyyy-MM-dd   kk:mm", cal).toString());
                    else
                        ((clsTextView) objGlobal.objMain.findViewById(R.id.txtDate)).setText(DateFormat.format("yyyy-MM-dd", cal).toString());
                }
            });
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Memory of the last report sent: its position, out-of-service flag, dome status and speed,
     * plus intPareil, the count of reports with an unchanged position, and intTime_Pareil, the
     * count of reports carrying the same fix time.
     */
    private static class Info_Dernier_Location {
        Location objDernier_Location = null;
        Boolean bolHors_Service = false;
        clsEnum.eType_Statut_Dome eStatut_Dome = clsEnum.eType_Statut_Dome.Allume;
        int intSpeed = 0;
        int intPareil = 0;
        int intTime_Pareil = 0;
    }

    /**
     * Builds and sends one status report, or skips it while the vehicle stays still. The position
     * comes from getLocation_SIV, is replaced by the last sent one when accuracy is too poor, and
     * is sent with a fix type, speed, bearing, accuracy and the meter and out-of-service flags.
     * bolEnvoi_Immediat true always sends. Exceptions are logged and nothing is sent.
     */
    public void Envoi_Dernier_Vehicule_Statut(Boolean bolEnvoi_Immediat) {
        try {
            final Calendar cal = objGlobal.objMain.Recupere_Datetime_Courant();

            // Nothing happens until navigation info exists, or the simulator is active with a
            // location of its own.
            if (objGlobal.objMain != null && (objGlobal.objMain.navigationInfo != null || (objGlobal.bolSimulateur_Actif && objGlobal.objMain.location != null))) {
                Location loc = objGlobal.objMain.getLocation_SIV();

                // Compared before any substitution below, so a low-accuracy fix replaced by the
                // last position is also marked as equal afterwards.
                boolean bolEgale = clsUtils.CompareLocation(loc, objInfo_Dernier_Location.objDernier_Location);

                Boolean bolHorsService_Serveur = false;
                // Only a dome closed manually is reported as out of service; a dome disabled by
                // the server is not.
                if (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme_Manuellement)
                    bolHorsService_Serveur = true;

                if (loc != null) {
                    double dblVitesse;
                    // A simulator fix gives m/s converted to km/h, 10 m/s becoming 36; any other
                    // fix takes the speed from navigationInfo.
                    if (loc.getProvider().equals("simulator"))
                        dblVitesse = loc.getSpeed() * 3.6;
                    else
                        dblVitesse = objGlobal.objMain.navigationInfo.getSpeed();

                    // Position identique depuis quelques envois: on n'envoie pas cette fois-ci
                    if (!bolEnvoi_Immediat && objGlobal.g_objCommunication_Serveur != null && objInfo_Dernier_Location.objDernier_Location != null && bolEgale && objInfo_Dernier_Location.intPareil >= 3 && objInfo_Dernier_Location.intPareil < 7 && objInfo_Dernier_Location.bolHors_Service == bolHorsService_Serveur && objInfo_Dernier_Location.eStatut_Dome.equals(objGlobal.eStatut_Dome) && (objInfo_Dernier_Location.intSpeed <= 10 || !(dblVitesse < 10))) {
                        // A skipped report only raises the counter. With a still vehicle the
                        // counter reaches 1, 2 and 3 on sent reports, then 4 to 7 on four skipped
                        // ones, and the report sent at 7 resets it to 3, so one report in five
                        // goes out: every 25 s at a 5 s frequency. A change of dome or
                        // out-of-service state, or a slowdown from above 10 to below 10, sends at
                        // once.
                        objInfo_Dernier_Location.intPareil++;
                    } else {
                        if (objGlobal.bolDebug_Serveur_GPS)
                            clsUtils.Log_Evenement("Datetime GPS: " + loc.getTime() + " Loc Pareil: " + (bolEgale ? 1 : 0) + " T: " + objInfo_Dernier_Location.intPareil + " Vitesse: " + objGlobal.objMain.navigationInfo.getSpeed() + " Accurancy: " + loc.getAccuracy());

                        // Fix type sent to the server: 1 for gps, 2 for network, 3 for the
                        // simulator and 0 for any other provider.
                        int intGPS_Fix;
                        if (loc.getProvider() != null && loc.getProvider().equals("gps")) {
                            intGPS_Fix = 1;
                        } else if (loc.getProvider() != null && loc.getProvider().equals("network")) {
                            intGPS_Fix = 2;

                            // A network fix whose accuracy exceeds the maximum by more than 500 m,
                            // for example above 550 m with a 50 m maximum, is replaced by the last
                            // position sent, if there is one.
                            if (loc.getAccuracy() > objGlobal.fltGPS_Max_Accuracy + 500 && objInfo_Dernier_Location.objDernier_Location != null) {
                                // Ecrase la location avec le dernier bonne location si il n'y a pas de GPS est que le GPS Network n'a donner aucune precision
                                loc = objInfo_Dernier_Location.objDernier_Location;
                            }
                        } else if (loc.getProvider() != null && loc.getProvider().equals("simulator")) {
                            intGPS_Fix = 3;
                        } else {
                            intGPS_Fix = 0;
                        }

                        // Any fix less accurate than fltGPS_Max_Accuracy is replaced by the last
                        // position sent and counted as unchanged; when no position was sent yet,
                        // the poor fix goes out as it is.
                        if (loc.getAccuracy() > objGlobal.fltGPS_Max_Accuracy && objInfo_Dernier_Location != null && objInfo_Dernier_Location.objDernier_Location != null) {
                            // Precision insuffisante: on reprend la derniere bonne location
                            loc = objInfo_Dernier_Location.objDernier_Location;

                            // Reset to 1 here, then raised by the fix-time check below because the
                            // reused position carries the stored time, so a run of poor fixes
                            // leaves this counter at 2.
                            objInfo_Dernier_Location.intTime_Pareil = 1;
                            bolEgale = true;
                        } else {
                            if (objInfo_Dernier_Location == null)
                                objInfo_Dernier_Location = new Info_Dernier_Location();
                        }

                        if (loc == null) {
                            objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(cal, intGPS_Fix, 0, 0, 0, objGlobal.bolCompteur_Allume, (bolHorsService_Serveur ? 1 : 0), 0.0, 0.0);
                            return;
                        }

                        // Counts reports whose fix time equals the last one, outside the
                        // simulator, capped at 30; the count reaches 30 after 29 repeated reports
                        // with the same time, and a new fix time sets it back to 1.
                        if (objInfo_Dernier_Location != null && objInfo_Dernier_Location.objDernier_Location != null && loc.getTime() == objInfo_Dernier_Location.objDernier_Location.getTime() && !objGlobal.bolSimulateur_Actif) {
                            objInfo_Dernier_Location.intTime_Pareil++;
                            if (objInfo_Dernier_Location.intTime_Pareil > 30)
                                objInfo_Dernier_Location.intTime_Pareil = 30;
                        } else {
                            objInfo_Dernier_Location.intTime_Pareil = 1;
                        }

                        // From 30 on, speed, bearing, accuracy and coordinates are sent as zeros,
                        // so the server stops getting a position that is no longer refreshed.
                        if (objInfo_Dernier_Location.intTime_Pareil >= 30) {
                            objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(cal, intGPS_Fix, 0, 0, 0, objGlobal.bolCompteur_Allume, (bolHorsService_Serveur ? 1 : 0), 0.0, 0.0);
                        } else {
                            // Speed, bearing and accuracy are truncated to whole numbers: 37.9
                            // km/h is sent as 37.
                            objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(cal, intGPS_Fix, (int) dblVitesse, (int) loc.getBearing(), (int) loc.getAccuracy(), objGlobal.bolCompteur_Allume, (bolHorsService_Serveur ? 1 : 0), loc.getLatitude(), loc.getLongitude());
                        }

                        // A moved position resets the counter, equal positions raise it up to 3,
                        // and from 3 on it keeps rising until 7, where it goes back to 3; this
                        // feeds the one-in-five skip rule above.
                        if (!bolEgale) {
                            objInfo_Dernier_Location.intPareil = 0;
                        } else if (bolEgale && objInfo_Dernier_Location.intPareil < 3) {
                            objInfo_Dernier_Location.intPareil++;
                        } else {
                            if (objInfo_Dernier_Location.intPareil >= 7)
                                objInfo_Dernier_Location.intPareil = 3;
                            else
                                objInfo_Dernier_Location.intPareil++;
                        }

                        // Stored after sending so the next call compares against what the server
                        // received, including a reused position.
                        objInfo_Dernier_Location.objDernier_Location = loc;
                        objInfo_Dernier_Location.bolHors_Service = bolHorsService_Serveur;
                        objInfo_Dernier_Location.eStatut_Dome = objGlobal.eStatut_Dome;
                        objInfo_Dernier_Location.intSpeed = (int) dblVitesse;
                    }
                } else {
                    // With no location at all, a report with fix type 0 and zero values goes out,
                    // and the unchanged-position count restarts at 0.
                    objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(cal, 0, 0, 0, 0, objGlobal.bolCompteur_Allume, (bolHorsService_Serveur ? 1 : 0), 0.0, 0.0);

                    if (objInfo_Dernier_Location != null) {
                        objInfo_Dernier_Location.intPareil = 0;
                    }
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

    }

    /**
     * Returns the simulator's location while the simulator is active and has one, else the map
     * location layer's last known fix; null when neither exists or an exception occurs.
     */
    public Location getLocation_SIV()
    {
        Location loc = null;
        try
        {
            if (objGlobal.bolSimulateur_Actif && objGlobal.objMain.location != null)
            {
                loc = objGlobal.objMain.location;
            }
            else if (objGlobal.objMain.mapLayers != null && objGlobal.objMain.mapLayers.getLocationLayer() != null)
            {
                loc = objGlobal.objMain.mapLayers.getLocationLayer().getLastKnownLocation();
            }
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return loc;
    }

    /**
     * Replaces any route with one to the given point; when the destination check fails, no route
     * is started. In simulator mode without a real last fix, the route starts from the simulator
     * location.
     */
    public void Faire_Route(Double latitude, Double longitude)
    {
        objGlobal.objMain.Clear_Map();
        objGlobal.objMain.navigateToPoint(new LatLon(latitude, longitude), true, -1);
        if (!objGlobal.objMain.mapActions.checkPointToNavigate()) {
            return;
        }

        if (objGlobal.bolSimulateur_Actif && objGlobal.objMain.getLastKnownLocation() == null && objGlobal.objMain.location != null)
            objGlobal.objMain.followRoute(ApplicationMode.CAR, objGlobal.objMain.getPointToNavigate(), objGlobal.objMain.getIntermediatePoints(),
                    objGlobal.objMain.location, null);
        else
            objGlobal.objMain.followRoute(ApplicationMode.CAR, objGlobal.objMain.getPointToNavigate(), objGlobal.objMain.getIntermediatePoints(),
                    objGlobal.objMain.getLastKnownLocation(), null);
    }

    /**
     * Number of characters typed before the address field starts asking for suggestions.
     */
    private Integer THRESHOLD = 2;

    public DelayAutoCompleteTextView geo_autocomplete;

    /**
     * Back presses are consumed at dispatch, both down and up, so neither the views nor the key
     * callbacks below ever see them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Le bouton retour est ignore
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Acts on release of the headset button and of key 142 only while objPTT exists; every other
     * key returns false without calling super, so MapActivity's own onKeyUp is bypassed.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
            clsUtils.Log_Evenement("Test2 KeyEvent: " + event.getKeyCode());
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // The headset button is forwarded to the push-to-talk object with its key code
                    // and event, while key 142 is reported as a release through
                    // onPTT_Press(false).
                    if (objGlobal.objPTT != null)
                    {
                        objGlobal.objPTT.onKeyUp(keyCode, event);
                        return true;
                    }
                    break;
                case 142:     //KEYCODE_PTT
                    if (objGlobal.objPTT != null)
                    {
                        objGlobal.objPTT.onPTT_Press(false);
                        return true;
                    }
                    break;
            }
        return false;
    }

    /**
     * Only claims the press of the same two keys while objPTT exists, so the push-to-talk action
     * happens on release in onKeyUp; other keys return false without reaching MapActivity's
     * onKeyDown.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //Just consume the event if we handle that keypress
        switch(event.getKeyCode())
        {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (objGlobal.objPTT != null) {
                    return true;
                }
                break;
            case 142:
                if (objGlobal.objPTT != null)
                {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears the map and starts a car route from the last known location to a fixed coordinate
     * written in the method, stopping early when the destination check fails.
     */
    public void Faire_Trajet() {
        objGlobal.objMain.Clear_Map();

        objGlobal.objMain.navigateToPoint(new LatLon(45.512813, -73.497165), true, -1);

        if (!objGlobal.objMain.mapActions.checkPointToNavigate()) {
            return;
        }

        objGlobal.objMain.followRoute(ApplicationMode.CAR, objGlobal.objMain.getPointToNavigate(), objGlobal.objMain.getIntermediatePoints(),
                objGlobal.objMain.getLastKnownLocation(), null);
    }

    /**
     * Returns true only when the permission is already granted; otherwise it asks for it and
     * returns false, the answer arriving later in onRequestPermissionsResult under the given
     * request code. Both branches ask the same way, and an exception is logged and also returns
     * false.
     */
    public boolean askForPermission(String strPermission, Integer intRequestCode)
    {
        try
        {
            if (ContextCompat.checkSelfPermission(objGlobal.objMain, strPermission) == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(objGlobal.objMain, strPermission))
            {
                ActivityCompat.requestPermissions(objGlobal.objMain, new String[]{strPermission}, intRequestCode);
            }
            else
            {
                ActivityCompat.requestPermissions(objGlobal.objMain, new String[]{strPermission}, intRequestCode);
            }
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        return false;
    }

    /**
     * Stores a callback that writes the integer setting in objGlobal, then runs it at once when
     * writing settings is allowed, through canWrite on API 23 and above or the permission check
     * below that. Otherwise, unless bolSans_Plugin is true, an installed plugin is started with
     * the name and value to write it; with neither, nothing is written now and the stored callback
     * waits for onRequestPermissionsResult with PERMISSION_WRITE_SETTINGS. Exceptions are ignored.
     */
    public void Android_Write_Setting(final ContentResolver cr, final String name, final int value, Boolean bolSans_Plugin)
    {
        try
        {
            objGlobal.objCallBackInterface_RequestWrite_Setting = new objGlobal.iSimple_callBackInterface()
            {
                @Override
                public void onCallBack()
                {
                    try
                    {
                        Settings.System.putInt(cr, name, value);
                    }
                    catch (Exception ex)
                    {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }

                @Override
                public void onCallBack(Object o)
                {
                }
            };

            // The check differs by version: canWrite exists only from API 23, and below that the
            // WRITE_SETTINGS permission is looked up by its name.
            if (Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED)
            {
                if (objGlobal.objCallBackInterface_RequestWrite_Setting != null)
                    objGlobal.objCallBackInterface_RequestWrite_Setting.onCallBack();
            }
            else if (!bolSans_Plugin && clsUtils.isPackageInstalled("jalnora.SIV.Plugin_WriteSetting", getPackageManager()))
            {
                // Le plugin ecrit le parametre a notre place
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("jalnora.SIV.Plugin_WriteSetting", "jalnora.SIV.Plugin_WriteSetting.MainActivity");
                intent.putExtra("name", name);
                intent.putExtra("value", value);
                startActivity(intent);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Runs the callback stored in objGlobal for the request code when the first result is a grant;
     * denials and unknown codes do nothing, and the callbacks stay stored after use.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSIONS_REQUEST_CAMERA:
                try
                {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && objGlobal.objCallBackInterface_RequestCamera != null)
                        objGlobal.objCallBackInterface_RequestCamera.onCallBack();
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
                break;
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                try
                {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && objGlobal.objCallBackInterface_RequestRecord_Audio != null)
                        objGlobal.objCallBackInterface_RequestRecord_Audio.onCallBack();
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
                break;
            case PERMISSION_WRITE_SETTINGS:
                try
                {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && objGlobal.objCallBackInterface_RequestWrite_Setting != null)
                        objGlobal.objCallBackInterface_RequestWrite_Setting.onCallBack();
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        try
        {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null)
            {
                // Scan_Module is a string set by whoever started the scan; any value other than
                // the two listed drops the result.
                switch (objGlobal.Scan_Module)
                {
                    case "QR Accès":
                        if (objGlobal.objCallBackInterface_ScanQR != null)
                            objGlobal.objCallBackInterface_ScanQR.onCallBack(scanResult);

                        break;
                    case "Engagement qualité STL":
                        if (objGlobal.objCallBackInterface_ScanQR != null)
                            objGlobal.objCallBackInterface_ScanQR.onCallBack(scanResult);

                        break;
                }
            }
            else if (resultCode == Activity.RESULT_OK && requestCode == 5)
            {
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                {
                    String p = "content://media" + uri.getPath();
                    clsUtils.Msgbox("Le URL pour ce sont est:\r\n" + p, clsEnum.eType_Couleur_MessageBox.Gris, (boolean) false, null, null);
                }
            }
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Back in front: the TA overlay closes, as its close button does
        if (SIV_OverlayService.bolAfficherOverlayTA) {
            SIV_OverlayService.bolAfficherOverlayTA = false;
            stopService(new Intent(this, SIV_OverlayService.class));
        }
        try
        {
            // Reads the system brightness on its 0 to 255 scale and divides by 255, so 128 gives
            // about 0.502, written into the window's attribute object; LuminositeApp is put as -1
            // when clsUtils.canWrite_Setting(true) is true, else as that value.
            float luminosite = objGlobal.objMain.getWindow().getAttributes().screenBrightness = Settings.System.getInt(objGlobal.objMain.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain).edit();
            if (clsUtils.canWrite_Setting(true))
                editor.putFloat("LuminositeApp", -1);
            else
                editor.putFloat("LuminositeApp", luminosite);
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        try
        {
            // Sends an implicit broadcast with the action Partenaire_Close_Intent each time the
            // activity comes to the front; an exception while sending is only logged.
            Intent intent = new Intent();
            intent.setAction("Partenaire_Close_Intent");
            sendBroadcast(intent);
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
        Log.i("SIV_Debug", "In onResume");
    }

    /**
     * Receives only touches that no view consumed, as Android calls the activity's onTouchEvent
     * for those. A leftward swipe from the right edge opens the message and document menu when
     * either list has entries; a rightward swipe from the left edge shows the push-to-talk panel.
     * The event is always passed on to super.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean onTouchEvent(final MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Glissement vers la gauche depuis le bord droit: menu des messages et documents
                if (x1 > screenWidth - rightMenu_Width / 2 && (objGlobal.m_lstListe_Message_PreEnregistre.size() > 0 || objGlobal.m_lstListe_Document_Disponible.size() > 0))
                {
                    // With x1 = 1200 and x2 = 1100, the difference of -100 is below -40, so the
                    // menu opens; a start at 1100 on a 1280 px screen is outside the edge zone and
                    // does nothing.
                    x2 = event.getX();
                    if (x2 - x1 < MIN_DISTANCE)
                    {
                        LinearLayout layout = (LinearLayout) ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_slide_droite, null);
                        objPopupWindow = new PopupWindow(objGlobal.objMain);
                        objPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        objPopupWindow.setWidth(570);
                        objPopupWindow.setContentView(layout);
                        objPopupWindow.setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(android.R.color.transparent));
                        // The popup is not focusable when bolDesactive_Barre_Bas_Samsung was set
                        // by the model table; it is in every other case, and it always closes on
                        // an outside touch.
                        if (objGlobal.bolDesactive_Barre_Bas_Samsung)
                            objPopupWindow.setFocusable(false);
                        else
                            objPopupWindow.setFocusable(true);
                        objPopupWindow.setOutsideTouchable(true);
                        objPopupWindow.showAtLocation(objGlobal.objMain.findViewById(R.id.txtDate), Gravity.TOP | Gravity.RIGHT, -1, (int) event.getY());
                        clsUtils.ScaleView(layout, objGlobal.objMain, 350, 320);

                        layout.findViewById(R.id.cmdButton_Message_Centrale).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // Builds the message dialog from
                                    // m_lstListe_Message_PreEnregistre in its iteration order:
                                    // each entry gets a button copied from the hidden template,
                                    // sub-menu entries also get a hidden container keyed by their
                                    // ID, and entries with Sous_Menu_ID 0 go in the main menu. A
                                    // child listed before its sub-menu finds no container, throws
                                    // and is dropped by the per-entry catch.
                                    LinkedHashMap<Object, LinearLayout> lstSous_Menu = new LinkedHashMap<>();
                                    final clsDialog objDialog = new clsDialog(objGlobal.objMain);
                                    objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    View viewListe = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.liste_bouton_message_custom, null);
                                    viewListe.setBackgroundColor(objGlobal.objMain.getResources().getColor(android.R.color.transparent));
                                    objDialog.setContentView(viewListe);
                                    LinearLayout llListe = (LinearLayout) objDialog.findViewById(R.id.llListe);
                                    final LinearLayout llMenu_Principal = (LinearLayout) objDialog.findViewById(R.id.llMenu_Principal);
                                    Button cmdButton_Principal = (Button) objDialog.findViewById(R.id.cmdButton_Principal);
                                    cmdButton_Principal.setVisibility(View.GONE);

                                    for (Map.Entry<String, objGlobal.clsListe_Message_PreEnregistre> entry : objGlobal.m_lstListe_Message_PreEnregistre.entrySet())
                                    {
                                        try
                                        {
                                            final objGlobal.clsListe_Message_PreEnregistre objMessage_PreEnregistre = entry.getValue();
                                            final Button cmdButton = new Button(objGlobal.objMain);
                                            cmdButton.setLayoutParams(cmdButton_Principal.getLayoutParams());
                                            cmdButton.setGravity(cmdButton_Principal.getGravity());
                                            cmdButton.setTextSize(clsUtils.ScaleFloat(cmdButton_Principal.getTextSize()));
                                            cmdButton.setText(objMessage_PreEnregistre.Bouton_Text);
                                            // The hint keeps the message text with the free-text
                                            // marker removed, so the marker never shows on the
                                            // button.
                                            cmdButton.setHint(objMessage_PreEnregistre.Message.replace("%FREETEXT%", ""));

                                            if (!objMessage_PreEnregistre.Est_Sous_Menu)
                                            {
                                                switch (objMessage_PreEnregistre.Action)
                                                {
                                                    case "Message":
                                                        cmdButton.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                try
                                                                {
                                                                    // Messages with the free-text marker prompt first,
                                                                    // prefilled with the text before the first marker,
                                                                    // or empty when the message is only the marker.
                                                                    // Every marker is replaced by the typed text: "Late
                                                                    // by %FREETEXT% min" with "10" sends "Late by 10
                                                                    // min". Empty input sends nothing and leaves the
                                                                    // dialog open.
                                                                    if (objMessage_PreEnregistre.Message.contains("%FREETEXT%"))
                                                                    {
                                                                        // Le chauffeur complete le texte libre avant l'envoi
                                                                        clsPromptDialog objPrompt = new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Titre_TA_Remarque_Activite), objMessage_PreEnregistre.Message.equals("%FREETEXT%") ? "" : objMessage_PreEnregistre.Message.split("%FREETEXT%")[0], 1, false)
                                                                        {
                                                                            @Override
                                                                            public boolean onOkClicked(String strTexte)
                                                                            {
                                                                                if (!strTexte.isEmpty())
                                                                                {
                                                                                    String strMessage = objMessage_PreEnregistre.Message.replace("%FREETEXT%", strTexte);
                                                                                    objGlobal.g_objCommunication_Serveur.Envoi_Message_PreEnregistre(strMessage);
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
                                                                        objPrompt.show();
                                                                    }
                                                                    else
                                                                    {
                                                                        objGlobal.g_objCommunication_Serveur.Envoi_Message_PreEnregistre(objMessage_PreEnregistre.Message);
                                                                        objDialog.dismiss();
                                                                    }
                                                                }
                                                                catch (RuntimeException ex)
                                                                {
                                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                }
                                                            }
                                                        });
                                                        break;
                                                    // Actions other than Message only close the dialog;
                                                    // nothing is sent.
                                                    default:
                                                        cmdButton.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                objDialog.dismiss();
                                                            }
                                                        });
                                                        break;
                                                }

                                                // The tag of a plain entry points at the container
                                                // it belongs to, the sub-menu when one exists by
                                                // then, else the main menu.
                                                if (lstSous_Menu.containsKey(objMessage_PreEnregistre.Sous_Menu_ID))
                                                    cmdButton.setTag(lstSous_Menu.get(objMessage_PreEnregistre.Sous_Menu_ID));
                                                else
                                                    cmdButton.setTag(llMenu_Principal);
                                            }
                                            else
                                            {
                                                // A sub-menu entry shows in bold, and its click
                                                // shows its own container while hiding the one
                                                // holding the button and the main menu; the hidden
                                                // containers are not shown again by this code, so
                                                // going back means closing the dialog.
                                                cmdButton.setTypeface(cmdButton.getTypeface(), Typeface.BOLD);
                                                if (!lstSous_Menu.containsKey(objMessage_PreEnregistre.ID))
                                                {
                                                    LinearLayout llSous_Menu = new LinearLayout(objGlobal.objMain);
                                                    llSous_Menu.setLayoutParams(llMenu_Principal.getLayoutParams());
                                                    if (Build.VERSION.SDK_INT >= 24)
                                                        llSous_Menu.setGravity(llMenu_Principal.getGravity());
                                                    llSous_Menu.setVisibility(View.GONE);
                                                    llSous_Menu.setOrientation(llMenu_Principal.getOrientation());
                                                    lstSous_Menu.put(objMessage_PreEnregistre.ID, llSous_Menu);
                                                    llSous_Menu.setTag("ID: " + objMessage_PreEnregistre.ID);
                                                    llListe.addView(llSous_Menu);
                                                }
                                                cmdButton.setTag(lstSous_Menu.get(objMessage_PreEnregistre.ID));
                                                cmdButton.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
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

                                            // Placement follows Sous_Menu_ID only: 0 means the
                                            // main menu, any other value the sub-menu container
                                            // with that ID.
                                            if (objMessage_PreEnregistre.Sous_Menu_ID.intValue() == 0)
                                                llMenu_Principal.addView(cmdButton);
                                            else
                                                lstSous_Menu.get(objMessage_PreEnregistre.Sous_Menu_ID).addView(cmdButton);
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                        }
                                    }
                                    // Back does not close the dialog, but a touch outside it does.
                                    objDialog.setCancelable(false);
                                    objDialog.setCanceledOnTouchOutside(true);
                                    objDialog.show_And_Resize(900, 640);
                                }
                                catch (RuntimeException ex)
                                {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                                // The side popup is dismissed after the dialog is built, even when
                                // building it failed.
                                objPopupWindow.dismiss();
                            }
                        });

                        layout.findViewById(R.id.cmdButton_Document).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // Same structure as the message dialog, built from
                                    // m_lstListe_Document_Disponible, but pressing the document
                                    // button also opens the address written here at once in a
                                    // fullscreen web dialog, before the list is shown.
                                    LinkedHashMap<Object, LinearLayout> lstSous_Menu = new LinkedHashMap<>();
                                    final clsDialog objDialog = new clsDialog(objGlobal.objMain);
                                    objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    View viewListe = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.liste_bouton_message_custom, null);
                                    viewListe.setBackgroundColor(objGlobal.objMain.getResources().getColor(android.R.color.transparent));
                                    objDialog.setContentView(viewListe);
                                    LinearLayout llListe = (LinearLayout) objDialog.findViewById(R.id.llListe);
                                    final LinearLayout llMenu_Principal = (LinearLayout) objDialog.findViewById(R.id.llMenu_Principal);
                                    Button cmdButton_Principal = (Button) objDialog.findViewById(R.id.cmdButton_Principal);
                                    cmdButton_Principal.setVisibility(View.GONE);

                                    try
                                    {
                                        WebView objWebView = new WebView(objGlobal.objMain);
                                        objWebView.setBackgroundColor(Color.TRANSPARENT);
                                        objWebView.loadUrl("https://www.fournisseur.example/sev.pdf");
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        Dialog objDialog_Web = new Dialog(objGlobal.objMain, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                        objDialog_Web.addContentView(objWebView, params);
                                        objDialog_Web.show();
                                    }
                                    catch (RuntimeException ex)
                                    {
                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                    }

                                    for (Map.Entry<String, objGlobal.clsListe_Document_Disponible> entry : objGlobal.m_lstListe_Document_Disponible.entrySet())
                                    {
                                        try
                                        {
                                            objGlobal.clsListe_Document_Disponible objDocument = entry.getValue();
                                            final Button cmdButton = new Button(objGlobal.objMain);
                                            cmdButton.setLayoutParams(cmdButton_Principal.getLayoutParams());
                                            cmdButton.setGravity(cmdButton_Principal.getGravity());
                                            cmdButton.setTextSize(clsUtils.ScaleFloat(cmdButton_Principal.getTextSize()));
                                            cmdButton.setText(objDocument.Bouton_Text);

                                            if (!objDocument.Est_Sous_Menu)
                                            {
                                                switch (objDocument.Type)
                                                {
                                                    // Entries of type PDF open a fullscreen web view
                                                    // with JavaScript and zoom enabled on the address
                                                    // written in this listener, not on an address taken
                                                    // from the document entry; any other type only
                                                    // closes the dialog.
                                                    case "PDF":
                                                        cmdButton.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                try
                                                                {
                                                                    WebView objWebView = new WebView(objGlobal.objMain);
                                                                    objWebView.getSettings().setLoadWithOverviewMode(true);
                                                                    objWebView.getSettings().setUseWideViewPort(false);
                                                                    objWebView.getSettings().setSupportZoom(true);
                                                                    objWebView.getSettings().setJavaScriptEnabled(true);
                                                                    objWebView.setBackgroundColor(Color.TRANSPARENT);
                                                                    objWebView.loadUrl("https://www.awwwards.com/websites/responsive-design/");
                                                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                                                    Dialog objDialog_Web = new Dialog(objGlobal.objMain, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                                                    objDialog_Web.addContentView(objWebView, params);
                                                                    objDialog_Web.show();
                                                                }
                                                                catch (RuntimeException ex)
                                                                {
                                                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                                }
                                                            }
                                                        });
                                                        break;
                                                    default:
                                                        cmdButton.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                objDialog.dismiss();
                                                            }
                                                        });
                                                        break;
                                                }

                                                if (lstSous_Menu.containsKey(objDocument.Sous_Menu_ID))
                                                    cmdButton.setTag(lstSous_Menu.get(objDocument.Sous_Menu_ID));
                                                else
                                                    cmdButton.setTag(llMenu_Principal);
                                            }
                                            else
                                            {
                                                cmdButton.setTypeface(cmdButton.getTypeface(), Typeface.BOLD);
                                                if (!lstSous_Menu.containsKey(objDocument.ID))
                                                {
                                                    LinearLayout llSous_Menu = new LinearLayout(objGlobal.objMain);
                                                    llSous_Menu.setLayoutParams(llMenu_Principal.getLayoutParams());
                                                    if (Build.VERSION.SDK_INT >= 24)
                                                        llSous_Menu.setGravity(llMenu_Principal.getGravity());
                                                    llSous_Menu.setVisibility(View.GONE);
                                                    llSous_Menu.setOrientation(llMenu_Principal.getOrientation());
                                                    lstSous_Menu.put(objDocument.ID, llSous_Menu);
                                                    llSous_Menu.setTag("ID: " + objDocument.ID);
                                                    llListe.addView(llSous_Menu);
                                                }
                                                cmdButton.setTag(lstSous_Menu.get(objDocument.ID));
                                                cmdButton.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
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

                                            if (objDocument.Sous_Menu_ID.intValue() == 0)
                                                llMenu_Principal.addView(cmdButton);
                                            else
                                                lstSous_Menu.get(objDocument.Sous_Menu_ID).addView(cmdButton);
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                        }
                                    }
                                    objDialog.setCancelable(false);
                                    objDialog.setCanceledOnTouchOutside(true);
                                    objDialog.show_And_Resize(900, 640);
                                }
                                catch (RuntimeException ex)
                                {
                                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                }
                                objPopupWindow.dismiss();
                            }
                        });

                        // Each menu button is enabled only when its list has entries; since the
                        // menu opens only when one list is non-empty, at least one button is
                        // enabled.
                        if (objGlobal.m_lstListe_Message_PreEnregistre.size() == 0)
                            layout.findViewById(R.id.cmdButton_Message_Centrale).setEnabled(false);
                        else
                            layout.findViewById(R.id.cmdButton_Message_Centrale).setEnabled(true);

                        if (objGlobal.m_lstListe_Document_Disponible.size() == 0)
                            layout.findViewById(R.id.cmdButton_Document).setEnabled(false);
                        else
                            layout.findViewById(R.id.cmdButton_Document).setEnabled(true);
                    }
                    break;
                }

                // Glissement vers la droite depuis le bord gauche: affiche le PTT
                if (x1 < 100 && objGlobal.objPTT != null)
                {
                    x2 = event.getX();
                    // With x1 = 30 and x2 = 200 the difference of -170 is below -40, so the panel
                    // is shown at the lift point; this test is reached only when the right-edge
                    // test above did not break out of the switch.
                    if (x1 - x2 < MIN_DISTANCE)
                    {
                        objGlobal.objPTT.Show((int) event.getX(), (int) event.getY());
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts the screen-blocker thread only when bolActive_Bloqueur_Ecran is set; each call starts
     * another thread, all sharing originalTime.
     */
    public void cree_Thread_Bloqueur_Ecran() {
        if (objGlobal.objConfig.bolActive_Bloqueur_Ecran) {
            Thread objThread = new Thread(new Thread_Bloque_Ecran_Mouvement());
            objThread.setName("Thread_Bloque_Ecran_Mouvement");
            objThread.start();
        }
    }

    /**
     * Current time, shifted for training or for the server: a non-zero lngFormation_Time is
     * subtracted and the server offset is then ignored; otherwise a non-zero
     * lngTimeMS_Difference_Serveur is added, so 90000 puts the clock 90 s ahead. On an exception
     * the unshifted time is returned.
     */
    public Calendar Recupere_Datetime_Courant() {
        Calendar cal = Calendar.getInstance();
        try {
            Date current_date = new Date();
            cal.setTime(current_date);

            if (objGlobal.lngFormation_Time != 0) {
                cal.setTimeInMillis(cal.getTimeInMillis() - objGlobal.lngFormation_Time);
            } else {
                if (objGlobal.lngTimeMS_Difference_Serveur != 0)
                    cal.setTimeInMillis(cal.getTimeInMillis() + objGlobal.lngTimeMS_Difference_Serveur);
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return cal;
    }

    /**
     * The bound is inclusive: with a 150 m radius, a distance of exactly 150 m counts as inside.
     */
    private boolean getIs_Within_Boundary(Location loc1, Location loc2, long distance) {
        Boolean bolRetour = false;
        double dblDistance = clsUtils.Metres_Entre_2_Location(loc1, loc2);

        if (dblDistance <= distance)
            bolRetour = true;

        return bolRetour;
    }

    public void ouvrirRecherche() {
        ouvrirRecherche("");
    }

    /**
     * Opens the address search dialog at the top of the screen; choosing a suggestion looks up the
     * place through the Places API, then routes to it and shows the current destination. The
     * dialog closes right after the lookup is requested, before its answer arrives; a non-empty
     * argument is typed into the field beforehand.
     */
    public void ouvrirRecherche(String strRecherche) {
        try {
            final clsDialog dlgRecherche_Adresse = new clsDialog(objGlobal.objMain);
            dlgRecherche_Adresse.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgRecherche_Adresse.setContentView(R.layout.recherche_osmand, 1280, 175);
            dlgRecherche_Adresse.setCancelable(true);
            dlgRecherche_Adresse.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams wmlp = dlgRecherche_Adresse.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            dlgRecherche_Adresse.getWindow().setAttributes(wmlp);

            geo_autocomplete = (DelayAutoCompleteTextView) dlgRecherche_Adresse.findViewById(R.id.geo_autocomplete);
            geo_autocomplete.setThreshold(THRESHOLD);
            GeoAutoCompleteAdapter objGeo_autocompleteAdapter = new GeoAutoCompleteAdapter(dlgRecherche_Adresse.getContext());
            geo_autocomplete.setAdapter(objGeo_autocompleteAdapter);
            geo_autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    GeoAutoCompleteAdapter.GeoSearchResult item = (GeoAutoCompleteAdapter.GeoSearchResult) adapterView.getItemAtPosition(position);
                    if (item != null) {
                        // The place buffer is released in every case, whether or not the lookup
                        // succeeded; only a successful lookup starts a route.
                        Places.GeoDataApi
                                .getPlaceById(item.getGoogleApiClient(), item.PlaceId)
                                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                                    @Override
                                    public void onResult(PlaceBuffer places) {
                                        if (places.getStatus().isSuccess()) {
                                            LatLng queriedLocation = places.get(0).getLatLng();
                                            objGlobal.objMain.Faire_Route(queriedLocation.latitude, queriedLocation.longitude);

                                            objGlobal.objMain.showCurrent_Destination();
                                        }
                                        places.release();
                                    }
                                });
                        dlgRecherche_Adresse.dismiss();
                    }
                }
            });
            // Clearing the text and then appending leaves the cursor after the prefilled text.
            if (!strRecherche.isEmpty()) {
                geo_autocomplete.setText("");
                geo_autocomplete.append(strRecherche);
                geo_autocomplete.setPressed(true);
            }
            dlgRecherche_Adresse.show();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Requests the custom title before setting the home layout, the order Android requires, then
     * installs the model's titlebar layout, or the default one when Custom_Titlebar is -1.
     */
    public void Cree_Custom_Title_Bar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);


        if (objGlobal.Custom_Titlebar != -1)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, objGlobal.Custom_Titlebar);
        else
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
    }

    /**
     * Opens the start menu; any exception is logged so a tap never crashes the screen.
     */
    public void btnButton_Demarrer_onClick() {
        try {
            modMenu_Demarrer.Ouvre_Menu_Demarrer(this);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Resets the start button's background, then acts on the dome: a blue dome asks to go from
     * busy to free, an open dome asks to go out of service, and a dome closed manually or by the
     * server is reopened. A confirmation with button 1 is the only answer that acts.
     */
    public void imgdome_onClick() {
        try {
            clsUtils.Change_Background_Delegate((clsButton) objGlobal.objMain.findViewById(R.id.btnButton_Demarrer), R.drawable.bouton_demarrer);

            if (((clsImage) objGlobal.objMain.findViewById(R.id.imgdome)).getResID() == R.drawable.dome_bleu && !objGlobal.objConfig.Desactive_Dome_Bleu) {
                clsUtils.ionClose ionClose_Callback = new clsUtils.ionClose() {
                    @Override
                    public void onClose(Integer intButton_Selectione) {

                        // On confirmation, the hook status, dome color and output pins are reset
                        // and the current call is closed, all on the UI thread; a failure
                        // resetting the pins is ignored.
                        if (intButton_Selectione == 1) {
                            objGlobal.objMain.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    modInformation_Accrochage.Reset_Statut();
                                    modPrincipal.Change_Couleur_Dome(true);


                                    try {
                                        objGlobal.objIO.Reset_Pins();
                                    } catch (Exception ex) {
                                    }

                                    modRepartition.Ferme_Appel_En_Cours(true, true);
                                }
                            });
                        }
                    }
                };

                // Dome bleu: confirmation pour repasser de occupe a libre
                clsUtils.Msgbox(clsUtils.GetString(R.string.Statut_Occupe_A_Libre), clsEnum.eType_Couleur_MessageBox.Bleu, (Boolean) true, null, ionClose_Callback);
            } else {
                if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme_Manuellement && objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Desactive_Par_Serveur) {
                    // With Desactive_Toutes_Options_Avec_Hors_Service, going out of service also
                    // returns to the home screen unless the multiple-address screen is shown; with
                    // it off, the question is asked only when the red dome is not disabled, and
                    // with both off the tap does nothing.
                    if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Hors_Service) {
                        clsUtils.ionClose ionClose_Callback = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer intButton_Selectione) {

                                if (intButton_Selectione == 1) {
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (objGlobal.objMain != null && objGlobal.objMain.getContentView().getId() != R.layout.appel_adresse_multiple) {
                                                modMenu_Demarrer.btnMenu_Accueil_onClick();
                                            }
                                            modPrincipal.Set_Hors_Service();
                                        }
                                    });
                                }
                            }
                        };

                        clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Pour_HorsService), clsEnum.eType_Couleur_MessageBox.Bleu, (Boolean) true, null, ionClose_Callback);
                    } else if (!objGlobal.objConfig.Desactive_Dome_Rouge) {
                        clsUtils.ionClose ionClose_Callback = new clsUtils.ionClose() {
                            @Override
                            public void onClose(Integer intButton_Selectione) {

                                if (intButton_Selectione == 1) {
                                    objGlobal.objMain.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        modPrincipal.Set_Hors_Service();
                                    }
                                });
                            }
                        }
                    };
                        clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Pour_HorsService), clsEnum.eType_Couleur_MessageBox.Bleu, (Boolean) true, null, ionClose_Callback);
                    }
                } else {
                    // On the TA summary and TA activity screens,
                    // TA_MDT_Desactive_Retire_HorsService refuses to reopen a dome closed manually
                    // and shows an error instead.
                    if (objGlobal.objConfig.TA_MDT_Desactive_Retire_HorsService && objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme_Manuellement && objGlobal.objMain.getContentView() != null && (objGlobal.objMain.getContentView().getId() == R.layout.ta_sommaire_ta || objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours)) {
                        clsUtils.Msgbox(clsUtils.GetString(R.string.Message_Impossible_Retirer_HorsService), clsEnum.eType_Couleur_MessageBox.Rouge, (boolean) false, null, null);
                        return;
                    }
                    objGlobal.objMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A dome disabled by the server also asks the server to lift that
                            // state; both cases then reset the hook status and the dome through
                            // Reset_Dome.
                            if (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Desactive_Par_Serveur) {
                                objGlobal.g_objCommunication_Serveur.Envoi_Demande_Retrait_Desactivation_Par_Serveur();
                            }

                            modInformation_Accrochage.Reset_Statut();
                            Reset_Dome();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Opens vehicle distribution unless the configuration blocks options while out of service or
     * disabled by the server, while on a call, or while the meter is on; a blocked tap does
     * nothing.
     */
    public void btnDistribution_Vehicule_onClick() {

        try {
            if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Hors_Service && (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme_Manuellement || objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Desactive_Par_Serveur))
                return;
            else if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Sur_Appel && modInformation_Accrochage.g_bolEst_Sur_Appel == true)
                return;
            else if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Compteur_Allume && objGlobal.bolCompteur_Allume)
                return;

            objGlobal.objDistribution_Vehicule.Ouvre();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * The button is disabled before asking; a refusal enables it again, while a confirmation sends
     * the pause request and leaves it disabled.
     */
    public void btnPause_Cafe_onClick() {

        try {
            findViewById(R.id.btnPause_Cafe).setEnabled(false);
            clsUtils.ionClose ionClose_Callback = new clsUtils.ionClose() {
                @Override
                public void onClose(Integer intButton_Selectione) {
                    if (intButton_Selectione == 1) {
                        objGlobal.g_objCommunication_Serveur.Envoi_Set_Pause_Cafe(true);
                    } else {
                        findViewById(R.id.btnPause_Cafe).setEnabled(true);
                    }
                }
            };
            clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Activer_Pause_Cafe), clsEnum.eType_Couleur_MessageBox.Bleu, (Boolean) true, null, ionClose_Callback);
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Disables the button and sends the code; the button is not enabled again here.
     */
    public void btn1047_onClick() {

        findViewById(R.id.btn1047).setEnabled(false);
        objGlobal.g_objCommunication_Serveur.Envoi_Code_1047();
    }

    /**
     * Disables the button and sends the code; the button is not enabled again here.
     */
    public void btn1052_onClick() {

        findViewById(R.id.btn1052).setEnabled(false);
        objGlobal.g_objCommunication_Serveur.Envoi_Code_1052();
    }

    /**
     * A pickup can be asked for only when the dome is not blue; otherwise a red message refuses
     * it. The button is disabled before the question, and a confirmation sends the request on the
     * UI thread.
     */
    public void btnPickup_onClick() {
        if (((clsImage) objGlobal.objMain.findViewById(R.id.imgdome)).getResID() != R.drawable.dome_bleu) {
            findViewById(R.id.btnPickup).setEnabled(false);

            clsUtils.ionClose ionClose_Callback = new clsUtils.ionClose() {
                @Override
                public void onClose(Integer intButton_Selectione) {
                    if (intButton_Selectione == 1) {
                        objGlobal.objMain.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                objGlobal.g_objCommunication_Serveur.Envoi_Demande_Pickup();
                            }
                        });
                    }
                }
            };

            clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Prendre_Pickup), clsEnum.eType_Couleur_MessageBox.Vert, (Boolean) true, null, ionClose_Callback);
        } else {
            clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Ne_Peut_Prend_Pickup_Parce_que_Sur_Appel), clsEnum.eType_Couleur_MessageBox.Rouge, false, (Boolean) false);
        }
    }

    /**
     * Opens favorites under the same three blocking rules as vehicle distribution.
     */
    public void btnFavoris_onClick() {
        try {
            if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Hors_Service && (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme_Manuellement || objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Desactive_Par_Serveur))
                return;
            else if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Sur_Appel && modInformation_Accrochage.g_bolEst_Sur_Appel == true)
                return;
            else if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Compteur_Allume && objGlobal.bolCompteur_Allume)
                return;

            objGlobal.objFavoris.Ouvre();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Opens the waiting-call list under the same three blocking rules as vehicle distribution.
     */
    public void btnAppel_En_Attente_onClick() {

        try {
            if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Hors_Service && (objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Ferme_Manuellement || objGlobal.eStatut_Dome == clsEnum.eType_Statut_Dome.Desactive_Par_Serveur))
                return;
            else if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Sur_Appel && modInformation_Accrochage.g_bolEst_Sur_Appel == true)
                return;
            else if (objGlobal.objConfig.Desactive_Toutes_Options_Avec_Compteur_Allume && objGlobal.bolCompteur_Allume)
                return;

            objGlobal.objAppel_Attente.Ouvre();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Sets the dome to on, turns the meter flag off unless the last GPIO state or a running soft
     * meter says it is on, and marks the dome closed when the soft meter runs. An exception is
     * logged and returns before the pins are reset.
     */
    public void Reset_Dome() {
        try {
            objGlobal.eStatut_Dome = clsEnum.eType_Statut_Dome.Allume;
            modPrincipal.Change_Couleur_Dome(true);

            if (!objGlobal.bolDernier_Statut_GPIO && (objGlobal.objSoftMeter == null || (objGlobal.objSoftMeter != null && !objGlobal.objSoftMeter.IsRunning())))
                objGlobal.bolCompteur_Allume = false;

            if (objGlobal.objSoftMeter != null && objGlobal.objSoftMeter.IsRunning()) {
                objGlobal.eStatut_Dome = clsEnum.eType_Statut_Dome.Ferme;

                modPrincipal.Change_Couleur_Dome(false);
            }
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
            return;
        }

        try {
            objGlobal.objIO.Reset_Pins();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a calendar from 60 days back to 3 days ahead; vehicle number 666 gets no lower bound.
     * Choosing a date puts it on the label with a red background and in strDate_Courante with
     * slashes; the today button puts back the current date, the green background and an empty
     * strDate_Courante.
     */
    public void Ouvre_Calendrier() {
        try {
            final Dialog objPopup = new Dialog(this);
            objPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);

            objPopup.setContentView(R.layout.dialog_calendrier);

            Calendar min_date = Calendar.getInstance();

            min_date.add(Calendar.DAY_OF_YEAR, -60);

            if (!objGlobal.objConfig.No_Vehicule.equalsIgnoreCase("666"))
                ((CalendarView) objPopup.findViewById(R.id.calendarView1)).setMinDate(min_date.getTimeInMillis());

            Calendar max_date = Calendar.getInstance();
            max_date.add(Calendar.DAY_OF_YEAR, 3);

            ((CalendarView) objPopup.findViewById(R.id.calendarView1)).setMaxDate(max_date.getTimeInMillis());
            ((CalendarView) objPopup.findViewById(R.id.calendarView1)).setDate(System.currentTimeMillis());

            objPopup.findViewById(R.id.cmdChoisir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        // Month and day are zero-padded to two digits: month index 2 gives 03 and
                        // day 7 gives 07.
                        cal.setTime(new Date(((CalendarView) objPopup.findViewById(R.id.calendarView1)).getDate()));

                        ((clsTextView) objGlobal.objMain.findViewById(R.id.txtDate)).setText( cal.get(Calendar.YEAR) +
                                "-" +
                                ((cal.get(Calendar.MONTH) + 1 < 10) ? ("0" + (cal.get(Calendar.MONTH) + 1)) : (cal.get(Calendar.MONTH) + 1)) +
                                "-" +
                                ((cal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" +cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.DAY_OF_MONTH)));

                        objGlobal.objMain.findViewById(R.id.txtDate).setBackgroundResource(R.drawable.back_date_rouge);

                        objGlobal.strDate_Courante = ((clsTextView) objGlobal.objMain.findViewById(R.id.txtDate)).getText().toString().replace("-", "/");

                        objPopup.dismiss();


                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });

            objPopup.findViewById(R.id.cmdAujourdhui).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Calendar cal = Recupere_Datetime_Courant();

                        ((clsTextView) objGlobal.objMain.findViewById(R.id.txtDate)).setText( cal.get(Calendar.YEAR) +
                                "-" +
                                ((cal.get(Calendar.MONTH) + 1 < 10) ? ("0" + (cal.get(Calendar.MONTH) + 1)) : (cal.get(Calendar.MONTH) + 1)) +
                                "-" +
                                ((cal.get(Calendar.DAY_OF_MONTH) < 10) ? "0" +cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.DAY_OF_MONTH)));

                        ((clsTextView) objGlobal.objMain.findViewById(R.id.txtDate)).setBackgroundResource(R.drawable.back_date_vert);

                        objGlobal.strDate_Courante = "";

                        objPopup.dismiss();
                    } catch (Exception ex) {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }
            });

            // When the popup-reduction flag is set by the model table, the calendar height is set
            // to 400.
            if (objGlobal.Reduit_Popup_Panasonic)
            {
                ((CalendarView) objPopup.findViewById(R.id.calendarView1)).getLayoutParams().height = 400;
            }
            objPopup.show();
        } catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Synchronized so two callers cannot both find the field null and create two locks; the lock
     * is created and acquired only once per process while the field stays set.
     */
    @SuppressLint("InvalidWakeLockTag")
    public synchronized void set_Lock_Screen(Context context)
    {
        if (m_Lock_Screen == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            m_Lock_Screen = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SIVServiceLock");
            m_Lock_Screen.acquire();
        }
    }

    /**
     * Releases the lock if one exists; an exception from release is ignored.
     */
    public synchronized void release_Lock_Screen(Context context)
    {
        if (m_Lock_Screen != null)
        {
            try
            {
                m_Lock_Screen.release();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Divides by the display density and truncates: 1920 px at density 2.0 gives 960.
     */
    private int ConvertPixelsToDp(float pixelValue)
    {
        return (int)(pixelValue / getResources().getDisplayMetrics().density);
    }

    /**
     * Leaves the fullscreen map: the map frame is moved back to its saved parent, resized when
     * Mode_Agrandir_Interface is set, and the dialog and saved parent are cleared. Without a
     * fullscreen dialog the call does nothing.
     */
    public void OnPress_Carte()
    {
        try
        {
            if (objGlobal.dialogMap_Fullscreen != null)
            {
                if (objGlobal.Parent_Precedant_Map != null)
                {
                    try
                    {
                        ((LinearLayout)objGlobal.objMain.objFrameMap.getParent()).removeView(objGlobal.objMain.objFrameMap);
                    }
                    catch (Exception ex)
                    {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }

                    ((LinearLayout)objGlobal.Parent_Precedant_Map).addView(objGlobal.objMain.objFrameMap);
                    if (objGlobal.Mode_Agrandir_Interface)
                    {
                        FrameLayout.LayoutParams llparms = null;

                        // The frame takes the scaled measured size of its old parent, with 6 px
                        // added to the height.
                        llparms = new FrameLayout.LayoutParams(clsUtils.ScaleWidth(((LinearLayout)objGlobal.Parent_Precedant_Map).getMeasuredWidth()), clsUtils.ScaleHeight(((LinearLayout)objGlobal.Parent_Precedant_Map).getMeasuredHeight()) +6);
                        objGlobal.objMain.mapView.setLayoutParams(llparms);
                    }

                    clsUtils.Ajustement_Carte();
                }
                objGlobal.dialogMap_Fullscreen.dismiss();
                objGlobal.dialogMap_Fullscreen = null;
                objGlobal.Parent_Precedant_Map = null;
            }
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Opens the map fullscreen: the map frame is removed from its parent, which is saved for
     * OnPress_Carte, and placed in a fullscreen dialog that back cannot close. A second call while
     * the dialog exists does nothing.
     */
    public void OnLongPress_Carte()
    {

        try
        {
            if (objGlobal.dialogMap_Fullscreen == null)
            {
                objGlobal.dialogMap_Fullscreen = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                objGlobal.Parent_Precedant_Map = objGlobal.objMain.objFrameMap.getParent();

                try
                {

                    ((LinearLayout)objGlobal.objMain.objFrameMap.getParent()).removeView(objGlobal.objMain.objFrameMap);
                }
                catch (Exception ex)
                {
                    clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                }

                objGlobal.dialogMap_Fullscreen.setContentView(R.layout.map_fullscreen);

                ((View)objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente)).setVisibility(View.INVISIBLE);

                // The pending-message layer sits above the destination panel: its bottom margin is
                // the panel height when positive, else 0.
                int intHeight = objGlobal.objMain.getMapLayers().getMapControlsLayer().getDestinationHeight();

                if (intHeight > 0)
                    ((FrameLayout.LayoutParams)objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).getLayoutParams()).bottomMargin = intHeight;
                else
                    ((FrameLayout.LayoutParams)objGlobal.dialogMap_Fullscreen.findViewById(R.id.layer_message_en_attente).getLayoutParams()).bottomMargin = 0;

                if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM)
                  ((FrameLayout.LayoutParams)objGlobal.dialogMap_Fullscreen.findViewById(R.id.MapLayout).getLayoutParams()).setMargins(0, 0, 0, 0);

                ((LinearLayout)objGlobal.dialogMap_Fullscreen.findViewById(R.id.MapLayout)).addView(objGlobal.objMain.objFrameMap);

                // For the STM configuration on the TA activity screen, the address shown there is
                // passed to the map controls as the destination; the dismiss listener hides it
                // again.
                if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM)
                {
                    if (objGlobal.objMain.getContentView().getId() == R.layout.ta_activite_en_cours)
                    {
                        TextView tvAdresse = (TextView) modTransport_Adapte.objActivite_En_Cours.GetfindViewById(R.id.txtAdresse);
                        objGlobal.objMain.getMapLayers().getMapControlsLayer().setDestinations(tvAdresse.getText());
                    }
                }

                if (objGlobal.Mode_Agrandir_Interface)
                {
                    FrameLayout.LayoutParams llparms = null;
                    llparms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    objGlobal.objMain.mapView.setLayoutParams(llparms);
                }

                objGlobal.dialogMap_Fullscreen.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM)
                        {
                            objGlobal.objMain.getMapLayers().getMapControlsLayer().cacheDestinations();
                            objGlobal.objMain.objFrameMap.removeView(tvAdresse_Fullscreen);
                            tvAdresse_Fullscreen = null;

                        }
                    }
                });

                // For STM the pending-message button is checked and wired in the fullscreen dialog
                // as well, with the same action as on the home screen.
                if (objGlobal.objConfig.Type_Config_TA == clsEnum.eType_Config_TA.STM)
                {
                    modPrincipal.Verification_Message_En_Attente();

                    objGlobal.dialogMap_Fullscreen.findViewById(R.id.btnMessage_En_Attente).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            modPrincipal.Recupere_Et_Gere_Prochain_Message_En_Attente();
                        }
                    });
                }
                objGlobal.dialogMap_Fullscreen.setCancelable(false);
                objGlobal.dialogMap_Fullscreen.show();

                clsUtils.Ajustement_Carte();

            }

        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Top of the window's visible frame, which is the height of the status bar only while that bar
     * is visible.
     */
    private int getStatusBarHeight_Seulement_Visible() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        return r.top;
    }

    /**
     * Height of the status bar from the platform's status_bar_height dimension; 0 when the
     * resource is not found, which onCreate's layout listener treats as no status bar.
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
     * Address view that the fullscreen map's dismiss listener removes from the map frame for the
     * STM configuration and then sets back to null.
     */
    private TextView tvAdresse_Fullscreen;

}
