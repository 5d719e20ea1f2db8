/*
 * Holds the custom push message permission name as a compile-time constant.
 */
package com.teltalia.xxwkt;

public final class Manifest {
  public final static class permission {
    public static final String JPUSH_MESSAGE="com.teltalia.xxwkt.permission.JPUSH_MESSAGE";
  }
}
