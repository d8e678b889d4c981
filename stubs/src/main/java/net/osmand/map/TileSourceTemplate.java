// Stand-in for the map library's tile source description (the library is not rebuilt here; this is not the real thing).
// Only the name is kept: no tile is downloaded or drawn.
package net.osmand.map;

public class TileSourceTemplate
{
    private final String name;

    public TileSourceTemplate(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
