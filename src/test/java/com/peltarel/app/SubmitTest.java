/*
 * open() builds SubmitActivity for a content type. fill() types a title, a fixed cover URL and the
 * episode lines, then taps the form's last child to submit. submitted() looks the result up by
 * title in the stub server's state. After logging in, the tests check what the server stored or
 * what the screen shows: agent titles approved at once, an empty episode list refused, the pay
 * mode following a type switch, both kinds grouped with their review status, and WebViewActivity's
 * loading and link handling. texts() flattens a view tree into its TextView strings for the list
 * checks.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.State.Submission;

/** Submissions, my submissions and the in-app web pages. */
public class SubmitTest extends AppTest {

    static SubmitActivity open(String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SubmitActivity.class, i).setup().get();
    }

    /**
     * The submit control is found only as the last child of form_layout, so adding a view after it
     * breaks every test here.
     */
    static void fill(SubmitActivity a, String title, String episodes) {
        a.nameField.setText(title);
        a.coverUrlField.setText("https://img.example/c.png");
        a.episodesField.setText(episodes);
        LinearLayout form = a.findViewById(R.id.form_layout);
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    static Submission submitted(String title) {
        // Returns null until the server holds the title, which lets waitUntil poll it; iterating a
        // copy keeps the loop from failing if a submission is added meanwhile.
        for (Submission s : new ArrayList<>(server.state.submissions)) if (s.title.equals(title)) return s;
        return null;
    }

    @Test
    public void movieSubmitIsSentAndCloses() {
        login("10001");
        SubmitActivity a = open("movie");
        a.yearField.setText("2023");
        a.regionField.setText("جۇڭگو");
        // There are three lines and the middle one is not a URL. The assertions below expect two
        // stored episodes, with the first titled 1-集, so the non-URL line is dropped.
        fill(a, "投稿电影一", "https://v.example/1.m3u8\nnot a url\nhttps://v.example/2.m3u8");
        waitUntil(a::isFinishing);
        // 10001 is an agent: its titles go up without review.
        assertEquals("已提交，已直接上架", ShadowToast.getTextOfLatestToast());
        Submission s = submitted("投稿电影一");
        assertEquals("approved", s.review);
        assertEquals("movie", s.kind);
        assertEquals(2, s.episodes.length());
        assertEquals("1-集", s.episodes.optJSONObject(0).optString("title"));
        assertEquals("2023", s.year);
        assertEquals("جۇڭگو", s.region);
    }

    @Test
    public void submissionWithoutEpisodesIsRefused() {
        login("10001");
        SubmitActivity a = open("novel");
        fill(a, "没有章节", "");
        // No wait is needed: the refusal toast comes before any request, and the form stays open.
        assertEquals("请输入剧集内容", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void typeSwitchSendsThePayModeShown() {
        login("10001");
        SubmitActivity a = open("movie");
        // vip takes effect at once. Yet after switching to the audio tab, the stored title is a
        // free novel of type listen, so changing the type resets the pay mode.
        a.vipTab.performClick();
        assertEquals("vip", a.payMode);
        a.audioTab.performClick();
        fill(a, "换类型后免费", "https://a.example/1.mp3");
        waitUntil(a::isFinishing);
        Submission s = submitted("换类型后免费");
        assertEquals("novel", s.kind);
        assertEquals("free", s.status);
        assertEquals("listen", s.novelType);
    }

    @Test
    public void mySubmissionsListBothKindsWithReviewStatus() throws Exception {
        // Unlike 10001, this account's titles stay in review, which the list shows as ⏳ 审核中.
        login("10002");
        fill(open("movie"), "我的电影投稿", "https://v.example/9.m3u8");
        fill(open("novel"), "我的有声书投稿", "https://a.example/9.mp3");
        // The two submits run independently, so both must be stored before the list is opened.
        waitUntil(() -> submitted("我的有声书投稿") != null && submitted("我的电影投稿") != null);

        SubmissionsActivity a = Robolectric.buildActivity(SubmissionsActivity.class).setup().get();
        waitUntil(() -> texts(a.submissionList).contains("我的有声书投稿"));
        List<String> t = texts(a.submissionList);
        // Movie titles come first, then the audiobook heading, then the audiobook titles.
        assertTrue(t.indexOf("我的电影投稿") < t.indexOf("📖 我投稿的有声书"));
        assertTrue(t.indexOf("📖 我投稿的有声书") < t.indexOf("我的有声书投稿"));
        assertTrue(t.contains("⏳ 审核中"));
    }

    /**
     * Walks the tree in pre-order and, unlike StartApp's printTexts, keeps empty strings and the
     * texts of hidden views.
     */
    static List<String> texts(android.view.View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    @Test
    public void webPageOpensUrlOrBridgeAndHandsOtherSchemesToTheirApp() {
        Intent withUrl = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://127.0.0.1/x.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, withUrl).setup().get();
        assertEquals("http://127.0.0.1/x.html", shadowOf(page.webView).getLastLoadedUrl());

        login("10001");
        // With no url extra and a login, the page goes through app_bridge.php carrying the token
        // and to=member.php, which is why login comes first.
        WebViewActivity member = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ShadowWebView web = shadowOf(member.webView);
        assertEquals(ApiClient.getBaseUrl() + "/app_bridge.php?token=" + ApiClient.getToken() + "&to=member.php", web.getLastLoadedUrl());
        // Simulates the page reporting its title; the activity's title bar takes it over.
        web.getWebChromeClient().onReceivedTitle(member.webView, "会员中心");
        assertEquals("会员中心", ((TextView) member.findViewById(R.id.title_text)).getText().toString());

        WebView view = member.webView;
        // The weixin: link is claimed (true) and handed to an ACTION_VIEW intent carrying the same
        // URI.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business/?t=abc"));
        Intent app = shadowOf(member).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("weixin://dl/business/?t=abc", app.getDataString());
        // A page under the base URL is claimed too, but it is loaded in the same WebView.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, ApiClient.getBaseUrl() + "/member.php"));
        assertEquals(ApiClient.getBaseUrl() + "/member.php", web.getLastLoadedUrl());
    }
}
