package com.alsanix.android;

// A manifest class for the manifest permissions.
public final class Manifest {
  /**
   * Holds the app's custom permission names; MAPS_RECEIVE controls which apps may receive map
   * messages.
   */
  public static final class permission {
    // The custom permission to control who can receive your map messages.
    public static final String MAPS_RECEIVE = "com.alsanix.android.app351.permission.MAPS_RECEIVE";
  }
}
