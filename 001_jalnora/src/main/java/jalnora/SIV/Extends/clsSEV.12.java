package jalnora.SIV.Extends;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Communication_Serveur.clsCommunication_Serveur;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class clsSEV extends View {
    private static ProgressDialog progressDlg;
    /**
     * Insertion order is kept, so each drop-down lists its rows in the order the entries were
     * added. Each map is locked on itself while it is read.
     */
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Transaction = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Impression = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstMode_Paiement = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstType_Item = new LinkedHashMap<String, clsType_Item_SEV>();
    /**
     * One popup is shared by all four drop-downs. Each open call dismisses the previous one first,
     * so at most one list is shown at a time.
     */
    private PopupWindow objPopupWindow_Liste = null;

    public static class clsType_Item_SEV {
        public String Code = "";
        public String Description = "";

        public clsType_Item_SEV(String strCode, String strDescription) {
            Code = strCode;
            Description = strDescription;
        }

        /**
         * Falls back to the code when there is no description, so a row is never blank.
         */
        public String Recupere_Description() {
            if (!Description.isEmpty()) {
                return Description;
            } else {
                return Code;
            }
        }
    }

    /**
     * Opens the credit-note dialog for one transaction. The amount is shown from the transaction
     * total, and the credit amount is entered by tapping its field. A server request goes out only
     * after the user confirms.
     */
    private void Ouvre_Note_Credit(clsSEV_Liste_Transaction_Item objSEV_Liste_Transaction_Item) {
        try {
            final Dialog objDialog;


            // clsDialog is used when either reduce flag is set. A plain Dialog is used otherwise.
            if (objGlobal.Reduit_Popup_Panasonic || objGlobal.Reduit_Popup_Mode_Paiement) {
                objDialog = new clsDialog(objGlobal.objMain);
            } else {
                objDialog = new Dialog(objGlobal.objMain);
            }

            final View m_objView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sev_note_credit, null);

            objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // With FLAG_NOT_FOCUSABLE the dialog gets no key input. The credit amount is typed in
            // a separate prompt dialog, not in this window.
            if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                objDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            // If TotalAmount is absent, this defaults to 0.0.
            final double dblMontant = clsUtils.Recupere_Variable(objSEV_Liste_Transaction_Item.m_hmTransaction, clsEnum_Communication.eListe_Variable_SEV.TotalAmount, 0.0);
            final String strNoTransaction;
            // When TransactionNumber is empty, the transaction ID stands in for it, both in the
            // message and in the request.
            if (clsUtils.Recupere_Variable(objSEV_Liste_Transaction_Item.m_hmTransaction, clsEnum_Communication.eListe_Variable_SEV.TransactionNumber, "").isEmpty()) {
                strNoTransaction = clsUtils.Recupere_Variable(objSEV_Liste_Transaction_Item.m_hmTransaction, clsEnum_Communication.eListe_Variable_SEV.ID, "");
            } else {
                strNoTransaction = clsUtils.Recupere_Variable(objSEV_Liste_Transaction_Item.m_hmTransaction, clsEnum_Communication.eListe_Variable_SEV.TransactionNumber, "");
            }

            final Button btnAnnule = (Button) m_objView.findViewById(R.id.btnCancel);
            final Button btnOK = (Button) m_objView.findViewById(R.id.btnOK);

            final Dialog dialogRef = objDialog;
            btnOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both tags must hold a Double of at least 1, so an amount such as 0.50 is
                    // refused. The credit tag starts at 0.0, so OK is refused until an amount is
                    // entered. A transaction whose total was missing (read as 0.0) can never be
                    // credited.
                    if ((m_objView.findViewById(R.id.txtMontant).getTag() == null ||
                            ((Double) m_objView.findViewById(R.id.txtMontant).getTag() < 1)) ||
                            (m_objView.findViewById(R.id.txtMontant_Credit).getTag() == null ||
                                    ((Double) m_objView.findViewById(R.id.txtMontant_Credit).getTag() < 1))) {
                        clsUtils.Msgbox("Vous devez saisir un montant valide", clsEnum.eType_Couleur_MessageBox.Rouge);
                        return;
                    }

                    // This shadows the outer dblMontant. It holds the same value because the tag
                    // is set from it when the dialog is built.
                    final double dblMontant = (Double) m_objView.findViewById(R.id.txtMontant).getTag();
                    final double dblMontant_Credit = (Double) m_objView.findViewById(R.id.txtMontant_Credit).getTag();
                    final String message = "Êtes-vous sur de vouloir faire une note de crédit pour un montant de " + clsUtils.FormatCurrency(dblMontant_Credit) + " pour la transaction #" + strNoTransaction;
                    clsUtils.ionClose action = new clsUtils.ionClose() {
                        @Override
                        public void onClose(final Integer result) {
                            if (result == 1) {

                                // This is kept in the static field, not a local, so it stays
                                // reachable after this dialog is dismissed.
                                progressDlg = clsProgressDialog.show(objGlobal.objMain, "Communication en cours", "Veuillez patienter pendant que nous validons la transaction", true);
                                progressDlg.setCancelable(true);
                                // The last argument is 1 only when the credit exactly equals the
                                // amount shown, and 0 otherwise. For example, a total of 25.00
                                // with a credit of 25.00 sends 1, and a credit of 10.00 sends 0.
                                // The comparison is on exact double values.
                                objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_NoteCredit(objSEV_Liste_Transaction_Item.getID(), strNoTransaction, dblMontant_Credit, dblMontant == dblMontant_Credit ? 1 : 0);
                            }
                            // The note dialog closes whatever the user answered. The request is
                            // sent only when the answer is 1.
                            dialogRef.dismiss();
                        }
                    };
                    clsUtils.Msgbox(message, clsEnum.eType_Couleur_MessageBox.Orange, true, null, action);

                }
            });

            btnAnnule.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRef.dismiss();
                }
            });
            // The OK check reads the amount from the tag, not from the formatted text. The tag
            // must stay a Double because OK casts it.
            m_objView.findViewById(R.id.txtMontant).setTag(dblMontant);
            ((TextView) m_objView.findViewById(R.id.txtMontant)).setText(clsUtils.FormatCurrency(dblMontant));


            // Starts at 0.0 so OK stays refused until a credit amount is entered.
            m_objView.findViewById(R.id.txtMontant_Credit).setTag(0.0);
            ((TextView) m_objView.findViewById(R.id.txtMontant_Credit)).setText(clsUtils.FormatCurrency(0.0));

            m_objView.findViewById(R.id.txtMontant_Credit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le montant", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true) {
                            @Override
                            public boolean onOkClicked(String strInput) {
                                try {
                                    // An empty entry becomes the -1 sentinel, and so does an
                                    // unparsable one (below). Both clear the field rather than
                                    // keep the old amount.
                                    if (strInput.isEmpty()) {
                                        strInput = "-1";
                                    }

                                    double dblMontant_Rabais;
                                    try {
                                        // A "$" is stripped before parsing, so "12.50$" reads as
                                        // 12.5.
                                        dblMontant_Rabais = Double.parseDouble(strInput.replace("$", ""));
                                    } catch (RuntimeException e) {
                                        clsUtils.Log_Erreur("Montant: " + strInput + " " + e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                                        dblMontant_Rabais = -1;
                                    }

                                    // On the sentinel the text is cleared and the tag is reset to
                                    // 0.0, which the OK check then refuses.
                                    if (dblMontant_Rabais == -1) {
                                        ((TextView) m_objView.findViewById(R.id.txtMontant_Credit)).setText("");
                                        m_objView.findViewById(R.id.txtMontant_Credit).setTag(0.0);
                                    } else {
                                        ((TextView) m_objView.findViewById(R.id.txtMontant_Credit)).setText(clsUtils.FormatCurrency(dblMontant_Rabais));
                                        m_objView.findViewById(R.id.txtMontant_Credit).setTag(dblMontant_Rabais);
                                    }

                                } catch (RuntimeException e3) {
                                    clsUtils.Log_Erreur(e3.toString(), clsUtils.print_StackTrace(e3.getStackTrace()));
                                }
                                return true;
                            }

                            @Override
                            public boolean onCancelClicked() {

                                return false;
                            }
                        }.show();

                    } catch (RuntimeException e2) {
                        clsUtils.Log_Erreur(e2.toString(), clsUtils.print_StackTrace(e2.getStackTrace()));
                    }
                }
            });


            objDialog.setContentView(m_objView);

            objDialog.show();
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Shows the payment modes as a drop-down under pobjTarget. A choice writes its code to the
     * target's tag and its description to the target's text.
     */
    public void Ouvre_Mode_Paiement_Liste(final View pobjTarget) {
        try {

            if (objPopupWindow_Liste != null) {
                objPopupWindow_Liste.dismiss();
                objPopupWindow_Liste = null;
            }

            View objPopupView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
            View objMainScroll = objPopupView.findViewById(R.id.mainscroll);

            // The sample row in the layout is hidden, so only rows added from the map appear.
            objPopupView.findViewById(R.id.txtSample).setVisibility(View.GONE);

            // A popup is built only when population returns true. Errors inside the loop are
            // logged and still return true, so the list can be partial or empty. The width is 1.4
            // times the target, so a 200 px field gives a 280 px list.
            if (Popule_Combo_Mode_Paiement(objMainScroll, pobjTarget)) {

                //Initialize the PopUpWindow
                objPopupWindow_Liste = new PopupWindow(objPopupView, (int) (pobjTarget.getWidth() * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                objPopupWindow_Liste.setTouchable(true);

                // When bolDesactive_Barre_Bas_Samsung is set, the popup does not take focus. The
                // same rule is used for every list.
                if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                    objPopupWindow_Liste.setFocusable(false);
                } else {
                    objPopupWindow_Liste.setFocusable(true);
                }
                objPopupWindow_Liste.setOutsideTouchable(true);
                // On older Android versions, PopupWindow needs a background drawable for outside
                // touches to dismiss it.
                objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());

                objPopupWindow_Liste.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // After an outside touch the field stays non-null. The next open call
                        // dismisses it again before replacing it.
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            objPopupWindow_Liste.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                objPopupWindow_Liste.showAsDropDown(pobjTarget, 0, 0);
            }
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Returns false only when an error escapes the inner handler. An empty map still returns true
     * and gives an empty popup.
     */
    private boolean Popule_Combo_Mode_Paiement(View pobjView, final View pobjTarget) {

        try {

            // Iteration holds the map's own monitor. Any code that adds to or clears these maps
            // must lock the same object, or the loop can fail with
            // ConcurrentModificationException.
            synchronized (m_lstMode_Paiement) {

                try {
                    for (Map.Entry<String, clsType_Item_SEV> item : m_lstMode_Paiement.entrySet()) {

                        final clsType_Item_SEV objItem = item.getValue();
                        // Payment modes with no description are left out, so the row text and the
                        // text written to the target always match.
                        if (objItem.Description.isEmpty()) {
                            continue;
                        }

                        TextView m_objNew_TextBox = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        m_objNew_TextBox.setText(objItem.Recupere_Description());

                        m_objNew_TextBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The target's tag receives the code, and its visible text
                                // receives the description.
                                pobjTarget.setTag(objItem.Code);
                                ((TextView) pobjTarget).setText(objItem.Description);
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }
                            }
                        });
                        ((LinearLayout) pobjView).addView(m_objNew_TextBox);
                    }
                } catch (Exception e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

                }
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
        return true;
    }

    /**
     * Same drop-down as the payment-mode list, filled from the transaction types. A choice also
     * toggles the payment-mode row.
     */
    public void Ouvre_Type_Transaction_Liste(final View pobjTarget) {
        try {

            if (objPopupWindow_Liste != null) {
                objPopupWindow_Liste.dismiss();
                objPopupWindow_Liste = null;
            }

            View objPopupView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
            View objMainScroll = objPopupView.findViewById(R.id.mainscroll);

            objPopupView.findViewById(R.id.txtSample).setVisibility(View.GONE);

            if (Popule_Combo_Type_Transaction(objMainScroll, pobjTarget)) {

                //Initialize the PopUpWindow
                objPopupWindow_Liste = new PopupWindow(objPopupView, (int) (pobjTarget.getWidth() * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                objPopupWindow_Liste.setTouchable(true);

                if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                    objPopupWindow_Liste.setFocusable(false);
                } else {
                    objPopupWindow_Liste.setFocusable(true);
                }
                objPopupWindow_Liste.setOutsideTouchable(true);
                objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());

                objPopupWindow_Liste.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            objPopupWindow_Liste.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                objPopupWindow_Liste.showAsDropDown(pobjTarget, 0, 0);
            }
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Same drop-down filled from the print types. A choice also toggles the email row.
     */
    public void Ouvre_Type_Impression_Liste(final View pobjTarget) {
        try {

            if (objPopupWindow_Liste != null) {
                objPopupWindow_Liste.dismiss();
                objPopupWindow_Liste = null;
            }

            View objPopupView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
            View objMainScroll = objPopupView.findViewById(R.id.mainscroll);

            objPopupView.findViewById(R.id.txtSample).setVisibility(View.GONE);

            if (Popule_Combo_Type_Impression(objMainScroll, pobjTarget)) {

                //Initialize the PopUpWindow
                objPopupWindow_Liste = new PopupWindow(objPopupView, (int) (pobjTarget.getWidth() * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                objPopupWindow_Liste.setTouchable(true);

                if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                    objPopupWindow_Liste.setFocusable(false);
                } else {
                    objPopupWindow_Liste.setFocusable(true);
                }
                objPopupWindow_Liste.setOutsideTouchable(true);
                objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());

                objPopupWindow_Liste.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            objPopupWindow_Liste.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                objPopupWindow_Liste.showAsDropDown(pobjTarget, 0, 0);
            }
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Same drop-down filled from the item types. A choice also calls setUpItems_TypeItem with the
     * chosen item.
     */
    public void Ouvre_Type_Item_Liste(final View pobjTarget) {
        try {

            if (objPopupWindow_Liste != null) {
                objPopupWindow_Liste.dismiss();
                objPopupWindow_Liste = null;
            }

            View objPopupView = ((LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mode_paiement_liste, null);
            View objMainScroll = objPopupView.findViewById(R.id.mainscroll);

            objPopupView.findViewById(R.id.txtSample).setVisibility(View.GONE);

            if (Popule_Combo_Type_Item(objMainScroll, pobjTarget)) {

                //Initialize the PopUpWindow
                objPopupWindow_Liste = new PopupWindow(objPopupView, (int) (pobjTarget.getWidth() * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                objPopupWindow_Liste.setTouchable(true);

                if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                    objPopupWindow_Liste.setFocusable(false);
                } else {
                    objPopupWindow_Liste.setFocusable(true);
                }
                objPopupWindow_Liste.setOutsideTouchable(true);
                objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());

                objPopupWindow_Liste.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            objPopupWindow_Liste.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                objPopupWindow_Liste.showAsDropDown(pobjTarget, 0, 0);
            }
        } catch (RuntimeException e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Unlike the payment-mode list, entries with an empty description are kept. Their row shows
     * the code.
     */
    private boolean Popule_Combo_Type_Transaction(View pobjView, final View pobjTarget) {

        try {

            synchronized (m_lstType_Transaction) {

                try {
                    for (Map.Entry<String, clsType_Item_SEV> item : m_lstType_Transaction.entrySet()) {

                        final clsType_Item_SEV objType_Transaction = item.getValue();

                        TextView m_objNew_TextBox = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        m_objNew_TextBox.setText(objType_Transaction.Recupere_Description());

                        m_objNew_TextBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pobjTarget.setTag(objType_Transaction.Code);
                                ((TextView) pobjTarget).setText(objType_Transaction.Description);

                                // For ADDI, ESTM and SOUM the payment-mode row is made INVISIBLE,
                                // which keeps its space. This depends on llModePaiement sitting
                                // under the target's grandparent.
                                if (objType_Transaction.Code.equalsIgnoreCase("ADDI") || objType_Transaction.Code.equalsIgnoreCase("ESTM")
                                        || objType_Transaction.Code.equalsIgnoreCase("SOUM")) {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llModePaiement).setVisibility(View.INVISIBLE);
                                } else {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llModePaiement).setVisibility(View.VISIBLE);
                                }

                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }
                            }
                        });
                        ((LinearLayout) pobjView).addView(m_objNew_TextBox);
                    }
                } catch (Exception e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

                }
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
        return true;
    }



    private boolean Popule_Combo_Type_Impression(View pobjView, final View pobjTarget) {

        try {

            synchronized (m_lstType_Impression) {

                try {
                    for (Map.Entry<String, clsType_Item_SEV> item : m_lstType_Impression.entrySet()) {

                        final clsType_Item_SEV objItem = item.getValue();

                        // NON and SOB are never offered in the print list.
                        if (objItem.Code.equalsIgnoreCase("NON") || objItem.Code.equalsIgnoreCase("SOB")) { //ne garde pas le choix SOB et NON
                            continue;
                        }

                        TextView m_objNew_TextBox = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        m_objNew_TextBox.setText(objItem.Recupere_Description());

                        m_objNew_TextBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pobjTarget.setTag(objItem.Code);
                                ((TextView) pobjTarget).setText(objItem.Description);

                                // Only ELE and PEL show the email row. Every other choice removes
                                // it with GONE, so it takes no space.
                                if (objItem.Code.equalsIgnoreCase("ELE") || objItem.Code.equalsIgnoreCase("PEL")) {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llCourriel).setVisibility(View.VISIBLE);
                                } else {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llCourriel).setVisibility(View.GONE);
                                }

                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }
                            }
                        });
                        ((LinearLayout) pobjView).addView(m_objNew_TextBox);
                    }
                } catch (Exception e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

                }
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
        return true;
    }

    private boolean Popule_Combo_Type_Item(View pobjView, final View pobjTarget) {

        try {

            synchronized (m_lstType_Item) {

                try {
                    for (Map.Entry<String, clsType_Item_SEV> item : m_lstType_Item.entrySet()) {

                        final clsType_Item_SEV objType_Item = item.getValue();

                        TextView m_objNew_TextBox = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        m_objNew_TextBox.setText(objType_Item.Recupere_Description());

                        m_objNew_TextBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pobjTarget.setTag(objType_Item.Code);
                                ((TextView) pobjTarget).setText(objType_Item.Description);

                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                                // This runs after the popup is dismissed. It is passed the
                                // target's great-grandparent, so it depends on that exact nesting
                                // depth.
                                setUpItems_TypeItem((View) pobjTarget.getParent().getParent().getParent(), objType_Item);
                            }
                        });
                        ((LinearLayout) pobjView).addView(m_objNew_TextBox);
                    }
                } catch (Exception e) {
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));

                }
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
        return true;
    }



}
