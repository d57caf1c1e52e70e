/*
 * Opens one agent screen from the held AgentActivity, with the target fixed by mode at
 * construction time. run builds a single Intent, with the activity as its context, and passes it
 * to startActivity; it does nothing else.
 */
package app.ui;

import android.content.Intent;

import com.peltarel.app.AgentActivity;
import com.peltarel.app.EarningsActivity;
import com.peltarel.app.InviteActivity;
import com.peltarel.app.SubmissionsActivity;
import com.peltarel.app.SubmitActivity;

/**
 * Opens an agent screen chosen by mode: 0 movie submission, 1 novel submission, 2 earnings, 3
 * invite, and any other value the submissions list. Both submission cases use SubmitActivity and
 * differ only in the "type" extra.
 */
public final class AgentNavigationTask implements Runnable {

    /**
     * Fixed for the life of the instance. Any value outside 0 to 3, negatives included, falls
     * through to the submissions list.
     */
    public final int mode;

    public final AgentActivity activity;

    public AgentNavigationTask(AgentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each case builds a new Intent with this activity as the context. Only cases 0 and 1
        // attach an extra.
        AgentActivity agentActivity = activity;
        Intent intent;
        switch (mode) {
            case 0:
                // The "type" extra is the only thing that separates this path from the novel path
                // below, since both target SubmitActivity.
                intent = new Intent(agentActivity, SubmitActivity.class).putExtra("type", "movie");
                agentActivity.startActivity(intent);
                break;
            case 1:
                intent = new Intent(agentActivity, SubmitActivity.class).putExtra("type", "novel");
                agentActivity.startActivity(intent);
                break;
            case 2:
                intent = new Intent(agentActivity, EarningsActivity.class);
                agentActivity.startActivity(intent);
                break;
            case 3:
                intent = new Intent(agentActivity, InviteActivity.class);
                agentActivity.startActivity(intent);
                break;
            default:
                intent = new Intent(agentActivity, SubmissionsActivity.class);
                agentActivity.startActivity(intent);
        }
    }
}
