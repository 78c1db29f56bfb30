package com.garraro.deatails.page.bookdetail.mp3util.util;

public class LameUtil {
    static {
        // The library is loaded in the static initializer so it is present before any native
        // method of this class can run. If the library is missing, the first use of the class
        // throws.
        System.loadLibrary("mp3lame");
    }

    /**
     * 初始化lame编码器
     *
     * @param inSampleRate  输入的采样率
     * @param outChannel    输出的声道数
     * @param outSampleRate 输出的采样率
     * @param outBitrate    输出的比特率
     * @param quality       MP3编码质量
     */
    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);

    /**
     * 编码
     *
     * @param leftBuf  左声道数据
     * @param rightBuf 右声道数据
     * @param lenght   数据长度
     * @param mp3Buf   MP3编码buffer
     */
    public native static int encode(short[] leftBuf, short[] rightBuf, int lenght, byte[] mp3Buf);

    /**
     * 编码剩余的数据，清空MP3缓冲
     *
     * @param mp3buf MP3数据
     */
    public native static int flush(byte[] mp3buf);

    /**
     * 编码结束后执行，释放内存
     */
    public native static void close();
}
