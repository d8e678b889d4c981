package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static jalnora.SIV.ZonageTest.compte;
import static jalnora.SIV.ZonageTest.connecte;
import static jalnora.SIV.ZonageTest.joue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/** J12: favourite zones and the heading-to zone dialog (driver 8642). Each test class runs in its own JVM: the app keeps its state in statics. */
@RunWith(RobolectricTestRunner.class)
public class FavorisTest
{
    @Test
    public void J12_favoris_changes_prise_et_en_direction() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("favoris")))
        {
            Appareil a = connecte(s);
            joue(a, "tap btnFavoris", "wait 800");
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("Véhicule 034 a reçu Manuel pour rue Principale") && ecran.contains("txtNo_Zonage: 7"));

            // The first favourite becomes post 15: the other slots keep their IDs
            joue(a, "tap imgEdit", "type txtNumero_Zonage 15", "tap btnOK", "wait 800");
            assertNotNull(s.attend("Changement_Nouveau_Favoris\\(44\\) Nouveau_Zonage\\(116\\)=\";NP15;502;;;\"", 0));
            assertTrue(a.ecran().contains("txtNo_Zonage: 15"));

            joue(a, "double txtNo_Zonage");
            assertTrue(a.ecran().contains("Confirmer la prise d'un appel au zonage [12]"));
            joue(a, "tap btnOK", "wait 1500");
            assertNotNull(s.attend("Demande_Prise_Appel_Attente\\(22\\) Zonage_ID\\(19\\)=501", 0));
            assertTrue(a.ecran().contains("txtAdresseAppel: 12 rue Principale, Laval"));

            // Heading to: a single tap chooses nothing, a double tap sends the zone
            joue(a, "tap btnEnDirection", "tap txtNo_Zonage", "wait 300");
            ecran = a.ecran();
            assertTrue(ecran, ecran.contains("btnClose: Fermer") && ecran.contains("txtNo_Zonage: 22"));
            assertEquals(0, compte(s, "Envoi_EnDirection_ZonageID"));
            joue(a, "double txtNo_Zonage");
            assertNotNull(a.attendsServeur(s, "Envoi_EnDirection_ZonageID\\(56\\) Zonage_ID\\(21\\)=601", 5000));
            assertFalse(a.ecran().contains("btnClose"));
        }
    }

}
