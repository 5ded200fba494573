/*
 * Builds the Map Center's popup menus from actions in a MapCenterActionMap and hands them out by
 * name. The constructor assembles a graph-cell popup with a nested server submenu and a graph
 * popup with a nested zoom submenu, registers both by key, and attaches a PopupUpdater to the cell
 * popup alone. Callers fetch a menu through getPopupMenu; the three-argument form first runs the
 * updater so enabled states match the clicked cell and the current selection. Hover listeners push
 * each item's long description to the frame's status bar and clear it on exit.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraph;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCellObject;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MapCenterMenuMap
{
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MapCenterMenuMap.class.getName());
    /**
     * These keys index popupMenuMap and popupUpdaters; getPopupMenu with any other name returns
     * null.
     */
    public static final String GRAPH_CELL_POPUP_MENU = "GRAPH_CELL_POPUP_MENU";
    public static final String GRAPH_POPUP_MENU = "GRAPH_POPUP_MENU";
    public static final String VIEW_MENU = "VIEW_MENU";

    /**
     * Three name-keyed tables: popupMenuMap holds the JPopupMenus, menuMap holds JMenus for
     * getMenu, popupUpdaters holds the updater run before a popup is returned.
     */
    private Map popupMenuMap = new HashMap();
    private Map menuMap = new HashMap();
    private Map popupUpdaters = new HashMap();

    private MapCenterMainFrame frame;

    public MapCenterMenuMap(final MapCenterActionMap actionMap, MapCenterMainFrame frame)
    {
        this.frame = frame;

        // Runs on every request for the cell popup, so enabled states follow the clicked object
        // and the current selection rather than those set for the previous click.
        PopupUpdater graphCellPopupUpdater = new PopupUpdater()
        {
            public void updateMenu(HSTreeGraphCellObject object, HSTreeGraph treeGraph)
            {
                // Every action here needs exactly one selected cell, so selecting two cells
                // disables all of them, START and STOP included.
                boolean onlyOneSelected = treeGraph.getSelectedGraphCells().length == 1;
                // A null object counts as not connected; HostInfo and NodeInfo replace this
                // default below.
                boolean connected = (object != null && object.getConnected());
                boolean isHost = false;
                boolean canViewDashbaord = false;
                // For a host, the dashboard action is allowed only when its product instance,
                // fetched by the host's identifier and product IID, reports version 11 or higher;
                // any exception while fetching leaves canViewDashbaord false.
                if (object instanceof HostInfo)
                {
                    connected = ( (HostInfo) object).isConnected();
                    isHost = true;
                    Host host = (Host)( (HostInfo) object).getProxy();
                    try{
                        ProductInstance hostProduct =
                                NetworkMRHelper.getProductInstanceDM(host.getIdentifier()).get(host.getProductIID());
                        if(hostProduct.getVersion()>=11){
                            canViewDashbaord = true;
                        }
                    }catch(Exception e){
                    }
                }
                // A node's connected state comes from treeGraph.isNodeConnectedToHost, not from
                // the node object.
                if (object instanceof NodeInfo)
                {
                    connected = treeGraph.isNodeConnectedToHost( (NodeInfo) object);
                }


                // GRAPH_CELL_PROPERTIES and the status and server actions need a connected cell
                // plus a single selection; START and STOP need only the single selection.
                actionMap.getAction("GRAPH_CELL_PROPERTIES").setEnabled(connected && onlyOneSelected);

                actionMap.getAction("START").setEnabled(onlyOneSelected);

                actionMap.getAction("STOP").setEnabled(onlyOneSelected);

                actionMap.getAction("VIEW_STATUSES_HOST").setEnabled(connected && onlyOneSelected);
                // Only this action also requires a host with a qualifying product; e.g. a
                // connected node with one selection still gets it disabled because isHost is
                // false.
                actionMap.getAction("VIEW_PRODUCT_METRICS_HOST").setEnabled(connected && onlyOneSelected && isHost && canViewDashbaord);

                actionMap.getAction("SERVER_PROPERTIES").setEnabled(connected && onlyOneSelected);

                actionMap.getAction("OPEN_TELNET_SESSION").setEnabled(connected && onlyOneSelected);

                actionMap.getAction("VIEW_SYSTEM_STATUS").setEnabled(connected && onlyOneSelected);

                actionMap.getAction("VIEW_DISK_STATUS").setEnabled(connected && onlyOneSelected);

                actionMap.getAction("VIEW_ACTIVE_JOBS").setEnabled(connected && onlyOneSelected);

                actionMap.getAction("VIEW_SPOOL_FILE").setEnabled(connected && onlyOneSelected);
            }
        };


        // The server submenu uses the same action objects the cell updater enables and disables,
        // so its items follow those states inside the cell popup.
        JMenu serverMenu = new JMenu(rbh.getText("server"));
        serverMenu.add(actionMap.getAction("SERVER_PROPERTIES"));
        serverMenu.addSeparator();
        serverMenu.add(actionMap.getAction("VIEW_DISK_STATUS"));
        serverMenu.add(actionMap.getAction("VIEW_SYSTEM_STATUS"));
        serverMenu.add(actionMap.getAction("VIEW_ACTIVE_JOBS"));
        serverMenu.add(actionMap.getAction("VIEW_SPOOL_FILE"));
        serverMenu.addSeparator();
        serverMenu.add(actionMap.getAction("OPEN_TELNET_SESSION"));
        serverMenu.setMnemonic(rbh.getStdChar("server_mnemonic"));

        JPopupMenu graphCellPopupMenu = new JPopupMenu();
        graphCellPopupMenu.add(actionMap.getAction("VIEW_STATUSES_HOST"));
        graphCellPopupMenu.add(actionMap.getAction("VIEW_PRODUCT_METRICS_HOST"));
        graphCellPopupMenu.addSeparator();
        graphCellPopupMenu.add(actionMap.getAction("GRAPH_CELL_PROPERTIES"));
        graphCellPopupMenu.addSeparator();
        graphCellPopupMenu.add(actionMap.getAction("START"));
        graphCellPopupMenu.add(actionMap.getAction("STOP"));
        graphCellPopupMenu.addSeparator();
        graphCellPopupMenu.add(serverMenu);


        JPopupMenu graphPopupMenu = new JPopupMenu();
        graphPopupMenu.add(actionMap.getAction("MAP_PROPERTIES"));
        graphPopupMenu.addSeparator();
        graphPopupMenu.add(actionMap.getAction("NEW_MAP"));
        graphPopupMenu.add(actionMap.getAction("DELETE_MAP"));
        graphPopupMenu.addSeparator();
        graphPopupMenu.add(actionMap.getAction("SAVE_AS_PDF"));
        graphPopupMenu.addSeparator();
        graphPopupMenu.add(actionMap.getAction("ZOOM_IN"));
        graphPopupMenu.add(actionMap.getAction("ZOOM_OUT"));

        JMenu zoomMenu = new JMenu(rbh.getText("zoom"));
        // The mnemonic is the first character of the zoom_mnemonic text, so that resource must not
        // be empty.
        zoomMenu.setMnemonic(rbh.getText("zoom_mnemonic").charAt(0));
        zoomMenu.setIcon(NETImages.getImage("com/elratia/network/gui/images/zoom_custom_16.png"));

        graphPopupMenu.add(zoomMenu);

        // Presets 200, 100 and 50 come from makeZoomAction; their small icons are cleared so the
        // submenu shows text only.
        Action action = actionMap.makeZoomAction(200);
        action.putValue("SmallIcon", null);
        zoomMenu.add(action);

        action = actionMap.makeZoomAction(100);
        action.putValue("SmallIcon", null);
        zoomMenu.add(action);

        action = actionMap.makeZoomAction(50);
        action.putValue("SmallIcon", null);
        zoomMenu.add(action);

        zoomMenu.addSeparator();

        // Clearing SmallIcon on FIT_SCREEN and ZOOM_CUSTOM changes those action objects
        // themselves, so any other component bound to them also shows no icon.
        action = actionMap.getAction("FIT_SCREEN");
        action.putValue("SmallIcon", null);
        zoomMenu.add(action);

        action = actionMap.getAction("ZOOM_CUSTOM");
        action.putValue("SmallIcon", null);
        zoomMenu.add(action);


        graphPopupMenu.addSeparator();
        graphPopupMenu.add(actionMap.getAction("REFRESH_STATUSES"));
        graphPopupMenu.add(actionMap.getAction("REFRESH"));

        // The graph popup is registered without an updater, so its items keep whatever enabled
        // state the actions already have.
        popupMenuMap.put(GRAPH_CELL_POPUP_MENU, graphCellPopupMenu);
        popupUpdaters.put(GRAPH_CELL_POPUP_MENU, graphCellPopupUpdater);

        popupMenuMap.put(GRAPH_POPUP_MENU, graphPopupMenu);

        // Must run after both popups are registered, because it walks popupMenuMap as it stands
        // now; menus added later get no hover listeners.
        addMouseListenersToMenuItems();
    }

    /**
     * Entering an item with an action shows its LONG_DESCRIPTION, and leaving clears the bar.
     * JMenus in menuMap get listeners on their items, and JPopupMenus get them on their direct
     * children.
     */
    private void addMouseListenersToMenuItems()
    {
        Iterator iter = menuMap.values().iterator();
        while (iter.hasNext())
        {
            JMenu menu = (JMenu)iter.next();
            for (int i = 0; i < menu.getMenuComponentCount(); i++)
            {
                JComponent menuComponent = (JComponent)menu.getMenuComponent(i);

                menuComponent.addMouseListener(new MouseAdapter()
                {
                    public void mouseEntered(MouseEvent ev)
                    {
                        Object item = ev.getSource();
                        if (item instanceof JMenuItem)
                        {
                            JMenuItem menuItem = (JMenuItem)item;
                            if (menuItem.getAction() != null)
                            {
                                frame.setStatusBarText( (String)menuItem.getAction().getValue(Action.LONG_DESCRIPTION));
                            }
                        }
                    }

                    public void mouseExited(MouseEvent ev)
                    {
                        frame.clearStatusBar();
                    }
                });
            }
        }

        Iterator iter1 = popupMenuMap.values().iterator();
        while (iter1.hasNext())
        {
            JPopupMenu menu = (JPopupMenu)iter1.next();
            // getComponents includes separators; they get listeners too, but since they are not
            // JMenuItems, entering them shows nothing.
            for (int i = 0; i < menu.getComponents().length; i++)
            {
                JComponent menuComponent = (JComponent)menu.getComponent(i);

                menuComponent.addMouseListener(new MouseAdapter()
                {
                    public void mouseEntered(MouseEvent ev)
                    {
                        Object item = ev.getSource();
                        if (item instanceof JMenuItem)
                        {
                            JMenuItem menuItem = (JMenuItem)item;
                            if (menuItem.getAction() != null)
                            {
                                frame.setStatusBarText( (String)menuItem.getAction().getValue(Action.LONG_DESCRIPTION));
                            }
                        }
                        // JMenu extends JMenuItem, so the branch above runs for submenus first; a
                        // nested submenu's own items are not direct children of the popup, so they
                        // get listeners only when the pointer enters the submenu.
                        if (item instanceof JMenu)
                        {
                            JMenu menu = (JMenu)item;
                            for (int i = 0; i < menu.getMenuComponentCount(); i++)
                            {
                                JComponent menuComponent = (JComponent)menu.getMenuComponent(i);

                                menuComponent.addMouseListener(new MouseAdapter()
                                {
                                    public void mouseEntered(MouseEvent ev)
                                    {
                                        Object item = ev.getSource();
                                        if (item instanceof JMenuItem)
                                        {
                                            JMenuItem menuItem = (JMenuItem)item;
                                            if (menuItem.getAction() != null)
                                            {
                                                frame.setStatusBarText( (String)menuItem.getAction().getValue(Action.LONG_DESCRIPTION));
                                            }
                                        }
                                    }

                                    public void mouseExited(MouseEvent ev)
                                    {
                                        frame.clearStatusBar();
                                    }
                                });
                            }
                        }
                    }

                    public void mouseExited(MouseEvent ev)
                    {
                        frame.clearStatusBar();
                    }
                });
            }
        }
    }

    /**
     * This method will try to update the disabled/enabled state of the menu items
     * based on the cell object passed in.  It will only do this if it has a
     * registered updater object in the popupUpdaters map with the same
     * name as the menu.
     *
     * @param name The name of the menu
     * @param treeNodeInfo the object to use to update any popup updater objects
     * @return JPopupMenu object
     */
    public JPopupMenu getPopupMenu(String name, HSTreeGraphCellObject treeNodeInfo, HSTreeGraph treeGraph)
    {
        // An unknown name finds neither an updater nor a menu and returns null; a known menu
        // without an updater is returned unchanged.
        Object object = popupUpdaters.get(name);
        if (object != null)
        {
            PopupUpdater updater = (PopupUpdater)object;
            updater.updateMenu(treeNodeInfo, treeGraph);
        }
        return (JPopupMenu)popupMenuMap.get(name);
    }

    /**
     * Skips the updater, so enabled states are those left by the last update.
     */
    public JPopupMenu getPopupMenu(String name)
    {
        return (JPopupMenu)popupMenuMap.get(name);
    }

    public JMenu getMenu(String name)
    {
        return (JMenu)menuMap.get(name);
    }
}
