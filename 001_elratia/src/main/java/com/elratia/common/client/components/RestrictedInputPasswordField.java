package com.elratia.common.client.components;

import java.util.Set;

import javax.swing.text.Document;

/**
 * Password counterpart of RestrictedInputTextField: the same document rules on a field that
 * hides what is typed.
 */
public class RestrictedInputPasswordField extends HSJPasswordField implements RestrictedInputComponent
{
	public RestrictedInputPasswordField()
	{
		super();
	}

	public RestrictedInputPasswordField(int max, boolean setcols)
	{
		super();
		this.setMaxTextLength(max, setcols);
	}

	/**
	 * Called by the base constructor, so every instance holds a RestrictedInputDocument.
	 */
	protected Document createDefaultModel()
	{
		return new RestrictedInputDocument();
	}

	public void setValidCharacters(Set<Character> characterSet)
	{
		this.getRestrictedDocument().setCharacterSet(characterSet, RestrictedInputDocument.VALID_CHARSET);
	}

	public void setValidCharacters(String characterSet)
	{
		this.setValidCharacters(RestrictedInputDocument.makeCharacterSet(characterSet));
	}

	public void setForcedCase(int forced)
	{
		this.getRestrictedDocument().setForcedCase(forced);
	}

	public void setMaxTextLength(int max, boolean setcols)
	{
		this.getRestrictedDocument().setMaxTextLength(max);
		if (setcols)
			this.setColumns(max);
	}

	public void setFormattingCharacters(Set<Character> formattingCharacters)
	{
		this.getRestrictedDocument().setFormattingCharacters(formattingCharacters);
	}

	private RestrictedInputDocument getRestrictedDocument()
	{
		return (RestrictedInputDocument) this.getDocument();
	}
}
