package com.elratia.common.client.components;

import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.SwingWorkerTarget;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class FinderButton extends JButton {

	private FinderDefinition finderDefinition = null;
	protected JComponent fieldForFinder = null;
	private int PREF_SIZE = 20;
	private boolean returnFocusToFieldForFinder = false;
	private SortableComponent sortableItem = null;
	public static final ImageIcon icon = HSImages.getImage("com/elratia/common/client/images/finder.png"); //$NON-NLS-1$

	public FinderButton() {
		this(false);
	}

	public FinderButton(boolean returnFocusToFieldForFinder) {

		this.returnFocusToFieldForFinder = returnFocusToFieldForFinder;

		setupButton();
	}

	private void setupButton() {

		setIcon(icon);

		// Add an ActionListener to show the finder
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFinderIfHookedUp();
			}
		});
	}

	/**
	 * Clicking does nothing until setup has given both a field and a finder definition.
	 */
	private void showFinderIfHookedUp() {

		// Ensure we are hooked up to something
		if (finderDefinition != null && fieldForFinder != null) {
			// When the button sits inside an HSWindow, the finder is shown from the finished step
			// of suspendAndRun, so the window is suspended first; any other top-level ancestor
			// shows the finder directly.
			Container parent = getTopLevelAncestor();
			if (parent instanceof HSWindow) {
				HSWindow parentWindow = (HSWindow) parent;
				parentWindow.suspendAndRun(new SwingWorkerTarget() {
					public void construct() {}
					public void finished() {
						showFinderSetField();
					}
				});
			} else {
				showFinderSetField();
			}
		}
	}

	private void showFinderSetField() {
		
		// Display the finder and get the result
		String text = finderDefinition.showFinder(this);

		// A null result from the finder leaves the field unchanged; only a non-null result is
		// written back.
		if (text != null) {
			setFieldText(text);
		}

		// Put the focus back onto the field if needed
		if (returnFocusToFieldForFinder) {
			fieldForFinder.requestFocusInWindow();
			if (fieldForFinder instanceof JTextField) {
				((JTextField) fieldForFinder).selectAll();
			}
		}
	}

	protected void setFieldText(String text) {

		// A null text clears the field instead of being passed on.
		String localText = text;
		if (localText == null)
			localText = ""; //$NON-NLS-1$

		if (fieldForFinder instanceof JTextComponent) {
			JTextComponent theField = (JTextComponent) fieldForFinder;
			theField.setText(localText);
		} else if (fieldForFinder instanceof JComboBox) {
			JComboBox theField = (JComboBox) fieldForFinder;
			theField.setSelectedItem(localText);
		} else {
			// Only text components and combo boxes can receive the chosen value; any other field
			// type fails here.
			throw new RuntimeException("Field not instance of JTextComponent or JComboBox, instance of " //$NON-NLS-1$
					+ fieldForFinder.getClass().getName());
		}
		
		// The attached sortable component reloads after every value written to the field.
		if (sortableItem != null) {
			sortableItem.reload();
		}
	}

	public void setup(JTextComponent textField, FinderDefinition finder) {

		setupInternal(textField, finder);
	}

	public void setup(JComboBox comboBox, FinderDefinition finder) {

		setupInternal(comboBox, finder);
	}

	/**
	 * Both setup overloads end here, so the field is always a text component or a combo box, and
	 * the button is resized to match the current look and feel.
	 */
	private void setupInternal(JComponent field, FinderDefinition finderDefinition) {

		fieldForFinder = field;
		this.finderDefinition = finderDefinition;
		
		setFinderButtonSize();
	}

	public void setFinderButtonSize() {

		int size = getButtonSizeForLookAndFeel();

		Dimension d = new Dimension(size, size);
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}
	
	// This method creates and caches off sizes for buttons for look and feels.
	// It sets the size of the button based on the height of an HSJTextField under the L&F.
	private static int getButtonSizeForLookAndFeel() {
		
		// The cache is shared by every button, so lookups and inserts are synchronized on the map
		// itself; it is keyed by the look-and-feel class name, so switching look and feel measures
		// again rather than reusing a stale size.
		synchronized (lookAndFeelToButtonSizeMap) {
			String lookAndFeelName = UIManager.getLookAndFeel().getClass().getName();
			int intSize;
			
			Integer size = lookAndFeelToButtonSizeMap.get(lookAndFeelName);
			if (size != null) {
				intSize = size.intValue();
			} else {
				// Doing this thing this way - setting the size of the button to be the 
				// height of an HSJTextField - keeps the lines up nicely - also very 
				// convenient.
				HSJTextField field = new HSJTextField();
				// The button is made square at the preferred height of a fresh HSJTextField, so it
				// lines up with the text field beside it; the measured height is cached for that
				// look and feel.
				intSize = (int) field.getPreferredSize().getHeight();
				lookAndFeelToButtonSizeMap.put(lookAndFeelName, new Integer(intSize));
			}
			
			return intSize;
		}
	}
	private static final Map<String, Integer> lookAndFeelToButtonSizeMap = new HashMap<String, Integer>();

	public void setSortableComponent(SortableComponent sortable) {

		this.sortableItem = sortable;
	}
}
