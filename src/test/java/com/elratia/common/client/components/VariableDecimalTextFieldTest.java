package com.elratia.common.client.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The field holds a fixed-point number as a long scaled by its decimal digits.
 */
class VariableDecimalTextFieldTest
{
	@Test
	void keepsEighteenDigitValuesExact()
	{
		VariableDecimalTextField field = new VariableDecimalTextField((short) 18, (short) 2);

		// Eighteen digits exceed the exact range of a double (about 9.0e15), so the value must
		// stay a long.
		field.setValue(123456789012345678L);
		assertEquals(123456789012345678L, field.getValue());

		// A value given with one decimal place is scaled to the field's two, and back.
		field.setValue(12345678901234567L, (short) 1);
		// 12345678901234567 at scale 1 is multiplied by 10 to reach scale 2: 123456789012345670.
		assertEquals(123456789012345670L, field.getValue());
		// Asking at scale 1 divides by 10 again, with nothing lost.
		assertEquals(12345678901234567L, field.getValue((short) 1));
	}
}
