/*
 * Keeps a Bluetooth printer connection alive as an Android service and feeds it queued print data.
 * A scanning thread walks the bonded devices and connects over RFCOMM to the first device that
 * clsUtils accepts as a printer and that connects. It then hands the socket to a second thread,
 * which drains the shared byte queue into the printer's output stream and honors pause entries.
 * When that thread ends, the scanner closes the socket and rescans after 100 ms. Otherwise it
 * retries every 5 seconds until the static stop flag is set. Clients start and bind through static
 * helpers, queue data through the binder's Print method, and learn of connection changes from a
 * status broadcast.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class SIV_PrinterService extends Service {

	/**
	 * Polls the printer every 10 seconds by writing the battery-level command to the shared output
	 * stream whenever one is set.
	 */
	private class Verifie_Envoi_Donnee_Thread extends Thread
    {
    	public Verifie_Envoi_Donnee_Thread()
    	{
    		
    	}
    
    	public void run()
    	{
        	try
        	{
           		clsUtils.Log_Evenement("Start thread Device Printer Battery Status Commande");
           		
           		// The flag is only checked between passes, so stopping can take up to the 10
           		// second sleep unless the thread is interrupted.
           		while(SIV_PrinterService.m_bolStop == false)
           		{    					
           			try
           			{
	           			// mmOutputStream is null before the first connection and after each
	           			// session is torn down, and the command is then skipped for this pass.
	           			if(mmOutputStream !=null)
	           			{              				
	           				try
	           				{
								byte[] bt = {(byte)0x1B, (byte)0x50,(byte)0x5E }; //GET BATTERY LEVEL
								mmOutputStream.write(bt);
	           				}
	           				
	           				catch(Exception ex)
	           				{
	           					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	           				}
						} 
           			}
           			catch(Exception ex)
           			{
           				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
           			}
         			
      				try
      				{
      					clsUtils.Sleep(10000);
      				}
      				catch(InterruptedException e)
      				{
      					
      					// An interrupt ends the thread at once, and the finally block still logs
      					// the closing.
      					return;
      				}
           		}
           	}
        	catch(Exception ex)
        	{
        		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
        	}	
        	
        	finally
        	{
        		try
        		{
        			clsUtils.Log_Evenement("Closing thread Device Printer Envoi Donnee");
				} 
        		
        		catch (Exception e) {}
        	}
    	}
    }
    
    /**
     * This is the print writer for one connection: it pops entries from m_lstByte_A_Imprimer and
     * writes them to mmOutputStream. Its lifetime marks the lifetime of the connection, because
     * the scanning thread waits on it.
     */
    private class Verifie_Communication_Thread extends Thread
    {
    	BluetoothSocket m_objSocket; 
    	InputStream m_objInputStream;

    	public Verifie_Communication_Thread(BluetoothSocket objSocket, String strDevice_Name)
    	{
    		m_objSocket = objSocket;
    		// This assigns the outer static m_strDevice_Name, not a field of this thread, so the
    		// label used in the loss message is shared service state.
    		m_strDevice_Name = strDevice_Name;
    		
    		try
    		{    			
    			// If the stream cannot be obtained it stays null, and run leaves its loop at once,
    			// which the scanner treats as a lost connection.
    			m_objInputStream = m_objSocket.getInputStream();
    		} 
    		
    		catch (Exception ex) 
    		{
    			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    		}
    	}
    	
    	/**
    	 * Called from this thread's finally block and again by the scanner after its wait; nulling
    	 * the field makes the second call do nothing.
    	 */
    	public void Close_InputStream()
    	{
    		try
    		{
    			clsUtils.Log_Evenement("Device Printer Close_InputStream");
    			
    			if(m_objInputStream !=null)
    			{
    				m_objInputStream.close();
    				m_objInputStream = null;
    			}
    		} 
    		
    		catch (Exception ex) 
    		{
    			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    		}
    	}
 
    	public void run()
    	{
    		
    		try
        	{
    			while(m_objSocket !=null && m_objInputStream!=null)
        		{
    				if(m_bolStop == true)
            		{
            			break;
            		}
    				try
    				{
    					if(m_lstByte_A_Imprimer.size()>0)
    					{
	    					// The lock is held while writing or pausing, so Print calls block
	    					// until the current entry has been handled.
	    					synchronized(m_lstByte_A_Imprimer)
	    					{
	    						// An entry beginning with ATTENTE: is a pause, not print data. For
	    						// example, Print("ATTENTE:500") queues those bytes; here they
	    						// parse to 500 and the thread sleeps 500 ms. An unparseable number
	    						// leaves 0, so there is no pause.
	    						if(new String(m_lstByte_A_Imprimer.get(0)).startsWith("ATTENTE:"))
	    						{
	    							String strMS = new String(m_lstByte_A_Imprimer.get(0)).replace("ATTENTE:", "");
	    							
	    							int intMS = 0;
	    							
	    							try
	    							{
	    								intMS = Integer.parseInt(strMS);
	    							}
	    							
	    							catch(Exception ex)
	    							{
	    								
	    							}
	    							
	    							clsUtils.Sleep(intMS);
	    						}
	    						else
	    						{
	    							mmOutputStream.write(m_lstByte_A_Imprimer.get(0));
	    						}
	    						
	    						// The head is removed only after it was written or waited out, so
	    						// an entry whose write failed stays at the front and is retried by
	    						// the next connection's thread.
	    						m_lstByte_A_Imprimer.remove(0);
	    						
	    						//Element suivant de la file sans attente
	    						continue;
	    					}
    					}
    				}
    				
    				catch(Exception ex)
    				{
    					// A failed write, or any other exception in this pass, is treated as
    					// losing the printer and ends the loop.
    					try
    					{
    						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    						clsUtils.Log_Evenement("Device Printer lost: " + m_strDevice_Name);
    						break;
    					}
    					
    					catch(Exception ex2)
    					{
    						clsUtils.Log_Erreur(ex2.toString(), clsUtils.print_StackTrace(ex2.getStackTrace()));
    					}
    				}
    				
    				try
    				{
    					// This is the idle delay while the queue is empty; an interrupt arriving
    					// during this sleep ends the loop.
    					clsUtils.Sleep(100);
    				}
    				catch(InterruptedException e)
    				{
    					break;
    				}
    			}
        	}
        	
    		catch(Exception ex)
    		{
    			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    		}
    		
    		finally
        	{
        		try
        		{
					// Broadcasting false tells receivers the printer is gone. The scanner sees
					// this thread has died and then closes the socket and the output stream.
					Close_InputStream();
					Envoi_Statut(false);
					
					clsUtils.Log_Evenement("Closing thread Communication Device Printer");
				} 
        		
        		catch (Exception e) {}
        	}
    	}
    }
	
	/**
	 * Supervises the connection: it scans bonded devices, connects to one printer, waits for the
	 * communication thread to die, tears down, and repeats until m_bolStop is set.
	 */
	private class Verification_Device_Thread extends Thread
	{				
		public void run()
		{
			try
			{				
				// This fixed service UUID is used for the RFCOMM socket of every candidate device.
				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
				
				BluetoothSocket mmSocket = null;
				BluetoothDevice mmDevice = null;
				
	            Set<BluetoothDevice> pairedDevices = null;
	            
	            clsUtils.Log_Evenement("Start thread Verification Device Printer");
	            // The binder's Get_Running reports this flag, so it means the scanner is alive,
	            // not that a printer is connected.
	            bolThreadPrincipal_Running = true;
	            
	    		while(m_bolStop == false)
	    		{    				
	    			// This is the default delay before the next scan. It is lowered to 100 ms
	    			// after a session ends, so a reconnect is tried almost at once.
	    			int intNombre_msSeconde = 5000;
	    			mmDevice = null;
	    			
	    			try
	    			{
		            	try
		            	{
		                	pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices(); //S'il y a plusieurs printer, nous ne savons pas lequel sera dobtenu
		            	} 
		            	
		            	catch (Exception ex) 
		            	{
		            		//************************************************************************************************************************************************
		    				//									Debut du Bloc en erreur: Can't create handler inside thread that has not called Looper.prepare()
		            		//************************************************************************************************************************************************
		            		/*
		            		 * Le Bloc Sert pas mal juste a prendre le message d"erreur:
		            		 * 
		            		 *  Can't create handler inside thread that has not called Looper.prepare()
		            		 */
		            		if(ex.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()")== true)
							{
	      						// Prepares a Looper on this thread when the bonded-device query
	      						// fails for lack of one, so later passes can retry. For this pass,
	      						// pairedDevices keeps the previous pass's value, which is null on
	      						// the first pass.
	      						Looper.prepare();
							}
	            			
	            			else
	                		{
		                		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	                		}
		            		//*********************************************************************************************************************************************
		    				//									Fin du Bloc en erreur
		            		//*********************************************************************************************************************************************
		            	}
	            	
		            	if(pairedDevices!=null && pairedDevices.size() > 0)
			            {       
		            		Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
		            		
		            		while (iterator.hasNext()) 
			                {
		            			mmDevice = iterator.next();	 
			                    
			                    if(mmDevice!=null)
								{
	                            	if(mmDevice.getName()!=null && clsUtils.Verifie_Si_Device_Printer(mmDevice.getName()) == true)
		                            {
	                            		if(mmDevice!=null)
		                                {		                                	
		                                    try
		                                    {	                                    	
		                                    	// An insecure RFCOMM socket skips link
		                                    	// authentication; connect blocks this thread until
		                                    	// it succeeds or throws.
		                                    	mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);
		                                		               		                	
			                                    mmSocket.connect();	                      
		                                    }
		                                    
		                                    catch (Exception ex2) 
		                                    {
		                                    	Log.e("SIV_Debug", ex2.toString() + " " +clsUtils.print_StackTrace(ex2.getStackTrace()));
		                                    	clsUtils.Log_Erreur(ex2.toString(), clsUtils.print_StackTrace(ex2.getStackTrace()),0,true);
		                                    	
		                                    	try 
		                                    	{
		                                    		// On failure the socket is closed and nulled, so the
		                                    		// check below skips this device and the iterator
		                                    		// moves on to the next candidate.
		                                    		mmSocket.close();
												} 
		                                    	
		                                    	catch (Exception e2) {}
		                                    	
		                                    	mmSocket = null;
		                                    }	
		                                }
	                                		
		                                if(mmSocket !=null)
		                            	{		                        		
			                        		clsUtils.Log_Evenement("Device Printer found: " + mmDevice.getName() + " [" + mmDevice.getAddress() + "]");
		                        		    // strDevice_Name feeds the binder's Get_Device_Name
		                        		    // and keeps the last connected name after the session
		                        		    // ends.
		                        		    strDevice_Name = mmDevice.getName();
		                                	bolRunning = true;
		                                	
		                                	// The label passed in, name plus address, is what the
		                                	// loss message logs.
		                                	objThread_Verifie_Communication = new Verifie_Communication_Thread(mmSocket,mmDevice.getName() + " [" + mmDevice.getAddress() + "]");
			                            	objThread_Verifie_Communication.setName("Verifie_Communication_Printer");
			                            	objThread_Verifie_Communication.start();
			                            	
			                            	// Every writer shares this static stream; it stays set
			                            	// until the session is torn down below.
			                            	mmOutputStream = mmSocket.getOutputStream();
			                            	Envoi_Statut(true);
				                    		
				                    		dtDerniere_Communication_recu = new Date();
			                            

			                            	//Tant que le thread de verification est en life, nous restons ici
			                            	while(objThread_Verifie_Communication.isInterrupted()==false 
			                            	&& 	  objThread_Verifie_Communication.isAlive() == true)
				                            {								                            		
				                                try
				                                {
													// The 1 second poll means teardown starts up to a
													// second after the communication thread ends. The
													// isInterrupted check also ends the wait as soon as
													// Stop_Thread interrupts that thread.
													clsUtils.Sleep(1000);
												}
				                                catch(InterruptedException e)
				                                {
				                                	// An interrupt of the scanner itself ends it here,
				                                	// inside the session wait; the finally block below
				                                	// still runs.
				                                	return;
				                                }
				                            }
			                            	
			                            	// Teardown order is input stream, output stream, then
			                            	// socket, and the shared stream field is nulled before
			                            	// the socket is closed.
			                            	objThread_Verifie_Communication.Close_InputStream();
			                            	objThread_Verifie_Communication = null;
			
			                            	try
			                            	{
			                                	mmOutputStream.close();		
			                            	}
			                            	
			                            	catch (Exception ex) 
			                            	{
			                            		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			                            	}
			                            	
			                            	try
			                            	{
			                            		mmOutputStream = null;
			                            		
			                            		mmSocket.close();
			                            	}
			                            	
			                            	catch (Exception ex) 
			                            	{
			                            		
			                            	}
			                            	
			                            	mmSocket = null; 
			                            	// Tells the bottom of the loop that a session just
			                            	// ended: rescan after 100 ms and keep bolRunning true.
			                            	intNombre_msSeconde = 100;
			                            	
			                            	// Leaves the device iteration, so the next pass
			                            	// rescans the bonded set from the start instead of
			                            	// trying the remaining devices.
			                            	break;
		                                }
		                            }
			 					}			                    
			                }//Fin While Iterator boucle
			            }//Fin if(pairedDevices!=null && pairedDevices.size() > 0)
	            }
	    			
	    			catch(Exception ex)
	    			{
	    				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
	    			}
	            	
	            	try
	                {
	                	clsUtils.Sleep(intNombre_msSeconde);
	                }
	                
	                catch(InterruptedException e)
	                {
	                	return;
	                }
	                
	                // bolRunning drops to false only after a pass that connected nothing. For
	                // example, after a session ends (100 ms) it stays true, and it turns false
	                // once a following pass waits the full 5000 ms.
	                if(intNombre_msSeconde != 100 && bolRunning == true)
	                {
	                	bolRunning = false;
	                }
	    		}
			}
			
			catch(Exception ex)
			{
				
			}
			
			finally
			{
				try
				{
					// On exit, the battery poller is interrupted and both static thread references
					// are cleared, so Demarrage_Thread_Principal will start a fresh scanner next
					// time.
					if(objThread_Envoi_Donnee != null)
					{
						objThread_Envoi_Donnee.interrupt();
					}
				} 
				
				catch (Exception e) {}
				
				objThread_Envoi_Donnee = null;
				
				objThread_Verification_Device = null;
				clsUtils.Log_Evenement("Closing thread Verification Device Printer");	
				bolRunning = false;
				bolThreadPrincipal_Running = false;
			}
		}
	}
	
	/**
	 * Raised by Reset while holding m_Lock_ResetLoop.
	 */
	static private Boolean					m_bolResetLoop		= false;
	private static final Object 			m_Lock_ResetLoop = new Object();
	
	
	/**
	 * Kept so Stop_Service can stop with the same intent that started the service; Start_Service
	 * and Restart_Service overwrite it.
	 */
	private 		static Intent 						objIntent = null;
	/**
	 * Non-null between Start_Service and Stop_Service; Stop_Service unbinds it once and then
	 * clears it.
	 */
	private 		static clsServiceConnection 		objConnection = null;
	
	/**
	 * True from a successful connect until a scan pass connects nothing.
	 */
	private static Boolean			bolRunning            = false;
	private static Boolean 			bolThreadPrincipal_Running = false;
	 
	/**
	 * Every piece of state is static, so it is shared by the service instance and the static
	 * client helpers, and it outlives any single service object in the process.
	 */
	private static Thread 				objThread_Verification_Device = null;
	private static Verifie_Communication_Thread 	objThread_Verifie_Communication = null;
	private static Verifie_Envoi_Donnee_Thread 		objThread_Envoi_Donnee = null;
	
    /**
     * This is the output stream of the current printer connection; it is null when none is
     * connected.
     */
    private static OutputStream mmOutputStream  = null;
    
	/**
	 * Cooperative stop flag read by each worker loop; Demarrage_Thread_Principal clears it and
	 * Stop_Thread sets it.
	 */
	private static Boolean 				m_bolStop               = false;
    /**
     * Set by Start_Service; until then Restart_Service does nothing and Stop_Service cannot
     * unbind.
     */
    private static Context 				objContext               = null;
    
    private static String 				m_strDevice_Name = "";
    
    private static Date dtDerniere_Communication_recu = null;
       
    /**
     * Binder proxy filled in by clsServiceConnection once the bind completes, and cleared on
     * disconnect.
     */
    private static IServicePrinter m_objPrinter = null;
    
    /**
     * Only acts after Start_Service has stored a context; starting an already running service just
     * delivers another onStartCommand.
     */
    public static void Restart_Service()
    {
    	if(objContext!=null)
    	{
    		objIntent = new Intent(objContext, 	SIV_PrinterService.class);
    		objContext.startService(objIntent);
    	}
    }
    
    /**
     * Returns false while unbound or when the remote call fails. Otherwise it returns whether the
     * scanning thread is running.
     */
    public static Boolean Get_Running()
    {
    	Boolean bolResult = false;
    	
    	try 
    	{
    		if(m_objPrinter == null)
    		{
    			bolResult = false;
    		}
    		
    		else
    		{
    			bolResult = m_objPrinter.Get_Running();
    		}
		} 
    	
    	catch (RemoteException e) 
    	{
    		bolResult = false;
		}
    	
    	return bolResult;
    }


    public static void Start_Service(Context ctx)
    {
    	// The context is kept so Stop_Service unbinds through this same context.
    	objContext = ctx;
    	objIntent = new Intent(ctx, SIV_PrinterService.class);
    	ctx.startService(objIntent);
    	
    	//capturer l'evenement
        IntentFilter 			objIntentFilter = new IntentFilter();
        // Listens for the status broadcast that Envoi_Statut sends, whose Value extra is true on
        // connect and false on loss.
        objIntentFilter.addAction("Printer_Event_Statut");
       
        clsEvent.clsPrinter_Event_Statut objReceiver = new clsEvent.clsPrinter_Event_Statut();
        
        ctx.registerReceiver(objReceiver, objIntentFilter);
        
    	
    	objConnection = new clsServiceConnection();
    
    	Intent intentService = new Intent();
    	// The bind result reaches m_objPrinter asynchronously through clsServiceConnection, so
    	// Get_Running returns false until onServiceConnected runs.
    	intentService.setClassName("jalnora.SIV", SIV_PrinterService.class.getName());
    	
    	ctx.bindService(intentService, objConnection, BIND_AUTO_CREATE);

    }

    /**
     * Unbinds first, then stops the service with the stored intent, or with a fresh explicit
     * intent when none was stored. Each step logs and swallows its own failure, so the second step
     * still runs.
     */
    public static void Stop_Service(Context ctx)
    {
    	try
    	{
        	if(objConnection !=null)
        	{
        		objContext.unbindService(objConnection);
        		objConnection =null;
        	}    		
    	} 
    	
    	catch (Exception ex) 
    	{
    		clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    	}
 
    	if(objIntent!=null)
    	{
			try 
			{
				ctx.stopService(objIntent);
			} 
			catch (Exception ex) 
			{
				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			}
    	}
    	else
    	{
    		try
    		{
            	Intent intent = new Intent(ctx, 	SIV_PrinterService.class);
    			ctx.stopService(intent);   			
    		} 
    		
    		catch (Exception ex) 
    		{
    			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    		}
    	}


    }
    
    /**
     * Runs on each onBind; it only raises m_bolResetLoop under its lock and logs.
     */
    public void Reset()
	{
		synchronized(m_Lock_ResetLoop)
		{
			clsUtils.Log_Evenement("Printer RESET");
			
			m_bolResetLoop		= true;
		}			
	}
    
    
    /**
     * Broadcasts Printer_Event_Statut with the connection state in the Value extra. Failures are
     * only logged, so the worker thread that calls this keeps going.
     */
    private void Envoi_Statut(Boolean objBoolean)
	{
		try
		{
			Intent i = new Intent();
			i.setAction("Printer_Event_Statut");
		
			i.putExtra("Value", objBoolean);
			sendBroadcast(i);
		}
		
		catch(Exception ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}
        
    @Override
	public void onCreate() 
	{	
    	try
    	{
    		clsUtils.Log_Evenement("onCreate Printer ");
    	}
    	
    	catch (Exception ex) 
    	{
    		
    	}
    	
    	// Threads start as soon as the service object exists, before any onStartCommand or bind.
    	Demarrage_Thread_Principal();		

	}
	
	/**
	 * Clears the stop flag and starts a scanner only when none is alive, so repeated calls from
	 * onCreate and onStartCommand do not create duplicates. A dead battery-poller reference is
	 * interrupted and cleared.
	 */
	private void Demarrage_Thread_Principal()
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
				
				catch (Exception e) {}
				
				objThread_Verification_Device = null;
				
				objThread_Verification_Device = new Thread(new Verification_Device_Thread());
				objThread_Verification_Device.setName("Printer Verification_Device");
				objThread_Verification_Device.start();
			}
			
			if(objThread_Envoi_Donnee == null || objThread_Envoi_Donnee.isAlive()==false)
			{
				try
				{
					if(objThread_Envoi_Donnee != null)
					{
						objThread_Envoi_Donnee.interrupt();
					}
				} 
				
				catch (Exception e) {}
				
				objThread_Envoi_Donnee = null;
			}
		}
		
		catch(Exception ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

    /**
     * With true, each worker loop exits at its next check. Interrupting the communication thread
     * ends the current session at once, which also releases the scanner from its wait.
     */
    private void Stop_Thread(Boolean bolStop_MainThread)
    {
    	try
    	{
    		m_bolStop  = bolStop_MainThread;
    		
    		if(objThread_Verifie_Communication !=null)
    		{
    			objThread_Verifie_Communication.interrupt();
    		}
    	}
    	
		catch(Exception ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
    }

    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		clsUtils.Log_Evenement("onStartCommand Printer");
		
        // Runs even for the stop action, where Stop_Thread raises the stop flag again right after.
        Demarrage_Thread_Principal();
        
        // Détecter le clic dans la notif
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
       
        // The stop action comes from the notification's PendingIntent built below, which targets
        // this service with action stop.
        if(intent!=null && intent.getAction()!=null && intent.getAction().equals("stop"))
    	{
        	clsUtils.Log_Evenement("OnCancel Printer");    		
    		Stop_Thread(true);
    		mNotificationManager.cancel(1);
            stopSelf();
    	}
    	else
    	{
    		Demarrage_Thread_Principal();
        
            // Notification id 1 is shared by notify, cancel and startForeground, so the stop
            // branch removes this same notification.
            int icon = R.drawable.icone_io_bleu;
            CharSequence tickerText = "Printer service running";
            long when = System.currentTimeMillis();
            
            Notification notification = new Notification(icon, tickerText, when);
            notification.setLatestEventInfo(this, "Printer Service", "", PendingIntent.getService(this, 1, new Intent("stop", null, this, this.getClass()), 0));
          
            mNotificationManager.notify(1, notification);
            
            startForeground(1, notification);
    	}
        
        // START_STICKY asks the system to recreate the service after it is killed. The restart can
        // arrive with a null intent, which the check above handles.
        return START_STICKY;
	}

	@Override
	public void onDestroy() 
	{		
		// Only raises the stop flag and interrupts the communication thread; the scanner and
		// poller wind down on their own after their current sleep.
		Stop_Thread(true);
		
		clsUtils.Log_Evenement("Destroy Printer");		
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{	
    	clsUtils.Log_Evenement("onUnbind Printer !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			
		// Returning true makes the system call onRebind for later binds instead of onBind, so
		// Reset does not run for those rebinds.
		return(true);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{			
		Reset();
		
		clsUtils.Log_Evenement("onbind Printer ------------------------------");

		// Each bind returns a new stub, but all of them read and write the same static state.
		return new IServicePrinter.Stub()
		{        
			@Override
			public boolean Get_Running() throws RemoteException
			{
				boolean bolResult = false;
				
				try
				{
					// This returns the scanner thread's flag, which is true even while no printer
					// is connected.
					bolResult = bolThreadPrincipal_Running;
				}
				
				catch(Exception ex)
				{
					
				}
				
				return bolResult;
			}
			
			@Override
			public String Get_Device_Name() throws RemoteException 
			{
				String strName = "";
				
				try
				{
					// Empty until the first connection; afterwards it keeps the last connected
					// printer's name.
					strName = strDevice_Name;
				}
				
				catch(Exception ex)
				{
					
				}
				
				return strName;
			}
			
			@Override
			public boolean Print(String Valeur) throws RemoteException 
			{
				boolean bolResult = true;
				
				try
				{  
					// INIT, in any case, is replaced by the fixed initialization command bytes.
					// Any other text, including ATTENTE: pause entries, is queued as its bytes in
					// the platform default charset. The method returns true once the entry is
					// queued, not printed, and false only if queuing throws, for example when
					// Valeur is null.
					if(Valeur.equalsIgnoreCase("INIT")== true)
					{
						byte[] bt = {(byte)0x1B, (byte)0x38,(byte)0x02 }; //Commande d'initialisation de l'imprimante
						
						synchronized(m_lstByte_A_Imprimer)
						{
							m_lstByte_A_Imprimer.add(bt);
						}
					}
					else
					{
						synchronized(m_lstByte_A_Imprimer)
						{
							m_lstByte_A_Imprimer.add(Valeur.getBytes());
						}
					}
				}
				
				catch(Exception ex)
				{
					clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
					bolResult = false;
				}
				
				return bolResult;
			}

		};
	}


	/**
	 * FIFO print queue shared by Print and the communication thread, both of which lock the list
	 * itself. It persists across connections, so data queued while no printer is connected is sent
	 * after the next connect.
	 */
	private static final ArrayList  <byte[]> m_lstByte_A_Imprimer = new ArrayList<byte[]>();

	
	/**
	 * Separate from m_strDevice_Name: this field holds the bare device name returned by
	 * Get_Device_Name.
	 */
	private static String strDevice_Name = "";
	
	/**
	 * Publishes the binder proxy to both m_objPrinter and objGlobal.objPrinter when binding
	 * completes, and clears both when the service disconnects.
	 */
	public static class clsServiceConnection implements ServiceConnection
	{			
        @Override
		public void onServiceConnected(ComponentName name, IBinder boundService) 
		{
			m_objPrinter = IServicePrinter.Stub.asInterface(boundService);
			
			objGlobal.objPrinter = m_objPrinter;
		}

	    @Override
		public void onServiceDisconnected(ComponentName name) 
		{
	    	m_objPrinter = null;
	    	
	    	objGlobal.objPrinter = null;
	    }
	};
}//Fin de la classe
