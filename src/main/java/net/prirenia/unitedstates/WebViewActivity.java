/*
 * Opens a Wikipedia article in an in-app WebView with JavaScript on, under the RIGHT_ANSWER extra
 * as the title. The WEB_ADDRESS extra is an English article URL that is loaded directly when the
 * game language is English. For other languages, a Volley request asks the English Wikipedia API
 * for the article's language links and loads the version in the game language if one exists. No
 * match, a JSON error or a network error all fall back to the English URL. The request is tagged
 * so onDestroy can cancel it and stop the queue.
 */
package net.prirenia.unitedstates;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {

    private ImageButton backToGuessImageByLetterActivityImageButton;
    /**
     * Stays null unless the non-English path runs, which is why onDestroy checks it.
     */
    private RequestQueue requestQueue = null;
    private TextView titleWebBrowserTextView;
    private WebView browserWebView;
    public static final String TAG_FOR_CANCEL_REQUEST = "TagForWikiRequest";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        try {
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_web_view);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backToGuessImageByLetterActivityImageButton =
                findViewById(R.id.backToGuessImageByLetterActivityImageButton);
        backToGuessImageByLetterActivityImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                finish();
            }
        });

        titleWebBrowserTextView = findViewById(R.id.titleWebBrowserTextView);
        titleWebBrowserTextView.setText(getIntent().getStringExtra(IConst.RIGHT_ANSWER));

        final String enWikiUrl = getIntent().getStringExtra(IConst.WEB_ADDRESS);
        // A missing or empty address closes the screen at once, and the return skips all WebView
        // setup, so requestQueue stays null.
        if ((enWikiUrl == null) || (enWikiUrl.isEmpty())) {
            this.finish();
            return;
        }

        browserWebView = findViewById(R.id.browserWebView);
        browserWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser app.
        browserWebView.setWebViewClient(new WebViewClient());

        if (Game.getLanguage().equals("en")) {
            // английский использую по-умолчанию
            browserWebView.loadUrl(enWikiUrl);
        } else {
            requestQueue = Volley.newRequestQueue(this);
            // The title is whatever follows the last slash, so ".../wiki/Ohio" gives "Ohio".
            // lllimit=500 asks the API for up to 500 language links.
            String url = "https://en.wikipedia.org/w/api.php?action=query&titles=" + enWikiUrl.substring(enWikiUrl.lastIndexOf("/") + 1) + "&prop=langlinks&lllimit=500&format=json";
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @SuppressWarnings("deprecation")
                @Override
                public void onResponse(String response) {
                    boolean langFound = false;
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONObject query = root.getJSONObject("query");
                        JSONObject pages = query.getJSONObject("pages");
                        // Pages are keyed by page id and only the first key is read. An empty
                        // object falls straight back to English.
                        if (pages.keys().hasNext()) {
                            JSONObject id = pages.getJSONObject(pages.keys().next());
                            // When the page has no langlinks array this throws JSONException, and
                            // the catch then loads the English URL.
                            JSONArray langlinks = id.getJSONArray("langlinks");
                            for (int i = 0; i < langlinks.length(); i++) {
                                JSONObject lang = langlinks.getJSONObject(i);
                                if (lang.getString("lang").equals(Game.getLanguage())) {
                                    langFound = true;
                                    String name = lang.getString("*");
                                    // The "*" field holds the article title in that language, so
                                    // for language "de" the page comes from the de.wikipedia.org
                                    // subdomain.
                                    browserWebView.loadUrl("https://" + Game.getLanguage() + ".wikipedia.org/wiki/" + name);
                                    break;
                                }
                            }
                        } else {
                            langFound = true;
                            browserWebView.loadUrl(enWikiUrl);
                        }
                        // No link matched the game language, so the English article is shown.
                        if (!langFound) {
                            browserWebView.loadUrl(enWikiUrl);
                        }
                    } catch (JSONException e) {
                        browserWebView.loadUrl(enWikiUrl);
                    }
                }
            }, new Response.ErrorListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or server error shows the English article.
                    browserWebView.loadUrl(enWikiUrl);
                }
            });
            // The tag lets onDestroy cancel this request, so no response can load a page into a
            // closed screen.
            stringRequest.setTag(TAG_FOR_CANCEL_REQUEST);
            requestQueue.add(stringRequest);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Cancelling by tag stops a late response from loading a page after the screen is
            // gone, and stop then shuts down the queue's worker threads.
            requestQueue.cancelAll(TAG_FOR_CANCEL_REQUEST);
            requestQueue.stop();
        }
    }

}
