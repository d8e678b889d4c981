/*
 * A compound view for one stop of a call, split into a boarding half (Embarquement) and a drop-off
 * half (Debarquement), each with address, remark, button and background. It inflates its layout
 * once and routes every tap to an optional iEvent listener, tagged with the half it belongs to.
 * setItem fills a half's text, order, coordinates and done state; setFait and setAbsent then pick
 * the background drawables from the shared done and absent flags. setSelectionne highlights a half
 * and, when selecting, arms an arrival check through objGlobal.objMain that enables that half's
 * button once the device is within the configured distance. Because that check reads the stored
 * coordinates and done flag, setItem has to run before setSelectionne for the check to see them.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;
import jalnora.SIV.prjTaxiActivity;

import java.util.HashMap;

public class clsAppel_Adresse_Multiple_Item extends LinearLayout  {

	/**
	 * Receives all callbacks; every call site tests for null, so the item works without a
	 * listener.
	 */
	private iEvent objEvents;
	/**
	 * Alias of this, so the anonymous listeners below can pass the item itself to the callbacks.
	 */
	private clsAppel_Adresse_Multiple_Item Me = this;
	/**
	 * Passed back through onClickEmbarquement and onClickDebarquement; stays 0 until setID is
	 * called.
	 */
	private Long m_ID = 0L;
	
	/**
	 * Per-half done flags: they choose gray versus blue backgrounds, feed the button toggles, and
	 * block arming the arrival check.
	 */
	private boolean m_bolFait_Embarquement = false;
	private boolean m_bolFait_Debarquement = false;
	/**
	 * Changed only through setAbsent; marking either half done clears it without notifying.
	 */
	private boolean m_bolAbsent = false;
	/**
	 * -1 until setItem stores an order; the drop-off order stays -1 when setItem receives an empty
	 * drop-off address.
	 */
	private int m_intOrdre_Embarquement = -1;
	private int m_intOrdre_Debarquement = -1;
	
	/**
	 * A latitude of exactly 0 is read as "no coordinates" by
	 * Configure_Verification_Arrive_Adresse.
	 */
	private double dblAdresse_Embarquement_Latitude = 0d;
	private double dblAdresse_Embarquement_Longitude = 0d;
	private double dblAdresse_Debarquement_Latitude = 0d;
	private double dblAdresse_Debarquement_Longitude = 0d;
	
	
	public clsAppel_Adresse_Multiple_Item(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context);
	}
	
	public clsAppel_Adresse_Multiple_Item(Context context, AttributeSet attrs) {
		super(context, attrs); 
		onCreate(context);
	}	
	
	public clsAppel_Adresse_Multiple_Item(Context context) {
		super(context);
		onCreate(context);

	}
	
	//**********************************************************
	//****  onCreate
	//**********************************************************
	private void onCreate(Context context) {

		// Inflating with attach true makes the layout's views children of this item, which is what
		// lets the Me.findViewById lookups below resolve.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.appel_adresse_multiple_item, this, true);
		
		// Initial state: no destination yet, so the add-destination panel shows, the drop-off
		// block is hidden, and both buttons stay disabled until the arrival check or a caller
		// enables them.
		Me.findViewById(R.id.llDebarquement_Add_Destination).setVisibility(View.VISIBLE);
		Me.findViewById(R.id.llDebarquement_Background).setVisibility(View.GONE);
		Me.findViewById(R.id.btnEmbarquement).setEnabled(false);
		Me.findViewById(R.id.btnDebarquement).setEnabled(false);
		((TextView)Me.findViewById(R.id.txtAdresse_Embarquement)).setText("");
		((TextView)Me.findViewById(R.id.txtAdresse_Debarquement)).setText("");
		
		

		// Taps on the item itself and on the boarding background, address and remark all report
		// the boarding half; the drop-off views below report Debarquement.
		Me.setOnClickListener(new View.OnClickListener() {
			
	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Embarquement);
	        	}
	        }
	    }); 	
		Me.findViewById(R.id.llEmbarquement_Background).setOnClickListener(new View.OnClickListener() {

	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Embarquement);
	        	}
	        }
	    }); 
		Me.findViewById(R.id.txtAdresse_Embarquement).setOnClickListener(new View.OnClickListener() {
			
	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Embarquement);
	        	}
	        }
	    }); 
		Me.findViewById(R.id.txtRemarque_Embarquement).setOnClickListener(new View.OnClickListener() {
			
	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Embarquement);
	        	}
	        }
	    }); 
	
		Me.findViewById(R.id.llDebarquement_Background).setOnClickListener(new View.OnClickListener() {
			
	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Debarquement);
	        	}
	        }
	    }); 	
		Me.findViewById(R.id.txtAdresse_Debarquement).setOnClickListener(new View.OnClickListener() {
			
	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Debarquement);
	        	}
	        }
	    }); 		
		Me.findViewById(R.id.txtRemarque_Debarquement).setOnClickListener(new View.OnClickListener() {
			
	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Debarquement);
	        	}
	        }
	    }); 	
	
		
		Me.findViewById(R.id.btnEmbarquement).setOnClickListener(new View.OnClickListener() {
			
	        @Override 
	        public void onClick(View v) {
	    	
	        	// The done state is toggled before the listener is told, so a listener that calls
	        	// getFait already sees the new value.
	        	setFait(eType_Adresse.Embarquement, !m_bolFait_Embarquement);
	        	 
	        	// onClick runs first, so the listener can update its selection before it handles
	        	// the boarding action for m_ID.
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Embarquement);
	        		objEvents.onClickEmbarquement(Me, m_ID);
	        	}
	        }
	    });
		
		Me.findViewById(R.id.btnDebarquement).setOnClickListener(new View.OnClickListener() {
			
	        @Override 
	        public void onClick(View v) {
	
	        		// Same order as the boarding button: toggle done, then onClick, then
	        		// onClickDebarquement with m_ID.
	        		setFait(eType_Adresse.Debarquement, !m_bolFait_Debarquement);
			        
		        	if (objEvents != null) {
		        		objEvents.onClick(Me, eType_Adresse.Debarquement);
		        		objEvents.onClickDebarquement(Me, m_ID);
		        	}
	        }
	    }); 	

		
		// The options button is reported as a boarding-side click before onClickOptions.
		Me.findViewById(R.id.btnOptions_Supplementaires).setOnClickListener(new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Embarquement);
	        		objEvents.onClickOptions(Me);
	        	}
	        }
	    }); 
		// Adding a destination is reported as a drop-off click first, so the drop-off half can be
		// selected.
		Me.findViewById(R.id.btnAjout_Destination).setOnClickListener(new View.OnClickListener() {
	        @Override 
	        public void onClick(View v) {
	        	if (objEvents != null) {
	        		objEvents.onClick(Me, eType_Adresse.Debarquement);
	        		objEvents.onClickAjout_Destination(Me);
	        	}
	        }
	    }); 
		
	}
	//IEvent
	public interface iEvent {
		/**
		 * Fired for every tap on the item, including the button taps that raise the more specific
		 * callbacks below.
		 */
		void onClick(clsAppel_Adresse_Multiple_Item objItem, eType_Adresse intType_Adresse);
		void onClickEmbarquement(clsAppel_Adresse_Multiple_Item objItem, Long lngID);
		void onClickDebarquement(clsAppel_Adresse_Multiple_Item objItem, Long lngID);
		void onClickOptions(clsAppel_Adresse_Multiple_Item objItem);
		void onClickAjout_Destination(clsAppel_Adresse_Multiple_Item objItem);
		/**
		 * Raised only by setAbsent, when the flag actually changes and the caller asked for
		 * notification.
		 */
		void onSet_Absent(clsAppel_Adresse_Multiple_Item objItem, Boolean bolabsent);
		/**
		 * Raised from the location callback once the device is within range, before the button is
		 * enabled on the UI thread.
		 */
		void onDetectionLocationAdresse(clsAppel_Adresse_Multiple_Item objItem, eType_Adresse intType_Adresse);
	}

	
	//**********************************************************
	//****  setOnEvent
	//**********************************************************
	public void setOnEvent(iEvent e) {
		// Replaces any earlier listener; passing null silences all callbacks.
		objEvents = e;
	}

	public Long getID() {
		return m_ID;
	}
	public void setID(Long lngID) {
		m_ID = lngID;
	}
	
	//**********************************************************
	//****  setSelectionne
	//**********************************************************
	  public void setSelectionne(eType_Adresse intType_Adresse, boolean blnSelectionne) {
		  // Selecting also arms the arrival check; deselecting only recolors the strip and leaves
		  // any registered location handler in place.
		  try {
			  LinearLayout llSelection; 
			  
			  if (intType_Adresse == eType_Adresse.Embarquement) {
				  llSelection = (LinearLayout)Me.findViewById(R.id.llEmbarquement_Selection);
			  } else {
				  llSelection = (LinearLayout)Me.findViewById(R.id.llDebarquement_Selection);
			  }
			  
			  if (blnSelectionne) {
				  llSelection.setBackgroundColor(Color.parseColor("#e88b7e"));
				  //Configure une vérification de la localisation de l'adresse pour activié le bouton arrivé à l'adresse
				  Configure_Verification_Arrive_Adresse(intType_Adresse);
		
			  } else { 
				  llSelection.setBackgroundColor(Color.parseColor("#2F528F"));
			  }
			  
		  } catch (Exception e) {
				 clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		   }
	  }

	//**********************************************************
	//****  getAdresse
	//**********************************************************
	  public String getAdresse(eType_Adresse intType_Adresse) {
		  // Returns the displayed text, so an empty boarding address comes back as the placeholder
		  // that setItem put there; gives "" if the lookup throws.
		  try {
			  if (intType_Adresse == eType_Adresse.Embarquement) {
				  return ((TextView)Me.findViewById(R.id.txtAdresse_Embarquement)).getText().toString();
			  } else {
				  return ((TextView)Me.findViewById(R.id.txtAdresse_Debarquement)).getText().toString();
			  }
		  } catch (Exception e) { 
				 clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		  }
		  return "";
	  }
	  
	//**********************************************************
	//****  setBoutonActif
	//**********************************************************
	  public void setBoutonActif(eType_Adresse intType_Adresse, boolean bolActif) {
		  // Anything other than Embarquement, null included, targets the drop-off button.
		  try {
			  if (intType_Adresse == eType_Adresse.Embarquement) {
				  Me.findViewById(R.id.btnEmbarquement).setEnabled(bolActif);
			  } else {
				  Me.findViewById(R.id.btnDebarquement).setEnabled(bolActif);
			  }
		  } catch (Exception e) { 
				 clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		  }
	  }
	  
	//**********************************************************
	//****  Configure_Verification_Arrive_Adresse
	//**********************************************************
	  private void Configure_Verification_Arrive_Adresse(eType_Adresse objType_Adresse) {
		  try {
		  
			  // Reads the stored coordinates and done flag of the chosen half, as they were left
			  // by setItem and setFait.
			  final double dblLatitude = (objType_Adresse == eType_Adresse.Embarquement ? dblAdresse_Embarquement_Latitude : dblAdresse_Debarquement_Latitude);
			  final double dblLongitude = (objType_Adresse == eType_Adresse.Embarquement ? dblAdresse_Embarquement_Longitude: dblAdresse_Debarquement_Longitude);
			  final boolean m_bolFait = (objType_Adresse == eType_Adresse.Embarquement ? m_bolFait_Embarquement : m_bolFait_Debarquement) ;
			  
			  // The check is armed only when the latitude is non-zero and the half is not done;
			  // the longitude is not tested.
			  if (dblLatitude != 0d && !m_bolFait) {
				   //Crée une loc
				  final Location m_objLocation_Adresse = new Location("Map");
				  m_objLocation_Adresse.setLatitude(dblLatitude);
				  m_objLocation_Adresse.setLongitude(dblLongitude);
				  
				  //Configure une vérification de position
				  objGlobal.objMain.setonLocationChanged(new prjTaxiActivity.ionLocationChanged() {
					
					@Override
					public void onLocationChanged(Location location) {
						try {
							
							if (m_objLocation_Adresse != null) {
								//Vérifie la distance entre les 2 loc
								final double dblDistance = clsUtils.Metres_Entre_2_Location(location, m_objLocation_Adresse);
								// For example, with a configured threshold of 100 m, a fix 80 m
								// away triggers arrival, while a fix 150 m away keeps waiting for
								// the next one.
								if (dblDistance <= objGlobal.objConfig.Vehicule_Option_Appel_Nombre_Metre_Pour_Detection_Arrive) {
								
									//Si event envoyé au tablet 
									if (objEvents != null) {
								 		objEvents.onDetectionLocationAdresse(Me, objType_Adresse);
								 	}
									//Change le bouton
									 objGlobal.objMain.runOnUiThread(new Runnable() { 
										 @Override
										 public void run() {
											 // Enabling is posted to the UI thread because this
											 // callback is not guaranteed to run on it.
											 setBoutonActif(objType_Adresse, true);
										 }
									 });
									//Retire le handler
									 objGlobal.objMain.setonLocationChanged(null);	
								}
							}
							
						} catch (Exception e) {
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
					}
				});
				  // Replays the last known fix right away, so a driver already at the address does
				  // not wait for a new location update.
				  if (objGlobal.objMain.LocationChanged_Handler != null) {
					  //S'il y a une vielle dLocation, la performe pour aller + vite.
					 if (objGlobal.objMain.getLastKnownLocation() != null) { 
						 objGlobal.objMain.LocationChanged_Handler.onLocationChanged(objGlobal.objMain.getLastKnownLocation());
					 }
				  }
				  
			  } else if (!m_bolFait) {
				 //Adresse sans coordonnées, on active le bouton 
				 objGlobal.objMain.runOnUiThread(new Runnable() { 
					 @Override
					 public void run() {
						 setBoutonActif(objType_Adresse, true);
					 }
				 });
				 //Retire le handler
				 objGlobal.objMain.setonLocationChanged(null);	
			  }
		  } catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		  }
	  }

		//**********************************************************
		//****  setItem
		//**********************************************************
		  public void setItem(eType_Adresse intType_Adresse, String strAdresse, String strRemarque, int intOrdre, Boolean bolFait, double dblAdresse_Embarquement_Latitude, double dblAdresse_Embarquement_Longitude) {
			  // The two coordinate parameters are stored for whichever half intType_Adresse names,
			  // despite their Embarquement names.
			  try {
		
				  if (intType_Adresse == eType_Adresse.Embarquement) {
					  // An empty boarding address is shown as a placeholder text; a null address
					  // throws here, and the exception is caught and logged below.
					  if (strAdresse.equals("")) {
						  strAdresse = "*Road / OP-Call.*";
					  }
					  m_intOrdre_Embarquement = intOrdre;
					  ((TextView)Me.findViewById(R.id.txtAdresse_Embarquement)).setText(strAdresse);
					  ((TextView)Me.findViewById(R.id.txtRemarque_Embarquement)).setText(strRemarque);
					  
					  this.dblAdresse_Embarquement_Latitude = dblAdresse_Embarquement_Latitude;
					  this.dblAdresse_Embarquement_Longitude = dblAdresse_Embarquement_Longitude;
					  
				  } else {
					  // An empty drop-off only shows the add-destination panel; the earlier
					  // drop-off order, texts and coordinates stay as they were.
					  if (strAdresse.equals("")) {
						  Me.findViewById(R.id.llDebarquement_Add_Destination).setVisibility(View.VISIBLE);
						  Me.findViewById(R.id.llDebarquement_Background).setVisibility(View.GONE);
							  
					  } else {
						  m_intOrdre_Debarquement = intOrdre;
						  
						  ((TextView)Me.findViewById(R.id.txtAdresse_Debarquement)).setText(strAdresse);
						  ((TextView)Me.findViewById(R.id.txtRemarque_Debarquement)).setText(strRemarque);
		
						  this.dblAdresse_Debarquement_Latitude = dblAdresse_Embarquement_Latitude;
						  this.dblAdresse_Debarquement_Longitude = dblAdresse_Embarquement_Longitude;
						  
						  Me.findViewById(R.id.llDebarquement_Add_Destination).setVisibility(View.GONE);
						  Me.findViewById(R.id.llDebarquement_Background).setVisibility(View.VISIBLE);
					  }
				  }
				  
				  // Runs for both halves, even for an empty drop-off, so the done flag and
				  // background are always refreshed.
				  setFait(intType_Adresse, bolFait);
				  	  
			  } catch (Exception e) {
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			  }
		  }
		
	//**********************************************************
	//****  getFait
	//**********************************************************
	  public Boolean getFait(eType_Adresse intType_Adresse) {
		  if (intType_Adresse == eType_Adresse.Embarquement) {
			  return m_bolFait_Embarquement;
		  } else {
			  return m_bolFait_Debarquement;
		  }
	  }
	  
	  
	//**********************************************************
	//****  setFait
	//**********************************************************
	  public void setFait(eType_Adresse intType_Adresse, Boolean bolFait) {
		  
		  try {
			 
			 LinearLayout llBackground;
				 
			 if (intType_Adresse == eType_Adresse.Embarquement) {
				 // A null bolFait fails unboxing here; the exception is caught and logged, and the
				 // flag is left as it was.
				 m_bolFait_Embarquement = bolFait;
				 llBackground = (LinearLayout)Me.findViewById(R.id.llEmbarquement_Background);
			 } else { 
				 m_bolFait_Debarquement = bolFait;
				 llBackground = (LinearLayout)Me.findViewById(R.id.llDebarquement_Background);
			 }
			 
			 // Marking a half done clears absence silently (no onSet_Absent), since bolNotifier is
			 // false.
			 if (bolFait) {  
		    	 //Si déjà fait, retire l'absence et change la couleur
		    	 setAbsent(false, false);
		    	 
		      	 // Gray marks a done half and blue a pending one; setAbsent uses the same pairing
		      	 // when it is not absent.
		      	 llBackground.setBackgroundResource(R.drawable.back_trajet_tc_gris);

			 } else {
				  llBackground.setBackgroundResource(R.drawable.back_trajet_tc_bleu);  
			 }
	         Me.invalidate();
	         
		  } catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		  }
	  }

		//**********************************************************
		//****  getAbsent
		//**********************************************************
		  public Boolean getAbsent() {
			 return m_bolAbsent; 
		  }
		  
		//**********************************************************
		//****  getEmbarquement_Enabled
		//**********************************************************
		  public boolean getEmbarquement_Enabled() {
			  try {
			  	return Me.findViewById(R.id.btnEmbarquement).isEnabled();
		  	} catch (Exception e) {
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		  	}
		  	return false;
		  }
	  
	//**********************************************************
	//****  setAbsent
	//**********************************************************
	  public void setAbsent(boolean bolAbsent, boolean bolNotifier) {
		  try {
			  // Absence recolors only the drop-off background: red when absent, otherwise gray or
			  // blue from the drop-off done flag. This runs even when the flag does not change.
			  Me.findViewById(R.id.llDebarquement_Background).setBackgroundResource(bolAbsent ? R.drawable.back_trajet_tc_rouge : (m_bolFait_Debarquement ? R.drawable.back_trajet_tc_gris : R.drawable.back_trajet_tc_bleu));
			  
			  // The listener hears only real changes: for example, setAbsent(true, true) twice
			  // notifies once.
			  if (m_bolAbsent != bolAbsent) {
				  m_bolAbsent = bolAbsent;
				  if (objEvents != null && bolNotifier) {
					 objEvents.onSet_Absent(Me, bolAbsent); 
				  }
			  }
			  
		  } catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		  }
	  }
	  
	  /**
	   * Returns 0 for a half whose coordinates were never set, the same value the arrival check
	   * treats as missing.
	   */
	  public double getLatitude(eType_Adresse intType_Adresse) {
		  return (intType_Adresse == eType_Adresse.Embarquement ? dblAdresse_Embarquement_Latitude : dblAdresse_Debarquement_Latitude);
	  }
	  public double getLongitude(eType_Adresse intType_Adresse) {
		  return (intType_Adresse == eType_Adresse.Embarquement ? dblAdresse_Embarquement_Longitude : dblAdresse_Debarquement_Longitude);
	  }	  
	//**********************************************************
	//****  getOrdre
	//**********************************************************
	  public int getOrdre(eType_Adresse intType_Adresse) {
		  // -1 means setItem never stored an order for that half.
		  return (intType_Adresse == eType_Adresse.Embarquement ? m_intOrdre_Embarquement : m_intOrdre_Debarquement);
	  }
	 
	//**********************************************************
	//****  eType_Adresse
	//**********************************************************
	public enum eType_Adresse { 
		  Embarquement(0),
		  Debarquement (1);
		   
		  private int intValue;
		  eType_Adresse(int value) { 
		     this.intValue = value;        
		     // Each constant registers its value while being built; the map is created lazily
		     // because the static field is still null when the enum constants are constructed.
		     getMappings().put(value, this);
		  }
		  private static HashMap<Integer, eType_Adresse> mappings;
		  private static HashMap<Integer, eType_Adresse> getMappings() {
		     if (mappings == null) {
		        synchronized (eType_Adresse.class) {
		           if (mappings == null) {
		              mappings = new HashMap<Integer, eType_Adresse>();
		           }
		        }
		     }
		     return mappings;
		  }
		  public static eType_Adresse index(int value) {
		     // Returns null for a value with no constant, for example index(2).
		     return getMappings().get(value);
		  }
		  public int getValue() { 
		     return intValue; 
		  }
	}
		
	
	
}
