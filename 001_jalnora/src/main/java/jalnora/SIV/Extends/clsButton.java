/*
 * A Button that keeps a colored and a grayscale copy of its background and swaps them when its
 * enabled state changes. setBackgroundResource rebuilds both copies from the resource and
 * remembers its id; setEnabled builds them from the current background if none exist yet. A press
 * plays a click animation only while enabled.
 */
package jalnora.SIV.Extends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.R;

public class clsButton extends Button  {  
	
	
	   // No initial value for the copies, and the state read back from the view: a layout's
	   // android:enabled reaches setEnabled from the superclass constructor, before these run.
	   private Drawable m_Drawable;
	   private Drawable m_Drawable_gray;
	   private boolean bolEnabled = isEnabled();
	   /**
	    * -1 until setBackgroundResource is called; getResID returns it.
	    */
	   private Integer m_intResID = -1;
	   
	    public clsButton(Context context) {
	        super(context);
	    }

	    public clsButton(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public clsButton(Context context, AttributeSet attrs, int defStyle) {
	       super(context, attrs, defStyle);
	    }
		
	    public Integer getResID() {
	    	return m_intResID;
	    }
	    
	    //**********************************************************
	    //****  scaleTopMargin
	    //**********************************************************
	    public void scaleTopMargin() {
		   	 // Requires LinearLayout parameters, otherwise the cast throws; each call scales the
		   	 // already scaled margin again.
		   	 LinearLayout.LayoutParams objParam = (LinearLayout.LayoutParams)this.getLayoutParams();
		   	 objParam.topMargin = clsUtils.ScaleHeight(objParam.topMargin);
		   	 setLayoutParams(objParam);
	    }
	    
	    
		//**********************************************************
		//****  setBackgroundResource
		//**********************************************************
		@SuppressWarnings("deprecation")
		public void setBackgroundResource(int intRessourceID) {
			        
			// Separate mutated copies let the grayscale version change without touching the
			// colored one or other users of the same resource.
			super.setBackgroundResource(intRessourceID);
			m_intResID = intRessourceID;
			
			//Conserve pour changer la couleur si Disabled
		    m_Drawable = this.getResources().getDrawable(intRessourceID).getConstantState().newDrawable().mutate();
		    m_Drawable_gray = clsUtils.convertToGrayscale(this.getResources().getDrawable(intRessourceID).getConstantState().newDrawable().mutate());
		    
		    // Shows the copy that matches the current enabled state, so a disabled button stays
		    // gray after its background changes.
		    if (bolEnabled == false) {
		    	this.setBackgroundDrawable(m_Drawable_gray);
		    } else {
		    	this.setBackgroundDrawable(m_Drawable);
		    }
		}
		
		//**********************************************************
		//****  onTouchEvent
		//**********************************************************
	    @SuppressLint("NewApi") 
		@Override
	    public boolean onTouchEvent(MotionEvent event) {
			
	    	// Only a press on an enabled button animates; every event still goes to super, so
	    	// click handling is unchanged.
	    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	            if (bolEnabled) {
	            	this.setAlpha((float) 1);
	            	
	            	Animation fadeIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.onclick);
	            	this.setAnimation(fadeIn);
	            	fadeIn.start();
	            }
	    	}
	        return super.onTouchEvent(event);
	    }	    
	    
		public Boolean getEnabled() {
			return bolEnabled;
		}
		
	 
	    //**********************************************************
	    //****  setEnabled
	    //**********************************************************
		@SuppressWarnings("deprecation")
		public void setEnabled(boolean enabled) {
			 
			//Verifie si drawle ont déjà été changé en gris
			bolEnabled = enabled;
			// Without an earlier setBackgroundResource, the copies come from the current
			// background, and the gray one is built from that background object itself.
			if (m_Drawable == null) {
		    	m_Drawable = this.getBackground().getConstantState().newDrawable().mutate();
		    	m_Drawable_gray = clsUtils.convertToGrayscale(this.getBackground());
		    }
			
		    if (enabled == false) {
		    	this.setBackgroundDrawable(m_Drawable_gray);
		    	
		    } else if (m_Drawable != null){
		    	this.setBackgroundDrawable(m_Drawable);
		    }
		    
		    super.setEnabled(enabled);
		}
}
