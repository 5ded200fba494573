package com.elratia.common.as400.util;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.tl.SSLSocketAdjust;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds its state in static fields. getX509Data fills ks, tm, errorMsg and the directory fields,
 * and getCertificateIBMi and getCertificateDate read them afterwards, so each result reflects the
 * most recent getX509Data call in the process.
 */
public class CertificateUtils {

	private static char[] passphraseChar = null;
	private static char SEP = File.separatorChar;
	private static File cacertsDir = null;
	private static File cacertsFile = null;
	private static File jsseDir = null;
	private static File jsseFile = null;
	private static KeyStore ks = null;
	private static SavingTrustManager tm = null;
	private static String errorMsg = null;

	public static final String NOCERTIFICATE = "No Certificate";
	public static final String JSSEPASSPHRASE_FILE = "jssepassphrase";
	public static final String DEFAULT_PASSPHRASE = "changeit";
	private static final String JSSECACERTS = "jssecacerts";
	private static final File userDir = new File(System.getProperty("user.dir"));
	/**
	 * Parent of the working directory. Both jssecacerts and the jssepassphrase override file are
	 * resolved here; a working directory of /opt/app/bin gives /opt/app.
	 */
	private static final File hsDir = new File(userDir.getParent());;

	public CertificateUtils() throws Exception {
	}
		
	private static final Logger logger = LogManager.getLogger(CertificateUtils.class);
	
	/**
	 * Get the certificate chain of an IBMi system and add it, as a trusted certificate, to the keystore
	 * named 'jssecacerts'.  If such file is not found it will be created from the JVM's cacerts file.
	 * <p>
	 * 
	 * You can override the default port of 9471 by specifying a value greater than 0.  Pass <code>true</code>
	 * for the <i>verbose</i> parameter in order to see verbose output during execution.
	 * <p>
	 * The keystore file is located in the parent of the working directory.
	 * <p>
	 * 
	 * @param hostName
	 *            The name of the IBMi system
	 * @param portNumber
	 *            Port number.  If <code>0</code> is passed a default of 9471 will be used.  
	 * @param verbose
	 *            If set to <code>true</code> details of the process will be output
	 *            to the console
	 * @throws Exception
	 *             If errors occur
	 * @return String containing description of the error, or <code>null</code> on success
	 * 
	 */ 
	public static String getCertificateIBMi(String hostName, int portNumber, boolean verbose) throws Exception {
		// Zero or a negative port selects 9471.
		int portNbr = portNumber;
		if (portNbr <= 0) {
			portNbr = 9471;
		}
		int certNbr = 1;
		
		try {
			// Connect to the host and capture its X509 certificate chain
			tm = null;
			getX509Data(hostName, portNumber, verbose, true, false);
		} catch (Exception ex) {
			// A message recorded by getX509Data takes priority over the exception's own message.
			if (errorMsg != null) {
				System.out.println("Error received from getX509Data() is: " + errorMsg);
				logger.debug("Error received from getX509Data() is: " + errorMsg);
				return errorMsg;
			} else {
				System.out.println("Error retrieving X509 data. Exception is: " + ex.getMessage());
				logger.debug("Error retrieving X509 data. Exception is: " + ex.getMessage());
			}
			if (ex instanceof UnknownHostException) {
				return ("Unknown Host: " + ex.getMessage());
			}
			return ex.getMessage();
		}

		// tm is the trust manager from the last protocol attempted. Its chain is recorded during
		// the handshake even when the trust check then fails, which is how a server certificate
		// not yet in the keystore is captured.
		if (tm == null) {
			return (errorMsg != null) ? errorMsg : ("Could not obtain certificate chain for IBMi system: " + hostName + ".");
		}
		X509Certificate[] chain = tm.x509Chain;

		if (chain == null) {
			if (verbose) {
				System.out.println("Could not obtain certificate chain for IBMi system: " + hostName + ".");
				logger.debug("Could not obtain certificate chain for IBMi system: " + hostName + ".");
			}
			return ("Could not obtain certificate chain for IBMi system: " + hostName + ".");
		}

		// certNbr is 1, so only the first certificate of the chain is stored, under an alias such
		// as "myhost-1".
		X509Certificate cert = chain[certNbr - 1];
		String alias = hostName + "-" + certNbr;
		// A trusted-certificate entry already under this alias is replaced.
		ks.setCertificateEntry(alias, cert);

		File fileOut = new File(jsseDir, JSSECACERTS);
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(fileOut);
			// Stored with the same passphrase it was loaded with, so later loads through
			// initSSLProperties keep working.
			ks.store(outStream, passphraseChar);
		} catch (Exception e) {
			if (verbose) {
				System.out.println();
				e.printStackTrace(System.out);
			}
			throw new Exception(e.getCause());
		} finally {
			try {
				outStream.close();
			} catch (Exception ex) {
			}
		}
		if (verbose) {
			System.out.println("Added certificate to keystore 'jssecacerts' using alias '" + alias + "'");
			logger.debug("Added certificate to keystore 'jssecacerts' using alias '" + alias + "'");
		}
		return null;
	}
	
	/**
	 * Get the expiration date of the certificate for the designated system.
	 * <p>
	 * Returns null if there is no keystore or no certificate for the system.
	 * 
	 * @param hostName
	 *            The name of the IBMi system
	 * @param verbose
	 *            If set to <code>true</code> details of the process will be output
	 *            to the console
	 * @return Date upon which the certificate expires
	 * @throws Exception
	 */
	public static Date getCertificateDate(String hostName, boolean verbose) throws Exception {
		// With createIt false, this returns false when jssecacerts does not exist and never opens
		// a connection.
		if (!getX509Data(hostName, 9471, verbose, false, false)) {
			return null;
		}
		X509Certificate cert = null;

		// getCertificateIBMi writes the alias as host plus "-1". Exact, lower and upper case are
		// tried because some keystore types store aliases in lower case.
		String alias = hostName + "-1";
		cert = (X509Certificate) ks.getCertificate(alias);
		if (cert == null) {
			cert = (X509Certificate) ks.getCertificate(alias.toLowerCase());
			if (cert == null) {
				cert = (X509Certificate) ks.getCertificate(alias.toUpperCase());
			}
		}

		if (cert != null) {
			return cert.getNotAfter();
		}

		return null;
	}
	
	/**
	 * Retrieve X509 data from an IBMi system
	 * <p>
	 * @param hostName
	 * 		name of the remote system 
	 * @param portNumber
	 * 		Port number
	 * @param verbose
	 * 		verbose output flag
	 * @param createIt
	 * 		if the jssecacerts file does not exist then create it
	 * @param initOnly
	 * 		init the SSL environment only. No connection attempted.
	 * @throws Exception
	 * @return
	 * 		true if function was successful
	 */
	public static boolean getX509Data(String hostName, int portNumber, boolean verbose, boolean createIt, boolean initOnly) throws Exception {
		
		int portNbr = portNumber;
		if (portNbr <= 0) {
			portNbr = 9471;
		}
		// Initialize SSL properties
		  // initialize passphraseChar
		initSSLProperties();
		
		// Caller only wants to init SSL
		if (initOnly) {
			return true;
		}
		// Cleared only past the initOnly return, so an init-only call leaves any earlier errorMsg
		// in place.
		errorMsg = null;

		if(isWindows()) {
			// For windows users the cacerts is here:
			cacertsDir = new File(userDir.getPath() + SEP + "jvm" + SEP + "lib" + SEP + "security");
		}
		else {
			// For non-windows users like AIX and Linux:
			cacertsDir = new File(System.getProperty("java.home") + SEP + "lib" + SEP + "security");
		}
		// This is where we're going to build jssecacerts
		jsseDir = new File(hsDir.getPath());
		jsseFile = new File(jsseDir, JSSECACERTS);
		boolean debugme = false;
		if (debugme) {
		  jsseDir = new File("C:" + SEP + "Program Files (x86)" + SEP + "Help Systems");
		  jsseFile = new File(jsseDir, JSSECACERTS);
		}
		
		// If jssecacerts does not exist, create it from the JVM's cacerts file
		try {
			// The copy happens only when jssecacerts is absent; an existing file is never
			// overwritten here. If cacerts is missing too, nothing is created and the load below
			// fails.
			if (!jsseFile.isFile()) {
				logger.debug("File " + JSSECACERTS + " notfound in: " + jsseFile.getParent());
				if (!createIt) {
					return false;
				}
				logger.debug("Using file cacerts from: " + cacertsDir.getPath());
				cacertsFile = new File(cacertsDir, "cacerts");
				if (cacertsFile.isFile()) {
					logger.debug("Creating " + JSSECACERTS + " from cacerts");
					// Files.copy throws if the target exists; the isFile check above avoids that.
					Files.copy(cacertsFile.toPath(), jsseFile.toPath());
					// If running on windows then give BUILTIN\Users read access to the jssecacerts file.
					if(isWindows()) {
					    String command = null;
					    Runtime runtime = Runtime.getRuntime();
					    command = new String("icacls \"" + jsseFile.getPath() + "\" /grant *S-1-5-32-545:R");
					    logger.debug("Command for jssefile: " + command);
					    // The process is not waited on, so the permission change may complete
					    // after this method has moved on.
					    runtime.exec(command);
					}
					// If not on windows set read, write and execute permissions for owner and read permission for others.
					else {
				    	try {
				             Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
				             perms.add(PosixFilePermission.OWNER_READ);
				             perms.add(PosixFilePermission.OWNER_WRITE);
				             perms.add(PosixFilePermission.OWNER_EXECUTE);
				             perms.add(PosixFilePermission.OTHERS_READ);
				             // A failure to set permissions is only logged and does not stop the
				             // keystore load.
				             Files.setPosixFilePermissions(Paths.get(jsseFile.getPath()), perms);
				        } catch (Exception ex) {
				        	logger.debug("Exception setting file permissions: " + ex.getMessage());	
				        }
					}
				}
			}
		} catch (UnsupportedClassVersionError ucvErr) {
			System.out.println("Unsupported Files.copy method encountered.  /nIf you would like to use secured connections, please be sure Java 7 is installed and there are no overrides pointing to Java 6 or below.");
			logger.debug("Unsupported Files.copy method encountered.  /nIf you would like to use secured connections, please be sure Java 7 is installed and there are no overrides pointing to Java 6 or below.");
			return false;
		}catch (Exception ex) {
			System.out.println("getX509Data Unexpected error encountered: " + ex.getMessage() + ex.getCause());
			logger.debug("getX509Data Unexpected error encountered: " + ex.getMessage() + ex.getCause());
			errorMsg = "getX509Data Unexpected error encountered: " + ex.getMessage() + ex.getCause();
			return false;
		}

		if (verbose) {
			System.out.println("Loading KeyStore " + jsseFile + "...");
			logger.debug("Loading KeyStore " + jsseFile + "...");
		}
		
		
		// Load jssecacerts file
		InputStream inStream = null;
		try {
			inStream = new FileInputStream(jsseFile);
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// The keystore must be loaded with the passphrase it was stored with: the override
			// from jssepassphrase if present, otherwise the default.
			ks.load(inStream, passphraseChar);
		} catch (Exception ex) {
			errorMsg = ex.getMessage();
			if (errorMsg != null) {
				System.out.println("Exception in getX509Data loading keystore: " + errorMsg);
				logger.debug("Exception in getX509Data loading keystore: " + errorMsg);
				// Only the cause is carried into the new exception; the original message survives
				// in errorMsg and the log.
				throw new Exception(ex.getCause());
			} else {
				System.out.println("Unknown Exception in getX509Data loading keystore.");
				logger.debug("Unknown Exception in getX509Data loading keystore.");
				throw new Exception("Unknown Exception in getX509Data loading keystore.");
			}
		} finally {
			try {
				// If the stream never opened, close fails here and this return replaces any
				// exception thrown by the catch above, so the method ends with false.
				inStream.close();
			} catch (Exception ex) {
				errorMsg = ex.getMessage();
				System.out.println("Exception in getX509Data closing keystore: " + ex.getMessage());
				logger.debug("Exception in getX509Data closing keystore: " + ex.getMessage());
				return false;
			}
		}

		

		// The keystore loaded, and no handshake is wanted.
		if (!createIt) {
			// Just checking to see if keystore exists or not
			return true;
		}
		//
		// Attempt to set up SSL and issue handshake
		// Iterate through protocols recommended for SSL
		//
		// if loading the jssecacerts file was successful then we will proceed with retrieving the X509 data if it exists for this system
		String testProtos[] = SSLSocketAdjust.getSSLProtos();
		StringBuffer protoList = new StringBuffer();
		// Each protocol gets a fresh context and trust manager. An SSLException moves on to the
		// next protocol; a ConnectException stops at once, since the host cannot be reached with
		// any protocol.
		for (int idx=0; idx<testProtos.length; idx++) {
			protoList.append(testProtos[idx]+" ");
			
			SSLContext context = SSLContext.getInstance(testProtos[idx]);
	
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			logger.trace("CertificateUtils: " + tmf.toString());
			logger.trace("CertificateUtils: " + TrustManagerFactory.getDefaultAlgorithm());
	
			// The first trust manager from the default factory is taken to be an X509TrustManager.
			X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
			logger.trace("CertificateUtils: " + defaultTrustManager.toString());
			tm = new SavingTrustManager(defaultTrustManager);
			logger.trace("CertificateUtils: " + tm.toString());
			context.init(null, new TrustManager[] { tm }, null);
			SSLSocketFactory factory = context.getSocketFactory();
	
			if (verbose) {
				System.out.println("Opening connection to " + hostName + ":" + portNbr + "...");
				logger.debug("Opening connection to " + hostName + ":" + portNbr + "...");
			}
			
			try {
				if (verbose) {
					System.out.println("Starting SSL handshake using " + testProtos[idx]);
					logger.debug("Starting SSL handshake using " + testProtos[idx]);
				}
				logger.trace("CertificateUtils: creating socket");
				SSLSocket socket = (SSLSocket) factory.createSocket(hostName, portNbr);
				logger.trace("CertificateUtils: socket created. " + socket.toString());
				// Ten-second read timeout for the handshake; the connect inside createSocket has
				// no timeout set here.
				socket.setSoTimeout(10000);
				logger.trace("CertificateUtils: timeout set");
				logger.trace("CertificateUtils: startHandshake ");
				socket.startHandshake();
				logger.trace("CertificateUtils: startHandshake complete ");
				socket.close();
	
				if (verbose) {
					System.out.println();
					System.out.println("No SSL errors, handshake successful");
					logger.debug("No SSL errors, handshake successful");
				}
				return true;
	
			} catch (SSLException exSSL) {
				if (verbose) {
					System.out.println();
					System.out.println("SSLException encountered, an Unsecure connection may be used. \n" +
							"Could not obtain SSL connection to IBMi system: " + hostName + " using protocol " + testProtos[idx] +".");
					logger.debug("SSLException encountered, an Unsecure connection may be used. \n" +
							"Could not obtain SSL connection to IBMi system: " + hostName + " using protocol " + testProtos[idx] +".");
				}
				continue;
			} catch (ConnectException exConn) {
				if (verbose) {
					System.out.println();
					System.out.println("ConnectException encountered, an Unsecure connection may be used. \n" +
							"Could not obtain SSL connection to IBMi system: " + hostName + " using protocol " + testProtos[idx] +".");
					logger.debug("ConnectException encountered, an Unsecure connection may be used. \n" +
							"Could not obtain SSL connection to IBMi system: " + hostName + " using protocol " + testProtos[idx] +".");
				}
				errorMsg = "Could not obtain SSL connection to IBMi system " + hostName + ".";
				return false;
			}
			
		}
		// Empty only when getSSLProtos returned no protocols.
		if (protoList.length() == 0) {
			protoList.append("* No protocols found *");
		}
		errorMsg = "Could not obtain SSL connection to IBMi system " + hostName + " using protocols " + protoList.toString();
		return false;
	}
	
	/**********************************************************************/
	/*                  initSSLProperties                                 */
	/*---------------------------------------------------------------------
	 * Sets SSL properties necessary to support the handshake to the remote
	 * system.
	 * 
	 * */
	
	public static void initSSLProperties() throws Exception {
		/*
		 * Check for override passphrase
		 * The override file is named jssepassphrase and is located in the parent of the
		 * working directory, with the passphrase being contained on the first line of the file.
		 * If not the default of changeit will be used.
		 */
		String passphraseStr = null;
		FileInputStream fis = null;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			// Opening this stream only tests that the file exists; the contents are read through
			// the FileReader below.
			fis = new FileInputStream(hsDir.getPath() + SEP + JSSEPASSPHRASE_FILE);
			if (fis != null) {
				try {
					// existence of override file and existence of a passphrase on first
					// line means  we expect passphrase to have be encrypted
					fr = new FileReader(hsDir.getPath() + SEP + JSSEPASSPHRASE_FILE);
					br = new BufferedReader(fr);
					String filedataStr = br.readLine();
					
					// Only the first line counts, and an empty first line means no override.
					if ((filedataStr != null) && !(filedataStr.equals(""))) {
						passphraseStr = filedataStr;
						try {
							// If decryption fails, the raw first line stays as the passphrase.
							passphraseStr = decryptPassphrase(filedataStr);
						} catch (Exception ignore) {
							System.out.println("JSSE passphrase could not be decrypted.");
							logger.debug("JSSE passphrase could not be decrypted.");
						}
					}
				} catch (Exception ignore) {
					System.out.println("JSSE override passphrase file not found.");
					logger.debug("JSSE override passphrase file not found.");
				} finally {
					try {
						fr.close();
						br.close();
					} catch (Exception ignore) {
					}
				}	
			}
			
		} catch (Exception ignore) {
			System.out.println("Unable to read JSSE override passphrase, file not found.");
			logger.debug("Unable to read JSSE override passphrase, file not found.");
		}

		if ((passphraseStr == null) || (passphraseStr.equals(""))) {
			passphraseStr = DEFAULT_PASSPHRASE;
		} else {
			System.out.println("Override passphrase received in initSSLProperties.");
			logger.debug("Override passphrase received in initSSLProperties.");
		}
		
		passphraseChar = passphraseStr.toCharArray();
		// Also set as a JVM-wide system property, so other SSL use in the same process sees this
		// passphrase.
		System.setProperty("javax.net.ssl.trustStorePassword", passphraseStr);
			
	}

	/**
	 * Trust manager that records the certificate chain presented by the peer
	 * before delegating the trust check to the wrapped trust manager.
	 */
	private static class SavingTrustManager implements X509TrustManager {
		private final X509TrustManager x509Manager;
		private X509Certificate[] x509Chain;

		SavingTrustManager(X509TrustManager tm) {
			x509Manager = tm;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Advertises no accepted issuers.
			return new X509Certificate[0];
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			x509Chain = chain;
			x509Manager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// The chain is saved before delegating, so it is kept even when the wrapped check
			// throws.
			x509Chain = chain;
			x509Manager.checkServerTrusted(chain, authType);
		}
	}
	public static boolean isWindows() throws Exception {

		String OS = System.getProperty("os.name").toLowerCase();
		// Any os.name containing "win", in any case, counts as Windows.
		return (OS.indexOf("win") >= 0);

	}
	public static String decryptPassphrase(String passphraseStr )
	throws Exception {
		/*
		 * The passphrase in the override file is expected to be encrypted with AESUtils
		 * using the same key as below.
		 */
		AESUtils crypto = null;
		String passphraseDecrypted = null;
		try {
			crypto = AESUtils.init("PLACEHOLDER_KEY_");
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to initialize encrpytion",ex);
		}
		if (crypto != null) {
			try {
				// Returns null only if init produced no AESUtils instance; decode failures are
				// rethrown.
				passphraseDecrypted = crypto.decode(passphraseStr);
			} catch (Exception ex) {
				throw new ResourceUnavailableException("Unable to decode passphrase",ex);
			}
		}
		return passphraseDecrypted;
	}
	
}
