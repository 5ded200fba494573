/*
 * A Swing tabbed-pane UI delegate built on BasicTabbedPaneUI that paints tabs, tab borders,
 * backgrounds, text, focus and the content frame in Alloy colors, and tracks which tab the mouse
 * is over. installDefaults copies colors from UIManager into fields that the paint methods read.
 * installListeners also registers the mouse handler for motion events, so mouseMoved can update
 * rolloverTabIndex and mark the old and new tab rectangles dirty; paintTab then draws a rollover
 * outline over the hovered tab. paintTabArea paints each run with the selected tab drawn again at
 * the end, and paintContentBorder draws the frame with gaps where the selected tab and the first
 * run meet it. Keyboard navigation maps compass directions to moves within a run or across runs,
 * depending on placement and text direction.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.Background;
import com.incors.plaf.CommonPlafUtilities;
import com.incors.plaf.Fill;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.View;

public class AlloyTabbedPaneUI_noscroll extends BasicTabbedPaneUI {
	/**
	 * Index of the tab under the mouse, or -1 for none. The mouse handler writes it, and paintTab
	 * and paintTabBackground read it.
	 */
	private int rolloverTabIndex = -1;

	/**
	 * This color and the ones below are assigned only in installDefaults, so a UIManager change
	 * reaches this delegate only when the UI is installed again.
	 */
	private Color selectColor;

	private Color disabledForeground;

	private Color borderShadowColor;

	private Color borderDarkShadowColor;

	private Color borderHighlightColor;

	private Color borderColor;

	private Color borderDisabledColor;

	private Color focusColor;
	
	private Color rolloverColor;

	/**
	 * These four backgrounds are used in paintTabBackground for unselected tabs whose own
	 * background is a UIResource, chosen by tab placement.
	 */
	private Color tabLeftBackground;
	
	private Color tabRightBackground;

	private Color tabTopBackground;

	private Color tabBottomBackground;

	/**
	 * Only set here, and it stays true in this class; it gates the whole frame drawing in
	 * paintContentBorder.
	 */
	private boolean isContentBorderPainted = true;

	/**
	 * Scratch rectangles passed to paintTab for every tab, so they are overwritten per tab and
	 * carry nothing between calls.
	 */
	private final Rectangle iconRect = new Rectangle();

	private final Rectangle textRect = new Rectangle();

	/**
	 * Reused result object for getContentBorderInsets; every caller gets this same instance, so a
	 * caller must not keep it across calls.
	 */
	private Insets currentContentBorderInsets = new Insets(0, 0, 0, 0);

	/**
	 * Reused buffer that tabPane.getInsets fills in paintContentBorder, so painting does not
	 * allocate a new Insets each time.
	 */
	private Insets tabPaneInsets = new Insets(0, 0, 0, 0);

	/**
	 * Last index that getTabAtLocation found, tried first on the next lookup. It can point past
	 * the current tabs after tabs are removed, which the catch in getTabAtLocation absorbs.
	 */
	private int cachedTabAtLocation = 0;	

	// ========== ComponentUI SECTION ==========
	
	public static ComponentUI createUI(JComponent c) {
		// A new delegate per component, because the instance holds per-pane state such as the
		// rollover index, scratch rectangles and the cached hit index.
		return new AlloyTabbedPaneUI_noscroll();
	}

	// ========== UI INSTALLATION SECTION ==========
	
	protected void installDefaults() {
		// The base defaults must be in place first, because contentBorderInsets and the other base
		// fields are used by the overrides below.
		super.installDefaults();
		// These nine colors go through AlloyUtils.getNoUIResourceColor. The four tab backgrounds
		// below are read straight from UIManager, keeping whatever type the defaults hold, which
		// paintTabBackground tests for Background and Fill.
		selectColor = AlloyUtils.getNoUIResourceColor("TabbedPane.selected");
		disabledForeground = AlloyUtils.getNoUIResourceColor("TabbedPane.disabledForeground");
		focusColor = AlloyUtils.getNoUIResourceColor("TabbedPane.focus");
		rolloverColor = AlloyUtils.getNoUIResourceColor("TabbedPane.rolloverIndicator");
		borderShadowColor = AlloyUtils.getNoUIResourceColor("TabbedPane.shadow");
		borderDarkShadowColor = AlloyUtils.getNoUIResourceColor("TabbedPane.darkShadow");
		borderHighlightColor = AlloyUtils.getNoUIResourceColor("TabbedPane.highlight");
		borderColor = AlloyUtils.getNoUIResourceColor("TabbedPane.borderColor");
		borderDisabledColor = AlloyUtils.getNoUIResourceColor("TabbedPane.borderDisabledColor");
		tabLeftBackground = UIManager.getColor("TabbedPane.tabLeftBackground");
		tabRightBackground = UIManager.getColor("TabbedPane.tabRightBackground");
		tabTopBackground = UIManager.getColor("TabbedPane.tabTopBackground");
		tabBottomBackground = UIManager.getColor("TabbedPane.tabBottomBackground");
	}
	
	/**
	 * <p>Installs the mouse listener also as mouse motion listener.</p>
	 */
	protected void installListeners() {
		super.installListeners();
		// createMouseListener returns an AlloyTabbedPaneMouseHandler, which implements
		// MouseMotionListener. Without this registration mouseMoved never fires and the rollover
		// index never changes. The type test covers a subclass that supplies a different listener.
		if (mouseListener instanceof MouseMotionListener) {
			tabPane.addMouseMotionListener((MouseMotionListener) mouseListener);
		}
	}

	protected void uninstallListeners() {
		// This runs before super.uninstallListeners, while mouseListener still refers to the
		// handler that was added as motion listener in installListeners.
		if (mouseListener instanceof MouseMotionListener) {
			tabPane.removeMouseMotionListener((MouseMotionListener) mouseListener);
		}
		super.uninstallListeners();
	}

	// ========== PUBLISHED INSTANCE CREATION SECTION ==========

	protected ChangeListener createChangeListener() {
		// Replaces the base change listener; every selection change makes the pane revalidate and
		// repaint as a whole.
		return new TabSelectionHandler();
	}

	protected MouseListener createMouseListener() {
		return new AlloyTabbedPaneMouseHandler();
	}

	// ========== PAINTING SECTION ==========

	protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
		// Paint the tabs run by run; a selected tab in the first run is
		// skipped and painted last so it overlaps its neighbours.
		int tabCount = tabPane.getTabCount();
		// True only when a tab is selected and lies in run 0. Runs are walked from the last down
		// to 0, so run 0 is painted last and this selected tab is skipped there and painted at the
		// end, overlapping its neighbours.
		boolean fillLeftToRight = ((selectedIndex >= 0) && (getRunForTab(tabCount, selectedIndex) == 0));
		for (int i = runCount - 1; i >= 0; i--) {
			int start = tabRuns[i];
			// The start of the following run gives this run's end; for the last run the index
			// wraps to tabRuns[0], which makes next 0 and the end tabCount - 1. Example: tabRuns
			// {0,3,6}, runCount 3, 8 tabs: run 2 covers 6..7, run 1 covers 3..5, run 0 covers
			// 0..2.
			int next = tabRuns[i == (runCount - 1) ? 0 : i + 1];
			int end = (next != 0 ? next - 1 : tabCount - 1);
			for (int j = start; j <= end; j++) {
				if (!fillLeftToRight || selectedIndex != j) {
					int w = rects[j].width;
					int h = rects[j].height;
					// The last tab in a run is clip-tested two pixels longer along the run,
					// because paintTabBorder draws its closing edge past the tab rectangle (for
					// example at x + w + 1 for TOP).
					if (j == end) {
						if ((tabPlacement == TOP) || (tabPlacement == BOTTOM)) {
							w += 2;
						} else {
							h += 2;
						}
					}
					if (g.hitClip(rects[j].x, rects[j].y, w, h)) {
						paintTab(g, tabPlacement, rects, j, iconRect, textRect);
					}
				}
			}
		}
		// The selected tab is painted once more without a clip test; when it is not in run 0 it
		// was already painted in the loop and is simply drawn over.
		if (selectedIndex >= 0) {
			paintTab(g, tabPlacement, rects, selectedIndex, iconRect, textRect);
		}
	}
		
	protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect) {
		// The indicator is drawn after the base painting so it sits on top of background and
		// border, and only for an enabled tab under the mouse.
		super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);
		if (tabIndex == rolloverTabIndex && tabPane.isEnabledAt(tabIndex)) {
			paintTabRolloverIndicator(g, tabPlacement, tabIndex, tabIndex == tabPane.getSelectedIndex());
		}
	}	

	private void paintTabRolloverIndicator(Graphics g, int tabPlacement, int tabIndex, boolean isSelected) {
		// The selected tab gets no rollover outline.
		if (isSelected) {
			return;
		}

		Rectangle tabRect = rects[tabIndex];
		int x = tabRect.x;
		int y = tabRect.y;
		int w = tabRect.width;
		int h = tabRect.height;

		// TOP and BOTTOM use one open rounded rectangle. LEFT and RIGHT build the outline from a
		// top line, a rounded corner, a side line on the outer side, a second corner and a bottom
		// line.
		switch (tabPlacement) {
		case TOP:
			AlloyUtils.draw2PixelRoundedOpenRectangle(g, rolloverColor, x + 1, y + 2, w - 1, h - 2, 3);
			break;
		case LEFT:
			AlloyUtils.fillRect(g, rolloverColor, x + 3, y + 1, w + 4, 1);
			AlloyUtils.draw2PixelRoundedCorner(g, rolloverColor, x + 2, y + 1, 16);
			AlloyUtils.fillRect(g, rolloverColor, x + 2, y + 2, 1, h - 3);
			AlloyUtils.draw2PixelRoundedCorner(g, rolloverColor, x + 2, y + h - 1, 32);
			AlloyUtils.fillRect(g, rolloverColor, x + 3, y + h - 1, w + 4, 1);
			break;
		case BOTTOM:
			AlloyUtils.draw2PixelRoundedOpenRectangle(g, rolloverColor, x + 1, y, w - 1, h - 2, 1);
			break;
		case RIGHT:
			AlloyUtils.fillRect(g, rolloverColor, x, y + 1, w - 3, 1);
			AlloyUtils.draw2PixelRoundedCorner(g, rolloverColor, x + w - 3, y + 1, 128);
			AlloyUtils.fillRect(g, rolloverColor, x + w - 3, y + 2, 1, h - 3);
			AlloyUtils.draw2PixelRoundedCorner(g, rolloverColor, x + w - 3, y + h - 1, 64);
			AlloyUtils.fillRect(g, rolloverColor, x, y + h - 1, w - 3, 1);
			break;
		default:
			break;
		}
	}
	
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		// Where the tab sits in its run and which run it is in decide which edges get drawn. First
		// and last in run control the end edges of a run, and the last run gets highlight strokes
		// where other runs get shadow.
		int tabCount = tabPane.getTabCount();
		int tabRun = getRunForTab(tabCount, tabIndex);
		int lastIndex = lastTabInRun(tabCount, tabRun);
		int firstIndex = tabRuns[tabRun];
		int tabRunCount = getTabRunCount(tabPane);
		boolean isLastInRun = tabIndex == lastIndex;
		boolean isFirstInRun = tabIndex == firstIndex;
		boolean isLastRun = tabRun == tabRunCount - 1;

		// Those variables should suffice to switch between alignment ..
		if (tabPlacement == BOTTOM) {
			// In a right-to-left pane the first tab in a run is the rightmost, so the right edge
			// belongs to the last tab in left-to-right order and to the first tab in right-to-left
			// order; the conditions below pair these up.
			boolean isLeftToRight = CommonPlafUtilities.isLeftToRight(tabPane);

			if ((!isLeftToRight && isFirstInRun) || (isLeftToRight && isLastInRun)) {
				AlloyUtils.fillRect(g, borderHighlightColor, x + w + 1, y, 1, h - 2);
			}

			if ((!isLeftToRight && isLastInRun) || (isLeftToRight && isFirstInRun)) {
				AlloyUtils.fillRect(g, borderShadowColor, x - 1, y, 1, h - 4);
			}

			// Tabs in the last run get a highlighted bottom edge and rounded corners. The right
			// corner is left out for a selected tab unless it ends the run. Other runs get a
			// shadow bottom edge instead.
			if (isLastRun) {
				AlloyUtils.draw3PixelRoundedCorner(g, borderHighlightColor, x + 1, y + h - 1, 32);
				AlloyUtils.fillRect(g, borderHighlightColor, x + 4, y + h - 1, w - 5, 1);
				if (!isSelected || isLastInRun) {
					AlloyUtils.draw3PixelRoundedCorner(g, borderHighlightColor, x + w + 1, y
							+ h - 1, 64);
				}
			} else {
				AlloyUtils.fillRect(g, borderShadowColor, x + 4, y + h - 1, w - 5, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, borderShadowColor, x + w + 1, y + h - 1, 64);
			}

			// A selected tab is drawn as two nested open rounded rectangles, highlight inside and
			// borderColor outside; an unselected tab is built from single strokes.
			if (isSelected) {
				AlloyUtils.draw2PixelRoundedOpenRectangle(g, borderHighlightColor, x + 1, y, w - 1, h - 2, 1);
				AlloyUtils.draw3PixelRoundedOpenRectangle(g, borderColor, x, y, w + 1, h - 1, 1);
			} else {
				// The tab just after the selected one in reading order gets a dark-shadow left
				// edge instead of a highlight, unless it begins a new run. Example: left-to-right,
				// selected index 2: tab 3 in the same run gets the dark line, but if tab 3 starts
				// the next run it gets the highlight.
				if ((isLeftToRight && tabIndex == tabPane.getSelectedIndex() + 1 && !isFirstInRun) || (!isLeftToRight && tabIndex == tabPane.getSelectedIndex() - 1 && !isLastInRun)) {
					AlloyUtils.fillRect(g, borderDarkShadowColor, x + 1, y, 1, h - 3);
				} else {
					AlloyUtils.fillRect(g, borderHighlightColor, x + 1, y, 1, h - 3);
				}
				AlloyUtils.fillRect(g, borderShadowColor, x + w - 1, y, 1, h - 3);
				AlloyUtils.fillRect(g, borderColor, x, y - 1, 1, h - 3);
				AlloyUtils.draw3PixelRoundedCorner(g, borderColor, x, y + h - 2, 32);
				AlloyUtils.fillRect(g, borderColor, x + 3, y + h - 2, w - 5, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, borderColor, x + w, y + h - 2, 64);
				if ((!isLeftToRight && isFirstInRun) || (isLeftToRight && isLastInRun)) {
					AlloyUtils.fillRect(g, borderColor, x + w, y - 1, 1, h - 3);
				}
			}
		} else if (tabPlacement == LEFT) {
			// LEFT placement does not depend on text direction; only first and last in run add the
			// extra top and bottom strokes.
			AlloyUtils.fillRect(g, borderHighlightColor, x + 2, y + 4, 1, h - 6);
			AlloyUtils.fillRect(g, borderHighlightColor, x + 5, y + 1, w - 3, 1);
			AlloyUtils.fillRect(g, borderShadowColor, x + 4, y + h - 1, w - 3, 1);
			AlloyUtils.draw3PixelRoundedCorner(g, borderHighlightColor, x + 2, y + 1, 16);
			if (isLastInRun) {
				AlloyUtils.draw3PixelRoundedCorner(g, borderHighlightColor, x + 1, y + h + 1, 32);
				AlloyUtils.fillRect(g, borderHighlightColor, x + 4, y + h + 1, w - 3, 1);
			}
			if (isFirstInRun) {
				AlloyUtils.fillRect(g, borderShadowColor, x + 3, y - 1, w - 2, 1);
			}
			AlloyUtils.fillRect(g, borderColor, x + 4, y, w - 3, 1);
			AlloyUtils.draw3PixelRoundedCorner(g, borderColor, x + 1, y, 16);
			AlloyUtils.fillRect(g, borderColor, x + 1, y + 3, 1, h - 5);
			AlloyUtils.draw3PixelRoundedCorner(g, borderColor, x + 1, y + h, 32);
			if (isLastInRun) {
				AlloyUtils.fillRect(g, borderColor, x + 4, y + h, w - 3, 1);
			}
		} else if (tabPlacement == RIGHT) {
			// For RIGHT placement, tabs in the last run get a highlighted outer edge; other runs
			// get the shadow line drawn at the end of this branch.
			if (isLastRun) {
				AlloyUtils.fillRect(g, borderHighlightColor, x + w - 1, y + 3, 1, h - 4);
				AlloyUtils.draw3PixelRoundedCorner(g, borderHighlightColor, x + w - 1, y + h + 1, 64);
			}

			AlloyUtils.fillRect(g, borderHighlightColor, x, y + 1, w - 4, 1);

			AlloyUtils.fillRect(g, borderShadowColor, x + w - 3, y + 3, 1, h - 6);
			AlloyUtils.fillRect(g, borderShadowColor, x - 1, y + h - 1, w - 4, 1);
			AlloyUtils.draw3PixelRoundedCorner(g, borderShadowColor, x + w - 3, y + h - 1, 64);
			if (isLastInRun) {
				AlloyUtils.fillRect(g, borderHighlightColor, x, y + h + 1, w - 3, 1);
			}

			if (isFirstInRun) {
				AlloyUtils.fillRect(g, borderShadowColor, x - 1, y - 1, w - 4, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, borderShadowColor, x + w - 3, y - 1, 128);
			}

			if (isLastInRun) {
				AlloyUtils.fillRect(g, borderHighlightColor, x, y + h, w - 4, 1);
			}

			AlloyUtils.fillRect(g, borderColor, x, y, w - 4, 1);
			AlloyUtils.draw3PixelRoundedCorner(g, borderColor, x + w - 2, y, 128);
			AlloyUtils.fillRect(g, borderColor, x + w - 2, y + 3, 1, h - 5);
			AlloyUtils.draw3PixelRoundedCorner(g, borderColor, x + w - 2, y + h, 64);
			if (isLastInRun) {
				AlloyUtils.fillRect(g, borderColor, x, y + h, w - 4, 1);
			}

			if (!isLastRun) {
				AlloyUtils.fillRect(g, borderShadowColor, x + w - 1, y + 3, 1, h - 5);
			}
		} else if (tabPlacement == TOP) {
			boolean isLeftToRight = CommonPlafUtilities.isLeftToRight(tabPane);
			if ((!isLeftToRight && isFirstInRun) || (isLeftToRight && isLastInRun)) {
				AlloyUtils.fillRect(g, borderHighlightColor, x + w + 1, y + 5, 1, h - 3);
			}

			if ((!isLeftToRight && isLastInRun) || (isLeftToRight && isFirstInRun)) {
				// The selected tab's left shadow starts two pixels lower and is two pixels shorter
				// than that of an unselected tab.
				if (isSelected) {
					AlloyUtils.fillRect(g, borderShadowColor, x - 1, y + 5, 1, h - 4);
				} else {
					AlloyUtils.fillRect(g, borderShadowColor, x - 1, y + 3, 1, h - 2);
				}
			}

			if (isLastRun) {
				AlloyUtils.draw3PixelRoundedCorner(g, borderShadowColor, x - 1, y, 16);
				AlloyUtils.fillRect(g, borderShadowColor, x + 2, y, w - 4, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, borderShadowColor, x + w, y, 128);
			}

			if (isSelected) {
				AlloyUtils.draw2PixelRoundedOpenRectangle(g, borderHighlightColor, x + 1, y + 2, w - 1, h - 2, 3);
				AlloyUtils.draw3PixelRoundedOpenRectangle(g, borderColor, x, y + 1, w + 1, h - 1, 3);
			} else {
				if ((isLeftToRight && tabIndex == tabPane.getSelectedIndex() + 1 && !isFirstInRun) || (!isLeftToRight && tabIndex == tabPane.getSelectedIndex() - 1 && !isLastInRun)) {
					AlloyUtils.fillRect(g, borderDarkShadowColor, x + 1, y + 2, 1, h - 1);
				} else {
					AlloyUtils.fillRect(g, borderHighlightColor, x + 1, y + 2, 1, h - 1);
				}
				AlloyUtils.fillRect(g, borderShadowColor, x + w - 1, y + 4, 1, h - 4);
				AlloyUtils.draw3PixelRoundedCorner(g, borderShadowColor, x + w - 1, y + 1, 128);
				AlloyUtils.fillRect(g, borderColor, x, y + 4, 1, h - 3);
				AlloyUtils.draw3PixelRoundedCorner(g, borderColor, x, y + 1, 16);
				AlloyUtils.fillRect(g, borderColor, x + 3, y + 1, w - 5, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, borderColor, x + w, y + 1, 128);
				if ((!isLeftToRight && isFirstInRun) || (isLeftToRight && isLastInRun)) {
					AlloyUtils.fillRect(g, borderColor, x + w, y + 4, 1, h - 3);
				}
			}
		}
	}

	protected void paintIcon(Graphics g, int tabPlacement, int tabIndex, Icon icon, Rectangle iconRect, boolean isSelected) {
		// Skips a tab without an icon and any icon outside the clip.
		if (icon != null && g.hitClip(iconRect.x, iconRect.y, iconRect.width, iconRect.height)) {
			super.paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
		}
	}

	/**
	 * <p>Draws the text of the tab with its mnemonic underline, using the
	 * foreground or disabled color depending on whether the tab is enabled.</p>
	 */
	protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
		Graphics2D g2d = (Graphics2D) g;
		// The desktop property gives the platform's text antialiasing hints, and it may be null
		// where none are set. The hints are added to g before the clip test, so they stay on g
		// even when no text is drawn.
		Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");

		// add desktop antialiasing hints
		if(desktopHints != null) {
			g2d.addRenderingHints(desktopHints);
		}

		if (!g.hitClip(textRect.x, textRect.y, textRect.width, textRect.height)) {
			return;
		}

		g.setFont(font);
		// A tab whose title has a text View (Swing uses one for HTML titles) paints itself, and
		// the enabled and disabled colors below do not apply to it.
		View splitLabelView = getTextViewForTab(tabIndex);
		if (splitLabelView != null) {
			splitLabelView.paint(g, textRect);
		} else {
			title = AlloyUtils.getClippedText(title, metrics, textRect.width);
			// Text counts as enabled only if both the pane and the tab are enabled; otherwise it
			// uses disabledForeground from installDefaults.
			boolean enabled = tabPane.isEnabled() && tabPane.isEnabledAt(tabIndex);
			if (enabled) {
				g.setColor(tabPane.getForegroundAt(tabIndex));
			} else {
				g.setColor(disabledForeground);
			}
			// The text is drawn on a baseline, so the ascent is added to the top of textRect.
			AlloyUtils.drawStringUnderlineCharAt(g, title, tabPane.getDisplayedMnemonicIndexAt(tabIndex), textRect.x, textRect.y + metrics.getAscent());
		}
	}

	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
		// Only backgrounds that are UIResource defaults are replaced by the look and feel's
		// colors; a plain Color set for a tab by the application is kept.
		Color background = tabPane.getBackgroundAt(tabIndex);
		// replace default backgrounds by the look and feel's tab colors
		if (background instanceof UIResource) {
			if (isSelected) {
				background = selectColor;
			} else {
				switch (tabPlacement) {
				case LEFT:
					background = tabLeftBackground;
					break;
				case BOTTOM:
					background = tabBottomBackground;
					break;
				case RIGHT:
					background = tabRightBackground;
					break;
				case TOP:
				default:
					background = tabTopBackground;
					break;
				}
			}
		}
		// The fill rectangle is moved or trimmed by one pixel depending on placement. Example, TOP
		// with x=10, y=2, w=60, h=20: fill is (11, 3, 59, 20), one pixel in from the left and
		// down, reaching one row below the tab rectangle.
		int fillX = tabPlacement == RIGHT ? x : x + 1;
		int fillY = tabPlacement == BOTTOM ? y : y + 1;
		int fillW = tabPlacement == LEFT ? w : w - 1;
		int fillH = tabPlacement == TOP ? h : h - 1;
		// A Background value carries colors per state: selected, hovered (tabIndex equal to
		// rolloverTabIndex) and standard, tested in that order.
		if (background instanceof Background) {
			if (isSelected) {
				background = ((Background) background).getSelectedColor();
			} else if (tabIndex == rolloverTabIndex) {
				background = ((Background) background).getRolloverColor();
			} else {
				background = ((Background) background).getStandardColor();
			}
		}
		// A Fill paints a vertical fill over the rectangle; anything else is used as a flat color.
		if (background instanceof Fill) {
			((Fill) background).fillVertical(g, fillX, fillY, fillW, fillH);
		} else {
			AlloyUtils.fillRect(g, background, fillX, fillY, fillW, fillH);
		}
	}

	/**
	 * <p>Draws a rounded focus rectangle inside the selected tab when the
	 * tabbed pane has the focus.</p>
	 */
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
		// Only the selected tab gets a focus ring, and only while the pane itself has focus.
		if (isSelected && tabPane.hasFocus()) {
			Rectangle tabRect = rects[tabIndex];
			int x = tabRect.x;
			int y = tabRect.y;
			// The ring is three pixels smaller than the tab in each direction. The offsets below
			// shift it per placement, and RIGHT takes the default offsets, the same as TOP.
			int w = tabRect.width - 3;
			int h = tabRect.height - 3;
			switch (tabPlacement) {
			case TOP:
				x += 2;
				y += 3;
				break;
			case LEFT:
				x += 3;
				y += 2;
				break;
			case BOTTOM:
				x += 2;
				break;
			default:
				x += 2;
				y += 3;
				break;
			}
			AlloyUtils.draw2PixelRoundedRectangle(g, focusColor, x, y, w, h);
		}
	}

	/**
	 * Labels keep the same horizontal position whether or not the tab is selected.
	 */
	protected int getTabLabelShiftX(int tabPlacement, int tabIndex, boolean isSelected) {
		return 0;
	}

	/**
	 * TOP labels move one pixel down; BOTTOM labels move one pixel up unless selected; LEFT and
	 * RIGHT labels do not move.
	 */
	protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected) {
		switch (tabPlacement) {
		case TOP:
			return 1;
		case BOTTOM:
			return isSelected ? 0 : -1;
		default:
			return 0;
		}
	}

	protected Insets getContentBorderInsets(int tabPlacement) {
		// BasicTabbedPaneUI.rotateInsets maps the insets, given as for TOP, onto the current
		// placement and writes them into the shared currentContentBorderInsets.
		rotateInsets(contentBorderInsets, currentContentBorderInsets, tabPlacement);
		return currentContentBorderInsets;
	}

	protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
		int width = tabPane.getWidth();
		int height = tabPane.getHeight();
		// x, y, w and h start as the pane's area inside its insets.
		tabPane.getInsets(tabPaneInsets);
		int x = tabPaneInsets == null ? 0 : tabPaneInsets.left;
		int y = tabPaneInsets == null ? 0 : tabPaneInsets.top;
		int w = tabPaneInsets == null ? width : width - tabPaneInsets.right - tabPaneInsets.left;
		int h = tabPaneInsets == null ? height : height - tabPaneInsets.top - tabPaneInsets.bottom;

		// The tab area is cut off on the tab side. For RIGHT, BOTTOM and TOP one pixel less is
		// removed, so the frame overlaps the tab area by one pixel. Example, TOP with top inset 0
		// and a tab area 25 high: y becomes 24.
		switch (tabPlacement) {
		case LEFT: {
			int offset = calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
			x += offset;
			w -= offset;
			break;
		}
		case RIGHT:
			w -= calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth) - 1;
			break;
		case BOTTOM:
			h -= calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight) - 1;
			break;
		case TOP:
		default: {
			int offset = calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight) - 1;
			y += offset;
			h -= offset;
		}
		}

		// Nothing is drawn when the frame area lies outside the clip.
		if (!g.hitClip(x, y, w, h)) {
			return;
		}

		if (isContentBorderPainted) {
			// Each corner is drawn in three shades: shadow outermost, then borderColor, then
			// highlight innermost.
			AlloyUtils.draw2PixelRoundedCorner(g, borderHighlightColor, x + 2, y + 2, 16);
			AlloyUtils.draw2PixelRoundedCorner(g, borderHighlightColor, x + w - 1, y + 2, 128);
			AlloyUtils.draw2PixelRoundedCorner(g, borderHighlightColor, x + w - 1, y + h - 1, 64);
			AlloyUtils.draw2PixelRoundedCorner(g, borderShadowColor, x, y, 16);
			AlloyUtils.draw2PixelRoundedCorner(g, borderShadowColor, x + w - 2, y, 128);
			AlloyUtils.draw2PixelRoundedCorner(g, borderShadowColor, x, y + h - 3, 32);
			AlloyUtils.draw2PixelRoundedCorner(g, borderShadowColor, x + w - 3, y + h - 3, 64);
			AlloyUtils.draw2PixelRoundedCorner(g, borderColor, x + 1, y + 1, 16);
			AlloyUtils.draw2PixelRoundedCorner(g, borderColor, x + w - 2, y + 1, 128);
			AlloyUtils.draw2PixelRoundedCorner(g, borderColor, x + 1, y + h - 2, 32);
			AlloyUtils.draw2PixelRoundedCorner(g, borderColor, x + w - 2, y + h - 2, 64);

			// TOP
			if (rects.length == 0 || tabPlacement != TOP ||  selectedIndex < 0) {
				AlloyUtils.fillRect(g, borderHighlightColor, x + 4, y + 2, w - 7, 1);
				AlloyUtils.fillRect(g, borderShadowColor, x + 2, y, w - 5, 1);
				AlloyUtils.fillRect(g, borderColor, x + 3, y + 1, w - 6, 1);
			}
			// LEFT
			if (rects.length == 0 || tabPlacement != LEFT ||  selectedIndex < 0) {
				AlloyUtils.fillRect(g, borderHighlightColor, x + 2, y + 4, 1, h - 7);
				AlloyUtils.fillRect(g, borderShadowColor, x, y + 2, 1, h - 6);
				AlloyUtils.fillRect(g, borderColor, x + 1, y + 3, 1, h - 6);
			}
			// BOTTOM
			if (rects.length == 0 || tabPlacement != BOTTOM ||  selectedIndex < 0) {
				AlloyUtils.fillRect(g, borderHighlightColor, x + 4, y + h - 1, w - 6, 1);
				AlloyUtils.fillRect(g, borderShadowColor, x + 3, y + h - 3, w - 7, 1);
				AlloyUtils.fillRect(g, borderColor, x + 3, y + h - 2, w - 6, 1);
			}
			// RIGHT
			if (rects.length == 0 || tabPlacement != RIGHT ||  selectedIndex < 0) {
				AlloyUtils.fillRect(g, borderHighlightColor, x + w - 1, y + 4, 1, h - 6);
				AlloyUtils.fillRect(g, borderShadowColor, x + w - 3, y + 3, 1, h - 7);
				AlloyUtils.fillRect(g, borderColor, x + w - 2, y + 3, 1, h - 6);
			}
		}

		// On the edge facing the tabs, the highlight and borderColor lines break under the
		// selected tab, so the tab opens into the content. For LEFT, BOTTOM and TOP the shadow
		// line breaks across the whole span of run 0. For RIGHT, the highlight line breaks across
		// that span and shadow lines break under the selected tab.
		if (rects.length != 0 && selectedIndex >= 0) {
			Rectangle selRect = rects[selectedIndex];
			int lastIndex = lastTabInRun(rects.length, 0);
			int firstIndex = firstTabInRun(rects.length, 0);
			Rectangle firstRect = rects[firstIndex];
			Rectangle lastRect = rects[lastIndex];

			switch(tabPlacement) {
			case LEFT: 
				drawVerticalInterruptedLine(g, borderHighlightColor, x + 2, y + 4, h - 6, selRect.y + 1, selRect.y + selRect.height + 1);
				drawVerticalInterruptedLine(g, borderShadowColor, x, y + 2, h - 6, firstRect.y - 1, lastRect.y + lastRect.height + 2);
				drawVerticalInterruptedLine(g, borderColor, x + 1, y + 3, h - 6, selRect.y + 1, selRect.y + selRect.height);
				break;
			case RIGHT:
				drawVerticalInterruptedLine(g, borderHighlightColor, x + w - 1, y + 4, h - 6, firstRect.y - 1, lastRect.y + lastRect.height + 2);
				drawVerticalInterruptedLine(g, borderShadowColor, x + w - 1, firstRect.y, lastRect.y + lastRect.height - firstRect.y, selRect.y, selRect.y + selRect.height);
				drawVerticalInterruptedLine(g, borderShadowColor, x + w - 3, y + 4, h - 6, selRect.y, selRect.y + selRect.height);
				drawVerticalInterruptedLine(g, borderColor, x + w - 2, y + 3, h - 6, selRect.y + 1, selRect.y + selRect.height);
				break;
			case BOTTOM:
				drawHorizontalInterruptedLine(g, borderShadowColor, x + 3, y + h - 3, w - 7, selRect.x, selRect.x + selRect.width);
				drawHorizontalInterruptedLine(g, borderColor, x + 3, y + h - 2, w - 6, selRect.x + 1, selRect.x + selRect.width);
				// In a right-to-left pane the first tab of run 0 is the rightmost, so firstRect
				// and lastRect swap roles in the span.
				if(CommonPlafUtilities.isLeftToRight(tabPane)) {
					drawHorizontalInterruptedLine(g, borderHighlightColor, x + 4, y + h - 1, w - 6, firstRect.x - 1, lastRect.x + lastRect.width + 2);
					drawHorizontalInterruptedLine(g, borderShadowColor, firstRect.x, y + h - 1, lastRect.x + lastRect.width - firstRect.x, selRect.x, selRect.x + selRect.width);
				} else {
					drawHorizontalInterruptedLine(g, borderHighlightColor, x + 4, y + h - 1, w - 6, lastRect.x - 1, firstRect.x + firstRect.width + 2);
					drawHorizontalInterruptedLine(g, borderShadowColor, lastRect.x, y + h - 1, firstRect.x + firstRect.width - lastRect.x, selRect.x, selRect.x + selRect.width);
				}
				break;
			case TOP:
			default:
				drawHorizontalInterruptedLine(g, borderHighlightColor, x + 4, y + 2, w - 6, selRect.x + 2, selRect.x + selRect.width + 1);
				drawHorizontalInterruptedLine(g, borderColor, x + 3, y + 1, w - 6, selRect.x + 1, selRect.x + selRect.width);				
				if(CommonPlafUtilities.isLeftToRight(tabPane)) {
					drawHorizontalInterruptedLine(g, borderShadowColor, x + 2, y, w - 6, firstRect.x, lastRect.x + lastRect.width + 1);
				} else {
					drawHorizontalInterruptedLine(g, borderShadowColor, x + 2, y, w - 6, lastRect.x, firstRect.x + firstRect.width + 1);
				}
			}
		}
	}

	/**
	 * Draws a one-pixel line from x to x + w with the range [start, end) left out. Example: x=4,
	 * w=100, start=30, end=70 draws 4..30 and 70..104. When start is at or before x the left piece
	 * is skipped, and when end is at or past x + w the right piece is skipped.
	 */
	private static void drawHorizontalInterruptedLine(Graphics g, Color color, int x, int y, int w, int start, int end) {
		if (x < start) {
			AlloyUtils.fillRect(g, color, x, y, start - x, 1);
		}
		if (end < x + w) {
			AlloyUtils.fillRect(g, color, end, y, x + w - end, 1);
		}
	}
	
	/**
	 * The vertical form of drawHorizontalInterruptedLine: a line from y to y + h with [start, end)
	 * left out.
	 */
	private static void drawVerticalInterruptedLine(Graphics g, Color color, int x, int y, int h, int start, int end) {
		if (y < start) {
			AlloyUtils.fillRect(g, color, x, y, 1, start - y);
		}
		if (end < y + h) {
			AlloyUtils.fillRect(g, color, x, end, 1, y + h - end);
		}
	}

	protected void navigateSelectedTab(int direction) {
		int tabPlacement = tabPane.getTabPlacement();
		int current = tabPane.getSelectedIndex();
		int tabCount = tabPane.getTabCount();
		// With no tabs there is nothing to select.
		if (tabCount <= 0) {
			return;
		}
		boolean leftToRight = CommonPlafUtilities.isLeftToRight(tabPane);

		// NEXT and PREVIOUS are handled here. They differ from the compass constants, so the
		// placement switch below does nothing for them.
		switch(direction) {
		case NEXT:
			selectNextTab(current);
			break;
		case PREVIOUS:
			selectPreviousTab(current);
			break;
		}
		
		switch (tabPlacement) {
		case TOP:
		case BOTTOM:
			switch(direction) {
			case NORTH:
				// With tabs on top or bottom, NORTH and SOUTH move to the adjacent run.
				// getTabRunOffset is given false for NORTH and true for SOUTH.
				selectAdjacentRunTab(tabPlacement, current, getTabRunOffset(tabPlacement, tabCount, current, false));
				break;
			case EAST:
				// EAST and WEST swap between next and previous tab in a right-to-left pane.
				if(leftToRight) {
					selectNextTabInRun(current);
				} else {
					selectPreviousTabInRun(current);
				}
				break;
			case SOUTH:
				selectAdjacentRunTab(tabPlacement, current, getTabRunOffset(tabPlacement, tabCount, current, true));
				break;
			case WEST:
				if(leftToRight) {
					selectPreviousTabInRun(current);
				} else {
					selectNextTabInRun(current);
				}
				break;
			}
			break;
		case LEFT:
		case RIGHT:
		default:
			switch(direction) {
			// With tabs on the side, NORTH and SOUTH move within the run and EAST and WEST move
			// across runs.
			case NORTH:
				selectPreviousTabInRun(current);
				break;
			case EAST:
				selectAdjacentRunTab(tabPlacement, current, getTabRunOffset(tabPlacement, tabCount, current, true));
				break;
			case SOUTH:
				selectNextTabInRun(current);
				break;
			case WEST:
				selectAdjacentRunTab(tabPlacement, current, getTabRunOffset(tabPlacement, tabCount, current, false));
				break;
			}
		}
	}
	
	// ========== UTILITY SECTION ==========

	private int getTabAtLocation(int x, int y) {
		// Returns -1 when there is no pane or it is not on screen, so no tab rectangle is used.
		if(tabPane == null || !tabPane.isShowing()) {
			return -1;
		}
		// The layout is made valid first so rects matches the current tabs before hit-testing.
		ensureLayoutIsValid();
		
		// try the tab found last time first
		try {
			if (rects[cachedTabAtLocation].contains(x, y)) {
				return cachedTabAtLocation;
			}
		} catch (Exception e) {
		}
		
		int tabCount = tabPane.getTabCount();
		int i;
		// A linear scan over all tabs; the cache is updated only on a hit, so a miss leaves the
		// previous index cached.
		for(i=0; i<tabCount; i++) {
			if(rects[i].contains(x, y)) {
				cachedTabAtLocation = i;
				return i;
			}
		}
		return -1;
	}	

	private void ensureLayoutIsValid() {
		if(!tabPane.isValid()) {
			tabPane.validate();
			// If validate leaves the pane invalid, the tab rectangles are recomputed directly
			// through the pane's TabbedPaneLayout.
			if(!tabPane.isValid()) {
				// still not
				TabbedPaneLayout l = (TabbedPaneLayout) tabPane.getLayout();
				l.calculateLayoutInfo();
			}
		}
	}

	private int firstTabInRun(int tabCount, int run) {
		// Returns -1 when there are no tabs or the run index is not below runCount; otherwise the
		// run's start index from tabRuns.
		if (tabCount <= 0 || runCount <= run) {
			return -1;
		}
		return tabRuns[run];
	}

	protected boolean isTabInFirstRun(int tabIndex) {
		// Run 0 is the run whose span paintContentBorder leaves open in its edge lines.
		return getRunForTab(tabPane.getTabCount(), tabIndex) == 0;
	}
	
	protected boolean isTabInLastRun(int tabIndex) {
		return getRunForTab(tabPane.getTabCount(), tabIndex) == getTabRunCount(tabPane) - 1;
	}
	
	// ========== INNER CLASSES ==========
	
	/**
	 * <p>Revalidates and repaints the tabbed pane when the selected tab
	 * changes.</p>
	 */
	public static class TabSelectionHandler implements ChangeListener {    
		/**
		 * The event source is cast to JTabbedPane, so this listener is meant to be registered only
		 * on tabbed panes.
		 */
		public void stateChanged(ChangeEvent e) {
			JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
			sourceTabbedPane.revalidate();
			sourceTabbedPane.repaint();
		}
	}
	
	public class AlloyTabbedPaneMouseHandler extends MouseHandler implements MouseMotionListener {
		/**
		 * Holds the previous rollover index only for the duration of one event, so the old and new
		 * tab areas can both be marked dirty.
		 */
		int oldRolloverTabIndex = -1;

		public void mouseExited(MouseEvent e) {
			// Leaving the pane clears the rollover and marks the old tab's rectangle dirty so its
			// outline is erased. When the old index was -1, or past the end of rects, the array
			// access throws and the catch skips the repaint.
			oldRolloverTabIndex = rolloverTabIndex;
			
			rolloverTabIndex = -1;

			if( rolloverTabIndex != oldRolloverTabIndex) { 				
				try {
					RepaintManager.currentManager(e.getComponent()).addDirtyRegion((JComponent) e.getComponent(),rects[oldRolloverTabIndex].x, rects[oldRolloverTabIndex].y, rects[oldRolloverTabIndex].width,rects[oldRolloverTabIndex].height);
				}
				catch( ArrayIndexOutOfBoundsException e2 ) { }
			}
		}

		public void mouseMoved( MouseEvent e ) {
			oldRolloverTabIndex = rolloverTabIndex;
			
			// Only events from a JTabbedPane are hit-tested; any other source clears the rollover.
			if ( e.getSource() instanceof JTabbedPane ) { 
				rolloverTabIndex = getTabAtLocation( e.getX(), e.getY());
			}
			else {
				rolloverTabIndex = -1;
			}

			// On a change, the new tab is marked dirty so its outline appears and the old tab so
			// its outline disappears. Each has its own try so a stale old index does not stop the
			// new region being queued.
			if( rolloverTabIndex != oldRolloverTabIndex) { 				
				try {
					if( rolloverTabIndex != -1 )
						RepaintManager.currentManager(e.getComponent()).addDirtyRegion((JComponent) e.getComponent(),rects[rolloverTabIndex].x, rects[rolloverTabIndex].y, rects[rolloverTabIndex].width,rects[rolloverTabIndex].height);
				}
				catch( ArrayIndexOutOfBoundsException e2 ) { }
				
				try {
					if( oldRolloverTabIndex != -1 )
						RepaintManager.currentManager(e.getComponent()).addDirtyRegion((JComponent) e.getComponent(),rects[oldRolloverTabIndex].x, rects[oldRolloverTabIndex].y, rects[oldRolloverTabIndex].width,rects[oldRolloverTabIndex].height);
				}
				catch( ArrayIndexOutOfBoundsException e2 ) { }
			}
		}

		/**
		 * Dragging leaves the rollover index as it was until the next move or exit.
		 */
		public void mouseDragged( MouseEvent e ) { }
	}

 }
