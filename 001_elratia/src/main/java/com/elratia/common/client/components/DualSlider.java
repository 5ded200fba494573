package com.elratia.common.client.components;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

/**
 * A double slider (or multiple slider) is now a common user interface (UI) component.
 * It comprises one continuous value range and two related values within the range.
 * Potential uses for a double slider include the ability to set the "minimum" and "maximum"
 * values of a range, as for age, price index, or length.
 * <p>
 * With the double slider, you can define values for the bottom and top of the
 * <i>slider range</i>, and values for the two sliders within the range.
 * Each slider can also have a range, or boundaries, within the slider range.
 * The user can then move the sliders within their boundaries.
 * <p>
 * Registered <code>ChangeListener</code>s receive a <code>DualSliderChangeEvent</code>
 * when a slider is moved with the mouse or the keyboard, or when a slider value
 * is constrained by new boundaries.
 */

public class DualSlider extends JComponent
    implements MouseListener, MouseMotionListener, FocusListener, KeyListener, SwingConstants
{

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DualSlider.class.getName()); //$NON-NLS-1$

    /**
     * Identifies no slider.
     */
    static public final int NO_SLIDER = 0;
    /**
     * Identifies the minimum value slider.
     */
    static public final int MIN_SLIDER = 1;
    /**
     * Identifies the maximum value slider.
     */
    static public final int MAX_SLIDER = 2;

    protected static Polygon downArrow =
        new Polygon(new int[] { 0, 0, 7, 14, 14, 13, 1 },
            new int[] { 1, 8, 15, 8, 1, 0, 0 }, 7);
    protected static Polygon upArrow =
        new Polygon(new int[] { 0, 0, 1, 13, 14, 14, 7 },
            new int[] { 7, 14, 15, 15, 14, 7, 0 }, 7);
    protected static Polygon leftArrow =
        new Polygon(new int[] { 0, 7, 14, 15, 15, 14, 7 },
            new int[] { 7, 14, 14, 13, 1, 0, 0 }, 7);
    protected static Polygon rightArrow =
        new Polygon(new int[] { 0, 0, 1, 8, 15, 8, 1 },
            new int[] { 1, 13, 14, 14, 7, 0, 0 }, 7);

    int minValue;
    int maxValue;

    private Dimension preferredSize;
    private int minBoundOfMinSlider;
    private int maxBoundOfMinSlider;
    private int minBoundOfMaxSlider;
    private int maxBoundOfMaxSlider;
    private int minRange;
    private int maxRange;
    private Vector<ChangeListener> changeListenerList;
    private int whichSliderDragged; // indicates which slider, not which direction.
    private int orientation;
    private Vector<JLabel> labelList;
    private int whichSliderHasFocus;
    private int whichSliderHadFocus;

    /**
     * Creates a multiple slider
     * having horizontal orientation in a 320x60 pixel window,
     * divided by default into hundredths with a top range value of 100
     * (0-100, midpoint would be 50).
     * Before painting the window, you must:
     * <ul>
     * <li>Define the window
     * (for example: <code>setSize(300,600);</code>)
     * <li>Define listeners (if necessary).
     * </ul>
     */
    public DualSlider()
    {
        this(0, 100, DualSlider.HORIZONTAL);
    }

    /**
     * Creates a multiple slider
     * from minimum to maximum range values.
     * After painting, the <code>DualSlider</code>
     * is always oriented horizontally.
     * 
     * @param minRange The minimum value for the multiple slider.
     * @param maxRange The maximum value for the multiple slider.
     */
    public DualSlider(int minRange, int maxRange)
    {
        this(minRange, maxRange, DualSlider.HORIZONTAL);
    }

    /**
     * Creates a multiple slider with
     * minimum and maximum range values, and orientation.
     * Assigns a new <Code>DualSlider</CODE> to the minimum value
     * and maximum value, with either horizontal or vertical orientation.
     * <p>
     * Valid values for orientation are: DualSlider.HORIZONTAL or DualSlider.VERTICAL.
     * 
     * @param minRange The minimum value for the multiple slider.
     * @param maxRange The maximum value for the multiple slider.
     * @param orientation The orientation of the slider.
     */
    public DualSlider(int minRange, int maxRange, int orientation)
    {

        this.orientation = orientation;
        // Any orientation other than HORIZONTAL or VERTICAL leaves preferredSize null, so
        // getPreferredSize, getMinimumSize and getMaximumSize then return null.
        if (orientation == DualSlider.HORIZONTAL)
            preferredSize = new Dimension(320, 60);
        if (orientation == DualSlider.VERTICAL)
            preferredSize = new Dimension(60, 320);

        this.minRange = minRange;
        this.maxRange = maxRange;

        // The range is stored before this check, but the exception stops construction, so no
        // caller sees the partly built object. minRange equal to maxRange is accepted.
        if (minRange > maxRange)
        {
            throw new IllegalArgumentException(rbh.getMsg("Range_Error")); //$NON-NLS-1$
        }

        addMouseListener(this);
        addMouseMotionListener(this);
        addFocusListener(this);
        // The minimum slider is the one restored by focusGained the first time the component gets
        // the focus.
        whichSliderHadFocus = DualSlider.MIN_SLIDER;
        addKeyListener(this);

        changeListenerList = new Vector<ChangeListener>();

        // Both sliders start at the ends of the range, so the whole range is selected at first.
        minValue = minRange;
        maxValue = maxRange;

        // All min and max boundaries = minRange and maxRange
        minBoundOfMinSlider = minRange;
        maxBoundOfMinSlider = maxRange;
        minBoundOfMaxSlider = minRange;
        maxBoundOfMaxSlider = maxRange;

        // create the labels
        labelList = new Vector<JLabel>();
        JLabel aLabel = new JLabel("" + minRange); //$NON-NLS-1$
        aLabel.setSize(aLabel.getPreferredSize());
        labelList.add(aLabel);
        // Integer division rounds toward zero: for 0 and 99 the middle label reads 49, for -5 and
        // 0 it reads -2.
        int median = (minRange + maxRange) / 2;

        aLabel = new JLabel("" + median); //$NON-NLS-1$
        aLabel.setSize(aLabel.getPreferredSize());
        labelList.add(aLabel);

        aLabel = new JLabel("" + maxRange); //$NON-NLS-1$
        aLabel.setSize(aLabel.getPreferredSize());
        labelList.add(aLabel);

        // Tab and Shift+Tab must reach keyPressed so they can step between the two sliders first;
        // empty traversal key sets stop the focus manager from consuming them.
        Set<AWTKeyStroke> forwardSet = Collections.emptySet();
        // Without this, Tab would leave the component at once and the maximum slider could never
        // get the keyboard focus by Tab.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardSet);
        Set<AWTKeyStroke> backwardSet = Collections.emptySet();
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardSet);
    }

    /**
     * Registers a ChangeListener with this instance of DualSlider.
     * A null listener or a listener that is already registered is ignored.
     * 
     * Listeners are <code>notify</code>ed when:
     * <ul>
     * <li>The user drags a slider with the mouse.
     * <li>The user alters the value using an arrow or Home or End keys.
     * <li>A slider value is constrained by new boundaries in <code>setMinMaxBounds</code>.
     * </ul>
     * 
     * <strong>Note:</strong>
     * Multiple <code>ChangeListener</code>s can be registered.
     * The <code>DualSliderChangeEvent</code> identifies which slider changed.
     * 
     * @see #removeChangeListener
     * @param listener A ChangeListener
     * @see DualSliderChangeEvent
     */
    public void addChangeListener(ChangeListener listener)
    { // add a ChangeListener if it hasn't been added before
        if (listener == null) return;
        // The membership check is outside the synchronized block, so two threads adding the same
        // listener at once can both pass it.
        if (changeListenerList.indexOf(listener) > -1) return; // listener previously registered, so return
        synchronized (changeListenerList) // prevent two threads from changing the list at the same time
        {
            changeListenerList.add(listener);
        }
    } // addChangeListener

    /**
     * Converts the x,y coordinate (depending on the orientation)
     * to the corresponding range value.
     * For horizontal orientation, if coordinate = 0, the value = minRange,
     * and if coordinate = width/2, the value = minRange + (maxRange - minRange)/2.
     * For vertical orientation the axis is inverted, so that
     * coordinate = height corresponds to minRange.
     * The value is never larger than maxRange.
     * 
     * @param coordinate The coordinate to be converted.
     */
    protected int convertCoordinateToRange(int coordinate)
    {
        double percent = 0;
        // The caller has already subtracted the 10 pixel end margin. With a slider width of 300,
        // range 0 to 100 and coordinate 150, percent is 0.5 and the value is 50.
        if (orientation == DualSlider.HORIZONTAL) percent = (double)coordinate
            / (double)getSliderWidth();
        // The vertical axis is inverted: with a slider height of 300 and coordinate 0, percent is
        // 1.0 and the value is maxRange.
        if (orientation == DualSlider.VERTICAL) percent = (double)(getSliderHeight() - coordinate)
            / (double)getSliderHeight(); //
        // Coordinates left of the slider area give negative percents, so the result can fall below
        // minRange. Only the upper end is clipped here; callers clip to the slider boundaries.
        int returnValue = (int)Math.round((maxRange - minRange) * percent + minRange);
        // Clips drags past the right or bottom end, where percent exceeds 1.0.
        if (returnValue > maxRange) returnValue = maxRange;
        return returnValue;
    } // convertCoordinateToRange

    /**
     * Converts a range value
     * to a coordinate along the x-axis (horizontal orientation)
     * or y-axis (vertical orientation).
     * For horizontal orientation, if value = minRange, coordinate = 0,
     * and if value = minRange + (maxRange - minRange) / 2, coordinate = width/2.
     * For vertical orientation the axis is inverted, so that
     * value = minRange gives coordinate = height.
     * 
     * @param range The range to be converted.
     * @return The corresponding coordinate number.
     */
    protected int convertRangeToCoordinate(int range)
    {
        // When minRange equals maxRange the divisor is 0.0, so percent is NaN, or infinite, and
        // the cast to int below gives 0 for NaN.
        double percent =
            ((double)range - (double)minRange) / ((double)maxRange - (double)minRange);
        int returnValue = 0;
        if (orientation == DualSlider.HORIZONTAL)
        {
            // Truncation rather than rounding: for width 300, range 0 to 100 and value 33, 300 *
            // 0.33 = 99.0 gives 99.
            returnValue = (int)(getSliderWidth() * percent);
        }
        if (orientation == DualSlider.VERTICAL)
        {
            returnValue = (int)(getSliderHeight() * percent);
            // Inverts the axis so that minRange lies at the bottom of the slider area and maxRange
            // at the top.
            returnValue = getSliderHeight() - returnValue;
        }
        return returnValue;
    } // convertRangeToCoordinate

    /**
     * Returns a vector of the labels for this DualSlider.
     * <em>By default, this vector contains three labels: one each for the minimum value, for the maximum value,
     * and for the midpoint between them.</em>
     * Each label is a JLabel.
     * 
     * @return <code>Vector</code> The vector containing the labels.
     * @see #setLabels
     */
    public Vector getLabels()
    {
        // The live vector is returned, so changes made by the caller show up at the next paint.
        return labelList;
    } // getLabels

    /**
     * Returns the maximum range.
     * 
     * @return <code>int</code> The maximum range for this DualSlider.
     * @see #setMinMaxBounds
     */
    public int getMaxRange()
    {
        return maxRange;
    } // getMaxRange

    /**
     * Returns the DualSlider's current maximum value.
     * Use the <code>setMaxValue</code> method to set the maximum value.
     * 
     * @return <code>int</code> The maximum value of the sliders.
     * 
     * @see #setMaxValue
     */
    public int getMaxValue()
    {
        return maxValue;
    } // getMaxValue

    /**
     * Returns the minimum range.
     * 
     * @return <code>int</code> The minimum range for the DualSlider.
     * @see #setMinMaxBounds
     */
    public int getMinRange()
    {
        return minRange;
    } // getMinRange

    /**
     * Returns the DualSlider's current minimum value.
     * Use the <code>setMinValue</code> method to set the minimum value.
     * 
     * @return <code>int</code> The minimum value of the sliders.
     * 
     * @see #setMinValue
     */
    public int getMinValue()
    {
        return minValue;
    } // getMinValue

    /**
     * Returns the maximum value for the maximum value slider.
     * 
     * @return <code>int</code> The maximum range for the maximum slider.
     * @see #setMinMaxBounds
     */
    public int getMaxBoundOfMaxSlider()
    {
        return maxBoundOfMaxSlider;
    } // getMaxBoundOfMaxSlider

    /**
     * Returns the maximum value for the minimum value slider.
     * 
     * @return <code>int</code> The maximum range for the minimum slider.
     * @see #setMinMaxBounds
     */
    public int getMaxBoundOfMinSlider()
    {
        return maxBoundOfMinSlider;
    } // getMaxBoundOfMinSlider

    /**
     * Returns the maximum size of this DualSlider.
     * The maximum size of this DualSlider is its preferred size.
     * See <code>javax.swing.JComponent</code>.
     * 
     * @return <code>Dimension</code> The maximum size of this DualSlider.
     */
    public Dimension getMaximumSize()
    {
        // Minimum, preferred and maximum sizes are always the same object, so layout managers do
        // not stretch the component.
        return getPreferredSize();
    } // getMaximumSize

    /**
     * Returns the minimum value for the maximum value slider.
     * 
     * @return <code>int</code> The minimum range for the maximum slider.
     * @see #setMinMaxBounds
     */
    public int getMinBoundOfMaxSlider()
    {
        return minBoundOfMaxSlider;
    } // getMinBoundOfMaxSlider

    /**
     * Returns the minimum value for the minimum value slider.
     * 
     * @return <code>int</code> The minimum range for the minimum slider.
     * @see #setMinMaxBounds
     */
    public int getMinBoundOfMinSlider()
    {
        return minBoundOfMinSlider;
    } // getMinBoundOfMinSlider

    /**
     * Returns the minimum size of this DualSlider.
     * The minimum size of this DualSlider is its preferred size.
     * See <code>javax.swing.JComponent</code>.
     * 
     * @return <code>Dimension</code> The minimum size of this DualSlider.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    } // getMinimumSize

    /**
     * Returns the preferred size of this DualSlider.
     * For horizontal orientation, the preferred size is 320 wide and 60 high.
     * For vertical orientation, the preferred size is 60 wide and 320 high.
     * See <code>javax.swing.JComponent</code>.
     * 
     * @return <code>Dimension</code> The preferred size of this DualSlider.
     */
    public Dimension getPreferredSize()
    {
        return preferredSize;
    } // getPreferredSize

    /**
     * Returns the width of the slider area.
     * For horizontal orientation, the component width is reduced by 10 pixels
     * at each end, to allow room for the slider arrows at the ends of the slider range;
     * the result is at least 20 pixels.
     * For vertical orientation, the width is half the component height,
     * between 15 and 50 pixels.
     * 
     * @return <code>int</code> The width in pixels of the area available to display the sliders.
     */
    protected int getSliderWidth()
    {
        int returnValue = 0;
        if (orientation == DualSlider.HORIZONTAL)
        {
            // 20 is 10 pixels at each end, matching the 10 pixel offset that paintComponent and
            // mouseDragged apply.
            returnValue = getWidth() - 20;
            // The floor keeps the divisor in convertCoordinateToRange above zero when the
            // component has not been sized yet.
            if (returnValue < 20) returnValue = 20;
        } // if (orientation == HORIZONTAL)
        if (orientation == DualSlider.VERTICAL)
        {
            // The vertical slider width comes from the component height, not its width: a height
            // of 60 gives 30, a height of 320 gives 50.
            returnValue = getHeight() / 2;
            if (returnValue < 15) returnValue = 15;
            if (returnValue > 50) returnValue = 50;
        } // if (orientation == VERTICAL)
        return returnValue;
    } // getSliderWidth

    /**
     * Returns the height of the slider area.
     * For horizontal orientation, the height is two thirds of the component height,
     * between 15 and 50 pixels.
     * For vertical orientation, the component height is reduced by 10 pixels
     * at each end, to allow room for the slider arrows at the ends of the slider range;
     * the result is at least 20 pixels.
     * 
     * @return <code>int</code> The height in pixels of the area available to display the sliders.
     */
    protected int getSliderHeight()
    {
        int returnValue = 0;
        if (orientation == DualSlider.HORIZONTAL)
        {
            // Two thirds of the height, so there is room for the labels underneath: a height of 60
            // gives 40.
            returnValue = Math.round(getHeight() * .667f);
            if (returnValue < 15) returnValue = 15;
            if (returnValue > 50) returnValue = 50;
        } // if (orientation == HORIZONTAL)
        if (orientation == DualSlider.VERTICAL)
        {
            // 20 is 10 pixels at the top and the bottom, matching the 10 pixel offset that
            // paintComponent and mouseDragged apply.
            returnValue = getHeight() - 20;
            if (returnValue < 20) returnValue = 20;
        } // if (orientation == VERTICAL)
        return returnValue;
    } // getSliderHeight

    /**
     * Registers with Focus manager as being focus traversable,
     * if the DualSlider is enabled.
     * 
     * @see JComponent#isFocusTraversable
     * @see KeyboardFocusManager
     * @see FocusManager
     * 
     * @return <code>boolean</code> True if focus traversable.
     */
    public boolean isFocusTraversable()
    {
        // Overrides the focusability of the component, so a disabled DualSlider is skipped by
        // focus traversal.
        return isEnabled();
    } // isFocusTraversable

    /**
     * keyPressed implementation.
     * 
     * Moves the slider that has the focus in response to the arrow keys,
     * Home key and End key, and moves the focus between the sliders.
     * Listeners are notified when a slider value changes.
     * <ul>
     * <li>Right Arrow (horizontal) or Up Arrow (vertical): increment</li>
     * <li>Left Arrow (horizontal) or Down Arrow (vertical): decrement</li>
     * <li>Up or Down Arrow (horizontal), Left or Right Arrow (vertical): focus the minimum or maximum slider</li>
     * <li>Home Key: move to the left or top end</li>
     * <li>End Key: move to the right or bottom end</li>
     * <li>Tab key: move to next slider, then to the next component</li>
     * <li>Shift+Tab key: move to previous slider, then to the previous component</li>
     * </ul>
     * 
     * @see #setMinValue
     * @see #setMaxValue
     * 
     */
    public void keyPressed(KeyEvent ev)
    {
        // A disabled component ignores every key, including Tab, so focus cannot be passed on
        // through this handler.
        if (!isEnabled()) return;

        switch (ev.getKeyCode())
        {

            case KeyEvent.VK_UP:
            {
                if (orientation == DualSlider.HORIZONTAL)
                    setSliderFocus(DualSlider.MIN_SLIDER, true);
                if (orientation == DualSlider.VERTICAL)
                    moveSlider(whichSliderHasFocus, 1, true);
                break;
            }

            case KeyEvent.VK_DOWN:
            {
                if (orientation == DualSlider.HORIZONTAL)
                    setSliderFocus(DualSlider.MAX_SLIDER, true);
                if (orientation == DualSlider.VERTICAL)
                    moveSlider(whichSliderHasFocus, -1, true);
                break;
            }

            case KeyEvent.VK_RIGHT:
            {
                if (orientation == DualSlider.HORIZONTAL)
                    moveSlider(whichSliderHasFocus, 1, true);
                if (orientation == DualSlider.VERTICAL)
                    setSliderFocus(DualSlider.MAX_SLIDER, true);
                break;
            }

            case KeyEvent.VK_LEFT:
            {
                if (orientation == DualSlider.HORIZONTAL)
                    moveSlider(whichSliderHasFocus, -1, true);
                if (orientation == DualSlider.VERTICAL)
                    setSliderFocus(DualSlider.MIN_SLIDER, true);
                break;
            }

            case KeyEvent.VK_HOME:
            {
                if (orientation == DualSlider.HORIZONTAL)
                    moveSlider(whichSliderHasFocus, -1 * maxRange, true);
                if (orientation == DualSlider.VERTICAL)
                    moveSlider(whichSliderHasFocus, maxRange, true);
                break;
            }

            case KeyEvent.VK_END:
            {
                if (orientation == DualSlider.HORIZONTAL)
                    moveSlider(whichSliderHasFocus, maxRange, true);
                if (orientation == DualSlider.VERTICAL)
                    moveSlider(whichSliderHasFocus, -1 * maxRange, true);
                break;
            }

            case KeyEvent.VK_TAB:
            {
                // ev.getModifiers() includes the Shift state, so Shift+Tab goes backward.
                boolean shiftKey = (ev.getModifiers() & KeyEvent.SHIFT_MASK) > 0;
                if (shiftKey)
                {
                    // Backward from the minimum slider leaves the component, and backward from the
                    // maximum slider moves to the minimum slider. Tab forward works the same way
                    // in the other direction.
                    if (whichSliderHasFocus == DualSlider.MIN_SLIDER) // pass to FocusManager
                    {
                        FocusManager fm = FocusManager.getCurrentManager();
                        fm.focusPreviousComponent(this);
                    }
                    else if (whichSliderHasFocus == DualSlider.MAX_SLIDER)
                    {
                        whichSliderHasFocus = DualSlider.MIN_SLIDER;
                        repaint();
                    } // max slider has focus
                } // if shiftKey
                else
                // not shift key
                {
                    if (whichSliderHasFocus == DualSlider.MIN_SLIDER)
                    {
                        whichSliderHasFocus = DualSlider.MAX_SLIDER;
                        repaint();
                    } // min slider has focus
                    else if (whichSliderHasFocus == DualSlider.MAX_SLIDER)
                    { // pass to FocusManager
                        FocusManager fm = FocusManager.getCurrentManager();
                        fm.focusNextComponent(this);
                    } // max slider has focus
                } // not shift key
                break;
            }

            default:
            {
                // do nothing
                break;
            }

        } // switch

    } // keyPressed

    /**
     * keyReleased implementation.
     * No behavior.
     * 
     */
    public void keyReleased(KeyEvent ev)
    {
    } // keyReleased

    /**
     * keyTyped implementation.
     * No behavior.
     * 
     */
    public void keyTyped(KeyEvent ev)
    {
    } // keyTyped

    /**
     * MouseClicked implementation.
     * No behavior.
     * 
     * @param ev The MouseEvent object that contains the events information.
     */
    public void mouseClicked(MouseEvent ev)
    {
    } // mouseClicked

    /**
     * mouseDragged implementation.
     * <br>
     * Slides the <code>DualSlider</code> in responses to DRAG only.
     * <br>
     * If no slider was selected by a preceding <code>mousePressed</code>,
     * no slide occurs.
     * <p>
     * Both <code>orientations</code> are supported.
     * <p>
     * The new value of the slider is notified to
     * any listeners implementing a change listener,
     * but only if the mouse travel along the scale
     * changes sufficiently to alter the slider value.
     * </p>
     * 
     * @param ev The MouseEvent object that contains the events information.
     * 
     * @see MouseEvent
     * 
     */
    public void mouseDragged(MouseEvent ev)
    { // acts only if mousePressed selected a slider
        // whichSliderDragged is set only by mousePressed with button one, and is cleared by
        // mouseReleased.
        if (whichSliderDragged == DualSlider.NO_SLIDER)
        {
            return;
        }

        if (!isEnabled()) return;

        int newValue = 0;
        // Removes the 10 pixel margin where paintComponent starts the slider area, so that the
        // mouse coordinate lines up with convertRangeToCoordinate.
        if (orientation == DualSlider.HORIZONTAL) newValue = convertCoordinateToRange(ev.getX() - 10);
        if (orientation == DualSlider.VERTICAL) newValue = convertCoordinateToRange(ev.getY() - 10);
        boolean needRepaint = false;

        if (whichSliderDragged == DualSlider.MIN_SLIDER)
        {
            // The clipping order matters: the slider boundaries come first, then the other slider.
            // The minimum value never goes past maxValue, even if the boundaries would allow it.
            if (newValue < minBoundOfMinSlider) newValue = minBoundOfMinSlider;
            if (newValue > maxBoundOfMinSlider) newValue = maxBoundOfMinSlider;
            if (newValue > maxValue) newValue = maxValue;
            if (newValue != minValue)
            {
                minValue = newValue;
                needRepaint = true;
            } // if within bounds
        } // if min slider

        if (whichSliderDragged == DualSlider.MAX_SLIDER)
        {
            // For the maximum slider, the comparison with minValue comes first, and the maximum
            // boundary is applied last. This means a maxBoundOfMaxSlider below minValue can leave
            // maxValue less than minValue.
            if (newValue < minValue) newValue = minValue;
            if (newValue < minBoundOfMaxSlider) newValue = minBoundOfMaxSlider;
            if (newValue > maxBoundOfMaxSlider) newValue = maxBoundOfMaxSlider;
            if (newValue != maxValue)
            {
                maxValue = newValue;
                needRepaint = true;
            } // if within bounds
        } // if max slider

        // Listeners are notified only when the value really changes, not for every mouse movement.
        if (needRepaint)
        {
            repaint();
            notifyChangeListeners(whichSliderDragged);
        }
    } // mouseDragged

    /**
     * mouseEntered implementation.
     * No behavior.
     * 
     * @param ev The MouseEvent object that contains the events information.
     */
    public void mouseEntered(MouseEvent ev)
    {
    } // mouseEntered

    /**
     * mouseExited implementation.
     * No behavior.
     * 
     * @param ev The Mouse Event object that contains the events information.
     */
    public void mouseExited(MouseEvent ev)
    {
    } // mouseExited

    /**
     * mouseMoved implementation.
     * No behavior.
     * 
     * @see #mouseDragged(MouseEvent)
     * 
     * @param ev The MouseEvent object that contains the events information.
     */
    public void mouseMoved(MouseEvent ev)
    {
    } // mouseMoved

    /**
     * mousePressed implementation.
     * <br>
     * If button one is pressed, the slider on the half of the slider area
     * under the mouse is selected, gets the focus and follows the mouse.
     * 
     * @see #mouseReleased(MouseEvent)
     * 
     * @param ev The MouseEvent object that contains the events information.
     */
    public void mousePressed(MouseEvent ev)
    {
        // Don't process if it's not button one.
        // Check the modifier to ensure that MOUSE1 is pressed.
        if ((ev.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
        {
            // Any other button cancels a drag that is still in progress.
            whichSliderDragged = DualSlider.NO_SLIDER;
            return;
        }

        if (!isEnabled()) return;

        if (orientation == DualSlider.HORIZONTAL)
        {
            // The slider area is split in half at the center bar. A press exactly on the middle
            // line matches neither test and keeps the previous value of whichSliderDragged.
            if (ev.getY() < getSliderHeight() / 2) { // on minimum slider?
                whichSliderDragged = DualSlider.MIN_SLIDER;
            } // if on minimum slider

            if (ev.getY() > getSliderHeight() / 2)
            { // on maximum slider?
                whichSliderDragged = DualSlider.MAX_SLIDER;
            } // if on maximum slider
        } // if horizontal

        if (orientation == DualSlider.VERTICAL)
        {
            if (ev.getX() < getSliderWidth() / 2)
            { // on minimum slider x?
                whichSliderDragged = DualSlider.MIN_SLIDER;
            } // if on minimum slider x

            if (ev.getX() > getSliderWidth() / 2)
            { // on maximum slider?
                whichSliderDragged = DualSlider.MAX_SLIDER;
            } // if on maximum slider
        } // if vertical

        // The pressed slider also becomes the one restored by focusGained, so the focus request
        // below does not switch to the other slider.
        whichSliderHasFocus = whichSliderDragged;
        whichSliderHadFocus = whichSliderDragged;
        if (!hasFocus()) requestFocus();

        repaint();
        // A press both selects a slider and moves it to the mouse position right away.
        mouseDragged(ev); // handle movement of the slider

    } // mousePressed

    /**
     * mouseReleased implementation.
     * Ends the dragging of a slider.
     * 
     * @param ev The MouseEvent object that contains the events information.
     * 
     * @see #mousePressed(MouseEvent)
     */
    public void mouseReleased(MouseEvent ev)
    {
        whichSliderDragged = DualSlider.NO_SLIDER;
    } // mouseReleased

    /**
     * Moves a slider by the given amount.
     * The new value is constrained to the slider's boundaries
     * and to the value of the other slider.
     * If the value changes, the change listeners are notified.
     * 
     * @param whichSlider The slider to move.
     * @param howMuch Positive number for moving up, negative number for moving down.
     * @param repaint True to repaint the DualSlider when the value changes.
     */
    protected void moveSlider(int whichSlider, int howMuch, boolean repaint)
    {

        if (whichSlider == DualSlider.NO_SLIDER) return;

        if (whichSlider == DualSlider.MIN_SLIDER)
        {
            // Integer addition can overflow when howMuch is near Integer.MAX_VALUE; the Home and
            // End keys pass plus or minus maxRange.
            int newValue = minValue + howMuch;
            if (newValue < minBoundOfMinSlider) newValue = minBoundOfMinSlider;
            if (newValue > maxBoundOfMinSlider) newValue = maxBoundOfMinSlider;
            if (newValue > maxValue) newValue = maxValue;
            if (minValue != newValue)
            {
                // repaint() is only scheduled here, so setting minValue after it still shows up in
                // the next paint.
                if (repaint) // do not repaint unless requested
                    repaint();
                minValue = newValue;
                notifyChangeListeners(DualSlider.MIN_SLIDER);
            }
        }

        if (whichSlider == DualSlider.MAX_SLIDER)
        {
            int newValue = maxValue + howMuch;
            if (newValue < minBoundOfMaxSlider) newValue = minBoundOfMaxSlider;
            if (newValue > maxBoundOfMaxSlider) newValue = maxBoundOfMaxSlider;
            if (newValue < minValue) newValue = minValue;
            if (maxValue != newValue)
            {
                if (repaint) // do not repaint unless requested
                    repaint();
                maxValue = newValue;
                notifyChangeListeners(DualSlider.MAX_SLIDER);
            }
        }

    } // moveSlider

    /**
     * Notifies all registed listeners of a change event.
     * 
     * @param whichSlider The slider that changed.
     */
    public void notifyChangeListeners(int whichSlider)
    {
        // if any events defined
        if (changeListenerList.size() > 0)
        {
            // The lock is taken on listenerList, which JComponent inherits, not on
            // changeListenerList. Adding and removing listeners synchronize on a different object.
            synchronized (listenerList)
            {
                Iterator index = changeListenerList.iterator();
                ChangeListener listener;
                while (index.hasNext()) // for all listeners
                {
                    listener = (ChangeListener)index.next(); // notify listener
                    // A new event object is created for each listener, and the events reach
                    // listeners in the order they registered.
                    listener.stateChanged(new DualSliderChangeEvent(this, whichSlider));
                } // while for all listeners
            }
        } // size > 0
    } // notifyChangeListeners

    /**
     * Paints the "bumps" on a slider.
     * 
     * @param g Graphics context
     * @param brightColor color of the light dots
     * @param darkColor color of the dark dots
     * @param orient orientation
     */
    protected void paintBumps(Graphics g, Color brightColor, Color darkColor, int orient)
    {
        // Dots are placed every 2 pixels across a width of 10. Vertical bumps stop after x = 4,
        // but in exchange they run to three rows deep instead of two.
        for (int i = 0; i < 10; i += 2)
        {
            if (orient == DualSlider.VERTICAL && i > 4)
            {
                return;
            }
            // Alternate columns offset their dots by 2 pixels, to give the checkered "bump"
            // pattern.
            if (i % 4 == 0)
            {
                g.setColor(brightColor);
                g.drawLine(i, 0, i, 0);
                g.drawLine(i, 4, i, 4);
                if (orient == DualSlider.VERTICAL)
                    g.drawLine(i, 8, i, 8);

                g.setColor(darkColor);
                g.drawLine(i + 1, 1, i + 1, 1);
                g.drawLine(i + 1, 5, i + 1, 5);
                if (orient == DualSlider.VERTICAL)
                    g.drawLine(i + 1, 9, i + 1, 9);
            }
            else
            {
                g.setColor(brightColor);
                g.drawLine(i, 2, i, 2);
                if (orient == DualSlider.VERTICAL)
                    g.drawLine(i, 6, i, 6);

                g.setColor(darkColor);
                g.drawLine(i + 1, 3, i + 1, 3);
                if (orient == DualSlider.VERTICAL)
                    g.drawLine(i + 1, 7, i + 1, 7);
            }
        } // for

    } // paintBumps

    /**
     * Paints the <code>DualSlider</code>:
     * the slider area, the boundaries, both sliders and the labels.
     * 
     * @param g The <code>Graphics</code> context to use for the paint operation.
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        int minBoundOfMinSliderCoordinate = convertRangeToCoordinate(minBoundOfMinSlider);
        int maxBoundOfMinSliderCoordinate = convertRangeToCoordinate(maxBoundOfMinSlider);
        int minBoundOfMaxSliderCoordinate = convertRangeToCoordinate(minBoundOfMaxSlider);
        int maxBoundOfMaxSliderCoordinate = convertRangeToCoordinate(maxBoundOfMaxSlider);

        Color bgColor = getBackground();
        // Boundary areas are one shade darker than the track. When the component is disabled,
        // everything is darker still.
        Color boundaryColor = bgColor.darker();
        if (!isEnabled())
        {
            bgColor = bgColor.darker();
            boundaryColor = bgColor.darker().darker();
        }
        // Draw background;
        Graphics subGraphic = null;
        if (orientation == DualSlider.HORIZONTAL)
            subGraphic = g.create(10, 0, getWidth() - 20, getHeight());
        if (orientation == DualSlider.VERTICAL)
            subGraphic = g.create(0, 10, getWidth(), getHeight() - 20);
        subGraphic.setColor(bgColor);
        subGraphic.fill3DRect(0, 0, getSliderWidth() + 1, getSliderHeight() + 1, false);
        subGraphic.setColor(bgColor);
        subGraphic.fillRect(2, 2, getSliderWidth() - 3, getSliderHeight() - 3);

        // Draw the boundaries.
        subGraphic.setColor(boundaryColor);
        if (orientation == DualSlider.HORIZONTAL)
        { // area below the minimum bounds
            // Shades the part of each half that lies below the lower boundary of its slider: the
            // upper half for the minimum slider and the lower half for the maximum slider.
            subGraphic.fillRect(2, 2, minBoundOfMinSliderCoordinate, getSliderHeight() / 2);
            subGraphic.fillRect(2, getSliderHeight() / 2, minBoundOfMaxSliderCoordinate,
                getSliderHeight() / 2 - 2);
        } // HORIZONTAL

        if (orientation == DualSlider.VERTICAL)
        { // area below the minimum bounds
            // In vertical orientation, lower values lie further down, so the area below the
            // boundary runs from the boundary coordinate to the bottom.
            subGraphic.fillRect(2, minBoundOfMinSliderCoordinate, getSliderWidth() / 2,
                getSliderHeight() - minBoundOfMinSliderCoordinate - 2);
            subGraphic.fillRect(getSliderWidth() / 2 + 1, minBoundOfMaxSliderCoordinate,
                getSliderWidth() / 2 - 2, getSliderHeight() - minBoundOfMaxSliderCoordinate - 2);
        } // VERTICAL

        subGraphic.setColor(boundaryColor);
        if (orientation == DualSlider.HORIZONTAL)
        { // area above the maximum bounds
            subGraphic.fillRect(maxBoundOfMinSliderCoordinate + 1, 2,
                getSliderWidth() - maxBoundOfMinSliderCoordinate - 3, getSliderHeight() / 2 - 1);
            subGraphic.fillRect(maxBoundOfMaxSliderCoordinate + 1, getSliderHeight() / 2,
                getSliderWidth() - maxBoundOfMaxSliderCoordinate - 3, getSliderHeight() / 2 - 2);
        } // HORIZONTAL

        if (orientation == DualSlider.VERTICAL)
        { // area above the maximum bounds
            subGraphic.fillRect(2, 2, getSliderWidth() / 2 - 3, maxBoundOfMinSliderCoordinate - 1);
            subGraphic.fillRect(getSliderWidth() / 2, 2, getSliderWidth() / 2 - 2,
                maxBoundOfMaxSliderCoordinate - 1);
        } // VERTICAL

        // Draw the center bar
        subGraphic.setColor(bgColor.brighter());
        if (orientation == DualSlider.HORIZONTAL)
        {
            subGraphic.drawLine(2, getSliderHeight() / 2, getSliderWidth() - 2, getSliderHeight()
                / 2);
        } // HORIZONTAL
        if (orientation == DualSlider.VERTICAL)
        {
            subGraphic.drawLine(getSliderWidth() / 2, 2, getSliderWidth() / 2, getSliderHeight() - 2);
        } // VERTICAL

        subGraphic.setColor(bgColor.darker());
        if (orientation == DualSlider.HORIZONTAL)
        {
            subGraphic.drawLine(2, getSliderHeight() / 2 - 1, getSliderWidth() - 2,
                getSliderHeight() / 2 - 1);
        } // HORIZONTAL
        if (orientation == DualSlider.VERTICAL)
        {
            subGraphic.drawLine(getSliderWidth() / 2 - 1, 2, getSliderWidth() / 2 - 1,
                getSliderHeight() - 2);
        } // VERTICAL

        // Paints each slider.
        Graphics sliderGraphic = g.create();
        if (orientation == DualSlider.HORIZONTAL)
            sliderGraphic.translate(10, 0);
        if (orientation == DualSlider.VERTICAL)
            sliderGraphic.translate(0, 10);
        paintSlider(sliderGraphic, DualSlider.MIN_SLIDER);
        paintSlider(sliderGraphic, DualSlider.MAX_SLIDER);

        // paint the labels
        if (labelList != null && labelList.size() > 0)
        {
            if (orientation == DualSlider.HORIZONTAL)
            {
                // Labels are spread evenly across the whole component width. A list with only one
                // label uses the whole width.
                int labelWidth = getWidth() / Math.max(1, labelList.size() - 1);
                // we're going to create this in this manner:
                // < . . . . . . . . . . . . . . >
                Iterator iterator = labelList.iterator();
                JComponent aLabel;
                int idx = 0;
                while (iterator.hasNext())
                {
                    aLabel = (JComponent)iterator.next();
                    int x = 0;
                    // The first label is left aligned, the middle ones are centered on their
                    // positions, and the last label is right aligned, so no label is cut off at
                    // the edges.
                    if (idx == 0) x = idx * labelWidth;
                    if (idx > 0 && idx < labelList.size() - 1)
                        x = idx * labelWidth - aLabel.getWidth() / 2;
                    if (idx == labelList.size() - 1) x = idx * labelWidth - aLabel.getWidth();
                    int y = getSliderHeight() + 3;
                    Graphics labelGraphic = g.create(x, y, labelWidth, getHeight()
                        - getSliderHeight() - 3);
                    aLabel.paint(labelGraphic);
                    idx++;
                }
            } // HORIZONTAL

            if (orientation == DualSlider.VERTICAL)
            {
                int labelHeight = getHeight() / Math.max(1, labelList.size() - 1);
                // we're going to create this in this manner, but rotated by 90 degrees:
                // < . . . . . . . . . . . . . . >
                Iterator iterator = labelList.iterator();
                JComponent aLabel;
                int idx = 0;
                while (iterator.hasNext())
                {
                    aLabel = (JComponent)iterator.next();
                    int y = 0;
                    // In vertical orientation the first label is at the bottom and the last at the
                    // top, matching the inverted axis.
                    if (idx == 0) y = getHeight() - aLabel.getHeight() - 2;
                    if (idx > 0 && idx < labelList.size() - 1)
                        y = idx * labelHeight - aLabel.getHeight() / 2;
                    if (idx == labelList.size() - 1) y = 2;
                    int x = getSliderWidth() + 3;
                    Graphics labelGraphic = g.create(x, y, getWidth() - getSliderWidth() - 2,
                        labelHeight);
                    aLabel.paint(labelGraphic);
                    idx++;
                }
            } // VERTICAL

        } // if (labelList != null && labelList.size() > 0)

    } // paintComponent

    /**
     * Paint a slider.
     * 
     * @param whichSlider The slider to paint.
     */
    protected void paintSlider(int whichSlider)
    {
        // getGraphics() returns null if the component is not displayable, and the four-argument
        // overload then returns without painting.
        paintSlider(getGraphics(), whichSlider);
    } // paintSlider (whichSlider)

    /**
     * Fetches the value of the slider to <code>paintSlider</code>.
     * 
     * @param g Graphics
     * @param whichSlider DualSlider.MIN_SLIDER or DualSlider.MAX_SLIDER
     */
    protected void paintSlider(Graphics g, int whichSlider)
    {
        boolean hasFocus = whichSlider == whichSliderHasFocus;
        // -1 is only a placeholder; NO_SLIDER returns before it is used.
        int value = -1;
        if (whichSlider == DualSlider.MIN_SLIDER) value = minValue;
        if (whichSlider == DualSlider.MAX_SLIDER) value = maxValue;
        paintSlider(g, whichSlider, value, hasFocus);
    } // paintSlider ()

    /**
     * Fetches the graphics object to paint slider
     * 
     * @param whichSlider DualSlider.MIN_SLIDER or DualSlider.MAX_SLIDER
     */
    protected void paintSlider(int whichSlider, int value, boolean hasFocus)
    {
        paintSlider(getGraphics(), whichSlider, value, hasFocus);
    } // paintSlider ()

    /**
     * Paints the slider indicator
     * at the position defined by <code>value</code>.
     * Requires a <code>Graphics</code> context.
     * 
     * @param g graphics
     * @param whichSlider DualSlider.MIN_SLIDER or DualSlider.MAX_SLIDER
     * @param value the range value at which the slider is drawn
     * @param hasFocus true to draw the slider in the selection color
     */
    protected void paintSlider(Graphics g, int whichSlider, int value, boolean hasFocus)
    {
        if (g == null)
        {
            return;
        }

        if (whichSlider == DualSlider.NO_SLIDER) return;

        Color outlineColor = getForeground().brighter();
        // The focused slider is filled with the look and feel's menu selection color.
        Color fillColor = UIManager.getColor("MenuItem.selectionBackground"); //$NON-NLS-1$

        int position = convertRangeToCoordinate(value);

        if (whichSlider == DualSlider.MIN_SLIDER)
        {
            if (orientation == DualSlider.HORIZONTAL)
            {
                Graphics subGraphics = g.create();
                Rectangle arrowRect = downArrow.getBounds();
                // Centers the arrow on the value: the arrow is 15 pixels wide, so it starts 7
                // pixels to the left.
                int x = position - arrowRect.width / 2;
                int y = 3;
                subGraphics.translate(x, y);
                if (hasFocus)
                    subGraphics.setColor(fillColor);
                else
                    subGraphics.setColor(getBackground());
                subGraphics.fillPolygon(downArrow);
                subGraphics.setColor(subGraphics.getColor().brighter());
                subGraphics.drawLine(1, 1, arrowRect.width - 1, 1);
                subGraphics.drawLine(1, 1, 1, arrowRect.height / 2 + 1);
                subGraphics.setColor(outlineColor);
                subGraphics.drawPolygon(downArrow);

                subGraphics.translate(2, 2);

                if (hasFocus)
                    paintBumps(subGraphics, fillColor.brighter(), fillColor.darker(),
                        DualSlider.HORIZONTAL);
                else
                    paintBumps(subGraphics, getBackground().brighter(), Color.black,
                        DualSlider.HORIZONTAL);
                subGraphics.translate(-2, -2);
            } // HORIZONTAL

            if (orientation == DualSlider.VERTICAL)
            {
                Graphics subGraphics = g.create();
                Rectangle arrowRect = rightArrow.getBounds();
                int x = 3;
                // The arrow sits against the center bar on the minimum side, unless the half width
                // is too narrow, and then it sits at x = 3.
                if (arrowRect.width < getSliderWidth() / 2)
                    x = getSliderWidth() / 2 - arrowRect.width - 3;
                int y = position - arrowRect.height / 2;
                subGraphics.translate(x, y);
                if (hasFocus)
                    subGraphics.setColor(fillColor);
                else
                    subGraphics.setColor(getBackground());
                subGraphics.fillPolygon(rightArrow);
                subGraphics.setColor(subGraphics.getColor().brighter());
                subGraphics.drawLine(1, 1, arrowRect.width / 2 + 1, 1);
                subGraphics.drawLine(1, 1, 1, arrowRect.height - 1);
                subGraphics.setColor(outlineColor);
                subGraphics.drawPolygon(rightArrow);

                subGraphics.translate(2, 2);
                if (hasFocus)
                    paintBumps(subGraphics, fillColor.brighter(), fillColor.darker(),
                        DualSlider.VERTICAL);
                else
                    paintBumps(subGraphics, getBackground().brighter(), Color.black,
                        DualSlider.VERTICAL);
                subGraphics.translate(-2, -2);
            } // VERTICAL
        } // MIN_SLIDER

        if (whichSlider == DualSlider.MAX_SLIDER)
        {
            if (orientation == DualSlider.HORIZONTAL)
            {
                Graphics subGraphics = g.create();
                Rectangle arrowRect = upArrow.getBounds();
                int x = position - arrowRect.width / 2;
                // The maximum slider is drawn in the lower half, just below the center bar.
                int y = 1 + getSliderHeight() / 2;
                subGraphics.translate(x, y);
                if (hasFocus)
                    subGraphics.setColor(fillColor);
                else
                    subGraphics.setColor(getBackground());
                subGraphics.fillPolygon(upArrow);
                subGraphics.setColor(subGraphics.getColor().brighter());
                subGraphics.drawLine(1, arrowRect.height / 2 - 1, 1, arrowRect.height - 1);
                subGraphics.drawLine(arrowRect.width / 2, 1, 1, arrowRect.height / 2);
                subGraphics.setColor(outlineColor);
                subGraphics.drawPolygon(upArrow);

                subGraphics.translate(2, 8);
                if (hasFocus)
                    paintBumps(subGraphics, fillColor.brighter(), fillColor.darker(),
                        DualSlider.HORIZONTAL);
                else
                    paintBumps(subGraphics, getBackground().brighter(), Color.black,
                        DualSlider.HORIZONTAL);
                subGraphics.translate(-2, -8);
            } // HORIZONTAL

            if (orientation == DualSlider.VERTICAL)
            {
                Graphics subGraphics = g.create();
                Rectangle arrowRect = leftArrow.getBounds();
                int x = 3 + getSliderWidth() / 2;
                int y = position - arrowRect.height / 2;
                subGraphics.translate(x, y);
                if (hasFocus)
                    subGraphics.setColor(fillColor);
                else
                    subGraphics.setColor(getBackground());
                subGraphics.fillPolygon(leftArrow);
                subGraphics.setColor(subGraphics.getColor().brighter());
                subGraphics.drawLine(arrowRect.width / 2, 1, arrowRect.width - 1, 1);
                subGraphics.drawLine(arrowRect.width / 2, 1, 1, arrowRect.height / 2);
                subGraphics.setColor(outlineColor);
                subGraphics.drawPolygon(leftArrow);

                subGraphics.translate(7, 2);
                if (hasFocus)
                    paintBumps(subGraphics, fillColor.brighter(), fillColor.darker(),
                        DualSlider.HORIZONTAL);
                else
                    paintBumps(subGraphics, getBackground().brighter(), Color.black,
                        DualSlider.HORIZONTAL);
                subGraphics.translate(-7, -2);
            } // VERTICAL
        } // MAX_SLIDER

    } // paintSlider

    /**
     * Removes the ChangeListener from this instance of DualSlider.
     * A null listener or a listener that is not registered is ignored.
     * 
     * @param listener Identifies the listener to remove.
     * @see #addChangeListener
     */
    public void removeChangeListener(ChangeListener listener)
    { // remove the listener if it is registered
        if (listener == null) return;

        int index;
        index = changeListenerList.indexOf(listener);
        if (index > -1)
        {
            // The index is found outside the lock, so a change made at the same time by another
            // thread can shift which element is removed.
            synchronized (changeListenerList)
            {
                changeListenerList.removeElementAt(index);
            }
        }

    } // removeChangeListener

    /**
     * setEnabled implementation.
     * 
     * @see javax.swing.JComponent#setEnabled
     * 
     * @param b True to enable.
     */
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        // A disabled component shows neither slider as focused; focusGained restores the focus
        // only after it is enabled again.
        if (!b) whichSliderHasFocus = DualSlider.NO_SLIDER;
        repaint();
    } // setEnabled

    /**
     * Sets a vector of the labels for this DualSlider.
     * By default, this vector contains three labels, one each for:
     * <ul>
     * <li>the minimum value
     * <li>the maximum value
     * <li>and the midpoint of these
     * </ul>
     * A complete replacement is made to the vector.
     * Labels without a size are given their preferred size.
     * 
     * @param newList Vector of labels.
     * 
     * @see #getLabels
     */
    public void setLabels(Vector<JLabel> newList)
    {
        // The caller's vector is kept and not copied. Null, or an empty vector, turns the labels
        // off.
        labelList = newList;
        if (labelList != null && labelList.size() > 0)
        { // set all labels to preferred sizes
            Iterator iterator = labelList.iterator();
            JComponent label;
            Dimension dim;
            Dimension size;
            while (iterator.hasNext())
            {
                label = (JComponent)iterator.next();
                dim = label.getPreferredSize();
                size = label.getSize();
                // Only dimensions that are zero are filled in, so label sizes that were set on
                // purpose are kept.
                if (size.width == 0) size.width = dim.width;
                if (size.height == 0) size.height = dim.height;
                label.setSize(size);
            } // while
        } // if there's something there
        repaint();
    } // setLabels

    /**
     * Sets the minimum and maximum boundaries for each of the sliders.
     * <p>
     * The boundaries are constrained to the slider range.
     * Slider values outside the new boundaries are moved inside them,
     * and the change listeners are notified of those moves.
     * 
     * @param newMinBoundOfMinSlider The new minimum boundary for the minimum slider.
     * @param newMaxBoundOfMinSlider The new maximum boundary for the minimum slider.
     * @param newMinBoundOfMaxSlider The new minimum boundary for the maximum slider.
     * @param newMaxBoundOfMaxSlider The new maximum boundary for the maximum slider.
     * @throws IllegalArgumentException
     *             <br>if newMaxBoundOfMaxSlider < newMinBoundOfMaxSlider
     *             <br>or newMaxBoundOfMinSlider < newMinBoundOfMinSlider
     *             <br>or newMinBoundOfMinSlider > newMaxBoundOfMaxSlider
     * 
     * @see #getMaxBoundOfMaxSlider
     * @see #getMaxBoundOfMinSlider
     * @see #getMinBoundOfMaxSlider
     * @see #getMinBoundOfMinSlider
     */
    public void setMinMaxBounds(int newMinBoundOfMinSlider, int newMaxBoundOfMinSlider,
        int newMinBoundOfMaxSlider, int newMaxBoundOfMaxSlider)
    {
        // ERROR CHECKING
        if (newMaxBoundOfMaxSlider < newMinBoundOfMaxSlider) // allow only max >= min.
        {
            throw new IllegalArgumentException(rbh.getText("max_min_max")); //$NON-NLS-1$
        }

        // This test is the same condition as the one above, so it can never throw.
        if (newMinBoundOfMaxSlider > newMaxBoundOfMaxSlider)
        {
            throw new IllegalArgumentException(rbh.getText("min_max_max")); //$NON-NLS-1$
        }

        if (newMaxBoundOfMinSlider < newMinBoundOfMinSlider)
        {
            throw new IllegalArgumentException(rbh.getText("max_min_min")); //$NON-NLS-1$
        }

        if (newMinBoundOfMinSlider > newMaxBoundOfMinSlider)
        {
            throw new IllegalArgumentException(rbh.getText("min_max_min")); //$NON-NLS-1$
        }

        // The boundaries of the two sliders may overlap, but the minimum slider cannot start above
        // the highest position of the maximum slider.
        if (newMinBoundOfMinSlider > newMaxBoundOfMaxSlider)
        {
            throw new IllegalArgumentException(rbh.getText("min_min_max")); //$NON-NLS-1$
        }

        minBoundOfMinSlider = newMinBoundOfMinSlider;
        maxBoundOfMinSlider = newMaxBoundOfMinSlider;
        minBoundOfMaxSlider = newMinBoundOfMaxSlider;
        maxBoundOfMaxSlider = newMaxBoundOfMaxSlider;

        // constrain bounds to ranges
        if (minBoundOfMinSlider < minRange) minBoundOfMinSlider = minRange;
        if (minBoundOfMaxSlider < minRange) minBoundOfMaxSlider = minRange;
        if (maxBoundOfMinSlider > maxRange) maxBoundOfMinSlider = maxRange;
        if (maxBoundOfMaxSlider > maxRange) maxBoundOfMaxSlider = maxRange;

        // constrain values to bounds
        if (minValue < minBoundOfMinSlider) { // bypass setValue
            minValue = minBoundOfMinSlider;
            notifyChangeListeners(DualSlider.MIN_SLIDER);
        }
        if (minValue > maxBoundOfMinSlider) { // bypass setValue
            minValue = maxBoundOfMinSlider;
            notifyChangeListeners(DualSlider.MIN_SLIDER);
        }

        // The maximum slider is first moved without comparing it to minValue; the check below
        // then keeps maxValue from staying below minValue.
        if (maxValue < minBoundOfMaxSlider) {
            maxValue = minBoundOfMaxSlider;
            notifyChangeListeners(DualSlider.MAX_SLIDER);
        }
        if (maxValue > maxBoundOfMaxSlider)
        {
            maxValue = maxBoundOfMaxSlider;
            notifyChangeListeners(DualSlider.MAX_SLIDER);
        }
        if (maxValue < minValue)
        {
            minValue = Math.max(maxValue, minBoundOfMinSlider);
            notifyChangeListeners(DualSlider.MIN_SLIDER);
            if (maxValue < minValue)
            {
                maxValue = minValue;
                notifyChangeListeners(DualSlider.MAX_SLIDER);
            }
        }

        repaint();

    } // setMinMaxBounds

    /**
     * Sets the value for the maximum slider.
     * The value is clipped to the slider's boundaries
     * and is never lower than the minimum value.
     * The change listeners are not notified.
     * 
     * @see #getMaxValue
     * @see #getMaxBoundOfMaxSlider
     * @see #setMinMaxBounds
     * 
     * @param value The value for the maximum slider.
     * 
     */
    public void setMaxValue(int value)
    {
        int localValue = value;
        // The value is clipped to the boundaries first and the minimum value last, so maxValue
        // never goes below minValue here.
        if (localValue > maxBoundOfMaxSlider) localValue = maxBoundOfMaxSlider;
        if (localValue < minBoundOfMaxSlider) localValue = minBoundOfMaxSlider;
        if (localValue < minValue) localValue = minValue;
        // Unlike the mouse and key paths, this setter never notifies listeners.
        if (localValue != maxValue)
        {
            maxValue = localValue;
            repaint();
        }
    } // setMaxValue

    /**
     * Sets the value for the minimum slider.
     * The value is clipped to the slider's boundaries
     * and is never higher than the maximum value.
     * The change listeners are not notified.
     * 
     * @see #getMinValue
     * @see #getMinBoundOfMinSlider
     * @see #setMinMaxBounds
     * 
     * @param value The value for the minimum slider.
     */
    public void setMinValue(int value)
    {
        int localValue = value;
        // The value is clipped to the boundaries first and the maximum value last, so minValue
        // never goes above maxValue here.
        if (localValue < minBoundOfMinSlider) localValue = minBoundOfMinSlider;
        if (localValue > maxBoundOfMinSlider) localValue = maxBoundOfMinSlider;
        if (localValue > maxValue) localValue = maxValue;
        if (localValue != minValue)
        {
            minValue = localValue;
            repaint();
        }
    } // setMinValue

    /**
     * Passes the focus to a particular slider.
     * 
     * @param whichSlider The slider to give focus to.
     * @param repaint True to repaint the DualSlider when the focus changes.
     * 
     * @see KeyboardFocusManager
     * @see FocusManager
     * 
     */
    protected void setSliderFocus(int whichSlider, boolean repaint)
    {
        // Repaint is skipped when the focus does not change.
        if (whichSlider == whichSliderHasFocus) return;
        if (repaint)
        {
            whichSliderHasFocus = whichSlider;
            repaint();
        }
        else
            whichSliderHasFocus = whichSlider;
    } // setSliderFocus

    /**
     * Passes the focus to the slider that had it last,
     * if the DualSlider is enabled.
     * 
     * @see JComponent#requestFocus
     * @see KeyboardFocusManager
     * @see FocusManager
     */
    public void focusGained(FocusEvent ev)
    {
        if (!isEnabled()) return;
        // Restores the slider that had the focus last, which is the minimum slider at first, or
        // the one remembered by focusLost or mousePressed.
        whichSliderHasFocus = whichSliderHadFocus;
        repaint();
    } // focusGained

    /**
     * Remembers which slider had the focus
     * and removes the focus from both sliders.
     * 
     * @see JComponent#requestFocus
     * @see KeyboardFocusManager
     * @see FocusManager
     */
    public void focusLost(FocusEvent ev)
    {
        // The value has to be saved before it is cleared to NO_SLIDER, or focusGained would
        // restore no slider at all.
        whichSliderHadFocus = whichSliderHasFocus;
        setSliderFocus(DualSlider.NO_SLIDER, true);
    } // focusLost

} // DualSlider
