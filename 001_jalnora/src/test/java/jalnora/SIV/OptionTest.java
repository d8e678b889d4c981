/*
 * Runs the Options jobs J18 to J21 in turn on one app run for driver 5678, with a paired Bluetooth
 * printer prepared before the start. The jobs share one Appareil and one server log, so each later
 * job sees the screens and log lines the earlier ones left. The static helpers connecte, options
 * and invite are also called from other test classes.
 */
package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J18-J21: the Options menu, driver options, restrictions, panic button (driver 5678). */
@RunWith(RobolectricTestRunner.class)
public class OptionTest
{
    /** Logs driver 5678 in and closes the VAD window that this driver's options open. */
    static Appareil connecte(Serveur s)
    {
        Appareil a = Appareil.demarre(s, "12");
        a.connecte(s, "5678");
        // btnCancel is touched only once Liste_Transaction is in the log and a further second has
        // passed.
        assertNotNull(a.attendsServeur(s, "Liste_Transaction", 20000));
        a.attends(1000);
        a.touche("btnCancel");
        return a;
    }

    static void options(Appareil a, String strBouton)
    {
        a.touche("btnButton_Demarrer");
        a.touche("btnMenu_Options");
        a.touche(strBouton);
    }

    /** The driver types into the one-field prompt and validates: its OK button, or the keyboard's Enter. */
    static void invite(Appareil a, String strTexte)
    {
        // This takes the latest AlertDialog that Robolectric recorded, so the prompt must be the
        // last dialog opened.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        champ(d.getWindow().getDecorView()).setText(strTexte);
        if (d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE)
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            champ(d.getWindow().getDecorView()).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        a.attends(0);
    }

    /**
     * Depth-first search for the first EditText in the view tree. It returns null when there is
     * none, and invite then throws a NullPointerException on setText.
     */
    private static EditText champ(View v)
    {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                EditText e = champ(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    /**
     * Reads a field by reflection whatever its access. A null o reads a static field, as papier
     * does for the connection map. getDeclaredField sees only fields declared on c itself and
     * throws NoSuchFieldException otherwise.
     */
    private static Object champ(Class<?> c, Object o, String strNom) throws Exception
    {
        Field f = c.getDeclaredField(strNom);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A paired Bluetooth printer (imaging, printer: the class the app takes for one) whose name is in the list the server sends at log-in. */
    static void imprimante()
    {
        // Robolectric shadows name the device, set its class and make it the only bonded device.
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice imprimante = ad.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(imprimante).setName("SIV-Imprimante");
        shadowOf(imprimante).setBluetoothClass(Appareil.classe(1664));
        shadowOf(ad).setBondedDevices(Collections.singleton(imprimante));
    }

    /** What reached the printer until it holds this text (ESC/POS bytes read as ISO-8859-1). */
    @SuppressWarnings("unchecked")
    static String papier(Appareil a, String strTexte) throws Exception
    {
        // Polls every half second for up to 15 s and returns what it gathered even without the
        // text, so the caller's assertion shows what was received.
        long fin = System.currentTimeMillis() + 15000;
        String recu = "";
        while (!recu.contains(strTexte) && System.currentTimeMillis() < fin)
        {
            a.attends(500);
            // Both the library's static map and the connection's socket are read by reflection.
            // Until the app connects, either can be null, and that round reads nothing.
            Map<String, ?> m = (Map<String, ?>) champ(com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections.class, null, "m_mapConnexions");
            Object c = m.get("00:11:22:33:44:55");
            BluetoothSocket so = c == null ? null : (BluetoothSocket) champ(c.getClass(), c, "m_objSocket");
            if (so != null)
            {
                // The shadow socket's sink holds the bytes the app wrote. Reading available()
                // bytes consumes them, so each round appends only new output.
                InputStream in = shadowOf(so).getOutputStreamSink();
                byte[] b = new byte[in.available()];
                in.read(b);
                // ISO-8859-1 maps each byte to one char, so ESC/POS control bytes survive for
                // contains checks.
                recu += new String(b, StandardCharsets.ISO_8859_1);
            }
        }
        return recu;
    }

    /** The app starts once per JVM (statics, threads): the jobs run one after another on it. */
    @Test
    public void J18_a_J21_options() throws Exception
    {
        // The printer is bonded before the server and the app start.
        imprimante();
        try (Serveur s = new Serveur(Serveur.script("j18_j21")))
        {
            Appareil a = connecte(s);
            J18(a, s);
            J19_J20(a, s);
            J21(a, s);
        }
    }

    private void J18(Appareil a, Serveur s) throws Exception
    {
        {
            options(a, "cmdImprimer_Recu");
            // "12.5$" still prints "$12.50": the amount is read despite the sign and printed with
            // two decimals.
            invite(a, "12.5$");
            String recu = papier(a, "Montant du recu");
            assertTrue(recu, recu.contains("Montant du recu: $12.50") && recu.contains("No Voiture: 12"));

            // Supplier route: 7 characters sent upper-cased; any other length sends nothing
            options(a, "cmdRecuperer_Tournee_Fournisseur");
            // "ab12" has 4 characters and sends nothing. "abc1234" has 7 and goes out as "ABC" and
            // "1234".
            invite(a, "ab12");
            options(a, "cmdRecuperer_Tournee_Fournisseur");
            invite(a, "abc1234");
            String l = a.attendsServeur(s, "Recupere_Tournee_Fournisseur", 5000);
            assertTrue(l, l.contains("\"ABC\"") && l.contains("\"1234\""));
            // split gives one more piece than there are matches, so this counts exactly one
            // request, proving the 4-character entry sent none.
            assertEquals(1, s.log().split("Recupere_Tournee_Fournisseur\\(").length - 1);

            // Write-settings plugin: the raw package copied out and its install asked for
            options(a, "cmdLuminosite");
            a.vue("btnInstall_Plugin_Luminosite").performClick();
            Intent i = shadowOf(a.app).peekNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", i.getType());
            File apk = new File(i.getData().getPath());
            assertTrue(apk.getName().equals("siv_pluging_writesetting.apk") && apk.length() > 0);

            // Printer dialog: the density and the kept connection saved on OK
            options(a, "cmdImprimante");
            ((SeekBar) a.vue("seekbar_Density")).setProgress(5);
            a.touche("cbGarderConnexionImprimante");
            a.touche("btn_ok");
            SharedPreferences p = a.app.getSharedPreferences("SIV_Printer", 0);
            // The defaults 0 and false make the check fail if either key was never written.
            assertTrue(p.getInt("density", 0) == 5 && p.getBoolean("GarderConnexionImprimer", false));

            // Sound dialog: the bar sets the volume; released, the change is sent
            options(a, "cmdAjustement_Son");
            SeekBar b = (SeekBar) a.vue("seekbar_son_general");
            b.setProgress(3);
            ((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(b, "mOnSeekBarChangeListener")).onStopTrackingTouch(b);
            assertEquals(3, ((AudioManager) a.app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
            assertNotNull(a.attendsServeur(s, "Changement_Options_Chauffeur.*Volume_Son_General.*=3", 5000));
            a.touche("btn_ok");

            // Dump the log: asked first, then the device's log sent to the server, and told
            options(a, "cmdDumpLog");
            assertTrue(a.ecran().contains("Voulez-vous copier le journal ?"));
            a.touche("btnOK");
            assertNotNull(a.attendsServeur(s, "Envoi_LogErreur.*Dump_Log.*SIV_Debug", 5000));
            a.attends(500);
            assertTrue(a.ecran().contains("Le journal a été copié."));
            a.touche("btnOK");
        }
    }

    private void J19_J20(Appareil a, Serveur s) throws Exception
    {
        {
            options(a, "cmdOptions_Chaffeur");
            a.touche("tglRotation_Carte");
            assertNotNull(a.attendsServeur(s, "Changement_Options_Chauffeur\\(58\\) Rotation_Carte\\(54\\)=true", 5000));

            options(a, "cmdRestriction");
            assertNotNull(a.attendsServeur(s, ">> General_CMD.*Demande_Liste_Restriction", 5000));
            a.attends(1000);
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("lblVoiture: Capacité de la voiture: 4 passagers - Type de véhicule: Berline"));
            // The "\n  " joins match consecutive lines of the screen dump, so each answer label
            // must come right before its restriction, in this order.
            assertTrue(ecran, ecran.contains("lblAccepte: NON\n  lblRestriction: Animaux\n  lblAccepte: OUI\n  lblRestriction: Fauteuil roulant"));
        }
    }

    private void J21(Appareil a, Serveur s) throws Exception
    {
        {
            // The panic test screen: the button held there sends nothing
            options(a, "cmdTest_Bouton_Panique");
            // The result is not asserted: the call only gives the server's mode reply time to
            // arrive.
            a.attendsServeur(s, "Statut_Mode_Demande_Assistance\\(16\\)", 5000);
            a.attends(500);
            assertTrue(a.ecran().contains("lblMode: Bouton activé sur le serveur"));
            // The static GPIO event acts as the button: true holds it, false releases it.
            clsEvent.GPIO_Event_Bouton_Panic(true);
            a.attends(3500);
            assertNull(s.attend("Envoi_Demande_Assistance", 0));
            clsEvent.GPIO_Event_Bouton_Panic(false);

            // Held on the main screen: the request is sent once, the server ends it
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Accueil");
            clsEvent.GPIO_Event_Bouton_Panic(true);
            assertNotNull(a.attendsServeur(s, "Envoi_Demande_Assistance", 8000));
            clsEvent.GPIO_Event_Bouton_Panic(false);
            assertNotNull(a.attendsServeur(s, "Fin_Demande_Assistance", 5000));
            a.attends(1500);
            // Counts lines matching "<< General_CMD(10) #n Envoi_Demande_Assistance" for any n.
            // After the extra 1.5 s there must still be exactly one.
            assertEquals(1, s.log().split("<< General_CMD\\(10\\) #\\d+ Envoi_Demande_Assistance").length - 1);
        }
    }
}
