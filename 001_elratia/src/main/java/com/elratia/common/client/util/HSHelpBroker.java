/*
 * Opens context help for a HelpInfo either in the system browser or in a JavaHelp window.
 * showHelpNavigator is the entry point: web help builds a URL with an anchor, optionally remapped
 * through the shared helpIDMap, while JavaHelp goes through a cached broker per application and
 * help file, selects the TOC, Index or Search view, then positions to the help ID and shows the
 * window. Each cached broker builds its HelpSet once, from a URLClassLoader over the help file
 * path, and wraps it in a DefaultHelpBroker subclass that sets the window icon. Exceptions in the
 * JavaHelp path are shown in a ThrowableDialog rather than passed to the caller.
 */
package com.elratia.common.client.util;

import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.util.HelpInfo;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HSHelpBroker {

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HSHelpBroker.class);
    private HelpSet hs;
    private MyHelpBroker hb;
    private HelpInfo myHelpInfo;
    /**
     * Static cache of brokers keyed by upper-cased application and help file, shared by every
     * caller of getInstance.
     */
    private static HashMap<String, HSHelpBroker> hashMap = new HashMap<>();
    private static final Logger logger = LogManager.getLogger(HSHelpBroker.class);

    /**
     * Navigator IDs accepted by showHelpNavigator; setCurrentNavigator maps them to the JavaHelp
     * view names.
     */
    public static final int NAVIGATOR_TOC = 0;
    public static final int NAVIGATOR_INDEX = 1;
    public static final int NAVIGATOR_SEARCH = 2;

	/**
	 * Shared across all instances and read only by showWebHelp, so it affects web help alone.
	 */
	private static Map<String, String> helpIDMap;
    
    
    /**
     * For any help type other than JavaHelp, the HelpSet and broker are not built.
     */
    public HSHelpBroker(HelpInfo hi) {
    	myHelpInfo = hi;

    	// help type 0 is the JavaHelp system
    	if (hi.getHelpType() == HelpInfo.HELP_TYPE_JAVA) {
    		createHelp();
    	}
    }

    public HSHelpBroker(HelpInfo hi, Image i) {
    	myHelpInfo = hi;

    	if (hi.getHelpType() == HelpInfo.HELP_TYPE_JAVA) {
    		createHelp(i);
    	}
    }

    public static HSHelpBroker getInstance(HelpInfo helpInfo){
      return HSHelpBroker.getInstance(helpInfo, null);
    }

    public static HSHelpBroker getInstance(HelpInfo helpInfo, Image i) {
    	// The key is case-insensitive: application "app" with help file "main.hs" gives
    	// "APP.MAIN.HS", the same key as "App" with "Main.HS".
    	String hashMapKey = helpInfo.getApplication().toUpperCase() + "." +
    									helpInfo.getHelpFile().toUpperCase();

    	HSHelpBroker myInstance = hashMap.get(hashMapKey);

        if (myInstance == null) {
            // The image only matters on first creation; later calls with the same key return the
            // cached broker with its original icon.
            myInstance = new HSHelpBroker(helpInfo, i);
            hashMap.put(hashMapKey, myInstance);
        }

        return myInstance;
    }
/**
 * Display the help system at the given page.
 *
 * @param helpID id of the page to display
 */
private void displayHelp(Window parent, String helpID) {
	((DefaultHelpBroker)hb).setActivationWindow(parent);

    try {
      // A bad ID surfaces as a RuntimeException carrying the localized message, which
      // showHelpNavigator catches and shows in a dialog.
      hb.setCurrentID(helpID);
    } catch (Exception ex) {
    	String errMsg = ex.getMessage();
    	String err = rbh.getMsg("error_position_to_help_id",helpID,errMsg); //$NON-NLS-1$
    	throw new RuntimeException(err, ex);
    }

    // If the window is already open, only the page changes; size and position are set just on
    // first display.
    if (!hb.isDisplayed()) {
        Dimension dim = new Dimension(775,575);
        hb.initPresentation();
        hb.setSize(dim);
        Window window = hb.getWindowPresentation().getHelpWindow();

        if (window != null) {
            // Centering uses the caller's window as the reference.
            WindowSizing.centerWindowOverWindow(parent,window,false);
        }

        hb.setDisplayed(true);
    }
}
public static void showHelpNavigator(Window parent, HelpInfo hi, int helpNavigatorID, String helpID) {
	// help type 1 is web help shown in the browser
	if (hi.getHelpType() == HelpInfo.HELP_TYPE_WEB) {
		showWebHelp(hi, helpNavigatorID, helpID);
	} else {

		Image myImage = null;

		try {
	    	HSHelpBroker hshb;

	        // Only an HSJFrame parent supplies an icon; other parents get the default classpath
	        // icon.
	        if (parent instanceof HSJFrame) {
	        	HSJFrame myParent = (HSJFrame) parent;
	        	myImage = myParent.getIconImage();
	        	hshb = HSHelpBroker.getInstance(hi, myImage);
	        } else {
	          hshb = HSHelpBroker.getInstance(hi);
	        }

	        // The view is set before the page so the window opens on the requested navigator.
	        hshb.setCurrentNavigator(parent, helpNavigatorID);
	        hshb.displayHelp(parent, helpID);
		} catch (Exception ex) {
        	ThrowableDialog.showThrowable(parent,
                    rbh.getText("help_error"), rbh.getMsg("error_id",ex.getMessage(),helpID),
                    ex);
		}
	}
}
	/**
	 * Display the web help system at the given ID.
	 *
	 * @param helpID id of the page to display
	 */
	public static void showWebHelp(HelpInfo hi, int helpNavigatorID, String helpID) {
		String anchor = helpID;
		if (helpIDMap != null) {
			// A mapped entry replaces the raw help ID as the anchor; with no map or no entry the
			// ID itself is used, so "x" mapped to "y" gives the help URL plus "#y".
			String topicURL = helpIDMap.get(helpID);
			if (topicURL != null) {
				anchor = topicURL;
			}
		}
		String url = hi.getHelpURL() + "#" + anchor;

		try {
			Desktop.getDesktop().browse(URI.create(url));
		} catch (IOException ex) {
			// A failure to launch the browser is only logged at debug level; the caller is not
			// told.
			logger.debug("Unable to launch web browser to display help.", ex);
		}
	}

private void setCurrentNavigator(Window parent, int navigatorID) {
	String name = ""; //$NON-NLS-1$

	((DefaultHelpBroker)hb).setActivationWindow(parent);

  	switch (navigatorID) {

  		case NAVIGATOR_TOC:
  			name = "TOC"; //$NON-NLS-1$
  			break;

  		case NAVIGATOR_INDEX:
  			name = "Index"; //$NON-NLS-1$
  			break;

  		case NAVIGATOR_SEARCH:
  			name = "Search"; //$NON-NLS-1$
  			break;

  		default:
  			// Any other ID fails here; from showHelpNavigator the exception ends in the error
  			// dialog.
  			throw new RuntimeException(
  					rbh.getMsg("invalid_nav_id", String.valueOf(navigatorID)));
  	}
  	hb.setCurrentView(name);
}
   private void createHelp() {

     // The null check makes the HelpSet and broker get built once per instance.
     if (hs == null) {
       createHelpSet();
       hb = new MyHelpBroker(hs, ImageHandling.getIconFromClasspath("com/elratia/common/client/images/frame_icon_16.png"));
       // Initializing the presentation here creates the help window before the first display.
       hb.initPresentation();
     }
   }

   private void createHelp(Image myImage) {
     if (hs == null) {
       createHelpSet();

       if (myImage == null){
         // The default icon is used when the caller passed no image.
         hb = new MyHelpBroker(hs, ImageHandling.getIconFromClasspath("com/elratia/common/client/images/frame_icon_16.png"));
       } else {
         hb = new MyHelpBroker(hs, myImage);
       }

       hb.initPresentation();
     }
   }


   /**
    * Inner subclass whose constructors set the frame icon right after the broker is created.
    */
   class MyHelpBroker extends DefaultHelpBroker {

    public MyHelpBroker(HelpSet hs, ImageIcon icon) {
      super(hs);
      setHelpIcon(icon);
    }

    public MyHelpBroker(HelpSet hs, Image icon) {
      super(hs);
      setHelpIcon(icon);
    }

    public void setHelpIcon(ImageIcon i) {
      // initPresentation comes first so getHelpWindow has a window to return.
      initPresentation();
      JFrame frame = (JFrame)getWindowPresentation().getHelpWindow();
      if (frame != null) {
    	  frame.setIconImage(i.getImage());
      }
    }

    public void setHelpIcon(Image i) {
      initPresentation();
      JFrame frame = (JFrame)getWindowPresentation().getHelpWindow();
      if (frame != null) {
        frame.setIconImage(i);
      }
    }
  }

  private void createHelpSet() {
    String helpPath = getHelpPath();
    // The help path is parsed as one URL; convertToURL returns null if it is malformed.
    URL[] urlList = convertToURL(helpPath);

    if (urlList == null) {
    	String err = rbh.getMsg("error_converting_path",helpPath); //$NON-NLS-1$
    	throw new RuntimeException(err);
    }

    ClassLoader classLoader;

    try {
      // The class loader searches only the help path URL, so the help file must be found there.
      classLoader = new URLClassLoader(urlList);
    }
    catch(Exception ex) {
    	String err = rbh.getMsg("error_init_class_loader", urlList.toString()); //$NON-NLS-1$
      throw new RuntimeException(err, ex);
    }


    // The help file name is looked up as a resource through that loader; null means it is not
    // present.
    URL url = HelpSet.findHelpSet(classLoader, getHelpFile());

    if (url == null)  {
    	String err = rbh.getMsg("cant_find_helpset", getHelpFile()); //$NON-NLS-1$
      throw new RuntimeException(err);
    }

    try {
      hs = new HelpSet(classLoader,url);
    }
    catch(HelpSetException ex) {
    	String err = rbh.getMsg("cant_load_helpset", url.toString());
      throw new RuntimeException(err, ex);
    }

    return;
  }

  private URL[] convertToURL(String spec) {
    Vector<URL> v = new Vector<>();
    URL[] back;

    try {
      // The result holds exactly one URL when the spec parses; any exception yields null instead.
      URL url = new URL(spec);

      v.addElement(url);
      back = new URL[v.size()];
      v.copyInto(back);
    }
    catch(Exception ex) {
    	String err = rbh.getMsg("cant_create_url", spec);
    	logger.debug(err, ex);
      back = null;
    }

    return back;
  }

public static void setHelpIDMap(Map<String, String> map) {
	helpIDMap = map;
}

  private String getHelpPath() {
    return myHelpInfo.getHelpFilePath();
  }

  private String getHelpFile() {
    return myHelpInfo.getHelpFile();
  }
}
