package com.elratia.common.client.tmreports;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLSerializable;

/*
 * Print options for a single Top Management report.
 */
public class TMReportOptions implements XMLSerializable {
    /**
     * Resolves localized field names used in validation messages.
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TMReportOptions.class);

    /*
     * Constants for each option for user
     * to inform how to present the output.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SCS = 2;
    public static final int TYPE_HTML_AS_TEXT = 3;
    public static final int TYPE_HTML = 4;
    public static final int TYPE_PDF = 5;

    /**
     * Sentinel page size meaning no maximum lines per page; it is also the default.
     */
    public static final int PAGE_SIZE_NOMAX = -1;

    // Instance variables
    private String system = "";
    private String reportName = "";
    private int pageSize = PAGE_SIZE_NOMAX;
    private String userComment = "";
    private String filePath = "";
    private int[] selectedColumns = null;
    /**
     * Output type defaults to HTML; the value is one of the TYPE_ constants, though the setter
     * does not check it.
     */
    private int outputType = TYPE_HTML;
    private boolean includePageBreak = false;

    /**
     * Excluded from XML serialization through doNotInvoke, so it only lives for the current print
     * call.
     */
    private boolean isPreview = false; // Set true to indicate to print routine that invoked print method was actually preview

    private boolean includeSummary = true;

    /**
     * Stays null until the first addNamedValuePair call, so callers of getHeaderList must handle
     * null.
     */
    private NamedValuePairList headerValues = null; // User inputted values for header, if defined

    /**
     * Default constructor sets default object state
     * such that the minimum of fields may be required to construct
     * the Top Management Report options
     */
    public TMReportOptions() {
    }

    /**
     * Constructor that accepts system and report name, as these
     * are required parameters to get any meaningful reports
     *
     * @param system     name of system report comes from
     * @param reportName report to be used
     */
    public TMReportOptions(String system, String reportName) {
        this.system = system;
        this.reportName = reportName;
    }

    /**
     * Set whether or not report was run in a preview mode
     *
     * @param preview true if report was in preview
     */
    public void setPreview(boolean preview) {
        this.isPreview = preview;
    }

    /**
     * Get indicator as to whether or not report was run in preview mode
     *
     * @return true if report was in preview mode
     */
    public boolean isPreview() {
        return isPreview;
    }

    /**
     * set whether to include summary on report
     *
     * @param summary true if summary to be included
     */
    public void setIncludeSummary(boolean summary) {
        includeSummary = summary;
    }

    /**
     * Get indicator as to whether or not to include summary
     *
     * @return true to include summary
     */
    public boolean isSummaryIncluded() {
        return includeSummary;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        // The localized field name is passed to the validators so their error messages can name
        // the field.
        String fldName = rbh.getText("user_comment");
        // A null comment is rejected before trim, which would otherwise throw a
        // NullPointerException.
        ValidationHelper.checkForNull(fldName, userComment);
        // Length is checked after trimming, so surrounding blanks do not count toward the 100
        // character limit.
        String wrkComment = userComment.trim();
        ValidationHelper.validateLength(fldName, 100, wrkComment);
        // The field keeps its previous value when validation throws.
        this.userComment = wrkComment;
    }


    /**
     * Returns the columns selected for the report output
     *
     * @return int[] pass back the selected columns as int []
     */
    public int[] getSelectedColumns() {
        // Never returns null; an unset selection reads as an empty array. The stored array is
        // returned as is, so caller changes reach this object.
        if (selectedColumns == null)
            return new int[0];
        return selectedColumns;
    }

    /**
     * Setter accepting int[] to identify which columns of output to present
     *
     * @param selectedColumns columns selected
     */
    public void setSelectedColumns(int[] selectedColumns) {
        // Null is stored as an empty array, so no columns selected and never set look the same.
        if (selectedColumns == null) {
            this.selectedColumns = new int[0];
        } else
            this.selectedColumns = selectedColumns;
    }

    /**
     * Get output type of report
     *
     * @return outputType of report
     */
    public int getOutputType() {
        return outputType;
    }

    /**
     * Set output type of report
     *
     * @param outputType integer representing output type
     */
    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    /**
     * Get page size for the report
     *
     * @return int pagesize
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Set page size specification.
     *
     * @param pageSize page size for report
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Used to include page breaks in an HTML formatted report.
     *
     * @return true if page break is selected for HTML output
     */
    public boolean isIncludePageBreak() {
        return includePageBreak;
    }


    /**
     * Include page break in HTML formatted output
     *
     * @param includePageBreak set true to include pagebreak code in HTML document
     */
    public void setIncludePageBreak(boolean includePageBreak) {
        this.includePageBreak = includePageBreak;
    }

    /**
     * Allows caller to add header value pairs for given report option
     *
     * @param item named value pair containing name of header parameter
     *             and value for that parmeter
     */
    public void addNamedValuePair(NamedValuePair item) {
        // Lazy instantiation; a null list means no header values were added
        if (this.headerValues == null) {
            this.headerValues = new NamedValuePairList();
        }
        this.headerValues.add(item);
    }

    /**
     * Return list of header values, or null if none were added
     *
     * @return NamedValuePairList header values
     */
    public NamedValuePairList getHeaderList() {
        return this.headerValues;
    }

    /**
     * Names the methods that the XML serialization must not invoke
     *
     * @return names of the methods not to invoke
     */
    public String[] doNotInvoke() {
        // Preview state is per run and should not be saved with the options.
        return new String[]{
                "isPreview", "setPreview"
        };
    }
}
