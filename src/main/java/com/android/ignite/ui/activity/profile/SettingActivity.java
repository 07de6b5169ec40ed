/*
 * Builds the settings screen and runs its actions: cache size and clearing, update check, mobile
 * binding, password setup, a release/dev server switch, and logging off. Clicks and confirm
 * dialogs post message codes to baseHandler, and handleMessage dispatches them. Cache work runs in
 * AsyncTasks that write cacheSizeView from onPostExecute. Logging off chains several steps:
 * logOff, then an optional push unbind, then logOut in the background, then a MAIN_PAGE message,
 * then toMainPage. toMainPage clears cached state, nulls the session user and returns to
 * FragmentMainActivity.
 */
package com.android.ignite.ui.activity.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.api2.UserApi;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.UpdateEntity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.NotificationInfoActivity;
import com.android.ignite.ui.activity.UpdateActivity;
import com.android.ignite.ui.activity.login.BindMobileActivity;
import com.android.ignite.ui.activity.login.ChangeMobileActivity;
import com.android.ignite.ui.customView.SwitchView;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {
    /**
     * Handler message codes for this screen. CLEAR_CACHE and LOG_OFF also travel as arg1 of
     * ALERT_DIALOG messages in onClick, tying a confirm dialog to the action handled in
     * handleMessage.
     */
    private static final int LOG_OFF = 60077;
    private static final int MAIN_PAGE = 60088;
    private static final int CACULATE_CACHE = 60099;
    private static final int CLEAR_CACHE = 70000;
    private TextView versionTv;
    private View changePasswordView;
    private TextView passwordDescView;
    private SwitchView mySwitch;

    public String chat;
    public String appoint;
    public String system;
    public String rep;
    public String night;
    public String fans;
    public String fav;
    public String calorie;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // init must run before the CACULATE_CACHE message is sent, because the resulting AsyncTask
        // writes to cacheSizeView, which init assigns.
        setContentView(R.layout.activity_setting);
        init();
        baseHandler.sendEmptyMessage(CACULATE_CACHE);
    }

    /**
     * 初始化控件
     */
    private void init() {
        findViewById(R.id.checkUpdate).setOnClickListener(this);
        versionTv = (TextView) findViewById(R.id.versionTv);
        versionTv.setText("V" + IgniteApplication.getVersionName());
        findViewById(R.id.discard).setOnClickListener(this);
        findViewById(R.id.log_off).setOnClickListener(this);
        findViewById(R.id.notification_info).setOnClickListener(this);
        findViewById(R.id.bind_mobile_layout).setOnClickListener(this);
        findViewById(R.id.cache_layout).setOnClickListener(this);
        passwordDescView = (TextView) findViewById(R.id.password_desc);
        // cacheSizeView is assigned here although it is declared further down. Both cache tasks in
        // handleMessage depend on it being set.
        cacheSizeView = (TextView) findViewById(R.id.cache_size);

        User user = UserSession.getUser();
        initPasswordDescView();

        // In a release configuration the server switch row and its divider are hidden, so only
        // non-release builds can flip between servers.
        if (Config.isRelease()) {
            findViewById(R.id.gray3).setVisibility(View.GONE);
            findViewById(R.id.switch_layout).setVisibility(View.GONE);
        }

        changePasswordView = findViewById(R.id.change_password);
        // A null token means no one is logged in. Every account-related row and divider is hidden,
        // leaving only update check, cache and discard.
        if (UserSession.getToken() == null) {
            changePasswordView.setVisibility(View.GONE);
            findViewById(R.id.bind_mobile_layout).setVisibility(View.GONE);
            findViewById(R.id.gray2).setVisibility(View.GONE);
            findViewById(R.id.gray3).setVisibility(View.GONE);
            findViewById(R.id.gray4).setVisibility(View.GONE);
            findViewById(R.id.gray5).setVisibility(View.GONE);
            findViewById(R.id.gray7).setVisibility(View.GONE);
            findViewById(R.id.gray8).setVisibility(View.GONE);
            findViewById(R.id.log_off).setVisibility(View.GONE);
            findViewById(R.id.notification_info).setVisibility(View.GONE);
        } else {
            // The change/set password row is clickable only once a mobile number exists. Without
            // one, the row is hidden and the bind-mobile row is the way in.
            if (TextUtils.isEmpty(user.getMobile())) {
                changePasswordView.setVisibility(View.GONE);
            } else {
                changePasswordView.setOnClickListener(this);
            }

            TextView bindMobileView = (TextView) findViewById(R.id.bind_mobile);
            String mobile = user.getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                // The regex masks the four digits that have at least three digits before them and
                // four after. For example, 12345678901 displays as 123****8901. After the first
                // match, no further span has four trailing digits, so only one group is masked.
                bindMobileView.setText(mobile.replaceAll("(?<=\\d{3})\\d{4}(?=\\d{4})", "****"));
            }

        }

        mySwitch = (SwitchView) findViewById(R.id.switchView);
        // The switch is on (release server) unless the stored IS_DEV preference is exactly "true".
        // A missing preference defaults to "false", which also means on.
        if (!"true".equals(PrefUtils.getFromPrefs(getApplicationContext(), "IS_DEV", "false"))) {
            mySwitch.setIsOnState(true);
        } else {
            mySwitch.setIsOnState(false);
        }
        // Each flip sets ApiUrls to the chosen server and persists IS_DEV. It then removes the
        // stored user and token keys and nulls the session user, so the next request starts
        // without the previous server's login.
        mySwitch.setSwitchCallback(new SwitchView.SwitchCallback() {
            @Override
            public void onSwitch(boolean isRelease) {
                if (isRelease) {
                    ApiUrls.setDevMode(false);
                    PrefUtils.saveToPrefs(getApplicationContext(), "IS_DEV", "false");
                } else {
                    ApiUrls.setDevMode(true);
                    PrefUtils.saveToPrefs(getApplicationContext(), "IS_DEV", "true");
                }
                PrefUtils.removeFromPrefs(getBaseContext(), "USER");
                PrefUtils.removeFromPrefs(getApplicationContext(), "access_token");
                PrefUtils.removeFromPrefs(getApplicationContext(), "expires_at");
                PrefUtils.removeFromPrefs(getApplicationContext(), "refresh_token");
                PrefUtils.removeFromPrefs(getApplicationContext(), "secret_key");
                UserSession.setUser(null);
            }
        });
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        int what = msg.what;
        // CLEAR_CACHE deletes every file under the Picasso cache directory, plus the
        // timestamp-named files under the base path, off the UI thread. Any exception marks the
        // Result unsuccessful, so the label is reset to 0.0 MB only when the whole pass completed.
        if (what == CLEAR_CACHE) {
            new AsyncTask<Integer, Void, Result>() {
                @Override
                protected Result doInBackground(Integer... arg0) {
                    Result res = new Result();
                    try {

                        File cacheDir = Config.getPicassoCacheDir();
                        deleteCache(cacheDir);

                        File tmpDir = Config.getBasePath();
                        deleteTemp(tmpDir);

                    } catch (Exception e) {
                        res.setSuccess(false);
                        e.printStackTrace();
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);

                    if (result.isSuccess()) {
                        cacheSizeView.setText(getString(R.string.mb_argument, "0.0"));
                    }

                }
            }.execute();
        } else if (what == CACULATE_CACHE) {
            new AsyncTask<Integer, Void, Result>() {
                @Override
                protected Result doInBackground(Integer... arg0) {
                    Result res = new Result();
                    try {

                        File cacheDir = Config.getPicassoCacheDir();
                        long fileSize = fileSize(cacheDir);
                        res.setResult(fileSize);
                    } catch (Exception e) {
                        res.setSuccess(false);
                        e.printStackTrace();
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);

                    if (result.isSuccess()) {
                        long fileSize = (Long) result.getResult();
                        DecimalFormat dc = new DecimalFormat("##0.00");
                        long mb = 1024 * 1024;
                        String size = dc.format(fileSize / (double) mb);
                        cacheSizeView.setText(getString(R.string.mb_argument, size));
                    }

                }
            }.execute();
        } else if (what == MAIN_PAGE) {
            // Dismisses the progress dialog that logOff showed before the unbind request, then
            // leaves the screen.
            baseHandler.obtainMessage(DIALOG_DISMISS).sendToTarget();
            toMainPage();
        } else if (what == LOG_OFF) {
            logOff();
        }
    }

    /**
     * When a push client id is stored, the device is first unbound from push messages (device_type
     * 2 plus that id) with a progress dialog shown. Otherwise logOut runs at once. The success,
     * failure and exception callbacks take no action of their own. Logging out continues from
     * onFinish.
     */
    private void logOff() {
        String clientId = PrefUtils.getFromPrefs(this, "getuiclientid", "");

        if (TextUtils.isEmpty(clientId)) {
            logOut();
            return;
        }

        baseHandler.obtainMessage(DIALOG_SHOW).sendToTarget();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("device_type", 2);
        map.put("device_id", clientId);

        String url = "message/push/unbind";
        SignedHttpClient.requestPost(url, map, new JsonResponseHandler() {

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onException(String msg) {
                super.onException(msg);
            }

            @Override
            public void onFailure(int statusCode) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                logOut();
            }
        });
    }

    /**
     * Runs UserApi.updateTokens with the current token's refresh and access values on a background
     * thread. Only if that call returns without throwing does it post MAIN_PAGE. The handler then
     * dismisses the dialog and calls toMainPage. If it throws, the Result is marked failed and no
     * navigation happens.
     */
    final void logOut() {
        new AsyncTask<Token, Void, Result>() {

            @Override
            protected Result doInBackground(Token... params) {
                Result res = new Result();
                try {
                    Token token = params[0];

                    UserApi.updateTokens(token.getRefresh_token(), token.getAccess_token());

                    baseHandler.sendEmptyMessage(MAIN_PAGE);
                } catch (Exception e) {
                    res.setSuccess(false);
                }
                return res;
            }

        }.execute(UserSession.getToken());
    }

    TextView cacheSizeView;

    /**
     * Recursively deletes every file beneath dir. Directories themselves are walked, not deleted,
     * so the folder structure remains.
     */
    final void deleteCache(File dir) {
        if (dir.isFile()) {
            dir.delete();
        } else {
            File[] files = dir.listFiles();
            for (File f : files) {
                deleteCache(f);
            }
        }
    }

    /**
     * Deletes a file only if its path contains a run of 13 digits followed by a dot. The regex
     * removes such runs, and a shorter result means at least one was present. For example,
     * "1234567890123.jpg" is deleted and "photo.jpg" is kept. The whole path is tested, so a
     * parent folder named that way also qualifies.
     */
    final void deleteTemp(File dir) {
        if (dir.isFile()) {
            String path = dir.getPath();
            String filter = "\\d{13}\\.";
            String newPath = path.replaceAll(filter, "");

            int newLength = newPath.length();

            if (newLength < path.length()) {
                dir.delete();
            }

        } else {
            File[] files = dir.listFiles();
            for (File f : files) {
                deleteTemp(f);
            }
        }
    }

    /**
     * Recursive byte total. A file contributes its length and a directory contributes the sum of
     * its children.
     */
    final long fileSize(File dir) {
        long size = 0;
        if (dir.isFile()) {
            size = dir.length();
        } else {
            File[] files = dir.listFiles();
            for (File f : files) {
                size += fileSize(f);
            }
        }
        return size;
    }

    private void toMainPage() {
        // Clears the Config cache and the session user before navigating. It also sets
        // my_tribe_refresh so that a screen reading this cache key can refresh.
        // FLAG_ACTIVITY_CLEAR_TOP plus finish leaves FragmentMainActivity as the top activity.
        Config.clearCache();
        UserSession.setUser(null);
        Config.putCache("my_tribe_refresh", true);

        Intent i = new Intent(this, FragmentMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.discard:
                finish();
                break;
            case R.id.change_password:
                User user = UserSession.getUser();
                // Users without a password are sent through BindMobileActivity to set one; result
                // code BIND_MOBILE_REQUESTCODE refreshes the label.
                if (user.isHas_password()) {
                    startActivity(new Intent(this, ChangePasswordActivity.class));
                } else {
                    String title = getString(R.string.set_new_password);
                    String desc = getString(R.string.set_new_password_desc);
                    String successDesc = getString(R.string.reset_password_success);
                    Intent i = new Intent(this, BindMobileActivity.class);
                    i.putExtra("TITLE", title);
                    i.putExtra("DESC", desc);
                    // TYPE 200 is passed only on the set-password path. The bind-mobile path below
                    // omits it, so BindMobileActivity can distinguish the two flows.
                    i.putExtra("TYPE", 200);
                    i.putExtra("SUCCESS_DESC", successDesc);
                    startActivityForResult(i, BindMobileActivity.BIND_MOBILE_REQUESTCODE);
                }
                break;
            case R.id.bind_mobile_layout:
                User user0 = UserSession.getUser();
                // No mobile leads to the bind flow, whose result refreshes the password label in
                // onActivityResult. An existing mobile opens ChangeMobileActivity directly.
                if (TextUtils.isEmpty(user0.getMobile())) {
                    String title = getString(R.string.bind_mobile_title);
                    String desc = getString(R.string.bind_mobile_desc);
                    String successDesc = getString(R.string.bind_mobile_success);
                    Intent i = new Intent(this, BindMobileActivity.class);
                    i.putExtra("TITLE", title);
                    i.putExtra("DESC", desc);
                    i.putExtra("SUCCESS_DESC", successDesc);
                    startActivityForResult(i, BindMobileActivity.BIND_MOBILE_REQUESTCODE);
                } else {
                    startActivity(new Intent(this, ChangeMobileActivity.class));
                }
                break;
            case R.id.notification_info:
                startActivity(new Intent(this, NotificationInfoActivity.class));
                break;
            case R.id.cache_layout:
                String msg = getString(R.string.clear_cache_confirm);
                // Asks for confirmation before clearing, with CLEAR_CACHE as arg1. The clearing
                // itself is handled in handleMessage.
                baseHandler.obtainMessage(ALERT_DIALOG, CLEAR_CACHE, -1, msg).sendToTarget();
                break;
            case R.id.checkUpdate:
                checkForUpdate();
                break;
            case R.id.log_off:
                String msg2 = getString(R.string.log_off_confirm);
                // The array carries the confirm text in slot 0 and the current token in slot 1,
                // alongside LOG_OFF as arg1.
                Object[] args = new Object[6];
                args[0] = msg2;
                args[1] = UserSession.getToken();
                baseHandler.obtainMessage(ALERT_DIALOG, LOG_OFF, -1, args).sendToTarget();
                break;
        }
    }

    /**
     * Queries the version endpoint with os=2. When the response code is 200 and the server's
     * version_number exceeds the installed version code, UpdateActivity opens with the version
     * entity. An equal or lower number shows a toast. A null body or non-200 code does nothing.
     */
    private void checkForUpdate() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("os", 2);
        String url = "default/check_version";
        SignedHttpClient.requestGetWithParamsDefault(url, map, new JsonResponseHandler() {
            @Override
            public void onSuccess(String response) {
                UpdateEntity updateEntity = new Gson().fromJson(response, UpdateEntity.class);
                if (updateEntity != null && updateEntity.code == 200) {
                    UpdateEntity.VersionEntity versionEntity = updateEntity.data;
                    if (versionEntity.version_number > IgniteApplication.getVersionCode()) {
                        Intent intent = new Intent(SettingActivity.this, UpdateActivity.class);
                        intent.putExtra("versionEntity", versionEntity);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SettingActivity.this, "当前版本已是最新版", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Chooses the label from has_password. With no session user, the layout's default text stays.
     */
    private void initPasswordDescView() {
        User user = UserSession.getUser();
        if (user != null) {
            if (user.isHas_password()) {
                passwordDescView.setText(R.string.change_password);
            } else {
                passwordDescView.setText(R.string.set_new_password);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child activity changes nothing, so the label is not reloaded.
        if (resultCode == RESULT_CANCELED)
            return;

        // BIND_MOBILE_REQUESTCODE is shared by the set-password and bind-mobile flows; both refresh
        // the password label.
        if (requestCode == BindMobileActivity.BIND_MOBILE_REQUESTCODE) {
            initPasswordDescView();
        }
    }
}
