package org.exoplatform.services.listener;

/**
 * Stand-in for the portal's listener event: a source and its data.
 */
public class Event<S, D>
{
   private final S source;

   private final D data;

   public Event(S source, D data)
   {
      this.source = source;
      this.data = data;
   }

   public S getSource()
   {
      return source;
   }

   public D getData()
   {
      return data;
   }
}
