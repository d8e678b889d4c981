/*
 * Routes decoded server messages to the client's feature handlers. Each Interpreteur_ method
 * receives a header map and a variable map. It reads the Integer under "Type_Commande" through its
 * own family's enum index(), logs the command, and switches to a static module call or to a method
 * on a global object held by objGlobal. Several families also read a Byte "Numero_Commande" from
 * the header, pass it to handlers, or echo it back with Envoi_Confirmation_Comm_Serveur. An
 * unmatched command is answered with a Commande_Simple/Commande_Inconnue packet through
 * Envoi_Donnees and then logged, and a RuntimeException from any step is logged with Log_Erreur
 * rather than passed to the caller.
 */
package jalnora.SIV.Communication_Serveur;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsComm_Packet;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Authentification;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Carte_Credit;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Comm_Serveur;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Debug;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_General_CMD;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Mode_Imprimante;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Repartition;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_SEV;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Simple;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_TCT;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Transport_Adapte;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Transport_Medical;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_General_CMD;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eType_Communication;
import jalnora.SIV.Extends.clsAppel;
import jalnora.SIV.Module.modAuthentification;
import jalnora.SIV.Module.modDebug;
import jalnora.SIV.Module.modInformation_Accrochage;
import jalnora.SIV.Module.modMenu_Demarrer;
import jalnora.SIV.Module.modPrincipal;
import jalnora.SIV.Module.modRepartition;
import jalnora.SIV.Module.modTransport_Adapte;
import jalnora.SIV.Module.modTransport_Collectif;
import jalnora.SIV.Module.modTransport_Medical;
import jalnora.SIV.objGlobal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Envoi_Donnees and Envoi_Confirmation_Comm_Serveur are called unqualified and are not declared
 * here, so they come from the base class. The class declares no fields; every method works only
 * from its two map arguments, the enums and the objects reachable through objGlobal.
 */
public class clsCommunication_Interpreteur extends clsCommunication_Commande_Envoi
{
	/**
	 * Handles authentication replies. "Type_Commande" must hold an Integer; any other boxed type
	 * fails the cast with ClassCastException. That exception is swallowed in the log step and
	 * thrown again at the switch, where the outer catch logs it.
	 */
	public void Interpreteur_Authentification(final HashMap hmEntete, final HashMap hmVariable)
	{
		// A null header returns here before any logging or reply, so the server gets no
		// Commande_Inconnue for it.
		if (hmEntete == null)
			return;
		try
		{
			// The log line is tried twice: first with both enum names, then with only the
			// communication type if the command lookup or its name() fails. If both fail, nothing
			// is logged and dispatch still goes on.
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Authentification.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			// If index() yields null for the value, switching on it throws NullPointerException.
			// That skips the default branch, so no Commande_Inconnue is sent, and the exception
			// ends in the outer catch.
			switch (eListe_Commande_Authentification.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Authentification_OK:
				{
					// A success that carries no variables is dropped silently: no handler call and
					// no reply to the server.
					if (hmVariable != null && hmVariable.size() > 0)
					{
						modAuthentification.Authentification_OK(hmEntete, hmVariable);
					}

					break;
				}

				case Authentification_Echec:
				{
					// A failure is forwarded even when hmVariable is null or empty; the handler
					// receives both maps exactly as given.
					modAuthentification.Authentification_Echec(hmEntete, hmVariable);
					break;
				}

				case Authentification_Echec_HID:
				{
					// The three HID failure cases pass nothing to their handlers; whatever the
					// variables hold is ignored.
					modAuthentification.Authentification_Echec_HID();
					break;
				}

				case Authentification_Echec_HID_CodeEpuise:
				{
					modAuthentification.Authentification_Echec_HID_CodeEpuise();
					break;
				}

				case Authentification_Echec_HID_CodeErrone:
				{
					modAuthentification.Authentification_Echec_HID_CodeErrone();
					break;
				}

				default:
				{
					// Any command of this family not listed above is reported back as
					// Commande_Inconnue before it is logged, so the reply goes out even if the
					// logging below fails.
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					// The logging of the unknown type has its own try so that a second lookup
					// failure cannot reach the outer catch. The reply has already been sent at
					// that point, and the failure is swallowed without any entry.
					try
					{
						// The Inconnue branch and the other branch differ only in the text layout
						// of the log entry; neither changes what was sent.
						if (eListe_Commande_Authentification.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_Authentification.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Authentification.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_Authentification.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Authentification.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			// Only RuntimeException is caught. print_StackTrace formats the trace, and Log_Erreur
			// receives it with the message. An Error thrown by a handler still reaches the caller.
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Debug requests are not switched on: every command of this family goes to modDebug with both
	 * maps, and no unknown-command reply is ever sent from here. This method has no null test on
	 * the header. A null header makes both log attempts fail quietly and is then passed to
	 * modDebug as it is.
	 */
	public void Interpreteur_Debug(final HashMap hmEntete, final HashMap hmVariable)
	{
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Debug.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			// Dispatch runs after logging whatever the command value is, including values the
			// debug enum cannot name.
			modDebug.Arriver_Demande_Debug(hmEntete, hmVariable);
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles events pushed by the server: new calls and sequences, modifications, messages, call
	 * cancellation and status. Most cases give their handler the command number read from the
	 * header instead of the header itself.
	 */
	public void Interpreteur_Comm_Serveur(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Comm_Serveur.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			// The number is read before the switch. A header without a Byte under
			// "Numero_Commande" throws here, either NullPointerException on unboxing or
			// ClassCastException, and the outer catch ends the method. For example, a header
			// holding only Type_Communication and Type_Commande is logged as a command, then
			// logged as an error, and gets no handler call, no Commande_Inconnue and no
			// acknowledgement. The value is final so the anonymous Runnable below can capture it.
			final byte byteNumero_Commande = ((Byte)hmEntete.get("Numero_Commande")).byteValue();

			switch (eListe_Commande_Comm_Serveur.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Ajout_Appel_Repartition:
				{
					// The null test repeats the guard at the top and is always true here. What
					// decides is a non-empty header and an hmVariable that is non-null and
					// non-empty; otherwise the event is dropped without a reply.
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modRepartition.Arriver_Envoi_Ajout_Appel_Repartition(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Ajout_Appel:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modRepartition.Arriver_Envoi_Ajout_Appel(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Ajout_Sequence:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// Sequence additions and TA modifications both go to
							// modTransport_Adapte, while a TM modification goes to
							// modTransport_Medical. Each receives the command number and the
							// variables.
							modTransport_Adapte.Arriver_Envoi_Ajout_Sequence(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Ajout_TransportCollectif:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modTransport_Collectif.Arriver_Envoi_Ajout_TransportCollectif(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Event_Modification_TA:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modTransport_Adapte.Arriver_Event_Modification_TA(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Event_Modification_TM:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modTransport_Medical.Arriver_Event_Modification(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Ajout_Message:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// The message handler runs on a new thread named "Arriver_Message", so
							// this method returns without waiting for it. The thread reads the
							// same map object the caller passed, through the captured final
							// hmVariable.
							final Thread thread = new Thread(new Runnable()
							{
								public void run()
								{
									modPrincipal.Arriver_Message(byteNumero_Commande, hmVariable);
								}
							});
							thread.setName("Arriver_Message");
							thread.start();
						}
					}

					break;
				}

				case Arriver_Message_Custom:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// Custom and TA messages are handled on the calling thread, unlike
							// Ajout_Message above.
							modPrincipal.Arriver_Message_Custom(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Arriver_Message_TA:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modTransport_Adapte.Arriver_Message_TA(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Message_Bienvenue:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// The welcome message is only acknowledged, and its variables must be
							// non-empty although they are not read. The acknowledgement goes
							// through the global connection object g_objCommunication_Serveur, not
							// through the inherited method that the credit-card and SEV families
							// call.
							objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);
						}
					}

					break;
				}

				case Fin_Demande_Assistance:
				{
					// Ends the assistance request using only the command number; the variable maps
					// are not checked or used.
					modMenu_Demarrer.Arriver_Fin_Demande_Assistance(byteNumero_Commande);
					break;
				}

				case Annulation_Appel:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modRepartition.Arriver_Annulation_Appel(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Rappel_Appel:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modRepartition.Arriver_Rappel_Appel(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Confirmation_Montant_Appel:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modRepartition.Arriver_Confirmation_Montant_Appel(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				case Statut_Appel_Telephonique:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// Phone-call status goes to the global objAppel instance rather than
							// to a static module method.
							objGlobal.objAppel.Arriver_Statut_Appel_Telephonique(byteNumero_Commande, hmVariable);
						}
					}

					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_Comm_Serveur.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_Comm_Serveur.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Comm_Serveur.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_Comm_Serveur.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Comm_Serveur.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					// In this family an unknown event is answered with Commande_Inconnue and also
					// acknowledged with its command number. The other families' default branches
					// send only the Commande_Inconnue reply.
					objGlobal.g_objCommunication_Serveur.Envoi_Confirmation_Comm_Serveur(byteNumero_Commande);

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles simple commands. The two notice types are accepted without action, and anything else
	 * in this family is answered with Commande_Inconnue.
	 */
	public void Interpreteur_Commande_Simple(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Simple.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			switch (eListe_Commande_Simple.index((Integer)hmEntete.get("Type_Commande")))
			{
				// Breaking here keeps an incoming Commande_Inconnue out of the default branch,
				// which would otherwise answer it with another Commande_Inconnue.
				case Commande_Inconnue:
				{
					break;
				}

				case Type_Communication_Inconnue:
				{
					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_Simple.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_Simple.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Simple.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_Simple.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Simple.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles adapted-transport replies. Sequences, the day's sequence list and automatic
	 * assignment go to modTransport_Adapte, along with the door-cancel notices.
	 */
	public void Interpreteur_Transport_Adapte(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Transport_Adapte.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			// Read before the switch although only Retourne_Sequence uses it, so a header missing
			// "Numero_Commande" aborts every case of this family, including the door notices.
			final byte byteValue = ((Byte)hmEntete.get("Numero_Commande")).byteValue();

			switch (eListe_Commande_Transport_Adapte.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Retourne_Sequence:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modTransport_Adapte.Arriver_Sequence(byteValue, hmVariable);
						}
					}

					break;
				}

				case Retourne_Sequence_Journee:
				{
					// The day's sequence list is forwarded without any check, so a null or empty
					// variable map still reaches the handler.
					modTransport_Adapte.Arriver_Sequence_Journee(hmEntete, hmVariable);
					break;
				}

				case Retourne_Assignation_Automatique:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// Automatic assignment receives the whole header instead of the
							// command number.
							modTransport_Adapte.Arriver_Assignation_Automatique(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Envoi_Message_OK_Cancelle_Porte:
				{
					// Both door-cancel outcomes call handlers without arguments; nothing from the
					// message is passed.
					modTransport_Adapte.Arriver_Message_OK_Cancelle_Porte();
					break;
				}

				case Envoi_Message_Timeout_Cancelle_Porte:
				{
					modTransport_Adapte.Arriver_Message_Timeout_Cancelle_Porte();
					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_Transport_Adapte.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_Transport_Adapte.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Transport_Adapte.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_Transport_Adapte.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Transport_Adapte.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles medical-transport replies. No command number is read, so these cases still work on a
	 * header that lacks "Numero_Commande".
	 */
	public void Interpreteur_Transport_Medical(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Transport_Medical.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			switch (eListe_Commande_Transport_Medical.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Retourne_Route_Journee:
				{
					// Both route cases pass the maps unchecked; emptiness is left to
					// modTransport_Medical.
					modTransport_Medical.Arrive_Liste_Route_Journee(hmEntete, hmVariable);
					break;
				}

				case Retourne_Route:
				{
					modTransport_Medical.Arrive_Route(hmEntete, hmVariable);
					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_Transport_Medical.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_Transport_Medical.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Transport_Medical.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_Transport_Medical.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Transport_Medical.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles collective-transport replies. Trip and price results go to the global objTCT or
	 * objTCA instances, while the day's trip list and member-card information go to static methods
	 * of modTransport_Collectif.
	 */
	public void Interpreteur_TCT(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_TCT.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			switch (eListe_Commande_TCT.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Retourne_Trajet:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objTCT.Arrivee_Trajet_TCT(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retourne_Trajet_TCA:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objTCA.Arrivee_Trajet(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retourne_Liste_Trajet_Journee:
				{
					// The day's trip list is forwarded with no check, so an empty day can reach
					// the handler with a null or empty variable map.
					modTransport_Collectif.Arrivee_Liste_TC_Trajet_Journee(hmEntete, hmVariable);
					break;
				}

				case Retourne_Demande_Information_Carte_Membre:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modTransport_Collectif.Arrivee_Demande_Information_Carte_Membre(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retourne_Prix_Trajet:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objTCT.Arrive_Prix_Trajet(hmEntete, hmVariable);
						}
					}

					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_TCT.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_TCT.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_TCT.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_TCT.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_TCT.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles dispatch replies: single and multi-address calls, waiting and pickup lists,
	 * waiting-call confirmation, GPS updates, pairing and coupon checks.
	 */
	public void Interpreteur_Repartition(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Repartition.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			// Read before the switch although only the GPS, pairing and coupon cases use it, so a
			// header without the number stops every case here.
			final byte byteValue = ((Byte)hmEntete.get("Numero_Commande")).byteValue();

			switch (eListe_Commande_Repartition.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Retourne_Appel:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objAppel.Arriver_Appel(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retourne_Appel_Adresse_Multiple:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objAppel_Adresse_Multiple.Arriver_Appel(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Liste_Appel_Attente:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						// The waiting-call list is forwarded with only the header checked, so an
						// empty list arrives with a null or empty variable map instead of being
						// dropped.
						objGlobal.objAppel_Attente.Arriver_Liste_Appel_Attente(hmEntete, hmVariable);
					}

					break;
				}

				case Retour_Liste_Appel_Adresse_Pickup:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						// The pickup list is delivered only while objGlobal.objAdresse_Pickup
						// exists. Otherwise the reply is dropped quietly, without a
						// Commande_Inconnue, and the variables are never checked.
						if (objGlobal.objAdresse_Pickup != null)
						{
							objGlobal.objAdresse_Pickup.Arriver_Liste_Appel(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Confirme_Prise_Appel_Attente:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modRepartition.Confirme_Prise_Appel_Attente(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Mise_a_Jour_Position_GPS_Appel:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// GPS updates and pairing go to static methods of clsAppel rather than
							// to the objAppel instance, and carry the command number instead of
							// the header.
							clsAppel.Arriver_Mise_a_Jour_Position_GPS(byteValue, hmVariable);
						}
					}

					break;
				}

				case Demande_Jumelage:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							clsAppel.Arriver_Jumelage(byteValue, hmVariable);
						}
					}

					break;
				}

				case Retour_Verification_Coupon_Engagement_Qualite_STL:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objAppel.Arriver_Verification_Coupon_Engagement_Qualite_STL(byteValue, hmVariable);
						}
					}

					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_Repartition.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_Repartition.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Repartition.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_Repartition.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Repartition.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles general commands: server time, auto-login, updates, zoning, favourites, histories,
	 * payment modes, configuration, VAD, logout and shutdown. No command number is read here, so
	 * these cases do not depend on "Numero_Commande".
	 */
	public void Interpreteur_Commande_Generale(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_General_CMD.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			switch (eListe_Commande_General_CMD.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Retourne_DateHeure_Serveur:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// Like most cases below, this runs only when both maps are non-empty;
							// otherwise the command is ignored without a reply.
							modPrincipal.Update_Heure_Systeme(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Envoi_AutoLogin:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrive_Demande_AutoLogin(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Mise_a_Jour:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arriver_Mise_a_Jour(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Statut_Mode_Demande_Assistance:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objOptions_Bouton_Panique.Arrivee_Statut_Mode_Demande_Assistance(hmVariable);
						}
					}

					break;
				}

				case Retour_Information_Zonage:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objDistribution_Vehicule.Arrivee_Liste_Zonage(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Liste_Favoris:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objFavoris.Arrivee_Liste_Favoris(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Liste_Nouvelle_Activite_Zonage:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objFavoris.Arrivee_Activite_Zonage(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Demande_Liste_Zonage_EnDirection:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objEnDirection.Arrivee_Liste_Zonage(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Position_Sur_Zonage:
				{
					// This case always calls the handler. With both maps non-empty it passes them;
					// otherwise it passes null for both. For example, a non-empty header with an
					// empty hmVariable calls Arrivee_Position_Sur_Zonage(null, null), so the
					// handler must treat two nulls as "no position".
					if (hmEntete != null && hmEntete.size() > 0 && hmVariable != null && hmVariable.size() > 0)
					{
						modInformation_Accrochage.Arrivee_Position_Sur_Zonage(hmEntete, hmVariable);
					}

					else
					{
						modInformation_Accrochage.Arrivee_Position_Sur_Zonage(null, null);
					}

					break;
				}

				case Retour_Information_Repartition:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Information_Repartition(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Information_Pause_Cafe:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Information_Pause_Cafe(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Vertice_Zonage:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Vertice_Zonage(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Liste_Annonce_Generale:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// General announcements and waiting-call warnings pass only the
							// variables; the header is not forwarded.
							modPrincipal.Arrivee_Liste_Annonce_Generale(hmVariable);
						}
					}

					break;
				}

				case Demande_Liste_Restriction:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objRestriction.Arrivee_Liste_Restriction(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Avertissement_Appel_Attente:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Avertissement_Appel_Attente(hmVariable);
						}
					}

					break;
				}

				case Retour_Liste_MemoMessage:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objHistorique_MemoMessage.Arrivee_Liste_MemoMessage(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Liste_Historique_Appels:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objHistorique_Appels.Arrivee_Liste_Appels_Historique(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Envoi_Demande_Transaction_VAD:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// The VAD transaction request passes only the variables to objVAD.
							objGlobal.objVAD.Open_VAD(hmVariable);
						}
					}

					break;
				}

				case Envoi_Demande_Liste_VAD:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							// Both values come from hmVariable: Valeur is turned into an int
							// through intValue(), and Liste is cast to ArrayList. A Liste of
							// another type throws ClassCastException, which the outer catch logs,
							// and Show_History_List is then not called.
							final int intValue = clsUtils.Recupere_Variable(hmVariable, eListe_Variable_General_CMD.Valeur, 0).intValue();
							final ArrayList listCode_Reponse_VAD = (ArrayList)clsUtils.Recupere_Variable(hmVariable, eListe_Variable_General_CMD.Liste);
							objGlobal.objVAD.Show_History_List(intValue, listCode_Reponse_VAD);
						}
					}

					break;
				}

				case Retour_Historique_Annonce_Generale:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objHistorique_Annonce_Generale.Arrivee_Liste_Annonce_Generale(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Historique_Message_TA:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objHistorique_Message_TA.Arrivee_Liste(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Liste_Mode_Paiement_TA:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Liste_Mode_Paiement_TA(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Configuration_TA:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Configuration_TA(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Liste_Remarque_MDT_TA:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Liste_Remarque_MDT_TA(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Configuration:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Configuration(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Liste_Mode_Paiement_TCT:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Liste_Mode_Paiement_TCT(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Retour_Liste_Bloqueur_Exclusion:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Liste_Bloqueur_Exclusion(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Envoi_Liste_Vehicule_Complet_Zonage:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							modPrincipal.Arrivee_Liste_Vehicule_Complet_Zonage(hmEntete, hmVariable);
						}
					}

					break;
				}

				case Envoi_Logout:
				{
					// Logout and shutdown are handed to runOnUiThread so that the menu click
					// handlers run on the Android UI thread. If the caller is already on that
					// thread the action runs at once; otherwise it is queued and this method
					// returns first. Neither case reads the maps.
					objGlobal.objMain.runOnUiThread(new Runnable()
					{
						public void run()
						{
							modMenu_Demarrer.btnMenu_Logout_onClick();
						}
					});
					break;
				}

				case Envoi_Shutdown:
				{
					objGlobal.objMain.runOnUiThread(new Runnable()
					{
						public void run()
						{
							modMenu_Demarrer.btnMenu_Fermeture_onClick();
						}
					});
					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_General_CMD.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_General_CMD.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_General_CMD.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_General_CMD.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_General_CMD.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles credit-card replies. Each recognised case is acknowledged with the header's command
	 * number through the inherited sender.
	 */
	public void Interpreteur_Carte_Credit(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Carte_Credit.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			// Read before the switch, so without a number neither the handler nor the
			// acknowledgement runs.
			final byte byteValue = ((Byte)hmEntete.get("Numero_Commande")).byteValue();

			switch (eListe_Commande_Carte_Credit.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Retour_Liste_Transaction:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objCarte_Credit.Arrivee_Liste_Transaction_CC(hmEntete, hmVariable);
						}
					}

					// The acknowledgement is sent even when the variables were empty and the
					// handler was skipped. An unknown credit-card command gets only the
					// Commande_Inconnue reply and no acknowledgement.
					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				case Transaction_Carte_Credit_Complete:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objCarte_Credit.Arrivee_Transaction_CC_Complete(hmEntete, hmVariable);
						}
					}

					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_Carte_Credit.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_Carte_Credit.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Carte_Credit.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_Carte_Credit.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Carte_Credit.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles printer-mode data. It has one recognised case, delivered to objAppel and then
	 * acknowledged.
	 */
	public void Interpreteur_Mode_Imprimante(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_Mode_Imprimante.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			final byte byteValue = ((Byte)hmEntete.get("Numero_Commande")).byteValue();

			switch (eListe_Commande_Mode_Imprimante.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Arriver_Demande_Information_Mode_Imprimante:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objAppel.Arrivee_Data_Imprimante(hmEntete, hmVariable);
						}
					}

					// Acknowledged whether or not the data reached Arrivee_Data_Imprimante.
					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				default:
				{
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_Mode_Imprimante.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_Mode_Imprimante.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Mode_Imprimante.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_Mode_Imprimante.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_Mode_Imprimante.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}

	/**
	 * Handles SEV replies: information, reports, transactions and sales summaries, all delivered
	 * to the global objSEV with only the variable map.
	 */
	public void Interpreteur_SEV(final HashMap hmEntete, final HashMap hmVariable)
	{
		if (hmEntete == null)
			return;
		try
		{
			try
			{
				clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name() + "->" + eListe_Commande_SEV.index((Integer)hmEntete.get("Type_Commande")).name(),true);
			}

			catch (Exception ex)
			{
				try
				{
					clsUtils.Log_Evenement("Interprete Commande: " + eType_Communication.index((Integer)hmEntete.get("Type_Communication")).name(),true);
				}

				catch (Exception ex2) {}
			}

			final byte byteValue = ((Byte)hmEntete.get("Numero_Commande")).byteValue();

			switch (eListe_Commande_SEV.index((Integer)hmEntete.get("Type_Commande")))
			{
				case Information_SEV:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objSEV.Arriver_Information(hmVariable);
						}
					}

					// Every recognised SEV case ends with an acknowledgement of the command
					// number, sent even when the handler was skipped for lack of variables.
					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				case Rapport:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objSEV.Arriver_Rapport(hmVariable);
						}
					}

					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				case Liste_Transaction:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						// The transaction list is forwarded with only the header checked, so an
						// empty list reaches Arriver_Liste_Transaction with a null or empty map.
						objGlobal.objSEV.Arriver_Liste_Transaction(hmVariable);
					}

					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				case Transaction:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objSEV.Arriver_Transaction(hmVariable);
						}
					}

					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				case Rapport_Liste_Transaction:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objSEV.Arriver_Rapport_Liste_Transaction(hmVariable);
						}
					}

					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				case Rapport_Liste_Sommaire_Ventes:
				{
					if (hmEntete != null && hmEntete.size() > 0)
					{
						if (hmVariable != null && hmVariable.size() > 0)
						{
							objGlobal.objSEV.Arriver_Rapport_Liste_Sommaire_Ventes(hmVariable);
						}
					}

					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				case Rapport_Information_Sommaire_Ventes:
				{
					// The sales-summary information has no check at all; a null variable map is
					// forwarded and the command is still acknowledged.
					objGlobal.objSEV.Arriver_Rapport_Information_Sommaire_Ventes(hmVariable);
					Envoi_Confirmation_Comm_Serveur(byteValue);
					break;
				}

				default:
				{
					// An unknown SEV command is answered with Commande_Inconnue only; unlike the
					// recognised cases it is not acknowledged.
					Envoi_Donnees(clsComm_Packet.Genere_Unique_Commande(eType_Communication.Commande_Simple, eListe_Commande_Simple.Commande_Inconnue), 0, "Commande Inconnue");

					try
					{
						if (eListe_Commande_SEV.index((Integer)hmEntete.get("Type_Commande")) == eListe_Commande_SEV.Inconnue)
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_SEV.index((Integer)hmEntete.get("Type_Commande")) + " (" + eListe_Commande_SEV.index((Integer)hmEntete.get("Type_Commande")) + ")]");
						}

						else
						{
							clsUtils.Log_Evenement("Type de Commande Non Reconnue [" + eListe_Commande_SEV.index((Integer)hmEntete.get("Type_Commande")) + "]");
						}
					}

					catch (Exception ex) {}

					break;
				}
			}
		}

		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

	}
}
