/*
 * Checks the vehicle distribution by zone and taking a call in a zone, reusing ZonageTest's
 * connecte (vehicle 12, driver 8642), joue and compte against a Serveur from the "zones" script.
 * The list first shows only zones with waiting calls; the "all" filter adds zone 7. A long press
 * on a zone asks for that zone's full vehicle list. Two taps on a zone then ask to take a call
 * there, and a second take soon after is refused with nothing more sent.
 */
package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static jalnora.SIV.ZonageTest.compte;
import static jalnora.SIV.ZonageTest.connecte;
import static jalnora.SIV.ZonageTest.joue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J11: vehicles by zone and a call taken in a zone (driver 8642). Each test class runs in its own JVM: the app keeps its state in statics. */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest
{
    @Test
    public void J11_zones_vehicules_et_prise_dans_un_zonage() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("zones")))
        {
            Appareil a = connecte(s);
            joue(a, "tap btnDistribution_Vehicule", "wait 800");
            String ecran = a.ecran();
            // Only the zones with waiting calls until "all" is chosen
            assertTrue(ecran, ecran.contains("txtNo_Zonage: 12") && ecran.contains("lblVehicule: 12\r\n34") && !ecran.contains("txtNo_Zonage: 7"));
            joue(a, "tap radioFiltre_Tous");
            assertTrue(a.ecran().contains("txtNo_Zonage: 7"));

            joue(a, "long txtNo_Zonage", "wait 800");
            // The request names the zone by its id "501", while the screen shows it by number 12.
            assertNotNull(s.attend("Demande_Liste_Vehicule_Complet_Zonage\\(180\\) Zonage_ID\\(21\\)=\"501\"", 0));
            ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtTitre: Liste véhicules pour 12") && ecran.contains("[Van]"));

            // Two taps on the same zone row lead to the confirmation prompt.
            joue(a, "tap btnRecu", "tap txtNo_Zonage", "tap txtNo_Zonage");
            assertTrue(a.ecran().contains("Confirmer la prise d'un appel au zonage [12]"));
            joue(a, "tap btnOK");
            assertNotNull(a.attendsServeur(s, "Demande_Prise_Appel_Attente\\(22\\) Zonage_ID\\(19\\)=501", 5000));

            joue(a, "wait 500", "tap txtNo_Zonage", "tap txtNo_Zonage");
            assertTrue(a.ecran().contains("seulement dans  5 minutes"));
            // compte counts matches over the whole log: 1 means the refused second take sent no
            // request.
            assertEquals(1, compte(s, "Demande_Prise_Appel_Attente"));
        }
    }

}
