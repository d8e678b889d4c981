package jalnora.SIV.Extends;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds two static insertion-ordered maps that feed the picker lists, shared by every instance,
 * and the popup currently open for a list. Code that reads or fills either map locks on that map,
 * as the populate methods below do.
 */
public class clsSEV extends View {
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Type_Liste = new LinkedHashMap<String, clsType_Item_SEV>();
    private static final LinkedHashMap<String, clsType_Item_SEV> m_lstConfListeTransaction_Ordre_Liste = new LinkedHashMap<String, clsType_Item_SEV>();
    private PopupWindow objPopupWindow_Liste = null;

    /**
     * A list entry: Code is what gets stored on the target view's tag, and Description is the
     * display text.
     */
    public static class clsType_Item_SEV {
        public String Code = "";
        public String Description = "";

        public clsType_Item_SEV(String strCode, String strDescription) {
            Code = strCode;
            Description = strDescription;
        }

        /**
         * Falls back to Code when Description is empty, so a row is never blank as long as Code
         * has text. Description must not be null, or isEmpty throws.
         */
        public String Recupere_Description() {
            if (!Description.isEmpty()) {
                return Description;
            }
            return Code;
        }
    }

    /**
     * Sets up one item row for the chosen item type. Every optional row is hidden and every field
     * is reset to the white border first, then the matching branch shows only its own fields.
     * Without that reset, switching from one type to another would leave the previous type's rows
     * visible and its fields marked.
     */
    private void setUpItems_TypeItem(View vueItem, clsType_Item_SEV objTypeItem) {
        try {
            vueItem.findViewById(R.id.llDateService).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNombreKM).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNombreMinAttente).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llReference).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNombreCourse).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llTypeItemAutre).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llDateService).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llDateServiceFin).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNomEntreprise).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNumeroTVQClient).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llMajoration).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llPartage).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llServRacc).setVisibility(View.GONE);
            vueItem.findViewById(R.id.llNomApp).setVisibility(View.GONE);
            vueItem.findViewById(R.id.txtDateService).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            // The tag under the perception-border key mirrors the background: null with the white
            // border, 1 with the perception border. Other code can read the tag instead of
            // comparing drawables, so change both together.
            vueItem.findViewById(R.id.txtDateService).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtDateServiceFin).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtDateServiceFin).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtReference).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtReference).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNombreHeure).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNombreHeure).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNomApp).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNomApp).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNomEntreprise).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNomEntreprise).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtNumeroTVQClient).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtNumeroTVQClient).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            vueItem.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
            vueItem.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
            ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("");
            // The amount field keeps its numeric value in the tag, as a Double, next to the
            // display text. The count field keeps an Integer. Reset both so no value from a
            // previous type is carried over.
            vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.0);
            ((TextView) vueItem.findViewById(R.id.txtNombreCourse)).setText("");
            vueItem.findViewById(R.id.txtNombreCourse).setTag(0);

            // "Autre" matches in any case, but the "-Autre-" prefix is case-sensitive. Codes that
            // match neither this nor any later branch keep everything hidden.
            if (objTypeItem.Code.equalsIgnoreCase("Autre") || objTypeItem.Code.startsWith("-Autre-")) {
                vueItem.findViewById(R.id.llTypeItemAutre).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.GONE);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("");
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.0);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).setChecked(false);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);

                // A prefixed code is shown as the plain "Autre" type, with its Description moved
                // into the free-text field. The tag is set too, because readers take the type from
                // the tag, not from the text.
                if (objTypeItem.Code.startsWith("-Autre-")) {
                    ((TextView) vueItem.findViewById(R.id.txtTypeItem)).setText("Autre");
                    vueItem.findViewById(R.id.txtTypeItem).setTag("Autre");
                    ((TextView) vueItem.findViewById(R.id.txtTypeItemAutre)).setText(objTypeItem.Description);
                }
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif odo.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("$0.90");
                // The tag 0.9 is the numeric form of the text "$0.90". Any change to one has to go
                // into the other.
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.9);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif horaire")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("$0.90");
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.9);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
                vueItem.findViewById(R.id.txtNombreHeure).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                // In this branch only the hour field gets the perception border.
                vueItem.findViewById(R.id.txtNombreHeure).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                // Visibility and the true tag go together, so the tag can be read without checking
                // visibility. No branch in this method hides this row or clears its tag.
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tr. adapté") || objTypeItem.Code.equalsIgnoreCase("Tr. collectif")) {
                vueItem.findViewById(R.id.llNombreCourse).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreMinAttente).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llDateService).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llDateServiceFin).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNomEntreprise).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNumeroTVQClient).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.txtDateService).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtDateService).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtDateServiceFin).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtDateServiceFin).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtNomEntreprise).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNomEntreprise).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtNumeroTVQClient).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNumeroTVQClient).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                ((TextView) vueItem.findViewById(R.id.txtDateService)).setText(new SimpleDateFormat("yyyy-MM-dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                ((TextView) vueItem.findViewById(R.id.txtDateServiceFin)).setText(new SimpleDateFormat("yyyy-MM-dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                ((TextView) vueItem.findViewById(R.id.txtNombreCourse)).setText("1");
                // The count defaults to 1, in both the text and the Integer tag.
                vueItem.findViewById(R.id.txtNombreCourse).setTag(1);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                // The royalty rows are hidden here and cbRedevance is cleared.
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif taxi.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreMinAttente).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif app.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreMinAttente).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llMajoration).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llPartage).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNomApp).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(true);
                vueItem.findViewById(R.id.txtNomApp).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNomApp).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif fixe c.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llDateService).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llReference).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreCourse).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.txtDateService).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtDateService).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtReference).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtReference).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                vueItem.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                vueItem.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                ((TextView) vueItem.findViewById(R.id.txtDateService)).setText(new SimpleDateFormat("yyyy-MM-dd").format(objGlobal.objMain.Recupere_Datetime_Courant().getTime()));
                ((TextView) vueItem.findViewById(R.id.txtNombreCourse)).setText("1");
                vueItem.findViewById(R.id.txtNombreCourse).setTag(1);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).setChecked(true);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("");
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.0);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.VISIBLE);
                // Reads the box that was just checked above, so this always resolves to GONE.
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).isChecked() ? View.GONE : View.VISIBLE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            } else if (objTypeItem.Code.equalsIgnoreCase("Tarif fixe r.")) {
                vueItem.findViewById(R.id.llNombreKM).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llNombreHeure).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llServRacc).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llRedevanceInclus).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llMontantRedevance).setVisibility(((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).isChecked() ? View.GONE : View.VISIBLE);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevance)).setChecked(false);
                ((CheckBox) vueItem.findViewById(R.id.cbRedevanceInclus)).setChecked(true);
                ((TextView) vueItem.findViewById(R.id.txtMontantRedevance)).setText("");
                vueItem.findViewById(R.id.txtMontantRedevance).setTag(0.0);
                vueItem.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                vueItem.findViewById(R.id.llOptionSupplementaire).setTag(true);
            }
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }

    /**
     * Adds one clickable row to llListe for each transaction type, in map insertion order. llListe
     * must be a LinearLayout and pobjTarget a TextView, or the casts throw. An empty map adds
     * nothing and still returns true.
     */
    private boolean Popule_Combo_Conf_Transaction_TypeListe(final View llListe, final View pobjTarget) {
        try {
            // The lock is held for the whole loop, so the map cannot change while rows are being
            // built from it.
            synchronized (m_lstConfListeTransaction_Type_Liste) {
                try {
                    for (Map.Entry<String, clsType_Item_SEV> entry : m_lstConfListeTransaction_Type_Liste.entrySet()) {
                        final clsType_Item_SEV objItem = entry.getValue();

                        TextView txtItem = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        txtItem.setText(objItem.Recupere_Description());
                        txtItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vueClic) {
                                // The tag receives the Code and the text receives the raw
                                // Description, not Recupere_Description.
                                pobjTarget.setTag(objItem.Code);
                                ((TextView) pobjTarget).setText(objItem.Description);
                                // Only the exact, case-sensitive code "JE" shows the transaction
                                // date row. This relies on llDateTransaction and
                                // txtDateTransaction sitting under the target's grandparent.
                                if (objItem.Code.equals("JE")) {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llDateTransaction).setVisibility(View.VISIBLE);
                                } else {
                                    ((View) pobjTarget.getParent().getParent()).findViewById(R.id.llDateTransaction).setVisibility(View.GONE);
                                    ((TextView) ((View) pobjTarget.getParent().getParent()).findViewById(R.id.txtDateTransaction)).setText("");
                                }

                                // The popup is dismissed and then dropped. A second click after
                                // that finds null and does nothing.
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                            }
                        });
                        ((LinearLayout) llListe).addView(txtItem);
                    }
                } catch (Exception e) {
                    // A failure inside the loop is logged, and the method still returns true with
                    // whatever rows were added. Only a failure outside the lock returns false.
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }

            }
            return true;
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Same as the type list but for the order map. Choosing an entry only sets the target's tag
     * and text, with no date handling.
     */
    private boolean Popule_Combo_Conf_Transaction_OrdreListe(final View llListe, final View pobjTarget) {
        try {
            synchronized (m_lstConfListeTransaction_Ordre_Liste) {
                try {
                    for (Map.Entry<String, clsType_Item_SEV> entry : m_lstConfListeTransaction_Ordre_Liste.entrySet()) {
                        final clsType_Item_SEV objItem = entry.getValue();

                        TextView txtItem = (TextView) TextView.inflate(objGlobal.objMain, R.layout.mode_paiement_liste_item, null);
                        txtItem.setText(objItem.Recupere_Description());
                        txtItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vueClic) {
                                pobjTarget.setTag(objItem.Code);
                                ((TextView) pobjTarget).setText(objItem.Description);

                                // The popup is dismissed and then dropped. A second click after
                                // that finds null and does nothing.
                                if (objPopupWindow_Liste != null) {
                                    objPopupWindow_Liste.dismiss();
                                    objPopupWindow_Liste = null;
                                }

                            }
                        });
                        ((LinearLayout) llListe).addView(txtItem);
                    }
                } catch (Exception e) {
                    // A failure inside the loop is logged, and the method still returns true with
                    // whatever rows were added.
                    clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                }

            }
            return true;
        } catch (Exception e) {
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
            return false;
        }
    }

    /**
     * Resends every stored offline transaction to the server, one call per record, in the order
     * returned. The arguments are positional and must follow the parameter order of
     * Envoi_SEV_Demande_Transaction exactly. The literal true is passed at the same position for
     * every record.
     */
    public void Process_HorsLigne() {
        // The try wraps the whole loop, so one failing record stops the records after it from
        // being sent in this pass.
        try {
            for (clsTransaction_HL hl : Recupere_Transaction_HorsLigne(false)) {
                objGlobal.g_objCommunication_Serveur.Envoi_SEV_Demande_Transaction(hl.lngPreviousTransaction_ID
                        , hl.strPreviousTransactionType
                        , hl.strTypeTransaction
                        , hl.strPrintMode
                        , hl.dblMontant
                        , hl.strModePaiement
                        , hl.strTypeImpression
                        , hl.strTypeItem
                        , hl.strTypeItemAutre
                        , hl.dblPourboire
                        , hl.dblRabaisItem
                        , hl.dblExtra
                        , hl.strDateservice
                        , hl.strDateserviceFin
                        , hl.dblMontantDepart
                        , hl.dblKMFacturable
                        , hl.dblMinuteAttente
                        , hl.dblNombreHeure
                        , hl.strNumeroReference
                        , hl.intNombreCourse
                        , hl.dblRabais
                        , hl.strNomEntreprise
                        , hl.strTVQClient
                        , hl.dblReservation
                        , hl.dblMajoration
                        , hl.dblExploitation
                        , hl.dblMontantRedevance
                        , hl.dblServRacc
                        , hl.bolPartage
                        , hl.bolLimousine
                        , hl.strReferenceCoursePrecedente
                        , hl.strNomApp
                        , hl.bolECommerce
                        , hl.strAutrePrecision
                        , hl.strCourriel
                        , hl.bolRedevance
                        , hl.lngAppelID
                        , hl.strModification
                        , hl.bolModeFormation
                        , true
                        , hl.strDatTransaction
                        , hl.strNumero_Transaction
                        , hl.lngMandataire_User_ID
                        , hl.lngDevice_ID
                );
            }
        } catch (Exception e) {
            // Errors are only logged. Callers get no signal that the resend stopped early.
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
}
