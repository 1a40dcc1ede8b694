/*
 * Exposes one string constant naming this package's custom map-receive permission.
 */
package com.pritavik.vipon;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.pritavik.vipon.permission.MAPS_RECEIVE";
  }
}
