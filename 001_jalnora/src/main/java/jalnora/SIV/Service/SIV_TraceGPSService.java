/*
 * Runs a background loop that, every five seconds, either opens the server connection or sends the
 * newest location fix as a vehicle status, but only while objGlobal.objMain is null. The static
 * Start_Service starts and binds the service and registers three broadcast receivers, which
 * Stop_Service or onDestroy later unregister. State is shared through static fields: the location
 * listener writes objLast_Location, the loop thread reads it, and the binding connection publishes
 * the binder proxy into objGlobal. Start_Service should run before Restart_Service or
 * Stop_Service, since both rely on the context it saves.
 */
package jalnora.SIV.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.IServiceTraceGPS;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.List;

public class SIV_TraceGPSService extends Service {
	/**
	 * Saved by Start_Service; until then Restart_Service does nothing.
	 */
	private static Context objContext = null;
	private static Intent objIntent = null;
	private static clsServiceConnection objConnection = null;

	private static Boolean bolThreadPrincipal_Running = false;
	/**
	 * Loop exit flag, cleared on each start attempt and set by Stop_Thread(true).
	 */
	private static Boolean m_bolStop = false;

	private static Thread objThread_Principal = null;
	private static IServiceTraceGPS m_objService = null;
	/**
	 * Newest fix from either provider, written by listener callbacks and read by the loop thread;
	 * it is not cleared when updates are removed.
	 */
	private static Location objLast_Location = null;

	/**
	 * Receivers added by Start_Service, unregistered and cleared by UnregisterReceiver.
	 */
	private static List<BroadcastReceiver> colReceiver = new ArrayList<BroadcastReceiver>();

	private LocationListener gpsListener = new LocationListener() {
		// Only the latest fix is kept, so with 4000 ms updates and a 5000 ms loop some fixes are
		// overwritten before being sent.
		public void onLocationChanged(Location location) {
			objLast_Location = location;
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};


	/**
	 * startService on a running service delivers onStartCommand, which starts a new loop thread
	 * only if the old one has ended.
	 */
	public static void Restart_Service() {
		if (objContext != null) {
			objIntent = new Intent(objContext, SIV_TraceGPSService.class);
			objContext.startService(objIntent);
		}
	}

	/**
	 * Asks through the bound binder; returns false when not bound or when the remote call fails.
	 */
	static public Boolean Get_Running() {
		try {
			if (m_objService == null) {
				return false;
			} else {
				return m_objService.Get_Running();
			}
		} catch (RemoteException e) {
			return false;
		}
	}

	public static void Start_Service(Context objContext_P) {

		// A previous start is stopped first so receivers and the binding are not duplicated; the
		// old saved context is passed.
		if (objIntent != null)
			Stop_Service(objContext);
		objContext = objContext_P;
		objIntent = new Intent(objContext_P, SIV_TraceGPSService.class);
		objContext_P.startService(objIntent);

		IntentFilter objIntentFilter_Event_Statut = new IntentFilter();
		objIntentFilter_Event_Statut.addAction("Meter_Event_Statut");
		BroadcastReceiver objBroadcastReceiver = new clsEvent.clsMeter_Event_Statut();
		clsUtils.registerReceiver_Interne(objContext_P, objBroadcastReceiver, objIntentFilter_Event_Statut);
		colReceiver.add(objBroadcastReceiver);

		IntentFilter objIntentFilter_Event_Statistics = new IntentFilter();
		objIntentFilter_Event_Statistics.addAction("Meter_Event_Statistics");
		objBroadcastReceiver = new clsEvent.clsMeter_Event_Statistics();
		clsUtils.registerReceiver_Interne(objContext_P, objBroadcastReceiver, objIntentFilter_Event_Statistics);
		colReceiver.add(objBroadcastReceiver);

		IntentFilter objIntentFilter_Event_Compteur = new IntentFilter();
		objIntentFilter_Event_Compteur.addAction("GPIO_Event_Compteur");
		objBroadcastReceiver = new clsEvent.clsGPIO_Event_Compteur();
		clsUtils.registerReceiver_Interne(objContext_P, objBroadcastReceiver, objIntentFilter_Event_Compteur);
		colReceiver.add(objBroadcastReceiver);

		// Binding delivers the binder to clsServiceConnection, which stores the proxy for
		// Get_Running.
		objConnection = new clsServiceConnection();
		Intent i = new Intent();
		i.setClassName("jalnora.SIV", SIV_TraceGPSService.class.getName());
		objContext_P.bindService(i, objConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Receivers are unregistered, then the binding is undone, then the service is stopped; without
	 * a saved intent a fresh explicit intent is built so the service still stops.
	 */
	public static void Stop_Service(Context objContext_P) {
		UnregisterReceiver(objContext_P);
		try {
			if (objConnection != null) {
				objContext.unbindService(objConnection);
				objConnection = null;
			}
		} catch (Exception ex) {
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
		if (objIntent != null) {
			try {
				objContext_P.stopService(objIntent);
				objIntent = null;
			} catch (Exception ex1) {
				clsUtils.Log_Erreur(ex1.toString(), clsUtils.print_StackTrace(ex1.getStackTrace()));
			}
		} else {
			try {
				Intent objIntentLocal = new Intent(objContext_P, SIV_TraceGPSService.class);
				objContext_P.stopService(objIntentLocal);
			} catch (Exception ex1) {
				clsUtils.Log_Erreur(ex1.toString(), clsUtils.print_StackTrace(ex1.getStackTrace()));
			}
		}
	}

	/**
	 * Each unregister is guarded separately so one failing receiver does not block the rest; the
	 * list is cleared only when a context is given, so a null context keeps the entries.
	 */
	private static void UnregisterReceiver(Context objContext_P) {
		try {
			if (colReceiver != null) {
				if (objContext_P != null) {
					for (BroadcastReceiver objbro : colReceiver) {
						try {objContext_P.unregisterReceiver(objbro);}
						catch (Exception e) {}
					}
					colReceiver.clear();
				}
			}
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Called from onStartCommand and onBind; the body is empty.
	 */
	public void Reset() { }

	public void onCreate() {
		try {
			clsUtils.Log_Evenement("onCreate TraceGPS ");

		} catch (Exception ex) {}
		
		// onStartCommand also calls this; the guard inside keeps the two calls from creating two
		// threads.
		Demarrage_Thread_Principal();
	}

	private void Demarrage_Thread_Principal() {
		try {
			m_bolStop = false;
			// A live thread is left alone; a new one is made only when none exists or the previous
			// one has ended.
			if (objThread_Principal == null || objThread_Principal.isAlive() == false) {
				try{if (objThread_Principal != null) objThread_Principal.interrupt();} catch(Exception e){}
				objThread_Principal = null;
				// Loads local configuration before objGlobal.objConfig.Serveur_Nom is read.
				modPrincipal.Recuperer_Variables_Locaux(this);
				// The thread and location updates start only when the configured server name
				// equals this fixed value; otherwise nothing runs and objThread_Principal stays
				// null.
				if (objGlobal.objConfig.Serveur_Nom.equals("Taxi 5191")) {
					objThread_Principal = new Thread(new Principal_Thread());
					objThread_Principal.setName("TraceGPS_Service Thread Principal");
					objThread_Principal.start();
					
					LocationManager objGPS_Manager = (LocationManager) getSystemService(LOCATION_SERVICE);
					// Both providers report every 4000 ms with zero minimum distance into the same
					// listener, so objLast_Location holds whichever reported last.
					objGPS_Manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000, 0, gpsListener);
					objGPS_Manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 4000, 0, gpsListener);
				}
			}
		} catch (Exception ex) {clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
	}

	/**
	 * Location updates are always removed; the thread is stopped only when asked, by setting the
	 * flag for the loop check and interrupting to end the sleep.
	 */
	private void Stop_Thread(Boolean bolStop_MainThread) {
		try {
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(gpsListener);
		} catch (Exception ex) {clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
		if (bolStop_MainThread) {
			m_bolStop = true;
			if (objThread_Principal != null) objThread_Principal.interrupt();
			objThread_Principal = null;
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		clsUtils.Log_Evenement("onStartCommand TraceGPS");
		Reset(); 

		NotificationManager objNotification_Manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// A null intent or any action other than "stop" starts the loop; "stop" ends the thread,
		// cancels notification 1 and stops the service.
		if (intent == null || intent.getAction() == null || !intent.getAction().equals("stop")) {
			Demarrage_Thread_Principal();
		} else {
			clsUtils.Log_Evenement("OnCancel TraceGPS");
			Stop_Thread(true);
			objNotification_Manager.cancel(1);
			stopSelf();
		}
		// START_STICKY lets the system recreate the service and call this with a null intent,
		// which takes the start branch.
		return START_STICKY;
	}

	public void onDestroy() {
		Stop_Thread(true);
		// Receivers are unregistered here only when objIntent is null, meaning Stop_Service
		// already cleared it or Start_Service never ran.
		if (objIntent == null) UnregisterReceiver(objContext);

		clsUtils.Log_Evenement("Destroy TraceGPS");
	}

	public boolean onUnbind(Intent intent) {
		clsUtils.Log_Evenement("onUnbind TraceGPS !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// Returning true asks the system to call onRebind on later binds.
		return true;
	}

	public IBinder onBind(Intent intent) {
		Reset();
		clsUtils.Log_Evenement("onbind TraceGPS ------------------------------");
		// This binder's Get_Running returns false whatever the loop state, so the static
		// Get_Running reports false even when bound.
		return new IServiceTraceGPS.Stub() {
			public boolean Get_Running() throws RemoteException {
				return false;
			}
		};
	}


	private class Principal_Thread extends Thread {
		public void run() {
			try {
				clsUtils.Log_Evenement("Start Principal_Thread TraceGPS Service");
				bolThreadPrincipal_Running = true;
				Looper.prepare();

				while (m_bolStop == false) {
					try {
						try {
							// When not connected, one cycle only tries to connect; the first send
							// comes on a later cycle, about 5 s later.
							if (objGlobal.objMain == null) {
								if (objGlobal.g_objCommunication_Serveur != null) {
									if (objGlobal.g_objCommunication_Serveur.Est_Connecte == false) {
										objGlobal.g_objCommunication_Serveur.Connexion_Ouverture(objGlobal.objConfig.Serveur_Host, objGlobal.objConfig.Serveur_Port_1, objGlobal.objConfig.Serveur_Port_2, objGlobal.objConfig.Serveur_Port_3, objGlobal.objConfig.Serveur_Port_4);
									} else {
										if (objLast_Location == null) {
											clsUtils.Log_Evenement("Envoi vide");
											// Before any fix arrives, zero coordinates and speed
											// are sent.
											objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(0, 0, 0, 0, 0, 0, 7, 0, false);
										} else {
											// getSpeed gives metres per second as a float; the int
											// cast truncates, so 13.9 becomes 13.
											objGlobal.g_objCommunication_Serveur.Envoi_Statut_Vehicule(objLast_Location.getLatitude(), objLast_Location.getLongitude(), 0, 0, (int) objLast_Location.getSpeed(), 0, 7, 0, false);
										}
									}
								}
							}
						} catch (Exception ex) {clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
						
						// Exceptions from connecting or sending are logged above, so the loop
						// keeps running and only the sleep can end it.
						try {
							clsUtils.Sleep(5000);
						} catch (InterruptedException ex) {
							// An interrupt from Stop_Thread ends the loop here, without waiting
							// for the m_bolStop check.
							break;
						}
					} catch (Exception ex) {
						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
						break;
					}
				}

			} catch (Exception ex) {clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));}
			finally {
				clsUtils.Log_Evenement("Closing Principal_Thread TraceGPS Service");
				// Cleared in finally so the flag is false after any kind of exit.
				bolThreadPrincipal_Running = false;
			}
		}
	}

	public static class clsServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			// The proxy goes into both the static field and objGlobal; onServiceDisconnected
			// clears both.
			m_objService = IServiceTraceGPS.Stub.asInterface(boundService);
			objGlobal.objService_TraceGPS = m_objService;
		}

		public void onServiceDisconnected(ComponentName className) {
			m_objService = null;
			objGlobal.objService_TraceGPS = null;
		}
	};
}
