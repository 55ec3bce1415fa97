/*
 * Plays the game's short sound effects through a SoundPool and one background track through a
 * MediaPlayer, using static state shared across the app. init reads the sound and music switches
 * from shared preferences, builds a pool and loads every resource in soundResIds, mapping each
 * resource ID to its pool sound ID. playSound looks up that ID, plays it and records the returned
 * stream ID under the resource. stopSound, pauseSound and resumeSound then act on all streams
 * recorded for that resource. Music is prepared by playRandomMusic and started by playMusic, and
 * setSoundsOn and setMusicOn persist the switches.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dralavia.crazymonsters.R;

import java.util.LinkedList;
import java.util.List;

public final class SoundManager {

    /**
     * Switches read from preferences in init and rewritten by the setters; volatile so a change
     * made on one thread is seen by callers on other threads.
     */
    private static volatile boolean soundsOn;
    private static volatile boolean musicOn;
    private static MediaPlayer musicPlayer;
    /**
     * True from playMusic until pauseMusic or stopMusic; the completion listener in
     * playRandomMusic reads it to decide whether to chain another track.
     */
    private static volatile boolean musicPlaying;
    private static final int[] soundResIds = {R.raw.spinner_tick, R.raw.spinner_reward, R.raw.map_door_opening,
            R.raw.map_walk, R.raw.map_stairs, R.raw.map_rocket, R.raw.map_parachute, R.raw.map_water, R.raw.jab,
            R.raw.monster_selected, R.raw.monster_movement, R.raw.explosion, R.raw.special_monster_appearance,
            R.raw.level_completed, R.raw.star_gained, R.raw.hv_explosion, R.raw.killer, R.raw.buy,
            R.raw.life_loosed, R.raw.stone_crackling, R.raw.stone_breaking, R.raw.ice_breaking, R.raw.sniper,
            R.raw.hummer, R.raw.paint, R.raw.death_line, R.raw.big_monster_hit, R.raw.big_monster_die, R.raw.bird};

    private static int[] musicResIds = new int[0];

    private static SoundPool soundPool;

    /**
     * Counts consecutive playSound calls that found no pool or no loaded sound; reaching 2
     * releases the pool.
     */
    private static int failCount = 0;
    /**
     * Guards init so the pool is built once; releaseSoundPool sets it back to false so the next
     * init rebuilds it.
     */
    private static volatile boolean loaded = false;

    /**
     * Maps a raw resource ID to the sound ID returned by SoundPool.load; get returns 0 for an
     * unknown key, which playSound treats as not loaded.
     */
    private static SparseIntArray soundIds = new SparseIntArray(soundResIds.length);
    /**
     * Stream IDs returned by each play, grouped by resource ID, so a resource played several times
     * can be stopped, paused or resumed as a group.
     */
    private static SparseArray<List<Integer>> streamIds = new SparseArray<>(soundResIds.length);

    public static boolean isSoundsOn() {
        return soundsOn;
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    public static void setSoundsOn(Context context, boolean soundsOn) {
        SoundManager.soundsOn = soundsOn;

        // apply writes asynchronously; the in-memory flag already holds the new value, so callers
        // need not wait for it.
        context.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE).edit().putBoolean("com.dralavia.crazymonsters.utils.Constants.IS_SOUNDS_ON_PREF_KEY", soundsOn).apply();
    }

    public static void autoPauseSounds() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    public static void setMusicOn(Context context, boolean musicOn) {
        SoundManager.musicOn = musicOn;

        context.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE).edit().putBoolean("com.dralavia.crazymonsters.utils.Constants.IS_MUSIC_ON_PREF_KEY", musicOn).apply();
    }

    /**
     * Only starts a player that already exists, so playRandomMusic must run first; nothing plays
     * while musicOn is false.
     */
    public static void playMusic() {
        if (musicOn) {
            if (musicPlayer != null) {
                musicPlayer.start();
                musicPlaying = true;
            }
        }
    }

    public static void pauseMusic() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }

        musicPlaying = false;
    }

    /**
     * release frees the player, so a later playMusic does nothing until playRandomMusic creates a
     * new one.
     */
    public static void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }

        musicPlaying = false;
    }

    public static void playRandomMusic(final Context context, final boolean loop) {
        if (musicResIds.length > 0) {
            stopMusic();

            // Math.random() lies in [0, 1), so with 4 tracks the product lies in [0, 4) and the
            // cast picks an index from 0 to 3.
            musicPlayer = MediaPlayer.create(context, musicResIds[(int) (Math.random() * musicResIds.length)]);

            // When a track ends, a new random track is created and started only if looping was
            // requested and music was not paused in the meantime.
            musicPlayer.setOnCompletionListener(mp -> {
                if (loop && musicPlaying) {
                    playRandomMusic(context, true);
                    playMusic();
                }
            });
        }
    }

    public static void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        failCount = 0;
        loaded = false;
    }

    public static void resumeSoundPool() {
        if (soundsOn && soundPool != null) {
            soundPool.autoResume();
        }
    }

    public static void init(Context context) {
        if (!loaded) {
            SharedPreferences prefs = context.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);
            soundsOn = prefs.getBoolean("com.dralavia.crazymonsters.utils.Constants.IS_SOUNDS_ON_PREF_KEY", true);
            musicOn = prefs.getBoolean("com.dralavia.crazymonsters.utils.Constants.IS_MUSIC_ON_PREF_KEY", true);

            // Drops any leftover pool and resets the miss count before a new pool is created.
            releaseSoundPool();

            if (Build.VERSION.SDK_INT >= 21) {

                final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

                // At most three streams play at once on either branch.
                soundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(audioAttributes).build();

            } else {
                // Platforms below API 21 lack AudioAttributes, so the legacy constructor routes
                // effects to the music stream.
                soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            }

            for (int resId : soundResIds) {
                // load is asynchronous; the sound ID is stored at once, although the sound may not
                // play until loading finishes.
                soundIds.put(resId, soundPool.load(context, resId, 1));
            }

            loaded = true;
        }
    }

    public static void playSound(int resId, int loop) {
        if (soundPool != null) {
            if (soundsOn) {
                int soundId = soundIds.get(resId);

                // 0 means the resource was never loaded into this pool, for example because init
                // has not run or resId is not in soundResIds.
                if (soundId == 0) {
                    failCount++;

                    // Two misses in a row release the pool and clear loaded, so a later init
                    // rebuilds it.
                    if (failCount >= 2) {
                        releaseSoundPool();
                    }

                } else {
                    // A successful lookup restarts the run of misses.
                    failCount = 0;

                    // Left and right volume 1, priority 1 and rate 1; loop is passed through,
                    // where 0 plays once and -1 loops until stopped.
                    int soundStreamId = soundPool.play(soundId, 1, 1, 1, loop, 1);

                    List<Integer> indices = streamIds.get(resId);
                    if (indices == null) {
                        indices = new LinkedList<>();
                        indices.add(soundStreamId);
                        streamIds.put(resId, indices);
                    } else {
                        indices.add(soundStreamId);
                    }
                }
            }
        } else {
            // A missing pool also counts as a miss.
            failCount++;

            if (failCount >= 2) {
                releaseSoundPool();
            }
        }
    }

    /**
     * Stops every recorded stream for the resource and empties its list; the list itself stays in
     * streamIds and is reused by later plays.
     */
    public static void stopSound(int resId) {
        List<Integer> indices = streamIds.get(resId, null);

        if (indices != null) {
            if (soundPool != null) {
                for (int streamId : indices) {
                    soundPool.stop(streamId);
                }
            }

            // Cleared even when there is no pool, so no stale IDs remain for the next play.
            indices.clear();
        }
    }

    /**
     * Unlike stopSound, this keeps the stream IDs so resumeSound can restart the same streams.
     */
    public static void pauseSound(int resId) {
        if (soundPool != null) {
            List<Integer> indices = streamIds.get(resId, null);
            if (indices != null) {
                for (int streamId : indices) {
                    soundPool.pause(streamId);
                }
            }
        }
    }

    public static void resumeSound(int resId) {
        // Nothing resumes while sounds are switched off.
        if (soundsOn && soundPool != null) {
            List<Integer> indices = streamIds.get(resId, null);
            if (indices != null) {
                for (int streamId : indices) {
                    soundPool.resume(streamId);
                }
            }
        }
    }

    /**
     * stopSound empties lists but never removes keys, so the size read once at the start stays
     * correct during the loop.
     */
    public static void stopAllSounds() {
        for (int i = 0, size = streamIds.size(); i < size; i++)
            stopSound(streamIds.keyAt(i));
    }
}
