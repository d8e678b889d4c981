package jalnora.SIV.Extends;

import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow showing the given view at a fixed size, with its context taken from that view.
 */
public class clsPopup_Sommaire_TA extends PopupWindow{
	/************************************* Constructeur ***************************************/
	public clsPopup_Sommaire_TA(View objAffichage, int intLargeur, int intHauteur, boolean bolFocus){
        super(objAffichage.getContext());
        
        // set the inflated view as what we want to display
        this.setContentView(objAffichage);
        // set height and width of our popup window
        this.setHeight(intHauteur);
        // Width and height are in pixels, as PopupWindow expects.
        this.setWidth(intLargeur);
        // set whether the popup window can take focus
        this.setFocusable(bolFocus);
    }   
}
