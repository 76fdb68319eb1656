/*
 * Exposes user-tracking statistics as managed operations for JMX and REST, and each operation
 * delegates to the injected storage. Filtered operations parse the optional date texts, wrap them
 * with the username in a search filter and pass that filter to the storage. Listing operations
 * render the returned records as one string with entries separated by <br>. Start and stop do
 * nothing, so the service holds no state beyond the storage reference.
 */
package org.jboss.gatein.qa.jmx;

import java.util.Collection;
import java.util.Date;

import org.exoplatform.container.xml.InitParams;
import org.exoplatform.management.annotations.Impact;
import org.exoplatform.management.annotations.ImpactType;
import org.exoplatform.management.annotations.Managed;
import org.exoplatform.management.annotations.ManagedDescription;
import org.exoplatform.management.annotations.ManagedName;
import org.exoplatform.management.jmx.annotations.NameTemplate;
import org.exoplatform.management.jmx.annotations.Property;
import org.exoplatform.management.rest.annotations.RESTEndpoint;
import org.jboss.gatein.qa.UserTrackerUtils;
import org.jboss.gatein.qa.model.SearchFilter;
import org.jboss.gatein.qa.model.UserRecord;
import org.jboss.gatein.qa.model.UserTrackerStorage;
import org.picocontainer.Startable;

@Managed
@ManagedDescription("Monitoring of user activities.")
@NameTemplate({@Property(key="name", value="userTrackerMonitor"), @Property(key="service", value="UserTrackerMonitoringService")})
@RESTEndpoint(path = "userTrackerMonitor")
public class UserTrackerMonitoringService implements Startable
{
   // Set once in the constructor and shared by every operation.
   private UserTrackerStorage storage;

   // Required for Startable interface
   public void start()
   {
       // Do nothing on start
   }

   public void stop()
   {
       // Do nothing on stop
   }

   public UserTrackerMonitoringService(InitParams params, UserTrackerStorage storage)
   {
      this.storage = storage;
   }

   @Managed
   @ManagedDescription("reset all statistics about user tracking")
   @Impact(ImpactType.WRITE)
   public void deleteAllStatistics()
   {
      storage.deleteAllRecords();
   }

   @Managed
   @ManagedDescription("Get all statistics about user tracking.")
   public String printAllStatistics()
   {
      Collection<? extends UserRecord> userRecords = storage.getAllRecords();
      return convertStatisticsIntoString(userRecords);
   }

   @Managed
   @ManagedDescription("Get all statistics according to filter. DateTime must be in format yyyy-MM-dd HH:mm:ss . "
          + "For example: 2011-05-06 20:52:35")
   public String printStatisticsForSearchFilter(
      @ManagedDescription("Username") @ManagedName("username") String username,
      @ManagedDescription("Start date") @ManagedName("startDate") String startDate,
       @ManagedDescription("Ending date") @ManagedName("endDate") String endDate)
   {
      // A null or empty date text means no bound on that side; any other text must match the
      // format, or the call fails before the storage is queried.
      Date startDateDate = (startDate == null || "".equals(startDate)) ? null : UserTrackerUtils.getDateFromString(startDate);
      Date endDateDate = (endDate == null || "".equals(endDate)) ? null : UserTrackerUtils.getDateFromString(endDate);
      SearchFilter searchFilter = new SearchFilter(username, startDateDate, endDateDate);
      Collection<? extends UserRecord> userRecords = storage.getRecordsBySearchFilter(searchFilter);
      return convertStatisticsIntoString(userRecords);
   }

   @Managed
   @ManagedDescription("Delete all user records, which are suitable for given filter. DateTime must be in format yyyy-MM-dd HH:mm:ss . "
         + "For example: 2011-05-06 20:52:35")
   @Impact(ImpactType.WRITE)
   public String deleteStatisticsForSearchFilter(
      @ManagedDescription("Username") @ManagedName("username") String username,
      @ManagedDescription("Start date") @ManagedName("startDate") String startDate,
       @ManagedDescription("Ending date") @ManagedName("endDate") String endDate)
   {
      // Dates are parsed before anything is deleted, so a malformed date removes no records.
      Date startDateDate = (startDate == null || "".equals(startDate)) ? null : UserTrackerUtils.getDateFromString(startDate);
      Date endDateDate = (endDate == null || "".equals(endDate)) ? null : UserTrackerUtils.getDateFromString(endDate);
      SearchFilter searchFilter = new SearchFilter(username, startDateDate, endDateDate);
      // If the username and both dates are empty, the JCR storage treats the filter as matching
      // everything and removes all records.
      storage.deleteRecordsBySearchFilter(searchFilter);
      // The message is fixed and does not report how many records matched.
      return "Records removed successfully.";
   }

   private String convertStatisticsIntoString(Collection<? extends UserRecord> userRecords)
   {
      if (userRecords.size() == 0)
      {
         return "No results found";
      }
      // Two records give "2 results found. Details: <br><br>", followed by each record's toString
      // and a <br>.
      StringBuilder builder = new StringBuilder(userRecords.size() + " results found. Details: <br><br>");
      for (UserRecord record : userRecords)
      {
         builder.append(record).append("<br>");
      }
      return builder.toString();
   }
}
