/*
 * Shows a keypad dialog for entering a number of up to sixteen digits, one per cell, and reports
 * the result to a single registered listener. Ouvre_Carte builds the dialog, prefills the cells
 * from a given string and wires each key. The digit keys and the erase key go through
 * Entre_Touche, which uses the two search helpers to find the next empty cell or the last filled
 * one. The dialog is held in a field that all methods share, so the helpers work only while a
 * dialog opened by Ouvre_Carte is held. OK sends the concatenated cells and cancel sends an empty
 * string; each then dismisses the dialog and clears the field.
 */
package jalnora.SIV.Interface;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

public class iMulti {

    ///Variable Global de Class
    public interface iChangement_Complete {
        void OnChangement_Complete(String value);
    }

    /**
     * Single listener slot; registering a new handler replaces the previous one. Both the OK and
     * cancel buttons call it directly, so it must be registered before either is pressed.
     */
    iChangement_Complete myHandler;

    public void setOnChangement_Complete(iChangement_Complete eventHandler) {
        myHandler = eventHandler;
    }
    /**
     * The dialog currently shown. It is null before the first opening and after OK or cancel.
     * Entre_Touche and both search helpers read it, so they rely on it being set.
     */
    private clsDialog objDialog = null;

    /**
     * Builds and shows the entry dialog. numero prefills the cells in order, one character per
     * cell. With estTag, the characters meant for cells 14 to 16 become hidden expected values
     * rather than visible text. With reduit, the card image uses the reduced drawable.
     */
    public void Ouvre_Carte(final View view, final String numero, final Boolean estTag, final Boolean reduit) {
        try {
            // Dismisses a dialog left open by an earlier call, so only one entry dialog exists at
            // a time and the field never points to an old one.
            if (objDialog != null) {
                objDialog.dismiss();
                objDialog = null;
            }

            // The dialog and the inflater used for its layout both come from the main activity
            // held in objGlobal.
            objDialog = new clsDialog(objGlobal.objMain);
            objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mciView = inflater.inflate(R.layout.mode_paiement_multi, null, false);
            objDialog.setContentView(mciView);

            if (reduit) {
                View objImg = objDialog.findViewById(R.id.imgcarte_multi);
                objImg.setBackgroundResource(R.drawable.carte_multi_reduit);
            }

            objDialog.show();

            // Each digit key passes its own digit as a one-character string to Entre_Touche. The
            // ten listeners differ only in that digit.
            TextView objbtn_clavier_0 = objDialog.findViewById(R.id.btn_clavier_0);
            objbtn_clavier_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("0");
                }
            });

            TextView objbtn_clavier_1 = objDialog.findViewById(R.id.btn_clavier_1);
            objbtn_clavier_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("1");
                }
            });

            TextView objbtn_clavier_2 = objDialog.findViewById(R.id.btn_clavier_2);
            objbtn_clavier_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("2");
                }
            });

            TextView objbtn_clavier_3 = objDialog.findViewById(R.id.btn_clavier_3);
            objbtn_clavier_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("3");
                }
            });

            TextView objbtn_clavier_4 = objDialog.findViewById(R.id.btn_clavier_4);
            objbtn_clavier_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("4");
                }
            });

            TextView objbtn_clavier_5 = objDialog.findViewById(R.id.btn_clavier_5);
            objbtn_clavier_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("5");
                }
            });

            TextView objbtn_clavier_6 = objDialog.findViewById(R.id.btn_clavier_6);
            objbtn_clavier_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("6");
                }
            });

            TextView objbtn_clavier_7 = objDialog.findViewById(R.id.btn_clavier_7);
            objbtn_clavier_7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("7");
                }
            });

            TextView objbtn_clavier_8 = objDialog.findViewById(R.id.btn_clavier_8);
            objbtn_clavier_8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("8");
                }
            });


            TextView objbtn_clavier_9 = objDialog.findViewById(R.id.btn_clavier_9);
            objbtn_clavier_9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("9");
                }
            });

            // An empty string is the erase signal. On it, Entre_Touche clears the last filled cell
            // instead of filling the next empty one.
            TextView objbtn_clavier_effacer = objDialog.findViewById(R.id.btn_effacer);
            objbtn_clavier_effacer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Entre_Touche("");
                }
            });

            TextView objbtn_ok = objDialog.findViewById(R.id.btn_ok);
            objbtn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the sixteen cells in order, and empty cells add nothing. For example,
                    // with only thirteen digits entered the result is thirteen characters long. A
                    // cell whose expected digit was stored only as a tag adds nothing unless the
                    // user typed it.
                    String strNumero = "";
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_1)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_2)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_3)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_4)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_5)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_6)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_7)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_8)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_9)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_10)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_11)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_12)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_13)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_14)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_15)).getText();
                    strNumero += ((TextView) objDialog.findViewById(R.id.numero_16)).getText();

                    // The listener is notified before the dialog is dismissed and the field
                    // cleared.
                    myHandler.OnChangement_Complete(strNumero);
                    objDialog.dismiss();
                    objDialog = null;
                }
            });

            // Cancel reports an empty string, the same value OK produces when every cell is empty,
            // so the listener cannot tell these two cases apart.
            TextView objbtn_annuler = objDialog.findViewById(R.id.btn_annuler);
            objbtn_annuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myHandler.OnChangement_Complete("");
                    objDialog.dismiss();
                    objDialog = null;
                }
            });

            // Prefill places character i in cell i+1. Characters past the sixteenth match no case
            // and are ignored, and a shorter string leaves the remaining cells empty. An empty
            // numero skips the loop, so every cell starts blank.
            if (!numero.isEmpty()) {
                for (int i = 0; i < numero.length(); i++) {

                    switch (i) {
                        case 0:
                            ((TextView) objDialog.findViewById(R.id.numero_1)).setText(numero.substring(i, i + 1));
                            break;
                        case 1:
                            ((TextView) objDialog.findViewById(R.id.numero_2)).setText(numero.substring(i, i + 1));
                            break;
                        case 2:
                            ((TextView) objDialog.findViewById(R.id.numero_3)).setText(numero.substring(i, i + 1));
                            break;
                        case 3:
                            ((TextView) objDialog.findViewById(R.id.numero_4)).setText(numero.substring(i, i + 1));
                            break;
                        case 4:
                            ((TextView) objDialog.findViewById(R.id.numero_5)).setText(numero.substring(i, i + 1));
                            break;
                        case 5:
                            ((TextView) objDialog.findViewById(R.id.numero_6)).setText(numero.substring(i, i + 1));
                            break;
                        case 6:
                            ((TextView) objDialog.findViewById(R.id.numero_7)).setText(numero.substring(i, i + 1));
                            break;
                        case 7:
                            ((TextView) objDialog.findViewById(R.id.numero_8)).setText(numero.substring(i, i + 1));
                            break;
                        case 8:
                            ((TextView) objDialog.findViewById(R.id.numero_9)).setText(numero.substring(i, i + 1));
                            break;
                        case 9:
                            ((TextView) objDialog.findViewById(R.id.numero_10)).setText(numero.substring(i, i + 1));
                            break;
                        case 10:
                            ((TextView) objDialog.findViewById(R.id.numero_11)).setText(numero.substring(i, i + 1));
                            break;
                        case 11:
                            ((TextView) objDialog.findViewById(R.id.numero_12)).setText(numero.substring(i, i + 1));
                            break;
                        case 12:
                            ((TextView) objDialog.findViewById(R.id.numero_13)).setText(numero.substring(i, i + 1));
                            break;
                        case 13:
                            // With estTag, the expected digit is kept as the cell's tag and the
                            // cell's text stays empty, so the user must type it. Entre_Touche
                            // later compares the typed digit with this tag. For example, numero
                            // "1234567890123456" with estTag shows 1 to 13 in cells 1 to 13, while
                            // cells 14, 15 and 16 wait for 4, 5 and 6.
                            if (estTag)
                                ((TextView) objDialog.findViewById(R.id.numero_14)).setTag(numero.substring(i, i + 1));
                            else
                                ((TextView) objDialog.findViewById(R.id.numero_14)).setText(numero.substring(i, i + 1));
                            break;
                        case 14:
                            if (estTag)
                                ((TextView) objDialog.findViewById(R.id.numero_15)).setTag(numero.substring(i, i + 1));
                            else
                                ((TextView) objDialog.findViewById(R.id.numero_15)).setText(numero.substring(i, i + 1));
                            break;
                        case 15:
                            if (estTag)
                                ((TextView) objDialog.findViewById(R.id.numero_16)).setTag(numero.substring(i, i + 1));
                            else
                                ((TextView) objDialog.findViewById(R.id.numero_16)).setText(numero.substring(i, i + 1));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while building the dialog is logged and swallowed. The caller gets no
            // signal, and the dialog may already be shown with only some keys wired.
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * A non-empty value goes into the first empty cell, and an empty value clears the last filled
     * cell. The changed cell is then coloured by comparing its text with its tag.
     */
    private void Entre_Touche(String value) {

        TextView objView;

        if (value.isEmpty())
            objView = Trouve_Dernier_TextView_Plein();
        else
            objView = Trouve_Prochain_TextView_Vide();

        // A null cell means nothing to change. Typing with all sixteen cells full, or erasing with
        // all of them empty, is ignored.
        if (objView != null) {
            objView.setText(value);
            // Red marks a typed digit that differs from the expected digit stored in the cell's
            // tag. A cell with no tag, an empty tag, or text equal to the tag is drawn in black.
            // For example, with tag "5", typing "9" gives red and typing "5" gives black.
            if (objView.getTag() != null && !objView.getTag().toString().isEmpty() && !objView.getTag().toString().equals(objView.getText())) {
                objView.setTextColor(objGlobal.objMain.getResources().getColor(R.color.color_red));
            } else {
                objView.setTextColor(Color.parseColor("#000000"));
            }
        }

    }

    /**
     * Checks the cells from 1 to 16 and returns the first one whose text is empty, so digits
     * always fill from the left. Cells prefilled only through a tag count as empty and are filled
     * in their turn.
     */
    private TextView Trouve_Prochain_TextView_Vide() {

        if (((TextView) objDialog.findViewById(R.id.numero_1)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_1);
        } else if (((TextView) objDialog.findViewById(R.id.numero_2)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_2);
        } else if (((TextView) objDialog.findViewById(R.id.numero_3)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_3);
        } else if (((TextView) objDialog.findViewById(R.id.numero_4)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_4);
        } else if (((TextView) objDialog.findViewById(R.id.numero_5)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_5);
        } else if (((TextView) objDialog.findViewById(R.id.numero_6)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_6);
        } else if (((TextView) objDialog.findViewById(R.id.numero_7)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_7);
        } else if (((TextView) objDialog.findViewById(R.id.numero_8)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_8);
        } else if (((TextView) objDialog.findViewById(R.id.numero_9)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_9);
        } else if (((TextView) objDialog.findViewById(R.id.numero_10)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_10);
        } else if (((TextView) objDialog.findViewById(R.id.numero_11)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_11);
        } else if (((TextView) objDialog.findViewById(R.id.numero_12)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_12);
        } else if (((TextView) objDialog.findViewById(R.id.numero_13)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_13);
        } else if (((TextView) objDialog.findViewById(R.id.numero_14)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_14);
        } else if (((TextView) objDialog.findViewById(R.id.numero_15)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_15);
        } else if (((TextView) objDialog.findViewById(R.id.numero_16)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_16);
        }
        // Reached only when all sixteen cells hold text, which is why further digit keys have no
        // effect.
        return null;
    }

    /**
     * Works like the forward search in reverse: it checks from cell 16 down to 1 and returns the
     * first cell with text. Erasing therefore removes the rightmost digit first, and repeated
     * erasing also clears prefilled cells, back to cell 1.
     */
    private TextView Trouve_Dernier_TextView_Plein() {

        if (!((TextView) objDialog.findViewById(R.id.numero_16)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_16);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_15)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_15);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_14)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_14);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_13)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_13);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_12)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_12);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_11)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_11);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_10)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_10);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_9)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_9);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_8)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_8);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_7)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_7);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_6)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_6);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_5)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_5);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_4)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_4);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_3)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_3);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_2)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_2);
        } else if (!((TextView) objDialog.findViewById(R.id.numero_1)).getText().toString().isEmpty()) {
            return (TextView) objDialog.findViewById(R.id.numero_1);
        }

        // Reached only when every cell is empty, which is why the erase key then has no effect.
        return null;
    }

}
