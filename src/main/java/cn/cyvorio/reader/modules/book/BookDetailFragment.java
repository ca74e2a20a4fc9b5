/*
 * Shows one book's detail page (cover, name, description, counts and a section list) and gets the
 * reader into the book. Tapping the cover or the first section opens the reading scene if the
 * unpacked book directory exists; otherwise, when online, it downloads the package, asking first
 * when not on wifi. startDownLoad registers mTaskListener with the shared DownloadManager and
 * keeps the task in mDownLoasTask. The listener then drives the progress ring and, on success, an
 * expand animation whose end opens the reading scene. checkIsDownloading reads that task's state
 * to block repeat downloads and section taps. mIsVisable, set by setVisibleToUser, gates every
 * listener update, and onDestroyViewImpl stops the task and unregisters the listener.
 */
package cn.cyvorio.reader.modules.book;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.modules.book.adapter.GradedTaskListAdapter;
import cn.cyvorio.reader.modules.book.view.BottomSpaceDecoration;
import cn.cyvorio.reader.scale.FileUtils;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.CircleExpandView;
import cn.cyvorio.reader.widgets.ProgressCircleView;
import cn.cyvorio.reader.widgets.ReadingDialog;
import cn.cyvorio.reader.widgets.RoundedImageTarget;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.NetworkUtils;
import com.solsabex.framework.utils.ToastUtils;

import java.io.File;

@Scene("scene_book_detail")
public class BookDetailFragment extends BaseSceneFragment {

    /**
     * Ring shown while downloading; onDestroyViewImpl nulls it, which is why updateProgress,
     * dealDownloadError and openReadingBookFragment check for null first.
     */
    private ProgressCircleView mDownloadProgress;
    /**
     * Circle drawn behind the ring during a download; on success it expands and is then hidden.
     */
    private CircleExpandView mDownLoadingBack;
    /**
     * Null until the first startDownLoad, so onDestroyViewImpl only unregisters the listener once
     * a download has been attempted.
     */
    private DownloadManager mDownloadManager;
    /**
     * Task for this book's package; the callbacks compare its key with the reporting task's key so
     * events from other tasks on the shared manager are dropped.
     */
    private DownloadTask mDownLoasTask;

    /**
     * Read from the "book_info" argument; every view setup and click handler dereferences it, so
     * the fragment must be created with that argument.
     */
    private BookPackage mBookDetailInfo;
    /**
     * Mirrors setVisibleToUser; while false, progress and finish callbacks change nothing.
     */
    private boolean mIsVisable;
    /**
     * Optional callback told the book id each time startDownLoad runs.
     */
    private OnBookListener mOnBookListener;

    /**
     * Defaults to 1 when the argument is missing; it is passed on unchanged to the task scene and
     * the reading scene.
     */
    private int bookType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(TransitionAnim.RIGHT_TO_LEFT);
        if (getArguments() != null) {
            mBookDetailInfo = (BookPackage) getArguments().getSerializable("book_info");
            bookType = getArguments().getInt("params_book_type", 1);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_graded_task_book_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mDownloadProgress = (ProgressCircleView) view.findViewById(R.id.reading_round_progress);
        FrameLayout fl_label = (FrameLayout) view.findViewById(R.id.fl_label);
        // The label and the change-book button in the shared layout are hidden on this page.
        fl_label.setVisibility(View.GONE);
        mDownLoadingBack = (CircleExpandView) view.findViewById(R.id.down_loading_back);

        ImageView iv_book_img = (ImageView) view.findViewById(R.id.book_img);
        // The corner radius is 5 dp converted to pixels, so corners look the same on every screen
        // density.
        ImageLoader.getInstance().display(mBookDetailInfo.coverUrl,
                new RoundedImageTarget(iv_book_img, DisplayUtils.dpToPxByAppContext(5.0F)), 0);
        // Unlike a section tap, a cover tap does not check for a running download here;
        // checkBeforeReading does that itself before downloading.
        iv_book_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookDetailInfo.locked) {
                    ToastUtils.showLongToast(getContext(), "还未解锁");
                } else {
                    checkBeforeReading();
                }
            }
        });

        TextView tv_book_name = (TextView) view.findViewById(R.id.book_name);
        TextView tv_book_desc = (TextView) view.findViewById(R.id.book_desc);
        TextView tv_read_times = (TextView) view.findViewById(R.id.read_times);
        TextView tv_change_book = (TextView) view.findViewById(R.id.change_book);
        tv_change_book.setVisibility(View.GONE);
        TextView tv_read_text = (TextView) view.findViewById(R.id.read_text);
        TextView tv_word_text = (TextView) view.findViewById(R.id.word_text);
        TextView tv_words_text = (TextView) view.findViewById(R.id.words_text);
        RecyclerView task_list = (RecyclerView) view.findViewById(R.id.task_list);

        tv_book_name.setText(mBookDetailInfo.bookName);
        tv_book_desc.setText(mBookDetailInfo.description);
        // The read count is formatted into a string resource rather than set directly.
        tv_read_times.setText(getString(R.string.book_read_count_total, mBookDetailInfo.readCount));
        tv_read_text.setText(mBookDetailInfo.wordCount);
        tv_word_text.setText(mBookDetailInfo.characterCount);
        tv_words_text.setText(mBookDetailInfo.wordsCount);

        // The adapter shows mBookDetailInfo.sections and reports taps back through mOnTaskListener
        // with the row position, which indexes the same list.
        GradedTaskListAdapter adapter = new GradedTaskListAdapter();
        adapter.setLocked(mBookDetailInfo.locked);
        adapter.setTaskListener(mOnTaskListener);
        adapter.setNewData(mBookDetailInfo.sections);
        task_list.setAdapter(adapter);
        task_list.setLayoutManager(new LinearLayoutManager(getContext()));
        task_list.addItemDecoration(new BottomSpaceDecoration());
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stopping the task and removing the listener keeps callbacks from the shared manager off
        // a fragment whose views are gone.
        if (mDownLoasTask != null) {
            mDownLoasTask.stop();
        }
        if (mDownloadManager != null) {
            mDownloadManager.removeListener(mTaskListener);
        }
        if (mDownloadProgress != null) {
            mDownloadProgress = null;
        }
    }

    /**
     * Checks run in a fixed order: a running download blocks everything, then a locked book, then
     * position 0 reads the book itself (same path as the cover), and any other row needs its
     * section's star to be 0 or more. For example, tapping row 2 with star -1 shows the "previous
     * level not finished" toast.
     */
    private GradedTaskListAdapter.OnTaskClickListener mOnTaskListener = new GradedTaskListAdapter.OnTaskClickListener() {

        @Override
        public void onTaskClick(String taskId, int position) {
            if (checkIsDownloading()) {
                ToastUtils.showLongToast(getContext(), "正在下载...");
            } else if (mBookDetailInfo.locked) {
                ToastUtils.showLongToast(getContext(), "还未解锁");
            } else if (position == 0) {
                checkBeforeReading();
            } else {
                if (mBookDetailInfo.sections.get(position).star < 0) {
                    ToastUtils.showLongToast(getContext(), "还未完成上一关");
                } else {
                    // The task scene gets the book id, the tapped task id, bookType and the whole
                    // book object.
                    getUIFragmentHelper().openTaskScene(mBookDetailInfo.bookId, taskId, bookType, mBookDetailInfo);
                }
            }
        }
    };

    private DownloadTask.TaskListener mTaskListener = new DownloadTask.TaskListener() {

        @Override
        public void onStarted(DownloadTask task, long downloadedSize, long totalSize) {

        }

        @Override
        public void onProgress(DownloadTask task, final long downloadedSize, final long totalSize) {
            // Progress is ignored while hidden, for any other task's key, or once the task reports
            // it is not running.
            if (!mIsVisable) {
                return;
            }
            if (!TextUtils.equals(mDownLoasTask.getKey(), task.getKey()) || !task.isRunning()) {
                return;
            }
            updateProgress(downloadedSize, totalSize);
        }

        @Override
        public void onFinished(final DownloadTask task, final int state) {
            // The finish handling is posted through MainThreadUtils because it touches views and
            // starts an animation.
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsVisable) {
                        return;
                    }
                    if (!TextUtils.equals(mDownLoasTask.getKey(), task.getKey())) {
                        return;
                    }

                    switch (state) {

                        // download succeeded
                        case 0:
                            if (mDownloadProgress != null) {
                                mDownloadProgress.setVisibility(View.GONE);
                            }
                            // Expands the background over 2000 ms; the reading scene opens only
                            // when the animation ends, not when the download finishes.
                            mDownLoadingBack.startExpand(1000 * 2, new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    mDownLoadingBack.setVisibility(View.GONE);
                                    openReadingBookFragment();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                            break;

                        // download failed
                        case 1:
                        case 2:
                            // Uses the application context for the toast, not the fragment's
                            // context.
                            ToastUtils.showLongToast(getContext().getApplicationContext(), "下载失败");
                            // Resets the task and deletes the partial file so the next tap can
                            // start a fresh download.
                            dealDownloadError(task);
                            break;
                        default:
                            break;
                    }
                }
            });

        }

        @Override
        public void onCancelled(DownloadTask task) {

        }

    };

    /**
     * Percentage is computed in long arithmetic before the cast, so large byte counts don't
     * overflow: 3,000 of 12,000 bytes gives 25. When downloaded reaches or passes total, nothing
     * is set and the ring keeps its last value. When either size is 0 or less, the ring drops to
     * 0.
     */
    private void updateProgress(final long downloadedSize, final long totalSize) {
        if (mDownloadProgress != null) {
            if (totalSize > 0 && downloadedSize > 0) {
                if (downloadedSize < totalSize) {
                    int process = (int) ((downloadedSize * 100) / totalSize);
                    mDownloadProgress.setProgress(process);
                }
            } else {
                mDownloadProgress.setProgress(0);
            }

        }
    }

    /**
     * Hides the ring (GONE) and the background (INVISIBLE, keeping its space). It then sets the
     * task's state and sizes to 0, so checkIsDownloading turns false, and deletes the file at
     * getBookFilePath, the same path startDownLoad gave the task.
     */
    private void dealDownloadError(final DownloadTask task) {
        if (mDownloadProgress != null) {
            mDownloadProgress.setVisibility(View.GONE);
        }
        if (mDownLoadingBack != null) {
            mDownLoadingBack.setVisibility(View.INVISIBLE);
        }
        task.setState(0);
        task.setDownloadedSize(0);
        task.setTotalSize(0);
        FileUtils.deleteFile(FileUtils.getBookFilePath(mBookDetailInfo.packageUrl));
    }

    private void checkBeforeReading() {
        // Only the book directory path is tested; the download itself writes to getBookFilePath, a
        // different helper.
        if (new File(FileUtils.getBookDirPath(mBookDetailInfo.packageUrl)).exists()) {
            openReadingBookFragment();
        } else {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Off wifi this shows the mobile data dialog and on wifi it downloads directly;
                // the dialog's OK path repeats the empty-url and in-progress checks.
                if (!NetworkUtils.isWifi(getActivity())) {
                    if (!checkIsDownloading()) {
                        showMobileNetDialog();
                    } else {
                        ToastUtils.showLongToast(getContext(), "正在下载...");
                    }
                } else {
                    // An empty package url can't be downloaded, so the user gets a toast instead.
                    if (TextUtils.isEmpty(mBookDetailInfo.packageUrl)) {
                        ToastUtils.showLongToast(getActivity(), "书籍地址为空");
                    } else {
                        if (!checkIsDownloading()) {
                            startDownLoad();
                        } else {
                            ToastUtils.showLongToast(getContext(), "正在下载...");
                        }
                    }
                }
            } else {
                // With no network at all, neither the dialog nor the download is attempted.
                ToastUtils.showLongToast(getActivity(), "网络不可用");
            }
        }
    }

    /**
     * Public, and used by section taps, checkBeforeReading and the mobile-data dialog. It is false
     * when no task exists yet.
     */
    public boolean checkIsDownloading() {
        // states 4, 1 and 2 count as a download in progress
        return mDownLoasTask != null && (mDownLoasTask.getState() == 4 || mDownLoasTask.getState() == 1 || mDownLoasTask.getState() == 2);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Feeds the mIsVisable gate in both download callbacks.
        mIsVisable = isVisibleToUser;
    }

    /**
     * Notifies mOnBookListener first, then registers mTaskListener, shows the ring and background
     * and sets the ring's running and style fields. Finally it gets or creates the task under
     * toKey(packageUrl), with the package url as source and getBookFilePath as destination. Any
     * exception is printed and swallowed, so the views may stay shown while mDownLoasTask keeps
     * its earlier value.
     */
    public void startDownLoad() {
        if (mOnBookListener != null) {
            mOnBookListener.onBookSelected(mBookDetailInfo.bookId);
        }
        try {
            mDownloadManager = DownloadManager.getInstance();
            mDownloadManager.addListener(mTaskListener);
            mDownloadProgress.setMax(100);
            mDownloadProgress.setVisibility(View.VISIBLE);
            mDownLoadingBack.setVisibility(View.VISIBLE);
            mDownloadProgress.running = true;
            mDownloadProgress.style = 1;
            String key = mDownloadManager.toKey(mBookDetailInfo.packageUrl);
            mDownLoasTask = mDownloadManager.getOrCreateTask(key, "read_book_task", mBookDetailInfo.packageUrl, FileUtils.getBookFilePath(mBookDetailInfo.packageUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the ring first so it isn't left running if the page is shown again.
     */
    private void openReadingBookFragment() {
        if (mDownloadProgress != null) {
            mDownloadProgress.running = false;
            mDownloadProgress.setProgress(0);
        }
        Bundle arguments = new Bundle();
        // bookType is stored via putSerializable as a boxed Integer, alongside the book under the
        // params_ keys the reading scene reads.
        arguments.putSerializable("params_book_type", bookType);
        arguments.putSerializable("params_book_info", mBookDetailInfo);
        getUIFragmentHelper().openScene("scene_book_read", arguments);
    }


    public void showMobileNetDialog() {
        // Asks for consent to download over mobile data and shows the package size formatted by
        // FileUtils.
        final ReadingDialog dialog = (ReadingDialog) BaseDialog.createCenterDialog(getActivity(), ReadingDialog.class, 38);
        dialog.setIcon(R.drawable.icon_check_version_dialog);
        dialog.setTitle("当前无WIFI,是否允许使用流量下载？");
        dialog.setSubTitleText("缓存该图书需要消耗：" + FileUtils.formatSize(mBookDetailInfo.packageSize));
        dialog.setCloseVisible(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The OK path checks the url and the download state again at tap time, since the
                // state can change while the dialog is open.
                if (TextUtils.isEmpty(mBookDetailInfo.packageUrl)) {
                    ToastUtils.showLongToast(getActivity(), "书籍地址为空");
                } else {
                    if (!checkIsDownloading()) {
                        startDownLoad();
                    } else {
                        ToastUtils.showLongToast(getContext(), "正在下载。。。");
                    }
                }

            }

        });
        dialog.show(this);
    }

    /**
     * The listener is read each time startDownLoad runs, so it can be set at any point before a
     * download.
     */
    public void setOnBookListener(OnBookListener onBookListener) {
        this.mOnBookListener = onBookListener;
    }

    /**
     * Called with the book id at the start of each download attempt; BookIndexFragment uses it to
     * freeze paging.
     */
    public interface OnBookListener {
        void onBookSelected(String bookId);
    }

}
