/*
 * Exposes a FileHandle whose operations are forwarded by method name to an object on a remote peer
 * through invokeMethod. Every operation except close goes through invokeMethodOrFail, which on any
 * failure closes the handle and rethrows as an IOException, so one failed call expires the handle.
 * close sends the remote close only while the handle is unexpired and marks it expired even if
 * that call fails.
 */
package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.server.file.FileBlock;
import com.elratia.common.server.file.FileHandle;
import com.elratia.common.tl.PeerID;

import java.io.IOException;

public class RemoteLingeringFileHandle extends RemoteLingeringObject implements FileHandle {

    private static final long serialVersionUID = 5560248709454353537L;

    public RemoteLingeringFileHandle() {
        super();
    }

    public RemoteLingeringFileHandle(String id, PeerID remotePeerID) {
        super(id, remotePeerID);
    }

    public void close() throws IOException {
        if (isExpired()) {
            return;
        }

        try {
            invokeMethod("close", null, null, false, true);
        } catch (Exception e) {
        } finally {
            setExpired(true);
        }
    }

    public long getFilePointer() throws IOException {
        Long l = (Long) invokeMethodOrFail("getFilePointer", null, null);

        return l.longValue();
    }

    public long getLength() throws IOException {
        Long l = (Long) invokeMethodOrFail("getLength", null, null);

        return l.longValue();
    }

    public void seek(long pos) throws IOException {
        invokeMethodOrFail("seek", new Class[] { long.class }, new Object[] { new Long(pos) });
    }

    public FileBlock read(int len) throws IOException {
        return (FileBlock) invokeMethodOrFail("read", new Class[] { int.class }, new Object[] { new Integer(len) });
    }

    public void write(FileBlock block) throws IOException {
        invokeMethodOrFail("write", new Class[] { FileBlock.class }, new Object[] { block });
    }

    public String getAbsolutePath() {
        try {
            // The FileHandle signature here allows no IOException, so any failure is rewrapped as
            // a RuntimeException keeping the cause.
            return (String) invokeMethodOrFail("getAbsolutePath", null, null);
        } catch (Exception ex) {
            throw new RuntimeException("Unable to retrieve the absolute path from the remote file handle.", ex);
        }
    }

    protected Object invokeMethodOrFail(String methodName, Class[] parameterTypes, Object[] params) throws IOException {
        try {
            return invokeMethod(methodName, parameterTypes, params);
        } catch (Exception ex) {
            try {
                // Closing first leaves the handle expired before the error reaches the caller; a
                // failure during close is dropped so it cannot replace the first exception.
                close();
            } catch (Exception e) {
                // Ignored; the original failure is reported below.
            }

            // An IOException from the remote call passes through unchanged, and anything else is
            // wrapped with initCause so its stack trace is kept.
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }

            IOException ioex = new IOException("Unable to retrieve the data from the remote FileHandle");
            ioex.initCause(ex);

            throw ioex;
        }
    }
}
