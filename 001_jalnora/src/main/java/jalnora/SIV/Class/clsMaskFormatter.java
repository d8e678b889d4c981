package jalnora.SIV.Class;

import java.text.ParseException;
import java.util.ArrayList;

/** Formats strings according to a mask and checks that
  * values match that mask.<p>
  * This class has this additional functionality :
  * <ul>
  * <li>It can keep the value on the right instead of the left of the mask. ie, the value "123" with the mask
  * "###-###-####" will display
  * "___-___-_123" (with '_' representing the placeholder character) if setFillOnLeft(true).
  * <li>It supports
  * literally anything character mask (*)
  * <li>You can setValidCharacters and setInvalidCharacters to accept only certain
  * characters or deny certain characters. Neither takes precedence, both must be valid for the
  * character to be valid.
  * <li>You can setPlaceholder(char) which is used for the positions that have no value
  * ie, the value "123" with the mask "###-###-####" will display
  * "123-___-____" (with '_' representing the placeholder character)
  * </ul>
  *
  * <p>
  * Literal characters
  * By specifying an unquoted character that is not a special character, that character is treated as a literal.
  * This means it is fixed.
  * Quoted Characters
  * The character following a single quote is treated as a literal value.
  * Special characters
  * '*' literally anything character mask
  * '#' A number between 0-9
  * '?' Any letter
  * 'A' alphaNumeric character.
  * 'H' hexadecimal character, converted to uppercase.
  * 'U' Any letter, converted to uppercase.
  * 'L' Any letter, converted to lowercase.
  */
public class clsMaskFormatter
{
  /**
   * Mask symbols. Any other unquoted character in the mask is a literal. To use one of these
   * letters as a fixed character, quote it, as in "'A".
   */
  private static final char ANYTHING_CHAR             = '*';
  private static final char HEX_CHAR                  = 'H';
  private static final char DIGIT_CHAR                = '#';
  private static final char CHARACTER_CHAR            = '?';
  private static final char UPPERCASE_CHAR            = 'U';
  private static final char LOWERCASE_CHAR            = 'L';
  private static final char ALPHA_NUMERIC_CHAR        = 'A';
  private static final char LITERAL_CHAR              = '\'';

  private String mask;
  private String invalidCharacters;
  private String validCharacters;

  /**
   * If true, the value is padded on the left with the placeholder. Default is false.
   * 
   * */
  private boolean fillOnLeft = false;

  /**
   * The placeholder character, used for the positions that have no value.
   */
  private char placeholder = ' ';

  /**
   * Shared zero-length array for a null or empty mask. No mask position exists, so format and
   * matchesMask produce an empty result.
   */
  private static final MaskedCharacter[] EmptyMaskChars = new MaskedCharacter[0];

  /**
   * One entry per mask position after quotes are resolved. Rebuilt only by setMask.
   */
  private transient MaskedCharacter[] maskedChars = EmptyMaskChars;//current values

  /**
   *  Creates a formatter without a mask.
   */
  public clsMaskFormatter() 
  {
  }

  /**
   * Create a MaskFormatter specifying the mask to use.
   * @param mask Mask specifying legal character
   * @throws ParseException if mask is not a legal value
   */
  public clsMaskFormatter(String mask) throws ParseException 
  {
    this();
    setMask(mask);
  }

  /**
   * Test the mask
   * @param args types
   */
  static public void main(String[] args) {
    try {
      // Prints "(514)-555-0123": literals are inserted and the ten digits fill the '#' slots.
      clsMaskFormatter df = new clsMaskFormatter("(###)-###-####");
      System.out.println(df.format("5145550123"));
      System.out.println(df.stripMask("(514)-555-0123"));


      System.out.println("Formatting 5550123 normally: " + df.format("5550123"));
      // Prints "(   )-555-0123": the seven digits are pushed into the last seven slots.
      df.setFillOnLeft(true);
      System.out.println("Formatting 5550123 with fillOnLeft: " + df.format("5550123"));

      clsMaskFormatter df2 = new clsMaskFormatter("### ### ###");
      System.out.println(df2.format("509255212"));
      // True: "509 255 212" already has the spaces at the literal positions.
      System.out.println("509 255 212 matches mask: " + df2.matchesMask("509 255 212"));
      // False: the '2' at index 3 sits where the literal space is expected.
      System.out.println("509255212 matches mask: " + df2.matchesMask("509255212"));
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the mask of the object.
   *
   * @see #getMask
   * @param mask &nbsp;
   * @exception ParseException
   */
  public void setMask(String mask) throws ParseException 
  {
    this.mask = mask;
    // The internal mask must be rebuilt here. format, matchesMask and stripMask read only
    // maskedChars, not the mask string.
    buildInternalMask();
  }

  /**
   * Returns the mask of the object.
   *
   * @see #setMask
   * @return mask
   */
  public String getMask() {return mask;}


  /**
   * Sets the valid values for the mask.
   *
   * @see #getValidCharacters
   * @param validCharacters &nbsp;
   */
  public void setValidCharacters(String validCharacters) 
  {
    this.validCharacters = validCharacters;
  }

  /**
   * Returns the valid values for the mask.  This may be
   * null, which indicates all values are valid.
   *
   * @see #setValidCharacters
   * @return String indicating valid values for the mask
   */
  public String getValidCharacters() {return validCharacters;}


  /**
   * <p>
   * Sets the invalid values for the mask.
   * 
   * @see #getInvalidCharacters
   * @param invalidCharacters
   *            &nbsp;
   */
  public void setInvalidCharacters(String invalidCharacters) 
  {
    this.invalidCharacters = invalidCharacters;
  }
  
  /**
   * <p>
   * Returns the invalid values for the mask. This may be null, which indicates no 
   * values are invalid.
   * 
   * @see #setInvalidCharacters
   * @return String indicating invalid values for the mask
   */
  public String getInvalidCharacters() {return invalidCharacters;}

  /**
   * Sets the placeholder that is used for any characters in the mask
   * that do not have an associated literal or value.
   *
   * @see #getPlaceholder
   * @param ph Place holder character
   */
  public void setPlaceholder(char ph) {this.placeholder = ph;}

  /**
   * Returns the place holder character to be used for any characters in the
   * mask that do not have an associated literal or value.
   *
   * @see #setPlaceholder
   * @return Place holder character
   */
  public char getPlaceholder() {return placeholder;}

  /**
   * Does the actual formating of the value, returning a String
   * that represents the value. A value that already matches
   * the mask is returned unchanged.
   * @param value to format
   * 
   * @return A String representation for the value
   * @throws ParseException if the formatted can not format the given string
   */
  public String format(String value) throws ParseException 
  {
    // A value already in masked form is returned as is, so formatting twice gives the same result.
    if (matchesMask(value)) 
    {
      return value;
    }

    String stringValue = value == null ? "" : value.toString();

    // Left padding is applied to the raw value before the mask is walked, so the placeholders take
    // the first slots.
    String fixedString = fillOnLeft ? padString(stringValue) : stringValue;
    StringBuffer result = new StringBuffer();

    // Literals are emitted without consuming input. Input is consumed only by non-literal slots,
    // and slots left over get the placeholder.
    append(result, fixedString, new int[] { 0 }, maskedChars, false);

    return result.toString();
  }

  /**
   * @param value to format
   * @return Add the place holder to the beginning of the string
   * */
  private String padString(String value) 
  {
    StringBuffer response = new StringBuffer(value);
    // Only non-literal slots take input. For "(###)-###-####": 14 positions minus 4 literals
    // leaves 10 slots. "5550123" (7 chars) then gets 3 placeholders in front. If the value is as
    // long as the slots or longer, nothing is added.
    int numberOfPaddingCharactersToAdd = maskedChars.length - getLiteralCount() - value.length();
    if (numberOfPaddingCharactersToAdd > 0) 
    {
      while (numberOfPaddingCharactersToAdd > 0) 
      {
        response.insert(0, placeholder);
        numberOfPaddingCharactersToAdd--;
      }
    }
    return response.toString();
  }

  /**
   * Returns true if the value completely matches the mask
   *
   * @param value
   * @return Returns true if the value completely matches the mask
   */
  public boolean matchesMask(String value) 
  {
    try 
    {
      String stringValue = value == null ? "" : value.toString();
      if (stringValue.length() > 0 && stringValue.length() != getMaxLength()) return false;
      // Literal mode: each literal consumes one input character, which must equal the literal. Any
      // mismatch throws, and that is reported as false. A null value is checked as the empty
      // string.
      append(new StringBuffer(), stringValue, new int[] { 0 }, maskedChars, true);
      return true;
    } catch (ParseException e) 
    {
      return false;
    }
  }

  /**
   * Returns the contents of value minus any literals that were 
   * specified in the mask.
   *
   * @param value Value to convert back to a logical value
   */
  public String stripMask(String value) throws ParseException 
  {
    // The value must be exactly as long as the mask. Placeholders are accepted in non-literal
    // slots.
    if (getInvalidOffset(value, false) != -1) 
      throw new ParseException("The value passed to stripMask (" + value + ") does not match the mask (" + getMask() + ").", getInvalidOffset(value, false));
    else 
    {
      int length = value.length();
      StringBuffer buffer = null;
      int lastIndex = 0;
      for (int counter = 0; counter < length; counter++) 
      {
        // The input index doubles as the mask index here, which holds because the length check
        // above passed. For "(514)-555-0123" the kept characters are "5145550123".
        if (isLiteral(counter)) 
        {
          if (buffer == null) 
          {
            buffer = new StringBuffer();
            if (counter > 0) buffer.append(value.substring(0, counter));
          } 
          else if (lastIndex != counter) buffer.append(value.substring(lastIndex, counter));
          lastIndex = counter + 1;
        }
      }
      //no literals
      if (buffer == null) return value;

      if (lastIndex != value.length()) 
      {
        if (buffer == null)  return value.substring(lastIndex);
        else buffer.append(value.substring(lastIndex));
      }
      return buffer.toString();
    }
  }

  /**
   * Returns the length of value if it differs from the length of the mask,
   * the index of the first invalid character in value, or -1 if
   * all characters in value match the mask.
   *
   * @param value &nbsp;
   * @param completeCheck &nbsp;
   */
  private int getInvalidOffset(String value, boolean completeCheck) {
    int length = value.length();
    // Returns the length itself, not -1, for any length mismatch, so a mismatch is also reported
    // as invalid.
    if (length != getMaxLength())
      return length;
    for(int counter = 0, maxCounter=value.length(); counter < maxCounter; counter++) 
    {
      char aChar = value.charAt(counter);
      // Without completeCheck, a placeholder counts as valid in any slot.
      if (!isValidCharacter(counter, aChar) &&  !(!completeCheck && isPlaceholder(counter, aChar))) return counter;
    }
    return -1;
  }

  /**
   * @param sb
   * @param value
   * @param index &nbsp;
   * @param mask
   * @param literalsOnly
   * @throws java.text.ParseException
   */
  private void append(StringBuffer sb, String value, int[] index, MaskedCharacter[] mask, boolean literalsOnly) throws ParseException 
  {
    // index is a one-element array so every mask position advances the same input cursor.
    for (MaskedCharacter aMaskChar : mask) 
      aMaskChar.append(sb, value, index, literalsOnly);
  }

  /**
   * Sets up internalMask from the mask string.
   *
   * @exception ParseException
   */

  private void buildInternalMask() throws ParseException
  {
    String mask = getMask();
    ArrayList<MaskedCharacter> al = new ArrayList<>();
    if (mask != null) 
    {
      for (int counter = 0, maxCounter = mask.length(); counter < maxCounter; counter++) 
      {
        char maskChar = mask.charAt(counter);
        switch (maskChar) 
        {
          case ANYTHING_CHAR:
            al.add(new MaskedCharacter());
            break;
          case DIGIT_CHAR:
            al.add(new DigitMaskedCharacter());
            break;
          case HEX_CHAR:
            al.add(new HexCharacter());
            break;
          case CHARACTER_CHAR:
            al.add(new CharCharacter());
            break;
          case ALPHA_NUMERIC_CHAR:
            al.add(new AlphaNumericCharacter());
            break;
          case UPPERCASE_CHAR:
            al.add(new UpperCaseCharacter());
            break;
          case LOWERCASE_CHAR:
            al.add(new LowerCaseCharacter());
            break;
          case LITERAL_CHAR:
            // A quote makes the next mask character literal. A quote at the very end of the mask
            // adds no position.
            if (++counter < maxCounter) 
            {
              maskChar = mask.charAt(counter);
              al.add(new LiteralCharacter(maskChar));
            }
            break;
          default:
            al.add(new LiteralCharacter(maskChar));
            break;
        }
      }
    }

    if (al.size() == 0) maskedChars = EmptyMaskChars;
    else 
    {
        maskedChars = new MaskedCharacter[al.size()];
        al.toArray(maskedChars);
    }
  }

  /**
   * Returns the maskChar to use for index <code>index</code>, which
   * may be null.
   */
  private MaskedCharacter getMaskedCharacter(int index) 
  {
    // Null past the end of the mask. isValidCharacter and isLiteral only receive indexes already
    // checked against the mask length.
    if (index >= maskedChars.length) return null;
    return maskedChars[index];
  }

  private boolean isPlaceholder(int index, char aChar)
  {
    // index is not used; the placeholder is the same for every position.
    return getPlaceholder() == aChar;
  }

  private boolean isValidCharacter(int index, char aChar)
  {
    return getMaskedCharacter(index).isValidCharacter(aChar);
  }

  private boolean isLiteral(int index)
  {
    return getMaskedCharacter(index).isLiteral();
  }

  private int getMaxLength()
  {
    return maskedChars.length;
  }

  /**
   * @return number of literal characters in the mask
   */
  private int getLiteralCount()
  {
    int count = 0;
    for (MaskedCharacter aMaskChar : maskedChars)
    {
      if (aMaskChar.isLiteral()) count++;
    }
    return count;
  }

  /***************************************************************************
   * inner classes
   **************************************************************************/

  private class MaskedCharacter 
  {
    public MaskedCharacter() 
    {
    }

    /**
     * '\0' stands for "no input left". It is only read by literals, whose getChar ignores it.
     */
    public void append(StringBuffer result, String value, int[] index, boolean literalsOnly) throws ParseException 
    {
      //verify the values and retrieve the actual character from the input
      boolean isValueLeft = (index[0] < value.length());
      char givenCharacter = isValueLeft ? value.charAt(index[0]) : '\0';
      // A literal always writes its fixed character. Only in literalsOnly mode does it consume
      // input, and missing input is not an error.
      if (isLiteral()) 
      {
        result.append(getChar(givenCharacter));
        if (literalsOnly) 
        {
          if ((isValueLeft && (givenCharacter != getChar(givenCharacter)))) throw new ParseException("Invalid character: " + givenCharacter, index[0]);
          index[0]++;
        }
      } 
      else 
      {
        // A missing character is not an error. The slot gets the placeholder and the cursor still
        // advances.
        if (index[0] >= value.length()) 
        {//no value left for this character, overwrite with placeholder
          result.append(getPlaceholder());
          index[0]++;
        }
        else if ((!isValidCharacter(givenCharacter) && (givenCharacter != placeholder)))
          throw new ParseException("Invalid character: " + givenCharacter, index[0]);
        else 
        {
          // getChar applies the slot's case conversion, for example 'a' becomes 'A' in a 'U' slot.
          char newChar = getChar(givenCharacter);
          result.append(newChar);
          index[0]++;
        }
      }
    }

    /**
     * @param aChar new character to validate
     * @return true if the character is valid for this position.
     *  whether it matches a literal or it conforms to
     * the valid/invalid characters set by the mask
     * */
    public boolean isValidCharacter(char aChar) 
    {
      // Checks a single position. A literal accepts only its own character.
      boolean isValid = true;

      if (isLiteral()) isValid = (getChar(aChar) == aChar);
      else 
      {
        // The valid and invalid lists are checked against the converted character, so in a 'U'
        // slot, 'a' must appear as 'A' in the lists.
        char charToVerify = getChar(aChar);
        String valid = getValidCharacters();
        String invalid = getInvalidCharacters();
        // A null list means no restriction from that list. A character must pass both lists.
        if (valid != null && valid.indexOf(charToVerify) == -1) isValid = false;
        else if (invalid != null && invalid.indexOf(charToVerify) != -1) isValid = false;
      }

      return isValid;
    }

    public char getChar(char aChar) 
    {
      return aChar;
    }

    public boolean isLiteral() 
    {
      return false;
    }

  }

  /**
   * Instance of MaskChar used for elements representing
   * a literal.
   *
   * @private
   */
  private class LiteralCharacter extends MaskedCharacter 
  {
    /**
     * The literal character.
     */
    private char fixedChar;

    public LiteralCharacter(char aChar) {
      super();
      fixedChar = aChar;
    }

    public char getChar(char aChar) 
    {
      return fixedChar;
    }

    public boolean isLiteral() 
    {
      return true;
    }
  }

  /**
   * Instance of CharacterType used for digits.
   * @private
   */
  private class DigitMaskedCharacter extends MaskedCharacter 
  {

    public DigitMaskedCharacter() 
    {
      super();
    }
    /**
     * Returns true if the character is a digit and
     * the super class verifies it
     * @param aChar
     * @return Returns true if aChar is a valid maskChar
     * value.
     */
    public boolean isValidCharacter(char aChar) 
    {
      // Character.isDigit is Unicode-aware, so digits from other scripts pass as well.
      return (Character.isDigit(aChar) && super.isValidCharacter(aChar));
    }
  }

  /**
   * Instance of CharacterType used for uppercase.
   * @private
   */
  private class UpperCaseCharacter extends MaskedCharacter 
  {

    public UpperCaseCharacter() 
    {
      super();
    }
    /**
     * Returns true if the character is a letter and
     * the super class verifies it
     * @param aChar
     * @return Returns true if aChar is a valid maskChar
     * value.
     */
    public boolean isValidCharacter(char aChar) 
    {
      return (Character.isLetter(aChar) && super.isValidCharacter(aChar));
    }

    public char getChar(char aChar) 
    {
      return Character.toUpperCase(aChar);
    }
  }

  /**
   * Instance of CharacterType used for lower case.
   * @private
   */
  private class LowerCaseCharacter extends MaskedCharacter {

    public LowerCaseCharacter() {
      super();
    }
    /**
     * Returns true if the character is a letter and
     * the super class verifies it
     * @param aChar
     * @return Returns true if aChar is valid for this position
     */
    public boolean isValidCharacter(char aChar) 
    {
      return (Character.isLetter(aChar) && super.isValidCharacter(aChar));
    }

    public char getChar(char aChar) 
    {
      return Character.toLowerCase(aChar);
    }
  }

  /**
   * Instance of CharacterType used for any letter or number.
   * @private
   */
  private class AlphaNumericCharacter extends MaskedCharacter 
  {

    public AlphaNumericCharacter() 
    {
      super();
    }
    /**
     * Returns true if the character is a letter or digit and
     * the super class verifies it
     * @param aChar
     * @return Returns true if aChar is a valid maskChar
     * value.
     */
    public boolean isValidCharacter(char aChar) 
    {
      return (Character.isLetterOrDigit(aChar) && super.isValidCharacter(aChar));
    }
  }

  /**
   * Instance of CharacterType used for characters.
   * @private
   */
  private class CharCharacter extends MaskedCharacter 
  {

    public CharCharacter() 
    {
      super();
    }
    /**
     * Returns true if the character is a letter and
     * the super class verifies it
     *
     * @param aChar
     * @return Returns true if aChar is a valid maskChar
     * value.
     */
    public boolean isValidCharacter(char aChar) 
    {
      return (Character.isLetter(aChar) && super.isValidCharacter(aChar));
    }
  }
  
  /**
   * Instance of HexCharacterType used for hexCharacters.
   * @private
   */
  private class HexCharacter extends MaskedCharacter {

      public HexCharacter() {
          super();
      }
      /**
       * Returns true if the character is a hex character and
       * the super class verifies it
       *
       * @param aChar
       * @return Returns true if aChar is a valid maskChar
       * value.
       */
      public boolean isValidCharacter(char aChar) {
          // Only ASCII 0-9, a-f and A-F are accepted, unlike the Unicode-aware checks of the other
          // slot types.
          return ((aChar=='0'
                  || aChar=='1'
              ||aChar=='2'
              ||aChar=='3'
              ||aChar=='4'
              ||aChar=='5'
              ||aChar=='6'
              ||aChar=='7'
              ||aChar=='8'
              ||aChar=='9'
              ||aChar=='a'
              ||aChar=='A'
              ||aChar=='b'
              ||aChar=='B'
              ||aChar=='c'
              ||aChar=='C'
              ||aChar=='d'
              ||aChar=='D'
              ||aChar=='e'
              ||aChar=='E'
              ||aChar=='f'
              ||aChar=='F'
              ) && super.isValidCharacter(aChar));
      }

      public char getChar(char aChar) {
          // Digits are returned unchanged and letters are uppercased, so "ff" formats as "FF".
          if (Character.isDigit(aChar)) return aChar;
          else return Character.toUpperCase(aChar);
      }
  }

  /**
   * @return Return true if the value is padded on the left
   *         with the placeholder when formatted.
   */
  public boolean isFillOnLeft() {
    return fillOnLeft;
  }

  /**
   * @param fillOnLeftParam
   *            set to true to pad the value on the left
   *            with the placeholder when formatted.
   */
  public void setFillOnLeft(boolean fillOnLeftParam) {
    this.fillOnLeft = fillOnLeftParam;
  }
}
