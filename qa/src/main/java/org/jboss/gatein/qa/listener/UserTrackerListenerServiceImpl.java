/*
 * Logs logins at debug level and, on logout, hands the finished event to the storage, so only
 * sessions that end with a logout are persisted.
 */
package org.jboss.gatein.qa.listener;

import org.exoplatform.container.xml.InitParams;
import org.gatein.common.logging.Logger;
import org.gatein.common.logging.LoggerFactory;
import org.jboss.gatein.qa.model.UserTrackerStorage;

public class UserTrackerListenerServiceImpl implements UserLoginLogoutListenerService
{
   private static final Logger log = LoggerFactory.getLogger(UserTrackerListenerServiceImpl.class);

   private UserTrackerStorage storage;

   public UserTrackerListenerServiceImpl(InitParams params, UserTrackerStorage storage)
   {
      this.storage = storage;
   }

   @Override
   public void onUserLogin(UserRecordEvent event) throws Exception
   {
      log.debug("Login of user detected: " + event);
   }

   @Override
   public void onUserLogout(UserRecordEvent event) throws Exception
   {
      log.debug("Logout of user detected: " + event);
      // The event is stored with whatever dates it carries at logout time, including the last
      // click.
      storage.insertRecord(event);
   }
}
