package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports double taps to the handler set through setOnDoubleTap.
 */
public class clsLinearLayout extends LinearLayout {
	public interface ionDoubleTap{
		void onDoubleTap();
	}
	
	private GestureDetector gestureDetector;
	private ionDoubleTap myHandler;
	public clsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    public clsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public clsLinearLayout(Context context) {
        super(context);
        onCreate();
    }
    
    private void onCreate(){
    	gestureDetector = new GestureDetector(new MyGestureDetector());
    }
    
    public void setOnDoubleTap(ionDoubleTap objHandler){
    	myHandler = objHandler;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Touches are passed on to child views as usual; returning true keeps the gesture
        // detector receiving the rest of each gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	// Double taps are ignored until setOnDoubleTap has been called.
        	if (myHandler != null) {
        		myHandler.onDoubleTap();
        	}
        	return true;
        }
    }
}
