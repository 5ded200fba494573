/*
 * Turns an AS400ServiceDescriptor into a running AS400Service backed by a pool of IBM i
 * connections. startService and startServiceSecure check the descriptor type and delegate to
 * startAS400Service; the secure variant first probes the certificate store. startAS400Service
 * resolves credentials, proves a sign-on works with a throwaway connection, builds an
 * AS400ObjectPool around an AS400ConnectionFactory, test-borrows one connection, and registers the
 * pool with AS400PoolManager under the descriptor name. The decoder from useEncryption and the
 * useSecure flag are instance state shared by these steps, so useEncryption must be called before
 * a service starts for its password to be decoded. stopService closes the pool held by the
 * service.
 */
package com.elratia.common.as400.service;

import com.elratia.common.as400.access.AS400ConnectionFactory;
import com.elratia.common.as400.access.AS400ObjectPool;
import com.elratia.common.as400.access.AS400PoolManager;
import com.elratia.common.as400.access.PCMLUtil;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400NonSecure;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.service.Service;
import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.service.ServiceException;
import com.elratia.common.core.service.ServiceStarter;
import com.elratia.common.core.util.HSJvmProperties;
import com.elratia.common.core.util.OutputStreamLogger;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.Trace;

import java.io.PrintWriter;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AS400ServiceStarter implements ServiceStarter {

   private static final Logger logger = LogManager.getLogger(AS400ServiceStarter.class);

   private EncryptUtil decoder;

   /**
    * Set from the descriptor in startAS400Service and read again by testPool to choose which
    * wrapped connection type to borrow; being instance state, it reflects the last service started
    * by this starter.
    */
   private boolean useSecure = false;

   @Override
   public Service startServiceSecure(ServiceDescriptor desc) throws ServiceException {
      Service service;
      if (desc instanceof AS400ServiceDescriptor) {
         // This value is replaced by desc.getUseSecure() inside startAS400Service, so the
         // descriptor decides whether secure connections are made.
         useSecure = true;
         // Test right now whether our keystore has been modified. If so, this will
         // explode and we won't eventually
         // have an exception when trying to get a secure connection.
         try {
            CertificateUtils.getX509Data(((AS400ServiceDescriptor) desc).getIPAddress(), 0, false, false, false);
         } catch (Exception ex) {
            throw new ServiceException("Keystore was tampered with, or password was incorrect", ex.getCause());
         }
         service = startAS400Service((AS400ServiceDescriptor) desc);
      } else {
         throw new ServiceException("The service descriptor passed in is incompatible with the secure ServiceStarter.");
      }
      return service;
   }

   @Override
   public Service startService(ServiceDescriptor desc) throws ServiceException {
      Service service;
      if (desc instanceof AS400ServiceDescriptor) {
         service = startAS400Service((AS400ServiceDescriptor) desc);
      } else {
         throw new ServiceException("The service descriptor passed in is incompatible with this ServiceStarter.");
      }
      return service;
   }

   protected Service startAS400Service(AS400ServiceDescriptor desc) throws ServiceException {
      // Tracing is wired before any validation so the sign-on check below is traced as well;
      // toolbox trace output is routed through OutputStreamLogger into this class's logger.
      if (HSJvmProperties.isJT400TraceEnabled()) {
         // Initialize toolbox tracing if necessary.
         LogManager.getLogger("jtopen");
         OutputStreamLogger osl = new OutputStreamLogger("jtopen", logger);
         PrintWriter pw = new PrintWriter(osl);

         try {
            Trace.setPrintWriter(pw);
            Trace.setTraceAllOn(true);
            Trace.setTraceOn(true);
         } catch (Exception ex) {
            logger.debug("Unable to activate JT400 logging.", ex);
         }
      }

      if (desc == null) {
         throw new NullPointerException("The service descriptor passed in is null.");
      }

      String name = desc.getName();

      if (name == null) {
         throw new ServiceException("An AS400 service descriptor is missing a name.");
      }

      String ipaddress = desc.getIPAddress();

      if (ipaddress == null) {
         throw new ServiceException("The IP Address within the descriptor " + name + " is null.");
      }

      String username = desc.getUsername();
      String encryptedPassword = desc.getEncryptedPassword();
      String password = null;
      useSecure = desc.getUseSecure();

      // For localhost the descriptor's username and password are ignored: the JVM's user name and
      // the special value *CURRENT are used, and no sign-on validation is made further down.
      if (ipaddress.equalsIgnoreCase("localhost")) {
         // Local connections need to use the credentials of the SERVER.
         username = System.getProperty("user.name");
         password = "*CURRENT";
      } else {
         if (username == null) {
            throw new ServiceException("The username within the descriptor " + desc.getName() + " is null.");
         }

         if (encryptedPassword == null) {
            throw new ServiceException("The password within the descriptor " + desc.getName() + " is null.");
         }
         // Make a try/catch around the decrypt.
         if (decoder != null) {
            try {
               password = decoder.decode(encryptedPassword);
            } catch (Exception ex) {
               throw new ServiceException("Unable to decrypt the AS400 password for service " + desc.getName(), ex);
            }
         } else {
            password = encryptedPassword;
         }
      }

      Exception badThing = null;
      boolean ok = false;
      AS400 as400NonSecure = null;
      SecureAS400 as400Secure = null;
      try {
         // These AS400 objects only validate the sign-on; finally disconnects them, and the pool
         // later builds its own connections through the factory.
         if (useSecure) {
            logger.debug("** Creating Secure AS400 Service.");
            as400Secure = new SecureAS400(ipaddress);
            if (ipaddress.equalsIgnoreCase("localhost")) {
               ok = true;
            } else {
               ok = as400Secure.validateSignon(username, password);
            }
         } else {
            logger.debug("** Creating non-Secure AS400 Service.");
            as400NonSecure = new AS400(ipaddress);
            if (ipaddress.equalsIgnoreCase("localhost")) {
               ok = true;
            } else {
               ok = as400NonSecure.validateSignon(username, password);
            }
         }
      } catch (Exception ex) {
         logger.debug("** AS400 Service creation FAILED. " + ex.getMessage());
         badThing = ex;
         ok = false;
      } finally {
         if (as400NonSecure != null) {
            try {
               as400NonSecure.disconnectAllServices();
            } catch (Exception ignored) {
            }
         }
         if (as400Secure != null) {
            try {
               as400Secure.disconnectAllServices();
            } catch (Exception ignored) {
            }
         }
      }

      // ok stays false both when validateSignon returns false and when it throws; badThing is null
      // in the first case, so the ServiceException then carries no cause.
      if (!ok) {
         throw new ServiceException("Unable to connect to the server " + ipaddress + " using the username "
               + username, badThing);
      }

      // Create the actual connection pool now.
      AS400ConnectionFactory factory = new AS400ConnectionFactory(ipaddress, username, password, useSecure);
      factory.setSysLibrary(desc.getSysLibrary());
      factory.setSyslibOverride(desc.getSyslibOverride());
      // Any error or Throwable from setting the ASP group is swallowed and start-up continues.
      try {
         factory.setAspGroup(desc.getASPGroupName());
      } catch (Throwable ignored) {
      }
      factory.setProductLibrary(desc.getProductLibary());

      AS400ObjectPool connectionPool = new AS400ObjectPool(factory);

      // maxActive comes from the descriptor (3 unless set); with the blocking exhausted action
      // below, a fourth concurrent borrower waits up to 3000 ms for a free connection before the
      // pool gives up.
      int maxConnections = desc.getMaxConnections();
      connectionPool.setMaxActive(maxConnections);
      connectionPool.setMaxIdle(5);
      connectionPool.setMinIdle(1);
      connectionPool.setMaxWait(3000);
      connectionPool.setMinEvictableIdleTimeMillis(-1); // Don't ever expire
      connectionPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK); // Better to wait.
      connectionPool.setTestOnBorrow(true); // Let's test the connection when we get it.
      connectionPool.setTestOnReturn(true); // Let's test it when we return it.
      connectionPool.setTestWhileIdle(true); // Let's test when idle.
      connectionPool.setTimeBetweenEvictionRunsMillis(60000); // Run the eviction thread every minute.
      connectionPool.setDescriptor(desc);

      // testPool runs before registration, so a pool whose first connection fails is never
      // registered and its ServiceException stops start-up.
      testPool(connectionPool, desc.getName());

      // Register the new AS400 pool with the AS400PoolManager.
      AS400PoolManager.getInstance().registerPool(name, connectionPool);

      // If we got this far, we're ok.
      logger.debug("AS400ServiceStarter service has started: " + desc.getName());

      AS400Service service = new AS400Service();
      service.setDescriptor(desc);
      service.setStatus(1);
      service.setConnectionPool(connectionPool); // Save the new pool.

      return service;
   }

   public void stopService(Service service) throws ServiceException {
      if (!(service instanceof AS400Service)) {
         throw new ServiceException("The service passed in is incompatible with this ServiceStarter.");
      }

      AS400Service as400Service = (AS400Service) service;

      // Call the commons pool and ask it to Close.
      GenericObjectPool connectionPool = as400Service.getConnectionPool();

      // Exceptions from closing are ignored, so stopService returns normally even when close
      // fails.
      try {
         if (connectionPool != null) {
            connectionPool.close(); // Shut down the pool.
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Borrows one connection, asks the server which user it runs as through PCMLUtil.whoami, and
    * logs that user together with the ASP group when one other than *CURUSR is set, then returns
    * the connection. A pool that is not an AS400ObjectPool is not tested at all.
    */
   protected void testPool(GenericObjectPool connectionPool, String name) throws ServiceException {
      WrappedAS400 as400 = null;
      AS400ObjectPool as400pool = null;
      if (connectionPool instanceof AS400ObjectPool) {
         as400pool = (AS400ObjectPool) connectionPool;
         try {
            // The borrowObject overload takes the secure flag; the cast matches the wrapper class
            // expected for that flag.
            if (useSecure) {
               as400 = (WrappedAS400Secure) as400pool.borrowObject(useSecure);
            } else {
               as400 = (WrappedAS400NonSecure) as400pool.borrowObject(useSecure);
            }
            if (as400 == null) {
               throw new ServiceException("Unable to get a connection from the AS/400 pool " + name);
            } else {
               String username = PCMLUtil.whoami(as400);
               if (as400.getAspGroup() != null && !as400.getAspGroup().equals("*CURUSR")) {
                  String aspGrp = as400.getAspGroup();
                  logger.trace("The AS400 pool " + name + " is connected as user " + username
                        + " and is using ASP Group " + aspGrp);
               } else {
                  logger.trace("The AS400 pool " + name + " is connected as user " + username);
               }
            }
         } catch (Exception ex) {
            // oops, the connection failed. Invalidate it - within the pool, no need to
            // return it.
            try {
               as400pool.invalidateObject(as400);
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Clearing the reference keeps finally from returning an object that was just
            // invalidated.
            as400 = null;
            throw new ServiceException("Error getting a connection from the AS/400 pool " + name, ex);
         } finally {
            // We get one and then we're going to give it back.
            if (as400 != null) {
               try {
                  as400pool.returnObject(as400);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }
   }

   @Override
   public void useEncryption(EncryptUtil pwdDecoder) {
      // A null decoder leaves passwords used exactly as stored; the decoder is kept for every
      // later start on this instance.
      decoder = pwdDecoder;
   }
}
