/*
 * Preferences tab holding six checkboxes: sound, launching four centers, and checking for updates.
 * The constructor builds the components and then loads their state, with sound coming from the
 * ApplicationAudio suppression flag and the rest from the "NETWORK" application config manager.
 * saveSettings writes every box back the same way, storing the config flags as "true" or "false"
 * strings that loadData reads back. The owning preferences dialog calls validateSettings before
 * saveSettings.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.audio.ApplicationAudio;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ControlCenterPrefs extends JPanel {
	private static final long serialVersionUID = -2713801127335244492L;
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ControlCenterPrefs.class);
	/**
	 * Each panel instance looks up its own manager for the "NETWORK" configuration, and every
	 * property key below is read and written through it.
	 */
	private IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

	// Application configuration strings
	static final String LAUNCH_STATUS_CENTER = "LAUNCH_STATUS_CENTER";
	static final String LAUNCH_MAP_CENTER = "LAUNCH_MAP_CENTER";
	static final String LAUNCH_PERFORMANCE_CENTER = "LAUNCH_PERFORMANCE_CENTER";
	static final String LAUNCH_DASHBOARDS = "LAUNCH_DASHBOARDS";
	static final String DOWNLOAD_FILE_LOCATION = "EXPLORER.UPDATE_FILENAME";
	static final String CHECK_FOR_UPDATES = "CHECK_FOR_UPDATES";

	private JCheckBox sound;
	private JCheckBox launchStatusCenter;
	private JCheckBox launchMapCenter;
	private JCheckBox launchPerformanceCenter;
	private JCheckBox launchDashboard;
	private JCheckBox checkForUpdates;

	/**
	 * jbInit must run first because loadData sets the selection on checkboxes that jbInit creates;
	 * swapping the calls would dereference null fields.
	 */
	public ControlCenterPrefs() {
		jbInit();
		loadData();
	}

	private void loadData() {
		// The box is the inverse of suppression: checked means sound plays.
		sound.setSelected(!ApplicationAudio.isSupressed());

		String s = configManager.getProperty(LAUNCH_STATUS_CENTER);
		// Comparing from the literal tolerates a missing property: null or any value other than
		// "true" (case ignored) leaves the box unchecked, while "TRUE" checks it.
		launchStatusCenter.setSelected("true".equalsIgnoreCase(s));

		s = configManager.getProperty(LAUNCH_MAP_CENTER);
		launchMapCenter.setSelected("true".equalsIgnoreCase(s));

		s = configManager.getProperty(LAUNCH_PERFORMANCE_CENTER);
		launchPerformanceCenter.setSelected("true".equalsIgnoreCase(s));

		s = configManager.getProperty(LAUNCH_DASHBOARDS);
		launchDashboard.setSelected("true".equalsIgnoreCase(s));

		String check4updates = configManager.getProperty(CHECK_FOR_UPDATES);
		// Unlike the launch flags, an absent update setting defaults to checked; an explicit
		// "false" still unchecks it.
		if (check4updates == null) {
			check4updates = "true";
		}

		checkForUpdates.setSelected("true".equalsIgnoreCase(check4updates));
	}

	/**
	 * Has no rule to enforce, so it always passes; the dialog's validation chain calls it first.
	 */
	public boolean validateSettings() {
		return true;
	}

	/**
	 * Sound goes back to ApplicationAudio, not the config manager, and the five flags are stored
	 * through Boolean.toString. Always reports success.
	 */
	public boolean saveSettings() {
		ApplicationAudio.setSupressed(!sound.isSelected());

		configManager.setProperty(LAUNCH_STATUS_CENTER,
				Boolean.toString(launchStatusCenter.isSelected()));
		configManager.setProperty(LAUNCH_PERFORMANCE_CENTER,
				Boolean.toString(launchPerformanceCenter.isSelected()));
		configManager.setProperty(LAUNCH_MAP_CENTER,
				Boolean.toString(launchMapCenter.isSelected()));
		configManager.setProperty(LAUNCH_DASHBOARDS,
				Boolean.toString(launchDashboard.isSelected()));
		configManager.setProperty(CHECK_FOR_UPDATES,
				Boolean.toString(checkForUpdates.isSelected()));

		return true;
	}

	/**
	 * Lays the boxes out in one column, rows 0 to 5, anchored NORTHWEST with 6-pixel insets. The
	 * weightx of 1.0 on row 0 gives the column the spare width, and the weighty of 1.0 on row 5
	 * gives that row all spare height, so the stack stays pinned to the top-left when the panel
	 * grows.
	 */
	private void jbInit() {
		this.setLayout(new GridBagLayout());

		sound = new JCheckBox(rbh.getText("sound"));

		launchStatusCenter = new JCheckBox(rbh.getText("launch_status_center"));
		launchMapCenter = new JCheckBox(rbh.getText("launch_map_center"));
		launchPerformanceCenter = new JCheckBox(
				rbh.getText("launch_performance_center"));
		launchDashboard = new JCheckBox(rbh.getText("launch_dashboards"));

		checkForUpdates = new JCheckBox(rbh.getText("check4updates"));

		add(sound, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		add(launchStatusCenter, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		add(launchMapCenter, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		add(launchPerformanceCenter, new GridBagConstraints(0, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		add(launchDashboard, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		add(checkForUpdates, new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
	}

}
