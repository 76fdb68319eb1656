/*
 * Callbacks that receive a user record event at login and logout.
 */
package org.jboss.gatein.qa.listener;

public interface UserLoginLogoutListenerService
{
   public void onUserLogin(UserRecordEvent event) throws Exception;

   public void onUserLogout(UserRecordEvent event) throws Exception;
}
