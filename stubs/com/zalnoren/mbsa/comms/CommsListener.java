// Stand-in for the MBSA Comms listener.
package com.zalnoren.mbsa.comms;

import com.zalnoren.mbsa.targetmanager.TargetID;

public interface CommsListener {
  void process(TargetID target, CommsMessage msg, int responseId);
}
