/*
 * Each create call returns a new, separate VolumeControl instance.
 */
package app.volume;

public class VolumeControlFactory {
    public VolumeControl create() {
        return new VolumeControl();
    }
}
