package jalnora.SIV.Module;
import android.app.ProgressDialog;
import android.text.InputType;
import android.view.View;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Extends.clsImage;
import jalnora.SIV.Extends.clsProgressDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import java.util.HashMap;

public class modAuthentification
{

	public static ProgressDialog progressDlg;
	
	public static void Authentification_Echec(HashMap objDictionary1, HashMap objDictionary2)
	{
		// progressDlg stays null until the first wait dialog is shown.
		if (progressDlg != null && progressDlg.isShowing()) {progressDlg.dismiss();}
		
		String strMessage_Erreur = clsUtils.Recupere_Variable(objDictionary2, clsEnum_Communication.eListe_Variable_Authentification.Valeur, "");
		
		objGlobal.objMain.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	// Logout is posted to the UI thread instead of being called directly.
		    	modMenu_Demarrer.btnMenu_Logout_onClick();
		    }
		});
		
		// An empty server message falls back to the generic wrong-code text.
		if (strMessage_Erreur.isEmpty()){clsUtils.Msgbox(clsUtils.GetString(R.string.Code_Errone), clsEnum.eType_Couleur_MessageBox.Rouge, false);}
		else{clsUtils.Msgbox(strMessage_Erreur, clsEnum.eType_Couleur_MessageBox.Rouge, false);}
	}
	
	public static void Authentification_Echec_HID()
	{	
		if (progressDlg != null && progressDlg.isShowing()) {progressDlg.dismiss();}
		
		// The code and hash are copied into finals so that the prompt, which opens only after the
		// message box closes, resends the same values along with the typed authorization code.
		final String strCode = objGlobal.g_objCommunication_Serveur.Recupere_Code();
		final String strCode_Hash = objGlobal.g_objCommunication_Serveur.Recupere_Code_Hash();
		
		objGlobal.objMain.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	modMenu_Demarrer.btnMenu_Logout_onClick();
		    }
		});
		
		clsUtils.ionClose ionCloseListener = new clsUtils.ionClose()
		{
			@Override
			public void onClose(Integer intResultat)
			{
			 	new clsPromptDialog(objGlobal.objMain, clsUtils.GetString(R.string.Code_Autorisation), "",InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD, false)
			 	{
			 		@Override
			 		public boolean onOkClicked(String input) 
			 		{
			 			// Empty input still closes the prompt, but it sends nothing and shows no
			 			// wait dialog.
			 			if (!input.isEmpty())
			 			{	
			 				Affiche_Attente_Authentification();
			 				
			 				objGlobal.g_objCommunication_Serveur.Envoi_Authentification_Utilisateur(strCode, strCode_Hash, input);
		 				}
			 			return true;
			 		}

			 		@Override
			 		public boolean onCancelClicked() 
			 		{
			 			return false;
			 		}
			 	}.show();
			}
    	};
    	
    	clsUtils.Msgbox(clsUtils.GetString(R.string.Vehicule_Deja_HID), clsEnum.eType_Couleur_MessageBox.Vert, false, ionCloseListener);
	}
	
	public static void Authentification_Echec_HID_CodeEpuise()
	{
		if (progressDlg != null && progressDlg.isShowing()) {progressDlg.dismiss();}
		
		clsUtils.Msgbox(clsUtils.GetString(R.string.Code_HID_Epuise), clsEnum.eType_Couleur_MessageBox.Rouge, false);
	}
	
	public static void Authentification_Echec_HID_CodeErrone()
	{
		if (progressDlg != null && progressDlg.isShowing()) {progressDlg.dismiss();}
		
		clsUtils.Msgbox(clsUtils.GetString(R.string.Code_HID_Errone), clsEnum.eType_Couleur_MessageBox.Rouge, false);
	}
	
	public static void Affiche_Attente_Authentification() {Affiche_Attente_Authentification(false);}
	
	public static void Affiche_Attente_Authentification(boolean bolNonAnnulable)
	{		
		// Only the latest wait dialog is kept, and the failure handlers dismiss only that one.
		progressDlg = clsProgressDialog.show(objGlobal.objMain, clsUtils.GetString(R.string.Titre_Authentification), clsUtils.GetString(R.string.Message_Attente_Authentification), true);
		
		// The dialog can be cancelled by default. Passing true keeps it open until a failure
		// handler dismisses it.
		if (!bolNonAnnulable) {progressDlg.setCancelable(true);}
	}

	public static void Set_Formation_Transport_Adapte(Boolean bolFormation)
	{
		try
		{	
			// A null bolFormation fails on unboxing and lands in the catch, so nothing is changed.
			if (bolFormation)
			{	
				setVisibilityFormation(View.VISIBLE);
				
				objGlobal.bolSimulateur_Actif = true;
				clsImage objImage = (clsImage) objGlobal.objMain.findViewById(R.id.imgCadenas);
				objImage.setImageDrawable(objGlobal.objMain.getResources().getDrawable(R.drawable.cadenas_simulateur));
			}
			else
			{
				setVisibilityFormation(View.INVISIBLE);
				
				objGlobal.bolSimulateur_Actif = false;
				// The future is null when no simulation was scheduled. Cancelling with true
				// interrupts a running step.
				if (modTransport_Adapte.objActivite_En_Cours.Simulateur_cheduledFuture != null) {modTransport_Adapte.objActivite_En_Cours.Simulateur_cheduledFuture.cancel(true);}
			}
			
		}catch (Exception e){clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));}
	}
	
	/**
	 * 
	 * @param visibilite View.VISIBLE, View.INVISIBLE or View.GONE
	 */
	private static void setVisibilityFormation(int visibilite)
	{
		// The options layer is only ever made visible here, so leaving training mode does not hide
		// it.
		if(visibilite == View.VISIBLE) {
			modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.layer_boutton_options).setVisibility(visibilite);
		}
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnSpeed).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnRewind).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnPause).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnPlay).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnFast_Forward).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnClock).setVisibility(visibilite);
		modTransport_Adapte.objActivite_En_Cours.objExtend.findViewById(R.id.btnGPS).setVisibility(visibilite);
	}	
}
