/*
 * Static string helpers: null-tolerant case changes and localization, removal of characters, line
 * breaks and quotes, and conversion into file-system or URL-friendly names. They also escape text
 * for HTML, XML, JSON, script and MySQL literals, limit or split lengths with or without dots,
 * reinterpret charsets and parse small date, time and phone-like formats. Most methods share
 * precompiled LITERAL patterns defined as static fields. The html and htmlTruncate methods build
 * on xmlEncode, and the JSON builders build on jsonStr. Null handling differs by method: many
 * return null, while the _NotNull variants and several others return an empty string or the
 * placeholder name "senza_titolo".
 */
package it.belmedor.xpc.helper;

import com.ibm.icu.text.Normalizer;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;
import com.webobjects.foundation.NSNumberFormatter;

import er.extensions.foundation.ERXStringUtilities;
import er.extensions.localization.ERXLocalizer;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringHelper {
    public static final String tab  = "\t";    // ascii 9
    public static final String cr   = "\r";    // ascii 13
    public static final String lf   = "\n";    // ascii 10  Unix end of line (EOL)
    public static final String crlf = "\r\n";  // ascii 13 + 10  Windows EOL

    /**
     * Matches only the ASCII space, not tabs or other whitespace; stripSpaces and
     * isPhoneNumberLike share it.
     */
    public static final Pattern   spacePattern = Pattern.compile(" ",Pattern.LITERAL);

    // non a-zA-Z o num o . o
    // \u00e0 +  \u00e8 +  \u00ec +  \u00f2 +  \u00f9 +
    // \u00e1 +  \u00e9 +  \u00ed +  \u00f3 +  \u00fa +
    // \u00c0 +  \u00c8 +  \u00cc +  \u00d2 +  \u00d9 +
    // \u00c1 +  \u00c9 +  \u00cd +  \u00d3 +  \u00da +
    // - _
    static final Pattern   notFileSystemStrictP = Pattern.compile("[^a-zA-Z\\.0-9"+
        "\u00e0\u00e8\u00ec\u00f2\u00f9\u00e1\u00e9\u00ed\u00f3\u00fa\u00c0\u00c8\u00cc\u00d2\u00d9\u00c1\u00c9\u00cd\u00d3\u00da"+
        "\\-_]");

    // spazio o \ o / o *
    static final Pattern   fileSystemUnsafeP = Pattern.compile("[ \\\\/\\*]");
    /**
     * Same set as the preceding pattern minus the space, so spaces survive in names built with
     * fileSystemSafeStringSpaceAllowed.
     */
    static final Pattern   fileSystemUnsafeSpaceAllowedP = Pattern.compile("[\\\\/\\*]");
    // non a-zA-Z o num o . o - _
    static final Pattern   notUrlSafeP = Pattern.compile("[^a-zA-Z\\.0-9\\-_]");

    /**
     * Each LITERAL pattern matches its text exactly, so backslash and quotes need no regex
     * escaping here; only the replacement strings given to replaceAll must escape backslashes.
     */
    static final Pattern   backslashP   = Pattern.compile("\\",Pattern.LITERAL);
    static final Pattern   singleQuoteP = Pattern.compile("'",Pattern.LITERAL);
    static final Pattern   dblQuoteP    = Pattern.compile("\"",Pattern.LITERAL);
    static final Pattern   percentP     = Pattern.compile("%",Pattern.LITERAL);
    /**
     * Wherever all three are applied, rnP must run before rP and nP, so a CRLF pair becomes one
     * replacement rather than two.
     */
    static final Pattern   rnP          = Pattern.compile(crlf,Pattern.LITERAL);
    static final Pattern   rP           = Pattern.compile(cr,Pattern.LITERAL);
    static final Pattern   nP           = Pattern.compile(lf,Pattern.LITERAL);
    static final Pattern   tabP         = Pattern.compile(tab,Pattern.LITERAL);

    /**
     * Uses String.toUpperCase, which follows the JVM default locale.
     */
    public static String upperCase( String str ) {
        if (str == null) return null;
        return str.toUpperCase();
    }

    public static String lowerCase( String str ) {
        if (str == null) return null;
        return str.toLowerCase();
    }

    /**
     * Looks the key up in the default localizer, whereas pluralize uses the current one.
     */
    public static String localized( String key ) {
        if (key == null) return null;
        return ERXLocalizer.defaultLocalizer().localizedStringForKeyWithDefault(key);
    }
    
    /**
     * Null becomes an empty string, and every double and single quote is removed, so it's "ok"
     * becomes its ok.
     */
    public static String stripApici( String nome ) {
        if (nome == null) return "";
        return nome.replaceAll("\"","").replaceAll("'","");
    }
    
    /**
     * Carriage returns are removed first, then each newline becomes a space, so "a\r\nb" gives "a
     * b" with one space rather than two.
     */
    public static String stripCrLf( String s ) {
        if (s == null) return null;
        s = rP.matcher(s).replaceAll("");
        return nP.matcher(s).replaceAll(" ");
    }

    public static String stripSpaces( String s ) {
        if (s == null) return null;
        return spacePattern.matcher(s).replaceAll("");
    }

    /**
     * Same as stripSpaces, but null gives an empty string instead of null.
     */
    public static String stripSpaces_NotNull( String s ) {
        if (s == null) return "";
        return spacePattern.matcher(s).replaceAll("");
    }
    
    /**
     * toStrip must not be null; every occurrence of that character is removed.
     */
    public static String stripChar_NotNull( String s, Character toStrip ) {
        if (s == null) return "";
        return s.replace( toStrip.toString(), "" );
    }
    
    public static String stripString_NotNull( String s, String toStrip ) {
        if (s == null) return "";
        return s.replace( toStrip, "" );
    }
    
    /**
     * Scans forward to the first character different from toStrip, which is unboxed for the
     * comparison. For example, "000123" with '0' stops at idx 3 and returns "123", and a string
     * made only of toStrip returns an empty string.
     */
    public static String stripLeadingChar_NotNull( String s, Character toStrip ) {
        if (s == null) return "";
        int len = s.length();
        int idx;
        for (idx=0; idx<len; idx++) {
            if (s.charAt(idx) != toStrip) break;
        }
        if (idx == len) return "";
        if (idx > 0) return s.substring(idx);
        return s;
    }
    
    /**
     * Scans backward so idx ends on the last kept character. For example, "12300" with '0' stops
     * at idx 2 and returns substring(0,3), which is "123". An idx below zero means every character
     * matched.
     */
    public static String stripTrailingChar_NotNull( String s, Character toStrip ) {
        if (s == null) return "";
        int len = s.length();
        int idx;
        for (idx=len-1; idx>=0; idx--) {
            if (s.charAt(idx) != toStrip) break;
        }
        if (idx < 0) return "";
        if (idx == len-1) return s;
        return s.substring(0,idx+1);
    }
    
    /**
     * Removes any mix and count of trailing \r and \n, so "line\r\n\n" becomes "line", while line
     * breaks inside the text are kept.
     */
    public static String stripTrailingCrAndOrLf_NotNull( String s ) {
        if (s == null) return "";
        int len = s.length();
        int idx;
        for (idx=len-1; idx>=0; idx--) {
            char c = s.charAt(idx);
            if (c != '\r' && c != '\n') break;
        }
        if (idx < 0) return "";
        if (idx == len-1) return s;
        return s.substring(0,idx+1);
    }
    
    /**
     * Removes only one occurrence at the end, so "a.txt.txt" with ".txt" gives "a.txt". A null
     * argument returns s unchanged, and s equal to toStrip gives an empty string.
     */
    public static String stripTrailingString( String s, String toStrip ) {
        if (s == null || toStrip == null) return s;
        if (s.length() < toStrip.length()) return s;
        if (s.endsWith(toStrip)) {
            int len = s.length() - toStrip.length();
            if (len == 0) return "";
            return s.substring(0,len);
        }
        return s;
    }
    
    // *****  mettendo underscore per spazi e caratteri non ammessi
    public static String fileSystemStrictString( String s ) {
        // Null or empty input yields the fixed name "senza_titolo". Otherwise each character
        // outside letters, digits, dot, hyphen, underscore and the accented vowels listed in the
        // pattern becomes one underscore, so "my file?.txt" becomes "my_file_.txt".
        if (s == null || s.equals("")) return "senza_titolo";
        return notFileSystemStrictP.matcher(s).replaceAll("_");
    }

    public static String urlSafe( String s ) {
        if (s == null || s.equals("")) return "senza_titolo";
        // Decomposes accented letters into base letter plus combining marks and then removes the
        // marks, so "caffè" becomes "caffe" instead of "caff_". Whatever remains outside letters,
        // digits, dot, hyphen and underscore is then replaced.
        s = Normalizer.decompose(s,false,0).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return notUrlSafeP.matcher(s).replaceAll("_");
    }

    /**
     * Works like urlSafe with a caller-chosen replacement. repl is a regex replacement string, so
     * a literal $ or backslash in it must be escaped.
     */
    public static String urlSafeWithReplacement( String s, String repl ) {
        if (s == null || s.equals("")) return "senza_titolo";
        s = Normalizer.decompose(s,false,0).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return notUrlSafeP.matcher(s).replaceAll(repl);
    }

    public static String fileSystemSafeString( String str ) {
        if (str == null || str.equals("")) return "senza_titolo";
        // Replaces only space, backslash, slash and asterisk; other characters such as ':' or '?'
        // pass through unchanged.
        return fileSystemUnsafeP.matcher(str).replaceAll("_");
    }
    
    public static String fileSystemSafeStringSpaceAllowed( String str ) {
        if (str == null || str.equals("")) return "senza_titolo";
        return fileSystemUnsafeSpaceAllowedP.matcher(str).replaceAll("_");
    }
    
    public static String fileSystemSafeString( String str, int maxLen  ) {
        // The cut happens after substitution, so the result has at most maxLen characters. Null or
        // empty input still becomes the placeholder, which is cut too when maxLen is shorter.
        str = fileSystemSafeString( str );
        if (str.length() > maxLen)
            return str.substring(0,maxLen);
        else
            return str;
    }
    
    // *****  escape  HTML SPECIALS  e'  "

    public static String html( String str ) {
        if (str == null) return null;
        // XML specials are escaped first, so the inserted <br /> tags stay intact. CRLF is
        // replaced before lone CR and LF, so "a\r\nb" yields one break, and each tab becomes a
        // single space.
        String s = rnP.matcher(xmlEncode(str)).replaceAll("<br />");
        s = rP.matcher(s).replaceAll("<br />");
        s = nP.matcher(s).replaceAll("<br />");
        return tabP.matcher(s).replaceAll(" ");
    }

    public static String escapeQuotes( String str ) {
        if (str == null) return null;
        // String.replace is literal, so each quote simply gets a backslash in front, e.g. it's
        // becomes it\'s; existing backslashes are left as they are.
        return str.replace("\"","\\\"").replace("'","\\'");
    }

    public static String escapeSingleQuote( String str ) {
        if (str == null) return null;
        // The replacement text holds two backslashes, which replaceAll reduces to one, so each '
        // becomes \' in the output.
        return singleQuoteP.matcher(str).replaceAll("\\\\'");
    }

    // ******  3 caratteri altrimenti lastIndexOf('.') puo tornare 0  ****

    public static String nameExtn( String s ) {
        // Returns the extension including its dot, so "photo.jpg" gives ".jpg". No dot or a
        // trailing dot gives an empty string, and a name like ".htaccess", with its dot at index
        // 0, comes back whole.
        if (s == null || s.length() < 3) return "";
        int idx = s.lastIndexOf('.');
        if (idx == -1) return "";
        if (idx == s.length() - 1) return "";
        return s.substring(idx);
    }

    public static String escapedForMysql( String str ) {
        if ( str == null ) return null;
        // Backslashes are doubled first, so the backslashes added later for quotes and percent
        // signs are not doubled again. For example, a'b\c becomes a\'b\\c, and each % becomes \%.
        str = backslashP.matcher(str).replaceAll("\\\\\\\\");
        str = dblQuoteP.matcher(str).replaceAll("\\\\\"");
        str = singleQuoteP.matcher(str).replaceAll("\\\\'");
        return percentP.matcher(str).replaceAll("\\\\%");
    }



    // ******   dot replacement:
    
    public static String limitLen( String s, int limit ) {
        if (s == null) return "";
        int len = s.length();
        if (len <= limit) return s;
        // Limits of 12 or less cut hard without dots. Longer limits keep limit-3 characters and
        // add "...", so a 20-character string with limit 15 becomes 12 characters plus the dots,
        // 15 in total.
        if (limit <= 12) return s.substring(0,limit);
        return s.substring(0,limit-3) + "...";
    }

    public static String limitLenMid( String s, int limit ) {
        if (s == null) return "";
        int len = s.length();
        if (len <= limit) return s;
        if (limit <= 12) return s.substring(0,limit);
        // offset is taken on each side of the middle and covers half of the dropped characters
        // plus the dots, rounded up. For example, with len 20 and limit 15, offset is (5+3+1)/2 =
        // 4, so the result keeps 0..6 and 14..20: 6 + 3 + 6 = 15 characters.
        int offset = (len - limit + 3 + 1) / 2;
        return s.substring(0,len/2-offset) + "..." + s.substring(len/2+offset,len);
    }

    public static String limitLenNoDots( String s, int limit ) {
        if (s == null) return "";
        int len = s.length();
        if (len <= limit) return s;
        return s.substring(0,limit);
    }
    
    public static String limitLenFiltered( String s, int limit ) {
        if (s == null) return "";
        // Line breaks and tabs are flattened before measuring, so the limit applies to the
        // one-line text: \r is removed, and \n and \t each count as one space.
        s = s.replace( "\r", "").replace('\n',' ').replace('\t',' ');
        int len = s.length();
        if (len <= limit) return s;
        if (limit <= 12) return s.substring(0,limit);
        return s.substring(0,limit-3) + "...";
    }


    public static String jsonStr( String s ) {
        if (s == null) return "";
        // Backslashes are doubled before the other escapes so the ones those escapes add stay
        // single. CR is then dropped, LF becomes \n, tab becomes \t and each double quote becomes
        // \". No surrounding quotes are added.
        s = backslashP.matcher(s).replaceAll("\\\\\\\\");
        s = rP.matcher(s).replaceAll("");
        s = nP.matcher(s).replaceAll("\\\\n");
        s = tabP.matcher(s).replaceAll("\\\\t");
        return dblQuoteP.matcher(s).replaceAll("\\\\\\\"");
    }

    public static String jsonStrNoCrLf( String s ) {
        if (s == null) return "";
        s = backslashP.matcher(s).replaceAll("\\\\\\\\");
        s = rP.matcher(s).replaceAll("");
        // Unlike jsonStr, each newline becomes a space, so the output stays on one line.
        s = nP.matcher(s).replaceAll(" ");
        s = tabP.matcher(s).replaceAll("\\\\t");
        return dblQuoteP.matcher(s).replaceAll("\\\\\\\"");
    }

    public static String jsonStrAndSingleQuote( String s ) {
        // jsonStr runs first so the backslash put before each single quote is not doubled
        // afterwards.
        s = jsonStr(s);
        return singleQuoteP.matcher(s).replaceAll("\\\\'");
    }

    public static String jsonStrForValueForKey( Object obj ) {
        // NSKeyValueCoding.NullValue, the object standing for null in key-value results, is
        // treated like null and yields an empty string; anything else is escaped through its
        // toString.
        if (obj == null || NSKeyValueCoding.NullValue.equals(obj)) return "";
        return jsonStr(obj.toString());
    }

    public static String jsonStrNoCrLfForValueForKey( Object obj ) {
        if (obj == null || NSKeyValueCoding.NullValue.equals(obj)) return "";
        return jsonStrNoCrLf(obj.toString());
    }
    
    public static String jsonArrayForStringArr( NSArray<String> arr ) {
        // Each element is escaped with jsonStr and wrapped in double quotes, and a null element
        // becomes an empty quoted string. A null or empty array gives "[ ]", and the elements a
        // and b"c give [ "a", "b\"c" ].
        if ( arr == null || arr.count() == 0 ) return "[ ]";
        int count = arr.count();
        if ( count == 1 ) return "[ \"" + jsonStr(arr.objectAtIndex(0)) + "\" ]";
        StringBuilder s = new StringBuilder( "[ \"" + jsonStr( arr.objectAtIndex(0)) + "\"");
        for ( int i=1; i<count; i++) {
            s.append( ", \"" + jsonStr( arr.objectAtIndex(i) ) + "\"" );
        }
        s.append(" ]");
        return s.toString();
    }
    
    /**
     * Numbers are written unquoted exactly as nf formats them, so nf must produce JSON-compatible
     * text, such as a dot decimal separator and no grouping. The builder is pre-sized at about 10
     * characters per element.
     */
    public static String jsonArrayForBigDecArr( NSArray<BigDecimal> arr, NSNumberFormatter nf ) {
        if ( arr == null || arr.count() == 0 ) return "[ ]";
        int count = arr.count();
        if ( count == 1 ) return "[ " + nf.format(arr.objectAtIndex(0)) + " ]";
        StringBuilder s = new StringBuilder(count*10);
        s.append("[ ");
        s.append( nf.format(arr.objectAtIndex(0)) );
        for ( int i=1; i<count; i++) {
            s.append( ", " );
            s.append( nf.format( arr.objectAtIndex(i) ) );
        }
        s.append(" ]");
        return s.toString();
    }
    
            
    /**
     * Plain concatenation, so a null s or o appears as the text "null".
     */
    public static String append( String s, Object o ) {
        return(s + o);
    }

    /**
     * Uses "highlight" as the span's CSS class.
     */
    public static String highlight(String str, String pattern) { return highlight(str, pattern, "highlight"); }

    public static String localize(String str) { return localize(str, ERXLocalizer.defaultLocalizer()); }
    public static String localize(String str, String prefix) { return localize(str, prefix, ERXLocalizer.defaultLocalizer()); }
    public static String localize(String str, ERXLocalizer localizer) { return localizer.localizedStringForKeyWithDefault(str); }
    /**
     * The prefix is put before the key for the lookup, so prefix "Menu." with "Home" looks up
     * "Menu.Home".
     */
    public static String localize(String str, String prefix, ERXLocalizer localizer) {
        return localizer.localizedStringForKeyWithDefault(prefix + str);
    }

    public static String mailto(String email) { 
        if (email == null)
            return null;
        // Lowercases the whole address, local part included.
        return "mailto:" + email.toLowerCase(); 
    }

    public static String toHTML( String str ) {
        // Each run of CR and LF characters becomes a single <br />, so "a\r\n\r\nb" yields one
        // break. Unlike html, nothing is escaped, and str must not be null.
        return str.replaceAll("[\\n\\r]+", "<br />");
    }
    public static String highlight(String str, String pattern, String clazz) {
        String highlightedText = str;
        if ((str != null) && (str.length() != 0)) {
                try {
                    // pattern is a regular expression matched case-insensitively, and the
                    // surrounding group lets $1 keep each match's original casing inside the span.
                    // An invalid pattern leaves str unchanged, as do null and empty input.
                    Pattern p = Pattern.compile("(" + pattern + ")", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(str);
                    highlightedText = m.
                    replaceAll("<span class = \"" + clazz + "\">$1</span>");
                }
                catch (PatternSyntaxException ex) {
                    //Syntax error in the regular expression
                    highlightedText = str;
                }
        }
        return highlightedText;
    }

    /**
     * Two nulls count as equal, and a single null does not.
     */
    public static boolean equals(String first, String second) { 
        if (first == null) {
            if (second == null) {
                return true;
            }
            return false;
        }
        return first.equals(second); 
    }

    public static String shortClassName(String className) {
        String reducedName;
        // For example, "java.lang.String" gives "String", and a name without dots comes back as
        // is.
        int lastDotIndex = className.lastIndexOf('.');
        if (lastDotIndex != -1) {
            reducedName = className.substring(lastDotIndex+1);
        } else reducedName = className;
        return reducedName;
    }

    /**
     * Uses the current localizer, unlike localize, with a count of 2 to request the plural form.
     */
    public static String pluralize(String str) { return ERXLocalizer.currentLocalizer().plurifiedString(str, 2); }
    public static String pluralize(String str, int count) { return ERXLocalizer.currentLocalizer().plurifiedString(str, count); }
    public static String truncate(String str, int length, char repeater) {
        String value = str;
        // The result is length + 3 characters: the first length characters followed by three
        // copies of repeater. Null and strings not longer than length come back unchanged.
        if (str != null && str.length() > length) {
            value = str.substring(0, length) + repeater + repeater + repeater;
        }
        return value;
    }

    public static String truncate(String str, int length) {
        String value = str;
        if (str != null && str.length() > length) {
            value = str.substring(0, length) + "...";
        }
        return value;
    }

    public static String truncateNoExtn(String str, int length) {
        if (str != null && str.length() > length)
            return str.substring(0, length);
        return str;
    }

    public static String[] splitStr(String str, int length) {
        // Gives at most two pieces of length characters each, and text beyond 2*length is dropped,
        // so "abcdefg" with 3 gives ["abc", "def"]. When no split is needed, the second element is
        // null.
        if (str != null && str.length() > length) {
            return new String[] { str.substring(0,length), truncateNoExtn(str.substring(length),length) };
        }
        return new String[] { str, null };
    }
    

    public static String[] splitStr(String s, char splitter, int length) {
        if (s != null && s.length() > length) {
            // Searches backward from index length-1 down to length/2 for the splitter so the first
            // piece ends with it. For example, "hello world foo" with ' ' and 12 finds the space
            // at 11 and gives ["hello world ", "foo"]. Without a splitter in that range, the cut
            // falls at length as in the other splitStr.
            int limit = length / 2;
            for (int k=length-1; k>0; k--) {
                if (k < limit) break;
                if (s.charAt(k) == splitter) {
                    return new String[] { s.substring(0,k+1), truncateNoExtn(s.substring(k+1),length) };
                }
            }
            return new String[] { s.substring(0, length), truncateNoExtn(s.substring(length),length) };
        }
        return new String[] { s, null };
    }
    
    public static String htmlTruncate(String str, int length) { 
            String value = str;
            if (str != null && str.length() > length) {
                value = str.substring(0, length) + "...";
            }
            // The full text goes into the title attribute while the visible text is cut with
            // "...", and both are XML-encoded. Null gives an empty span, because xmlEncode maps
            // null to an empty string.
            value = "<span title=\"" + xmlEncode(str) + "\">" + xmlEncode(value) + "</span>" ;
            return value;
    }

    public static String humanize (String key, boolean lower) {
        String results = ERXStringUtilities.displayNameForKey(key);
        // The display name is lowercased only when lower is true, which the one-argument form
        // always requests.
        if (lower) results = results.toLowerCase();
        return results;
    }
    public static String humanize (String key) {     return humanize(key, true); }

    public static String capitalize (String key) {     return ERXStringUtilities.capitalize(key); }
    
    // ******   CHARSET and encodings
    
    static final Pattern   minusP = Pattern.compile("-",Pattern.LITERAL);

    // mysql ritorna date in formato YYYY-MM-DD
    
    public static String mysqlDateStr2DateStr( String mysqlStr ) {
        // Reorders YYYY-MM-DD into DD/MM/YYYY. Input that does not split into exactly three
        // hyphen-separated parts gives an empty string, and mysqlStr must not be null.
        String[] ss = minusP.split(mysqlStr,0);
        if ( ss.length != 3 ) return "";
        StringBuilder s = new StringBuilder();
        s.append(ss[2]);
        s.append("/");
        s.append(ss[1]);
        s.append("/");
        s.append(ss[0]);
        return s.toString();
    }
    
    /**
     * @param sIn Input String
     * @param inCharset Current encoding
     * @param retCharset Desired encoding
     * @return Converted outString
     * Converts a string in to string using diffrent charset
     * ***/
    public static String convertToCharset( String sIn, Charset inCharset, Charset retCharset ) {
        if ( sIn == null ) return null;
        // Encodes sIn in inCharset and decodes those same bytes as retCharset, so the bytes are
        // read under the other charset rather than transcoded. getBytes puts the default
        // replacement in place of characters unmappable in inCharset.
        return new String(sIn.getBytes(inCharset), retCharset);
    }
    
    /**
     * @param sIn Input String
     * @param inCharset Current encoding
     * @param retCharset Desired encoding
     * @param replacementForMissingChar replacement for chars not in output charset
     * @return Converted String
     */
    public static String convertToCharset( String sIn, Charset inCharset, Charset retCharset, String replacementForMissingChar ) {
        if ( sIn == null ) return null;
        // Uses the same byte reinterpretation as the other overload, but with explicit
        // replacements. Undecodable bytes become replacementForMissingChar, and characters
        // unmappable in inCharset become its inCharset bytes, so it must not be null.
        CharsetDecoder decoder = retCharset.newDecoder();
        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        decoder.replaceWith(replacementForMissingChar);
        CharsetEncoder encoder = inCharset.newEncoder();
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        encoder.replaceWith(replacementForMissingChar.getBytes(inCharset));
        try {
            ByteBuffer bbuf = encoder.encode(CharBuffer.wrap(sIn));
            CharBuffer cbuf = decoder.decode(bbuf);
            return cbuf.toString();
        }
        catch ( CharacterCodingException e) {
            // Only the unmappable action is changed on the encoder, so malformed input such as an
            // unpaired surrogate is still reported and ends up here.
            System.out.println("convertToCharset: CharacterCodingException converting string\n" + sIn);
            return null;
        }
    }
    
    public static String toHtmlEntities( String unicodeStr ) {
        if ( unicodeStr == null ) return null;
        char[] arr = unicodeStr.toCharArray();
        StringBuilder buf = new StringBuilder(6*arr.length);
        // Writes every char, ASCII included, as a decimal character reference, so "Aè" gives
        // "&#65;&#232;". A supplementary character comes out as two references, one per UTF-16
        // surrogate.
        for ( char c : arr ) {
            buf.append("&#");
            buf.append((int)c);
            buf.append(';');
        }
        return buf.toString();
    }
        
 // ********************* XML encoding

    static final Pattern   eAmp  = Pattern.compile("&",Pattern.LITERAL);
    static final Pattern   eLt   = Pattern.compile("<",Pattern.LITERAL);
    static final Pattern   eGt   = Pattern.compile(">",Pattern.LITERAL);
    static final Pattern   eQuot = Pattern.compile("\"",Pattern.LITERAL);
    static final Pattern   eApos = Pattern.compile("'",Pattern.LITERAL);
    
    public static String xmlEncode( String s ) {
        if ( s == null ) return "";
        // Ampersands must be replaced first; done later, they would also hit the & of the entities
        // just inserted and turn &lt; into &amp;lt;. Null yields an empty string.
        s = eAmp.matcher(s).replaceAll("&amp;");
        s = eLt.matcher(s).replaceAll("&lt;");
        s = eGt.matcher(s).replaceAll("&gt;");
        s = eQuot.matcher(s).replaceAll("&quot;");
        return eApos.matcher(s).replaceAll("&apos;");
    }
    
    public static String stripAfterLast( String s, char c ) {
        if ( s == null || s.length() == 0 ) return s;
        // Drops the last c and everything after it, so "a/b/c" with '/' gives "a/b". Without c, or
        // for null or empty input, s comes back unchanged.
        int i = s.lastIndexOf(c);
        if ( i == -1 ) return s;
        return s.substring(0,i);
    }
    
    public static boolean isPhoneNumberLike( String s ) {
        if ( s == null ) return false;
        // After spaces are removed, the text needs at least four characters, with a digit or '+'
        // first and only digits after. So "+12 345" passes, while "02-1234" fails on the hyphen.
        s = spacePattern.matcher(s).replaceAll("");
        int len = s.length();
        if ( len < 4 ) return false;
        char c = s.charAt(0);
        if ( !(( c >= '0' && c<='9') || ( c == '+' ))) return false;
        for ( int i=1; i<len; i++) {
            c = s.charAt(i);
            if (!( c >= '0' && c<='9')) return false;
        }
        return true;
    }
    
    public static boolean isAllNumbers( String s ) {
        // Only ASCII digits count, and null or empty input is false.
        if ( s == null || s.length() == 0 ) return false;
        for ( int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (!( c >= '0' && c<='9')) return false;
        }
        return true;
    }
    
    public static String maxLenScript( int maxLen ) {
        // Builds an inline script call with the element and the limit, so 80 gives
        // maxInputLen(this, 80);.
        return "maxInputLen(this, " + maxLen + ");";
    }
        
    public static int[] timeStrToHM(String time) {
        if ( time == null ) return null;
        // Requires exactly one colon and a two-digit minute part, with hours from 0 to 24 and
        // minutes from 0 to 59. So "9:05" gives {9, 5} and "24:59" is accepted, while "9:5" and
        // "25:00" give null.
        String[] ss = time.split(":");
        if ( ss.length != 2 ) return null;
        if ( ss[1].length() != 2 ) return null;
        try {
            int h = Integer.parseInt(ss[0]);
            if ( h < 0 || h > 24 ) return null;
            int m = Integer.parseInt(ss[1]);
            if ( m < 0 || m > 59 ) return null;
            int[] arr = new int[2];
            arr[0] = h;
            arr[1] = m;
            return arr;
        }
        catch ( NumberFormatException e) {
            return null;
        }
    }
    
    public static String[] timeStrToHMStr(String time, boolean prependZero) {
        int[] arr = timeStrToHM(time);
        if ( arr == null ) return null;
        String h = Integer.toString(arr[0]);
        // Minutes are always padded to two digits, but hours only when prependZero is set, so
        // "9:05" gives ["09","05"] or ["9","05"].
        if ( prependZero && h.length()==1) h = "0" + h;
        String m = Integer.toString(arr[1]);
        if ( m.length()==1) m = "0" + m;
        String[] ss = new String[2];
        ss[0] = h;
        ss[1] = m;
        return ss;
    }
    
    static final Pattern ltPattern = Pattern.compile("<",Pattern.LITERAL);
    static final Pattern gtPattern = Pattern.compile(">",Pattern.LITERAL);
    
    public static String escapeHtmlTagDelimiters( String s ) {
        // Escapes only the angle brackets and leaves & and quotes alone, unlike xmlEncode; s must
        // not be null.
        s = ltPattern.matcher(s).replaceAll("&lt;");
        s = gtPattern.matcher(s).replaceAll("&gt;");
        return s;
    }
  
}
