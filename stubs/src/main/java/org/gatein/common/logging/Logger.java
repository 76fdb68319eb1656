/*
 * Forwards each call to a java.util.logging logger, with debug logged at FINE.
 */
package org.gatein.common.logging;

import java.util.logging.Level;

/**
 * Stand-in for the portal's logger, over java.util.logging.
 */
public class Logger
{
   private final java.util.logging.Logger delegate;

   Logger(java.util.logging.Logger delegate)
   {
      this.delegate = delegate;
   }

   public void debug(Object message)
   {
      delegate.log(Level.FINE, String.valueOf(message));
   }

   public void warn(Object message)
   {
      delegate.log(Level.WARNING, String.valueOf(message));
   }

   public void warn(Object message, Throwable t)
   {
      delegate.log(Level.WARNING, String.valueOf(message), t);
   }

   public void error(Object message, Throwable t)
   {
      delegate.log(Level.SEVERE, String.valueOf(message), t);
   }
}
