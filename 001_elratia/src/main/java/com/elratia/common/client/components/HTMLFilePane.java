/*
 * Shows a file's contents in a read-only JEditorPane, loading it by URL through setText(Object)
 * and falling back to a localized not-found message when the URL can't be built or the page can't
 * be loaded.
 */
package com.elratia.common.client.components;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class HTMLFilePane extends JEditorPane
{
	private static final Logger logger = LogManager.getLogger(HTMLFilePane.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HTMLFilePane.class.getName());

	private Dimension paneSize;

	private String fileName = null;

	static final String QV = "QUICK_VIEW";
	static final String NOT_AVAILABLE = rbh.getText("release_notes_not_found");

	public HTMLFilePane(String fileName)
	{
		this.fileName = fileName;
		init();
	}

	private void init()
	{
		this.setBackground(this.getBackground());
		this.setEditable(false);
		this.setMargin(new Insets(6, 6, 6, 6));

		loadData();
	}

	/**
	 * Runs from the constructor before the pane has a parent, so the sizing branch in setText is
	 * skipped on this first load.
	 */
	public void loadData()
	{
		try
		{
			this.setContentType("text/plain");
			URL textURL = new File(fileName).toURL();
			this.setText(textURL);
		}
		catch (Exception e)
		{
			logger.error("Error showing release notes.", e);
			super.setText(NOT_AVAILABLE);
		}
	}

	/**
	 * Overloads rather than overrides the String setText, so only calls whose argument has a URL
	 * or Object static type come here; the first such call made once a parent exists copies the
	 * parent's size and background.
	 */
	public void setText(Object t)
	{
		if (t != null)
		{
			if (paneSize == null && getParent() != null)
			{
				paneSize = getParent().getSize();
				if (getParent().getBackground() != null)
				{
					this.setBackground(getParent().getBackground());
				}
				this.setPreferredSize(paneSize);
			}
			if (t instanceof String)
			{
				setContentType("text/plain");
				super.setText((String)t);
			}
			else if (t instanceof URL)
			{
				try
				{
					this.setContentType("text/html");
					this.setPage((URL)t);
				}
				catch (IOException e)
				{
					logger.error("Error loading quickview file.", e);
					super.setText(NOT_AVAILABLE);
				}
			}
			// An empty rectangle at 0,0 scrolls the view back to the top left.
			this.scrollRectToVisible(new Rectangle());
		}
	}
}
