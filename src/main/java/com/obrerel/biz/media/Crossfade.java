/*
 * Ramps a player's stereo volume down or up on an RxJava interval, and caches the crossfade on/off
 * flag and fade length. fadeOut and fadeIn read the fade length and the stored left and right
 * volumes from preferences when they subscribe. They hand their Disposable to the player through
 * setFadeDisposable and clear it once the ramp ends, fails or completes. fadeOutAndRestore runs
 * its own five-step ramp and is not registered with the player. The static getters load the cached
 * settings from preferences on first use, and setCrossfade replaces them so that load no longer
 * happens.
 */
package com.obrerel.biz.media;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.rx.Schedulers;
import com.obrerel.ui.equalizer.AudioEffectManager;
import prefs.PreferenceUtils;

import java.util.concurrent.TimeUnit;

public class Crossfade {

  /**
   * Cached settings read by isCrossfadeOpened and getCrossfadeProgress; initialized guards the
   * one-time load from preferences.
   */
  private static boolean crossfadeOpened;
  private static int crossfadeProgress;

  private static boolean initialized = false;

  /**
   * Each 200 ms tick subtracts 500 from remainingMs and scales both stored volumes by remainingMs
   * / totalMs. With the default 10000, the first tick sets 0.95 of each volume and the 20th tick
   * reaches 0, so the ramp lasts about 4 s.
   */
  public static void fadeOut(final PlaybackSession playbackSession,
      final ObrerelMediaPlayer player) {
    // Without a session nothing subscribes and no disposable is registered with the player.
    if (playbackSession == null) {
      return;
    }

    Observable<Long> observable = Observable.interval(200,
        TimeUnit.MILLISECONDS);
    // observeOn moves every setVolume call of this ramp onto the io scheduler.
    observable.observeOn(Schedulers.io())
        .subscribe(new Observer<Long>() {
          private Disposable disposable;
          private int totalMs;
          private int remainingMs;

          float leftVolume = 0;
          float rightVolume = 0;

          @Override
          public void onSubscribe(Disposable b) {
            disposable = b;
            player.setFadeDisposable(disposable);
            // Read once per ramp, so a preference change made mid-fade does not alter it.
            totalMs = PreferenceUtils
                .getInt("preferences_key_crossfade_progress", 10000);
            leftVolume = PreferenceUtils
                .getFloat("left_volume", AudioEffectManager.defaultVolume);
            rightVolume = PreferenceUtils
                .getFloat("right_volume", AudioEffectManager.defaultVolume);
            remainingMs = totalMs;
          }

          @Override
          public void onNext(Long aLong) {
            remainingMs -= 500;
            float leftV = remainingMs * leftVolume / totalMs;
            float rightV = remainingMs * rightVolume / totalMs;

            // An interval does not end by itself; disposing here stops the ticks after forcing
            // exact silence.
            if (remainingMs <= 0) {
              player.setVolume(playbackSession, 0, 0);
              disposable.dispose();
              player.setFadeDisposable(null);
            } else {
              player.setVolume(playbackSession, leftV, rightV);
            }
          }

          @Override
          public void onError(Throwable e) {
            e.getMessage();
            // On failure the stored volumes are put back rather than leaving the player at a
            // partial level.
            player.setVolume(playbackSession, leftVolume, rightVolume);
            disposable.dispose();
            player.setFadeDisposable(null);
          }

          @Override
          public void onComplete() {
            player.setVolume(playbackSession, leftVolume, rightVolume);
            disposable.dispose();
            player.setFadeDisposable(null);
          }
        });
  }

  /**
   * Mirror of fadeOut: remainingMs climbs from 0 by 500 per 200 ms tick. Before the first tick the
   * player keeps whatever volume it already had.
   */
  public static void fadeIn(final PlaybackSession playbackSession,
      final ObrerelMediaPlayer player) {
    Observable<Long> observable = Observable.interval(200,
        TimeUnit.MILLISECONDS);

    observable.observeOn(Schedulers.io())
        .subscribe(new Observer<Long>() {
          private Disposable disposable;
          private int totalMs;
          private int remainingMs;

          float leftVolume = 0;
          float rightVolume = 0;

          @Override
          public void onSubscribe(Disposable b) {
            disposable = b;
            player.setFadeDisposable(disposable);
            totalMs = PreferenceUtils
                .getInt("preferences_key_crossfade_progress", 10000);
            leftVolume = PreferenceUtils
                .getFloat("left_volume", AudioEffectManager.defaultVolume);
            rightVolume = PreferenceUtils
                .getFloat("right_volume", AudioEffectManager.defaultVolume);
            remainingMs = 0;
          }

          @Override
          public void onNext(Long aLong) {
            remainingMs += 500;
            float leftV = remainingMs * leftVolume / totalMs;
            float rightV = remainingMs * rightVolume / totalMs;
            // >= ends the ramp even when totalMs is not a multiple of 500. With 1200 the ticks
            // give 500, 1000, then 1500, which sets the full stored volumes and disposes.
            if (remainingMs >= totalMs) {
              player.setVolume(playbackSession, leftVolume, rightVolume);
              disposable.dispose();
              player.setFadeDisposable(null);
            } else {
              player.setVolume(playbackSession, leftV, rightV);
            }
          }

          @Override
          public void onError(Throwable e) {
            e.getMessage();
            player.setVolume(playbackSession, leftVolume, rightVolume);
            disposable.dispose();
            player.setFadeDisposable(null);
          }

          @Override
          public void onComplete() {
            player.setVolume(playbackSession, leftVolume, rightVolume);
            disposable.dispose();
            player.setFadeDisposable(null);
          }
        });
  }

  /**
   * Loads preferences lazily on the first call unless setCrossfade already filled the cache.
   */
  public static int getCrossfadeProgress() {
    if (!initialized) {
      loadSettings();
    }
    return crossfadeProgress;
  }

  /**
   * Runs on first use of either getter, unless setCrossfade came first. After that, only
   * setCrossfade changes the cached values.
   */
  private static void loadSettings() {
    // Defaults when unset: crossfade off, 10000 ms.
    crossfadeOpened = PreferenceUtils
        .getBoolean("preferences_key_crossfade_opened", false);
    crossfadeProgress = PreferenceUtils
        .getInt("preferences_key_crossfade_progress", 10000);
    initialized = true;
  }

  public static boolean isCrossfadeOpened() {
    if (!initialized) {
      loadSettings();
    }
    return crossfadeOpened;
  }

  // Lowers the volume in five steps, then restores the initial volume
  public static void fadeOutAndRestore(final PlaybackSession playbackSession,
      final ObrerelMediaPlayer player) {
    // stepCount goes from 1 to 5 on 400 ms ticks. The sixth tick finds 5 and calls onComplete,
    // which restores the stored volumes and disposes.
    Observable<Long> observable = Observable.interval(400,
        TimeUnit.MILLISECONDS);
    observable.observeOn(Schedulers.io())
        .subscribe(new Observer<Long>() {
          private Disposable disposable;

          float leftVolume = 0;
          float rightVolume = 0;
          int stepCount;

          @Override
          public void onSubscribe(Disposable b) {
            disposable = b;
            leftVolume = PreferenceUtils
                .getFloat("left_volume", AudioEffectManager.defaultVolume);
            rightVolume = PreferenceUtils
                .getFloat("right_volume", AudioEffectManager.defaultVolume);
          }

          @Override
          public void onNext(Long aLong) {
            if (stepCount == 5) {
              onComplete();
              return;
            }
            ++stepCount;
            // With a stored volume of 1.0 the five ticks set 0.8, 0.6, 0.4, 0.2 and 0.0.
            float leftV = leftVolume * (5 - stepCount) / 5;
            float rightV = rightVolume * (5 - stepCount) / 5;
            player.setVolume(playbackSession, leftV, rightV);
          }

          @Override
          public void onError(Throwable e) {
            e.getMessage();
            player.setVolume(playbackSession, leftVolume, rightVolume);
            disposable.dispose();
          }

          @Override
          public void onComplete() {
            new StringBuilder().append("onComplete, initLeftVolume=").append(leftVolume)
                .append(", initRightVolume = ").append(rightVolume);
            player.setVolume(playbackSession, leftVolume, rightVolume);
            disposable.dispose();
          }
        });
  }

  /**
   * Setting initialized here keeps a later getter call from replacing these values with preference
   * values.
   */
  public static void setCrossfade(boolean opened, int progress) {
    crossfadeOpened = opened;
    crossfadeProgress = progress;
    initialized = true;
  }
}
