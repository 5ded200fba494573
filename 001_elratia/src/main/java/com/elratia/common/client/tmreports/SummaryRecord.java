/*
 * Holds one report summary value, shown as a header label plus two data labels: one for all rows
 * and one for selected rows. Each label is paired with a string field kept in step with it, so the
 * record can test for the loading state and copy values between records without reading the
 * labels. A null value always becomes the localized loading text. Records are equal when their
 * header text matches, and a column index ties a record to a table column or to none.
 */
package com.elratia.common.client.tmreports;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.JLabel;

public class SummaryRecord
{
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SummaryRecord.class);

   /**
    * The UPDATE_ codes choose which of the two values updateSummary and setLoadingText change; any
    * other code changes both.
    */
   public static final int UPDATE_ALL = 100;
   public static final int UPDATE_SELECTED = 200;
   public static final int UPDATE_SELECTED_USING_ALL = 300;
   /**
    * Column index for a record tied to no single column; the report generator prints these before
    * the per-column records in its summary.
    */
   public static final int NO_INDEX = -1;
   private static final String LOADING = rbh.getText("loading");

   private int columnIndex = NO_INDEX;

   /* The JLabel is given out, but the JLabel needs to be updated via text, but don't know IF the label was given out.
    * So, the text is kept and never changed, and the label's text is changed.
    */
   private JLabel summaryHeader = new JLabel();
   private String summaryHeaderText = null;

   private DataLabel summaryAll = new DataLabel();
   private String summaryAllText = null;

   private DataLabel summarySelected = new DataLabel();
   private String summarySelectedText = null;

   public SummaryRecord(int columnIndex, String headerText)
   {
      this.columnIndex = columnIndex;
      setSummaryHeaderText(headerText);
      setSummaryAllText(null);
      setSummarySelectedText(null);
   }

   /**
    * Copies values but never the header; UPDATE_SELECTED_USING_ALL puts the other record's
    * all-rows value into this record's selected value. A null sum throws IllegalArgumentException.
    */
   public void updateSummary(SummaryRecord sum, int update)
   {
      if (sum == null)
      {
         throw new IllegalArgumentException(rbh.getText("summary_record_is_reqired"));
      }
      switch (update)
      {
         case UPDATE_ALL:
            setSummaryAllText(sum.getSummaryAllText());
            break;
         case UPDATE_SELECTED:
            setSummarySelectedText(sum.getSummarySelectedText());
            break;
         case UPDATE_SELECTED_USING_ALL:
            setSummarySelectedText(sum.getSummaryAllText());
            break;
         default:
            setSummaryAllText(sum.getSummaryAllText());
            setSummarySelectedText(sum.getSummarySelectedText());
            break;
      }
   }

   /**
    * Only UPDATE_ALL and UPDATE_SELECTED change a single value; UPDATE_SELECTED_USING_ALL and any
    * other code fall to the default and set both values to loading.
    */
   public void setLoadingText(int update)
   {
      switch (update)
      {
         case UPDATE_ALL:
            setSummaryAllText(LOADING);
            break;
         case UPDATE_SELECTED:
            setSummarySelectedText(LOADING);
            break;
         default:
            setSummaryAllText(LOADING);
            setSummarySelectedText(LOADING);
            break;
      }
   }

   public int getColumnIndex()
   {
      return columnIndex;
   }

   private String getSummarySelectedText()
   {
      return summarySelectedText;
   }

   private String getSummaryAllText()
   {
      return summaryAllText;
   }

   public JLabel getSummaryHeader()
   {
      return summaryHeader;
   }

   public void setSummaryHeaderText(String header)
   {
      if (header == null)
      {
         throw new IllegalArgumentException(rbh.getText("header_is_required"));
      }
      summaryHeaderText = header;
      summaryHeader.setText(header);
   }

   public DataLabel getSummaryAllLabel()
   {
      return summaryAll;
   }

   /**
    * Null is stored as the loading text, so a new record starts out loading and
    * isSummaryAllLoading stays true until a real value arrives.
    */
   public void setSummaryAllText(String textValue)
   {
      if (textValue == null)
      {
         summaryAllText = LOADING;
         summaryAll.setText(LOADING);
      }
      else
      {
         summaryAllText = textValue;
         summaryAll.setText(textValue);
      }
   }

   public boolean isSummaryAllLoading()
   {
      // summaryAllText is never null, because the setter maps null to LOADING, so this comparison
      // cannot throw.
      return summaryAllText.equals(LOADING);
   }

   public void setSummarySelectedText(String textValue)
   {
      if (textValue == null)
      {
         summarySelectedText = LOADING;
         summarySelected.setText(LOADING);
      }
      else
      {
         summarySelectedText = textValue;
         summarySelected.setText(textValue);
      }
   }

   public DataLabel getSummarySelectedLabel()
   {
      return summarySelected;
   }

   public boolean isSummarySelectedLoading()
   {
      return summarySelectedText.equals(LOADING);
   }

   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object o)
   {
      if (o instanceof SummaryRecord)
      {
         SummaryRecord sr = (SummaryRecord) o;
         // Only header text is compared, so two records for different columns that share a header
         // are equal.
         return (sr.summaryHeaderText.equals(summaryHeaderText));
      }
      return false;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   public int hashCode()
   {
      // After construction the header is never null, since its setter rejects null.
      if (summaryHeaderText != null)
      {
         return summaryHeaderText.hashCode();
      }
      return NO_INDEX;
   }
}
