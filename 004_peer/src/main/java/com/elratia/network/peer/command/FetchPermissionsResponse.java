/*
 * Response whose payload, held by the superclass, is the Permissions object given to the
 * constructor, with a separate license key string attached afterwards through its setter.
 */
package com.elratia.network.peer.command;

import com.elratia.common.core.license.Permissions;
import com.elratia.common.tl.processor.CommandResponse;

public class FetchPermissionsResponse extends CommandResponse {
   /**
    * Stays null until the setter is called.
    */
   private String nodeLicenseKey;

   public FetchPermissionsResponse(Permissions permissions) {
      super(permissions);
   }

   public String getNodeLicenseKey() {
      return nodeLicenseKey;
   }

   public Permissions getPermissions() {
      return (Permissions) getResponse();
   }

   public void setNodeLicenseKey(String nodeLicenseKey) {
      this.nodeLicenseKey = nodeLicenseKey;
   }
}
