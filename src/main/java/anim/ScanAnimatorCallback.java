package anim;

import com.obrerel.ui.scan.ScanLocalMusicActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** End callback of the scan screen's rotating ring: hands the result on to the screen. */
public class ScanAnimatorCallback implements Function1<Boolean, Unit> {
    private final ScanLocalMusicActivity activity;
    private final OnFinishCallback finish;

    public ScanAnimatorCallback(ScanLocalMusicActivity activity, OnFinishCallback finish) {
        this.activity = activity;
        this.finish = finish;
    }

    @Override
    public Unit invoke(Boolean success) {
        return ScanLocalMusicActivity.handleRotateFinished(activity, finish, success);
    }
}
