/*
 * Builds three translation records that differ from the first in only one of the two translation
 * library fields. It checks that each differs from the first, so equals must compare both fields.
 */
package com.elratia.network.core.busobj;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/**
 * Two translation records that name different translation libraries are different records.
 */
class ProductRecordTranslationTest {

	@Test
	void translationLibrariesTellRecordsApart() {
		ProductRecordTranslation a = new ProductRecordTranslation();
		a.setLibXlateDbFile("LIBA");
		a.setLibXlateTransFile("LIBA");
		ProductRecordTranslation b = new ProductRecordTranslation();
		b.setLibXlateDbFile("LIBB");
		b.setLibXlateTransFile("LIBA");
		ProductRecordTranslation c = new ProductRecordTranslation();
		c.setLibXlateDbFile("LIBA");
		c.setLibXlateTransFile("LIBB");

		assertNotEquals(a, b);
		assertNotEquals(a, c);
	}
}
