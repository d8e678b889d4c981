/*
 * Checks the pre-departure inspection that driver 1470 gets right after log-in, using a Serveur
 * from the "vad" script and the AppareilBluetooth shadow. The form is first sent without an
 * odometer and refused, with nothing logged. It is then filled in and sent, and the sent fields
 * are matched in the server log. After that the Historique menu lists past inspections, and the
 * popup menu helper opens the newest one. Finally that inspection is printed through
 * SEVTest.imprime and the receipt text is checked.
 */
package jalnora.SIV;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.AppareilBluetooth;
import jalnora.SIV.appareil.Serveur;

/**
 * J36: the pre-departure inspection asked at log-in (driver 1470): refused without the odometer,
 * then sent with its checklist; the past inspections from the Historique menu, one shown and printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class VADTest
{
    /** A tap on the item of the open popup menu that has this title. */
    private static void menu(Appareil a, String strTitre)
    {
        // fenetres() lists windows topmost last, so the popup menu just opened is the last one.
        View w = a.fenetres().get(a.fenetres().size() - 1);
        ListView lv = (ListView) liste(w);
        // Only the rows laid out as children are searched, and every row whose title matches is
        // clicked.
        for (int i = 0; i < lv.getChildCount(); i++)
            if (strTitre.equals(((android.widget.TextView) lv.getChildAt(i).findViewById(android.R.id.title)).getText().toString()))
                lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        // attends(0) runs the main looper once so the click's effect is on screen before the
        // caller reads it.
        a.attends(0);
    }

    /**
     * Depth-first search of the window's view tree for the first ListView, or null when there is
     * none.
     */
    private static View liste(View v)
    {
        if (v instanceof ListView)
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (liste(((android.view.ViewGroup) v).getChildAt(i)) != null)
                    return liste(((android.view.ViewGroup) v).getChildAt(i));
        return null;
    }

    @Test
    public void J36_inspection_connexion_odometre_envoi_historique_impression() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("vad")))
        {
            Appareil a = SEVTest.connecte(s, "1470");
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtVAD_Nom_Chauffeur: Eric Lemay") && ecran.contains("txtVAD_Numero_Permis_Chauffeur: L1234-567890-12")
                    && ecran.contains("txtVAD_Numero_Plaque: T54321") && ecran.contains("txtVAD_Numero_Accessoire_Gouvernemental: AG-2211"));
            // The checklist items are SwitchButton controls, so a plain touche toggles each one
            // from its starting state.
            assertTrue(a.vue("sbVAD_Pneus") instanceof SwitchButton);

            // No odometer: its message, nothing sent
            a.touche("btnOK");
            // Pressing OK with an empty odometer shows this message instead of sending.
            assertTrue(a.ecran().contains("txtMessage: La donnée de l'odomètre est manquante."));
            a.touche("btnOK");
            // The refusal is checked on the log: no Envoi_Information_VAD command at all.
            assertFalse(s.log().contains("Envoi_Information_VAD"));

            a.touche("txtVAD_Odometre");
            // "*" targets the focused field of the topmost window, which is where the tap on
            // txtVAD_Odometre put the focus.
            a.tape("*", "120512");
            // The keyboard's Done action on that field commits the typed value.
            a.entree("*");
            a.touche("sbVAD_Pneus");
            a.touche("sbVAD_Lanternon");
            a.touche("btnOK");
            String l = a.attendsServeur(s, "<< General_CMD.*Envoi_Information_VAD", 5000);
            // Only the two toggled items are expected true; VAD_Frein_Stationnement, left
            // untouched, goes out false.
            assertTrue(l, l.contains("VAD_Nom_Chauffeur(151)=\"Eric Lemay\" VAD_Numero_Permis_Chauffeur(152)=\"L1234-567890-12\" VAD_Numero_Accessoire_Gouvernemental(153)=\"AG-2211\" VAD_Numero_Plaque(154)=\"T54321\"")
                    && l.contains("VAD_Frein_Stationnement(157)=false") && l.contains("VAD_Pneus(159)=true") && l.contains("VAD_Lanternon(212)=true") && l.contains("VAD_Odometre(226)=\"120512\""));
            // After a successful send the form is gone from every window.
            assertFalse(a.ecran().contains("txtVAD_Odometre"));

            // The past inspections, the newest shown then printed
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Historique");
            a.touche("cmdVAD");
            assertNotNull(a.attendsServeur(s, ">> General_CMD.*Envoi_Demande_Liste_VAD", 5000));
            a.attends(500);
            ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtNoTransaction: # 88") && ecran.contains("txtOdometre: 120480") && ecran.contains("txtNoTransaction: # 87"));
            a.touche("btnOptions_Supplementaires");
            menu(a, "Voir");
            // Print(149)=false marks this as a request to view transaction 88, not to print it.
            assertNotNull(a.attendsServeur(s, "<< General_CMD.*Envoi_Demande_Transaction_VAD\\(81\\) ID\\(126\\)=88 Print\\(149\\)=false", 5000));
            a.attends(500);
            ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtVAD_NoTransaction: # 88") && ecran.contains("txtVAD_Description_Defectuosites: Pneu avant droit usé"));
            a.touche("btnPrint");
            String recu = SEVTest.imprime(a, "Oui");
            // split with limit -1 keeps trailing empty strings, so a length of 2 means exactly one
            // occurrence. For example, "x D-99812" splits into "x " and "", even with the match at
            // the very end.
            assertTrue(recu, recu.contains("# 88") && recu.contains("120480") && recu.contains("Pneu avant droit us") && recu.contains("T54321")
                && recu.contains("proprio@taxi.test") && recu.split("D-99812", -1).length == 2);
        }
    }
}
