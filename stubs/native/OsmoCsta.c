/*
 * Stand-in for the device's native CSTA agent (libOsmoCsta), part of the native SIP/CSTA/media
 * stack that is not rebuilt here. It binds CstaAgent's natives: initCstaAgent succeeds,
 * parseConfigData reads the configuration text (key=value lines, see README.md) and hands its
 * values to CstaAgent.onConfigData, getIntentData reports that no call is on another device, and
 * it keeps the call forwarding table that SIP forwarding requests (libOsmoSipUA) change and that
 * CstaAgent.onForwardingData reports. The rest answer as their callers expect.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static jclass agentClass; /* CstaAgent, kept from the first native call (the app's class loader) */

static void keepClass(JNIEnv *env, jclass cls) {
    if (agentClass == NULL) agentClass = (*env)->NewGlobalRef(env, cls);
}

JNIEXPORT jboolean JNICALL Java_com_fennora_osmo_cc_CstaAgent_initCstaAgent(JNIEnv *env, jclass cls) {
    keepClass(env, cls);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_fennora_osmo_cc_CstaAgent_setCellNumber(JNIEnv *env, jobject self, jstring cell) {
    return 0;
}

/* The onConfigData arguments, in order, under the keys the configuration text uses. */
static const char *configKeys[13] = {
    "deskFqn", "ucConfig", "deskNumber", "vmDeflect", "vmSwitch", "custSvcEmail",
    "sbcList", "sbcTlsList", "osvList", "mwi", "sipDevicePassword", "cell", "pbxVersion"
};
static const char *flagKeys[3] = {"supportCallForwarding", "supportTransferOnHold", "supportSIPOverDataConnection"};

/* The second argument is not read: the configuration text carries its own values. */
JNIEXPORT jint JNICALL Java_com_fennora_osmo_cc_CstaAgent_parseConfigData(JNIEnv *env, jobject self, jstring data, jstring failText) {
    char *values[13] = {0};
    jboolean flags[3] = {JNI_FALSE, JNI_FALSE, JNI_FALSE};
    const char *utf = (*env)->GetStringUTFChars(env, data, NULL);
    char *text = strdup(utf), *save = NULL, *line;
    (*env)->ReleaseStringUTFChars(env, data, utf);
    for (line = strtok_r(text, "\r\n", &save); line != NULL; line = strtok_r(NULL, "\r\n", &save)) {
        char *eq = strchr(line, '=');
        if (eq == NULL) continue;
        *eq = '\0';
        for (int i = 0; i < 13; i++)
            if (strcmp(line, configKeys[i]) == 0) values[i] = eq + 1;
        for (int i = 0; i < 3; i++)
            if (strcmp(line, flagKeys[i]) == 0) flags[i] = strcmp(eq + 1, "true") == 0 || strcmp(eq + 1, "1") == 0;
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    keepClass(env, cls);
    for (int i = 0; i < 3; i++)
        (*env)->SetStaticBooleanField(env, cls, (*env)->GetStaticFieldID(env, cls, flagKeys[i], "Z"), flags[i]);
    jstring args[13];
    for (int i = 0; i < 13; i++) args[i] = (*env)->NewStringUTF(env, values[i] ? values[i] : "");
    free(text);
    jmethodID onConfigData = (*env)->GetStaticMethodID(env, cls, "onConfigData",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, onConfigData, args[0], args[1], args[2], args[3], args[4], args[5],
                                 args[6], args[7], args[8], args[9], args[10], args[11], args[12]);
    return 0;
}

/* No call is on the desk phone or the cell: position and localState UNKNOWN, nothing to show. */
JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_CstaAgent_getIntentData(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "position", "I"), 0);
    (*env)->SetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, "localState", "I"), 0);
}

JNIEXPORT jstring JNICALL Java_com_fennora_osmo_cc_CstaAgent_getEpid(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in-epid");
}

JNIEXPORT jstring JNICALL Java_com_fennora_osmo_cc_CstaAgent_getOND(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

/*
 * Call forwarding, types 1 all, 2 busy, 3 no reply; status 1 active, 2 inactive. SipUA's
 * setForwarding/getForwarding (libOsmoSipUA) come here too, so both libraries report one table.
 */
static pthread_mutex_t cfwLock = PTHREAD_MUTEX_INITIALIZER;
static int cfwStatus[4] = {0, 2, 2, 2};
static char cfwDest[4][128];
static int cfwDuration[4];

static void reportForwarding(JNIEnv *env, int type) {
    if (agentClass == NULL) return;
    pthread_mutex_lock(&cfwLock);
    int status = cfwStatus[type], duration = cfwDuration[type];
    jstring dest = (*env)->NewStringUTF(env, cfwDest[type]);
    pthread_mutex_unlock(&cfwLock);
    jmethodID m = (*env)->GetStaticMethodID(env, agentClass, "onForwardingData", "(IILjava/lang/String;I)V");
    (*env)->CallStaticVoidMethod(env, agentClass, m, type, status, dest, duration);
    (*env)->DeleteLocalRef(env, dest);
}

/* Reports all three forwarding types through CstaAgent.onForwardingData (used by libOsmoSipUA). */
void osmoCstaReportForwarding(JNIEnv *env) {
    for (int type = 1; type <= 3 && !(*env)->ExceptionCheck(env); type++) reportForwarding(env, type);
}

/* Changes one forwarding type and reports it (used by libOsmoSipUA). */
void osmoCstaSetForwarding(JNIEnv *env, int type, int enable, const char *dest, int duration) {
    if (type < 1 || type > 3) return;
    pthread_mutex_lock(&cfwLock);
    cfwStatus[type] = enable ? 1 : 2;
    strncpy(cfwDest[type], dest ? dest : "", sizeof cfwDest[type] - 1);
    cfwDuration[type] = duration;
    pthread_mutex_unlock(&cfwLock);
    reportForwarding(env, type);
}

JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_CstaAgent_getForwardingData(JNIEnv *env, jobject self) {
    osmoCstaReportForwarding(env);
}

JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_CstaAgent_handleWifiDown(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_CstaAgent_handleFailedMsgResponse(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_CstaAgent_shutdown(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_CstaAgent_processCellConnect(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_CstaAgent_processCellDisconnect(JNIEnv *env, jobject self) {}
