/*
 * Runs as an Android service that keeps a Bluetooth RFCOMM link to a paired device whose name
 * starts with "BCK2" and turns the text lines it sends into package-local broadcasts for a counter
 * pin, a panic button and link status. The static Start_Service and Stop_Service methods start,
 * bind and stop it and register the receivers. Three worker threads share static state: the
 * verification thread connects and supervises, the reader thread parses input, and the GET thread
 * writes "GET\r\n" every 10 seconds. The volatile m_bolStop flag ends all three loops, and the
 * last-receipt timestamp lets the supervisor drop a link that has been silent for 60 seconds.
 */
package jalnora.SIV;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Event.clsEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SIV_FBIOService  extends Service
{
	/**
	 * When true, the next line the reader processes rebroadcasts the counter and panic values even
	 * if they are unchanged, and sends a status-true broadcast. Reset() sets it under
	 * m_Lock_ResetLoop, and the reader thread clears it directly.
	 */
	private static Boolean m_bolResetLoop = false;
	private static final Object m_Lock_ResetLoop = new Object();

	/**
	 * Gate for panic broadcasts, set through the binder's setBouton_Panic. While it is false, C
	 * lines and "NOT FIND KEY!" produce no panic event.
	 */
	private static Boolean bolBouton_Panic_Actif = false;
	private static Intent objIntent = null;
	private static  clsServiceConnection objConnection_FBIO = null;
	/**
	 * Set when a socket connects and returned by the binder's Get_Running. It is cleared after an
	 * idle 5-second pass and when the verification thread ends.
	 */
	private static Boolean bolRunning = false;
	/**
	 * True while the verification thread is running its loop. The static Get_Running reads this
	 * value, not bolRunning, through the bound binder.
	 */
	private static Boolean bolThreadPrincipal_Running = false;
	private static Thread objThread_Verification_Device = null;
	private static Verifie_Communication_FBIO_Thread objThread_Verifie_Communication_FBIO = null;
	private static Verifie_Envoi_GET_FBIO_Thread objThread_Envoi_GET_FBIO = null;
	/**
	 * Output side of the current socket. The verification thread publishes and closes it, and the
	 * GET thread writes to it only while it is non-null.
	 */
	private static OutputStream mmOutputStream = null;
	/**
	 * Stop flag checked by all three worker loops. Demarrage_Thread_Principal clears it and
	 * Stop_Thread sets it.
	 */
	private static volatile Boolean m_bolStop = false;
	private static Integer objTest=0;
	private static Context objContext=null;
	private static String m_strDevice_Name = "";
	/**
	 * The reader thread refreshes this on every received chunk, and the supervising loop compares
	 * it against the 60-second limit.
	 */
	private static Date dtDerniere_Communication_recu = null;
	private static String strNom_Device = "FBIO";
	private static IServiceIO m_objIO = null;

	/**
	 * Last value broadcast for each pin, so that a repeated state is not sent again. These are
	 * instance fields of the running service object.
	 */
	private Boolean m_bolPin_Panic = false;
	private Boolean m_bolPin_Compteur = false;


	/**
	 * Returns false when no binder has connected yet or the remote call fails. Otherwise it
	 * returns whether the verification thread's loop is running.
	 */
	public static  Boolean Get_Running()
	{
		try
		{
			if(m_objIO == null)
			{
				return false;
			}
			return m_objIO.Get_ThreadPrincipal_Running();
		}
		catch(RemoteException e)
		{
			return false;
		}
	}

	/**
	 * Does nothing until Start_Service has stored a context.
	 */
	public static void Restart_Service()
	{
		if(objContext != null)
		{
			objIntent = new Intent(objContext, SIV_FBIOService.class);
			objContext.startService(objIntent);
		}
	}


	/**
	 * Starts the service, registers six receivers on the given context, then binds with
	 * BIND_AUTO_CREATE so that clsServiceConnection receives the binder. Each call registers new
	 * receiver instances.
	 */
	public static void Start_Service(Context context)
	{
		objContext = context;
		objIntent = new Intent(context, SIV_FBIOService.class);
		context.startService(objIntent);

		IntentFilter intentFilter5 = new IntentFilter();
		intentFilter5.addAction("GPIO_Event_Compteur");
		context.registerReceiver(new clsEvent.clsGPIO_Event_Compteur(), intentFilter5);

		IntentFilter intentFilter6 = new IntentFilter();
		intentFilter6.addAction("GPIO_Event_Bouton_Panic");
		context.registerReceiver(new clsEvent.clsGPIO_Event_Bouton_Panic(), intentFilter6);

		IntentFilter intentFilter7 = new IntentFilter();
		intentFilter7.addAction("GPIO_Event_Statut_FBIO");
		context.registerReceiver(new clsEvent.clsGPIO_Event_Statut_FBIO(), intentFilter7);

		IntentFilter intentFilter8 = new IntentFilter();
		intentFilter8.addAction("GPIO_Event_Restart_FBIO");
		context.registerReceiver(new clsEvent.clsGPIO_Event_Restart_FBIO(), intentFilter8);

		IntentFilter intentFilter9 = new IntentFilter();
		intentFilter9.addAction("GPIO_Event_onStart");
		context.registerReceiver(new clsEvent.clsGPIO_Event_onStart(), intentFilter9);

		IntentFilter intentFilter10 = new IntentFilter();
		intentFilter10.addAction("Event_Restart_Blueooth");
		context.registerReceiver(new clsEvent.clsEvent_Restart_Blueooth(), intentFilter10);

		objConnection_FBIO = new clsServiceConnection();
		Intent i = new Intent();
		i.setClassName("jalnora.SIV", SIV_FBIOService.class.getName());
		context.bindService(i, objConnection_FBIO, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Unbinds through the context stored by Start_Service, not the argument, then stops the
	 * service with the stored intent or a fresh explicit one. Each step catches and logs its own
	 * exception, so a failed unbind still lets the stop run.
	 */
	public static void Stop_Service(Context context)
	{
		try
		{
			if(objConnection_FBIO != null)
			{
				objContext.unbindService(objConnection_FBIO);
				objConnection_FBIO = null;
			}

		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		if(objIntent != null)
		{
			try
			{
				context.stopService(objIntent);
			}
			catch(Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
		else
		{
			try
			{
				Intent intent = new Intent(context, SIV_FBIOService.class);
				context.stopService(intent);
			}
			catch(Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
	}

	/**
	 * Requests that the next device line rebroadcast the current pin states.
	 */
	public void Reset()
	{
		synchronized(m_Lock_ResetLoop)
		{
			m_bolResetLoop = true;
		}
	}

	/**
	 * Sent with true when the reader consumes a pending reset, and with false when the reader
	 * thread ends.
	 */
	private void Envoi_Statut_GPIO(Boolean objBoolean)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("GPIO_Event_Statut_FBIO");
			intent.setPackage(getPackageName());
			intent.putExtra("Value", objBoolean);
			sendBroadcast(intent);
		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * objTest starts at 0, so the first creation in a process logs 0 and any later creation in the
	 * same process logs 2.
	 */
	public void onCreate()
	{
		try
		{
			clsUtils.Log_Evenement("onCreate GPIO " + objTest);
		}
		catch(Exception e){}

		objTest = 2;
		Demarrage_Thread_Principal();
	}

	/**
	 * Clears the stop flag, then starts a verification or GET thread only if its reference is null
	 * or its thread is dead. Repeated onStart calls therefore do not stack duplicate workers.
	 */
	private void  Demarrage_Thread_Principal()
	{
		try
		{
			m_bolStop = false;

			if(objThread_Verification_Device == null || objThread_Verification_Device.isAlive()==false)
			{
				try
				{
					if(objThread_Verification_Device != null)
					{
						objThread_Verification_Device.interrupt();
					}
				}
				catch(Exception e){}

				objThread_Verification_Device = null;
				objThread_Verification_Device = new Thread(new Verification_Device_Thread());
				objThread_Verification_Device.setName("FBIO Verification_Device");
				objThread_Verification_Device.start();
			}

			if(objThread_Envoi_GET_FBIO == null || objThread_Envoi_GET_FBIO.isAlive()==false)
			{
				try
				{
					if(objThread_Envoi_GET_FBIO != null)
					{
						objThread_Envoi_GET_FBIO.interrupt();
					}
				}
				catch(Exception e){}

				objThread_Envoi_GET_FBIO = null;
				objThread_Envoi_GET_FBIO = new  Verifie_Envoi_GET_FBIO_Thread();
				objThread_Envoi_GET_FBIO.setName("FBIO Envoi_GET_Commande");
				objThread_Envoi_GET_FBIO.start();
			}

		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Only the reader thread is interrupted. The verification and GET loops notice the flag after
	 * their current sleep.
	 */
	private void Stop_Thread(Boolean bolStop_MainThread)
	{
		try
		{
			m_bolStop = bolStop_MainThread;

			if(objThread_Verifie_Communication_FBIO != null)
			{
				objThread_Verifie_Communication_FBIO.interrupt();
			}
		}
		catch(Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}

	/**
	 * The "stop" action comes from the notification's PendingIntent. It stops the loops, removes
	 * notification 1, stops the service and broadcasts a restart event. Any other intent ensures
	 * the workers run and puts the service in the foreground. The onStart event is broadcast in
	 * both cases.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId)
	{
		clsUtils.Log_Evenement("OnStart GPIO");
		// Makes the first line read after every start rebroadcast the pin values.
		Reset();
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		if(intent!=null && intent.getAction()!=null && intent.getAction().equals("stop"))
		{
			clsUtils.Log_Evenement("OnCancel GPIO");
			Stop_Thread(true);
			nm.cancel(1);
			stopSelf();

			Send_Event_Restart_FBIO();
		}
		else
		{
			Demarrage_Thread_Principal();

			// This puts an icon in the notification bar.
			Notification n =
					new Notification(
							R.drawable.ic_list_more_selected,
							"GPIO service running",
							System.currentTimeMillis());
			// Tapping the notification sends this service an intent with action "stop", which is
			// handled by the branch above.
			n.setLatestEventInfo(this, "GPIO Service", "",
					PendingIntent.getService(this, 1,
							new Intent("stop", null, this,
									this.getClass()), 0));
			nm.notify(1, n);

			startForeground(1, n);
		}

		Send_Envoi_Event_onStart();
	}

	/**
	 * Sets the stop flag and interrupts the reader without waiting for any thread to end.
	 */
	public void onDestroy()
	{
		Stop_Thread(true);

		clsUtils.Log_Evenement("Destroy GPIO");
	}

	/**
	 * Returning true asks Android to call onRebind rather than onBind for later bindings.
	 */
	@Override
	public  boolean onUnbind(Intent intent)
	{
		clsUtils.Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		return true;
	}

	/**
	 * Each bind raises the reset flag and returns a new stub. The stub's getters read the static
	 * fields and catch everything, so no call throws RemoteException.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		Reset();

		clsUtils.Log_Evenement("onbind ------------------------------");

		return new IServiceIO.Stub()
		{
			// Returns false whatever happens.
			public boolean Reset_Pins() throws RemoteException
			{
				try
				{
					Reset();
				}
				catch(Exception e){}
				return false;

			};

			public boolean Get_Running()throws RemoteException
			{
				boolean bolValeur = false;
				try
				{
					bolValeur = bolRunning;
				}
				catch(Exception e){}

				return bolValeur;
			};

			public boolean Get_ThreadPrincipal_Running() throws RemoteException
			{
				boolean bolValeur = false;
				try
				{
					bolValeur = bolThreadPrincipal_Running;
				}
				catch(Exception e){}

				return bolValeur;
			}

			// Calls the stub's own Get_Running, so the status reflects whether a socket is
			// connected (bolRunning), not whether the thread is alive.
			public String Get_Statut() throws RemoteException
			{
				if(Get_Running()==false)
				{
					return "Modèle: "+ strNom_Device + " Statut: Désactivé";
				}
				else
					return "Modèle: "+ strNom_Device + " Statut: Activé";
			}

			public void setBouton_Panic(boolean Value) throws RemoteException
			{
				bolBouton_Panic_Actif = Value;
			}
		};

	}

	/**
	 * While a stream is published, writes "GET\r\n" every 10 seconds. A write failure is logged
	 * and the loop continues. An interrupt during the sleep ends the thread, which is how the
	 * verification thread's finally block stops it.
	 */
	private class Verifie_Envoi_GET_FBIO_Thread extends Thread
	{
		public Verifie_Envoi_GET_FBIO_Thread()
		{

		}

		public void run()
		{
			try
			{
				clsUtils.Log_Evenement("Start thread Device FBIO GET Commande");

				while(m_bolStop==false)
				{
					try
					{
						if(mmOutputStream!=null)
						{
							try
							{
								mmOutputStream.write("GET\r\n".getBytes());
							}
							catch(Exception e)
							{
								clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
							}
						}
					}
					catch(Exception e)
					{
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}

					try
					{
						clsUtils.Sleep(10000);
					}
					catch(InterruptedException e){break;}

				}

			}
			catch(Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
			finally
			{

				try
				{
					clsUtils.Log_Evenement("Closing thread Device FBIO GET Commande");
				}
				catch(Exception e){}
			}
		}
	}

	/**
	 * Each pass reads the bonded devices, connects to the first matching one that accepts, and
	 * supervises that link until it ends. The next pass follows 100 ms after a torn-down link, or
	 * 5 seconds when nothing connected.
	 */
	private class Verification_Device_Thread extends Thread
	{
		public Verification_Device_Thread()
		{

		};

		public void run()
		{
			try
			{
				BluetoothSocket mmSocket = null;

				Set<BluetoothDevice> bondedDevices = null;
				// Fixed service UUID for the RFCOMM socket.
				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
				clsUtils.Log_Evenement("Start thread Verification Device FBIO");
				bolThreadPrincipal_Running = true;

				while(m_bolStop==false)
				{
					int intNombre_msSeconde = 5000;

					try
					{
						try
						{
							// If this fails because the thread has no Looper, one is prepared and
							// the next pass retries. bondedDevices keeps the previous pass's set,
							// which is null on the first pass.
							bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
						}
						catch(Exception e)
						{
							if(e.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()"))
							{
								Looper.prepare();
							}
							else
							{
								clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
							}

						}

						if(bondedDevices != null && bondedDevices.size() > 0)
						{

							for(BluetoothDevice device : bondedDevices)
							{
								// Matching devices are tried in set iteration order. The first
								// successful connect ends the scan through the break below.
								if(device.getName() != null && device.getName().startsWith("BCK2"))
								{
									try
									{
										// connect() blocks until it succeeds or throws. On failure
										// the socket is closed and nulled, so the loop moves on to
										// the next matching device.
										mmSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
										mmSocket.connect();

									}
									catch(Exception e1)
									{
										Log.e("SIV_Debug", e1.toString() + " " + clsUtils.print_StackTrace(e1.getStackTrace()));
										try
										{
											mmSocket.close();
										}
										catch(Exception e)
										{

										}

										mmSocket = null;
									}

									if(mmSocket!= null)
									{
										clsUtils.Log_Evenement("Device FBIO found: " + device.getName() + " [" + device.getAddress() +"]");
										bolRunning = true;
										// The constructor also stores this label in the static
										// m_strDevice_Name used by the log lines.
										objThread_Verifie_Communication_FBIO = new Verifie_Communication_FBIO_Thread(mmSocket,device.getName() + " [" + device.getAddress() +"]");
										objThread_Verifie_Communication_FBIO.setName("Verifie_Communication_FBIO");
										objThread_Verifie_Communication_FBIO.start();

										mmOutputStream = mmSocket.getOutputStream();
										try
										{
											// Sent once per connection without a line ending, and
											// a failure is ignored.
											mmOutputStream.write("VER".getBytes());
										}
										catch(Exception e4){}

										// Resetting before stamping the time means the first line
										// rebroadcasts both pins, and the 60-second window counts
										// from connection, not from an older link's last data.
										Reset();
										dtDerniere_Communication_recu = new Date();

										// Watch the connection until the reader thread ends or nothing is received for 60 seconds
										while(objThread_Verifie_Communication_FBIO.isInterrupted()==false && objThread_Verifie_Communication_FBIO.isAlive()==true)
										{
											try
											{
												if (dtDerniere_Communication_recu != null)
												{
													// toSeconds truncates. For example, 59,999 ms since
													// the last data gives 59 and keeps watching, while
													// 60,000 ms gives 60 and drops the link.
													if (TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - dtDerniere_Communication_recu.getTime()) >= 60)
													{
														clsUtils.Log_Evenement("Device FBIO lost because of timeout: " + m_strDevice_Name);
														break;
													}
												}
											} catch (Exception e) {}

											try
											{
												clsUtils.Sleep(1000);
											}
											catch(InterruptedException e){return;}
										}

										try
										{
											// Teardown closes the reader's stream first, then
											// nulls the shared output stream so the GET thread
											// stops writing, and closes the socket last. The 100
											// ms delay brings the rescan sooner and also keeps
											// bolRunning from being cleared at the end of this
											// pass.
											objThread_Verifie_Communication_FBIO.Close_InputStream();
											objThread_Verifie_Communication_FBIO = null;
											try
											{
												mmOutputStream.close();
											}
											catch(Exception e){clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));}
											mmOutputStream = null;

											try
											{
												mmSocket.close();
											}
											catch (Exception e)
											{
											}
											mmSocket = null;
											intNombre_msSeconde = 100;
										}
										catch(Exception e2)
										{
											clsUtils.Log_Erreur(e2.toString(), clsUtils.print_StackTrace(e2.getStackTrace()));
										}
										break;
									}

								}
							}
						}
					}
					catch(Exception e1)
					{
						clsUtils.Log_Erreur(e1.toString(), clsUtils.print_StackTrace(e1.getStackTrace()));
					}

					try
					{
						clsUtils.Sleep(intNombre_msSeconde);
					}
					catch(InterruptedException e){break;}

					// bolRunning is cleared only after a 5-second pass, that is, one where no link
					// was torn down. For example, after a timeout it stays true through the 100 ms
					// pass and drops on the next idle scan.
					if(intNombre_msSeconde!=100  && bolRunning==true)
					{
						bolRunning = false;
					}
				}
			}
			catch(Exception e)
			{
			}

			finally
			{
				// Runs on the stop flag, an interrupt or an uncaught exception. It nulls both
				// static thread references so that Demarrage_Thread_Principal will create fresh
				// workers.
				try
				{
					if(objThread_Envoi_GET_FBIO != null)
					{
						objThread_Envoi_GET_FBIO.interrupt();
					}
				}
				catch(Exception e){}
				objThread_Envoi_GET_FBIO = null;
				objThread_Verification_Device = null;
				clsUtils.Log_Evenement("Closing thread Verification Device FBIO");
				bolRunning = false;
				bolThreadPrincipal_Running = false;
			}
		}
	}

	/**
	 * Polls the socket's input stream every 100 ms, buffers the text, splits it into lines and
	 * maps each complete line to pin events.
	 */
	private class Verifie_Communication_FBIO_Thread extends Thread
	{
		BluetoothSocket  m_objSocket = null;
		InputStream  m_objInputStream = null;

		public Verifie_Communication_FBIO_Thread(BluetoothSocket  objSocket, String strDevice_Name)
		{
			this.m_objSocket = objSocket;
			m_strDevice_Name = strDevice_Name;
			try
			{
				m_objInputStream = objSocket.getInputStream();
			}
			catch(Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}

		/**
		 * Called by the supervising thread during teardown and by this thread's finally block.
		 * Nulling the field ends the run loop's condition.
		 */
		public void Close_InputStream()
		{
			try
			{
				clsUtils.Log_Evenement("Device FBIO Close_InputStream");

				if(m_objInputStream!=null)
				{
					m_objInputStream.close();
					m_objInputStream = null;
				}
			}
			catch(Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
		}
		public void run()
		{
			try
			{
				StringBuilder total = new StringBuilder();
				while(m_objSocket!=null && m_objInputStream !=null && m_bolStop==false)
				{
					try
					{
						byte[] buff = new byte[1024];

						try
						{
							// Checking available() first keeps read from blocking, so the loop can
							// still see the stop flag and sleep.
							if (m_objInputStream.available() > 0)
							{
								int read = m_objInputStream.read(buff, 0, 1024);
								// A read of -1 means the remote end closed the stream.
								if (read == -1 || read > buff.length)
								{
									clsUtils.Log_Evenement("Device FBIO lost2: " + m_strDevice_Name + " T:" + read);
									break;
								}
								else if (read > 0)
								{
									// Bytes are decoded with the platform default charset.
									String s = new String(buff, 0, read);
									total.append(s, 0, s.length());
									try
									{
										dtDerniere_Communication_recu = new Date();
									}
									catch (Exception e)
									{

									}
								}
								else
								{
									clsUtils.Log_Evenement("Test: " + read);
								}
							}
						}
						catch(Exception e)
						{
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
							clsUtils.Log_Evenement("Device FBIO lost: " + m_strDevice_Name);
							break;
						}

						try
						{
							if (total.length()>0)
							{
								// A limit of -1 keeps a trailing empty string. For example, "A
								// DOWN\r\nC U" gives ["A DOWN\r", "C U"]: "A DOWN" is handled and
								// "C U" is carried over. When the next chunk "P\r\n" arrives, the
								// buffer becomes "C UP\r\n", which splits to ["C UP\r", ""], and
								// "C UP" is handled.
								String [] strLine = total.toString().split("\n", -1);
								total = new StringBuilder();
								if(strLine.length>0)
								{
									for(int i=0;i<=strLine.length-1;i++)
									{
										String strTMP;
										strTMP = strLine[i];
										// Removes any newline or carriage return left in the
										// piece, then trims surrounding whitespace.
										strTMP = strTMP.replaceAll("\n", "");
										strTMP = strTMP.replaceAll("\r", "");
										strTMP = strTMP.replaceAll("\\n", "");
										strTMP = strTMP.replaceAll("\\r", "");
										strTMP = strTMP.trim();

										if(strTMP.length()==0)
										{
											continue;
										}

										// The last line is kept aside and not processed
										if(i==strLine.length-1)
										{
											// A non-empty last piece has no newline after it yet,
											// so its raw text is put back into total to be
											// completed by the next read.
											if(strTMP.isEmpty()==false)
											{
												total = new StringBuilder();
												total.append(strLine[i]);
												break;
											}
											else
											{
												total = new StringBuilder();
											}
										}

										// Defaults apply to lines that match none of the texts,
										// such as a reply to "VER". Those lines broadcast nothing
										// but still consume a pending reset below.
										Boolean bolValeur =false;
										Boolean bolResultat_Compteur = false;
										Boolean bolResultat_Bouton_Panic = false;

										if(strTMP.equalsIgnoreCase("NOT FIND KEY!")==false)
										{
											clsUtils.Log_Evenement("Line: " + strTMP);
										}

										// Drives both counter and panic to false, and this line is
										// not logged. C lines affect only the panic state and D
										// lines only the counter. A, B and E lines set a value but
										// raise no flag, so they broadcast nothing.
										if(strTMP.equalsIgnoreCase("NOT FIND KEY!"))
										{
											bolResultat_Compteur = true;
											bolResultat_Bouton_Panic = true;
											bolValeur=false;
										}
										else if(strTMP.equalsIgnoreCase("A DOWN"))
										{
											bolValeur= true;
										}
										else if(strTMP.equalsIgnoreCase("A UP"))
										{
											bolValeur = false;
										}
										else if(strTMP.equalsIgnoreCase("B DOWN"))
										{
											bolValeur=true;
										}
										else if(strTMP.equalsIgnoreCase("B UP"))
										{
											bolValeur = false;
										}
										else if(strTMP.equalsIgnoreCase("C DOWN"))
										{
											bolResultat_Bouton_Panic = true;
											bolValeur=true;
										}
										else if(strTMP.equalsIgnoreCase("C UP"))
										{
											bolResultat_Bouton_Panic = true;
											bolValeur = false;
										}
										else if(strTMP.equalsIgnoreCase("D DOWN"))
										{
											bolResultat_Compteur = true;
											bolValeur=true;
										}
										else if(strTMP.equalsIgnoreCase("D UP"))
										{
											bolResultat_Compteur = true;
											bolValeur = false;
										}
										else if(strTMP.equalsIgnoreCase("E DOWN"))
										{
											bolValeur=true;
										}
										else if(strTMP.equalsIgnoreCase("E UP"))
										{
											bolValeur = false;
										}


										if(bolResultat_Compteur==true)
										{
											// Broadcasts only on a change or when a reset is
											// pending. For example, with the stored value false,
											// "D UP" sends nothing, while "D DOWN" sends
											// Value=true and stores true.
											if(bolValeur!=m_bolPin_Compteur || m_bolResetLoop==true)
											{
												Intent intent = new Intent();
												intent.setAction("GPIO_Event_Compteur");
												intent.setPackage(getPackageName());
												intent.putExtra("Value", bolValeur);
												sendBroadcast(intent);

												m_bolPin_Compteur = bolValeur;
											}
										}

										// While panic is disabled, m_bolPin_Panic is not updated.
										// After enabling, the first C line is compared with the
										// last value sent before disabling.
										if(bolResultat_Bouton_Panic == true && bolBouton_Panic_Actif==true)
										{
											if(bolValeur!=m_bolPin_Panic || m_bolResetLoop==true)
											{
												Intent intent = new Intent();
												intent.setAction("GPIO_Event_Bouton_Panic");
												intent.setPackage(getPackageName());
												intent.putExtra("Value", bolValeur);
												sendBroadcast(intent);

												m_bolPin_Panic = bolValeur;
											}
										}
										try
										{
											// The reset is cleared only after both checks above,
											// so both see it for the same line. Clearing it here
											// also sends the status-true broadcast.
											if(m_bolResetLoop==true)
											{
												Envoi_Statut_GPIO(true);
												m_bolResetLoop = false;
											}
										}
										catch(Exception e){}

									}
								}
							}
						}
						catch(Exception e)
						{
							clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
						}
					}
					catch(Exception e)
					{
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}

					try
					{
						// An interrupt from Stop_Thread during this sleep ends the loop.
						clsUtils.Sleep(100);
					}
					catch(InterruptedException e){break;}
				}
			}
			catch(Exception e)
			{
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			}
			finally
			{
				// The status-false broadcast is sent whenever the reader ends. The supervising
				// loop then sees isAlive turn false and tears the link down.
				try
				{
					Close_InputStream();
					Envoi_Statut_GPIO(false);
					clsUtils.Log_Evenement("Closing thread Communication Device FBIO");
				}
				catch(Exception e){}
			}
		}
	}

	/**
	 * Stores the binder proxy in m_objIO and objGlobal.objIO on connect and calls Reset_Pins. Both
	 * references are cleared on disconnect.
	 */
	public static class clsServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService)
		{
			m_objIO = IServiceIO.Stub.asInterface((IBinder)boundService);
			objGlobal.objIO = m_objIO;

			try
			{
				m_objIO.Reset_Pins();
			}
			catch(RemoteException e)
			{

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			m_objIO = null;
			objGlobal.objIO = null;

		}

	}

	/**
	 * Package-only broadcast picked up by the receiver that Start_Service registered. It is sent
	 * after a "stop" action.
	 */
	public void Send_Event_Restart_FBIO()
	{
		Intent intent = new Intent();
		intent.setAction("GPIO_Event_Restart_FBIO");
		intent.setPackage(getPackageName());
		intent.putExtra("Value", true);
		sendBroadcast(intent);
	}

	/**
	 * The action string must stay identical to the filter registered in Start_Service, spelling
	 * included.
	 */
	public void Send_Event_Restart_Bluetooth()
	{
		Intent intent = new Intent();
		intent.setAction("Event_Restart_Blueooth");
		intent.setPackage(getPackageName());
		intent.putExtra("Value", true);
		sendBroadcast(intent);
	}

	/**
	 * Reports the device model as detected on every onStart, whether or not a device is connected.
	 */
	private void Send_Envoi_Event_onStart()
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("GPIO_Event_onStart");
			intent.setPackage(getPackageName());
			intent.putExtra("Value", "Modèle: " + strNom_Device  + " Statut: Détecté");
			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
}
