package com.elratia.network.gui.statuscenter;

import java.awt.Color;

/**
 * Status center settings: the colors for each severity and the auto refresh interval in
 * milliseconds.
 */
public class StatusCenterPreferences {

  public static final Color DEFAULT_INFO_COLOR = Color.BLACK;
  public static final Color DEFAULT_WARNING_COLOR = new Color(0xff6633);
  public static final Color DEFAULT_ATTN_COLOR = new Color(0xcc00cc);

  /**
   * The interval limits are in milliseconds: 30000 (30 s) up to 3600000 (1 h). The default is
   * 60000.
   */
  public static final int MIN_STATUS_REFRESH_INTERVAL = 30 * 1000;
  public static final int MAX_STATUS_REFRESH_INTERVAL = 60 * 60 * 1000;
  public static final int DEFAULT_STATUS_REFRESH_INTERVAL = 60 * 1000;

  private Color infoColor = DEFAULT_INFO_COLOR;
  private Color warningColor = DEFAULT_WARNING_COLOR;
  private Color attentionColor = DEFAULT_ATTN_COLOR;
  private boolean autoRefresh = false;
  private int autoRefreshRate = DEFAULT_STATUS_REFRESH_INTERVAL;

  /**
   * Maps severity code strings to colors: "30" is info, "20" is warning and "10" is attention. Any
   * other code, or null, gives null.
   */
  public Color getSeverityColor(String severityCode) {
    if ("30".equals(severityCode)) {
      return infoColor;
    }
    if ("20".equals(severityCode)) {
      return warningColor;
    }
    if ("10".equals(severityCode)) {
      return attentionColor;
    }
    return null;
  }

  /**
   * @return the infoColor
   */
  public Color getInfoColor() {
    return infoColor;
  }

  /**
   * @return the infoColor as a String (6 digit hex)
   */
  public String getInfoColorHexStr() {
  	// getRGB puts alpha in the top byte, so characters 2 to 8 of the 8-digit hex are RGB, e.g.
  	// "ffff6633" gives "ff6633". If alpha is below 0x10 the hex is shorter and substring throws; a
  	// null color throws NullPointerException.
  	return Integer.toHexString(infoColor.getRGB()).substring(2,8);
  }

  /**
   * @return the warningColor
   */
  public Color getWarningColor() {
    return warningColor;
  }

  /**
   * @return the warningColor as a String (6 digit hex)
   */
  public String getWarningColorHexStr() {
  	return Integer.toHexString(warningColor.getRGB()).substring(2,8);
  }

  /**
   * @return the attentionColor
   */
  public Color getAttentionColor() {
    return attentionColor;
  }

  /**
   * @return the attentionColor as a String (6 digit hex)
   */
  public String getAttentionColorHexStr() {
  	return Integer.toHexString(attentionColor.getRGB()).substring(2,8);
  }

  /**
   * @return the autoRefresh
   */
  public boolean isAutoRefresh() {
    return autoRefresh;
  }

  /**
   * @return the autoRefreshRate
   */
  public int getAutoRefreshRate() {
    return autoRefreshRate;
  }

  /**
   * @param color the infoColor to set
   */
  public void setInfoColor(Color color) {
    this.infoColor = color;
  }

  /**
   * @param color the warningColor to set
   */
  public void setWarningColor(Color color) {
    this.warningColor = color;
  }

  /**
   * @param color the attentionColor to set
   */
  public void setAttentionColor(Color color) {
    this.attentionColor = color;
  }

  /**
   * @param autoRefresh the autoRefresh to set
   */
  public void setAutoRefresh(boolean autoRefresh) {
    this.autoRefresh = autoRefresh;
  }

  /**
   * @param autoRefreshRate the autoRefreshRate to set
   */
  public void setAutoRefreshRate(int autoRefreshRate) {
    // Not checked against the min and max limits.
    this.autoRefreshRate = autoRefreshRate;
  }
}
