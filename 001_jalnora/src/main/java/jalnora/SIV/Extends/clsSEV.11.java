package jalnora.SIV.Extends;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class clsSEV extends View {
    private View objExtend = null;
    private PopupWindow objPopupWindow_Liste = null;

    /**
     * A list entry made of a code and an optional description.
     */
    public static class clsType_Item_SEV {
        public String Code = "";
        public String Description = "";

        public clsType_Item_SEV(String pstrCode, String pstrDescription) {
            Code = pstrCode;
            Description = pstrDescription;
        }

        /**
         * Returns the description, or the code when the description is empty. An empty code with
         * an empty description gives an empty string.
         */
        public String Recupere_Description() {
            if (!Description.isEmpty()) {
                return Description;
            }

            return Code;
        }
    }

    /**
     * These lists and objConfig are static, so the chosen filters outlive this view and are shown
     * again each time the filter dialog opens.
     */
    private final static LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Type_Liste = new LinkedHashMap();
    private final static LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Ordre_Liste = new LinkedHashMap();

    /**
     * Holds the current filter settings. The dialog is filled from these fields when it opens and
     * writes them back only on OK.
     */
    private final static clsConfig objConfig = new clsConfig();

    /**
     * Builds and shows the transaction filter dialog: type of list, date, order and the kind
     * checkboxes. The chosen values are stored in objConfig only when OK is pressed. Errors are
     * logged and the dialog is not shown.
     */
    private void Ouvre_Configuration_Liste_Transaction() {
        try {
            final View m_objView = ((LayoutInflater) objGlobal.objMain
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.sev_transaction_filtre, null);

            final clsDialog dialog = new clsDialog(objGlobal.objMain);

            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            // The no-title feature is requested before setContentView, which comes later in this
            // method; the window feature has to be set before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // When the bottom-bar flag is set, the dialog window never takes focus. The list
            // popups below follow the same rule.
            if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            final Button btnAnnuler = (Button) m_objView
                    .findViewById(R.id.btnCancel);
            final Button btnOK = (Button) m_objView.findViewById(R.id.btnOK);

            // Par défaut, on affiche aucune date dans le filtre
            m_objView.findViewById(R.id.llDateTransaction).setTag(false);

            // Bouton OK
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty date is refused only while the date row is visible. With the
                        // row hidden, an empty date is accepted and saved as the filter date.
                        if (m_objView.findViewById(R.id.llDateTransaction)
                                .getVisibility() == View.VISIBLE
                                && ((TextView) m_objView
                                .findViewById(R.id.txtDateTransaction))
                                .getText().toString().isEmpty()) {
                            clsUtils.Msgbox(
                                    "Veuillez saisir une date valide",
                                    clsEnum.eType_Couleur_MessageBox.Rouge, false,
                                    false);
                        } else {
                            // The Code stored as the tag of each list field is the lookup key into
                            // the static lists. A tag with no matching entry gives null here,
                            // which then becomes the saved type or order.
                            objConfig.confListeTransaction_Type_Liste = m_lstConfListeTransaction_Type_Liste
                                    .get(m_objView
                                            .findViewById(R.id.txtTypeListe)
                                            .getTag().toString());
                            objConfig.dateListeTransaction = ((TextView) m_objView
                                    .findViewById(R.id.txtDateTransaction))
                                    .getText().toString().trim();
                            objConfig.confListeTransaction_Ordre_Liste = m_lstConfListeTransaction_Ordre_Liste
                                    .get(m_objView
                                            .findViewById(R.id.txtOrdreListe)
                                            .getTag().toString());
                            objConfig.filtreAnnulation = ((CheckBox) m_objView
                                    .findViewById(R.id.cbAnnulation))
                                    .isChecked();
                            objConfig.filtreAddition = ((CheckBox) m_objView
                                    .findViewById(R.id.cbAddition))
                                    .isChecked();
                            objConfig.filtreEstimation = ((CheckBox) m_objView
                                    .findViewById(R.id.cbEstimation))
                                    .isChecked();
                            objConfig.filtreSoumission = ((CheckBox) m_objView
                                    .findViewById(R.id.cbSoumission))
                                    .isChecked();
                            objConfig.filtreFermeture = ((CheckBox) m_objView
                                    .findViewById(R.id.cbFermeture))
                                    .isChecked();
                            objConfig.filtreAdditionEstimationSoumissionFermee = ((CheckBox) m_objView
                                    .findViewById(R.id.cbAdditionEstimationSoumissionFermee))
                                    .isChecked();

                            dialog.dismiss();

                            // Dismisses first, then clicks the transaction list command so the
                            // list is rebuilt with the filters just saved. This relies on
                            // objExtend holding a view that contains cmdListeTransaction.
                            objExtend.findViewById(R.id.cmdListeTransaction)
                                    .performClick();
                        }
                    } catch (Exception e) {
                        clsUtils.Log_Erreur(e.toString(), clsUtils
                                .print_StackTrace(e.getStackTrace()));
                    }
                }
            });

            // Bouton Annuler
            btnAnnuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes without touching objConfig, so the previous filters remain.
                    dialog.dismiss();
                }
            });

            ((TextView) m_objView.findViewById(R.id.txtTypeListe))
                    .setText(objConfig.confListeTransaction_Type_Liste.Description);
            ((TextView) m_objView.findViewById(R.id.txtTypeListe))
                    .setTag(objConfig.confListeTransaction_Type_Liste.Code);
            ((TextView) m_objView.findViewById(R.id.txtDateTransaction))
                    .setText(objConfig.dateListeTransaction);
            ((TextView) m_objView.findViewById(R.id.txtOrdreListe))
                    .setText(objConfig.confListeTransaction_Ordre_Liste.Description);
            ((TextView) m_objView.findViewById(R.id.txtOrdreListe))
                    .setTag(objConfig.confListeTransaction_Ordre_Liste.Code);
            ((CheckBox) m_objView.findViewById(R.id.cbAnnulation))
                    .setChecked(objConfig.filtreAnnulation);
            ((CheckBox) m_objView.findViewById(R.id.cbAddition))
                    .setChecked(objConfig.filtreAddition);
            ((CheckBox) m_objView.findViewById(R.id.cbEstimation))
                    .setChecked(objConfig.filtreEstimation);
            ((CheckBox) m_objView.findViewById(R.id.cbSoumission))
                    .setChecked(objConfig.filtreSoumission);
            ((CheckBox) m_objView.findViewById(R.id.cbFermeture))
                    .setChecked(objConfig.filtreFermeture);
            ((CheckBox) m_objView.findViewById(R.id.cbAdditionEstimationSoumissionFermee))
                    .setChecked(objConfig.filtreAdditionEstimationSoumissionFermee);

            // Si une date est déja saisie... on l'affiche
            if (!objConfig.dateListeTransaction.isEmpty()) {
                // A previously saved date keeps the date row visible. See the check after show().
                m_objView.findViewById(R.id.llDateTransaction).setTag(
                        true);
            }

            // Type de la liste de transaction
            m_objView.findViewById(R.id.txtTypeListe).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Only one list popup is kept open at a time. Any earlier one is
                                // closed and forgotten before a new list is built.
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                                final LayoutInflater inflater = (LayoutInflater) objGlobal.objMain
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View layout = inflater.inflate(
                                        R.layout.mode_paiement_liste, null);

                                final View scrollView = layout
                                        .findViewById(R.id.mainscroll);
                                layout.findViewById(R.id.txtSample)
                                        .setVisibility(View.GONE);

                                // The popup is built and shown only when the list could be filled
                                // into the scroll view; on false nothing is displayed.
                                if (Popule_Combo_Conf_Transaction_TypeListe(scrollView, v)) {
                                    // The popup is 1.4 times as wide as the field it drops from,
                                    // so a 200 px field gives a 280 px list. The height follows
                                    // the content.
                                    objPopupWindow_Liste = new PopupWindow(
                                            layout,
                                            (int) ((v.getWidth()) * 1.4),
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            true);

                                    objPopupWindow_Liste.setTouchable(true);

                                    // When the bottom-bar flag is set, the popup is not focusable,
                                    // matching the dialog window, which is also made unfocusable
                                    // in that case.
                                    if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                                        objPopupWindow_Liste.setFocusable(false);
                                    } else {
                                        objPopupWindow_Liste.setFocusable(true);
                                    }

                                    objPopupWindow_Liste
                                            .setOutsideTouchable(true);
                                    // A background drawable is set so the popup can react to
                                    // touches outside it. With outside touch enabled, those
                                    // touches arrive here as ACTION_OUTSIDE.
                                    objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());
                                    objPopupWindow_Liste
                                            .setTouchInterceptor(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v,
                                                                       MotionEvent event) {
                                                    // A touch outside the list closes it and is
                                                    // consumed. Every other touch goes on to the list
                                                    // items.
                                                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                                        objPopupWindow_Liste.dismiss();
                                                        return true;
                                                    }

                                                    return false;
                                                }
                                            });
                                    objPopupWindow_Liste.showAsDropDown(v, 0,
                                            0);
                                }
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Date de la transaction
            m_objView.findViewById(R.id.txtDateTransaction).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // With an empty field, the calendar opens on the app's current
                                // date and time. Otherwise it opens on the date parsed from the
                                // field text by Converti_Date.
                                long datePopup = objGlobal.objMain.Recupere_Datetime_Courant()
                                        .getTimeInMillis();
                                if (!((TextView) v).getText().toString()
                                        .isEmpty()) {
                                    datePopup = clsUtils
                                            .Converti_Date(
                                                    ((TextView) v).getText()
                                                            .toString())
                                            .getTime();
                                }

                                Ouvre_Calendrier((TextView) v, datePopup);
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Ordre de la liste de la liste de la transaction
            m_objView.findViewById(R.id.txtOrdreListe).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                                final LayoutInflater inflater = (LayoutInflater) objGlobal.objMain
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View layout = inflater.inflate(
                                        R.layout.mode_paiement_liste, null);

                                final View scrollView = layout
                                        .findViewById(R.id.mainscroll);
                                layout.findViewById(R.id.txtSample)
                                        .setVisibility(View.GONE);

                                // Same popup rules as the type list: one open at a time, width 1.4
                                // times the field, shown only if the list was filled.
                                if (Popule_Combo_Conf_Transaction_OrdreListe(scrollView, v)) {
                                    objPopupWindow_Liste = new PopupWindow(
                                            layout,
                                            (int) ((v.getWidth()) * 1.4),
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            true);

                                    objPopupWindow_Liste.setTouchable(true);

                                    if (objGlobal.bolDesactive_Barre_Bas_Samsung) {
                                        objPopupWindow_Liste.setFocusable(false);
                                    } else {
                                        objPopupWindow_Liste.setFocusable(true);
                                    }

                                    objPopupWindow_Liste
                                            .setOutsideTouchable(true);
                                    objPopupWindow_Liste.setBackgroundDrawable(new BitmapDrawable());
                                    objPopupWindow_Liste
                                            .setTouchInterceptor(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v,
                                                                       MotionEvent event) {
                                                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                                        objPopupWindow_Liste.dismiss();
                                                        return true;
                                                    }

                                                    return false;
                                                }
                                            });
                                    objPopupWindow_Liste.showAsDropDown(v, 0,
                                            0);
                                }
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check d'annulation
            m_objView.findViewById(R.id.llAnnulation).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Tapping anywhere on the row toggles its checkbox, the same as
                                // tapping the box itself. The same holds for the other rows below.
                                m_objView.findViewById(R.id.cbAnnulation)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check d'addition
            m_objView.findViewById(R.id.llAddition).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbAddition)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check d'estimation
            m_objView.findViewById(R.id.llEstimation).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbEstimation)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check de soumission
            m_objView.findViewById(R.id.llSoumission).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbSoumission)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check de fermeture
            m_objView.findViewById(R.id.llFermeture).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbFermeture)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Check d'addition, d'estimation, de soumission ou de fermeture
            m_objView.findViewById(R.id.llAdditionEstimationSoumissionFermee).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                m_objView.findViewById(R.id.cbAdditionEstimationSoumissionFermee)
                                        .performClick();
                            } catch (RuntimeException e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            dialog.setContentView(m_objView);
            dialog.show();

            // On valide qu'on doit avoir une ligne date pour le filtre
            if (m_objView.findViewById(R.id.llDateTransaction).getTag().equals(false)) {
                m_objView.findViewById(R.id.llDateTransaction).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e
                    .getStackTrace()));
        }
    }

    /**
     * Affiche le calendrier pour sélection d'une date.
     */
    private void Ouvre_Calendrier(final TextView objTextView, long datePopup) {
        try {
            final Dialog dialog = new Dialog(objGlobal.objMain);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_calendrier);

            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -60);
            final Calendar date_maximum = Calendar.getInstance();
            // The latest date that can be picked is three days after the device's current date.
            date_maximum.add(Calendar.DAY_OF_YEAR, 3);

            ((CalendarView) dialog.findViewById(R.id.calendarView1))
                    .setMaxDate(date_maximum.getTimeInMillis());
            ((CalendarView) dialog.findViewById(R.id.calendarView1))
                    .setDate(datePopup);

            dialog.findViewById(R.id.cmdChoisir).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Calendar cal = Calendar.getInstance();
                                // The calendar's selected time is converted through a Date so the
                                // year, month and day are read in the device time zone.
                                cal.setTime(new Date(((CalendarView) dialog
                                        .findViewById(R.id.calendarView1))
                                        .getDate()));

                                // Writes the date as year-month-day with month and day padded to
                                // two digits. Calendar.MONTH counts from 0, so MONTH 2 with day 5
                                // gives "-03-05". The year is written as is.
                                objTextView
                                        .setText(cal.get(Calendar.YEAR)
                                                + "-"
                                                + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal
                                                .get(Calendar.MONTH) + 1)
                                                : (cal.get(Calendar.MONTH) + 1))
                                                + "-"
                                                + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                                                + cal.get(Calendar.DAY_OF_MONTH)
                                                : cal.get(Calendar.DAY_OF_MONTH)));

                                // The dialog closes only after the text has been set. If
                                // formatting fails, the error is logged and the dialog stays open.
                                dialog.dismiss();
                            } catch (Exception e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            dialog.findViewById(R.id.cmdAujourdhui).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Today comes from the app's own current date and time, not the
                                // device calendar, and uses the same padded year-month-day format
                                // as the pick button.
                                Calendar cal = objGlobal.objMain
                                        .Recupere_Datetime_Courant();

                                objTextView
                                        .setText(cal.get(Calendar.YEAR)
                                                + "-"
                                                + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal
                                                .get(Calendar.MONTH) + 1)
                                                : (cal.get(Calendar.MONTH) + 1))
                                                + "-"
                                                + (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                                                + cal.get(Calendar.DAY_OF_MONTH)
                                                : cal.get(Calendar.DAY_OF_MONTH)));

                                dialog.dismiss();
                            } catch (Exception e) {
                                clsUtils.Log_Erreur(e.toString(), clsUtils
                                        .print_StackTrace(e.getStackTrace()));
                            }
                        }
                    });

            // Si on réduit les popup, alors on doit réduire le calendrier
            if (objGlobal.Reduit_Popup_Panasonic) {
                // When popups are reduced, the calendar is limited to 400 px high. The layout
                // params are changed in place before show(), so the first layout already uses the
                // smaller height.
                final View objView = dialog.findViewById(R.id.calendarView1);

                final android.view.ViewGroup.LayoutParams objLayout = objView
                        .getLayoutParams();
                objLayout.height = 400;
            }

            dialog.show();
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e
                    .getStackTrace()));
        }
    }

}
