/*
 * Holds the package-specific permission name as a compile-time constant.
 */
package com.talritia.scooby;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.talritia.scooby.google.permission.C2D_MESSAGE";
  }
}
