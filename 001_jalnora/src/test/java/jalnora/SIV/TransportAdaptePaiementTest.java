package jalnora.SIV;

import static jalnora.SIV.TransportAdapteTest.dansLOrdre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J24: the Multi and access-card entries of the TA payment-mode popup (clsChange_Mode_Paiement_TA, iMulti, iAcces). */
@RunWith(RobolectricTestRunner.class)
public class TransportAdaptePaiementTest
{
    /** The scanner's answer as the device gives it: the IntentIntegrator's result intent back to the main activity. */
    static void scan(Appareil a, String strCode)
    {
        Activity act = objGlobal.objMain;
        Intent demande = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intents.Scan.ACTION, demande.getAction());
        shadowOf(act).receiveResult(demande, strCode == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                strCode == null ? new Intent() : new Intent().putExtra(Intents.Scan.RESULT, strCode));
        a.attends(300);
    }

    @Test
    public void J24_paiement_carte_Multi_et_carte_acces_scannee() throws Exception
    {
        // the TA day, and the member-card answer of the collective transport script
        String strCarte = "";
        for (String l : Serveur.script("tca").split("\n"))
            if (l.startsWith("on TCT Demande_Information_Carte_Membre"))
                strCarte = l;
        try (Serveur s = new Serveur(Serveur.script("ta") + "\n" + strCarte + "\n"))
        {
            Appareil a = TransportAdapteTest.connecte(s, "2580");
            // the README's step file up to the on-board payment popup
            List<String> l = Files.readAllLines(Paths.get("etapes/ta.txt"));
            for (String e : l.subList(l.indexOf("tap btnButton_Demarrer"), l.indexOf("tap llArgent_Percu")))
                a.joue(e);

            // Multi for the first accompanist: the keypad left with cancel changes nothing, then 4 digits typed
            a.touche("txtMode_Accompagnateur_1");
            a.toucheTexte("Multi");
            a.touche("btn_annuler");
            assertFalse(a.ecran(), a.ecran().contains("txtMode_Accompagnateur_1: Multi"));
            a.touche("txtMode_Accompagnateur_1");
            a.toucheTexte("Multi");
            for (String c : new String[] { "7", "0", "4", "2" })
                a.touche("btn_clavier_" + c);
            a.touche("btn_ok");
            assertTrue(a.ecran(), a.ecran().contains("txtMode_Accompagnateur_1: Multi"));

            // access card for the second accompanist: a cancelled scan asks nothing, then card 4455 is read and looked up
            a.touche("txtMode_Accompagnateur_2");
            a.toucheTexte("Carte Acces");
            a.touche("cmdScan_QR");
            scan(a, null);
            assertFalse(s.log().contains("Demande_Information_Carte_Membre"));
            a.touche("cmdScan_QR");
            scan(a, "4455");
            assertNotNull(s.log(), a.attendsServeur(s, "Demande_Information_Carte_Membre.*4455", 5000));
            a.attends(500);
            String e = a.ecran();
            assertTrue(e, e.contains("lblNumero_Carte: 4455") && e.contains("lblNom_Client: Andre Paquette"));
            a.touche("cmdAccepter");
            assertTrue(a.ecran(), a.ecran().contains("txtMode_Accompagnateur_2: Carte Acces"));

            a.touche("btnOK");
            assertNotNull(s.log(), a.attendsServeur(s, "Ajout_Passage_Membre", 5000));
            dansLOrdre(s, "Change_Mode_Paiement\\(11\\) SequenceData_ID\\(41\\)=9001 Mode_Paiement_Principal\\(69\\)=\"CA\" Mode_Paiement_Accompagnateur_1\\(71\\)=\"MU\" "
                    + "Mode_Paiement_Accompagnateur_Numero_Carte_1\\(72\\)=\"7042\" Mode_Paiement_Accompagnateur_2\\(74\\)=\"AC\" Mode_Paiement_Accompagnateur_Numero_Carte_2\\(75\\)=\"4455\"",
                    "Ajout_Passage_Membre\\(38\\) Membre_ID\\(150\\)=8801 Membre_Transaction_ID\\(152\\)=99001 .*TA_Sequence_Data_ID\\(196\\)=9001");
        }
    }
}
