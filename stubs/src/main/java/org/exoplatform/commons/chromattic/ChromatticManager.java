package org.exoplatform.commons.chromattic;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.Credentials;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;
import org.chromattic.spi.jcr.SessionLifeCycle;

/**
 * Stand-in for the portal's Chromattic manager and its JCR: one real in-memory Jackrabbit repository per JVM
 * (repository.xml beside this class), the node types that each manager is given, and the named life cycles.
 */
public class ChromatticManager
{
   private static Repository repository;

   private final Map<String, ChromatticLifeCycle> lifeCycles = new HashMap<String, ChromatticLifeCycle>();

   /**
    * Starts the repository if it is not running yet and registers the node types of each CND class path resource.
    */
   public ChromatticManager(String... nodeTypeResources) throws Exception
   {
      Session session = login();
      try
      {
         for (String resource : nodeTypeResources)
         {
            CndImporter.registerNodeTypes(new InputStreamReader(
                  ChromatticManager.class.getClassLoader().getResourceAsStream(resource), "UTF-8"), session);
         }
      }
      finally
      {
         session.logout();
      }
   }

   public ChromatticLifeCycle addLifeCycle(String name, String domainName, Class<?>... entities)
   {
      ChromatticLifeCycle lifeCycle = new ChromatticLifeCycle(domainName, entities);
      lifeCycles.put(name, lifeCycle);
      return lifeCycle;
   }

   public ChromatticLifeCycle getLifeCycle(String name)
   {
      return lifeCycles.get(name);
   }

   static synchronized Session login() throws RepositoryException
   {
      if (repository == null)
      {
         try
         {
            String home = Files.createTempDirectory("jcr").toString();
            repository = RepositoryImpl.create(RepositoryConfig.create(
                  ChromatticManager.class.getResourceAsStream("repository.xml"), home));
         }
         catch (java.io.IOException e)
         {
            throw new RepositoryException(e);
         }
      }
      return repository.login(new SimpleCredentials("admin", "admin".toCharArray()));
   }

   /**
    * The session life cycle that Chromattic creates by its class name: every session logs in to the repository.
    */
   public static class RepositoryLogin implements SessionLifeCycle
   {
      public Session login() throws RepositoryException
      {
         return ChromatticManager.login();
      }

      public Session login(String workspace) throws RepositoryException
      {
         return ChromatticManager.login();
      }

      public Session login(Credentials credentials, String workspace) throws RepositoryException
      {
         return ChromatticManager.login();
      }

      public Session login(Credentials credentials) throws RepositoryException
      {
         return ChromatticManager.login();
      }

      public void save(Session session) throws RepositoryException
      {
         session.save();
      }

      public void close(Session session)
      {
         session.logout();
      }
   }
}
