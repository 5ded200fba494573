/*
 * Writes a report as one HTML file, streaming markup straight into a FileWriter opened by the
 * constructor. The expected order is writeHeader, then any mix of section headings, paired-value
 * tables, insets and tables with optional inner tables and row text, then writeFooter and
 * closeReport. Boolean flags and counters record which structures are open. Start, entry and end
 * methods check these flags so tags stay balanced, and writeFooter refuses to run while any
 * structure is still open. Every piece of output goes through write, which runs the inherited
 * report status check before each write.
 */
package com.elratia.common.core.reporting;

import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HTMLReportWriter extends AbstractReportWriter{
    
	/**
	 * Supplies the localized "selection_criteria" and "end_of_report" texts used in the header and
	 * footer.
	 */
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HTMLReportWriter.class);

	private static final Logger logger = LogManager.getLogger(HTMLReportWriter.class);

    /**
     * Platform line separator appended after tags, so the line endings of the file depend on the
     * platform that writes it.
     */
    public static final String EOL = System.getProperty("line.separator");
    
    public static final String TAB = "\t";
    
    public static final String NBSP = "&nbsp;";
    
    /**
     * Pixel width of the blank spacer cell for each inset unit; for example, addInset(2) produces
     * a 50-pixel indent.
     */
    private static final int insetPerUnit = 25;
    
    /**
     * In monospace mode, caps each column weight and is also the width passed to
     * getValueAsMonoFontHTML for each cell.
     */
    public static final int MAX_COL_SIZE = 50;
    
    private String filePath = null;
    
    /**
     * Created in the constructor and closed in closeReport; write is the only method that writes
     * to it.
     */
    private FileWriter fw = null;

    /**
     * Column count of the open outer table. It is checked against each entry and reused as the
     * COLSPAN for inner tables and row text. It is reset to 0 when the table ends.
     */
    private int tableColumns = 0;
    
    private int innerTableColumns = 0;
    
    /**
     * Number of inset tables still open; writeFooter throws while this is above zero.
     */
    private int insetCount = 0;
    
    private boolean activePairedValueTable = false;
    
    private boolean activeTable = false;
    
    /**
     * Counts the outer table entries written so far to pick odd or even row striping. Inner tables
     * and row text reuse the current value, so they match the stripe of the outer row above them.
     */
    private int tblLineNumber = 0;
    
    private boolean activeInnerTable = false;
    
    private boolean activeRowText = false;
    
    /**
     * When true, column weights are capped at MAX_COL_SIZE and cells use the "mono" style class.
     */
    private boolean monFontTables = false;
    
/************************************************************************************************************************
        Constructors
 ************************************************************************************************************************/    
    
    
    public HTMLReportWriter(String filePath) {
    	// Delegates with monospace tables turned off.
    	this(filePath, false);
    }

    public HTMLReportWriter(String filePath, boolean monFontTables) {

    	this.filePath = filePath;
    	this.monFontTables = monFontTables;

        try{
             
            File myFile = new File(filePath);

            // An existing file is deleted and recreated, so each report starts from an empty file.
            if (myFile.exists()){
                myFile.delete();
                myFile.createNewFile();
            } else {
            	myFile.createNewFile();
            }

            fw = new FileWriter(myFile);

            // The report is marked open only after the FileWriter has been created.
            super.setReportOpen();
        } catch (Exception ex){
            // Any failure is wrapped in an unchecked exception that names the path, so
            // constructors declare no checked exceptions.
            throw new RuntimeException("Error opening: " + filePath, ex);
        }

    }

/************************************************************************************************************************
    Extended AbstractReportWriter Methods
 ************************************************************************************************************************/    
    
    public String getFileName() {
    	return this.filePath;
    }
    
    public void closeReport(){
        if(fw != null){ 
            try{
                // A failure while closing is rethrown without its cause, and in that case the
                // inherited closeReport below is not reached.
                fw.close();
            } catch (Exception ex){
                throw new RuntimeException("Error closing file.");
            }
        }

        super.closeReport();
    }

    /**
     * Show having 1 page
     */
    public int getCurrentPage(){
        // HTML output is one continuous document, so the page number is fixed at 1.
        return 1;
    }
    
    /**
     * Show 0 lines since lines do not apply for HTML
     */
    public int getNextLine() {
        return 0;
    }    
    
	public void writeHeader(String title, ReportSelectionCriteria[] filters, String system, String pgmName) throws IOException{
		// Output order is the HEAD and style block, an optional preview banner, the title banner,
		// and then the selection criteria table when filters are given.
		writeComment("Writing The Header");
		writeHTMLHeading(title);
		
		if(getPreViewText() != null){
			writePreviewHeading(getPreViewText());
		}
		
		writeReportHeading(title, system, pgmName);
		
		if ((filters != null) && (filters.length > 0)){
			// Weights 30 and 70 give a label column of 30% and a value column of 70%.
			int sizes[] ={30, 70};
			// Alignment 0 and size 3 produce a left-aligned H4 heading.
			writeSectionHeading(rbh.getText("selection_criteria"), 0, 3);
			writePairedValueTable_Start();
			for (int i = 0; i < filters.length; i++){
				writePairedValueTable_Entry(filters[i].getLabel(), filters[i].getValue(), sizes);
			}
			writePairedValueTable_End();
		}
	}
    
	public void writeFooter() throws IOException{
		// The marker comment is written before the checks, so it still appears in the file when a
		// check throws.
		writeComment("Writing The Footer");
		if (activeRowText){
			throw new RuntimeException("Row Text must be ended before writing the footer.");
		}
		if(activeInnerTable){
			throw new RuntimeException("An active inner table must be closed before writing the footer.");
		}
		if(activeTable){
			throw new RuntimeException("An active table must be closed before writing the footer.");
		}
		if(activePairedValueTable){
			throw new RuntimeException("An active paired value table must be closed before writing the footer.");
		}
		if (insetCount > 0){
			throw new RuntimeException("Unable to write footer while " + insetCount + " inset levels remain.");
		}
		// Closes BODY and HTML; after this, only closeReport should follow.
		write(EOL);
		write("<TABLE CLASS=\"footerTable\">" + EOL);
		write( TAB + "<TR>" + EOL);
		write( TAB + "<TD ALIGN=CENTER>" + rbh.getText("end_of_report") + "</TD>" + EOL);
		write( TAB + "</TR>" + EOL);
		write( "</TABLE>");
		write(EOL);
		write(EOL + "</BODY>" + EOL + "</HTML>");
	}
	
	 /**
	   * HTML does not support page breaks so nothing is written.
	   */	
	public void writePageBreak() throws IOException{	}
	
	public void writeBlankLines(int lines) throws IOException{
		writeComment("Writing " + lines + " Blank Lines");
		// A zero or negative count writes only the marker comment.
		for (int i = 0; i < lines; i++){
			write("<br>" + EOL);
		}
	}

	public void writeSectionHeading(String text, int alignment, int size) throws IOException{
		writeComment("Writing a Section Heading");
		// Size 1 maps to H2, size 2 to H3, and any other value to H4.
		switch(size){
		case 1: 
			write(getHeading(2, text, alignment)); break;
		case 2: 
			write(getHeading(3, text, alignment)); break;
		default:
			write(getHeading(4, text, alignment)); break;
		}
	}

	private String getHeading(int size, String text, int alignment){
		String align = "";
		// Alignment 1 is center, 2 is right, and any other value is left.
		switch(alignment){
		case 1: 
			align = " ALIGN=CENTER"; break;
		case 2:
			align = " ALIGN=RIGHT"; break;
		default:
			align = " ALIGN=LEFT"; break;
		}
		// The text is trimmed and escaped, so it must not be null.
		return  "<H" + size + align + ">" + Convert.makeSafeHtml(text.trim()) + "</H" + size + ">" + EOL;
	}
	

	public void writeFormattedLine(String text) throws IOException {
		writeComment("Writing a Formatted Line");
		// The text is escaped but not trimmed, so the PRE block keeps its leading and trailing
		// spaces.
		write("<PRE>" + Convert.makeSafeHtml(text) + "</PRE>" + EOL);
	}
	
	public void writePairedValueTable_Start() throws IOException{
		// Paired-value tables cannot nest; only one may be open at a time.
		if (activePairedValueTable){
			throw new RuntimeException("A paired value table is already active.");
		}
		writeComment("Starting a Paired Value Table");
		startPVTable();
	}

	public void writePairedValueTable_Start(String header, int size) throws IOException{
		if (activePairedValueTable){
			throw new RuntimeException("A paired value table is already active.");
		}
		writeComment("Starting a Paired Value Table with a Header");
		writeSectionHeading(header, 0, size);
		startPVTable();
	}
	
	private void startPVTable() throws IOException {
		write("<TABLE width=\"100%\" border=\"1\" cellpadding=\"2\" cellspacing=\"0\">" + EOL + "<TBODY ALIGN=LEFT>" + EOL);
		// The flag is set only after the opening markup has been written.
		activePairedValueTable = true;	
	}

	public void writePairedValueTable_Entry(String label, String value, int[] sizes) throws IOException{
		if(!activePairedValueTable){
			throw new RuntimeException("A paired value table must be active to write entries.");
		}
		
		int labelWidth = 0;
		int valueWidth = 0;
		// Percentages are computed only when exactly two weights are given. For example, {1,3}
		// gives 25% and 75%, while {1,2} gives 33% and 66% because of integer division.
		if (sizes.length == 2){
			int totalSize = sizes[0] + sizes[1];
			if (totalSize > 0){
				labelWidth = (sizes[0] * 100) / totalSize;
				valueWidth = (sizes[1] * 100) / totalSize;
			}
		}
		String lw = "";
		String vw = "";
		// If either percentage comes out as 0, for example {1,200} giving 0 and 99, neither cell
		// gets a WIDTH attribute.
		if ((labelWidth > 0) && (valueWidth > 0)){
			lw = " WIDTH=\"" + labelWidth + "%\"";
			vw = " WIDTH=\"" + valueWidth + "%\"";
		}
		
		// The label must not be null. An empty label becomes a non-breaking space so the cell
		// still renders.
		String labelOut = Convert.makeSafeHtml(label.trim());
		if (labelOut.length() == 0){
			labelOut = NBSP;
		}
		
		String valueOut = null;
		// A null value is logged and shown as a blank cell instead of failing.
		if (value != null){
			valueOut = Convert.makeSafeHtml(value.trim());
		} else {
			logger.debug("Paired value entry was null.  Using blank.");
			valueOut = "";
		}
		if (valueOut.length() == 0){
			valueOut = NBSP;
		}
		write(EOL);
		write(TAB + "<TR>" + EOL);
		write(TAB + TAB +"<TD CLASS=\"pvLabel\"" + lw + ">" + labelOut + "</TD>" + EOL);
		write(TAB + TAB +"<TD CLASS=\"pvValue\"" + vw + ">" + valueOut + "</TD>" + EOL);
		write(TAB + "</TR>" + EOL);
	}

	public void writePairedValueTable_End() throws IOException{
		// Ending when no paired-value table is open only logs a warning and writes nothing.
		if (activePairedValueTable){
			write(EOL);
			write("</TBODY>" + EOL + "</TABLE>" + EOL + "<BR>" + EOL);
			writeComment("Ended a Paired Value Table");
			activePairedValueTable = false;
		} else {
			logger.debug("WARNING: A paired value table is not active for ending.");
		}
	}

	public void addInset() throws IOException{
		addInset(1);
	}
	public void addInset(int insetUnits) throws IOException{
		writeComment("Inset was Added");
		int pixels = insetUnits * insetPerUnit;
		// Each inset opens a full-width table whose first cell is the blank spacer. All later
		// output lands in the second cell until removeInset closes it.
		write("<TABLE width=\"100%\" cellpadding=\"2\"><TBODY ALIGN=LEFT><TR><TD WIDTH=" + pixels + "></TD><TD>" + EOL);
		insetCount++;
	}
	
	public void removeInset() throws IOException{
		// With no open inset, nothing is written and the counter is left unchanged.
		if (insetCount < 1){
			logger.debug("WARNING: There are no active insets to remove");
			return;
		}
		write(EOL);
		write("</TD></TR></TBODY></TABLE><BR>" + EOL);
		writeComment("Inset was Removed");
		insetCount--;
	}

	public void removeInset(int insetUnits) throws IOException{
		// The unit count is ignored; each call closes exactly one inset level.
		removeInset();
	}
	
	public void writeTable_Start(String[] columns, int[] columnSize, String header, int size, boolean innerTable) throws IOException{
		
		// Validation happens before any output, so a rejected call leaves the file untouched.
		validateTableStatus(innerTable);
		
		if(innerTable){
			writeComment("Starting an Inner Table with a Heading.");
		} else {
			writeComment("Starting a Table with a Heading.");
		}
		
		// The header is written as a left-aligned section heading just above the table.
		writeSectionHeading(header, 0, size);

		startTable(columns, columnSize, innerTable);
	}

	public void writeTable_Start(String[] columns, int[] columnSize, boolean innerTable) throws IOException{
		
		validateTableStatus(innerTable);
		
		if(innerTable){
			writeComment("Starting an Inner Table.");
		} else {
			writeComment("Starting a Table.");
		}

		startTable(columns, columnSize, innerTable);
		
	}
	
	private void validateTableStatus(boolean innerTable){
		
		// An outer table needs no open outer table. An inner table needs an open outer table and
		// no open inner table.
		if (!innerTable){
			if (activeTable == true){throw new RuntimeException("A table is already active.");}	
		} else {
			if (activeTable == false){throw new RuntimeException("A table must be active before starting an inner table.");}
			if (activeInnerTable == true){throw new RuntimeException("An inner table is already active.");}
		}
	}


	private void startTable(String[] columns, int[] columnSizesIn, boolean innerTable) throws IOException{

		int totalColumnSize = 0;
		
		// There must be at least one column and exactly one weight per column.
		if (columns.length < 1){throw new RuntimeException("No columns for the table heading...");}
		if (columnSizesIn.length != columns.length){
			throw new RuntimeException("Number of column sizes does not match the number of columns");
		}
		
		//Adjust column sizes if using a monospace font
		int[] wrkColumnSizes = new int[columnSizesIn.length];
		
		// In monospace mode, weights above 50 are capped before the percentages are taken. For
		// example, {80,20} becomes {50,20}, with a total of 70.
		for (int i = 0; i < wrkColumnSizes.length; i++) {
			
			if (monFontTables && (columnSizesIn[i] > MAX_COL_SIZE)) {
				wrkColumnSizes[i] = MAX_COL_SIZE;
				totalColumnSize += MAX_COL_SIZE;
			} else {
				wrkColumnSizes[i] = columnSizesIn[i];
				totalColumnSize += columnSizesIn[i]; 
			}
		}
		
		// The column count is stored for the level being opened, so entry validation knows which
		// count applies.
		if(innerTable){
			innerTableColumns = columns.length;
		} else {
			tableColumns = columns.length;
		}
		
		if (innerTable){
			// An inner table opens a new outer row that spans every outer column and carries the
			// current stripe. A 95% wide nested table is placed inside it, and its header row is
			// striped the same way.
			write(TAB + getTRTag(tblLineNumber) + EOL);
			write(TAB + TAB +"<TD COLSPAN=\"" + tableColumns + "\" ALIGN=right>" + EOL);
			write("<TABLE width=\"95%\" cellpadding=\"2\" cellspacing=\"0\" class=\"innerTable\">" + EOL);			
			write("<TBODY ALIGN=LEFT>" + EOL);
			write(TAB + getTRTag(tblLineNumber) + EOL);
		} else {
			write("<TABLE width=\"100%\" cellpadding=\"2\" cellspacing=\"0\" CLASS=\"normalTable\">" + EOL);	
			write("<TBODY ALIGN=LEFT>" + EOL);
			write(TAB + "<TR>" + EOL);
		}
		
		for (int i = 0; i < columns.length; i++){
			int mySize = 0;
			// Each percentage is weight*100/total. With {50,20}, this gives 71% and 28%. A zero
			// weight, or a result that rounds below 1, becomes 1%.
			if(wrkColumnSizes[i] != 0){
				mySize = (wrkColumnSizes[i] * 100) / totalColumnSize;
			}
			
			if (mySize < 1){
				mySize = 1;
			}
			
			write(TAB + TAB + formatColumnHeader(columns[i], mySize, innerTable) + EOL);
		}

		write(TAB + "</TR>" + EOL);
		
		if (innerTable){
			activeInnerTable = true;			
		} else {
			activeTable = true;
			tblLineNumber = 0;
		}
	}
	
	private String formatColumnHeader(String headerText, int mySize, boolean innerTable){
		String tdClass = "";
		if(innerTable == false){
			tdClass = "CLASS=\"normalHeading\" ";
		} else {
			tdClass = "CLASS=\"innerHeading\" ";
		}
		
		// A null header gives a non-breaking-space cell with no width. An empty header keeps its
		// width but shows a non-breaking space.
		if (headerText != null){
			String htOut = Convert.makeSafeHtml(headerText.trim());
			if (htOut.length() == 0){
				htOut = NBSP;
			}
			if (mySize > 0){
				return "<TD ALIGN=LEFT " + tdClass +"WIDTH=\"" + mySize + "%\">" + htOut + "</TD>";
			} else {
				return "<TD ALIGN=LEFT " + tdClass +">" + htOut + "</TD>";
			}
		}
		
		return "<TD ALIGN=LEFT " + tdClass +">" + NBSP + "</TD>";
	}

	public void writeTable_Entry(ReportField[] fields, boolean innerTable) throws IOException{
		
		// At least one field is required, and the count must equal the column count of the table
		// level being written.
		if ((fields == null) || (fields.length < 1)){
			throw new RuntimeException("There are no fields for the table entry.");
		} 
		
		if(innerTable == false){
			if (activeTable == false){throw new RuntimeException("A table must be active to write a table entry.");}
			if (activeInnerTable == true){throw new RuntimeException("A normal table entry cannot be written while an inner table is active.");}
			if (fields.length != tableColumns){
				throw new RuntimeException("There number of fields (" + fields.length + ") does not match the number of defined columns (" + tableColumns + ").");
			}
		} else {
			if (activeInnerTable == false){throw new RuntimeException("An inner table must be active to write a inner table entry.");}
			if (fields.length != innerTableColumns){
				throw new RuntimeException("There number of fields (" + fields.length + ") does not match the number of defined inner table columns (" + innerTableColumns + ").");
			}
		}
		
		// Only outer entries advance the counter. After the third outer entry (ODD), every row of
		// an inner table that follows is also ODD.
		if (innerTable == false){
			tblLineNumber++;
		}
		
		write(EOL);
		write(TAB + getTRTag(tblLineNumber) + EOL);
		for (int i = 0; i < fields.length; i++){
			write(TAB + TAB + formatColumnCell(fields[i]) + EOL);
		}
		write(TAB + "</TR>" + EOL);

	}
	
	private String formatColumnCell(ReportField field){
		String align = " ALIGN=LEFT";
		String rightPadding = "";
		
		// A null field renders as an empty left-aligned cell.
		if (field == null){
			return "<TD" + align + ">" + NBSP + "</TD>";
		}
		
		switch(field.getAlignment()){
		case 1:
			align = " ALIGN=CENTER"; break;
		case 2:
			// Right-aligned cells get a trailing non-breaking space so the text does not touch the
			// cell edge.
			align = " ALIGN=RIGHT"; rightPadding = NBSP; break;
		default:
			// Don't need to add anything for LEFT since it's the default
		}
		
		if (monFontTables) {
			// In monospace mode, the field produces its own HTML, limited to MAX_COL_SIZE and
			// given the padding.
			return "<TD" + align + " class=mono>" + field.getValueAsMonoFontHTML(MAX_COL_SIZE, rightPadding) + "</TD>";			
		} else {
			return "<TD" + align + ">" + field.getValueAsHTML() + rightPadding + "</TD>";
		}
	}


	public void writeTable_End(boolean innerTable) throws IOException{

		// Ending an inner table also closes the spanning cell and row that startTable opened
		// around it.
		if(innerTable == true){
			if (activeInnerTable == false){throw new RuntimeException("An inner table is not active to be ended.");}
			write(EOL);
			write("</TBODY>" + EOL);
			write("</TABLE>" + EOL);
			write(TAB + TAB +"</TD>" + EOL);
			write(TAB + "</TR>" + EOL);
			writeComment("Ended an Inner Table.");
			innerTableColumns = 0;
			activeInnerTable = false;
		} else {
			// An outer table cannot end while an inner one is open. Ending with no open table only
			// logs a warning.
			if (activeInnerTable == true){throw new RuntimeException("An inner table is active. It must be ended before the normal table is ended.");}
			if (activeTable == false){
				logger.debug("WARNING: A table is not active to be ended.");
			} else {
				write(EOL);
				write("</TBODY>" + EOL);
				write("</TABLE>" + EOL);
				write("<BR>" + EOL);
				writeComment("Ended a Table.");
				tableColumns = 0;
				activeTable = false;
				tblLineNumber = 0;
			}
		}
	}

	public void writeRowText_Start() throws IOException{
		// Row text requires an open outer table, and only one row-text block may be open at a
		// time.
		if (!activeTable){
			throw new RuntimeException("A table must be active to start Row Text.");
		}
		if (activeRowText){
			throw new RuntimeException("Row Text is already active.");
		}
		String colspan = "";
		// Row text spans every outer column so it fills the full table width.
		if (tableColumns > 0){
			colspan = " COLSPAN=\"" + tableColumns + "\"";
		}
		writeComment("Starting Row Text in a Table.");
		// The row carries the stripe of the last outer entry, with no counter change.
		write(TAB + getTRTag(tblLineNumber) + EOL);
		write(TAB + TAB +"<TD" + colspan + ">" + EOL);
		activeRowText = true;
	}

	public void writeRowText_Entry(String entry) throws IOException{
		
		if (activeRowText == false){throw new RuntimeException("Row Text must be active to write lines.");}
		// Each call writes one escaped PRE block with no wrapping; use the overload that takes a
		// length for wrapping.
		write(TAB + TAB + "<PRE>" + Convert.makeSafeHtml(entry) + "</PRE>" + EOL);
	}

	public void writeRowText_End() throws IOException{
		
		// When row text is not open, the method logs a warning but still writes the closing tags
		// and clears the flag.
		if (activeRowText == false){
			logger.debug("WARNING: Row Text is not active to be ended.");
		}
		write(TAB + TAB +"</TD>" + EOL);
		write(TAB + "</TR>" + EOL);
		writeComment("Ended Row Text in a Table.");
		activeRowText = false;
	}

	private void writeHTMLHeading(String title) throws IOException {
		write("<HTML>" + EOL);
		write("<HEAD>" + EOL);
		// The title passes through String.valueOf here, but writeReportHeading trims it later, so
		// the title must not be null.
		write("<TITLE> " + Convert.makeSafeHtml(String.valueOf(title)) + " </TITLE>" + EOL);
		// Defines the style classes used elsewhere: banner tables, the footer, row striping, the
		// mono cell and the heading and label cells.
		write("<STYLE> " + EOL);
		write(TAB + "table.titleTable {width: 100%; font : bold; color : white; background-color : navy;}" + EOL);
		write(TAB + "table.titlePreview {width: 100%; font : bold; color : white; background-color : green;}" + EOL);
		write(TAB + "table.footerTable {width: 100%; font : bold; color : white; background-color : navy;}" + EOL);
		write(TAB + "table.innerTable {font : bold Arial, Helvetica, Verdana;}" + EOL);
		write(TAB + "table.normalTable {}" + EOL);
		write(EOL);
		write(TAB + "tr.odd {}" + EOL);
		write(TAB + "tr.even {background-color : #e0f0ff;}" + EOL);
		write(EOL);
		write(TAB + "td  {font : 9pt Arial, Helvetica, Verdana;}" + EOL);
		write(TAB + "td.mono {font : 9pt courier, mono;  vertical-align : top;}" + EOL);
		write(TAB + "td.reportTitle, td.reportPreviewText, td.pvLabel, td.normalHeading, td.innerHeading {font-weight: bold;}" + EOL);
		write(TAB + "td.reportTitle, td.reportPreviewText {font-size: 18pt;}" + EOL);
		write(TAB + "td.reportPreviewText {color : white; background-color : green;}" + EOL);
		write(TAB + "td.pvLabel {text-align: left; color : white; background-color : navy;}" + EOL);
		write(TAB + "td.pvValue {text-align: left;}" + EOL);
		write(TAB + "td.normalHeading {font-size: 12pt; color : white; background-color : navy; border: inset 1pt;}" + EOL);
		write(TAB + "td.innerHeading {font-size: 10pt;}" + EOL);
		
		write("</STYLE> " + EOL);
		write("</HEAD>" + EOL);
		write("<BODY>" + EOL);
	}

	private void writePreviewHeading(String previewText) throws IOException {
		// A null or blank preview writes nothing.
		if ((previewText == null) || (previewText.trim().length() < 1)){
			return;
		}
		write(EOL);
		write("<TABLE width=100%>" + EOL);
		write(TAB + "<TR>" + EOL);
		write(TAB + "<TD ALIGN=LEFT WIDTH=\"100%\">" + EOL);
		write(TAB + TAB + "<TABLE class=\"titlePreview\">" + EOL);
		write(TAB + TAB + "<TR>" + EOL);
		write(TAB + TAB + "<TD ALIGN=CENTER WIDTH=\"100%\" class=\"reportPreviewText\">" + Convert.makeSafeHtml(previewText.trim()) + "</TD>" + EOL);
		write(TAB + TAB + "</TR>" + EOL);
		write(TAB + TAB + "</TABLE>" + EOL);
		write(TAB + "</TD>" + EOL);
		write(TAB + "</TR>" + EOL);
		write("</TABLE>" + EOL);
		write("<BR>" + EOL);
		write(EOL);
	}
	
	private void writeReportHeading(String title, String system, String pgmName) throws IOException {
		// The timestamp is taken at the moment the header is written and formatted by
		// DateTranslator.
		Date now = new Date(System.currentTimeMillis());
		String date = DateTranslator.formatShortDate(now);
		String time = DateTranslator.formatTime(now);
		
		write(EOL);
		write("<TABLE width=100%>" + EOL);
		write(TAB + "<TR>" + EOL);
		write(TAB + "<TD ALIGN=LEFT WIDTH=\"100%\">" + EOL);
		write(TAB + TAB + "<TABLE class=\"titleTable\">" + EOL);
		write(TAB + TAB + "<TR>" + EOL);
		write(TAB + TAB + "<TD ALIGN=LEFT WIDTH=\"15%\">" + date + "<br>" + time + "</TD>" + EOL);
		write(TAB + TAB + "<TD ALIGN=CENTER WIDTH=\"70%\" class=\"reportTitle\">" + Convert.makeSafeHtml(title.trim()) + "</TD>" + EOL);
		// String.valueOf makes a null system or program name show as the text "null".
		write(TAB + TAB + "<TD ALIGN=RIGHT WIDTH=\"15%\">" + Convert.makeSafeHtml(String.valueOf(system)) + "<br>" + Convert.makeSafeHtml(String.valueOf(pgmName)) + "</TD>" + EOL);
		write(TAB + TAB + "</TR>" + EOL);
		write(TAB + TAB + "</TABLE>" + EOL);
		write(TAB + "</TD>" + EOL);
		write(TAB + "</TR>" + EOL);
		write("</TABLE>" + EOL);
		write("<BR>" + EOL);
		write(EOL);
	}
	
	private String getTRTag(int lineNumber){
		// Even line numbers, including the header row at 0, get EVEN and odd numbers get ODD; the
		// style block shades the even rows.
		if ((lineNumber % 2) == 0){
			return "<TR CLASS=EVEN>";
		} else {
			return "<TR CLASS=ODD>";
		}
	}
	
	private void writeComment(String comment) throws IOException {
		// Blank lines around the marker make the sections easy to find in the HTML source.
		write(EOL);
		write(EOL);
		write("<!-- ** " + comment + " ** -->" + EOL);
		write(EOL);
	}
	
	private void write(String string) throws IOException{
		// Every piece of output passes the inherited status check first, so writing after the
		// report is closed goes through that check.
		checkReportStatus();
		fw.write(string);
	}

	@Override
	public void writeRowText_Entry(String entry, int length) throws IOException {
		// beginpos is the start of the text not yet written, lastbreak the last space found, and
		// nextbreak the space being examined.
		int beginpos = 0;
		int nextbreak = 0;
		int lastbreak = 0;

		if (activeRowText == false){throw new RuntimeException("Row Text must be active to write lines.");}

		// Text that fits in length is written as a single PRE line.
		if (entry.length() <= length) {
		    write(TAB + TAB + "<PRE>" + Convert.makeSafeHtml(entry) + "</PRE>" + EOL);
		} else {
			lastbreak = 0;
			
			while (true) {

				// The search starts just past lastbreak, so each space is visited once in order.
				nextbreak = entry.indexOf(' ',lastbreak+1);
				
				// indexOf returns -1 when no space remains, which ends the scan.
				if (nextbreak <=0) break;

				// For example, "aaa bbb ccc" with length 5: at the space at index 7, the run from
				// 0 is 7 long, so "aaa" is written and beginpos becomes 3.
				if (nextbreak - beginpos > length) {
					// The cut is made at the last space inside the current run. If there is none,
					// it is made at this space, so a word longer than length gets a line of its
					// own.
					int cut = (lastbreak > beginpos) ? lastbreak : nextbreak;
					write(TAB + TAB + "<PRE>" + Convert.makeSafeHtml(entry.substring(beginpos, cut)) + "</PRE>" + EOL);
					// The cut space stays in the remaining text, so each continuation line begins
					// with a space.
					beginpos = cut;
				}

				lastbreak = nextbreak;
				
			}
			// After the last space, a tail that is still too long is split once more at that
			// space. In the example, this writes " bbb" and leaves " ccc".
			if ((entry.length() - beginpos > length) && (lastbreak > beginpos)) {
				write(TAB + TAB + "<PRE>" + Convert.makeSafeHtml(entry.substring(beginpos, lastbreak)) + "</PRE>" + EOL);
				beginpos = lastbreak;
			}
			// The rest is written whole, even when it is still longer than length because it
			// contains no space.
			write(TAB + TAB + "<PRE>" + Convert.makeSafeHtml(entry.substring(beginpos)) + "</PRE>" + EOL);				
		}
	}
	
}
