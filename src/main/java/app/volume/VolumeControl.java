package app.volume;

import audio.volume.VolumeCalculator;

/**
 * Reports the music volume as a share of its maximum, from 0 to 1.
 */
public class VolumeControl implements VolumeCalculator {
    @Override
    public float calculate(int currentVolume, int maxVolume) {
        if (maxVolume <= 0) {
            return 0f;
        }
        return Math.min(1f, Math.max(0f, currentVolume / (float) maxVolume));
    }
}
