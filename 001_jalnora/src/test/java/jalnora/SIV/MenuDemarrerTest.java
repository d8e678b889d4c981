package jalnora.SIV;

import static jalnora.SIV.StatutTest.apres;
import static jalnora.SIV.StatutTest.connecte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/**
 * J6: the vehicle calendar, the screen lock while moving (driver 7531: at 20 km/h, after 1 s),
 * the start menu's home and log-out (vehicle 6666 has Logout), the log-in dialog's cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDemarrerTest
{
    @Test
    public void J6_calendrier_verrouillage_accueil_logout_annuler() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("menu_demarrer")))
        {
            Appareil a = connecte(s, "6666", "7531");

            a.touche("txtDate");
            a.touche("cmdChoisir");
            assertTrue(objGlobal.strDate_Courante.matches("\\d{4}/\\d\\d/\\d\\d"));
            assertTrue(a.ecran().contains("txtDate: " + objGlobal.strDate_Courante.replace("/", "-") + "\n"));
            a.touche("txtDate");
            a.touche("cmdAujourdhui");
            assertEquals("", objGlobal.strDate_Courante);

            // The accepted call's address is the destination the lock needs
            assertNotNull(apres(a, s, 0, ">> Comm_Serveur.*Ajout_Appel_Repartition"));
            a.attends(500);
            a.touche("btnOK");
            assertNotNull(apres(a, s, 0, ">> Repartition.*Retourne_Appel"));
            a.attends(1000);
            assertNotNull(objGlobal.objMain.getPointToNavigate());

            // 18 km/h is under the 20 km/h threshold: no lock; 54 km/h locks; 7 km/h unlocks
            a.gps(45.55, -73.72, 5);
            a.attends(2500);
            assertFalse(s.log().contains("Envoi_Verrouillage_Ecran"));
            a.gps(45.551, -73.72, 15);
            assertNotNull(apres(a, s, 0, "<< General_CMD.*Envoi_Verrouillage_Ecran.*Verouillage\\(252\\)=true Raison\\(253\\)=\"Vitesse \\[54"));
            a.attends(300);
            assertTrue(objGlobal.viewBloquer_Ecran.isShowing());
            assertEquals(View.VISIBLE, objGlobal.objMain.findViewById(R.id.imgCadenas).getVisibility());
            a.gps(45.552, -73.72, 2);
            assertNotNull(apres(a, s, 0, "<< General_CMD.*Envoi_Verrouillage_Ecran.*Verouillage\\(252\\)=false"));
            a.attends(300);
            assertFalse(objGlobal.viewBloquer_Ecran.isShowing());

            // Home: the call screen gives way to the main screen, the destination is cleared
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Accueil");
            assertTrue(a.ecran().contains("btnRecherche_Adresse"));
            assertNull(objGlobal.objMain.getPointToNavigate());

            // Log-out: sent, the log-in dialog again; its cancel closes the app
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Logout");
            assertNotNull(apres(a, s, 0, "<< General_CMD.*Envoi_Logout"));
            a.vue("txtCode_Authentification");
            a.touche("btnAuthentification_Cancel");
            a.attends(300);
            assertTrue(objGlobal.objMain.isFinishing() || objGlobal.objMain.isDestroyed());
        }
    }
}
