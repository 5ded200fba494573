package com.elratia.common.client.components.graph;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;

/**
 * Custom JGraph node (vertex) renderer that crops text lines that cannot fit into the node bounds.
 *
 */
public class LineWrappingRenderer extends VertexRenderer {

	/**
	 * Padding kept clear on each side of the text area, in pixels.
	 */
	private int labelTextOffset = 3;

	/**
	 * @see org.jgraph.graph.VertexRenderer#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		try {
			Dimension textDim = this.getSize();
			// Example: a 100x40 node leaves a 94x34 text box.
			textDim.width = textDim.width - (labelTextOffset * 2);
			textDim.height = textDim.height - (labelTextOffset * 2);
			int iconh = 0;
			int iconw = 0;
			int gap = 0;
			Icon labelIcon = this.getIcon();
			if (labelIcon != null) {
				iconh = labelIcon.getIconHeight();
				iconw = labelIcon.getIconWidth();

				gap = this.getIconTextGap();

				// With centered text the icon sits beside it and takes width; otherwise it sits
				// above or below and takes height.
				if (getVerticalTextPosition() == SwingConstants.CENTER) {
					textDim.width = textDim.width - (iconw + gap);
				} else {
					textDim.height = textDim.height - iconh;
				}
			}

			String labelText = this.getText();
			if (labelText != null) {
				String htmlText = convertLabelTextToHTML(labelText, textDim.width, textDim.height);
				// The label text is replaced by the cropped HTML before the superclass paints it.
				this.setText(htmlText);
			}

			super.paint(g);
		} catch (IllegalArgumentException e) {

			// just in case
		}

	}

	protected void paintSelectionBorder(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke previousStroke = g2.getStroke();
		g2.setStroke(GraphConstants.SELECTION_STROKE);
		// A one-pixel rectangle inside the bounds, in the selection stroke, drawn only when
		// selected.
		if (childrenSelected || selected) {
			g.setColor(highlightColor);
			Dimension d = this.getSize();
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		}
		// The stroke is restored so later painting on the same Graphics is unaffected.
		g2.setStroke(previousStroke);
	}

	/**
	 * Converts label to HTML format while cropping longer lines.
	 */
	private String convertLabelTextToHTML(String text, int maxWidth, int maxHeight) {
		String localText = text;

		if (localText == null) {
			return "";
		}

		FontMetrics fontMetrics = getFontMetrics(getFont());
		// If one line or an ellipsis cannot fit, an empty string is returned and nothing is shown.
		if ((maxHeight >= fontMetrics.getHeight()) && (fontMetrics.stringWidth("...") <= maxWidth)) {
			// allow only printable characters
			StringBuffer sbText = new StringBuffer(localText);
			// Walks backwards so deletions do not shift characters still to be checked; control
			// characters other than newline are dropped.
			for (int i = sbText.length() - 1; i > -1; i--) {
				char c = sbText.charAt(i);
				if ((c < 32) && (c != '\n')) {
					sbText.deleteCharAt(i);
				}
			}
			localText = sbText.toString();

			ArrayList<String> linesList = new ArrayList<>();
			int i = 0;
			StringBuffer sb = new StringBuffer();
			while (i < localText.length()) {
				// fill the StringBuffer with a single line of text
				int possibleLineBreak = -1;
				while (i < localText.length()) {
					char c = localText.charAt(i);
					if (c == '\n') {
						possibleLineBreak = -1;
						i++;
						break; // force line break on \n character
					}
					if (c == ' ') {
						// preserve index of last space for crude word wrapping
						possibleLineBreak = sb.length();
					}

					String substring = sb.toString();
					// Each candidate character is measured with the line so far, keeping 2 pixels
					// of margin.
					int len = fontMetrics.stringWidth(substring + c);

					if (len + 2 < maxWidth) {
						sb.append(c);
						i++;
					} else {
						// we reached node boundary. stop filling a line of
						// text
						if (sb.length() == 0) {
							// in case the first character is already wider
							// than the label, don't add it
							i = localText.length();
						}
						break;
					}
				}

				// When the text ends, the remaining line is kept whole instead of being cut at its
				// last space.
				if (i == localText.length()) {
					// index pointed at the last character of
					// the line, don't crop at last word
					possibleLineBreak = -1;
				}

				// get the line and delete it form the string buffer
				String substring = sb.toString();
				if ((possibleLineBreak < 0) || (possibleLineBreak >= substring.length())) {
					// no word found. we are breaking a word or the line
					// fits
					linesList.add(substring);
					sb.delete(0, sb.length());
				} else {
					// word boundary found
					String thisLine = substring.substring(0, possibleLineBreak);
					linesList.add(thisLine);
					// Only the emitted part is removed; the leftover word, starting with its
					// space, begins the next line.
					sb.delete(0, possibleLineBreak);
				}
			}

			int lineHeight = fontMetrics.getHeight();
			// Integer division: 34 pixels with 15-pixel lines gives 2 visible lines.
			int maxLinesAmount = maxHeight / lineHeight;
			boolean linesTruncated = maxLinesAmount < linesList.size();

			StringBuffer htmlStringBuffer = new StringBuffer("<html>");
			for (i = 0; (i < maxLinesAmount) && (i < linesList.size()); i++) {
				if (i > 0) {
					htmlStringBuffer.append("<br>"); //$NON-NLS-1$
				}
				String line = linesList.get(i);

				boolean lastVisibleLine = (i + 1) == maxLinesAmount;
				if (lastVisibleLine && linesTruncated) {
					// append ellipses to last visible line
					int lineWidth = fontMetrics.stringWidth(line);
					int dotLength = fontMetrics.stringWidth("...");
					// The ellipsis is appended if it fits; otherwise the last three characters are
					// replaced by it.
					if ((lineWidth + dotLength + 2) <= maxWidth) {
						line = line + "...";
					} else if (lineWidth > dotLength) {
						if (line.length() <= 3) {
							line = "..."; 
						} else {
							line = line.substring(0, line.length() - 3) + "...";
						}
					}
				}

				htmlStringBuffer.append(line);
			}
			htmlStringBuffer.append("</html>"); 

			return htmlStringBuffer.toString();
		}

		return ""; 
	}

}
