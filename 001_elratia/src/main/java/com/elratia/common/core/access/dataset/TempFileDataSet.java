/*
 * Copies each entry of a wrapped DataSet into a temporary file, optionally encrypted, and serves
 * get() from that copy. The constructor freezes the size and caches entry 0 itself. It then starts
 * a copier thread that serializes the remaining entries, appending them to the file. offsetArray
 * and sizeArray record where each entry lies. When get() reaches an entry the copier has not
 * written yet, decacheObject fetches and writes it on demand. tempFilePointer is the lock for
 * every seek, read and write.
 */
package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorList;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.util.ValidationHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a file copy of the dataset that it's wrapping.
 */
public class TempFileDataSet<T> implements DataSet<T>
{
	private static final Logger logger = LogManager.getLogger(TempFileDataSet.class);
	
   /**
    * Stored in offsetArray for a null entry; it is negative, so it never matches a real file
    * offset.
    */
   private static final int   NULL_PLACEHOLDER = -100;
   /**
    * File offset of each entry's bytes. Entry 0 legitimately sits at offset 0 of the new file, so
    * the copier treats 0 as unwritten only from index 1 on.
    */
   private long[]             offsetArray;
   /**
    * Serialized byte length of each entry; 0 means the entry has not been written yet.
    */
   private int[]              sizeArray;
   private boolean            isClosed;
   private File               tempFile;
   private RandomAccessFile   tempFilePointer;
   private EncryptUtil        encryptUtil;
   private int                size;
   private DataSetList        realDS;

   public TempFileDataSet( DataSet<T> ds ) throws DataSetException, BadDataException, IOException
   {
      this(ds, null);
   }

   public TempFileDataSet( DataSet<T> ds, EncryptUtil encryptUtil ) throws DataSetException, BadDataException,
            IOException
   {
      ValidationHelper.checkForNull("DataSet", ds);
      // Later changes to the source's size are not seen; every array and bound uses this value.
      size = ds.size(); // freeze size here
      tempFile = File.createTempFile("filecache", ".ds");
      logger.trace("Using temp file " + tempFile.getAbsolutePath());
      // The file created here is opened as it is by RandomAccessFile. deleteOnExit removes any
      // leftover file.
      tempFile.deleteOnExit(); // remove the file when the JVM exits
      tempFilePointer = new RandomAccessFile(tempFile, "rw");
      offsetArray = new long[size];
      sizeArray = new int[size];
      this.encryptUtil = encryptUtil;
      realDS = new DataSetList<T>(ds);

      // Entry 0 is cached on the calling thread, so a failure here reaches the caller instead of
      // the copier's log.
      if (size > 0) cacheIndex(0); // if this fails, throw it to the caller immediately
      Thread t = new Thread(new DataSetCopier());
      t.setName("TFDS_Copier");
      t.start();
   }

   private void cacheIndex( int index ) throws DataSetException
   {
      Object obj = null;
      try
      {
         // A BadDataException is stored in place of the entry, so get() can report the same error
         // on each later read.
         obj = realDS.get(index);
      }
      catch (BadDataException ex)
      {
         obj = ex;
      }
      cacheObject(index, obj);
   }

   private void cacheObject( int index, Object obj ) throws DataSetException
   {
      // Null entries are only marked and take no space in the file.
      if (obj == null)
      {
         offsetArray[index] = TempFileDataSet.NULL_PLACEHOLDER;
         return;
      }
      byte[] buf = serialize(obj);
      try
      {
    	  synchronized (tempFilePointer) {
    	        // Appends at the current end of the file. Holding the lock across length, seek and
    	        // write keeps two caching threads from getting the same offset.
    	        long fileOffset = tempFilePointer.length();
    		if (logger.isTraceEnabled()) {
    			logger.trace("Writing index: " + index + "\t offset: " + fileOffset + "\t size: " + buf.length);
    		}
    		
    	    tempFilePointer.seek(fileOffset);
    	    tempFilePointer.write(buf);
    	    offsetArray[index] = fileOffset;
    	    sizeArray[index] = buf.length;
    	}
      }
      catch (IOException ex)
      {
         throw new DataSetException("Error when writing data to the temp file.", ex);
      }
   }

   private Object decacheObject( int index ) throws DataSetException
   {
      byte[] buf;

      if (index >= size) throw new IllegalArgumentException("Index " + index + " >= size " + size);
      long fileOffset = offsetArray[index];
      if (fileOffset == TempFileDataSet.NULL_PLACEHOLDER) return null;
      int bytesToRead = sizeArray[index];
      // A length of 0 means the entry is not yet copied. It is fetched and written now, and the
      // recursive call then reads those bytes back.
      if (bytesToRead == 0)
      {
            cacheIndex(index);
            return decacheObject(index);
      }
      buf = new byte[bytesToRead];
      try
      {
    	  synchronized (tempFilePointer) {
    		if (logger.isTraceEnabled()) {
    			logger.trace("Reading index: " + index + "\t offset: " + fileOffset + "\t size: " + bytesToRead);
    		}
    		
    	    tempFilePointer.seek(fileOffset);
    	    tempFilePointer.read(buf);
    	}
      }
      catch (IOException ex)
      {
         throw new DataSetException("Error when reading data from the temp file.", ex);
      }

      return deserialize(buf);
   }

   protected void checkIfClosed() throws DataSetClosedException
   {
      if (isClosed) throw new DataSetClosedException("The DataSet is closed.");
   }

   public void close() throws DataSetException
   {
      if (!isClosed)
      {
         isClosed = true;
         offsetArray = null;
         sizeArray = null;
         closeRealDataSet();
         Exception badThing = null;
         try
         {
            if (realDS != null) realDS.close();
         }
         catch (DataSetException ex1)
         {
            badThing = ex1;
         }
         try
         {
            tempFilePointer.close();
         }
         catch (IOException ex2)
         {
            badThing = ex2;
         }
         // The temp file is deleted even when a close failed. If both closes fail, the later
         // exception is the one reported.
         tempFile.delete();
         if (badThing != null) throw new DataSetException("Unable to close the resources.", badThing);
      }
   }

   private void closeRealDataSet()
   {
      try
      {
         realDS.close();
      }
      catch (Exception e)
      {
      }
   }

   public T[] get( int offset, int length ) throws DataSetException, BadDataArrayException
   {
      checkIfClosed();
      T[] array = (T[]) new Object[length];
      ErrorTable errorTable = null;
      for (int i = 0; i < array.length; i++)
      {
         Object obj = decacheObject(offset + i);
         if (obj instanceof BadDataException)
         {
            BadDataException ex = (BadDataException) obj;
            // A bad entry still fills its slot with the partially loaded object. Its errors are
            // keyed by the entry's position in the returned array, not by its offset in the data
            // set.
            array[i] = (T) ex.getLoadedObject();
            if (errorTable == null) errorTable = new ErrorTable();
            ErrorList errorList = ex.getErrorList();
            errorTable.addExceptions(i, errorList);
         }
         else array[i] = (T) obj;
      }
      // Throws only after every requested entry is filled, so the exception carries the complete
      // array.
      if (errorTable != null) throw new BadDataArrayException("One or more objects contains bad data.", array,
               errorTable);
      else return array;
   }

   public int size() throws DataSetException
   {
      checkIfClosed();
      return size;
   }

   private Object deserialize( byte[] buf ) throws DataSetException
   {
      byte[] wBuf = new byte[buf.length];
      System.arraycopy(buf, 0, wBuf, 0, wBuf.length);
      try
      {
         // Decryption reads from buf and replaces the working copy. Without an EncryptUtil, the
         // copy of buf is deserialized as is.
         if (encryptUtil != null) wBuf = encryptUtil.decodeBinary(buf);
      }
      catch (Exception ex)
      {
         throw new DataSetException("Error when decrypting the temp data.", ex);
      }
      try
      {
         ByteArrayInputStream byteIn = new ByteArrayInputStream(wBuf);
         ObjectInputStream objectIn = new ObjectInputStream(byteIn);
         Object obj = objectIn.readObject();
         objectIn.close();
         byteIn.close();
         return obj;
      }
      catch (Exception ex)
      {
         throw new DataSetException("Error when deserializing the object data.", ex);
      }
   }

   private byte[] serialize( Object obj ) throws DataSetException
   {
      byte[] buf = null;

      try
      {
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
         objectOut.writeObject(obj);
         objectOut.close();
         byteOut.close();
         buf = byteOut.toByteArray();
      }
      catch (IOException ex)
      {
         throw new DataSetException("Unable to serialize the object " + obj.getClass().getName(), ex);
      }
      try
      {
         // Encryption is applied after serialization, so the file holds only encoded bytes when an
         // EncryptUtil is given.
         if (encryptUtil != null) buf = encryptUtil.encodeBinary(buf);
      }
      catch (Exception ex)
      {
         throw new DataSetException("Error when encrypting the temp data.", ex);
      }

      return buf;
   }

   /**
    * Runs once on its own thread, filling in every entry that get() has not already cached on
    * demand.
    */
   private class DataSetCopier implements Runnable
   {
      public void run()
      {
         try
         {
            if (isClosed) return;
            // Starts at 1 because the constructor already cached entry 0.
            for (int i = 1; i < size; i++)
            {
               // Entries already written by get() or marked null have a nonzero offset and are
               // skipped.
               if (offsetArray[i] == 0L)
               {
                  try
                  {
                     cacheIndex(i);
                  }
                  catch (DataSetException ex)
                  {
                     logger.debug("Copier thread encountered an error", ex);
                     closeRealDataSet();
                     return;
                  }
               }
            }
            // Once every entry is in the file, the source is no longer needed and is closed.
            closeRealDataSet();
         }
         catch (Exception ex)
         {
            // close() sets the arrays to null, so a copier still running then fails. That failure
            // is treated as a normal exit.
            if (isClosed)
            {
               logger.trace("Data Set closed, Copier Thread exiting.");
               return;
            }
            logger.debug("Copier Thread exiting due to error.", ex);
         }
      }
   }
}
