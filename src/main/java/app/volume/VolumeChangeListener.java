package app.volume;

import audio.volume.VolumeListener;

/**
 * A VolumeListener for the ad session manager, which forwards the volume to open ad sessions.
 */
public interface VolumeChangeListener extends VolumeListener {
}
