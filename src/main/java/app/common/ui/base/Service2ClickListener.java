/*
 * Click handler that asks SettingActivity.loadTerms to show page index 1, the privacy policy, over
 * the settings screen; Service1ClickListener passes 0.
 */
package app.common.ui.base;

import android.view.View;

import com.milenix.app.onlinelecture.SettingActivity;

/**
 * 개인정보처리방침 페이지를 설정 화면 위에 띄움
 */
public class Service2ClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public Service2ClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SettingActivity.loadTerms(activity, 1);
    }
}
