/*
 * OK button handler for the settings result alert; it only dismisses the dialog and leaves the
 * settings screen unchanged.
 */
package app.common.ui.base;

import android.content.DialogInterface;

import com.milenix.app.onlinelecture.SettingActivity;

/**
 * 설정 결과 알림창의 확인 버튼: 알림창을 닫음
 */
public class AlertOkListener implements DialogInterface.OnClickListener {
    public AlertOkListener(SettingActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
