/*
 * Static helpers that convert between hex text, Base64 text, byte arrays and integers, URL-encode
 * strings, and read plist-style key/value pairs from an XML DOM. Most parsing helpers return null,
 * an error value or zero bytes on bad input rather than throwing. The hex formatter is built from
 * padLeft and right, bytesToString uses that formatter for each byte, and the Base64 decoder trims
 * its output with resizeByteArray.
 */
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ThaUtil {

	/**
	 * Reads two hex digits per byte and ignores an odd trailing character, because length/2 rounds
	 * down. A pair that fails to parse becomes 0, so "0aF" gives {0x0A}.
	 */
	public static byte[] hexStringToBytes(String s){
		if (s==null) return null;
		byte[] b = new byte[s.length()/2];
		for (int i = 0 ; i < b.length; i++){
			b[i] = (byte)to_int(s.substring(i*2,i*2+2),0,16);
		}
		return b;
	}

	public static int to_int(String s){
		return to_int(s,0,10);
	}

	public static int to_int(String s, int errorVal) {
		return to_int(s,errorVal,10);
	}

	/**
	 * Null, empty or unparseable text yields errorVal. A lone "+" becomes empty after stripping
	 * and also fails to parse.
	 */
	private static int to_int(String s, int errorVal, int radix) {
		if (s == null) return errorVal;
		if (s.length() == 0) return errorVal;
		if (s.charAt(0) == '+') s = s.substring(1);
		try{
			return Integer.parseInt(s,radix);
		}catch (NumberFormatException e) { return errorVal; }
	}	


	public static byte[] fromBase64String(String s){
		if (s == null) return null;
		return fromBase64String(s.getBytes());
	}

	private static byte[] fromBase64String(byte[] b) {
		if (b == null) return null;
		if (b.length == 0) return b;
		int len = b.length;
		// strip trailing '=' padding
		while (len > 0 && b[len-1] == '=') len--;
		// Each full group of four characters gives three bytes, and a leftover of two or three
		// characters gives one or two more. For "TWE" (len 3), dlen is 0 + 2 = 2.
		int dlen = (len/4)*3;
		if (len % 4 > 1) dlen += len % 4 - 1; 
		byte[] tb = new byte[len];
		byte[] db = new byte[dlen+3];

		for (int i = 0; i < len; i++){
			// Characters outside the Base64 alphabet, including whitespace and newlines, are not
			// skipped: they take a position and count as value 0.
			int c = b[i] & 0xff;
			if ('A' <= c && c <= 'Z'){
				c = c - 'A';
			} else if ('a' <= c && c <= 'z'){
				c = c - 'a' + 26;
			} else if ('0' <= c && c <= '9'){
				c = c - '0' + 52;
			} else if (c == '+'){
				c = 62;
			} else if (c == '/'){
				c = 63;
			} else {
				c = 0;
			}
			tb[i] = (byte)c;
		}

		// Decodes each group of four 6-bit values into three bytes; a short last group reads
		// missing values as 0, and the extra three bytes in db absorb the writes past dlen.
		for (int i = 0, j = 0; i < len; i += 4, j += 3){
			int b0 = tb[i];
			// These guards test whether positions i+1, i+2 and i+3 exist in a short final group.
			int b1 = i < len-1 ? tb[i+1] : 0;
			int b2 = i < len-2 ? tb[i+2] : 0;
			int b3 = i < len-3 ? tb[i+3] : 0;
			db[j] = (byte)(0xff & (b0 << 2 | b1 >> 4));
			db[j + 1] = (byte)(0xff & (b1 << 4 | b2 >> 2));
			db[j + 2] = (byte)(0xff & (b2 << 6 | b3));
		}
		// Cuts off the three slack bytes and any bytes built only from the partial bits of a short
		// final group.
		return resizeByteArray(db, dlen);
	}

	public static String bytesToString(byte[] b){ return bytesToString(b,""); }

	private static String bytesToString(byte[] b, String separator) {
		if (b == null) return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++){
			if (i > 0) sb.append(separator);
			// Sign extension of a negative byte is removed by the two-digit cut in toHexString.
			sb.append(toHexString(b[i],2));
		}
		return sb.toString();
	}

	public static String urlEncode(String s) {
		try{ return URLEncoder.encode(s,"UTF-8"); } catch (UnsupportedEncodingException e) { return "?"; }
	}

	/**
	 * External entities and external DTD loading are turned off where the parser supports those
	 * features; unsupported ones are ignored. Malformed XML, null input or any other failure
	 * returns null.
	 */
	public static Document getDocumentFromString(String s) {
            try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder parser = factory.newDocumentBuilder();
			InputSource source = new InputSource(new StringReader(s));
			return parser.parse(source);
            } catch (Exception e) { return null; }
	}

	/**
	 * Returns "true" or "false" for empty <true/> or <false/> value elements. For any other value
	 * it returns the element's first direct text, or "" if there is none. It returns null when the
	 * key or a following sibling is missing.
	 */
	public static String getValueForKey(Node node, String key) {
		// plist style lookup: <key>name</key> followed by its value element

		Node match = findNodeWithText(node,"key",key);
		if (match == null) return null;
		Node valueNode = findNextNonTextSibling(match);
		if (valueNode == null) return null;

		String value = ""; String valueTag = valueNode.getNodeName();
		if ("false".equals(valueTag)) value = "false";
		else if ("true".equals(valueTag)) value = "true";
		else {
			value = getEnclosedText(valueNode);
			value = (value == null) ? "" : value;
		}
		return value;
	}

	private static Node findNodeWithText(Node node, String name, String text) {
		NodeList l = node.getChildNodes();
		for(int i = 0; i < l.getLength(); i++){
			Node n = l.item(i);
			// Searches depth-first in document order, so the first matching <key> anywhere in the
			// subtree wins.
			if (name.equals(n.getNodeName()) && text.equals(ThaUtil.getEnclosedText(n))){ return n; }
			Node m;
			if ((m = findNodeWithText(n, name, text)) != null) return m;
		}
		return null;
	}

	private static String getEnclosedText(Node node){
		NodeList l = node.getChildNodes();
		for(int i = 0; i < l.getLength(); i++){
			Node n = l.item(i);
			// Only the first direct text child counts, so CDATA sections and the text of nested
			// elements are not read.
			if (n.getNodeType() == Node.TEXT_NODE){ return n.getNodeValue(); }
		}
		return "";
	}

	/**
	 * Skips whitespace text between elements, but comments and other non-text nodes are returned
	 * as they are.
	 */
	private static Node findNextNonTextSibling(Node node){ do { 
		if ((node = node.getNextSibling()) == null) return null; 
	} while (node.getNodeType() == Node.TEXT_NODE);
	return node;
	}

	/**
	 * Pads to the width and then keeps the last digits, so wider values are cut. toHexString(-1,2)
	 * gives "ffffffff" cut to "FF", and 0xABC gives "BC".
	 */
	public static String toHexString(int n, int digits) { return right(padLeft(Integer.toHexString(n), '0', digits), digits).toUpperCase(); }

	public static String toHexString(long n, int digits) { return right(padLeft(Long.toHexString(n), '0', digits), digits).toUpperCase(); }

	public static byte[] resizeByteArray(byte[] array, int newSize) {
		return (byte[]) resizeArray(array, newSize);
	}

	/**
	 * An equal size returns the same instance; otherwise the new array keeps the shorter prefix
	 * and the rest keeps default values.
	 */
	private static Object resizeArray(Object array, int newSize) {
		if (array == null) return null;
		if (!array.getClass().isArray()) throw new ArrayStoreException();
		int oldSize = Array.getLength(array);
		if (oldSize == newSize){ return array; }
		Object newArray = Array.newInstance(array.getClass().getComponentType(),newSize);
		System.arraycopy(array, 0, newArray, 0, Math.min(oldSize,newSize));
		return newArray;
	}

	private static String repeat(char c, int count) {
		if (count < 0) { return null; }
		if (count == 0) { return ""; }
		StringBuffer result = new StringBuffer(count);
		for (int j = 0; j < count; j++) { result.append(c); }
		return result.toString();
	}

	private static String padLeft(String s, char padChar, int finalLength) {
		if (s == null) return null;
		if (s.length() >= finalLength) return s;
		return new StringBuilder(repeat(padChar, finalLength - s.length())).append(s).toString();
	}

	/**
	 * A positive length keeps the last characters, and a negative length drops that many from the
	 * end: right("abcdef",-2) gives "abcd".
	 */
	private static String right(String s, int length) {
		if (s == null) return null;
		if (length < 0 && s.length() <= -length) return "";
		if (s.length() <= length) return s;
		if (length < 0) return s.substring(0,s.length()+length);
		else return s.substring(s.length() - length);
	}

	/**
	 * Rounds length down to a multiple of 16, so 37 becomes 32.
	 */
	public static byte[] truncate16(byte[] b, int offset, int length){
		return extractBytes(b,offset,(length/16)*16);
	}

	/**
	 * The result always has length bytes, and if fewer remain after offset its tail stays zero.
	 */
	public static byte[] extractBytes(byte[] b, int offset, int length){
		if (b == null) return null;
		byte[] result = new byte[length];
		System.arraycopy(b, offset, result, 0, Math.min(length,b.length - offset));
		return result;
	}

	/**
	 * Counts the bytes before the first zero, or the whole array if there is no zero.
	 */
	public static int strlen(byte[] b) { 
		if (b == null) return 0; 
		int len = 0;
		while (len < b.length && b[len] != 0) len++;
		return len;
	}


}
