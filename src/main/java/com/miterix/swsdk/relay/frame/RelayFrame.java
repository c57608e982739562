/*
 * Holds one relay message and converts it between three forms: Wi-Fi Direct TXT-record maps (the
 * data1, data2, … values are joined, decrypted and parsed as JSON), BLE message JSON, and outgoing
 * JSON from toJson. Numeric fields are stored as strings and parsed through BleUtils when they are
 * checked. isValid applies hop, mode, lifetime and freshness checks. The freshness check compares
 * against the static lastFrame, which is the last frame accepted by a non-Wi-Fi isValid call, so
 * every caller in the process shares it.
 */
package com.miterix.swsdk.relay.frame;

import android.text.TextUtils;

import com.miterix.swsdk.relay.ble.BleMessage;
import com.miterix.swsdk.utils.BleUtils;
import com.miterix.swsdk.utils.CipherUtils;
import com.miterix.swsdk.utils.NetworkUtils;
import com.miterix.swsdk.utils.SoundLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中转消息帧
 */
public final class RelayFrame {

    // Bluetooth
    public String address;
    /**
     * Compared with NetworkUtils.getRelayMode() in isValid; the value "3" on either side matches
     * any mode.
     */
    public String mode;
    public String trans;   // 传输次数
    public String last;   // 最大中转消息持续时间
    public String data;   // 需要中转的json消息
    /**
     * Millisecond time at the origin. It is carried unchanged across hops, and the lifetime in
     * last counts from it.
     */
    public String startTimestamp;

    /**
     * Reset to the receive time at each hop. isNewer compares this between frames.
     */
    public String lastTimestamp;
    /**
     * Hop count. Each receive adds one, and isValid checks it against trans.
     */
    public String times;       // 消息收集次数
    /**
     * Written only through setAppId or fromJson and serialized under the key "appid".
     */
    private String appId;

    /**
     * Local receive time only; toJson does not write it.
     */
    public long receiveTimestamp;

    /**
     * Null until the first frame passes a non-Wi-Fi isValid call; after that, each such pass
     * replaces it.
     */
    private static RelayFrame lastFrame = null;

    public RelayFrame() {

    }


    /**
     * Values are read from data1 upward and reading stops at the first missing or empty key. For
     * example, a 450-character payload arrives as data1 (200), data2 (200) and data3 (50).
     */
    static RelayFrame fromMap(Map<String, String> map) {
        if (map == null) {
            return null;
        }

        String dataStr = "";
        int index = 1;
        while (!TextUtils.isEmpty(map.get("data" + index))) {
            dataStr += map.get("data" + index);
            index++;
        }
        // If decryption yields a null or empty string, fromJson returns null and so does this
        // method.
        dataStr = CipherUtils.decrypt(dataStr);
        RelayFrame entity = fromJson(dataStr);
        if(entity == null){
            return null;
        }
        // A present hop count goes up by one, for example "2" becomes "3", and lastTimestamp
        // becomes this receive time.
        if(!TextUtils.isEmpty(entity.times)){
            entity.times = "" + (BleUtils.parseLong(entity.times) + 1);
            entity.lastTimestamp = "" + System.currentTimeMillis();
        }
        return entity;

    }

    /**
     * getString throws on any missing key, so a BLE message without all seven fields gives null.
     * The sender's address is recorded and times is incremented.
     */
    public static RelayFrame fromBle(BleMessage frame) {
        if (frame == null || TextUtils.isEmpty(frame.getPlainContent())) {
            return null;
        }
        RelayFrame entity = new RelayFrame();
        String json = frame.getPlainContent();
        try {
            JSONObject root = new JSONObject(json);
            entity.mode = root.getString("mode");
            entity.trans = root.getString("trans");
            entity.last = root.getString("last");
            entity.data = root.getString("data");
            entity.startTimestamp = root.getString("startTimestamp");
            entity.lastTimestamp = System.currentTimeMillis() + "";
            entity.setAppId(root.getString("appid"));
            entity.receiveTimestamp = System.currentTimeMillis();
            entity.address = frame.getRemoteDevice().getAddress();
            entity.times = (BleUtils.parseInt(root.getString("times")) + 1) + "";
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return entity;
    }

    /**
     * A frame is valid only if five conditions hold: it has a valid app id, it is within the hop
     * limit (skipped when isWifi), its mode is compatible, it is within its lifetime, and it is
     * newer than the last accepted frame.
     */
    public static boolean isValid(RelayFrame entity, boolean isWifi) {

        boolean withinHops = false;
        boolean containsMode = false;
        boolean withinTime = false;
        boolean newer = false;

        if (entity != null) {
            if (BleUtils.isValidAppId(entity.appId)) {
                // Example: times "3" with trans "3" passes, and "4" fails. Wi-Fi checks skip this
                // limit.
                withinHops = BleUtils.parseLong(entity.times) <= BleUtils.parseLong(entity.trans) || isWifi;
                String mode = entity.mode;
                int current = NetworkUtils.getRelayMode();
                containsMode = TextUtils.equals(mode, String.valueOf(current)) || current == 3 || TextUtils.equals(mode, String.valueOf(3));
                long startTime = BleUtils.parseLong(entity.startTimestamp);
                // last holds seconds. With startTimestamp 1000000 and last "60", the frame stays
                // valid until time 1060000.
                long lastTime = BleUtils.parseLong(entity.last) * 1000L;
                withinTime = System.currentTimeMillis() <= startTime + lastTime;
                newer = isNewer(entity);
            }
        }
        boolean result = withinHops && containsMode && withinTime && newer;
        // Only non-Wi-Fi acceptance updates lastFrame, so a Wi-Fi check can be followed by a
        // non-Wi-Fi check on the same frame without the first check consuming it.
        if (result && !isWifi) {
            lastFrame = entity;
        }
        return result;
    }

    /**
     * Returns true for a differing content or normalized file, or when the lastTimestamp gap
     * exceeds getRelayInterval. Example with an interval of 3000: the same content at 12000 after
     * 10000 is rejected, and at 14000 it is accepted. Unparsable data gives false.
     */
    public static boolean isNewer(RelayFrame entity) {
        if (lastFrame == null) {
            return true;
        }
        if (entity == null) {
            return false;
        } else {
            String lastData = lastFrame.data;
            String newData = entity.data;
            try {
                JSONObject lastDataObj = new JSONObject(lastData);
                JSONObject newDataObj = new JSONObject(newData);
                String lastContent = lastDataObj.optString("content");
                String lastFile = NetworkUtils.normalizeFile(lastDataObj.optString("file"));
                String newContent = newDataObj.optString("content");
                String newFile = NetworkUtils.normalizeFile(newDataObj.optString("file"));
                boolean sameContent = newContent.equals(lastContent);
                boolean sameFile = newFile.equals(lastFile);
                boolean isSame = sameContent && sameFile;
                long lastCallRelayTime = BleUtils.parseLong(lastFrame.lastTimestamp);
                long nowCallRelayTime = BleUtils.parseLong(entity.lastTimestamp);
                boolean outDateTime = nowCallRelayTime - lastCallRelayTime > NetworkUtils.getRelayInterval();
                if (!isSame || outDateTime) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }
    }

    /**
     * Once the id is non-empty, later calls are ignored; an empty value leaves the slot open for
     * the next call.
     */
    public final void setAppId(String appId) {
        if (TextUtils.isEmpty(this.appId)) {
            this.appId = appId;
        }
    }

    /**
     * Empty fields are left out, and address and receiveTimestamp are never written. A
     * JSONException is logged, and the keys put before it are still returned.
     */
    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mode)) {
                json.put("mode", mode);
            }
            if (!TextUtils.isEmpty(trans)) {
                json.put("trans", trans);
            }
            if (!TextUtils.isEmpty(last)) {
                json.put("last", last);
            }
            if (!TextUtils.isEmpty(data)) {
                json.put("data", data);
            }
            if (!TextUtils.isEmpty(startTimestamp)) {
                json.put("startTimestamp", startTimestamp);
            }
            if (!TextUtils.isEmpty(lastTimestamp)) {
                json.put("lastTimestamp", lastTimestamp);
            }
            if (!TextUtils.isEmpty(times)) {
                json.put("times", times);
            }
            if (!TextUtils.isEmpty(appId)) {
                json.put("appid", appId);
            }
        } catch (JSONException e) {
            SoundLog.error("BdData", "转换BdData为json字符串时出错: " + e.getMessage());
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * optString yields "" for missing keys, so only malformed JSON gives null.
     */
    private static RelayFrame fromJson(String json) {
        if (TextUtils.isEmpty(json)){
            return null;
        }
        try {
            RelayFrame result = new RelayFrame();
            JSONObject root = new JSONObject(json);
            result.mode = root.optString("mode");
            result.trans = root.optString("trans");
            result.last = root.optString("last");
            result.data = root.optString("data");
            result.startTimestamp = root.optString("startTimestamp");
            result.lastTimestamp = root.optString("lastTimestamp");
            result.times = root.optString("times");
            result.appId = root.optString("appid");
            return result;
        } catch (JSONException e) {
            SoundLog.error("BdData", "BdData: json parse error ", e);
            return null;
        }
    }

    @Override
    public final String toString() {
        return "BdData{" +
                "mExtMode='" + mode + '\'' +
                ", mExtTrans='" + trans + '\'' +
                ", mExtLast='" + last + '\'' +
                ", mExtData='" + data + '\'' +
                ", mExtStartTimestamp='" + startTimestamp + '\'' +
                ", mExtLastTimestamp='" + lastTimestamp + '\'' +
                ", mExtTimes='" + times + '\'' +
                ", mReceiveTimestamp=" + receiveTimestamp +
                '}';
    }
}
