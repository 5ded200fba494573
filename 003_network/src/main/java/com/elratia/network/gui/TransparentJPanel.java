/*
 * A Swing panel drawn at a fixed opacity. paint applies an AlphaComposite with the stored alpha to
 * everything it renders, including child components, while setOpaque(false) lets the parent show
 * through.
 */
package com.elratia.network.gui;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class TransparentJPanel extends JPanel
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TransparentJPanel.class);
	public final static float DEFAULT_DELTA = 0.5f;

	private static final long serialVersionUID = 2409383658131956305L;
	private float transparencyAlpha = DEFAULT_DELTA;

	public TransparentJPanel(float delta)
	{
		super();
		this.setTransparencyAlpha(delta);
		this.setOpaque(false);
	}

	public TransparentJPanel()
	{
		super();
		setOpaque(false);
	}

	@Override
	public void paint(Graphics g)
	{
		// Works on a copy of the Graphics so the composite does not stick to the caller's context.
		// The copy is disposed after painting.
		Graphics2D g2 = (Graphics2D) g.create();

		AlphaComposite alphaC;
		alphaC = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparencyAlpha);
		g2.setComposite(alphaC);

		super.paint(g2);
		g2.dispose();
	}

	public float getTransparencyAlpha()
	{
		return transparencyAlpha;
	}

	/**
	 * Sets the transparency alpha (0.0f -> 1.0f)
	 * 
	 * @param alpha The alpha to set to the panel.
	 * @throws IllegalStateException If an alpha outside of 0.0 to 1.0 is sent
	 */
	public void setTransparencyAlpha(float alpha)
	{
		// The bounds are inclusive: 0.0 and 1.0 pass, while 2.0 or -0.01 throw. This also keeps
		// AlphaComposite.getInstance from rejecting the value in paint.
		if (alpha > 1.0f || alpha < 0.0f)
		{
			throw new IllegalStateException(rbh.getMsg("invalid_alpha", alpha));
		}
		this.transparencyAlpha = alpha;
	}

	/**
	 * Tries both out-of-range values and prints each rejection message, then prints "Value: 0.1".
	 */
	public static void main(String args[])
	{
		try
		{
			new TransparentJPanel(2f);
		}
		catch (Exception ex)
		{
			System.out.println("Expected error: " + ex.getMessage());
		}
		try
		{
			new TransparentJPanel(-0.010f);
		}
		catch (Exception ex)
		{
			System.out.println("Expected error: " + ex.getMessage());
		}

		TransparentJPanel x = new TransparentJPanel(0.1f);
		System.out.println("Value: " + x.getTransparencyAlpha());

	}

}
