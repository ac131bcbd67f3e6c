// Stand-in for mobile-ffmpeg's Config (not served): the return codes and the log and statistics
// callbacks that the FFmpeg stand-in feeds from the host ffmpeg program's output.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;
    static volatile Statistics lastStatistics = new Statistics(0, 0f, 0, 0, 0);

    public static void enableLogCallback(LogCallback callback) { logCallback = callback; }
    public static void enableStatisticsCallback(StatisticsCallback callback) { statisticsCallback = callback; }
    public static void resetStatistics() { lastStatistics = new Statistics(0, 0f, 0, 0, 0); }
    public static Statistics getLastReceivedStatistics() { return lastStatistics; }
    public static String getLastCommandOutput() { return FFmpeg.getLastCommandOutput(); }
}
