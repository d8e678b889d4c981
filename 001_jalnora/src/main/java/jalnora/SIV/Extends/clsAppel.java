/*
 * Runs the screen for the call currently assigned to the vehicle. It takes the call's data and
 * later server messages, shows the address, remark, time and meter amount, and decides over time
 * which action buttons are enabled. All state lives in static fields and in one layout inflated
 * once into objExtend, so every instance works on the same call. Arriver_Appel resets state with
 * CleanUp, fills the fields on the UI thread, registers a location listener for arrival detection
 * and ends with Ouvre, which attaches the shared map and starts a thread calling Update_Delais
 * every 5 seconds. Handlers confirm through message boxes and send requests through
 * objGlobal.g_objCommunication_Serveur, whose replies come back through the Arriver_* methods; the
 * Ferme_Appel variants stop the meter, notify the server, run CleanUp and return to the home menu.
 */
package jalnora.SIV.Extends;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import jalnora.SIV.Class.clsCompteur_Virtuel;
import jalnora.SIV.Class.clsOutils_Dialog;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Mode_Imprimante;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Repartition;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modImprimante;
import jalnora.SIV.Module.modInformation_Accrochage;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.prjTaxiActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.osmand.osm.LatLon;

/**
 * The View itself draws nothing. Each constructor hands off to Cree_Layout, which inflates the
 * real content into the static objExtend the first time only, so later instances reuse that same
 * layout and the same static call state.
 */
public class clsAppel extends View {

	/**
	 * All three constructors end in Cree_Layout; because of its null check on objExtend, building
	 * a second instance does not rebuild listeners or the options dialog.
	 */
	public clsAppel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}

	public clsAppel(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}

	public clsAppel(Context context) {
		super(context);
		Cree_Layout(context);
	}
	
	// Variable
	private static View objExtend;
	/**
	 * Progress dialog shown while a scanned coupon is being checked by the server;
	 * Arriver_Verification_Coupon_Engagement_Qualite_STL and Ferme_Popup dismiss it.
	 */
	private static ProgressDialog progressDlg_Coupon_STL;
	/**
	 * Progress dialog shown after a pairing request is sent; Arriver_Jumelage dismisses it when
	 * the number arrives, and Ferme_Popup dismisses it on reset.
	 */
	private static ProgressDialog progressDlg_Jumelage;
	/**
	 * Gate checked by every cancel-enabling branch of Update_Delais except the NoLoad one; it is
	 * set by Arriver_Appel, the phone status handler, arrival detection and Arrive_Chez_Client,
	 * and cleared by Set_Client_A_Bord.
	 */
	private static Boolean m_bolPeut_Cancelle_Appel = false;
	/**
	 * Gate for enabling the phone button in Update_Delais; set at call arrival, on arrival at the
	 * client and cleared once the client is on board.
	 */
	private static Boolean m_bolPeut_Telephone = false;
	/**
	 * True when the call has no coordinates (latitude 0), so arrival cannot be detected by GPS;
	 * Update_Delais then enables the arrival button once intDelais_Attente_Ferme_Appel minutes
	 * have passed since the call was given.
	 */
	private static Boolean m_bolForce_Peut_Arriver_Chez_Client = false;
	/**
	 * Latch set the first time the location listener finds the vehicle inside the detection
	 * radius, so the arrival actions run once per call; CleanUp clears it.
	 */
	private static Boolean m_bolStatut_Vehicule_Arrive_Chez_Client_Fait = false;
	/**
	 * Whether the OK button may be enabled by the timing logic; false while the arrival button
	 * must be used first, set true by arrival, by a sent amount or when no arrival step applies.
	 */
	private static Boolean m_bolPeut_Appuyer_Sur_OK = true;
	/**
	 * Set when the server reports a phone call in progress; the phone-based cancel branch of
	 * Update_Delais requires it.
	 */
	private static Boolean m_bolA_Essaye_de_Telephoner = false;
	/**
	 * Turned on when a call arrives so Update_Delais evaluates the phone button; turned off once
	 * the button is enabled so later ticks stop re-evaluating and never disable it again.
	 */
	private static Boolean m_bolVerifie_Si_Peut_Telephone = false;
	/**
	 * Created but not started here; Ouvre sees it is not alive and replaces it with a started,
	 * named thread. Update_Delais_Thread is used only as a Runnable inside a plain Thread.
	 */
	private static Thread m_objThread = new Thread(new Update_Delais_Thread());
	/**
	 * Timer that disables both resend buttons when the server's remaining resend window runs out;
	 * restarted on each call and interrupted by Close.
	 */
	private static Thread m_objThread_Desactive_Remise_Appel = null;
	/**
	 * Timer created by Active_Bouton_Ferme_Appel that holds the OK button disabled for a given
	 * number of seconds.
	 */
	private static Thread m_objThread_Delai_Active_Bouton_Ferme_Appel = null;
	/**
	 * Timer started by Set_Client_A_Bord that enables the disembark button after the configured
	 * minutes.
	 */
	private static Thread m_objThread_Active_Bouton_Debarquement = null;
	/**
	 * Time the call was taken, parsed from the server's value; drives the "Il y a N minutes" label
	 * and the date and hour fields. Null hides the label.
	 */
	private static Date dtHeure_A_Afficher = null;
	/**
	 * Device uptime when the call was received here. Every elapsed-minute computation subtracts it
	 * from SystemClock.elapsedRealtime(); 0 means no call, and Update_Delais then does nothing.
	 */
	private static long m_lngElapsedRealtime_Reception_Appel = 0L;
	/**
	 * Uptime reference for the arrival timer; set to the reception time when the server reports an
	 * earlier arrival, or to the moment of arrival otherwise.
	 */
	private static long m_lngElapsedRealtime_Arrive_Chez_Client = 0L;
	/**
	 * Uptime reference for the on-board timer, set the same way as the arrival one.
	 */
	private static long m_lngElapsedRealtime_Client_A_Bord = 0L;
	/**
	 * Current call ID; -1 means no call, which disables the cancel-circle check and makes status
	 * and close methods skip server messages.
	 */
	private static long m_lngAppel_ID = -1L;
	/**
	 * Call type as given by the server (read as an int); btnArgent_onClick compares it with -1 to
	 * decide whether a receipt is printed.
	 */
	private static double m_dblType_Appel = 0;
	/**
	 * Seconds that had already passed on the server side when the call was given; added to the
	 * local elapsed seconds so minute counts continue across a layout rebuild or resend.
	 */
	private static long m_lngNombre_Seconde_Depuis_Appel_Donne = -1L; // Statique pour etre garder si le Layout est regenerer
	/**
	 * Seconds since arrival at the client as reported by the server; -1 means not yet arrived,
	 * which keeps the arrival-based delays at -1 in Update_Delais.
	 */
	private static long m_lngNombre_Seconde_Depuis_Arrive_Chez_Client = -1L;
	/**
	 * Seconds since the client boarded as reported by the server, or 0 once Set_Client_A_Bord
	 * records boarding; -1 means not on board.
	 */
	private static long m_lngNombre_Seconde_Depuis_Client_A_Bord = -1L;
	/**
	 * Absolute minute, counted from when the call was given, at which cancelling becomes allowed;
	 * set from the phone status or arrival. -1 tells the general branch to use the configured
	 * delay instead.
	 */
	private static long m_lngNombre_Minutes_Attente_Pour_Annulation = -1;
	/**
	 * Absolute upper minute for cancelling in the phone-based branch, built as current minute plus
	 * the configured maximum; 0 means no upper bound.
	 */
	private static long m_intDelais_Attente_Cancel_Appel_Maximum = 0;
	/**
	 * When true, Update_Delais leaves the money button alone; set when a meter amount already
	 * exists, when no amount is requested, or after the driver pressed the button.
	 */
	private static boolean m_bolSkip_Verification_Bouton_Argent = false;
	private static int m_lngMinute_Autorise = -1;
	/**
	 * Vehicle status for this call; compared throughout to choose buttons, and updated locally
	 * before being sent to the server.
	 */
	private static clsEnum.eType_Statut_du_Vehicule m_objStatut_du_Vehicule = clsEnum.eType_Statut_du_Vehicule.Non_Distribue;
	/**
	 * Built as civic + " " + street + ", " + city. With an empty civic and city and street
	 * "Pickup" it becomes exactly " Pickup, ", the value several checks compare against.
	 */
	private static String m_strAdresse = "";
	/**
	 * Pickup latitude; 0 is treated as "no coordinates", which skips GPS arrival detection and
	 * forces the timed arrival button.
	 */
	private static Double dblAdresse_Latitude = 0D;
	private static Double dblAdresse_Longitude = 0D;
	/**
	 * Destination text; empty hides the destination direction button.
	 */
	private static String m_strAdresse_Destination = "";
	/**
	 * Destination latitude; 0 means only the destination text is used for navigation.
	 */
	private static Double m_dblAdresse_Latitude_Destination = 0D;
	private static Double m_dblAdresse_Longitude_Destination = 0D;
	/**
	 * Server flags for the resend button: allowed, blocked for too many resends, or neither.
	 */
	private static Boolean m_bolPeut_Remettre_Appel = false;
	private static Boolean m_bolTrop_de_Remise_Appel = false;
	/**
	 * Server flag for the call option; when false, cancelling and phoning are turned off after the
	 * other setup in Arriver_Appel.
	 */
	private static Boolean m_bolStatut_Option_Appel = false;
	/**
	 * When true, OK is not held back waiting for arrival even with the arrival-first option.
	 */
	private static Boolean m_bolDesactive_Option_Blocage_Crochet_Vert = false;
	/**
	 * Whether the driver must enter the fare; makes the money button visible and lets closing be
	 * intercepted by Verifie_Demande_Argent.
	 */
	private static Boolean m_bolDemander_Montant_Argent_Chauffeur = false;
	/**
	 * Server flag for a call where the vehicle is not loaded; swaps the cancel button into a
	 * withdraw action and disables the money check on close.
	 */
	private static Boolean m_bolNoLoad = false;
	/**
	 * Dialog holding the extra actions; built once in Cree_Layout and reused, with its visibility
	 * settings refreshed in Ouvre.
	 */
	private static clsDialog objDialog_Options_Supplementaires = null;
	/**
	 * Pickup location used for distance checks; set only when the latitude is non-zero, otherwise
	 * null, which turns off the cancel-only-in-circle logic.
	 */
	private static Location m_objLocation_Adresse = null;
	
	// Classe separe
	private static clsGestion_Bouton_OK objGestion_Bouton_OK = new clsGestion_Bouton_OK();
	
	/**
	 * Re-evaluates all time-based button states for the current call. It is called every 5 seconds
	 * by the refresh thread and directly after a client-cancel phone status. It reads view state
	 * on the calling thread and posts each change through runOnUiThread only when the current
	 * state differs, so repeated ticks do not flood the UI queue.
	 */
	public static void Update_Delais() {

		// Nothing to compute until Arriver_Appel records a reception time; CleanUp puts it back to
		// 0.
		if (m_lngElapsedRealtime_Reception_Appel == 0) return;
		
		// Whole minutes since the call was given. Example: received 150 s ago locally and given 90
		// s before that on the server gives (150 + 90) / 60 = 4 minutes; integer division drops
		// partial minutes.
		Long lngTemps_Ecoule = (((SystemClock.elapsedRealtime() - m_lngElapsedRealtime_Reception_Appel) / 1000) + m_lngNombre_Seconde_Depuis_Appel_Donne) / 60;
		// -1 stands for "not arrived" so comparisons such as >= 0 fail until an arrival is
		// recorded.
		Long lngDelais_Arrive_Depuis_Le_Fait = -1L;
		double dblDelais_Client_Embarquer_Depuis_Le_Fait = -1;

		if (m_lngNombre_Seconde_Depuis_Arrive_Chez_Client > -1) {
			// Same formula measured from the arrival reference; example: arrival reported 120 s
			// earlier and 60 s of local time since gives 3 minutes.
			lngDelais_Arrive_Depuis_Le_Fait =  (((SystemClock.elapsedRealtime() - m_lngElapsedRealtime_Arrive_Chez_Client) / 1000) + m_lngNombre_Seconde_Depuis_Arrive_Chez_Client) / 60;
		}

		if (m_lngNombre_Seconde_Depuis_Client_A_Bord > -1) {
			// Computed with long arithmetic before being stored as a double, so it holds whole
			// minutes only.
			dblDelais_Client_Embarquer_Depuis_Le_Fait =  (((SystemClock.elapsedRealtime() - m_lngElapsedRealtime_Client_A_Bord) / 1000) + m_lngNombre_Seconde_Depuis_Client_A_Bord) / 60;
		}

		if (dtHeure_A_Afficher != null) {
			String strDelais_Final = "";
			// Uses wall-clock time, unlike the uptime counters above, because the reference comes
			// from a server date.
			Long lngDelais_Min = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - dtHeure_A_Afficher.getTime());
			// Text appears only for 1 to 59 minutes; example: 1 gives "Il y a 1 minute", 5 gives
			// "Il y a 5 minutes". At 0 or 60 and more the string stays empty and the label is
			// hidden.
			if (lngDelais_Min > 0 && lngDelais_Min < 60) {
				strDelais_Final = "Il y a " + lngDelais_Min + " minute";
				if (lngDelais_Min != null && lngDelais_Min > 1) strDelais_Final = strDelais_Final + "s";
			}
			
			if (strDelais_Final.isEmpty()) {
				// Hides the label only when it is not already invisible, so no UI post happens on
				// most ticks.
				if (((TextView) objExtend.findViewById(R.id.txtDelais)).getVisibility() != View.INVISIBLE && objGlobal.objMain != null) {
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
								objExtend.findViewById(R.id.txtDelais).setVisibility(View.INVISIBLE);
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			} else if ((objGlobal.objMain != null && objExtend.findViewById(R.id.txtDelais).getVisibility() != View.VISIBLE) || !((TextView) objExtend.findViewById(R.id.txtDelais)).getText().equals(strDelais_Final)) {
		    	// The runnable needs a final copy of the computed text.
		    	final String strDelais_Final2 = strDelais_Final; 
		    	objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							((TextView) objExtend.findViewById(R.id.txtDelais)).setText(strDelais_Final2);
							objExtend.findViewById(R.id.txtDelais).setVisibility(View.VISIBLE);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		}
		
		// Activation du bouton OK selon le delai et l'option d'arrivee chez le client
		if (!objGlobal.objConfig.Vehicule_Option_Bouton_Appel_Crochet_Vert_Seulement_Apres_Arrive_Client && (!m_bolPeut_Appuyer_Sur_OK || (lngTemps_Ecoule >= 0 && lngTemps_Ecoule < objGlobal.objConfig.intDelais_Attente_Ferme_Appel))) {
			// First branch of the OK logic: without the arrival-first option, OK stays disabled
			// while it is not permitted or fewer than intDelais_Attente_Ferme_Appel minutes have
			// passed since the call was given.
			if (objExtend.findViewById(R.id.btnOK).isEnabled()) {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							objExtend.findViewById(R.id.btnOK).setEnabled(false);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		} else if (m_bolPeut_Appuyer_Sur_OK && objGlobal.objConfig.Vehicule_Option_Bouton_Appel_Crochet_Vert_Seulement_Apres_Arrive_Client) {
			// Second branch, with the arrival-first option: OK stays disabled unless the address
			// is the pickup form, the call option is off, blocking is disabled, or arrival
			// happened at least intDelais_Attente_Ferme_Appel minutes ago. Example with a delay of
			// 2: arrival 1 minute ago keeps it disabled, 2 minutes enables it.
			if (!m_strAdresse.equals(" Pickup, ") && m_bolStatut_Option_Appel && !m_bolDesactive_Option_Blocage_Crochet_Vert && (lngDelais_Arrive_Depuis_Le_Fait < 0 || lngDelais_Arrive_Depuis_Le_Fait < objGlobal.objConfig.intDelais_Attente_Ferme_Appel)) {
				if (objExtend.findViewById(R.id.btnOK).isEnabled()) {
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
								objExtend.findViewById(R.id.btnOK).setEnabled(false);
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			} else if (!objExtend.findViewById(R.id.btnOK).isEnabled()) {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							objExtend.findViewById(R.id.btnOK).setEnabled(true);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		} else if (m_bolPeut_Appuyer_Sur_OK && lngTemps_Ecoule >= 0 && lngTemps_Ecoule >= objGlobal.objConfig.intDelais_Attente_Ferme_Appel) {
			// Third branch: OK is permitted and the minimum minutes since the call have passed, so
			// the button is enabled.
			if (!objExtend.findViewById(R.id.btnOK).isEnabled()) {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							objExtend.findViewById(R.id.btnOK).setEnabled(true);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		}
		
		// True forces the cancel button off. It is set when cancelling is restricted to the
		// arrival circle, the call is not finished, and either the client is on board or the
		// vehicle is farther from the pickup than the detection radius.
		Boolean bolForce_Annulation_Appel_Dans_Le_Cercle_Seulement = false;
		if (m_lngAppel_ID != -1) {
			// Permet l'annulation d'appel dans le cercle seulement
			if (m_objLocation_Adresse != null && objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Dans_Le_Cercle && !m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Termine)) {
				if (m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Client_A_Bord)) {
					bolForce_Annulation_Appel_Dans_Le_Cercle_Seulement = true;
				} else {
					// Distance from the device's current location to the pickup address, compared
					// to the same radius used for arrival detection.
					if (clsUtils.Metres_Entre_2_Location(objGlobal.objMain.getLocation_SIV(), m_objLocation_Adresse) > objGlobal.objConfig.Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive) {
						bolForce_Annulation_Appel_Dans_Le_Cercle_Seulement = true;
					}
				}
			}
		}
		// Gestion du bouton d'annulation lorsque le vehicule est dans le cercle et que ce n'est pas un Pickup
		if (!bolForce_Annulation_Appel_Dans_Le_Cercle_Seulement && !m_strAdresse.equals(" Pickup, ")) {

			// Withdraw mode for an unloaded call: the cancel button is enabled without any delay
			// because its click sends a withdrawal instead of a cancellation.
			if (m_bolNoLoad && objGlobal.objConfig.Vehicule_Option_Retire_Cancelle_Appel) {
				
				if (!objExtend.findViewById(R.id.btnCancel).isEnabled()) {
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
				    			objExtend.findViewById(R.id.btnCancel).setEnabled(true);
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			
			} else if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Arrive_Chez_Client) {

				// Arrival-based cancel: allowed when arrival is recorded and the minutes since
				// arrival lie between intDelais_Attente_Cancel_Appel and the maximum, a maximum of
				// 0 meaning no upper limit. Example with 3 and 10: arrival 5 minutes ago enables,
				// 11 minutes ago disables.
				if (m_bolPeut_Cancelle_Appel && m_lngNombre_Seconde_Depuis_Arrive_Chez_Client != -1 && lngDelais_Arrive_Depuis_Le_Fait >= 0
						&& (lngDelais_Arrive_Depuis_Le_Fait >= objGlobal.objConfig.intDelais_Attente_Cancel_Appel && (objGlobal.objConfig.intDelais_Attente_Cancel_Appel_Maximum == 0 || lngDelais_Arrive_Depuis_Le_Fait <= objGlobal.objConfig.intDelais_Attente_Cancel_Appel_Maximum))
						&& m_bolPeut_Cancelle_Appel) {
					if (!objExtend.findViewById(R.id.btnCancel).isEnabled()) {
					    objGlobal.objMain.runOnUiThread(new Runnable(){
				    		public void run(){
				    			try {
				    				// The dome state is checked again on the UI thread at the
				    				// moment the change runs; with a closed dome the button is
				    				// kept disabled even though the timing allows it.
				    				if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme) {
				    					objExtend.findViewById(R.id.btnCancel).setEnabled(true);
				    				} else {
					    				objExtend.findViewById(R.id.btnCancel).setEnabled(false);
				    				}
				    			} catch(Exception ex) {}
				    		}
				    	});
					}
				} else if (objExtend.findViewById(R.id.btnCancel).isEnabled()){
				    // Outside the arrival window the cancel button is turned off.
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
								objExtend.findViewById(R.id.btnCancel).setEnabled(false);
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			} else if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel
					&& m_bolPeut_Cancelle_Appel 
					&& lngTemps_Ecoule >= 0 
					&& ((m_lngNombre_Minutes_Attente_Pour_Annulation == -1 && lngTemps_Ecoule >= objGlobal.objConfig.intDelais_Attente_Cancel_Appel)
							|| (m_lngNombre_Minutes_Attente_Pour_Annulation != -1 && lngTemps_Ecoule >= m_lngNombre_Minutes_Attente_Pour_Annulation)) 
					&& (objGlobal.objConfig.intDelais_Attente_Cancel_Appel_Maximum == 0 || lngTemps_Ecoule <= objGlobal.objConfig.intDelais_Attente_Cancel_Appel_Maximum)
					&& m_bolPeut_Cancelle_Appel) {

				// General cancel: the threshold is the configured delay when no per-call minute
				// was set, otherwise the per-call minute, with the configured maximum as upper
				// limit. Example: per-call minute 6 and maximum 0 enable cancel from minute 6 on.
				if (!objExtend.findViewById(R.id.btnCancel).isEnabled()) {
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
			    				if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme) {
			    					objExtend.findViewById(R.id.btnCancel).setEnabled(true);
			    				} else {
				    				objExtend.findViewById(R.id.btnCancel).setEnabled(false);
			    				}
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
				
			} else if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone && m_bolA_Essaye_de_Telephoner && m_bolPeut_Cancelle_Appel && lngTemps_Ecoule >= 0 && lngTemps_Ecoule >= m_lngNombre_Minutes_Attente_Pour_Annulation
					&& (m_intDelais_Attente_Cancel_Appel_Maximum == 0 || lngTemps_Ecoule <= m_intDelais_Attente_Cancel_Appel_Maximum)
					&& m_bolPeut_Cancelle_Appel) {
				// Phone-based cancel: needs a recorded call attempt and uses the per-call window
				// set by the phone status handler. Example: answer at minute 4, delay 2, maximum
				// 10 gives a window from minute 6 to minute 14.
				if (!objExtend.findViewById(R.id.btnCancel).isEnabled()) {
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
			    				if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme) {
			    					objExtend.findViewById(R.id.btnCancel).setEnabled(true);
			    				} else {
				    				objExtend.findViewById(R.id.btnCancel).setEnabled(false);
			    				}
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			} else if (objExtend.findViewById(R.id.btnCancel).isEnabled()) {
			    // None of the cancel rules applies, so the button is turned off.
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							objExtend.findViewById(R.id.btnCancel).setEnabled(false);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		} else {
			// Forced by the circle rule or a pickup address: cancel stays disabled whatever the
			// delays say.
			if (objExtend.findViewById(R.id.btnCancel).isEnabled()) {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							objExtend.findViewById(R.id.btnCancel).setEnabled(false);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		}

		// Permet l'appel apres une certaine duree de temps apres la prise d'appel.
		if (m_bolVerifie_Si_Peut_Telephone) {
			// Minutes since the vehicle last got permission to drive; read under
			// objGlobal.lckDerniere_Fois_Vehicule_Roule, the lock shared with the code that
			// updates the time.
			long lngTemps_Depuis_Derniere_Permission_De_Rouler = 0L;
			// Determine le dernier moment ou le chauffeur a eu la permission de rouler
			synchronized(objGlobal.lckDerniere_Fois_Vehicule_Roule) {
				lngTemps_Depuis_Derniere_Permission_De_Rouler = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - objGlobal.dtDerniere_Fois_Vehicule_Roule.getTime());
			}
			// Phone after arrival: the button needs permission, the minimum minutes since the
			// call, and at least intDelais_Attente_Appel_Telephonique minutes since arrival.
			if (objGlobal.objConfig.Vehicule_Option_Telephone_Appel_Seulement_Apres_Arrive_Chez_Client) {
				if (m_bolPeut_Telephone && lngTemps_Ecoule >= 0
						// Delai minimum depuis la prise d'appel
						&& lngTemps_Ecoule >= objGlobal.objConfig.intDelais_Attente_Appel_Telephonique_Minimum
						// Delai depuis l'arrivee chez le client
						&& lngDelais_Arrive_Depuis_Le_Fait >= 0 && lngDelais_Arrive_Depuis_Le_Fait >= objGlobal.objConfig.intDelais_Attente_Appel_Telephonique) {
					// Stops further phone checks so the button is not disabled again on later
					// ticks once it has been enabled.
					m_bolVerifie_Si_Peut_Telephone = false;
					if (!objExtend.findViewById(R.id.btnPhone).isEnabled()) {
					    objGlobal.objMain.runOnUiThread(new Runnable(){
				    		public void run(){
				    			try {
									objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_mauve);
									objExtend.findViewById(R.id.btnPhone).setEnabled(true);
				    			} catch(Exception ex) {}
				    		}
				    	});
					}
				} else if (objExtend.findViewById(R.id.btnPhone).isEnabled()) {
				    // Conditions not met yet, so the phone button is kept disabled.
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
								objExtend.findViewById(R.id.btnPhone).setEnabled(false);
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			} else if (objGlobal.objConfig.Appel_Telephonique_Actif && m_bolPeut_Telephone && lngTemps_Ecoule >= objGlobal.objConfig.intDelais_Attente_Appel_Telephonique_Minimum
					&& lngTemps_Depuis_Derniere_Permission_De_Rouler >= objGlobal.objConfig.intDelais_Attente_Appel_Telephonique) {
				// Phone without the arrival rule: the second delay is measured from the last
				// permission to drive instead of from arrival.
				m_bolVerifie_Si_Peut_Telephone = false;
				if (!objExtend.findViewById(R.id.btnPhone).isEnabled()) {
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
								objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_mauve);
								objExtend.findViewById(R.id.btnPhone).setEnabled(true);
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			} else if (!objGlobal.objConfig.Vehicule_Option_Bouton_Arrive_Chez_Client && objExtend.findViewById(R.id.btnPhone).isEnabled()) {
				// Avec le bouton arrive chez client, on ne desactive pas le bouton
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							objExtend.findViewById(R.id.btnPhone).setEnabled(false);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		}

		// With the immediate option, a visible arrival button is enabled on every tick regardless
		// of timing.
		if (objGlobal.objConfig.Bouton_Arrive_Chez_Client_Actif_Immediatement && objExtend.findViewById(R.id.btnArrive_Client).getVisibility() == View.VISIBLE) {
			if (!objExtend.findViewById(R.id.btnArrive_Client).isEnabled()) {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
		    				objExtend.findViewById(R.id.btnArrive_Client).setEnabled(true);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		} else if (m_bolForce_Peut_Arriver_Chez_Client) {
			// Forced arrival, used when the call has no coordinates: the button is enabled once
			// intDelais_Attente_Ferme_Appel minutes have passed since the call was given and
			// disabled before that.
			if (lngTemps_Ecoule >= objGlobal.objConfig.intDelais_Attente_Ferme_Appel) {
				if (!objExtend.findViewById(R.id.btnArrive_Client).isEnabled()) {
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
					    		objExtend.findViewById(R.id.btnArrive_Client).setEnabled(true);
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			} else if (objExtend.findViewById(R.id.btnArrive_Client).isEnabled()) {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							objExtend.findViewById(R.id.btnArrive_Client).setEnabled(false);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		}
		
		// Activation du bouton argent
		if (!m_bolSkip_Verification_Bouton_Argent && !objGlobal.objConfig.Active_Bouton_Argent_Avant_Client_A_Bord && dblDelais_Client_Embarquer_Depuis_Le_Fait >= 0 && dblDelais_Client_Embarquer_Depuis_Le_Fait >= objGlobal.objConfig.Delais_Bouton_Argent_Apres_Client_A_Bord) {
			if (!objExtend.findViewById(R.id.btnArgent).isEnabled()) {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
		    				objExtend.findViewById(R.id.btnArgent).setEnabled(true);
		    			} catch(Exception ex) {}
		    		}
		    	});
			}
		} else if (!objGlobal.objConfig.Active_Bouton_Argent_Avant_Client_A_Bord && objExtend.findViewById(R.id.btnArgent).isEnabled()) {
		    // Before that delay the money button is turned off, except when it is meant to be
		    // available before boarding.
		    objGlobal.objMain.runOnUiThread(new Runnable(){
	    		public void run(){
	    			try {
	    				objExtend.findViewById(R.id.btnArgent).setEnabled(false);
	    			} catch(Exception ex) {}
	    		}
	    	});
		}
	}
	
	/**
	 * Aligns the OK button with the state computed by clsGestion_Bouton_OK. The view is read on
	 * the calling thread and written only when it differs. Any error is logged and the button
	 * keeps its current state.
	 */
	public static void Verification_Boutons() {
		try {
			if (objGestion_Bouton_OK != null) {
				// With Actif false the result is false, so the button is disabled.
				final boolean bolEnabled = objGestion_Bouton_OK.Recupere_Statut();
				if (objExtend.findViewById(R.id.btnOK).isEnabled() != bolEnabled) {
				    objGlobal.objMain.runOnUiThread(new Runnable(){
			    		public void run(){
			    			try {
								objExtend.findViewById(R.id.btnOK).setEnabled(bolEnabled);
			    			} catch(Exception ex) {}
			    		}
			    	});
				}
			}
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Builds the shared layout once per process. It inflates the layout, registers a close handler
	 * keyed by the layout ID, creates the options dialog, sets default button states, wires every
	 * click handler and subscribes to the call meter's events. Later constructor calls skip all of
	 * this because objExtend is already set.
	 */
	private void Cree_Layout(Context context) {

		if (objExtend == null) {
			objExtend = inflate(context, R.layout.appel, null);
			// Giving the view the layout's resource ID lets the Ferme_* methods check
			// getContentView().getId() == R.layout.appel to know whether this screen is showing,
			// and serves as the key in hmClose_ContentView.
			objExtend.setId(R.layout.appel);
			
			// Gestion de la fermeture du ContentView
			iClose_ContentView closeContentView = new iClose_ContentView();
			// When the main activity closes this content view it calls the registered handler,
			// which runs Close to pause the meter and stop the timers.
			objGlobal.hmClose_ContentView.put(objExtend.getId(), closeContentView);
			closeContentView.setOnClosing(new iClose_ContentView.iClosing(){
				public void OnClosing() {
					Close();
				}
			});

			// Built once and reused for every call; its buttons are only shown or hidden per call
			// in Ouvre.
			objDialog_Options_Supplementaires = new clsDialog(objGlobal.objMain);
			objDialog_Options_Supplementaires.requestWindowFeature(Window.FEATURE_NO_TITLE);
			objDialog_Options_Supplementaires.setContentView(R.layout.appel_options_supplementaires, 500, 500);
			objDialog_Options_Supplementaires.setCancelable(true);
			objDialog_Options_Supplementaires.setCanceledOnTouchOutside(true);
			objDialog_Options_Supplementaires.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			// Desactive les bouton par defaut
			objExtend.findViewById(R.id.btnCancel).setEnabled(false);
			// Buttons start disabled or hidden; Arriver_Appel and the timing logic turn them on
			// per call.
			objExtend.findViewById(R.id.btnPhone).setEnabled(false);
			objExtend.findViewById(R.id.btnEmbarquement_Client).setVisibility(View.GONE);
			objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(false);
			objExtend.findViewById(R.id.btnDebarquement_Client).setVisibility(View.GONE);
			objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(false);
			objExtend.findViewById(R.id.btnArrive_Client).setEnabled(false);
			objExtend.findViewById(R.id.btnArgent).setVisibility(View.INVISIBLE);
			objDialog_Options_Supplementaires.findViewById(R.id.btnScan_Coupon_Engagement_Qualite_STL).setVisibility(View.INVISIBLE);
			objDialog_Options_Supplementaires.findViewById(R.id.btnRecu).setVisibility(View.INVISIBLE);
			objDialog_Options_Supplementaires.findViewById(R.id.btnSEV).setVisibility(View.INVISIBLE);
			
			// Compteur Virtuel
			objExtend.findViewById(R.id.frame_Compteur_Virtuel).setVisibility(View.GONE);
			
			// Bouton
			
			objExtend.findViewById(R.id.btnOK).setOnClickListener(new OnClickListener() {
				// Each listener only forwards to a handler method so the handlers can also be
				// reached from other code, such as performClick in Verifie_Demande_Argent.
				public void onClick(View v) {
					btnOK_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnArgent).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnArgent_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnCancel_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnRemise_Appel).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnRemise_Appel_onClick();
				}
			});
			
			// The resend action exists both on the main layout and in the options dialog; both use
			// the same handler and are enabled and disabled together elsewhere.
			objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnRemise_Appel_onClick();
				}
			});
			
			objDialog_Options_Supplementaires.findViewById(R.id.btnScan_Coupon_Engagement_Qualite_STL).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnScan_Coupon_Engagement_Qualite_STL_onClick();
				}
			});
			
			objDialog_Options_Supplementaires.findViewById(R.id.btnRecu).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnRecu();
				}
			});
			
			objDialog_Options_Supplementaires.findViewById(R.id.btnSEV).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnSEV();
				}
			});
			
			objExtend.findViewById(R.id.btnOptions_Supplementaires).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnOptions_Supplementaires_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnPhone).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnPhone_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnEmbarquement_Client).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnEmbarquement_Client_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnDebarquement_Client).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnDebarquement_Client_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnArrive_Client).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnArrive_Client_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnEnDirection).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnEnDirection_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnDirection_3D).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnDirection_3D_onClick();
				}
			});
			
			// Returning true consumes the long press, so the normal click handler does not also
			// run.
			objExtend.findViewById(R.id.btnDirection_3D).setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					btnDirection_3D_onLongClickListener();
					return true;
				}
			});
			
			objExtend.findViewById(R.id.btnDirection_3D_Destination).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnDirection_3D_Destination_onClick();
				}
			});
			
			objExtend.findViewById(R.id.btnJumelage).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					btnJumelage_onClick();
				}
			});
			
			objExtend.findViewById(R.id.txtRemarque).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							txtRemarque_onClick();
						}
					}
					);
			
			objExtend.findViewById(R.id.frame_Compteur_Virtuel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							frame_Compteur_Virtuel_onClick();
						}
					}
					);
			
			objExtend.findViewById(R.id.frame_Compteur_Virtuel).setOnLongClickListener(
					new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							frame_Compteur_Virtuel_onLongClick();
							return true;
						}
					}
					);
			
			// Meter callbacks arrive from the meter's side; each UI update first checks that the
			// meter's ID equals the current call so values from a meter tied to another call are
			// not shown.
			objGlobal.objMain.objCompteur_Virtuel_Appel.setOnEvent(new clsCompteur_Virtuel.iEvent(){
				public void onStopCompteur() {
					objGlobal.objMain.runOnUiThread(new Runnable(){
						public void run(){
							try {
								try {
									// On stop, the displayed amount is reset to "---" for the
									// current call only.
									if (objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID) {
										((TextView) objExtend.findViewById(R.id.txtTaximetre)).setText("---");
									}
								} catch(Exception ex) {
									clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
								}
							} catch(RuntimeException ex) {
								// Si le compteur ne peut etre modifier
							}
						}
					});
				}
				public void onCompteur_Change(final String strPrix_Compteur) {
					try {
						// Posts a UI update only when the text changes; the comparison ignores
						// case, and the ID is checked again inside the runnable.
						if (!((TextView) objExtend.findViewById(R.id.txtTaximetre)).getText().toString().equalsIgnoreCase(strPrix_Compteur)) {
							objGlobal.objMain.runOnUiThread(new Runnable(){
								public void run(){
									try {
										if (objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID) {
											((TextView) objExtend.findViewById(R.id.txtTaximetre)).setText(strPrix_Compteur);
										}
									} catch(RuntimeException ex) {
										// Si le compteur ne peut etre modifier
									}
								}
							});
						}
					} catch(Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
				public void onCompteur_Pause(final boolean bolValeur) {
					objGlobal.objMain.runOnUiThread(new Runnable(){
						public void run(){
							try {
								if (objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID) {
									// Red label while paused, black when running.
									if (bolValeur) {
										((TextView) objExtend.findViewById(R.id.lblTaximetre)).setTextColor(Color.RED);
									} else {
										((TextView) objExtend.findViewById(R.id.lblTaximetre)).setTextColor(Color.BLACK);
									}
								}
							} catch(RuntimeException ex) {
								// Si le compteur ne peut etre modifier
							}
						}
					});
				}
				public void onCompteur_NoWaitingTime(final boolean bolValeur) {
					objGlobal.objMain.runOnUiThread(new Runnable(){
						public void run(){
							try {
								if (objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID) {
									// Yellow panel background while waiting time is not counted,
									// grey otherwise.
									if (bolValeur) {
										objExtend.findViewById(R.id.frame_Compteur_Virtuel).setBackgroundResource(R.drawable.panneau_jaune_800_1075);
									} else {
										objExtend.findViewById(R.id.frame_Compteur_Virtuel).setBackgroundResource(R.drawable.bouton_gris_300x150);
									}
								}
							} catch(RuntimeException ex) {
								// Si le compteur ne peut etre modifier
							}
						}
					});
				}
			});
	
		}

	}
	
	/**
	 * Shows the call screen. It moves the shared map frame and system status view into this
	 * layout, restarts the refresh thread, applies config-dependent visibility to the optional
	 * buttons, resumes the meter if needed and sets this layout as the activity's content.
	 * Arriver_Appel calls it after filling all fields.
	 */
	public void Ouvre() {

		// A view can have one parent, so the shared map frame is first detached from wherever it
		// is; the exception when it has no suitable parent is ignored.
		try {
			((LinearLayout) objGlobal.objMain.objFrameMap.getParent()).removeView(objGlobal.objMain.objFrameMap);
		} catch(Exception ex) {}
		
		((LinearLayout) objExtend.findViewById(R.id.layer_mapview)).addView(objGlobal.objMain.objFrameMap);
		
		// Same detach step for the shared status view before adding it here.
		try {
			((ViewGroup) objGlobal.objStatus_Systeme.getParent()).removeView(objGlobal.objStatus_Systeme);
		} catch(Exception ex) {}
		
		((LinearLayout) objExtend.findViewById(R.id.Status_Systeme)).addView(objGlobal.objStatus_Systeme);
		
		modInformation_Accrochage.Verifie_Si_Place_Double_Accrochage();
		
        // Interrupts any refresh thread still running before starting a new one, so only one loop
        // calls Update_Delais; the loop exits when its sleep throws.
        if (m_objThread.isAlive()) m_objThread.interrupt();
        // Update_Delais_Thread is only used as the Runnable of this new named thread.
        m_objThread = new Thread(new Update_Delais_Thread());
        m_objThread.setName("Rafraichir_Info_Appel");
        m_objThread.start();
		
		try {
			// Retire le ContentView de son parent
			if (objExtend != null && objExtend.getParent() != null) ((ViewGroup) objExtend.getParent()).removeView(objExtend);
		} catch(Exception ex) {}

		if (objGlobal.objConfig.Vehicule_Option_EnDirection){
			objExtend.findViewById(R.id.btnEnDirection).setVisibility(View.VISIBLE);
		} else {
			objExtend.findViewById(R.id.btnEnDirection).setVisibility(View.INVISIBLE);
		}

		if(objGlobal.objConfig.bolActive_Bouton_Coupon_Engagement_Qualite_STL) {
			objDialog_Options_Supplementaires.findViewById(R.id.btnScan_Coupon_Engagement_Qualite_STL).setVisibility(View.VISIBLE);
		} else {
			objDialog_Options_Supplementaires.findViewById(R.id.btnScan_Coupon_Engagement_Qualite_STL).setVisibility(View.INVISIBLE);
		}

		if (objGlobal.objConfig.Vehicule_Option_Imprimer_Recu) {
			objDialog_Options_Supplementaires.findViewById(R.id.btnRecu).setVisibility(View.VISIBLE);
		} else {
			objDialog_Options_Supplementaires.findViewById(R.id.btnRecu).setVisibility(View.INVISIBLE);
		}
		
		if (objGlobal.objSEV.isActive()) {
			objDialog_Options_Supplementaires.findViewById(R.id.btnSEV).setVisibility(View.VISIBLE);
		} else {
			objDialog_Options_Supplementaires.findViewById(R.id.btnSEV).setVisibility(View.INVISIBLE);
		}
		
		// Compteur virtuel de l'appel
		if (objGlobal.objConfig.Vehicule_Option_Active_Compteur_Virtuel_Appel || objGlobal.objConfig.Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel) {
			objGlobal.objMain.objCompteur_Virtuel_Appel.setPause_Calcule(false);
			// Starts or restarts the meter only for an unfinished call, and only when the meter is
			// stopped, paused or has ID 0; a meter already running for some call is left alone.
			if (m_objStatut_du_Vehicule != clsEnum.eType_Statut_du_Vehicule.Termine && (!objGlobal.objMain.objCompteur_Virtuel_Appel.isThread_Running() || objGlobal.objMain.objCompteur_Virtuel_Appel.getPause() || objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == 0)) {
				objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_Donnee_Et_Demarre_Compteur_Virtuel(m_lngAppel_ID);
			}
		}
		
		objGlobal.objMain.setContentView(objExtend);
		
		objGlobal.objAppel.setVisibility(View.VISIBLE);
		
		// For one specific vehicle number, the meter frame gets a fixed scaled height.
		if (objGlobal.objConfig.No_Vehicule.equals("666")) objExtend.findViewById(R.id.frame_Compteur_Virtuel).getLayoutParams().height = clsUtils.ScaleHeight_Inverse(155);
		
		clsUtils.Ajustement_Carte();
	}
	
	/**
	 * Cleanup when the screen is closed. It pauses meter calculation, terminates the meter if it
	 * is paused or the call is finished, dismisses the options dialog and interrupts every worker
	 * thread. The three one-shot timers are also set to null; m_objThread is kept because Ouvre
	 * checks whether it is alive.
	 */
	public void Close() {
		try {
			if (objGlobal.objConfig.Vehicule_Option_Active_Compteur_Virtuel_Appel || objGlobal.objConfig.Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel) {
				objGlobal.objMain.objCompteur_Virtuel_Appel.setPause_Calcule(true);
			}
			// Si le compteur est en pause ou que l'appel est termine
			if (objGlobal.objMain.objCompteur_Virtuel_Appel.getPause() || m_objStatut_du_Vehicule == clsEnum.eType_Statut_du_Vehicule.Termine) {
				// A meter that is still running for an active call is left running when the screen
				// is closed.
				objGlobal.objMain.objCompteur_Virtuel_Appel.Termine_Compteur(m_lngAppel_ID);
			}
		} catch (Exception ex) {}
        try {
        	if (objDialog_Options_Supplementaires != null && objDialog_Options_Supplementaires.isShowing()) objDialog_Options_Supplementaires.dismiss();
        } catch (Exception ignore) {}
        if (m_objThread != null) {
        	try {
        		m_objThread.interrupt(); 
        	} catch(Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        	}
        }
        if (m_objThread_Desactive_Remise_Appel != null) {
        	try {
        		m_objThread_Desactive_Remise_Appel.interrupt();
        	} catch(Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        	}
        	m_objThread_Desactive_Remise_Appel = null;
        }
        if (m_objThread_Delai_Active_Bouton_Ferme_Appel != null) {
        	try {
	        	m_objThread_Delai_Active_Bouton_Ferme_Appel.interrupt();
        	} catch(Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        	}
        	m_objThread_Delai_Active_Bouton_Ferme_Appel = null;
        }
        if (m_objThread_Active_Bouton_Debarquement != null) {
        	try {
	        	m_objThread_Active_Bouton_Debarquement.interrupt();
        	} catch(Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        	}
        	m_objThread_Active_Bouton_Debarquement = null;
        }
	}

	/**
	 * Puts the static per-call fields back to their no-call values and posts the matching UI
	 * reset. After this Update_Delais returns at once because the reception time is 0.
	 * m_bolPeut_Cancelle_Appel, m_bolPeut_Telephone, m_bolPeut_Appuyer_Sur_OK and the address
	 * fields are not reset here; they keep their values until Arriver_Appel or later events set
	 * them.
	 */
	public void CleanUp() {
		try {
			// A reception time of 0 is the marker Update_Delais checks to skip all work.
			m_lngElapsedRealtime_Reception_Appel = 0L;
			m_lngElapsedRealtime_Arrive_Chez_Client = 0L;
			m_lngElapsedRealtime_Client_A_Bord = 0L;
			dtHeure_A_Afficher = null;
			m_lngAppel_ID = -1;
			m_lngNombre_Seconde_Depuis_Appel_Donne = -1;
			m_lngNombre_Seconde_Depuis_Arrive_Chez_Client = -1;
			m_lngNombre_Seconde_Depuis_Client_A_Bord = -1;
			m_lngNombre_Minutes_Attente_Pour_Annulation = -1;
			m_bolSkip_Verification_Bouton_Argent = false;
			m_intDelais_Attente_Cancel_Appel_Maximum = 0;
			m_bolA_Essaye_de_Telephoner = false;
			m_lngMinute_Autorise = -1;
			m_bolStatut_Vehicule_Arrive_Chez_Client_Fait = false;
			m_objStatut_du_Vehicule = clsEnum.eType_Statut_du_Vehicule.Non_Distribue;
			m_bolForce_Peut_Arriver_Chez_Client = false;
			m_objLocation_Adresse = null;
			m_bolDemander_Montant_Argent_Chauffeur = false;
			m_bolNoLoad = false;
			// View changes are posted to the UI thread because CleanUp is called from
			// server-message and close paths as well as from clicks.
			objGlobal.objMain.runOnUiThread(new Runnable(){
				public void run(){
					try {
						objExtend.findViewById(R.id.txtDelais).setVisibility(View.INVISIBLE);
						objExtend.findViewById(R.id.btnCancel).setEnabled(false);
						objExtend.findViewById(R.id.btnRemise_Appel).setVisibility(View.GONE);
						objExtend.findViewById(R.id.btnRemise_Appel).setEnabled(false);
						objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setEnabled(false);
						objExtend.findViewById(R.id.btnArrive_Client).setEnabled(false);
						objExtend.findViewById(R.id.btnEmbarquement_Client).setVisibility(View.GONE);
						objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(false);
						objExtend.findViewById(R.id.btnDebarquement_Client).setVisibility(View.GONE);
						objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(false);
						objExtend.findViewById(R.id.btnArgent).setEnabled(false);
						objExtend.findViewById(R.id.btnArgent).setVisibility(View.INVISIBLE);
						objExtend.findViewById(R.id.btnJumelage).setEnabled(false);
						objExtend.findViewById(R.id.btnJumelage).setVisibility(View.GONE);
						
						// The phone status handler makes the button non-clickable to show colors
						// only; this makes it clickable again for the next call.
						objExtend.findViewById(R.id.btnPhone).setClickable(true);
						objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_mauve);
						objExtend.findViewById(R.id.btnPhone).setEnabled(false);
						objExtend.findViewById(R.id.btnOK).setEnabled(false);
						((TextView) objExtend.findViewById(R.id.lblTaximetre)).setTextColor(Color.BLACK);
						objExtend.findViewById(R.id.frame_Compteur_Virtuel).setBackgroundResource(R.drawable.bouton_gris_300x150);
						// Dismisses any pairing, coupon or options dialog left open from the
						// previous call.
						Ferme_Popup();
					} catch(Exception ex) {}
				}
			});
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Handles the server's reply to a pairing request. It acknowledges the message first, then,
	 * only for the current call, re-enables the pairing button, closes the waiting dialog and
	 * shows the pairing number in a message box with a sound. Tapping the box closes it and stops
	 * the sound.
	 */
	public static void Arriver_Jumelage(byte bytConfirmation, HashMap<?, ?> hmVariable){
		
		try {
			
			// The ID is read as an int and widened to long before the comparison with
			// m_lngAppel_ID.
			long lngAppel_ID = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Appel_ID, 0).intValue();
			final String strNumeroJumelage = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Valeur, "");
			
			// The acknowledgment is sent before the ID check, so replies for another call are
			// still confirmed even though nothing is shown.
			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(bytConfirmation);
			
			if (lngAppel_ID == m_lngAppel_ID && objGlobal.objMain != null) {
				objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
		    				clsDialog dlgNoJumelage;
							objExtend.findViewById(R.id.btnJumelage).setEnabled(true);
							try {
								if (progressDlg_Jumelage != null && progressDlg_Jumelage.isShowing()) progressDlg_Jumelage.dismiss();
							} catch(Exception ignore) {}
							dlgNoJumelage = new clsDialog(objGlobal.objMain);
							dlgNoJumelage.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dlgNoJumelage.setContentView_Direct(R.layout.messagebox_numero_jumelage);
							LinearLayout llmsgbox =(LinearLayout) dlgNoJumelage.findViewById(R.id.llmsgbox);
							final clsDialog dialog_a_cliquer = dlgNoJumelage;
							try {
								((TextView) dlgNoJumelage.findViewById(R.id.lblNumero_Jumelage)).setText(strNumeroJumelage);
							} catch(Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
							// The whole message area is clickable, so any tap inside it dismisses
							// the box.
							llmsgbox.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										dialog_a_cliquer.dismiss();
										clsUtils.Stop_Son();
									} catch(Exception ex) {}
								}
							});
							dlgNoJumelage.show();
							try {
								// The sound is started after show() so it plays while the number
								// is on screen.
								clsUtils.Initialise_Son(objGlobal.objMain, R.raw.snd_digital_blip2, false, true, -1F);
							} catch (Exception ex) {
								clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
							}
		    			} catch(Exception ex) {
		    				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		    			}
		    		}
		    	});
			}
			
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Handles the server's verdict on a scanned coupon. It acknowledges the message, closes the
	 * waiting dialog and shows a green message when the value is "OK" and a red one otherwise,
	 * appending the server's remark on a new line when it is not empty.
	 */
	public void Arriver_Verification_Coupon_Engagement_Qualite_STL(byte bytConfirmation, HashMap<?, ?> hmVariable){
		
		try {
			
			final String strRemarque = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Remarque, "");
			final String strValeur = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Valeur, "");
			
			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(bytConfirmation);
			
			if (objGlobal.objMain != null) {
		    	objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
						try {
							if (progressDlg_Coupon_STL != null && progressDlg_Coupon_STL.isShowing()) progressDlg_Coupon_STL.dismiss();
						} catch(Exception ignore) {}
		    			try {
		    				if (strValeur.equals("OK")) {
		    					clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Billet_Valide) + (strRemarque.isEmpty() ? "" : "\r\n" + strRemarque), clsEnum.eType_Couleur_MessageBox.Vert, false, R.raw.snd_digital_blip2, null);
	    					} else {
		    					clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Erreur_Survenu_Verification) + (strRemarque.isEmpty() ? "" : "\r\n" + strRemarque), clsEnum.eType_Couleur_MessageBox.Rouge, false, R.raw.snd_digital_blip2, null);
	    					}
		    			} catch(Exception ex) {
		    				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		    			}
		    		}
		    	});
			}
			
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Handles a pickup position update from the server; for the current call it recenters the map
	 * on the new coordinates through Afficher_Position on the UI thread.
	 */
	public static void Arriver_Mise_a_Jour_Position_GPS(byte bytConfirmation, HashMap<?, ?> hmVariable){
		
		try {
			
			long lngAppel_ID = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Appel_ID, 0).intValue();
			final double dblLatitude = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Adresse_Latitude, 0.0D);
			final double dblLongitude = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Adresse_Longitude, 0.0D);
			
			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(bytConfirmation);
			
			if (lngAppel_ID == m_lngAppel_ID && objGlobal.objMain != null) {
				objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
							Afficher_Position(dblLatitude, dblLongitude);
		    			} catch(Exception ex) {
		    				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		    			}
		    		}
		    	});
			}
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Handles phone-call status updates from the server. An ID of 0 applies to any call. The phone
	 * button color shows the status and the cancel permissions are adjusted according to the
	 * phone-related cancel options; the view work is posted with objExtend.post.
	 */
	public void Arriver_Statut_Appel_Telephonique(byte bytConfirmation, HashMap<?, ?> hmVariable){

		try {
			
			long lngAppel_ID = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Appel_ID, 0).intValue();
			final clsEnum.eType_Statut_Appel_Telephonique objStatut_Appel_Telephonique = (clsEnum.eType_Statut_Appel_Telephonique) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Valeur, clsEnum.eType_Statut_Appel_Telephonique.Aucun);

			objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(bytConfirmation);
			
			if (lngAppel_ID == 0 || lngAppel_ID == m_lngAppel_ID) {
			
				if (objStatut_Appel_Telephonique.equals(clsEnum.eType_Statut_Appel_Telephonique.En_Cours)) {
					// Set before the post so Update_Delais can see the attempt on its next tick.
					m_bolA_Essaye_de_Telephoner = true; // Permet l'annulation apres avoir telephone
				}
				
				objExtend.post(new Runnable(){
		    		public void run(){
		    			try {
							// Enabled but not clickable: the button shows the status color without
							// accepting taps. The Choix_6 to Choix_9 cases make it clickable
							// again.
							objExtend.findViewById(R.id.btnPhone).setEnabled(true);
							objExtend.findViewById(R.id.btnPhone).setClickable(false);
							switch (objStatut_Appel_Telephonique) {
	    			    	case Aucun:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_mauve);
	    			    		// No status: back to the default look and disabled.
	    			    		objExtend.findViewById(R.id.btnPhone).setEnabled(false);
	    			    		break;
	    			    	case En_Cours:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_jaune);
	    			    		// While the call is in progress, cancelling is blocked if cancel
	    			    		// depends on phoning.
	    			    		if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone) m_bolPeut_Cancelle_Appel = false;
	    			    		break;
	    			    	case OK:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_vert);
	    			    		if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone) {
	    	    					// Opens a cancel window relative to now. Example: answer at
	    	    					// minute 4 with delay 2 and maximum 10 gives a start at minute
	    	    					// 6 and an end at minute 14.
	    	    					Long lngTemps_Ecoule = (((SystemClock.elapsedRealtime() - m_lngElapsedRealtime_Reception_Appel) / 1000) + m_lngNombre_Seconde_Depuis_Appel_Donne) / 60;
	    			    			m_lngNombre_Minutes_Attente_Pour_Annulation = lngTemps_Ecoule + objGlobal.objConfig.intDelais_Attente_Cancel_Appel;
	    			    			m_intDelais_Attente_Cancel_Appel_Maximum = lngTemps_Ecoule + objGlobal.objConfig.intDelais_Attente_Cancel_Appel_Maximum;
	    			    			m_bolPeut_Cancelle_Appel = true;
	    			    		}
	    			    		break;
	    			    	case Pas_De_Reponse:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_orange);
	    			    		// No answer: cancelling is allowed under the thresholds already in
	    			    		// place.
	    			    		if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone) m_bolPeut_Cancelle_Appel = true;
	    			    		break;
	    			    	case Erreur:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_orange);
	    			    		if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone) {
	    	    					Long lngTemps_Ecoule = (((SystemClock.elapsedRealtime() - m_lngElapsedRealtime_Reception_Appel) / 1000) + m_lngNombre_Seconde_Depuis_Appel_Donne) / 60;
	    			    			// Ce parametre est mis a 0 pour permettre l'annulation immediatement.
	    			    			m_lngNombre_Minutes_Attente_Pour_Annulation = 0L;
	    			    			// On error the start minute is 0, so cancelling is allowed at
	    			    			// once; the end of the window is still now plus the configured
	    			    			// maximum.
	    			    			m_intDelais_Attente_Cancel_Appel_Maximum = lngTemps_Ecoule + objGlobal.objConfig.intDelais_Attente_Cancel_Appel_Maximum;
	    			    			m_bolPeut_Cancelle_Appel = true;
	    			    		}
	    			    		break;
	    			    	case Client_Annule:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_rouge);
	    			    		// The client cancelled: when a cancel option is on, the cancel
	    			    		// button is enabled right away unless the dome is closed.
	    			    		if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel || objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone) {
	    			    			// Permet l'annulation à la suite de l'annulation par le client
	    		    				m_bolPeut_Cancelle_Appel = true;
	    		    				if (objGlobal.eStatut_Dome != clsEnum.eType_Statut_Dome.Ferme) {
	    		    					objExtend.findViewById(R.id.btnCancel).setEnabled(true);
	    		    					// Re-runs the full evaluation at once, here on the UI
	    		    					// thread, instead of waiting for the next 5-second tick.
	    		    					Update_Delais();
	    		    				} else {
	    			    				objExtend.findViewById(R.id.btnCancel).setEnabled(false);
	    		    				}
	    			    		}
	    			    		break;
	    			    	case Choix_6:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_rose);
	    			    		objExtend.findViewById(R.id.btnPhone).setClickable(true);
	    			    		// These choices make the button tappable again and allow
	    			    		// cancelling without any delay change.
	    			    		m_bolPeut_Cancelle_Appel = true;
	    			    		break;
	    			    	case Choix_7:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_turquoise);
	    			    		objExtend.findViewById(R.id.btnPhone).setClickable(true);
	    			    		m_bolPeut_Cancelle_Appel = true;
	    			    		break;
	    			    	case Choix_8:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_mauve);
	    			    		objExtend.findViewById(R.id.btnPhone).setClickable(true);
	    			    		m_bolPeut_Cancelle_Appel = true;
	    			    		break;
	    			    	case Choix_9:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_mauve);
	    			    		// Choix_9 makes the button tappable but leaves cancel permission
	    			    		// as it is.
	    			    		objExtend.findViewById(R.id.btnPhone).setClickable(true);
	    			    		break;
	    			    	default:
	    			    		objExtend.findViewById(R.id.btnPhone).setBackgroundResource(R.drawable.bouton_telephone_mauve);
	    			    		break;
	    			    	}
		    			} catch(Exception ex) {
		    				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		    			}
		    		}
		    	});
			}

		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Each dismiss sits in its own try so a failure on one dialog does not stop the others from
	 * closing.
	 */
	private final void Ferme_Popup(){
		try {
			if (progressDlg_Jumelage != null && progressDlg_Jumelage.isShowing()) progressDlg_Jumelage.dismiss();
		} catch (Exception ignore) {}
		try {
	    	if (objDialog_Options_Supplementaires != null && objDialog_Options_Supplementaires.isShowing()) objDialog_Options_Supplementaires.dismiss();
	    } catch (Exception ignore) {}
		try {
			if (progressDlg_Coupon_STL != null && progressDlg_Coupon_STL.isShowing()) progressDlg_Coupon_STL.dismiss();
		} catch (Exception ignore) {}
	}
	
	/**
	 * Starts a new call from the server's data. CleanUp runs first; the reset it posts runs before
	 * this setup because runOnUiThread either runs at once on the UI thread or queues in order.
	 * Setup then reads every field, sets the buttons for the configured options and the vehicle's
	 * status, registers arrival detection, fills the text fields, starts the resend timer and
	 * movement detection, and finally calls Ouvre.
	 */
	public final void Arriver_Appel(HashMap<?, ?> pHashMap_InfoDome, final HashMap<?, ?> hmVariable) {
		try {
			CleanUp();
		} catch(Exception ex) {}
		if (objGlobal.objMain != null) {
	    	objGlobal.objMain.runOnUiThread(new Runnable(){
	    		public void run(){
	    			try {
	    				Ferme_Popup();
	    				// All elapsed-minute calculations are measured from this uptime value.
	    				m_lngElapsedRealtime_Reception_Appel = SystemClock.elapsedRealtime();
	    				m_lngAppel_ID = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Appel_ID, 0).intValue();
						// Publishes the active call ID globally for code outside this class.
						objGlobal.lngAppel_ID_En_Cours = m_lngAppel_ID;
						m_dblType_Appel = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Type_Appel, 0).intValue();
						boolean bolDonne_Par_Centrale = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Donne_Par_Centrale, false);
						boolean bolActive_Verification_Mouvement = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Active_Verification_Mouvement_Appel, false);
						double dblMontant_Taximetre = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Montant_Taximetre, 0D);
						// -1 is the default meaning no meter amount, which shows "---".
						double dblMontant_Taximetre_Virtuel = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Montant_Taximetre_Virtuel, -1D);
						// Server-side seconds already elapsed; added to local time in every minute
						// calculation.
						m_lngNombre_Seconde_Depuis_Appel_Donne = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Nombre_Seconde_Depuis_Appel_Donne, 0).intValue();
						m_lngNombre_Seconde_Depuis_Arrive_Chez_Client = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Nombre_Seconde_Depuis_Arrive_Chez_Client, -1).intValue(); 
						// If the server says the vehicle already arrived, the arrival reference is
						// the reception time, so minutes since arrival add local time to the
						// server's count.
						if (m_lngNombre_Seconde_Depuis_Arrive_Chez_Client != -1) m_lngElapsedRealtime_Arrive_Chez_Client = m_lngElapsedRealtime_Reception_Appel;
						m_lngNombre_Seconde_Depuis_Client_A_Bord = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Nombre_Seconde_Depuis_Client_A_Bord, -1).intValue(); 
						if (m_lngNombre_Seconde_Depuis_Client_A_Bord != -1) m_lngElapsedRealtime_Client_A_Bord = m_lngElapsedRealtime_Reception_Appel;
						// Example: civic "12", street "Main", city "Town" gives "12 Main, Town";
						// an empty civic and city with street "Pickup" gives " Pickup, ".
						m_strAdresse = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Civic,"") + " " + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Adresse,"") + ", " + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Ville,"");
						m_strAdresse_Destination = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Adresse_Destination, "");
						m_dblAdresse_Latitude_Destination = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Adresse_Latitude_Destination, 0D);
						m_dblAdresse_Longitude_Destination = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Adresse_Longitude_Destination, 0D);
						m_bolPeut_Remettre_Appel = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Peut_Remettre_Appel, false);
						m_bolTrop_de_Remise_Appel = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Trop_de_Remise_Appel, false);
						m_bolStatut_Option_Appel = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Statut_Option_Appel, false);
						m_bolDesactive_Option_Blocage_Crochet_Vert = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Desactive_Option_Blocage_Crochet_Vert, false);
						m_bolDemander_Montant_Argent_Chauffeur = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Demander_Montant_Argent_Chauffeur, false);
						m_bolNoLoad = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.NoLoad, false);
						final boolean bolPermet_Jumelage = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Permet_Jumelage, false);
						dblAdresse_Latitude = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Adresse_Latitude, 0D);
						dblAdresse_Longitude = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Adresse_Longitude, 0D);
						int intDelai_Restant_Remise_Appel_Ouvert = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Delai_Restant_Remise_Appel_Ouvert, 0);
						m_objStatut_du_Vehicule = (clsEnum.eType_Statut_du_Vehicule) clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Statut_du_Vehicule, clsEnum.eType_Statut_du_Vehicule.Non_Distribue);
						// The status read from the map may be null; fall back to the undistributed
						// status so later equals calls cannot fail.
						if (m_objStatut_du_Vehicule == null) m_objStatut_du_Vehicule = clsEnum.eType_Statut_du_Vehicule.Non_Distribue;
						if (m_bolNoLoad) {
							// An unloaded call shows the withdraw image on the cancel button;
							// btnCancel_onClick acts on the same flag.
							objExtend.findViewById(R.id.btnCancel).setBackgroundResource(R.drawable.bouton_retire_canceller_porte);
						} else {
							objExtend.findViewById(R.id.btnCancel).setBackgroundResource(R.drawable.bouton_canceller_porte);
						}
						// Pas a la residence
						if (!objGlobal.objConfig.Vehicule_Option_Bouton_Appel_Crochet_Vert_Seulement_Apres_Arrive_Client || (m_strAdresse.equals(" Pickup, "))) {
							// OK is allowed right away when arrival need not come first or the
							// address is the pickup form.
							m_bolPeut_Appuyer_Sur_OK = true;
						}
						objExtend.findViewById(R.id.frame_Compteur_Virtuel).setVisibility(View.GONE);
						// Example under a locale that prints a dot: 12.5 becomes "12.50", then
						// "12,50$".
						if (dblMontant_Taximetre_Virtuel == -1) {
							((TextView) objExtend.findViewById(R.id.txtTaximetre)).setText("---");
						} else {
							((TextView) objExtend.findViewById(R.id.txtTaximetre)).setText(String.format("%.2f", dblMontant_Taximetre_Virtuel).replace(".", ",") + "$");
						}
						// Preparation du bouton de montant que le client doit payer
						if (m_bolDemander_Montant_Argent_Chauffeur) {
							// The fare must be entered: the money button is shown, and the meter
							// frame too when the call meter option is on.
							objExtend.findViewById(R.id.btnArgent).setVisibility(View.VISIBLE);
							// A meter amount already known from the server stops Update_Delais
							// from toggling the money button.
							if (dblMontant_Taximetre != 0) m_bolSkip_Verification_Bouton_Argent = true;
							// The button is enabled at once only when no amount exists yet and the
							// option allows entry before boarding.
							if (dblMontant_Taximetre == 0 && objGlobal.objConfig.Active_Bouton_Argent_Avant_Client_A_Bord) {
								objExtend.findViewById(R.id.btnArgent).setEnabled(true);
							} else {
								objExtend.findViewById(R.id.btnArgent).setEnabled(false);
							}
							if (objGlobal.objConfig.Vehicule_Option_Active_Compteur_Virtuel_Appel) objExtend.findViewById(R.id.frame_Compteur_Virtuel).setVisibility(View.VISIBLE);
							objExtend.findViewById(R.id.btnJumelage).setEnabled(true);
						} else {
							// No fare needed: the money button is hidden and skipped, and when
							// pairing is allowed the pairing button takes its place.
							objExtend.findViewById(R.id.btnArgent).setVisibility(View.INVISIBLE);
							objExtend.findViewById(R.id.btnArgent).setEnabled(false);
							m_bolSkip_Verification_Bouton_Argent = true;
							if (bolPermet_Jumelage) {
								objExtend.findViewById(R.id.btnArgent).setVisibility(View.GONE);
								objExtend.findViewById(R.id.btnJumelage).setVisibility(View.VISIBLE);
								objExtend.findViewById(R.id.btnJumelage).setEnabled(true);
							}
						}
						
						// Embark/disembark mode: arrived shows an enabled embark button, on board
						// shows an enabled disembark button and resumes or restarts the meter, any
						// other status shows a disabled embark button.
						if (objGlobal.objConfig.Vehicule_Option_Bouton_Embarquement_Debarquement_Client) {
							if (m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Arrive_Chez_Client)) {
								objExtend.findViewById(R.id.btnDebarquement_Client).setVisibility(View.GONE);
								objExtend.findViewById(R.id.btnEmbarquement_Client).setVisibility(View.VISIBLE);
								objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(true);
								objExtend.findViewById(R.id.btnJumelage).setEnabled(false);
							} else if (m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Client_A_Bord)) {
								objExtend.findViewById(R.id.btnEmbarquement_Client).setVisibility(View.GONE);
								objExtend.findViewById(R.id.btnDebarquement_Client).setVisibility(View.VISIBLE);
								objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(true);
								if (dblMontant_Taximetre == 0) objExtend.findViewById(R.id.btnArgent).setEnabled(true);
								objExtend.findViewById(R.id.btnJumelage).setEnabled(true);
								if (objGlobal.objConfig.Vehicule_Option_Active_Compteur_Virtuel_Appel || (objGlobal.objConfig.Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel && m_bolDemander_Montant_Argent_Chauffeur)) {
									// Il ne faut pas relancer le compteur si l'id est le meme et qu'il a ete envoyer une premier fois.
									if (objGlobal.objMain.objCompteur_Virtuel_Appel.isThread_Running() && objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID) {
										// The meter is already running for this call, so it is
										// only unpaused instead of being reset.
										if (objGlobal.objMain.objCompteur_Virtuel_Appel.getPause()) objGlobal.objMain.objCompteur_Virtuel_Appel.setPause(false); 
									} else {
										objGlobal.objMain.objCompteur_Virtuel_Appel.Reset_Et_Demarre_Compteur(m_lngAppel_ID);
									}
								}
							} else {
								objExtend.findViewById(R.id.btnDebarquement_Client).setVisibility(View.GONE);
								objExtend.findViewById(R.id.btnEmbarquement_Client).setVisibility(View.VISIBLE);
								objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(false);
								objExtend.findViewById(R.id.btnJumelage).setEnabled(false);
							}
						} else {
							// Without embark/disembark buttons the resend button is shown instead.
							objExtend.findViewById(R.id.btnRemise_Appel).setVisibility(View.VISIBLE);
						}
						
						if (objGlobal.objConfig.Vehicule_Option_Bouton_Arrive_Chez_Client) {
							// The arrival-button option makes OK wait for arrival by default.
							m_bolPeut_Appuyer_Sur_OK = false;
							// The arrival button replaces OK while the vehicle is undistributed or
							// on its way, when the call option is on and either blocking is active
							// or a resend window remains.
							if (m_bolStatut_Option_Appel && (!m_bolDesactive_Option_Blocage_Crochet_Vert  || intDelai_Restant_Remise_Appel_Ouvert > 0)) {
								if (m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Non_Distribue) || m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.En_Direction)) {
									objExtend.findViewById(R.id.btnOK).setVisibility(View.GONE);
									objExtend.findViewById(R.id.btnArrive_Client).setVisibility(View.VISIBLE);
									// No coordinates means GPS cannot detect arrival, so the timed
									// fallback in Update_Delais is turned on.
									if (dblAdresse_Latitude == 0) m_bolForce_Peut_Arriver_Chez_Client = true; else m_bolForce_Peut_Arriver_Chez_Client = false;
								} else {
									objExtend.findViewById(R.id.btnArrive_Client).setVisibility(View.GONE);
									objExtend.findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
								}
							} else {
								// Otherwise OK is shown and allowed immediately.
								objExtend.findViewById(R.id.btnArrive_Client).setVisibility(View.GONE);
								objExtend.findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
								m_bolPeut_Appuyer_Sur_OK = true;
							}
						} else {
							// Dans le cas où il n'est pas demander le bouton d'arriver chez client
							if (m_bolStatut_Option_Appel) {
								// Without an arrival button, cancelling is allowed and phoning
								// waits for arrival only when coordinates exist for GPS detection.
								m_bolPeut_Cancelle_Appel = true;
								// La condition pour pouvoir appeller avant ou apres le bouton client arrive chez client
								if (objGlobal.objConfig.Vehicule_Option_Telephone_Appel_Seulement_Apres_Arrive_Chez_Client && dblAdresse_Latitude != 0) m_bolPeut_Telephone = false;
								else m_bolPeut_Telephone = true;
							}
						}
						
						// Le vehicule est deja arrive chez le client
						if (m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Arrive_Chez_Client)) {
							// A vehicle already at the client may cancel and phone; OK starts
							// disabled and waits for the timing logic.
							m_bolPeut_Cancelle_Appel = true;
							m_bolPeut_Telephone = true;
							objExtend.findViewById(R.id.btnOK).setEnabled(false);
							if (objGlobal.objConfig.Vehicule_Option_Telephone_Appel_Seulement_Apres_Arrive_Chez_Client) objExtend.findViewById(R.id.btnPhone).setEnabled(true);
							if (objGlobal.objConfig.Vehicule_Option_Bouton_Appel_Crochet_Vert_Seulement_Apres_Arrive_Client) m_bolPeut_Appuyer_Sur_OK = true;
						}
						
						// A call without the option overrides the permissions granted above.
						if (!m_bolStatut_Option_Appel) {
							m_bolPeut_Cancelle_Appel = false;
							m_bolPeut_Telephone = false;
						}
						
						if (dblAdresse_Latitude != 0) {
							// Preparation au locationchanged
							m_objLocation_Adresse = new Location("Map");
							m_objLocation_Adresse.setLatitude(dblAdresse_Latitude);
							m_objLocation_Adresse.setLongitude(dblAdresse_Longitude);
							
							// Arrival detection: each location update checks the distance to the
							// pickup until the latch is set.
							objGlobal.objMain.setonLocationChanged(new prjTaxiActivity.ionLocationChanged() {
								public void onLocationChanged(Location location) {
									try {
										// Runs once per active, unfinished call; the latch stops
										// repeated arrival actions on later fixes.
										if (!m_bolStatut_Vehicule_Arrive_Chez_Client_Fait && m_lngAppel_ID != -1 && m_objLocation_Adresse != null && !m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Termine)) {
											// Statut arrivee chez le client
											if (clsUtils.Metres_Entre_2_Location(location, m_objLocation_Adresse) <= objGlobal.objConfig.Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive) {
												// Latched before the actions below so a failure in
												// them does not make later fixes repeat the check.
												m_bolStatut_Vehicule_Arrive_Chez_Client_Fait = true;
												// Verifie si il possible d'annuler l'appel seulement dans le cercle
												if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Dans_Le_Cercle && !m_bolStatut_Option_Appel) {
													// With cancel limited to the circle and no call
													// option, entering the circle is what grants
													// cancelling.
													m_bolPeut_Cancelle_Appel = true;
												}
												// Si le bouton arrive chez client est permis
												
												if (objGlobal.objConfig.Vehicule_Option_Bouton_Arrive_Chez_Client && !objGlobal.objConfig.Vehicule_Option_Appel_Active_Arrive_Client_Automatiquement) {
													objExtend.findViewById(R.id.btnArrive_Client).setEnabled(true);
												} else {
													if (!objGlobal.objConfig.Vehicule_Option_Bouton_Arrive_Chez_Client || objGlobal.objConfig.Vehicule_Option_Appel_Active_Arrive_Client_Automatiquement) {
														// An on-board status is never moved back to arrived.
														if (m_objStatut_du_Vehicule != clsEnum.eType_Statut_du_Vehicule.Client_A_Bord) {
															m_objStatut_du_Vehicule = clsEnum.eType_Statut_du_Vehicule.Arrive_Chez_Client;
															objGlobal.g_objCommunication_Serveur.Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel(m_lngAppel_ID, m_objStatut_du_Vehicule);
														}
														if (objGlobal.objConfig.Vehicule_Option_Bouton_Embarquement_Debarquement_Client && m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Arrive_Chez_Client)) {
															objExtend.findViewById(R.id.btnDebarquement_Client).setVisibility(View.GONE);
															objExtend.findViewById(R.id.btnEmbarquement_Client).setVisibility(View.VISIBLE);
															objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(true);
														}
													}
													if (objGlobal.objConfig.Vehicule_Option_Appel_Active_Arrive_Client_Automatiquement && m_objStatut_du_Vehicule != clsEnum.eType_Statut_du_Vehicule.Client_A_Bord) {
														Arrive_Chez_Client();
													}
												}
												// Arriving at the pickup ends movement detection for
												// this call.
												objGlobal.objDetection_Mouvement_Avant_Reprise_Appel.Stop(m_lngAppel_ID);
											}
										}
									} catch(Exception ex) {
										clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
									}
								}
							});
							// Runs the new listener at once with the last known fix, so a vehicle
							// already at the address is detected without waiting for the next
							// update.
							if (objGlobal.objMain.LocationChanged_Handler != null && objGlobal.objMain.getLastKnownLocation() != null) {
								objGlobal.objMain.LocationChanged_Handler.onLocationChanged(objGlobal.objMain.getLastKnownLocation());
							}
						} else {
							// No coordinates: any listener from the previous call is removed.
							objGlobal.objMain.setonLocationChanged(null);
						}
						
						((TextView) objExtend.findViewById(R.id.txtAdresseAppel)).setText(m_strAdresse);
						
						// Shows "-= Aucune =-" when there is no remark; an apartment is put in
						// front with "#", for example apartment "4B" and remark "Ring" give "#4B
						// Ring".
						if (clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Remarque, "").isEmpty()) {
							((TextView) objExtend.findViewById(R.id.txtRemarque)).setText("-= Aucune =-");
						} else {
							((TextView) objExtend.findViewById(R.id.txtRemarque)).setText(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Remarque, ""));
						}
						if (!clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Appartement, "").isEmpty()) {
							((TextView) objExtend.findViewById(R.id.txtRemarque)).setText("#" + clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.Appartement, "") + " " + ((TextView) objExtend.findViewById(R.id.txtRemarque)).getText());
						}
						String strDate = "";
						String strHeure = "";
						// Extrait de l'information de l'appel
						try {
							// A missing or unparsable date leaves dtHeure_A_Afficher null, which
							// blanks the date and time and hides the minutes label.
							dtHeure_A_Afficher = clsUtils.Converti_DateHeure(clsUtils.Recupere_Variable(hmVariable, eListe_Variable_Repartition.DateHeure_Prise_Appel, ""));
						} catch(Exception ignore) { }
						if (dtHeure_A_Afficher != null) {
							// Date.getYear() returns years since 1900, so (value − 100) + 2000
							// equals value + 1900; month and day are zero-padded, a month index of
							// 2 giving "03".
							strDate = (dtHeure_A_Afficher.getYear() - 100) + 2000 + "-";
							if (dtHeure_A_Afficher.getMonth() + 1 < 10) strDate = strDate + "0";
							strDate = strDate + (dtHeure_A_Afficher.getMonth() + 1) + "-";
							if (dtHeure_A_Afficher.getDate() < 10) strDate = strDate + "0";
							strDate = strDate + dtHeure_A_Afficher.getDate();
						}
						if (dtHeure_A_Afficher != null) {
							// Hours and minutes are zero-padded, for example 9:05.
							if (dtHeure_A_Afficher.getHours() < 10) strHeure = strHeure + "0";
							strHeure = strHeure + dtHeure_A_Afficher.getHours() + ":";
							if (dtHeure_A_Afficher.getMinutes() < 10) strHeure = strHeure + "0";
							strHeure = strHeure + dtHeure_A_Afficher.getMinutes();
						}
						// With the config option on, the call number replaces the date.
						if (objGlobal.objConfig.Affiche_Appel_ID_Dans_Appel) {
							((TextView) objExtend.findViewById(R.id.txtDateAppel)).setText("# appel " + m_lngAppel_ID);
						} else {
							((TextView) objExtend.findViewById(R.id.txtDateAppel)).setText(strDate);
						}
						((TextView) objExtend.findViewById(R.id.txtHeureAppel)).setText(strHeure);
						
						// Affichage de la position
						if (dblAdresse_Latitude != 0 && dblAdresse_Longitude != 0) {
							Afficher_Position(dblAdresse_Latitude, dblAdresse_Longitude);
						}
						
						// Turns on the phone checks in Update_Delais for this call.
						m_bolVerifie_Si_Peut_Telephone = true;
						
						// Resend allowed: both resend buttons are enabled and a timer from the
						// previous call is interrupted before a new one is started.
						if (m_bolPeut_Remettre_Appel) {
							objExtend.findViewById(R.id.btnRemise_Appel).setBackgroundResource(R.drawable.bouton_boomrang);
							objExtend.findViewById(R.id.btnRemise_Appel).setEnabled(true);
							objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setBackgroundResource(R.drawable.bouton_boomrang);
							objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setEnabled(true);
							
							if (m_objThread_Desactive_Remise_Appel != null) {
								try {
									m_objThread_Desactive_Remise_Appel.interrupt();
								} catch(Exception ex) {
									clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
								}
							}
							
							// A positive number of remaining seconds starts a timer that disables
							// resending when the window closes; 0 leaves the buttons enabled.
							if (intDelai_Restant_Remise_Appel_Ouvert > 0) {
								m_objThread_Desactive_Remise_Appel = new Thread(new Desactive_Remise_Appel_Thread(intDelai_Restant_Remise_Appel_Ouvert));
								m_objThread_Desactive_Remise_Appel.start();
							}
							
						} else if (m_bolTrop_de_Remise_Appel) {
							objExtend.findViewById(R.id.btnRemise_Appel).setEnabled(true); // Pour qu'il puisse cliquer dessus et avoir la raison de blocage par message
							objExtend.findViewById(R.id.btnRemise_Appel).setBackgroundResource(R.drawable.bouton_boomerang_desactive);
							objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setEnabled(true); // Pour qu'il puisse cliquer dessus et avoir la raison de blocage par message
							objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setBackgroundResource(R.drawable.bouton_boomerang_desactive);
							
						} else {
							// Resend not allowed: both buttons are disabled.
							objExtend.findViewById(R.id.btnRemise_Appel).setEnabled(false);
							objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setEnabled(false);
						}
						
						// The destination button is shown only when a destination address exists.
						if (!m_strAdresse_Destination.isEmpty()) {
							objExtend.findViewById(R.id.btnDirection_3D_Destination).setVisibility(View.VISIBLE);
						} else {
							objExtend.findViewById(R.id.btnDirection_3D_Destination).setVisibility(View.GONE);
						}
						
						// Movement detection starts only for calls not given by the dispatch
						// center, not already arrived, whose address is neither the pickup form
						// nor starts with a specific code prefix, and which were given recently
						// enough. Example: 5 verification minutes requires at most 300 seconds
						// since the call was given.
						if (bolActive_Verification_Mouvement && !bolDonne_Par_Centrale && !m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Arrive_Chez_Client) && !m_strAdresse.contains("Pickup") && !m_strAdresse.startsWith("Code 1047") && objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Minute_Verification > 0 && m_lngNombre_Seconde_Depuis_Appel_Donne <= (objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Minute_Verification * 60)) {
							double dblDelai_Declenchement_Popup = 0;
							// The popup delay falls back to the verification minutes when no
							// positive popup delay is set.
							if (objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Minute_Popup > 0) {
								dblDelai_Declenchement_Popup = objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Minute_Popup;
							} else {
								dblDelai_Declenchement_Popup = objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Minute_Verification;
							}
							objGlobal.objDetection_Mouvement_Avant_Reprise_Appel.Start(	m_lngAppel_ID, 
																							objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Minute_Verification,
																							dblDelai_Declenchement_Popup,
																							clsUtils.Cree_Location(objGlobal.objMain.getLocation_SIV()),
																							objGlobal.objConfig.Detection_Non_Mouvement_Nombre_Metre);
						}
						
						// Shown last, once every field and button state is set.
						Ouvre();
	    			} catch(Exception ex) {
	    				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	    			}
	    		}
	    	});
		}
	}
	
	/**
	 * Refresh loop: calls Update_Delais, then sleeps 5 seconds, until shutdown or until the sleep
	 * throws, which is how an interrupt from Ouvre or Close ends it.
	 */
	private static class Update_Delais_Thread extends Thread {
		 public void run() {
			 
			 while (!objGlobal.bolShutdown) {
				 clsAppel.Update_Delais();
				 try {
					 clsUtils.Sleep(5000);
				 } catch(Exception ex) {
					 break;
				 }
			 }
			 
		 }
	}
	
	/**
	 * One-shot timer that disables both resend buttons after the given number of seconds. If the
	 * sleep throws, as on interrupt from a new call or Close, it returns without touching the
	 * buttons.
	 */
	private static class Desactive_Remise_Appel_Thread extends Thread {
		 private int m_intNombre_Seconde = 0;
		 public Desactive_Remise_Appel_Thread(int intNombre_Seconde) {
			 super();
			 m_intNombre_Seconde = intNombre_Seconde;
		 }
		 public void run() {
			 
			 try {
				 // Seconds to milliseconds, for example 45 gives 45000.
				 clsUtils.Sleep(m_intNombre_Seconde * 1000);
			 } catch(Exception ex) {
				 return;
			 }
			 
			 try {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
			 				objExtend.findViewById(R.id.btnRemise_Appel).setEnabled(false);
			 				objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setEnabled(false);
		    			} catch(Exception ex) {}
		    		}
		    	});
			 } catch(Exception ex) {
				 clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			 }
			 
		 }
	}

	/**
	 * Holds the OK button disabled for the given seconds, polling every 100 ms and turning it off
	 * again if anything enables it, then enables it. An interrupt makes Thread.sleep throw and the
	 * thread returns without enabling.
	 */
	private static class Desactive_Ferme_Appel_Thread extends Thread {
		 private int m_intNombre_Seconde = 0;
		 private Date dtDebut = new Date();
		 public Desactive_Ferme_Appel_Thread(int intNombre_Seconde) {
			 super();
			 m_intNombre_Seconde = intNombre_Seconde;
		 }
		 public void run() {
 			 
			 try {
				 // The start time is taken again when the thread runs, so time spent before
				 // start() does not count.
				 dtDebut = new Date();
			 } catch(Exception ex) {
				 clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				 return;
			 }
			 
			 // Attente du delai
			 try {
				 
				 // Cast to clsButton to use its getEnabled accessor during polling.
				 final clsButton btnOK = ((clsButton) objExtend.findViewById(R.id.btnOK));
				 
				 // Whole elapsed seconds; with 3 the loop runs until 3 full seconds have passed.
				 while (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dtDebut.getTime()) < m_intNombre_Seconde) {
				 	if (btnOK.getEnabled()) {
					 	objGlobal.objMain.runOnUiThread(new Runnable(){
				    		public void run(){
				    			try {
				    				btnOK.setEnabled(false);
				    			} catch(Exception ex) {}
				    		}
				    	});
				 	}
				 	Thread.sleep(100);
				 }
				 
			 } catch(Exception ex) {
				 return;
			 }
			 
			 // Activation finale du bouton
			 try {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
			 				objExtend.findViewById(R.id.btnOK).setEnabled(true);
		    			} catch(Exception ex) {}
		    		}
		    	});
			 } catch(Exception ex) {
				 clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			 }
			 
		 }
	}

	/**
	 * One-shot timer that enables the disembark button after the given seconds; an interrupt
	 * during the sleep ends it without enabling.
	 */
	private static class Active_Bouton_Debarquement_Thread extends Thread {
		 private int m_intNombre_Seconde = 0;
		 public Active_Bouton_Debarquement_Thread(int intNombre_Seconde) {
			 super();
			 m_intNombre_Seconde = intNombre_Seconde;
		 }
		 public void run() {
			 
			 try {
				 clsUtils.Sleep(m_intNombre_Seconde * 1000);
			 } catch(Exception ex) {
				 return;
			 }
			 
			 try {
			    objGlobal.objMain.runOnUiThread(new Runnable(){
		    		public void run(){
		    			try {
			 				objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(true);
		    			} catch(Exception ex) {}
		    		}
		    	});
			 } catch(Exception ex) {
				 clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			 }
			 
		 }
	}

	/**
	 * Records arrival at the client. It keeps the first arrival time, swaps the arrival button for
	 * OK, sends the status once, grants phone permission, enables embarking, sets up the cancel
	 * window when cancel depends on arrival, and stops movement detection. It is called from the
	 * arrival button and from automatic GPS detection.
	 */
	private void Arrive_Chez_Client() {
		try {
			
			// Only the first arrival is timed; a later call keeps the earlier reference.
			if (m_lngElapsedRealtime_Arrive_Chez_Client <= 0) {
				m_lngElapsedRealtime_Arrive_Chez_Client = SystemClock.elapsedRealtime();
				m_lngNombre_Seconde_Depuis_Arrive_Chez_Client = 0L;
			}
					
			// Permet l'activation du bouton vert apres le bouton Arrive Chez client si l'option de blocage est active
			if (!objGlobal.objConfig.Vehicule_Option_Bouton_Arrive_Chez_Client || m_bolDesactive_Option_Blocage_Crochet_Vert) {
				// OK becomes allowed here only when no arrival button is used or blocking is
				// disabled; otherwise the timing logic in Update_Delais decides.
				m_bolPeut_Appuyer_Sur_OK = true;
			}
			
			if (objExtend.findViewById(R.id.btnArrive_Client) != null) objExtend.findViewById(R.id.btnArrive_Client).setEnabled(false);
			
			if (objExtend.findViewById(R.id.btnArrive_Client) != null) objExtend.findViewById(R.id.btnArrive_Client).setVisibility(View.GONE);
			if (objExtend.findViewById(R.id.btnOK) != null) objExtend.findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
			// The status is sent only when it changes, so repeated arrivals do not resend it.
			if (m_objStatut_du_Vehicule != clsEnum.eType_Statut_du_Vehicule.Arrive_Chez_Client) {
				m_objStatut_du_Vehicule = clsEnum.eType_Statut_du_Vehicule.Arrive_Chez_Client;
				objGlobal.g_objCommunication_Serveur.Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel(m_lngAppel_ID, m_objStatut_du_Vehicule);
			}
			// Active le telephone si l'appel telephonique est permis
			if (objGlobal.objConfig.Appel_Telephonique_Actif) {
				// Without the phone-after-arrival rule the button is enabled directly and the
				// periodic checks are stopped so they do not disable it.
				if (!objGlobal.objConfig.Vehicule_Option_Telephone_Appel_Seulement_Apres_Arrive_Chez_Client && objExtend.findViewById(R.id.btnPhone) != null) {
					m_bolVerifie_Si_Peut_Telephone = false;
					objExtend.findViewById(R.id.btnPhone).setEnabled(true);
				}
				m_bolPeut_Telephone = true;
				
			}
			if (objExtend.findViewById(R.id.btnEmbarquement_Client) != null) objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(true);
			// Permet l'annulation a la suite de l'arrivee chez le client
			if (!objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone && objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Arrive_Chez_Client) {
				// The window is set from the current minute only if cancel is not already enabled.
				// Example: arrival at minute 7, delay 3, maximum 10 gives minutes 10 and 17. The
				// arrival branch of Update_Delais uses minutes since arrival and the config values
				// instead of these fields.
				if (!objExtend.findViewById(R.id.btnCancel).isEnabled()) {
					Long lngTemps_Ecoule = (((SystemClock.elapsedRealtime() - m_lngElapsedRealtime_Reception_Appel) / 1000) + m_lngNombre_Seconde_Depuis_Appel_Donne) / 60;
			    	m_lngNombre_Minutes_Attente_Pour_Annulation = lngTemps_Ecoule + objGlobal.objConfig.intDelais_Attente_Cancel_Appel;
			    	m_intDelais_Attente_Cancel_Appel_Maximum = lngTemps_Ecoule + objGlobal.objConfig.intDelais_Attente_Cancel_Appel_Maximum;
				}
				m_bolPeut_Cancelle_Appel = true;
			}
			// Arrival ends movement detection for this call.
			objGlobal.objDetection_Mouvement_Avant_Reprise_Appel.Stop(m_lngAppel_ID);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
	}
	
	/**
	 * Returns true after opening the amount prompt when the money button is visible and enabled;
	 * the close methods then stop so the fare is entered first. Unloaded calls and errors return
	 * false.
	 */
	public Boolean Verifie_Demande_Argent() {
		try {
			if (m_bolNoLoad) return false;
			if (objExtend.findViewById(R.id.btnArgent).getVisibility() == View.VISIBLE && ((clsButton) objExtend.findViewById(R.id.btnArgent)).getEnabled()) {
				objExtend.findViewById(R.id.btnArgent).performClick();
				return true;
			}
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		return false;
	}
	
	/**
	 * Shows OK in place of the arrival button; a positive delay in seconds starts a timer that
	 * keeps OK disabled that long, 0 or less enables it at once. A previous timer is interrupted
	 * first.
	 */
	public void Active_Bouton_Ferme_Appel(int intDelais) {
		try {
			if (objExtend.findViewById(R.id.btnArrive_Client) != null) objExtend.findViewById(R.id.btnArrive_Client).setVisibility(View.GONE);
			if (objExtend.findViewById(R.id.btnOK) != null) objExtend.findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
			if (m_objThread_Delai_Active_Bouton_Ferme_Appel != null) {
				try {
					m_objThread_Delai_Active_Bouton_Ferme_Appel.interrupt();
				} catch(Exception ex) {
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
				}
			}
			if (intDelais > 0) {
				m_objThread_Delai_Active_Bouton_Ferme_Appel = new Thread(new Desactive_Ferme_Appel_Thread(intDelais));
				m_objThread_Delai_Active_Bouton_Ferme_Appel.start();
			} else {
				objGlobal.objMain.runOnUiThread(new Runnable(){
					public void run(){
						objExtend.findViewById(R.id.btnOK).setEnabled(true);
					}
				});
			}
		}catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
	}
	
	/**
	 * Marks the client as on board. It is ignored when there is no call or it is finished. It
	 * turns off cancel and phone, tells the server the call option is off, sends the status once,
	 * records the boarding time, starts or resumes the meter, swaps embark for disembark, and arms
	 * the money, pairing and disembark buttons.
	 */
	public void Set_Client_A_Bord() {
		if (m_lngAppel_ID == -1 || m_objStatut_du_Vehicule == clsEnum.eType_Statut_du_Vehicule.Termine) return;
		m_bolPeut_Cancelle_Appel = false;
		m_bolPeut_Telephone = false;
		// Tells the server the call option is now off for this call.
		objGlobal.g_objCommunication_Serveur.Envoi_Statut_Option_Appel(m_lngAppel_ID, false);
		objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(false);
		objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(false);
		objExtend.findViewById(R.id.btnPhone).setEnabled(false);
		objExtend.findViewById(R.id.btnCancel).setEnabled(false);
		if (m_objStatut_du_Vehicule != clsEnum.eType_Statut_du_Vehicule.Client_A_Bord) {
			m_objStatut_du_Vehicule = clsEnum.eType_Statut_du_Vehicule.Client_A_Bord;
			objGlobal.g_objCommunication_Serveur.Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel(m_lngAppel_ID, m_objStatut_du_Vehicule);
			// Only the first boarding is timed, for the money button delay in Update_Delais.
			if (m_lngElapsedRealtime_Client_A_Bord <= 0) {
				m_lngElapsedRealtime_Client_A_Bord = SystemClock.elapsedRealtime();
				m_lngNombre_Seconde_Depuis_Client_A_Bord = 0L;
			}
		}
		if (objGlobal.objConfig.Vehicule_Option_Active_Compteur_Virtuel_Appel || (objGlobal.objConfig.Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel && m_bolDemander_Montant_Argent_Chauffeur)) {
			// Il ne faut pas relancer le compteur si l'id est le meme et qu'il a ete envoyer une premier fois.
			if (objGlobal.objMain.objCompteur_Virtuel_Appel.isThread_Running() && objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID) {
				if (objGlobal.objMain.objCompteur_Virtuel_Appel.getPause()) objGlobal.objMain.objCompteur_Virtuel_Appel.setPause(false); 
			} else {
				objGlobal.objMain.objCompteur_Virtuel_Appel.Reset_Et_Demarre_Compteur(m_lngAppel_ID);
			}
		}
		
		objExtend.findViewById(R.id.btnEmbarquement_Client).setVisibility(View.GONE);
		objExtend.findViewById(R.id.btnDebarquement_Client).setVisibility(View.VISIBLE);
		
		// The money button is enabled now when it is allowed before boarding or when no
		// post-boarding delay is set; otherwise Update_Delais enables it later.
		if (objGlobal.objConfig.Active_Bouton_Argent_Avant_Client_A_Bord || objGlobal.objConfig.Delais_Bouton_Argent_Apres_Client_A_Bord <= 0) {
			objExtend.findViewById(R.id.btnArgent).setEnabled(true);
		}
		objExtend.findViewById(R.id.btnJumelage).setEnabled(true);
		if (objGlobal.objConfig.intDelai_Entre_Bouton_Embarquement_Debarquement > 0) {
			objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(false);
			// Minutes to seconds for the timer; a setting of 2 gives 120 seconds.
			m_objThread_Active_Bouton_Debarquement = new Thread(new Active_Bouton_Debarquement_Thread(objGlobal.objConfig.intDelai_Entre_Bouton_Embarquement_Debarquement * 60));
			m_objThread_Active_Bouton_Debarquement.start();
		} else {
			objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(true);
		}
		
	}

	/**
	 * Clears the map, then moves it to the point if the coordinates are within range. Example: a
	 * latitude of 95 leaves the map cleared and not moved.
	 */
	public static void Afficher_Position(Double dblLatitude, Double dblLongitude) {
		try {
			objGlobal.objMain.Clear_Map();
			// Verifie que les coordonnees sont valides
			if (dblLatitude < -90D || dblLatitude > 90D) return;
			if (dblLongitude < -180D || dblLongitude > 180D) return; 
			objGlobal.objMain.navigateToPoint(new LatLon(dblLatitude, dblLongitude), true, -1);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * The result of Ferme_Appel is ignored: if the money prompt intercepts, the call simply stays
	 * open.
	 */
	private void btnOK_onClick (){
		try {
			Ferme_Appel(false);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Two modes. For an unloaded call with the withdraw option, confirming turns the button back
	 * into a normal cancel, sets the call option and cancel flags and sends a withdrawal.
	 * Otherwise, with a cancel option on, confirming sends a cancellation and returns to the home
	 * menu. A result of 1 means confirmed.
	 */
	private void btnCancel_onClick() {
		try {
			
			if (m_bolNoLoad && objGlobal.objConfig.Vehicule_Option_Retire_Cancelle_Appel) {
				
				clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
					public void onClose(Integer intMessageBox_DialogResult) {
						try {
							if (intMessageBox_DialogResult == 1) {
								// Enabled state is checked again at confirmation time since
								// Update_Delais may have disabled the button while the box was
								// open.
								if(((clsButton) objExtend.findViewById(R.id.btnCancel)).getEnabled()) {
									objExtend.findViewById(R.id.btnCancel).setBackgroundResource(R.drawable.bouton_canceller_porte);
									m_bolNoLoad = false;
									m_bolStatut_Option_Appel = true;
									m_bolPeut_Cancelle_Appel = true;
									objGlobal.g_objCommunication_Serveur.Envoi_Retire_Cancelle_Appel_Porte(m_lngAppel_ID);
								}
							} else {
								// On refusal the button is set enabled.
								objExtend.findViewById(R.id.btnCancel).setEnabled(true);
							}
						} catch(Exception ex) {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}
				};
				clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Retire_Annuler_Appel), clsEnum.eType_Couleur_MessageBox.Gris, true, null, objRetourAction);
				
			} else if (objGlobal.objConfig.Vehicule_Option_Cancelle_Appel || objGlobal.objConfig.Vehicule_Option_Cancelle_Appel_Seulement_Apres_Avoir_Telephone) {
				
				clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
					public void onClose(Integer intMessageBox_DialogResult) {
						try {
							if (intMessageBox_DialogResult == 1) {
								if(((clsButton) objExtend.findViewById(R.id.btnCancel)).getEnabled()) {
									objGlobal.g_objCommunication_Serveur.Envoi_Cancelle_Appel_Porte(m_lngAppel_ID);
									modMenu_Demarrer.btnMenu_Accueil_onClick();
								}
							} else {
								objExtend.findViewById(R.id.btnCancel).setEnabled(true);
							}
						} catch(Exception ex) {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}
				};
				clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Annuler_Appel), clsEnum.eType_Couleur_MessageBox.Gris, true, null, objRetourAction);
				
			}
			
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Confirms, then stops movement detection, asks the server to put the call back and returns to
	 * the home menu. When resending is blocked or not allowed it shows the reason; in the
	 * not-allowed case it also disables both resend buttons.
	 */
	public void btnRemise_Appel_onClick() {
		try {
			
			if (m_bolPeut_Remettre_Appel) {
				clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
					public void onClose(Integer intMessageBox_DialogResult) {
						try {
							if (intMessageBox_DialogResult == 1) {
								// The button's enabled state is checked again because the resend
								// timer may have closed the window during the confirmation.
								if(((clsButton) objExtend.findViewById(R.id.btnRemise_Appel)).getEnabled()) {
									objGlobal.objDetection_Mouvement_Avant_Reprise_Appel.Stop(m_lngAppel_ID);
									objGlobal.g_objCommunication_Serveur.Envoi_Remise_Appel(m_lngAppel_ID);
									modMenu_Demarrer.btnMenu_Accueil_onClick();
								}
							} else {
								objExtend.findViewById(R.id.btnRemise_Appel).setEnabled(true);
								objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setEnabled(true);
							}
						} catch(Exception ex) {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}
				};
				clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Remise_Appel), clsEnum.eType_Couleur_MessageBox.Gris, true, null, objRetourAction);
			} else if (m_bolTrop_de_Remise_Appel) {	
				clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Trop_Remise_Appel), clsEnum.eType_Couleur_MessageBox.Rouge, false, false);
			} else {
				clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Ne_Peut_Pas_Remettre_Appel), clsEnum.eType_Couleur_MessageBox.Rouge, false, false);
				objExtend.findViewById(R.id.btnRemise_Appel).setEnabled(false);
				objDialog_Options_Supplementaires.findViewById(R.id.btnRemise_Appel).setEnabled(false);
			}
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	public void btnOptions_Supplementaires_onClick() {
		try {
			// The options dialog is shown resized to 500 × 500, matching the size given when it
			// was built.
			objDialog_Options_Supplementaires.show_And_Resize(500, 500);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Starts a camera scan for a coupon. A retry callback that calls this method again is
	 * registered first in case permission is requested. With permission, a ZXing scan opens with a
	 * prompt, camera index 1, a beep, the barcode image and a 30-second timeout, and its result is
	 * routed to Resultat_Scan_STL. Without permission the retry callback stays registered.
	 */
	public void btnScan_Coupon_Engagement_Qualite_STL_onClick() {
		try {
			objGlobal.objCallBackInterface_RequestCamera = new objGlobal.iSimple_callBackInterface() {
				public void onCallBack() {
					btnScan_Coupon_Engagement_Qualite_STL_onClick();
				}
				public void onCallBack(Object obj) {}
			};
			if (objGlobal.objMain.askForPermission(Manifest.permission.CAMERA, prjTaxiActivity.PERMISSIONS_REQUEST_CAMERA)) {
				IntentIntegrator integrator = new IntentIntegrator(objGlobal.objMain);
				integrator.setPrompt("Scanner un coupon \"Engagement qualit\u00e9 STL\"");
				integrator.setCameraId(1);
				integrator.setBeepEnabled(true); // Active le bip a la lecture du code
				integrator.setBarcodeImageEnabled(true);
				integrator.setTimeout(30000);
				objGlobal.Scan_Module = "Engagement qualit\u00e9 STL";
				objGlobal.objCallBackInterface_ScanQR = new objGlobal.iSimple_callBackInterface() {
					public void onCallBack(Object obj) {
						Resultat_Scan_STL((IntentResult) obj);	
					}
					public void onCallBack() {}
				};
				integrator.initiateScan();
				// Permission is granted, so the retry callback is removed.
				objGlobal.objCallBackInterface_RequestCamera = null;
			}
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Last amount entered in the prompt; Arrivee_Data_Imprimante prints it on the receipt.
	 */
	double dblMontant = 0;
	/**
	 * Opens the amount prompt with receipt printing requested.
	 */
	public void btnRecu() {
		try {
			Saisir_Montant_Argent(m_lngAppel_ID, true);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Asks for authentication and, when confirmed, opens a payment transaction for the current
	 * call. The options dialog is dismissed right after the request, without waiting for the
	 * answer; if the request itself throws, the method returns before dismissing.
	 */
	public void btnSEV() {
		try {
			objGlobal.objSEV.Valide_Authentification(new clsUtils.ionClose() {
				public void onClose(Integer intMessageBox_DialogResult) {
					if (intMessageBox_DialogResult == 1) {
						objGlobal.objSEV.Ouvre_Transaction(m_lngAppel_ID);
					}
				}
			});
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			return;
		}
		try {
	    	if (objDialog_Options_Supplementaires != null && objDialog_Options_Supplementaires.isShowing()) objDialog_Options_Supplementaires.dismiss();
	    } catch (Exception ignore) {}
	}
	
	/**
	 * Handles printer data from the server. It reads the receipt fields, with -5 as the default
	 * for numbers and "----" for the file number, updates the global driver name and prints using
	 * the last amount entered.
	 */
	public void Arrivee_Data_Imprimante(HashMap<?, ?> hmCommunication, HashMap<?, ?> hmConfiguration) {
		try {
			
			String strNom_Client = clsUtils.Recupere_Variable(hmConfiguration, eListe_Variable_Mode_Imprimante.Nom_Client, "");
			long lngNo_Client = clsUtils.Recupere_Variable(hmConfiguration, eListe_Variable_Mode_Imprimante.No_Client, -5).intValue();
			String strDepart_Adresse = clsUtils.Recupere_Variable(hmConfiguration, eListe_Variable_Mode_Imprimante.Depart_Adresse, "");
			String strArrive_Adresse_Destination = clsUtils.Recupere_Variable(hmConfiguration, eListe_Variable_Mode_Imprimante.Destination_Adresse, "");
			objGlobal.strChauffeur_Nom = clsUtils.Recupere_Variable(hmConfiguration, eListe_Variable_Mode_Imprimante.Nom_Chauffeur, "");
			String strNo_Dossier = clsUtils.Recupere_Variable(hmConfiguration, eListe_Variable_Mode_Imprimante.No_Dossier_Chauffeur, "----");
			long lngNo_Appel = clsUtils.Recupere_Variable(hmConfiguration, eListe_Variable_Mode_Imprimante.No_Appel, -5).intValue();
			long lngNo_PO = clsUtils.Recupere_Variable(hmConfiguration, eListe_Variable_Mode_Imprimante.PO, -5).intValue();
			
			modImprimante.Imprimer_Recu_Ceduleur_Dossier_Client(strNom_Client, lngNo_Client, dblMontant, strDepart_Adresse, strArrive_Adresse_Destination, objGlobal.strChauffeur_Nom, strNo_Dossier, lngNo_Appel, lngNo_PO);
			
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Phoning is offered only when the speed reported by navigationInfo is below 10. The button is
	 * disabled while the confirmation is open and re-enabled on refusal; on confirmation the
	 * request is sent and the status colors come back through Arriver_Statut_Appel_Telephonique.
	 */
	private void btnPhone_onClick() {
		try {
			if (objGlobal.objMain.navigationInfo.getSpeed() < 10) {
				objExtend.findViewById(R.id.btnPhone).setEnabled(false);
				clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
					public void onClose(Integer intMessageBox_DialogResult) {
						try {
							if (intMessageBox_DialogResult == 1) {
								objGlobal.g_objCommunication_Serveur.Envoi_Demande_Appel_Telephonique(m_lngAppel_ID);
							} else {
								objExtend.findViewById(R.id.btnPhone).setEnabled(true);
							}
						} catch(Exception ex) {
							clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						}
					}
				};
				clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Telephone_Client), clsEnum.eType_Couleur_MessageBox.Gris, true, null, objRetourAction);
			}
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Disables the embark button during confirmation; confirming calls Set_Client_A_Bord, refusing
	 * enables the button again.
	 */
	private void btnEmbarquement_Client_onClick(){
		try {
			objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(false); 
			clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
				public void onClose(Integer intMessageBox_DialogResult) {
					try {
						if (intMessageBox_DialogResult == 1) {
							Set_Client_A_Bord();
						} else {
							objExtend.findViewById(R.id.btnEmbarquement_Client).setEnabled(true);
						}
					} catch(Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			};
			clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Embarquement_Client), clsEnum.eType_Couleur_MessageBox.Gris, true, null, objRetourAction);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Confirming closes the call; if Ferme_Appel returns false because the money prompt opened,
	 * the disembark button is enabled again.
	 */
	private void btnDebarquement_Client_onClick(){
		try {
			objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(false); 
			clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
				public void onClose(Integer intMessageBox_DialogResult) {
					try {
						if (intMessageBox_DialogResult == 1) {
							if (!Ferme_Appel(false)) objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(true);
						} else {
							objExtend.findViewById(R.id.btnDebarquement_Client).setEnabled(true);
						}
					} catch(Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			};
			clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Debarquement_Client), clsEnum.eType_Couleur_MessageBox.Gris, true, null, objRetourAction);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Confirming records arrival. If OK is enabled at that point it is disabled and a short-lived
	 * thread enables it again after 1.5 seconds, unless that thread is interrupted. Refusing
	 * enables the arrival button again.
	 */
	private void btnArrive_Client_onClick(){
		try {
			objExtend.findViewById(R.id.btnArrive_Client).setEnabled(false); 
			clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
				public void onClose(Integer intMessageBox_DialogResult) {
					try {
						if (intMessageBox_DialogResult == 1) {
							Arrive_Chez_Client();
							if (objExtend.findViewById(R.id.btnOK).isEnabled()) {
								objExtend.findViewById(R.id.btnOK).setEnabled(false);
								new Thread(new Runnable(){
									public void run(){
										try {
											// Delai de 1.5sec pour activer le bouton
											clsUtils.Sleep(1500);
										} catch(InterruptedException ie) {
											return;
										}
										objGlobal.objMain.runOnUiThread(new Runnable(){
									    	public void run(){
											  objExtend.findViewById(R.id.btnOK).setEnabled(true);
											}
										});
									}
								}).start();
							}
						} else {
							objExtend.findViewById(R.id.btnArrive_Client).setEnabled(true);
						}
					} catch(Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			};
			clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Arrive_Chez_Client), clsEnum.eType_Couleur_MessageBox.Gris, true, null, objRetourAction);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	private void btnDirection_3D_onClick(){
		try {
			
			if (!m_strAdresse.isEmpty()) {
				if (objGlobal.objConfig.bolActive_Recherche_Adresse_Osmand) {
					if (dblAdresse_Latitude != 0) {
						objGlobal.objMain.Faire_Route(dblAdresse_Latitude, dblAdresse_Longitude);
						objGlobal.objMain.showCurrent_Destination();
					} else {
						objGlobal.objMain.ouvrirRecherche(m_strAdresse);
					}
				} else {
					try {
						String strURI_Base = "waze://?q=" + m_strAdresse;
						if (dblAdresse_Latitude != 0) {
							// Any comma in the coordinate text is replaced by a dot so the value
							// is a single number in the URI.
							strURI_Base = strURI_Base + "&ll=" + dblAdresse_Latitude.toString().replace(",", ".") + "," + dblAdresse_Longitude.toString().replace(",", ".");
						}
					    strURI_Base = strURI_Base + "&navigate=yes";
					    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strURI_Base));
						objGlobal.objMain.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Intent intent = null;
						if (dblAdresse_Latitude != 0 && objGlobal.objConfig.bolDirection_3D_Google_Ouvre_Avec_Latitude_Longitude) {
							intent = new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse("google.navigation:q=" + dblAdresse_Latitude.toString().replace(",", ".") + "," + dblAdresse_Longitude.toString().replace(",", ".")));
						} else {
							// Uri.encode keeps spaces, which are then turned into "+"; example:
							// "12 Main" becomes "12+Main".
							intent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("google.navigation:q=" + Uri.encode(m_strAdresse, " ").replace(" ", "+")));
						}
						objGlobal.objMain.startActivity(intent);
					}
				}
			}
			
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Long-press variant: always searches by address text in the app, and its Google fallback
	 * always uses the address, never the coordinates.
	 */
	private void btnDirection_3D_onLongClickListener(){
		try {
			
			if (!m_strAdresse.isEmpty()) {
				if (objGlobal.objConfig.bolActive_Recherche_Adresse_Osmand) {
					objGlobal.objMain.ouvrirRecherche(m_strAdresse);
				} else {
					try {
						String strURI_Base = "waze://?q=" + m_strAdresse;
						if (dblAdresse_Latitude != 0) {
							strURI_Base = strURI_Base + "&ll=" + dblAdresse_Latitude.toString().replace(",", ".") + "," + dblAdresse_Longitude.toString().replace(",", ".");
						}
					    strURI_Base = strURI_Base + "&navigate=yes";
					    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strURI_Base));
						objGlobal.objMain.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("google.navigation:q=" + Uri.encode(m_strAdresse, " ").replace(" ", "+")));
						objGlobal.objMain.startActivity(intent);
					}
				}
			}
			
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Same navigation chain as the pickup button, applied to the destination; in-app mode always
	 * searches the destination text.
	 */
	private void btnDirection_3D_Destination_onClick(){
		try {
			
			if (!m_strAdresse_Destination.isEmpty()) {
				if (objGlobal.objConfig.bolActive_Recherche_Adresse_Osmand) {
					objGlobal.objMain.ouvrirRecherche(m_strAdresse_Destination);
				} else {
					try {
						String strURI_Base = "waze://?q=" + m_strAdresse_Destination;
						if (m_dblAdresse_Latitude_Destination != 0) { // S'assure que l'adresse destination non null
							strURI_Base = strURI_Base + "&ll=" + m_dblAdresse_Latitude_Destination.toString().replace(",", ".") + "," + m_dblAdresse_Longitude_Destination.toString().replace(",", ".");
						}
					    strURI_Base = strURI_Base + "&navigate=yes";
					    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strURI_Base));
						objGlobal.objMain.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Intent intent = null;
						if (m_dblAdresse_Latitude_Destination != 0 && objGlobal.objConfig.bolDirection_3D_Google_Ouvre_Avec_Latitude_Longitude) {
							intent = new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse("google.navigation:q=" + m_dblAdresse_Latitude_Destination.toString().replace(",", ".") + "," + m_dblAdresse_Longitude_Destination.toString().replace(",", ".")));
						} else {
							intent = new Intent(android.content.Intent.ACTION_VIEW,
											Uri.parse("google.navigation:q=" + Uri.encode(m_strAdresse_Destination, " ").replace(" ", "+")));
						}
						objGlobal.objMain.startActivity(intent);
					}
				}
			}
			
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Confirming shows a cancellable waiting dialog and asks the server for a pairing number,
	 * which arrives in Arriver_Jumelage; refusing enables the button again.
	 */
	private void btnJumelage_onClick (){
		try {
			objExtend.findViewById(R.id.btnJumelage).setEnabled(false); 
			clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
				public void onClose(Integer intMessageBox_DialogResult) {
					try {
						if (intMessageBox_DialogResult == 1) {
							progressDlg_Jumelage = clsProgressDialog.show(objGlobal.objMain, "Jumelage", "Veuillez patienter pendant que nous g\u00e9n\u00e9rons le num\u00e9ro", true);
							progressDlg_Jumelage.setCancelable(true);
							objGlobal.g_objCommunication_Serveur.Envoi_Demande_Jumelage(m_lngAppel_ID);
						} else {
							objExtend.findViewById(R.id.btnJumelage).setEnabled(true);
						}
					} catch(Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
				}
			};
			clsUtils.Msgbox(clsUtils.GetString(R.string.Confirmation_Vouloir_Faire_Jumelage), clsEnum.eType_Couleur_MessageBox.Gris, true, null, objRetourAction);
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	private void txtRemarque_onClick() {
		try {
			LinearLayout m_LinearLayout_Global = (LinearLayout) objExtend.findViewById(R.id.mainframe);
			// Opens the full remark in a dialog sized to the main frame, passing 30 along with the
			// frame's width and height.
			clsOutils_Dialog.Ouvre_Dialog(m_LinearLayout_Global, ((TextView) objExtend.findViewById(R.id.txtRemarque)).getText().toString(), 30, m_LinearLayout_Global.getWidth(), m_LinearLayout_Global.getHeight());
	    } catch(Exception ex) {
	    	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	    }
	}
	
	private void frame_Compteur_Virtuel_onClick() {
		try {
			// Tapping the meter toggles pause, only for the current call's running meter with an
			// amount above 0.
			if (objGlobal.objMain.objCompteur_Virtuel_Appel.isThread_Running() && objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID && objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_Prix_Compteur() > 0) {
				if (objGlobal.objMain.objCompteur_Virtuel_Appel.getPause()) {
					objGlobal.objMain.objCompteur_Virtuel_Appel.setPause(false);
				} else {
					objGlobal.objMain.objCompteur_Virtuel_Appel.setPause(true);
				}
			}
	    } catch(Exception ex) {
	    	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	    }
	}
	
	private void frame_Compteur_Virtuel_onLongClick() {
		try {
			// A long press toggles the no-waiting-time mode of the current call's running meter.
			if (objGlobal.objMain.objCompteur_Virtuel_Appel.isThread_Running() && objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID) {
				if (objGlobal.objMain.objCompteur_Virtuel_Appel.getNoWaitingTime()) {
					objGlobal.objMain.objCompteur_Virtuel_Appel.setNoWaitingTime(false);
				} else {
					objGlobal.objMain.objCompteur_Virtuel_Appel.setNoWaitingTime(true);
				}
			}
	    } catch(Exception ex) {
	    	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	    }
	}
	
	private void btnArgent_onClick(){
		// Once pressed, Update_Delais stops changing the money button.
		m_bolSkip_Verification_Bouton_Argent = true;
		// A receipt is requested when the call type is not -1 and receipt printing is enabled.
		if (m_dblType_Appel != -1 && objGlobal.objConfig.Vehicule_Option_Imprimer_Recu) {
			Saisir_Montant_Argent(m_lngAppel_ID, true);
		} else {
			Saisir_Montant_Argent(m_lngAppel_ID, false);
		}
	}
	
	private void btnEnDirection_onClick() {
		try {
			// The in-direction screen opens either always or only when the client is on board,
			// depending on config.
			if (!objGlobal.objConfig.Active_EnDirection_Seulement_Si_ClientABord || m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Client_A_Bord)) {
				objGlobal.objEnDirection.Ouvre();
			}
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Closes the call only when OK is enabled or the client is on board. It stops the meter first
	 * and returns early if the money prompt opens. A forced close skips the server notice, and the
	 * home menu is shown only if this screen is the current content.
	 */
	public void Ferme_Appel_Si_Possible(Boolean bolForce) {
		
		try {
			
			objGlobal.objMain.objCompteur_Virtuel_Appel.Arrete_Compteur(m_lngAppel_ID);
			
			// Verification de la demande d'argent avant la fermeture de l'appel
			if (Verifie_Demande_Argent()) return;
			if (objExtend.findViewById(R.id.btnOK).isEnabled() || m_objStatut_du_Vehicule.equals(clsEnum.eType_Statut_du_Vehicule.Client_A_Bord)) {
				// N'envoie pas la fin d'appel si la fermeture est forcee
				if (m_lngAppel_ID != -1 && !bolForce) {
					objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel(m_lngAppel_ID);
				}
				objGlobal.objMain.objCompteur_Virtuel_Appel.Termine_Compteur(m_lngAppel_ID);
				CleanUp();
				if (objGlobal.objMain.getContentView().getId() == R.layout.appel) objGlobal.objMain.runOnUiThread(new Runnable(){
			    	public void run(){
						modMenu_Demarrer.btnMenu_Accueil_onClick();
					}
				});
			}
			
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		
	}
	
	/**
	 * Closes the call unconditionally except when an unforced close is intercepted by the money
	 * prompt, in which case it returns false. An unforced close notifies the server and may open a
	 * payment transaction; then the meter is ended, state reset and the home menu shown.
	 */
	public boolean Ferme_Appel(Boolean bolForce) {
		
		objGlobal.objMain.objCompteur_Virtuel_Appel.Arrete_Compteur(m_lngAppel_ID);
		
		// Verification de la demande d'argent lorsque la fermeture n'est pas forcee
		if (!bolForce && Verifie_Demande_Argent()) return false;
		
		// N'envoie pas la fin d'appel si la fermeture est forcee
		if (m_lngAppel_ID != -1 && !bolForce) {
			objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel(m_lngAppel_ID);
		}
		// A payment transaction is opened on a normal close of an unfinished call with the call
		// option on, when the config asks for it.
		if (m_bolStatut_Option_Appel && !bolForce && m_objStatut_du_Vehicule != clsEnum.eType_Statut_du_Vehicule.Termine && objGlobal.objConfig.Vehicule_Option_SEV_Ouvre_Transaction_Fermeture_Appel) {
			btnSEV();
		}
		objGlobal.objMain.objCompteur_Virtuel_Appel.Termine_Compteur(m_lngAppel_ID);
		CleanUp();
		// Retour au menu d'accueil
		objGlobal.objMain.runOnUiThread(new Runnable(){
	    	public void run(){
				modMenu_Demarrer.btnMenu_Accueil_onClick();
			}
		});
		return true;
	}
	
	/**
	 * Always runs the money check and, when it does not intercept, sends the end of the call, ends
	 * the meter, resets state and returns home if this screen is showing.
	 */
	public void Ferme_Appel_Force() {
		objGlobal.objMain.objCompteur_Virtuel_Appel.Arrete_Compteur(m_lngAppel_ID);
		if (Verifie_Demande_Argent()) return;
		objGlobal.g_objCommunication_Serveur.Envoi_Termine_Appel(m_lngAppel_ID);
		objGlobal.objMain.objCompteur_Virtuel_Appel.Termine_Compteur(m_lngAppel_ID);
		CleanUp();
		if (objGlobal.objMain.getContentView().getId() == R.layout.appel) objGlobal.objMain.runOnUiThread(new Runnable(){
	    	public void run(){
				modMenu_Demarrer.btnMenu_Accueil_onClick();
			}
		});
	}
	
	public void Ferme_Appel_Si_ID_Identique(Long lngAppel_ID, Boolean bolForce) {
		// Closes only when this screen is showing and the given ID is the current call.
		if (objGlobal.objMain.getContentView().getId() == R.layout.appel && m_lngAppel_ID == lngAppel_ID) Ferme_Appel(bolForce);
	}
	
	/**
	 * Prompts for the fare and sends it. The money button is disabled while the prompt is open and
	 * enabled again on cancel or on a rejected amount. Input has "$" removed before parsing; an
	 * amount below the start fare is refused unless that check is disabled. Amounts far from the
	 * running meter or above 100 need confirmation, other amounts are sent directly.
	 */
	public void Saisir_Montant_Argent (final long plngAppel_ID, final boolean pbolImprimer_Recu) {
		try {
			objExtend.findViewById(R.id.btnArgent).setEnabled(false);
			clsPromptDialog prmptDlg_Montant_Dollar = new clsPromptDialog(objGlobal.objMain, "Veuillez entrer le montant de votre taxim\u00e8tre", "", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true) {
				
				public boolean onOkClicked(String input) {
					try {
						// Empty input sends nothing.
						if (!input.isEmpty()) {
							// Si la conversion fail
							try {
								// When parsing fails, nothing is sent and the money button is
								// enabled again.
								dblMontant = input.replace("$", "").isEmpty() ? 0 : Double.parseDouble(input.replace("$", ""));
							} catch(RuntimeException ex) {
								clsUtils.Log_Erreur("Montant: " + input + " " + ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
								objExtend.findViewById(R.id.btnArgent).setEnabled(true);
								return true;
							}
							// Final copy of the amount for the confirmation callback.
							final double temp_dblMontant = dblMontant;
							// Cette action envoi les elements differement dependement si la personne a accepter le message ou non. 
							clsUtils.ionClose objRetourAction = new clsUtils.ionClose() {
								public void onClose(Integer intMessageBox_DialogResult) {
									if (intMessageBox_DialogResult == 1) {
										// Envoi montant
										if (objGlobal.objMain.objCompteur_Virtuel_Appel.isThread_Running() && objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID) {
											// With the current call's meter running the amount
											// goes to meter analysis, otherwise it is sent to the
											// server with 0 as the meter amount.
											objGlobal.objMain.objCompteur_Virtuel_Appel.Start_Analyse_Compteur_Virtuel_Et_Envoi(plngAppel_ID, dblMontant);
										} else {
											objGlobal.g_objCommunication_Serveur.Envoi_Montant_Argent_Appel(plngAppel_ID, temp_dblMontant, 0D);
										}
										// Ajout de la permission ici pour empecher le user d'envoyer plusieurs envois dans le cas ou la confirmation soit perdue
										if (m_objStatut_du_Vehicule == clsEnum.eType_Statut_du_Vehicule.Client_A_Bord || m_objStatut_du_Vehicule == clsEnum.eType_Statut_du_Vehicule.Termine) {
											m_bolPeut_Appuyer_Sur_OK = true;
										}
									} else {
										// Declining the confirmation enables the money button
										// again.
										objExtend.findViewById(R.id.btnArgent).setEnabled(true);
									}
								}
							};
							// Verification du montant
							if (!objGlobal.objConfig.Desactive_Prix_Minimum_Taximetre_Dans_Appel && dblMontant < objGlobal.objConfig.Compteur_Cout_Depart) {
					    	    // Below the configured start fare the amount is refused with a
					    	    // message and the button enabled again.
					    	    clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Montant_Minimum_Est_De) + " " + objGlobal.objFormatter.format(objGlobal.objConfig.Compteur_Cout_Depart), clsEnum.eType_Couleur_MessageBox.Bleu, false, null, null);
					    	    objExtend.findViewById(R.id.btnArgent).setEnabled(true);
							} else if (objGlobal.objConfig.Vehicule_Option_Active_Verification_Montant_Avec_Compteur_Virtuel_Appel 
									&& objGlobal.objMain.objCompteur_Virtuel_Appel.isThread_Running() && objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_ID() == m_lngAppel_ID
									&& (dblMontant < (objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_Prix_Compteur() / 1.2D) 
											|| dblMontant > (objGlobal.objMain.objCompteur_Virtuel_Appel.Recupere_Prix_Compteur() * 1.2D))) {
					    		// Confirmation is needed when the amount lies outside the meter
					    		// price divided or multiplied by 1.2. Example: meter 20 gives a
					    		// range of about 16.67 to 24, so 25 asks for confirmation.
					    		clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Confirmer_Montant_De) + " " + input + " " + clsUtils.GetString(R.string.Affirmation_Est_Bon_Montant), clsEnum.eType_Couleur_MessageBox.Turquoise, true, null, objRetourAction);
					    	} else if (dblMontant > 100) {
					    		// Amounts above 100 need confirmation.
					    		clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Confirmer_Montant_De) + " " + input, clsEnum.eType_Couleur_MessageBox.Bleu, true, null, objRetourAction);
							} else {
								// Otherwise the amount is accepted as if confirmed.
								objRetourAction.onClose(1);
							}
							final clsEnum.eType_Statut_du_Vehicule objStatut_Vehicule = m_objStatut_du_Vehicule;
							final clsEnum.eType_Statut_du_Vehicule objStatut_Vehicule_En_Direction = clsEnum.eType_Statut_du_Vehicule.En_Direction;
							if (pbolImprimer_Recu) {
								// The receipt data request is sent right after the checks,
								// whatever the confirmation result.
								objGlobal.g_objCommunication_Serveur.Envoi_Demande_Information_Mode_Imprimante(m_lngAppel_ID);
							}
						}
					} catch(RuntimeException ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					}
					return true;
				}
				
				// Cancelling enables the money button again.
				public boolean onCancelClicked() {
					objExtend.findViewById(R.id.btnArgent).setEnabled(true);
					return false;
				}
				
			};
			prmptDlg_Montant_Dollar.show();
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	
	/**
	 * Handles a scan result: null contents, as when the scan is cancelled, do nothing. Text of
	 * exactly 10 characters containing "-", such as "12345-6789", is sent for verification with a
	 * waiting dialog; anything else shows a rejection message.
	 */
	private void Resultat_Scan_STL(IntentResult result) {
		try {
			// Recupere le resultat du scan
			if (result.getContents() != null) {
				String strRetour = result.getContents();
				if (strRetour.length() != 10 || !strRetour.contains("-")) {
					clsUtils.Msgbox(clsUtils.GetString(R.string.Affirmation_Billet_Pas_Coupon_STL), clsEnum.eType_Couleur_MessageBox.Rouge, false, null, null);
				} else {
					progressDlg_Coupon_STL = clsProgressDialog.show(objGlobal.objMain, "Coupon Engagement Qualit\u00e9 STL", clsUtils.GetString(R.string.Affirmation_Patienter_Verification_Validite_Coupon), true);
					progressDlg_Coupon_STL.setCancelable(true);
					objGlobal.g_objCommunication_Serveur.Envoi_Verification_Coupon_Engagement_Qualite_STL(strRetour);
				}
			}
		} catch(Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	public long Recupere_ID() {
		// Current call ID, -1 when there is none.
		return m_lngAppel_ID;
	}
	
	/**
	 * State for the OK button used by Verification_Boutons. It returns false when inactive, and
	 * true when waiting is enabled and either no deadline is set or the deadline has passed;
	 * otherwise false.
	 */
	private static class clsGestion_Bouton_OK {
		
		// Variable
		public boolean Actif = false;
		/**
		 * Without this flag set the status is always false, even when Actif is true.
		 */
		public boolean Doit_Attente_Temp = false;
		/**
		 * Uptime deadline in milliseconds; 0 means no deadline.
		 */
		public long Enable_Apres_ElapsedRealtime = 0;
		
		// Creation
		public clsGestion_Bouton_OK() {}
		
		// Function
		public void Configure_Delais_Enable(long Delais_Temp_Seconde) {
			try {
				// Example: 5 seconds configured at uptime 100000 ms gives a deadline of 105000 ms.
				Enable_Apres_ElapsedRealtime = SystemClock.elapsedRealtime() + (Delais_Temp_Seconde * 1000L);
			} catch(Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		
		public boolean Recupere_Statut() {
			try {
				// An inactive gate keeps OK disabled.
				if (!Actif) return false; // Desactive
				// Delais avant enable
				if (Doit_Attente_Temp) {
					// No deadline set means the button may be enabled at once.
					if (Enable_Apres_ElapsedRealtime == 0) return true;
					// Enabled once device uptime reaches the deadline; uptime keeps running when
					// the wall clock is changed.
					if (SystemClock.elapsedRealtime() >= Enable_Apres_ElapsedRealtime) return true;
				}
			} catch(Exception ex) {
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			return false;
		}
		
	}
	
}
