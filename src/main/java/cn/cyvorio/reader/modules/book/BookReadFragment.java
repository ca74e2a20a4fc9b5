/*
 * Shows a book as swipeable page images in a ViewPager, kept in step with the book's audio track
 * through a lyric file in which the start time of line i is where page i begins. Playback progress
 * callbacks turn the page on their own, while a user swipe or a seek-bar drag seeks the audio to
 * the chosen page's start time. A main-looper Handler drives a 1-second refresh loop, a 500 ms
 * debounced seek, the 5-second auto-hide of the controls and the suspending of background audio.
 * Reading time and the last page are saved in preferences per book and user. When playback ends,
 * or the user swipes past the last page, a result is submitted once through loadData, onProcess
 * and onGet, and the result scene opens.
 */
package cn.cyvorio.reader.modules.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.audio.AudioController;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.lyric.LyricController;
import cn.cyvorio.reader.base.lyric.model.Lyric;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.model.SectionResult;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.CartoonFiles;
import cn.cyvorio.reader.base.utils.GuideMaskBuilder;
import cn.cyvorio.reader.modules.book.guide.ReadingBookGuide;
import cn.cyvorio.reader.modules.playnative.BookTaskResultFragment;
import cn.cyvorio.reader.scale.FileUtils;
import cn.cyvorio.reader.stats.AnalyticsUtil;

import com.nineoldandroids.view.ViewHelper;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.audio.bean.AudioItem;
import com.solsabex.framework.image.callback.LoadCallback;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.PlaybackListener;
import com.solsabex.framework.service.player.listener.PlayerStateListener;
import com.solsabex.framework.service.player.listener.ProgressListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.framework.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tapping any page toggles the top bar and seek-bar layout, and while they are shown they hide
 * themselves 5000 ms later through MSG_HIDDEN_MORE.
 */
@Scene("scene_book_read")
public class BookReadFragment extends BaseSceneFragment {

    /**
     * Command codes passed to loadData; onProcess and onGet only test for ACTION_SUBMIT_BOOK_END,
     * so any other command, this one included, takes the start-submission branch.
     */
    public static final int ACTION_SUBMIT_BOOK_START = 123;
    public static final int ACTION_SUBMIT_BOOK_END = 456;

    /**
     * Read for the STREAM_MUSIC volume in checkIsSilentMode and in the volume receiver.
     */
    @SystemService(Context.AUDIO_SERVICE)
    private AudioManager audioManager;

    @AttachViewId(R.id.cartoon_reader_pager)
    private ViewPager mViewPager;

    @AttachViewId(R.id.seek_bar_layout)
    private ViewGroup mSeekBarLayout;

    @AttachViewId(R.id.read_top_layout)
    private View mTopLayout;

    @AttachViewId(R.id.cartoon_reader_footer)
    private ViewGroup mCartoonReaderFooter;

    @AttachViewId(R.id.cartoon_reader_max)
    private TextView mMaxTxt;

    @AttachViewId(R.id.cartoon_reader_progress)
    private TextView mProgressTxt;

    @AttachViewId(R.id.cartoon_reader_title)
    private TextView mTitleTxt;

    @AttachViewId(R.id.read_back)
    private View mBackBtn;

    @AttachViewId(R.id.cartoon_reader_seekbar)
    private SeekBar mProgressSeekBar;

    @AttachViewId(R.id.read_play_icon)
    private ImageView mPlayBtn;

    @AttachViewId(R.id.read_bubble)
    private TextView mBubble;

    /**
     * Background audio, suspended 100 ms after each onResumeImpl and resumed in onDestroyViewImpl,
     * so it is held back only while this scene is alive.
     */
    @SystemService(value = "srv_bg_audio")
    AudioController mAudioService;

    /**
     * Plays the book's mp3 and reports progress, status and seek results; lifecycle helpers
     * null-check it, while the click and status paths rely on try/catch instead.
     */
    @SystemService("player_bus")
    PlayerService mPlayBusService;

    /**
     * Set to the pager's primary page view in the adapter's setPrimaryItem.
     */
    private ViewGroup mCurrentView;
    private ImagePagerAdapter mAdapter;
    /**
     * Ordered page image paths; the index into this list is the page index and also the lyric line
     * index.
     */
    private ArrayList<String> mBookPathList;
    /**
     * Snapshot of mIsPlaying taken in onStopImpl, so onResumeImpl and setVisibleToUser resume
     * playback only if it was playing before.
     */
    private boolean mLastTimeIsPlaying;
    /**
     * Seconds read in earlier sessions, loaded by restoreData; the saved total is mLastTime + (now
     * - mStartTime) / 1000, e.g. 120 + 45000 ms / 1000 = 165.
     */
    private long mLastTime;
    /**
     * Wall-clock milliseconds when this session last resumed; also the base for the spend time
     * sent with the end submission.
     */
    private long mStartTime;
    private int mBookType;
    /**
     * Bubble X position and the seek-bar thumb's left edge at the last bubble move;
     * setProgressText shifts the bubble by the change in the thumb's left edge.
     */
    private float mBubbleX = 0;
    private float mBubbleLeft = 0;
    /**
     * Pointer id and velocity tracker for the pager touch listener, which decides whether a
     * release on the last page counts as a swipe past it.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private boolean mCanScrollByUser;
    /**
     * X of the last ACTION_DOWN on a page image, used as the start of the swipe delta on
     * ACTION_UP.
     */
    private float mInitialMotionX;
    /**
     * Page shown, updated in onPageSelected and restored from preferences in restoreData.
     */
    private int mCurrentIndex = 0;
    /**
     * Latest position and offset reported by onPageScrolled, read by determineTargetPage; they
     * start at -1 until the first scroll.
     */
    private int mScrollPosition = -1;
    private float mPageOffset = -1;

    /**
     * What values for mHandler; MSG_SEEK carries its target time in milliseconds in arg1.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_SEEK = 2;
    private static final int MSG_SHOWPAGE = 3;
    private static final int MSG_STOP_AUDIO_SERVICE = 4;
    private static final int MSG_HIDDEN_MORE = 5;

    /**
     * Preference key prefixes; spend time and last index get bookId plus user name appended, the
     * other three get only the user name.
     */
    public static final String READ_SPEND_TIME = "read_spend_time";
    public static final String READ_LAST_INDEX = "read_last_index";
    public static final String SP_READING_BOOK_TOTAL_TIME = "sp_reading_book_total_time";
    public static final String SP_READING_BOOK_START_TIME = "sp_reading_book_start_time";
    public static final String SP_READING_BOOK_END_TIME = "sp_reading_book_end_time";
    private BookPackage mBookDetailInfo;
    /**
     * Lyric lines loaded from the book's .txt file; a null lyric or null line list makes both
     * time/page conversions fall back.
     */
    private Lyric mLyrc;
    private boolean mIsMoreVisible;
    /**
     * True while the pager is scrolling; MSG_SEEK is dropped while it is set, and only a
     * user-driven idle clears it.
     */
    private boolean mIsScrolling;
    /**
     * Marks a page change started by playback, so the pager reaching idle restarts the refresh
     * instead of seeking the audio back.
     */
    private boolean mIsAutoShowPage = false;
    /**
     * Lets the silent-mode toast appear at most once per fragment instance.
     */
    private boolean mIsFirstSilentMode = true;

    /**
     * Set by goToReadResult so the end-of-reading result is submitted only once.
     */
    private boolean mHasGoToPlay = false;
    private final String SP_READING_BOOK_GUIDE = "sp_reading_book_guide";

    /**
     * initData runs here, before the view exists, because onViewCreatedImpl reads the book info
     * and page list it fills.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        initData();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_read_book, null);
    }

    /**
     * Order matters: listeners are attached before playback starts, and restoreData and the guide
     * are posted so they run after the pager has its adapter.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        registerReceiver();
        checkIsSilentMode();
        mProgressSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // With no pages the counter still shows a total of 1 rather than 0.
        if (mBookPathList != null && !mBookPathList.isEmpty()) {
            setProgressText(0, mBookPathList.size(), "onCreate..");
        } else {
            setProgressText(0, 1, "onCreate..");
        }

        // Gender "2" selects the boy backgrounds; any other value, including null, selects the
        // girl ones.
        if (TextUtils.equals(AppUtils.getUserInfo().gender, "2")) {
            mCartoonReaderFooter.setBackgroundResource(R.drawable.read_seekbar_layout_bg_boy);
            mBubble.setBackgroundResource(R.drawable.icon_read_bubble_boy);
        } else {
            mCartoonReaderFooter.setBackgroundResource(R.drawable.read_seekbar_layout_bg_girl);
            mBubble.setBackgroundResource(R.drawable.icon_read_bubble_girl);
        }

        mTitleTxt.setText(mBookDetailInfo.bookName);

        mAdapter = new ImagePagerAdapter();
        mAdapter.setImagePaths(mBookPathList);
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side alive; pages farther away go through destroyItem, which
        // releases their bitmaps.
        mViewPager.setOffscreenPageLimit(1);

        mPlayBtn.setOnClickListener(mClickListener);
        mBackBtn.setOnClickListener(mClickListener);

        mViewPager.setOnPageChangeListener(mPageChangeListener);

        // The maximum fling velocity caps the value computed in the pager touch listener.
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mViewPager.setOnTouchListener(mOnTouchListener);

        // Posted so the seek bar has been laid out before its window location is read as the
        // bubble's starting X.
        mProgressSeekBar.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mProgressSeekBar.getLocationInWindow(location);
                mBubbleX = location[0];

                ViewHelper.setX(mBubble, mBubbleX);
            }
        });


        // Registered here and removed in onDestroyViewImpl; the two must stay paired.
        if (mPlayBusService != null) {
            mPlayBusService.getCallbacks().addProgressListener(mProgressChangeListener);
            mPlayBusService.getCallbacks().addPlayStatusListener(mPlayStatusChangeListener);
            mPlayBusService.getCallbacks().addSeekListener(mSeekCompleteListener);
        }

        // Playback starts at once and the controls are shown, arming the 5-second auto-hide.
        playSong();
        showMore(true);

        // Deferred so the saved page is selected after the pager has attached its adapter.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                restoreData();
            }
        });

        // The guide key defaults to true, so the guide appears until it has been dismissed once
        // for this user.
        if (PrefsHelper.getBoolean(SP_READING_BOOK_GUIDE + AppUtils.getUserName(), true)) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    showReadBookGuide();
                }
            });
        }

        // Session start in seconds, read back by recordTime when the view is destroyed.
        long currentTime = System.currentTimeMillis() / 1000;
        PrefsHelper.putLong(SP_READING_BOOK_START_TIME + AppUtils.getUserName(), currentTime);
    }

    /**
     * Background audio is suspended after a 100 ms delay, and mStartTime is reset so only time
     * since this resume counts.
     */
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        mHandler.sendEmptyMessageDelayed(MSG_STOP_AUDIO_SERVICE, 100);
        if (mLastTimeIsPlaying) {
            resume();
        }

        mStartTime = System.currentTimeMillis();
    }

    /**
     * Hiding always pauses; showing resumes only if audio was playing at the last stop. Player
     * exceptions are printed and ignored.
     */
    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        try {
            if (visible) {
                if (mLastTimeIsPlaying) {
                    resume();
                }
            } else {
                pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The playing flag is captured before pause(), because the pause leads to a status callback
     * that sets mIsPlaying to false.
     */
    @Override
    public void onStopImpl() {
        super.onStopImpl();
        mLastTimeIsPlaying = mIsPlaying;
        stopRefresh();
        pause();
    }

    /**
     * Saves time and page, gives audio back to the background service, detaches the pager, resets
     * the shared lyric, removes player listeners, clears every pending message and unregisters the
     * receiver.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        recordTime();
        // Same computation as in showPage, e.g. mLastTime 120 and 45000 ms since resume saves 165.
        PrefsHelper.getDefault().getPrefs().edit().putLong(READ_SPEND_TIME + mBookDetailInfo.bookId + AppUtils.getUserName(), mLastTime + (System.currentTimeMillis() - mStartTime) / 1000).commit();
        PrefsHelper.getDefault().getPrefs().edit().putInt(READ_LAST_INDEX + mBookDetailInfo.bookId + AppUtils.getUserName(), mCurrentIndex).commit();

        if (mAudioService != null) {
            mAudioService.resume();
        }
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
            mViewPager.setOnPageChangeListener(null);
        }
        // LyricController is a singleton, so the lyric loaded in initData is cleared here.
        LyricController.getInstance().reset();
        if (mPlayBusService != null) {
            mPlayBusService.getCallbacks().removeProgressListener(mProgressChangeListener);
            mPlayBusService.getCallbacks().removePlayStatusListener(mPlayStatusChangeListener);
            mPlayBusService.getCallbacks().removeSeekListener(mSeekCompleteListener);
        }
        if (mHandler != null) {
            // A null token removes all pending refresh, seek, hide and suspend messages so none
            // run after the view is gone.
            mHandler.removeCallbacksAndMessages(null);
        }

        unRegisterReceiver();
    }

    /**
     * Every path comes from packageUrl: the directory from getBookDirPath and a base name from the
     * first element of splitNameParts. The audio is base.mp3, the lyric base.txt, and the pages
     * are the numbered files in that directory whose names start with base followed by "-".
     */
    private void initData() {
        mBookDetailInfo = (BookPackage) getArguments().getSerializable("params_book_info");
        mBookType = getArguments().getInt("params_book_type", 1);
        mAudioPath = FileUtils.getBookDirPath(mBookDetailInfo.packageUrl) + "/" + FileUtils.splitNameParts(mBookDetailInfo.packageUrl)[0] + ".mp3";
        mBookPathList = CartoonFiles.listNumberedFiles(FileUtils.splitNameParts(mBookDetailInfo.packageUrl)[0] + "-", new File(FileUtils.getBookDirPath(mBookDetailInfo.packageUrl)));
        File lyric = new File(FileUtils.getBookDirPath(mBookDetailInfo.packageUrl) + "/" + FileUtils.splitNameParts(mBookDetailInfo.packageUrl)[0] + ".txt");
        // Only logs an analytics event when packageUrl is empty; loading still goes ahead.
        if (mBookDetailInfo != null && TextUtils.isEmpty(mBookDetailInfo.packageUrl)) {
            AnalyticsUtil.onEventText("资源包 bookId=" + mBookDetailInfo.bookId + "缺少资源！");
        }

        // The lyric is read into the shared controller, and mLyrc then holds its parsed lines.
        LyricController.getInstance().loadLyric(lyric);
        mLyrc = LyricController.getInstance().getLyric();
        if (ApiRequestBuilder.getEnvironment() == 1 && getContext() == null) {
        }
    }

    /**
     * Both buttons play the click sound first; the play icon toggles on mIsPlaying, and the icon
     * itself changes later, when the status callback arrives.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.read_back:
                    getUIFragmentHelper().playSound("music/science/science_click.mp3", false);
                    finish();
                    break;

                case R.id.read_play_icon:
                    getUIFragmentHelper().playSound("music/science/science_click.mp3", false);
                    if (mIsPlaying) {
                        try {
                            mPlayBusService.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            mPlayBusService.resume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.id.root_layout:
                    if (mViewPager.getCurrentItem() == mBookPathList.size()) {
                    }
                    break;
            }
        }
    };

    /**
     * Every event is fed to the tracker, but only ACTION_UP is acted on; returning false leaves
     * the event to the ViewPager for normal paging.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mActivePointerId = event.getPointerId(MotionEventCompat.getActionIndex(event));

            mVelocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Units of 1000 give pixels per second, capped at the system maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker,
                            mActivePointerId);
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    final float x = event.getX(pointerIndex);
                    // The horizontal distance runs from the ACTION_DOWN X stored by the page image
                    // listener to the release X.
                    final int totalDelta = (int) (x - mInitialMotionX);
                    mCanScrollByUser = determineTargetPage(initialVelocity, totalDelta);
                    // A negative X velocity is a leftward fling; on the last page that means
                    // trying to go past the end, which submits the result.
                    if (mCanScrollByUser && mViewPager.getCurrentItem() == mAdapter.getCount() - 1 && initialVelocity < 0) {
                        goToReadResult();
                    }
                    break;
            }

            return false;
        }
    };

    /**
     * Names scene_book_index as this scene's friend scene.
     */
    @Override
    public String[] getFriendIds(Bundle arguments) {
        return new String[]{"scene_book_index"};
    }

    /**
     * Last duration from the player, used by caculateProgressByTime as the upper bound for mapping
     * times past the last line.
     */
    private long mAudioDuration = 0;

    /**
     * The duration is stored on the callback thread, and the page work is posted to the main
     * thread. The position maps to a page; if it differs from the current one the page turns with
     * automatism true, so reaching idle does not seek back.
     */
    private ProgressListener mProgressChangeListener = new ProgressListener() {
        @Override
        public void onProgress(final long position, final long duration) {
            mAudioDuration = duration;

            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    int progress = caculateProgressByTime(position);
                    if (progress >= 0 && progress != mCurrentIndex) {
                        showPage(progress, true);

                        setProgressText(progress, mBookPathList.size(), "onPlayProgressChange");
                    }

                    // The seek bar always tracks the player, even when the page did not change.
                    updatePosition(position, duration);
                }
            });
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reposts itself every 1000 ms until stopRefresh removes it; startRefresh clears
                // any pending copy first so only one chain exists.
                case MSG_REFRESH:
                    fetchPosition();
                    Message message = mHandler.obtainMessage(MSG_REFRESH);
                    mHandler.sendMessageDelayed(message, 1000);
                    break;

                // The seek runs only when the pager is not scrolling; a seek cancelled this way is
                // not retried.
                case MSG_SEEK:
                    try {
                        if (!mIsScrolling) {
                            mPlayBusService.seekTo(msg.arg1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Delayed from onResumeImpl so the suspend happens shortly after the scene comes
                // back.
                case MSG_STOP_AUDIO_SERVICE:
                    if (mAudioService != null) {
                        mAudioService.suspend();
                    }
                    break;
                case MSG_HIDDEN_MORE:
                    showMore(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Filled in by initData and used by playSong as the item's path.
     */
    private String mAudioPath = "";

    /**
     * Status 4 restarts the refresh loop and shows the pause icon; 5, 6 and 8 show the play icon;
     * -1 and 7 show the play icon, stop the refresh, advance the player and submit the result.
     * Icon updates are posted to the main thread.
     */
    private PlayerStateListener mPlayStatusChangeListener = new PlayerStateListener() {
        @Override
        public void onPlayStatusChange(AudioItem audioItem, int status) {
            switch (status) {
                case 4:
                    startRefresh(false);
                    MainThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayStatus(true);
                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    MainThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayStatus(false);
                        }
                    });
                    break;
                case -1:
                case 7:
                    MainThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayStatus(false);
                        }
                    });
                    try {
                        stopRefresh();
                        mPlayBusService.next();
                        goToReadResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // After release the controls are hidden again 5 seconds later, since
            // onStartTrackingTouch cancelled that timer.
            mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_MORE, 5000);
            int progress = seekBar.getProgress();
            // Example with line starts 0, 5000 and 12000: releasing at 7000 gives page 1. If that
            // is the current page it seeks to 5000, snapping to the page start; an unmappable -1
            // seeks to the raw 7000; any other page turns the pager, whose idle state then seeks.
            int pageIndex = caculateProgressByTime(progress);
            if (pageIndex < 0 || pageIndex == mCurrentIndex) {
                mIsScrolling = false;
                seekTo(pageIndex < 0 ? progress : (int) caculateProgressByIndex(pageIndex));
            } else {
                showPage(pageIndex, false);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mBubble.setVisibility(View.VISIBLE);
            mHandler.removeMessages(MSG_HIDDEN_MORE);
            stopRefresh();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Text and bubble update only after the thumb has moved more than 10 px since the last
            // bubble move. They show the page under the thumb, which may be -1 before the first
            // lyric is known; the thumb bounds are read only on API 16 and above.
            if (Build.VERSION.SDK_INT >= 16) {
                if (Math.abs(mBubbleLeft - mProgressSeekBar.getThumb().getBounds().left) > 10) {
                    int pageIndex = caculateProgressByTime(progress);
                    if (pageIndex != mCurrentIndex) {
                        setProgressText(pageIndex, mBookPathList.size(), "onSeekBarProgressChanged..");
                    } else {
                        setProgressText(mCurrentIndex, mBookPathList.size(), "onSeekBarProgressChanged..");
                    }
                }
            }
        }
    };

    /**
     * 服务seek完毕回调函数
     */
    private PlaybackListener mSeekCompleteListener = new PlaybackListener() {
        // Runs after the player finishes a seek: sets the bar to the current page's start time
        // while keeping its max, then refreshes the text, restarts the refresh loop, and hides the
        // bubble unless the finger is still on the bar.
        @Override
        public void onResult(boolean done) {
            updatePosition(caculateProgressByIndex(mCurrentIndex), mProgressSeekBar.getMax());
            setProgressText(mCurrentIndex, mBookPathList.size(), "onSeekComplete..");

            startRefresh(false);
            if (Build.VERSION.SDK_INT >= 14) {
                if (!mProgressSeekBar.isPressed()) {
                    mBubble.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onPosition(long position) {
        }
    };


    /**
     * Debounces seeks: any pending seek is dropped and the new one waits 500 ms, so a burst of
     * calls makes one seek to the last position; arg2 is not read by the handler.
     */
    private void seekTo(int pos) {
        mHandler.removeMessages(MSG_SEEK);
        Message message = mHandler.obtainMessage(MSG_SEEK, pos, 132321);
        mHandler.sendMessageDelayed(message, 500);
    }

    /**
     * 手动或者系统自动切换至某一页
     *
     * @param index      要显示的页数
     * @param automatism 是不是系统自动触发的操作
     */
    private void showPage(int index, boolean automatism) {
        // Negative indexes are ignored, such as the -1 returned by caculateProgressByTime. Each
        // accepted call also saves the spend time and the last index.
        if (mViewPager != null && index >= 0) {
            mIsAutoShowPage = automatism;
            mViewPager.setCurrentItem(index, true);
            PrefsHelper.getDefault().getPrefs().edit().putLong(READ_SPEND_TIME + mBookDetailInfo.bookId + AppUtils.getUserName(), mLastTime + (System.currentTimeMillis() - mStartTime) / 1000).commit();
            PrefsHelper.getDefault().getPrefs().edit().putInt(READ_LAST_INDEX + mBookDetailInfo.bookId + AppUtils.getUserName(), mCurrentIndex).commit();
        }
    }

    /**
     * @param time 当前时间
     * @return 该时间对应的歌词在当前歌曲歌词列表中的行号
     * 当前歌词 <= 时间
     */
    private int caculateProgressByTime(long time) {
        // The result is the index of the last line starting at or before time. With starts 0, 5000
        // and 12000, 3000 gives 0 and 15000 gives 2 if the duration is at least 15000; with
        // mAudioDuration still 0 it gives -1. An empty line list gives -1.
        if (time == -1 || mLyrc == null || mLyrc.getLines() == null)
            return -1;
        for (int i = 0; i < mLyrc.getLines().size(); i++) {
            if (i == 0 && time < mLyrc.getLines().get(i).getStartTime()) {
                return 0;
            }
            if (mLyrc.getLines().get(i).getStartTime() > time) {
                return i - 1;
            }
        }
        if (time > 0 && time <= mAudioDuration) {
            return mLyrc.getLines().size() - 1;
        }
        return -1;
    }

    /**
     * 根据自动切换页面之后进行的 seek 操作来计算时间
     * 获取第 index 歌词行 的开始时间
     *
     * @param index 第几页
     */
    private long caculateProgressByIndex(int index) {
        // Returns 0 for a missing lyric or a negative index. Indexes past the end clamp to the
        // last line's start, so index 5 with starts 0, 5000 and 12000 gives 12000; an empty list
        // gives 0.
        long startTime = 0;
        if (mLyrc == null || mLyrc.getLines() == null || index < 0)
            return startTime;
        if (index >= mLyrc.getLines().size()) {
            if (!mLyrc.getLines().isEmpty()) {
                startTime = mLyrc.getLines().get(mLyrc.getLines().size() - 1).getStartTime();
            }
        } else if (mLyrc.getLines().get(index) != null) {
            startTime = mLyrc.getLines().get(index).getStartTime();
        }
        return startTime;
    }

    /**
     * progress is zero-based and shown plus one. Values above max are lowered to max first, and
     * the from argument is not used.
     */
    private void setProgressText(int progress, int max, String from) {
        if (progress > max) {
            progress = max;
        }
        mBubble.setText("第" + (progress + 1) + "页");
        mProgressTxt.setText("" + (progress + 1));
        mMaxTxt.setText("/" + max);

        // The bubble moves by the thumb's change in left edge, so a thumb moving from 100 to 160
        // moves the bubble 60 px right; mBubbleLeft keeps 160 for the next call.
        if (Build.VERSION.SDK_INT >= 16) {
            Rect rect = mProgressSeekBar.getThumb().getBounds();
            mBubbleX += rect.left - mBubbleLeft;
            ViewHelper.setTranslationX(mBubble, mBubbleX);
            mBubbleLeft = rect.left;
        }
    }

    /**
     * The max is set before the progress so the new position lies in the new range; both are
     * milliseconds truncated to int.
     */
    private void updatePosition(final long position, final long duration) {
        mProgressSeekBar.setMax((int) duration);
        mProgressSeekBar.setProgress((int) position);
    }

    /**
     * The only place that sets mIsPlaying, which the play button and onStopImpl read; the girl
     * icons are used whatever the gender.
     */
    private void updatePlayStatus(boolean playing) {
        mIsPlaying = playing;
        mPlayBtn.setImageResource(playing ? R.drawable.icon_read_pause_girl : R.drawable.icon_read_play_girl);
    }

    /**
     * Showing re-arms the 5-second hide timer; hiding also hides the seek bubble.
     */
    private void showMore(boolean isShow) {
        mIsMoreVisible = isShow;
        if (isShow) {
            mTopLayout.setVisibility(View.VISIBLE);
            mSeekBarLayout.setVisibility(View.VISIBLE);
            mHandler.removeMessages(MSG_HIDDEN_MORE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_MORE, 5000);
        } else {
            mTopLayout.setVisibility(View.INVISIBLE);
            mSeekBarLayout.setVisibility(View.INVISIBLE);
            mBubble.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds one page per image path, each a RelativeLayout holding a full-size ImageView with id
     * img that loads its file asynchronously.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private List<String> mImagePaths;

        @Override
        public int getCount() {
            // Zero pages when no path list has been set.
            return mImagePaths == null ? 0 : mImagePaths.size();
        }

        /**
         * Removes the page, clears its ImageView and recycles the old bitmap if it has not been
         * recycled already. Any Throwable ends the method quietly, and System.gc() runs in every
         * case.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageLoader.getInstance();
            container.removeView((View) object);
            try {
                ImageView view = (ImageView) ((RelativeLayout) object).findViewById(R.id.img);
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) ((RelativeLayout) object).getChildAt(0);
                    Drawable drawable = imageView.getDrawable();
                    imageView.setImageBitmap(null);
                    if (drawable instanceof BitmapDrawable) {
                        if (!((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                            ((BitmapDrawable) drawable).getBitmap().recycle();
                        }
                    }
                }
            } catch (Throwable e) {
                return;
            } finally {
                System.gc();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Stores the list reference without notifying; onViewCreatedImpl sets it before attaching
         * the adapter.
         */
        public void setImagePaths(ArrayList<String> imagePaths) {
            mImagePaths = imagePaths;
        }

        /**
         * The image's ACTION_DOWN records the swipe start X, and a click toggles the controls. The
         * file is loaded by URI; a null bitmap shows the default image centred on white.
         */
        public View createPageView(ViewGroup container, final int position) {
            final RelativeLayout layout = new RelativeLayout(container.getContext());
            layout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

            final ImageView imageView = new ImageView(container.getContext());
            imageView.setId(R.id.img);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layout.addView(imageView, layoutParams);

            RelativeLayout.LayoutParams imageParame = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageParame.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            imageParame.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(imageParame);

            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mInitialMotionX = event.getX();
                            break;
                    }

                    return false;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsMoreVisible) {
                        showMore(false);
                    } else {
                        showMore(true);
                    }
                }
            });

            final File dest = new File(mImagePaths.get(position));
            ImageLoader.getInstance().display(Uri.fromFile(dest).toString(),
                    mImagePaths.get(position), new LoadCallback() {
                @Override
                public void onProgressUpdate(String url, View view, int current,
                                             int total) {
                }

                @Override
                public void onLoadComplete(String url, Bitmap bitmap,
                                           Object model) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageResource(R.drawable.cartoon_default);
                        imageView.setBackgroundColor(Color.WHITE);
                    }
                }
            });

            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Keeps the primary page's view in mCurrentView.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (ViewGroup) object;
        }
    }

    /**
     * onPageScrolled marks scrolling and stops the refresh so progress ticks do not fight the
     * swipe. When the pager goes idle after a user change, the audio seeks to the new page's
     * start; after a playback-driven change the flag is cleared and refresh restarts.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(final int position) {
            mCurrentIndex = position;
        }

        @Override
        public void onPageScrolled(final int position, final float offset,
                                   final int positionOffsetPixels) {
            mScrollPosition = position;
            mPageOffset = offset;
            mIsScrolling = true;

            stopRefresh();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (!mIsAutoShowPage) {
                    mIsScrolling = false;
                    seekTo((int) caculateProgressByIndex(mCurrentIndex));
                } else {
                    mIsAutoShowPage = false;
                    //恢复歌词同步刷新
                    startRefresh(false);
                }
            }
        }
    };

    /**
     * 播放完成 或者是最后一页手动滑动了 时提交阅读结果，只提交一次
     */
    private void goToReadResult() {
        // The flag is set before loadData, so a status end and a last-page swipe together still
        // submit only once.
        if (mHasGoToPlay == false) {
            mHasGoToPlay = true;
            loadData(ACTION_SUBMIT_BOOK_END, 2);
        }
    }

    /**
     * Both branches build the submit URL from bookId, the first section's id, a time, mBookType
     * and a final 1 or 2. The end command sends seconds since mStartTime and parses a
     * SectionResult; sections must not be empty because get(0) is read.
     */
    @Override
    public Response onProcess(int command, int mode, Object... args) {
        Response response = null;
        if (command == ACTION_SUBMIT_BOOK_END) {

            long spendTime = (System.currentTimeMillis() - mStartTime) / 1000;
            String url = ApiRequestBuilder.getSubmitBookUrl(
                    mBookDetailInfo.bookId, mBookDetailInfo.sections.get(0).sectionId,
                    spendTime, mBookType, 2);
            response = new HttpTask().request(url, new SectionResult());
        } else {
            String url = ApiRequestBuilder.getSubmitBookUrl(
                    mBookDetailInfo.bookId, mBookDetailInfo.sections.get(0).sectionId,
                    0L, mBookType, 1);
            response = new HttpTask().request(url, new Response());
        }
        return response;
    }

    /**
     * The end result opens scene_task_result with the original arguments plus SKIP_FROM_TYPE 1 and
     * the result, then closes this scene. Other commands show the guide if it is still pending,
     * otherwise start playback.
     */
    @Override
    public void onGet(int command, int mode, Response result, Object... args) {
        super.onGet(command, mode, result, args);
        if (command == ACTION_SUBMIT_BOOK_END) {
            SectionResult sectionResult = (SectionResult) result;
            Bundle bundle = new Bundle(getArguments());
            bundle.putInt(BookTaskResultFragment.SKIP_FROM_TYPE, 1);
            bundle.putSerializable("params_result_info", sectionResult);
            getUIFragmentHelper().openScene("scene_task_result", bundle);
            finish();
            return;
        }

        if (PrefsHelper.getBoolean(SP_READING_BOOK_GUIDE + AppUtils.getUserName(), true)) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    showReadBookGuide();
                }
            });
        } else {
            playSong();
        }

    }

    /**
     * Both values default to 0 and negatives are clamped to 0. The page is shown as a user change,
     * so the pager reaching idle seeks the audio to that page's start.
     */
    private void restoreData() {
        mLastTime = PrefsHelper.getDefault().getPrefs().getLong(READ_SPEND_TIME + mBookDetailInfo.bookId + AppUtils.getUserName(), 0L);
        if (mLastTime < 0) {
            mLastTime = 0;
        }
        mCurrentIndex = PrefsHelper.getDefault().getPrefs().getInt(READ_LAST_INDEX + mBookDetailInfo.bookId + AppUtils.getUserName(), 0);
        if (mCurrentIndex < 0) {
            mCurrentIndex = 0;
        }

        if (mViewPager != null) {
            showPage(mCurrentIndex, false);
        }
    }

    /**
     * Per-user reading total across all books, in seconds. With a stored start of 1000, now 1600
     * and total 300, the total becomes 900 and start becomes 1600, so the next call counts from
     * now; a total of -1 counts as 0.
     */
    public static void recordTime() {
        long currentTime = System.currentTimeMillis() / 1000;
        PrefsHelper.putLong(SP_READING_BOOK_END_TIME + AppUtils.getUserName(), currentTime);
        long startTime = PrefsHelper.getLong(SP_READING_BOOK_START_TIME + AppUtils.getUserName());
        PrefsHelper.putLong(SP_READING_BOOK_START_TIME + AppUtils.getUserName(), currentTime);
        long totalTime = PrefsHelper.getLong(SP_READING_BOOK_TOTAL_TIME + AppUtils.getUserName());
        if (totalTime == -1) {
            totalTime = 0;
        }

        totalTime += (currentTime - startTime);
        PrefsHelper.putLong(SP_READING_BOOK_TOTAL_TIME + AppUtils.getUserName(), totalTime);
    }

    /**
     * A fast fling needs more than 25 dp of travel and more than 400 dp/s, e.g. 50 px and 800 px/s
     * at density 2.
     */
    private boolean determineTargetPage(int initialVelocity, int totalDelta) {
        boolean targetPage;
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int flingThreshold = (int) (25 * density);

        if (Math.abs(totalDelta) > flingThreshold && Math.abs(initialVelocity) > (int) (400 * density)) {
            targetPage = initialVelocity < 0 ? true : true;
        } else {
            // Otherwise the scroll position is rounded with 0.4 or 0.6 added: position 3, offset
            // 0.7 and index 3 give (int) 1.1 + 3 = 4, so true; offset 0.5 gives (int) 0.9 + 3 = 3,
            // so false.
            float truncator = 0.4f;
            int determineDirection = mScrollPosition >= mCurrentIndex ?
                    View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL;
            truncator = determineDirection == View.LAYOUT_DIRECTION_LTR ? 0.4f : 0.6f;
            final int scrollPos = (int) (truncator + mPageOffset) + mScrollPosition;
            targetPage = Math.abs(scrollPos - mCurrentIndex) > 0;
        }
        Logger.debug("wutong", "mInitialMotionX = " + mInitialMotionX + ", result = " + targetPage);
        return targetPage;
    }

    /**
     * Clears any pending tick first; true waits 1000 ms, false ticks immediately.
     */
    private void startRefresh(boolean atOnce) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH);
            if (atOnce) {
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
            } else {
                mHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }
    }

    private void stopRefresh() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH);
        }
    }

    /**
     * Called on each MSG_REFRESH tick; any exception from the service is printed and ignored.
     */
    private void fetchPosition() {
        try {
            mPlayBusService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written only by updatePlayStatus on the main thread.
     */
    private boolean mIsPlaying = false;

    /**
     * Starts the book mp3 at mAudioPath; a failing or null service only prints the exception.
     */
    private void playSong() {
        AudioItem item = new AudioItem(false, "", mAudioPath);
        try {
            mPlayBusService.play(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resume() {
        if (mPlayBusService != null) {
            try {
                mPlayBusService.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pause() {
        if (mPlayBusService != null) {
            try {
                mPlayBusService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the silent-mode toast once if the music volume is 0 when the view is created.
     */
    private void checkIsSilentMode() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && mIsFirstSilentMode) {
            ToastUtils.showLongToast(getContext(), "静音模式");
            mIsFirstSilentMode = false;
        }
    }

    /**
     * Repeats the silent check on each volume change broadcast, so muting while reading shows the
     * toast only if it has not appeared yet.
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                // 静音
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && mIsFirstSilentMode) {
                    ToastUtils.showLongToast(getContext(), "静音模式");
                    mIsFirstSilentMode = false;
                }
            }
        }
    }

    /**
     * Registered in onViewCreatedImpl and unregistered in onDestroyViewImpl; a receiver left
     * registered would keep this fragment reachable.
     */
    private VolumeChangeReceiver mReadVolumeReceiver = new VolumeChangeReceiver();

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(mReadVolumeReceiver, filter);
    }

    private void unRegisterReceiver() {
        if (mReadVolumeReceiver != null) {
            getActivity().unregisterReceiver(mReadVolumeReceiver);
        }
    }


    /**
     * Pauses audio while the mask is shown; dismissing it stores false under the user's guide key,
     * so it never shows again for that user, and resumes playback.
     */
    private void showReadBookGuide() {
        pause();
        GuideMaskBuilder builder = new GuideMaskBuilder(getActivity());
        builder.setTargetView(null).setMaskAlpha(180).setHighlightCircle(true)
                .setCornerRadius(10).setPadding(2)
                .addItem(new ReadingBookGuide())
                .setListener(new GuideMaskBuilder.GuideListener() {
                    @Override
                    public void onShow(String tag) {

                    }

                    @Override
                    public void onDismiss(String tag) {
                        PrefsHelper.putBoolean(SP_READING_BOOK_GUIDE + AppUtils.getUserName(), false);
                        resume();
                    }
                }, null)
                .show(this);
    }
}
