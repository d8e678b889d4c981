/*
 * A TextView that records the last resource ID passed to setBackgroundResource, so callers can
 * read it back with getResID. The value is -1 until a background resource has been set this way.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class clsTextView extends TextView {
	
	private Integer m_intResID = -1;

	public clsTextView(Context context) {
		super(context);
	}

	public clsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public clsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Integer getResID() {
		return m_intResID;
	}

	public void setBackgroundResource (int intResid){
		super.setBackgroundResource(intResid);
		m_intResID = intResid;
	}	

}
