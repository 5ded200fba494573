package com.elratia.common.tl;

import com.elratia.common.core.util.HSJvmProperties;
import com.elratia.common.core.xml.XMLReflector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class SocketProtocol {

    private static final byte        UNCOMPRESSED_HEADER_MARKER = 10;
    private static final byte        COMPRESSED_HEADER_MARKER = 20;
    private static final byte        TRAILER_MARKER = 99;
    private static final Logger        logger = LogManager.getLogger(SocketProtocol.class);

    private Socket        socket;
    private HashMap<Long, List<ReceivedObject>>        threadMap;
    private String        who;
    private Thread        threadVolunteer;
    private OutputStream            out;
    private PushbackInputStream        in;
    private ByteBuffer                bbHeader;
    private ByteBuffer                bbOne;
    private String        address;
    private int        socketPort;
    private int                localPort;
    private InetAddress            inetAddress;
    private InetAddress            localInetAddress;
    private boolean        closeRequested;
    private AtomicLong    threadCounter;

    // Inner class used as container for Objects received by this class
    class ReceivedObject {
        Serializable object;
        long sourceThreadID;
        long destThreadID;

        public String toString() {
            // A toString() implementation that works regardless of what object state
            // might be.
            StringBuffer sb = new StringBuffer();
            sb.append("SourceThread= ");
            sb.append(this.sourceThreadID);
            String s = Long.toString(this.sourceThreadID);
            for (int i = s.length(); i < 21; i++) {
                sb.append(' ');
            }
            sb.append("   DestThread= ");
            sb.append(this.destThreadID);
            s = Long.toString(this.destThreadID);
            for (int i = s.length(); i < 21; i++) {
                sb.append(' ');
            }

            if (this.object != null) {
                // Show the class name followed by the object itself.
                String extraStuff = null;

                sb.append(this.object.getClass().getName());
                sb.append(": ");

                if (extraStuff != null) {
                    sb.append(extraStuff);
                } else {
                    sb.append(this.object);
                }
            }

            return sb.toString();
        }
    }

    class WebBrowserException extends IOException {
        // Signals that the peer appears to be a web browser rather than a protocol client.
    }

    /**
     * Primary constructor.
     *
     * @param s The connected socket to communicate over.
     * @throws IOException If the socket streams cannot be obtained.
     */
    SocketProtocol(Socket s) throws IOException {
        this.socket = s;
        this.inetAddress = s.getInetAddress();
        this.address = this.inetAddress.getHostAddress();
        this.socketPort = s.getPort();
        this.localPort = s.getLocalPort();
        this.localInetAddress = s.getLocalAddress();
        this.who = s.getInetAddress().getHostAddress() + ":" + s.getPort();
        this.threadMap = new HashMap<>();
        this.in = new PushbackInputStream(s.getInputStream(), 5000);
        this.out = s.getOutputStream();
        this.bbHeader = ByteBuffer.allocate(20);
        this.bbOne = ByteBuffer.allocate(1);
        this.threadCounter = new AtomicLong(1);
    }

    /**
     * Perform an orderly close of the socket. The peer is sent a disconnect request before
     * the socket is closed.
     *
     */
    public synchronized void close() {
        close(true);
    }

    /**
     * Perform an hard close of the socket. The remote connection should be immediately dropped
     * without graceful notification.
     *
     */
    public synchronized void closeHard() {
        close(false);
    }

    /**
     * Close this socket.
     *
     * @param notifyPeer Whether to send a disconnect request to the peer first.
     */
    private synchronized void close(boolean notifyPeer) {
        if (isClosed()) {
            return;
        }

        this.closeRequested = true;

        if (logger.isTraceEnabled()) {
            logger.trace("SocketProtocol.close(boolean) invoked.  Notify Peer: " + notifyPeer);
        }

        if (notifyPeer) {
            // We are breaking the connection. Notify the other side,
            // so the listener on the other side knows we are doing this
            // intentionally
            try {
                this.sendObject(new DisconnectRequest());
            } catch (Throwable t) {
                // Don't care!
            }
        }
        closeAndNotify();
    }

    /**
     * Close this socket and wake any threads waiting for responses. This method should
     * not be called directly unless you know what you are doing!
     */
    private synchronized void closeAndNotify() {
        if (this.socket == null) {
            return;
        }
        try {
            if (logger.isTraceEnabled()) {
                if (this.closeRequested) {
                    logger.trace("Closing the socket: " + this.who);
                } else {
                    logger.trace("Unexpected socket closed: " + this.who);
                }
            }

            this.socket.close();
        } catch (Exception ex) {
            if (logger.isTraceEnabled()) {
                logger.trace("Error closing the socket: " + this.who, ex);
            }
        }

        synchronized (this.threadMap) {
            this.threadMap.notifyAll();
        }

        this.socket = null;
    }  // end of closeAndNotify().

    /**
     * Throw an exception if the socket has already been closed.
     *
     * @throws SocketException If the socket is closed.
     */
    private void checkIfClosed() throws SocketException {
        if (isClosed()) {
            throw new SocketException("The socket has already been closed.");
        }
    }

    public int getBacklog() {
        int size = 0;
        synchronized (this.threadMap) {
            Iterator li = this.threadMap.values().iterator();
            while (li.hasNext()) {
                List l = (List) li.next();
                size += l.size();
            }
        }
        return size;
    }

    public String getIdentification() {
        return this.who;
    }

    public int getLocalPort() {
        return this.localPort;
    }

    public InetAddress getSocketInetAddress() {
        return this.inetAddress;
    }

    public String getSocketAddress() {
        return this.address;
    }

    public int getSocketPort() {
        return this.socketPort;
    }

    public InetAddress getLocalInetAddress() {
        return this.localInetAddress;
    }

    /**
     * Does the passed in int appear to be the first byte of an object transmission header? This
     * method is NOT specific to this socket object.
     *
     * @param head The int read from the socket input stream.
     *
     * @return true if it looks like the beginning of a header.
     */
    static boolean isHeaderByte(int head) {
        switch (head) {
            case UNCOMPRESSED_HEADER_MARKER:
            case COMPRESSED_HEADER_MARKER:
                return true;
            default:
                return false;
        }
    }

    private long getThreadID() {
        long l = 0;
        while (l == 0) {
            l = this.threadCounter.incrementAndGet();
        }
        return l;
    }

    /**
     * Determine whether this socket is closed or not.
     *
     * @return True if this socket is closed, false otherwise.
     */
    public boolean isClosed() {
        if (this.socket == null) {
            return true;
        }
        return this.socket.isClosed();
    }

    public void replyToObject(Serializable o, long destThreadID) throws IOException {
        internalSendObject(o, 0, destThreadID);
    }

    public Serializable sendAndReceiveObject(Serializable o, int timeout) throws IOException {
        long threadID = getThreadID();
        this.internalSendObject(o, threadID, 0);
        return this.receiveObject(timeout, threadID).object;
    }

    public void sendObject(Serializable o) throws IOException {
        internalSendObject(o, 0, 0);
    }

    private void internalSendObject(Serializable o, long sourceThreadID, long destThreadID)
            throws IOException {
        checkIfClosed();

        byte[] data;
        boolean isCompressed = false;
        int originalSize = 0;
        int bbSize = 0;

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(o);
            oout.flush();
            data = bout.toByteArray();
            originalSize = data.length;

            // Compress long objects
            if (data.length > 5000) {
                data = deflate(data);
                isCompressed = true;
            }
        } catch (Exception ex) {
            IOException ioex = new IOException("Unable to prepare data for peer " + this.who);
            ioex.initCause(ex);
            throw ioex;
        }

        // Prepare the send buffer. First the header so the peer knows how much data
        // is supposed to arrive. After that is the data.
        ByteBuffer bb = ByteBuffer.allocate(data.length + 100);

        if (!isCompressed) {
            bb.put(UNCOMPRESSED_HEADER_MARKER);
        } else {
            bb.put(COMPRESSED_HEADER_MARKER);
        }

        bb.putInt(data.length);
        bb.putLong(sourceThreadID);
        bb.putLong(destThreadID);
        bb.put(data);
        bb.put(TRAILER_MARKER);
        bbSize = bb.position();
        bb.flip();

        if (HSJvmProperties.isRMITraceEnabled() && logger.isTraceEnabled()) // The only reason to include the body is for debugging RMI problems.
        {
            ReceivedObject ro = new ReceivedObject();
            ro.object = o;
            ro.sourceThreadID = sourceThreadID;
            ro.destThreadID = destThreadID;

            StringBuffer sb = new StringBuffer();
            sb.append(">>> Sending ");
            sb.append(data.length);
            sb.append(" bytes");
            if (isCompressed) {
                sb.append(" (was ");
                sb.append(originalSize);
                sb.append(")");
            }
            sb.append(" to ");
            sb.append(this.who);
            sb.append(": ");
            sb.append(ro);
            logger.trace(sb.toString());
        }

        try {
            writeBytes(bb, bbSize);
        } catch (IOException ex) {
            if (logger.isTraceEnabled()) {
                logger.trace("The socket to " + this.who + " failed a write.");
            }
            closeAndNotify();
            SocketException soex = new SocketException("Socket write failed, peer " + this.who);
            soex.initCause(ex);
            throw soex;
        }
    }

    void writeBytes(ByteBuffer bb, int bbSize) throws IOException {
        // synchronized to ensure entire message written out without being
        // interleaved with writes from another thread.
        synchronized (this.out) {
            this.out.write(bb.array(), 0, bbSize);
            this.out.flush();
        }
    }

    public ReceivedObject receiveObject() throws IOException {
        // Thread ID zero reads messages not addressed to a waiting thread.
        return receiveObject(-1, 0);
    }

    public ReceivedObject receiveObject(int timeout) throws IOException {
        // Thread ID zero reads messages not addressed to a waiting thread.
        return receiveObject(timeout, 0);
    }

    private ReceivedObject receiveObject(int timeout, long threadID) throws IOException {
        ReceivedObject receivedObject = null;

        long start = System.currentTimeMillis();

        for (;;) {
            checkIfClosed();

            // If the reply has arrived see if our thread is the volunteer to read it.
            // First check for a waiting response.
            synchronized (this.threadMap) {
                receivedObject = getWaitingObject(threadID);
                if (receivedObject != null) {
                    if (receivedObject.object instanceof Throwable) {
                        // Deserialization failed; hand the Throwable back to the caller.
                        return receivedObject;
                    } else {
                        // No exception. Return the data!
                        return receivedObject;
                    }
                }

                // If nobody's volunteered to read the socket then do it.
                if (this.threadVolunteer == null) {
                    this.threadVolunteer = Thread.currentThread();
                }
            }  // End of synchronized block
            if (this.threadVolunteer == Thread.currentThread()) {
                try {
                    // I'm the Volunteer! Do the "internal read." (Internal to this object.)
                    // Each read stores the response for whichever thread it is addressed to.
                    internalReceiveObject(timeout);
                } finally {
                    synchronized (this.threadMap) {
                        this.threadVolunteer = null;
                        this.threadMap.notifyAll();
                    }
                }
            } else {
                // Nobody's home. Check for timeout.
                checkTimeout(start, timeout, "Timeout while waiting for response from peer ");

                // Wait a while before trying reading again. I expect that most of the time
                // the socket will come out of a wait with the reply ready for us.
                synchronized (this.threadMap) {
                    try {
                        // I really don't expect to wait this long. Just something arbitrary.
                        this.threadMap.wait(10 * 1000);
                    } catch (InterruptedException ex) {
                        // Don't care. Go on around.
                    }
                }
            }
        }  // Outer forever loop
    }  // end of receiveObject().

    // This method should only be referenced from receiveObject(). This method
    // should be called once by one thread at a time.
    private void internalReceiveObject(int timeout_in) throws IOException {
        if (Thread.currentThread() != this.threadVolunteer) {
            throw new IllegalStateException("Current thread [" + Thread.currentThread()
                    + "] is not registered to read the socket. Registered thread is ["
                    + this.threadVolunteer + "]");
        }

        // For this call to read object data, start the timeout clock. This one starting point
        // will be used for the re-reading of the header if it is not immediately available
        // and for the re-reading of the actual data if it is not available.
        long start = System.currentTimeMillis();

        int tail = -1;  // Needed to check for -1 returned by in.read()
        int timeout = timeout_in;

        // Declare the variables that will be filled in while reading the next object.
        int head;
        boolean isCompressed = false;
        long sourceThreadID = -1;
        long destThreadID = -1;
        ByteBuffer bbData = null;
        int size = -1;

        try {
            head = 0;     // May contain an EOF.
            // A read can return 0 instead of -1 when the socket is closed from another
            // thread, without the socket reporting itself as closed.
            int zeroCounter = 0;  // Poor attempt to see if this socket is hosed.
            if (timeout < 1) {
                while (head == 0) {
                    synchronized (this.in) {
                        head = this.in.read();
                    }
                    if (head == -1) {
                        throw new SocketException("Socket looks like it's closed.");
                    } else if (head == 0) {
                        // If we get plenty of zeroes, the connection is unusable, so
                        // close the socket.
                        if (++zeroCounter > 100) {
                            close();
                            throw new SocketException("Close socket, unusable data.");
                        }
                    }
                }
            } else {
                // Looking for a header. Zero bytes are skipped until a non-zero byte
                // arrives, which must be a header marker.
                while (head == 0 && !this.socket.isClosed()) {
                    this.bbOne.clear();
                    readWithTimeout(this.bbOne, start, timeout);
                    this.bbOne.flip();
                    head = (int) this.bbOne.get(0);
                    if (head == 0) {
                        // Still waiting for data, but haven't found it yet.  Check for timeout.
                        checkTimeout(start, timeout, "Timeout while waiting for data from peer ");
                    }
                }
            }

            if (!isHeaderByte(head)) {
                throw new IOException("Bad start of packet code: " + head);
            }

            switch (head) {
                case UNCOMPRESSED_HEADER_MARKER:
                    isCompressed = false;
                    break;
                case COMPRESSED_HEADER_MARKER:
                    isCompressed = true;
                    break;
                default:
                    throw new IOException("Bad start of packet code: " + head);
            }

            // Read the rest of the header.
            this.bbHeader.clear();
            readWithTimeout(this.bbHeader, start, timeout);
            this.bbHeader.flip();
            size = this.bbHeader.getInt();
            if (size < 0) {
                throw new IOException("Bad packet size: " + size);
            }
            sourceThreadID = this.bbHeader.getLong();
            destThreadID = this.bbHeader.getLong();

            // The header has arrived, so the body should follow; restart the clock with a
            // finite timeout if none was given.
            if (timeout < 1) {
                timeout = 300000;  // scale it up if they didn't provide timeout;
                start = System.currentTimeMillis();
            }

            bbData = ByteBuffer.allocate(size);
            readWithTimeout(bbData, start, timeout);

            // look for end of message character
            tail = 0;

            while (tail == 0 && !this.socket.isClosed()) {
                // get that end of data byte
                this.bbOne.clear();
                readWithTimeout(this.bbOne, start, timeout);
                this.bbOne.flip();
                tail = (int) this.bbOne.get(0);
                if (tail == 0) {
                    // Still waiting for data, but haven't found it yet.  Check for timeout.
                    checkTimeout(start, timeout, "Timeout while waiting for end of data");
                }
            }
        } catch (SocketException ex) {
            closeAndNotify();
            throw ex;  // Assume that when SocketException thrown that socket becomes closed.
        } catch (WebBrowserException ex) {
            if (logger.isTraceEnabled()) {
                logger.trace("The socket to " + this.who + " appears to be a web browser");
            }
            throw ex;
        } catch (IOException ex) {
            if (logger.isTraceEnabled()) {
                logger.trace("The socket to " + this.who + " failed a read.");
            }
            closeAndNotify();
            SocketException soex = new SocketException("Socket read failed, peer " + this.who);
            soex.initCause(ex);
            throw soex;
        }

        if (tail != TRAILER_MARKER) {
            throw new IOException("Bad end of packet code: " + tail);
        }

        // Build the object from the bytes read from the socket.
        InputStream bin = new ByteArrayInputStream(bbData.array());
        if (isCompressed) {
            bin = new InflaterInputStream(bin);
        }

        // Deserialize the object that was read; if that fails, keep the Throwable instead.
        ReceivedObject response = new ReceivedObject();
        try {
            ObjectInputStream oin = new ObjectInputStream(bin);
            oin.setObjectInputFilter(XMLReflector.SERIALIZATION_FILTER);
            response.object = (Serializable) oin.readObject();
        } catch (Throwable t) {
            response.object = t;
        }
        response.sourceThreadID = sourceThreadID;
        response.destThreadID = destThreadID;

        synchronized (this.threadMap) {
            addWaitingObject(destThreadID, response);
        }

        if (HSJvmProperties.isRMITraceEnabled() && logger.isTraceEnabled()) {
            logger.trace("<<< Received " + size + " bytes from " + this.who + ": " + response);
        }
    }  // end of internalReceiveObject().

    // A timeout value of -1 means wait forever.
    void readWithTimeout(ByteBuffer bb, long start, int timeout) throws IOException {
        byte[] buf = bb.array();
        int bytesRead = bb.position();

        synchronized (this.in) {
            for (;;) {
                if (this.socket.isClosed()) {
                    closeAndNotify();
                    throw new SocketException("Socket closed");
                }

                int i = this.in.read(buf, bytesRead, buf.length - bytesRead);

                if (i == -1) {
                    closeAndNotify();
                    throw new SocketException("Socket appears to be closed");
                }

                // Did we get all the bytes requested?
                bytesRead += i;
                if (bytesRead >= buf.length) {
                    break;
                }

                // Still waiting for data, but haven't found it yet.  Check for timeout.
                checkTimeout(start, timeout, "Timeout while reading data from from peer ");

                // Pause briefly before reading again.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // Ignored.
                }
            }

            // Make the data accessible to the caller.
            bb.position(bytesRead);
        }
    }    // end of readWithTimeout().

    void unread(int i) throws IOException {
        synchronized (this.in) {
            this.in.unread(i);
        }
    }

    private ReceivedObject getWaitingObject(long threadID) {
        Long key = new Long(threadID);
        List<ReceivedObject> list = this.threadMap.get(key);
        ReceivedObject ro = null;

        if (list == null || list.size() == 0) {
            return null;
        }

        ro = list.remove(0);

        // If this was not an anonymous thread and no more read messages are enqueued
        // for a future read then remove it from the HashMap.
        if (list.isEmpty()) {
            if (threadID != 0) {
                this.threadMap.remove(key);
            }
        }
        return ro;
    }  // end of getWaitingObject().

    private void addWaitingObject(long threadID, ReceivedObject ro) {
        Long key = new Long(threadID);
        List<ReceivedObject> list = this.threadMap.get(key);

        // Create a List to store the response and add it to the HashMap. 
        if (list == null) {
            list = new ArrayList<>();
            this.threadMap.put(key, list);
        }
        list.add(ro);
    }

    private byte[] deflate(byte[] buf) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(bout);
        deflater.write(buf);
        deflater.close();  // Need to flush buffered output to bout.
        return bout.toByteArray();
    }

    private void checkTimeout(long startTime, int timeout, String messageStub) throws IOException {
        // If infinite timeout then return and keep waiting...
        if (timeout < 1) {
            return;
        }

        long howLong = System.currentTimeMillis() - startTime;
        if (timeout > 0 && howLong >= 300000) // 5 minute timeout
        {
            throw new IOException(messageStub + this.who);
        }
    }

}
