/*
 * Renders report lines into a landscape A4 PDF in Courier using iText. The constructor creates the
 * document and binds a PdfWriter to the output file. openReport sets title and author metadata and
 * opens the document, write adds each line as a phrase, pageBreak starts a new page, and
 * closeReport closes the document. setPageWidth may shrink the font so that wide rows fit, and
 * returns the number of lines a page then holds.
 */
package com.elratia.common.client.tmreports;

import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Class TextPDFWriter
 * <p>
 * This class writes TM Reports data into a PDF document, using the iText API.
 */
public class TextPDFWriter extends GenericWriter {
    public static final int DFT_LINES_PER_PAGE = 43;
    private static final int DFT_FONT_SIZE = 8;
    /**
     * A row of cpr characters counts as fitting when the visible width divided by the font size is
     * at least cpr divided by this value.
     */
    private static final float FUDGE_FACTOR = 1.65f; // a row may be this many times wider than what fits
    private static final float FONT_STEP = 0.5f;
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TextPDFWriter.class);
    private String fileName = null;
    private Document doc = null;
    private Font font = null;
    private FileOutputStream fos = null;

    public TextPDFWriter(File file) {
        try {
            doc = new Document(PageSize.A4.rotate());
            fos = new FileOutputStream(file);
            PdfWriter.getInstance(doc, fos);
            fileName = file.getAbsolutePath();
            font = FontFactory.getFont("Courier", DFT_FONT_SIZE);
        } catch (FileNotFoundException fnfe) {
            // A FileNotFoundException on a file that already exists is reported as
            // FileInUseException; any other failure becomes a general initialization error.
            if (file.exists()) {
                throw new FileInUseException(fnfe);
            } else {
                throw new RuntimeException(rbh.getMsg("error_initializing"), fnfe);
            }
        } catch (Exception e) {
            throw new RuntimeException(rbh.getMsg("error_initializing"), e);
        }
    }

    @Override
    public void openReport(String title) {
        try {
            // Any failure while setting the title or author is swallowed, so missing metadata
            // never stops the document from opening.
            try {
                if (title != null) {
                    doc.addTitle(title);
                }
                String userName = CurrentUser.getInstance().getIdentity().getName();
                if (userName != null) {
                    doc.addAuthor(userName);
                }
            } catch (Exception e) {
                // ignore transparently
            }
            doc.open();
            doc.newPage();
        } catch (Exception e) {
            throw new RuntimeException(rbh.getMsg("error_starting"), e);
        }
    }

    @Override
    public void pageBreak() {
        try {
            doc.newPage();
        } catch (Exception e) {
            throw new RuntimeException(rbh.getMsg("error_inserting_page_break"), e);
        }
    }

    @Override
    public void write(String line) {
        try {

            // The appended newline makes each phrase end its own line in the flowing text.
            Phrase phrase = new Phrase(line + '\n', font);
            doc.add(phrase);
        } catch (Exception e) {
            throw new RuntimeException(rbh.getMsg("error_writing_line"), e);
        }
    }

    @Override
    public void closeReport() {
        try {
            doc.close();
        } catch (Exception e) {
            throw new RuntimeException(rbh.getMsg("error_closing"), e);
        }
    }

    @Override
    public String getFileName() {
        return (this.fileName);
    }


    @Override
    public boolean pageBreakSupported() {
        return true;
    }

    @Override
    public int setPageWidth(int cpr, int currentPageSize) {
        Rectangle r = doc.getPageSize();
        float rsWidth = r.getWidth();
        float visibleWidth = rsWidth - (doc.leftMargin() + doc.rightMargin());
        // Tries sizes from 8 down to 2.5 in half-point steps and keeps the first that fits. For
        // example, with a visible width of 770 and cpr 200, about 121.2 characters are needed:
        // size 6.5 gives 118.5, which fails, and size 6 gives 128.3, which is chosen.
        for (float i = DFT_FONT_SIZE; i > 2.0f; i-=FONT_STEP) {
            float cprFit = visibleWidth / i;
            if (cprFit >= ((float) cpr) / FUDGE_FACTOR) {
                font = FontFactory.getFont("Courier", i);
                return (calculateNewPageSize(currentPageSize, i));
            }
        }

        // No size fits; fall back to the smallest font

        font = FontFactory.getFont("Courier", 2f);
        return (calculateNewPageSize(currentPageSize, 2f));
    }


    private int calculateNewPageSize(int currentLines, float newFontSize) {
        // The line count scales by the ratio of the default size to the new size and is truncated.
        // For example, 43 lines at size 6 give 43 × 8/6 ≈ 57.3, which is returned as 57.
        if (DFT_FONT_SIZE == newFontSize) {
            return (currentLines);
        } else {
            float nl = (float) DFT_FONT_SIZE / newFontSize;    // new lines needed for point size
            float newLines = currentLines * nl;    // how many lines can we fit on a page now?
            return ((int) newLines);
        }

    }
}
