/*
 * Calls each Envoi_ method of clsCommunication_Commande_Envoi, then parses the frame it puts on
 * the static list clsCommunication_.m_lstCommande_A_Envoyer back with the app's own reader,
 * clsComm_Packet.Attente_ET_Gestion_Donnees, fed through a fake socket. Famille picks a family's
 * command and variable enums by reflection. Verifie checks the frame's family, its command code,
 * its command number and its variable map against name/value pairs. Suivante keeps a running
 * count, so within one test each call must add exactly one entry, in order. Vehicle-status frames
 * are raw fixed-length bytes and are checked byte by byte instead.
 */
package jalnora.SIV.Communication_Serveur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsConfig;
import jalnora.SIV.Comm_Packet.clsComm_Packet;
import jalnora.SIV.Comm_Packet.clsComm_Packet.clsCommmande_A_Envoyer;
import jalnora.SIV.Comm_Packet.clsConvertion;
import jalnora.SIV.Comm_Packet.clsEnum_Communication;
import jalnora.SIV.Comm_Packet.clsEnum_Communication.*;
import jalnora.SIV.Enum.clsEnum;
import jalnora.SIV.objGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

// Relit les octets mis dans la liste d'envoi avec le lecteur de trames de l'application et y
// trouve type, commande, numéro et variables; un test par famille.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class clsCommunication_Commande_EnvoiTest
{
	private clsCommunication_Commande_Envoi e;
	/**
	 * Entries already checked in the current test; on each call Suivante expects the list to be
	 * exactly one longer.
	 */
	private int m_intLu;
	/**
	 * Family set by Famille; Verifie compares its value with the type found in the parsed header.
	 */
	private eType_Communication m_eType;
	/**
	 * Enum classes of that family, used to turn command and variable names given as strings into
	 * their wire codes.
	 */
	private Class<? extends Enum> m_clsCommande;
	private Class<? extends Enum> m_clsVariable;

	@Before
	public void Initialise()
	{
		// The list is static and outlives each test, so it is emptied first, letting the count in
		// m_intLu start at zero.
		clsCommunication_.m_lstCommande_A_Envoyer.clear();
		objGlobal.objConfig = new clsConfig();
		// The vehicle number and HID carried by the frames; the hello and authentication checks
		// expect "123" and "hid-42".
		objGlobal.objConfig.No_Vehicule = "123";
		objGlobal.strHID = "hid-42";
		e = new clsCommunication_Commande_Envoi();
	}

	// L'état statique reste d'un test à l'autre dans le même bac à sable
	@After
	public void Nettoie()
	{
		clsCommunication_.m_lstCommande_A_Envoyer.clear();
		// The authentication methods keep the code and its hashes in static fields, which are
		// reset so one test's log-in state cannot reach the next.
		clsCommunication_.m_strCode = clsCommunication_.m_strCode_Hash = clsCommunication_.m_strCode_Hash_Pour_Verification = null;
		objGlobal.objConfig = new clsConfig();
		objGlobal.strHID = "";
	}

	// Passe la trame au lecteur de l'application comme si elle venait du socket
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> Lire(byte[] bytTrame) throws Exception
	{
		// The stream flips refActif to false once a read leaves no bytes available, so the reader
		// stops after consuming the whole frame.
		final RefObject<Boolean> refActif = new RefObject<>(true);
		final InputStream objEntree = new ByteArrayInputStream(bytTrame) {
			@Override public synchronized int read(byte[] b, int off, int len) { int n = super.read(b, off, len); refActif.value = available() > 0; return n; }
		};
		// The socket reports itself connected and hands out the byte stream, so the frame is read
		// as if it came from the network.
		Socket objSocket = new Socket() {
			@Override public InputStream getInputStream() { return objEntree; }
			@Override public boolean isConnected() { return true; }
		};
		// Parsed commands land in refQueue; the second list passed to the reader is never
		// inspected.
		RefObject<LinkedList<HashMap<String, Object>>> refQueue = new RefObject<>(new LinkedList<>());
		clsComm_Packet.Attente_ET_Gestion_Donnees(objSocket, refActif, refQueue, new RefObject<>(new LinkedList<>()), "Test");
		// One frame must yield exactly one command; a frame parsed as zero or two commands fails
		// here.
		assertEquals("une commande lue", 1, refQueue.value.size());
		return refQueue.value.get(0);
	}

	// Enums de commandes et de variables de la famille, comme le lecteur les choisit (TCT lit eListe_Variable_TC)
	@SuppressWarnings("unchecked")
	private void Famille(eType_Communication eType) throws Exception
	{
		// Nested enum names are built from the family: Repartition gives
		// clsEnum_Communication$eListe_Commande_Repartition and $eListe_Variable_Repartition.
		String strClasse = clsEnum_Communication.class.getName() + "$eListe_";
		m_eType = eType;
		m_clsCommande = (Class<? extends Enum>) Class.forName(strClasse + "Commande_" + eType.name());
		// TCT alone is mapped to the TC variable enum; a family without a matching class makes
		// Class.forName throw and fails the test.
		m_clsVariable = (Class<? extends Enum>) Class.forName(strClasse + "Variable_" + (eType == eType_Communication.TCT ? "TC" : eType.name()));
	}

	// Chaque appel met une commande de plus, pas encore envoyée, dans la liste
	private clsCommmande_A_Envoyer Suivante()
	{
		// Pre-increment: the first call expects size 1 and returns index 0, the second expects 2
		// and returns index 1, so a method that adds none or two entries fails here.
		assertEquals("une commande de plus", ++m_intLu, clsCommunication_.m_lstCommande_A_Envoyer.size());
		clsCommmande_A_Envoyer objCommande = clsCommunication_.m_lstCommande_A_Envoyer.get(m_intLu - 1);
		// A freshly queued entry must not already be flagged Fait.
		assertFalse(objCommande.Fait);
		return objCommande;
	}

	// Vérifie la dernière commande: famille, commande, numéro (non nul si une réponse est attendue) et variables (nom, valeur)
	@SuppressWarnings("unchecked")
	private clsCommmande_A_Envoyer Verifie(boolean bolNumerote, String strCmd, Object... objVariables) throws Exception
	{
		clsCommmande_A_Envoyer objCommande = Suivante();
		HashMap<String, Object> objLu = Lire(objCommande.Commande);
		HashMap<Object, Object> objEntete = (HashMap<Object, Object>) objLu.get("Commande");
		// strCmd is the message of every assertion, which tells which command failed.
		assertEquals(strCmd, m_eType.getValue(), objEntete.get("Type_Communication"));
		// The expected code comes from the name through the family's command enum and
		// GetValue_Enum, for example "Demande_Appel" in Repartition.
		assertEquals(strCmd, clsConvertion.GetValue_Enum(Enum.valueOf(m_clsCommande, strCmd)), objEntete.get("Type_Commande"));
		// The header's number must be the one recorded on the entry, and bolNumerote decides
		// whether that number is nonzero (true) or exactly 0 (false).
		assertEquals(strCmd, objCommande.Numero_Commande, objEntete.get("Numero_Commande"));
		assertEquals(strCmd, bolNumerote, objCommande.Numero_Commande != 0);
		HashMap<Object, Object> objAttendu = new HashMap<>();
		// objVariables alternates name and value. Map equality ignores order but compares boxed
		// types, so the values must match what the reader yields, for example 11L for an id and
		// the int 30 for a vehicle status.
		for (int i = 0; i < objVariables.length; i += 2)
			objAttendu.put(clsConvertion.GetValue_Enum(Enum.valueOf(m_clsVariable, (String)objVariables[i])), objVariables[i + 1]);
		// A frame without variables has no "Variable" key and is compared as an empty map, so a
		// command checked with no pairs passes only if nothing was encoded.
		assertEquals(strCmd, objAttendu, objLu.containsKey("Variable") ? objLu.get("Variable") : new HashMap<>());
		return objCommande;
	}

	/**
	 * Shorthand for the common case of a numbered command.
	 */
	private void V(String strCmd, Object... objVariables) throws Exception
	{
		Verifie(true, strCmd, objVariables);
	}

	@Test
	public void connexion_Authentification() throws Exception
	{
		// A ping is handed to Envoi_Donnees as ready-made bytes, so the entry holds exactly those
		// bytes, number 0 and the given log text.
		byte[] bytPing = clsComm_Packet.Genere_Ping_Pong(eType_Communication.Ping);
		e.Envoi_Donnees(bytPing, 0, "Envoi Ping");
		clsCommmande_A_Envoyer objCommande = Suivante();
		assertArrayEquals(bytPing, objCommande.Commande);
		assertEquals(0, objCommande.Numero_Commande);
		assertEquals("Envoi Ping", objCommande.strLog);

		// The acknowledgement echoes the server's number 42 in its header, while its own list
		// entry carries number 0.
		e.Envoi_Confirmation_Comm_Serveur((byte)42);
		objCommande = Suivante();
		HashMap<Object, Object> objEntete = (HashMap<Object, Object>) Lire(objCommande.Commande).get("Commande");
		assertEquals("Confirmation_Commande_Recu", objEntete.get("Commande"));
		assertEquals((byte)42, objEntete.get("Numero_Commande"));
		assertEquals(0, objCommande.Numero_Commande);

		Famille(eType_Communication.Comm_Serveur);
		// The hello is unnumbered and carries the HID and the vehicle number set in Initialise.
		e.Envoi_HID(); Verifie(false, "Message_Bonjour_Serveur", "HID", "hid-42", "No_Vehicule", "123");

		Famille(eType_Communication.Authentification);
		// With a clear code and an empty hash, the code is kept as given and the hash stays empty.
		// The verification value then becomes the fixed 64-hex-digit string checked below, not
		// either argument.
		e.Envoi_Authentification_Utilisateur("1234", "");
		assertEquals("Envoi Authentification", Verifie(true, "Authentification", "No_Voiture", "123", "Code", "1234", "HID", "hid-42").strLog);
		assertEquals("1234", clsCommunication_.m_strCode);
		assertEquals("", clsCommunication_.m_strCode_Hash);
		assertEquals("03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4", clsCommunication_.m_strCode_Hash_Pour_Verification);

		// With only a hash and an authorisation code, the hash is sent as Code_Hash and also kept
		// as the verification value, and the stored code becomes empty.
		e.Envoi_Authentification_Utilisateur("", "abc123", "AUT9");
		assertEquals("Envoi Authentification", Verifie(true, "Authentification", "No_Voiture", "123", "Code_Hash", "abc123", "Autorisation_Code", "AUT9", "HID", "hid-42").strLog);
		assertEquals("", clsCommunication_.m_strCode);
		assertEquals("abc123", clsCommunication_.m_strCode_Hash);
		assertEquals("abc123", clsCommunication_.m_strCode_Hash_Pour_Verification);

		e.Envoi_Authentification_Utilisateur_Directe(5, 6, "cle", 7);
		// The direct form takes int ids, but they come back as longs (5L, 6L, 7L).
		assertEquals("Envoi Authentification Directe", Verifie(true, "Authentification_Directe", "Vehicule_ID", 5L, "Chauffeur_ID", 6L, "Key", "cle", "Ref_TA_ID", 7L, "HID", "hid-42").strLog);
	}

	// Statut sans numéro, avec le strLog que le thread d'envoi ne journalise pas
	private byte[] Statut(int intLongueur, eType_Communication eType)
	{
		// Status frames are raw: number 0, a fixed length, and the family value in byte 0 instead
		// of a parsed header.
		clsCommmande_A_Envoyer objCommande = Suivante();
		assertEquals(0, objCommande.Numero_Commande);
		assertEquals("Dernier Statut Vehicule", objCommande.strLog);
		assertEquals(intLongueur, objCommande.Commande.length);
		assertEquals(eType.getValue(), objCommande.Commande[0]);
		return objCommande.Commande;
	}

	/**
	 * Copies intNombre bytes (at most 4) from offset i into the front of a zeroed 4-byte buffer
	 * before converting it, so a 3-byte field is read with a zero fourth byte.
	 */
	private static int Entier(byte[] b, int i, int intNombre)
	{
		byte[] bytTemp = new byte[4];
		System.arraycopy(b, i, bytTemp, 0, intNombre);
		return clsConvertion.bytesToInt(bytTemp);
	}

	@Test
	public void statut_Vehicule() throws Exception
	{
		Calendar objDate = Calendar.getInstance();
		objDate.set(2024, Calendar.MARCH, 5, 10, 20, 30);
		objDate.set(Calendar.MILLISECOND, 400);
		e.Envoi_Statut_Vehicule(objDate, 2, 55, 90, 5, true, 1, 45.5, -73.5);
		byte[] b = Statut(16, eType_Communication.Dernier_Statut_Vehicule);
		// The time 10:20:30.400, written as the number 102030400, must match bytes 1 to 3, which
		// keep only its low 24 bits.
		assertEquals(102030400 & 0xFFFFFF, Entier(b, 1, 3));
		// The top two bits of byte 4 carry the second argument, 2.
		assertEquals(2, (b[4] & 0xFF) >> 6);
		assertEquals(55, b[5]);
		// Latitude 45.5 is sent times 100000 as 4550000 in bytes 9 to 11, and longitude -73.5 as
		// 7350000 in bytes 12 to 14, without its sign.
		assertEquals(4550000, Entier(b, 9, 3));
		assertEquals(7350000, Entier(b, 12, 3));
		assertEquals(0x2F, b[15]);

		// The legacy overload takes latitude and longitude first and yields a 15-byte frame of its
		// own family.
		e.Envoi_Statut_Vehicule(45.5, -73.5, 0, 0, 40, 0, 7, 0, false);
		b = Statut(15, eType_Communication.Dernier_Statut_Vehicule_Legacy_20170205);
		// Bytes 1 to 4 hold the longitude and bytes 5 to 8 the latitude, as floats scaled by 1000
		// (-73.5 becomes -73500).
		assertEquals(-73500f, Float.intBitsToFloat(Entier(b, 1, 4)), 0.01f);
		assertEquals(45500f, Float.intBitsToFloat(Entier(b, 5, 4)), 0.01f);
		// The argument 7 sits in the top three bits of byte 11 (7 << 5 = 224, which is -32 as a
		// signed byte), and byte 12 holds 40.
		assertEquals((byte)(7 << 5), b[11]);
		assertEquals(40, b[12]);
		assertEquals(99, b[14]);
	}

	@Test
	public void famille_Repartition() throws Exception
	{
		Famille(eType_Communication.Repartition);
		// Each call is checked right after it is made, because Suivante reads the entries strictly
		// in order.
		e.Envoi_Recuperer_Appel(11); V("Demande_Appel", "Appel_ID", 11L);
		e.Envoi_Recupere_Dernier_Appel(); V("Demande_Dernier_Appel");
		e.Envoi_Refuse_Appel(12, true); V("Refuse_Appel", "Appel_ID", 12L, "Valeur", true);
		// Refusing an automatic assignment reuses the Refuse_Appel command, with
		// TA_Assignation_Automatique_ID in place of Appel_ID.
		e.Envoi_Refuse_TA_Assignation_Automatique(13, false); V("Refuse_Appel", "TA_Assignation_Automatique_ID", 13L, "Valeur", false);
		e.Envoi_Confirme_Acceptation_Appel_Seulement(16); V("Confirme_Acceptation_Appel_Seulement", "Appel_ID", 16L);
		e.Envoi_Termine_Appel(17); V("Termine_Appel", "Appel_ID", 17L);
		e.Envoi_Cancelle_Appel_Porte(18, 2); V("Cancelle_Appel_Porte", "Appel_ID", 18L, "Type_Appel", 2);
		e.Envoi_Retire_Cancelle_Appel_Porte(19); V("Retire_Cancelle_Appel_Porte", "Appel_ID", 19L);
		e.Envoi_Remise_Appel(20, true); V("Remise_Appel", "Appel_ID", 20L, "Remise_Pour_Non_Mouvement", true);
		e.Envoi_Statut_Option_Appel(21, true); V("Envoi_Statut_Option_Appel", "Appel_ID", 21L, "Statut_Option_Appel", true);
		e.Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel(22, clsEnum.eType_Statut_du_Vehicule.Client_A_Bord);
		// The enum value Client_A_Bord goes out as its int code, 30.
		V("Envoi_Nouveau_Statut_du_Vehicule_Pour_Appel", "Appel_ID", 22L, "Statut_du_Vehicule", 30);
		e.Prise_Appel_Attente(23); V("Demande_Prise_Appel_Attente", "Appel_ID", 23L);
		e.Envoi_Demande_Jumelage(25); V("Demande_Jumelage", "Appel_ID", 25L);
		e.Envoi_Demande_Changement_Destination_AAM(26, "1 rue A", 3);
		// The address id goes out as a long, but the trailing ID as the int 3.
		V("Demande_Changement_Destination_AAM", "Adresse_Multiple_ID", 26L, "Adresse_Destination", "1 rue A", "ID", 3);
		e.Envoi_Demande_NoShow_Pickup_AAM(27); V("Demande_NoShow_Pickup_AAM", "Appel_ID", 27L);
		e.Envoi_Demande_Ajout_Pickup_AAM(28); V("Demande_Ajout_Pickup_AAM", "Appel_ID", 28L);
		e.Envoi_Ajuste_Nombre_Checking_Pickup_AAM(29, 4); V("Ajuste_Nombre_Checking_Pickup_AAM", "Appel_ID", 29L, "Valeur", 4);
		e.Envoi_Verification_Coupon_Engagement_Qualite_STL("C-1"); V("Demande_Verification_Coupon_Engagement_Qualite_STL", "Numero_Coupon", "C-1");
		e.Envoi_Code_1047(); V("Code_1047");
		e.Envoi_Code_1052(); V("Code_1052");
		e.Envoi_Demande_Pickup(); V("Envoi_Demande_Pickup");
		e.Envoi_Message_PreEnregistre("En route"); V("Envoi_Message_PreEnregistre", "Valeur", "En route");
		// Both amounts come back as doubles, 12.5 and 13.25.
		e.Envoi_Montant_Argent_Appel(30, 12.5, 13.25); V("Envoi_Montant_Argent_Appel", "Appel_ID", 30L, "Montant_Taximetre", 12.5, "Montant_Taximetre_Virtuel", 13.25);

		// A single-precision variable reads back as the float that was written
		clsComm_Packet objPacket = new clsComm_Packet();
		// Built by hand with populateCommande2 and addVariable, then framed by
		// Genere_Packet_General(0) without going through the send list, so the m_intLu count is
		// unaffected.
		objPacket.populateCommande2(eListe_Commande_Repartition.Envoi_Montant_Argent_Appel);
		objPacket.addVariable(eListe_Variable_Repartition.Montant_Taximetre, 12.5f);
		assertEquals(12.5f, ((HashMap<?, ?>) Lire(objPacket.Genere_Packet_General(0)).get("Variable")).get(clsConvertion.GetValue_Enum(eListe_Variable_Repartition.Montant_Taximetre)));
	}

	@Test
	public void famille_Comm_Serveur() throws Exception
	{
		Famille(eType_Communication.Comm_Serveur);
		e.Envoi_Demande_Retrait_Desactivation_Par_Serveur(); V("Demande_Retrait_Desactivation_Par_Serveur");
		e.Envoi_Message_Custom_Lu("TA", 31, true); V("Message_Custom_Lu", "Module", "TA", "Item_ID", 31L, "Valeur", true);
		// The Memo message type goes out as Type_Message 1.
		e.Envoi_Message_Lu(32, clsEnum.eType_Message_Recu.Memo, false); V("Message_Lu", "Item_ID", 32L, "Type_Message", 1, "Valeur", false);
	}

	@Test
	public void famille_General_CMD() throws Exception
	{
		Famille(eType_Communication.General_CMD);
		e.Envoi_Logout(); V("Envoi_Logout");
		e.Envoi_Fermeture_Systeme(); V("Fermeture_Systeme");
		// The error log is unnumbered, and its number argument 9 arrives as a long.
		e.Envoi_Erreur_Log("msg", "pile", 9); Verifie(false, "Envoi_LogErreur", "Message", "msg", "Stacktrace", "pile", "No_Erreur", 9L);
		e.Envoi_Demande_Assistance(); V("Envoi_Demande_Assistance");
		e.Envoi_Changement_Mode_Demande_Assistance(true); V("Changement_Mode_Demande_Assistance", "Active_Demande_Assistance", true);
		e.Envoi_Demande_Statut_Mode_Demande_Assistance(); V("Demande_Statut_Mode_Demande_Assistance");
		e.Envoi_Demande_Abonnement_Information_Zonage(true, false); V("Abonnement_Information_Zonage", "Abonnement", true, "Valeur", false);
		e.Envoi_Demande_Abonnement_Pause_Cafe(true); V("Abonnement_Pause_Cafe", "Abonnement", true);
		e.Envoi_Demande_Abonnement_Position_Accrochage(false); V("Abonnement_Position_Accrochage", "Abonnement", false);
		e.Envoi_Demande_Abonnement_Appel_En_Attente(true); V("Abonnement_Appel_En_Attente", "Abonnement", true);
		e.Envoi_Demande_Abonnement_Activite_Zonage(true); V("Abonnement_Activite_Zonage", "Abonnement", true);
		e.Envoi_Demande_Abonnement_Adresse_Pickup(true); V("Abonnement_Adresse_Pickup", "Abonnement", true);
		e.Envoi_Demande_Abonnement_Favoris(true); V("Abonnement_Favoris", "Abonnement", true);
		e.Envoi_Demande_Restriction_Appel(); V("Demande_Liste_Restriction");
		// Envoi_Nouveau_Zonage sends the command named Changement_Nouveau_Favoris, with the zone
		// under Nouveau_Zonage.
		e.Envoi_Nouveau_Zonage("Z9"); V("Changement_Nouveau_Favoris", "Nouveau_Zonage", "Z9");
		e.Envoi_Lecture_Annonce_Generale(40); V("Lecture_Annonce_Generale", "ID", 40L);
		e.Envoi_Demande_Liste_Zonage_EnDirection(); V("Demande_Liste_Zonage_EnDirection");
		e.Envoi_Demande_EnDirection_Zonage(41); V("Envoi_EnDirection_ZonageID", "Zonage_ID", 41L);
		// The variable enum passed in names the option itself, and the boolean becomes its value.
		e.Envoi_Changement_Options_Chauffeur(eListe_Variable_General_CMD.Luminosite_Auto, true); V("Changement_Options_Chauffeur", "Luminosite_Auto", true);
		e.Envoi_Info_Taximetre_Virtuel(42, "C1", 1.5, 2.5, 3.5, 4.5, 1, 0, "45,-73");
		V("Envoi_Info_Taximetre_Virtuel", "Appel_ID", 42L, "Nom_Compteur", "C1", "Montant_Chauffeur", 1.5, "Montant", 2.5, "Nombre_KM", 3.5,
				"Nombre_Minute", 4.5, "Principal", 1, "Est_Sur_Pause", 0, "TraceGPS", "45,-73");
		e.Envoi_Demande_Memo(43); V("Envoi_Demande_Memo", "ID", 43L);
		e.Envoi_Demande_Message(44); V("Envoi_Demande_Message", "ID", 44L);
		e.Envoi_Demande_Liste_Memo(); V("Envoi_Demande_Liste_Memo");
		e.Envoi_Demande_Liste_Appel_Precedent(); V("Envoi_Demande_Liste_Appel_Precedent");
		e.Envoi_Demande_Liste_Message(); V("Envoi_Demande_Liste_Message");
		e.Envoi_Demande_Appel_Telephonique(45); V("Envoi_Demande_Appel_Telephonique", "Appel_ID", 45L);
		e.Envoi_Demande_Transaction_VAD(46, true); V("Envoi_Demande_Transaction_VAD", "ID", 46L, "Print", true);
		e.Envoi_Demande_Liste_VAD(47, false); V("Envoi_Demande_Liste_VAD", "ID", 47L, "Forward", false);
		e.Envoi_VAD("P1", "T", "A1", "I", true, false, true, false, true, false, true, false, true, false, true, false, true, false, "1", "2", "3");
		V("Envoi_Information_VAD", "VAD_Nom_Chauffeur", "P1", "VAD_Numero_Permis_Chauffeur", "T", "VAD_Numero_Accessoire_Gouvernemental", "A1", "VAD_Numero_Plaque", "I",
				"VAD_Niveau_Liquide_Freinage", true, "VAD_Frein_Stationnement", false, "VAD_Phrase_Feux", true, "VAD_Pneus", false, "VAD_Valves_Pneus", true,
				"VAD_Essuie_Glaces", false, "VAD_Retroviseurs", true, "VAD_Voyant_Tableau_Bord", false, "VAD_Rallonge_Ceinture", true, "VAD_Lanternon", false,
				"VAD_System_Geolocalisation", true, "VAD_Charge_Batterie", false, "VAD_Rampe_Platforme", true, "VAD_Dispositif_Immobilisation", false,
				"VAD_Description_Defectuosites", "1", "VAD_Raison_Voyant_Lumineux", "2", "VAD_Odometre", "3");
		e.Envoi_Demande_Journe_Travail_TA(); V("Envoi_Demande_Historique_Journe_Travail_TA");
		e.Envoi_Demande_Liste_Annonce_Generale(); V("Envoi_Demande_Historique_Annonce_Generale");
		e.Envoi_Demande_Liste_Mode_Paiement_TCT(); V("Demande_Liste_Mode_Paiement_TCT");
		e.Envoi_Demande_Liste_Bloqueur_Exclusion(); V("Demande_Liste_Bloqueur_Exclusion");
		e.Envoi_Demande_Configuration_TA(); V("Demande_Configuration_TA");
		e.Envoi_Statut_GPIO("E1=1"); V("Envoi_Statut_GPIO", "Valeur", "E1=1");
		e.Envoi_Demande_Configuration(); V("Demande_Configuration");
		e.Envoi_Meter_Statistics(1, 2, 3.5, 4.5, 5.5, 6.5, 7.5, 8);
		V("Envoi_Meter_Statistics", "Type_Retour", 1, "Type_Distance", 2, "Total_Fare", 3.5, "Total_Extra", 4.5, "Total_Tax", 5.5,
				"Total_Distance", 6.5, "Total_Paid_Distance", 7.5, "Total_Total_Trip", 8);
		e.Envoi_Demande_Historique_Message_TA(); V("Envoi_Demande_Historique_Message_TA");
		e.Envoi_Set_Pause_Cafe(true); V("Envoi_Set_Pause_Cafe", "Est_En_Pause_Cafe", true);
		// Here the zone id is the string "48", unlike the long Zonage_ID that
		// Envoi_Demande_EnDirection_Zonage sends.
		e.Envoi_Demande_Liste_Vehicule_Complet_Zonage("48"); V("Demande_Liste_Vehicule_Complet_Zonage", "Zonage_ID", "48");
		e.Envoi_Verrouillage_Ecran(true, "Conduite"); V("Envoi_Verrouillage_Ecran", "Verouillage", true, "Raison", "Conduite");
	}

	@Test
	public void famille_Transport_Adapte() throws Exception
	{
		Famille(eType_Communication.Transport_Adapte);
		e.Envoi_Recuperer_Sequences_Journee(true); V("Demande_Sequence_Journee", "Mode_Silencieux", true);
		e.Envoi_Recuperer_Sequence(50, false); V("Demande_Sequence", "Sequence_ID", 50L, "Mode_Silencieux", false);
		e.Envoi_Termine_Sequence(51); V("Termine_Sequence", "Sequence_ID", 51L);
		e.Envoi_Termine_SequenceData(52, clsEnum.eType_Adresse_TA.Destination, true);
		// Destination goes out as Type_Adresse 2, while Origine below goes out as 1.
		V("Termine_Sequence_Data", "SequenceData_ID", 52L, "Type_Adresse", 2, "Termine_Des", true);
		e.Envoi_Change_Prix_Sequence(53, 21.5, true, 8.5, 2.25);
		V("Change_Prix_Sequence", "Sequence_ID", 53L, "Prix_Compteur_Virtuel_MDT", 21.5, "Est_Compteur_Virtuel", true, "KM_Compteur_Virtuel", 8.5, "Montant_Extra_Total", 2.25);
		e.Envoi_Remarque_Voiture(54, "R", true); V("Change_Remarque_Voiture_Sequence", "Sequence_ID", 54L, "Remarque_Voiture", "R", "Valeur", true);
		e.Envoi_Cancelle_Porte(55, "msg", "RC", "SUP");
		V("Cancelle_Porte_Sequence_Data", "SequenceData_ID", 55L, "Valeur", "msg", "Remarque_Code", "RC", "Remarque_Code_Supplementaire", "SUP");
		e.Envoi_Sequence_Statut_Vehicule(56, 3); V("Change_Sequence_Statut_Vehicule", "Sequence_ID", 56L, "Statut_Vehicule", 3);
		// None of the empty string arguments has an expected variable; the amounts stay doubles
		// and the accompanying count stays an int.
		e.Envoi_Change_Mode_Paiement_TA(57, "ARG", "N1", "", "", "", "", "", "", "", "", "", "", 1.5, 2.5, 3.5, 4.5, 5.5, 6.5, 2, true);
		V("Change_Mode_Paiement", "SequenceData_ID", 57L, "Mode_Paiement_Principal", "ARG", "Mode_Paiement_Principal_Numero_Carte", "N1",
				"Mode_Paiement_Argent_Percu", 1.5, "Mode_Paiement_Accompagnateur_Argent_Percu_1", 2.5, "Mode_Paiement_Accompagnateur_Argent_Percu_2", 3.5,
				"Mode_Paiement_Accompagnateur_Argent_Percu_3", 4.5, "Mode_Paiement_Accompagnateur_Argent_Percu_4", 5.5,
				"Mode_Paiement_Accompagnateur_Argent_Percu_5", 6.5, "Nombre_Accompagnateur", 2, "Mode_Paiement_Valider", true);
		e.Envoi_Recuperer_TA_Assignation_Automatique(58); V("Demande_Assignation_Automatique", "TA_Assignation_Automatique_ID", 58L);
		e.Envoi_Arrive_SequenceData(59, clsEnum.eType_Adresse_TA.Origine, 5, true);
		// The arrival value 5 is passed before the flag but expected as the long 5L; map
		// comparison makes the listed order irrelevant.
		V("Envoi_Arrive_Sequence_Data", "SequenceData_ID", 59L, "Type_Adresse", 1, "Arrive_Adresse_Ori", true, "Valeur", 5L);
		e.Envoi_Remarque_SequenceData(60, clsEnum.eType_Adresse_TA.Origine, "Rq", "RC", true);
		V("Envoi_Remarque_Sequence_Data", "SequenceData_ID", 60L, "Type_Adresse", 1, "Valeur", "Rq", "Remarque_Code", "RC", "Est_LateReason", true);
		e.Envoi_TA_Ajout_Usager(61, "ARG", 45.5, -73.5, 62, 63);
		V("Envoi_Ajout_Usager", "SequenceData_ID", 61L, "Mode_Paiement_Principal", "ARG", "Latitude", 45.5, "Longitude", -73.5, "Membre_ID", 62L, "Membre_Transaction_ID", 63L);
		e.Envoi_Message_Tournee_Giro(64, 65, "msg", "C"); V("Envoi_Message_Tournee_Giro", "Sequence_ID", 64L, "SequenceData_ID", 65L, "Remarque_Tournee", "msg", "Remarque_Code", "C");
		e.Envoi_Confirmation_Sequence(66); V("Envoi_Confirmation_Sequence", "Sequence_ID", 66L);
		e.Envoi_Confirmation_Message_Sequence(67); V("Confirmation_Message_Sequence", "Sequence_ID", 67L);
		e.Envoi_Change_Montant_Annulation_Tardive(68, 9.5); V("Change_Montant_Annulation_Tardive", "Sequence_ID", 68L, "Montant_Annulation_Tardive", 9.5);
		// With the flag true, the reading is expected under Odometre_Debut, as an int.
		e.Envoi_Odometre_Sequence(69, true, 1000); V("Envoi_Odometre", "Sequence_ID", 69L, "Odometre_Debut", 1000);
		e.Recupere_Tournee_Fournisseur("F", "T1", true); V("Recupere_Tournee_Fournisseur", "Route", "F", "Numero_Route", "T1", "Statut_Bouton_Confirmation", true);
	}

	@Test
	public void famille_TCT() throws Exception
	{
		Famille(eType_Communication.TCT);
		// TCT commands use eListe_Commande_TCT, but their variables come from the TC enum, as
		// Famille maps it.
		e.Envoi_Recuperer_Liste_Trajet_TCT_Journee(); V("Demande_Liste_Trajet_Journee");
		e.Envoi_Demande_TC_Trajet(70); V("Demande_Trajet", "Trajet_ID", 70L);
		e.Envoi_TCT_Termine_Trajet(71); V("Envoi_Termine_Trajet", "Trajet_ID", 71L);
		e.TCT_Envoi_Prix_Trajet(72, 15.5); V("Envoi_Prix_Compteur", "Trajet_ID", 72L, "Prix_Trajet", 15.5);
		e.Envoi_TCT_Absent(73, true); V("Envoi_Absent", "Demande_Client_ID", 73L, "Absent", true);
		e.Envoi_TCT_Remettre_Usager(74, 75); V("Envoi_Remettre_Usager", "Trajet_ID", 74L, "Demande_Client_ID", 75L);
		e.Envoi_TCT_Adresse_Fait(76, clsEnum.eType_Adresse_TC.Debarquement, true);
		// Debarquement goes out as Type_Adresse 1.
		V("Envoi_Embarquement_Debarquement_Fait", "Demande_Client_ID", 76L, "Type_Adresse", 1, "Adresse_Fait", true);
		e.Envoi_TCT_Valide_Mode_Paiement(77, "ARG", "N9"); V("Envoi_Valide_Mode_Paiment", "Demande_Client_ID", 77L, "Mode_Paiement", "ARG", "Numero_Carte", "N9");
		e.Envoi_TCT_Ajout_Client("Nom", 78L, 79L, 80L, 81L);
		V("Envoi_Ajout_Client", "Nom", "Nom", "Client_ID", 78L, "Trajet_ID", 79L, "ArretID_Embarquement", 80L, "ArretID_Debarquement", 81L);
		e.Envoi_TC_Commentaire_Vehicule(82, "c"); V("Envoi_Commentaire_Vehicule", "Trajet_ID", 82L, "Commentaire", "c");
		e.Envoi_TC_Ajout_Passage_Membre(83, 84, 85, 86, 87, 88);
		V("Ajout_Passage_Membre", "Membre_ID", 83L, "Membre_Transaction_ID", 84L, "Arret_ID", 85L, "Horaire_ID", 86L, "Demande_Client_ID", 87L, "TA_Sequence_Data_ID", 88L);
		e.Envoi_Demande_Information_Carte_Membre_Acces("N5", 89, 90);
		V("Demande_Information_Carte_Membre", "Numero_Carte", "N5", "Demande_Client_ID", 89L, "Route_ID", 90L);
	}

	@Test
	public void famille_Transport_Medical() throws Exception
	{
		Famille(eType_Communication.Transport_Medical);
		e.Envoi_Recuperer_Liste_TM_Route_Journee(); V("Demande_Route_Journee");
		e.Envoi_Recuperer_TM_Route(91); V("Demande_Route", "Route_ID", 91L);
		e.Envoi_TM_Route_Statut_Vehicule(92, 2); V("Change_Statut_Vehicule", "Route_ID", 92L, "Statut_Vehicule", 2);
		e.Envoi_TM_Set_Deplacement_Fait(93, clsEnum.eType_Adresse_TM.Destination, true);
		// In this family, Destination goes out as Type_Deplacement 2.
		V("Envoi_Set_Deplacement_Fait", "Route_Usager_ID", 93L, "Type_Deplacement", 2, "Deplacement_Arrive_Fait", true);
		e.Envoi_TM_Termine_Route(94); V("Termine_Route", "Route_ID", 94L);
		e.Envoi_Confirmation_Message_TM(95); V("Confirmation_Message_Route", "Route_ID", 95L);
	}

	@Test
	public void famille_Carte_Credit() throws Exception
	{
		Famille(eType_Communication.Carte_Credit);
		e.Envoi_Rafraichir_Liste_Transaction_CC(); V("Demande_Rafraichir_Liste_Transaction");
		e.Envoi_Demande_CC_Autorisation("VISA", "4500", "1230", 25.5, "T1", "Nom");
		// Card number and expiry are sent as strings and the amount as a double.
		V("Demande_Autorisation_Carte_Credit", "Type_Carte", "VISA", "No_Carte", "4500", "Expiration", "1230", "Montant", 25.5, "Transaction_ID", "T1", "Nom", "Nom");
	}

	@Test
	public void famille_Mode_Imprimante() throws Exception
	{
		Famille(eType_Communication.Mode_Imprimante);
		// The call number is expected under No_Appel, as a long.
		e.Envoi_Demande_Information_Mode_Imprimante(96); V("Envoi_Demande_Information_Mode_Imprimante", "No_Appel", 96L);
	}

	@Test
	public void famille_SEV() throws Exception
	{
		Famille(eType_Communication.SEV);
		e.Envoi_SEV_Demande_Information(); V("Information_SEV");
		e.Envoi_SEV_Configuration("M", "N", "TPS", "TVQ", "ID", "CA", "FN", true);
		V("Configuration", "NomMandataire", "M", "NEQ", "N", "NoTPS", "TPS", "NoTVQ", "TVQ", "IDSev", "ID", "CodeAutorisation", "CA", "FileNumber", "FN", "Valeur", true);
		e.Envoi_SEV_Demande_Rapport(true, "a@b"); V("Rapport", "Valeur", true, "Courriel", "a@b");
		e.Envoi_SEV_Demande_Liste_Transaction("TL", "OL", "2024-01-02", false);
		V("Liste_Transaction", "TypeListe", "TL", "OrdreListe", "OL", "Date", "2024-01-02", "ModeFormation", false);
		// Empty string arguments have no expected variable, while zero numbers are still expected,
		// as 0.0 for amounts; the int counts stay ints and the ids become longs.
		e.Envoi_SEV_Demande_Transaction(1, "PT", "TT", "PM", 2.5, "PAY", "PF", "TY", "", 0.5, 0, 0, "D1", "", 3.5, 0, 0, 0, "", 4, 0, "", "",
				0, 0, 0, 0, 0, true, false, "", "", false, "", "", true, 5, "", false, true, "DH", "TN", 6, 7);
		V("Demande_Transaction", "PreviousTransaction_ID", 1L, "PreviousTransactionType", "PT", "TransationType", "TT", "PrintMode", "PM", "RideAmount", 2.5,
				"PaymentMode", "PAY", "PrintFormat", "PF", "Type", "TY", "Tip", 0.5, "DiscountItem", 0.0, "Extra", 0.0, "DateService", "D1",
				"MontantDepart", 3.5, "KMFacturable", 0.0, "NombreMinuteAttente", 0.0, "NombreHeure", 0.0, "NombreCourse", 4, "Discount", 0.0,
				"Reservation", 0.0, "Majoration", 0.0, "Exploitation", 0.0, "MontantRedevance", 0.0, "ServRacc", 0.0, "Partage", true, "Limousine", false,
				"ECommerce", false, "Redevance", true, "AppelID", 5L, "ModeFormation", false, "Mode_HorsLigne", true, "DateHeureTransaction", "DH",
				"TransactionNumber", "TN", "Mandataire_User_ID", 6L, "Device_ID", 7L);
		e.Envoi_SEV_Demande_Changement_Transaction(97, "ANN", "P", "c@d");
		V("Changement_Transaction", "ID", 97L, "TransationType", "ANN", "AutrePrecision", "P", "Courriel", "c@d");
		// The final 2 stays an int under Valeur, while the id becomes the long 98L.
		e.Envoi_SEV_Demande_NoteCredit(98, "N1", 5.5, 2); V("Note_Credit", "ID", 98L, "TransactionNumber", "N1", "TotalAmount", 5.5, "Valeur", 2);
		e.Envoi_SEV_Demande_Rapport_Liste_Transaction("d1", "d2", true); V("Rapport_Liste_Transaction", "DateService", "d1", "DateServiceFin", "d2", "ModeFormation", true);
		e.Envoi_SEV_Demande_Rapport_Liste_Sommaire_Ventes("d1", "d2", false); V("Rapport_Liste_Sommaire_Ventes", "DateService", "d1", "DateServiceFin", "d2", "ModeFormation", false);
		e.Envoi_SEV_Rapport_Information_Sommaire_Ventes("d1", "d2", false); V("Rapport_Information_Sommaire_Ventes", "DateService", "d1", "DateServiceFin", "d2", "ModeFormation", false);
		e.Envoi_SEV_Renew_Certificat_Mandataire(); V("Renew_Certificat_Mandataire");
		e.Envoi_SEV_Dissocier_Mandataire(); V("Dissocier_Mandataire");
	}

	@Test
	public void famille_Debug() throws Exception
	{
		Famille(eType_Communication.Debug);
		// Debug frames are unnumbered; the enum argument picks the debug command, and the text is
		// sent under Information_Debug.
		e.Envoi_Debug_Information(eListe_Commande_Debug.Envoi_Information_LogErreur, "erreur");
		Verifie(false, "Envoi_Information_LogErreur", "Information_Debug", "erreur");
		e.Envoi_Debug_Information(eListe_Commande_Debug.Envoi_Information_LogEvenement, "evenement");
		Verifie(false, "Envoi_Information_LogEvenement", "Information_Debug", "evenement");
	}
}
