/*
 * Robolectric tests for NoticeChecker, which reads a version document from SiteServer, decides
 * whether an update exists, picks the notice to show and reports through a ResultListener. The
 * listener here records the last notice, the update verdict with the thread that delivered it, and
 * the finish flag. The tests read these after driving the main looper.
 */
package app.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.milenix.app.onlinelecture.Drive;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeCheckerTest {

    SiteServer server;
    Boolean update;
    Thread updateThread;
    HashMap<String, String> notice;
    boolean finished;

    /**
     * onUpdateCheck also records its thread, so check can prove the verdict was delivered on the
     * main thread.
     */
    NoticeChecker checker = new NoticeChecker(RuntimeEnvironment.getApplication(), new NoticeChecker.ResultListener() {
        public void onNoticeList(ArrayList<String> result) { }
        public void onNoticeDialog(HashMap<String, String> result) { notice = result; }
        public void onBannerReady(NodeList result) { }
        public void onUpdateCheck(boolean result, String latestVersion) { update = result; updateThread = Thread.currentThread(); }
        public void onFinished() { finished = true; }
    });

    @Before
    public void setUp() throws Exception {
        server = SiteServer.start();
        checker.store = "0000";
        // checker.new builds the inner MessageHandler bound to this checker, anew for every test.
        checker.handler = checker.new MessageHandler();
    }

    /** Runs the check against the stand-in server's document for appId, as IntroActivity starts it. */
    void check(String appId, String appver, String osverMin, String... notices) throws Exception {
        // The document is served under appId, so each call replaces what the previous check saw.
        server.setVersion(appId, appver, osverMin, notices);
        checker.appId = appId;
        // Reset before each run, so a notice or finish left by an earlier check can't satisfy the
        // assertions.
        notice = null;
        finished = false;
        // Runs checkTask on its own thread as the app does, while Drive.until pumps the main
        // looper for up to 10 s until onFinished.
        new Thread(checker.checkTask).start();
        assertTrue(Drive.until(() -> finished, 10));
        // Fails if onUpdateCheck ran on the worker thread instead of being posted to the main
        // thread.
        assertSame(Looper.getMainLooper().getThread(), updateThread);
    }

    Document doc(String appver, String osverMin, String... notices) throws Exception {
        // Builds the same XML the server would send, under the id doc, and parses it here, so
        // handleResponse is tested without a request.
        server.setVersion("doc", appver, osverMin, notices);
        byte[] xml = server.versions.get("doc").getBytes(StandardCharsets.UTF_8);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    @Test
    public void updateFoundByDottedAndPlainVersions() throws Exception {
        // the manifest gives versionName 1.0.6 and versionCode 106
        String[][] cases = { { "1.0.10", "true" }, { "1.0.6", "false" }, { "107", "true" }, { "106", "false" } };
        // The cases require a part-by-part comparison: 1.0.10 counts as newer than 1.0.6 even
        // though a plain string compare would rank it lower. Plain numbers are compared with the
        // version code 106.
        for (String[] c : cases) {
            checker.handleResponse(doc(c[0], "", "0005", "업데이트"));
            // handleResponse posts the verdict, so the looper is idled before update is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0], Boolean.valueOf(c[1]), update);
            // updateRequired must agree with what was reported to the listener.
            assertEquals(c[0], update, checker.updateRequired);
        }
    }

    @Test
    public void noticesOrderedByIdsAndFirstShown() throws Exception {
        // With 1.0.6 there is no update, so 0005 and 0006 drop out, and of 0002 and 0003 the
        // notice shown carries 0003's message.
        check("order", "1.0.6", "21", "0002", "둘", "0005", "다섯", "0006", "여섯", "0003", "셋");
        assertEquals("셋", notice.get("noticeMsg"));

        // without an update 0005 and 0006 are dropped; with one they come before 0002
        check("order", "1.0.6", "21", "0002", "둘", "0005", "다섯");
        assertEquals("둘", notice.get("noticeMsg"));
        check("order", "1.1", "21", "0002", "둘", "0005", "다섯");
        assertEquals("다섯", notice.get("noticeMsg"));

        // an app id that the server doesn't know still ends in onFinished
        checker.appId = "unknown";
        finished = false;
        notice = null;
        new Thread(checker.checkTask).start();
        assertTrue(Drive.until(() -> finished, 10));
        assertNull(notice);
    }

    @Test
    public void osverMinAboveDeviceShowsNoNotice() throws Exception {
        // handleResponse runs on the test thread here with osverMin 99, above the API level the
        // test device reports.
        checker.handleResponse(doc("1.0.6", "99", "0002", "둘"));
        // finished must still be set through onFinished even though nothing is shown.
        assertTrue(Drive.until(() -> finished, 5));
        assertNull(notice);
        // The fixed toast text appears in place of a notice.
        assertEquals("최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
    }
}
