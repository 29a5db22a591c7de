/*
 * Stand-in for libamlogiccast.so (com.hpplay.happyplay.amlogicvideo), the Amlogic hardware video
 * decoder, which cannot be had: it takes every frame and shows nothing (a blank video layer).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_amlogicvideo_init(JNIEnv *env, jobject self, jint type, jint width, jint height) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_amlogicvideo_queueInputBuffer(JNIEnv *env, jobject self, jbyteArray data, jint size, jlong timestamp) {
    return size;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_amlogicvideo_destroy(JNIEnv *env, jobject self, jint type) {
    return 0;
}
