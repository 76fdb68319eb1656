/*
 * Base for user records that derives working time from the login and last-click dates and builds a
 * one-line summary from the getters.
 */
package org.jboss.gatein.qa;

import org.jboss.gatein.qa.model.UserRecord;

public abstract class AbstractUserRecord implements UserRecord
{
   @Override
   public int getWorkingTimeOfUser()
   {
      // Gives whole seconds, truncated: a login at 10:00:00.000 and a last click at 10:00:42.900
      // give 42900 ms, so 42.
      return (int)((getLastClickDate().getTime() - getLoginDate().getTime()) / 1000);
   }

   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append(" [ sessionStart=");
      builder.append(getSessionStartDate());
      if (getUsername() != null)
      {
         builder.append(" , username=").append(getUsername()).append(" , loginDate=").append(getLoginDate());
      }
      builder.append(" , lastClickDate=").append(getLastClickDate());
      // Working time is printed only once a logout date is set.
      if (getLogoutDate() != null)
      {
         builder.append(" , logoutDate=").append(getLogoutDate()).
            append(" , workingTimeOfUser=").append(getWorkingTimeOfUser()).append(" s");
      }
      builder.append(" ] ");
      return builder.toString();
   }
}
