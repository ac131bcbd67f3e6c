// Stand-in for the recorder (see StandInDevice): its effects engine and its master assistant. It offers a catalogue of
// effect chains (name, category, parameters with their types), keeps the chain chosen on each input and each chain's
// parameter values per input (unknown chains or parameters are refused), and analyses the loaded project's audio for
// the master assistant: the analysis walks its steps, then sets the one parameter from the clips' loudness (RMS).
package device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class StandInEffects {
    /** name, category label, then "parameter:type" (type float or bool). */
    private static final String[][] CATALOGUE = {
            {"Default", "None"},
            {"Room", "Spaces", "size:float", "mix:float"},
            {"Warm Vocal", "Vocals", "presence:float", "deess:bool"},
            {"Clean Amp", "Amps", "drive:float", "bright:bool"},
            {"Fuzz", "Pedals", "fuzz:float", "octave:bool"},
    };
    static final int INPUTS = 2;

    private final Map<Integer, String> active = new TreeMap<>();      // input channel -> chain name
    private final Map<String, JSONObject> values = new HashMap<>();   // "input/chain" -> parameter values

    // master assistant
    public boolean bypassed;
    float param = 0.5f;
    boolean analyzing;
    String step;

    StandInEffects() {
        for (int i = 0; i < INPUTS; i++) active.put(i, "Default");
    }

    private static String[] chain(String name) throws JSONException {
        for (String[] c : CATALOGUE) if (c[0].equals(name)) return c;
        throw new JSONException("Unknown chain " + name);
    }

    private static void checkInput(int input) throws JSONException {
        if (input < 0 || input >= INPUTS) throw new JSONException("No input " + input);
    }

    synchronized JSONArray properties() throws JSONException {
        JSONArray all = new JSONArray();
        for (String[] c : CATALOGUE) {
            JSONArray params = new JSONArray();
            for (int i = 2; i < c.length; i++) {
                String[] p = c[i].split(":");
                params.put(new JSONObject().put("name", p[0]).put("display_name", p[0].substring(0, 1).toUpperCase() + p[0].substring(1)).put("type", p[1]));
            }
            all.put(new JSONObject().put("chain_name", c[0]).put("category", c[1]).put("params", params));
        }
        return all;
    }

    /** The values of [chain] on [input]: those set, else each parameter's default (float 0, bool off = -1). */
    synchronized JSONObject values(int input, String name) throws JSONException {
        String[] c = chain(name);
        JSONObject v = values.get(input + "/" + name);
        if (v == null) {
            v = new JSONObject();
            for (int i = 2; i < c.length; i++) v.put(c[i].split(":")[0], c[i].endsWith(":bool") ? -1.0 : 0.0);
            values.put(input + "/" + name, v);
        }
        return v;
    }

    /** Chooses [chain] on [input]; the reply's result is its parameter values. */
    synchronized JSONObject setChain(int input, String name) throws JSONException {
        checkInput(input);
        chain(name);
        active.put(input, name);
        return values(input, name);
    }

    /** Sets parameter values of [chain] on [input]; values are clamped to -1..1, bools to -1 or 1. */
    synchronized void setValues(int input, String name, JSONObject state) throws JSONException {
        checkInput(input);
        JSONObject v = values(input, name);
        if (state == null) return;
        for (String key : state.keySet()) {
            if (!v.has(key)) throw new JSONException("Chain " + name + " has no parameter " + key);
            double x = Math.max(-1, Math.min(1, state.getDouble(key)));
            boolean bool = String.join(",", chain(name)).contains(key + ":bool");
            v.put(key, bool ? (x > 0 ? 1.0 : -1.0) : x);
        }
    }

    public synchronized JSONArray chainStates() throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, String> e : active.entrySet()) {
            a.put(new JSONObject().put("chain_name", e.getValue()).put("input_channel", e.getKey())
                    .put("param_state", values(e.getKey(), e.getValue())));
        }
        return a;
    }

    /** The state update's chain_infos: the active chain of each input, in input order. */
    synchronized JSONArray chainInfos() throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, String> e : active.entrySet()) {
            a.put(new JSONObject().put("chain_name", e.getValue()).put("param_state", values(e.getKey(), e.getValue())));
        }
        return a;
    }

    public synchronized JSONObject masterState() throws JSONException {
        return new JSONObject().put("bypassed", bypassed).put("params", new JSONArray().put(param))
                .put("is_analyzing", analyzing).put("analysis_step", step == null ? JSONObject.NULL : step);
    }

    /** Analysis result: 1 - RMS of the 16-bit clips in [folder] (a quiet mix needs more of the assistant), 0.5 without audio. */
    static float analyse(File folder) {
        double sum = 0;
        long n = 0;
        File[] files = folder == null ? null : folder.listFiles((d, f) -> f.endsWith(".wav") || f.endsWith(".flac"));
        if (files != null) {
            for (File f : files) {
                try {
                    for (short v : StandInBounce.samples(f)) {
                        double s = v / 32768.0;
                        sum += s * s;
                        n++;
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return n == 0 ? 0.5f : (float) Math.max(0, Math.min(1, 1 - Math.sqrt(sum / n)));
    }
}
