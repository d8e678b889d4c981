/*
 * Shows a keypad dialog in which a card number and a four-digit expiration are typed one digit at
 * a time into twenty single-character fields, then hands the result to a registered callback.
 * Ouvre builds the dialog, blanks the fields through Reset and wires the keypad. Each key goes
 * through Entre_Touche, which uses Trouve_Prochain_TextView_Vide and Trouve_Dernier_TextView_Plein
 * to find where to write or erase, then highlights the next field to fill. Those two searches
 * whiten every field first, so after a key at most one field stays highlighted. OK reads the
 * fields back and checks them, and both OK and Annuler call the handler and close the dialog.
 */
package jalnora.SIV.Interface;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

/**
 * An instance is given a handler with setOnCarte_Credit_Complete and then opened with Ouvre; the
 * same instance can be opened again, and each call starts a new dialog.
 */
public class iCarte_Credit {

    /**
     * The open dialog, or null when none is open; every private helper reads the txtcc fields
     * through it, so they may only run while a dialog built by Ouvre is showing.
     */
    private clsDialog objCarte = null;

    /**
     * Receives the result of OK or Annuler; both buttons call it directly, so it must be set
     * before the user can press either.
     */
    iCarte_Credit_Complete myHandler;
    public void setOnCarte_Credit_Complete(iCarte_Credit_Complete eventHandler) {
        myHandler = eventHandler;
    }

    /**
     * Puts a single space, not an empty string, in all twenty fields; the searches below treat " "
     * and "" alike as empty, and a space left in field 16 is later removed by trim() when a
     * 15-digit number is read back. It needs the layout already set on objCarte, and any failure,
     * including a null objCarte, is only logged.
     */
    public void Reset(){
        try{

            ((TextView) objCarte.findViewById(R.id.txtcc_1)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_2)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_3)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_4)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_5)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_6)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_7)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_8)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_9)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_10)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_11)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_12)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_13)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_14)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_15)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_16)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_17)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_18)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_19)).setText(" ");
            ((TextView) objCarte.findViewById(R.id.txtcc_20)).setText(" ");


        } catch (Exception e) {
            // Errors are logged with their stack trace and not rethrown, so the caller sees no
            // failure.
            clsUtils.Log_Erreur (e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Opens a fresh dialog on every call; a dialog already open is dismissed and replaced, so its
     * digits are lost and objCarte only ever holds one instance.
     */
    public void Ouvre(){
        try{
            if (objCarte != null) {
                objCarte.dismiss();
                objCarte = null;
            }

            // Built on objGlobal.objMain; the no-title feature is requested before setContentView,
            // which Android requires for window features.
            objCarte = new clsDialog(objGlobal.objMain);
            objCarte.requestWindowFeature(Window.FEATURE_NO_TITLE);

            objCarte.setContentView(R.layout.carte_credit);
            objCarte.show();

            // Runs after setContentView so that findViewById can reach the txtcc fields of the
            // carte_credit layout.
            Reset();

            ((TextView) objCarte.findViewById(R.id.btn_clavier_0)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each digit key passes its digit as a one-character string; Entre_Touche
                    // relies on this when it calls Integer.parseInt for the month fields.
                    Entre_Touche("0");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("1");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("2");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("3");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_4)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("4");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_5)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("5");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_6)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("6");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_7)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("7");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_8)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("8");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_clavier_9)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Entre_Touche("9");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_effacer)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The empty string is the signal Entre_Touche reads as erase.
                    Entre_Touche("");
                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any blank field left makes OK do nothing, with no message. That search skips
                    // field 16 when field 1 holds "3", so a 15-digit number counts as complete.
                    // The call also whitens all fields.
                    if (Trouve_Prochain_TextView_Vide() != null) {
                        return;
                    }

                    // Starting from "" turns the joined CharSequence values into a String; fields
                    // 1 to 16 make up the card number.
                    String numero = "" + ((TextView)objCarte.findViewById(R.id.txtcc_1)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_2)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_3)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_4)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_5)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_6)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_7)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_8)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_9)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_10)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_11)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_12)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_13)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_14)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_15)).getText();
                    numero += ((TextView)objCarte.findViewById(R.id.txtcc_16)).getText();
                    // trim() drops the blank left in field 16 for a 15-digit number, so fifteen
                    // digits followed by " " become a 15-character string.
                    numero = numero.trim();

                    // Fields 17 to 20 give the expiration as four characters, the two month digits
                    // first; it is not trimmed, since OK only gets here with every one of these
                    // fields filled.
                    String expiration = "" + ((TextView)objCarte.findViewById(R.id.txtcc_17)).getText();
                    expiration += ((TextView)objCarte.findViewById(R.id.txtcc_18)).getText();
                    expiration += ((TextView)objCarte.findViewById(R.id.txtcc_19)).getText();
                    expiration += ((TextView)objCarte.findViewById(R.id.txtcc_20)).getText();

                    // Fewer than 15 number characters or fewer than 4 expiration characters shows
                    // a red message and keeps the dialog open with its digits.
                    if (numero.length() < 15 || expiration.length() < 4) {
                        clsUtils.Msgbox("Carte Incomplete, veuillez vérifier", clsEnum.eType_Couleur_MessageBox.Rouge, false);
                        return;
                    }

                    // clsUtils.IsValidCCNumber decides validity; on failure a red message is shown
                    // and the digits stay in place so the user can erase and correct them.
                    if (!clsUtils.IsValidCCNumber(numero)) {
                        clsUtils.Msgbox("Carte Non Valide, veuillez vérifier", clsEnum.eType_Couleur_MessageBox.Rouge, false);
                        return;
                    }

                    // The callback runs before the dialog is dismissed, with the trimmed number
                    // and the four expiration characters.
                    myHandler.onCarte_Credit_Complete(numero, expiration);

                    // Clearing objCarte records that no dialog is open, so the next Ouvre has
                    // nothing to dismiss.
                    objCarte.dismiss();
                    objCarte = null;

                }
            });
            ((TextView) objCarte.findViewById(R.id.btn_annuler)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel reports two empty strings; OK never passes an empty number, so the
                    // handler can tell the two apart.
                    myHandler.onCarte_Credit_Complete("", "");

                    objCarte.dismiss();
                    objCarte = null;
                }
            });



        } catch (Exception e) {
            // The dialog is already shown before the keys are wired, so a failure here, such as a
            // view id absent from the layout, is logged and can leave some keys without a
            // listener.
            clsUtils.Log_Erreur (e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Writes one key into the fields and moves the highlight; besides the plain fill, it forces a
     * valid first month digit and drops second month digits that would give 00 or 13 to 19.
     */
    private void Entre_Touche(String touche) {
        // quand on enfonce la touche effacer
        //           On efface le dernier textview rempli
        // quand on enfonce toute autre touche
        //           On met la touche dans le prochain champ vide

        TextView obj;

        if (touche.isEmpty()) {
            // touche effacer
            obj = Trouve_Dernier_TextView_Plein();
        }
        else {
            // toute autre touche
            obj = Trouve_Prochain_TextView_Vide();
        }

        // Null means there is nothing to erase, or every field is already filled, so the key is
        // ignored and the highlight is not redrawn.
        if (obj == null)
            return;

        if (!touche.isEmpty()) {
            // Only 0 or 1 may stay as the first month digit in field 17; any other digit d puts
            // "0" there and runs again so that d lands in field 18, e.g. pressing 7 gives month
            // 07.
            if (obj.getId() == R.id.txtcc_17) {
                if (!touche.equals("0") && !touche.equalsIgnoreCase("1")) {
                    obj.setText("0");
                    // The recursion stops after one step: field 17 is now filled, the next blank
                    // is field 18, and field 18 accepts any digit above 0 while field 17 holds
                    // "0".
                    Entre_Touche(touche);
                    return;
                }
            }
        }

        if (!touche.isEmpty()) {
            if (obj.getId() == R.id.txtcc_18) {
                // parseInt only sees the one-digit strings of the digit keys, because the erase
                // key's empty string is filtered out above. With field 17 holding "1", a second
                // digit above 2 would make 13 to 19, so the key is dropped.
                if (Integer.parseInt(touche) > 2) {
                    if (((TextView)objCarte.findViewById(R.id.txtcc_17)).getText().equals("1")) {
                        // mois invalide (plus de 12), la touche est ignoree
                        obj = null;
                    }
                }
                // Both checks read field 17's current text, so 1 then 0 gives 10 and is kept,
                // while 0 then 0 is dropped.
                if (touche.equals("0") && ((TextView)objCarte.findViewById(R.id.txtcc_17)).getText().toString().equals("0")) {
                    // mois invalide (00), la touche est ignoree
                    obj = null;
                }
            }
        }

        // When erasing, touche is "" and obj is the last filled field, so this empties it; a
        // dropped month digit leaves obj null and no field changes.
        if (obj != null)
            obj.setText(touche);

        // Picks the field to fill next and tints it light gray; after an erase this is usually the
        // field just emptied.
        obj = Trouve_Prochain_TextView_Vide();
        if (obj != null) {
            obj.setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_light_gray));
        }


    }

    /**
     * Scans fields 1 to 20 in order and returns the first whose text is "" or " ", or null when
     * every required field is filled; OK reads a null result as a complete entry.
     */
    private TextView Trouve_Prochain_TextView_Vide() {
        // Whitens every field first, so a caller that then highlights one field leaves only that
        // one tinted.
        reset_Numero_Couleur();

        if (((TextView)objCarte.findViewById(R.id.txtcc_1)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_1)).getText().toString().equals(" ")) {
            return (TextView) objCarte.findViewById(R.id.txtcc_1);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_2)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_2)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_2);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_3)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_3)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_3);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_4)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_4)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_4);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_5)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_5)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_5);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_6)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_6)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_6);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_7)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_7)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_7);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_8)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_8)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_8);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_9)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_9)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_9);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_10)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_10)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_10);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_11)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_11)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_11);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_12)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_12)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_12);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_13)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_13)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_13);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_14)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_14)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_14);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_15)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_15)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_15);
        }

        // une carte commencant par 3 n'a que 15 chiffres, le 16e est alors saute
        if ( (((TextView)objCarte.findViewById(R.id.txtcc_16)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_16)).getText().toString().equals(" ")) && !((TextView)objCarte.findViewById(R.id.txtcc_1)).getText().equals("3") ) {
            return (TextView) objCarte.findViewById(R.id.txtcc_16);
        }

        // Field 16 can still be blank here only when field 1 holds "3"; the month field then comes
        // right after field 15, so a 15-digit number goes straight to the expiration.
        if (((TextView)objCarte.findViewById(R.id.txtcc_17)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_17)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_17);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_18)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_18)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_18);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_19)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_19)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_19);
        }
        if (((TextView)objCarte.findViewById(R.id.txtcc_20)).getText().toString().isEmpty() || ((TextView)objCarte.findViewById(R.id.txtcc_20)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_20);
        }

        // Null: every field that the rule above requires holds a character.
        return null;
    }

    /**
     * Scans from field 20 back to field 1 and returns the last field whose text is neither "" nor
     * " ", so erasing removes digits in reverse entry order, expiration first.
     */
    private TextView Trouve_Dernier_TextView_Plein() {
        // Whitens all fields, like the forward search, before Entre_Touche redraws the single
        // highlight.
        reset_Numero_Couleur();

        if (!((TextView)objCarte.findViewById(R.id.txtcc_20)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_20)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_20);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_19)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_19)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_19);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_18)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_18)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_18);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_17)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_17)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_17);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_16)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_16)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_16);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_15)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_15)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_15);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_14)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_14)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_14);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_13)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_13)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_13);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_12)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_12)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_12);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_11)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_11)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_11);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_10)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_10)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_10);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_9)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_9)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_9);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_8)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_8)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_8);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_7)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_7)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_7);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_6)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_6)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_6);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_5)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_5)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_5);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_4)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_4)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_4);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_3)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_3)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_3);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_2)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_2)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_2);
        }
        if (!((TextView)objCarte.findViewById(R.id.txtcc_1)).getText().toString().isEmpty() && !((TextView)objCarte.findViewById(R.id.txtcc_1)).getText().toString().equals(" ")) {
            return (TextView)objCarte.findViewById(R.id.txtcc_1);
        }
        // Null when every field is blank, so erase on an empty form changes nothing.
        return null;
    }

    /**
     * Sets every field's background to color_white; within this class it is the only step that
     * clears the light gray highlight.
     */
    private void reset_Numero_Couleur() {
        ((TextView)objCarte.findViewById(R.id.txtcc_1)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_2)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_3)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_4)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_5)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_6)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_7)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_8)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_9)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_10)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_11)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_12)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_13)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_14)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_15)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_16)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_17)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_18)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_19)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
        ((TextView)objCarte.findViewById(R.id.txtcc_20)).setBackgroundColor(objGlobal.objMain.getResources().getColor(R.color.color_white));
    }




    /**
     * Callback for the dialog's result: OK passes a number of at least 15 characters with its
     * expiration, and Annuler passes two empty strings.
     */
    public interface iCarte_Credit_Complete {
        /**
         * The second argument carries all four expiration characters read from fields 17 to 20,
         * not only the month.
         */
        public void onCarte_Credit_Complete(String CCNumero, String CCMonth) ;
    }

}
