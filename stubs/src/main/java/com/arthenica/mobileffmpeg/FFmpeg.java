// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica, not served): hands the same arguments to the
// host's ffmpeg program (Debian's /usr/bin/ffmpeg), feeds its log lines and progress statistics to
// Config's callbacks, and answers Config's return codes (0 success, 255 canceled, else failure).
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final Pattern STAT = Pattern.compile("(?:frame=\\s*(\\d+)\\s+fps=\\s*([\\d.]+).*?)?size=\\s*(\\d+)\\w*B\\s+time=(\\d+):(\\d+):([\\d.]+)\\s+bitrate=\\s*([\\d.]+|N/A)");
    private static volatile Process process;
    private static volatile boolean canceled;
    private static volatile String lastOutput = "";

    public static int execute(String[] arguments) {
        // Unlike mobile-ffmpeg, which runs FFmpeg inside the app's process through its native
        // library, each call here starts a separate program. That program is named by the
        // spire.ffmpeg system property, or is /usr/bin/ffmpeg by default, and gets -nostdin ahead
        // of the caller's arguments.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("spire.ffmpeg", "/usr/bin/ffmpeg"), "-nostdin"));
        cmd.addAll(Arrays.asList(arguments));
        canceled = false;
        StringBuilder out = new StringBuilder();
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            process = p;
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = r.read()) != -1) {
                if (c != '\r' && c != '\n') { line.append((char) c); continue; }
                String text = line.toString();
                line.setLength(0);
                out.append(text).append('\n');
                if (Config.logCallback != null) Config.logCallback.apply(new LogMessage(text));
                Matcher m = STAT.matcher(text);
                if (m.find()) {
                    int time = (int) ((Integer.parseInt(m.group(4)) * 3600 + Integer.parseInt(m.group(5)) * 60 + Double.parseDouble(m.group(6))) * 1000);
                    Statistics s = new Statistics(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)),
                            m.group(2) == null ? 0f : Float.parseFloat(m.group(2)), Long.parseLong(m.group(3)) * 1024, time,
                            m.group(7).equals("N/A") ? 0 : Double.parseDouble(m.group(7)));
                    Config.lastStatistics = s;
                    if (Config.statisticsCallback != null) Config.statisticsCallback.apply(s);
                }
            }
            int code = p.waitFor();
            lastOutput = out.toString();
            return canceled ? Config.RETURN_CODE_CANCEL : code;
        } catch (Exception e) {
            lastOutput = out + e.toString();
            return canceled ? Config.RETURN_CODE_CANCEL : 1;
        } finally {
            process = null;
        }
    }

    public static void cancel() {
        canceled = true;
        Process p = process;
        if (p != null) p.destroy();
    }

    public static String getLastCommandOutput() {
        return lastOutput;
    }
}
