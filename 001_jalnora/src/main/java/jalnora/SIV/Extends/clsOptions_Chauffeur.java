/*
 * Builds and runs a driver options screen: a layout of toggles and spinners whose handlers write
 * the choices into the shared objGlobal.objConfig and then pass them on. Cree_Layout runs once per
 * instance from any constructor and attaches every click and long-click listener. Ouvre must be
 * called afterwards to put the layout on screen, copy the current config values into the controls
 * and build the three spinners with their listeners. Some options are sent to the server through
 * objGlobal.g_objCommunication_Serveur. Others are saved in the default SharedPreferences, and a
 * few are also pushed to objGlobal.objApp settings or to objGlobal.objPTT.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * What Ouvre puts on screen is objExtend, the inflated options layout, and not this View itself;
 * this class only owns and wires that layout.
 */
public class clsOptions_Chauffeur extends View {
	
	/**
	 * Inflated options layout; null until Cree_Layout runs, and the null test there keeps
	 * inflation and listener wiring to a single pass per instance.
	 */
	private View objExtend = null;
	/**
	 * Set to true while Ouvre rebuilds the ringtone spinner and set back to false once the new
	 * selection listener is attached.
	 */
	private Boolean m_bolSkip_Joue_Alarme = true;

    /**
     * Each of the three constructors passes its context straight to Cree_Layout, so the layout is
     * ready however the view is created.
     */
    public clsOptions_Chauffeur(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Cree_Layout(context);
    }

    public clsOptions_Chauffeur(Context context, AttributeSet attrs) {
        super(context, attrs);
        Cree_Layout(context);
    }
    
    public clsOptions_Chauffeur(Context context) {
        super(context);
        Cree_Layout(context);
    }

    /**
     * Inflates the layout, registers its close callback and attaches the toggle handlers;
     * objGlobal.objMain must already be set, because the preferences editor below is obtained from
     * it.
     */
    private void Cree_Layout(Context context){
    	if (objExtend == null){
    		objExtend = View.inflate(context, R.layout.options_chauffeur, null);
    		// The view id is set to the layout resource id, so that same id is the key under which
    		// the close interface is stored in objGlobal.hmClose_ContentView.
    		objExtend.setId(R.layout.options_chauffeur);
    		// When the shared close mechanism fires OnClosing for this id, control comes back to
    		// Close on this instance.
    		iClose_ContentView objInterface = new iClose_ContentView();
    		objGlobal.hmClose_ContentView.put(objExtend.getId(), objInterface);

    		// One editor is shared by every click and long-click handler below; each handler puts
    		// or removes its key and commits straight away, so no change waits on another handler.
    		final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain).edit();
    		objInterface.setOnClosing(new iClose_ContentView.iClosing() {
    			@Override
    			public void OnClosing() {
   					Close();
   				}
   			});    		    		
    		// Map rotation is kept in three places: the config flag, the app setting ROTATE_MAP as
    		// 1 or 0, and the server, which gets the new value last.
    		objExtend.findViewById(R.id.tglRotation_Carte).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The ToggleButton has already flipped its state when onClick runs, so
    				// isChecked gives the new value the user just chose.
    				if (((ToggleButton)objExtend.findViewById(R.id.tglRotation_Carte)).isChecked() == true){
    					objGlobal.objConfig.bolRotation_Carte = true;
    					objGlobal.objApp.getSettings().ROTATE_MAP.set(1);
    				}
    				else{
    					objGlobal.objConfig.bolRotation_Carte = false;
    					objGlobal.objApp.getSettings().ROTATE_MAP.set(0);
    				}
    				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Rotation_Carte, objGlobal.objConfig.bolRotation_Carte);
    			}
    		});
    		// Extra zoning is only kept in the config and sent to the server; it is not written to
    		// the local preferences.
    		objExtend.findViewById(R.id.tglZonage_Extra).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (((ToggleButton)objExtend.findViewById(R.id.tglZonage_Extra)).isChecked() == true){
    					objGlobal.objConfig.Employe_Option_Zonage_Extra = true;
    				}
    				else{
    					objGlobal.objConfig.Employe_Option_Zonage_Extra = false;
    				}
    				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Zonage_Extra, objGlobal.objConfig.Employe_Option_Zonage_Extra);
    			}
    		});
    		// Waiting-call beep option: config flag plus a server update, nothing stored locally.
    		objExtend.findViewById(R.id.tglBeep_Appel_en_Attente).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (((ToggleButton)objExtend.findViewById(R.id.tglBeep_Appel_en_Attente)).isChecked() == true){
    					objGlobal.objConfig.bolBeep_Appel_Attente = true;
    				}
    				else{
    					objGlobal.objConfig.bolBeep_Appel_Attente = false;
    				}
    				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Beep_Appel_Attente, objGlobal.objConfig.bolBeep_Appel_Attente);
    			}
    		});
			// Single-beep variant of the waiting-call beep, handled the same way as the beep
			// toggle above.
			objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Seulement_Un_Beep).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (((ToggleButton)objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Seulement_Un_Beep)).isChecked() == true){
    					objGlobal.objConfig.bolBeep_Appel_Attente_Seulement_Un_Beep = true;
    				}
    				else{
    					objGlobal.objConfig.bolBeep_Appel_Attente_Seulement_Un_Beep = false;
    				}
    				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Beep_Appel_Attente_Seulement_Un_Beep, objGlobal.objConfig.bolBeep_Appel_Attente_Seulement_Un_Beep);
    			}
    		});
			// Option to turn the waiting-call beep off during a call; config plus server update
			// only.
			objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Desactive_Lors_Appel).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (((ToggleButton)objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Desactive_Lors_Appel)).isChecked() == true){
    					objGlobal.objConfig.bolBeep_Appel_Attente_Desactive_Lors_Appel = true;
    				}
    				else{
    					objGlobal.objConfig.bolBeep_Appel_Attente_Desactive_Lors_Appel = false;
    				}
    				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Beep_Appel_Attente_Desactive_Lors_Appel, objGlobal.objConfig.bolBeep_Appel_Attente_Desactive_Lors_Appel);
    			}
    		});
			// Besides the flag, the date label on the main screen is reformatted at once from the
			// current time; with the toggle on the pattern adds hours and minutes, where kk counts
			// hours from 1 to 24.
			objExtend.findViewById(R.id.tglAffiche_Heure_Sur_Date).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Calendar objCal = objGlobal.objMain.Recupere_Datetime_Courant();
    				
    				if (((ToggleButton)objExtend.findViewById(R.id.tglAffiche_Heure_Sur_Date)).isChecked() == true){
    					objGlobal.objConfig.bolAffiche_Heure_Sur_Date = true;
    					((clsTextView)objGlobal.objMain.findViewById(R.id.txtDate)).setText(android.text.format.DateFormat.format("yyyy-MM-dd   kk:mm", objCal).toString());
    				}
    				else{
    					objGlobal.objConfig.bolAffiche_Heure_Sur_Date = false;
    					((clsTextView)objGlobal.objMain.findViewById(R.id.txtDate)).setText(android.text.format.DateFormat.format("yyyy-MM-dd", objCal).toString());
    				}    				
    				// This option is stored locally under Affiche_Heure_Sur_Date and is not sent
    				// to the server.
    				prefEditor.putBoolean("Affiche_Heure_Sur_Date", objGlobal.objConfig.bolAffiche_Heure_Sur_Date);
    				prefEditor.commit();
    			}
    		});
			// Auto zoom is saved to preferences and then copied into the app setting AUTO_ZOOM_MAP
			// as a boolean.
			objExtend.findViewById(R.id.tglAuto_Zoom_Carte).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {    				
    				if (((ToggleButton)objExtend.findViewById(R.id.tglAuto_Zoom_Carte)).isChecked() == true){
    					objGlobal.objConfig.bolAuto_Zoom_Carte = true;
    				}
    				else{
    					objGlobal.objConfig.bolAuto_Zoom_Carte = false;
    				}    				
    				prefEditor.putBoolean("Auto_Zoom_Carte", objGlobal.objConfig.bolAuto_Zoom_Carte);
    				prefEditor.commit();
    				objGlobal.objApp.getSettings().AUTO_ZOOM_MAP.set(objGlobal.objConfig.bolAuto_Zoom_Carte);
    			}
    		});
			// This row is only made visible by Ouvre when Voir_Liste_Vehicule_Info_Zonage is set;
			// the click sends the value to the server.
			objExtend.findViewById(R.id.tglOuvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (((ToggleButton)objExtend.findViewById(R.id.tglOuvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule)).isChecked() == true){
    					objGlobal.objConfig.Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule = true;
    				}
    				else{
    					objGlobal.objConfig.Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule = false;
    				}
    				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule, objGlobal.objConfig.Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule);
    			}
    		});
			// The PTT mode flag is always saved, but it is applied to objPTT only on API 19 or
			// later and only if a PTT object exists, so the saved value can be applied later.
			objExtend.findViewById(R.id.tglPTT_Mode_Switch).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {    				
    				if (((ToggleButton)objExtend.findViewById(R.id.tglPTT_Mode_Switch)).isChecked() == true){
    					objGlobal.objConfig.bolPTT_Mode_Switch = true;
    				}
    				else{
    					objGlobal.objConfig.bolPTT_Mode_Switch = false;
    				}
    				//On permet ce mode que sur Build version 4.4 et plus
    				if ((Build.VERSION.SDK_INT >= 19) && (objGlobal.objPTT != null)){
    					objGlobal.objPTT.setModeSwitch(objGlobal.objConfig.bolPTT_Mode_Switch);
    				}
    				prefEditor.putBoolean("PTT_Mode_Switch", objGlobal.objConfig.bolPTT_Mode_Switch);
    				prefEditor.commit();
    			}
    		});
			// Same pattern as the mode switch: stereo microphone use goes to objPTT only on API 19
			// or later with objPTT present, and is always saved.
			objExtend.findViewById(R.id.tglPTT_Utilisation_Mic_Stereo).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {    				
    				if (((ToggleButton)objExtend.findViewById(R.id.tglPTT_Utilisation_Mic_Stereo)).isChecked() == true){
    					objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo = true;
    				}
    				else{
    					objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo = false;
    				}
    				//On permet ce mode que sur Build version 4.4 et plus
    				if ((Build.VERSION.SDK_INT >= 19) && (objGlobal.objPTT != null)){
    					objGlobal.objPTT.setUseMICStereo(objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo);
    				}
    				prefEditor.putBoolean("PTT_Utilisation_Mic_Stereo", objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo);
    				prefEditor.commit();
    			}
    		});
			// The logic is inverted: checked means full screen is turned off, so the window flag
			// is cleared and the vertical scale switches to the value used without full screen.
			objExtend.findViewById(R.id.tglDesactive_Fullscreen).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {    				
    				if (((ToggleButton)objExtend.findViewById(R.id.tglDesactive_Fullscreen)).isChecked() == true){    					
    					// ScaleY is swapped together with the window flag so that code reading
    					// objGlobal.ScaleY matches the new window height.
    					objGlobal.ScaleY = objGlobal.ScaleY_Sans_Fullscreen;
    					objGlobal.objMain.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    					objGlobal.objConfig.bolDesactive_Fullscreen = true;
    				}
    				else{
    					objGlobal.ScaleY = objGlobal.ScaleY_Avec_Fullscreen;
    					objGlobal.objMain.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    					objGlobal.objConfig.bolDesactive_Fullscreen = false;
    				}
    				// After saving, the layout is set as content view again so it is laid out with
    				// the new full-screen flag.
    				prefEditor.putBoolean("Desactive_Fullscreen", objGlobal.objConfig.bolDesactive_Fullscreen);
    				prefEditor.commit();
    				//Force le refresh du layout courant.
    				objGlobal.objMain.setContentView(objExtend);
    			}
    		});
			// A long press on the row only deletes the saved key; the config value and the toggle
			// stay as they are until preferences are read again. Returning true consumes the
			// press.
			objExtend.findViewById(R.id.llDesactive_Fullscreen).setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					prefEditor.remove("Desactive_Fullscreen");
    				prefEditor.commit();
					return true;
				}
			});
			// Checked stops the auto-hide: the visibility listener is removed and the navigation
			// bar is shown. Unchecked, on API 19 or later, hides the bar and installs a listener
			// that hides it again after a delay each time it reappears.
			objExtend.findViewById(R.id.tglDesactive_Cache_Navigation_Defaut).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {    				
    				if (((ToggleButton)objExtend.findViewById(R.id.tglDesactive_Cache_Navigation_Defaut)).isChecked() == true){
    					objGlobal.objMain.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    					clsUtils.Affiche_Navigation_Bar();
    					objGlobal.objConfig.bolDesactive_Cache_Navigation_Defaut = true;
    				}
    				else{
    					if (Build.VERSION.SDK_INT >= 19){
    						objGlobal.objMain.runOnUiThread(new Runnable() {
    							@Override
    							public void run() {
    								clsUtils.Cache_Navigation_Bar();
    							}
    						});
    						objGlobal.objMain.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
    							@Override
    							public void onSystemUiVisibilityChange(int visibility) {
    								// Detecte navigation bar est visible
    								if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0){
    									// Only one delay thread runs at a time; while the previous
    									// one is alive, new visibility events are ignored.
    									if ((objGlobal.objThread_Cache_Navigation_Bar_Interrupt != null) && (objGlobal.objThread_Cache_Navigation_Bar_Interrupt.isAlive() == true)){
    										return; //Ne cree pas d'autre task.
    									}
    									objGlobal.objThread_Cache_Navigation_Bar_Interrupt = new Thread(new Runnable() {
    										@Override
    										public void run() {
    											// The interrupt flag is cleared at the start of each
    											// countdown; other code that sets it to true cancels
    											// the pending hide.
    											objGlobal.bolCache_Navigation_Bar_Interrupt = false;
    											try {
    												int intCompteur = 0;
    												// One loop pass is one second: with
    												// intDelai_Cache_Navigation_Bar at 5 there are five
    												// 1000 ms sleeps, with the flag checked before each;
    												// a delay of 0 or less skips the wait and hides at
    												// once.
    												while (intCompteur < objGlobal.intDelai_Cache_Navigation_Bar){
    													if (objGlobal.bolCache_Navigation_Bar_Interrupt == true) break;
    													clsUtils.Sleep(1000);
    													intCompteur++;
    												}
    												// The hide is posted to the UI thread only when the
    												// countdown was not cancelled.
    												if (objGlobal.bolCache_Navigation_Bar_Interrupt == false){
    													objGlobal.objMain.runOnUiThread(new Runnable() {
            												@Override
            												public void run() {
            													clsUtils.Cache_Navigation_Bar();
            												}
            											});
    												}
    											}
    											catch (Exception e){
    												// On an exception the error is logged and the hide
    												// call that follows runs directly on this thread, so
    												// the bar is hidden even after an error.
    												clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    												//Cache net meme si erreur.
    												clsUtils.Cache_Navigation_Bar();
    											}
    										}
    									 });
    									objGlobal.objThread_Cache_Navigation_Bar_Interrupt.start();
    								}
    							}
    						});
    					}
    					// The flag is stored as false even below API 19, where no hiding or
    					// listener was set up.
    					objGlobal.objConfig.bolDesactive_Cache_Navigation_Defaut = false;
    				}
    				prefEditor.putBoolean("Desactive_Cache_Navigation_Defaut", objGlobal.objConfig.bolDesactive_Cache_Navigation_Defaut);
    				prefEditor.commit();
    			}
    		});
			// Long press resets only the saved navigation preference, the same way as the
			// full-screen row.
			objExtend.findViewById(R.id.llDesactive_Cache_Navigation_Defaut).setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					prefEditor.remove("Desactive_Cache_Navigation_Defaut");
    				prefEditor.commit();
					return true;
				}
			});
			// Call ringtone looping goes to config and the server, then the visible vehicle list
			// is redrawn so an alert already showing picks up the change.
			objExtend.findViewById(R.id.tglLoop_Sonnerie_Appel).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {    				
    				if (((ToggleButton)objExtend.findViewById(R.id.tglLoop_Sonnerie_Appel)).isChecked() == true){
    					objGlobal.objConfig.bolLoop_Sonnerie_Appel = true;
    				}
    				else{
    					objGlobal.objConfig.bolLoop_Sonnerie_Appel = false;
    				}
    				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Loop_Sonnerie_Appel, objGlobal.objConfig.bolLoop_Sonnerie_Appel);
    				//Redessine la liste au cas ou une alerte est en cours
    				if ((objGlobal.objMain != null) && (objGlobal.objDistribution_Vehicule != null)){
    					// The refresh runs on the UI thread inside its own try, so a failure there
    					// is logged and does not reach the click handler.
    					objGlobal.objMain.runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							try{
    								objGlobal.objDistribution_Vehicule.Refresh_Liste_Visible();
    							} 
    							catch (Exception e){
									clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
    							}    		        		
    						}
    					});
    				}
    			}
    		});
    	}
    }
    
	/**
	 * Shows the options layout and brings every control in line with the current config; any
	 * exception is logged and the rest of the setup for that call is skipped.
	 */
	public void Ouvre() {
		try
		{
			objGlobal.objMain.setContentView(objExtend);

			//___Tasse la zone PTT si non utilise
			objExtend.findViewById(R.id.llOptions_PTT).setVisibility(objGlobal.objPTT == null ? View.GONE : View.VISIBLE);

			// The full-vehicle-list row is shown only when the config allows the vehicle list with
			// zoning info.
			if(objGlobal.objConfig.Voir_Liste_Vehicule_Info_Zonage)
				objExtend.findViewById(R.id.llOuvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule).setVisibility(View.VISIBLE);
			else
				objExtend.findViewById(R.id.llOuvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule).setVisibility(View.GONE);

			// With the vehicle option set, a beep toggle is disabled only while its value is
			// false. If the value is true the driver can still turn it off, and on the next Ouvre
			// it is then locked off. The same rule holds for the two toggles below.
			if (objGlobal.objConfig.Vehicule_Option_Options_Chaffeur_Desactive_Beep_Attente && objGlobal.objConfig.bolBeep_Appel_Attente == false){
				objExtend.findViewById(R.id.tglBeep_Appel_en_Attente).setEnabled(false);
			}
			else{
				objExtend.findViewById(R.id.tglBeep_Appel_en_Attente).setEnabled(true);
			}
			if (objGlobal.objConfig.Vehicule_Option_Options_Chaffeur_Desactive_Beep_Attente && objGlobal.objConfig.bolBeep_Appel_Attente_Seulement_Un_Beep == false){
				objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Seulement_Un_Beep).setEnabled(false);
			}
			else{
				objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Seulement_Un_Beep).setEnabled(true);
			}
			if (objGlobal.objConfig.Vehicule_Option_Options_Chaffeur_Desactive_Beep_Attente && objGlobal.objConfig.bolBeep_Appel_Attente_Desactive_Lors_Appel == false){
				objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Desactive_Lors_Appel).setEnabled(false);
			}
			else{
				objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Desactive_Lors_Appel).setEnabled(true);
			}

			// The one variable is reused for every toggle.
			ToggleButton tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglRotation_Carte);
			// setChecked does not fire the OnClickListener, so this sync sends nothing to the
			// server and saves nothing.
			tglRotationCarte.setChecked(objGlobal.objConfig.bolRotation_Carte);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglBeep_Appel_en_Attente);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolBeep_Appel_Attente);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Seulement_Un_Beep);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolBeep_Appel_Attente_Seulement_Un_Beep);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglBeep_Appel_en_Attente_Desactive_Lors_Appel);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolBeep_Appel_Attente_Desactive_Lors_Appel);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglAffiche_Heure_Sur_Date);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolAffiche_Heure_Sur_Date);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglAuto_Zoom_Carte);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolAuto_Zoom_Carte);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglDesactive_Fullscreen);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolDesactive_Fullscreen);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglDesactive_Cache_Navigation_Defaut);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolDesactive_Cache_Navigation_Defaut);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglLoop_Sonnerie_Appel);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolLoop_Sonnerie_Appel);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglPTT_Mode_Switch);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolPTT_Mode_Switch);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglPTT_Utilisation_Mic_Stereo);
			tglRotationCarte.setChecked(objGlobal.objConfig.bolPTT_Utilisation_Mic_Stereo);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglZonage_Extra);
			tglRotationCarte.setChecked(objGlobal.objConfig.Employe_Option_Zonage_Extra);
			tglRotationCarte = (ToggleButton)objExtend.findViewById(R.id.tglOuvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule);
			tglRotationCarte.setChecked(objGlobal.objConfig.Employe_Option_Ouvre_Toute_Liste_Vehicule_Dans_Distribution_Vehicule);

			// The selection listener is removed before the adapter and selection change, so
			// rebuilding the list does not pick a ringtone.
			m_bolSkip_Joue_Alarme = true;
			Spinner objSpinner = (Spinner) objExtend.findViewById(R.id.spinner);
			
			((Spinner) objExtend.findViewById(R.id.spinner)).setOnItemSelectedListener(null);

			// The list holds the enum names minus the two excluded ones, and intPos is the index
			// of the configured ringtone within that filtered list.
			List<String> arrType_Alarme = new ArrayList<String>();
			int intPos = 0;
			int intCompteur = 0;
			for (clsEnum.eType_Alarme objType : clsEnum.eType_Alarme.values()) {
				//__Liste de toute les alarmes autre que Normal et Metal_FLEA_Herb
				if (!objType.name().equals("Metal_FLEA_Herb") && !objType.name().equals("Normal")) {
					arrType_Alarme.add(objType.name());
					// intCompteur counts only kept entries, so a configured type that is the third
					// kept value gives intPos 2. An excluded or unmatched type leaves intPos at 0,
					// which selects the first kept entry.
					if (intPos == 0 && objGlobal.objConfig.Type_Sonnerie_Recoit_Appel.equals(objType)) intPos = intCompteur;
					intCompteur++;
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(objGlobal.objMain, android.R.layout.simple_spinner_item, arrType_Alarme);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			objSpinner.setAdapter(adapter);
			// The starting selection is set before the new listener is attached.
			objSpinner.setSelection(intPos, false); //Evite le son au debut
			
			((Spinner) objExtend.findViewById(R.id.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Changes are ignored while the spinner is disabled.
					if (objExtend.findViewById(R.id.spinner).isEnabled() == true){
						try {
							// valueOf works on the label because the list was built from name();
							// the chosen sound is stopped and reloaded as a preview, and failures
							// are silently dropped.
							objGlobal.objConfig.Type_Sonnerie_Recoit_Appel = clsEnum.eType_Alarme.valueOf(parent.getSelectedItem().toString());

							Integer intResource_Sonnerie = (Integer) clsUtils.Trouve_Alarme(clsEnum.eType_Alarme.valueOf(parent.getSelectedItem().toString()));
							clsUtils.Stop_Son();
							clsUtils.Initialise_Son(objGlobal.objMain, intResource_Sonnerie);
						}
						catch (Exception e) {/*Do nothing*/};

						try {
							// The server update has its own try, so a preview error above does not
							// stop the change from being sent.
							objGlobal.g_objCommunication_Serveur.Envoi_Changement_Type_Sonnerie(objGlobal.objConfig.Type_Sonnerie_Recoit_Appel);
						}
						catch (Exception e){/*Do nothing*/};
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			});
			
			m_bolSkip_Joue_Alarme = false;

			// ___Options du Canal de gestion
			if (Build.VERSION.SDK_INT >= 19) {
				// The positions of these nine labels must match the case numbers in the listener
				// below and the reverse mapping after it.
				Spinner objSpinnerPTTSonCanal = (Spinner) objExtend.findViewById(R.id.spinnerPTTSonCanal);
				ArrayAdapter<String> adapterPTTSonCanal = new ArrayAdapter<String>(objGlobal.objMain, android.R.layout.simple_spinner_item, new String[] {
						"DEFAULT", "ACCESSIBILITY", "ALARM", "DTMF", "MUSIC", "NOTIFICATION", "RING", "SYSTEM", "VOICE_CALL"
				});
				adapterPTTSonCanal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				objSpinnerPTTSonCanal.setAdapter(adapterPTTSonCanal);

				objSpinnerPTTSonCanal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:/*DEFAULT*/
							// DEFAULT and VOICE_CALL both store STREAM_VOICE_CALL, so reopening
							// shows position 8, never 0.
							objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_VOICE_CALL;
							break;

						case 1:/*ACCESSIBILITY*/
							// STREAM_ACCESSIBILITY is used only on API 26 or later; older devices
							// fall back to the voice call stream.
							if (Build.VERSION.SDK_INT >= 26) {
								objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_ACCESSIBILITY;
							} else {
								objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_VOICE_CALL;
							}
							break;
						case 2:/*ALARM*/
							objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_ALARM;
							break;
						case 3:/*DTMF AUDIO_STREAM_DTMF*/
							objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_DTMF;
							break;
						case 4:/*MUSIC AUDIO_STREAM_MUSIC*/
							objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_MUSIC;
							break;
						case 5:/*NOTIFICATION*/
							objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_NOTIFICATION;
							break;
						case 6:/*RING*/
							objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_RING;
							break;
						case 7:/*SYSTEM*/
							objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_SYSTEM;
							break;
						case 8:/*VOICE_CALL*/
							objGlobal.objConfig.intPTT_AudioStream = AudioManager.STREAM_VOICE_CALL;
							break;
						}
						// The chosen stream is applied to the PTT object and saved under
						// PTT_AudioStream with a new editor, separate from the one built in
						// Cree_Layout.
						objGlobal.objPTT.setStream(objGlobal.objConfig.intPTT_AudioStream);
						SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain).edit();
						prefEditor.putInt("PTT_AudioStream", objGlobal.objConfig.intPTT_AudioStream);
						prefEditor.commit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				// Reverse mapping from the saved stream to a position, done after the listener is
				// attached. A stream not listed here leaves the spinner on the adapter's first
				// entry, DEFAULT.
				switch (objGlobal.objConfig.intPTT_AudioStream) {
				case AudioManager.STREAM_VOICE_CALL:
					objSpinnerPTTSonCanal.setSelection(8);
					break;
				case AudioManager.STREAM_ACCESSIBILITY:
					objSpinnerPTTSonCanal.setSelection(1);
					break;
				case AudioManager.STREAM_ALARM:
					objSpinnerPTTSonCanal.setSelection(2);
					break;
				case AudioManager.STREAM_DTMF:
					objSpinnerPTTSonCanal.setSelection(3);
					break;
				case AudioManager.STREAM_MUSIC:
					objSpinnerPTTSonCanal.setSelection(4);
					break;
				case AudioManager.STREAM_NOTIFICATION:
					objSpinnerPTTSonCanal.setSelection(5);
					break;
				case AudioManager.STREAM_RING:
					objSpinnerPTTSonCanal.setSelection(6);
					break;
				case AudioManager.STREAM_SYSTEM:
					objSpinnerPTTSonCanal.setSelection(7);
					break;
				}

			}

			//___Mode Spinner 2 Comm
			if (Build.VERSION.SDK_INT >= 19) {

				// Audio mode spinner; DEFAULT and NORMAL both store MODE_NORMAL.
				Spinner objSpinnerPTTSon = (Spinner) objExtend.findViewById(R.id.spinnerPTTCanalInputSon);
				ArrayAdapter<String> adapterPTTSon = new ArrayAdapter<String>(objGlobal.objMain, android.R.layout.simple_spinner_item, new String[] { "DEFAULT", "IN_CALL", "IN_COMMUNICATION", "NORMAL", "RINGTONE" });
				adapterPTTSon.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				objSpinnerPTTSon.setAdapter(adapterPTTSon);

				objSpinnerPTTSon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:/*DEFAULT*/
							objGlobal.objConfig.intPTT_AudioManager_Mode = AudioManager.MODE_NORMAL;
							break;						
						case 1:/*IN_CALL*/
							objGlobal.objConfig.intPTT_AudioManager_Mode = AudioManager.MODE_IN_CALL;
							break;
						case 2:/*IN_COMMUNICATION*/
							objGlobal.objConfig.intPTT_AudioManager_Mode = AudioManager.MODE_IN_COMMUNICATION;
							break;
						case 3:/*NORMAL*/
							objGlobal.objConfig.intPTT_AudioManager_Mode = AudioManager.MODE_NORMAL;
							break;
						case 4:/*RINGTONE*/
							objGlobal.objConfig.intPTT_AudioManager_Mode = AudioManager.MODE_RINGTONE;
							break;
						}

						// The mode is applied to the PTT object and saved under
						// PTT_AudioManager_Mode.
						objGlobal.objPTT.setAudioManager_Mode(objGlobal.objConfig.intPTT_AudioManager_Mode);
						SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain).edit();
						prefEditor.putInt("PTT_AudioManager_Mode", objGlobal.objConfig.intPTT_AudioManager_Mode);
						prefEditor.commit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				// MODE_NORMAL selects NORMAL at position 3 rather than DEFAULT; any other stored
				// mode leaves the first entry selected.
				switch (objGlobal.objConfig.intPTT_AudioManager_Mode) {
				case AudioManager.MODE_NORMAL:
					objSpinnerPTTSon.setSelection(3);
					break;
				case AudioManager.MODE_IN_CALL:
					objSpinnerPTTSon.setSelection(1);
					break;
				case AudioManager.MODE_IN_COMMUNICATION:
					objSpinnerPTTSon.setSelection(2);
					break;
				case AudioManager.MODE_RINGTONE:
					objSpinnerPTTSon.setSelection(4);
					break;
				}
			}
		}
		catch (Exception e){
			// Logs the message and stack trace through the shared error log.
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	
	/**
	 * Empty body; calling it has no effect.
	 */
	public void CleanUp() {
	}

	/**
	 * Empty body, yet this is what the OnClosing callback registered in Cree_Layout calls.
	 */
	public void Close() {	
	}
}
