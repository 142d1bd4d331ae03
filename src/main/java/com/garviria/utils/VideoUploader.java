/*
 * Uploads a video with the Tencent upload SDK, then reports a thumbnail path to the caller's
 * Handler. On success, upload2 stores the result URL and file id in UserStatusManager and calls
 * generateThumbnail, which sends message what == 2 with the path. Each uploader reuses one
 * ProgressDialog across progress, thumbnail and dismiss calls.
 */
package com.garviria.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.VideoUploadTask;

import java.io.File;

public class VideoUploader {

	private ProgressDialog progressDialog;
	private String thumbnailPath;
	
	public void upload2(final String filePath, final String thumbPath, final Context context, final Handler handler){
		File file = new File(filePath);
		// The remote path is "/video/" followed by the local file name.
		VideoUploadTask task = new VideoUploadTask("YOUR_BUCKET", file.getAbsolutePath(),
                "/video/"+file.getName(), null, null, new IUploadTaskListener() {

                        @Override
                        public void onUploadSucceed(FileInfo result) {
                            dismissProgress();
                            if(result != null){
                            	// A null result skips storing the URL but still moves on to the
                            	// thumbnail step.
                            	UserStatusManager.uploadedVideoUrl = result.url; 
                            	UserStatusManager.avatarUrl = result.fileId;
                            }
                            generateThumbnail(filePath, thumbPath, context, handler);
                        }

						@Override
						public void onUploadStateChange(ITask.TaskState state) {
							
						}
						
						@Override
						public void onUploadProgress(long totalSize, long sendSize) {
							// The percentage is truncated to a whole number: 300 of 1200 bytes
							// sent shows 25%. Float division means a zero totalSize does not
							// throw.
							String content = "上传中，进度:" + (long) (sendSize * 100/ (totalSize * 1.0f)) + "%";
							// A negative theme id makes showProgress use the default theme;
							// repeated calls only update the message of the same dialog.
							showProgress("", content, -1, context);
						}
						
						@Override
						public void onUploadFailed(int errorCode, String errorMsg) {
							dismissProgress();
							Toast.makeText(context, "上传视频失败", Toast.LENGTH_SHORT).show();
						}
				});
        
        //设置视频点播的auth信息
        if(task!=null){
        	// The signature is set before the task is handed to the upload manager.
        	task.setAuth(UserStatusManager.apiSign);
        	World.getVideoMgrInstance().upload(task);
        }
	}
	
	private void generateThumbnail(final String filePath, final String thumbPath, final Context context, final Handler handler){
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress("", "正在生成缩略图", -1, context);
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				// The background step only stores the caller's thumbPath; onPostExecute, on the
				// main thread, then reads it.
				thumbnailPath = thumbPath;
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissProgress();
				LogUtils.log("tester", thumbnailPath);
				UserStatusManager.phone = thumbnailPath;
				// The caller's handler receives what == 2, with obj holding the thumbnail path.
				Message message = Message.obtain();
				message.what = 2;
				message.obj = thumbnailPath;
				handler.sendMessage(message);
				
			}
		}.execute();
	}
	
	private ProgressDialog showProgress(String title, String message,
			int themeId, Context context) {
		// The dialog is built and configured only once; later calls reuse it, so a theme passed on
		// a later call is ignored.
		if (null == progressDialog) {
			if (themeId > 0) {
				progressDialog = new ProgressDialog(context, themeId);
			} else {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(true);
		}
		if (!StringUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		// Casts context to Activity, so callers must pass one. If the Activity is finishing, the
		// dialog is not shown and an upload-failed toast appears instead.
		if (!((Activity) context).isFinishing()) {
			progressDialog.show();
		}else{
			Toast.makeText(context, "上传视频失败", Toast.LENGTH_SHORT).show();
		}
		return progressDialog;
	}
	
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
