/*
 * Records a UserRecordEvent in each request's session and announces logins to
 * UserLoginLogoutListenerService. On every request the filter loads the event stored under
 * ATTR_USER_EVENT, creates it with a session start date when it is absent, records the click time
 * and writes it back. When the authenticated remote user differs from the name stored in the
 * event, it records the name and the login date and calls onUserLogin. The request then continues
 * down the chain, and LogoutDetectorHttpSessionListener later reads the same session attribute.
 */
package org.jboss.gatein.qa.web;

import java.io.IOException;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.exoplatform.container.PortalContainer;
import org.exoplatform.web.filter.Filter;
import org.gatein.common.logging.Logger;
import org.gatein.common.logging.LoggerFactory;
import org.jboss.gatein.qa.listener.UserLoginLogoutListenerService;
import org.jboss.gatein.qa.listener.UserRecordEvent;

/**
 * Filter which tracks session start and last click of the user and detects user login. Logout is detected
 * by {@link LogoutDetectorHttpSessionListener}.
 */
public class LoginDetectorFilter implements Filter
{
   /**
    * Package-private so the logout listener can look up the same session attribute.
    */
   static final String ATTR_USER_EVENT = "LoginLogoutDetectorFilter.user_event";

   private static final Logger log = LoggerFactory.getLogger(LoginDetectorFilter.class);

   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
   {
      HttpServletRequest httpRequest = (HttpServletRequest)request;

      // Per the servlet API this is null while the request is not authenticated.
      String newUserName = httpRequest.getRemoteUser();
      // getSession() creates a session when none exists, so anonymous requests also end up with a
      // tracked session.
      UserRecordEvent userTrackerEvent = (UserRecordEvent)httpRequest.getSession().getAttribute(ATTR_USER_EVENT);
      String oldUserName = userTrackerEvent != null ? userTrackerEvent.getUsername() : null;

      // One timestamp serves session start, last click and login, so on a first authenticated
      // request all three are equal.
      Date date = new Date();

      if (userTrackerEvent == null)
      {
         userTrackerEvent = new UserRecordEvent();
         userTrackerEvent.setSessionStartDate(date);
      }
      userTrackerEvent.setLastClickDate(date);
      httpRequest.getSession().setAttribute(ATTR_USER_EVENT, userTrackerEvent);

      // Well, user just logged in....
      if (newUserName != null && (oldUserName == null || !oldUserName.equals(newUserName)))
      {
         if (userTrackerEvent == null)
         {
            throw new IllegalStateException("UserTrackerEvent is null when detected login of user " + newUserName);
         }

         // Example: old null and new alice counts as a login; alice then alice does not; alice
         // then bob counts as a new login and overwrites the name; a request that is anonymous
         // again leaves the stored name in place.
         userTrackerEvent.setUsername(newUserName);
         userTrackerEvent.setLoginDate(date);
         httpRequest.getSession().setAttribute(ATTR_USER_EVENT, userTrackerEvent);

         // Notify the listener service about the login
         PortalContainer container = PortalContainer.getCurrentInstance(httpRequest.getSession().getServletContext());
         UserLoginLogoutListenerService userLoginLogoutListenerService = (UserLoginLogoutListenerService)container.getComponentInstanceOfType(UserLoginLogoutListenerService.class);

         // A failing listener is only logged, so the login stays recorded in the session and the
         // request still goes on.
         try
         {
            userLoginLogoutListenerService.onUserLogin(userTrackerEvent);
         }
         catch (Exception e)
         {
            log.warn("Exception when processing listener during login of user " + newUserName, e);
         }
      }

      chain.doFilter(request, response);
   }
}
