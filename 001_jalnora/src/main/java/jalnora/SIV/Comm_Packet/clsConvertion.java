package jalnora.SIV.Comm_Packet;

import android.util.Log;

import jalnora.SIV.Class.clsUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Classe utilisé pour convertir des valeurs en bytes
 */

public final class clsConvertion {

/*****************************************************************************/
	public static BigDecimal ToDecimal( byte[] bytAcknow ) {
		  BigDecimal bdDecimalAcknow;
		  BigInteger bintBigIntAcknow;
		  // The bytes are read as big-endian two's complement, unlike the little-endian helpers
		  // below. {0x01, 0x00} gives 256 and {0xFF} gives -1. An empty array throws
		  // NumberFormatException.
		  bintBigIntAcknow = new BigInteger( bytAcknow );
		  // Creates decimal value with scale = 0 from BigInteger
		  bdDecimalAcknow = new BigDecimal( bintBigIntAcknow, 0 );
		  return bdDecimalAcknow;
	}

	 //Converti un BigDecimal en packet de bytes
	public static byte[] decimaltobyte(BigDecimal dMontant){
		//Transforme la valeur en bytes en utilisant BigInteger
		BigInteger bigintMontant = dMontant.unscaledValue(); //Permet d'éliminer le scale est d'avoir la valeur brute
		// The scale is dropped, so 12.34 (unscaled 1234, scale 2) becomes {0x04, 0xD2}. ToDecimal
		// then returns 1234, so the receiver must know the scale. The bytes are big-endian and of
		// minimal length.
		return bigintMontant.toByteArray();	//On retourne le montant en bytes
	} //Fin de la méthode decimaltobyte

	//Méthode permettant de convertir un float en un tableau de bytes (LITTLE_ENDIAN)
	public static byte[] floatToBytes(float fFloat) {
		byte[] b = new byte[4];
		ByteBuffer objByteBuff;
		objByteBuff = ByteBuffer.allocate(b.length);
		objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		objByteBuff.putFloat(fFloat); //On place la valeur en bytes à la bonne place
		// After putFloat the position is 4; without rewinding, get(b) would throw
		// BufferUnderflowException.
		objByteBuff.position(0);
		objByteBuff.get(b); //On met le montant en bytes
		return b;
	} //Fin de la méthode pubic floatToBytes

	/**
	 * Only the first 4 bytes are read and any extra bytes are ignored. Fewer than 4 throws
	 * BufferUnderflowException.
	 */
	public static float bytesToFloat(byte[] bytBytes) { //Orientation LITTLE_ENDIAN
		ByteBuffer objByteBuff = ByteBuffer.wrap(bytBytes); //On peut vérifier les valeurs en bytes avec objByteBuff.get dans le debugger
		objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		return objByteBuff.getFloat(); //On met le montant en float
	} //Fin de la méthode public bytesToFloat

/*****************************************************************************/

	   public static byte[] longToBytes(long longPrix) {
		   byte[] b = new byte[8];
		   ByteBuffer objByteBuff;
		   objByteBuff = ByteBuffer.allocate(b.length);
		   objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		   objByteBuff.putLong(longPrix); //On place la valeur en bytes à la bonne place
		   // Rewind before reading back. For example, longToBytes(1) gives {1,0,0,0,0,0,0,0}.
		   objByteBuff.position(0);
		   objByteBuff.get(b); //On met le montant en bytes
		   return b;
	   } //Fin de la méthode public static byte[] longToBytes
	   /*****************************************************************************/
	   public static long bytesToLong(byte[] bytNombre) {
		   ByteBuffer objByteBuff;
		   // The array needs at least 8 bytes, or getLong throws BufferUnderflowException.
		   objByteBuff = ByteBuffer.wrap(bytNombre); //On peut vérifier les valeurs en bytes avec objByteBuff.get dans le debugger
		   objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		   return objByteBuff.getLong(); //On met le montant en long
	   } //Fin de la méthode public bytesToLong()

	   
/*****************************************************************************/

	   public static byte[] doubleToBytes(double doubleQuantite) {
		   byte[] b = new byte[8];
		   ByteBuffer objByteBuff;
		   objByteBuff = ByteBuffer.allocate(b.length);
		   objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		   objByteBuff.putDouble(doubleQuantite); //On place la valeur en bytes à la bonne place
		   objByteBuff.position(0);
		   objByteBuff.get(b); //On met le montant en bytes
		   return b;
	   } //Fin de la méthode public static byte[] doubleToBytes
	 /*****************************************************************************/
	 public static double bytesToDouble(byte[] bytSolde) {
		   ByteBuffer objByteBuff;
		   // The array needs at least 8 bytes; only the first 8 are used.
		   objByteBuff = ByteBuffer.wrap(bytSolde); //On peut vérifier les valeurs en bytes avec objByteBuff.get dans le debugger
		   objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		   return objByteBuff.getDouble(); //On met le montant en double
	   } //Fin de la méthode public bytesToDouble()
	 /*****************************************************************************/


/*****************************************************************************/
	   public static byte[] intToBytes( int i)
	      {
		   byte[] b = new byte[4];
		   ByteBuffer objByteBuff;
		   objByteBuff = ByteBuffer.allocate(b.length);
		   objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		   // For example, 258 (0x0102) is written as {0x02, 0x01, 0x00, 0x00}.
		   objByteBuff.putInt(i);
		   objByteBuff.position(0);
		   objByteBuff.get(b);
		   return b;
	   } //Fin de la méthode intToBytes( int i

	   public static int bytesToInt(byte[] bytNombre) {
		   ByteBuffer objByteBuff;
		   // The array needs at least 4 bytes, or getInt throws BufferUnderflowException.
		   objByteBuff = ByteBuffer.wrap(bytNombre);
		   objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		   return objByteBuff.getInt();
	   } //Fin de la méthode int bytesToInt(byte[] bytNombre)
	   /*****************************************************************************/
/*****************************************************************************/
	   public static byte[] shortToBytes( short s)
	      {
		   byte[] b = new byte[2];
		   try{
			  ByteBuffer objByteBuff;
			  objByteBuff = ByteBuffer.allocate(b.length);
		      objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		      objByteBuff.putShort(s);
		      objByteBuff.position(0);
		      objByteBuff.get(b);
		   } catch (Exception ex) {
			   // If this path is taken, b is still returned, holding zeros.
			   clsUtils.Log_Erreur(ex.toString(), clsUtils.print_StackTrace(ex.getStackTrace()));
		   }
		   return b;
	   } //Fin de la méthode shortToBytes( short i

	   public static short bytesToShort(byte[] bytNombre) {
		   ByteBuffer objByteBuff;
		   // The array needs at least 2 bytes; only the first 2 are read.
		   objByteBuff = ByteBuffer.wrap(bytNombre);
		   objByteBuff.order(ByteOrder.LITTLE_ENDIAN); //On défini l'ordre de lecture et d'écriture en LITTLE_ENDIAN car par défaut c'est en BIG_ENDIAN
		   return objByteBuff.getShort();
	   } //Fin de la méthode short bytesToShort(byte[] bytNombre)
	   /*****************************************************************************/
	   public static int arrayintToInt( int[] m){
		   int intNombre = 0;
		   // A single position is returned as is.
		   if (m.length == 1){
			   intNombre = m[0];
		   }else{ //Retourne un nombre composé de deux positions
			   // Two positions are little-endian: {0x34, 0x12} gives 0x1234 = 4660. Values are
			   // expected in 0..255, as BytesToUnsignedINT gives. Elements past index 1 are
			   // ignored, and an empty array throws on m[1].
			   intNombre = m[1]*256+m[0];
		   }
		   return intNombre;
	   } //Fin de la méthode arrayintToInt

	   public static byte enumToByte(Enum objEnum) {
			 byte bInd =0x00;
			 try{
				 // The cast keeps only the low 8 bits, so 300 becomes 44. GetValue_Enum already
				 // returns 0 on failure.
				 bInd = (byte) GetValue_Enum(objEnum);
			 } catch (Exception ex){
				 bInd = 0x0;
			 }
		 return bInd;
	    } //Fin de la méthode enumToByte

		/**
		 * Converts an array of bytes into an array of unsigned integers.
		 */
		public static int[] BytesToUnsignedINT(byte[] b) {
		        // Each byte maps to 0..255, so 0xFF gives 255 and not -1.
		        int[] temp = new int[b.length];
		        for (int i = 0; i < b.length; i++)
		                temp[i] = unsignedToBytes(b[i]);
		        return temp;
		}

		public static String GetName_Enum_index(Class enum_, int intIndex) {
			try {
				  // The enum needs a public static index(int). If it is absent, getMethod throws
				  // and the method returns null after logging. If index returns null, name()
				  // throws and that is caught the same way.
				  Method objMethode = enum_.getMethod("index", int.class); //Permet d'aller cherche une méthode d'une classe à partir du nom et des paramètre de la méthode
				  if (objMethode != null ){
					  return ((Enum<?>) objMethode.invoke(null, intIndex )).name();
				  } //Fin de l'évaluation de la méthode
			} catch (Exception ex) {
				Log.e("SIV", ex.toString());
			}
			clsUtils.Log_Evenement("There is no value in Enum " + enum_.getName() + " for value " + intIndex);
			return null;
		} //Fin de la méthode GetName_Enum_index

		public static Enum<?> GetEnum_Avec_index(Class<?> enum_, int intIndex) {
			try {
				  Method objMethode = enum_.getMethod("index", int.class); //Permet d'aller cherche une méthode d'une classe à partir du nom et des paramètre de la méthode
				  if (objMethode != null ){
					  // A null from index is returned as is, without the log line below.
					  return (Enum<?>) objMethode.invoke(null, intIndex );
				  } //Fin de l'évaluation de la méthode
			} catch (Exception ex) {
				Log.e("SIV", ex.toString());
			}
			clsUtils.Log_Evenement("There is no value in Enum " + enum_.getName() + " for value " + intIndex);
		  return null;
		} //Fin de la méthode Enum GetEnum_Avec_index


/*****************************************************************************/
	public static final int GetValue_Enum(Enum enumNDC) { //Appelle par réflexion la méthode getValue de l'énumérateur
		Method mthGetValueMethode;
		int intValue = 0;
		try{
			// Only methods declared on the runtime class are found. A constant with its own body
			// is an anonymous subclass, so getValue must be declared there. If the method is
			// missing, not accessible or not returning Integer, the result is 0.
			mthGetValueMethode = enumNDC.getClass().getDeclaredMethod("getValue");
			if (mthGetValueMethode != null){
				intValue = ((Integer) mthGetValueMethode.invoke(enumNDC)).intValue();
			} //Fin de l'évaluation de mthGetValueMethode
		}catch (Exception ex){
			Log.e("SIV", ex.toString());
			clsUtils.Log_Evenement("There is no value in Enum " + enumNDC.getClass().getName());
		}
		// A failure also gives 0, so it can't be told apart from an enum whose value is 0.
		return intValue;
	}//Fin de la fonction GetValue_Enum

/*****************************************************************************/

	/*************************************************************************************************/
	/**
	 * Utilise pour la compression d'un tableau de bytes
	 *
	 * @param bytCompresse
	 *        Valeur a compresser (GZip)
	 * @return Valeur compresse
	 * @throws IOException
	 *         Probleme
	 */
	public static byte[] byte_Compress(byte[] bytCompresse) throws IOException {
		// The length is only an initial capacity hint; the buffer grows as needed.
		ByteArrayOutputStream obj = new ByteArrayOutputStream(bytCompresse.length);
		GZIPOutputStream gzip = new GZIPOutputStream(obj);
		gzip.write(bytCompresse);
		// close() writes the GZIP trailer, so it must come before toByteArray() or the result is
		// truncated.
		gzip.close();
		byte[] compressed = obj.toByteArray();
		obj.close();
		return compressed;
	} //Fin de la méthode byte_Compress

	/**
	 * Utilise pour decompresser la valeur compresse
	 *
	 * @param compressed
	 * @return
	 * @throws IOException
	 */
	public static byte[] byte_Decompress(byte[] compressed) throws IOException {
		  final int BUFFER_SIZE = 256;
		  ByteArrayOutputStream objOutput = new ByteArrayOutputStream();
		  ByteArrayInputStream obj= new ByteArrayInputStream(compressed);
		  // A header that isn't GZIP throws IOException here, before anything is read.
		  GZIPInputStream gis = new GZIPInputStream(obj);
		  byte[] data = new byte[BUFFER_SIZE];
		  int bytesRead;
		  // read returns -1 only at the end of the stream. Truncated input throws EOFException
		  // instead of returning partial data.
		  while ((bytesRead = gis.read(data)) >= 0) {
		    objOutput.write(data, 0, bytesRead);
		  }
		  gis.close();
		  return objOutput.toByteArray();
	} //Fin de la méthode byte_Decompress

		/**
		 * Converts a signed byte into an unsigned integer.
		 */
		public static int unsignedToBytes(byte b) {
		        // For example, -1 (0xFF) gives 255 and -128 gives 128.
		        return b & 0xFF;
		}

} //Fin de la classe clsConvertion
