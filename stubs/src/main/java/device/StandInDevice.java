// Stand-in for the recorder (the Spire / "gamut" hardware the app drives over the network), since no device can be
// had here. It speaks hooklib.Wire (our framing; the hooklib.Shadow* natives are the app's end) on three ports:
// commands (header + JSON body -> error code + JSON reply), events (topic + payload, device to app) and data (the
// word exchange of the app's remote/GetFileTask.kt and SendFileTask.kt). It keeps its own state (transport,
// playhead, projects on disk, battery, storage, inputs, ...) and computes every reply and event from it, and it
// advertises itself over mDNS (_gamut._tcp, TXT "ID"). Run it in the test JVM (new StandInDevice(options).start())
// or as its own process (main).
package device;

import hooklib.Wire;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandInDevice {

    /** Native error codes (what remote/RemoteErrorMapper.kt maps). */
    public static final int OK = 0;
    public static final int ERR_INVALID = 10;        // bad body, unknown project/file, wrong state (-> task 2)
    public static final int ERR_API_MISMATCH = 13;   // handshake from another remote API major (-> task 8)
    public static final int ERR_UNSUPPORTED = 5;     // unknown header (-> task 15)
    public static final int ERR_NO_SPACE = 15;       // not enough storage (-> task 7)

    public static final int DEFAULT_DATA_PORT = 44325;

    public static final class Options {
        public String host = "0.0.0.0";
        public int commandPort = Wire.COMMAND_PORT;
        public int eventPort = Wire.EVENT_PORT;
        public int dataPort = DEFAULT_DATA_PORT;
        /** The device's disk; null: a new temporary folder. */
        public File dir;
        public String name = "Spire Stand-in";
        /** null: a random one. */
        public String uniqueId;
        /** null: derived from the unique id. */
        public String serialNumber;
        /** What /firmware/getModusMachineName returns (MachineNameParser: family-rN). */
        public String machineName = "gamut-r1";
        /** modusAppVersion (major.minor.patch, also the old /firmware/getVersion reply). */
        public String firmwareVersion = "24.8.0";
        /** The device's remote API version; a handshake with another major gets error 13. */
        public String apiVersion = "24.8";
        /** Answer the handshake's public key with the device's own ("encryption" in the reply). */
        public boolean encryption = false;
        /** /pairing/isPhysicalVerificationNeeded says true until the client completes it. */
        public boolean requirePhysicalVerification = false;
        public boolean mdns = true;
        /** On the network as soon as started (else only after joinWifi). */
        public boolean onNetworkAtStart = true;
        public int batteryLevel = 80;
        public boolean charging = false;
        /** Automatic power-down at start (the app turns it on or off with /power/setAutomaticPowerDownEnabled). */
        public boolean automaticPowerDown = false;
        public long storageAvailable = 8L * 1024 * 1024 * 1024;
        /** How often /hardware/batteryStatus and /hardware/status go out. */
        public long statusPeriodMs = 3000;
        /** Projects the device holds when started (names; each gets one take). */
        public List<String> projects = new ArrayList<>();
        /** Print the log to stdout. */
        public boolean verbose = false;
        /** Peak level (linear, 0..1) of the sound reaching each input before its gain; 0: silence. */
        public float inputLevel = 0.25f;
    }

    private static volatile StandInDevice current;

    private final Options options;
    private final String uniqueId;
    private final String serialNumber;
    private final StandInProjects disk;
    private final ArrayDeque<String> logLines = new ArrayDeque<>();
    private final List<String> receivedHeaders = new CopyOnWriteArrayList<>();
    private final List<EventLink> eventLinks = new CopyOnWriteArrayList<>();
    private final Set<Closeable> openSockets = new HashSet<>();
    private final KeyPair deviceKeys;

    private ServerSocket commandServer;
    private ServerSocket eventServer;
    private ServerSocket dataServer;
    private ScheduledExecutorService scheduler;
    private StandInMdns mdns;
    private volatile boolean running;

    // State (guarded by this).
    private String firmwareVersion;
    private String joinedSsid;
    private String transportState = "stopped";
    private double playheadBase;
    private long playStartedAt;
    private double recordStartedAt;
    private Double loopStart;
    private Double loopEnd;
    private String currentProject;
    private String editingMode = "none";
    /** The tracks selected for trim and duplicate (set by /currentProject/setTrackSelection). */
    private JSONArray trackSelection = new JSONArray();
    private String audioEngineMode = "normal";
    private int batteryLevel;
    private boolean charging;
    private long storageAvailable;
    private boolean headphonesPluggedIn;
    private boolean automaticPowerDown;
    private boolean soundcheckActive;
    private int soundcheckInput;
    private float metronomeVolume = 0.5f;
    private boolean metronomePreviewOn;
    private float playbackVolume = 1f;
    // The current project's metadata before each undoable edit, and after each undone one.
    private final ArrayDeque<String> undoSteps = new ArrayDeque<>();
    private final ArrayDeque<String> redoSteps = new ArrayDeque<>();
    private final Map<Integer, Integer> armed = new TreeMap<>();           // input channel -> track
    private final Map<Integer, Float> inputGains = new TreeMap<>();
    private final Map<Integer, Boolean> monitoring = new TreeMap<>();
    private final Map<Integer, String> instruments = new TreeMap<>();
    public final StandInEffects effects = new StandInEffects();                   // effect chains, master assistant
    private final Map<String, Object> features = new LinkedHashMap<>();
    private final Set<String> verifiedClients = new HashSet<>();
    private String lastClientUniqueId;
    private String appPublicKey;
    private String pendingFirmware;
    /** The version installed by /firmware/update, reported once its results are acknowledged. */
    private String installedFirmware;
    private ScheduledFuture<?> bounce;

    public StandInDevice(Options options) {
        this.options = options == null ? new Options() : options;
        this.uniqueId = this.options.uniqueId != null ? this.options.uniqueId : UUID.randomUUID().toString().toUpperCase(Locale.US);
        this.serialNumber = this.options.serialNumber != null ? this.options.serialNumber
                : "SP" + uniqueId.replace("-", "").substring(0, 10).toUpperCase(Locale.US);
        File dir = this.options.dir;
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("standin-device").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        this.disk = new StandInProjects(dir);
        for (String name : this.options.projects) {
            try {
                disk.addTake(disk.create(name), 2.0, 440);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        this.firmwareVersion = this.options.firmwareVersion;
        this.batteryLevel = this.options.batteryLevel;
        this.charging = this.options.charging;
        this.automaticPowerDown = this.options.automaticPowerDown;
        this.storageAvailable = this.options.storageAvailable;
        features.put("pink_noise_match_eq_enabled", false);
        KeyPair keys = null;
        try {
            keys = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        } catch (Exception ignored) {
        }
        this.deviceKeys = keys;
    }

    /** The device running in this JVM, or null. */
    public static StandInDevice current() {
        return current;
    }

    // ---------------------------------------------------------------- lifecycle

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        InetAddress bind = InetAddress.getByName(options.host);
        commandServer = listen(bind, options.commandPort);
        eventServer = listen(bind, options.eventPort);
        dataServer = listen(bind, options.dataPort);
        running = true;
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-events");
            t.setDaemon(true);
            return t;
        });
        acceptLoop(commandServer, "command", this::serveCommands);
        acceptLoop(eventServer, "event", this::serveEvents);
        acceptLoop(dataServer, "data", this::serveData);
        scheduler.scheduleAtFixedRate(this::publishHardwareStatus, options.statusPeriodMs, options.statusPeriodMs, TimeUnit.MILLISECONDS);
        scheduler.scheduleAtFixedRate(() -> {
            // While the transport moves, the playhead alone: a state update carries what changed.
            JSONObject playheadUpdate = null;
            synchronized (StandInDevice.this) {
                if (!"stopped".equals(transportState)) {
                    try {
                        playheadUpdate = new JSONObject().put("playhead_seconds", playhead());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (playheadUpdate != null) {
                publish("/stateUpdate", playheadUpdate.toString());
            }
        }, 500, 500, TimeUnit.MILLISECONDS);
        scheduler.scheduleAtFixedRate(this::publishInputMeters, 50, 50, TimeUnit.MILLISECONDS);
        current = this;
        log("started " + options.name + " id " + uniqueId + " on " + options.host + " ports " + commandPort() + "/"
                + eventPort() + "/" + dataPort() + ", disk " + disk.root);
        if (options.onNetworkAtStart) {
            goOnNetwork();
        }
    }

    /** Set while the device restarts after an update; stop() clears it, so it stays off. */
    private volatile boolean restartPending;

    /** The restart after an installed update: every link drops, and the device is back on its network a moment later. */
    private void restart() {
        try {
            Thread.sleep(200);
            shutDown();
            Thread.sleep(1000);
            synchronized (this) {
                if (!restartPending) {
                    return;
                }
                restartPending = false;
                start();
                if (joinedSsid != null) {
                    goOnNetwork();
                }
            }
        } catch (Exception e) {
            log("restart failed: " + e);
        }
    }

    /** Closes every socket: the app sees silence and a broken link. */
    public void stop() {
        restartPending = false;
        shutDown();
    }

    private void shutDown() {
        List<Closeable> toClose = new ArrayList<>();
        StandInMdns advertisement;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            toClose.add(commandServer);
            toClose.add(eventServer);
            toClose.add(dataServer);
            synchronized (openSockets) {
                toClose.addAll(openSockets);
                openSockets.clear();
            }
            advertisement = mdns;
            mdns = null;
            scheduler.shutdownNow();
        }
        if (advertisement != null) {
            advertisement.stop();
        }
        for (Closeable c : toClose) {
            closeQuietly(c);
        }
        eventLinks.clear();
        if (current == this) {
            current = null;
        }
        log("stopped");
    }

    public boolean isRunning() {
        return running;
    }

    /** Called by the Bluetooth stand-in when the app puts the device on a Wi-Fi network. */
    public void joinWifi(String ssid) {
        synchronized (this) {
            joinedSsid = ssid;
        }
        log("joined Wi-Fi " + ssid);
        goOnNetwork();
    }

    public synchronized String joinedSsid() {
        return joinedSsid;
    }

    private synchronized void goOnNetwork() {
        if (!running || !options.mdns || mdns != null) {
            return;
        }
        mdns = new StandInMdns();
        mdns.start(options.host, options.name, commandPort(), uniqueId, this);
    }

    // ---------------------------------------------------------------- accessors for tests

    public String uniqueId() { return uniqueId; }
    public String name() { return options.name; }
    public String serialNumber() { return serialNumber; }
    public String machineName() { return options.machineName; }
    public String apiVersion() { return options.apiVersion; }
    public synchronized String firmwareVersion() { return firmwareVersion; }
    public File dir() { return disk.root; }
    public String host() { return options.host; }
    public int commandPort() { return commandServer != null ? commandServer.getLocalPort() : options.commandPort; }
    public int eventPort() { return eventServer != null ? eventServer.getLocalPort() : options.eventPort; }
    public int dataPort() { return dataServer != null ? dataServer.getLocalPort() : options.dataPort; }
    public synchronized String transportState() { return transportState; }
    public synchronized double playheadSeconds() { return playhead(); }
    public synchronized String currentProject() { return currentProject; }
    public synchronized int batteryLevel() { return batteryLevel; }
    public synchronized boolean automaticPowerDownEnabled() { return automaticPowerDown; }
    public synchronized long storageAvailable() { return storageAvailable; }
    public synchronized String lastClientUniqueId() { return lastClientUniqueId; }
    /** The public key the app sent in its handshake. */
    public synchronized String appPublicKey() { return appPublicKey; }
    /** The device's public key (Base64 of the X.509 encoding of an X25519 key), null without one. */
    public String devicePublicKey() {
        return deviceKeys == null ? null : Base64.getEncoder().encodeToString(deviceKeys.getPublic().getEncoded());
    }
    /** Every header received on the command port, in order. */
    public List<String> receivedHeaders() { return new ArrayList<>(receivedHeaders); }
    public List<String> projectIds() { return disk.ids(); }
    /** A project's metadata as JSON text, or null. */
    public String projectMetadata(String id) {
        JSONObject m = disk.metadata(id);
        return m == null ? null : m.toString();
    }
    /** Number of app links on the event port. */
    public int subscriberCount() { return eventLinks.size(); }

    public void setBatteryLevel(int level) {
        synchronized (this) {
            batteryLevel = Math.max(0, Math.min(100, level));
        }
        publishHardwareStatus();
        publishState();
    }

    public void setCharging(boolean on) {
        synchronized (this) {
            charging = on;
        }
        publishHardwareStatus();
        publishState();
    }

    public void setStorageAvailable(long bytes) {
        synchronized (this) {
            storageAvailable = Math.max(0, bytes);
        }
        publishHardwareStatus();
    }

    public void setHeadphonesPluggedIn(boolean on) {
        synchronized (this) {
            headphonesPluggedIn = on;
        }
        publishState();
    }

    /** Writes a file on the device's disk (path under its folder, e.g. "projects/<id>/take.wav" or "take.wav"). */
    public File putFile(String path, byte[] bytes) throws IOException {
        File f = disk.underRoot(path);
        if (f == null) {
            throw new IOException("Path outside the device's folder: " + path);
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** A file on the device's disk (same lookup as GETFILE), or null. */
    public byte[] readFile(String path) throws IOException {
        File f;
        synchronized (this) {
            f = disk.resolve(path, currentProject);
        }
        return f == null ? null : Files.readAllBytes(f.toPath());
    }

    /** Creates a project (as the device's own UI would) and returns its id. */
    public String createProject(String name) throws IOException {
        return createProject(name, 0);
    }

    /** Creates a project holding one take (a tone) takeSeconds long (none for 0), as the device's own UI would; returns its id. */
    public String createProject(String name, double takeSeconds) throws IOException {
        String id;
        synchronized (this) {
            id = disk.create(name);
            if (takeSeconds > 0) {
                disk.addTake(id, takeSeconds, 440);
            }
        }
        publish("/project/updated", id);
        return id;
    }

    /**
     * A take recorded on the device by its own buttons into project id (a new track holding it); tells the app
     * (/project/updated). Returns the take's file name.
     */
    public String recordTakeOnDevice(String id, double seconds) throws IOException {
        String file;
        synchronized (this) {
            file = disk.addTake(id, seconds, 330);
        }
        publish("/project/updated", id);
        if (id.equals(currentProject())) {
            publishState();
        }
        publishRecordingEvent(id, 1, seconds);
        return file;
    }

    /** The recorder's own analytics event for a take (/analytics/events: name, properties). */
    private void publishRecordingEvent(String id, int tracks, double seconds) {
        try {
            publish("/analytics/events", new JSONObject().put("name", "Hardware recording finished").put("properties",
                new JSONObject().put("Project ID", id).put("Tracks recorded", tracks).put("Duration", seconds)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The hardware's own stop button while recording: stops and tells the app. */
    public void pressStopOnHardware() {
        synchronized (this) {
            stopTransport(false);
        }
        publishState();
        publish("/ui/recordingStoppedOnHardware", (String) null);
    }

    /** The user confirms the pairing on the device. */
    public void confirmPhysicalVerification() {
        synchronized (this) {
            if (lastClientUniqueId != null) {
                verifiedClients.add(lastClientUniqueId);
            }
        }
        publish("/pairing/physicalVerify", (String) null);
    }

    /**
     * The input meters: every armed or monitored input reports the level of what reaches it
     * (Options.inputLevel, swelling and fading over a second) after its input gain (dB); at 1 or
     * above it clips.
     */
    private void publishInputMeters() {
        Map<Integer, Float> levels = new TreeMap<>();
        synchronized (this) {
            // The meter levels are synthesized, not measured. Each level is Options.inputLevel
            // times a swell that runs between 0.6 and 1 once per second, scaled by the input gain
            // in dB. For example, 0.25 at the swell's peak with +6 dB gives about 0.5. A real
            // recorder meters the signal its inputs actually receive.
            double swell = 0.6 + 0.4 * Math.abs(Math.sin(System.currentTimeMillis() / 1000.0 * Math.PI));
            for (int channel = 0; channel < 3; channel++) {
                if (armed.containsKey(channel) || Boolean.TRUE.equals(monitoring.get(channel))) {
                    float gainDb = inputGains.getOrDefault(channel, 0f);
                    levels.put(channel, (float) (options.inputLevel * swell * Math.pow(10, gainDb / 20.0)));
                }
            }
        }
        for (Map.Entry<Integer, Float> e : levels.entrySet()) {
            publishInputMeterLevel(Math.min(1f, e.getValue()), e.getKey(), 0, e.getValue() >= 1f);
        }
    }

    /** An input meter reading, as the event port's INPUT_METER_TOPIC. */
    public void publishInputMeterLevel(float level, int inputId, int channelId, boolean clipped) {
        try {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeFloat(level);
            out.writeInt(inputId);
            out.writeInt(channelId);
            out.writeBoolean(clipped);
            publish(Wire.INPUT_METER_TOPIC, b.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends any event (topic and body text, null for none) to the app. */
    public void publish(String topic, String body) {
        publish(topic, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- state

    private double playhead() {
        double p = playheadBase;
        if (!"stopped".equals(transportState)) {
            p += (System.currentTimeMillis() - playStartedAt) / 1000.0;
            if ("playing".equals(transportState) && loopStart != null && loopEnd != null && loopEnd > loopStart && p > loopEnd) {
                p = loopStart + (p - loopStart) % (loopEnd - loopStart);
            }
        }
        return p;
    }

    private String chargeStatus() {
        if (charging) {
            return batteryLevel >= 100 ? "plugged_in_fully_charged" : "plugged_in_charging";
        }
        return batteryLevel > 60 ? "battery_high_charge" : batteryLevel > 20 ? "battery_medium_charge" : "battery_low_charge";
    }

    /** The /stateUpdate body (remote/data/StateUpdateResponseJsonAdapter.kt keys). */
    synchronized JSONObject stateJson() {
        try {
            JSONObject s = new JSONObject();
            JSONArray armedTracks = new JSONArray();
            for (Map.Entry<Integer, Integer> e : armed.entrySet()) {
                armedTracks.put(new JSONObject().put("input_channel", e.getKey()).put("track", e.getValue()));
            }
            s.put("armed_tracks", armedTracks);
            s.put("automatic_power_down_enabled", automaticPowerDown);
            s.put("available_inputs", new JSONArray()
                    .put(new JSONObject().put("id", "internal_mic").put("name", "Internal Mic").put("input_channel", 0))
                    .put(new JSONObject().put("id", "xlr_1").put("name", "XLR").put("input_channel", 1))
                    .put(new JSONObject().put("id", "trs_1").put("name", "TRS").put("input_channel", 2)));
            s.put("chain_infos", effects.chainInfos());
            s.put("master_assistant_state", effects.masterState());
            s.put("headphones_plugged_in", headphonesPluggedIn);
            JSONArray gains = new JSONArray();
            for (Map.Entry<Integer, Float> e : inputGains.entrySet()) {
                gains.put(new JSONObject().put("input_channel", e.getKey()).put("gain", e.getValue()));
            }
            s.put("input_gains", gains);
            JSONArray mon = new JSONArray();
            for (Map.Entry<Integer, Boolean> e : monitoring.entrySet()) {
                mon.put(new JSONObject().put("input_channel", e.getKey()).put("enabled", e.getValue()));
            }
            s.put("input_monitoring", mon);
            s.put("loop_region", loopStart == null ? JSONObject.NULL
                    : new JSONObject().put("startTime", loopStart).put("endTime", loopEnd));
            s.put("metronome_preview_on", metronomePreviewOn);
            s.put("metronome_volume", metronomeVolume);
            s.put("playback_volume", playbackVolume);
            s.put("playhead_seconds", playhead());
            s.put("project_loaded", currentProject != null);
            s.put("serial_number", serialNumber);
            s.put("soundcheck_state", new JSONObject().put("active", soundcheckActive));
            s.put("transport_state", transportState);
            // ready: there is a step to undo or to redo (the app's one undo/redo button toggles between them)
            s.put("undo_state", new JSONObject().put("loading", false).put("ready", !undoSteps.isEmpty() || !redoSteps.isEmpty()));
            s.put("current_project", currentProject == null ? JSONObject.NULL : currentProject);
            s.put("editing_mode", editingMode);
            s.put("audio_engine_mode", audioEngineMode);
            s.put("capabilities", new JSONObject().put("max_tracks", 8).put("inputs", 3).put("wifi_ap_mode", true));
            s.put("features", new JSONObject(features));
            JSONArray inst = new JSONArray();
            for (Map.Entry<Integer, String> e : instruments.entrySet()) {
                inst.put(new JSONObject().put("input_channel", e.getKey()).put("instrument_type", e.getValue()));
            }
            s.put("input_instruments", inst);
            s.put("battery_status", new JSONObject().put("charge_status", chargeStatus()));
            return s;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The master assistant analyses the loaded project: LOUDNESS, then DYNAMIC_EQ, then its parameter from the audio. */
    private void analyseMaster() {
        final String id = currentProject;
        synchronized (effects) {
            effects.analyzing = true;
            effects.step = "LOUDNESS";
        }
        schedule(() -> {
            synchronized (effects) {
                effects.step = "DYNAMIC_EQ";
            }
            publishState();
        }, 100);
        schedule(() -> {
            float value = StandInEffects.analyse(id == null ? null : disk.folder(id));
            synchronized (effects) {
                if (!effects.analyzing) return;
                effects.analyzing = false;
                effects.step = null;
                effects.param = value;
            }
            publishState();
        }, 200);
    }

    void publishState() {
        publish("/stateUpdate", stateJson().toString());
    }

    void publishHardwareStatus() {
        String battery;
        String status;
        synchronized (this) {
            try {
                battery = new JSONObject().put("battery_status", new JSONObject().put("charge_status", chargeStatus())).toString();
                status = new JSONObject().put("charge_status", chargeStatus()).put("battery_level", batteryLevel)
                        .put("storage_available", storageAvailable).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        publish("/hardware/batteryStatus", battery);
        publish("/hardware/status", status);
    }

    // ---------------------------------------------------------------- commands

    static final class Reply {
        final int code;
        final String error;
        final String json;

        Reply(int code, String error, String json) {
            this.code = code;
            this.error = error;
            this.json = json;
        }
    }

    private static Reply ok() {
        return new Reply(OK, null, "{}");
    }

    private static Reply ok(JSONObject json) {
        return new Reply(OK, null, json.toString());
    }

    private static Reply error(int code, String message) {
        return new Reply(code, message, null);
    }

    /** Answers one request; runs after-reply work (events) itself. */
    Reply handle(String header, String body) {
        receivedHeaders.add(header);
        JSONObject b;
        try {
            b = body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            log("bad body for " + header + ": " + body);
            return error(ERR_INVALID, "Malformed message body");
        }
        if (!"/heartbeat".equals(header)) {
            log("<- " + header + (body == null ? "" : " " + body));
        }
        try {
            Reply r = dispatch(header, b);
            if (r.code != OK) {
                log("-> error " + r.code + " " + r.error);
            }
            return r;
        } catch (JSONException e) {
            log("bad arguments for " + header + ": " + e.getMessage());
            return error(ERR_INVALID, "Invalid arguments: " + e.getMessage());
        } catch (IOException e) {
            log("failed " + header + ": " + e);
            return error(ERR_INVALID, "Failed: " + e.getMessage());
        }
    }

    private Reply dispatch(String header, JSONObject b) throws JSONException, IOException {
        switch (header) {
            // pairing and identity
            case "/handshake":
            case "/pairing/handshakeSetup":
                return handshake(b);
            case "/heartbeat":
            case "/ui/showStandByView":
            case "/ui/showDefaultViewForCurrentAudioEngineMode":
            case "/ui/progress":
            case "/debug/setRemoteDebugMode":
            case "/project/beginTransaction":
            case "/project/endTransaction":
                return ok();
            case "/currentProject/setTrackSelection":
                synchronized (this) {
                    trackSelection = b.getJSONArray("track_selection");
                }
                return ok();
            case "/pairing/isPhysicalVerificationNeeded": {
                String client = b.getString("client_unique_id");
                boolean needed;
                synchronized (this) {
                    needed = options.requirePhysicalVerification && !verifiedClients.contains(client);
                }
                return ok(new JSONObject().put("needed", needed));
            }
            case "/pairing/completePhysicalVerification":
                synchronized (this) {
                    verifiedClients.add(b.getString("client_unique_id"));
                }
                return ok();
            case "/firmware/getModusMachineName":
                return ok(new JSONObject().put("machine_name", options.machineName));
            case "/manufacturing/getSerialNumber":
                return ok(new JSONObject().put("serial_number", serialNumber));
            case "/firmware/getAppVersion":
                return ok(new JSONObject().put("modusAppVersion", firmwareVersion()).put("apiVersion", options.apiVersion)
                        .put("simulator", true).put("recoveryState", 0));
            case "/firmware/getVersion": {
                int[] v = versionNumbers(firmwareVersion());
                return ok(new JSONObject().put("major", v[0]).put("minor", v[1]).put("patch", v[2]));
            }
            case "/firmware/cancelFileTransfer":
                synchronized (this) {
                    pendingFirmware = null;
                }
                return ok();
            case "/firmware/update":
                return firmwareUpdate(b.getString("file_name"));
            case "/firmware/startFileTransfer":
                // A new transfer starts afresh: a bundle sent before and not installed is dropped.
                synchronized (this) {
                    if (pendingFirmware != null) {
                        new File(disk.firmware, pendingFirmware).delete();
                        log("firmware transfer starts, dropped " + pendingFirmware);
                        pendingFirmware = null;
                    }
                }
                return ok();
            case "/firmware/acknowledgeUpdateResults":
                // The update's results are taken: from now on the device reports the installed version.
                synchronized (this) {
                    if (installedFirmware != null) {
                        firmwareVersion = installedFirmware;
                        installedFirmware = null;
                        log("firmware update acknowledged, now " + firmwareVersion);
                        // It restarts into the new firmware once this reply is out.
                        restartPending = true;
                        new Thread(this::restart, "standin-restart").start();
                    }
                }
                return ok();

            // transport
            case "/transport/play":
            case "/transport/record":
                return startTransport(header.endsWith("record") ? "recording" : "playing");
            case "/transport/pause":
            case "/transport/stop":
                synchronized (this) {
                    stopTransport(header.endsWith("pause"));
                }
                publishState();
                return ok();
            case "/transport/seek":
                synchronized (this) {
                    double to = Math.max(0, b.getDouble("transport_seek_seconds"));
                    playheadBase = to;
                    playStartedAt = System.currentTimeMillis();
                }
                publishState();
                return ok();
            case "/transport/setLoopRegion":
                synchronized (this) {
                    if (b.isNull("startTime") || b.isNull("endTime")) {
                        loopStart = null;
                        loopEnd = null;
                    } else {
                        double s = b.getDouble("startTime");
                        double e = b.getDouble("endTime");
                        if (e < s) {
                            return error(ERR_INVALID, "Loop end before start");
                        }
                        loopStart = s;
                        loopEnd = e;
                    }
                }
                publishState();
                return ok();
            case "/transport/armInputs": {
                JSONArray list = b.getJSONArray("armed_inputs");
                synchronized (this) {
                    armed.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject a = list.getJSONObject(i);
                        armed.put(a.getInt("input_channel"), a.getInt("track"));
                    }
                }
                publishState();
                return ok();
            }

            // inputs and audio engine
            case "/audio/setInputGain":
                synchronized (this) {
                    inputGains.put(b.getInt("input_channel"), (float) b.getDouble("gain"));
                }
                publishState();
                return ok();
            case "/audio/setMonitoringInput":
                synchronized (this) {
                    monitoring.put(b.getInt("input_channel"), b.getBoolean("monitor"));
                }
                publishState();
                return ok();
            case "/audio/setInputInstrument":
                synchronized (this) {
                    instruments.put(b.getInt("input_channel"), b.getString("instrument_type"));
                }
                publishState();
                return labelArmedTrack(b.getInt("input_channel"));
            case "/audio/setAudioEngineMode":
                synchronized (this) {
                    audioEngineMode = b.getString("audio_engine_mode");
                }
                if (audioEngineMode.equals("master_assistant")) {
                    analyseMaster();
                }
                publishState();
                return ok();
            case "/audio/startSoundCheck":
            case "/audio/stopSoundCheck":
            case "/audio/completeSoundCheckProcess":
                synchronized (this) {
                    if (header.equals("/audio/startSoundCheck")) {
                        soundcheckInput = b.getInt("input_channel");
                        if (soundcheckInput < 0 || soundcheckInput > 2) {
                            return error(ERR_INVALID, "No input " + soundcheckInput);
                        }
                    } else if (!soundcheckActive && header.equals("/audio/completeSoundCheckProcess")) {
                        return error(ERR_INVALID, "No soundcheck running");
                    } else if (header.equals("/audio/completeSoundCheckProcess")) {
                        // instrument ID: the built-in mic (input 0) hears a voice, a line input an instrument
                        instruments.put(soundcheckInput, soundcheckInput == 0 ? "vocals" : "guitar");
                    }
                    soundcheckActive = header.equals("/audio/startSoundCheck");
                }
                publishState();
                if (header.equals("/audio/stopSoundCheck")) {
                    publish("/audio/soundCheckCanceled", (String) null);
                }
                return header.equals("/audio/completeSoundCheckProcess") ? labelArmedTrack(soundcheckInput) : ok();
            case "/audio/setMetronomeVolume":
                synchronized (this) {
                    metronomeVolume = (float) b.getDouble("volume");
                }
                publishState();
                return ok();
            case "/audio/setMetronomePreviewOn":
                synchronized (this) {
                    metronomePreviewOn = b.getBoolean("enabled");
                }
                publishState();
                return ok();
            case "/audio/setMetronomeEnabled":
                return editProject(m -> m.put("metronome_on", b.getBoolean("enabled")), false);
            case "/audio/setTempo":
                return editProject(m -> m.put("tempo", (int) Math.round(b.getDouble("tempo"))), false);
            case "/audio/setTimeSignature":
                return editProject(m -> m.put("time_signature", new JSONObject().put("numerator", b.getInt("numerator"))
                        .put("denominator", b.getInt("denominator"))), false);
            case "/audio/setTrackGainAndPan":
                return editTrack(b.getInt("track"), t -> t.put("gain", b.getDouble("gain")).put("pan", b.getDouble("pan")));
            case "/audio/setTrackMute":
                return editTrack(b.getInt("track"), t -> t.put("mute", b.getBoolean("mute")));
            case "/audio/setTrackStereoize":
                return editTrack(b.getInt("track"), t -> t.put("stereoize", b.getBoolean("stereoize")));
            case "/effect/setChainForInput": {
                JSONObject values = effects.setChain(b.getInt("input_channel"), b.getString("chain_name"));
                publishState();
                return ok(new JSONObject().put("result", values));
            }
            case "/effect/setParameterValuesOnInput":
                effects.setValues(b.getInt("input_channel"), b.getString("chain_name"), b.optJSONObject("param_state"));
                publishState();
                return ok();
            case "/effect/getChainStates":
                return ok(new JSONObject().put("chain_states", effects.chainStates()));
            case "/effect/getChainProperties":
                return ok(new JSONObject().put("chain_properties", effects.properties()));
            case "/masterAssistant/setParams":
                synchronized (effects) {
                    effects.param = (float) b.getJSONArray("params").getDouble(0);
                }
                publishState();
                return ok();
            case "/masterAssistant/setBypassed":
                synchronized (effects) {
                    effects.bypassed = b.getBoolean("bypassed");
                }
                publishState();
                return ok();
            case "/masterAssistant/cancelAnalysis":
                synchronized (effects) {
                    effects.analyzing = false;
                    effects.step = null;
                }
                publishState();
                return ok();
            // power
            case "/power/setAutomaticPowerDownEnabled":
                synchronized (this) {
                    automaticPowerDown = b.getBoolean("enabled");
                }
                publishState();
                return ok();

            case "/debug/setFeatures": {
                JSONObject f = b.getJSONObject("features");
                synchronized (this) {
                    for (Iterator<String> it = f.keys(); it.hasNext(); ) {
                        String k = it.next();
                        features.put(k, f.get(k));
                    }
                }
                publishState();
                return ok();
            }

            // projects
            case "/project/getList": {
                JSONArray list = new JSONArray();
                for (String id : disk.ids()) {
                    JSONObject m = disk.metadata(id);
                    if (m != null) {
                        list.put(disk.basic(m));
                    }
                }
                return ok(new JSONObject().put("projects", list));
            }
            case "/project/getMetadata": {
                JSONObject m = disk.metadata(b.getString("project_id"));
                return m == null ? error(ERR_INVALID, "No project " + b.getString("project_id")) : ok(m);
            }
            case "/project/doesProjectExist":
                return ok(new JSONObject().put("exists", disk.exists(b.getString("project_id"))));
            case "/project/load": {
                String id = b.getString("project_id");
                if (!disk.exists(id)) {
                    return error(ERR_INVALID, "No project " + id);
                }
                loadProject(id);
                return ok();
            }
            case "/currentProject/unload":
                loadProject(null);
                return ok();
            case "/project/createAndLoadNew": {
                String id = disk.create("Project " + (disk.ids().size() + 1));
                loadProject(id);
                publish("/project/updated", id);
                return ok(new JSONObject().put("guid", id));
            }
            case "/project/createFromAudioFile":
                return createFromAudioFile(b);
            case "/project/delete": {
                String id = b.getString("project_id");
                synchronized (this) {
                    if (id.equals(currentProject)) {
                        stopTransport(false);
                        currentProject = null;
                    }
                }
                if (!disk.delete(id)) {
                    return error(ERR_INVALID, "No project " + id);
                }
                publishState();
                return ok();
            }
            case "/project/deleteFile": {
                File f = disk.underRoot(b.getString("path"));
                if (f == null || !f.isFile() || f.getName().equals("metadata.json")) {
                    return error(ERR_INVALID, "No file " + b.getString("path"));
                }
                long size = f.length();
                Files.delete(f.toPath());
                synchronized (this) {
                    storageAvailable += size;
                }
                return ok();
            }
            case "/project/acceptProjectFile": {
                String id = b.optString("id", "");
                if (id.isEmpty() || disk.folder(id) == null) {
                    return error(ERR_INVALID, "Project file without a valid id");
                }
                disk.writeMetadata(id, b);
                disk.adoptIncoming(id);
                publish("/project/updated", id);
                if (id.equals(currentProject())) {
                    publishState();
                }
                return ok();
            }
            case "/currentProject/rename":
                return editProject(m -> m.put("name", b.getString("name")), false);
            case "/currentProject/saveProjectNotes": {
                JSONObject notes = b.getJSONObject("project_notes");
                String id = currentProject();
                if (id != null) {
                    File sent = new File(disk.incoming, new File(notes.optString("file_name")).getName());
                    if (sent.isFile()) {
                        Files.move(sent.toPath(), new File(disk.folder(id), sent.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                return editProject(m -> m.put("notes", notes), false);
            }
            case "/currentProject/deleteProjectNotes":
                return editProject(m -> {
                    JSONObject notes = m.optJSONObject("notes");
                    if (notes != null) {
                        new File(disk.folder(m.getString("id")), new File(notes.optString("file_name")).getName()).delete();
                    }
                    m.remove("notes");
                }, false);
            case "/currentProject/deleteTrack":
                return editProject(m -> {
                    JSONArray tracks = m.optJSONArray("tracks");
                    JSONArray kept = new JSONArray();
                    boolean found = false;
                    for (int i = 0; tracks != null && i < tracks.length(); i++) {
                        JSONObject t = tracks.getJSONObject(i);
                        if (t.optString("id").equals(b.getString("track_id"))) {
                            found = true;
                        } else {
                            kept.put(t);
                        }
                    }
                    if (!found) {
                        throw new JSONException("No track " + b.getString("track_id"));
                    }
                    m.put("tracks", kept);
                }, true);
            case "/currentProject/duplicateSelectedTracks":
            case "/currentProject/trimSelectedTracks":
                return editProject(m -> {
                    // The selected tracks' clips (frames on the timeline at 48 kHz): trim cuts [start, end) out of
                    // them; duplicate copies [copy start, copy end) over the region from the paste time.
                    boolean dup = "/currentProject/duplicateSelectedTracks".equals(header);
                    long s0 = Math.round(b.getDouble(dup ? "copy_start_time" : "start_time") * 48000);
                    long e0 = Math.round(b.getDouble(dup ? "copy_end_time" : "end_time") * 48000);
                    long shift = dup ? Math.round(b.getDouble("paste_start_time") * 48000) - s0 : 0;
                    JSONArray tracks = m.optJSONArray("tracks");
                    long end = 0;
                    boolean any = false;
                    for (int i = 0; tracks != null && i < tracks.length(); i++) {
                        JSONObject t = tracks.getJSONObject(i);
                        JSONArray clips = t.getJSONArray("clips");
                        if (trackSelection.optBoolean(i)) {
                            any = true;
                            JSONArray kept = clips(clips, s0 + shift, e0 + shift, false, 0);
                            if (dup) {
                                JSONArray copies = clips(clips, s0, e0, true, shift);
                                for (int c = 0; c < copies.length(); c++) kept.put(copies.get(c));
                            }
                            t.put("clips", clips = kept);
                        }
                        for (int c = 0; c < clips.length(); c++) {
                            JSONObject k = clips.getJSONObject(c);
                            end = Math.max(end, k.getLong("start_frame_in_timeline") + k.getLong("end_frame_in_file") - k.getLong("start_frame_in_file"));
                        }
                    }
                    if (!any || e0 <= s0) {
                        throw new JSONException("No track selected or an empty region");
                    }
                    m.put("duration", end / 48000.0);
                }, true);
            case "/currentProject/undo":
            case "/currentProject/redo":
            case "/currentProject/clearUndoRedoHistory":
                synchronized (this) {
                    if (currentProject == null) {
                        return error(ERR_INVALID, "No project loaded");
                    }
                    if (header.endsWith("History")) {
                        undoSteps.clear();
                        redoSteps.clear();
                    } else {
                        // Undo puts back the metadata from before the last edit; redo the one it replaced.
                        boolean undo = header.endsWith("undo");
                        String step = (undo ? undoSteps : redoSteps).poll();
                        if (step != null) {
                            JSONObject m = disk.metadata(currentProject);
                            (undo ? redoSteps : undoSteps).push(m.toString());
                            disk.writeMetadata(currentProject, new JSONObject(step));
                            final String id = currentProject;
                            schedule(() -> publish("/project/updated", id), 0);
                        }
                    }
                }
                publishState();
                return ok();
            case "/currentProject/enterSelectionMode": {
                int tracks;
                synchronized (this) {
                    if (currentProject == null) {
                        return error(ERR_INVALID, "No project loaded");
                    }
                    editingMode = "selection";
                    JSONObject m = disk.metadata(currentProject);
                    tracks = m == null ? 0 : m.optInt("num_tracks", 0);
                }
                JSONArray selection = new JSONArray();
                for (int i = 0; i < tracks; i++) {
                    selection.put(false);
                }
                synchronized (this) {
                    trackSelection = selection;
                }
                publishState();
                return ok(new JSONObject().put("track_selection", selection));
            }
            case "/currentProject/enterPasteMode":
            case "/currentProject/exitEditingMode":
                synchronized (this) {
                    editingMode = header.endsWith("PasteMode") ? "paste" : "none";
                }
                publishState();
                return ok();
            case "/currentProject/bounce":
                return startBounce(b.getString("bounce_type"), b.getString("file_type"));
            case "/currentProject/cancelBounce":
                synchronized (this) {
                    if (bounce != null) {
                        bounce.cancel(false);
                        bounce = null;
                        publish("/currentProject/bounceCompleted", "{\"success\":false}");
                    }
                }
                return ok();

            // diagnostics
            case "/diagnostics/createDiagnosticsFile": {
                File f = writeDiagnostics();
                schedule(() -> publish("/diagnostics/readyForTransfer",
                        "{\"success\":true,\"file_name\":" + JSONObject.quote(f.getName()) + "}"), 300);
                return ok();
            }
            case "/diagnostics/transferCompleted": {
                File[] files = disk.diagnostics.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
                return ok();
            }
            default:
                System.err.println("[standin-device] unknown command " + header);
                log("unknown command " + header);
                return error(ERR_UNSUPPORTED, "Unknown command " + header);
        }
    }

    private Reply handshake(JSONObject b) throws JSONException {
        String version = b.getString("remote_api_version");
        String client = b.optString("client_unique_id", null);
        JSONObject encryption = b.optJSONObject("encryption");
        synchronized (this) {
            lastClientUniqueId = client;
            appPublicKey = encryption == null ? null : encryption.optString("public_key", null);
        }
        if (!major(version).equals(major(options.apiVersion))) {
            return error(ERR_API_MISMATCH, "Remote API version " + version + " does not match device " + options.apiVersion);
        }
        JSONObject state = stateJson();
        if (options.encryption && appPublicKey() != null && devicePublicKey() != null) {
            state.put("encryption", new JSONObject().put("public_key", devicePublicKey()));
        }
        // The app connects its event link before it sends the handshake; publish once that link is surely accepted.
        schedule(() -> {
            publishState();
            publishHardwareStatus();
        }, 200);
        return ok(state);
    }

    private static String major(String version) {
        int dot = version.indexOf('.');
        return dot < 0 ? version : version.substring(0, dot);
    }

    private static int[] versionNumbers(String version) {
        int[] v = new int[3];
        String[] parts = version.split("\\.");
        for (int i = 0; i < 3 && i < parts.length; i++) {
            try {
                v[i] = Integer.parseInt(parts[i].replaceAll("[^0-9].*$", ""));
            } catch (NumberFormatException ignored) {
            }
        }
        return v;
    }

    private Reply startTransport(String state) {
        synchronized (this) {
            if (currentProject == null) {
                return error(ERR_INVALID, "No project loaded");
            }
            if ("recording".equals(state) && armed.isEmpty()) {
                return error(ERR_INVALID, "No input armed");
            }
            if (!"stopped".equals(transportState)) {
                stopTransport(true);
            }
            playStartedAt = System.currentTimeMillis();
            recordStartedAt = playheadBase;
            transportState = state;
        }
        publishState();
        return ok();
    }

    /** Stops playing or recording (caller holds the lock); pause keeps the playhead, stop returns it to 0. */
    private void stopTransport(boolean keepPlayhead) {
        if ("stopped".equals(transportState)) {
            if (!keepPlayhead) {
                playheadBase = 0;
            }
            return;
        }
        double end = playhead();
        if ("recording".equals(transportState) && currentProject != null) {
            finishRecording(recordStartedAt, end);
        }
        transportState = "stopped";
        playheadBase = keepPlayhead ? end : 0;
    }

    /** Writes one take per armed input into the current project and grows its duration (caller holds the lock). */
    private void finishRecording(double from, double to) {
        try {
            JSONObject m = disk.metadata(currentProject);
            if (m == null) {
                return;
            }
            undoSteps.push(m.toString());
            redoSteps.clear();
            JSONArray trackList = m.optJSONArray("tracks");
            if (trackList == null) {
                trackList = new JSONArray();
                m.put("tracks", trackList);
            }
            for (Map.Entry<Integer, Integer> e : armed.entrySet()) {
                String name = "take-" + System.currentTimeMillis() + "-" + e.getValue() + ".flac";
                // Each take's audio is made from the recording's length alone (to - from) by
                // StandInProjects.silentWav. Nothing from the armed inputs, their gains or
                // Options.inputLevel reaches the file, unlike a real recorder, which stores what
                // its armed inputs pick up.
                byte[] wav = StandInProjects.silentWav(to - from);
                byte[] flac = StandInProjects.flac(wav);
                Files.write(new File(disk.folder(currentProject), name).toPath(), flac);
                storageAvailable = Math.max(0, storageAvailable - flac.length);
                // The take is a clip on its armed track, placed where the recording started.
                while (trackList.length() <= e.getValue()) {
                    trackList.put(StandInProjects.track(trackList.length(), new JSONArray()));
                }
                JSONObject track = trackList.getJSONObject(e.getValue());
                if (!track.has("clips")) {
                    track.put("clips", new JSONArray());
                }
                track.getJSONArray("clips").put(StandInProjects.clip(name, (wav.length - 44) / 2)
                    .put("start_frame_in_timeline", (int) Math.round(from * 48000)));
            }
            m.put("duration", Math.max(m.optDouble("duration", 0), to));
            m.put("modified", StandInProjects.now());
            m.put("dirty", true);
            disk.writeMetadata(currentProject, m);
            final String id = currentProject;
            schedule(() -> publish("/project/updated", id), 0);
            final int tracks = armed.size();
            schedule(() -> publishRecordingEvent(id, tracks, to - from), 0);
        } catch (IOException | JSONException e) {
            log("recording failed: " + e);
            schedule(() -> publish("/audio/clipRecordFailed", (String) null), 0);
        }
    }

    private void loadProject(String id) {
        synchronized (this) {
            stopTransport(false);
            currentProject = id;
            editingMode = "none";
            undoSteps.clear();
            redoSteps.clear();
            loopStart = null;
            loopEnd = null;
        }
        publishState();
    }

    interface Edit<T> {
        void apply(T t) throws JSONException;
    }

    /** Changes the current project's metadata, then tells the app (/project/updated, /stateUpdate). */
    private Reply editProject(Edit<JSONObject> edit, boolean undoable) throws JSONException, IOException {
        String id;
        synchronized (this) {
            id = currentProject;
            if (id == null) {
                return error(ERR_INVALID, "No project loaded");
            }
            JSONObject m = disk.metadata(id);
            if (m == null) {
                return error(ERR_INVALID, "Project " + id + " is gone");
            }
            String before = m.toString();
            edit.apply(m);
            m.put("modified", StandInProjects.now());
            disk.writeMetadata(id, m);
            if (undoable) {
                undoSteps.push(before);
                redoSteps.clear();
            }
        }
        publish("/project/updated", id);
        publishState();
        return ok();
    }

    /** The parts of [clips] inside [s, e) moved by [shift] with new ids ([inside]), or those outside it. */
    private static JSONArray clips(JSONArray clips, long s, long e, boolean inside, long shift) throws JSONException {
        JSONArray out = new JSONArray();
        for (int c = 0; c < clips.length(); c++) {
            JSONObject k = clips.getJSONObject(c);
            long t0 = k.getLong("start_frame_in_timeline"), f0 = k.getLong("start_frame_in_file");
            long t1 = t0 + k.getLong("end_frame_in_file") - f0;
            long[][] parts = inside ? new long[][] {{Math.max(t0, s), Math.min(t1, e)}} : new long[][] {{t0, Math.min(t1, s)}, {Math.max(t0, e), t1}};
            boolean newId = inside;
            for (long[] p : parts) {
                if (p[1] > p[0]) {
                    JSONObject part = new JSONObject(k.toString()).put("start_frame_in_timeline", p[0] + shift)
                            .put("start_frame_in_file", f0 + p[0] - t0).put("end_frame_in_file", f0 + p[1] - t0);
                    out.put(newId ? part.put("id", UUID.randomUUID().toString().toUpperCase(Locale.US)) : part);
                    newId = true;
                }
            }
        }
        return out;
    }

    /** The instrument on an input names the icon of the track the input is armed onto (its icon_image_name). */
    private Reply labelArmedTrack(int channel) throws JSONException, IOException {
        Integer track;
        String instrument;
        synchronized (this) {
            track = armed.get(channel);
            instrument = instruments.get(channel);
        }
        if (track == null || currentProject() == null) {
            return ok();
        }
        String icon = "vocals".equals(instrument) ? "trackicon-microphone" : "guitar".equals(instrument) ? "trackicon-acoustic_guitar"
                : "vocals_and_guitar".equals(instrument) ? "trackicon-vocals_&_guitar" : "bass".equals(instrument) ? "trackicon-electric_bass"
                : "drums".equals(instrument) || "piano".equals(instrument) ? "trackicon-" + instrument : null;
        return editTrack(track, t -> t.put("icon_image_name", icon == null ? JSONObject.NULL : icon));
    }

    private Reply editTrack(int index, Edit<JSONObject> edit) throws JSONException, IOException {
        if (index < 0) {
            return error(ERR_INVALID, "Bad track " + index);
        }
        return editProject(m -> {
            JSONArray tracks = m.optJSONArray("tracks");
            if (tracks == null) {
                tracks = new JSONArray();
                m.put("tracks", tracks);
            }
            while (tracks.length() <= index) {
                tracks.put(new JSONObject().put("id", UUID.randomUUID().toString().toUpperCase(Locale.US))
                        .put("color_index", tracks.length()).put("gain", 0).put("pan", 0).put("mute", false)
                        .put("stereoize", false).put("clips", new JSONArray()).put("wet_clips", new JSONArray()));
            }
            edit.apply(tracks.getJSONObject(index));
        }, false);
    }

    private Reply createFromAudioFile(JSONObject b) throws JSONException, IOException {
        String filename = b.isNull("filename") ? "" : b.optString("filename", "");
        String templateId = b.isNull("template_id") ? "" : b.optString("template_id", "");
        String id;
        if (!filename.isEmpty() && templateId.isEmpty()) {
            File sent = new File(disk.incoming, new File(filename).getName());
            if (!sent.isFile()) {
                return error(ERR_INVALID, "No received file " + filename);
            }
            // The app sends only the converted FLAC's (generated) name and the source type: an imported file gets the
            // name the app gives such a project itself (LocalProjectStore), one track holding the whole file as its clip.
            id = disk.create("imported".equals(b.optString("template_type")) ? "Spire Project" : "Project " + (disk.ids().size() + 1));
            File clip = new File(disk.folder(id), sent.getName());
            Files.move(sent.toPath(), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            byte[] h = new byte[26]; // "fLaC", block header, STREAMINFO: 20 bits rate at byte 18, 36 bits frames from byte 21
            try (DataInputStream in = new DataInputStream(new FileInputStream(clip))) {
                in.readFully(h);
            }
            int rate = ((h[18] & 0xff) << 12) | ((h[19] & 0xff) << 4) | ((h[20] & 0xf0) >> 4);
            int frames = (int) (((h[21] & 0x0fL) << 32) | ((h[22] & 0xffL) << 24) | ((h[23] & 0xff) << 16) | ((h[24] & 0xff) << 8) | (h[25] & 0xff));
            if (!new String(h, 0, 4, StandardCharsets.ISO_8859_1).equals("fLaC") || rate <= 0) {
                disk.delete(id);
                return error(ERR_INVALID, "Not a FLAC file: " + filename);
            }
            JSONObject c = new JSONObject().put("file_name", clip.getName()).put("file_duration_frames", frames)
                    .put("start_frame_in_file", 0).put("start_frame_in_timeline", 0).put("end_frame_in_file", frames)
                    .put("id", UUID.randomUUID().toString().toUpperCase(Locale.US)).put("sample_rate", rate).put("origin", "imported");
            JSONObject m = disk.metadata(id).put("num_tracks", 1).put("duration", (double) frames / rate).put("tracks", new JSONArray()
                    .put(new JSONObject().put("id", UUID.randomUUID().toString().toUpperCase(Locale.US)).put("color_index", 0).put("gain", 0)
                            .put("pan", 0).put("mute", false).put("stereoize", false).put("clips", new JSONArray().put(c)).put("wet_clips", new JSONArray())));
            disk.writeMetadata(id, m);
        } else if (!templateId.isEmpty()) {
            if (!disk.exists(templateId)) {
                return error(ERR_INVALID, "No project " + templateId);
            }
            JSONObject m = b.optJSONObject("metadata");
            if (m == null) {
                m = disk.metadata(templateId);
            }
            id = UUID.randomUUID().toString().toUpperCase(Locale.US);
            String now = StandInProjects.now();
            m.put("created", now).put("modified", now);
            disk.copyProject(templateId, id);
            disk.writeMetadata(id, m);
        } else {
            return error(ERR_INVALID, "Neither filename nor template_id");
        }
        publish("/project/updated", id);
        return ok(new JSONObject().put("guid", id));
    }

    private Reply startBounce(String type, String fileType) throws JSONException {
        final String id;
        final List<String> paths = new ArrayList<>();
        final double seconds;
        synchronized (this) {
            if (currentProject == null) {
                return error(ERR_INVALID, "No project loaded");
            }
            if (bounce != null) {
                return error(ERR_INVALID, "A bounce is running");
            }
            id = currentProject;
            JSONObject m = disk.metadata(id);
            seconds = m == null ? 0 : m.optDouble("duration", 0);
            String base = m == null ? id : m.optString("name", id).replaceAll("[^A-Za-z0-9._-]", "_");
            String ext = "FLAC".equalsIgnoreCase(fileType) ? ".flac" : ".wav";
            if ("mixdown".equals(type)) {
                paths.add("bounces/" + base + "-mixdown" + ext);
            } else {
                int tracks = Math.max(1, m == null ? 1 : m.optInt("num_tracks", 1));
                for (int i = 1; i <= tracks; i++) {
                    paths.add("bounces/" + base + "-" + type + "-" + i + ext);
                }
            }
            final int[] step = {0};
            bounce = scheduler.scheduleAtFixedRate(() -> {
                step[0]++;
                if (step[0] <= 4) {
                    publish("/currentProject/bounceProgress", "{\"progress\":" + (step[0] * 0.25) + "}");
                    return;
                }
                boolean success = true;
                try {
                    for (String p : paths) {
                        putFile(p, StandInBounce.render(disk.folder(id), disk.metadata(id), type, paths.indexOf(p)));
                    }
                } catch (IOException e) {
                    success = false;
                }
                try {
                    publish("/currentProject/bounceCompleted", new JSONObject().put("success", success)
                            .put("bounce_type", type).put("paths", new JSONArray(paths)).toString());
                } catch (JSONException ignored) {
                }
                synchronized (StandInDevice.this) {
                    if (bounce != null) {
                        bounce.cancel(false);
                    }
                    bounce = null;
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
        }
        return ok();
    }

    private Reply firmwareUpdate(String fileName) {
        File f = new File(disk.firmware, new File(fileName).getName());
        // An update bundle (.raucb) whose name carries its version installs; the device reports the new
        // version once the results are acknowledged.
        java.util.regex.Matcher v = java.util.regex.Pattern.compile("(\\d+\\.\\d+\\.\\d+)").matcher(fileName);
        // The bundle's contents are never read. Any non-empty .raucb file whose name holds a
        // major.minor.patch number counts as installed, and the reported version comes from that
        // name. For example, "update-25.1.0.raucb" makes the device report 25.1.0 after
        // acknowledgement. A real device installs what the bundle itself contains.
        boolean success = f.isFile() && f.length() > 0 && fileName.endsWith(".raucb") && v.find();
        if (success) {
            synchronized (this) {
                installedFirmware = v.group(1);
                pendingFirmware = null;
            }
        }
        f.delete();
        log("firmware update from " + fileName + ": " + (success ? "installed " + v.group(1) : "no firmware bundle"));
        final boolean result = success;
        schedule(() -> publish("/firmware/updateResults", "{\"success\":" + result + "}"), 300);
        return success ? ok() : error(ERR_INVALID, "No firmware file " + fileName);
    }

    private File writeDiagnostics() throws IOException {
        StringBuilder text = new StringBuilder();
        text.append("Stand-in recorder diagnostics\n")
                .append("name: ").append(options.name).append('\n')
                .append("unique id: ").append(uniqueId).append('\n')
                .append("serial number: ").append(serialNumber).append('\n')
                .append("machine: ").append(options.machineName).append('\n')
                .append("firmware: ").append(firmwareVersion()).append('\n')
                .append("remote api: ").append(options.apiVersion).append('\n')
                .append("wifi: ").append(joinedSsid()).append('\n')
                .append("projects: ").append(disk.ids()).append('\n')
                .append("used bytes: ").append(disk.usedBytes()).append('\n')
                .append("state: ").append(stateJson().toString()).append("\n\nlog:\n");
        synchronized (logLines) {
            for (String line : logLines) {
                text.append(line).append('\n');
            }
        }
        File f = new File(disk.diagnostics, "diagnostics-" + System.currentTimeMillis() + ".txt");
        Files.write(f.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    // ---------------------------------------------------------------- sockets

    private interface Server {
        void serve(Socket socket) throws IOException;
    }

    private static ServerSocket listen(InetAddress bind, int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(bind, port));
        return s;
    }

    private void acceptLoop(ServerSocket server, String what, Server handler) {
        Thread t = new Thread(() -> {
            while (running) {
                Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    break;
                }
                synchronized (openSockets) {
                    if (!running) {
                        closeQuietly(socket);
                        break;
                    }
                    openSockets.add(socket);
                }
                Thread worker = new Thread(() -> {
                    try {
                        socket.setTcpNoDelay(true);
                        handler.serve(socket);
                    } catch (IOException ignored) {
                        // link closed
                    } finally {
                        synchronized (openSockets) {
                            openSockets.remove(socket);
                        }
                        closeQuietly(socket);
                    }
                }, "standin-" + what + "-link");
                worker.setDaemon(true);
                worker.start();
            }
        }, "standin-" + what + "-accept");
        t.setDaemon(true);
        t.start();
    }

    private void serveCommands(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        while (running) {
            String header = Wire.readText(in);
            String body = Wire.readText(in);
            Reply r = header == null ? error(ERR_UNSUPPORTED, "No header") : handle(header, body);
            out.writeInt(r.code);
            Wire.writeText(out, r.error);
            Wire.writeText(out, r.json);
            out.flush();
        }
    }

    private static final class EventLink {
        final Socket socket;
        final DataOutputStream out;

        EventLink(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }
    }

    private void serveEvents(Socket socket) throws IOException {
        EventLink link = new EventLink(socket);
        eventLinks.add(link);
        log("event link from " + socket.getRemoteSocketAddress());
        try {
            // The app never writes here; a read returns -1 when it hangs up.
            InputStream in = socket.getInputStream();
            while (running && in.read() >= 0) {
                // ignore
            }
        } finally {
            eventLinks.remove(link);
        }
    }

    /** Queues an event for every event link (in order, on the event thread). */
    private void publish(String topic, byte[] payload) {
        ScheduledExecutorService s = scheduler;
        if (!running || s == null) {
            return;
        }
        try {
            s.execute(() -> {
                for (EventLink link : eventLinks) {
                    try {
                        Wire.writeText(link.out, topic);
                        if (payload == null) {
                            link.out.writeInt(-1);
                        } else {
                            Wire.writeBytes(link.out, payload);
                        }
                        link.out.flush();
                    } catch (IOException e) {
                        eventLinks.remove(link);
                        closeQuietly(link.socket);
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            // stopped
        }
    }

    private void schedule(Runnable r, long delayMs) {
        ScheduledExecutorService s = scheduler;
        if (!running || s == null) {
            return;
        }
        try {
            s.schedule(r, delayMs, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            // stopped
        }
    }

    /** The data port: GETFILE / GETCONTENTFILE / GETDIAGNOSTICS and SENDCONTENTFILE / SENDFIRMWARE, words as Wire text. */
    private void serveData(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        while (running) {
            String command;
            try {
                command = Wire.readText(in);
            } catch (java.io.EOFException e) {
                return;
            }
            if (command == null) {
                continue;
            }
            log("data <- " + command);
            switch (command) {
                case "GETFILE":
                case "GETCONTENTFILE":
                case "GETDIAGNOSTICS":
                    sendFile(command, in, out);
                    break;
                case "SENDCONTENTFILE":
                case "SENDFIRMWARE":
                    receiveFile(command.equals("SENDFIRMWARE") ? disk.firmware : disk.incoming, in, out);
                    break;
                default:
                    log("unknown data command " + command);
                    word(out, "ERROR");
            }
        }
    }

    private static void word(DataOutputStream out, String word) throws IOException {
        Wire.writeText(out, word);
        out.flush();
    }

    private void sendFile(String command, DataInputStream in, DataOutputStream out) throws IOException {
        word(out, "READY");
        String path = Wire.readText(in);
        File f;
        if (command.equals("GETDIAGNOSTICS")) {
            f = path == null ? null : new File(disk.diagnostics, new File(path).getName());
            if (f == null || !f.isFile()) {
                f = writeDiagnostics();
            }
        } else {
            synchronized (this) {
                f = path == null ? null : disk.resolve(path, currentProject);
            }
        }
        if (f == null) {
            log("data: no file " + path);
            word(out, "ERROR");
            return;
        }
        long size = f.length();
        word(out, Long.toString(size));
        String reply = Wire.readText(in);
        if (!"READY".equals(reply)) {
            log("data: app answered " + reply + " instead of READY for " + path);
            return;
        }
        try (InputStream file = new FileInputStream(f)) {
            byte[] buffer = new byte[64 * 1024];
            long left = size;
            while (left > 0) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
        out.flush();
        String done = Wire.readText(in);
        log("data: sent " + f + " (" + size + " bytes), app says " + done);
    }

    private void receiveFile(File dir, DataInputStream in, DataOutputStream out) throws IOException {
        word(out, "READY");
        String name = Wire.readText(in);
        name = name == null ? "" : new File(name).getName();
        if (name.isEmpty() || name.startsWith(".")) {
            word(out, "ERROR");
            return;
        }
        word(out, "READY");
        String sizeText = Wire.readText(in);
        long size;
        try {
            size = Long.parseLong(sizeText == null ? "" : sizeText.trim());
        } catch (NumberFormatException e) {
            word(out, "ERROR");
            return;
        }
        synchronized (this) {
            // The space check compares against the storageAvailable counter, not the free space on
            // the folder's disk. That counter is set from Options and setStorageAvailable, lowered
            // by received files and recorded takes, and raised only by /project/deleteFile. A real
            // recorder reports the space its storage actually has left.
            if (size > storageAvailable) {
                log("data: " + name + " (" + size + " bytes) does not fit in " + storageAvailable);
                word(out, "LOWDISKSPACE");
                return;
            }
        }
        word(out, "READY");
        File part = new File(dir, name + ".part");
        try (OutputStream file = new BufferedOutputStream(new FileOutputStream(part))) {
            byte[] buffer = new byte[64 * 1024];
            long left = size;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    throw new java.io.EOFException("app hung up after " + (size - left) + " of " + size + " bytes");
                }
                file.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        Files.move(part.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        synchronized (this) {
            storageAvailable -= size;
            if (dir == disk.firmware) {
                pendingFirmware = name;
            }
        }
        word(out, "SUCCESS");
        log("data: received " + name + " (" + size + " bytes) into " + dir.getName());
        publishHardwareStatus();
    }

    // ---------------------------------------------------------------- misc

    void log(String line) {
        String stamped = System.currentTimeMillis() + " " + line;
        synchronized (logLines) {
            logLines.addLast(stamped);
            while (logLines.size() > 500) {
                logLines.removeFirst();
            }
        }
        if (options.verbose) {
            System.out.println("[standin-device] " + line);
        }
    }

    /** The last log lines (newest last). */
    public List<String> logLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** Runs the device as its own process: --host H --dir D --name N [--id I] [--api V] [--no-mdns] [--verbose]. */
    public static void main(String[] args) throws Exception {
        Options o = new Options();
        o.verbose = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (a) {
                case "--host": o.host = v; i++; break;
                case "--dir": o.dir = new File(v); i++; break;
                case "--name": o.name = v; i++; break;
                case "--id": o.uniqueId = v; i++; break;
                case "--api": o.apiVersion = v; i++; break;
                case "--firmware": o.firmwareVersion = v; i++; break;
                case "--machine": o.machineName = v; i++; break;
                case "--command-port": o.commandPort = Integer.parseInt(v); i++; break;
                case "--event-port": o.eventPort = Integer.parseInt(v); i++; break;
                case "--data-port": o.dataPort = Integer.parseInt(v); i++; break;
                case "--encryption": o.encryption = true; break;
                case "--no-mdns": o.mdns = false; break;
                case "--verbose": o.verbose = true; break;
                default:
                    System.err.println("unknown option " + a);
                    System.exit(2);
            }
        }
        StandInDevice device = new StandInDevice(o);
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.out.println("address " + o.host);
        System.out.println("ports command " + device.commandPort() + " event " + device.eventPort() + " data " + device.dataPort());
        System.out.println("name " + device.name());
        System.out.println("id " + device.uniqueId());
        System.out.println("serial " + device.serialNumber() + " machine " + device.machineName() + " firmware "
                + device.firmwareVersion() + " api " + device.apiVersion());
        System.out.println("dir " + device.dir());
        System.out.flush();
        Thread.currentThread().join();
    }
}
