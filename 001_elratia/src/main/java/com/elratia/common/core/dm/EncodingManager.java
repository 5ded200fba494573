package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;

/**
 * The character encoding of a product's database fields, registered per product as
 * "COMMON.EncodingManager" and handed to that product's database managers.
 */
public interface EncodingManager extends IAbstractManager {
}
