// Stand-in for the old Google Places API of Play services (com.google.android.gms.location.places),
// not the real thing: Play services is not on this machine. Only the members the app calls:
// GEO_DATA_API and PLACE_DETECTION_API (for GoogleApiClient.Builder.addApi) and GeoDataApi.
// The answers come from a small address list on the class path (stubs/places/adresses.txt).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places
{
	// Ready once the address list is loaded.
	public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API")
	{
		@Override
		public boolean Connecter()
		{
			return Carnet_Adresses.Liste() != null;
		}
	};

	// Added by the app but never used by it: nothing to ready.
	public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API")
	{
		@Override
		public boolean Connecter()
		{
			return true;
		}
	};

	public static final GeoDataApi GeoDataApi = new GeoDataApi();

	private Places()
	{
	}
}
