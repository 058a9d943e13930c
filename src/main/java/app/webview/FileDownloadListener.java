/*
 * Hands WebView downloads to the system DownloadManager and saves them into the public Downloads
 * folder. The file name comes from Content-Disposition or the URL, and a toast confirms once the
 * download is queued.
 */
package app.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.widget.Toast;

import java.io.File;

public class FileDownloadListener implements DownloadListener {

    public Context context;

    public FileDownloadListener(Context mContext) {
        context = mContext;
    }


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        String fileName = "no_name";
        try{
            if(TextUtils.isEmpty(contentDisposition)) {
                String[] arrUrl = url.split("/");
                fileName = arrUrl[arrUrl.length - 1];
            }
            else {
                String[] arrType = contentDisposition.split(";");
                for(String s : arrType){
                    // For 'attachment; filename="r.pdf"' the text after = loses its quotes, giving
                    // r.pdf. The last part containing filename wins, and a part with no = throws
                    // and falls back to no_name.
                    if(s.contains("filename")) fileName = s.split("=")[1].replaceAll("\"", "");
                }
            }
        }catch (Exception e){
        fileName = "no_name";
        }

        fileName = new File(fileName).getName(); // 다운로드 폴더 밖을 가리키는 경로는 떼어낸다
        // An empty name, as from filename="", falls back to no_name.
        if(TextUtils.isEmpty(fileName)) fileName = "no_name";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setMimeType(mimetype);

        request.addRequestHeader("User-Agent", userAgent);

        request.setDescription("다운로드 중입니다.");

        request.allowScanningByMediaScanner();

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The toast that follows is posted to the UI thread, since this callback may not run on
        // it.
        dm.enqueue(request);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "다운로드가 진행됩니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
