package obdeto.detail;

/**
 * Recorder callbacks. EllaCommentDialog implements this and passes itself to MP3Recorder.
 */
public interface MP3RecordListener {

    /**
     * 录音状态回调
     * @param status  状态
     */
    void statusUpdate(int status);

    /**
     * 音频一帧的能量值
     * @param value 能量值
     */
    void soundValueUpdate(int value);
}
