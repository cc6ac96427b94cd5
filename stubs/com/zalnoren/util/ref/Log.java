// Stand-in for the util log.
package com.zalnoren.util.ref;

import org.osgi.framework.BundleContext;

public class Log {
  int level = 1;

  public Log(BundleContext bc, boolean flag) {
  }

  public void setLogLevel(int level) {
    this.level = level;
  }

  public void setPrintLevel(int level) {
    setLogLevel(level);
  }

  public void debug(String msg, Throwable t) {
    if (level >= 4) {
      System.out.println(msg);
    }
  }

  public void error(String msg, Throwable t) {
    System.out.println("ERROR " + msg);
  }

  public void close() {
  }
}
