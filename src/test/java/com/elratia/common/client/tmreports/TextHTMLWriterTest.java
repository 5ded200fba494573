/*
 * Writes a one-line report with TextHTMLWriter into a temporary file and checks that the markup
 * characters are escaped in the HTML it produces.
 */
package com.elratia.common.client.tmreports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An HTML text report keeps markup characters of report lines as text.
 */
class TextHTMLWriterTest
{
	@Test
	void reportLineWithMarkupCharactersIsShownAsText(@TempDir File dir) throws Exception
	{
		File file = new File(dir, "report.html");
		TextHTMLWriter writer = new TextHTMLWriter(file);
		// The calls go open, write, close, and the file is read only after closeReport.
		writer.openReport("Disk report");
		writer.write("Used < 80% & free > 20%");
		writer.closeReport();

		String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The characters <, & and > become entities while % is left as it is, and the whole HTML
		// serves as the failure message.
		assertTrue(html.contains("Used &lt; 80% &amp; free &gt; 20%"), html);
	}
}
