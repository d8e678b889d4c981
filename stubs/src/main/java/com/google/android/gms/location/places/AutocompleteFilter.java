// Stand-in for the old Google Places API's AutocompleteFilter (com.google.android.gms.location.places),
// not the real thing. The app builds an empty filter (new Builder().build()); the stand-in's
// GeoDataApi filters nothing with it.
package com.google.android.gms.location.places;

public class AutocompleteFilter
{
	private AutocompleteFilter()
	{
	}

	public static class Builder
	{
		public Builder()
		{
		}

		public AutocompleteFilter build()
		{
			return new AutocompleteFilter();
		}
	}
}
