/*
 * Forward-only cursor over path text: advance, hasNext and nextFloat all move pos, and none of
 * them ever moves back. A caller reads a command letter at pos and calls advance, then reads
 * numbers while hasNext is true. Every read starts at the current pos, so calls must follow the
 * order of the text.
 */
package com.melridex.mbsmap;

/**
 * Reads numbers and command letters from SVG-like path text. Spaces and commas separate numbers;
 * a sign or a second '.' also starts a new number ("10-5" and "1.5.5" are two numbers each).
 */
class PathScanner {
	final String text;
	int pos;

	PathScanner(String text, int start) {
		this.text = text;
		this.pos = start;
	}

	void skipWhitespace() {
		while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ',')) {
			pos++;
		}
	}

	void advance() {
		pos++;
	}

	/** True when, after the separators, a number comes before the next command letter. */
	boolean hasNext() {
		skipWhitespace();
		if (pos >= text.length()) {
			return false;
		}
		char c = text.charAt(pos);
		// A leading sign or '.' counts as the start of a number, e.g. '-3' or '.5'.
		return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.';
	}

	/** Reads the next number; 0 when none is there. */
	float nextFloat() {
		skipWhitespace();
		int start = pos;
		if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) {
			pos++;
		}
		boolean dot = false;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '.' && !dot) {
				dot = true;
			} else if (c == 'e' || c == 'E') {
				if (pos + 1 < text.length() && (text.charAt(pos + 1) == '-' || text.charAt(pos + 1) == '+')) {
					pos++;
				}
			} else if (c < '0' || c > '9') {
				break;
			}
			pos++;
		}
		// When nothing was consumed, pos is unchanged and 0 comes back, so only hasNext can tell a
		// real 0 from no number.
		return pos > start ? Float.parseFloat(text.substring(start, pos)) : 0f;
	}
}
