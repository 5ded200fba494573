/*
 * Downloads a URL with GET or POST, optionally sending HTTP Basic credentials, and streams the
 * body to a file. fetch gets its connection from openConnection and judges success by a
 * 'response_code' value found in the Set-Cookie header through getResponseCookie, not by the HTTP
 * status. It then copies the body in chunks of 50000 bytes until the stream ends or an interrupt
 * stops it. getResponseCode and getCookieResponseCode each open a new connection to report one of
 * the two codes. Each call builds its own connection, and the interrupt flag is the only state
 * shared between calls.
 */
package com.elratia.common.core.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import java.util.Base64;

/*
 * Simple class to pull a URL and stream it to a file.
 */
public class HttpFileTransfer implements InterruptibleProcess {
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";

    /**
     * Checked before each chunk is read in fetch and cleared at the start of each fetch, so only
     * an interrupt that arrives during the copy stops it.
     */
    private boolean interrupted = false;

    /**
     * Builds the Basic token from 'username:password' using the platform default charset. A null
     * password becomes empty, so user 'bob' with no password encodes 'bob:'.
     */
    protected String encodeCredentials(String username, String password) {
        // base 64 encoding of credentials
        String localPwd = password;
        if (localPwd == null) {
            localPwd = "";
        }

        String credentials = username + ":" + localPwd;
        byte[] data = credentials.getBytes();
        return Base64.getEncoder().encodeToString(data);
    }

    public void fetch(URL url, String HTTPMode, File outputFile) throws IOException {
        fetch(url, HTTPMode, outputFile, null, null);
    }

    @Override
    public boolean wasInterrupted() {
        return interrupted;
    }

    @Override
    public boolean isInterruptible() {
        return true;
    }

    @Override
    public void interrupt() {
        this.interrupted = true;
    }

    /**
     * A null username means no Authorization header is sent, and a password given without a
     * username is ignored.
     */
    public void fetch(URL url, String HTTPMode, File outputFile, String username, String password) throws IOException {
        interrupted = false;

        // The output file is checked before any connection is opened, so a null file costs no
        // network traffic.
        if (outputFile == null) {
            throw new NullPointerException("The Output file passed in was null.");
        }

        HttpURLConnection urlConn = openConnection(url, HTTPMode, username, password);

        // With explodeIfMissing false, a response with no Set-Cookie header, or with no
        // response_code in it, counts as 200. The actual HTTP status is not checked on this path.
        int responseCode = getResponseCookie(urlConn, false);

        // Example: a Set-Cookie value of 'response_code=401' throws the login error even when the
        // HTTP status itself was 200.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new IOException("The login information is not valid.");
            }
            else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new IOException("The file was not found on the server.");
            }
            else {
                throw new IOException("The server is not able to send the file. Response code: " + responseCode);
            }
        }

        // The input stream is opened before the output file, so a failure here leaves no output
        // file created or truncated.
        BufferedInputStream in = new BufferedInputStream(urlConn.getInputStream());
        FileOutputStream out = null;
        try {
            // The file is created or truncated here. An interrupt ends the loop normally, so the
            // method returns without error and leaves a partial file.
            out = new FileOutputStream(outputFile);
            byte[] buf = new byte[50000];
            while (!interrupted) {
                int bytesRead = in.read(buf);
                if (bytesRead < 0) {
                    break;
                }
                out.write(buf, 0, bytesRead);
            }
        }
        finally {
            // Some exceptions here can be accepted.
            // Don't want to create a long catch thread below, so...
            try {
                out.close();
            }
            catch (Throwable cerror) {
            }
            try {
                in.close();
            }
            catch (Throwable cerror) {
            }
        }
    }

    /**
     * Reports the HTTP status line's code, unlike fetch, and never reads the body.
     */
    public int getResponseCode(URL url, String method, String username, String password) throws IOException {
        HttpURLConnection con = openConnection(url, method, username, password);

        return con.getResponseCode();

    }

    public int getCookieResponseCode(URL url, String method, String username, String password) throws IOException {
        HttpURLConnection con = openConnection(url, method, username, password);
        return getResponseCookie(con, true);
    }

    /**
     * Reads one Set-Cookie header value, splits it on ';' and returns the integer that follows
     * 'response_code='. Tokens are not trimmed, so only a key that is exactly 'response_code' with
     * no spaces around it matches. Example: 'response_code=404;x=1' returns 404, while
     * 'response_code=abc' throws IOException.
     */
    public int getResponseCookie(HttpURLConnection con, boolean explodeIfMissing) throws IOException {
        // look for a 'set-cookie' with our response code
        String cookieString = con.getHeaderField("set-cookie");
        if (cookieString == null) {
            if (explodeIfMissing) {
                throw new IOException("Cookie 'response_code' not found in the response.");
            }
            else {
                return HttpURLConnection.HTTP_OK;
            }
        }

        // parse out the response code
        StringTokenizer st = new StringTokenizer(cookieString, ";", false);
        while (st.hasMoreTokens()) {
            String cookiePair = st.nextToken();
            int offset = cookiePair.indexOf("=");
            // A token with no '=', or with '=' as its first character, has no key and is skipped.
            if (offset == -1 || offset == 0) {
                continue; // bad cookie token.
            }

            String key = cookiePair.substring(0, offset);
            String value = "";
            // A token that ends in '=' leaves the value empty, and parseInt then fails on it with
            // IOException.
            if (offset + 1 < cookiePair.length()) {
                value = cookiePair.substring(offset + 1);
            }

            if ("response_code".equals(key)) {
                try {
                    return Integer.parseInt(value);
                }
                catch (NumberFormatException ex) {
                    throw new IOException("Cookie 'response_code' returned non-numeric value: " + value);
                }
            }
        } // end while statement

        if (explodeIfMissing) {
            throw new IOException("Cookie 'response_code' not found in the response.");
        }
        else {
            return HttpURLConnection.HTTP_OK;
        }
    }

    /*
     * Simple testing class, go ahead and try it out!
     */
    public static void main(String[] args) {
        // The arguments are URL, mode and output file, then an optional username and password. The
        // mode is checked later in openConnection.
        if (args == null || args.length < 3) {
            // must have at least the URL, Mode, and File to Write
            printHelp();
            return;
        }

        URL url = null;
        try {
            url = new URL(args[0]);
        }
        catch (MalformedURLException ex) {
            System.err.println("The URL " + args[0] + " doesn't appear to be valid.");
            System.err.println(ex.getClass().getName() + ": " + ex.getMessage());
            return;
        }

        HttpFileTransfer fetcher = new HttpFileTransfer();
        String username = null;
        String password = null;

        if (args.length > 3) {
            username = args[3];
        }

        if (args.length > 4) {
            password = args[4];
        }

        try {
            fetcher.fetch(url, args[1], new File(args[2]), username, password);
        }
        catch (Exception ex) {
            System.err.println("An error occurred while trying to perform the HTTP action.");
            ex.printStackTrace();
        }
    }

    public static void printHelp() {
        System.out.println("Need 3 or more params: URL HttpMode OutputFile [username password]");
        System.out.println("\tURL is the url to be retrieved.");
        System.out.println("\tHttpMode can be either " + HTTP_GET + " or " + HTTP_POST + ".");
        System.out.println("\tOutputFile is the file to which the data is saved.");
        System.out.println("\tUsername (optional) user credential for a secure web page.");
        System.out.println("\tPassword (optional) password credential for a secure web page.");
    }

    protected HttpURLConnection openConnection(URL url, String HTTPMode, String username, String password)
                    throws IOException {
        if (url == null) {
            throw new NullPointerException("The URL passed in was null.");
        }

        if (HTTPMode == null) {
            throw new NullPointerException("The HttpMode passed in was null.");
        }

        // Validate the method.
        boolean validMode = false;
        if (HTTPMode.equals(HTTP_POST) || HTTPMode.equals(HTTP_GET)) {
            validMode = true;
        }
        if (!validMode) {
            throw new IllegalArgumentException("The HTTP Mode " + HTTPMode + " is not valid. Try '" + HTTP_GET
                            + "' or '" + HTTP_POST + "'.");
        }

        String authorizationString = null;
        // The credentials are sent with the first request rather than after a 401 challenge.
        if (username != null) {
            authorizationString = encodeCredentials(username, password);
        }

        // Alright, on to the business at hand.
        URLConnection urlConn = url.openConnection();

        // Setup headers.
        urlConn.setRequestProperty("Connection", "Keep-Alive");
        urlConn.setRequestProperty("Proxy-Connection", "Keep-Alive");
        urlConn.setRequestProperty("Cache-Control", "no-cache");

        if (authorizationString != null) {
            urlConn.setRequestProperty("Authorization", "Basic " + authorizationString);
        }

        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);

        if (urlConn instanceof HttpURLConnection) {
            HttpURLConnection httpConn = (HttpURLConnection) urlConn;

            httpConn.setRequestMethod(HTTPMode);
            // follow redirects, both globally and for this connection
            HttpURLConnection.setFollowRedirects(true);
            // Because of the static call above, redirect following is turned on for every
            // HttpURLConnection created later in the JVM.
            httpConn.setInstanceFollowRedirects(true);

            return httpConn;
        }
        else {
            // Reached when the URL's protocol does not give an HTTP connection, for example a
            // file: URL.
            throw new IOException("An invalid protocol was specified. Did not get a Http Connection");
        }
    }
}
