package com.elratia.common.client.components.table;

import com.elratia.common.client.components.CompoundIcon;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.busobj.TimeZoneWrapper;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class LocalizedRenderer extends DefaultTableCellRenderer
{

   private static final long serialVersionUID = 6071326998298069427L;

   public static final int BOTH = 0;
   public static final int DATE_ONLY = 1;
   public static final int TIME_ONLY = 2;

   private static ResourceBundleHandler rbh =
      ResourceBundleHandler.getHandler(LocalizedRenderer.class);

   private DateFormat tzFormat;

   private TimeZone currentTimeZone;


   /**
    * @return Returns the currentTimeZone.
    */
   public TimeZone getCurrentTimeZone()
   {
      return this.currentTimeZone;
   }


   /**
    * @param currentTimeZone
    *           The currentTimeZone to set.
    */
   public void setCurrentTimeZone(TimeZone currentTimeZone)
   {
      this.currentTimeZone = currentTimeZone;
   }

   private boolean displayTimeZone;

   private int mode;
   private int style = BOTH;

   public static final int TZMENU = 0;
   public static final int TZRADIO = 1;


   /**
    * Creates a renderer in BOTH mode, showing date and time.
    */
   public LocalizedRenderer()
   {
      this(BOTH);
   }


   /**
    * @param mode
    *           BOTH, DATE_ONLY or TIME_ONLY
    */
   public LocalizedRenderer(int mode)
   {
      super();
      // Only 0 through 2 are accepted; anything else fails at construction rather than at render
      // time.
      if (mode < BOTH || mode > TIME_ONLY)
      {
         throw new IllegalArgumentException(rbh.getText("invalid_mode") + mode);
      }

      this.mode = mode;
      this.displayTimeZone = true;
      this.tzFormat = new SimpleDateFormat("z");

   }


   /**
    * If value is a Date, the date will be formatted into a String, otherwise
    * not and then the super is allowed to render the value from there.
    */
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column)
   {
      Object wrkValue = value;

      if (wrkValue instanceof Date)
      {
         // Two trailing spaces keep the text off the cell's right edge.
         wrkValue = doFormat((Date) value) + "  ";
      }

      setHorizontalAlignment(SwingConstants.LEFT);

      return super.getTableCellRendererComponent(table, wrkValue, isSelected, hasFocus, row,
         column);
   }


   /**
    * Used primarily by getTableCellRendererComponent, but it's public, so can
    * be reused. Formats the date based on the TimeZone settings.
    */
   public String doFormat(Date when)
   {
      if (when == null)
         return "";

      TimeZone theirTimeZone = null;
      if (when instanceof TimeZoneWrapper)
      {
         theirTimeZone = ((TimeZoneWrapper) when).getTimeZone();
      }
      // The renderer's own zone wins, then the zone carried by a TimeZoneWrapper, then the JVM
      // default, so a chosen zone overrides any per-value zone.
      TimeZone tz = this.currentTimeZone;
      if (tz == null)
         tz = theirTimeZone;
      if (tz == null)
         tz = TimeZone.getDefault();

      // The "z" formatter must match the zone used for the date and time text, or the suffix would
      // name a different zone than the digits show.
      this.tzFormat.setTimeZone(tz);

      // Date-only output never shows the time zone
      if (this.mode == DATE_ONLY)
      {
         return DateTranslator.formatDate(when, tz);
      }

      String s = null;
      if (this.mode == TIME_ONLY)
      {
         s = DateTranslator.formatTime(when, tz);
      }
      else
      {
         s = DateTranslator.formatDate(when, tz) + " " + DateTranslator.formatTime(when, tz);
      }

      if (this.displayTimeZone)
         s = s + " " + this.tzFormat.format(when);

      return s;
   }


   /**
    * When false, doFormat leaves off the zone suffix; DATE_ONLY output never has it either way.
    */
   public void setShowTimezone(boolean showTimezone)
   {
      this.displayTimeZone = showTimezone;
   }


   /**
    * Builds a menu which will allow selection of the currently renderered time
    * zone
    * 
    * @param component -
    *           submit this so we can repaint on change
    * @return the time zone menu
    */
   public JPopupMenu makeMenu(Component component)
   {
      return makeMenu(component, false);
   }


   public JPopupMenu makeRadioMenu(Component component)
   {
      TimeZone defaultTZ = TimeZone.getDefault();
      String defaultLabel = rbh.getMsg("local_gui_radio", defaultTZ.getID());
      TimeZoneRadioMenu menu = new TimeZoneRadioMenu(defaultLabel, component, this);
      menu.setToolTipText(rbh.getText("use_pc_time_zone"));
      return menu;
   }


   /**
    * Builds a menu which will allow selection of the currently renderered time
    * zone
    * 
    * @param component -
    *           submit this so we can repaint on change
    * @param showAllZones -
    *           the full list of zones get added (in sub-menus) to the
    *           PCTimzone and ServerTimezone items
    * @return the time zone menu
    */
   public JPopupMenu makeMenu(Component component, boolean showAllZones)
   {

      JPopupMenu menu = new JPopupMenu(rbh.getText("timezone"));

      TimeZone defaultTZ = TimeZone.getDefault();
      String defaultLabel = rbh.getMsg("local_gui", defaultTZ.getID());

      // Start with LocalMachine's timezone
      JMenuItem mi = new JMenuItem(new TimezoneAction(defaultLabel, component, defaultTZ.getID()));
      mi.setToolTipText(rbh.getText("use_pc_time_zone"));
      menu.add(mi);

      menu.addSeparator();

      // Now, Server's time zone
      mi = new JMenuItem(new TimezoneAction(rbh.getText("servers_time_zone"), component, null));
      mi.setToolTipText(rbh.getText("use_server_time_zone"));
      menu.add(mi);

      if (!showAllZones)
         return menu;

      menu.addSeparator();

      // Now, put-up all timezones
      String[] array = TimeZone.getAvailableIDs();

      HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

      for (int i = 0; i < array.length; i++)
      {
         // Etc/ and SystemV/ ids are left out of the full zone list.
         if (array[i].startsWith("Etc/") || array[i].startsWith("SystemV/"))
            continue;

         // The first part of an id is the region and the rest is kept whole, so an id like
         // America/Argentina/Buenos_Aires is filed under America as Argentina/Buenos_Aires, and the
         // action gets the full id.
         String[] pieces = array[i].split("/");
         if (pieces.length == 1)
         {
            // A single-part id maps to null, and a later multi-part id with the same head replaces
            // it with a list.
            map.put(pieces[0], null);
         }
         else
         {
            String key = pieces[0];
            String value = array[i].substring(key.length() + 1);

            ArrayList<String> list = map.get(key);
            if (list == null)
            {
               list = new ArrayList<String>();
               map.put(key, list);
            }

            list.add(value);
         }
      }

      // Zone ids without a region part have no list and are skipped
      String[] keyArray = new String[map.size()];
      map.keySet().toArray(keyArray);
      Arrays.sort(keyArray);

      for (int i = 0; i < keyArray.length; i++)
      {
         String key = keyArray[i];
         ArrayList<String> list = map.get(key);
         if (list == null)
         {
            continue;
         }

         JMenu subMenu = new JMenu(key);
         menu.add(subMenu);

         Collections.sort(list);
         // Regions with more than 16 zones are split into sub-menus by first letter to keep each
         // menu short.
         if (list.size() > 16)
         {
            buildAlphaMenus(subMenu, list, component, key);
         }
         else
         {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext())
            {
               String value = iterator.next();
               subMenu.add(new JMenuItem(new TimezoneAction(value, component, key + "/" + value)));
            }
         }
      }

      return menu;
   }


   /**
    * Build a first-letter sensitive set of sub-menus, so we will not have
    * soooo-many entries in a single menu.
    * 
    * @param menu
    * @param list
    * @param component
    * @param key
    */
   private void buildAlphaMenus(JMenu menu, ArrayList<String> list, Component component, String key)
   {
      // Starts at char 0 so the first value always opens a new letter menu; this relies on the
      // list already being sorted, or a letter would get several menus.
      char currentLetter = 0;
      JMenu subMenu = null;
      Iterator<String> iterator = list.iterator();
      while (iterator.hasNext())
      {
         String value = iterator.next();
         char firstChar = value.charAt(0);
         if (firstChar != currentLetter)
         {
            subMenu = new JMenu(Character.toString(firstChar));
            menu.add(subMenu);
            currentLetter = firstChar;
         }
         subMenu.add(subMenu.add(new JMenuItem(new TimezoneAction(value, component, key + "/"
            + value))));
      }
   }


   /**
    * Buils a button which uses the default menu for its ActionEvent
    * 
    * @param component -
    *           submit this so we can repaint on change
    * @return the filled-in button
    */
   public JButton makeButton(Component component)
   {
      return makeButton(component, false);
   }


   /**
    * Builds a button with a menu of known Timezone's.
    * 
    * @param component -
    *           submit this so we can repaint on change
    * @param showAllZones -
    *           the full list of zones get added (in sub-menus)
    * @return the filled-in button
    */
   public JButton makeButton(Component component, boolean showAllZones)
   {
      final JPopupMenu tzMenu = makeMenu(component, showAllZones);

      final JButton tzButton = new JButton();
      tzButton.setIcon(new CompoundIcon(HSImages
         .getImage("com/elratia/common/client/images/earth_time_16.png"), HSImages
         .getImage("com/elratia/common/client/images/descending_8.gif")));
      tzButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ev)
         {
            tzMenu.show(tzButton, 0, tzButton.getSize().height);
         }
      });

      return tzButton;
   }


   /**
    * Builds a button with a menu of known Timezone's that has radio options.
    * 
    * @param component -
    *           submit this so we can repaint on change
    * @param style -
    *           TZRADIO picks the style of the menu, anything else picks
    *           the default
    * @return the filled-in button
    */
   public JButton makeButton(Component component, int style)
   {
      // Any style other than TZRADIO gives the plain menu without the full zone list.
      if (style == TZRADIO)
      {
         final JPopupMenu tzRadioMenu = makeRadioMenu(component);

         final JButton tzButton = new JButton();
         tzButton.setIcon(new CompoundIcon(HSImages
            .getImage("com/elratia/common/client/images/earth_time_16.png"), HSImages
            .getImage("com/elratia/common/client/images/descending_8.gif")));

         tzButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ev)
            {
               tzRadioMenu.show(tzButton, 0, tzButton.getSize().height);
            }
         });

         return tzButton;
      }
      return makeButton(component);
   }


   /**
    * Builds an action with a menu of known time zones which pops up when
    * requested. The short description and small icon of the Action are
    * already filled in.
    * 
    * @param component -
    *           submit this so we can repaint on change
    * @return Action which can be used for a toolbar button or menu
    */
   public Action makeAction(Component component)
   {
      return makeAction(component, false);
   }


   /**
    * Builds an action with a menu of known time zones which pops up when
    * requested. The short description and small icon of the Action are
    * already filled in.
    * 
    * @param component -
    *           submit this so we can repaint on change
    * @param showAllZones -
    *           the full list of zones get added (in sub-menus)
    * @return Action which can be used for a toolbar button or menu
    */
   public Action makeAction(Component component, boolean showAllZones)
   {
      final JPopupMenu tzMenu = makeMenu(component, showAllZones);

      AbstractAction action = new AbstractAction()
      {
         private static final long serialVersionUID = -3394513844743607623L;

         public void actionPerformed(ActionEvent ev)
         {
            Object source = ev.getSource();
            Component componentSource = null;
            if (source instanceof Component)
               componentSource = (Component) source;

            // Assumes the action is fired from a Component; another source leaves componentSource
            // null.
            tzMenu.show(componentSource, 0, componentSource.getSize().height);
         }
      };
      action.putValue(Action.SHORT_DESCRIPTION, rbh.getText("change_displayed_time_zone"));
      action.putValue(Action.SMALL_ICON, new CompoundIcon(HSImages
         .getImage("com/elratia/common/client/images/earth_time_16.png"), HSImages
         .getImage("com/elratia/common/client/images/descending_8.gif")));

      return action;
   }

   /**
    * Used by the time zone menu to allow the renderer to be switched to a
    * different time zone.
    */
   class TimezoneAction extends AbstractAction
   {
      private static final long serialVersionUID = 2881381923184844833L;
      Component repaintTarget;
      String timezoneID;


      TimezoneAction(String what2show, Component repaintTarget, String timezoneID)
      {
         super();
         putValue(NAME, what2show);
         this.repaintTarget = repaintTarget;
         this.timezoneID = timezoneID;
      }


      public void actionPerformed(ActionEvent ev)
      {
         TimeZone tz = null;
         if (this.timezoneID != null)
         {
            tz = TimeZone.getTimeZone(this.timezoneID);
         }

         // Only the renderer's zone changes; the repaint makes visible cells format again with it.
         LocalizedRenderer.this.currentTimeZone = tz;
         if (this.repaintTarget != null)
            this.repaintTarget.repaint();
      }
   }
}
