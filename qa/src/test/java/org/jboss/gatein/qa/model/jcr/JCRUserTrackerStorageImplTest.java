/*
 * Tests the JCR user record storage end to end against a real Jackrabbit repository through the
 * Chromattic glue. The @Before method opens a session context bound to the test thread and inserts
 * john and mary. Each test then works inside that context. The @After method empties the storage
 * and saves before closing, so the next test starts from exactly those two records. Dates are
 * plain millisecond values, which makes filter bounds easy to pick between the two logins.
 */
package org.jboss.gatein.qa.model.jcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.exoplatform.commons.chromattic.ChromatticLifeCycle;
import org.exoplatform.commons.chromattic.ChromatticManager;
import org.exoplatform.container.xml.InitParams;
import org.exoplatform.container.xml.ValueParam;
import org.jboss.gatein.qa.listener.UserRecordEvent;
import org.jboss.gatein.qa.model.SearchFilter;
import org.jboss.gatein.qa.model.UserRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record storage over Chromattic and the in-memory JCR, each test inside one bound session context as in a
 * portal request.
 */
public class JCRUserTrackerStorageImplTest
{
   /**
    * John logs in at 10,000,000 ms and Mary at 20,000,000 ms, so any instant strictly between them
    * separates the two records in date filters.
    */
   private static final long JOHN_LOGIN = 10000000L;

   private static final long MARY_LOGIN = 20000000L;

   /**
    * Shared by every test; openContext binds a session context to the calling thread only, so
    * storage calls must come from the test thread.
    */
   private static ChromatticLifeCycle lifeCycle;

   private static JCRUserTrackerStorageImpl storage;

   @BeforeClass
   public static void startStorage() throws Exception
   {
      ChromatticManager chromatticManager = new ChromatticManager("conf/usertracker-nodetypes.cnd");
      lifeCycle = chromatticManager.addLifeCycle("usertracker", "usertracker", UserTrackerContainerImpl.class,
            UserRecordImpl.class);
      InitParams params = new InitParams();
      params.addParameter(new ValueParam("chromattic-lifecycle-name", "usertracker"));
      storage = new JCRUserTrackerStorageImpl(params, chromatticManager);
   }

   @Before
   public void insertRecords()
   {
      // The storage calls below need this bound context; a thread without one fails, as the third
      // test shows.
      lifeCycle.openContext();
      storage.insertRecord(record("john", JOHN_LOGIN));
      storage.insertRecord(record("mary", MARY_LOGIN));
   }

   @After
   public void deleteRecords()
   {
      // Records are removed before the save-and-close because the repository outlives the test, so
      // anything left would show up in the next test's counts.
      storage.deleteAllRecords();
      lifeCycle.closeContext(true);
   }

   @Test
   public void storesSearchesAndDeletesRecords()
   {
      assertEquals(Arrays.asList("john", "mary"), usernames(storage.getAllRecords()));
      assertEquals(2, storage.getCountOfAllRecords());
      // "jo%" is a prefix pattern and matches john but not mary.
      UserRecord john = storage.getRecordsBySearchFilter(new SearchFilter("jo%", null, null)).iterator().next();
      assertEquals("john", john.getUsername());
      assertEquals(JOHN_LOGIN - 1000, john.getSessionStartDate().getTime());
      assertEquals(JOHN_LOGIN + 6000, john.getLogoutDate().getTime());
      // For john the test expects 5: his last click is 5000 ms after login and his logout is 6000
      // ms after.
      assertEquals(5, john.getWorkingTimeOfUser());
      // (10,000,000 + 20,000,000) / 2 = 15,000,000. A start bound there keeps only mary, and an
      // end bound there keeps only john.
      long between = (JOHN_LOGIN + MARY_LOGIN) / 2;
      assertEquals(Arrays.asList("mary"), usernames(storage.getRecordsBySearchFilter(new SearchFilter(null, new Date(between), null))));
      assertEquals(Arrays.asList("john"), usernames(storage.getRecordsBySearchFilter(new SearchFilter(null, null, new Date(between)))));
      // The raw query is a JCR SQL condition restricted to nodes under the usertracker root.
      assertEquals(Arrays.asList("mary"), usernames(storage.getUserRecordsByQuery("jcr:path LIKE '/usertracker/%' AND username = 'mary'")));

      storage.deleteRecordsBySearchFilter(new SearchFilter("mary", null, null));
      assertEquals(Arrays.asList("john"), usernames(storage.getAllRecords()));
      storage.deleteAllRecords();
      assertEquals(0, storage.getCountOfAllRecords());
   }

   @Test
   public void emptyFilterSelectsAllBoundsAreExclusiveAndQuotesAreKept()
   {
      // An empty username acts as no username condition, so both records match.
      assertEquals(2, storage.getRecordsBySearchFilter(new SearchFilter("", null, null)).size());
      // A start bound equal to john's login still excludes him, and an end bound equal to mary's
      // login excludes her, so both bounds are strict.
      assertEquals(Arrays.asList("mary"), usernames(storage.getRecordsBySearchFilter(new SearchFilter(null, new Date(JOHN_LOGIN), null))));
      assertEquals(Arrays.asList("john"), usernames(storage.getRecordsBySearchFilter(new SearchFilter(null, null, new Date(MARY_LOGIN)))));

      // The apostrophe must reach the query intact; the exact-name filter must find o'neil alone
      // even though its dates equal mary's.
      storage.insertRecord(record("o'neil", MARY_LOGIN));
      assertEquals(Arrays.asList("o'neil"), usernames(storage.getRecordsBySearchFilter(new SearchFilter("o'neil", null, null))));

      // An empty filter deletes everything, here john, mary and o'neil.
      storage.deleteRecordsBySearchFilter(new SearchFilter("", null, null));
      assertEquals(0, storage.getCountOfAllRecords());
   }

   @Test
   public void unsetLogoutDateReadsAsNullAndFailuresWithoutBoundContextPropagate() throws Exception
   {
      // Writes a record directly through the Chromattic session, bypassing insertRecord, so that
      // the logout date is never set.
      UserTrackerContainerImpl container = lifeCycle.getContext(true).getSession().findByPath(UserTrackerContainerImpl.class,
            "usertracker");
      UserRecordImpl anne = container.createUserRecord();
      container.getRecords().put("anne", anne);
      anne.setUsername("anne");
      anne.setSessionStartDate(new Date(MARY_LOGIN));
      anne.setLoginDate(new Date(MARY_LOGIN));
      anne.setLastClickDate(new Date(MARY_LOGIN));
      // Saved through the bound session so that the storage query below sees anne.
      lifeCycle.getContext(true).getSession().save();
      assertNull(storage.getRecordsBySearchFilter(new SearchFilter("anne", null, null)).iterator().next().getLogoutDate());

      // A session that times out stores its record from a thread with no bound context.
      final UserRecordEvent withoutLogin = record("anne", MARY_LOGIN);
      withoutLogin.setLoginDate(null);
      // A new thread has no context bound, because the bound context is held per thread.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      try
      {
         // Future.get rethrows the task's failure wrapped in ExecutionException, so the assertion
         // checks its cause.
         executor.submit(() -> storage.insertRecord(withoutLogin)).get();
         fail("The failed insert was not reported");
      }
      catch (ExecutionException e)
      {
         assertTrue(e.getCause() instanceof NullPointerException);
      }
      finally
      {
         executor.shutdown();
      }
   }

   /**
    * Builds the event for one session around a login time. For john: session start at 9,999,000,
    * login at 10,000,000, last click at 10,005,000 and logout at 10,006,000.
    */
   private static UserRecordEvent record(String username, long loginDate)
   {
      UserRecordEvent event = new UserRecordEvent();
      event.setUsername(username);
      event.setSessionStartDate(new Date(loginDate - 1000));
      event.setLoginDate(new Date(loginDate));
      event.setLastClickDate(new Date(loginDate + 5000));
      event.setLogoutDate(new Date(loginDate + 6000));
      return event;
   }

   private static List<String> usernames(Collection<? extends UserRecord> records)
   {
      List<String> usernames = new ArrayList<String>();
      for (UserRecord record : records)
      {
         usernames.add(record.getUsername());
      }
      // Sorted so that assertions do not depend on the order in which the storage returns records.
      Collections.sort(usernames);
      return usernames;
   }
}
