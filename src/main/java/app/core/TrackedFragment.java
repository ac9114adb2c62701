/*
 * Adds an Rx disposable container and a lazily created TrackPointHelper session to
 * VisibilityFragment. The onVisible and onInvisible hooks are passed on to the session through
 * setTrackActive, and onInvisible also calls setTrackPaused(false). These calls do nothing until
 * getTrackSession has created the session. The container lives from onCreate to onDestroy, which
 * also releases the session.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import app.manager.ActivityStack;
import com.obrerel.util.trackpoint.TrackPointHelper;

/**
 * TrackedFragment - Fragment with analytics tracking capabilities
 */
public class TrackedFragment extends VisibilityFragment implements View.OnLongClickListener {
    /**
     * Created in onCreate when absent and disposed in onDestroy. In RxJava, a disposed
     * CompositeDisposable disposes anything added to it afterwards straight away.
     */
    public io.reactivex.disposables.CompositeDisposable disposables;  // RxJava subscription disposables

    private TrackPointHelper trackSession = null;    // Analytics session helper

    boolean pendingFlag = false;
    int position = -1;

    @Override
    public void onInvisible() {
        super.onInvisible();

        // Fragment hidden relative to outside
        setTrackActive(true);
        setTrackPaused(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }

        // Release tracking resources
        releaseTrack();
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on any view using this fragment as its listener finishes every activity
        // except the main one. Returning false leaves the event unconsumed.
        ActivityStack.getInstance().finishAllExceptMain();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeTrack();
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Fragment visible relative to outside
        setTrackActive(false);
    }

    public int getPosition() {
        return position;
    }

    public TrackPointHelper getTrackSession() {
        // Created on first request. releaseTrack clears and nulls it, so a later call starts a
        // new, empty session.
        if (null == trackSession) {
            trackSession = new TrackPointHelper();
        }
        return trackSession;
    }

    public void onPageShow() {
    }

    public void onResumeTrack() {
    }

    public void onPageLeave() {
    }

    public void releaseTrack() {
        if (trackSession != null) {
            trackSession.clearTrackPoint();
            trackSession = null;
        }
    }

    public void setTrackPaused(boolean paused) {
        if (null != trackSession) {
            trackSession.resetTrackView(paused);
        }
    }

    public void onTrackReady() {
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setTrackActive(boolean active) {
        if (null != trackSession) {
            trackSession.checkVisibility(active);
        }
    }


}
