/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.android.ignite;

public final  class Manifest {
  public static final class permission {
    public static final String ignite="getui.permission.GetuiService.com.android.ignite";
  }
}
