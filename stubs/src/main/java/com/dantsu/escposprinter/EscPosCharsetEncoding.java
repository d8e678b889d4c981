// Stand-in for the ESC/POS printer library's EscPosCharsetEncoding (com.dantsu.escposprinter), not
// the real thing: the library is not served here. Written from the app's call
// new EscPosCharsetEncoding(name, id): the Java name of the character set the text is encoded in
// (e.g. "CP863") and the printer's code page number selected by ESC t n (e.g. 4).
package com.dantsu.escposprinter;

import java.nio.charset.Charset;

public class EscPosCharsetEncoding
{
	private final Charset m_objCharset;
	private final int m_intNo_Page_Code;

	public EscPosCharsetEncoding(String strNom_Charset, int intNo_Page_Code)
	{
		m_objCharset = Charset.forName(strNom_Charset);
		m_intNo_Page_Code = intNo_Page_Code;
	}

	Charset Charset()
	{
		return m_objCharset;
	}

	// ESC t n: select the code page.
	byte[] Commande()
	{
		return new byte[] { 0x1B, 0x74, (byte) m_intNo_Page_Code };
	}
}
