/*
 * Base activity that screens extend. It checks the permissions listed in requiredPermissions and
 * keeps isPaused in step with the pause and resume callbacks.
 */
package app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 모든 화면의 공통 부모: 필요한 권한과 화면의 일시정지 상태를 관리
 */
public class BaseActivity extends Activity {

    // 다운로드 파일을 공용 Downloads 폴더에 저장하기 위한 권한
    public String[] requiredPermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public boolean isPaused = false;

    /**
     * Returns false at the first permission not granted, and true when the array is empty.
     */
    public final boolean hasPermissions() {
        for (String permission : requiredPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }
}
