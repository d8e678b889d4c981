/*
 * Shows a screen of pickup-address buttons, one per entry of objGlobal.m_lstListe_Adresse_Pickup,
 * spread over six rows, and keeps their state in step with server packets and the vehicle's GPS
 * position. Cree_Layout inflates the screen once, registers Close as its close handler and starts
 * a polling thread that runs forever. Every 500 ms that thread sets the status-bar button's blink
 * and colour from the entries' Flashing and Actif flags, and enables the open popup's No-show and
 * Load buttons by distance. Construit_Liste_Adresse builds the rows and starts one animation
 * thread per entry, which sets Flashing. Arriver_Liste_Appel sets Actif from each received list
 * and enables and colours the buttons. A click opens a popup through Ouvre_Popup, which sends a +1
 * checking adjustment; Close_Popup sends the matching -1. Every view change made off the UI thread
 * is posted with runOnUiThread.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class clsAdresse_Pickup extends View {

	//region Variable
	private View 				objExtend = null;
	/**
	 * Set by Ouvre and cleared by Close; the polling thread declares a local of the same name and
	 * does not read this field.
	 */
	private Boolean 			bolActif  = false;
	/**
	 * Counts buttons placed in the current pass over the six rows and picks the row for the next
	 * one; CleanUp sets it back to 0.
	 */
	private int  				m_intRanger_Rendu								= 0;
	/**
	 * The popup that is open, or null. The polling thread reads it on each pass to decide whether
	 * the popup's No-show and Load buttons need updating.
	 */
	private clsDialog			m_objPopup_Choix								= null;
	/**
	 * Address shown in the popup. Its Last_Appel_ID is used for both the +1 and the -1 adjustment.
	 * Close_Popup does not clear it, so it keeps the last address after the popup closes.
	 */
	private objGlobal.clsListe_Adresse_Pickup 	m_objPopup_Choix_Adresse_Pickup	= null;

	/**
	 * Variable public
	 */
	public double				m_dblNombre_Metre_Flash				= 150d;

	/**
	 * Variable THREAD
	 */
	private Thread              thVerfication_Thread                = null;

	//endregion

	public clsAdresse_Pickup(Context context){
		// Each constructor goes through Cree_Layout, so every instance inflates its own layout and
		// starts its own polling thread.
		super(context);
		Cree_Layout(context);
	}

	public clsAdresse_Pickup(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}

	public clsAdresse_Pickup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}

	private void Cree_Layout(Context context){
		// This guard means a second call can neither inflate the layout again nor start a second
		// polling thread.
		if (objExtend==null){
			objExtend = View.inflate(context, R.layout.adresse_pickup_liste, null);
			// Using the layout id as the view id serves two purposes. It is the key in
			// hmClose_ContentView, and Animation_Bouton_Thread compares it with
			// getContentView().getId() to tell whether this screen is being shown.
			objExtend.setId(R.layout.adresse_pickup_liste);

			iClose_ContentView oClose_ContentHandler = new iClose_ContentView();
			// Whatever fires the handler stored under this id runs Close, which also dismisses any
			// open popup.
			objGlobal.hmClose_ContentView.put(objExtend.getId(), oClose_ContentHandler);
			oClose_ContentHandler.setOnClosing(new iClose_ContentView.iClosing() {
				@Override
				public void OnClosing() {
					Close();
				}
			});

			// Any exception that escapes Verfication_Thread is logged here, and the thread then
			// ends.
			thVerfication_Thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Verfication_Thread();
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			},"Verfication_Thread_Adresse_Pickup");
			thVerfication_Thread.start();

		}
	}

	public void Ouvre(){
           bolActif = true;
		// The outgoing content view is invalidated before the inflated screen replaces it as the
		// activity content.
		objGlobal.objMain.getContentView().invalidate();
		objGlobal.objMain.setContentView(objExtend);
	}

	public void Close()
	{
		// Close_Popup runs whether or not the screen was active, so it sends its -1 only if a
		// popup is showing.
		if (bolActif){
			bolActif = false;
		}
		Close_Popup();
	}

	public void CleanUp(){
		// The counter is reset at once on the calling thread, but the rows are emptied later on
		// the UI thread. runOnUiThread keeps the order of posted tasks, so the addView calls that
		// Construit_Liste_Adresse posts afterwards run after this removal.
		m_intRanger_Rendu = 0;
		objGlobal.objMain.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((LinearLayout) objExtend.findViewById(R.id.mainscroll_1)).removeAllViews(); // rangee 1
				((LinearLayout) objExtend.findViewById(R.id.mainscroll_2)).removeAllViews(); // rangee 2
				((LinearLayout) objExtend.findViewById(R.id.mainscroll_3)).removeAllViews(); // rangee 3
				((LinearLayout) objExtend.findViewById(R.id.mainscroll_4)).removeAllViews(); // rangee 4
				((LinearLayout) objExtend.findViewById(R.id.mainscroll_5)).removeAllViews(); // rangee 5
				((LinearLayout) objExtend.findViewById(R.id.mainscroll_6)).removeAllViews(); // rangee 6
			}
		});
	}

	//region Thread
	private void Verfication_Thread(){
		// Polling loop for the status-bar button and the popup buttons. Each pass is wrapped in
		// its own catch, so one failing pass is logged and the loop still sleeps and carries on.
		try{

			Button	objButton = null;
			//Creation des animation (Clignotement)
			Animation anim = new AlphaAnimation(1.0f, 0.5f);
			// The animation fades alpha from 1.0 to 0.5 over 1000 ms and then back in reverse,
			// forever, so one full blink takes 2 seconds. The same object is reused for every
			// start.
			anim.setDuration(1000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);

			while (true){
				try {

					// The status-bar button is looked up by tag on each pass until it is found,
					// and then cached. If the lookup throws, the inner catch logs it and the next
					// pass tries again.
					if (objButton==null) {
						objButton = (Button) objGlobal.objMain.findViewById(R.id.llIcone_Status_Bar).findViewWithTag("btnAdresse_Pickup");
					}

					if (objButton!=null) {
						boolean bolClignote = false;
						// This local shadows the field and means that at least one entry is Actif.
						// For example, entries {A: Flashing, B: Actif} give a blinking button with
						// a red background.
						boolean bolActif = false;
						for (Map.Entry<String, objGlobal.clsListe_Adresse_Pickup> objAdresse : objGlobal.m_lstListe_Adresse_Pickup.entrySet()){
							if (objAdresse.getValue().Flashing) { bolClignote = true; }
							if (objAdresse.getValue().Actif) { bolActif = true; }
						}

						if (bolClignote){
							// The start is skipped once an animation has started. This keeps later
							// passes from restarting the blink and playing the beeps again while
							// it runs.
							if (objButton.getAnimation() == null || !objButton.getAnimation().hasStarted()) {
								final Button finalObjButton = objButton;
								objGlobal.objMain.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											finalObjButton.startAnimation(anim);
										}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
									}
								});
								// The four sounds play on their own thread so the polling loop is
								// not held up while they play.
								new Thread("Beep_Adresse_Pickup") {
									public void run() {	//jouer le beep
										clsUtils.Initialise_Son(objGlobal.objMain, R.raw.snd_beep, true, false, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
										clsUtils.Initialise_Son(objGlobal.objMain, R.raw.snd_beep, true, false, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
										clsUtils.Initialise_Son(objGlobal.objMain, R.raw.snd_beep, true, false, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
										clsUtils.Initialise_Son(objGlobal.objMain, R.raw.snd_beep, false, false, objGlobal.objConfig.Employe_Option_Volume_Son_Beep_Appel_En_Attente);
									}
								}.start();
							}
						}else{
							// The animation is cleared only when one has started, so idle passes
							// post nothing to the UI thread.
							if (objButton.getAnimation() != null && objButton.getAnimation().hasStarted()) {
								final Button finalObjButton1 = objButton;
								objGlobal.objMain.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											finalObjButton1.clearAnimation();
										}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
									}
								});
							}

						}

						if (bolActif) {
							// The tag stored under key custom_button_bleu holds the background the
							// thread last set. Comparing against it avoids posting a
							// setBackgroundResource on every pass: red when any entry is Actif,
							// grey otherwise.
							if (objButton.getTag(R.drawable.custom_button_bleu) == null || !objButton.getTag(R.drawable.custom_button_bleu).equals(R.drawable.custom_button_rouge)) {
								final Button finalObjButton = objButton;
								objGlobal.objMain.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {

											finalObjButton.setBackgroundResource(R.drawable.custom_button_rouge);
											finalObjButton.setTag(R.drawable.custom_button_bleu, R.drawable.custom_button_rouge);
										}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
									}
								});
							}
						}else{
							if (objButton.getTag(R.drawable.custom_button_bleu) == null || !objButton.getTag(R.drawable.custom_button_bleu).equals(R.drawable.custom_button_gris)) {
								final Button finalObjButton = objButton;
								objGlobal.objMain.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											finalObjButton.setBackgroundResource(R.drawable.custom_button_gris);
											finalObjButton.setTag(R.drawable.custom_button_bleu, R.drawable.custom_button_gris);
										}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
									}
								});
							}

						}
					}

					//Checker si la boite de dialog de choix est ouverte.
					if (m_objPopup_Choix!=null && m_objPopup_Choix_Adresse_Pickup !=null){
						//Verifier le statut des boutons
						try {
							// Both lookups are repeated on each pass while a popup is open.
							// Close_Popup sets m_objPopup_Choix to null, which ends this block.
							Button objButton_Noshow = (Button) m_objPopup_Choix.findViewById(R.id.btnNoShow);
							Button objButton_Load = (Button) m_objPopup_Choix.findViewById(R.id.btnLoad);

							boolean bolActif_Boutton = false;
							// When the configured vehicle number is the string "777", both buttons
							// are enabled without any distance check.
							if (objGlobal.objConfig.No_Vehicule.equalsIgnoreCase("777")) { bolActif_Boutton = true; }
							else{
								//Calculer la distance entre la position GPS et la position du client
								Location objPosition_Adresse = clsUtils.Cree_Location(Double.valueOf(m_objPopup_Choix_Adresse_Pickup.Latitude), Double.valueOf(m_objPopup_Choix_Adresse_Pickup.Longitude));
								// Distance in metres from the vehicle's current position to the
								// address shown in the popup.
								double dblMetre = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), objPosition_Adresse);
								// The negated test enables the buttons at or inside the configured
								// distance. With a threshold of 100, a distance of 80 enables them
								// and 120 disables them; a NaN distance also enables them.
								if (!(dblMetre > objGlobal.objConfig.Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive)){ bolActif_Boutton = true; }
							}

							// An update is posted only when either button's enabled state differs
							// from the computed one.
							if ((objButton_Noshow!=null && objButton_Noshow.isEnabled()!= bolActif_Boutton) || (objButton_Load!=null && objButton_Load.isEnabled()!= bolActif_Boutton)){
								// Changer le statut
								final boolean finalBolActif = bolActif_Boutton;
								objGlobal.objMain.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try
										{
											objButton_Noshow.setEnabled(finalBolActif);
											objButton_Load.setEnabled(finalBolActif);
										}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
									}
								});
							}

						}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
					}

				}
				catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}

				//Toujours à la fin
				clsUtils.Sleep(500);
			}
		}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
	}

	/**
	 * Runs for one entry on its own thread, forever. Only while the entry is Actif does it set or
	 * clear Flashing, using m_dblNombre_Metre_Flash; an inactive entry keeps its last Flashing
	 * value. The button blinks only when the entry is near and this screen is the current content.
	 */
	private void Animation_Bouton_Thread(final objGlobal.clsListe_Adresse_Pickup objAdresse_Pickup){
		try{

			//Creation des animation (Clignotement)
			Animation anim = new AlphaAnimation(1.0f, 0.25f);
			// This blink is deeper than the status-bar one: alpha goes from 1.0 to 0.25 and back
			// every 2 seconds.
			anim.setDuration(1000);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);

			while (true){
				try {

					boolean bolClignote = false;


					if (objAdresse_Pickup.Actif ) {
						//verifier si on est assez prés du point de chargement
						Location objPosition_Adresse = clsUtils.Cree_Location(Double.valueOf(objAdresse_Pickup.Latitude), Double.valueOf(objAdresse_Pickup.Longitude));
						double dblMetre = clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), objPosition_Adresse);
						// With the default of 150, a distance of 120 m sets Flashing and 200 m
						// clears it. The polling thread turns that flag into the status-bar blink
						// and beep.
						if (dblMetre <= m_dblNombre_Metre_Flash) {
							if (!objAdresse_Pickup.Flashing){ objAdresse_Pickup.Flashing = true; }
							// When the screen is not showing, Flashing is still set but
							// bolClignote stays false, so the button's own blink is cleared.
							if (objGlobal.objMain.getContentView().getId()==R.layout.adresse_pickup_liste) { bolClignote =true; }
						}
						else{
							if (objAdresse_Pickup.Flashing){ objAdresse_Pickup.Flashing = false; }
						}
					}

					if (bolClignote){
						// As with the status-bar button, the start is skipped once the animation
						// has started, so it is not restarted on every pass.
						if (objAdresse_Pickup.objButton.getAnimation() == null || !objAdresse_Pickup.objButton.getAnimation().hasStarted()) {
							objGlobal.objMain.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										objAdresse_Pickup.objButton.startAnimation(anim);
									}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
								}
							});
						}
					}else{
						if (objAdresse_Pickup.objButton.getAnimation() != null && objAdresse_Pickup.objButton.getAnimation().hasStarted()) {
							objGlobal.objMain.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										objAdresse_Pickup.objButton.clearAnimation();
									}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
								}
							});
						}
					}

				}
				catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}

				//Toujours à la fin
				clsUtils.Sleep(500);
			}
		}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
	}
	//endregion

	//region Methode
	public void Construit_Liste_Adresse()
	{
		try
		{

			// Nothing can be built before the main activity and its content view exist.
			if (objGlobal.objMain==null || objGlobal.objMain.getContentView()==null) { return; }

			CleanUp();

			// When the list is empty, the rows stay cleared and no subscription request is sent.
			if (objGlobal.m_lstListe_Adresse_Pickup.isEmpty() || objGlobal.objMain==null) { return; }

			try
			{
				for(Map.Entry<String,objGlobal.clsListe_Adresse_Pickup> entry : objGlobal.m_lstListe_Adresse_Pickup.entrySet())
				{

					final objGlobal.clsListe_Adresse_Pickup objListe = entry.getValue();

					// Each entry's button and animation thread are created only once and reused on
					// later rebuilds. The button starts disabled and blue until
					// Arriver_Liste_Appel enables it.
					if (objListe.objButton==null) {
						objListe.objButton = new Button(objGlobal.objMain);
						objListe.objButton.setText(objListe.Bouton_Text);
						objListe.objButton.setTag(objListe);
						objListe.objButton.setEnabled(false);
						// setTextAppearance(int) exists only from API 23, so older devices keep
						// the default text style.
						if (Build.VERSION.SDK_INT>=23) {
							objListe.objButton.setTextAppearance(R.style.CustomButtonText_1);
						}
						objListe.objButton.setBackgroundResource(R.drawable.custom_button_bleu);
						// The single-argument setTextSize is in scaled pixels (sp).
						objListe.objButton.setTextSize(30);

						//Demarrer le thread reponsable de flasher le bouton.
						objListe.thAnimation_Button = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Animation_Bouton_Thread(objListe);
								}catch (Exception ex){clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
							}
						},"Animation bouton " + objListe.Bouton_Text);
						objListe.thAnimation_Button.start();

					}

					//RANGEE... il y a jusqu'a 6 rangees
					LinearLayout objParent_Scroll;

					// Row choice as a trace: counter 0 goes to row 1, then counters 1 to 5 go to
					// rows 2 to 6. At counter 6 the test fails, the counter resets and row 1 is
					// used again. So entries 1 to 8 land in rows 1,2,3,4,5,6,1,2.
					if (m_intRanger_Rendu !=0 && m_intRanger_Rendu <=5){
						if (m_intRanger_Rendu==1)      { objParent_Scroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll_2); } // rangee 2
						else if (m_intRanger_Rendu==2) { objParent_Scroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll_3); } // rangee 3
						else if (m_intRanger_Rendu==3) { objParent_Scroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll_4); } // rangee 4
						else if (m_intRanger_Rendu==4) { objParent_Scroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll_5); } // rangee 5
						else 						   { objParent_Scroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll_6); } // rangee 6
					}
					else{
						m_intRanger_Rendu = 0;
						objParent_Scroll = (LinearLayout) objExtend.findViewById(R.id.mainscroll_1); // rangee 1
					}
					m_intRanger_Rendu += 1;
					// Width and height come from dimension resources; the 10 and 30 margins are
					// raw pixels.
					final LinearLayout.LayoutParams objLayoutParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.item_adressepickup_width),(int)getResources().getDimension(R.dimen.item_adressepickup_height));
					objLayoutParams.rightMargin = 10;
					objLayoutParams.bottomMargin = 30;

					final LinearLayout objParent_Scroll_temp = objParent_Scroll;
					objGlobal.objMain.runOnUiThread( new Runnable( ) {
						public void run( ) {
							try
							{
								// A reused button can be added again only because CleanUp's posted
								// removeAllViews has already detached it from its old row. addView
								// throws if the child still has a parent.
								objParent_Scroll_temp.addView(objListe.objButton,objLayoutParams);
							}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
						}});
				}

				//Demander à l'AAM s'il y a des appels d'arriver.
				objGlobal.g_objCommunication_Serveur.Envoi_Demande_Abonnement_Adresse_Pickup(true);

			}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
		}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
	}

	/**
	 * Handles one server packet listing the active pickup calls. Entries in the packet are enabled
	 * and coloured, and every other entry is disabled.
	 */
	public final void Arriver_Liste_Appel(HashMap<?, ?> pobjParametre, HashMap<?, ?> pobjDonnees)
	{
		try {
			if (objGlobal.objMain==null)
			{
				return;
			}

			// Without data the list stays null, so the reset below leaves every entry inactive and
			// the final loop disables all buttons.
			boolean bolResult = clsUtils.Verifie_Si_hm_Contient_Donnee(pobjDonnees);

			ArrayList objArrivel_Liste = null;

			if (bolResult)
			{
				objArrivel_Liste = (ArrayList) clsUtils.Recupere_Variable(pobjDonnees, clsEnum_Communication.eListe_Variable_Repartition.Liste, (ArrayList)null);

			}

			// All entries are reset before marking, so an entry missing from this packet ends up
			// with Actif false.
			for( Map.Entry<String,objGlobal.clsListe_Adresse_Pickup> entry : objGlobal.m_lstListe_Adresse_Pickup.entrySet())
			{
				entry.getValue().Actif = false;
			}
			if (objArrivel_Liste!=null)
			{

					for (Object item : objArrivel_Liste) {

						HashMap hm_Item = (HashMap) item;

						// The ID is read as an Integer and matched as its string form; ID 42 looks
						// up key "42". Items whose key is absent are ignored.
						final long lngID = (int) clsUtils.Recupere_Variable(hm_Item, clsEnum_Communication.eListe_Variable_Repartition.ID, (Integer.valueOf(0))).intValue();

						int intValeur = (int) clsUtils.Recupere_Variable(hm_Item,clsEnum_Communication.eListe_Variable_Repartition.Valeur, Integer.valueOf(0)).intValue();

						int intBouton_Fond;
						// A Valeur of 0 gives a blue background; any other value gives green.
						if (intValeur==0){ intBouton_Fond = R.drawable.custom_button_bleu; }
						else{ intBouton_Fond = R.drawable.custom_button_vert;}

						if (objGlobal.m_lstListe_Adresse_Pickup.containsKey(String.valueOf(lngID))) {
							//Vient de l'AAM, infos à roue libre
							final objGlobal.clsListe_Adresse_Pickup objAdresse_Pickup = objGlobal.m_lstListe_Adresse_Pickup.get(String.valueOf(lngID));

							// An entry whose button has not yet been built by
							// Construit_Liste_Adresse is skipped and stays inactive.
							if (objAdresse_Pickup != null && objAdresse_Pickup.objButton!=null) {

								objAdresse_Pickup.Actif = true;
								objAdresse_Pickup.Last_Appel_ID = clsUtils.Recupere_Variable(hm_Item, clsEnum_Communication.eListe_Variable_Repartition.Appel_ID, Integer.valueOf(0)).intValue();

								// The listener is replaced with each packet. On click it reads
								// Appel_ID from the item captured from the latest packet and
								// passes it on as the call id.
								objAdresse_Pickup.objButton.setOnClickListener(new View.OnClickListener(){
									public void onClick(View view) {
										try {
											Ouvre_Popup(clsUtils.Recupere_Variable(hm_Item,clsEnum_Communication.eListe_Variable_Repartition.Appel_ID, Integer.valueOf(0)).intValue(), objAdresse_Pickup);
										}
										catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}

									}});

								// An update is posted only when the button is disabled or its
								// recorded background, under the same tag key the status-bar
								// button uses, differs from the wanted one.
								if (!objAdresse_Pickup.objButton.isEnabled()
										|| objAdresse_Pickup.objButton.getTag(R.drawable.custom_button_bleu) == null
										|| !objAdresse_Pickup.objButton.getTag(R.drawable.custom_button_bleu).equals(intBouton_Fond)) {

									final int intBackgroundID = intBouton_Fond;
									objGlobal.objMain.runOnUiThread( new Runnable( ) {
										public void run( ) {
											try
											{
												objAdresse_Pickup.objButton.setEnabled(true);
												objAdresse_Pickup.objButton.setBackgroundResource(intBackgroundID);
												objAdresse_Pickup.objButton.setTag(R.drawable.custom_button_bleu, intBackgroundID);
											}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
										}});

								}

							}

						}
					}

			}

			//S'assurer de désactiver tous les boutons qui ne sont pas présent dans le dernier paquet.
			for( final Map.Entry<String,objGlobal.clsListe_Adresse_Pickup> entry : objGlobal.m_lstListe_Adresse_Pickup.entrySet())
			{
				// Only buttons that are still enabled are posted a disable, which keeps repeated
				// packets from queuing needless UI work.
				if (!entry.getValue().Actif && entry.getValue().objButton!=null && entry.getValue().objButton.isEnabled() ){
					//Désactiver le bouton!
					objGlobal.objMain.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								entry.getValue().objButton.setEnabled(false);
							}catch (Exception ex){ }
						}
					});
				}
			}
		}
		catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
	}

	/**
	 * The parameter shadows the field of the same name and is copied into it at the assignment
	 * below.
	 */
	private final void Ouvre_Popup(final long plngAppel_ID, objGlobal.clsListe_Adresse_Pickup m_objPopup_Choix_Adresse_Pickup)
	{
		try {

			//refermer la boite de dialogue précédement ouverte
			Close_Popup();

			m_objPopup_Choix = new clsDialog(objGlobal.objMain);
			// Android requires requestWindowFeature to be called before setContentView.
			m_objPopup_Choix.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_objPopup_Choix.setContentView(R.layout.adresse_pickup_liste_popup_choix);
			m_objPopup_Choix.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  // afin d'afficher les shape en rounded corner

			this.m_objPopup_Choix_Adresse_Pickup = m_objPopup_Choix_Adresse_Pickup;

			if (this.m_objPopup_Choix_Adresse_Pickup != null){
				// Pairs with the -1 in Close_Popup; both use Last_Appel_ID from the same entry.
				objGlobal.g_objCommunication_Serveur.Envoi_Ajuste_Nombre_Checking_Pickup_AAM(this.m_objPopup_Choix_Adresse_Pickup.Last_Appel_ID, 1);
			}
			m_objPopup_Choix.findViewById(R.id.btnNoShow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The speed test runs at click time only. Above 5, a red message is shown and
				// nothing is sent; otherwise a confirmation asks first, and choice 1 sends the
				// no-show request for plngAppel_ID and closes the popup.
				try {
					// verification de la vitesse
					if(objGlobal.objMain.navigationInfo.getSpeed() > 5)
					{
						clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Doit_Etre_Arrete_Pour_Action), clsEnum.eType_Couleur_MessageBox.Rouge, false);
				}
				else
				{
					clsUtils.ionClose obj = new clsUtils.ionClose() {
						@Override
						public void onClose(Integer row) {
							try {
								if (row.intValue() == 1) {

									objGlobal.g_objCommunication_Serveur.Envoi_Demande_NoShow_Pickup_AAM(plngAppel_ID);

									Close_Popup();// validation du NoShow
								}
							} catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					};

					clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Action), clsEnum.eType_Couleur_MessageBox.Gris, true, null, obj);
				}
			}catch (Exception ex){  clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
			}});

			m_objPopup_Choix.findViewById(R.id.btnPass).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Pass sends no request; it only closes the popup, which sends the -1.
				try {
					Close_Popup();
				}catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
			}});

			m_objPopup_Choix.findViewById(R.id.btnLoad).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Same flow as No-show, with the same speed test, but a confirmed choice of 1
				// sends the add-pickup request instead.
				try {

					// verification de la vitesse
					if(objGlobal.objMain.navigationInfo.getSpeed() > 5)
					{
						clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Doit_Etre_Arrete_Pour_Action), clsEnum.eType_Couleur_MessageBox.Rouge, false);
				}
				else
				{
					clsUtils.ionClose obj = new clsUtils.ionClose()
					{
						@Override
						public void onClose(Integer row)
						{
							try {
								if (row.intValue() == 1) {
									objGlobal.g_objCommunication_Serveur.Envoi_Demande_Ajout_Pickup_AAM(plngAppel_ID);
									Close_Popup();// validation du Load
								}
							}
							catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
						}
					};

					clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Action),clsEnum.eType_Couleur_MessageBox.Gris,true, null, obj);
				}
			}
			catch (Exception ex){  clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
			}});

			m_objPopup_Choix.show_And_Resize(1100,150);

		}
		catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
	}

	private void Close_Popup()
	{
		try
		{
			// The method acts only on a popup that is showing. A popup dismissed some other way
			// keeps the field set and sends no -1.
			if (m_objPopup_Choix!=null && m_objPopup_Choix.isShowing())
			{
				m_objPopup_Choix.dismiss();
				// Setting the field to null tells the polling thread to stop updating the popup's
				// buttons.
				m_objPopup_Choix = null;

				if (m_objPopup_Choix_Adresse_Pickup != null){
					objGlobal.g_objCommunication_Serveur.Envoi_Ajuste_Nombre_Checking_Pickup_AAM(m_objPopup_Choix_Adresse_Pickup.Last_Appel_ID, -1);
				}

			}
		}
		catch (Exception ex){ clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
	}

	//endregion

}
