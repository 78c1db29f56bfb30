/*
 * The caller's thread opens the AudioRecord, output file and LameUtil encoder, then hands a
 * background loop the work of reading frames, encoding them, appending the bytes and reporting
 * each frame's level. That loop shares pcm, mp3buf, out and error with the caller's thread. stop()
 * ends the loop and joins the thread before it touches the recorder or the encoder. A stop() must
 * follow a start().
 */
package obdeto.detail;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.garraro.deatails.page.bookdetail.mp3util.util.LameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (44.1 kHz mono, 16 bit) on its own thread and encodes it to MP3 with
 * LameUtil into the file. Every start() records anew into the file; stop() flushes and closes it.
 */
public class MP3Recorder {
    public static final int STATUS_RECORDING = 1;
    public static final int STATUS_STOPPED = 2;
    private static final int SAMPLE_RATE = 44100;

    private final File file;
    private final MP3RecordListener listener;
    private final short[] pcm = new short[SAMPLE_RATE / 10]; // 100 ms a frame
    /**
     * Room for one encoded frame: 7200 + 4410 × 1.25 = 12712.5, truncated to 12712 bytes.
     */
    private final byte[] mp3buf = new byte[(int) (7200 + pcm.length * 1.25)];
    private AudioRecord audioRecord;
    private FileOutputStream out;
    private Thread thread;
    /**
     * Volatile so the capture thread sees stop() clear it.
     */
    private volatile boolean recording;
    private IOException error;

    public MP3Recorder(File file, MP3RecordListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public void start() throws IOException {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer holds at least one full frame, 4410 samples × 2 bytes = 8820, so each read
        // can ask for pcm.length samples.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, pcm.length * 2));
        out = new FileOutputStream(file);
        // Drops a failure left by an earlier run so this run's stop() does not rethrow it.
        error = null;
        LameUtil.init(SAMPLE_RATE, 1, SAMPLE_RATE, 32, 7);
        audioRecord.startRecording();
        recording = true;
        listener.statusUpdate(STATUS_RECORDING);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        if (read > 0) {
                            out.write(mp3buf, 0, LameUtil.encode(pcm, pcm, read, mp3buf));
                            // Runs on the capture thread, not the thread that called start().
                            listener.soundValueUpdate(rms(read));
                        }
                    }
                } catch (IOException e) {
                    // The loop ends here; stop() rethrows this after join, which also makes this
                    // write visible to it.
                    error = e;
                }
            }
        }, "MP3Recorder");
        thread.start();
    }

    public void stop() throws IOException, InterruptedException {
        recording = false;
        // Waits until the loop has left, at most one blocking read later, so the recorder is not
        // released and the encoder not flushed while the thread still uses them.
        thread.join();
        audioRecord.stop();
        audioRecord.release();
        try {
            if (error != null) {
                throw error;
            }
            out.write(mp3buf, 0, LameUtil.flush(mp3buf));
        } finally {
            // Runs even when error is rethrown, so file and encoder are closed either way;
            // STATUS_STOPPED is reported only when no exception was thrown.
            out.close();
            LameUtil.close();
        }
        listener.statusUpdate(STATUS_STOPPED);
    }

    /** Root mean square of the frame: its sound level, 0 to 32767. */
    private int rms(int read) {
        double sum = 0;
        for (int i = 0; i < read; i++) {
            sum += pcm[i] * pcm[i];
        }
        // read is positive here, so there is no division by zero; a 16-bit sample squared is at
        // most 32768² = 2^30, which fits in int.
        return (int) Math.sqrt(sum / read);
    }
}
