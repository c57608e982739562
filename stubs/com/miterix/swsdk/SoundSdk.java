/*
 * Stand-in for the maker's sound SDK (com.miterix.swsdk.SoundSdk): its microphone, sonic decoder,
 * speaker and registration service are a device and a service. What the microphone would have
 * decoded comes in as text through hear(json); from there it does the SDK's work for real: it
 * builds the SoundData, relays it, stores the file of a "file" code and calls the listener on the
 * main thread. setMicrophoneStalled(true) stops the recording time, as a busy microphone would.
 * The speaker plays nothing aloud; startPlay keeps and logs what it would play.
 */
package com.miterix.swsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miterix.swsdk.bean.SoundData;
import com.miterix.swsdk.callback.OnInitListener;
import com.miterix.swsdk.callback.PacketCallback;
import com.miterix.swsdk.config.SoundSdkParams;
import com.miterix.swsdk.relay.SoundRelay;
import com.miterix.swsdk.relay.ble.BleRelay;
import com.miterix.swsdk.relay.frame.RelayFrame;
import com.miterix.swsdk.relay.frame.WfdRelay;
import com.miterix.swsdk.utils.NetworkUtils;
import com.miterix.swsdk.utils.SoundLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class SoundSdk {
    private static final String TAG = "SoundSdk";

    public interface onSoundListener {
        /**
         * One decoded code; result is data.toJson().
         */
        void onReceive(String result, SoundData soundData);

        void onUpdateResFinish();
    }

    public static SoundSdkParams params = new SoundSdkParams();

    private static final SoundSdk INSTANCE = new SoundSdk();
    private static Context appContext;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private onSoundListener listener;
    private volatile boolean started;
    private volatile boolean stalled;
    private volatile long lastRecordingTime;
    /**
     * Codes whose file is being fetched; main thread only.
     */
    private int resolving;
    /**
     * What the speaker plays until stopPlay (text, scene, volume, loops); null while silent.
     */
    private String playing;

    private BleRelay bleRelay;
    private WfdRelay wfdRelay;
    /**
     * Relays hold callbacks weakly, so this strong reference keeps it alive. A peer's frame becomes
     * a result and goes on through the relay heard codes take, within its hop limit.
     */
    private final PacketCallback relayCallback = new PacketCallback() {
        @Override
        public void onRelayReceived(RelayFrame frame) {
            final SoundData data = frame == null ? null : SoundData.fromJson(frame.data);
            if (data != null) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        resolve(data);
                    }
                });
                SoundRelay relay = wfdRelay != null ? wfdRelay : bleRelay;
                if (relay != null) {
                    relay.relayIfValid(frame);
                }
            }
        }
    };

    public static SoundSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Registration: the service stand-in accepts any non-empty pid and key (code 0, and a device
     * number is issued once and kept), and refuses others with -1. The answer and then
     * onUpdateResFinish come on the main thread.
     */
    public static void init(Context context, String pid, String pkey, final OnInitListener callback) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        params.setPid(pid);
        params.setPkey(pkey);
        final int code = TextUtils.isEmpty(pid) || TextUtils.isEmpty(pkey) ? -1 : 0;
        if (code == 0 && appContext != null) {
            SharedPreferences sp = appContext.getSharedPreferences("swsdk", Context.MODE_PRIVATE);
            String no = sp.getString("miterix_no", "");
            if (TextUtils.isEmpty(no)) {
                no = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("miterix_no", no).apply();
            }
            params.setMiterixNo(no);
        }
        INSTANCE.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish(code);
                }
                onSoundListener l = INSTANCE.listener;
                if (code == 0 && l != null) {
                    l.onUpdateResFinish();
                }
            }
        });
    }

    public void setSoundListener(onSoundListener listener) {
        this.listener = listener;
    }

    public int start() {
        started = true;
        lastRecordingTime = System.currentTimeMillis();
        setRelaysActive(true);
        return 0;
    }

    public int stop() {
        started = false;
        setRelaysActive(false);
        return 0;
    }

    /**
     * Epoch ms of the last audio the microphone gave; it stays current while listening unless the
     * microphone is stalled.
     */
    public long getLastRecordingTime() {
        if (started && !stalled) {
            lastRecordingTime = System.currentTimeMillis();
        }
        return lastRecordingTime;
    }

    public boolean isResolving() {
        return resolving > 0;
    }

    /**
     * True while the microphone is actually recording.
     */
    public boolean getState() {
        return started && !stalled;
    }

    /**
     * Rebuilds the relays for the mode transfer set: BLE for 1 or 3, Wi-Fi Direct for 2 or 3.
     */
    public void addRelayListener() {
        if (bleRelay != null) {
            bleRelay.clearListeners();
            bleRelay = null;
        }
        if (wfdRelay != null) {
            wfdRelay.clearListeners();
            wfdRelay = null;
        }
        int mode = NetworkUtils.getRelayMode();
        if (appContext == null) {
            return;
        }
        if (mode == 1 || mode == 3) {
            bleRelay = new BleRelay(appContext);
            bleRelay.addOnRelayListener(relayCallback);
        }
        if (mode == 2 || mode == 3) {
            wfdRelay = new WfdRelay(appContext);
            wfdRelay.addOnRelayListener(relayCallback);
        }
        if (started) {
            setRelaysActive(true);
        }
    }

    /**
     * Plays info at full volume until stopPlay (loops 0).
     */
    public int startPlay(String info) {
        return startPlay(info, 0, 1f, 0);
    }

    /**
     * The speaker is a device, so nothing is heard: the text replaces what was playing. An empty
     * text is refused with -1.
     */
    public int startPlay(String info, int sceneMode, float volume, int loopLimit) {
        if (TextUtils.isEmpty(info)) {
            SoundLog.error(TAG, "startPlay: empty text");
            return -1;
        }
        playing = "\"" + info + "\", scene " + sceneMode + ", volume " + volume + ", loops " + loopLimit;
        SoundLog.info(TAG, "play " + playing);
        return 0;
    }

    /**
     * -1 when nothing is playing.
     */
    public int stopPlay() {
        if (playing == null) {
            return -1;
        }
        SoundLog.info(TAG, "stop " + playing);
        playing = null;
        return 0;
    }

    /**
     * What is playing: text, scene, volume and loops; null while silent.
     */
    public String getPlaying() {
        return playing;
    }

    /**
     * The stand-in resolves codes itself and talks to no resolve service.
     */
    public static String getServiceUrl() {
        return "";
    }

    /**
     * mode: relay mode (0 off, 1 BLE, 2 Wi-Fi Direct, 3 both), hopLimit: hop limit,
     * lifetimeSeconds: lifetime in s.
     */
    public static int transfer(int mode, int hopLimit, int lifetimeSeconds) {
        NetworkUtils.setRelay(mode, hopLimit, lifetimeSeconds);
        return 0;
    }

    /**
     * The stored file at path while it exists, otherwise null.
     */
    public static String getLatestFilePath(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return path;
    }

    // ---- device: the microphone ----

    /**
     * The text the microphone decoded: a JSON object with SoundData's keys. Heard only while
     * listening.
     */
    public void hear(String json) {
        final SoundData data = SoundData.fromJson(json);
        if (data == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                relay(data);
                resolve(data);
            }
        });
    }

    /**
     * While stalled the microphone gives no audio, so the recording time stops advancing.
     */
    public void setMicrophoneStalled(boolean stalled) {
        getLastRecordingTime();
        this.stalled = stalled;
    }

    // ---- SDK work ----

    private void setRelaysActive(boolean active) {
        if (bleRelay != null) {
            bleRelay.setActive(active);
        }
        if (wfdRelay != null) {
            wfdRelay.setActive(active);
            wfdRelay.scheduleDiscovery(active);
        }
    }

    /**
     * RelayFrame keeps one last frame for the whole process and drops an identical one within the
     * relay interval, so a code goes to one relay: Wi-Fi Direct when it is on (modes 2 and 3),
     * otherwise BLE (mode 1).
     */
    private void relay(SoundData data) {
        SoundRelay relay = wfdRelay != null ? wfdRelay : bleRelay;
        if (relay != null) {
            relay.relay(data);
        }
    }

    /**
     * A "file" code's file is fetched into app storage first; then the listener gets the code,
     * as an SDK error when the file could not be fetched.
     */
    private void resolve(final SoundData data) {
        final String source = !TextUtils.isEmpty(data.file) ? data.file : data.content;
        if (!"file".equalsIgnoreCase(data.type) || TextUtils.isEmpty(source)) {
            answer(data);
            return;
        }
        resolving++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = fetch(source);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resolving--;
                        data.localFilePath = path;
                        if (path == null) {
                            data.errCode = "SDK_FILE_ERROR";
                            data.errMsg = "cannot fetch " + source;
                        }
                        answer(data);
                    }
                });
            }
        }, "SoundSdk-file").start();
    }

    private void answer(SoundData data) {
        onSoundListener l = listener;
        if (started && l != null) {
            l.onReceive(data.toJson(), data);
        }
    }

    /**
     * Copies an http(s) URL, a file:// URL or a plain path into files/sonic; null on failure.
     */
    private static String fetch(String source) {
        if (appContext == null) {
            return null;
        }
        Uri uri = Uri.parse(source);
        String name = uri.getLastPathSegment();
        File dir = new File(appContext.getFilesDir(), "sonic");
        File out = new File(dir, Integer.toHexString(NetworkUtils.normalizeFile(source).hashCode())
                + "_" + (TextUtils.isEmpty(name) ? "file" : name.replaceAll("[^\\w.-]", "_")));
        HttpURLConnection connection = null;
        try {
            InputStream in;
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = connection.getInputStream();
            } else {
                in = new FileInputStream("file".equalsIgnoreCase(scheme) ? uri.getPath() : source);
            }
            dir.mkdirs();
            try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                }
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            SoundLog.error(TAG, "fetch " + source + " failed", e);
            out.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
