/*
 * The server's script answers that assistance mode is inactive. Under that answer, the test checks
 * that a panic button already held when the panic test screen opens is drawn with its pressed
 * image. It then checks that, after release, the mode-change button asks whether to activate
 * assistance. Log-in comes from OptionTest.connecte.
 */
package jalnora.SIV;

import static jalnora.SIV.OptionTest.connecte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J21 with the mode off on the server (its own JVM): a button held before the panic test screen opens shows there, and the change asks to activate. */
@RunWith(RobolectricTestRunner.class)
public class BoutonPaniqueModeInactifTest
{
    @Test
    public void J21_bouton_panique_mode_inactif() throws Exception
    {
        try (Serveur s = new Serveur("on General_CMD Demande_Statut_Mode_Demande_Assistance: General_CMD n Statut_Mode_Demande_Assistance Active_Demande_Assistance:bool=false\n"))
        {
            Appareil a = connecte(s);
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Options");
            // The GPIO event is raised before the test screen exists, so the screen must pick up
            // the held state when it opens.
            clsEvent.GPIO_Event_Bouton_Panic(true);
            a.touche("cmdTest_Bouton_Panique");
            // The result of this wait is not asserted; the following 500 ms pause gives the screen
            // time to draw.
            a.attendsServeur(s, "Statut_Mode_Demande_Assistance\\(16\\)", 5000);
            a.attends(500);
            Drawable objImage = a.vue("picBouton").getBackground();
            assertNotNull("image du bouton", objImage);
            // The background is compared by the drawable resource it was created from, which must
            // be the "on" image.
            assertEquals(R.drawable.bouton_panique_on, shadowOf(objImage).getCreatedFromResId());
            // Released before the mode change, so the question is checked with the button up.
            clsEvent.GPIO_Event_Bouton_Panic(false);
            a.touche("cmdChanger_Mode");
            assertTrue(a.ecran(), a.ecran().contains("Voulez-vous activer la demande d'assistance ?"));
        }
    }
}
