/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.welvalia.legendheroes.tw;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.garvitia.android.DH.permission.C2D_MESSAGE";
  }
}
