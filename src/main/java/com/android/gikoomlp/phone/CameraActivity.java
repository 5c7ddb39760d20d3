/*
 * Lets the user take a photo or pick one from the gallery, crop it to a 480 by 480 square when
 * isCrop is set, preview it and upload it. Every capture, crop or save writes to the one fixed
 * file behind tempFileUri, which initSavePath sets in onCreate before any button can be pressed.
 * onActivityResult decodes that file into the shared static bitmap for the preview and switches
 * both buttons into upload mode. The buttons read their tag to choose an action: tag 0 starts
 * capture or picking, tag 1 uploads or closes the screen. An upload result comes back through
 * uploadCallback, which posts a message to handler; handler shows a toast and finishes the
 * activity.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.util.FileUploadUtils;
import com.ralrano.common.SDCardTools;

import ralrano.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which external screen has returned.
     */
    private static final int CAMERA_WITH_DATA = 1;
    private static final int CAMERA_CROP_PHOTO = 2;
    private static final int ALBUM_WITH_DATA = 3;
    private static final int ALBUM_CROP_PHOTO = 4;

    /**
     * Set to this activity in onCreate and held in a static field.
     */
    public static Context context = null;
    /**
     * Nothing in this class assigns it after its initializer, so the crop paths are the ones
     * taken.
     */
    private static boolean isCrop = true;       //为true用裁剪，为false用原图
    private TextView cameraBtn;
    private TextView albumBtn;
    private ImageView preView;
    /**
     * Shared target file: the camera and the croppers write to it, the album path saves a copy
     * into it, and the upload reads from its path.
     */
    private static Uri tempFileUri = null;
    /**
     * Shared preview image; each result branch recycles the old one before decoding a new one into
     * it.
     */
    private static Bitmap bitmap = null;

    //上传到七牛回调
    public void uploadCallback(boolean isSucess, String response) {
        // Turns the result into a message, what 0 for success and 1 for failure, and posts it to
        // handler so the toast and finish run in handleMessage on the handler's thread.
        if (isSucess) { // 上传图片成功
            Message msg = new Message();
            msg.what = 0;
            msg.obj = response;
            handler.sendMessage(msg);
        } else {       // 上传图片失败
            Message msg = new Message();
            msg.what = 1;
            msg.obj = response;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galnotec.phone.xmz.R.layout.activity_camera);
        context = this;

        //初始化上传路径
        initSavePath();

        cameraBtn = (TextView)findViewById(com.galnotec.phone.xmz.R.id.camera_btn);
        albumBtn = (TextView)findViewById(com.galnotec.phone.xmz.R.id.album_btn);
        preView = (ImageView)findViewById(com.galnotec.phone.xmz.R.id.preview);

        // Gives both buttons an Integer tag of 0 before any click can happen; the listeners cast
        // and unbox that tag, and a null tag would throw NullPointerException.
        switchButtonState(0);

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A status of 1 or 2 only shows a toast and goes no further; any other value lets
                // the action run.
                int sdStatus = SDCardTools.checkSDCard();
                if (1 == sdStatus) {
                    showToast(getString(R.string.sdcard_nosize));
                } else if (2 == sdStatus) {
                    showToast(getString(R.string.sdcard_unmount));
                } else {
                    // Tag 0 means nothing has been captured yet, and tag 1 means an image is ready
                    // in tempFileUri.
                    Integer status = (Integer) cameraBtn.getTag();
                    if (status == 0) {   // 拍照摄像
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera writes the full image to tempFileUri
                        // instead of returning a thumbnail in the result intent.
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
                        startActivityForResult(openCameraIntent, CAMERA_WITH_DATA);
                    }
                    if (1 == status) {   // 上传图片
                        // Uploads the file at tempFileUri; the outcome arrives through
                        // uploadCallback.
                        FileUploadUtils uploadUtils = new FileUploadUtils(CameraActivity.this, tempFileUri.getPath());
                        uploadUtils.upload(1, 0);
                    }
                }
            }
        });

        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sdStatus = SDCardTools.checkSDCard();
                if (1 == sdStatus) {
                    showToast(getString(R.string.sdcard_nosize));
                } else if (2 == sdStatus) {
                    showToast(getString(R.string.sdcard_unmount));
                } else {
                    // Reads the camera button's tag because switchButtonState always gives both
                    // buttons the same tag.
                    Integer status = (Integer) cameraBtn.getTag();
                    if (status == 0) {  // 从相册中获取
                        if (isCrop) {
                            cropAlbumImage();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, ALBUM_WITH_DATA);
                        }
                    }
                    if (1 == status) {  // 取消
                        // In upload mode this button is relabelled as a cancel button, so it
                        // closes the screen without uploading.
                        finish();
                    }
                }
            }
        });
    }

    //根据拍照、相册不同状态，显示不同文字
    private void switchButtonState(int status) {
        // Status 0 is the capture labels with tag 0, status 1 is the upload and cancel labels with
        // tag 1; any other value changes nothing.
        if (0 == status) {
            cameraBtn.setTag(0);
            cameraBtn.setText(R.string.image_camera);
            albumBtn.setTag(0);
            albumBtn.setText(R.string.image_album);
        }
        if (1 == status) {
            cameraBtn.setTag(1);
            cameraBtn.setText(R.string.upload);
            albumBtn.setTag(1);
            albumBtn.setText(R.string.alert_no1);
        }
    }

    //初始化上传路径
    @SuppressLint("SdCardPath")
    private void initSavePath() {
        // Makes sure the upload folder exists before the camera or a cropper is asked to write
        // into it; the URI below is a fixed string and is not built from this folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "Gikoo_Upload");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        tempFileUri = Uri.parse("file:///sdcard/Gikoo_Upload/upload.jpg");
    }

    /**
     * 图片剪切界面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips every branch, so the buttons keep their current
        // state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA:     // 通过相机拍摄
                    Log.v("tbp", "camera with data back");
                    if (isCrop) {        // 拍摄后剪切
                        // Passes tempFileUri as both input and output, so the cropped square
                        // replaces the photo in the same file and returns as CAMERA_CROP_PHOTO.
                        cropCameraImage(tempFileUri, 480, 480, CAMERA_CROP_PHOTO);
                    } else {             // 拍摄后使用原图
                        if (tempFileUri != null) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            // Decodes the photo from its file path, lowering the resolution if
                            // memory runs out.
                            bitmap = getScaleBitmap(tempFileUri.getPath());
                            if (bitmap != null) {
                                preView.setImageBitmap(bitmap);
                            }
                            // Switches to upload mode even when decoding gave no bitmap, because
                            // the file itself is what gets uploaded.
                            switchButtonState(1);
                        }
                    }
                    break;
                case CAMERA_CROP_PHOTO:   // 调用系统剪切
                    Log.v("tbp", "camera crop photo back");
                    if (tempFileUri != null) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        bitmap = getScaleBitmap(tempFileUri.getPath());
                        if (bitmap != null) {             // 剪切完成，现在预览界面显示
                            preView.setImageBitmap(bitmap);
                        }
                        switchButtonState(1);          //切换到上传状态
                    }
                    break;
                case ALBUM_WITH_DATA:    // 相册中获取
                    Log.v("tbp", "album with data back");
                    // The picked image arrives as a URI in the result intent rather than in
                    // tempFileUri.
                    Uri originalUri = data.getData();     //获得图片的uri
                    if (originalUri != null) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        bitmap = getScaleBitmap(originalUri.getPath());
                        if (bitmap != null) {
                            preView.setImageBitmap(bitmap);            //预览
                            // Copies the decoded image into the tempFileUri file on a worker
                            // thread so the upload can read it from the same path as the other
                            // branches; upload mode is turned on only when the save returns 0.
                            SaveSyncThread saveSyncThread = new SaveSyncThread(bitmap, tempFileUri.getPath(), new SaveBitmapListener() {
                                @Override
                                public void saveCompleted(int result) {
                                    if (result == -1) {
                                        Log.v("tbp", "save failed");
                                    } else {
                                        Log.v("tbp", "save success");
                                        switchButtonState(1);
                                    }
                                }
                            });
                            saveSyncThread.execute((Void) null);
                        }
                    }
                    break;
                case ALBUM_CROP_PHOTO:     // 相册中剪切
                    Log.v("tbp", "album crop photo back");
                    if (tempFileUri != null) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        // The album cropper wrote its result to tempFileUri, the EXTRA_OUTPUT
                        // given in cropAlbumImage.
                        bitmap = getScaleBitmap(tempFileUri.getPath());
                        if (bitmap != null) {
                            preView.setImageBitmap(bitmap);
                        }
                        switchButtonState(1);          //切换到上传状态
                    }
                default:
                    break;
            }
        }
        // Runs for every request code and result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 相机剪切
     */
    private void cropCameraImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Asks a crop screen for a 1:1 square of outputX by outputY pixels. Because return-data is
        // false, the result is written to the EXTRA_OUTPUT URI instead of coming back in the
        // result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * 相册剪切
     */
    public void cropAlbumImage() {
        // 获取图片并裁剪
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        // Gets an image through ACTION_GET_CONTENT with the same crop extras as cropCameraImage,
        // at a fixed 480 by 480, writing to tempFileUri; the result comes back as
        // ALBUM_CROP_PHOTO.
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, ALBUM_CROP_PHOTO);
    }

    /**
     * 显示选择图片来源的列表
     */
    private void showPicturePicker() {
        // Offers the same two sources as the buttons in a list dialog, where which is 0 for the
        // camera and 1 for the album, after the same storage check.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("图片来源");
        builder.setNegativeButton("取消", null);
        builder.setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int sdStatus = SDCardTools.checkSDCard();
                if (1 == sdStatus) {
                    showToast(getString(R.string.sdcard_nosize));
                } else if (2 == sdStatus) {
                    showToast(getString(R.string.sdcard_unmount));
                } else {
                    switch (which) {
                        case 0:// 相机拍摄
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
                            startActivityForResult(openCameraIntent, CAMERA_WITH_DATA);
                            break;
                        case 1:// 手机相册
                            if (isCrop) { // 相册中获取裁减
                                cropAlbumImage();
                            } else {   // 相册中获取原图
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, ALBUM_WITH_DATA);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //显示上传窗口
    private void showUploadWindow() {
        // A confirm dialog whose positive button starts the same upload as the camera button in
        // upload mode; the negative button only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title1);
        builder.setMessage(R.string.image_upload);
        builder.setPositiveButton(R.string.alert_yes2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileUploadUtils uploadUtils = new FileUploadUtils(CameraActivity.this, tempFileUri.getPath());
                uploadUtils.upload(1, 0);
            }
        });
        builder.setNegativeButton(R.string.alert_no2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 通过缩放解决内存溢出问题
     */
    private Bitmap getScaleBitmap(String filePath) {
        // Starts at inSampleSize 1 and raises it by one after each OutOfMemoryError, so a failing
        // 4000 by 3000 image is tried again at scale 2, which decodes about 2000 by 1500. A null
        // decode means the file cannot be read as an image, so the loop stops and returns null.
        Bitmap bmp = null;
        int scale = 1;
        while (bmp == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            try {
                bmp = BitmapFactory.decodeFile(filePath, options);
                if (bmp == null) {
                    break;  // 文件无法解码，不再重试
                }
            } catch (OutOfMemoryError e) {
                scale++;
            }
        }
        return bmp;
    }

    /**
     * 保存图片到文件
     *
     * @return -1保存失败  0保存成功
     */
    public int savePhotoToSDCard(Bitmap bm, String filePath) {
        // 目录不存在，则创建
        File fileDir = new File(filePath).getParentFile();
        // Creates any missing parent folders so that opening the FileOutputStream does not fail
        // for that reason.
        if (fileDir != null && !fileDir.exists()) {
            fileDir.mkdirs();
        }
        // 保存图片
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (null != bm) {
                // JPEG at quality 100; the method returns 0 whenever no exception is thrown,
                // including when bm is null or compress returns false.
                if (bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Closes the stream on every path; a failure while closing is only printed and does
            // not change the return value.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Receives the result of savePhotoToSDCard, -1 or 0, after a background save.
     */
    interface SaveBitmapListener {
        void saveCompleted(int result);
    }

    /**
     * Writes a bitmap to a file off the UI thread. doInBackground runs on a worker thread and
     * onPostExecute on the UI thread, so the listener may change views such as the button labels.
     */
    class SaveSyncThread extends AsyncTask<Void, Integer, Integer> {
        private Bitmap bitmap;
        private String path;
        private SaveBitmapListener listener;

        public SaveSyncThread(Bitmap bitmap, String path, SaveBitmapListener listener) {
            this.bitmap = bitmap;
            this.path = path;
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Calls the activity's savePhotoToSDCard, which this inner class can reach through its
            // enclosing instance.
            int result = savePhotoToSDCard(bitmap, path);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A null listener means the save result is simply dropped.
            if (listener != null) {
                listener.saveCompleted(result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 显示Toast消息
     */
    private void showToast(Object msg) {
        // Takes either a String or an Integer string resource id; any other type shows nothing.
        if (msg instanceof String) {
            Toast.makeText(this, (String) msg, Toast.LENGTH_SHORT).show();
        }
        if (msg instanceof Integer) {
            Toast.makeText(this, (Integer) msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the thread that
     * constructed the activity. what 0 shows the success toast and 1 the failure toast, and both
     * finish the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(R.string.upload_success);
                    finish();
                    break;
                case 1:
                    showToast(R.string.upload_fail);
                    finish();
                    break;
            }
            // Other message codes fall through the switch and are only passed to the base handler.
            super.handleMessage(msg);
        }

        ;
    };

}
