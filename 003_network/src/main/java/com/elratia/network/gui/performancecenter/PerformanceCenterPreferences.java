/*
 * Loads the performance-center display settings from the NETWORK application config when
 * constructed, and serves them to callers through getters and setters. The settings are eight
 * series colors (darker variants stand for series 9 to 16), the auto refresh flag and interval, a
 * date range index, a default view, and a metric selection for each view. View data is held in two
 * maps: view name to position in the view list, and position to a
 * PerformanceCenterDashboardSelection built from that position's METRICS property. Lookups by name
 * go name to index to selection. The hex color getters return strings in the same form the
 * constructor decodes.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PerformanceCenterPreferences {

	/**
	 * Must be declared before the RANGE_ labels because static initializers run in textual order
	 * and those labels call it; declared later, it would still be null when they run.
	 */
	private static ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler(PerformanceCenterPreferences.class);
	/**
	 * Localized labels looked up once at class load; RANGES lists them in the order that the index
	 * constants below refer to.
	 */
	public static final String RANGE_DAY = rbh.getStdMsg("range_day");
	public static final String RANGE_WEEK = rbh.getStdMsg("range_week");
	public static final String RANGE_MONTH = rbh.getStdMsg("range_month");
	public static final String RANGE_YEAR = rbh.getStdMsg("range_year");
	public static final String RANGE_ALL = rbh.getStdMsg("range_all");
	/**
	 * Positions into RANGES: 0 is the day label, 1 week, 2 month, 3 year, 4 all.
	 */
	public static final int RANGE_WEEK_DAY = 0;
	public static final int RANGE_WEEK_INDEX = 1;
	public static final int RANGE_MONTH_INDEX = 2;
	public static final int RANGE_YEAR_INDEX = 3;
	public static final int RANGE_ALL_INDEX = 4;
	public static final String[] RANGES = new String[] { RANGE_DAY, RANGE_WEEK, RANGE_MONTH, RANGE_YEAR, RANGE_ALL };
	/**
	 * Negative day counts for range positions 0 to 2 only; positions 3 and 4 have no entry, so
	 * getNumberOfDaysInDateRange uses a fallback for them.
	 */
	public static final int[] RANGE_IN_DAYS = new int[] { -6, -30, -365 };
	public static final Date DEFAULT_ALL_START_END = new Date(110, 0, 1);

	/**
	 * Suffixes appended to the PERFORMANCECENTER prefix to form config property names, for example
	 * PERFORMANCECENTER.SERIES1_COLOR_KEY; the leading dot supplies the separator.
	 */
	public static final String SERIES1_COLOR_KEY = ".SERIES1_COLOR_KEY";
	public static final String SERIES2_COLOR_KEY = ".SERIES2_COLOR_KEY";
	public static final String SERIES3_COLOR_KEY = ".SERIES3_COLOR_KEY";
	public static final String SERIES4_COLOR_KEY = ".SERIES4_COLOR_KEY";
	public static final String SERIES5_COLOR_KEY = ".SERIES5_COLOR_KEY";
	public static final String SERIES6_COLOR_KEY = ".SERIES6_COLOR_KEY";
	public static final String SERIES7_COLOR_KEY = ".SERIES7_COLOR_KEY";
	public static final String SERIES8_COLOR_KEY = ".SERIES8_COLOR_KEY";

	public static final String DATE_RANGE = ".DATE_RANGE";

	public static final String AUTO_REFRESH_KEY = ".AUTO_REFRESH";
	public static final String AUTO_REFRESH_INTERVAL_KEY = ".AUTO_REFRESH_INTERVAL";

	public static final String DEFAULT_VIEW_KEY = ".DEFAULT_VIEW";
	public static final String AVAILABLE_VIEW_KEY = ".AVAILABLE_VIEW";
	public static final String METRICS = ".METRICS";
	public static final String OID_KEY = ".OID_KEY";
	public static final String HOST_SYSTEMIID_KEY = ".HOST_SYSTEMIID";
	public static final String NODE_SYSTEMIID_KEY = ".NODE_SYSTEMIID";
	public static final String HOST_PRODUCTIID_KEY = ".HOST_PRODUCTIID";
	public static final String NODE_PRODUCTIID_KEY = ".NODE_PRODUCTIID";
	public static final String HOST_NAME_KEY = ".HOST_NAME";
	public static final String NODE_NAME_KEY = ".NODE_NAME";
	public static final String NODE_GROUP_KEY = ".NODE_GROUP";
	public static final String NODE_GROUP_NAME_KEY = ".NODEGROUP_NAME";
	public static final String NODE_OR_NODE_GROUP_KEY = ".NODE_OR_NODE_GROUP";

	/**
	 * Used as field defaults and whenever the matching color property is absent; each is fully
	 * opaque, so the hex getters give six digits for them.
	 */
	public static final Color DEFAULT_SERIES1_COLOR = new Color(0x4A, 0x75, 0xAF);
	public static final Color DEFAULT_SERIES2_COLOR = new Color(0xE3, 0x86, 0x30);
	public static final Color DEFAULT_SERIES3_COLOR = new Color(0x5E, 0x9E, 0x40);
	public static final Color DEFAULT_SERIES4_COLOR = new Color(0xB9, 0x3A, 0x2E);
	public static final Color DEFAULT_SERIES5_COLOR = new Color(0xE3, 0xE0, 0x31);
	public static final Color DEFAULT_SERIES6_COLOR = new Color(0x51, 0x4A, 0xB0);
	public static final Color DEFAULT_SERIES7_COLOR = new Color(0x41, 0x9F, 0x81);
	public static final Color DEFAULT_SERIES8_COLOR = new Color(0xDD, 0x5B, 0x50);

	/**
	 * Bounds and default for autoRefreshInterval; only the default is used in this class, and no
	 * method here checks values against the bounds.
	 */
	public static final int MIN_REFRESH_INTERVAL = 30;
	public static final int MAX_REFRESH_INTERVAL = 3600;
	public static final int DEFAULT_REFRESH_INTERVAL = 60;

	private Color series1_color = DEFAULT_SERIES1_COLOR;
	private Color series2_color = DEFAULT_SERIES2_COLOR;
	private Color series3_color = DEFAULT_SERIES3_COLOR;
	private Color series4_color = DEFAULT_SERIES4_COLOR;
	private Color series5_color = DEFAULT_SERIES5_COLOR;
	private Color series6_color = DEFAULT_SERIES6_COLOR;
	private Color series7_color = DEFAULT_SERIES7_COLOR;
	private Color series8_color = DEFAULT_SERIES8_COLOR;

	/**
	 * Starts false and becomes true only if the config text parses as true; Boolean.valueOf gives
	 * false for any other text, whatever its case.
	 */
	private boolean autoRefresh;
	private int autoRefreshInterval = DEFAULT_REFRESH_INTERVAL;

	/**
	 * Index into RANGES, starting at position 0 unless the DATE_RANGE property gives another.
	 */
	private int currentDateRange = RANGE_WEEK_DAY;

	/**
	 * Starts as the localized summary text and is replaced by the DEFAULT_VIEW property when that
	 * is present.
	 */
	private String defaultView = rbh.getText("summary");
	/**
	 * Stays null until setAvailableViews receives a non-null array; getAvailableViews returns this
	 * same array, not a copy.
	 */
	private String[] availableViews;
	/**
	 * Turns a view name into its position in availableViews, so that name lookups can reach
	 * availableViewMap.
	 */
	private Map<String, Integer> availableViewIndexMap = new HashMap<String, Integer>();
	
	/**
	 * Position-keyed metric selections, filled only by the constructor; they keep the positions of
	 * the views loaded then, even if setAvailableViews later installs another list.
	 */
	private Map<Integer, PerformanceCenterDashboardSelection> availableViewMap =
		new HashMap<Integer, PerformanceCenterDashboardSelection>();

	/**
	 * Each property is read once, and an absent (null) one leaves the field initializer in place.
	 * A non-numeric DATE_RANGE or AUTO_REFRESH_INTERVAL value makes Integer.valueOf throw
	 * NumberFormatException, and so does a malformed color in Color.decode, so construction fails.
	 */
	public PerformanceCenterPreferences() {
		IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

		String defaultDateProperty =
			configManager.getProperty("PERFORMANCECENTER" + DATE_RANGE);
		if (defaultDateProperty != null) {
			setCurrentDateRange(Integer.valueOf(defaultDateProperty));
		}

		String autoRefreshProperty =
			configManager.getProperty("PERFORMANCECENTER" + AUTO_REFRESH_KEY);
		if (autoRefreshProperty != null) {
			setAutoRefresh(Boolean.valueOf(autoRefreshProperty));
		}

		String autoRefreshIntervalProperty =
			configManager.getProperty("PERFORMANCECENTER" + AUTO_REFRESH_INTERVAL_KEY);
		if (autoRefreshIntervalProperty != null) {
			setAutoRefreshInterval(Integer.valueOf(autoRefreshIntervalProperty));
		}

		String defaultViewProperty =
			configManager.getProperty("PERFORMANCECENTER" + DEFAULT_VIEW_KEY);
		if (defaultViewProperty != null) {
			setDefaultView(defaultViewProperty);
		}
		
		// setAvailableViews indexes the names, and getAvailableViews then hands back the same
		// array, which the loop below walks.
		String[] availableViewsProperties =
			configManager.getPropertyArray("PERFORMANCECENTER" + AVAILABLE_VIEW_KEY);
		if (availableViewsProperties != null) {
			
			setAvailableViews(availableViewsProperties);
			String[] availableViewStrings = getAvailableViews();
			if (availableViewStrings != null) {
				// each view's metric selection is stored under PERFORMANCECENTER.METRICS.<view index>
				for (int i = 0; i < availableViewStrings.length; i++) {
					String metricString =
						configManager.getProperty("PERFORMANCECENTER" + METRICS + "." + String.valueOf(i));
					// Position i pairs view i with property METRICS.i; if that property is
					// missing, metricString is null and is still passed to the selection
					// constructor.
					availableViewMap.put(new Integer(i), new PerformanceCenterDashboardSelection(metricString));
				}
			}
		}

		// The property holds bare hex digits, so 0x is prefixed for Color.decode; a value 4A75AF
		// decodes to the same color as DEFAULT_SERIES1_COLOR. color is reset to each series
		// default before its read, so a missing property never inherits the previous series'
		// color.
		String hexColor = null;
		Color color = DEFAULT_SERIES1_COLOR;
		hexColor =
			configManager.getProperty("PERFORMANCECENTER" + SERIES1_COLOR_KEY);
		if (hexColor != null) {
			color = Color.decode("0x" + hexColor);
		}
		setSeries1Color(color);

		color = DEFAULT_SERIES2_COLOR;
		hexColor =
			configManager.getProperty("PERFORMANCECENTER" + SERIES2_COLOR_KEY);
		if (hexColor != null) {
			color = Color.decode("0x" + hexColor);
		}
		setSeries2Color(color);

		color = DEFAULT_SERIES3_COLOR;
		hexColor =
			configManager.getProperty("PERFORMANCECENTER" + SERIES3_COLOR_KEY);
		if (hexColor != null) {
			color = Color.decode("0x" + hexColor);
		}
		setSeries3Color(color);

		color = DEFAULT_SERIES4_COLOR;
		hexColor = configManager.getProperty("PERFORMANCECENTER" + SERIES4_COLOR_KEY);
		if (hexColor != null) {
			color = Color.decode("0x" + hexColor);
		}
		setSeries4Color(color);

		color = DEFAULT_SERIES5_COLOR;
		hexColor = configManager.getProperty("PERFORMANCECENTER" + SERIES5_COLOR_KEY);
		if (hexColor != null) {
			color = Color.decode("0x" + hexColor);
		}
		setSeries5Color(color);

		color = DEFAULT_SERIES6_COLOR;
		hexColor = configManager.getProperty("PERFORMANCECENTER" + SERIES6_COLOR_KEY);
		if (hexColor != null) {
			color = Color.decode("0x" + hexColor);
		}
		setSeries6Color(color);

		color = DEFAULT_SERIES7_COLOR;
		hexColor = configManager.getProperty("PERFORMANCECENTER" + SERIES7_COLOR_KEY);
		if (hexColor != null) {
			color = Color.decode("0x" + hexColor);
		}
		setSeries7Color(color);

		color = DEFAULT_SERIES8_COLOR;
		hexColor = configManager.getProperty("PERFORMANCECENTER" + SERIES8_COLOR_KEY);
		if (hexColor != null) {
			color = Color.decode("0x" + hexColor);
		}
		setSeries8Color(color);
	}

	// the hex strings drop the two alpha digits and keep RRGGBB
	public String getSeries1ColorHexStr() {
		// getRGB packs alpha into the top byte, so DEFAULT_SERIES1_COLOR gives ff4a75af and this
		// returns 4a75af, the form the constructor decodes. The alpha must be at least 0x10,
		// otherwise toHexString yields fewer than eight digits and substring throws.
		return Integer.toHexString(series1_color.getRGB()).substring(2, 8);
	}

	public String getSeries2ColorHexStr() {
		return Integer.toHexString(series2_color.getRGB()).substring(2, 8);
	}

	public String getSeries3ColorHexStr() {
		return Integer.toHexString(series3_color.getRGB()).substring(2, 8);
	}

	public String getSeries4ColorHexStr() {
		return Integer.toHexString(series4_color.getRGB()).substring(2, 8);
	}

	public String getSeries5ColorHexStr() {
		return Integer.toHexString(series5_color.getRGB()).substring(2, 8);
	}

	public String getSeries6ColorHexStr() {
		return Integer.toHexString(series6_color.getRGB()).substring(2, 8);
	}

	public String getSeries7ColorHexStr() {
		return Integer.toHexString(series7_color.getRGB()).substring(2, 8);
	}

	public String getSeries8ColorHexStr() {
		return Integer.toHexString(series8_color.getRGB()).substring(2, 8);
	}
	
	/**
	 * Covers series 1 to 8 only; any other number, including 0 and 9 to 16, returns null rather
	 * than a darker variant.
	 */
	public Color getSeriesColor(int series) {
		switch (series) {
		case 1:
			return getSeries1Color();
		case 2:
			return getSeries2Color();
		case 3:
			return getSeries3Color();
		case 4:
			return getSeries4Color();
		case 5:
			return getSeries5Color();
		case 6:
			return getSeries6Color();
		case 7:
			return getSeries7Color();
		case 8:
			return getSeries8Color();
		default:
			return null;
		}
	}

	public Color getSeries1Color() {
		return series1_color;
	}

	public void setSeries1Color(Color color) {
		series1_color = color;
	}

	public Color getSeries2Color() {
		return series2_color;
	}

	public void setSeries2Color(Color color) {
		series2_color = color;
	}

	public Color getSeries3Color() {
		return series3_color;
	}

	public void setSeries3Color(Color color) {
		series3_color = color;
	}

	public Color getSeries4Color() {
		return series4_color;
	}

	public void setSeries4Color(Color color) {
		series4_color = color;
	}

	public Color getSeries5Color() {
		return series5_color;
	}

	public void setSeries5Color(Color color) {
		series5_color = color;
	}

	public Color getSeries6Color() {
		return series6_color;
	}

	public void setSeries6Color(Color color) {
		series6_color = color;
	}

	public Color getSeries7Color() {
		return series7_color;
	}

	public void setSeries7Color(Color color) {
		series7_color = color;
	}

	public Color getSeries8Color() {
		return series8_color;
	}

	public void setSeries8Color(Color color) {
		series8_color = color;
	}

	// series 9 to 16 reuse the colors of series 1 to 8, darkened
	public Color getSeries9Color() {
		// darker() builds a new Color on each call, so repeated calls return equal but distinct
		// objects.
		return series1_color.darker();
	}

	public Color getSeries10Color() {
		return series2_color.darker();
	}

	public Color getSeries11Color() {
		return series3_color.darker();
	}

	public Color getSeries12Color() {
		return series4_color.darker();
	}

	public Color getSeries13Color() {
		return series5_color.darker();
	}

	public Color getSeries14Color() {
		return series6_color.darker();
	}

	public Color getSeries15Color() {
		return series7_color.darker();
	}

	public Color getSeries16Color() {
		return series8_color.darker();
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public boolean getAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * Stores the value as given; the constructor passes the parsed property straight here.
	 */
	public void setAutoRefreshInterval(int autoRefreshInterval) {
		this.autoRefreshInterval = autoRefreshInterval;
	}

	public int getAutoRefreshInterval() {
		return autoRefreshInterval;
	}

	public void setDefaultView(String defaultView) {
		this.defaultView = defaultView;
	}
	
	public String getDefaultView() {
		return defaultView;
	}
	
	/**
	 * A null array is ignored, which keeps the previous views and index map. Otherwise the index
	 * map is rebuilt from scratch, and with duplicate names the later position wins: [A, B, A]
	 * maps A to 2.
	 */
	public void setAvailableViews(String[] availableViews) {
		if (availableViews != null) {
			
			this.availableViews = availableViews;
			availableViewIndexMap = new HashMap<String, Integer>();
			for (int i = 0; i < this.availableViews.length; i++) {
				availableViewIndexMap.put(this.availableViews[i], new Integer(i));				
			}
		}
	}

	public String[] getAvailableViews() {
		return availableViews;
	}
	
	/**
	 * Throws NullPointerException for a name not in availableViews, because the lookup returns
	 * null and is then unboxed.
	 */
	public int getViewIndex(String viewName) {
		return availableViewIndexMap.get(viewName).intValue();
	}
	
	/**
	 * Builds a new instance on every call, so the config is read again each time and no instance
	 * is shared.
	 */
	public static PerformanceCenterPreferences getPerformanceCenterPreferences() {
		PerformanceCenterPreferences performanceCenterPreferences =
			new PerformanceCenterPreferences();
		
		return performanceCenterPreferences;
	}
	
	/**
	 * An unknown name gives a null index; HashMap accepts a null key and returns null, so the call
	 * on the selection throws NullPointerException. The other name-based metric checks below
	 * behave the same way.
	 */
	public int getViewHostProductIID(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).getHostProductIID();
	}
	
	public int getViewNodeSIID(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).getNodeSystemIID();
	}
	
	public int getViewNodeGroupOID(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).getNodeGroupInt();
	}

	public boolean isAspSelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isAspSelected();
	}
	
	/**
	 * Integer keys compare by value, so this explicit boxing and the autoboxing in the other index
	 * overloads reach the same entry; an index with no selection throws NullPointerException.
	 */
	public boolean isAspSelected(int index) {
		return availableViewMap.get(new Integer(index)).isAspSelected();
	}

	public boolean isAspHistorySelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isAspHistorySelected();
	}
	
	public boolean isAspHistorySelected(int index) {
		return availableViewMap.get(index).isAspHistorySelected();
	}

	public boolean isCpuSelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isCpuSelected();
	}
	
	public boolean isCpuSelected(int index) {
		return availableViewMap.get(index).isCpuSelected();
	}

	public boolean isCpuHistorySelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isCpuHistorySelected();
	}
	
	public boolean isCpuHistorySelected(int index) {
		return availableViewMap.get(index).isCpuHistorySelected();
	}

	public boolean isDBFaultsSelected(int index) {
		return availableViewMap.get(index).isDBFaultsSelected();
	}

	public boolean isDBFaultsHistorySelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isDBFaultsHistorySelected();
	}
	
	public boolean isDBFaultsHistorySelected(int index) {
		return availableViewMap.get(index).isDBFaultsHistorySelected();
	}

	public boolean isNonDBFaultsSelected(int index) {
		return availableViewMap.get(index).isNonDBFaultsSelected();
	}
	
	public boolean isNonDBFaultsHistorySelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isNonDBFaultsHistorySelected();
	}
	
	public boolean isNonDBFaultsHistorySelected(int index) {
		return availableViewMap.get(index).isNonDBFaultsHistorySelected();
	}

	public boolean isDiskBusyHistorySelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isDiskBusyHistorySelected();
	}

	public boolean isDiskBusyHistorySelected(int index) {
		return availableViewMap.get(index).isDiskBusyHistorySelected();
	}
	
	public boolean isDiskUsageHistorySelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isDiskUsageHistorySelected();
	}

	public boolean isDiskUsageHistorySelected(int index) {
		return availableViewMap.get(index).isDiskUsageHistorySelected();
	}

	public boolean isJobsInSystemSelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isJobsInSystemSelected();
	}
	
	public boolean isJobsInSystemSelected(int index) {
		return availableViewMap.get(index).isJobsInSystemSelected();
	}

	public boolean isResponseTimeSelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isResponseTimeSelected();
	}
	
	public boolean isResponseTimeSelected(int index) {
		return availableViewMap.get(index).isResponseTimeSelected();
	}

	public boolean isResponseTimeHistorySelected(String viewName) {
		return availableViewMap.get(availableViewIndexMap.get(viewName)).isResponseTimeHistorySelected();
	}

	public boolean isResponseTimeHistorySelected(int index) {
		return availableViewMap.get(index).isResponseTimeHistorySelected();
	}

	public int getNumberOfViewComponents(String viewName) {
		// Unlike the index overload, this throws NullPointerException for an unknown name, because
		// the null index is unboxed before the null check is reached.
		return getNumberOfViewComponents(availableViewIndexMap.get(viewName).intValue());
	}
	
	public int getNumberOfViewComponents(int tabIndex) {
		// A tab index with no selection, for instance when no views were configured, yields 0
		// instead of throwing.
		if (availableViewMap.get(tabIndex) == null) {
			return 0;
		} else {
			return availableViewMap.get(tabIndex).getNumberOfViewComponents();
		}
	}
	
	public static int getNumberOfDaysInDateRange(int rangeIn) {
		
		// Indices 0 to 2 return their own entry, so 1 gives -30. Any other value, including 3, 4
		// or a negative, returns the entry at RANGE_MONTH_INDEX, which is -365.
		if (rangeIn >= RANGE_WEEK_DAY && rangeIn < RANGE_IN_DAYS.length) {
			return RANGE_IN_DAYS[rangeIn];
		}
		else {
			return RANGE_IN_DAYS[RANGE_MONTH_INDEX];
		}
	}

	/**
	 * Stores any int unchanged; getNumberOfDaysInDateRange falls back for values outside 0 to 2.
	 */
	public void setCurrentDateRange(int currentDateRange) {
		this.currentDateRange = currentDateRange;
	}

	public int getCurrentDateRange() {
		return currentDateRange;
	}
}
