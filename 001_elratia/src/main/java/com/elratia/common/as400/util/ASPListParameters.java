/*
 * Assembles the eight program parameters for a call that lists ASPs in one of three record
 * formats, converting numbers to 4-byte big-endian binary and text to the system's CCSID. getParms
 * validates the format, sizes a one-record receiver from that format's record length, and fills
 * each slot through the helper methods. The helpers share the bin4_ converter and the CCSID
 * captured by the constructor. An instance must be built with a non-null system before any
 * parameter is requested; the format, string and error helpers are public, so callers can also use
 * them on their own.
 */
package com.elratia.common.as400.util;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.ASPListFilter;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

public class ASPListParameters
{
   /**
    * Shared by all instances; each toBytes call yields 4 big-endian bytes, e.g. 124 becomes 00 00
    * 00 7C, the form every numeric parameter here uses.
    */
   private static final AS400Bin4 bin4_      = new AS400Bin4();
   
   private static ResourceBundleHandler rbh= ResourceBundleHandler.getHandler(ASPListParameters.class);

   private WrappedAS400 as400;
   final private int ccsid;

   /*
    * Define the format values for the ASP list API.
    */
   public static final String NAME_GROUP = "YASP0100";
   /**
    * Record lengths in bytes for each format; getParms multiplies the chosen one by the record
    * count to size the receiver.
    */
   public static final int NAME_GROUP_SIZE = 28;
   //
   public static final String ASP_INFO = "YASP0200";
   public static final int ASP_INFO_SIZE = 124;
   //
   public static final String DISK_UNIT_INFO = "YASP0300";
   public static final int DISK_UNIT_INFO_SIZE = 90;

   /*
    * Error constants
    */
   public static final String NO_FORMAT = rbh.getText("the_format_name_is_missing_or_not_supported"); //  The format name is missing or not supported.
   public static final String SYSTEM_NULL= rbh.getText("the_system_is_null"); // The system is null.

   /**
    * Fails fast on a null system with the localized message; the CCSID is read once here, so every
    * later text conversion uses the CCSID the system reported at construction.
    */
   public ASPListParameters(WrappedAS400 system)
   {
      if (system == null)
         throw new NullPointerException(SYSTEM_NULL);

      this.as400 = system;
      this.ccsid = as400.getCcsid();
   }

   /**
    * Builds the parameter list for the ASP list API.
    *
    * @param   filter The returned information will be restricted based on
    *             the information contained in this filter.
    * @param   fmt             Format of the data to be returned: "YASP0100",
    *             "YASP0200" or "YASP0300".
    * @return  An array of program parameters.
    **/
   public ProgramParameter[] getParms(ASPListFilter filter, String fmt)
   {
      // Only one record is requested, so the receiver holds exactly one record of the chosen
      // format; e.g. YASP0200 gives len = 1 * 124 = 124 bytes.
      int recordCount= 1;
      int len= 0;
      
      // Matching is exact and case-sensitive; a null or unlisted name throws before any parameter
      // is built, so len is always set by one of the branches below.
      if (fmt == null || !(fmt.equals(NAME_GROUP) || fmt.equals(ASP_INFO) || fmt.equals(DISK_UNIT_INFO)) )
         throw new IllegalArgumentException(NO_FORMAT);

      if( fmt.equals(NAME_GROUP ) )
         len= recordCount * NAME_GROUP_SIZE;
      if( fmt.equals(ASP_INFO ) )
         len= recordCount * ASP_INFO_SIZE;
      if( fmt.equals(DISK_UNIT_INFO ) )
         len= recordCount * DISK_UNIT_INFO_SIZE;

      ProgramParameter[] parms = new ProgramParameter[8];
      // Slot 0 is an output buffer of len bytes and slot 1 passes that same length as 4 binary
      // bytes, so the two must stay in step if the record count changes.
      parms[0] = new ProgramParameter(len);
      parms[1] = new ProgramParameter(bin4_.toBytes(len));
      // Slot 2 is an 80-byte output buffer that carries no input data.
      parms[2] = new ProgramParameter(80);

      // Number of Records to Return - Specify -1, to return all records in the list
      parms[3] = getRecordCountParm();

      // Number of filters
      parms[4]= getNumFilters(filter);

      // ASP Filter information - 16 bytes long
      parms[5]= getFilterInfo(filter);

      parms[6] = getFormat(fmt);
      parms[7] = getErrorParm();
      return parms;
   }

   private ProgramParameter getRecordCountParm()
   {
      int build= -1;
      return new ProgramParameter(bin4_.toBytes(build));
   }


   private ProgramParameter getNumFilters(ASPListFilter filter)
   {
      byte[] numFilter= null;

      // Reports one filter only when a filter is present and valid, otherwise zero; getFilterInfo
      // still writes the filter's key and number whenever the filter is non-null.
      if (filter != null  && filter.isValid())
         numFilter= bin4_.toBytes(1);
      else
         numFilter= bin4_.toBytes(0);

      return new ProgramParameter(numFilter);
   }

   private ProgramParameter getFilterInfo(ASPListFilter filter)
   {
      int filterSize= 16;
      int dataSize= 4;
      AS400Text text4= null;

      if(as400 instanceof WrappedAS400Secure)
         text4= new AS400Text(4, ccsid, (SecureAS400)as400);
      else
         text4= new AS400Text(4, ccsid, (AS400)as400);

      // Layout, all 4-byte big-endian: offset 0 the record size (16), offset 4 the ASP key, offset
      // 8 the data size (4), offset 12 the ASP number; with a null filter offsets 4 and 12 stay
      // zero.
      byte[] filterInfo = new byte[filterSize];

      BinaryConverter.intToByteArray(filterSize, filterInfo, 0);

      if (filter != null)
         BinaryConverter.intToByteArray(filter.getAspKey(), filterInfo, 4);

      BinaryConverter.intToByteArray(dataSize, filterInfo, 8);

      if (filter != null)
         BinaryConverter.intToByteArray(filter.getAspNumber(), filterInfo, 12);

      return new ProgramParameter(filterInfo);
   }

   public ProgramParameter getFormat(String format)
   {
      AS400Text text8= null;

      if(as400 instanceof WrappedAS400Secure)
         text8= new AS400Text(8, ccsid, (SecureAS400)as400);
      else
         text8= new AS400Text(8, ccsid, (AS400)as400);
      
      // The buffer is 10 bytes but only the first 8 receive the converted format name; bytes 8 and
      // 9 keep their zero default.
      byte[] fmt = new byte[10];
      text8.toBytes(format, fmt, 0);
      return new ProgramParameter(fmt);
   }


   
   /**
    * Converts name into exactly len bytes in the system CCSID, picking the secure or plain system
    * type for the converter the same way getFormat does.
    */
   public ProgramParameter getString(String name, int len)
   {
      AS400Text txt= null;
      
      if(as400 instanceof WrappedAS400Secure)
         txt= new AS400Text(len, ccsid, (SecureAS400)as400);
      else
      txt= new AS400Text(len, ccsid, (AS400)as400);
      byte[] fmt = new byte[len];
      txt.toBytes(name, fmt, 0);
      return new ProgramParameter(fmt);
   }

   public ProgramParameter getErrorParm()
   {
      // A 4-byte zero value, used as the last slot of the list built by getParms.
      return new ProgramParameter(bin4_.toBytes(0));
   }
}
