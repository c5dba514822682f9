/*
 * Stand-in for the MP3 recorder com.czt.mp3recorder.MP3Recorder: records from the microphone with
 * android.media.MediaRecorder (AAC in an MPEG-4 container, not MP3) into the given file. Where no
 * microphone can be opened it records nothing and the file stays as it is (empty).
 */
package com.czt.mp3recorder;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private static final String TAG = "MP3Recorder";

    private final File file;
    private MediaRecorder recorder;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /** @throws IOException when the output file cannot be opened */
    public synchronized void start() throws IOException {
        if (recorder != null) return;
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
            recorder = r;
        } catch (IOException e) {
            r.release();
            throw e;
        } catch (RuntimeException e) {
            r.release();
            Log.w(TAG, "no microphone, nothing recorded: " + e);
        }
    }

    public synchronized void stop() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "stop: " + e);
        }
        recorder.release();
        recorder = null;
    }

    public synchronized boolean isRecording() {
        return recorder != null;
    }

    /** @return the peak amplitude since the last call, 0 when not recording */
    public synchronized int getVolume() {
        if (recorder == null) return 0;
        try {
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
