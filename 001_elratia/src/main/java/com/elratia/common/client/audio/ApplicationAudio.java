/*
 * Plays short startup and shutdown sounds, and loads audio clips from the classpath or a file into
 * JMF players wrapped by AudioControl. Playback goes through loadAndPlay, which checks the shared
 * COMMON config flag, loads the clip and starts it, and logs rather than throws any failure. The
 * startup clip's control is kept in a static field so playShutdown can stop and close it before
 * the shutdown clip starts. Loading returns null rather than throwing when a clip cannot be found
 * or opened.
 */
package com.elratia.common.client.audio;

import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ValidationHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.media.Manager;
import javax.media.Player;
import javax.media.protocol.URLDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApplicationAudio {
	private static final Logger logger = LogManager.getLogger(ApplicationAudio.class);

	private static final String SUPRESS_SOUNDS_KEY = "SupressSounds";

	private static final String STARTUP_RESOURCE = "com/elratia/common/client/audio/startup.wav";

	private static final String SHUTDOWN_RESOURCE = "com/elratia/common/client/audio/shutdown.wav";

	/**
	 * Set on every startup playback, to null when loading failed, and read only by playShutdown.
	 */
	private static AudioControl startupAc = null;

	/**
	 * Do not allow a default constructor on a static class.
	 */
	private ApplicationAudio() {
	}

	public static AudioControl load(String resourceName) {
		return ApplicationAudio.load(resourceName, null);
	}

	/**
	 * Looks the resource up in the given loader first, and falls back to the system class loader
	 * when that loader is null or lacks it. Returns null when neither loader finds it or when
	 * AudioControl cannot open it.
	 */
	public static AudioControl load(String resourceName, ClassLoader cl) {
		ValidationHelper.checkForNull("Resource name", resourceName);

		URL in = null;
		if (cl != null) {
			in = cl.getResource(resourceName);
		}
		if (in == null) {
			in = ClassLoader.getSystemClassLoader().getResource(resourceName);
		}

		if (in != null) {
			try {
				return new AudioControl(in, resourceName);
			} catch (IOException ex) {
				logger.debug("Unable to open resource " + resourceName + " as an audio stream.", ex);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Builds a file URL by appending the file's string form to the scheme prefix. Returns null if
	 * the URL or the player cannot be created.
	 */
	public static AudioControl load(File file) {
		ValidationHelper.checkForNull("File", file);

		URL in = null;
		try {
			in = new URL("file:///" + file);
			return new AudioControl(in, file.getAbsolutePath());
		} catch (IOException ex) {
			logger.debug("Unable to open resource " + file.getAbsolutePath() + " as an audio stream.", ex);
			return null;
		}
	}

	/**
	 * Only the exact lowercase string "true" suppresses sound, so a missing property or "TRUE"
	 * leaves sounds on.
	 */
	public static boolean isSupressed() {
		IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("COMMON");
		String supressSound = configManager.getProperty(SUPRESS_SOUNDS_KEY);

		return "true".equals(supressSound);
	}

	public static void setSupressed(boolean supressSounds) {
		IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("COMMON");
		// Stored as "true" or "false", which isSupressed reads back.
		configManager.setProperty(SUPRESS_SOUNDS_KEY, Boolean.toString(supressSounds));
	}

	public static void playStartup() {
		ApplicationAudio.loadAndPlay(STARTUP_RESOURCE);
	}

	public static void playShutdown() {
		// Stops and closes the startup player first so the two clips do not overlap. The field is
		// not cleared afterwards.
		if(startupAc != null){
			startupAc.stop();
			startupAc.close();
		}
		ApplicationAudio.loadAndPlay(SHUTDOWN_RESOURCE);
	}

	private static void loadAndPlay(String resourceName) {
		// Catching Throwable keeps any JMF or config error from reaching the caller, so a failed
		// playback is only logged at debug level.
		try {
			if (ApplicationAudio.isSupressed()) {
				return;
			}
			AudioControl ac = ApplicationAudio.load(resourceName);
			if(resourceName.equalsIgnoreCase(STARTUP_RESOURCE)){   // persist this

				startupAc =ac;
			}
			if (ac != null) {
				
			

				// Everything appears to be good... play (relatively) safe...
				ac.play();
			}
		} catch (Throwable t) {
			logger.debug("Problem playing sound " + resourceName, t);
		}
	}

	public static class AudioControl {

		private Player audioPlayer;
		private String source;
		private File soundFile;
		private URL soundUrl;

		private AudioControl(URL soundUrl, String source) throws IOException {

			this.source = source;
			this.soundUrl = soundUrl;

			

			// IOExceptions pass through unchanged. Any other failure from connecting or realizing
			// the player is wrapped in an IOException, so the load methods catch it and return
			// null.
			try {
				URLDataSource uds = new URLDataSource(soundUrl);
				uds.connect();

				audioPlayer = Manager.createRealizedPlayer(uds);
			} catch (IOException ioex) {
				throw ioex;
			} catch (Exception ex) {
				throw new IOException("Unable to play audio file: " + source, ex);
			}
		}

		public void play() {
			 
			audioPlayer.start();
			
		}
		public void stop(){
			audioPlayer.stop();
			audioPlayer.close();
		}

		public String getSource() {
			return source;
		}
		public void close(){
			
			audioPlayer.stop();
			audioPlayer.close();
		}
		
		public void deallocate(){
			
			audioPlayer.stop();
			audioPlayer.deallocate();
		}
	}
}
