/*
 * Declares storage of ProductRecordTranslation records keyed by ObjectID, or by library and
 * filename optionally narrowed by release, with save, delete and full listing. It extends the raw
 * DataSetProducer with no type argument.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.ProductRecordTranslation;

public abstract interface ProductRecordTranslationDM extends IAbstractManager, DataSetProducer
{
  public static final String MANAGER_NAME = "NETWORK.ProductRecordTranslationDM";

  public abstract ProductRecordTranslation get(ObjectID id)
    throws DataException, ResourceUnavailableException;

  /**
   * Adds a release to the library and filename used by getListByFilename and returns one record
   * instead of an array.
   */
  public abstract ProductRecordTranslation getByFilenameRelease(String library, String filename, String release)
    throws DataException, ResourceUnavailableException;

  public abstract ProductRecordTranslation[] getListByFilename(String library, String filename)
    throws DataException, ResourceUnavailableException;

  public abstract ProductRecordTranslation[] getList()
    throws ResourceUnavailableException, DataException;

  /**
   * Returns the saved record instead of void, so callers needing its saved state should use the
   * returned object.
   */
  public abstract ProductRecordTranslation save(ProductRecordTranslation translation)
    throws DataException, ResourceUnavailableException;

  public abstract void delete(ProductRecordTranslation translation)
    throws ResourceUnavailableException, DataException;
}
