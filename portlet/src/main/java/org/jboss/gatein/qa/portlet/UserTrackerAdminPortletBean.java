/*
 * Backs the admin view of tracked user records. The view fills in username, start and end filter
 * values, then calls searchForUserRecords or removeUserRecords. Both build a SearchFilter from
 * those three fields and call the UserTrackerStorage component looked up from the portal
 * container. Matches are wrapped as UserRecordUIObject rows in currentResults, which the view
 * reads through getSearchedRecords and isSearchResultsVisible. Removal always ends by running the
 * search again, so the rows shown are what remains after deleting.
 */
package org.jboss.gatein.qa.portlet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.exoplatform.container.PortalContainer;
import org.gatein.common.logging.Logger;
import org.gatein.common.logging.LoggerFactory;
import org.jboss.gatein.qa.model.SearchFilter;
import org.jboss.gatein.qa.model.UserRecord;
import org.jboss.gatein.qa.model.UserTrackerStorage;

/**
 * Managed bean for the user tracker admin portlet.
 *
 */
public class UserTrackerAdminPortletBean {

   /** Logger. */
   private static final Logger log = LoggerFactory.getLogger(UserTrackerAdminPortletBean.class);

   /**
    * Each label serves as both the value and the display text of its select item.
    */
   private static final String FILTER_ALL_USERS = "search all records";
   private static final String FILTER_USERNAME = "search by username";
   private static final String FILTER_DATE = "search newer (date as yyyy-MM-dd HH:mm:ss)";
   /**
    * Arrays.asList returns a fixed-size list, and getSearchFilterList hands out this same instance
    * on every call.
    */
   private static final List<SelectItem> SEARCH_FILTER = Arrays.asList(new SelectItem[]
   {
      new SelectItem(FILTER_ALL_USERS, FILTER_ALL_USERS, "Filtering is disabled and all users are chosen"),
      new SelectItem(FILTER_USERNAME, FILTER_USERNAME, "Filtering by specified username"),
      new SelectItem(FILTER_DATE, FILTER_DATE, "Filtering by specified date")
   });
   
   private static final String REMOVAL_FILTER_ALL_USERS = "remove all records";
   private static final String REMOVAL_FILTER_DATE = "remove older (date as yyyy-MM-dd HH:mm:ss)";
   private static final List<SelectItem> REMOVAL_FILTER = Arrays.asList(new SelectItem[]
   {
      new SelectItem(REMOVAL_FILTER_ALL_USERS, REMOVAL_FILTER_ALL_USERS, "Filtering is disabled and all users are deleted"),
      new SelectItem(REMOVAL_FILTER_DATE, REMOVAL_FILTER_DATE, "Filtering by specified date")
   });
   
   /**
    * The three filter fields are set by the view and read whenever a filter is built; any of them
    * may still be null.
    */
   private String searchFilterUsername;

   private Date searchFilterStart;

   private Date searchFilterEnd;

   /**
    * Holds the rows from the last search. It is null after a failed search and an empty list when
    * nothing matched.
    */
   private List<UserRecordUIObject> currentResults;
   
   public UserTrackerAdminPortletBean()
   {
   }

   public List<SelectItem> getSearchFilterList()
   {
      return SEARCH_FILTER;
   }
   
   public String getDateFormat()
   {
      return "yyyy-MM-dd HH:mm";
   }

   public String getSearchFilterUsername()
   {
      return searchFilterUsername;
   }
   
   public void setSearchFilterUsername(String searchFilterUsername)
   {
      this.searchFilterUsername = searchFilterUsername;
   }

   public Date getSearchFilterStart()
   {
      return searchFilterStart;
   }
   
   public void setSearchFilterStart(Date searchFilterStart)
   {
      this.searchFilterStart = searchFilterStart;
   }
   
   public Date getSearchFilterEnd()
   {
      return searchFilterEnd;
   }
   
   public void setSearchFilterEnd(Date searchFilterEnd)
   {
      this.searchFilterEnd = searchFilterEnd;
   }
   
   public String searchForUserRecords() 
   {
      SearchFilter searchFilter = null;
      try {
         UserTrackerStorage storage = getUserTrackerStorage();
         // The filter is built from the current field values on each call, so values set after an
         // earlier search take effect here.
         searchFilter = new SearchFilter(this.searchFilterUsername, this.searchFilterStart, this.searchFilterEnd);
         Collection<? extends UserRecord> records = storage.getRecordsBySearchFilter(searchFilter);
         convertOutput(records);
         return "success";
         
      } catch (Exception e) {
         // Setting this to null makes isSearchResultsVisible return false, so stale rows from an
         // earlier search are hidden after an error.
         this.currentResults = null;
         log.warn("Error when searching for records with filter=" + searchFilter, e);
         FacesContext.getCurrentInstance().addMessage("mainAdminPanel",
                 new FacesMessage("Error when searching for records. Details: " + e.getMessage()));
         // The returned string is the navigation outcome: "success" or "error".
         return "error";
      }
   }
   
   public String removeUserRecords()
   {
      SearchFilter searchFilter = null;
      try {
         // Clears the old rows before deleting, so they are already gone if the search that
         // follows fails.
         this.currentResults = new LinkedList<UserRecordUIObject>();
         UserTrackerStorage storage = getUserTrackerStorage();
         searchFilter = new SearchFilter(this.searchFilterUsername, this.searchFilterStart, this.searchFilterEnd);
         storage.deleteRecordsBySearchFilter(searchFilter);
         //now search again to show results to user
      } catch (Exception e) {
         // A failed delete only logs and adds a message under the mainAdminPanel id, and control
         // still falls through to the search.
         log.warn("Error when delete records with filter=" + searchFilter, e);
         FacesContext.getCurrentInstance().addMessage("mainAdminPanel",
                 new FacesMessage("Error when deleting records. Details: " + e.getMessage()));
      }
      // The outcome comes from this search, so a failed delete can still return "success" if the
      // search that follows works.
      return searchForUserRecords();
   }
   
   public boolean isSearchResultsVisible() 
   {
      // Both null (a failed search) and an empty list (no matches) count as nothing to show.
      return this.currentResults != null && !this.currentResults.isEmpty();
   }

   public List<UserRecordUIObject> getSearchedRecords()
   {
      return this.currentResults;
   }
   
   private void convertOutput(Collection<? extends UserRecord> inputCollection) 
   {
      // Builds a new list instead of appending, so each search replaces the previous rows
      // completely.
      this.currentResults = new LinkedList<UserRecordUIObject>();
      for (UserRecord record : inputCollection) {
         this.currentResults.add(new UserRecordUIObject(record));
      }
   }
   
   /**
    * The storage is looked up on each call rather than kept in a field.
    */
   private UserTrackerStorage getUserTrackerStorage() 
   {
      //get user tracker storage in portal context
      return (UserTrackerStorage) PortalContainer.getInstance().getComponentInstanceOfType(UserTrackerStorage.class);
   }
}
