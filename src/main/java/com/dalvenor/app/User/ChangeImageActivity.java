/*
 * Lets the user pick a gallery image or take a camera photo, shows a scaled preview, and uploads
 * it as a JPEG avatar. Both paths end in onActivityResult: request code 1 is a chooser result and
 * 321 is a camera result. Each fills the shared bitmap field and reveals the preview and upload
 * button. For the camera, createImageFile records the target path in imageUri before capture, and
 * onSaveInstanceState and onCreate carry that path across recreation. The upload handler
 * compresses the current bitmap and posts it; a "success" reply sets result code 105 and finishes.
 */
package com.dalvenor.app.User;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity2;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.Utilities.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ChangeImageActivity extends BaseActivity2{
	
	/**
	 * Holds the image written by onActivityResult and read by the upload click; it stays null
	 * until a decode succeeds, and a failed chooser decode leaves the earlier image in place.
	 */
	private Bitmap bitmap = null;
	private LinearLayout container;
	private LinearLayout contentWrapper;
	private ImageView previewImage;
	private Button uploadButton;
	/**
	 * A "file:"-prefixed absolute path of the camera's target file; it is written by each
	 * createImageFile call and parsed back when the camera result arrives.
	 */
	String imageUri;
	Tracker tracker;
	/**
	 * Sent as the analytics screen name from both onCreate and onResume.
	 */
	final String title = "تغییر تصویر";
	/**
	 * Creates an empty file in the app cache with a JPEG_ prefix built from the current time.
	 * createTempFile appends random characters, so two calls in the same second still give
	 * distinct files. As a side effect it replaces imageUri, so the path read back later is the
	 * one from the most recent call.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = getCacheDir();
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    // Remember the file's path to read the captured photo later
	    imageUri = "file:" + image.getAbsolutePath();
	    return image;
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
              
		// A cancelled pick or capture skips everything, so the previous preview and upload state
		// stay as they were.
		if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
            	Uri uri = data.getData();
	        	try {
	                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	                
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        	if(bitmap != null) {
	        		uploadButton.setVisibility(View.VISIBLE);
	        		previewImage.setVisibility(View.VISIBLE);
	        		// The scaled copy replaces the field, so the upload later compresses this
	        		// smaller bitmap rather than the full decode.
	        		bitmap = ScreenUtils.scaleBitmap(bitmap, 400, 400);
	        		previewImage.setImageBitmap(bitmap);
	        	}
            } else if (requestCode == 321) {
            	// The photo is read from the file named by imageUri, because the capture intent
            	// was given that file through EXTRA_OUTPUT.
            	Uri uri = Uri.parse(imageUri);
                File file = new File(uri.getPath());

                try	{
                	bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                	bitmap = ScreenUtils.scaleBitmap(bitmap, 400, 400);
	        		// Every camera image is turned by -90 degrees whatever its orientation, and
	        		// the full-size region swaps width and height; for example, 400x300 becomes
	        		// 300x400.
	        		Matrix m = new Matrix();
	        		m.postRotate(-90);
	        		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	        		previewImage.setImageBitmap(bitmap);
                	uploadButton.setVisibility(View.VISIBLE);
                	previewImage.setVisibility(View.VISIBLE);
	        	}
	    	catch (FileNotFoundException e) {}
            }
        }
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The analytics hit uses only the Application, so it is sent before super.onCreate;
		// onResume sends another, so a first launch yields two screen views.
		tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_change_image);
        // Restores the camera target path so a result that arrives after recreation can still find
        // its file.
        if (savedInstanceState != null) {
        	// the camera's photo path, when the screen was recreated while the camera was open
        	imageUri = savedInstanceState.getString("imageUri");
        }
        
        Button selectButton = (Button)findViewById(R.id.select_image);
        Button captureButton = (Button)findViewById(R.id.capture_image);
        previewImage = (ImageView)findViewById(R.id.preview);
        uploadButton = (Button)findViewById(R.id.upload_image);
        
        container = (LinearLayout)findViewById(R.id.container);
		contentWrapper = (LinearLayout)findViewById(R.id.content_wrapper);

        
        selectButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setType("image/*");
        		intent.setAction(Intent.ACTION_GET_CONTENT);
        		// Request code 1 routes the chosen image to the chooser branch of
        		// onActivityResult.
        		startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), 1);
        	}
        });
        
        captureButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The capture below runs in the same click without waiting for the permission
        		// answer; onRequestPermissionsResult also starts a capture once a grant arrives.
        		ScreenUtils.requestPermission(ChangeImageActivity.this, Manifest.permission.CAMERA, ScreenUtils.REQUEST_CAMERA_PERMISSION);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no app handles image capture, and the click
                // then does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } 
                    catch (IOException ex) { return; }
                    if (photoFile == null) return;
                    try {
                    	// The authority is the package name plus ".provider" and must match a
                    	// FileProvider declared in the manifest. The URI is for the file from this
                    	// second createImageFile call, which is also the path now in imageUri;
                    	// photoFile serves only the early-exit checks.
                    	intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ChangeImageActivity.this, getPackageName() + ".provider", createImageFile()));
                    	startActivityForResult(intent, 321);
					}
					catch (Exception e) {}
                }
        	}
        });
        
        uploadButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				try {
					// The bitmap is written to a fresh cache file at JPEG quality 85 out of 100,
					// and that file is sent as the multipart field "file".
					File temp = File.createTempFile("tmp", ".jpg", getCacheDir());
		        	FileOutputStream fos = new FileOutputStream(temp);
		        	bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		        	fos.flush();
		        	fos.close();
					RequestParams reqParams = new RequestParams();
					reqParams.put("file", temp);
					apiClient.upload("user/upload/avatar", reqParams, new AsyncHttpResponseHandler() {
			            @Override
			            public void onStart() {
			            	// Covers the container with a full loading overlay and hides the form
			            	// while the upload runs.
			            	LoadingHelper.showLoading(container, LoadingHelper.STYLE_FULL, getString(R.string.uploading_avatar));
							contentWrapper.setVisibility(View.GONE);
			            }

			            @Override
			            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			            	try {
				            	String reply = new String(response, "UTF-8");
				            	// Only a body that is exactly "success" counts. Anything else
				            	// shows the failure message while the form stays hidden.
				            	if(reply.equals("success")) {
				            		LoadingHelper.hideLoading(container);
		                            // Result code 105 with an empty intent tells the calling
		                            // activity that the avatar changed.
		                            setResult(105, new Intent());
		                            finish();
								}
				            	else LoadingHelper.showError(container, LoadingHelper.STYLE_FULL, getString(R.string.upload_avatar_failed));
							} 
			            	catch (UnsupportedEncodingException e) { e.printStackTrace(); }
			            }

			            @Override                   
			            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			            	LoadingHelper.showError(container, LoadingHelper.STYLE_FULL, getString(R.string.upload_avatar_failed));
			            }
			        });
				} catch (IOException e) {}
	        	
	        	
        	}
        });
    }
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so the length check comes
        // before reading the first entry.
        if(requestCode == ScreenUtils.REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } 
                catch (IOException ex) { return; }
                if (photoFile == null) return;
                try {
                	intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", createImageFile()));
                	startActivityForResult(intent, 321);
				}
				catch (Exception e) {}
            }
        }
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path if the activity is destroyed while the camera app is in
		// front.
		outState.putString("imageUri", imageUri);
	}
	@Override
	protected void onResume() {
		super.onResume();
		tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
