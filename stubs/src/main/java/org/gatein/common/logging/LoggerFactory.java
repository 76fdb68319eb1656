package org.gatein.common.logging;

/**
 * Stand-in for the portal's logger factory, over java.util.logging.
 */
public class LoggerFactory
{
   public static Logger getLogger(Class<?> type)
   {
      return new Logger(java.util.logging.Logger.getLogger(type.getName()));
   }
}
