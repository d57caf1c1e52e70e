// Stand-in for the inlined media3 AudioAttributes.Builder values (content type, usage).
package media;

import androidx.media3.common.AudioAttributes;

public final class RetryConfig {
    public final int contentType;
    public final int usage;

    public RetryConfig(int contentType, int usage) {
        this.contentType = contentType;
        this.usage = usage;
    }

    public AudioAttributes attributes() {
        return new AudioAttributes.Builder().setContentType(contentType).setUsage(usage).build();
    }
}
