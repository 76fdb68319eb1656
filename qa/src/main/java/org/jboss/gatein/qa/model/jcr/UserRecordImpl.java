/*
 * Chromattic-mapped JCR node of type utrack:record whose abstract accessors Chromattic implements.
 * The four dates are stored as millisecond Long properties and exposed as Date through conversion
 * methods, which lets the storage compare login dates numerically in queries.
 */
package org.jboss.gatein.qa.model.jcr;

import java.util.Date;

import org.chromattic.api.annotations.Destroy;
import org.chromattic.api.annotations.Name;
import org.chromattic.api.annotations.PrimaryType;
import org.chromattic.api.annotations.Property;
import org.jboss.gatein.qa.AbstractUserRecord;
import org.jboss.gatein.qa.model.UserRecord;

/**
 * Persistent user record; dates are stored as milliseconds.
 */
@PrimaryType(name = "utrack:record")
public abstract class UserRecordImpl extends AbstractUserRecord implements UserRecord
{
   /**
    * The node name, which is the key that insertRecord puts into the container map.
    */
   @Name
   public abstract String getId();

   @Property(name = "username")
   public abstract String getUsername();
   public abstract void setUsername(String username);

   @Property(name = "sessionStartDate")
   public abstract Long getSessionStartDateLong();
   public abstract void setSessionStartDateLong(Long value);

   @Property(name = "loginDate")
   public abstract Long getLoginDateLong();
   public abstract void setLoginDateLong(Long value);

   @Property(name = "lastClickDate")
   public abstract Long getLastClickDateLong();
   public abstract void setLastClickDateLong(Long value);

   @Property(name = "logoutDate")
   public abstract Long getLogoutDateLong();
   public abstract void setLogoutDateLong(Long value);

   /**
    * Removes this node; deleteRecordsBySearchFilter calls it for each matched record.
    */
   @Destroy
   public abstract void destroy();

   public Date getSessionStartDate()
   {
      // Because of unboxing, the session start, login and last-click properties must be set before
      // these getters are called, or they throw.
      return new Date(getSessionStartDateLong());
   }

   public void setSessionStartDate(Date sessionStartDate)
   {
      setSessionStartDateLong(sessionStartDate.getTime());
   }

   public Date getLoginDate()
   {
      return new Date(getLoginDateLong());
   }

   public void setLoginDate(Date loginDate)
   {
      setLoginDateLong(loginDate.getTime());
   }

   public Date getLastClickDate()
   {
      return new Date(getLastClickDateLong());
   }

   public void setLastClickDate(Date lastClickDate)
   {
      setLastClickDateLong(lastClickDate.getTime());
   }

   public Date getLogoutDate()
   {
      Long l = getLogoutDateLong();
      // Only the logout date may be absent: a missing property reads back as null.
      return l == null ? null : new Date(l);
   }

   public void setLogoutDate(Date logoutDate)
   {
      // The setters store the date's millisecond value, so they need a non-null date.
      setLogoutDateLong(logoutDate.getTime());
   }

}
