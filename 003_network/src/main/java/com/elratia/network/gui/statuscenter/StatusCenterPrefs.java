/*
 * Builds a preferences panel for status notifications: a master notify switch, a table giving each
 * connection a notification level, and a sound choice for each of the three severities. The
 * constructor order matters: connections and levels load first because the table model reads
 * connectionArray, then widgets are built, then stored values fill them, then checkFields sets
 * which controls are enabled. Values come from, and saveSettings writes to, the NETWORK
 * application config under the keys below. levelMap and connectionArray are shared by the table
 * model, the cell editor and saving; customSoundArray is shared by the setup dialog, playSound and
 * saving.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.access.ConnectionInfoComparator;
import com.elratia.common.client.audio.ApplicationAudio;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.dm.IConnectionInfoManager;
import com.elratia.common.client.util.HSFileFilter;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusCenterPrefs extends JPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusCenterPrefs.class);
	private static final Logger logger = LogManager.getLogger(StatusCenterPrefs.class);
	
	/**
	 * Combo items are these localized strings, and loadComboBox, saveComboBox, checkFields and
	 * playSound compare the selected item to them with equals, so the displayed text is also the
	 * identity of the choice.
	 */
	private static final String OPTION_NONE = rbh.getStdMsg("none_noun");
	private static final String OPTION_DEFAULT = rbh.getStdMsg("default_noun"); 
	private static final String OPTION_WINDOWS = rbh.getStdMsg("windows_default_noun"); 
	private static final String OPTION_CUSTOM = rbh.getStdMsg("custom_noun");
	
	private String [] SOUND_OPTIONS = {OPTION_NONE, OPTION_DEFAULT, OPTION_WINDOWS, OPTION_CUSTOM};
	
	/**
	 * Stored as "true" or "false" by saveSettings and read back by loadData.
	 */
	static final String USE_NOTIFIER_KEY = "USE_NOTIFIER";
	static final String PLAY_SOUND_KEY = "PLAY_SOUND"; 


	/**
	 * The first two stubs take a severity index as suffix, e.g. SOUND_OPTION_1 for warning;
	 * NOTIFY_LEVEL_ is completed by makeKey from a connection alias.
	 */
	static final String SOUND_OPTION_STUB = "SOUND_OPTION_";
	static final String CUSTOM_SOUND_STUB = "CUSTOM_SOUND_";
	static final String NOTIFY_LEVEL_STUB = "NOTIFY_LEVEL_";
	

	// corresponds to the order in the DEFAULT_RESOURCE and WINDOWS_SOUNDS_RESOURCE arrays.
	public static final int ATTN_INDEX = 0;
	/**
	 * The same indexes address SEVERITY_LABELS and every per-severity array built in jbInit.
	 */
	public static final int WARN_INDEX = 1;
	public static final int INFO_INDEX = 2;
	

	// default value to use if we can't pull a value from the pref file
	public static final int DEFAULT_NOTIFY_LEVEL = 2;

	
	/**
	 * Classpath resource paths, loaded through this class's class loader.
	 */
	public static final String[] DEFAULT_RESOURCE = { 
			"com/elratia/network/gui/audio/attention.wav",
			"com/elratia/network/gui/audio/warning.wav",
			"com/elratia/network/gui/audio/information.wav",
	};

	/**
	 * Toolkit desktop property names; getDesktopProperty returns null for a name the platform does
	 * not define.
	 */
	public static final String[] WINDOWS_SOUNDS_RESOURCE = {
			"win.sound.exclamation",
			"win.sound.asterisk",
			"win.sound.default"
	};
	/**
	 * Filled by loadSystemSounds; an entry is null when its desktop property is absent.
	 */
	private Runnable[] windowsSounds;
	

	/**
	 * Its length (three) sizes the combo, button, custom path and audio arrays.
	 */
	static final String[] SEVERITY_LABELS = {
			rbh.getStdMsg("attention"),
			rbh.getStdMsg("warning"),
			rbh.getStdMsg("info")
	};	


	// Instances variables
	private IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");
 
	private IConnectionInfoManager connectionMgr = (IConnectionInfoManager)ManagerRegistry.getManager("COMMON.ConnectionInfoManager");

	private JCheckBox soundCheckBox;
	private JCheckBox notifyCheckBox;

	private JComboBox[] soundComboArray;
	private JButton[] setupButtonArray;
	private JButton[] playButtonArray;
	
	/**
	 * Custom file paths per severity; entries stay null until loaded from config or set by a setup
	 * dialog's OK.
	 */
	private String[] customSoundArray;
	
	/**
	 * Starts with the default sounds; playSound replaces the entry for an index each time it plays
	 * that index.
	 */
	private ApplicationAudio.AudioControl[]	audioControlArray;
	

	private SortableTable table;
	/**
	 * Maps each ConnectionInfo to its NotificationLevel; the table reads it, setValueAt and the
	 * editor use it, and saveTableData writes it out.
	 */
	private HashMap levelMap;
	/**
	 * Sorted by alias; the table model, setValueAt and the editor all treat row i as
	 * connectionArray[i].
	 */
	private ConnectionInfo[] connectionArray;
	
	/**
	 * Its cards are named "true" and "false" so checkFields can pick one with Boolean.toString of
	 * the notify box.
	 */
	private JPanel cardPanel; 
	

public StatusCenterPrefs() {
	super();

	// Must precede jbInit, whose HostTableModel wraps connectionArray in its constructor.
	loadTableData();
	jbInit();

	// After jbInit so loadData finds the widgets it fills; checkFields runs last so enabling
	// reflects the loaded values.
	loadDefaultSounds();
	loadSystemSounds();
	loadData();
	checkFields();
}

private void loadDefaultSounds() {
	
	// One control per severity, loaded from DEFAULT_RESOURCE at the same index; playSound checks
	// for null before playing.
	audioControlArray = new ApplicationAudio.AudioControl[SEVERITY_LABELS.length];
	
	for(int i=0; i<audioControlArray.length; i++) {
		
		audioControlArray[i] = ApplicationAudio.load(DEFAULT_RESOURCE[i], getClass().getClassLoader());
		
	}
	
	
}

/**
 * The casts accept null, so missing properties leave null entries rather than failing here.
 */
private void loadSystemSounds() {
	
	Toolkit tk = Toolkit.getDefaultToolkit();
	
	windowsSounds = new Runnable[WINDOWS_SOUNDS_RESOURCE.length];
	
	windowsSounds[ATTN_INDEX] = (Runnable) tk.getDesktopProperty(WINDOWS_SOUNDS_RESOURCE[ATTN_INDEX]);
	windowsSounds[WARN_INDEX] = (Runnable) tk.getDesktopProperty(WINDOWS_SOUNDS_RESOURCE[WARN_INDEX]);
	windowsSounds[INFO_INDEX] = (Runnable) tk.getDesktopProperty(WINDOWS_SOUNDS_RESOURCE[INFO_INDEX]);
	
}

private void loadData() {
	String s = configManager.getProperty(USE_NOTIFIER_KEY);
	// Any value other than "false" (case-insensitive) selects the box, so a missing property
	// (null) turns the feature on; "FALSE" turns it off.
	notifyCheckBox.setSelected(!"false".equalsIgnoreCase(s));
	s = configManager.getProperty(PLAY_SOUND_KEY);
	soundCheckBox.setSelected(!"false".equalsIgnoreCase(s));
	
	for(int i=0; i<soundComboArray.length; i++) {
		// loadComboBox turns the stored code into an option; a missing key selects the Windows
		// default.
		loadComboBox(soundComboArray[i], configManager.getProperty(SOUND_OPTION_STUB + i));
	}
	for(int i=0; i<customSoundArray.length; i++) {
		// Missing keys leave the entry null, which playSound treats as no custom sound chosen.
		customSoundArray[i] = configManager.getProperty(CUSTOM_SOUND_STUB + i);
	}
	
}

private void loadTableData() {
	
	try {
		connectionArray = connectionMgr.listConnectionInfo(false);
	}
	catch(ResourceUnavailableException e) {
		// If the connection list is unavailable the table is empty and saveTableData writes no
		// levels.
		connectionArray = new ConnectionInfo[0];
	}
	
	Arrays.sort(connectionArray, new  ConnectionInfoComparator(new GenericSortField(ConnectionInfoComparator.SORT_ALIAS, SortField.SORT_ASCENDING)));
	
	levelMap  = new HashMap();
	
	for(int i=0; i<connectionArray.length; i++) {
		
		// Fills the map up front so every listed connection has a level, stored or default.
		NotificationLevel nl = getLevel(configManager, connectionArray[i]);
		levelMap.put(connectionArray[i], nl);
		
	}
	
	
}

/**
 * Resolves the stored level for one connection. No property gives "2" and so level 2; "abc" fails
 * to parse, is logged at trace and falls back to the no-arg constructor, also 2; "7" parses and
 * keeps 7, which toString shows as unknown.
 */
static NotificationLevel getLevel(IApplicationConfigManager configManager, ConnectionInfo ci) {
	String key = makeKey(ci.getSystemAlias());
	String level = configManager.getProperty(key); 

	if(level == null) {
		level = Integer.toString(DEFAULT_NOTIFY_LEVEL);
	}
	
	
	NotificationLevel nl = null;
	
	try {
		nl = new NotificationLevel(Integer.parseInt(level));
	}
	catch(NumberFormatException ex) {
		logger.trace("Ignoring Key " + key + " which has the invalid number " + level, ex);
	}
	
	if(nl == null) {
		nl = new NotificationLevel();
	}
	
	return nl;	

}

/**
 * Codes are N none, C custom, D default; anything else, null included, selects the Windows
 * default.
 */
private void loadComboBox(JComboBox combo, String s) {
	
	if("N".equals(s)) {
		combo.setSelectedItem(OPTION_NONE);
	}
	else if("C".equals(s)) {
		combo.setSelectedItem(OPTION_CUSTOM);
	}
	else if("D".equals(s)) {
		combo.setSelectedItem(OPTION_DEFAULT);
	}
	else {
		combo.setSelectedItem(OPTION_WINDOWS);
	}
	
	
}

/**
 * Inverse of loadComboBox; the Windows default and any unmatched selection both save as "W", so a
 * stored "X" loads as Windows and is saved back as "W".
 */
private String saveComboBox(JComboBox combo) {
	String s = null;
	if(OPTION_CUSTOM.equals(combo.getSelectedItem()))  {
		s = "C";
	}
	else if(OPTION_NONE.equals(combo.getSelectedItem())) {
		s = "N";
	}
	else if(OPTION_DEFAULT.equals(combo.getSelectedItem())) {
		s = "D";
	}
	else {
		s = "W";
	}
	return s;
}


/**
 * Accepts every state of the panel.
 */
public boolean validateSettings() {
	
	return true;
}

/**
 * Writes everything the panel shows: both switches, one option code and one custom path per
 * severity, then each connection's level.
 */
public void saveSettings() {
	
	configManager.setProperty(USE_NOTIFIER_KEY, Boolean.toString(notifyCheckBox.isSelected()));
	configManager.setProperty(PLAY_SOUND_KEY, Boolean.toString(soundCheckBox.isSelected())); 

	for(int i=0; i<soundComboArray.length; i++) {
		configManager.setProperty(SOUND_OPTION_STUB + i, saveComboBox(soundComboArray[i]));
	}
	
	for(int i=0; i<customSoundArray.length; i++) {
		configManager.setProperty(CUSTOM_SOUND_STUB + i, customSoundArray[i]);
	}
	
		
	saveTableData();
	
}

/**
 * Writes each level under the same makeKey(alias) key getLevel reads, as a decimal string.
 */
private void saveTableData() {
	
	for(int i=0; i<connectionArray.length; i++) {
		
		ConnectionInfo ci = connectionArray[i];
		NotificationLevel nl = (NotificationLevel) levelMap.get(ci);
	
		if(nl != null) {
			configManager.setProperty(makeKey(ci.getSystemAlias()), Integer.toString(nl.value));	
		}
	
	}
}
	
/**
 * Levels 0 to 3 in editor order; each shows its label through toString.
 */
NotificationLevel[] createEditorOptions() {
	return new NotificationLevel[] {
			new NotificationLevel(0),			
			new NotificationLevel(1),			
			new NotificationLevel(2),			
			new NotificationLevel(3),			
	};
	
}

/**
 * Rows: 0 notify box, 1 indent plus level card panel, 2 sound box, 3 indent plus sound panel, 4 a
 * spacer whose weighty of 1 keeps the rest at the top.
 */
private void jbInit() {
	
	// main panel
	this.setLayout(new GridBagLayout());
	
	// One listener serves both checkboxes and every combo, so any change re-runs checkFields.
	MegaListener megaListener = new MegaListener();
	// notify checkbox
	
	notifyCheckBox = new JCheckBox("  " + rbh.getText("notify"));
	notifyCheckBox.addItemListener(megaListener);
	this.add(notifyCheckBox, new GridBagConstraints(0,0,3,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,6,0,6),0,0));
	
	table = new SortableTable(new HostTableModel());
	table.setDisplayOnlyMode(false);
	table.setDisplayRefreshButtonAndColumn(false);
	table.setPreferredScrollableViewportSize(new Dimension(400, 100));
	    
	// Set as both the table editor and the default for Object, so the level column edits through
	// this combo; isCellEditable limits editing to that column.
	DefaultCellEditor myEditor = new NotificationEditor();
	
	
	table.setCellEditor(myEditor);
	table.setDefaultEditor(Object.class,  myEditor);

	
	JScrollPane sp = new JScrollPane(table);    
	
	
	cardPanel = new JPanel(new CardLayout());
	cardPanel.add(sp, "true");
	cardPanel.add(new DataLabel(rbh.getText("notifications_are_disabled"), SwingConstants.CENTER), "false");
	cardPanel.setBorder(new TitledBorder(BorderFactory.createTitledBorder(rbh.getText("notification_levels"))));
	
	this.add(new JLabel("    "), new GridBagConstraints(0,1,3,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,6,6,0),0,0));
	this.add(cardPanel, new GridBagConstraints(1,1,3,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(6,0,0,6),0,0));
	
	
	// sound panel	
	soundCheckBox = new JCheckBox("  " + rbh.getText("sound"));
	soundCheckBox.addItemListener(megaListener);
	
	this.add(soundCheckBox, new GridBagConstraints(0,2,3,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,6,0,6),0,0));
	
	
	JPanel soundPanel = new JPanel(new GridBagLayout());
	soundPanel.setBorder(new TitledBorder(BorderFactory.createTitledBorder(rbh.getText("sounds"))));
	
	soundComboArray = new JComboBox[SEVERITY_LABELS.length];
	setupButtonArray = new JButton[SEVERITY_LABELS.length];
	playButtonArray = new JButton[SEVERITY_LABELS.length];
	customSoundArray = new String[SEVERITY_LABELS.length];
	
	// Row i of the sound panel is severity i; the listeners capture i so each acts on its own
	// array slot.
	for(int i=0; i<SEVERITY_LABELS.length; i++) {
		
		JComboBox combo = new JComboBox(SOUND_OPTIONS);
		soundComboArray[i] = combo;
		combo.addItemListener(megaListener);
		
		JButton setupButton = new JButton(rbh.getText("setup"));
		setupButtonArray[i] = setupButton;
		setupButton.addActionListener(new SetupListener(i));
		
		JButton playButton = new JButton(rbh.getText("play"));
		playButtonArray[i] = playButton;
		playButton.addActionListener(new PlayListener(i));
		
		soundPanel.add(new DataLabel(SEVERITY_LABELS[i]), new GridBagConstraints(0,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,6,0,0),0,0));
		soundPanel.add(combo, new GridBagConstraints(1,i,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(6,6,0,0),0,0));
		soundPanel.add(setupButton, new GridBagConstraints(2,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,6,0,0),0,0));
		soundPanel.add(playButton, new GridBagConstraints(3,i,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,6,0,6),0,0));
	}
	
	this.add(new JLabel("    "), new GridBagConstraints(0,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,6,6,0),0,0));
	this.add(soundPanel, new GridBagConstraints(1,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(6,0,0,6),0,0));

	
	// spacer at bottom	
	this.add(new JLabel(), new GridBagConstraints(0,4,4,1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(6,6,6,6),0,0));
	

}



/**
 * Derives enabling from the widgets. Example: notify on, sound off shows the table and disables
 * every combo, setup and play button; notify and sound on with a Custom combo enables its setup
 * and play buttons, while None disables both.
 */
private void checkFields() {
	
	// enabling of notification levels
	boolean masterSetting = notifyCheckBox.isSelected();

	// With notify off the sound box is disabled and the "false" card hides the table.
	soundCheckBox.setEnabled(masterSetting);	
	((CardLayout)cardPanel.getLayout()).show(cardPanel, Boolean.toString(masterSetting));
	
	
	// enabling of sound combo boxes
	boolean enableSoundOptions = masterSetting & soundCheckBox.isSelected();
	
	for(int i=0; i<soundComboArray.length; i++) {
		soundComboArray[i].setEnabled(enableSoundOptions);
	}	
	
	for(int i=0; i<setupButtonArray.length; i++) {

		// Reads the combos' enabled state set by the loop above, so that loop must run first.
		setupButtonArray[i].setEnabled(soundComboArray[i].isEnabled() && OPTION_CUSTOM.equals(soundComboArray[i].getSelectedItem()));
	}		
	
	for(int i=0; i<playButtonArray.length; i++) {

		playButtonArray[i].setEnabled(soundComboArray[i].isEnabled() && !OPTION_NONE.equals(soundComboArray[i].getSelectedItem()));
	}		
	
}

/**
 * Uppercases the alias and drops every non-letter, non-digit, walking backward so deleteCharAt
 * never shifts a character still to be visited. Example: "my-host.01" becomes
 * NOTIFY_LEVEL_MYHOST01; "My Host01" yields the same key.
 */
static String makeKey(String alias) {
	StringBuffer sb = new StringBuffer(alias.toUpperCase());

	for(int i=sb.length()-1; i>-1; i--) {

		char c = sb.charAt(i);

	    if(!Character.isLetterOrDigit(c)) {
	        
	    	sb.deleteCharAt(i);
	        
		}

	}
		
	return NOTIFY_LEVEL_STUB + sb.toString();
}

/**
 * Returns null while the panel is in no window.
 */
private Window getMyWindow() {
	return SwingUtilities.getWindowAncestor(this);
}

/**
 * Plays the sound chosen in combo index; a Custom choice with no usable file warns and opens that
 * severity's setup dialog instead.
 */
private void playSound(int index) {
	
	if(index < 0 || index > soundComboArray.length) {
		throw new IllegalArgumentException("Invalid index: " + index);
	}
	
	Object selectedItem = soundComboArray[index].getSelectedItem();
	Object sourceObject = null;
	String sourceString = null;
		
		
	if(OPTION_NONE.equals(selectedItem)) {
		// no sound!
		return;
	}
	else if(OPTION_DEFAULT.equals(selectedItem)) {
		// Default: the resource path is both the source and the name passed to the class loader.
		sourceObject = DEFAULT_RESOURCE[index];
		sourceString = DEFAULT_RESOURCE[index];
	}
	else if(OPTION_WINDOWS.equals(selectedItem)) {
		// Windows: the property name is first passed to ApplicationAudio.load as a resource path,
		// and only if that yields null is the desktop Runnable run.
		sourceObject = windowsSounds[index];
		sourceString = WINDOWS_SOUNDS_RESOURCE[index];
	}
	else if(OPTION_CUSTOM.equals(selectedItem)) {
		
		String s = customSoundArray[index];
		
		if(s == null || s.trim().length() == 0) {
			
			JOptionPane.showMessageDialog(this,
					rbh.getText("please_select_a_sound_first"),
					rbh.getText("unable_to_play_sound"),
					JOptionPane.WARNING_MESSAGE);
			
			// Clicking the setup button opens the dialog so a sound can be picked.
			setupButtonArray[index].doClick();
			
			return;
		}
		else {
			File file = new File(s);
			
			// A path naming a directory fails here too, since it must be an existing regular file.
			if(!file.exists() || !file.isFile()) {
				
				JOptionPane.showMessageDialog(this,
						rbh.getText("the_selected_customer_sound_file_does_not_exist"),
						rbh.getText("unable_to_play_sound"),
						JOptionPane.WARNING_MESSAGE);
				
				setupButtonArray[index].doClick();
				
				return;
				
			}
			else {
				sourceObject = file;
				sourceString = file.getAbsolutePath();
			}
		}
		
	}
	
	// Null only when the selection matched no option.
	if(sourceString == null) {
		return;  // unknown sound option
	}
	else {
		
	
		// A File goes through the file overload; every other source is loaded by name through the
		// class loader.
		if(sourceObject instanceof File) {
    		audioControlArray[index] = ApplicationAudio.load((File) sourceObject);
    	}
    	else {
			audioControlArray[index] = ApplicationAudio.load(sourceString, getClass().getClassLoader());
    	}
		
		if(audioControlArray[index] != null) {
			audioControlArray[index].play();
		}
		else {
			windowsSounds[index].run();
		}
				
	}
	
}

// ----------------------------- Inner classes ----------------------------

class MegaListener
implements ActionListener, ItemListener
{
	/**
	 * Both event kinds just re-derive enabling.
	 */
	public void actionPerformed(ActionEvent ev) {
		checkFields();
	}

	public void itemStateChanged(ItemEvent ev) {
		checkFields();
	}
	
}

class PlayListener
implements ActionListener
{
	/**
	 * Severity index whose combo decides what plays.
	 */
	int index;
	
	PlayListener(int index) {
		this.index = index;
	}
	
	
	public void actionPerformed(ActionEvent ev) {
	
		playSound(index);
	}

}

class SetupListener
implements ActionListener
{
	int index;
	
	/**
	 * Created on first click and then reused, so the path field keeps its last text across
	 * openings, even after Cancel.
	 */
	SoundSetupDialog dialog;
	
	SetupListener(int index) {
		this.index = index;
	}
	
	public void actionPerformed(ActionEvent ev) {
		
		
		if(dialog == null) {
			dialog = new SoundSetupDialog(index);
		}
		dialog.showCentered();
	}
}


class SoundSetupDialog extends HSJDialog {
	
	HSJTextField pathField;
	JFileChooser chooser;
	JButton playButton;
	JButton okButton;
	int index;
	
	SoundSetupDialog(int index) {
		// Modal, owned by the panel's window, which this cast requires to be a Dialog.
		super((Dialog)getMyWindow(), true);
		
		this.index = index;
		
		setTitle(rbh.getText("select_custom_sound") + SEVERITY_LABELS[index]);

		pathField = new HSJTextField(30);
		
		// Prefills the field with the current custom path for this severity.
		if(customSoundArray[index] != null) {
			pathField.setText(customSoundArray[index]);
		}
		
		// The prefill above runs before this listener is added, so checkPlayButton never runs
		// before playButton and okButton exist.
		pathField.getDocument().addDocumentListener(new DocumentListener() {

			public void changedUpdate(DocumentEvent e) {
				checkPlayButton();
			}

			public void insertUpdate(DocumentEvent e) {
				checkPlayButton();
			}

			public void removeUpdate(DocumentEvent e) {
				checkPlayButton();
			}
		});
		
		// Restricts the chooser to files with the wav extension.
		HSFileFilter fileFilter = new HSFileFilter(rbh.getText("sound_files"),true); 
		fileFilter.addExtension("wav");
		   
		   
		chooser = new JFileChooser();
		chooser.setDialogTitle(rbh.getText("select_sound")+ SEVERITY_LABELS[index]);
		chooser.setFileFilter(fileFilter); 
		
		JButton browseButton = new JButton(rbh.getText("browse"));
		browseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				
				int returnVal = chooser.showOpenDialog(SoundSetupDialog.this);
				// Writing the chosen absolute path fires the document listener, which re-checks
				// the buttons.
				if(returnVal == JFileChooser.APPROVE_OPTION) {

					pathField.setText(chooser.getSelectedFile().getAbsolutePath());
				} 
				
			}
		});
		
		playButton = new JButton(rbh.getText("play"));
		playButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				
				playSample();
				
			}
			
		});
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		mainPanel.add(new JLabel(rbh.getText("select_the_sound_to_play")), new GridBagConstraints(0,0,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(6,6,0,6),0,0));

		mainPanel.add(pathField, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(6,6,0,0),0,0));
		mainPanel.add(browseButton, new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,6,0,0),0,0));
		mainPanel.add(playButton, new GridBagConstraints(2,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(6,6,0,0),0,0));

		
		okButton = new JButton(rbh.getStdMsg("ok_verb"));
		okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					
					// Stores the raw field text into the shared array; nothing is saved to config
					// until saveSettings.
					customSoundArray[SoundSetupDialog.this.index] = pathField.getText();
					
					hide();
				}
		});
		
		JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));
		cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// Cancel leaves customSoundArray unchanged.
					hide();
				}
		});

		setCancelButton(cancelButton);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		

		Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		
		c.add(mainPanel, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(6,6,6,6),0,0));
		c.add(buttonPanel, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(6,6,6,0),0,0));
		
		// Sets the initial button state for the prefilled text.
		checkPlayButton();
		
		
		
	}
	
	/**
	 * Enables Play and OK only when the text names an existing regular file; empty text, a missing
	 * path or a directory disables both.
	 */
	private void checkPlayButton() {
		
		String s = pathField.getText();
		
		if(s == null || s.trim().length() == 0) {
			
			playButton.setEnabled(false);
			okButton.setEnabled(false);
			
			return;
		}
		
		File f = new File(s);
		
		if(!f.exists() || !f.isFile()) {
			playButton.setEnabled(false);
			okButton.setEnabled(false);
			
		}
		else {
			playButton.setEnabled(true);
			okButton.setEnabled(true);
		}
		
		
	}
	
	/**
	 * Loads and plays the typed file; unlike playSound, a null load plays nothing and nothing is
	 * cached.
	 */
	private void playSample() {
		
		File f = new File(pathField.getText());

		
		ApplicationAudio.AudioControl ac = ApplicationAudio.load(f);
		
		if(ac != null) {
			ac.play();
		}
		
	}
	
}

class HostTableModel extends DataSetTableModel {

	ColumnDefinition[] columnDef;

	HostTableModel() {
		super();

		columnDef = new ColumnDefinition[2];

		columnDef[0] = new ColumnDefinition(rbh.getText("host_alias"), 200, false);
		columnDef[1] = new ColumnDefinition(rbh.getText("notification_level"), 200, false);

		// connectionArray must already be set; loadTableData runs before jbInit for this.
		setDataSet(new ArrayDataSet(connectionArray));

	}

	/**
	 * Only the level column (1) is editable; column 0 shows the alias.
	 */
	public boolean isCellEditable(int row, int col) {
		return col == 1;
	}

	public ColumnDefinition getColumnDefinition(int col) {
		return columnDef[col];
	}

	public int getColumnCount() {
		return columnDef.length;
	}

	public Object getValueForColumn(Object o, int col) {

		ConnectionInfo ci = (ConnectionInfo) o;

		switch (col) {
		case 0:
			return ci.getSystemAlias();
		case 1:
			
			// A connection missing from the map gets level 2, stored so later reads and saving see
			// the same object.
			NotificationLevel nl = (NotificationLevel) levelMap.get(ci);
			if(nl == null) {
				nl = new NotificationLevel();
				levelMap.put(ci, nl);
			}
			return nl.toString();
		default:
			return null;
		}
	}

	public void setValueAt(Object aValue, int row, int col) {

		// Stores the editor's value for connectionArray[row]; with NotificationEditor it is one of
		// the createEditorOptions instances.
		levelMap.put(connectionArray[row], aValue); 
	}

}

/**
 * A level from 0 to 3: none, attention only, attention and warning, all severities; the no-arg
 * constructor gives 2.
 */
static class NotificationLevel {
	
	int value;
	
	NotificationLevel() {
		this(2);
	}
	
	NotificationLevel(int i) {
		this.value = i;
	}
	
	/**
	 * A String matches its localized label and a NotificationLevel matches by value, so combos can
	 * select an equal level even when it is not the same instance.
	 */
	public boolean equals(Object o) {
		
		if(o == null) {
			return false;
		}
		else if(o instanceof String) {
			return this.toString().equals(o);
		}
		else if(o instanceof  NotificationLevel) {
			NotificationLevel nl = (NotificationLevel) o;
			return nl.value == this.value;
		}
		else {
			return false;
		}
	}
	
	public String toString() {
		
		switch(value) {
			case 0:
				return rbh.getText("none");
			case 1:
				return rbh.getText("attention_only");
			case 2:
				return rbh.getText("attention_and_warning");
			case 3:
				return rbh.getText("all_severity_levels");
			default:
				// Any value outside 0 to 3, e.g. 7 from config, shows as unknown.
				return rbh.getText("unknown");
		}
	}
	
	public boolean isNone() {
		return value == 0;
	}
	
	/**
	 * Each of these tests one exact value, so isWarning is false for level 3.
	 */
	public boolean isAttention() {
		return value == 1;
	}
	
	public boolean isWarning() {
		return value == 2;
	}
	
	public boolean isInformation() {
		return value == 3;
	}
	
	public int getLevel() {
		return value;
	}
}

/**
 * Combo editor over four fresh levels; the shown selection comes from levelMap for the row, not
 * from the cell value.
 */
class NotificationEditor extends DefaultCellEditor {
	
	NotificationEditor() {
		super(new JComboBox(createEditorOptions()));
	}
	

	public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        
        JComboBox combo = (JComboBox) editorComponent;
        // Matches an option through NotificationLevel.equals on the value, since the map holds
        // different instances.
        combo.setSelectedItem(levelMap.get(connectionArray[row]));
        
        return combo;
   }	
}

	
}
