package com.elratia.common.as400.busobj;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLSerializable;

/**
 * Each OS400QualifiedObjectName refers to an object name and the library that it belongs in.
 */
public class OS400QualifiedObjectName extends Proxy implements XMLSerializable {

    private static final long serialVersionUID = 4884819423979607797L;

    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400QualifiedObjectName.class);

    /**
     * The separator is reserved: a string with more than one is rejected by the string
     * constructor.
     */
    public static final String LIB_NAME_SEPARATOR = "/";

    private String library = null;

    /**
     * The default constructor uses empty strings, not null, so isBlank returns true rather than
     * throwing.
     */
    public OS400QualifiedObjectName() {
        initialize("", "");
    }

    public OS400QualifiedObjectName(final String library, final String objectName) {
        initialize(library, objectName);
    }

    /**
     * Create an OS400QualifiedObjectName from an OS400Object, an OS400QualifiedObjectName or a String of the form
     * "library/object" or "object".
     */
    public OS400QualifiedObjectName(final Object obj) {
        String libName = "";
        String objName = null;

        if (obj instanceof OS400Object) {
            // Simple case.
            final OS400Object os400Obj = (OS400Object) obj;
            libName = os400Obj.getLibrary();
            objName = os400Obj.getObject();
        } else if (obj instanceof OS400QualifiedObjectName) {
            final OS400QualifiedObjectName os400QObj = (OS400QualifiedObjectName) obj;
            libName = os400QObj.getLibrary();
            objName = os400QObj.getObjectName();
        } else if (obj instanceof String) {
            // A null obj fails none of the instanceof tests and reaches the final else, where
            // obj.getClass() throws NullPointerException, so this null check never sees null.
            int separatorPos = -1;
            final String stringVal = (String) obj;
            if (stringVal != null) {
                separatorPos = stringVal.lastIndexOf(LIB_NAME_SEPARATOR);
                // A library is split off only when the separator is neither first nor last; "/OBJ"
                // or "LIB/" is kept whole as the object name, untrimmed.
                if (separatorPos > 0 && (separatorPos + 1) < stringVal.length()) {
                    // Object has library specified.
                    if (separatorPos != stringVal.indexOf(LIB_NAME_SEPARATOR)) {
                        // Found more than one of these characters. They are reserved for this
                        // usage, so we must have bad input.
                        throw new IllegalArgumentException(rbh.getMsg("only_one_char", LIB_NAME_SEPARATOR, stringVal));
                    }
                    // For "QGPL / MYPGM" this gives library "QGPL" and object "MYPGM", since both
                    // parts are trimmed.
                    libName = stringVal.substring(0, separatorPos).trim();
                    objName = stringVal.substring(separatorPos + 1).trim();
                } else {
                    objName = stringVal;
                }
            }
        } else {
            // Problem.
            throw new IllegalArgumentException(rbh.getMsg("bad_object", obj.getClass()));
        }

        initialize(libName, objName);
    }

    private void initialize(final String library, final String objectName) {
        setLibrary(library);
        setObjectName(objectName);
    }

    public String getLibrary() {
        return library;
    }

    public void setObjectName(final String objectName) {
        super.setName(objectName);
    }

    public void setLibrary(final String library) {
        this.library = library;
    }

    public String getObjectName() {
        return super.getName();
    }

    /**
     * Does NOT check object and library are either both empty, or both filled in.
     * 
     * @see #isBlank()
     * @param propertyName
     *            The name of the property/attribute (Used in generating the exception message).
     * @throws IllegalArgumentException
     *             NPE or IAE.
     */
    public void validate(final String propertyName) throws IllegalArgumentException {
        // Both parts must be non-null and non-blank, but a blank pair is not treated as allowed
        // here; see isBlank for that case.
        ValidationHelper.checkForNullAndBlank(propertyName + ' ' + rbh.getText("library"), library);
        ValidationHelper.checkForNullAndBlank(propertyName, getObjectName());
    }

    public void validateSpecialValue(final String propertyName) throws IllegalArgumentException {
        ValidationHelper.checkForNull(propertyName + ' ' + rbh.getText("library"), library);

        // A special value in the object name such as a star value needs an empty library; a
        // library of only spaces is still rejected.
        if (!library.equals(""))
            throw new IllegalArgumentException("If special value specified for " + propertyName + ", then " + propertyName + " library must be blank. Value is '"
                    + library + "'.");
    }

    /**
     * Check library and object name for not-null and both are either both empty, or both filled in.
     * 
     * @return true, if BOTH are blank, else false.
     */
    public boolean isBlank() {
        ValidationHelper.checkForNull("Library name", getLibrary());
        ValidationHelper.checkForNull("Object name", getObjectName());

        // Whitespace-only values count as blank, so a library of spaces and an empty object name
        // return true.
        if (getLibrary().trim().length() == 0 && getObjectName().trim().length() == 0) {
            return true;
        } else {
            return false;
        }

    }

    public void chkNameAndLibForNull(final String propertyName) {
        ValidationHelper.checkForNull("Property name", propertyName);
        ValidationHelper.checkForNull(propertyName, getObjectName());
        ValidationHelper.checkForNull(propertyName + " library", getLibrary());
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal = false;
        // Matching exact classes keeps a subclass instance from equalling a base instance, which
        // keeps equals symmetric.
        if (o != null && this.getClass().equals(o.getClass())) {
            final OS400QualifiedObjectName other = (OS400QualifiedObjectName) o;

            if (this.getObjectName() != null && other.getObjectName() != null)
                equal = this.getObjectName().equals(other.getObjectName());
            else if (this.getObjectName() == null && other.getObjectName() == null)
                equal = true;
            else
                equal = false;

            if (equal == false)
                return equal;

            if (this.library != null && other.library != null)
                equal = this.library.equals(other.getLibrary());
            else if (this.library == null && other.library == null)
                equal = true;
            else
                equal = false;
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Null parts hash to fixed values so equal null-bearing names still hash alike, matching
        // equals; the multiply may overflow, which is harmless for hashing.
        final int objectNameValue = (this.getObjectName() == null) ? 456 : this.getObjectName().hashCode();
        final int libraryValue = (this.library == null) ? 295 : this.library.hashCode();
        return objectNameValue * 100 + libraryValue;
    }

    /** Returns "library/objectName" or just "objectName" if no library value exists. */
    @Override
    public String toString() {
        final String lib = getLibrary();
        // A library of only spaces is treated as absent, so "  " and MYPGM print as just MYPGM.
        if (lib != null && lib.trim().length() > 0) {
            return getLibrary() + LIB_NAME_SEPARATOR + getObjectName();
        } else {
            return getObjectName();
        }
    }

}
