// Stand-in for the map library's tile layer (the library is not rebuilt here; this is not the real thing).
// It only keeps which tile source the map shows; no tile is downloaded or drawn.
package net.osmand.plus.views;

import net.osmand.map.TileSourceTemplate;

public class MapTileLayer
{
    private final OsmandMapTileView view;
    private TileSourceTemplate map = null;

    public MapTileLayer(OsmandMapTileView view)
    {
        this.view = view;
    }

    public void setMap(TileSourceTemplate map)
    {
        this.map = map;
        view.refreshMap();
    }
}
