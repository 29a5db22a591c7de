/*
 * Stand-in for liblebodlna-jni.so (com.hpplay.dlna.DlnaJniProxy), the native UPnP media renderer,
 * which cannot be had. Starting and stopping the renderer succeed and the state events are taken;
 * no UPnP traffic is served, so the renderer's actions reach Java only when something calls
 * DlnaReflection.onActionReflection as the engine would.
 */
#include <jni.h>

static int running = 0;

JNIEXPORT jboolean JNICALL Java_com_hpplay_dlna_DlnaJniProxy_enableLogPrint(JNIEnv *env, jclass cls, jboolean flag) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_hpplay_dlna_DlnaJniProxy_responseGenaEvent(JNIEnv *env, jclass cls, jint event, jstring value, jstring data) {
    return running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_hpplay_dlna_DlnaJniProxy_startMediaRender(JNIEnv *env, jclass cls, jstring name, jstring uuid) {
    running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hpplay_dlna_DlnaJniProxy_stopMediaRender(JNIEnv *env, jclass cls) {
    running = 0;
    return 0;
}
