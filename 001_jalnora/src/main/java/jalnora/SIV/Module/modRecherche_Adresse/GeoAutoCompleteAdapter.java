/*
 * Shows Google Places address suggestions, kept only for addresses in Quebec, Canada, as a
 * filterable list adapter for an autocomplete field. Typing runs the Filter: performFiltering
 * builds and connects a shared GoogleApiClient on first use, then getAutocomplete fetches
 * predictions and keeps the Quebec ones. publishResults swaps them into resultList, which
 * getCount, getItem and getView read to draw each two-line row. The client, the type filter and
 * the result list are shared by all filter runs of this adapter.
 */
package jalnora.SIV.Module.modRecherche_Adresse;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class GeoAutoCompleteAdapter extends BaseAdapter implements Filterable 
{	
	//#region Constants
	private static final int MAX_RESULTS = 10;
	//#endregion
	
	private Context mContext;
	/**
	 * Replaced wholesale by publishResults, never edited in place; getCount, getItem and getView
	 * all read whatever list is current.
	 */
	private ArrayList<GeoSearchResult> resultList = new ArrayList<GeoSearchResult>();	
	/**
	 * Built lazily, together with mtypeFilter, on the first filter run, then reused by every later
	 * search.
	 */
	private GoogleApiClient mGoogleApiClient = null;
	private AutocompleteFilter mtypeFilter = null;
	/**
	 * Passed unchanged as the bounds argument of every prediction request.
	 */
	private LatLngBounds mBounds = new LatLngBounds(new LatLng(0.0,0.0),new LatLng(0.0,0.0));
	/**
	 * Hides the soft keyboard of the geo_autocomplete field; getView cancels any pending post of
	 * this runnable on hideKeyboard.
	 */
	private Runnable runHideKeyboard = new Runnable() 
	{	  
		public void run() 
		{  	
			InputMethodManager imm = (InputMethodManager)objGlobal.objMain.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(objGlobal.objMain.geo_autocomplete.getApplicationWindowToken(), 0); 
		}	
	}; 	
	private Handler hideKeyboard = new Handler(); 


	public GeoAutoCompleteAdapter(Context context) 
	{
		mContext = context;		
	}

	@Override
	public int getCount() 
	{
		return resultList.size();
	}

	@Override
	public GeoSearchResult getItem(int position)
	{
		// An index out of range yields null instead of an exception.
		try
		{
			return resultList.get(position);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position) 
	{
		// Rows have no stable id, so the position serves as one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		if (view == null) 
		{
			view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.geo_search_result_item, parent, false);
			ViewGroup.LayoutParams params = view.findViewById(R.id.geo_search_result_text).getLayoutParams();
			// The width is scaled only when the row is first inflated, so a recycled row is not
			// scaled a second time.
			params.width = (int)(params.width * objGlobal.Scale_Pourcentage);
		}
		((TextView) view.findViewById(R.id.geo_search_result_text)).setText(TextUtils.concat(getItem(position).PrimaryText,"\r\n",getItem(position).SecondaryText));
		// Each row drawn cancels a pending keyboard-hide post.
		hideKeyboard.removeCallbacks(runHideKeyboard);
		return view;
	}

	@Override
	public Filter getFilter() 
	{
		Filter filter = new Filter() 
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				// Stays empty (count 0, values null) when the constraint is null or an exception
				// is caught, so publishResults keeps the previous list.
				FilterResults filterResults = new FilterResults();
				if (constraint != null) 
				{
					try
					{
						if(mGoogleApiClient == null)
						{
							mGoogleApiClient = new GoogleApiClient.Builder(objGlobal.objMain)
							.addApi(Places.GEO_DATA_API)							
							.addApi(Places.PLACE_DETECTION_API)
							.build();
							mtypeFilter = new AutocompleteFilter.Builder().build();
							
						}
						// Connects and blocks this worker thread until isConnecting turns false;
						// if the connection failed, getAutocomplete sees isConnected false and
						// returns null.
						if(!mGoogleApiClient.isConnected())
						{
							mGoogleApiClient.connect();							
							// attente active de la fin de la connexion
							while (mGoogleApiClient.isConnecting())
							{
								
							}
							
						}
						
						ArrayList<GeoSearchResult> list = getAutocomplete(constraint);

						// Null means no connection, a failed status or an exception, which
						// publishes count 0 with no values.
						if (list == null)
						{
							filterResults.values = null;
							filterResults.count = 0;
						}
						else
						{
							filterResults.values = list;
							filterResults.count = list.size();
						}
					}
					catch(Exception e)
					{
						clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
					}
				}
				return filterResults;
			}

			
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) 
			{
				// Non-empty results replace the list. An empty search result empties it; a failed
				// search keeps the old list. Both invalidate the view.
				if (results != null && results.count > 0)
				{
					try
					{
						resultList = (ArrayList<GeoSearchResult>) results.values;						
					}
					catch(Exception e)
					{
						clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
					}			
					notifyDataSetChanged();
				}
				else
				{
					// An empty list, where every prediction was outside Quebec, replaces the old
					// list.
					if (results != null && results.values != null) resultList = (ArrayList<GeoSearchResult>) results.values;
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	/**
	 * Blocks for the whole request, so it is called only from performFiltering, off the UI thread.
	 */
	private ArrayList<GeoSearchResult> getAutocomplete(CharSequence constraint) 
	{
		try
		{
			if (mGoogleApiClient.isConnected() && constraint != null) 
			{
				PendingResult<AutocompletePredictionBuffer> results =
						Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
								mBounds, mtypeFilter);
				// Waits at most 60 seconds for the prediction buffer.
				AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
				
				final com.google.android.gms.common.api.Status status = autocompletePredictions.getStatus();
	            if (!status.isSuccess()) 
	            {
	                // The buffer is released on both paths, after its data has been read.
	                autocompletePredictions.release();
	                return null;
	            }
	            else
	            {
	            	Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
	            	ArrayList<GeoSearchResult> list = new ArrayList<GeoSearchResult>(autocompletePredictions.getCount());	        
	            	
					while (iterator.hasNext())
					{
						AutocompletePrediction prediction = iterator.next();
						// Filtering is done on the plain text of the full address; the bold span
						// is lost in toString.
						if(predictionIsInNeededCountry(prediction.getFullText(new StyleSpan(android.graphics.Typeface.BOLD)).toString()))
						{
							list.add(new GeoSearchResult(prediction.getPlaceId(),prediction.getPrimaryText(new StyleSpan(android.graphics.Typeface.NORMAL)),prediction.getSecondaryText(new StyleSpan(android.graphics.Typeface.NORMAL))));
						}
					}
					autocompletePredictions.release();	            	
	            	return list;
	            }				
			}
		}
		catch(Exception e)
		{			
			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));									
		}
		// Also reached when the client is not connected or the constraint is null.
		return null;
	}
	
	private boolean predictionIsInNeededCountry(String p_strAdresseComplete)
	{
		// Both substrings must appear: "Rue X, Montréal, QC, Canada" passes, "Rue X, Toronto, ON,
		// Canada" fails.
		return ((p_strAdresseComplete.contains("Canada")) && (p_strAdresseComplete.contains("QC, Canada")));
	}
	 
	/**
	 * One suggestion row: the place id plus the styled primary and secondary texts that getView
	 * joins on two lines.
	 */
	public class GeoSearchResult
	{		
		//#region variables		
		public String PlaceId = "";
		CharSequence PrimaryText = "";
		CharSequence SecondaryText = "";		
		//#endregion
		
		
		//#region Constructor
		GeoSearchResult(String PlaceID, CharSequence PrimaryText, CharSequence SecondaryText)		
		{		
			this.PlaceId = PlaceID;
			this.PrimaryText = PrimaryText;
			this.SecondaryText = SecondaryText;
		}		
		/**
		 * Returns the enclosing adapter's client, which stays null until the first filter run.
		 */
		public GoogleApiClient getGoogleApiClient()
		{
			return mGoogleApiClient;
		}
	}
}
