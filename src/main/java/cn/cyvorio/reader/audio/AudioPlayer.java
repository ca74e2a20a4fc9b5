/*
 * Plays background music and one-off sound effects on two MediaPlayer instances, loading them on a
 * dedicated "audio_thread" handler. Public calls run on the caller's thread, change the soundOn,
 * paused and suspended flags and currentPath, and then post message 1 (music from currentPath) or
 * message 2 (an effect by name). The handler thread checks the flags again before loading. When
 * the music track ends, the completion listener posts it again, so it repeats until paused or
 * suspended.
 */
package cn.cyvorio.reader.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsHelper;

public class AudioPlayer implements AudioController {
    private static final String appFilesDir = BaseApp.getContext().getFilesDir() + "";
    private static final String externalDir = Environment.getExternalStorageDirectory() + "";

    /**
     * Read once from the "isSoundOn" preference in the constructor; when false, neither music nor
     * effects start.
     */
    private boolean soundOn = true;
    /**
     * Set by suspend and cleared only by resume; while it is set, music requests are dropped but
     * effects still play.
     */
    private boolean suspended = false;
    private boolean paused = false;

    /**
     * Last requested music name; it is kept even when sound is off or suspended, so resume can
     * start it later.
     */
    private String currentPath = "";

    private Handler handler;
    private MediaPlayer musicPlayer;
    private MediaPlayer effectPlayer;
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Posting the same currentPath again restarts the track, giving a loop while music is
            // allowed.
            if (canPlayMusic()) {
                postMusicMessage();
            }
        }
    };

    public AudioPlayer() {
        HandlerThread handlerThread = new HandlerThread("audio_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AudioPlayer.this.dispatchMessage(msg);
            }
        };

        musicPlayer = new MediaPlayer();
        musicPlayer.setOnCompletionListener(completionListener);

        effectPlayer = new MediaPlayer();

        soundOn = PrefsHelper.getBoolean("isSoundOn", true);
    }

    @Override
    public void resume() {
        if (!soundOn) {
            return;
        }

        suspended = false;
        paused = false;
        if (!TextUtils.isEmpty(currentPath)) {
            postMusicMessage();
        }
    }

    @Override
    public void suspend() {
        suspended = true;
        pause();
    }

    @Override
    public void play(String name, boolean music) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (music) {
            // The same track is not reloaded; resumeMusic calls start on the existing player
            // instead.
            if (TextUtils.equals(currentPath, name)) {
                resumeMusic();
                return;
            }
            currentPath = name;
        }

        if (!soundOn) {
            return;
        }

        if (suspended && music) {
            return;
        }

        // For music, currentPath was just set to the non-empty name, so music always takes this
        // branch and effects take the other.
        if (!TextUtils.isEmpty(currentPath) && music) {
            paused = false;
            postMusicMessage();
        } else {
            // Dropping a pending effect means that, of several quick effects, only the latest not
            // yet handled plays.
            handler.removeMessages(2);
            Message message = new Message();
            message.what = 2;
            message.obj = name;
            handler.sendMessage(message);
        }
    }

    @Override
    public void pause() {
        // The flag is set even when nothing is playing, so a queued music message or a completion
        // repost is dropped.
        paused = true;
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    public void resumeMusic() {
        if (suspended) {
            return;
        }
        if (!soundOn) {
            return;
        }
        paused = false;
        try {
            musicPlayer.start();
        } catch (IllegalStateException e) {
            // Not loaded yet (still preparing, skipped while paused, or failed): load it again.
            postMusicMessage();
        }
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (canPlayMusic()) {
                    startPlayer(musicPlayer, (String) msg.obj, true);
                }
                break;
            case 2:
                if (soundOn) {
                    startPlayer(effectPlayer, (String) msg.obj, false);
                }
                break;
            default:
                break;
        }
    }

    private boolean canPlayMusic() {
        return soundOn && !paused && !suspended;
    }

    private void postMusicMessage() {
        // Only the newest music request stays pending, carrying currentPath as it is when posted.
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        message.obj = currentPath;
        handler.sendMessage(message);
    }

    private void startPlayer(MediaPlayer player, String name, boolean music) {
        try {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // stop and reset return the player to idle so a new source can be set; prepare is
            // synchronous, so loading, even from an http URL, blocks the audio thread.
            player.stop();
            player.reset();

            if (name.startsWith(appFilesDir) || name.startsWith(externalDir)) {
                player.setDataSource(name);
            } else if (name.startsWith("http")) {
                player.setDataSource(name);
            } else {
                // Any other name is read as an asset and passed as a descriptor with offset and
                // length, because the asset can sit inside a larger file.
                AssetFileDescriptor assetFileDescriptor = BaseApp.getContext().getAssets().openFd(name);
                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            }
            player.prepare();
            player.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
