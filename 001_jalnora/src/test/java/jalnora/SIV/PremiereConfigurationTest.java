package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J2: the first configuration: the company code checked through the stand-in's look-up, then the vehicle. */
@RunWith(RobolectricTestRunner.class)
public class PremiereConfigurationTest
{
    @Test
    public void J2_code_compagnie_errone_puis_valide_et_numero_de_vehicule() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            // No server and no vehicle known: only the look-up gives them
            Appareil a = new Appareil("", 0, s.lookup(), true);
            // The preferences are read directly so each step can check what was stored: nothing
            // after the wrong code, the host and port after the valid one, the vehicle number
            // after the connection.
            SharedPreferences p = a.app.getSharedPreferences("SIV_Vehicule", 0);
            a.demarre(SplashScreen.class, null);
            a.attends(3000);
            assertTrue(a.ecran().contains("txtServeur: Serveur Demo"));

            a.touche("txtServeur");
            a.tape("*", "2222222222");
            a.entree("*");
            assertNotNull(s.attend("HTTP GET /Recupere_SIV_Serveur_Info.php\\?Code=2222222222", 0));
            assertTrue(a.ecran().contains("txtServeur: Désolé ce code n'existe pas"));
            assertEquals("", p.getString("Serveur_Host", ""));

            a.touche("txtServeur");
            a.tape("*", "1111111111");
            a.entree("*");
            a.attends(300);
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtMessage: Compagnie Compagnie Locale activée"));
            assertTrue(ecran, ecran.contains("txtServeur: Compagnie Locale"));
            assertEquals("127.0.0.1", p.getString("Serveur_Host", ""));
            assertEquals("" + s.port, p.getString("Serveur_Port_1", ""));
            a.touche("btnOK");

            // No vehicle number: the dialog opens again, no connection
            a.touche("btnOK");
            a.attends(500);
            // No connection line in the log: without a vehicle number the app does not contact the
            // server.
            assertNull(s.attend("Connexion de", 0));
            assertTrue(a.ecran().contains("txtServeur: Compagnie Locale"));
            a.tape("txtVehicule", "12");
            a.touche("btnOK");
            // The greeting message carries the vehicle number just entered, and the connection
            // label shows it.
            assertNotNull(a.attendsServeur(s, "Message_Bonjour_Serveur.*No_Vehicule\\(90\\)=\"12\"", 20000));
            assertTrue(a.ecran().contains("connect_lbl: Connexion - 12"));
            assertEquals("12", p.getString("no_vehicule", ""));
        }
    }
}
