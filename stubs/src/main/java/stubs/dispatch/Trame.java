// Stand-in for the dispatch server, not the real one: its own frame reader and writer, written
// from the frame format the app reads and writes (no dependency on the app's classes).
//
// Normal frame: [type][numero][commande][taille lo][taille hi][variables][99]; a frame ending with
// 98 ('b') is continued by the next one. Odd types carry a GZip payload. Variable:
// [code & 0xFF][type de champ | (code >> 8) << 5][taille lo][taille hi][valeur], or a taille of
// FF FF followed by 4 bytes for a value of 60000 bytes or more. Numbers are little-endian.
// Short frames: Confirmation [250][n][99], Pong [253][99], Ping [254][99], Commande_Simple
// [255][cmd][99], vehicle status type 7 (16 bytes, no terminator), legacy status type 6 (15 bytes).
package stubs.dispatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class Trame
{
	public static class Variable
	{
		public int Code;
		public int Type_Champ;
		public byte[] Valeur;

		public Variable(int intCode, int intType_Champ, byte[] byteValeur)
		{
			Code = intCode;
			Type_Champ = intType_Champ;
			Valeur = byteValeur;
		}
	}

	public int Type;
	public int Numero;
	public int Commande;
	public List<Variable> Variables = new ArrayList<Variable>();
	public byte[] Brut = new byte[0];

	public Trame(int intType, int intNumero, int intCommande)
	{
		Type = intType;
		Numero = intNumero;
		Commande = intCommande;
	}

	public static boolean Est_Courte(int intType)
	{
		return intType == 250 || intType == 253 || intType == 254 || intType == 255 || intType == 6 || intType == 7;
	}

	// Bytes to send: short frames as they are, the others with their variables
	public byte[] Ecrire()
	{
		switch (Type)
		{
			case 253:
			case 254:
				return new byte[] {(byte)Type, 99};
			case 250:
			case 255:
				return new byte[] {(byte)Type, (byte)(Type == 250 ? Numero : Commande), 99};
			default:
				byte[] byteDonnees = Ecrire_Variables(Variables);
				ByteArrayOutputStream objSortie = new ByteArrayOutputStream();
				objSortie.write(Type);
				objSortie.write(Numero);
				objSortie.write(Commande);
				objSortie.write(byteDonnees.length & 0xFF);
				objSortie.write((byteDonnees.length >> 8) & 0xFF);
				objSortie.write(byteDonnees, 0, byteDonnees.length);
				objSortie.write(99);
				return objSortie.toByteArray();
		}
	}

	public static byte[] Ecrire_Variables(List<Variable> lstVariables)
	{
		ByteArrayOutputStream objSortie = new ByteArrayOutputStream();
		for (Variable objVar : lstVariables)
		{
			objSortie.write(objVar.Code & 0xFF);
			objSortie.write(objVar.Type_Champ | ((objVar.Code >> 8) << 5));
			objSortie.write(objVar.Valeur.length & 0xFF);
			objSortie.write((objVar.Valeur.length >> 8) & 0xFF);
			objSortie.write(objVar.Valeur, 0, objVar.Valeur.length);
		}
		return objSortie.toByteArray();
	}

	public static List<Variable> Lire_Variables(byte[] byteDonnees)
	{
		List<Variable> lstVariables = new ArrayList<Variable>();
		ByteBuffer objBuffer = ByteBuffer.wrap(byteDonnees).order(ByteOrder.LITTLE_ENDIAN);
		while (objBuffer.remaining() >= 4)
		{
			int intCode = objBuffer.get() & 0xFF;
			int intType = objBuffer.get() & 0xFF;
			intCode += (intType >> 5) * 256;
			intType &= 0x1F;
			int intTaille = objBuffer.getShort() & 0xFFFF;
			if (intTaille == 0xFFFF)
			{
				intTaille = objBuffer.getInt();
			}
			byte[] byteValeur = new byte[Math.min(intTaille, objBuffer.remaining())];
			objBuffer.get(byteValeur);
			lstVariables.add(new Variable(intCode, intType, byteValeur));
		}
		return lstVariables;
	}

	// Reads one frame from the client; null at the end of the stream
	public static Trame Lire(DataInputStream objEntree) throws IOException
	{
		int intType = objEntree.read();
		if (intType < 0)
		{
			return null;
		}
		Trame objTrame = new Trame(intType, 0, 0);
		ByteArrayOutputStream objBrut = new ByteArrayOutputStream();
		objBrut.write(intType);
		if (Est_Courte(intType))
		{
			byte[] byteReste = new byte[intType == 7 ? 15 : intType == 6 ? 14 : intType == 250 || intType == 255 ? 2 : 1];
			objEntree.readFully(byteReste);
			objBrut.write(byteReste, 0, byteReste.length);
			objTrame.Brut = objBrut.toByteArray();
			if (intType == 250)
			{
				objTrame.Numero = byteReste[0] & 0xFF;
			}
			if (intType == 255)
			{
				objTrame.Commande = byteReste[0] & 0xFF;
			}
			if (intType >= 250 && byteReste[byteReste.length - 1] != 99)
			{
				throw new IOException("Trame invalide (type " + intType + ")");
			}
			return objTrame;
		}
		ByteArrayOutputStream objDonnees = new ByteArrayOutputStream();
		while (true)
		{
			byte[] byteEntete = new byte[4];
			objEntree.readFully(byteEntete);
			objTrame.Numero = byteEntete[0] & 0xFF;
			objTrame.Commande = byteEntete[1] & 0xFF;
			byte[] byteValeur = new byte[(byteEntete[2] & 0xFF) + (byteEntete[3] & 0xFF) * 256];
			objEntree.readFully(byteValeur);
			int intFin = objEntree.read();
			objBrut.write(byteEntete, 0, 4);
			objBrut.write(byteValeur, 0, byteValeur.length);
			objBrut.write(intFin);
			objDonnees.write(byteValeur, 0, byteValeur.length);
			if (intFin == 98 && objEntree.read() == intType)
			{
				objBrut.write(intType);
				continue;
			}
			if (intFin != 99)
			{
				throw new IOException("Trame invalide (type " + intType + ", fin " + intFin + ")");
			}
			break;
		}
		objTrame.Brut = objBrut.toByteArray();
		byte[] byteDonnees = objDonnees.toByteArray();
		if (objTrame.Famille() != intType && byteDonnees.length > 0)
		{
			byteDonnees = new GZIPInputStream(new ByteArrayInputStream(byteDonnees)).readAllBytes();
		}
		objTrame.Variables = Lire_Variables(byteDonnees);
		return objTrame;
	}

	// Family of a type: an odd (GZip) type uses the names of the even one below it
	public int Famille()
	{
		return Type % 2 == 1 && Type < 52 && Type != 3 && Type != 5 && Type != 7 ? Type - 1 : Type;
	}

	// One line: type, number, command, each variable with its name and value
	public String Decrire(Noms objNoms)
	{
		StringBuilder sb = new StringBuilder(objNoms.Nom("type", 0, Type));
		if (Type == 7 && Brut.length == 16)
		{
			return sb.append(Decrire_Statut()).toString();
		}
		if (Type == 6 && Brut.length == 15)
		{
			ByteBuffer b = ByteBuffer.wrap(Brut).order(ByteOrder.LITTLE_ENDIAN);
			return sb.append(String.format(" lon=%.5f lat=%.5f e=%02x supercap=%d mode=%d chargeur=%d vitesse=%d",
				b.getFloat(1) / 1000, b.getFloat(5) / 1000, Brut[9], Brut[10] & 0xFF, (Brut[11] & 0xFF) >> 5, ((Brut[11] & 0xFF) >> 2) & 7, Brut[12] & 0xFF)).toString();
		}
		if (Type == 253 || Type == 254)
		{
			return sb.toString();
		}
		if (Type == 250)
		{
			return sb.append(" #" + Numero).toString();
		}
		if (Type == 255)
		{
			return sb.append(" " + objNoms.Nom("cmd", 255, Commande)).toString();
		}
		sb.append(" #" + Numero + " " + objNoms.Nom("cmd", Famille(), Commande));
		sb.append(Decrire_Variables(Variables, objNoms, Famille()));
		return sb.toString();
	}

	private String Decrire_Statut()
	{
		int intHeure = (Brut[1] & 0xFF) | (Brut[2] & 0xFF) << 8 | (Brut[3] & 0xFF) << 16 | (Brut[4] & 0x0F) << 24;
		int intBits = (Brut[6] & 0xFF) << 16 | (Brut[7] & 0xFF) << 8 | (Brut[8] & 0xFF);
		double dblLat = ((Brut[9] & 0xFF) | (Brut[10] & 0xFF) << 8 | (Brut[11] & 0xFF) << 16) / 100000.0;
		double dblLon = ((Brut[12] & 0xFF) | (Brut[13] & 0xFF) << 8 | (Brut[14] & 0xFF) << 16) / 100000.0;
		String strHeure = String.format("%09d", intHeure);
		return String.format(" heure=%s:%s:%s.%s fix=%d mois_pair=%d jour_pair=%d vitesse=%d cap=%d hors_service=%d compteur=%d precision=%d lat=%.5f lon=%.5f",
			strHeure.substring(0, 2), strHeure.substring(2, 4), strHeure.substring(4, 6), strHeure.substring(6), (Brut[4] & 0xFF) >> 6, (Brut[4] >> 5) & 1, (Brut[4] >> 4) & 1,
			Brut[5] & 0xFF, intBits >> 15, (intBits >> 13) & 3, (intBits >> 12) & 1, intBits & 0xFFF,
			(Brut[15] & 0x10) != 0 ? -dblLat : dblLat, (Brut[15] & 0x20) != 0 ? -dblLon : dblLon);
	}

	public static String Decrire_Variables(List<Variable> lstVariables, Noms objNoms, int intFamille)
	{
		StringBuilder sb = new StringBuilder();
		for (Variable objVar : lstVariables)
		{
			sb.append(" " + objNoms.Nom("var", intFamille, objVar.Code) + "=");
			if (objVar.Type_Champ == 12)
			{
				sb.append("[" + Decrire_Variables(Lire_Variables(objVar.Valeur), objNoms, intFamille).trim() + "]");
			}
			else
			{
				sb.append(objVar.Type_Champ == 1 ? "\"" + Texte(objVar) + "\"" : Texte(objVar));
			}
		}
		return sb.toString();
	}

	// Value of a variable as plain text
	public static String Texte(Variable objVar)
	{
		byte[] v = objVar.Valeur;
		ByteBuffer b = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
		try
		{
			switch (objVar.Type_Champ)
			{
				case 1: return new String(v, StandardCharsets.UTF_8).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
				case 2: return Long.toString(b.getLong());
				case 3: return v.length >= 8 ? Long.toString(b.getLong()) : Float.toString(b.getFloat());
				case 4: return Double.toString(b.getDouble());
				case 5: return Short.toString(b.getShort());
				case 6: return Integer.toString(b.getInt());
				case 7: return v.length > 0 && v[0] != 0 ? "true" : "false";
				case 13: return v.length == 0 ? "" : new BigInteger(v).toString();
				default: break;
			}
		}
		catch (RuntimeException ex)
		{
		}
		StringBuilder sb = new StringBuilder("t" + objVar.Type_Champ + ":");
		for (byte x : v)
		{
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	public static Variable Trouve(List<Variable> lstVariables, int intCode)
	{
		for (Variable objVar : lstVariables)
		{
			if (objVar.Code == intCode)
			{
				return objVar;
			}
		}
		return null;
	}
}
