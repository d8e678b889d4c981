/*
 * Keeps one client TLS or plain TCP connection to the server alive and runs two worker threads
 * beside it. The constructor starts an interpreter thread that takes received packets from
 * m_fifoCommande_A_Faire, dispatches them by communication type and sends pings when the line goes
 * quiet. It also starts a send thread that writes pending entries of m_lstCommande_A_Envoyer to
 * the current output stream. Connexion_Ouverture starts a connection thread that rotates through
 * the configured ports, connects, then blocks on reception until the link drops and reconnects.
 * The threads coordinate only through shared fields: Est_Connecte, m_objSocket,
 * objDataOutputStream, the timestamps and the pong flag, all stopped by m_ref_bolClasse_Active.
 */
package jalnora.SIV.Communication_Serveur;

import android.os.Build;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsComm_Packet;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Event.clsEvent;
import jalnora.SIV.objGlobal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Adds thread-based socket handling to the command interpreters it inherits, which the receive
 * loop dispatches to.
 */
public class clsCommunication_Serveur extends clsCommunication_Interpreteur
{
	private static Boolean done;
	
    static {
		clsCommunication_Serveur.done = false;
    }
	
	/**
	 * Builds a TLSv1.2 context whose client keys and trusted certificates both come from the
	 * Android key store. It returns null when any step fails, and the caller's getSocketFactory
	 * call then throws, which the connection thread counts as one failed attempt.
	 */
	private SSLContext Cree_SSL_Context_Jalnora()
	{
		SSLContext objSSL_Context = null;
		
		try
		{
			objSSL_Context = SSLContext.getInstance("TLSv1.2");
			
            // The same key store feeds both factories, so the client certificate and the trust
            // anchors must already be installed there.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A KeyStore must be loaded before any factory can read it; the Android key store
            // takes no stream, hence null.
            keyStore.load(null);
			
            TrustManagerFactory objTrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			objTrustManager.init(keyStore);

			// Init DU SSL CONTEXT

			KeyManagerFactory objKeyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			
			// The null password is passed as is to the key manager factory.
			objKeyManager.init(keyStore, null);
			
			// A null SecureRandom lets the provider pick its default source.
			objSSL_Context.init(objKeyManager.getKeyManagers(), objTrustManager.getTrustManagers(), null);

		}
        catch (NoSuchAlgorithmException ne)
        {
			clsUtils.Log_Erreur(ne.getMessage(), clsUtils.print_StackTrace(ne.getStackTrace()));
		}
        catch (Exception exUpdate)
        {
			clsUtils.Log_Erreur(exUpdate.toString(), clsUtils.print_StackTrace(exUpdate.getStackTrace()));
		}
		
		return objSSL_Context;
	}
	
	/*---------------------- Impl?mentation du service ---------------------------*/
	
	public clsCommunication_Serveur()
	{
		// Each thread is started in its own try so that a failure to start the interpreter still
		// lets the send thread start.
		try
		{
			// Interpr?teur
			Thread objThread_Interpreteur = new Thread(new Commande_Thread_Interpreteur());
			objThread_Interpreteur.setName("Commande_Thread_Interpreteur");
			// Set before starting so the interpreter loop does not exit on its first check; the
			// send and connection loops test the same flag.
			m_ref_bolClasse_Active.value = true;
			objThread_Interpreteur.start();
		}
		catch (RuntimeException exExecution)
		{
			clsUtils.Log_Erreur(exExecution.toString(), clsUtils.print_StackTrace(exExecution.getStackTrace()));
		}
		
		// objThread keeps the send thread in a field rather than a local.
		try
		{
			// Envoi
			objThread = new Thread(new Commande_Thread_Envoi());
			objThread.setName("Commande_Thread_Envoi");
			objThread.start();
		}
		catch (RuntimeException exExecution)
		{
			clsUtils.Log_Erreur(exExecution.toString(), clsUtils.print_StackTrace(exExecution.getStackTrace()));
		}

	}
	
	/*---------------------- Fonction de Base ----------------------*/
	
	/**
	 * Valider si le code donn? en param?tre est le m?me que celui entrer dans l'application
	 * 
	 * @param strCode
	 */
	public boolean Valide_Code(String strCode)
	{
		// Compares hashes rather than plain text: strCode is hashed with clsUtils.Genere_Hash and
		// matched against the stored verification hash.
		return m_strCode_Hash_Pour_Verification.equals(clsUtils.Genere_Hash(strCode));
	}	
	
	// Connect to the TCP
	
    /**
     * Faire la connection a travers le serveur pout etablir les communications. Enable la lecture des strings venant du serveur. Cela cr?? un thread qui envois directement sur le
     * service qu'on est connect?.
     *  
     * @param strServeur
     * @param strPort1
     * @param strPort2
     * @param strPort3
     * @param strPort4
     */
	public void Connexion_Ouverture(String strServeur, String strPort1, String strPort2, String strPort3, String strPort4)
	{
		int intIndex;
		
	    // A null server leaves the current server and ports unchanged and starts nothing.
	    if (strServeur != null)
	    {
	    	try
	    	{
		    	m_strServeur = strServeur;

		    	// Locked so the connection thread never walks the port list while it is being
		    	// rebuilt.
		    	synchronized (m_lckPort)
		    	{
			    	
			    	// Ports equal to 0 are left out, so the list holds one to four usable ports. A
			    	// non-numeric or null port string throws NumberFormatException, which the
			    	// catch below logs, leaving the list partly filled.
			    	m_lstPort.clear();
			    	
			    	
			    	if (Integer.parseInt(strPort1) != 0)
			    		m_lstPort.add(Integer.parseInt(strPort1));
			    	
			    	if (Integer.parseInt(strPort2) != 0)
			    		m_lstPort.add(Integer.parseInt(strPort2));
			    	
			    	if (Integer.parseInt(strPort3) != 0)
			    		m_lstPort.add(Integer.parseInt(strPort3));
			    	
			    	if (Integer.parseInt(strPort4) != 0)
			    		m_lstPort.add(Integer.parseInt(strPort4));
		    	
		    	// Picks the starting port at random. For example, with four ports and intIndex 3,
		    	// the third port becomes current; any value other than 2, 3 or 4 falls back to the
		    	// first port. If every port is 0 the list is empty, the selection throws, and the
		    	// catch logs it without starting a thread.
		    	intIndex = clsUtils.showRandomInteger(1,  m_lstPort.size());
		    	
		    	if (intIndex == 2)
		    		m_intPort_Actuel = m_lstPort.get(1); 
		    	else if (intIndex == 3)
		    		m_intPort_Actuel = m_lstPort.get(2);
		    	else if (intIndex == 4)
		    		m_intPort_Actuel = m_lstPort.get(3);
		    	else
		    		m_intPort_Actuel = m_lstPort.get(0);
		    	}
	
		    	
		    	// S'il y a déjà un Thread en cours, on l'attend dans le vide!
		    	if (!Est_Connecte && m_objThread_Connexion_Serveur == null)
		    	{
		    		// A thread is started only when not connected and none is running. The
		    		// connection thread clears m_objThread_Connexion_Serveur when it ends, which
		    		// allows a later call to start a new one.
		    		m_objThread_Connexion_Serveur = new Thread(new Connexion_Serveur_Thread());
		    		m_objThread_Connexion_Serveur.setName("Connexion_Serveur_Thread");
		    		m_objThread_Connexion_Serveur.start();
		    	}

	    	}
	    	catch (RuntimeException exExecution)
	    	{
	    		clsUtils.Log_Erreur(exExecution.toString(), clsUtils.print_StackTrace(exExecution.getStackTrace()));
	    	}
	    }
	}	
	///<summary>Fixer le serveur ou se connecter mais ne pas connecter</summary>
	public void Set_Info_Connexion(String strServeur, String strPort1, String strPort2, String strPort3, String strPort4)
	{
	    // Unlike Connexion_Ouverture, this keeps ports equal to 0 in the list and starts no
	    // thread. Parse errors are not caught here and reach the caller.
	    if (strServeur != null)
	    {
	    	m_strServeur = strServeur;
	    	
	    	synchronized (m_lckPort)
	    	{
	    	
		    	m_lstPort.clear();
		    	// A 0 kept here is later chosen by the port rotation and skipped without a
		    	// connection attempt.
		    	m_lstPort.add(Integer.parseInt(strPort1));
		    	m_lstPort.add(Integer.parseInt(strPort2)); 
		    	m_lstPort.add(Integer.parseInt(strPort3));
		    	m_lstPort.add(Integer.parseInt(strPort4));
	    	}
	    }
	}
	
	/**
	 * Fermer les connexion sur le serveur
	 */
	public void Deconnect()
	{
		try
		{
			// Closing the socket makes the blocking reception in the connection thread fail, which
			// sends it through its disconnect handling and reconnect loop. Exceptions, including a
			// null socket, are ignored.
			m_objSocket.close();
		}
		catch(Exception e)
		{
			
		}
	}
	
	/*----------------------------------------------------------------------------------------------*/
	/*------------------------------------------- CLASS ------------------------------------------------*/
	/*----------------------------------------------------------------------------------------------*/
	
	/**
	 * 
	 * Thread Lecture des Commandes a faire dans la FIFO
	 *
	 */
	public class Commande_Thread_Interpreteur extends Thread
	{
		/*--------------------------- Inplementation de run est sa fonction de base ----------------------------*/
		
	    public void run()
	    {	  
	    	// Runs until m_ref_bolClasse_Active turns false or a pause is interrupted. Each pass
	    	// handles at most one queued packet, then runs the ping check.
	    	try
	    	{
	    	    HashMap<String, Object> objPaquet;
	    	    HashMap<String, Object> objCommande;
	    	    HashMap<String, Object> objVariable;
	    	    byte Numero_Commande = 0;
		    	
	    	    // Numero_Commande is declared outside the loop so that a packet without a number
	    	    // reuses the previous packet's number.
	    	    while (m_ref_bolClasse_Active.value)
	            {
	    	    	// Traitement des commandes demand?e
	        		if (m_fifoCommande_A_Faire.size() > 0)
	        		{
	        			try
	        			{
		        			// Any received packet counts as activity for the ping timers below.
		        			clsCommunication_.m_dtDerniere_Commande_Recu = System.nanoTime();
		        			
		        			// A packet is a map with a "Commande" map, which carries
		        			// Type_Communication and an optional Numero_Commande, and a "Variable"
		        			// map that the interpreters receive.
		        			objPaquet = m_fifoCommande_A_Faire.pollFirst();
		        	    	
		        			// Empty packets or packets without "Commande" are skipped but still
		        			// cleared and still reset the pong flag.
		        			if (objPaquet != null && objPaquet.size() > 0 && objPaquet.get("Commande") != null)
		        			{
			            	    objCommande = (HashMap<String, Object>)objPaquet.get("Commande");
			            	    objVariable = (HashMap<String, Object>)objPaquet.get("Variable");
			            	    
			            	    // Sans numéro, on garde le numéro de la commande précédente
			            	    try
			            	    {
			            	    	// The cast to byte fails unless the stored value is a Byte.
			            	    	// The catch then resets the number to 0 and logs the error.
			            	    	if (objCommande.get("Numero_Commande") != null)
			            	    		Numero_Commande = (byte)objCommande.get("Numero_Commande");
			            	    }
			            	    catch (Exception ex)
			            	    {
			            	    	// Type_Communication must be present and an Integer; otherwise
			            	    	// the cast throws a RuntimeException, which the outer catch
			            	    	// logs, skipping the packet.
			            	    	Numero_Commande = 0;
		            				clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
			            	    }
			            	    
			            	    // Any type other than the two server types is taken as the reply
			            	    // to command Numero_Commande, so that command is removed from the
			            	    // send list and is not resent after a reconnect.
			            	    clsEnum_Communication.eType_Communication eType = clsEnum_Communication.eType_Communication.index((int)objCommande.get("Type_Communication"));
			            	    
			            	    // Les communications serveur ne retirent pas de commande en attente
			            	    switch (eType)
			            	    {
			            	    	case Comm_Serveur:
			            	    	case Comm_Serveur_GZip:
			            	    		break;
			            	    		
			            	    	default:
			            	    		// Retire_Commande_de_Liste returns whether an entry was
			            	    		// removed, and only a removal is logged.
			            	    		if (Retire_Commande_de_Liste(Numero_Commande, m_ref_lstCommande_A_Envoyer))
			            	    			clsUtils.Log_Evenement("Enlever la Commande #" + Numero_Commande);
			            	    		break;
			            	    }
		            		
						    	// Traite la commande selon le numéro d'ordre de son type de communication
						    	switch (eType.ordinal())
						    	{	
						    		// Dispatches on the enum's ordinal, so reordering the
						    		// eType_Communication constants changes which interpreter each
						    		// value reaches. Ordinals 29 and 30 are accepted and ignored.
						    		case 19:
						    			Interpreteur_Comm_Serveur(objCommande, objVariable);
						    			break;
						    			
						    		case 2:
						    			Interpreteur_Authentification(objCommande, objVariable);
						    			break;
	
						    		case 9:
						    			Interpreteur_Commande_Generale(objCommande, objVariable);
						    			break;						    		
						    			
						    		case 11:
						    			Interpreteur_Transport_Adapte(objCommande, objVariable);
						    			break;
						    			
						    		case 17:
						    			Interpreteur_Transport_Medical(objCommande, objVariable);
						    			break;
	
						    		case 13:
						    			Interpreteur_Repartition(objCommande, objVariable);
						    			break;
						    			
						    		case 23:
						    			Interpreteur_Carte_Credit(objCommande, objVariable);
						    			break;
						    			
						    		case 25:
						    			Interpreteur_Mode_Imprimante(objCommande, objVariable);
						    			break;
						    			
						    		case 27:
						    			Interpreteur_SEV(objCommande, objVariable);
						    			break;
						    			
						    		case 15:
						    			Interpreteur_TCT(objCommande, objVariable);
						    			break;
						    			
						    		case 21:
						    			Interpreteur_Debug(objCommande, objVariable);
						    			break;
	
						    		case 31:
							    		// Answers the peer's ping with a Pong packet.
							    		Envoi_Donnees(clsComm_Packet.Genere_Ping_Pong(clsEnum_Communication.eType_Communication.Pong), 0, "Retourne Pong");
						    			break;
	
						    		case 30:
						    		case 29:
						    			break;
	
						    		case 32:
						    			Interpreteur_Commande_Simple(objCommande, objVariable);
						    			break;
	
						    		default:
						    		{
						    			// Tells the peer the type was not recognised. The console
						    			// output that follows is only diagnostic, and its failures
						    			// are ignored.
						    			Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(clsEnum_Communication.eType_Communication.Commande_Simple, clsEnum_Communication.eListe_Commande_Simple.Type_Communication_Inconnue), 0, "Type Communication Inconnue");
						    			try
						    			{
							    			if (eType == clsEnum_Communication.eType_Communication.Inconnue)
							    				System.out.println("Type de Communication Non Reconnue [" + eType + " (" + clsEnum_Communication.eType_Communication.index((int)objCommande.get("Type_Communication")) + ")]");
							    			else
							    				System.out.println("Type de Communication Non Reconnue [" + eType + "]");				    					
						    			}
						    			catch (Exception ex)
						    			{
						    				// Do Nothing
						    			}
						    			break;
						    		}
				            	}
			    	    		
			    	    		
			    	    	}
		        			
			    	    	// Empties the map once handled so its contents are not kept.
			    	    	if (objPaquet != null)
			    	    		objPaquet.clear();
		        			
	        			}
	        			catch (NoSuchElementException exFile)
	        			{
	        				// The whole queue is dropped when polling throws
	        				// NoSuchElementException, so every packet still waiting is lost.
	        				m_fifoCommande_A_Faire.clear();
	        	        	clsUtils.Log_Erreur(exFile.toString(), clsUtils.print_StackTrace(exFile.getStackTrace()), 0, true);
	        			}
	        			catch (RuntimeException exExecution)
	        			{
	        	        	clsUtils.Log_Erreur(exExecution.toString(), clsUtils.print_StackTrace(exExecution.getStackTrace()));
	        			}
		    	    	
		        		// Any handled or skipped packet, not only a Pong, ends the wait for a
		        		// Pong.
		        		clsCommunication_.m_bolAttente_de_Pong = false;
	           	    }
	    	    	
	    	    	
	    	    	// Regarde dans la connexion Serveur/Utilisateur s'il on recu un PING/PONG
	    	    	if (Est_Connecte && clsCommunication_.m_bolAttente_de_Pong && clsUtils.Delai_Seconde(m_dtDerniere_Commande_Recu) > 10)
	                {
	    	    		// Timers are reset before the socket closes so the reset does not fire
	    	    		// again at once. Closing makes the connection thread's reception fail and
	    	    		// reconnect.
	    	    		clsCommunication_.m_dtDerniere_Commande_Recu = System.nanoTime();
	    	    		clsCommunication_.m_bolAttente_de_Pong = false;
	    	    		
	    	    		try
	    	    		{
	    	    			// Reached when a ping went out and Delai_Seconde reports more than 10
	    	    			// since. For example: the last packet arrives at 0, a ping goes out
	    	    			// past 20 and resets the timer, and if nothing arrives within the next
	    	    			// 10 the socket is closed.
	    	    			clsCommunication_.m_objSocket.close();	
	    	    		}
	    	    		catch (IOException ex)
	    	    		{
	    	    			// DO nothing
	    	    		}
	    	    		
	    	    		clsUtils.Log_Evenement("On semble etre connecté, mais toujours pas de réponse au ping, on Reset la connexion");
	    	    	}
	    	    	else if (Est_Connecte && clsUtils.Delai_Seconde(m_dtDerniere_Commande_Recu) > 20)
	    	    	{
	    	    		// After more than 20 of silence the timer is reset and a ping is sent; the
	    	    		// Pong flag arms the check above.
	    	    		m_dtDerniere_Commande_Recu = System.nanoTime();
	    	    		Envoi_Donnees(clsComm_Packet.Genere_Ping_Pong(clsEnum_Communication.eType_Communication.Ping), 0, "Envoi Ping");
	    	    		clsCommunication_.m_bolAttente_de_Pong = true;
	    	    	}
	    	    	
	            	// Short pause so an empty queue does not spin the CPU. An interruption here
	            	// ends the thread through the catch below.
	            	clsUtils.Sleep(1);
	    	    }
	    	    
	    	}
	    	catch (InterruptedException exInturruption)
	    	{
	    		return;
	    	}
	    	catch (RuntimeException exExecution)
	    	{
	        	clsUtils.Log_Erreur(exExecution.toString(), clsUtils.print_StackTrace(exExecution.getStackTrace()));
	    	}
	    	
		    clsUtils.Log_Evenement("Thread Interpreteur Client est sortie");
	    }
	}
	
	//----------------------------------------------------------- Envoi to Server ---------------------------------------------
	
	// Envoi Thread
	
	/**
	 * 
	 * Thread d'envoi
	 *
	 */
	public class Commande_Thread_Envoi extends Thread
	{
		/*--------------------------- Inplementation de run est sa fonction de base ----------------------------*/
		
	    public void run()
	    {
	    	// nbErreurs is never reset by a successful write, so it counts failures since the
	    	// thread started or since the last forced reset.
	    	int nbErreurs = 0;
	    	
	    	try
	    	{	
	    		while (m_ref_bolClasse_Active.value)
	    		{
	    			if (Est_Connecte)
	        		{
	    				if (clsCommunication_.m_objSocket != null && clsCommunication_.m_objSocket.isConnected())
	    				{
	    					// Locked together with the reconnect handling, which resets Fait on
	    					// the same list. At most one entry is written per 100 pause.
	    					synchronized (clsCommunication_.m_lstCommande_A_Envoyer)
	    					{
	    						byte[] bytData;
	    						clsComm_Packet.clsCommmande_A_Envoyer objTemp = null;
	    						
	    						// Takes the first entry not yet written, so commands go out in
	    						// list order.
	    						for (clsComm_Packet.clsCommmande_A_Envoyer objCommande_A_Envoyer : clsCommunication_.m_lstCommande_A_Envoyer)
	    						{
	    							if (!objCommande_A_Envoyer.Fait)
	    							{
	    								objTemp = objCommande_A_Envoyer;
	    								break;
	    							}
	    						}

	    						// Writes happen only while connected on a connected socket. A null
	    						// objDataOutputStream makes write throw, which counts as a
	    						// failure.
	    						if (objTemp != null && objTemp.Commande != null)
	    						{

									bytData = objTemp.Commande;
									
	    							try
	    							{
	    								
    									// Writes the bytes of the entry as they stand, with no
    									// framing added here.
    									objDataOutputStream.write(bytData);

	    								// Updates the send timestamp that the 12-second ping check
	    								// below relies on.
	    								clsCommunication_.m_dtDerniere_Commande_Envoye = System.nanoTime();
	    								
	    								
    									// Les paquets de type 6 et -2 et le dernier statut ne sont pas loggués
    									if (bytData[0] != 6 && bytData[0] != -2
    										&& !objTemp.strLog.equalsIgnoreCase("Dernier Statut Vehicule"))
    									{
    										clsUtils.Log_Evenement("Client Envoi: " + bytData.length + " Bytes [" + objTemp.strLog + "]", true);
    									}
    
    									// Entries numbered 0 expect no reply and leave the list at
    									// once. The for-each loop has already ended, so removing
    									// inside it is not an issue.
    									if (objTemp.Numero_Commande == 0)
    									{
    										try
    										{
    											clsCommunication_.m_lstCommande_A_Envoyer.remove(objTemp);
    										}
    										catch (RuntimeException ex)
    										{
    											// Do nothing
    										}
    									}

    									// Numbered entries stay in the list marked done until the
    									// interpreter sees their reply and removes them. A
    									// reconnect clears Fait so they are sent again.
    									objTemp.Fait = true;

									}
	    	        				catch(Exception ex)
	    	        				{
	    	        					// verifier les erreur
	    	        					if (nbErreurs > 20)
		    	        				{
	        	    	        			// Trace: failures 1 to 21 each add one and pause 1000,
	        	    	        			// and the 22nd finds nbErreurs at 21 and closes the
	        	    	        			// socket. The connection thread then reconnects, and
	        	    	        			// the count starts again at 0.
	        	    	        			clsUtils.Log_Evenement("On semble etre connecté, mais trop d'erreur d'envoi, on reset la connexion");
	        	    	        		
	        		    	    		try
	        		    	    		{
	        		    	    			clsCommunication_.m_objSocket.close();	
	        		    	    		}
	        		    	    		catch (IOException exC)
	        		    	    		{
	        		    	    			// DO nothing
	        		    	    		}
	        		    	    		
	        		    	    		nbErreurs = 0;

		    	        				}
	        	    	        		else
	        	    	        		{
	        	    	        			// Because Fait stays false, the same entry is retried
	        	    	        			// on the next pass.
	        	    	        			nbErreurs += 1;
	        	    	        			clsUtils.Sleep(1000);
	        	    	        		}
	    	        				}								
	    							
	    						}

	    					}

	    					// Verifier si on doit envoyer ?a
	    					if (Est_Connecte && clsUtils.Delai_Seconde(clsCommunication_.m_dtDerniere_Commande_Envoye) > 12)
	    					{
    							// Pings when nothing was written for more than 12 as reported by
    							// Delai_Seconde, so the server keeps receiving traffic even when
    							// idle.
    							clsCommunication_.m_dtDerniere_Commande_Envoye = System.nanoTime();
	        					Envoi_Donnees(clsComm_Packet.Genere_Ping_Pong(clsEnum_Communication.eType_Communication.Ping), 0, "Envoi Ping");
	    					}
	    				}
	    				
	    			}
	    			// The loop also pauses while disconnected, which keeps it from spinning until
	    			// Est_Connecte turns true.
	    			clsUtils.Sleep(100);
	    	    }
	    	}
	    	catch (InterruptedException exInturruption)
	    	{
	    		return;
	    	}
	    	catch (RuntimeException exExecution)
	    	{
	        	clsUtils.Log_Erreur(exExecution.toString(), clsUtils.print_StackTrace(exExecution.getStackTrace()));
	    	}
	    	
		    clsUtils.Log_Evenement("Fin du Client thread envoi");
	    }
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	///<summary>Ce thread ce charge de tenir les connexions avec le serveur</summary>
	
	private class Connexion_Serveur_Thread extends Thread
	{
		public void run()
		{
    		// nbEssais counts failed attempts. At 20 the server address is looked up again, and it
    		// returns to 0 after that lookup and after each session ends.
    		int nbEssais = 0;
			
	    	try
	    	{
    			String strReponse;
	    		
	    		clsUtils.Debug.Print("Start thread Connexion_Serveur");
	    		
    		    while (m_ref_bolClasse_Active.value)
    		    {
    		    	try
    		    	{
	    		    	// Ferme l'ancien socket
	    				if (clsCommunication_.m_objSocket != null)
	    				{
	    					// The previous socket is closed on every pass so a new one can be
	    					// built.
	    					try
		    		    	{
		    					clsCommunication_.m_objSocket.close();
	    					}
		    				catch (IOException ex)
		    				{
		    					try
			    		    	{
		    						clsUtils.Sleep(100);
		    						clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		    					}
			    				catch (Exception ex2)
			    				{
			    					// If the pause or the logging fails, the thread leaves the
			    					// loop and the finally block runs.
			    					break;
			    				}
	    					}
						}
    	    		
	    				// Clearing Est_Connecte stops the send and ping logic from using the
	    				// closed socket while the next attempt runs.
	    				clsCommunication_.m_bolAttente_de_Pong = false;

	    				// Enable le Reset
	    				Est_Connecte = false;
	
		                //Determine next port
		                int intIndex = -1;
		                
		                // Advances to the port after the current one and wraps to the first. For
		                // example: with [5000, 5001, 5002], current 5001 gives 5002, and current
		                // 5002, the last, gives 5000. A current port of 0 or one not in the list
		                // gives the first entry.
		                synchronized (m_lckPort)
		                {
		                
		                
		                // The lookup uses the port list under the same lock that
		                // Connexion_Ouverture and Set_Info_Connexion hold while rebuilding it.
		                if (clsCommunication_.m_intPort_Actuel != 0)
		                {
		                	
				             for (int i=0; i < clsCommunication_.m_lstPort.size(); i++)
		                    {
		                    	if (clsCommunication_.m_intPort_Actuel == clsCommunication_.m_lstPort.get(i))
		                    	{
		                    		intIndex = i;
		                    		break;
		                    	}
		                    }
		                }
		                    
		                if (intIndex == -1)
		                    intIndex = 0;
		                else if (intIndex >= clsCommunication_.m_lstPort.size() - 1)
		                    // Reset le port
		                	intIndex = 0;
		                else
		                    intIndex += 1;
		                
		                // A resulting port of 0, which only Set_Info_Connexion can store, skips
		                // this attempt, and the next pass rotates past it.
		                clsCommunication_.m_intPort_Actuel = clsCommunication_.m_lstPort.get(intIndex);
		                }
	
		                // if the port is 0 do not try to connect since nothing is in the array
		                if (clsCommunication_.m_intPort_Actuel == 0)
		                	continue;
		                
	                	// Tenter de mettre ? jour l'IP du serveur
	                	if (nbEssais >= 20)
	                	{
	                		// After 20 failures the server address is fetched over the web using
	                		// the configured company name, with spaces encoded as %20, and the
	                		// vehicle number. Only a non-empty reply replaces m_strServeur, and
	                		// any error keeps the old address.
	                		try
	        		    	{
	        		    		strReponse = clsUtils.Get_Web(clsUtils.Adresse_Serveur_Recherche(objGlobal.objMain.getSharedPreferences("SIV_Vehicule", 0), "https://203.0.113.10/Get_SIV_Serveur_IP.php?Nom_Compagnie=" + objGlobal.objConfig.Serveur_Nom.replace(" ", "%20") + "&No_Vehicule=" + objGlobal.objConfig.No_Vehicule));
	        		    		
	                			if (!strReponse.isEmpty())
	                			{
	                				clsCommunication_.m_strServeur = strReponse;
	                			}
	        		    	}
	        				catch (Exception ex)
	        				{
	        				}	                		
	                		
	                		// The counter restarts so the next lookup happens after another 20
	                		// failures.
	                		nbEssais = 0;
	                	}
	                	
	                	
	                    // Logged before each attempt with the server and port chosen above.
	                    clsUtils.Log_Evenement("Tentative de reconnexion [" + clsCommunication_.m_strServeur + ":" + clsCommunication_.m_intPort_Actuel + "]");
                    
                        SSLSocket ObjTestSSL = null;
                        
                        
                        // TLS is used only when a client certificate is available, SSL is not
                        // disabled in the configuration and the configured server name is none of
                        // three excluded names. Otherwise a plain TCP socket is used, and
                        // bolConnexion_Utilise_SSL records which one.
                        if (clsUtils.Got_Certificat_Jalnora() && !objGlobal.objConfig.Serveur_Desactive_SSL && !objGlobal.objConfig.Serveur_Nom.contentEquals("Compagnie Alpha") && 
                        		!objGlobal.objConfig.Serveur_Nom.contentEquals("Compagnie Beta") && !objGlobal.objConfig.Serveur_Nom.contentEquals("Compagnie Gamma"))
                        {
                        	try
                        	{
            					ObjTestSSL = (SSLSocket)Cree_SSL_Context_Jalnora().getSocketFactory().createSocket();
            					
            					
								// API level 28 and below accept the CBC suite as well as the GCM
								// suite, while newer levels accept only the GCM suite.
								if (Build.VERSION.SDK_INT <= 28)
								{
									ObjTestSSL.setEnabledCipherSuites(new String[] {"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384"});
								}
								else
								{
									ObjTestSSL.setEnabledCipherSuites(new String[] {"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384"});
								}

            					// The socket is still unconnected here, so the connect call below
            					// is the one that reaches the server.
            					ObjTestSSL.setUseClientMode(true);
            					ObjTestSSL.setNeedClientAuth(true);	
            					
            					// Published to the shared field only after configuration succeeds.
            					// A failure here counts as an attempt and waits 3000 before the
            					// next port.
            					clsCommunication_.m_objSocket = ObjTestSSL;
            					objGlobal.bolConnexion_Utilise_SSL = true;
    	    	        	}
    						catch (Exception ex)
    						{
    			            	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
    							nbEssais += 1;
    							clsUtils.Sleep(3000);
    							continue;
    						}
                        }
                        else
                        {
                        	objGlobal.bolConnexion_Utilise_SSL = false;
                        	clsCommunication_.m_objSocket = new Socket();
                        }
                        
                    	try
						{
                        	// The 5000 read timeout covers the TLS handshake and the checks below,
                        	// and is raised to 30000 once the link is up.
                        	clsCommunication_.m_objSocket.setSoTimeout(5000);
                        	
                            // Connects to the current server and port with a 5000 timeout.
                            InetSocketAddress objInet = new InetSocketAddress(clsCommunication_.m_strServeur, clsCommunication_.m_intPort_Actuel);
                            clsCommunication_.m_objSocket.connect(objInet, 5000);
						}
    					catch (SocketTimeoutException e1)
    					{
							// A timeout is not logged, while other connect errors are logged. Both
							// count as one failed attempt and wait 3000.
							nbEssais += 1;
							clsUtils.Sleep(3000);
							continue;
						}
                    	catch(Exception txt)
						{
							// Any other connect error, such as a name that does not resolve, moves
							// to the next port in the same way.
							clsUtils.Log_Erreur(txt.toString(), clsUtils.print_StackTrace(txt.getStackTrace()));
							nbEssais += 1;
		    				clsUtils.Sleep(3000);
							continue;
						}

                        // For TLS, getSession starts the handshake if needed, so these logs also
                        // show the negotiated suite and protocol.
                        if (ObjTestSSL != null)
    	                {
    	            		clsUtils.Log_Evenement("Test SSL EnabledCipherSuites: " + Arrays.toString(ObjTestSSL.getEnabledCipherSuites()));
    	    	    		clsUtils.Log_Evenement("Test SSL EnabledProtocols: " + Arrays.toString(ObjTestSSL.getEnabledProtocols()));
    	    	    		// A null set of local certificates means the handshake sent no client
    	    	    		// certificate, and that case is logged.
    	    	    		clsUtils.Log_Evenement("Test SSL CipherSuite: " + ObjTestSSL.getSession().getCipherSuite());
    	    	    		clsUtils.Log_Evenement("Test SSL Protocol: " + ObjTestSSL.getSession().getProtocol());
    	    	    		
    	    	    		if (ObjTestSSL.getSession().getLocalCertificates() == null)
    	    	    		{
    	    	    			clsUtils.Log_Evenement("Test SSL Certificat client null");
    	    	    		}
    	                }
                        
                        // Holds the new link idle for m_intNombre_Seconde_Timeout before declaring
                        // it connected.
                        Long dtDebut = System.nanoTime();

                        // Attente de m_intNombre_Seconde_Timeout secondes
                        while (clsUtils.Delai_Seconde(dtDebut) < m_intNombre_Seconde_Timeout)
                        {
                        	clsUtils.Sleep(100);
                        }

                        // Still-unconnected sockets only pause 1000 here before setup continues. A
                        // socket error there goes to the general catch, which waits 1000 and
                        // retries without counting an attempt.
                        if (!clsCommunication_.m_objSocket.isConnected())
                        {
                        	clsUtils.Sleep(1000);
                        }

                        // Disables write coalescing so small command packets are sent at once. The
                        // 30000 read timeout applies to the blocking reception below.
                        clsCommunication_.m_objSocket.setTcpNoDelay(true);
                        clsCommunication_.m_objSocket.setSoTimeout(30000);
    		    	}
                	catch (InterruptedException exInturruption)
                	{
                		break;
                	}
                	catch (Exception exExecution)
                	{
                		try
                		{
                			clsUtils.Sleep(1000);
                		}
                		catch (InterruptedException exInturruption)
                		{
                			break;
                		}
                		
                		continue;
                	}
		
                    
                    // Si on est arrive ici, c'est qu'on est connect? au serveur
                    clsCommunication_.m_dtDerniere_Commande_Recu = System.nanoTime();
                    // Both timers start at connection time so neither ping check fires straight
                    // away.
                    clsCommunication_.m_dtDerniere_Commande_Envoye = System.nanoTime();
                    Est_Connecte = true;
                    
                    // The stream from the previous socket is closed and replaced. The send thread
                    // writes through objDataOutputStream, so it uses the new socket from its next
                    // write.
                    if (objDataOutputStream != null)
                    {
                    	try
                    	{
                    		objDataOutputStream.close();
                    	}
                    	catch (IOException ex)
	    	    		{
                    		// Do Nothing	
	    	    		}
                    	
                    	objDataOutputStream = null;
                    }
                    
                    try
                    {
                    	// If this fails the stream stays null and every write of the send thread
                    	// fails until the next reconnect.
                    	objDataOutputStream = new DataOutputStream(clsCommunication_.m_objSocket.getOutputStream());
                    }
                    catch(IOException ex)
                    {
                    	clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
                    }
                    
                    // Fait le trigger d'evenement
                    clsEvent.Connexion_Etablie();
                    
                    // Envoi_HID is sent right after each successful connection.
                    Envoi_HID();
                    
                    // Va bloquer sur la reception et rien fait d'autre
                    try
                    {
                    	// Blocks on reception, putting each decoded packet into
                    	// m_ref_fifoCommande_A_Faire for the interpreter thread, and returns or
                    	// throws only when the link ends.
                    	clsComm_Packet.Attente_ET_Gestion_Donnees(clsCommunication_.m_objSocket, m_ref_bolClasse_Active, m_ref_fifoCommande_A_Faire, null, "Client");
                        
                        clsUtils.Log_Evenement("Connection Lost avec le serveur");
                    }
                    catch (Exception exSocket)
                    {
                        // Closes caused by this class, such as a ping timeout, a send-error reset
                        // or Deconnect, are expected, so these messages are not logged as errors.
                        if (!exSocket.toString().contains("Socket closed") && !exSocket.toString().contains("Socket Déconnecté"))
                        	clsUtils.Log_Erreur(exSocket.toString(), clsUtils.print_StackTrace(exSocket.getStackTrace()));
                    }
                    
                    // On agit comme si le serveur s'était déconnecté
                    Est_Connecte = false;
                    
                    // Cleared so the send thread stops writing to the dead socket; its writes then
                    // fail until the next stream exists.
                    if (objDataOutputStream != null)
                    {
                    	try
                    	{
                    		objDataOutputStream.close();
                    	}
                    	catch (IOException ex)
	    	    		{
                    		// Do Nothing	
	    	    		}
                    	
                    	objDataOutputStream = null;
                    }	                    
                    
                    // Connexion_Perdu fires on every lost connection, and again in the finally
                    // block when the thread ends.
                    clsEvent.Connexion_Perdu();

                
                    /*-------------------------- S'il y a des authentifications en attentes, on les transmet ---------------------------------- */
        
                	Boolean bolAucuneAuthEnAttente = true;
                    
                	// Runs only while the class is active. Every queued command is marked not done
                	// so the send thread resends it after reconnecting, and the loop notes whether
                	// an authentication command is among them.
                	if (m_ref_bolClasse_Active.value)
                	{
                		// Vient ici lors de la d?connexion
                		
	                    // S?qurit?: Bloque le Add during l'interlude
	                    synchronized(clsCommunication_.m_lstCommande_A_Envoyer)
						{	
	                        // Remet les commandes non faite comme ? faire
		                    try
	    		    	    {
			                    // Held under the list lock so the send thread cannot write or
			                    // remove an entry while Fait is reset.
			                    for (clsComm_Packet.clsCommmande_A_Envoyer objCommande_A_Envoyer : clsCommunication_.m_lstCommande_A_Envoyer)
			                    {

			                        // Resetting every entry means numbered commands without a
			                        // reply are sent again on the next connection.
			                        objCommande_A_Envoyer.Fait = false;
			                        
			                        // Garde en m?moire s'il n'y a pas de login
			                        if (objCommande_A_Envoyer.strLog.equalsIgnoreCase("Envoi Authentification") || objCommande_A_Envoyer.strLog.equalsIgnoreCase("Envoi Authentification Directe"))
			                            bolAucuneAuthEnAttente = false;
			                    }
	    		    	    }
		                    catch (RuntimeException ex)
	    		    	    {
	    					// Do Nothing
	    		    	    }
	                	}
                    	
                    	
                        //------------------------------------
                        // Auto-sending du user si on a eu un cut ?l?egant
                        //------------------------------------
                        
                        if (objGlobal.objExternal_Info != null)
                        {
                        	// On est dans un appel Externe externe
                        	objGlobal.g_objCommunication_Serveur.Envoi_Authentification_Utilisateur_Directe(objGlobal.objExternal_Info.Vehicle_ID, objGlobal.objExternal_Info.Driver_ID, objGlobal.objExternal_Info.Comm_Key, 0);
                        }
                        // Si ce n'est pas le cas, alors l'utilisateur s'etait connect? au programme via les options "normals"
                        
                        
                        // On lance l'envoi des demandes authentifications si les commandes ne sont pas déja en place
                        else if (clsCommunication_.m_strCode_Hash != null && !clsCommunication_.m_strCode_Hash.isEmpty() && bolAucuneAuthEnAttente)
                        {
                        	// Ajout: Demande de connexion
                        	Envoi_Authentification_Utilisateur("", clsCommunication_.m_strCode_Hash);
                        }
                        else if (clsCommunication_.m_strCode != null && !clsCommunication_.m_strCode.isEmpty() && bolAucuneAuthEnAttente)
                        {
                        	// Re-authentication after a drop: external info, when present, always
                        	// triggers a direct authentication. Otherwise the stored hash is
                        	// preferred over the plain code, and either one is sent only if no
                        	// authentication command is already queued, so a login is never queued
                        	// twice.
                        	Envoi_Authentification_Utilisateur(clsCommunication_.m_strCode, "");
                        }
                    }
                    
                    // A completed session resets the failure count, so a later drop does not
                    // trigger an early address lookup.
                    nbEssais = 0;
    		    }
	    	}
		    finally
		    {
                // Runs on every exit, including interruption and unchecked errors. Clearing the
                // thread field lets Connexion_Ouverture start a new connection thread.
                Est_Connecte = false;
                
                // Libère la référence au thread de connexion
                m_objThread_Connexion_Serveur = null;

                clsEvent.Connexion_Perdu();
		    }
    	
		}
	}
}
