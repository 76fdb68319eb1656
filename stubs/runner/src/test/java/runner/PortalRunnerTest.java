/*
 * Starts the runner once for the whole class and clears every record through the monitor before
 * each test. It then drives the runner only over HTTP, where each call answers the status and body
 * as one string and each browse opens a fresh cookie store so that its logout ends only its own
 * session.
 */
package runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tracker as a person uses it, over HTTP through the runner: sessions of john and mary, the monitoring
 * operations and the admin page.
 */
public class PortalRunnerTest
{
   private static final String MONITOR = "/rest/management/userTrackerMonitor/";

   private static Server server;

   @BeforeClass
   public static void startPortal() throws Exception
   {
      server = PortalRunner.start(0);
   }

   @AfterClass
   public static void stopPortal() throws Exception
   {
      server.stop();
   }

   @Before
   public void deleteAllRecords() throws IOException
   {
      assertEquals("200 ", request(null, MONITOR + "deleteAllStatistics", null));
   }

   @Test
   public void sessionIsStoredAtLogout() throws IOException
   {
      browse("john");
      String statistics = request(null, MONITOR + "printAllStatistics", null);
      assertTrue(statistics, statistics.startsWith("200 1 results found"));
      assertTrue(statistics, statistics.contains("username=john"));
      assertTrue(statistics, statistics.contains("workingTimeOfUser="));
   }

   @Test
   public void monitoringPrintsAndDeletesByFilter() throws IOException
   {
      browse("john");
      browse("mary");
      String johns = request(null, MONITOR + "printStatisticsForSearchFilter?username=jo%25", null);
      assertTrue(johns, johns.startsWith("200 1 results found") && johns.contains("username=john"));
      assertEquals("200 No results found", request(null, MONITOR + "printStatisticsForSearchFilter?startDate=2999-01-01+00:00:00", null));
      String refused = request(null, MONITOR + "printStatisticsForSearchFilter?startDate=yesterday", null);
      assertTrue(refused, refused.startsWith("400 ") && refused.contains("yyyy-MM-dd HH:mm:ss"));

      assertEquals("200 Records removed successfully.", request(null, MONITOR + "deleteStatisticsForSearchFilter?username=mary", null));
      String left = request(null, MONITOR + "printAllStatistics", null);
      assertTrue(left, left.startsWith("200 1 results found") && !left.contains("username=mary"));
   }

   @Test
   public void adminPageSearchesAndRemovesRecords() throws IOException
   {
      browse("john");
      browse("mary");
      CookieHandler.setDefault(new CookieManager());
      Matcher viewState = Pattern.compile("name=\"javax.faces.ViewState\"[^>]* value=\"([^\"]*)\"")
            .matcher(request("john", "/portal/", null));
      assertTrue(viewState.find());

      String marys = submit(viewState.group(1), "mary", "search");
      assertTrue(marys, marys.contains("<td>mary</td>") && !marys.contains("<td>john</td>"));
      assertFalse(submit(viewState.group(1), "mary", "remove").contains("<td>mary</td>"));
      String left = submit(viewState.group(1), "", "search");
      assertTrue(left, left.contains("<td>john</td>") && !left.contains("<td>mary</td>"));
   }

   /**
    * One session of the user: two requests, then logout.
    */
   private static void browse(String user) throws IOException
   {
      CookieHandler.setDefault(new CookieManager());
      request(user, "/portal/", null);
      request(user, "/portal/", null);
      assertEquals("200 Logged out\n", request(user, "/portal/logout", null));
   }

   private static String submit(String viewState, String username, String button) throws IOException
   {
      return request("john", "/portal/index.xhtml", "mainAdminPanel=mainAdminPanel&mainAdminPanel%3Ausername="
            + URLEncoder.encode(username, "UTF-8") + "&mainAdminPanel%3Astart=&mainAdminPanel%3Aend=&mainAdminPanel%3A"
            + button + "=x&javax.faces.ViewState=" + URLEncoder.encode(viewState, "UTF-8"));
   }

   /**
    * Answers the status code, a space and the body.
    */
   private static String request(String user, String path, String form) throws IOException
   {
      // The server was started on port 0, so the operating system picked the port, and the actual
      // one is read back from the first connector.
      int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
      HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:" + port + path).openConnection();
      if (user != null)
      {
         connection.setRequestProperty("Authorization",
               "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes("UTF-8")));
      }
      if (form != null)
      {
         connection.setDoOutput(true);
         connection.getOutputStream().write(form.getBytes("UTF-8"));
      }
      int status = connection.getResponseCode();
      InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
      Scanner scanner = new Scanner(body, "UTF-8").useDelimiter("\\A");
      return status + " " + (scanner.hasNext() ? scanner.next() : "");
   }
}
