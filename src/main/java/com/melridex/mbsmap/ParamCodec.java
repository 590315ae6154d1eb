package com.melridex.mbsmap;

/**
 * onLoad encodes a name with the package's Base64 (used for folder names); onFail gives a hidden
 * parameter back as it is written, not decoded.
 */
public class ParamCodec {

	public static String onLoad(String text) {
		return Base64.encodeString(text);
	}

	public static String onFail(String text) {
		return text;
	}
}
