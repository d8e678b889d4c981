// Stand-in for the map library's controls layer (the library is not rebuilt here; this is not the real thing).
// Shows the destination text at the bottom of the map frame; the recentre control is not drawn.
package net.osmand.plus.views;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapControlsLayer
{
    private final FrameLayout objFrameMap;
    private TextView tvDestinations = null;

    public MapControlsLayer(FrameLayout objFrameMap)
    {
        this.objFrameMap = objFrameMap;
    }

    /**
     * Height in pixels of the destination panel, 0 while it is hidden.
     */
    public int getDestinationHeight()
    {
        if (tvDestinations == null || tvDestinations.getVisibility() != View.VISIBLE)
            return 0;
        return tvDestinations.getHeight();
    }

    public void setDestinations(CharSequence destinations)
    {
        if (tvDestinations == null)
        {
            tvDestinations = new TextView(objFrameMap.getContext());
            objFrameMap.addView(tvDestinations, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        tvDestinations.setText(destinations);
        tvDestinations.setVisibility(View.VISIBLE);
    }

    public void cacheDestinations()
    {
        if (tvDestinations != null)
            tvDestinations.setVisibility(View.GONE);
    }

    /**
     * The recentre control belongs to the map renderer, which this stand-in does not draw.
     */
    public void afficheRecentrage()
    {
    }
}
