// Stand-in for the old Google Places API's AutocompletePredictionBuffer
// (com.google.android.gms.location.places), not the real thing. Only the members the app calls:
// getStatus, getCount, iterator, release.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result, Releasable, Iterable<AutocompletePrediction>
{
	private final Status m_objStatus;
	private final List<AutocompletePrediction> m_lstPredictions;

	AutocompletePredictionBuffer(Status objStatus, List<AutocompletePrediction> lstPredictions)
	{
		m_objStatus = objStatus;
		m_lstPredictions = new ArrayList<AutocompletePrediction>(lstPredictions);
	}

	@Override
	public Status getStatus()
	{
		return m_objStatus;
	}

	public int getCount()
	{
		return m_lstPredictions.size();
	}

	@Override
	public Iterator<AutocompletePrediction> iterator()
	{
		return new ArrayList<AutocompletePrediction>(m_lstPredictions).iterator();
	}

	// Empties the buffer.
	@Override
	public void release()
	{
		m_lstPredictions.clear();
	}
}
