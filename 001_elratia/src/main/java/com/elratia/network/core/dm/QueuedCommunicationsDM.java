/*
 * Declares queueing and sync operations addressed by a destination string: adding entries,
 * processing the queue for a destination, and syncing a product, product list, profile list,
 * system list or all configuration. Each operation has forms with and without a source object or
 * origin string. No method declares a checked exception; queue operations return a boolean and
 * sync operations return nothing.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.network.core.busobj.ProductInstance;

public abstract interface QueuedCommunicationsDM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.QueuedCommunicationsDM";

  /**
   * The payload can be a byte array or a String; the String overloads let callers pass text
   * without converting it first.
   */
  public abstract boolean addCommQueueEntry(String destination, String type, byte[] data);

  public abstract boolean addCommQueueEntry(Object source, String destination, String type, byte[] data);

  public abstract boolean addCommQueueEntry(String destination, String type, String data);

  public abstract boolean addCommQueueEntry(Object source, String destination, String type, String data);

  public abstract boolean processCommQueue(Object source, String destination);

  public abstract boolean processCommQueue(String destination);

  public abstract void syncProduct(String destination, String origin, boolean flag, ProductInstance productInstance);

  public abstract void syncProduct(String destination, boolean flag, ProductInstance productInstance);

  public abstract void syncProductList(String destination, String origin);

  public abstract void syncProductList(String destination);

  public abstract void syncProfileList(String destination, String origin);

  public abstract void syncProfileList(String destination);

  public abstract void syncSystemList(String destination, String origin);

  public abstract void syncSystemList(String destination);

  public abstract void syncAllConfig(String destination, String origin);

  public abstract void syncAllConfig(String destination);
}
