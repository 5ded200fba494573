package com.elratia.common.tl;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.ValidationHelper;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * This class holds the login info sent by a connecting Peer, along with optional {@link TargetVersionInfo}
 * and the address the Peer connected from.
 */
public class ConnectRequest extends CommonVersionedObject
{
   /**
    * Changing this value breaks deserialization of requests serialized with the current one.
    */
   private static final long serialVersionUID = -5050059771860581287L;

   /**
    * Value holder for login credentials
    */
   private Serializable credentials;

   /**
    * Value holder for target version info
    */
   private TargetVersionInfo versionInfo;

   /**
    * Value holder for Id of the connecting Peer
    */
   private PeerID peerID;

   /**
    * IPv4/v6 address the connecting Peer originates from
    */
   private InetAddress originInetAddress;

   /**
    * Required by serialization framework.
    */
   public ConnectRequest()
   {
   }

   /**
    * This will create a new instance and set its data members. Neither the <i>peerID</i> nor the
    * <i>credentials</i> may be null.
    * 
    * @param peerID
    *            Source Peer Id
    * @param credentials
    *            The object containing the login credentials of the originating Peer
    */
   ConnectRequest(PeerID peerID, Serializable credentials)
   {
      // Both checks run before the constructor returns, so an instance built here always has a
      // non-null peer id and credentials. The no-arg constructor skips them and leaves every field
      // null.
      ValidationHelper.checkForNull("PeerID", peerID);
      this.peerID = peerID;

      ValidationHelper.checkForNull("Credentials", credentials);

      this.credentials = credentials;
   }

   /**
    * Returns the user credentials sent in this connection request.
    * 
    * @return the credentials
    */
   public Serializable getCredentials()
   {
      return credentials;
   }

   /**
    * Returns the Peer Id
    * 
    * @return the Peer Id
    */
   public PeerID getPeerID()
   {
      return peerID;
   }

   /**
    * Set the {@link TargetVersionInfo} object
    * 
    * @param info
    */
   public void setVersionInfo(TargetVersionInfo info)
   {
      // Version info is optional and is not validated; it stays null unless a caller sets it.
      versionInfo = info;
   }

   /**
    * Get the object holding the target version info
    * 
    * @return the versionInfo object
    */
   public TargetVersionInfo getVersionInfo()
   {
      return versionInfo;
   }

   /**
    * Get the address the connecting Peer originates from.
    * 
    * @return the originInetAddress
    */
   public InetAddress getOriginInetAddress()
   {
      return originInetAddress;
   }

   /**
    * Set the address the connecting Peer originates from.
    * 
    * @param originInetAddress
    *           the originInetAddress to set
    */
   public void setOriginInetAddress(InetAddress originInetAddress)
   {
      // Not set by any constructor, so it is null until a caller fills it in.
      this.originInetAddress = originInetAddress;
   }

}
