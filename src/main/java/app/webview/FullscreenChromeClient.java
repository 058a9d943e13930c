/*
 * Handles the WebView's browser-chrome events. Links meant for a new window go to an outside app,
 * and closed windows are popped off the shared WebViewStack. JavaScript alert and confirm and
 * permission requests become native dialogs, and video fullscreen is shown in a black container
 * over the activity's decor view. customView, customViewContainer and customViewCallback are set
 * together when a custom view is shown and cleared when it is hidden, so only one is shown at a
 * time. The context must be an Activity.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class FullscreenChromeClient extends WebChromeClient {
    public Context context;
    public FrameLayout customViewContainer;
    public CustomViewCallback customViewCallback;
    public View customView;
    public WebViewStack webViewStack;
    public FullscreenChromeClient(Context context, WebViewStack stack){
        this.context = context;
        CookieManager.getInstance();
        this.webViewStack = stack;
    }

    /**
     * Sets or clears FLAG_FULLSCREEN with bit operations so other window flags stay as they are.
     * It locks landscape while on and portrait when off, and applies the attributes at the end.
     */
    public final void setFullscreen(boolean enabled) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (enabled) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // The system UI is reset only while a custom view still exists, which is why
            // onHideCustomView calls this before nulling customView.
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        window.setAttributes(layoutParams);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // requestFocusNodeHref fills the message data with the focused link, and its url entry is
        // opened in an outside app. super returns false, so no new WebView is created.
        Message message = view .getHandler().obtainMessage();
            view.requestFocusNodeHref(message);
        String url = message .getData().getString("url");
        if(!TextUtils.isEmpty(url)) context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // The closed view leaves the list before getTopWebView runs, so the one beneath it becomes
        // visible. At least one WebView must remain, or getTopWebView throws.
        webViewStack.webViews.remove(window);
        window.destroy();
        webViewStack.container.removeView(window);
        webViewStack.getTopWebView().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true means this dialog handles the alert. It cannot be cancelled, so the OK
        // button always confirms the result and the page's script resumes.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setCancelable(false).create().show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // OK confirms and Cancel cancels; the dialog is not cancellable, so one of the two is
        // always called.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        }).setCancelable(false).create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // Lists the origin and the requested resources. OK grants all of them and Cancel denies
        // them all.
        new AlertDialog.Builder(context).setMessage(request.getOrigin() + "\n다음 권한을 허용하시겠습니까?\n" + TextUtils.join("\n", request.getResources())).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                request.grant( request.getResources());
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                request.deny();
            }
        }).setCancelable(false).create().show();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        // A second custom view arriving while one is shown is refused at once through its
        // callback.
        if(customView != null) {
            callback.onCustomViewHidden();
        }else {
            FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            FrameLayout decor = (FrameLayout) ((Activity) context).getWindow().getDecorView();

            // Hides the status bar with sticky immersive mode before the container is laid over
            // the whole decor view.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN);
            customViewContainer = new FullscreenContainer(context);
            customViewContainer.addView(view, fullscreenParams);
            decor.addView(customViewContainer, fullscreenParams);

            customView = view;
            setFullscreen(true);
            customViewCallback = callback;
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) ((Activity) context).getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView  = null;
        // The callback is told last, after the container is gone and the fields are cleared.
        customViewCallback.onCustomViewHidden();
    }

    /**
     * Black backing that fills the screen behind fullscreen video.
     */
    public static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }
        // 터치 이벤트를 모두 소비하여 아래 뷰로 전달되지 않게 함
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

}
