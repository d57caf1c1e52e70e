package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.AccountActivity;
import com.peltarel.app.CategoryActivity;
import com.peltarel.app.InviteActivity;
import com.peltarel.app.NovelActivity;
import com.peltarel.app.PayWebActivity;
import com.peltarel.app.SearchActivity;
import com.peltarel.app.ShortDramaActivity;

import keyboard.content.ActionHandler;

import org.json.JSONObject;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public ActionClickListener3(Object target, int mode) { this.mode = mode; this.target = target; }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                AccountActivity self = (AccountActivity) target;
                
                LinearLayout layout = new LinearLayout(self);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(UiHelper.dp(20), UiHelper.dp(10), UiHelper.dp(20), 0);
                TextView input = new EditText(self);
                input.setHint(UiHelper.translate("账号"));
                input.setTextColor(UiHelper.getPrimaryTextColor());
                input.setHintTextColor(UiHelper.getMutedColor());
                layout.addView(input);
                TextView input2 = new EditText(self);
                input2.setHint(UiHelper.translate("密码"));
                input2.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD | android.text.InputType.TYPE_CLASS_TEXT);
                input2.setTextColor(UiHelper.getPrimaryTextColor());
                input2.setHintTextColor(UiHelper.getMutedColor());
                layout.addView(input2);
                f.g dialog = new f.g(self, 2131820849)
                    .setTitle(UiHelper.translate("➕ 添加账号"))
                    .setView(layout);
                dialog.b(UiHelper.translate("保存"), new AccountDialogListener(self, input, input2, 1));
                dialog.a(UiHelper.translate("取消"), null);
                dialog.c();
                return;
            }
            case 1: {
                CategoryActivity self = (CategoryActivity) target;
                
    
                self.startActivity(new Intent(self, SearchActivity.class).putExtra("type", "movie"));
    
    
                return;
            }
            case 2: {
                InviteActivity self = (InviteActivity) target;
                
    
                try {
                    ClipboardManager cm = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("invite", self.inviteCode));
                    UiHelper.showToast(UiHelper.translate("已复制：") + self.inviteCode);
                }    catch (Exception ignored) {}
    
                
                return;
            }
            case 3: {
                NovelActivity self = (NovelActivity) target;
                
    
                self.startActivity(new Intent(self, SearchActivity.class).putExtra("type", "novel"));
    
    
                return;
            }
            case 4: {
                PayWebActivity self = (PayWebActivity) target;
                
    
                if (!self.finished && !self.orderNo.isEmpty()) {
                    JSONObject q = new JSONObject();
                    try { q.put("order_no", self.orderNo); } catch (Exception ignored) {}
                    ApiClient.getAsync("pay_status", q, true,
                        new ActionHandler(self, 6));
                }
    
                return;
            }
            case 5: {
                ShortDramaActivity self = (ShortDramaActivity) target;
                
    
                self.startActivity(new Intent(self, SearchActivity.class).putExtra("type", "short"));
    
    
                return;
            }
            case 6: {
                ((Activity) target).finish();
                return;
            }
            case 7: {
                ((Dialog) target).dismiss();
                return;
            }
            case 8: {
                W0.s_2.a((W0.s_2) target);
                return;
            }
            case 9: {
                W0.s_2 dialog = ((W0.h_2) target).f;
                
                if (dialog.q0 != null && ((Q.g) dialog.q0).b(29)) {
                    
                    k0.j_2 params = ((X.B_2) dialog.q0).I();
                    Q.V_2 player = dialog.q0;
                    k0.i_2 builder = new k0.i_2(params);
                    builder.a(1);
                    builder.g(1);
                    k0.j_2 newParams = new k0.j_2(builder);
                    ((X.B_2) player).W(newParams);
                    String string = dialog.getResources().getString(2131755080);
                    dialog.o.d[1] = string;
                    dialog.t.dismiss();
                    
                }
                
                return;
            }
            case 10: {
                W0.m_2 self = (W0.m_2) target;
                int menuPlacement = -1;
                if (self.s != null) {
                    RecyclerView recycler = self.r;
                    if (recycler != null) {
                        Y0.A_2 adapter = recycler.getAdapter();
                        if (adapter != null) {
                            int itemIndex = self.r.F(self);
                            if (itemIndex != -1 && self.s == adapter) {
                                menuPlacement = itemIndex;
                            }
                        }
                    }
                }
                W0.s_2 self2 = self.x;
                View anchor = self2.I;
                if (menuPlacement == 0) { anchor.getClass(); self2.e(self2.p, anchor); }
                else if (menuPlacement == 1) { anchor.getClass(); self2.e(self2.r, anchor); }
                else self2.t.dismiss();
    
                return;
            }
            case 11: {
                W0.s_2 dialog = ((W0.h_2) target).f;
                
                if (dialog.q0 != null && ((Q.g) dialog.q0).b(29)) {
                    
                    k0.j_2 params = ((X.B_2) dialog.q0).I();
                    Q.V_2 player = dialog.q0;
                    k0.i_2 builder = new k0.i_2(params);
                    builder.a(3);
                    builder.v = -3;
                    k0.j_2 newParams = new k0.j_2(builder);
                    ((X.B_2) player).W(newParams);
                    dialog.t.dismiss();
                    
                }
                
                return;
            }
            default: {
                W0.x_2.a((W0.x_2) target, view);
                return;
            }
        }
    }
}
