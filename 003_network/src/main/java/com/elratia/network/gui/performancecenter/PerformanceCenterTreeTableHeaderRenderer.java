/*
 * Wraps another header renderer: the wrapped renderer builds the component, and when it is a
 * JLabel the column title is rewritten as HTML so titles can span several lines. A title that
 * contains <html> or a newline loses its html tags, and its newlines become <br>. The body then
 * sits in a <pre> block if it had one, or in a <center> block otherwise. A disabled table also
 * wraps the text in the look-and-feel's disabled label color, and the resulting HTML view is
 * stored on the label's "html" client property.
 */
package com.elratia.network.gui.performancecenter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.View;

public class PerformanceCenterTreeTableHeaderRenderer implements TableCellRenderer {

	private JTextPane headerTextPane;
	private JScrollPane headerScrollPane;
	private TableCellRenderer defaultRenderer;

	
	/**
	 * The wrapped renderer supplies the base component and all styling this class leaves alone,
	 * such as borders and fonts.
	 */
	public PerformanceCenterTreeTableHeaderRenderer(TableCellRenderer defaultRenderer) {
		this.defaultRenderer = defaultRenderer;
	}
	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// getting the defaultRenderer the we are decorating
		Component c = defaultRenderer.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);

		column = table.convertColumnIndexToModel(column);

		if (c instanceof JLabel) {

			JLabel l = (JLabel) c;
			
			final String PRE_STR = "<pre>";	// preformat tag
			final String PRE_END = "</pre>";

			// The header value's toString is the starting text, so the value must be non-null.
			String s = value.toString();
			View view = null;
			
			boolean makeHtml = false;
			
			String pre = "";
			String preEnd = "";
			
			// Existing html tags are removed so the text can be wrapped once in a fresh html block
			// below; e.g. "<html>CPU<br>%</html>" becomes "CPU<br>%".
			if(s.indexOf("<html>") >= 0) {
				
				s = s.replaceAll("<html>", "");
				s = s.replaceAll("</html>", "");
				
				makeHtml = true;
				
			} 
			
			// we have a line separator ? we will need to replace it with a <br> tag
			// and format the row in html
			if(s.indexOf("\n") > 0) {
				
				// Every newline becomes a line break; e.g. "CPU\n%" becomes "CPU<br>%". The test
				// above uses > 0, so a string whose only newline is its first character does not
				// switch on HTML here.
				s = s.replaceAll("\n", "<br>");
				makeHtml = true;
			}
			
       		if(makeHtml) {

    			// The pre tags are taken out of the body and put back around it, so the body ends
    			// up directly inside one <pre> block instead of a <center> block.
    			if(s.indexOf(PRE_STR) >= 0) {
    				s = s.replaceAll(PRE_STR, "");
    				s = s.replaceAll(PRE_END, "");
    				
    				pre = PRE_STR;
    				preEnd = PRE_END;
    			}

       			String startFont = "";
				String endFont = "";

				// Only a disabled table gets a font color, read from UIManager's
				// Label.disabledForeground entry.
				if (!table.isEnabled()) {
    				
		            // We only support UIDefault color like Label.disabledForeground
		            Color color = javax.swing.UIManager.getColor("Label.disabledForeground");
		            
		            int r = color.getRed();
		            int g = color.getGreen();
		            int b = color.getBlue();
		            
		            // Putting 0 in front of a single character color values
		            StringBuffer sb = new StringBuffer();
		            sb.append("<font color=\"#");
		            // Each channel must be exactly two hex digits, and Integer.toHexString drops
		            // leading zeros; e.g. the color (8,128,255) gives "8", "80", "ff", which is
		            // padded to #0880ff.
		            if (r < 16) {
		              sb.append("0");
		            }
		            sb.append(Integer.toHexString(r));
		            if (g < 16) {
		              sb.append("0");
		            }
		            sb.append(Integer.toHexString(g));
		            if (b < 16) {
		              sb.append("0");
		            }
		            sb.append(Integer.toHexString(b));
		            sb.append("\">");
		            startFont = sb.toString();

		            endFont = "</font>";

		        }
				
				StringBuffer htmlStuff = new StringBuffer();
				
				// The resulting layout is <html>, then <pre> or <center>, then the optional font
				// tag, the body, the matching closing tags, and </html>.
				htmlStuff.append("<html>");
				
				if( pre.length() > 0 ) {
					htmlStuff.append(pre);
				} else {
					htmlStuff.append("<center>");
				}
				
				htmlStuff.append(startFont);
				htmlStuff.append(s);
				htmlStuff.append(endFont);
				
				if( preEnd.length() > 0 ) {
					htmlStuff.append(preEnd);
				} else {
					htmlStuff.append("</center>");
				}
				
				htmlStuff.append("</html>");
				
				String html = htmlStuff.toString();
				
				// finally we can create the html view and set it
				view = BasicHTML.createHTMLView(l, html);
				
				// The text is set as well as the view, so the label's text property matches what
				// is painted.
				l.setText(html);
			}

			// When no HTML was built, view is null, which clears an HTML view left on a reused
			// label by an earlier header cell.
			l.putClientProperty("html", view);

			l.setHorizontalTextPosition(SwingConstants.LEFT);
			l.setEnabled(table.isEnabled());
			
			return l;
		}

		// Components other than labels only get their enabled state synced with the table.
		c.setEnabled(table.isEnabled());
		
		return c;
	}
}
