package com.elratia.common.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * NativeSz's field walk and the reading of a field sent as an object (the nativeSz JNI library
 * sets the fields).
 */
class NativeSzTest {

	static class Base {
		int count;
	}

	/** Declares a field of the same name as its superclass, which NativeSz cannot tell apart. */
	static class Derived extends Base {
		int count;
	}

	static class Counter {
		int count;
		Integer boxed;
	}

	@Test
	void aFieldNameSharedWithTheSuperclassIsRejectedEveryTime() {
		// Runs twice, so a second write of the same class must be refused as well.
		for (int i = 0; i < 2; i++) {
			assertThrows(NotSerializableException.class,
					() -> NativeSz.writeObject(new ObjectOutputStream(new ByteArrayOutputStream()), new Derived()));
		}
	}

	@Test
	void aBoxedValueFillsAFieldThatIsPrimitiveHere() throws Exception {
		// No primitive marker in the map, so both values go on the stream as objects.
		Map<String, Object> map = new HashMap<>();
		// 42 is boxed here, but Counter.count is an int, so reading must unbox it into the
		// primitive field.
		map.put("count", 42);
		map.put("boxed", 7);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			NativeSz.writeMapToStream(out, map);
		}

		Counter counter = new Counter();
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			NativeSz.readObject(in, counter);
		}
		assertEquals(42, counter.count);
		// The Integer field keeps the boxed value as is.
		assertEquals(Integer.valueOf(7), counter.boxed);
	}
}
