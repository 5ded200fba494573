/*
 * Command object carrying a product instance and a peer ID; both are plain fields set and read
 * through accessors, and each stays null until set.
 */
package com.elratia.network.module;

import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.ProductInstance;

public class ProductReRegistrationCommand extends Command
{
  private ProductInstance productInstance;
  /**
   * Null until setIgnoreHost is called.
   */
  private PeerID ignoreHost;


  public ProductInstance getProductInstance()
  {
    return productInstance;
  }

  public PeerID getIgnoreHost()
  {
    return ignoreHost;
  }


  public void setProductInstance(ProductInstance instance)
  {
    productInstance = instance;
  }

  public void setIgnoreHost(PeerID peer)
  {
    ignoreHost = peer;
  }

}
