/*
 * Plays ringtones and short tones through a MediaPlayer and routes call audio on Android by
 * switching the AudioManager mode, speaker, microphone mute and Bluetooth SCO, and it vibrates for
 * incoming rings. The public play methods set the source and incomingCall, then startPlayback
 * either plays at once or first starts SCO. In the SCO case, a local broadcast receiver starts the
 * pending playback once SCO reports it is connected. Audio state is captured once by
 * saveAudioSettings and put back by restoreAudioSettings on completion, stop or release, unless a
 * call is in progress. Call state from setInCall and setInGSMCall decides which mode and stream
 * are used. The constructor registers the receiver, and shutdown must be called to unregister it.
 */
package com.fennora.osmo.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.OsmoService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own completion listener, but startMediaPlayer only attaches it when the looping
 * field is false. A one-shot tone therefore restores audio when it ends, while a looping ring
 * keeps the changed state until stop or releaseAudio.
 */
public class SoundManager implements MediaPlayer.OnCompletionListener {

    /**
     * Senders post an Intent with this action and an int under EXTRA_EVENT_TYPE. A missing extra
     * reads as -1, which matches no case in eventReceiver and is ignored.
     */
    public static final String ACTION = "com.torrovo.osmo.ACTION_SOUND_MANAGER";
    public static final String EXTRA_EVENT_TYPE = "sound_manager_event_type";

    /**
     * Vibrator timings in milliseconds: no delay, 500 on, 1000 off. Repeat index 0 loops the whole
     * pattern, and -1 plays it once.
     */
    private static long[] vibratePattern = {0, 500, 1000};
    private Context context;
    private Uri ringtoneUri;
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager = null;
    private Vibrator vibrator = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * delayed SCO starts run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set when startBluetoothSco issues a start, and cleared on SCO disconnect, stopBluetoothSco
     * or setInGSMCall(true). It stops a second start from being issued while one is pending.
     */
    private AtomicBoolean scoStartRequested = new AtomicBoolean(false);
    private Boolean bluetoothUserOverride = null; // Set when the user manually turns bluetooth on or off, null otherwise.

    private boolean inCall = false;
    private boolean incomingCall = false;
    private boolean looping = false;
    /**
     * 0 means play ringtoneUri. Any other value is a raw resource to play instead.
     */
    private int rawResId = 0;
    /**
     * True while a tone waits for SCO to connect, or after resume. The SCO connected event reads
     * it to start the deferred playback.
     */
    private boolean playbackActive = false;
    private boolean speakerOn = false;
    /**
     * Mirrors the STREAM_MUSIC mute this class set, so setMusicStreamMute only calls AudioManager
     * when the value actually changes.
     */
    private boolean musicStreamMuted = false;

    // Audio state saved before playback, so it can be restored when playback stops.
    private boolean audioSettingsSaved = false;
    private boolean savedSpeakerOn = false;
    private boolean savedMicMuted = false;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    /**
     * Ring stream volume at save time. playRingtone forces the speaker setting only when this is
     * above 0.
     */
    private int savedVolume = 0;

    /**
     * Receives the numbered events posted under ACTION and adjusts mode, SCO and pending playback
     * using the current inCall, incomingCall and playbackActive values.
     */
    BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("[SoundManager]", "onEvent " + intent + " inCall " + inCall);
            int event = intent.getIntExtra(SoundManager.EXTRA_EVENT_TYPE, -1);
            switch (event) {
                case 200: // SCO connected
                    Log.d("[SoundManager]", "onEvent SCO_CONNECTED");
                    // Communication mode is applied only during an active call, while SCO routing
                    // is also turned on for a ring that is still incoming. Playback deferred by
                    // playWithBluetooth then starts with the looping value it stored.
                    if (inCall) {
                        setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                    if (inCall || incomingCall) {
                        audioManager.setBluetoothScoOn(true);
                    }
                    if (playbackActive) {
                        playRingtone(looping);
                    }
                    break;
                case 201: // SCO connecting
                    Log.d("[SoundManager]", "onEvent SCO_CONNECTING ...");
                    break;
                case 202: // SCO disconnected
                    Log.d("[SoundManager]", "onEvent SCO_DISCONNECTED");
                    // Clearing the flag lets the next startBluetoothSco issue a fresh start
                    // instead of treating the old one as pending.
                    scoStartRequested.set(false);
                    if (!inCall) {
                        setAudioMode(AudioManager.MODE_NORMAL);
                    }
                    break;
                case 100: // device connected
                    Log.d("[SoundManager]", "onEvent DEVICE_CONNECTED");
                    if (inCall) {
                        // The headset is checked again when the delayed task runs 1000 ms later,
                        // so a headset that dropped in that second does not trigger an SCO start.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isBluetoothHeadsetConnected()) {
                                    startBluetoothSco();
                                }
                            }
                        }, 1000);
                    }
                    break;
                case 101: // device disconnected
                    Log.d("[SoundManager]", "onEvent DEVICE_DISCONNECTED");
                    if (inCall) {
                        if (audioManager.isBluetoothScoOn()) {
                            stopBluetoothSco();
                        }
                    }
                    break;

                // Only starts SCO. If the user turned Bluetooth off, startBluetoothSco returns
                // early.
                case 300: // call moved
                    Log.d("[SoundManager]", "onEvent CALL_MOVED");
                    if (isBluetoothHeadsetConnected()) {
                        startBluetoothSco();
                    }
                    break;
            }
        }
    };

    /**
     * The receiver registered here stays registered until shutdown is called.
     */
    public SoundManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        Log.d("[SoundManager]", "Register for sound manager events.");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(eventReceiver, new IntentFilter(SoundManager.ACTION));
    }

    private String audioModeName(int mode) {
        switch (mode) {
            case AudioManager.MODE_INVALID:
                return "MODE_INVALID";
            case AudioManager.MODE_CURRENT:
                return "MODE_CURRENT";
            case AudioManager.MODE_NORMAL:
                return "MODE_NORMAL";
            case AudioManager.MODE_RINGTONE:
                return "MODE_RINGTONE";
            case AudioManager.MODE_IN_CALL:
                return "MODE_IN_CALL";
            case AudioManager.MODE_IN_COMMUNICATION:
                return "MODE_IN_COMMUNICATION";
        }
        // Unknown values fall through to text; for example, 7 gives "Audio mode [7] unknown.".
        return "Audio mode [" + mode + "] unknown.";
    }

    private void setMusicStreamMute(boolean mute) {
        Log.d("[SoundManager]", "muteAudioManager: music stream mute is '" + musicStreamMuted + "' set to '"+mute+"'");
        if (musicStreamMuted != mute) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            musicStreamMuted = mute;
        }
    }

    /**
     * playbackActive is reset first and only set again by playWithBluetooth when playback must
     * wait for SCO. A loopCount above 0 means looping.
     */
    private synchronized void startPlayback(boolean viaBT, int loopCount) {
        playbackActive = false;

        if (isBluetoothHeadsetConnected()) {
            playWithBluetooth(loopCount);

        } else {
            playTone(viaBT, loopCount);
        }
    }

    /**
     * Whether the completion listener is attached depends on the looping field, while setLooping
     * uses the argument. prepare is synchronous, and its IOException reaches the caller's catch,
     * which restores audio.
     */
    private synchronized void startMediaPlayer(boolean loop) throws IOException {
        if (!looping) {
            mediaPlayer.setOnCompletionListener(this);
        }
        mediaPlayer.setLooping(loop);
        mediaPlayer.prepare();
        mediaPlayer.start();
        Log.d("[SoundManager]", "playAudio " + looping);
    }

    /**
     * If SCO is already on, the ringtone plays at once. Otherwise looping and playbackActive are
     * recorded, SCO is started, and the SCO connected event later calls playRingtone.
     */
    private synchronized void playWithBluetooth(int loopCount) {
        if (audioManager.isBluetoothScoOn()) {
            playRingtone(loopCount > 0);
        } else {
            looping = (loopCount > 0);
            playbackActive = true;
            startBluetoothSco();
        }
    }

    /**
     * The player is released in every case. With an incoming ring the saved state is kept and the
     * flag stays set. During a call, communication mode and the user's speaker choice are
     * reapplied. Otherwise the saved values are restored and the flag is cleared, so the next save
     * captures fresh state.
     */
    private void restoreAudioSettings() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (!audioSettingsSaved) {
            Log.d("[SoundManager]", "restoreAudioSettings: Nothing to restore.");
            return;
        }
        if (incomingCall) {
            Log.d("[SoundManager]", "restoreAudioSettings: This is an incoming call stop restoring.");
        } else if (inCall) {
            Log.d("[SoundManager]", "restoreAudioSettings: This is a call stop restoring, mode is communication and speaker is " +
                    (speakerOn ? "on" : "off") + ".");
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            applySpeakerOn(speakerOn);

        } else {
            setMusicStreamMute(false);

            applySpeakerOn(savedSpeakerOn);

            setAudioMode(savedAudioMode);

            applyMicrophoneMute(savedMicMuted);
            speakerOn = false;
            audioSettingsSaved = false;
            Log.d("[SoundManager]", "restoreAudioSettings: mSavedAudioManagerMode = " + audioModeName(savedAudioMode) +
                    ", Speaker: " + (savedSpeakerOn ? "ON" : "OFF") + ", Microphone: " + (savedMicMuted ? "MUTE" : "ON"));
        }
    }

    /**
     * The first save wins: later calls before a restore keep the original values. For example, if
     * a ringtone saves and then a tone saves, the state from before the ringtone is the one
     * restored.
     */
    private void saveAudioSettings() {
        Log.d("[SoundManager]", "saveAudioSettings " + audioSettingsSaved);
        if (!audioSettingsSaved) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            savedSpeakerOn = audioManager.isSpeakerphoneOn();
            savedAudioMode = audioManager.getMode();
            savedMicMuted = audioManager.isMicrophoneMute();
            audioSettingsSaved = true;
        }
        Log.d("[SoundManager]", "saveAudioSettings: mSavedAudioManagerMode = " + audioModeName(savedAudioMode) +
                ", Speaker: " + (savedSpeakerOn ? "ON" : "OFF") + ", Microphone: " + (savedMicMuted ? "MUTE" : "ON"));

    }

    /**
     * A raw resource is read through a file descriptor with its start offset and length, because
     * raw resources sit inside the APK file. On IOException it falls back to the default ringtone.
     * If that second setDataSource also fails, the exception reaches the caller, which restores
     * audio.
     */
    private void setDataSourceSafely() throws IOException {
        try {
            if (rawResId == 0) {
                mediaPlayer.setDataSource(context, ringtoneUri);
            } else {
                AssetFileDescriptor fd = context.getResources()
                        .openRawResourceFd(rawResId);
                mediaPlayer.setDataSource(
                        fd.getFileDescriptor(),
                        fd.getStartOffset(),
                        fd.getLength());
                fd.close();
                float volume = (float) (1.0 - Math.log(0) / Math.log(100));
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (IOException ioe) {
            Log.e("[SoundManager]", "Cannot set the selected Audio: [" + rawResId + "] [" + ringtoneUri + "]", ioe);
            // Fall back to the default ringtone.
            rawResId = 0;
            ringtoneUri = DeviceHandler.getDefaultUnifyRingtone(context);
            mediaPlayer.setDataSource(context, ringtoneUri);
        }
    }

    /**
     * Calls setMode only when the mode differs, which avoids a redundant mode change.
     */
    private void setAudioMode(int mode) {
        if (audioManager.getMode() == mode) {
            Log.v("[SoundManager]", "AUDIO_MODE is already in " + audioModeName(mode));
        } else {
            audioManager.setMode(mode);
            Log.d("[SoundManager]", "AUDIO_MODE set to " + audioModeName(mode));
        }
    }

    private void applyMicrophoneMute(boolean mute) {
        if (isMicrophoneMuted() == mute)
            Log.v("[SoundManager]", "Mute already " + (mute ? "on" : "off") + "!");
        Log.v("[SoundManager]", "Set mute " + (mute ? "on" : "off"));
        audioManager.setMicrophoneMute(mute);
    }

    private void applySpeakerOn(boolean on) {
        if (isSpeakerPhoneOn() == on)
            Log.v("[SoundManager]", "Speaker already " + (on ? "on" : "off") + "!");
        Log.v("[SoundManager]", "Set speaker " + (on ? "on" : "off"));
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Returns early when the user turned Bluetooth off. If the flag is set but SCO is off, the
     * flag is reset so a start that never connected cannot block later attempts. compareAndSet
     * lets only one caller issue the start, and the speaker is turned off first so audio goes to
     * the headset.
     */
    private synchronized void startBluetoothSco() {
        //check if user manually stopped the bluetooth
        if (bluetoothUserOverride != null && !bluetoothUserOverride) {
            Log.v("[SoundManager]", "User manually stopped the bluetooth.");
            return;
        }

        if (!audioManager.isBluetoothScoOn() && scoStartRequested.get()) {
            Log.v("[SoundManager]", "startBluetoothSCOIfPossible. Repair atomic value to " + scoStartRequested.get());
            scoStartRequested.set(false);
        }

        Log.d("[SoundManager]", "startBluetoothSCOIfPossible. Atomic value " + scoStartRequested.get());
        if (isBluetoothHeadsetConnected() && !scoStartRequested.get()) {
            if (scoStartRequested.compareAndSet(false, true)) {
                applySpeakerOn(false);

                if (inCall) {
                    setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
                }

                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                Log.d("[SoundManager]", "Audio manager SCO start.");
            }
        }
        Log.d("[SoundManager]", "Bluetooth SCO Active " + scoStartRequested.get());
    }

    /**
     * Any existing player is torn down first, and vibration is also cancelled when a looping sound
     * was playing. Settings are saved before any mode change. Calls or Bluetooth use the voice
     * call stream in communication mode, an incoming ring uses the ring stream with music muted,
     * and anything else uses the notification stream.
     */
    private synchronized void playTone(boolean playViaBluetooth, int loopCount) {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && looping) {
            vibrator.cancel();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } else if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        saveAudioSettings();

        looping = (loopCount > 0);
        mediaPlayer = new MediaPlayer();
        try {
            setDataSourceSafely();
            if (inCall || playViaBluetooth) {
                setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                if (incomingCall) {
                    setMusicStreamMute(true);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                }
            }
            if (inCall) {
                setMusicStreamMute(true);
                applySpeakerOn(speakerOn);
            }
            startMediaPlayer(looping);
        } catch (Exception e) {
            e.printStackTrace();
            restoreAudioSettings();
        }
    }

    /**
     * Used on the SCO path and always plays on the voice call stream in communication mode. An
     * incoming ring during an active call returns without playing, leaving mediaPlayer null.
     */
    private synchronized void playRingtone(boolean viaBT) {
        if (mediaPlayer != null && mediaPlayer.isPlaying() && looping) {
            vibrator.cancel();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } else if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (inCall && incomingCall) {
            Log.d("[SoundManager]", "Don't play incoming ringing when in call...");
            return;
        }

        mediaPlayer = new MediaPlayer();
        try {
            setDataSourceSafely();
            setMusicStreamMute(true);
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            // Only touch the speaker if the saved ring volume was above 0.
            if (savedVolume > 0) {
                applySpeakerOn(incomingCall);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            startMediaPlayer(viaBT);
        } catch (Exception e) {
            e.printStackTrace();
            restoreAudioSettings();
        }
    }

    /**
     * Clears the pending flag and switches to normal mode even when a call is active, as happens
     * when event 101 arrives mid-call.
     */
    private synchronized void stopBluetoothSco() {
        Log.d("[SoundManager]", "stopBluetoothSCOIfActive");
        scoStartRequested.set(false);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
        setAudioMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Reports a headset only when the Bluetooth service exists and is enabled, SCO is usable off
     * call, and the service reports a connected headset.
     */
    public boolean isBluetoothHeadsetConnected() {
        BluetoothService bluetoothService = OsmoService.getBluetoothService();
        boolean hasHeadSet = bluetoothService != null && bluetoothService.isBluetoothEnabled() &&
                audioManager.isBluetoothScoAvailableOffCall() && bluetoothService.isBluetoothHeadsetConnected();
        Log.v("[SoundManager]", "isBluetoothHeadsetConnected " + hasHeadSet);
        return hasHeadSet;
    }

    public boolean isBluetoothScoOn() {
        return isBluetoothHeadsetConnected() && audioManager.isBluetoothScoOn();
    }

    public boolean isBluetoothServiceEnabled() {
        return OsmoService.getBluetoothService().isBluetoothEnabled();
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_HEADSET_PLUG intent without
     * registering anything. A state of 1 means plugged in, and no sticky intent gives false.
     */
    public boolean isHeadphonesConnected() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        Intent intent = context.registerReceiver(null, filter);
        return intent != null && intent.getIntExtra("state", 0) == 1;
    }

    public boolean isMicrophoneMuted() {
        return audioManager.isMicrophoneMute();
    }

    public boolean isSpeakerPhoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("[SoundManager]", "onCompletion");
        restoreAudioSettings();
        playbackActive = false;
    }

    /**
     * Does a full stop, which releases the player. A later resume therefore finds mediaPlayer null
     * and does nothing.
     */
    public synchronized void pause() {
        Log.d("[SoundManager]", "pause");
        stop();
    }

    /**
     * Vibration and music muting happen only without wired headphones. On API 26 and higher, the
     * repeating waveform replaces the 300 ms one-shot almost at once. A null URI vibrates only,
     * and loopCount 1 makes the ring loop.
     */
    public synchronized void playRingToneUri(Uri ringtoneUri) {
        Log.d("[SoundManager]", "Play ringing tone uri " + ringtoneUri);
        this.ringtoneUri = ringtoneUri;
        rawResId = 0;
        incomingCall = true;

        if (!isHeadphonesConnected()) {
            saveAudioSettings();
            setMusicStreamMute(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                VibrationEffect vibe = VibrationEffect.createWaveform(vibratePattern, 0);
                vibrator.vibrate(vibe);
            } else{
                vibrator.vibrate(vibratePattern, 0);
            }
        }

        if (ringtoneUri != null) {
            startPlayback(false, 1);
        }
    }

    /**
     * loopCount 0 gives non-looping playback, so the completion listener restores audio when the
     * sound ends.
     */
    public synchronized void playSoundOnce(final int rawResId) {
        Log.d("[SoundManager]", "Play tone raw id " + rawResId);
        this.ringtoneUri = null;
        this.rawResId = rawResId;
        this.incomingCall = false;
        startPlayback(false, 0);
    }

    /**
     * Passes true for the Bluetooth flag with loopCount 1, so the tone loops on the voice call
     * stream in communication mode until stopped.
     */
    public synchronized void playToneResId(final int rawResId) {
        Log.d("[SoundManager]", "Play tone raw id " + rawResId);
        ringtoneUri = null;
        this.rawResId = rawResId;
        incomingCall = false;
        startPlayback(true, 1);
    }

    /**
     * Clears incomingCall first so restoreAudioSettings does not take its incoming-ring branch.
     * The one-shot vibration is cancelled right away. abandonAudioFocus(null) pairs with
     * requestAudioFocus(null, ...) in setInCall, and the user Bluetooth override is cleared for
     * the next call.
     */
    public synchronized void releaseAudio() {
        incomingCall = false;
        stopBluetoothSco();
        vibrator.vibrate(vibratePattern, -1);
        vibrator.cancel(); // Make sure vibration ends.
        playbackActive = false;
        audioManager.abandonAudioFocus(null);
        restoreAudioSettings();

        if (bluetoothUserOverride != null) {
            Log.v("[SoundManager]", "End call. Reset manual change of bluetooth");
            bluetoothUserOverride = null; // reset the manual override when call ends.
        }
    }

    /**
     * Only restarts a player that still exists, and does nothing after stop, pause or completion.
     */
    public synchronized void resume() {
        Log.d("[SoundManager]", "resume");
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playbackActive = true;
        }
    }

    /**
     * Repeated values are ignored. A call start takes transient focus, sets communication mode,
     * unmutes the microphone and starts SCO if a headset is present. A call end runs releaseAudio,
     * which restores the saved state because inCall is already false.
     */
    public synchronized void setInCall(boolean callStarted) {
        if (inCall == callStarted) {
            Log.d("[SoundManager]", "setInCall " + inCall + " is already set, ignored");
            return;
        }
        Log.d("[SoundManager]", "setInCall " + callStarted);
        inCall = callStarted;
        incomingCall = false;
        if (callStarted) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            applyMicrophoneMute(false);
            if (isBluetoothHeadsetConnected() && !audioManager.isBluetoothScoOn()) {
                startBluetoothSco();
            }
        } else {
            releaseAudio();
        }
    }

    /**
     * A cellular call drops any pending SCO request and stops SCO. When it ends, SCO is retried
     * after 1000 ms, still subject to the user override.
     */
    public synchronized void setInGSMCall(boolean callStarted) {
        Log.d("[SoundManager]", "setInGSMCall " + callStarted);
        if (callStarted) {
            scoStartRequested.set(false);
            if (audioManager.isBluetoothScoOn()) {
                audioManager.stopBluetoothSco();
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startBluetoothSco();
                }
            }, 1000);
        }
    }

    /**
     * The stored choice is reapplied by restoreAudioSettings and playTone during calls. Turning
     * the speaker off retries SCO and restores communication mode in a call. The notification gets
     * 1 when the speaker is on and 0 otherwise.
     */
    public synchronized void setSpeakerOn(boolean on) {
        Log.d("[SoundManager]", "setSpeakerOn " + on);
        speakerOn = on;
        applySpeakerOn(on);
        OsmoService.dh.setSpeakerphoneOn(context, speakerOn);
        if (speakerOn) {
            NotificationHandler.setInCallNotification(context, 1);
        } else {
            // try to turn on bluetooth audio if we were unable to earlier.
            startBluetoothSco();
            if (inCall) {
                setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            NotificationHandler.setInCallNotification(context, 0);
        }
    }

    /**
     * Not synchronized, and pairs with the registration in the constructor.
     */
    public void shutdown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        Log.d("[SoundManager]", "Unregistered from sound manager events.");
    }

    /**
     * Vibrates once, then cancels at once to end any vibration. It then releases the player and
     * restores audio.
     */
    public synchronized void stop() {
        Log.d("[SoundManager]", "stop");
        vibrator.vibrate(vibratePattern, -1);
        vibrator.cancel(); // Make sure we stop vibrating.
        restoreAudioSettings();
        playbackActive = false;
    }

    /**
     * The false override stays set until releaseAudio clears it, so SCO events and delayed retries
     * cannot start SCO in the meantime.
     */
    public void userRequestBluetoothOff() {
        bluetoothUserOverride = false; //user requested not to use bluetooth
        stopBluetoothSco();
    }

    /**
     * The override is set before startBluetoothSco runs, so its early return for a user who turned
     * Bluetooth off no longer applies.
     */
    public void userRequestBluetoothOn() {
        bluetoothUserOverride = true; //user requested to use bluetooth
        startBluetoothSco();
    }
}
