/*
 * Builds a text-entry AlertDialog around one EditText and leaves the handling of the entry to
 * subclasses through onOkClicked and onCancelClicked. Every constructor calls Create, which trims
 * the starting text to fit the mask and then picks one of two layouts. The currency layout shows
 * large centred text with a currency or mask watcher; the other layout is plain or masked. In
 * both, the keyboard's done or Enter action leads to the same positive-click path as the OK
 * button. show must run before any editor action submits, because those listeners pass the dialog
 * that show stores. onClick sends the positive button to onOkClicked and any other button to the
 * cancel path.
 */
package jalnora.SIV.Extends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jalnora.SIV.Class.clsCurrencyTextWatcher;
import jalnora.SIV.Class.MaskTextWatcher;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;

public abstract class clsPromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener 
{
    /**
     * The single input field, configured in Create, focused in show and read in onClick.
     */
    private final EditText input;

    /**
     * Each constructor creates the EditText before calling Create, since Create configures it;
     * options left out default to empty strings and false.
     */
    public clsPromptDialog(Context context, String strTitre, String strMessage, int objType, Boolean bolCurrency) 
    {
        super(context);
        input = new EditText(context);
        Create(strTitre, strMessage, objType, bolCurrency, "", "", "", false);
    }
    public clsPromptDialog(Context context, String strTitre, String strMessage, int objType, Boolean bolCurrency, String strAffichage) 
    {
        super(context);
        input = new EditText(context);
        Create(strTitre, strMessage, objType, bolCurrency, strAffichage, "", "", false);
    }
    public clsPromptDialog(Context context, String strTitre, String strMessage, int objType, Boolean bolCurrency, String strAffichage, String strMask, String strMaskDefaut) 
    {
        super(context);
        input = new EditText(context);
        Create(strTitre, strMessage, objType, bolCurrency, strAffichage, strMask, strMaskDefaut,  false);
    }
    public clsPromptDialog(Context context, String strTitre, String strMessage, int objType, Boolean bolCurrency, String strAffichage, boolean bolBoutonOK) 
    {
        super(context);
        input = new EditText(context);
        Create(strTitre, strMessage, objType, bolCurrency, strAffichage, "", "", bolBoutonOK);
    }
    public clsPromptDialog(Context context, String strTitre, String strMessage, int objType, Boolean bolCurrency, boolean bolBoutonOK) 
    {
        super(context);
        input = new EditText(context);
        Create(strTitre, strMessage, objType, bolCurrency, "", "", "", bolBoutonOK);
    }
    private void Create(String strTitre, String strMessage, int objType, Boolean bolCurrency, String strAffichage, String strMask, String strMaskDefaut, boolean bolBoutonOK) 
    {
        setTitle(strTitre);
        setMessage(strMessage);    
        
        //Enlève tout les caractères de maskage si c'est un maskage par défaut
        strAffichage = strAffichage.replace(strMaskDefaut, "");
        
        //S'assure que la valeur n'est pas plus grande que le nombre de charactère permis au masque.
        if(!strMask.isEmpty()){
            // The mask allows one character per '*'. For example, the mask "***-***" has 7
            // characters, or 1 once the stars are removed, so at most 6 characters of the starting
            // value are kept.
            int intLongueurMaxValeur = strMask.length() - strMask.replace("*", "").length();
            if(strAffichage.length() > intLongueurMaxValeur){
            	strAffichage = strAffichage.substring(0, intLongueurMaxValeur);
            }
        }
        // The OK button is added only on request. Otherwise the dialog has no positive button, and
        // submitting depends on the editor action listeners below.
        if(bolBoutonOK){
        	setPositiveButton("OK", this);
        	input.setImeOptions(EditorInfo.IME_NULL);			
        }else{
        	input.setInputType(objType);
        }
        
        //Masque le texte
		if(objType==19){
			// Applies only when objType is exactly 19; any other value keeps the text visible.
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
        
        if(bolCurrency)
        {		
        	//Textbox
            input.setGravity(Gravity.CENTER);
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
        	
        	//Applique le click associé à l'argent
        	if(strMask.isEmpty()){
                // With no mask, the field is formatted as money; with a mask, the mask watcher is
                // used instead.
                input.addTextChangedListener(new clsCurrencyTextWatcher(input));        		
        	}else{
                input.addTextChangedListener(new MaskTextWatcher(input, strMask, strMaskDefaut));
        	}
    		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
    		input.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
    		// Captured because "this" inside the anonymous listener refers to the listener, not
    		// the builder.
    		final clsPromptDialog objPromptDialog = this;
    		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
    		{
    		    @Override
    		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
    		    	// Identify if the action is to hide the keyboard if on prompt alert dialog
    		    	if (actionId == EditorInfo.IME_ACTION_DONE)
					{
    		            InputMethodManager objIOM = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		            objIOM.hideSoftInputFromWindow(v.getWindowToken(), 0);
    		            // objDialog is the dialog stored by show, so it is null if this runs
    		            // before show.
    		            objPromptDialog.onClick(objDialog, DialogInterface.BUTTON_POSITIVE);
    		            return true;
    		        }
    		    	// && binds tighter than ||, so any non-null key-down event also submits.
    		    	if (event != null && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE)
					{
						objPromptDialog.onClick(objDialog, DialogInterface.BUTTON_POSITIVE);
    		        }
    		        return false;
    		    }
    		}); 
    		if(strMask.isEmpty()){
    			// The currency watcher starts from "0", while a masked currency field starts
    			// empty.
    			input.setText("0");   			
    		}else{
    			input.setText("");
    		}
    		
    		//Empêche les clics hors du dialog
    		setCancelable(false);
        }else 
        {
        	//Applique le maskage de caractères s'il y a un maskage
        	if(!strMask.isEmpty()){
        		//Met le texte au centre pour faciliter l'apparition du visuel
                input.setGravity(Gravity.CENTER);
        		
                //Applique le maskage sur la textbox
                input.addTextChangedListener(new MaskTextWatcher(input, strMask, strMaskDefaut));
                
                //Applique une grosseur plus petite au texte
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        	}
        	
        	//On applique la gestion du bouton Entrer.
        	final clsPromptDialog objPromptDialog = this;
    		input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
    		{
    		    @Override
    		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
    		    	if (event != null && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE)
					{
    		    		// Submits only when there is no mask or the entry, with the default mask
    		    		// characters removed, has the full mask length. For example, with mask
    		    		// "***" an entry of "12" shows the error message instead.
    		    		if(strMask.isEmpty() || v.getText().toString().replace(strMaskDefaut, "").length() == strMask.length()){
    		    			// Compared by equality, so this only matches an objType equal to the
    		    			// multi-line flag alone.
    		    			if(objType == InputType.TYPE_TEXT_FLAG_MULTI_LINE){
    		    				//Ne fait rien si c'est un champ multiligne, la touche Entrer y ajoute une ligne
        		    		}else{
        		    			objPromptDialog.onClick(objDialog, DialogInterface.BUTTON_POSITIVE);
        		    		}
    		    		}else{
    		    			//Fait l'affichage du message d'erreur
    		    			clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Remplir_Le_Champ_Mask), 
    		    							clsEnum.eType_Couleur_MessageBox.Rouge, 
    		    							false,
    		    							null,
    		    							null);
    		    		}
    		        }
					// Returning false lets the field's default handling of the action continue.
					return false;
    		    }
    		});
    		//Applique la valeur dans le champ texte.
            input.setText(strAffichage);
        }
        
        setView(input);
        // Cancel also goes through onClick, which sends it to the cancel path.
        setNegativeButton(clsUtils.GetString(R.string.default_buttons_cancel), this);
    }
	
	/**
	 * Set by show; the editor action listeners pass it to onClick.
	 */
	private AlertDialog objDialog = null;
    public AlertDialog show()
    {
    	try
    	{
    		// Looper.prepare throws when the calling thread already has a looper, as the UI thread
    		// does, so the exception is ignored and show works from either kind of thread.
    		Looper.prepare();
    	} 
    	catch (Exception er)
    	{
    		// Do nothing
    	}
        objDialog = super.show();
        // Focus is requested after the dialog is shown so the field is active on open.
        input.requestFocus(); 
        return objDialog;
    }

    /**
     * Returning true lets onClick dismiss the dialog; false leaves it open. The return value of
     * onCancelClicked is not used by this class.
     */
    public abstract boolean onOkClicked(String strEntree);   
    public abstract boolean onCancelClicked();

    public void onCancelClicked(DialogInterface dialog)
	{
    	// The subclass is notified before the dialog is dismissed and
    	// clsUtils.Cache_Navigation_Bar is called.
    	onCancelClicked();
        dialog.dismiss();
        clsUtils.Cache_Navigation_Bar();
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonSelected)
	{    	
        // Only the positive button calls onOkClicked; every other button value is treated as
        // cancel.
        if (buttonSelected == DialogInterface.BUTTON_POSITIVE)
		{
            //Si c'est réussi, on dispose le dialog
            if (onOkClicked(input.getText().toString()))
			{
	        	// Here clsUtils.Cache_Navigation_Bar is called before the dismiss, the reverse of
	        	// the cancel path.
	        	clsUtils.Cache_Navigation_Bar();
                dialog.dismiss(); 
            }
        } else
		{
            onCancelClicked(dialog);
        }
    }
}
