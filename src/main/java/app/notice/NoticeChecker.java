/*
 * Fetches an XML notice document from a version-check service and hands its parts to a
 * ResultListener. checkTask runs requestVersionInfo on a worker thread. That call sends the
 * request, parses the response body with DOM and passes the Document to handleResponse.
 * handleResponse checks the minimum OS level and the app version, then picks one notice, the
 * source_db entry and the banners. It stores each result in a shared field before sending a
 * message to handler, and MessageHandler reads that field and calls the listener. handler, appId
 * and store must be set before checkTask runs; with handler set, both the success and the failure
 * path end by sending message 3 (onFinished).
 */
package app.notice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NoticeChecker
{
    public ResultListener listener;

    /**
     * Sent as the appid and store query parameters; a null value is concatenated into the URL as
     * the text "null".
     */
    public String appId = null;
    public String store = null;
    public String platform = "0003";

    public Context context;
    /**
     * Every result reaches the listener through this handler, usually a MessageHandler. It is not
     * created here, so it must be assigned before checkTask runs.
     */
    public Handler handler;
    public Thread thread;

    /**
     * Priority order for handleResponse: only notices whose id is listed here survive, in this
     * order, and only the first one is shown. For example, notices 0002 and 0003 yield 0003.
     */
    public String[] noticeIds = new String[]{"0004", "0003", "0006", "0005", "0002"};

    /**
     * Set by the version comparison in handleResponse. It is left unchanged when there is no
     * noti_info or the OS check fails.
     */
    public boolean updateRequired = false;

    /**
     * Written on the worker thread and read later by MessageHandler. Each field holds only the
     * latest value, so a second post before the message is handled changes what the listener
     * receives.
     */
    public ArrayList<String> noticeInfo = null;
    public ArrayList<String> sourceInfo = null;
    public NodeList bannerNodes = null;

    public NoticeChecker(Context context, ResultListener listener)
    {
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * All callbacks run on the handler's thread. onUpdateCheck is posted directly, and the rest
     * arrive through MessageHandler's message codes.
     */
    public interface ResultListener
    {
        void onNoticeList(ArrayList<String> result);
        void onNoticeDialog(HashMap<String, String> result);
        void onBannerReady(NodeList result);
        void onUpdateCheck(boolean result, String latestVersion);
        void onFinished();
    }

    /**
     * Maps message codes to listener calls: 0 is the notice dialog, 1 the source list, 2 the
     * banners and 3 finished. Messages carry no data; each case reads the field that postResult or
     * handleResponse filled before sending.
     */
    public class MessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    listener.onNoticeDialog(parseNoticeInfo(noticeInfo));
                    break;
                case 1:
                    listener.onNoticeList(sourceInfo);
                    break;
                case 2:
                    listener.onBannerReady(bannerNodes);
                    break;
                case 3:
                    listener.onFinished();
                    break;
            }
        }

        /**
         * Turns the [noticeId, message] pair into dialog settings, and the id is parsed as an int,
         * so "0004" becomes 4. By default there is a positive button leading to "store" and a
         * negative action "next". Types 3 and 4 keep only a negative button that finishes, 6 keeps
         * only the positive store button, and 5 keeps both with a labelled negative button. Any
         * other type, e.g. 2, keeps only a positive button whose action becomes "next". An empty
         * string means the button or action is absent.
         */
        private HashMap<String, String> parseNoticeInfo(ArrayList<String> result)
        {
            HashMap<String, String> map = new HashMap<>();

            int type = Integer.parseInt(result.get(0));
            String msg = result.get(1);

            String posiBtn = "확인";
            String negaBtn = "";
            String posiAction = "store";
            String negaAction = "next";

            if (type == 4 || type == 3)
            {
                posiBtn = "";
                negaBtn = "확인";
                posiAction = "";
                negaAction = "finish";
            }
            else if (type == 6)
            {
                negaAction = "";
            }
            else if (type == 5)
            {
                negaBtn = "취소";
            }
            else
            {
                posiAction = negaAction;
                negaAction = "";
            }

            map.put("noticeMsg", msg);
            map.put("posiBtn", posiBtn);
            map.put("negaBtn", negaBtn);
            map.put("posiAction", posiAction);
            map.put("negaAction", negaAction);

            return map;
        }
    }

    /**
     * For what 0 and 1, the list is stored in its field before the message is queued, so the
     * handler never reads a stale value. what 3 carries no data, and any other value sends
     * nothing.
     */
    public final void postResult(ArrayList<String> result, int what)
    {
        try
        {
            if (what == 0)
            {
                noticeInfo = result;
                handler.sendEmptyMessage(0);
            }
            else if (what == 1)
            {
                sourceInfo = result;
                handler.sendEmptyMessage(1);
            }
            else if (what == 3)
            {
                handler.sendEmptyMessage(3);
            }
            // The calling thread blocks for one second after every call, including what 3.
            Thread.sleep(1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Results are sent in a fixed order: notice, source_db, banners, then finished. Each is its
     * own message, so the listener sees them in that order.
     */
    public final void handleResponse(Document doc)
    {
        ArrayList<Node> itemList = new ArrayList<>();

        NodeList nodeList = doc.getElementsByTagName("noti_info");

        // Without any noti_info element there is no notice, and the OS and version checks are
        // skipped as well.
        if (nodeList.getLength() != 0)
        {
            Node node = doc.getElementsByTagName("osver_min").item(0);
            String val = node.getTextContent();

            boolean isOSUp = true;
            // An empty osver_min means no minimum. Otherwise it is compared as an API level; for
            // example, a value of 26 fails on a device running level 24.
            if (val.length() != 0)
            {
                int osVerRequired = Integer.parseInt(val);
                boolean isOSUpdated = Build.VERSION.SDK_INT >= osVerRequired;
                if (!isOSUpdated)
                    isOSUp = false;
            }

            // On a too-old OS no notice is chosen and onUpdateCheck is never posted.
            if (!isOSUp)
            {
                Toast.makeText(context, "최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.", Toast.LENGTH_LONG).show();
                itemList = null;
            }
            else
            {
                int appversion = 0;
                int versionCode = 0;
                boolean hasUpdate = false;

                try
                {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionCode = pi.versionCode;
                    String cur_ver = pi.versionName;
                    String au_ver = doc.getElementsByTagName("appver").item(0).getTextContent();

                    // 2.0.00 인가 200000 인가
                    if (au_ver.contains("."))
                    {
                        // A dotted appver is compared part by part with versionName. compareTo
                        // returns exactly -1 when the installed version is lower, e.g. 1.2.9
                        // against 1.3.0. A versionName that is not digits and dots throws here and
                        // lands in the catch.
                        Version cv = new Version(cur_ver);
                        Version uv = new Version(au_ver);

                        if (cv.compareTo(uv) == -1)
                        {
                            hasUpdate = true;
                            updateRequired = true;

                            handler.post(() -> listener.onUpdateCheck(true, au_ver));
                        }
                        else
                        {
                            hasUpdate = false;
                            updateRequired = false;
                            handler.post(() -> listener.onUpdateCheck(false, au_ver));
                        }
                    }
                    else
                    {
                        // An undotted appver is read as an integer and compared with versionCode;
                        // for example, 200000 installed against 200001 means an update.
                        appversion = Integer.parseInt(au_ver);
                        if (pi.versionCode < appversion)
                        {
                            hasUpdate = true;
                            updateRequired = true;

                            handler.post(() -> listener.onUpdateCheck(true, au_ver));
                        }
                        else
                        {
                            hasUpdate = false;
                            updateRequired = false;

                            handler.post(() -> listener.onUpdateCheck(false, au_ver));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // appversion is still 0 unless the integer branch parsed it. So for an earlier
                    // failure, hasUpdate ends false for any non-negative versionCode.
                    hasUpdate = versionCode < appversion;
                    updateRequired = hasUpdate;
                }

                if (!hasUpdate)    // 업데이트가 없다면 업데이트 정보 제외하고 긁어오기
                {
                    // Ids 0005 and 0006 are dropped. Other ids, even empty ones, pass here and are
                    // filtered by the priority pass below.
                    for (int i = 0; i < nodeList.getLength(); i++)
                    {
                        Node noticeNode = nodeList.item(i);
                        NodeList noticeid = ((Element) noticeNode).getElementsByTagName("noticeid");

                        String nid = noticeid.item(0).getTextContent();
                        if (nid.equals("0005") || nid.equals("0006"))
                              continue;

                        itemList.add(noticeNode);
                    }
                }
                else    // 업데이트가 있다면 noticeid 가 비어있지 않은 항목 모두 포함
                {
                    for (int i = 0; i < nodeList.getLength(); i++)
                    {
                        Node noticeNode = nodeList.item(i);
                        NodeList noticeid = ((Element) noticeNode).getElementsByTagName("noticeid");

                        String nid = noticeid.item(0).getTextContent();

                        if (nid.equals(""))
                            continue;

                        itemList.add(noticeNode);
                    }
                }

                if (itemList.size() == 0)
                    itemList = null;
            }
        }
        else
            itemList = null;

        ArrayList<Node> sortedItems = new ArrayList<>();

        if (itemList != null)
        {
            // For each id in noticeIds order, the last item carrying that id wins, because later
            // matches overwrite temp. Items whose id is empty or not listed are dropped; for
            // example, items [0002, 0005a, 0005b] give [0005b, 0002].
            for (int i = 0; i < noticeIds.length; i++)
            {
                String noticeId = noticeIds[i];

                Node temp = null;

                for (int j = 0; j < itemList.size(); j++)
                {
                    Node item = itemList.get(j);
                    String id = ((Element) item).getElementsByTagName("noticeid").item(0).getTextContent();

                    if (id.equals(noticeId) && id.length() != 0)
                    {
                        temp = item;
                    }
                }

                if (temp != null)
                    sortedItems.add(temp);
            }
        }

        // replace itemList with sorted result
        if (sortedItems.isEmpty())
            itemList = null;
        else
            itemList = sortedItems;

        // Only the first item after sorting is sent, as [noticeId, message].
        if (itemList != null)
        {
            ArrayList<String> dataParsed = new ArrayList<>();
            Node firstItem = itemList.get(0);

            NodeList noticeCodeList = ((Element)firstItem).getElementsByTagName("noticeid");
            NodeList messageList = ((Element)firstItem).getElementsByTagName("message");

            String noticeId = noticeCodeList.item(0).getTextContent();
            String messge = messageList.item(0).getTextContent();

            dataParsed.add(0, noticeId);
            dataParsed.add(1, messge);

            postResult(dataParsed, 0);
        }

        NodeList sourceDb = doc.getElementsByTagName("source_db");
        NodeList versionNode = doc.getElementsByTagName("version");

        // The emptiness check reads the first version element anywhere in the document. The values
        // actually sent come from inside the first source_db.
        if (sourceDb.getLength() == 0 || versionNode.item(0).getTextContent().length() == 0)
            sourceDb = null;

        if (sourceDb != null)
        {
            ArrayList<String> dataParsed = new ArrayList<>();

            Node srcNode = sourceDb.item(0);

            NodeList versionList = ((Element)srcNode).getElementsByTagName("version");
            NodeList urlList = ((Element)srcNode).getElementsByTagName("url");

            String version = versionList.item(0).getTextContent();
            String url = urlList.item(0).getTextContent();

            dataParsed.add(0, version);
            dataParsed.add(1, url);

            postResult(dataParsed, 1);
        }

        NodeList banners = doc.getElementsByTagName("banner");
        NodeList bannerIds = doc.getElementsByTagName("bannerid");

        // Banners are sent only when one exists and the first bannerid in the document is
        // non-empty. The whole NodeList is stored in bannerNodes before message 2 is sent.
        if (banners.getLength() == 0 || bannerIds.item(0).getTextContent().length() == 0)
            banners = null;

        if (banners != null)
        {
            try
            {
                bannerNodes = banners;
                handler.sendEmptyMessage(2);
                Thread.sleep(1000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Sent last, so onFinished follows every other result of this run.
        postResult(null, 3);
    }

    /**
     * The constructor accepts only digits separated by single dots. "1.2.3" passes, while "1.2a",
     * "1..2" or "" throw IllegalArgumentException.
     */
    public class Version implements Comparable<Version>
    {

        public String version;

        public Version(String version){
            if(version == null)
                throw new IllegalArgumentException("Version can not be null");

            if(!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format");
            this.version = version;
        }

        /**
         * Compares parts as integers and pads the shorter version with zeros, so "1.2" equals
         * "1.2.0" and "1.10" is greater than "1.9". It returns only -1, 0 or 1, and 1 for a null
         * argument. A part beyond the int range throws NumberFormatException.
         */
        @Override
        public int compareTo(Version version){
            if(version == null)
            {
                return 1;
            }

            int compare = 0;

            String[] versionA = this.version.split("\\.");
            String[] versionB = version.version.split("\\.");

            int vA, vB;

            int max = Math.max(versionA.length, versionB.length);
            for(int i=0; i<max; i++)
            {
                if(i < versionA.length)
                    vA = Integer.parseInt(versionA[i]);
                else
                    vA = 0;

                if(i < versionB.length)
                    vB = Integer.parseInt(versionB[i]);
                else
                    vB = 0;

                if(vA < vB)
                {
                    compare = -1;
                    break;
                }
                else if(vA > vB)
                {
                    compare = 1;
                    break;
                }
            }

            return compare;
        }

        /**
         * Equality follows compareTo, so "1.2" equals "1.2.0" even though the strings differ.
         */
        @Override
        public boolean equals(Object object)
        {
            boolean equalsFlag = false;

            if(this == object)
            {
                equalsFlag = true;
            }
            else
            {
                if(object != null)
                {
                    if(this.getClass() == object.getClass())
                    {
                        final Version thatVersion = (Version) object;
                        equalsFlag = (this.compareTo(thatVersion) == 0);
                    }
                }
            }

            return equalsFlag;
        }

    }

    /**
     * Any exception from the request or from parsing is turned into message 3, so the listener
     * still receives onFinished.
     */
    public Runnable checkTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                requestVersionInfo(NoticeChecker.this);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                postResult(null, 3);
            }
        }
    };

    /**
     * This is a blocking network call, so it must run off the main thread, where Android refuses
     * network access. It repeats the request up to three times, stops at the first HTTP 200, and
     * hands the parsed document to handleResponse on this same thread.
     */
    public static void requestVersionInfo(NoticeChecker checker) throws Exception
    {
        String loadUrl = "https://www.version-check.example/mobile/version/version_chk.asp";

        String url = loadUrl + "?appid=" + checker.appId + "&store=" + checker.store + "&platform=" + checker.platform;

        boolean isSuccess = false;
        InputStream is = null;
        String[] methods = {"POST", "PUT", "DELETE"};

        HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();

        httpConn.setDefaultUseCaches(false);

        for (int i = 0; i < methods.length; i++)
        {
            httpConn.setRequestMethod(methods[0]);

            if (!methods[i].equals("GET"))
            {
                httpConn.setDoOutput(true);

                // Opening and closing the output stream sends an empty request body.
                OutputStream os = new BufferedOutputStream(httpConn.getOutputStream());
                os.flush();
                os.close();
            }

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                isSuccess = true;
                break;
            }
        }

        if (isSuccess)
        {
            is = httpConn.getInputStream();
        }

        // is stays null when no attempt returned 200, and the thrown exception ends the run
        // through checkTask's catch.
        if (is == null)
        {
            throw new Exception("통신오류");
        }

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);

            // handleResponse's one-second sleeps all happen before this call returns.
            checker.handleResponse(doc);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception("파싱 오류");
        }

        httpConn.disconnect();
    }
}
