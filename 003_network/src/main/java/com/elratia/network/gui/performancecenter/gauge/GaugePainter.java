package com.elratia.network.gui.performancecenter.gauge;

import com.elratia.network.gui.performancecenter.PerformanceCenterFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a half-circle dial from 0 to 100 with coloured threshold bands, a needle and a reading
 * label, sized from one diameter.
 */
public class GaugePainter {

	//=================================================
	/**
	 *  Constant
	 */
	//=================================================
	private static final int ANGLE_START = 0;
	private static final int ANGLE_END = 180;
	/**
	 * The scale starts 5 degrees in from the horizontal, and each of the 10 segments spans 17
	 * degrees, so 0..100 covers 170 degrees.
	 */
	private static final double ANGLE_100 = 5.0d;
	private static final double ANGLE_INCREMENT = 17.0d;
	private static final int NUMBER_OF_ANGLES = 10;
	private static final int MINIMUM_DIAMETER = 300;
	private static final int COMPONENT_MARGIN = 2;

	//=================================================
	/**
	 *  color
	 */
	//=================================================
	private static final Color GAUGE_BORDER_COLOR = new Color(184,184,184); //#b8b8b8 border around the circle
	
	private static final Color DIAL_BACKGROUND_COLOR1 = new Color(43,43,43);
	private static final Color DIAL_BACKGROUND_COLOR2 = new Color(40,40,40);
	private static final Color DIAL_BACKGROUND_COLOR = Color.BLACK;
	
	private static final Color DIAL_NUMBER_TEXT_COLOR = new Color(222,222,222); // #dedede
	
	private static final Color READING_TEXT_COLOR = new Color(232,232,232); // #e8e8e8
	
	private static final Color TICK_MARK_COLOR = new Color(248,248,248); //#f8f8f8
	
	private static final Color NEEDLE_COLOR = new Color(255,255,89);//#ffff59	
	private static final Color NEEDLE_DARKER_COLOR = NEEDLE_COLOR.darker();
	
	private static final Color NEEDLE_LOCUS_LIGHTER_COLOR = new Color(184,184,184); //#b8b8b8
	private static final Color NEEDLE_LOCUS_DARKER_COLOR = new Color(159,159,159); //#9f9f9f
	
	private static final Color NEEDLE_LOCUS_SHADOW_COLOR1 = new Color(0.0f, 0.0f, 0.0f, 0.70f);
	private static final Color NEELDE_LOCUS_SHADOW_COLOR2 = new Color(0.0f, 0.0f, 0.0f, 0.0f);
	
	private static final Color OK_COLOR = new Color(115,204,84); //#73cc54;
	private static final Color INFORMATIONAL_COLOR = new Color(86,150,199); // #5696c7;
	private static final Color WARNING_COLOR = new Color(247,229,66);//#f7e542;
	private static final Color ATTENTION_COLOR = new Color(255,101,85);//#ff6555;
	 
	private static final Color COLOR_BAND_DARK_BORDER_COLOR = new Color(30,30,30); //#1e1e1e
	
	private static final Color REFLECTION_PERIMETER_COLOR = new Color(1.0f, 1.0f, 1.0f, 0.0f); 
	private static final Color REFLECTION_CENTER_COLOR = new Color(0.9f, 0.9f, 0.9f, 0.30f);

	//=================================================
	/**
	 *  threshold
	 */
	//=================================================
	private static final int MIN_THRESHOLD = 0;
	private static final int MAX_THRESHOLD = 100;
	
	private static final String NO_DATA = "---";
	
	
	//=================================================
	/**
	 *  fields
	 */
	//=================================================
	
	private int gaugeDiameter;
	
	private int attentionThreshold;
    
    private int warningThreshold;
    
    private int informationalThreshold;
	
    private int reading;

	//=================================================
	/**
	 *  Public Methods
	 */
	//=================================================

	public void render(Graphics2D g) {
		
		// to support the font SIZE.
		Font font = g.getFont();
		
		//====================================
		// Compute main locus geometry.
		//====================================
		
		//component background
		g.setColor(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);
		// Height adds diameter/15 for the strip under the half circle that holds the needle hub.
		g.fillRect(0, 0, gaugeDiameter + (COMPONENT_MARGIN * 2), gaugeDiameter + (COMPONENT_MARGIN * 2) + (gaugeDiameter/15)); 

		// turn on antialiasing on
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
	    
	    //
		// Arc2D::Double(double x, double y, double w, double h, double start, double extent, int type) 
	    // The x,y coordinates of the upper-left corner of the arc.
	    //
	    g.setColor(GAUGE_BORDER_COLOR);
		// Starts at -1 and spans 182 degrees so the border shows a degree past each end of the
		// dial.
		g.fill(new Arc2D.Double(0, 0, gaugeDiameter + (COMPONENT_MARGIN * 2), gaugeDiameter + (COMPONENT_MARGIN * 2)-1, -1,  182, Arc2D.PIE));
		
		//
		// Outer range of the Gauge.
		//
		// GradientPaint(float x1, float y1, Color color1, float x2, float y2, Color color2)
		// Constructs a simple acyclic GradientPaint object.
		GradientPaint gp = new GradientPaint(0.0f, 0.0f, DIAL_BACKGROUND_COLOR1, 
				500.0f, 500.0f, DIAL_BACKGROUND_COLOR); 
		
		g.setPaint(gp);
		g.fill(new Arc2D.Double(COMPONENT_MARGIN, COMPONENT_MARGIN, gaugeDiameter, gaugeDiameter, ANGLE_START,  ANGLE_END, Arc2D.PIE));
		
		//draw color band
        double colorBandDiameter = (gaugeDiameter) * 0.84;		
		double colorBandStartCoord = (gaugeDiameter - colorBandDiameter)/2 + COMPONENT_MARGIN;
		// Each threshold unit is 1.7 degrees: an attention threshold of 80 gives (100-80)*17/10 =
		// 34 degrees of red.
		double artcArcAngle = ((MAX_THRESHOLD - attentionThreshold)*ANGLE_INCREMENT)/NUMBER_OF_ANGLES;
		// All-zero thresholds mean no bands were set, so the green arc spans the red extent alone;
		// with all zeros that is the whole 170 degrees.
		if(informationalThreshold == 0 && warningThreshold == 0 && attentionThreshold == 0) {
			g.setColor(OK_COLOR);
			g.fill(new Arc2D.Double(colorBandStartCoord, colorBandStartCoord, colorBandDiameter, colorBandDiameter, ANGLE_100,  artcArcAngle, Arc2D.PIE));
		} else {
			// red band
			g.setColor(ATTENTION_COLOR);
			// Bands go counter-clockwise from the 5-degree start at the high end: red, then
			// yellow, blue and green, each starting where the previous ended.
			g.fill(new Arc2D.Double(colorBandStartCoord, colorBandStartCoord, colorBandDiameter, colorBandDiameter, ANGLE_100,  artcArcAngle, Arc2D.PIE));
			
			// yellow Band
			double arcAngle = ((attentionThreshold - warningThreshold)*ANGLE_INCREMENT)/NUMBER_OF_ANGLES;
			g.setColor(WARNING_COLOR);
			g.fill(new Arc2D.Double(colorBandStartCoord, colorBandStartCoord, colorBandDiameter, colorBandDiameter, ANGLE_100 + artcArcAngle,  arcAngle, Arc2D.PIE));
			
			// blue band
			double arcStartAngle = ANGLE_100 + artcArcAngle +arcAngle;
			arcAngle = ((warningThreshold - informationalThreshold)*ANGLE_INCREMENT)/NUMBER_OF_ANGLES;
			g.setColor(INFORMATIONAL_COLOR);
			g.fill(new Arc2D.Double(colorBandStartCoord, colorBandStartCoord, colorBandDiameter, colorBandDiameter, arcStartAngle,  arcAngle, Arc2D.PIE));
			
			// green band
			arcStartAngle += arcAngle;
			arcAngle = ((informationalThreshold - MIN_THRESHOLD)*ANGLE_INCREMENT)/NUMBER_OF_ANGLES;
			g.setColor(OK_COLOR);
			g.fill(new Arc2D.Double(colorBandStartCoord, colorBandStartCoord, colorBandDiameter, colorBandDiameter, arcStartAngle,  arcAngle, Arc2D.PIE));
		}
		
		//draw the small tick mark and large tick mark
		g.setStroke(new BasicStroke(1.0f));
		g.setColor(TICK_MARK_COLOR);
		// A double counter is used so it can multiply the angle constants directly; the last pass
		// (i == 10) draws the outer border instead of a tick.
		for(double i=0;i<=NUMBER_OF_ANGLES;i = i + 1){
			if(i<NUMBER_OF_ANGLES){
				//draw small tick
				g.draw(new Arc2D.Double(colorBandStartCoord, colorBandStartCoord, colorBandDiameter, colorBandDiameter, ANGLE_100 + (ANGLE_INCREMENT * i),  ANGLE_INCREMENT, Arc2D.PIE));
			 } else if(i == NUMBER_OF_ANGLES){
				//draw dark border for last arc segment
				g.setStroke(new BasicStroke(4.0f));
				g.setColor(COLOR_BAND_DARK_BORDER_COLOR);
				// The thick border over all 170 degrees is drawn last so it sits on top of the
				// ticks.
				g.draw(new Arc2D.Double(colorBandStartCoord, colorBandStartCoord, colorBandDiameter, colorBandDiameter, ANGLE_100,  ANGLE_INCREMENT * i, Arc2D.PIE));
		    }
		}
		
		//draw the number (0 to 100) labels. 
		//the font size depends on the gauge diameter
		float dialNumberFontSize = 12.0f;
		if(gaugeDiameter >= 750) {
			dialNumberFontSize = 21.0f;
		} else if(gaugeDiameter >= 600) {
			dialNumberFontSize = 18.0f;
		} else if(gaugeDiameter >= 450) {
			dialNumberFontSize = 15.0f;
		}
		g.setFont(font.deriveFont(dialNumberFontSize).deriveFont(Font.BOLD));
	    
	    double dialNumberBandDiameter = (gaugeDiameter) * 0.92;
		// Dial centre in both x and y, since the bounding square starts at the margin.
		int needleLocusCoord = (gaugeDiameter)/2 + COMPONENT_MARGIN;
		// Labels run 0, 10, ... 100, placed from 185 degrees onward; in screen coordinates y grows
		// downward, so these angles fall on the upper half.
		for(int i=0; i<= NUMBER_OF_ANGLES; i++){
			// arc1 radius angle and adding 5 degree to start at a angle of 185 and not 180
			double anglePointRadian = Math.toRadians((ANGLE_END + 5) + (ANGLE_INCREMENT * i));
			//calculate x and y coordinates for each value = the matching degrees 

			double x = (Math.cos(anglePointRadian) * dialNumberBandDiameter /2) + needleLocusCoord;
			double y = (Math.sin(anglePointRadian) * dialNumberBandDiameter /2) + needleLocusCoord;
			
			g.setColor(DIAL_NUMBER_TEXT_COLOR);
			// Each label is nudged left by its index, up to 10 px for "100", to roughly centre
			// wider numbers.
			g.drawString(String.valueOf(i*(MAX_THRESHOLD/NUMBER_OF_ANGLES)), Math.round(x)-(i*1), Math.round(y) + 3);
			
		}
		
		// Steps to create inner gray background
		// 1. we find the diameter of the inner gray
		// 2. to center of the circle we use the formula
        //    (Diameter of the gauge - Diameter of the inner gray)/2
		// 3. draw the gray basckground 
		//========================================
		double innerGrayArcDiameter = gaugeDiameter * 0.76;
		double innerGrayArcStartCoord = (gaugeDiameter - innerGrayArcDiameter)/2 + COMPONENT_MARGIN;

		GradientPaint dialGradientPaint2 = new GradientPaint(0.0f, 0.0f, DIAL_BACKGROUND_COLOR2,
				500.0f, 500.0f, DIAL_BACKGROUND_COLOR); 
		g.setPaint(dialGradientPaint2);
		// The inner disc is drawn after the bands and ticks so only a ring of them stays visible.
		g.fill(new Arc2D.Double(innerGrayArcStartCoord, innerGrayArcStartCoord, innerGrayArcDiameter, innerGrayArcDiameter, ANGLE_START,  ANGLE_END, Arc2D.PIE));
		// bottom strip below the dial
		int needleBigLocusDiameter = gaugeDiameter/15; 
	    g.setColor(GAUGE_BORDER_COLOR);
		g.fill(new Rectangle2D.Double(0, gaugeDiameter/2 + COMPONENT_MARGIN, (gaugeDiameter + COMPONENT_MARGIN) + COMPONENT_MARGIN,  needleBigLocusDiameter));
		g.setPaint(dialGradientPaint2);
		g.fill(new Rectangle2D.Double(COMPONENT_MARGIN, gaugeDiameter/2 + COMPONENT_MARGIN, gaugeDiameter,  needleBigLocusDiameter));
 		
		// Reading TEXT 0 to 100%	
		String readingText = this.reading + "%";
		if(this.reading<0) {
			readingText = NO_DATA;
		}
		float readingFontSize = 40.0f;
		if(gaugeDiameter >= 600) {
			readingFontSize = 60.0f;
		} else if(gaugeDiameter >= 450) {
			readingFontSize = 50.0f;
		}
		Font readingTextFont = font.deriveFont(readingFontSize).deriveFont(Font.BOLD);
		FontMetrics readingTextFontMetrics = g.getFontMetrics(readingTextFont);
		// total width of the reading text, used to center it
		int readingTextWidth = 0;
		// Width is summed per character to centre the text horizontally.
		for(int i=0; i < readingText.length(); i++) {
			readingTextWidth += readingTextFontMetrics.charWidth(readingText.charAt(i));
		}
		
		g.setColor(READING_TEXT_COLOR);
		g.setFont(readingTextFont);
		g.drawString(readingText, (gaugeDiameter - readingTextWidth)/2 + COMPONENT_MARGIN, Math.round(gaugeDiameter * 0.40f));
		
		//====================================
		// Drawing the Needle
		// Arc2D.Double(double x, double y, double w, double h, double start, double extent, int type)
		//====================================
		// The angle the reading is at in degrees 
		double readingAngleDegree = (ANGLE_END + 5) + (ANGLE_INCREMENT * reading)/NUMBER_OF_ANGLES;
		// when the reading is over 103% the needle is pointed just past the right end of the dial
		if(this.reading > 103) {
			readingAngleDegree = 360.1;
		}
		double readingAngleRadian = Math.toRadians(readingAngleDegree);
		int needleThicknessDegree = 4;
		
		// Needle
		double needleDiameter = gaugeDiameter * 0.90;
		double needleStartCoodX = (Math.cos(readingAngleRadian) * needleDiameter /2) + needleLocusCoord;
		double needleStartCoodY = (Math.sin(readingAngleRadian) * needleDiameter /2) + needleLocusCoord;
		g.setColor(NEEDLE_COLOR);
		// The needle is a thin pie slice from a circle centred on the needle tip, so its point
		// lands on the hub; Arc2D angles run counter-clockwise, hence 180 minus the screen angle.
		g.fill(new Arc2D.Double(needleStartCoodX - needleDiameter/2, needleStartCoodY - needleDiameter/2, needleDiameter, needleDiameter, (180 - readingAngleDegree - needleThicknessDegree/2),  needleThicknessDegree, Arc2D.PIE));
		
		// Shadow needle
		int needleShadowThicknessDegree = needleThicknessDegree/2;
		double needleShadowDiameter = gaugeDiameter * 0.80;
		double needleShadowStartCoodX = (Math.cos(readingAngleRadian) * needleShadowDiameter /2) + needleLocusCoord;
		double needleShadowStartCoodY = (Math.sin(readingAngleRadian) * needleShadowDiameter /2) + needleLocusCoord;
		GradientPaint needleShadowGradientPaint = new GradientPaint(
				(int) needleShadowStartCoodX, 
				(int) needleShadowStartCoodY, 
				NEEDLE_COLOR, 
				COMPONENT_MARGIN + (gaugeDiameter/2) - (needleBigLocusDiameter/2), 
				COMPONENT_MARGIN + (gaugeDiameter/2) - (needleBigLocusDiameter/2), 
				NEEDLE_DARKER_COLOR); 		
		g.setPaint(needleShadowGradientPaint);
		g.fill(new Arc2D.Double(needleShadowStartCoodX - needleShadowDiameter/2, needleShadowStartCoodY - needleShadowDiameter/2, needleShadowDiameter, needleShadowDiameter, (180 - readingAngleDegree - needleShadowThicknessDegree/2),  needleShadowThicknessDegree, Arc2D.PIE));
		
		
		// Needle Locus bottom
		int needleBigLocusCoord = COMPONENT_MARGIN + (gaugeDiameter/2) - (needleBigLocusDiameter/2);
		g.setColor(NEEDLE_LOCUS_DARKER_COLOR);
		g.fill(new Ellipse2D.Double(needleBigLocusCoord, needleBigLocusCoord, needleBigLocusDiameter, needleBigLocusDiameter));

		// needle small Locus top
		int needleSmallLocusDiameter = Math.round(needleBigLocusDiameter * 0.60f);
		int needleSmallLocusCoord = COMPONENT_MARGIN +  (gaugeDiameter/2) - (needleSmallLocusDiameter/2);
		g.setColor(NEEDLE_LOCUS_LIGHTER_COLOR);
		g.fill(new Ellipse2D.Double(needleSmallLocusCoord, needleSmallLocusCoord, needleSmallLocusDiameter, needleSmallLocusDiameter));
		
		//needle Locus shadow
		GradientPaint needleLocusGradientPaint = new GradientPaint(
				needleBigLocusCoord, 
				needleBigLocusCoord, 
				NEEDLE_LOCUS_SHADOW_COLOR1, 
				needleBigLocusCoord + needleBigLocusDiameter, 
				needleBigLocusCoord + needleBigLocusDiameter, 
				NEELDE_LOCUS_SHADOW_COLOR2); 
		g.setPaint(needleLocusGradientPaint);
		// The translucent gradient is drawn over both hub discs to shade them.
		g.fill(new Ellipse2D.Double(needleBigLocusCoord, needleBigLocusCoord, needleBigLocusDiameter, needleBigLocusDiameter));
		
		//reflection ellipse at top left of the gauge
		 //Point 2D in this case, we provide the point where the color distribution center
		//RadialGradientPaint(Point2D cent2D, float radius, Point2D focus, float[] fractions, Color[] colors, CycleMethod cycleMethod) 
		RadialGradientPaint brp = new RadialGradientPaint(new Point2D.Double( (gaugeDiameter/2) * 1.2, (gaugeDiameter/2)*0.9), 
				gaugeDiameter * .80f, 
				new Point2D.Double((gaugeDiameter/2) * 1.2, (gaugeDiameter/2)*0.9), 
				new float[] {0.0f, 0.40f}, 
				new Color[] {REFLECTION_CENTER_COLOR, REFLECTION_PERIMETER_COLOR}, 
				MultipleGradientPaint.CycleMethod.REPEAT); //fill from center to outside
		g.setPaint(brp);
		// The reflection is drawn last so it lies over everything else.
		g.fill(new Ellipse2D.Double(-1 * (gaugeDiameter) * 0.08, gaugeDiameter * 0.08, gaugeDiameter/2 * 1.1, gaugeDiameter/2 * 0.8));
		
	}

	public void setSize(int size) {
		
		// The margin is taken off both sides; a size under 304 is raised to the 300 minimum, so
		// the drawing can overflow a smaller component.
		this.gaugeDiameter = size - (COMPONENT_MARGIN*2);
		// never draw smaller than the minimum diameter
		if(this.gaugeDiameter < MINIMUM_DIAMETER){
			this.gaugeDiameter = MINIMUM_DIAMETER;
		}
	}
	
	public void setReading(int reading) {
		this.reading = reading;
	}
	
	public void setInformationalThreshold(int informationalThreshold) {
		this.informationalThreshold = informationalThreshold;
	}
	
	public void setWarningThreshold(int warningThreshold) {
		this.warningThreshold = warningThreshold;
	}
	
	public void setAttentionThreshold(int attentionThreshold) {
		this.attentionThreshold = attentionThreshold;
	}
}
