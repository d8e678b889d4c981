/*
 * Shows a popup listing the payment modes held in objGlobal.arrListe_Mode_Paiement_TCT and reports
 * the chosen mode through the iChangement_Mode_Paiement handler. A caller registers the handler
 * with setOn_Complete, then calls Ouvre_Mode_Paiement_Liste, which stores the card number and the
 * request and route IDs, builds one clickable item per mode and shows the popup centered. Clicking
 * an item either opens an OPUS or access-card entry form and waits for its callback, or reports
 * the mode at once. Change_Texte_et_Ferme_Popup closes the popup and then notifies the handler.
 * The popup field is shared state, and every path that closes it also resets it to null.
 */
package jalnora.SIV.Class;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jalnora.SIV.Interface.iAcces;
import jalnora.SIV.Interface.iOpus;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.HashMap;
import java.util.Iterator;

public class clsChange_Mode_Paiement_TC
{
	/**
	 * Receives each confirmed mode; if it was never set, the call in Change_Texte_et_Ferme_Popup
	 * throws, the exception is caught and logged, and no result reaches the caller.
	 */
	iChangement_Mode_Paiement myHandler;

	public interface iChangement_Mode_Paiement
    {
        void onChangement_Mode_Paiement(String pstrNoMode_Paiement, clsCarte_Paiement_TCT pobjCarte_Paiement);
    }

    /**
     * Card kind attached to a result; getValue and index convert between a constant and its
     * integer code.
     */
    public enum eType_Carte
    {
        Opus(0),
        Acces(1);

        /**
         * Created lazily through getMappings because enum constants are constructed before the
         * enum's other static fields are initialised, and each constructor must register itself.
         * The field has no initializer, so the entries added during construction are not
         * overwritten afterwards.
         */
        private static HashMap<Integer, eType_Carte> mappings;
        private int intValue;

        eType_Carte(int value)
        {
            intValue = value;
            getMappings().put(value, this);
        }

        private static HashMap<Integer, eType_Carte> getMappings()
        {
            if (mappings == null)
            {
                synchronized (eType_Carte.class)
                {
                    if (mappings == null)
                    {
                        mappings = new HashMap<Integer, eType_Carte>();
                    }
                }
            }
            return mappings;
        }

        /**
         * Returns null for any code other than 0 or 1, for example index(2).
         */
        public static eType_Carte index(int value)
        {
            return getMappings().get(value);
        }

        public int getValue()
        {
            return intValue;
        }
    }

    /**
     * Card details handed to the handler. Membre_ID and Membre_Transaction_ID stay 0 for OPUS
     * cards, and the whole object is null for modes that need no card.
     */
    public class clsCarte_Paiement_TCT
    {
        public eType_Carte Type_Carte;
        public String Numero_Carte = "";
        public long Membre_ID = 0;
        public long Membre_Transaction_ID = 0;
    }

    /**
     * Non-null only while the list popup is shown; every close path dismisses it and resets it to
     * null.
     */
    private PopupWindow objPopupWindow_Mode_Paiement_Liste = null;
    /**
     * Last known card number, passed to the OPUS form as its starting value and replaced by the
     * number that form returns.
     */
    private String m_strNumero_Carte = "";

    /**
     * Kept from Ouvre_Mode_Paiement_Liste for the access-card form, which is opened later from a
     * click.
     */
    private long m_lngDemande_Client_ID = 0;
    private long m_lngRoute_ID = 0;

    public void setOn_Complete(iChangement_Mode_Paiement objHandler)
    {
        myHandler = objHandler;
    }

    /**
     * Inflates one item showing pstrItem, sizes it to the target's current width and appends it to
     * objContainer, which must be a LinearLayout. The click branch is chosen from the item's text
     * in this order: an OPUS code per Verification_Si_Opus, then any text containing ACCES or
     * ACCÈS in any case, otherwise a plain mode reported at once.
     */
    private View Mode_Paiement_Ajout_Item(View objContainer, final View pobjTarget, final String pstrItem)
    {
        final TextView objClone = (TextView) TextView.inflate(
                objGlobal.objMain, R.layout.mode_paiement_liste_item, null);

        objClone.setText(pstrItem);

        objClone.setWidth(pobjTarget.getWidth());

        objClone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                //Le menu item sélectionné est un mode OPUS?
                if (Verification_Si_Opus(objClone.getText().toString()))
                {
                    iOpus objOpus = new iOpus();

                    objOpus.setOnChangement_Complete(new iOpus.iChangement_Complete()
                    {
                        @Override
                        public void OnChangement_Complete(String pstrNumero_Carte)
                        {
                            // An empty number means the form produced no card: the popup closes
                            // but the handler is not called, so the previous mode stays in effect.
                            if (pstrNumero_Carte.isEmpty())
                            {
                                if (objPopupWindow_Mode_Paiement_Liste != null)
                                {
                                    objPopupWindow_Mode_Paiement_Liste.dismiss();
                                    objPopupWindow_Mode_Paiement_Liste = null;
                                }
                            }
                            else
                            {
                                // Kept so the next OPUS form opens with this number.
                                if (m_strNumero_Carte.compareToIgnoreCase(pstrNumero_Carte) != 0)
                                    m_strNumero_Carte = pstrNumero_Carte;

                                clsCarte_Paiement_TCT objCarte = new clsCarte_Paiement_TCT();

                                objCarte.Type_Carte = eType_Carte.Opus;
                                objCarte.Numero_Carte = pstrNumero_Carte;

                                //Change le texte affiché dans le bouton du spinner
                                Change_Texte_et_Ferme_Popup(pobjTarget, pstrItem, objCarte);
                            }
                        }
                    });

                    // The completion callback is registered before the form opens, so the form's
                    // result has a receiver.
                    objOpus.Ouvre_Opus(view, m_strNumero_Carte, false);
                }
                else if (objClone.getText().toString().toUpperCase().contains("Acces".toUpperCase()) ||
                        objClone.getText().toString().toUpperCase().contains("Accès".toUpperCase()))
                {
                    //Ouvre le formulaire de saisie de la carte d'accès
                    objGlobal.objCarte_Acces = new iAcces();

                    // The form is stored in objGlobal.objCarte_Acces, replacing any earlier one.
                    objGlobal.objCarte_Acces.setOnChangement_Complete(new iAcces.iChangement_Complete()
                    {
                        @Override
                        public void OnChangement_Complete(String pstrNumero_Carte, Long plngMembre_ID, Long plngMembre_Transaction_ID)
                        {
                            // As with OPUS, an empty number closes the popup without notifying the
                            // handler.
                            if (pstrNumero_Carte.isEmpty())
                            {
                                if (objPopupWindow_Mode_Paiement_Liste != null)
                                {
                                    objPopupWindow_Mode_Paiement_Liste.dismiss();
                                    objPopupWindow_Mode_Paiement_Liste = null;
                                }
                            }
                            else
                            {
                                clsCarte_Paiement_TCT objCarte = new clsCarte_Paiement_TCT();

                                objCarte.Type_Carte = eType_Carte.Acces;
                                objCarte.Numero_Carte = pstrNumero_Carte;
                                // The Long IDs are unboxed into long fields here, so the form must
                                // supply non-null values whenever it returns a number.
                                objCarte.Membre_ID = plngMembre_ID;
                                objCarte.Membre_Transaction_ID = plngMembre_Transaction_ID;

                                //Change le texte affiché dans le bouton du spinner
                                Change_Texte_et_Ferme_Popup(pobjTarget, pstrItem, objCarte);
                            }
                        }
                    });

                    // Opened with the request and route IDs saved by the latest call to
                    // Ouvre_Mode_Paiement_Liste.
                    objGlobal.objCarte_Acces.Ouvre(view, m_lngDemande_Client_ID, m_lngRoute_ID);
                }
                else
                {
                    //Change le texte affiché dans le bouton du spinner
                    Change_Texte_et_Ferme_Popup(pobjTarget, pstrItem, null);
                }
            }
        });

        ((LinearLayout) objContainer).addView(objClone);

        return objClone;
    }

    /**
     * Dismissing first means the popup is gone even if the handler throws. Handler exceptions are
     * logged rather than propagated into the click listener.
     */
    private void Change_Texte_et_Ferme_Popup(View objBouton, String pstrItem, clsCarte_Paiement_TCT Carte_Paiement)
    {
        //Cache la popupwindows des mode paiements
        if (objPopupWindow_Mode_Paiement_Liste != null)
        {
            objPopupWindow_Mode_Paiement_Liste.dismiss();
            objPopupWindow_Mode_Paiement_Liste = null;
        }

        try
        {
            myHandler.onChangement_Mode_Paiement(pstrItem, Carte_Paiement);
        }
        catch (Exception ex){
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }
    }

    /**
     * Adds one item per entry of objGlobal.arrListe_Mode_Paiement_TCT. Returns true whenever the
     * list is non-empty, even if an item fails midway (the error is logged and the remaining items
     * are skipped), and false when the list is empty or its size cannot be read.
     */
    private boolean Popule_Combo_Mode_Paiement(View objLinearLayout, View pobjTarget)
    {
        try
        {
            if (objGlobal.arrListe_Mode_Paiement_TCT.size() != 0)
            {
                // Iterates while holding the list's monitor, so code that also synchronizes on the
                // list cannot change it mid-loop.
                synchronized (objGlobal.arrListe_Mode_Paiement_TCT)
                {
                    try
                    {

                        Iterator<String> localIterator = objGlobal.arrListe_Mode_Paiement_TCT.iterator();
                        while (true)
                        {
                            if (!localIterator.hasNext())
                                return true;

                            String str = localIterator.next();
                            Mode_Paiement_Ajout_Item(objLinearLayout, pobjTarget, str);
                        }
                    } catch (Exception ex)
                    {
                        clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                }

                return true;
            }
        } catch (Exception ex)
        {
            clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        }

        return false;
    }

    /**
     * Any open list is closed first so only one popup exists. The card number and IDs are saved
     * before the items are built because their click handlers read them later. Items are added
     * before the PopupWindow is created, and it is shown centered in the target's window.
     */
    public void Ouvre_Mode_Paiement_Liste(View pobjTarget, String pstrNumero_Carte, long plngDemande_Client_ID, long plnRoute_ID)
    {
        //Si le popup de sélection du mode de paiement est affiché, le cache
        if (objPopupWindow_Mode_Paiement_Liste != null)
        {
            objPopupWindow_Mode_Paiement_Liste.dismiss();
            objPopupWindow_Mode_Paiement_Liste = null;
        }

        //Conserver les informations pour la création de cartes d'accès.
        m_strNumero_Carte = pstrNumero_Carte;
        m_lngDemande_Client_ID = plngDemande_Client_ID;
        m_lngRoute_ID = plnRoute_ID;


        View vwMode_Paiement_Liste = null;
        LayoutInflater layoutInflater = (LayoutInflater) objGlobal.objMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vwMode_Paiement_Liste = layoutInflater.inflate(R.layout.mode_paiement_liste, null);

        //Remplis la liste des modes de paiement
        View objLayoutParent = vwMode_Paiement_Liste.findViewById(R.id.mainscroll);

        //Cache le champ texte utilisé comme sample pour les boutons
        TextView objTextView = (TextView) vwMode_Paiement_Liste.findViewById(R.id.txtSample);
        // The sample view stays in the layout but takes no space.
        objTextView.setVisibility(View.GONE);

        Popule_Combo_Mode_Paiement(objLayoutParent, pobjTarget);

        objPopupWindow_Mode_Paiement_Liste = new PopupWindow(vwMode_Paiement_Liste, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        // With a background drawable set, setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        objPopupWindow_Mode_Paiement_Liste.setBackgroundDrawable(new BitmapDrawable());
        objPopupWindow_Mode_Paiement_Liste.setOutsideTouchable(true);
        objPopupWindow_Mode_Paiement_Liste.setTouchable(true);
        objPopupWindow_Mode_Paiement_Liste.setFocusable(true);
        objPopupWindow_Mode_Paiement_Liste.showAtLocation(pobjTarget, Gravity.CENTER, 0, 0);
    }

    /**
     * Case-insensitive test of a mode label: true for an exact match with one of the listed codes,
     * for any text containing OPUS, or for any text starting with CP. For example, "opus double"
     * and "cp5" give true and "TAX" gives false. A null label throws a NullPointerException, which
     * is caught and yields false.
     */
    public boolean Verification_Si_Opus(String pstrEntree_Usager)
    {
        try
        {
            if(pstrEntree_Usager.equalsIgnoreCase("TA")||
                    pstrEntree_Usager.equalsIgnoreCase("TACA")||
                    pstrEntree_Usager.equalsIgnoreCase("TABA")||
                    pstrEntree_Usager.equalsIgnoreCase("TR")||
                    pstrEntree_Usager.equalsIgnoreCase("TRCR")||
                    pstrEntree_Usager.equalsIgnoreCase("TRBR")||
                    pstrEntree_Usager.equalsIgnoreCase("TI")||
                    pstrEntree_Usager.equalsIgnoreCase("TICA")||
                    pstrEntree_Usager.equalsIgnoreCase("TIBA")||
                    pstrEntree_Usager.equalsIgnoreCase("2TA")||
                    pstrEntree_Usager.equalsIgnoreCase("2TR")||
                    pstrEntree_Usager.equalsIgnoreCase("2TI")){
                return true;
            }
            else if(pstrEntree_Usager.toUpperCase().contains("OPUS"))
            {
                return true;

            }
            else if(pstrEntree_Usager.toUpperCase().contains("OPUS DOUBLE"))
            {
                return true;

            }
            else if(pstrEntree_Usager.toUpperCase().startsWith("CP"))
            {
                return true;

            }

        }
        catch(RuntimeException ex)
        {

        }

        return false;
    }
}
