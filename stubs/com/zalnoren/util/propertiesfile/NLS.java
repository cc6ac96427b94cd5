// Stand-in for the util formatter.
package com.zalnoren.util.propertiesfile;

import java.text.MessageFormat;

public class NLS {
  public static String fmt(String pattern, Object... args) {
    return MessageFormat.format(pattern, args);
  }
}
