/*
 * Click handler for the settings screen's back button; it calls onBackPressed, so the button
 * behaves exactly like the system back key.
 */
package app.common.ui.base;

import android.view.View;

import com.milenix.app.onlinelecture.SettingActivity;

/**
 * 뒤로 버튼: 백키와 같은 동작
 */
public class BackClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public BackClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
