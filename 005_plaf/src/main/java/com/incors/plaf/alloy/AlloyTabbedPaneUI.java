/*
 * Paints and lays out a Swing tabbed pane on top of BasicTabbedPaneUI, drawing its own tab
 * borders, tab backgrounds, rollover outline, focus ring and content border, and providing its own
 * single-row scrolling mode. installDefaults reads the colours from UIManager. It turns scrolling
 * on when the tab layout policy is SCROLL_TAB_LAYOUT and reads the isContentBorderPainted client
 * property, which PropertyChangeHandler keeps current. In scrolling mode the inner
 * TabbedPaneLayout fills the tab rects from firstScrollableTabIndex and derives
 * lastScrollableTabIndex and scrollableTabsRect; painting, hit testing and the content-border gap
 * all read these shared fields. The arrow-button and selection handlers move
 * firstScrollableTabIndex and call revalidate so the layout recomputes, and the mouse handler
 * tracks rolloverTabIndex and repaints only the tab rects it leaves and enters.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.Background;
import com.incors.plaf.CommonPlafUtilities;
import com.incors.plaf.Fill;
import com.incors.plaf.alloy.graphics.ColorUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.View;

/**
 *
 * Tabbed pane UI in the Alloy style, based on the BasicTabbedPaneUI.
 *
 * Use the regular JTabbedPane class for tabbed panes. Tabs scroll when the
 * tab layout policy is JTabbedPane.SCROLL_TAB_LAYOUT. The following client
 * property is supported:<br>
 *
 * bool isContentBorderPainted: Default = true; if set to false, then no content border will be painted<br>
 *
 */
public class  AlloyTabbedPaneUI extends BasicTabbedPaneUI
{

    /**
     * Swing's UI lookup calls this factory; the component argument is ignored and every call
     * returns a new instance, so the per-pane state kept in the fields below is never shared
     * between panes.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new AlloyTabbedPaneUI();
    }

	/**
	 * Background of the selected tab, used only when that tab's own background is a UIResource.
	 */
	private Color selectColor;
	/**
	 * Text colour for a tab title when either the whole pane or that tab is disabled.
	 */
	private Color disabledForeground;
	/**
	 * The shadow, dark shadow, highlight and border colours are layered in one-pixel offsets by
	 * paintTabBorder and paintContentBorder to give the raised rounded look.
	 */
	private Color borderShadowColor;
	private Color borderDarkShadowColor;
	private Color borderHighlightColor;
	private Color borderColor;
	private Color borderDisabledColor;
	/**
	 * Colour of the rounded focus ring drawn around the selected tab while the pane has focus.
	 */
	private Color focusColor;
	/**
	 * Outline colour for the tab under the mouse pointer, drawn after the tab itself.
	 */
	private Color rolloverColor;
	/**
	 * Per-placement tab backgrounds for unselected tabs; they are read straight from UIManager so
	 * a Background or Fill value keeps its type for paintTabBackground.
	 */
	private Color tabLeftBackground;
	private Color tabRightBackground;
	private Color tabTopBackground;
	private Color tabBottomBackground;
	/**
	 * Scratch rectangle reused on each paintTabArea pass and passed into paintTab, so no rectangle
	 * is allocated per tab.
	 */
	private final Rectangle iconRect	= new Rectangle( );
	private final Rectangle textRect	= new Rectangle( );
	/**
	 * Result object of getContentBorderInsets; the same instance is returned on each call and
	 * rewritten, so callers must not hold it across calls.
	 */
	private Insets currentContentBorderInsets = new Insets(0,0,0,0);

	/**
	 * Index of the tab under the pointer, or -1 for none; written by the mouse handler and read by
	 * paintTab and paintTabBackground.
	 */
	private int rolloverTabIndex		= -1;
	/**
	 * Visible strip for scrolling tabs, replaced by the layout on each pass; paintTabArea clips to
	 * it and draws the trailing fade at its far end.
	 */
	private Rectangle scrollableTabsRect = new Rectangle();

	// Constants for scrolling
	private static final int BUTTON_SIZE = 16;
	/**
	 * Changed only by setScrollingEnabled, which also adds or removes the arrow buttons, so
	 * whenever this is true both buttons exist.
	 */
	private boolean isScrollable 		= false;
	/**
	 * Index of the first tab shown when scrolling; the arrow handler and the selection handler
	 * move it, and the layout clamps it to 0..tabCount-1.
	 */
	private int firstScrollableTabIndex	= 0;
	/**
	 * Last tab that fully fits in the strip; the tab after it still keeps real bounds and is
	 * painted partly, cut off by the clip.
	 */
	private int lastScrollableTabIndex	= 0;
	/**
	 * Arrow buttons and their handlers are kept in fields so setScrollingEnabled can detach the
	 * same listener objects it attached.
	 */
	private JButton nextButton;
	private JButton previousButton;
	private ArrowButtonHandler nextButtonHandler;
	private ArrowButtonHandler previousButtonHandler;

	// The following two properties support the border below the tab pane,
	// set via the Alloy-specific client property "isContentBorderPainted"
	private boolean isContentBorderPainted		= true;
	/**
	 * Reused to receive the pane insets in paintContentBorder; layoutContainer also reads it, so
	 * it holds zeros until the first content-border paint has stored real values.
	 */
	private Insets tabPaneInsets = new Insets(0,0,0,0);

	// Last tab found by getTabAtLocation
	private int cachedTabAtLocation = 0;

    /**
     * Runs once per install; super comes first so the inherited fields, such as
     * contentBorderInsets and tabAreaInsets, are loaded before this class reads its own colours.
     */
    protected void installDefaults( )
    {
        super.installDefaults();

        // These colours go through AlloyUtils.getNoUIResourceColor, whereas the four tab
        // backgrounds below come directly from UIManager.getColor.
        this.selectColor			= AlloyUtils.getNoUIResourceColor("TabbedPane.selected");
        this.disabledForeground	= AlloyUtils.getNoUIResourceColor("TabbedPane.disabledForeground");
        this.focusColor				= AlloyUtils.getNoUIResourceColor("TabbedPane.focus");
        this.rolloverColor			= AlloyUtils.getNoUIResourceColor("TabbedPane.rolloverIndicator");

        this.borderShadowColor		= AlloyUtils.getNoUIResourceColor("TabbedPane.shadow");
        this.borderDarkShadowColor	= AlloyUtils.getNoUIResourceColor("TabbedPane.darkShadow");
        this.borderHighlightColor	= AlloyUtils.getNoUIResourceColor("TabbedPane.highlight");

        this.borderColor	 						= AlloyUtils.getNoUIResourceColor("TabbedPane.borderColor");
        this.borderDisabledColor				= AlloyUtils.getNoUIResourceColor("TabbedPane.borderDisabledColor");

        this.tabLeftBackground 		= UIManager.getColor("TabbedPane.tabLeftBackground");
        this.tabRightBackground 	= UIManager.getColor("TabbedPane.tabRightBackground");
        this.tabTopBackground 		= UIManager.getColor("TabbedPane.tabTopBackground");
        this.tabBottomBackground 	= UIManager.getColor("TabbedPane.tabBottomBackground");

        // Install scrolling according to the tab layout policy
        setScrollingEnabled(this.tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT);

        // See if the isContentBorderPainted property is set
        Object value = this.tabPane.getClientProperty("isContentBorderPainted");
        // Only the shared Boolean.FALSE instance, compared by identity, or a string equal to
        // "false" ignoring case turns the border off; null or any other value leaves it on.
        if (value == Boolean.FALSE || (value instanceof String && "false".equalsIgnoreCase((String)value)))
        	this.isContentBorderPainted = false;
        else
        	this.isContentBorderPainted = true;
    }

    protected void uninstallDefaults( )
    {
        super.uninstallDefaults();

        // Removes and detaches the arrow buttons if scrolling was on; when it was already off,
        // setScrollingEnabled returns at once.
        setScrollingEnabled(false);
    }

    //--------------------------------------------------------------------------

	protected void installListeners( )
	{
		// super registers the handler from createMouseListener only as a mouse listener; the
		// rollover tracking also needs movement events, so it is added again as a motion listener.
		super.installListeners();

		// This has to be added as both a MouseListener and a MouseMotionListener
        if (this.mouseListener instanceof MouseMotionListener)
            this.tabPane.addMouseMotionListener( (MouseMotionListener)this.mouseListener);
	}

	protected void uninstallListeners( )
	{
		// This has to be removed as both a MouseListener and a MouseMotionListener
        if (this.mouseListener instanceof MouseMotionListener)
            this.tabPane.removeMouseMotionListener( (MouseMotionListener)this.mouseListener);
		// The motion registration is dropped first, then super removes the remaining listeners it
		// installed.
		super.uninstallListeners();
    }

    protected PropertyChangeListener createPropertyChangeListener( )
    {
        // Each factory below is called by BasicTabbedPaneUI during installation, so these inner
        // handlers replace the basic ones without changing the install sequence.
        return new PropertyChangeHandler();
    }

    protected ChangeListener createChangeListener( )
    {
        return new TabSelectionHandler();
    }

    protected LayoutManager createLayoutManager( )
    {
        return new TabbedPaneLayout();
    }

    protected MouseListener createMouseListener( )
    {
        return new AlloyTabbedPaneMouseHandler();
    }


	//--------------------------------------------------------------------------
    // Many method overrides and inner classes have been added in order to
    // fully handle scrollable tabs.
    //--------------------------------------------------------------------------

	protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex)
	{
		// Paints every visible tab, then the selected tab, then, in scrolling mode, the edge marks
		// showing that tabs are hidden on either side.
		int tabCount = this.tabPane.getTabCount();
		// With no tabs the rects array may be empty, so nothing here can be indexed.
		if (tabCount <= 0)
			return;
		Rectangle iconRect = this.iconRect;
		Rectangle textRect = this.textRect;

		// The original clip is restored at the end, so the narrowing below affects only the tab
		// painting.
		Shape clip = g.getClip();
		// Shrink the clip to the tab area if this is a scrolling tab pane
		if (this.isScrollable)
		{
			// This crops out the cropped tabs on the left and right sides.
			Rectangle clipRect = scrollableTabsRect.intersection(clip.getBounds());
			// Intersecting with the strip hides the parts of tabs that pass under the arrow
			// buttons or lie before the strip start.
			g.setClip(clipRect);
		}

		// In scrolling mode runCount is 1, so the run loop below runs exactly once.
		int  runCount   = this.runCount;
		int runIt       = runCount - 1;
		// verify marks that the selected tab is held back from the loop and painted last; in
		// scrolling mode the loop test ignores it and paints every tab in order.
		boolean verify  = false;
		if ( (selectedIndex >= 0))
		{
			if (this.isScrollable)
				verify = true;
			else if (this.getRunForTab(tabCount, selectedIndex) == 0)
				verify = true;
		}

		// Runs are painted from the highest index down, so run 0, next to the content area, is
		// drawn over the runs behind it.
		for ( ; runIt >= 0; runIt--)
		{
		    // Will not loop if using scrollable tabs
			int first = this.isScrollable ? this.firstScrollableTabIndex : this.tabRuns[runIt];
			// Runs may be rotated, so a run ends one before the start of the run that follows it
			// in tabRuns; for the last run that is tabRuns[0]. Example: tabRuns {3,0} gives tabs
			// 0..2 for run 1 and 3..tabCount-1 for run 0, because a following start of 0 means the
			// run reaches the last tab.
			int nextRunIndex = (runIt == runCount - 1)? this.tabRuns[0] : this.tabRuns[runIt+1];
			// Scrolling includes one tab past the last fitting one so it can show partly. Example:
			// first 2, last 5 with 7 tabs paints 2..6; with 6 tabs the cap gives 2..5.
			int end = this.isScrollable ? Math.min((this.lastScrollableTabIndex + 1), tabCount - 1)
				: (nextRunIndex != 0 ? nextRunIndex - 1 : tabCount - 1);

			for (int i = first; i <= end; i++)
			{
				// The selected tab of the first run is painted last
				if (this.isScrollable || !verify || (selectedIndex != i) )
				{
					int tabWidth    = this.rects[i].width;
					int tabHeight   = this.rects[i].height;
					// The last tab of a run paints its outer edge one or two pixels past its rect,
					// so the clip test is widened by 2 pixels along the run direction.
					if (i == end)
					{
						if (tabPlacement != SwingConstants.TOP && tabPlacement != SwingConstants.BOTTOM
						    			 && !this.isScrollable)
							tabHeight += 2;
						else
						    tabWidth += 2;
					}
					// Tabs outside the repaint region are skipped entirely.
					if ( g.hitClip(this.rects[i].x, this.rects[i].y, tabWidth, tabHeight))
						paintTab(g, tabPlacement, this.rects, i, iconRect, textRect);
				}
			}
		}

		// Paint selected tab if there was one
		if (!this.isScrollable && selectedIndex >= 0)
		{
			// Non-scrolling panes paint the selected tab here, after all others, so its outline
			// sits above its neighbours' edges.
			if (g.hitClip(this.rects[selectedIndex].x, this.rects[selectedIndex].y, this.rects[selectedIndex].width, this.rects[selectedIndex].height))
				paintTab(g, tabPlacement, this.rects, selectedIndex, iconRect, textRect);
		}

		// Paint cuts if scrolling tabs
		if (this.isScrollable)
		{
		    // Add cuts on the leading edge of scrolling tabs
		    if (this.firstScrollableTabIndex != 0)
		    {
		        // Leading marks are drawn just outside the first visible tab to show that tabs are
		        // hidden before it; the offsets follow the rounded side of each placement.
		        Rectangle r = this.rects[this.firstScrollableTabIndex];
				if (tabPlacement == SwingConstants.LEFT )
				{
				    AlloyUtils.fillRect(g, this.borderColor, r.x+5+4, r.y-3, r.width-5-3, 1);
					AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, r.x+5+1, r.y-3, 16);

				}
				else if (tabPlacement == SwingConstants.RIGHT)
				{
				    AlloyUtils.fillRect(g, this.borderColor, r.x-3, r.y-3, r.width-3-4, 1);
					AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, r.x-3+r.width-3, r.y-3, 128);

				}
				else if (tabPlacement == SwingConstants.BOTTOM)
				{
					AlloyUtils.fillRect(g, this.borderHighlightColor, r.x-3+1, r.y, 1, r.height-3-1);
					AlloyUtils.fillRect(g, this.borderColor, r.x-3, r.y, 1, r.height-3-4);
					AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, r.x-3, r.y+r.height-3, 32);
				}
				else
				{
					AlloyUtils.fillRect(g, this.borderHighlightColor, r.x-3+1, r.y+3+2, 1, r.height-3-1);
					AlloyUtils.fillRect(g, this.borderColor, r.x-3, r.y+3+4, 1, r.height-3-3);
					AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, r.x-3, r.y+3+1, 16);
				}
		    }

		    // Add gradients on the trailing edge of scrolling tabs
			if (this.lastScrollableTabIndex < tabCount-1)
			{
				// The trailing fade covers the last 15 pixels of the strip whenever tabs remain
				// after the last fitting one, which softens the cut-off partial tab.
				if (tabPlacement == SwingConstants.TOP || tabPlacement == SwingConstants.BOTTOM)
				{
					// The gradient runs from fully transparent pane background to the opaque
					// background over 10 pixels; past that point GradientPaint keeps the end
					// colour, so the final 5 pixels are solid.
					GradientPaint gp = new GradientPaint(0, 0, ColorUtilities.getTranslucentColor(this.tabPane.getBackground(), 0),
						10, 0, this.tabPane.getBackground() );
					// Translating to the strip end lets the gradient, defined from 0, start
					// exactly at the fade strip; the matching negative translate afterwards
					// restores the coordinate origin.
					g.translate(this.scrollableTabsRect.x + this.scrollableTabsRect.width-15, this.scrollableTabsRect.y);
					((Graphics2D)g).setPaint(gp);

					g.fillRect(0, 0, 15, this.scrollableTabsRect.height);
					g.translate(-(this.scrollableTabsRect.x + this.scrollableTabsRect.width-15), -this.scrollableTabsRect.y);
				}
				else
				{
					// For side placements the same fade runs vertically over the bottom 15 pixels
					// of the strip.
					GradientPaint gp = new GradientPaint(0, 0, ColorUtilities.getTranslucentColor(this.tabPane.getBackground(), 0),
						0, 10, this.tabPane.getBackground() );
					g.translate(this.scrollableTabsRect.x, this.scrollableTabsRect.y + this.scrollableTabsRect.height-15);
					((Graphics2D)g).setPaint(gp);
					g.fillRect(0, 0, this.scrollableTabsRect.width, 15);
					g.translate(-this.scrollableTabsRect.x, -(this.scrollableTabsRect.y + this.scrollableTabsRect.height-15));
				}
			}
		}

		// Restores the clip saved before the scrolling crop so later painting is unaffected.
		g.setClip(clip);
	}

    protected void paintTab(Graphics g, int tabPlacement,
                                        Rectangle[] rects, int tabIndex,
                                        Rectangle iconRect, Rectangle textRect)
    {
        // super lays out and paints background, border, icon, text and focus; the rollover outline
        // is added on top afterwards.
        super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect );

		// Disabled tabs never show the rollover outline, even when the pointer is over them.
		if (tabIndex == this.rolloverTabIndex && this.tabPane.isEnabledAt(tabIndex))
			paintTabRolloverIndicator(g, tabPlacement, tabIndex, (tabIndex == this.tabPane.getSelectedIndex()));
	}

	private void paintTabRolloverIndicator(Graphics g, int tabPlacement, int tabIndex, boolean isSelected)
	{
		// If selected then don't draw rollover indicator
		if (isSelected)
			return;

		// Draws from the tab's own rect; the offsets per placement keep the outline inside the
		// tab's border on its rounded side.
		Rectangle tabRect = this.rects[tabIndex];
		int x = tabRect.x;
		int y = tabRect.y;
		int width = tabRect.width;
		int height = tabRect.height;

		// The last argument to draw2PixelRoundedOpenRectangle differs per placement, matching the
		// values used for the selected outline of the same placement.
		if ( tabPlacement == SwingConstants.BOTTOM )
		{
			AlloyUtils.draw2PixelRoundedOpenRectangle(g, this.rolloverColor, x+1, y, width-1, height-2, 1);
		}
		else if ( tabPlacement == SwingConstants.LEFT )
		{
		    AlloyUtils.draw2PixelRoundedOpenRectangle(g, this.rolloverColor, x+2, y+1, width, height-1, 4);

		}
		else if ( tabPlacement == SwingConstants.RIGHT )
		{
		    AlloyUtils.draw2PixelRoundedOpenRectangle(g, this.rolloverColor, x, y+1, width-2, height-1, 2);
		}
		else
		{
		    AlloyUtils.draw2PixelRoundedOpenRectangle(g, this.rolloverColor, x+1, y+2, width-1, height-2, 3);
		}
	}

	protected void paintTabBorder(Graphics g, int tabPlacement,
			int tabIndex, int x, int y, int w, int h, boolean isSelected )
	{
		// The run lookup and the first/last flags decide which outer edges this tab must draw
		// itself, since neighbouring tabs share edges.
		int tabCount    = this.tabPane.getTabCount();
		int runIndex    = getRunForTab( tabCount, tabIndex );

		int tabRunCount = getTabRunCount(this.tabPane);
		// In scrolling mode first and last mean the ends of the visible window, not of a run, so
		// the tabs at the strip ends get the outer edges.
		boolean isLastInRun = this.isScrollable ? tabIndex == this.lastScrollableTabIndex : tabIndex == lastTabInRun(tabCount, runIndex);
		boolean isFirstInRun = this.isScrollable ? tabIndex == this.firstScrollableTabIndex : tabIndex == this.tabRuns[ runIndex ];
		// Scrolling has a single run, so every scrolled tab counts as being in the last run.
		boolean isLastRun = runIndex == tabRunCount - 1;

		if ( tabPlacement == SwingConstants.TOP )
		{
			// For right-to-left panes first and last swap visually, so each edge test below checks
			// both directions.
			boolean leftToRight = CommonPlafUtilities.isLeftToRight(this.tabPane);

			// Paint highlight for right edge
			if ((leftToRight && isLastInRun) || (!leftToRight && isFirstInRun))
			    // Inner highlight of the right edge
				AlloyUtils.fillRect(g, this.borderHighlightColor, x+w+1, y+5, 1, h-3);

			// Paint shadow for left edge
			if ((leftToRight && isFirstInRun) || (!leftToRight && isLastInRun))
			{
			    if (isSelected)
				    AlloyUtils.fillRect(g, this.borderShadowColor, x-1, y+3, 1, h-2);
				else
					AlloyUtils.fillRect(g, this.borderShadowColor, x-1, y+3, 1, h-2);
			}

			// Paint outer top edge for the last run
			if (isLastRun)
			{
				// Only tabs in the highest-index run draw this extra top shadow line with its
				// rounded corners.
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderShadowColor, x-1, y, 16);
				AlloyUtils.fillRect(g, this.borderShadowColor, x+2, y, w-4, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderShadowColor, x+w, y, 128);
			}

			// Paint tab outline
			if (isSelected)
			{
			    // A selected tab gets an inner highlight and an outer border, both open toward the
			    // content area so the tab merges with the content border gap.
			    AlloyUtils.draw2PixelRoundedOpenRectangle(g, this.borderHighlightColor, x+1, y+2, w-1, h-2, 3 );
				AlloyUtils.draw3PixelRoundedOpenRectangle(g, this.borderColor, x, y+1, w+1, h-1, 3 );
			}
			else
			{
			    // The tab that follows the selected one in reading order gets a dark inner line on
			    // the side facing it, like a cast shadow. Example: selected 2 left to right gives
			    // tab 3 the dark line unless tab 3 starts a run.
			    if ( (leftToRight && tabIndex == this.tabPane.getSelectedIndex() + 1 && !isFirstInRun)
			       	|| (!leftToRight && tabIndex == this.tabPane.getSelectedIndex()- 1 && !isLastInRun))
					AlloyUtils.fillRect(g, this.borderDarkShadowColor, x+1, y+2, 1, h-1);
			    else
					AlloyUtils.fillRect(g, this.borderHighlightColor, x+1, y+2, 1, h-1);

			    // Right inner shadow and rounded top-right corner of an unselected tab.
			    AlloyUtils.fillRect(g, this.borderShadowColor, x+w-1, y+4, 1, h-4);
			    AlloyUtils.draw3PixelRoundedCorner(g, this.borderShadowColor, x+w-1, y+1, 128);

			    // The outer left edge and top are drawn for each tab; the right outer edge comes
			    // from the next tab's left edge, which starts at this tab's x+w.
			    AlloyUtils.fillRect(g, this.borderColor, x, y+4, 1, h-3);
			    AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, x, y+1, 16);

				AlloyUtils.fillRect(g, this.borderColor, x+3, y+1, w-5, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, x+w, y+1, 128);

				// Only the tab at the visual end of the run has no neighbour to draw its right
				// outer edge, so it draws it itself.
				if((leftToRight && isLastInRun) || (!leftToRight && isFirstInRun))
					AlloyUtils.fillRect(g, this.borderColor, x+w, y+4, 1, h-3);
		    }
		}
		else if ( tabPlacement == SwingConstants.BOTTOM )
		{
			// Mirrors the top placement vertically: rounded corners and the open side move to the
			// bottom and the top of the tab faces the content.
			boolean leftToRight = CommonPlafUtilities.isLeftToRight(this.tabPane);

			// Paint highlight for right edge
			if ((leftToRight && isLastInRun) || (!leftToRight && isFirstInRun))
				AlloyUtils.fillRect(g, this.borderHighlightColor, x+w+1, y, 1, h-2);

			// Paint shadow for left edge
			if ((leftToRight && isFirstInRun) || (!leftToRight && isLastInRun))
				AlloyUtils.fillRect(g, this.borderShadowColor, x-1, y, 1, h-4);

			// Paint bottom for last run
			if (isLastRun)
			{
				// Paint inner highlight on bottom rounded edge
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderHighlightColor, x+1, y+h-1, 32);
				// The bottom highlight runs along the lower edge of tabs in the outermost run.
				AlloyUtils.fillRect(g, this.borderHighlightColor, x+4, y+h-1, w-5, 1);

				// A selected tab skips the right highlight corner unless it ends the run.
				if (!isSelected || isLastInRun)
				    AlloyUtils.draw3PixelRoundedCorner(g, this.borderHighlightColor, x+w+1, y+h-1, 64);
			}
			else
			{
				// Tabs in inner runs draw a shadow along the bottom instead, toward the run below.
				AlloyUtils.fillRect(g, this.borderShadowColor, x+4, y+h-1, w-5, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderShadowColor, x+w+1, y+h-1, 64);
			}

			// Paint outline for all
			if ( isSelected )
			{
			    // Selected outline, open toward the content above it.
			    AlloyUtils.draw2PixelRoundedOpenRectangle(g, this.borderHighlightColor, x+1, y, w-1, h-2, 1 );
			    AlloyUtils.draw3PixelRoundedOpenRectangle(g, this.borderColor, x, y, w+1, h-1, 1 );
			}
			else
			{
			    // Same shadow rule as for top placement: the tab after the selected one gets a
			    // dark inner edge.
			    if ( (leftToRight && tabIndex == this.tabPane.getSelectedIndex() + 1 && !isFirstInRun)
			       	|| (!leftToRight && tabIndex == this.tabPane.getSelectedIndex()- 1 && !isLastInRun))
					AlloyUtils.fillRect(g, this.borderDarkShadowColor, x+1, y, 1, h-3);
			    else
					AlloyUtils.fillRect(g, this.borderHighlightColor, x+1, y, 1, h-3);

			    // Inner right shadow line of an unselected bottom tab.
			    AlloyUtils.fillRect(g, this.borderShadowColor, x+w-1, y, 1, h-3);

			    // Outer left edge
			    AlloyUtils.fillRect(g, this.borderColor, x, y-1, 1, h-3);
			    // Rounded bottom-left corner joining the left edge drawn above to the bottom line.
			    AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, x, y+h-2, 32);

				// Bottom outer line and its rounded right corner; the right vertical edge comes
				// from the next tab as in top placement.
				AlloyUtils.fillRect(g, this.borderColor, x+3, y+h-2, w-5, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, x+w, y+h-2, 64);

				// Only the visual end of the run closes its own right edge.
				if((leftToRight && isLastInRun) || (!leftToRight && isFirstInRun))
					AlloyUtils.fillRect(g, this.borderColor, x+w, y-1, 1, h-3);
			}
		}
		else if ( tabPlacement == SwingConstants.LEFT )
		{
			// Paint left for all
			AlloyUtils.fillRect(g, this.borderHighlightColor, x+2, y+4, 1, h-6);

			// Paint top for all
			AlloyUtils.fillRect(g, this.borderHighlightColor, x+5, y+1, w-3, 1);

			// Bottom shadow
			AlloyUtils.fillRect(g, this.borderShadowColor, x+4, y+h-1, w-3, 1);

			// Draw the corners
			// Top left
			AlloyUtils.draw3PixelRoundedCorner(g, this.borderHighlightColor, x+2, y+1, 16);

			// For left placement the tab above draws the line between two tabs, so only the last
			// tab of a run draws its own bottom highlight and border line.
			if (isLastInRun)
			{
				// The rounded bottom-left highlight corner closes the run's last tab.
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderHighlightColor, x+1, y+h+1, 32);
                AlloyUtils.fillRect(g, this.borderHighlightColor, x+4, y+h+1, w-3, 1);
			}

			// Top shadow for first in run
			if (isFirstInRun)
				AlloyUtils.fillRect(g, this.borderShadowColor, x+3, y-1, w-2, 1);

			// Top
			AlloyUtils.fillRect(g, this.borderColor, x+4, y, w-3, 1);
			// Outer top border and rounded top-left corner, drawn for each left-placed tab.
			AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, x+1, y, 16);

			// Left (outer dark edge)
			AlloyUtils.fillRect(g, this.borderColor, x+1, y+3, 1, h-5);
			// Rounded bottom-left border corner; the bottom line beside it is drawn only for the
			// last tab in the run.
			AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, x+1, y+h, 32);

			// Bottom for last in run
			if (isLastInRun)
			    AlloyUtils.fillRect(g, this.borderColor, x+4, y+h, w-3, 1);
		}
		else if ( tabPlacement == SwingConstants.RIGHT )
		{
			// Right edge for last run
			if (isLastRun)
			{
				// Only the outermost run of right-placed tabs draws this right highlight and its
				// rounded corner.
				AlloyUtils.fillRect(g, this.borderHighlightColor, x+w-1, y+3, 1, h-4);
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderHighlightColor, x+w-1, y+h+1, 64);
			}

			// Inner rounded edges
			AlloyUtils.fillRect(g, this.borderHighlightColor, x, y+1, w-4, 1);
			// Inner shadow down the right side, inset 3 pixels from the tab's outer edge.
			AlloyUtils.fillRect(g, this.borderShadowColor, x+w-3, y+3, 1, h-6);

			// Bottom shadow of each tab, which the next tab down then covers with its own top.
			AlloyUtils.fillRect(g, this.borderShadowColor, x-1, y+h-1, w-4, 1);
			AlloyUtils.draw3PixelRoundedCorner(g, this.borderShadowColor, x+w-3, y+h-1, 64);

			// Bottom highlight for lastInRun
			if (isLastInRun)
			    AlloyUtils.fillRect(g, this.borderHighlightColor, x, y+h+1, w-3, 1);

			// Top for firstInRun
			if (isFirstInRun)
			{
				// The first tab in a run has no tab above it, so it draws its own top shadow and
				// rounded corner.
				AlloyUtils.fillRect(g, this.borderShadowColor, x-1, y-1, w-4, 1);
				AlloyUtils.draw3PixelRoundedCorner(g, this.borderShadowColor, x+w-3, y-1, 128);
			}

			// Bottom for lastInRun
			if (isLastInRun)
			    AlloyUtils.fillRect(g, this.borderHighlightColor, x, y+h, w-4, 1);

			// Outer top
			AlloyUtils.fillRect(g, this.borderColor, x, y, w-4, 1);
			// Outer top border with the rounded top-right corner.
			AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, x+w-2, y, 128);

			// Outer right
			AlloyUtils.fillRect(g, this.borderColor, x+w-2, y+3, 1, h-5);
			// Outer right border and rounded bottom-right corner.
			AlloyUtils.draw3PixelRoundedCorner(g, this.borderColor, x+w-2, y+h, 64);

			// Bottom for lastInRun
			if (isLastInRun)
			    AlloyUtils.fillRect(g, this.borderColor, x, y+h, w-4, 1);

			// Outer right edge except for last run
			if (!isLastRun)
			    AlloyUtils.fillRect(g, this.borderShadowColor, x+w-1, y+3, 1, h-5);
		}
	}


	protected void paintIcon(Graphics g, int tabPlacement,
			int tabIndex, Icon icon, Rectangle iconRect, boolean isSelected )
	{
		// A null icon or one outside the repaint region skips super.paintIcon entirely.
		if ( icon != null && g.hitClip(iconRect.x, iconRect.y, iconRect.width, iconRect.height))
			super.paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
	}

	protected void paintText(Graphics g, int tabPlacement,
			Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect,
			boolean isSelected )
	{
		// Uses Graphics2D so desktop font rendering hints can be applied before drawing text.
		Graphics2D g2d = (Graphics2D)g;

		// Turn on font anti-aliasing if desktop hints have it turned on
		Map fontHints = (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
		// The desktop hints, when the toolkit provides them, are added to this Graphics and stay
		// on it for the rest of the paint.
		if ( fontHints != null )
			g2d.addRenderingHints(fontHints);

		// Text outside the repaint region is not drawn at all.
		if (g.hitClip(textRect.x, textRect.y, textRect.width, textRect.height))
		{
			g.setFont( font );
			// A View exists for tabs whose title is rendered as HTML; it paints itself into the
			// text rect.
			View v = getTextViewForTab( tabIndex );
			if ( v != null )
				v.paint( g, textRect );
			else
			{
				// Plain titles are shortened to fit textRect.width before drawing.
				String clippedText = AlloyUtils.getClippedText(title, metrics, textRect.width);
				// The tab's own foreground is used only when both the pane and the tab are
				// enabled.
				if ( this.tabPane.isEnabled() && this.tabPane.isEnabledAt( tabIndex ) )
				{
					// The text is drawn at the baseline, y plus the font ascent, with the mnemonic
					// character underlined at the index returned by getDisplayedMnemonicIndexAt.
					g.setColor(this.tabPane.getForegroundAt( tabIndex ) );
				}
				else
				{
				    // If the pane or the tab is disabled, use the disabled foreground
					g.setColor(this.disabledForeground);
				}
				// Custom method for underlining the mnemonic character
				AlloyUtils.drawStringUnderlineCharAt( g, clippedText, this.tabPane.getDisplayedMnemonicIndexAt(tabIndex),
					textRect.x, textRect.y + metrics.getAscent() );
			}
		}
	}

	protected void paintTabBackground(Graphics g, int tabPlacement,
			int tabIndex, int x, int y, int w, int h, boolean isSelected )
	{
		// A colour set by the application on a tab is kept; only UIResource colours are swapped
		// for the placement colours below.
		Color color = this.tabPane.getBackgroundAt(tabIndex);

		// If the background color is a UI Resource, use the Alloy tab color
		if (color instanceof UIResource)
		{
			// A selected tab uses selectColor in every placement; others use the background for
			// their placement, with top as the fallback.
			if (isSelected)
				color = this.selectColor;
			else if (tabPlacement == SwingConstants.BOTTOM)
				color = this.tabBottomBackground;
			else if (tabPlacement == SwingConstants.LEFT)
				color = this.tabLeftBackground;
			else if (tabPlacement == SwingConstants.RIGHT)
				color = this.tabRightBackground;
			else
				color = this.tabTopBackground;
		}

		// The fill shrinks by one pixel on the three sides away from the content and keeps the
		// side facing it. Example for TOP at (10,5) 80x24: the fill is (11,6) 79x24, touching the
		// content border.
		if ( tabPlacement != SwingConstants.RIGHT )
			x += 1;
		if ( tabPlacement != SwingConstants.BOTTOM )
			y += 1;
		if ( tabPlacement != SwingConstants.LEFT )
			w -= 1;
		if ( tabPlacement != SwingConstants.TOP )
			h -= 1;

		// If it's a UI resource for just one color, then distinguish between disabled, rollover,
		// or selected/standard
		if (color instanceof Background)
		{
            // For a Background value the state decides the colour in this order: disabled,
            // selected, rollover, standard; a disabled tab therefore never shows the rollover
            // colour.
            if ( !this.tabPane.isEnabled() || !this.tabPane.isEnabledAt( tabIndex ) )
                color = ((Background)color).getDisabledColor();
            else if (isSelected)
                color = ((Background)color).getSelectedColor();
            else if (tabIndex == this.rolloverTabIndex)
                color = ((Background)color).getRolloverColor();
            else
                color = ((Background)color).getStandardColor();
     	}

        // Vertical fill if the color is a Fill, otherwise a plain fill
		if (color instanceof Fill)
		    ((Fill)color).fillVertical(g, x, y, w, h);
		else
			AlloyUtils.fillRect(g, color, x, y, w, h );
	}


	protected void paintFocusIndicator(Graphics g, int tabPlacement,
			Rectangle[] rects, int tabIndex,
			Rectangle iconRect, Rectangle textRect, boolean isSelected)
	{
		// Only the selected tab gets a ring, and only while the pane itself has keyboard focus.
		if (isSelected && this.tabPane.hasFocus() )
		{
			Rectangle tabRect = rects[tabIndex];
			int x = tabRect.x;
			int y = tabRect.y;
			// The ring is 3 pixels smaller than the tab and then shifted per placement. Example
			// for TOP at (10,5) 80x24: the ring is drawn at (12,8) with size 77x21.
			int w = tabRect.width-3;
			int h = tabRect.height-3;

			if ( tabPlacement == SwingConstants.BOTTOM )
				x += 2;
			else if ( tabPlacement == SwingConstants.TOP )
			{
				x += 2;
				y += 3;
			}
			else if ( tabPlacement == SwingConstants.LEFT )
			{
				x += 3;
				y += 2;
			}
			else if ( tabPlacement == SwingConstants.RIGHT )
			{
				x += 2;
				y += 3;
			}
			AlloyUtils.draw2PixelRoundedRectangle(g, this.focusColor, x, y, w, h);
		}
	}

	protected int getTabLabelShiftY( int tabPlacement, int tabIndex, boolean isSelected )
	{
		// Bottom tabs lift unselected labels by one pixel; the selected one stays put.
		if (tabPlacement == SwingConstants.BOTTOM)
		{
			if (isSelected)
				return 0;
			else
				return -1;
		}
		else if (tabPlacement == SwingConstants.TOP)
		    return 1;
		// Left and right placements never shift labels vertically, whatever the selection.
		return 0;
	}

	protected int getTabLabelShiftX( int tabPlacement, int tabIndex, boolean isSelected )
	{
		// Labels never shift horizontally, so selected and unselected labels line up.
		return 0;
	}

	protected Insets getContentBorderInsets( int tabPlacement )
	{
        // rotateInsets turns the top-oriented contentBorderInsets into insets for the current
        // placement, written into the shared object.
        rotateInsets(this.contentBorderInsets,
                            this.currentContentBorderInsets,
                            tabPlacement);
        // The same Insets object comes back on each call, so callers must copy it if they need to
        // keep the value.
        return this.currentContentBorderInsets;
	}

	protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex)
	{
		// Starts from the whole pane minus its insets, then removes the tab area to get the
		// content rectangle.
		int width = this.tabPane.getWidth();
		int height = this.tabPane.getHeight();
		// getInsets fills tabPaneInsets in place; layoutContainer later reuses these values for
		// placing the arrow buttons.
		this.tabPane.getInsets(this.tabPaneInsets);
		Insets insets = this.tabPaneInsets;

		// Used for calculating shadow and highlights
        int x = insets == null ? 0 : insets.left;
		int y = insets == null ? 0 : insets.top;
        int w = insets == null ? width : width - insets.right - insets.left;
        int h = insets == null ? height : height - insets.top - insets.bottom;

		// Resize the tab area if the tab placement is on the side, top, or bottom
		if ( tabPlacement == SwingConstants.LEFT )
		{
			// The tab area size minus one lets the content border overlap the tab row by one
			// pixel. Example: a 400x300 pane with no insets, top tabs and a 30-pixel tab area
			// gives y 29 and h 271.
			int offset = calculateTabAreaWidth(tabPlacement, this.runCount, this.maxTabWidth)-1;
			x += offset;
			w -= offset;
		}
		else if ( tabPlacement == SwingConstants.RIGHT )
			w -= calculateTabAreaWidth(tabPlacement, this.runCount, this.maxTabWidth) - 1;
		else if ( tabPlacement == SwingConstants.BOTTOM)
			h -= (calculateTabAreaHeight(tabPlacement, this.runCount, this.maxTabHeight)-1);
		else			// Default
		{
			// Top placement is also the fallback for unknown placements.
			int offset = calculateTabAreaHeight(tabPlacement, this.runCount, this.maxTabHeight)-1;
			y += offset;
			h -= offset;
		}

		// Nothing to paint outside the clip
		if (!g.hitClip(x, y, w, h))
		    return;

		// Decides whether the content edge next to the tabs needs a gap for the selected tab.
		boolean isSelectedTabVisible = false;
		if ( this.rects.length > 0 )
		{
		    if (selectedIndex >= 0)
		    {

			    // When scrolling, the selected tab counts as visible from the first shown tab
			    // through the partly shown one after the last fitting tab.
			    if (this.isScrollable)
			    {
			        if (selectedIndex >= this.firstScrollableTabIndex && selectedIndex <= this.lastScrollableTabIndex + 1 )
						isSelectedTabVisible = true;
					else
					    isSelectedTabVisible = false;
			    }
			    else
			        isSelectedTabVisible = true;
			}
		}

		// With the client property set to false neither the corners nor the edges are drawn, but
		// the gap lines below still are when the selected tab is visible.
		if (this.isContentBorderPainted)
		{
			// Paint the corners
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderHighlightColor, x+2, y+2, 16);
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderHighlightColor, x+w-1, y+2, 128);
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderHighlightColor, x+w-1, y+h-1, 64);

			AlloyUtils.draw2PixelRoundedCorner(g, this.borderShadowColor, x, y, 16);
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderShadowColor, x+w-2, y, 128);
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderShadowColor, x, y+h-3, 32);
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderShadowColor, x+w-3, y+h-3, 64);

			AlloyUtils.draw2PixelRoundedCorner(g, this.borderColor, x+1, y+1, 16);
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderColor, x+w-2, y+1, 128);
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderColor, x+1, y+h-2, 32);
			AlloyUtils.draw2PixelRoundedCorner(g, this.borderColor, x+w-2, y+h-2, 64);

			// Draw the edges
			if (!(tabPlacement == SwingConstants.TOP && isSelectedTabVisible))
			{
				// A full top edge is drawn only when there is no selected tab above it to open a
				// gap for; the same rule holds for each side below.
				AlloyUtils.fillRect(g, this.borderHighlightColor, x+4, y+2, w-7, 1);
				AlloyUtils.fillRect(g, this.borderShadowColor, x+2, y, w-5, 1);
				AlloyUtils.fillRect(g, this.borderColor, x+3, y+1, w-6, 1);
			}
			if (!(tabPlacement == SwingConstants.LEFT && isSelectedTabVisible))
			{
				AlloyUtils.fillRect(g, this.borderHighlightColor, x+2, y+4, 1, h-7);
				AlloyUtils.fillRect(g, this.borderShadowColor, x, y+2, 1, h-6);
				AlloyUtils.fillRect(g, this.borderColor, x+1, y+3, 1, h-6);
			}
			if (!(tabPlacement == SwingConstants.BOTTOM && isSelectedTabVisible))
			{
				AlloyUtils.fillRect(g, this.borderShadowColor, x+3, y+h-3, w-6-1, 1);
				AlloyUtils.fillRect(g, this.borderColor, x+3, y+h-2, w-6, 1);
			}
			if (!(tabPlacement == SwingConstants.RIGHT && isSelectedTabVisible))
			{
				AlloyUtils.fillRect(g, this.borderShadowColor, x+w-3, y+2, 1, h-7);
				AlloyUtils.fillRect(g, this.borderColor, x+w-2, y+3, 1, h-6);
			}
		}


		// Fill gap left under tab if selected is visible
		if ( isSelectedTabVisible )
		{
			// Gap drawing starts from the selected tab's rect and the ends of the visible first
			// run.
			Rectangle selRect   	= this.rects[selectedIndex];
			// The layout can leave lastScrollableTabIndex one below firstScrollableTabIndex when
			// even the first shown tab does not fit, so max keeps a valid visible tab. Example:
			// first 4 too wide gives last 3, and max yields 4.
			int lastTab = this.isScrollable ? Math.max(this.lastScrollableTabIndex, this.firstScrollableTabIndex) : lastTabInRun(this.rects.length,
							0);
			// firstTabInRun returns -1 only with no tabs or runs, which the rects.length check
			// above already excludes.
			int firstTab = this.isScrollable ? this.firstScrollableTabIndex : firstTabInRun(this.rects.length,
							0);
		    Rectangle firstRect  = this.rects[firstTab];
		    Rectangle lastRect = this.rects[lastTab];
			// Each edge is drawn as an interrupted line that leaves an opening at the selected tab
			// so the tab and content read as one surface.
			switch ( tabPlacement )
			{
				case SwingConstants.LEFT:
				    // Left placement opens the highlight and border lines beside the selected tab;
				    // the shadow line breaks across the whole span of the first run instead.
				    drawVerticalInterruptedLine(g, this.borderHighlightColor, x+2, y+4, h-6, selRect.y+1, selRect.y+selRect.height+1);
				    drawVerticalInterruptedLine(g, this.borderShadowColor, x, y+2, h-6, firstRect.y-1, lastRect.y+lastRect.height+2);
				    drawVerticalInterruptedLine(g, this.borderColor, x+1, y+3, h-6, selRect.y+1, selRect.y+selRect.height);
				    break;
				case SwingConstants.RIGHT:
				    // Right placement mirrors left; the outer shadow spans only the tab run and
				    // also breaks at the selected tab.
				    drawVerticalInterruptedLine(g, this.borderShadowColor, x+w-1, firstRect.y, lastRect.y+lastRect.height-firstRect.y, selRect.y, selRect.y+selRect.height);
					drawVerticalInterruptedLine(g, this.borderShadowColor, x+w-3, y+3, h-5, selRect.y, selRect.y+selRect.height);
					drawVerticalInterruptedLine(g, this.borderColor, x+w-2, y+3, h-6, selRect.y+1, selRect.y+selRect.height);
				    break;
				case SwingConstants.BOTTOM:
				    // Bottom placement breaks the inner shadow and the border line under the
				    // selected tab.
				    drawHorizontalInterruptedLine(g, this.borderShadowColor, x+3, y+h-3, w-7, selRect.x, selRect.x+selRect.width);
				    drawHorizontalInterruptedLine(g, this.borderColor, x+3, y+h-2, w-6, selRect.x+1, selRect.x+selRect.width);
				    // The outer bottom lines depend on reading direction, because in right-to-left
				    // panes the last tab lies leftmost.
				    if (CommonPlafUtilities.isLeftToRight(this.tabPane))
				    {
					  	drawHorizontalInterruptedLine(g, this.borderHighlightColor, x+4, y+h-1, w-6, firstRect.x-1, lastRect.x+lastRect.width+2);
					 	drawHorizontalInterruptedLine(g, this.borderShadowColor, firstRect.x, y+h-1, lastRect.x+lastRect.width-firstRect.x, selRect.x, selRect.x+selRect.width);
			  		}
				    else
				    {
					  	drawHorizontalInterruptedLine(g, this.borderHighlightColor, x+4, y+h-1, w-6, lastRect.x-1, firstRect.x+firstRect.width+2);
					 	drawHorizontalInterruptedLine(g, this.borderShadowColor, lastRect.x, y+h-1, firstRect.x+firstRect.width-lastRect.x, selRect.x, selRect.x+selRect.width);
			   		}
				    break;
				case SwingConstants.TOP:
				default:
				    // Top placement leaves a gap in highlight and border lines beneath the
				    // selected tab.
				    drawHorizontalInterruptedLine(g, this.borderHighlightColor, x+4, y+2, w-6, selRect.x+2, selRect.x+selRect.width+1);
				    drawHorizontalInterruptedLine(g, this.borderColor, x+3, y+1, w-6, selRect.x+1, selRect.x+selRect.width);
				    // The outer shadow line stops at the first visual tab and resumes after the
				    // selected one.
				    if (CommonPlafUtilities.isLeftToRight(this.tabPane))
						drawHorizontalInterruptedLine(g, this.borderShadowColor, x+2, y, w-6, firstRect.x, selRect.x+selRect.width+1);
					else
						drawHorizontalInterruptedLine(g, this.borderShadowColor, x+2, y, w-6, lastRect.x, selRect.x+selRect.width+1);
			}
		}
	}

	private static void drawHorizontalInterruptedLine(Graphics g, Color color, int x, int y, int width,
					int fillX, int fillWidth)
	{
		// Draws the parts of a line from x to x+width that lie outside the range fillX to
		// fillWidth, where fillWidth is an end coordinate, not a width. Example: x 3, width 100,
		// fillX 40, fillWidth 90 draws 3..39 and 90..102.
		if ( x < fillX )
			AlloyUtils.fillRect(g, color, x, y, fillX - x, 1);
		// Each part is skipped when it would be empty, so a gap that covers the whole line draws
		// nothing.
		if (fillWidth < x + width)
			AlloyUtils.fillRect(g, color, fillWidth, y, x + width - fillWidth, 1);
	}

	private static void drawVerticalInterruptedLine(Graphics g, Color color, int x, int y, int height,
					int fillY, int fillHeight)
	{
		// Vertical twin: fillHeight is the y where the gap ends, and either piece is skipped when
		// empty.
		if ( y < fillY )
		    AlloyUtils.fillRect(g, color, x, y, 1, fillY - y);
		if (fillHeight < y + height)
		    AlloyUtils.fillRect(g, color, x, fillHeight, 1, y + height - fillHeight);
	}

	protected void navigateSelectedTab(int direction)
	{
		// Replaces the basic key navigation so arrow keys respect placement and reading direction.
		int tabPlacement = this.tabPane.getTabPlacement();
		int selectedIndex = this.tabPane.getSelectedIndex();
		boolean leftToRight = CommonPlafUtilities.isLeftToRight(this.tabPane);
		int tabCount = this.tabPane.getTabCount();

		// With no tabs there is nothing to select.
		if(tabCount <= 0)
		{
		    return;
		}

		// Next and previous cycle through all tabs
		if(direction == SwingConstants.NEXT)
			selectNextTab(selectedIndex);
		else if(direction == SwingConstants.PREVIOUS)
			selectPreviousTab(selectedIndex);
		else
		{
			// Arrow keys
			switch (tabPlacement)
			{
				// For top and bottom tabs, up and down move between runs and left and right move
				// within a run.
				case SwingConstants.TOP:
				case SwingConstants.BOTTOM:
					switch (direction)
					{
						// getTabRunOffset with forward false gives the offset to the previous run,
						// which selectAdjacentRunTab applies to the selected tab.
						case SwingConstants.NORTH:
							selectAdjacentRunTab(tabPlacement, selectedIndex,
								getTabRunOffset(tabPlacement, tabCount, selectedIndex, false));
							break;
						// In right-to-left panes the west arrow moves to the next tab, matching
						// the visual order.
						case SwingConstants.WEST:
						    if (leftToRight)
						    {
								selectPreviousTabInRun(selectedIndex);
						    }
						    else
						    {
						    	selectNextTabInRun(selectedIndex);
						    }
							break;
						case SwingConstants.SOUTH:
							selectAdjacentRunTab(tabPlacement, selectedIndex,
								getTabRunOffset(tabPlacement, tabCount, selectedIndex, true));
							break;
						case SwingConstants.EAST:
						    if (leftToRight)
						    {
						    	selectNextTabInRun(selectedIndex);
							}
						    else
						    {
						    	selectPreviousTabInRun(selectedIndex);
						    }
							break;
				    }
					break;
				// Side placements map north and south to moves within the run and east and west to
				// moves between runs, without a reading-direction swap.
				case SwingConstants.LEFT:
				case SwingConstants.RIGHT:
				default:
					switch (direction)
					{
						// Directions other than the four compass points fall through both switches
						// and change nothing.
						case SwingConstants.NORTH:
							selectPreviousTabInRun(selectedIndex);
						break;
			            case SwingConstants.EAST:
							selectAdjacentRunTab(tabPlacement, selectedIndex,
				              getTabRunOffset(tabPlacement, tabCount, selectedIndex, true));
                  			break;
			            case SwingConstants.SOUTH:
  							selectNextTabInRun(selectedIndex);
			              	break;
			            case SwingConstants.WEST:
						  	selectAdjacentRunTab(tabPlacement, selectedIndex,
				              getTabRunOffset(tabPlacement, tabCount, selectedIndex, false));
				            break;
				    }
			}
		}
	}

    /**
     * Enable or disable scrolling tabs
     */
    protected void setScrollingEnabled(boolean enabled)
    {
        // Calling with the current state does nothing, so install and uninstall may call it
        // freely.
        if (enabled == this.isScrollable)
            return;

        if (enabled)
        {
            // Setup nextButton and previousButton
            this.isScrollable = true;
    	    // The create methods also store each button and its handler in the fields, attaching
    	    // the handler as both action and mouse listener.
    	    this.nextButton = createNextButton();
    	    this.previousButton = createPreviousButton();
    	    this.tabPane.add(this.nextButton);
    	    this.tabPane.add(this.previousButton);

        }
        else
        {
            // Get rid of nextButton and previousButton
            this.isScrollable = false;
            // The buttons are children of the pane so layoutContainer can place them; removing
            // them here is needed before the fields are cleared.
            this.tabPane.remove(this.nextButton);
            this.tabPane.remove(this.previousButton);
            // Detaching the handlers stops any further auto-repeat events from reaching this UI.
            this.nextButton.removeActionListener(this.nextButtonHandler);
            this.nextButton.removeMouseListener(this.nextButtonHandler);
            this.previousButton.removeActionListener(this.previousButtonHandler);
            this.previousButton.removeMouseListener(this.previousButtonHandler);
            // After this, code that runs only when scrolling is off must not touch the buttons.
            this.nextButton = null;
            this.previousButton = null;
        }
    }

    private int getTabAtLocation(int x, int y)
    {
        // If there is no tab pane then return -1
        if (this.tabPane == null || !this.tabPane.isShowing())
            return -1;

		// Layout is made current first so the rects reflect the present tabs and scroll position.
		ensureLayoutIsValid();

		// The cached index may be past the end after tabs were removed; the resulting exception is
		// caught and the full scan below runs instead.
		try
		{
		// Check to see if mouse is over last cached tab index
    	if ( this.rects[this.cachedTabAtLocation].contains( x, y ) )
			{
    		// Moving the pointer within one tab returns here without a scan.
    		return this.cachedTabAtLocation;
			}
		} catch (Exception ex) {}


		// The scan covers the same tabs that paintTabArea paints, including the partly shown one
		// after the last fitting tab.
		int tabCount = this.tabPane.getTabCount();
		int firstTabIndex = this.isScrollable ? this.firstScrollableTabIndex : 0;
		int endTabIndex = this.isScrollable ? Math.min(tabCount - 1, this.lastScrollableTabIndex + 1) : tabCount - 1;
		for (int i = firstTabIndex; i <= endTabIndex; i++)
		{
			if (this.rects[i].contains(x, y))
			{
				// Remembering the hit lets the next call for the same tab take the fast path.
				this.cachedTabAtLocation = i;
				return i;
			}
		}
		// -1 means the point lies on no visible tab, which the mouse handler treats as no
		// rollover.
		return -1;
	}

	private void ensureLayoutIsValid()
	{
		// Nothing is done when the pane is already valid.
		if (!this.tabPane.isValid())
		{
			// Calculate the layout directly if validating did not make it valid
			this.tabPane.validate();

			// If validate still leaves the pane invalid, the tab rects are computed directly; this
			// assumes the layout is the TabbedPaneLayout installed by createLayoutManager.
			if (!this.tabPane.isValid())
			    ((TabbedPaneLayout)this.tabPane.getLayout()).calculateLayoutInfo();
		}
	}

    protected boolean isTabInFirstRun(int tabIndex)
	{
        // Run 0 is the run next to the content area.
        int tabCount    = this.tabPane.getTabCount();
        return getRunForTab( tabCount, tabIndex ) == 0;
    }

	protected boolean isTabInLastRun(int tabIndex)
	{
	    // Compares the tab's run with the highest run index of the pane.
	    return getRunForTab(this.tabPane.getTabCount(), tabIndex) == getTabRunCount(this.tabPane) - 1;
	}

    private int firstTabInRun(int tabCount, int run) {
	// Returns -1 for an empty pane or a run number beyond runCount; otherwise the first tab index
	// of that run.
	if (tabCount > 0 && this.runCount > run)
	    return this.tabRuns[run];
	else
	    return -1;
    }

    protected JButton createPreviousButton()
    {
        // Top and bottom tabs scroll horizontally, side tabs vertically; layoutContainer sets the
        // arrow direction again on each pass.
        int tabPlacement = this.tabPane.getTabPlacement();
        if (tabPlacement == SwingConstants.TOP || tabPlacement == SwingConstants.BOTTOM)
            this.previousButton = new ScrollButton(SwingConstants.WEST);
        else
		    this.previousButton = new ScrollButton(SwingConstants.NORTH);
        // Each button gets its own handler; false marks this one as scrolling backwards.
        this.previousButtonHandler = new ArrowButtonHandler(false);
        this.previousButton.addActionListener(this.previousButtonHandler);
        this.previousButton.addMouseListener(this.previousButtonHandler);
        // The button is returned and also stored, since setScrollingEnabled adds the returned
        // button to the pane.
        return this.previousButton;
    }

    protected JButton createNextButton()
    {
        // Same as the previous button, with east or south arrows.
        int tabPlacement = this.tabPane.getTabPlacement();
        if (tabPlacement == SwingConstants.TOP || tabPlacement == SwingConstants.BOTTOM)
            this.nextButton = new ScrollButton(SwingConstants.EAST);
        else
		    this.nextButton = new ScrollButton(SwingConstants.SOUTH);
        // true makes the handler advance firstScrollableTabIndex.
        this.nextButtonHandler = new ArrowButtonHandler(true);
        this.nextButton.addActionListener(this.nextButtonHandler);
        this.nextButton.addMouseListener(this.nextButtonHandler);
        return this.nextButton;
    }

    private static class ScrollButton extends AlloyArrowButton implements UIResource
    {
        /**
         * Marking the button as a UIResource lets Swing tell it apart from components the
         * application adds to the pane.
         */
        public ScrollButton(int direction) {
            super(direction);
        }
    }

    private class PropertyChangeHandler extends BasicTabbedPaneUI.PropertyChangeHandler
    {
        /**
         * Standard tabbed-pane properties are handled by super first; only the border client
         * property is added here.
         */
        public void propertyChange(PropertyChangeEvent e)
		{
			super.propertyChange( e );
			String name = e.getPropertyName();
			if ("isContentBorderPainted".equals(name))
			{
				// Uses the same parsing rule as installDefaults, so setting the property later
				// behaves like setting it before install.
				Object value = e.getNewValue();
				if (value == Boolean.FALSE || (value instanceof String && "false".equalsIgnoreCase((String)value)))
					AlloyTabbedPaneUI.this.isContentBorderPainted = false;
				else
					AlloyTabbedPaneUI.this.isContentBorderPainted = true;

				// A repaint is requested only while the pane is on screen; otherwise the next
				// paint reads the new flag anyway.
				if (AlloyTabbedPaneUI.this.tabPane.isShowing())
					AlloyTabbedPaneUI.this.tabPane.repaint();
			}
		}
    }

    private class ArrowButtonHandler extends MouseAdapter implements ActionListener
    {
        /**
         * Repeats the button action while the button is held down.
         */
        private final Timer autoRepeatTimer;
        private final boolean isNextButton;

        /**
         * The timer reports to this handler, so each tick runs actionPerformed just as a click
         * does.
         */
        public ArrowButtonHandler(boolean isNext)
        {
            this.isNextButton = isNext;
			// After a 300 ms initial delay the action repeats every 60 ms; a short click releases
			// before the timer fires and scrolls once through the button's own action.
			this.autoRepeatTimer = new Timer(60, this);
			this.autoRepeatTimer.setInitialDelay( 300 );
        }

        public void actionPerformed(ActionEvent e)
        {
            // The next button stops once the last fully visible tab is the final tab.
            if (this.isNextButton)
            {
                // Check to see if we're at the end
                if (AlloyTabbedPaneUI.this.lastScrollableTabIndex >= AlloyTabbedPaneUI.this.tabPane.getTabCount() - 1 ||
                    AlloyTabbedPaneUI.this.lastScrollableTabIndex >= AlloyTabbedPaneUI.this.tabPane.getTabCount() - 1) return;
                // Only the start index changes; revalidate makes the layout recompute
                // lastScrollableTabIndex and the tab rects for the new window.
                AlloyTabbedPaneUI.this.firstScrollableTabIndex++;
                AlloyTabbedPaneUI.this.tabPane.revalidate();
                AlloyTabbedPaneUI.this.tabPane.repaint();
            }
            else
            {
                // The previous button stops at index 0, so holding it never goes negative.
                if (AlloyTabbedPaneUI.this.firstScrollableTabIndex > 0)
                {
                    AlloyTabbedPaneUI.this.firstScrollableTabIndex--;
                    AlloyTabbedPaneUI.this.tabPane.revalidate();
                    AlloyTabbedPaneUI.this.tabPane.repaint();
                }
            }
        }

		public void mousePressed(MouseEvent me)
		{
			// Auto-repeat starts only for the left button on an enabled button, and
			// layoutContainer disables a button at its end of the tab list.
			Component o = me.getComponent();
			if (SwingUtilities.isLeftMouseButton( me ) && o.isEnabled())
				this.autoRepeatTimer.start();
		}

		public void mouseReleased(MouseEvent me)
		{
		    // Any release stops the timer, even one of another mouse button.
		    this.autoRepeatTimer.stop();
        }
	}

    public class TabSelectionHandler implements ChangeListener
    {
        /**
         * Brings a newly selected tab into view by making it the first shown tab, then always
         * revalidates and repaints.
         */
        public void stateChanged(ChangeEvent e)
        {
            // The pane is taken from the event source instead of the UI field.
            JTabbedPane tabPane = (JTabbedPane)e.getSource();

            // Reset index in which tab starts scrolling if it's scrollable and the
            // selected index is valid
            if (!CommonPlafUtilities.IS_JRE_1_3 &&
                tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT &&
                tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT &&
                tabPane.getSelectedIndex() >= 0)
            {
                // The layout clamps this start index and recomputes the last index; if all tabs
                // fit it resets the start to 0. Example: selecting tab 5 of 10 shows tabs from 5
                // on.
                AlloyTabbedPaneUI.this.firstScrollableTabIndex = tabPane.getSelectedIndex();
                // -1 keeps the old last index from being used until the layout has set a new one.
                AlloyTabbedPaneUI.this.lastScrollableTabIndex = -1;
            }

            // Called for every selection change, so the content border gap and the tab outlines
            // follow the new selection.
            tabPane.revalidate();
            tabPane.repaint();
        }
    }

	public class AlloyTabbedPaneMouseHandler extends MouseHandler implements MouseMotionListener
	{
		/**
		 * Index that was under the pointer before the current event, needed to repaint the tab it
		 * leaves.
		 */
		int oldRolloverTabIndex = -1;

		/**
		 * Leaving the pane clears the rollover and repaints only the tab that had it.
		 */
		public void mouseExited(MouseEvent event)
		{
			// The old index is saved before clearing so its rect can be marked dirty.
			this.oldRolloverTabIndex = AlloyTabbedPaneUI.this.rolloverTabIndex;
			AlloyTabbedPaneUI.this.rolloverTabIndex = -1;

		    // Check to see if old or new rollover tab needs to be repainted
			if (AlloyTabbedPaneUI.this.rolloverTabIndex != this.oldRolloverTabIndex)
			{
				try
				{
				    // A stale index after tabs were removed raises an index exception, which is
				    // caught and only the repaint is skipped.
				    RepaintManager.currentManager(event.getComponent()).addDirtyRegion((JComponent)event.getComponent(),
						AlloyTabbedPaneUI.this.rects[this.oldRolloverTabIndex].x, AlloyTabbedPaneUI.this.rects[this.oldRolloverTabIndex].y,
					 	AlloyTabbedPaneUI.this.rects[this.oldRolloverTabIndex].width, AlloyTabbedPaneUI.this.rects[this.oldRolloverTabIndex].height );
				}
				catch (ArrayIndexOutOfBoundsException ex) {}
			}
        }

		/**
		 * Updates the rollover tab on each move and repaints only when it changes.
		 */
		public void mouseMoved(MouseEvent event)
		{
			this.oldRolloverTabIndex = AlloyTabbedPaneUI.this.rolloverTabIndex;

			// Only events whose source is a tabbed pane are hit-tested; any other source clears
			// the rollover.
			if ( event.getSource() instanceof JTabbedPane )
				AlloyTabbedPaneUI.this.rolloverTabIndex = AlloyTabbedPaneUI.this.getTabAtLocation(event.getX(), event.getY() );
			else
			    AlloyTabbedPaneUI.this.rolloverTabIndex = -1;

			// With the tab unchanged no repaint is requested, which keeps pointer moves within one
			// tab cheap.
			if (AlloyTabbedPaneUI.this.rolloverTabIndex != this.oldRolloverTabIndex)
			{
				try
				{
					// The new tab is marked dirty so it gains the outline; the old one below so it
					// loses it.
					if (AlloyTabbedPaneUI.this.rolloverTabIndex != -1)
					{
					    RepaintManager.currentManager(event.getComponent()).addDirtyRegion((JComponent)event.getComponent(),
							AlloyTabbedPaneUI.this.rects[AlloyTabbedPaneUI.this.rolloverTabIndex].x, AlloyTabbedPaneUI.this.rects[AlloyTabbedPaneUI.this.rolloverTabIndex].y,
							AlloyTabbedPaneUI.this.rects[AlloyTabbedPaneUI.this.rolloverTabIndex].width, AlloyTabbedPaneUI.this.rects[AlloyTabbedPaneUI.this.rolloverTabIndex].height );
					}
				}
				catch (ArrayIndexOutOfBoundsException ex) {}

				try
				{
					// A separate try keeps a failure for one index from skipping the repaint of
					// the other.
					if (this.oldRolloverTabIndex != -1)
					{
						RepaintManager.currentManager(event.getComponent()).addDirtyRegion((JComponent)event.getComponent(),
							AlloyTabbedPaneUI.this.rects[this.oldRolloverTabIndex].x, AlloyTabbedPaneUI.this.rects[this.oldRolloverTabIndex].y,
							AlloyTabbedPaneUI.this.rects[this.oldRolloverTabIndex].width, AlloyTabbedPaneUI.this.rects[this.oldRolloverTabIndex].height );
					}
				}
				catch (ArrayIndexOutOfBoundsException ex) {}
			}
		}

        // Dummy method from MouseMotionListener
		public void mouseDragged(MouseEvent event)
		{
        }
	}

    /**
     * Adds the single-row scrolling layout and positions the arrow buttons; without scrolling it
     * uses the basic layout.
     */
    public class TabbedPaneLayout extends BasicTabbedPaneUI.TabbedPaneLayout
    {
        /**
         * When scrolling, all tabs are placed in one run at preferred size, then shifted so
         * firstScrollableTabIndex starts the strip, with hidden tabs given empty bounds.
         */
        protected void calculateTabRects(int tabPlacement, int tabCount)
        {
            if (AlloyTabbedPaneUI.this.isScrollable)
            {
                // With no tabs, runCount 0 makes painting and the content border skip all tab
                // work.
                if ( tabCount <= 0 )
			    {
					AlloyTabbedPaneUI.this.runCount = 0;
					return;
			    }
			    // One run starting at tab 0 is what the inherited run queries expect for scrolling
			    // tabs.
			    AlloyTabbedPaneUI.this.runCount = 1;
			    AlloyTabbedPaneUI.this.tabRuns[0] = 0;

				FontMetrics metrics = AlloyTabbedPaneUI.this.getFontMetrics( );
				Insets insets = AlloyTabbedPaneUI.this.tabPane.getInsets();
		 		Insets tabAreaInsets = AlloyTabbedPaneUI.this.getTabAreaInsets(tabPlacement);
		    	// Tab width is at least 32 and height at least 20, even for empty titles.
		    	AlloyTabbedPaneUI.this.maxTabWidth = Math.max(AlloyTabbedPaneUI.this.calculateMaxTabWidth( tabPlacement ), 32);
		        AlloyTabbedPaneUI.this.maxTabHeight = Math.max(AlloyTabbedPaneUI.this.calculateMaxTabHeight( tabPlacement ), 20);

		        // This is the location that the scrollable space starts
				int basX;
				// basX and basY are where the tab strip starts; right and bottom placements anchor
				// it to the far edge of the pane.
				if (tabPlacement == SwingConstants.RIGHT)
				    basX = AlloyTabbedPaneUI.this.tabPane.getWidth()-insets.right-tabAreaInsets.right-AlloyTabbedPaneUI.this.maxTabWidth;
				else
				    basX = insets.left+tabAreaInsets.left;

				int basY;
				if (tabPlacement == SwingConstants.BOTTOM)
					basY = AlloyTabbedPaneUI.this.tabPane.getHeight()-insets.bottom-tabAreaInsets.bottom-AlloyTabbedPaneUI.this.maxTabHeight;
				else
				    basY = insets.top + tabAreaInsets.top;

				// First set tabs at the preferred size
				if ( tabPlacement == SwingConstants.TOP || tabPlacement == SwingConstants.BOTTOM )
				{
					// The first tab starts 5 pixels into the strip.
					int RUN_PADDING = 5;
					int x = basX+RUN_PADDING;
					for (int i = 0; i < tabCount; i++)
					{
						// First pass: every tab gets its preferred width, placed edge to edge from
						// the padded start.
						int width = AlloyTabbedPaneUI.this.calculateTabWidth(tabPlacement, i, metrics);
						AlloyTabbedPaneUI.this.rects[i].setBounds(x, basY, width, AlloyTabbedPaneUI.this.maxTabHeight);
						x += width;
					}

					// Use padding of 5 + 1 on start and end of tabs
					int usuableWidth = AlloyTabbedPaneUI.this.tabPane.getWidth()-insets.left - insets.right-tabAreaInsets.left-tabAreaInsets.right;
					// Scrolling is needed when the span of all tabs plus 5 and 1 pixels of padding
					// exceeds the usable width. Example: five 80-pixel tabs in a usable width of
					// 300 give 406, so they scroll.
					if ((AlloyTabbedPaneUI.this.rects[tabCount-1].x + AlloyTabbedPaneUI.this.rects[tabCount-1].width-AlloyTabbedPaneUI.this.rects[0].x+RUN_PADDING+1) > usuableWidth)
					{
						// Need to scroll tabs
					    usuableWidth -= 32; // reduce width by 32 (next and previous button)
					    // Subtracting 32 leaves room for the two 16-pixel buttons, so the strip
					    // stops before them.
					    int tabSum = 0;
					    // The start index is clamped to a valid tab, since the selection and arrow
					    // handlers set it without bounds.
					    if (AlloyTabbedPaneUI.this.firstScrollableTabIndex < 0)
					    	AlloyTabbedPaneUI.this.firstScrollableTabIndex = 0;
					    else if (AlloyTabbedPaneUI.this.firstScrollableTabIndex >= tabCount)
					        AlloyTabbedPaneUI.this.firstScrollableTabIndex = tabCount-1;
					    AlloyTabbedPaneUI.this.lastScrollableTabIndex = AlloyTabbedPaneUI.this.firstScrollableTabIndex;
					    // Calculate tab widths
					    for (int i = AlloyTabbedPaneUI.this.firstScrollableTabIndex; i < tabCount; i++)
					    {
					        // Calculate tab widths until we need to add scroll buttons
					        AlloyTabbedPaneUI.this.lastScrollableTabIndex = i;
					        // Widths are summed from the start index until the sum reaches the
					        // reduced width. Example: usable 268, start 1, 80-pixel tabs give sums
					        // 80, 160, 240, 320, so the last fitting tab is 3.
					        tabSum += AlloyTabbedPaneUI.this.rects[i].width;
					        if (tabSum >= usuableWidth)
					        {
					            // Need to scroll before we get to this tab!
					            AlloyTabbedPaneUI.this.lastScrollableTabIndex--;
					            // The tab that overflowed is not counted as fitting, though it
					            // keeps its bounds and shows partly.
					            break;
					        }

					    }

					    // Now that we know which buttons we need, re-fit tabs

					    // Adjust x coord for all tabs
					    int deltaX = -AlloyTabbedPaneUI.this.rects[AlloyTabbedPaneUI.this.firstScrollableTabIndex].x+basX+RUN_PADDING;

					    // Y coord is set

					    // Shift the scrolling tabs
					    for (int i = AlloyTabbedPaneUI.this.firstScrollableTabIndex; i < tabCount; i++)
					    {
					        // The shift moves the start tab to the padded strip start and every
					        // later tab with it; tabs before the start and from last+2 on then get
					        // empty bounds so they are neither painted nor hit.
					        AlloyTabbedPaneUI.this.rects[i].x += deltaX;
					    }

					    // Get rid of tabs from index 0 to firstScrollableTabIndex-1
					    for (int i = 0; i < AlloyTabbedPaneUI.this.firstScrollableTabIndex; i++)
					        AlloyTabbedPaneUI.this.rects[i].setBounds(0,0,0,0);

					    // Get rid of tabs from index lastScrollableTabIndex+2 to the end of the tabs
					    for (int i = AlloyTabbedPaneUI.this.lastScrollableTabIndex+2; i < tabCount; i++)
					        AlloyTabbedPaneUI.this.rects[i].setBounds(0,0,0,0);
					}
					else
					{
					    // No need to scroll tabs
					    AlloyTabbedPaneUI.this.firstScrollableTabIndex = 0;
					    // When everything fits the window starts at 0, undoing any scroll start
					    // from the selection handler; the strip built next uses the full width, or
					    // the reduced one when scrolling.
					    AlloyTabbedPaneUI.this.lastScrollableTabIndex =  tabCount-1;
					}

					// Update visible area
					AlloyTabbedPaneUI.this.scrollableTabsRect = new Rectangle(basX, basY, usuableWidth, AlloyTabbedPaneUI.this.maxTabHeight);
				}
				else
				{
					// The vertical branch repeats the same steps for left and right placements,
					// with heights instead of widths.
					int RUN_PADDING = 5;
					int y = basY+RUN_PADDING;
					for (int i = 0; i < tabCount; i++)
					{
						// Tab heights come from calculateTabHeight with the font's line height.
						int height = AlloyTabbedPaneUI.this.calculateTabHeight(tabPlacement, i, metrics.getHeight());
						AlloyTabbedPaneUI.this.rects[i].setBounds(basX, y, AlloyTabbedPaneUI.this.maxTabWidth, height);
						y += height;
					}

					// Use padding of 5 + 1 on start and end of tabs
					int usuableHeight = AlloyTabbedPaneUI.this.tabPane.getHeight()-insets.top - insets.bottom-tabAreaInsets.top-tabAreaInsets.bottom;
					// The vertical overflow test mirrors the horizontal one with 5 and 1 pixels of
					// padding.
					if ((AlloyTabbedPaneUI.this.rects[tabCount-1].y + AlloyTabbedPaneUI.this.rects[tabCount-1].height-AlloyTabbedPaneUI.this.rects[0].y+RUN_PADDING+1) > usuableHeight)
					{
						// Need to scroll tabs
					    usuableHeight -= 32; // reduce height by 32 (next and previous button)
					    // 32 pixels are taken from the height for the stacked arrow buttons.
					    int tabSum = 0;
					    if (AlloyTabbedPaneUI.this.firstScrollableTabIndex < 0)
					        AlloyTabbedPaneUI.this.firstScrollableTabIndex = 0;
					    else if (AlloyTabbedPaneUI.this.firstScrollableTabIndex >= tabCount)
					        AlloyTabbedPaneUI.this.firstScrollableTabIndex = tabCount-1;
					    AlloyTabbedPaneUI.this.lastScrollableTabIndex = AlloyTabbedPaneUI.this.firstScrollableTabIndex;
					    // Calculate tab heights
					    for (int i = AlloyTabbedPaneUI.this.firstScrollableTabIndex; i < tabCount; i++)
					    {
					        // Calculate tab heights until we need to add scroll buttons
					        AlloyTabbedPaneUI.this.lastScrollableTabIndex = i;
					        // The heights are summed until they reach the reduced height; the
					        // overflowing tab is dropped from the fitting count.
					        tabSum += AlloyTabbedPaneUI.this.rects[i].height;
					        if (tabSum >= usuableHeight)
					        {
					            // Need to scroll before we get to this tab!
					            AlloyTabbedPaneUI.this.lastScrollableTabIndex--;
					            break;
					        }

					    }

					    // Now that we know which buttons we need, re-fit tabs

					    // Adjust y coord for all tabs
					    int deltaY = -AlloyTabbedPaneUI.this.rects[AlloyTabbedPaneUI.this.firstScrollableTabIndex].y+basY+RUN_PADDING;

					    // X coord is set

					    // Shift the scrolling tabs
					    for (int i = AlloyTabbedPaneUI.this.firstScrollableTabIndex; i < tabCount; i++)
				  			AlloyTabbedPaneUI.this.rects[i].y += deltaY;

					    // Get rid of tabs from index 0 to firstScrollableTabIndex-1
					    for (int i = 0; i < AlloyTabbedPaneUI.this.firstScrollableTabIndex; i++)
					        AlloyTabbedPaneUI.this.rects[i].setBounds(0,0,0,0);

					    // Get rid of tabs from index lastScrollableTabIndex+2 to the end of the tabs
					    for (int i = AlloyTabbedPaneUI.this.lastScrollableTabIndex+2; i < tabCount; i++)
					        AlloyTabbedPaneUI.this.rects[i].setBounds(0,0,0,0);
					}
					else
					{
					    // No need to scroll tabs
					    AlloyTabbedPaneUI.this.firstScrollableTabIndex = 0;
					    // When all tabs fit, the window starts at 0 and every tab is visible.
					    AlloyTabbedPaneUI.this.lastScrollableTabIndex =  tabCount-1;
					}

					// Update visible area
					AlloyTabbedPaneUI.this.scrollableTabsRect = new Rectangle(basX, basY, AlloyTabbedPaneUI.this.maxTabWidth, usuableHeight);
				}
            }
            else
            {
                // The basic layout handles runs; only the right-to-left shift is added.
                super.calculateTabRects(tabPlacement, tabCount);
                if (!CommonPlafUtilities.isLeftToRight(AlloyTabbedPaneUI.this.tabPane))
                {
					// For right-to-left panes every rect moves right by the left tab area inset.
					// Example: an inset of 2 moves a tab at x 100 to 102.
					int startShift = AlloyTabbedPaneUI.this.getTabAreaInsets(tabPlacement).left;
					for ( int i = 0; i < AlloyTabbedPaneUI.this.rects.length; ++i )
						AlloyTabbedPaneUI.this.rects[i].x += startShift;
				}
            }
        }

        public void layoutContainer(Container parent)
        {
            // super places the tab content components first; the arrow buttons are placed
            // afterwards.
            super.layoutContainer(parent);

            // Position/reposition scrolling tabs if the LayoutManager sent this container a
            // layoutContainer message

            // If we're not scrolling then return
            if (!AlloyTabbedPaneUI.this.isScrollable)
                return;

            // If we don't have tabs anymore (or all of them fit without scrolling), then return
            if (AlloyTabbedPaneUI.this.tabPane.getTabCount() == 0 ||
               (AlloyTabbedPaneUI.this.firstScrollableTabIndex <= 0 &&
               AlloyTabbedPaneUI.this.lastScrollableTabIndex >= AlloyTabbedPaneUI.this.tabPane.getTabCount()- 1))
            {
                // The buttons are hidden when there are no tabs or when the window shows all of
                // them, so they appear only while tabs are cut off.
                AlloyTabbedPaneUI.this.previousButton.setVisible(false);
                AlloyTabbedPaneUI.this.nextButton.setVisible(false);
                return;
            }

            // Each button is enabled only when there are tabs to scroll toward on its side.
            AlloyTabbedPaneUI.this.previousButton.setEnabled(AlloyTabbedPaneUI.this.firstScrollableTabIndex > 0);
            AlloyTabbedPaneUI.this.nextButton.setEnabled(AlloyTabbedPaneUI.this.lastScrollableTabIndex < AlloyTabbedPaneUI.this.tabPane.getTabCount()- 1);
            AlloyTabbedPaneUI.this.previousButton.setVisible(true);
            AlloyTabbedPaneUI.this.nextButton.setVisible(true);
            // In each case next sits at the far end and previous just before it, 16 pixels apart.
            int x, y;

            // Button directions are set here so they match the placement even after it changes.
            switch(AlloyTabbedPaneUI.this.tabPane.getTabPlacement())
		    {
		    case SwingConstants.LEFT:
			{
			    // Position next and previous buttons on right edge of layout
			    if (AlloyTabbedPaneUI.this.nextButton instanceof BasicArrowButton) ((BasicArrowButton)AlloyTabbedPaneUI.this.nextButton).setDirection(SwingConstants.SOUTH);
			    if (AlloyTabbedPaneUI.this.previousButton instanceof BasicArrowButton) ((BasicArrowButton)AlloyTabbedPaneUI.this.previousButton).setDirection(SwingConstants.NORTH);
				// For left tabs the buttons sit at the inner edge of the tab column, stacked
				// upward from 1 pixel above the bottom inset.
				x = AlloyTabbedPaneUI.this.calculateTabAreaWidth(SwingConstants.LEFT, AlloyTabbedPaneUI.this.runCount,
					AlloyTabbedPaneUI.this.maxTabWidth) + AlloyTabbedPaneUI.this.tabPaneInsets.left - BUTTON_SIZE;
			    // previous goes directly above next, 16 pixels higher.
			    y = AlloyTabbedPaneUI.this.tabPane.getHeight()-AlloyTabbedPaneUI.this.tabPaneInsets.bottom-BUTTON_SIZE-1;
			    AlloyTabbedPaneUI.this.nextButton.setBounds(x, y, BUTTON_SIZE, BUTTON_SIZE);
			    AlloyTabbedPaneUI.this.previousButton.setBounds(x, y-BUTTON_SIZE, BUTTON_SIZE, BUTTON_SIZE);
			}
			break;
		    case SwingConstants.RIGHT:
			{
			    // Position next and previous buttons on left edge of layout
			    if (AlloyTabbedPaneUI.this.nextButton instanceof BasicArrowButton) ((BasicArrowButton)AlloyTabbedPaneUI.this.nextButton).setDirection(SwingConstants.SOUTH);
			    if (AlloyTabbedPaneUI.this.previousButton instanceof BasicArrowButton) ((BasicArrowButton)AlloyTabbedPaneUI.this.previousButton).setDirection(SwingConstants.NORTH);
				// For right tabs the buttons sit at the left edge of the tab column.
				int tabAreaWidth = AlloyTabbedPaneUI.this.calculateTabAreaWidth(SwingConstants.RIGHT, AlloyTabbedPaneUI.this.runCount, AlloyTabbedPaneUI.this.maxTabWidth);
				x = AlloyTabbedPaneUI.this.tabPane.getWidth()-tabAreaWidth-AlloyTabbedPaneUI.this.tabPaneInsets.right;
			    y = AlloyTabbedPaneUI.this.tabPane.getHeight()-AlloyTabbedPaneUI.this.tabPaneInsets.bottom-BUTTON_SIZE-1;
			    AlloyTabbedPaneUI.this.nextButton.setBounds(x, y, BUTTON_SIZE, BUTTON_SIZE);
			    AlloyTabbedPaneUI.this.previousButton.setBounds(x, y-BUTTON_SIZE, BUTTON_SIZE, BUTTON_SIZE);
			}
			break;
		    case SwingConstants.BOTTOM:
			{
			    // Position next and previous buttons on bottom edge of layout
			    if (AlloyTabbedPaneUI.this.nextButton instanceof BasicArrowButton) ((BasicArrowButton)AlloyTabbedPaneUI.this.nextButton).setDirection(SwingConstants.EAST);
			    if (AlloyTabbedPaneUI.this.previousButton instanceof BasicArrowButton) ((BasicArrowButton)AlloyTabbedPaneUI.this.previousButton).setDirection(SwingConstants.WEST);
			    // For bottom tabs y is the top of the tab row; the buttons sit 1 pixel in from the
			    // right inset, previous to the left of next.
			    y = AlloyTabbedPaneUI.this.tabPane.getHeight()-AlloyTabbedPaneUI.this.tabPaneInsets.bottom-
				AlloyTabbedPaneUI.this.tabAreaInsets.top-AlloyTabbedPaneUI.this.tabAreaInsets.bottom-AlloyTabbedPaneUI.this.maxTabHeight;
			    x = AlloyTabbedPaneUI.this.tabPane.getWidth()-AlloyTabbedPaneUI.this.tabPaneInsets.right-BUTTON_SIZE-1;
			    AlloyTabbedPaneUI.this.nextButton.setBounds(x, y, BUTTON_SIZE, BUTTON_SIZE);
			    AlloyTabbedPaneUI.this.previousButton.setBounds(x-BUTTON_SIZE, y, BUTTON_SIZE, BUTTON_SIZE);
			}
			break;
	    	case SwingConstants.TOP:
		    default:
			{
			    // Position next and previous buttons on top edge of layout
			    if (AlloyTabbedPaneUI.this.nextButton instanceof BasicArrowButton) ((BasicArrowButton)AlloyTabbedPaneUI.this.nextButton).setDirection(SwingConstants.EAST);
			    if (AlloyTabbedPaneUI.this.previousButton instanceof BasicArrowButton) ((BasicArrowButton)AlloyTabbedPaneUI.this.previousButton).setDirection(SwingConstants.WEST);
			    // For top tabs y aligns the button bottoms with the tab row bottom. Example: top
			    // inset 0, tab area insets 2 and 0, tab height 20 gives y 6; in a 400-pixel pane,
			    // next sits at x 383 and previous at 367.
			    y = AlloyTabbedPaneUI.this.tabPaneInsets.top + AlloyTabbedPaneUI.this.tabAreaInsets.top+AlloyTabbedPaneUI.this.tabAreaInsets.bottom+
				AlloyTabbedPaneUI.this.maxTabHeight-BUTTON_SIZE;
			    x = AlloyTabbedPaneUI.this.tabPane.getWidth()-AlloyTabbedPaneUI.this.tabPaneInsets.right-BUTTON_SIZE-1;
			    AlloyTabbedPaneUI.this.nextButton.setBounds(x, y, BUTTON_SIZE, BUTTON_SIZE);
			    AlloyTabbedPaneUI.this.previousButton.setBounds(x-BUTTON_SIZE, y, BUTTON_SIZE, BUTTON_SIZE);
			}
			break;
		    }
        }

        protected int preferredTabAreaHeight(int tabPlacement, int width)
        {
            // A scrolling pane has one row, so its tab area is one tab tall instead of the wrapped
            // height of several runs.
            if (AlloyTabbedPaneUI.this.isScrollable)
                // If scrolling, return the maximum tab height
                return AlloyTabbedPaneUI.this.calculateMaxTabHeight(tabPlacement);
            else
                return super.preferredTabAreaHeight(tabPlacement, width);
        }

        protected int preferredTabAreaWidth(int tabPlacement, int height)
        {
            // For side tabs that scroll, the area is as wide as the widest tab, since no extra
            // columns are created.
            if (AlloyTabbedPaneUI.this.isScrollable)
                // If scrolling, return the maximum tab width
                return AlloyTabbedPaneUI.this.calculateMaxTabWidth(tabPlacement);
            else
                return super.preferredTabAreaWidth(tabPlacement, height);
        }
    }

}
