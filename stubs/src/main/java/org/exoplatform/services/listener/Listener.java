package org.exoplatform.services.listener;

/**
 * Stand-in for the portal's listener, to which its listener service hands each event.
 */
public abstract class Listener<S, D>
{
   public abstract void onEvent(Event<S, D> event) throws Exception;
}
