package com.elratia.common.core.util;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebBundleHandler extends ResourceBundleHandler {
   private static final String BASE_URL = HSJvmProperties.getRbhUrl();

   /**
    * Idle time in milliseconds, 2000, before the evictor may clear the cache.
    */
   private static final int EXPIRE_TIME = 2 * 1000;

   /*
    *  The key will be a combination of language and message key,
    *  the value will be the message.
    */
   private static Map<String, String> cache = new HashMap<>();
   // What is the default locale of this JVM?
   private static final Locale DEFAULT_LOCALE = Locale.getDefault();

   private static long lastAccess = 0;

   private static boolean firstInstance = true;

   private String fullClassName;
   private Fetcher fetcher;

   protected WebBundleHandler(String fullClassName) {
      super(fullClassName, false);

      checkIfFirstInstace();

      this.fullClassName = fullClassName;

      // With no base URL the fetcher stays null, and any cache miss then fails inside the try and
      // surfaces as "Unable to lookup message".
      if (BASE_URL != null) {
         String protocol = BASE_URL.toUpperCase();
         if (protocol.startsWith("HTTP")) {
            fetcher = new HttpFetcher();
         } else {
            // currently only support HTTP
            throw new RuntimeException("Unknown protocol in BASE_URL: " + BASE_URL);
         }
      }
   }

   // only need to do this once per JVM, call it early in the
   // constructor.
   private static synchronized void checkIfFirstInstace() {
      // Synchronized so that two constructors racing on first use start only one evictor thread.
      if (firstInstance == true) {
         firstInstance = false; // make certain we don't do this twice

         // Kick off a background thread that periodically
         // flushes the cache.
         Thread t = new Thread(new WebRBHCacheEvictor());
         // Daemon, so the endless evictor loop never keeps the JVM from exiting.
         t.setDaemon(true);
         t.setName("WebRBHCacheEvictor");
         t.setPriority(Thread.MIN_PRIORITY);
         t.start();
      }
   }

   @Override
   protected String getString(String key) {
      ThreadSession ts = ThreadSession.getSession();

      if (ts != null) {
         Locale tlocale = ts.getLocale();

         try {
            // A failure with the session locale falls through to one retry with the JVM default
            // locale, unless the session locale already is the default, in which case the error is
            // rethrown.
            return getObject(key, tlocale);
         } catch (RuntimeException re) {
            /*
             * If the problem occurred with the default locale, then
             * don't retry with the same default locale.
             */
            if (DEFAULT_LOCALE.equals(tlocale)) {
               throw re;
            }
         }
      }

      return getObject(key, DEFAULT_LOCALE);
   }

   private String getObject(final String key, final Locale iLocale) {
      String message = null;

      Locale locale = null;

      if (iLocale == null)
         locale = DEFAULT_LOCALE;
      else
         locale = iLocale;

      String language = locale.getLanguage();

      // Language and the package-qualified key are joined with no separator; only the language,
      // not the country, takes part.
      String cacheKey = language + extractPackageName(fullClassName) + "." + key;

      synchronized (cache) {
         message = cache.get(cacheKey);
         lastAccess = System.currentTimeMillis();
      }

      if (message == null) {
         // cache miss, so do a lookup...

         String product = guessProduct();
         String version = guessVersion();

         // The server key is the package of the calling bundle plus the key, as in the cache key.
         String workKey = extractPackageName(fullClassName) + "." + key;

         try {
            message = fetcher.fetch(product, version, language, workKey);

            synchronized (cache) {
               cache.put(cacheKey, message);
            }

         } catch (Exception e) {
            throw new RuntimeException("Unable to lookup message " + key, e);
         }
      }

      // The parentheses are added after caching, so cached values stay unwrapped and each read
      // wraps once.
      if (HSJvmProperties.isTestingI18N())
         message = "(" + message + ")";

      return message;
   }

   /**
    * Order matters only if prefixes overlap; any class outside these four prefixes makes every
    * lookup fail.
    */
   private String guessProduct() {
      if (fullClassName.startsWith("com.elratia.common"))
         return "COM";
      else if (fullClassName.startsWith("com.elratia.schedule"))
         return "SCH";
      else if (fullClassName.startsWith("com.elratia.network"))
         return "NET";
      else if (fullClassName.startsWith("com.elratia.schent"))
         return "RBE";
      else
         throw new RuntimeException("Unable to guess product for " + fullClassName);
   }

   private String guessVersion() {
      if (fullClassName.startsWith("com.elratia.common"))
         return "5";
      else if (fullClassName.startsWith("com.elratia.schedule"))
         return "10";
      else if (fullClassName.startsWith("com.elratia.network"))
         return "10";
      else if (fullClassName.startsWith("com.elratia.schent"))
         return "1";
      else
         throw new RuntimeException("unable to guess version for " + fullClassName);
   }

   // background thread that periodically clears the cache once it has gone unused
   static class WebRBHCacheEvictor implements Runnable {

      @Override
      public void run() {
         while (true) {
            long current = System.currentTimeMillis();

            synchronized (cache) {
               // The whole cache is cleared only once nothing has read it for more than 2 seconds;
               // with the 10 second sleep an idle cache lives between 2 and about 12 seconds.
               if (lastAccess + EXPIRE_TIME < current) {
                  cache.clear();
               }
            }

            try {
               Thread.sleep(10 * 1000); // sleep for 10 seconds
            } catch (InterruptedException ignore) {
            }
         }
      }
   } // end of WebRBHCacheEvictor

   interface Fetcher {
      String fetch(String product, String version, String language, String key) throws Exception;
   }

   static class HttpFetcher implements Fetcher {
      private HttpClientSession httpHelper;

      HttpFetcher() {
         this.httpHelper = new HttpClientSession();
         httpHelper.setCharset("utf-8");
      }

      @Override
      public String fetch(String product, String version, String language, String key) throws Exception {
         // Each parameter is URL-encoded with the platform default charset, since the one-argument
         // encode is used.
         URL url = new URL(BASE_URL + "?k=" + URLEncoder.encode(key) + "&p=" + URLEncoder.encode(product) + "&v="
               + URLEncoder.encode(version) + "&l=" + URLEncoder.encode(language));

         return httpHelper.fetch(url, "GET");
      }
   }

}
