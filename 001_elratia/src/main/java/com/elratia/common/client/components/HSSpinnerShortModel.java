/*
 * A SpinnerNumberModel for short values that enforces its own limits, kept in spinMin and spinMax,
 * by clamping what getNextValue and getPreviousValue return. The superclass bounds are set to the
 * full short range. setMinimum and setMaximum calls that pass a Number are redirected to the
 * clamping limits instead of the superclass bounds.
 */
package com.elratia.common.client.components;

import javax.swing.SpinnerNumberModel;

public class HSSpinnerShortModel extends SpinnerNumberModel {

	/**
	 * These limits are the effective range, checked on each step; the constructors set the
	 * superclass minimum and maximum to Short.MIN_VALUE and Short.MAX_VALUE instead.
	 */
	Short spinMin=null, spinMax=null;
	short short_zero=0;
	
	public HSSpinnerShortModel() {
		
		Short min = new Short( Short.MIN_VALUE );
		Short zero = new Short( short_zero );
		Short max = new Short( Short.MAX_VALUE );
		this.spinMin = zero;
		this.spinMax = max;		
		// Starts at 0 with limits 0 to 32767; super.setMinimum and super.setMaximum are called
		// directly so they set the superclass bounds rather than passing through the overrides
		// below into spinMin and spinMax.
		super.setValue(this.spinMin );	
		super.setMinimum( min );
		super.setMaximum( max );
		
	}
	
	public HSSpinnerShortModel( short value, short minimum, short maximum, short stepSize ) {
		
		Short val = new Short( value );
		super.setValue(val);
		Short setSize = new Short( stepSize );
		super.setStepSize( setSize );
		super.setMinimum( new Short( Short.MIN_VALUE ) );
		super.setMaximum( new Short( Short.MAX_VALUE ) );
		this.spinMin = new Short( minimum );
		this.spinMax = new Short( maximum );
		
	}
	
	public void setValue( short value ) {
		
		super.setValue( new Short(value) );
		
	}
	
	@Override
	public void setMinimum( Comparable min ) {
		
		// A Number is narrowed with shortValue, so 40000 becomes -25536; any other Comparable goes
		// to the superclass bound.
		if( min instanceof Number ) {
			
			Number number = (Number)min;
			this.setSpinnerMinimum( number.shortValue() );
			
		} else {
			
			super.setMinimum( min );
			
		}
		
	}
	
	@Override
	public void setMaximum( Comparable max ) {
		
		if( max instanceof Number ) {
			
			Number number = (Number)max;
			this.setSpinnerMaximum( number.shortValue() );
			
		} else {
			
			super.setMaximum( max );
			
		}
		
	}
	
	@Override
	public Object getNextValue() {
		
		Number next = (Number)super.getNextValue();	
		// Example: spinMax 10, value 10, step 1; the superclass gives 11 and 10 is returned, so
		// the spinner stays at its limit.
		if( next.intValue() > this.spinMax.intValue() ) {
			
			return this.spinMax;
			
		} else if( next.intValue() < this.spinMin.intValue() ) { 
		
			return this.spinMin;			
			
		} else {
			
			return next;
			
		}
	
	}

	@Override
	public Object getPreviousValue() {
			
		Number previous = (Number)super.getPreviousValue();		
		if( previous.intValue() < this.spinMin.intValue()) {
			
			return this.spinMin;
			
		} else if( previous.intValue() > this.spinMax.intValue() ) { 
			
			return this.spinMax;
			
		} else {
			
			return previous;
			
		}
				
	}	
		
	public void setSpinnerMinimum( short minimum ) {
		
		this.spinMin = new Short( minimum );
		
	}
	
	public int getSpinnerMinimum() {
		
		return this.spinMin.intValue();	
		
	}
	
	public void setSpinnerMaximum( short maximum ) {
		
		this.spinMax = new Short( maximum );
		
	}
	
	public int getSpinnerMaximum() {
		
		return this.spinMax.intValue();
		
	}
	
}
