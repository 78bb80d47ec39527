/*
 * Holds the app-specific permission name used for cloud-to-device messages.
 */
package com.zallalor.journaux;

public final class Manifest {
   public static final class permission {
       public static final String C2D_MESSAGE = "com.zallalor.journaux.permission.C2D_MESSAGE";
   }
}
