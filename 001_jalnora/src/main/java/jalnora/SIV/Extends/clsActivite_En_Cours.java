/*
 * Drives a screen that shows the current activity and simulates a vehicle moving along the
 * navigation route. Each of the four transport buttons cancels the running scheduled task and
 * starts a new one; Play, Rewind and Fast Forward first make sure a start location exists, then
 * call Simule_Mouvement once per second. Simule_Mouvement advances a shared route index and the
 * simulated Location, then feeds that location to the map, the routing helper and the main
 * activity. The speed dialog changes the simulated speed, the clock dialog sets a time offset, and
 * the GPS toggle decides whether the main location field is overwritten.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Interface.iClose_ContentView;
import jalnora.SIV.Module.modTransport_Adapte;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.osmand.osm.LatLon;

public class clsActivite_En_Cours extends View {

	/**
	 * Root of the inflated layout; its id is set to the layout resource id, so Cree_Layout can
	 * tell which layout is loaded and the close registry is keyed by it.
	 */
	public View objExtend = null;
	/**
	 * Route points read from the routing helper on each tick; static, so it is shared by all
	 * instances.
	 */
	public static List<Location> routeCurrent;
	/**
	 * Route kept from the last destination change, used to carry on when the helper's route
	 * changes length but the destination stays the same.
	 */
	private List<Location> routeOriginel;
	/**
	 * Index of the next route point to reach; moving forward goes toward size(), rewinding goes
	 * toward 0.
	 */
	private int iterateur = 0;
	private int routeSizePre = 0;
	/**
	 * Task running the current mode, cancelled before any other mode starts, so at most one
	 * simulation task is left running by these buttons.
	 */
	public ScheduledFuture Simulateur_cheduledFuture;
	/**
	 * Index 1 holds the simulated current position and index 2 the destination.
	 */
	public final double[] Simulateur_Lon = { 10, 10, 10 }, Simulateur_Lat = { 10, 10, 10 };
	/**
	 * Simulated timestamp in milliseconds, moved by each tick's step while the route is not
	 * finished.
	 */
	public long Simulateur_Timer = 0;
	/**
	 * Speed in km/h: it is turned into meters per second by 1000/3600 and by 1/3.6.
	 */
	public float Simulateur_Vitesse = 10;
	/**
	 * When true, the GPS toggle is off and the simulator stops writing objMain.location.
	 */
	private boolean m_bolStop_GPS = false;
	/**
	 * Current simulated position; it is the starting point of each tick's movement.
	 */
	private Location m_objLocation_Locale = null;
	/**
	 * Destination in force for routeOriginel; compared by reference with the helper's final
	 * location to detect a new destination.
	 */
	private net.osmand.osm.LatLon finalLocationOriginal;

	/**
	 * Each constructor inflates the default layout right away, so objExtend is ready before Ouvre
	 * is called.
	 */
	public clsActivite_En_Cours(Context context) {
		super(context);
		Cree_Layout(context);
	}

	public clsActivite_En_Cours(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Cree_Layout(context);
	}

	public clsActivite_En_Cours(Context context, AttributeSet attrs) {
		super(context, attrs);
		Cree_Layout(context);
	}

	/**
	 * Inflates and wires the layout only when it is not the one already loaded, so calling it
	 * again keeps the existing views and listeners.
	 */
	private void Cree_Layout(Context Main_context) {
		if ((objExtend == null) || (objExtend.getId() != R.layout.ta_activite_en_cours)) {
			objExtend = View.inflate(Main_context, R.layout.ta_activite_en_cours, null);
			objExtend.setId(R.layout.ta_activite_en_cours);

			// Registers a close handler under the layout id so closing the content view reaches
			// Close().
			iClose_ContentView NewClose_ContentView = new iClose_ContentView();
			objGlobal.hmClose_ContentView.put(objExtend.getId(), NewClose_ContentView);

			// **********************************************
			// Inscrit les interfaces "Onclick"
			(objExtend.findViewById(R.id.btnRewind)).setVisibility(View.INVISIBLE);
			(objExtend.findViewById(R.id.btnRewind)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					(objExtend.findViewById(R.id.btnRewind)).setEnabled(false);
					(objExtend.findViewById(R.id.btnPause)).setEnabled(true);
					(objExtend.findViewById(R.id.btnPlay)).setEnabled(true);
					(objExtend.findViewById(R.id.btnFast_Forward)).setEnabled(true);
					// Each transport button disables itself and enables the other three, so the
					// disabled button marks the current mode.
					btnRewind();
				}
			});
			(objExtend.findViewById(R.id.btnPause)).setVisibility(View.INVISIBLE);
			(objExtend.findViewById(R.id.btnPause)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					(objExtend.findViewById(R.id.btnRewind)).setEnabled(true);
					(objExtend.findViewById(R.id.btnPause)).setEnabled(false);
					(objExtend.findViewById(R.id.btnPlay)).setEnabled(true);
					(objExtend.findViewById(R.id.btnFast_Forward)).setEnabled(true);
					btnPause();
				}
			});
			(objExtend.findViewById(R.id.btnPlay)).setVisibility(View.INVISIBLE);
			(objExtend.findViewById(R.id.btnPlay)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					(objExtend.findViewById(R.id.btnRewind)).setEnabled(true);
					(objExtend.findViewById(R.id.btnPause)).setEnabled(true);
					(objExtend.findViewById(R.id.btnPlay)).setEnabled(false);
					(objExtend.findViewById(R.id.btnFast_Forward)).setEnabled(true);
					btnPlay();
				}
			});
			(objExtend.findViewById(R.id.btnFast_Forward)).setVisibility(View.INVISIBLE);
			(objExtend.findViewById(R.id.btnFast_Forward)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					(objExtend.findViewById(R.id.btnRewind)).setEnabled(true);
					(objExtend.findViewById(R.id.btnPause)).setEnabled(true);
					(objExtend.findViewById(R.id.btnPlay)).setEnabled(true);
					(objExtend.findViewById(R.id.btnFast_Forward)).setEnabled(false);
					btnFast_Forward();
				}
			});

			(objExtend.findViewById(R.id.btnClock)).setVisibility(View.INVISIBLE);
			(objExtend.findViewById(R.id.btnClock)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnClock();
				}
			});
			(objExtend.findViewById(R.id.btnSpeed)).setVisibility(View.INVISIBLE);
			(objExtend.findViewById(R.id.btnSpeed)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnSpeed();
				}
			});
			(objExtend.findViewById(R.id.btnGPS)).setVisibility(View.INVISIBLE);
			(objExtend.findViewById(R.id.btnGPS)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnGPS();
				}
			});

			(objExtend.findViewById(R.id.layer_boutton_options)).setVisibility(View.GONE);

			// Final so the delayed Runnable below can read it.
			final TextView txtCommentaire = (TextView) objExtend.findViewById(R.id.txtCommentaire);

			// Ajuste le nombre de lignes du commentaire à la hauteur disponible
			txtCommentaire.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delay of 10 ms lets the view be laid out first, so its height is known.
					// Example: height 200, padding 10 and 10, line height 30 gives 180 / 30 = 6,
					// then 5, or 6 again when the passenger detail is hidden.
					int maxLines = (txtCommentaire.getHeight() - txtCommentaire.getPaddingTop() - txtCommentaire.getPaddingBottom()) / txtCommentaire.getLineHeight();
					maxLines--;
					if (objExtend.findViewById(R.id.detailpassager).getVisibility() == View.GONE) {
						maxLines++;
					}
					// Keeps at least one line when the view is shorter than a single line.
					if (maxLines <= 0) {
						maxLines = 1;
					}
					txtCommentaire.setMaxLines(maxLines);
				}
			}, 10);

			// interface ClosingView
			NewClose_ContentView.setOnClosing(new iClose_ContentView.iClosing() { // implement iClosing's interface
						@Override
						public void OnClosing() {
							Close();
						}
					});
		}
	}

	/**
	 * Alternate layout with only the close handler registered; because its id differs, switching
	 * between the two layouts always inflates again.
	 */
	private void Cree_Layout_VanMedic(Context Main_context) {
		if ((objExtend == null) || (objExtend.getId() != R.layout.ta_activite_en_cours_vanmedic)) {
			objExtend = View.inflate(Main_context, R.layout.ta_activite_en_cours_vanmedic, null);
			objExtend.setId(R.layout.ta_activite_en_cours_vanmedic);

			iClose_ContentView NewClose_ContentView = new iClose_ContentView();
			objGlobal.hmClose_ContentView.put(objExtend.getId(), NewClose_ContentView);

			// **********************************************
			// interface ClosingView
			NewClose_ContentView.setOnClosing(new iClose_ContentView.iClosing() { // implement iClosing's interface
						@Override
						public void OnClosing() {
							Close();
						}
					});
		}
	}

	/**
	 * Looks a view up inside objExtend, returning null if the lookup throws, as it does when
	 * objExtend is null.
	 */
	public final View GetfindViewById(int id) {
		try {
			View Temp_FindView = objExtend.findViewById(id);
			return Temp_FindView;
		} catch (Exception e) {
			return null;
		}
	}

	public final View GetView() {
		try {
			View Temp_FindView = objExtend;
			return Temp_FindView;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Removes the layout from its previous parent first, since Android refuses to set a view that
	 * already has a parent as content.
	 */
	public void Ouvre() {
		// **********************************************
		// Recréer le layout, si requis
		Cree_Layout(objGlobal.objMain);

		// **********************************************
		// Afficher le layout
		try {
			if (objExtend != null) {
				if (objExtend.getParent() != null) {
					((ViewGroup) objExtend.getParent()).removeView(objExtend);
				}
			}
		} catch (Exception e1) {
		}
		objGlobal.objMain.setContentView(objExtend);
	}

	public void Ouvre_VanMedic() {
		// **********************************************
		// Recréer le layout, si requis
		Cree_Layout_VanMedic(objGlobal.objMain);

		// **********************************************
		// Afficher le layout
		try {
			if (objExtend != null) {
				if (objExtend.getParent() != null) {
					((ViewGroup) objExtend.getParent()).removeView(objExtend);
				}
			}
		} catch (Exception e1) {
		}
		objGlobal.objMain.setContentView(objExtend);
	}

	/**
	 * Runs the cleanup step; this is what the registered close handler calls.
	 */
	public void Close() {

		{
			CleanUp();
		}
	}

	public void CleanUp() {

	}

	/**
	 * Initial great-circle bearing from start to end in degrees. Example: from (0, 0) to (0, 1)
	 * gives y = sin 1°, x = 0, so atan2 returns 90, which is due east.
	 */
	public static double computeHeading(Location start, Location end) {

		double startLatitudeRad = Math.toRadians(start.getLatitude());
		double startLongitudeRad = Math.toRadians(start.getLongitude());
		double endLatitudeRad = Math.toRadians(end.getLatitude());
		double endLongitudeRad = Math.toRadians(end.getLongitude());

		double y = Math.sin(endLongitudeRad - startLongitudeRad) * Math.cos(endLatitudeRad);
		double x = Math.cos(startLatitudeRad) * Math.sin(endLatitudeRad) - Math.sin(startLatitudeRad) * Math.cos(endLatitudeRad) * Math.cos(endLongitudeRad - startLongitudeRad);

		double bearingRad = Math.atan2(y, x);
		double bearingDeg = Math.toDegrees(bearingRad);
		double heading = wrap(bearingDeg, -180, 180);

		return heading;
	}

	/**
	 * Returns val unchanged when it is in [lower, upper), else folds it in. Example: 190 in [-180,
	 * 180) gives mod(370, 360) = 10, then 10 - 180 = -170.
	 */
	static double wrap(double val, double lowerBound, double upperBound) {
		double ret;
		if (val >= lowerBound && val < upperBound) {
			ret = val;
		} else {
			ret = mod(val - lowerBound, upperBound - lowerBound) + lowerBound;
		}
		return ret;
	}

	/**
	 * Remainder that is never negative for positive b: mod(-10, 360) = (-10 + 360) % 360 = 350,
	 * where plain % would give -10.
	 */
	static double mod(double a, double b) {
		return (a % b + b) % b;
	}

	// Moves src (in place) by distance meters along heading degrees on a spherical earth
	public static Location computeOffset(Location src, double distance, double heading) {

		// Turns meters into an angle in radians on the sphere. Example: 1000 m gives about
		// 0.000157 rad, so heading north from latitude 45 moves about 0.009 degrees.
		distance /= 6371009; // radius of mean earth in meters
		heading = Math.toRadians(heading);
		double fromLat = Math.toRadians(src.getLatitude());
		double fromLng = Math.toRadians(src.getLongitude());
		double cosDistance = Math.cos(distance);
		double sinDistance = Math.sin(distance);
		double sinFromLat = Math.sin(fromLat);
		double sinDistanceCosFromLat = sinDistance * Math.cos(fromLat);
		double sinLat = cosDistance * sinFromLat + Math.cos(heading) * sinDistanceCosFromLat;

		// Longitude is set first because both updates are computed from fromLat and fromLng, which
		// were read before src changed.
		src.setLongitude(Math.toDegrees(fromLng + Math.atan2(sinDistanceCosFromLat * Math.sin(heading), cosDistance - sinFromLat * sinLat)));
		src.setLatitude(Math.toDegrees(Math.asin(sinLat)));

		return src;
	}

	/**
	 * One tick of simulated motion: moves along the route by one second's distance at
	 * Simulateur_Vitesse, forward or backward, then publishes the new location. speed is the
	 * number of milliseconds added to the simulated clock per tick.
	 */
	private void Simule_Mouvement(Boolean bolRewind, int speed) {
		try {
			// Does nothing while there is no destination to navigate to.
			if (objGlobal.objMain.getMapActions().checkPointToNavigate() == false)
				return;
			routeCurrent = objGlobal.objMain.getRoutingHelper().getCurrentRoute();
			net.osmand.osm.LatLon finalLocationNew = objGlobal.objMain.getRoutingHelper().getFinalLocation();

			if (routeOriginel != null) {
				// If the helper's route changed length but the destination is the same object or
				// is null, keep the original route so iterateur still points into the list it was
				// built for.
				if ((routeCurrent.size() != routeOriginel.size()) && ((finalLocationOriginal == finalLocationNew) || (finalLocationNew == null))) {
					routeCurrent = routeOriginel;
				}
			}

			if (routeCurrent.size() < 1)
				return;
			// A new non-null destination with a route of more than one point restarts from the
			// first point and adopts this route.
			if (routeCurrent.size() != 1 && (finalLocationOriginal != finalLocationNew) && (finalLocationNew != null)) {
				iterateur = 0;
				routeOriginel = routeCurrent;
				finalLocationOriginal = finalLocationNew;
			}
			routeSizePre = routeCurrent.size();

			if (finalLocationOriginal == null)
				return;

			boolean moved = false;
			double bearing = 0;

			Simulateur_Lon[2] = finalLocationOriginal.getLongitude();
			Simulateur_Lat[2] = finalLocationOriginal.getLatitude();

			// start begins as the current simulated Location object; computeOffset changes it in
			// place.
			Location start = m_objLocation_Locale;
			Location end;

			// Meters covered in one second. Example: 10 km/h gives 1000 × 10 / 3600 ≈ 2.78 m.
			double leftDist = 1000.0 * Simulateur_Vitesse / 60.0 / 60.0;
			// Forward runs while points remain ahead; rewind runs while iterateur > 0. Several
			// points may be passed in one tick when they are close together.
			while (leftDist > 0.0 && (bolRewind == true ? (iterateur > 0) : (iterateur < routeCurrent.size()))) {
				moved = true;
				// When rewinding, the target is the point before iterateur, so the walk goes back
				// toward index 0.
				end = routeCurrent.get(iterateur - (bolRewind == true ? 1 : 0));
				float distance = start.distanceTo(end);

				bearing = computeHeading(start, end);

				// The step reaches this point within the second, so the index moves on; otherwise
				// the position stops part way along the segment.
				if (leftDist >= distance) {// we pass the next point in one sec
					start = computeOffset(start, distance, bearing);// so set
																	// start to
																	// end
					if (bolRewind) {
						iterateur--;// next point
					} else {
						iterateur++;// next point
					}
				} else {// will take 1 sec or less to reach next point
					start = computeOffset(start, leftDist, bearing);
				}

				// After a partial step leftDist goes negative, which ends the loop.
				leftDist -= distance; // substract distance we did

				if (bolRewind) {
					// At either end of the route the tick ends, so no index outside the list is
					// read.
					if ((iterateur == 0))
						leftDist = 0;// go to next point by timer
				} else {
					if ((iterateur == routeCurrent.size()))
						leftDist = 0;// go to next point by timer
				}

			}

			// **********************************************
			// We get the simulated Location object at the "new location"
			Simulateur_Lon[1] = (float) start.getLongitude();
			// Both coordinates pass through a float cast, so precision is cut to float.
			Simulateur_Lat[1] = (float) start.getLatitude();

			// A new Location object is built so the published location is not the object moved in
			// place above.
			m_objLocation_Locale = new Location("Simulator Provider");
			m_objLocation_Locale.setLongitude(Simulateur_Lon[1]);
			m_objLocation_Locale.setLatitude(Simulateur_Lat[1]);
			// Accuracy is a random value from 10 to 49 meters.
			m_objLocation_Locale.setAccuracy(new SecureRandom().nextInt(40) + 10);
			m_objLocation_Locale.setProvider("simulator");

			// The clock moves only while the route is not finished; rewinding subtracts the step.
			if (iterateur < routeCurrent.size())
				Simulateur_Timer += (bolRewind == true) ? (speed * -1) : speed;
			m_objLocation_Locale.setTime(Simulateur_Timer);

			// When rewinding the bearing is turned 180 degrees, since the vehicle travels back
			// along the segment.
			m_objLocation_Locale.setBearing((float) bearing - (bolRewind == true ? 180 : 0));
			if (moved) {
				// Converts km/h to m/s: 10 km/h gives about 2.78 m/s.
				m_objLocation_Locale.setSpeed(Simulateur_Vitesse * (1 / 3.6f));
			} else {
				m_objLocation_Locale.setSpeed(0);
			}

			// The map is rotated by the negative bearing so the direction of travel points up.
			objGlobal.objMain.mapView.setRotate(0 - (float) bearing - (bolRewind == false ? 0 : 180));
			objGlobal.objMain.mapView.setLatLon(m_objLocation_Locale.getLatitude(), m_objLocation_Locale.getLongitude());

			objGlobal.objMain.setLocation(m_objLocation_Locale);
			objGlobal.objMain.routingHelper.setCurrentLocation(m_objLocation_Locale, false);

			// **********************************************
			// Call the onLocationChanged in the UI thread
			if (objGlobal.objMain.LocationChanged_Handler != null) {
				// The handler is given start, the moved position, posted to the UI thread because
				// this runs on the scheduler's thread.
				final Location finalLocation = start;
				objGlobal.objMain.runOnUiThread(new Runnable() {
					public void run() {
						objGlobal.objMain.LocationChanged_Handler.onLocationChanged(finalLocation);
					}
				});
			}
			objGlobal.objMain.setMapLocation(start.getLatitude(), start.getLongitude());
			{
				// With the GPS toggle off, objMain.location keeps its value, though the map and
				// routing helper still get the simulated position.
				if (m_bolStop_GPS == false)
					objGlobal.objMain.location = m_objLocation_Locale;
			}

		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}

		return;
	}

	/**
	 * Sets the start position if none exists or bolForce is set. The fallback order is the last
	 * known location, then the navigation destination, then the current stop, then fixed
	 * coordinates; bolForce skips the first two.
	 */
	private void Verifie_Location_Depart(Boolean bolForce) {

		try {

			// **********************************************
			// On vérifie si déjà une location est déterminée
			if ((m_objLocation_Locale == null) || (bolForce)) {
				// **********************************************
				// On prend la localisation du GPS Android, ou de Osmand
				if ((objGlobal.objMain.getLastKnownLocation() != null) && (!bolForce)) {
					m_objLocation_Locale = objGlobal.objMain.getLastKnownLocation();
				} else {
					Location objLocation;

					// **********************************************
					// On essai de prendre la localisation de destination Osmand
					objLocation = new Location("Simulator Provider");
					if ((objGlobal.objMain.getPointToNavigate() != null) && (!bolForce)) {
						objLocation.setLatitude(objGlobal.objMain.getPointToNavigate().getLatitude());
						objLocation.setLongitude(objGlobal.objMain.getPointToNavigate().getLongitude());
					} else {

						// **********************************************
						// On essai de prendre une position par défaut, ou
						// celle de l'arrêt en cours
						if (modTransport_Adapte.m_objInfo_Arret_En_Cours == null) {
							objLocation.setLatitude(45);
							objLocation.setLongitude(-73);
						} else {
							objLocation.setLatitude(modTransport_Adapte.m_objInfo_Arret_En_Cours.Latitude);
							objLocation.setLongitude(modTransport_Adapte.m_objInfo_Arret_En_Cours.Longitude);
						}
					}
					// Pushes the chosen start into the main activity, then reads back its last
					// known location into objMain.location.
					objGlobal.objMain.setLocation(objLocation);
					objGlobal.objMain.location = objGlobal.objMain.getLastKnownLocation();
					m_objLocation_Locale = objLocation;
				}
			}
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}

		return;
	}

	/**
	 * Rewind walks the route backward at each one-second tick and subtracts 5000 ms per tick from
	 * the simulated clock.
	 */
	public void btnRewind() {
		try {

			// **********************************************
			// On arrête le précédent
			if (Simulateur_cheduledFuture != null) {
				// Cancelling with interruption stops the previous mode before the new one is
				// scheduled.
				Simulateur_cheduledFuture.cancel(true);
				Simulateur_cheduledFuture = null;
			}

			Verifie_Location_Depart(false);

			Simulateur_cheduledFuture = objGlobal.objMain.scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					Simule_Mouvement(true, 5000);

				}
			}, 0, 1000, TimeUnit.MILLISECONDS);

		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Pause keeps a task running that sets objMain.location's speed to 0 every second while a
	 * destination exists, without moving the position.
	 */
	public void btnPause() {
		try {
			// **********************************************
			// On arrête le précédent
			if (Simulateur_cheduledFuture != null) {
				Simulateur_cheduledFuture.cancel(true);
				Simulateur_cheduledFuture = null;
			}

			Simulateur_cheduledFuture = objGlobal.objMain.scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					if (objGlobal.objMain.getMapActions().checkPointToNavigate() == false)
						return;
					objGlobal.objMain.location.setSpeed(0);

				}
			}, 0, 1000, TimeUnit.MILLISECONDS);

		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Play moves forward at the set speed and adds 1000 ms per one-second tick, so the simulated
	 * clock runs at real time.
	 */
	public void btnPlay() {
		try {
			// **********************************************
			// On arrête le précédent
			if (Simulateur_cheduledFuture != null) {
				Simulateur_cheduledFuture.cancel(true);
				Simulateur_cheduledFuture = null;
			}

			Verifie_Location_Depart(false);

			Simulateur_cheduledFuture = objGlobal.objMain.scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					Simule_Mouvement(false, 1000);

				}
			}, 0, 1000, TimeUnit.MILLISECONDS);

		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Fast Forward moves the same distance per tick as Play but adds 5000 ms to the clock per
	 * tick.
	 */
	public void btnFast_Forward() {
		try {
			// **********************************************
			// On arrête le précédent
			if (Simulateur_cheduledFuture != null) {
				Simulateur_cheduledFuture.cancel(true);
				Simulateur_cheduledFuture = null;
			}

			Verifie_Location_Depart(false);

			Simulateur_cheduledFuture = objGlobal.objMain.scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					Simule_Mouvement(false, 5000);

				}
			}, 0, 1000, TimeUnit.MILLISECONDS);

		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Opens a dialog to pick a display time. The speed field of the shared layout is reused for
	 * the hour, and the minute field is shown.
	 */
	public void btnClock() {
		try {

			final clsDialog Dialog = new clsDialog(objGlobal.objMain);
			Dialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			Dialog.setContentView(R.layout.simulateur_deplacement, Math.round(1000f * objGlobal.Scale_Pourcentage), Math.round(430f * objGlobal.Scale_Pourcentage));

			((TextView) Dialog.findViewById(R.id.title_text)).setTextSize(32 * objGlobal.Scale_Pourcentage * objGlobal.ScaleY);
			((TextView) Dialog.findViewById(R.id.title_text)).setText(R.string.Choisir_Heure);

			((TextView) Dialog.findViewById(R.id.txtVitesse)).setTextSize(24 * objGlobal.Scale_Pourcentage * objGlobal.ScaleY);
			((TextView) Dialog.findViewById(R.id.txtVitesse)).setText(R.string.Entrez_Heure);

			Dialog.findViewById(R.id.llMinute).setVisibility(View.VISIBLE);

			final Button btn_ok = (Button) Dialog.findViewById(R.id.btn_ok);
			final EditText etVitesse = (EditText) Dialog.findViewById(R.id.etVitesse);
			final EditText etMinute = (EditText) Dialog.findViewById(R.id.etMinute);
			etVitesse.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Matches the typed text as a pattern against the empty string, which for
					// digit input is true only when the field is empty. Hours above 23 are clamped
					// to 23.
					if (!"".matches(etVitesse.getText().toString()))
						if (Integer.parseInt(etVitesse.getText().toString()) > 23)
							etVitesse.setText("23");
					// OK is enabled only when both hour and minute are filled in; the minute
					// watcher below applies the same rule and clamps minutes to 59.
					if (("".matches(etVitesse.getText().toString()) || ("".matches(etMinute.getText().toString())))) {
						btn_ok.setEnabled(false);
					} else {
						btn_ok.setEnabled(true);
					}
				}
			});
			etMinute.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!"".matches(etMinute.getText().toString()))
						if (Integer.parseInt(etMinute.getText().toString()) > 59)
							etMinute.setText("59");
					if (("".matches(etVitesse.getText().toString()) || ("".matches(etMinute.getText().toString())))) {
						btn_ok.setEnabled(false);
					} else {
						btn_ok.setEnabled(true);
					}
				}
			});
			btn_ok.setEnabled(false);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					objGlobal.bolFormationTime = true;
					objGlobal.objConfig.bolAffiche_Heure_Sur_Date = true;

					Calendar c = Calendar.getInstance();
					Calendar calendar = Calendar.getInstance();

					// Calendar.HOUR is the 12-hour field, so AM_PM is set below and 12 is taken
					// off afternoon hours.
					calendar.set(Calendar.HOUR, Integer.parseInt(etVitesse.getText().toString()));
					calendar.set(Calendar.MINUTE, Integer.parseInt(etMinute.getText().toString()));

					// Pads a single digit with a zero, so 9 shows as 09.
					String formattedHour = etVitesse.getText().toString().length() > 1 ? etVitesse.getText().toString() : "0" + etVitesse.getText().toString();
					String formattedMinute = etMinute.getText().toString().length() > 1 ? etMinute.getText().toString() : "0" + etMinute.getText().toString();

					if (Integer.parseInt(formattedHour) < 12) {
						calendar.set(Calendar.AM_PM, Calendar.AM);
					} else {
						calendar.set(Calendar.AM_PM, Calendar.PM);
						calendar.set(Calendar.HOUR, Integer.parseInt(formattedHour) - 12);
					}

					// Stores now minus the chosen time. Example: at 14:30 choosing 09:15 gives 5 h
					// 15 min, which is 18,900,000 ms.
					objGlobal.lngFormation_Time = c.getTimeInMillis() - calendar.getTimeInMillis();

					clsTextView TextView_Date = (clsTextView) objGlobal.objMain.findViewById(R.id.txtDate);

					// The date text shows the hour as typed in 24-hour form, not the converted
					// 12-hour value.
					TextView_Date.setText(DateFormat.format("yyyy-MM-dd", calendar).toString() + " " + formattedHour + ":" + formattedMinute);

					Dialog.dismiss();
				}
			});
			Dialog.findViewById(R.id.btn_annuler).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel turns the custom time off and shows the current date and time again
					// in 24-hour form.
					objGlobal.bolFormationTime = false;

					Calendar calendar = objGlobal.objMain.Recupere_Datetime_Courant();

					clsTextView TextView_Date = (clsTextView) objGlobal.objMain.findViewById(R.id.txtDate);
					TextView_Date.setText(DateFormat.format("yyyy-MM-dd   kk:mm", calendar).toString());

					Dialog.dismiss();
				}
			});
			Dialog.setCanceledOnTouchOutside(true);
			Dialog.show();

		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Opens the same dialog layout to enter a new speed in km/h.
	 */
	public void btnSpeed() {
		try {

			final clsDialog Dialog = new clsDialog(objGlobal.objMain);
			Dialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			Dialog.setContentView(R.layout.simulateur_deplacement, Math.round(1000f * objGlobal.Scale_Pourcentage), Math.round(430f * objGlobal.Scale_Pourcentage));

			((TextView) Dialog.findViewById(R.id.title_text)).setTextSize(32 * objGlobal.Scale_Pourcentage * objGlobal.ScaleY);
			((TextView) Dialog.findViewById(R.id.txtVitesse)).setTextSize(24 * objGlobal.Scale_Pourcentage * objGlobal.ScaleY);
			final Button btn_ok = (Button) Dialog.findViewById(R.id.btn_ok);
			btn_ok.setEnabled(false);
			final EditText etVitesse = (EditText) Dialog.findViewById(R.id.etVitesse);
			etVitesse.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!"".matches(etVitesse.getText().toString())) {
						// 999 force la réinitialisation de la position de départ
						if (Integer.parseInt(etVitesse.getText().toString()) == 999) {
							// The value 999 is not a speed: it forces a new start position and
							// closes the dialog.
							Verifie_Location_Depart(true);
							Dialog.dismiss();
						} else {
							// Speeds above 150 are clamped; the setText call fires this watcher
							// again with 150, which then enables OK.
							if (Integer.parseInt(etVitesse.getText().toString()) > 150)
								etVitesse.setText("150");
							btn_ok.setEnabled(true);
						}
					} else {
						btn_ok.setEnabled(false);
					}
				}
			});
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The new speed takes effect on the next simulation tick, since
					// Simule_Mouvement reads the field each time.
					Simulateur_Vitesse = Float.valueOf(String.valueOf(((EditText) Dialog.findViewById(R.id.etVitesse)).getText()));
					Dialog.dismiss();
				}
			});
			Dialog.findViewById(R.id.btn_annuler).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Dialog.dismiss();
				}
			});
			Dialog.setCanceledOnTouchOutside(true);
			Dialog.show();

		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Toggles the button's tag between OFF and ON; a missing or empty tag counts as ON, so the
	 * first press turns the GPS off.
	 */
	public void btnGPS() {
		try {
			if ((objExtend.findViewById(R.id.btnGPS).getTag() == null) || (objExtend.findViewById(R.id.btnGPS).getTag().toString().isEmpty()) || (objExtend.findViewById(R.id.btnGPS).getTag().toString().equals("ON"))) {
				// Passe à OFF - Block le GPS
				objExtend.findViewById(R.id.btnGPS).setBackgroundResource(R.drawable.cible_gps_off);
				objExtend.findViewById(R.id.btnGPS).setTag("OFF");
				m_bolStop_GPS = true;
			} else {
				// Passe à ON - Unblock le GPS
				objExtend.findViewById(R.id.btnGPS).setBackgroundResource(R.drawable.cible_gps_on);
				objExtend.findViewById(R.id.btnGPS).setTag("ON");
				m_bolStop_GPS = false;
			}

		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
}
