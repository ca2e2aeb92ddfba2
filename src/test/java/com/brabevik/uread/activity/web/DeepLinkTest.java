/*
 * Drives WebViewActivity with view intents built from MobLink-style links and checks what it
 * loads, what it hides, what it reports to the test server's MobLink service, and where it goes
 * when the link's URL is unusable. The @Before step holds every test until the settings store has
 * the service's scheme. The helpers open an activity from a link string, read the WebView's last
 * loaded URL, and find the report the server got for a link. A further helper builds encrypted
 * params in the form the link format expects.
 */
package com.brabevik.uread.activity.web;

import static com.brabevik.uread.TestSupport.server;
import static com.brabevik.uread.TestSupport.settle;
import static com.brabevik.uread.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.brabevik.uread.R;
import com.brabevik.uread.activity.SplashActivity;
import com.brabevik.uread.activity.main.MainActivity;
import com.mob.moblink.ActionListener;
import com.mob.moblink.MobLink;
import com.mob.moblink.prefs.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.host.HostRunner;
import stubs.server.MobLinkService;

/** A ureadlink:// link opens its article in WebViewActivity, through UReadApp's MobLink and LinkManager. */
@RunWith(HostRunner.class)
public class DeepLinkTest {

    @Before
    public void linksAccepted() throws Exception {
        // Links are taken only once MobLink's config fetch has stored the link scheme.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the application-wide settings store on each poll, so the check turns true
                // only once the stored scheme equals the service's SCHEME exactly.
                return MobLinkService.SCHEME.equals(SettingsStore.getInstance(RuntimeEnvironment.getApplication()).getScheme());
            }
        });
    }

    @Test
    public void linkOpensItsArticleAndIsReported() throws Exception {
        // The article is served by the test server, so the URL the WebView loads can be compared
        // exactly with the one the link carries.
        final String article = server().baseUrl() + "/o/o2/deep-link";
        // The second argument is the mob id that the report found below must carry back.
        final String link = MobLinkService.buildLink(article, "b6-mob");
        // open returns after setup, but the page load comes later, hence the wait.
        final WebViewActivity web = open(link);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return article.equals(loadedUrl(web));
            }
        });
        assertEquals(View.GONE, web.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.ripple_iv_toolbar_right).getVisibility());
        // The report reaches the server independently of the page load, so it gets a wait of its
        // own.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported(link) != null;
            }
        });
        // reported is called again here; it gives the first entry whose url equals the link.
        assertEquals("b6-mob", reported(link).get("mobid"));
    }

    @Test
    public void linkWithoutUsableUrlClosesToSplash() throws Exception {
        // The app was not running: no MainActivity is left from an earlier test.
        MainActivity.instance = null;
        // An ftp URL counts as unusable here; the null mob id leaves the link with no id.
        final WebViewActivity web = open(MobLinkService.buildLink("ftp://example.invalid/a", null));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.isFinishing();
            }
        });
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // With MainActivity.instance cleared, closing leads to SplashActivity rather than back to
        // a main screen.
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void paramsAndDataMergeWithDataWinningAndOtherSchemesAreIgnored() throws Exception {
        // params holds encrypted JSON whose nested params object has url and from; data is plain
        // Base64 JSON with only url.
        String params = encrypt("{\"params\":{\"url\":\"http://a.example/p\",\"from\":\"params\"}}");
        String data = Base64.encodeToString("{\"url\":\"http://b.example/d\"}".getBytes("UTF-8"), Base64.NO_WRAP);
        // Both values are URL-encoded because Base64 output may contain +, / and =.
        String query = "?params=" + URLEncoder.encode(params, "UTF-8") + "&data=" + URLEncoder.encode(data, "UTF-8");
        // A one-element array lets the anonymous listener hand back its map, since captured locals
        // must be final.
        final Map<String, Object>[] result = new Map[1];
        // Calls the SDK's intent handler directly, without an activity, so the merged map can be
        // inspected.
        MobLink.setIntentHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(MobLinkService.SCHEME + "open/article" + query)),
                new ActionListener() {
                    @Override
                    public void onResult(HashMap<String, Object> map) {
                        result[0] = map;
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        // Worked case: params gives url a.example and from=params, data gives url b.example; the
        // merge keeps data's url and params' from, so data wins only on keys it has.
        Map<String, Object> merged = (Map<String, Object>) result[0].get("params");
        assertEquals("http://b.example/d", merged.get("url"));
        assertEquals("params", merged.get("from"));
        // The scheme plus "open/article" yields the path "/article".
        assertEquals("/article", result[0].get("path"));

        String other = "otherlink://open/article" + query;
        WebViewActivity web = open(other);
        // Nothing should happen, and an absence cannot be waited for, so the test only gives the
        // activity time before checking.
        settle(300);
        settle(300);
        assertNull(loadedUrl(web));
        assertFalse(web.isFinishing());
        assertNull(reported(other));
    }

    private static WebViewActivity open(String link) {
        // setup drives the activity to resumed; the controller is not kept, so these activities
        // are never destroyed here.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static String loadedUrl(WebViewActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
    }

    /**
     * Scans every report the server holds; returns the first whose url equals the link, or null.
     */
    private static Map<String, Object> reported(String link) {
        List<Map<String, Object>> links = MobLinkService.of(server()).reportedLinks();
        for (Map<String, Object> entry : links) {
            if (link.equals(entry.get("url"))) {
                return entry;
            }
        }
        return null;
    }

    /** A link's params: Base64 of AES/ECB/PKCS5 with MobLink's link key. */
    private static String encrypt(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is LINK_KEY's UTF-8 bytes; AES accepts only 16, 24 or 32 byte keys, else init
        // throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MobLinkService.LINK_KEY.getBytes("UTF-8"), "AES"));
        // NO_WRAP keeps the Base64 on one line so it fits in a query value.
        return Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
