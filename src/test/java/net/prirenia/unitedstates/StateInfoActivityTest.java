/*
 * Robolectric tests cover the state fact screen, the zoomed image viewer it opens and the article
 * browser. Facts are looked up by a state id passed as a String extra. The default locale is
 * switched to Russian to check localised names and restored after each test. The browser tests
 * read the WebView shadow's last loaded URL. The last test lets a real background request run
 * while polling the main looper, then checks the dispatcher threads after destroy.
 */
package net.prirenia.unitedstates;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StateInfoActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.ENGLISH);
    }

    private static String text(StateInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void stateInfoShowsTheFactsAndOpensTheZoomedFlagAndMap() {
        // The id is passed as a String; state 1 is expected to be Alabama.
        Intent intent = new Intent(context, StateInfoActivity.class).putExtra(IConst.STATE_ID, "1");
        StateInfoActivity activity = Robolectric.buildActivity(StateInfoActivity.class, intent).setup().get();
        assertEquals("Alabama", text(activity, R.id.stateNameTextView));
        assertEquals("Capital: Montgomery", text(activity, R.id.capitalNameTextView));
        assertEquals("Postal code: AL", text(activity, R.id.postalCodeTextView));
        assertEquals("Area: 135767 km²", text(activity, R.id.areaTextView));
        assertEquals("Established: December 14, 1819", text(activity, R.id.establishedTextView));
        assertNotNull(((ImageView) activity.findViewById(R.id.mapOfStateImageView)).getDrawable());

        // The flag intent is kept because getNextStartedActivity removes it, and it is reused
        // below to start the zoom viewer.
        activity.findViewById(R.id.flagOfStateImageView).performClick();
        Intent flag = shadowOf(activity).getNextStartedActivity();
        assertEquals("flags", flag.getStringExtra(IConst.FOLDER_NAME));
        activity.findViewById(R.id.mapOfStateImageView).performClick();
        assertEquals("maps", shadowOf(activity).getNextStartedActivity().getStringExtra(IConst.FOLDER_NAME));

        // Started from the flag intent, so the viewer loads from the flags folder.
        ScaledImageViewer zoom = Robolectric.buildActivity(ScaledImageViewer.class, flag).setup().get();
        assertNotNull(((ImageView) zoom.findViewById(R.id.photoView)).getDrawable());
        zoom.findViewById(R.id.backFromScaledImageViewerImageButton).performClick();
        assertTrue(zoom.isFinishing());
        activity.findViewById(R.id.backFromCountryInfoActivityImageButton).performClick();
        assertTrue(activity.isFinishing());

        // Only the JVM default locale changes, not the resource configuration; the test expects
        // the names to follow it while the label prefix stays English.
        Locale.setDefault(new Locale("ru"));
        StateInfoActivity russian = Robolectric.buildActivity(StateInfoActivity.class, intent).setup().get();
        assertEquals("Алабама", text(russian, R.id.stateNameTextView));
        assertEquals("Capital: Монтгомери", text(russian, R.id.capitalNameTextView));
    }

    /**
     * RIGHT_ANSWER supplies the title text and WEB_ADDRESS the page to load; setup() runs create,
     * start and resume.
     */
    private ActivityController<WebViewActivity> buildArticle(String url) {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra(IConst.RIGHT_ANSWER, "Alabama").putExtra(IConst.WEB_ADDRESS, url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private WebViewActivity startArticle(String url) {
        return buildArticle(url).get();
    }

    private static String loadedUrl(WebViewActivity activity) {
        // Null until the WebView has been asked to load something.
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.browserWebView)).getLastLoadedUrl();
    }

    @Test
    public void articleLoadsTheEnglishPageAndClosesWithoutOne() {
        WebViewActivity activity = startArticle("https://en.wikipedia.org/wiki/Alabama");
        assertEquals("Alabama", ((TextView) activity.findViewById(R.id.titleWebBrowserTextView)).getText().toString());
        assertEquals("https://en.wikipedia.org/wiki/Alabama", loadedUrl(activity));
        // With a null address the screen finishes instead of loading.
        assertTrue(startArticle(null).isFinishing());
    }

    @Test
    public void articleInAnotherLanguageFallsBackToEnglishWhenWikipediaCannotBeAsked() throws Exception {
        Locale.setDefault(new Locale("ru"));
        // Snapshot of the threads alive now, so that only threads started by this screen are
        // checked afterwards.
        Set<Thread> earlierThreads = Thread.getAllStackTraces().keySet();
        // No host answers: the request fails and its error path loads the English article.
        ActivityController<WebViewActivity> controller = buildArticle("https://en.wikipedia.org/wiki/Alabama");
        WebViewActivity activity = controller.get();
        // Polls up to 300 times at 100 ms, about 30 seconds. Sleeping lets the background threads
        // progress, and idling the main looper runs whatever they post to the main thread.
        for (int i = 0; i < 300 && loadedUrl(activity) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("https://en.wikipedia.org/wiki/Alabama", loadedUrl(activity));

        // Closing the screen ends the threads of its request queue.
        controller.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new Volley dispatcher threads are checked, and each gets five seconds to end
            // after destroy.
            if (!earlierThreads.contains(thread) && (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher)) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
