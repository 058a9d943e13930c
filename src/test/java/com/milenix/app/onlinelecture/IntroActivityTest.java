package com.milenix.app.onlinelecture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void splashWithoutNoticeOpensMainActivityWithExtras() throws Exception {
        SiteServer server = SiteServer.start();
        server.setVersion("0092", "1.0.6", "21", "0005", "업데이트가 있습니다.");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("url", "https://app.lecture.example/lecture.asp");
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, launch).setup();
        IntroActivity intro = controller.get();

        assertTrue(Drive.until(() -> shadowOf(intro).peekNextStartedActivity() != null, 20));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.lecture.example/lecture.asp", next.getStringExtra("url"));
        assertTrue(intro.splashDone);
        assertTrue(intro.isFinishing());
    }
}
