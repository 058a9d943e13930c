/*
 * Click handler that asks SettingActivity.loadTerms to show page index 0, the terms of service,
 * over the settings screen; Service2ClickListener passes 1.
 */
package app.common.ui.base;

import android.view.View;

import com.milenix.app.onlinelecture.SettingActivity;

/**
 * 이용약관 페이지를 설정 화면 위에 띄움
 */
public class Service1ClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public Service1ClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SettingActivity.loadTerms(activity, 0);
    }
}
