/*
 * Stand-in for the device's native CPU feature library (libOsmoCpuFeat), part of the native
 * SIP/CSTA/media stack that is not rebuilt here. It answers OsmoService's CPU checks with the
 * build machine's real architecture flags.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_fennora_osmo_ui_OsmoService_isArm(JNIEnv *env, jclass cls) {
#if defined(__arm__) || defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT jboolean JNICALL Java_com_fennora_osmo_ui_OsmoService_isArmV7(JNIEnv *env, jclass cls) {
#if defined(__ARM_ARCH_7A__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT jboolean JNICALL Java_com_fennora_osmo_ui_OsmoService_isArm64(JNIEnv *env, jclass cls) {
#if defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT jboolean JNICALL Java_com_fennora_osmo_ui_OsmoService_hasNeon(JNIEnv *env, jclass cls) {
#if defined(__ARM_NEON) || defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}
