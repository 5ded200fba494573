/*
 * Writes report output as plain text. Each line from write goes to the file followed by the
 * platform line separator, and a page break is a form-feed character on its own line. closeReport
 * flushes and closes the writer obtained from the inherited openFile, so writes belong between
 * construction and closeReport. Any IOException is rethrown unchecked with a localized message.
 */
package com.elratia.common.client.tmreports;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes report lines to a plain text file.
 */
public class TextFileWriter extends GenericWriter {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TextFileWriter.class);
    public static final String EOL = System.getProperty("line.separator");
    private String fileName = null;
    private FileWriter fw = null;

    public TextFileWriter(File fileName) {

        super();
        fw = super.openFile(fileName);
        // The absolute path is recorded only when a File was given; otherwise getFileName returns
        // null.
        if (fileName != null) {
            this.fileName = fileName.getAbsolutePath();
        }
    }

    @Override
    public void openReport(String title) {
        // intentionally blank
    }

    @Override
    public void pageBreak() {
        try {
            fw.write('\f' + EOL);
        } catch (IOException ioe) {
            throw new RuntimeException(rbh.getMsg("file_put_error"), ioe);
        }
    }

    @Override
    public void write(String line) {
        putData(line);
    }


    @Override
    public void closeReport() {
        if (fw != null) {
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

    @Override
    public String getFileName() {
        return (this.fileName);
    }

    @Override
    public boolean pageBreakSupported() {
        return true;
    }

    /**
     * Plain text has no font to rescale, so no width adjustment is made and -1 is returned instead
     * of a recalculated page size.
     */
    @Override
    public int setPageWidth(int pageWidth, int currentPageSize) {
        return -1;
    }
}
