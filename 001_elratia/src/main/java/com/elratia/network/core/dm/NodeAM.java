/*
 * Declares node actions above plain storage: saving a node with notification, reading a node
 * configuration, and saving a node configuration.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.Node;

public interface NodeAM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.NodeAM";

   // Methods applicable to Node entity.
   public Node saveAndNotify( Node node ) throws ResourceUnavailableException, ActionFailedException;
   /**
    * The parameter is a plain Object, so the compiler does not check what kind of key callers
    * pass.
    */
   public Node getNodeConfig( Object o ) throws ResourceUnavailableException, ActionFailedException;
   /**
    * Both save methods return a Node, which callers use in place of the argument.
    */
   public Node saveNodeConfiguration( Node node ) throws ResourceUnavailableException, ActionFailedException;



}
