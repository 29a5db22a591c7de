/*
 * Stand-in for libhisivideo.so (com.hpplay.happyplay.hisivideo), a HiSilicon hardware H.264 decoder drawing
 * on a Surface, which cannot be had: it takes every access unit and draws nothing, so the surface
 * stays blank.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_hisivideo_init(JNIEnv *env, jobject self, jint width, jint height, jobject surface) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_hisivideo_decode(JNIEnv *env, jobject self, jbyteArray data, jint length, jlong pts) {
    return length;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_hisivideo_destroy(JNIEnv *env, jobject self, jint type) {
    return 0;
}
