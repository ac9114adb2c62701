/*
 * Each create call builds a new VolumeObserver, passing the handler, context, calculator and
 * listener in that order.
 */
package app.volume;

import android.content.Context;
import android.os.Handler;

import audio.volume.VolumeCalculator;
import audio.volume.VolumeListener;
import audio.volume.VolumeObserver;

public class VolumeObserverFactory {
    public VolumeObserver create(Handler handler, Context context, VolumeCalculator calculator, VolumeListener listener) {
        return new VolumeObserver(handler, context, calculator, listener);
    }
}
