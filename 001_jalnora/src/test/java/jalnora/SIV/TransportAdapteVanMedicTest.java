/*
 * Checks that a sequence whose script selects the VanMedic layout runs from boarding to its end
 * with no payment popup. Each tap waits for the server frame it must cause before the next tap is
 * made. The test then checks that no payment-mode frame was sent and that the sequence ends.
 */
package jalnora.SIV;

import static jalnora.SIV.TransportAdapteTest.touche;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.Module.modTransport_Adapte;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J24: the activity in progress in the VanMedic layout, which the sequence's Force_Interface_Special selects. */
@RunWith(RobolectricTestRunner.class)
public class TransportAdapteVanMedicTest
{
    @Test
    public void J24_activite_en_cours_VanMedic_sans_popup_de_paiement() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("ta_vanmedic")))
        {
            // Returns once the server has seen the exclusion-list request that follows log-in.
            Appareil a = TransportAdapteTest.connecte(s, "2580");
            a.touche("btnButton_Demarrer");
            // Each of these taps blocks until the named reply or frame is in the log, plus half a
            // second.
            touche(a, s, "btnMenu_Transport_Adapte", "Retourne_Sequence_Journee");
            touche(a, s, "adressedepart", "Retourne_Sequence\\(3\\)");
            touche(a, s, "btnDebute", "Change_Sequence_Statut_Vehicule\\(10\\) Sequence_ID\\(2\\)=556");
            // The view of the activity in progress must come from the VanMedic layout, not from
            // the standard one.
            assertEquals(R.layout.ta_activite_en_cours_vanmedic, modTransport_Adapte.objActivite_En_Cours.GetView().getId());
            assertTrue(a.ecran(), a.ecran().contains("Gilles Bouchard"));
            // on board without choosing a payment mode: the VanMedic layout has no payment popup
            String[] f = {"Envoi_Arrive_Sequence_Data\\(14\\) SequenceData_ID\\(41\\)=9101 Type_Adresse\\(88\\)=1", "Termine_Sequence_Data\\(5\\) SequenceData_ID\\(41\\)=9101 Type_Adresse\\(88\\)=1",
                    "Envoi_Arrive_Sequence_Data\\(14\\) SequenceData_ID\\(41\\)=9101 Type_Adresse\\(88\\)=2", "Termine_Sequence_Data\\(5\\) SequenceData_ID\\(41\\)=9101 Type_Adresse\\(88\\)=2"};
            // Four car-button taps for data 9101, in this order: arrival at the origin (type 1),
            // origin done, arrival at the destination (type 2), destination done.
            for (String r : f)
            {
                touche(a, s, "btnvoiture", r);
                // Gives the screen time to move to the next step before the next tap.
                a.attends(1200);
            }
            // No payment-mode frame of any kind may have gone out.
            assertTrue(s.log(), !s.log().contains("Change_Mode_Paiement("));
            assertTrue(a.attendsServeur(s, "Termine_Sequence\\(4\\) Sequence_ID\\(2\\)=556", 3000) != null);
        }
    }
}
