// Stand-in for mobile-ffmpeg's Statistics (not served): one progress line of the ffmpeg program.
package com.arthenica.mobileffmpeg;

/**
 * Unlike mobile-ffmpeg, this stub holds no video quality or speed, and has no setters.
 */
public class Statistics {
    private final int videoFrameNumber;
    private final float videoFps;
    private final long size;
    private final int time;
    private final double bitrate;

    public Statistics(int videoFrameNumber, float videoFps, long size, int time, double bitrate) {
        this.videoFrameNumber = videoFrameNumber;
        this.videoFps = videoFps;
        this.size = size;
        this.time = time;
        this.bitrate = bitrate;
    }

    public int getVideoFrameNumber() { return videoFrameNumber; }
    public float getVideoFps() { return videoFps; }
    public long getSize() { return size; }
    public int getTime() { return time; }
    public double getBitrate() { return bitrate; }
}
