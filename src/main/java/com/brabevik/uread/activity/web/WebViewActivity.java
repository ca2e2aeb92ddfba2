/*
 * Shows a web page in a full-screen WebView, with a toolbar, a favorite star button and a custom
 * menu for selected text. The three static starters put the url, title, id, cover and type into
 * the Intent. onCreate reads them, and init builds the toolbar, WebView and button before loading
 * the url. Favorite and share requests show a loading dialog, and the listener methods this class
 * implements hide it, refresh the star and report errors. On each resume the current Intent goes
 * to MobLink, and a link result carrying a network url replaces the page in place.
 */
package com.brabevik.uread.activity.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.ShareActivity;
import com.brabevik.uread.activity.SplashActivity;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.activity.collection.CustomTagActivity;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.activity.setting.AccountBindActivity;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.dialog.OptionDialog;
import com.brabevik.uread.entity.Collection;
import com.brabevik.uread.entity.Configurations;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.manager.article.ArticleModel;
import com.brabevik.uread.callback.ArticleListeners;
import com.brabevik.uread.callback.CollectionListeners;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.favor.CollectionManager;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.util.CommonUtils;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.util.GsonHelper;
import com.brabevik.uread.util.ShareUtils;
import com.brabevik.uread.util.StorageUtils;
import com.brabevik.uread.widget.ToolbarEx;
import com.brabevik.uread.widget.web.UReadWebView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mob.moblink.ActionListener;
import com.mob.moblink.MobLink;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView页面，用于显示文章内容
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, ArticleListeners.ArticleActionListener, CollectionListeners.CollectionAddListener, CollectionListeners.CollectionDeleteListener, ConfigListeners.UserInfoListener, ActionListener {
    public static final String TAG = WebViewActivity.class.getSimpleName();

    private UReadWebView webView;
    private FloatingActionButton fabButton;
    /**
     * Type 0 enables the share icon and the favorite button. onResult sets it to 3, which hides
     * both.
     */
    private int sourceType = 0;
    /**
     * The loaded page url. It is also the key for the favorite check and for favorite removal, and
     * the link that sharing sends.
     */
    private String url;
    /**
     * A non-empty id makes sharing extract the article first. onResult clears it to "" so that a
     * linked page is shared directly.
     */
    private String articleId;
    private String title;
    private String cover;
    /**
     * Holds the most recent dialog built by showLoading. The reference stays after dismissal until
     * showLoading replaces it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Passes every extra with type 0, so this page gets sharing and favorites, and its article id
     * sends sharing through extraction.
     */
    public static void startWithDetails(Activity context, String id, String title, String url, String cover) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cover", cover);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    /**
     * Passes no id or cover, so sharing skips extraction, and option 5 gets a null cover.
     */
    public static void startWithTitle(Activity context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    /**
     * Type 1 hides the share icon and the favorite button. The toolbar title only appears once the
     * page reports its own title.
     */
    public static void startWithUrl(Activity context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the current Intent to MobLink on every resume, with a listener that moves results
        // onto the UI thread.
        MobLink.setIntentHandler(getIntent(), resultListener);
        // Clearing the Intent stops the next resume from handing the same link to MobLink again.
        setIntent(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new Intent lets the following onResume pass it to MobLink, since Android
        // calls onNewIntent before onResume.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView so the layout is shown full screen from
        // the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web);

        // Type 0 comes from startWithDetails and startWithTitle, and type 1 from startWithUrl. A missing
        // extra gives 3. Only type 0 shows the favorite button and the share icon.
        sourceType = getIntent().getIntExtra("type", 3);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        articleId = getIntent().getStringExtra("id");
        cover = getIntent().getStringExtra("cover");
        // init runs after the extras are read, because the toolbar and button setup read
        // sourceType and init loads url.
        init();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Replaces the WebView's selection menu with three items that share one listener. That
        // listener branches on the item title.
        final Menu menu = mode.getMenu();
        // Clearing first drops the system items, so only the three added items are shown.
        menu.clear();
        menu.add("搜索").setOnMenuItemClickListener(menuItemListener);
        menu.add("复制").setOnMenuItemClickListener(menuItemListener);
        menu.add("摘抄").setOnMenuItemClickListener(menuItemListener);
        super.onActionModeStarted(mode);
    }

    /**
     * 菜单点击监听
     */
    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // The selected text lives in the page, so it is read through JavaScript, and the
            // answer arrives later in the callback. The item is final so the callback still knows
            // which action was chosen.
            webView.evaluateJavascript("window.getSelection().toString()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String selection) {
                    // evaluateJavascript returns the result as a JSON string literal, so it is
                    // decoded as one: quotes, line breaks and other escapes become the text they stand for.
                    selection = GsonHelper.fromJson(selection, String.class);
                    handleMenuAction(item, selection);
                }
            });
            // Returning true marks the click as handled, even though the action runs later when
            // the JavaScript result arrives.
            return true;
        }
    };

    /**
     * Matches the item title against the same literal strings added in onActionModeStarted. A
     * title that matches none of them does nothing.
     */
    private void handleMenuAction(MenuItem item, String selection) {
        if (item.getTitle().equals("搜索")) {
            CommonUtils.searchBaidu(this, selection);
        } else if (item.getTitle().equals("复制")) {
            CommonUtils.copyToClipboard(this, selection);
            Toast.makeText(this, R.string.copy_success, Toast.LENGTH_LONG).show();
        } else if (item.getTitle().equals("摘抄")) {
            // The excerpt is signed with the logged-in user's name, or with a default string from
            // resources when no one is logged in.
            String realName = UserModel.INSTANCE.isLoggedIn() ? UserModel.INSTANCE.getUser().name : getString(R.string.excerpt_default_name);
            Bitmap excerpt = webView.createExcerpt(realName, selection);
            // The current time in milliseconds becomes the file name passed to
            // StorageUtils.saveBitmap.
            String filename = String.valueOf(System.currentTimeMillis());
            String savedPath = StorageUtils.saveBitmap(excerpt, filename);
            // The toast shows the path that saveBitmap returned, filled into the string resource
            // as a format argument.
            Toast.makeText(this, getString(R.string.excerpt_save_success, savedPath), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The toolbar is set up first because later title updates go through getSupportActionBar. The
     * WebView must exist before loadUrl.
     */
    private void init() {
        setupToolbar();
        setupWebView();
        setupFab();
        webView.loadUrl(url);
    }

    /**
     * Favorite status is looked up by page url alone, so the article id plays no part.
     */
    private boolean isFavorited() {
        return CollectionManager.INSTANCE.isFavored(url);
    }

    private void setupFab() {
        fabButton = findViewById(R.id.fab);
        // Only type 0 attaches the click listeners. Because setupFab runs again from onResult, a
        // linked page hides the button.
        if (sourceType == 0) {
            fabButton.setVisibility(View.VISIBLE);
            fabButton.setOnClickListener(this);
            fabButton.setOnLongClickListener(this);
            updateFabIcon();
        } else {
            fabButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches use the same star icon. It is tinted with the primary color when the url is a
     * favorite and light gray otherwise.
     */
    private void updateFabIcon() {
        IconicsDrawable drawable;
        if (isFavorited()) {
            drawable = new IconicsDrawable(this, GoogleMaterial.Icon.gmd_star).color(getResources().getColor(R.color.colorPrimary));
            fabButton.setImageDrawable(drawable);
        } else {
            drawable = new IconicsDrawable(this, GoogleMaterial.Icon.gmd_star).color(getResources().getColor(R.color.text_light_gray));
            fabButton.setImageDrawable(drawable);
        }
    }

    /**
     * 标题栏相关功能
     */
    private void setupToolbar() {
        ToolbarEx toolbar = findViewById(R.id.toolbar);
        // The null check covers only the styling. setSupportActionBar is still called with
        // whatever findViewById returned.
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
            toolbar.showLeftIcon();
            // The share icon follows the same type rule as the favorite button.
            if (sourceType == 0) {
                toolbar.showRightIcon();
                toolbar.setRightIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showShareDialog();
                    }
                });
            } else {
                toolbar.hideRightIcon();
            }
        }
        setSupportActionBar(toolbar);
    }

    /**
     * 初始化WebView
     */
    private void setupWebView() {
        webView = (UReadWebView) findViewById(R.id.web);
        // JavaScript must stay enabled, because the selection menu reads the selected text through
        // evaluateJavascript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Overview mode together with the wide viewport makes the page layout fit the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Each title the page reports overwrites the title field. Sharing and adding favorites
        // then use the page title instead of the one passed in the Intent.
        TitleChromeClient chromeClient = new TitleChromeClient();
        chromeClient.setListener(new TitleChromeClient.TitleListener() {
            @Override
            public void onTitleReceived(String title) {
                WebViewActivity.this.title = title;
                updateTitle();
            }
        });
        webView.setWebChromeClient(chromeClient);

        PageLoadClient pageLoadClient = new PageLoadClient();
        // The page-finished listener is empty, so a finished load triggers no action here.
        pageLoadClient.setListener(new PageLoadClient.PageFinishedListener() {
            @Override
            public void onFinished() {
            }
        });
        webView.setWebViewClient(pageLoadClient);
    }

    /**
     * 更新标题栏
     */
    private void updateTitle() {
        // Relies on setupToolbar having already installed the toolbar as the action bar.
        getSupportActionBar().setTitle(title);
    }

    /**
     * 分享对话框
     */
    private void showShareDialog() {
        DialogUtils.showShareOptions(this, new OptionDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, OptionDialog.OptionItem item) {
                // Option ids 0 to 4 choose a ShareSDK platform name. Option 5 opens ShareActivity
                // with url, title and cover, then returns before any checks below.
                String platform = "";
                switch (item.id) {
                    case 0:// 微信好友
                        platform = Wechat.NAME;
                        break;
                    case 1:// 微信朋友圈
                        platform = WechatMoments.NAME;
                        break;
                    case 2:// 微博
                        platform = SinaWeibo.NAME;
                        break;
                    case 3:
                        platform = QQ.NAME;
                        break;
                    case 4:
                        platform = QZone.NAME;
                        break;
                    case 5:
                        ShareActivity.start(WebViewActivity.this, url, title, cover);
                        return;
                }
                // Without a url nothing can be shared, so a short toast is shown instead.
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(articleId)) {
                        showLoading(R.string.loading);
                        // With an article id, the article is extracted first. The result arrives
                        // in onSuccess or onFailure, and both of those hide this
                        // loading dialog.
                        ArticleModel.INSTANCE.extractArticle(platform, url, articleId);
                    } else {
                        ShareUtils.shareToPlatform(getApplicationContext(), platform, title, url, shareListener);
                    }
                } else {
                    Toast.makeText(WebViewActivity.this, getString(R.string.share_can_not), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reports the share result with a toast. On error, the action code and the exception message
     * are filled into the failure string.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_success), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_failed, action, throwable.getMessage()), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_cancel), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 添加收藏
     */
    private void addFavorite() {
        // Stores the favorite under the current url and title. The result comes back through the
        // listener methods, which hide the loading dialog.
        CollectionManager.INSTANCE.addFavor(url, title, "", "");
    }

    /**
     * 取消收藏
     */
    private void removeFavorite() {
        // Deletes by source url, which is the same key isFavorited reads.
        CollectionManager.INSTANCE.deleteBySourceUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // A logged-in user's tap toggles the favorite. The loading text says which way it
                // went, and the result callback hides the dialog. Users who are not logged in get
                // the login dialog.
                if (UserModel.INSTANCE.isLoggedIn()) {
                    if (isFavorited()) {
                        showLoading(R.string.un_favor);
                        removeFavorite();
                    } else {
                        showLoading(R.string.do_favor);
                        addFavorite();
                    }
                } else {
                    DialogUtils.showLoginDialog(this, 0, null);
                }
                break;
        }
    }

    /**
     * 添加收藏前检查用户绑定
     */
    private void checkBindAndFavorite(Configurations configurations) {

        // A mobile status of 1 adds the favorite right away. Any other value only shows a message
        // dialog, whose second button opens AccountBindActivity, and no favorite is added.
        if (configurations.socialStatus.mobileStatus == 1) {
            showLoading(R.string.do_favor);
            addFavorite();
        } else {
            DialogUtils.showMessageDialog(this, "", "为避免第三方账号异常导致收藏数据丢失,请绑定手机账号", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            AccountBindActivity.start(WebViewActivity.this);
                        }
                    }
            );
        }
    }

    public void onConfigLoaded(Configurations configurations) {
        // Loaded configurations go through the phone binding check before any favorite is added.
        checkBindAndFavorite(configurations);
    }

    public void onConfigError(int errorCode, String msg) {
        // When loading the configuration fails, the favorite is added anyway and the binding check
        // is skipped.
        showLoading(R.string.do_favor);
        addFavorite();
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        // Redraws the star when user info arrives, since isFavorited reads CollectionManager fresh
        // on each call.
        updateFabIcon();
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // A long press on a page that is not yet a favorite opens CustomTagActivity with
                // url and title, provided the user is logged in. On a page that is already a
                // favorite it does nothing.
                if (!isFavorited()) {
                    if (UserModel.INSTANCE.isLoggedIn()) {
                        CustomTagActivity.startWithUrl(this, url, title);
                    } else {
                        DialogUtils.showLoginDialog(this, 0, null);
                    }
                }
                break;
        }
        // Returning true consumes the long press, so releasing the button delivers no click.
        return true;
    }

    @Override
    public void onSuccess(String platform, String sharingUrl) {
        hideLoading();
        // An empty sharingUrl from the extraction falls back to sharing the page url. Otherwise the
        // sharingUrl is sent in the url's place.
        if (TextUtils.isEmpty(sharingUrl)) {
            ShareUtils.shareToPlatform(getApplicationContext(), platform, title, url, shareListener);
        } else {
            ShareUtils.shareToPlatform(getApplicationContext(), platform, title, sharingUrl, shareListener);
        }
    }

    @Override
    public void onSuccess(Collection collection, String message) {
        updateFabIcon();
        hideLoading();
    }

    @Override
    public void onFailure(int errorCode, String message) {
        // The error message is always shown and the loading dialog hidden. Error code -1 also
        // opens the login dialog.
        Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_LONG).show();
        hideLoading();
        if (errorCode == -1) {
            DialogUtils.showLoginDialog(WebViewActivity.this, 0, null);
        }
    }

    @Override
    public void onSuccess(String message) {
        // Redraws the star and dismisses the loading dialog, the same as the collection success
        // handler.
        updateFabIcon();
        hideLoading();
    }

    private void showLoading(int resId) {
        // Each call builds a new dialog with its own text, after dismissing any earlier one.
        hideLoading();
        loadingDialog = LoadingDialog.newInstance(getString(resId));
        loadingDialog.showIn(this);
    }

    private void hideLoading() {
        // The null check covers calls made before showLoading has ever run, such as the one at the
        // start of showLoading itself.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /*######################################MobLink######################################*/
    private final ActionListener resultListener = new MainThreadActionListener();

    @Override
    public void onResult(HashMap<String, Object> data) {
        // A null result is ignored, and the page currently shown stays as it is.
        if (data != null) {
            String uri = "";
            if (data.get("params") != null) {
                HashMap<String, Object> params = (HashMap<String, Object>) data.get("params");
                // Looks through the link parameters for the entry keyed "url" and keeps its value
                // as text.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (TextUtils.equals(entry.getKey().toString(), "url")) {
                        uri = entry.getValue().toString();
                    }
                }
            }
            // URLUtil.isNetworkUrl accepts only http and https urls. A matching link becomes type
            // 3, which clears the id, cover and title. The toolbar and button are rebuilt to hide
            // share and favorite before the new page loads.
            if (!TextUtils.isEmpty(uri) && URLUtil.isNetworkUrl(uri)) {
                sourceType = 3;
                url = uri;
                articleId = "";
                cover = "";
                title = "";
                setupToolbar();
                setupFab();
                webView.loadUrl(uri);
            } else {
                // Without a usable link, the page keeps its Intent url. If that is empty as well,
                // there is nothing to show, so the activity closes.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // Shows the error message when a throwable is present. A null one is ignored.
        if (throwable != null) {
            Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        // When MainActivity.instance is null, SplashActivity is started before this activity
        // closes, so leaving the page opens the splash screen.
        if (MainActivity.instance == null) {
            SplashActivity.start(this);
        }
        super.finish();
    }

    /**
     * Posts every MobLink result and error to the UI thread through runOnUiThread, since the
     * activity handlers change views and show toasts.
     */
    private class MainThreadActionListener implements ActionListener {

        @Override
        public void onResult(final HashMap<String, Object> data) {
            runOnUiThread(new Runnable() {
                public void run() {
                    WebViewActivity.this.onResult(data);
                }
            });
        }

        @Override
        public void onError(final Throwable throwable) {
            runOnUiThread(new Runnable() {
                public void run() {
                    WebViewActivity.this.onError(throwable);
                }
            });
        }
    }

    /**
     * WebChromeClient子类，将页面标题通知给监听者
     */
    private static class TitleChromeClient extends WebChromeClient {

        public interface TitleListener {
            void onTitleReceived(String title);
        }

        private TitleListener listener;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                // 将标题通知Activity，以显示在标题栏
                listener.onTitleReceived(title);
            }
        }

        public void setListener(TitleListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Passes each finished page load on to an optional listener without the url, so the listener
     * cannot tell which page finished.
     */
    static class PageLoadClient extends WebViewClient {

        public interface PageFinishedListener {
            void onFinished();
        }

        private PageFinishedListener listener;

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (listener != null) {
                listener.onFinished();
            }
        }

        public void setListener(PageFinishedListener listener) {
            this.listener = listener;
        }
    }
}
