// Stand-in for androidx.media's IMediaControllerCallback as the inlined state broadcast calls it.
package mediasession;

import android.os.IInterface;
import android.os.RemoteException;

public interface ControllerCallback extends IInterface {
    void onPlaybackStateChanged(SessionState state) throws RemoteException;
}
