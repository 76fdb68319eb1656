package org.exoplatform.management.annotations;

/**
 * Stand-in for the portal's impact of a managed operation.
 */
public enum ImpactType
{
   WRITE
}
