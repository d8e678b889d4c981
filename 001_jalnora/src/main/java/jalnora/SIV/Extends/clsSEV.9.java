package jalnora.SIV.Extends;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.ArrayList;

/**
 * Holds the SEV transaction dialog. The dialog and its prompts are built on objGlobal.objMain, not
 * on this view's own context.
 */
public class clsSEV extends View
{
    //------------------------------------TRANSACTION SEV-----------------------------------------------------------------

    public static class clsType_Item_SEV // Type item pour la transmission des données du dialog (Utiliser pour le mode paiement, etc)
    {
        /**
         * Both fields start as empty strings, but the constructor overwrites them as given.
         * Passing a null Description makes Recupere_Description throw.
         */
        public String Code = "", Description = "";
        //----------------------------------------------------------------------------------
        public clsType_Item_SEV(String z_strCode, String z_strDescription)
        {
            Code = z_strCode;
            Description = z_strDescription;
        }
        //----------------------------------------------------------------------------------
        public String Recupere_Description()
        {
            // Falls back to the Code when the Description is empty, so ("A1", "") displays "A1".
            if (Description.isEmpty() == false)
            {
                return Description;
            }
            else
            {
                return Code;
            }
        }
        //----------------------------------------------------------------------------------
    }

    private static final clsConfig objConfig = new clsConfig();
    /**
     * Set on each call to Ouvre_Transaction and read by every listener it attaches.
     */
    private Dialog m_dialogTransaction = null;

    //----------------------------------------------------------------------------------
    private void Ouvre_Transaction(final long lngTransaction_ID, final double dMontant, final clsType_Item_SEV objTypeTransaction, final clsType_Item_SEV objModePaiement, final clsType_Item_SEV objTypeImpression, final clsType_Item_SEV objTypeItem, final String strTypeItemAutre, final double dPourboire, final double dRabaisItem, final double dExtra, final boolean bolMontantFixe, final String strPreviousTransactionType, String strDate_Service, String strDate_Service_Fin, final double nMontantDepart, final double nNombreKM, final double nNombreMinAttente, final double nNombreHeure, final String strReference, final int nNombreCourse, final double dRabais, String strNomEntreprise, String strNumeroTVQClient, final double dReservation, final double dMajoration, final double dExploit, final double dMontantRedevance, final double dServRacc, final boolean z_bolPartageCourse, final boolean z_bolLimousine, final String strReferenceCoursePrecedente, String strNomApp, final boolean z_bolECommerce, String strAutrePrecision, String strCourriel, final boolean z_bolRedevanceInclus, final long lngAppelID, final boolean z_bolAfficheitemSeulement,final String strNumeroTransaction)
    {
        // Builds and shows the transaction dialog. The four item objects, strTypeItemAutre,
        // strNomEntreprise and strNumeroTVQClient must not be null, since their fields or
        // isEmpty() are read without a check. An empty company name or client TVQ number is
        // replaced by the configured default. lngTransaction_ID 0 marks a transaction that does
        // not exist yet, and only then does Cancel send a request. With z_bolAfficheitemSeulement
        // the dialog is read-only: OK and Cancel only close it, and no field gets an edit
        // listener. Any exception while building is only logged, so the caller is not told when
        // the dialog failed to open.
        try
        {
            LayoutInflater objInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout_* attributes on the root of sev_transaction are
            // ignored. The root must be a LinearLayout, since it is cast to one before
            // setContentView.
            final View m_objView = objInflater.inflate(R.layout.sev_transaction, null);
            // The field is replaced on every call. All listeners read the field, not a local, so
            // they act on the dialog built most recently.
            m_dialogTransaction = new clsDialog(objGlobal.objMain);
            m_dialogTransaction.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //Évite le fond noir sur les bords
            // requestWindowFeature has to come before setContentView. setContentView runs only at
            // the very end, after the whole view is filled.
            m_dialogTransaction.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (objGlobal.bolDesactive_Barre_Bas_Samsung == true)
            {
                // A not-focusable window does not take input focus or raise the soft keyboard. All
                // text entry in this dialog goes through separate prompt dialogs.
                m_dialogTransaction.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            final Button btnCancel = (Button) m_objView.findViewById(R.id.btnCancel);
            final Button btnOK = (Button) m_objView.findViewById(R.id.btnOK);
            final LinearLayout llTypeItemAutre = (LinearLayout) m_objView.findViewById(R.id.llTypeItemAutre);
            final LinearLayout llCourriel = (LinearLayout) m_objView.findViewById(R.id.llCourriel);
            // Anonymous listeners can only capture effectively final locals, so the change log
            // lives in a mutable holder. It starts empty, each logged amount edit appends one
            // line, and OK and Cancel pass its current value.
            final RefObject<String> objModification = new RefObject<>("");
            // false means the extra options block is hidden after show(). Sharing and read-only
            // mode set it to true. The tag must stay a Boolean, because it is compared with
            // equals(false).
            m_objView.findViewById(R.id.llOptionSupplementaire).setTag(false);

            btnOK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // In read-only mode OK only closes the dialog and nothing is sent.
                        if (z_bolAfficheitemSeulement == true)
                        {
                            m_dialogTransaction.dismiss();
                            return;
                        }
                        // OK does not dismiss the dialog here. It passes the dialog on, with the
                        // cancel flag false and the accumulated change log. Errors from this call
                        // are only logged.
                        Prepare_Et_Envoi_SEV_Demande_Transaction(m_objView, llTypeItemAutre, lngTransaction_ID, strPreviousTransactionType, objModification.value, m_dialogTransaction, false,lngAppelID);
                    }
                    catch (Exception e)
                    {
                        clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (z_bolAfficheitemSeulement == true)
                    {
                        m_dialogTransaction.dismiss();
                        return;
                    }
                    // Cancel always closes the dialog first. For a transaction that does not exist
                    // yet (ID 0), it still sends a request with the cancel flag true. For an
                    // existing transaction nothing is sent.
                    m_dialogTransaction.dismiss();
                    if (lngTransaction_ID == 0)
                    {
                        Prepare_Et_Envoi_SEV_Demande_Transaction(m_objView, llTypeItemAutre, lngTransaction_ID, strPreviousTransactionType, objModification.value, m_dialogTransaction, true , lngAppelID);
                    }
                }
            });
            m_objView.findViewById(R.id.btnOptions_Supplementaires).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Toggles only between VISIBLE and GONE. An INVISIBLE block counts as shown
                    // and becomes GONE on the next click.
                    if (m_objView.findViewById(R.id.llOptionSupplementaire).getVisibility() == View.GONE)
                    {
                        m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.GONE);
                    }
                }
            });

            //Default
            m_objView.findViewById(R.id.txtTypeTransaction).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            // Besides the plain tag, which carries the field's value, each field gets a keyed tag
            // under the resource id of the perception border. Keyed tags are stored apart from
            // getTag(), so the value tags set below do not erase them. Android requires such a key
            // to be a resource id, which this drawable id is.
            m_objView.findViewById(R.id.txtMontant).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtModePayement).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtTypeItem).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtTypeItemAutre).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtTypeImpression).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            m_objView.findViewById(R.id.txtCourriel).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
            // Runs before the fields below are filled, so the text and tags set afterwards take
            // precedence over anything it puts in those fields.
            setUpItems_TypeItem(m_objView, objTypeItem);
            ((TextView) m_objView.findViewById(R.id.txtTypeTransaction)).setText(objTypeTransaction.Description);
            // The Description is shown directly, not through Recupere_Description. An item with an
            // empty Description therefore shows blank here even when it has a Code.
            m_objView.findViewById(R.id.txtTypeTransaction).setTag(objTypeTransaction.Code);
            ((TextView) m_objView.findViewById(R.id.txtMontant)).setText(clsUtils.FormatCurrency(dMontant));
            // The meter amount tag is a Double, because the change log compares it and casts it as
            // one.
            m_objView.findViewById(R.id.txtMontant).setTag(dMontant);
            ((TextView) m_objView.findViewById(R.id.txtModePayement)).setText(objModePaiement.Description);
            m_objView.findViewById(R.id.txtModePayement).setTag(objModePaiement.Code);
            ((TextView) m_objView.findViewById(R.id.txtTypeImpression)).setText(objTypeImpression.Description);
            m_objView.findViewById(R.id.txtTypeImpression).setTag(objTypeImpression.Code);
            ((TextView) m_objView.findViewById(R.id.txtTypeItem)).setText(objTypeItem.Description);
            m_objView.findViewById(R.id.txtTypeItem).setTag(objTypeItem.Code);
            ((TextView) m_objView.findViewById(R.id.txtTypeItemAutre)).setText(strTypeItemAutre);
            ((TextView) m_objView.findViewById(R.id.txtPourboire)).setText(dPourboire == 0 ? "" : clsUtils.FormatCurrency(dPourboire));
            // A zero tip shows blank but still gets tag 0.0, which the change log treats as no
            // previous value.
            m_objView.findViewById(R.id.txtPourboire).setTag(dPourboire);
            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText(dRabaisItem == 0 ? "" : clsUtils.FormatCurrency(dRabaisItem));
            m_objView.findViewById(R.id.txtRabaisItem).setTag(dRabaisItem);
            ((TextView) m_objView.findViewById(R.id.txtExtra)).setText(dExtra == 0 ? "" : clsUtils.FormatCurrency(dExtra));
            m_objView.findViewById(R.id.txtExtra).setTag(dExtra);
            ((TextView) m_objView.findViewById(R.id.txtDateService)).setText(strDate_Service);
            ((TextView) m_objView.findViewById(R.id.txtDateServiceFin)).setText(strDate_Service_Fin);
            ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setText(nMontantDepart < 0 ? "" : String.valueOf(nMontantDepart));
            ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setTag(nMontantDepart);
            ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setText(nNombreKM < 0 ? "" : String.valueOf(nNombreKM));
            ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setTag(nNombreKM);
            ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setText(nNombreMinAttente < 0 ? "" : String.valueOf(nNombreMinAttente));
            ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setTag(nNombreMinAttente);
            ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setText(nNombreHeure < 0 ? "" : String.valueOf(nNombreHeure));
            ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setTag(nNombreHeure);
            ((TextView) m_objView.findViewById(R.id.txtReference)).setText(strReference);
            ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText(nNombreCourse == 0 ? "" : String.valueOf(nNombreCourse));
            ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setTag(nNombreCourse);
            ((TextView) m_objView.findViewById(R.id.txtRabais)).setText(dRabais == 0 ? "" : clsUtils.FormatCurrency(dRabais));
            m_objView.findViewById(R.id.txtRabais).setTag(dRabais);
            ((TextView) m_objView.findViewById(R.id.txtNomEntreprise)).setText(strNomEntreprise.isEmpty() ? objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Transaction_Nom_Entreprise : strNomEntreprise);
            ((TextView) m_objView.findViewById(R.id.txtNumeroTVQClient)).setText(strNumeroTVQClient.isEmpty() ? objGlobal.objConfig.Vehicule_Option_SEV_Defaut_Transaction_TVQ_Entreprise : strNumeroTVQClient);
            ((TextView) m_objView.findViewById(R.id.txtReservation)).setText(dReservation < 0 ? "" : String.valueOf(dReservation));
            ((TextView) m_objView.findViewById(R.id.txtReservation)).setTag(dReservation);
            ((TextView) m_objView.findViewById(R.id.txtMajoration)).setText(dMajoration < 0 ? "" : String.valueOf(dMajoration));
            ((TextView) m_objView.findViewById(R.id.txtMajoration)).setTag(dMajoration);
            ((TextView) m_objView.findViewById(R.id.txtExploit)).setText(dExploit < 0 ? "" : String.valueOf(dExploit));
            ((TextView) m_objView.findViewById(R.id.txtExploit)).setTag(dExploit);
            ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText(dMontantRedevance == 0 ? "" : String.valueOf(dMontantRedevance));
            ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(dMontantRedevance);
            ((TextView) m_objView.findViewById(R.id.txtServRacc)).setText(dServRacc == 0 ? "" : String.valueOf(dServRacc));
            ((TextView) m_objView.findViewById(R.id.txtServRacc)).setTag(dServRacc);
            ((TextView) m_objView.findViewById(R.id.txtReferenceCoursePrecedente)).setText(strReferenceCoursePrecedente);
            ((TextView) m_objView.findViewById(R.id.txtNomApp)).setText(strNomApp);
            ((TextView) m_objView.findViewById(R.id.txtAutrePrecision)).setText(strAutrePrecision);
            ((TextView) m_objView.findViewById(R.id.txtCourriel)).setText(strCourriel);

            // The free-text item row ends up visible only when strTypeItemAutre has text.
            if (strTypeItemAutre.isEmpty() == false)
            {
                llTypeItemAutre.setTag(View.VISIBLE);
            }
            else
            {
                llTypeItemAutre.setTag(View.GONE);
                // The row is made visible for now. Its real state, GONE, is kept in the tag and
                // applied only after the dialog is shown.
                llTypeItemAutre.setVisibility(View.VISIBLE);
            }

            // The email row ends up visible only for print codes ELE and PEL, compared without
            // case.
            if (objTypeImpression.Code.equalsIgnoreCase("ELE") || objTypeImpression.Code.equalsIgnoreCase("PEL"))
            {
                llCourriel.setTag(View.VISIBLE);
            }
            else
            {
                llCourriel.setTag(View.GONE);
                // Same scheme as the free-text item row: visible during setup, with GONE applied
                // from the tag after show().
                llCourriel.setVisibility(View.VISIBLE);
            }

            //% REDEVANCE INCLUS
            if (z_bolRedevanceInclus == true && (objTypeItem.Code.equalsIgnoreCase("Tarif taxi.") == false))
            {
                ((CheckBox) m_objView.findViewById(R.id.cbRedevance)).setChecked(false);
                ((CheckBox) m_objView.findViewById(R.id.cbRedevanceInclus)).setChecked(true);
                // cbRedevanceInclus is checked here before its listener exists, so the row the
                // listener would hide is hidden by hand. When the item code is "Tarif taxi."
                // (compared without case), the included option is not applied and only cbRedevance
                // is checked. When z_bolRedevanceInclus is false, cbRedevance keeps its state from
                // the layout.
                m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
            }
            else
            {
                ((CheckBox) m_objView.findViewById(R.id.cbRedevance)).setChecked(z_bolRedevanceInclus == true ? true : ((CheckBox) m_objView.findViewById(R.id.cbRedevance)).isChecked());
            }

            //PARTAGE
            if (z_bolPartageCourse == true)
            {
                // The checkbox listeners are attached further down, so the setChecked calls in
                // this block and in the royalty block above do not fire them. This keeps the
                // incoming nNombreCourse and dMontantRedevance instead of the defaults (2 rides,
                // 0.45) that the sharing listener would write. Attaching the listeners before this
                // point would change the opening values.
                m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                // With a true tag, the final step after show() leaves this block visible.
                m_objView.findViewById(R.id.llOptionSupplementaire).setTag(true); //Visibilité forcé du bouton des option supplémentaire
                m_objView.findViewById(R.id.llPartage).setVisibility(View.VISIBLE);
                ((CheckBox) m_objView.findViewById(R.id.cbPartage)).setChecked(true);
                m_objView.findViewById(R.id.llReferenceCoursePrecedente).setVisibility(View.VISIBLE);
                m_objView.findViewById(R.id.llNombreCourse).setVisibility(View.VISIBLE);
                // The keyed tag follows the border: 1 with the perception border and null with the
                // white one. The sharing listener keeps the same pairing when it is toggled.
                m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                m_objView.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                m_objView.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                m_objView.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, 1);

            }
            else
            {
                m_objView.findViewById(R.id.llPartage).setVisibility(View.GONE);
                ((CheckBox) m_objView.findViewById(R.id.cbPartage)).setChecked(false);
                m_objView.findViewById(R.id.llReferenceCoursePrecedente).setVisibility(View.GONE);
                // Without sharing, the ride count row still appears when a count was passed in, so
                // an existing count stays visible.
                m_objView.findViewById(R.id.llNombreCourse).setVisibility(nNombreCourse != 0 ? View.VISIBLE : View.GONE);
                m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
                // The keyed tag is removed together with the switch to the white border. The
                // sharing listener sets it back to 1 when sharing is checked.
                m_objView.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, null);
                m_objView.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
                m_objView.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, null);
            }

            //ECOMMERCE
            if(z_bolECommerce==true)
            {
                ((CheckBox)m_objView.findViewById(R.id.cbECommerce)).setChecked(true);
            }
            else
            {
                ((CheckBox)m_objView.findViewById(R.id.cbECommerce)).setChecked(false);
            }

            //LIMOUSINE
            if (objGlobal.objConfig.Vehicule_Option_SEV_Limousine_Visible)
            {
                m_objView.findViewById(R.id.llLimousine).setVisibility(View.VISIBLE);
            }
            else
            {
                m_objView.findViewById(R.id.llLimousine).setVisibility(View.GONE);
            }
            // The checkbox is set from z_bolLimousine even when configuration hides its row.
            if (z_bolLimousine == true)
            {
                ((CheckBox) m_objView.findViewById(R.id.cbLimousine)).setChecked(true);
            }
            else
            {
                ((CheckBox) m_objView.findViewById(R.id.cbLimousine)).setChecked(false);
            }

            //Lecture seule
            if(z_bolAfficheitemSeulement)
            {
                ((TextView) m_objView.findViewById(R.id.lblTitre)).setText("Transaction #"+strNumeroTransaction);
                // Read-only forces the extra options open and marks the tag so the final step does
                // not hide them. The sharing and included-royalty checkboxes are disabled. No
                // field gets a listener in this mode.
                m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.VISIBLE);
                m_objView.findViewById(R.id.llOptionSupplementaire).setTag(true);
                ((CheckBox) m_objView.findViewById(R.id.cbPartage)).setEnabled(false);
                ((CheckBox) m_objView.findViewById(R.id.cbRedevanceInclus)).setEnabled(false);
            }


            //Listener
            if (z_bolAfficheitemSeulement == false) //Hors lecture seule, on peut modifier le mode de paiement
            {
                //Mode de paiement
                m_objView.findViewById(R.id.txtModePayement).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        Ouvre_Mode_Paiement_Liste(view);
                    }
                });
            }

            // With a fixed amount none of the field editors below are attached. The payment mode
            // above stays clickable whenever the dialog is not read-only.
            if (bolMontantFixe == false)
            {
                if (z_bolAfficheitemSeulement == false) //Hors lecture seule, les champs sont modifiables
                {
                    //Montant
                    m_objView.findViewById(R.id.txtMontant).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le montant", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            // An empty entry is turned into -1, the value that
                                            // means "cleared" below. A string that does not parse
                                            // also leaves nMontant at -1. Typing something
                                            // unreadable, or typing -1 itself, therefore clears
                                            // the field instead of keeping the old amount.
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //----------------------------
                                            double nMontant = -1;
                                            try
                                            {
                                                // A "$" typed with the amount is stripped before
                                                // parsing, so "$12.50" parses as 12.5.
                                                nMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            // Amounts above 100000000 are refused with a message,
                                            // and the field and its tag keep their previous value.
                                            // Exactly 100000000 is accepted.
                                            if (nMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // A change is logged only when the field already had a
                                            // non-zero value and the new value differs. A first
                                            // entry over 0.0 is not logged, and re-entering the
                                            // same amount adds nothing. Example: tag 12.5 and new
                                            // 15 give a line "%MONTANT_TAXIMETRE% " +
                                            // FormatCurrency(12.5) + " -> " + FormatCurrency(15).
                                            // Lines are joined with \r\n, and the first one has no
                                            // leading separator. The comparison uses Double.equals
                                            // and the old value is cast to Double, so this tag
                                            // must always be a Double: an Integer 0 would never
                                            // equal 0.0.
                                            if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(nMontant) == false))
                                            {
                                                objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_TAXIMETRE% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(nMontant);
                                            }

                                            // -1 leaves the field blank with tag 0.0, so this tag
                                            // never holds -1. An entered 0 is stored as is and
                                            // shown formatted as currency.
                                            if (nMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontant)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontant)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontant)).setText(clsUtils.FormatCurrency(nMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontant)).setTag(nMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        // Every onOkClicked here returns true on all paths,
                                        // including refusals and caught errors. Only
                                        // onCancelClicked returns false.
                                        return false;
                                    }
                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Type transaction
                    if (objTypeTransaction.Code.equalsIgnoreCase("ADDI") == false && objTypeTransaction.Code.equalsIgnoreCase("ESTM") == false && objTypeTransaction.Code.equalsIgnoreCase("SOUM") == false)
                    {
                        // For ADDI, ESTM and SOUM the transaction type cannot be changed here. The
                        // same three codes hide the payment mode row further down.
                        m_objView.findViewById(R.id.txtTypeTransaction).setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                Ouvre_Type_Transaction_Liste(view);
                            }
                        });
                    }

                    //Type d'impression
                    m_objView.findViewById(R.id.txtTypeImpression).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            // When paper-only is configured the click does nothing, so the print
                            // type keeps the value it was opened with.
                            if (objGlobal.objConfig.Vehicule_Option_SEV_Papier_Seulement == false)
                            {
                                Ouvre_Type_Impression_Liste(view);
                            }
                        }
                    });

                    //Item commandé
                    m_objView.findViewById(R.id.txtTypeItem).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            Ouvre_Type_Item_Liste(view);
                        }
                    });

                    //Item commandé autre (Manuel)
                    m_objView.findViewById(R.id.txtTypeItemAutre).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            // The current text is passed in so the prompt starts from what is
                            // shown.
                            Saisir_Champ_Texte("le type de l'item", (TextView) view, false, ((TextView) view).getText().toString());
                        }
                    });

                    //Pourboire (Custom)
                    m_objView.findViewById(R.id.txtPourboire).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le pourboire", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            // Same empty-or-unreadable-to-minus-one rule as the
                                            // meter amount.
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //----------------------------
                                            double nMontant = -1;
                                            try
                                            {
                                                nMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (nMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same logging rule as the meter amount, recorded
                                            // under %MONTANT_POURBOIRE%.
                                            if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(nMontant) == false))
                                            {
                                                objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_POURBOIRE% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(nMontant);
                                            }

                                            // A cleared tip stores 0.0. An entered 0 is kept and
                                            // shown as a formatted zero, which the change log then
                                            // treats as no previous value.
                                            if (nMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtPourboire)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtPourboire)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtPourboire)).setText(clsUtils.FormatCurrency(nMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtPourboire)).setTag(nMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Rabais item
                    m_objView.findViewById(R.id.txtRabaisItem).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsUtils.ionClose ClosePourcentage = new clsUtils.ionClose()
                                {
                                    @Override
                                    public void onClose(Integer z_IntReponse)
                                    {
                                        if (z_IntReponse == 1) //1 : saisie d'un pourcentage
                                        {
                                            // The current value is offered as the starting text,
                                            // except when the tag is 0.0, so an unset discount
                                            // opens empty. Example: tag 15.0 opens with "15.0".
                                            // The tag is read without a null check, so it must be
                                            // set, which the opening setup does.
                                            clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir un pourcentage", "Le pourcentage est calculé sur le montant de la course taxes inclus", InputType.TYPE_CLASS_NUMBER, false, v.getTag().equals(0.0) ? "" : v.getTag().toString())
                                            {
                                                @Override
                                                public boolean onOkClicked(String saisie)
                                                {
                                                    try
                                                    {
                                                        if (saisie.isEmpty())
                                                        {
                                                            saisie = "-1";
                                                        }
                                                        //---------------------------------------
                                                        double dMontant = -1;
                                                        try
                                                        {
                                                            dMontant = Double.parseDouble(saisie);
                                                        }
                                                        catch (RuntimeException ex)
                                                        {
                                                            clsUtils.Log_Erreur("txtRabais Pourcentage: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }

                                                        // The input type has no decimal flag. Values from
                                                        // 100 up are refused and the field keeps its
                                                        // previous text and tag.
                                                        if (dMontant >= 100)
                                                        {
                                                            clsUtils.Msgbox("Veuillez saisir un pourcentage entre 0 et 99", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                            return true;
                                                        }
                                                        if (dMontant > 100000000)
                                                        {
                                                            clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                            return true;
                                                        }

                                                        // The percentage prompt records its change under the
                                                        // same %MONTANT_RABAIS% token as the amount prompt,
                                                        // and the values are written through FormatCurrency.
                                                        if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(dMontant) == false))
                                                        {
                                                            objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_RABAIS% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(dMontant);
                                                        }

                                                        // A cleared entry and 0 both remove the discount:
                                                        // blank text and tag 0.0. Any other value keeps the
                                                        // text as typed plus "%", so "15" shows "15%" with
                                                        // tag 15.0.
                                                        if (dMontant == -1 || dMontant == 0)
                                                        {
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText("");
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setTag(0.0);
                                                        }
                                                        else
                                                        {
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText(saisie + "%");
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setTag(dMontant);
                                                        }

                                                        //---------------------------------
                                                        return true;
                                                    }
                                                    catch (RuntimeException ex)
                                                    {
                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        return true;
                                                    }
                                                }

                                                @Override
                                                public boolean onCancelClicked()
                                                {
                                                    return false;
                                                }

                                            };
                                            dialog.show();
                                        }
                                        else
                                        {
                                            // The amount prompt offers the current tag as starting
                                            // text in the same way as the percentage prompt, and
                                            // opens empty when the tag is 0.0.
                                            clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true, v.getTag().equals(0.0) ? "" : v.getTag().toString())
                                            {
                                                @Override
                                                public boolean onOkClicked(String saisie)
                                                {
                                                    try
                                                    {
                                                        if (saisie.isEmpty())
                                                        {
                                                            saisie = "-1";
                                                        }
                                                        //---------------------------------------
                                                        double dMontant = -1;
                                                        try
                                                        {
                                                            dMontant = Double.parseDouble(saisie.replace("$", ""));
                                                        }
                                                        catch (RuntimeException ex)
                                                        {
                                                            clsUtils.Log_Erreur("txtRabais: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        }

                                                        if (dMontant > 100000000)
                                                        {
                                                            clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                            return true;
                                                        }

                                                        // Same logging rule as the meter amount, recorded
                                                        // under %MONTANT_RABAIS%.
                                                        if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(dMontant) == false))
                                                        {
                                                            objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_RABAIS% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(dMontant);
                                                        }

                                                        // An amount discount is shown as currency. If that
                                                        // text contains "$", the next click on the field
                                                        // skips the question and goes straight back to this
                                                        // prompt.
                                                        if (dMontant == -1)
                                                        {
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText("");
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setTag(0.0);
                                                        }
                                                        else
                                                        {
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setText(clsUtils.FormatCurrency(dMontant));
                                                            ((TextView) m_objView.findViewById(R.id.txtRabaisItem)).setTag(dMontant);
                                                        }

                                                        //---------------------------------
                                                        return true;
                                                    }
                                                    catch (RuntimeException ex)
                                                    {
                                                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                                        return true;
                                                    }
                                                }

                                                @Override
                                                public boolean onCancelClicked()
                                                {
                                                    return false;
                                                }

                                            };
                                            dialog.show();
                                        }
                                    }
                                };

                                // When a dollar amount is already set (tag not 0.0 and text
                                // containing "$"), the question is skipped and the amount prompt
                                // opens directly through onClose(0). The tag cannot tell a
                                // percentage from an amount, because both are stored there as a
                                // plain Double. Only the "%" or "$" in the text tells them apart.
                                if (v.getTag().equals(0.0) == false && ((TextView) v).getText().toString().contains("$"))
                                {
                                    ClosePourcentage.onClose(0);
                                }
                                else if (v.getTag().equals(0.0) == false && ((TextView) v).getText().toString().contains("$"))
                                {
                                    ClosePourcentage.onClose(1);
                                }
                                else
                                {
                                    // Otherwise the user is asked first. ClosePourcentage receives
                                    // the answer: 1 opens the percentage prompt and any other
                                    // value opens the amount prompt.
                                    clsUtils.Msgbox("Voulez-vous saisir un pourcentage?", clsEnum.eType_Couleur_MessageBox.Gris, true, null, ClosePourcentage);
                                }
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Extra
                    m_objView.findViewById(R.id.txtExtra).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le montant", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("txtExtra: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same logging rule as the meter amount, recorded
                                            // under %MONTANT_EXTRA%.
                                            if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(dMontant) == false))
                                            {
                                                objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_EXTRA% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(dMontant);
                                            }

                                            // A cleared extra stores 0.0. Any other accepted
                                            // value, 0 included, is shown formatted as currency.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExtra)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtExtra)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExtra)).setText(clsUtils.FormatCurrency(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtExtra)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    // Date du service
                    m_objView.findViewById(R.id.txtDateService).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // The calendar opens on the date currently shown. If the
                                // conversion throws or returns null, the error is logged and no
                                // calendar opens.
                                long lngDate = clsUtils.Converti_Date(((TextView) view).getText().toString()).getTime();
                                Ouvre_Calendrier((TextView) view, lngDate);
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    // Date fin du service (Custom)
                    m_objView.findViewById(R.id.txtDateServiceFin).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Same rule as the start date: the calendar opens on the shown
                                // date, and a failed conversion is only logged.
                                long lngDate = clsUtils.Converti_Date(((TextView) view).getText().toString()).getTime();
                                Ouvre_Calendrier((TextView) view, lngDate);
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Montant de départ
                    m_objView.findViewById(R.id.txtMontantDepart).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double nMontant = -1;
                                            try
                                            {
                                                nMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (nMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // This field keeps two kinds of blank. A cleared or
                                            // unreadable entry stores tag 0.0, while an entered 0
                                            // stores tag -1.0, and both show empty text. On
                                            // opening, values below 0 show blank and 0 shows
                                            // "0.0", so the text alone does not tell what the tag
                                            // holds. Whatever reads these tags must treat 0.0 and
                                            // -1.0 differently in the same way.
                                            if (nMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setTag(0.0);
                                            }
                                            else if (nMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setText(String.valueOf(nMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantDepart)).setTag(nMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nombre de Km
                    m_objView.findViewById(R.id.txtNombreKM).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtNombreKM)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nombre de minutes d'attente
                    m_objView.findViewById(R.id.txtNombreMinAttente).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtNombreMinAttente)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nombre d'heures
                    m_objView.findViewById(R.id.txtNombreHeure).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le nombre d'heure", "", InputType.TYPE_NUMBER_FLAG_DECIMAL, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtNombreHeure)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Référence
                    m_objView.findViewById(R.id.txtReference).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Saved exactly as typed, an empty string included. Text fields
                                // like this one keep no tag.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir un numéro de référence", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtReference)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nombre de course (Pour transaction de partage de course)
                    m_objView.findViewById(R.id.txtNombreCourse).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le nombre de course", "", InputType.TYPE_CLASS_NUMBER, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            int dMontant = -1;
                                            try
                                            {
                                                // Integer.parseInt rejects decimals, so "2.5" leaves
                                                // dMontant at -1 and the count is cleared.
                                                dMontant = Integer.parseInt(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }
                                            // Cleared, unreadable and 0 all store the Integer 0 as
                                            // the tag. This tag is an Integer, not a Double like
                                            // the amount fields, so it must not be compared with
                                            // 0.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setTag(0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setTag(0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setTag(dMontant);
                                            }

                                            // The royalty follows the ride count just entered, so
                                            // it is recomputed on every OK. With sharing checked
                                            // the amount is split: 0.9 / 2 = 0.45 and 0.9 / 3 =
                                            // 0.30. Without sharing it is multiplied: 0.90 * 3 =
                                            // 2.70. String.format uses the default locale, which
                                            // may write "0,45", so the comma is turned back into a
                                            // point for parseDouble. When the entry was empty or
                                            // unreadable, dMontant is still -1 here even though
                                            // the tag was set to 0, so both branches give -0.90.
                                            // An entered 0 gives 0 without sharing and Infinity
                                            // with sharing.
                                            if (((CheckBox) m_objView.findViewById(R.id.cbPartage)).isChecked())
                                            {
                                                //Redévance selon le nombre de course
                                                double strMontant = Double.parseDouble(String.format("%.2f", 0.9 / dMontant).replace(",", "."));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText(clsUtils.FormatCurrency(strMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(strMontant);
                                            }
                                            else
                                            {
                                                //Redévance selon le nombre de course
                                                double strMontant = Double.parseDouble(String.format("%.2f", 0.90 * dMontant).replace(",", "."));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText(clsUtils.FormatCurrency(strMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(strMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Rabais
                    m_objView.findViewById(R.id.txtRabais).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le montant", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("txtRabais: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // A cleared entry and 0 both end with blank text and
                                            // tag 0.0. The early return gives the same result as
                                            // the common return below.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setTag(0.0);
                                                return true;
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setText(clsUtils.FormatCurrency(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtRabais)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nom entreprise (Custom)
                    m_objView.findViewById(R.id.txtNomEntreprise).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Saved exactly as typed, an empty string included. An empty name
                                // is not replaced by the configured default here; that default
                                // applies only when the dialog opens.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir un nom d'entreprise", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtNomEntreprise)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Numéro de TVQ du client
                    m_objView.findViewById(R.id.txtNumeroTVQClient).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // The current value is passed back without its TQ letters, next to
                                // a mask that contains them. Whatever the prompt returns is saved
                                // as is.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir un numéro de TVQ pour le client", "", InputType.TYPE_CLASS_NUMBER, false, ((TextView) view).getText().toString().replace("TQ", ""), "**********TQ****", "_")
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtNumeroTVQClient)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Frais de réservation
                    m_objView.findViewById(R.id.txtReservation).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur du frais de réservation inclus dans le prix", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0. The value is shown with String.valueOf, so 5
                                            // reads "5.0".
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtReservation)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Frais de majoration
                    m_objView.findViewById(R.id.txtMajoration).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur du frais de majoration inclus dans le prix", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMajoration)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Frais d'exploitation
                    m_objView.findViewById(R.id.txtExploit).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur du frais d'exploitation inclus dans le prix", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same two-blank scheme as the starting amount: a
                                            // cleared entry stores 0.0 and an entered 0 stores
                                            // -1.0.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setTag(-1.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtExploit)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Service raccompagnateur
                    m_objView.findViewById(R.id.txtServRacc).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur, avant taxes, du frais du service de raccompagnateur qui sera ajouté dans le prix", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //---------------------------------
                                            double dMontant = -1;
                                            try
                                            {
                                                dMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (dMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Unlike the fee fields, a cleared entry and 0 both
                                            // store 0.0 here. The value is shown with
                                            // String.valueOf, not as currency.
                                            if (dMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setTag(0.0);
                                            }
                                            else if (dMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setText(String.valueOf(dMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtServRacc)).setTag(dMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Redévance
                    m_objView.findViewById(R.id.txtMontantRedevance).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir la valeur du montant de redevance pour cette course", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            if (saisie.isEmpty())
                                            {
                                                saisie = "-1";
                                            }
                                            //----------------------------
                                            double nMontant = -1;
                                            try
                                            {
                                                nMontant = Double.parseDouble(saisie.replace("$", ""));
                                            }
                                            catch (RuntimeException ex)
                                            {
                                                clsUtils.Log_Erreur("Montant: " + saisie + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            }

                                            if (nMontant > 100000000)
                                            {
                                                clsUtils.Msgbox("Veuillez saisir un montant moins gros", clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
                                                return true;
                                            }

                                            // Same logging rule as the meter amount, recorded
                                            // under %MONTANT_REDEVANCE%.
                                            if (v.getTag() != null && (v.getTag().equals(0.0) == false && v.getTag().equals(nMontant) == false))
                                            {
                                                objModification.value = objModification.value + (objModification.value.isEmpty() ? "" : "\r\n") + "%MONTANT_REDEVANCE% " + clsUtils.FormatCurrency((Double) v.getTag()) + " -> " + clsUtils.FormatCurrency(nMontant);
                                            }

                                            // A cleared entry and 0 both store 0.0. The value is
                                            // shown with String.valueOf, not as currency, so 0.5
                                            // reads "0.5", while the ride-count rule writes the
                                            // same field through FormatCurrency.
                                            if (nMontant == -1)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(0.0);
                                            }
                                            else if (nMontant == 0)
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText("");
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(0.0);
                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText(String.valueOf(nMontant));
                                                ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(nMontant);
                                            }

                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Nom de l'application mobile
                    m_objView.findViewById(R.id.txtNomApp).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Saved exactly as typed, an empty string included.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le nom de l'application mobile", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtNomApp)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Partage (Custom)
                    ((CheckBox) m_objView.findViewById(R.id.cbPartage)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
                    {
                        // This listener is only attached when the dialog is editable and the
                        // amount is not fixed. In the other modes, toggling the checkbox changes
                        // nothing else.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            try
                            {
                                if (isChecked)
                                {
                                    // Checking sharing always resets the ride count to 2, even if
                                    // another count was typed earlier.
                                    m_objView.findViewById(R.id.llReferenceCoursePrecedente).setVisibility(View.VISIBLE);
                                    m_objView.findViewById(R.id.llNombreCourse).setVisibility(View.VISIBLE);
                                    // The included-royalty option is hidden in both branches. When
                                    // sharing is checked, the royalty amount row is shown in its
                                    // place.
                                    m_objView.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                                    m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                                    m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                                    m_objView.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                                    m_objView.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_perception));
                                    m_objView.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, 1);
                                    ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText("2");
                                    m_objView.findViewById(R.id.txtNombreCourse).setTag(2);
                                    // The defaults match the ride-count rule, since 0.9 / 2 =
                                    // 0.45. The royalty is filled only when its text is empty, so
                                    // an amount already shown is kept.
                                    if (((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).getText().equals(""))
                                    {
                                        ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText("$0.45");
                                        ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(0.45);
                                    }

                                }
                                else
                                {
                                    // Unchecking clears both the ride count (Integer 0) and the
                                    // royalty (0.0) and hides their rows. A later check starts
                                    // again from 2 and 0.45.
                                    m_objView.findViewById(R.id.llReferenceCoursePrecedente).setVisibility(View.GONE);
                                    m_objView.findViewById(R.id.llNombreCourse).setVisibility(View.GONE);
                                    m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
                                    // The keyed tags are removed together with the switch to the
                                    // white border, matching the opening setup without sharing.
                                    m_objView.findViewById(R.id.txtNombreCourse).setTag(R.drawable.custom_border_paiement_texte_perception, null);
                                    m_objView.findViewById(R.id.txtMontantRedevance).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_blanc));
                                    m_objView.findViewById(R.id.txtMontantRedevance).setTag(R.drawable.custom_border_paiement_texte_perception, null);
                                    ((TextView) m_objView.findViewById(R.id.txtNombreCourse)).setText("");
                                    m_objView.findViewById(R.id.txtNombreCourse).setTag(0);
                                    ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setText("");
                                    ((TextView) m_objView.findViewById(R.id.txtMontantRedevance)).setTag(0.0);
                                    m_objView.findViewById(R.id.llRedevanceInclus).setVisibility(View.GONE);
                                    m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                                }

                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });
                    //Pourcentage redevance inclus (Custom)
                    ((CheckBox) m_objView.findViewById(R.id.cbRedevanceInclus)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            try
                            {
                                // Checking the included option hides the royalty amount row and
                                // unchecking shows it again. The amount itself is left unchanged.
                                if (isChecked)
                                {
                                    m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.GONE);
                                }
                                else
                                {
                                    m_objView.findViewById(R.id.llMontantRedevance).setVisibility(View.VISIBLE);
                                }
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });
                    //Reference course précédente (Pour transaction de partage de course)
                    m_objView.findViewById(R.id.txtReferenceCoursePrecedente).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // Saved exactly as typed, an empty string included. The row is
                                // only visible while sharing is checked.
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le numéro de référence de la course précédente", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            ((TextView) m_objView.findViewById(R.id.txtReferenceCoursePrecedente)).setText(saisie);
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    //Autre précision
                    m_objView.findViewById(R.id.txtAutrePrecision).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir une précision autre dans le format\r\n description@0,00$", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            // A trailing "$" is added only when the entry contains
                                            // "@", so "Frais@5,00" becomes "Frais@5,00$".
                                            if (saisie.endsWith("$") == false && saisie.contains("@") == true)
                                            {
                                                saisie = saisie + "$";
                                            }

                                            // The entry must contain "@" and a comma. "Frais@5" is
                                            // refused even after "$" is added. A refused entry
                                            // leaves the field unchanged, and reEssai, passed to
                                            // the message box, clicks the field again so this
                                            // prompt reopens until a valid entry or a cancel.
                                            if (saisie.contains("@") == false || saisie.contains(",") == false)
                                            {
                                                clsUtils.ionClose reEssai = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer confirmation)
                                                    {
                                                        m_objView.findViewById(R.id.txtAutrePrecision).performClick();
                                                    }
                                                };
                                                clsUtils.Msgbox("Veuillez saisir une précision valide (description@0,00$)", clsEnum.eType_Couleur_MessageBox.Rouge, false, false, reEssai);

                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtAutrePrecision)).setText(saisie);
                                            }
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }

                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                    m_objView.findViewById(R.id.txtCourriel).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                clsPromptDialog dialog = new clsPromptDialog(objGlobal.objMain, "Veuillez saisir une adresse courriel", "", InputType.TYPE_CLASS_TEXT, false)
                                {
                                    @Override
                                    public boolean onOkClicked(String saisie)
                                    {
                                        try
                                        {
                                            // Only "@" and "." are checked, so anything containing
                                            // both is accepted. The saved value is trimmed. A
                                            // refused entry leaves the field unchanged and reEssai
                                            // reopens this prompt.
                                            if (saisie.contains("@") == false || saisie.contains(".") == false)
                                            {
                                                clsUtils.ionClose reEssai = new clsUtils.ionClose()
                                                {
                                                    @Override
                                                    public void onClose(Integer confirmation)
                                                    {
                                                        m_objView.findViewById(R.id.txtCourriel).performClick();
                                                    }
                                                };
                                                clsUtils.Msgbox("Veuillez saisir une adresse courriel valide", clsEnum.eType_Couleur_MessageBox.Rouge, false, false, reEssai);

                                            }
                                            else
                                            {
                                                ((TextView) m_objView.findViewById(R.id.txtCourriel)).setText(saisie.trim());
                                            }
                                            //---------------------------------
                                            return true;
                                        }
                                        catch (RuntimeException ex)
                                        {
                                            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                                            return true;
                                        }
                                    }

                                    @Override
                                    public boolean onCancelClicked()
                                    {
                                        return false;
                                    }
                                };
                                dialog.show();
                            }
                            catch (RuntimeException ex)
                            {
                                clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                            }
                        }
                    });

                }
            }
            else if (z_bolAfficheitemSeulement == false)
            {
                // With a fixed amount these fields get no editor and are greyed instead. In
                // read-only mode neither happens: no listeners and no grey.
                m_objView.findViewById(R.id.txtMontant).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtTypeTransaction).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtTypeItem).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtPourboire).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtRabais).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtExtra).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtDateService).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                //-----CUSTOM
                m_objView.findViewById(R.id.txtMontantDepart).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtNombreKM).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtNombreMinAttente).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtNombreHeure).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtReference).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));
                m_objView.findViewById(R.id.txtNombreCourse).setBackgroundDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.custom_border_paiement_texte_gris));

            }

            //Mode paiement
            if (objTypeTransaction.Code.equalsIgnoreCase("ADDI") || objTypeTransaction.Code.equalsIgnoreCase("ESTM") || objTypeTransaction.Code.equalsIgnoreCase("SOUM"))
            {
                // INVISIBLE, not GONE, so the row keeps its space and the layout does not shift
                // for these three transaction types.
                m_objView.findViewById(R.id.llModePaiement).setVisibility(View.INVISIBLE);
            }
            else
            {
                m_objView.findViewById(R.id.llModePaiement).setVisibility(View.VISIBLE);
            }

            ((LinearLayout) m_objView).setGravity(Gravity.CENTER_VERTICAL);
            // Content is set only after every field, tag and listener is in place, and show()
            // follows immediately.
            m_dialogTransaction.setContentView(m_objView);
            m_dialogTransaction.show();

            //Les visibilitées des options supplémentaires sont "forcées" en dernier pour ne pas être écrasées
            if (m_objView.findViewById(R.id.llOptionSupplementaire).getTag().equals(false))
            {
                // Only a false tag hides the block. A true tag leaves the visibility set by
                // sharing or read-only mode.
                m_objView.findViewById(R.id.llOptionSupplementaire).setVisibility(View.GONE);
            }
            // Both layouts carry their final visibility in the plain tag as an Integer set
            // earlier, and this cast fails if anything else is stored there. Applying it after
            // show() replaces whatever visibility they had during setup.
            llCourriel.setVisibility((Integer) llCourriel.getTag());
            llTypeItemAutre.setVisibility((Integer) llTypeItemAutre.getTag());

        }
        catch (Exception e)
        {
            // A failure anywhere above is only logged. m_dialogTransaction may then hold a dialog
            // that was never shown.
            clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
        }
    }
    //----------------------------------------------------------------------------------
    private ArrayList<View> getAllChildren(View v)
    {
        // A view that is not a group returns a list holding only itself.
        if (!(v instanceof ViewGroup))
        {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();

        ViewGroup viewGroup = (ViewGroup) v;
        // For a group, each child adds the group itself followed by that child's subtree. A group
        // therefore appears once per child, and a group with no children returns an empty list
        // rather than itself. Example: G with leaves A and B gives [G, A, G, B], and nesting G > H
        // > A gives [G, H, A]. Recursion depth equals the depth of the view tree.
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }
    //----------------------------------------------------------------------------------

}
