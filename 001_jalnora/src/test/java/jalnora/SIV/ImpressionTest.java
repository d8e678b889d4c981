package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.AppareilBluetooth;
import jalnora.SIV.appareil.Serveur;

/** J31: printing on the paired Bluetooth printer named in the log-in's printer list (driver 9753). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class ImpressionTest
{
    private static final String IMPRIMANTE = "SIV-Imprimante";
    private Appareil a;

    /** What reaches the printer until it holds this text (ESC/POS bytes read as ISO-8859-1). */
    private String papier(String strTexte) throws Exception
    {
        String p = "";
        long fin = System.currentTimeMillis() + 20000;
        while (!p.contains(strTexte) && System.currentTimeMillis() < fin)
        {
            a.attends(300);
            p += a.recu(IMPRIMANTE);
        }
        assertTrue(p, p.contains(strTexte));
        return p;
    }

    private void connecte(Serveur s, String strCode)
    {
        a.tape("txtCode_Authentification", strCode);
        int n = s.log().split("Authentification_OK", -1).length;
        a.touche("btnAuthentification_OK");
        long fin = System.currentTimeMillis() + 10000;
        while (s.log().split("Authentification_OK", -1).length == n && System.currentTimeMillis() < fin)
            a.attends(200);
        a.attends(1000);
    }

    @Test
    public void J31_recu_page_test_jeu_de_caracteres_et_recherche_imprimante() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("6666", "Compagnie Locale");
            // A printer (class imaging/printer) and a headset (audio/headset)
            shadowOf(a.appaire(IMPRIMANTE, null)).setBluetoothClass(Appareil.classe(0x0680));
            shadowOf(a.appaire("Casque-1", null)).setBluetoothClass(Appareil.classe(0x0404));
            a.demarre(SplashScreen.class, null);
            assertNotNull(a.attendsServeur(s, "Message_Bonjour_Serveur", 20000));

            // The mistake: driver 1234's log-in names no printer, so the test page is not sent
            connecte(s, "1234");
            OptionTest.options(a, "cmdImprimante");
            a.touche("btnImprimanteTest");
            a.attends(2000);
            assertFalse(a.ecran().contains("Page de test"));
            a.touche("btn_ok");
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Logout");

            // Driver 9753's log-in names the printer: a receipt for an amount
            connecte(s, "9753");
            OptionTest.options(a, "cmdImprimer_Recu");
            OptionTest.invite(a, "12.5");
            String p = papier("Montant du recu");
            assertTrue(p, p.matches("(?s).*Montant du recu: \\$?12[.,]50.*"));

            // The printer dialog: the test page in the default code page CP863 ('é' is 0x82), then in UTF-8
            OptionTest.options(a, "cmdImprimante");
            a.touche("btnImprimanteTest");
            p = papier("Right");
            assertTrue(a.ecran().contains("Page de test envoyée"));
            assertTrue(p, p.contains("Page test") && p.contains("\u001b\u0061\u0001") && p.contains("\u001d(k") && p.contains("\u0082") && !p.contains("\u00c3\u00a9"));
            ((Spinner) a.vue("spinnerCharset")).setSelection(1);
            a.attends(0);
            a.touche("btnImprimanteTest");
            p = papier("Right");
            assertTrue(p, p.contains("\u00c3\u00a9"));

            // The search dialog lists the paired printers named in the list, not the other devices
            a.touche("btnRechercheImprimante");
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains(IMPRIMANTE));
            assertFalse(ecran, ecran.contains("Casque-1"));
        }
    }
}
