package org.jboss.gatein.qa.model;

import java.util.Collection;

/**
 * Persistence of user records. A filter with every field null selects all records, for both reads
 * and deletes.
 */
public interface UserTrackerStorage
{
   public void insertRecord(UserRecord userRecord);

   public Collection<? extends UserRecord> getRecordsBySearchFilter(SearchFilter searchFilter);

   public void deleteRecordsBySearchFilter(SearchFilter searchFilter);

   public Collection<? extends UserRecord> getAllRecords();

   public int getCountOfAllRecords();

   /**
    * Returns user records matching a custom query.
    * @param queryString query string
    * @return list of results according to the query
    */
   public Collection<? extends UserRecord> getUserRecordsByQuery(String queryString);

   /**
    * Delete all records
    */
   public void deleteAllRecords();
}
