/*
 * Holds one report cell's text with its alignment, font colour and a non-breaking-space flag, and
 * renders the text as HTML. Both HTML methods trim the value, turn an empty value into a single
 * &nbsp;, and escape exactly two "less than" strings. getValueAsMonoFontHTML also cuts the text
 * into fixed-width pieces joined by <br> and appends a padding string. Both methods finish by
 * wrapping the text in a red or green font tag when that colour is set.
 */
package com.elratia.common.core.reporting;

import com.elratia.common.core.busobj.CommonVersionedObject;

/**
 * This is a report field.
 */
public class ReportField extends CommonVersionedObject
{
    private static final long serialVersionUID = -4885291249513251312L;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public static final int FONTCOLOR_NORMAL = 0;
    public static final int FONTCOLOR_GREEN = 1;
    public static final int FONTCOLOR_RED = 2;

    private String value;

    /**
     * Defaults to ALIGN_LEFT; neither the constructor nor setAlignment checks the value, so any
     * int is kept as given.
     */
    private int alignment = ALIGN_LEFT;
    private boolean nonBreakingHTMLText = false;

    /**
     * Only setFonfColor assigns this after construction, and it accepts only the three FONTCOLOR
     * constants, so the HTML methods need to handle no other value.
     */
    private int fontColor = FONTCOLOR_NORMAL;

    /**
     * Create a new ReportField
     *
     */
    public ReportField()
    {
        super();
    }

    /**
     * Create a new ReportField
     * 
     * @param value
     */
    public ReportField(String value)
    {
        super();
        this.value = value;
    }

    /**
     * Create a new ReportField with a specific alignment
     * 
     * @param value
     * @param alignment
     */
    public ReportField(String value, int alignment)
    {
        super();
        this.value = value;
        this.alignment = alignment;
    }

    public int getAlignment()
    {
        return alignment;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    public String getValue()
    {
        // A null field is reported as "" but stays null, so the HTML methods still see null and
        // substitute their own empty value.
        if (value == null)
            return "";
        else
            return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean isNonBreakingHTMLText()
    {
        return nonBreakingHTMLText;
    }

    public void setNonBreakingHTMLText(boolean nonBreakingHTMLText)
    {
        this.nonBreakingHTMLText = nonBreakingHTMLText;
    }

    /**
     * Builds HTML for a fixed-width font by splitting the text into pieces of maxLength
     * characters. For example, "ABCDEFG" with maxLength 3 and padding "|" gives
     * "ABC<br>DEF<br>G|".
     */
    public String getValueAsMonoFontHTML(int maxLength, String rightPadding)
    {
        String wrkValue = null;
        if (value != null)
            wrkValue = value.trim();
        else
            wrkValue = "";

        // A value that is empty after trimming, including one made only of spaces, becomes a
        // single &nbsp; before any chunking.
        if (wrkValue.length() == 0)
            wrkValue = "&nbsp;";
        else if (wrkValue.startsWith("<")) // Some values require the less than sign replaced with '&lt;' for
                                           // presentation. For example, <0.01.
        {
            // Only these two exact strings are rewritten; any other value that starts with "<"
            // passes through unchanged.
            if (wrkValue.equals("< 0.01"))
                wrkValue = "&lt;&nbsp;0.01";
            else if (wrkValue.equals("< -0.01"))
                wrkValue = "&lt;&nbsp;-0.01";
        }

        String tmpValue = "";
        int start = 0;
        int end = 0;
        String htmlBreak = "";

        // Chunking runs on the escaped text, so an entity such as &nbsp; can be split across a
        // <br>.
        if (wrkValue.length() <= maxLength)
            tmpValue += wrkValue;
        else
            for (int i = 0; i * maxLength < wrkValue.length(); i++)
            {
                // Each pass takes the next maxLength characters. With length 7 and maxLength 3,
                // the starts are 0, 3 and 6, and the last pass has end 9 >= 7, so it takes the
                // tail "G".
                start = i * maxLength;
                end = start + maxLength;

                if (end >= wrkValue.length())
                    tmpValue += htmlBreak + wrkValue.substring(start);
                else
                    tmpValue += htmlBreak + wrkValue.substring(start, end);

                // The separator is empty on the first pass and "<br>" afterwards, so no break
                // comes before the first piece.
                htmlBreak = "<br>";
            }

        if (nonBreakingHTMLText)
        {
            // Spaces are replaced after chunking, so a piece's character count is measured on the
            // unreplaced text. The padding is appended afterwards, so its own spaces are kept as
            // they are.
            tmpValue = tmpValue.replaceAll(" ", "&nbsp;");
            tmpValue += rightPadding;
        }
        else
            tmpValue += rightPadding;

        wrkValue = tmpValue;
        if (fontColor == FONTCOLOR_RED)
            return "<font color=red>" + wrkValue + "</font>";
        else if (fontColor == FONTCOLOR_GREEN)
            return "<font color=green>" + wrkValue + "</font>";
        else
            return wrkValue;
    }

    /**
     * Runs the same trim, empty and escape steps as getValueAsMonoFontHTML, but without chunking
     * or padding.
     */
    public String getValueAsHTML()
    {
        String wrkValue = null;
        if (value != null)
            wrkValue = value.trim();
        else
            wrkValue = "";

        if (wrkValue.length() == 0)
            wrkValue = "&nbsp;";
        else if (wrkValue.startsWith("<")) // Some values require the less than sign replaced with '&lt;' for
                                           // presentation. For example, <0.01.
        {
            if (wrkValue.equals("< 0.01"))
                wrkValue = "&lt;&nbsp;0.01";
            else if (wrkValue.equals("< -0.01"))
                wrkValue = "&lt;&nbsp;-0.01";
        }

        if (nonBreakingHTMLText)
            wrkValue = wrkValue.replaceAll(" ", "&nbsp;");

        if (fontColor == FONTCOLOR_RED)
            return "<font color=red>" + wrkValue + "</font>";
        else if (fontColor == FONTCOLOR_GREEN)
            return "<font color=green>" + wrkValue + "</font>";
        else
            return wrkValue;
    }

    /**
     * An invalid colour throws IllegalArgumentException and leaves the current colour unchanged.
     */
    public void setFonfColor(int fontColor)
    {
        switch (fontColor)
        {
        case FONTCOLOR_NORMAL:
        case FONTCOLOR_RED:
        case FONTCOLOR_GREEN:
            this.fontColor = fontColor;
            break;
        default:
            throw new IllegalArgumentException("Invalid font color: " + fontColor);
        }
    }

    public int getFontColor()
    {
        return fontColor;
    }

}
