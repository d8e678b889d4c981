// Stand-in for the dispatch server's web look-ups, not the real ones: HTTP on 127.0.0.1.
//   /Recupere_SIV_Serveur_Info.php?Code=<company code>                 -> JSON Serveur_Nom, Serveur_Host,
//   /Recupere_SIV_Serveur_Info_From_Autocab.php?Code=<external id>       Serveur_Port_1..4, or "-" when
//                                                                        the code is unknown
//   /Get_SIV_Serveur_IP.php?Nom_Compagnie=<Serveur_Nom>&No_Vehicule=..  -> the host as the body, or ""
//   /match/v1/driving/<lon,lat;lon,lat..>?timestamps=..&radiuses=..   -> a stand-in for the route-matching
//                                                                        server (no road network here): each
//                                                                        fix is matched to itself, as JSON
//                                                                        {"code":"Ok","tracepoints":[{"location":[lon,lat]},..]}
//   any other path                                                     -> the file of that name in www
// Companies file lines: <code> | <external id> | <Serveur_Nom> | <Serveur_Host> | <port 1> | .. | <port 4>
// where a port written "port" stands for the TCP port of the stand-in.
package stubs.dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServeurHttp
{
	public static void Demarrer(int intPort_Http, int intPort_Tcp, Path objCompagnies, Path objWww) throws IOException
	{
		List<String[]> lstCompagnies = new ArrayList<String[]>();
		if (Files.exists(objCompagnies))
		{
			for (String strLigne : Files.readAllLines(objCompagnies, StandardCharsets.UTF_8))
			{
				String[] arrChamps = strLigne.split("\\|");
				if (!strLigne.trim().startsWith("#") && arrChamps.length == 8)
				{
					for (int i = 0; i < 8; i++)
					{
						arrChamps[i] = arrChamps[i].trim().equals("port") ? Integer.toString(intPort_Tcp) : arrChamps[i].trim();
					}
					lstCompagnies.add(arrChamps);
				}
			}
		}
		HttpServer objServeur = HttpServer.create(new InetSocketAddress("127.0.0.1", intPort_Http), 10);
		objServeur.createContext("/", (HttpExchange objEchange) ->
		{
			String strChemin = objEchange.getRequestURI().getPath();
			Map<String, String> mapParametres = new HashMap<String, String>();
			String strRequete = objEchange.getRequestURI().getRawQuery();
			for (String strPaire : strRequete == null ? new String[0] : strRequete.split("&"))
			{
				String[] arrPaire = strPaire.split("=", 2);
				mapParametres.put(arrPaire[0], arrPaire.length > 1 ? URLDecoder.decode(arrPaire[1], StandardCharsets.UTF_8) : "");
			}
			String strCode = mapParametres.getOrDefault("Code", "");
			byte[] byteReponse = null;
			if (strChemin.endsWith("/Recupere_SIV_Serveur_Info.php") || strChemin.endsWith("/Recupere_SIV_Serveur_Info_From_Autocab.php"))
			{
				int intColonne = strChemin.endsWith("Autocab.php") ? 1 : 0;
				String strJson = "-";
				for (String[] arrCie : lstCompagnies)
				{
					if (arrCie[intColonne].equals(strCode))
					{
						strJson = "{\"Serveur_Nom\":\"" + Json(arrCie[2]) + "\",\"Serveur_Host\":\"" + Json(arrCie[3]) + "\",\"Serveur_Port_1\":\"" + arrCie[4]
							+ "\",\"Serveur_Port_2\":\"" + arrCie[5] + "\",\"Serveur_Port_3\":\"" + arrCie[6] + "\",\"Serveur_Port_4\":\"" + arrCie[7] + "\"}";
					}
				}
				byteReponse = strJson.getBytes(StandardCharsets.UTF_8);
			}
			else if (strChemin.endsWith("/Get_SIV_Serveur_IP.php"))
			{
				String strHote = "";
				for (String[] arrCie : lstCompagnies)
				{
					if (arrCie[2].equals(mapParametres.getOrDefault("Nom_Compagnie", "")))
					{
						strHote = arrCie[3];
					}
				}
				byteReponse = strHote.getBytes(StandardCharsets.UTF_8);
			}
			else if (strChemin.contains("/match/v1/driving/"))
			{
				StringBuilder sbPoints = new StringBuilder();
				for (String strPoint : strChemin.substring(strChemin.indexOf("/match/v1/driving/") + 18).split(";"))
				{
					String[] arrLonLat = strPoint.split(",");
					sbPoints.append(sbPoints.length() == 0 ? "" : ",").append("{\"location\":[").append(Double.parseDouble(arrLonLat[0])).append(",").append(Double.parseDouble(arrLonLat[1])).append("]}");
				}
				byteReponse = ("{\"code\":\"Ok\",\"tracepoints\":[" + sbPoints + "]}").getBytes(StandardCharsets.UTF_8);
			}
			else
			{
				// The raw path: an address holding "//" (as the app's update address does) is read by URI.getPath as a host
				String strBrut = objEchange.getRequestURI().getRawSchemeSpecificPart().replaceFirst("\\?.*", "");
				Path objFichier = objWww.resolve(strBrut.replaceFirst("^/+", "")).normalize();
				if (objFichier.startsWith(objWww.normalize()) && Files.isRegularFile(objFichier))
				{
					byteReponse = Files.readAllBytes(objFichier);
				}
			}
			DispatchServer.Log("HTTP " + objEchange.getRequestMethod() + " " + objEchange.getRequestURI() + " -> " + (byteReponse == null ? "404" : "200 (" + byteReponse.length + " octets)"));
			objEchange.sendResponseHeaders(byteReponse == null ? 404 : 200, byteReponse == null ? -1 : byteReponse.length == 0 ? -1 : byteReponse.length);
			try (OutputStream objSortie = objEchange.getResponseBody())
			{
				if (byteReponse != null)
				{
					objSortie.write(byteReponse);
				}
			}
		});
		objServeur.start();
		DispatchServer.Log("Dispatch stand-in: HTTP 127.0.0.1:" + intPort_Http + ", " + lstCompagnies.size() + " compagnie(s), www " + objWww);
	}

	private static String Json(String strTexte)
	{
		return strTexte.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
