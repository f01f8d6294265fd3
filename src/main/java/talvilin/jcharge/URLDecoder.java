/*
 * Decodes URL form encoding: '+' becomes a space, "%XX" becomes the character with that hex code,
 * and anything else is copied.
 */
package talvilin.jcharge;

public class URLDecoder
{
    public static String decode(String encoded)
    {
      StringBuffer decoded = new StringBuffer();
      int i = 0;
      while (i < encoded.length())
      {
        char currentChar = encoded.charAt(i);
        if (currentChar == '+')
        {
          decoded.append(" ");
          i++;
        }
        else if (currentChar == '%')
        {
          String charCode = encoded.substring(i + 1, i + 3);
          // Each escape becomes one character, so "%41" gives 'A' and "a%20b+c" gives "a b c".
          char decodedChar = (char) Integer.parseInt(charCode, 16);
          decoded.append(decodedChar);
          i += 3;
        }
        else
        {
          decoded.append(currentChar);
          i++;
        }
      }
      return decoded.toString();
    }
 
    public static void main(String args[])
    {
        // Decodes the first command-line argument and prints the result.
        System.out.println(URLDecoder.decode(args[0]));
    }
}
