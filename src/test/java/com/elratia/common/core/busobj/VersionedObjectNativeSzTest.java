/*
 * Serialises a GenericSortField that holds a secondary sort and reads it back with a plain
 * ObjectInputStream, once written by a standard ObjectOutputStream and once by a
 * VersionedObjectOutputStream aimed at an older target version. Both tests share the sample
 * builder and the reader, so they differ only in how the bytes were written.
 */
package com.elratia.common.core.busobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.VersionedObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Serialises versioned objects through NativeSz (the nativeSz JNI library reads and writes their
 * private fields), once for a receiver of the same version and once for an older receiver, which
 * goes through the field map.
 */
class VersionedObjectNativeSzTest {

	/**
	 * The secondary sort makes the written graph two objects deep, so the nested sort must survive
	 * serialisation too.
	 */
	private static GenericSortField sample() {
		GenericSortField sort = new GenericSortField(Proxy.SORT_NAME, SortField.SORT_DESCENDING);
		sort.setSecondarySort(new GenericSortField(Proxy.SORT_DESCRIPTION, SortField.SORT_ASCENDING));
		return sort;
	}

	/**
	 * The reader is given no version information in either test, so any difference between the two
	 * cases comes from the writing side.
	 */
	private static Object readBack(ByteArrayOutputStream bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return in.readObject();
		}
	}

	@Test
	void sameVersionRoundTrip() throws Exception {
		GenericSortField sort = sample();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes its buffered block data into bytes, which readBack needs
		// before it reads.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(sort);
		}
		Object copy = readBack(bytes);
		// Without this check, equals would also pass if the same instance came back instead of a
		// deserialised copy.
		assertNotSame(sort, copy);
		assertEquals(sort, copy);
		assertEquals(Proxy.SORT_DESCRIPTION, ((GenericSortField) copy).getSecondarySort().getField());
	}

	@Test
	void olderReceiverGoesThroughTheFieldMap() throws Exception {
		TargetVersionInfo older = new TargetVersionInfo();
		older.setVersion(29, 600);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The target version goes to the stream itself, so each object written through it is
		// encoded for that older receiver.
		try (ObjectOutputStream out = new VersionedObjectOutputStream(bytes, older)) {
			out.writeObject(sample());
		}
		GenericSortField copy = (GenericSortField) readBack(bytes);
		// Fields are compared one by one rather than with equals, so the test names exactly which
		// value the older encoding lost.
		assertEquals(Proxy.SORT_NAME, copy.getField());
		assertEquals(SortField.SORT_DESCENDING, copy.getDirection());
		assertEquals(SortField.SORT_ASCENDING, copy.getSecondarySort().getDirection());
	}
}
