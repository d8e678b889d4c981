/*
 * Keeps an EditText's text prefixed with a single dollar sign by rewriting it after each edit and
 * moving the cursor to the end.
 */
package jalnora.SIV.Class;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class clsCurrencyTextWatcher implements TextWatcher {

    EditText objEdit;
    boolean mEditing;
    
    public clsCurrencyTextWatcher(EditText objEdit) {
        super();
        this.objEdit = objEdit;
        mEditing = false;
    }
 
    public synchronized void afterTextChanged(Editable s) {
        // setText fires this listener again synchronously, and the flag makes that nested call
        // return at once instead of looping.
        if(!mEditing) {
            mEditing = true;
            
            // Strips every $ and puts one in front, so typing 5 after "$1" gives "$15".
            String digits = s.toString().replace("$", ""); 
            try
            {
            	String formatted = "$" + digits;
	            
	            objEdit.setText(formatted);
	            objEdit.setSelection(objEdit.length());
            }
            catch (NumberFormatException nfe)
            {
            	objEdit.setText("");
            }
            
            mEditing = false;
            
        } 
    }
     
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {    	
        
    }
 
    public void onTextChanged(CharSequence s, int start, int before, int count) {        
        
    }
    
}
