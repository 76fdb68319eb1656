package org.exoplatform.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

/**
 * Stand-in for the portal's kernel container: one container per JVM, holding the components that the runner
 * (or a test) registers, looked up by the type they were registered under.
 */
public class PortalContainer
{
   private static final PortalContainer INSTANCE = new PortalContainer();

   private final Map<Class<?>, Object> components = new ConcurrentHashMap<Class<?>, Object>();

   public static PortalContainer getInstance()
   {
      return INSTANCE;
   }

   public static PortalContainer getCurrentInstance(ServletContext context)
   {
      return INSTANCE;
   }

   public void registerComponentInstance(Class<?> key, Object component)
   {
      components.put(key, component);
   }

   public Object getComponentInstanceOfType(Class<?> type)
   {
      return components.get(type);
   }
}
