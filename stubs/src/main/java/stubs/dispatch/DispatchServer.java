// Stand-in for the dispatch server, not the real one: a small local server that the app's jobs
// talk to in runs and tests. Plain TCP on 127.0.0.1 (one client at a time: a new connection
// replaces the previous one), HTTP look-ups on 127.0.0.1 (see ServeurHttp).
// It answers Ping with Pong, confirms each numbered client command with [250][n][99], answers the
// log-in (Authentification / Authentification_Directe) from the drivers file, sends the frames of
// the script file (see Script), and prints each frame received as one decoded line ("<<"), and
// each frame sent ("  >>").
//
// java -cp stubs/target/classes stubs.dispatch.DispatchServer [--port 9991] [--http 8080]
//      [--dir stubs/dispatch] [--script <file>] [--drivers <dir>/drivers.txt]
//      [--companies <dir>/companies.txt] [--www <dir>/www] [--names <dir>/names.txt]
package stubs.dispatch;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DispatchServer
{
	private static final PrintStream m_objSortie = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

	private final Noms m_objNoms;
	private final List<Script.Ligne> m_lstScript;
	private final List<Script.Chauffeur> m_lstChauffeurs;
	private Socket m_objSocket;
	private OutputStream m_objFlux;
	private ScheduledExecutorService m_objMinuterie;

	public DispatchServer(Noms objNoms, List<Script.Ligne> lstScript, List<Script.Chauffeur> lstChauffeurs)
	{
		m_objNoms = objNoms;
		m_lstScript = lstScript;
		m_lstChauffeurs = lstChauffeurs;
	}

	public static synchronized void Log(String strLigne)
	{
		m_objSortie.println(strLigne);
		m_objSortie.flush();
	}

	public static void main(String[] args) throws Exception
	{
		Map<String, String> mapOptions = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			mapOptions.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		}
		String strDossier = mapOptions.getOrDefault("dir", Files.isDirectory(Paths.get("stubs/dispatch")) ? "stubs/dispatch" : Files.isDirectory(Paths.get("dispatch")) ? "dispatch" : ".");
		int intPort = Integer.parseInt(mapOptions.getOrDefault("port", "9991"));
		Noms objNoms = new Noms(Paths.get(mapOptions.getOrDefault("names", strDossier + "/names.txt")));
		List<Script.Ligne> lstScript = mapOptions.containsKey("script") ? Script.Charger_Script(Paths.get(mapOptions.get("script")), objNoms) : new ArrayList<Script.Ligne>();
		List<Script.Chauffeur> lstChauffeurs = Script.Charger_Chauffeurs(Paths.get(mapOptions.getOrDefault("drivers", strDossier + "/drivers.txt")), objNoms);

		ServeurHttp.Demarrer(Integer.parseInt(mapOptions.getOrDefault("http", "8080")), intPort,
			Paths.get(mapOptions.getOrDefault("companies", strDossier + "/companies.txt")), Paths.get(mapOptions.getOrDefault("www", strDossier + "/www")));

		DispatchServer objServeur = new DispatchServer(objNoms, lstScript, lstChauffeurs);
		try (ServerSocket objEcoute = new ServerSocket(intPort, 5, InetAddress.getByName("127.0.0.1")))
		{
			Log("Dispatch stand-in: TCP 127.0.0.1:" + intPort + ", " + lstChauffeurs.size() + " chauffeur(s), " + lstScript.size() + " ligne(s) de script");
			while (true)
			{
				final Socket objClient = objEcoute.accept();
				objServeur.Remplace_Client(objClient);
				new Thread(() -> objServeur.Session(objClient)).start();
			}
		}
	}

	private synchronized void Remplace_Client(Socket objClient) throws IOException
	{
		if (m_objSocket != null)
		{
			m_objSocket.close();
		}
		if (m_objMinuterie != null)
		{
			m_objMinuterie.shutdownNow();
		}
		m_objSocket = objClient;
		m_objSocket.setTcpNoDelay(true);
		m_objFlux = new BufferedOutputStream(objClient.getOutputStream());
		m_objMinuterie = Executors.newSingleThreadScheduledExecutor();
	}

	private void Session(Socket objClient)
	{
		Log("Connexion de " + objClient.getRemoteSocketAddress());
		Planifie(objClient, "connect");
		try
		{
			DataInputStream objEntree = new DataInputStream(objClient.getInputStream());
			Trame objTrame;
			while ((objTrame = Trame.Lire(objEntree)) != null)
			{
				Log("<< " + objTrame.Decrire(m_objNoms));
				Traite(objClient, objTrame);
			}
		}
		catch (IOException ex)
		{
			Log("Erreur de lecture: " + ex);
		}
		Log("Déconnexion de " + objClient.getRemoteSocketAddress());
		try
		{
			objClient.close();
		}
		catch (IOException ex)
		{
		}
	}

	private void Traite(Socket objClient, Trame objTrame) throws IOException
	{
		if (objTrame.Type == 254)
		{
			Envoie(objClient, new Trame(253, 0, 0).Ecrire());
			return;
		}
		if (Trame.Est_Courte(objTrame.Type))
		{
			return;
		}
		if (objTrame.Numero != 0)
		{
			Envoie(objClient, new Trame(250, objTrame.Numero, 0).Ecrire());
		}
		if (objTrame.Famille() == 0 && (objTrame.Commande == 0 || objTrame.Commande == 10))
		{
			Authentification(objClient, objTrame);
		}
		for (Script.Ligne objLigne : m_lstScript)
		{
			if (objLigne.Sorte.equals("on") && objLigne.Type == objTrame.Famille() && objLigne.Commande == objTrame.Commande)
			{
				Envoie_Ligne(objClient, objLigne, objTrame.Numero);
			}
		}
	}

	// OK with the driver's record for a known code (plain or SHA-256 hex), else Echec with a text
	private void Authentification(Socket objClient, Trame objTrame) throws IOException
	{
		Trame.Variable objCode = Trame.Trouve(objTrame.Variables, objTrame.Commande == 10 ? 8 : 2);
		if (objCode == null || objTrame.Commande == 0 && objCode.Valeur.length == 0)
		{
			objCode = Trame.Trouve(objTrame.Variables, 3);
		}
		String strCode = objCode == null ? "" : Trame.Texte(objCode);
		Script.Chauffeur objTrouve = null;
		for (Script.Chauffeur objChauffeur : m_lstChauffeurs)
		{
			if (!strCode.isEmpty() && (objChauffeur.Code.equals(strCode) || Hash(objChauffeur.Code).equalsIgnoreCase(strCode)))
			{
				objTrouve = objChauffeur;
			}
		}
		Trame objReponse = new Trame(0, objTrame.Numero, 2);
		if (objTrouve == null)
		{
			objReponse.Variables.add(new Trame.Variable(254, 1, "Code invalide".getBytes(StandardCharsets.UTF_8)));
		}
		else if (objTrouve.Autorisation != null && objTrame.Commande == 0 && Trame.Trouve(objTrame.Variables, 5) == null)
		{
			objReponse.Commande = 3;
		}
		else if (objTrouve.Autorisation != null && objTrame.Commande == 0 && !Trame.Texte(Trame.Trouve(objTrame.Variables, 5)).equals(objTrouve.Autorisation))
		{
			objReponse.Commande = 4;
		}
		else
		{
			objReponse.Commande = 1;
			objReponse.Variables = objTrouve.Variables;
		}
		Envoie(objClient, objReponse.Ecrire());
		if (objReponse.Commande == 1)
		{
			Planifie(objClient, "after");
		}
	}

	private synchronized void Planifie(Socket objClient, String strSorte)
	{
		if (objClient != m_objSocket)
		{
			return;
		}
		for (Script.Ligne objLigne : m_lstScript)
		{
			if (objLigne.Sorte.equals(strSorte))
			{
				m_objMinuterie.schedule(() ->
				{
					try
					{
						Envoie_Ligne(objClient, objLigne, 0);
					}
					catch (IOException ex)
					{
						Log("Erreur d'envoi: " + ex.getMessage());
					}
				}, objLigne.Delai, TimeUnit.MILLISECONDS);
			}
		}
	}

	private void Envoie_Ligne(Socket objClient, Script.Ligne objLigne, int intNumero_Client) throws IOException
	{
		byte[] byteTrame = objLigne.Trame.Ecrire();
		if (objLigne.Numero_Client)
		{
			byteTrame[1] = (byte)intNumero_Client;
		}
		Envoie(objClient, byteTrame);
	}

	private synchronized void Envoie(Socket objClient, byte[] byteTrame) throws IOException
	{
		if (objClient != m_objSocket)
		{
			return;
		}
		try
		{
			Trame objCopie = Trame.Lire(new DataInputStream(new java.io.ByteArrayInputStream(byteTrame)));
			Log("  >> " + objCopie.Decrire(m_objNoms));
		}
		catch (IOException ex)
		{
			Log("  >> " + HexFormat.of().formatHex(byteTrame));
		}
		m_objFlux.write(byteTrame);
		m_objFlux.flush();
	}

	public static String Hash(String strCode)
	{
		try
		{
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(strCode.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception ex)
		{
			return "";
		}
	}
}
