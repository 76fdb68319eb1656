/*
 * Keeps a name and value fixed at construction.
 */
package org.exoplatform.container.xml;

/**
 * Stand-in for the portal's named value parameter.
 */
public class ValueParam
{
   private final String name;

   private final String value;

   public ValueParam(String name, String value)
   {
      this.name = name;
      this.value = value;
   }

   public String getName()
   {
      return name;
   }

   public String getValue()
   {
      return value;
   }
}
