/*
 * Writes a DataFilter with one criteria to an XML file through XMLUtil and reads it back, checking
 * the name, field and value, and checking that XMLReflector finds both objects identical. A second
 * test shows that a Date value survives the round trip while a JFreeChart Range value makes
 * loading fail with InvalidClassException. A third shows that a truncated file fails to load with
 * an IOException.
 */
package com.elratia.common.core.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.nio.file.Files;
import java.util.Date;

import org.jfree.data.Range;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes a saved filter to an XML file the way the filter manager and the peers' config files
 * do (XMLReflector through XMLUtil), and reads it back.
 */
class XMLUtilReflectorTest {

	@TempDir
	File dir;

	@Test
	void filterSurvivesFileRoundTrip() throws Exception {
		DataFilter filter = new DataFilter("Attention messages");
		filter.addCriteria(new FilterCriteria("severity", "AT", FilterFieldConstants.OPERATOR_EQUALS));
		File file = new File(dir, "filter.xml");

		XMLUtil.writeObjectToFile(filter, file.getAbsolutePath());
		// The raw text is checked for the filter name, which shows the data really went through
		// the file.
		assertTrue(Files.readString(file.toPath()).contains("Attention messages"));

		DataFilter copy = (DataFilter) XMLUtil.loadObjectFromFile(file.getAbsolutePath());
		assertEquals("Attention messages", copy.getDataFilterName());
		assertEquals("severity", copy.getCriteria(0).getFieldName());
		assertEquals("AT", copy.getCriteria(0).getValue());
		assertTrue(XMLReflector.isIdentical(filter, copy));
	}

	@Test
	void serializedValueOfAnUnknownLibraryClassIsRejected() throws Exception {
		DataFilter filter = new DataFilter("Since");
		// new Date(0) is the epoch, a fixed value that keeps the comparison exact.
		filter.addCriteria(new FilterCriteria("created", new Date(0), FilterFieldConstants.OPERATOR_EQUALS));
		File file = new File(dir, "since.xml");
		XMLUtil.writeObjectToFile(filter, file.getAbsolutePath());
		DataFilter copy = (DataFilter) XMLUtil.loadObjectFromFile(file.getAbsolutePath());
		assertEquals(new Date(0), copy.getCriteria(0).getValue());

		// Same filter and same file, with only the value's class changed; the write succeeds, and
		// it is the read that refuses the Range class.
		filter.getCriteria(0).setValue(new Range(0, 1));
		XMLUtil.writeObjectToFile(filter, file.getAbsolutePath());
		assertThrows(InvalidClassException.class, () -> XMLUtil.loadObjectFromFile(file.getAbsolutePath()));
	}

	@Test
	void brokenFileIsAnIOException() throws Exception {
		File file = new File(dir, "broken.xml");
		// An attribute with no value and no closing tag, so parsing fails partway through.
		Files.writeString(file.toPath(), "<object class=");
		assertThrows(IOException.class, () -> XMLUtil.loadObjectFromFile(file.getAbsolutePath()));
	}
}
