/*
 * Base for report output formats. Subclasses implement the abstract writers for headers, footers,
 * page breaks, tables, paired-value tables and row text. This class supplies date formatting that
 * accepts null, the open/closed state and the preview text. checkReportStatus throws
 * IllegalStateException until setReportOpen is called, and again after closeReport. The table,
 * paired-value table and row-text writers come in Start, Entry and End groups.
 */
package com.elratia.common.core.reporting;

import com.elratia.common.core.util.DateTranslator;

import java.io.IOException;
import java.util.Date;

public abstract class AbstractReportWriter {

    public final static int ALIGN_LEFT = 0;
    public final static int ALIGN_CENTER = 1;
    public final static int ALIGN_RIGHT = 2;

    public final static int SIZE_LARGE = 1;
    public final static int SIZE_MEDIUM = 2;
    public final static int SIZE_SMALL = 3;

    /**
     * Starts false, so checkReportStatus throws until setReportOpen is called.
     */
    private boolean reportOpen = false;
    private String previewText = null;

    /**
     * Does nothing while the report is open; the unchecked exception needs no throws clause in
     * callers.
     */
    protected void checkReportStatus() {
        if (!reportOpen) {
            throw new IllegalStateException("The current report is not open.");
        }
    }


    /**
     * A null date gives an empty string and is never passed to DateTranslator; formatTime and
     * formatTimeStamp follow the same rule.
     */
    public String formatDate(final Date date) {
        if (date == null) {
            return "";
        }
        return DateTranslator.formatShortDate(date);
    }


    public String formatTime(final Date time) {
        if (time == null) {
            return "";
        }
        return DateTranslator.formatTime(time);
    }


    public String formatTimeStamp(final Date timeStamp) {
        if (timeStamp == null) {
            return "";
        }
        return DateTranslator.formatDateTime(timeStamp);
    }


    /**
     * Only clears the flag and writes no output; checkReportStatus calls after this throw.
     */
    public void closeReport() {
        reportOpen = false;
    }


    protected void setReportOpen() {
        reportOpen = true;
    }


    /**
     * Null and whitespace-only text both end as null: "  " and "" become null, while " a " is kept
     * untrimmed. So getPreViewText returns either null or text with at least one non-space
     * character.
     */
    public void setPreviewText(final String text) {
        if (text != null && text.trim().length() < 1) {
            // setting to null, not blank space
            previewText = null;
        }
        else {
            previewText = text;
        }
    }


    public String getPreViewText() {
        return previewText;
    }


    public abstract String getFileName();


    public abstract int getCurrentPage();


    public abstract int getNextLine();


    public abstract void writeHeader(String title, ReportSelectionCriteria[] selectionCriteria, String author, String defaultHeader) throws IOException;


    public abstract void writeFooter() throws IOException;


    public abstract void writePageBreak() throws IOException;


    public abstract void writeBlankLines(int numberOfLines) throws IOException;


    public abstract void writeSectionHeading(String string, int sizeMedium, int alignLeft) throws IOException;


    public abstract void writeFormattedLine(String line) throws IOException;


    public abstract void writePairedValueTable_Start() throws IOException;


    public abstract void writePairedValueTable_Start(String subtitle, int indent) throws IOException;


    public abstract void writePairedValueTable_Entry(String label, String value, int[] format) throws IOException;


    public abstract void writePairedValueTable_End() throws IOException;


    public abstract void addInset() throws IOException;


    public abstract void addInset(int amount) throws IOException;


    public abstract void removeInset() throws IOException;


    public abstract void removeInset(int amount) throws IOException;


    public abstract void writeTable_Start(String[] headers, int[] columnSizes, boolean innerTable) throws IOException;


    public abstract void writeTable_Start(String[] headers, int[] columnSizes, String columnSpanHeader, int columnSpanAlignment, boolean innerTable) throws IOException;


    public abstract void writeTable_Entry(ReportField[] fields, boolean autofit) throws IOException;


    public abstract void writeTable_End(boolean autofit) throws IOException;


    public abstract void writeRowText_Start() throws IOException;


    public abstract void writeRowText_Entry(String text) throws IOException;


    public abstract void writeRowText_Entry(String text, int size) throws IOException;


    public abstract void writeRowText_End() throws IOException;
}
