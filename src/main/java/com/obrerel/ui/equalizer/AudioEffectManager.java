/*
 * Owns one Equalizer, one BassBoost and one Virtualizer for the bound MediaPlayer's audio session
 * and keeps them in step with saved preferences. A player arrives through onPlayerAttached, which
 * stores its session id and drops the old effects. The getters then rebuild each effect on that id
 * when first asked, fall back to session 0 if construction throws, and apply the saved preset or
 * strength. setEqualizerEnabled switches the whole chain on or off, and setVolume saves and
 * applies channel volume. When a call on an effect throws, the effect is released and rebuilt at
 * most once before the call gives up.
 */
package com.obrerel.ui.equalizer;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;

import com.obrerel.model.MusicStyleInfo;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.util.AppUtils3;
import com.google.gson.Gson;
import com.iab.omid.library.transsnet.adsession.media.MediaEvents;
import com.jeremyliao.liveeventbus.LiveEventBus;

import prefs.PreferenceUtils;

import io.reactivex.Observable;

import app.ads.ui.VastNativeAd;

import app.ads.AudioAdManager;

import app.rx.Schedulers;

public class AudioEffectManager {

    /**
     * The session the effects attach to. It is 0 until bindPlayer copies the player's id, so
     * effects built before that use session 0.
     */
    private int audioSessionId;
    private Equalizer equalizer = null;
    private Virtualizer virtualizer = null;
    private BassBoost bassBoost = null;

    /**
     * Full volume on both channels. It is written back as the saved left and right volume when
     * effects are switched off.
     */
    public static float defaultVolume = 1.0F;

    /**
     * Retry flags, one per effect. At 0 the next failure releases and rebuilds the effect once; at
     * 1 the last attempt already failed, so no further retry happens. A success sets the flag back
     * to 0.
     */
    private int bassBoostFailures = 0;
    private int effectFailures = 0;
    private int equalizerFailures = 0;

    private MediaPlayer mediaPlayer;
    /**
     * When true, volume changes are also reported to the current audio ad's media events.
     */
    private boolean trackingEnabled;

    /**
     * Holder idiom: the instance is built on the first call to getInstance, and class
     * initialization runs that creation only once.
     */
    private static final class InstanceHolder {
        private static final AudioEffectManager INSTANCE = new AudioEffectManager();
    }

    public static AudioEffectManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AudioEffectManager() {
        audioSessionId = 0;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    /**
     * Built on first use, then enabled and given the saved bass strength, so callers get a live
     * effect until it is released.
     */
    public BassBoost getBassBoost() {
        if (null == bassBoost) {
            try {
                // Uses priority 0 on the bound session; if the platform rejects that, session 0 is
                // used instead.
                bassBoost = new BassBoost(0, audioSessionId);
            } catch (Exception e) {
                bassBoost = new BassBoost(0, 0);
            }

            bassBoost.setEnabled(true);
            applyBassBoostStrength();
        }
        return bassBoost;
    }

    public Equalizer getEqualizer() {
        if (null == equalizer) {
            try {
                equalizer = new Equalizer(0, audioSessionId);
            } catch (Exception e) {
                equalizer = new Equalizer(0, 0);
            }
            // 启用均衡控制效果
            equalizer.setEnabled(true);

            // The saved preset is pushed only while "eq_is_open" is saved as true; otherwise the
            // bands keep their defaults.
            if (PreferenceUtils.getBoolean("eq_is_open", false)) {
                applySelectedStyle();
            }
        }
        return equalizer;
    }

    public Virtualizer getVirtualizer() {
        if (null == virtualizer) {
            try {
                virtualizer = new Virtualizer(0, audioSessionId);
            } catch (Exception e) {
                virtualizer = new Virtualizer(0, 0);
            }
            virtualizer.setEnabled(true);

            if (PreferenceUtils.getBoolean("eq_is_open", false)) {
                applyVirtualizerStrength();
            }
        }
        return virtualizer;
    }

    public void onPlayerAttached(MediaPlayer mediaPlayer, boolean trackingEnabled) {
        // Nothing is bound or changed when AppUtils3.isAndroidBuild() returns true.
        if (AppUtils3.isAndroidBuild()) return;

        // Binding first sets the new session id, and releasing the old effects makes the getters
        // rebuild them on that id.
        bindPlayer(mediaPlayer, trackingEnabled);
        releaseEqualizer();
        releaseBassBoost();
        releaseVirtualizer();

        this.setEqualizerEnabled(PreferenceUtils.getBoolean("eq_is_open", false));

        // Listeners on the "visualizer" bus channel are told that a new player is in place.
        LiveEventBus.get("visualizer").post("visualizer");
    }

    public void setEqualizerEnabled(boolean enable) {
        if (AppUtils3.isAndroidBuild()) return;

        // Clearing the flags gives each effect one fresh retry after every toggle.
        bassBoostFailures = 0;
        effectFailures = 0;
        equalizerFailures = 0;

        if (enable) {
            this.equalizer = getEqualizer();
            this.bassBoost = getBassBoost();
            this.virtualizer = getVirtualizer();

            // The getters apply the saved preset only when "eq_is_open" is saved as true. The
            // explicit calls here also cover an enable that arrives before that flag is saved.
            restoreVolume();
            applySelectedStyle();
            applyBassBoostStrength();
            applyVirtualizerStrength();
        } else {
            releaseEqualizer();
            releaseBassBoost();
            releaseVirtualizer();

            if (mediaPlayer != null) {
                // Switching effects off resets the saved volumes to defaultVolume, so a later
                // restore starts from full volume.
                PreferenceUtils.putFloat("left_volume", defaultVolume);
                PreferenceUtils.putFloat("right_volume", defaultVolume);

                // The player volume change runs on the io scheduler, and applyPlayerVolume
                // swallows any error it throws.
                Observable.just("").observeOn(Schedulers.io()).doOnNext(str -> applyPlayerVolume(str)).subscribe();
            }
        }
    }

    private void applyPlayerVolume(String str) throws Exception {
        try {
            mediaPlayer.setVolume(defaultVolume, defaultVolume);
        } catch (Exception e) {
        }
    }

    public void releaseBassBoost() {
        if (null != bassBoost) {
            bassBoost.release();
            bassBoost = null;
        }
    }

    public void releaseEqualizer() {
        if (null != equalizer) {
            equalizer.release();
            equalizer = null;
        }
    }

    public void releaseVirtualizer() {
        if (null != virtualizer) {
            virtualizer.release();
            virtualizer = null;
        }
    }

    /**
     * Reads the preset saved as JSON under "selected_music_style" and sets one band per value. For
     * example, {300, 0, 0, 0, 300} puts bands 0 and 4 at 300 millibels and the three middle bands
     * at 0. When nothing parses to a style, the bands are left as they are.
     */
    public void applySelectedStyle() {
        String jsonSelectedStr = CacheFiles.readInternalJson("selected_music_style");
        MusicStyleInfo selectedMusicStyle = new Gson().fromJson(jsonSelectedStr, MusicStyleInfo.class);
        if (selectedMusicStyle != null) {
            int[] values = selectedMusicStyle.getMusicStyleValues();
            for (short i = 0; i < values.length; i++) {
                try {
                    equalizer.setBandLevel(i, (short) values[i]);
                    equalizerFailures = 0;
                } catch (Exception e) {
                    // On the first failure the equalizer is rebuilt through getEqualizer, which
                    // reapplies the style itself when "eq_is_open" is set. The loop then continues
                    // on whatever equalizer the field now holds.
                    this.releaseEqualizer();
                    if (equalizerFailures == 0) {
                        equalizerFailures = 1;
                        this.getEqualizer();
                    }
                    equalizerFailures = 1;
                }
            }
        }
    }

    /**
     * Uses the same single retry: the recursive call rebuilds the equalizer through getEqualizer
     * and tries the same band again.
     */
    public void setBandLevel(short index, short lev) {
        this.equalizer = getEqualizer();
        try {
            equalizer.setBandLevel(index, lev);
            equalizerFailures = 0;
        } catch (Exception e) {
            this.releaseEqualizer();
            if (equalizerFailures == 0) {
                equalizerFailures = 1;
                this.setBandLevel(index, lev);
            }

            equalizerFailures = 1;
        }
    }

    /**
     * The strength is cast to short, and it is saved under "bassboost_strength" only after the
     * effect accepts it, so a rejected value is not persisted.
     */
    public void setBassBoostStrength(int strength) {
        this.bassBoost = getBassBoost();
        try {
            bassBoost.setStrength((short) strength);

            PreferenceUtils.putInt("bassboost_strength", strength);

            bassBoostFailures = 0;
        } catch (Exception e) {
            this.releaseBassBoost();
            if (bassBoostFailures == 0) {
                bassBoostFailures = 1;
                this.setBassBoostStrength(strength);
            }

            bassBoostFailures = 1;
        }
    }

    /**
     * Expects a non-null player. It does not release the existing effects, so a change of session
     * goes through onPlayerAttached.
     */
    public void bindPlayer(MediaPlayer mediaPlayer, boolean trackingEnabled) {
        this.mediaPlayer = mediaPlayer;
        this.audioSessionId = mediaPlayer.getAudioSessionId();
        this.trackingEnabled = trackingEnabled;
    }

    public void setVirtualizerStrength(int strength) {
        this.virtualizer = getVirtualizer();

        try {
            this.virtualizer.setStrength((short) strength);

            PreferenceUtils.putInt("effect_strength", strength);

            effectFailures = 0;
        } catch (Exception e) {
            this.releaseVirtualizer();
            if (effectFailures == 0) {
                effectFailures = 1;
                this.setVirtualizerStrength(strength);
            }

            effectFailures = 1;
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (AppUtils3.isAndroidBuild()) return;
        // Volumes are saved before anything else, so they persist even when no player is bound or
        // the calls below throw.
        PreferenceUtils.putFloat("left_volume", leftVolume);
        PreferenceUtils.putFloat("right_volume", rightVolume);
        if (mediaPlayer != null) {
            try {
                // On API 26 and above, all three effects are released and rebuilt on the current
                // session before the volume changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.releaseEqualizer();
                    this.releaseBassBoost();
                    this.releaseVirtualizer();

                    this.equalizer = getEqualizer();
                    this.bassBoost = getBassBoost();
                    this.virtualizer = getVirtualizer();
                }
                mediaPlayer.setVolume(leftVolume, rightVolume);
                // The ad receives the louder channel. For example, left 0.3 and right 0.8 report
                // 0.8.
                updateAdVolume(leftVolume,rightVolume);
            } catch (Exception e) {
                // The bound player stays; the saved volumes are applied on the next restore.
            }

        }
    }

    private void applyBassBoostStrength() {
        // -1 marks a strength that was never saved; any saved value from 0 up is applied.
        int strength = PreferenceUtils.getInt("bassboost_strength", -1);
        if (strength > -1) {
            try {
                bassBoost.setStrength((short) strength);
                bassBoostFailures = 0;
            } catch (Exception e) {
                this.releaseBassBoost();
                if (bassBoostFailures == 0) {
                    bassBoostFailures = 1;
                    this.getBassBoost();
                }

                bassBoostFailures = 1;
            }
        }
    }

    private void applyVirtualizerStrength() {
        // The same rule applies to the virtualizer strength saved under "effect_strength".
        int strength = PreferenceUtils.getInt("effect_strength", -1);
        if (strength > -1) {
            try {
                virtualizer.setStrength((short) strength);

                effectFailures = 0;
            } catch (Exception e) {
                this.releaseVirtualizer();
                if (effectFailures == 0) {
                    effectFailures = 1;
                    this.getVirtualizer();
                }

                effectFailures = 1;
            }
        }

    }

    private void restoreVolume() {
        // A channel with no saved value falls back to defaultVolume.
        float leftVolume = PreferenceUtils.getFloat("left_volume", defaultVolume);
        float rightVolume = PreferenceUtils.getFloat("right_volume", defaultVolume);

        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(leftVolume, rightVolume);
            } catch (Exception e) {
            }

        }
    }

    private void updateAdVolume(float leftVolume, float rightVolume) {
        // Skips ad reporting unless bindPlayer enabled tracking and an ad view with media events
        // exists.
        if (!trackingEnabled) return;
        VastNativeAd vastNativeAd = AudioAdManager.getInstance().getCurrentAdView();
        if (vastNativeAd != null) {
            MediaEvents adMediaEvent = vastNativeAd.getMediaEvents();
            if (adMediaEvent != null) adMediaEvent.volumeChange(Math.max(leftVolume, rightVolume));
        }
    }
}
