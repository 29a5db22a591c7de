/*
 * Stand-in for libhpplayaudio.so (com.hpplay.happyplay.aaceld), the native ALAC and AAC-ELD
 * decoders and the AirPlay key and FairPlay steps, which cannot be had. Each decoder gives
 * silence of the size asked; each key or setup step gives zero bytes of the size asked.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>

static jint blank_shorts(JNIEnv *env, jshortArray out) {
    jsize n = (*env)->GetArrayLength(env, out);
    jshort *p = (*env)->GetShortArrayElements(env, out, NULL);
    memset(p, 0, (size_t) n * sizeof(jshort));
    (*env)->ReleaseShortArrayElements(env, out, p, 0);
    return n;
}

static jint blank_bytes(JNIEnv *env, jbyteArray out, jint count) {
    jsize n = (*env)->GetArrayLength(env, out);
    if (count < 0 || count > n) {
        count = n;
    }
    jbyte *p = (*env)->GetByteArrayElements(env, out, NULL);
    memset(p, 0, (size_t) count);
    (*env)->ReleaseByteArrayElements(env, out, p, 0);
    return count;
}

static void set_length(JNIEnv *env, jintArray lengths, jint value) {
    if (lengths != NULL && (*env)->GetArrayLength(env, lengths) > 0) {
        (*env)->SetIntArrayRegion(env, lengths, 0, 1, &value);
    }
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudio(JNIEnv *env, jobject self, jshortArray out, jobject outLen, jbyteArray in, jint length) {
    return blank_shorts(env, out);
}

JNIEXPORT void JNICALL Java_com_hpplay_happyplay_aaceld_CloseFdkDecoder(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_InitFdkAacDecoder(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_hpplay_happyplay_aaceld_Wait(JNIEnv *env, jobject self, jint ms) {
    if (ms > 0) {
        usleep((useconds_t) ms * 1000);
    }
}

JNIEXPORT void JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun6(JNIEnv *env, jobject self, jbyte type) {
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun7(JNIEnv *env, jobject self, jbyteArray in, jintArray lengths) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun8(JNIEnv *env, jobject self, jbyteArray in, jint outBytes, jbyteArray out, jintArray lengths, jint v) {
    return blank_bytes(env, out, outBytes);
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun9(JNIEnv *env, jobject self, jbyteArray in, jint outBytes, jbyteArray out, jintArray lengths, jint v) {
    return blank_bytes(env, out, outBytes);
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun12(JNIEnv *env, jobject self, jbyteArray number, jstring name) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_alacInit(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_alacDecode(JNIEnv *env, jobject self, jshortArray out, jobject outLen, jbyteArray in, jint length) {
    return blank_shorts(env, out);
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_alacDestroy(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun1(JNIEnv *env, jobject self, jbyteArray in, jint inLength, jbyteArray out, jintArray outLength, jstring mirrorId, jstring deviceId) {
    set_length(env, outLength, blank_bytes(env, out, -1));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun2(JNIEnv *env, jobject self, jbyteArray in, jint inLength, jbyteArray out, jintArray outLength) {
    set_length(env, outLength, blank_bytes(env, out, -1));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun3(JNIEnv *env, jobject self, jbyteArray in, jint inLength, jbyteArray out, jintArray outLength) {
    set_length(env, outLength, blank_bytes(env, out, -1));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun10(JNIEnv *env, jobject self, jbyteArray in, jint inLength, jbyteArray out, jintArray outLength, jint data, jstring name) {
    set_length(env, outLength, blank_bytes(env, out, -1));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_aaceld_FdkDecodeAudioFun11(JNIEnv *env, jobject self, jbyteArray in, jint inLength, jbyteArray out, jintArray outLength) {
    set_length(env, outLength, blank_bytes(env, out, -1));
    return 0;
}
