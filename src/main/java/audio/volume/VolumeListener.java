package audio.volume;

/**
 * Receives the volume VolumeObserver computed, at registration and on every change.
 */
public interface VolumeListener {
    void onVolumeChanged(float volume);
}
