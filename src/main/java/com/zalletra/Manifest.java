/*
 * Holds the custom permission name strings declared for the application package, as constants.
 */
package com.zalletra;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.xtourmaker.myfriends.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.xtourmaker.myfriends.permission.MAPS_RECEIVE";
  }
}
