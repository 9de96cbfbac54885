/*
 * Stand-in for the device's native CSTA agent (libOsmoCsta), part of the native SIP/CSTA/media
 * stack that is not rebuilt here. It binds CstaAgent's natives: initCstaAgent succeeds,
 * parseConfigData reads the configuration text (key=value lines, see README.md) and hands its
 * values to CstaAgent.onConfigData, and it keeps the call forwarding table that SIP forwarding
 * requests (libOsmoSipUA) change and that CstaAgent.onForwardingData reports. As the PBX's
 * monitoring of the user's line does, it reports the mobile client's SIP call, which libOsmoSipUA
 * hands it at each change, through CstaAgent's call callbacks, and getIntentData answers from that
 * call; after a registration it reports the snapshot of the line done. The rest answer as their
 * callers expect.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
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

/*
 * The mobile client's SIP call as the PBX monitors it (libOsmoSipUA hands each change to
 * osmoCstaSipCall): its CstaConnectionState (none, alerting, connected or hold) and the far end.
 * A call ringing here may be deflected, a connected one handed over (moved); none is transferable.
 */
enum { CSTA_NONE = 0, CSTA_ALERTING = 2, CSTA_CONNECTED = 3, CSTA_HOLD = 4 };
enum { POSITION_UNKNOWN = 0, POSITION_MOBILE = 1, POSITION_CELL = 2, POSITION_DESKPHONE = 3 };
static pthread_mutex_t callLock = PTHREAD_MUTEX_INITIALIZER;
static int callState;
static char callNumber[64], callName[64];

/* position MOBILE and the call's state and flags; with no call, position and localState UNKNOWN. */
JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_CstaAgent_getIntentData(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    pthread_mutex_lock(&callLock);
    int state = callState;
    jstring name = (*env)->NewStringUTF(env, callName), number = (*env)->NewStringUTF(env, callNumber);
    pthread_mutex_unlock(&callLock);
#define SET(Type, field, sig, value) (*env)->SetStatic##Type##Field(env, cls, (*env)->GetStaticFieldID(env, cls, field, sig), value)
    SET(Int, "position", "I", state == CSTA_NONE ? POSITION_UNKNOWN : POSITION_MOBILE);
    SET(Int, "localState", "I", state);
    SET(Object, "displayName", "Ljava/lang/String;", name);
    SET(Object, "displayNumber", "Ljava/lang/String;", number);
    SET(Object, "sipUri", "Ljava/lang/String;", (*env)->NewStringUTF(env, ""));
    SET(Boolean, "localOsmoCall", "Z", state != CSTA_NONE);
    SET(Boolean, "deflectable", "Z", state == CSTA_ALERTING);
    SET(Boolean, "silentHandoverable", "Z", state == CSTA_CONNECTED);
    SET(Boolean, "seamlessHandoverable", "Z", JNI_FALSE);
    SET(Boolean, "transferable", "Z", JNI_FALSE);
    SET(Boolean, "huntedCall", "Z", JNI_FALSE);
#undef SET
}

/* The call's state as CstaAgent's callbacks report it: gone, held, or there (ringing or connected;
 * not hunted, the desk phone registered: this stand-in knows no hunt groups or desk registration). */
static void reportCall(JNIEnv *env) {
    pthread_mutex_lock(&callLock);
    int state = callState;
    jstring name = (*env)->NewStringUTF(env, callName), number = (*env)->NewStringUTF(env, callNumber);
    jstring uri = (*env)->NewStringUTF(env, "");
    pthread_mutex_unlock(&callLock);
    if (state == CSTA_NONE)
        (*env)->CallStaticVoidMethod(env, agentClass, (*env)->GetStaticMethodID(env, agentClass, "onCallNotAvailable", "(I)V"), 0);
    else if (state == CSTA_HOLD)
        (*env)->CallStaticVoidMethod(env, agentClass, (*env)->GetStaticMethodID(env, agentClass, "onCallHolding",
            "(ILjava/lang/String;)V"), POSITION_MOBILE, number);
    else
        (*env)->CallStaticVoidMethod(env, agentClass, (*env)->GetStaticMethodID(env, agentClass, "onCallAvailable",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IZZZZIZZ)V"), POSITION_MOBILE, name, number,
            uri, 1, state == CSTA_ALERTING, state == CSTA_CONNECTED, JNI_FALSE, JNI_FALSE,
            state, JNI_FALSE, JNI_TRUE);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, number);
    (*env)->DeleteLocalRef(env, uri);
}

/* The SIP call changed to this state (far end number and name if known); a change is reported (used by libOsmoSipUA). */
void osmoCstaSipCall(JNIEnv *env, int state, const char *number, const char *name) {
    pthread_mutex_lock(&callLock);
    int changed = state != callState;
    callState = state;
    if (number != NULL) snprintf(callNumber, sizeof callNumber, "%s", number);
    if (name != NULL) snprintf(callName, sizeof callName, "%s", name);
    pthread_mutex_unlock(&callLock);
    if (changed && agentClass != NULL) reportCall(env);
}

int osmoCstaCallState(void) {
    pthread_mutex_lock(&callLock);
    int state = callState;
    pthread_mutex_unlock(&callLock);
    return state;
}

/* The call leaves this device: handed over to a SipUA.MOVE_TO_* target, or (target < 0) deflected. */
void osmoCstaCallLeaves(JNIEnv *env, int target) {
    static const int positions[] = {POSITION_DESKPHONE, POSITION_MOBILE, POSITION_CELL};
    if (agentClass == NULL) return;
    if (target < 0) {
        (*env)->CallStaticVoidMethod(env, agentClass, (*env)->GetStaticMethodID(env, agentClass, "onCallDiverted", "()V"));
        return;
    }
    pthread_mutex_lock(&callLock);
    jstring number = (*env)->NewStringUTF(env, callNumber);
    pthread_mutex_unlock(&callLock);
    (*env)->CallStaticVoidMethod(env, agentClass, (*env)->GetStaticMethodID(env, agentClass, "onCallMoved", "(Ljava/lang/String;I)V"),
        number, target <= 2 ? positions[target] : POSITION_UNKNOWN);
    (*env)->DeleteLocalRef(env, number);
}

/* After a registration: the snapshot of the user's line reports the call there, if any, then that it is done. */
void osmoCstaSnapshot(JNIEnv *env) {
    if (agentClass == NULL) return;
    if (osmoCstaCallState() != CSTA_NONE) reportCall(env);
    if (!(*env)->ExceptionCheck(env))
        (*env)->CallStaticVoidMethod(env, agentClass, (*env)->GetStaticMethodID(env, agentClass, "onSnapshotDone", "()V"));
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
