package anim;

/** Told when an animation sequence has run to its end. */
public interface OnFinishCallback {
    void onFinish();
}
