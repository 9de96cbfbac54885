/*
 * Stand-in for the device's native SIP user agent and media stack (libOsmoSipUA), part of the
 * native SIP/CSTA/media stack that is not rebuilt here. It binds SipUA's natives (and
 * AndroidCoreManager's orientation native) and answers the way the real stack does, through
 * SipUA's static callbacks: after startUserAgent with a configuration it reports registration,
 * an outgoing call rings, is accepted and established, answer/hold/resume/hangup/transfer/handover
 * report the new call state, stopUserAgent unregisters. No SIP or media leaves the machine; an
 * incoming call and the far end's release are the network's part (a test or driver calls
 * SipNetwork's natives here). Callbacks the real stack sends later come from one worker thread
 * attached to the JVM, in order, each after a short pause. Forwarding goes to the table in
 * libOsmoCsta, and each change of the call to libOsmoCsta, which reports it as the PBX's CSTA
 * monitoring does (CSTA hold, retrieve and the call's move or deflection come back that way too).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <unistd.h>
#include <pthread.h>

#define UA(ret, name) JNIEXPORT ret JNICALL Java_com_fennora_osmo_cc_SipUA_##name

/* in libOsmoCsta */
void osmoCstaReportForwarding(JNIEnv *env);
void osmoCstaSetForwarding(JNIEnv *env, int type, int enable, const char *dest, int duration);
void osmoCstaSipCall(JNIEnv *env, int state, const char *number, const char *name);
int osmoCstaCallState(void);
void osmoCstaCallLeaves(JNIEnv *env, int target);
void osmoCstaSnapshot(JNIEnv *env);
/* CSTA connection states of the call (CstaAgent.CstaConnectionState) */
enum { CSTA_NONE = 0, CSTA_ALERTING = 2, CSTA_CONNECTED = 3, CSTA_HOLD = 4 };

/* SipUA action and status codes used here */
enum { ACTION_STARTUP = 1, ACTION_INITIALIZATION = 2, ACTION_REGISTRATION = 3, ACTION_SHUTDOWN = 4,
       ACTION_HANDOVER = 5, ACTION_CALL = 7, ACTION_MAKE_CALL_3G = 13 };
enum { STATUS_SUCCESS = 0, STATUS_UA_FAILURE = 1, STATUS_UA_NOT_STARTED = 904 };
/* connection states: 0 disconnected, 1 connecting, 3 registered */

enum Kind { STATUS, CONNECTION, RINGING, ACCEPTED, ESTABLISHED, HOLD, ENDED, INCOMING_RINGING,
            VIDEO_MODE, CODECS, VIDEO_CODECS, NETWORK_DOWN, FORWARDING_SET, FORWARDING_GET, CALL_LEAVES, SNAPSHOT };
static const struct { const char *name, *sig; } callbacks[] = {
    [STATUS] = {"onStatus", "(II)V"}, [CONNECTION] = {"onChangeConnectionState", "(I)V"},
    [RINGING] = {"onCallRinging", "()V"}, [ACCEPTED] = {"onCallAccepted", "(I)V"},
    [ESTABLISHED] = {"onCallEstablished", "()V"}, [HOLD] = {"onCallHold", "(I)V"},
    [ENDED] = {"onCallEnded", "()V"}, [INCOMING_RINGING] = {"onIncomingCallRinging", "()V"},
    [VIDEO_MODE] = {"onCallVideoModeUpdate", "(IZ)V"}, [CODECS] = {"onAvailableCodecs", "(Ljava/lang/String;)V"},
    [VIDEO_CODECS] = {"onAvailableVideoCodecs", "(Ljava/lang/String;)V"},
    [NETWORK_DOWN] = {"onNetworkDown", "(Z)V"},
};

typedef struct Event { struct Event *next; enum Kind kind; int a, b, c; char text[128]; } Event;

static JavaVM *vm;
static jclass uaClass; /* SipUA, kept from the first native call (the app's class loader) */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static Event *head, *tail;
static pthread_t worker;
static int configured, registered, offline, callId;
/* The far end of the current call: the number called, or the caller's number and name. */
static char farNumber[64], farName[64];
/* The stack's audio codecs in their priority order; setAudioCodecs reorders them. */
static char audioCodecs[128] = "PCMU,PCMA,G722,G729";
/* Its video codecs in their priority order; setVideoCodecs sets them. */
static char videoCodecs[128] = "H264,VP8";

/* What the app last gave a setter, by native name, for a run to read (SipUaGiven.get in the tests). */
static struct { const char *name; char text[160]; } given[16];

static void record(const char *name, const char *text) {
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < 15 && given[i].name != NULL && strcmp(given[i].name, name) != 0) i++;
    given[i].name = name;
    strncpy(given[i].text, text, sizeof given[i].text - 1);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_fennora_osmo_cc_SipUaGiven_get(JNIEnv *env, jclass cls, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    jstring text = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 16 && given[i].name != NULL; i++) {
        if (strcmp(given[i].name, n) == 0) text = (*env)->NewStringUTF(env, given[i].text);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return text;
}

static void describe(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *run(void *unused) {
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "OsmoSipUA", NULL};
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args);
    for (;;) {
        pthread_mutex_lock(&lock);
        while (head == NULL) pthread_cond_wait(&wake, &lock);
        Event *e = head;
        head = e->next;
        if (head == NULL) tail = NULL;
        pthread_mutex_unlock(&lock);
        usleep(50 * 1000);
        /* the call's new state goes to libOsmoCsta first, so the app sees it with the SIP callback */
        int csta = e->kind == INCOMING_RINGING ? CSTA_ALERTING : e->kind == ESTABLISHED ? CSTA_CONNECTED
                 : e->kind == HOLD ? (e->a ? CSTA_HOLD : CSTA_CONNECTED) : e->kind == ENDED ? CSTA_NONE : -1;
        if (csta >= 0) {
            char number[sizeof farNumber], name[sizeof farName];
            pthread_mutex_lock(&lock);
            strcpy(number, farNumber);
            strcpy(name, farName);
            pthread_mutex_unlock(&lock);
            osmoCstaSipCall(env, csta, number, name);
            describe(env);
        }
        if (e->kind == CALL_LEAVES) osmoCstaCallLeaves(env, e->a);
        else if (e->kind == SNAPSHOT) osmoCstaSnapshot(env);
        else if (e->kind == FORWARDING_SET) osmoCstaSetForwarding(env, e->a, e->b, e->text, e->c);
        else if (e->kind == FORWARDING_GET) osmoCstaReportForwarding(env);
        else if (e->kind == CODECS || e->kind == VIDEO_CODECS) {
            jstring text = (*env)->NewStringUTF(env, e->text);
            (*env)->CallStaticVoidMethod(env, uaClass,
                 (*env)->GetStaticMethodID(env, uaClass, callbacks[e->kind].name, callbacks[e->kind].sig), text);
            (*env)->DeleteLocalRef(env, text);
        }
        else (*env)->CallStaticVoidMethod(env, uaClass,
                 (*env)->GetStaticMethodID(env, uaClass, callbacks[e->kind].name, callbacks[e->kind].sig), e->a, e->b);
        describe(env);
        free(e);
    }
    return NULL;
}

static void keep(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (uaClass == NULL) {
        (*env)->GetJavaVM(env, &vm);
        uaClass = (*env)->NewGlobalRef(env, cls);
        pthread_create(&worker, NULL, run, NULL);
    }
    pthread_mutex_unlock(&lock);
}

/* Queues one event for the worker thread. */
static void enqueue(JNIEnv *env, jclass cls, Event *e) {
    keep(env, cls);
    pthread_mutex_lock(&lock);
    if (tail) tail->next = e; else head = e;
    tail = e;
    pthread_cond_signal(&wake);
    pthread_mutex_unlock(&lock);
}

static void post(JNIEnv *env, jclass cls, enum Kind kind, int a, int b) {
    Event *e = calloc(1, sizeof *e);
    e->kind = kind; e->a = a; e->b = b;
    enqueue(env, cls, e);
}

#define POST(kind, a, b) post(env, (*env)->GetObjectClass(env, self), kind, a, b)

static void postText(JNIEnv *env, jclass cls, enum Kind kind, const char *text) {
    Event *e = calloc(1, sizeof *e);
    e->kind = kind;
    strncpy(e->text, text, sizeof e->text - 1);
    enqueue(env, cls, e);
}

/* ---- static natives: start-up and configuration ---- */

UA(jint, initUserAgent)(JNIEnv *env, jclass cls, jobject context, jstring a, jstring b, jboolean c, jint d) {
    keep(env, cls);
    return 1;
}

UA(jint, setConfigParams)(JNIEnv *env, jclass cls, jstring sipAddress, jstring callerId, jstring domain,
        jstring outboundProxy, jboolean rfc5626, jstring deviceId, jstring stunServer, jstring stunRealm,
        jboolean useDns, jstring stunUser, jstring stunPass, jstring transport, jboolean alwaysOn, jboolean stunWorkarounds) {
    /* A registrar at 0.0.0.0, the app's "no SIP server known", is no configuration either. */
    const char *registrar = domain != NULL ? (*env)->GetStringUTFChars(env, domain, NULL) : NULL;
    configured = sipAddress != NULL && (*env)->GetStringLength(env, sipAddress) > 0
            && registrar != NULL && strncmp(registrar, "0.0.0.0", 7) != 0;
    if (registrar != NULL) {
        const char *proto = transport != NULL ? (*env)->GetStringUTFChars(env, transport, NULL) : NULL;
        char text[160];
        snprintf(text, sizeof text, "%s,%s,%d", registrar, proto != NULL ? proto : "", alwaysOn);
        record("setConfigParams", text);
        if (proto != NULL) (*env)->ReleaseStringUTFChars(env, transport, proto);
        (*env)->ReleaseStringUTFChars(env, domain, registrar);
    }
    return 0;
}

UA(jint, startUserAgent)(JNIEnv *env, jclass cls) {
    if (!configured) {
        post(env, cls, STATUS, ACTION_STARTUP, STATUS_UA_FAILURE);
        return 0;
    }
    registered = 1;
    offline = 0;
    post(env, cls, CONNECTION, 1, 0);
    post(env, cls, STATUS, ACTION_STARTUP, STATUS_SUCCESS);
    post(env, cls, STATUS, ACTION_INITIALIZATION, STATUS_SUCCESS);
    post(env, cls, CONNECTION, 3, 0);
    post(env, cls, STATUS, ACTION_REGISTRATION, STATUS_SUCCESS);
    post(env, cls, SNAPSHOT, 0, 0);
    /* the codecs the media engine offers, the audio ones in the stack's order */
    char codecs[sizeof audioCodecs], video[sizeof videoCodecs];
    pthread_mutex_lock(&lock);
    strcpy(codecs, audioCodecs);
    strcpy(video, videoCodecs);
    pthread_mutex_unlock(&lock);
    postText(env, cls, CODECS, codecs);
    postText(env, cls, VIDEO_CODECS, video);
    return 0;
}

UA(jint, setCellDN)(JNIEnv *env, jclass cls, jstring dn) { return 0; }
UA(jint, setTraceLevel)(JNIEnv *env, jclass cls, jint level) { return 0; }
UA(void, setRtpBasePort)(JNIEnv *env, jclass cls, jint port) {}
UA(void, setPushNotificationSupport)(JNIEnv *env, jclass cls, jboolean support) { record("setPushNotificationSupport", support ? "1" : "0"); }
UA(void, setVoipDeviceToken)(JNIEnv *env, jclass cls, jstring token) {}
UA(void, setCertificate)(JNIEnv *env, jclass cls, jstring cert, jstring password) {}
UA(void, setConfigSipRegister)(JNIEnv *env, jclass cls, jint mode) {}

/* ---- registration ---- */

UA(jint, stopUserAgent)(JNIEnv *env, jobject self) {
    registered = offline = 0;
    POST(CONNECTION, 0, 0);
    POST(STATUS, ACTION_SHUTDOWN, STATUS_SUCCESS);
    return 0;
}

UA(jint, refresh)(JNIEnv *env, jobject self) {
    if (registered) POST(STATUS, ACTION_REGISTRATION, STATUS_SUCCESS);
    return 0;
}

/* ---- calls ---- */

UA(jint, call)(JNIEnv *env, jobject self, jstring num, jint callType, jobject localView, jobject remoteView) {
    if (!registered) {
        POST(STATUS, ACTION_CALL, STATUS_UA_NOT_STARTED);
        return 0;
    }
    const char *n = (*env)->GetStringUTFChars(env, num, NULL);
    pthread_mutex_lock(&lock);
    snprintf(farNumber, sizeof farNumber, "%s", n);
    farName[0] = '\0';
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, num, n);
    POST(RINGING, 0, 0);
    POST(ACCEPTED, ++callId, 0);
    POST(ESTABLISHED, 0, 0);
    /* a video call (callType 1): video goes both ways */
    if (callType == 1) POST(VIDEO_MODE, 3, 1);
    return 0;
}

UA(jint, ring)(JNIEnv *env, jobject self, jint videoMode, jobject localView, jobject remoteView) {
    POST(INCOMING_RINGING, 0, 0);
    return 0;
}

UA(jint, answer)(JNIEnv *env, jobject self, jint videoMode, jobject localView, jobject remoteView) {
    POST(ACCEPTED, ++callId, 0);
    POST(ESTABLISHED, 0, 0);
    return 0;
}

UA(jint, decline)(JNIEnv *env, jobject self, jint statusCode) { POST(ENDED, 0, 0); return 0; }
UA(jint, hangup)(JNIEnv *env, jobject self) { POST(ENDED, 0, 0); return 0; }
UA(jint, clearConnection)(JNIEnv *env, jobject self) { POST(ENDED, 0, 0); return 0; }
UA(jint, hold)(JNIEnv *env, jobject self) { POST(HOLD, 1, 0); return 0; }
UA(jint, resume)(JNIEnv *env, jobject self) { POST(HOLD, 0, 0); return 0; }

/* A transferred, deflected or handed-over call leaves this device (the PBX reports a deflected
 * call diverted and a handed-over one moved, libOsmoCsta). */
UA(jint, transfer)(JNIEnv *env, jobject self, jstring num) { POST(ENDED, 0, 0); return 0; }
UA(jint, deflectToDn)(JNIEnv *env, jobject self, jstring dn) { POST(CALL_LEAVES, -1, 0); POST(ENDED, 0, 0); return 0; }

/* target: a SipUA.MOVE_TO_* value (6, a number) */
static jint handedOver(JNIEnv *env, jobject self, int target) {
    POST(STATUS, ACTION_HANDOVER, STATUS_SUCCESS);
    POST(CALL_LEAVES, target, 0);
    POST(ENDED, 0, 0);
    return 0;
}
UA(jint, handover)(JNIEnv *env, jobject self, jint callType, jint target) { return handedOver(env, self, target); }
UA(jint, handoverToDn)(JNIEnv *env, jobject self, jstring dn) { return handedOver(env, self, 6); }
UA(jint, seamlessHandover)(JNIEnv *env, jobject self, jint target) { return handedOver(env, self, target); }
UA(jint, seamlessHandoverToDn)(JNIEnv *env, jobject self, jstring dn) { return handedOver(env, self, 6); }
UA(jint, cancelSeamlessHandover)(JNIEnv *env, jobject self) { return 0; }

/* Call back over the cellular network: the server rings the cell phone. */
UA(jint, makeCall3G)(JNIEnv *env, jobject self, jstring num) {
    POST(STATUS, ACTION_MAKE_CALL_3G, STATUS_SUCCESS);
    return 0;
}

/* The PBX holds or retrieves the connected call for the user: it holds the SIP leg from its side
 * (onCallHold(2), "held") or takes it back (onCallHold(0)); libOsmoCsta reports the call held or
 * connected again. Another call state: nothing to hold or retrieve (1). */
UA(jint, cstaHoldCall)(JNIEnv *env, jobject self) {
    if (osmoCstaCallState() != CSTA_CONNECTED) return 1;
    POST(HOLD, 2, 0);
    return 0;
}
UA(jint, cstaRetrieveCall)(JNIEnv *env, jobject self) {
    if (osmoCstaCallState() != CSTA_HOLD) return 1;
    POST(HOLD, 0, 0);
    return 0;
}
/* The digits sent go out in the call's media; the stand-in records them, in order, in the JVM's
 * system property "osmo.sipua.dtmf", where a run can read what reached the stack. */
UA(jint, senddtmf)(JNIEnv *env, jobject self, jstring digits) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring key = (*env)->NewStringUTF(env, "osmo.sipua.dtmf"), empty = (*env)->NewStringUTF(env, "");
    jstring sent = (*env)->CallStaticObjectMethod(env, system, (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"), key, empty);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring all = (*env)->CallObjectMethod(env, sent, (*env)->GetMethodID(env, string, "concat",
            "(Ljava/lang/String;)Ljava/lang/String;"), digits);
    (*env)->CallStaticObjectMethod(env, system, (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"), key, all);
    return 0;
}
UA(jint, mute)(JNIEnv *env, jobject self, jint status) { return 0; }
UA(void, SetCellState)(JNIEnv *env, jobject self, jint state) {}
UA(jint, deviceSnapshotStart)(JNIEnv *env, jobject self) { return 0; }
/* What would go to the PBX (e.g. the answer to a call push) is recorded: sipAddress,method,content,bodyType. */
UA(jint, sendOptions)(JNIEnv *env, jobject self, jstring sipAddress, jstring method, jstring content, jstring bodyType) {
    jstring args[4] = {sipAddress, method, content, bodyType};
    char text[160] = "";
    for (int i = 0; i < 4; i++) {
        const char *a = args[i] != NULL ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        snprintf(text + strlen(text), sizeof text - strlen(text), "%s%s", i ? "," : "", a != NULL ? a : "");
        if (a != NULL) (*env)->ReleaseStringUTFChars(env, args[i], a);
    }
    record("sendOptions", text);
    return 0;
}
/* Status 2: the network is gone, the registration with it. Status 1: a network is there again,
 * and a user agent that lost its registration with the network registers again. */
UA(jint, updateNetworkStatus)(JNIEnv *env, jobject self, jint status, jstring srcFrom, jstring ifName, jstring accountId) {
    char text[160];
    const char *from = srcFrom != NULL ? (*env)->GetStringUTFChars(env, srcFrom, NULL) : NULL;
    snprintf(text, sizeof text, "%d,%s", status, from != NULL ? from : "");
    if (from != NULL) (*env)->ReleaseStringUTFChars(env, srcFrom, from);
    record("updateNetworkStatus", text);
    if (status == 2 && registered) {
        registered = 0;
        offline = 1;
        POST(NETWORK_DOWN, 1, 0);
        POST(CONNECTION, 0, 0);
    } else if (status == 1 && offline) {
        offline = 0;
        registered = 1;
        POST(NETWORK_DOWN, 0, 0);
        POST(CONNECTION, 1, 0);
        POST(CONNECTION, 3, 0);
        POST(STATUS, ACTION_REGISTRATION, STATUS_SUCCESS);
        POST(SNAPSHOT, 0, 0);
    }
    return 0;
}

/* ---- the network's part: a test or driver calls com.fennora.osmo.cc.SipNetwork's natives ---- */

/* A call from number (name) reaches the stack, which reports it at once on the calling thread:
 * SipUA.onIncomingCall(number, name, voice, call id, not linked, not redirected). */
JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_SipNetwork_incomingCall(JNIEnv *env, jclass cls, jstring number, jstring name) {
    if (uaClass == NULL) return;
    const char *n = (*env)->GetStringUTFChars(env, number, NULL), *m = (*env)->GetStringUTFChars(env, name, NULL);
    pthread_mutex_lock(&lock);
    snprintf(farNumber, sizeof farNumber, "%s", n);
    snprintf(farName, sizeof farName, "%s", m);
    int id = ++callId;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, number, n);
    (*env)->ReleaseStringUTFChars(env, name, m);
    (*env)->CallStaticVoidMethod(env, uaClass, (*env)->GetStaticMethodID(env, uaClass, "onIncomingCall",
        "(Ljava/lang/String;Ljava/lang/String;IIII)V"), number, name, 0, id, 0, 0);
}

/* The far end or the PBX releases the call, later: onCallEnded. */
JNIEXPORT void JNICALL Java_com_fennora_osmo_cc_SipNetwork_release(JNIEnv *env, jclass cls) {
    if (uaClass != NULL) post(env, uaClass, ENDED, 0, 0);
}

/* ---- call forwarding (reported through CstaAgent.onForwardingData) ---- */

UA(jint, setForwarding)(JNIEnv *env, jobject self, jint type, jboolean enable, jstring dn, jint expire) {
    Event *e = calloc(1, sizeof *e);
    e->kind = FORWARDING_SET; e->a = type; e->b = enable; e->c = expire;
    if (dn != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, dn, NULL);
        strncpy(e->text, s, sizeof e->text - 1);
        (*env)->ReleaseStringUTFChars(env, dn, s);
    }
    enqueue(env, (*env)->GetObjectClass(env, self), e);
    return 0;
}

UA(jint, getForwarding)(JNIEnv *env, jobject self) { POST(FORWARDING_GET, 0, 0); return 0; }

/* ---- media: no media engine here ---- */

/* The far end takes the change: the call's video mode becomes the one asked for. */
UA(jint, callUpdateVideo)(JNIEnv *env, jobject self, jint videoMode, jobject localView, jobject remoteView) {
    POST(VIDEO_MODE, videoMode, 1);
    return 0;
}
UA(jint, setVideoConfig)(JNIEnv *env, jobject self, jint videoMode, jint bandwidth) {
    char text[32];
    snprintf(text, sizeof text, "%d,%d", videoMode, bandwidth);
    record("setVideoConfig", text);
    return 0;
}
UA(jint, setVideoEnable)(JNIEnv *env, jobject self, jboolean enable) {
    record("setVideoEnable", enable ? "1" : "0");
    return 0;
}
UA(jint, setVideoCaptureCamera)(JNIEnv *env, jobject self, jint camera) { return 0; }
UA(jint, setAudioCodecs)(JNIEnv *env, jobject self, jstring codecs) {
    const char *s = (*env)->GetStringUTFChars(env, codecs, NULL);
    pthread_mutex_lock(&lock);
    strncpy(audioCodecs, s, sizeof audioCodecs - 1);
    pthread_mutex_unlock(&lock);
    record("setAudioCodecs", s);
    (*env)->ReleaseStringUTFChars(env, codecs, s);
    return 0;
}
UA(jint, setVideoCodecs)(JNIEnv *env, jobject self, jstring codecs) {
    const char *s = (*env)->GetStringUTFChars(env, codecs, NULL);
    pthread_mutex_lock(&lock);
    strncpy(videoCodecs, s, sizeof videoCodecs - 1);
    pthread_mutex_unlock(&lock);
    record("setVideoCodecs", s);
    (*env)->ReleaseStringUTFChars(env, codecs, s);
    return 0;
}
UA(jint, setMediaConfigParams)(JNIEnv *env, jobject self, jboolean aec, jboolean awgn, jint vad, jboolean notifications, jboolean hwRouting) {
    char text[64];
    snprintf(text, sizeof text, "%d,%d,%d,%d,%d", aec, awgn, vad, notifications, hwRouting);
    record("setMediaConfigParams", text);
    return 0;
}
UA(jint, setCustomVideoConfiguration)(JNIEnv *env, jobject self, jint maxWidth, jstring minCodec, jint minHeight,
        jint maxBitRate, jint maxFrameRate, jstring maxCodec) { return 0; }
UA(jboolean, getHardwareAudioProcessingEnabled)(JNIEnv *env, jobject self) { return JNI_FALSE; }

/* The video engine's orientation input; the stand-in has no video engine to tell. */
JNIEXPORT void JNICALL Java_briveren_devices_video_AndroidCoreManager_EvDeviceOrientationJni(JNIEnv *env, jclass cls, jlong instance, jint orientation) {}
