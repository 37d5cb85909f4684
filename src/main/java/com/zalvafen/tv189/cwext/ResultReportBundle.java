/*
 * Queues the upload of one answer set as an ordered series of requests. takeReqeust hands out one
 * request per call, driven by mStep and mUploadIndex, and returns null once mStep reaches
 * STEP_FINISH. Depending on the constructor, the bundle either posts the answer record first and
 * then uploads files, or only uploads files with transcoding parameters. Each server reply is
 * checked in onRequestSuccess. toJson and fromJson save and restore every field, including the
 * current step and file index, so a cached bundle resumes where it stopped.
 */
package com.zalvafen.tv189.cwext;

import android.text.TextUtils;
import android.util.Log;

import ch.boye.httpclientandroidlib.entity.ContentType;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalvafen.tv189.cwext.utils.MyRequestBuilder;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRatingBean;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.tv189.edu.netroid.request.FileUploadStringRequest;
import com.tv189.edu.netroid.request.PostTextStringRequest;
import com.tv189.edu.netroid.sendcache.OrderedRequestBundle;
import com.tv189.edu.util.DateUtil;
import com.tv189.edu.util.Md5Helper;
import com.tv189.edu.util.URLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 答案上传操作集合
 */
public class ResultReportBundle extends OrderedRequestBundle<String> {
	
	private static final String TAG = "ResultReportBundle";
	
	/**
	 * Steps of the state machine in takeReqeust. STEP_FINISH has no case there, so any call made
	 * once it is reached returns null.
	 */
	private static final int STEP_UPLOAD_FILES = 0;
	private static final int STEP_SEND_REUSLT = 1;
	private static final int STEP_FINISH = 2;

	/**
	 * Both are static and shared by all bundles; mParser parses server replies as well as the
	 * answer record.
	 */
	private static MyRequestBuilder mRqstBuilder = new MyRequestBuilder();
	private static JsonParser mParser = new JsonParser();
	
	private String mUid;  //文件绑定的用户uid
	private String mSn;   //设备SN
	private String mRecord;   //答案结果
	private String[] mUploadFiles;  //待上传的文件相对路径
	private String mBaseDir;   //待上传的文件的最上级目录
	private int mStep;  //准备执行的步骤（如：上传文件中、上传结果中，等等）
	/**
	 * Index of the next file to hand out. It is bumped when the upload request is built, so it is
	 * 0 only while the answer report is the request in flight, which onRequestSuccess relies on.
	 */
	private int mUploadIndex;  //待上传文件下标
	
	private String mIsTransCode;
	private String mResourceId;
	private String mTransType;
	private String mUserType;
	private String mServiceType;
	private String mVersion;

	public ResultReportBundle() {}

	/**
	 * Report-then-upload flow. It starts at STEP_SEND_REUSLT and sets mIsTransCode to "2", so
	 * uploads carry no transcoding fields besides isTransCode.
	 */
	public ResultReportBundle(String sn, String uid, String record, String baseDir,
			String[] uploadFiles) {
		super();
		mRecord = record;
		mUploadFiles = uploadFiles;
		mBaseDir = baseDir;
		mIsTransCode = "2";
		mStep = STEP_SEND_REUSLT;
		mUploadIndex = 0;
		mUid = uid;
		mSn = sn;
	}
	
	/**
	 * Upload-only flow. It starts at STEP_UPLOAD_FILES, so takeReqeust never builds the report
	 * request, and mSn stays null.
	 */
	public ResultReportBundle(String record, String baseDir, String[] uploadFiles, String uid,
			String isTransCode, String resourceId, String transType, String userType, String serviceType, String version) {
		super();
		mRecord = record;
		mUploadFiles = uploadFiles;
		mBaseDir = baseDir;
		mUid = uid;
		mIsTransCode = isTransCode;
		mResourceId = resourceId;
		mTransType = transType;
		mUserType = userType;
		mServiceType = serviceType;
		mVersion = version;
		mStep = STEP_UPLOAD_FILES;
		mUploadIndex = 0;
	}

	/**
	 * Returns the next request, or null when nothing remains. Example with two files in the upload
	 * step: the first two calls return uploads for index 0 and 1, and the third finds mUploadIndex
	 * 2 equal to the length, sets STEP_FINISH and returns null. A file that cannot be made into a
	 * request ends the whole bundle rather than skipping to the next file.
	 */
	@Override
	protected Request<String> takeReqeust() {
		Request<String> request = null;
		switch(mStep){
			case STEP_UPLOAD_FILES:
				if(mUploadFiles != null && mUploadFiles.length > 0){
					if(mUploadIndex < mUploadFiles.length){
						request = createUploadRqst(mUploadFiles[mUploadIndex ++], mBaseDir, mUid);
						if(request == null){
							//本次发生异常，直接结束
							mStep = STEP_FINISH;
						}
					}
					else{
						//文件已经全部上传，结束
						mStep = STEP_FINISH;
					}
				}
				else{
					//没有文件要上传，结束
					mStep = STEP_FINISH;
				}
				break;
			case STEP_SEND_REUSLT:
				// A null record sets STEP_FINISH, so no files are uploaded either.
				if(mRecord != null){
					// The step advances here, when the request is handed out, not when its reply
					// arrives.
					request = createReportRqst(mRecord, mUid);
					//上报答案结果后再上传文件
					mStep = STEP_UPLOAD_FILES;
				}
				else{
					//没有答案结果说明出错，直接结束
					mStep = STEP_FINISH;
				}
				break;
		}
		return request;
	}

	@Override
	protected boolean onPrePerform() {
		Log.i(TAG, "onPrePerform");
		Log.i(TAG, "record: " + mRecord);
		Log.i(TAG, "baseDir: " + mBaseDir);
		Log.i(TAG, "uploadFiles: ");
		// A null file list is logged as empty instead of throwing.
		for(String file : mUploadFiles != null ? mUploadFiles : new String[0]){
			Log.i(TAG, file);
		}
		return true;
	}

	@Override
	protected boolean onPerformed() {
		Log.i(TAG, "onPerformed");
		return true;
	}

	@Override
	protected boolean onRequestPreSend(int bid, Request<String> request) {
		Log.i(TAG, "onRequestPreSend: " + bid);
		return true;
	}

	/**
	 * A reply counts as failed unless it parses as a JSON object whose code is the integer 0;
	 * parse errors fail too. Only a failure while mUploadIndex is 0, the answer report, gives
	 * false. Failed file uploads still give true, so the remaining files are sent.
	 */
	@Override
	protected boolean onRequestSuccess(int bid, String result) {
		boolean cont = true;
		Log.i(TAG, "onRequestSuccess: " + bid + ", " + result);
		try {
			JsonObject resultObj = mParser.parse(result).getAsJsonObject();
			int code = resultObj.get("code").getAsInt();
			if(code != 0){
				throw new Exception("code != 0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			//文件上传失败时继续执行
			if(mUploadIndex == 0){
				cont = false;
			}
		}
		return cont;
	}

	/**
	 * Network errors return true; unlike a bad reply, they never yield false here.
	 */
	@Override
	protected boolean onRequestError(int bid, NetroidError error) {
		Log.i(TAG, "onRequestError: " + error.getMessage());
		return true;
	}

	/**
	 * Inverse of toJson. uploadFiles, step, uploadIndex and uid must be present, because their
	 * getAs calls throw on a missing key; the other fields go through optString.
	 */
	@Override
	protected void fromJson(String json) {
		JsonObject object = new JsonParser().parse(json).getAsJsonObject();
		JsonArray uploadFiles = object.get("uploadFiles").getAsJsonArray();
		List<String> files = new ArrayList<String>();
		for(JsonElement element : uploadFiles){
			files.add(element.getAsString());
		}
		mRecord = optString(object, "record");
		mUploadFiles = files.toArray(new String[0]);
		mBaseDir = optString(object, "baseDir");
		mStep = object.get("step").getAsInt();
		mUploadIndex = object.get("uploadIndex").getAsInt();
		mUid = object.get("uid").getAsString();
		mSn = optString(object, "sn");
		mIsTransCode = optString(object, "isTransCode");
		mResourceId = optString(object, "resourceId");
		mTransType = optString(object, "transType");
		mUserType = optString(object, "userType");
		mServiceType = optString(object, "serviceType");
		mVersion = optString(object, "version");
	}

	/**
	 * Returns null for a missing key or a JSON null, so fields that toJson saved as null come back
	 * as null.
	 */
	private static String optString(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	/**
	 * step and uploadIndex let a restored bundle continue with the same next request. A null
	 * mUploadFiles is written as an empty array.
	 */
	@Override
	protected String toJson() {
		JsonObject object = new JsonObject();
		object.addProperty("record", mRecord);
		JsonArray uploadFiles = new JsonArray();
		for(int i = 0; mUploadFiles != null && i < mUploadFiles.length; i++){
			uploadFiles.add(new JsonPrimitive(mUploadFiles[i]));
		}
		object.add("uploadFiles", uploadFiles);
		object.addProperty("baseDir", mBaseDir);
		object.add("step", new JsonPrimitive(mStep));
		object.add("uploadIndex", new JsonPrimitive(mUploadIndex));
		object.add("uid", new JsonPrimitive(mUid));
		object.addProperty("sn", mSn);
		object.addProperty("isTransCode", mIsTransCode);
		object.addProperty("resourceId", mResourceId);
		object.addProperty("transType", mTransType);
		object.addProperty("userType", mUserType);
		object.addProperty("serviceType", mServiceType);
		object.addProperty("version", mVersion);
		return object.toString();
	}
	
	/**
	 * 创建文件上传请求
	 */
	private FileUploadStringRequest createUploadRqst(String uploadFile, String baseDir, String uid){
		// The file sent is the one at baseDir; uploadFile only supplies the filePath and fileName
		// fields. Returns null when that file does not exist or uploadFile ends in a slash, and
		// takeReqeust turns that into STEP_FINISH.
		FileUploadStringRequest rqst = null;
		String url = UrlHolder.getUploadUrl();
		
		rqst = new FileUploadStringRequest(url, null);
		File file = new File(baseDir);
		if(file.exists()){
			rqst.addFile("file", file, ContentType.DEFAULT_BINARY, file.getName());
			Log.i(TAG, "======fileSize========"+FileUtils3.getFileSize(file));
		}
		else{
			//文件不存在，返回出错Request
			return null;
		}
		rqst.addPostPara("uid", uid);

		String filePath = "";
		String fileName = "";
		//拆分为目录和文件名
		int index = uploadFile.lastIndexOf("/");
		// Example: "a/b/c" gives index 3, fileName "c" and filePath "a/b/". "c" (index -1) or "/c"
		// (index 0) is taken whole as fileName with an empty filePath.
		if(index <= 0){
			fileName = uploadFile;
			filePath = "";
		}
		else{
			if((index + 1) < uploadFile.length()){
				fileName = uploadFile.substring(index + 1);
				filePath = uploadFile.substring(0, index) + "/";
			}
			else{
				//结尾是/的情况
				return null;
			}
		}
		// The suffix from VoiceRatingBean is appended to every fileName.
		fileName = fileName+VoiceRatingBean.getVoicewav();
		rqst.addPostPara("filePath", filePath);
		rqst.addPostPara("fileName", fileName);
		
		// Only "1" adds appId and the resource and transcoding fields; any other value sends
		// isTransCode alone.
		if(mIsTransCode.equals("1")){
			rqst.addPostPara("appId", "YOUR_APP_ID");
			rqst.addPostPara("resourceId", mResourceId);
			rqst.addPostPara("isTransCode", mIsTransCode);
			rqst.addPostPara("transType", mTransType);
			rqst.addPostPara("userType", mUserType);
			rqst.addPostPara("serviceType", mServiceType);
			rqst.addPostPara("version", mVersion);
		}else{
			rqst.addPostPara("isTransCode", mIsTransCode);
		}
		
		String time = DateUtil.getCurrTimeStamp();
		rqst.addPostPara("time", time);
		// The signature covers only filePath, time and uid, so the other fields are not part of
		// it.
		String sign = genUploadSign(uid, filePath, time);  //此时sign不采用内部参数
		rqst.addPostPara("sign", sign);
		
		Log.i(TAG, "url=" + url + ", uid=" + uid + ", filePath="
				+ filePath + ", fileName=" + fileName + ", appId=" + "YOUR_APP_ID"
				+ ", time=" + time + ", sign=" + sign
				+ ", resourceId=" + mResourceId
				+ ", isTransCode=" + mIsTransCode
				+ ", transType=" + mTransType
				+ ", userType=" + mUserType
				+ ", serviceType=" + mServiceType
				+ ", version=" + mVersion);
		return rqst;
	}
	
	/**
	 * 计算文件上传签名
	 * @param uid
	 * @param filePath
	 * @param time
	 * @return
	 */
	private String genUploadSign(String uid, String filePath, String time){
		// Hashes the text with Md5Helper.encode, and the key order and trailing & are part of the
		// signed text. Example: filePath "a/b/", time "T" and uid "42" give
		// "filePath=a/b/&time=T&uid=42&".
		StringBuffer sb = new StringBuffer();
		String subRoot=filePath;
		sb.append("filePath" + "=" + subRoot + "&")
		  .append("time" + "=" + time + "&")
		  .append("uid" + "=" + uid + "&");
		
		return Md5Helper.encode(sb.toString());
	}
	
	
	/**
	 * 上传答案结果
	 * @param record
	 * @param uid
	 * @return
	 */
	private PostTextStringRequest createReportRqst(String record, String uid) {
		// The device serial goes into the query string, where genURL also adds the time and sign
		// parameters.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("serial", mSn));
		
		String url = genURL(UrlHolder.getAnswerReportUrl(), params);
		PostTextStringRequest request = new PostTextStringRequest(url, null);
		
		// The record must be valid JSON. It is embedded as the answers value, giving a body like
		// {"uid":...,"answers":...}.
		JsonElement element = mParser.parse(record);
		JsonObject object = new JsonObject();
		object.add("uid", new JsonPrimitive(uid));
		object.add("answers", element);
		String text = object.toString();
		
		request.addText(text);
		
		Log.i(TAG, "url=" + url + ", text=" + text);
		return request;
	}
	
	/**
	 * Returns an empty string when url is empty or no params remain. A ? is added only if url does
	 * not already contain one.
	 */
	private String genURL(String url, List<NameValuePair> params){
		params = mRqstBuilder.addTimeAndSignParams(params);
		StringBuilder sb = new StringBuilder();
		
		if(!TextUtils.isEmpty(url) && params != null && params.size() > 0){
			sb.append(url);
			if(!url.contains("?")){
				sb.append("?");
			}
			sb.append(URLUtil.encodeUrl(params, true));
		}
		return sb.toString();
	}
	
}
