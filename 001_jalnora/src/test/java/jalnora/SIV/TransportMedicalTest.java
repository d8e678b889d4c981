/*
 * Plays one medical transport day against a Serveur built from the "tm" script, with an Appareil
 * logged in as driver 3690 through TransportAdapteTest.connecte. The test opens the day's route,
 * waits for the server's change event and confirms its message, then starts the route. It then
 * marks arrival and departure at both stops of route user 701. At the end it checks, in the
 * server's log, that the done flags came before the route's end, and that the screen shows the
 * start button again.
 */
package jalnora.SIV;

import static jalnora.SIV.TransportAdapteTest.touche;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J25: the medical transport (TM) day. */
@RunWith(RobolectricTestRunner.class)
public class TransportMedicalTest
{
    @Test
    public void J25_transport_medical_route_arrets_fin_et_avis_de_changement() throws Exception
    {
        // try-with-resources closes the Serveur whatever the outcome, so the next test can build
        // its own.
        try (Serveur s = new Serveur(Serveur.script("tm")))
        {
            Appareil a = TransportAdapteTest.connecte(s, "3690");
            a.touche("btnButton_Demarrer");
            touche(a, s, "btnMenu_Transport_Medical", "Retourne_Route_Journee");
            assertTrue(a.ecran(), a.ecran().contains("Numero_Route: TM-3"));
            // The patterns are regexes, so parentheses are escaped: "Retourne_Route\\(7\\)"
            // matches the literal text Retourne_Route(7).
            touche(a, s, "Adresse_Debut", "Retourne_Route\\(7\\)");
            assertTrue(a.ecran(), a.ecran().contains("Nom_Usager: Jeanne Dubois") && a.ecran().contains("Statut_Route: [ 2 sur 2 ]"));
            // the server's change notice for this route: the route is asked for again, OK confirms the notice
            assertNotNull(a.attendsServeur(s, "Event_Modification_TM", 12000));
            // The event only queues work on the app's main looper; these 1500 ms of attends let it
            // run so the notice is on screen.
            a.attends(1500);
            assertTrue(a.ecran(), a.ecran().contains("txtMessage: Modification d'un transport TM-3"));
            touche(a, s, "btnOK", "Confirmation_Message_Route\\(30\\) Route_ID\\(4\\)=77");
            touche(a, s, "btnDebute", "Change_Statut_Vehicule\\(10\\) Route_ID\\(4\\)=77 Statut_Vehicule\\(50\\)=1");
            assertTrue(a.ecran(), a.ecran().contains("txtStatut_Route: 1 sur 2"));
            // The order matters: each stop is arrived at before it is left, stop 1 before stop 2,
            // and the last departure leads to Termine_Route.
            for (String f : new String[] {"1 Deplacement_Arrive", "1 Deplacement_Depart", "2 Deplacement_Arrive", "2 Deplacement_Depart"})
            {
                touche(a, s, "btnvoiture", "Route_Usager_ID\\(6\\)=701 Type_Deplacement\\(70\\)=" + f);
                a.attends(1200);
            }
            // The returned line is not checked here; dansLOrdre below asserts on the whole log.
            a.attendsServeur(s, "Termine_Route\\(20\\) Route_ID\\(4\\)=77", 3000);
            TransportAdapteTest.dansLOrdre(s, "Deplacement_Depart_Fait\\(67\\)=true", "Deplacement_Arrive_Fait\\(66\\)=true", "Termine_Route\\(20\\) Route_ID\\(4\\)=77");
            a.attends(1500);
            assertTrue(a.ecran(), a.ecran().contains("btnDebute") && !a.ecran().contains("btnvoiture"));
        }
    }
}
