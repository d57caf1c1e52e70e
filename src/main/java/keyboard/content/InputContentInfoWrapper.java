/*
 * Adapts the platform InputContentInfo to ContentInfo. Each call is forwarded to the held
 * instance, and getRawInfo returns that instance itself.
 */
package keyboard.content;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements ContentInfo {
    public final InputContentInfo info;

    /**
     * The argument must be an InputContentInfo; anything else fails with a ClassCastException.
     */
    public InputContentInfoWrapper(Object info) {
        this.info = (InputContentInfo) info;
    }

    @Override
    public Uri getContentUri() {
        return this.info.getContentUri();
    }

    @Override
    public ClipDescription getDescription() {
        return this.info.getDescription();
    }

    @Override
    public Uri getLinkUri() {
        return this.info.getLinkUri();
    }

    @Override
    public Object getRawInfo() {
        return this.info;
    }

    @Override
    public void requestPermission() {
        this.info.requestPermission();
    }

    /**
     * Builds a new platform object from the three parts.
     */
    public InputContentInfoWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.info = new InputContentInfo(contentUri, description, linkUri);
    }
}
