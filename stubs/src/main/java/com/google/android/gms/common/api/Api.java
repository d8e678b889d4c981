// Stand-in for Google Play services' Api (com.google.android.gms.common.api.Api), not the real
// thing: an API that GoogleApiClient.Builder.addApi takes (here only Places.GEO_DATA_API and
// Places.PLACE_DETECTION_API). Written from the app's calls; Play services is not on this machine.
package com.google.android.gms.common.api;

public abstract class Api
{
	private final String m_strNom;

	protected Api(String strNom)
	{
		m_strNom = strNom;
	}

	// Stand-in plumbing, called by GoogleApiClient.connect(): readies what the API serves and
	// returns false when it can't.
	public abstract boolean Connecter();

	@Override
	public String toString()
	{
		return m_strNom;
	}
}
