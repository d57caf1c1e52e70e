/*
 * Opens another screen from MainActivity when a navigation view is tapped. Mode 0 opens
 * CategoryActivity, mode 1 opens SearchActivity with the extra type set to "movie", and any other
 * mode opens MineActivity. No flags are set and the main activity is not finished, so it stays on
 * the back stack.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peltarel.app.CategoryActivity;
import com.peltarel.app.MainActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.SearchActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public NavigationClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Context ctx = activity;
        switch (mode) {
            case 0:
                ctx.startActivity(new Intent(ctx, CategoryActivity.class));
                break;
            case 1:
                ctx.startActivity((new Intent(ctx, SearchActivity.class)).putExtra("type", "movie"));
                break;
            default:
                ctx.startActivity((new Intent(ctx, MineActivity.class)));
        }
    }
}
