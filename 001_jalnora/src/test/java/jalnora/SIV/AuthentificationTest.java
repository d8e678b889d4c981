package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/**
 * J3: the driver's log-in at the log-in dialog, with the technician code window before it. One app
 * start per JVM (a second onCreate of prjTaxiActivity closes the app), so one scenario.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthentificationTest
{
    private static void code(Appareil a, String strCode)
    {
        a.tape("txtCode_Authentification", strCode);
        a.touche("btnAuthentification_OK");
    }

    /** Long press on the log-in dialog's image, the code typed into the prompt, Enter. */
    private static void technicien(Appareil a, String strCode)
    {
        a.toucheLongtemps("imgCode");
        a.tape("*", strCode);
        a.entree("*");
        a.attends(300);
    }

    @Test
    public void J3_code_technicien_echec_HID_puis_connexion_et_log_exceptions() throws Exception
    {
        try (Serveur s = new Serveur(""))
        {
            Appareil a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
            a.vehicule("12", "Compagnie Locale");
            // Not the first run, and the previous run left its exception log
            a.app.getSharedPreferences("prjTaxiActivity", 0).edit().putBoolean("FIRST_TIME_APP_RUN", true).commit();
            File f = new File(a.app.getExternalFilesDir(null), "MAP/exception.log");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), "java.lang.IllegalStateException: plantage précédent".getBytes("UTF-8"));
            a.demarre(SplashScreen.class, null);
            assertNotNull(a.attendsServeur(s, "Message_Bonjour_Serveur", 20000));

            // Technician window: the vehicle-change button, then the vehicle switched from the log-in dialog
            technicien(a, "2223774253");
            assertTrue(a.ecran().contains("txtMessage: Bouton changement de véhicule activé"));
            a.touche("btnOK");
            a.touche("btnAuthentification_Changement_Vehicule_Adapte");
            assertNotNull(a.attendsServeur(s, "Message_Bonjour_Serveur.*No_Vehicule\\(90\\)=\"12A\"", 20000));
            assertTrue(a.ecran().contains("connect_lbl: Connexion - 12A"));
            a.touche("btnOK");

            // Its codes of the hour: configuration, vehicle only, screen capture
            Calendar c = objGlobal.objMain.Recupere_Datetime_Courant();
            int m = c.get(Calendar.MONTH) + 1, h = c.get(Calendar.HOUR_OF_DAY);
            technicien(a, m + "5099944" + h);
            assertTrue(a.ecran().contains("txtServeur: Compagnie Locale"));
            a.tape("txtVehicule", "14");
            a.touche("btnOK");
            assertNotNull(a.attendsServeur(s, "No_Vehicule\\(90\\)=\"14\"", 20000));
            technicien(a, m + "" + h + "2663448");
            a.tape("txtVehicule", "15");
            a.touche("btnOK");
            assertNotNull(a.attendsServeur(s, "No_Vehicule\\(90\\)=\"15\"", 20000));
            technicien(a, m + "2278873" + h);
            assertTrue(a.ecran().contains("txtMessage: Capture d'écran activé"));
            a.touche("btnOK");

            // A wrong code: the server's text is shown
            code(a, "0000");
            assertNotNull(a.attendsServeur(s, "Authentification_Echec\\(2\\) Valeur\\(254\\)=\"Code invalide\"", 10000));
            a.attends(300);
            assertTrue(a.ecran().contains("txtMessage: Code invalide"));
            a.touche("btnOK");

            // HID: the authorisation code is asked; a wrong one is refused, the right one logs in
            code(a, "4321");
            assertNotNull(a.attendsServeur(s, "Authentification_Echec_HID\\(3\\)", 10000));
            a.attends(300);
            a.touche("btnOK");
            assertTrue(a.ecran().contains("alertTitle: Code d'autorisation"));
            a.tape("*", "1111");
            a.entree("*");
            assertNotNull(a.attendsServeur(s, "Authentification_Echec_HID_CodeErrone", 10000));
            a.attends(300);
            assertTrue(a.ecran().contains("txtMessage: Le code HID est erroné."));
            a.touche("btnOK");
            code(a, "4321");
            for (int i = 0; i < 100 && s.log().split("Echec_HID\\(3\\)", -1).length < 3; i++)
                a.attends(100);
            a.attends(300);
            a.touche("btnOK");
            a.tape("*", "9999");
            a.entree("*");
            assertNotNull(a.attendsServeur(s, "Autorisation_Code\\(5\\)=\"9999\"", 10000));
            assertNotNull(a.attendsServeur(s, "Authentification_OK", 10000));

            // After the log-in: the subscription and the configuration asked, the exception log sent once
            assertNotNull(a.attendsServeur(s, "Envoi_LogErreur\\(4\\) Message\\(6\\)=\"Exceptions Exterieur\" Stacktrace\\(7\\)=\"java.lang.IllegalStateException: plantage précédent\"", 10000));
            assertNotNull(s.attend("Abonnement_Position_Accrochage\\(22\\) Abonnement\\(40\\)=true", 0));
            assertNotNull(s.attend("Demande_Configuration\\(102\\)", 0));
            assertTrue(!f.exists());
            assertTrue(!a.ecran().contains("btnAuthentification_OK"));
        }
    }
}
