package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/**
 * J10: waiting calls (driver 8642), and the steps the job tests of J10-J15 share (each test class runs
 * in its own JVM: the app keeps its state in statics).
 */
@RunWith(RobolectricTestRunner.class)
public class ZonageTest
{
    /** The stand-in with a script of stubs/dispatch/scripts, the app started and driver 8642 logged in. */
    static Appareil connecte(Serveur s) throws Exception
    {
        Appareil a = Appareil.demarre(s, "12");
        a.connecte(s, "8642");
        a.attends(1500);
        return a;
    }

    static void joue(Appareil a, String... lignes) throws Exception
    {
        for (String l : lignes)
            a.joue(l);
    }

    static int compte(Serveur s, String strRegex)
    {
        int n = 0;
        for (Matcher m = Pattern.compile(strRegex).matcher(s.log()); m.find(); )
            n++;
        return n;
    }

    @Test
    public void J10_liste_filtre_et_prise_puis_prise_trop_tot() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("attente")))
        {
            Appareil a = connecte(s);
            joue(a, "tap btnAppel_Attente", "wait 800");
            assertNotNull(s.attend("<< General_CMD.*Abonnement_Appel_En_Attente\\(23\\) Abonnement\\(40\\)=true", 0));
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("Adresse: 1 rue A") && ecran.contains("Zonage_Appel: Zonage: 12") && ecran.contains("Heure_Appel: 13:10"));

            joue(a, "tap btnFiltre_Appel_Attente_Zone", "type txtNumero_Zonage 7", "tap btnOK", "wait 800");
            ecran = a.ecran();
            // A call without a zone is left out by the filter, and the calls after it still come
            assertTrue(ecran, ecran.contains("Adresse: 2 rue B") && !ecran.contains("1 rue A") && !ecran.contains("3 rue C") && ecran.contains("Filtre\r\n7"));

            joue(a, "long Adresse");
            assertTrue(a.ecran().contains("txtMessage: Confirmer la prise de l'appel au:\r\n2 rue B"));
            joue(a, "tap btnOK");
            assertNotNull(a.attendsServeur(s, "Confirme_Prise_Appel_Attente\\(24\\)=true", 5000));
            assertEquals(1, compte(s, "Demande_Prise_Appel_Attente\\(22\\) Appel_ID\\(10\\)=2002"));

            // A second take within the 5 minutes between takes: its message, nothing sent
            joue(a, "wait 300", "long Adresse");
            assertTrue(a.ecran().contains("seulement dans 5 minutes"));
            assertEquals(1, compte(s, "Demande_Prise_Appel_Attente"));
        }
    }

}
