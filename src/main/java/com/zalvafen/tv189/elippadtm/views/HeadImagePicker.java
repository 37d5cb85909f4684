/*
 * Lets the user pick a head image from the gallery or take one with the camera, passes it to a
 * crop screen, keeps the cropped result as a file, and later uploads it and writes the returned
 * URL into the user's profile. A click starts the gallery (request 201) or the camera (request
 * 200). The host activity must forward its onActivityResult to handleActivityResult, which sends
 * either result to ModifyCropActivity (request 202) and, when that returns, saves and shows the
 * crop. uploadHeadImage does nothing until setUserInfo has given a user and a crop has produced
 * imageFile.
 */
package com.zalvafen.tv189.elippadtm.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.crop.ModifyCropActivity;
import com.zalvafen.tv189.elippadtm.mod.account.HeadImageMod;
import com.zalvafen.tv189.elippadtm.mod.account.RegisterManager;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.File;

/**
 * 头像从系统相册选择，或者拍照获取，得到的图像交给剪切界面处理，最后进行上传
 */
public class HeadImagePicker implements View.OnClickListener {

	private Activity activity;
	
	private ImageView browseButton;
	private ImageView takePictureButton;
	private ImageView headImageView;
	private HeadImageMod imageHelper;
	private RegisterManager userRepository;
	/**
	 * Set only when the crop screen returns successfully; hasHeadImage and uploadHeadImage both
	 * depend on it being non-null.
	 */
	private File imageFile = null; // 剪切的图片文件
	private UserInfoBean user;

	/**
	 * The activity must already have its content view set, because getViews looks up the three
	 * image views by id here and setListeners needs both button views to exist.
	 */
	public HeadImagePicker(Activity activity) {
		this.activity = activity;
		imageHelper = new HeadImageMod();
		userRepository = new RegisterManager();
		getViews();
		setListeners();
	}

	private void getViews() {
		browseButton = (ImageView) activity.findViewById(R.id.imgeBrowser_imv);
		headImageView = (ImageView) activity.findViewById(R.id.headImg_imv);
		takePictureButton = (ImageView) activity.findViewById(R.id.take_picture_imv);
	}

	private void setListeners() {
		browseButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
	}

	/**
	 * Shows the stored head image only when the bean has a non-empty URL. A null bean just clears
	 * the user, so later uploads are skipped.
	 */
	public void setUserInfo(UserInfoBean bean) {
		user = bean;
		if (user != null) {
			if (!TextUtils.isEmpty(user.getHeadUrl())) {
				Netroid.displayImage(user.getHeadUrl(), headImageView);
			}
		}
	}

	public boolean hasHeadImage() {
		return imageFile != null;
	}

	/**
	 * Camera (200) and gallery (201) results both go to cropImage. The crop result (202) carries
	 * the cropped image as bytes under "result"; these are decoded, saved through
	 * createCropedHeadImageFile and shown. A cancelled result leaves imageFile unchanged.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				cropImage(intent);
			}
		} else if (requestCode == 201) {
			if (resultCode == Activity.RESULT_OK) {
				cropImage(intent);
			}
		} else if (requestCode == 202) {
			if (resultCode == Activity.RESULT_OK) {
				byte[] bis = intent.getByteArrayExtra("result");
				Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
				imageFile = imageHelper.createCropedHeadImageFile(bitmap);
				headImageView.setImageBitmap(bitmap);
			}
		}
	}
	
	public void uploadHeadImage(Listener<String> listener) {
	    if (null != user && null != imageFile) {
            uploadImageFile(imageFile, listener);
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_picture_imv:
			openCamera();
			break;
		case R.id.imgeBrowser_imv:
			openGallery();
			break;
		default:
			break;
		}
	}

	private void openGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 201);
		} catch (Exception e) {
			Toast.makeText(activity, "初始化相册失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void openCamera() {
		try {
			// Without mounted external storage the camera is not started and no message is shown.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				// The photo is written to the file from createHeadImageFile, and cropImage reads
				// it back from there when the camera result carries no data URI.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageHelper.createHeadImageFile()));
				activity.startActivityForResult(intent, 200);
			}
		} catch (Exception e) {
			Toast.makeText(activity, "初始化相机失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/** 裁剪图片 */
	private void cropImage(Intent intent) {
		try {
			Intent cropIntent = new Intent(activity, ModifyCropActivity.class);
			Bundle bundle = new Bundle();
			// A gallery pick returns a content URI in the data, but a camera capture written to
			// EXTRA_OUTPUT usually has none, so the crop screen gets the path from
			// createHeadImageFile instead. Exactly one of the two extras is non-null.
			if (intent != null && intent.getData() != null) {
				bundle.putParcelable("HeadImageUri", intent.getData());
				bundle.putString("HeadImagePath", null);
			} else {
				bundle.putParcelable("HeadImageUri", null);
				bundle.putString("HeadImagePath", imageHelper.createHeadImageFile().getAbsolutePath());
			}
			cropIntent.putExtras(bundle);
			activity.startActivityForResult(cropIntent, 202);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 上传图片到服务器，并更新用户信息 */
	private void uploadImageFile(final File imageFile, final Listener<String> listener) {
		// Success is a two-stage chain: upload, then profile update. The caller's onFinish is sent
		// here only on failures; on success it comes from updateHeadUrl's onFinish.
		imageHelper.doUploadHeadImg(imageFile, new Listener<ResponseInfo<String>>() {
            @Override
            public void onPreExecute() {
                if (listener != null)
                    listener.onPreExecute();
            }
            
			@Override
			public void onSuccess(ResponseInfo<String> t) {
			    handleUploadResult(t);
			}
			
			private void handleUploadResult(ResponseInfo<String> t) {
			    // Code 0 means the upload succeeded, and getInfo is passed on as the new head URL
			    // to store in the profile.
			    if (t.getCode() == 0) {
                    String accountNo = user.getAccountNo();
                    String token = user.getToken();
                    updateHeadUrl(accountNo, token, t.getInfo(), listener);
			    } else {
			        if (listener != null) {
			            listener.onError(new NetroidError("uploadHeadImg err: " + t.getMsg()));
			            listener.onFinish();
			        }
			    }
			}

			@Override
			public void onError(NetroidError error) {
			    if (listener != null) {
                    listener.onError(error);
                    listener.onFinish();
			    }
			}
		});
	}
	
	private void updateHeadUrl(String userId, String token, final String headUrl, final Listener<String> listener) {
	    // Only the head URL is changed, and every other profile field is passed as null. On
	    // success the caller receives headUrl itself rather than the server's response.
	    userRepository.modifyUserInfo(userId, token, 
                null, null, null, null, null, null, 
                headUrl, null, null, 
                new HttpRequest.OnResponseListener() {
            @Override
            public void responseSuccess(Object s) {
                handleUpdateResult((ResponseInfo<UserInfoBean>)s);
            }
            
            private void handleUpdateResult(ResponseInfo<UserInfoBean> t) {
                if (listener != null) {
                    if (t.getCode() == 0) {
                        listener.onSuccess(headUrl);
                    } else {
                        listener.onError(new NetroidError("updateUserInfo err: " + t.getMsg()));
                    }
                }
            }

            @Override
            public void responseError(Response exception) {
                if (listener != null) {
                    listener.onError(new NetroidError(exception.getMsg()));
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
	    
	}
}
