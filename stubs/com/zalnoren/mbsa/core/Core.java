// Stand-in for the MBSA core: runs Felix, sends the agent's messages.
package com.zalnoren.mbsa.core;

import com.zalnoren.mbsa.comms.*;

import java.util.*;

import org.apache.felix.framework.Felix;
import org.osgi.service.event.*;

public class Core {
  Comms comms = new Comms();

  public Object getInstance(String name) {
    return "com.zalnoren.mbsa.comms".equals(name) ? comms : null;
  }

  public Felix launch(EventHandler handler) throws Exception {
    Map<String, String> config = new HashMap<>();
    config.put("org.osgi.framework.storage.clean", "onFirstInit");
    config.put("felix.resolver.parallelism", "1");
    config.put("org.osgi.framework.system.packages.extra", "com.zalnoren.mbsa.comms,"
        + "com.zalnoren.mbsa.core,com.zalnoren.mbsa.targetmanager,com.zalnoren.util.propertiesfile,"
        + "com.zalnoren.util.ref,org.osgi.service.event;version=1.4");
    Felix felix = new Felix(config);
    felix.start();
    felix.getBundleContext().installBundle(
        "" + EventAdmin.class.getProtectionDomain().getCodeSource().getLocation()).start();
    felix.getBundleContext().registerService(Core.class, this, null);
    felix.getBundleContext().registerService(EventHandler.class, handler,
        new Hashtable<>(Collections.singletonMap("event.topics", "mbs/mbsaevents/*")));
    return felix;
  }

  public static void main(String[] args) throws Exception {
    Core core = new Core();
    Felix felix = core.launch(e -> System.out.println("Event " + e.getTopic()));
    felix.getBundleContext().installBundle("file:" + args[0]).start();
    Scanner in = new Scanner(System.in);
    for (int responseId = 1; in.hasNextLine(); responseId++) {
      try {
        String[] parts = in.nextLine().split(" ", 2);
        core.comms.send(responseId, new CommsMessage(Integer.parseInt(parts[0]),
            parts.length > 1 ? parts[1].getBytes() : null));
      } catch (Exception e) {
        System.out.println(e);
      }
    }
    felix.stop();
    felix.waitForStop(0);
  }
}
