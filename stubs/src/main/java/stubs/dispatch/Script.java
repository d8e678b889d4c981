// Stand-in for the dispatch server, not the real one: reads the script file and the drivers file.
//
// Script lines ('#' starts a comment line):
//   on <type> <command>: <frame>    sent each time the client sends that command (after the [250][n][99])
//   after <ms>: <frame>             sent <ms> milliseconds after each log-in (Authentification_OK)
//   connect <ms>: <frame>           sent <ms> milliseconds after each connection of a client
// A frame is "<type> <number> <command> <variable> <variable> ...". Type, command and variable codes
// are numbers or names of names.txt (e.g. Repartition, Retourne_Appel, Appel_ID). The number is
// 0..255, or n for the number of the client command that triggered the line (0 in after/connect).
// A variable is <code>:<kind>=<value>, the kinds being those of the wire (field type in brackets):
//   byte=5 [0, one byte]   str="text" [1, UTF-8, \" \\ \n escapes; a word needs no quotes]
//   long=1234 [2, 8 bytes]   single=1.5 [3, 4-byte float]   double=45.5 [4, 8 bytes]
//   short=3 [5]   int=7 [6, 4 bytes]   bool=true [7, one byte 1/0]
//   list=[<variable> ...] [12, nested variables of the same family; repeat the code for each row]
//   decimal=1234 [13, big-endian unscaled value, as the app writes a BigDecimal]   bytes=0a1b [14, hex]
// Example: on Repartition Demande_Appel: Repartition n Retourne_Appel Appel_ID:long=1234 Adresse:str="12 rue Principale"
//
// Drivers file: "<code> [autorisation=<code HID>]: <variables of the Authentification_OK record>".
package stubs.dispatch;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class Script
{
	public static class Ligne
	{
		public String Sorte;
		public int Type;
		public int Commande;
		public long Delai;
		public Trame Trame;
		public boolean Numero_Client;
	}

	public static class Chauffeur
	{
		public String Code;
		public String Autorisation;
		public List<Trame.Variable> Variables;
	}

	private static final String[] TYPES_CHAMP = {"byte", "str", "long", "single", "double", "short", "int", "bool", "", "", "", "", "list", "decimal", "bytes"};

	private final String m_strTexte;
	private int m_intPos;
	private final Noms m_objNoms;

	private Script(String strTexte, Noms objNoms)
	{
		m_strTexte = strTexte;
		m_objNoms = objNoms;
	}

	public static List<Ligne> Charger_Script(Path objFichier, Noms objNoms) throws IOException
	{
		List<Ligne> lstLignes = new ArrayList<Ligne>();
		for (String strLigne : Lignes(objFichier))
		{
			int intDeux_Points = strLigne.indexOf(':');
			String[] arrEntete = strLigne.substring(0, Math.max(intDeux_Points, 0)).trim().split("\\s+");
			Ligne objLigne = new Ligne();
			objLigne.Sorte = arrEntete[0];
			if (objLigne.Sorte.equals("on") && arrEntete.length == 3)
			{
				objLigne.Type = objNoms.Code("type", 0, arrEntete[1]);
				objLigne.Commande = objNoms.Code("cmd", objLigne.Type, arrEntete[2]);
			}
			else if ((objLigne.Sorte.equals("after") || objLigne.Sorte.equals("connect")) && arrEntete.length == 2)
			{
				objLigne.Delai = Long.parseLong(arrEntete[1]);
			}
			else
			{
				throw new IllegalArgumentException("Ligne de script invalide: " + strLigne);
			}
			Script objLecteur = new Script(strLigne.substring(intDeux_Points + 1), objNoms);
			int intType = objNoms.Code("type", 0, objLecteur.Mot());
			String strNumero = objLecteur.Mot();
			objLigne.Numero_Client = strNumero.equals("n");
			objLigne.Trame = new Trame(intType, objLigne.Numero_Client ? 0 : Integer.parseInt(strNumero), 0);
			if (!Trame.Est_Courte(intType) || intType == 255)
			{
				objLigne.Trame.Commande = objNoms.Code("cmd", intType, objLecteur.Mot());
			}
			objLigne.Trame.Variables = objLecteur.Variables(objLigne.Trame.Famille());
			lstLignes.add(objLigne);
		}
		return lstLignes;
	}

	public static List<Chauffeur> Charger_Chauffeurs(Path objFichier, Noms objNoms) throws IOException
	{
		List<Chauffeur> lstChauffeurs = new ArrayList<Chauffeur>();
		for (String strLigne : Lignes(objFichier))
		{
			int intDeux_Points = strLigne.indexOf(':');
			String[] arrEntete = strLigne.substring(0, intDeux_Points).trim().split("\\s+");
			Chauffeur objChauffeur = new Chauffeur();
			objChauffeur.Code = arrEntete[0];
			objChauffeur.Autorisation = arrEntete.length > 1 ? arrEntete[1].replace("autorisation=", "") : null;
			objChauffeur.Variables = new Script(strLigne.substring(intDeux_Points + 1), objNoms).Variables(0);
			lstChauffeurs.add(objChauffeur);
		}
		return lstChauffeurs;
	}

	private static List<String> Lignes(Path objFichier) throws IOException
	{
		List<String> lstLignes = new ArrayList<String>();
		for (String strLigne : Files.readAllLines(objFichier, StandardCharsets.UTF_8))
		{
			if (!strLigne.trim().isEmpty() && !strLigne.trim().startsWith("#"))
			{
				lstLignes.add(strLigne.trim());
			}
		}
		return lstLignes;
	}

	private void Saute_Espaces()
	{
		while (m_intPos < m_strTexte.length() && Character.isWhitespace(m_strTexte.charAt(m_intPos)))
		{
			m_intPos++;
		}
	}

	// A word ends at a space, at ']' or, when asked, at ':' or '='
	private String Mot(String strFins)
	{
		Saute_Espaces();
		int intDebut = m_intPos;
		while (m_intPos < m_strTexte.length() && !Character.isWhitespace(m_strTexte.charAt(m_intPos)) && (strFins + "]").indexOf(m_strTexte.charAt(m_intPos)) < 0)
		{
			m_intPos++;
		}
		if (intDebut == m_intPos)
		{
			throw new IllegalArgumentException("Mot attendu à la position " + m_intPos + ": " + m_strTexte);
		}
		return m_strTexte.substring(intDebut, m_intPos);
	}

	private String Mot()
	{
		return Mot("");
	}

	private void Attend(char c)
	{
		if (m_intPos >= m_strTexte.length() || m_strTexte.charAt(m_intPos) != c)
		{
			throw new IllegalArgumentException("'" + c + "' attendu à la position " + m_intPos + ": " + m_strTexte);
		}
		m_intPos++;
	}

	// Variables up to the end of the text or up to the ']' that closes a list
	private List<Trame.Variable> Variables(int intFamille)
	{
		List<Trame.Variable> lstVariables = new ArrayList<Trame.Variable>();
		while (true)
		{
			Saute_Espaces();
			if (m_intPos >= m_strTexte.length() || m_strTexte.charAt(m_intPos) == ']')
			{
				return lstVariables;
			}
			int intCode = m_objNoms.Code("var", intFamille, Mot(":"));
			Attend(':');
			String strSorte = Mot("=");
			Attend('=');
			int intType = List.of(TYPES_CHAMP).indexOf(strSorte);
			if (intType < 0 || strSorte.isEmpty())
			{
				throw new IllegalArgumentException("Type de valeur inconnu: " + strSorte);
			}
			lstVariables.add(new Trame.Variable(intCode, intType, Valeur(intType, intFamille)));
		}
	}

	private byte[] Valeur(int intType, int intFamille)
	{
		if (intType == 12)
		{
			Attend('[');
			List<Trame.Variable> lstListe = Variables(intFamille);
			Attend(']');
			return Trame.Ecrire_Variables(lstListe);
		}
		if (intType == 1 && m_intPos < m_strTexte.length() && m_strTexte.charAt(m_intPos) == '"')
		{
			StringBuilder sb = new StringBuilder();
			m_intPos++;
			while (m_strTexte.charAt(m_intPos) != '"')
			{
				char c = m_strTexte.charAt(m_intPos++);
				if (c == '\\')
				{
					c = m_strTexte.charAt(m_intPos++);
					c = c == 'n' ? '\n' : c;
				}
				sb.append(c);
			}
			m_intPos++;
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}
		String strValeur = Mot();
		ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		switch (intType)
		{
			case 0: return new byte[] {(byte)(int)Integer.decode(strValeur)};
			case 1: return strValeur.getBytes(StandardCharsets.UTF_8);
			case 2: return b.putLong(Long.parseLong(strValeur)).array();
			case 3: return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(Float.parseFloat(strValeur)).array();
			case 4: return b.putDouble(Double.parseDouble(strValeur)).array();
			case 5: return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(Short.parseShort(strValeur)).array();
			case 6: return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Integer.parseInt(strValeur)).array();
			case 7: return new byte[] {(byte)(strValeur.equals("true") || strValeur.equals("1") ? 1 : 0)};
			case 13: return new BigDecimal(strValeur).unscaledValue().toByteArray();
			default: return HexFormat.of().parseHex(strValeur);
		}
	}
}
