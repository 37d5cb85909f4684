/*
 * Front layer for account screens. Each method except buidGradeClassBySchool forwards its
 * arguments unchanged, either to a RegisterDao call or, for the star ranking, to UserInfoMgr, so
 * results arrive only through the listener. buidGradeClassBySchool is the one method with its own
 * logic: it flattens the School from the class lookup into one GradeClass per grade and class
 * pair. Each RegisterManager builds its own RegisterDao and UserInfoMgr in the constructor.
 */
package com.zalvafen.tv189.elippadtm.mod.account;

import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.beans.ClassBindInfo;
import com.zalvafen.tv189.elippadtm.mod.RankingResponse;
import com.zalvafen.tv189.elippadtm.model.GradeClass;
import com.tv189.edu.netroid.ilip.entity.Grade;
import com.tv189.edu.netroid.ilip.entity.ProvinceInfo;
import com.tv189.edu.netroid.ilip.entity.SClass;
import com.tv189.edu.netroid.ilip.entity.School;
import com.tv189.edu.netroid.ilip.entity.Schoolinfo;
import com.tv189.edu.netroid.ilip.entity.UserInfo;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

/**
 * 注册管理类
 */
public class RegisterManager {

    /**
     * Created once per manager and used for every call except the ranking query.
     */
    private RegisterDao registerDao;
    /**
     * Used only for the star ranking query.
     */
    private UserInfoMgr userInfoMgr;

    public RegisterManager() {
        registerDao = new RegisterDao();
        userInfoMgr = new UserInfoMgr();
    }

    /**
     * 得到当前用户积分排名
     */
    public void getAllstudentstarRanking(String userId, String osType, String clientId, String sign, String appName, String appVersion, String deviceId, HttpRequest.OnResponseListener<RankingResponse> mListener) {
        // Every argument, including sign, is passed through as given; this class computes nothing
        // for the request.
        userInfoMgr.queryStudentStarRankinginfo(userId, osType, clientId, sign, appName, appVersion, deviceId, mListener);
    }
    /**
     * 查城市学校名字
     */
    public void getAllBySchool(String city, HttpRequest.OnResponseListener<ArrayList<Schoolinfo>> listener) {
        registerDao.getAllBySchool(city, listener);
    }

    /**
     * 根据学校编号获取省市
     */
    public void getProandCityBySchoolno(String schoolno, HttpRequest.OnResponseListener<UserInfo> listener) {
        // The listener receives the UserInfo payload carrying the province and city.
        registerDao.getProandCityToSchoolno(schoolno, listener);
    }

    /**
     * 注册获取省份
     */
    public void getAllProvince(HttpRequest.OnResponseListener<ArrayList<ProvinceInfo>> listener) {
        registerDao.getAllByProvince(listener);
    }

    /**
     * 获取城市信息
     */
    public void getAllCityClassByProvince(String provinceName, HttpRequest.OnResponseListener<ArrayList<ProvinceInfo>> listener) {
        // The province name is passed as the DAO's city parameter.
        registerDao.getAllCityByProvince(provinceName, listener);
    }

    /**
     * 注册获取班级信息
     */
    public void getAllGradeClassBySchool(String school, HttpRequest.OnResponseListener<School> listener) {
        registerDao.getAllGradeClassBySchool(school, listener);
    }

    /**
     * 根据学校生成年级班级列表，没有班级时返回null
     */
    public ArrayList<GradeClass> buidGradeClassBySchool(School school) {
        // Stays null until the first class is found, so a school with no classes yields null,
        // never an empty list.
        ArrayList<GradeClass> results = null;
        // A null school, a null grade list or an empty grade list skips the loop and returns null.
        if (school != null && school.getGrades() != null && school.getGrades().size() > 0) {
            for (Grade grade : school.getGrades()) {
                // Grades that are null or have a null class list are skipped, and an empty class
                // list adds nothing.
                if (grade != null && grade.getClasses() != null) {
                    for (SClass clazz : grade.getClasses()) {
                        if (results == null) {
                            results = new ArrayList<GradeClass>();
                        }
                        // Entries keep grade order, then class order, and a null class inside a
                        // list is still wrapped. Example: G1 with classes A and B plus G2 with no
                        // classes gives [G1/A, G1/B]; if G1 also had no classes, the result would
                        // be null.
                        results.add(new GradeClass(grade, clazz));
                    }

                }
            }


        }
        return results;
    }


    /**
     * 注册
     */
    public void register(String userName, String userpassword, String mobile, String gender, String age, String provinceCode
            , String provinceName, String cityCode, String cityName, String schoolId, String schoolName, String accountType, String classId, String className, String verifyCode, String bizType, final HttpRequest.OnResponseListener<UserInfoBean> listener) {
        // Sixteen fields go in order to RegisterDao.register, whose adapter removes the envelope,
        // so the listener gets the UserInfoBean payload.
        registerDao.register(userName, userpassword, mobile, gender, age, provinceCode,
                provinceName, cityCode, cityName, schoolId, schoolName, accountType, classId, className, verifyCode, bizType, listener);
    }

    /**
     * 修改用户信息
     */
    public void modifyUserInfo(String userId, String userName, String age, String provinceCode
            , String provinceName, String cityCode, String cityName, String schoolId, String schoolName, String classId, String className, final HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>> listener) {
        // Unlike register, the listener here receives the whole ResponseInfo envelope.
        registerDao.modifyUserInfo(userId, userName, age, provinceCode,
                provinceName, cityCode, cityName, schoolId, schoolName, classId, className, listener);
    }

    /**
     * 加入班级
     */
    public void modifyClassInfo(String userid, String targetId, String targetName, String userType, String opType, int sote, String targetName2, int opType2, String targetId2, String version, HttpRequest.OnResponseListener<ResponseInfo> listener) {
        registerDao.modifyClassInfo(userid, targetId, targetName, userType, opType, sote, targetName2, opType2, targetId2, version, listener);
    }

    /**
     * 发送短信验证码
     */
    public void sendSMS(String num, String type, String imei, HttpRequest.OnResponseListener<ResponseInfo> listener) {
        // num, type and imei map to the DAO's phoneNumber, busiType and clientId.
        registerDao.sendSMS(num, type, imei, listener);
    }

    /**
     * 更换设备
     */
    public void swichPad(String userid, String newsn, HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>> listener) {
        // Forwards to RegisterDao.switchPad; the listener gets the full envelope.
        registerDao.switchPad(userid, newsn, listener);
    }

    /**
     * 修改密码
     */
    public void modifyUserPwd(String userName, String oldPassword, String password, String validationCode, final HttpRequest.OnResponseListener<ResponseInfo> listener) {
        registerDao.modifyUserPwd(userName, oldPassword, password, validationCode, listener);
    }

    /**
     * 忘记密码
     */
    public void forgetPwd(String code, final HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>> listener) {
        // The listener gets the whole envelope, whose info is a UserInfoBean.
        registerDao.forgetPwd(code, listener);
    }

    /**
     * 修改手机号
     */
    public void modifyChargePhone(String userId, String loginName, String validationCode, String newPhoneNumber,
                                  final HttpRequest.OnResponseListener<ResponseInfo> listener) {
        registerDao.modifyChargePhone(userId, loginName, validationCode, newPhoneNumber, listener);
    }

    /**
     * 设置老师班级关系
     *
     * @param userId 学生ID
     * @param bindJr jr班账号
     * @param bindSr sr班账号
     */
    public void modifyClassBind(String userId, String bindJr, String bindSr, HttpRequest.OnResponseListener<ResponseInfo> listener) {
        // Both class accounts are passed through unchanged; the listener receives the raw
        // ResponseInfo.
        registerDao.modifyClassBind(userId, bindJr, bindSr, listener);
    }

    /**
     * 查询老师学生班级关系
     */
    public void queryClassBind(String userId, HttpRequest.OnResponseListener<ClassBindInfo> listener) {
        // The listener receives a ClassBindInfo parsed without an envelope.
        registerDao.queryClassBind(userId, listener);
    }
}
