/*
 * Builds request parameter maps from a Context. Both static builders return a new empty map on
 * each call and ignore their arguments; getParamsMap uses a LinkedHashMap, so any entries added
 * there would keep insertion order.
 */
package com.teltalia.xxwkt.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseParamsMapUtil {
    private static String x_up_channel_id = "10001-0001-1004";
    private static String my_x_up_bear_type = "";
    private Context context;

    /**
     * 固定参数
     */
    public static Map<String, String> getParamsMap(Context context) {
        Map<String, String> params = new LinkedHashMap<String, String>();

        return params;
    }

    public static Map<String, String> submitCheatCid(Context context, String cid, String token) {
        Map<String, String> map = new HashMap<String, String>();
        return map;
    }
}
