/*
 * Static factories that build FinderDefinition objects, each opening a picker for one kind of
 * server object reached through a BasicIdentifier and returning the chosen name, or null when
 * nothing is chosen. Most delegate to ObjectFinder.buildFinderDefinition with a matching finder
 * control. The ASP group and two-way alert finders wrap an array of proxies in a DataSetProducer
 * and open a ProxyFinder, fetching data only when the list is requested. The library and user
 * profile finders use the root of the given component as owner. The alert, calendar and reserved
 * variable finders return a ProxyFinderDefinition with a help id, fetching their data manager at
 * build time.
 */
package com.elratia.common.client.components;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.client.alert.RecipientFinderTableModel;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.client.os400.LibraryFinder;
import com.elratia.common.client.os400.ObjectFinder;
import com.elratia.common.client.os400.ObjectFinderControl;
import com.elratia.common.client.os400.ObjectFinderDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class CommonFinders {

  private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(CommonFinders.class);

  /**
   * Protected, so no plain instances can be made, though subclasses remain possible.
   */
  protected CommonFinders() {
  }

  public static FinderDefinition getJobDescriptionFinderDef(final BasicIdentifier routingID) {
    return ObjectFinder.buildFinderDefinition(routingID, ObjectFinder.getJOBDFinderControl(null));
  }

  public static FinderDefinition getMessageQueueFinderDef(final BasicIdentifier routingID) {
    return ObjectFinder.buildFinderDefinition(routingID, ObjectFinder.getMSGQFinderControl(null));
  }

  public static FinderDefinition getASPGroupFinderDef(final BasicIdentifier routingID) {

    DataSetProducer dataSource = new DataSetProducer() {

      // Identity, filter and sort are ignored; the full list of ASP group proxies is fetched again
      // on each call.
      public DataSet getDataSet(UserIdentity dataSourceID, DataFilter filter, SortField defaultSort) {
        Proxy[] aspGroups = AS400MRHelper.getOS400SupportDM(routingID).getAspGroupNamesAsProxies();
        return (DataSet) new ArrayDataSet(aspGroups);
      }
    };

    ProxyTableModel tableModel = new ProxyTableModel(Integer.MIN_VALUE) {
      // Only the first column of the proxy table is shown.
      @Override
      public int getColumnCount() {
        return 1;
      }
    };

    return new FinderDefinition() {

      public String showFinder(Component parent) {
        // showFinder yields the selected proxy or null, and only its name is returned.
        Proxy result = ProxyFinder.createFinder(parent, rbh.getText("iASP"), dataSource, tableModel).showFinder();

        if (result != null) {
          return result.getName();
        }

        return null;
      }
    };
  }

  public static FinderDefinition getLibraryFinderDef(final BasicIdentifier routingID) {

    return new FinderDefinition() {

      public String showFinder(Component parent) {
        // The library finder needs a Window owner, so the component's top-level ancestor is cast
        // to one.
        Window parentWindow = (Window) SwingUtilities.getRoot(parent);
        OS400Object data = LibraryFinder.findLibrary(parentWindow, routingID);
        if (data != null)
          return data.getObject();
        else
          return null;
      }
    };
  }

  public static FinderDefinition getUserProfileFinderDef(final BasicIdentifier routingID) {
    // Built once per definition and shared by every showFinder call on it.
    final ObjectFinderControl ofc = ObjectFinder.getUserProfileFinderControl();
    return new FinderDefinition() {

      public String showFinder(final Component parent) {
        // Here the root is passed without a cast.
        OS400Object bean = ObjectFinderDialog.findObject(SwingUtilities.getRoot(parent), routingID, ofc);
        if (bean == null)
          return null;
        else
          return bean.getObject();
      }
    };
  }

  public static FinderDefinition getRobotAlertDeviceFinderDef(BasicIdentifier routingID) {
    // The recipient data manager is fetched now, when the definition is built, and used directly
    // as the data source.
    ProxyFinderDefinition pfd = new ProxyFinderDefinition(rbh.getText("alert"),
        (DataSetProducer) CommonMRHelper.getRecipientDM(routingID), new RecipientFinderTableModel());
    pfd.setDefaultHelp(CommonHelpManager.ID_ALERT_FINDER);
    return pfd;
  }

  public static FinderDefinition get2WayRobotAlertDeviceFinderDef(final BasicIdentifier routingID) {
    DataSetProducer dataSource = new DataSetProducer() {

      public DataSet getDataSet(UserIdentity dataSourceID, DataFilter filter, SortField defaultSort) {
        Proxy[] alertDevices = null;

        // Fetched on every getDataSet call, so each opening of the finder lists the current
        // devices.
        alertDevices = CommonMRHelper.getRecipientDM(routingID).getPage2WayDevicesAsProxies();

        return (DataSet) new ArrayDataSet(alertDevices);
      }
    };

    return new FinderDefinition() {

      public String showFinder(Component parent) {
        // A new table model is made each time the finder is opened.
        Proxy result = ProxyFinder.createFinder(parent, rbh.getText("alert_two_way"), dataSource,
            new RecipientFinderTableModel()).showFinder();

        if (result != null)
          return result.getName();
        else
          return null;
      }
    };
  }

  public static FinderDefinition getRobotCalendarFinderDef(BasicIdentifier routingID) {
    // The calendar data manager is fetched at build time, as for the alert finder.
    ProxyFinderDefinition pfd = new ProxyFinderDefinition(rbh.getText("calendar"),
        (DataSetProducer) CommonMRHelper.getCommonCalendarDM(routingID), 0);
    pfd.setDefaultHelp(CommonHelpManager.ID_CALENDAR_FINDER);
    return pfd;
  }

  public static FinderDefinition getRobotReservedCommandVariableFinderDef(final BasicIdentifier routingID) {
    ProxyFinderDefinition pfd = new ProxyFinderDefinition(rbh.getText("reserved_command_variable"),
        (DataSetProducer) CommonMRHelper.getReservedCommandVariableDM(routingID), 0);
    pfd.setDefaultHelp(CommonHelpManager.ID_RESERVED_VARIABLE_FINDER);
    return pfd;
  }

  public static FinderDefinition getProgramFinderDef(final BasicIdentifier routingID) {
    return ObjectFinder.buildFinderDefinition(routingID, ObjectFinder.getProgramFinderControl(null));
  }

  public static FinderDefinition getJobQueueFinderDef(final BasicIdentifier routingID) {
    return ObjectFinder.buildFinderDefinition(routingID, ObjectFinder.getJobQueueFinderControl(null));
  }

  public static FinderDefinition getOutputQueueFinderDef(final BasicIdentifier routingID) {
    return ObjectFinder.buildFinderDefinition(routingID, ObjectFinder.getOUTQFinderControl(null));
  }

  public static FinderDefinition getDataAreaFinderDef(final BasicIdentifier routingID) {
    return ObjectFinder.buildFinderDefinition(routingID, ObjectFinder.getDataAreaFinderControl(null));
  }

  public static FinderDefinition getSBSFinderDef(final BasicIdentifier routingID) {
    return ObjectFinder.buildFinderDefinition(routingID, ObjectFinder.getSBSFinderControl(null));
  }

  public static FinderDefinition getObjectFinderDef(final BasicIdentifier routingID) {
    return ObjectFinder.buildFinderDefinition(routingID, ObjectFinder.getObjectFinderControl(null));
  }
}
