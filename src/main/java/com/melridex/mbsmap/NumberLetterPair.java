/*
 * Package-level pair of a short number and a char, set by the package-private constructor.
 */
package com.melridex.mbsmap;

public class NumberLetterPair {

	short number;
	char letter;

	NumberLetterPair(short number, char letter) {
		
		this.number = number;
		this.letter = letter;
	}
}
