package com.elratia.common.client.tmreports;

import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.IOException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report writer implementation that writes text files using a
 * GenericWriter implementation. It will handle automatically
 * writing page breaks based on report options.
 */
public class TextReportWriter extends AbstractReportWriter {
    /**
     * Localized texts for page labels, headings and every error message thrown below come from
     * this handler.
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TextReportWriter.class);
    private static final Logger logger = LogManager.getLogger(TextReportWriter.class);
    /**
     * Widest a single column may occupy; larger requested sizes are clamped to this in width and
     * layout.
     */
    private static final int MAX_COL_SIZE = 50;
    /**
     * Lower bound for cpr, so the date, title, system name and page number in the header always
     * have room.
     */
    private static final int MIN_REPORT_WIDTH = 120;

    private GenericWriter writer = null;
    private String fileName = null;

    private TMReportOptions reportOptions = null;

    /**
     * Stays 0 until setReportWidth runs, and writeHeader uses that 0 to detect a missing width.
     */
    private int cpr = 0; // Characters Per Row
    private final int PADDING = 2;

    /**
     * When page breaks are active, write throws once this many lines are on the page, so overflow
     * checks must break before this.
     */
    private int maxLines = 68; // Maximum lines to write before a page break
    /**
     * Kept at maxLines - 2 so a page break plus the repeated headers still fit before the hard
     * limit.
     */
    private int overFlowLine = 64; // Line number where the next 'block' of information should overflow
    private int currentInset = 0;

    private int pageNumber = 1;
    private int linesPrinted = 0;

    private String reportTitle = null;
    private ReportSelectionCriteria[] reportFilters = null;
    private String reportSysName = null;
    private String reportPgmName = null;
    private Date runDate = null;

    private boolean activePVTable = false;
    private String pvHeader = null;
    private int pvHeaderSize = 3;

    private boolean activeTable = false;
    private String tableHeader = null;
    private int tableHeaderSize = 3;
    private String[] tableColumns = null;
    private int[] tableColumnSizes = null;

    /**
     * Extra spaces added in front of inner table lines, on top of currentInset.
     */
    private int itInset = 2; // Inner Table Inset

    private boolean activeInnerTable = false;
    private String innerTableHeader = null;
    private int innerTableHeaderSize = 3;
    private String[] innerTableColumns = null;
    private int[] innerTableColumnSizes = null;

    private boolean activeRowText = false;

    /**
     * The methods in this class should be called in the following order:
     * 1) setReportWidth - should be called before writeHeader(), if not called
     * an exception will be thrown when writeHeader is called
     * 2) writeHeader
     * 3) write statements
     * 4) writeFooter - should be called if writeHeader is called
     * 5) closeReport() - must always be called at the end to close the report file
     *
     * @param genericWriter
     * @param options
     */
    public TextReportWriter(GenericWriter genericWriter, TMReportOptions options) {
        // Marks the report open before anything is written, since write checks the report status
        // on every line.
        super.setReportOpen();

        fileName = genericWriter.getFileName();
        reportOptions = options;
        // Page sizes of 5 or less are ignored, leaving the 68/64 defaults, because the header
        // alone would fill such a page.
        if(reportOptions.getPageSize() > 5) {
            maxLines = reportOptions.getPageSize();
            overFlowLine = maxLines - 2;
        }

        writer = genericWriter;
        writer.openReport(reportOptions.getReportName());
    }

    public void setFitToWidth() {
        // The writer may return a different line count for the fitted width; -1 means it made no
        // change.
        int newSize = writer.setPageWidth(cpr, maxLines);
        if(newSize != -1 && newSize != maxLines) {
            reportOptions.setPageSize(newSize);
            maxLines = newSize;
            // Keeps the overflow line two below the new page length, as in the constructor.
            overFlowLine = maxLines - 2;
        }
    }

    /**
     * Sets the report width and adds in padding between tables
     * and columns.  This needs to be set prior to writing the
     * header as the header is centered within the width specified.
     * The width is never less than 120 characters and each column
     * counts at most 50 characters.
     *
     * @param columnSizes
     * @param innerTable
     */
    public void setReportWidth(int[] columnSizes, boolean innerTable) {
        // Each column counts its size plus PADDING, with size clamped to MAX_COL_SIZE. For example
        // {10, 60} gives 12 + 52 = 64, which is then raised to 120.
        int width = 0;
        int padding = PADDING;

        // Inner tables start itInset further right, so that offset counts toward the width.
        if(innerTable) width = itInset;

        for(int i = 0; i < columnSizes.length; i++) {
            if(columnSizes[i] > MAX_COL_SIZE)
                width += MAX_COL_SIZE + padding;
            else
                width += columnSizes[i] + padding;
        }

        // cpr only ever grows, so calling this once per table leaves the width of the widest
        // table.
        if(width > cpr) cpr = width;

        if(cpr < MIN_REPORT_WIDTH) cpr = MIN_REPORT_WIDTH;
    }

    @Override
    public void closeReport() {
        // A failure while closing is rethrown unchecked, and the superclass close is then skipped.
        if(writer != null)
            try { writer.closeReport(); }
            catch (Exception ex) { throw new RuntimeException(rbh.getText("error_closing_text_report_writer"), ex); }

        super.closeReport();
    }

    /**
     * Returns the current page number of the report
     *
     * @return An int representing the current report page
     */
    public int getCurrentPage() {
        return pageNumber;
    }

    /**
     * Returns the next line number that will be printed.
     *
     * @return The next line number that will be printed
     */
    public int getNextLine() {
        return linesPrinted + 1;
    }

    /*
     * Methods for writing the report contents.
     */
    /**
     * Writes the report header, including the Criteria...
     *
     * @param title The name of the report
     * @param filters The selection criteria to list, may be null
     * @param systemName The system name to include in the header.
     * @param pgmName The program name to include in the header, may be null
     * @throws IOException
     */
    @Override
    public void writeHeader(String title, ReportSelectionCriteria[] filters, String systemName, String pgmName) throws IOException {
        // The header layout uses fixed offsets from cpr, so a width must be known first.
        if(cpr == 0)
            throw new RuntimeException(rbh.getText("report_width_has_not_been_set"));

        // The run time is captured once and reused by every page header written after a page
        // break.
        runDate = new Date(System.currentTimeMillis());
        reportTitle = title;
        reportFilters = filters;
        reportSysName = systemName;
        reportPgmName = pgmName;

        writeHeader_internal();
    }

    /**
     * Rewrites the whole header from stored fields, so it can be repeated on each new page with
     * only the page number changed.
     */
    private void writeHeader_internal() throws IOException {
        String pageText = rbh.getText("page"); // Page

        String date = DateTranslator.formatShortDate(runDate);
        String time = DateTranslator.formatTime(runDate);

        // With preview text, a boxed banner is written first: a full row of asterisks, the
        // centered text with three asterisks at each edge, then asterisks again.
        if(getPreViewText() != null) {
            write("");

            StringBuffer fullLine = new StringBuffer(cpr);
            for(int i = 0; i < cpr; i++) fullLine.append("*");
            write(fullLine.toString());

            StringBuffer sb = getEmptyLine(cpr);
            sb = alignCenterInSB(sb, getPreViewText());

            // These overwrite the edge characters after centering, so preview text long enough to
            // reach the edges loses its first and last three characters.
            sb.replace(0, 3, "***");
            sb.replace(cpr - 3, cpr, "***");
            write(Convert.trimR(sb.toString()));

            write(fullLine.toString());
            write("");
        }

        StringBuffer sb = getEmptyLine(cpr);
        // Date at column 2 and the title centered; the title is placed after the date, so a long
        // title can overwrite it.
        sb.replace(2, 2 + date.length(), date);
        sb = alignCenterInSB(sb, reportTitle);
        if(reportPgmName == null || reportPgmName.length() == 0) {
            // Without a program name the system name takes the slot 13 from the right edge;
            // otherwise it moves to 24 from the edge and the program name takes the 13 slot.
            sb.replace(cpr - 13, cpr - 13 + reportSysName.length(), reportSysName);
        } else {
            sb.replace(cpr - 24, cpr - 24 + reportSysName.length(), reportSysName);
            sb.replace(cpr - 13, cpr - 13 + reportPgmName.length(), reportPgmName);
        }
        write(Convert.trimR(sb.toString()));

        sb = getEmptyLine(cpr);
        sb.replace(2, 2 + time.length(), time);
        // The page label starts 13 from the right edge and the number is right-aligned in the last
        // 5 columns. With cpr 120 the number ends at column 119.
        sb = insertIntoSBLocation(sb, pageText, cpr - 13, pageText.length(), 0);
        sb = insertIntoSBLocation(sb, String.valueOf(pageNumber), cpr - 5, 5, 2);
        write(Convert.trimR(sb.toString()));

        write("");

        if(reportFilters != null && reportFilters.length > 0) {
            writeSectionHeading(rbh.getMsg("selection_criteria"), 0, 3);

            int labelSize = 0;
            int valueSize = 0;

            for(int i = 0; i < reportFilters.length; i++) {
                if(reportFilters[i].getLabel().length() > labelSize) labelSize = reportFilters[i].getLabel().length();
                if(reportFilters[i].getValue().length() > valueSize) valueSize = reportFilters[i].getValue().length();
            }

            int pos1 = 2;

            // The label column is between 30 and 50 wide. With short labels the values start at 2
            // + 30 + 2 = 34.
            if(labelSize > MAX_COL_SIZE)
                labelSize = MAX_COL_SIZE;
            else if(labelSize < 30)
                labelSize = 30;

            int pos2 = pos1 + labelSize + PADDING;

            int maxLen = pos2 + valueSize;

            for(int i = 0; i < reportFilters.length; i++) {
                StringBuffer fsb = getEmptyLine(cpr - currentInset);

                String label = addColon(reportFilters[i].getLabel());
                fsb = insertIntoSBLocation(fsb, label, pos1, labelSize, 0);

                // The value width passed is pos2 + valueSize, wider than the longest value, so
                // values are not truncated here.
                fsb = insertIntoSBLocation(fsb, reportFilters[i].getValue(), pos2, maxLen, 0);

                write(getInsetString() + Convert.trimR(fsb.toString()));
            }

            write("");
        }
    }

    /**
     * Writes the report footer.  This should be called just before the
     * the closeReport call.
     *
     * @throws IOException
     */
    @Override
    public void writeFooter() throws IOException {
        StringBuffer sb = getEmptyLine(cpr);

        // The end-of-report text is centered across the full width (align 1).
        String eorText = rbh.getMsg("end_of_report");
        int position = 0;
        int maxLen = cpr;
        insertIntoSBLocation(sb, eorText, position, maxLen, 1);

        write(sb.toString());
    }

    /**
     * Writes a page break and prints the headers. If the report options
     * are set to not include page breaks then nothing will happen on
     * a call to this method.
     *
     * @throws IOException
     */
    public void writePageBreak() throws IOException {
        try {
            // With page breaks off or unsupported by the writer, this does nothing, and counters
            // and page number stay unchanged.
            if(reportOptions.isIncludePageBreak() && writer.pageBreakSupported()) {
                writer.pageBreak();
                pageNumber++;
                // The counter is reset before the header is rewritten, so the header lines count
                // against the new page.
                linesPrinted = 0;
                writeHeader_internal();
            }
        } catch(Exception ex) {
            // Any failure, including IOException from the header rewrite, surfaces as an unchecked
            // exception.
            throw new RuntimeException(rbh.getText("error_writing_page_break"), ex);
        }
    }

    /**
     * Writes blank lines. If the report is set to provide page
     * breaks and the page is full, a page break is written in
     * place of the blank line.
     *
     * @param lines The number of blank lines to write.
     * @throws IOException
     */
    @Override
    public void writeBlankLines(int lines) throws IOException {
        for(int i = 0; i < lines; i++) {
            // A blank line that would start the overflow region becomes a page break instead, so
            // no page ends or starts with a stray blank.
            if(isPageFull())
                writePageBreak();
            else
                write("");
        }
    }

    /**
     * Writes a section heading. A size of 1 writes the heading in
     * upper case.
     *
     * @param text
     * @param alignment
     * @param size
     * @throws java.io.IOException
     */
    public void writeSectionHeading(String text, int alignment, int size) throws IOException {
        // Uses the earlier almost-full test so a heading is not left alone at the bottom of a
        // page.
        if(isPageAlmostFull()) writePageBreak();

        String textOut = text;
        StringBuffer sb = getEmptyLine(cpr - currentInset);

        // Only size 1 changes the text; every other size writes it as given.
        switch(size) {
            case 1: textOut = text.toUpperCase(); break;
            default: break;
        }

        // 1 centers, 2 right-aligns; any other value left-aligns within the inset line.
        switch(alignment) {
            case 1: sb = alignCenterInSB(sb, textOut); break;
            case 2: sb = alignRightInSB(sb, textOut); break;
            default: sb = alignLeftInSB(sb, textOut); break;
        }

        write(getInsetString() + Convert.trimR(sb.toString()));
    }

    @Override
    public void writeFormattedLine(String text) throws IOException {
        if(isPageFull()) writePageBreak();

        StringBuffer sb = getEmptyLine(cpr - currentInset);
        sb = alignLeftInSB(sb, text);
        write(getInsetString() + Convert.trimR(sb.toString()));
    }

    /*
     * Methods for writing a paired value  (key-value pair) tables
     */
    @Override
    public void writePairedValueTable_Start() throws IOException {
        if(activePVTable)
            throw new RuntimeException(rbh.getText("a_paired_value_table_is_already_active"));

        if(isPageAlmostFull()) writePageBreak();

        startPairedValueTable();
    }

    @Override
    public void writePairedValueTable_Start(String header, int size) throws IOException {
        if(activePVTable)
            throw new RuntimeException(rbh.getText("a_paired_value_table_is_already_active"));

        if(isPageAlmostFull()) writePageBreak();

        writeSectionHeading(header, 0, size);

        startPairedValueTable();

        // Stored so entries can repeat the heading after a page break; the no-header overload
        // leaves pvHeader as it was.
        pvHeader = header;
        pvHeaderSize = size;
    }

    private void startPairedValueTable() throws IOException {
        activePVTable = true;
    }

    @Override
    public void writePairedValueTable_Entry(String label, String value, int[] sizes) throws IOException {
        if(!activePVTable)
            throw new RuntimeException(rbh.getText("a_paired_value_table_must_be_active"));

        // sizes[0] is the label width and sizes[1] the value width.
        if(sizes == null || sizes.length != 2)
            throw new RuntimeException(rbh.getText("a_size_array_with_2_values_must_be_provided"));

        if(isPageFull()) {
            writePageBreak();
            // After a page break the table heading is repeated before the next entry.
            if(pvHeader != null) {
                writeSectionHeading(pvHeader, 0, pvHeaderSize);
            }
        }

        int pos1 = 2;
        // The value column starts after the label width plus PADDING. For example, label size 20
        // puts values at 2 + 20 + 2 = 24.
        int pos2 = pos1 + sizes[0] + PADDING;

        StringBuffer sb = getEmptyLine(cpr - currentInset);

        sb = insertIntoSBLocation(sb, addColon(label), pos1, sizes[0], 0);
        sb = insertIntoSBLocation(sb, value, pos2, sizes[1], 0);

        write(getInsetString() + Convert.trimR(sb.toString()));
    }

    @Override
    public void writePairedValueTable_End() throws IOException {
        if(!activePVTable) {
            // Ending with no active table only logs and writes nothing.
            logger.debug("WARNING: A paired value table must be active for ending.");
            return;
        }

        write("");
        activePVTable = false;
        pvHeader = null;
    }

    /*
     * Methods for managing the inset
     */
    public void addInset() throws IOException {
        addInset(1);
    }

    public void addInset(int inset) throws IOException {
        currentInset += inset;
    }

    public void removeInset() throws IOException {
        removeInset(1);
    }

    public void removeInset(int inset) throws IOException {
        // Removing more inset than exists resets to zero instead of going negative.
        if(currentInset < 1) {
            logger.debug("WARNING: There is not inset to remove.");
            currentInset = 0;
            return;
        }

        if(inset > currentInset) {
            logger.debug("WARNING: There is less inset than requested to be remove.");
            currentInset = 0;
            return;
        }

        currentInset -= inset;
    }

    /**
     * Returns a string of spaces for the current inset level.
     *
     * @return A String of spaces for the current inset level.
     */
    private String getInsetString() {
        return getInsetString(0);
    }

    private String getInsetString(int additional) {
        int len = currentInset + additional;
        if(len > 0)
            return getEmptyLine(len).toString();
        else
            return "";
    }

    /**
     * Tables should not be nested. An inner table can be provided by creating a new
     * entry within the table. Then the text provided for the entry will be printed
     * at this level and the inner table data will be inset.
     *
     * Only a limited number of columns should be provided as there is only so much
     * space available. (A good rule of thumb is no more than 13).
     *
     * Only one level of inner tables is supported.
     *
     * For each column provided, a size must be provided in an array of the
     * same length.
     *
     * Each column has a maximum size of 50 chars; a column heading that is longer
     * than its size will be broken at a word boundary.
     *
     * @param columns
     * @param columnSizes
     * @param header
     * @param size
     * @param innerTable
     * @throws java.io.IOException
     */
    public void writeTable_Start(String[] columns, int[] columnSizes, String header, int size, boolean innerTable) throws IOException {
        // Fails before anything is written if the nesting rules are broken.
        validateTable(innerTable);

        if(isPageAlmostFull()) writePageBreak();

        writeSectionHeading(header, 0, size);

        if(innerTable) {
            innerTableHeader = header;
            innerTableHeaderSize = size;

            // The inner table is flagged active only after its headings are written. A failure
            // inside startTable leaves the flag unset.
            startTable(columns, columnSizes, innerTable);

            activeInnerTable = true;
        } else {
            tableHeader = header;
            tableHeaderSize = size;

            startTable(columns, columnSizes, innerTable);
            activeTable = true;
        }
    }

    /**
     * Tables should not be nested. An inner table can be provided by creating a
     * new entry within the table. Then the text provided for the entry will be
     * printed at this level and the inner table data will be inset.
     *
     * Only a limited number of columns should be provided as there is only so
     * much space available. (A good rule of thumb is no more than 13).
     *
     * Only one level of inner tables is supported.
     *
     * For each column provided, a size must be provided in an array of the
     * same length.
     *
     * Each column has a maximum size of 50 chars; a column heading that is longer
     * than its size will be broken at a word boundary.
     *
     * @param columns
     * @param columnSizes
     * @param innerTable
     * @throws java.io.IOException
     */
    @Override
    public void writeTable_Start(String[] columns, int[] columnSizes, boolean innerTable) throws IOException {
        validateTable(innerTable);

        if(isPageAlmostFull()) writePageBreak();

        if(innerTable) {
            innerTableHeader = null;
            // Clears any heading from an earlier table so a page break does not repeat an old one.
            innerTableHeaderSize = 3;

            startTable(columns, columnSizes, innerTable);
            activeInnerTable = true;
        } else {
            tableHeader = null;
            tableHeaderSize = 3;

            startTable(columns, columnSizes, innerTable);
            activeTable = true;
        }
    }

    /**
     * An inner table needs an active outer table and no active inner one; an outer table needs no
     * active outer table.
     */
    private void validateTable(boolean innerTable) {
        if(innerTable) {
            if(activeInnerTable)
                throw new RuntimeException(rbh.getText("an_inner_table_is_already_active"));

            if(!activeTable)
                throw new RuntimeException(rbh.getText("a_table_must_be_active_when_starting_an_inner_table"));
        } else {
            if(activeTable)
                throw new RuntimeException(rbh.getText("a_table_is_already_active"));
        }
    }

    private void startTable(String[] columns, int[] columnSizes, boolean innerTable) throws IOException {
        if(columns.length < 1)
            throw new RuntimeException(rbh.getText("no_columns_defined_for_the_table_heading"));

        if(columnSizes.length != columns.length)
            throw new RuntimeException(rbh.getMsg("number_of_column_sizes_does_not_match", new Integer(columnSizes.length), new Integer(columns.length)));

        int rowWidth = 0;

        int xtraInset = 0;
        if(innerTable) xtraInset = itInset;

        // Width left for this table after the current inset and, for inner tables, itInset.
        int available = cpr - (currentInset + xtraInset);

        // rowWidth is never raised above 0 in this method.
        if(rowWidth > available)
            throw new RuntimeException(rbh.getMsg("the_row_exceeds", new Integer(rowWidth), new Integer(available)));

        StringBuffer heading1 = getEmptyLine(available);
        StringBuffer heading2 = getEmptyLine(available);
        StringBuffer headingUL = getEmptyLine(available);

        String[] ch1 = new String[columns.length];
        String[] ch2 = new String[columns.length];

        boolean needsTwoLines = false;

        // A heading longer than its column is split at the space nearest its middle. For example
        // "Total Job Count" (length 15, middle 7, spaces at 5 and 9) ties and keeps the earlier
        // space, giving "Total" over "Job Count".
        for(int i = 0; i < columns.length; i ++) {
            if(columns[i].length() > columnSizes[i]) {
                // Split the heading at the space closest to its middle
                String wrk = columns[i].trim();

                int middleIndex = wrk.length()/2;
                int nextSpace = wrk.indexOf(" ");
                int breakPos = -1;

                while(nextSpace > -1) {
                    if(nextSpace == middleIndex) {
                        breakPos = middleIndex;
                        break;
                    } else if(nextSpace <= middleIndex) {
                        breakPos = nextSpace;
                        nextSpace = wrk.indexOf(" ", nextSpace + 1);
                    } else {
                        // The later space wins only when it is strictly nearer the middle than the
                        // last space before it.
                        if(middleIndex - breakPos > nextSpace - middleIndex)
                            breakPos = nextSpace;

                        break;
                    }
                }

                if(breakPos > -1) {
                    ch1[i] = wrk.substring(0, breakPos).trim();
                    ch2[i] = wrk.substring(breakPos).trim();
                    needsTwoLines = true;
                } else {
                    // Without a space the whole heading stays on the lower line and is truncated
                    // to the column width when inserted.
                    ch1[i] = "";
                    ch2[i] = wrk;
                }
            } else {
                ch1[i] = "";
                ch2[i] = columns[i];
            }
        }

        int position = 0;
        int workColSize = 0;

        // Headings are centered in each clamped column, and columns are separated by PADDING,
        // matching the entry layout.
        for(int i = 0; i < columns.length; i ++) {
            workColSize = columnSizes[i];
            if(workColSize > MAX_COL_SIZE) workColSize = MAX_COL_SIZE;

            heading1 = insertIntoSBLocation(heading1, ch1[i], position, workColSize, 1);
            heading2 = insertIntoSBLocation(heading2, ch2[i], position, workColSize, 1);
            headingUL = insertIntoSBLocation(headingUL, getUnderline(workColSize), position, workColSize, 0);

            position = position + PADDING + workColSize;
        }

        // The upper heading line is written only when at least one heading was split.
        if(needsTwoLines) {
            write(getInsetString(xtraInset) + Convert.trimR(heading1.toString()));
        }

        write(getInsetString(xtraInset) + Convert.trimR(heading2.toString()));
        write(getInsetString(xtraInset) + Convert.trimR(headingUL.toString()));

        // Columns and sizes are kept so the headings can be rewritten after a page break.
        if(innerTable) {
            innerTableColumnSizes = columnSizes;
            innerTableColumns = columns;
        } else {
            tableColumnSizes = columnSizes;
            tableColumns = columns;
        }
    }

    /**
     * Repeats the headings of the table being written on the new page: the inner table's if one is
     * active, otherwise the outer one.
     */
    private void rewriteTableHeading() throws IOException {
        if(activeInnerTable) {
            if(innerTableHeader != null) {
                writeSectionHeading(innerTableHeader, 0, innerTableHeaderSize);
            }

            startTable(innerTableColumns, innerTableColumnSizes, true);

        } else {
            if(tableHeader != null) {
                writeSectionHeading(tableHeader, 0, tableHeaderSize);
            }

            startTable(tableColumns, tableColumnSizes, false);
        }

    }

    /**
     * Fields must match up to the columns defined. Values longer than
     * their column are wrapped onto following lines.
     *
     * @param fields
     * @param innerTable
     * @throws java.io.IOException
     */
    @Override
    public void writeTable_Entry(ReportField[] fields, boolean innerTable) throws IOException {
        if(fields == null || fields.length < 1)
            throw new RuntimeException(rbh.getText("no_fields_for_the_table_row"));

        if(innerTable) {
            if(!activeInnerTable)
                throw new RuntimeException(rbh.getText("an_inner_table_is_not_currently_started"));

            if(fields.length != innerTableColumnSizes.length)
                throw new RuntimeException(rbh.getMsg("the_number_of_fields_inner_table", new Integer(fields.length), new Integer(innerTableColumnSizes.length)));
        } else {
            if(!activeTable)
                throw new RuntimeException(rbh.getText("a_table_is_not_currently_started"));

            if(fields.length != tableColumnSizes.length)
                throw new RuntimeException(rbh.getMsg("the_number_of_fields_table", new Integer(fields.length), new Integer(tableColumnSizes.length)));
        }

        // Each loop pass writes one physical line; long values continue on later passes until
        // every field is used up.
        boolean multiLines = true;
        boolean firstPass = true;
        int[]fieldPos = new int[fields.length];

        boolean dataToWrite = false;

        while(multiLines) {
            multiLines = false;
            dataToWrite = false;

            // Checked on every pass, so a wrapped row can be split across pages with the column
            // headings repeated.
            if(writer.pageBreakSupported() && isPageFull()) {
              writePageBreak();
              rewriteTableHeading();
            }

            int lineLen = cpr - currentInset;

            if(innerTable) lineLen -= itInset;

            StringBuffer tl = getEmptyLine(lineLen);
            int position = 0;

            for(int i = 0; i < fields.length; i++) {
                int size = 0;

                if(innerTable)
                    size = innerTableColumnSizes[i];
                else
                    size = tableColumnSizes[i];

                if(size > MAX_COL_SIZE) size = MAX_COL_SIZE;

                // Wrapping follows the trimmed length, while the text written is the untrimmed
                // value from fieldPos on.
                if(fields[i].getValue().trim().length() > size) {
                    if(firstPass) {
                        multiLines = true;
                        fieldPos[i] = 1;
                    } else if(fieldPos[i] < fields[i].getValue().trim().length()) {
                        multiLines = true;
                        // Continuation lines hold size - 1 characters starting one column in. For
                        // example, size 10 and a 25 character value give chars 0-9, then 10-18,
                        // then 19-24.
                        fieldPos[i] = fieldPos[i] + (size -1);
                    }
                }

                if(firstPass) {
                    dataToWrite = true;
                    tl = insertIntoSBLocation(tl, fields[i].getValue(), position, size, fields[i].getAlignment());
                } else if(fieldPos[i] > 0 && fieldPos[i] < fields[i].getValue().trim().length()) {
                    dataToWrite = true;
                    String s = fields[i].getValue().substring(fieldPos[i]);
                    tl = insertIntoSBLocation(tl, s, position + 1, size -1, fields[i].getAlignment());
                }

                position = position + PADDING + size;
            }

            // The last pass often has nothing left to write, and it produces no line.
            if(dataToWrite) {
                if(innerTable)
                    write(getInsetString(itInset) + Convert.trimR(tl.toString()));
                else
                    write(getInsetString() + Convert.trimR(tl.toString()));
            }

            firstPass = false;
        }
    }

    @Override
    public void writeTable_End(boolean innerTable) throws IOException {
        if(innerTable) {
            if(!activeInnerTable)
                throw new RuntimeException(rbh.getText("an_inner_table_is_not_active_to_be_ended"));

            // Ending an inner table writes no blank line; only the outer table end does.
            activeInnerTable = false;

            innerTableHeader = null;
            innerTableColumns = null;
            innerTableColumnSizes = null;


        } else {
            // The outer table cannot end while an inner table is still open.
            if(activeInnerTable)
                throw new RuntimeException(rbh.getText("an_inner_table_is_active"));

            if(!activeTable) {
                logger.debug("WARNING: A table is not active to be ended.");
                return;
            }

            if(isPageAlmostFull()) writePageBreak();

            write("");

            activeTable = false;
            tableHeader = null;
            tableColumns = null;
            tableColumnSizes = null;
        }
    }

    public void writeRowText_Start() throws IOException {
        if(!activeTable)
            throw new RuntimeException(rbh.getText("an_table_must_be_active_to_start_row_text"));

        if(activeRowText)
            throw new RuntimeException(rbh.getText("row_text_is_already_active"));

        activeRowText = true;
    }

    public void writeRowText_Entry(String entry) throws IOException {
        if(!activeRowText)
            throw new RuntimeException(rbh.getText("row_text_is_not_active"));

        if(isPageFull()) {
            writePageBreak();
            rewriteTableHeading();
        }

        StringBuffer sb = getEmptyLine(cpr - currentInset);
        sb = alignLeftInSB(sb, entry);
        write(getInsetString() + Convert.trimR(sb.toString()));
    }

    public void writeRowText_End() throws IOException {
        if(!activeRowText)
            logger.debug("WARNING: Row Text is not active.");

        // Cleared even when row text was not active, so extra calls are harmless.
        activeRowText = false;
    }

    /*
     * Utility Methods
     */
    private void write(String string) throws IOException {
        checkReportStatus();

        // Hard per-page limit: reaching maxLines with page breaks active is an error, not an
        // automatic break.
        if(reportOptions.isIncludePageBreak() && writer.pageBreakSupported() && linesPrinted == maxLines)
            throw new RuntimeException(rbh.getMsg("maximum_spooled_file_page_length_exceeded", new Integer(maxLines)));

        writer.write(string);
        linesPrinted++;
    }

    private StringBuffer getEmptyLine(int len) {
        StringBuffer sb = new StringBuffer(len);
        for(int i = 0; i < len; i++) {
            sb.append(" ");
        }
        return sb;
    }

    /**
     * If the text provided will not fit into the buffer, it will be
     * substring'd to the available size in the buffer.
     *
     * @param sb StringBuffer
     * @param text String
     * @return StringBuffer
     */
    private StringBuffer alignCenterInSB(StringBuffer sb, String text) {
       // Text is trimmed first, and text as wide as the buffer or wider fills it truncated from
       // the left edge.
       int sbLen = sb.length();
       int textLen = text.trim().length();

       if(textLen >= sbLen)
        sb.replace(0, sbLen, text.trim().substring(0, sbLen));
       else {
           // Odd leftover space goes to the right. For example a 120 wide line with 11 characters
           // starts at 60 - 6 = 54.
           int position = (sbLen / 2) - ((textLen + 1) / 2);
           sb.replace(position, position + textLen, text.trim());
       }

       return sb;
    }

    /**
     * If the text provided will not fit into the buffer, it will be
     * substring'd to the available size in the buffer.
     *
     * @param sb StringBuffer
     * @param text String
     * @return StringBuffer
     */
    private StringBuffer alignRightInSB(StringBuffer sb, String text) {
       int sbLen = sb.length();
       int textLen = text.trim().length();

       if(textLen > sbLen)
        sb.replace(0, sbLen, text.trim().substring(0, sbLen));
       else {
           int position = sbLen - textLen;
           sb.replace(position, position + textLen, text.trim());
       }

       return sb;
    }

    /**
     * If the text provided will not fit into the buffer, it will be
     * substring'd to the available size in the buffer.
     *
     * @param sb StringBuffer
     * @param text String
     * @return StringBuffer
     */
    private StringBuffer alignLeftInSB(StringBuffer sb, String text) {
        int sbLen = sb.length();
        String wrkText = Convert.trimR(text);
        int textLen = wrkText.length();

        if(textLen > sbLen)
            sb.replace(0, sbLen, wrkText.substring(0, sbLen));
        else
            sb.replace(0, textLen, wrkText);

        return sb;
    }

    /**
     * Writes text into a fixed slot of maxlen at position, truncating to maxlen; align 1 centers,
     * 2 right-aligns, anything else left-aligns. Only trailing spaces are trimmed.
     */
    private StringBuffer insertIntoSBLocation(StringBuffer sb, String text, int position, int maxlen, int align) {
        String wrkText = Convert.trimR(text);

        int textLen = wrkText.length();

        if(textLen >= maxlen) {
            sb.replace(position, position + maxlen, wrkText.substring(0, maxlen));
        } else {
            switch(align) {
                case 1:
                    // Odd leftover space goes to the right. For example 4 characters in a 9 wide
                    // slot start 2 columns in.
                    int cpos = position + (maxlen - textLen)/2;
                    sb.replace(cpos, cpos + textLen, wrkText);
                    break;
                case 2:
                    int rpos = position + maxlen - textLen;
                    sb.replace(rpos, rpos + textLen, wrkText);
                    break;
                default:
                    sb.replace(position, position + textLen, wrkText);
            }
        }

        return sb;
    }

    private String getUnderline(int len) {
        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < len; i++) {
            sb.append("-");
        }

        return sb.toString();
    }

    /**
     * Never true when page breaks are off or unsupported, so output then runs as one continuous
     * page.
     */
    private boolean isPageFull() {
        if(reportOptions.isIncludePageBreak() && writer.pageBreakSupported())
            return linesPrinted > overFlowLine;
        else
            return false;
    }

    private boolean isPageAlmostFull() {
        if(reportOptions.isIncludePageBreak() && writer.pageBreakSupported())
            return linesPrinted > (overFlowLine - 2);
        else
            return false;
    }

    private String addColon(String label) {
        // A colon is added only when the trimmed label does not already end with one.
        if(label.trim().endsWith(":"))
            return label;
        else
            return label.trim() + ":";
    }

    public String getFileName() {
        return fileName;
    }

    public void writeRowText_Entry(String entry, int length) throws IOException {
        logger.debug("This method is currently only implemented in HTMLReportWriter.");
        // The length argument is ignored here; the entry is written as plain row text.
        writeRowText_Entry(entry);
    }
}
