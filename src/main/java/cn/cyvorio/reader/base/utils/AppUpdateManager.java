/*
 * Offers an in-app upgrade when the version checker reports a new version, then downloads,
 * verifies and opens the new APK. The constructor registers upgradeListener with the checker
 * service. Its callback posts showUpgradeDialog to the main thread, and the dialog's confirm
 * button starts an ApkDownloadTask that saves into external storage. The task keeps a notification
 * current and reports to downloadListener, which shows, advances and dismisses a ProgressDialog on
 * the main thread. On success the task checks that the archive is signed like the installed app
 * and then launches the package installer; unregister detaches the manager from the checker.
 */
package cn.cyvorio.reader.base.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import cn.cyvorio.reader.MainActivity;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.UpgradeInfo;
import cn.cyvorio.reader.config.ConfigService;
import cn.cyvorio.reader.version.VersionCheckListener;
import cn.cyvorio.reader.version.VersionChecker;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.ReadingDialog;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.download.net.FileDownloader;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MainThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class AppUpdateManager {

    /**
     * Supplies the activity for service lookups and dialogs, and is finished after a download ends
     * when upgradeType is 2.
     */
    private BaseUIFragment host;


    /**
     * Every dialog and download step re-reads getVersionInfo() from this service rather than
     * keeping the UpgradeInfo handed to the callback.
     */
    private VersionChecker upgradeService;

    private boolean enabled = true;

    private ConfigService configService;

    @SuppressLint("WrongConstant")
    public AppUpdateManager(BaseUIFragment host) {
        this.host = host;
        // Both services are looked up on the host activity by custom string names; the lint
        // suppression covers these non-standard names.
        this.upgradeService = (VersionChecker) host.getActivity().getSystemService("upgrade_srv");
        this.configService = (ConfigService) host.getActivity().getSystemService("service_config");
        // upgradeListener is a field initializer, so it is already assigned when the constructor
        // body reaches this line.
        upgradeService.getListeners().addListener(upgradeListener);

    }

    /**
     * Until this is called, the checker's listener list keeps this manager and its host fragment
     * reachable, and new-version events can still open dialogs.
     */
    public void unregister() {
        upgradeService.getListeners().removeListener(upgradeListener);
    }

    private VersionCheckListener upgradeListener = new VersionCheckListener() {

        // Shows the dialog only while the checker holds version info; posting to the main thread
        // lets this callback arrive on any thread.
        @Override
        public void onNewVersion(boolean manual, UpgradeInfo upInfo) {
            if (upgradeService != null && upgradeService.getVersionInfo() != null) {
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        //显示升级对话框
                        showUpgradeDialog();
                    }
                });
            }
        }

        @Override
        public void onVersionStatus(boolean manual, int status) {
            if (upgradeService != null && upgradeService.getVersionInfo() == null) {
            }
        }
    };

    public void showUpgradeDialog() {
        // Built with no close icon, so the user can leave it only through Cancel or Upgrade.
        final ReadingDialog dialog = BaseDialog.createCenterDialog(host.getActivity(),
                ReadingDialog.class, 38);
        dialog.setIcon(R.drawable.icon_check_version_dialog_new);
        dialog.setTitle("是否要升级版本？");
        dialog.setSubTitleText("");
        dialog.setCloseVisible(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (2 == upgradeService.getVersionInfo().upgradeType) {

                }
                dialog.dismiss();
            }
        });
        dialog.setOkButton("升级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again because the version info may have been cleared between showing the
                // dialog and the click.
                if (upgradeService != null && upgradeService.getVersionInfo() != null) {
                    ApkDownloadTask task = new ApkDownloadTask();
                    task.setListener(downloadListener);
                    File downloadDir = Environment.getExternalStorageDirectory();
                    File apkFile = new File(downloadDir, upgradeService.getVersionInfo().apkName + ".apk");
                    // With an apkName such as "../x", the file resolves outside external storage;
                    // in that case the dialog closes and nothing is downloaded.
                    if (!isInDirectory(downloadDir, apkFile)) {
                        dialog.dismiss();
                        return;
                    }
                    // AsyncTask parameters are positional: index 0 is the URL and index 1 is the
                    // destination path, as doInBackground reads them.
                    task.execute(upgradeService.getVersionInfo().downloadUrl, apkFile.getAbsolutePath());
                    dialog.dismiss();
                    if (2 == upgradeService.getVersionInfo().upgradeType) {

                    }
                    Toast.makeText(host.getActivity(), "正在下载新版本，请稍候！", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show(host);
    }

    /**
     * onDownloadStart is called from the worker thread and the other callbacks from the UI thread,
     * so each one posts its work to the main thread before it touches the dialog or the host.
     */
    private UpdateDownloadListener downloadListener = new UpdateDownloadListener() {
        @Override
        public void onDownloadStart() {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showDownloadProgress();
                }
            });
        }

        @Override
        public void onDownloadProgress(final int progress) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Progress can be posted before the dialog is created; the null check skips
                    // those values.
                    if (downloadDialog != null) {
                        downloadDialog.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed() {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    // When upgradeType is 2, the host is finished after a failure as well as after
                    // a success.
                    if (2 == upgradeService.getVersionInfo().upgradeType) {
                        host.finish();
                    }
                }
            });
        }

        @Override
        public void onDownloadSucceeded() {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    if (2 == upgradeService.getVersionInfo().upgradeType) {
                        host.finish();
                    }
                }
            });
        }
    };

    private ProgressDialog downloadDialog;

    /**
     * Dismisses any visible progress dialog first, so repeated starts never stack dialogs; the
     * maximum of 100 matches the percentages from onDownloadProgress, and back presses or outside
     * touches cannot close it.
     */
    private void showDownloadProgress() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        downloadDialog = new ProgressDialog(host.getActivity());
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setTitle("下载更新");
        downloadDialog.setMax(100);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The appended separator stops a
     * sibling such as /sdcard2/a.apk from matching the base /sdcard. Any I/O error counts as
     * outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A one-shot task: doInBackground runs on a worker thread, and the pre, progress and post
     * hooks run on the UI thread; setListener must be called before execute for events to reach
     * the manager.
     */
    class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private NotificationManager notificationManager;
        private NotificationCompat.Builder notificationBuilder;
        private String apkPath;
        private UpdateDownloadListener listener;
        private boolean downloading;

        public ApkDownloadTask() {
            this.notificationManager = null;
            downloading = false;
            this.notificationManager = (NotificationManager) BaseApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        protected void onPreExecute() {
            notificationBuilder = new NotificationCompat.Builder(BaseApp.getContext());
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(BaseApp.getContext().getResources(), R.mipmap.ic_launcher));
            notificationBuilder.setContentTitle("版本升级");
            Intent intent = new Intent(BaseApp.getContext(), MainActivity.class);
            // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses any existing
            // PendingIntent with request code 0 and replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setProgress(100, 0, false);
            // Id 1 is reused by every later notify in this task, so progress, completion and
            // failure all replace one notification.
            this.notificationManager.notify(1, notificationBuilder.build());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (listener != null) {
                listener.onDownloadStart();
            }
            downloading = true;
            Boolean flag = new FileDownloader().downloadAll(new FileDownloader.DownloadListener() {

                private int lastProgress = 0;

                @Override
                public void onProgress(float progress) {
                    // Progress arrives as a fraction, so 0.4567 becomes 45; publishing only on
                    // change caps UI updates at about one per percent.
                    int p = (int) (progress * 100);
                    if (p != lastProgress) {
                        lastProgress = p;
                        ApkDownloadTask.this.publishProgress(lastProgress);
                    }
                }

                @Override
                public void onFileReady(String path) {

                }

                @Override
                public void onFailed() {

                }
            }, new FileDownloader.DownloadTask(params[0], params[1], 1.0F));
            // Set only after downloadAll returns, which is before onPostExecute reads it.
            apkPath = params[1];
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadDone(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * Accepts the archive only when it parses, carries at least one signature, and its
         * signature array equals the installed app's array element by element in the same order; a
         * missing package yields false.
         */
        private boolean hasAppSignature(String path) {
            try {
                PackageManager pm = BaseApp.getContext().getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
                PackageInfo installed = pm.getPackageInfo(BaseApp.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
                return archive != null && archive.signatures != null && archive.signatures.length > 0
                        && installed.signatures != null
                        && Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        protected void onDownloadDone(Boolean result) {
            downloading = false;
            // A false result, a missing path and a signature mismatch all take the failure branch,
            // so an unverified file is never opened.
            if (result && apkPath != null && hasAppSignature(apkPath)) {
                notificationBuilder.setProgress(0, 0, true);
                notificationBuilder.setContentText("下载完成");
                Notification notification = notificationBuilder.build();
                // Assigning replaces all flags with auto-cancel, so tapping dismisses the
                // notification; the defaults play the default sound.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_SOUND;
                notificationManager.notify(1, notification);
                if (listener != null) {
                    listener.onDownloadSucceeded();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file URI with the APK MIME type opens the package installer; NEW_TASK is
                // required because the activity is started from the application context, not from
                // an Activity.
                intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApp.getContext().startActivity(intent);
            } else {
                if (listener != null) {
                    listener.onDownloadFailed();
                }
                notificationBuilder.setProgress(0, 0, true);
                notificationBuilder.setContentText("下载失败..");
                notificationManager.notify(1, notificationBuilder.build());
                Toast.makeText(BaseApp.getContext(), "下载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * values[0] is the whole percentage published by doInBackground; it updates both the
         * notification bar and the listener.
         */
        protected void updateProgress(Integer... values) {
            notificationBuilder.setContentText("下载进度：" + values[0] + "%");
            notificationBuilder.setProgress(100, values[0], false);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(1, notification);
            if (listener != null) {
                listener.onDownloadProgress(values[0]);
            }
        }

        public void setListener(UpdateDownloadListener listener) {
            this.listener = listener;
        }
    }

    /**
     * onDownloadStart is called from the task's worker thread, and the other three callbacks from
     * the UI thread.
     */
    public interface UpdateDownloadListener {

        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadFailed();

        void onDownloadSucceeded();
    }
}
