// Stand-in for the old Google Places API's PlaceBuffer (com.google.android.gms.location.places),
// not the real thing. Only the members the app calls: getStatus, get, release.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result, Releasable
{
	private final Status m_objStatus;
	private final List<Place> m_lstPlaces;

	PlaceBuffer(Status objStatus, List<Place> lstPlaces)
	{
		m_objStatus = objStatus;
		m_lstPlaces = new ArrayList<Place>(lstPlaces);
	}

	@Override
	public Status getStatus()
	{
		return m_objStatus;
	}

	public Place get(int intPosition)
	{
		return m_lstPlaces.get(intPosition);
	}

	// Empties the buffer.
	@Override
	public void release()
	{
		m_lstPlaces.clear();
	}
}
