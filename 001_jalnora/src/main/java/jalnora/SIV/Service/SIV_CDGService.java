/*
 * Runs an Android service that finds a bonded Bluetooth device whose name starts with "CDG",
 * connects to it over RFCOMM and turns the single characters it sends into "GPIO_Event_Compteur"
 * and "GPIO_Event_Bouton_Panic" broadcasts. A discovery thread owns the connection: it opens a
 * socket, hands the input side to a reader thread and then watches that thread and a 60-second
 * silence timeout. A third thread writes "-\n" every 10 seconds on the shared output stream.
 * Static fields hold the threads, the stream, the stop flag and the binder proxy, so every
 * instance and the static helpers share one state. Clients use Start_Service first, which starts,
 * registers receivers and binds, and Stop_Service to undo it.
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

public class SIV_CDGService extends Service{
	//-----------------------------------------------------------------------------------------------
	private class Verification_Device_Thread extends Thread {
		/**
		 * Runs until m_bolStop is set or an exception escapes the outer try. Each pass lists the
		 * bonded devices and tries each "CDG" device until a session ends, then sleeps intSleep
		 * milliseconds. The finally block clears the shared thread and running state.
		 */
		public void run() {		
       	 	BluetoothSocket 	mmSocket=null;
       	 	int					intConnect=0;
       	 	int					intChannelCDG=1;
       	 	int					intSleep;
       	 	Set<BluetoothDevice> pairedDevices=null;
			// Fixed service UUID, used only by the second connection mode (intConnect 1).
			UUID				myUUID=UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
			BroadcastReceiver	bluetoothstate=null;
	    	try{
	    		
	        	// The receiver does nothing, but while registered it receives ACTION_UUID
	        	// broadcasts, which are the results of the fetchUuidsWithSdp calls made once a
	        	// second during a session.
	        	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_UUID);
	        	
	      	  	bluetoothstate = new BroadcastReceiver() {
	                public void onReceive(Context context, Intent intent) {
	                } 
	        	};
	        	
	    		clsUtils.Log_Evenement("Start thread Verification Device CDG");
	    		registerReceiver(bluetoothstate, filter);
	    		// Exposed to clients through the binder's Get_ThreadPrincipal_Running and the
	    		// static Get_Running; cleared in the finally block.
	    		bolThreadPrincipal_Running=true;	    		
	    		while (true){
	    			if (m_bolStop==true) break;
	    			// Default wait between scans is 5 s; it drops to 100 ms after a channel switch
	    			// or after a session ends, so a reconnect is tried almost at once.
	    			intSleep=5000;
	    			try
	    			{
	    				try {
	    					// getBondedDevices must be reached through the adapter on this worker
	    					// thread; if it fails, pairedDevices keeps its value from the previous
	    					// pass, which may be null.
	    					pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
	    				} catch (Exception e) {
	    					// The adapter may need a Looper on the calling thread
	    					if (e.getMessage().equalsIgnoreCase("Can't create handler inside thread that has not called Looper.prepare()")) {
	    						// Prepares a Looper on this thread so that later adapter calls can
	    						// create their handler; the current pass then goes on with
	    						// whatever pairedDevices held before.
	    						Looper.prepare();
	    					} else {
	    						clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
	    					}
	    				}
		    	    	if((pairedDevices!=null)&&(pairedDevices.size() > 0))
		    	    	{
		    	    		for(BluetoothDevice device : pairedDevices)
		    	    		{
		    	    			// Only devices whose name starts with "CDG" are tried; devices
		    	    			// with a null name are skipped.
		    	    			if ((device.getName()!=null)&&(device.getName().startsWith("CDG"))){
		    	    				try{
		    	    					// Two connection modes rotate: mode 0 opens a socket on
		    	    					// RFCOMM channel intChannelCDG through the reflective
		    	    					// createInsecureRfcommSocket(int), and mode 1 uses the
		    	    					// UUID-based insecure socket.
		    	    					if (intConnect==0){
		    	    						Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class});  
		    	    						clsUtils.Log_Evenement("Connexion sur channel: "+intChannelCDG);
		    	    						mmSocket=(BluetoothSocket) m.invoke(device, Integer.valueOf(intChannelCDG));	    	    								
		    	    					} else if (intConnect==1){
		    	    						mmSocket = device.createInsecureRfcommSocketToServiceRecord(myUUID);
		    	    					} 
		    	    					mmSocket.connect();
		    	    				} 
		    	    				catch (Exception e)
		    	    				{ 
		    	    					Log.e("SIV_Debug",e.toString() + " " +clsUtils.print_StackTrace(e.getStackTrace()));   		    	    						
		    	    					// On a failed connect the socket is dropped. Mode 0 on
		    	    					// channel 2 moves to mode 1, and mode 1 goes back to mode
		    	    					// 0. Example: channel 1 fails, the null socket makes the
		    	    					// check below throw, and the channel becomes 2. Channel 2
		    	    					// fails and the mode becomes 1. The UUID socket fails, the
		    	    					// mode returns to 0 and the check below flips the channel
		    	    					// back to 1.
		    	    					try {mmSocket.close();}
		    	    					catch (Exception u2) {} 	
		    	    					if (intConnect==0){
		    	    						if (intChannelCDG==2) {
		    	    							mmSocket = null;
		    	    							intConnect=1; 
		    	    						}		    	    								
		    	    						else {
		    	    							mmSocket = null;
		    	    						}
		    	    					} else {		    	    								
		    	    						mmSocket = null;
		    	    						intConnect=0;
		    	    					}
		    	    				}	    	    						
		    	    					
		    	    				// In mode 0 the socket is probed. If available() reports
		    	    				// 65535, or if the probe throws (which includes the null
		    	    				// socket left after a failed connect), the channel is toggled
		    	    				// and the socket dropped, so the next pass tries the other
		    	    				// channel.
		    	    				if (intConnect==0){
		    	    					try{
			    	    					if (mmSocket.getInputStream().available()==65535){
			    	    						if (intChannelCDG==1) intChannelCDG=2;
			    	    						else intChannelCDG=1;
			    	    						clsUtils.Log_Evenement("Change channel: "+intChannelCDG);
			    	    						try{mmSocket.close();} catch (Exception u2){}
			    	    						mmSocket = null;		    	    								
			    	    						intSleep=100;
			    	    					}
		    	    					} catch (Exception u){
		    	    						// No socket or unreadable stream on this channel: switch to the other one
		    	    						if (intChannelCDG==1) intChannelCDG=2;
		    	    						else intChannelCDG=1;
		    	    						// This path keeps intSleep at 5000 ms, unlike the
		    	    						// 65535 case, which retries after 100 ms.
		    	    						clsUtils.Log_Evenement("Change channel: "+intChannelCDG);
		    	    						try{mmSocket.close();} catch (Exception u2){}
		    	    						mmSocket = null;
		    	    					}
		    	    				}    	    						    	    						    	    						
		    	    					
		    	    				// A live socket starts a session. Any pending loss timer is
		    	    				// cancelled first, so a reconnect within 20 seconds keeps
		    	    				// bolRunning true without interruption.
		    	    				if (mmSocket !=null){
			    	        			if (objThread_Perte_Connexion_Device!=null){
			    	        				clsUtils.Log_Evenement("Flush Handler");	
			    	        				objThread_Perte_Connexion_Device.interrupt();
			    	        				objThread_Perte_Connexion_Device=null;
			    	        			}
			    	        			
			    	        			clsUtils.Log_Evenement("Device CDG found: "+device.getName() + " ["+device.getAddress()+"]");
			    	        			bolRunning = true;			    	        				
			    	        			// The reader thread takes the socket's input stream and
			    	        			// sets m_strDevice_Name. The output stream goes into the
			    	        			// static mmOutputStream, shared with the keep-alive thread
			    	        			// and the binder's setMeter.
			    	        			objThread_Verifie_Communication = new Verifie_Communication_GPIO_Thread(mmSocket,device.getName() + " ["+device.getAddress()+"]");			    	        					
			    	        			objThread_Verifie_Communication.setName("Verifie_Communication_CDG");
			    	        			objThread_Verifie_Communication.start();			    	        				
			    	        			mmOutputStream = mmSocket.getOutputStream();
			    	        			// Broadcasts "GPIO_Event_Statut_CDG" with true. The
			    	        			// following Reset makes the first batch the reader sees
			    	        			// rebroadcast every pin value even if it has not changed.
			    	        			Envoi_Statut_GPIO(true);
			    	        			mmOutputStream.flush();
			    	        			
			    	        			//Envoi reset premiere fois
			    	        			Reset();
			    	        			
			    	        			// Resets the silence clock before the watch loop; the
			    	        			// reader thread moves it forward on every non-empty read.
			    	        			dtDerniere_Communication_recu = new Date();
			    	        			// Polls once a second. The session ends when the reader
			    	        			// thread dies or is interrupted, or when 60 or more
			    	        			// seconds pass without data. TDiffMin holds elapsed
			    	        			// seconds, not minutes.
			    	        			while (objThread_Verifie_Communication.isInterrupted()==false){
			    	        				if (!objThread_Verifie_Communication.isAlive()) break;
			    	        				try {					    	        						
			    	        					if (dtDerniere_Communication_recu!=null)
			    	        					{	
			    	        						long TDiffMin = TimeUnit.MILLISECONDS.toSeconds((new Date()).getTime() - dtDerniere_Communication_recu.getTime());
			    	        						if (TDiffMin>=60)
			    	        						{    	        										
			    	        							clsUtils.Log_Evenement("Device CDG lost because of timeout: "+m_strDevice_Name);
			    	        							break;
			    	        						}
			    	        					}
			    	        					// The reflective fetchUuidsWithSdp call is made each
			    	        					// second; any failure is swallowed so the watch loop
			    	        					// carries on.
			    	        					Method m = device.getClass().getMethod("fetchUuidsWithSdp", (Class[]) null);
			    	        					m.invoke(device, (Object[]) null);		    	        								
			    	        				} catch(Exception u1) {
			    	        				}
			    	        				try {
			    	        					clsUtils.Sleep(1000);
			    	        				} catch(InterruptedException e) {
			    	        					// An interrupt during the sleep ends the whole
			    	        					// discovery thread; the finally block still runs its
			    	        					// cleanup.
			    	        					return;
			    	        				}
			    	        			}
			    	        			// Teardown order: close the reader's input stream, close
			    	        			// and clear the shared output stream so the keep-alive
			    	        			// thread stops writing, then close the socket. The channel
			    	        			// is toggled so the next attempt starts on the other
			    	        			// channel.
			    	        			objThread_Verifie_Communication.Close_InputStream();
				    	        		objThread_Verifie_Communication = null;
			    	        			try{					    	    								
			    	    					if (mmOutputStream!=null) mmOutputStream.close();
			    	        			}catch (Exception v){ clsUtils.Log_Erreur(v.toString(),clsUtils.print_StackTrace(v.getStackTrace()));} 
			    	        			mmOutputStream = null;
						    	        try {mmSocket.close();} 
			    	    				catch (Exception u2) { } 
			    	    				if (intChannelCDG==1) intChannelCDG=2;
			    	    				else intChannelCDG=1;
			    	    				mmSocket = null;
			    	    				intSleep=100;
			    	    				
			    	    				// Device considered lost if it does not come back within 20 seconds
			    	    				if (objThread_Perte_Connexion_Device==null){
			    	    					// A 20-second timer sets bolRunning to false unless a
			    	    					// new session interrupts it first (see the check
			    	    					// above); either way it clears its own static
			    	    					// reference.
			    	    					clsUtils.Log_Evenement("Create Handler");
			    	    					objThread_Perte_Connexion_Device = new Thread(){
			    	    						public void run(){
			    	    							try{
			    	    								sleep(20000L);
			    	    								clsUtils.Log_Evenement("Run Handler");
			    	    								bolRunning = false;
			    	    								objThread_Perte_Connexion_Device=null;
			    	    							} catch(InterruptedException e){
			    	    								objThread_Perte_Connexion_Device=null;
			    	    							} catch(Exception e){
			    	    								clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
			    	    							}
			    	    						}
			    	    					};
			    	    					objThread_Perte_Connexion_Device.start();
			    	    				}
						    			// Leaves the device loop after a session, so the next 100
						    			// ms pass rescans the bonded list from the start.
						    			break;
			    		    	    }
		    	    			}
		    	    		}//for
		    	    	}//if
		    	    	
	        		}catch(Exception e){
	        			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
	        		}
	    			clsUtils.Sleep(intSleep);
	    		}
			} catch(Exception ge) {
				// Any other error ends the thread
	        } finally{
	        	// Runs on every exit path: it unregisters the UUID receiver and interrupts the
	        	// keep-alive thread. Clearing the thread references lets
	        	// Demarrage_Thread_Principal start fresh ones.
	        	try{
	        		if (bluetoothstate!=null) unregisterReceiver(bluetoothstate);
	        	} catch(Exception u){}
	        	try{
	        		if (objThread_Envoi_GET!=null) {
	        			objThread_Envoi_GET.interrupt();
		        	}
	        	} catch(Exception u){}
	        	objThread_Envoi_GET = null;
	        	objThread_Verification_Device=null;
	        	clsUtils.Log_Evenement("Closing thread Verification Device CDG");
	        	bolRunning = false;	  
	        	bolThreadPrincipal_Running=false;
	        }
		}	
	}
	//-----------------------------------------------------------------------------------------------	
	private class Verifie_Communication_GPIO_Thread extends Thread{
		  /**
		   * Set once in the constructor and closed by Close_InputStream, which both this thread's
		   * finally block and the discovery thread call.
		   */
		  InputStream m_objInputStream;
		  BluetoothSocket m_objSocket;
		    
		  public Verifie_Communication_GPIO_Thread(BluetoothSocket m_objSocket,String strDeviceName){
			  	this.m_objSocket=m_objSocket;
			  	// Writes the static device name that log lines in the other threads use.
			  	m_strDevice_Name=strDeviceName;
			  	try {m_objInputStream = m_objSocket.getInputStream();} 
				catch (Exception u) { clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));}
		  }
		  
		  /**
		   * Can run twice per session, once from this thread's finally block and once from the
		   * discovery thread; the null check after the first close makes the second call do
		   * nothing.
		   */
		  public void Close_InputStream(){
			  try{
				  clsUtils.Log_Evenement("Device CDG Close_InputStream");
				  if (m_objInputStream!=null){
					  m_objInputStream.close();
					  m_objInputStream=null;
				  }
			  } catch(Exception u){clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));}
		  }
		  
		  /**
		   * Polls the stream every 100 ms, gathers the bytes read into sb and decodes each
		   * character. It stops on the stop flag, end of stream, an I/O error or an interrupt
		   * during the sleep. On exit it broadcasts status false.
		   */
		  public void run(){
			  try{
					  StringBuilder sb=new StringBuilder();
					  while (true){
						  
						  if ((m_objSocket==null)||(m_objInputStream==null)){
							  break;						  
						  }
						  
						  if (m_bolStop==true) break;
						  
						  try
							{
								
								byte[] buffer=new byte[1024];
								int read;
								
								try {
									// Reads only when available() is positive, so the loop never
									// blocks in read(), and an interrupt or m_bolStop is noticed
									// within about 100 ms.
									if ((m_objInputStream!=null)&&(m_objInputStream.available()>0)) {
										
										read = m_objInputStream.read(buffer,0,1024);
										if (read==-1){
											clsUtils.Log_Evenement("Device CDG lost2: "+m_strDevice_Name + " T:"+read);
											break;
										}
										
										if (read>buffer.length){
											clsUtils.Log_Evenement("Device CDG lost2: "+m_strDevice_Name + " T:"+read );
											break;
										}
										
										if (read>0){
											String readValue = new String(buffer, 0, read);
											sb.append(readValue,0,readValue.length());
											// Each non-empty read refreshes the time that the
											// discovery thread's 60-second timeout measures.
											dtDerniere_Communication_recu = new Date();
										} else
										{									
											clsUtils.Log_Evenement("Test: "+read);	
										}									
									}
								} catch (IOException io) {
									// A read error means the connection is lost
									clsUtils.Log_Evenement("Device CDG lost: "+m_strDevice_Name);
									break;
								} catch (Exception r) {
									clsUtils.Log_Erreur(r.toString(),clsUtils.print_StackTrace(r.getStackTrace()));
									clsUtils.Log_Evenement("Device CDG lost: "+m_strDevice_Name);
									break;
								}
								if (sb.length()>0)
								{
									Boolean bolReset;
									// The reset request is read and cleared under the lock, so one
									// Reset applies to exactly one non-empty batch.
									synchronized (m_Lock_ResetLoop) {
										bolReset=m_bolResetLoop;
										m_bolResetLoop=false;
									}
									for (Integer i=0;i<sb.length();i++){
										char c =sb.charAt(i);
										
										// Characters other than zero are logged before decoding.
										if (c!=0){
											clsUtils.Log_Evenement("Test1: "+c+"  "+(int)c);
										} 
										
										Boolean bolCompteur=false;
										Boolean bolBouton=false;
										Boolean bolValue=false;
										// Decoding: '2' means the counter is on and '7' that it is
										// off; '8' means the panic button is on and '9' that it is
										// off. '0', '1' and any other character set neither the
										// counter nor the button flag, so they broadcast nothing.
										switch (c){
											
											case '0':
												bolBouton=false;
												bolValue=false;
												break;
											case '1':
												bolBouton=false;
												bolValue=true;
												break;
											case '2':
												bolCompteur=true;
												bolValue=true;
												break;
											case '7':
												bolCompteur=true;
												bolValue=false;
												break;
											case '8':
												bolBouton=true;
												bolValue=true;
												break;
											case '9':
												bolBouton=true;
												bolValue=false;
												break;
												
										}
										
										// Broadcasts only on a change or after a reset. Example:
										// with m_bolPin_Compteur false, '2' sends Value=true and
										// stores true; more '2's send nothing until a '7' arrives
										// or a Reset is pending. The string concatenation compares
										// the two Booleans by value.
										if ((bolCompteur==true)&&((("" + bolValue).equals("" + m_bolPin_Compteur)==false) ||(bolReset==true))) {
											Intent intCompteur = new Intent();
											intCompteur.setAction("GPIO_Event_Compteur");
											intCompteur.putExtra("Value",bolValue);
											sendBroadcast(intCompteur);
											m_bolPin_Compteur=bolValue;
											
										}
										// Panic events also need bolBouton_Panic_Actif, which only
										// the binder's setBouton_Panic sets; while it is false the
										// last panic value is not updated either.
										if ((bolBouton==true)&&(bolBouton_Panic_Actif==true)&&((("" + bolValue).equals("" + m_bolPin_Panic)==false) ||(bolReset==true))) {
											Intent intBouton = new Intent();
											intBouton.setAction("GPIO_Event_Bouton_Panic");
											intBouton.putExtra("Value",bolValue);
											sendBroadcast(intBouton);
											m_bolPin_Panic=bolValue;
										}
										
									}									
									
									// The buffer is cleared after each batch, so characters are
									// decoded once and no state carries over between reads.
									sb.setLength(0);
									
									//Envoi reset
									if (bolReset==true){ 
										
										// After a reset batch the status broadcast is repeated
										// with true.
										Envoi_Statut_GPIO(true);
									}
								}  
								
							} catch(Exception g) {
								clsUtils.Log_Erreur(g.toString(),clsUtils.print_StackTrace(g.getStackTrace()));
							}
                          
						  try{
							  clsUtils.Sleep(100);
						  } catch(InterruptedException ie) {
							  break;
						  } 
					  }//while 				  
				}
				catch (Exception e) {
					clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
				}finally{
					// Whatever the exit reason, the stream is closed and "GPIO_Event_Statut_CDG"
					// false is sent. The discovery thread then sees this thread is no longer alive
					// and ends the session.
					try{
						Close_InputStream();
						Envoi_Statut_GPIO(false);
						clsUtils.Log_Evenement("Closing thread Communication Device CDG");
					} catch(Exception u){}
				}	
		  }//run
	}
	//-----------------------------------------------------------------------------------------------
	private class Verifie_Envoi_GET_GPIO_Thread extends Thread{
		  
		  public Verifie_Envoi_GET_GPIO_Thread(){
			  
		  }
		  
		  /**
		   * Keep-alive writer: it sends "-\n" every 10 s while a session's output stream exists,
		   * and stops on the stop flag or an interrupt during the sleep.
		   */
		  public void run(){
			  
			  try{
				  clsUtils.Log_Evenement("Start thread Device CDG Write Commande");
				  while (true){
					  if (m_bolStop==true) break;
					  	
				  	  try{
					  		
						  if (mmOutputStream!=null) {
							  try {
								  mmOutputStream.write("-\n".getBytes());
							  } catch (IOException io) {
								  clsUtils.Log_Erreur(io.toString(),clsUtils.print_StackTrace(io.getStackTrace()));
								  // A "Broken pipe" error clears the shared stream and interrupts
								  // the reader through Stop_Thread(false). The stop flag stays
								  // false, so the discovery thread ends the session and reconnects
								  // instead of stopping.
								  if (io.toString().contains("Broken pipe")) {
									  clsUtils.Log_Evenement("Device CDG lost: "+m_strDevice_Name);
									  mmOutputStream=null;
									  Stop_Thread(false);
								  }
							  } catch(Exception e){ 
								  clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
							  }
						  }
							
				  	  } catch(Exception g) {
				  		  clsUtils.Log_Erreur(g.toString(),clsUtils.print_StackTrace(g.getStackTrace()));
				  	  }
						
				  	  try{
				  		  clsUtils.Sleep(10000);
				  	  } catch(InterruptedException ie) {
				  		  break;
				  	  } 
				  }
			  } catch(Exception u) {
				  clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));
			  } finally{
				  try{
					  clsUtils.Log_Evenement("Closing thread Device CDG GET Commande"); 
				  } catch(Exception u){}
			  }
		  }//run
	}
	//=============================================================================
	private Boolean m_bolPin_Panic=false;
	/**
	 * Last broadcast value of each input, compared against new characters so that only changes are
	 * sent. They are instance fields while the rest of the state is static.
	 */
	private Boolean m_bolPin_Compteur=false;
	
	//=============================================================================
	
	private static final Object m_Lock_ResetLoop = new Object();
	/**
	 * Set by Reset and consumed by the reader thread; every access is under m_Lock_ResetLoop.
	 */
	private static Boolean m_bolResetLoop=false;
	/**
	 * Gate for panic broadcasts, changed only through the binder's setBouton_Panic.
	 */
	private static Boolean bolBouton_Panic_Actif = false;
	private static Intent objIntent = null;
	private static clsServiceConnection objConnection_GPIO = null;
	/**
	 * True from a session start until 20 s after it ends with no reconnect, or until the discovery
	 * thread exits. The binder's Get_Running and Get_Statut report it.
	 */
	private static Boolean bolRunning = false;
	private static Boolean bolThreadPrincipal_Running=false;
	private static Thread objThread_Verification_Device=null;
	private static Verifie_Communication_GPIO_Thread objThread_Verifie_Communication=null;
	private static Verifie_Envoi_GET_GPIO_Thread objThread_Envoi_GET=null;
	private static Thread objThread_Perte_Connexion_Device=null;
	/**
	 * Shared by the discovery thread (which opens and closes it), the keep-alive thread and the
	 * binder's setMeter; each user checks it for null before writing.
	 */
	private static OutputStream mmOutputStream=null;
	/**
	 * Volatile stop flag read by all three worker loops; Stop_Thread(true) sets it, and
	 * Demarrage_Thread_Principal clears it.
	 */
	private static volatile Boolean m_bolStop=false;
		
	private static Context objContext=null;
	
	/**
	 * Written when a reader thread is built and read only in log messages.
	 */
	private static String m_strDevice_Name="";  
	private static Date dtDerniere_Communication_recu=null;
	private static String strNom_Device = "CDG";
	//-----------------------------------------------------------------------------------------------
	private static  IServiceIO m_objIO=null;
	/**
	 * Receivers registered by Start_Service, kept so that UnregisterReceiver can remove them all
	 * and clear the list.
	 */
	private static List<BroadcastReceiver> colReceiver=new ArrayList<BroadcastReceiver>();
	///==============================================================================================
	public static void Restart_Service(){
		// Does nothing until Start_Service has stored a context; it replaces objIntent with a
		// fresh start intent.
		if (objContext==null) return;
		objIntent = new Intent(objContext, SIV_CDGService.class);  
		objContext.startService(objIntent);
	}
	///==============================================================================================
	public static Boolean Get_Running(){		
		// Reports whether the discovery thread is running, through the bound service. A
		// RemoteException or a missing binding yields false.
		try{
			if (m_objIO==null) return false;
			return m_objIO.Get_ThreadPrincipal_Running();
		} catch (RemoteException e) {
		}
		return false;
	}
	///==============================================================================================
	public static void setMeter(boolean meter){
		
		// Forwards to the binder, which writes "00\n" for true or "1\n" for false when a session's
		// output stream is open; with no binding the call is dropped.
		try{
			if (m_objIO!=null) {
				m_objIO.setMeter(meter);
				return;
			}
		} catch (RemoteException e) {
		}
		
	}
	///==============================================================================================
	public static void Start_Service(Context context){	
		// A second start first stops the previous one, which unregisters its receivers and
		// unbinds, so receivers and bindings don't pile up.
		if (objIntent!=null) Stop_Service(objContext);
		objContext = context;
		objIntent = new Intent(objContext, SIV_CDGService.class);  
		objContext.startService(objIntent);
	
		
		// Registers one receiver per action this service broadcasts, or broadcasts for, through
		// clsUtils.registerReceiver_Interne, and records each one for Stop_Service.
		IntentFilter filter = new IntentFilter();
        filter.addAction("GPIO_Event_Compteur");
        clsEvent.clsGPIO_Event_Compteur mGPIO_Event_Compteur = new clsEvent.clsGPIO_Event_Compteur();
        clsUtils.registerReceiver_Interne(context, mGPIO_Event_Compteur,filter);
        colReceiver.add(mGPIO_Event_Compteur);
        
        filter = new IntentFilter();
        filter.addAction("GPIO_Event_Bouton_Panic");
        clsEvent.clsGPIO_Event_Bouton_Panic mGPIO_Event_Bouton_Panic = new clsEvent.clsGPIO_Event_Bouton_Panic();
        clsUtils.registerReceiver_Interne(context, mGPIO_Event_Bouton_Panic,filter);
        colReceiver.add(mGPIO_Event_Bouton_Panic);
        
        filter = new IntentFilter();
        filter.addAction("GPIO_Event_Statut_CDG");
        clsEvent.clsGPIO_Event_Statut_CDG mGPIO_Event_Statut_GPIO = new clsEvent.clsGPIO_Event_Statut_CDG();
        clsUtils.registerReceiver_Interne(context, mGPIO_Event_Statut_GPIO,filter);
        colReceiver.add(mGPIO_Event_Statut_GPIO);
        
        filter = new IntentFilter();
        filter.addAction("GPIO_Event_Restart_CDG");
        clsEvent.clsGPIO_Event_Restart_CDG mGPIO_Event_Restart_CDG = new clsEvent.clsGPIO_Event_Restart_CDG();
        clsUtils.registerReceiver_Interne(context, mGPIO_Event_Restart_CDG,filter);
        colReceiver.add(mGPIO_Event_Restart_CDG);
        
        filter = new IntentFilter();
        filter.addAction("GPIO_Event_onStart");
        clsEvent.clsGPIO_Event_onStart mGPIO_Event_onStart = new clsEvent.clsGPIO_Event_onStart();
        clsUtils.registerReceiver_Interne(context, mGPIO_Event_onStart,filter);
        colReceiver.add(mGPIO_Event_onStart);
      
        filter = new IntentFilter();
        filter.addAction("Event_Restart_Blueooth");
        clsEvent.clsEvent_Restart_Blueooth mEvent_Restart_Blueooth = new clsEvent.clsEvent_Restart_Blueooth();
        clsUtils.registerReceiver_Interne(context, mEvent_Restart_Blueooth,filter);
        colReceiver.add(mEvent_Restart_Blueooth);
        
        filter = new IntentFilter();
        filter.addAction("Event_Log_Evenement");
        clsEvent.clsEvent_Log_Evenement mEvent_Log_Evenement = new clsEvent.clsEvent_Log_Evenement();
        clsUtils.registerReceiver_Interne(context, mEvent_Log_Evenement,filter);
        colReceiver.add(mEvent_Log_Evenement);
	
		// Binds by explicit package and class name. BIND_AUTO_CREATE creates the service if
		// needed; clsServiceConnection then stores the proxy and resets the pins.
		objConnection_GPIO = new clsServiceConnection();	
		Intent intentService = new Intent();
		intentService.setClassName("jalnora.SIV","jalnora.SIV.Service.SIV_CDGService");
		context.bindService(intentService, objConnection_GPIO, Context.BIND_AUTO_CREATE);
	}
	
	///==============================================================================================
	public static void Stop_Service(Context context){
		
		// Receivers are removed first. Unbinding uses the stored objContext, which may differ from
		// the context passed in.
		UnregisterReceiver(context);
		try{
			if (objConnection_GPIO!=null){
				objContext.unbindService(objConnection_GPIO);
				objConnection_GPIO=null;
			}
		} catch(Exception u) {
			clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));
		} 
		
		// Stops the service with the stored intent when there is one, else with a new explicit
		// intent. In both cases onDestroy then sets the stop flag.
		if (objIntent!=null) {
			try{
				context.stopService(objIntent);
				objIntent=null;
			} catch(Exception u) {
				clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));
			} 
		} else
		{			
			try{
				context.stopService(new Intent(context,SIV_CDGService.class));
			} catch(Exception u) {
				clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));
			} 
		}
	}	
	// =============================================================================
	private static void UnregisterReceiver(Context context){
		// Each unregister is tried on its own, so one receiver that is already gone doesn't keep
		// the rest registered; the list is then emptied.
		try{
			if (colReceiver==null) return;
			if (context==null) return;
			for (BroadcastReceiver cur : colReceiver){
				try{					
					context.unregisterReceiver(cur);
				} catch(Exception u){}
			}
			colReceiver.clear();			
		} catch(Exception e){
			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));
		}		
	}
	// =============================================================================
	public void Reset(){
		// Only raises the flag. The effect appears on the reader thread's next non-empty batch,
		// which rebroadcasts every decoded pin value and then the true status.
		synchronized (m_Lock_ResetLoop) {
				clsUtils.Log_Evenement("CDG RESET");
				m_bolResetLoop=true; 
		} 
	}
	// =============================================================================
	private void Envoi_Statut_GPIO(Boolean bolEtat){
		// Broadcasts the link status; true on a session start or after a reset batch, false when
		// the reader thread exits.
		try{
			Intent intPower = new Intent();
			intPower.setAction("GPIO_Event_Statut_CDG");
			intPower.putExtra("Value",bolEtat);			
			sendBroadcast(intPower);
		} catch(Exception u){
			clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));
		}
	}
 	//==============================================
	@Override
	public void onCreate(){
		try {clsUtils.Log_Evenement("onCreate CDG ");}catch(Exception u){}
		// Starts the worker threads as soon as the service is created, before any start command or
		// bind.
		Demarrage_Thread_Principal();
	}
	//==============================================	
	private void Demarrage_Thread_Principal(){
		try{
			// Clears a previous stop request so that newly started loops don't exit at once.
			m_bolStop=false;
			// A new thread is made only when none exists or the old one has died, so repeated
			// calls from onCreate and onStart don't duplicate a live thread.
			if ((objThread_Verification_Device==null)||(objThread_Verification_Device.isAlive()==false))
			{
				
				try{
					if (objThread_Verification_Device!=null) objThread_Verification_Device.interrupt();
				} catch(Exception u){}
				objThread_Verification_Device=null;
				
				objThread_Verification_Device = new Thread(new Verification_Device_Thread());
				objThread_Verification_Device.setName("CDG Verification_Device");
				objThread_Verification_Device.start();
			}
			
			if ((objThread_Envoi_GET==null)||(objThread_Envoi_GET.isAlive()==false))
			{
				
				try{
					if (objThread_Envoi_GET!=null) objThread_Envoi_GET.interrupt();
				} catch(Exception u){}
				objThread_Envoi_GET=null;
				
				objThread_Envoi_GET = new Verifie_Envoi_GET_GPIO_Thread();
				objThread_Envoi_GET.setName("CDG Envoi_GET_Commande");
				objThread_Envoi_GET.start();
			}
		} catch(Exception u){clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));}
	}
	/**
	 * Sets the shared stop flag to the given value and interrupts the reader thread. With true,
	 * all three loops exit. With false, only the current session ends, through the reader thread's
	 * death, and the discovery thread reconnects.
	 */
	private void Stop_Thread(Boolean bolStop){
		try { 
			
			m_bolStop=bolStop;			
			if (objThread_Verifie_Communication!=null) objThread_Verifie_Communication.interrupt();
		} catch (Exception e) {
			clsUtils.Log_Erreur(e.toString(),clsUtils.print_StackTrace(e.getStackTrace()));			
	    }
	}
	//==============================================
	@Override
	public void onStart(Intent intent, int startid) {
		// Every start command also queues a reset, so the next batch rebroadcasts all pin states.
		clsUtils.Log_Evenement("OnStart CDG");
		Reset();
		Demarrage_Thread_Principal();		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager manager = (NotificationManager) getSystemService(ns);
        // The "stop" action comes from the notification's own PendingIntent built below; it stops
        // the loops, removes notification 1 and stops the service.
        if(intent != null && intent.getAction() != null && intent.getAction().equals("stop"))
        {       	
            // User clicked the notification. Need to stop the service.
        	clsUtils.Log_Evenement("OnCancel CDG");
        	Stop_Thread(true);
            manager.cancel(1);
            stopSelf();
            
        } else
        {
        	Demarrage_Thread_Principal();
        	
            // Service starting. Create a notification.
        	Intent intentService = new Intent("stop", null, this, getClass());
        	// Tapping notification 1 sends this service a start command with the "stop" action.
        	PendingIntent pendingIntent = PendingIntent.getService(this, 1, intentService, 0);
        	Notification.Builder builder = new Notification.Builder(this)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.icone_io_cdg)
				.setContentTitle("GPIO service running")
				.setContentText("CDG");			
        	
        	// Notification.Builder.build() exists from API 16; older versions use
        	// getNotification().
        	if (android.os.Build.VERSION.SDK_INT < 16) {
		       manager.notify(1, builder.getNotification());
        	} else {
        		manager.notify(1, builder.build());
 	       }        	 
            
        }
 
        // Sent on both branches, including after a stop request.
        Send_Envoi_Event_onStart();
        
	}
	//==============================================
	@Override
    public void onDestroy() {
		// Sets the stop flag so every worker loop exits. Receivers are removed here only when
		// objIntent is null, that is when Stop_Service has already cleared it or Start_Service was
		// never used.
		Stop_Thread(true); 
		if (objIntent==null) UnregisterReceiver(objContext);
		clsUtils.Log_Evenement("Destroy CDG");
	}
	//==============================================
	@Override
    public boolean onUnbind(Intent intent) {
	 	clsUtils.Log_Evenement("onUnbind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Returning true asks Android to call onRebind, not onBind, on later binds.
        return true;
    }
	
	//==============================================	
	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind queues a reset and returns a new stub; all stubs act on the same static state.
		Reset();
		clsUtils.Log_Evenement("onbind ------------------------------");
		 	 IServiceIO.Stub mBinder = new IServiceIO.Stub() {			 
			 @Override
			 public boolean Reset_Pins() throws RemoteException {
				 try{					 
					Reset(); 
			     } 
			     catch(Exception u){
			     }
				// Always reports false, even though the reset request is queued.
				return false;
			 }	
			 @Override
			 public boolean Get_Running() throws RemoteException {
				try{
					// Session state (bolRunning), unlike the static Get_Running, which reports the
					// discovery thread flag.
					return bolRunning;
				} catch(Exception u){}
				return false;
			 }
			 @Override
			 public boolean Get_ThreadPrincipal_Running() throws RemoteException {
				try{
					return bolThreadPrincipal_Running;
				} catch(Exception u){
				}
				return false;
			 }
			 @Override
			 public String Get_Statut() throws RemoteException {
				// Calls the stub's own Get_Running, so the status text follows bolRunning.
				if (Get_Running()==false){
					return "Modèle: "+strNom_Device+" Statut: Désactivé";
				}
				return "Modèle: "+strNom_Device+" Statut: Activé"; 
			 }
			 @Override
			 public void setBouton_Panic(boolean bolValue) throws RemoteException {
				 // Enables or disables panic broadcasts from the next decoded character on.
				 bolBouton_Panic_Actif = bolValue;
			 }
			 @Override
			 public void setMeter(boolean meter) throws RemoteException {
				try{
					if (mmOutputStream!=null){
						// Writes only during a session; write errors are ignored.
						mmOutputStream.write((meter?"00\n":"1\n").getBytes());
					}
				} catch(Exception u){}
			 }
			 
		};
		return mBinder;
	}	
	
	//==============================================
	
	public void Send_Event_Restart_CDG(){
		// Broadcasts the action for which Start_Service registers clsGPIO_Event_Restart_CDG.
		Intent intMSabord = new Intent();
		intMSabord.setAction("GPIO_Event_Restart_CDG");
		intMSabord.putExtra("Value",true);
		sendBroadcast(intMSabord);
	}
	//==============================================
	public void Send_Event_Restart_Bluetooth(){
		// The action string matches the one registered in Start_Service, including its spelling.
		Intent intMSabord = new Intent();
		intMSabord.setAction("Event_Restart_Blueooth");
		intMSabord.putExtra("Value",true);
		sendBroadcast(intMSabord);
	}
	//==============================================
	private void Send_Envoi_Event_onStart(){
		try{ 
			// Reports the model name as detected on each start command; it doesn't depend on
			// whether a device is connected.
			Intent intMSabord = new Intent();
			intMSabord.setAction("GPIO_Event_onStart");
			intMSabord.putExtra("Value","Modèle: "+strNom_Device+" Statut: Détecté");
			sendBroadcast(intMSabord);
			
		} catch(Exception u) {
			clsUtils.Log_Erreur(u.toString(),clsUtils.print_StackTrace(u.getStackTrace()));
		}
	}
	///==============================================
	public static class clsServiceConnection implements ServiceConnection {   
        /**
         * Stores the proxy both here and in objGlobal.objIO, then asks for a pin reset so the next
         * batch rebroadcasts current values.
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
        	m_objIO = IServiceIO.Stub.asInterface(service);  
        	objGlobal.objIO = m_objIO;
        	try {m_objIO.Reset_Pins();} catch (RemoteException e) {}
        }
        public void onServiceDisconnected(ComponentName className) {
        	// Both references are cleared, so the static helpers return false or do nothing until
        	// the service is connected again.
        	m_objIO = null;
        	objGlobal.objIO= null;
        }
	}
	//==============================================
}
