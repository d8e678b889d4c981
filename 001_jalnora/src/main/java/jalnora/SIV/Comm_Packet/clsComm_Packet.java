/*
 * Turns a socket byte stream into queued command maps, and builds outgoing frames in the same
 * format. Attente_ET_Gestion_Donnees collects socket reads in a buffer and picks a handler from
 * the first byte of each frame. For length-prefixed frames, Verifier_Packet cuts off a whole
 * [type, number, command, 2-byte length, payload, end byte] frame; _GZip payloads are
 * decompressed, and Extraire_Variable_Packet and Convertir_Variable_to_HashMap decode the fields
 * into a map whose copy goes to one of two passed-in queues. On the sending side an instance is a
 * builder: populateCommande sets the type and command and clears earlier fields, addVariable
 * appends fields, and Genere_Packet_General encodes them through Genere_Byte_Liste_Variable into
 * chunks of at most 60000 payload bytes. Static helpers build the short fixed frames and hand out
 * rolling command numbers.
 */
package jalnora.SIV.Comm_Packet;

import android.text.format.Time;
import android.util.Log;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The static members parse and build frames without shared state apart from objDate_Format; the m_
 * instance fields hold one outgoing packet at a time, and populateCommande starts a new one.
 */
public class clsComm_Packet
{
	
	/**
	 * Formats a time as nine digits from hours to milliseconds, e.g. 13:45:07.250 becomes
	 * "134507250", which Genere_Statut_Vehicule parses as an int; the one static instance serves
	 * every call.
	 */
	private static SimpleDateFormat objDate_Format = new SimpleDateFormat("HHmmssSSS");
	/**
	 * Has no behavior of its own; the defaults make Fait false, strLog empty and DateTime the
	 * epoch (new Date(0)) rather than null.
	 */
	public static class clsCommmande_A_Envoyer{
		public long Event_ID;
		public String Communication;
		public byte[] Commande;
		public byte Numero_Commande;
		public boolean Fait = false;
		public String strLog = "";
		public Date DateTime = new Date(0);
	}
	/**
	 * One field, either decoded or waiting to be encoded. On the wire the name takes one byte plus
	 * up to three high bits borrowed from the type byte, so intChamp_Nom ranges from 0 to 2047 and
	 * byteChamp_Type keeps only its low five bits (0 to 31); byteValeur holds the raw value bytes.
	 */
	public static class clsVariable
	{
		public int intChamp_Nom;
		public byte byteChamp_Type;
		public byte[] byteValeur;
	}
	/**
	 * Runs until Socket_Actif turns false or an error is thrown: reads into a growing buffer,
	 * parses every complete frame it holds and queues one map per frame. Ping and Pong maps go to
	 * refQueue_CMD_Special when that reference is non-null, all others to refQueue_CMD_Traitement.
	 * Errors with a message are rethrown with the thread name in front and the stack trace
	 * appended; errors with a null message are only logged, and the method then returns.
	 */
	public static void Attente_ET_Gestion_Donnees (Socket objSocket,RefObject<Boolean> Socket_Actif, RefObject<LinkedList<HashMap<String, Object>>> refQueue_CMD_Traitement, RefObject<LinkedList<HashMap<String, Object>>> refQueue_CMD_Special, String strNom_Thread) throws IOException
	{
		// Placeholder only; each frame overwrites it from its own first byte.
		eType_Communication eType_Communication_Actuel = eType_Communication.values()[0];
		try
		{
		
			// Bytes received but not yet used up as a frame; it persists across reads, so a frame
			// split over two reads is joined before it is parsed.
			byte[] byteTrame = new byte[0];
			DataInputStream objDataInput_Stream = null;
			byte[] byteDonnees_Commande = new byte[0];
			// These keep the last parsed header values between frames; they only seed the
			// RefObject wrappers below and are overwritten after each successful Verifier_Packet.
			byte byteNumero_Commande = 0;
			byte byteType_Commande = 0;
			int intTotalByte = 0;
			boolean blnPacket_valide = false;
			// The map for the frame just parsed; a clone of it is queued, and the map itself is
			// cleared at the top of the next outer pass.
			HashMap<String, Object> refVar_Commande_Nouvelle = null;
			try
			{
				// An IOException from getInputStream is printed, rethrown, and then handled by the
				// outer IOException catch.
				objDataInput_Stream = new DataInputStream(objSocket.getInputStream());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
			
			while (Socket_Actif.value)
			{
				int intNbLu = 0;
				// A fresh 1024-byte buffer on each pass, so one read returns at most 1024 bytes;
				// longer frames build up in byteTrame over several passes.
				byte[] byteDonneesReceus = new byte[1024];
				// Clearing here is possible only because the queue received a clone, not this map.
				if (refVar_Commande_Nouvelle != null)
				{
					refVar_Commande_Nouvelle.clear();
					refVar_Commande_Nouvelle = null;
				}
				// Waits for data and leaves only on a positive byte count, on Socket_Actif turning
				// false, or by exception.
				while (Socket_Actif.value) 
				{
					// A socket read timeout lands in the empty SocketTimeoutException catch, so
					// with setSoTimeout in effect the loop re-checks Socket_Actif after each
					// timeout plus the 100 ms pause instead of blocking for good.
					try
					{
						intNbLu = objDataInput_Stream.read(byteDonneesReceus, 0, byteDonneesReceus.length);
						if(intNbLu > 0)
						{
							break;
						}
						// -1 means the peer closed the stream; this and the isConnected check end
						// the method through the outer RuntimeException catch.
						if(intNbLu == -1)
						{
							throw new RuntimeException("Socket Déconnecté");
						}
						if(!objSocket.isConnected())
						{
							throw new RuntimeException("Socket Déconnecté");
						}
					}
					catch (SocketTimeoutException e) 
					{
						
					} 
					catch (IOException e) 
					{
						// Read failures become a RuntimeException with the same message, so they
						// reach the outer RuntimeException handler and not the IOException one.
						throw new RuntimeException(e.getMessage());
					} catch (RuntimeException e) 
					{
						throw new RuntimeException(e.getMessage());
					}
					try 
					{
						// Reached only after a timeout or an empty read, which keeps an idle
						// socket from spinning the CPU.
						Thread.sleep(100);
					} catch (InterruptedException e) 
					{
						clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
					}
				}
				
				// intNbLu is still 0 when the wait loop ended because Socket_Actif went false, and
				// then nothing is parsed.
				if(intNbLu > 0)
				{
				
				
					// Appends the new bytes after the leftover ones: 4 leftover bytes plus 10 read
					// give a 14-byte buffer with the new data at offset 4.
					int intOffset = byteTrame.length;
					byte[] byteTrameTemp = new byte[byteTrame.length + intNbLu];
							
					
					
					if(byteTrame != null)
					{
						System.arraycopy(byteTrame, 0, byteTrameTemp, 0, Math.min(byteTrame.length, byteTrameTemp.length));
					}
					
					System.arraycopy(byteDonneesReceus, 0, byteTrameTemp, intOffset, intNbLu);
					
					byteTrame = byteTrameTemp;
					// Une sortie de cette boucle conserve le reste de la trame pour la prochaine lecture
					Boucle_Trame:
					while(byteTrame.length > 0)
					{
						// Each pass of Boucle_Trame removes exactly one frame from the front of
						// byteTrame. The type comes from the first byte read as unsigned, so a
						// type byte above 127 is still looked up by its 0–255 value.
						eType_Communication_Actuel = eType_Communication.index(clsConvertion.unsignedToBytes(byteTrame[0]));
						RefObject<byte[]> refTrame = new RefObject<byte[]>(byteTrame);
						
						Class<?> classeEnumCMD = null;
						Class<?> classeEnumVar = null;
						boolean blnCommande_Speciale = false;
						// Verifier_Packet returns its results through these wrappers; they are
						// copied back into the locals only when it reports a whole frame, so a
						// partial frame leaves the locals as they were.
						RefObject<Byte> refByte_Temp = new RefObject<Byte>(byteNumero_Commande);
						RefObject<Byte> refByte_Temp2 = new RefObject<Byte>(byteType_Commande);
						RefObject<byte[]> refByte_Temp3 = new RefObject<byte[]>(byteDonnees_Commande);
						RefObject<Integer> refInt_Temp = new RefObject<Integer>(intTotalByte);
						RefObject<Boolean> refBoolean_Temp = new RefObject<Boolean>(blnPacket_valide);
						switch(eType_Communication_Actuel)
						{
							case General_CMD:
							case General_CMD_GZip:
								// Pattern shared by every length-prefixed type: false means the
								// buffer ends in mid-frame, so the loop stops and waits for more
								// bytes; true with an end byte other than 99 ends the connection
								// through the "Packet Invalide" exception; an empty payload gives
								// a command-only map with no "Variable" entry.
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										if(byteDonnees_Commande.length > 0)
										{
											// A _GZip payload is decompressed and the type
											// switched to its plain form, so the queued map
											// reports the same Type_Communication whether or not
											// the sender compressed.
											if(eType_Communication_Actuel == eType_Communication.General_CMD_GZip)
											{
												eType_Communication_Actuel = eType_Communication.General_CMD;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											// The command enum names the command from its unsigned
											// type byte, and the variable enum decides which field
											// numbers are kept; each communication type below
											// pairs its own two enums in the same way.
											classeEnumCMD = eListe_Commande_General_CMD.class;
											classeEnumVar = eListe_Variable_General_CMD.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_General_CMD.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Authentification:
							case Authentification_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
								
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.Authentification_GZip)
											{
												eType_Communication_Actuel = eType_Communication.Authentification;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_Authentification.class;
											classeEnumVar = eListe_Variable_Authentification.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);	
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_Authentification.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Ping:
							case Pong:
								// Ping and Pong frames are exactly two bytes, the type and then
								// 99, with no length field; with only one byte buffered, the loop
								// waits for the next read.
								if (byteTrame.length >= 2)
								{
									if (byteTrame[1] != 99)
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									else
									{
										// Queued with number 0 and TotalByte 2;
										// blnCommande_Speciale sends it to the special queue
										// below.
										refVar_Commande_Nouvelle = Cree_HashMap_Type_Communication_Sans_Commande(eType_Communication_Actuel, (byte)0, 2);
										byteTrame = Deplace_Gauche(byteTrame, 2);
										blnCommande_Speciale = true;
										intTotalByte = 2;
									}
								}
								else
								{
									intTotalByte = 2;
									break Boucle_Trame;
								}
							break;
							case Mode_Imprimante:
							case Mode_Imprimante_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.Mode_Imprimante_GZip)
											{
												eType_Communication_Actuel = eType_Communication.Mode_Imprimante;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_Mode_Imprimante.class;
											classeEnumVar = eListe_Variable_Mode_Imprimante.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_Mode_Imprimante.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Transport_Adapte:
							case Transport_Adapte_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									
									
									
									if(blnPacket_valide)
									{
										
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.Transport_Adapte_GZip)
											{
												eType_Communication_Actuel = eType_Communication.Transport_Adapte;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_Transport_Adapte.class;
											classeEnumVar = eListe_Variable_Transport_Adapte.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_Transport_Adapte.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Transport_Medical:
							case Transport_Medical_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.Transport_Medical_GZip)
											{
												eType_Communication_Actuel = eType_Communication.Transport_Medical;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_Transport_Medical.class;
											classeEnumVar = eListe_Variable_Transport_Medical.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_Transport_Medical.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Carte_Credit:
							case Carte_Credit_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.Carte_Credit_GZip)
											{
												eType_Communication_Actuel = eType_Communication.Carte_Credit;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_Carte_Credit.class;
											classeEnumVar = eListe_Variable_Carte_Credit.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_Carte_Credit.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case TCT:
							case TCT_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.TCT_GZip)
											{
												eType_Communication_Actuel = eType_Communication.TCT;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_TCT.class;
											classeEnumVar = eListe_Variable_TC.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_TCT.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Repartition:
							case Repartition_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.Repartition_GZip)
											{
												eType_Communication_Actuel = eType_Communication.Repartition;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_Repartition.class;
											classeEnumVar = eListe_Variable_Repartition.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_Repartition.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Debug:
							case Debug_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.Debug_GZip)
											{
												eType_Communication_Actuel = eType_Communication.Debug;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_Debug.class;
											classeEnumVar = eListe_Variable_Debug.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_Debug.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case SEV:
							case SEV_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										
										if (byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.SEV_GZip)
											{
												eType_Communication_Actuel = eType_Communication.SEV;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_SEV.class;
											classeEnumVar = eListe_Variable_SEV.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_SEV.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
										
										
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Comm_Serveur:
							case Comm_Serveur_GZip:
								if (Verifier_Packet(refTrame, refByte_Temp, refByte_Temp2, refByte_Temp3, refInt_Temp, refBoolean_Temp))
								{
									byteTrame = refTrame.value;
									byteNumero_Commande = refByte_Temp.value;
									byteType_Commande = refByte_Temp2.value;
									byteDonnees_Commande = refByte_Temp3.value;
									intTotalByte = refInt_Temp.value;
									blnPacket_valide = refBoolean_Temp.value;
									if(blnPacket_valide)
									{
										
										if(byteDonnees_Commande.length > 0)
										{
											if(eType_Communication_Actuel == eType_Communication.Comm_Serveur_GZip)
											{
												eType_Communication_Actuel = eType_Communication.Comm_Serveur;
												byteDonnees_Commande = clsConvertion.byte_Decompress(byteDonnees_Commande);
											}
											classeEnumCMD = eListe_Commande_Comm_Serveur.class;
											classeEnumVar = eListe_Variable_Comm_Serveur.class;
											ArrayList<clsVariable> lstVariable = Extraire_Variable_Packet(byteDonnees_Commande);
											refVar_Commande_Nouvelle = Convertir_Commande_to_HashMap(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, lstVariable, classeEnumCMD, classeEnumVar, intTotalByte);
										}
										else
										{
											classeEnumCMD = eListe_Commande_Comm_Serveur.class;
											refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), byteNumero_Commande, byteType_Commande, classeEnumCMD, intTotalByte);
										}
										
									}
									else
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									
								}
								else
								{
									break Boucle_Trame;
								}
							break;
							case Commande_Simple:
								// Commande_Simple frames are three bytes (type, command code, 99),
								// as built by Genere_Unique_Commande; the command is named from
								// eListe_Commande_Simple and its number is set to 0.
								if (byteTrame.length >= 3)
								{
									if (byteTrame[2] != 99)
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									else
									{
										byteType_Commande = byteTrame[1];
										refVar_Commande_Nouvelle = Cree_HashMap_Pour_Commande_Seule(eType_Communication_Actuel.getValue(), (byte)0, byteType_Commande, eListe_Commande_Simple.class, 3);
										byteTrame = Deplace_Gauche(byteTrame, 3);
										intTotalByte = 3;
									}
								}
								else
								{
									intTotalByte = 3;
									break Boucle_Trame;
								}
							break;
							case Confirmation_Commande_Recu:
								// Byte 1 carries the number of the command being acknowledged, as
								// written by Genere_Confirmation_Commande_Recu, and ends up in
								// "Numero_Commande".
								if (byteTrame.length >= 3)
								{
									if (byteTrame[2] != 99)
									{
										throw new RuntimeException(strNom_Thread + ": Packet Invalide");
									}
									else
									{
										byteNumero_Commande = byteTrame[1];
										refVar_Commande_Nouvelle = Cree_HashMap_Type_Communication_Sans_Commande(eType_Communication_Actuel, byteNumero_Commande, 3);
										byteTrame = Deplace_Gauche(byteTrame, 3);
										intTotalByte = 3;
									}
								}
								else
								{
									intTotalByte = 3;
									break Boucle_Trame;
								}
							break;
							default:
								// With an unknown first byte there is no way to find the frame
								// length, so everything buffered is dropped and parsing restarts
								// with the next bytes received. byteTrame[0] is printed signed, so
								// a type byte of 200 shows as -56.
								if(eType_Communication_Actuel == eType_Communication.Inconnue)
								{
									System.out.println("Erreur sur " + strNom_Thread + " : Type de Communication Non Reconnue [" + eType_Communication_Actuel + " (" + byteTrame[0] + ")]");
								}
								else
								{
									System.out.println("Erreur sur " + strNom_Thread + " : Type de Communication Non Reconnue [" + eType_Communication_Actuel + "]");
								}
								refVar_Commande_Nouvelle = Cree_HashMap_Type_Communication_Sans_Commande(eType_Communication_Actuel, (byte)0, byteTrame.length);
								byteTrame = new byte[0];
								break Boucle_Trame;
							
						}
						
						// When refQueue_CMD_Special is null, Ping and Pong maps go to the
						// processing queue. The clone is shallow: the queue gets its own top-level
						// map, so the clear() on the next pass does not empty it, while the nested
						// "Commande" and "Variable" maps are shared. A null map, from a failed
						// conversion, queues nothing.
						if(refQueue_CMD_Special != null && blnCommande_Speciale)
						{
							if(refVar_Commande_Nouvelle != null)
							{
								refQueue_CMD_Special.value.offer((HashMap<String, Object>)refVar_Commande_Nouvelle.clone());
							}
						}
						else if(refVar_Commande_Nouvelle != null)
						{
							refQueue_CMD_Traitement.value.offer((HashMap<String, Object>)refVar_Commande_Nouvelle.clone());
						}
						
						try
						{
							// 1 ms pause between frames taken from the same buffer.
							Thread.sleep(1);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				try 
				{
					Thread.sleep(1);
				} catch (InterruptedException e) 
				{
					clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
				}
			}
		}
		catch(RuntimeException e)
		{
			// A message containing the transport-read phrase is not logged as an event but is
			// still rethrown. A RuntimeException with no message is only logged, and the method
			// then returns normally.
			if(e.getMessage() != null)
			{
				if(!(e.getMessage().contains("Impossible de lire les données de la connexion de transport")))
				{
					clsUtils.Log_Evenement("Erreur sur "+strNom_Thread+" :"+e.getMessage());
				}
				throw new RuntimeException("Erreur sur "+strNom_Thread+" :"+e.getMessage() + (clsUtils.print_StackTrace(e.getStackTrace())));
			}
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
		catch(IOException e)
		{
			// Same handling for IOException: rethrown with the thread name and stack trace when it
			// has a message, otherwise only logged.
			if(e.getMessage() != null)
			{
				if(!(e.getMessage().contains("Impossible de lire les données de la connexion de transport")))
				{
					clsUtils.Log_Evenement("Erreur sur "+strNom_Thread+" :"+e.getMessage());
				}
				throw new IOException("Erreur sur "+strNom_Thread+" :"+e.getMessage()+ (clsUtils.print_StackTrace(e.getStackTrace())));
			}
			clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
		}
	}
	/**
	 * Checks whether refTrame starts with one whole length-prefixed frame: byte 0 type, byte 1
	 * command number, byte 2 command type, bytes 3-4 payload length, then the payload and one end
	 * byte. While the buffer is too short it returns false and leaves refTrame unchanged.
	 * Otherwise it removes the frame from refTrame and returns true, with refPacket_Complet
	 * telling whether the end byte was 99. A length field of 10 needs 5 + 10 + 1 = 16 bytes, and
	 * refLongueur_Totale becomes 16.
	 */
	public static boolean Verifier_Packet(RefObject<byte[]> refTrame,RefObject<Byte> refNumero_Commande,RefObject<Byte> refeType_Commande,RefObject<byte[]> refDonnees_Commande,RefObject<Integer> refLongueur_Totale,RefObject<Boolean> refPacket_Complet)
	{
		// Reset first, so a false return never leaves a true value from the caller's seed.
		refPacket_Complet.value = false;
		if(refTrame.value.length < 5)
		{
			return false;
		}

		refNumero_Commande.value = refTrame.value[1];
		refeType_Commande.value = refTrame.value[2];

		byte[] byteTaille = new byte[2];
		System.arraycopy(refTrame.value, 3, byteTaille, 0, byteTaille.length);

		int intTaille = clsConvertion.arrayintToInt(clsConvertion.BytesToUnsignedINT(byteTaille));

		if(refTrame.value.length < 5 + intTaille + 1)
		{
			return false;
		}

		refDonnees_Commande.value = new byte[intTaille];
		System.arraycopy(refTrame.value, 5, refDonnees_Commande.value, 0, refDonnees_Commande.value.length);

		int intNouvel_Offset = 5 + refDonnees_Commande.value.length;

		// A wrong end byte still removes the frame; the reader loop treats refPacket_Complet false
		// as a fatal "Packet Invalide".
		if (refTrame.value[intNouvel_Offset] != 99)
		{
			refPacket_Complet.value = false;
		}
		else
		{
			refPacket_Complet.value = true;
		}
		refTrame.value = Deplace_Gauche(refTrame.value, intNouvel_Offset + 1);
		refLongueur_Totale.value = intNouvel_Offset + 1;

		return true;
	}
	/**
	 * Splits a payload into fields laid out back to back as name byte, type byte, length and
	 * value. A 2-byte length of 0xFFFF means the real length follows in 4 more bytes. Empty input
	 * gives an empty list; input cut short inside a field makes System.arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	public static ArrayList<clsVariable> Extraire_Variable_Packet (byte[] byteTrame)
	{
		ArrayList<clsVariable> lstVariable = new ArrayList<clsVariable>();
		byte[] byteTailleValeur;
		int intTailleValeur;

		int intPos = 0;
		while (intPos <= byteTrame.length - 1)
		{
			clsVariable variable = new clsVariable();
			variable.intChamp_Nom = clsConvertion.unsignedToBytes(byteTrame[intPos]);
			intPos++;
			variable.byteChamp_Type = byteTrame[intPos];
			intPos++;
			
			// The top three bits of the type byte extend the name: type byte 0x25 with name byte
			// 44 gives sub-code 1, name 44 + 256 = 300 and type 5.
			int intSous_Type_Code = (clsConvertion.unsignedToBytes(variable.byteChamp_Type)) >> 5;
			if (intSous_Type_Code > 0)
			{
				variable.intChamp_Nom += (intSous_Type_Code * 256);
				// Subtracting (code << 5) keeps the low five bits, the same result as masking with
				// 0x1F.
				variable.byteChamp_Type = (byte)(clsConvertion.unsignedToBytes(variable.byteChamp_Type) - ((clsConvertion.unsignedToBytes(variable.byteChamp_Type) >> 5) << 5));
			}

			
			byteTailleValeur = new byte[2];
			System.arraycopy(byteTrame, intPos, byteTailleValeur, 0, byteTailleValeur.length);

			intTailleValeur = clsConvertion.arrayintToInt(clsConvertion.BytesToUnsignedINT(byteTailleValeur));
			intPos += 2;
			if(intTailleValeur == 0xFFFF)
			{
				byteTailleValeur = new byte[4];
				System.arraycopy(byteTrame, intPos, byteTailleValeur, 0, byteTailleValeur.length);
				intTailleValeur = clsConvertion.bytesToInt(byteTailleValeur);
				intPos += 4;
			}
			if(intTailleValeur > 0)
			{
				variable.byteValeur = new byte[intTailleValeur];
				System.arraycopy(byteTrame, intPos, variable.byteValeur, 0, variable.byteValeur.length);
			}
			else
			{
				variable.byteValeur = new byte[0];
			}
			// A zero length still uses up the name, type and length bytes, so the loop always
			// moves forward.
			intPos += intTailleValeur;
			lstVariable.add(variable);
		}
		return lstVariable;
	}
	/**
	 * Builds {"Commande": header map, "Variable": field map}. The header holds the command's enum
	 * name looked up by the unsigned command type, the communication type number, the signed
	 * command-number byte, the unsigned command type and the frame's total length. Any exception,
	 * including an unknown field type met while converting the fields, makes it return null, and
	 * the reader loop then queues nothing.
	 */
	private static HashMap<String, Object> Convertir_Commande_to_HashMap(int intType_Communication, byte byteNumero_Commande, byte byteType_Commande, ArrayList<clsVariable> lstVariable, Class<?> classeEnumCMD, Class<?> classeEnumVar, int intTotalByte)
	{
		HashMap<String, Object> refReturn_Commande = new HashMap<String, Object>();
		try
		{
			HashMap<Object, Object> refVar_Commande = new HashMap<Object, Object>();
			
			refVar_Commande.put("Commande", clsConvertion.GetName_Enum_index(classeEnumCMD,clsConvertion.unsignedToBytes(byteType_Commande)));
			refVar_Commande.put("Type_Communication", intType_Communication);
			refVar_Commande.put("Numero_Commande", byteNumero_Commande);
			refVar_Commande.put("Type_Commande", clsConvertion.unsignedToBytes(byteType_Commande));
			refVar_Commande.put("TotalByte", intTotalByte);
			
			refReturn_Commande.put("Commande", refVar_Commande);
			refReturn_Commande.put("Variable", Convertir_Variable_to_HashMap(lstVariable,classeEnumVar));
		}
		catch (Exception e)
		{
			refReturn_Commande = null;
			Log.e("SIV",e.toString());
			Log.e("SIV",e.getLocalizedMessage());
		}
		return refReturn_Commande;
	}
	/**
	 * Maps each field number (the int, not the enum name) to a Java value chosen by its type code;
	 * the enum lookup only filters out field numbers that classeEnum does not name. Empty strings
	 * are left out, and a Boolean is true for any non-zero first byte. eSous_Type_Champ values are
	 * field lists in turn, parsed recursively with the same enum, and each occurrence of one field
	 * number is appended to a single ArrayList of maps, e.g. three rows under field 12 give a list
	 * of three maps.
	 */
	private static HashMap<Object, Object> Convertir_Variable_to_HashMap(ArrayList<clsVariable> lstVar, Class<?> classeEnum)
	{
		HashMap<Object, Object> refReturn_Donnees = new HashMap<Object, Object>();
		try
		{
			for (clsVariable refVar : lstVar)
			{
				int intNom = refVar.intChamp_Nom;
				String strField_Name = clsConvertion.GetName_Enum_index(classeEnum, intNom);
				if(strField_Name == null)
				{
					continue;
				}
				switch (eType_Champ.index(refVar.byteChamp_Type))
				{
					case eByte:
						refReturn_Donnees.put(intNom, refVar.byteValeur);
						break;
					case eInteger:
						refReturn_Donnees.put(intNom, clsConvertion.bytesToInt(refVar.byteValeur));
						break;
					case eShort:
						refReturn_Donnees.put(intNom, clsConvertion.bytesToShort(refVar.byteValeur));
						break;
					case eLong:
						refReturn_Donnees.put(intNom, clsConvertion.bytesToLong(refVar.byteValeur));
						break;
					case eDouble:
						refReturn_Donnees.put(intNom, clsConvertion.bytesToDouble(refVar.byteValeur));
						break;
					case eaByte:
						refReturn_Donnees.put(intNom, refVar.byteValeur);
						break;
					case eString:
						if(refVar.byteValeur.length > 0)
						{
							try {
								refReturn_Donnees.put(intNom, new String(refVar.byteValeur, "UTF-8"));
							} catch (UnsupportedEncodingException e) {

								e.printStackTrace();
							}
						}
						break;
					case eBoolean:
						// An eBoolean with an empty value throws ArrayIndexOutOfBoundsException,
						// which the catch below wraps again.
						if(refVar.byteValeur[0] == 0)
						{
							refReturn_Donnees.put(intNom, false);
						}
						else
						{
							refReturn_Donnees.put(intNom, true);
						}
						break;
					case eSingle:
						refReturn_Donnees.put(intNom, clsConvertion.bytesToFloat(refVar.byteValeur));
						break;
					case eDecimal:
						refReturn_Donnees.put(intNom, clsConvertion.ToDecimal(refVar.byteValeur));
						break;
					case eSous_Type_Champ:
						ArrayList<Object> refListe_Donnees = null;
						if(refReturn_Donnees.containsKey(intNom))
						{
							refListe_Donnees = (ArrayList<Object>)refReturn_Donnees.get(intNom);
							refReturn_Donnees.remove(intNom);
						}
						else
						{
							refListe_Donnees = new ArrayList<Object>();
						}
						HashMap<Object, Object> refData = Convertir_Variable_to_HashMap(Extraire_Variable_Packet(refVar.byteValeur),classeEnum);
						refListe_Donnees.add((HashMap<Object, Object>)refData);
						refReturn_Donnees.put(intNom, refListe_Donnees);
						break;
					default:
						// An unknown type code aborts the whole conversion; the catch below wraps
						// it again, and Convertir_Commande_to_HashMap turns that into null.
						throw new RuntimeException("Type de Champ Inconnue lors de la convertion to Dataset");
				}
			}
		}
		catch (RuntimeException e)
		{
			String strErreur = e.getMessage() + ","+e.getLocalizedMessage();
			throw new RuntimeException(strErreur);
		}
		return refReturn_Donnees;
	}
	/**
	 * Returns a new array without the first intCount bytes: 10 bytes shifted by 3 give the last 7,
	 * and a count equal to or beyond the length gives an empty array. The input array is left
	 * unchanged.
	 */
	private static byte[] Deplace_Gauche(byte[] byteArray, int intCount)
	{
		byte[] byteArrayDeplace = null;
		if(intCount >= byteArray.length)
		{
			byteArrayDeplace = new byte[0];
		}
		else
		{
			byteArrayDeplace = new byte[byteArray.length - intCount];
			System.arraycopy(byteArray, intCount, byteArrayDeplace, 0, byteArray.length - intCount);
		}
		return byteArrayDeplace;
	}
	/**
	 * Header-only map for frames that have no command type: "Commande" holds the communication
	 * type's own name, and there is no "Type_Commande" or "Variable" entry.
	 */
	private static HashMap<String, Object> Cree_HashMap_Type_Communication_Sans_Commande(eType_Communication eType_Communication_Actuel, byte byteNumero_Commande, int intTotalByte)
	{
		HashMap<String, Object> refReturn_Commande = new HashMap<String, Object>();

		HashMap<Object, Object> refVar_Commande = new HashMap<Object, Object>();
		
		refVar_Commande.put("Commande", eType_Communication_Actuel.name());
		refVar_Commande.put("Type_Communication", eType_Communication_Actuel.getValue());
		refVar_Commande.put("Numero_Commande", byteNumero_Commande);
		refVar_Commande.put("TotalByte", intTotalByte);
		
		refReturn_Commande.put("Commande", refVar_Commande);
		return refReturn_Commande;
	}
	/**
	 * Same header as Convertir_Commande_to_HashMap but with no "Variable" key, so consumers must
	 * allow that key to be missing. It has no try/catch, so a lookup failure goes straight to the
	 * reader loop instead of giving null.
	 */
	private static HashMap<String, Object> Cree_HashMap_Pour_Commande_Seule(int intType_Communication, byte byteNumero_Commande, byte byteType_Commande, Class<?> classeEnumCMD, int intTotalByte)
	{
		HashMap<String, Object> refReturn_Commande = new HashMap<String, Object>();
		HashMap<Object, Object> refVar_Commande = new HashMap<Object, Object>();

		
		refVar_Commande.put("Commande", clsConvertion.GetName_Enum_index(classeEnumCMD, clsConvertion.unsignedToBytes(byteType_Commande)));
		refVar_Commande.put("Type_Communication", intType_Communication);
		refVar_Commande.put("Numero_Commande", byteNumero_Commande);
		refVar_Commande.put("Type_Commande", clsConvertion.unsignedToBytes(byteType_Commande));
		refVar_Commande.put("TotalByte", intTotalByte);
		
		refReturn_Commande.put("Commande", refVar_Commande);
		return refReturn_Commande;
	}

	public static String Recupere_Nom_Commande(Enum eCommande)
	{
		return eCommande.name();
	}
	/**
	 * The command byte comes from clsConvertion.enumToByte.
	 */
	public static byte[] Genere_Unique_Commande(eType_Communication eTypeCommunication, Enum eCommande)
	{
		return Genere_Unique_Commande(eTypeCommunication, clsConvertion.enumToByte(eCommande));
	}
	/**
	 * A three-byte frame (type, command, 99), which the reader parses in its Commande_Simple case
	 * when the type is Commande_Simple.
	 */
	public static byte[] Genere_Unique_Commande(eType_Communication eTypeCommunication,byte byteCommande)
	{
		byte[] byteReturn_Commande = null;
		
		byteReturn_Commande = new byte[3];
		
		byteReturn_Commande[0] = (byte)eTypeCommunication.getValue();
		byteReturn_Commande[1] = byteCommande;
		byteReturn_Commande[2] = 99;
		
		return byteReturn_Commande;
	}
	/**
	 * Two bytes, the type and then 99, matching the reader's Ping/Pong case.
	 */
	public static byte[] Genere_Ping_Pong(eType_Communication eTypeCommunication)
	{
		byte[] byteReturn_Commande = null;

		byteReturn_Commande = new byte[2];

		byteReturn_Commande[0] = (byte)eTypeCommunication.getValue();
		byteReturn_Commande[1] = 99;

		return byteReturn_Commande;
	}
	/**
	 * Echoes a received command number back; the reader's Confirmation_Commande_Recu case puts it
	 * in "Numero_Commande".
	 */
	public static byte[] Genere_Confirmation_Commande_Recu(byte byteCommande_Recu)
	{
		byte[] byteReturn_Commande = null;

		byteReturn_Commande = new byte[3];

		byteReturn_Commande[0] = (byte)eType_Communication.Confirmation_Commande_Recu.getValue();
		byteReturn_Commande[1] = byteCommande_Recu;
		byteReturn_Commande[2] = 99;

		return byteReturn_Commande;
	}
	/**
	 * Packs a status into a fixed 16-byte frame: byte 0 type, bytes 1-4 time of day plus flags,
	 * byte 5 speed, bytes 6-8 the user code, door, alarm and voltage bits, bytes 9-11 dbNordSud,
	 * bytes 12-14 dbEstOuest, byte 15 sign flags. Out-of-range inputs are clamped, not rejected,
	 * and no 99 end byte is added. A null calendar sends time 0 with both parity flags at 0.
	 */
	public static byte[] Genere_Statut_Vehicule(Calendar refCalendar, int intStatut_Vehicule, int intVitesse, int intCodeUsager, int intVoltage, boolean blnAlarme, int intPorte, double dbNordSud, double dbEstOuest)
	{
		int intTemp;
		int intTemp2;
		int intPaire;

		boolean blnNegatifNordSud = false;
		boolean blnNegatifEstOuest = false;

		byte[] byteReturn_Commande_Temp = new byte[16];

		byteReturn_Commande_Temp[0] = (byte)eType_Communication.Dernier_Statut_Vehicule.getValue();


		if(refCalendar == null)
		{
			intTemp = 0;
			intTemp2 = 0;
			intPaire = 0;
		}
		else
		{
			intTemp = Integer.parseInt(objDate_Format.format(refCalendar.getTime()));
			// Calendar.MONTH counts from 0, hence the +1: March (2) becomes 3, which is odd, so
			// the flag is 0; April becomes 4, flag 1. Only the parity of month and day is sent,
			// never their values.
			if ((refCalendar.get(Calendar.MONTH)+1) % 2 == 0)
			{
				intPaire = 1;
			}
			else
			{
				intPaire = 0;
			}
			if ((refCalendar.get(Calendar.DAY_OF_MONTH)) % 2 == 0)
			{
				intTemp2 = 1;
			}
			else
			{
				intTemp2 = 0;
			}
		}
		byte[] byteTemp = clsConvertion.intToBytes(intTemp);	

		// The status has two bits, so any value above 3 is sent as 3.
		if(intStatut_Vehicule > 3)
		{
			intStatut_Vehicule = 3;
		}
		if(intStatut_Vehicule == 3)
		{
			// Status goes into bits 7-6 (0xC0 is 3 << 6), month parity into bit 5 and day parity
			// into bit 4 of byteTemp[3]; status 2 with an even month and an odd day adds 0x80 +
			// 0x20 = 0xA0. The time value never exceeds 235959999, which is below 2^28.
			byteTemp[3] = (byte)((intPaire << 5) + 0xC0 + (intTemp2 << 4) + byteTemp[3]);
		}
		else
		{
			byteTemp[3] = (byte)((intStatut_Vehicule << 6) + (intPaire << 5) + (intTemp2 << 4) + byteTemp[3]);
		}
		System.arraycopy(byteTemp, 0, byteReturn_Commande_Temp, 1, 4);

		if(intVitesse > 0xFF)
		{
			intVitesse = 0xFF;
		}
		byteTemp = clsConvertion.intToBytes(intVitesse);		
		System.arraycopy(byteTemp, 0, byteReturn_Commande_Temp, 5, 1);	

		// Code usager, porte (2 bits), alarme (1 bit) et voltage (12 bits) sur 3 octets
		String strTemp = clsUtils.String_LeftFill("000000000", Integer.toBinaryString(intCodeUsager));

		// Each clamp keeps its part within its bit width: 12 bits for voltage (maximum 4095) and 2
		// bits for the door (maximum 3).
		if(intVoltage > 0xFFF)
		{
			intVoltage = 0xFFF;
		}

		if(intPorte > 0x3)
		{
			intPorte = 0x3;
		}

		String strVoltage = clsUtils.String_LeftFill("000000000000", Integer.toBinaryString(intVoltage));

		String strPorte = clsUtils.String_LeftFill("00", Integer.toBinaryString(intPorte));

		String strAlarme;
		if(blnAlarme)
		{
			strAlarme = "1";
		}
		else
		{
			strAlarme = "0";
		}

		// 9 + 2 + 1 + 12 = 24 bit characters, passed to getByteByString, with the first three
		// resulting bytes copied to offsets 6-8. Each part is left-filled to its template width,
		// so code 5, door 1, alarm on and voltage 100 give 000000101 01 1 000001100100.
		strTemp = strTemp + strPorte + strAlarme + strVoltage;

		byteTemp = clsUtils.getByteByString(strTemp);
		System.arraycopy(byteTemp, 0, byteReturn_Commande_Temp, 6, 3);		

		// Only the magnitude is encoded and the sign goes into byte 15: -45.5 is sent as 4550000
		// with the sign flag set.
		if(dbNordSud < 0)
		{
			blnNegatifNordSud = true;
			dbNordSud = dbNordSud * - 1;
		}

		byteTemp = clsConvertion.intToBytes((int) (dbNordSud * 100000));
		System.arraycopy(byteTemp, 0, byteReturn_Commande_Temp, 9, 3);		

		if(dbEstOuest < 0)
		{
			blnNegatifEstOuest = true;
			dbEstOuest = dbEstOuest * - 1;
		}

		// Values above 167.7 are capped at 16770000, which keeps the figure within three bytes
		// (maximum 16777215).
		byteTemp = clsConvertion.intToBytes(dbEstOuest > 167.7 ? 16770000 : (int) (dbEstOuest * 100000));
		System.arraycopy(byteTemp, 0, byteReturn_Commande_Temp, 12, 3);	

		// Bit 4 marks dbNordSud negative and bit 5 marks dbEstOuest negative, and the low nibble
		// is always 0xF: both negative give 0x3F, neither gives 0x0F.
		byteReturn_Commande_Temp[15] = (byte)(((blnNegatifNordSud ? 1 : 0) << 4) + ((blnNegatifEstOuest ? 1 : 0) << 5));
		byteReturn_Commande_Temp[15] += 0xF;

		return byteReturn_Commande_Temp;
	}
	/**
	 * Older status layout: type byte, then dbLongitude x 1000 and dbLatitude x 1000 as floats,
	 * then one byte each for the E nibbles, supercap, mode/charger, speed and a zero, ending with
	 * 99. Offsets are computed from the lengths of the float byte arrays, not fixed.
	 */
	public static byte[] Genere_Statut_Vehicule_Legacy_20170205(double dbLongitude, double dbLatitude, int intE1E0, int intE3E2, int intSupercap, int intMode, int intChargeur, int intVitesse, boolean blnAlarme)
	{
		byte[] byteLongitude = clsConvertion.floatToBytes((float)(dbLongitude * 1000));
		byte[] byteLatitude = clsConvertion.floatToBytes((float)(dbLatitude * 1000));

		byte[] byteReturn_Commande_Temp = new byte[byteLongitude.length + byteLatitude.length + 2 + 1 + 1 + 1 + 1 + 1];

		byteReturn_Commande_Temp[0] = (byte)eType_Communication.Dernier_Statut_Vehicule_Legacy_20170205.getValue();

		System.arraycopy(byteLongitude, 0, byteReturn_Commande_Temp, 1, byteLongitude.length);
		System.arraycopy(byteLatitude, 0, byteReturn_Commande_Temp, 1 + byteLongitude.length, byteLatitude.length);

		byte byteE3E2;
		byte byteE1E0;

		if(intE1E0 > 15)
		{
			intE1E0 = 15;
		}
		// Whatever the local names say, intE1E0 goes into the high nibble and intE3E2 into the low
		// one, each clamped to 15: 2 and 5 give 0x25.
		byteE3E2 = (byte)intE1E0;
		byteE3E2 = (byte)(byteE3E2 << 4);

		if(intE3E2 > 15)
		{
			intE3E2 = 15;
		}
		byteE1E0 = (byte)intE3E2;
		byteReturn_Commande_Temp[1 + byteLongitude.length + byteLatitude.length] = (byte)(byteE3E2 + byteE1E0);



		byte[] byteTemp = clsConvertion.intToBytes((intSupercap > 255 ? 255 : intSupercap));
		System.arraycopy(byteTemp, 0, byteReturn_Commande_Temp, 2 + byteLongitude.length + byteLatitude.length,1);


		byte byteMode;
		byte byteChargeur;
		byte byteDerniere_Position;

		if(intMode > 7)
		{
			intMode = 7;
		}
		byteMode = (byte)intMode;
		// Mode in bits 7-5, charger in bits 3-2 (forced to 2 when blnAlarme is set), last-position
		// bits left at 0: mode 3 with charger 1 gives 0x60 + 0x04 = 0x64.
		byteMode = (byte)(byteMode << 5);

		if (blnAlarme)
		{
			byteChargeur = (byte)0x2;            
		}
		else
		{
			byteChargeur = (byte)intChargeur;
		}
		byteChargeur = (byte)(byteChargeur << 2);

		byteDerniere_Position = (byte)0x0;

		byteReturn_Commande_Temp[3 + byteLongitude.length + byteLatitude.length] = (byte)(byteMode + byteChargeur + byteDerniere_Position);




		if(intVitesse > 255)
		{
			intVitesse = 255;
		}
		byteReturn_Commande_Temp[4 + byteLongitude.length + byteLatitude.length] = (byte)intVitesse;

		// A constant zero byte comes before the 99 end byte.
		byteReturn_Commande_Temp[5 + byteLongitude.length + byteLatitude.length] = (byte)0;


		byteReturn_Commande_Temp[6 + byteLongitude.length + byteLatitude.length] = (byte)99;
		return byteReturn_Commande_Temp;
	}
	/**
	 * Returns the counter's current value and then increments it, going back to 1 once the counter
	 * is above 250, giving ..., 249, 250, 1, 2. A counter that starts at 0 hands out 0 once. The
	 * lock is the RefObject itself, so every caller must share the same instance.
	 */
	public static byte Trouve_Prochain_Numero_Commande(RefObject<Integer> refCompteur_Commande)
	{
		synchronized (refCompteur_Commande)
		{
			if (refCompteur_Commande.value > 250)
			{
				refCompteur_Commande.value = 1;
			}
			byte byteNumero_Commande = (byte)((int)(refCompteur_Commande.value));
			refCompteur_Commande.value++;
			
			return byteNumero_Commande;
		}
	}

	//------------- Gestion des fonctions de Génération des Packets -----------------
	private int m_intNomPacket_Enum;
	/**
	 * Starts as the first eType_Communication constant until populateCommande sets it;
	 * Genere_Packet_General may switch it to the matching _GZip type.
	 */
	private eType_Communication m_eTypePacket = eType_Communication.values()[0];
	/**
	 * Fields in the order they were added; Genere_Packet_General encodes them in this order.
	 */
	private ArrayList<clsVariable> m_lstVariable = new ArrayList<clsVariable>();
	private byte[] m_bytePacket_Brut = new byte[0];
	
	/**
	 * The array is stored as given, not copied, so changes made to it before generation change the
	 * output.
	 */
	private void addValue_Byte(Enum objVar, byte[] arvalue, byte pbyteType_Champ)
	{
		clsVariable variable = new clsVariable();
		variable.intChamp_Nom = (int)clsConvertion.GetValue_Enum(objVar);
		variable.byteValeur = arvalue;
		variable.byteChamp_Type = pbyteType_Champ;
		m_lstVariable.add(variable);
	}
	/**
	 * Sent as the UTF-8 bytes of Time.toString(), typed eString.
	 */
	public void addVariable(Enum objVar, Time value)
	{
		try
		{
			addValue_Byte(objVar, value.toString().getBytes("UTF-8"),(byte)eType_Champ.eString.getValue());
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * A null or empty string adds no field at all, which matches the reader, where an empty
	 * eString is also left out.
	 */
	public void addVariable(Enum objVar, String value)
	{
		try
		{
			if(value == null || value.isEmpty())
			{
				return;
			}
			addValue_Byte(objVar, value.getBytes("UTF-8"),(byte)eType_Champ.eString.getValue());
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}
	public void addVariable(Enum objVar, float value)
	{
		addValue_Byte(objVar, clsConvertion.floatToBytes(value), (byte)eType_Champ.eSingle.getValue());
	}
	public void addVariable(Enum objVar, long value)
	{
		addValue_Byte(objVar, clsConvertion.longToBytes(value), (byte)eType_Champ.eLong.getValue());
	}
	/**
	 * One byte, 1 or 0; the reader treats any non-zero first byte as true.
	 */
	public void addVariable(Enum objVar, boolean value)
	{
		byte[] byteTemp = new byte[1];
		if(value)
		{
			byteTemp[0] = 1;
		}
		else
		{
			byteTemp[0] = 0;
		}
		addValue_Byte(objVar, byteTemp, (byte)eType_Champ.eBoolean.getValue());
	}
	public void addVariable(Enum objVar, byte value)
	{
		byte[] byteTemp = new byte[1];
		byteTemp[0] = value;
		addValue_Byte(objVar, byteTemp, (byte)eType_Champ.eByte.getValue());
	}
	public void addVariable(Enum objVar, double value)
	{
		addValue_Byte(objVar, clsConvertion.doubleToBytes(value), (byte)eType_Champ.eDouble.getValue());
	}
	public void addVariable(Enum objVar, BigDecimal value)
	{
		addValue_Byte(objVar, clsConvertion.decimaltobyte(value), (byte)eType_Champ.eDecimal.getValue());
	}
	public void addVariable(Enum objVar, int value)
	{
		addValue_Byte(objVar, clsConvertion.intToBytes(value), (byte)eType_Champ.eInteger.getValue());
	}
	public void addVariable(Enum objVar, short value)
	{
		addValue_Byte(objVar, clsConvertion.shortToBytes(value), (byte)eType_Champ.eShort.getValue());
	}
	/**
	 * Typed eByte; the reader returns both eByte and eaByte values as the raw array.
	 */
	public void addVariable(Enum objVar, byte[] bytevalue)
	{
		addValue_Byte(objVar, bytevalue, (byte)eType_Champ.eByte.getValue());
	}
	public void addVariable(Enum objVar, byte[] bytevalue, eType_Champ eType)
	{
		addValue_Byte(objVar, bytevalue, (byte)eType.getValue());
	}
	
	/**
	 * Finds the communication type from the command enum's class: eListe_Commande_SEV gives "SEV",
	 * which is matched exactly against the eType_Communication names. Throws when no name matches;
	 * otherwise it resets the builder through populateCommande.
	 */
	public void populateCommande2(Enum objCommande)
	{
		try
		{
			String strCMD = objCommande.getDeclaringClass().getSimpleName().replace("eListe_Commande_", "");
			eType_Communication eMessage = null;
			
			for(eType_Communication eMessageRecherche : eType_Communication.values())
			{
				if(strCMD.equals(eMessageRecherche.name()))
				{
					eMessage = eMessageRecherche;
					break;
				}
			}
			if(eMessage == null)
			{
				throw new RuntimeException("Erreur dans le poulatelistedonnee automatique!");
			}
			populateCommande(eMessage,objCommande);
		}
		catch (RuntimeException e)
		{
			throw new RuntimeException(e);
		}
	}
	/**
	 * Any exception from GetValue_Enum is swallowed, leaving the previous type, command and fields
	 * in place.
	 */
	public void populateCommande(eType_Communication eType,Enum objCommande)
	{
		try
		{
			populateCommande(eType,clsConvertion.GetValue_Enum(objCommande));
		}
		catch (Exception e) 
		{
			
		}
	}
	/**
	 * Starts a new packet. It must come before the addVariable calls, because it discards any
	 * fields added so far.
	 */
	public void populateCommande(eType_Communication eType,int intCommande)
	{
		m_eTypePacket = eType;
		m_intNomPacket_Enum = intCommande;
		
		m_lstVariable = new ArrayList<clsVariable>();
		m_bytePacket_Brut = new byte[0];
	}
	public byte[] Genere_Byte_Liste_Variable(clsVariable lstVar)
	{
		return Genere_Byte_Liste_Variable(lstVar,null);
	}
	/**
	 * Returns a new array holding bytePacket followed by one encoded field: name low byte, type
	 * byte with the name's high bits in its top three bits, length, value. Field 300 of type 5 is
	 * written as 44 and then 0x25. Values of 60000 bytes or more use 0xFF 0xFF plus a 4-byte
	 * length, shorter ones a 2-byte length. Extraire_Variable_Packet reverses this.
	 */
	public byte[] Genere_Byte_Liste_Variable(clsVariable lstVar, byte[] bytePacket)
	{
		int intOffset = 0;
		
		if(bytePacket == null)
		{
			bytePacket = new byte[0];
		}
		else
		{
			if(bytePacket.length == 0)
			{
				intOffset = 0;
			}
			else
			{
				intOffset = bytePacket.length;
			}
		}
		int intTempo = 0;
		byte[] byteTempo;
		
		byte[] byte2 = null;
		
		if(lstVar.byteValeur.length >= 60000){
			// 2 octets nom/type + 6 octets de taille + le contenu
			byte2 = new byte[bytePacket.length + 6 + 2 + lstVar.byteValeur.length];
		}
		else{
			// 2 octets nom/type + 2 octets de taille + le contenu
			byte2 = new byte[bytePacket.length + 2 + 2 + lstVar.byteValeur.length];
		}
		
		if(bytePacket != null)
		{
			System.arraycopy(bytePacket, 0, byte2, 0, Math.min(bytePacket.length, byte2.length));
		}

		// Names up to 2047 fit, because the quotient by 256 must fit in the three bits above the
		// five-bit type.
		if(lstVar.intChamp_Nom > 255)
		{
			intTempo = (int)(Math.floor(lstVar.intChamp_Nom/256));
			byte2[intOffset] = (byte)(lstVar.intChamp_Nom - (intTempo * 256));
		}
		else
		{
			intTempo = 0;
			byte2[intOffset] = (byte)lstVar.intChamp_Nom;
		}
		if(intTempo == 0)
		{
			byte2[intOffset + 1] = lstVar.byteChamp_Type;
		}
		else
		{
			byte2[intOffset + 1] = (byte)((intTempo << 5) + lstVar.byteChamp_Type);
		}
		intOffset += 2;
		
		if(lstVar.byteValeur.length >= 60000){ //plus de 60000 à gérer
			
			byteTempo = clsConvertion.intToBytes(lstVar.byteValeur.length);
			byte2[intOffset] = (byte)255;
			byte2[intOffset+1] = (byte)255;
			byte2[intOffset+2] = (byte)byteTempo[0];
			byte2[intOffset+3] = (byte)byteTempo[1];
			byte2[intOffset+4] = (byte)byteTempo[2];
			byte2[intOffset+5] = (byte)byteTempo[3];
			intOffset += 6;
		}
		else{
			// A length such as 40000 becomes a negative short, but its 16 bits are unchanged and
			// the reader takes them as unsigned.
			byteTempo = clsConvertion.shortToBytes((short)lstVar.byteValeur.length);
			byte2[intOffset] = byteTempo[0];
			byte2[intOffset+1] = byteTempo[1];
			intOffset += 2;
		}
		System.arraycopy(lstVar.byteValeur, 0, byte2, intOffset, lstVar.byteValeur.length);
		return byte2;
	}
	public byte[] Genere_Packet_General(int iSaved) throws IOException
	{
		return Genere_Packet_General((byte)iSaved);
	}
	public byte[] Genere_Packet_General(int iSaved, boolean blnCompression) throws IOException
	{
		return Genere_Packet_General((byte)iSaved, blnCompression);
	}
	/**
	 * true sends 1 and false sends 0, in the byte the reader reads as Numero_Commande.
	 */
	public byte[] Genere_Packet_General(boolean blnSaved, boolean blnCompression) throws IOException
	{
		if(!blnSaved)
		{
			return Genere_Packet_General((byte)0,blnCompression);
		}
		else
		{
			return Genere_Packet_General((byte)1,blnCompression);
		}
	}
	public byte[] Genere_Packet_General(byte bySaved) throws IOException
	{
		return Genere_Packet_General(bySaved,false);
	}
	/**
	 * Encodes all fields, optionally compresses them, and splits the result into chunks of up to
	 * 60000 bytes, each written as type, bySaved, command number, 2-byte chunk length, chunk and
	 * end byte; bySaved sits where Verifier_Packet reads the command number. Compression is kept
	 * only when the encoded fields are at least 140 bytes, the result is no larger, and a constant
	 * named type + "_GZip" exists. m_eTypePacket then stays on that _GZip type until
	 * populateCommande runs again.
	 */
	public byte[] Genere_Packet_General(byte bySaved, boolean blnCompression) throws IOException
	{
		byte[] byteVar = new byte[0];
		byte[] bytePacket = new byte[0];

		try
		{
			for(clsVariable objVar : m_lstVariable)
			{
				
				bytePacket = Genere_Byte_Liste_Variable(objVar, bytePacket);
				
			}
			if(blnCompression)
			{
				if(bytePacket.length >= 140)
				{
					byte[] byteTemp = clsConvertion.byte_Compress(bytePacket);
					
					if(byteTemp.length <= bytePacket.length)
					{
						try
						{
							// Données compressées envoyées seulement si un type _GZip correspondant existe
							for (eType_Communication e2 : eType_Communication.values())  
							{
								// Names are compared case-insensitively; if none matches, the
								// uncompressed bytes and the plain type are kept.
								if(e2.toString().toUpperCase().equals(((m_eTypePacket.toString()) + "_GZip").toUpperCase()))
								{
									m_eTypePacket = e2;
									bytePacket = byteTemp;
									break;
								}
							}
						}
						catch(RuntimeException e)
						{
						}
					}
				}
			}

			// The chunk count is length / 60000 + 1, so an exact multiple gets an extra empty
			// chunk: 60000 bytes give chunks of 60000 and 0. The buffer size works out to 6
			// framing bytes per chunk plus the data, so 100 bytes give 106.
			int intTotalPaquet = (int) ((bytePacket.length / 60000) + 1);
			int intBytesRestant = bytePacket.length;
			int intPosition_Trame_Depart_Pour_Nombre_Total_Bytes = (intTotalPaquet * 1);
			int intNombreBytesTotal = (intTotalPaquet * 2);
			int intEnvoyer = 0;
			byte[] byteTemp;
			
			byteTemp = new byte[intPosition_Trame_Depart_Pour_Nombre_Total_Bytes + intNombreBytesTotal + intNombreBytesTotal + bytePacket.length + intPosition_Trame_Depart_Pour_Nombre_Total_Bytes];

			System.arraycopy(byteVar, 0, byteTemp, 0,Math.min(byteVar.length, byteTemp.length));

			int intTakeLength = 0;

			int intOffset = 0;
			for(int intPaquet = 0;intPaquet < intTotalPaquet; intPaquet++)
			{
				
				byteTemp[intOffset] = (byte)m_eTypePacket.getValue();
				intOffset++;
				byteTemp[intOffset] = bySaved;
				intOffset++;
				// Only the low byte of m_intNomPacket_Enum is sent, matching the one-byte command
				// type that the reader expects.
				byteTemp[intOffset] = (byte)m_intNomPacket_Enum;
				intOffset++;
				// 60000 written as a short keeps its 16 bits (0xEA60), and the reader reads them
				// back as 60000.
				byte[] byteBytesRestant = clsConvertion.shortToBytes((short)(intBytesRestant <= 60000 ? intBytesRestant : 60000));
				System.arraycopy(byteBytesRestant, 0, byteTemp, intOffset, 2);
				intOffset += 2;
				if(intBytesRestant <= 60000)
				{
					intTakeLength = intBytesRestant;
				}
				else
				{
					intTakeLength = 60000;
				}
				
				System.arraycopy(bytePacket, intEnvoyer, byteTemp, intOffset, intTakeLength);
				intOffset += intTakeLength;
				intBytesRestant = intBytesRestant - intTakeLength;
				
				// 'b' : un autre paquet suit, 'c' : dernier paquet
				if((intPaquet + 1) < intTotalPaquet)
				{
					byteTemp[intOffset] = (byte)'b';
				}
				else
				{
					// 'c' is byte 99, the end value that Verifier_Packet accepts as a complete
					// frame.
					byteTemp[intOffset]  = (byte)'c';
				}
				intOffset++;
				intEnvoyer = intEnvoyer + intTakeLength;
			}
			return byteTemp;
		}
		catch (RuntimeException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new IOException(e);
		}
	}
	/**
	 * Encodes the fields only, with no header, chunking or compression; the result has the layout
	 * Extraire_Variable_Packet parses, which is also the form the reader expects inside an
	 * eSous_Type_Champ value.
	 */
	public byte[] Genere_Packet_Seul()
	{
		byte[] byteReturn = new byte[0];

		try
		{
			for(clsVariable objVar : m_lstVariable)
			{
				byteReturn = Genere_Byte_Liste_Variable(objVar, byteReturn);

			}
		}
		catch (RuntimeException e)
		{
			// Wrapped again with only the message, so the original stack trace is lost.
			throw new RuntimeException(e.getMessage());
		}
		return byteReturn;
	}
}
