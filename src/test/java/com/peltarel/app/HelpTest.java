/*
 * Drives the help screen through Robolectric. Each test builds HelpActivity, waits for the contact
 * card to fill in, then clicks rows and checks the clipboard, toasts, started intents and the FAQ
 * item's visibility. openWithContacts and clip are shared by the contact tests. Every lookup is by
 * child index under a.container, so changing the order of the card's or FAQ item's children breaks
 * these tests.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The help page — contact rows from `contact`, the QQ dialog, the WeChat copy, the FAQ. */
public class HelpTest extends AppTest {

    /**
     * The contact card is child 0 of the container and is filled after setup. Waiting for four
     * children means the rows are in place. The tests use index 1 for the hours text, 2 for the QQ
     * row and 3 for the WeChat row.
     */
    static HelpActivity openWithContacts() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        LinearLayout card = (LinearLayout) a.container.getChildAt(0);
        waitUntil(() -> card.getChildCount() == 4);
        return a;
    }

    static String clip(HelpActivity a) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads item 0 of the primary clip, so call this only after a copy action has put a clip
        // there.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void contactRowsAndWeChatCopy() {
        HelpActivity a = openWithContacts();
        LinearLayout card = (LinearLayout) a.container.getChildAt(0);
        assertEquals("工作时间 10:00-22:00，留言必回。", ((TextView) card.getChildAt(1)).getText().toString());
        // Clicking the WeChat row copies its id and confirms with a toast that repeats the copied
        // text.
        card.getChildAt(3).performClick();
        assertEquals("esel_kefu", clip(a));
        assertEquals("微信 已复制：esel_kefu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqDialogOpensQqOrCopies() {
        HelpActivity a = openWithContacts();
        ((LinearLayout) a.container.getChildAt(0)).getChildAt(2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens QQ and the neutral button copies the number; the dialog is
        // opened again between the two because each click dismisses it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work goes through the main looper, so idling it lets the VIEW intent be
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent qq = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1&src_type=web", qq.getDataString());

        ((LinearLayout) a.container.getChildAt(0)).getChildAt(2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("800012345", clip(a));
    }

    @Test
    public void faqItemExpandsAndCollapses() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The FAQ item is container child 2. Its child 0 is a header row whose child 1 shows the
        // plus or minus sign, and child 1 is the answer body.
        LinearLayout faq = (LinearLayout) a.container.getChildAt(2);
        TextView sign = (TextView) ((LinearLayout) faq.getChildAt(0)).getChildAt(1);
        faq.performClick();
        assertEquals(View.VISIBLE, faq.getChildAt(1).getVisibility());
        assertEquals("－", sign.getText().toString());
        // A second click toggles back: the body goes to GONE and the sign returns to plus.
        faq.performClick();
        assertEquals(View.GONE, faq.getChildAt(1).getVisibility());
        assertEquals("＋", sign.getText().toString());
    }
}
