/*
 * Converts between Date and the yyyy-MM-dd HH:mm:ss text used by the management operations,
 * through one shared formatter.
 */
package org.jboss.gatein.qa;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserTrackerUtils
{
   public static final String DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";
   private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

   /**
    * Synchronized because SimpleDateFormat is not thread-safe; unparseable text becomes an
    * unchecked exception that names the expected format.
    */
   public static synchronized Date getDateFromString(String dateString)
   {
      try
      {
         return DATE_FORMAT.parse(dateString);
      }
      catch (ParseException pe)
      {
         throw new RuntimeException(pe.getMessage() + ". Date is expected in format " + DATE_FORMAT_STRING, pe);
      }
   }

   public static synchronized String getStringFromDate(Date date)
   {
      return date == null ? null : DATE_FORMAT.format(date);
   }
}
