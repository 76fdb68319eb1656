/*
 * Wraps a user record so a view can read its username as-is and its four dates as strings produced
 * by UserTrackerUtils.getStringFromDate; each getter reads the wrapped record at call time.
 */
package org.jboss.gatein.qa.portlet;

import org.jboss.gatein.qa.UserTrackerUtils;
import org.jboss.gatein.qa.model.UserRecord;

public class UserRecordUIObject {

    private final UserRecord wrappedRecord;

    public UserRecordUIObject(UserRecord userRecord) {
        this.wrappedRecord = userRecord;
    }

    public String getUsername() {
        return this.wrappedRecord.getUsername();
    }

    /**
     * Converts the record's date on every call, so later changes to the wrapped record show up on
     * the next read.
     */
    public String getSessionStartDate() {
        return UserTrackerUtils.getStringFromDate(this.wrappedRecord.getSessionStartDate());
    }

    public String getLoginDate() {
        return UserTrackerUtils.getStringFromDate(this.wrappedRecord.getLoginDate());
    }

    public String getLastClickDate() {
        return UserTrackerUtils.getStringFromDate(this.wrappedRecord.getLastClickDate());
    }

    public String getLogoutDate() {
        return UserTrackerUtils.getStringFromDate(this.wrappedRecord.getLogoutDate());
    }
}
