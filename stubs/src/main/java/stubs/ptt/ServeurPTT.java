// Stand-in for the push-to-talk server, not the real one: a web socket server on 127.0.0.1
// (okhttp's mockwebserver) speaking the JSON the app's PTT client (jalnora.SIV.PTT.clsPTT) sends
// and reads, written from those calls:
//   client -> server  {"c":command,"p":{...},"_ref":n}   login, request_create, request_respond,
//                                                         room_info, user_info, comm_start, comm_stop
//   server -> client  {"s":status,"_ref":n,"r":{...}}     the reply to a command
//                     {"e":event,"v":{...}}               welcome, request_updated, comm_start, comm_stop
//   binary frames: the audio, both ways.
// At each connection it sends welcome with a new auth_token; login is accepted ("logged_in") when
// its token is the SHA-512 hex of "<auth_token>/<email>/<token>" for the email and token it knows,
// else refused. A request (request_create) is answered by the dispatcher after a short delay: accepted
// into a room (or refused with --refuse). In the room, comm_start is granted when its room_id is that
// room. The dispatcher is a parrot: when the driver stops talking (comm_stop), it says back the audio
// frames it received, between its own comm_start and comm_stop events.
// Each frame is printed, one line each ("<<" received, ">>" sent; audio as its size).
//
// Start: ServeurPTT [--port 47292] [--email EMAIL] [--token TOKEN] [--refuse]
package stubs.ptt;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class ServeurPTT implements AutoCloseable
{
	private static final long ID_REPARTITEUR = 900;
	private static final String ALIAS_REPARTITEUR = "Répartiteur";

	private final MockWebServer m_objServeur = new MockWebServer();
	private final ScheduledExecutorService m_objMinuterie = Executors.newSingleThreadScheduledExecutor();
	private final List<String> m_lstLog = new ArrayList<String>();
	private final String m_strCourriel;
	private final String m_strJeton;
	private volatile boolean m_bolRefuse;
	private long m_lngProchain_ID = 1;

	public ServeurPTT(String strCourriel, String strJeton, boolean bolRefuse)
	{
		m_strCourriel = strCourriel;
		m_strJeton = strJeton;
		m_bolRefuse = bolRefuse;
		m_objServeur.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest objRequete)
			{
				return new MockResponse().withWebSocketUpgrade(new Session());
			}
		});
	}

	public void Demarrer(int intPort) throws IOException
	{
		m_objServeur.start(InetAddress.getByName("127.0.0.1"), intPort);
		Log("PTT stand-in: ws://127.0.0.1:" + m_objServeur.getPort() + "/");
	}

	/** From now on the dispatcher refuses (true) or accepts (false) the requests. */
	public void Refuser(boolean bolRefuse)
	{
		m_bolRefuse = bolRefuse;
	}

	public int Port()
	{
		return m_objServeur.getPort();
	}

	/** Its log so far, one frame a line. */
	public String Log()
	{
		synchronized (m_lstLog)
		{
			return String.join("\n", m_lstLog);
		}
	}

	@Override
	public void close() throws IOException
	{
		m_objMinuterie.shutdownNow();
		m_objServeur.shutdown();
	}

	private void Log(String strLigne)
	{
		synchronized (m_lstLog)
		{
			m_lstLog.add(strLigne);
		}
		System.out.println(strLigne);
	}

	private synchronized long Nouvel_ID()
	{
		return m_lngProchain_ID++;
	}

	static String SHA512(String strTexte)
	{
		try
		{
			StringBuilder objHex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-512").digest(strTexte.getBytes(StandardCharsets.UTF_8)))
			{
				objHex.append(String.format("%02x", b & 0xFF));
			}
			return objHex.toString();
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	// A string or number field of a flat JSON text ("p" holds no nested object but arrays of numbers).
	static String Champ(String strJson, String strNom)
	{
		Matcher objMatcher = Pattern.compile("\"" + Pattern.quote(strNom) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|\\[\\s*(-?\\d+)|(-?[\\d.]+))").matcher(strJson);
		if (!objMatcher.find())
		{
			return null;
		}
		return objMatcher.group(2) != null ? objMatcher.group(2) : (objMatcher.group(3) != null ? objMatcher.group(3) : objMatcher.group(4));
	}

	private static String Texte_JSON(String strTexte)
	{
		return "\"" + strTexte.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// One connection of the app
	private class Session extends WebSocketListener
	{
		private String m_strAuth_Token;
		private long m_lngUser_ID = 0;
		private long m_lngRequete_ID = 0;
		private long m_lngSalle_ID = 0;
		private final List<ByteString> m_lstAudio = new ArrayList<ByteString>();

		private void Envoyer(WebSocket objSocket, String strTexte)
		{
			Log(">> " + strTexte);
			objSocket.send(strTexte);
		}

		private void Repondre(WebSocket objSocket, String strStatut, String strRef, String strRetour)
		{
			Envoyer(objSocket, "{\"s\":" + Texte_JSON(strStatut) + ",\"_ref\":" + strRef + ",\"r\":" + strRetour + "}");
		}

		@Override
		public void onOpen(WebSocket objSocket, Response objReponse)
		{
			Log("-- connexion");
			m_strAuth_Token = UUID.randomUUID().toString();
			Envoyer(objSocket, "{\"e\":\"welcome\",\"v\":{\"auth_token\":" + Texte_JSON(m_strAuth_Token) + "}}");
		}

		@Override
		public synchronized void onMessage(WebSocket objSocket, String strTexte)
		{
			Log("<< " + strTexte);
			String strCommande = Champ(strTexte, "c");
			String strRef = Champ(strTexte, "_ref");
			if (strCommande == null || strRef == null)
			{
				Envoyer(objSocket, "{\"err\":\"bad_command\"}");
				return;
			}
			switch (strCommande)
			{
				case "login":
					String strAttendu = SHA512(m_strAuth_Token + "/" + m_strCourriel + "/" + m_strJeton);
					if (m_strCourriel.equals(Champ(strTexte, "email")) && strAttendu.equals(Champ(strTexte, "token")))
					{
						m_lngUser_ID = Nouvel_ID() + 100;
						Repondre(objSocket, "logged_in", strRef, "{\"user_id\":" + m_lngUser_ID + ",\"orgs\":[1],\"rooms\":{},\"requests\":{}}");
					}
					else
					{
						Repondre(objSocket, "refused", strRef, "{}");
					}
					break;
				case "request_create":
					if (m_lngUser_ID == 0)
					{
						Repondre(objSocket, "not_logged_in", strRef, "{}");
						break;
					}
					m_lngRequete_ID = Nouvel_ID();
					final long lngRequete = m_lngRequete_ID;
					Repondre(objSocket, "ok", strRef, "{\"request_id\":" + lngRequete + "}");
					// The dispatcher answers the request a moment later
					m_objMinuterie.schedule(() -> Reponse_Repartiteur(objSocket, lngRequete), 500, TimeUnit.MILLISECONDS);
					break;
				case "request_respond":
					if (String.valueOf(m_lngRequete_ID).equals(Champ(strTexte, "request_id")))
					{
						m_lngRequete_ID = 0;
					}
					Repondre(objSocket, "ok", strRef, "{}");
					break;
				case "user_info":
					Repondre(objSocket, "ok", strRef, "{\"users\":{\"" + Champ(strTexte, "users") + "\":{\"alias\":" + Texte_JSON(String.valueOf(Champ(strTexte, "users")).equals(String.valueOf(ID_REPARTITEUR)) ? ALIAS_REPARTITEUR : "") + "}}}");
					break;
				case "room_info":
					Repondre(objSocket, "ok", strRef, "{\"list\":{\"" + Champ(strTexte, "rooms") + "\":{\"created_by\":" + ID_REPARTITEUR + "}}}");
					break;
				case "comm_start":
					if (m_lngSalle_ID != 0 && String.valueOf(m_lngSalle_ID).equals(Champ(strTexte, "room_id")))
					{
						m_lstAudio.clear();
						Repondre(objSocket, "ok", strRef, "{\"room_id\":" + m_lngSalle_ID + "}");
					}
					else
					{
						Repondre(objSocket, "refused", strRef, "{}");
					}
					break;
				case "comm_stop":
					Repondre(objSocket, "ok", strRef, "{}");
					if (!m_lstAudio.isEmpty())
					{
						final List<ByteString> lstAudio = new ArrayList<ByteString>(m_lstAudio);
						m_lstAudio.clear();
						m_objMinuterie.schedule(() -> Repete(objSocket, lstAudio), 300, TimeUnit.MILLISECONDS);
					}
					break;
				default:
					Envoyer(objSocket, "{\"err\":\"unknown_command\",\"_ref\":" + strRef + "}");
			}
		}

		@Override
		public synchronized void onMessage(WebSocket objSocket, ByteString objAudio)
		{
			Log("<< audio " + objAudio.size() + " octets");
			m_lstAudio.add(objAudio);
		}

		private synchronized void Reponse_Repartiteur(WebSocket objSocket, long lngRequete)
		{
			if (lngRequete != m_lngRequete_ID)
			{
				return; // cancelled meanwhile
			}
			m_lngRequete_ID = 0;
			if (m_bolRefuse)
			{
				Envoyer(objSocket, "{\"e\":\"request_updated\",\"v\":{\"request_id\":" + lngRequete + ",\"response_type\":\"refused\"}}");
				return;
			}
			m_lngSalle_ID = Nouvel_ID() + 40;
			Envoyer(objSocket, "{\"e\":\"request_updated\",\"v\":{\"request_id\":" + lngRequete + ",\"response_type\":\"accepted\",\"room_id\":" + m_lngSalle_ID + ",\"response_by\":" + ID_REPARTITEUR + "}}");
		}

		// The dispatcher says back what it heard
		private synchronized void Repete(WebSocket objSocket, List<ByteString> lstAudio)
		{
			Envoyer(objSocket, "{\"e\":\"comm_start\",\"v\":{\"room_id\":" + m_lngSalle_ID + ",\"from_user_id\":" + ID_REPARTITEUR + ",\"from_alias\":" + Texte_JSON(ALIAS_REPARTITEUR) + "}}");
			for (ByteString objAudio : lstAudio)
			{
				Log(">> audio " + objAudio.size() + " octets");
				objSocket.send(objAudio);
			}
			Envoyer(objSocket, "{\"e\":\"comm_stop\",\"v\":{\"room_id\":" + m_lngSalle_ID + ",\"from_user_id\":" + ID_REPARTITEUR + "}}");
		}

		@Override
		public void onClosing(WebSocket objSocket, int intCode, String strRaison)
		{
			Log("-- fermeture " + intCode + " " + strRaison);
			objSocket.close(1000, null);
		}

		@Override
		public void onFailure(WebSocket objSocket, Throwable objErreur, Response objReponse)
		{
			Log("-- connexion perdue: " + objErreur);
		}
	}

	public static void main(String[] args) throws Exception
	{
		int intPort = 47292;
		String strCourriel = "julie@taxi.test";
		String strJeton = "jeton-109";
		boolean bolRefuse = false;
		for (int i = 0; i < args.length; i++)
		{
			switch (args[i])
			{
				case "--port": intPort = Integer.parseInt(args[++i]); break;
				case "--email": strCourriel = args[++i]; break;
				case "--token": strJeton = args[++i]; break;
				case "--refuse": bolRefuse = true; break;
				default: throw new IllegalArgumentException(args[i]);
			}
		}
		ServeurPTT objServeur = new ServeurPTT(strCourriel, strJeton, bolRefuse);
		objServeur.Demarrer(intPort);
		Thread.currentThread().join();
	}
}
