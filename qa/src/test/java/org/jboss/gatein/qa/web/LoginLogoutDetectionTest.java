/*
 * Checks login and logout detection without a servlet container. A dynamic proxy stands in for one
 * HttpSession whose attributes live in a map. A listener service registered in the portal
 * container records each login name and logout event. Each request runs the detection filter with
 * a given remote user, and each end of session runs the logout listener on that same session.
 */
package org.jboss.gatein.qa.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.exoplatform.container.PortalContainer;
import org.exoplatform.services.listener.Event;
import org.jboss.gatein.qa.listener.UserLoginLogoutListenerService;
import org.jboss.gatein.qa.listener.UserRecordEvent;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of login detection in the filter and of logout detection in the session listener, over one session.
 */
public class LoginLogoutDetectionTest
{
   private final List<String> logins = new ArrayList<String>();

   private final List<UserRecordEvent> logouts = new ArrayList<UserRecordEvent>();

   private final Map<Object, Object> attributes = new HashMap<Object, Object>();

   /**
    * Only the attribute methods are backed by the map; every other method returns null. Any method
    * with a primitive result, such as getCreationTime, would therefore throw NullPointerException
    * from the proxy.
    */
   private final HttpSession session = proxy(HttpSession.class, (proxy, method, args) ->
   {
      switch (method.getName())
      {
         case "getAttribute":
            return attributes.get(args[0]);
         case "setAttribute":
            return attributes.put(args[0], args[1]);
         case "removeAttribute":
            return attributes.remove(args[0]);
         default:
            return null;
      }
   });

   /**
    * Counts calls to the filter chain; the filter must pass every request on, login or not.
    */
   private int chainCalls;

   @Before
   public void registerListenerService()
   {
      // The container is one instance per JVM and registration replaces the earlier entry of this
      // type, so each test gets a listener bound to its own fresh lists.
      PortalContainer.getInstance().registerComponentInstance(UserLoginLogoutListenerService.class,
            new UserLoginLogoutListenerService()
            {
               public void onUserLogin(UserRecordEvent event)
               {
                  logins.add(event.getUsername());
               }

               public void onUserLogout(UserRecordEvent event)
               {
                  logouts.add(event);
               }
            });
   }

   @Test
   public void laterRequestOfSameUserIsNoLoginAndSecondEndIsNoLogout() throws Exception
   {
      request("john");
      request("john");
      assertEquals(Arrays.asList("john"), logins);
      assertEquals(2, chainCalls);

      endSession();
      // The second end of the same session must not produce a second logout.
      endSession();
      assertEquals(1, logouts.size());
      assertEquals("john", logouts.get(0).getUsername());
      assertNotNull(logouts.get(0).getLogoutDate());
   }

   @Test
   public void anotherUserInSameSessionIsNewLogin() throws Exception
   {
      request("john");
      // The filter keeps the user's event in a session attribute; its session start is read here
      // to compare later.
      UserRecordEvent event = (UserRecordEvent)attributes.get(LoginDetectorFilter.ATTR_USER_EVENT);
      long sessionStart = event.getSessionStartDate().getTime();
      request("mary");
      assertEquals(Arrays.asList("john", "mary"), logins);

      endSession();
      assertEquals("mary", logouts.get(0).getUsername());
      // The event for mary keeps the session start recorded for john, so switching users does not
      // restart the session.
      assertEquals(sessionStart, logouts.get(0).getSessionStartDate().getTime());
   }

   @Test
   public void sessionWithoutUserIsNoLoginAndNoLogout() throws Exception
   {
      request(null);
      endSession();
      assertEquals(0, logins.size());
      assertEquals(0, logouts.size());
   }

   private void request(String remoteUser) throws Exception
   {
      // Every method other than getRemoteUser answers with the session, so getSession returns it.
      // Any method whose result is not an HttpSession would throw ClassCastException.
      HttpServletRequest request = proxy(HttpServletRequest.class,
            (proxy, method, args) -> "getRemoteUser".equals(method.getName()) ? remoteUser : session);
      // The response is null and the chain only counts calls.
      new LoginDetectorFilter().doFilter(request, null, (req, resp) -> chainCalls++);
   }

   private void endSession() throws Exception
   {
      new LogoutDetectorHttpSessionListener().onEvent(
            new Event<PortalContainer, HttpSessionEvent>(PortalContainer.getInstance(), new HttpSessionEvent(session)));
   }

   private static <T> T proxy(Class<T> type, InvocationHandler handler)
   {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
   }
}
