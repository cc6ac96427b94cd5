// Stand-in for the MBSA agent.
package com.zalnoren.mbsa.comms;

import com.zalnoren.mbsa.core.Base;
import com.zalnoren.mbsa.targetmanager.TargetID;

import java.util.HashSet;

public class Comms extends Base {
  CommsListener listener;
  HashSet<Integer> pending = new HashSet<>();

  public int bind(String module, CommsListener listener) {
    if (this.listener != null) {
      return 1;
    }
    this.listener = listener;
    return 0;
  }

  public void send(int responseId, CommsMessage msg) {
    pending.add(responseId);
    listener.process(new TargetID(), msg, responseId);
  }

  public int complete(int responseId, CommsMessage msg) {
    if (!pending.remove(responseId)) {
      return 1;
    }
    System.out.println("Completed " + responseId);
    return 0;
  }

  public void dispose() {
    listener = null;
  }
}
