/*
 * Shows the keys of a destination map as names in a Swing list inside a guide dialog, and maps the
 * user's selection back to the matching ProductProxy values. The constructor stores its arguments,
 * builds the layout and list in jbInit, and then selects the only entry if there is exactly one.
 * destNames and destList are filled in the same pass, so a list index picks the same entry in
 * both. A selection listener enables the dialog's Next button only while something is selected.
 * Subclasses set the label text and may change what a selection resolves to.
 */
package com.elratia.common.client.network;

import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductProxy;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

abstract public class AbstractDestinationListPanel extends JPanel {
   protected INetworkHostInfoManager infoManager;
   protected String productCode;
   protected String minimumRelease; //Optional, null if no minimum release specified
   protected GuideDialog mainFrame;
   protected JPanel panel;
   protected JLabel label = new JLabel();
   protected FlowLayout flow;
   protected JScrollPane scroller = new JScrollPane();

   /**
    * Keys are cast to String and values to ProductProxy in jbInit, so other types fail there; the
    * map's key iteration order becomes the list order.
    */
   protected Map destMap;
   protected JList list;

   // Used to have access to ProductProxy details.
   protected Vector<ProductProxy> destList = new Vector<ProductProxy>();

   // Indicates if these was a single selection possibility.
   protected boolean singleSelectionAvailable;

   /**
    * Parallel to destList and to the list model: index i in all three refers to the same map
    * entry.
    */
   protected String[] destNames;

   // Indicates that some nodes were below the minimum release.
   protected boolean belowMinimumReleaseNodes = false;


   /**
    * Passing null as the minimum release means no release limit.
    */
   public AbstractDestinationListPanel(INetworkHostInfoManager infoManager, String productCode, GuideDialog mainFrame, Map destMap) {
      this(infoManager, productCode, (String)null, mainFrame, destMap);
   }

   /**
    * All fields must be assigned before jbInit runs, because it reads destMap and calls mainFrame.
    */
   public AbstractDestinationListPanel(INetworkHostInfoManager infoManager, String productCode, String minimumRelease, GuideDialog mainFrame, Map destMap) {
      this.infoManager = infoManager;
      this.productCode = productCode;
      this.minimumRelease = minimumRelease;
      this.mainFrame = mainFrame;
      this.destMap = destMap;
      jbInit();

      // This ensures that if there are only one distribution destination,
      // that it's selected automatically.
      if (list.getModel().getSize() == 1) {
         // Selecting here fires the selection listener, which turns the Next button back on after
         // jbInit turned it off.
         list.setSelectedIndex(0);
         // This is the only place the flag is set, so it reflects the list size at construction
         // only.
         singleSelectionAvailable = true;
      }
   }

   private void jbInit() {
      panel = this;
      panel.setLayout(new GridBagLayout());
      panel.setPreferredSize(new Dimension(485, 400));
      flow = new FlowLayout();
      flow.setAlignment(FlowLayout.LEFT);
      label.setLayout(flow);
      label.setFont(label.getFont().deriveFont(Font.BOLD));

      // Build a simple list of destination names to be used to populate the list box.
      destNames = new String[destMap.size()];
      int index = 0;
      // Fills both arrays in one loop so their indices stay aligned. For example, if the map
      // iterates keys "A" then "B", destNames becomes ["A","B"] and destList becomes [proxy of A,
      // proxy of B].
      for (Iterator iter = destMap.keySet().iterator(); iter.hasNext(); ) {
         String key = (String)iter.next();
         ProductProxy value = (ProductProxy)destMap.get(key);
         destNames[index] = key;
         destList.add(value);
         index++;
      }

      list = new JList(destNames);
      // Keeps the Next button in step with the selection on every change, including deselection.
      list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent ev) {
            mainFrame.setButtonNext(!list.isSelectionEmpty());
         }
      });

      panel.add(label, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      panel.add(scroller, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
      scroller.getViewport().add(list);
      // Sets the button's starting state: no entry is selected yet, so Next starts disabled.
      mainFrame.setButtonNext(!list.isSelectionEmpty());
   }

   /**
    * Returns null, not an empty array, when nothing is selected; otherwise it returns the proxies
    * at the selected indices, in ascending index order.
    */
   public ProductProxy[] getSelectedDest() {
      if (list.isSelectionEmpty())
         return null;

      int[] selected = list.getSelectedIndices();
      ProductProxy[] selectedDest = new ProductProxy[selected.length];
      for (int i = 0; i < selected.length; i++)
         selectedDest[i] = destList.elementAt(selected[i]);

      return selectedDest;
   }

   /**
    * Despite its name, it returns only the selected names, and null when the selection is empty.
    */
   public String[] getDestNames() {
      if (list.isSelectionEmpty())
         return null;

      int[] selected = list.getSelectedIndices();
      String[] selDestNames = new String[selected.length];
      for (int i = 0; i < selected.length; i++)
         selDestNames[i] = destNames[selected[i]];

      return selDestNames;
   }

   public boolean isSingleSelectionAvailable() {
      return singleSelectionAvailable;
   }

   public int getListSelectionMode() {
      return list.getSelectionModel().getSelectionMode();
   }

   public boolean isBelowMinimumReleaseNodes() {
      return belowMinimumReleaseNodes;
   }

   /**
    * DistListPanel resets and sets this flag each time it resolves a selection.
    */
   public void setBelowMinimumReleaseNodes(boolean belowMinimumReleaseNodes) {
      this.belowMinimumReleaseNodes = belowMinimumReleaseNodes;
   }
}
