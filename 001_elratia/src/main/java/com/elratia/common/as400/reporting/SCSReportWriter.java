package com.elratia.common.as400.reporting;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.PrintParameterList;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SCS5256Writer;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SpooledFileOutputStream;

import java.io.IOException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Builds on the basic functionality of SpooledFileOutputStream to write SCS text reports.
 * </p>
 */
public class SCSReportWriter extends AbstractReportWriter {

   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SCSReportWriter.class); 
   private static final Logger logger = LogManager.getLogger(SCSReportWriter.class);

   private String              fileName  = null;
   private SCS5256Writer       scsWriter = null;

   private int                 cpr              = 132;                // Characters per Row
   private int                 padding          = 2;                // Row padding
   private int                 maxLines         = 68;                // Maximum lines on page
   private int                 overFlowLine     = 64;                // Overflow line
   private int                 currentInset     = 0;                 // Current left margin inset in spaces
   private int                 pageNumber       = 1;                 // Current page number
   private int                 linesPrinted     = 0;                 // Number of lines printed on current page


   // header values
   private String              reportTitle      = null;             // report title
   private ReportSelectionCriteria reportFilters[]  = null;             // Selection criteria shown in the header
   private String              reportSysName    = null;
   private String              reportPgmName    = null;
   private Date                runDate          = null;

   private boolean             activePVTable    = false;            // Is a paired values table is active?
   private String              pvHeader         = null;
   private int                 pvHeaderSize     = 3;

   private boolean             activeTable      = false;            // Is a table is active?
   private String              tableHeader      = null;             // Table header text
   private int                 tableHeaderSize  = 3;
   private String[]            tableColumns     = null;             // Column names for active table
   private int[]               tableColumnSizes = null;             // Column sizes for active table

   private int                 itInset          = 2;                // Additional inset for inner table

   private boolean             activeInnerTable = false;            // Is an inner table is active?
   private String              innerTableHeader = null;             // Inner table header text
   private int                 innerTableHeaderSize = 3;
   private String[]            innerTableColumns = null;            // Column names for active inner table
   private int[]               innerTableColumnSizes = null;        // Column widths for active inner table

   private boolean             activeRowText    = false;


   /**
    * Constructor for SCSReportWriter.
    * 
    * @param library the spooled file queue library
    * @param outq the spooled file queue name
    * @param reportID the report name (identifyer)
    * @param columnsPerRow the number of fixed width characters per report line
    */
   public SCSReportWriter(String library, String outq, String reportID, int columnsPerRow) {
      this.scsWriter = getSCSWriter(null, library, outq, reportID);
      super.setReportOpen();
      cpr = columnsPerRow;
      fileName = reportID;
   }

   /**
    * Constructor for SCSReportWriter.
    * 
    * @param as400 the system connection to use
    * @param library the spooled file queue library
    * @param outq the spooled file queue name
    * @param reportID the report name (identifyer)
    * @param columnsPerRow the number of fixed width characters per report line
    */
   public SCSReportWriter(WrappedAS400 as400, String library, String outq, String reportID, int columnsPerRow) {
      this.scsWriter = getSCSWriter(as400, library, outq, reportID);
      super.setReportOpen();
      cpr = columnsPerRow;
      fileName = reportID;
   }

   /**
    * 
    * @return the spooled file name
    */
   public String getFileName() {
      return fileName;
   }


   /**
    * Closes the spooled file and prevents further processing.
    */
   @Override
   public void closeReport() {
      if (this.scsWriter != null) {
         try {
            scsWriter.flush();
            scsWriter.close();
         } catch (Exception ex) {
            throw new RuntimeException("Error closing SCS writer.", ex);
         }
      }
      super.closeReport();
   }


   /**
    * Returns an instance of SCS5256Writer. Defaults to the local *CURRENT AS400 if no connection is provided.
    * 
    * @param as400 the system connection to use, or null
    * @param library the spooled file queue library
    * @param outq the spooled file queue name
    * @param reportID the report name (identifyer)
    * @return an SCS5256Writer instance
    */
   private SCS5256Writer getSCSWriter(WrappedAS400 as400, String library, String outq, String reportID) {

      // These page settings must agree with the maxLines (68) and overFlowLine (64) fields,
      // because line counting is done here, not by the printer.
      float pagecpi = (float) 15.0;
      float pagelpi = (float) 8.0;
      float pageWidth = (float) 132.0;
      float pageLength = (float) 68.0;
      int pageOverflow = 64;

      // If AS400 was not passed in, just get *CURRENT
      AS400 localAS400 = (AS400) as400;
      if (localAS400 == null) {
         localAS400 = new AS400();
      }

      QSYSObjectPathName pathOQ = new QSYSObjectPathName(library.trim(), outq.trim(), "OUTQ");

      PrintParameterList parms = new PrintParameterList();
      // The PrintParameterList keys are numeric attribute IDs passed to the spooled file. The
      // output queue path, page length and width, overflow, CPI, LPI and both reportID settings
      // each use their own key.
      parms.setParameter(-6, pathOQ.getPath());
      parms.setParameter(78, pageLength); 
      parms.setParameter(81, pageWidth); 
      parms.setParameter(76, pageOverflow); 
      parms.setParameter(23, pagecpi); 
      parms.setParameter(64, pagelpi); 
      parms.setParameter(104, reportID);
      parms.setParameter(116, reportID);


      try {
         SpooledFileOutputStream out = null;
         // The secure and plain connections are cast to their own AS400 subclass, so the stream
         // and the writer use the same connection type.
         if (localAS400 instanceof WrappedAS400Secure)
            out = new SpooledFileOutputStream((SecureAS400) localAS400, parms, null, null);
         else
            out = new SpooledFileOutputStream(localAS400, parms, null, null);
         
         // A ccsid outside 1 to 65534 cannot drive text conversion, so 37 is used in its place and
         // the writer can still be created.
         int ccsid = localAS400.getCcsid();
         if (ccsid < 1 || ccsid > 65534) {
            logger.debug("Overriding unexpected ccsid to 37: " + ccsid);
            ccsid = 37;
         } else {
            logger.debug("Creating spooled file using ccsid: " + ccsid);
         }

         SCS5256Writer scsWtr = null;
         if (localAS400 instanceof WrappedAS400Secure)
            scsWtr = new SCS5256Writer(out, ccsid, (SecureAS400) localAS400);
         else
            scsWtr = new SCS5256Writer(out, ccsid, localAS400);
         
         return scsWtr;
      } catch (Exception ex) {
         throw new RuntimeException("Error opening spooled file writer.", ex);
      }
   }


   /**
    * 
    * @return the current report page
    */
   public int getCurrentPage() {
      return pageNumber;
   }


   /**
    * 
    * @return the next report line to be printed
    */
   public int getNextLine() {
      return linesPrinted + 1;
   }

   /**
    * Writes the report header to the report output.
    * <ul>
    * <li>LEFT: current date, current time</li>
    * <li>CENTER: report title</li>
    * <li>RIGHT: system name, report program name, page number</li>
    * </ul>
    * 
    * @param title the report title
    * @param filters the selection criteria to list below the header
    * @param systemName the system name
    * @param pgmName the report program name
    */
   public void writeHeader(String title, ReportSelectionCriteria[] filters, String systemName, String pgmName) throws IOException {

      runDate = new Date(System.currentTimeMillis());
      reportTitle = title;
      reportFilters = filters;
      reportSysName = systemName;
      reportPgmName = pgmName;

      writeHeader_internal();
   }


   /**
    * Writes the report header to the report output.
    */
   private void writeHeader_internal() throws IOException {

      String pageText = rbh.getText("page"); // "Page" 

      String date = DateTranslator.formatShortDate(runDate);
      String time = DateTranslator.formatTime(runDate);

      // Write Top Line
      StringBuffer sb = getEmptyLine(cpr);
      // The fixed offsets 108, 119 and 124 assume a line at least 129 characters wide. With a
      // narrower cpr, a long system or program name can throw StringIndexOutOfBoundsException.
      sb.replace(2, 2 + date.length(), date);         // Left Area
      // The title is centred on the full cpr width. A title of at least cpr characters is cut to
      // fill the whole line, which overwrites the date.
      sb = alignCenterInSB(sb, reportTitle);          // Center Area
      sb.replace(108, 108 + reportSysName.length(), reportSysName);  // Right Area
      sb.replace(119, 119 + reportPgmName.length(), reportPgmName);
      write(Convert.trimR(sb.toString()));

      // Write Second Line
      sb = getEmptyLine(cpr);
      sb.replace(2, 2 + time.length(), time);         // Left Area
      sb = insertIntoSBLocation(sb, pageText, 119, pageText.length(), 0); // Right Area
      // The page number is right-aligned in a 5-character field at column 124. For example, page 7
      // lands at column 128.
      sb = insertIntoSBLocation(sb, String.valueOf(pageNumber), 124, 5, 2);  // Right Area
      write(Convert.trimR(sb.toString()));

      write("");

      // Write the selection criteria
      if (reportFilters != null && reportFilters.length > 0) {
         writeSectionHeading(rbh.getText("selection_criteria"), 0, 3);
         for (int i = 0; i < reportFilters.length; i++) {
            int pos1 = 2;
            int pos2 = 34;
            // Each filter line is written as a label in a 30-character field at column 2 and a
            // value in a 70-character field at column 34. The line is built at the inset width and
            // then prefixed with the inset.
            StringBuffer fsb = getEmptyLine(cpr - currentInset);
            String label = addColon(reportFilters[i].getLabel());
            fsb = insertIntoSBLocation(fsb, label, pos1, 30, 0);
            fsb = insertIntoSBLocation(fsb, reportFilters[i].getValue(), pos2, 70, 0);
            write(getInsetString() + Convert.trimR(fsb.toString()));
         }
         write("");
      }
   }

   /**
    * Does not currently write anything as a report footer.
    */
   public void writeFooter() throws IOException {
   }

   /**
    * Ends the current page and writes the report header on the next page.
    */
   public void writePageBreak() throws IOException {
      // The page number and line count are reset before the header is rewritten, because
      // writeHeader_internal counts its own lines on the new page. The stored title, filters and
      // run date are reused, so every page shows the same run time.
      try {
         scsWriter.endPage();
         pageNumber++;
         linesPrinted = 0;
         writeHeader_internal();    // Write the header on the new page
      } catch (Exception ex) {
         throw new RuntimeException("Error writing page break.", ex);
      }
   }


   /**
    * 
    * @param lines number of blank lines to write
    */
   public void writeBlankLines(int lines) throws IOException {
      for (int i = 0; i < lines; i++) {
         // On a full page the page break takes the place of the blank line. The new page starts
         // with its header instead of the requested blank line.
         if (isPageFull())
            writePageBreak();
         else
            write("");
      }
   }


   /**
    * Writes a section heading.
    * 
    * @param text the section heading text
    * @param alignment the text alignment (1 center, 2 right, otherwise left)
    * @param size the text heading size (1 writes the text in upper case)
    */
   public void writeSectionHeading(String text, int alignment, int size) throws IOException {

      // This check runs before the text is built, so the heading always appears on the same page
      // as the content that follows it.
      if (isPageAlmostFull())
         writePageBreak();

      String textOut = text;
      StringBuffer sb = getEmptyLine(cpr - currentInset);

      // Only size 1 changes the output. Any other size writes the text as given.
      switch (size) {
         case 1:
            textOut = text.toUpperCase();
            break;
      }

      switch (alignment) {
         case 1:
            sb = alignCenterInSB(sb, textOut);
            break;
         case 2:
            sb = alignRightInSB(sb, textOut);
            break;
         default:
            sb = alignLeftInSB(sb, textOut);
            break;
      }

      write(getInsetString() + Convert.trimR(sb.toString()));
   }
   
   
   /**
    * Writes a formatted value to a report page by making the value fixed-width, which is a left alignment of valumn-width as given in the writer constructor.
    *
    * @param text the line text
    */
   public void writeFormattedLine(String text) throws IOException {

      // Unlike headings, a formatted line only checks for a full page, so it may use the last
      // lines before overflow.
      if (isPageFull())
         writePageBreak();

      StringBuffer sb = getEmptyLine(cpr - currentInset);
      sb = alignLeftInSB(sb, text);

      write(getInsetString() + Convert.trimR(sb.toString()));
   }


   /**
    * Writes the start of a paired values table without a table header.
    */
   public void writePairedValueTable_Start() throws IOException {
      // Only one paired value table may be open at a time. Starting a second one is rejected
      // rather than nested.
      if (activePVTable)
         throw new RuntimeException("A paired value table is already active.");

      if (isPageAlmostFull())
         writePageBreak();

      startPairedValueTable();
   }


   /**
    * Writes a paired values table start. Can specify a unique table header persistent for all pages.
    * 
    * @param header the paired table header
    * @param size the paired table header size
    */
   public void writePairedValueTable_Start(String header, int size) throws IOException {
      if (activePVTable)
         throw new RuntimeException("A paired value table is already active.");

      if (isPageAlmostFull())
         writePageBreak();

      writeSectionHeading(header, 0, size);
      startPairedValueTable();
      // The header is stored after it is written, so writePairedValueTable_Entry can repeat it
      // after a page break. The no-header start keeps pvHeader null, so nothing is repeated.
      pvHeader = header;
      pvHeaderSize = size;
   }


   /**
    * Starts a paired values table.
    */
   private void startPairedValueTable() throws IOException {
      activePVTable = true;
   }


   /**
    * Writes a paired values table entry.
    * 
    * @param label the pair table label
    * @param value the pair table value
    * @param sizes an integer array representing the widths for label column (table column 1) and value column (table column 2)
    */
   public void writePairedValueTable_Entry(String label, String value, int[] sizes) throws IOException {
      if (!activePVTable)
         throw new RuntimeException("A paired value table must be active.");
      if (sizes == null || sizes.length != 2)
         throw new RuntimeException("A size array with 2 values must be provided.");

      // After a page break the table header, if any, is written again, so continued entries keep
      // their context on the new page.
      if (isPageFull()) {
         writePageBreak();
         if (pvHeader != null)
            writeSectionHeading(pvHeader, 0, pvHeaderSize);
      }

      int pos1 = padding;
      // The value column starts after the label field and two padding gaps. For example, with
      // sizes {20, 40} the label sits at 2 and the value at 24.
      int pos2 = pos1 + sizes[0] + padding;
      StringBuffer sb = getEmptyLine(cpr - currentInset);
      // addColon trims the label and appends ':' when it is missing. The colon counts toward
      // sizes[0], so a label of exactly that width loses its last character.
      sb = insertIntoSBLocation(sb, addColon(label), pos1, sizes[0], 0);
      sb = insertIntoSBLocation(sb, value, pos2, sizes[1], 0);
      write(getInsetString() + Convert.trimR(sb.toString()));
   }


   /**
    * Writes the end of a paired values table.
    */
   public void writePairedValueTable_End() throws IOException {
      if (!activePVTable) {
         logger.debug("WARNING: A paired value table must be active for ending.");
         return;
      }

      // Write an empty line
      write("");
      // The header is cleared so that a later table started without a header does not reuse this
      // one on page breaks.
      activePVTable = false;
      pvHeader = null;
   }


   /**
    * Adds 1 to the temporary left inset value.
    */
   public void addInset() throws IOException {
      addInset(1);
   }


   /**
    * Adds an inset to the current left inset value.
    * 
    * @param inset the size of the increase
    */
   public void addInset(int inset) throws IOException {
      currentInset += inset;
   }


   /**
    * Removes 1 from the temporary left inset value.
    */
   public void removeInset() throws IOException {
      removeInset(1);
   }


   /**
    * Removes an inset from the current left inset value.
    * 
    * @param rmvInset the size of the decrease
    */
   public void removeInset(int rmvInset) throws IOException {
      // Removing more inset than exists clamps the inset to 0 and logs the event, rather than
      // leaving a negative inset.
      if (currentInset < 1) {
         logger.debug("WARNING: There is not inset to remove.");
         currentInset = 0;
         return;
      }

      if (rmvInset > currentInset) {
         logger.debug("WARNING: There is less inset than requested to be remove.");
         currentInset = 0;
         return;
      }

      currentInset -= rmvInset;
   }


   /**
    * 
    * @return a string of spaces to represent the current left inset
    */
   private String getInsetString() {
      return getInsetString(0);
   }


   /**
    * 
    * @param additional the number of spaces to add to the current left inset
    * @return a string of spaces to represent the current left inset + the additional inset
    */
   private String getInsetString(int additional) {
      // Zero or negative totals give an empty prefix, so a negative additional value cannot
      // produce a negative length.
      int len = currentInset + additional;
      if (len > 0)
         return getEmptyLine(len).toString();
      else
         return "";
   }


   /**
    * Writes the heading for a table.
    * 
    * @param columns column names
    * @param columnSizes padded column sizes
    * @param header table header
    * @param size table header size
    * @param innerTable is this an internal table within an outer table?
    */
   public void writeTable_Start(String[] columns, int[] columnSizes, String header, int size, boolean innerTable) throws IOException {

      // Validation runs before any output, so a rejected start writes nothing.
      validateTable(innerTable);

      if (isPageAlmostFull())
         writePageBreak();

      writeSectionHeading(header, 0, size);

      // An inner table is allowed only while an outer table is active, and only one level deep.
      // The header is remembered for repetition on page breaks.
      if (innerTable) {
         innerTableHeader = header;
         innerTableHeaderSize = size;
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
    * Writes the heading for a table.
    * 
    * @param columns column names
    * @param columnSizes padded column sizes
    * @param innerTable is this an internal table within an outer table?
    */
   public void writeTable_Start(String[] columns, int[] columnSizes, boolean innerTable) throws IOException {

      validateTable(innerTable);

      if (isPageAlmostFull())
         writePageBreak();

      if (innerTable) {
         // Resetting the header to null stops a previous table's header from being repeated after
         // a page break.
         innerTableHeader = null;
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
    * Validates starting and active status of table conditions.
    * 
    * @param innerTable is this an internal table within an outer table?
    */
   private void validateTable(boolean innerTable) {
      // An outer table cannot be started again while one is active, even after its inner table has
      // ended. It must be closed with writeTable_End(false) first.
      if (innerTable) {
         if (activeInnerTable)
            throw new RuntimeException("An inner table is already active.");
         if (!activeTable)
            throw new RuntimeException("A table must be active when starting an inner table.");
      } else {
         if (activeTable)
            throw new RuntimeException("A table is already active.");
      }
   }


   /**
    * Starts a table by writing the table header.
    * 
    * @param columns column names as an array
    * @param columnSizes padded column sizes as an array
    * @param innerTable is this an internal table within an outer table?
    */
   private void startTable(String[] columns, int[] columnSizes, boolean innerTable) throws IOException {

      // Both the column count and the size arrays are checked here. A null array throws
      // NullPointerException instead.
      if (columns.length < 1)
         throw new RuntimeException("No columns defined for the table heading.");

      if (columnSizes.length != columns.length)
         throw new RuntimeException("Number of column sizes (" + columnSizes.length + ") does not match the number of columns (" + columns.length
               + ").");


      // Calculate maximum row width
      int rowWidth = 0;

      // Determine if this is an inner table
      int xtraInset = 0;
      if (innerTable) {
         xtraInset = itInset;
      }

      // Calculate width
      for (int i = 0; i < columnSizes.length; i++) {
         // Note that both column sizes and the column padding are included here
         rowWidth = rowWidth + columnSizes[i] + padding;
      }

      // Ensure table row width is within range
      int available = cpr - (currentInset + xtraInset);
      // The available width is cpr minus the current inset and, for an inner table, itInset. For
      // example, with cpr 132, inset 4 and an inner table, 126 characters are available.
      if (rowWidth > available) {
         throw new RuntimeException("The row width (" + rowWidth + ") exceeds the maximum available row width (" + available + ").");
      }

      StringBuffer heading1 = getEmptyLine(available);
      StringBuffer heading2 = getEmptyLine(available);
      StringBuffer headingUL = getEmptyLine(available);

      String[] ch1 = new String[columns.length];   // 1st column heading line
      String[] ch2 = new String[columns.length];   // 2nd column heading line

      boolean needsTwoLines = false;

      // Determine if the column header needs to wrap
      for (int i = 0; i < columns.length; i++) {

         // Only headings wider than their column are split across two lines. Headings that fit go
         // on the second line, and the first line stays blank for that column.
         if (columns[i].length() > columnSizes[i]) {

            String wrk = columns[i].trim();
            // The split uses the space closest to the middle of the heading. For example, "Total
            // Job Count" (15 characters, middle 7) splits at the space at 9 rather than the one at
            // 5, giving "Total Job" and "Count".
            int middleIndex = wrk.length() / 2;
            int nextSpace = wrk.indexOf(" ");
            int breakPos = -1;

            while (nextSpace > -1) {

               if (nextSpace == middleIndex) {
                  breakPos = middleIndex;
                  break;
               }

               if (nextSpace <= middleIndex) {
                  breakPos = nextSpace;
                  nextSpace = wrk.indexOf(" ", nextSpace + 1);
               } else {
                  // We've just found the nextSpace after the middle index, so let's check
                  // if we're closer to the middle index with it than the current breakPos.
                  if (((middleIndex - breakPos) > (nextSpace - middleIndex))) {
                     breakPos = nextSpace;
                  }
                  break;
               }

            }

            // Decide paths based upon a break point 
            if (breakPos > -1) {
               ch1[i] = wrk.substring(0, breakPos).trim();
               ch2[i] = wrk.substring(breakPos).trim();
               needsTwoLines = true;
            } else {
               // A heading with no space cannot be split. It stays whole on the second line and is
               // cut to the column width there.
               ch1[i] = "";
               ch2[i] = wrk;
            }
         } else {
            ch1[i] = "";
            ch2[i] = columns[i];
         }
      }

      // Build the heading lines and create the seperator
      int position = 0;

      for (int i = 0; i < columns.length; i++) {
         // Heading text is centred in its column (align 1). The underline always fills the full
         // column width.
         heading1 = insertIntoSBLocation(heading1, ch1[i], position, columnSizes[i], 1);
         heading2 = insertIntoSBLocation(heading2, ch2[i], position, columnSizes[i], 1);
         headingUL = insertIntoSBLocation(headingUL, getUnderline(columnSizes[i]), position, columnSizes[i], 0);
         position = position + padding + columnSizes[i];
      }


      // Write the table heading
      if (needsTwoLines)
         write(getInsetString(xtraInset) + Convert.trimR(heading1.toString()));
      write(getInsetString(xtraInset) + Convert.trimR(heading2.toString()));
      write(getInsetString(xtraInset) + Convert.trimR(headingUL.toString()));

      // Remember the columns of the table that was started
      if (innerTable) {
         // The column arrays are stored by reference. A caller changing them after the start
         // changes how later rows and repeated headings are laid out.
         innerTableColumnSizes = columnSizes;
         innerTableColumns = columns;
      } else {
         tableColumnSizes = columnSizes;
         tableColumns = columns;
      }
   }


   /**
    * Writes a table heading for page breads within a table (heading passthrough).
    */
   private void rewriteTableHeading() throws IOException {

      // On a page break the inner table's heading is repeated when one is active. The outer
      // table's heading is not repeated in that case.
      if (activeInnerTable) {
         if (innerTableHeader != null)
            writeSectionHeading(innerTableHeader, 0, innerTableHeaderSize);
         startTable(innerTableColumns, innerTableColumnSizes, true);
      } else {
         if (tableHeader != null)
            writeSectionHeading(tableHeader, 0, tableHeaderSize);
         startTable(tableColumns, tableColumnSizes, false);
      }

   }


   /**
    * Writes a table row.
    * 
    * @param fields the row field values
    * @param innerTable is this an internal table within an outer table?
    */
   public void writeTable_Entry(ReportField[] fields, boolean innerTable) throws IOException {

      if (fields == null || fields.length < 1)
         throw new RuntimeException("No fields for the table row.");

      // Ensure a table is active
      if (innerTable) {
         if (!activeInnerTable)
            throw new RuntimeException("An inner table is not currently started.");

         // The field count must match the column count of the chosen table, so each field maps to
         // exactly one column width.
         if (fields.length != innerTableColumnSizes.length)
            throw new RuntimeException("The number of fields (" + fields.length + ") does not match the number of columns (" + innerTableColumnSizes.length
                  + ") for the active inner table.");
      } else {
         if (!activeTable)
            throw new RuntimeException("A table is not currently started.");
         if (fields.length != tableColumnSizes.length)
            throw new RuntimeException("The number of fields (" + fields.length + ") does not match the number of columns (" + tableColumnSizes.length
                  + ") for the active table.");
      }

      // Test for page overflow
      if (isPageFull()) {
         // The table heading is repeated only on a row that triggers the page break. A row that
         // fits on the current page gets no heading.
         writePageBreak();
         rewriteTableHeading();
      }


      int lineLen = cpr - currentInset;
      // Inner-table rows lose itInset characters of width, matching the room that startTable
      // checked for the inner table.
      if (innerTable)
         lineLen = lineLen - itInset;

      StringBuffer tl = getEmptyLine(lineLen);
      int position = 0;

      // Insert values into the table line
      for (int i = 0; i < fields.length; i++) {
         int size = 0;
         if (innerTable)
            size = innerTableColumnSizes[i];
         else
            size = tableColumnSizes[i];
         tl = insertIntoSBLocation(tl, fields[i].getValue(), position, size, fields[i].getAlignment());
         // Field positions advance by column width plus padding, as in startTable, so values line
         // up under their headings.
         position = position + padding + size;
      }


      // Write the value row
      if (innerTable)
         write(getInsetString(itInset) + Convert.trimR(tl.toString()));
      else
         write(getInsetString() + Convert.trimR(tl.toString()));

   }


   /**
    * Ends the current table.
    * 
    * @param innerTable is this an internal table within an outer table?
    */
   public void writeTable_End(boolean innerTable) throws IOException {

      if (innerTable) {
         if (!activeInnerTable)
            throw new RuntimeException("An inner table is not active to be ended.");
         activeInnerTable = false;
         innerTableHeader = null;
         innerTableColumns = null;
         innerTableColumnSizes = null;
      } else {
         // Tables must be ended inner first. Ending the outer table while an inner one is open is
         // rejected.
         if (activeInnerTable)
            throw new RuntimeException("An inner table is active. It must be ended before the normal table is ended.");
         if (!activeTable) {
            logger.debug("WARNING: A table is not active to be ended.");
            return;
         }
         // Write and empty line
         write("");
         activeTable = false;
         tableHeader = null;
         tableColumns = null;
         tableColumnSizes = null;
      }
   }

   /**
    * Writes row textt start.
    */
   public void writeRowText_Start() throws IOException {

      if (!activeTable)
         throw new RuntimeException("An table must be active to start Row Text.");
      if (activeRowText)
         throw new RuntimeException("Row Text is already active.");

      activeRowText = true;
   }

   /**
    * Writes row text entry.
    */
   public void writeRowText_Entry(String entry) throws IOException {

      if (!activeRowText)
         throw new RuntimeException("Row Text is not active.");

      if (isPageFull()) {
         writePageBreak();
         rewriteTableHeading();
      }

      StringBuffer sb = getEmptyLine(cpr - currentInset);
      sb = alignLeftInSB(sb, entry);
      write(getInsetString() + Convert.trimR(sb.toString()));
   }
    
   /**
    * Writes row text end.
    */
   public void writeRowText_End() throws IOException {

      if (!activeRowText)
         logger.debug("WARNING: Row Text is not active.");

      activeRowText = false;

   }
    

   /**
    * Writes a line of text
    * 
    * @param string the text to be written
    */
   private void write(String string) throws IOException {

      // Check that report is open
      checkReportStatus();

      // Check for max lines
      if (linesPrinted == maxLines) {
         throw new RuntimeException("Maximum spooled file page length (" + maxLines + ") exceeded.");
      }

      // Every written line, including blank and header lines, counts toward linesPrinted, and only
      // through this method.
      scsWriter.write(string);
      scsWriter.newLine();
      linesPrinted++;
   }


   /**
    * 
    * @param len length of the line
    * @return a string buffer holding len spaces
    */
   private StringBuffer getEmptyLine(int len) {
      // This builds the blank canvas that every alignment helper overwrites in place. The buffer's
      // length must not change, so replacements always swap equal-length ranges.
      StringBuffer sb = new StringBuffer(len);
      for (int i = 0; i < len; i++) {
         sb.append(" ");
      }
      return sb;
   }

   /**
    * @param sb the string buffer for manipulation
    * @param text the value to be inserted into the string buffer
    * @return the adjusted string buffer
    */
   private StringBuffer alignCenterInSB(StringBuffer sb, String text) {
      int sbLen = sb.length();
      int textLen = text.trim().length();
      if (textLen >= sbLen) {
         // Text at least as wide as the buffer is trimmed and cut to fit. Otherwise it is centred,
         // and odd leftover space goes to the right. For example, 3 characters in 10 start at 3.
         sb.replace(0, sbLen, (text.trim()).substring(0, sbLen));
      } else {
         int position = sbLen / 2 - (textLen + 1) / 2;
         sb.replace(position, position + textLen, text.trim());
      }
      return sb;
   }

   /**
    * @param sb the string buffer for manipulation
    * @param text the value to be inserted into the string buffer
    * @return the adjusted string buffer
    */
   private StringBuffer alignRightInSB(StringBuffer sb, String text) {
      int sbLen = sb.length();
      int textLen = text.trim().length();
      if (textLen > sbLen) {
         sb.replace(0, sbLen, (text.trim()).substring(0, sbLen));
      } else {
         // Right alignment puts the trimmed text flush with the end of the buffer. For example,
         // "Total" in 10 characters starts at 5.
         int position = sbLen - textLen;
         sb.replace(position, position + textLen, text.trim());
      }
      return sb;
   }


   /**
    * @param sb the string buffer for manipulation
    * @param text the value to be inserted into the string buffer
    * @return the adjusted string buffer
    */
   private StringBuffer alignLeftInSB(StringBuffer sb, String text) {
      int sbLen = sb.length();
      // Only trailing blanks are removed, so leading spaces in the text are kept as indentation.
      String wrkText = Convert.trimR(text);
      int textLen = wrkText.length();
      if (textLen > sbLen) {
         sb.replace(0, sbLen, wrkText.substring(0, sbLen));
      } else {
         sb.replace(0, textLen, wrkText);
      }
      return sb;
   }


   /**
    * This method inserts a text string into a StringBuffer using a position argument.
    * 
    * @param sb the string buffer for manipulation
    * @param text the value to be inserted into the string buffer
    * @param position the string buffer location where text is to be inserted
    * @param maxlen the allowable width for text
    * @param align the alignment of text within the allowable space (1 center, 2 right, otherwise left)
    * 
    * @return the adjusted string buffer
    */
   private StringBuffer insertIntoSBLocation(StringBuffer sb, String text, int position, int maxlen, int align) {


      String wrkText = Convert.trimR(text);
      int textLen = wrkText.length();


      // Text at least maxlen long is cut to exactly maxlen, so the field never spills into the
      // next column. The caller must keep position plus maxlen within the buffer.
      if (textLen >= maxlen) {   // Text is greater than or equal to max allowable space
         sb.replace(position, position + maxlen, wrkText.substring(0, maxlen));
      } else {
         int cpos;
         int rpos;
         switch (align) {
            case 1:
               // This centres within the field the same way alignCenterInSB does. For example, 4
               // characters in a 10-wide field at 20 start at 23.
               cpos = position + maxlen / 2 - (textLen + 1) / 2;
               sb.replace(cpos, cpos + textLen, wrkText);
               break;
            case 2:
               rpos = position + maxlen - textLen;
               sb.replace(rpos, rpos + textLen, wrkText);
               break;
            default:    // left alignment
               sb.replace(position, position + textLen, wrkText);
         }
      }
      return sb;
   }


   /**
    * Returns a string of dashes (-) as a column underline.
    * 
    * @param len the number of dashes
    * @return the underline string
    */
   private String getUnderline(int len) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < len; i++) {
         sb.append("-");
      }
      return sb.toString();
   }

   /**
    * Returns a boolean value indicating if the page is full.
    * 
    * @return true if the page is full
    */
   private boolean isPageFull() {
      // The page counts as full only after more than overFlowLine lines (65 of 64), which leaves
      // the lines up to maxLines (68) for a page header or a trailing line.
      return (linesPrinted > overFlowLine);
   }


   /**
    * Returns a boolean value indicating if the page is almost full.
    * 
    * @return true if the page is 2 lines short of being full
    */
   private boolean isPageAlmostFull() {
      // Headings and table starts break early, at more than 62 lines, so a heading is not left
      // alone at the foot of a page without at least a couple of lines under it.
      return (linesPrinted > (overFlowLine - 2));
   }


   /**
    * Adds a colon to the end of label values.
    * 
    * @param label the label able to be manipulated
    * @return the adjusted label
    */
   private String addColon(String label) {
      // A label that already ends with ':' is returned untrimmed, so any leading spaces are kept
      // in that case only.
      if (!label.trim().endsWith(":"))
         return label.trim() + ":";
      else
         return label;
   }

	/**
	 * Writes a row text entry
	 * 
	 * @param entry
	 *            The row text entry
	 * @param length
	 *            Not used by this writer.
	 */
	public void writeRowText_Entry(String entry, int length) throws IOException {
		// The length argument is ignored, and the entry is written at the full line width like the
		// one-argument form.
		logger.debug("This method is currently only implemented in HTMLReportWriter.");
		writeRowText_Entry(entry);
	}

}
