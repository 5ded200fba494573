/*
 * Slider UI built on Metal's slider that replaces the Metal track with a rounded, bevelled track.
 * Ticks and focus are drawn in Alloy colors. installDefaults reads the colors and a thumb offset
 * from UIManager, and the paint methods use them. One static RolloverObserver is added as a mouse
 * listener to each installed slider and records the single component under the mouse, which
 * isRolloverComponent reports. The thumb size is fixed for each orientation.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.CommonPlafUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalSliderUI;

public class AlloySliderUI extends MetalSliderUI {

	/**
	 * Shared by every AlloySliderUI instance, so all sliders report into one observer.
	 */
	private static final RolloverObserver rolloverObserver = new RolloverObserver();

	private Color borderColor;
	private Color highlightColor;
	private Color shadowColor;
	private Color disabledBorderColor;
	private Color filledBackground;
	/**
	 * UIManager.getInt gives 0 when the key holds no Integer; paintTrack subtracts this value from
	 * the centered track position.
	 */
	private int thumbOffset;

	/**
	 * Width by height; the vertical size swaps the two values.
	 */
	private static final Dimension horizontalThumbSize = new Dimension(13, 16);
	private static final Dimension verticalThumbSize = new Dimension(16, 13);

	public static ComponentUI createUI(JComponent c) {
		return new AlloySliderUI();
	}
    
	public void installDefaults(JSlider c) {
		super.installDefaults(c);
		highlightColor = UIManager.getColor("Slider.highlight");
		shadowColor = UIManager.getColor("Slider.shadow");
		borderColor = UIManager.getColor("Slider.borderColor");
		disabledBorderColor = UIManager.getColor("Slider.borderDisabledColor");
		filledBackground = UIManager.getColor("Slider.filledBackground");
		thumbOffset = UIManager.getInt("Slider.thumbOffset");
	}

	public void installListeners(JSlider slider) {
		// The observer is added before the Metal listeners, and uninstallListeners removes it
		// again.
		rolloverObserver.registerComponent(slider);
		super.installListeners(slider);
	}

	public void uninstallListeners(JSlider slider) { 
		rolloverObserver.unregisterComponent(slider);
		super.uninstallListeners(slider);
	}

	public void paintFocus(Graphics g) {
		// focusRect is computed by the inherited layout code; only the drawing style changes here.
		AlloyUtils.draw3PixelRoundedRectangle(g, getFocusColor(), focusRect.x, focusRect.y, focusRect.width, focusRect.height);
	}

	// paints the track with rounded bevels instead of the metal track
	public void paintTrack(Graphics g) {
		boolean leftToRight = CommonPlafUtilities.isLeftToRight(slider);

		// Translate because graphics doesn't start at (0,0)                
		g.translate(trackRect.x, trackRect.y);

		// These are track-local coordinates; rightx and bottomy hold the width and height of the
		// track box, not edge positions. For example, a horizontal track with height 20, track
		// width 7 and offset 0 gives topy (20-7+1)/2 = 7.
		int leftx = 0, topy = 0, rightx, bottomy;
		if(slider.getOrientation() == JSlider.HORIZONTAL) {
			topy = (trackRect.height - getTrackWidth() + 1)/2 - thumbOffset; 
			rightx = trackRect.width;
			bottomy = getTrackWidth();
		} 
		else {
			if(leftToRight) {
				leftx = (trackRect.width - getTrackWidth() + 1)/2 - thumbOffset; 
			}
			else {
				// A right-to-left vertical slider places the track at the thumb overhang instead
				// of centering it.
				leftx = getThumbOverhang(); 
			}
			rightx = getTrackWidth();
			bottomy = trackRect.height;
		}

		if(slider.isEnabled()) {
			// The two bevels are offset by one pixel, so shadow and highlight surround the border
			// rectangle, which is drawn last and inset by one.
			AlloyUtils.draw2PixelRoundedTopLeftBevel(g, shadowColor, leftx, topy, rightx-1, bottomy-1);
			AlloyUtils.draw2PixelRoundedBottomRightBevel(g, highlightColor, leftx+1, topy+1, rightx-1, bottomy-1);
			AlloyUtils.draw2PixelRoundedRectangle(g, borderColor, leftx+1, topy+1, rightx-2, bottomy-2);
		} 
		else {
			AlloyUtils.draw2PixelRoundedRectangle(g, disabledBorderColor, leftx+1, topy+1, rightx-2, bottomy-2);
		}

		// filledSlider is the inherited flag; when set, the part of the track between the thumb
		// and one end is filled with filledBackground.
		if(filledSlider) {
			int middleOfThumb;
			int fillTopY;
			int fillLeftX;
			int fillBottomY;
			int fillRightX;

			if(slider.getOrientation() == JSlider.HORIZONTAL) {

				fillLeftX = leftx + 2;

				// The thumb center is converted to track-local coordinates; thumbRect.x 50,
				// trackRect.x 10 and width 13 give 40 + 6 = 46.
				middleOfThumb = thumbRect.x - trackRect.x + (thumbRect.width / 2);

				// bottom and top of fill rectangle is 2-pixel margin from edge of track
				fillTopY = topy + 2;
				fillBottomY = topy + bottomy - 2;

				// right side for horizontal sliders is 2-pixel margin from right edge
				if(drawInverted()) { 
					// When inverted, the fill runs from the thumb to the right margin; otherwise
					// it runs from the left margin to the thumb.
					fillLeftX = middleOfThumb;
					fillRightX = rightx - 2;
				}
				else {
					fillRightX = middleOfThumb;
				}
			}    
			else {
				// left and right of fill rectangle is 2-pixel margin from edge of track
				fillLeftX = leftx + 2;
				fillRightX = leftx + rightx - 2;

				middleOfThumb = thumbRect.y - trackRect.y + (thumbRect.height / 2);
				if(drawInverted()) { 
					fillTopY = topy + 2;
					fillBottomY = middleOfThumb;
				}
				else {
					// When not inverted, the fill runs from the thumb down to the bottom margin;
					// when inverted, it runs from the top margin to the thumb.
					fillTopY = middleOfThumb;
					fillBottomY = topy + bottomy - 2;
				}
			}

			g.setColor(filledBackground);
			g.fillRect(fillLeftX, fillTopY, fillRightX - fillLeftX, fillBottomY  - fillTopY);
		}

		// Translate back to initial values.
		g.translate(-trackRect.x, -trackRect.y);
	}

	protected void paintMinorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
		if(slider.isEnabled()) {
			// Minor ticks are half the major length, rounded up: a tickLength of 8 gives 4, and 7
			// also gives 4.
			AlloyUtils.fillRect(g, borderColor, x, TICK_BUFFER, 1, (tickLength+1) / 2);
		} 
		else {
			AlloyUtils.fillRect(g, disabledBorderColor, x, TICK_BUFFER, 1, (tickLength+1) / 2);
		}
	}

	protected void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
		if(slider.isEnabled()) {
			AlloyUtils.fillRect(g, borderColor, x, TICK_BUFFER, 1, tickLength);
		} 
		else {
			AlloyUtils.fillRect(g, disabledBorderColor, x, TICK_BUFFER, 1, tickLength);
		}
	}

	/**
	 * @see #paintMajorTickForHorizSlider
	 */
	protected void paintMinorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
		g.setColor(slider.isEnabled() ? borderColor : disabledBorderColor);
		if (CommonPlafUtilities.isLeftToRight(slider)) {
			// Right-to-left vertical ticks start at x 0 instead of TICK_BUFFER.
			g.fillRect(TICK_BUFFER, y, (tickLength+1) / 2, 1);
		} 
		else {
			g.fillRect( 0, y, (tickLength+1) / 2, 1);
		}
	}

	/**
	 * @see #paintMajorTickForHorizSlider
	 */
	protected void paintMajorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
		g.setColor(slider.isEnabled() ? borderColor : disabledBorderColor);
		if (CommonPlafUtilities.isLeftToRight(slider)) { 
			g.fillRect(TICK_BUFFER, y, tickLength, 1);
		} 
		else { 
			g.fillRect( 0, y, tickLength, 1);
		}
	}

	protected void paintHorizontalLabel(Graphics g, int labelCenter, Component label) {
		// Keeps each label's enabled state matching the slider so labels draw as disabled with it;
		// setEnabled is called only when the two differ.
		if(label.isEnabled() != slider.isEnabled())
			label.setEnabled(slider.isEnabled());

		super.paintHorizontalLabel(g, labelCenter, label);
	}

	protected void paintVerticalLabel(Graphics g, int labelCenter, Component label) {
		if(label.isEnabled() != slider.isEnabled())
			label.setEnabled(slider.isEnabled());

		super.paintVerticalLabel(g, labelCenter, label);
	}

	protected Dimension getThumbSize() {
		if(slider.getOrientation() == JSlider.VERTICAL)
			return verticalThumbSize;
		else
			return horizontalThumbSize;
	}

	public static boolean isRolloverComponent(Component comp) {
		return rolloverObserver.isRolloverComponent(comp);
	}


	private static class RolloverObserver extends MouseAdapter {

		/**
		 * Static, so one component is tracked across all sliders; isRolloverComponent is true for
		 * at most one component at a time.
		 */
		private static Component rolloverComponent = null;
        
		public boolean isRolloverComponent(Component comp) {
			if(comp == rolloverComponent)
				return true;
			else
				return false;
		}

		public void registerComponent(Component comp) {
			comp.addMouseListener(this);
		}

		public void unregisterComponent(Component comp) {
			comp.removeMouseListener(this);
		}

		/**
		 * Entering a new component records it and repaints it so it can draw its rollover look;
		 * entering the recorded one again does nothing.
		 */
		public void mouseEntered(MouseEvent e) {
			if(e.getComponent() == rolloverComponent)
				return;
			else {
				rolloverComponent = e.getComponent();
				rolloverComponent.repaint();
			}        
		}

		/**
		 * Only an exit from the recorded component clears it, so a late exit from another slider
		 * cannot clear a newer rollover.
		 */
		public void mouseExited(MouseEvent e) {
			if(e.getComponent() != rolloverComponent)
				return;
			else {
				rolloverComponent = null;
				e.getComponent().repaint();
			}        
		}
	}
}
