/*
 * Converts whole-hour time-zone offsets to the "Etc/GMT" notation, whose sign is inverted, and
 * back to a "GMT" display string. It also copies Vectors and splits text into distinct tokens on
 * any of a set of delimiter characters. GetUTCTimeZoneString chains parseOscOffset and then
 * formatGmtOffset. split relies on the three private character-set checks. All methods are static
 * and share no state.
 */
package com.telderen.osmc;

import java.util.Vector;

public class Helpers
{
  //--------------------------------------------------------------------------------------------------------------------
  //TimeZone - Conversion for OSC
  //--------------------------------------------------------------------------------------------------------------------

  public static String GetOSCTimeZoneString(int pTimeZone)
  {
    // The sign of the offset is inverted for the OSC "Etc/GMT" notation
    String RetVal = "";
    int Offset = pTimeZone * -1;

    // Example: pTimeZone 2 gives Offset -2 and "Etc/GMT-2", where the minus comes from the number
    // itself in the last branch; pTimeZone -5 gives "Etc/GMT+5".
    if      (Offset == 0) RetVal = "Etc/GMT";
    else if (Offset  > 0) RetVal = "Etc/GMT+" + Offset;
    else                  RetVal = "Etc/GMT"  + Offset;

    return RetVal;
  }




  //--------------------------------------------------------------------------------------------------------------------

  public static String GetUTCTimeZoneString(String pTimeZone)
  {
    try
    {
      // Round trip: "Etc/GMT-2" parses to 2 and formats as "GMT +2"; "Etc/GMT+5" parses to -5 and
      // formats as "GMT -5".
      int Offset = parseOscOffset(pTimeZone);
      return formatGmtOffset(Offset);
    }
    catch (Exception pEx)
    {
      pEx.printStackTrace();
      // Failures are printed and logged at level 6 rather than passed to the caller.
      LogToFile.write(6, "GetUTCTimeZoneString", pEx.getMessage() );
    }

    // On any failure, including a null input, the input is returned unchanged.
    return pTimeZone;
  }

  private static int parseOscOffset(String pTimeZone) throws Exception
  {
    // Any prefix other than "Etc/GMT" reaches the throw below; a non-numeric remainder makes
    // parseInt throw NumberFormatException, which the caller also catches.
    if (pTimeZone.startsWith("Etc/GMT"))
    {
      // The OSC notation has the inverted sign, so the parsed offset is negated
      String Digits = pTimeZone.replace("Etc/GMT", "").replace("+", "");
      // The bare "Etc/GMT" that GetOSCTimeZoneString gives for zero has no digits.
      int Offset = Digits.length() == 0 ? 0 : Integer.parseInt(Digits);
      return (Offset * -1);
    }

    throw new Exception("Unable to parse OSC TimeZone Offset");
  }

  private static String formatGmtOffset(int pOffset)
  {
    if (pOffset == 0)
    {
      // Zero has no sign or digits, only "GMT" with a trailing space.
      return "GMT ";
    }
    else if (pOffset > 0)
    {
      return "GMT +" + pOffset;
    }

    // Negative values carry their own minus sign, e.g. -5 gives "GMT -5".
    return "GMT " + pOffset;
  }
  //--------------------------------------------------------------------------------------------------------------------

  private static boolean containsCharAt(String pText, String pDelimiters, int pIdx)
  {
    // pIdx must lie inside pText or charAt throws; an empty pDelimiters gives false.
    for (int i = 0; i < pDelimiters.length(); i++)
    {
      if (pText.charAt(pIdx) == pDelimiters.charAt(i)) return true;
    }
    return false;
  }

  // --------------------------------------------------------------------------------------------------------------------

  public static Vector copyVector(Vector pSourceVector)
  {
    // The copy is shallow and holds the same element references in the same order; a null source
    // yields an empty Vector rather than null.
    Vector RetVal = new Vector();

    if (pSourceVector != null)
    {
      int max = pSourceVector.size();
      for (int i = 0; i < max; i++)
      {
        RetVal.addElement(pSourceVector.elementAt(i));
      }
    }

    return RetVal;
  }

  // --------------------------------------------------------------------------------------------------------------------

  private static boolean containsAnyOf(String pText, String pDelimiters)
  {
    // Stops at the first delimiter found anywhere in pText; an empty pDelimiters gives false.
    for (int i = 0; i < pDelimiters.length(); i++)
    {
      if (pText.indexOf(pDelimiters.charAt(i)) != -1) return true;
    }
    return false;
  }

  // --------------------------------------------------------------------------------------------------------------------

  private static boolean containsNoneOf(String pText, String pDelimiters)
  {
    // Exact inverse of containsAnyOf; an empty pDelimiters gives true.
    for (int i = 0; i < pDelimiters.length(); i++)
    {
      if (pText.indexOf(pDelimiters.charAt(i)) != -1) return false;
    }
    return true;
  }

  // --------------------------------------------------------------------------------------------------------------------

  public static Vector split(String pText, String pDelimiters)
  {
    // Tokens keep first-seen order and each distinct token appears once. Example: split("a,b,a",
    // ",") yields "a" and "b", because the final "a" is already present. A null pText gives an
    // empty Vector.
    Vector RetVal = new Vector();

    if (pText != null)
    {
      String Actual = "";
      int max = pText.length();
      // Text with no delimiter at all, the empty string included, skips the loop and comes back
      // whole from the isEmpty check below.
      if (containsAnyOf(pText, pDelimiters))
      {
        for (int i = 0; i < max; i++)
        {
          // Once the rest of the text holds no delimiter it is the last token, added if non-empty
          // and not already present, and the loop ends.
          if (containsNoneOf(pText.substring(i), pDelimiters))
          {
            Actual = pText.substring(i, pText.length());
            if (Actual.length() > 0 && !RetVal.contains(Actual)) RetVal.addElement(Actual);
            break;
          }

          if (containsCharAt(pText, pDelimiters, i))
          {
            // Unlike the final token, an empty token from a leading or doubled delimiter is added
            // here (once); "a,,b" yields "a", "", "b".
            if (!RetVal.contains(Actual)) RetVal.addElement(Actual);
            Actual = "";
          }
          else
          {
            Actual += String.valueOf(pText.charAt(i));
          }
        }
      }
      if (RetVal.isEmpty()) RetVal.addElement(pText);
    }

    return RetVal;
  }

  // --------------------------------------------------------------------------------------------------------------------

};
