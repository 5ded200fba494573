/*
 * Builds a button icon lazily from PNG resources, then paints one of several prerendered images to
 * match the button's state. On the first paint it reads four colors from UIManager, using fixed
 * colors when a key is missing. It tints the resource images with those colors and layers them
 * into seven ARGB images of the given width and height. paintIcon then picks one image from the
 * AbstractButton's model (enabled, selected, pressed) and draws the rollover image on top when the
 * model reports rollover. Resources are looked up as pathPrefix plus a file name, relative to this
 * class.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.graphics.AdaptiveIconImageFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * This icon is used as foundation for all kinds of selectable icon.
 */
public class AlloySelectableIcon implements Icon, UIResource, Serializable {

	/**
	 * These stay null until the first paint runs init; initColors fills them from UIManager or
	 * from the fixed fallbacks.
	 */
	private Color borderColor;
	private Color borderDisabledColor;
	private Color selectColor;
	private Color rolloverColor;
    
    /**
     * Composites of width by height, each built once in initIcon; paintIcon draws one of the first
     * six, plus rolloverImage when rollover is set.
     */
    private Image standardImage;
    private Image standardPressedImage; 
    private Image selectedImage;
    private Image selectedPressedImage;
    private Image disabledImage;
    private Image disabledSelectedImage;
    private Image rolloverImage;
    
	private final int width;
	private final int height;
	private final String pathPrefix;
	private final String componentName;
	/**
	 * Set only after both init steps finish; the check inside the synchronized init lets a second
	 * caller that passed the unlocked check in paintIcon return without rebuilding the images.
	 */
	private boolean isInitialized;
    
	/**
	 * This constructor takes the resource path, the component name, the height
	 * and the width of the icon.
	 * <p>
	 * The resource path contains following items:
	 * <ul>
	 *   <li><code>Background.png</code>
	 *   <li><code>BackgroundPressed.png</code>
	 *   <li><code>Border.png</code>
	 *   <li><code>Rollover.png</code>
	 *   <li><code>Selection.png</code>
	 *   <li><code>SelectionPressed.png</code>
	 *   <li><code>SelectionDisabled.png</code>
	 * </ul>
	 * 
	 * @param pathPrefix
	 * @param componentName
	 */
	public AlloySelectableIcon(String pathPrefix, String componentName, int height, int width) {
        // Nothing is loaded here; colors and images are fetched on first paint, so UIManager
        // values set between construction and first paint are used.
        isInitialized = false;
		this.pathPrefix = pathPrefix;
		this.componentName = componentName;
		this.width = width;
        this.height = height;
    }
    
    
	/**
	 * Colors must be resolved before initIcon, because each image filter there is created from one
	 * of them.
	 */
	private synchronized void init() {
        if(isInitialized) return; 
        
        initColors();
        initIcon();
        
        isInitialized = true;
    }
    
    
    private void initColors() {
    	// Each key is the component name plus a suffix; for example, a component name of Foo reads
    	// Foo.iconBorderColor.
    	borderColor 			= UIManager.getColor(componentName + ".iconBorderColor");
    	borderDisabledColor		= UIManager.getColor(componentName + ".iconBorderDisabledColor");
    	selectColor				= UIManager.getColor(componentName + ".select");
    	rolloverColor			= UIManager.getColor(componentName + ".rolloverIndicator");

    	// use defaults if necessary
		if(borderColor == null)
			borderColor = Color.darkGray;
		if(borderDisabledColor == null)
			borderDisabledColor = Color.gray;
		if(selectColor == null)
			selectColor = Color.darkGray;
		if(rolloverColor == null)
			rolloverColor = Color.yellow;		
    }

 
    /**
     * This method creates all necessary images by importing them from the jar
     * and colorizing them if necessary or by creating a BufferedImage to draw on.
     */
    private void initIcon() {
        AdaptiveIconImageFilter filter;
    	Icon rollover;
        Icon background;
        Icon backgroundPressed; 
		Image border;
        Icon borderIcon;
        Icon selection;
        Icon selectionPressed;
        Icon selectionDisabled;
        Icon borderDisabled;
        Graphics g;
        
        // Each filter is built from one color; the selectColor filter is reused for both selection
        // images, and the borderDisabledColor filter tints both SelectionDisabled.png and the
        // border.
        filter = new AdaptiveIconImageFilter(rolloverColor);
        rollover = new ImageIcon(filter.createFilteredImage(createImage("Rollover.png")));
    
        background = new ImageIcon(createImage("Background.png"));
        backgroundPressed = new ImageIcon(createImage("BackgroundPressed.png"));

        // The border resource is loaded once and filtered twice: with borderColor for enabled
        // states and with borderDisabledColor for disabled ones.
        border = createImage("Border.png");
        filter = new AdaptiveIconImageFilter(borderColor);
		borderIcon = new ImageIcon(filter.createFilteredImage(border));
		
		filter = new AdaptiveIconImageFilter(selectColor);
		selection = new ImageIcon(filter.createFilteredImage(createImage("Selection.png")));
		selectionPressed = new ImageIcon(filter.createFilteredImage(createImage("SelectionPressed.png")));
		
		filter = new AdaptiveIconImageFilter(borderDisabledColor);
		selectionDisabled = new ImageIcon(filter.createFilteredImage(createImage("SelectionDisabled.png")));
		borderDisabled = new ImageIcon(filter.createFilteredImage(border));

        // Every image is exactly width by height and resources are painted at 0,0, so any part of
        // a resource beyond that size is cut off.
        rolloverImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        rollover.paintIcon(null, rolloverImage.getGraphics(), 0, 0);

		// standard
        standardImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		g = standardImage.getGraphics();
		background.paintIcon(null, g, 0, 0);
        borderIcon.paintIcon(null, g, 0, 0);

		// standard pressed
        standardPressedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		g = standardPressedImage.getGraphics();
		backgroundPressed.paintIcon(null, g, 0, 0);
        borderIcon.paintIcon(null, g, 0, 0);

		// selected
        selectedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		g = selectedImage.getGraphics();
		background.paintIcon(null, g, 0, 0);
        borderIcon.paintIcon(null, g, 0, 0);
		selection.paintIcon(null, g, 0, 0);

		// selected pressed
        selectedPressedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		g = selectedPressedImage.getGraphics();
		backgroundPressed.paintIcon(null, g, 0, 0);
        borderIcon.paintIcon(null, g, 0, 0);
		selectionPressed.paintIcon(null, g, 0, 0);

		// disabled
        disabledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        // Disabled images have no background layer, only the tinted border and, when selected, the
        // tinted selection mark.
        borderDisabled.paintIcon(null, disabledImage.getGraphics(), 0, 0);

		// disabled selected
        disabledSelectedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
		g = disabledSelectedImage.getGraphics();
		borderDisabled.paintIcon(null, g, 0, 0);
		selectionDisabled.paintIcon(null, g, 0, 0);        
    }
    
    
	/**
	 * Convenience method for loading an Image by name.
	 * 
	 * @param name
	 * @return
	 */
	private Image createImage(String name) {
		// getResource resolves the name relative to this class's package unless pathPrefix starts
		// with a slash.
		return new ImageIcon(AlloySelectableIcon.class.getResource(pathPrefix + name)).getImage();
	}
    
 /* ====================================================================== */
 /* Icon implementation                                                    */
 /* ====================================================================== */

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The clip test comes first, so icons outside the repaint area skip both initialization
		// and drawing.
		if(!g.hitClip(x, y, width, height))
			return;
            
        if(!isInitialized)
        	init();
        
        // Only an AbstractButton supplies the ButtonModel used to choose a state; any other
        // component gets nothing painted.
        if(!(c instanceof AbstractButton))
        	return;
            
        ButtonModel buttonModel = ((AbstractButton)c).getModel();
        boolean isSelected = buttonModel.isSelected();
        // Disabled takes precedence: a disabled button never shows the pressed or rollover images,
        // even if the model still reports those states.
        if(!buttonModel.isEnabled()) {
        	//
        	// disabled
        	//

            if(isSelected)
            	g.drawImage(disabledSelectedImage, x, y, null);
            else 
            	g.drawImage(disabledImage, x, y, null);
            
            return;
        }

		//
		// enabled
		//
        boolean isPressed = buttonModel.isPressed();
        boolean isRollover = buttonModel.isRollover();
        
        // For example, selected and pressed gives selectedPressedImage, while neither selected nor
        // pressed gives standardImage.
        if(isSelected) {
        	if(isPressed)
        		g.drawImage(selectedPressedImage, x, y, null);
        	else
        		g.drawImage(selectedImage, x, y, null);
        }
        else {
			if(isPressed)
				g.drawImage(standardPressedImage, x, y, null);
			else
				g.drawImage(standardImage, x, y, null);
        }
            
        // Rollover is layered over whichever enabled image was drawn; a selected, pressed,
        // rolled-over button shows selectedPressedImage with rolloverImage on top.
        if(isRollover)
            g.drawImage(rolloverImage, x, y, null);
    }


	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}    
}
