/*
 * A Swing panel that pairs a combo box of data filters with a button that opens the filter manager
 * dialog, and applies the chosen filter to a sortable component. rebuildComboBox lists the filters
 * in a fixed order: the quick filter, then the predefined filters, then the stored filters that
 * loadDataFilters fetches for the group. A selection change goes through
 * filterComboBox_actionPerformed, which waits until the popup has closed and then sets the filter
 * on the sortable and reloads it. The first selection is not made until the combo is first painted
 * (firstTimeShown), and it uses updateSelection's chain of fallbacks. Selections are applied only
 * after setSortableComponent has been called.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.dm.IFilterManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataFilterPanel extends JPanel {
   private static final Logger logger = LogManager.getLogger(DataFilterPanel.class);


   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DataFilterPanel.class.getName());

   private FinderButton filterButton = new FinderButton();
   private JComboBox filterComboBox = new FilterComboBox();
   /**
    * Sorted copy made by setPredefinedFilters. It is listed after the quick filter and before the
    * stored filters, and is also passed to the manager dialog.
    */
   private DataFilter[] predefinedFilterArray = null;
   /**
    * Stored filters for the current group, sorted by name. It is reloaded after the dialog closes
    * and whenever the group changes. It stays null if the lookup fails.
    */
   private DataFilter[] cachedFilterArray = null;
   private IApplicationConfigManager configManager;
   private IFilterManager filterManager;
   private FilterField[] filterFields = null;
   /**
    * Can be set only once. It receives setDataFilter and reload calls whenever a selection is
    * applied.
    */
   private SortableComponent sortable = null;
   private DataFilter quickFilter = null;
   private boolean hideConnector = false;
   private String userDefaultFilterName = null;
   private String factoryDefaultFilterName = null;
   private String filterGroupName;
   private String productSettingsDir;
   /**
    * Stays false until the combo is first painted. While it is false, rebuildComboBox fills the
    * list but selects nothing.
    */
   private boolean hasBeenShown;

   /**
    * Reloads the stored filters and the user default for the new group before rebuilding, so the
    * combo lists only the new group's filters. Once the combo has been shown, the previous
    * selection is kept by name if the new list has it.
    */
   public void setFilterGroupName(String filterGroupName) {
      this.filterGroupName = filterGroupName;
      loadDataFilters();
      this.userDefaultFilterName = fetchDefaultFilterName();
      rebuildComboBox();
   }

   /**
    * Set when a selection arrives while the popup is open. popupMenuWillBecomeInvisible clears it
    * and applies that selection once.
    */
   private boolean comboChanged = false;

   /**
    * Note: Manually, you must call setSortableComponent()
    *
    */
   public DataFilterPanel(String filterGroupName, String productSettingsDir, boolean provideTitledBorder) {
      this(filterGroupName, productSettingsDir, provideTitledBorder, null, null);
   }

   /**
    * Note: Manually, you must call setSortableComponent()
    *
    * The product name parameter is not used.
    */
   public DataFilterPanel(String filterGroupName, String productSettingsDir, String productName, boolean provideTitledBorder, IApplicationConfigManager configManager,
         IFilterManager filterManager) {
      this(filterGroupName, productSettingsDir, provideTitledBorder, configManager, filterManager);
   }

   /**
    * Note: Manually, you must call setSortableComponent()
    *
    */
   public DataFilterPanel(String filterGroupName, String productSettingsDir, boolean provideTitledBorder, IApplicationConfigManager configManager, IFilterManager filterManager) {
      // jbInit builds the widgets first. fetchDataManagers must run before fetchDefaultFilterName
      // and loadDataFilters, because both read the managers it fills in.
      this.productSettingsDir = productSettingsDir;
      this.filterGroupName = filterGroupName;
      this.configManager = configManager;
      this.filterManager = filterManager;
      jbInit(provideTitledBorder);
      fetchDataManagers();
      this.userDefaultFilterName = fetchDefaultFilterName();
      // The combo is still empty at this point; it is filled when it is first painted.
      loadDataFilters();
   }

   /**
    * Get the selected filter in the combo box
    */
   public DataFilter getSelectedFilter() {
      DataFilter selectedItem;
      // Locks on the combo, the same monitor used by rebuildComboBox, updateSelection and
      // fireReload, so a read never overlaps a rebuild. The lock is reentrant, so rebuildComboBox
      // can call this while holding it.
      synchronized (this.filterComboBox) {
         selectedItem = (DataFilter) this.filterComboBox.getSelectedItem();
      }
      return selectedItem;
   }

   /**
    * Set the selected filter in the combo box
    */
   public void setSelectedFilter(DataFilter filter) {
      synchronized (this.filterComboBox) {
         this.filterComboBox.setSelectedItem(filter);
      }
   }

   private void jbInit(boolean provideTitledBorder) {
      this.setLayout(new GridBagLayout());
      if (provideTitledBorder) {
         this.setBorder(new TitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), new EmptyBorder(2, 0, 2, 0)), rbh.getText("data_filter")));
      }
      setupFilterComboListeners();

      this.filterButton.setFinderButtonSize();
      this.filterButton.setIcon(HSImages.getImage("com/elratia/common/client/images/funnel_16.png"));
      this.filterButton.setToolTipText(rbh.getText("dataFilterManager"));

      // Sizes the combo to match the preferred size of a 20-column text field.
      this.filterComboBox.setPreferredSize(new HSJTextField(20).getPreferredSize());

      this.filterButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Under an HSWindow root, the dialog opens from finished() of a worker target whose
            // construct is empty, handed to the window's suspendAndRun. Any other root opens it
            // directly.
            Component parent = SwingUtilities.getRoot(filterButton);
            if (parent instanceof HSWindow) {
               HSWindow parentWindow = (HSWindow) parent;
               parentWindow.suspendAndRun(new SwingWorkerTarget() {
                  @Override
                  public void construct() {
                  }

                  @Override
                  public void finished() {
                     filterButton_actionPerformed();
                  }
               });
            } else {
               filterButton_actionPerformed();
            }
         }
      });

      // With a titled border, the combo takes the extra width (weight 1, horizontal fill). Without
      // one, the combo keeps its preferred size and the button's cell absorbs the slack, so both
      // stay packed to the left.
      if (provideTitledBorder) {
         this.add(this.filterComboBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 3, 3), 5, 0));
         this.add(this.filterButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, 0));
      } else {
         this.add(this.filterComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 5, 0));
         this.add(this.filterButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, 0));
      }
   }

   private void setupFilterComboListeners() {
      this.filterComboBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            filterComboBox_actionPerformed();
         }
      });

      this.filterComboBox.addPopupMenuListener(new PopupMenuListener() {
         public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Do nothing. Wait for it to go away!
         }

         public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            /*
             * A selection made while the popup was visible was not applied, so apply it now that the popup is
             * going away.
             */
            if (DataFilterPanel.this.comboChanged) {
               DataFilterPanel.this.comboChanged = false;

               // Deferred because the popup is still visible during this callback. Running it
               // later lets the isPopupVisible check see the popup closed instead of setting
               // comboChanged again.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     filterComboBox_actionPerformed();
                  }
               });
            }
         }

         public void popupMenuCanceled(PopupMenuEvent e) {
         }
      });
   }

   private void fetchDataManagers() {
      // Only managers not supplied to the constructor are looked up. productSettingsDir chooses
      // which config manager is returned.
      if (this.filterManager == null) {
         this.filterManager = CommonMRHelper.getIFilterManager();
      }

      if (this.configManager == null) {
         this.configManager = CommonMRHelper.getApplicationConfigManager(this.productSettingsDir);
      }
   }

   /**
    * Returns null when there is no config manager or the property is unset. The key is derived
    * from the group name by DataFilterManagerDialog.getFilterKey.
    */
   public String fetchDefaultFilterName() {
      String name = null;
      if (this.configManager != null) {
         String key = DataFilterManagerDialog.getFilterKey(this.filterGroupName);
         name = this.configManager.getProperty(key);
      }
      return name;
   }

   private void loadDataFilters() {
      // Cleared first so that a failed lookup doesn't leave the previous group's filters in place.
      this.cachedFilterArray = null;
      try {
         // get the list of filters available for the data manager
         this.cachedFilterArray = this.filterManager.listForGroup(this.filterGroupName);
         // sort filters by name
         Arrays.sort(this.cachedFilterArray, DataFilter.NAME_COMPARATOR);
      } catch (Exception ex) {
         // The failure is logged at debug level and swallowed. The combo then shows no stored
         // filters, since the array stays null.
         String errorText = "Exception loading data filters.";
         DataFilterPanel.logger.debug(errorText, ex);
      }
   }

   private void filterComboBox_actionPerformed() {
      // The filter is captured now, so the deferred run applies this selection even if the combo
      // changes before it executes.
      DataFilter selectedFilter = getSelectedFilter();
      if (selectedFilter == null) {
         return;
      }
      // Without a sortable there is nothing to apply; the combo simply keeps the new selection.
      if (this.sortable == null) {
         return;
      }

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // Checked inside the deferred run. While the popup is open, the user is still browsing
            // and nothing is reloaded yet.
            if (DataFilterPanel.this.filterComboBox.isPopupVisible()) {
               /*
                * Don't fire. Wait for the popup to go away.
                */
               DataFilterPanel.this.comboChanged = true;
               return;
            }

            // The filter must be set before reload, so the reload uses the new filter.
            DataFilterPanel.this.sortable.setDataFilter(selectedFilter);
            DataFilterPanel.this.sortable.reload();

            if (DataFilterPanel.this.sortable instanceof JTable) {
               final JTable table = (JTable) DataFilterPanel.this.sortable;

               // Scrolling back to the top is queued behind the reload's own event-queue work.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     table.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
                  }
               });
            }
         }
      });
   }

   private void filterButton_actionPerformed() {
      DataFilter currentFilter = getSelectedFilter();
      String currentDFName = null;
      if (currentFilter != null) {
         currentDFName = currentFilter.getDataFilterName();
      }

      // The dialog receives the panel's fields, predefined filters, connector setting, quick
      // filter, managers and the current filter's name. If it returns null, the current filter
      // stays selected.
      DataFilter selectedDataFilter = DataFilterManagerDialog.showDataFilterManagerDialog(this.filterButton, this.filterFields, this.predefinedFilterArray, this.filterGroupName, this.productSettingsDir,
            this.hideConnector, this.quickFilter, this.configManager, this.filterManager, currentDFName);

      if (selectedDataFilter == null) {
         selectedDataFilter = currentFilter;
      }

      loadDataFilters();
      this.userDefaultFilterName = fetchDefaultFilterName();
      // The rebuild makes no choice of its own here, so only the selection below is applied.
      boolean shown = this.hasBeenShown;
      this.hasBeenShown = false;
      rebuildComboBox();
      this.hasBeenShown = shown;
      updateSelection(selectedDataFilter == null ? null : selectedDataFilter.getDataFilterName());
   }

   /**
    * Action listeners are detached while the list changes, because removeAllItems and addItem
    * alter the selection and fire action events. Those events would push intermediate filters to
    * the sortable. The listeners are reattached before any selection is made.
    */
   private void rebuildComboBox() {
      synchronized (this.filterComboBox) {
         ActionListener[] listenerArray = this.filterComboBox.getActionListeners();
         for (int i = 0; i < listenerArray.length; i++) {
            this.filterComboBox.removeActionListener(listenerArray[i]);
         }

         String selectedName = null;

         // The selection is remembered by name rather than by object, because the stored filters
         // are fresh objects after loadDataFilters.
         DataFilter selectedFilter = getSelectedFilter();
         if (selectedFilter != null) {
            selectedName = selectedFilter.getDataFilterName();
         }

         this.filterComboBox.removeAllItems();

         if (this.quickFilter != null) {
            this.filterComboBox.addItem(this.quickFilter);
         }

         if (this.predefinedFilterArray != null) {
            for (int i = 0; i < this.predefinedFilterArray.length; i++) {
               this.filterComboBox.addItem(this.predefinedFilterArray[i]);
            }
         }

         if (this.cachedFilterArray != null) {
            for (int i = 0; i < this.cachedFilterArray.length; i++) {
               this.filterComboBox.addItem(this.cachedFilterArray[i]);
            }
         }

         for (int i = 0; i < listenerArray.length; i++) {
            this.filterComboBox.addActionListener(listenerArray[i]);
         }

         /*
          * The first rebuildComboBox call comes before the combo is shown, so don't do anything here. We'll call this
          * method again when
          * the combo is first shown.
          */
         if (this.hasBeenShown) {
            updateSelection(selectedName);
         }
      }
   }

   /**
    * Picks the first that applies: the given name; the quick filter; the user default; the factory
    * default; index 0. For example, with stored filters A and B, name "C", no quick filter and
    * user default "B", it selects B. Each selection fires the combo's listener, which applies the
    * filter.
    */
   private void updateSelection(String filterName) {
      synchronized (this.filterComboBox) {
         // An empty list clears the filter on the sortable and reloads it.
         if (this.filterComboBox.getItemCount() == 0) {
            this.sortable.setDataFilter(null);
            this.sortable.reload();
            return;
         }

         if (selectFilterByName(filterName)) {
            return;
         }

         if (this.quickFilter != null) {
            this.filterComboBox.setSelectedItem(this.quickFilter);
            return;
         }

         if (selectFilterByName(this.userDefaultFilterName)) {
            return;
         }

         if (selectFilterByName(this.factoryDefaultFilterName)) {
            return;
         }

         // Index 0 here is the first predefined filter if there are any, otherwise the first
         // stored filter; the quick filter case has already returned.
         this.filterComboBox.setSelectedIndex(0);
         return;
      }
   }

   /**
    * Matches on exact name in list order, so a predefined filter wins over a stored one with the
    * same name. A null name matches nothing.
    */
   private boolean selectFilterByName(String filterName) {
      if (filterName != null) {
         for (int i = 0; i < this.filterComboBox.getItemCount(); i++) {
            DataFilter df = (DataFilter) this.filterComboBox.getItemAt(i);
            if (df.getDataFilterName().equals(filterName)) {
               this.filterComboBox.setSelectedIndex(i);
               return true;
            }
         }
      }
      return false;
   }

   /**
    * JComboBox.setSelectedItem fires an action event even when the item is unchanged. Re-selecting
    * the current filter therefore re-applies it and reloads the sortable.
    */
   public void fireReload() {
      synchronized (this.filterComboBox) {
         if (this.filterComboBox.getItemCount() == 0) {
            this.sortable.setDataFilter(null);
            this.sortable.reload();
            return;
         }
         DataFilter selectedFilter = getSelectedFilter();
         this.filterComboBox.setSelectedItem(selectedFilter);
      }
   }

   /**
    * @param hideConnector
    *           true if AND and OR are not allowed
    */
   public void setHideConnector(boolean hideConnector) {
      // Only passed on to the manager dialog.
      this.hideConnector = hideConnector;
   }

   /**
    * @param array
    *           filter fields, the fields that appear in the Field choice in the data filter manager
    */
   public void setFilterFields(FilterField[] array) {
      // Only passed on to the manager dialog.
      this.filterFields = array;
   }

   /**
    *
    * @param quickFilter
    *           quick filter, always appears as the first item in the filter list
    */
   public void setQuickFilter(DataFilter quickFilter) {
      // Takes effect on the next rebuild. updateSelection also prefers it over both defaults.
      this.quickFilter = quickFilter;
   }

   /**
    * @param array
    *           filters, additional fixed filters to appear in the filter list, always appear above the imported filters
    *           (these)
    */
   public void setPredefinedFilters(DataFilter[] array) {
      // The copy is sorted, so the caller's array order is left untouched. The change shows only
      // after the next rebuild.
      if (array == null) {
         this.predefinedFilterArray = null;
      } else {
         this.predefinedFilterArray = new DataFilter[array.length];
         System.arraycopy(array, 0, this.predefinedFilterArray, 0, array.length);
         Arrays.sort(this.predefinedFilterArray, DataFilter.NAME_COMPARATOR); // sorted by name
      }
   }

   /**
    * @param sortable
    *           a component that has a data filter (e.g., object list) that is set when the combo.actionPerformed is
    *           called
    */
   public void setSortableComponent(SortableComponent sortable) {
      // A second call throws IllegalStateException, so the target can't be swapped after wiring.
      ValidationHelper.checkForNull("Sortable component", sortable);
      if (this.sortable != null) {
         throw new IllegalStateException(rbh.getText("component_has_been_set"));
      }
      this.sortable = sortable;
   }

   /**
    * Used as the fourth fallback in updateSelection, after the user default.
    */
   public void setFactoryDefaultFilterName(String filterName) {
      this.factoryDefaultFilterName = filterName;
   }

   /**
    * Uses its first paint as the signal that the panel is on screen, to make the deferred initial
    * selection.
    */
   class FilterComboBox extends JComboBox {
      private boolean cbHasBeenShown = false;

      public void paint(Graphics g) {
         // The flag belongs to this combo, so firstTimeShown runs only on the first paint.
         if (!this.cbHasBeenShown) {
            this.cbHasBeenShown = true;
            DataFilterPanel.this.firstTimeShown();
         }

         super.paint(g);
      }

   }

   /**
    * hasBeenShown is set only after this first rebuild, so rebuildComboBox skips its own
    * updateSelection here and the explicit call below makes the initial choice.
    */
   private void firstTimeShown() {
      rebuildComboBox();
      this.hasBeenShown = true;
      updateSelection(null);
   }

   public JComboBox getFilterComboBox() {
      return this.filterComboBox;
   }

   public JButton getFilterButton() {
      return this.filterButton;
   }
}
