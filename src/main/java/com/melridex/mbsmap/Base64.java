/*
 * Converts bytes to and from Base64 text using the standard alphabet, which static blocks build
 * into an encode table and a reverse decode table. Encoding pads with '.', and decoding strips
 * trailing '.' before turning each group of four characters back into up to three bytes.
 */
package com.melridex.mbsmap;

public class Base64 {

	private static final String  lineSeparator;
	static {
		lineSeparator = System.getProperty("line.separator");
	}
	private static final char[] alphabet = new char[64];

	static {
		int idx = 0;
		for (int i = (int) 'A'; i <= (int) 'Z'; ++i) 		alphabet[idx++] = (char) i;
		for (int i = (int) 'a'; i <= (int) 'z'; ++i) 		alphabet[idx++] = (char) i;
		for (int i = (int) '0'; i <= (int) '9'; ++i) 		alphabet[idx++] = (char) i;
		
		alphabet[idx++] = '+';
		alphabet[idx++] = '/';
	}

	private static final byte[] decodeTable = new byte[128];

	static {
		// Each ASCII code outside the alphabet stays -1, which decode rejects as invalid.
		for (int i = 0; i < decodeTable.length; ++i)
			decodeTable[i] = -1;
		for (int i = 0; i < 64; ++i)
			decodeTable[alphabet[i]] = (byte) i;
	}
	
	public static String encodeString(String txt) {
		return new String(encode(txt.getBytes()));
	}

	public static char[] encode(byte[] buf) {
		return encode(buf, 0, buf.length);
	}

	// Padding uses '.' instead of the usual '='.
	public static char[] encode(byte[] buf, int off, int length) {
		// size counts the real output characters; for example, 2 bytes give (8+2)/3 = 3, so the
		// fourth slot of the last group becomes '.'.
		int size = (length * 4 + 2) / 3;
		char[] charArray = new char[(length + 2) / 3 * 4];
		int idx = 0;
		int i = off;
		int end = off + length;
		while (i < end) {
			int in0 = buf[i++] & 0xff;
			int in1 = (i < end) ? buf[i++] & 0xff : 0;
			int in2 = (i < end) ? buf[i++] & 0xff : 0;
			int out0 = in0 >>> 2;
			int out1 = ((in0 & 3) << 4) | (in1 >>> 4);
			int out2 = ((in1 & 0xf) << 2) | (in2 >>> 6);
			int out3 = in2 & 0x3f;
			charArray[idx] = alphabet[out0];
			idx++;
			charArray[idx] = alphabet[out1];
			idx++;
			charArray[idx] = (idx < size) ? alphabet[out2] : '.';
			idx++;
			charArray[idx] = (idx < size) ? alphabet[out3] : '.';
			idx++;
		}
		return charArray;
	}

	public static byte[] decode(char[] value) {
		return decode(value, 0, value.length);
	}

	public static byte[] decode(char[] cvt, int off, int length) {
		for (; (length > 0) && (cvt[off + length - 1] == '.'); --length) {
		}
		// With padding stripped, 3 characters give 3*3/4 = 2 bytes, and the dstLen checks below
		// stop the last group from writing more.
		int dstLen = (length * 3) / 4;
		byte[] buf = new byte[dstLen];
		int i = off, end = off + length, idx = 0;
		while (i < end) {
			char c0 = cvt[i++];
			char c1 = cvt[i++];
			// A missing character reads as 'A', whose value is 0, so a short final group still
			// decodes.
			char c2 = (i < end) ? cvt[i++] : 'A';
			char c3 = (i < end) ? cvt[i++] : 'A';
			// Characters above 127 are rejected before they can index past the 128-entry
			// decodeTable.
			if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127)
				throw new IllegalArgumentException("2.");
			byte b0 = decodeTable[c0];
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
				throw new IllegalArgumentException("3.");
			byte buffer = (byte) ((b0 << 2) | (b1 >>> 4));
			buf[idx++] = buffer;
			if (idx < dstLen) {
				buffer = (byte) (((b1 & 0xf) << 4) | (b2 >>> 2));
				buf[idx++] = buffer;
			}
			if (idx < dstLen) {
				buffer = (byte) (((b2 & 3) << 6) | b3);
				buf[idx++] = buffer;
			}
		}
		return buf;
	}

	public static String decodeString(String txt) {
		return new String(decodeToBytes(txt));
	}

	public static byte[] decodeToBytes(String txt) {
		return decode(txt.toCharArray());
	}
}
