/*
 * Shows a modal keypad dialog with ten single-character slots (opus1 to opus10) and reports the
 * typed code through a callback. Ouvre_Opus builds the dialog, wires the keys and may prefill the
 * slots. Digit keys and the erase key go through Entre_Touche, which uses the two scan helpers to
 * pick the slot to change. OK only completes once every slot holds a character and passes the ten
 * characters joined in slot order to the registered handler. Cancel passes an empty string. All
 * methods share the single open dialog in objOpus.
 */
package jalnora.SIV.Interface;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

public class iOpus
{

    /**
     * Receives the result of OK or cancel; setOnChangement_Complete must be called before either
     * button is pressed, because both buttons call it directly.
     */
    iChangement_Complete myHandler;

    /**
     * Single callback: a full ten-character string from OK, or "" from cancel.
     */
    public interface iChangement_Complete{
        void OnChangement_Complete(String sValeur);
    }

    public void setOnChangement_Complete(iChangement_Complete Handler) {
        myHandler = Handler;
    }

    /**
     * The currently open keypad, or null when none is open; Entre_Touche and both scan helpers
     * look up the slots through it, so they only work while a dialog is open.
     */
    private clsDialog objOpus = null;

    /**
     * Opens a fresh keypad; sValeur prefills the slots in order, and bTag turns the last three
     * prefilled characters into expected values held in tags instead of visible text.
     */
    public void Ouvre_Opus(View view, String sValeur, Boolean bTag)
    {
        try
        {
            // Only one keypad exists at a time: a dialog that is still open is dismissed and
            // replaced, so the helpers always read the slots of the newest one.
            if (objOpus != null)
            {
                objOpus.dismiss();
                objOpus = null;
            }

            objOpus = new clsDialog(objGlobal.objMain);
            objOpus.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(objGlobal.objMain.LAYOUT_INFLATER_SERVICE);

            View opusView = inflater.inflate(R.layout.mode_paiement_opus, null);

            objOpus.setContentView(opusView);
            objOpus.show();

            // Each digit key adds its character to the first empty slot through Entre_Touche; a
            // press when all ten slots are full changes nothing.
            TextView txtBouton_0 = (TextView) objOpus.findViewById(R.id.btn_clavier_0);
            txtBouton_0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("0");
                }
            });

            TextView txtBouton_1 = (TextView) objOpus.findViewById(R.id.btn_clavier_1);
            txtBouton_1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("1");
                }
            });

            TextView txtBouton_2 = (TextView) objOpus.findViewById(R.id.btn_clavier_2);
            txtBouton_2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("2");
                }
            });

            TextView txtBouton_3 = (TextView) objOpus.findViewById(R.id.btn_clavier_3);
            txtBouton_3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("3");
                }
            });

            TextView txtBouton_4 = (TextView) objOpus.findViewById(R.id.btn_clavier_4);
            txtBouton_4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("4");
                }
            });

            TextView txtBouton_5 = (TextView) objOpus.findViewById(R.id.btn_clavier_5);
            txtBouton_5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("5");
                }
            });

            TextView txtBouton_6 = (TextView) objOpus.findViewById(R.id.btn_clavier_6);
            txtBouton_6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("6");
                }
            });

            TextView txtBouton_7 = (TextView) objOpus.findViewById(R.id.btn_clavier_7);
            txtBouton_7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("7");
                }
            });

            TextView txtBouton_8 = (TextView) objOpus.findViewById(R.id.btn_clavier_8);
            txtBouton_8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("8");
                }
            });

            TextView txtBouton_9 = (TextView) objOpus.findViewById(R.id.btn_clavier_9);
            txtBouton_9.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("9");
                }
            });

            // The erase key sends an empty key, which Entre_Touche treats as clearing the last
            // filled slot.
            TextView btn_effacer = (TextView) objOpus.findViewById(R.id.btn_effacer);
            btn_effacer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Entre_Touche("");
                }
            });

            TextView btn_ok = (TextView) objOpus.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Pressing OK while any slot is still empty does nothing and leaves the dialog
                    // open.
                    if (Trouve_Prochain_TextView_Vide() == null)
                    {
                        // Slots are joined in order opus1 to opus10 from their text, not their
                        // tags, so expected digits set with bTag are not checked here; a wrong
                        // digit is only shown in red.
                        String sCode = "";

                        sCode += ((TextView)objOpus.findViewById(R.id.opus1)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus2)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus3)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus4)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus5)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus6)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus7)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus8)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus9)).getText();
                        sCode += ((TextView)objOpus.findViewById(R.id.opus10)).getText();

                        // The handler runs before the dialog is dismissed; e.g. slots 1 to 9 then
                        // 0 deliver "1234567890".
                        myHandler.OnChangement_Complete(sCode);

                        objOpus.dismiss();
                        objOpus = null;
                    }
                }
            });

            TextView btn_annuler = (TextView) objOpus.findViewById(R.id.btn_annuler);
            btn_annuler.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // OK can never deliver an empty string, since every slot must hold a
                    // character, so "" is what tells the caller the entry was cancelled.
                    myHandler.OnChangement_Complete("");

                    objOpus.dismiss();
                    objOpus = null;
                }
            });

            // Prefill puts the character at index i into slot i+1; characters past the tenth match
            // no case and are dropped, and a shorter value leaves the rest of the slots empty.
            if (!sValeur.isEmpty())
            {
                for (int i = 0; i < sValeur.length(); i++)
                {
                    switch ( i )
                    {
                        case 0:
                            ((TextView)objOpus.findViewById(R.id.opus1)).setText(sValeur.substring(i, i + 1));
                            break;
                        case 1:
                            ((TextView)objOpus.findViewById(R.id.opus2)).setText(sValeur.substring(i, i + 1));
                            break;
                        case 2:
                            ((TextView)objOpus.findViewById(R.id.opus3)).setText(sValeur.substring(i, i + 1));
                            break;
                        case 3:
                            ((TextView)objOpus.findViewById(R.id.opus4)).setText(sValeur.substring(i, i + 1));
                            break;
                        case 4:
                            ((TextView)objOpus.findViewById(R.id.opus5)).setText(sValeur.substring(i, i + 1));
                            break;
                        case 5:
                            ((TextView)objOpus.findViewById(R.id.opus6)).setText(sValeur.substring(i, i + 1));
                            break;
                        case 6:
                            ((TextView)objOpus.findViewById(R.id.opus7)).setText(sValeur.substring(i, i + 1));
                            break;
                        // Pour les trois derniers chiffres, bTag conserve la valeur attendue dans le tag
                        case 7:
                            // With bTag, e.g. sValeur "1234567890" shows "1234567" and leaves
                            // slots 8 to 10 empty with tags "8", "9" and "0", so the user must
                            // type those three before OK accepts.
                            if (bTag)
                                ((TextView)objOpus.findViewById(R.id.opus8)).setTag(sValeur.substring(i, i + 1));
                            else
                                ((TextView)objOpus.findViewById(R.id.opus8)).setText(sValeur.substring(i, i + 1));
                            break;
                        case 8:
                            if (bTag)
                                ((TextView)objOpus.findViewById(R.id.opus9)).setTag(sValeur.substring(i, i + 1));
                            else
                                ((TextView)objOpus.findViewById(R.id.opus9)).setText(sValeur.substring(i, i + 1));
                            break;
                        case 9:
                            if (bTag)
                                ((TextView)objOpus.findViewById(R.id.opus10)).setTag(sValeur.substring(i, i + 1));
                            else
                                ((TextView)objOpus.findViewById(R.id.opus10)).setText(sValeur.substring(i, i + 1));
                            break;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * A non-empty key fills the first empty slot and an empty key clears the last filled slot, so
     * slots fill and empty from left to right; when the helper finds no slot (keypad full, or
     * empty for erase) nothing happens.
     */
    private void Entre_Touche(String sTouche)
    {
        TextView txtRetourne = null;

        if (sTouche.isEmpty())
            txtRetourne = Trouve_Dernier_TextView_Plein();
        else
            txtRetourne = Trouve_Prochain_TextView_Vide();

        if (txtRetourne != null)
        {
            txtRetourne.setText(sTouche);

            // A slot that has an expected value turns red when its text differs from the tag; e.g.
            // tag "8": typing "3" shows red, erasing and typing "8" shows black. Erasing such a
            // slot also sets red, which only shows once a new character is typed.
            if (txtRetourne.getTag() != null && !txtRetourne.getTag().toString().isEmpty())
            {
                if (!txtRetourne.getTag().toString().equals(txtRetourne.getText()))
                    txtRetourne.setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_red));
                else
                    txtRetourne.setTextColor(Color.parseColor("#000000"));
            }
            else
            {
                // Slots without an expected value are always shown in black.
                txtRetourne.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Scans opus1 to opus10 and returns the first slot with empty text, or null when all ten are
     * filled; OK relies on the null result to know the code is complete.
     */
    private TextView Trouve_Prochain_TextView_Vide()
    {
        if (((TextView)objOpus.findViewById(R.id.opus1)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus1);

        if (((TextView)objOpus.findViewById(R.id.opus2)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus2);

        if (((TextView)objOpus.findViewById(R.id.opus3)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus3);

        if (((TextView)objOpus.findViewById(R.id.opus4)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus4);

        if (((TextView)objOpus.findViewById(R.id.opus5)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus5);

        if (((TextView)objOpus.findViewById(R.id.opus6)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus6);

        if (((TextView)objOpus.findViewById(R.id.opus7)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus7);

        if (((TextView)objOpus.findViewById(R.id.opus8)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus8);

        if (((TextView)objOpus.findViewById(R.id.opus9)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus9);

        if (((TextView)objOpus.findViewById(R.id.opus10)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus10);

        return null;
    }

    /**
     * Scans from opus10 back to opus1 and returns the first slot with text, or null when all are
     * empty; prefilled characters are ordinary text, so erase can remove them as well.
     */
    private TextView Trouve_Dernier_TextView_Plein()
    {
        if (!((TextView)objOpus.findViewById(R.id.opus10)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus10);

        if (!((TextView)objOpus.findViewById(R.id.opus9)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus9);

        if (!((TextView)objOpus.findViewById(R.id.opus8)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus8);

        if (!((TextView)objOpus.findViewById(R.id.opus7)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus7);

        if (!((TextView)objOpus.findViewById(R.id.opus6)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus6);

        if (!((TextView)objOpus.findViewById(R.id.opus5)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus5);

        if (!((TextView)objOpus.findViewById(R.id.opus4)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus4);

        if (!((TextView)objOpus.findViewById(R.id.opus3)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus3);

        if (!((TextView)objOpus.findViewById(R.id.opus2)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus2);

        if (!((TextView)objOpus.findViewById(R.id.opus1)).getText().toString().isEmpty())
            return (TextView) objOpus.findViewById(R.id.opus1);

        return null;
    }
}
