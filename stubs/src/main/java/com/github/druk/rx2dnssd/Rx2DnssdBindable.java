// Stand-in for com.github.druk:rx2dnssd (no registry serves it): only the members the app calls.
// Does a real mDNS/DNS-SD look-up by handing on to JmDNS (org.jmdns:jmdns): browse() emits each service
// found or lost (on the phone's Wi-Fi address, or on every IPv4 interface when that is unknown), resolve() adds
// its TXT records, host and port, queryIPRecords() its IPv4 address.
package com.github.druk.rx2dnssd;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

public class Rx2DnssdBindable {
    static {
        // JmDNS runs outside Robolectric's sandbox (javax.* stays with the host's class loader), and its
        // slf4j there would take the app's Android logging backend (logback-android), which can't run
        // outside the sandbox. The app's own logging is bound by the time a stand-in starts.
        System.setProperty("slf4j.provider", "org.slf4j.helpers.NOP_FallbackServiceProvider");
    }

    private static final long RESOLVE_TIMEOUT_MS = 6000L;
    private final Context context;

    public Rx2DnssdBindable(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Browses for services of regType (e.g. "_gamut._tcp") in domain (e.g. "local.") until unsubscribed.
     */
    public Flowable<BonjourService> browse(final String regType, final String domain) {
        return Flowable.create(emitter -> {
            final String type = fullType(regType, domain);
            final WifiManager.MulticastLock lock = acquireMulticastLock();
            // One JmDNS per address it listens on: the phone's Wi-Fi address when known, else every
            // IPv4 address of an interface that is up (loopback included).
            final List<JmDNS> instances = new ArrayList<>();
            IOException failure = null;
            for (InetAddress address : browseAddresses()) {
                try {
                    instances.add(JmDNS.create(address, null));
                } catch (IOException e) {
                    failure = e;
                }
            }
            if (instances.isEmpty()) {
                releaseLock(lock);
                emitter.tryOnError(failure != null ? failure : new IOException("No network interface to browse on"));
                return;
            }
            final List<ServiceListener> listeners = new ArrayList<>();
            for (final JmDNS jmdns : instances) {
                ServiceListener listener = new ServiceListener() {
                    @Override
                    public void serviceAdded(ServiceEvent event) {
                        emitter.onNext(new BonjourService(event.getName(), regType, domain, false, null, null, 0, null, jmdns, event.getInfo()));
                    }

                    @Override
                    public void serviceRemoved(ServiceEvent event) {
                        emitter.onNext(new BonjourService(event.getName(), regType, domain, true, null, null, 0, null, jmdns, event.getInfo()));
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                        // resolve() asks for the service info itself.
                    }
                };
                listeners.add(listener);
            }
            emitter.setCancellable(() -> {
                for (int i = 0; i < instances.size(); i++) {
                    JmDNS jmdns = instances.get(i);
                    jmdns.removeServiceListener(type, listeners.get(i));
                    try {
                        jmdns.close();
                    } catch (IOException ignored) {
                    }
                }
                releaseLock(lock);
            });
            for (int i = 0; i < instances.size(); i++) {
                instances.get(i).addServiceListener(type, listeners.get(i));
            }
        }, BackpressureStrategy.BUFFER);
    }

    /** Resolves each found service (TXT records, host, port); lost services pass unchanged, unresolvable ones are dropped. */
    public FlowableTransformer<BonjourService, BonjourService> resolve() {
        return upstream -> upstream.flatMapMaybe(service -> {
            if (service.isLost() || service.jmdns == null) return Maybe.just(service);
            return Maybe.<BonjourService>fromCallable(() -> {
                // A DNS-SD resolve answers with the TXT record; JmDNS may hand the service over before its TXT
                // record has come, so it is asked again until the record is there.
                long deadline = System.currentTimeMillis() + RESOLVE_TIMEOUT_MS;
                ServiceInfo info;
                while ((info = service.jmdns.getServiceInfo(fullType(service.getRegType(), service.getDomain()),
                        service.getServiceName(), Math.max(1, deadline - System.currentTimeMillis()))) != null
                        && !info.getPropertyNames().hasMoreElements() && System.currentTimeMillis() < deadline) {
                    Thread.sleep(50);
                }
                if (info == null) return null;
                Map<String, String> txt = new HashMap<>();
                Enumeration<String> names = info.getPropertyNames();
                while (names.hasMoreElements()) {
                    String name = names.nextElement();
                    String value = info.getPropertyString(name);
                    txt.put(name, value == null ? "" : value);
                }
                return new BonjourService(service.getServiceName(), service.getRegType(), service.getDomain(), false, txt,
                        info.getServer(), info.getPort(), null, service.jmdns, info);
            }).subscribeOn(Schedulers.io());
        });
    }

    /** Adds the IPv4 address of each resolved service. */
    public FlowableTransformer<BonjourService, BonjourService> queryIPRecords() {
        return upstream -> upstream.map(service -> {
            if (service.isLost() || service.info == null) return service;
            Inet4Address[] addresses = service.info.getInet4Addresses();
            Inet4Address address = addresses != null && addresses.length > 0 ? addresses[0] : null;
            return new BonjourService(service.getServiceName(), service.getRegType(), service.getDomain(), false,
                    service.getTxtRecords(), service.getHostname(), service.getPort(), address, service.jmdns, service.info);
        });
    }

    private static String fullType(String regType, String domain) {
        String type = regType.endsWith(".") ? regType : regType + ".";
        String d = domain == null || domain.isEmpty() ? "local." : domain;
        if (!d.endsWith(".")) d = d + ".";
        return type + d;
    }

    private WifiManager wifiManager() {
        Object service = context.getSystemService(Context.WIFI_SERVICE);
        return service instanceof WifiManager ? (WifiManager) service : null;
    }

    // Multicast packets reach the app only while a multicast lock is held.
    private WifiManager.MulticastLock acquireMulticastLock() {
        try {
            WifiManager wifi = wifiManager();
            if (wifi == null) return null;
            WifiManager.MulticastLock lock = wifi.createMulticastLock("rx2dnssd");
            lock.setReferenceCounted(false);
            lock.acquire();
            return lock;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void releaseLock(WifiManager.MulticastLock lock) {
        try {
            if (lock != null && lock.isHeld()) lock.release();
        } catch (RuntimeException ignored) {
        }
    }

    // The phone's address on its Wi-Fi network if it has one, else the IPv4 addresses of all interfaces that are up.
    private List<InetAddress> browseAddresses() {
        List<InetAddress> addresses = new ArrayList<>();
        InetAddress wifiAddress = localWifiAddress();
        if (wifiAddress != null) {
            addresses.add(wifiAddress);
            return addresses;
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) addresses.add(address);
                }
            }
        } catch (Exception ignored) {
        }
        if (addresses.isEmpty()) addresses.add(InetAddress.getLoopbackAddress());
        return addresses;
    }

    @SuppressWarnings("deprecation")
    private InetAddress localWifiAddress() {
        try {
            WifiManager wifi = wifiManager();
            if (wifi == null || wifi.getConnectionInfo() == null) return null;
            int ip = wifi.getConnectionInfo().getIpAddress();
            if (ip == 0) return null;
            byte[] bytes = {(byte) (ip & 0xff), (byte) (ip >> 8 & 0xff), (byte) (ip >> 16 & 0xff), (byte) (ip >> 24 & 0xff)};
            return InetAddress.getByAddress(bytes);
        } catch (Exception e) {
            return null;
        }
    }
}
