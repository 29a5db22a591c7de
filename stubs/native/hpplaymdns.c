/*
 * Stand-in for libhpplaymdns.so, the receiver's native licence and device library behind
 * com.hpplay.happyplay.JDNS, which cannot be had. Every licence check refuses, so the AirPlay
 * sockets and the mDNS publishing stay closed: getFun1 (licence state) is 0, getFun3 (feature
 * gate) is 0, IsHappyPlay is false, and no device key exists (getFun130 is null). System
 * properties (GetFun50) read as empty.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_hpplay_happyplay_JDNS_GetFun50(JNIEnv *env, jobject self, jstring name) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_hpplay_happyplay_JDNS_getFun130(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_hpplay_happyplay_JDNS_getFun132(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_hpplay_happyplay_JDNS_setFun131(JNIEnv *env, jobject self, jstring key, jstring dir) {
}

JNIEXPORT jboolean JNICALL Java_com_hpplay_happyplay_JDNS_getFun120(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_hpplay_happyplay_JDNS_getFun2(JNIEnv *env, jobject self, jstring cmd) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_JDNS_getFun3(JNIEnv *env, jobject self, jstring feature) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_JDNS_getFun1(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_happyplay_JDNS_getFun110(JNIEnv *env, jobject self) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_hpplay_happyplay_JDNS_setFun26(JNIEnv *env, jobject self, jbyte cpu) {
}

JNIEXPORT jboolean JNICALL Java_com_hpplay_happyplay_JDNS_IsHappyPlay(JNIEnv *env, jobject self, jstring mac) {
    return JNI_FALSE;
}
