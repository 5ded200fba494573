/*
 * Presents a spooled file as numbered lines. The constructor opens a page input stream on the file
 * once and reads it through a chain of SpooledFileFilterInputStream, a CP850 reader and
 * SpooledFileBufferedReader. The constructor also derives the lines per page and the last
 * selectable page, and size reports their product. get converts a line range into a page range,
 * loadPages turns each page into OS400SpooledFileLine objects keyed by file line number, and get
 * then collects the requested keys. close closes the page stream and then the connection, after
 * which get and size throw.
 */
package com.elratia.common.as400.dataset;

import com.elratia.common.as400.access.OS400SpooledFileDMAS400;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.busobj.OS400SpooledFileLine;
import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NotAuthorizedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.PrintObjectPageInputStream;
import com.ibm.as400.access.PrintParameterList;
import com.ibm.as400.access.SpooledFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpooledFileLineDataSet implements DataSet {
    private static final Logger logger = LogManager.getLogger(SpooledFileLineDataSet.class);

    /**
     * Threshold used by the three-argument factory when it passes the set to
     * ArrayDataSet.checkThreshold.
     */
    public static final int DEFAULT_THRESHOLD = 200;

    private WrappedAS400 as400;
    private boolean isClosed = false;
    /**
     * All readers below wrap this one stream, so selecting a page changes what
     * spooledFileReader.readLine returns next.
     */
    private PrintObjectPageInputStream pageInputStream;
    private SpooledFileFilterInputStream filterInputStream;
    private InputStreamReader inputStreamReader;
    private BufferedReader bufferedReader;
    private SpooledFileBufferedReader spooledFileReader;
    /**
     * totalLines counts whole pages, padding lines included, so it can exceed the number of
     * printed lines.
     */
    private int totalLines, totalPages, linesPerPage;

    private SpooledFileLineDataSet(WrappedAS400 as400, SpooledFile spooledFile, OS400SpooledFileDMAS400 mgr)
            throws DataSetException, NotAuthorizedException {

        // Null arguments fail here with NullPointerException, before the stream is opened.
        if (as400 == null)
            throw new NullPointerException("The AS400 object passed in is null.");
        this.as400 = as400;

        if (mgr == null) {
            throw new NullPointerException("The OS400SpooledFileDM passed in is null.");
        }

        if (spooledFile == null) {
            throw new NullPointerException("The spooled file list passed in is null.");
        }

        try {
            PrintParameterList ppl = new PrintParameterList();
            ppl.setParameter(-8, "/QSYS.LIB/QWPDEFAULT.WSCST");
            ppl.setParameter(65, "*WSCST");

            pageInputStream = spooledFile.getPageInputStream(ppl);
            filterInputStream = new SpooledFileFilterInputStream(pageInputStream);
            // The filtered bytes are decoded as CP850 characters.
            inputStreamReader = new InputStreamReader(filterInputStream, "CP850");
            bufferedReader = new BufferedReader(inputStreamReader);
            spooledFileReader = new SpooledFileBufferedReader(bufferedReader);
            // The float attribute is truncated to an int, so 66.0 gives 66; a value of zero makes
            // every later get fail on division and surface as a DataSetException.
            linesPerPage = (int) new Float(spooledFile.getFloatAttribute(78).floatValue()).longValue();
            totalPages = pageInputStream.getNumberOfPages();

            // step back until the last page that can actually be selected
            while (true) {
                try {
                    if (pageInputStream.selectPage(totalPages)) {
                        break;
                    }
                } catch (IOException e) {
                }

                totalPages--;
            }

            // Example: 9 pages of 66 lines give 594.
            totalLines = totalPages * linesPerPage;
        } catch (ErrorCompletingRequestException ecre) {
            // Other ErrorCompletingRequestException messages are reported as a DataSetException.
            if (ecre.getMessage().startsWith("CPF3492")) {
                // CPF3492 signals missing authority
                throw new NotAuthorizedException(ecre.getMessage());
            }
            throw new DataSetException("There was a problem loading the spooled file data.", ecre);
        } catch (Exception ex) {
            throw new DataSetException("There was a problem loading the spooled file data.", ex);
        }
    }

    /**
     * Create a new SpooledFileLineDataSet.
     * 
     * @param as400 The WrappedAS400 on which all communication and retrieval of
     *            spooled file data will take place.
     * @param spooledFile The spooled file whose lines are read.
     * @return A new DataSet.
     * @throws DataSetException
     */
    public static DataSet createDataSet(WrappedAS400 as400, SpooledFile spooledFile,
            OS400SpooledFileDMAS400 mgr) throws DataSetException, NotAuthorizedException {
        // Delegates with DEFAULT_THRESHOLD (200).
        return createDataSet(as400, spooledFile, mgr, DEFAULT_THRESHOLD);
    }

    /**
     * Create a new SpooledFileLineDataSet.
     * 
     * @param as400 The WrappedAS400 on which all communication and retrieval of
     *            spooled file data will take place.
     * @param spooledFile The spooled file whose lines are read.
     * @return A new DataSet.
     * @throws DataSetException
     */
    public static DataSet createDataSet(WrappedAS400 as400, SpooledFile spooledFile,
            OS400SpooledFileDMAS400 mgr, int threshold) throws DataSetException, NotAuthorizedException {
        DataSet myDS = new SpooledFileLineDataSet(as400, spooledFile, mgr);
        return ArrayDataSet.checkThreshold(myDS, threshold);
    }

    @Override
    public synchronized Object[] get(int offset, int length) throws DataSetException, BadDataArrayException {
        if (isClosed) {
            throw new DataSetException("This DataSet has been closed.");
        }

        Vector<Object> vector = new Vector<Object>();
        HashMap<Integer, OS400SpooledFileLine> map = null;

        int off = offset;

        try {
            if (off < 1) {
                off = 1;
            }

            int startingPage = (off / linesPerPage);
            int extraLines = (off % linesPerPage);
            if (extraLines > 0) {
                startingPage++;
            }

            // The ending page uses off+length; for example, off 1 and length 66 give 67/66 = 1
            // with remainder 1, so the ending page is 2.
            int endingPage = (off + length) / linesPerPage;
            int extra = (off + length) % linesPerPage;
            if (extra > 0) {
                endingPage++;
            }

            int numberOfPages = endingPage - startingPage + 1;

            // Load the pages covering the requested lines
            map = loadPages(startingPage, numberOfPages);

            // Keys with no line, such as those beyond the last page or on a page that could not be
            // selected, are skipped, so the result can be shorter than length.
            for (int i = 0; i < length; i++) {
                Object object = map.get(new Integer(off + i));
                if (object != null) {
                    vector.addElement(object);
                }
            }

            Object[] returnArray = new Object[vector.size()];
            vector.copyInto(returnArray);

            return returnArray;
        } catch (Exception ex) {
            throw new DataSetException("Unable to retrieve the spooled file info.", ex);
        }
    }

    /**
     * A page that selectPage rejects adds nothing to the map; any read failure aborts the whole
     * load.
     */
    private HashMap<Integer, OS400SpooledFileLine> loadPages(int startingPage, int numberOfPages)
            throws ResourceUnavailableException {
        HashMap<Integer, OS400SpooledFileLine> map = new HashMap<Integer, OS400SpooledFileLine>();

        try {
            for (int i = 0; i < numberOfPages; i++) {
                int pageNumber = startingPage + i;
                // calculate the line number of the spooled file for this page
                int lineNumber = (((pageNumber - 1) * linesPerPage) + 1);
                // keep track of which line on the page we're dealing with
                int pageLineNumber = 1;
                // load the selected page
                boolean pageExists = pageInputStream.selectPage(pageNumber);
                if (pageExists) {
                    // Reading stops when readLine returns null, which is taken as the end of the
                    // selected page.
                    String[] lineOfData = spooledFileReader.readLine();
                    // process each line of the selected page
                    while (lineOfData != null) {
                        // translate the line of data to a line object to send back
                        // to the client
                        OS400SpooledFileLine line = new OS400SpooledFileLine();
                        line.setLineData(lineOfData);
                        line.setPageNumber(pageNumber);
                        line.setPageLineNumber(pageLineNumber++);
                        line.setLineNumber(lineNumber++);
                        map.put(new Integer(line.getLineNumber()), line);

                        // read next line of the data for this page
                        lineOfData = spooledFileReader.readLine();
                    }

                    // Padding keeps each page at linesPerPage lines, so line numbers agree with
                    // the page arithmetic in get; for example, 60 lines read leaves pageLineNumber
                    // at 61, and the pad adds 66 - 61 + 1 = 6 blank lines numbered 61 to 66.
                    if ((pageLineNumber - 1) < linesPerPage) {
                        // need to pad the page of data with empty lines
                        int pad = linesPerPage - pageLineNumber + 1;
                        for (int x = 0; x < pad; x++) {
                            OS400SpooledFileLine line = new OS400SpooledFileLine();
                            line.setLineData(new String[] { "" });
                            line.setPageNumber(pageNumber);
                            line.setPageLineNumber(pageLineNumber++);
                            line.setLineNumber(lineNumber++);
                            map.put(new Integer(line.getLineNumber()), line);
                        }
                    }
                }
            }
            return map;
        } catch (Exception ex) {
            String message = "Error retrieving OS400 spooled file data.";
            // The failure is logged at debug level and then rethrown with the cause attached.
            logger.debug(message, ex);
            throw new ResourceUnavailableException(message, ex);
        }
    }

    @Override
    public int size() throws DataSetException {
        if (isClosed) {
            throw new DataSetException("This DataSet has been closed.");
        }

        return totalLines;
    }

    @Override
    public void close() throws DataSetException {
        if (isClosed) {
            return;
        }

        // The flag is set first, so a failing close still leaves the set closed; the page stream
        // is closed before the connection.
        isClosed = true;

        try {
            if (pageInputStream != null)
                pageInputStream.close();
            if (as400 != null)
                as400.close();
        } catch (Exception ex) {
            throw new DataSetException("Unable to close the AS400 connection.", ex);
        }
    }
}
