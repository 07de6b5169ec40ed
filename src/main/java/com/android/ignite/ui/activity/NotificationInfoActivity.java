/*
 * Shows one toggle per push notification category and syncs the choices with local preferences and
 * the server. Toggles start from the "notification" SharedPreferences and are set again from the
 * get_settings reply when it arrives. In both cases a stored "1" shows the toggle unchecked and
 * any other value shows it checked. Each toggle change writes the inverse flag into the
 * preferences editor and into params. onDestroy commits the editor and posts params to
 * set_settings.
 */
package com.android.ignite.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.ignite.R;
import com.android.ignite.utils.NetworkStatues;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class NotificationInfoActivity extends BaseActivity {
    /**
     * Raw setting strings from preferences or the server; checkPushSetting needs each one
     * non-null.
     */
    String rep;
    String fav;
    String chat;
    String fans;
    String appoint;
    String calorie;
    String system;
    String night;

    Intent intent;
    ToggleButton tb_reply, tb_fav, tb_chat, tb_fans, tb_appoint,
            tb_system, tb_night_quiet, tb_sum;

    /**
     * Created once in initDatas; it collects toggle changes until onDestroy commits them.
     */
    SharedPreferences mySharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Holds only the keys whose toggle fired its listener, with Integer 0 or 1, and is posted
     * as-is in onDestroy.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();
    Boolean flag = true;

    @Override
    protected void setLayout() {
        setContentView(R.layout.notification_info);
    }

    /**
     * A toggle is checked unless its value equals "1", so "0" checks it. setChecked notifies a
     * registered OnCheckedChangeListener when the state changes, so once setOnCheck has run, these
     * calls also write to the editor and params.
     */
    final void checkPushSetting() {
        if (rep.equals("1"))
            tb_reply.setChecked(false);
        else
            tb_reply.setChecked(true);
        if (fav.equals("1"))
            tb_fav.setChecked(false);
        else
            tb_fav.setChecked(true);
        if (chat.equals("1"))
            tb_chat.setChecked(false);
        else
            tb_chat.setChecked(true);

        if (fans.equals("1"))
            tb_fans.setChecked(false);
        else
            tb_fans.setChecked(true);

        if (appoint.equals("1"))
            tb_appoint.setChecked(false);
        else
            tb_appoint.setChecked(true);

        if (system.equals("1"))
            tb_system.setChecked(false);
        else
            tb_system.setChecked(true);

        if (night.equals("1"))
            tb_night_quiet.setChecked(false);
        else
            tb_night_quiet.setChecked(true);

    }

    @Override
    protected void findViews() {
        // The close listener is set here, not in setEvents.
        findView(R.id.cancel).setOnClickListener(this);
        tb_reply = (ToggleButton) findView(R.id.tb_reply);
        tb_fav = (ToggleButton) findView(R.id.tb_fav);
        tb_chat = (ToggleButton) findView(R.id.tb_chat);
        tb_fans = (ToggleButton) findView(R.id.tb_fans);
        tb_appoint = (ToggleButton) findView(R.id.tb_appoint);
        tb_system = (ToggleButton) findView(R.id.tb_system);
        tb_night_quiet = (ToggleButton) findView(R.id.tb_night);
    }

    public void getPushSetting() {
        SignedHttpClient.requestGet("message/message/get_settings",
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(String resp) {
                        try {
                            JSONObject json = new JSONObject(resp);
                            // getString throws on a missing key, so fields read before that key
                            // keep their new values, checkPushSetting is skipped, and the error
                            // toast shows.
                            JSONObject pushJs = json.getJSONObject("data");
                            rep = pushJs.getString("reply");
                            fav = pushJs.getString("fav");
                            chat = pushJs.getString("chat");
                            fans = pushJs.getString("fans");
                            appoint = pushJs.getString("appoint");
                            calorie = pushJs.getString("calorie");
                            system = pushJs.getString("system");
                            night = pushJs.getString("night_quiet");

                            checkPushSetting();

                        } catch (JSONException e) {

                            showToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        // Shows a toast only when the network is unreachable; other failures pass
                        // silently.
                        if (!NetworkStatues
                                .isAccessNetwork(NotificationInfoActivity.this))
                            showToast("当前网络无连接");

                    }
                });
    }

    @Override
    protected void initDatas() {
        // The editor writes to the same "notification" file that is read below.
        mySharedPreferences = getSharedPreferences("notification",
                Activity.MODE_PRIVATE);
        editor = mySharedPreferences.edit();
        ((TextView) findView(R.id.setting_title)).setText(getString(R.string.notification));

        // The request is only started here; the stored values below are shown at once, and the
        // reply, when it arrives, overwrites them.
        getPushSetting();
        SharedPreferences sp = getSharedPreferences("notification",
                Context.MODE_PRIVATE);
        rep = sp.getString("reply", "1");
        fav = sp.getString("fav", "1");
        chat = sp.getString("chat", "1");
        fans = sp.getString("fans", "1");
        appoint = sp.getString("appoint", "1");
        calorie = sp.getString("calorie", "1");
        system = sp.getString("system", "1");
        // Defaults are "1" except night_quiet at "0", so with no stored values every toggle starts
        // unchecked except the night toggle.
        night = sp.getString("night_quiet", "0");
        checkPushSetting();

    }

    @Override
    protected void setEvents() {
        setOnCheck(tb_reply);
        setOnCheck(tb_fav);
        setOnCheck(tb_chat);
        setOnCheck(tb_fans);
        setOnCheck(tb_appoint);
        setOnCheck(tb_system);
        setOnCheck(tb_night_quiet);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commit writes the collected changes synchronously before the settings are posted.
        editor.commit();
        // params goes out even when empty, and the response is ignored.
        SignedHttpClient.requestPost("message/message/set_settings", params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(String resp) {
                    }
                });
    }

    /**
     * Each button gets its own listener that switches on the view id. Checked stores "0" in
     * preferences and 0 in params, and unchecked stores "1" and 1.
     */
    public void setOnCheck(ToggleButton toggleButton) {
        toggleButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        switch (buttonView.getId()) {
                            case R.id.tb_reply:
                                if (isChecked) {
                                    editor.putString("reply", "0");
                                    params.put("reply", 0);
                                } else {
                                    editor.putString("reply", "1");
                                    params.put("reply", 1);
                                }
                                break;
                            case R.id.tb_fav:
                                if (isChecked) {
                                    editor.putString("fav", "0");
                                    params.put("fav", 0);
                                } else {
                                    editor.putString("fav", "1");
                                    params.put("fav", 1);
                                }
                                break;
                            case R.id.tb_chat:
                                if (isChecked) {
                                    editor.putString("chat", "0");
                                    params.put("chat", 0);
                                } else {
                                    editor.putString("chat", "1");
                                    params.put("chat", 1);
                                }
                                break;
                            case R.id.tb_fans:
                                if (isChecked) {
                                    editor.putString("fans", "0");
                                    params.put("fans", 0);
                                } else {
                                    editor.putString("fans", "1");
                                    params.put("fans", 1);
                                }
                                break;
                            case R.id.tb_appoint:
                                if (isChecked) {
                                    editor.putString("appoint", "0");
                                    params.put("appoint", 0);
                                } else {
                                    editor.putString("appoint", "1");
                                    params.put("appoint", 1);
                                }
                                break;
                            case R.id.tb_system:
                                if (isChecked) {
                                    editor.putString("system", "0");
                                    params.put("system", 0);
                                } else {
                                    editor.putString("system", "1");
                                    params.put("system", 1);
                                }
                                break;
                            // The tb_night view maps to the night_quiet key in both preferences
                            // and params.
                            case R.id.tb_night:
                                if (isChecked) {
                                    editor.putString("night_quiet", "0");
                                    params.put("night_quiet", 0);
                                } else {
                                    editor.putString("night_quiet", "1");
                                    params.put("night_quiet", 1);
                                }
                                break;
                            default:
                        }
                    }
                });
    }

}
