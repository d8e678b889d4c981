/*
 * Shows one zone's panel as a list item: zone number, zone type, vehicle count, a vehicle label,
 * two call counters and a coloured background. Setters write straight into views of the inflated
 * favoris_accrochage_item layout, and text getters read them back. Only the ID, the two counters
 * and the colour are held in fields. A GestureDetector turns a double tap on the item into a call
 * to the handler given to setOnDoubleTap, passing the item itself.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.R;

public class clsFavoris_Accrochage_Item extends LinearLayout{
	/**
	 * Free-form identifier for callers. It is not shown in any view and defaults to the empty
	 * string.
	 */
	private String m_ID = "";

	// Définition de l'écouteur d'évènement

	public interface ionDoubleTap{
		public void onDoubleTap(clsFavoris_Accrochage_Item obj);
	}

	/**
	 * Null until setOnDoubleTap is called. A double tap before then throws inside the listener,
	 * and that exception is swallowed.
	 */
	private ionDoubleTap myHandler;
	
    public clsFavoris_Accrochage_Item(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context);
    }

    public clsFavoris_Accrochage_Item(Context context, AttributeSet attrs) {
        super(context,attrs);
        onCreate(context);
    }

	public clsFavoris_Accrochage_Item(Context context) {
        super(context);
        onCreate(context);
    }

    private void onCreate(Context context)
    {
    	// Poser un écouteur sur ListItem
    	final clsFavoris_Accrochage_Item Me = this;
    	
    	// onDown returns true so the touch listener consumes the down event and receives the first
    	// tap's up event as well. The detector needs that up event to recognise the next tap as a
    	// double tap.
    	final GestureDetector gestureDetector=new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
               return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event){            
                try{
                	myHandler.onDoubleTap(Me);
                }catch(Exception e){}
                
                return true;
            }
        });

        setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

        // The item layout is inflated unattached and added as a child, so findViewById in the
        // accessors searches inside it.
        LinearLayout v = (LinearLayout) inflate(context, R.layout.favoris_accrochage_item, null);
    
        this.addView(v);
        // Starting the future-call counter at 0 hides it and its panel until a real value is set.
        setNB_Appel_Futur(0);
    }
    
    public void setOnDoubleTap(ionDoubleTap handler){
    	myHandler = handler;
    }
	public String getID() { return m_ID; };
	public void setID(String strValeur) { m_ID = strValeur; }

	public final String getNo_Zonage() {
		try{
			// getText is cast to String. If the view holds styled text, the cast fails and the
			// empty string is returned; the other getters work the same way.
			return (String) ((TextView)findViewById(R.id.txtNo_Zonage)).getText();
		}catch(Exception e){
			return "";
		}
	}
	public final void setNo_Zonage(String strValeur) {
		try{
			((TextView)findViewById(R.id.txtNo_Zonage)).setText(strValeur);	
		}catch(Exception e){}		
	}

	public final String getNB_Voiture() {
		try{
			return (String) ((TextView)findViewById(R.id.txtNb_Vehicule)).getText();
		}catch(Exception e){
			return "";
		}
	}
	public final void setNB_Voiture(String strValeur) {		
		try{
			// A value containing " [" switches the counter to bottom-right gravity and half size.
			// The halved size is stored in the tag only once, so repeated calls do not keep
			// shrinking it. For example, with text at 40 px the tag holds 20, and the size is set
			// to 20 px. Neither the gravity nor the size is reverted by a later value without
			// " [".
			if(strValeur.contains(" [")){				
				((TextView)findViewById(R.id.txtNb_Vehicule)).setGravity(Gravity.BOTTOM | Gravity.RIGHT);

				if(((TextView)findViewById(R.id.txtNb_Vehicule)).getTag() == null){
					((TextView)findViewById(R.id.txtNb_Vehicule)).setTag((Float)(((TextView)findViewById(R.id.txtNb_Vehicule)).getTextSize() / 2f));
				}
				((TextView)findViewById(R.id.txtNb_Vehicule)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float)((TextView)findViewById(R.id.txtNb_Vehicule)).getTag());
			}
			
			((TextView)findViewById(R.id.txtNb_Vehicule)).setText(strValeur);
		}catch(Exception e){}
	}

	public final String getType_Endroit() {
		try{
			return (String) ((TextView)findViewById(R.id.txtType_Zonage)).getText();
		}catch(Exception e){
			return "";
		}		
	}
	public final void setType_Endroit(String strValeur) {
		try{
			((TextView)findViewById(R.id.txtType_Zonage)).setText(strValeur);	
		}catch(Exception e){}
	}

	private Integer m_intNB_Appel_Attente;	
	/**
	 * Returns the stored value, which stays null until setNB_Appel_Attente or setActif(false) has
	 * run.
	 */
	public final Integer getNB_Appel_Attente() {
		try{
			return m_intNB_Appel_Attente;
		}catch(Exception e){
			return 0;
		}
	}
	/**
	 * A zero count hides the number and its panel with INVISIBLE, which keeps their space in the
	 * layout. Any other value, negatives included, shows them. A null value fails on toString and
	 * is logged.
	 */
	public final void setNB_Appel_Attente(Integer intValeur) {
		try{
			m_intNB_Appel_Attente = intValeur;
			((TextView)findViewById(R.id.txtNB_Appel_Attente)).setText(m_intNB_Appel_Attente.toString());
			if(m_intNB_Appel_Attente != 0){
				((TextView)findViewById(R.id.txtNB_Appel_Attente)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.imgPanneau_Nb_Appel_Attente)).setVisibility(View.VISIBLE);			
			}else{
				((TextView)findViewById(R.id.txtNB_Appel_Attente)).setVisibility(View.INVISIBLE);
				((LinearLayout)findViewById(R.id.imgPanneau_Nb_Appel_Attente)).setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	private Integer m_intNB_Appel_Futur;		
	/**
	 * Works like setNB_Appel_Attente for the future-call counter: 3 shows "3" with its panel, and
	 * 0 hides both.
	 */
	public final void setNB_Appel_Futur(Integer intValeur) {
		try{
			m_intNB_Appel_Futur = intValeur;
			((TextView)findViewById(R.id.txtNB_Appel_Futur)).setText(m_intNB_Appel_Futur.toString());
			if(m_intNB_Appel_Futur != 0){
				findViewById(R.id.txtNB_Appel_Futur).setVisibility(View.VISIBLE);
				findViewById(R.id.imgPanneau_Nb_Appel_Futur).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.txtNB_Appel_Futur).setVisibility(View.INVISIBLE);
				findViewById(R.id.imgPanneau_Nb_Appel_Futur).setVisibility(View.INVISIBLE);		
			}
		}catch(Exception e){	
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));		
		}
	}

	public final String getVehicule() {
		try{
			return (String) ((TextView)findViewById(R.id.txtVehicule)).getText();
		}catch(Exception e){
			return "";
		}
	}	
	public final void setVehicule(String strValeur) {
		try{
			((TextView)findViewById(R.id.txtVehicule)).setText(strValeur);
		}catch(Exception e){}
	}

	private clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage m_enuCouleur;
	public final clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage getCouleur_Panneau() {
		return m_enuCouleur;
	}
	/**
	 * Each of the four colours selects its own background drawable. Any other value is stored but
	 * leaves the background as it was.
	 */
	public final void setCouleur_Panneau(clsEnum.eCouleur_Panneau_Distribution_Vehicule_Zonage enuValeur) {
		m_enuCouleur = enuValeur;		
		switch(m_enuCouleur){
			case Bleu:{
				findViewById(R.id.imgPanneau).setBackgroundResource(R.drawable.info_zonage_bleu);
			}break;
			case Jaune: {
				findViewById(R.id.imgPanneau).setBackgroundResource(R.drawable.info_zonage_jaune);
			}break;
			case Rouge:{
				findViewById(R.id.imgPanneau).setBackgroundResource(R.drawable.info_zonage_rouge);
			}break;
			case Vert:{
				findViewById(R.id.imgPanneau).setBackgroundResource(R.drawable.info_zonage_vert);
			}break;
		}
	}

	/**
	 * The item counts as active only when its panel is VISIBLE. INVISIBLE and GONE both give
	 * false.
	 */
	public Boolean getActif(){
		if(((TableLayout)findViewById(R.id.Panneau)).getVisibility() == VISIBLE){
			return true;
		}else{
			return false;
		}
	};
	/**
	 * Turning the item off also zeroes the waiting-call counter. A later setActif(true) then shows
	 * the panel with no waiting calls until a new count is set.
	 */
	public void setActif(Boolean bolValeur){
		if(bolValeur){			
			((TableLayout)findViewById(R.id.Panneau)).setVisibility(View.VISIBLE);
		}else{			
			setNB_Appel_Attente(0);			
			((TableLayout)findViewById(R.id.Panneau)).setVisibility(View.INVISIBLE);
		}
	};
}
