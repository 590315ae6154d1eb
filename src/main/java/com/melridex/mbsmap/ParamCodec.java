/*
 * encode relies on the package's Base64 class, while asWritten returns its argument unchanged,
 * null included.
 */
package com.melridex.mbsmap;

/**
 * encode encodes a name with the package's Base64 (used for folder names); asWritten gives a hidden
 * parameter back as it is written, not decoded.
 */
public class ParamCodec {

	public static String encode(String text) {
		return Base64.encodeString(text);
	}

	public static String asWritten(String text) {
		return text;
	}
}
