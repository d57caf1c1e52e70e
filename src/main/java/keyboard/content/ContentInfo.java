/*
 * Exposes inserted content's URI, description, link and raw object, and requests permission.
 */
package keyboard.content;

import android.content.ClipDescription;
import android.net.Uri;

public interface ContentInfo {
    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    Object getRawInfo();

    void requestPermission();
}
