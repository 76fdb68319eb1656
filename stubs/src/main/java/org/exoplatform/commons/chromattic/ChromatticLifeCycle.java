package org.exoplatform.commons.chromattic;

import org.chromattic.api.Chromattic;
import org.chromattic.api.ChromatticBuilder;

/**
 * Stand-in for the portal's Chromattic life cycle: Chromattic built from the entity classes with the apt
 * instrumentor, and one session context bound per thread between openContext and closeContext.
 */
public class ChromatticLifeCycle
{
   private final String domainName;

   private final Chromattic chromattic;

   private final ThreadLocal<SessionContext> boundContext = new ThreadLocal<SessionContext>();

   ChromatticLifeCycle(String domainName, Class<?>... entities)
   {
      this.domainName = domainName;
      ChromatticBuilder builder = ChromatticBuilder.create();
      for (Class<?> entity : entities)
      {
         builder.add(entity);
      }
      builder.setOptionValue(ChromatticBuilder.INSTRUMENTOR_CLASSNAME, "org.chromattic.apt.InstrumentorImpl");
      builder.setOptionValue(ChromatticBuilder.SESSION_LIFECYCLE_CLASSNAME,
            ChromatticManager.RepositoryLogin.class.getName());
      this.chromattic = builder.build();
   }

   public String getDomainName()
   {
      return domainName;
   }

   /**
    * Returns the context bound to this thread, or null when none is.
    */
   public SessionContext getContext(boolean peek)
   {
      return boundContext.get();
   }

   public SessionContext openContext()
   {
      SessionContext context = new SessionContext(chromattic.openSession());
      boundContext.set(context);
      return context;
   }

   public void closeContext(boolean save)
   {
      SessionContext context = boundContext.get();
      boundContext.remove();
      try
      {
         if (save)
         {
            context.getSession().save();
         }
      }
      finally
      {
         context.getSession().close();
      }
   }
}
