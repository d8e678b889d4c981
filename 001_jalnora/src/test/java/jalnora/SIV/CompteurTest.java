package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J15: the virtual meter of a call fed by GPS fixes, its fare shown and sent (driver 8642). */
@RunWith(RobolectricTestRunner.class)
public class CompteurTest
{
    @Test
    public void J15_compteur_virtuel_affiche_et_envoye_montant_sous_le_minimum_refuse() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("compteur")))
        {
            Appareil a = ZonageTest.connecte(s);
            a.gps(45.5500, -73.7200, 0);
            assertNotNull(a.attendsServeur(s, "Retourne_Appel\\(2\\) Appel_ID\\(10\\)=6001", 8000));
            ZonageTest.joue(a, "wait 500", "tap btnEmbarquement_Client", "tap btnOK", "wait 1500");
            assertNotNull(s.attend("Statut_du_Vehicule\\(92\\)=30", 0));
            // 550 m at 54 km/h, then a stop: 3,45 $ + 0,56 km x 1,70 $ + the waiting minutes x 0,63 $
            for (int i = 1; i <= 5; i++)
            {
                a.gps(45.5500 + i * 0.001, -73.7200, i < 5 ? 15 : 0);
                a.attends(1000);
            }
            a.attends(2000);
            String ecran = a.ecran();
            assertTrue(ecran, ecran.matches("(?s).*txtTaximetre: 4,[45][05]\\$.*"));

            // An amount under the starting fare: its message, no amount sent
            ZonageTest.joue(a, "tap btnArgent", "type * 2", "enter *");
            assertTrue(a.ecran().contains("Le montant minimum est de $3.45"));
            a.attends(500);
            assertEquals(0, ZonageTest.compte(s, "Envoi_Montant_Argent_Appel"));

            ZonageTest.joue(a, "tap btnOK", "tap btnArgent", "type * 25", "enter *");
            assertNotNull(a.attendsServeur(s, "Principal\\(176\\)=1", 10000));
            // The route matching goes to this machine's stand-in (setting Serveur_Recherche)
            assertNotNull(s.attend("HTTP GET /match/v1/driving/-73.72,45.55;.* -> 200", 0));
            assertNotNull(s.attend("Envoi_Montant_Argent_Appel\\(80\\) Appel_ID\\(10\\)=6001 Montant_Taximetre\\(150\\)=25.0 Montant_Taximetre_Virtuel\\(152\\)=4\\.[45]", 0));
            assertNotNull(s.attend("Montant\\(173\\)=4\\.[45]\\d* Nombre_KM\\(174\\)=0\\.5[56]\\d* Nombre_Minute\\(175\\)=0\\.\\d+ Principal\\(176\\)=1", 0));
        }
    }
}
