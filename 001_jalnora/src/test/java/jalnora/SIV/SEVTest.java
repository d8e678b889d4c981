package jalnora.SIV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.AppareilBluetooth;
import jalnora.SIV.appareil.Serveur;

/**
 * J35: the SEV sales recording of driver 5678 (its SEV button): the configuration the server sends,
 * a transaction refused without an amount then recorded and its receipt printed, the transaction
 * list, training mode, and a transaction made offline once the server is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppareilBluetooth.class)
public class SEVTest
{
    /** Logs in with this code, a Bluetooth printer (class imaging/printer) paired; the inspection asked at log-in is cancelled. */
    static Appareil connecte(Serveur s, String strCode)
    {
        Appareil a = new Appareil("127.0.0.1", s.port, s.lookup(), true);
        a.vehicule("12", "Compagnie Locale");
        org.robolectric.Shadows.shadowOf(a.appaire("SIV-Imprimante", null)).setBluetoothClass(Appareil.classe(1664));
        a.demarre(SplashScreen.class, null);
        a.connecte(s, strCode);
        a.attends(2500);
        return a;
    }

    /** What the printer receives until it holds this text (10 s at most). */
    static String imprime(Appareil a, String strTexte) throws Exception
    {
        String recu = "";
        for (long fin = System.currentTimeMillis() + 10000; !recu.contains(strTexte) && System.currentTimeMillis() < fin; a.attends(200))
            recu += a.recu("SIV-Imprimante");
        return recu;
    }

    static void montant(Appareil a, String strMontant)
    {
        a.touche("txtMontant");
        a.tape("*", strMontant);
        a.entree("*");
    }

    @Test
    public void J35_configuration_transaction_recu_liste_formation_hors_ligne() throws Exception
    {
        Serveur s = new Serveur(Serveur.script("sev"));
        try
        {
            Appareil a = connecte(s, "5678");
            assertNotNull(a.attendsServeur(s, ">> SEV.*Information_SEV", 5000));
            a.touche("btnCancel");
            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_SEV");
            String ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtNomMandataire: Taxi Gagnon inc.") && ecran.contains("txtTaxesValidees: Oui")
                    && ecran.contains("txtIDAppareil: APP-0012") && !ecran.contains("txtConf_NEQ"));

            // No amount: refused with its message, nothing sent
            a.touche("cmdNouvelleTransaction");
            a.touche("btnOK");
            assertTrue(a.ecran().contains("txtMessage: Vous devez saisir un montant valide"));
            a.touche("btnOK");
            // 25,00 $ paid by debit card: sent, the reply's receipt printed with its taxes
            montant(a, "25");
            a.touche("txtModePayement");
            a.toucheTexte("Carte de débit");
            a.touche("btnOK");
            String l = a.attendsServeur(s, "<< SEV.*Demande_Transaction", 5000);
            assertTrue(l, l.contains("TransationType(1)=\"RFER\" PrintMode(3)=\"FAC\" RideAmount(16)=25.0 PaymentMode(2)=\"DEB\" PrintFormat(4)=\"PAP\" Type(102)=\"Tarif taxi.\"")
                    && l.contains("ModeFormation(50)=false"));
            assertEquals(1, s.log().split("<< SEV\\(50\\) #\\d+ Demande_Transaction", -1).length - 1);
            String recu = imprime(a, "A1B2C3");
            assertTrue(recu, recu.contains("Facture #1001") && recu.contains("Tarif taxi.      21,74 $ FP") && recu.contains("CARTE DE D")
                    && recu.contains("TPS:              1,09 $") && recu.contains("TVQ:              2,17 $") && recu.contains("25,00 $") && recu.contains("https://sev.test/1001"));
            assertTrue(a.ecran().contains("txtTitre: SEV - Transaction réussi"));
            a.touche("btnOK");

            // The list of the last transactions
            a.touche("cmdListeTransaction");
            a.attends(1000);
            ecran = a.ecran();
            assertTrue(ecran, ecran.contains("txtNumeroTransaction: #1001") && ecran.contains("txtPaymentMode: Carte de débit") && !ecran.contains("cmdNouvelleTransaction"));

            // Training mode: confirmed, shown in the title, sent with the requests
            a.touche("btnRetour_Liste_Transaction");
            a.touche("cmdConfigurationEtCommande");
            a.touche("cmdModeFormation");
            a.touche("btnOK");
            a.touche("btnCancel");
            assertTrue(a.ecran().contains("lblTitre_Information: SEV - Information générale\nMode formation"));
            a.touche("cmdListeTransaction");
            assertNotNull(a.attendsServeur(s, "<< SEV.*Liste_Transaction.*ModeFormation\\(50\\)=true", 5000));

            // The server gone: the transaction is made offline, its receipt printed with the local taxes
            s.close();
            for (long fin = System.currentTimeMillis() + 10000; objGlobal.g_objCommunication_Serveur.Est_Connecte && System.currentTimeMillis() < fin; )
                a.attends(200);
            assertFalse(objGlobal.g_objCommunication_Serveur.Est_Connecte);
            a.touche("btnRetour_Liste_Transaction");
            a.touche("cmdNouvelleTransaction");
            a.touche("btnOK");
            montant(a, "11.50");
            a.touche("btnOK");
            recu = imprime(a, "DOCUMENT DE FORMATION");
            assertTrue(recu, recu.contains("COMMUNICATION") && recu.contains("11,50 $") && recu.contains("DOCUMENT DE FORMATION"));
            assertTrue(a.ecran().contains("txtMessage: Une transaction hors ligne a été imprimée #H-"));
            a.touche("btnOK");
            assertEquals(View.VISIBLE, objGlobal.objMain.findViewById(R.id.cmdEnvoiTransaction).getVisibility());
        }
        finally
        {
            s.close();
        }
    }
}
