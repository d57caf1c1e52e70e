package app.ui;

import org.json.JSONObject;

/** Receives a server reply on the main thread. */
public interface JsonCallback {
    void onResponse(JSONObject response);
}
