package com.elratia.common.core.network;

/**
 * Builds an RBNSNDSTS command from application, severity, data record and library, with blank or
 * null values replaced by defaults.
 */
public class StatusMessage {

  public static final int SEV_INFO = 1;
  public static final int SEV_WARN = 2;
  public static final int SEV_ATTN = 3;
  public static final String DEFAULT_APPLICATION = "USERAPPL";
  public static final String DEFAULT_LIBRARY = "*DFT";

  private String application = DEFAULT_APPLICATION;
  private int severity = SEV_INFO;
  private String dataRecord = "";
  private String library = DEFAULT_LIBRARY;

  public StatusMessage() {}

  public StatusMessage(String appl, int sev, String dataRcd) {
    this.setApplication(appl);
    this.setSeverity(sev);
    this.setDataRecord(dataRcd);
  }
  
  public String getApplication() {
    return application;
  }
  public void setApplication(String application) {
    // Blank or null becomes USERAPPL; the value is stored trimmed and upper case.
    this.application = cleanString(application, DEFAULT_APPLICATION).trim().toUpperCase();
  }
  public int getSeverity() {
    return severity;
  }
  public void setSeverity(int severity) {
    this.severity = severity;
  }
  public String getDataRecord() {
    return dataRecord;
  }
  public void setDataRecord(String dataRecord) {
    // Unlike the application, the data record keeps its surrounding blanks.
    this.dataRecord = cleanString(dataRecord, "");
  }

  /**
   * Return the library
   * @return The name of the library.
   */
  public String getLibrary() {
    return library;
  }
  
  /**
   * Set the library for the Application MSGF 
   * @param lib The name of the library with the Application MSGF 
   */
  public void setLibrary(String lib) {
    this.library = cleanString(lib, DEFAULT_LIBRARY).trim();
  }

  private String cleanString(String input, String dftString) {
    return (input == null || input.trim().length() == 0) ? dftString : input;
  }


  /**
   * Example: application O'K gives APPL('O''K').
   */
  public static String buildRBNSNDMSGCommand(StatusMessage stsMsg) {
    String application = stsMsg.getApplication().toUpperCase();
    // Single quotes inside a quoted CL parameter must be doubled
    return "RBNSNDSTS APPL('" + application.replace("'", "''") + "') SEVERITY(" + getSeverityString(stsMsg.getSeverity()) + ") RECORD('" + stsMsg.getDataRecord().replace("'", "''") + "') LIBRARY(" + checkLibraryName(stsMsg.getLibrary()) + ")";
  }

  // The library is an unquoted CL name or special value (such as *DFT)
  private static String checkLibraryName(String lib) {
    // Allows an optional leading asterisk followed by name characters, so *DFT and MYLIB pass but
    // a name with blanks or quotes throws.
    if (lib == null || !lib.matches("\\*?[A-Za-z0-9$#@_.]+")) {
      throw new IllegalArgumentException("The library " + lib + " is not a valid library name.");
    }
    return lib;
  }

  /**
   * Any unknown severity is sent as IN, the same as SEV_INFO.
   */
  private static String getSeverityString(int sev)
  {
    switch(sev)
    {
      case SEV_INFO:
        return "IN";
      case SEV_WARN:
        return "WR";
      case SEV_ATTN:
        return "AT";
      default:
        return "IN";
    }
  }

}
