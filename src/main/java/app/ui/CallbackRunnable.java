/*
 * Delivers a stored reply to a JsonCallback on whichever thread runs it; ApiRequestTask posts it
 * to the main handler. Every mode, including unknown ones, ends in the same onResponse call, so
 * mode does not change behaviour.
 */
package app.ui;

import org.json.JSONObject;

public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final JsonCallback callback;
    public final JSONObject result;

    public CallbackRunnable(JsonCallback callback, JSONObject result, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                this.callback.onResponse(this.result);
                break;
            case 1:
                this.callback.onResponse(this.result);
                break;
            default:
                this.callback.onResponse(this.result);
        }

    }
}
