/*
 * Shared string keys and integer values for intent extras, URL parsing and a preferences file
 * name, kept as interface constants so any class can read them without an instance. EXTRA_KEY_TYPE
 * carries one of the two UI type integers, and the URL flags mark where parameters are split from
 * the page URL.
 */
package com.miterix.ui.oifisdk.config;

public interface OifiuiConstants {
    int EXTRA_UI_TYPE_SDSM = 1;
    int EXTRA_UI_TYPE_SDX = 2;

    String EXTRA_KEY_FILE_PATH = "file_path";

    String EXTRA_KEY_URL = "url";

    String EXTRA_KEY_HAS_GUAJIANG = "has_guajiang";

    String EXTRA_KEY_STOP_RECEIVE_SONIC = "stop_receive_sonic";

    String EXTRA_KEY_LOAD_NEW_URL_IMMEDIATELY = "load_new_url";

    String EXTRA_KEY_START_RECEIVE_SONIC_IF_POSSIBLE = "start_receive_sonic_if_possible";


    /**
     * 标题
     */
    String EXTRA_KEY_TITLE = "title";


    /**
     * Holds the same string, "color", as SONIC_TYPE_COLOR.
     */
    String EXTRA_KEY_COLOR = "color";

    /**
     * 类型：EXTRA_UI_TYPE_SDSM 或 EXTRA_UI_TYPE_SDX
     */
    String EXTRA_KEY_TYPE = "type";


    /**
     * URL 中的key值 用以拆分 参数和网页url
     */
    String URL_SPLIT_FLAG_X = "__x=";
    String URL_SPLIT_FLAG = "__soundbusts__";

    String URL_QUERY_KEY_UID = "__soundbusuid__";

    String SONIC_TYPE_COLOR = "color";


    public static final String DEFAULT_SP_FILE_NAME = "oifi_ui_sdk_sp";



}
