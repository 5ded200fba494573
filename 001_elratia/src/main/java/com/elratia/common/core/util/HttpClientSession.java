/*
 * Fetches a URL over HTTP GET or POST and returns the response body as text, keeping cookies
 * between calls so that successive fetches on one instance act as one session. Each fetch clears
 * the interrupt flag and status, then builds the request in openConnection from the stored cookies
 * plus any one-off extras. It merges the server's Set-Cookie values back into the map, records the
 * status code, and reads the body line by line until it ends or an interrupt stops it. The cookie
 * map and charset are shared by every fetch on the instance, and nothing synchronizes access to
 * them.
 */
package com.elratia.common.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClientSession implements InterruptibleProcess {
    /**
     * Maps cookie name to value and is filled only by updateCookies. It outlives a single fetch,
     * so cookies from one response are sent with the next request.
     */
    private Map<String, String> cookieMap;

    /**
     * When null, no charset headers are sent and the body is decoded with the platform default
     * charset; when set, it is used for both.
     */
    private String charset;
    /**
     * Reset to 0 at the start of each fetch, so a failure inside openConnection or before the
     * status line is read leaves it at 0.
     */
    private int lastStatus;

    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";

    // Constructors...
    public HttpClientSession() {
        cookieMap = new HashMap<String, String>();
    }

    /**
     * Set by interrupt and checked between lines in fetch. Each fetch clears it first, so an
     * interrupt issued before the call has no effect.
     */
    private boolean interrupted = false;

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

    public int getLastStatus() {
        return lastStatus;
    }

    public String fetch(URL url, String HTTPMode) throws IOException {
        return fetch(url, HTTPMode, null);
    }

    /**
     * extraCookies are sent with this request only and override stored cookies of the same name,
     * but they are never copied into the session map.
     */
    public String fetch(URL url, String HTTPMode, Map<String, String> extraCookies) throws IOException {
        interrupted = false;
        lastStatus = 0;

        HttpURLConnection urlConn = openConnection(url, HTTPMode, extraCookies);

        // Reading the header fields makes the connection send the request. Cookies are merged
        // before the status is checked, so an error response still updates the session.
        updateCookies(urlConn);

        // The status is recorded before the body stream is opened, so a caller can still read it
        // through getLastStatus when getInputStream throws on an error response.
        lastStatus = urlConn.getResponseCode();

        BufferedReader in = null;
        StringBuilder sb = new StringBuilder();
        try {
            if (charset == null) {
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            }
            else {
                in = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), charset));
            }
            // Lines are joined with '\n', whatever terminator the server used, and the last line
            // gets none; an interrupt returns whatever was read so far, with no error.
            boolean firstLine = true;
            while (!interrupted) {
                String stuff = in.readLine();
                if (stuff != null) {
                    if (!firstLine) {
                        sb.append('\n');
                    }
                    sb.append(stuff);
                    firstLine = false;
                }
                else {
                    break;
                }
            }
        }
        finally {
            // Some exceptions here can be accepted.
            // Don't want to create a long catch thread below, so...
            try {
                in.close();
            }
            catch (Throwable cerror) {}
        }

        return sb.toString();
    }

    /**
     * Uses only the name=value part before the first ';' of each Set-Cookie header and ignores
     * attributes such as Path. Example: 'SID=xyz; Path=/' stores SID -> xyz, and a later 'SID=;
     * Max-Age=0' removes SID.
     */
    private void updateCookies(HttpURLConnection con) throws IOException {

        List<String> cookieList = con.getHeaderFields().get("Set-Cookie");
        if (cookieList == null || cookieList.size() == 0) {
            return;
        }

        for (String cookieString : cookieList) {
            String[] pieces = cookieString.split(";");
            if (pieces.length == 0) {
                continue;
            }

            // we only care about the first field...
            pieces = pieces[0].split("=", 2);
            String key = null;
            String value = null;
            if (pieces.length == 0) {
                // Nothing usable before the first ';'
                continue;
            }
            // Splitting at the first '=' only keeps values that contain '=' themselves: "a=b=c"
            // stores a -> b=c.
            key = pieces[0];
            if (pieces.length > 1 && pieces[1].length() > 0) {
                value = pieces[1];
            }

            if (value == null) {
                // A cookie without a value is dropped from the session.
                cookieMap.remove(key);
            }
            else {
                // This key value pair was retained.
                cookieMap.put(key, value);
            }
        }
    }

    /*
     * Simple testing class, go ahead and try it out!
     */
    public static void main(String[] args) {
        if (args == null || args.length < 1) {
            // must have at least the URL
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

        // Arguments after the second are accepted but not used, and the body is printed to
        // standard output.
        String mode = HTTP_GET;
        if (args.length > 1) {
            mode = args[1];
        }

        HttpClientSession clientSession = new HttpClientSession();
        try {
            System.out.println(clientSession.fetch(url, mode));
        }
        catch (Exception ex) {
            System.err.println("An error occurred while trying to perform the HTTP action.");
            ex.printStackTrace();
        }
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public static void printHelp() {
        System.out.println("Need 1 or more params: URL HttpMode [username password]");
        System.out.println("\tURL is the url to be retrieved.");
        System.out.println("\tHttpMode can be either " + HTTP_GET + " (default) or " + HTTP_POST + ".");
    }

    protected HttpURLConnection openConnection(URL url, String HTTPMode, Map<String, String> extraCookies)
                    throws IOException {
        if (url == null) {
            throw new NullPointerException("The URL passed in was null.");
        }

        if (HTTPMode == null) {
            throw new NullPointerException("The HttpMode passed in was null.");
        }

        // Validate the method.
        boolean validMode = false;
        // The comparison is case-sensitive, so 'get' is rejected with IllegalArgumentException
        // before any connection is opened.
        if (HTTPMode.equals(HTTP_POST) || HTTPMode.equals(HTTP_GET)) {
            validMode = true;
        }
        if (!validMode) {
            throw new IllegalArgumentException("The HTTP Mode " + HTTPMode + " is not valid. Try '" + HTTP_GET
                            + "' or '" + HTTP_POST + "'.");
        }

        // Alright, on to the business at hand.
        URLConnection urlConn = url.openConnection();

        // Setup charset, cookies and other headers.
        if (charset != null) {
            urlConn.setRequestProperty("Content-Type", "text/html; charset=" + charset);
            urlConn.setRequestProperty("Accept-Encoding", charset);
            urlConn.setRequestProperty("Accept-Charset", charset);
        }
        urlConn.setRequestProperty("Connection", "Keep-Alive");
        urlConn.setRequestProperty("Proxy-Connection", "Keep-Alive");
        urlConn.setRequestProperty("Cache-Control", "no-cache");

        Map<String, String> tempCookieMap = new HashMap<String, String>();
        // Copying into a temporary map lets extraCookies win on name clashes without touching the
        // stored cookies. Example: stored {a=1} with extras {a=2, b=3} sends 'a=2; b=3', in
        // HashMap iteration order.
        tempCookieMap.putAll(cookieMap);
        if (extraCookies != null) {
            tempCookieMap.putAll(extraCookies);
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : tempCookieMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        // When both maps are empty, no Cookie header is sent.
        if (sb.length() > 0) {
            urlConn.setRequestProperty("Cookie", sb.toString());
        }

        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);

        if (urlConn instanceof HttpURLConnection) {
            HttpURLConnection httpConn = (HttpURLConnection) urlConn;

            httpConn.setRequestMethod(HTTPMode);
            // This static call turns redirect following on for every HttpURLConnection created
            // afterwards in the JVM, not only this one.
            HttpURLConnection.setFollowRedirects(true);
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
