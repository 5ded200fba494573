/*
 * Edits a qualified OS/400 name held as a single "LIBRARY/OBJECT" string. The constructor installs
 * an uppercase, character-restricted document that caps the whole text at 21 characters. The
 * library and object parts are never stored separately. Each getter re-parses the current text at
 * the first separator through StringBounds. Each single-part setter rebuilds the text from the new
 * part plus the other part as currently parsed, then selects that other part.
 */
package com.elratia.common.client.components.os400;

import com.elratia.common.as400.busobj.OS400QualifiedObjectName;
import com.elratia.common.as400.util.OS400ObjectNameValidator;
import com.elratia.common.client.components.RestrictedInputDocument;

import java.util.Set;

import javax.swing.JTextField;
import javax.swing.text.Caret;

/**
 * A text field to hold OS400 qualified object names. For example:
 * 
 * SOME_LIBRARY/SOME_OBJECT
 * 
 * The maximum number of characters allowed in the text based on the
 * maximum allowed on OS400 itself:
 * 
 * 10 chars / 10 chars
 */
public class OS400ObjectTextField extends JTextField
{
	public static final String LIB_NAME_SEPARATOR = "/";
	private static final Set VALID_CHARACTERS = OS400ObjectNameValidator.getAllPossibleValidObjectOrLibraryNameCharacters();
	
	public OS400ObjectTextField()
	{
		jbInit();
		
		RestrictedInputDocument restrictedDocument = new RestrictedInputDocument();
		restrictedDocument.setForcedCase(RestrictedInputDocument.FORCE_UPPERCASE);
		restrictedDocument.setCharacterSet(VALID_CHARACTERS, 1);
		// The document has to be installed before setMaxTextLength, because getRestrictedDocument
		// casts whatever getDocument returns.
		setDocument(restrictedDocument);

		// The cap is 10 + 1 + 10 = 21 for the whole text, not ten per part, so "ABCDEFGHIJKL/X"
		// still fits.
		setMaxTextLength(10, 10);
	}
	
	private void jbInit() 
	{
		
	}
	
	public void setup(boolean setColumns)
	{
		if (setColumns)
		{
			// With the constructor's limits this asks for 21 columns.
			setColumns(getRestrictedDocument().getMaxTextLength());
		}
	}
	
	private void setMaxTextLength(int libMaxLength, int objectMaxLength)
	{
		int totalMaxLength = libMaxLength + LIB_NAME_SEPARATOR.length() + objectMaxLength;
		getRestrictedDocument().setMaxTextLength(totalMaxLength);
	}
	
	public String getLibraryName()
	{
		// Text with no separator has no library: "ABC" gives "" here and "ABC" as the object,
		// while "LIB/OBJ" gives "LIB".
		return locateLibraryName(getText()).extractSubstring();
	}
	
	public String getObjectName()
	{
		return locateObjectName(getText()).extractSubstring();
	}
	
	public OS400QualifiedObjectName getQualifiedName()
	{
		return new OS400QualifiedObjectName(getLibraryName(), getObjectName());
	}
	
	public void setQualifiedName(String libraryName, String objectName)
	{
		String text = mashTogetherLibraryAndObjectName(libraryName, objectName);
		setText(text);
		moveCaretToEnd();
	}
	
	public void setLibraryAndObjectName(OS400QualifiedObjectName name)
	{
		setQualifiedName(name.getLibrary(), name.getObjectName());
	}
	
	public void setLibraryName(String newLibraryName)
	{
		// The object part is read before setText, so "A/B" with new library "C" becomes "C/B", and
		// "B" is then selected.
		String newText = mashTogetherLibraryAndObjectName(newLibraryName, getObjectName());
		setText(newText);
		highlightObjectName();
	}
	
	public void setObjectName(String newObjectName)
	{
		String newText = mashTogetherLibraryAndObjectName(getLibraryName(), newObjectName);
		setText(newText);
		highlightLibraryName();
	}
	
	private static StringBounds locateLibraryName(String libAndObject)
	{
		// Only the first separator counts, so in "A/B/C" the object part is "B/C".
		int seperatorIndex = libAndObject.indexOf(LIB_NAME_SEPARATOR);
		return new StringBounds(libAndObject, 0, seperatorIndex);
	}
	
	private static StringBounds locateObjectName(String libAndObject)
	{
		StringBounds result = new StringBounds(libAndObject);
		int seperatorIndex = libAndObject.indexOf(LIB_NAME_SEPARATOR);
		
		// With no separator the whole text is taken as the object name.
		if (seperatorIndex == -1)
		{
			result.setBounds(0, libAndObject.length());
		}
		else
		{
			result.setBounds(seperatorIndex + 1, libAndObject.length());
		}
		
		return result;
	}
	
	private String mashTogetherLibraryAndObjectName(String libraryName, String objectName)
	{
		if (libraryName == null || libraryName.length() == 0)
		{
			return objectName;	
		}
		else if (objectName == null || objectName.length() == 0)
		{
			// A trailing separator is kept so a later read still finds the library: "LIB/" parses
			// as library "LIB" and object "".
			return libraryName + LIB_NAME_SEPARATOR;
		}
		else
		{
			return libraryName + LIB_NAME_SEPARATOR + objectName;
		}
	}
	
	private void highlightLibraryName()
	{
		StringBounds bounds = locateLibraryName(getText());
		// Without a separator the library bounds are (0, -1), which counts as not found, so
		// nothing is selected.
		if (!bounds.stringFound())
		{
			return;
		}
		Caret caret = getCaret();
		caret.setDot(bounds.getBeginIndex());
		// Setting the dot and then moving it selects the range from begin to end.
		caret.moveDot(bounds.getEndIndex());
	}
	
	private void highlightObjectName()
	{
		StringBounds bounds = locateObjectName(getText());
		Caret caret = getCaret();
		caret.setDot(bounds.getBeginIndex());
		caret.moveDot(bounds.getEndIndex());
	}
	
	public void moveCaretToEnd()
	{
		Caret caret = getCaret();
		caret.setDot(getText().length());
	}
	
	private RestrictedInputDocument getRestrictedDocument()
	{
		return (RestrictedInputDocument)getDocument();
	}
	
	/**
	 * Keeps track of the begin and end index of a substring within a string
	 */
	private static class StringBounds
	{
		private final String originalString;
		/**
		 * -1 marks not found; extractSubstring needs both indexes to be zero or more.
		 */
		private int beginIndex = -1;
		private int endIndex = -1;
		
		public StringBounds(String string)
		{
			this(string, -1, -1);
		}
		
		public StringBounds(String string, int beginIndex, int endIndex)
		{
			setBounds(beginIndex, endIndex);
			originalString = string;
		}
		
		public boolean stringFound()
		{
			return beginIndex >= 0 && endIndex >= 0;
		}
		
		public void setStringNotFound()
		{
			setBounds(-1, -1);
		}
		
		public void setBounds(int beginIndex, int endIndex)
		{
			this.beginIndex = beginIndex;
			this.endIndex = endIndex;
		}
		
		public String extractSubstring()
		{
			if (stringFound())
			{
				return originalString.substring(beginIndex, endIndex);
			}
			else
			{
				return "";
			}
		}
		
		public int getEndIndex()
		{
			return endIndex;
		}
		
		public int getBeginIndex()
		{
			return beginIndex;
		}
	}
}
