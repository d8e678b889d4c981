package jalnora.SIV.Extends;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.objGlobal;

/**
 * Shows a progress dialog. When the bottom bar is disabled, the dialog is built by hand so it
 * keeps the main window's system UI flags.
 */
public class clsProgressDialog {
	public static ProgressDialog show(Context context,
            CharSequence title,
            CharSequence message,
            boolean indeterminate){
		//Si la barre de navigation Samsung est désactivé
		if(objGlobal.bolDesactive_Barre_Bas_Samsung){
			//Applique les même flags que l'application à la fenêtre de progresse.
			ProgressDialog progressDlg = new ProgressDialog(objGlobal.objMain);
			
			//Retire les bares au bas de l'écran.
			progressDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
												WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			
			//Applique les caractères de base.
			progressDlg.setTitle(title);
			progressDlg.setMessage(message);
			progressDlg.setIndeterminate(indeterminate);
			progressDlg.setCancelable(false);
			progressDlg.setOnCancelListener(null);
			// FLAG_NOT_FOCUSABLE is set before show() so that showing the dialog does not bring
			// the system bars back. The main window's system UI visibility is copied after show(),
			// and the flag is cleared afterwards to give the dialog focus.
			progressDlg.show();
			 
			//Va chercher les caractéreur du système.
			progressDlg.getWindow().getDecorView().setSystemUiVisibility(objGlobal.objMain.getWindow().getDecorView().getSystemUiVisibility());
			 
			//Retire les flags de la barre de navigation
			progressDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			
			//Si la barre de navigation Samsung est désactivé
			try{
				if(objGlobal.bolDesactive_Barre_Bas_Samsung){
					progressDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				 }
				}catch(Exception e){
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
			
			// This branch ignores the context argument and always uses objGlobal.objMain. Callers
			// may override the setCancelable(false) above.
			return progressDlg;
		}else{
			return ProgressDialog.show(context, title, message, indeterminate);
		}
	}
}
