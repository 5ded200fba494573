/*
 * A Swing panel that lets the user pick a product and a date window for one report, then writes
 * those choices back into that report's info object. The constructor checks the report, builds the
 * grid in jbInit, and fills the controls from the products list and the stored filters. The
 * date-selection combo decides which of the two date pickers can be edited. updateReportDefinition
 * reads the controls into the shared reportInfo, checks that required dates are present and in
 * order, and can then call its validate step.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.core.reporting.PacketHistoryReportInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketHistoryReportPanel extends AbstractReportPanel
{
   private static Logger logger = LogManager.getLogger (PacketHistoryReportPanel.class);
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler (PacketHistoryReportPanel.class.getName ());

   /**
    * Each item pairs a description with a string key, and the keys do not follow list order, so
    * index and key differ. Only the key is checked later: "5" needs a start date, "4" needs an end
    * date, "6" needs both, and the rest need neither.
    */
   private final Object[] dateSelectionTypes = new Object[] { new ReportPanelComboItem (DATE_TYPE_ALL_DESC, "0"), new ReportPanelComboItem (
         DATE_TYPE_TODAY_DESC, "1"), new ReportPanelComboItem (DATE_TYPE_YESTERDAY_DESC, "7"), new ReportPanelComboItem (DATE_TYPE_BEFORE_DATE_DESC, "4"), new ReportPanelComboItem (
               DATE_TYPE_AFTER_DATE_DESC, "5"), new ReportPanelComboItem (DATE_TYPE_MONTH_TO_DATE_DESC, "2"), new ReportPanelComboItem (DATE_TYPE_YEAR_TO_DATE_DESC,
                     "3"), new ReportPanelComboItem (DATE_TYPE_RANGE_DESC, "6") };

   /**
    * This is the same object returned by getReportInfo, and updateReportDefinition writes the
    * user's choices into it.
    */
   private PacketHistoryReportInfo reportInfo = null;

   private DatePicker dateStartDate;
   private DatePicker dateEndDate;

   private JLabel lblProduct = new JLabel ();
   private JLabel lblDateSelection = new JLabel ();
   private JComboBox cmbDateSelectionType = new JComboBox (dateSelectionTypes);
   private JLabel lblStartDate = new JLabel ();
   private JLabel lblEndDate = new JLabel ();
   private JComboBox cmbProduct = new JComboBox ();
   private JPanel pnlFiller = new JPanel ();

   public PacketHistoryReportPanel (AbstractReportInfo ari)
   {
      super ();

      // Any report info whose name differs is rejected with a localized message before the cast
      // below.
      if (!ari.getName ().equals ("RBN403J"))
      {
         throw new IllegalArgumentException (rbh.getStdMsg ("incorrect_report_error", ari.getName ()));
      }

      reportInfo = (PacketHistoryReportInfo) ari;

      // Setup errors are only logged at debug level, so the constructor still returns a panel that
      // may be only partly built.
      try
      {
         jbInit ();
      }
      catch (Exception ex)
      {
         logger.debug ("Error creating dialog.", ex);
      }
   }

   void jbInit () throws Exception
   {
      this.setLayout (new GridBagLayout ());
      this.setBorder (BorderFactory.createTitledBorder (rbh.getStdMsg ("report_selection")));

      // Both pickers must exist before updateDateTypeSelection and loadReportInfo run at the end
      // of this method.
      dateStartDate = new DatePicker (getDefaultStartDate ());
      dateEndDate = new DatePicker (getDefaultEndDate ());

      lblProduct.setText (rbh.getStdMsg ("product") + ":");
      lblDateSelection.setText (rbh.getStdMsg ("date_selection") + ":");
      // Default to "After Date".
      cmbDateSelectionType.setSelectedIndex (4);
      // The listener is added after the default selection is set, so setting the default does not
      // fire it. The explicit call near the end of this method applies the default instead. For
      // example, index 4 holds key "5", so only the start picker is enabled.
      cmbDateSelectionType.addActionListener (new ActionListener ()
      {
         @Override
         public void actionPerformed (ActionEvent e)
         {
            updateDateTypeSelection ();
         }
      });

      //Size components.
      HSJTextField tmpSizer = new HSJTextField (8);
      lblStartDate.setText (rbh.getStdMsg ("start_date") + ":");
      // An eight-column text field is built only to give both pickers the same width.
      dateStartDate.setPreferredSize (new Dimension (tmpSizer.getPreferredSize ()));
      dateStartDate.setEnabled (false);

      lblEndDate.setText (rbh.getStdMsg ("end_date") + ":");
      dateEndDate.setPreferredSize (new Dimension (tmpSizer.getPreferredSize ()));
      dateEndDate.setEnabled (false);

      this.add (lblProduct, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (6, 6, 6, 6), 0, 0));
      // The product combo takes the date combo's preferred size so the two columns line up.
      cmbProduct.setPreferredSize (cmbDateSelectionType.getPreferredSize ());
      this.add (cmbProduct, new GridBagConstraints (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (6, 6, 6, 6), 0, 0));

      this.add (lblDateSelection, new GridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (6, 6, 6, 6), 0, 0));
      this.add (cmbDateSelectionType, new GridBagConstraints (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (6, 6, 6, 6), 0, 0));

      this.add (lblStartDate, new GridBagConstraints (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (6, 6, 6, 6), 0, 0));
      this.add (dateStartDate, new GridBagConstraints (1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (6, 6, 6, 6), 0, 0));

      this.add (lblEndDate, new GridBagConstraints (0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (6, 6, 6, 6), 0, 0));
      this.add (dateEndDate, new GridBagConstraints (1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (6, 6, 6, 6), 0, 0));

      // The filler row has weight 1.0 in both directions, so it absorbs extra space and keeps the
      // controls in the top-left corner.
      this.add (pnlFiller, new GridBagConstraints (0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));

      // This corrects the enabled states that were forced to false above, to match the selected
      // key.
      updateDateTypeSelection ();

      // Load the report info.
      loadReportInfo ();
   }

   /**
    * The key rules here must match those in updateReportDefinition, or a picker could be enabled
    * for a date that is never read.
    */
   private void updateDateTypeSelection ()
   {
      ReportPanelComboItem ci = (ReportPanelComboItem) cmbDateSelectionType.getSelectedItem ();
      String dateSelectionType = ci.getKey ().toString ();

      if (dateSelectionType.equals ("5") || dateSelectionType.equals ("6"))
         dateStartDate.setEnabled (true);
      else
         dateStartDate.setEnabled (false);

      if (dateSelectionType.equals ("4") || dateSelectionType.equals ("6"))
         dateEndDate.setEnabled (true);
      else
         dateEndDate.setEnabled (false);
   }

   private void loadReportInfo ()
   {
      loadProducts ();
      // The stored filters replace the defaults (first of the month and today) that were passed to
      // the picker constructors.
      dateStartDate.setSelectedDate (this.reportInfo.getStartDateFilter ());
      dateEndDate.setSelectedDate (this.reportInfo.getEndDateFilter ());
   }

   private void loadProducts ()
   {
      // The "all" entry with key -1 is always added first, so the combo keeps at least one item
      // even if loading fails.
      cmbProduct.addItem (new ReportPanelComboItem (rbh.getStdMsg ("all"), new Integer (-1)));

      try
      {
         ProductDefaultsDM prdDefDM = NetworkMRHelper.getProductDefaultsDM (reportInfo.getDmBasicID ());
         ProductDefaults[] prdDefs = prdDefDM.getList ();
         for (int i = 0; i < prdDefs.length; i++)
         {
            cmbProduct.addItem (new ReportPanelComboItem (prdDefs[i].getName (), new Integer (prdDefs[i].getObjectIDInt ())));
         }
      }
      catch (Exception ex)
      {
         logger.error ("Error loading Product list.", ex);
      }

      // make sure they have the correct one pre-selected.
      for (int i = 0; i < cmbProduct.getItemCount (); i++)
      {
         ReportPanelComboItem item = (ReportPanelComboItem) cmbProduct.getItemAt (i);
         Integer itemKey = (Integer) item.getKey ();

         if (itemKey.intValue () == reportInfo.getProductFilter ())
         {
            cmbProduct.setSelectedIndex (i);
            return;
         }
      }

      logger.trace ("A product filter was not pre-selected.");
   }

   @Override
   public AbstractReportInfo getReportInfo ()
   {
      return reportInfo;
   }

   @Override
   public void updateReportDefinition (boolean processOutput) throws IllegalArgumentException, ResourceUnavailableException
   {
      // Set the selected Product filter.
      ReportPanelComboItem prdItem = (ReportPanelComboItem) cmbProduct.getSelectedItem ();
      // Keys are Integer values (-1 or a product object ID). The item's display text is stored as
      // the filter name.
      Integer prdID = ((Integer) prdItem.getKey ());
      reportInfo.setProductFilter (prdID);
      reportInfo.setProductFilterName (prdItem.toString ());

      ReportPanelComboItem dateSelectionTypeItem = (ReportPanelComboItem) this.cmbDateSelectionType.getSelectedItem ();
      String dateSelectionType = (String) dateSelectionTypeItem.getKey ();
      reportInfo.setDateSelectionType (dateSelectionType);

      // The same key rules as updateDateTypeSelection decide which dates are read.
      boolean isStartDateRequired = false;
      boolean isEndDateRequired = false;

      if (dateSelectionType.equals ("5") || dateSelectionType.equals ("6"))
         isStartDateRequired = true;
      if (dateSelectionType.equals ("4") || dateSelectionType.equals ("6"))
         isEndDateRequired = true;

      //Validate required fields.
      Date startDate = null;
      Date endDate = null;

      // A missing date and a date that cannot be parsed both raise the same localized start-date
      // error.
      if (isStartDateRequired)
      {
         try
         {
            startDate = dateStartDate.getSelectedDate ();

            if (startDate == null)
               throw new IllegalArgumentException (rbh.getStdMsg ("invalid_start_date_error"));
         }
         catch (ParseException ex)
         {
            throw new IllegalArgumentException (rbh.getStdMsg ("invalid_start_date_error"));
         }
      }
      reportInfo.setStartDateFilter (startDate);

      if (isEndDateRequired)
      {
         try
         {
            endDate = dateEndDate.getSelectedDate ();

            if (endDate == null)
               throw new IllegalArgumentException (rbh.getStdMsg ("invalid_end_date_error"));
         }
         catch (ParseException ex)
         {
            // Unlike the start date, a parse failure here passes on the parser's own message.
            throw new IllegalArgumentException (ex.getMessage ());
         }
      }
      reportInfo.setEndDateFilter (endDate);

      // This check runs only for key "6". Both dates are non-null here, because the checks above
      // throw otherwise. before is strict, so equal dates pass.
      if (isStartDateRequired && isEndDateRequired && endDate.before (startDate))
      {
         throw new IllegalArgumentException (rbh.getStdMsg (
               "invalid_date_range_error",
               new String[] { DateTranslator.formatShortDate (endDate), DateTranslator.formatShortDate (startDate) }));
      }

      // The checks above always run. The report's own validate step runs only when output is to be
      // processed, using the current user's identity.
      if (processOutput)
         reportInfo.validate (CurrentUser.getInstance ().getIdentity ());
   }

   /**
    * When the panel is turned back on, the pickers follow the selected key. When it is turned off,
    * both pickers are forced off.
    */
   @Override
   public void setEnabled (boolean enable)
   {
      super.setEnabled (enable);
      cmbProduct.setEnabled (enable);
      cmbDateSelectionType.setEnabled (enable);

      if (enable)
      {
         updateDateTypeSelection ();
      }
      else
      {
         dateStartDate.setEnabled (false);
         dateEndDate.setEnabled (false);
      }
   }

   /**
    * The first day of the current month, as short-date text. For example, a run on the 17th gives
    * the 1st of the same month and year.
    */
   private static String getDefaultStartDate ()
   {
      Date date = new Date (System.currentTimeMillis ());
      Calendar cal = new GregorianCalendar ();
      cal.setTime (date);
      cal.set (Calendar.DAY_OF_MONTH, 1);

      return DateTranslator.formatShortDate (cal.getTime ());
   }

   /**
    * Today's date, as short-date text, used as the initial end-picker value.
    */
   private static String getDefaultEndDate ()
   {
      Date date = new Date (System.currentTimeMillis ());
      Calendar cal = new GregorianCalendar ();
      cal.setTime (date);

      return DateTranslator.formatShortDate (cal.getTime ());
   }
}
