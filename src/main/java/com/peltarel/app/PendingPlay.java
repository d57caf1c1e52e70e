/*
 * Holds the details of one play request, and the static pending field keeps at most one at a time.
 */
package com.peltarel.app;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingPlay {
    public static PendingPlay pending;
    public String type = "movie", title = "", artist = "", cover = "", epTitle = "";
    public int id, ep;
    public JSONArray eps;
    public String[] urls;
    public JSONObject trial;
}
