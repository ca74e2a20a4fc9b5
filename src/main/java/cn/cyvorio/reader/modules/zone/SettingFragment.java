/*
 * Settings screen for the signed-in user: it shows the profile fetched from the server and lets
 * the user change avatar and nickname, clear cached files, open related scenes and log out. Each
 * action id passed to loadData is matched in onProcess, which builds the request or does the file
 * work, and in onGet and onFail, which apply the outcome to views and the stored account. Changing
 * the avatar is a chain: camera or gallery result, then a system crop into a local JPEG, then an
 * upload whose returned URL is posted to the server as ACTION_UPDATE_USERICON. The new avatar URL
 * and nickname reach onProcess through the mImagePath and editTextData fields, so each must be set
 * before its loadData call.
 */
package cn.cyvorio.reader.modules.zone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.fragment.CommonDialog;
import cn.cyvorio.reader.base.model.HeadPhotoInfo;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.base.model.UserInfoBean;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.modules.main.dialog.ChangeFaceDialog;
import cn.cyvorio.reader.modules.main.dialog.ChangeNameDialog;
import cn.cyvorio.reader.modules.main.dialog.FeedbackSuccessDialog;
import cn.cyvorio.reader.scale.FileUtils;
import cn.cyvorio.reader.scale.ReaderDirs;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.account.LogoutListener;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.widgets.AppTitleBar;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.ReadingDialog;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.image.loader.target.ImageViewTarget2;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.pair.StringPair;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.base.util.BaseHelper;

import java.io.File;
import java.util.ArrayList;

@Scene("scene_setting")
public class SettingFragment extends BaseSceneFragment implements View.OnClickListener {
    public static final String TAG = SettingFragment.class.getName();

    /**
     * Action ids shared by loadData, onProcess, onGet and onFail.
     */
    private static final int ACTION_UPDATE_USERICON = 1;
    private static final int ACTION_UPDATE_USERNAME = 2;
    private static final int ACTION_CLEARCACHE = 6;
    private static final int ACTION_USER_INFO = 8;
    /**
     * Request codes matched in onActivityResult, in the order the avatar flow uses them: capture
     * or pick, then crop.
     */
    private static final int REQCODE_CAMERA = 160;
    private static final int REQCODE_PICKER = 161;
    private static final int REQCODE_FROM_CROP = 162;

    /**
     * Last profile from ACTION_USER_INFO, set only in onGet; the nickname dialog reads its avatar
     * URL and current name from here.
     */
    private UserInfoBean mSettingUserInfo;

    @AttachViewId(R.id.iv_user_icon)
    ImageView mUserFace;
    @AttachViewId(R.id.tv_user_name)
    TextView mUserName;
    @AttachViewId(R.id.rl_user_icon_layout)
    View mUserIconLayout;
    @AttachViewId(R.id.rl_user_password_layout)
    View mUserPasswordLayout;
    @AttachViewId(R.id.rl_user_name_layout)
    View mUserNameLayout;
    @AttachViewId(R.id.rl_user_bind_layout)
    View mUserBindLayout;
    @AttachViewId(R.id.rl_feedback_layout)
    View mFeedbackLayout;
    @AttachViewId(R.id.rl_user_clear_layout)
    View mClearLayout;
    @AttachViewId(R.id.view_about)
    View mBtnAbout;
    @AttachViewId(R.id.rl_user_exit_layout)
    View mExitLayout;

    /**
     * mHeadPhotoLocalFile is where the crop writes the avatar JPEG and what gets uploaded;
     * mTempHeadPhotoFile is where the camera writes its capture. Both sit in the reader image
     * directory.
     */
    private File mHeadPhotoLocalFile, mTempHeadPhotoFile;
    /**
     * Avatar URL returned by the upload; sent as headPhoto in onProcess and then saved to the
     * account in onGet.
     */
    private String mImagePath;
    /**
     * Nickname typed in the change-name dialog, read by onProcess and onGet for
     * ACTION_UPDATE_USERNAME.
     */
    private String editTextData;
    private CommonDialog mDialog;
    /**
     * Kept so onGet can dismiss the avatar dialog once the server accepts the new photo.
     */
    private ChangeFaceDialog mChangeFaceDialog;

    /**
     * Filled from the framework's login_srv service; used to read and save the stored user and to
     * log out.
     */
    @SystemService("login_srv")
    private AccountService mLoginService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // File names are fixed here with a timestamp and random number; mHeadPhotoLocalFile is
        // null when no user is signed in.
        mHeadPhotoLocalFile = getHeadPhotoLocalFile();
        mTempHeadPhotoFile = getTempHeadImageFile();

        // Upload service looked up by name from the activity; used in onActivityResult to send the
        // cropped photo.
        mUploadService = (UploadService) getActivity().getSystemService(
                "com.cyvorio.service.upload_qiniu");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("设置");
        ((AppTitleBar) getTitleBar()).getBackBtn().setImageResource(
                R.drawable.read_back_brown_icon);
        return mInflater.inflate(R.layout.fragment_setting, null, false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The avatar and name rows get no listener here; onGet attaches them once the profile
        // arrives, so those rows do nothing until then.
        initView();
        refreshUserInfo();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQCODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera wrote into mTempHeadPhotoFile through EXTRA_OUTPUT, so that file is
            // cropped rather than anything in the result intent.
            Uri uri = Uri.fromFile(mTempHeadPhotoFile);
            crop(uri);
        } else if (requestCode == REQCODE_PICKER && resultCode == Activity.RESULT_OK) {
            // The gallery returns the chosen image's URI in the intent data.
            Uri uri = data.getData();
            crop(uri);
        } else if (requestCode == REQCODE_FROM_CROP && resultCode == Activity.RESULT_OK) {
            // The crop wrote to mHeadPhotoLocalFile; only an existing file is uploaded, otherwise
            // the result is ignored.
            if (mHeadPhotoLocalFile.exists()) {
                UploadTask task = new UploadTask(
                        1,
                        mHeadPhotoLocalFile.getAbsolutePath());
                // mUploadListener carries the flow on: onUploadStart shows loading and
                // onUploadSuccess posts the URL as ACTION_UPDATE_USERICON.
                mUploadService.upload(task, mUploadListener);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_icon_layout:
                updateUserHeadDialog();
                break;
            case R.id.rl_user_name_layout:
                showChangeNameDialig();
                break;
            case R.id.rl_user_clear_layout:
                AnalyticsUtil.onEvent("b_setting_clean");
                showClearDataDialog();
                break;
            case R.id.rl_user_password_layout:
                // Password, feedback and about each open their own scene with no arguments.
                getUIFragmentHelper().openScene("scene_change_password", (Bundle) null);
                break;
            case R.id.rl_feedback_layout:
                getUIFragmentHelper().openScene("scene_feedback", (Bundle) null);
                break;
            case R.id.view_about:
                getUIFragmentHelper().openScene("scene_about", (Bundle) null);
                break;
            case R.id.rl_user_exit_layout:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getFriendIds(Bundle arguments) {
        return new String[]{"scene_my_zone", "scene_readingPlanList", "scene_welcome_login"};
    }

    @Override
    public Response onProcess(int actionId, int type, Object... objects) {
        // Each request case merges the common parameters with one field and returns the parsed
        // response; ACTION_CLEARCACHE has no response of its own and returns the base class's
        // result.
        String url;
        ArrayList<StringPair> pairs;
        switch (actionId) {
            case ACTION_UPDATE_USERICON:
                url = ApiRequestBuilder.getChangeHeadPhotoUrl();
                pairs = new ArrayList<StringPair>();
                pairs.addAll(ApiRequestBuilder.getCommonParams());
                // mImagePath already holds the uploaded URL, set in onUploadSuccess just before
                // loadData.
                pairs.add(new StringPair("headPhoto", mImagePath));
                HttpTask task = new HttpTask();
                return task.post(url, null, pairs, new HeadPhotoInfo());
            case ACTION_UPDATE_USERNAME:
                url = ApiRequestBuilder.getChangeNicknameUrl();
                pairs = new ArrayList<StringPair>();
                pairs.addAll(ApiRequestBuilder.getCommonParams());
                // editTextData is set by the name dialog's confirm button before loadData.
                pairs.add(new StringPair("nickname", editTextData));
                task = new HttpTask();
                return task.post(url, null, pairs, new Response());
            case ACTION_CLEARCACHE:

                try {
                    // Downloads are paused before their files are deleted and restored after.
                    DownloadManager.getInstance().pauseAll();
                    // The image directory emptied here is also where the avatar and camera files
                    // are kept.
                    FileUtils.deleteDirContents(ReaderDirs.getAudioDir().getAbsolutePath());
                    FileUtils.deleteDirContents(ReaderDirs.getBooksDir().getAbsolutePath());
                    FileUtils.deleteDirContents(ReaderDirs.getImageDir().getAbsolutePath());
                    FileUtils.deleteDirContents(ReaderDirs.getTmpDir().getAbsolutePath());

                    DownloadManager.getInstance().restore();
                } catch (Exception e) {
                }

                break;
            case ACTION_USER_INFO:
                url = ApiRequestBuilder.getUserInfoUrl();
                task = new HttpTask();
                // Plain GET with no extra parameters, parsed into a UserInfoBean.
                return task.get(url, new UserInfoBean());
            default:
                break;
        }
        return super.onProcess(actionId, type, objects);
    }

    @Override
    public void onGet(int actionId, int type, Response result) {
        super.onGet(actionId, type, result);
        switch (actionId) {
            case ACTION_UPDATE_USERICON:
                // The new URL is saved in the stored account and friend scenes are notified before
                // the profile reloads.
                updateDatabaseUserFace(mImagePath);
                // 图片修改成功
                mChangeFaceDialog.dismiss();
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SettingFragment.this.getContext(),
                                "头像上传成功", Toast.LENGTH_SHORT).show();
                    }
                });
                // Reloading the profile shows the avatar as the server now reports it.
                refreshUserInfo();
                break;
            case ACTION_UPDATE_USERNAME:
                updateDatabaseUserName();
                // The name is shown at once from editTextData and then replaced by the refreshed
                // profile.
                mUserName.setText(editTextData);
                ToastUtils.showToast(getContext(), "昵称设置成功");
                refreshUserInfo();
                break;
            case ACTION_CLEARCACHE:
                ToastUtils.showToast(getContext(), "清理缓存成功");
                break;
            case ACTION_USER_INFO:
                // The cast relies on ACTION_USER_INFO's onProcess parsing into UserInfoBean; only
                // now do the avatar and name rows become clickable.
                mSettingUserInfo = (UserInfoBean) result;
                mUserIconLayout.setOnClickListener(this);
                mUserNameLayout.setOnClickListener(this);
                // The default user icon is used as the placeholder image for the avatar.
                ImageLoader.getInstance().display(mSettingUserInfo.avatarUrl,
                        new ImageViewTarget2(mUserFace), R.drawable.user_default_icon);
                mUserName.setText(mSettingUserInfo.name);
                break;
        }
    }

    @Override
    public void onFail(int actionId, int type, Response response) {
        // Restores the content view, covering the loading view shown by onUploadStart.
        showContent();
        if (actionId == ACTION_CLEARCACHE) {
            ToastUtils.showToast(getContext(), "清理缓存成功");
        } else if (actionId == ACTION_UPDATE_USERNAME) {
            ToastUtils.showToast(getContext(), "昵称修改失败");
        } else if (actionId == ACTION_UPDATE_USERICON) {
            ToastUtils.showToast(getContext(), "头像修改失败");
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only the feedback-success action is handled here; any other friend action is left to the
        // base class.
        String action = intent.getStringExtra("friend_action");
        if ("cn.cyvorio.reader.action_feedback_success".equals(action)) {
            showFeedBackDialog();
        }
    }

    private void showFeedBackDialog() {
        final FeedbackSuccessDialog dialog = BaseDialog.createCenterDialog(getActivity(), FeedbackSuccessDialog.class, 38);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The back key does not close this dialog, but a touch outside it does.
        dialog.setBackKeyBlocked(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(null);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mUserPasswordLayout.setOnClickListener(this);
        mUserBindLayout.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
        mFeedbackLayout.setOnClickListener(this);
        mBtnAbout.setOnClickListener(this);
        mExitLayout.setOnClickListener(this);
    }

    /**
     * 设置用户头像
     */
    private void updateUserHeadDialog() {
        // A new dialog is built on every tap and kept in mChangeFaceDialog for onGet.
        mChangeFaceDialog = BaseDialog.createCenterDialog(getActivity(), ChangeFaceDialog.class, 0);
        mChangeFaceDialog.setContent("更换头像", "拍照", "相册", new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {
                // A leftover capture is deleted and a fresh file name made, so the camera writes
                // to a new path; if no file exists the current unused path is reused.
                if (mTempHeadPhotoFile.exists()) {
                    mTempHeadPhotoFile.delete();
                    mTempHeadPhotoFile = getTempHeadImageFile();
                }
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mTempHeadPhotoFile));
                // The result comes back to onActivityResult as REQCODE_CAMERA.
                startActivityForResult(intent, REQCODE_CAMERA);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Any failure to start the picker is ignored and the dialog stays open.
                try {
                    startActivityForResult(intent, REQCODE_PICKER);
                } catch (Throwable e) {
                }
            }
        });

        mChangeFaceDialog.setBackKeyBlocked(true);
        mChangeFaceDialog.setCanceledOnTouchOutside(true);

        mChangeFaceDialog.show(null);

    }

    /**
     * Asks the system crop activity for a 1:1 image scaled to 150 by 150, written as JPEG to
     * mHeadPhotoLocalFile rather than returned in the intent; the result arrives as
     * REQCODE_FROM_CROP.
     */
    private void crop(Uri src) {
        // An earlier cropped file is deleted and a new name made, so the exists check in
        // onActivityResult only sees this crop's output.
        if (mHeadPhotoLocalFile != null && mHeadPhotoLocalFile.exists()) {
            mHeadPhotoLocalFile.delete();
            mHeadPhotoLocalFile = getHeadPhotoLocalFile();
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(mHeadPhotoLocalFile));
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQCODE_FROM_CROP);
    }

    private UploadService mUploadService;
    /**
     * Callbacks for the avatar upload started in onActivityResult.
     */
    private UploadListener mUploadListener = new UploadListener() {

        @Override
        public void onUploadProgress(UploadTask task, double progress) {
        }

        @Override
        public void onUploadError(UploadTask task, int code, final String message,
                                  String info) {
            // The UI work is posted to the main thread.
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
                }
            });
        }

        @Override
        public void onUploadSuccess(UploadTask task, String url) {
            // Does nothing unless isInited() reports true.
            if (!isInited()) {
                return;
            }
            Logger.log(TAG, "url = " + url);
            // The URL is stored before loadData because onProcess reads it to build the request
            // and onGet saves it.
            mImagePath = url;
            loadData(ACTION_UPDATE_USERICON, 2);
        }

        @Override
        public void onUploadStart(UploadTask task) {
            getLoadingView().showLoading("头像上传中...");
        }

        @Override
        public void onUploadCancel(UploadTask task, int code, String message,
                                   String info) {
        }
    };

    /**
     * Returns null without a signed-in user; otherwise the name has the form userId_millis_n.jpg
     * with n in 0 to 9999.
     */
    private File getHeadPhotoLocalFile() {
        File file = null;
        if (AppUtils.getUserInfo() != null) {
            String userId = AppUtils.getUserInfo().userId;
            file = new File(ReaderDirs.getImageDir(), userId + "_" + System.currentTimeMillis() + "_"
                    + ((int) (Math.random() * 10000)) + ".jpg");
        }
        return file;
    }

    /**
     * Always returns a file: the user id prefix is left out when there is no user or the id is
     * empty, giving millis_n.tmp.
     */
    private File getTempHeadImageFile() {
        StringBuilder b = new StringBuilder();
        if (AppUtils.getUserInfo() != null && !TextUtils.isEmpty(AppUtils.getUserInfo().userId)) {
            b.append(AppUtils.getUserInfo().userId).append("_");
        }
        b.append(System.currentTimeMillis()).append("_")
                .append((int) (Math.random() * 10000)).append(".tmp");
        return new File(ReaderDirs.getImageDir(), b.toString());
    }

    /**
     * Changes the saved account's nickname when a user is stored, and notifies friend scenes
     * either way.
     */
    private void updateDatabaseUserName() {
        UserInfo userInfo = mLoginService.getUser();
        if (userInfo != null) {
            userInfo.nickname = editTextData;
            mLoginService.saveUser(userInfo);
        }

        FriendNotifier.notifyUserInfoChanged(this);
    }

    /**
     * Changes the saved account's head photo URL when a user is stored, and notifies friend scenes
     * either way.
     */
    private void updateDatabaseUserFace(String imgURL) {
        UserInfo userInfo = mLoginService.getUser();
        if (userInfo != null) {
            userInfo.headPhotoUrl = imgURL;
            mLoginService.saveUser(userInfo);
        }

        FriendNotifier.notifyUserInfoChanged(this);
    }

    /**
     * 加载数据
     */
    private void refreshUserInfo() {
        loadData(ACTION_USER_INFO, 2);
    }

    /**
     * 修改用户昵称
     */
    private void showChangeNameDialig() {
        final ChangeNameDialog dialog = BaseDialog.createCenterDialog(getActivity(), ChangeNameDialog.class, 0);
        // The dialog is prefilled with the current avatar and name from mSettingUserInfo.
        dialog.setContent("请输入新昵称", "取消", "确认", mSettingUserInfo.avatarUrl, mSettingUserInfo.name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseHelper.hideSoftInput(getActivity());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getConfirmButton();
                editTextData = dialog.getInputName();
                // Empty input keeps the dialog open and sends nothing.
                if (!TextUtils.isEmpty(editTextData)) {
                    loadData(ACTION_UPDATE_USERNAME, 2);
                    dialog.dismiss();
                    BaseHelper.hideSoftInput(getActivity());
                }
            }
        });
        dialog.setBackKeyBlocked(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(null);
    }

    /**
     * 清理数据dialog
     */
    public void showClearDataDialog() {
        final ReadingDialog dialog = BaseDialog.createCenterDialog(getActivity(), ReadingDialog.class, 38);
        dialog.setIcon(R.drawable.icon_check_version_dialog);
        dialog.setTitle("清理缓存");
        dialog.setSubTitleText("清理缓存将清除已经下载的漫画和图书，确定清理缓存吗?");
        dialog.setCloseVisible(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the cache clear; the toast comes from onGet or onFail.
                loadData(ACTION_CLEARCACHE, 2);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * 退出登录 dialog
     */
    public void showExitDialog() {
        final ReadingDialog dialog = BaseDialog.createCenterDialog(getActivity(), ReadingDialog.class, 38);
        dialog.setIcon(R.drawable.icon_check_version_dialog);
        dialog.setTitle("退出当前账号?");
        dialog.setSubTitleText("");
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
                // The dialog is dismissed right after logout starts; navigate(1) runs only when
                // logout reports onFinish.
                mLoginService.logout(new LogoutListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        getUIFragmentHelper().navigate(1);
                    }
                });
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }
}
