package com.elratia.network.core.util;

import com.elratia.common.core.util.NativeSz;
import com.elratia.common.core.util.NativeSzInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs a set of checks against the current JVM and native libraries, exiting with a code describing the first failure found.
 * 
 */
public class NetworkTest {
	
	/** Value written and read back during the long JNI test. */
	private static final long BAD_NUMBER = 1231258349442l;
	
	/**
	 * The property key to inspect when retrieving the version of the VM.
	 */
	protected static final String JAVA_VM_STRING =
			"java.vm.version";
	
	/**
	 * These values are the JVM exit codes. Codes 3 and 5 are not returned by any test here and
	 * would be reported with the "Undefined" message.
	 */
	public static final int BAD_JAVA_VERSION = 1;
	public static final int DATE_FORMAT_PROBLEM = 2;
	public static final int OPEN_NOT_USED = 3;
	public static final int NATIVE_SZ_FAILURE = 4;
	public static final int OPEN_NOT_USED2 = 5;
	public static final int NATIVE_DB_DRIVER_FAILURE = 6;
	public static final int LONG_JNI_FAILURE = 7;
	public static final int UNKNOWN_FAILURE = 100;

	/**
	 * Terminates the JVM with the supplied return code.
	 * 
	 * @param errorCode The return code to use when exiting the JVM.
	 */
	protected static void exit(int errorCode) {
		// The message is printed to stdout before System.exit, which never returns.
		String message = "";
		switch (errorCode) {
			case 0:
				message =
					"All tests completed successfully.";
				break;
			case BAD_JAVA_VERSION:
				message =
					"The Java version appears to be older than version 1.4.";
				break;
			case DATE_FORMAT_PROBLEM:
				message =
					"The Java version has the date formatting problem.";
				break;
			case NATIVE_SZ_FAILURE:
				message =
					"Unable to load NativeSz native library.";
				break;
			case NATIVE_DB_DRIVER_FAILURE:
				message =
					"Error loading the native database driver.  The JVM requires an update.";
				break;
			case LONG_JNI_FAILURE:
				message =
					"Long number serialization test failed.  The JVM requires an update.";
				break;
			default:
				message =
					"Undefined JVMTests error code: " + errorCode;
				break;
		}
		if (message != null) {
			System.out.println(message);
		}
		System.exit(errorCode);
	}

	
    /** Finds an XML Element that matches the search criteria */
    protected Element findElement(Element rootElement, String name)
    {
        NodeList nodeList = rootElement.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node aNode = nodeList.item(i);

            if (aNode instanceof Element)
            {
                Element element = (Element) aNode;
                String tagName = element.getTagName();
                if (tagName.equalsIgnoreCase(name))
                {
                    return element;
                }
            }
        }

        return null;
    }
	
	/**
	 * Runs a series of JVM tests.  An error message indicating the nature of the
	 * error will be written to the system out if an error is detected.
	 * 
	 * @param args The command line arguments.
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			String arg = args[0];
			String testRCArg = "-testrc:";
			// "-testrc:N" exits with code N without running any test, so callers can check how
			// they handle each exit code. A value that is not a number exits with 99.
			if (arg.toLowerCase().startsWith(testRCArg)) {
				try {
					int trc = Integer.parseInt(arg.substring(testRCArg.length()).trim());
					System.out.println("Returning test code: " + trc);
					exit(trc);
				} catch (Exception ex) {
					ex.printStackTrace();
					exit(99);
				}
			}
			if ("-n".equalsIgnoreCase(arg)) {
				int errorCode = doNativeSzTests();
				if(errorCode == 0) {
					// Success exits without printing the "All tests completed" message.
					System.exit(0);
				}
				exit(errorCode);
			}
			if("-l".equalsIgnoreCase(arg)) {
				exit(testLongJNI());
			}
		}
		
		// This is reached with no arguments or with an unrecognized first argument.
		int errorCode = doJVMTests(args);
		exit(errorCode);
		}
	
	public static int doJVMTests(String[] args) {

		//  Ensure the Java version is at least 1.4.
		try {
			"hello world".replaceAll("l", "L");
		} catch (Throwable t) {
			return BAD_JAVA_VERSION;
		}

		// Ensure normal date formatting works
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");
			dateFormat.format(new Date());
		} catch (Throwable t) {
			return DATE_FORMAT_PROBLEM;
		}

		// Test for the native database driver load error
		if ("OS/400".equals(System.getProperty("os.name"))) {
			int i = testNativeDB2();
			if(i != 0) {
				return i;
			}
		}
		return 0;
	}
	
	private static int doNativeSzTests() {
		
		try {
			NativeSz.getStreamVersion();
			return 0;
		} catch (UnsatisfiedLinkError err) {
			// Failed to run NativeSz.  Print the recorded load failures
			UnsatisfiedLinkError[] array = NativeSzInfo.listFailures();
			// Prints every recorded load failure, not only the one that was caught.
			for (UnsatisfiedLinkError ex : array) {
				ex.printStackTrace();
			}
			return NATIVE_SZ_FAILURE;
		} catch (Throwable t) {
			t.printStackTrace();
			return NetworkTest.UNKNOWN_FAILURE;
		}
	}
	
	@SuppressWarnings("unchecked")
	private static int testNativeDB2() {
		// A missing driver class is not an error; if the driver is present,
		// it must be possible to instantiate it.
		try {
			// A missing driver returns 0. A driver that is present but cannot be instantiated
			// returns NATIVE_DB_DRIVER_FAILURE.
			Class clazz = Class.forName("com.ibm.db2.jdbc.app.DB2Driver");
			clazz.newInstance();
		} catch (ClassNotFoundException ex) {
			return 0;  // not found - this is not a problem
		} catch (Throwable t) {
			return NATIVE_DB_DRIVER_FAILURE;
		}
		return 0;
	}
	
	/**
	 * The NativeSz check runs first, so a library load failure is reported as NATIVE_SZ_FAILURE
	 * rather than LONG_JNI_FAILURE.
	 */
	private static int testLongJNI() {
		int i = doNativeSzTests();
		if(i != 0) {
			return i;
		}
		
		LongObject lo = new LongObject();
		try {
			Class clazz = lo.getClass();
			Field field = clazz.getDeclaredField("value");
			// Writes a long through the native call and reads it back. Any difference in the value
			// returned gives LONG_JNI_FAILURE.
			NativeSz.setLongField(field, lo, BAD_NUMBER);

			long l = NativeSz.getLongField(field, lo);
			if(l != BAD_NUMBER) {
				return LONG_JNI_FAILURE;
			}
			
		} catch (Throwable t) {
			System.err.println("Unable to run Long JNI Test");
			t.printStackTrace();
			return UNKNOWN_FAILURE;
		}

		return 0;
	}
	
	/**
	 * A minimal target object whose single long field "value" is found by reflection.
	 */
	static class LongObject {
		long value;
	}
}
