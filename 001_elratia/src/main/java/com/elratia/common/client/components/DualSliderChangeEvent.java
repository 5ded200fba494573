/*
 * Change event carrying an int that names which slider changed, MIN_SLIDER or MAX_SLIDER; the
 * constructor stores whatever int it is given.
 */
package com.elratia.common.client.components;

import javax.swing.event.ChangeEvent;

public class DualSliderChangeEvent extends ChangeEvent {

	public static final int MIN_SLIDER = 1;
	public static final int MAX_SLIDER = 2;
	private int whichSlider;

	public DualSliderChangeEvent(Object source, int whichSlider) {
		super(source);
		this.whichSlider = whichSlider;
	}

	public int getWhichSliderChanged() {
		return this.whichSlider;
	}
}
