/*
 * Runs the activator in a Felix framework from Core, whose handler queues each mbs/mbsaevents/
 * event topic, and drives messages through the shared Comms. The tests check the topics built,
 * that every response id gets completed, and that stopping releases the binding.
 */
package com.zalnoren.mbs.impl.mbsaevents;

import static org.junit.Assert.*;

import com.zalnoren.mbsa.comms.*;
import com.zalnoren.mbsa.core.Core;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.felix.framework.Felix;
import org.junit.*;
import org.osgi.framework.*;

public class MBSAEventsActivatorTest {
  Core core = new Core();
  Comms comms = (Comms) core.getInstance("com.zalnoren.mbsa.comms");
  LinkedBlockingQueue<String> topics = new LinkedBlockingQueue<>();
  MBSAEventsActivator activator = new MBSAEventsActivator();
  Felix felix;
  BundleContext bc;

  @Before
  public void launch() throws Exception {
    felix = core.launch(e -> topics.add(e.getTopic()));
    bc = felix.getBundleContext();
    activator.start(bc);
  }

  @After
  public void shutdown() throws Exception {
    felix.stop();
    felix.waitForStop(0);
  }

  /**
   * take() blocks until an event arrives, so the timeout turns a missing event into a failure.
   */
  @Test(timeout = 9000)
  public void postsEventsAndCompletesEveryMessage() throws Exception {
    comms.send(1, new CommsMessage(5, "abc".getBytes()));
    comms.send(2, new CommsMessage(7, new byte[0]));
    assertEquals("mbs/mbsaevents/5/abc", topics.take());
    // An empty buffer is expected to add no segment after the message number.
    assertEquals("mbs/mbsaevents/7", topics.take());
    comms.send(3, new CommsMessage(6, "a b".getBytes()));
    bc.getBundle(1).stop(); // EventAdmin
    comms.send(4, new CommsMessage(9, null));
    for (int id = 1; id <= 4; id++) {
      // Comms.complete returns 1 for an id that is no longer pending, so a nonzero result means
      // the activator already completed it.
      assertNotEquals(0, comms.complete(id, null));
    }
  }

  @Test
  public void restartBindsAnewAndSecondStartFails() throws Exception {
    activator.stop(bc);
    activator.start(bc);
    // Comms.bind refuses a second listener while the first one is still bound.
    assertThrows(BundleException.class, () -> new MBSAEventsActivator().start(bc));
  }
}
