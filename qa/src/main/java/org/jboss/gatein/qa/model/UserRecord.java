/*
 * Read view of one tracked session: username, session dates and working time in seconds.
 */
package org.jboss.gatein.qa.model;

import java.util.Date;

public interface UserRecord
{
   public String getUsername();

   public Date getSessionStartDate();

   public Date getLoginDate();

   public Date getLastClickDate();

   public Date getLogoutDate();

   public int getWorkingTimeOfUser();
}
