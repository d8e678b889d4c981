/*
 * Turns driver-side actions into server commands and queues them, but never writes to the
 * connection itself. Almost every public sender follows the same path. Nouveau_Packet creates a
 * clsComm_Packet for a communication type and command, and the sender adds enum-keyed variables to
 * it. The packet then goes to Envoi_Packet for a numbered entry or to Envoi_Packet_Sans_Numero for
 * number 0. Both paths serialize with Genere_Packet_General and pass the bytes to Envoi_Donnees,
 * which appends an entry to the static list clsCommunication_.m_lstCommande_A_Envoyer under that
 * list's lock. The vehicle status and receipt confirmation senders skip the packet object and
 * queue bytes from static generators. Authentication also writes the code fields held in
 * clsCommunication_.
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
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_TCT;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Transport_Adapte;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Commande_Transport_Medical;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Authentification;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Carte_Credit;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Comm_Serveur;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Debug;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_General_CMD;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Mode_Imprimante;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Repartition;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_SEV;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_TC;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Adapte;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eListe_Variable_Transport_Medical;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.eType_Communication;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.objGlobal;

import java.util.Calendar;
import java.util.Date;

/**
 * Every method here returns as soon as its entry is in the list, so callers never wait on the
 * network. Shared state such as the command list and the stored code is reached through the
 * clsCommunication_ class name, which is the state this class works on.
 */
public class clsCommunication_Commande_Envoi extends clsCommunication_
{
	/*---------------------- Fonction de Base ----------------------*/

	// Met les données dans la liste des commandes à envoyer, lue par le thread d'envoi
	public void Envoi_Donnees(byte[] bytData, int intNumero_Commande, String strLog)
	{
		// A null payload is dropped without logging. Some of the static generators used below pass
		// their result straight in, so a generator that yields null simply queues nothing.
		if (bytData == null)
			return;

		try
		{
			// Each call builds a new entry, even when its bytes match an entry already waiting, so
			// calling a sender twice queues two commands.
			clsComm_Packet.clsCommmande_A_Envoyer objCommande_A_Envoyer = new clsComm_Packet.clsCommmande_A_Envoyer();

			objCommande_A_Envoyer.Commande = bytData;
			// The entry stores the number as a byte. Inside this class, callers pass either a byte
			// that was widened to int or 0, so nothing is lost. An outside caller passing 200
			// would store -56.
			objCommande_A_Envoyer.Numero_Commande = (byte)intNumero_Commande;
			// A null log label becomes an empty string, so later code that reads strLog never sees
			// null.
			objCommande_A_Envoyer.strLog = (strLog == null ? "" : strLog);
			// The time of queuing is stamped here, not the time of sending, so an entry that waits
			// on a slow link keeps its earlier timestamp.
			objCommande_A_Envoyer.DateTime = new Date();
			// Every entry starts as not done. The sending thread changes this flag, not this
			// class.
			objCommande_A_Envoyer.Fait = false;

			// The list is a static shared by every instance and by the sending thread. The add
			// must hold the list's own monitor, which is the lock the other users of the list are
			// expected to take.
			synchronized (clsCommunication_.m_lstCommande_A_Envoyer)
			{
				clsCommunication_.m_lstCommande_A_Envoyer.add(objCommande_A_Envoyer);
			}
		}
		catch (RuntimeException ex)
		{
			// This path uses the same four-argument Log_Erreur form as Envoi_Packet_Sans_Numero,
			// whose own comment states that those errors do not go to the server.
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()), 0, true);
		}
	}

	// Nouveau paquet pour la commande donnée
	private clsComm_Packet Nouveau_Packet(eType_Communication eType, Enum eCommande)
	{
		// Every clsComm_Packet builder in this class starts here, so type and command are always
		// set before any variable is added.
		clsComm_Packet objPacket = new clsComm_Packet();
		// populateCommande records the communication family (Repartition, SEV, and so on) with the
		// command enum. The variable enums used afterwards belong to the same family.
		objPacket.populateCommande(eType, eCommande);
		return objPacket;
	}

	// Numérote le paquet (réponse ou confirmation attendue) et le met dans la liste d'envoi
	private void Envoi_Packet(clsComm_Packet objPacket, String strLog)
	{
		try
		{
			// The number is taken before the bytes are generated, so the same value is written
			// into the packet and into the queued entry. This pairing lets a reply or a
			// confirmation from the server be matched to its entry.
			byte bytNumero_Commande = Retourne_Prochain_Numero_Commande();
			// If Genere_Packet_General throws, nothing is queued and the error is only logged. The
			// caller is not told that its command was not queued.
			Envoi_Donnees(objPacket.Genere_Packet_General(bytNumero_Commande), bytNumero_Commande, strLog);
		}
		catch (Exception ex)
		{
			// This catch takes any Exception, not just RuntimeException, so a failure while
			// numbering or generating also stays inside this method.
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	// Paquet sans numéro: retiré de la liste dès qu'il est envoyé. Les erreurs ne vont pas au serveur.
	private void Envoi_Packet_Sans_Numero(clsComm_Packet objPacket, String strLog)
	{
		try
		{
			// Number 0 is written both into the packet and into the entry. Per the comment above,
			// that marks it for removal as soon as it is sent rather than waiting for a
			// confirmation.
			Envoi_Donnees(objPacket.Genere_Packet_General((byte)0), 0, strLog);
		}
		catch (Exception ex)
		{
			// Envoi_Erreur_Log and Envoi_Debug_Information use this path, so a failure here is
			// logged in the form that, per the comment above, does not go back to the server.
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()), 0, true);
		}
	}

	// Confirme au serveur la réception de sa commande
	public void Envoi_Confirmation_Comm_Serveur(byte bytNumero_Commande)
	{
		// The confirmation bytes come from a static generator that embeds the server's number. The
		// queued entry itself carries 0, so no reply is expected for it. A byte prints signed in
		// the log, so server number 200 appears as "Confirmation Commande #-56".
		Envoi_Donnees(clsComm_Packet.Genere_Confirmation_Commande_Recu(bytNumero_Commande), 0, "Confirmation Commande #" + bytNumero_Commande);
	}

	/*---------------------- Comm_Serveur ----------------------*/

	// Envoyé à chaque connexion: identifiant de l'appareil
	public void Envoi_HID()
	{
		// This greeting is unnumbered, so the server is not asked to confirm it.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Comm_Serveur, eListe_Commande_Comm_Serveur.Message_Bonjour_Serveur);
		// The device identifier objGlobal.strHID is sent as it stands. The same value is also
		// added to both authentication packets.
		objPacket.addVariable(eListe_Variable_Comm_Serveur.HID, objGlobal.strHID);

		// The vehicle number is sent only once the configuration is loaded. A greeting sent before
		// that carries the HID alone.
		if (objGlobal.objConfig != null)
			objPacket.addVariable(eListe_Variable_Comm_Serveur.No_Vehicule, objGlobal.objConfig.No_Vehicule);

		// Because this packet has number 0, it leaves the queue as soon as it is sent, like the
		// error and debug packets.
		Envoi_Packet_Sans_Numero(objPacket, "Envoi HID");
	}

	public void Envoi_Demande_Retrait_Desactivation_Par_Serveur()
	{
		// This is a numbered command with no variables; the command itself is the request.
		Envoi_Packet(Nouveau_Packet(eType_Communication.Comm_Serveur, eListe_Commande_Comm_Serveur.Demande_Retrait_Desactivation_Par_Serveur), "Envoi Demande Retrait Desactivation Par Serveur");
	}

	public void Envoi_Message_Custom_Lu(String strModule, long lngItem_ID, boolean bolReponse)
	{
		// The module name, item id and the driver's boolean answer travel together, all three
		// always present.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Comm_Serveur, eListe_Commande_Comm_Serveur.Message_Custom_Lu);
		objPacket.addVariable(eListe_Variable_Comm_Serveur.Module, strModule);
		objPacket.addVariable(eListe_Variable_Comm_Serveur.Item_ID, lngItem_ID);
		objPacket.addVariable(eListe_Variable_Comm_Serveur.Valeur, bolReponse);
		Envoi_Packet(objPacket, "Envoi Message Custom Lu");
	}

	public void Envoi_Message_Lu(long lngItem_ID, clsEnum.eType_Message_Recu eType_Message, boolean bolAccepte)
	{
		// Item_ID is always sent. The message type is optional and Valeur carries whether the
		// driver accepted.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Comm_Serveur, eListe_Commande_Comm_Serveur.Message_Lu);
		objPacket.addVariable(eListe_Variable_Comm_Serveur.Item_ID, lngItem_ID);

		// A null type omits Type_Message entirely rather than sending a default, so the packet
		// then has only the item id and Valeur.
		if (eType_Message != null)
			objPacket.addVariable(eListe_Variable_Comm_Serveur.Type_Message, eType_Message.getValue());

		objPacket.addVariable(eListe_Variable_Comm_Serveur.Valeur, bolAccepte);
		Envoi_Packet(objPacket, "Envoi Message Lu");
	}

	/*---------------------- Authentification ----------------------*/

	public void Envoi_Authentification_Utilisateur(String strCode, String strCode_Hash)
	{
		// This overload sends an empty authorization code, not null, so the Autorisation_Code
		// variable is still present in the packet.
		Envoi_Authentification_Utilisateur(strCode, strCode_Hash, "");
	}

	/**
	 * The stored code fields are updated before the packet is built, so they change even if
	 * queuing later fails.
	 */
	public void Envoi_Authentification_Utilisateur(String strCode, String strCode_Hash, String strAutorisation_Code)
	{
		// Garde le code pour la reconnexion automatique et la validation du code
		clsCommunication_.m_strCode = (strCode == null ? "" : strCode);
		// Null code or hash becomes an empty string. That keeps the isEmpty test below safe and
		// means these static fields are not left null by this method.
		clsCommunication_.m_strCode_Hash = (strCode_Hash == null ? "" : strCode_Hash);

		// When a plain code is given, the verification hash is computed locally from it. When only
		// a hash is given (code null or ""), that hash is kept as is. For example, code "" with
		// hash H stores H, while code "1234" stores Genere_Hash("1234") whatever hash was passed.
		if (!clsCommunication_.m_strCode.isEmpty())
			clsCommunication_.m_strCode_Hash_Pour_Verification = clsUtils.Genere_Hash(clsCommunication_.m_strCode);
		else
			clsCommunication_.m_strCode_Hash_Pour_Verification = clsCommunication_.m_strCode_Hash;

		// The packet is built only after the stored fields are set, and it sends those normalized
		// values rather than the raw parameters.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Authentification, eListe_Commande_Authentification.Authentification);

		// As in Envoi_HID, No_Voiture appears only after the configuration exists.
		if (objGlobal.objConfig != null)
			objPacket.addVariable(eListe_Variable_Authentification.No_Voiture, objGlobal.objConfig.No_Vehicule);

		// Code and Code_Hash are both always sent, one of them possibly empty, so the packet
		// layout does not depend on which one the caller had.
		objPacket.addVariable(eListe_Variable_Authentification.Code, clsCommunication_.m_strCode);
		objPacket.addVariable(eListe_Variable_Authentification.Code_Hash, clsCommunication_.m_strCode_Hash);
		// The authorization code is added without a null check, so the three-argument overload
		// passes the caller's value, null included, to addVariable.
		objPacket.addVariable(eListe_Variable_Authentification.Autorisation_Code, strAutorisation_Code);
		objPacket.addVariable(eListe_Variable_Authentification.HID, objGlobal.strHID);
		Envoi_Packet(objPacket, "Envoi Authentification");
	}

	/**
	 * Direct authentication by vehicle, driver, key and reference id. Unlike the code-based
	 * overloads, it leaves the stored code fields untouched.
	 */
	public void Envoi_Authentification_Utilisateur_Directe(long lngVehicule_ID, long lngChauffeur_ID, String strKey, long lngRef_ID)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Authentification, eListe_Commande_Authentification.Authentification_Directe);
		objPacket.addVariable(eListe_Variable_Authentification.Vehicule_ID, lngVehicule_ID);
		objPacket.addVariable(eListe_Variable_Authentification.Chauffeur_ID, lngChauffeur_ID);
		objPacket.addVariable(eListe_Variable_Authentification.Key, strKey);
		objPacket.addVariable(eListe_Variable_Authentification.Ref_TA_ID, lngRef_ID);
		objPacket.addVariable(eListe_Variable_Authentification.HID, objGlobal.strHID);
		Envoi_Packet(objPacket, "Envoi Authentification Directe");
	}

	/*---------------------- Statut du véhicule ----------------------*/

	public void Envoi_Statut_Vehicule(Calendar calDateHeure, int intGPS_Fix, int intVitesse, int intDirection, int intPrecision, boolean bolCompteur, int intHors_Service, double dblLatitude, double dblLongitude)
	{
		// This catch covers only RuntimeException thrown while generating or queuing the status.
		try
		{
			// The status bytes come straight from a static generator and are queued with number 0
			// under the label "Dernier Statut Vehicule". Each status is therefore unnumbered and
			// is removed once sent.
			Envoi_Donnees(clsComm_Packet.Genere_Statut_Vehicule(calDateHeure, intGPS_Fix, intVitesse, intDirection, intPrecision, bolCompteur, intHors_Service, dblLatitude, dblLongitude), 0, "Dernier Statut Vehicule");
		}
		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/**
	 * This overload takes position, input, charger and alarm values and queues them in the legacy
	 * status layout, also unnumbered.
	 */
	public void Envoi_Statut_Vehicule(double dblLatitude, double dblLongitude, int intE1E0, int intE3E2, int intVitesse, int intSupercap, int intMode, int intChargeur, boolean bolAlarme)
	{
		try
		{
			// The legacy generator receives longitude before latitude and the speed after the
			// charger state, which differs from this method's parameter order. Any edit must keep
			// this mapping argument by argument.
			Envoi_Donnees(clsComm_Packet.Genere_Statut_Vehicule_Legacy_20170205(dblLongitude, dblLatitude, intE1E0, intE3E2, intSupercap, intMode, intChargeur, intVitesse, bolAlarme), 0, "Dernier Statut Vehicule");
		}
		catch (RuntimeException ex)
		{
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}
	}

	/*---------------------- Repartition ----------------------*/

	// Commande de répartition qui ne porte que le numéro d'appel
	private void Envoi_Commande_Appel(eListe_Commande_Repartition eCommande, long lngAppel_ID, String strLog)
	{
		// This shared builder serves Repartition commands whose only variable is Appel_ID. Each
		// public wrapper below just picks the command and the log label.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eCommande);
		objPacket.addVariable(eListe_Variable_Repartition.Appel_ID, lngAppel_ID);
		Envoi_Packet(objPacket, strLog);
	}

	public void Envoi_Recuperer_Appel(long lngAppel_ID)
	{
		// It asks the server for one call by its id, through Demande_Appel.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Demande_Appel, lngAppel_ID, "Envoi Recuperer Appel");
	}

	public void Envoi_Recupere_Dernier_Appel()
	{
		// No id is sent; the command alone asks for the latest call.
		Envoi_Packet(Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Demande_Dernier_Appel), "Envoi Recupere Dernier Appel");
	}

	public void Envoi_Refuse_Appel(long lngAppel_ID)
	{
		// This plain refusal carries only the call id, with no Valeur flag.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Refuse_Appel, lngAppel_ID, "Envoi Refuse Appel");
	}

	public void Envoi_Refuse_Appel(long lngAppel_ID, boolean bolObligatoire)
	{
		// It is the same Refuse_Appel command as the overload above, with an added Valeur flag
		// carrying bolObligatoire.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Refuse_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.Appel_ID, lngAppel_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Valeur, bolObligatoire);
		Envoi_Packet(objPacket, "Envoi Refuse Appel");
	}

	public void Envoi_Refuse_TA_Assignation_Automatique(long lngTA_Assignation_Automatique_ID, boolean bolObligatoire)
	{
		// This still uses the Refuse_Appel command, but it identifies the item by
		// TA_Assignation_Automatique_ID instead of Appel_ID. Among the four refusal senders, only
		// the id variable differs.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Refuse_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.TA_Assignation_Automatique_ID, lngTA_Assignation_Automatique_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Valeur, bolObligatoire);
		Envoi_Packet(objPacket, "Envoi Refuse TA Assignation Automatique");
	}

	public void Envoi_Refuse_Transport_Adapter(long lngSequence_ID, boolean bolObligatoire)
	{
		// This is Refuse_Appel again, keyed by Sequence_ID for an adapted-transport sequence.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Refuse_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.Sequence_ID, lngSequence_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Valeur, bolObligatoire);
		Envoi_Packet(objPacket, "Envoi Refuse Transport Adapte");
	}

	public void Envoi_Refuse_Trajet_TC(long lngTrajet_ID, boolean bolObligatoire)
	{
		// This is Refuse_Appel again, keyed by Trajet_TC_ID for a collective-transport trip.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Refuse_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.Trajet_TC_ID, lngTrajet_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Valeur, bolObligatoire);
		Envoi_Packet(objPacket, "Envoi Refuse Trajet TC");
	}

	public void Envoi_Confirme_Acceptation_Appel_Seulement(long lngAppel_ID)
	{
		// It confirms acceptance of the call with the call id only.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Confirme_Acceptation_Appel_Seulement, lngAppel_ID, "Envoi Confirme Acceptation Appel Seulement");
	}

	public void Envoi_Termine_Appel(long lngAppel_ID)
	{
		// It marks the call as finished with the call id only.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Termine_Appel, lngAppel_ID, "Envoi Termine Appel");
	}

	public void Envoi_Cancelle_Appel_Porte(long lngAppel_ID)
	{
		// This overload sends no call type; the overload below adds one.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Cancelle_Appel_Porte, lngAppel_ID, "Envoi Cancelle Appel Porte");
	}

	public void Envoi_Cancelle_Appel_Porte(long lngAppel_ID, int intType_Appel)
	{
		// Same command as the overload above, with Type_Appel added as a plain int.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Cancelle_Appel_Porte);
		objPacket.addVariable(eListe_Variable_Repartition.Appel_ID, lngAppel_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Type_Appel, intType_Appel);
		Envoi_Packet(objPacket, "Envoi Cancelle Appel Porte");
	}

	public void Envoi_Retire_Cancelle_Appel_Porte(long lngAppel_ID)
	{
		// It withdraws an earlier Cancelle_Appel_Porte for the same call id.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Retire_Cancelle_Appel_Porte, lngAppel_ID, "Envoi Retire Cancelle Appel Porte");
	}

	public void Envoi_Remise_Appel(long lngAppel_ID)
	{
		// Without the flag, Remise_Pour_Non_Mouvement is not sent at all, rather than sent as
		// false.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Remise_Appel, lngAppel_ID, "Envoi Remise Appel");
	}

	public void Envoi_Remise_Appel(long lngAppel_ID, boolean bolNon_Mouvement)
	{
		// The flag is sent even when false, which separates a stated "not for lack of movement"
		// from the overload that omits it.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Remise_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.Appel_ID, lngAppel_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Remise_Pour_Non_Mouvement, bolNon_Mouvement);
		Envoi_Packet(objPacket, "Envoi Remise Appel");
	}

	public void Envoi_Statut_Option_Appel(long lngAppel_ID, boolean bolStatut)
	{
		// The status boolean is always sent with the call id.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Envoi_Statut_Option_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.Appel_ID, lngAppel_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Statut_Option_Appel, bolStatut);
		Envoi_Packet(objPacket, "Envoi Statut Option Appel");
	}

	/**
	 * The call id always goes out, while the vehicle status is optional.
	 */
	public void Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel(long lngAppel_ID, clsEnum.eType_Statut_du_Vehicule eStatut_du_Vehicule)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.Appel_ID, lngAppel_ID);

		// A null status sends the packet with Appel_ID alone. Otherwise the enum's getValue()
		// number is sent, not its name.
		if (eStatut_du_Vehicule != null)
			objPacket.addVariable(eListe_Variable_Repartition.Statut_du_Vehicule, eStatut_du_Vehicule.getValue());

		Envoi_Packet(objPacket, "Envoi Nouveau Statut du Vehicule Pour Appel");
	}

	public void Prise_Appel_Attente(long lngAppel_ID)
	{
		// It asks to take a waiting call identified by call id.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Demande_Prise_Appel_Attente, lngAppel_ID, "Envoi Prise Appel Attente");
	}

	public void Prise_Appel_Attente_ZonageID(long lngZonage_ID)
	{
		// This is the same Demande_Prise_Appel_Attente command keyed by Zonage_ID, asking by zone
		// instead of by call.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Demande_Prise_Appel_Attente);
		objPacket.addVariable(eListe_Variable_Repartition.Zonage_ID, lngZonage_ID);
		Envoi_Packet(objPacket, "Envoi Prise Appel Attente Zonage");
	}

	public void Envoi_Demande_Jumelage(long lngAppel_ID)
	{
		// It asks to pair with the given call, sending its id only.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Demande_Jumelage, lngAppel_ID, "Envoi Demande Jumelage");
	}

	public void Envoi_Demande_Changement_Destination_AAM(long lngAdresse_Multiple_ID, String strAdresse_Destination, Object objDestination_ID)
	{
		// The address id and destination text are always sent; the destination id is optional.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Demande_Changement_Destination_AAM);
		objPacket.addVariable(eListe_Variable_Repartition.Adresse_Multiple_ID, lngAdresse_Multiple_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Adresse_Destination, strAdresse_Destination);

		// The destination id is sent only when it is an Integer. A Long, a String or null sends no
		// ID variable at all.
		if (objDestination_ID instanceof Integer)
			objPacket.addVariable(eListe_Variable_Repartition.ID, ((Integer)objDestination_ID).intValue());

		Envoi_Packet(objPacket, "Envoi Demande Changement Destination AAM");
	}

	public void Envoi_Demande_NoShow_Pickup_AAM(long lngAppel_ID)
	{
		// It reports the pickup of this call as a no-show, sending the call id only.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Demande_NoShow_Pickup_AAM, lngAppel_ID, "Envoi Demande NoShow Pickup AAM");
	}

	public void Envoi_Demande_Ajout_Pickup_AAM(long lngAppel_ID)
	{
		// It asks to add a pickup to this call, sending the call id only.
		Envoi_Commande_Appel(eListe_Commande_Repartition.Demande_Ajout_Pickup_AAM, lngAppel_ID, "Envoi Demande Ajout Pickup AAM");
	}

	public void Envoi_Ajuste_Nombre_Checking_Pickup_AAM(long lngAppel_ID, int intNombre)
	{
		// The count goes in the generic Valeur variable, next to the call id.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Ajuste_Nombre_Checking_Pickup_AAM);
		objPacket.addVariable(eListe_Variable_Repartition.Appel_ID, lngAppel_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Valeur, intNombre);
		Envoi_Packet(objPacket, "Envoi Ajuste Nombre Checking Pickup AAM");
	}

	public void Envoi_Verification_Coupon_Engagement_Qualite_STL(String strNumero_Coupon)
	{
		// The coupon number is sent as the caller gives it, with no formatting here.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Demande_Verification_Coupon_Engagement_Qualite_STL);
		objPacket.addVariable(eListe_Variable_Repartition.Numero_Coupon, strNumero_Coupon);
		Envoi_Packet(objPacket, "Envoi Verification Coupon Engagement Qualite STL");
	}

	public void Envoi_Code_1047()
	{
		// Numbered command with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Code_1047), "Envoi Code 1047");
	}

	public void Envoi_Code_1052()
	{
		// Numbered command with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Code_1052), "Envoi Code 1052");
	}

	public void Envoi_Demande_Pickup()
	{
		// Numbered pickup request with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Envoi_Demande_Pickup), "Envoi Demande Pickup");
	}

	public void Envoi_Message_PreEnregistre(String strMessage)
	{
		// The chat screen's send button calls this with the typed text, which goes in Valeur. The
		// chat adds its own bubble locally, whatever happens to this packet.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Envoi_Message_PreEnregistre);
		objPacket.addVariable(eListe_Variable_Repartition.Valeur, strMessage);
		Envoi_Packet(objPacket, "Envoi Message PreEnregistre");
	}

	public void Envoi_Montant_Argent_Appel(long lngAppel_ID, double dblMontant_Saisi, double dblMontant_Compteur)
	{
		// Two amounts always travel together, the typed amount as Montant_Taximetre and the meter
		// amount as Montant_Taximetre_Virtuel.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Repartition, eListe_Commande_Repartition.Envoi_Montant_Argent_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.Appel_ID, lngAppel_ID);
		objPacket.addVariable(eListe_Variable_Repartition.Montant_Taximetre, dblMontant_Saisi);
		objPacket.addVariable(eListe_Variable_Repartition.Montant_Taximetre_Virtuel, dblMontant_Compteur);
		Envoi_Packet(objPacket, "Envoi Montant Argent Appel");
	}

	/*---------------------- Commandes générales ----------------------*/

	// Commande générale sans variable
	private void Envoi_Commande_Generale(eListe_Commande_General_CMD eCommande, String strLog)
	{
		// This shared builder serves General_CMD commands with no variables. Each wrapper supplies
		// only the command and the log label.
		Envoi_Packet(Nouveau_Packet(eType_Communication.General_CMD, eCommande), strLog);
	}

	// Abonnement (ou désabonnement) à une liste du serveur
	private void Envoi_Abonnement(eListe_Commande_General_CMD eCommande, boolean bolAbonnement, Boolean bolValeur, String strLog)
	{
		// The subscribe or unsubscribe flag is always sent. Each public Envoi_Demande_Abonnement_*
		// method only chooses the list's command.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eCommande);
		objPacket.addVariable(eListe_Variable_General_CMD.Abonnement, bolAbonnement);

		// A null Boolean leaves Valeur out. The one-argument overloads pass null and the
		// two-argument ones pass a boxed value, so the presence of Valeur tells the two kinds of
		// request apart.
		if (bolValeur != null)
			objPacket.addVariable(eListe_Variable_General_CMD.Valeur, bolValeur.booleanValue());

		Envoi_Packet(objPacket, strLog);
	}

	public void Envoi_Logout()
	{
		// Numbered logout with no variables.
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Logout, "Envoi Logout");
	}

	public void Envoi_Fermeture_Systeme()
	{
		// Numbered system shutdown notice with no variables.
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Fermeture_Systeme, "Envoi Fermeture Systeme");
	}

	public void Envoi_Erreur_Log(String strMessage, String strStacktrace)
	{
		// A missing error number is sent as 0, so No_Erreur is always present.
		Envoi_Erreur_Log(strMessage, strStacktrace, 0);
	}

	public void Envoi_Erreur_Log(String strMessage, String strStacktrace, long lngNo_Erreur)
	{
		// The message, stack trace and error number are always sent, even when empty or 0.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_LogErreur);
		objPacket.addVariable(eListe_Variable_General_CMD.Message, strMessage);
		objPacket.addVariable(eListe_Variable_General_CMD.Stacktrace, strStacktrace);
		objPacket.addVariable(eListe_Variable_General_CMD.No_Erreur, lngNo_Erreur);
		// Error reports are unnumbered, so they are removed once sent and never wait for a
		// confirmation.
		Envoi_Packet_Sans_Numero(objPacket, "Envoi Erreur Log");
	}

	public void Envoi_Demande_Assistance()
	{
		// Numbered assistance request with no variables.
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Demande_Assistance, "Envoi Demande Assistance");
	}

	public void Envoi_Changement_Mode_Demande_Assistance(boolean bolActive)
	{
		// The activation flag is always sent, true or false.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Changement_Mode_Demande_Assistance);
		objPacket.addVariable(eListe_Variable_General_CMD.Active_Demande_Assistance, bolActive);
		Envoi_Packet(objPacket, "Envoi Changement Mode Demande Assistance");
	}

	public void Envoi_Demande_Statut_Mode_Demande_Assistance()
	{
		// It asks the server for the current assistance mode, with no variables.
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Demande_Statut_Mode_Demande_Assistance, "Envoi Demande Statut Mode Demande Assistance");
	}

	public void Envoi_Demande_Abonnement_Information_Zonage(boolean bolAbonnement)
	{
		// One-argument form, so Valeur is omitted.
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Information_Zonage, bolAbonnement, null, "Envoi Abonnement Information Zonage");
	}

	public void Envoi_Demande_Abonnement_Information_Zonage(boolean bolAbonnement, boolean bolValeur)
	{
		// Two-argument form, so Valeur is sent.
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Information_Zonage, bolAbonnement, bolValeur, "Envoi Abonnement Information Zonage");
	}

	public void Envoi_Demande_Abonnement_Pause_Cafe(boolean bolAbonnement)
	{
		// Only the subscription flag is sent, with no Valeur.
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Pause_Cafe, bolAbonnement, null, "Envoi Abonnement Pause Cafe");
	}

	public void Envoi_Demande_Abonnement_Position_Accrochage(boolean bolAbonnement)
	{
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Position_Accrochage, bolAbonnement, null, "Envoi Abonnement Position Accrochage");
	}

	public void Envoi_Demande_Abonnement_Appel_En_Attente(boolean bolAbonnement)
	{
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Appel_En_Attente, bolAbonnement, null, "Envoi Abonnement Appel En Attente");
	}

	public void Envoi_Demande_Abonnement_Activite_Zonage(boolean bolAbonnement)
	{
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Activite_Zonage, bolAbonnement, null, "Envoi Abonnement Activite Zonage");
	}

	public void Envoi_Demande_Abonnement_Activite_Zonage(boolean bolAbonnement, boolean bolValeur)
	{
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Activite_Zonage, bolAbonnement, bolValeur, "Envoi Abonnement Activite Zonage");
	}

	public void Envoi_Demande_Abonnement_Adresse_Pickup(boolean bolAbonnement)
	{
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Adresse_Pickup, bolAbonnement, null, "Envoi Abonnement Adresse Pickup");
	}

	public void Envoi_Demande_Abonnement_Favoris(boolean bolAbonnement)
	{
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Favoris, bolAbonnement, null, "Envoi Abonnement Favoris");
	}

	public void Envoi_Demande_Abonnement_Favoris(boolean bolAbonnement, boolean bolValeur)
	{
		Envoi_Abonnement(eListe_Commande_General_CMD.Abonnement_Favoris, bolAbonnement, bolValeur, "Envoi Abonnement Favoris");
	}

	public void Envoi_Demande_Restriction_Appel()
	{
		// Numbered request for the restriction list, with no variables.
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Demande_Liste_Restriction, "Envoi Demande Restriction Appel");
	}

	public void Envoi_Nouveau_Zonage(String strNouveau_Zonage)
	{
		// The new zone text travels under the Changement_Nouveau_Favoris command. The command name
		// and the variable name differ, and this pairing must stay as it is.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Changement_Nouveau_Favoris);
		objPacket.addVariable(eListe_Variable_General_CMD.Nouveau_Zonage, strNouveau_Zonage);
		Envoi_Packet(objPacket, "Envoi Nouveau Zonage");
	}

	public void Envoi_Lecture_Annonce_Generale(long lngID)
	{
		// The announcement id is sent to mark it as read.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Lecture_Annonce_Generale);
		objPacket.addVariable(eListe_Variable_General_CMD.ID, lngID);
		Envoi_Packet(objPacket, "Envoi Lecture Annonce Generale");
	}

	public void Envoi_Demande_Liste_Zonage_EnDirection()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Demande_Liste_Zonage_EnDirection, "Envoi Demande Liste Zonage EnDirection");
	}

	public void Envoi_Demande_EnDirection_Zonage(long lngZonage_ID)
	{
		// The zone id is sent here as a long, under Zonage_ID.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_EnDirection_ZonageID);
		objPacket.addVariable(eListe_Variable_General_CMD.Zonage_ID, lngZonage_ID);
		Envoi_Packet(objPacket, "Envoi EnDirection Zonage");
	}

	/**
	 * The caller picks the option variable. Only that one option is sent per packet, so changing
	 * two options takes two calls.
	 */
	public void Envoi_Changement_Options_Chauffeur(eListe_Variable_General_CMD eOption, boolean bolValeur)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Changement_Options_Chauffeur);
		objPacket.addVariable(eOption, bolValeur);
		Envoi_Packet(objPacket, "Envoi Changement Options Chauffeur");
	}

	/**
	 * Integer twin of the boolean overload, with the same command and a single caller-chosen key.
	 */
	public void Envoi_Changement_Options_Chauffeur(eListe_Variable_General_CMD eOption, int intValeur)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Changement_Options_Chauffeur);
		objPacket.addVariable(eOption, intValeur);
		Envoi_Packet(objPacket, "Envoi Changement Options Chauffeur");
	}

	public void Envoi_Changement_Type_Sonnerie(clsEnum.eType_Alarme eType_Sonnerie)
	{
		// It reuses Changement_Options_Chauffeur with the ringtone variable as the option.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Changement_Options_Chauffeur);

		// A null alarm type sends the command with no option variable at all.
		if (eType_Sonnerie != null)
			objPacket.addVariable(eListe_Variable_General_CMD.Type_Sonnerie_Recoit_Appel, eType_Sonnerie.getValue());

		Envoi_Packet(objPacket, "Envoi Changement Type Sonnerie");
	}

	public void Envoi_Info_Taximetre_Virtuel(long lngAppel_ID, String strNom_Compteur, double dblMontant_Chauffeur, double dblMontant, double dblNombre_KM, double dblNombre_Minute, int intPrincipal, int intEst_Sur_Pause, String strTraceGPS)
	{
		// All nine virtual-meter fields are always sent. Principal and Est_Sur_Pause are ints
		// rather than booleans, passed through unchanged.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Info_Taximetre_Virtuel);
		objPacket.addVariable(eListe_Variable_General_CMD.Appel_ID, lngAppel_ID);
		objPacket.addVariable(eListe_Variable_General_CMD.Nom_Compteur, strNom_Compteur);
		objPacket.addVariable(eListe_Variable_General_CMD.Montant_Chauffeur, dblMontant_Chauffeur);
		objPacket.addVariable(eListe_Variable_General_CMD.Montant, dblMontant);
		objPacket.addVariable(eListe_Variable_General_CMD.Nombre_KM, dblNombre_KM);
		objPacket.addVariable(eListe_Variable_General_CMD.Nombre_Minute, dblNombre_Minute);
		objPacket.addVariable(eListe_Variable_General_CMD.Principal, intPrincipal);
		objPacket.addVariable(eListe_Variable_General_CMD.Est_Sur_Pause, intEst_Sur_Pause);
		objPacket.addVariable(eListe_Variable_General_CMD.TraceGPS, strTraceGPS);
		Envoi_Packet(objPacket, "Envoi Info Taximetre Virtuel");
	}

	public void Envoi_Demande_Memo(long lngID)
	{
		// The memo id is sent to ask for that memo.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Demande_Memo);
		objPacket.addVariable(eListe_Variable_General_CMD.ID, lngID);
		Envoi_Packet(objPacket, "Envoi Demande Memo");
	}

	public void Envoi_Demande_Message(long lngID)
	{
		// The message id is sent to ask for that message.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Demande_Message);
		objPacket.addVariable(eListe_Variable_General_CMD.ID, lngID);
		Envoi_Packet(objPacket, "Envoi Demande Message");
	}

	public void Envoi_Demande_Liste_Memo()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Demande_Liste_Memo, "Envoi Demande Liste Memo");
	}

	public void Envoi_Demande_Liste_Appel_Precedent()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Demande_Liste_Appel_Precedent, "Envoi Demande Liste Appel Precedent");
	}

	public void Envoi_Demande_Liste_Message()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Demande_Liste_Message, "Envoi Demande Liste Message");
	}

	public void Envoi_Demande_Appel_Telephonique(long lngAppel_ID)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Demande_Appel_Telephonique);
		objPacket.addVariable(eListe_Variable_General_CMD.Appel_ID, lngAppel_ID);
		Envoi_Packet(objPacket, "Envoi Demande Appel Telephonique");
	}

	public void Envoi_Demande_Transaction_VAD(long lngID, boolean bolImprimer)
	{
		// The transaction id goes with a print flag sent under the Print key.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Demande_Transaction_VAD);
		objPacket.addVariable(eListe_Variable_General_CMD.ID, lngID);
		objPacket.addVariable(eListe_Variable_General_CMD.Print, bolImprimer);
		Envoi_Packet(objPacket, "Envoi Demande Transaction VAD");
	}

	public void Envoi_Demande_Liste_VAD()
	{
		// This overload sends no paging variables.
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Demande_Liste_VAD, "Envoi Demande Liste VAD");
	}

	public void Envoi_Demande_Liste_VAD(long lngID, boolean bolForward)
	{
		// The same list command with a starting id and a Forward direction flag, for paging
		// through the list.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Demande_Liste_VAD);
		objPacket.addVariable(eListe_Variable_General_CMD.ID, lngID);
		objPacket.addVariable(eListe_Variable_General_CMD.Forward, bolForward);
		Envoi_Packet(objPacket, "Envoi Demande Liste VAD");
	}

	public void Envoi_VAD(String strNom_Chauffeur, String strNumero_Permis, String strNumero_Accessoire, String strNumero_Plaque, Boolean bolNiveau_Liquide_Freinage, Boolean bolFrein_Stationnement, Boolean bolPhrase_Feux, Boolean bolPneus, Boolean bolValves_Pneus, Boolean bolEssuie_Glaces, Boolean bolRetroviseurs, Boolean bolVoyant_Tableau_Bord, Boolean bolRallonge_Ceinture, Boolean bolLanternon, Boolean bolSystem_Geolocalisation, Boolean bolCharge_Batterie, Boolean bolRampe_Platforme, Boolean bolDispositif_Immobilisation, String strDescription_Defectuosites, String strRaison_Voyant_Lumineux, String strOdometre)
	{
		// Every Boolean below is unboxed with booleanValue(). Any null inspection item throws
		// NullPointerException out of this method before anything is queued, because no try covers
		// these lines.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Information_VAD);
		// clsVAD.Save_VAD_Record_Server donne, dans l'ordre: nom, permis, accessoire, plaque, les 14 points de la liste, défectuosités, raison du voyant, odomètre
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Nom_Chauffeur, strNom_Chauffeur);
		// Text fields are passed as given, null included, with no defaulting here.
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Numero_Permis_Chauffeur, strNumero_Permis);
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Numero_Accessoire_Gouvernemental, strNumero_Accessoire);
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Numero_Plaque, strNumero_Plaque);
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Niveau_Liquide_Freinage, bolNiveau_Liquide_Freinage.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Frein_Stationnement, bolFrein_Stationnement.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Phrase_Feux, bolPhrase_Feux.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Pneus, bolPneus.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Valves_Pneus, bolValves_Pneus.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Essuie_Glaces, bolEssuie_Glaces.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Retroviseurs, bolRetroviseurs.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Voyant_Tableau_Bord, bolVoyant_Tableau_Bord.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Rallonge_Ceinture, bolRallonge_Ceinture.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Lanternon, bolLanternon.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_System_Geolocalisation, bolSystem_Geolocalisation.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Charge_Batterie, bolCharge_Batterie.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Rampe_Platforme, bolRampe_Platforme.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Dispositif_Immobilisation, bolDispositif_Immobilisation.booleanValue());
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Description_Defectuosites, strDescription_Defectuosites);
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Raison_Voyant_Lumineux, strRaison_Voyant_Lumineux);
		// The odometer reading travels as text, not as a number.
		objPacket.addVariable(eListe_Variable_General_CMD.VAD_Odometre, strOdometre);
		Envoi_Packet(objPacket, "Envoi VAD");
	}

	public void Envoi_Demande_Journe_Travail_TA()
	{
		// It asks for the adapted-transport workday history, with no variables.
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Demande_Historique_Journe_Travail_TA, "Envoi Demande Journee Travail TA");
	}

	public void Envoi_Demande_Liste_Annonce_Generale()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Demande_Historique_Annonce_Generale, "Envoi Demande Liste Annonce Generale");
	}

	public void Envoi_Demande_Liste_Mode_Paiement_TCT()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Demande_Liste_Mode_Paiement_TCT, "Envoi Demande Liste Mode Paiement TCT");
	}

	public void Envoi_Demande_Liste_Bloqueur_Exclusion()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Demande_Liste_Bloqueur_Exclusion, "Envoi Demande Liste Bloqueur Exclusion");
	}

	public void Envoi_Demande_Configuration_TA()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Demande_Configuration_TA, "Envoi Demande Configuration TA");
	}

	public void Envoi_Statut_GPIO(String strStatut)
	{
		// The GPIO status string goes in Valeur as given.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Statut_GPIO);
		objPacket.addVariable(eListe_Variable_General_CMD.Valeur, strStatut);
		Envoi_Packet(objPacket, "Envoi Statut GPIO");
	}

	// Envoie le statut actuel du module d'entrées/sorties
	public void Envoi_Statut_Actuel_GPIO()
	{
		// The status starts empty, so a missing I/O module still produces a packet.
		String strStatut = "";

		try
		{
			// objGlobal.objIO is null until the I/O module exists. In that case the empty status
			// is sent.
			if (objGlobal.objIO != null)
				strStatut = objGlobal.objIO.Get_Statut();
		}
		catch (Exception ex)
		{
			// A failure while reading the status is logged and the empty string is sent anyway, so
			// the server always gets a reply to the request.
			clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		}

		// It is always called, even after an error, with the last value strStatut held.
		Envoi_Statut_GPIO(strStatut);
	}

	public void Envoi_Demande_Configuration()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Demande_Configuration, "Envoi Demande Configuration");
	}

	public void Envoi_Meter_Statistics(int intType_Retour, int intType_Distance, double dblTotal_Fare, double dblTotal_Extra, double dblTotal_Tax, double dblTotal_Distance, double dblTotal_Paid_Distance, int intTotal_Trip)
	{
		// The return type and distance type are ints, passed through unchanged with the six
		// totals.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Meter_Statistics);
		objPacket.addVariable(eListe_Variable_General_CMD.Type_Retour, intType_Retour);
		objPacket.addVariable(eListe_Variable_General_CMD.Type_Distance, intType_Distance);
		objPacket.addVariable(eListe_Variable_General_CMD.Total_Fare, dblTotal_Fare);
		objPacket.addVariable(eListe_Variable_General_CMD.Total_Extra, dblTotal_Extra);
		objPacket.addVariable(eListe_Variable_General_CMD.Total_Tax, dblTotal_Tax);
		objPacket.addVariable(eListe_Variable_General_CMD.Total_Distance, dblTotal_Distance);
		objPacket.addVariable(eListe_Variable_General_CMD.Total_Paid_Distance, dblTotal_Paid_Distance);
		// The trip count uses the Total_Total_Trip key.
		objPacket.addVariable(eListe_Variable_General_CMD.Total_Total_Trip, intTotal_Trip);
		Envoi_Packet(objPacket, "Envoi Meter Statistics");
	}

	public void Envoi_Demande_Historique_Message_TA()
	{
		Envoi_Commande_Generale(eListe_Commande_General_CMD.Envoi_Demande_Historique_Message_TA, "Envoi Demande Historique Message TA");
	}

	public void Envoi_Set_Pause_Cafe(boolean bolEst_En_Pause_Cafe)
	{
		// The coffee-break state is always sent, true or false.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Set_Pause_Cafe);
		objPacket.addVariable(eListe_Variable_General_CMD.Est_En_Pause_Cafe, bolEst_En_Pause_Cafe);
		Envoi_Packet(objPacket, "Envoi Set Pause Cafe");
	}

	public void Envoi_Demande_Liste_Vehicule_Complet_Zonage(String strZonage_ID)
	{
		// Here Zonage_ID is sent as a String, unlike Envoi_Demande_EnDirection_Zonage, which sends
		// it as a long.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Demande_Liste_Vehicule_Complet_Zonage);
		objPacket.addVariable(eListe_Variable_General_CMD.Zonage_ID, strZonage_ID);
		Envoi_Packet(objPacket, "Envoi Demande Liste Vehicule Complet Zonage");
	}

	public void Envoi_Verrouillage_Ecran(boolean bolVerrouillage, String strRaison)
	{
		// The lock flag goes under the Verouillage key, spelled that way, along with the reason
		// text.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.General_CMD, eListe_Commande_General_CMD.Envoi_Verrouillage_Ecran);
		objPacket.addVariable(eListe_Variable_General_CMD.Verouillage, bolVerrouillage);
		objPacket.addVariable(eListe_Variable_General_CMD.Raison, strRaison);
		Envoi_Packet(objPacket, "Envoi Verrouillage Ecran");
	}

	/*---------------------- Transport adapté ----------------------*/

	// Variable de fait selon l'adresse: origine ou destination
	private void Ajoute_Variable_Adresse_TA(clsComm_Packet objPacket, clsEnum.eType_Adresse_TA eType_Adresse, eListe_Variable_Transport_Adapte eVariable_Origine, eListe_Variable_Transport_Adapte eVariable_Destination, boolean bolValeur)
	{
		// Only Origine selects the origin variable. Destination, null or any other value falls to
		// the destination variable. For example, eType_Adresse null with Termine_Ori and
		// Termine_Des sets Termine_Des.
		if (eType_Adresse == clsEnum.eType_Adresse_TA.Origine)
			objPacket.addVariable(eVariable_Origine, bolValeur);
		else
			objPacket.addVariable(eVariable_Destination, bolValeur);
	}

	public void Envoi_Recuperer_Sequences_Journee()
	{
		// This overload omits Mode_Silencieux entirely.
		Envoi_Packet(Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Demande_Sequence_Journee), "Envoi Recuperer Sequences Journee");
	}

	public void Envoi_Recuperer_Sequences_Journee(boolean bolMode_Silencieux)
	{
		// Same command with Mode_Silencieux sent explicitly, even when false.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Demande_Sequence_Journee);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Silencieux, bolMode_Silencieux);
		Envoi_Packet(objPacket, "Envoi Recuperer Sequences Journee");
	}

	public void Envoi_Recuperer_Sequence(long lngSequence_ID)
	{
		// This overload sends only the sequence id; the one below adds Mode_Silencieux.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Demande_Sequence);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		Envoi_Packet(objPacket, "Envoi Recuperer Sequence");
	}

	public void Envoi_Recuperer_Sequence(long lngSequence_ID, boolean bolMode_Silencieux)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Demande_Sequence);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Silencieux, bolMode_Silencieux);
		Envoi_Packet(objPacket, "Envoi Recuperer Sequence");
	}

	public void Envoi_Termine_Sequence(long lngSequence_ID)
	{
		// The sequence id is the only variable.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Termine_Sequence);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		Envoi_Packet(objPacket, "Envoi Termine Sequence");
	}

	public void Envoi_Termine_SequenceData(long lngSequenceData_ID, clsEnum.eType_Adresse_TA eType_Adresse, boolean bolTermine)
	{
		// The sequence-data id is always sent, while the address type is optional.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Termine_Sequence_Data);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.SequenceData_ID, lngSequenceData_ID);

		// A null address type is not sent, yet the helper below still sends the flag under the
		// destination key.
		if (eType_Adresse != null)
			objPacket.addVariable(eListe_Variable_Transport_Adapte.Type_Adresse, eType_Adresse.getValue());

		// The done flag goes under Termine_Ori or Termine_Des depending on the address type, never
		// under both.
		Ajoute_Variable_Adresse_TA(objPacket, eType_Adresse, eListe_Variable_Transport_Adapte.Termine_Ori, eListe_Variable_Transport_Adapte.Termine_Des, bolTermine);
		Envoi_Packet(objPacket, "Envoi Termine SequenceData");
	}

	public void Envoi_Change_Prix_Sequence(long lngSequence_ID, double dblPrix)
	{
		// This overload sets only the car price, as Prix_Voiture.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Change_Prix_Sequence);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Prix_Voiture, dblPrix);
		Envoi_Packet(objPacket, "Envoi Change Prix Sequence");
	}

	public void Envoi_Change_Prix_Sequence(long lngSequence_ID, double dblPrix_Compteur_Virtuel, boolean bolEst_Compteur_Virtuel, double dblKM_Compteur_Virtuel, double dblMontant_Extra_Total)
	{
		// This overload sends the virtual-meter price, its flag, its kilometres and the extra
		// total, and no Prix_Voiture. The command is the same as in the overload above, but the
		// two send different variables.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Change_Prix_Sequence);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Prix_Compteur_Virtuel_MDT, dblPrix_Compteur_Virtuel);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Est_Compteur_Virtuel, bolEst_Compteur_Virtuel);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.KM_Compteur_Virtuel, dblKM_Compteur_Virtuel);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Montant_Extra_Total, dblMontant_Extra_Total);
		Envoi_Packet(objPacket, "Envoi Change Prix Sequence");
	}

	public void Envoi_Remarque_Voiture(long lngSequence_ID, String strRemarque_Voiture, boolean bolValeur)
	{
		// The remark text and the Valeur flag are always sent with the sequence id.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Change_Remarque_Voiture_Sequence);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Remarque_Voiture, strRemarque_Voiture);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Valeur, bolValeur);
		Envoi_Packet(objPacket, "Envoi Remarque Voiture");
	}

	public void Envoi_Cancelle_Porte(long lngSequenceData_ID, String strMessage)
	{
		// Reason and complement default to empty strings, so both variables are always present.
		Envoi_Cancelle_Porte(lngSequenceData_ID, strMessage, "", "");
	}

	public void Envoi_Cancelle_Porte(long lngSequenceData_ID, String strMessage, String strRaison, String strComplement)
	{
		// The free message goes in Valeur, and the reason code and its complement go in the two
		// remark code variables.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Cancelle_Porte_Sequence_Data);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.SequenceData_ID, lngSequenceData_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Valeur, strMessage);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Remarque_Code, strRaison);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Remarque_Code_Supplementaire, strComplement);
		Envoi_Packet(objPacket, "Envoi Cancelle Porte");
	}

	public void Envoi_Sequence_Statut_Vehicule(long lngSequence_ID, int intStatut_Vehicule)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Change_Sequence_Statut_Vehicule);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Statut_Vehicule, intStatut_Vehicule);
		Envoi_Packet(objPacket, "Envoi Sequence Statut Vehicule");
	}

	public void Envoi_Change_Mode_Paiement_TA(long lngSequenceData_ID, String strMode_Paiement_Principal, String strNumero_Carte_Principal,
			String strMode_Paiement_Acc_1, String strNumero_Carte_Acc_1, String strMode_Paiement_Acc_2, String strNumero_Carte_Acc_2,
			String strMode_Paiement_Acc_3, String strNumero_Carte_Acc_3, String strMode_Paiement_Acc_4, String strNumero_Carte_Acc_4,
			String strMode_Paiement_Acc_5, String strNumero_Carte_Acc_5, double dblArgent_Percu, double dblArgent_Percu_Acc_1,
			double dblArgent_Percu_Acc_2, double dblArgent_Percu_Acc_3, double dblArgent_Percu_Acc_4, double dblArgent_Percu_Acc_5,
			int intNombre_Accompagnateur, boolean bolMode_Paiement_Valider)
	{
		// Each of the five companion slots always sends its mode, card number and amount, even
		// when empty or 0. The server receives every slot, and Nombre_Accompagnateur gives the
		// count that is actually filled.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Change_Mode_Paiement);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.SequenceData_ID, lngSequenceData_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, strMode_Paiement_Principal);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Principal_Numero_Carte, strNumero_Carte_Principal);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_1, strMode_Paiement_Acc_1);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Numero_Carte_1, strNumero_Carte_Acc_1);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_2, strMode_Paiement_Acc_2);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Numero_Carte_2, strNumero_Carte_Acc_2);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_3, strMode_Paiement_Acc_3);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Numero_Carte_3, strNumero_Carte_Acc_3);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_4, strMode_Paiement_Acc_4);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Numero_Carte_4, strNumero_Carte_Acc_4);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_5, strMode_Paiement_Acc_5);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Numero_Carte_5, strNumero_Carte_Acc_5);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Argent_Percu, dblArgent_Percu);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_1, dblArgent_Percu_Acc_1);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_2, dblArgent_Percu_Acc_2);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_3, dblArgent_Percu_Acc_3);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_4, dblArgent_Percu_Acc_4);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Accompagnateur_Argent_Percu_5, dblArgent_Percu_Acc_5);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Nombre_Accompagnateur, intNombre_Accompagnateur);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Valider, bolMode_Paiement_Valider);
		Envoi_Packet(objPacket, "Envoi Change Mode Paiement TA");
	}

	public void Envoi_Recuperer_TA_Assignation_Automatique(long lngTA_Assignation_Automatique_ID)
	{
		// The automatic-assignation id is the only variable.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Demande_Assignation_Automatique);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.TA_Assignation_Automatique_ID, lngTA_Assignation_Automatique_ID);
		Envoi_Packet(objPacket, "Envoi Recuperer TA Assignation Automatique");
	}

	public void Envoi_Arrive_SequenceData(long lngSequenceData_ID, clsEnum.eType_Adresse_TA eType_Adresse, long lngSequence_Precedent, boolean bolArrive)
	{
		// This follows the same pattern as the "done" sender, using the arrival keys
		// Arrive_Adresse_Ori and Arrive_Adresse_Des.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Envoi_Arrive_Sequence_Data);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.SequenceData_ID, lngSequenceData_ID);

		if (eType_Adresse != null)
			objPacket.addVariable(eListe_Variable_Transport_Adapte.Type_Adresse, eType_Adresse.getValue());

		Ajoute_Variable_Adresse_TA(objPacket, eType_Adresse, eListe_Variable_Transport_Adapte.Arrive_Adresse_Ori, eListe_Variable_Transport_Adapte.Arrive_Adresse_Des, bolArrive);
		// The previous sequence id goes in the generic Valeur variable, after the address flag.
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Valeur, lngSequence_Precedent);
		Envoi_Packet(objPacket, "Envoi Arrive SequenceData");
	}

	public void Envoi_Remarque_SequenceData(long lngSequenceData_ID, clsEnum.eType_Adresse_TA eType_Adresse, String strRemarque, String strRemarque_Code)
	{
		// Defaults the late-reason flag to false, which is still sent.
		Envoi_Remarque_SequenceData(lngSequenceData_ID, eType_Adresse, strRemarque, strRemarque_Code, false);
	}

	public void Envoi_Remarque_SequenceData(long lngSequenceData_ID, clsEnum.eType_Adresse_TA eType_Adresse, String strRemarque, String strRemarque_Code, boolean bolEst_LateReason)
	{
		// The remark text goes in Valeur and its code in Remarque_Code. Est_LateReason is always
		// present.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Envoi_Remarque_Sequence_Data);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.SequenceData_ID, lngSequenceData_ID);

		if (eType_Adresse != null)
			objPacket.addVariable(eListe_Variable_Transport_Adapte.Type_Adresse, eType_Adresse.getValue());

		objPacket.addVariable(eListe_Variable_Transport_Adapte.Valeur, strRemarque);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Remarque_Code, strRemarque_Code);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Est_LateReason, bolEst_LateReason);
		Envoi_Packet(objPacket, "Envoi Remarque SequenceData");
	}

	public void Envoi_TA_Ajout_Usager(long lngSequenceData_ID, String strMode_Paiement, double dblLatitude, double dblLongitude, long lngMembre_ID, long lngMembre_Transaction_ID)
	{
		// The payment mode uses the main-payment key. The position and the member ids are sent
		// without validation.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Envoi_Ajout_Usager);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.SequenceData_ID, lngSequenceData_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Mode_Paiement_Principal, strMode_Paiement);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Latitude, dblLatitude);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Longitude, dblLongitude);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Membre_ID, lngMembre_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Membre_Transaction_ID, lngMembre_Transaction_ID);
		Envoi_Packet(objPacket, "Envoi TA Ajout Usager");
	}

	public void Envoi_Message_Tournee_Giro(long lngSequence_ID, long lngSequenceData_ID, String strMessage, String strCode)
	{
		// Both the sequence id and the sequence-data id are sent. The text goes under
		// Remarque_Tournee and the code under Remarque_Code.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Envoi_Message_Tournee_Giro);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.SequenceData_ID, lngSequenceData_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Remarque_Tournee, strMessage);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Remarque_Code, strCode);
		Envoi_Packet(objPacket, "Envoi Message Tournee Giro");
	}

	public void Envoi_Confirmation_Sequence(long lngSequence_ID)
	{
		// The sequence id is the only variable.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Envoi_Confirmation_Sequence);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		Envoi_Packet(objPacket, "Envoi Confirmation Sequence");
	}

	public void Envoi_Confirmation_Message_Sequence(long lngSequence_ID)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Confirmation_Message_Sequence);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		Envoi_Packet(objPacket, "Envoi Confirmation Message Sequence");
	}

	public void Envoi_Change_Montant_Annulation_Tardive(long lngSequence_ID, double dblMontant)
	{
		// The amount goes under Montant_Annulation_Tardive, next to the sequence id.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Change_Montant_Annulation_Tardive);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Montant_Annulation_Tardive, dblMontant);
		Envoi_Packet(objPacket, "Envoi Change Montant Annulation Tardive");
	}

	public void Envoi_Odometre_Sequence(long lngSequence_ID, boolean bolDebut, int intOdometre)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Envoi_Odometre);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Sequence_ID, lngSequence_ID);

		// The reading is sent under one of two keys, never both. A false bolDebut means the end
		// reading, so an end reading of 52340 sets Odometre_Fin=52340.
		if (bolDebut)
			objPacket.addVariable(eListe_Variable_Transport_Adapte.Odometre_Debut, intOdometre);
		else
			objPacket.addVariable(eListe_Variable_Transport_Adapte.Odometre_Fin, intOdometre);

		Envoi_Packet(objPacket, "Envoi Odometre Sequence");
	}

	public void Recupere_Tournee_Fournisseur(String strCode_Fournisseur, String strNumero_Tournee, boolean bolConfirme)
	{
		// The supplier code goes under Route and the route number under Numero_Route.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Recupere_Tournee_Fournisseur);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Route, strCode_Fournisseur);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Numero_Route, strNumero_Tournee);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Statut_Bouton_Confirmation, bolConfirme);
		Envoi_Packet(objPacket, "Envoi Recupere Tournee Fournisseur");
	}

	public void Recupere_Tournee_Fournisseur(String strParam, boolean bolConfirme)
	{
		// This overload puts a single combined parameter in Valeur instead of the Route and
		// Numero_Route pair. The confirmation flag is sent either way.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Adapte, eListe_Commande_Transport_Adapte.Recupere_Tournee_Fournisseur);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Valeur, strParam);
		objPacket.addVariable(eListe_Variable_Transport_Adapte.Statut_Bouton_Confirmation, bolConfirme);
		Envoi_Packet(objPacket, "Envoi Recupere Tournee Fournisseur");
	}

	/*---------------------- Transport collectif ----------------------*/

	public void Envoi_Recuperer_Liste_Trajet_TCT_Journee()
	{
		// It asks for the day's collective-transport trips, with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Demande_Liste_Trajet_Journee), "Envoi Recuperer Liste Trajet TCT Journee");
	}

	public void Envoi_Demande_TC_Trajet(long lngTrajet_ID)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Demande_Trajet);
		objPacket.addVariable(eListe_Variable_TC.Trajet_ID, lngTrajet_ID);
		Envoi_Packet(objPacket, "Envoi Demande TC Trajet");
	}

	public void Envoi_TCT_Termine_Trajet(long lngTrajet_ID)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Envoi_Termine_Trajet);
		objPacket.addVariable(eListe_Variable_TC.Trajet_ID, lngTrajet_ID);
		Envoi_Packet(objPacket, "Envoi TCT Termine Trajet");
	}

	public void TCT_Envoi_Prix_Trajet(long lngTrajet_ID, double dblPrix_Trajet)
	{
		// The trip price travels under the Envoi_Prix_Compteur command.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Envoi_Prix_Compteur);
		objPacket.addVariable(eListe_Variable_TC.Trajet_ID, lngTrajet_ID);
		objPacket.addVariable(eListe_Variable_TC.Prix_Trajet, dblPrix_Trajet);
		Envoi_Packet(objPacket, "Envoi TCT Prix Trajet");
	}

	public void Envoi_TCT_Absent(long lngDemande_Client_ID, boolean bolAbsent)
	{
		// The absence flag is always sent, so false clears a previously reported absence.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Envoi_Absent);
		objPacket.addVariable(eListe_Variable_TC.Demande_Client_ID, lngDemande_Client_ID);
		objPacket.addVariable(eListe_Variable_TC.Absent, bolAbsent);
		Envoi_Packet(objPacket, "Envoi TCT Absent");
	}

	public void Envoi_TCT_Remettre_Usager(long lngTrajet_ID, long lngDemande_Client_ID)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Envoi_Remettre_Usager);
		objPacket.addVariable(eListe_Variable_TC.Trajet_ID, lngTrajet_ID);
		objPacket.addVariable(eListe_Variable_TC.Demande_Client_ID, lngDemande_Client_ID);
		Envoi_Packet(objPacket, "Envoi TCT Remettre Usager");
	}

	public void Envoi_TCT_Adresse_Fait(long lngDemande_Client_ID, clsEnum.eType_Adresse_TC eType_Adresse, boolean bolFait)
	{
		// The address type is optional; the done flag is always sent.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Envoi_Embarquement_Debarquement_Fait);
		objPacket.addVariable(eListe_Variable_TC.Demande_Client_ID, lngDemande_Client_ID);

		if (eType_Adresse != null)
			objPacket.addVariable(eListe_Variable_TC.Type_Adresse, eType_Adresse.getValue());

		objPacket.addVariable(eListe_Variable_TC.Adresse_Fait, bolFait);
		Envoi_Packet(objPacket, "Envoi TCT Adresse Fait");
	}

	public void Envoi_TCT_Valide_Mode_Paiement(long lngDemande_Client_ID, String strMode_Paiement, String strNumero_Carte)
	{
		// The payment mode and card number are sent as given.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Envoi_Valide_Mode_Paiment);
		objPacket.addVariable(eListe_Variable_TC.Demande_Client_ID, lngDemande_Client_ID);
		objPacket.addVariable(eListe_Variable_TC.Mode_Paiement, strMode_Paiement);
		objPacket.addVariable(eListe_Variable_TC.Numero_Carte, strNumero_Carte);
		Envoi_Packet(objPacket, "Envoi TCT Valide Mode Paiement");
	}

	public void Envoi_TCT_Ajout_Client(String strNom, Long lngClient_ID, Long lngTrajet_ID, Long lngArret_ID_Embarquement, Long lngArret_ID_Debarquement)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Envoi_Ajout_Client);
		// The name is always sent, even null, while each id below is sent only when non-null.
		objPacket.addVariable(eListe_Variable_TC.Nom, strNom);

		// Null Long ids are left out instead of being sent as 0. This separates "unknown" from an
		// actual id of 0.
		if (lngClient_ID != null)
			objPacket.addVariable(eListe_Variable_TC.Client_ID, lngClient_ID.longValue());

		if (lngTrajet_ID != null)
			objPacket.addVariable(eListe_Variable_TC.Trajet_ID, lngTrajet_ID.longValue());

		if (lngArret_ID_Embarquement != null)
			objPacket.addVariable(eListe_Variable_TC.ArretID_Embarquement, lngArret_ID_Embarquement.longValue());

		if (lngArret_ID_Debarquement != null)
			objPacket.addVariable(eListe_Variable_TC.ArretID_Debarquement, lngArret_ID_Debarquement.longValue());

		Envoi_Packet(objPacket, "Envoi TCT Ajout Client");
	}

	public void Envoi_TC_Commentaire_Vehicule(long lngTrajet_ID, String strCommentaire)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Envoi_Commentaire_Vehicule);
		objPacket.addVariable(eListe_Variable_TC.Trajet_ID, lngTrajet_ID);
		objPacket.addVariable(eListe_Variable_TC.Commentaire, strCommentaire);
		Envoi_Packet(objPacket, "Envoi TC Commentaire Vehicule");
	}

	public void Envoi_TC_Ajout_Passage_Membre(long lngMembre_ID, long lngMembre_Transaction_ID, long lngArret_ID, long lngHoraire_ID, long lngDemande_Client_ID, long lngTA_Sequence_Data_ID)
	{
		// All six ids are primitives, so every one is always sent, including zeros.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Ajout_Passage_Membre);
		objPacket.addVariable(eListe_Variable_TC.Membre_ID, lngMembre_ID);
		objPacket.addVariable(eListe_Variable_TC.Membre_Transaction_ID, lngMembre_Transaction_ID);
		objPacket.addVariable(eListe_Variable_TC.Arret_ID, lngArret_ID);
		objPacket.addVariable(eListe_Variable_TC.Horaire_ID, lngHoraire_ID);
		objPacket.addVariable(eListe_Variable_TC.Demande_Client_ID, lngDemande_Client_ID);
		objPacket.addVariable(eListe_Variable_TC.TA_Sequence_Data_ID, lngTA_Sequence_Data_ID);
		Envoi_Packet(objPacket, "Envoi TC Ajout Passage Membre");
	}

	public void Envoi_Demande_Information_Carte_Membre_Acces(String strNumero_Carte, long lngDemande_Client_ID, long lngRoute_ID)
	{
		// The card number is sent with the request and route ids.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.TCT, eListe_Commande_TCT.Demande_Information_Carte_Membre);
		objPacket.addVariable(eListe_Variable_TC.Numero_Carte, strNumero_Carte);
		objPacket.addVariable(eListe_Variable_TC.Demande_Client_ID, lngDemande_Client_ID);
		objPacket.addVariable(eListe_Variable_TC.Route_ID, lngRoute_ID);
		Envoi_Packet(objPacket, "Envoi Demande Information Carte Membre Acces");
	}

	/*---------------------- Transport médical ----------------------*/

	public void Envoi_Recuperer_Liste_TM_Route_Journee()
	{
		// It asks for the day's medical-transport routes, with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.Transport_Medical, eListe_Commande_Transport_Medical.Demande_Route_Journee), "Envoi Recuperer Liste TM Route Journee");
	}

	public void Envoi_Recuperer_TM_Route(long lngRoute_ID)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Medical, eListe_Commande_Transport_Medical.Demande_Route);
		objPacket.addVariable(eListe_Variable_Transport_Medical.Route_ID, lngRoute_ID);
		Envoi_Packet(objPacket, "Envoi Recuperer TM Route");
	}

	public void Envoi_TM_Route_Statut_Vehicule(long lngRoute_ID, int intStatut_Vehicule)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Medical, eListe_Commande_Transport_Medical.Change_Statut_Vehicule);
		objPacket.addVariable(eListe_Variable_Transport_Medical.Route_ID, lngRoute_ID);
		objPacket.addVariable(eListe_Variable_Transport_Medical.Statut_Vehicule, intStatut_Vehicule);
		Envoi_Packet(objPacket, "Envoi TM Route Statut Vehicule");
	}

	public void Envoi_TM_Set_Deplacement_Fait(long lngRoute_Usager_ID, clsEnum.eType_Adresse_TM eType_Deplacement, boolean bolArrive)
	{
		// The route-user id is always sent, while the movement type is optional.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Medical, eListe_Commande_Transport_Medical.Envoi_Set_Deplacement_Fait);
		objPacket.addVariable(eListe_Variable_Transport_Medical.Route_Usager_ID, lngRoute_Usager_ID);

		if (eType_Deplacement != null)
			objPacket.addVariable(eListe_Variable_Transport_Medical.Type_Deplacement, eType_Deplacement.getValue());

		// true: arrivée, false: départ
		if (bolArrive)
			objPacket.addVariable(eListe_Variable_Transport_Medical.Deplacement_Arrive_Fait, true);
		else
			objPacket.addVariable(eListe_Variable_Transport_Medical.Deplacement_Depart_Fait, true);

		// Only one of the two "done" keys is ever sent, and always with true. This sender cannot
		// undo a movement.
		Envoi_Packet(objPacket, "Envoi TM Set Deplacement Fait");
	}

	public void Envoi_TM_Termine_Route(long lngRoute_ID)
	{
		// The route id is the only variable.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Medical, eListe_Commande_Transport_Medical.Termine_Route);
		objPacket.addVariable(eListe_Variable_Transport_Medical.Route_ID, lngRoute_ID);
		Envoi_Packet(objPacket, "Envoi TM Termine Route");
	}

	public void Envoi_Confirmation_Message_TM(long lngRoute_ID)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Transport_Medical, eListe_Commande_Transport_Medical.Confirmation_Message_Route);
		objPacket.addVariable(eListe_Variable_Transport_Medical.Route_ID, lngRoute_ID);
		Envoi_Packet(objPacket, "Envoi Confirmation Message TM");
	}

	/*---------------------- Carte de crédit ----------------------*/

	public void Envoi_Rafraichir_Liste_Transaction_CC()
	{
		// It refreshes the card transaction list, with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.Carte_Credit, eListe_Commande_Carte_Credit.Demande_Rafraichir_Liste_Transaction), "Envoi Rafraichir Liste Transaction CC");
	}

	public void Envoi_Demande_CC_Autorisation(String strType_Carte, String strNo_Carte, String strExpiration, Double dblMontant, String strTransaction_ID, String strNom)
	{
		// The card fields are sent as given, with no masking or formatting here.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Carte_Credit, eListe_Commande_Carte_Credit.Demande_Autorisation_Carte_Credit);
		objPacket.addVariable(eListe_Variable_Carte_Credit.Type_Carte, strType_Carte);
		objPacket.addVariable(eListe_Variable_Carte_Credit.No_Carte, strNo_Carte);
		objPacket.addVariable(eListe_Variable_Carte_Credit.Expiration, strExpiration);

		// A null amount omits Montant rather than sending 0.
		if (dblMontant != null)
			objPacket.addVariable(eListe_Variable_Carte_Credit.Montant, dblMontant.doubleValue());

		objPacket.addVariable(eListe_Variable_Carte_Credit.Transaction_ID, strTransaction_ID);
		objPacket.addVariable(eListe_Variable_Carte_Credit.Nom, strNom);
		Envoi_Packet(objPacket, "Envoi Demande CC Autorisation");
	}

	/*---------------------- Mode imprimante ----------------------*/

	public void Envoi_Demande_Information_Mode_Imprimante(long lngAppel_ID)
	{
		// The call id goes under the No_Appel key.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Mode_Imprimante, eListe_Commande_Mode_Imprimante.Envoi_Demande_Information_Mode_Imprimante);
		objPacket.addVariable(eListe_Variable_Mode_Imprimante.No_Appel, lngAppel_ID);
		Envoi_Packet(objPacket, "Envoi Demande Information Mode Imprimante");
	}

	/*---------------------- SEV ----------------------*/

	public void Envoi_SEV_Demande_Information()
	{
		// It asks for the SEV information, with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Information_SEV), "Envoi SEV Demande Information");
	}

	public void Envoi_SEV_Configuration(String strNomMandataire, String strNEQ, String strNoTPS, String strNoTVQ, String strIDSev, String strCode_Autorisation, String strFileNumber, boolean bolValeur)
	{
		// All seven text fields and the Valeur flag are always sent.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Configuration);
		objPacket.addVariable(eListe_Variable_SEV.NomMandataire, strNomMandataire);
		objPacket.addVariable(eListe_Variable_SEV.NEQ, strNEQ);
		objPacket.addVariable(eListe_Variable_SEV.NoTPS, strNoTPS);
		objPacket.addVariable(eListe_Variable_SEV.NoTVQ, strNoTVQ);
		objPacket.addVariable(eListe_Variable_SEV.IDSev, strIDSev);
		objPacket.addVariable(eListe_Variable_SEV.CodeAutorisation, strCode_Autorisation);
		objPacket.addVariable(eListe_Variable_SEV.FileNumber, strFileNumber);
		objPacket.addVariable(eListe_Variable_SEV.Valeur, bolValeur);
		Envoi_Packet(objPacket, "Envoi SEV Configuration");
	}

	public void Envoi_SEV_Demande_Rapport(boolean bolAnnee_Precedente, String strCourriel)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Rapport);
		// Valeur carries the previous-year flag, next to the email address.
		objPacket.addVariable(eListe_Variable_SEV.Valeur, bolAnnee_Precedente);
		objPacket.addVariable(eListe_Variable_SEV.Courriel, strCourriel);
		Envoi_Packet(objPacket, "Envoi SEV Demande Rapport");
	}

	public void Envoi_SEV_Demande_Liste_Transaction(String strType_Liste, String strOrdre_Liste, String strDate, boolean bolModeFormation)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Liste_Transaction);
		// The list type, order and date travel as strings, along with the training-mode flag.
		objPacket.addVariable(eListe_Variable_SEV.TypeListe, strType_Liste);
		objPacket.addVariable(eListe_Variable_SEV.OrdreListe, strOrdre_Liste);
		objPacket.addVariable(eListe_Variable_SEV.Date, strDate);
		objPacket.addVariable(eListe_Variable_SEV.ModeFormation, bolModeFormation);
		Envoi_Packet(objPacket, "Envoi SEV Demande Liste Transaction");
	}

	public void Envoi_SEV_Demande_Transaction(long lngPreviousTransaction_ID, String strPreviousTransactionType, String strTypeTransaction, String strPrintMode,
			double dblMontant, String strModePaiement, String strTypeImpression, String strTypeItem, String strTypeItemAutre, double dblPourboire,
			double dblRabaisItem, double dblExtra, String strDateService, String strDateServiceFin, double dblMontantDepart, double dblKMFacturable,
			double dblMinuteAttente, double dblNombreHeure, String strNumeroReference, int intNombreCourse, double dblRabais, String strNomEntreprise,
			String strTVQClient, double dblReservation, double dblMajoration, double dblExploitation, double dblMontantRedevance, double dblServRacc,
			boolean bolPartage, boolean bolLimousine, String strReferenceCoursePrecedente, String strNomApp, boolean bolECommerce, String strAutrePrecision,
			String strCourriel, boolean bolRedevance, long lngAppelID, String strModification, boolean bolModeFormation)
	{
		// The online form delegates with bolMode_HorsLigne false. The trailing "", "", 0 and 0 are
		// therefore never sent, because the offline block below is skipped.
		Envoi_SEV_Demande_Transaction(lngPreviousTransaction_ID, strPreviousTransactionType, strTypeTransaction, strPrintMode, dblMontant, strModePaiement,
				strTypeImpression, strTypeItem, strTypeItemAutre, dblPourboire, dblRabaisItem, dblExtra, strDateService, strDateServiceFin, dblMontantDepart,
				dblKMFacturable, dblMinuteAttente, dblNombreHeure, strNumeroReference, intNombreCourse, dblRabais, strNomEntreprise, strTVQClient,
				dblReservation, dblMajoration, dblExploitation, dblMontantRedevance, dblServRacc, bolPartage, bolLimousine, strReferenceCoursePrecedente,
				strNomApp, bolECommerce, strAutrePrecision, strCourriel, bolRedevance, lngAppelID, strModification, bolModeFormation, false, "", "", 0, 0);
	}

	public void Envoi_SEV_Demande_Transaction(long lngPreviousTransaction_ID, String strPreviousTransactionType, String strTypeTransaction, String strPrintMode,
			double dblMontant, String strModePaiement, String strTypeImpression, String strTypeItem, String strTypeItemAutre, double dblPourboire,
			double dblRabaisItem, double dblExtra, String strDateService, String strDateServiceFin, double dblMontantDepart, double dblKMFacturable,
			double dblMinuteAttente, double dblNombreHeure, String strNumeroReference, int intNombreCourse, double dblRabais, String strNomEntreprise,
			String strTVQClient, double dblReservation, double dblMajoration, double dblExploitation, double dblMontantRedevance, double dblServRacc,
			boolean bolPartage, boolean bolLimousine, String strReferenceCoursePrecedente, String strNomApp, boolean bolECommerce, String strAutrePrecision,
			String strCourriel, boolean bolRedevance, long lngAppelID, String strModification, boolean bolModeFormation,
			boolean bolMode_HorsLigne, String strDateHeureTransaction, String strNumero_Transaction, long lngMandataire_User_ID, long lngDevice_ID)
	{
		// Every field from the previous-transaction id through the training-mode flag is always
		// added, so zero amounts and empty strings still appear in the packet.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Demande_Transaction);
		objPacket.addVariable(eListe_Variable_SEV.PreviousTransaction_ID, lngPreviousTransaction_ID);
		objPacket.addVariable(eListe_Variable_SEV.PreviousTransactionType, strPreviousTransactionType);
		// The type goes under the TransationType key, spelled that way, which
		// Envoi_SEV_Demande_Changement_Transaction also uses.
		objPacket.addVariable(eListe_Variable_SEV.TransationType, strTypeTransaction);
		objPacket.addVariable(eListe_Variable_SEV.PrintMode, strPrintMode);
		objPacket.addVariable(eListe_Variable_SEV.RideAmount, dblMontant);
		objPacket.addVariable(eListe_Variable_SEV.PaymentMode, strModePaiement);
		objPacket.addVariable(eListe_Variable_SEV.PrintFormat, strTypeImpression);
		objPacket.addVariable(eListe_Variable_SEV.Type, strTypeItem);
		objPacket.addVariable(eListe_Variable_SEV.TypeExtra, strTypeItemAutre);
		objPacket.addVariable(eListe_Variable_SEV.Tip, dblPourboire);
		objPacket.addVariable(eListe_Variable_SEV.DiscountItem, dblRabaisItem);
		objPacket.addVariable(eListe_Variable_SEV.Extra, dblExtra);
		objPacket.addVariable(eListe_Variable_SEV.DateService, strDateService);
		objPacket.addVariable(eListe_Variable_SEV.DateServiceFin, strDateServiceFin);
		objPacket.addVariable(eListe_Variable_SEV.MontantDepart, dblMontantDepart);
		objPacket.addVariable(eListe_Variable_SEV.KMFacturable, dblKMFacturable);
		objPacket.addVariable(eListe_Variable_SEV.NombreMinuteAttente, dblMinuteAttente);
		objPacket.addVariable(eListe_Variable_SEV.NombreHeure, dblNombreHeure);
		objPacket.addVariable(eListe_Variable_SEV.NumeroReference, strNumeroReference);
		objPacket.addVariable(eListe_Variable_SEV.NombreCourse, intNombreCourse);
		objPacket.addVariable(eListe_Variable_SEV.Discount, dblRabais);
		objPacket.addVariable(eListe_Variable_SEV.NomEntreprise, strNomEntreprise);
		objPacket.addVariable(eListe_Variable_SEV.TVQClient, strTVQClient);
		objPacket.addVariable(eListe_Variable_SEV.Reservation, dblReservation);
		objPacket.addVariable(eListe_Variable_SEV.Majoration, dblMajoration);
		objPacket.addVariable(eListe_Variable_SEV.Exploitation, dblExploitation);
		objPacket.addVariable(eListe_Variable_SEV.MontantRedevance, dblMontantRedevance);
		objPacket.addVariable(eListe_Variable_SEV.ServRacc, dblServRacc);
		objPacket.addVariable(eListe_Variable_SEV.Partage, bolPartage);
		objPacket.addVariable(eListe_Variable_SEV.Limousine, bolLimousine);
		objPacket.addVariable(eListe_Variable_SEV.ReferenceCoursePrecedente, strReferenceCoursePrecedente);
		objPacket.addVariable(eListe_Variable_SEV.NomApp, strNomApp);
		objPacket.addVariable(eListe_Variable_SEV.ECommerce, bolECommerce);
		objPacket.addVariable(eListe_Variable_SEV.AutrePrecision, strAutrePrecision);
		objPacket.addVariable(eListe_Variable_SEV.Courriel, strCourriel);
		objPacket.addVariable(eListe_Variable_SEV.Redevance, bolRedevance);
		objPacket.addVariable(eListe_Variable_SEV.AppelID, lngAppelID);
		objPacket.addVariable(eListe_Variable_SEV.Modification, strModification);
		objPacket.addVariable(eListe_Variable_SEV.ModeFormation, bolModeFormation);

		// Transaction faite hors ligne et transmise plus tard
		if (bolMode_HorsLigne)
		{
			// Mode_HorsLigne is only ever sent as true. An online transaction does not send the
			// key at all.
			objPacket.addVariable(eListe_Variable_SEV.Mode_HorsLigne, true);
			objPacket.addVariable(eListe_Variable_SEV.DateHeureTransaction, strDateHeureTransaction);
			// The transaction number reuses the TransactionNumber key that the credit-note request
			// also uses.
			objPacket.addVariable(eListe_Variable_SEV.TransactionNumber, strNumero_Transaction);
			objPacket.addVariable(eListe_Variable_SEV.Mandataire_User_ID, lngMandataire_User_ID);
			objPacket.addVariable(eListe_Variable_SEV.Device_ID, lngDevice_ID);
		}

		Envoi_Packet(objPacket, "Envoi SEV Demande Transaction");
	}

	public void Envoi_SEV_Demande_Changement_Transaction(long lngID, String strTransationType)
	{
		// Precision and email default to empty strings, so all four variables are always sent.
		Envoi_SEV_Demande_Changement_Transaction(lngID, strTransationType, "", "");
	}

	public void Envoi_SEV_Demande_Changement_Transaction(long lngID, String strTransationType, String strAutrePrecision)
	{
		// The email address defaults to an empty string.
		Envoi_SEV_Demande_Changement_Transaction(lngID, strTransationType, strAutrePrecision, "");
	}

	public void Envoi_SEV_Demande_Changement_Transaction(long lngID, String strTransationType, String strAutrePrecision, String strCourriel)
	{
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Changement_Transaction);
		objPacket.addVariable(eListe_Variable_SEV.ID, lngID);
		objPacket.addVariable(eListe_Variable_SEV.TransationType, strTransationType);
		objPacket.addVariable(eListe_Variable_SEV.AutrePrecision, strAutrePrecision);
		objPacket.addVariable(eListe_Variable_SEV.Courriel, strCourriel);
		Envoi_Packet(objPacket, "Envoi SEV Demande Changement Transaction");
	}

	public void Envoi_SEV_Demande_NoteCredit(long lngID, String strNumero_Transaction, double dblMontant, int intValeur)
	{
		// The transaction number, total amount and an int in Valeur identify the credit note
		// requested.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Note_Credit);
		objPacket.addVariable(eListe_Variable_SEV.ID, lngID);
		objPacket.addVariable(eListe_Variable_SEV.TransactionNumber, strNumero_Transaction);
		objPacket.addVariable(eListe_Variable_SEV.TotalAmount, dblMontant);
		objPacket.addVariable(eListe_Variable_SEV.Valeur, intValeur);
		Envoi_Packet(objPacket, "Envoi SEV Demande NoteCredit");
	}

	// Rapport sur une période (début, fin)
	private void Envoi_SEV_Rapport_Periode(eListe_Commande_SEV eCommande, String strDebut, String strFin, boolean bolModeFormation, String strLog)
	{
		// Report periods reuse the DateService and DateServiceFin keys for start and end. The
		// three report senders below differ only in command and log label.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.SEV, eCommande);
		objPacket.addVariable(eListe_Variable_SEV.DateService, strDebut);
		objPacket.addVariable(eListe_Variable_SEV.DateServiceFin, strFin);
		objPacket.addVariable(eListe_Variable_SEV.ModeFormation, bolModeFormation);
		Envoi_Packet(objPacket, strLog);
	}

	public void Envoi_SEV_Demande_Rapport_Liste_Transaction(String strDebut, String strFin, boolean bolModeFormation)
	{
		Envoi_SEV_Rapport_Periode(eListe_Commande_SEV.Rapport_Liste_Transaction, strDebut, strFin, bolModeFormation, "Envoi SEV Demande Rapport Liste Transaction");
	}

	public void Envoi_SEV_Demande_Rapport_Liste_Sommaire_Ventes(String strDebut, String strFin, boolean bolModeFormation)
	{
		Envoi_SEV_Rapport_Periode(eListe_Commande_SEV.Rapport_Liste_Sommaire_Ventes, strDebut, strFin, bolModeFormation, "Envoi SEV Demande Rapport Liste Sommaire Ventes");
	}

	public void Envoi_SEV_Rapport_Information_Sommaire_Ventes(String strDebut, String strFin, boolean bolModeFormation)
	{
		Envoi_SEV_Rapport_Periode(eListe_Commande_SEV.Rapport_Information_Sommaire_Ventes, strDebut, strFin, bolModeFormation, "Envoi SEV Rapport Information Sommaire Ventes");
	}

	public void Envoi_SEV_Renew_Certificat_Mandataire()
	{
		// Numbered request with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Renew_Certificat_Mandataire), "Envoi SEV Renew Certificat Mandataire");
	}

	public void Envoi_SEV_Dissocier_Mandataire()
	{
		// Numbered request with no variables.
		Envoi_Packet(Nouveau_Packet(eType_Communication.SEV, eListe_Commande_SEV.Dissocier_Mandataire), "Envoi SEV Dissocier Mandataire");
	}

	/*---------------------- Debug ----------------------*/

	// Information de debug (log d'événement ou d'erreur) pour le serveur. Les erreurs ne vont pas au serveur.
	public void Envoi_Debug_Information(eListe_Commande_Debug eCommande, String strInformation)
	{
		// The caller chooses the debug command, so this one sender serves every debug kind.
		clsComm_Packet objPacket = Nouveau_Packet(eType_Communication.Debug, eCommande);
		objPacket.addVariable(eListe_Variable_Debug.Information_Debug, strInformation);
		// Debug information is unnumbered, like error logs, so it is never held in the queue
		// waiting for a confirmation.
		Envoi_Packet_Sans_Numero(objPacket, "Envoi Debug Information");
	}
}
