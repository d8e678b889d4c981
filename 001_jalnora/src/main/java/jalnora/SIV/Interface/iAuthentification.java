/*
 * Handles the login-code dialog. Cancel closes the whole application, and OK sends the typed code
 * to the server either as plain text or as a hash. The Activity itself only sets the
 * authentification layout. The two static handlers work on whichever dialog holds the code field.
 */
package jalnora.SIV.Interface;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Module.modAuthentification;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import net.osmand.plus.OsmandApplication;

public class iAuthentification extends Activity{
	
	Button BtnOk ;
	Button BtnCancel ;
	

	
	public void onCreate(Bundle state) {  
		super.onCreate(state);  
		setContentView(R.layout.authentification);
	}
	
	public static void btnAuthentification_Cancel(Dialog objDialog){
		((OsmandApplication) objGlobal.objMain.getApplication()).closeApplicationAnyway(objGlobal.objMain);
		objDialog.dismiss();
	}
	
	public static void btnAuthentification_OK(Dialog objDialog){
	    
		String strCode = "";
		String strCode_Hash = "";
		
		TextView objCode = (TextView) objDialog.findViewById(R.id.txtCode_Authentification);

		// The waiting indicator appears only for a non-empty code, but the request below is sent
		// even when the field is empty.
		if(!objCode.getText().toString().equals("")){	
    		modAuthentification.Affiche_Attente_Authentification();
    	    
    	}

		// The plain code is sent in three cases: below KitKat, when the config turns off hash
		// sending, or when the certificate check passes and SSL is not turned off. Otherwise only
		// the hash is sent. The unused argument stays "".
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT || objGlobal.objConfig.Serveur_Desactive_Envoi_Code_Hash || (clsUtils.Got_Certificat_Jalnora() && !objGlobal.objConfig.Serveur_Desactive_SSL)){
    		strCode = objCode.getText().toString();
    	}
    	else{
    		strCode_Hash = clsUtils.Genere_Hash(objCode.getText().toString());
    	}
	    
	    objGlobal.g_objCommunication_Serveur.Envoi_Authentification_Utilisateur (strCode, strCode_Hash);
	    
	}

}
