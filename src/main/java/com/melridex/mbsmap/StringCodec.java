package com.melridex.mbsmap;

/**
 * Gives back the engine's hidden strings as they are written; they are not decoded.
 */
public class StringCodec {

	public static String asWritten(String text) {
		return text;
	}
}
