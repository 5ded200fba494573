package com.elratia.common.core.util;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.List;

/**
 * Static checks that either throw or, when an error list is given, append a message and return.
 * Even when a list is passed, a null or blank fieldName always throws, because the fieldName check
 * passes a null list. That makes a bad field name a caller bug instead of a collected error.
 */
public class ValidationHelper {

    /**
     * Messages are looked up by short keys such as "required", "less_than", "greater_than",
     * "max_length" and "min_length". The text for a key must keep {0} for the field name and {1}
     * for the limit.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ValidationHelper.class.getName());

    /**
     * This constructor is private so that only the static methods are used.
     */
    private ValidationHelper() {
    }

    /**
     * This method will check the passed object that it is not null and throw a NullPointerException if it is null.
     *
     * @param fieldName
     * @param object
     */
    public static void checkForNull(String fieldName, Object object) {
        checkForNull(fieldName, object, null);
    }

    /**
     * This method will check the passed object that it is not null. It will either
     * throw a NullPointerException or add a String to an error collection.
     *
     * @param fieldName
     * @param object
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    public static void checkForNull(String fieldName, Object object, List<String> errorList) {
        // The fieldName parameter is checked first, and it is not checked against the caller's
        // list.
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        internalCheckForNull(fieldName, object, errorList);
    }

    /**
     * This method will check the value of the passed String parameter for being
     * blank and throw an Exception if so. A null value is accepted.
     *
     * @param fieldName
     * @param value
     */
    public static void checkForBlankIgnoreNull(String fieldName, String value) {
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        // A null value passes. An empty value, or one made only of whitespace, throws
        // IllegalArgumentException with the "required" message.
        internalCheckForBlankIgnoreNull(fieldName, value, null);
    }

    /**
     * This method will check the value of the passed String parameter for nullness and being
     * blank and throw an Exception if so.
     *
     * @param fieldName
     * @param value
     */
    public static void checkForNullAndBlank(String fieldName, String value) {
        checkForNullAndBlank(fieldName, value, null);
    }

    /**
     * This method will check the value of the passed String parameter for nullness and being
     * blank and throw an Exception if so. It will either throw an Exception or add a String
     * to an error collection.
     *
     * @param fieldName
     * @param value
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    public static void checkForNullAndBlank(String fieldName, String value, List<String> errorList) {
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        // A null value gives the "cannot be null." text. A blank value gives the "required"
        // message. With a list, only one of the two is added for a given value.
        internalCheckForNullAndBlank(fieldName, value, errorList);
    }

    /**
     * This method will check the passed value and if it is zero throw an IllegalStateException.
     *
     * @param fieldName
     * @param value The value which must be not be zero.
     */
    public static void validateReqFieldNotZero(String fieldName, int value) {
        validateReqFieldNotZero(fieldName, value, null);
    }

    /**
     * This method will check the passed value and if it is zero throw an IllegalStateException.
     *
     * @param fieldName
     * @param value The value which must be not be zero.
     */
    public static void validateReqFieldNotZero(String fieldName, long value) {
        // This long overload has no list form and always throws IllegalStateException when the
        // value is 0, unlike the list-aware checks, which use IllegalArgumentException.
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        if (value == 0L) {
            String err = rbh.getMsg("required", fieldName);
            throw new IllegalStateException(err);
        }
    }

    /**
     * This method will check the passed value and if it is zero throw an IllegalStateException,
     * or add a String to an error collection.
     *
     * @param fieldName
     * @param value The value which must not be zero.
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    public static void validateReqFieldNotZero(String fieldName, int value, List<String> errorList) {
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        // Only zero fails. Negative values pass this check.
        if (value == 0) {
            String err = rbh.getMsg("required", fieldName);
            if (errorList == null) {
                throw new IllegalStateException(err);
            } else {
                errorList.add(err);
            }
        }
    }

    /**
     * This method will check the passed value and if it is null throw an IllegalStateException.
     *
     * @param fieldName
     * @param value The value which must be not be null.
     */
    public static void validateReqFieldNotNull(String fieldName, Object value) {
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        if (value == null) {
            String err = rbh.getMsg("required", fieldName);
            throw new IllegalStateException(err);
        }
    }

    /**
     * This method will check the passed value and if it is null or blank throw an
     * IllegalStateException.
     *
     * @param fieldName
     * @param value The value which must not be null or blank.
     */
    public static void validateReqFieldForNullAndBlank(String fieldName, String value) {
        internalCheckForNullAndBlank("fieldName", fieldName, null);
    	// trim removes characters up to and including a space, so "  " and "\t" both count as
    	// blank here.
    	if (value == null || value.trim().length() == 0) {
            String err = rbh.getMsg("required", fieldName);
            throw new IllegalStateException(err);
        }
    }

    /**
     * This method will check the minumum and maximum values to ensure they are not wrong with
     * respect to the value. It will throw an IllegalArgumentException if the condition is not met.
     * @param fieldName
     * @param minimum
     * @param maximum
     * @param value
     */
    public static void validateBounds(String fieldName, long minimum, long maximum, long value) {
        validateBounds(fieldName, minimum, maximum, value, null);
    }

    /**
     * This method will check the minumum and maximum values to ensure they are not wrong with
     * respect to the value. It will throw an IllegalArgumentException if the condition is not met
     * or add a String to an error collection.
     *
     * @param fieldName
     * @param minimum
     * @param maximum
     * @param value
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    public static void validateBounds(String fieldName, long minimum, long maximum, long value, List<String> errorList) {
        String message = null;
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        // These are inclusive bounds. With minimum 1 and maximum 10, both 1 and 10 pass. The two
        // tests are independent, so when minimum is greater than maximum, a value in between can
        // fail both, and a list then gets two messages.
        if (value < minimum) {
            message = rbh.getMsg("less_than", fieldName, Long.toString(minimum));
            if (errorList == null) {
                throw new IllegalArgumentException(message);
            } else {
                errorList.add(message);
            }
        }
        if (value > maximum) {
            message = rbh.getMsg("greater_than", fieldName, Long.toString(maximum));
            if (errorList == null) {
                throw new IllegalArgumentException(message);
            } else {
                errorList.add(message);
            }
        }
    }

    /**
     * This method will check the minumum and maximum values to ensure they are not wrong with
     * respect to the value. It will throw an IllegalArgumentException if the condition is not met.
     * @param fieldName
     * @param minimum
     * @param maximum
     * @param value
     */
    public static void validateBounds(String fieldName, double minimum, double maximum, double value) {
        validateBounds(fieldName, minimum, maximum, value, null, null);
    }

    /**
     * This method will check the minumum and maximum values to ensure they are not wrong with
     * respect to the value. It will throw an IllegalArgumentException if the condition is not met
     * or add a String to an error collection.
     *
     * @param fieldName
     * @param minimum
     * @param maximum
     * @param value
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     * @param numberFormat The format of the double values to use in the string messages.
     */
    public static void validateBounds(String fieldName, double minimum, double maximum, double value, List<String> errorList,
            NumberFormat numberFormat) {
        String message = null;
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        // For NaN, both comparisons are false, so NaN always passes these bounds.
        if (value < minimum) {
            String minString = null;
            // Without a format, the limit is written with Double.toString, so a minimum of 5 shows
            // as "5.0" in the message.
            if (numberFormat == null) {
                minString = Double.toString(minimum);
            } else {
                minString = numberFormat.format(minimum);
            }
            message = rbh.getMsg("less_than", fieldName, minString);
            if (errorList == null) {
                throw new IllegalArgumentException(message);
            } else {
                errorList.add(message);
            }
        }
        if (value > maximum) {
            String maxString = null;
            if (numberFormat == null) {
                maxString = Double.toString(maximum);
            } else {
                maxString = numberFormat.format(maximum);
            }
            message = rbh.getMsg("greater_than", fieldName, maxString);
            if (errorList == null) {
                throw new IllegalArgumentException(message);
            } else {
                errorList.add(message);
            }
        }
    }

    /**
     * This method will test the length of the passed in String.
     *
     * @param fieldName
     * @param maxLength
     * @param value
     */
    public static void validateLength(String fieldName, int maxLength, String value) {
        validateLength(fieldName, maxLength, value, null);
    }

    /**
     * This method will test the length of the passed in String.
     *
     * @param fieldName
     * @param maxLength
     * @param value
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    public static void validateLength(String fieldName, int maxLength, String value, List<String> errorList) {
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        // A null value skips the length check. Required fields must be checked separately.
        if (value == null) {
        	// For the case of a null string, no length validation is performed.  It can be validated 
        	// using the "validate Required" if it must exist.
        	// All length validation is intended to be done only on strings which exist.
            return;
        }
        // This cannot trigger, because value is not null at this point.
        internalCheckForNull(fieldName, value, errorList);
        // The length is counted in UTF-16 chars, not bytes. A character outside the Basic
        // Multilingual Plane counts as 2.
        if (value.length() > maxLength) {
            String err = rbh.getMsg("max_length", fieldName, Integer.toString(maxLength));
            if (errorList == null) {
                throw new IllegalArgumentException(err);
            } else {
                errorList.add(err);
            }
        }
    }

    /**
     * This method will test a String to determine if it exceeds the minimum length.  If it does not,
     * then an exception will be thrown.
     *
     * @param fieldName that is being checked
     * @param minLength int, the minimum length allowed
     * @param value String, the string being tested
     */
    public static void validateMinimumLength(String fieldName, int minLength, String value) {
    	validateMinimumLength(fieldName, minLength, value, null);
    }
    
    /**
     * This method will test a String to determine if it exceeds the minimum length.  If it does not,
     * then an exception will be thrown, or a String will be added to an error collection.
     *
     * @param fieldName that is being checked
     * @param minLength int, the minimum length allowed
     * @param value String, the string being tested
     * @param errorList any errors that are found will be added to this list.  It will not be persisted.
     */
    public static void validateMinimumLength( String fieldName, int minLength, String value, List<String> errorList ) {
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        // With a list given, a null value records "cannot be null." and then returns without
        // checking the length.
        internalCheckForNull(fieldName, value, errorList );
        if (value == null) {
            return;
        }
        // The comparison is strictly less than, so a value exactly minLength long passes.
        if( value.length() < minLength ) {
        	String err = rbh.getMsg("min_length", fieldName, Integer.toString(minLength));
        	if ( errorList == null ) {
        		throw new IllegalArgumentException(err);
        	} else {
        		errorList.add(err);
        	}
        }
    }

    /**
     * This method will test the length of the passed in String converted to UTF-8 bytes.
     *
     * @param fieldName
     * @param maxLength
     * @param value
     */
    public static void validateLengthUTF8(String fieldName, int maxLength, String value) {
        validateLengthUTF8(fieldName, maxLength, value, null);
    }

    /**
     * This method will test the length of the passed in String converted to UTF-8 bytes.
     *
     * @param fieldName
     * @param maxLength
     * @param value
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    public static void validateLengthUTF8(String fieldName, int maxLength, String value, List<String> errorList) {
        internalCheckForNullAndBlank("fieldName", fieldName, null);
        if (value == null) {
        	// For the case of a null string, no length validation is performed.  It can be validated 
        	// using the "validate Required" if it must exist.
        	// All length validation is intended to be done only on strings which exist.
            return;
        }
        internalCheckForNull(fieldName, value, errorList);
        byte[] byteArray = null;
        try {
			// This is the byte count, not the char count. For example, "héllo" is 5 chars but 6
			// UTF-8 bytes, so it fails when maxLength is 5.
			byteArray = value.getBytes("utf-8");
		} catch (UnsupportedEncodingException ex) {
			// This should never happen
			throw new RuntimeException("Unable to perform utf-8 conversion.", ex);
		}
        if (byteArray.length > maxLength) {
            String err = rbh.getMsg("max_length", fieldName, Integer.toString(maxLength));
            if (errorList == null) {
                throw new IllegalArgumentException(err);
            } else {
                errorList.add(err);
            }
        }
    }

    /**
     * This method will check the contents of the passed String to see if it is blank
     * It will either throw an IllegalArgumentException or add a String to an error
     * collection.
     *
     * @param fieldName
     * @param value
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    private static void internalCheckForBlankIgnoreNull(String fieldName, String value, List<String> errorList) {
        // Null is deliberately ignored here so that each caller can decide how to treat null.
        if (value != null && value.trim().length() == 0) {
            String err = rbh.getMsg("required", fieldName);
            if (errorList == null) {
                throw new IllegalArgumentException(err);
            } else {
                errorList.add(err);
            }
        }
    }

    /**
     * This method will check the passed object that it is not null. It will either
     * throw a NullPointerException or add a String to an error collection.
     *
     * @param fieldName
     * @param object
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    private static void internalCheckForNull(String fieldName, Object object, List<String> errorList) {
        if (object == null) {
            // This message is fixed English text and does not come from the resource bundle.
            String err = fieldName + " cannot be null.";
            if (errorList == null) {
                throw new NullPointerException(err);
            } else {
                errorList.add(err);
            }
        }
    }

    /**
     * This method will check the value of the passed String parameter for nullness and being
     * blank and throw an Exception if so. It will either throw an Exception or add a String
     * to an error collection.
     * @param fieldName
     * @param value
     * @param errorList any errors that are captured are added to this List, it will <b>not</b> be persisted.
     */
    private static void internalCheckForNullAndBlank(String fieldName, String value, List<String> errorList) {
        // The order matters: the null check must run first, because the blank check skips null. A
        // null value therefore produces exactly one error.
        internalCheckForNull(fieldName, value, errorList);
        internalCheckForBlankIgnoreNull(fieldName, value, errorList);
    }
}
