/*
 * Command-line tool that encrypts a passphrase given as an argument and stores it in a fixed file.
 * main accepts exactly two arguments, the command "save" and the passphrase, puts the passphrase
 * in shared static state and calls savePhrase. savePhrase encrypts it with AESUtils, writes it to
 * a file whose directory depends on the operating system, and on Windows runs icacls on that file.
 * finished reports the outcome on stdout or stderr and ends the JVM with a matching exit code, so
 * each path in main that calls it stops there. parseArgs separately groups dash-prefixed options
 * with the values that follow them.
 */
package com.elratia.common.as400.util;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.core.util.Log4jInit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.util.PropertiesUtil;

public class CertificatePassphraseUtils
{
   public static final String SAVE= "save";
   
   private static final int COMMAND_OK= 0;
   private static final int COMMAND_NOT_SUCCESSFUL= -1;
   
   /**
    * Shared state: main sets passphraseText before calling savePhrase, which fills
    * passphraseEncrypted and passphraseFilename; main then reads passphraseFilename for its
    * success message.
    */
   public static String passphraseText= null;
   public static String passphraseEncrypted= null;
   
   private static String passphraseDirname= null;
   private static String passphraseFilename= null;
   
   /**
    * Directories are built with the platform separator; savePhrase picks WindowsDir or IBMiDir
    * through isWindows and appends the fixed file name.
    */
   private static char SEP= File.separatorChar;
   private static String WindowsDir = "C:" + SEP + "Program Files (x86)" + SEP + "Acme Tools";
   private static String IBMiDir = SEP + "Acme Tools";
   
   
   private CertificatePassphraseUtils() { } /* do NOT allow this class to be instantiated */
   
   public static void main(String[] args)
   {
      // Any argument count other than two only prints a usage hint and returns normally, without
      // an explicit exit code.
      if(args != null && 2 == args.length)
      {
         final String what2do= args[0];
         
         passphraseText= args[1];
         
         // finished exits the JVM, so a null command never reaches the checks below.
         if(null == what2do)
            finished("Invalid parameters, passphrase encryption is terminating.", COMMAND_NOT_SUCCESSFUL);
         
         /* 
          * Only the "save" command with a passphrase value is supported
          */
         if(SAVE.equals(what2do) && passphraseText != null)
         {
            try
            {
               // savePhrase either returns true or throws, so a successful save always ends in
               // finished with exit code 0.
               if(savePhrase())
               {
                  // Formats the current time with the default locale and time zone for the success
                  // line.
                  SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MMM-dd HH:mm:ss");
                  Calendar c = new GregorianCalendar();
                  Date today = c.getTime();
                  String updateDate = dateFormat.format(today);

                  finished(updateDate + " Passphrase successfully updated in file " + passphraseFilename, COMMAND_OK);
               }
            }
            catch (ResourceUnavailableException rue)
            {
               // Crypto setup or encoding failures arrive here; the trace goes to stderr and the
               // tool exits with -1.
               rue.printStackTrace();
               finished("Invalid parameters, passphrase encryption terminating.", COMMAND_NOT_SUCCESSFUL);
            }
         
         } else {
            finished("Invalid parameters, passphrase encryption terminating.", COMMAND_NOT_SUCCESSFUL);
         }
         {
             final Configuration configuration = new DefaultConfiguration();
             final String ROBOT_PATTERN = "<%-5p %d{ISO8601} [%c] %t> %m\\n";
             final Layout<? extends Serializable> layout = PatternLayout.newBuilder().withPattern(ROBOT_PATTERN).withConfiguration(configuration).build();
             final Appender appender = ConsoleAppender.createDefaultAppenderForLayout(layout);
             ((AbstractConfiguration) LogManager.getRootLogger()).addAppender(appender);


            final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
            final LoggerConfig logConfig = ctx.getConfiguration().getRootLogger();
             final String levelName = PropertiesUtil.getProperties().getStringProperty(DEFAULT_LEVEL);
             final Level level = levelName != null && Level.valueOf(levelName) != null ? Level.valueOf(levelName) : Level.ERROR;
             logConfig.setLevel(Level.WARN);

             Log4jInit.setInitialized(true);

         }

         System.exit(0);
      } else {
         System.out.println("Please specify the command option and passphrase data");
      }
   }
   
   private static boolean savePhrase() throws ResourceUnavailableException
   {
      AESUtils crypto= null;

      // Any initialization failure is rethrown as ResourceUnavailableException with the cause
      // attached, which main turns into exit code -1.
      try {
         crypto= AESUtils.init("CHANGE_ME_16BYTE");
      } catch (Exception ex)
      {
         System.out.println("Unable to initialize crypto: " + ex.getMessage());
         throw(new ResourceUnavailableException("Unable to initialize encrpytion", ex));
      }


      if (crypto != null) {
         try
         {
            passphraseEncrypted= crypto.encode(passphraseText);
         }
         catch (Exception ex)
         {
            System.out.println("Unable to encode passphrase: " + ex.getMessage());
            throw(new ResourceUnavailableException("Unable to encode passphrase", ex));
         }
      }

      if(isWindows())
         passphraseDirname= WindowsDir;
      else
         passphraseDirname= IBMiDir;
      
      // The file name is fixed, so each save replaces the previous content; FileWriter truncates
      // an existing file and fails if the directory does not exist.
      passphraseFilename= passphraseDirname + SEP + "jssepassphrase";
      
      BufferedWriter buffWriter= null;
      try 
      {
         buffWriter= new BufferedWriter(new FileWriter(passphraseFilename));
         buffWriter.write(passphraseEncrypted, 0, passphraseEncrypted.length());
      }
      catch (Exception ex)
      {
         System.out.println("Unable to write encrypted passphrase: " + ex.getMessage());
         ex.printStackTrace(System.out);
      }
      finally
      {
         // Closing in finally flushes the buffered text; without the close the encrypted value
         // could stay in the buffer and never reach the file.
         try
         {
            if (buffWriter != null)
               buffWriter.close();
         } catch (IOException ioe)
         {
            System.out.println("Unable to close jsse passphrase: " + ioe.getMessage());
            ioe.printStackTrace();
         }
      }
      
      if(isWindows())
      {
         String command= null;
         Runtime runtime = Runtime.getRuntime();
         
         /* Grant the built-in Users group read access to the file */
         command= new String("icacls \"" + passphraseFilename + "\" /grant *S-1-5-32-545:R");
         
         // Only a failure to start the process raises IOException here; the icacls process's own
         // outcome is not read.
         try
         {
            runtime.exec(command);
         }
         catch (IOException ioe)
         {
            System.out.println("Command for jssepassphrase file access failed: " + ioe.getMessage());
            System.out.println("Failed command was: " + command);
            ioe.printStackTrace();
         } 
      } /* if windows */
      
      return(true);
   }

   /**
    * Case-sensitive substring test on os.name: "Windows 10" gives true, "Linux" gives false.
    */
   public static boolean isWindows() {
      return System.getProperty("os.name").indexOf("Win") > -1;
   }

   /**
    * Prints the message and exits the JVM with the given code.
    *
    * @param message
    * @param exitCode
    */
   static void finished(String message, int exitCode)
   {
      // Exit code 0 prints to stdout, any other code to stderr; a null message prints nothing, and
      // the JVM exits in every case, so this method never returns.
      if (exitCode == COMMAND_OK)
      {
         if (message != null)
         {
            System.out.println(message);
         }
      }
      else
      {
         if (message != null)
         {
            System.err.println(message);
         }
      }
      System.exit(exitCode);
   }

   /**
    * Groups each value under the most recent option name without its dash; values before any
    * option, or after a bare "-", go under the empty key. Example: {"a", "-x", "1", "2", "-y",
    * "-", "b"} gives {"": [a, b], "x": [1, 2]}; "-y" gets no entry because no value follows it,
    * and a repeated option appends to its existing list.
    */
   static Map<String, List<String>> parseArgs(String[] args)
   {
      final Map<String, List<String>> map = new HashMap<String, List<String>>();

      String key = null;
      for (int i = 0; i < args.length; i++)
      {
         String s = args[i];

         if (s.startsWith("-"))
         {
            if (s.length() == 1)
            {
               key = ""; // bare dash
            }
            else
            {
               key = s.substring(1);
            }
         }
         else
         {
            if (key == null)
            {
               key = ""; // values before any option
            }
            List<String> list = map.get(key);
            if (list == null)
            {
               list = new ArrayList<String>();
               map.put(key, list);
            }
            list.add(s);
         }
      }
      return map;
   }

   private static LoggerContext loggerContext;
   private static org.apache.logging.log4j.core.config.ConfigurationSource source;
   /**
    * System property name that main reads to obtain a log level name.
    */
   public static final String DEFAULT_LEVEL = "org.apache.logging.log4j.level";
}
