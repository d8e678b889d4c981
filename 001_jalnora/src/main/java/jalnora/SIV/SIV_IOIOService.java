/*
 * Runs the connection to an IOIO board as a service. Its looper opens an LED output and six
 * pulled-up inputs, polls them, and broadcasts panic-button and counter states, plus connection
 * status, when they change. Start_Service starts and binds the service and registers the event
 * receivers; Stop_Service undoes all three. Binding publishes the IServiceIO proxy in
 * objGlobal.objIO. Reset and Disconnect only set the static flags m_bolResetLoop and
 * m_bolDisconnect; they are called from onStart, the binder and the ACL-disconnect receiver, and
 * the looper acts on them in its next pass.
 */
package jalnora.SIV;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;

import ioio.lib.api.DigitalInput;
import ioio.lib.api.DigitalOutput;
import ioio.lib.api.exception.ConnectionLostException;
import ioio.lib.util.BaseIOIOLooper;
import ioio.lib.util.IOIOLooper;
import ioio.lib.util.android.IOIOService;

public class SIV_IOIOService extends IOIOService {

	/**
	 * The last panic and counter values broadcast; a new broadcast happens only on a change or
	 * while a reset is pending.
	 */
	private Boolean m_bolPin_Panic = false;
	private Boolean m_bolPin_Compteur = false;
	/**
	 * When true, the next loop pass re-broadcasts both states and status true regardless of
	 * change, then clears it.
	 */
	private static Boolean m_bolResetLoop = false;
	private static Boolean m_bolDisconnect = false;
	/**
	 * True from setup until a disconnect is handled, so the ACL receiver requests at most one
	 * disconnect per connection.
	 */
	private static Boolean m_bolTest = false;
	/**
	 * The panic inputs are read only while this is true; it is set through the binder.
	 */
	private static Boolean bolBouton_Panic_Actif = false;
	private static Intent objIntent = null;
	private static clsServiceConnection objConnection_IOIO = null;
	/**
	 * True between setup and disconnected; reported by Get_Running and Get_Statut.
	 */
	private static Boolean bolRunning = false;
	private static String strNom_Device = "IOIO";
	/**
	 * Receivers registered by Start_Service, kept so they can be unregistered later.
	 */
	private static java.util.List<BroadcastReceiver> colReceiver = new java.util.ArrayList<BroadcastReceiver>();

	/**
	 * True while the bound proxy set by clsServiceConnection is present.
	 */
	public static Boolean isServiceConnected() {
		if (objGlobal.objIO == null)
			return false;

		return true;
	}

	public static void Start_Service(Context context) {
		// Clears receivers from any earlier start, so repeated starts do not leave duplicate
		// listeners.
		UnregisterReceiver(context);
		objIntent = new Intent(context, SIV_IOIOService.class);
		context.startService(objIntent);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("GPIO_Event_Compteur");
		Register(context, new clsEvent.clsGPIO_Event_Compteur(), filter1);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("GPIO_Event_Bouton_Panic");
		Register(context, new clsEvent.clsGPIO_Event_Bouton_Panic(), filter2);
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("GPIO_Event_Statut_IOIO");
		Register(context, new clsEvent.clsGPIO_Event_Statut_IOIO(), filter3);
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("GPIO_Event_onStart");
		Register(context, new clsEvent.clsGPIO_Event_onStart(), filter4);
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("Event_Restart_Blueooth");
		Register(context, new clsEvent.clsEvent_Restart_Blueooth(), filter5);
		objConnection_IOIO = new clsServiceConnection();
		Intent i = new Intent();
		// Binds by explicit class name in package jalnora.SIV; BIND_AUTO_CREATE creates the
		// service if it is not running.
		i.setClassName("jalnora.SIV", SIV_IOIOService.class.getName());
		context.bindService(i, objConnection_IOIO,
				Context.BIND_AUTO_CREATE);
	}

	// Each receiver is kept so that Stop_Service, or the next start, removes it
	private static void Register(Context context, BroadcastReceiver objReceiver, IntentFilter filter) {
		context.registerReceiver(objReceiver, filter);
		colReceiver.add(objReceiver);
	}

	private static void UnregisterReceiver(Context context) {
		for (BroadcastReceiver objReceiver : colReceiver) {
			try {
				// Errors are ignored, such as for a receiver that is no longer registered.
				context.unregisterReceiver(objReceiver);
			} catch (Exception err) {
			}
		}
		colReceiver.clear();
	}

	public static void Stop_Service(Context context) {
		UnregisterReceiver(context);

		try {
			if (objConnection_IOIO != null) {
				context.unbindService(objConnection_IOIO);
				objConnection_IOIO = null;
			}
		} catch (Exception err) {

		}

		// objIntent is null if Start_Service never ran in this process, so an equivalent intent is
		// built instead.
		if (objIntent != null)
		{
			context.stopService(objIntent);
		}
		else {
			Intent intent = new Intent(context, SIV_IOIOService.class);
			context.stopService(intent);
		}
	}

	public void Reset() {
		synchronized (m_bolResetLoop) {
			m_bolResetLoop = true;
		}
	}

	public void Disconnect() {
		synchronized (m_bolDisconnect) {
			m_bolDisconnect = true;
		}
	}

	@Override
	protected IOIOLooper createIOIOLooper() {
		return new BaseIOIOLooper() {

			private DigitalOutput led;
			private DigitalInput pin10_, pin11_;
			private DigitalInput pin2_, pin3_, pin8_, pin9_;

			@Override
			protected void setup() throws ConnectionLostException,
					InterruptedException {
				bolRunning = true;
				m_bolTest = true;

				// Sets the reset flag so the first loop pass broadcasts the initial states and
				// status true.
				Reset();
				led = ioio_.openDigitalOutput(0);
				// With pull-up, an unconnected input reads true.
				pin2_ = ioio_.openDigitalInput(2, DigitalInput.Spec.Mode.PULL_UP);
				pin3_ = ioio_.openDigitalInput(3, DigitalInput.Spec.Mode.PULL_UP);
				pin8_ = ioio_.openDigitalInput(8, DigitalInput.Spec.Mode.PULL_UP);
				pin9_ = ioio_.openDigitalInput(9, DigitalInput.Spec.Mode.PULL_UP);
				pin10_ = ioio_.openDigitalInput(10, DigitalInput.Spec.Mode.PULL_UP);
				pin11_ = ioio_.openDigitalInput(11, DigitalInput.Spec.Mode.PULL_UP);
			}

			@Override
			public void disconnected() {
				bolRunning = false;
				Envoi_Statut_IOIO(false);
			}

			@Override
			public void loop() throws ConnectionLostException,
					InterruptedException {
				Boolean objBoolean = false, objBoolean_pin2 = false, objBoolean_pin3 = false, objBoolean_pin8 = false, objBoolean_pin9 = false, objBoolean_pin10 = false, objBoolean_pin11 = false;

				try {
					synchronized (m_bolDisconnect) {
						try {
							// A pending disconnect closes the board connection and reports status
							// false.
							if (m_bolDisconnect) {
								m_bolDisconnect = false;
								ioio_.disconnect();
								m_bolTest = false;
								Envoi_Statut_IOIO(false);	
							}
						} catch (Exception err) {

						}
					}
					synchronized (m_bolResetLoop) {
						if (bolBouton_Panic_Actif) {
							try {
								objBoolean_pin2 = pin2_.read();
							} catch (Exception err) {

							}

							try {
								objBoolean_pin8 = pin8_.read();
							} catch (Exception err) {

							}

							try {
								objBoolean_pin10 = pin10_.read();
							} catch (Exception err) {

							}

							try {
								// Panic state: if pin 2 is low, the result equals pin 8; if pin 2
								// is high, it is false only when pins 8 and 10 are both high.
								// Example: pin 2 high, pin 8 high, pin 10 low gives true. A failed
								// read leaves that pin false.
								if (!objBoolean_pin2) {
									if (!objBoolean_pin8)
										objBoolean = false;
									else
										objBoolean = true;
								} else {
									if (objBoolean_pin8 && objBoolean_pin10)
										objBoolean = false;
									else
										objBoolean = true;
								}

								if (objBoolean != m_bolPin_Panic
										|| m_bolResetLoop) {
									Intent intent = new Intent();
									intent.setAction("GPIO_Event_Bouton_Panic");
									intent.putExtra("Value", objBoolean);
									sendBroadcast(intent);
									m_bolPin_Panic = objBoolean;
								}
							} catch (Exception err) {

							}
						}

						try {
							objBoolean_pin3 = pin3_.read();
						} catch (Exception err) {

						}

						try {
							objBoolean_pin9 = pin9_.read();
						} catch (Exception err) {

						}

						try {
							objBoolean_pin11 = pin11_.read();
						} catch (Exception err) {

						}

						try {
							// The counter state uses the same rule with pins 3, 9 and 11.
							if (!objBoolean_pin3) {
								if (!objBoolean_pin9)
									objBoolean = false;
								else
									objBoolean = true;
							} else {
								if (objBoolean_pin9 && objBoolean_pin11)
									objBoolean = false;
								else
									objBoolean = true;
							}

							if (objBoolean != m_bolPin_Compteur
									|| m_bolResetLoop) {
								Intent intent = new Intent();
								intent.setAction("GPIO_Event_Compteur");
								intent.putExtra("Value", objBoolean);
								sendBroadcast(intent);
								m_bolPin_Compteur = objBoolean;
							}
						} catch (Exception err) {
						}

						try {
							if (m_bolResetLoop) {
								Envoi_Statut_IOIO(true);
							}
						} catch (Exception err) {

						}
						
						// Cleared only after both states and the status have had a chance to be
						// sent for this reset.
						m_bolResetLoop = false;
					}
				} catch (Exception err) {

				}

				// Blinks the LED for 100 ms on each pass, which also paces the loop.
				try {
					led.write(true);
					Thread.sleep(100);
					led.write(false);
				} catch (ConnectionLostException | InterruptedException err) {
					// A lost board or a stop ends the looper, as the IOIO library expects
					throw err;
				} catch (Exception err) {
					// On other errors it still waits 100 ms so the loop does not spin.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {

					}
				}
			}
		};
	}

	private BroadcastReceiver yourReceiver;
	private static final String ACTION = "android.bluetooth.device.action.ACL_DISCONNECTED"; 
	
	/**
	 * Status true is sent after a reset pass, false on disconnect or loss of the board.
	 */
	private void Envoi_Statut_IOIO(Boolean objBoolean)	{
		Intent intent = new Intent();
		intent.setAction("GPIO_Event_Statut_IOIO");
		intent.putExtra("Value", objBoolean);
		sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        try {
        	IntentFilter theFilter = new IntentFilter();
        	theFilter.addAction(ACTION);
        	yourReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
        			 try {
     	                String action = intent.getAction();
     	              clsUtils.Log_Evenement("OnReceive Bluetooth2: " + action);
     	                if (ACTION.equals(action)) {
     	                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
     	                  // Only an ACL disconnect of an IOIO-named or 10:10-address device, while
     	                  // m_bolTest is set, requests a disconnect of the looper.
     	                  if (device != null && device.getName() != null && (device.getName().startsWith("IOIO") || device.getAddress().startsWith("10:10")))	{   
     	                	 clsUtils.Log_Evenement("Test:" + device.getName() + " " + m_bolTest.toString());
	     	                	  if (m_bolTest)  {
	     	                		m_bolTest = false;
	     	                		Disconnect();
	     	                  }
     	                   }
     	                }  
        			 }
        	            catch(Exception e) {}
                 }
             };
             registerReceiver(yourReceiver, theFilter);
        }
            catch(Exception e) {}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        unregisterReceiver(yourReceiver);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Reset();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The "stop" action comes from the notification's pending intent; any other start posts an
		// ongoing notification with id 1 and runs in the foreground.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("stop")) {
			Disconnect();
		} else {
			Notification notification = new Notification(R.drawable.ic_up,
					"GPIO service running", System.currentTimeMillis());
			// Targets this service with action "stop", so tapping the notification delivers it
			// back to onStart.
			Intent notifyIntent = new Intent("stop", null, this, this.getClass());
			notification.setLatestEventInfo(this, "GPIO Service", "",
					PendingIntent.getService(this, 0, notifyIntent, 0));
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			nm.notify(1, notification);
			startForeground(1, notification);
		}
		
		// Sent on every start, including a stop request.
		Send_Envoi_Event_onStart();
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return new IServiceIO.Stub() {
			@Override
			public boolean Reset_Pins() throws RemoteException {
				try {
					Reset();
				} catch (Exception err) {
				}
				// Always returns false; the only effect is the reset request.
				return false;
			}

			@Override
			public boolean Get_Running() throws RemoteException {
				Boolean bolRetour = false;

				try {
					bolRetour = bolRunning;
				} catch (Exception err) {
				}

				return bolRetour;
			}

			@Override
			public boolean Get_ThreadPrincipal_Running()
					throws RemoteException {

				// Always returns false.
				return false;
			}

			@Override
			public String Get_Statut() throws RemoteException {

				// The status text depends only on whether the looper is running.
				if (!Get_Running())
					return "Modèle: " + strNom_Device + " Statut: Désactivé";
				else
					return "Modèle: " + strNom_Device + " Statut: Activé";

			}

			@Override
			public void setBouton_Panic(boolean Value) throws RemoteException {

				bolBouton_Panic_Actif = Value;
			}
		};
	}

	private void Send_Envoi_Event_onStart() {
		try {
			Intent intent = new Intent();
			intent.setAction("GPIO_Event_onStart");
			intent.putExtra("Value", "Modèle: " + strNom_Device
					+ " Statut: Détecté");
			sendBroadcast(intent);
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * On connect, stores the proxy and requests a reset so current states are re-broadcast; on
	 * disconnect, clears the proxy.
	 */
	public static class clsServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {

			objGlobal.objIO = IServiceIO.Stub.asInterface(boundService);
			try {
				objGlobal.objIO.Reset_Pins();
			} catch (RemoteException err) {

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			objGlobal.objIO = null;
		}
	}
}
