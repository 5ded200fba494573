/*
 * Reply to a re-registration request, carrying the product as sent and the product as stored after
 * re-registration.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.ProductInstance;

public class ProductReRegistrationResponse extends CommandResponse
{
  private ProductInstance originalProductInstance;
  /**
   * Null when re-registration failed or the product was not found.
   */
  private ProductInstance registeredProductInstance;

  public ProductReRegistrationResponse() {}

  public ProductInstance getOriginalProductInstance()
  {
    return originalProductInstance;
  }

  public ProductInstance getRegisteredProductInstance()
  {
    return registeredProductInstance;
  }

  public void setOriginalProductInstance(ProductInstance originalProduct)
  {
    originalProductInstance = originalProduct;
  }

  public void setRegisteredProductInstance(ProductInstance registeredProduct)
  {
    registeredProductInstance = registeredProduct;
  }
}
