/*
 * Tracks the music-stream volume and reports a calculated value to a listener whenever it differs
 * from the last reported one. register reads and reports the current volume before subscribing, so
 * the listener gets an initial value right away. After that, onChange re-reads the stream on each
 * settings notification and drops repeats by comparing against lastVolume. Notifications keep
 * arriving until unregister is called.
 */
package audio.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * An observer, which will receive notifications upon volume state change.
 */
public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final VolumeCalculator volumeCalculator;
    private final VolumeListener volumeListener;

    private float lastVolume;

    public VolumeObserver(Handler handler, Context context, VolumeCalculator volumeCalculator, VolumeListener volumeListener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeCalculator = volumeCalculator;
        this.volumeListener = volumeListener;
    }

    private boolean isVolumeChanged(float newVolume) {
        // This is an exact float comparison. Repeats are suppressed only if the calculator returns
        // the identical float for the same inputs.
        return newVolume != lastVolume;
    }

    private float readCurrentVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The raw level and the stream maximum are both passed in, so the calculator decides the
        // scale of the reported value.
        return volumeCalculator.calculate(currentVolume, maxVolume);
    }

    private void notifyVolumeChanged() {
        volumeListener.onVolumeChanged(lastVolume);
    }

    /**
     * Registers content observer to receive system audio volume changes.
     */
    public void register() {
        this.lastVolume = readCurrentVolume();
        notifyVolumeChanged();
        // Descendant notifications are enabled for the whole System settings URI, so unrelated
        // setting changes also reach onChange and are filtered out there.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    /**
     * Unregisters content observer.
     */
    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float currentVolume = readCurrentVolume();
        // A settings change that leaves the volume unchanged yields the same value and is ignored
        // here.
        if (isVolumeChanged(currentVolume)) {
            lastVolume = currentVolume;
            notifyVolumeChanged();
        }
    }
}
