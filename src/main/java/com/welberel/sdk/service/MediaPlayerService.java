package com.welberel.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welberel.sdk.log.WLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Started service driven only by intents (binding returns null). It reports back through local
 * broadcasts: ACTION_PLAY_STATECHANGED on state changes, ACTION_PLAYING every 100 ms while a
 * progress thread runs, ACTION_PLAY_COMPLETED and ACTION_PLAY_ERROR.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener {

    public static final String ACTION_VIEW = "com.wanda.app.ktv.player.action.VIEW";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.wanda.app.ktv.player.action.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "com.wanda.app.ktv.player.action.PLAY";
    public static final String ACTION_PAUSE = "com.wanda.app.ktv.player.action.PAUSE";
    public static final String ACTION_STOP = "com.wanda.app.ktv.player.action.STOP";
    public static final String ACTION_SEEK = "com.wanda.app.ktv.player.action.SEEK";
    public static final String ACTION_PLAY_COMPLETED = "com.wanda.app.ktv.player.action.PLAY_COMPLETED";
    public static final String ACTION_PLAY_STATECHANGED = "com.wanda.app.ktv.player.action.PLAY_STATECHANGED";
    public static final String ACTION_PLAYING = "com.wanda.app.ktv.player.action.PLAYING";
    public static final String ACTION_PLAY_ERROR = "com.wanda.app.ktv.player.action.PLAY_ERROR";

    public static final String EXTRA_IN_URI = "uri";
    public static final String EXTRA_IN_TITLE = "title";
    public static final String EXTRA_STATE = "state";

    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_BUFFERED = "buffered";

    final int NOTIFICATION_ID = 1;
    MediaPlayer mPlayer = null;
    Notification mNotification = null;

    public enum State {
        Stopped,
        Preparing,
        Playing,
        Paused
    };

    /**
     * Static so getPlayState() can be read without a reference to the service; it holds the state
     * last set by any instance.
     */
    static private State mState = State.Stopped;
    /**
     * True once a data source is set; seek, position() and duration() touch the player only while
     * this holds.
     */
    boolean isPlayerInitialized;
    // -1 (AUDIOFOCUS_LOSS) means we don't hold the audio focus
    int mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;

    PlayingThread mPlayingThread;

    WifiManager.WifiLock mWifiLock;

    AudioManager mAudioManager;
    ComponentName mMediaButtonReceiverComponent;

    NotificationManager mNotificationManager;

    /**
     * Zero means unset; no notification or foreground status is shown until both text ids are
     * positive.
     */
    static private int mStatusTextId = 0;
    static private int mContextTextId = 0;
    static private int mIconDrawableId = 0;

    static private String mReviewAction = ACTION_VIEW;

    String mSongTitle = "";
    String mSongUrl = "";
    boolean mIsStreaming = false;
    boolean mStartPlayingAfterRetrieve = false;

    int mCurrPlayPos = 0;
    int mBufferedPercent;

    public static final float DUCK_VOLUME = 0.1f;

    private final ReentrantLock lock = new ReentrantLock();

    LocalBroadcastManager mLocalBroadcastManager;

    private static final String PROTOCOL_HTTP = "http";
    private static final String PROTOCOL_HTTPS = "https";
    private static final String PROTOCOL_FTP = "ftp";
    private static final String PROTOCOL_FILE = "file";
    private static final String PROTOCOL_ASSETS = "assets";
    private static final String PROTOCOL_RAW = "raw";

    public static void setStatusTextId(int statusTextId) {
        mStatusTextId = statusTextId;
    }

    public static void setContextTextId(int contextTextId) {
        mContextTextId = contextTextId;
    }

    public static void seticonDrawableId(int iconDrawableId) {
        mIconDrawableId = iconDrawableId;
    }

    public static void setReviewAction(String action) {
        mReviewAction = action;
    }

    public static State getPlayState() {
        return mState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A reused player is reset back to idle, which drops its data source, so it counts as
     * uninitialized until play() sets a new one. Buffering restarts at 0 for the new source.
     */
    void createMediaPlayerIfNeeded() {
        mBufferedPercent = 0;

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();

            // Keeps the CPU running during playback with the screen off.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
        } else {
            mPlayer.reset();
            isPlayerInitialized = false;
        }
    }

    void configAndStartMediaPlayer() {
        if (mAudioFocusState == AudioManager.AUDIOFOCUS_LOSS
                || mAudioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // don't have audio focus
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            return;
        }

        if (mAudioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // we have the audio focus, but only temporarily -- duck
            mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else { // we have full audio focus
            mPlayer.setVolume(1.0f, 1.0f);
        }

        // Only a fresh start spawns a progress thread, and any previous one is told to stop first,
        // so at most one thread broadcasts progress.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();

            if (mPlayingThread != null) {
                mPlayingThread.setStoped(true);
            }

            mPlayingThread = new PlayingThread();
            mPlayingThread.start();
        }

        // Local files under external storage send no buffering updates, so they report full.
        // Example: path "/storage/emulated/0/a.mp3" under "/storage/emulated/0" gives 100.
        if (!TextUtils.isEmpty(mSongUrl)) {
            Uri uri = Uri.parse(mSongUrl);
            String path = uri.getPath();
            File exterDir = Environment.getExternalStorageDirectory();

            if (path != null && path.startsWith(exterDir.getPath())) {
                mBufferedPercent = 100;
            }
        }
    }

    /**
     * Always drops foreground status and removes its notification. The player is released only on
     * request; after that mPlayer is null and the next play() builds a new one.
     */
    void relaxResources(boolean releaseMediaPlayer) {
        stopForeground(true);

        if (releaseMediaPlayer && mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;

            isPlayerInitialized = false;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * Starts from scratch on mSongUrl, ending in Preparing; onPrepared continues from there. An
     * empty URL or a failing setDataSource is caught below and only logged, leaving mState Stopped
     * with no state broadcast.
     */
    void play() {
        mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer

        try {
            if (mSongUrl == null || mSongUrl.length() == 0) {
                // no data source! abort!
                throw new IOException();
            }
            Uri uri = Uri.parse(mSongUrl);
            String scheme = uri.getScheme();

            // set the data source
            if (PROTOCOL_HTTP.equals(scheme) || PROTOCOL_HTTPS.equals(scheme)
                    || PROTOCOL_FTP.equals(scheme)) {
                mIsStreaming = true; // playing a remote song
            } else if (PROTOCOL_FILE.equals(scheme)) {
                mIsStreaming = false; // playing a locally available song
            } else if (PROTOCOL_ASSETS.equals(scheme)) {
                mIsStreaming = false;
            } else if (PROTOCOL_RAW.equals(scheme)) {
                mIsStreaming = false;
            } else {
                mIsStreaming = false;
            }

            createMediaPlayerIfNeeded();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(uri.toString());

            // starts preparing
            isPlayerInitialized = true;
            mState = State.Preparing;

            setUpAsForeground();

            // prepare asynchronously
            mStartPlayingAfterRetrieve = true;
            mPlayer.prepareAsync();

            notifyPlayState();

            // If we are streaming from the internet, we want to hold a
            // Wifi lock, which prevents the Wifi radio from going to
            // sleep while the song is playing. If, on the other hand,
            // we are *not* streaming, we want to release the lock if
            // we were holding it before.
            if (mIsStreaming) {
                mWifiLock.acquire();
            } else if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        } catch (IOException ex) {
            String msg = ex.getMessage();
            WLog.e(MediaPlayerService.class, "IOException playing song: " + msg);
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        WLog.i(MediaPlayerService.class, "debug: Creating service");

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaButtonReceiverComponent = new ComponentName(getApplicationContext(),
                MusicIntentReceiver.class);

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mState = State.Stopped;

        if (mPlayingThread != null) {
            mPlayingThread.setStoped(true);
        }

        relaxResources(true);
        giveUpAudioFocus();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action.equals(ACTION_TOGGLE_PLAYBACK)) {
            processTogglePlaybackRequest();
        } else if (action.equals(ACTION_PLAY)) {
            // Both extras must be present to replace the current song; otherwise the previous URL
            // and title are played again.
            String songUrl = intent.getStringExtra(EXTRA_IN_URI);
            String songTitle = intent.getStringExtra(EXTRA_IN_TITLE);

            if (songUrl != null && songTitle != null) {
                if (!songUrl.equals(mSongUrl) && mState != State.Stopped && tryToGainAudioFocus()) {
                    if (mPlayingThread != null) {
                        mPlayingThread.setStoped(true);
                    }
                    mState = State.Stopped;
                }
                mSongUrl = songUrl;
                mSongTitle = songTitle;
            }
            processPlayRequest();
        } else if (action.equals(ACTION_PAUSE)) {
            processPauseRequest();
        } else if (action.equals(ACTION_STOP)) {
            processStopRequest();
        } else if (action.equals(ACTION_SEEK)) {
            // Milliseconds; a missing extra seeks to the start.
            int millisecond = intent.getIntExtra(EXTRA_POSITION, 0);
            processSeekRequest(millisecond);
        }

        return START_NOT_STICKY; // START_NOT_STICKY: Do not recreate the
                                 // service after it has been killed.
    }

    /**
     * Preparing and Playing both go to the pause path; for Preparing that only clears the start
     * flag.
     */
    void processTogglePlaybackRequest() {
        if (mState == State.Paused || mState == State.Stopped) {
            processPlayRequest();
        } else {
            processPauseRequest();
        }
    }

    void processPlayRequest() {
        if (mState == State.Preparing) {
            // If we are preparing asynchronously, we can't start playing right
            // now
            // In this case, we let the prepare task know that we have
            // requested playback immediately after preparation finishes
            mStartPlayingAfterRetrieve = true;
            return;
        }

        // actually play the song
        if (tryToGainAudioFocus()) {
            if (mState == State.Stopped) {
                // If we're stopped, starts the playback
                play();
            } else if (mState == State.Paused) {
                // If we're paused, just continue playback and restore the
                // 'foreground service' state.
                mState = State.Playing;
                setUpAsForeground();
                if (mIsStreaming) {
                    mWifiLock.acquire();
                }
                configAndStartMediaPlayer();
                notifyPlayState();
            }
        }
    }

    /**
     * Acts on Playing, and on Preparing by not starting once prepared; Stopped and Paused are left
     * unchanged. Audio focus is kept, so a later AUDIOFOCUS_GAIN can resume.
     */
    void processPauseRequest() {
        if (mState == State.Preparing) {
            // We are preparing to play now
            // we can't actually pause the playing
            // But we let the prepare task know
            mStartPlayingAfterRetrieve = false;
            return;
        }

        if (mState == State.Playing) {
            // Pause media player and cancel the 'foreground service' state.
            mState = State.Paused;
            mPlayer.pause();
            relaxResources(false); // while paused, we always retain the
                                   // MediaPlayer do not give up audio focus
            notifyPlayState();
        }
    }

    void processSeekRequest(int position) {
        // Seeks arriving before a data source is set are dropped.
        if (mPlayer != null && isPlayerInitialized && mState != State.Preparing) {
            mPlayer.seekTo(position);
        }
    }

    void processStopRequest() {
        processStopRequest(false);
    }

    /**
     * The plain form ignores Preparing and Stopped; force stops from any state.
     */
    void processStopRequest(boolean force) {
        if (mState == State.Playing || mState == State.Paused || force) {
            mState = State.Stopped;

            if (mPlayingThread != null) {
                mPlayingThread.setStoped(true);
            }

            // let go of all resources...
            relaxResources(true);
            giveUpAudioFocus();

            // service is no longer necessary. Will be started again if needed.
            stopSelf();

            notifyPlayState();
        }
    }

    /** Called when MediaPlayer has completed a seek */
    @Override
    public void onSeekComplete(MediaPlayer player) {
    }

    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // The media player is done preparing. That means we can start playing
        // if we have audio focus.
        if (!mStartPlayingAfterRetrieve) {
            // a pause arrived while preparing, so stay paused
            mState = State.Paused;
            relaxResources(false);
            notifyPlayState();
            return;
        }
        mState = State.Playing;

        // Uses the same guard as setUpAsForeground, so whenever it passes here play() has already
        // created mNotification.
        updateNotification();

        configAndStartMediaPlayer();

        notifyPlayState();
    }

    /**
     * Called when media player is done playing current song.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // The media player finished playing the current song, so we go ahead
        // and stop.
        mState = State.Stopped;

        // The player is kept here; stopSelf leads to onDestroy, which releases it. The progress
        // thread exits on its next tick because the state is Stopped.
        mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PLAY_COMPLETED));

        notifyPlayState();

        stopSelf();
    }

    /** Called when there's an error playing media. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        WLog.e(MediaPlayer.class,
                "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        // The service stays alive, and only ACTION_PLAY_ERROR (with the URI) is sent, not a state
        // change.
        mState = State.Stopped;
        if (mPlayingThread != null) {
            mPlayingThread.setStoped(true);
        }
        relaxResources(true);
        giveUpAudioFocus();

        mLocalBroadcastManager
                .sendBroadcast(new Intent(ACTION_PLAY_ERROR).putExtra(EXTRA_IN_URI, mSongUrl));

        // Something bad happened! We can only start over
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // We have Lost focus for a short time
            // But we have to stop playing
            processPauseRequest();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // We have lost focus. Stop playing
            processStopRequest();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // We have lost focus, but can play at low volumn.
            // We need to re-configure MediaPlayer with new focus settings
            mAudioFocusState = focusChange;
            if (mState == State.Playing) {
                configAndStartMediaPlayer();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus.
            // if we don't play, we need to restart playing because
            // we only paused it due to temp loss
            mAudioFocusState = focusChange;
            if (mState == State.Playing) {
                configAndStartMediaPlayer();
            }
            processPlayRequest();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent of the content buffered, 0 to 100.
        mBufferedPercent = percent;
    }

    /**
     * Update the notification.
     */
    void updateNotification() {
        if (mContextTextId <= 0 || mStatusTextId <= 0 || mReviewAction == null) {
            return;
        }

        // The title follows the status string directly, e.g. "Playing: " + "Song" gives "Playing:
        // Song".
        String text = getString(mStatusTextId) + mSongTitle;

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call refer to the same PendingIntent
        // for this action.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
                mReviewAction), PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification.setLatestEventInfo(getApplicationContext(), getString(mContextTextId), text,
                pi);

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Configures service as a foreground service. A foreground service is a
     * service that's doing something the user is actively aware of (such as
     * playing music), and must appear to the user as a notification. That is,
     * for a music service, the user can be aware that a song is playing.
     */
    void setUpAsForeground() {
        if (mContextTextId <= 0 || mStatusTextId <= 0 || mReviewAction == null) {
            return;
        }

        String text = getString(mStatusTextId) + mSongTitle;

        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
                mReviewAction), PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification = new Notification();
        mNotification.tickerText = text;

        if (mIconDrawableId > 0) {
            mNotification.icon = mIconDrawableId;
        }

        // Ongoing, so the user cannot swipe it away. The same NOTIFICATION_ID lets
        // updateNotification replace it in place.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.setLatestEventInfo(getApplicationContext(), getString(mContextTextId), text,
                pi);
        startForeground(NOTIFICATION_ID, mNotification);
    }

    /**
     * Requests the audio focus unless we already hold it.
     * 
     * @return true if focus was granted.
     */
    private boolean tryToGainAudioFocus() {
        boolean rsp = false;

        // Requests focus only when not already holding it. It also registers the media button
        // receiver so MusicIntentReceiver gets key events.
        if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
                mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);
                rsp = true;
            }
        } else {
            rsp = true;
        }

        return rsp;
    }

    /**
     * Gives up the audio focus.
     * 
     * @return true if focus was released.
     */
    private boolean giveUpAudioFocus() {
        boolean rsp = false;

        // Focus is marked lost and media buttons unregistered whatever the result; the return
        // value only reports the result.
        int result = mAudioManager.abandonAudioFocus(this);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
        } else {
            mAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
        }

        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            rsp = true;
        }

        return rsp;
    }

    /**
     * Notify any activity that registered for receiver,current play state. The
     * method also attaches current play state as extra to the intent.
     */
    private void notifyPlayState() {
        Intent broadcastIntent = new Intent(ACTION_PLAY_STATECHANGED);
        // The enum travels as a Serializable extra; receivers read it with getSerializableExtra.
        broadcastIntent.putExtra(EXTRA_STATE, mState);

        mLocalBroadcastManager.sendBroadcast(broadcastIntent);
    }

    // get song duration
    private long duration() {
        // Returns 0 before a data source is set. The int is widened to long, so receivers must
        // read the extra as a long.
        return (mPlayer != null && isPlayerInitialized) ? mPlayer.getDuration() : 0;
    }

    // current playback position
    private long position() {
        return (mPlayer != null && isPlayerInitialized) ? mPlayer.getCurrentPosition() : 0;
    }

    /*
     * Broadcasts the playback progress every 100 ms until stopped.
     */
    class PlayingThread extends Thread {

        private boolean stop = false;

        public void setStoped(boolean stoped) {
            lock.lock();

            stop = stoped;

            lock.unlock();
        }

        @Override
        public void run() {

            super.run();

            while (true) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                lock.lock();

                try {
                    // Checked under the lock after each sleep, so a stop flagged during the sleep
                    // is seen before the next broadcast.
                    if (stop || mState == MediaPlayerService.State.Stopped) {
                        return;
                    }

                    Intent broadIntent = new Intent(ACTION_PLAYING);

                    broadIntent.putExtra(EXTRA_POSITION, position());
                    broadIntent.putExtra(EXTRA_DURATION, duration());
                    broadIntent.putExtra(EXTRA_BUFFERED, mBufferedPercent);

                    mLocalBroadcastManager.sendBroadcast(broadIntent);
                } finally {
                    lock.unlock();
                }
            }

        }

    }

}
