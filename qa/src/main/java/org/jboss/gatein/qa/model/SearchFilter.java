/*
 * Immutable search criteria for user records; any field left null places no constraint on the
 * search.
 */
package org.jboss.gatein.qa.model;

import java.util.Date;

public class SearchFilter
{
   private final String username;

   private final Date startDate;

   private final Date endDate;

   public SearchFilter(String username, Date startDate, Date endDate)
   {
     // An empty username is turned into null, so the storage treats it as absent rather than
     // matching an empty name.
     this.username = "".equals(username) ? null : username;
     this.endDate = endDate;
     this.startDate = startDate;
   }

   public String getUsername()
   {
     return username;
   }

   public Date getStartDate()
   {
     return startDate;
   }

   public Date getEndDate()
   {
     return endDate;
   }

   @Override
   public String toString()
   {
     StringBuilder builder = new StringBuilder("SearchFilter [ username=").append(username).append(" , startDate=")
           .append(startDate).append(" , endDate=").append(endDate);
     return builder.toString();
   }
}
