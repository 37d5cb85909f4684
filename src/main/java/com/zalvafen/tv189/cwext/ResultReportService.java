/*
 * Background service that takes answer results from intents and queues them as ResultReportBundle
 * objects on a BundleQueue. The queue is backed by a JSON cache file in the app files directory.
 * onCreate builds and starts the queue, onStartCommand adds one bundle per accepted intent, and
 * onDestroy stops it.
 */
package com.zalvafen.tv189.cwext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.duowan.mobile.netroid.stack.HurlStack;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.tv189.edu.netroid.sendcache.BundleCache;
import com.tv189.edu.netroid.sendcache.BundleQueue;
import com.tv189.edu.netroid.sendcache.FileUnaccessibleException;
import com.tv189.edu.netroid.util.NoDeliveryBasicNetwork;
import com.tv189.edu.util.ConnectivityDetector;

/**
 * 上传答案结果服务进程
 */
public class ResultReportService extends Service{
	
	private static final String BUNDLE_CACHE_NAME = "bundle_cache.json";
	private static final String USER_AGENT = "elippad";
	
	public static final String EXTRA_RECORD = "record";
	public static final String EXTRA_UPLOAD_FILES = "upload_files";
	public static final String EXTRA_BASE_DIR = "base_dir";
	public static final String VOICE_FLAGS = "1";

	private String mBundleCachePath;
	private BundleQueue mQueue;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		mBundleCachePath = getFilesDir() + "/" + BUNDLE_CACHE_NAME;
		ConnectivityDetector detector = new ConnectivityDetector(this);
		BundleCache cache;
		try {
			// A cache file that cannot be opened is rethrown unchecked, so the service fails to
			// start instead of running without its cache.
			cache = new BundleCache(this, mBundleCachePath);
		} catch (FileUnaccessibleException e) {
			throw new RuntimeException(e);
		}
		NoDeliveryBasicNetwork network = new NoDeliveryBasicNetwork(new HurlStack(USER_AGENT, null), "UTF-8");
		mQueue = new BundleQueue(this, cache, detector, null, network);
		mQueue.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			try{
				String record = intent.getStringExtra(EXTRA_RECORD);  //评分结果
				String[] uploadFiles = intent.getStringArrayExtra(EXTRA_UPLOAD_FILES);  //音频
				String basePath = intent.getStringExtra(EXTRA_BASE_DIR);  //文件路径
				
				// VOICE_FLAGS serves both as the extra key and as the value that selects the
				// upload-only flow.
				String voiceFlags = intent.getStringExtra(VOICE_FLAGS);
				String isTransCode = intent.getStringExtra("isTransCode");  //是否转码
				String resourceId = intent.getStringExtra("resourceId");  //资源id
				String transType = intent.getStringExtra("transType");
				String userType = intent.getStringExtra("userType");
				String serviceType = intent.getStringExtra("serviceType");
				String version = intent.getStringExtra("version");  //版本号
				
				TMInfoClient client = TMInfoClient.newInstance(this);
				TMInfoClient.SystemInfo systemInfo = client.getSystemInfo();
				UserInfoBean userInfo = client.getUserInfo();
				
				//只有用户类型为1时才上报
			if(!"1".equals(userInfo.getUserType())){
					// Intents are dropped when the stored user's type is not "1"; the userType
					// extra plays no part in this check.
					return START_STICKY;
				}
				
				// voiceFlags "1" uses the constructor that only uploads files with the transcoding
				// extras. Otherwise the bundle first reports the record with the device serial,
				// then uploads.
				if(voiceFlags!=null && voiceFlags.equals(VOICE_FLAGS)){				
					
					ResultReportBundle qb = new ResultReportBundle(record, basePath
							, uploadFiles, userInfo.getUserId(), isTransCode
							, resourceId, transType, userType, serviceType, version);
					mQueue.add(qb);
					
				}else{
				
						ResultReportBundle qb = new ResultReportBundle(systemInfo.sn, userInfo.getUserId(), record, basePath, uploadFiles);
						mQueue.add(qb);

				}
				
			}
			catch(NullPointerException e){
				// A NullPointerException from the steps above, such as missing user info, drops
				// only this intent.
				e.printStackTrace();
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		mQueue.stop();
	}

}
