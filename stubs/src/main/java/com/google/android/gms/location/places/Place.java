// Stand-in for the old Google Places API's Place (com.google.android.gms.location.places), not
// the real thing. Only the member the app calls: getLatLng.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place
{
	private final LatLng m_objPosition;

	Place(LatLng objPosition)
	{
		m_objPosition = objPosition;
	}

	public LatLng getLatLng()
	{
		return m_objPosition;
	}
}
