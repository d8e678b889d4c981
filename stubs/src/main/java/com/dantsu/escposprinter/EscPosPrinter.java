// Stand-in for the ESC/POS printer library's EscPosPrinter (com.dantsu.escposprinter), not the
// real thing: the library is not served here. Own code written from the app's calls
// (Module/modImprimante.java): the 7-argument constructor, printFormattedText, PrintToPrinter
// (String and byte[]), getPrinterConnected, disconnectPrinter and the static
// printToBitmapFormattedText.
//
// Formatted text, one printed line per text line: [L], [C], [R] set the alignment of what
// follows (parts with different alignments on one line share it: left, centre, right);
// <b>...</b> bold, <u>...</u> underline, <font size='big'>...</font> double size,
// <qrcode size='n'>data</qrcode> a QR code n millimetres wide. The printer gets ESC/POS bytes:
// ESC @ (init), ESC t n (code page of the charset encoding), ESC a n (alignment), ESC E n (bold),
// ESC - n (underline), GS ! n (size), GS ( k (QR code), the text in the given charset, LF.
// The last two constructor arguments (a flag and the print density in the app's calls) are
// accepted and not used: the stand-in sends no density command.
package com.dantsu.escposprinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter
{
	// The static bitmap has no printer to ask: 48 mm at 203 dpi, 32 characters a line, as the
	// app's constructor calls give.
	private static final int LARGEUR_BITMAP = 384;
	private static final int NB_CARACTERES_BITMAP = 32;

	private static final Pattern PATRON_ALIGNEMENT = Pattern.compile("\\[([LCR])\\]");
	private static final Pattern PATRON_BALISE = Pattern.compile("<(/?)(b|u|font|qrcode)((?:\\s+[^>]*)?)>");
	private static final Pattern PATRON_TAILLE = Pattern.compile("size\\s*=\\s*['\"]?([\\w]+)");

	private final BluetoothConnection m_objConnexion;
	private final int m_intDpi;
	private final float m_fltLargeur_mm;
	private final int m_intNb_Caracteres;
	private final EscPosCharsetEncoding m_objEncodage;

	public EscPosPrinter(BluetoothConnection objConnexion, int intDpi, float fltLargeur_mm, int intNb_Caracteres, EscPosCharsetEncoding objEncodage, boolean bolOption, int intDensite) throws IOException
	{
		if (objConnexion == null)
		{
			throw new IOException("No paired Bluetooth printer named in the printer list");
		}
		m_objConnexion = objConnexion;
		m_intDpi = intDpi;
		m_fltLargeur_mm = fltLargeur_mm;
		m_intNb_Caracteres = intNb_Caracteres;
		m_objEncodage = (objEncodage == null ? new EscPosCharsetEncoding("US-ASCII", 0) : objEncodage);
		m_objConnexion.connect();
	}

	public void printFormattedText(String strTexte) throws IOException
	{
		m_objConnexion.write(Octets_ESCPOS(strTexte));
	}

	// The formatted text, as printFormattedText.
	public void PrintToPrinter(String strTexte) throws IOException
	{
		printFormattedText(strTexte);
	}

	// Raw bytes, sent as they are.
	public void PrintToPrinter(byte[] bytDonnees) throws IOException
	{
		m_objConnexion.write(bytDonnees);
	}

	public boolean getPrinterConnected()
	{
		return m_objConnexion.isConnected();
	}

	public void disconnectPrinter()
	{
		m_objConnexion.disconnect();
	}

	//#region Lecture du texte formaté

	// A run of text, or a tag (bold, underline, font, qrcode) opening or closing.
	private static final class Morceau
	{
		String Texte = null;
		String Balise = null;
		boolean Fermante = false;
		String Attributs = "";
	}

	// One part of a line with its alignment ('L', 'C' or 'R').
	private static final class Partie
	{
		final char Alignement;
		final List<Morceau> Morceaux;

		Partie(char chrAlignement, String strTexte)
		{
			Alignement = chrAlignement;
			Morceaux = Morceaux(strTexte);
		}

		int Longueur()
		{
			int intLongueur = 0;
			for (Morceau objMorceau : Morceaux)
			{
				if (objMorceau.Texte != null)
				{
					intLongueur += objMorceau.Texte.length();
				}
			}
			return intLongueur;
		}
	}

	private static List<String> Lignes(String strTexte)
	{
		List<String> lstLignes = new ArrayList<String>();
		if (strTexte == null)
		{
			return lstLignes;
		}
		String[] arrLignes = strTexte.replace("\r\n", "\n").split("\n", -1);
		// A closing "\n" ends the last line; it starts no empty one.
		int intNb = (arrLignes.length > 0 && arrLignes[arrLignes.length - 1].isEmpty()) ? arrLignes.length - 1 : arrLignes.length;
		for (int intCnt = 0; intCnt < intNb; intCnt++)
		{
			lstLignes.add(arrLignes[intCnt]);
		}
		return lstLignes;
	}

	private static List<Partie> Parties(String strLigne)
	{
		List<Partie> lstParties = new ArrayList<Partie>();
		Matcher objMatcher = PATRON_ALIGNEMENT.matcher(strLigne);
		char chrAlignement = 'L';
		int intPos = 0;
		while (objMatcher.find())
		{
			if (objMatcher.start() > intPos)
			{
				lstParties.add(new Partie(chrAlignement, strLigne.substring(intPos, objMatcher.start())));
			}
			chrAlignement = objMatcher.group(1).charAt(0);
			intPos = objMatcher.end();
		}
		if (strLigne.length() > intPos)
		{
			lstParties.add(new Partie(chrAlignement, strLigne.substring(intPos)));
		}
		return lstParties;
	}

	private static List<Morceau> Morceaux(String strTexte)
	{
		List<Morceau> lstMorceaux = new ArrayList<Morceau>();
		Matcher objMatcher = PATRON_BALISE.matcher(strTexte);
		int intPos = 0;
		while (objMatcher.find())
		{
			if (objMatcher.start() > intPos)
			{
				Morceau objTexte = new Morceau();
				objTexte.Texte = strTexte.substring(intPos, objMatcher.start());
				lstMorceaux.add(objTexte);
			}
			Morceau objBalise = new Morceau();
			objBalise.Fermante = !objMatcher.group(1).isEmpty();
			objBalise.Balise = objMatcher.group(2);
			objBalise.Attributs = objMatcher.group(3);
			lstMorceaux.add(objBalise);
			intPos = objMatcher.end();
		}
		if (strTexte.length() > intPos)
		{
			Morceau objTexte = new Morceau();
			objTexte.Texte = strTexte.substring(intPos);
			lstMorceaux.add(objTexte);
		}
		return lstMorceaux;
	}

	private static boolean Taille_Grande(String strAttributs)
	{
		Matcher objMatcher = PATRON_TAILLE.matcher(strAttributs == null ? "" : strAttributs);
		return objMatcher.find() && objMatcher.group(1).equalsIgnoreCase("big");
	}

	private static int Taille_QR_mm(String strAttributs)
	{
		Matcher objMatcher = PATRON_TAILLE.matcher(strAttributs == null ? "" : strAttributs);
		if (objMatcher.find())
		{
			try
			{
				return Integer.parseInt(objMatcher.group(1));
			}
			catch (NumberFormatException ex)
			{
			}
		}
		return 20;
	}

	// The text of a QR code tag on the line, or null. The data runs from <qrcode> to </qrcode>.
	private static Morceau Balise_QR(List<Partie> lstParties, StringBuilder objDonnees)
	{
		Morceau objBalise_QR = null;
		for (Partie objPartie : lstParties)
		{
			for (Morceau objMorceau : objPartie.Morceaux)
			{
				if ("qrcode".equals(objMorceau.Balise))
				{
					if (!objMorceau.Fermante && objBalise_QR == null)
					{
						objBalise_QR = objMorceau;
					}
					else if (objMorceau.Fermante)
					{
						return objBalise_QR;
					}
				}
				else if (objBalise_QR != null)
				{
					objDonnees.append(objMorceau.Texte != null ? objMorceau.Texte : "");
				}
			}
		}
		return objBalise_QR;
	}

	private static char Alignement_Unique(List<Partie> lstParties)
	{
		char chrAlignement = 0;
		for (Partie objPartie : lstParties)
		{
			if (objPartie.Longueur() == 0)
			{
				continue;
			}
			if (chrAlignement == 0)
			{
				chrAlignement = objPartie.Alignement;
			}
			else if (chrAlignement != objPartie.Alignement)
			{
				return 0;
			}
		}
		return chrAlignement == 0 ? (lstParties.isEmpty() ? 'L' : lstParties.get(0).Alignement) : chrAlignement;
	}

	//#endregion

	//#region ESC/POS

	byte[] Octets_ESCPOS(String strTexte)
	{
		ByteArrayOutputStream objSortie = new ByteArrayOutputStream();
		Charset objCharset = m_objEncodage.Charset();
		Ecrire(objSortie, 0x1B, 0x40);
		Ecrire(objSortie, m_objEncodage.Commande());
		for (String strLigne : Lignes(strTexte))
		{
			List<Partie> lstParties = Parties(strLigne);
			StringBuilder objDonnees_QR = new StringBuilder();
			Morceau objBalise_QR = Balise_QR(lstParties, objDonnees_QR);
			if (objBalise_QR != null)
			{
				Ecrire(objSortie, 0x1B, 0x61, Code_Alignement(Alignement_Unique(lstParties)));
				Ecrire_QR(objSortie, objDonnees_QR.toString(), Taille_QR_mm(objBalise_QR.Attributs));
				Ecrire(objSortie, 0x0A);
				continue;
			}
			char chrAlignement = Alignement_Unique(lstParties);
			if (chrAlignement != 0)
			{
				Ecrire(objSortie, 0x1B, 0x61, Code_Alignement(chrAlignement));
				Ecrire_Parties(objSortie, lstParties, objCharset);
			}
			else
			{
				// Parts with different alignments: left ones at the start, right ones at the end
				// of the line, centre ones in between, padded with spaces.
				Ecrire(objSortie, 0x1B, 0x61, 0);
				int intGauche = Longueur(lstParties, 'L');
				int intCentre = Longueur(lstParties, 'C');
				int intDroite = Longueur(lstParties, 'R');
				int intEspace_1, intEspace_2;
				int intReste = m_intNb_Caracteres - intGauche - intCentre - intDroite;
				if (intReste < 0)
				{
					intEspace_1 = (intCentre > 0 ? 1 : 0);
					intEspace_2 = 1;
				}
				else if (intCentre > 0)
				{
					intEspace_1 = Math.max(0, Math.min(intReste, (m_intNb_Caracteres - intCentre) / 2 - intGauche));
					intEspace_2 = intReste - intEspace_1;
				}
				else
				{
					intEspace_1 = 0;
					intEspace_2 = intReste;
				}
				Ecrire_Alignement(objSortie, lstParties, 'L', objCharset);
				Ecrire(objSortie, Espaces(intEspace_1).getBytes(objCharset));
				Ecrire_Alignement(objSortie, lstParties, 'C', objCharset);
				Ecrire(objSortie, Espaces(intEspace_2).getBytes(objCharset));
				Ecrire_Alignement(objSortie, lstParties, 'R', objCharset);
			}
			Ecrire(objSortie, 0x0A);
		}
		return objSortie.toByteArray();
	}

	// The parts with this alignment, in order. Two of them that hold text are printed one space
	// apart.
	private static List<Partie> Parties_Alignees(List<Partie> lstParties, char chrAlignement)
	{
		List<Partie> lstAlignees = new ArrayList<Partie>();
		for (Partie objPartie : lstParties)
		{
			if (objPartie.Alignement == chrAlignement)
			{
				lstAlignees.add(objPartie);
			}
		}
		return lstAlignees;
	}

	private static int Longueur(List<Partie> lstParties, char chrAlignement)
	{
		int intLongueur = 0;
		for (Partie objPartie : Parties_Alignees(lstParties, chrAlignement))
		{
			if (objPartie.Longueur() > 0)
			{
				intLongueur += (intLongueur > 0 ? 1 : 0) + objPartie.Longueur();
			}
		}
		return intLongueur;
	}

	private static void Ecrire_Alignement(ByteArrayOutputStream objSortie, List<Partie> lstParties, char chrAlignement, Charset objCharset)
	{
		Ecrire_Parties(objSortie, Parties_Alignees(lstParties, chrAlignement), objCharset);
	}

	private static void Ecrire_Parties(ByteArrayOutputStream objSortie, List<Partie> lstParties, Charset objCharset)
	{
		boolean bolTexte_Ecrit = false;
		for (Partie objPartie : lstParties)
		{
			if (bolTexte_Ecrit && objPartie.Longueur() > 0)
			{
				Ecrire(objSortie, " ".getBytes(objCharset));
			}
			Ecrire_Partie(objSortie, objPartie, objCharset);
			bolTexte_Ecrit |= objPartie.Longueur() > 0;
		}
	}

	private static void Ecrire_Partie(ByteArrayOutputStream objSortie, Partie objPartie, Charset objCharset)
	{
		for (Morceau objMorceau : objPartie.Morceaux)
		{
			if (objMorceau.Texte != null)
			{
				Ecrire(objSortie, objMorceau.Texte.getBytes(objCharset));
			}
			else if (objMorceau.Balise.equals("b"))
			{
				Ecrire(objSortie, 0x1B, 0x45, objMorceau.Fermante ? 0 : 1);
			}
			else if (objMorceau.Balise.equals("u"))
			{
				Ecrire(objSortie, 0x1B, 0x2D, objMorceau.Fermante ? 0 : 1);
			}
			else if (objMorceau.Balise.equals("font"))
			{
				Ecrire(objSortie, 0x1D, 0x21, (!objMorceau.Fermante && Taille_Grande(objMorceau.Attributs)) ? 0x11 : 0x00);
			}
		}
	}

	// GS ( k: model 2, module size, error correction M, store the data, print it.
	private void Ecrire_QR(ByteArrayOutputStream objSortie, String strDonnees, int intTaille_mm)
	{
		byte[] bytDonnees = strDonnees.getBytes(StandardCharsets.UTF_8);
		int intPoints = (int) Math.min(intTaille_mm, m_fltLargeur_mm) * m_intDpi * 10 / 254;
		// Module size: the width in dots over 41 modules (a version-6 symbol), from 1 to 16.
		int intModule = Math.max(1, Math.min(16, intPoints / 41));
		Ecrire(objSortie, 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00);
		Ecrire(objSortie, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, intModule);
		Ecrire(objSortie, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31);
		int intLongueur = bytDonnees.length + 3;
		Ecrire(objSortie, 0x1D, 0x28, 0x6B, intLongueur & 0xFF, (intLongueur >> 8) & 0xFF, 0x31, 0x50, 0x30);
		Ecrire(objSortie, bytDonnees);
		Ecrire(objSortie, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
	}

	private static int Code_Alignement(char chrAlignement)
	{
		return chrAlignement == 'C' ? 1 : (chrAlignement == 'R' ? 2 : 0);
	}

	private static String Espaces(int intNb)
	{
		StringBuilder objEspaces = new StringBuilder();
		for (int intCnt = 0; intCnt < intNb; intCnt++)
		{
			objEspaces.append(' ');
		}
		return objEspaces.toString();
	}

	private static void Ecrire(ByteArrayOutputStream objSortie, int... arrOctets)
	{
		for (int intOctet : arrOctets)
		{
			objSortie.write(intOctet);
		}
	}

	private static void Ecrire(ByteArrayOutputStream objSortie, byte[] bytOctets)
	{
		objSortie.write(bytOctets, 0, bytOctets.length);
	}

	//#endregion

	//#region Bitmap

	// The formatted text drawn line by line on a white bitmap as wide as the paper; a QR code
	// line shows its data as text.
	public static Bitmap printToBitmapFormattedText(String strTexte)
	{
		float fltTaille_Texte = LARGEUR_BITMAP / (NB_CARACTERES_BITMAP * 0.6f);
		List<String> lstLignes = Lignes(strTexte);
		List<List<Partie>> lstLignes_Parties = new ArrayList<List<Partie>>();
		List<Boolean> lstGrandes = new ArrayList<Boolean>();
		int intHauteur = 0;
		boolean bolGrand = false;
		for (String strLigne : lstLignes)
		{
			List<Partie> lstParties = Parties(strLigne);
			boolean bolLigne_Grande = bolGrand;
			for (Partie objPartie : lstParties)
			{
				for (Morceau objMorceau : objPartie.Morceaux)
				{
					if ("font".equals(objMorceau.Balise))
					{
						bolGrand = !objMorceau.Fermante && Taille_Grande(objMorceau.Attributs);
						bolLigne_Grande |= bolGrand;
					}
				}
			}
			lstLignes_Parties.add(lstParties);
			lstGrandes.add(bolLigne_Grande);
			intHauteur += Math.round(fltTaille_Texte * (bolLigne_Grande ? 2 : 1) * 1.25f);
		}
		Bitmap objBitmap = Bitmap.createBitmap(LARGEUR_BITMAP, Math.max(1, intHauteur), Bitmap.Config.ARGB_8888);
		Canvas objCanvas = new Canvas(objBitmap);
		objCanvas.drawColor(Color.WHITE);
		Paint objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		objPaint.setColor(Color.BLACK);
		objPaint.setTypeface(Typeface.MONOSPACE);

		boolean[] arrEtat = new boolean[] { false, false, false }; // gras, souligné, grand
		float fltY = 0;
		for (int intCnt = 0; intCnt < lstLignes_Parties.size(); intCnt++)
		{
			List<Partie> lstParties = lstLignes_Parties.get(intCnt);
			float fltHauteur_Ligne = Math.round(fltTaille_Texte * (lstGrandes.get(intCnt) ? 2 : 1) * 1.25f);
			float fltBase = fltY + fltHauteur_Ligne * 0.8f;
			StringBuilder objDonnees_QR = new StringBuilder();
			if (Balise_QR(lstParties, objDonnees_QR) != null)
			{
				objPaint.setTextSize(fltTaille_Texte);
				objPaint.setFakeBoldText(false);
				objPaint.setUnderlineText(false);
				String strQR = objDonnees_QR.toString();
				while (strQR.length() > 1 && objPaint.measureText(strQR) > LARGEUR_BITMAP)
				{
					strQR = strQR.substring(0, strQR.length() - 1);
				}
				objCanvas.drawText(strQR, Math.max(0, (LARGEUR_BITMAP - objPaint.measureText(strQR)) / 2), fltBase, objPaint);
			}
			else
			{
				char chrUnique = Alignement_Unique(lstParties);
				for (char chrAlignement : new char[] { 'L', 'C', 'R' })
				{
					if (chrUnique != 0 && chrUnique != chrAlignement)
					{
						continue;
					}
					List<Partie> lstPartie_Alignees = (chrUnique != 0 ? lstParties : Parties_Alignees(lstParties, chrAlignement));
					boolean[] arrDebut = arrEtat.clone();
					float fltLargeur = Dessiner(null, objPaint, lstPartie_Alignees, arrEtat, 0, 0, fltTaille_Texte);
					arrEtat = arrDebut;
					float fltX = chrAlignement == 'L' ? 0 : (chrAlignement == 'C' ? (LARGEUR_BITMAP - fltLargeur) / 2 : LARGEUR_BITMAP - fltLargeur);
					Dessiner(objCanvas, objPaint, lstPartie_Alignees, arrEtat, Math.max(0, fltX), fltBase, fltTaille_Texte);
				}
			}
			fltY += fltHauteur_Ligne;
		}
		return objBitmap;
	}

	// Draws the parts from x (or only measures them when objCanvas is null); returns the width.
	private static float Dessiner(Canvas objCanvas, Paint objPaint, List<Partie> lstParties, boolean[] arrEtat, float fltX, float fltBase, float fltTaille_Texte)
	{
		float fltDebut = fltX;
		for (Partie objPartie : lstParties)
		{
			if (fltX > fltDebut && objPartie.Longueur() > 0)
			{
				fltX += objPaint.measureText(" ");
			}
			for (Morceau objMorceau : objPartie.Morceaux)
			{
				if (objMorceau.Texte != null)
				{
					objPaint.setFakeBoldText(arrEtat[0]);
					objPaint.setUnderlineText(arrEtat[1]);
					objPaint.setTextSize(fltTaille_Texte * (arrEtat[2] ? 2 : 1));
					if (objCanvas != null)
					{
						objCanvas.drawText(objMorceau.Texte, fltX, fltBase, objPaint);
					}
					fltX += objPaint.measureText(objMorceau.Texte);
				}
				else if (objMorceau.Balise.equals("b"))
				{
					arrEtat[0] = !objMorceau.Fermante;
				}
				else if (objMorceau.Balise.equals("u"))
				{
					arrEtat[1] = !objMorceau.Fermante;
				}
				else if (objMorceau.Balise.equals("font"))
				{
					arrEtat[2] = !objMorceau.Fermante && Taille_Grande(objMorceau.Attributs);
				}
			}
		}
		return fltX - fltDebut;
	}

	//#endregion
}
