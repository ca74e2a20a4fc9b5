/*
 * Lets the user replace their avatar by taking a photo or picking one from the gallery, cropping
 * it to a square, saving it and uploading it. Each step is started with startActivityForResult.
 * onActivityResult then moves to the next step: a camera or gallery result starts the crop, and a
 * crop result saves and uploads the image. The shared mHeadImageFile is created when the view is
 * built. The camera writes into it, and the cropped bitmap is later saved over it before that path
 * is uploaded. mUploadListener shows a loading view while the upload runs and restores the content
 * when it succeeds or fails.
 */
package cn.cyvorio.reader.modules.zone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.scale.FileUtils;
import cn.cyvorio.reader.scale.ReaderDirs;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;

import java.io.File;

/**
 * 头像编辑界面
 */
@Scene("scene_mine_profile")
public class MineProfileFragment extends BaseSceneFragment implements View.OnClickListener {
    /**
     * Used as the log tag when an upload succeeds.
     */
    private static final String TAG = MineProfileFragment.class.getSimpleName();

    /**
     * Each launched activity is tagged with one of these codes so that onActivityResult knows
     * which step just finished.
     */
    private static final int REQCODE_CAMERA = 160;
    private static final int REQCODE_PICKER = 161;
    private static final int REQCODE_FROM_CROP = 162;

    @AttachViewId(R.id.btn_photograph)
    Button mBtnPhotograph;
    @AttachViewId(R.id.btn_choose_album)
    Button mBtnChooseAlbum;
    @AttachViewId(R.id.iv_head)
    ImageView mIvHead;

    /**
     * Chosen once per view creation. The camera writes the full photo here, then the cropped
     * bitmap is saved to the same path, and that path is what gets uploaded.
     */
    private File mHeadImageFile;

    /**
     * Injected by the framework from the service key and used only to upload the cropped avatar.
     */
    @SystemService("com.cyvorio.service.upload_qiniu")
    UploadService mUploadService;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return mInflater.inflate(R.layout.layout_mine_profile, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mBtnPhotograph.setOnClickListener(this);
        mBtnChooseAlbum.setOnClickListener(this);
        // Must be set before any click, because the camera branch builds its output Uri from this
        // file.
        mHeadImageFile = getHeadImageFile();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose_album:
                // If no app handles the gallery pick, the exception is swallowed and the tap does
                // nothing.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    startActivityForResult(intent, REQCODE_PICKER);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case R.id.btn_photograph:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Passing a file Uri as EXTRA_OUTPUT makes the camera write the full image into
                // mHeadImageFile. That is why the camera result is read back from the file and not
                // from the result intent.
                Uri uri = Uri.fromFile(mHeadImageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQCODE_CAMERA);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored, and the
        // flow stops without a message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQCODE_CAMERA) {
                crop(Uri.fromFile(mHeadImageFile));
            } else if (requestCode == REQCODE_PICKER) {
                crop((data.getData()));
            } else if (requestCode == REQCODE_FROM_CROP) {
                // The crop request sets return-data to true, so the cropped image comes back as a
                // Bitmap under the "data" extra, not as a file.
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    final Bitmap bitmap = bundle.getParcelable("data");
                    // The preview is set before the null check, so a null bitmap clears the
                    // ImageView and skips the save and upload.
                    mIvHead.setImageBitmap(bitmap);
                    if (bitmap != null) {
                        // Saving first puts the cropped image at the path the upload task reads.
                        // For a camera photo this overwrites the original shot.
                        FileUtils.saveBitmap(bitmap, mHeadImageFile);
                        mUploadService.upload(new UploadTask(1,
                                mHeadImageFile.getAbsolutePath()), mUploadListener);
                    }
                }
            }
        }
    }

    /**
     * Asks for a 1:1 crop scaled to 150x150 and returned inline. A device without a handler for
     * this crop action shows a "cannot crop" toast instead.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        try {
            startActivityForResult(intent, REQCODE_FROM_CROP);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast(getContext(), "无法裁剪！");
        }
    }

    /**
     * The name joins the user id (or "unknown" when no user is cached), the current millis and a
     * random number from 0 to 9999. For example, user "u7" with Math.random() giving 0.12345
     * produces "u7_<millis>_1234.jpg", so repeated edits get distinct files.
     */
    private File getHeadImageFile() {
        UserInfo userInfo = AppUtils.getUserInfo();
        String imageName = (userInfo != null ? userInfo.userId : "unknown") + "_" + System.currentTimeMillis()
                + "_" + ((int) (Math.random() * 10000)) + ".jpg";
        return new File(ReaderDirs.getImageDir(), imageName);
    }

    /**
     * Upload callbacks. The start callback shows the loading view. Success and error post their UI
     * work through MainThreadUtils, so the view changes run on the main thread whatever thread
     * delivers the callback.
     */
    private UploadListener mUploadListener = new UploadListener() {
        @Override
        public void onUploadStart(UploadTask uploadTask) {
            getLoadingView().showLoading("头像上传中...");
        }

        @Override
        public void onUploadProgress(UploadTask uploadTask, double progress) {
        }

        @Override
        public void onUploadSuccess(UploadTask uploadTask, String url) {
            // When isInited() is false the callback returns at once and leaves the loading view
            // untouched.
            if (!isInited()) return;
            Logger.debug(TAG, "url = " + url);
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // The returned URL is only logged. Here the loading view is swapped back to
                    // the content.
                    showContent();
                }
            });
        }

        @Override
        public void onUploadError(UploadTask uploadTask, int code, String message, String info) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    // Uses the application context, so the toast does not depend on this
                    // fragment's activity.
                    ToastUtils.showLongToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
                }
            });
        }

        // The progress and cancel callbacks do nothing.
        @Override
        public void onUploadCancel(UploadTask uploadTask, int code, String message, String info) {
        }
    };
}
