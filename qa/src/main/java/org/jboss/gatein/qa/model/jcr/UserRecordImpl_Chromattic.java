/*
 * Sends every getter, setter and destroy call on a user record to a single Chromattic
 * MethodHandler rather than running UserRecordImpl's own code. Each method is paired with a static
 * Invoker, which is resolved once per class by method name and parameter types on UserRecordImpl.
 * A call packs its arguments into an Object array, hands the invoker, this and the array to the
 * handler, and casts any result back to the declared return type. The handler given to the
 * constructor is the only instance state, and all methods share it.
 */
package org.jboss.gatein.qa.model.jcr;

public class UserRecordImpl_Chromattic extends UserRecordImpl implements org.chromattic.apt.Instrumented
{

   /**
    * Final and assigned only in the constructor, so every method of one object always reaches the
    * same handler.
    */
   public final org.chromattic.spi.instrument.MethodHandler handler;

   /**
    * Each instance is bound to exactly one handler, chosen by whoever constructs it.
    */
   public UserRecordImpl_Chromattic(org.chromattic.spi.instrument.MethodHandler handler)
   {
      this.handler = handler;
   }

   /**
    * The name and the parameter type array select which UserRecordImpl method this invoker stands
    * for; they must match the signature of the setter below, which uses a boxed Long.
    */
   private static final org.chromattic.apt.Invoker setLoginDateLongInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "setLoginDateLong",
           new java.lang.Class[] { java.lang.Long.class });
   public void setLoginDateLong(Long loginDate)
   {
      Object[] args = new java.lang.Object[] { loginDate };
      // The single argument, which may be null, travels inside the array, and what storing it
      // means is decided entirely by the handler.
      setLoginDateLongInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker setUsernameInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "setUsername",
           new java.lang.Class[] { java.lang.String.class });
   public void setUsername(String username)
   {
      Object[] args = new java.lang.Object[] { username };
      setUsernameInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker setSessionStartDateLongInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "setSessionStartDateLong",
           new java.lang.Class[] { java.lang.Long.class });
   public void setSessionStartDateLong(Long sessionStartDate)
   {
      Object[] args = new java.lang.Object[] { sessionStartDate };
      setSessionStartDateLongInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker destroyInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "destroy",
           new java.lang.Class[] {  });
   /**
    * Takes no arguments, so an empty array is passed; any effect of destroying the record comes
    * from the handler, not from this class.
    */
   public void destroy()
   {
      Object[] args = new java.lang.Object[] {  };
      destroyInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker setLastClickDateLongInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "setLastClickDateLong",
           new java.lang.Class[] { java.lang.Long.class });
   public void setLastClickDateLong(Long lastClickDate)
   {
      Object[] args = new java.lang.Object[] { lastClickDate };
      setLastClickDateLongInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker getUsernameInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "getUsername",
           new java.lang.Class[] {  });
   public String getUsername()
   {
      Object[] args = new java.lang.Object[] {  };
      // The handler's result is cast to String, so a result of any other type raises
      // ClassCastException here, while null passes through unchanged.
      return (java.lang.String)getUsernameInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker setLogoutDateLongInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "setLogoutDateLong",
           new java.lang.Class[] { java.lang.Long.class });
   public void setLogoutDateLong(Long logoutDate)
   {
      Object[] args = new java.lang.Object[] { logoutDate };
      setLogoutDateLongInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker getLoginDateLongInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "getLoginDateLong",
           new java.lang.Class[] {  });
   /**
    * Dates travel as boxed Long values, so this getter returns null whenever the handler yields
    * null.
    */
   public Long getLoginDateLong()
   {
      Object[] args = new java.lang.Object[] {  };
      return (java.lang.Long)getLoginDateLongInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker getLastClickDateLongInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "getLastClickDateLong",
           new java.lang.Class[] {  });
   public Long getLastClickDateLong()
   {
      Object[] args = new java.lang.Object[] {  };
      return (java.lang.Long)getLastClickDateLongInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker getSessionStartDateLongInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "getSessionStartDateLong",
           new java.lang.Class[] {  });
   public Long getSessionStartDateLong()
   {
      Object[] args = new java.lang.Object[] {  };
      return (java.lang.Long)getSessionStartDateLongInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker getLogoutDateLongInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "getLogoutDateLong",
           new java.lang.Class[] {  });
   public Long getLogoutDateLong()
   {
      Object[] args = new java.lang.Object[] {  };
      return (java.lang.Long)getLogoutDateLongInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker getIdInvoker
      = org.chromattic.apt.Invoker
         .getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserRecordImpl.class, "getId", new java.lang.Class[] {});

   /**
    * There is no matching setter in this class, so the identifier can only be read, never
    * assigned, through the handler.
    */
   public String getId()
   {
      Object[] args = new java.lang.Object[]{};
      return (String)getIdInvoker.invoke(handler, this, args);
   }
}
