/*
 * Implements the two abstract methods of UserTrackerContainerImpl by forwarding them to a
 * Chromattic MethodHandler. Each method looks up its Invoker once with an empty parameter list,
 * passes an empty argument array, and casts the result to Map or UserRecordImpl.
 */
package org.jboss.gatein.qa.model.jcr;

public class UserTrackerContainerImpl_Chromattic extends UserTrackerContainerImpl implements org.chromattic.apt.Instrumented
{

   public final org.chromattic.spi.instrument.MethodHandler handler;

   public UserTrackerContainerImpl_Chromattic(org.chromattic.spi.instrument.MethodHandler handler)
   {
      this.handler = handler;
   }

   private static final org.chromattic.apt.Invoker getRecordsInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserTrackerContainerImpl.class, "getRecords",
           new java.lang.Class[] {  });
   /**
    * Declared with the raw Map type, while the parent promises Map<String, UserRecordImpl>, so the
    * entry types depend on what the handler returns.
    */
   public java.util.Map getRecords()
   {
      Object[] args = new java.lang.Object[] {  };
      return (java.util.Map)getRecordsInvoker.invoke(handler, this, args);
   }

   private static final org.chromattic.apt.Invoker createUserRecordInvoker
      = org.chromattic.apt.Invoker.getDeclaredMethod(org.jboss.gatein.qa.model.jcr.UserTrackerContainerImpl.class, "createUserRecord",
           new java.lang.Class[] {  });
   protected org.jboss.gatein.qa.model.jcr.UserRecordImpl createUserRecord()
   {
      Object[] args = new java.lang.Object[] {  };
      return (org.jboss.gatein.qa.model.jcr.UserRecordImpl)createUserRecordInvoker.invoke(handler, this, args);
   }
}
