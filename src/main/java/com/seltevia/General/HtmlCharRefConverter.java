package com.seltevia.General;

import java.util.Hashtable;

/**
 * Maps characters to HTML character references and back, using two static tables filled once when
 * the class loads. htmlSafe and convertCharSafe go from char to reference through charRefs, and
 * plainText goes from reference name to char through charRefValues. The two tables are kept by
 * hand, so a new character needs a line in each; a name present only in charRefs is written by
 * htmlSafe but never decoded by plainText. In the ASCII range only the four markup characters " &
 * < > have entries. plainText(htmlSafe(s)) gives back each char whose reference decodes to a value
 * of at most 255, while a named char above 255 comes back as its reference, so "α" ends up as
 * "&alpha;".
 */
public class HtmlCharRefConverter {

  /**
   * Holds no state; every method is static and reads only the class tables.
   */
  public HtmlCharRefConverter() {
  }
  /**
    * Converts a character to an HTML safe string. Any character that is not found in the
    * table of HTML character reference is returned unaltered (converted to a string).
    * Note that each call performs a hashed lookup in a table of HTML character refs.
    */
  public static String convertCharSafe(char ch) {
    // The key is boxed because the table holds Character keys, and Character compares by value, so
    // a fresh box finds the stored entry. A char with no entry, such as any ASCII letter or either
    // half of a surrogate pair, comes back as a one-char string.
    String charRef = (String) (charRefs.get(new Character(ch)));
    // Every stored value is a non-null string literal, so null here can only mean the char has no
    // entry.
    if (charRef == null)
      return String.valueOf(ch);
    return charRef;
  }
  /**
    * Converts an unrestricted Unicode string into an HTML safe string by replacing any
    * characters in the string for which there is an HTML character reference with the
    * equivalent HTML character reference.
    */
  public static String htmlSafe(String data) {
    // A null input gives the empty string instead of an exception, so callers cannot tell null
    // from "" by the result.
    if (data == null)
      return "";
    else {
	    StringBuffer sb = new StringBuffer();
	    String charRef;
      char myChar;
      // Walks UTF-16 code units, not code points. A character outside the Basic Multilingual Plane
      // arrives as two surrogate halves, neither has an entry, and both are copied unchanged.
      // Example: "a<b & ü" becomes "a&lt;b &amp; &uuml;".
      for (int i = 0; i < data.length(); i++) {
        myChar = data.charAt(i);
  	    // Each char costs one boxing and one lookup in a synchronized Hashtable; the table is
  	    // written only during class initialisation and only read here.
  	    charRef = (String)(charRefs.get(new Character(myChar)));
        // '&' has an entry of its own, so every ampersand in the result begins a reference this
        // method wrote. That is what lets plainText undo the result without taking user text for a
        // reference.
        if (charRef != null)
  	      sb.append(charRef);
        else
  	      sb.append(myChar);
      }
	    return sb.toString();
    }
  }
  
  /**
   * Reverses htmlSafe for references whose char is at most 255, which covers Latin-1 and the four
   * markup characters, and leaves every other reference as written. Numeric references must be
   * decimal, as in "&#233;"; a hex form such as "&#xE9;" fails to parse and is kept. Names are
   * case-sensitive, so "&amp;" becomes "&" but "&AMP;" is kept. Example: "caf&eacute; &lt;b&gt;
   * &alpha; &#65;" becomes "café <b> &alpha; A". Decoding is a single pass, so "&amp;lt;" becomes
   * "&lt;", not "<".
   */
  public static String plainText(String data) {
    // Null gives the empty string, the same as in htmlSafe.
    if (data == null)
      return "";
    else {
      StringBuffer sb = new StringBuffer();
      // start is the first index not yet copied. Each pass copies up to a reference's ';' or to
      // the end of the input, so start only moves forward and the loop ends.
      int start = 0;
      while (start < data.length()) {
        int pos = data.indexOf('&', start);
        if (pos < 0) { // no HTML char refs
          // Copies the tail after the last reference, or the whole input when it holds no '&'.
          sb.append(data.substring(start));
          break;
        }
        else {
          // Text between references is copied unchanged; the guard skips an empty append when two
          // references touch.
          if (pos > start) {
            sb.append(data.substring(start, pos));
          }
          // The name runs to the next ';' wherever it is, across spaces and even across another
          // '&'. A bare ampersand therefore takes in the text after it. In "a & b &amp; c" the
          // span "& b &amp;" is read as one name, is found nowhere, and is copied back as is, so
          // the "&amp;" inside it is not decoded.
          int end = data.indexOf(';', pos + 1);
          if (end < 0) { // missing ; at end of ref - ignore
            // Everything from this '&' on is copied verbatim and the loop stops, because with no
            // ';' left no later reference can be complete.
            sb.append(data.substring(pos));
            break;
          }
          else if (end - pos < 2) { // missing char ref - ignore
            // end is at least pos + 1, so this branch catches only the empty reference "&;", which
            // is copied whole.
            sb.append(data.substring(pos, end + 1));
            start = end + 1;
          }
          else {
            // charName excludes both '&' and ';', matching how keys are stored in charRefValues,
            // for example "amp" and not "&amp;".
            String charName = data.substring(pos + 1, end);
            // 65535 marks "nothing decoded". It is above 255, so it falls into the rebuild branch
            // below like any other value that is out of range.
            char myChar = (char) 65535;
            // check if numeric or text reference (text reference checking done by table lookup)
            if (charName.startsWith("#")) { // numeric - easy
              try {
                // A body that is not a plain decimal number makes parseInt throw and leaves the
                // marker in place. Examples: "x41" from "&#x41;", the empty body from "&#;", or a
                // body containing a space. "&#65;" parses to 65 and gives 'A'.
                int code = Integer.parseInt(charName.substring(1));
                if (code >= 0 && code <= 255)
                  myChar = (char) code;
              }
              catch (NumberFormatException e) {
                // ignore
              }
            }
            else { // check if text reference name in table
              // A name must match a key exactly, case included. Names that exist in charRefs but
              // not here are kept as written even when their char is in range.
              Character myCharObj = (Character) charRefValues.get(charName);
              if (myCharObj != null)
                myChar = myCharObj.charValue();
            }
            // if char is defined and is within the Latin-1 range, append character, otherwise reconstruct char ref
            if (myChar != (char) 65535 && myChar <= (char) 255)
              sb.append(myChar);
            else {
              // The rebuilt text is exactly the input span, because charName is everything between
              // '&' and ';'. So "&alpha;" or "&#300;" passes through unchanged.
              sb.append('&');
              sb.append(charName);
              sb.append(';');
            }
            // Moves past the ';' so the next search starts after this reference. Because of this
            // step, decoded output is never decoded again.
            start = end + 1;
          }
        }
      }
      // An input with no '&' comes back as an equal string copied through the buffer.
      return sb.toString();
    }
  }
  
  /**
   * Char-to-reference table with Character keys, whose values are full references including '&'
   * and ';'. The field initializer sits ahead of the static block because Java runs static
   * initializers in textual order and rejects a static block that uses a field before its
   * declaration. 256 is only a starting capacity: with the default load factor of 0.75 the
   * threshold is 192, which is fewer than the 253 entries put below, so the table rehashes during
   * loading.
   */
  private static Hashtable charRefs = new Hashtable(256);
  /**
   * Name-to-char table read only by plainText. Keys are bare names with no '&' or ';', and values
   * are Character. It is assigned in the static block, so it is set before any method can run. It
   * holds 252 entries, one fewer than charRefs, because "&#153;" has no name to store.
   */
  private static Hashtable charRefValues;
  
  static {
    // These puts run once, when the class initialises, and neither table is written anywhere else.
    // Each char appears once as a key. Hashtable.put on a repeated key replaces the earlier value,
    // so a duplicate line further down would silently override one above it.
    charRefs.put(new Character('\u00a0'), "&nbsp;" ); /* no-break space = non-breaking space, U+00A0 ISOnum */
    charRefs.put(new Character('¡'), "&iexcl;" ); /* inverted exclamation mark, U+00A1 ISOnum */
    charRefs.put(new Character('¢'), "&cent;" ); /* cent sign, U+00A2 ISOnum */
    charRefs.put(new Character('£'), "&pound;" ); /* pound sign, U+00A3 ISOnum */
    charRefs.put(new Character('¤'), "&curren;" ); /* currency sign, U+00A4 ISOnum */
    charRefs.put(new Character('¥'), "&yen;" ); /* yen sign = yuan sign, U+00A5 ISOnum */
    charRefs.put(new Character('¦'), "&brvbar;" ); /* broken bar = broken vertical bar, U+00A6 ISOnum */
    charRefs.put(new Character('§'), "&sect;" ); /* section sign, U+00A7 ISOnum */
    charRefs.put(new Character('¨'), "&uml;" ); /* diaeresis = spacing diaeresis, U+00A8 ISOdia */
    charRefs.put(new Character('©'), "&copy;" ); /* copyright sign, U+00A9 ISOnum */
    charRefs.put(new Character('ª'), "&ordf;" ); /* feminine ordinal indicator, U+00AA ISOnum */
    charRefs.put(new Character('«'), "&laquo;" ); /* left-pointing double angle quotation mark = left pointing guillemet, U+00AB ISOnum */
    charRefs.put(new Character('¬'), "&not;" ); /* not sign = angled dash, U+00AC ISOnum */
    charRefs.put(new Character('\u00ad'), "&shy;" ); /* soft hyphen = discretionary hyphen, U+00AD ISOnum */
    charRefs.put(new Character('®'), "&reg;" ); /* registered sign = registered trade mark sign, U+00AE ISOnum */
    charRefs.put(new Character('¯'), "&macr;" ); /* macron = spacing macron = overline = APL overbar, U+00AF ISOdia */
    charRefs.put(new Character('°'), "&deg;" ); /* degree sign, U+00B0 ISOnum */
    charRefs.put(new Character('±'), "&plusmn;" ); /* plus-minus sign = plus-or-minus sign, U+00B1 ISOnum */
    charRefs.put(new Character('²'), "&sup2;" ); /* superscript two = superscript digit two = squared, U+00B2 ISOnum */
    charRefs.put(new Character('³'), "&sup3;" ); /* superscript three = superscript digit three = cubed, U+00B3 ISOnum */
    charRefs.put(new Character('´'), "&acute;" ); /* acute accent = spacing acute, U+00B4 ISOdia */
    charRefs.put(new Character('µ'), "&micro;" ); /* micro sign, U+00B5 ISOnum */
    charRefs.put(new Character('¶'), "&para;" ); /* pilcrow sign = paragraph sign, U+00B6 ISOnum */
    charRefs.put(new Character('·'), "&middot;" ); /* middle dot = Georgian comma = Greek middle dot, U+00B7 ISOnum */
    charRefs.put(new Character('¸'), "&cedil;" ); /* cedilla = spacing cedilla, U+00B8 ISOdia */
    charRefs.put(new Character('¹'), "&sup1;" ); /* superscript one = superscript digit one, U+00B9 ISOnum */
    charRefs.put(new Character('º'), "&ordm;" ); /* masculine ordinal indicator, U+00BA ISOnum */
    charRefs.put(new Character('»'), "&raquo;" ); /* right-pointing double angle quotation mark = right pointing guillemet, U+00BB ISOnum */
    charRefs.put(new Character('¼'), "&frac14;" ); /* vulgar fraction one quarter = fraction one quarter, U+00BC ISOnum */
    charRefs.put(new Character('½'), "&frac12;" ); /* vulgar fraction one half = fraction one half, U+00BD ISOnum */
    charRefs.put(new Character('¾'), "&frac34;" ); /* vulgar fraction three quarters = fraction three quarters, U+00BE ISOnum */
    charRefs.put(new Character('¿'), "&iquest;" ); /* inverted question mark = turned question mark, U+00BF ISOnum */
    charRefs.put(new Character('À'), "&Agrave;" ); /* latin capital letter A with grave = latin capital letter A grave, U+00C0 ISOlat1 */
    charRefs.put(new Character('Á'), "&Aacute;" ); /* latin capital letter A with acute, U+00C1 ISOlat1 */
    charRefs.put(new Character('Â'), "&Acirc;" ); /* latin capital letter A with circumflex, U+00C2 ISOlat1 */
    charRefs.put(new Character('Ã'), "&Atilde;" ); /* latin capital letter A with tilde, U+00C3 ISOlat1 */
    charRefs.put(new Character('Ä'), "&Auml;" ); /* latin capital letter A with diaeresis, U+00C4 ISOlat1 */
    charRefs.put(new Character('Å'), "&Aring;" ); /* latin capital letter A with ring above = latin capital letter A ring, U+00C5 ISOlat1 */
    charRefs.put(new Character('Æ'), "&AElig;" ); /* latin capital letter AE = latin capital ligature AE, U+00C6 ISOlat1 */
    charRefs.put(new Character('Ç'), "&Ccedil;" ); /* latin capital letter C with cedilla, U+00C7 ISOlat1 */
    charRefs.put(new Character('È'), "&Egrave;" ); /* latin capital letter E with grave, U+00C8 ISOlat1 */
    charRefs.put(new Character('É'), "&Eacute;" ); /* latin capital letter E with acute, U+00C9 ISOlat1 */
    charRefs.put(new Character('Ê'), "&Ecirc;" ); /* latin capital letter E with circumflex, U+00CA ISOlat1 */
    charRefs.put(new Character('Ë'), "&Euml;" ); /* latin capital letter E with diaeresis, U+00CB ISOlat1 */
    charRefs.put(new Character('Ì'), "&Igrave;" ); /* latin capital letter I with grave, U+00CC ISOlat1 */
    charRefs.put(new Character('Í'), "&Iacute;" ); /* latin capital letter I with acute, U+00CD ISOlat1 */
    charRefs.put(new Character('Î'), "&Icirc;" ); /* latin capital letter I with circumflex, U+00CE ISOlat1 */
    charRefs.put(new Character('Ï'), "&Iuml;" ); /* latin capital letter I with diaeresis, U+00CF ISOlat1 */
    charRefs.put(new Character('Ð'), "&ETH;" ); /* latin capital letter eth, U+00D0 ISOlat1 */
    charRefs.put(new Character('Ñ'), "&Ntilde;" ); /* latin capital letter N with tilde, U+00D1 ISOlat1 */
    charRefs.put(new Character('Ò'), "&Ograve;" ); /* latin capital letter O with grave, U+00D2 ISOlat1 */
    charRefs.put(new Character('Ó'), "&Oacute;" ); /* latin capital letter O with acute, U+00D3 ISOlat1 */
    charRefs.put(new Character('Ô'), "&Ocirc;" ); /* latin capital letter O with circumflex, U+00D4 ISOlat1 */
    charRefs.put(new Character('Õ'), "&Otilde;" ); /* latin capital letter O with tilde, U+00D5 ISOlat1 */
    charRefs.put(new Character('Ö'), "&Ouml;" ); /* latin capital letter O with diaeresis, U+00D6 ISOlat1 */
    charRefs.put(new Character('×'), "&times;" ); /* multiplication sign, U+00D7 ISOnum */
    charRefs.put(new Character('Ø'), "&Oslash;" ); /* latin capital letter O with stroke = latin capital letter O slash, U+00D8 ISOlat1 */
    charRefs.put(new Character('Ù'), "&Ugrave;" ); /* latin capital letter U with grave, U+00D9 ISOlat1 */
    charRefs.put(new Character('Ú'), "&Uacute;" ); /* latin capital letter U with acute, U+00DA ISOlat1 */
    charRefs.put(new Character('Û'), "&Ucirc;" ); /* latin capital letter U with circumflex, U+00DB ISOlat1 */
    charRefs.put(new Character('Ü'), "&Uuml;" ); /* latin capital letter U with diaeresis, U+00DC ISOlat1 */
    charRefs.put(new Character('Ý'), "&Yacute;" ); /* latin capital letter Y with acute, U+00DD ISOlat1 */
    charRefs.put(new Character('Þ'), "&THORN;" ); /* latin capital letter THORN, U+00DE ISOlat1 */
    charRefs.put(new Character('ß'), "&szlig;" ); /* latin small letter sharp s = ess-zed, U+00DF ISOlat1 */
    charRefs.put(new Character('à'), "&agrave;" ); /* latin small letter a with grave = latin small letter a grave, U+00E0 ISOlat1 */
    charRefs.put(new Character('á'), "&aacute;" ); /* latin small letter a with acute, U+00E1 ISOlat1 */
    charRefs.put(new Character('â'), "&acirc;" ); /* latin small letter a with circumflex, U+00E2 ISOlat1 */
    charRefs.put(new Character('ã'), "&atilde;" ); /* latin small letter a with tilde, U+00E3 ISOlat1 */
    charRefs.put(new Character('ä'), "&auml;" ); /* latin small letter a with diaeresis, U+00E4 ISOlat1 */
    charRefs.put(new Character('å'), "&aring;" ); /* latin small letter a with ring above = latin small letter a ring, U+00E5 ISOlat1 */
    charRefs.put(new Character('æ'), "&aelig;" ); /* latin small letter ae = latin small ligature ae, U+00E6 ISOlat1 */
    charRefs.put(new Character('ç'), "&ccedil;" ); /* latin small letter c with cedilla, U+00E7 ISOlat1 */
    charRefs.put(new Character('è'), "&egrave;" ); /* latin small letter e with grave, U+00E8 ISOlat1 */
    charRefs.put(new Character('é'), "&eacute;" ); /* latin small letter e with acute, U+00E9 ISOlat1 */
    charRefs.put(new Character('ê'), "&ecirc;" ); /* latin small letter e with circumflex, U+00EA ISOlat1 */
    charRefs.put(new Character('ë'), "&euml;" ); /* latin small letter e with diaeresis, U+00EB ISOlat1 */
    charRefs.put(new Character('ì'), "&igrave;" ); /* latin small letter i with grave, U+00EC ISOlat1 */
    charRefs.put(new Character('í'), "&iacute;" ); /* latin small letter i with acute, U+00ED ISOlat1 */
    charRefs.put(new Character('î'), "&icirc;" ); /* latin small letter i with circumflex, U+00EE ISOlat1 */
    charRefs.put(new Character('ï'), "&iuml;" ); /* latin small letter i with diaeresis, U+00EF ISOlat1 */
    charRefs.put(new Character('ð'), "&eth;" ); /* latin small letter eth, U+00F0 ISOlat1 */
    charRefs.put(new Character('ñ'), "&ntilde;" ); /* latin small letter n with tilde, U+00F1 ISOlat1 */
    charRefs.put(new Character('ò'), "&ograve;" ); /* latin small letter o with grave, U+00F2 ISOlat1 */
    charRefs.put(new Character('ó'), "&oacute;" ); /* latin small letter o with acute, U+00F3 ISOlat1 */
    charRefs.put(new Character('ô'), "&ocirc;" ); /* latin small letter o with circumflex, U+00F4 ISOlat1 */
    charRefs.put(new Character('õ'), "&otilde;" ); /* latin small letter o with tilde, U+00F5 ISOlat1 */
    charRefs.put(new Character('ö'), "&ouml;" ); /* latin small letter o with diaeresis, U+00F6 ISOlat1 */
    charRefs.put(new Character('÷'), "&divide;" ); /* division sign, U+00F7 ISOnum */
    charRefs.put(new Character('ø'), "&oslash;" ); /* latin small letter o with stroke, = latin small letter o slash, U+00F8 ISOlat1 */
    charRefs.put(new Character('ù'), "&ugrave;" ); /* latin small letter u with grave, U+00F9 ISOlat1 */
    charRefs.put(new Character('ú'), "&uacute;" ); /* latin small letter u with acute, U+00FA ISOlat1 */
    charRefs.put(new Character('û'), "&ucirc;" ); /* latin small letter u with circumflex, U+00FB ISOlat1 */
    charRefs.put(new Character('ü'), "&uuml;" ); /* latin small letter u with diaeresis, U+00FC ISOlat1 */
    charRefs.put(new Character('ý'), "&yacute;" ); /* latin small letter y with acute, U+00FD ISOlat1 */
    charRefs.put(new Character('þ'), "&thorn;" ); /* latin small letter thorn, U+00FE ISOlat1 */
    charRefs.put(new Character('ÿ'), "&yuml;" ); /* latin small letter y with diaeresis, U+00FF ISOlat1 */
    charRefs.put(new Character('ƒ'), "&fnof;" ); /* latin small f with hook = function = florin, U+0192 ISOtech */
    charRefs.put(new Character('Α'), "&Alpha;" ); /* greek capital letter alpha, U+0391 */
    charRefs.put(new Character('Β'), "&Beta;" ); /* greek capital letter beta, U+0392 */
    charRefs.put(new Character('Γ'), "&Gamma;" ); /* greek capital letter gamma, U+0393 ISOgrk3 */
    charRefs.put(new Character('Δ'), "&Delta;" ); /* greek capital letter delta, U+0394 ISOgrk3 */
    charRefs.put(new Character('Ε'), "&Epsilon;" ); /* greek capital letter epsilon, U+0395 */
    charRefs.put(new Character('Ζ'), "&Zeta;" ); /* greek capital letter zeta, U+0396 */
    charRefs.put(new Character('Η'), "&Eta;" ); /* greek capital letter eta, U+0397 */
    charRefs.put(new Character('Θ'), "&Theta;" ); /* greek capital letter theta, U+0398 ISOgrk3 */
    charRefs.put(new Character('Ι'), "&Iota;" ); /* greek capital letter iota, U+0399 */
    charRefs.put(new Character('Κ'), "&Kappa;" ); /* greek capital letter kappa, U+039A */
    charRefs.put(new Character('Λ'), "&Lambda;" ); /* greek capital letter lambda, U+039B ISOgrk3 */
    charRefs.put(new Character('Μ'), "&Mu;" ); /* greek capital letter mu, U+039C */
    charRefs.put(new Character('Ν'), "&Nu;" ); /* greek capital letter nu, U+039D */
    charRefs.put(new Character('Ξ'), "&Xi;" ); /* greek capital letter xi, U+039E ISOgrk3 */
    charRefs.put(new Character('Ο'), "&Omicron;" ); /* greek capital letter omicron, U+039F */
    charRefs.put(new Character('Π'), "&Pi;" ); /* greek capital letter pi, U+03A0 ISOgrk3 */
    charRefs.put(new Character('Ρ'), "&Rho;" ); /* greek capital letter rho, U+03A1 */
    charRefs.put(new Character('Σ'), "&Sigma;" ); /* greek capital letter sigma, U+03A3 ISOgrk3 */
    charRefs.put(new Character('Τ'), "&Tau;" ); /* greek capital letter tau, U+03A4 */
    charRefs.put(new Character('Υ'), "&Upsilon;" ); /* greek capital letter upsilon, U+03A5 ISOgrk3 */
    charRefs.put(new Character('Φ'), "&Phi;" ); /* greek capital letter phi, U+03A6 ISOgrk3 */
    charRefs.put(new Character('Χ'), "&Chi;" ); /* greek capital letter chi, U+03A7 */
    charRefs.put(new Character('Ψ'), "&Psi;" ); /* greek capital letter psi, U+03A8 ISOgrk3 */
    charRefs.put(new Character('Ω'), "&Omega;" ); /* greek capital letter omega, U+03A9 ISOgrk3 */
    charRefs.put(new Character('α'), "&alpha;" ); /* greek small letter alpha, U+03B1 ISOgrk3 */
    charRefs.put(new Character('β'), "&beta;" ); /* greek small letter beta, U+03B2 ISOgrk3 */
    charRefs.put(new Character('γ'), "&gamma;" ); /* greek small letter gamma, U+03B3 ISOgrk3 */
    charRefs.put(new Character('δ'), "&delta;" ); /* greek small letter delta, U+03B4 ISOgrk3 */
    charRefs.put(new Character('ε'), "&epsilon;" ); /* greek small letter epsilon, U+03B5 ISOgrk3 */
    charRefs.put(new Character('ζ'), "&zeta;" ); /* greek small letter zeta, U+03B6 ISOgrk3 */
    charRefs.put(new Character('η'), "&eta;" ); /* greek small letter eta, U+03B7 ISOgrk3 */
    charRefs.put(new Character('θ'), "&theta;" ); /* greek small letter theta, U+03B8 ISOgrk3 */
    charRefs.put(new Character('ι'), "&iota;" ); /* greek small letter iota, U+03B9 ISOgrk3 */
    charRefs.put(new Character('κ'), "&kappa;" ); /* greek small letter kappa, U+03BA ISOgrk3 */
    charRefs.put(new Character('λ'), "&lambda;" ); /* greek small letter lambda, U+03BB ISOgrk3 */
    charRefs.put(new Character('μ'), "&mu;" ); /* greek small letter mu, U+03BC ISOgrk3 */
    charRefs.put(new Character('ν'), "&nu;" ); /* greek small letter nu, U+03BD ISOgrk3 */
    charRefs.put(new Character('ξ'), "&xi;" ); /* greek small letter xi, U+03BE ISOgrk3 */
    charRefs.put(new Character('ο'), "&omicron;" ); /* greek small letter omicron, U+03BF NEW */
    charRefs.put(new Character('π'), "&pi;" ); /* greek small letter pi, U+03C0 ISOgrk3 */
    charRefs.put(new Character('ρ'), "&rho;" ); /* greek small letter rho, U+03C1 ISOgrk3 */
    charRefs.put(new Character('ς'), "&sigmaf;" ); /* greek small letter final sigma, U+03C2 ISOgrk3 */
    charRefs.put(new Character('σ'), "&sigma;" ); /* greek small letter sigma, U+03C3 ISOgrk3 */
    charRefs.put(new Character('τ'), "&tau;" ); /* greek small letter tau, U+03C4 ISOgrk3 */
    charRefs.put(new Character('υ'), "&upsilon;" ); /* greek small letter upsilon, U+03C5 ISOgrk3 */
    charRefs.put(new Character('φ'), "&phi;" ); /* greek small letter phi, U+03C6 ISOgrk3 */
    charRefs.put(new Character('χ'), "&chi;" ); /* greek small letter chi, U+03C7 ISOgrk3 */
    charRefs.put(new Character('ψ'), "&psi;" ); /* greek small letter psi, U+03C8 ISOgrk3 */
    charRefs.put(new Character('ω'), "&omega;" ); /* greek small letter omega, U+03C9 ISOgrk3 */
    charRefs.put(new Character('ϑ'), "&thetasym;" ); /* greek small letter theta symbol, U+03D1 NEW */
    charRefs.put(new Character('ϒ'), "&upsih;" ); /* greek upsilon with hook symbol, U+03D2 NEW */
    charRefs.put(new Character('ϖ'), "&piv;" ); /* greek pi symbol, U+03D6 ISOgrk3 */
    charRefs.put(new Character('•'), "&bull;" ); /* bullet = black small circle, U+2022 ISOpub */
    charRefs.put(new Character('…'), "&hellip;" ); /* horizontal ellipsis = three dot leader, U+2026 ISOpub */
    charRefs.put(new Character('′'), "&prime;" ); /* prime = minutes = feet, U+2032 ISOtech */
    charRefs.put(new Character('″'), "&Prime;" ); /* double prime = seconds = inches, U+2033 ISOtech */
    charRefs.put(new Character('‾'), "&oline;" ); /* overline = spacing overscore, U+203E NEW */
    charRefs.put(new Character('⁄'), "&frasl;" ); /* fraction slash, U+2044 NEW */
    charRefs.put(new Character('℘'), "&weierp;" ); /* script capital P = power set = Weierstrass p, U+2118 ISOamso */
    charRefs.put(new Character('ℑ'), "&image;" ); /* blackletter capital I = imaginary part, U+2111 ISOamso */
    charRefs.put(new Character('ℜ'), "&real;" ); /* blackletter capital R = real part symbol, U+211C ISOamso */
    charRefs.put(new Character('™'), "&trade;" ); /* trade mark sign, U+2122 ISOnum */
    charRefs.put(new Character('ℵ'), "&alefsym;" ); /* alef symbol = first transfinite cardinal, U+2135 NEW */
    charRefs.put(new Character('←'), "&larr;" ); /* leftwards arrow, U+2190 ISOnum */
    charRefs.put(new Character('↑'), "&uarr;" ); /* upwards arrow, U+2191 ISOnum */
    charRefs.put(new Character('→'), "&rarr;" ); /* rightwards arrow, U+2192 ISOnum */
    charRefs.put(new Character('↓'), "&darr;" ); /* downwards arrow, U+2193 ISOnum */
    charRefs.put(new Character('↔'), "&harr;" ); /* left right arrow, U+2194 ISOamsa */
    charRefs.put(new Character('↵'), "&crarr;" ); /* downwards arrow with corner leftwards = carriage return, U+21B5 NEW */
    charRefs.put(new Character('⇐'), "&lArr;" ); /* leftwards double arrow, U+21D0 ISOtech */
    charRefs.put(new Character('⇑'), "&uArr;" ); /* upwards double arrow, U+21D1 ISOamsa */
    charRefs.put(new Character('⇒'), "&rArr;" ); /* rightwards double arrow, U+21D2 ISOtech */
    charRefs.put(new Character('⇓'), "&dArr;" ); /* downwards double arrow, U+21D3 ISOamsa */
    charRefs.put(new Character('⇔'), "&hArr;" ); /* left right double arrow, U+21D4 ISOamsa */
    charRefs.put(new Character('∀'), "&forall;" ); /* for all, U+2200 ISOtech */
    charRefs.put(new Character('∂'), "&part;" ); /* partial differential, U+2202 ISOtech */
    charRefs.put(new Character('∃'), "&exist;" ); /* there exists, U+2203 ISOtech */
    charRefs.put(new Character('∅'), "&empty;" ); /* empty set = null set, U+2205 ISOamso */
    charRefs.put(new Character('∇'), "&nabla;" ); /* nabla = backward difference, U+2207 ISOtech */
    charRefs.put(new Character('∈'), "&isin;" ); /* element of, U+2208 ISOtech */
    charRefs.put(new Character('∉'), "&notin;" ); /* not an element of, U+2209 ISOtech */
    charRefs.put(new Character('∋'), "&ni;" ); /* contains as member, U+220B ISOtech */
    charRefs.put(new Character('∏'), "&prod;" ); /* n-ary product = product sign, U+220F ISOamsb */
    charRefs.put(new Character('∑'), "&sum;" ); /* n-ary sumation, U+2211 ISOamsb */
    charRefs.put(new Character('−'), "&minus;" ); /* minus sign, U+2212 ISOtech */
    charRefs.put(new Character('∗'), "&lowast;" ); /* asterisk operator, U+2217 ISOtech */
    charRefs.put(new Character('√'), "&radic;" ); /* square root = radical sign, U+221A ISOtech */
    charRefs.put(new Character('∝'), "&prop;" ); /* proportional to, U+221D ISOtech */
    charRefs.put(new Character('∞'), "&infin;" ); /* infinity, U+221E ISOtech */
    charRefs.put(new Character('∠'), "&ang;" ); /* angle, U+2220 ISOamso */
    charRefs.put(new Character('∧'), "&and;" ); /* logical and = wedge, U+2227 ISOtech */
    charRefs.put(new Character('∨'), "&or;" ); /* logical or = vee, U+2228 ISOtech */
    charRefs.put(new Character('∩'), "&cap;" ); /* intersection = cap, U+2229 ISOtech */
    charRefs.put(new Character('∪'), "&cup;" ); /* union = cup, U+222A ISOtech */
    charRefs.put(new Character('∫'), "&int;" ); /* integral, U+222B ISOtech */
    charRefs.put(new Character('∴'), "&there4;" ); /* therefore, U+2234 ISOtech */
    charRefs.put(new Character('∼'), "&sim;" ); /* tilde operator = varies with = similar to, U+223C ISOtech */
    charRefs.put(new Character('≅'), "&cong;" ); /* approximately equal to, U+2245 ISOtech */
    charRefs.put(new Character('≈'), "&asymp;" ); /* almost equal to = asymptotic to, U+2248 ISOamsr */
    charRefs.put(new Character('≠'), "&ne;" ); /* not equal to, U+2260 ISOtech */
    charRefs.put(new Character('≡'), "&equiv;" ); /* identical to, U+2261 ISOtech */
    charRefs.put(new Character('≤'), "&le;" ); /* less-than or equal to, U+2264 ISOtech */
    charRefs.put(new Character('≥'), "&ge;" ); /* greater-than or equal to, U+2265 ISOtech */
    charRefs.put(new Character('⊂'), "&sub;" ); /* subset of, U+2282 ISOtech */
    charRefs.put(new Character('⊃'), "&sup;" ); /* superset of, U+2283 ISOtech */
    charRefs.put(new Character('⊄'), "&nsub;" ); /* not a subset of, U+2284 ISOamsn */
    charRefs.put(new Character('⊆'), "&sube;" ); /* subset of or equal to, U+2286 ISOtech */
    charRefs.put(new Character('⊇'), "&supe;" ); /* superset of or equal to, U+2287 ISOtech */
    charRefs.put(new Character('⊕'), "&oplus;" ); /* circled plus = direct sum, U+2295 ISOamsb */
    charRefs.put(new Character('⊗'), "&otimes;" ); /* circled times = vector product, U+2297 ISOamsb */
    charRefs.put(new Character('⊥'), "&perp;" ); /* up tack = orthogonal to = perpendicular, U+22A5 ISOtech */
    charRefs.put(new Character('⋅'), "&sdot;" ); /* dot operator, U+22C5 ISOamsb */
    charRefs.put(new Character('⌈'), "&lceil;" ); /* left ceiling = apl upstile, U+2308 ISOamsc */
    charRefs.put(new Character('⌉'), "&rceil;" ); /* right ceiling, U+2309 ISOamsc */
    charRefs.put(new Character('⌊'), "&lfloor;" ); /* left floor = apl downstile, U+230A ISOamsc */
    charRefs.put(new Character('⌋'), "&rfloor;" ); /* right floor, U+230B ISOamsc */
    charRefs.put(new Character('\u2329'), "&lang;" ); /* left-pointing angle bracket = bra, U+2329 ISOtech */
    charRefs.put(new Character('\u232a'), "&rang;" ); /* right-pointing angle bracket = ket, U+232A ISOtech */
    charRefs.put(new Character('◊'), "&loz;" ); /* lozenge, U+25CA ISOpub */
    charRefs.put(new Character('♠'), "&spades;" ); /* black spade suit, U+2660 ISOpub */
    charRefs.put(new Character('♣'), "&clubs;" ); /* black club suit = shamrock, U+2663 ISOpub */
    charRefs.put(new Character('♥'), "&hearts;" ); /* black heart suit = valentine, U+2665 ISOpub */
    charRefs.put(new Character('♦'), "&diams;" ); /* black diamond suit, U+2666 ISOpub */
    // The four markup characters share the table with the named symbols. "&" has to stay here, or
    // htmlSafe output could hold bare ampersands that plainText would read as the start of a
    // reference.
    charRefs.put(new Character('"'), "&quot;" ); /* quotation mark = APL quote, U+0022 ISOnum */
    charRefs.put(new Character('&'), "&amp;" ); /* ampersand, U+0026 ISOnum */
    charRefs.put(new Character('<'), "&lt;" ); /* less-than sign, U+003C ISOnum */
    charRefs.put(new Character('>'), "&gt;" ); /* greater-than sign, U+003E ISOnum */
    charRefs.put(new Character('Œ'), "&OElig;" ); /* latin capital ligature OE, U+0152 ISOlat2 */
    charRefs.put(new Character('œ'), "&oelig;" ); /* latin small ligature oe, U+0153 ISOlat2 */
    charRefs.put(new Character('Š'), "&Scaron;" ); /* latin capital letter S with caron, U+0160 ISOlat2 */
    charRefs.put(new Character('š'), "&scaron;" ); /* latin small letter s with caron, U+0161 ISOlat2 */
    charRefs.put(new Character('Ÿ'), "&Yuml;" ); /* latin capital letter Y with diaeresis, U+0178 ISOlat2 */
    charRefs.put(new Character('ˆ'), "&circ;" ); /* modifier letter circumflex accent, U+02C6 ISOpub */
    charRefs.put(new Character('˜'), "&tilde;" ); /* small tilde, U+02DC ISOdia */
    charRefs.put(new Character('\u2002'), "&ensp;" ); /* en space, U+2002 ISOpub */
    charRefs.put(new Character('\u2003'), "&emsp;" ); /* em space, U+2003 ISOpub */
    charRefs.put(new Character('\u2009'), "&thinsp;" ); /* thin space, U+2009 ISOpub */
    charRefs.put(new Character('\u200c'), "&zwnj;" ); /* zero width non-joiner, U+200C NEW RFC 2070 */
    charRefs.put(new Character('\u200d'), "&zwj;" ); /* zero width joiner, U+200D NEW RFC 2070 */
    charRefs.put(new Character('\u200e'), "&lrm;" ); /* left-to-right mark, U+200E NEW RFC 2070 */
    charRefs.put(new Character('\u200f'), "&rlm;" ); /* right-to-left mark, U+200F NEW RFC 2070 */
    charRefs.put(new Character('–'), "&ndash;" ); /* en dash, U+2013 ISOpub */
    charRefs.put(new Character('—'), "&mdash;" ); /* em dash, U+2014 ISOpub */
    charRefs.put(new Character('‘'), "&lsquo;" ); /* left single quotation mark, U+2018 ISOnum */
    charRefs.put(new Character('’'), "&rsquo;" ); /* right single quotation mark, U+2019 ISOnum */
    charRefs.put(new Character('‚'), "&sbquo;" ); /* single low-9 quotation mark, U+201A NEW */
    charRefs.put(new Character('“'), "&ldquo;" ); /* left double quotation mark, U+201C ISOnum */
    charRefs.put(new Character('”'), "&rdquo;" ); /* right double quotation mark, U+201D ISOnum */
    charRefs.put(new Character('„'), "&bdquo;" ); /* double low-9 quotation mark, U+201E NEW */
    charRefs.put(new Character('†'), "&dagger;" ); /* dagger, U+2020 ISOpub */
    charRefs.put(new Character('‡'), "&Dagger;" ); /* double dagger, U+2021 ISOpub */
    charRefs.put(new Character('‰'), "&permil;" ); /* per mille sign, U+2030 ISOtech */
    charRefs.put(new Character('‹'), "&lsaquo;" ); /* single left-pointing angle quotation mark, U+2039 ISO proposed */
    charRefs.put(new Character('›'), "&rsaquo;" ); /* single right-pointing angle quotation mark, U+203A ISO proposed */
    charRefs.put(new Character('€'), "&euro;" ); /* euro sign, U+20AC NEW */
    // This char has no name, so it is written in decimal form; 153 is 0x99. charRefValues has no
    // entry for it, but plainText decodes it through its numeric branch because 153 is within 255,
    // and so gives the same char back.
    charRefs.put(new Character('\u0099'), "&#153;" ); /* control character U+0099, written as a numeric char ref */

    // create the reverse char ref table for retrieving char values from char refs
    charRefValues = new Hashtable(256);
	  // Lookups use the bare name. This table is filled separately from charRefs, so the char
	  // given here need not be the one charRefs maps to the same name. plainText returns exactly
	  // the char written on this line for "&nbsp;".
	  charRefValues.put( "nbsp", new Character(' ')); /* no-break space, mapped to a plain space */
	  charRefValues.put( "iexcl", new Character('¡')); /* inverted exclamation mark, U+00A1 ISOnum */
	  charRefValues.put( "cent", new Character('¢')); /* cent sign, U+00A2 ISOnum */
	  charRefValues.put( "pound", new Character('£')); /* pound sign, U+00A3 ISOnum */
	  charRefValues.put( "curren", new Character('¤')); /* currency sign, U+00A4 ISOnum */
	  charRefValues.put( "yen", new Character('¥')); /* yen sign = yuan sign, U+00A5 ISOnum */
	  charRefValues.put( "brvbar", new Character('¦')); /* broken bar = broken vertical bar, U+00A6 ISOnum */
	  charRefValues.put( "sect", new Character('§')); /* section sign, U+00A7 ISOnum */
	  charRefValues.put( "uml", new Character('¨')); /* diaeresis = spacing diaeresis, U+00A8 ISOdia */
	  charRefValues.put( "copy", new Character('©')); /* copyright sign, U+00A9 ISOnum */
	  charRefValues.put( "ordf", new Character('ª')); /* feminine ordinal indicator, U+00AA ISOnum */
	  charRefValues.put( "laquo", new Character('«')); /* left-pointing double angle quotation mark = left pointing guillemet, U+00AB ISOnum */
	  charRefValues.put( "not", new Character('¬')); /* not sign = angled dash, U+00AC ISOnum */
	  charRefValues.put( "shy", new Character('\u00ad')); /* soft hyphen = discretionary hyphen, U+00AD ISOnum */
	  charRefValues.put( "reg", new Character('®')); /* registered sign = registered trade mark sign, U+00AE ISOnum */
	  charRefValues.put( "macr", new Character('¯')); /* macron = spacing macron = overline = APL overbar, U+00AF ISOdia */
	  charRefValues.put( "deg", new Character('°')); /* degree sign, U+00B0 ISOnum */
	  charRefValues.put( "plusmn", new Character('±')); /* plus-minus sign = plus-or-minus sign, U+00B1 ISOnum */
	  charRefValues.put( "sup2", new Character('²')); /* superscript two = superscript digit two = squared, U+00B2 ISOnum */
	  charRefValues.put( "sup3", new Character('³')); /* superscript three = superscript digit three = cubed, U+00B3 ISOnum */
	  charRefValues.put( "acute", new Character('´')); /* acute accent = spacing acute, U+00B4 ISOdia */
	  charRefValues.put( "micro", new Character('µ')); /* micro sign, U+00B5 ISOnum */
	  charRefValues.put( "para", new Character('¶')); /* pilcrow sign = paragraph sign, U+00B6 ISOnum */
	  charRefValues.put( "middot", new Character('·')); /* middle dot = Georgian comma = Greek middle dot, U+00B7 ISOnum */
	  charRefValues.put( "cedil", new Character('¸')); /* cedilla = spacing cedilla, U+00B8 ISOdia */
	  charRefValues.put( "sup1", new Character('¹')); /* superscript one = superscript digit one, U+00B9 ISOnum */
	  charRefValues.put( "ordm", new Character('º')); /* masculine ordinal indicator, U+00BA ISOnum */
	  charRefValues.put( "raquo", new Character('»')); /* right-pointing double angle quotation mark = right pointing guillemet, U+00BB ISOnum */
	  charRefValues.put( "frac14", new Character('¼')); /* vulgar fraction one quarter = fraction one quarter, U+00BC ISOnum */
	  charRefValues.put( "frac12", new Character('½')); /* vulgar fraction one half = fraction one half, U+00BD ISOnum */
	  charRefValues.put( "frac34", new Character('¾')); /* vulgar fraction three quarters = fraction three quarters, U+00BE ISOnum */
	  charRefValues.put( "iquest", new Character('¿')); /* inverted question mark = turned question mark, U+00BF ISOnum */
	  charRefValues.put( "Agrave", new Character('À')); /* latin capital letter A with grave = latin capital letter A grave, U+00C0 ISOlat1 */
	  charRefValues.put( "Aacute", new Character('Á')); /* latin capital letter A with acute, U+00C1 ISOlat1 */
	  charRefValues.put( "Acirc", new Character('Â')); /* latin capital letter A with circumflex, U+00C2 ISOlat1 */
	  charRefValues.put( "Atilde", new Character('Ã')); /* latin capital letter A with tilde, U+00C3 ISOlat1 */
	  charRefValues.put( "Auml", new Character('Ä')); /* latin capital letter A with diaeresis, U+00C4 ISOlat1 */
	  charRefValues.put( "Aring", new Character('Å')); /* latin capital letter A with ring above = latin capital letter A ring, U+00C5 ISOlat1 */
	  charRefValues.put( "AElig", new Character('Æ')); /* latin capital letter AE = latin capital ligature AE, U+00C6 ISOlat1 */
	  charRefValues.put( "Ccedil", new Character('Ç')); /* latin capital letter C with cedilla, U+00C7 ISOlat1 */
	  charRefValues.put( "Egrave", new Character('È')); /* latin capital letter E with grave, U+00C8 ISOlat1 */
	  charRefValues.put( "Eacute", new Character('É')); /* latin capital letter E with acute, U+00C9 ISOlat1 */
	  charRefValues.put( "Ecirc", new Character('Ê')); /* latin capital letter E with circumflex, U+00CA ISOlat1 */
	  charRefValues.put( "Euml", new Character('Ë')); /* latin capital letter E with diaeresis, U+00CB ISOlat1 */
	  charRefValues.put( "Igrave", new Character('Ì')); /* latin capital letter I with grave, U+00CC ISOlat1 */
	  charRefValues.put( "Iacute", new Character('Í')); /* latin capital letter I with acute, U+00CD ISOlat1 */
	  charRefValues.put( "Icirc", new Character('Î')); /* latin capital letter I with circumflex, U+00CE ISOlat1 */
	  charRefValues.put( "Iuml", new Character('Ï')); /* latin capital letter I with diaeresis, U+00CF ISOlat1 */
	  charRefValues.put( "ETH", new Character('Ð')); /* latin capital letter eth, U+00D0 ISOlat1 */
	  charRefValues.put( "Ntilde", new Character('Ñ')); /* latin capital letter N with tilde, U+00D1 ISOlat1 */
	  charRefValues.put( "Ograve", new Character('Ò')); /* latin capital letter O with grave, U+00D2 ISOlat1 */
	  charRefValues.put( "Oacute", new Character('Ó')); /* latin capital letter O with acute, U+00D3 ISOlat1 */
	  charRefValues.put( "Ocirc", new Character('Ô')); /* latin capital letter O with circumflex, U+00D4 ISOlat1 */
	  charRefValues.put( "Otilde", new Character('Õ')); /* latin capital letter O with tilde, U+00D5 ISOlat1 */
	  charRefValues.put( "Ouml", new Character('Ö')); /* latin capital letter O with diaeresis, U+00D6 ISOlat1 */
	  charRefValues.put( "times", new Character('×')); /* multiplication sign, U+00D7 ISOnum */
	  charRefValues.put( "Oslash", new Character('Ø')); /* latin capital letter O with stroke = latin capital letter O slash, U+00D8 ISOlat1 */
	  charRefValues.put( "Ugrave", new Character('Ù')); /* latin capital letter U with grave, U+00D9 ISOlat1 */
	  charRefValues.put( "Uacute", new Character('Ú')); /* latin capital letter U with acute, U+00DA ISOlat1 */
	  charRefValues.put( "Ucirc", new Character('Û')); /* latin capital letter U with circumflex, U+00DB ISOlat1 */
	  charRefValues.put( "Uuml", new Character('Ü')); /* latin capital letter U with diaeresis, U+00DC ISOlat1 */
	  charRefValues.put( "Yacute", new Character('Ý')); /* latin capital letter Y with acute, U+00DD ISOlat1 */
	  charRefValues.put( "THORN", new Character('Þ')); /* latin capital letter THORN, U+00DE ISOlat1 */
	  charRefValues.put( "szlig", new Character('ß')); /* latin small letter sharp s = ess-zed, U+00DF ISOlat1 */
	  charRefValues.put( "agrave", new Character('à')); /* latin small letter a with grave = latin small letter a grave, U+00E0 ISOlat1 */
	  charRefValues.put( "aacute", new Character('á')); /* latin small letter a with acute, U+00E1 ISOlat1 */
	  charRefValues.put( "acirc", new Character('â')); /* latin small letter a with circumflex, U+00E2 ISOlat1 */
	  charRefValues.put( "atilde", new Character('ã')); /* latin small letter a with tilde, U+00E3 ISOlat1 */
	  charRefValues.put( "auml", new Character('ä')); /* latin small letter a with diaeresis, U+00E4 ISOlat1 */
	  charRefValues.put( "aring", new Character('å')); /* latin small letter a with ring above = latin small letter a ring, U+00E5 ISOlat1 */
	  charRefValues.put( "aelig", new Character('æ')); /* latin small letter ae = latin small ligature ae, U+00E6 ISOlat1 */
	  charRefValues.put( "ccedil", new Character('ç')); /* latin small letter c with cedilla, U+00E7 ISOlat1 */
	  charRefValues.put( "egrave", new Character('è')); /* latin small letter e with grave, U+00E8 ISOlat1 */
	  charRefValues.put( "eacute", new Character('é')); /* latin small letter e with acute, U+00E9 ISOlat1 */
	  charRefValues.put( "ecirc", new Character('ê')); /* latin small letter e with circumflex, U+00EA ISOlat1 */
	  charRefValues.put( "euml", new Character('ë')); /* latin small letter e with diaeresis, U+00EB ISOlat1 */
	  charRefValues.put( "igrave", new Character('ì')); /* latin small letter i with grave, U+00EC ISOlat1 */
	  charRefValues.put( "iacute", new Character('í')); /* latin small letter i with acute, U+00ED ISOlat1 */
	  charRefValues.put( "icirc", new Character('î')); /* latin small letter i with circumflex, U+00EE ISOlat1 */
	  charRefValues.put( "iuml", new Character('ï')); /* latin small letter i with diaeresis, U+00EF ISOlat1 */
	  charRefValues.put( "eth", new Character('ð')); /* latin small letter eth, U+00F0 ISOlat1 */
	  charRefValues.put( "ntilde", new Character('ñ')); /* latin small letter n with tilde, U+00F1 ISOlat1 */
	  charRefValues.put( "ograve", new Character('ò')); /* latin small letter o with grave, U+00F2 ISOlat1 */
	  charRefValues.put( "oacute", new Character('ó')); /* latin small letter o with acute, U+00F3 ISOlat1 */
	  charRefValues.put( "ocirc", new Character('ô')); /* latin small letter o with circumflex, U+00F4 ISOlat1 */
	  charRefValues.put( "otilde", new Character('õ')); /* latin small letter o with tilde, U+00F5 ISOlat1 */
	  charRefValues.put( "ouml", new Character('ö')); /* latin small letter o with diaeresis, U+00F6 ISOlat1 */
	  charRefValues.put( "divide", new Character('÷')); /* division sign, U+00F7 ISOnum */
	  charRefValues.put( "oslash", new Character('ø')); /* latin small letter o with stroke, = latin small letter o slash, U+00F8 ISOlat1 */
	  charRefValues.put( "ugrave", new Character('ù')); /* latin small letter u with grave, U+00F9 ISOlat1 */
	  charRefValues.put( "uacute", new Character('ú')); /* latin small letter u with acute, U+00FA ISOlat1 */
	  charRefValues.put( "ucirc", new Character('û')); /* latin small letter u with circumflex, U+00FB ISOlat1 */
	  charRefValues.put( "uuml", new Character('ü')); /* latin small letter u with diaeresis, U+00FC ISOlat1 */
	  charRefValues.put( "yacute", new Character('ý')); /* latin small letter y with acute, U+00FD ISOlat1 */
	  charRefValues.put( "thorn", new Character('þ')); /* latin small letter thorn, U+00FE ISOlat1 */
	  charRefValues.put( "yuml", new Character('ÿ')); /* latin small letter y with diaeresis, U+00FF ISOlat1 */
	  // From here on every char is above 255, except the four markup characters under quot through
	  // gt. For all the others, plainText rebuilds the reference exactly as it would for an
	  // unknown name, so their values here never change its output.
	  charRefValues.put( "fnof", new Character('ƒ')); /* latin small f with hook = function = florin, U+0192 ISOtech */
	  charRefValues.put( "Alpha", new Character('Α')); /* greek capital letter alpha, U+0391 */
	  charRefValues.put( "Beta", new Character('Β')); /* greek capital letter beta, U+0392 */
	  charRefValues.put( "Gamma", new Character('Γ')); /* greek capital letter gamma, U+0393 ISOgrk3 */
	  charRefValues.put( "Delta", new Character('Δ')); /* greek capital letter delta, U+0394 ISOgrk3 */
	  charRefValues.put( "Epsilon", new Character('Ε')); /* greek capital letter epsilon, U+0395 */
	  charRefValues.put( "Zeta", new Character('Ζ')); /* greek capital letter zeta, U+0396 */
	  charRefValues.put( "Eta", new Character('Η')); /* greek capital letter eta, U+0397 */
	  charRefValues.put( "Theta", new Character('Θ')); /* greek capital letter theta, U+0398 ISOgrk3 */
	  charRefValues.put( "Iota", new Character('Ι')); /* greek capital letter iota, U+0399 */
	  charRefValues.put( "Kappa", new Character('Κ')); /* greek capital letter kappa, U+039A */
	  charRefValues.put( "Lambda", new Character('Λ')); /* greek capital letter lambda, U+039B ISOgrk3 */
	  charRefValues.put( "Mu", new Character('Μ')); /* greek capital letter mu, U+039C */
	  charRefValues.put( "Nu", new Character('Ν')); /* greek capital letter nu, U+039D */
	  charRefValues.put( "Xi", new Character('Ξ')); /* greek capital letter xi, U+039E ISOgrk3 */
	  charRefValues.put( "Omicron", new Character('Ο')); /* greek capital letter omicron, U+039F */
	  charRefValues.put( "Pi", new Character('Π')); /* greek capital letter pi, U+03A0 ISOgrk3 */
	  charRefValues.put( "Rho", new Character('Ρ')); /* greek capital letter rho, U+03A1 */
	  charRefValues.put( "Sigma", new Character('Σ')); /* greek capital letter sigma, U+03A3 ISOgrk3 */
	  charRefValues.put( "Tau", new Character('Τ')); /* greek capital letter tau, U+03A4 */
	  charRefValues.put( "Upsilon", new Character('Υ')); /* greek capital letter upsilon, U+03A5 ISOgrk3 */
	  charRefValues.put( "Phi", new Character('Φ')); /* greek capital letter phi, U+03A6 ISOgrk3 */
	  charRefValues.put( "Chi", new Character('Χ')); /* greek capital letter chi, U+03A7 */
	  charRefValues.put( "Psi", new Character('Ψ')); /* greek capital letter psi, U+03A8 ISOgrk3 */
	  charRefValues.put( "Omega", new Character('Ω')); /* greek capital letter omega, U+03A9 ISOgrk3 */
	  charRefValues.put( "alpha", new Character('α')); /* greek small letter alpha, U+03B1 ISOgrk3 */
	  charRefValues.put( "beta", new Character('β')); /* greek small letter beta, U+03B2 ISOgrk3 */
	  charRefValues.put( "gamma", new Character('γ')); /* greek small letter gamma, U+03B3 ISOgrk3 */
	  charRefValues.put( "delta", new Character('δ')); /* greek small letter delta, U+03B4 ISOgrk3 */
	  charRefValues.put( "epsilon", new Character('ε')); /* greek small letter epsilon, U+03B5 ISOgrk3 */
	  charRefValues.put( "zeta", new Character('ζ')); /* greek small letter zeta, U+03B6 ISOgrk3 */
	  charRefValues.put( "eta", new Character('η')); /* greek small letter eta, U+03B7 ISOgrk3 */
	  charRefValues.put( "theta", new Character('θ')); /* greek small letter theta, U+03B8 ISOgrk3 */
	  charRefValues.put( "iota", new Character('ι')); /* greek small letter iota, U+03B9 ISOgrk3 */
	  charRefValues.put( "kappa", new Character('κ')); /* greek small letter kappa, U+03BA ISOgrk3 */
	  charRefValues.put( "lambda", new Character('λ')); /* greek small letter lambda, U+03BB ISOgrk3 */
	  charRefValues.put( "mu", new Character('μ')); /* greek small letter mu, U+03BC ISOgrk3 */
	  charRefValues.put( "nu", new Character('ν')); /* greek small letter nu, U+03BD ISOgrk3 */
	  charRefValues.put( "xi", new Character('ξ')); /* greek small letter xi, U+03BE ISOgrk3 */
	  charRefValues.put( "omicron", new Character('ο')); /* greek small letter omicron, U+03BF NEW */
	  charRefValues.put( "pi", new Character('π')); /* greek small letter pi, U+03C0 ISOgrk3 */
	  charRefValues.put( "rho", new Character('ρ')); /* greek small letter rho, U+03C1 ISOgrk3 */
	  charRefValues.put( "sigmaf", new Character('ς')); /* greek small letter final sigma, U+03C2 ISOgrk3 */
	  charRefValues.put( "sigma", new Character('σ')); /* greek small letter sigma, U+03C3 ISOgrk3 */
	  charRefValues.put( "tau", new Character('τ')); /* greek small letter tau, U+03C4 ISOgrk3 */
	  charRefValues.put( "upsilon", new Character('υ')); /* greek small letter upsilon, U+03C5 ISOgrk3 */
	  charRefValues.put( "phi", new Character('φ')); /* greek small letter phi, U+03C6 ISOgrk3 */
	  charRefValues.put( "chi", new Character('χ')); /* greek small letter chi, U+03C7 ISOgrk3 */
	  charRefValues.put( "psi", new Character('ψ')); /* greek small letter psi, U+03C8 ISOgrk3 */
	  charRefValues.put( "omega", new Character('ω')); /* greek small letter omega, U+03C9 ISOgrk3 */
	  charRefValues.put( "thetasym", new Character('ϑ')); /* greek small letter theta symbol, U+03D1 NEW */
	  charRefValues.put( "upsih", new Character('ϒ')); /* greek upsilon with hook symbol, U+03D2 NEW */
	  charRefValues.put( "piv", new Character('ϖ')); /* greek pi symbol, U+03D6 ISOgrk3 */
	  charRefValues.put( "bull", new Character('•')); /* bullet = black small circle, U+2022 ISOpub */
	  charRefValues.put( "hellip", new Character('…')); /* horizontal ellipsis = three dot leader, U+2026 ISOpub */
	  charRefValues.put( "prime", new Character('′')); /* prime = minutes = feet, U+2032 ISOtech */
	  charRefValues.put( "Prime", new Character('″')); /* double prime = seconds = inches, U+2033 ISOtech */
	  charRefValues.put( "oline", new Character('‾')); /* overline = spacing overscore, U+203E NEW */
	  charRefValues.put( "frasl", new Character('⁄')); /* fraction slash, U+2044 NEW */
	  charRefValues.put( "weierp", new Character('℘')); /* script capital P = power set = Weierstrass p, U+2118 ISOamso */
	  charRefValues.put( "image", new Character('ℑ')); /* blackletter capital I = imaginary part, U+2111 ISOamso */
	  charRefValues.put( "real", new Character('ℜ')); /* blackletter capital R = real part symbol, U+211C ISOamso */
	  charRefValues.put( "trade", new Character('™')); /* trade mark sign, U+2122 ISOnum */
	  charRefValues.put( "alefsym", new Character('ℵ')); /* alef symbol = first transfinite cardinal, U+2135 NEW */
	  charRefValues.put( "larr", new Character('←')); /* leftwards arrow, U+2190 ISOnum */
	  charRefValues.put( "uarr", new Character('↑')); /* upwards arrow, U+2191 ISOnum */
	  charRefValues.put( "rarr", new Character('→')); /* rightwards arrow, U+2192 ISOnum */
	  charRefValues.put( "darr", new Character('↓')); /* downwards arrow, U+2193 ISOnum */
	  charRefValues.put( "harr", new Character('↔')); /* left right arrow, U+2194 ISOamsa */
	  charRefValues.put( "crarr", new Character('↵')); /* downwards arrow with corner leftwards = carriage return, U+21B5 NEW */
	  charRefValues.put( "lArr", new Character('⇐')); /* leftwards double arrow, U+21D0 ISOtech */
	  charRefValues.put( "uArr", new Character('⇑')); /* upwards double arrow, U+21D1 ISOamsa */
	  charRefValues.put( "rArr", new Character('⇒')); /* rightwards double arrow, U+21D2 ISOtech */
	  charRefValues.put( "dArr", new Character('⇓')); /* downwards double arrow, U+21D3 ISOamsa */
	  charRefValues.put( "hArr", new Character('⇔')); /* left right double arrow, U+21D4 ISOamsa */
	  charRefValues.put( "forall", new Character('∀')); /* for all, U+2200 ISOtech */
	  charRefValues.put( "part", new Character('∂')); /* partial differential, U+2202 ISOtech */
	  charRefValues.put( "exist", new Character('∃')); /* there exists, U+2203 ISOtech */
	  charRefValues.put( "empty", new Character('∅')); /* empty set = null set, U+2205 ISOamso */
	  charRefValues.put( "nabla", new Character('∇')); /* nabla = backward difference, U+2207 ISOtech */
	  charRefValues.put( "isin", new Character('∈')); /* element of, U+2208 ISOtech */
	  charRefValues.put( "notin", new Character('∉')); /* not an element of, U+2209 ISOtech */
	  charRefValues.put( "ni", new Character('∋')); /* contains as member, U+220B ISOtech */
	  charRefValues.put( "prod", new Character('∏')); /* n-ary product = product sign, U+220F ISOamsb */
	  charRefValues.put( "sum", new Character('∑')); /* n-ary sumation, U+2211 ISOamsb */
	  charRefValues.put( "minus", new Character('−')); /* minus sign, U+2212 ISOtech */
	  charRefValues.put( "lowast", new Character('∗')); /* asterisk operator, U+2217 ISOtech */
	  charRefValues.put( "radic", new Character('√')); /* square root = radical sign, U+221A ISOtech */
	  charRefValues.put( "prop", new Character('∝')); /* proportional to, U+221D ISOtech */
	  charRefValues.put( "infin", new Character('∞')); /* infinity, U+221E ISOtech */
	  charRefValues.put( "ang", new Character('∠')); /* angle, U+2220 ISOamso */
	  charRefValues.put( "and", new Character('∧')); /* logical and = wedge, U+2227 ISOtech */
	  charRefValues.put( "or", new Character('∨')); /* logical or = vee, U+2228 ISOtech */
	  charRefValues.put( "cap", new Character('∩')); /* intersection = cap, U+2229 ISOtech */
	  charRefValues.put( "cup", new Character('∪')); /* union = cup, U+222A ISOtech */
	  charRefValues.put( "int", new Character('∫')); /* integral, U+222B ISOtech */
	  charRefValues.put( "there4", new Character('∴')); /* therefore, U+2234 ISOtech */
	  charRefValues.put( "sim", new Character('∼')); /* tilde operator = varies with = similar to, U+223C ISOtech */
	  charRefValues.put( "cong", new Character('≅')); /* approximately equal to, U+2245 ISOtech */
	  charRefValues.put( "asymp", new Character('≈')); /* almost equal to = asymptotic to, U+2248 ISOamsr */
	  charRefValues.put( "ne", new Character('≠')); /* not equal to, U+2260 ISOtech */
	  charRefValues.put( "equiv", new Character('≡')); /* identical to, U+2261 ISOtech */
	  charRefValues.put( "le", new Character('≤')); /* less-than or equal to, U+2264 ISOtech */
	  charRefValues.put( "ge", new Character('≥')); /* greater-than or equal to, U+2265 ISOtech */
	  charRefValues.put( "sub", new Character('⊂')); /* subset of, U+2282 ISOtech */
	  charRefValues.put( "sup", new Character('⊃')); /* superset of, U+2283 ISOtech */
	  charRefValues.put( "nsub", new Character('⊄')); /* not a subset of, U+2284 ISOamsn */
	  charRefValues.put( "sube", new Character('⊆')); /* subset of or equal to, U+2286 ISOtech */
	  charRefValues.put( "supe", new Character('⊇')); /* superset of or equal to, U+2287 ISOtech */
	  charRefValues.put( "oplus", new Character('⊕')); /* circled plus = direct sum, U+2295 ISOamsb */
	  charRefValues.put( "otimes", new Character('⊗')); /* circled times = vector product, U+2297 ISOamsb */
	  charRefValues.put( "perp", new Character('⊥')); /* up tack = orthogonal to = perpendicular, U+22A5 ISOtech */
	  charRefValues.put( "sdot", new Character('⋅')); /* dot operator, U+22C5 ISOamsb */
	  charRefValues.put( "lceil", new Character('⌈')); /* left ceiling = apl upstile, U+2308 ISOamsc */
	  charRefValues.put( "rceil", new Character('⌉')); /* right ceiling, U+2309 ISOamsc */
	  charRefValues.put( "lfloor", new Character('⌊')); /* left floor = apl downstile, U+230A ISOamsc */
	  charRefValues.put( "rfloor", new Character('⌋')); /* right floor, U+230B ISOamsc */
	  charRefValues.put( "lang", new Character('\u2329')); /* left-pointing angle bracket = bra, U+2329 ISOtech */
	  charRefValues.put( "rang", new Character('\u232a')); /* right-pointing angle bracket = ket, U+232A ISOtech */
	  charRefValues.put( "loz", new Character('◊')); /* lozenge, U+25CA ISOpub */
	  charRefValues.put( "spades", new Character('♠')); /* black spade suit, U+2660 ISOpub */
	  charRefValues.put( "clubs", new Character('♣')); /* black club suit = shamrock, U+2663 ISOpub */
	  charRefValues.put( "hearts", new Character('♥')); /* black heart suit = valentine, U+2665 ISOpub */
	  charRefValues.put( "diams", new Character('♦')); /* black diamond suit, U+2666 ISOpub */
	  // These four chars are all below 128, so plainText always decodes their names.
	  charRefValues.put( "quot", new Character('"')); /* quotation mark = APL quote, U+0022 ISOnum */
	  charRefValues.put( "amp", new Character('&')); /* ampersand, U+0026 ISOnum */
	  charRefValues.put( "lt", new Character('<')); /* less-than sign, U+003C ISOnum */
	  charRefValues.put( "gt", new Character('>')); /* greater-than sign, U+003E ISOnum */
	  charRefValues.put( "OElig", new Character('Œ')); /* latin capital ligature OE, U+0152 ISOlat2 */
	  charRefValues.put( "oelig", new Character('œ')); /* latin small ligature oe, U+0153 ISOlat2 */
	  charRefValues.put( "Scaron", new Character('Š')); /* latin capital letter S with caron, U+0160 ISOlat2 */
	  charRefValues.put( "scaron", new Character('š')); /* latin small letter s with caron, U+0161 ISOlat2 */
	  charRefValues.put( "Yuml", new Character('Ÿ')); /* latin capital letter Y with diaeresis, U+0178 ISOlat2 */
	  charRefValues.put( "circ", new Character('ˆ')); /* modifier letter circumflex accent, U+02C6 ISOpub */
	  charRefValues.put( "tilde", new Character('˜')); /* small tilde, U+02DC ISOdia */
	  charRefValues.put( "ensp", new Character('\u2002')); /* en space, U+2002 ISOpub */
	  charRefValues.put( "emsp", new Character('\u2003')); /* em space, U+2003 ISOpub */
	  charRefValues.put( "thinsp", new Character('\u2009')); /* thin space, U+2009 ISOpub */
	  charRefValues.put( "zwnj", new Character('\u200c')); /* zero width non-joiner, U+200C NEW RFC 2070 */
	  charRefValues.put( "zwj", new Character('\u200d')); /* zero width joiner, U+200D NEW RFC 2070 */
	  charRefValues.put( "lrm", new Character('\u200e')); /* left-to-right mark, U+200E NEW RFC 2070 */
	  charRefValues.put( "rlm", new Character('\u200f')); /* right-to-left mark, U+200F NEW RFC 2070 */
	  charRefValues.put( "ndash", new Character('–')); /* en dash, U+2013 ISOpub */
	  charRefValues.put( "mdash", new Character('—')); /* em dash, U+2014 ISOpub */
	  charRefValues.put( "lsquo", new Character('‘')); /* left single quotation mark, U+2018 ISOnum */
	  charRefValues.put( "rsquo", new Character('’')); /* right single quotation mark, U+2019 ISOnum */
	  charRefValues.put( "sbquo", new Character('‚')); /* single low-9 quotation mark, U+201A NEW */
	  charRefValues.put( "ldquo", new Character('“')); /* left double quotation mark, U+201C ISOnum */
	  charRefValues.put( "rdquo", new Character('”')); /* right double quotation mark, U+201D ISOnum */
	  charRefValues.put( "bdquo", new Character('„')); /* double low-9 quotation mark, U+201E NEW */
	  charRefValues.put( "dagger", new Character('†')); /* dagger, U+2020 ISOpub */
	  charRefValues.put( "Dagger", new Character('‡')); /* double dagger, U+2021 ISOpub */
	  charRefValues.put( "permil", new Character('‰')); /* per mille sign, U+2030 ISOtech */
	  charRefValues.put( "lsaquo", new Character('‹')); /* single left-pointing angle quotation mark, U+2039 ISO proposed */
	  charRefValues.put( "rsaquo", new Character('›')); /* single right-pointing angle quotation mark, U+203A ISO proposed */
	  charRefValues.put( "euro", new Character('€')); /* euro sign, U+20AC NEW */
  }
}
