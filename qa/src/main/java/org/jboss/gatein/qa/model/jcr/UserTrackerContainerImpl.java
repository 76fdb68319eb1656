/*
 * Maps a container node of type utrack:container that exposes user records as a map keyed by
 * String and offers a protected factory for new UserRecordImpl instances, both left abstract for
 * an implementing subclass.
 */
package org.jboss.gatein.qa.model.jcr;

import java.util.Map;

import org.chromattic.api.annotations.Create;
import org.chromattic.api.annotations.OneToMany;
import org.chromattic.api.annotations.PrimaryType;
import org.jboss.gatein.qa.model.UserTrackerContainer;

@PrimaryType(name="utrack:container")
public abstract class UserTrackerContainerImpl implements UserTrackerContainer<UserRecordImpl>
{
   @Create
   protected abstract UserRecordImpl createUserRecord();

   @Override
   @OneToMany
   public abstract Map<String, UserRecordImpl> getRecords();
}
