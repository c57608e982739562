package com.miterix.swsdk.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One decoded sound code. JSON keys: sid, rid, com, type, content, file, tit, cat, errcode,
 * errmsg, ext. Known types are "url", "file", "color" and "near" (near field, never relayed).
 */
public class SoundData {
    /** sound id */
    public String sid;
    /** message id (history keeps it as "soundbusts") */
    public String rid;
    public String com;
    public String type;
    public String content;
    /** remote file URL of a "file" code */
    public String file;
    public String tit;
    public String cat;
    public String errCode;
    public String errMsg;
    /** extra data, e.g. "subTitle" and "thumb"; may be null */
    public Map<String, String> ext;
    /** where the file of a "file" code was stored on this device */
    public String localFilePath;

    public SoundData() {
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getTit() {
        return tit;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public boolean isDataError() {
        return !TextUtils.isEmpty(errCode);
    }

    public String toJson() {
        return toJson(false);
    }

    /**
     * With relay true this is the relay payload (RelayFrame.data): everything a receiver needs to
     * rebuild the code, always with "content" and "file", and without the error and device-local
     * fields. Null fields are left out.
     */
    public String toJson(boolean relay) {
        JSONObject json = new JSONObject();
        try {
            json.put("sid", sid);
            json.put("rid", rid);
            json.put("com", com);
            json.put("type", type);
            json.put("content", relay && content == null ? "" : content);
            json.put("file", relay && file == null ? "" : file);
            json.put("tit", tit);
            json.put("cat", cat);
            if (!relay) {
                json.put("errcode", errCode);
                json.put("errmsg", errMsg);
            }
            if (ext != null) {
                json.put("ext", new JSONObject(ext));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Rebuilds a SoundData from the JSON of toJson; null for empty or unparsable text.
     */
    public static SoundData fromJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            SoundData data = new SoundData();
            data.sid = json.optString("sid", null);
            data.rid = json.optString("rid", null);
            data.com = json.optString("com", null);
            data.type = json.optString("type", null);
            data.content = json.optString("content", null);
            data.file = json.optString("file", null);
            data.tit = json.optString("tit", null);
            data.cat = json.optString("cat", null);
            data.errCode = json.optString("errcode", null);
            data.errMsg = json.optString("errmsg", null);
            JSONObject ext = json.optJSONObject("ext");
            if (ext != null) {
                data.ext = new LinkedHashMap<>();
                Iterator<String> keys = ext.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    data.ext.put(key, ext.optString(key));
                }
            }
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "SoundData" + toJson() + " localFilePath=" + localFilePath;
    }
}
