package jalnora.SIV;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.Class.clsInfo_Arret;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J24: the paratransit (TA) day. */
@RunWith(RobolectricTestRunner.class)
public class TransportAdapteTest
{
    /** The stand-in with this script, the app started and this driver logged in. */
    static Appareil connecte(Serveur s, String strCode) throws Exception
    {
        Appareil a = Appareil.demarre(s, "12");
        a.connecte(s, strCode);
        assertNotNull(a.attendsServeur(s, "Demande_Liste_Bloqueur_Exclusion", 10000));
        a.attends(500);
        return a;
    }

    /** Taps, then lets the app run until the stand-in's log holds this regex. */
    static void touche(Appareil a, Serveur s, String strId, String strRegex)
    {
        a.touche(strId);
        assertNotNull(strRegex + "\n" + s.log(), a.attendsServeur(s, strRegex, 5000));
        a.attends(500);
    }

    /** Each regex is found in the stand-in's log after the line of the one before. */
    static void dansLOrdre(Serveur s, String... regex)
    {
        String log = s.log();
        int i = 0;
        for (String r : regex)
        {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(r).matcher(log);
            assertTrue(r + "\n" + log, m.find(i));
            i = m.end();
        }
    }

    /** A break or a complementary activity reports its arrival once it is set, as an origin does. */
    @Test
    public void arrivee_a_une_pause_ou_activite_complementaire()
    {
        for (clsEnum.eType_Adresse_TA eType : new clsEnum.eType_Adresse_TA[] { clsEnum.eType_Adresse_TA.Break, clsEnum.eType_Adresse_TA.ComplementaryActv })
        {
            clsInfo_Arret objArret = new clsInfo_Arret();
            objArret.hmSequence_Data = new java.util.HashMap<>();
            objArret.TypeAdresse = eType;
            assertFalse(objArret.Get_Arrive_Arret());
            objArret.Set_Arrive_Arret(true);
            assertTrue(eType.name(), objArret.Get_Arrive_Arret());
        }
    }

    @Test
    public void J24_transport_adapte_arret_par_arret_paiement_et_compteur_virtuel() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("ta")))
        {
            Appareil a = connecte(s, "2580");
            // the README's step file, from the start menu on (its log-in is done above)
            List<String> l = Files.readAllLines(Paths.get("etapes/ta.txt"));
            String strAvant = "";
            for (String e : l.subList(l.indexOf("tap btnButton_Demarrer"), l.size()))
            {
                a.joue(e);
                // the started stop: its client's name and address on the display, not below the buttons
                if (strAvant.equals("tap btnDebute"))
                    assertTrue(a.vue("txtNom_Matricule").getGlobalVisibleRect(new Rect()) && a.vue("txtAdresse").getGlobalVisibleRect(new Rect()));
                strAvant = e;
            }
            dansLOrdre(s, "Demande_Sequence_Journee", "Retourne_Sequence_Journee", "Demande_Sequence\\(2\\) Sequence_ID\\(2\\)=555",
                    "Change_Sequence_Statut_Vehicule\\(10\\) Sequence_ID\\(2\\)=555 Statut_Vehicule\\(25\\)=1",
                    "Envoi_Arrive_Sequence_Data\\(14\\) SequenceData_ID\\(41\\)=9001 Type_Adresse\\(88\\)=1 Arrive_Adresse_Ori",
                    "Change_Mode_Paiement\\(11\\) SequenceData_ID\\(41\\)=9001 Mode_Paiement_Principal\\(69\\)=\"CA\" Mode_Paiement_Argent_Percu\\(110\\)=5.0 ",
                    "Termine_Sequence_Data\\(5\\) SequenceData_ID\\(41\\)=9001 Type_Adresse\\(88\\)=1 Termine_Ori",
                    "Envoi_Arrive_Sequence_Data\\(14\\) SequenceData_ID\\(41\\)=9002 Type_Adresse\\(88\\)=1",
                    "Cancelle_Porte_Sequence_Data\\(8\\) SequenceData_ID\\(41\\)=9002",
                    "Envoi_Arrive_Sequence_Data\\(14\\) SequenceData_ID\\(41\\)=9001 Type_Adresse\\(88\\)=2 Arrive_Adresse_Des",
                    "Termine_Sequence_Data\\(5\\) SequenceData_ID\\(41\\)=9001 Type_Adresse\\(88\\)=2 Termine_Des",
                    "Change_Prix_Sequence\\(6\\) Sequence_ID\\(2\\)=555 Prix_Compteur_Virtuel_MDT\\(32\\)=3\\.5\\d* Est_Compteur_Virtuel\\(27\\)=true",
                    "Termine_Sequence\\(4\\) Sequence_ID\\(2\\)=555");
            // the cash received over the maximum was refused (only 5.0 went out), the summary shows the stop cancelled at the door
            assertTrue(s.log(), !s.log().contains("Argent_Percu(110)=25"));
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("btnResume_Paiement: Resume Paiement") && ecran.contains("Statut_Route: [ Annulé à la porte ]"));
        }
    }
}
