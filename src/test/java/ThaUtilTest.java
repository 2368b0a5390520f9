/*
 * Checks ThaUtil's static helpers with JUnit 4 assertions. Each test is stateless and shares only
 * the PLIST constant. The tests cover hex and Base64 conversion, integer parsing with a fallback,
 * URL encoding, byte-array resizing and slicing, C-style string length, and plist lookup through a
 * parsed DOM document. They pin the edge behaviour: null or empty input, odd or invalid hex, and
 * values wider than the requested width.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Document;

public class ThaUtilTest {

	/**
	 * The key "last" has no value after it, and "depth" sits inside a nested dict, so lookup must
	 * search nested dicts.
	 */
	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
		+ "<plist version=\"1.0\">\n<dict>\n"
		+ "\t<key>name</key>\n\t<string>Tha</string>\n"
		+ "\t<key>count</key>\n\t<integer>42</integer>\n"
		+ "\t<key>on</key>\n\t<true/>\n"
		+ "\t<key>off</key>\n\t<false/>\n"
		+ "\t<key>blank</key>\n\t<string></string>\n"
		+ "\t<key>inner</key>\n\t<dict>\n\t\t<key>depth</key>\n\t\t<string>2</string>\n\t</dict>\n"
		+ "\t<key>last</key>\n"
		+ "</dict>\n</plist>\n";

	@Test
	public void hexStringToBytes() {
		assertArrayEquals(new byte[]{0, (byte)0xff, 0x4a}, ThaUtil.hexStringToBytes("00ff4a"));
		// The trailing odd nibble "c" is dropped, so "abc" yields the single byte 0xab.
		assertArrayEquals(new byte[]{(byte)0xab}, ThaUtil.hexStringToBytes("abc"));
		// An invalid pair such as "zz" becomes 0 instead of failing.
		assertArrayEquals(new byte[]{0, 1}, ThaUtil.hexStringToBytes("zz01"));
		assertNull(ThaUtil.hexStringToBytes(null));
	}

	@Test
	public void bytesAndNumbersToHex() {
		assertEquals("000AFF7F", ThaUtil.bytesToString(new byte[]{0, 10, (byte)0xff, 0x7f}));
		assertEquals("", ThaUtil.bytesToString(null));
		assertEquals("000A", ThaUtil.toHexString(10, 4));
		assertEquals("FF", ThaUtil.toHexString(-1, 2));
		// Only the low digits are kept, so 0x12345 at width 2 gives "45".
		assertEquals("45", ThaUtil.toHexString(0x12345, 2));
		// The ten hex digits are left-padded with zeros to the requested width of twelve.
		assertEquals("00ABCDEF0123", ThaUtil.toHexString(0xABCDEF0123L, 12));
		assertEquals("FFFF", ThaUtil.toHexString(-1L, 4));
	}

	@Test
	public void toIntWithFallback() {
		assertEquals(-42, ThaUtil.to_int("-42"));
		assertEquals(7, ThaUtil.to_int("+7", -1));
		// Without a fallback argument, unparsable input gives 0.
		assertEquals(0, ThaUtil.to_int("abc"));
		assertEquals(5, ThaUtil.to_int(null, 5));
		assertEquals(5, ThaUtil.to_int("", 5));
		// Trailing junk rejects the whole string, giving the fallback rather than 12.
		assertEquals(-1, ThaUtil.to_int("12a", -1));
	}

	@Test
	public void fromBase64String() {
		assertArrayEquals("ABC".getBytes(), ThaUtil.fromBase64String("QUJD"));
		assertArrayEquals("Hi".getBytes(), ThaUtil.fromBase64String("SGk="));
		// Missing padding is accepted.
		assertArrayEquals("Hi".getBytes(), ThaUtil.fromBase64String("SGk"));
		assertArrayEquals("Hello".getBytes(), ThaUtil.fromBase64String("SGVsbG8="));
		assertArrayEquals(new byte[]{(byte)0xfb, (byte)0xff}, ThaUtil.fromBase64String("+/8="));
		assertArrayEquals("ABC".getBytes(), ThaUtil.fromBase64String("QUJD\n"));
		assertArrayEquals(new byte[0], ThaUtil.fromBase64String(""));
		assertNull(ThaUtil.fromBase64String(null));
	}

	@Test
	public void urlEncode() {
		// A space becomes "+" and é is encoded as its two UTF-8 bytes.
		assertEquals("a+b%26c%3Dd%2F%C3%A9", ThaUtil.urlEncode("a b&c=d/\u00e9"));
	}

	@Test
	public void plistLookup() {
		Document doc = ThaUtil.getDocumentFromString(PLIST);
		assertNotNull(doc);
		assertEquals("Tha", ThaUtil.getValueForKey(doc, "name"));
		assertEquals("42", ThaUtil.getValueForKey(doc, "count"));
		assertEquals("true", ThaUtil.getValueForKey(doc, "on"));
		assertEquals("false", ThaUtil.getValueForKey(doc, "off"));
		assertEquals("", ThaUtil.getValueForKey(doc, "blank"));
		assertEquals("2", ThaUtil.getValueForKey(doc, "depth"));
		assertNull(ThaUtil.getValueForKey(doc, "missing"));
		// A key with no value element after it yields null, like a missing key.
		assertNull(ThaUtil.getValueForKey(doc, "last"));
	}

	@Test
	public void malformedXmlGivesNull() {
		assertNull(ThaUtil.getDocumentFromString("<plist><dict></plist>"));
	}

	@Test
	public void byteArrays() {
		byte[] abc = {1, 2, 3};
		assertArrayEquals(new byte[]{1, 2, 3, 0, 0}, ThaUtil.resizeByteArray(abc, 5));
		assertArrayEquals(new byte[]{1, 2}, ThaUtil.resizeByteArray(abc, 2));
		// An unchanged length returns the same array instance, not a copy.
		assertSame(abc, ThaUtil.resizeByteArray(abc, 3));
		assertArrayEquals(new byte[]{2, 3}, ThaUtil.extractBytes(abc, 1, 2));
		// Reading past the end pads with zeros.
		assertArrayEquals(new byte[]{3, 0, 0}, ThaUtil.extractBytes(abc, 2, 3));
		byte[] big = new byte[40];
		for (int i = 0; i < big.length; i++) big[i] = (byte)i;
		// The length 37 is rounded down to a multiple of 16, so 32 bytes are copied from offset 2,
		// covering values 2 to 33.
		byte[] t = ThaUtil.truncate16(big, 2, 37);
		assertEquals(32, t.length);
		assertEquals(2, t[0]);
		assertEquals(33, t[31]);
	}

	@Test
	public void strlen() {
		// Counting stops at the first zero byte.
		assertEquals(2, ThaUtil.strlen(new byte[]{'a', 'b', 0, 'c'}));
		assertEquals(3, ThaUtil.strlen(new byte[]{'a', 'b', 'c'}));
		assertEquals(0, ThaUtil.strlen(null));
	}
}
