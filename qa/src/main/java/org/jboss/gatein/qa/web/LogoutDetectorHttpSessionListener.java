/*
 * Turns an HttpSessionEvent into a logout notification: it takes the UserRecordEvent that
 * LoginDetectorFilter stored in the session, removes it, and, if a username was recorded, stamps a
 * logout date and calls onUserLogout.
 */
package org.jboss.gatein.qa.web;

import java.util.Date;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.exoplatform.container.PortalContainer;
import org.exoplatform.services.listener.Event;
import org.exoplatform.services.listener.Listener;
import org.jboss.gatein.qa.listener.UserLoginLogoutListenerService;
import org.jboss.gatein.qa.listener.UserRecordEvent;

/**
 * HttpSessionListener, which is intended to track user logout and session destroy
 */
public class LogoutDetectorHttpSessionListener extends Listener<PortalContainer, HttpSessionEvent>
{
   @Override
   public void onEvent(Event<PortalContainer, HttpSessionEvent> event) throws Exception
   {
      HttpSession session = event.getData().getSession();
      UserRecordEvent userTrackerEvent = (UserRecordEvent)session.getAttribute(LoginDetectorFilter.ATTR_USER_EVENT);

      if (userTrackerEvent != null)
      {
         // Removed before notifying, so a repeated call for this session finds nothing, even if
         // onUserLogout throws.
         session.removeAttribute(LoginDetectorFilter.ATTR_USER_EVENT);

         // Sessions that never logged in have no username and end without a notification.
         if (userTrackerEvent.getUsername() != null)
         {
            userTrackerEvent.setLogoutDate(new Date());

            PortalContainer container = event.getSource();
            UserLoginLogoutListenerService userLoginLogoutListenerService = (UserLoginLogoutListenerService)container.getComponentInstanceOfType(UserLoginLogoutListenerService.class);
            // Unlike the login path in the filter, exceptions here are not caught and leave
            // onEvent.
            userLoginLogoutListenerService.onUserLogout(userTrackerEvent);
         }
      }
   }
}
