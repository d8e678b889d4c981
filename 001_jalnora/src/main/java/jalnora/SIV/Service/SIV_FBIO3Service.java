/*
 * Runs a background Android service that keeps a Bluetooth link to a paired GPIO device and turns
 * the device's text lines into app broadcasts. Start_Service starts and binds the service and
 * registers the receivers, and onCreate and onStart launch a device-search thread and a
 * GET-polling thread. The search thread connects and starts a reader thread for each session, then
 * publishes the socket's output stream in a static field so the polling thread can send GET every
 * 10 seconds, and it ends a session that has received nothing for 60 seconds. The reader parses
 * pin messages and broadcasts counter and panic changes, or every state after Reset. All threads
 * share static fields: m_bolStop ends every loop, and Stop_Thread and Stop_Service shut the
 * service down.
 */
package jalnora.SIV.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.IServiceIO;
import jalnora.SIV.R;
import jalnora.SIV.objGlobal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SIV_FBIO3Service extends Service {
	/**
	 * Guards m_bolResetLoop, which Reset sets from any thread and the reader thread reads and
	 * clears in one step.
	 */
	private static final Object m_Lock_ResetLoop = new Object();
	/**
	 * One-shot request: the reader's next pass broadcasts every pin message it parses, even an
	 * unchanged one, and then broadcasts status true.
	 */
	private static Boolean m_bolResetLoop = false;
	/**
	 * Changed only through the binder's setBouton_Panic; while false, panic messages still update
	 * the reader's local value but are never broadcast.
	 */
	private static Boolean bolBouton_Panic_Actif = false;
	/**
	 * Non-null means Start_Service started the service; Stop_Service clears it, and onDestroy
	 * removes the receivers only when it is null.
	 */
	private static Intent objIntent = null;
	private static clsServiceConnection objConnection_GPIO = null;
	/**
	 * True from a successful connection until the delayed loss thread clears it 20 seconds after a
	 * disconnect, or until the search thread ends; the binder's Get_Running reports it.
	 */
	private static Boolean bolRunning = false;
	/**
	 * True while the search thread's run body is active; reported through
	 * Get_ThreadPrincipal_Running and the static Get_Running.
	 */
	private static Boolean bolThreadPrincipal_Running = false;
	private static Thread objThread_Verification_Device = null;
	private static Verifie_Communication_GPIO_Thread objThread_Verifie_Communication = null;
	private static Verifie_Envoi_GET_GPIO_Thread objThread_Envoi_GET = null;
	/**
	 * Output stream of the current socket, set by the search thread and read by the GET thread;
	 * while it is null, no device is connected and the GET thread skips its write.
	 */
	private static OutputStream mmOutputStream = null;
	/**
	 * Shared stop request for all three loops; volatile, so each thread sees a change at its next
	 * loop check.
	 */
	private static volatile Boolean m_bolStop = false;
	private static Context objContext = null;
	/**
	 * Written by each reader thread's constructor, so log lines from every thread name the most
	 * recently connected device.
	 */
	private static String m_strDevice_Name = "";
	/**
	 * Time the last bytes arrived, set on connect and by the reader; the search thread ends the
	 * session once it is 60 seconds old.
	 */
	private static Date dtDerniere_Communication_recu = null;
	private static String strNom_Device = "FBIO3";
	private static IServiceIO m_objIO = null;
	private Boolean m_bolPin_Panic = false;
	private Boolean m_bolPin_Compteur = false;

	/**
	 * Uses the context stored by Start_Service and does nothing before the first Start_Service
	 * call; on a running service, Android delivers a new start to onStart instead of creating
	 * another instance.
	 */
	public static void Restart_Service()
	{
		if (objContext != null)
		{
			objIntent = new Intent(objContext, SIV_FBIO3Service.class);
			objContext.startService(objIntent);
		}
	}
	/**
	 * Asks the bound service whether its search thread is running; returns false before
	 * onServiceConnected has stored the proxy, or if the remote call fails.
	 */
	public static Boolean Get_Running()
	{
		try
		{
			if (m_objIO == null)
				return false;
			return m_objIO.Get_ThreadPrincipal_Running();
		} catch (RemoteException e)
		{
			return false;
		}
	}
	/**
	 * Any previous session is stopped first, using the old stored context, and only then is the
	 * new context stored. Each receiver is kept in colReceiver so UnregisterReceiver later removes
	 * exactly these seven.
	 */
	public static void Start_Service(Context objContext)
	{
		if (SIV_FBIO3Service.objIntent != null)
			SIV_FBIO3Service.Stop_Service(SIV_FBIO3Service.objContext);
        SIV_FBIO3Service.objContext = objContext;
		SIV_FBIO3Service.objIntent = new Intent(objContext, SIV_FBIO3Service.class);
		objContext.startService(objIntent);

		IntentFilter clsIf_Event_GPIO_Compteur = new IntentFilter();
		clsIf_Event_GPIO_Compteur.addAction("GPIO_Event_Compteur");
		clsEvent.clsGPIO_Event_Compteur evtRecieveGPIO_Compteur = new clsEvent.clsGPIO_Event_Compteur();
		clsUtils.registerReceiver_Interne(objContext, evtRecieveGPIO_Compteur, clsIf_Event_GPIO_Compteur);
		colReceiver.add(evtRecieveGPIO_Compteur);

		IntentFilter clsIf_Event_GPIO_Bouton_Panic = new IntentFilter();
		clsIf_Event_GPIO_Bouton_Panic.addAction("GPIO_Event_Bouton_Panic");
		clsEvent.clsGPIO_Event_Bouton_Panic evtRecieveGPIO_Bouton_Panic = new clsEvent.clsGPIO_Event_Bouton_Panic();
		clsUtils.registerReceiver_Interne(objContext, evtRecieveGPIO_Bouton_Panic, clsIf_Event_GPIO_Bouton_Panic);
		colReceiver.add(evtRecieveGPIO_Bouton_Panic);

		IntentFilter clsIf_Event_Statut_GPIO = new IntentFilter();
		clsIf_Event_Statut_GPIO.addAction("GPIO_Event_Statut_FBIO3");
		clsEvent.clsGPIO_Event_Statut_FBIO3 evtRecieveStatut_GPIO = new clsEvent.clsGPIO_Event_Statut_FBIO3();
		clsUtils.registerReceiver_Interne(objContext, evtRecieveStatut_GPIO, clsIf_Event_Statut_GPIO);
		colReceiver.add(evtRecieveStatut_GPIO);

		IntentFilter clsIf_Event_Restart_GPIO = new IntentFilter();
		clsIf_Event_Restart_GPIO.addAction("GPIO_Event_Restart_FBIO3");
		clsEvent.clsGPIO_Event_Restart_FBIO3 evtRestart_GPIO = new clsEvent.clsGPIO_Event_Restart_FBIO3();
		clsUtils.registerReceiver_Interne(objContext, evtRestart_GPIO, clsIf_Event_Restart_GPIO);
		colReceiver.add(evtRestart_GPIO);

		IntentFilter clsIf_Event_OnStart = new IntentFilter();
		clsIf_Event_OnStart.addAction("GPIO_Event_onStart");
		clsEvent.clsGPIO_Event_onStart onStart = new clsEvent.clsGPIO_Event_onStart();
		clsUtils.registerReceiver_Interne(objContext, onStart, clsIf_Event_OnStart);
		colReceiver.add(onStart);

		IntentFilter clsIf_Event_Restart_Blueooth = new IntentFilter();
		clsIf_Event_Restart_Blueooth.addAction("Event_Restart_Blueooth");
		clsEvent.clsEvent_Restart_Blueooth evtRestart_Blueooth = new clsEvent.clsEvent_Restart_Blueooth();
		clsUtils.registerReceiver_Interne(objContext, evtRestart_Blueooth, clsIf_Event_Restart_Blueooth);
		colReceiver.add(evtRestart_Blueooth);

		IntentFilter clsIf_Event_Log_Evenement = new IntentFilter();
		clsIf_Event_Log_Evenement.addAction("Event_Log_Evenement");
		clsEvent.clsEvent_Log_Evenement clsLog_Evenement = new clsEvent.clsEvent_Log_Evenement();
		clsUtils.registerReceiver_Interne(objContext, clsLog_Evenement, clsIf_Event_Log_Evenement);
		colReceiver.add(clsLog_Evenement);

		// Binding with BIND_AUTO_CREATE delivers the IServiceIO stub from onBind to
		// clsServiceConnection; Get_Running and objGlobal.objIO work only after that callback.
		objConnection_GPIO = new clsServiceConnection();
		Intent intentService = new Intent();
		intentService.setClassName("jalnora.SIV", SIV_FBIO3Service.class.getName());
		objContext.bindService(intentService, objConnection_GPIO, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Receivers are removed through the given context, but unbinding uses the stored static
	 * context, the one that made the binding. Without a stored intent, a fresh explicit intent
	 * still stops the service. Each step has its own try, so one failure does not skip the others.
	 */
	public static void Stop_Service(Context objContext)
	{
		UnregisterReceiver(objContext);
		try
		{
			if (SIV_FBIO3Service.objConnection_GPIO != null)
			{
				SIV_FBIO3Service.objContext.unbindService(SIV_FBIO3Service.objConnection_GPIO);
				SIV_FBIO3Service.objConnection_GPIO = null;
			}
		}
		catch (Exception ex) {
            clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
		}
        if (SIV_FBIO3Service.objIntent != null)
        {
            try {
                objContext.stopService(SIV_FBIO3Service.objIntent);
                SIV_FBIO3Service.objIntent = null;
            }
            catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
        else
        {
            try {
                objContext.stopService(new Intent(objContext, SIV_FBIO3Service.class));
            }
            catch (Exception ex) {
                clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
            }
        }
	}
	/**
	 * Each unregister is tried on its own, so a receiver that is already gone does not block the
	 * rest, and the list is then cleared for the next Start_Service. With a null context nothing
	 * is removed and the list keeps its entries.
	 */
	private static void UnregisterReceiver(Context context)
	{
		try
		{
			if(colReceiver != null && context != null)
			{
				for (BroadcastReceiver receiver : colReceiver)
				{
					try
					{
						context.unregisterReceiver(receiver);
					}
					catch (Exception ignored) {}
				}
				colReceiver.clear();
			}
		}
		catch (Exception ex)
		{
            clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	/**
	 * Only raises the flag; the effect comes on the reader's next 100 ms pass, and several calls
	 * before that pass count as one.
	 */
	public void Reset()
	{
		synchronized (m_Lock_ResetLoop)
		{
            clsUtils.Log_Evenement("FBIO3 RESET");
			m_bolResetLoop = true;
		}
	}
	/**
	 * Sends the connection status under the action that a receiver from Start_Service listens to:
	 * true on connect and after a reset, false when a reader ends.
	 */
	private void Envoi_Statut_GPIO(Boolean bolValue)
	{
		try
		{
			Intent i = new Intent();
			i.setAction("GPIO_Event_Statut_FBIO3");
			i.putExtra("Value", bolValue);
			sendBroadcast(i);
		}
		catch (Exception ex)
		{
            clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
        }
	}

	/**
	 * Static so the receivers registered by the static Start_Service are shared across service
	 * instances; only Start_Service fills it and only UnregisterReceiver empties it.
	 */
	private static List<BroadcastReceiver> colReceiver = new ArrayList<>();
	@Override
	public void onCreate()
	{
		try
		{
            clsUtils.Log_Evenement("onCreate FBIO3 ");
		}
		catch(Exception ignored)
		{}
		// onStart calls the same start method again, and its alive checks keep threads from being
		// duplicated.
		Demarrage_Thread_Principal();
	}
	/**
	 * Clears the stop flag first, because a stop left over from Stop_Thread(true) would end the
	 * new threads at their first check. A thread is replaced only when its reference is null or
	 * the thread has died, so repeated calls leave live threads alone.
	 */
	private void Demarrage_Thread_Principal()
	{
		try
		{
			m_bolStop = false;
			if (objThread_Verification_Device == null || !objThread_Verification_Device.isAlive())
			{
				try
				{
					if (objThread_Verification_Device != null)
						objThread_Verification_Device.interrupt();
				}
				catch (Exception ignored)
				{ }
				objThread_Verification_Device = null;
				// The search logic runs as the Runnable of a plain Thread; its finally block nulls
				// this reference so that the next call recreates it.
				objThread_Verification_Device = new Thread(new Verification_Device_Thread());
				objThread_Verification_Device.setName("FBIO3 Verification_Device");
				objThread_Verification_Device.start();
			}
			if (objThread_Envoi_GET == null || ! objThread_Envoi_GET.isAlive())
			{
				try
				{
					if (objThread_Envoi_GET != null)
						objThread_Envoi_GET.interrupt();
				}
				catch (Exception ignored)
				{ }
				objThread_Envoi_GET = null;
				objThread_Envoi_GET = new Verifie_Envoi_GET_GPIO_Thread();
                objThread_Envoi_GET.setName("FBIO3 Envoi_GET_Commande");
				objThread_Envoi_GET.start();
			}
		}
		catch (Exception ex)
		{
            clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
	/**
	 * Sends GET every 10 seconds while a stream exists; the search thread also writes one GET
	 * right after connecting, so the first reading does not wait for this loop.
	 */
	private class Verifie_Envoi_GET_GPIO_Thread extends Thread
	{
		public Verifie_Envoi_GET_GPIO_Thread()
		{
			super();
		}
		public void run()
		{
			try
			{
				clsUtils.Log_Evenement("Start thread Device FBIO3 GET Commande");
				while (!m_bolStop)
				{
					try
					{
						if (mmOutputStream != null)
						{
							try
							{
								mmOutputStream.write("GET\n\r\n".getBytes());
							}
							catch (IOException ex)
							{
                                clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
                                // Only a broken pipe counts as a lost device. Clearing the stream
                                // stops further writes, and Stop_Thread(false) leaves the stop
                                // flag off but interrupts the reader, so the search thread's watch
                                // loop sees the reader end and reconnects. Other write errors are
                                // logged and retried on the next tick.
                                if(ex.toString().contains("Broken pipe"))
                                {
                                    clsUtils.Log_Evenement("Device FBIO lost: " + m_strDevice_Name);
                                    mmOutputStream = null;
                                    Stop_Thread(false);
                                }
							}
							catch (Exception ex)
							{
                                clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
							}
						}
					}
					catch (Exception ex)
					{
                        clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
					}
					try
					{
						clsUtils.Sleep(10000);
					}
					catch (InterruptedException e)
					{
						// The search thread's finally block interrupts this thread, which ends the
						// loop here.
						break;
					}
				}
			}
			catch (Exception ex)
			{
                clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
			}
			finally
			{
				try
				{
                    clsUtils.Log_Evenement("Closing thread Device FBIO3 GET Commande");
				}
				catch (Exception ignored)
				{ }
			}
		}
	}
	/**
	 * Reads one socket until the stream fails, reports end of stream, or the thread is
	 * interrupted, then closes its input stream and broadcasts status false; the search thread
	 * closes the socket itself.
	 */
	private class Verifie_Communication_GPIO_Thread extends Thread
	{
		BluetoothSocket m_objSocket;
		InputStream m_objInputStream;
		public Verifie_Communication_GPIO_Thread(BluetoothSocket objSocket, String strDevice_Name)
		{
			super();
			m_objSocket = objSocket;
			// Writes the shared static name, not a per-thread field.
			m_strDevice_Name = strDevice_Name;

			try
			{
				// If this fails the stream stays null, the loop condition in run is false at once,
				// and the thread only broadcasts status false and ends.
				m_objInputStream = objSocket.getInputStream();
			}
			catch(Exception ex)
			{
                clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		/**
		 * Called both from the reader's own finally block and by the search thread after its watch
		 * loop. The null check makes a second call do nothing, and clearing the field ends a
		 * still-running reader at its next loop check.
		 */
		public void Close_InputStream()
		{
			try
			{
                clsUtils.Log_Evenement("Device FBIO3 Close_InputStream");
				if(m_objInputStream != null)
				{
					m_objInputStream.close();
					m_objInputStream = null;
				}
			}
			catch(Exception ex)
			{
                clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
			}
		}
		public void run()
		{
			try
			{
				// The pin values last reported by the device, kept across passes; they are
				// compared with the fields m_bolPin_Panic and m_bolPin_Compteur, which hold the
				// values last broadcast.
				Boolean bolPin_Panic = false;
				Boolean bolPin_Compteur = false;
				byte[] readBuffer;
				// Collects text across reads, so a line split over two reads is joined before it
				// is parsed.
				StringBuilder sb = new StringBuilder();
				while (m_objSocket != null && m_objInputStream != null && !m_bolStop)
				{
					try
					{
						int bytesRead;
						readBuffer = new byte[1024];
						try
						{
							if (m_objInputStream != null)
							{
								// Polling available() keeps the pass from blocking in read; with
								// no data, the pass still handles a pending reset and then sleeps.
								// Each read takes at most 1024 bytes.
								if (m_objInputStream.available() > 0)
								{
									bytesRead = m_objInputStream.read(readBuffer, 0, 1024);
                                    if (bytesRead == -1 || bytesRead > readBuffer.length)
                                    {
                                        clsUtils.Log_Evenement("Device FBIO3 lost2: " + m_strDevice_Name + " T:" + String.valueOf(bytesRead));
                                        break;
                                    }

									if (bytesRead > 0)
									{
										// Decoded with the platform default charset; the timestamp
										// is refreshed only when bytes arrive, which drives the
										// search thread's 60 second timeout.
										String strBuffer = new String(readBuffer, 0, bytesRead);
										sb.append(strBuffer, 0, strBuffer.length());
										dtDerniere_Communication_recu = new Date();
									}
									else
										clsUtils.Log_Evenement("Test: " + String.valueOf(bytesRead));
								}
							}
						}
						catch (IOException e)
						{
							clsUtils.Log_Evenement("Device FBIO3 lost: " + m_strDevice_Name);
							break;
						}
						catch (Exception e)
						{
							clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
							clsUtils.Log_Evenement("Device FBIO3 lost: " + m_strDevice_Name);
							break;
						}
						// Reading and clearing the flag together means a Reset that arrives after
						// this point is kept for the next pass and not lost.
						Boolean bolReset;
						synchronized (m_Lock_ResetLoop)
						{
							bolReset = m_bolResetLoop;
							m_bolResetLoop = false;
						}
						if (sb.length() > 0)
						{
							// split drops trailing empty strings, so "3 DOWN\r\n4 U" gives "3
							// DOWN\r" and "4 U". The first is cleaned to "3 DOWN" and handled; the
							// second is not ended by a newline, so it becomes the whole buffer. A
							// later read of "P\r\n" completes "4 UP\r\n", which splits into one
							// element, and because the buffer ends with a newline it is cleared
							// and the message handled.
							String[] strResultat = sb.toString().split("\n");
							if (strResultat.length > 0)
							{
								for (int i = 0; i <= strResultat.length - 1; i++)
								{
									// Removes carriage returns and newlines, then the surrounding
									// spaces, before the case-insensitive match below.
									String strMessage = strResultat[i].replaceAll("\n", "").replaceAll("\r", "").replaceAll("\\n", "").replaceAll("\\r", "").trim();
									if (i == strResultat.length - 1)
									{
										// The raw element, not the cleaned one, is kept so it
										// rejoins the next read unchanged, and break leaves that
										// incomplete fragment unparsed.
										if (! strMessage.isEmpty() && sb.charAt(sb.length() - 1) != '\n')
										{
											// Dernier fragment conservé pour la prochaine lecture
											sb = new StringBuilder(strResultat[i]);
											break;
										}
										else
											sb = new StringBuilder();
									}
									if (strMessage.length() == 0)
										continue;

									Boolean bolPinBouton_Compteur = false;
									Boolean bolPinBouton_Panic = false;

									// Pin 3 messages set the panic value and pin 4 messages set
									// the counter value; any other text is ignored. The second
									// flag of each pair records which pin this message concerned,
									// so only that pin is considered for a broadcast.
									if (strMessage.equalsIgnoreCase("3 DOWN"))
									{
										bolPin_Panic = true;
										bolPinBouton_Panic = true;
									}
									else if (strMessage.equalsIgnoreCase("3 UP"))
									{
										bolPin_Panic = false;
										bolPinBouton_Panic = true;
									}
									else if (strMessage.equalsIgnoreCase("4 DOWN"))
									{
										bolPin_Compteur = true;
										bolPinBouton_Compteur = true;
									}
									else if (strMessage.equalsIgnoreCase("4 UP"))
									{
										bolPin_Compteur = false;
										bolPinBouton_Compteur = true;
									}

									if (bolPinBouton_Compteur)
									{
										// Broadcasts only when the value differs from the last one
										// sent, or on a reset pass. Two "4 DOWN" lines in a row
										// give one broadcast of true; after Reset, the next "4
										// DOWN" is sent again.
										if ((bolPin_Compteur != m_bolPin_Compteur) || bolReset)
										{
											Intent intent = new Intent();
											intent.setAction("GPIO_Event_Compteur");
											intent.putExtra("Value", bolPin_Compteur);
											sendBroadcast(intent);
											m_bolPin_Compteur = bolPin_Compteur;
										}
									}
									if (bolPinBouton_Panic)
									{
										// While panic is disabled, m_bolPin_Panic is not updated,
										// so after setBouton_Panic(true) the first panic message
										// that differs from the last value sent is broadcast.
										if (bolBouton_Panic_Actif)
										{
											if ((bolPin_Panic != m_bolPin_Panic) || bolReset)
											{
												Intent intent = new Intent();
												intent.setAction("GPIO_Event_Bouton_Panic");
												intent.putExtra("Value", bolPin_Panic);
												sendBroadcast(intent);
												m_bolPin_Panic = bolPin_Panic;
											}
										}
									}
								}
							}
						}

						try
						{
							// After a reset, status true is broadcast even when no message was
							// parsed in that pass.
							if (bolReset)
							{
								Envoi_Statut_GPIO(true);
							}
						}
						catch (Exception ignored)
						{ }
					}
					catch (Exception e)
					{
                        clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
					}
					try
					{
						clsUtils.Sleep(100);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
			catch (Exception e)
			{
				clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
			}
			finally
			{
                try {
                    // Runs on every way out of the loop, so a status false broadcast follows each
                    // reader session.
                    Close_InputStream();
                    Envoi_Statut_GPIO(false);
                    clsUtils.Log_Evenement("Closing thread Communication Device FBIO3");
                }catch(Exception ignored){}
			}
		}
	}
	/**
	 * Searches the paired devices by name prefix, connects, supervises one session at a time and
	 * reconnects after a loss, until m_bolStop is set or an interrupt reaches one of its sleeps.
	 */
	private class Verification_Device_Thread extends Thread
	{
		public void run()
		{
			// The receiver does nothing; it is registered for the UUID action only while this
			// thread runs and is unregistered in finally.
			BroadcastReceiver br = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
				}
			};
			try
			{
				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
				IntentFilter filter = new IntentFilter("android.bluetooth.device.action.UUID");
				// Get a set of currently paired devices
				Set<BluetoothDevice> pairedDevices = null;
				clsUtils.Log_Evenement("Start thread Verification Device FBIO3");
				registerReceiver(br, filter);
				BluetoothSocket bSock;
				bolThreadPrincipal_Running = true;
				bSock = null;
				// -1 : socket RFCOMM sur le canal iCanal, 0 : socket par UUID
				int intMode_Socket = -1;
				int iCanal = 1;
				while (!m_bolStop)
				{
					// Default pause of 5 seconds between passes; set to 100 ms after a channel
					// switch or a lost session so the next attempt follows quickly.
					int iAttente = 5000;
					try
					{
						try
						{
							pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
						}
						catch (Exception e)
						{
							// When getBondedDevices fails with this message, Looper.prepare is
							// called and pairedDevices keeps its value from the previous pass.
							if(e.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()"))
							{
									Looper.prepare();
							}else
								clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
						}
						if (pairedDevices != null && pairedDevices.size() > 0)
						{
							for (BluetoothDevice objBDevice : pairedDevices)
							{
								String strNom_BDevice = objBDevice.getName();
								// Only paired devices whose name begins with one of the two
								// prefixes are tried, in the set's iteration order.
								if (strNom_BDevice != null && (strNom_BDevice.startsWith("HZSG") || strNom_BDevice.startsWith("FBIO")))
								{
									boolean isConnection = false;
									try
									{
										if (intMode_Socket == -1)
										{
											// Mode -1 calls createInsecureRfcommSocket(int) by
											// reflection to open an explicit channel number.
											Method clsMethod = objBDevice.getClass().getMethod("createInsecureRfcommSocket", Integer.TYPE);
                                            clsUtils.Log_Evenement("Connexion sur channel: " + String.valueOf(iCanal));
											bSock = (BluetoothSocket) clsMethod.invoke(objBDevice, iCanal);
										}
										else if (intMode_Socket == 0)
										{
											bSock = objBDevice.createInsecureRfcommSocketToServiceRecord(uuid);
										}
										bSock.connect();
										isConnection = true;
									}
									catch (Exception e)
									{
										isConnection = false;
										Log.e("SIV_Debug", e.toString() + " " + clsUtils.print_StackTrace(e.getStackTrace()));
									}

									// Failure cycle: channel 1 fails and bSock becomes null, so
									// getInputStream below throws and the catch swaps to channel
									// 2. If channel 2 fails, the mode becomes 0 and the channel
									// stays 2. If mode 0 fails, the mode returns to -1 and the
									// same catch swaps back to channel 1.
									if (! isConnection)
									{
										try
										{
                                            bSock.close();
										}
										catch (Exception ignored)
										{}
										if(intMode_Socket == - 1)
										{
                                            if (iCanal == 2)
                                                intMode_Socket = 0;
                                            bSock = null;
										}else
										{
                                            intMode_Socket = -1;
                                            bSock = null;
										}
									}
									// A connected mode -1 socket whose available() returns 0xFFFF
									// is also dropped: the channel is swapped and the next pass
									// waits only 100 ms.
									if (intMode_Socket == -1)
									{
										try
										{
                                            if(bSock.getInputStream().available() == 0xFFFF)
                                            {
                                                if (iCanal == 1)
                                                    iCanal = 2;
                                                else
                                                    iCanal = 1;

                                                clsUtils.Log_Evenement("Change channel: " + iCanal);

                                                try
                                                {
                                                    bSock.close();
                                                }
                                                catch (Exception ignored)
                                                {}
                                                bSock = null;
                                                iAttente = 100;
                                            }
										}
										catch (Exception e)
										{
											// Socket absent ou inutilisable : essai sur l'autre canal
											if (iCanal == 1)
												iCanal = 2;
											else
												iCanal = 1;

                                            clsUtils.Log_Evenement("Change channel: " + iCanal);

											try
											{
                                                bSock.close();
											}
											catch (Exception ignored)
											{}
											bSock = null;
										}
									}
									if (bSock != null)
									{
										// A reconnection while the delayed loss thread is still
										// waiting interrupts it, so bolRunning stays true through
										// a short outage.
										if (objThread_Perte_Connexion_Device != null)
										{
                                            clsUtils.Log_Evenement("Flush Handler");
											objThread_Perte_Connexion_Device.interrupt();
											objThread_Perte_Connexion_Device = null;
										}
                                        clsUtils.Log_Evenement("Device FBIO3 found: " + objBDevice.getName() + " [" + objBDevice.getAddress() + "]");
										bolRunning = true;
										objThread_Verifie_Communication = new Verifie_Communication_GPIO_Thread(bSock, objBDevice.getName() + " [" + objBDevice.getAddress() + "]");
                                        objThread_Verifie_Communication.setName("Verifie_Communication_FBIO3");
                                        objThread_Verifie_Communication.start();
										// The stream is published only after the reader has
										// started; the GET thread writes to it from its next 10
										// second tick.
										mmOutputStream = bSock.getOutputStream();
										Envoi_Statut_GPIO(true);
										mmOutputStream.write("GET\n\r\n".getBytes());
										// Resetting makes the reader broadcast the pin states in
										// the reply to GET even when they match the previous
										// session's values.
										Reset();
										dtDerniere_Communication_recu = new Date();
										// Checks once a second and ends when the reader dies or
										// after 60 seconds without data. toSeconds truncates, so
										// with the last data at t=0 a check at t=59.9 s gives 59
										// and continues, while one at t=60.4 s gives 60 and ends
										// the session.
										while (!objThread_Verifie_Communication.isInterrupted() && objThread_Verifie_Communication.isAlive())
										{
											try
											{
												if (dtDerniere_Communication_recu != null)
												{
													long secs = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dtDerniere_Communication_recu.getTime());
													if (secs >= 60)
													{
                                                        clsUtils.Log_Evenement("Device FBIO3 lost because of timeout: " + m_strDevice_Name);
                                                        break;
                                                    }
												}
												// fetchUuidsWithSdp is called by reflection every
												// second; every exception, including a missing
												// method, is ignored.
												objBDevice.getClass().getMethod("fetchUuidsWithSdp", (Class<?>[]) null).invoke(objBDevice, (Object[]) null);
											}
											catch (Exception ignored)
											{}
											try
											{
                                                clsUtils.Sleep(1000);
											}
											catch (InterruptedException e)
											{
												// Returning from run still runs the finally block
												// below, which stops the GET thread and clears the
												// flags.
												return;
											}
										}
										// Teardown order: first the reader's input stream, so its
										// loop ends, then the shared output stream is closed and
										// nulled so the GET thread stops writing, and the socket
										// last.
										objThread_Verifie_Communication.Close_InputStream();
										objThread_Verifie_Communication = null;
										try
										{
											if (mmOutputStream != null)
                                                mmOutputStream.close();
										}
										catch (Exception e)
										{
                                            clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
										}
										mmOutputStream = null;
										try
										{
											bSock.close();
										}
										catch (Exception ignored)
										{}
										// The next attempt uses the other channel after only 100
										// ms.
										if (iCanal == 1)
											iCanal = 2;
										else
                                            iCanal = 1;
										bSock = null;
										iAttente = 100;
                                        // bolRunning falls to false only if no new session starts
                                        // within 20 seconds: with a loss at t=0 and a reconnect at
                                        // t=5 s, this thread is interrupted and the flag stays
                                        // true; with no reconnect, it becomes false at t=20 s.
                                        if (objThread_Perte_Connexion_Device == null)
                                        {
                                            clsUtils.Log_Evenement("Create Handler");
                                            objThread_Perte_Connexion_Device = new Thread()
                                            {
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        Thread.sleep(20000);
                                                        clsUtils.Log_Evenement("Run Handler");
                                                        bolRunning = false;

                                                        objThread_Perte_Connexion_Device = null;
                                                    }
                                                    catch (InterruptedException ignored)
                                                    {
                                                        objThread_Perte_Connexion_Device = null;
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
                                                    }
                                                }
                                            };
                                            objThread_Perte_Connexion_Device.start();
                                        }
										// Leaves the device loop, so the next pass reads the
										// paired devices again.
										break;
									}
								}
							}
						}
					}
					catch (Exception e)
					{
                        clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
					}
					try
					{
						clsUtils.Sleep(iAttente);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
			catch(Exception ignored) { }
			finally
			{
				// The GET thread is stopped with this one, and both references are cleared so
				// Demarrage_Thread_Principal can create new threads.
				try
				{
					if (objThread_Envoi_GET != null)
						objThread_Envoi_GET.interrupt();
				}
				catch (Exception ignored)
				{ }
				objThread_Envoi_GET = null;
				objThread_Verification_Device = null;
				try
				{
					unregisterReceiver(br);
				}
				catch (Exception ignored)
				{ }
                clsUtils.Log_Evenement("Closing thread Verification Device FBIO3");
				bolRunning = false;
                bolThreadPrincipal_Running = false;
			}
		}
	}
	/**
	 * True stops every loop; false clears any stop request and interrupts only the reader, which
	 * makes the search thread reconnect.
	 */
	private void Stop_Thread(Boolean bolValue)
	{
		try
        {
            m_bolStop = bolValue;
			if (objThread_Verifie_Communication != null)
			{
				objThread_Verifie_Communication.interrupt();
			}
		}
		catch(Exception ex)
		{
			clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
    /**
     * The reset and thread start come before the action check, so a "stop" start first starts the
     * threads and then stops them by setting the flag. Any other start posts notification 1, whose
     * tap sends a "stop" start back to this service.
     */
    @Override
    public void onStart(Intent intent, int startid)
    {
        clsUtils.Log_Evenement("OnStart FBIO3");
        Reset();
		Demarrage_Thread_Principal();

        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equals("stop")))
        {
            clsUtils.Log_Evenement("OnCancel FBIO3");
            Stop_Thread(true);
            mNM.cancel(1);
            this.stopSelf();
        }
        else
        {
			Demarrage_Thread_Principal();

            Intent resultIntent = new Intent("stop", null, this, this.getClass());
            PendingIntent pi = PendingIntent.getService(this, 1, resultIntent, 0);

            Notification.Builder builder = new Notification.Builder(this)
                    .setContentIntent(pi).setSmallIcon(R.drawable.icone_io_blanc).setContentTitle("GPIO service running").setContentText("FBIO 3");

            // Notification.Builder.build exists only from API 16, so older versions use
            // getNotification.
            if (Build.VERSION.SDK_INT < 16)
                mNM.notify(1, builder.getNotification());
			else
                mNM.notify(1, builder.build());
        }
		// Sent on both paths, including after a stop.
		Send_Envoi_Event_onStart();
    }

    /**
     * Stops all loops; receivers are removed here only when Stop_Service has already cleared
     * objIntent, and otherwise they stay until Stop_Service runs or the next Start_Service calls
     * it.
     */
    @Override
    public void onDestroy()
    {
        Stop_Thread(true);
        if (objIntent == null)
            UnregisterReceiver(objContext);
        clsUtils.Log_Evenement("Destroy FBIO3");
    }
    /**
     * Returning true asks Android to call onRebind when clients bind again.
     */
    @Override
	public boolean onUnbind(Intent intent)
	{
        clsUtils.Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		return true;
	}

    /**
     * Each bind triggers a reset and returns a new stub; the stub methods read static fields, so
     * every stub reports the same state.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Reset();
        clsUtils.Log_Evenement("onbind ------------------------------");
        return new IServiceIO.Stub()
        {
            @Override
            public boolean Reset_Pins() throws RemoteException
            {
                // Always returns false, so a caller cannot read success from the result.
                try{Reset();} catch (Exception ignored){}
                return false;
            }
            @Override
            public boolean Get_Running() throws RemoteException
            {
                try
                {
                    return SIV_FBIO3Service.bolRunning;
                }
                catch (Exception ignored)
                {
                    return false;
                }
            }
            @Override
            public boolean Get_ThreadPrincipal_Running() throws RemoteException
            {
                try
                {
                    return SIV_FBIO3Service.bolThreadPrincipal_Running;
                }
                catch (Exception ignored)
                {
                    return false;
                }
            }
            @Override
            public String Get_Statut() throws RemoteException
            {
                // Uses the stub's own Get_Running, that is bolRunning, not whether the search
                // thread is alive.
                if(! Get_Running())
                    return "Modèle: " + strNom_Device + " Statut: Désactivé";
                else
                    return "Modèle: " + strNom_Device + " Statut: Activé";
            }
			@Override
            public void setBouton_Panic(boolean bolValue) throws RemoteException
			{
				bolBouton_Panic_Actif = bolValue;
			}
        };
    }
	/**
	 * Publishes the proxy in both m_objIO and objGlobal.objIO, and asks for a pin reset right
	 * after connecting so that receivers get the current pin states.
	 */
	public static class clsServiceConnection implements ServiceConnection
	{
		public void onServiceConnected(ComponentName className, IBinder objService)
		{
			m_objIO = IServiceIO.Stub.asInterface(objService);
			objGlobal.objIO = m_objIO;
			try
			{
				m_objIO.Reset_Pins();
			}
			catch (RemoteException ignored)
			{}
		}
		public void onServiceDisconnected(ComponentName className)
		{
			m_objIO = null;
			objGlobal.objIO = null;
		}
	}

	/**
	 * Broadcasts a restart request with the action that the receiver registered in Start_Service
	 * listens to.
	 */
	public void Send_Event_Restart_FBIO()
	{
		Intent intRestart = new Intent();
		intRestart.setAction("GPIO_Event_Restart_FBIO3");
		intRestart.putExtra("Value", true);
		sendBroadcast(intRestart);
	}
	public void Send_Event_Restart_Bluetooth()
	{
		Intent intRestart = new Intent();
		intRestart.setAction("Event_Restart_Blueooth");
		intRestart.putExtra("Value", true);
		sendBroadcast(intRestart);
	}

	/**
	 * The status text always says the model was detected; it is sent after each onStart.
	 */
	private void Send_Envoi_Event_onStart()
	{
		try
		{
			Intent i = new Intent();
			i.setAction("GPIO_Event_onStart");
			i.putExtra("Value", "Modèle: " + strNom_Device + " Statut: Détecté");
			sendBroadcast(i);
		}
		catch (Exception ex)
		{
            clsUtils.Log_Erreur(ex.toString(),clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * Delayed loss thread: the search thread sets it after a session ends, and it is cleared when
	 * it finishes or when a reconnection interrupts it.
	 */
	private static Thread objThread_Perte_Connexion_Device = null;
}
