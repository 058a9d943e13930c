package app.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher
{
    public String packageName;
    public Context context;

    public StoreLauncher(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public enum Store
    {
        DOWNLOAD_GOOGLE,
        DOWNLOAD_T_STORE,
        DOWNLOAD_NAVER;
    }

    /**
     * Opens the store page for packageName through a market URI. context must be an Activity, and
     * the result returns with request code 92.
     */
    public final void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+packageName));
        ((Activity)context).startActivityForResult(intent, 92);
    }
}
