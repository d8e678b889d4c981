package jalnora.SIV.appareil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The device's part, under Robolectric: it starts the app as a launcher does, follows each activity
 * the app starts, and plays steps (touch, typing, back, device broadcasts, GPS fixes, the screen
 * printed or saved). Tests use it the same way.
 *
 * Start: Appareil --host 127.0.0.1 --port 9991 [--lookup http://127.0.0.1:8080] [--steps FILE] [--vehicule NO]
 *        [--activity SplashScreen|ParaTransit|SEVActivity] [--extra name=value]... [--refuse]
 *
 * Steps, one a line (# comments):
 *   tap ID | double ID | taptext TEXT | long ID | swipe ID left|right | type ID TEXT | wait MS | back | print | screenshot FILE.png
 *   broadcast ACTION [name=value]... | gps LAT LON [SPEED_M_S] | enter ID (the keyboard's Enter in a field)
 *   pair NAME [ADDRESS] [class=HEX] (a paired Bluetooth device, of that class: 680 a printer) | read NAME (what the app wrote to it) | host (the services the app starts run) | device NAME TEXT (what it sends: \r \n escapes, or hex:02 41 ..)
 *   home (the app sent to the background) | front (brought back) | ioio [PIN 0|1] (the IOIO board stand-in connected to the IOIO service; that input pulled down or up)
 *   ls DIR (the app's files in that folder) | touch FILE DAYS (a file of the app's that old)
 *   (ID * is the focused field of the topmost window, e.g. a prompt's field, which has no id)
 * Extras: name=value (string), name:int=1, name:long=1, name:bool=true, name:double=1.5, name:device=NAME (a Bluetooth device near the phone)
 */
public class Appareil
{
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> m_lstActivite = new ArrayList<>();
    private final boolean m_bolPermissions;
    private final java.util.Set<Object> m_lstRepondues = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private int m_intToasts = 0;

    /** Points the app at the dispatch stand-in and grants (or refuses) what the app asks at start. */
    public Appareil(String strHost, int intPort, String strLookup, boolean bolPermissions)
    {
        SharedPreferences.Editor e = app.getSharedPreferences("SIV_Vehicule", Context.MODE_PRIVATE).edit();
        e.putString("Serveur_Host", strHost);
        e.putString("Serveur_Port_1", String.valueOf(intPort));
        e.putString("Serveur_Port_2", "0");
        e.putString("Serveur_Port_3", "0");
        e.putString("Serveur_Port_4", "0");
        if (strLookup != null)
            e.putString("Serveur_Recherche", strLookup);
        e.commit();

        m_bolPermissions = bolPermissions;
        ShadowApplication shadowApp = shadowOf(app);
        try
        {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (bolPermissions && pi.requestedPermissions != null)
                shadowApp.grantPermissions(pi.requestedPermissions);
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(bolPermissions);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            throw new IllegalStateException(ex);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // What a device's settings hold from the start
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 200);
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // The sounds play: each media has a length
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        org.robolectric.shadows.ShadowAudioRecord.setSource(new Micro());
        // Its back camera
        android.hardware.Camera.CameraInfo c = new android.hardware.Camera.CameraInfo();
        c.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, c);
        journal();
    }

    /** The device's log (android.util.Log) since its start: kept in the file that the logcat stand-in dumps (APPAREIL_JOURNAL), shown too with --log. */
    private static void journal()
    {
        boolean bolEcran = Boolean.getBoolean("appareil.log");
        if (System.getenv("APPAREIL_JOURNAL") == null)
        {
            org.robolectric.shadows.ShadowLog.stream = bolEcran ? System.out : null;
            return;
        }
        try
        {
            final java.io.OutputStream f = new FileOutputStream(System.getenv("APPAREIL_JOURNAL"));
            org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.OutputStream()
            {
                @Override
                public void write(int b) throws java.io.IOException
                {
                    f.write(b);
                    if (bolEcran)
                        System.out.write(b);
                }

                @Override
                public void write(byte[] b, int intDebut, int intTaille) throws java.io.IOException
                {
                    f.write(b, intDebut, intTaille);
                    if (bolEcran)
                        System.out.write(b, intDebut, intTaille);
                }
            }, true, "UTF-8");
        }
        catch (java.io.IOException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /** The microphone: a 500 Hz tone, 8 kHz 16-bit mono, given at the pace it is spoken. */
    public static class Micro implements org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource
    {
        private long m_lngEchantillon = 0;

        @Override
        public synchronized int readInByteArray(byte[] b, int intDebut, int intTaille, boolean bolBloquant)
        {
            try { Thread.sleep(intTaille / 16); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
            for (int i = intDebut; i + 1 < intDebut + intTaille; i += 2, m_lngEchantillon++)
            {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 500 * m_lngEchantillon / 8000.0));
                b[i] = (byte) v;
                b[i + 1] = (byte) (v >> 8);
            }
            return intTaille;
        }
    }

    /** A vehicle already configured (no first-configuration dialog). */
    public void vehicule(String strNo_Vehicule, String strServeur_Nom)
    {
        app.getSharedPreferences("SIV_Vehicule", Context.MODE_PRIVATE).edit()
                .putString("no_vehicule", strNo_Vehicule).putString("Serveur_Nom", strServeur_Nom).commit();
    }

    /** The app started from the launcher with this vehicle, pointed at the stand-in. */
    public static Appareil demarre(Serveur objServeur, String strNo_Vehicule)
    {
        Appareil a = new Appareil("127.0.0.1", objServeur.port, objServeur.lookup(), true);
        a.vehicule(strNo_Vehicule, "Compagnie Locale");
        a.demarre(jalnora.SIV.SplashScreen.class, null);
        return a;
    }

    /** Once the app is connected to the stand-in, the driver logs in with this code; the stand-in answers OK. */
    public void connecte(Serveur objServeur, String strCode)
    {
        org.junit.Assert.assertNotNull(attendsServeur(objServeur, "Message_Bonjour_Serveur", 20000));
        attends(500);
        tape("txtCode_Authentification", strCode);
        touche("btnAuthentification_OK");
        org.junit.Assert.assertNotNull(attendsServeur(objServeur, "Authentification_OK", 10000));
    }

    /** Starts an activity the way a launcher (or another app) does and follows what it starts. */
    public Activity demarre(Class<? extends Activity> cls, Intent intent)
    {
        if (intent == null)
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(app, cls);
        m_lstActivite.add(Robolectric.buildActivity(cls, intent).setup());
        attends(0);
        return actuelle();
    }

    public Activity actuelle()
    {
        for (int i = m_lstActivite.size() - 1; i >= 0; i--)
        {
            Activity a = m_lstActivite.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed())
                return a;
        }
        return m_lstActivite.isEmpty() ? null : m_lstActivite.get(m_lstActivite.size() - 1).get();
    }

    /** Lets the app run for a while: its threads in real time, its main looper and timers along. */
    public void attends(long lngMs)
    {
        long fin = System.currentTimeMillis() + lngMs;
        do
        {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            main.idle();
            main.idleFor(Duration.ofMillis(50));
            suitActivites();
            if (m_objBoucle != null && m_lstServices.containsKey(jalnora.SIV.Service.SIV_IOIOService.class.getName()))
                try
                {
                    m_objBoucle.loop(); // as the library's thread runs the service's looper
                }
                catch (Exception ex)
                {
                    throw new IllegalStateException(ex);
                }
            if (lngMs > 0)
                SystemClock.sleep(0);
            try { Thread.sleep(lngMs > 0 ? 50 : 0); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
            main.idle();
        }
        while (System.currentTimeMillis() < fin);
    }

    /** Lets the app run until the stand-in's log holds this regex; returns the line (null when time runs out). */
    public String attendsServeur(Serveur objServeur, String strRegex, long lngMs)
    {
        long fin = System.currentTimeMillis() + lngMs;
        String l;
        while ((l = objServeur.attend(strRegex, 0)) == null && System.currentTimeMillis() < fin)
            attends(100);
        return l;
    }

    @SuppressWarnings("unchecked")
    private void suitActivites()
    {
        Intent i;
        while (m_bolServices && (i = shadowOf(app).getNextStartedService()) != null)
            controleur(i.getComponent().getClassName()).withIntent(i).startCommand(0, ++m_intDemarrages);
        while (m_bolServices && (i = shadowOf(app).getNextStoppedService()) != null)
            if (m_lstServices.containsKey(i.getComponent().getClassName()))
                m_lstServices.remove(i.getComponent().getClassName()).destroy();
        if (Taches.bolDevant)
        {
            Taches.bolDevant = false;
            devant();
        }
        while ((i = shadowOf(app).getNextStartedActivity()) != null)
        {
            // A library's own screen (the zxing scanner) is the device's part: its result is given to the activity
            if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName())
                    || !i.getComponent().getClassName().startsWith(app.getPackageName() + "."))
            {
                System.out.println("[appareil] intent hors de l'app: " + i);
                continue;
            }
            try
            {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
                ActivityController<? extends Activity> ouverte = null;
                for (ActivityController<? extends Activity> c : m_lstActivite)
                    if (c.get().getClass() == cls && !c.get().isFinishing() && !c.get().isDestroyed())
                        ouverte = c;
                if (ouverte != null)
                    ouverte.newIntent(i);
                else
                    m_lstActivite.add(Robolectric.buildActivity(cls, i).setup());
            }
            catch (ClassNotFoundException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
        for (ActivityController<? extends Activity> c : m_lstActivite)
        {
            // The user answers a permission request: all granted, or all refused
            org.robolectric.shadows.ShadowActivity.PermissionsRequest p = shadowOf(c.get()).getLastRequestedPermission();
            if (p != null && !c.get().isFinishing() && m_lstRepondues.add(p))
            {
                int[] res = new int[p.requestedPermissions.length];
                java.util.Arrays.fill(res, m_bolPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (m_bolPermissions)
                    shadowOf(app).grantPermissions(p.requestedPermissions);
                c.get().onRequestPermissionsResult(p.requestCode, p.requestedPermissions, res);
            }
            if (c.get().isFinishing() && !c.get().isDestroyed())
                c.pause().stop().destroy();
        }
    }

    /** Every window on screen (activities, dialogs, popups), topmost last. */
    @SuppressWarnings("unchecked")
    public List<View> fenetres()
    {
        try
        {
            Class<?> windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            Object global = windowManagerGlobal.getMethod("getInstance").invoke(null);
            Field f = windowManagerGlobal.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> lst = new ArrayList<>();
            for (View v : (List<View>) f.get(global))
                if (v.getVisibility() == View.VISIBLE && v.getWindowToken() != null)
                    lst.add(v);
            return lst;
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /** The shown view with this id name, in the topmost window that has one. */
    public View vue(String strId)
    {
        if (strId.equals("*"))
            return fenetres().get(fenetres().size() - 1).findFocus();
        int id = app.getResources().getIdentifier(strId, "id", app.getPackageName());
        if (id == 0)
            throw new IllegalArgumentException("id inconnu: " + strId);
        List<View> lst = fenetres();
        for (int i = lst.size() - 1; i >= 0; i--)
        {
            View v = trouve(lst.get(i), id);
            if (v != null)
                return v;
        }
        throw new IllegalStateException("vue absente de l'écran: " + strId);
    }

    private static View trouve(View v, int id)
    {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v.getId() == id)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View r = trouve(((ViewGroup) v).getChildAt(i), id);
                if (r != null)
                    return r;
            }
        return null;
    }

    private static View sous_le_doigt(View v, boolean bolLong)
    {
        if (bolLong ? v.isLongClickable() : v.isClickable())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View r = sous_le_doigt(((ViewGroup) v).getChildAt(i), bolLong);
                if (r != null && r.getVisibility() == View.VISIBLE)
                    return r;
            }
        return null;
    }

    /** A finger on the middle of the view, for that long: the touch events go to its window. */
    private void doigt(View v, long lngMs)
    {
        int[] pos = new int[2];
        v.getLocationInWindow(pos);
        float x = pos[0] + v.getWidth() / 2f, y = pos[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lngMs));
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout() + 100));
        attends(0);
    }

    /** Two quick taps on the view (a double tap): the second finger comes down 100 ms after the first is lifted. */
    public void toucheDeuxFois(String strId)
    {
        View v = vue(strId);
        int[] pos = new int[2];
        v.getLocationInWindow(pos);
        float x = pos[0] + v.getWidth() / 2f, y = pos[1] + v.getHeight() / 2f;
        for (int i = 0; i < 2; i++)
        {
            long t = SystemClock.uptimeMillis();
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout() + 100));
        attends(0);
    }

    /** A swipe from the screen's edge, at the height of the view, across it (left: from the right edge to the view's left side). */
    public void glisse(String strId, boolean bolGauche)
    {
        View v = vue(strId);
        int[] pos = new int[2];
        v.getLocationInWindow(pos);
        float y = pos[1] + v.getHeight() / 2f;
        float x1 = bolGauche ? v.getRootView().getWidth() - 1 : 1, x2 = bolGauche ? pos[0] + 1 : pos[0] + v.getWidth() - 1;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y, 0));
        for (int i = 1; i <= 10; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y, 0));
        }
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x2, y, 0));
        attends(0);
    }

    public void touche(String strId)
    {
        View v = vue(strId);
        if (sous_le_doigt(v, false) == null)
        {
            doigt(v, 50);
            return;
        }
        v = sous_le_doigt(v, false);
        if (!v.isEnabled())
        {
            // A finger on a disabled control does nothing
            System.out.println("[appareil] " + strId + ": désactivé");
            return;
        }
        if (!v.performClick())
            System.out.println("[appareil] " + strId + ": aucun clic");
        attends(0);
    }

    /** Taps the shown view that has this text (views the app makes without an id), in the topmost window that has one. */
    public void toucheTexte(String strTexte)
    {
        List<View> lst = fenetres();
        for (int i = lst.size() - 1; i >= 0; i--)
        {
            View v = trouveTexte(lst.get(i), strTexte);
            if (v != null)
            {
                v.performClick();
                attends(0);
                return;
            }
        }
        throw new IllegalStateException("texte absent de l'écran: " + strTexte);
    }

    private static View trouveTexte(View v, String strTexte)
    {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && strTexte.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View r = trouveTexte(((ViewGroup) v).getChildAt(i), strTexte);
                if (r != null)
                    return r;
            }
        return null;
    }

    public void toucheLongtemps(String strId)
    {
        View v = vue(strId);
        if (sous_le_doigt(v, true) != null)
            sous_le_doigt(v, true).performLongClick();
        else
            doigt(v, android.view.ViewConfiguration.getLongPressTimeout() + 200);
        attends(0);
    }

    public void tape(String strId, String strTexte)
    {
        View vue = vue(strId);
        // As a device's keyboard: only a field that takes text
        if (!vue.onCheckIsTextEditor())
            throw new IllegalStateException("ce champ ne prend pas de texte: " + strId);
        TextView v = (TextView) vue;
        // The finger on the field: it takes the focus, its window too
        v.requestFocus();
        try
        {
            Object viewRootImpl = View.class.getMethod("getViewRootImpl").invoke(v);
            viewRootImpl.getClass().getMethod("windowFocusChanged", boolean.class).invoke(viewRootImpl, true);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
        attends(0);
        v.setText(strTexte);
        attends(0);
    }

    /** Taps the row of the field's suggestion list that shows this text, the list shown as a device shows it. */
    public void choisis(String strId, String strTexte) throws ReflectiveOperationException
    {
        android.widget.AutoCompleteTextView v = (android.widget.AutoCompleteTextView) vue(strId);
        v.showDropDown();
        Field f = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
        f.setAccessible(true);
        android.widget.ListView l = ((android.widget.ListPopupWindow) f.get(v)).getListView();
        for (int i = 0; i < l.getCount(); i++)
        {
            View r = l.getAdapter().getView(i, null, l);
            StringBuilder sb = new StringBuilder();
            textes(r, sb, "");
            if (sb.toString().contains(strTexte))
            {
                l.performItemClick(r, i, l.getItemIdAtPosition(i));
                attends(0);
                return;
            }
        }
        throw new IllegalStateException("suggestion absente: " + strTexte);
    }

    /** The keyboard's Enter (Done) key in that field. */
    public void entree(String strId)
    {
        ((TextView) vue(strId)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        attends(0);
    }

    public void retour()
    {
        Activity a = actuelle();
        a.onBackPressed();
        attends(0);
    }

    public void diffuse(Intent intent)
    {
        app.sendBroadcast(intent);
        attends(0);
    }

    public void gps(double dblLat, double dblLon, float fltVitesse)
    {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(dblLat);
        l.setLongitude(dblLon);
        l.setSpeed(fltVitesse);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        attends(0);
    }

    /** Every visible text on screen with its view id, window by window, and the toasts shown since. */
    public String ecran()
    {
        StringBuilder sb = new StringBuilder();
        for (View w : fenetres())
        {
            sb.append("== ").append(w.getClass().getSimpleName()).append(' ').append(titre(w)).append('\n');
            textes(w, sb, "  ");
        }
        if (ShadowToast.shownToastCount() > m_intToasts)
            sb.append("== Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        m_intToasts = ShadowToast.shownToastCount();
        return sb.toString();
    }

    private String titre(View w)
    {
        Activity a = actuelle();
        return a != null && a.getWindow().getDecorView() == w ? a.getClass().getSimpleName() : "";
    }

    private void textes(View v, StringBuilder sb, String indent)
    {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView)
        {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if ((t != null && t.length() > 0) || (h != null && h.length() > 0))
                sb.append(indent).append(nom(v)).append(": ").append(t != null && t.length() > 0 ? t : "[" + h + "]").append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                textes(((ViewGroup) v).getChildAt(i), sb, indent);
    }

    private String nom(View v)
    {
        if (v.getId() == View.NO_ID)
            return v.getClass().getSimpleName();
        try
        {
            return app.getResources().getResourceEntryName(v.getId());
        }
        catch (RuntimeException ex)
        {
            return v.getClass().getSimpleName() + "#" + v.getId();
        }
    }

    /** Saves the screen as a PNG: each visible window at its place, activities' windows below dialogs and popups, system windows (overlays) above. */
    public void capture(String strFichier) throws Exception
    {
        List<View> lst = fenetres();
        lst.sort(Comparator.comparingInt(v -> {
            int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
            return type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? 1 : 2;
        }));
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        for (View v : lst)
        {
            // Placed as the window manager places it: its gravity and offsets on the display.
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            Rect r = new Rect();
            Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, r);
            c.save();
            c.translate(r.left, r.top);
            v.draw(c);
            c.restore();
        }
        try (FileOutputStream out = new FileOutputStream(strFichier))
        {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plays one step line. */
    public void joue(String strLigne) throws Exception
    {
        String l = strLigne.trim();
        if (l.isEmpty() || l.startsWith("#"))
            return;
        String[] p = l.split("\\s+", 3);
        System.out.println("[appareil] > " + l);
        switch (p[0])
        {
            case "tap": touche(p[1]); break;
            case "long": toucheLongtemps(p[1]); break;
            case "double": toucheDeuxFois(p[1]); break;
            case "swipe": glisse(p[1], !"right".equals(p[2])); break;
            case "taptext": toucheTexte(l.substring(8).trim()); break;
            case "pick": choisis(p[1], p[2]); break;
            case "type": tape(p[1], p.length > 2 ? p[2] : ""); break;
            case "wait": attends(Long.parseLong(p[1])); break;
            case "back": retour(); break;
            case "enter": entree(p[1]); break;
            case "print": System.out.print(ecran()); break;
            case "screenshot": capture(p[1]); break;
            case "gps": gps(Double.parseDouble(p[1]), Double.parseDouble(p[2].split("\\s+")[0]),
                    p[2].split("\\s+").length > 1 ? Float.parseFloat(p[2].split("\\s+")[1]) : 0f); break;
            case "pair":
                String[] q = l.split("\\s+");
                String strAdresse = q.length > 2 && !q[2].startsWith("class=") ? q[2] : null;
                android.bluetooth.BluetoothDevice d = appaire(q[1], strAdresse);
                if (shadowOf(d).getPin() != null)
                    System.out.println("[appareil] " + q[1] + " appairé avec le code " + new String(shadowOf(d).getPin(), StandardCharsets.UTF_8));
                if (q[q.length - 1].startsWith("class="))
                    shadowOf(d).setBluetoothClass(classe(Integer.parseInt(q[q.length - 1].substring(6), 16)));
                break;
            case "host": heberge(); break;
            case "home": arriere(); break;
            case "front": devant(); break;
            case "ioio":
                stubs.ioio.PlaqueIOIO b = plaque();
                if (p.length > 2)
                    b.pin(Integer.parseInt(p[1]), "1".equals(p[2]));
                break;
            case "ls":
                java.io.File[] lst = new java.io.File(app.getFilesDir(), p[1]).listFiles();
                for (java.io.File f : lst == null ? new java.io.File[0] : lst)
                    System.out.println("[fichiers] " + p[1] + "/" + f.getName() + " " + f.length() + " octets, "
                            + (System.currentTimeMillis() - f.lastModified()) / 86400000 + " jours");
                break;
            case "touch":
                java.io.File f = new java.io.File(app.getFilesDir(), p[1]);
                f.getParentFile().mkdirs();
                f.createNewFile();
                f.setLastModified(System.currentTimeMillis() - Long.parseLong(p[2]) * 86400000);
                break;
            case "read": System.out.println("[" + p[1] + "] " + recu(p[1]).replaceAll("[\\x00-\\x09\\x0b-\\x1f]", ".")); break;
            case "device": envoie(p[1], p[2].startsWith("hex:") ? hex(p[2].substring(4)) : p[2].replace("\\r", "\r").replace("\\n", "\n").getBytes(StandardCharsets.ISO_8859_1)); break;
            case "broadcast":
                Intent i = new Intent(p[1]);
                if (p.length > 2)
                    for (String x : p[2].split("\\s+"))
                        extra(i, x);
                diffuse(i);
                break;
            default: throw new IllegalArgumentException("étape inconnue: " + l);
        }
    }

    /** name=value (string), name:int=1, name:long=1, name:bool=true, name:double=1.5, name:device=NAME */
    public void extra(Intent i, String strExtra)
    {
        String[] kv = strExtra.split("=", 2);
        String[] nt = kv[0].split(":", 2);
        String t = nt.length > 1 ? nt[1] : "str";
        switch (t)
        {
            case "int": i.putExtra(nt[0], Integer.parseInt(kv[1])); break;
            case "long": i.putExtra(nt[0], Long.parseLong(kv[1])); break;
            case "bool": i.putExtra(nt[0], Boolean.parseBoolean(kv[1])); break;
            case "double": i.putExtra(nt[0], Double.parseDouble(kv[1])); break;
            case "device": i.putExtra(nt[0], proche(kv[1])); break;
            default: i.putExtra(nt[0], kv[1]);
        }
    }

    // ---- the system's part for the services the app starts; the paired Bluetooth devices ----

    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> m_lstServices = new java.util.HashMap<>();
    private boolean m_bolServices = false;
    private int m_intDemarrages = 0;

    private ActivityController<? extends Activity> m_objArriere;

    /** The app sent to the background (the home button, or an outside app in front): its screen left, paused and stopped, hidden. */
    public void arriere()
    {
        for (ActivityController<? extends Activity> c : m_lstActivite)
            if (c.get() == actuelle())
                m_objArriere = c;
        m_objArriere.userLeaving().pause().stop();
        m_objArriere.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        attends(0);
    }

    /** The app brought back to the front: the screen it left shown again and resumed. */
    public void devant()
    {
        if (m_objArriere == null)
            return;
        m_objArriere.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        m_objArriere.restart().resume();
        m_objArriere = null;
        attends(0);
    }

    private stubs.ioio.PlaqueIOIO m_objPlaque;
    private ioio.lib.util.IOIOLooper m_objBoucle;

    /** The IOIO board stand-in connected to the IOIO service, as the library hands a board to the service's looper; the looper then runs in attends. */
    public stubs.ioio.PlaqueIOIO plaque() throws Exception
    {
        if (m_objPlaque == null)
        {
            m_objPlaque = new stubs.ioio.PlaqueIOIO();
            m_objBoucle = ((ioio.lib.util.android.IOIOService) service(jalnora.SIV.Service.SIV_IOIOService.class)).createIOIOLooper("plaque", null);
            m_objBoucle.setup(m_objPlaque.ioio());
            attends(0);
        }
        return m_objPlaque;
    }

    /** A process with only this service of jalnora.SIV.Service started, as the system restarts a sticky one. */
    public void demarreService(String strNom)
    {
        heberge();
        app.startService(new Intent().setClassName(app, "jalnora.SIV.Service." + strNom));
        attends(0);
    }

    /** From now on the services the app starts are created and started, and a bound one answers through its binder (created at the first call when it was only bound). */
    public void heberge()
    {
        if (m_bolServices)
            return;
        m_bolServices = true;
        try
        {
            for (android.content.pm.ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services)
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClassName(app.getPackageName(), si.name),
                        new android.content.ComponentName(app.getPackageName(), si.name), new Lien(si.name));
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized org.robolectric.android.controller.ServiceController<? extends android.app.Service> controleur(String strClasse)
    {
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = m_lstServices.get(strClasse);
        if (c == null)
        {
            try
            {
                c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(strClasse), new Intent().setClassName(app.getPackageName(), strClasse));
                c.get().onCreate(); // without the controller's idling: this may run inside a binder call made from the main looper
            }
            catch (ClassNotFoundException ex)
            {
                throw new IllegalStateException(ex);
            }
            m_lstServices.put(strClasse, c);
        }
        return c;
    }

    /** The running service of this class (created if needed). */
    public android.app.Service service(Class<? extends android.app.Service> cls)
    {
        return controleur(cls.getName()).get();
    }

    /** What bindService hands the app: calls go to the service's own binder. */
    private class Lien extends android.os.Binder
    {
        private final String m_strClasse;
        private android.os.IBinder m_objBinder;

        Lien(String strClasse) { m_strClasse = strClasse; }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            synchronized (this)
            {
                if (m_objBinder == null)
                    m_objBinder = controleur(m_strClasse).get().onBind(new Intent().setClassName(app.getPackageName(), m_strClasse));
            }
            return m_objBinder.transact(code, data, reply, flags);
        }
    }

    private final java.util.Map<String, android.bluetooth.BluetoothDevice> m_lstProches = new java.util.HashMap<>();

    /** The Bluetooth device of this name near the phone: the one already seen, else a new one, not paired. */
    public android.bluetooth.BluetoothDevice proche(String strNom)
    {
        return m_lstProches.computeIfAbsent(strNom, n ->
        {
            android.bluetooth.BluetoothDevice d = org.robolectric.shadows.ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:66:%02X", m_lstProches.size() + 1));
            shadowOf(d).setName(n);
            return d;
        });
    }

    /** A Bluetooth device paired with the phone (its services hosted): the one of that name near it, if any. */
    public android.bluetooth.BluetoothDevice appaire(String strNom, String strAdresse)
    {
        heberge();
        android.bluetooth.BluetoothAdapter ad = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        String a = strAdresse != null ? strAdresse : String.format("00:11:22:33:44:%02X", ad.getBondedDevices().size() + 1);
        android.bluetooth.BluetoothDevice d = m_lstProches.computeIfAbsent(strNom, n -> org.robolectric.shadows.ShadowBluetoothDevice.newInstance(a));
        shadowOf(d).setName(strNom);
        shadowOf(d).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        java.util.Set<android.bluetooth.BluetoothDevice> lst = new java.util.HashSet<>(ad.getBondedDevices());
        lst.add(d);
        shadowOf(ad).setBondedDevices(lst);
        shadowOf(ad).setEnabled(true);
        return d;
    }

    /** A Bluetooth class of device (e.g. 0x0680 a printer, 0x0404 a headset). */
    public static android.bluetooth.BluetoothClass classe(int intClasse)
    {
        try
        {
            java.lang.reflect.Constructor<android.bluetooth.BluetoothClass> c = android.bluetooth.BluetoothClass.class.getDeclaredConstructor(int.class);
            c.setAccessible(true);
            return c.newInstance(intClasse);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /** The connections the app has open to this device (waits until it opens one). */
    private List<org.robolectric.shadows.ShadowBluetoothSocket> sockets(String strNom)
    {
        for (android.bluetooth.BluetoothDevice d : android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBondedDevices())
            if (d.getName().equals(strNom))
            {
                long fin = System.currentTimeMillis() + 15000;
                List<org.robolectric.shadows.ShadowBluetoothSocket> lst = new ArrayList<>();
                while (lst.isEmpty() && System.currentTimeMillis() < fin)
                {
                    attends(100);
                    for (android.bluetooth.BluetoothSocket s : AppareilBluetooth.m_lstSockets.getOrDefault(d.getAddress(), new ArrayList<>()))
                        if (s.isConnected())
                            lst.add(org.robolectric.shadow.api.Shadow.extract(s));
                }
                if (lst.isEmpty())
                    throw new IllegalStateException("aucune connexion de l'app à " + strNom);
                return lst;
            }
        throw new IllegalArgumentException("appareil non appairé: " + strNom);
    }

    /** The device sends these bytes on each connection the app opened to it. */
    public void envoie(String strNom, byte[] b)
    {
        for (org.robolectric.shadows.ShadowBluetoothSocket s : sockets(strNom))
            try
            {
                s.getInputStreamFeeder().write(b);
                s.getInputStreamFeeder().flush();
            }
            catch (java.io.IOException ex)
            {
                // a connection the app has left
            }
        attends(0);
    }

    /** What the app has written to the device since the last call. */
    public String recu(String strNom) throws java.io.IOException
    {
        StringBuilder sb = new StringBuilder();
        for (org.robolectric.shadows.ShadowBluetoothSocket s : sockets(strNom))
        {
            byte[] b = new byte[s.getOutputStreamSink().available()];
            s.getOutputStreamSink().read(b, 0, b.length);
            sb.append(new String(b, StandardCharsets.ISO_8859_1));
        }
        return sb.toString();
    }

    /** "02 41 0A" -> bytes */
    public static byte[] hex(String strHex)
    {
        String[] p = strHex.trim().split("\\s+");
        byte[] b = new byte[p.length];
        for (int i = 0; i < p.length; i++)
            b[i] = (byte) Integer.parseInt(p[i], 16);
        return b;
    }

    // ---- the start command ----

    public static void main(String[] args)
    {
        List<String> extras = new ArrayList<>();
        for (int i = 0; i < args.length; i++)
        {
            switch (args[i])
            {
                case "--host": System.setProperty("appareil.host", args[++i]); break;
                case "--port": System.setProperty("appareil.port", args[++i]); break;
                case "--lookup": System.setProperty("appareil.lookup", args[++i]); break;
                case "--steps": System.setProperty("appareil.steps", args[++i]); break;
                case "--activity": System.setProperty("appareil.activity", args[++i]); break;
                case "--extra": extras.add(args[++i]); break;
                case "--refuse": System.setProperty("appareil.refuse", "true"); break;
                case "--vehicule": System.setProperty("appareil.vehicule", args[++i]); break;
                case "--serveur": System.setProperty("appareil.serveur", args[++i]); break;
                case "--service": System.setProperty("appareil.service", args[++i]); break;
                case "--log": System.setProperty("appareil.log", "true"); break;
                default: throw new IllegalArgumentException(args[i]);
            }
        }
        System.setProperty("appareil.extras", String.join("\n", extras));
        Result r = new JUnitCore().run(Session.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(shadows = {AppareilBluetooth.class, Installateur.class})
    public static class Session
    {
        @Test
        @SuppressWarnings("unchecked")
        public void joue() throws Exception
        {
            Appareil a = new Appareil(System.getProperty("appareil.host", "127.0.0.1"),
                    Integer.parseInt(System.getProperty("appareil.port", "9991")),
                    System.getProperty("appareil.lookup"), !Boolean.getBoolean("appareil.refuse"));
            if (System.getProperty("appareil.vehicule") != null)
                a.vehicule(System.getProperty("appareil.vehicule"), System.getProperty("appareil.serveur", "Compagnie Locale"));
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("jalnora.SIV." + System.getProperty("appareil.activity", "SplashScreen"));
            Intent intent = null;
            String strExtras = System.getProperty("appareil.extras", "");
            if (!strExtras.isEmpty())
            {
                intent = new Intent(Intent.ACTION_MAIN);
                for (String x : strExtras.split("\n"))
                    a.extra(intent, x);
            }
            if (System.getProperty("appareil.service") != null)
                a.demarreService(System.getProperty("appareil.service"));
            else
                a.demarre(cls, intent);
            String strSteps = System.getProperty("appareil.steps");
            if (strSteps != null)
                for (String l : Files.readAllLines(Paths.get(strSteps), StandardCharsets.UTF_8))
                    a.joue(l);
            else
                System.out.print(a.ecran());
        }
    }
}
