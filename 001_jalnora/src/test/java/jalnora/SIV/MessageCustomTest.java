/*
 * Plays a script that pushes custom messages, announcements and a waiting message. Four stacked
 * messages are answered in turn, and each reports its item ID with Valeur set by the button used.
 * The type 0 message is then read and confirmed as command #30. Announcement 9 arrives twice but
 * is shown and reported once. Command #31 is confirmed only after its message is opened from the
 * envelope button, which then leaves the screen.
 */
package jalnora.SIV;

import static jalnora.SIV.MessageTest.connecte;
import static jalnora.SIV.MessageTest.ecran;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J16: custom messages of each type, a waiting message behind the envelope button, general announcements. */
@RunWith(RobolectricTestRunner.class)
public class MessageCustomTest
{
    @Test
    public void J16_messages_custom_enveloppe_et_annonces() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("messages_custom")))
        {
            Appareil a = connecte(s);
            // Types 5, 4, 3, 2 on top of each other, then type 0 (shown at once)
            ecran(a, "Prenez le client du 12?");
            a.touche("btnCancel");
            // Cancel on the top message, item 85, reports Valeur false.
            assertNotNull(a.attendsServeur(s, "Message_Custom_Lu.*Module\\(23\\)=\"TA\" Item_ID\\(22\\)=85 Valeur\\(254\\)=false", 5000));
            // The next three answers alternate: OK for 84, Cancel for 83 and OK for 82, as the
            // three checks below expect.
            a.touche("btnOK");
            a.touche("btnCancel");
            a.touche("btnOK");
            assertNotNull(a.attendsServeur(s, "Message_Custom_Lu.*Item_ID\\(22\\)=84 Valeur\\(254\\)=true", 5000));
            assertNotNull(a.attendsServeur(s, "Message_Custom_Lu.*Item_ID\\(22\\)=83 Valeur\\(254\\)=false", 5000));
            assertNotNull(a.attendsServeur(s, "Message_Custom_Lu.*Item_ID\\(22\\)=82 Valeur\\(254\\)=true", 5000));
            ecran(a, "txtMessage: Travaux rue Principale");
            a.touche("btnOK");
            assertNotNull(s.attend("<< Confirmation_Commande_Recu\\(250\\) #30", 0));

            // The announcements: ID 9 twice is shown once, each one reported read
            ecran(a, "Routes glissantes");
            a.toucheTexte("OK");
            ecran(a, "Reunion lundi");
            a.toucheTexte("OK");
            assertNotNull(a.attendsServeur(s, "Lecture_Annonce_Generale.*ID\\(126\\)=10", 5000));
            // split gives one more piece than there are matches, so a length of 2 means the ID 9
            // report appears once.
            assertTrue(s.log().split("Lecture_Annonce_Generale\\(53\\) ID\\(126\\)=9").length == 2);

            // The waiting message behind the envelope, confirmed only once read
            assertNull(s.attend("<< Confirmation_Commande_Recu\\(250\\) #31", 0));
            a.touche("btnMessage_En_Attente");
            ecran(a, "txtMessage: Tournee modifiee");
            a.touche("btnOK");
            assertNotNull(a.attendsServeur(s, "<< Confirmation_Commande_Recu\\(250\\) #31", 5000));
            a.attends(1500);
            assertFalse(a.ecran().contains("btnMessage_En_Attente"));
        }
    }
}
