/*
 * Writes a table model's rows as a report in text, HTML-as-text, HTML or PDF form, chosen by the
 * report options. The constructor picks a writer from the output type and works out the columns to
 * print with their headings and character widths. For text-based writers it then sizes the report
 * to those widths. run writes the header, an optional comment, a table of rows, an optional
 * summary and the footer, and closes the writer on both the normal and the error path. Cell text
 * comes from the model's clipboard text, and an optional progress dialog shows progress and can
 * stop the row loop.
 */
package com.elratia.common.client.tmreports;

import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.HTMLReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.table.TableModel;

public class TMReportGenerator extends AbstractReportDefinition
{

   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TMReportGenerator.class);
   /**
    * Row limit for preview output; a longer preview is cut to this many rows and labeled as
    * limited.
    */
   private static final int MAX_PREVIEW = 10;

   private TableModel tableModel = null;
   private int[] selectedRows = null;
   private TMReportOptions reportOptions = null;

   private String[] colHeadings = null;
   private int[] colSizes = null;
   private ReportField[] fields = null;
   private int[] selectedColumns = null;

   private AbstractReportWriter reportWriter = null;

   // The rpt_program is used in the report banner; it is always empty for this class.
   private String rpt_program = "";

   private ProgressBarDialog pbd = null;

   /**
    * getWriter reads this for HTML output while the constructor runs; the field initializer has
    * already run by then, so the value is true.
    */
   private boolean useMonoFontTable = true;

   public TMReportGenerator(TableModel tm, int[] selectedRows, TMReportOptions reportOptions)
   {
      this(tm, selectedRows, reportOptions, null);
   }

   /**
    * The model must implement ReportableTableModel, for column definitions, and
    * SpecialCopyToClipboard, for cell text, or IllegalArgumentException is thrown. A null pbd2
    * turns off progress updates and cancelling, and a null selRows means every model row.
    */
   public TMReportGenerator(TableModel tm, int[] selRows, TMReportOptions rptOptions, ProgressBarDialog pbd2)
   {
      if (! (tm instanceof ReportableTableModel))
      {
         throw new IllegalArgumentException(rbh.getText("table_model_does_not_support_reportabletablemodel"));
      }
      if (! (tm instanceof SpecialCopyToClipboard))
      {
         throw new IllegalArgumentException(rbh.getText("table_model_does_not_support_specialcopytoclipboard"));
      }

      this.pbd = pbd2;
      this.tableModel = tm;
      this.reportOptions = rptOptions;
      this.selectedRows = selRows;
      // getWriter reads reportOptions, so the options must be assigned first, and defineColumns
      // must run before the width setup below because that setup needs colSizes.
      this.reportWriter = getWriter();
      defineColumns();

      // Only text-based writers get the column widths at construction; the HTML writer receives
      // them later through writeTable_Start.
      if (reportWriter instanceof TextReportWriter)
      {
         TextReportWriter txtWriter = (TextReportWriter) reportWriter;
         txtWriter.setReportWidth(colSizes, false);
         txtWriter.setFitToWidth();
      }
   }

   /**
    * This will close the report in a normal fashion or interruptable mode.
    * In interruptable mode the report will stop processing once the Cancel
    * button is pressed on the progress bar dialog.  It will close the file
    * normally, just not write more items.  After "Interrupting" the report,
    * all items get conserved as shown in the previous lines.
    */
   public void run()
   {
      ReportSelectionCriteria[] rpt_selection = new ReportSelectionCriteria[0];

      try
      {
         int rowsToProcess = MAX_PREVIEW;
         boolean subsetView = false;

         // Example: in preview, 25 selected rows become 10 and subsetView is true; without preview
         // all 25 are written. With no selection, the model's row count is capped the same way.
         if (selectedRows != null)
         {
            rowsToProcess = selectedRows.length;
            if (reportOptions.isPreview() == true && rowsToProcess > MAX_PREVIEW)
            {
               rowsToProcess = MAX_PREVIEW;
               subsetView = true;
            }
         }
         else
         {
            rowsToProcess = tableModel.getRowCount();
            if (reportOptions.isPreview() == true && rowsToProcess > MAX_PREVIEW)
            {
               rowsToProcess = MAX_PREVIEW;
               subsetView = true;
            }
         }

         // The limited preview notice is used only when rows were actually cut.
         if (reportOptions.isPreview() == true)
         {
            if (subsetView == true)
            {
               reportWriter.setPreviewText(rbh.getText("report_preview_limited"));
            }
            else
            {
               reportWriter.setPreviewText(rbh.getText("report_preview"));
            }
         }

         // Each header-list entry becomes a banner selection criterion stored by position, so the
         // iterator must yield listSize items and each must be a NamedValuePair.
         if (reportOptions.getHeaderList() != null)
         {
            int listSize = reportOptions.getHeaderList().size();

            if (listSize > 0)
            {
               rpt_selection = new ReportSelectionCriteria[listSize];

               int i = 0;

               for (Iterator list = reportOptions.getHeaderList().getValueIterator(); list.hasNext();)
               {
                  NamedValuePair val = (NamedValuePair) list.next();

                  rpt_selection[i++] = new ReportSelectionCriteria(val.getName(), val.getValue());
               }
            }
         }

         reportWriter.writeHeader(reportOptions.getReportName(), rpt_selection, reportOptions.getSystem(), rpt_program);

         // A comment that is blank after trimming is skipped; otherwise it is written as a
         // one-entry paired table with sizes 10 and 100, followed by one blank line.
         String comment = reportOptions.getUserComment().trim();
         if (comment.length() > 0)
         {
            int[] pvSizes = { 10, 100 };
            reportWriter.writePairedValueTable_Start();
            reportWriter.writePairedValueTable_Entry(rbh.getText("comment_heading"), comment, pvSizes);
            reportWriter.writePairedValueTable_End();

            reportWriter.writeBlankLines(1);
         }

         boolean interrupted = false;

         // An InterruptedException from processRecord ends the row loop, and the finally block
         // still ends the table, so the rows written before cancelling stay inside a closed table.
         reportWriter.writeTable_Start(colHeadings, colSizes, false);

         try
         {
            if (selectedRows != null)
            {
               for (int i = 0; i < rowsToProcess; i++)
               {
                  processRecord(selectedRows[i], fields, selectedColumns, i);
               }
            }
            else
            {
               for (int i = 0; i < rowsToProcess; i++)
               {
                  processRecord(i, fields, selectedColumns, i);
               }
            }
         }
         catch (InterruptedException ex)
         {
            interrupted = true;
         }
         finally
         {
            reportWriter.writeTable_End(false);
         }

         // A cancelled report gets a cancelled line in place of the summary, but the footer and
         // close still follow.
         if (interrupted == true)
         {
            reportWriter.writeFormattedLine(rbh.getText("report_cancelled"));
         }
         else
         {
            if (reportOptions.isSummaryIncluded() == true)
            {
               int[] pvSizes = { 30, 70 };
               reportWriter.writePairedValueTable_Start(rbh.getText("summary_info"), 100);

               // Records with NO_INDEX print first, then the records of each printed column in
               // output column order; records for columns not printed are left out. A model
               // without summaries gets a single record-count line from rowsToProcess, so a
               // limited preview reports 10.
               if (tableModel instanceof SummarizableTableModel)
               {
                  SummarizableTableModel stm = (SummarizableTableModel) tableModel;

                  SummaryRecord[] srs = stm.getSummaryFieldDefinitions();
                  printSummaryLine(srs, pvSizes, SummaryRecord.NO_INDEX);
                  for (int i = 0; i < selectedColumns.length; i++)
                  {
                     printSummaryLine(srs, pvSizes, selectedColumns[i]);
                  }
               }
               else
               {
                  reportWriter.writePairedValueTable_Entry(rbh.getText("nbr_of_records"), String.valueOf(rowsToProcess), pvSizes);
               }
               reportWriter.writePairedValueTable_End();

               reportWriter.writeBlankLines(1);
            }
         }
         reportWriter.writeFooter();
         reportWriter.closeReport();
      }
      catch (Exception ex)
      {
         // Any failure, including one from the writer, closes the progress dialog and the report
         // and is then rethrown wrapped in a RuntimeException.
         if (pbd != null)
         {
            pbd.cancelAndClose();
         }
         reportWriter.closeReport();

         throw new RuntimeException(rbh.getMsg("report_error"), ex);
      }
   }

   /**
    * This method writes report lines for the Summary section.  It writes
    * a line for every summary record whose column index matches the
    * columnIndex provided; records for other columns are skipped.
    * @param srs
    * @param pvSizes
    * @param columnIndex
    * @throws IOException
    */
   private void printSummaryLine(SummaryRecord[] srs, int[] pvSizes, int columnIndex) throws IOException
   {
      for (int i = 0; i < srs.length; i++)
      {
         SummaryRecord sr = srs[i];
         if (sr.getColumnIndex() == columnIndex)
         {
            String itemTitle = sr.getSummaryHeader().getText();
            String itemValue = null;
            // With a row selection, the selected-rows label is used; otherwise the all-rows label
            // is used. Either way the label's current text is printed, which may still be the
            // loading text.
            if (selectedRows == null)
            {
               itemValue = sr.getSummaryAllLabel().getText();
            }
            else
            {
               itemValue = sr.getSummarySelectedLabel().getText();
            }
            reportWriter.writePairedValueTable_Entry(itemTitle, itemValue, pvSizes);
         }
      }
   }

   /**
    * Sets the headings, the sizes, and the field index values for the columns.
    */
   private void defineColumns()
   {
      // Both branches resize fields to the printed column count; processRecord reuses this single
      // array and overwrites every slot for each row.
      fields = new ReportField[tableModel.getColumnCount()];
      ReportableTableModel rtm = (ReportableTableModel) tableModel;

      this.selectedColumns = this.reportOptions.getSelectedColumns();

      if (selectedColumns != null)
      {
         fields = new ReportField[selectedColumns.length];
         colHeadings = new String[selectedColumns.length];
         colSizes = new int[selectedColumns.length];

         for (int i = 0; i < selectedColumns.length; i++)
         {
            colHeadings[i] = tableModel.getColumnName(selectedColumns[i]);
            colSizes[i] = rtm.getReportColDef(selectedColumns[i]).getCharacterWidth();
         }
      }

      // This needs to do ALL items.
      else
      {
         // With no column choice, every model column is printed in model order, and
         // selectedColumns is filled as 0..n-1 so later code can always go through it; for
         // example, 3 columns give {0, 1, 2}.
         fields = new ReportField[tableModel.getColumnCount()];
         selectedColumns = new int[tableModel.getColumnCount()];
         colHeadings = new String[tableModel.getColumnCount()];
         colSizes = new int[tableModel.getColumnCount()];

         for (int i = 0; i < tableModel.getColumnCount(); i++)
         {
            selectedColumns[i] = i; // gotta fill this up for them.
            colHeadings[i] = tableModel.getColumnName(i);
            colSizes[i] = rtm.getReportColDef(selectedColumns[i]).getCharacterWidth();
         }
      }
   }

   /**
    * row is the model row and index the output position; with selected rows {4, 9}, model row 9 is
    * written at index 1.
    */
   private void processRecord(int row, ReportField[] fieldsIn, int[] selectedColumnsIn, int index) throws IOException, InterruptedException
   {
      // Cancel is checked before every row, while the progress bar is updated only at index 0,
      // 100, 200 and so on.
      if (pbd != null)
      {
         if (pbd.isCanceled() == true)
         {
            pbd.cancelAndClose();
            throw new InterruptedException(rbh.getText("interrupted_at_line") + index);
         }
         else
         {
            if (index % 100 == 0)
            {
               pbd.setProgress(index, rbh.getText("records"));
            }
         }
      }

      SpecialCopyToClipboard dstm = (SpecialCopyToClipboard) tableModel;
      ReportableTableModel rtm = (ReportableTableModel) tableModel;

      for (int j = 0; j < selectedColumnsIn.length; j++)
      {
         int col = selectedColumnsIn[j];
         // Cell text, alignment and the non-breaking flag all come from model column col, while
         // the field is stored at output position j.
         fieldsIn[j] = new ReportField(dstm.getClipboardTextAt(row, col).toString());
         fieldsIn[j].setAlignment(rtm.getReportColDef(col).getAlignment());
         fieldsIn[j].setNonBreakingHTMLText(rtm.getReportColDef(col).isNonBreakingHTMLColumn());
      }

      reportWriter.writeTable_Entry(fields, false);

   }

   /**
    * Text, HTML-as-text and PDF all use a TextReportWriter over a GenericWriter on the options'
    * file path, while HTML goes straight to HTMLReportWriter. An unknown output type throws
    * IllegalStateException. The constructor calls this, so reportOptions must already be set.
    */
   public AbstractReportWriter getWriter()
   {
      File myFile = null;
      GenericWriter writer = null;
      switch (reportOptions.getOutputType())
      {
         case TMReportOptions.TYPE_TEXT:
            myFile = new File(reportOptions.getFilePath());
            writer = new TextFileWriter(myFile);
            return new TextReportWriter(writer, reportOptions);

         case TMReportOptions.TYPE_HTML_AS_TEXT:
            myFile = new File(reportOptions.getFilePath());
            writer = new TextHTMLWriter(myFile);
            return new TextReportWriter(writer, reportOptions);

         case TMReportOptions.TYPE_HTML:
            return new HTMLReportWriter(reportOptions.getFilePath(), useMonoFontTable);

         case TMReportOptions.TYPE_PDF:
            myFile = new File(reportOptions.getFilePath());
            writer = new TextPDFWriter(myFile);
            return new TextReportWriter(writer, reportOptions);

         default:
            throw new IllegalStateException(rbh.getText("undefined_output_type:") + reportOptions.getOutputType());
      }
   }
}
