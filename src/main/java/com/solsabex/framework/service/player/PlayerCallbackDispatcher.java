/*
 * Fans out player events to three separately registered listener groups: state changes, progress
 * values, and seek position or result callbacks. Each list is created on its first add, so a
 * notify call before any add does nothing. Every method is synchronized on the instance, and its
 * inner block takes the same monitor again, which is reentrant. Listeners are called while that
 * lock is held, so a slow listener delays every other add, remove or notify call.
 */
package com.solsabex.framework.service.player;

import com.solsabex.framework.audio.bean.AudioItem;
import com.solsabex.framework.service.player.listener.PlaybackListener;
import com.solsabex.framework.service.player.listener.PlayerStateListener;
import com.solsabex.framework.service.player.listener.ProgressListener;

import java.util.ArrayList;
import java.util.List;

public class PlayerCallbackDispatcher {
    /**
     * Receives notifyState calls, which RemotePlayer issues for state messages.
     */
    private List<PlayerStateListener> stateListeners;
    /**
     * Receives notifyProgress calls, which RemotePlayer issues from the reply handler of a stop
     * request.
     */
    private List<ProgressListener> progressListeners;
    /**
     * Receives both notifyPosition and notifyResult calls.
     */
    private List<PlaybackListener> playbackListeners;

    public synchronized void addPlayStatusListener(PlayerStateListener stateListener) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (stateListeners == null) {
                stateListeners = new ArrayList<PlayerStateListener>();
            }
            // Duplicates are detected with equals, so each listener is stored and notified at most
            // once.
            if (!stateListeners.contains(stateListener)) {
                stateListeners.add(stateListener);
            }
        }
    }

    public synchronized void removePlayStatusListener(PlayerStateListener stateListener) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (stateListeners != null) {
                // Removing a listener that was never added, or removing before any add, leaves the
                // list unchanged.
                stateListeners.remove(stateListener);
            }
        }
    }

    public synchronized void notifyState(AudioItem audioItem, int state) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (stateListeners != null) {
                // The for-each iterator throws ConcurrentModificationException if a listener adds
                // or removes a listener in this list from inside its callback.
                for (PlayerStateListener listener : stateListeners) {
                    listener.onPlayStatusChange(audioItem, state);
                }
            }
        }
    }

    public synchronized void addProgressListener(ProgressListener progressListener) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (progressListeners == null) {
                progressListeners = new ArrayList<ProgressListener>();
            }
            if (!progressListeners.contains(progressListener)) {
                progressListeners.add(progressListener);
            }
        }
    }

    public synchronized void removeProgressListener(ProgressListener progressListener) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (progressListeners != null) {
                progressListeners.remove(progressListener);
            }
        }
    }

    /**
     * Values are passed through unchanged; RemotePlayer widens them from the int arg1 and arg2 of
     * the reply message.
     */
    public synchronized void notifyProgress(long currrntPosition, long maxPosition) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (progressListeners != null) {
                for (ProgressListener listener : progressListeners) {
                    listener.onProgress(currrntPosition, maxPosition);
                }
            }
        }
    }

    /**
     * Despite the name, a listener registered here gets both the onPosition and the onResult
     * callbacks.
     */
    public synchronized void addSeekListener(PlaybackListener playbackListener) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (playbackListeners == null) {
                playbackListeners = new ArrayList<PlaybackListener>();
            }
            if (!playbackListeners.contains(playbackListener)) {
                playbackListeners.add(playbackListener);
            }
        }
    }

    public synchronized void removeSeekListener(PlaybackListener playbackListener) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (playbackListeners != null) {
                playbackListeners.remove(playbackListener);
            }
        }
    }

    public synchronized void notifyPosition(long position) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (playbackListeners != null) {
                for (PlaybackListener listener : playbackListeners) {
                    listener.onPosition(position);
                }
            }
        }
    }

    /**
     * Sent for playback messages whose status is not 0.
     */
    public synchronized void notifyResult(boolean result) {
        synchronized (PlayerCallbackDispatcher.this) {
            if (playbackListeners != null) {
                for (PlaybackListener listener : playbackListeners) {
                    listener.onResult(result);
                }
            }
        }
    }
}
