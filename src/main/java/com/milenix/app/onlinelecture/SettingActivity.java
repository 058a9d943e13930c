package com.milenix.app.onlinelecture;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.ui.base.AlertOkListener;
import app.common.ui.base.BackClickListener;
import app.BaseActivity;
import app.common.ui.base.Service1ClickListener;
import app.common.ui.base.Service2ClickListener;
import app.common.ui.base.WebChromeHandler;
import app.request.SettingSender;
import app.settings.FlagSettings;
import app.settings.LoginCipher;

/**
 * 이용약관 및 설정 관련
 */
public class SettingActivity extends BaseActivity {

    /**
     * Non-null only while a terms page is attached; onBackPressed and loadTerms use this to tell
     * whether a WebView is on screen.
     */
    public WebView wV;

    public Switch _swNoti1;
    public Switch _swNoti2;
    public Switch _swNoti3;

    @Override
    public void onBackPressed() {

        // While a terms page is open, back first steps through its history and then closes it.
        // Without one, back closes the screen as Activity's own back does.
        if (wV != null)
        {
            if (wV.canGoBack())
            {
                wV.goBack();
            }
            else
            {
                removeWebView();
            }
        }
        else
        {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.layout_service1).setOnClickListener(new Service1ClickListener(this));
        findViewById(R.id.layout_service2).setOnClickListener(new Service2ClickListener(this));

        _swNoti1 = findViewById(R.id.switch_noti1);
        _swNoti2 = findViewById(R.id.switch_noti2);
        _swNoti3 = findViewById(R.id.switch_noti3);

        // Initial states come from FlagSettings, which checkedListener changes only after the
        // server confirms.
        _swNoti1.setChecked(FlagSettings.flagA);
        _swNoti2.setChecked(FlagSettings.flagI);
        _swNoti3.setChecked(FlagSettings.flagD);

        // Listeners are attached after the initial setChecked calls, so restoring the stored state
        // sends no request.
        _swNoti1.setOnCheckedChangeListener(checkedListener);
        _swNoti2.setOnCheckedChangeListener(checkedListener);
        _swNoti3.setOnCheckedChangeListener(checkedListener);

        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setText("버전 정보 V 1.0.6");
    }

    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            SharedPreferences sp = getSharedPreferences("ybmuser", MODE_PRIVATE);
            final String tag = (String) buttonView.getTag();
            String char1 = "";
            switch (tag)
            {
                case "noti1":
                    char1 = "A";
                    break;
                case "noti2":
                    char1 = "I";
                    break;
                case "noti3":
                    char1 = "D";
                    break;
            }
            // If decryption throws, tempToken stays null and the request is still sent with it.
            String tempToken = null;
            try
            {
                tempToken = LoginCipher.decrypt(SettingActivity.this, sp.getString("Token", ""));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Handler() binds to the current thread's looper, the main thread here, so the reply
            // can touch the switch and show a dialog. isChecked is sent as 1 or 0.
            new SettingSender(tempToken, char1, isChecked ? 1 : 0, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    int what = msg.what;
                    String message = (String) msg.obj;
                    // what 1 means success, and only then does the FlagSettings field change.
                    if (what == 1)
                    {
                        switch (tag)
                        {
                            case "noti1":
                                FlagSettings.flagA = isChecked;
                                break;
                            case "noti2":
                                FlagSettings.flagI = isChecked;
                                break;
                            case "noti3":
                                FlagSettings.flagD = isChecked;
                                break;
                        }
                    }
                    else
                    {
                        // 실패 시 리스너 호출 없이 스위치를 이전 상태로 되돌림
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(!isChecked);
                        buttonView.setOnCheckedChangeListener(checkedListener);
                    }
                    // The server message is HTML; fromHtml renders it and valueOf keeps the plain
                    // text for the alert.
                    showAlert(SettingActivity.this, String.valueOf(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)));
                }
            }).start();
        }
    };

    public static void closeWebView(SettingActivity activity) {
        activity.removeWebView();
    }

    /**
     * wV must be non-null and its parent a ConstraintLayout. After removal and destroy it is
     * cleared, so onBackPressed falls back to closing the screen.
     */
    public final void removeWebView() {

        ConstraintLayout parentLayout = (ConstraintLayout) wV.getParent();
        parentLayout.removeView(wV);
        wV.destroy();
        wV = null;
    }

    /**
     * param 0 loads agree.html and 1 loads indiv_new.html; any other value loads an empty URL. An
     * existing WebView is removed first, so at most one is attached. JavaScript, script-opened
     * windows and no-cache loading are enabled, and " LectureApp " is appended to the user agent.
     */
    public static void loadTerms(SettingActivity activity, int param) {

        if (activity.wV != null)
            activity.removeWebView();
        activity.wV = new WebView(activity);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        activity.wV.setLayoutParams(layoutParams);

        WebSettings webSettings = activity.wV.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + " LectureApp ");
        activity.wV.setWebChromeClient(new WebChromeHandler(activity));
        String url = "";
        switch (param)
        {
            case 0:
                url = "https://member.lecture.example/join/terms/agree.html";
                break;
            case 1:
                url = "https://member.lecture.example/join/terms/indiv_new.html";
                break;
        }

        activity.wV.loadUrl(url);
        ConstraintLayout mainLayout = (ConstraintLayout) activity.findViewById(R.id.root_layout);
        // Added as the last child of root_layout, so it draws over the settings views.
        mainLayout.addView(activity.wV);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, only by the OK button's
     * AlertOkListener. Nothing is shown when the activity is already finishing.
     */
    public static void showAlert(SettingActivity activity, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(message);
        AlertOkListener okListener = new AlertOkListener(activity);
        builder.setPositiveButton(android.R.string.ok, okListener);
        if (!activity.isFinishing())
        {
            builder.show();
        }
    }
}
