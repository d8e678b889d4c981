/*
 * Builds the driver options screen, a layout inflated once per instance and shown by replacing the
 * main activity's content view, and wires each of its buttons to other modules reached through
 * objGlobal. Brightness, printer and sound each open a dialog whose controls apply values to the
 * window, system settings or printer module, and report changes to the server. The receipt,
 * tour-retrieval and log-dump actions ask for input or confirmation first, and the log dump reads
 * logcat on a background thread. The screen registers itself in objGlobal.hmClose_ContentView
 * under its view id, so Close() runs when the content view changes.
 */
package jalnora.SIV.Extends;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.Module.modTransport_Adapte;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.prjTaxiActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends View but is never drawn itself; all visible content lives in objExtend, which Ouvre()
 * installs as the activity's content view.
 */
public class clsOption extends View  {
//region "VARAIBLES"
	private View objExtend = null;
//endregion
//region "CONSTRUCTORS"
	@SuppressLint("NewApi")
	public clsOption (Context context) {
		super(context);
		// Each constructor ends by building the layout, so the public button getters and Ouvre()
		// can use objExtend right after construction.
		Cree_Layout(context);
 	}

	@SuppressLint("NewApi")
	public clsOption(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}

	public  clsOption(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}
//endregion

//region "PRIVATE METHODE"
	private void Cree_Layout(Context context){
		
		// The null guard keeps the layout, its listeners and the closing registration to one pass
		// per instance.
		if (objExtend == null)
		{			
			 objExtend = View.inflate(context, R.layout.option, null);
			 // The layout resource id doubles as the view id, which is the key used in
			 // hmClose_ContentView; a second instance would replace the first one's entry under
			 // the same key.
			 objExtend.setId(R.layout.option); //On set ID
			 
			 iClose_ContentView.iClosing mOn_Closing = new iClose_ContentView.iClosing()
				{

					@Override
					public void OnClosing()
					{
						// Close() is currently empty, so the content-view change does nothing
						// extra for this screen.
						clsOption.this.Close();
					}};
					
					iClose_ContentView objClose_Content_View = new iClose_ContentView();
					objClose_Content_View.setOnClosing(mOn_Closing);
					
					objGlobal.hmClose_ContentView.put(objExtend.getId(), objClose_Content_View); //Ajout de l'objet pour qu'il soit ecoute lorsque le content view change
															
			    objExtend.findViewById(R.id.cmdImprimer_Recu).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
	            public void onClick(View v) {
	            	
	            	// The numeric-decimal input type limits the keyboard, but the text is still
	            	// parsed below, and a parse failure ends the handler without printing.
	            	clsPromptDialog objDialog = new clsPromptDialog(objGlobal.objMain, "Entrez le montant du recu", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true)
	    			{

						@Override
						public boolean onOkClicked(String input)
						{
							// An empty entry prints nothing and still returns true, like a
							// successful print.
							if (!input.isEmpty()){
								try{
									double dblValue = -1D;
									// A leading or embedded "$" is removed before parsing; for
									// example "$12.5" becomes 12.5, which is formatted by
									// objGlobal.objFormatter and sent to the printer followed by
									// CRLF.
									try { dblValue = Double.parseDouble(input.replace("$", "")); } catch (RuntimeException ignore) { return true; }							
									modImprimante.Imprimer_Recu("Montant du recu: " + objGlobal.objFormatter.format(dblValue)  + "\r\n");
								}catch(Exception e){
									clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
								}
							}
							return true;
						}

						@Override
						public boolean onCancelClicked()
						{
							return false;
						}
	    				
	    			};
	    			objDialog.show();
	            }
        	});
			    
			    objExtend.findViewById(R.id.cmdPoste).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
						// Going back to the home menu first closes any open tabs before the
						// vehicle distribution screen opens; the pending-calls and favourites
						// buttons below use the same order.
						modMenu_Demarrer.btnMenu_Accueil_onClick(); //Fermer les ouglets ouvert
						objGlobal.objMain.btnDistribution_Vehicule_onClick();
		            }});
			    
			    objExtend.findViewById(R.id.cmdAppel_En_Attente).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
						modMenu_Demarrer.btnMenu_Accueil_onClick(); //Fermer les ouglets ouvert
						objGlobal.objMain.btnAppel_En_Attente_onClick();
		            }});
			    
			    objExtend.findViewById(R.id.cmdTest_Bouton_Panique).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	objGlobal.objOptions_Bouton_Panique.Ouvre();
		            }});
			    
			    objExtend.findViewById(R.id.cmdRestriction).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	objGlobal.objRestriction.Ouvre();          // Ouverture de l'activiter "restriction"
		            }});
			    
			    objExtend.findViewById(R.id.cmdPTT).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	// The PTT panel is only opened when it exists and the device runs KitKat
		            	// or later; otherwise the click does nothing.
		            	if (objGlobal.objPTT != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		            		// -1, -1 are passed as the position arguments here and for the soft
		            		// meter; their meaning is defined by Show().
		            		objGlobal.objPTT.Show(-1, -1);
		            	}		            	
		            }});
			    
			    objExtend.findViewById(R.id.cmdSoftMeter).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	if (objGlobal.objSoftMeter != null){
		            		objGlobal.objSoftMeter.Show(-1, -1);
		            	}		            	
		            }});
			    
			    objExtend.findViewById(R.id.cmdDumpLog).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	cmdDumpLog_onClick();	           	
		            }});
			    objExtend.findViewById(R.id.cmdRecuperer_Tournee_Fournisseur).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	cmdRecuperer_Tournee_Fournisseur_onClick();	           	
		            }});
			    
			    objExtend.findViewById(R.id.cmdFavoris).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
						modMenu_Demarrer.btnMenu_Accueil_onClick(); //Fermer les ouglets ouvert
		            	objGlobal.objMain.btnFavoris_onClick();		           	
		            }});
			    
			    objExtend.findViewById(R.id.cmdCarte_Credit).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	objGlobal.objCarte_Credit.Ouvre();             // Ouverture de l'activiter "carte de credit"
		            }});
			    
			    objExtend.findViewById(R.id.cmdOptions_Chaffeur).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	objGlobal.objOptions_Chauffeur.Ouvre();          // Ouverture de l'activiter "options chauffeur"
		            }});
			    
			    objExtend.findViewById(R.id.cmdLuminosite).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	cmdLuminositeClick();
		            }});  
			    
			    objExtend.findViewById(R.id.cmdImprimante).setOnClickListener(new View.OnClickListener() {          //Ajout des ecouteur pour les bouton (sa ne peux pas etre ecouter dans le XML)
		            public void onClick(View v) {
		            	cmdImprimanteClick();
		            }});  
			    
		        objExtend.findViewById(R.id.cmdAjustement_Son).setOnClickListener(new View.OnClickListener(){
		        	
		        	public void onClick(View v){
		        		cmdAjustement_Son_Click();
		        	}
		        });
		}
	}
	

	/**
	 * Builds the brightness dialog: it decides which help panels to show, fills the controls from
	 * saved or system values, previews the seek bar on the window live, and on OK writes system
	 * settings, a preference and two server updates.
	 */
	private void cmdLuminositeClick(){				
		
		final clsDialog m_dialog = new clsDialog(objGlobal.objMain);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dialog.setContentView_Direct(R.layout.ajuster_luminosite);	

		// canWrite_Setting is asked twice with different flags; when the true form fails, the
		// plugin panel is shown, and on Android M and later the write-settings panel is shown too.
		if (clsUtils.canWrite_Setting(true))
		{	
			// On M and later the write-settings panel stays visible while the false form of the
			// check fails, even though the true form already succeeded.
			if (!clsUtils.canWrite_Setting(false) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)//Demande la permision d'accorder le priviliege write setting
				m_dialog.findViewById(R.id.llActive_App_Write_Settings).setVisibility(View.VISIBLE);		
			else
				m_dialog.findViewById(R.id.llActive_App_Write_Settings).setVisibility(View.GONE);
			
			m_dialog.findViewById(R.id.llactive_plugin_luminosite).setVisibility(View.GONE);
		}
		else
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				m_dialog.findViewById(R.id.llActive_App_Write_Settings).setVisibility(View.VISIBLE);
			else
				m_dialog.findViewById(R.id.llActive_App_Write_Settings).setVisibility(View.GONE);
			
			m_dialog.findViewById(R.id.llactive_plugin_luminosite).setVisibility(View.VISIBLE); //Demande d'activer le plugin
		}
		
		//*Initillisation des controles***********
		try{
			// When system settings can't be written and a per-app value was saved, the dialog
			// starts from that saved value, e.g. 0.4 gives a bar at 40 and auto unchecked.
			if (!clsUtils.canWrite_Setting(true) && PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain).getFloat("LuminositeApp", -1) != -1){
				((CheckBox) m_dialog.findViewById(R.id.check_auto)).setChecked(false);
				((SeekBar) m_dialog.findViewById(R.id.seekbar_Luminosite)).setProgress((int)(PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain).getFloat("LuminositeApp", -1) * 100));
			}
			else
			{
				// Otherwise the system's mode and brightness are read; a system brightness of 128
				// gives (128 / 255) * 100 = 50.2, truncated to 50 on the bar.
				if (Settings.System.getInt(objGlobal.objMain.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){  // Gestion auto de la luminosité active
					((CheckBox) m_dialog.findViewById(R.id.check_auto)).setChecked(true);
				}
				
				((SeekBar) m_dialog.findViewById(R.id.seekbar_Luminosite)).setProgress((int)((Settings.System.getInt(objGlobal.objMain.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / (float)255)* 100));
			}
						
		}
		catch (android.provider.Settings.SettingNotFoundException e){
			// A missing system setting only logs the trace; the controls keep whatever state the
			// layout gave them.
			e.printStackTrace();
		}
		//**************************************
		
		((SeekBar) m_dialog.findViewById(R.id.seekbar_Luminosite)).setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			// Each change is applied at once to the activity window as a 0–1 fraction, so the user
			// sees the result before pressing OK.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				final WindowManager.LayoutParams lp = objGlobal.objMain.getWindow().getAttributes();                
                // A bar at 3 gives 0.03, which the floor below raises to 0.05.
                lp.screenBrightness = progress/(float)100;
                        
                if (lp.screenBrightness < 0.05f){	// limite la luminosité à 5 %, sinon l'utilisateur peut se retrouver avec un écran noir!
					lp.screenBrightness = 0.05f;
				}
                objGlobal.objMain.getWindow().setAttributes(lp);
			}

			// Touching the bar clears auto mode, since a manual value is being chosen.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				((CheckBox) m_dialog.findViewById(R.id.check_auto)).setChecked(false);	
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}				
		});				
		
		m_dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{		
					// Starts at 1 so the preference below still receives a value if an exception
					// stops the try block before it is set.
					float luminositeFinal = 1;	
					
				    try{

						WindowManager.LayoutParams lp = objGlobal.objMain.getWindow().getAttributes();
						
						if (((CheckBox) m_dialog.findViewById(R.id.check_auto)).isChecked()){
							// In auto mode the window is set to 1.0 and the system mode is
							// switched to automatic.
							lp.screenBrightness = 1.0f;							
							luminositeFinal = lp.screenBrightness;
							
							// Activer/désactive la gestion automatique de la luminosité...
							objGlobal.objMain.Android_Write_Setting(objGlobal.objMain.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, false);
							
						}
						else
						{
							// In manual mode the bar's percentage, floored at 0.05, becomes the
							// window brightness and the system mode is set to manual.
							lp.screenBrightness = ((SeekBar) m_dialog.findViewById(R.id.seekbar_Luminosite)).getProgress() / (float)100;  
							
							if (lp.screenBrightness < 0.05f){
								lp.screenBrightness = 0.05f;
							}
							
							luminositeFinal = lp.screenBrightness;
							
							objGlobal.objMain.Android_Write_Setting(objGlobal.objMain.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, false);
						}
						
						// The value written to the system and sent to the server always comes from
						// the seek bar. It keeps the 5 % floor but ignores the auto mode's 1.0. A bar at
						// 40 gives 0.40 * 255 = 102; a bar at 0 writes 13, matching the window's
						// 0.05.
						int intLuminosite =  Math.round(Math.max(((SeekBar) m_dialog.findViewById(R.id.seekbar_Luminosite)).getProgress()/(float)100, 0.05f) * 255);
						
						objGlobal.objMain.Android_Write_Setting(objGlobal.objMain.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, intLuminosite, false);

						// The window attributes are applied only after both system writes; an
						// exception in those writes skips this step and the server updates.
						objGlobal.objMain.getWindow().setAttributes(lp);
																	
						//Envoi changement au serveur
						objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Luminosite_Intensite, intLuminosite);	
						objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Luminosite_Auto, ((CheckBox) m_dialog.findViewById(R.id.check_auto)).isChecked());
									
					}			            	
					catch (Exception e) {
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
				    
				    // This runs outside the try, so the preference is saved even if the writes
				    // above failed.
				    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(objGlobal.objMain).edit();
				    // With write access the saved value is reset to -1 so the next opening reads
				    // the system setting; without it the chosen fraction is kept for the app, e.g.
				    // 0.40.
				    if (clsUtils.canWrite_Setting(true)){
				    	editor.putFloat("LuminositeApp", -1);
				    }
				    else{
				    	editor.putFloat("LuminositeApp", luminositeFinal);
				    }							
					editor.commit();	
					
					m_dialog.dismiss();
				}
			        });
		
			// Cancel discards the live preview by putting the window back to the system
			// brightness.
			m_dialog.findViewById(R.id.btn_annuler).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{				
					//Reprend les valeur sauvegarder.
					 try{
						final WindowManager.LayoutParams lp = objGlobal.objMain.getWindow().getAttributes();
	                    
	                    // A system value of 102 restores 102 / 255 = 0.40; values under 13 are
	                    // raised to the 0.05 floor.
	                    lp.screenBrightness = Settings.System.getInt(objGlobal.objMain.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / (float)255;
	                    
	                    if (lp.screenBrightness < 0.05f){
							lp.screenBrightness = 0.05f;
						}
	                    
	                    objGlobal.objMain.getWindow().setAttributes(lp);
					}
					catch (android.provider.Settings.SettingNotFoundException e){
						e.printStackTrace();
					}
					
					m_dialog.dismiss();
				}
			        });
			
		m_dialog.findViewById(R.id.btnActive_App_Write_Settings).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{			
					try{					
						// From Android M the write-settings screen for this package is opened;
						// earlier versions go through a normal permission request. Both use the
						// same request code, and the dialog closes either way.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:" + objGlobal.objMain.getPackageName()));
							objGlobal.objMain.startActivityForResult(intent, prjTaxiActivity.PERMISSION_WRITE_SETTINGS);	             
						}else{
							ActivityCompat.requestPermissions(objGlobal.objMain, new String[] {Manifest.permission.WRITE_SETTINGS}, prjTaxiActivity.PERMISSION_WRITE_SETTINGS);
						}
					}
					catch (Exception e){
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}				
					m_dialog.dismiss();
				}
			        });
		
				m_dialog.findViewById(R.id.btnInstall_Plugin_Luminosite).setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v)
					{
						try{
							PackageManager p = objGlobal.objMain.getPackageManager();
							// Installation only starts when the plugin package is absent; if it is
							// already installed the click just closes the dialog.
							if (!clsUtils.isPackageInstalled("jalnora.SIV.Plugin_WriteSetting", p)){
				
								Intent intent = new Intent(Intent.ACTION_VIEW);
						
								// The plugin APK bundled as a raw resource is copied in 1 KB
								// chunks to the app's external files directory before the
								// installer can open it.
								InputStream in = getResources().openRawResource(R.raw.siv_pluging_writesetting);
								FileOutputStream out = new FileOutputStream(objGlobal.objMain.getExternalFilesDir(null).getAbsolutePath() + "/siv_pluging_writesetting.apk");
								byte[] buff = new byte[1024];
								int read = 0;
				
								try {
									while ((read = in.read(buff)) > 0) {
										out.write(buff, 0, read);
									}
								} finally {
									in.close();
									out.close();
								}
								
								// The copied file is passed to an ACTION_VIEW intent with the APK
								// MIME type, which hands it to the system package installer.
								intent.setDataAndType(Uri.fromFile(new File(objGlobal.objMain.getExternalFilesDir(null).getAbsolutePath() + "/siv_pluging_writesetting.apk")), "application/vnd.android.package-archive");
							
								objGlobal.objMain.startActivity(intent);
							}
						}
						catch (Exception e){
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
						m_dialog.dismiss();
					}
				        });		
			
		
		m_dialog.show();
	}	
	
	/**
	 * Builds the printer dialog; charset and density are passed to modImprimante as soon as they
	 * change, while the keep-connection checkbox is only stored when OK is pressed.
	 */
	private void cmdImprimanteClick(){	
		
		final clsDialog m_dialog = new clsDialog(objGlobal.objMain);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dialog.setContentView(R.layout.ajuster_imprimante);	
		
		
		m_dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{	
					// saveSetting() follows the setter so the keep-connection choice is written
					// with the other printer settings.
					modImprimante.setGarderConnexionImprimer(((CheckBox)m_dialog.findViewById(R.id.cbGarderConnexionImprimante)).isChecked());
					modImprimante.saveSetting();					    
					m_dialog.dismiss();					    
				}
		});
		 
		m_dialog.findViewById(R.id.btnRechercheImprimante).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{	
					// Search and test buttons act immediately and leave the dialog open.
					modImprimante.RechercheImprimante();
				}
		 });
		
		m_dialog.findViewById(R.id.btnImprimanteTest).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{	
				modImprimante.PrintTest();				
			}
	 });
		
		// The adapter entries and the two switch statements below share one order; positions 0 to
		// 3 must match in all three places.
		Spinner spinnerCharset = (Spinner)m_dialog.findViewById(R.id.spinnerCharset);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(objGlobal.objMain, android.R.layout.simple_spinner_item);		
		
		// Only the CP863 entry carries a localized description; the charset name sent to the
		// printer is still the bare "CP863".
		adapter.add("CP863 - " + clsUtils.GetString(R.string.Description_CP863));
		adapter.add("UTF-8");
		adapter.add("ISO-8859-1");
		adapter.add("ISO-8859-3");
	
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Template a utiliser lorsqu'une valeur est choisie
		spinnerCharset.setAdapter(adapter); //Affectation de l'adaptateur à la Spinner
		
		// The listener is attached before the current value is selected below, so that selection
		// can report back through setCharset with the value just read.
		spinnerCharset.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position_Select, long selectedId)
			{
				switch (position_Select)
				{
					case 0:
						modImprimante.setCharset("CP863");
						break;
					case 1:
						modImprimante.setCharset("UTF-8");
						break;
					case 2:
						modImprimante.setCharset("ISO-8859-1");
						break;
					case 3:
						modImprimante.setCharset("ISO-8859-3");
						break;
				}					
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}					
		});
		
		// A charset that matches none of these cases leaves the spinner at its first entry.
		switch (modImprimante.getCharset()){ //Selection de la bonne valeur dans la spinner
			case "CP863":
				spinnerCharset.setSelection(0);
				break;
			case "UTF-8":
				spinnerCharset.setSelection(1);
				break;
			case "ISO-8859-1":
				spinnerCharset.setSelection(2);
				break;
			case "ISO-8859-3":
				spinnerCharset.setSelection(3);
				break;
		}		
		
		((SeekBar) m_dialog.findViewById(R.id.seekbar_Density)).setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			// Density follows the bar live; the listener is attached before setProgress below, so
			// loading the stored density can call setDensity with that same value.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				modImprimante.setDensity(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}				
		});	
		
		((SeekBar) m_dialog.findViewById(R.id.seekbar_Density)).setProgress(modImprimante.getDensity());
		
		((CheckBox)m_dialog.findViewById(R.id.cbGarderConnexionImprimante)).setChecked(modImprimante.getGarderConnexionImprimer());
		
		m_dialog.show();
	}
	//EVENTS
	private void cmdAjustement_Son_Click(){
				
		// Builds the sound dialog; each bar writes its volume live and sends the final value to
		// the server when the user lets go.
		final clsDialog m_dialog = new clsDialog(objGlobal.objMain);
		final AudioManager audio = (AudioManager) objGlobal.objMain.getSystemService(Context.AUDIO_SERVICE);
		
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is 600 x 560 scaled by objGlobal.Scale_Pourcentage; at 0.5 it becomes 300 x
		// 280.
		m_dialog.setContentView(R.layout.ajuster_son, Math.round(600 * objGlobal.Scale_Pourcentage), Math.round(560 * objGlobal.Scale_Pourcentage));			
		
		//INITIALISATION
		try{
			
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_general)).setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_general)).setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}				
		catch (Exception e){
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		
		try{
			// setMin and getStreamMinVolume are only used from API 28; earlier versions keep the
			// bar's default minimum.
			if(android.os.Build.VERSION.SDK_INT >= 28){
				((SeekBar)m_dialog.findViewById(R.id.seekbar_son_navigation)).setMin(audio.getStreamMinVolume(objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.get()));
			}
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_navigation)).setMax(audio.getStreamMaxVolume(objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.get()));
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_navigation)).setProgress(audio.getStreamVolume(objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.get()));
		}
		catch (Exception e){
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		
		try{
				
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_beep_appel_en_attente)).setMax(100);
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_beep_appel_en_attente)).setProgress(objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente != -1?objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente:100);
		}
		catch (Exception e){
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		try{
			
			
			if (objGlobal.objPTT != null){
				m_dialog.findViewById(R.id.llSon_PTT).setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE hides the PTT controls but keeps their space, so the dialog layout
				// doesn't shift.
				m_dialog.findViewById(R.id.llSon_PTT).setVisibility(View.INVISIBLE);
			}
			
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_ptt)).setMax(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_ptt)).setProgress(audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_ptt_boost)).setMax(500);
			((SeekBar)m_dialog.findViewById(R.id.seekbar_son_ptt_boost)).setProgress(objGlobal.objConfig.Employe_Option_Volume_Son_PTT_Boost);
		}				
		catch (Exception e){
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		//**************************************
		((SeekBar) m_dialog.findViewById(R.id.seekbar_son_general)).setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				try{
					// Flags 0 change the volume without showing the system volume UI.
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}			            	
				catch (Exception e) {
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				//Envoi changement au serveur
				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Volume_Son_General, seekBar.getProgress());
			}				
		});	
		
		((SeekBar) m_dialog.findViewById(R.id.seekbar_son_navigation)).setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				try{					
					audio.setStreamVolume(objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.get(), progress, 0);
				}			            	
				catch (Exception e) {
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				//Envoi changement au serveur
				
				int Volume_Value_Set = seekBar.getProgress();
				
				if (android.os.Build.VERSION.SDK_INT >= 28){
					if ( audio.getStreamVolume(objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.get()) == audio.getStreamMinVolume(objGlobal.objApp.getSettings().AUDIO_STREAM_GUIDANCE.get()))	
						Volume_Value_Set = 0;	
				}
				
				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Volume_Son_Navigation, Volume_Value_Set);	
				
				try{
					if (Volume_Value_Set == 0){
						// A value of 0 clears the voice provider, turning spoken guidance off; any
						// other value picks French or English voice from the device locale's
						// language.
						objGlobal.objApp.getSettings().VOICE_PROVIDER.set(null);
					}
					else
					{
						objGlobal.objApp.getSettings().VOICE_PROVIDER.set(objGlobal.objMain.getResources().getConfiguration().locale.getLanguage().startsWith("fr")?"fr-tts":"en-tts");
					}
					
					// Navigation is reset so the voice change takes effect; any exception in this
					// block is swallowed.
					objGlobal.objApp.Reset_Navigation(objGlobal.objMain); //Reset la navigation pour appliqué le changement
				}catch(Exception ignore){}
					
			}				
		});	
		
		((SeekBar) m_dialog.findViewById(R.id.seekbar_son_beep_appel_en_attente)).setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				
				// Zero is never stored, so the beep keeps at least volume 1 even if the bar is
				// dragged to the start.
				if (progress > 0){ //pour pas que l'utilisateur aille mute le beep							
					try{
						objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente = progress;
					}			            	
					catch (Exception e) {
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
				}
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				//Envoi changement au serveur
				if (seekBar.getProgress() > 0){ //pour pas que l'utilisateur aille mute le beep
					objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente = seekBar.getProgress();
					objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Volume_Son_Beep_Appel_En_Attente, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
				}
			}				
		});	
		
		((SeekBar) m_dialog.findViewById(R.id.seekbar_son_ptt)).setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				try{															
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)		{				
						// The PTT volume is set only on KitKat and later, while the voice-call
						// stream volume below is set on every version; failures in either are
						// logged.
						objGlobal.objPTT.setVolume(progress); //Set le volume
					}
					
					audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
				}			            	
				catch (Exception e) {
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				//Envoi changement au serveur
				int intValue = (objGlobal.objConfig.Employe_Option_Volume_Son_PTT_Boost * 1000) + seekBar.getProgress(); //Ajout du boost dans la valeur
				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Volume_Son_PTT, intValue);	
				
				if (objGlobal.objPTT != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{	
					// A test sound plays after each change so the user can hear the new level.
					objGlobal.objPTT.PlayTest();			
				}
				
			}				
		});	
		
		((SeekBar) m_dialog.findViewById(R.id.seekbar_son_ptt_boost)).setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				try{
					// The boost goes through the config setter, while the packed value below reads
					// it back from the public field.
					objGlobal.objConfig.setEmploye_Option_Volume_Son_PTT_Boost(progress);
				}			            	
				catch (Exception e) {
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				//Envoi changement au serveur
				
				int intValue = (objGlobal.objConfig.Employe_Option_Volume_Son_PTT_Boost * 1000) + audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL); //Ajout du boost dans la valeur
				objGlobal.g_objCommunication_Serveur.Envoi_Changement_Options_Chauffeur(clsEnum_Communication.eListe_Variable_General_CMD.Volume_Son_PTT, intValue);	
				
				if (objGlobal.objPTT != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					objGlobal.objPTT.PlayTest();
				}
			}				
		});
		
		m_dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{		
					// OK only closes the dialog, since every change was already applied and sent.
					m_dialog.dismiss();					    
				}
		});
		
		m_dialog.show();
	}
	
	/**
	 * Asks for confirmation, then dumps logcat to a file and sends its contents to the server as
	 * an error log.
	 */
	private void cmdDumpLog_onClick(){
		try {
			clsUtils.ionClose objClose = new clsUtils.ionClose(){

				@Override
				public void onClose(Integer Result)
				{
					try{
						// Only a result of 1 from the message box starts the dump; any other
						// result leaves things unchanged.
						if (Result == 1){
							// The anonymous Thread is only used as the Runnable of the outer
							// thread that is started, so its run() executes off the UI thread.
							new Thread(new Thread(){
			
								@Override
								public void run(){
									try{
										// The file name uses a 14-digit local timestamp down to
										// the second, so dumps taken in different seconds don't
										// overwrite each other.
										final String Fichier_LogCat = objGlobal.objMain.getExternalFilesDir(null).getAbsolutePath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) +  "_logcat.txt";
			
										//Récuperer le contenu actuel du logcat
										Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time", "-f", Fichier_LogCat, "*:D"}).waitFor();
			
										//Envoi le résultat dans un log erreur pour que le serveur le reçoivent
										BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(Fichier_LogCat)));
								        StringBuilder log=new StringBuilder();
								        String line;
										while ((line = bufferedReader.readLine()) != null)
										{
											log.append(line);
											log.append('\n');
								        }
								        bufferedReader.close();
								 
								        // An empty dump is not sent, but the success message below
								        // is still shown.
								        if (log.length()>0){		        
								        	objGlobal.g_objCommunication_Serveur.Envoi_Erreur_Log("Dump_Log", log.toString());
								        }
				
										clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_DumpLog),
												clsEnum.eType_Couleur_MessageBox.Vert, false, null);
				
									}catch(Exception e){
										clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
									}
								}
							}).start();
						}					
					}catch(Exception e){
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}					
				}				
			};
			
			// The red message box with the confirm flag set passes the user's answer to
			// objClose.onClose.
			clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_DumpLog),
					clsEnum.eType_Couleur_MessageBox.Rouge, true, null, objClose);
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	 
	/**
	 * Asks for a tour code and, if it is well formed, requests that tour from the server and shows
	 * a cancellable progress dialog.
	 */
	private void cmdRecuperer_Tournee_Fournisseur_onClick(){
		
		try {			
				new clsPromptDialog(objGlobal.objMain, "Veuillez saisir le numéro de tournée\n[TTT0000]", "", InputType.TYPE_CLASS_TEXT, false)
				{									

					@Override
					public boolean onOkClicked(String input)
					{
						try{
							// Only exactly seven characters are accepted; other input closes the
							// prompt without a request. For "abc1234" the supplier code is "ABC"
							// and the tour number "1234".
							if(!input.isEmpty() && input.length() == 7){
								String codeFornisseur = input.substring(0, 3).toUpperCase();
								String numeroTournee = input.substring(3).toUpperCase();
								// The request is sent before the menu is reset and the progress
								// dialog appears.
								objGlobal.g_objCommunication_Serveur.Recupere_Tournee_Fournisseur(codeFornisseur, numeroTournee, false);
								
								modMenu_Demarrer.btnMenu_Accueil_onClick(); //Fermer les ouglets ouvert (et ouglet HorsNet)
								
								// The progress dialog is kept in a static field of
								// modTransport_Adapte so that other code can reach it and close
								// it.
								modTransport_Adapte.progressDlg_Recuperer_Tournee_Fournisseur = clsProgressDialog.show(objGlobal.objMain, "Récuperer une tournée", "Veuillez patienter pendant que nous essayons de récuper la tournée " + codeFornisseur + numeroTournee, true);
								modTransport_Adapte.progressDlg_Recuperer_Tournee_Fournisseur.setCancelable(true); //Permet d'annuler cette action	
							}
						}catch(RuntimeException e){
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
						
						return true;
					}

					@Override
					public boolean onCancelClicked()
					{
						return false;
					}					
					
				}.show();
			
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
//endregion
	
//region "PUBLIC METHODE"
	 public void Ouvre(){
		 
		 // Visibility is refreshed on every opening because objPTT can change between openings;
		 // INVISIBLE keeps the button's space in the layout.
		 objExtend.findViewById(R.id.cmdPTT).setVisibility( objGlobal.objPTT != null ? View.VISIBLE : View.INVISIBLE); //Si les parolantes sont disponible affiche le cmd
		 
		 // Replacing the content view is what brings this screen up.
		 objGlobal.objMain.setContentView(objExtend);
	 }
	 
	 public clsButton cmdRestriction() 
	 {
		 // Each getter casts the found view to clsButton, so the layout must declare these buttons
		 // with that class or the cast throws.
		 return (clsButton) objExtend.findViewById(R.id.cmdRestriction);
	 }
	 
	 public clsButton cmdFavoris() 
	 {
		 return (clsButton) objExtend.findViewById(R.id.cmdFavoris);
	 }
	 
	 public clsButton cmdOptions_Chaffeur()
	 {
		 return (clsButton) objExtend.findViewById(R.id.cmdOptions_Chaffeur);
	 }
	 
	 public clsButton cmdImprimer_Recu()
	 {
		 return (clsButton) objExtend.findViewById(R.id.cmdImprimer_Recu);
	 }
	 
	 public clsButton cmdPoste()
	 {
		 return (clsButton) objExtend.findViewById(R.id.cmdPoste);
	 }
	 
	 public clsButton cmdTest_Bouton_Panique()
	 {
		 return (clsButton) objExtend.findViewById(R.id.cmdTest_Bouton_Panique);
	 }
	 
	 public clsButton cmdCarte_Credit()
	 {
		 return (clsButton) objExtend.findViewById(R.id.cmdCarte_Credit);
	 }
	
	 public clsButton cmdAppel_Attente()
	 {
		 return (clsButton) objExtend.findViewById(R.id.cmdAppel_En_Attente);
	 }
	 
	 public clsButton cmdLuminosite()
	 {
		 return (clsButton) objExtend.findViewById(R.id.cmdLuminosite);
	 }
	 
	 public clsButton cmdRecuperer_Tournee_Fournisseur(){
		 return (clsButton) objExtend.findViewById(R.id.cmdRecuperer_Tournee_Fournisseur);
	 }
	 
	 public void CleanUp()
	 {
		 
	 }
	 
	 /**
	  * Called by the closing listener registered in Cree_Layout whenever the content view changes.
	  */
	 public void Close()
	 {

	 }

//endregion
}
