/*
 * Extends the list-level spooled-file data with every further print attribute, for display and for
 * editing. Nullable wrapper values from the reader become primitives on the way in, with null
 * stored as 0. The AsString methods turn several numeric codes back into special-value text,
 * either through a fixed table indexed by the code or through switches on negative codes. validate
 * checks the editable values, including the copies count and output queue held in the superclass,
 * and throws IllegalArgumentException on the first failure.
 */
package com.elratia.common.as400.busobj;

import java.util.Date;

/**
 * All attributes of a spooled file, as read with jt400's SpooledFile; the editable ones are
 * written back by the spooled file manager.
 */
public class OS400SpooledFile extends OS400SpooledFileProxy {
	private static final long serialVersionUID = 1L;

	private String accountingCode;
	private float charactersPerInch;
	private Date dateFileLastUsed;
	private String deviceType;
	private int formFeed;
	private int lastPagePrinted;
	private float linesPerInch;
	private int overflowLineNumber;
	private int pageRangeEnd;
	private int pageRangeStart;
	private float pageSizeLenth;
	private float pageSizeWidth;
	private int printQuality;
	private String printerFile;
	private String programThatOpenedFile;
	private int restartPrinting;
	private String systemCreatedOn;
	private int totalCopies;
	private boolean alignPage;
	private boolean holdBeforeWritten;
	private boolean pageCountEstimate;
	private boolean saveAfterWritten;
	/**
	 * These six fields have setters but no int getters; they are read back only through their
	 * AsString methods.
	 */
	private int fileBecomesAvailable;
	private int pageSizeMeasurementMethod;
	private int printerDeviceType;
	private int recordLength;
	private int sourceDrawer;
	private int unitOfMeasure;

	public String getAccountingCode() {
		return accountingCode;
	}

	public void setAccountingCode(String accountingCode) {
		this.accountingCode = accountingCode;
	}

	public float getCharactersPerInch() {
		return charactersPerInch;
	}

	public void setCharactersPerInch(Float charactersPerInch) {
		// The parameter is a Float, so a missing value can arrive as null; storing null as 0
		// avoids the NullPointerException that unboxing null would throw. The same rule holds for
		// every setter here that takes an Integer or a Float.
		this.charactersPerInch = (charactersPerInch == null) ? 0 : charactersPerInch;
	}

	public Date getDateFileLastUsed() {
		return dateFileLastUsed;
	}

	public void setDateFileLastUsed(Date dateFileLastUsed) {
		this.dateFileLastUsed = dateFileLastUsed;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getFormFeed() {
		return formFeed;
	}

	public void setFormFeed(int formFeed) {
		this.formFeed = formFeed;
	}

	public int getLastPagePrinted() {
		return lastPagePrinted;
	}

	public void setLastPagePrinted(Integer lastPagePrinted) {
		this.lastPagePrinted = (lastPagePrinted == null) ? 0 : lastPagePrinted;
	}

	public float getLinesPerInch() {
		return linesPerInch;
	}

	public void setLinesPerInch(Float linesPerInch) {
		this.linesPerInch = (linesPerInch == null) ? 0 : linesPerInch;
	}

	public int getOverflowLineNumber() {
		return overflowLineNumber;
	}

	public void setOverflowLineNumber(Integer overflowLineNumber) {
		this.overflowLineNumber = (overflowLineNumber == null) ? 0 : overflowLineNumber;
	}

	public int getPageRangeEnd() {
		return pageRangeEnd;
	}

	/**
	 * Two overloads: an int argument binds to this one, while an Integer or a null binds to the
	 * next, which stores null as 0.
	 */
	public void setPageRangeEnd(int pageRangeEnd) {
		this.pageRangeEnd = pageRangeEnd;
	}

	public void setPageRangeEnd(Integer pageRangeEnd) {
		this.pageRangeEnd = (pageRangeEnd == null) ? 0 : pageRangeEnd;
	}

	public int getPageRangeStart() {
		return pageRangeStart;
	}

	/**
	 * Takes an int only, so a caller holding an Integer must supply a non-null value; unboxing
	 * null throws NullPointerException.
	 */
	public void setPageRangeStart(int pageRangeStart) {
		this.pageRangeStart = pageRangeStart;
	}

	public float getPageSizeLenth() {
		return pageSizeLenth;
	}

	public void setPageSizeLenth(Float pageSizeLenth) {
		this.pageSizeLenth = (pageSizeLenth == null) ? 0 : pageSizeLenth;
	}

	public float getPageSizeWidth() {
		return pageSizeWidth;
	}

	public void setPageSizeWidth(Float pageSizeWidth) {
		this.pageSizeWidth = (pageSizeWidth == null) ? 0 : pageSizeWidth;
	}

	public int getPrintQuality() {
		return printQuality;
	}

	public void setPrintQuality(int printQuality) {
		this.printQuality = printQuality;
	}

	public String getPrinterFile() {
		return printerFile;
	}

	public void setPrinterFile(String printerFile) {
		this.printerFile = printerFile;
	}

	public String getProgramThatOpenedFile() {
		return programThatOpenedFile;
	}

	public void setProgramThatOpenedFile(String programThatOpenedFile) {
		this.programThatOpenedFile = programThatOpenedFile;
	}

	public int getRestartPrinting() {
		return restartPrinting;
	}

	public void setRestartPrinting(int restartPrinting) {
		this.restartPrinting = restartPrinting;
	}

	public void setRestartPrinting(Integer restartPrinting) {
		this.restartPrinting = (restartPrinting == null) ? 0 : restartPrinting;
	}

	public String getSystemCreatedOn() {
		return systemCreatedOn;
	}

	public void setSystemCreatedOn(String systemCreatedOn) {
		this.systemCreatedOn = systemCreatedOn;
	}

	public int getTotalCopies() {
		return totalCopies;
	}

	public void setTotalCopies(Integer totalCopies) {
		this.totalCopies = (totalCopies == null) ? 0 : totalCopies;
	}

	public boolean isAlignPage() {
		return alignPage;
	}

	public void setAlignPage(boolean alignPage) {
		this.alignPage = alignPage;
	}

	public boolean isHoldBeforeWritten() {
		return holdBeforeWritten;
	}

	public void setHoldBeforeWritten(boolean holdBeforeWritten) {
		this.holdBeforeWritten = holdBeforeWritten;
	}

	public boolean isPageCountEstimate() {
		return pageCountEstimate;
	}

	public boolean isSaveAfterWritten() {
		return saveAfterWritten;
	}

	public void setSaveAfterWritten(boolean saveAfterWritten) {
		this.saveAfterWritten = saveAfterWritten;
	}

	public void setFileBecomesAvailable(int fileBecomesAvailable) {
		this.fileBecomesAvailable = fileBecomesAvailable;
	}

	/**
	 * The setter's name is spelled differently from isPageCountEstimate, but it writes the same
	 * field.
	 */
	public void setPageCountEsimate(boolean pageCountEsimate) {
		this.pageCountEstimate = pageCountEsimate;
	}

	public void setPageSizeMeasurementMethod(int pageSizeMeasurementMethod) {
		this.pageSizeMeasurementMethod = pageSizeMeasurementMethod;
	}

	public void setPrinterDeviceType(int printerDeviceType) {
		this.printerDeviceType = printerDeviceType;
	}

	public void setRecordLength(Integer recordLength) {
		this.recordLength = (recordLength == null) ? 0 : recordLength;
	}

	public void setSourceDrawer(Integer sourceDrawer) {
		this.sourceDrawer = (sourceDrawer == null) ? 0 : sourceDrawer;
	}

	public void setUnitOfMeasure(int unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	/**
	 * Status descriptions for the status filter, in the order of getStatusValues.
	 */
	public static String[] getStatusDescriptions() {
		// Returns the same names as getStatusValues: a fresh copy of the proxy's status table on
		// each call, so a caller may change its array without affecting the other array or the
		// table.
		return getStatusValueNames();
	}

	/**
	 * Status values for the status filter, as the list API expects them.
	 */
	public static String[] getStatusValues() {
		return getStatusValueNames();
	}

	/**
	 * Maps a code to the name at that index of the table, giving an empty string for a negative
	 * code or one past the end; for example, a form feed of 2 gives *CUT and 5 gives an empty
	 * string.
	 */
	private static String lookup(String[] names, int code) {
		if (code >= 0 && code < names.length) {
			return names[code];
		}
		return "";
	}

	public String getFileBecomesAvailableAsString() {
		return lookup(new String[] { "*IMMED", "*FILEEND", "*JOBEND" }, fileBecomesAvailable);
	}

	public String getFormFeedAsString() {
		return lookup(new String[] { "*CONT", "*CONT2", "*CUT", "*AUTOCUT", "*DEVD" }, getFormFeed());
	}

	public String getPrinterDeviceTypeAsString() {
		return lookup(new String[] { "*SCS", "*IPDS", "*AFPDS", "*LINE", "*AFPDSLINE", "*USERASCII" }, printerDeviceType);
	}

	public String getPageSizeMeasurementMethodAsString() {
		return lookup(new String[] { "*ROWCOL", "*UOM" }, pageSizeMeasurementMethod);
	}

	public String getPrintQualityAsString() {
		return lookup(new String[] { "*STD", "*DRAFT", "*NLQ", "*DEVD", "*FASTDRAFT" }, getPrintQuality());
	}

	public String getUnitOfMeasureAsString() {
		return lookup(new String[] { "*INCH", "*CM" }, unitOfMeasure);
	}

	/**
	 * The first page to print: 1 is shown as a number, 0 as *ENDPAGE.
	 */
	public String getPageRangeStartAsString() {
		// Only 0 is mapped; any other value, including a negative one, is shown as its number.
		return (getPageRangeStart() == 0) ? "*ENDPAGE" : String.valueOf(getPageRangeStart());
	}

	/**
	 * The last page to print: 0 means *END.
	 */
	public String getPageRangeEndAsString() {
		// 0 is also the value validate treats as an open end, so the start-after-end check is
		// skipped for it.
		return (getPageRangeEnd() == 0) ? "*END" : String.valueOf(getPageRangeEnd());
	}

	/**
	 * The page where printing restarts: -1 *STRPAGE, -2 *ENDPAGE, -3 *NEXT, else the page number.
	 */
	public String getRestartPrintingAsString() {
		// Negative values other than -1 to -3 fall through to the default and are shown as
		// numbers, so -4 gives "-4".
		switch (getRestartPrinting()) {
		case -1:
			return "*STRPAGE";
		case -2:
			return "*ENDPAGE";
		case -3:
			return "*NEXT";
		default:
			return String.valueOf(getRestartPrinting());
		}
	}

	/**
	 * The paper source: -1 *E1, -2 *FORMDF, else the drawer number.
	 */
	public String getSourceDrawerAsString() {
		switch (sourceDrawer) {
		case -1:
			return "*E1";
		case -2:
			return "*FORMDF";
		default:
			return String.valueOf(sourceDrawer);
		}
	}

	/**
	 * The record length as text.
	 */
	public String getRecordLengthAsString() {
		// Unlike the source drawer, no special value is mapped here; a null record length was
		// already stored as 0, so it shows "0".
		return String.valueOf(recordLength);
	}

	/**
	 * Checks the values a user may change before they are sent to the system: copies 1-255, a page
	 * range whose end is not before its start, and an output queue name.
	 */
	public void validate() {
		// Checks copiesLeftToPrint from the superclass, so 0 and 256 both throw while 1 and 255
		// pass.
		if (getCopiesLeftToPrint() < 1 || getCopiesLeftToPrint() > 255) {
			throw new IllegalArgumentException("Copies must be from 1 to 255: " + getCopiesLeftToPrint());
		}
		// A page range end of 0 means no end and skips this check: start 5 with end 3 throws,
		// while start 5 with end 0 passes.
		if (getPageRangeEnd() > 0 && getPageRangeStart() > getPageRangeEnd()) {
			throw new IllegalArgumentException("The starting page " + getPageRangeStart() + " is after the ending page "
					+ getPageRangeEnd() + ".");
		}
		// trim makes a name of only spaces count as missing; the output queue library is not
		// checked.
		if (getOutputQueue() == null || getOutputQueue().trim().length() == 0) {
			throw new IllegalArgumentException("An output queue is required.");
		}
	}
}
