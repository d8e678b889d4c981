// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), not the
// real thing: Play services is not on this machine. Only the members the app calls
// (Builder(Context), addApi, build, connect, isConnected, isConnecting). connect() readies each
// added API at once (Places.GEO_DATA_API loads the stand-in address list); it is connected when
// every one of them is ready.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	private final List<Api> m_lstApi;
	private volatile boolean m_bolConnecte = false;
	private volatile boolean m_bolConnexion_En_Cours = false;

	private GoogleApiClient(List<Api> lstApi)
	{
		m_lstApi = lstApi;
	}

	public static final class Builder
	{
		private final List<Api> m_lstApi = new ArrayList<Api>();

		public Builder(Context context)
		{
		}

		public Builder addApi(Api objApi)
		{
			if (objApi != null && !m_lstApi.contains(objApi))
			{
				m_lstApi.add(objApi);
			}
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(new ArrayList<Api>(m_lstApi));
		}
	}

	public synchronized void connect()
	{
		if (m_bolConnecte)
		{
			return;
		}
		m_bolConnexion_En_Cours = true;
		try
		{
			boolean bolPret = true;
			for (Api objApi : m_lstApi)
			{
				bolPret &= objApi.Connecter();
			}
			m_bolConnecte = bolPret;
		}
		finally
		{
			m_bolConnexion_En_Cours = false;
		}
	}

	public boolean isConnected()
	{
		return m_bolConnecte;
	}

	public boolean isConnecting()
	{
		return m_bolConnexion_En_Cours;
	}

	// Stand-in plumbing for the Places stand-in: true when connected and the API was added.
	public boolean Api_Connectee(Api objApi)
	{
		return m_bolConnecte && m_lstApi.contains(objApi);
	}
}
