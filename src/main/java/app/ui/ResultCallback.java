/*
 * Callback receiving a string result and a boolean; NoticeTask kind 0 invokes it.
 */
package app.ui;

public interface ResultCallback {

    void onResult(String result, boolean success);
}
