/*
 * Builds and shows the app's dialogs on top of the main activity. The generic Ouvre_Dialog
 * overloads size a dialog through clsUtils scaling and, for some overloads, place it at absolute
 * top-left coordinates. Four full-screen blocking notices (airplane mode, mock positions, GPS,
 * GPIO) are kept in static fields, created lazily on the UI thread, reused, and closed by their
 * Ferme_ counterparts. Opening the mock-position, GPS or GPIO notice also forces the dome to
 * manually closed and sends the vehicle status; closing the GPIO notice resets it. A separate
 * installation notice can only be cleared by entering a time-based code behind the menu key, which
 * records a flag in the default shared preferences.
 */
package jalnora.SIV.Class;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Enum.clsEnum.eType_Statut_Dome;
import jalnora.SIV.Extends.clsDialog;
import jalnora.SIV.Extends.clsPromptDialog;
import jalnora.SIV.Module.modInformation_Accrochage;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.Calendar;

/**
 * Every member is static, and each notice field holds one Dialog for the whole process, so
 * repeated open calls reuse the same instance instead of stacking new ones.
 */
public class clsOutils_Dialog {

	//variable pour le dialog reliée au GPIO
	private static Dialog objDialog_IOIO;

	//variables pour le dialog affichée dans le cas ou l'utilisateur utilise des positions fictives
	private static Dialog objDialog_Positions_Fictives;

	//variables pour le dialog affichée dans le cas ou le GPS est non disponible
	private static Dialog objDialog_GPS;
	//variables pour le dialog affichée dans le cas ou le mode Avion du mobile du chauffeur est activé
	private static Dialog objDialog_Mode_Avion;


	public static void Ouvre_Dialog(LinearLayout llView, String strMessage, int textSize)
	{
		// Takes the size from the view's current width and height, which are 0 until the view has
		// been laid out, so calling this before layout passes zero sizes.
		Ouvre_Dialog(llView, strMessage, textSize, llView.getWidth(), llView.getHeight(), false);
	}

	public static void Ouvre_Dialog(LinearLayout llView, String strMessage, int textSize, int width, int height)
	{
		Ouvre_Dialog(llView, strMessage, textSize, width, height, false);
	}

	/**
	 * Inflates the shared message layout through setContentView_Without_Scaling and hands the
	 * anchor view, size and pop-up flag to clsDialog's own show. It returns at once and keeps no
	 * reference to the dialog, so only a tap on the message text closes it.
	 */
	public static void Ouvre_Dialog(LinearLayout llView, String strMessage, int textSize, int width, int height, Boolean bolPopUpPosition)
	{
		final clsDialog dialog = new clsDialog(llView.getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView_Without_Scaling(R.layout.dialog_message);
		TextView tv = (TextView) dialog.findViewById(R.id.txtMessage);
		tv.setText(strMessage);
		tv.setTextSize(textSize);
		// The click listener is attached after show; this works because a tap can only arrive on a
		// later UI event.
		dialog.show(llView, width, height, bolPopUpPosition);

		//ajout du onclick
		tv.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
					}
				}
				);
	}


	/**
	 * Shows the builder first, then copies the live window's attributes and overrides only gravity
	 * and size, so x and y stay as the window had them. The returned AlertDialog lets the caller
	 * reach its buttons or dismiss it.
	 */
	public static AlertDialog Ouvre_Dialog(AlertDialog.Builder alertDialog, int width, int height) {
		//intialiser le dialog et l'afficher
		AlertDialog dialogNIP = alertDialog.show();

		//ajustement des bon paramètres de dimensions et positions absolus
		WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
		windowManager.copyFrom(dialogNIP.getWindow().getAttributes());
		// With LEFT|TOP gravity, x and y count from the top-left corner of the screen rather than
		// as offsets from the center.
		windowManager.gravity = Gravity.LEFT|Gravity.TOP;
        windowManager.width = clsUtils.ScaleWidth(width);
		windowManager.height = clsUtils.ScaleHeight(height);
		
		dialogNIP.getWindow().setAttributes(windowManager);

		return dialogNIP;

	}
	
	
	public static void Ouvre_Dialog(Dialog dialog, int width, int height)
	{
		Ouvre_Dialog(null, dialog, width, height);
	}


	/**
	 * Unlike the AlertDialog overload, the attributes are set before show(). When llView is null,
	 * as from the three-argument overload, the copied x and y are kept unchanged.
	 */
	public static void Ouvre_Dialog(LinearLayout llView, Dialog dialog, int width, int height)
	{
		//ajustement des bon paramètres de dimensions et positions absolus
		WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
		windowManager.copyFrom(dialog.getWindow().getAttributes());
		windowManager.gravity = Gravity.LEFT|Gravity.TOP;

		//si une view est passé, on assigne les position et la grandeur du Dialog
		if (llView != null)
		{
			//si une position absolue est passé, on remplace la position placé par défaut
			windowManager.x = clsUtils.ScaleWidth(llView.getLeft());
			// The 50 is added to the raw top before scaling. For example, a view at left 100 and
			// top 200 places the dialog at ScaleWidth(100), ScaleHeight(250).
			windowManager.y = clsUtils.ScaleHeight(llView.getTop() + 50);
		}

		windowManager.width = clsUtils.ScaleWidth(width);
		windowManager.height = clsUtils.ScaleHeight(height);
		dialog.getWindow().setAttributes(windowManager);

		dialog.show();
	}
	
	

	/**
	 * The showing check runs on the caller's thread, but creation and show are posted to the UI
	 * thread, where Dialog must be built. Text, color and size are fixed at the first creation and
	 * reused afterwards. Unlike the three other notices, this one leaves the dome status
	 * untouched.
	 */
	public static void Ouvre_Dialog_Verification_Mode_Avion()
	{
		//si le dialog de vérification du mode avion est déjà activé, on sort
		if (objDialog_Mode_Avion != null && objDialog_Mode_Avion.isShowing())
			return;

		final Activity main = objGlobal.objMain;
		main.runOnUiThread(new Runnable() {
			public void run() {


		//crée sur la thread UI principale
		if (objDialog_Mode_Avion == null) {
			objDialog_Mode_Avion = new Dialog(main);
			objDialog_Mode_Avion.requestWindowFeature(Window.FEATURE_NO_TITLE);
			objDialog_Mode_Avion.setContentView(R.layout.dialog_message);
			objDialog_Mode_Avion.findViewById(R.id.llPrincipal).setBackgroundColor(Color.parseColor("#36AA00")); // couleur à ajuster

			TextView tv = (TextView) objDialog_Mode_Avion.findViewById(R.id.txtMessage);
			tv.setText("Veuillez désactiver le 'mode avion' pour pouvoir continuer");
			tv.setTextSize(90);
			tv.setGravity(Gravity.CENTER);

			//ajustement des bon paramètres de dimensions et positions absolus
			WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
			windowManager.copyFrom(objDialog_Mode_Avion.getWindow().getAttributes());
			windowManager.x = 0;
			windowManager.y = 0;
			windowManager.gravity = Gravity.CENTER;
            // FILL_PARENT in both directions with CENTER gravity makes the notice cover the whole
            // window, so the user cannot reach the screen behind it.
            windowManager.width = WindowManager.LayoutParams.FILL_PARENT;
		    windowManager.height = WindowManager.LayoutParams.FILL_PARENT;
			objDialog_Mode_Avion.getWindow().setAttributes(windowManager);

			// Returning true consumes BACK, so the user cannot dismiss the notice; only
			// Ferme_Dialog_Verification_Mode_Avion closes it. Other keys return false and keep
			// their default handling.
			objDialog_Mode_Avion.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					//bloque la touche retour
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

		}

		objDialog_Mode_Avion.show();
		
		}});

	}


	/**
	 * The outer check avoids posting a runnable when nothing is shown. The check is repeated
	 * inside because another posted close may have dismissed the dialog before this one runs.
	 * Exceptions from dismiss are swallowed, and the Dialog object is kept for the next open.
	 */
	public static void Ferme_Dialog_Verification_Mode_Avion()
	{
		if (objDialog_Mode_Avion != null && objDialog_Mode_Avion.isShowing())
		{
			objGlobal.objMain.runOnUiThread(new Runnable(){
				public void run() {
					try
					{
						if (objDialog_Mode_Avion.isShowing())
						{
							objDialog_Mode_Avion.dismiss();
						}
					}
					catch (Exception e)
					{

					}
				}
			});
		}
	}

	/**
	 * Follows the same lazy-create-and-reuse pattern as the airplane-mode notice. In the same UI
	 * runnable it also marks the dome as manually closed and sends the last vehicle status. This
	 * happens each time the notice is newly shown, not when an open call returns early because it
	 * is already showing.
	 */
	public static void Ouvre_Dialog_Verification_Positions_Fictives()
	{
		//si le dialog de vérification des positions fictives est déjà activé, on sort
		if (objDialog_Positions_Fictives != null && objDialog_Positions_Fictives.isShowing())
			return;

		final Activity main = objGlobal.objMain;
		main.runOnUiThread(new Runnable(){
			public void run() {

		//crée sur la thread UI principale
		if (objDialog_Positions_Fictives == null) {
			objDialog_Positions_Fictives = new Dialog(main);
			objDialog_Positions_Fictives.requestWindowFeature(Window.FEATURE_NO_TITLE);
			objDialog_Positions_Fictives.setContentView(R.layout.dialog_message);
			objDialog_Positions_Fictives.findViewById(R.id.llPrincipal).setBackgroundColor(Color.parseColor("#3d053b")); // couleur à ajuster

			TextView tv = (TextView) objDialog_Positions_Fictives.findViewById(R.id.txtMessage);
			tv.setText("Veuillez désativer le 'Positions Fictives' ou déinstaller toutes applications permettant les positions fictives pour pouvoir continuer");
			tv.setTextSize(90);
			tv.setGravity(Gravity.CENTER);

			//ajustement des bon paramètres de dimensions et positions absolus
			WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
			windowManager.copyFrom(objDialog_Positions_Fictives.getWindow().getAttributes());
			windowManager.x = 0;
			windowManager.y = 0;
			windowManager.gravity = Gravity.CENTER;
            windowManager.width = WindowManager.LayoutParams.FILL_PARENT;
		    windowManager.height = WindowManager.LayoutParams.FILL_PARENT;
			objDialog_Positions_Fictives.getWindow().setAttributes(windowManager);

			objDialog_Positions_Fictives.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					//bloque la touche retour
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

		}

		objDialog_Positions_Fictives.show();

		//Change le dome en Fermé Manuellement
		objGlobal.eStatut_Dome = eType_Statut_Dome.Ferme_Manuellement;
		modPrincipal.Change_Couleur_Dome(true);

		objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);
		}});



	}

	/**
	 * Closing only dismisses the notice; the dome status set when it opened stays as it is.
	 */
	public static void Ferme_Dialog_Verification_Positions_Fictives()
	{
		if (objDialog_Positions_Fictives != null && objDialog_Positions_Fictives.isShowing())
		{
			objGlobal.objMain.runOnUiThread(new Runnable(){
				public void run() {
					try
					{
						if (objDialog_Positions_Fictives.isShowing())
						{
							objDialog_Positions_Fictives.dismiss();
						}
					}
					catch (Exception e)
					{

					}
				}
			});
		}
	}


	/**
	 * The message is read from the Hors_Service_GPS string resource only at first creation; later
	 * opens show that same text.
	 */
	public static void Ouvre_Dialog_Verification_GPS()
	{
		//si le dialog de vérification du GPS est déjà activé, on sort
		if (objDialog_GPS != null && objDialog_GPS.isShowing())
			return;

		final Activity main = objGlobal.objMain;
		main.runOnUiThread(new Runnable(){
			public void run() {

		//crée sur la thread UI principale
		if (objDialog_GPS == null) {
			objDialog_GPS = new Dialog(main);
			objDialog_GPS.requestWindowFeature(Window.FEATURE_NO_TITLE);
			objDialog_GPS.setContentView(R.layout.dialog_message);
			objDialog_GPS.findViewById(R.id.llPrincipal).setBackgroundColor(Color.parseColor("#0044AA")); // couleur à ajuster

			TextView tv = (TextView) objDialog_GPS.findViewById(R.id.txtMessage);
			tv.setText(objGlobal.objMain.getString(R.string.Hors_Service_GPS));
			tv.setTextSize(90);
			tv.setGravity(Gravity.CENTER);

			//ajustement des bon paramètres de dimensions et positions absolus
			WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
			windowManager.copyFrom(objDialog_GPS.getWindow().getAttributes());
			windowManager.x = 0;
			windowManager.y = 0;
			windowManager.gravity = Gravity.CENTER;
			windowManager.width = WindowManager.LayoutParams.FILL_PARENT;
		    windowManager.height = WindowManager.LayoutParams.FILL_PARENT;
			objDialog_GPS.getWindow().setAttributes(windowManager);

			objDialog_GPS.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					//bloque la touche retour
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

		}

		objDialog_GPS.show();

		//Change le dome en Fermé Manuellement
		objGlobal.eStatut_Dome = eType_Statut_Dome.Ferme_Manuellement;
		modPrincipal.Change_Couleur_Dome(true);

		objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);
		}});



	}

	/**
	 * Uses the same double showing check as the other close methods, and swallows any exception
	 * from dismiss.
	 */
	public static void Ferme_Dialog_Verification_GPS()
	{
		if (objDialog_GPS != null && objDialog_GPS.isShowing())
		{
			objGlobal.objMain.runOnUiThread(new Runnable(){
				public void run() {
					try
					{
						if (objDialog_GPS.isShowing())
						{
							objDialog_GPS.dismiss();
						}
					}
					catch (Exception e)
					{

					}
				}
			});
		}
	}


	/**
	 * Same pattern as the GPS notice, except that no background color is set, so the layout's own
	 * background applies.
	 */
	public static void Ouvre_Dialog_GPIO()
	{
		//Si le dialog existe déja et qu'il est visible, on quitte la méthode
		if (objDialog_IOIO != null && objDialog_IOIO.isShowing())
		{
			return;
		}

		//Et on remontre le dialog pour informer l'utilisateur
		final Activity main = objGlobal.objMain;
		main.runOnUiThread(new Runnable(){
			public void run() {

		//crée sur la thread UI principale
		if (objDialog_IOIO == null) {
			objDialog_IOIO = new Dialog(main);
			objDialog_IOIO.requestWindowFeature(Window.FEATURE_NO_TITLE);
			objDialog_IOIO.setContentView(R.layout.dialog_message);
			TextView tv = (TextView) objDialog_IOIO.findViewById(R.id.txtMessage);
			tv.setText("Vous allez être placé Hors Service.\r\nVérifiez le système de compteur ou approchez-vous du véhicule pour pouvoir continuer");
			tv.setTextSize(90);
			tv.setGravity(Gravity.CENTER);

			//ajustement des bon paramètres de dimensions et positions absolus
			WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
			windowManager.copyFrom(objDialog_IOIO.getWindow().getAttributes());
			windowManager.x = 0;
			windowManager.y = 0;
			windowManager.gravity = Gravity.CENTER;
            windowManager.width = WindowManager.LayoutParams.FILL_PARENT;
		    windowManager.height = WindowManager.LayoutParams.FILL_PARENT;
			objDialog_IOIO.getWindow().setAttributes(windowManager);

			objDialog_IOIO.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					//bloque la touche retour
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

		}

		objDialog_IOIO.show();

		//Change le dome en Fermé Manuellement
		objGlobal.eStatut_Dome = eType_Statut_Dome.Ferme_Manuellement;
		modPrincipal.Change_Couleur_Dome(true);

		objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);
		}});



	}

	/**
	 * This is the only close method that restores state: it resets the accrochage status and the
	 * dome, then resends the vehicle status. All of this sits in one try block, so an exception
	 * from dismiss skips the resets.
	 */
	public static void Ferme_Dialog_GPIO()
	{
		if (objDialog_IOIO != null && objDialog_IOIO.isShowing())
		{
			objGlobal.objMain.runOnUiThread(new Runnable(){
				public void run() {
					try
					{
						if (objDialog_IOIO.isShowing())
						{
							objDialog_IOIO.dismiss();
						}

						//réaffiche l'accrochage
						modInformation_Accrochage.Reset_Statut();
						objGlobal.objMain.Reset_Dome();

						objGlobal.objMain.Envoi_Dernier_Vehicule_Statut(true);
					}
					catch (Exception e)
					{

					}
				}
			});
		}
	}


	/**
	 * Returns true only when the GPIO dialog exists and is showing. A null dialog, a hidden one,
	 * or any exception all give false.
	 */
	public static Boolean Verifie_Si_Dialog_Ouvert_GPIO()
	{
		try
		{
			if (objDialog_IOIO != null && objDialog_IOIO.isShowing())
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}
	
	/**
	 * Each call creates and shows a new, unstored dialog. Nothing is posted to the UI thread here,
	 * so the caller must already be on it.
	 */
	public static void Ouvre_Dialog_Verification_Installation()
	{
		final Dialog objDialog = new Dialog(objGlobal.objMain);
		objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		objDialog.setContentView(R.layout.dialog_message);
		objDialog.findViewById(R.id.llPrincipal).setBackgroundColor(Color.parseColor("#3d053b")); // couleur à ajuster


		TextView tv = (TextView) objDialog.findViewById(R.id.txtMessage);
		tv.setText("Problème avec l'installation du logiciel.\r\n S.v.p contactez un technicien de Exemple Technologies");
		tv.setTextSize(90);
		tv.setGravity(Gravity.CENTER);

		//ajustement des bon paramètres de dimensions et positions absolus
		WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
		windowManager.copyFrom(objDialog.getWindow().getAttributes());
		windowManager.x = 0;
		windowManager.y = 0;
		windowManager.gravity = Gravity.CENTER;
	    windowManager.width = WindowManager.LayoutParams.FILL_PARENT;
	    windowManager.height = WindowManager.LayoutParams.FILL_PARENT;
		objDialog.getWindow().setAttributes(windowManager);


		objDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// onKey receives both the down and up events of a key, so filtering on ACTION_UP
				// opens one prompt per press. After showing the prompt, a MENU press falls through
				// to return false.
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
		
					// The prompt asks for numeric, password-masked input; the title "Code", the
					// empty default and false are passed to clsPromptDialog unchanged.
					clsPromptDialog objPrompt = new clsPromptDialog(objGlobal.objMain, "Code", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, false){
						
						@Override
						public boolean onOkClicked(String value){
							//code attendu : mois + "737273" + heure courante
							Calendar objCalendar = objGlobal.objMain.Recupere_Datetime_Courant();
							// Calendar.MONTH is zero-based, hence the +1. In March at 14:05 the
							// code starts with "3" and ends with "14". No zero padding is applied,
							// so in January at 9 h it starts with "1" and ends with "9", not "01"
							// and "09". The time comes from Recupere_Datetime_Courant.
							String builder = Integer.toString(objCalendar.get(Calendar.MONTH) + 1);
							builder += Integer.toString(737273);
							builder += Integer.toString(objCalendar.get(Calendar.HOUR_OF_DAY));
							// The comparison is an exact string match, so extra spaces or leading
							// zeros fail. A wrong code leaves the notice open, and the method
							// returns true either way.
							if (value.equals(builder) == true){
								 SharedPreferences objPreferences = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain);
								 Editor objEditor = objPreferences.edit();
								 objEditor.putString("Installation_Verifie", "1");
								 // commit writes the flag synchronously before dismiss, so the
								 // preference is already stored when the notice disappears.
								 objEditor.commit();
								 objDialog.dismiss();
							}
							return true;
						}
						
						@Override
						public boolean onCancelClicked(){
							// Cancelling returns false and leaves the installation notice in
							// place.
							return false;
						}
						
					};
					objPrompt.show();
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		
		objDialog.show();
	}
}
