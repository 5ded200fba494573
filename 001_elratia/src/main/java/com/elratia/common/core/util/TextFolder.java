package com.elratia.common.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Class for putting together lines of text. Takes lines of text and makes sure
 * that the lines are not too long to fit into a specified length, breaking at
 * spaces where possible.
 */
public class TextFolder implements Iterator {

    private static final String LINE_DELIM = "\r";
    private final int length;
    private StringTokenizer chunker;
    private List textChunks;
    private Iterator textIterator;

    public TextFolder(String text_in, int length) {
        this.length = length;
        // Every line ending becomes "\r" so the tokenizer splits on one delimiter. Empty lines
        // produce no tokens and are dropped.
        String text = text_in.replaceAll("\r\n", LINE_DELIM);
        text = text.replaceAll("\n", LINE_DELIM);

        chunker = new StringTokenizer(text, LINE_DELIM);
        textChunks = loadMessageSegments(chunker, length);
        textIterator = textChunks.listIterator();
    }

    private List loadMessageSegments(StringTokenizer st, int len) {
        ArrayList<String> tc = new ArrayList<String>();

        while (st.hasMoreTokens()) {
            String aLine = st.nextToken().trim();

        while ( aLine.length() > len ) {
                // The character just past the cut shows whether the cut falls at a word boundary;
                // if it is a space, the chunk is kept whole.
                char checkSpace = aLine.charAt( len );
                // Uses the field length, which always equals len here.
                String chunk = aLine.substring( 0, length );
                aLine = aLine.substring( length ).trim();

                if (checkSpace == ' ') {
                    tc.add( chunk.trim() );
                    continue;
                }



                int foundSpace = chunk.lastIndexOf(" ");

                if (foundSpace == length - 1) {
                    tc.add(chunk.trim());
                    continue;
                } else {
                    // A word longer than the line width with no space in it is hard-split at
                    // exactly length characters.
                    if (foundSpace == -1) {
                        tc.add(chunk.trim());
                        continue;
                    }

                    tc.add(chunk.substring( 0, foundSpace ));
                    // The partial word after the last space is pushed back onto the rest of the
                    // line so it starts the next chunk.
                    aLine = chunk.substring( foundSpace ).trim() + aLine;
                }
            }

            if (aLine.length() > 0) {
                tc.add(aLine.trim());
            }
        }

        return tc;
    }

    @Override
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true if the iterator has more elements.
     *
     * @return true if there are more text chunks.
     */
    @Override
    public boolean hasNext() {
        return textIterator.hasNext();
    }

    /**
     * Returns the next element in the iteration. Calling this method
     * repeatedly until a NoSuchElementException is thrown allows the
     * contents to be read in iterator fashion.
     *
     * @return the next element in the iteration.
     * @throws NoSuchElementException signifies that the contents are completely covered.
     */
    @Override
    public Object next() throws NoSuchElementException {
        return textIterator.next();
    }

    /**
     * Calls the Object version and type casts the return.
     *
     * @return a String for the next.
     * @throws NoSuchElementException signifies that the contents are completely covered.
     */
    public String nextString() throws NoSuchElementException {
        return (String) next();
    }

    /**
     * Gets all the text chunked.
     * @param eol the separator placed between chunks; null means none.
     * @return String constructed from all the indexes strung together
     */
    public String getAll(String eol) {
        String wkEol;
        if ( eol == null ) {
            wkEol = "";
        } else {
            wkEol = eol;
        }

        StringBuffer sb = new StringBuffer();
        Iterator iterator = textChunks.iterator();

        while (iterator.hasNext()) {
            // The separator goes only between chunks, never before the first one or after the
            // last.
            if (sb.length() > 0) { // Prepend eol
                sb.append(wkEol);
            }
            sb.append((String) iterator.next());
        }
        return sb.toString();
    }


}
