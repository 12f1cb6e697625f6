// Stand-in for the KLog library (com.socks.library): only the members this app calls; own code.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Logs JSON indented by 4, one line per log entry, so long bodies are not cut by logcat. */
public final class KLog {

    private KLog() {
    }

    public static void json(String tag, String json) {
        String text;
        try {
            String trimmed = json == null ? "" : json.trim();
            text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(4) : new JSONObject(trimmed).toString(4);
        } catch (JSONException e) {
            text = String.valueOf(json); // not JSON after all: logged as it is
        }
        for (String line : text.split("\n")) Log.d(tag, line);
    }
}
