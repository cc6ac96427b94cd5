/*
 * Forwards messages from the Comms transport to OSGi EventAdmin as events. start tracks
 * EventAdmin, sets logging from system properties, gets Comms through the Core service and binds
 * this listener under the module ID. process turns each message into a topic, posts it, then
 * completes the request. stop releases the tracker, log and Comms.
 */
package com.zalnoren.mbs.impl.mbsaevents;

import com.zalnoren.mbsa.comms.Comms;
import com.zalnoren.mbsa.comms.CommsListener;
import com.zalnoren.mbsa.comms.CommsMessage;
import com.zalnoren.mbsa.core.Base;
import com.zalnoren.mbsa.core.Core;
import com.zalnoren.mbsa.targetmanager.TargetID;
import com.zalnoren.util.propertiesfile.NLS;
import com.zalnoren.util.ref.Log;

import java.util.Dictionary;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.util.tracker.ServiceTracker;

public class MBSAEventsActivator implements BundleActivator, CommsListener {
  static final String ID_MODULE_MBSAEVENTS = "com.zalnoren.mbs.mbsaevents";  

  static final String TOPIC_PREFIX = "mbs/mbsaevents/";

  /**
   * One shared empty message is sent as the reply for every completed request.
   */
  static final CommsMessage COMPLETE_MSG = new CommsMessage(); // Empty

  Comms comms = null;
  ServiceTracker eventAdminTracker; 

  // Logging
  Log log;

  // Debug
  boolean debug = false;

  public void start(BundleContext bc) throws Exception {
    eventAdminTracker = new ServiceTracker(bc, EventAdmin.class.getName(), null);
    eventAdminTracker.open();

    log = new Log(bc, false);
    if (Boolean.getBoolean("mbs.mbsaevents.console")) {
      log.setPrintLevel(4);
    }
    // Assigns debug from the property, and raises the log level only when it is true.
    if (debug = Boolean.getBoolean("mbs.mbsaevents.debug")) {
      log.setLogLevel(4);
    }

    // ok becomes true only after every step succeeds, so the finally block undoes the setup only
    // on failure while the exception still propagates.
    boolean ok = false;
    try {
      ServiceReference ref = bc.getServiceReference(Core.class.getName());
      if (ref == null) {
        throw new BundleException("No Comms Core Service!");
      }
      Core core = (Core) bc.getService(ref);
      if (core == null) {
        throw new BundleException("No Comms Core Service!");
      }     
      comms = (Comms) core.getInstance("com.zalnoren.mbsa.comms");
      if (comms == null) {
        throw new BundleException("Can't get Comms instance!");
      }
      // Any nonzero result from bind is treated as a failure.
      int res = comms.bind(ID_MODULE_MBSAEVENTS, this);
      if (res != 0) {
        throw new BundleException(NLS.fmt("Comms Bind Error: {0}", Integer.toString(res)));
      }
      ok = true;
    } finally {
      if (!ok) {
        eventAdminTracker.close();
        log.close();
        if (comms != null) {
          ((Base)comms).dispose();
        }
      }
    }
  }

  public void stop(BundleContext bc) throws Exception {
    eventAdminTracker.close();
    log.close();
    ((Base)comms).dispose();
  }

  public void process(TargetID target, CommsMessage msg, int responseId) {
    if (debug) {
      log.debug(NLS.fmt("[MBSA Events] Received event {0}, data: {1}",
          Integer.toString(msg.getMessageInt()),
          msg.getDataBuffer()), null);
    }
    EventAdmin eventAdmin = (EventAdmin)eventAdminTracker.getService();
    if (eventAdmin == null) {
      log.error("Can't send MBSA event to EventAdmin: No EventAdmin Service!", null);
    } else {
      // For message int 7 with data "abc" the topic is "mbs/mbsaevents/7/abc"; with null or empty
      // data it is "mbs/mbsaevents/7". The bytes are decoded with the platform default charset.
      StringBuffer topic = new StringBuffer(TOPIC_PREFIX);
      topic.append(msg.getMessageInt());
      byte[] data = msg.getDataBuffer();
      if ((data != null) && (data.length > 0)) {
        topic.append('/').append(new String(data));
      }
      if (debug) {
        log.debug(NLS.fmt("[MBSA Events] Posting event {0}", topic), null);
      }
      try {
        // The Event constructor rejects malformed topics with IllegalArgumentException, which is
        // logged so completion below still runs.
        eventAdmin.postEvent(new Event(topic.toString(), (Dictionary)null));
      } catch (IllegalArgumentException e) {
        log.error(e.getMessage(), e);
      }
    }
    // Runs even when no EventAdmin was found or posting failed.
    int res = comms.complete(responseId, COMPLETE_MSG);
    if (res != 0) {
      log.error(NLS.fmt("Error completing comms event: {0}", Integer.toString(res)), null);
    }
  }
}
