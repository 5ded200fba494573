/*
 * Renders the items of a combo box's popup list. Unselected items appear as a plain label. The
 * selected item is split into three labels so that the run of letters under the mouse pointer is
 * highlighted. The combo UI feeds in the pointer position and font metrics before painting. After
 * a click it reads back isSpaceClicked and the highlighted text. Font metrics must be set before a
 * selected item is rendered, because the inner builder measures each character with them.
 */
package com.elratia.common.client.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SizeSequence;

public class WordCellRenderer implements ListCellRenderer {
	private FontMetrics fontMetrics = null;
	/**
	 * This point is updated in place by setMousePoint, and only its x coordinate is read when
	 * locating a letter.
	 */
	private Point mousePoint = new Point(-1, -1);

	private Color selectedTextColor = Color.BLUE;
	private Font font = null;
	private Color background = Color.WHITE;

	/**
	 * This is the most letters highlighted around the pointer. Zero or less means the whole word.
	 */
	private int maxTextLength = 6;

	/**
	 * This is set when the pointer is not over a word letter and cleared when a word is
	 * highlighted, so it reflects the most recent selected-item render.
	 */
	private boolean isSpaceClicked = false;

	private ComponentBuilder componentBuilder = new ComponentBuilder();
	private JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	/**
	 * These three labels are reused on every call: before the word, the word, and after it.
	 * labels[0] also serves as the plain label for unselected items.
	 */
	private JLabel[] labels = new JLabel[3];

	public WordCellRenderer() {
		for (int i = 0; i < 3; ++i) {
			this.labels[i] = new JLabel("");
			this.labels[i].setOpaque(true);
		}
	}

	// javadoc in interface
	public Component getListCellRendererComponent(JList list, Object value, int itemIndex, boolean isItemSelected,
			boolean cellHasFocus) {
		String sval = "";
		if (value != null) {
			sval = value.toString();
		}

		// Only the selected row is analysed for a word; every other row reuses labels[0] with its
		// full text.
		if (!isItemSelected) {
			this.labels[0].setText(sval);

			return this.labels[0];
		}
		this.componentBuilder.setString(sval);

		return this.componentBuilder.buildComponent();
	}

	public void setFontMetrics(FontMetrics fontMetrics) {
		this.fontMetrics = fontMetrics;
	}

	public void setMousePoint(Point point) {
		this.mousePoint.setLocation(point);
	}

	public String getSelectedText() {
		return componentBuilder.getSelectedText();
	}

	public void setMaxTextLength(int maxTextLength) {
		this.maxTextLength = maxTextLength;
	}

	public boolean isSpaceClicked() {
		return isSpaceClicked;
	}

	public void setSelectedTextColor(Color selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	public void setFont(Font font) {
		this.font = font;
		setLabelsFont();
	}

	public void setBackground(Color background) {
		this.background = background;
		setComponentsBackground();
	}

	private void setLabelsFont() {
		for (int i = 0; i < 3; ++i) {
			labels[i].setFont(font);
		}
	}

	private void setComponentsBackground() {
		for (int i = 0; i < 3; ++i) {
			labels[i].setBackground(background);
		}
		panel.setBackground(background);
	}

	/**
	 * Builds the cell component for a string, highlighting the letters of the
	 * word found under the mouse pointer by mapping its position to letter
	 * widths.
	 */
	private class ComponentBuilder {
		private String string = "";
		private int stringLength = -1;
		private int letterIndex = -1;
		private int wordStart = -1;
		private int wordEnd = -1;
		private SizeSequence sequence = new SizeSequence();
		private final String delims = " \t\n.,:;";
		private String selectedText = "";

		public Component buildComponent() {
			reset();

			locateLetterUnderMousePointer();

			selectLetters();

			return build();
		}

		private void reset() {
			wordStart = -1;
			wordEnd = -1;
			letterIndex = -1;
		}

		/**
		 * Sets a new string value.
		 */
		public void setString(String string) {
			this.string = string;
			stringLength = string.length();
		}

		private void locateLetterUnderMousePointer() {
			// This rebuilds the size sequence so that entry i holds the pixel width of character
			// i. Then getIndex maps the x position to the character covering it: with widths 7, 7,
			// 5 and x = 10, the index is 1.
			sequence.removeEntries(0, sequence.getSizes().length);
			sequence.insertEntries(0, stringLength, 0);

			for (int i = 0; i < stringLength; i++) {
				int letterSize = fontMetrics.charWidth(string.charAt(i));

				sequence.setSize(i, letterSize);
			}

			letterIndex = sequence.getIndex((int) mousePoint.getX());

			// The range checks come before charAt, so a pointer past the text or left of it never
			// indexes out of bounds. A delimiter or a miss counts as a click on space.
			if (letterIndex >= stringLength || letterIndex < 0
					|| isDelimiter(string.charAt(letterIndex)) || mousePoint.getX() < 0) {
				letterIndex = -1;

				isSpaceClicked = true;
			}
		}

		private void selectLetters() {
			if (letterIndex == -1 || isDelimiter(string.charAt(letterIndex))) {
				return;
			}

			// The highlight grows from the pointed letter, one step right and then one step left
			// per round. It stops at delimiters or when maxTextLength letters are covered. In
			// "hello world" with the pointer on index 2 and a limit of 3, it covers indices 1 to
			// 3, "ell".
			wordStart = wordEnd = letterIndex;

			// When the limit is zero or less, the whole word is selected. leftToAppend is then
			// negative, so the loop below does nothing.
			if (maxTextLength <= 0) {
				selectWholeWord();
			}

			int leftToAppend = maxTextLength - 1;
			boolean needRight = true;
			boolean needLeft = true;
			int index = 0;

			while (leftToAppend > 0 && (needRight || needLeft)) {
				// going right first
				if (needRight) {
					index = wordEnd + 1;

					if (index >= stringLength || isDelimiter(string.charAt(index))) {
						needRight = false;
					} else {
						wordEnd = index;

						--leftToAppend;
					}
				}

				// now going left if we still need to
				if (needLeft && leftToAppend > 0) {
					index = wordStart - 1;

					if (index < 0 || isDelimiter(string.charAt(index))) {
						needLeft = false;
					} else {
						wordStart = index;

						--leftToAppend;
					}
				}
			}
		}

		private void selectWholeWord() {
			for (int i = letterIndex + 1; i < stringLength; ++i) {
				if (isDelimiter(string.charAt(i))) {
					break;
				}

				++wordEnd;
			}

			for (int i = letterIndex - 1; i > -1; --i) {
				if (isDelimiter(string.charAt(i))) {
					break;
				}

				--wordStart;
			}
		}

		private boolean isDelimiter(char c) {
			return delims.indexOf(c) != -1;
		}

		private Component build() {
			Component retComponent;

			// If no letter was found, the row shows its text unsplit. selectedText keeps its
			// previous value in that case.
			if (letterIndex < 0 || wordStart < 0 || wordEnd < 0) {
				String tempString = string;

				labels[0].setText(tempString);

				retComponent = labels[0];
			} else {
				// The panel is emptied first because it is shared between calls and would
				// otherwise accumulate label copies.
				panel.removeAll();

				String tempString = string.substring(0, wordStart);

				labels[0].setText(tempString);

				tempString = string.substring(wordStart, wordEnd + 1);

				selectedText = tempString;

				labels[1].setText(tempString);
				labels[1].setBackground(selectedTextColor);

				tempString = string.substring(wordEnd + 1);

				labels[2].setText(tempString);

				panel.add(labels[0]);
				panel.add(labels[1]);
				panel.add(labels[2]);

				isSpaceClicked = false;

				retComponent = panel;
			}

			return retComponent;
		}

		public String getSelectedText() {
			return selectedText;
		}
	}
}
