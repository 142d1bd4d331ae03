/*
 * Finds gallery images and decodes them as small bitmaps off the main thread. getGalleryImagePaths
 * queries the media store for JPEG and PNG paths, and groupImagesByFolder buckets those paths by
 * their parent folder name. loadImage runs an ImageLoadTask whose background step calls
 * decodeSampledBitmap and whose non-null result goes to an ImgCallBack. The Context lives in a
 * static field set by the constructor, so the static decode works only after some ImageLoader
 * exists, and all instances share the last one set.
 */
package com.garviria.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImageLoader {

	//定义全局异步任务对象
		public ImageLoadTask loadTask;
		
		//当前使用的上下文对象
		static Context context;
		public ImageLoader(Context context){
			this.context = context;
		}
		
		/**
		 * 扫描图片文件
		 */
		public ArrayList<String> getGalleryImagePaths() {
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			Uri originalUri = intent.getData(); 
	        ArrayList<String> imgPaths = new ArrayList<String>();
			String[] storeImagesColumn = {MediaStore.Images.Media.DATA};
			Cursor mCursor = null;
			try {
				mCursor = context.getContentResolver().query(originalUri, 
						storeImagesColumn, 
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", 
						new String[] { "image/jpeg", "image/png" }, 
						MediaStore.Images.Media.DATE_MODIFIED);
				if(mCursor != null && mCursor.getCount() > 0){
					// Rows are sorted by modification time ascending, so walking back from the
					// last row yields the newest first; paths whose file no longer exists are
					// dropped.
					for(mCursor.moveToLast(); !mCursor.isBeforeFirst(); mCursor.moveToPrevious()){
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File imgFile = new File(path);
						if(imgFile != null && imgFile.exists()) imgPaths.add(path);
					}
				}
			} catch(Exception e) {
				// A failed query is logged and the paths collected so far are returned; finally
				// still closes the cursor.
				LogUtils.log(getClass().getSimpleName(), e.toString());
			} finally {
				if (null != mCursor) mCursor.close();
			}
			return imgPaths; 
		}
		
		
		public List<FileTraversal> groupImagesByFolder(){
			
			List<FileTraversal> fileList = new ArrayList<FileTraversal>();
			
			List<String> mlist=getGalleryImagePaths();
			List<String> strlst = new ArrayList(); 
			if(mlist!= null){
				
				// The TreeSet drops duplicate folder names and sorts them, so groups come out
				// alphabetically; images in different directories that share a last folder name
				// end up in one group.
				Set<String> set = new TreeSet<String>();
				for(int i=0;i<mlist.size();i++){
					//根据路径直接获取到路径中文件夹的名
					strlst.add(getFolderName(mlist.get(i)));
				}
				for(int j=0;j<strlst.size();j++) { 
					set.add(strlst.get(j)); 
					} 

				String[] st = set.toArray(new String[0]);
				for(int m=0;m<st.length;m++) { 

					String str = st[m];
					FileTraversal mFileTraversal= new FileTraversal();
					mFileTraversal.path=str;
					fileList.add(mFileTraversal);
					} 


				
				//遍历已获得的文件夹的名称
				for(int r=0; r<fileList.size(); r++){
					//遍历获得的图片
					for(int k =0; k<mlist.size();k++){
						// Each folder rescans the whole image list, so the work grows with folders
						// times images; an image joins the group whose name equals its own parent
						// folder name.
						if(fileList.get(r).path.equals(
								getFolderName(mlist.get(k))) 
								){
							fileList.get(r).files.add(mlist.get(k));
						}
					}
				}
			
			}
			return fileList;
		}
		
		
		
		
		

		/**
		 * 根据URI大小压缩图片 
		 * @param uri
		 * @param maxW 宽度
		 * @param maxH 高度
		 * @return
		 * @throws FileNotFoundException
		 */
		public static Bitmap decodeSampledBitmap(Uri uri, int maxW, int maxH) throws FileNotFoundException {
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inJustDecodeBounds = true;
			 // The bounds pass consumes its stream, so a second stream is opened for the pixel
			 // decode; each stream is closed even if decoding throws.
			 InputStream boundsIn = context.getContentResolver().openInputStream(uri);
			 try {
				 BitmapFactory.decodeStream(
						boundsIn,
						null,
						options);
			 } finally {
				 closeQuietly(boundsIn);
			 }
			 
			 int widthScale = (int)Math.ceil(options.outWidth/(float)maxW);
			 int heightScale = (int)Math.ceil(options.outHeight/(float)maxH);   
			 // Sampling applies only when both sides exceed the limits, and it uses the larger
			 // ceil ratio. For example, 1600x1200 into 200x200 gives 8 and 6, so 8, while 1600x150
			 // gives 8 and 1, so no sampling.
			 if (widthScale > 1 && heightScale > 1) {  
				 if(widthScale > heightScale){
					 options.inSampleSize = widthScale;
				 }else{
					 options.inSampleSize = heightScale;
				 }
			 }  
			 options.inJustDecodeBounds = false;   // 按采样率真正解码图片
			 InputStream in = context.getContentResolver().openInputStream(uri);
			 Bitmap bm;
			 try {
				 bm = BitmapFactory.decodeStream(
						in,
						null,
						options);
			 } finally {
				 closeQuietly(in);
			 }
			 return bm;  
		}
		
		private static void closeQuietly(InputStream in) {
			if (in == null) return;
			try {
				in.close();
			} catch (IOException e) {
				LogUtils.log(ImageLoader.class.getSimpleName(), e.toString());
			}
		}
		
		//根据传入的路径，获取到当期文件夹的名字
		public String getFolderName(String path){
			String [] arr= path.split("/");
			String name =null;
			if(arr != null)  {
				// Takes the second-to-last segment, so "/sdcard/DCIM/Camera/a.jpg" gives "Camera";
				// the path needs at least one '/'.
				name = arr[arr.length-2];
			}
			return name;
		}
		
		public void loadImage(ImageView view, ImgCallBack callBack, String... params){
			loadTask=new ImageLoadTask(view,callBack);
			loadTask.execute(params);
		}
		
		public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
			ImageView view;
			ImgCallBack callBack;
			
			ImageLoadTask(ImageView view, ImgCallBack callBack){
				this.view = view;
				this.callBack = callBack;
			}
			
			@Override
			protected Bitmap doInBackground(String... params) {
				return decodeImages(params);
			}
			/**
			 * Decodes each path in turn and keeps only the last bitmap, limited to about 200x200.
			 * It stops early on cancellation, and a missing file ends the loop, returning the last
			 * successful bitmap or null.
			 */
			protected Bitmap decodeImages(String... params) {
				Bitmap bm = null;
				if (params != null) {
					try {
						if(!loadTask.isCancelled()){ 
							for (int i = 0; i < params.length&&(!loadTask.isCancelled()); i++) { 
								bm = decodeSampledBitmap(Uri.fromFile(new File(params[i])), 200, 200);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}	
				}
				return bm;
			}
			protected void cancelResult(Bitmap result) {
				super.onCancelled(result);
			}
			protected void showResult(Bitmap result) {
				super.onPostExecute(result);
				// The callback is skipped when nothing was decoded.
				if (result != null) {
					callBack.resultImgCall(view, result);
				}
				if(loadTask.isCancelled()){
				}
			}
			@Override
			protected void onCancelled(Bitmap result) {
				cancelResult(result);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				showResult(result);
			}
		}


}
