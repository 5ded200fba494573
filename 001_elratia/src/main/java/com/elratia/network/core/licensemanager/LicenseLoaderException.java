package com.elratia.network.core.licensemanager;

/**
 * A LicenseLoaderException can be Thrown when there is a problem loading a Bulk License file.
 */
public class LicenseLoaderException extends Exception {

    /**
     * Constructs a new LicenseLoaderException with the specified detail message.
     * @param message the detail message.
     */
    public LicenseLoaderException(String message) {
        // Messages come from the resource bundle, so they are already localized when they reach
        // the caller.
        super(message);
    }

    /**
     * Constructs a new LicenseLoaderException with the specified Throwable.
     * @param cause the Throwable that caused this LicenseLoaderException to be thrown.
     */
    public LicenseLoaderException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new LicenseLoaderException with the specified detail message and Throwable.
     * @param message the detail message.
     * @param cause the Throwable that caused this LicenseLoaderException to be thrown.
     */
    public LicenseLoaderException(String message, Throwable cause) {
        super(message, cause);
    }

}
