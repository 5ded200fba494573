/*
 * Registration command payload holding a product instance and its defaults. Both fields start null
 * and change only through the setters.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;

public class ProductRegistrationCommand extends Command
{
  private ProductDefaults productDefaults;
  private ProductInstance productInstance;

  public ProductRegistrationCommand()
  {
  }

  public ProductDefaults getProductDefaults()
  {
    return productDefaults;
  }

  public ProductInstance getProductInstance()
  {
    return productInstance;
  }

  public void setProductDefaults(ProductDefaults productDefaults)
  {
    this.productDefaults = productDefaults;
  }

  public void setProductInstance(ProductInstance productInstance)
  {
    this.productInstance = productInstance;
  }
}
