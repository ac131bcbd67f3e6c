// Stand-in: the link from the Bluetooth face (BleStandInDevice) to the network face of the same stand-in
// recorder, device.StandInDevice, so that both faces are one device: while one runs in this JVM, its
// identity (unique id, name, machine name, serial, API and app versions) is what the Bluetooth side reports,
// and a Wi-Fi join over Bluetooth puts it on the network.
package device;

final class BleNetworkFace {
    private BleNetworkFace() {}

    private static StandInDevice running() {
        StandInDevice d = StandInDevice.current();
        return d != null && d.isRunning() ? d : null;
    }

    static String uniqueId() { StandInDevice d = running(); return d == null ? null : d.uniqueId(); }

    static String name() { StandInDevice d = running(); return d == null ? null : d.name(); }

    static String machineName() { StandInDevice d = running(); return d == null ? null : d.machineName(); }

    static String serialNumber() { StandInDevice d = running(); return d == null ? null : d.serialNumber(); }

    static String apiVersion() { StandInDevice d = running(); return d == null ? null : d.apiVersion(); }

    /** modusAppVersion, which the network face calls its firmware version. */
    static String appVersion() { StandInDevice d = running(); return d == null ? null : d.firmwareVersion(); }

    static void joinWifi(String ssid) {
        StandInDevice d = StandInDevice.current();
        if (d != null) d.joinWifi(ssid);
    }
}
