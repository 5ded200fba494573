/*
 * Command that carries an optional peer descriptor, read back through its getter; the no-argument
 * constructor leaves that descriptor null.
 */
package com.elratia.network.peer.command;

import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.processor.Command;

public class FetchPermissionsCommand extends Command {
   private PeerDescriptor who;

   public FetchPermissionsCommand() {
      this(null);
   }

   public FetchPermissionsCommand(PeerDescriptor who) {
      this.who = who;
   }

   public PeerDescriptor getPeerDescriptor() {
      return who;
   }
}
