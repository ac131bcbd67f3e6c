package servers;

import device.StandInDevice;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The stand-in registration and firmware servers as the host runs them beside the app: both on
 * this machine's loopback, the app pointed at them through the system properties
 * {@link RegistrationServer#URL_PROPERTY} and {@link FirmwareServer#URL_PROPERTY}, which must be set
 * before the app first uses either server.
 */
public final class StandInServers implements Closeable {

    public final RegistrationServer registration;
    public final FirmwareServer firmware;

    private StandInServers(RegistrationServer registration, FirmwareServer firmware) {
        this.registration = registration;
        this.firmware = firmware;
    }

    public static StandInServers start() throws IOException {
        StandInServers s = new StandInServers(RegistrationServer.start(), FirmwareServer.start());
        System.setProperty(RegistrationServer.URL_PROPERTY, s.registration.baseUrl());
        System.setProperty(FirmwareServer.URL_PROPERTY, s.firmware.baseUrl());
        System.out.println("Stand-in servers: registration " + s.registration.baseUrl() + ", firmware " + s.firmware.baseUrl());
        return s;
    }

    /**
     * The maker publishes a firmware for [device]'s machine one patch version newer than the one it
     * runs (same API major), [sizeBytes] of bundle. Returns the published file's name.
     */
    public String publishNewerFirmware(StandInDevice device, boolean mandatory, int sizeBytes) {
        String[] v = device.firmwareVersion().split("\\.");
        String version = v[0] + "." + v[1] + "." + (Integer.parseInt(v[2]) + 1);
        return firmware.publish(device.machineName(), version, mandatory, bundle(version, sizeBytes),
                "Stand-in firmware " + version + ": fixes and improvements.");
    }

    /** A bundle's bytes: a header naming it, then bytes that follow from the version. */
    public static byte[] bundle(String version, int sizeBytes) {
        byte[] bytes = new byte[sizeBytes];
        new Random(version.hashCode()).nextBytes(bytes);
        byte[] header = ("RAUCB stand-in firmware " + version + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(header, 0, bytes, 0, Math.min(header.length, sizeBytes));
        return bytes;
    }

    @Override
    public void close() {
        registration.close();
        firmware.close();
        System.clearProperty(RegistrationServer.URL_PROPERTY);
        System.clearProperty(FirmwareServer.URL_PROPERTY);
    }
}
