package com.brabelia.slutil;

import java.nio.charset.StandardCharsets;

/**
 * The UCS-2 transliterator: two bytes per character, high byte first.
 */
public class UtilTransliteratorForUCS2 extends UtilTransliterator {

	public UtilTransliteratorForUCS2() {
		// UTF-16BE writes no byte-order mark, so the output is bare two-byte pairs, high byte
		// first.
		super(StandardCharsets.UTF_16BE, "UCS2");
	}
}
