package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.AppareilBluetooth;
import jalnora.SIV.appareil.Serveur;
import stubs.ptt.ServeurPTT;

/** J32: push-to-talk (driver 9753, whose PTT_URL is the PTT stand-in on its default port). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class PTTTest
{
    private Appareil a;
    private ServeurPTT p;

    /** The finger on the popup's talk button (down) or lifted (up). */
    private void doigt(boolean bolBas)
    {
        View v = a.vue("cmdPTT");
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, bolBas ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        a.attends(0);
    }

    /**
     * A swipe to the right from the left edge (x under 100): the start button and the dome icon take
     * the touches at the edge, so the finger comes down in the title bar's gap just after the dome.
     */
    private void glisseBordGauche()
    {
        View d = a.vue("imgdome");
        int[] pos = new int[2];
        d.getLocationInWindow(pos);
        float x = pos[0] + d.getWidth() + 2, y = 1;
        assertTrue(x < 100);
        View w = a.actuelle().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 150, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 300, y, 0));
        a.attends(0);
    }

    private int fois(String strTexte)
    {
        return p.Log().split(java.util.regex.Pattern.quote(strTexte), -1).length - 1;
    }

    /** Does the action, then lets the app run until the PTT stand-in's log holds the text once more. */
    private void puis(String strTexte, Runnable action)
    {
        int n = fois(strTexte);
        action.run();
        long fin = System.currentTimeMillis() + 10000;
        while (fois(strTexte) <= n && System.currentTimeMillis() < fin)
            a.attends(100);
        assertTrue(strTexte + "\n" + p.Log(), fois(strTexte) > n);
    }

    private String info()
    {
        return ((TextView) a.vue("txtInfo")).getText().toString();
    }

    @Test
    public void J32_demande_refusee_puis_parole_bouton_touche_et_micro_bluetooth() throws Exception
    {
        ByteArrayOutputStream joue = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((piste, b, format) -> { synchronized (joue) { joue.write(b, 0, b.length); } });
        try (Serveur s = new Serveur(""); ServeurPTT ptt = new ServeurPTT("julie@taxi.test", "jeton-109", true))
        {
            p = ptt;
            p.Demarrer(47292);
            a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            a.appaire("Savox-1", null);
            a.demarre(SplashScreen.class, null);
            assertNotNull(a.attendsServeur(s, "Message_Bonjour_Serveur", 20000));
            a.tape("txtCode_Authentification", "9753");
            puis("\"s\":\"logged_in\"", () -> a.touche("btnAuthentification_OK"));

            // The left-edge swipe opens the popup; a release asks for the floor, the driver confirms
            glisseBordGauche();
            doigt(true);
            doigt(false);
            // The mistake: the dispatcher refuses; a press then asks nothing
            puis("\"response_type\":\"refused\"", () -> a.touche("btnOK"));
            a.attends(300);
            assertEquals(a.app.getString(R.string.PTT_Request_Refused), info());
            doigt(true);
            doigt(false);
            a.attends(500);
            assertEquals(0, fois("comm_start"));

            // Asked again, accepted: the screen button held talks, the dispatcher says it back, it is played
            p.Refuser(false);
            puis("\"response_type\":\"accepted\"", () -> a.touche("btnOK"));
            a.attends(500);
            assertTrue(info(), info().contains("Répartiteur"));
            puis("<< audio", () -> doigt(true));
            a.attends(1000);
            puis(">> audio", () -> doigt(false));
            a.attends(1000);
            synchronized (joue) { assertTrue("joué: " + joue.size(), joue.size() > 0 && !java.util.Arrays.equals(joue.toByteArray(), new byte[joue.size()])); }

            // The headset key: a press starts talking, the next one stops
            for (String strCommande : new String[] { "\"c\":\"comm_start\"", "\"c\":\"comm_stop\"" })
                puis(strCommande, () -> {
                    a.actuelle().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    a.actuelle().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    a.attends(1000);
                });

            // The Bluetooth microphone's button line
            puis("\"c\":\"comm_start\"", () -> a.envoie("Savox-1", "+PTT=P\r\n".getBytes()));
            a.attends(1000);
            puis("\"c\":\"comm_stop\"", () -> a.envoie("Savox-1", "+PTT=R\r\n".getBytes()));
            System.out.println(p.Log());
        }
    }
}
