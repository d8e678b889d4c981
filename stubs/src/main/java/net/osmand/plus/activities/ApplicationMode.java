// Stand-in for the map library's ApplicationMode (the library is not rebuilt here; this is not the real thing).
package net.osmand.plus.activities;

public enum ApplicationMode
{
    CAR
}
