/*
 * Runs a collective transport day through the clsTCT trip detail. It opens a trip and picks Opus
 * payment with a length check on the card keypad, then marks a boarding, an absence in row 2 and a
 * drop-off in row 3. A comment and a price follow, after which the trip ends and the screen
 * closes. The helpers rangee and trouve reach views inside list rows, since several rows share one
 * id. The server frames are checked as the steps go, then in order at the end.
 */
package jalnora.SIV;

import static jalnora.SIV.TransportAdapteTest.touche;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J26: the collective transport (TC) day and a trip's detail in clsTCT. */
@RunWith(RobolectricTestRunner.class)
public class TransportCollectifTest
{
    /** Taps the view with this id in the n-th row (from 1) of the topmost window's list. */
    static void rangee(Appareil a, int n, String strId)
    {
        // Turns the id name into the app's resource id; an unknown name gives 0, which no view
        // matches here.
        int id = a.app.getResources().getIdentifier(strId, "id", a.app.getPackageName());
        List<View> lst = new ArrayList<>();
        // Searches only the last window in the device's list, so a popup open over the screen is
        // searched rather than the screen behind it.
        trouve(a.fenetres().get(a.fenetres().size() - 1), id, lst);
        // Views are collected depth first in tree order, so index n-1 is the n-th match; asking
        // for more rows than exist throws IndexOutOfBoundsException.
        lst.get(n - 1).performClick();
        a.attends(300);
    }

    /**
     * Adds v itself when its id matches, then recurses into each child of a ViewGroup.
     */
    private static void trouve(View v, int id, List<View> lst)
    {
        if (v.getId() == id)
            lst.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                trouve(((ViewGroup) v).getChildAt(i), id, lst);
    }

    @Test
    public void J26_transport_collectif_trajet_adresses_paiement_prix_et_fin() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("tc")))
        {
            Appareil a = TransportAdapteTest.connecte(s, "1234");
            a.touche("btnButton_Demarrer");
            touche(a, s, "btnMenu_Transport_Collectif", "Retourne_Liste_Trajet_Journee");
            assertTrue(a.ecran(), a.ecran().contains("lblTrajet: T12 - #301"));
            touche(a, s, "lblTrajet", "Retourne_Trajet\\(4\\)");
            assertTrue(a.ecran(), a.ecran().contains("lblTitre_Sequence: T12 - 2 passagers - Navette Laval"));
            // the first row's time, stop number and passenger within the row, beside its buttons
            for (String strId : new String[] {"lblHeure", "lblNo_Arret", "lblNom"})
                assertTrue(strId, a.vue(strId).getGlobalVisibleRect(new Rect()));
            // Opus for Claire Gagne: 9 digits are refused, the 10th lets it through
            a.touche("txtMode_Paiement");
            a.toucheTexte("Opus");
            // Types the digits 1 to 9 and then 0, since i % 10 gives 0 when i is 10.
            for (int i = 1; i <= 10; i++)
            {
                // With only 9 digits entered, OK must leave the keypad on screen; the tenth digit
                // is typed after this check.
                if (i == 10)
                {
                    a.touche("btn_ok");
                    assertTrue(a.ecran(), a.ecran().contains("btn_clavier_0"));
                }
                a.touche("btn_clavier_" + (i % 10));
            }
            // The card number sent is 12 characters long and ends with the ten digits typed.
            touche(a, s, "btn_ok", "Envoi_Valide_Mode_Paiment\\(18\\) Demande_Client_ID\\(2\\)=4001 Mode_Paiement\\(6\\)=\"Opus\" Numero_Carte\\(58\\)=\"021234567890\"");
            touche(a, s, "btnType_Adresse", "Envoi_Embarquement_Debarquement_Fait\\(16\\) Demande_Client_ID\\(2\\)=4001 .*Type_Adresse\\(90\\)=0");
            // Row 2's absent button opens a confirmation, and its OK sends the absence of client
            // 4002.
            rangee(a, 2, "btnAbsent");
            touche(a, s, "btnOK", "Envoi_Absent\\(14\\) Demande_Client_ID\\(2\\)=4002 Absent\\(44\\)=true");
            // The third row's address button triggers client 4001's drop-off, Type_Adresse 1; the
            // wait allows up to 3 s for it.
            rangee(a, 3, "btnType_Adresse");
            a.attendsServeur(s, "Demande_Client_ID\\(2\\)=4001 .*Type_Adresse\\(90\\)=1", 3000);
            a.touche("cmdCommentaire");
            a.tape("*", "Client en retard de 5 minutes");
            // button1 is the dialog's positive button, which sends the comment for trip 301.
            touche(a, s, "android:id/button1", "Envoi_Commentaire_Vehicule\\(26\\) Trajet_ID\\(3\\)=301 Commentaire\\(34\\)=\"Client en retard de 5 minutes\"");
            // the price 12.50, confirmed and sent; the trip is then done and ends, back to the main screen
            a.touche("lblCout_Total");
            a.tape("*", "12.50");
            a.entree("*");
            // The typed 12.50 is sent as 12.5 once confirmed.
            touche(a, s, "btnOK", "Envoi_Prix_Compteur\\(20\\) Trajet_ID\\(3\\)=301 Prix_Trajet\\(38\\)=12.5");
            a.attendsServeur(s, "Envoi_Termine_Trajet\\(22\\) Trajet_ID\\(3\\)=301", 3000);
            // The end of the trip must come after the price in the log.
            TransportAdapteTest.dansLOrdre(s, "Envoi_Prix_Compteur", "Envoi_Termine_Trajet\\(22\\) Trajet_ID\\(3\\)=301");
            a.attends(500);
            // The trip detail is gone once the trip ends.
            assertTrue(a.ecran(), !a.ecran().contains("lblTitre_Sequence"));
        }
    }
}
