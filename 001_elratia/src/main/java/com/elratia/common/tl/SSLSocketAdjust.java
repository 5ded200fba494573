package com.elratia.common.tl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.CodeSource;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Chooses TLS protocol and cipher lists from text files in one directory. For each list the
 * customer override file is tried first, then the default file, then a hardcoded list. All state
 * is static, so every instance shares the lists.
 */
public class SSLSocketAdjust
{
    private static final Logger logger = LogManager.getLogger(SSLSocketAdjust.class);
    
    public static String tlsV = "TLSv";
    
    public static final String[] DEFAULT_PROTOS = {"TLSv1.2", "TLSv1.1", "TLSv1"};
	public static final String[] DEFAULT_NWHOST_PROTOS = {"TLSv1"};
    public static final String FILE_PATH = "..";
    public static final String PROTO_FILE_DEF = "HSProto.txt";
    public static final String PROTO_FILE_OVR = "HSProtoOvr.txt";
    public static final String NWHOST_PROTO_DEF = "HSHostProto.txt";
    public static final String NWHOST_PROTO_OVR = "HSHostProtoOvr.txt";
    public static final String CIPHER_FILE_DEF = "HSCipher.txt";
    public static final String CIPHER_FILE_OVR = "HSCipherOvr.txt";

    /** Is the SSL Protocol customer override file found? */
    private static boolean protoFoundOvr  = false;
	
    /** Is the SSL Protocol default file found? */
    private static boolean protoFoundDef  = false;
	
    /** Is the Network Host protocol already in the protocol list read from file? */
    private static boolean hostProtoInDefaults  = false;
	
    /** Is the SSL Protocol customer override host file found? */
    private static boolean hostProtoFoundOvr  = false;
	
    /** Is the SSL Protocol default host file found? */
    private static boolean hostProtoFoundDef  = false;
	
    /** Is the SSL Cipher customer override file found? */
    private static boolean cipherFoundOvr  = false;
	
    /** Is the SSL Cipher default file found? */
    private static boolean cipherFoundDef  = false;
	
    /** SSL Protocol List to be used for Network Host (via protocol file settings) */
    private static String[] hostProtosToUse  = null;
	
    /** SSL Protocol List to be used (via protocol file settings) */
    private static String[] protosToUse  = null;
	
    /** SSL Cipher List to be used (via cipher file settings) */
    private static String[] ciphersToUse  = null;
	
    /** Generic input for streaming */
    private static InputStream in = null;
	
    /** Name of the path where the files are. */
    private static String filePath = null;
	
    /** Name of the File Separator in the OS */
    private static String fileSep = System.getProperty("file.separator");

	/**
	 * Standard Constructor
	 *
	 */
	public SSLSocketAdjust()
	{
        String jarFilePath = null;
        File jarFile = null;

        // get the location of this jar containing this class
        CodeSource codeSource = SSLSocketAdjust.class.getProtectionDomain().getCodeSource();
        
        if (codeSource.getLocation() != null) {
        	try {
        		jarFile =  new File(codeSource.getLocation().toURI());
        	} catch (URISyntaxException ex) {
        		logger.info("Cannot find path to class via location " + ex.toString());
        		System.out.println("Cannot find path to class via location " + ex.toString());
        		ex.printStackTrace();
        		return;
        	}
        } else {
        	Class generic = getClass(); // the class you want to locate
        	String path = generic.getResource(generic.getSimpleName() + ".class").getPath();
        	// A jar resource path looks like
        	// "file:/opt/app/lib/x.jar!/com/elratia/common/tl/SSLSocketAdjust.class". Cutting
        	// after the first ':' and before '!' gives "/opt/app/lib/x.jar". This only works when
        	// the path contains a '!'.
        	jarFilePath = path.substring(path.indexOf(":") + 1, path.indexOf("!"));
        	try {
        		// The resource path is URL-encoded, so escapes such as %20 must be decoded before
        		// the path can be used as a file name.
        		jarFilePath = URLDecoder.decode(jarFilePath, "UTF-8");
        		jarFile = new File(jarFilePath);
        	} catch (UnsupportedEncodingException ex) {
        		logger.info("Cannot decode path to class " + ex.toString());
        		System.out.println("Cannot decode path to class " + ex.toString());
        		ex.printStackTrace();
        		return;
        	}
        }

        String jarDir = jarFile.getParentFile().getPath();
        // Drops the last four characters of the jar's directory, for example "/opt/app/lib"
        // becomes "/opt/app". The list files are then looked up in that parent directory.
        filePath = new String (jarDir.substring(0, jarDir.length() - 4));
        // The order matters. The host list must exist first because readProtos compares against
        // hostProtosToUse[0], and setSSLCiphers expects the protocol list to be loaded.
        setHostProtos();
        setSSLProtos();
        setSSLCiphers();
	}

	/**
	 * to find and read the protocol string files 
	 *
	 */
	private static void setHostProtos() {
		
		String protoResource =  new String(filePath + fileSep + NWHOST_PROTO_OVR);
		try {
    	    in = new FileInputStream(protoResource);
			hostProtoFoundOvr = true;
	        logger.debug("Network Host override protocol file found");
         } catch (Exception exOvr) {
    	     //Look for NWHOST_PROTO_DEF
             protoResource = new String(filePath + fileSep + NWHOST_PROTO_DEF);
             logger.debug("Override Network Host protocol file not found, looking for default protocol file");
             try {
            	 in = new FileInputStream(protoResource);
                 hostProtoFoundDef = true;
                 logger.debug("Default Network Host protocol file found");
             } catch (Exception exDef) {
        		logger.debug("Default Network Host protocol file not found, using hardcoded protocol list");
     	     }
         }
         //Read the files
		 if (in != null && (hostProtoFoundOvr || hostProtoFoundDef)) {
		     try {
		    	 SSLSocketAdjust.readHostProtos(protoResource);
		     } catch (IOException ioEx)
		     {
		    	 hostProtosToUse = null;
		         logger.debug("Network Host protocol file read failed, loading hardcoded protocol list");
		     }
		 } else {
			 hostProtosToUse = null;
			 logger.debug("Hardcoded Network Host protocol list being loaded");
		 }
		 //If still null, make sure we use default protos
		 if (hostProtosToUse == null || hostProtosToUse.length == 0) {
			 hostProtosToUse = new String[DEFAULT_NWHOST_PROTOS.length];
			 hostProtosToUse = DEFAULT_NWHOST_PROTOS;
		 }
			 
	}

	/**
	 * to read the protocol string file to get to the different protocols
	 * 
	 * @param protoResource - the name of the file
	 * @throws IOException
	 *
	 */
	private static void readHostProtos(String protoResource) throws IOException {
		
		// Reads the file in two passes: the first pass counts the lines and the second fills an
		// array of exactly that size. Each line becomes one entry as it stands, untrimmed, and
		// blank lines stay as empty strings. Any failure is rethrown as an IOException that keeps
		// the cause.
		String[] retProtos = null;
		String aLine;
		FileReader fr = new FileReader(protoResource);
		BufferedReader br = new BufferedReader(fr);
		int nbrLines = 0;
		try {
			while ((aLine = br.readLine()) != null) { nbrLines++; }
			br.close();
			fr = new FileReader(protoResource);
			br = new BufferedReader(fr);
			retProtos = new String[nbrLines];
			for (int i = 0; i < nbrLines; i++) {
				// If the file shrinks between the two passes, the remaining entries stay null.
				retProtos[i] = br.readLine();
			}
			br.close();
			if (retProtos != null && retProtos.length > 0) {
				hostProtosToUse = new String[retProtos.length];
				hostProtosToUse = retProtos;
			} else hostProtosToUse = null;
		} catch (Exception ex) {
			IOException ioex = new IOException("ERROR reading NW Host protocol file, possibly incorrectly formatted or incorrect CCSID.");
			ioex.initCause(ex);
			throw ioex;
		}
	}

	/**
	 * to find and read the protocol string files 
	 *
	 */
	private static void setSSLProtos() {
		
		String protoResource =  new String(filePath + fileSep + PROTO_FILE_OVR);
		try {
    	    in = new FileInputStream(protoResource);
			protoFoundOvr = true;
	        logger.debug("Customer override protocol file found");
         } catch (Exception exOvr) {
    	     //Look for PROTO_FILE_DEF
             protoResource = new String(filePath + fileSep + PROTO_FILE_DEF);
             logger.debug("Override protocol file not found, looking for default protocol file");
             try {
            	 in = new FileInputStream(protoResource);
                 protoFoundDef = true;
                 logger.debug("Default protocol file found");
             } catch (Exception exDef) {
        		logger.debug("Default protocol file not found, using hardcoded protocol list");
     	     }
         }
         //Read the files
		 if (in != null && (protoFoundOvr || protoFoundDef)) {
		     try {
		    	 SSLSocketAdjust.readProtos(protoResource);
		     } catch (IOException ioEx) {
		    	 protosToUse = null;
		         logger.debug("Protocol file read failed, loading hardcoded protocol list");
		     }
		 } else {
			 protosToUse = null;
			 logger.debug("Hardcoded protocol list being loaded");
		 }
		 //If still null, make sure we use default protos
		 if (protosToUse == null || protosToUse.length == 0) {
			 protosToUse = new String[DEFAULT_PROTOS.length];
			 protosToUse = DEFAULT_PROTOS;
		 }
	}

	/**
	 * to read the protocol string file to get to the different protocols
	 * 
	 * @param protoResource - the name of the file
	 * @throws IOException
	 *
	 */
	private static void readProtos(String protoResource) throws IOException {
		String[] retProtos = null;
		String aLine;
		FileReader fr = new FileReader(protoResource);
		BufferedReader br = new BufferedReader(fr);
		int nbrLines = 0;
		try {
			while ((aLine = br.readLine()) != null) { nbrLines++; }
			br.close();
			fr = new FileReader(protoResource);
			br = new BufferedReader(fr);
			retProtos = new String[nbrLines];
			for (int i = 0; i < nbrLines; i++) {
				retProtos[i] = br.readLine();
				// The host list must already be set, or this throws and the whole read fails. The
				// comparison is exact and case-sensitive.
				if (retProtos[i] != null && retProtos[i].equals(hostProtosToUse[0])) {
					hostProtoInDefaults = true;  //Don't need to add it later
				}
			}
			br.close();
			if (retProtos != null && retProtos.length > 0) {
				//Add the Host Protocol if it wasn't read from the file
				int protosLen = retProtos.length;
				// Appends the host protocol when the file does not list it. For example, a file
				// with "TLSv1.2" and "TLSv1.1" plus host "TLSv1" gives {"TLSv1.2", "TLSv1.1",
				// "TLSv1"}.
				if (!hostProtoInDefaults)
					protosLen++;   //add the one from the Host List
				protosToUse = new String[protosLen];
				System.arraycopy(retProtos, 0, protosToUse, 0, retProtos.length);   //copy them all
				if (!hostProtoInDefaults) {
					protosLen = protosToUse.length -1;
					protosToUse[protosLen] = hostProtosToUse[0];
				}
			} else protosToUse = null;
		} catch (Exception ex) {
			IOException ioex = new IOException("ERROR reading Protocol file, possibly incorrectly formatted or incorrect CCSID.");
			ioex.initCause(ex);
			throw ioex;
		}
	}

	/**
	 * Get the SSL Protocols that are going to be used
	 * 
	 * @return SSL_Protocol List
	 *
	 */
	public static String[] getSSLProtos() {
		// Loads the host list before the protocol list because readProtos depends on it.
		if (protosToUse == null) {
			setHostProtos();   //in case we haven't gotten a Host List yet
			setSSLProtos();
		}
		return protosToUse;
	}
	
	/**
	 * Get the Default Protocols
	 * 
	 * @return SSL_Protocol List
	 *
	 */
	public String[] getDefaultProtos() {
		return DEFAULT_PROTOS;
	}

	/**
	 * Get the Host Protocol
	 * 
	 * @return SSL_Protocol List
	 *
	 */
	public String[] getHostProtos() {
		if (hostProtosToUse == null)
			setHostProtos();
		return hostProtosToUse;
	}

	/**
	 * Enable only the current supported protocols in the plain socket
	 * 
	 * @param ssl_sock - the socket we want to enable protocols for
	 *
	 */
	protected javax.net.ssl.SSLSocket plainSocketProtos(javax.net.ssl.SSLSocket ssl_sock) {
		
		// Keeps only the protocols that are already enabled and start with "TLSv", trimmed. For
		// example, {"SSLv3", "TLSv1", "TLSv1.2"} becomes {"TLSv1", "TLSv1.2"}. It never adds a
		// protocol and does not use protosToUse.
		int idx = 0;
		String[] protos = ssl_sock.getEnabledProtocols();
		String[] foundProtos = new String[protos.length];
		
		for ( int i = 0 ; i < protos.length; i++ ) {
			if ( protos[i].trim().startsWith(tlsV)) {
				logger.debug("Protocol: " + protos[i] + " enabled");
				foundProtos[idx] = protos[i].trim();
				idx++;
			} else {
				logger.debug("Protocol: " + protos[i] + " disabled");
			}
		}
		// Copies the matches into an array of the exact count, because foundProtos may have unused
		// trailing slots.
		String[] newProtos = new String[idx];
		for (int i = 0; i < idx; i++) {
			newProtos[i] = foundProtos[i].trim();
		}
		ssl_sock.setEnabledProtocols(newProtos);		
		return ssl_sock;
	}

	/**
	 * Enable only the current supported protocols in the server socket
	 * 
	 * @param ssl_sock - the socket we want to enable protocols for
	 *
	 */
	protected javax.net.ssl.SSLServerSocket serverSocketProtos(javax.net.ssl.SSLServerSocket ssl_sock) {

		// Same filtering as plainSocketProtos, applied to a server socket.
		int idx = 0;
		String[] protos = ssl_sock.getEnabledProtocols();
		String[] foundProtos = new String[protos.length];
		for ( int i = 0 ; i < protos.length; i++ ) {
			if ( protos[i].trim().startsWith(tlsV)) {
				logger.debug("Protocol: " + protos[i] + " enabled");
				foundProtos[idx] = protos[i].trim();
				idx++;
			} else {
				logger.debug("Protocol: " + protos[i] + " disabled");
			}
		}
		String[] newProtos = new String[idx];
		for (int i = 0; i < idx; i++) {
			newProtos[i] = foundProtos[i].trim();
		}
		ssl_sock.setEnabledProtocols(newProtos);
		return ssl_sock;
	}

	/**
	 * to find and read the cipher string files 
	 *
	 */
	private void setSSLCiphers() {
		
		String cipherResource =  new String(filePath + fileSep + CIPHER_FILE_OVR);
		// Makes sure the protocol list is loaded before the ciphers are read.
		if (protosToUse == null)
			setSSLProtos();
		try {
    	    in = new FileInputStream(cipherResource);
			cipherFoundOvr = true;
	        logger.debug("Customer override cipher file found");
        }  catch (Exception exOvr) {
    	     //Look for CIPHER_FILE_DEF
             cipherResource = new String(filePath + fileSep + CIPHER_FILE_DEF);
             logger.debug("Override cipher file not found, looking for default cipher file");
             try {
            	 in = new FileInputStream(cipherResource);
                 cipherFoundDef = true;
                 logger.debug("Default cipher file found");
             } catch (Exception exDef){
            	//create ciphersToUse with a zero array
            	 ciphersToUse = new String[0]; 
        		logger.debug("Default cipher file not found, need to use default cipher list");
     	     }
         }
         //Read the files
		 if (in != null && (cipherFoundOvr || cipherFoundDef)) {
		     try {
		    	 SSLSocketAdjust.this.readCiphers(cipherResource);
		     } catch (IOException ioEx) {
		    	 ciphersToUse = new String[0];
		         logger.debug("Cipher file read failed, cipher list loaded as null");
		     }
		 } else {
			 ciphersToUse = new String[0];
			 logger.debug("Cipher list loaded as null");
		 }
	}

	/**
	 * to read the cipher string file to get to the different ciphers
	 * 
	 * @param cipherResource - the name of the file
	 * @throws IOException
	 *
	 */
	private void readCiphers(String cipherResource) throws IOException {
		
		// Same two-pass read as readHostProtos. An empty file leaves an empty array instead of
		// null.
		String[] retCiphers = null;
		String aLine;
		FileReader fr = new FileReader(cipherResource);
		BufferedReader br = new BufferedReader(fr);
		int nbrLines = 0;
		try {
			while ((aLine = br.readLine()) != null) { nbrLines++; }
			br.close();
			fr = new FileReader(cipherResource);
			br = new BufferedReader(fr);
			retCiphers = new String[nbrLines];
			for (int i = 0; i < nbrLines; i++) {
				retCiphers[i] = br.readLine();
			}
			br.close();
			if (retCiphers != null && retCiphers.length > 0) {
				ciphersToUse = new String[retCiphers.length];
				ciphersToUse = retCiphers;
			} else ciphersToUse = new String[0];
		} catch (Exception ex) {
			IOException ioex = new IOException("ERROR reading Cipher file, possibly incorrectly formatted or incorrect CCSID.");
			ioex.initCause(ex);
			throw ioex;
		}
	}

	/**
	 * Get the SSL Ciphers that are going to be used
	 * 
	 * @return SSL_Cipher List
	 *
	 */
	public String[] getSSLCiphers() {
		// An empty list counts as not loaded, so each call with no cipher file reads the files
		// again.
		if (ciphersToUse == null || ciphersToUse.length == 0) {
			setSSLCiphers();
		}		
		return ciphersToUse;
	}
	
}
