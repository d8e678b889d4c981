// Stand-in for the old Google Places API's GeoDataApi (com.google.android.gms.location.places),
// not the real thing. Only the members the app calls: getAutocompletePredictions answers from the
// stand-in address list every address whose text holds each typed word (case and accents
// ignored); getPlaceById looks the ids up in the same list. The bounds and the filter are not
// used: the list is small and local.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class GeoDataApi
{
	GeoDataApi()
	{
	}

	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient objClient, String strRecherche, LatLngBounds objBornes, AutocompleteFilter objFiltre)
	{
		List<AutocompletePrediction> lstPredictions = new ArrayList<AutocompletePrediction>();
		if (objClient == null || !objClient.Api_Connectee(Places.GEO_DATA_API))
		{
			return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(new Status(CommonStatusCodes.API_NOT_CONNECTED), lstPredictions));
		}
		List<String> lstMots = Carnet_Adresses.Mots(strRecherche == null ? "" : strRecherche);
		if (!lstMots.isEmpty())
		{
			for (Carnet_Adresses.Adresse objAdresse : Carnet_Adresses.Liste())
			{
				List<int[]> lstPlages = Carnet_Adresses.Correspondances(objAdresse, lstMots);
				if (lstPlages != null)
				{
					lstPredictions.add(new AutocompletePrediction(objAdresse.Id, objAdresse.Texte_Complet, lstPlages));
				}
			}
		}
		return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS), lstPredictions));
	}

	// Fails (status not success) when the client isn't connected or an id is unknown.
	public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient objClient, String... arrIds)
	{
		List<Place> lstPlaces = new ArrayList<Place>();
		if (objClient == null || !objClient.Api_Connectee(Places.GEO_DATA_API))
		{
			return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(CommonStatusCodes.API_NOT_CONNECTED), lstPlaces));
		}
		for (String strId : arrIds)
		{
			Carnet_Adresses.Adresse objAdresse = Carnet_Adresses.Trouve(strId);
			if (objAdresse == null)
			{
				return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(CommonStatusCodes.ERROR, "Unknown place id: " + strId), new ArrayList<Place>()));
			}
			lstPlaces.add(new Place(objAdresse.Position));
		}
		return new PendingResult<PlaceBuffer>(new PlaceBuffer(new Status(CommonStatusCodes.SUCCESS), lstPlaces));
	}
}
