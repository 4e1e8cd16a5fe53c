/*
 * Plays a success tone and a warning tone through one SoundPool on the music stream, scaled by
 * that stream's current volume. The constructor loads both samples and, once both report loaded,
 * starts a silent looping play of the success sample. Callers ask for a sound with a delay;
 * playSound cancels whatever sound is still pending on the Handler, then runs the chosen Runnable
 * at once or posts it. The owning Activity must forward onResume, onPause and onDestroy, and after
 * onDestroy every play path does nothing.
 */
package si.welvevio.time;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

public class WelvevioSoundManager {

    /**
     * Bound to the activity's main looper, so delayed sounds run on the UI thread; a zero delay
     * instead runs on the caller's thread.
     */
    private final Handler _handler;
    private final AudioManager _audioManager;
    private SoundPool _soundPool;
    private int _successSoundId;
    private int _warningSoundId;
    /**
     * Counts load completions from the listener whatever their status; reaching 2 starts the
     * silent loop once.
     */
    private int loadCount = 0;

    public WelvevioSoundManager(Activity activity) {
        _handler = new Handler(activity.getMainLooper());
        // Lets the hardware volume keys change the music stream, the same stream whose level the
        // play Runnables read.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        _audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        _soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // The listener is attached before load() is called so no completion can arrive unobserved.
        _soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loadCount++;

                if (loadCount == 2) {
                    // once both sounds are loaded, loop the success sound silently
                    _soundPool.play(_successSoundId, 0, 0, 1, -1, 1.0f);
                }
            }
        });
        _successSoundId = _soundPool.load(activity, R.raw.success, 1);
        _warningSoundId = _soundPool.load(activity, R.raw.warning, 1);
    }

    public void onResume() {
        if (_soundPool != null) {
            _soundPool.autoResume();
        }
    }

    public void onPause() {
        if (_soundPool != null) {
            _soundPool.autoPause();
        }
    }

    public void onDestroy() {
        if (_soundPool != null) {
            _soundPool.release();
            // Clearing the field makes later play requests and any still-posted Runnable skip the
            // released pool.
            _soundPool = null;
        }
    }

    /**
     * Play success sound in specified time
     *
     * @param delay - in milliseconds
     */
    public void playSuccessSound(long delay) {
        if (_soundPool != null) {
            playSound(playSuccessSoundRunnable, delay);
        }
    }

    /**
     * Play warning sound in specified time
     *
     * @param delay - in milliseconds
     */
    public void playWarningSound(long delay) {
        if (_soundPool != null) {
            playSound(playWarningSoundRunnable, delay);
        }
    }

    private Runnable playSuccessSoundRunnable = new Runnable() {
        @Override
        public void run() {
            float curVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // This is the current level as a fraction of the maximum, for example 7 of 15 gives
            // about 0.47. The float locals keep it from being integer division.
            float volume = curVolume / maxVolume;

            // Checked at run time because a posted Runnable can fire after onDestroy has released
            // the pool.
            if (_soundPool != null) {
                _soundPool.play(_successSoundId, volume, volume, 1, 0, 1f);
            }
        }
    };

    private Runnable playWarningSoundRunnable = new Runnable() {
        @Override
        public void run() {
            float curVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            float volume = curVolume / maxVolume;

            if (_soundPool != null) {
                _soundPool.play(_warningSoundId, volume, volume, 1, 0, 1f);
            }
        }
    };

    private void playSound(Runnable soundRunnable, long delay) {
        // Both Runnables are removed so only the latest request stays queued; a success at 2000 ms
        // followed by a warning at 500 ms leaves only the warning.
        _handler.removeCallbacks(playSuccessSoundRunnable);
        _handler.removeCallbacks(playWarningSoundRunnable);

        if (delay == 0) {
            soundRunnable.run();
        } else {
            _handler.postDelayed(soundRunnable, delay);
        }
    }
}
