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
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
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
 *   tap ID | long ID | type ID TEXT | wait MS | back | print | screenshot FILE.png
 *   broadcast ACTION [name=value]... | gps LAT LON [SPEED_M_S]
 * Extras: name=value (string), name:int=1, name:long=1, name:bool=true, name:double=1.5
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
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            throw new IllegalStateException(ex);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // What a device's settings hold from the start
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 200);
    }

    /** A vehicle already configured (no first-configuration dialog). */
    public void vehicule(String strNo_Vehicule, String strServeur_Nom)
    {
        app.getSharedPreferences("SIV_Vehicule", Context.MODE_PRIVATE).edit()
                .putString("no_vehicule", strNo_Vehicule).putString("Serveur_Nom", strServeur_Nom).commit();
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
        while ((i = shadowOf(app).getNextStartedActivity()) != null)
        {
            if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName()))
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
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object global = wmg.getMethod("getInstance").invoke(null);
            Field f = wmg.getDeclaredField("mViews");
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

    public void touche(String strId)
    {
        View v = vue(strId);
        if (sous_le_doigt(v, false) == null)
        {
            doigt(v, 50);
            return;
        }
        v = sous_le_doigt(v, false);
        if (!v.performClick())
            System.out.println("[appareil] " + strId + ": aucun clic");
        attends(0);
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
        ((TextView) vue(strId)).setText(strTexte);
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

    /** Saves the topmost windows drawn together as a PNG. */
    public void capture(String strFichier) throws Exception
    {
        List<View> lst = fenetres();
        View base = lst.get(0);
        int w = Math.max(base.getWidth(), 1), h = Math.max(base.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        for (View v : lst)
        {
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            c.save();
            c.translate(pos[0], pos[1]);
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
            case "type": tape(p[1], p.length > 2 ? p[2] : ""); break;
            case "wait": attends(Long.parseLong(p[1])); break;
            case "back": retour(); break;
            case "print": System.out.print(ecran()); break;
            case "screenshot": capture(p[1]); break;
            case "gps": gps(Double.parseDouble(p[1]), Double.parseDouble(p[2].split("\\s+")[0]),
                    p[2].split("\\s+").length > 1 ? Float.parseFloat(p[2].split("\\s+")[1]) : 0f); break;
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

    /** name=value (string), name:int=1, name:long=1, name:bool=true, name:double=1.5 */
    public static void extra(Intent i, String strExtra)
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
            default: i.putExtra(nt[0], kv[1]);
        }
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
    public static class Session
    {
        @Test
        @SuppressWarnings("unchecked")
        public void joue() throws Exception
        {
            Appareil a = new Appareil(System.getProperty("appareil.host", "127.0.0.1"),
                    Integer.parseInt(System.getProperty("appareil.port", "9991")),
                    System.getProperty("appareil.lookup"), !Boolean.getBoolean("appareil.refuse"));
            if (Boolean.getBoolean("appareil.log"))
                org.robolectric.shadows.ShadowLog.stream = System.out;
            if (System.getProperty("appareil.vehicule") != null)
                a.vehicule(System.getProperty("appareil.vehicule"), "Compagnie Locale");
            if (Boolean.getBoolean("appareil.log"))
                org.robolectric.shadows.ShadowLog.stream = System.out;
            if (System.getProperty("appareil.vehicule") != null)
                a.vehicule(System.getProperty("appareil.vehicule"), "Compagnie Locale");
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("jalnora.SIV." + System.getProperty("appareil.activity", "SplashScreen"));
            Intent intent = null;
            String strExtras = System.getProperty("appareil.extras", "");
            if (!strExtras.isEmpty())
            {
                intent = new Intent(Intent.ACTION_MAIN);
                for (String x : strExtras.split("\n"))
                    extra(intent, x);
            }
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
