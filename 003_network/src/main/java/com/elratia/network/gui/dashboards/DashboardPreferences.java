/*
 * Holds the network dashboard settings: the selected date range, the layout, which dashboards are
 * shown and in what order, and four chart series colors. getDashboardPreferences builds an
 * instance with defaults and then overwrites each field whose property is present in the "NETWORK"
 * application config. If any read or parse throws, it returns a fresh default instance instead.
 * Each dashboard's show index acts as both a visibility flag and a sort key. A value above -1
 * shows the dashboard, and getVisibleDashboardList ranks the shown ones by index to give an
 * ordered array of type ids.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Color;
import java.util.Date;

/**
 * <p>Title: DashboardPreferences</p>
 * <p>Description: STORE FOR DASHBOARD PREFERENCES AND GENERAL UTILITY FUNCTIONS</p>
 *
 */

public class DashboardPreferences {
    /**
     * Static fields initialize in textual order, so this handler must be declared before the
     * localized label constants that call it.
     */
    static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardPreferences.class);
    public static final String RANGE_WEEK = rbh.getStdMsg("range_week");
    public static final String RANGE_MONTH = rbh.getStdMsg("range_month");
    public static final String RANGE_YEAR = rbh.getStdMsg("range_year");
    public static final String RANGE_ALL = rbh.getStdMsg("range_all");

    public static final int RANGE_WEEK_INDEX = 0;
    public static final int RANGE_MONTH_INDEX = 1;
    public static final int RANGE_YEAR_INDEX = 2;
    public static final int RANGE_ALL_INDEX = 3;

    public static final String SERIES1_COLOR_KEY = "SERIES1_COLOR_KEY";
    public static final String SERIES2_COLOR_KEY = "SERIES2_COLOR_KEY";
    public static final String SERIES3_COLOR_KEY = "SERIES3_COLOR_KEY";
    public static final String SERIES4_COLOR_KEY = "SERIES4_COLOR_KEY";

    /**
     * The order matches the *_INDEX constants, so RANGES[RANGE_YEAR_INDEX] is the year label.
     */
    public static final String[] RANGES = { RANGE_WEEK, RANGE_MONTH, RANGE_YEAR, RANGE_ALL };
    /**
     * These are negative day offsets for week, month and year. There is no entry for
     * RANGE_ALL_INDEX (3), so getNumberOfDaysInDateRange falls back to the year value for it.
     */
    public static final int[] RANGE_IN_DAYS = { -6, -30, -365 };
    public static final Color DEFAULT_SERIES1_COLOR = new Color(74, 117, 175);
    public static final Color DEFAULT_SERIES2_COLOR = new Color(227, 134, 48);
    public static final Color DEFAULT_SERIES3_COLOR = new Color(94, 158, 64);
    public static final Color DEFAULT_SERIES4_COLOR = new Color(185, 58, 46);

    /**
     * This is an index into RANGES, not a day count.
     */
    private int currentDateRange = RANGE_MONTH_INDEX;

    public static final String HORIZONTAL = rbh.getStdMsg("horizontal");
    public static final String VERTICAL = rbh.getStdMsg("vertical");
    public static final String[] DASHBOARD_LAYOUT = { HORIZONTAL, VERTICAL };
    private String currentLayout = VERTICAL;

    /**
     * The defaults 0 to 5 make all six dashboards visible, with network first. A value of -1 or
     * below hides a dashboard.
     */
    private int showNetwork = 0;
    private int showSchedule = 1;
    private int showConsoleMessages = 2;
    private int showConsoleResources = 3;
    private int showReports = 4;
    private int showSave = 5;

    private Color SERIES1_COLOR = DEFAULT_SERIES1_COLOR;
    private Color SERIES2_COLOR = DEFAULT_SERIES2_COLOR;
    private Color SERIES3_COLOR = DEFAULT_SERIES3_COLOR;
    private Color SERIES4_COLOR = DEFAULT_SERIES4_COLOR;

    /**
     * The deprecated Date constructor takes the year as an offset from 1900 and a zero-based
     * month, and interprets them in the default time zone.
     */
    public static final Date DEFAULT_ALL_START_END = new Date(110, 0, 1);

    /**
     * getRGB packs alpha into the top byte, which is 0xff for an opaque color, so the hex string
     * has eight digits. substring(2, 8) keeps RRGGBB. For example, (74, 117, 175) gives
     * "ff4a75af", which becomes "4a75af".
     */
    public static final String getInfoColorHexStr(Color color) {
        return Integer.toHexString(color.getRGB()).substring(2, 8);
    }

    /**
     * Series numbers are 1-based. Any value other than 1 to 4 returns null.
     */
    public Color getSeriesColor(int series) {
        switch (series) {
        case 1 : {
            return getSeries1Color();
        }
        case 2 : {
            return getSeries2Color();
        }
        case 3 : {
            return getSeries3Color();
        }
        case 4 : {
            return getSeries4Color();
        }
        default :
            return null;
        }
    }

    public Color getSeries1Color() {
        return SERIES1_COLOR;
    }

    public void setSeries1Color(Color color) {
        SERIES1_COLOR = color;
    }

    public Color getSeries2Color() {
        return SERIES2_COLOR;
    }

    public void setSeries2Color(Color color) {
        SERIES2_COLOR = color;
    }

    public Color getSeries3Color() {
        return SERIES3_COLOR;
    }

    public void setSeries3Color(Color color) {
        SERIES3_COLOR = color;
    }

    public Color getSeries4Color() {
        return SERIES4_COLOR;
    }

    public void setSeries4Color(Color color) {
        SERIES4_COLOR = color;
    }

    /**
     * Any rangeIn outside 0 to 2, including RANGE_ALL_INDEX, returns -365. For example,
     * RANGE_MONTH_INDEX returns -30.
     */
    public static int getNumberOfDaysInDateRange(int rangeIn) {
        if (rangeIn >= 0 && rangeIn < RANGE_IN_DAYS.length) {
            return RANGE_IN_DAYS[rangeIn];
        }
        return RANGE_IN_DAYS[RANGE_YEAR_INDEX];
    }

    public void setCurrentDateRange(int currentDateRange) {
        this.currentDateRange = currentDateRange;
    }

    /**
     * A dashboard counts as visible when its index is above -1. This count sets the length of the
     * array built by getVisibleDashboardList.
     */
    public int getNumberVisibleDashboards() {
        int num = 0;
        if (getShowConsoleMessagesIndex() > -1)
            num++;
        if (getShowConsoleResourcesIndex() > -1)
            num++;
        if (getShowNetworkIndex() > -1)
            num++;
        if (getShowScheduleIndex() > -1)
            num++;
        if (getShowSaveIndex() > -1)
            num++;
        if (getShowReportsIndex() > -1)
            num++;
        return num;
    }

    // Places each visible dashboard's type id in the order of its configured position
    public int[] getVisibleDashboardList() {
        // Each visible dashboard's type id is written at its rank among the visible indexes. If
        // two dashboards share an index, they get the same rank, so the later write wins and the
        // last slot keeps 0.
        int[] visibleDashboards = new int[getNumberVisibleDashboards()];
        if (getShowConsoleMessagesIndex() > -1) {
            // With the default indexes (network 0, schedule 1, messages 2, resources 3, reports 4,
            // save 5), the result is {10, 20, 30, 40, 60, 50}.
            visibleDashboards[getVisiblePosition(getShowConsoleMessagesIndex())] = 30;
        }
        if (getShowConsoleResourcesIndex() > -1) {
            visibleDashboards[getVisiblePosition(getShowConsoleResourcesIndex())] = 40;
        }
        if (getShowNetworkIndex() > -1) {
            visibleDashboards[getVisiblePosition(getShowNetworkIndex())] = 10;
        }
        if (getShowScheduleIndex() > -1) {
            visibleDashboards[getVisiblePosition(getShowScheduleIndex())] = 20;
        }
        if (getShowSaveIndex() > -1) {
            visibleDashboards[getVisiblePosition(getShowSaveIndex())] = 50;
        }
        if (getShowReportsIndex() > -1) {
            visibleDashboards[getVisiblePosition(getShowReportsIndex())] = 60;
        }
        return visibleDashboards;
    }

    /**
     * The rank is the number of visible indexes strictly below the given one, so gaps collapse.
     * For example, with network at 0, messages at 5 and all others at -1, messages gets rank 1.
     */
    private int getVisiblePosition(int index) {
        int[] indexes = { getShowConsoleMessagesIndex(), getShowConsoleResourcesIndex(), getShowNetworkIndex(),
                getShowScheduleIndex(), getShowSaveIndex(), getShowReportsIndex() };
        int pos = 0;
        for (int i : indexes) {
            if (i > -1 && i < index)
                pos++;
        }
        return pos;
    }

    public int getCurrentDateRange() {
        return currentDateRange;
    }

    public void setShowNetworkIndex(int showNetwork) {
        this.showNetwork = showNetwork;
    }

    public int getShowNetworkIndex() {
        return showNetwork;
    }

    public void setShowConsoleMessagesIndex(int showConsoleMessages) {
        this.showConsoleMessages = showConsoleMessages;
    }

    public int getShowConsoleMessagesIndex() {
        return showConsoleMessages;
    }

    public void setShowConsoleResourcesIndex(int showConsoleResources) {
        this.showConsoleResources = showConsoleResources;
    }

    public int getShowConsoleResourcesIndex() {
        return showConsoleResources;
    }

    public void setShowScheduleIndex(int showSchedule) {
        this.showSchedule = showSchedule;
    }

    public int getShowScheduleIndex() {
        return showSchedule;
    }

    public void setShowSaveIndex(int showSave) {
        this.showSave = showSave;
    }

    public int getShowSaveIndex() {
        return showSave;
    }

    public void setShowReportsIndex(int showReports) {
        this.showReports = showReports;
    }

    public int getShowReportsIndex() {
        return showReports;
    }

    public static DashboardPreferences getDashboardPreferences() {
        DashboardPreferences prefs = new DashboardPreferences();
        // All properties are read from the config manager registered under "NETWORK".
        IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");
        String value;
        try {
            // The stored range is first compared with the localized range labels. If none match,
            // it is parsed as a numeric index, and a non-numeric value throws into the catch
            // below.
            value = configManager.getProperty("DASHBOARD.DATE_RANGE");
            if (value != null) {
                if (value.equals(RANGE_WEEK)) {
                    prefs.setCurrentDateRange(RANGE_WEEK_INDEX);
                } else if (value.equals(RANGE_MONTH)) {
                    prefs.setCurrentDateRange(RANGE_MONTH_INDEX);
                } else if (value.equals(RANGE_YEAR)) {
                    prefs.setCurrentDateRange(RANGE_YEAR_INDEX);
                } else if (value.equals(RANGE_ALL)) {
                    prefs.setCurrentDateRange(RANGE_ALL_INDEX);
                } else {
                    // The parsed number is not range-checked here. getNumberOfDaysInDateRange maps
                    // any out-of-range index to the year offset.
                    prefs.setCurrentDateRange(Integer.valueOf(value));
                }
            }
            value = configManager.getProperty("DASHBOARD.DASHBOARD_LAYOUT");
            if (value != null) {
                // The layout string is stored as read, without comparing it to DASHBOARD_LAYOUT.
                prefs.setCurrentLayout(value);
            }

            // Each show index is optional. An absent property keeps the default position, and a
            // negative value hides that dashboard.
            value = configManager.getProperty("DASHBOARD.SHOW_CONSOLE_MESSAGES_INDEX");
            if (value != null) {
                prefs.setShowConsoleMessagesIndex(Integer.valueOf(value));
            }
            value = configManager.getProperty("DASHBOARD.SHOW_CONSOLE_RESOURCES_INDEX");
            if (value != null) {
                prefs.setShowConsoleResourcesIndex(Integer.valueOf(value));
            }
            value = configManager.getProperty("DASHBOARD.SHOW_NETWORK_INDEX");
            if (value != null) {
                prefs.setShowNetworkIndex(Integer.valueOf(value));
            }
            value = configManager.getProperty("DASHBOARD.SHOW_SCHEDULE_INDEX");
            if (value != null) {
                prefs.setShowScheduleIndex(Integer.valueOf(value));
            }
            value = configManager.getProperty("DASHBOARD.SHOW_SAVE_INDEX");
            if (value != null) {
                prefs.setShowSaveIndex(Integer.valueOf(value));
            }
            value = configManager.getProperty("DASHBOARD.SHOW_REPORTS_INDEX");
            if (value != null) {
                prefs.setShowReportsIndex(Integer.valueOf(value));
            }

            // Each color falls back to its default when its property is absent.
            String hexColor = null;

            Color color = DEFAULT_SERIES1_COLOR;
            // The color property keys are "DASHBOARD" directly followed by the SERIES*_COLOR_KEY
            // names. The stored value is bare hex, so "0x" is prepended for Color.decode. For
            // example, "4a75af" decodes to (74, 117, 175), which reverses getInfoColorHexStr.
            hexColor = configManager.getProperty("DASHBOARDSERIES1_COLOR_KEY");
            if (hexColor != null) {
                color = Color.decode("0x" + hexColor);
            }
            prefs.setSeries1Color(color);

            color = DEFAULT_SERIES2_COLOR;
            hexColor = configManager.getProperty("DASHBOARDSERIES2_COLOR_KEY");
            if (hexColor != null) {
                color = Color.decode("0x" + hexColor);
            }
            prefs.setSeries2Color(color);

            color = DEFAULT_SERIES3_COLOR;
            hexColor = configManager.getProperty("DASHBOARDSERIES3_COLOR_KEY");
            if (hexColor != null) {
                color = Color.decode("0x" + hexColor);
            }
            prefs.setSeries3Color(color);

            color = DEFAULT_SERIES4_COLOR;
            hexColor = configManager.getProperty("DASHBOARDSERIES4_COLOR_KEY");
            if (hexColor != null) {
                color = Color.decode("0x" + hexColor);
            }
            prefs.setSeries4Color(color);

        } catch (Exception ex) {
            // A failure at any step discards every value already applied, including the range,
            // layout and indexes. The caller therefore gets either a fully loaded instance or all
            // defaults, never a partial mix.
            prefs = new DashboardPreferences();
        }
        return prefs;
    }

    /**
     * Returns true only for "true" in any letter case. A null value gives false, because
     * equalsIgnoreCase is called on the literal.
     */
    @SuppressWarnings("unused")
    private static boolean getBool(String value) {
        try {
            return "true".equalsIgnoreCase(value);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * The default is the localized VERTICAL label. Any value read from config replaces it
     * unchanged.
     */
    public String getCurrentLayout() {
        return currentLayout;
    }

    public void setCurrentLayout(String currentLayout) {
        this.currentLayout = currentLayout;
    }

}
