/*
 * ImageView that remembers the last resource ID passed to setBackgroundResource, so callers can
 * read it back with getResID.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class clsImage extends ImageView {

    /**
     * -1 means no ID has been recorded.
     */
    private Integer m_intResID = -1;

    public clsImage(Context context) {
        super(context);

    }

    public clsImage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public clsImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }



    public Integer getResID(){
        return m_intResID;
    }

    /**
     * Records the ID before delegating; backgrounds set by other methods do not update it.
     */
    @Override
    public void setBackgroundResource(int resid) {
        m_intResID = resid;
        super.setBackgroundResource(resid);
    }

}
