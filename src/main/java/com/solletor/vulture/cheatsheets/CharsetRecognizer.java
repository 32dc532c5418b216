package com.solletor.vulture.cheatsheets;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

/**
 * CharsetRecognizer  abstract base class for all specific charset recognizers.
 * <p/>
 * Each specific charset must implement this interface in order to be able to participate
 * in character set detection.
 */
abstract class CharsetRecognizer {

	/**
	 * Get the IANA name of this charset.
	 *
	 * @return the charset name.
	 */
	abstract String getName();

	/**
	 * Get the ISO language code for this charset.
	 *
	 * @return the language code, or <code>null</code> if the language cannot be determined.
	 */
	public String getLanguage() {
		// Default for recognizers whose charset is not tied to one language. Subclasses that can
		// name a language override this to return its ISO code.
		return null;
	}

	/**
	 * Test the match of this charset with the input text data
	 * which is obtained via the CharsetDetector object.
	 *
	 * @param det The CharsetDetector, which contains the input text
	 *            to be checked for a match with this charset.
	 * @return    A CharsetMatch object containing details of this match,
	 *            confidence Pct and so on
	 */
	abstract CharsetMatch match(CharsetDetector det);
}
