/*
 * Builds the GET URLs for one client's server endpoints, one public method per endpoint, on top of
 * HttpRequestBaseBuilder. A typical method collects its endpoint pairs in a list, passes it
 * through addComParams, which appends the fixed appId, and then through addTimeAndSignParams from
 * the base class. It then hands the result to buildGetUrlPath with a relative endpoint path, or to
 * buildGetUrl with a full address. One shared builder comes from getInstance; some methods refill
 * the instance-wide params list, others build a fresh local list. Methods that read the stored
 * user or the grade and class preferences need setContext to have been called first.
 */
package com.zalvafen.tv189.elipcomlib.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalvafen.tv189.elipcomlib.config.AppConfig;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.StringUtils;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.HttpRequestBaseBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Single shared builder. State lives in five fields: the reusable params list, the Context, the
 * static instance and the last loaded user and cache beans. Each URL method returns a new String
 * and keeps no request-specific state beyond what it left in params.
 */
public class ElipRequestUrlBuilder extends HttpRequestBaseBuilder {
    /**
     * Reused by every method that begins with params.clear(). Because there is only one builder,
     * two of those calls running at once on different threads would write into the same list, so
     * such calls must not overlap. addGradeClassParams also appends to this field, so it only fits
     * methods that build on this list.
     */
    private List<NameValuePair> params = new ArrayList<NameValuePair>();
    /**
     * Set only through setContext and handed to UserInfoManager, PreferenceUtils and ToastUtils.
     * It stays null until setContext runs. The toast branch of addGradeClassParams calls
     * context.getString, which throws NullPointerException on a null context.
     */
    private Context context;
    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static ElipRequestUrlBuilder instance;
    /**
     * Refilled by loadUserInfo at the start of each method that reads school, class or user ids
     * from the stored user. After that call it is never null.
     */
    private UserInfoBean userInfo;
    /**
     * Refilled by loadCacheInfo; holds an empty CacheInfo when the manager has none.
     */
    private UserInfoManager.CacheInfo cacheInfo;
    /**
     * Private, so getInstance is the only way to obtain a builder.
     */
    private ElipRequestUrlBuilder(){

    }

    /**
     * The method is synchronized, so only one thread at a time reaches the null check. The first
     * caller creates the builder and every later caller receives that same object.
     */
    public static synchronized ElipRequestUrlBuilder getInstance()
    {
        if(instance == null)
        {
            synchronized (ElipRequestUrlBuilder.class)
            {
                if(instance == null)
                {
                    instance = new ElipRequestUrlBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Call this before any method that calls loadUserInfo, loadCacheInfo or addGradeClassParams.
     * The Context is stored as given and used for every later lookup until replaced.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Pulls the current user from UserInfoManager. When none is stored, an empty UserInfoBean
     * takes its place, so the getter calls that follow in the URL methods run on a bean instead of
     * on null.
     */
    private void loadUserInfo(){
        userInfo = UserInfoManager.getInstance(context).getUserInfo();
        if(userInfo==null){
            userInfo = new UserInfoBean();
        }
    }

    /**
     * Same pattern as loadUserInfo for the cached info: a null result from the manager is replaced
     * by a new, empty CacheInfo.
     */
    private void loadCacheInfo(){
        cacheInfo = UserInfoManager.getInstance(context).getCacheInfo();
        if(cacheInfo==null){
            cacheInfo = new UserInfoManager.CacheInfo();
        }
    }

    /**
     * Uses the shared list. The ints are turned into text by string concatenation, so currentPage
     * 2 and pageSize 20 become "2" and "20".
     */
    public String getBookStudentUrl(String uid,int currentPage,int pageSize){
        // Clearing first removes everything the previous shared-list call left, including the
        // appId pair that addComParams appended in place.
        params.clear();
        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("currentPage",""+currentPage));
        params.add(new BasicNameValuePair("pageSize",""+pageSize));
        // Order of wrapping: addComParams appends appId to the list, addTimeAndSignParams then
        // receives that list, and buildGetUrlPath gets the relative endpoint path together with
        // the result.
        return buildGetUrlPath("answerInfoAction/getBookStudent.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * All four values are added as given, null or empty included; nothing is filtered out here.
     */
    public String getUnitInfoByDayUrl(String date,String bookid,String unitid,String uid){
        params.clear();
        params.add(new BasicNameValuePair("date", date));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("bookid", bookid));
        params.add(new BasicNameValuePair("unitid", unitid));
        return  buildGetUrlPath("answerInfoAction/queryUnitInfoByDay.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Adds its own appId pair. addComParams later appends a second appId pair, so the finished
     * list carries that name twice.
     */
    public String getStuWorkAndAnswerUrl(String date,String uid){
        params.clear();
        params.add(new BasicNameValuePair("date", date));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("appId","YOUR_APP_ID"));
        return buildGetUrlPath("answerInfoAction/queryStuWorkAndAnswerInfo.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * schoolno comes from the stored user loaded just above, while date, grade and class come from
     * the caller. This endpoint uses lower-case key spellings.
     */
    public String getClassAllInfoUrl(String gradeno,String classno,String date){
        loadUserInfo();
        params.clear();
        params.add(new BasicNameValuePair("date",date));
        params.add(new BasicNameValuePair("schoolno",userInfo.getSchoolNo()));
        params.add(new BasicNameValuePair("gradeno",gradeno));
        params.add(new BasicNameValuePair("classno",classno));
        return buildGetUrlPath("answerInfoAction/queryClassAllInfo.json", addTimeAndSignParams(addComParams(params)));
    }



    /**
     * classId is the stored user's class number, so the URL reflects whichever user
     * UserInfoManager holds at call time.
     */
    public String getSchoolGradeClassUrl(){
        loadUserInfo();
        loadCacheInfo();
        params.clear();
        params.add(new BasicNameValuePair("classId",userInfo.getClassNo()));
        return buildGetUrlPath("device/getSchoolGradeClass.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Fixed queryType "4" and userType "1", with the stored school number and the caller's paging
     * and realStatus. Grade and class are not arguments here; addGradeClassParams reads them from
     * preferences.
     */
    public String getUserInfoUrl(int currentPage,int pageSize,int realStatus){
        loadUserInfo();
        params.clear();
        params.add(new BasicNameValuePair("queryType","4"));
        params.add(new BasicNameValuePair("userType","1"));
        params.add(new BasicNameValuePair("schoolNo",userInfo.getSchoolNo()));
        params.add(new BasicNameValuePair("currentPage",String.valueOf(currentPage)));
        params.add(new BasicNameValuePair("pageSize",String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("realStatus",String.valueOf(realStatus)));
        // Must come after the pairs above and before addComParams, because it appends to the same
        // shared list. Passing true selects the camel-case keys gradeNo and classNo.
        addGradeClassParams(true);
        return buildGetUrlPath("user/getUserInfo.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same query and key set as getUserInfoUrl, but grade and class come from the caller instead
     * of preferences, so no toast appears when they are empty.
     */
    public String getUserInfoByGradeClassUrl(String gradeNo, String classNo, int currentPage,int pageSize,int realStatus){
        loadUserInfo();
        params.clear();
        params.add(new BasicNameValuePair("queryType","4"));
        params.add(new BasicNameValuePair("userType","1"));
        params.add(new BasicNameValuePair("schoolNo",userInfo.getSchoolNo()));
        params.add(new BasicNameValuePair("currentPage",String.valueOf(currentPage)));
        params.add(new BasicNameValuePair("pageSize",String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("realStatus",String.valueOf(realStatus)));
        params.add(new BasicNameValuePair("gradeNo",gradeNo));
        params.add(new BasicNameValuePair("classNo",classNo));
        return buildGetUrlPath("user/getUserInfo.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * teacherId is the stored user's id run through String.valueOf. The class and the paging
     * values come from the caller.
     */
    public String getClassVerifyListUrl(int currentPage,int pageSize,String classId){
        loadUserInfo();
        params.clear();
        params.add(new BasicNameValuePair("teacherId",String.valueOf(userInfo.getUserId())));
        params.add(new BasicNameValuePair("currentPage",String.valueOf(currentPage)));
        params.add(new BasicNameValuePair("pageSize",String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("classId",classId));
        return buildGetUrlPath("classVerifyAction/getClassVerifyList.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Reads GradeId and ClassId from preferences, defaulting to empty text. It appends both pairs
     * to the shared params field in either branch. isbighump true writes gradeNo/classNo and false
     * writes gradeno/classno; for example, with stored values "3" and "2" and true, the list gains
     * gradeNo=3 and classNo=2.
     */
    private void addGradeClassParams(boolean isbighump){
        String gradeno = PreferenceUtils.getInstance(context).getString("GradeId","");
        String classno = PreferenceUtils.getInstance(context).getString("ClassId","");

        // Either value missing only shows a toast; the method does not return early, so the pairs
        // below are still appended with empty text.
        if(TextUtils.isEmpty(gradeno)||TextUtils.isEmpty(classno)){
            ToastUtils.showToast(context,context.getString(R.string.choose_grade_class_info),0);
        }

        if(isbighump){
            params.add(new BasicNameValuePair("gradeNo",gradeno));
            params.add(new BasicNameValuePair("classNo",classno));
        }else{
            params.add(new BasicNameValuePair("gradeno",gradeno));
            params.add(new BasicNameValuePair("classno",classno));
        }

    }


    /**
     * No endpoint-specific pairs, so the URL carries only what addComParams and
     * addTimeAndSignParams add.
     */
    public String getSearchMessageUrl(){
        params.clear();
        return buildGetUrlPath("userMessageAction/searchMessage.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same bare form as getSearchMessageUrl, aimed at the reply-saving endpoint.
     */
    public String getSaveReplyUrl(){
        params.clear();
        return buildGetUrlPath("userMessageAction/saveReply.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same bare form again, for the delete endpoint.
     */
    public String getDelMessageUrl(){
        params.clear();
        return buildGetUrlPath("userMessageAction/delMessageOrReply.json",addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Passes a full address to buildGetUrl instead of a relative path to buildGetUrlPath. The
     * common and time pairs are still appended.
     */
    public String getTechUrl(String tid,String cid,String method){
        params.clear();
        params.add(new BasicNameValuePair("tid",tid));
        params.add(new BasicNameValuePair("cid",cid));
        params.add(new BasicNameValuePair("method",method));
        return buildGetUrl("http://homework.example/tech/index.php",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * classId comes from the stored user after loadUserInfo, while the time range and teacherId
     * come from the caller.
     */
    public String getWorkCountsUrl(String startTime,String endTime,String teacherId){
        loadUserInfo();
        params.clear();
        params.add(new BasicNameValuePair("classId",userInfo.getClassNo()));
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/getWorkCounts.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Per-class form of the work-count query: the same range and teacher plus a classId supplied
     * by the caller, all added unfiltered.
     */
    public String getPersonalWorkCountsUrl(String startTime,String endTime,String classId,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("classId",classId));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/getPersonalWorkCounts.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Teacher-wide courseware counts over the caller's time range; values are added as given.
     */
    public String getCoursewareCountsUrl(String startTime,String endTime,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/getCoursewareCounts.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Per-class courseware counts; adds classId between the range and teacherId.
     */
    public String getPersonalCoursewareCountsUrl(String startTime,String endTime,String classId,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("classId",classId));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/getPersonalCoursewareCounts.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Teacher-wide finish rate for the range; no empty checks.
     */
    public String getFinishRateUrl(String startTime,String endTime,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/getFinishRate.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Per-class finish rate with the same four-key layout as the other personal queries.
     */
    public String getPersonalFinishRateUrl(String startTime,String endTime,String classId,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("classId",classId));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/getPersonalFinishRate.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Answers across a teacher's classes for the range.
     */
    public String getSearchAllClassAnswerUrl(String startTime,String endTime,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/searchAllClassAnswer.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Answers for one class's students; it is keyed by classId, not teacherId.
     */
    public String getSearchAllStudentAnswerUrl(String startTime,String endTime,String classId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("classId",classId));
        return buildGetUrlPath("dataanalysisAction/searchAllStudentAnswer.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Average scores across a teacher's classes for the range.
     */
    public String getSearchAllClassAvgScoreUrl(String startTime,String endTime,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/searchAllClassAvgScore.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Average scores per student of one class, keyed by classId.
     */
    public String getSearchAllStudentAvgScoreUrl(String startTime,String endTime,String classId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("classId",classId));
        return buildGetUrlPath("dataanalysisAction/searchAllStudentAvgScore.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Teacher-wide evaluation over the range.
     */
    public String getEvaluationUrl(String startTime,String endTime,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/getEvaluation.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Per-class evaluation, with the same pair order as the other personal queries.
     */
    public String getPersonalEvaluationUrl(String startTime,String endTime,String classId,String teacherId){
        params.clear();
        params.add(new BasicNameValuePair("startTime",startTime));
        params.add(new BasicNameValuePair("endTime",endTime));
        params.add(new BasicNameValuePair("classId",classId));
        params.add(new BasicNameValuePair("teacherId",teacherId));
        return buildGetUrlPath("dataanalysisAction/getPersonalEvaluation.json",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * status and the paging ints become text by concatenation. studentId and detail are passed as
     * given, including null.
     */
    public String getWorkListByAllUrl(String studentId,int status,String detail,int currentPage,int pageSize){
        params.clear();
        params.add(new BasicNameValuePair("studentId",studentId));
        params.add(new BasicNameValuePair("status",""+status));
        params.add(new BasicNameValuePair("detail",detail));
        params.add(new BasicNameValuePair("currentPage",""+currentPage));
        params.add(new BasicNameValuePair("pageSize",""+pageSize));
        return buildGetUrlPath("courseWareAction/getWorkListByAll.json",addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Full address handed to buildGetUrl; cid, tid and id are added without empty checks.
     */
    public String getTechAllWorkUrl(String cid,String tid,String id){
        params.clear();
        params.add(new BasicNameValuePair("cid",cid));
        params.add(new BasicNameValuePair("tid",tid));
        params.add(new BasicNameValuePair("id",id));
        return buildGetUrl("http://homework.example/tech/techallwork.php",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same full-address form with only cid and tid.
     */
    public String getTechWorksUrl(String cid,String tid){
        params.clear();
        params.add(new BasicNameValuePair("cid",cid));
        params.add(new BasicNameValuePair("tid",tid));
        return buildGetUrl("http://homework.example/tech/techworks.php",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same as getTechWorksUrl but for a different full address.
     */
    public String getTechStayWorkUrl(String cid,String tid){
        params.clear();
        params.add(new BasicNameValuePair("cid",cid));
        params.add(new BasicNameValuePair("tid",tid));
        return buildGetUrl("http://homework.example/tech/techstaywork.php",addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Optional arguments are sent only when present. A string is skipped when TextUtils.isEmpty is
     * true, meaning null or zero length, and loginType is skipped when negative. For example,
     * loginType -1, serial "" and accountNo "a1" produce only accountNo plus the fixed
     * platformType before the common pairs.
     */
    public String getLoginUrl(int loginType,
                              String serial,
                              String accountNo,
                              String password,
                              String appnId,
                              String roamSystemKey,
                              String promotionChannel
                                ){
        // Local list, not the shared field, so this method neither reads nor disturbs what other
        // calls left in params.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(loginType>=0){
            params.add(new BasicNameValuePair("loginType",String.valueOf(loginType)));
        }
        if(!TextUtils.isEmpty(serial)){
            params.add(new BasicNameValuePair("serial",serial));
        }
        if(!TextUtils.isEmpty(accountNo)){
            params.add(new BasicNameValuePair("accountNo",accountNo));
        }
        if(!TextUtils.isEmpty(password)){
            params.add(new BasicNameValuePair("password",password));
        }
        if(!TextUtils.isEmpty(appnId)){
            params.add(new BasicNameValuePair("appnId",appnId));
        }
        if(!TextUtils.isEmpty(roamSystemKey)){
            params.add(new BasicNameValuePair("roamSystemKey",roamSystemKey));
        }
        if(!TextUtils.isEmpty(promotionChannel)){
            params.add(new BasicNameValuePair("promotionChannel",promotionChannel));

        }
        // platformType is always added with the fixed value 16, regardless of the other arguments.
        params.add(new BasicNameValuePair("platformType",String.valueOf(16)));
        return  buildGetUrlPath("user/login.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Full address with no endpoint pairs; only the common and time pairs are appended.
     */
    public String getTestConfigUrl(){
        return buildGetUrl("http://config.example/testConfigPS.php",
                addTimeAndSignParams(addComParams(new ArrayList<NameValuePair>())));
    }

    /**
     * serial is the device serial number from ElipApp's system info, added without an empty check.
     */
    public String getCheckSnUrl(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("serial", ElipApp.getInstance().getSystemInfo().getSerialNumber()));
        return  buildGetUrlPath("device/checkSn.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * No endpoint pairs; the request carries only the appended common and time pairs.
     */
    public String getAllProvinceUrl(){
        return  buildGetUrlPath("user/findAllProvince.json", addTimeAndSignParams(addComParams(new ArrayList<NameValuePair>())));
    }

    /**
     * A null or empty provinceId leaves the key out altogether rather than sending empty text.
     */
    public String getCityByProvinceUrl(String provinceId){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(provinceId)){
            params.add(new BasicNameValuePair("provinceId",provinceId));
        }

        return  buildGetUrlPath("user/findCityByProvinceId.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same optional-key rule, for schoolNo.
     */
    public String getProvinceCityBySchoolUrl(String schoolNo){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(schoolNo)){
            params.add(new BasicNameValuePair("schoolNo",schoolNo));
        }

        return  buildGetUrlPath("user/findProvinceCityBySchool.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * cityId is optional in the same way.
     */
    public String getSchoolByCityUrl(String cityId){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(cityId)){
            params.add(new BasicNameValuePair("cityId",cityId));
        }
        // The built URL is printed to standard output before being returned.
        String url = buildGetUrlPath("device/getSchoolByCityId.json", addTimeAndSignParams(addComParams(params)));
        System.out.println(url);
        return  url ;
    }

    /**
     * schoolId is added even when null or empty.
     */
    public String getClassesBySchoolUrl(String schoolId){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("schoolId",schoolId));
        return  buildGetUrlPath("device/getClassesBySchoolId.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Bare endpoint URL with only the appended common and time pairs.
     */
    public String getUploadPicUrl(){

        return buildGetUrlPath("user/uploadPic.json", addTimeAndSignParams(addComParams(new ArrayList<NameValuePair>())));
    }
    /**
     * Each of the sixteen string arguments becomes a key of the same name only when non-empty, so
     * a caller can leave any field out with null or "". platformType 16 is always appended after
     * them.
     */
    public String getRegisterUrl(String accountNo,
                                 String userType,
                                 String password,
                                 String nickName,
                                 String userName,
                                 String headUrl,
                                 String birthday,
                                 String chargePhone,
                                 String schoolNo,
                                 String schoolName,
                                 String gradeNo,
                                 String classNo,
                                 String studentNo,
                                 String gender,
                                 String parentUserId,
                                 String code){
        // A fresh list per call keeps concurrent registrations from sharing pairs.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(accountNo)){
            params.add(new BasicNameValuePair("accountNo",accountNo));
        }
        if(!TextUtils.isEmpty(userType)){
            params.add(new BasicNameValuePair("userType",userType));
        }
        if(!TextUtils.isEmpty(password)){
            params.add(new BasicNameValuePair("password",password));
        }
        if(!TextUtils.isEmpty(nickName)){
            params.add(new BasicNameValuePair("nickName",nickName));
        }
        if(!TextUtils.isEmpty(userName)){
            params.add(new BasicNameValuePair("userName",userName));
        }
        if(!TextUtils.isEmpty(headUrl)){
            params.add(new BasicNameValuePair("headUrl",headUrl));
        }
        if(!TextUtils.isEmpty(birthday)){
            params.add(new BasicNameValuePair("birthday",birthday));
        }
        if(!TextUtils.isEmpty(chargePhone)){
            params.add(new BasicNameValuePair("chargePhone",chargePhone));
        }
        if(!TextUtils.isEmpty(schoolNo)){
            params.add(new BasicNameValuePair("schoolNo",schoolNo));
        }
        if(!TextUtils.isEmpty(schoolName)){
            params.add(new BasicNameValuePair("schoolName",schoolName));
        }
        if(!TextUtils.isEmpty(gradeNo)){
            params.add(new BasicNameValuePair("gradeNo",gradeNo));
        }
        if(!TextUtils.isEmpty(classNo)){
            params.add(new BasicNameValuePair("classNo",classNo));
        }
        if(!TextUtils.isEmpty(studentNo)){
            params.add(new BasicNameValuePair("studentNo",studentNo));
        }
        if(!TextUtils.isEmpty(gender)){
            params.add(new BasicNameValuePair("gender",gender));
        }
        if(!TextUtils.isEmpty(parentUserId)){
            params.add(new BasicNameValuePair("parentUserId",parentUserId));
        }
        if(!TextUtils.isEmpty(code)){
            params.add(new BasicNameValuePair("code",code));
        }
        // Added after the optional fields, so it always sits last before the common pairs.
        params.add(new BasicNameValuePair("platformType",String.valueOf(16)));
        return  buildGetUrlPath("user/axRegister.json", addTimeAndSignParams(addComParams(params)));

    }


    /**
     * Starts with the device serial, always present, then adds each optional profile field only
     * when non-empty. gender has an extra numeric check.
     */
    public String getModifyUserInfoUrl(String accountNo,
                                       String token,
                                       String schoolNo,
                                       String gradeNo,
                                       String classNo,
                                       String studentNo,
                                       String userName,
                                       String nickName,
                                       String headUrl,
                                       String birthday,
                                       String gender){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // serial is read from ElipApp on every call, so the URL always names the current device.
        params.add(new BasicNameValuePair("serial", ElipApp.getInstance().getSystemInfo().getSerialNumber()));
        if(!TextUtils.isEmpty(accountNo)){
            params.add(new BasicNameValuePair("accountNo",accountNo));
        }
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",token));
        }

        if(!TextUtils.isEmpty(schoolNo)){
            params.add(new BasicNameValuePair("schoolNo",schoolNo));
        }
        if(!TextUtils.isEmpty(gradeNo)){
            params.add(new BasicNameValuePair("gradeNo",gradeNo));
        }
        if(!TextUtils.isEmpty(classNo)){
            params.add(new BasicNameValuePair("classNo",classNo));
        }
        if(!TextUtils.isEmpty(studentNo)){
            params.add(new BasicNameValuePair("studentNo",studentNo));
        }
        if(!TextUtils.isEmpty(userName)){
            params.add(new BasicNameValuePair("userName",userName));
        }
        if(!TextUtils.isEmpty(nickName)){
            params.add(new BasicNameValuePair("nickName",nickName));
        }
        if(!TextUtils.isEmpty(headUrl)){
            params.add(new BasicNameValuePair("headUrl",headUrl));
        }
        if(!TextUtils.isEmpty(birthday)){
            params.add(new BasicNameValuePair("birthday",birthday));
        }
        // gender must parse as an integer. "1" or "0" is sent, "-1" is left out, and non-numeric
        // text such as "m" makes Integer.valueOf throw NumberFormatException out of this method.
        if(!TextUtils.isEmpty(gender)
                && Integer.valueOf(gender)>=0
                ){
            params.add(new BasicNameValuePair("gender",gender));
        }
        params.add(new BasicNameValuePair("platformType",String.valueOf(16)));
        return  buildGetUrlPath("user/modifyUserInfo.json", addTimeAndSignParams(addComParams(params)));
    }



    /**
     * id, token and actionType are optional. Which of userId, classId and message are sent depends
     * on actionType, as below.
     */
    public String getModifyClassUrl(String id,
                                    String userId,
                                    String token,
                                    String message,
                                    String nickName,
                                    int reserved,
                                    String classId,
                                    int reserved1,
                                    String schoolNo,
                                    String actionType){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(id)){
            params.add(new BasicNameValuePair("id",id));
        }
        // actionType must not be null: equalsIgnoreCase is called on it before the later isEmpty
        // check, so null throws NullPointerException. Any casing of "delete", for example
        // "DELETE", sends userId and classId; any other value sends message instead.
        if(actionType.equalsIgnoreCase("delete")){
            if(!TextUtils.isEmpty(userId)){
                params.add(new BasicNameValuePair("userId",userId));
            }
            if(!TextUtils.isEmpty(classId)){
                params.add(new BasicNameValuePair("classId",classId));
            }
        }else{
            if(!TextUtils.isEmpty(message)){
                params.add(new BasicNameValuePair("message",message));
            }
        }
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",token));
        }
        // Since the branch above already dereferenced actionType, this check only filters out
        // empty text.
        if(!TextUtils.isEmpty(actionType)){
            params.add(new BasicNameValuePair("actionType",actionType));
        }
        return  buildGetUrlPath("classVerifyAction/modifyClass.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * bindType is sent when zero or more and dropped when negative; the three strings are dropped
     * when null or empty.
     */
    public String getStudentBindParentUrl(String token,
                                          int bindType,
                                          String studentUserId,
                                          String parentUserId){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",token));
        }
        if(bindType>=0){
            params.add(new BasicNameValuePair("bindType",String.valueOf(bindType)));
        }
        if(!TextUtils.isEmpty(studentUserId)){
            params.add(new BasicNameValuePair("studentUserId",studentUserId));
        }
        if(!TextUtils.isEmpty(parentUserId)){
            params.add(new BasicNameValuePair("parentUserId",parentUserId));
        }
        return  buildGetUrlPath("user/studentBindParent.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * userId is optional, while paging is fixed at currentPage 0 and pageSize 20.
     */
    public String getUserInfoByRelationUrl(String userId){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(userId)){
            params.add(new BasicNameValuePair("userId",userId));
        }
        params.add(new BasicNameValuePair("currentPage",String.valueOf(0)));
        params.add(new BasicNameValuePair("pageSize",String.valueOf(20)));
        return  buildGetUrlPath("user/getUserInfoByRelationShip.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * token, type and phone each appear only when non-empty, so an all-empty call sends just the
     * common pairs.
     */
    public String getSendSmsUrl(String token,String type,String phone){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",token));
        }
        if(!TextUtils.isEmpty(type)){
            params.add(new BasicNameValuePair("type",type));
        }
        if(!TextUtils.isEmpty(phone)){
            params.add(new BasicNameValuePair("phone",phone));
        }
        return  buildGetUrlPath("sms/sendMsg.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * The int arguments follow the negative-means-absent rule and the strings follow the
     * empty-means-absent rule. For example, queryType 4, currentPage 0 and pageSize -1 send
     * queryType=4 and currentPage=0 but no pageSize.
     */
    public String getUserInfoListUrl(int queryType,
                                     String userType,
                                     String serial,
                                     String accountNo,
                                     String schoolNo,
                                     String gradeNo,
                                     String classNo,
                                     int currentPage,
                                     int pageSize,
                                     String token){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(queryType>=0){
            params.add(new BasicNameValuePair("queryType",String.valueOf(queryType)));
        }
        if(!TextUtils.isEmpty(userType)){
            params.add(new BasicNameValuePair("userType",userType));
        }
        if(!TextUtils.isEmpty(serial)){
            params.add(new BasicNameValuePair("serial",serial));
        }
        if(!TextUtils.isEmpty(accountNo)){
            params.add(new BasicNameValuePair("accountNo",accountNo));
        }

        if(!TextUtils.isEmpty(schoolNo)){
            params.add(new BasicNameValuePair("schoolNo",schoolNo));
        }
        if(!TextUtils.isEmpty(gradeNo)){
            params.add(new BasicNameValuePair("gradeNo",gradeNo));
        }
        if(!TextUtils.isEmpty(classNo)){
            params.add(new BasicNameValuePair("classNo",classNo));
        }
        if(currentPage>=0){
            params.add(new BasicNameValuePair("currentPage",String.valueOf(currentPage)));
        }
        if(pageSize>=0){
            params.add(new BasicNameValuePair("pageSize",String.valueOf(pageSize)));
        }
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",token));
        }
        return  buildGetUrlPath("user/getUserInfo.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Paging arrives as strings here and is skipped when empty, like type, timeStr and classId.
     */
    public String getRankUrl(String type,
                             String timeStr,
                             String classId,
                             String pageSize,
                             String currentPage,
                             String studentId,
                             String schoolId
    ){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(type)){
            params.add(new BasicNameValuePair("type",type));
        }
        if(!TextUtils.isEmpty(timeStr)){
            params.add(new BasicNameValuePair("timeStr",timeStr));
        }
        if(!TextUtils.isEmpty(classId)){
            params.add(new BasicNameValuePair("classId",classId));
        }

        if(!TextUtils.isEmpty(pageSize)){
            params.add(new BasicNameValuePair("pageSize",pageSize));
        }
        if(!TextUtils.isEmpty(currentPage)){
            params.add(new BasicNameValuePair("currentPage",currentPage));
        }
        // Unlike the keys above, studentId is always present and falls back to empty text.
        if(!TextUtils.isEmpty(studentId)){
            params.add(new BasicNameValuePair("studentId",studentId));
        }else{
            params.add(new BasicNameValuePair("studentId",""));
        }

        // schoolId follows the same always-present rule, with empty text when missing.
        if(!TextUtils.isEmpty(schoolId)){
            params.add(new BasicNameValuePair("schoolId",schoolId));
        }else{
            params.add(new BasicNameValuePair("schoolId",""));
        }

        return  buildGetUrlPath("dataanalysisAction/searchRank.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * accountNo and password are optional; the device serial is always appended after them.
     */
    public String getUserSwitchPadUrl(String accountNo,String password){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(accountNo)){
            params.add(new BasicNameValuePair("accountNo",accountNo));
        }
        if(!TextUtils.isEmpty(password)){
            params.add(new BasicNameValuePair("password",password));
        }
        params.add(new BasicNameValuePair("serial", ElipApp.getInstance().getSystemInfo().getSerialNumber()));
        return  buildGetUrlPath("user/userSwitchPad.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Optional account, token and both passwords, then the device serial and operType 1, both
     * always added.
     */
    public String getModifyPwdUrl(String token,String password,String newPassword,String accountNo){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(accountNo)){
            params.add(new BasicNameValuePair("accountNo",accountNo));
        }
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",token));
        }
        if(!TextUtils.isEmpty(password)){
            params.add(new BasicNameValuePair("password",password));
        }
        if(!TextUtils.isEmpty(newPassword)){
            params.add(new BasicNameValuePair("newPassword",newPassword));
        }
        params.add(new BasicNameValuePair("serial", ElipApp.getInstance().getSystemInfo().getSerialNumber()));
        params.add(new BasicNameValuePair("operType", String.valueOf(1)));
        return  buildGetUrlPath("user/modifyUserPwd.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Only accountNo, and only when non-empty.
     */
    public String getForgetPwdUrl(String accountNo){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(accountNo)){
            params.add(new BasicNameValuePair("accountNo",accountNo));
        }
        return  buildGetUrlPath("user/forgetPwd.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Optional userId, token, chargePhone and code, with platformType 16 always added last.
     */
    public String getModifyPhoneUrl(String userId,String token,String chargePhone,String code){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(userId)){
            params.add(new BasicNameValuePair("userId",userId));
        }
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",token));
        }
        if(!TextUtils.isEmpty(chargePhone)){
            params.add(new BasicNameValuePair("chargePhone",chargePhone));
        }
        if(!TextUtils.isEmpty(code)){
            params.add(new BasicNameValuePair("code",code));
        }
        params.add(new BasicNameValuePair("platformType",String.valueOf(16)));
        return  buildGetUrlPath("user/modifyPhone.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * userId, token and relationships are each sent only when non-empty; relationships goes as a
     * single string.
     */
    public String getModifyTeacherRelationUrl(String userId,String token,String relationships){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(userId)){
            params.add(new BasicNameValuePair("userId",userId));
        }
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",token));
        }
        if(!TextUtils.isEmpty(relationships)){
            params.add(new BasicNameValuePair("relationships",relationships));
        }

        return  buildGetUrlPath("user/modifyTeacherRelationship.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Optional userId is the only endpoint pair.
     */
    public String getQueryTeacherRelationUrl(String userId){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(userId)){
            params.add(new BasicNameValuePair("userId",userId));
        }

        return  buildGetUrlPath("user/queryTeacherRelationship.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * serial and tmVersion are optional, while isUpdate is always sent as 1.
     */
    public String getApkListUrl(String serial,String tmVersion,String reserved){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(serial)){
            params.add(new BasicNameValuePair("serial",serial));
        }
        if(!TextUtils.isEmpty(tmVersion)){
            params.add(new BasicNameValuePair("tmVersion",tmVersion));
        }
        params.add(new BasicNameValuePair("isUpdate", String.valueOf(1)));
        return  buildGetUrlPath("amsAction/getApkList.json", addTimeAndSignParams(addComParams(params)));
    }


    /**
     * Carries only the pairs that addComParams and addTimeAndSignParams append.
     */
    public String getNowTimeUrl(String reserved){
        return  buildGetUrlPath("user/getNowTime.json", addTimeAndSignParams(addComParams(new ArrayList<NameValuePair>())));
    }

    /**
     * serial and version are both optional.
     */
    public String getUpdateSysInfoUrl(String serial,String version){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(serial)){
            params.add(new BasicNameValuePair("serial",serial));
        }
        if(!TextUtils.isEmpty(version)){
            params.add(new BasicNameValuePair("version",version));
        }
        return  buildGetUrlPath("device/getUpdateSysInfo.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * appIds is added unconditionally, even when null. promotionchannel takes
     * AppConfig.channelCode, and version is sent only when non-empty.
     */
    public String getUpdateCourseWareAppUrl(String appIds,String version){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appIds",appIds));
        if(!TextUtils.isEmpty("promotionchannel")){
            params.add(new BasicNameValuePair("promotionchannel",AppConfig.channelCode));
        }
        if(!TextUtils.isEmpty(version)){
            params.add(new BasicNameValuePair("version",version));
        }
        return  buildGetUrlPath("amsAction/updateCourseWareApp.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Bare endpoint URL with only the appended pairs.
     */
    public String getStaticFileUpdateUrl(){
        return buildGetUrlPath("user/staticFileUpdate.json", addTimeAndSignParams(addComParams(new ArrayList<NameValuePair>())));
    }

    /**
     * uid and token are optional, with paging fixed at currentPage 1 and pageSize 40.
     */
    public String getBookPermissionUrl(String uid,String token){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(uid)){
            params.add(new BasicNameValuePair("uid",uid));
        }
        if(!TextUtils.isEmpty(token)){
            params.add(new BasicNameValuePair("token",TextUtils.isEmpty(token)?ElipApp.getInstance().getToken():token));
        }
        params.add(new BasicNameValuePair("currentPage","1"));
        params.add(new BasicNameValuePair("pageSize","40"));

        return  buildGetUrlPath("eduGoodsAction/getBookPermission.json?", addTimeAndSignParams(addComParams(params)));
    }



    /**
     * Every key is always present. Empty product or user fields, as judged by StringUtils.isEmpty,
     * fall back to defaults: "" for most, "100" for rebate, "47" for resourceId and "0" for the
     * limit and coupon counts.
     */
    public String getSetOrderUrl(Product product,int payType,UserInfoBean userInfo){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("specName",StringUtils.isEmpty(product.getSpecName())?"":product.getSpecName()));
        params.add(new BasicNameValuePair("specId",StringUtils.isEmpty(product.getSpecId())?"":product.getSpecId()));
        params.add(new BasicNameValuePair("rebate",StringUtils.isEmpty(product.getRebate())?"100":product.getRebate()));
        params.add(new BasicNameValuePair("price",StringUtils.isEmpty(product.getPrice())?"":product.getPrice()));
        params.add(new BasicNameValuePair("pid",StringUtils.isEmpty(product.getPid())?"":product.getPid()));
        params.add(new BasicNameValuePair("resourceId",StringUtils.isEmpty(product.getResourceId())?"47":product.getResourceId()));
        params.add(new BasicNameValuePair("goodsId",StringUtils.isEmpty(product.getGoodsId())?"":product.getGoodsId()));
        params.add(new BasicNameValuePair("accountNo",StringUtils.isEmpty(userInfo.getAccountNo())?"":userInfo.getAccountNo()));
        params.add(new BasicNameValuePair("goodsName",StringUtils.isEmpty(product.getGoodsName())?"":product.getGoodsName()));
        params.add(new BasicNameValuePair("presentLimits",StringUtils.isEmpty(product.getPresentLimits())?"0":product.getPresentLimits()));
        params.add(new BasicNameValuePair("payment",""+payType));
        params.add(new BasicNameValuePair("authorizeLimits",StringUtils.isEmpty(product.getAuthorizeLimits())?"0":product.getAuthorizeLimits()));
        params.add(new BasicNameValuePair("usedCoupons",StringUtils.isEmpty(product.getUsedCoupons())?"0":product.getUsedCoupons()));
        params.add(new BasicNameValuePair("customCoupons",StringUtils.isEmpty(product.getCustomCoupons())?"0":product.getCustomCoupons()));
        params.add(new BasicNameValuePair("chargePhone",StringUtils.isEmpty(userInfo.getChargePhone())?"":userInfo.getChargePhone()));
        params.add(new BasicNameValuePair("uid",StringUtils.isEmpty(userInfo.getUserId())?"":userInfo.getUserId()));
        // An empty user token falls back to the token held by ElipApp.
        params.add(new BasicNameValuePair("token",StringUtils.isEmpty(userInfo.getToken())? ElipApp.getInstance().getToken():userInfo.getToken()));
        // realPrice falls back to the raw getPrice() value, not to the "" default used for the
        // price key above.
        params.add(new BasicNameValuePair("realPrice",StringUtils.isEmpty(product.getRealPrice())?product.getPrice():product.getRealPrice()));
        params.add(new BasicNameValuePair("ucId",StringUtils.isEmpty(product.getUcId())?"":product.getUcId()));
        params.add(new BasicNameValuePair("goodsInfo",StringUtils.isEmpty(product.getGoodsInfo())?"示例课程":product.getGoodsInfo()));
        params.add(new BasicNameValuePair("payChannel",StringUtils.isEmpty(product.getPayChannel())?"":product.getPayChannel()));
        // businessChannel comes from AppConfig.channelCode, not from the product.
        params.add(new BasicNameValuePair("businessChannel",AppConfig.channelCode));
        params.add(new BasicNameValuePair("platformType",String.valueOf(16)));
        return  buildGetUrlPath("ksOrderAction/setOrder.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Returns a name-to-value map instead of a URL. It bypasses addComParams and
     * addTimeAndSignParams, adding appId directly among the pairs.
     */
    public Map<String,String> getOrderParams(Product product,int payType,UserInfoBean userInfo){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("source","10"));
        // productId takes getPid() with no default, so an empty pid simply drops out of the map
        // below.
        params.add(new BasicNameValuePair("productId",product.getPid()));
        params.add(new BasicNameValuePair("contentId",StringUtils.isEmpty(product.getGoodsId())?"":product.getGoodsId()));
        params.add(new BasicNameValuePair("merOrderNo",StringUtils.isEmpty(product.getOrderId())?"":product.getOrderId()));
        params.add(new BasicNameValuePair("subcount","1"));
        // amount and totalAmount are derived identically, realPrice first and price otherwise, so
        // they always hold the same value.
        params.add(new BasicNameValuePair("amount",StringUtils.isEmpty(product.getRealPrice())?product.getPrice():product.getRealPrice()));
        params.add(new BasicNameValuePair("totalAmount",StringUtils.isEmpty(product.getRealPrice())?product.getPrice():product.getRealPrice()));
        params.add(new BasicNameValuePair("productName",StringUtils.isEmpty(product.getGoodsName())?"示例课程包":product.getGoodsName()));
        params.add(new BasicNameValuePair("productDesc",StringUtils.isEmpty(product.getGoodsInfo())?"示例课程":product.getGoodsInfo()));

        params.add(new BasicNameValuePair("mercode","YOUR_MERCHANT_CODE"));
        if(!TextUtils.isEmpty("promotionchannel")){
            params.add(new BasicNameValuePair("promotionchannel",AppConfig.channelCode));
        }
        // An empty user token falls back to ElipApp's token, as in getSetOrderUrl.
        params.add(new BasicNameValuePair("token",StringUtils.isEmpty(userInfo.getToken())? ElipApp.getInstance().getToken():userInfo.getToken()));
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        params.add(new BasicNameValuePair("platformType", String.valueOf(16)));
        params.add(new BasicNameValuePair("purchaseType", String.valueOf(0)));
        params.add(new BasicNameValuePair("rebuild", String.valueOf(0)));
        params.add(new BasicNameValuePair("devId",AppConfig.channelCode));
        // A HashMap keeps no insertion order, so callers must not rely on the order of the pairs
        // built above; a repeated name would keep its last value.
        Map<String,String> maps = new HashMap<String,String>();
        // empty values are left out of the map
        for(NameValuePair nameValuePair:params){
            if(!TextUtils.isEmpty(nameValuePair.getValue())){
                maps.put(nameValuePair.getName(),nameValuePair.getValue());
            }
        }
        return  maps;
    }


    /**
     * Bare action URL with only the appended pairs.
     */
    public String getAlipayPayUrl(){
        return buildGetUrlPath("axGoodAction/alipayPay.action", addTimeAndSignParams(addComParams(new ArrayList<NameValuePair>())));
    }


    /**
     * Uses the same endpoint as getLoginUrl, but loginType is fixed at "4" and accountNo and
     * qrCode are added without empty checks.
     */
    public String getLoginByQrUrl(String accountNo,String qrCode){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accountNo", accountNo));
        params.add(new BasicNameValuePair("qrCode",qrCode));
        params.add(new BasicNameValuePair("loginType", "4"));
        params.add(new BasicNameValuePair("platformType", "16"));
        return buildGetUrlPath("user/login.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * queryType, userType and accountNo are added as given, with paging fixed at page 1 and size
     * 20.
     */
    public String getUserInfoByTypeUrl(String queryType,String accountNo,String userType){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("queryType", queryType));
        params.add(new BasicNameValuePair("userType",userType));
        params.add(new BasicNameValuePair("accountNo", accountNo));
        params.add(new BasicNameValuePair("currentPage", "1"));
        params.add(new BasicNameValuePair("pageSize", "20"));

        return buildGetUrlPath("user/getUserInfo.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same endpoint as getModifyClassUrl but on the shared list, with no filtering and no
     * actionType branching; it also sends a type key.
     */
    public String getModifyClassActionUrl(String id,String type,String actionType,String userId){
        params.clear();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("type",type));
        params.add(new BasicNameValuePair("actionType", actionType));
        params.add(new BasicNameValuePair("userId", userId));
        return buildGetUrlPath("classVerifyAction/modifyClass.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Bare request on the shared list after clearing it.
     */
    public String getBlindResetUrl(){
        params.clear();
        return buildGetUrlPath("user/blindResetUserInfo.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * userId and the two time bounds are added as given; the paging ints become text by
     * concatenation.
     */
    public String getHistoryAnswerUrl(String userId,String queryTime,String queryEndTime,int currentPage,int pageSize){
        params.clear();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("queryTime", queryTime));
        params.add(new BasicNameValuePair("queryEndTime", queryEndTime));
        params.add(new BasicNameValuePair("currentPage", ""+currentPage));
        params.add(new BasicNameValuePair("pageSize", ""+pageSize));
        return buildGetUrlPath("answerInfoAction/historyAnswerInfo.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * createTime is concatenated onto "", so a null argument becomes the text "null".
     */
    public String getLearnDetailListUrl(String studentId,String createTime,int currentPage,int pageSize){
        params.clear();
        params.add(new BasicNameValuePair("studentId", studentId));
        params.add(new BasicNameValuePair("createTime", ""+createTime));
        params.add(new BasicNameValuePair("currentPage", ""+currentPage));
        params.add(new BasicNameValuePair("pageSize", ""+pageSize));
        return buildGetUrlPath("dataanalysisAction/searchLearnDetailList.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * uid and classId are added unfiltered, alongside paging converted to text.
     */
    public String getBookClassUrl(String uid,String classId,int currentPage,int pageSize){
        params.clear();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("classId", classId));
        params.add(new BasicNameValuePair("currentPage", ""+currentPage));
        params.add(new BasicNameValuePair("pageSize", ""+pageSize));
        return buildGetUrlPath("answerInfoAction/getBookClass.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * All card fields are sent as given, with a fixed platType of "32". Note that the key here is
     * platType, not the platformType used elsewhere.
     */
    public String getCardActivationUrl(String cardNo,
                                       String cardPwd,
                                       String userId,
                                       String accountNo,
                                       String chargePhone,
                                       String pid,
                                       String goodsId,
                                       String businessChannel){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cardNo", cardNo));
        params.add(new BasicNameValuePair("cardPwd", cardPwd));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("accountNo",accountNo));
        params.add(new BasicNameValuePair("pid", pid));
        params.add(new BasicNameValuePair("chargePhone", chargePhone));
        params.add(new BasicNameValuePair("platType", "32"));
        params.add(new BasicNameValuePair("goodsId", goodsId));
        params.add(new BasicNameValuePair("businessChannel", businessChannel));
        return buildGetUrlPath("eduGoodsAction/cardActivation.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Skips the parameter pipeline entirely: the URL is the base host from getUrlHost plus the
     * path, with no appId or time pairs. The host is logged first.
     */
    public String getFileUpdateUrl(){
        Log.i("HttpRequestBaseBuilder","url:"+getUrlHost());
        return getUrlHost()+"user/fileUpdate.json";
    }

    /**
     * Only currentPage and pageSize go into the URL as endpoint pairs.
     */
    public String getNewGoodsInfoUrl(String resourceId,int currentPage,int pageSize){
        params.clear();
        params.add(new BasicNameValuePair("currentPage", ""+currentPage));
        params.add(new BasicNameValuePair("pageSize", ""+pageSize));
        return buildGetUrlPath("eduGoodsAction/getNewGoodsInfo.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * The issuestatus argument is sent under the camel-case key issueStatus. Paging is fixed at
     * page 1, size 20, and the other three keys are optional.
     */
    public String getDownloadResourceUrl(String goodsId,String resourceId,String uid,String issuestatus){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if(!TextUtils.isEmpty(goodsId)){
            params.add(new BasicNameValuePair("goodsId", goodsId));
        }
        if(!TextUtils.isEmpty(resourceId)){
            params.add(new BasicNameValuePair("resourceId", resourceId));
        }
        if(!TextUtils.isEmpty(uid)){
            params.add(new BasicNameValuePair("uid", uid));
        }
        if(!TextUtils.isEmpty(issuestatus)){
            params.add(new BasicNameValuePair("issueStatus",issuestatus));
        }
        params.add(new BasicNameValuePair("currentPage","1"));
        params.add(new BasicNameValuePair("pageSize","20"));
        return buildGetUrlPath("eduGoodsAction/downloadGoodsResource.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * goodsId is added unfiltered on the shared list.
     */
    public String getGoodsSpecUrl(String goodsId){
        params.clear();
        params.add(new BasicNameValuePair("goodsId", goodsId));
        return buildGetUrlPath("eduGoodsAction/getGoodsSpec.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * resourceId is added unfiltered on the shared list.
     */
    public String getGoodsListByResourceUrl(String resourceId){
        params.clear();
        params.add(new BasicNameValuePair("resourceId", resourceId));
        return buildGetUrlPath("eduGoodsAction/goodsListByResourceId.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same endpoint as getDownloadResourceUrl but with only uid and goodsId, both unfiltered and
     * with no paging.
     */
    public String getDownloadGoodsUrl(String uid,String goodsId){
        params.clear();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("goodsId", goodsId));
        return buildGetUrlPath("eduGoodsAction/downloadGoodsResource.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * businessChannel comes from AppConfig.channelCode; the other five values are added as given.
     */
    public String getFreeCardUrl(String userId,String accountNo,String goodsId,String goodsName,String freecard){
        params.clear();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("accountNo", accountNo));
        params.add(new BasicNameValuePair("goodsId", goodsId));
        params.add(new BasicNameValuePair("businessChannel", AppConfig.channelCode));
        params.add(new BasicNameValuePair("goodsName", goodsName));
        params.add(new BasicNameValuePair("freecard", freecard));
        return buildGetUrlPath("eduGoodsAction/freeCardAct.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * The only endpoint pair is the configured channel code.
     */
    public String getRemindUrl(){
        params.clear();
        params.add(new BasicNameValuePair("businessChannel", AppConfig.channelCode));
        return buildGetUrlPath("user/findRemindByAidOrBcl.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * studentId is always sent, while classId is added only when non-empty.
     */
    public String getPerformanceUrl(String studentId,String classId){
        params.clear();
        params.add(new BasicNameValuePair("studentId", studentId));
        if(!TextUtils.isEmpty(classId)) {
            params.add(new BasicNameValuePair("classId", classId));
        }
        return buildGetUrlPath("dataanalysisAction/searchPerformance.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * createTime and studentId are added as given.
     */
    public String getLearnTimeListUrl(String createTime,String studentId){
        params.clear();
        params.add(new BasicNameValuePair("createTime", createTime));
        params.add(new BasicNameValuePair("studentId", studentId));
        return buildGetUrlPath("dataanalysisAction/searchLearnTimeList.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * The time range and studentId are always sent, and classId only when non-empty.
     */
    public String getTeacherCommentUrl(String studentId,String classId,String startTime,String endTime){
        params.clear();
        params.add(new BasicNameValuePair("startTime", startTime));
        params.add(new BasicNameValuePair("endTime", endTime));
        params.add(new BasicNameValuePair("studentId", studentId));
        if(!TextUtils.isEmpty(classId)) {
            params.add(new BasicNameValuePair("classId", classId));
        }
        return buildGetUrlPath("dataanalysisAction/searchTeacherComment.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Same key layout and optional classId as getTeacherCommentUrl, for the curves endpoint.
     */
    public String getPregressCurvesUrl(String studentId,String classId,String startTime,String endTime){
        params.clear();
        params.add(new BasicNameValuePair("startTime", startTime));
        params.add(new BasicNameValuePair("endTime", endTime));
        params.add(new BasicNameValuePair("studentId", studentId));
        if(!TextUtils.isEmpty(classId)) {
            params.add(new BasicNameValuePair("classId", classId));
        }
        return buildGetUrlPath("dataanalysisAction/searchPregressCurves.json", addTimeAndSignParams(addComParams(params)));
    }

    /**
     * Appends the fixed appId pair to the list it receives and returns that same list, so the
     * caller's list, including the shared params field, is changed in place. Each URL method that
     * uses the pipeline calls this once and starts from a cleared or new list, so appId does not
     * pile up across calls.
     */
    @Override
    protected List<NameValuePair> addComParams(List<NameValuePair> params)
    {
        params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
        return params;
    }

}
