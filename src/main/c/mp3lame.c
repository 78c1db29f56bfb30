/* JNI glue: LameUtil's four native methods over libmp3lame (one encoder at a time). */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_garraro_deatails_page_bookdetail_mp3util_util_LameUtil_init(
        JNIEnv *env, jclass cls, jint inSampleRate, jint outChannel, jint outSampleRate, jint outBitrate, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, outChannel);
    if (outChannel == 1) {
        lame_set_mode(lame, MONO);
    }
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_garraro_deatails_page_bookdetail_mp3util_util_LameUtil_encode(
        JNIEnv *env, jclass cls, jshortArray leftBuf, jshortArray rightBuf, jint samples, jbyteArray mp3buf) {
    jshort *left = (*env)->GetShortArrayElements(env, leftBuf, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, rightBuf, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer(lame, left, lame_get_num_channels(lame) == 1 ? NULL : right, samples,
                               (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseShortArrayElements(env, leftBuf, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, rightBuf, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_garraro_deatails_page_bookdetail_mp3util_util_LameUtil_flush(
        JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_flush(lame, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_garraro_deatails_page_bookdetail_mp3util_util_LameUtil_close(
        JNIEnv *env, jclass cls) {
    lame_close(lame);
    lame = NULL;
}
