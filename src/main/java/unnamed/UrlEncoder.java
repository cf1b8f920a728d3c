/*
 * Converts a string to application/x-www-form-urlencoded text. Letters, digits and - _ . * are
 * kept, a space becomes '+', and every other character is encoded through an OutputStreamWriter in
 * the platform default encoding. Each resulting byte is written as % followed by two lowercase hex
 * digits. When nothing was changed, the original string instance is returned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Encodes strings in application/x-www-form-urlencoded form.
 */
public final class UrlEncoder {
	private UrlEncoder(){
		
	}

	/**
	 * Indexed by char value; only entries set below are copied through, and all other characters
	 * are encoded.
	 */
	public final static boolean[] unreservedChars = new boolean[256];
	static {
		for (int i = 'a'; i <= 'z'; i++) {
			unreservedChars[i] = true;
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			unreservedChars[i] = true;
		}
		for (int i = '0'; i <= '9'; i++) {
			unreservedChars[i] = true;
		}
	
		unreservedChars[' '] = true;
		unreservedChars['-'] = true;
		unreservedChars['_'] = true;
		unreservedChars['.'] = true;
		unreservedChars['*'] = true;
	}
	
	public static String encode(String s) {
		StringBuffer buf = new StringBuffer(s.length());
		ByteArrayOutputStream bout = new ByteArrayOutputStream(10);
		OutputStreamWriter out = new OutputStreamWriter(bout);
		boolean replaced = false, needToChange = false;
		
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			
			// The c < 256 test keeps the table index in range.
			if (c < 256 && unreservedChars[c]) {
				if (c == ' ') {
					c = '+';
					replaced = true;
				}
				buf.append(c);
				needToChange = true;
			} else {
				try {
					if (needToChange) {
						out = new OutputStreamWriter(bout);
						needToChange = false;
					}
					out.write(c);
					// A high surrogate followed by a low surrogate is written as a pair, so both
					// are encoded as one character.
					if (c >= 0xD800 && c <= 0xDBFF) {
						if (i+1 < s.length()) {
							int d = s.charAt(i+1);
							if (d >= 0xDC00 && d <= 0xDFFF) {
								out.write(d);
								i++;
							}
						}
					}
					out.flush();
				} catch(IOException e) {
					// If writing fails, the character is dropped and encoding continues with the
					// next one.
					bout.reset();
					continue;
				}
				byte[] ba = bout.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					buf.append('%');
					// The mask handles negative bytes: a byte of 0xC3 gives digits 12 and 3, so
					// "%c3".
					buf.append(forDigit((ba[j] >> 4) & 0xF, 16));
					buf.append(forDigit(ba[j] & 0xF, 16));
				}
				bout.reset();
				replaced = true;
			}
		}
		
		return replaced ? buf.toString(): s;
	}

	// Lowercase digit for the given radix, or '\0' when out of range.
	private static char forDigit(int digit, int radix) {
		// Returns '\0' when the digit is outside 0..radix-1 or the radix is outside 2..36.
		if (digit < radix && digit >= 0) {
			if (radix >= 2 && radix <= 36) {
				if (digit < 10)
					return (char) ('0' + digit);
				return (char) ('a' - 10 + digit);
			}
			return '\0';
		}
		return '\0';
	}
}
