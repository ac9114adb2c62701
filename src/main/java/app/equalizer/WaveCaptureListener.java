/*
 * Receives waveform captures from the fragment's Visualizer and posts each one to the fragment's
 * handler as a WaveFrameRunnable; FFT captures are ignored.
 */
package app.equalizer;

import android.media.audiofx.Visualizer;

class WaveCaptureListener implements Visualizer.OnDataCaptureListener {
    int captureCount;
    final EqualizerFragment owner;

    WaveCaptureListener(EqualizerFragment fragment) {
        this.owner = fragment;
        // Starting at 2 means the first frame passes the even-count check and is drawn.
        captureCount = 2;
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        for (int i = 0; i < waveform.length; ++i) {
        }
        owner.handler.post(new WaveFrameRunnable(this, waveform));
    }

}
