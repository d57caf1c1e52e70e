/*
 * Builds a content submission form in code, for either a movie or an audiobook, picked from the
 * "type" intent extra. onCreate adds a title bar and calls buildForm, which fills form_layout and
 * keeps the views it creates in public fields. Each clickable view gets a SubmitClickListener with
 * this activity and its own index. setPayMode restyles the three pay tabs and shows or hides the
 * coin price row. It dereferences views that only buildForm assigns, so buildForm must run first.
 */
package com.peltarel.app;

import app.ui.SubmitClickListener;
import app.ui.UiHelper;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

public class SubmitActivity extends AppCompatActivity {


    /**
     * "movie" selects the movie layout. buildForm and onCreate test only for "movie", so any other
     * value gets the audiobook layout and title.
     */
    public String contentType = "movie";
    public final String listenType = "listen";
    /**
     * Replaced on each buildForm call. authorField stays null until an audiobook form is built,
     * and yearField and regionField stay null until a movie form is built.
     */
    public EditText nameField, coverUrlField, authorField, introField, episodesField, coinPriceField, yearField, regionField;
    public TextView freeTab, vipTab, coinTab, movieTab, audioTab;
    /**
     * setPayMode compares this against "free", "vip" and "coin". Any other string leaves all three
     * tabs unselected and the price row hidden.
     */
    public String payMode = "free";
    public LinearLayout coinPriceLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        Intent intent = getIntent();
        String typeParam = intent.getStringExtra("type");
        // An empty extra counts as missing, so the "movie" default is kept.
        if (typeParam != null && !typeParam.isEmpty()) {
            contentType = typeParam;
        }

        LinearLayout titleBar = findViewById(R.id.title_bar);
        String title = UiHelper.translate("movie".equals(contentType) ? "🎬 投稿电影" : "📖 投稿有声书");
        titleBar.addView(UiHelper.createTitleBar(this, title));

        // buildForm runs after the title bar is added, so the form's views and fields exist before
        // any click listener can fire.
        buildForm();
    }

    /**
     * Existing children are removed first, so a repeated call replaces the form instead of
     * appending a second copy. The fields are reassigned on every call. authorField is only
     * assigned for non-movie types, yearField and regionField only for movies; otherwise each
     * keeps any earlier value.
     */
    public final void buildForm() {
        LinearLayout formLayout = findViewById(R.id.form_layout);
        formLayout.removeAllViews();

        // ===== 内容类型选择（顶部最上面）=====
        LinearLayout typeTabs = new LinearLayout(this);
        typeTabs.setOrientation(LinearLayout.HORIZONTAL);
        // -1 is MATCH_PARENT, so the row spans the full width and is 40dp tall.
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-1, UiHelper.dp(40));
        tlp.bottomMargin = UiHelper.dp(12); typeTabs.setLayoutParams(tlp);

        // Exactly one tab starts selected: the movie tab when contentType is "movie", the audio
        // tab otherwise.
        movieTab = createTypeTab(UiHelper.translate("🎬 电影"), "movie".equals(contentType));
        audioTab = createTypeTab(UiHelper.translate("📖 有声书"), !"movie".equals(contentType));
        // The index tells the shared listener class which view was tapped: 0 movie tab, 1 audio
        // tab, 2 free, 3 VIP, 4 coin, 5 submit.
        movieTab.setOnClickListener(new SubmitClickListener(this, 0));
        audioTab.setOnClickListener(new SubmitClickListener(this, 1));

        typeTabs.addView(movieTab);
        TextView typeGap = new TextView(this);
        // The tabs have weight 1 each and this gap 0.04, so the gap takes 0.04/2.04 ≈ 2% of the
        // row and each tab ≈ 49%.
        typeGap.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 0.04f));
        typeTabs.addView(typeGap);
        typeTabs.addView(audioTab);
        formLayout.addView(typeTabs);

        // 标题
        formLayout.addView(nameField = createInput(1, InputType.TYPE_CLASS_TEXT, UiHelper.translate("名称（必填）")));

        // 封面（URL 输入）
        formLayout.addView(coverUrlField = createInput(1, InputType.TYPE_CLASS_TEXT,
            UiHelper.translate("封面图片链接 https://...（必填）")));

        // 年份 + 地区 / 作者
        if ("movie".equals(contentType)) {
            formLayout.addView(createLabel(UiHelper.translate("年份  ·  地区（选填）")));
            LinearLayout yearRegionRow = new LinearLayout(this);
            yearRegionRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams yrLp = new LinearLayout.LayoutParams(-1, UiHelper.dp(44));
            yrLp.bottomMargin = UiHelper.dp(10); yearRegionRow.setLayoutParams(yrLp);
            // Year and region are kept in fields, so the submit handler sends them with the movie.
            yearField = createInput(1, InputType.TYPE_CLASS_TEXT, UiHelper.translate("年份"));
            // These params replace the ones createInput set, dropping its 10dp bottom margin; the
            // row's own margin supplies the spacing instead. Width 0 with weight 1 splits the row
            // evenly with regionField.
            yearField.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(44), 1f));
            TextView gap = new TextView(this); gap.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 0.04f));
            regionField = createInput(1, InputType.TYPE_CLASS_TEXT, UiHelper.translate("地区"));
            regionField.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(44), 1f));
            yearRegionRow.addView(yearField); yearRegionRow.addView(gap); yearRegionRow.addView(regionField);
            formLayout.addView(yearRegionRow);
        } else {
            formLayout.addView(authorField = createInput(1, InputType.TYPE_CLASS_TEXT, UiHelper.translate("原作者（选填）")));
        }

        // 简介（多行）
        formLayout.addView(introField = createInput(3, 0, UiHelper.translate("简介")));

        // 付费类型
        formLayout.addView(createLabel(UiHelper.translate("付费类型")));
        LinearLayout payRow = new LinearLayout(this);
        payRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(-1, UiHelper.dp(40));
        payLp.bottomMargin = UiHelper.dp(6); payRow.setLayoutParams(payLp);

        // Free is always drawn as selected on build and the price row starts hidden, so payMode
        // starts over as free too: the form sends the mode it shows.
        payMode = "free";
        freeTab = createPayOption(UiHelper.translate("🆓 免费"), true);
        vipTab = createPayOption("👑 VIP", false);
        coinTab = createPayOption(UiHelper.translate("🪙 金币"), false);
        freeTab.setOnClickListener(new SubmitClickListener(this, 2));
        vipTab.setOnClickListener(new SubmitClickListener(this, 3));
        coinTab.setOnClickListener(new SubmitClickListener(this, 4));
        payRow.addView(freeTab);
        // Three options of weight 1 plus two gaps of 0.04 make 3.08, so each option gets about
        // 32.5% of the row.
        TextView vipGap = new TextView(this); vipGap.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 0.04f));
        payRow.addView(vipGap);
        payRow.addView(vipTab);
        TextView coinGap = new TextView(this); coinGap.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 0.04f));
        payRow.addView(coinGap);
        payRow.addView(coinTab);
        formLayout.addView(payRow);

        // 金币价格输入
        coinPriceLayout = new LinearLayout(this);
        coinPriceLayout.setOrientation(LinearLayout.VERTICAL);
        // GONE rather than INVISIBLE, so the hidden row takes no space until setPayMode selects
        // "coin".
        coinPriceLayout.setVisibility(View.GONE);
        coinPriceLayout.addView(createLabel(UiHelper.translate("金币价格（多少金币可看一次）")));
        // "20" is only a hint here, so the field's text stays empty unless the user types a price.
        coinPriceField = createInput(1, InputType.TYPE_CLASS_NUMBER, "20");
        coinPriceLayout.addView(coinPriceField);
        formLayout.addView(coinPriceLayout);

        // 剧集/章节（必填）
        if ("movie".equals(contentType)) {
            formLayout.addView(createLabel(UiHelper.translate("播放地址（必填）：每行一个 m3u8/mp4 地址，系统自动生成集数")));
        } else {
            // listenType is the constant "listen", so audiobook forms get the audio address label.
            if ("listen".equals(listenType)) {
                formLayout.addView(createLabel(UiHelper.translate("音频地址（必填）：每行一个 m3u8/mp3 地址，系统自动生成章节")));
            } else {
                formLayout.addView(createLabel(UiHelper.translate("章节内容（必填）：章节之间空一行")));
            }
        }
        // 6 lines give 6*20+22 = 142dp. The hint shows one URL per line, matching the labels
        // above.
        formLayout.addView(episodesField = createInput(6, 0,
            "https://example.com/1.m3u8\nhttps://example.com/2.m3u8\n…"));

        // 提交按钮
        TextView submitBtn = new TextView(this);
        submitBtn.setText(UiHelper.translate("🚀 提交投稿"));
        submitBtn.setTextSize(14.5f);
        submitBtn.setTypeface(null, Typeface.BOLD);
        submitBtn.setBackgroundResource(R.drawable.bg_gold_button);
        submitBtn.setTextColor(0xFF0E1013);
        submitBtn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, UiHelper.dp(46));
        slp.topMargin = UiHelper.dp(8); slp.bottomMargin = UiHelper.dp(20);
        submitBtn.setLayoutParams(slp);
        // Index 5 marks the submit button for SubmitClickListener.
        submitBtn.setOnClickListener(new SubmitClickListener(this, 5));
        formLayout.addView(submitBtn);
    }

    /**
     * lines only sets the height, not a line limit: 1 or less gives 44dp, otherwise lines*20+22 dp
     * (for example 3 gives 82dp). inputType 0 means multi-line text. Top gravity keeps multi-line
     * text starting at the top.
     */
    public final EditText createInput(int lines, int inputType, String hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setTextColor(0xFF1A2233);
        input.setHintTextColor(0xFF8A94A6);
        input.setTextSize(13.5f);
        input.setBackgroundResource(R.drawable.bg_meta_chip);
        input.setInputType(inputType == 0 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType);
        input.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, UiHelper.dp(lines > 1 ? lines * 20 + 22 : 44));
        lp.bottomMargin = UiHelper.dp(10); input.setLayoutParams(lp);
        input.setPadding(UiHelper.dp(12), UiHelper.dp(8), UiHelper.dp(12), UiHelper.dp(8));
        return input;
    }

    /**
     * -2 is WRAP_CONTENT, so the label is only as wide as its text, with 4dp below it.
     */
    public final TextView createLabel(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(12);
        tv.setTextColor(0xFF8A94A6);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.bottomMargin = UiHelper.dp(4); tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * The selected look matches the other selected chips: gold background with dark text. Weight 1
     * shares the row width with the other options.
     */
    public final TextView createPayOption(String text, boolean selected) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(13);
        tv.setBackgroundResource(selected ? R.drawable.bg_gold_button : R.drawable.bg_meta_chip);
        tv.setTextColor(selected ? 0xFF0E1013 : 0xFF8A94A6);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(40), 1));
        return tv;
    }

    /**
     * Each tab is styled as selected only when mode matches its own string, so one call moves the
     * highlight. Colors here come from color resources instead of the literals used when the tabs
     * are built.
     */
    public final void setPayMode(String mode) {
        payMode = mode;
        freeTab.setBackgroundResource("free".equals(mode) ? R.drawable.bg_gold_button : R.drawable.bg_meta_chip);
        freeTab.setTextColor(ContextCompat.getColor(this,"free".equals(mode) ? R.color.slate_12 : R.color.slate_2));
        vipTab.setBackgroundResource("vip".equals(mode) ? R.drawable.bg_gold_button : R.drawable.bg_meta_chip);
        vipTab.setTextColor(ContextCompat.getColor(this,"vip".equals(mode) ? R.color.slate_12 : R.color.slate_2));
        coinTab.setBackgroundResource("coin".equals(mode) ? R.drawable.bg_gold_button : R.drawable.bg_meta_chip);
        coinTab.setTextColor(ContextCompat.getColor(this,"coin".equals(mode) ? R.color.slate_12 : R.color.slate_2));
        // Hiding the row does not clear coinPriceField, so a typed price stays in the field after
        // switching away from coin.
        coinPriceLayout.setVisibility("coin".equals(mode) ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as createPayOption but bold. Used for the movie and audiobook tabs.
     */
    public final TextView createTypeTab(String text, boolean selected) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER); tv.setTextSize(13); tv.setTypeface(null, Typeface.BOLD);
        tv.setBackgroundResource(selected ? R.drawable.bg_gold_button : R.drawable.bg_meta_chip);
        tv.setTextColor(selected ? 0xFF0E1013 : 0xFF8A94A6);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(40), 1));
        return tv;
    }

}
