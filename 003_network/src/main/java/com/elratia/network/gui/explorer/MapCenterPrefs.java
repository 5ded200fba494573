/*
 * Builds the Map Center preferences panel and moves its settings between the NETWORK application
 * configuration, the on-screen controls and the running map. Construction first reads the stored
 * refresh interval, line size, icon size and dashed-line flag into fields, then builds the
 * controls from those fields. Slider listeners update the line and icon size fields live and
 * redraw a sample of two icons joined by an arrowed line. validateSettings copies the checkbox and
 * spinner into their fields, and saveProperties writes all four fields back and pushes them to
 * GraphCellMap and any open MapCenterMainFrame. The static resetMaps closes Map Center, deletes
 * its stored map directory and relaunches it when needed.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.dashboards.DashboardViewer;
import com.elratia.network.gui.mapcenter.MapCenterMainFrame;
import com.elratia.network.gui.mapcenter.treegraph.GraphCellMap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MapCenterPrefs extends JPanel
{
   /**
    * Supplies the localized texts looked up by key for labels, border titles and messages below.
    */
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MapCenterPrefs.class);

   /**
    * Shared panel handed out by getInstance; null until the first call.
    */
   private static MapCenterPrefs theInstance = null;

   private static final int SCALE = 1000;
   private static final int STEP_SIZE = 1;

   /**
    * Small icons serve size slider positions 0 and 1 and large icons position 2, as chosen in
    * setIconToShow.
    */
   private static final Icon ICON_SMALL_HOST = HSImages.getImage("com/elratia/network/gui/images/host-informational-16.png");
   private static final Icon ICON_LARGE_HOST = HSImages.getImage("com/elratia/network/gui/images/host-informational-32.png");
   private static final Icon ICON_SMALL_NODE = HSImages.getImage("com/elratia/network/gui/images/node-informational2-16.png");
   private static final Icon ICON_LARGE_NODE = HSImages.getImage("com/elratia/network/gui/images/node-informational2-32.png");

   /**
    * Stroke width for map lines, holding slider positions 0 (none), 1 (thin) or 2 (thick) as a
    * float; the initial 2 is overwritten by restoreSavedProperties before jbInit reads it.
    */
   private float lineSize = 2f;
   private JPanel samplePanel = new JPanel();
   private JPanel samplePanelMain = new JPanel();
   private JLabel iconHostLabel = new JLabel("Sample HOST (321)");
   private JLabel iconNodeLabel = new JLabel("Sample NODE (123)");
   private JPanel linePanel = new JPanel();
   /**
    * Icon size index 0 to 2 matching the size slider; changed live by the slider but written to
    * configuration and GraphCellMap only in saveProperties.
    */
   private int iconSize = GraphCellMap.getIconSizeToUse();

   private JSlider lineSliderBar = null;
   private JSlider sizeSliderBar = null;

   private NumberSpinner intervalSpinner;
   private JLabel intervalLabel;
   private JLabel inSecondsLabel = new JLabel(rbh.getText("in_seconds"));
   /**
    * Status refresh interval in milliseconds; the spinner presents it in seconds.
    */
   private int statusRefreshInterval;

   private JLabel showDashedLinesLabel;
   /**
    * Whether dashed links are shown; setShowDashedLines keeps an open MapCenterMainFrame in step
    * with it.
    */
   private boolean showDashedLines;
   private JCheckBox showDashedLinesCheckBox;

   /**
    * Suffixes appended to the MAP_CENTER prefix to form configuration property names, giving for
    * example MAP_CENTER.LINE_SIZE_KEY.
    */
   private static final String LINE_SIZE_KEY = ".LINE_SIZE_KEY";
   private static final String ICON_SIZE_KEY = ".ICON_SIZE_KEY";
   private static final String SHOW_DASHED_LINES_KEY = ".SHOW_DASHED_LINES_KEY";

   /**
    * Returns the shared panel, creating it on the first call; because the constructor runs
    * restoreSavedProperties, that first call also pushes the stored interval and dashed-line flag
    * into any open MapCenterMainFrame.
    */
   public static MapCenterPrefs getInstance()
   {
      if (theInstance == null)
         theInstance = new MapCenterPrefs();

      return theInstance;
   }

   public MapCenterPrefs()
   {
      // Must run before jbInit, which seeds the sliders, spinner and checkbox from the fields this
      // call fills.
      restoreSavedProperties();

      jbInit();
   }

   private float getLineSize()
   {
      return lineSize;
   }

   /**
    * Reads GraphCellMap's current value rather than the iconSize field, so it reflects the last
    * saved or restored size, not an unsaved slider move.
    */
   public int getIconSizeToUse()
   {
      return GraphCellMap.getIconSizeToUse();
   }

   /**
    * Each branch stores the size as given; callers pass 0, 1 or 2 from the slider, or the float
    * restoreSavedProperties parsed from configuration.
    */
   private void setLineSize(float size)
   {
      if (size == 0f) // None
         lineSize = size;
      else if (size == 1f) // Thin
         lineSize = size;
      else
         // Thick
         lineSize = size;
   }

   /**
    * Copies the checkbox and spinner into their fields, converting seconds to milliseconds so that
    * 30 seconds becomes 30000; if an IllegalStateException is raised while reading or applying the
    * interval it is shown in a dialog and false is returned.
    */
   public boolean validateSettings()
   {
      setShowDashedLines(showDashedLinesCheckBox.isSelected());
      try
      {
         int intervalInMS = intervalSpinner.getValueAsInt() * 1000;
         setStatusRefreshInterval(intervalInMS);
      }
      catch (IllegalStateException isa)
      {
         ThrowableDialog.showThrowable(this, isa.getMessage(), isa);
         return false;
      }

      return true;
   }

   /**
    * Writes the interval, line size, icon size and dashed-line flag under MAP_CENTER keys, applies
    * both sizes to GraphCellMap, then lets an open Map Center refresh its tree graph. It reads
    * fields, not controls, so spinner and checkbox edits reach storage only after
    * validateSettings, while slider moves are already in the fields. It always returns true.
    */
   public boolean saveProperties()
   {
      IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

      configManager.setProperty("MAP_CENTER.STATUS_REFRESH_INTERVAL", Integer.toString(getStatusRefreshInterval()));
      configManager.setProperty("MAP_CENTER" + LINE_SIZE_KEY, Float.toString(getLineSize()));
      configManager.setProperty("MAP_CENTER" + ICON_SIZE_KEY, Integer.toString(iconSize));
      GraphCellMap.setIconSizeToUse(iconSize);
      GraphCellMap.setLineSizeToUse(lineSize);
      configManager.setProperty("MAP_CENTER" + SHOW_DASHED_LINES_KEY, Boolean.toString(getShowDashedLines()));
      MapCenterMainFrame mf = MapCenterMainFrame.getInstance();
      if (mf != null)
         mf.updateTreeGraphAttributes();

      return true;
   }

   /**
    * Loads each stored setting and falls back to a default when it is missing or unparsable; the
    * interval and dashed-line flag are also pushed to any open MapCenterMainFrame through their
    * setters.
    */
   public void restoreSavedProperties()
   {
      IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

      String intervalStr = configManager.getProperty("MAP_CENTER.STATUS_REFRESH_INTERVAL");
      try
      {
         // A missing property makes parseInt throw NumberFormatException, which falls to the same
         // 60000 ms default. Values are milliseconds: a stored 2000 is below the 5000 floor and is
         // replaced by 60000, while 30000 is kept.
         int interval = Integer.parseInt(intervalStr);
         if (interval < 5000 || interval > 3600000)
            setStatusRefreshInterval(60000);
         else
            setStatusRefreshInterval(interval);
      }
      catch (NumberFormatException ex)
      {
         setStatusRefreshInterval(60000);
      }

      String lineSizeStr = configManager.getProperty("MAP_CENTER" + LINE_SIZE_KEY);
      try
      {
         // Checked explicitly because Float.parseFloat throws NullPointerException, not
         // NumberFormatException, on null. Every branch also sets GraphCellMap's line size so the
         // map matches the restored value before any save.
         if (lineSizeStr == null)
         {
            setLineSize(2f); // Default hardcoded value to Thick.
            GraphCellMap.setLineSizeToUse(2f);
         }
         else
         {
            float sizeUse = Float.parseFloat(lineSizeStr);
            setLineSize(sizeUse);
            GraphCellMap.setLineSizeToUse(sizeUse);
         }
      }
      catch (NumberFormatException ex)
      {
         setLineSize(2f);
         GraphCellMap.setLineSizeToUse(2f);
      }

      String iconSizeStr = configManager.getProperty("MAP_CENTER" + ICON_SIZE_KEY);
      try
      {
         // Without a stored value the field takes GraphCellMap's current size; a stored value is
         // parsed and applied to GraphCellMap as well.
         if (iconSizeStr == null)
         {
            iconSize = GraphCellMap.getIconSizeToUse();
         }
         else
         {
            iconSize = Integer.parseInt(iconSizeStr);
            GraphCellMap.setIconSizeToUse(iconSize);
         }
      }
      catch (NumberFormatException ex)
      {
         iconSize = GraphCellMap.getIconSizeToUse();
      }

      String showDashedLinesStr = configManager.getProperty("MAP_CENTER" + SHOW_DASHED_LINES_KEY);
      try
      {
         // Dashed lines default to shown; stored text other than true in any letter case turns
         // them off, so TRUE shows them and yes hides them.
         if (showDashedLinesStr == null)
         {
            setShowDashedLines(true);
         }
         else
         {
            setShowDashedLines("true".equalsIgnoreCase(showDashedLinesStr));
         }
      }
      catch (NumberFormatException ex)
      {
         iconSize = GraphCellMap.getIconSizeToUse();
      }
   }

   private void jbInit()
   {
      samplePanelMain.setBorder(BorderFactory.createTitledBorder(rbh.getText("sample_view")));

      // The cast truncates the line size to a slider position, so a stored 1.5 starts the slider
      // at 1.
      int lineSizeAsInt = (int) getLineSize();

      lineSliderBar = new JSlider(0, 2, lineSizeAsInt);
      ChangeListener cl = new ChangeListener()
      {
         @Override
         public void stateChanged(ChangeEvent e)
         {
            JSlider source = (JSlider) e.getSource();
            // Reacts only once the user releases the knob, not on every drag step.
            if (!source.getValueIsAdjusting())
            {
               int index = source.getValue();

               // The position becomes text with an f suffix, which Float.parseFloat accepts, so
               // position 2 becomes 2f and then 2.0f.
               StringBuffer sb = new StringBuffer();
               sb.append(index);
               sb.append("f");
               setLineSize(Float.parseFloat(sb.toString()));

               // The line panel reads the size through getLineSize on its next paint, so
               // repainting shows the new stroke width.
               if (linePanel != null)
                  linePanel.repaint();

               samplePanel.invalidate();
               samplePanel.repaint();
            }
         }
      };

      // Labels slider positions 0, 1 and 2 with the localized none, thin and thick texts.
      Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
      labelTable.put(new Integer(0), new JLabel(rbh.getText("line-none")));
      labelTable.put(new Integer(1), new JLabel(rbh.getText("line-thin")));
      labelTable.put(new Integer(2), new JLabel(rbh.getText("line-thick")));

      lineSliderBar.setLabelTable(labelTable);

      lineSliderBar.setMajorTickSpacing(1);

      lineSliderBar.addChangeListener(cl);

      lineSliderBar.setPaintLabels(true);

      lineSliderBar.setPaintTicks(true);

      // Snapping keeps the value on the three integer positions the labels name.
      lineSliderBar.setSnapToTicks(true);

      JPanel lineSliderPanel = new JPanel(new GridBagLayout());

      lineSliderPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("map-and-icon-properties")));
      lineSliderBar.setBorder(BorderFactory.createTitledBorder(rbh.getText("line-size")));
      
      // Starts at GraphCellMap's current icon size, which has to lie within 0 to 2 to fit this
      // slider's range.
      sizeSliderBar = new JSlider(0, 2, getIconSizeToUse());
      ChangeListener cls = new ChangeListener()
      {
         @Override
         public void stateChanged(ChangeEvent e)
         {
            JSlider source = (JSlider) e.getSource();
            if (!source.getValueIsAdjusting())
            {
               // Stores the index in iconSize without applying it to GraphCellMap, which
               // saveProperties does. The labels are invalidated and the sample revalidated
               // because a different icon changes their sizes.
               int index = source.getValue();
               iconSize = index;
               setIconToShow(index);
               iconHostLabel.invalidate();
               iconNodeLabel.invalidate();
               samplePanel.revalidate();
               samplePanel.repaint();
            }
         }
      };
      Hashtable<Integer, JLabel> labelSizeTable = new Hashtable<Integer, JLabel>();
      labelSizeTable.put(new Integer(0), new JLabel(rbh.getText("icon-leading")));
      labelSizeTable.put(new Integer(1), new JLabel(rbh.getText("icon-small")));
      labelSizeTable.put(new Integer(2), new JLabel(rbh.getText("icon-large")));
      sizeSliderBar.setLabelTable(labelSizeTable);
      sizeSliderBar.setSnapToTicks(true);
      sizeSliderBar.setMajorTickSpacing(1);
      sizeSliderBar.addChangeListener(cls);
      sizeSliderBar.setPaintLabels(true);
      sizeSliderBar.setPaintTicks(true);

      sizeSliderBar.setBorder(BorderFactory.createTitledBorder(rbh.getText("icon-size")));

      setLayout(new GridBagLayout());

      intervalLabel = new JLabel(rbh.getText("status_refresh_interval"));
      // The spinner works in whole seconds, so 60000 ms shows as 60, within its 5 to 3600 bounds.
      int intervalInSec = getStatusRefreshInterval() / 1000;
      // This is the spinner for the status refresh interval. It is bounded
      // to 5 to 3600 seconds.
      intervalSpinner = new NumberSpinner(rbh.getText("status_refresh_interval_name"), intervalInSec, 5, 3600, 1l, true);
      add(intervalLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                new Insets(6, 6, 6, 6), 0, 0));
      add(intervalSpinner, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                  new Insets(6, 6, 6, 6), 0, 0));
      add(inSecondsLabel, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                                 new Insets(6, 6, 6, 6), 0, 0));

      // This is the checkbox for whether or not we want to show the links that
      // don't actually correspond to a monitor such as the link to an
      // optimized node, SNA LU's, the SNA Network, etc.
      showDashedLinesCheckBox = new JCheckBox(rbh.getText("show_dashed_lines"));
      // The checkbox starts from the restored flag; later clicks reach the field only in
      // validateSettings.
      showDashedLinesCheckBox.setSelected(getShowDashedLines());
      add(showDashedLinesCheckBox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                          GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

      JPanel nukePanel = new JPanel(new GridBagLayout());

      nukePanel.setBorder(new TitledBorder(rbh.getText("reset_maps")));

      JButton nukeButton = new JButton(rbh.getText("reset_all_maps"));
      nukeButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent ev)
         {
            // Resets from this panel's container, shows the success message and does not force a
            // relaunch; Map Center is still relaunched if it was open.
            MapCenterPrefs.resetMaps(MapCenterPrefs.this.getParent(), false, false);
         }
      });

      JLabel nukeLabel = new JLabel("<html>" + rbh.getText("clear_all_map_data") + "<br>"
                                      + rbh.getText("this_will_delete_any") + " "
                                      + rbh.getText("on_this_computer") + "</html>");
      nukePanel.add(nukeLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      nukePanel.add(new JLabel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                                                         GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      nukePanel.add(nukeButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                       GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      // The sample area holds the host label, the arrowed line panel and the node label side by
      // side.
      samplePanel.setPreferredSize(new Dimension(450, 80));

      samplePanel.setBorder(BorderFactory.createLoweredBevelBorder());

      samplePanel.setBackground(Color.WHITE);

      // Sets the sample icons before the labels are added, matching the size slider's starting
      // position.
      setIconToShow(sizeSliderBar.getValue());

      samplePanel.add(iconHostLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                            GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

      linePanel = new LinePanel();

      samplePanel.add(linePanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

      samplePanel.add(iconNodeLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                            GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

      samplePanelMain.add(samplePanel);

      lineSliderPanel.add(samplePanelMain, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                  GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0,
                                                                  0));

      lineSliderPanel.add(lineSliderBar, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      lineSliderPanel.add(sizeSliderBar, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      add(lineSliderPanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      add(nukePanel, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                            new Insets(6, 6, 6, 6), 0, 0));

      // An empty filler label takes the leftover vertical space so the rows above stay at the top.
      add(new JLabel(), new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
   }

   /**
    * Position 0 puts the text after the icon; any other position centres it horizontally, which
    * together with the bottom vertical position set in setIconToShow places the text under the
    * icon.
    */
   public static int getTextPosition(int index)
   {
      if (index == 0)
         return SwingConstants.TRAILING;
      else
         return SwingConstants.CENTER;
   }

   /**
    * Index 0 shows small icons with text centred beside them, 1 small icons with text below, and
    * any other value large icons with text below.
    */
   private void setIconToShow(int index)
   {
      if (index == 0)// small icons
      {
         iconHostLabel.setIcon(ICON_SMALL_HOST);
         iconHostLabel.setVerticalTextPosition(SwingConstants.CENTER);
         iconHostLabel.setHorizontalTextPosition(getTextPosition(index));

         iconNodeLabel.setIcon(ICON_SMALL_NODE);
         iconNodeLabel.setVerticalTextPosition(SwingConstants.CENTER);
         iconNodeLabel.setHorizontalTextPosition(getTextPosition(index));
      }
      else if (index == 1)
      {
         iconHostLabel.setIcon(ICON_SMALL_HOST);
         iconHostLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
         iconHostLabel.setHorizontalTextPosition(getTextPosition(index));

         iconNodeLabel.setIcon(ICON_SMALL_NODE);
         iconNodeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
         iconNodeLabel.setHorizontalTextPosition(getTextPosition(index));
      }
      else
      {// large icons
         iconHostLabel.setIcon(ICON_LARGE_HOST);
         iconHostLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
         iconHostLabel.setHorizontalTextPosition(getTextPosition(index));

         iconNodeLabel.setIcon(ICON_LARGE_NODE);
         iconNodeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
         iconNodeLabel.setHorizontalTextPosition(getTextPosition(index));
      }
   }

   /**
    * Stores the interval in milliseconds and passes it straight to an open MapCenterMainFrame, so
    * the change takes effect before any save.
    */
   public void setStatusRefreshInterval(int statusRefreshInterval)
   {
      this.statusRefreshInterval = statusRefreshInterval;
      MapCenterMainFrame mf = MapCenterMainFrame.getInstance();
      if (mf != null)
         mf.setStatusRefreshInterval(statusRefreshInterval);
   }

   public int getStatusRefreshInterval()
   {
      return statusRefreshInterval;
   }

   /**
    * Like setStatusRefreshInterval, updates an open MapCenterMainFrame immediately as well as the
    * field.
    */
   public void setShowDashedLines(boolean showDashedLines)
   {
      this.showDashedLines = showDashedLines;
      MapCenterMainFrame mf = MapCenterMainFrame.getInstance();
      if (mf != null)
         mf.setShowDashedLines(showDashedLines);
   }

   public boolean getShowDashedLines()
   {
      return showDashedLines;
   }

   /**
    * Draws the sample connection: a 150-pixel horizontal line at y 40 with a filled arrowhead
    * whose tip sits at its left end, stroked with the current line size.
    */
   public class LinePanel extends JPanel
   {
      Line2D.Float line = new Line2D.Float(0f, 40f, 150f, 40f);
      /**
       * Arrowhead 12 pixels long and 10 pixels tall, with its tip at (0, 40) on the line.
       */
      Polygon arrow = new Polygon(new int[] { 0, 12, 12, 0 }, new int[] { 40, 35, 45, 40 }, 4);

      public LinePanel()
      {
         setPreferredSize(new Dimension(150, 80));
         setBackground(Color.white);
      }

      @Override
      protected void paintComponent(Graphics g)
      {
         // Reads the outer panel's line size on every paint so slider changes show after a
         // repaint; a size of 0 leaves the panel blank.
         float size = getLineSize();
         super.paintComponent(g);
         Graphics2D g2 = (Graphics2D) g;
         g2.setStroke(new BasicStroke(size));
         if (size > 0F)
         {
            g2.draw(line);
            g2.draw(arrow);
            g2.fill(arrow);
         }
      }
   }

   /**
    * Closes Map Center if open, deletes the stored map directory of the enclosing NET/Explorer
    * frame, and relaunches Map Center when it was open or restart is true. silentReset suppresses
    * only the success message; failures are still shown.
    */
   public static void resetMaps(Component parent, boolean silentReset, boolean restart)
   {
      Component parentToUse = parent;
      MapCenterMainFrame mf = MapCenterMainFrame.getInstance();
      boolean mapCenterWasShowing = false;
      if (mf != null)
      {
         // Recorded before cancelButtonAction closes it, so the relaunch below knows to reopen it.
         mapCenterWasShowing = true;
         mf.cancelButtonAction();
      }

      // Since we are very likely called from some other dialog launched by
      // the NET/Explorer main frame or from a Dashboard viewer, in case we
      // need to restart Map Center somebody needs to find that NET/Explorer
      // main frame.
      NETExplorerFrame netFrame = null;
      // Walks up the container chain until it reaches a NETExplorerFrame, or a DashboardViewer
      // whose parent frame is used instead; parentToUse then stays on that component and anchors
      // the later dialogs.
      while (parentToUse != null)
      {
         if (parentToUse instanceof NETExplorerFrame)
         {
            netFrame = (NETExplorerFrame) parentToUse;
            break;
         }

         if (parentToUse instanceof DashboardViewer)
         {
            DashboardViewer dv = (DashboardViewer) parentToUse;
            netFrame = dv.getParentFrame();
            break;
         }

         parentToUse = parentToUse.getParent();
      }

      // When no frame is found parentToUse is null, so the error is shown against the original
      // parent and the method returns without deleting anything or relaunching a Map Center closed
      // above.
      if (netFrame == null)
      {
         ThrowableDialog.showThrowable(parent, rbh.getText("unable_to_reset_maps"),
                                       new NullPointerException(rbh.getText("cannot_find_netexplore_instance")));
         return;
      }

      String path = MapCenterMainFrame.getMapDir(netFrame.getXMLFilePath());
      File topFile = new File(path);
      boolean successful = false;
      try
      {
         // A missing path counts as success. Only entries directly inside the directory are
         // deleted, so a subdirectory with content fails to delete and aborts with an IOException,
         // leaving files already removed gone.
         if (topFile.exists())
         {
            if (topFile.isDirectory())
            {
               File[] files = topFile.listFiles();
               for (int i = 0; i < files.length; i++)
               {
                  if (!files[i].delete())
                     throw new IOException(rbh.getText("unable_to_delete") + files[i].getAbsolutePath());
               }

               if (!topFile.delete())
                  throw new IOException(rbh.getText("unable_to_remove") + topFile.getAbsolutePath());
            }
            else
            {
               if (!topFile.delete())
                  throw new IOException(rbh.getText("unable_to_delete") + topFile.getAbsolutePath());
            }
         }

         successful = true;
      }
      catch (Exception ex)
      {
         ThrowableDialog.showThrowable(parentToUse, rbh.getText("unable_to_reset_maps"), ex);
      }

      // The relaunch is queued on the Swing event thread and runs whether or not the deletion
      // succeeded.
      if (mapCenterWasShowing || restart)
      {
         final NETExplorerFrame nef = netFrame;
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               MapCenterMainFrame.launchMapCenter(nef.getXMLFilePath(), nef.getServerConnectionInfo());
            }
         });
      }

      // The confirmation appears only when deletion succeeded and the caller did not ask for a
      // silent reset.
      if (successful && !silentReset)
         JOptionPane.showMessageDialog(parentToUse, rbh.getText("the_maps_have_been_reset"),
                                       rbh.getText("map_reset"), JOptionPane.INFORMATION_MESSAGE);
   }
}
