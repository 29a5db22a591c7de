/*
 * Stand-in for libhappyplay.so (com.hpplay.happyplay.happyplay), the native H.264 mirror decoder
 * drawing on a Surface, which cannot be had: it takes every access unit and draws nothing, so the
 * surface stays blank.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_happyplay_func1(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_happyplay_func3(JNIEnv *env, jobject self, jbyteArray data, jint length, jlong pts) {
    return length;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_happyplay_func9(JNIEnv *env, jobject self, jint width, jint height, jint flags) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_happyplay_func11(JNIEnv *env, jobject self, jint flags) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_happyplay_func15(JNIEnv *env, jobject self, jobject surface) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_happyplay_func16(JNIEnv *env, jobject self, jbyte cpu) {
    return 0;
}
