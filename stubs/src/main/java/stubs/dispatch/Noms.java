// Stand-in for the dispatch server, not the real one: the table of names it prints for the codes
// of frame types, commands and variables (read from names.txt; a missing code prints as a number).
package stubs.dispatch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Noms
{
	private final Map<String, String> m_mapNoms = new HashMap<String, String>();
	private final Map<String, Integer> m_mapCodes = new HashMap<String, Integer>();

	// Lines "type c=Nom ...", "cmd <type> c=Nom ...", "var <type> c=Nom ..."
	public Noms(Path objFichier) throws IOException
	{
		if (objFichier == null || !Files.exists(objFichier))
		{
			return;
		}
		for (String strLigne : Files.readAllLines(objFichier, StandardCharsets.UTF_8))
		{
			String[] arrMots = strLigne.trim().split("\\s+");
			if (arrMots[0].startsWith("#") || arrMots.length < 2)
			{
				continue;
			}
			int intFamille = arrMots[0].equals("type") ? 0 : Integer.parseInt(arrMots[1]);
			for (int i = arrMots[0].equals("type") ? 1 : 2; i < arrMots.length; i++)
			{
				String[] arrPaire = arrMots[i].split("=", 2);
				m_mapNoms.put(arrMots[0] + " " + intFamille + " " + arrPaire[0], arrPaire[1]);
				m_mapCodes.put(arrMots[0] + " " + intFamille + " " + arrPaire[1], Integer.parseInt(arrPaire[0]));
			}
		}
	}

	// "Nom(code)", or the bare number for a code the table lacks
	public String Nom(String strSorte, int intFamille, int intCode)
	{
		String strNom = m_mapNoms.get(strSorte + " " + intFamille + " " + intCode);
		return strNom == null ? Integer.toString(intCode) : strNom + "(" + intCode + ")";
	}

	// A code written as a number or as a name of the table
	public int Code(String strSorte, int intFamille, String strTexte)
	{
		if (strTexte.matches("-?\\d+"))
		{
			return Integer.parseInt(strTexte);
		}
		Integer intCode = m_mapCodes.get(strSorte + " " + intFamille + " " + strTexte);
		if (intCode == null)
		{
			throw new IllegalArgumentException("Nom inconnu: " + strSorte + " " + strTexte);
		}
		return intCode;
	}
}
