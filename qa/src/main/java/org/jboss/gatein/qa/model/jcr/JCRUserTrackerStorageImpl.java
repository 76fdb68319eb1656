/*
 * Persists user records as Chromattic-mapped JCR nodes under one container node named after the
 * configured lifecycle's domain. Every public operation is a UserTrackerTask whose execute runs
 * inside a Chromattic session context: a context that is already bound is reused, otherwise a
 * temporary one is opened and closed around the task. Inserts add a node to the container's record
 * map and save it. Filtered reads and deletes build a JCR query restricted to the container's
 * path, and an empty filter falls back to the whole-container operations.
 */
package org.jboss.gatein.qa.model.jcr;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.chromattic.api.ChromatticSession;
import org.chromattic.api.query.QueryResult;
import org.chromattic.core.DomainSession;
import org.chromattic.core.query.QueryResultImpl;
import org.exoplatform.commons.chromattic.ChromatticLifeCycle;
import org.exoplatform.commons.chromattic.ChromatticManager;
import org.exoplatform.commons.chromattic.SessionContext;
import org.exoplatform.container.xml.InitParams;
import org.gatein.common.logging.Logger;
import org.gatein.common.logging.LoggerFactory;
import org.jboss.gatein.qa.model.SearchFilter;
import org.jboss.gatein.qa.model.UserRecord;
import org.jboss.gatein.qa.model.UserTrackerStorage;

public class JCRUserTrackerStorageImpl implements UserTrackerStorage
{
   private ChromatticLifeCycle chromatticLifecycle;

   private static final Logger log = LoggerFactory.getLogger(JCRUserTrackerStorageImpl.class);

   public JCRUserTrackerStorageImpl(InitParams initParams, ChromatticManager chromatticManager)
   {
      // The lifecycle name comes from the chromattic-lifecycle-name value param; the lifecycle's
      // domain name later gives the container path.
      String lifecycleName = initParams.getValueParam("chromattic-lifecycle-name").getValue();
      this.chromatticLifecycle = chromatticManager.getLifeCycle(lifecycleName);
   }

   @Override
   public void deleteAllRecords()
   {
      new UserTrackerTask<Boolean>()
      {
         @Override
         public Boolean execute(SessionContext context)
         {
            UserTrackerContainerImpl container = getUserTrackerContainer();
            ChromatticSession cSession = context.getSession();
            // Removing the container drops every record node with it; the next operation recreates
            // an empty container through getUserTrackerContainer.
            cSession.remove(container);
            cSession.save();
            return true;
         }
      }.executeWith(chromatticLifecycle);
   }

   @Override
   public Collection<UserRecordImpl> getAllRecords()
   {
      return new UserTrackerTask<Collection<UserRecordImpl>>()
      {
         @Override
         public Collection<UserRecordImpl> execute(SessionContext context)
         {
            UserTrackerContainerImpl container = getUserTrackerContainer();
            // The records are the values of the container's map, keyed by the id built in
            // insertRecord.
            return container.getRecords().values();
         }
      }.executeWith(chromatticLifecycle);
   }

   @Override
   public int getCountOfAllRecords()
   {
      return getAllRecords().size();
   }

   @Override
   @SuppressWarnings("unchecked")
   public Collection<? extends UserRecord> getRecordsBySearchFilter(final SearchFilter searchFilter)
   {
      return new UserTrackerTask<Collection<UserRecordImpl>>()
      {
         @Override
         public Collection<UserRecordImpl> execute(SessionContext context)
         {
            // With no criterion set, no query is built and the call returns the full record set.
            if (searchFilter.getUsername() == null && searchFilter.getStartDate() == null && searchFilter.getEndDate() == null)
            {
               // This nested call finds the context already bound by the outer task and reuses it,
               // so it neither opens nor closes a second context.
               return JCRUserTrackerStorageImpl.this.getAllRecords();
            }

            String searchFilterString = getSearchFilterString(searchFilter);
            QueryResult<UserRecordImpl> queryResult = getQueryResult(context, searchFilterString);
            return convertQueryResult(queryResult);
         }
      }.executeWith(chromatticLifecycle);
   }

   @Override
   public void deleteRecordsBySearchFilter(final SearchFilter searchFilter)
   {
      new UserTrackerTask<Integer>()
      {
         @Override
         public Integer execute(SessionContext context)
         {
            // An empty filter removes the whole container, and -1 is returned in place of a count.
            if (searchFilter.getUsername() == null && searchFilter.getStartDate() == null && searchFilter.getEndDate() == null)
            {
               deleteAllRecords();
               return -1;
            }

            String searchFilterString = getSearchFilterString(searchFilter);
            QueryResult<UserRecordImpl> queryResult = getQueryResult(context, searchFilterString);
            int numberOfDeleted = 0;
            while (queryResult.hasNext())
            {
               UserRecordImpl userRecord = queryResult.next();
               // Each matched node is destroyed and counted.
               userRecord.destroy();
               numberOfDeleted++;
            }
            // The removals are saved first through the session held by the query result, then
            // through the context's session.
            if (saveWrappedSessionFromQueryResult(queryResult))
            {
               context.getSession().save();
            }
            return numberOfDeleted;
         }
      }.executeWith(chromatticLifecycle);
   }

   @Override
   public Collection<UserRecordImpl> getUserRecordsByQuery(final String queryString)
   {
      return new UserTrackerTask<Collection<UserRecordImpl>>()
      {
         @Override
         public Collection<UserRecordImpl> execute(SessionContext context)
         {
            // The caller's string is used as the whole where clause, without the path restriction
            // that getQueryResult adds.
            return convertQueryResult(context.getSession().createQueryBuilder(UserRecordImpl.class).where(queryString)
                  .get().objects());
         }
      }.executeWith(chromatticLifecycle);
   }

   @Override
   public void insertRecord(final UserRecord userRecord)
   {
      new UserTrackerTask<Boolean>()
      {
         @Override
         public Boolean execute(SessionContext context)
         {
            UserTrackerContainerImpl container = getUserTrackerContainer();
            Map<String, UserRecordImpl> existingRecords = container.getRecords();
            UserRecordImpl persistentUserRecord = container.createUserRecord();
            // The id is the username followed by the login time in milliseconds, so "user1" and
            // 1304707955000 give "user1304707955000"; a null login date makes this throw.
            String id = userRecord.getUsername() + userRecord.getLoginDate().getTime();
            // The new node is placed in the map under that id before its properties are copied,
            // and the single save afterwards persists both.
            existingRecords.put(id, persistentUserRecord);

            persistentUserRecord.setUsername(userRecord.getUsername());
            persistentUserRecord.setSessionStartDate(userRecord.getSessionStartDate());
            persistentUserRecord.setLoginDate(userRecord.getLoginDate());
            persistentUserRecord.setLastClickDate(userRecord.getLastClickDate());
            persistentUserRecord.setLogoutDate(userRecord.getLogoutDate());
            context.getSession().save();
            return true;
         }
      }.executeWith(chromatticLifecycle);
   }

   private String getSearchFilterString(SearchFilter filter)
   {
      // Each clause begins with " AND " because it is appended after the path condition built in
      // getQueryResult.
      StringBuilder result = new StringBuilder();
      // A username of a'b becomes 'a''b'; because the operator is like, % and _ in a username act
      // as wildcards.
      if (filter.getUsername() != null)
      {
         // Quotes are doubled so the username cannot break out of the string literal
         result.append(" AND username like '" + filter.getUsername().replace("'", "''") + "'");
      }
      if (filter.getStartDate() != null)
      {
         long start = filter.getStartDate().getTime();
         // Login dates are stored as milliseconds, so the bounds are compared as numbers; both
         // bounds are exclusive, so a login exactly at the start or end time is not matched.
         result.append(" AND loginDate>" + start);
      }

      if (filter.getEndDate() != null)
      {
         long end = filter.getEndDate().getTime();
         result.append(" AND loginDate<" + end);
      }
      return result.toString();
   }

   private QueryResult<UserRecordImpl> getQueryResult(SessionContext context, String statement)
   {
      // Matches only nodes below the container; a filter with a username and a start date yields
      // jcr:path LIKE '/<domain>/%' AND username like '...' AND loginDate>start.
      String queryString = "jcr:path LIKE '/" + chromatticLifecycle.getDomainName()
            + "/%'" + statement;
      log.debug("Executing Chromattic query: " + queryString);
      return context.getSession().createQueryBuilder(UserRecordImpl.class).where(queryString)
            .get().objects();
   }

   private Collection<UserRecordImpl> convertQueryResult(QueryResult<UserRecordImpl> queryResult)
   {
      // Drains the single-pass query iterator into a list, so the result can be sized and iterated
      // again.
      List<UserRecordImpl> records = new LinkedList<UserRecordImpl>();

      while (queryResult.hasNext())
      {
         records.add(queryResult.next());
      }

      return records;
   }

   // Saves the domain session held privately by the query result, so that changes made to its objects are persisted
   private boolean saveWrappedSessionFromQueryResult(QueryResult<UserRecordImpl> queryResult)
   {
      // Returns false when the result is not a QueryResultImpl. A "session" field that cannot be
      // read or a failed save throws.
      if (queryResult instanceof QueryResultImpl)
      {
         try
         {
            // The session is read reflectively from the field declared on QueryResultImpl, so this
            // depends on that class keeping a field named session.
            Field field = QueryResultImpl.class.getDeclaredField("session");
            field.setAccessible(true);
            DomainSession dSession = (DomainSession)field.get(queryResult);
            dSession.save();
            return true;
         }
         catch (Exception e)
         {
            log.warn(e);
            throw new IllegalStateException("Removed records could not be saved", e);
         }
      }
      return false;
   }

   private abstract class UserTrackerTask<V>
   {
      public V executeWith(ChromatticLifeCycle lifeCycle)
      {
         SessionContext context = lifeCycle.getContext(true);
         if (context == null)
         {
            // No context is bound yet, so a temporary one is opened and closed around the task
            context = lifeCycle.openContext();
            try
            {
               // In a temporary context, exceptions are logged and then propagate to the caller, as
               // they do in an already bound context.
               return execute(context);
            }
            catch (Exception e)
            {
               log.error("Exception when executing Chromattic task. ", e);
               throw e;
            }
            finally
            {
               // Closed in finally, so a failing task does not leave the temporary context open.
               lifeCycle.closeContext(true);
            }
         }
         else
         {
            // A context bound by the caller, for example by an enclosing task, is reused and left
            // open.
            return execute(context);
         }
      }

      protected abstract V execute(SessionContext context);

      UserTrackerContainerImpl getUserTrackerContainer()
      {
         // Looks the context up again instead of taking it as a parameter, so it must run inside
         // execute, where a context is in place.
         SessionContext sContext = chromatticLifecycle.getContext(true);
         ChromatticSession cSession = sContext.getSession();
         UserTrackerContainerImpl container = cSession.findByPath(
               UserTrackerContainerImpl.class, chromatticLifecycle.getDomainName());
         // Created lazily at the domain-name path, so the first operation, and any operation after
         // deleteAllRecords, works on a fresh empty container.
         if (container == null)
         {
            container = cSession.insert(UserTrackerContainerImpl.class,
                  chromatticLifecycle.getDomainName());
         }
         return container;
      }
   }
}
