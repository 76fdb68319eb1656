package org.exoplatform.commons.chromattic;

import org.chromattic.api.ChromatticSession;

/**
 * Stand-in for the portal's Chromattic session context: one open Chromattic session.
 */
public class SessionContext
{
   private final ChromatticSession session;

   SessionContext(ChromatticSession session)
   {
      this.session = session;
   }

   public ChromatticSession getSession()
   {
      return session;
   }
}
