package com.elratia.common.core.busobj;

import java.io.Serializable;

/**
 * Identifies a business object, a product or a system; implementations define equals and
 * hashCode over their key.
 */
public interface BasicIdentifier extends Serializable {
}
