package jalnora.SIV;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jalnora.SIV.appareil.Appareil;
import jalnora.SIV.appareil.Serveur;

/**
 * J16: a private message, the answer in the chat screen, the pre-recorded messages of the right-edge swipe.
 * The app starts once per JVM (its state is static): J16 custom messages are in MessageCustomTest, J17 in HistoriqueTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest
{
    /** Driver 2468: reply button, envelope system and TA message history on. */
    static Appareil connecte(Serveur s)
    {
        Appareil a = Appareil.demarre(s, "12");
        a.connecte(s, "2468");
        return a;
    }

    /** Lets the app run until the screen holds this text. */
    static String ecran(Appareil a, String strTexte)
    {
        String e = "";
        for (long fin = System.currentTimeMillis() + 10000; System.currentTimeMillis() < fin && !e.contains(strTexte); a.attends(200))
            e = a.ecran();
        assertTrue(e, e.contains(strTexte));
        return e;
    }

    private static EditText saisie(View v)
    {
        if (v instanceof EditText)
            return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (saisie(((ViewGroup) v).getChildAt(i)) != null)
                return saisie(((ViewGroup) v).getChildAt(i));
        return null;
    }

    @Test
    public void J16_message_prive_reponse_chat_et_messages_preenregistres() throws Exception
    {
        try (Serveur s = new Serveur(Serveur.script("messages")))
        {
            Appareil a = connecte(s);
            ecran(a, "txtMessage: Rappelez la centrale");
            a.touche("btnRepondre");
            assertNotNull(a.attendsServeur(s, "Message_Lu.*Item_ID\\(22\\)=501 Type_Message\\(26\\)=0 Valeur\\(254\\)=true", 5000));
            ecran(a, "btnChat_Envoyer");
            // An empty answer sends nothing
            a.touche("btnChat_Envoyer");
            a.attends(500);
            assertNull(s.attend("Envoi_Message_PreEnregistre", 0));
            a.tape("txtChat_Message", "J'arrive");
            a.touche("btnChat_Envoyer");
            assertNotNull(a.attendsServeur(s, "Envoi_Message_PreEnregistre\\(64\\) Valeur\\(254\\)=\"J'arrive\"", 5000));
            // Dispatch's answer lands in the open chat, not in a box
            String e = ecran(a, "Bien recu");
            assertFalse(e, e.contains("btnRepondre"));

            a.touche("btnButton_Demarrer");
            a.touche("btnMenu_Accueil");
            a.glisse("connect_lbl", true);
            a.touche("cmdButton_Message_Centrale");
            a.toucheTexte("Retard");
            // The free text left empty sends nothing; then "10 min"
            List<View> f = a.fenetres();
            EditText txt = saisie(f.get(f.size() - 1));
            txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
            a.attends(500);
            assertNull(s.attend("<< .*Retard", 0));
            txt.setText("10 min");
            txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertNotNull(a.attendsServeur(s, "Valeur\\(254\\)=\"Retard de 10 min\"", 5000));
            // Dispatch's answer now comes in a box; then the list again
            ecran(a, "txtMessage: Bien recu");
            a.touche("btnOK");
            a.glisse("connect_lbl", true);
            a.touche("cmdButton_Message_Centrale");
            a.toucheTexte("En route");
            assertNotNull(a.attendsServeur(s, "Valeur\\(254\\)=\"Je suis en route\"", 5000));
        }
    }
}
