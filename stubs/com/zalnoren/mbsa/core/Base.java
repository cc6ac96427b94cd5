// Stand-in for the MBSA base class.
package com.zalnoren.mbsa.core;

public class Base {
  public void dispose() {
  }
}
