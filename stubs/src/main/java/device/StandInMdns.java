// Stand-in for the recorder (see StandInDevice): its Bonjour advertisement. The app browses for "_gamut._tcp" in
// "local." and reads the TXT record "ID" (network/data/GamutServiceLiveData.kt, via the rx2dnssd stand-in, JmDNS).
package device;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

final class StandInMdns {
    static {
        // JmDNS runs outside Robolectric's sandbox (javax.* stays with the host's class loader), and its
        // slf4j there would take the app's Android logging backend (logback-android), which can't run
        // outside the sandbox. The app's own logging is bound by the time a stand-in starts.
        System.setProperty("slf4j.provider", "org.slf4j.helpers.NOP_FallbackServiceProvider");
    }

    static final String TYPE = "_gamut._tcp.local.";

    private final List<JmDNS> instances = new ArrayList<>();
    private volatile boolean closed;

    /** The IPv4 addresses to advertise on: host itself, or (for a wildcard host) every up interface's, loopback too. */
    static List<InetAddress> addresses(String host) throws IOException {
        List<InetAddress> result = new ArrayList<>();
        InetAddress bound = InetAddress.getByName(host);
        if (!bound.isAnyLocalAddress()) {
            result.add(bound);
            return result;
        }
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp()) {
                continue;
            }
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (a instanceof Inet4Address) {
                    result.add(a);
                }
            }
        }
        return result;
    }

    /** Registers the service on every address, in the background (JmDNS probes for a second or so). */
    void start(String host, String name, int port, String uniqueId, StandInDevice log) {
        Thread t = new Thread(() -> {
            try {
                for (InetAddress address : addresses(host)) {
                    try {
                        JmDNS jmdns = JmDNS.create(address, "spire-" + uniqueId.substring(0, Math.min(8, uniqueId.length())));
                        synchronized (instances) {
                            if (closed) {
                                jmdns.close();
                                return;
                            }
                            instances.add(jmdns);
                        }
                        Map<String, String> txt = new HashMap<>();
                        txt.put("ID", uniqueId);
                        jmdns.registerService(ServiceInfo.create(TYPE, name, port, 0, 0, txt));
                        log.log("mDNS: advertising " + name + " (" + TYPE + ", ID=" + uniqueId + ") on " + address.getHostAddress() + ":" + port);
                    } catch (IOException e) {
                        log.log("mDNS: cannot advertise on " + address + ": " + e);
                    }
                }
            } catch (IOException e) {
                log.log("mDNS: no interfaces: " + e);
            }
        }, "standin-mdns");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Withdraws the service (goodbye packets) and closes JmDNS on every address at once, waiting until each is
     * done (JmDNS bounds its own waits), so a recorder started next on the same ports is not found under this
     * one's ID, nor its goodbye taken for the next one's.
     */
    void stop() {
        List<JmDNS> copy;
        synchronized (instances) {
            closed = true;
            copy = new ArrayList<>(instances);
            instances.clear();
        }
        List<Thread> goodbyes = new ArrayList<>();
        for (JmDNS jmdns : copy) {
            Thread t = new Thread(() -> {
                try {
                    jmdns.unregisterAllServices();
                    jmdns.close();
                } catch (IOException | RuntimeException ignored) {
                }
            }, "standin-mdns-stop");
            t.setDaemon(true);
            t.start();
            goodbyes.add(t);
        }
        try {
            for (Thread t : goodbyes) {
                t.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
