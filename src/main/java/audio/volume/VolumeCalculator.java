package audio.volume;

/**
 * Turns the music stream's volume step and its maximum into the value VolumeObserver reports.
 */
public interface VolumeCalculator {
    float calculate(int currentVolume, int maxVolume);
}
