// Stand-in for com.github.druk:rx2dnssd (no registry serves it): only the members the app calls.
// A discovered (and, after resolve()/queryIPRecords(), resolved) DNS-SD service, found with JmDNS.
package com.github.druk.rx2dnssd;

import java.net.Inet4Address;
import java.util.Collections;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class BonjourService {
    private final String serviceName;
    private final String regType;
    private final String domain;
    private final boolean lost;
    private final Map<String, String> txtRecords;
    private final String hostname;
    private final int port;
    private final Inet4Address inet4Address;
    // The JmDNS instance that found the service and what it resolved to, for the later steps.
    final JmDNS jmdns;
    final ServiceInfo info;

    BonjourService(String serviceName, String regType, String domain, boolean lost, Map<String, String> txtRecords,
                   String hostname, int port, Inet4Address inet4Address, JmDNS jmdns, ServiceInfo info) {
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
        this.lost = lost;
        this.txtRecords = txtRecords == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(txtRecords);
        this.hostname = hostname;
        this.port = port;
        this.inet4Address = inet4Address;
        this.jmdns = jmdns;
        this.info = info;
    }

    public String getServiceName() { return serviceName; }
    public String getRegType() { return regType; }
    public String getDomain() { return domain; }
    public boolean isLost() { return lost; }
    public Map<String, String> getTxtRecords() { return txtRecords; }
    public String getHostname() { return hostname; }
    public int getPort() { return port; }
    /** Null until queryIPRecords() found an IPv4 address. */
    public Inet4Address getInet4Address() { return inet4Address; }

    @Override
    public String toString() {
        return "BonjourService{name=" + serviceName + ", regType=" + regType + ", domain=" + domain + ", lost=" + lost
                + ", host=" + hostname + ", port=" + port + ", inet4Address=" + inet4Address + ", txt=" + txtRecords + "}";
    }
}
