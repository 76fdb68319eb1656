package org.jboss.gatein.qa.model;

import java.util.Map;

/**
 * Record type stays generic so a storage can expose its own subtype.
 */
public interface UserTrackerContainer<T extends UserRecord>
{
   /**
    * Returns all stored user records, keyed by record id
    */
   Map<String, T> getRecords();
}
