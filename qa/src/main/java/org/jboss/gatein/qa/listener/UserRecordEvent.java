/*
 * Mutable, serializable carrier of one user session's username and dates, filled through setters
 * and passed to the login and logout listeners; working time and the text summary come from the
 * shared base class.
 */
package org.jboss.gatein.qa.listener;

import java.io.Serializable;
import java.util.Date;

import org.jboss.gatein.qa.AbstractUserRecord;
import org.jboss.gatein.qa.model.UserRecord;

public class UserRecordEvent extends AbstractUserRecord implements UserRecord, Serializable
{
   private static final long serialVersionUID = 2849324L;

   /**
    * While this is null, the summary omits the username and login date.
    */
   private String username;

   private Date sessionStartDate;

   /**
    * The JCR storage also builds the record id from this value, so it must be set before the event
    * reaches storage.
    */
   private Date loginDate;

   private Date lastClickDate;

   /**
    * Stays null until set; while it is null the summary leaves out the logout date and working
    * time.
    */
   private Date logoutDate;

   @Override
   public String getUsername()
   {
      return username;
   }

   public void setUsername(String username)
   {
      this.username = username;
   }

   @Override
   public Date getLoginDate()
   {
      return loginDate;
   }

   public void setLoginDate(Date loginDate)
   {
      this.loginDate = loginDate;
   }

   @Override
   public Date getLogoutDate()
   {
      return logoutDate;
   }

   public void setLogoutDate(Date logoutDate)
   {
      this.logoutDate = logoutDate;
   }

   @Override
   public Date getSessionStartDate()
   {
      return sessionStartDate;
   }

   public void setSessionStartDate(Date sessionStartDate)
   {
      this.sessionStartDate = sessionStartDate;
   }

   @Override
   public Date getLastClickDate()
   {
      return lastClickDate;
   }

   public void setLastClickDate(Date lastClickDate)
   {
      this.lastClickDate = lastClickDate;
   }
}
