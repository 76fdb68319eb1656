/*
 * Wires the tracker into one Jetty server in a fixed order: the node types and the usertracker
 * life cycle are set up first, then the storage, listener service and monitor are built from them
 * and registered in the container, and only then are the handlers built and the server started,
 * with the session-context wrapper outermost so that both /portal and /rest run inside it.
 */
package runner;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.webapp.WebAppContext;
import org.exoplatform.commons.chromattic.ChromatticLifeCycle;
import org.exoplatform.commons.chromattic.ChromatticManager;
import org.exoplatform.container.PortalContainer;
import org.exoplatform.container.xml.InitParams;
import org.exoplatform.container.xml.ValueParam;
import org.exoplatform.management.annotations.Managed;
import org.exoplatform.management.annotations.ManagedName;
import org.exoplatform.management.rest.annotations.RESTEndpoint;
import org.exoplatform.services.listener.Event;
import org.jboss.gatein.qa.jmx.UserTrackerMonitoringService;
import org.jboss.gatein.qa.listener.UserLoginLogoutListenerService;
import org.jboss.gatein.qa.listener.UserTrackerListenerServiceImpl;
import org.jboss.gatein.qa.model.UserTrackerStorage;
import org.jboss.gatein.qa.model.jcr.JCRUserTrackerStorageImpl;
import org.jboss.gatein.qa.model.jcr.UserRecordImpl;
import org.jboss.gatein.qa.model.jcr.UserTrackerContainerImpl;
import org.jboss.gatein.qa.web.LoginDetectorFilter;
import org.jboss.gatein.qa.web.LogoutDetectorHttpSessionListener;

/**
 * Stands in for the host portal, which no registry serves. It starts the in-memory JCR and the Chromattic glue,
 * creates and registers the user tracker's components, and serves with Jetty, each request inside one bound
 * Chromattic session context: /portal, the admin page behind a BASIC login, every request through
 * LoginDetectorFilter and every ended session handed to LogoutDetectorHttpSessionListener; /rest/management, the
 * managed operations of the REST endpoints.
 */
public class PortalRunner
{
   public static void main(String[] args) throws Exception
   {
      start(Integer.getInteger("port", 8080)).join();
   }

   public static Server start(int port) throws Exception
   {
      ChromatticManager chromatticManager = new ChromatticManager("conf/usertracker-nodetypes.cnd");
      final ChromatticLifeCycle lifeCycle = chromatticManager.addLifeCycle("usertracker", "usertracker",
            UserTrackerContainerImpl.class, UserRecordImpl.class);
      InitParams params = new InitParams();
      params.addParameter(new ValueParam("chromattic-lifecycle-name", "usertracker"));
      UserTrackerStorage storage = new JCRUserTrackerStorageImpl(params, chromatticManager);
      UserTrackerMonitoringService monitor = new UserTrackerMonitoringService(params, storage);
      final PortalContainer container = PortalContainer.getInstance();
      container.registerComponentInstance(UserTrackerStorage.class, storage);
      container.registerComponentInstance(UserLoginLogoutListenerService.class,
            new UserTrackerListenerServiceImpl(params, storage));
      container.registerComponentInstance(UserTrackerMonitoringService.class, monitor);
      monitor.start();

      WebAppContext portal = new WebAppContext(System.getProperty("portlet.webapp", "../../portlet/src/main/webapp"),
            "/portal");
      portal.setParentLoaderPriority(true);
      portal.setSecurityHandler(basicLogin());
      portal.addFilter(new FilterHolder(new PortalFilterChain(new LoginDetectorFilter())), "/*",
            EnumSet.of(DispatcherType.REQUEST));
      portal.addServlet(new ServletHolder(new HttpServlet()
      {
         @Override
         protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
         {
            request.getSession().invalidate();
            response.getWriter().println("Logged out");
         }
      }), "/logout");
      final LogoutDetectorHttpSessionListener logoutDetector = new LogoutDetectorHttpSessionListener();
      portal.getSessionHandler().addEventListener(new HttpSessionListener()
      {
         public void sessionCreated(HttpSessionEvent event)
         {
         }

         public void sessionDestroyed(HttpSessionEvent event)
         {
            try
            {
               logoutDetector.onEvent(new Event<PortalContainer, HttpSessionEvent>(container, event));
            }
            catch (Exception e)
            {
               throw new IllegalStateException(e);
            }
         }
      });

      ServletContextHandler rest = new ServletContextHandler();
      rest.setContextPath("/rest");
      rest.addServlet(new ServletHolder(new ManagementServlet(monitor)), "/management/*");

      HandlerWrapper sessionContext = new HandlerWrapper()
      {
         @Override
         public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
               throws IOException, ServletException
         {
            lifeCycle.openContext();
            try
            {
               super.handle(target, baseRequest, request, response);
            }
            finally
            {
               // Runs in finally with save set, so the changes made during a request are saved
               // even when the handler threw; the stub unbinds the context from the thread before
               // that save.
               lifeCycle.closeContext(true);
            }
         }
      };
      sessionContext.setHandler(new HandlerList(portal, rest));
      Server server = new Server(port);
      server.setHandler(sessionContext);
      server.start();
      return server;
   }

   private static ConstraintSecurityHandler basicLogin()
   {
      Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
      constraint.setAuthenticate(true);
      ConstraintMapping mapping = new ConstraintMapping();
      mapping.setPathSpec("/*");
      mapping.setConstraint(constraint);
      ConstraintSecurityHandler security = new ConstraintSecurityHandler();
      security.setAuthenticator(new BasicAuthenticator());
      security.setLoginService(new HashLoginService("portal", PortalRunner.class.getResource("/realm.properties").toString()));
      security.addConstraintMapping(mapping);
      return security;
   }

   /**
    * Calls the portal's filter for every request, as the portal's own filter chain does.
    */
   static class PortalFilterChain implements javax.servlet.Filter
   {
      private final org.exoplatform.web.filter.Filter filter;

      PortalFilterChain(org.exoplatform.web.filter.Filter filter)
      {
         this.filter = filter;
      }

      public void init(FilterConfig config)
      {
      }

      public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
      {
         filter.doFilter(request, response, chain);
      }

      public void destroy()
      {
      }
   }

   /**
    * /management/ENDPOINT/OPERATION: calls the managed method OPERATION of the component whose REST endpoint path is
    * ENDPOINT, each argument from the request parameter that its managed name names, and answers with its text.
    */
   static class ManagementServlet extends HttpServlet
   {
      private final Object[] components;

      ManagementServlet(Object... components)
      {
         this.components = components;
      }

      @Override
      protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
      {
         String[] path = String.valueOf(request.getPathInfo()).split("/");
         // Only a path of exactly three parts is searched: an empty part before the first slash,
         // then ENDPOINT, then OPERATION. A missing path info becomes the text null, which falls
         // through to 404 like any other shape.
         for (Object component : path.length == 3 ? components : new Object[0])
         {
            RESTEndpoint endpoint = component.getClass().getAnnotation(RESTEndpoint.class);
            if (endpoint == null || !endpoint.path().equals(path[1]))
            {
               continue;
            }
            for (Method method : component.getClass().getMethods())
            {
               if (method.getName().equals(path[2]) && method.isAnnotationPresent(Managed.class))
               {
                  invoke(component, method, request, response);
                  return;
               }
            }
         }
         response.sendError(HttpServletResponse.SC_NOT_FOUND);
      }

      private void invoke(Object component, Method method, HttpServletRequest request, HttpServletResponse response)
            throws IOException
      {
         Annotation[][] parameterAnnotations = method.getParameterAnnotations();
         Object[] args = new Object[parameterAnnotations.length];
         for (int i = 0; i < args.length; i++)
         {
            for (Annotation annotation : parameterAnnotations[i])
            {
               if (annotation instanceof ManagedName)
               {
                  args[i] = request.getParameter(((ManagedName)annotation).value());
               }
            }
         }
         response.setCharacterEncoding("UTF-8");
         try
         {
            Object result = method.invoke(component, args);
            response.setContentType("text/html");
            response.getWriter().print(result == null ? "" : result);
         }
         catch (InvocationTargetException e)
         {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.setContentType("text/plain");
            response.getWriter().print(e.getCause().getMessage());
         }
         catch (IllegalAccessException e)
         {
            throw new IllegalStateException(e);
         }
      }
   }
}
