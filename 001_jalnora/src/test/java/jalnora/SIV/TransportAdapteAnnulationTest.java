/*
 * Checks that a door-cancellation button configured by the server turns itself off once used. A
 * configuration line is appended to the paratransit script. The driver is then taken to the first
 * stop's arrival, where configured button 1 is pressed and confirmed. The test waits for the
 * cancellation frame and then checks that the button is disabled.
 */
package jalnora.SIV;

import static jalnora.SIV.ZonageTest.joue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J24 with the cancellation buttons of scheme Schema_1 (own JVM): a button whose entry asks it is disabled once its door cancellation is confirmed and sent. */
@RunWith(RobolectricTestRunner.class)
public class TransportAdapteAnnulationTest
{
    @Test
    public void J24_bouton_d_annulation_configure() throws Exception
    {
        // Schema_1 holds one button, number 1, for boarding, with
        // Desactive_Si_Annulation_Porte_Envoye set to 1, which is the flag under test.
        String strConfiguration = "after 1000: General_CMD 0 Retour_Configuration_TA Liste_Message_Annulation_MDT_TA:list=[Type_Schema_Message_Annulation:str=\"Schema_1\" "
                + "Liste:list=[Type:str=\"TA\" Numero_Bouton:str=\"1\" Type_Activite:str=\"Embarquement\" Bouton_Text:str=\"Absent\" Bouton_Code:str=\"ABS\" Bouton_Message:str=\"Client absent\" Message_Confirmation:str=\"Client absent ?\" Desactive_Si_Annulation_Porte_Envoye:int=1]]\n";
        try (Serveur s = new Serveur(Serveur.script("ta") + strConfiguration))
        {
            Appareil a = TransportAdapteTest.connecte(s, "2580");
            // Starts the day, opens the first stop and arrives with the car button, then opens the
            // cancellation list, presses button 1 and confirms its message.
            joue(a, "tap btnButton_Demarrer", "tap btnMenu_Transport_Adapte", "wait 1500", "tap adressedepart", "wait 1500",
                    "tap btnDebute", "wait 1500", "tap btnvoiture", "wait 1700", "tap cmdCancellation", "wait 500", "tap cmdButton_1", "tap btnOK");
            // The door cancellation of sequence data 9001 must reach the server within 5 s; on
            // failure the whole server log is shown.
            assertNotNull(s.log(), a.attendsServeur(s, "Cancelle_Porte_Sequence_Data\\(8\\) SequenceData_ID\\(41\\)=9001", 5000));
            // Lets the app update the button after the frame goes out, before its state is read.
            a.attends(500);
            assertFalse(a.vue("cmdButton_1").isEnabled());
        }
    }
}
