/*
 * Wraps report lines in a minimal HTML page so a browser shows them as fixed-layout text.
 * openReport writes the head, a page-break style rule and an opening pre element. write escapes
 * each line and appends it. closeReport writes the closing pre, body and html tags, then flushes
 * and closes the file, so it must come after all other writes.
 */
package com.elratia.common.client.tmreports;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes report lines as preformatted text into an HTML file.
 */
public class TextHTMLWriter extends GenericWriter {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TextHTMLWriter.class);
    public static final String EOL = System.getProperty("line.separator");
    private String fileName = null;
    private FileWriter fw = null;

    public TextHTMLWriter(File fileName) {

        super();
        fw = super.openFile(fileName);
        if (fileName != null) {
            this.fileName = fileName.getAbsolutePath();
        }
    }

    @Override
    public void openReport(String title) {
        putData("<html>");
        putData("<header>");
        if (title != null) {
            putData("<title>" + escapeHtml(title) + "</title>");
        }
        putData("<style>");
        putData("p.pagebreak {page-break-before:always;}");
        putData("</style>");
        putData("</header>");
        putData("<body>");
        // Needed so text carriage control and spacing is maintained
        putData("<pre>");
    }

    @Override
    public void pageBreak() {
        // The paragraph carries the pagebreak class defined in openReport, whose rule asks the
        // browser to start a new printed page before it.
        putData("<p class=\"pagebreak\">");
    }

    @Override
    public void write(String line) {
        // A null line is passed through unescaped, and the string concatenation in putData writes
        // it as the text null.
        putData(line != null ? escapeHtml(line) : line);
    }


    @Override
    public void closeReport() {
        if (fw != null) {
            // End of pre tag
            putData("</pre>");
            putData("</body>");
            putData("</html>");
            try {
                fw.flush();
                fw.close();
            } catch (Exception e) {
                throw new RuntimeException(rbh.getMsg("file_close_error"), e);
            }
        }
    }

    private void putData(String s) {
        try {
            fw.write(s + EOL);
        } catch (IOException ioe) {
            throw new RuntimeException(rbh.getMsg("file_put_error"), ioe);
        }
    }

    // Escapes markup characters so text is shown literally
    private static String escapeHtml(String s) {
        // The ampersand is replaced first; otherwise the entities produced for the later
        // characters would be escaped again, so < would end up as &amp;lt; instead of &lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String getFileName() {
        return (this.fileName);
    }

    @Override
    public boolean pageBreakSupported() {
        return false;
    }

    @Override
    public int setPageWidth(int pageWidth, int currentPageSize) {
        return -1;
    }
}
