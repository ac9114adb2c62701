/*
 * Runs on the fragment's handler to draw one captured waveform on its VisualizerView, and advances
 * the frame counter held by the capture listener.
 */
package app.equalizer;

class WaveFrameRunnable implements Runnable {
    final byte[] waveform;
    final WaveCaptureListener listener;

    WaveFrameRunnable(WaveCaptureListener listener, byte[] waveform) {
        this.listener = listener;
        this.waveform = waveform;
    }

    @Override
    public void run() {
        final EqualizerFragment fragment = listener.owner;
        // Only every other captured frame is drawn
        if (fragment.visible && (listener.captureCount % 2 == 0)) {
            fragment.visualizerView.setWaveform(waveform);
        }
        // The counter wraps from 101 back to 0, so the frames at counts 100 and 0 are both even
        // and are drawn back to back.
        if (++listener.captureCount > 100) {
            listener.captureCount = 0;
        }
    }
}
