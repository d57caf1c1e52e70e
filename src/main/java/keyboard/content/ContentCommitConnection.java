package keyboard.content;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

/**
 * Sends committed content to the handler first, and to the wrapped connection only when the
 * handler declines it.
 */
public final class ContentCommitConnection extends InputConnectionWrapper {
    public final ActionHandler handler;

    public ContentCommitConnection(InputConnection inputConnection, ActionHandler contentCallback) {
        super(inputConnection, false);
        handler = contentCallback;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        boolean handled;
        A.e_2 contentWrapper;
        // The platform object is wrapped only when it is present and on API 25 or later.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
            contentWrapper = new A.e_2(new InputContentInfoWrapper(inputContentInfo), 3);
        } else {
            contentWrapper = null;
        }
        handled = handler.insertContent(contentWrapper, flags, bundle);
        if (handled) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
