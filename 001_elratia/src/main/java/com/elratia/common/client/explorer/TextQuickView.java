package com.elratia.common.client.explorer;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Read-only editor pane for the explorer's quick view. It shows either plain text or a page loaded
 * from a URL, with a fixed 6-pixel margin on every side.
 */
public class TextQuickView
	extends JEditorPane
	implements QuickViewable {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TextQuickView.class);
	private static final Logger logger = LogManager.getLogger(TextQuickView.class);


	private Dimension paneSize;
	/**
	 * Set only by the bundle constructor; loadData looks up its keys here.
	 */
	private ResourceBundle properties;

	static final String QV = "QUICK_VIEW";
	static final String NOT_AVAILABLE = rbh.getMsg("quick_view_not_available");

	public TextQuickView(ResourceBundle properties) {
		this.properties = properties;
		jbInit();
	}

	public TextQuickView(String text) {
		jbInit();
		setText(text);
	}

	/**
	 * Looks up "QUICK_VIEW." plus the node's key, so key "abc" reads property "QUICK_VIEW.abc",
	 * then resolves that value as a system resource and shows it as HTML. Any exception shows "abc
	 * - " followed by the not-available message.
	 */
	public void loadData(ExplorerNode exNode, BasicIdentifier routingId) {
		String key = (String) exNode.getQuickViewKey();

		try {
			jbInit();
			setContentType("text/plain");
			// The placeholder stays visible if the resource lookup yields a null URL, because
			// setQuickViewText ignores null.
			setText(NOT_AVAILABLE);

			//Pull the text file name from the properties file.
			String panelText = properties.getString(QV + "." + key);

			//Construct a URL for the text file
			URL textURL = ClassLoader.getSystemResource(panelText);
			setQuickViewText(textURL);
		}
		catch (Exception e) {
			logger.error("Error showing quickview.", e);
			if (key != null && !key.equals("")) {
				setQuickViewText(key + " - " + NOT_AVAILABLE);
			}
			else {
				setQuickViewText(NOT_AVAILABLE);
			}
		}

	}

	void jbInit() {
		setBackground(getBackground());
		setEditable(false);
		final Insets insets = new Insets(6, 6, 6, 6);
		this.setMargin(insets);
	}

	public void setQuickViewText(Object text) {
		if (text != null) {
			// The size and background are copied from the parent only once, on the first call made
			// after the pane has a parent.
			if (paneSize == null && getParent() != null) {	
				paneSize = getParent().getSize();
				if (getParent().getBackground() != null) {
					setBackground(getParent().getBackground());
				}
				setPreferredSize(paneSize);
			}
			
			if(text instanceof String) {
				setContentType("text/plain");
				setText((String) text);
			} else if(text instanceof URL) {
				try {
					setContentType("text/html");
					setPage((URL) text);
				} catch (IOException e1) {
					logger.error("Error loading quickview file.", e1);
					setText(NOT_AVAILABLE);
				}
			}
			// An empty rectangle at the origin scrolls the view back to the top after new content
			// is set.
			scrollRectToVisible(new Rectangle());
		}
	}
}
