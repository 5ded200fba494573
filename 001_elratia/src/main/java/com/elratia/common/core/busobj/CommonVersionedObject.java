/*
 * Base for the versioned business objects here. It supplies empty read and write adjustment hooks
 * and fills in one fixed pair of version levels.
 */
package com.elratia.common.core.busobj;

import com.elratia.common.core.util.TargetVersionInfo;

import java.io.IOException;

public abstract class CommonVersionedObject extends VersionedObject {

	private static final long serialVersionUID = 334433223311551166L;

    @Override
    protected void adjustForReading(TargetVersionInfo theirVersion, ObjectFieldMap map) throws IOException {
    }

    @Override
    protected void adjustForWriting(TargetVersionInfo theirVersion, ObjectFieldMap map) throws IOException {
    }

    /**
     * Fills in the given TargetVersionInfo with this library's version levels.
     * @param myVersion the version to fill in
     */
    @Override
    protected void fillInVersion(TargetVersionInfo myVersion) {
        CommonVersionedObject.staticFillInVersion(myVersion);
    }

    /**
     * Static, so the levels can be filled in without an instance; because fillInVersion delegates
     * here, both paths set the same pair, 29 and 700.
     */
    public static void staticFillInVersion(TargetVersionInfo someVersion) {
        someVersion.setVersion(29, 700);        
    }
}
