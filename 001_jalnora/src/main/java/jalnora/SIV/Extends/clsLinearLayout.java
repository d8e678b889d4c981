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
        // Returning true without calling super consumes every touch, so child views never receive
        // touch events; only the gesture detector sees them.
        return true;
    }
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	// setOnDoubleTap must be called before the first double tap, since myHandler is used
        	// without a null check.
        	myHandler.onDoubleTap();
        	return true;
        }
    }
}
