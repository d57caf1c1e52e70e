/*
 * Login screen that binds the form inputs and the TV pairing views. It attaches LoginClickListener
 * instances with indexes 0 to 4 to five views and, on a TV device, reveals the hint and starts
 * code pairing. startPairing resets the pairing state and views, cancels everything queued on the
 * main-thread handler, and requests "pair_create" for a tv device. The reply goes to a
 * LoginResponseHandler. onDestroy clears the same handler so nothing queued runs after the
 * activity is gone.
 */
package com.peltarel.app;

import tasks.PeriodicTask;

import app.ui.ApiClient;
import app.ui.LoginClickListener;
import app.ui.LoginResponseHandler;
import app.ui.UiHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
  public static final int DEFAULT_FLAGS = 0;
  public TextView switchLink;
  public TextView hintView;
  public EditText accountInput;
  public EditText nicknameInput;
  public EditText passwordInput;
  public EditText inviteInput;
  public Button submitButton;
  public View formPanel;
  public View pairPanel;
  public ImageView qrImage;
  public TextView codeText;
  public TextView statusText;
  public boolean registerMode = false;
  public String pairCode = "";
  public boolean pairing = false;
  /**
   * Bound to the main looper, so anything posted here runs on the UI thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Created when the activity object is constructed, before onCreate has bound any view fields.
   */
  public final PeriodicTask pollTask = new PeriodicTask(this, 1);

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_login);
    this.accountInput = this.findViewById(R.id.input_account);
    this.nicknameInput = this.findViewById(R.id.input_nickname);
    this.passwordInput = this.findViewById(R.id.input_password);
    this.inviteInput = this.findViewById(R.id.input_invite);
    this.submitButton = this.findViewById(R.id.btn_submit);
    this.switchLink = this.findViewById(R.id.switch_link);
    this.hintView = this.findViewById(R.id.tv_hint);
    this.formPanel = this.findViewById(R.id.form_panel);
    this.pairPanel = this.findViewById(R.id.pair_panel);
    this.qrImage = this.findViewById(R.id.pair_qr);
    this.codeText = this.findViewById(R.id.pair_code);
    this.statusText = this.findViewById(R.id.pair_status);
    this.switchLink.setOnClickListener(new LoginClickListener(this, 0));
    this.submitButton.setOnClickListener(new LoginClickListener(this, 1));
    this.findViewById(R.id.btn_pair_refresh).setOnClickListener(new LoginClickListener(this, 2));
    this.findViewById(R.id.btn_pair_back).setOnClickListener(new LoginClickListener(this, 3));
    this.hintView.setOnClickListener(new LoginClickListener(this, 4));
    // On TV devices login starts with code pairing
    if (UiHelper.isTvDevice(this)) {
      this.hintView.setVisibility(View.VISIBLE);
      this.startPairing();
    }
  }

  // Resets the pairing views and requests a new pairing code
  public final void startPairing() {
    this.pairing = true;
    this.pairCode = "";
    // A null token removes every pending callback and message, so work queued for an earlier code
    // cannot run alongside the new request.
    this.handler.removeCallbacksAndMessages(null);
    this.pairPanel.setVisibility(View.VISIBLE);
    this.formPanel.setVisibility(View.GONE);
    this.switchLink.setVisibility(View.GONE);
    this.qrImage.setImageDrawable(null);
    // Placeholder shown until a new code arrives.
    this.codeText.setText("- - -  - - -");
    this.statusText.setText(UiHelper.translate("正在生成配对码…"));
    JSONObject params = new JSONObject();

    try {
      params.put("device", "tv");
    } catch (Exception e) {
    }

    // The fourth argument routes the reply to a LoginResponseHandler built on this activity.
    ApiClient.getAsync("pair_create", params, false, new LoginResponseHandler(this, 1));
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Runs after super.onDestroy, and removes all queued work so no posted callback touches this
    // destroyed activity's views.
    this.handler.removeCallbacksAndMessages(null);
  }
}
