package jalnora.SIV.Communication_Serveur;

import jalnora.SIV.Class.RefObject;
import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.Comm_Packet.clsComm_Packet;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Classe s'occupant des communications avec le serveur SIV.
 */
public class clsCommunication_ {

	/**
	 * These fields are static, so every instance shares the connection state, the socket and the
	 * pending list.
	 */
	private static boolean m_bolClasse_Active; // Indique si la classe est active
	protected static String m_strCode; // Code, valeur globale
	protected static String m_strCode_Hash; // Code hash,
	// valeur globale
	protected static String m_strCode_Hash_Pour_Verification; // Code transformé avec
	// le Hash
	protected static String m_strServeur;

	// Verrou pour l'accès aux ports
	protected static final Object m_lckPort = new Object();
	// Socket utilisé pour la communication au serveur
	protected static Socket m_objSocket = null;
	// Port actuel du serveur
	protected static int m_intPort_Actuel = 0;

	// Liste des ports déjà essayés
	protected static ArrayList<Integer> m_lstPort = new ArrayList<>();

	// Commandes en attente d'acquitement avant d'etre détruite
	protected static final ArrayList<clsComm_Packet.clsCommmande_A_Envoyer> m_lstCommande_A_Envoyer =
			new ArrayList<>();

	// time en mili seconde de la derniere commande reçue du serveur
	protected static long m_dtDerniere_Commande_Recu = (long) 0.0;

	// time en mili seconde de la derniere commande envoyé au serveur
	protected static long m_dtDerniere_Commande_Envoye = (long) 0.0;

	// Indique s'il y a une commande de PING en attente de PONG
	protected static boolean m_bolAttente_de_Pong = false;

	// Variable globale du thread de la connexion serveur
	protected static Thread m_objThread_Connexion_Serveur = null;


/*****************************************************************************************************/
	public Thread objThread;
	public boolean Est_Connecte = false;
	public boolean Est_Authentifie = false;

	// FIFO des commandes à envoyer
	protected LinkedList<byte[]> m_fifoCommande_A_Envoyer = new LinkedList<>();

	// Numéro de commande actuel
	protected int m_intNumero_Commande = 1;

	// Object utilisé pour assurer que plusieurs commandes n'utiliseront pas
	// m_intNumero_Commande en même temps.
	protected Object m_objLock_Numero_Commande = new Object();

	// Nombre de secondes avant le timeout
	protected int m_intNombre_Seconde_Timeout = 3;

	// Stream pour l'envoie des commandes au serveur
	DataOutputStream objDataOutputStream = null;

	// Fifo des commandes à faire
	LinkedList<HashMap<String, Object>> m_fifoCommande_A_Faire = new LinkedList<>();

	public void Reset_Code(){ m_strCode = "";}
	
	public String Recupere_Code(){ return m_strCode;}
	public String Recupere_Code_Hash(){ return m_strCode_Hash;}
	
	//Indique que la classe n'est plus active
	public void Shutdown(){
		
		try {
			// Because the flag is static, this deactivates all instances. m_ref_bolClasse_Active
			// was boxed from it at construction and does not see this change.
			m_bolClasse_Active = false;
		} catch (RuntimeException e ) {}	

	} //Fin de la méthode Sub Shutdown()


	/**
	 * Permet de retirer une commande de la liste de commande a envoyer Parametres
	 *
	 * @param bytNumero_Commande
	 *        Numero de la commande a retirer
	 * @return bool: True a l'effacement de la commande
	 */
	protected boolean Retire_Commande_de_Liste(byte bytNumero_Commande, RefObject<ArrayList<clsComm_Packet.clsCommmande_A_Envoyer>> refObjCommande) {
		// Command number 0 is never matched and always gives false.
		if (bytNumero_Commande != 0) {
			try {
				// The lock is on the list object itself, so other code changing the same list must
				// lock that object too.
				synchronized(refObjCommande.value){
					for (clsComm_Packet.clsCommmande_A_Envoyer dd : refObjCommande.value ) {
						if (dd.Numero_Commande == bytNumero_Commande) {
							if (dd != null) {
								// Returning right after remove() ends the for-each before its
								// iterator can throw ConcurrentModificationException. Only the
								// first match is removed.
								refObjCommande.value.remove(dd);
								return true;
							} //Fin de If  dd Isnot Nothing Then
						} //Fin de If
					} //Fin de For Each
				} //Fin de SyncLock m_lstCommande_A_Envoyer
			} catch (RuntimeException  e) {
				clsUtils.Log_Erreur(e.toString(), clsUtils.print_StackTrace(e.getStackTrace()));
			} //Fin de Catch e As Exception
		} //Fin de If
		return false;
	} //Fin de la méthode Protected Function Retire_Commande_de_Liste( ) As Boolean


	// Retourne le Prochain Numéro de commande disponible
	public byte Retourne_Prochain_Numero_Commande() {
		// The counter used is the ref, boxed from m_intNumero_Commande at construction. Writes
		// through it never reach that int field.
		return clsComm_Packet.Trouve_Prochain_Numero_Commande(m_ref_m_intNumero_Commande);
	}

	// declaration des variables de type RefObject
	RefObject<Boolean> m_ref_bolClasse_Active = new RefObject<>(m_bolClasse_Active);

	/**
	 * Field initializers run in textual order. Since m_fifoCommande_A_Faire is set above, this ref
	 * wraps that same list; moving this line above it would wrap null.
	 */
	RefObject<LinkedList<HashMap<String, Object> >> m_ref_fifoCommande_A_Faire = new RefObject<>(m_fifoCommande_A_Faire);

	// Liste des commandes a envoyer
	RefObject<ArrayList<clsComm_Packet.clsCommmande_A_Envoyer>> m_ref_lstCommande_A_Envoyer =
			new RefObject<>(m_lstCommande_A_Envoyer);

	// refobject pour le numero de commande
	RefObject<Integer> m_ref_m_intNumero_Commande = new RefObject<>(m_intNumero_Commande);

} //Fin de la classe clsCommunication_
