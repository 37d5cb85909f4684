/*
 * Issues GET requests for registration and profile work: region, school and class lookups,
 * registration, profile and class edits, SMS codes, device switching, password and phone changes,
 * and teacher-class binding. Every method builds its URL through ElipRequestUrlBuilder, tags the
 * request with a fixed integer, and adds it to the shared RequestManager queue, so results arrive
 * only through the listener and nothing is returned. The five lookups and register place an
 * adapter between the request and the caller, which removes the ResponseInfo envelope and forwards
 * only its info payload. The other methods hand the caller's listener to the request unchanged, so
 * it receives the whole envelope, or for queryClassBind a ClassBindInfo parsed without one.
 */
package com.zalvafen.tv189.elippadtm.mod.account;

import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.beans.ClassBindInfo;
import com.zalvafen.tv189.elippadtm.utils.LogUtils;
import com.tv189.edu.netroid.ilip.entity.ProvinceInfo;
import com.tv189.edu.netroid.ilip.entity.School;
import com.tv189.edu.netroid.ilip.entity.Schoolinfo;
import com.tv189.edu.netroid.ilip.entity.UserInfo;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;

/**
 * 注册接口实现类
 */
public class RegisterDao {

    /**
     * Log tag for the request URLs that the four region and school lookups write. register logs
     * under its own literal tag instead.
     */
    private static final String TAG = "RegisterImpl";

    public void cancelRequest(int tag) {
        // Cancels queued requests that carry this tag. forgetPwd and modifyUserPwd both use 13, so
        // cancelRequest(13) drops pending requests of either kind.
        RequestManager.getInstance().getQueue().cancelAll(tag);
    }

    /**
     * 查询所有省或市
     */
    public void getAllByProvince(final HttpRequest.OnResponseListener<ArrayList<ProvinceInfo>> listener) {
        // The start signal is sent directly, before the request is built, because the adapter
        // below does not override onPreExecute.
        if (listener != null) {
            listener.onPreExecute();
        }
        GsonRequest<ResponseInfo<ArrayList<ProvinceInfo>>> request = new HttpRequest<>(
                new HttpRequest.OnResponseListener<ResponseInfo<ArrayList<ProvinceInfo>>>() {
                            @Override
                            public void responseSuccess(ResponseInfo<ArrayList<ProvinceInfo>> response) {
                                // Only this lookup checks listener for null on success. It also
                                // debug-logs the payload under a fixed tag after forwarding it.
                                if (response != null && listener != null) {
                                    listener.responseSuccess(response.getInfo());
                                    Log.d("wrz", String.valueOf(response.getInfo()));
                                }
                            }

                            @Override
                            public void responseError(Response response) {
                                // The error Response is forwarded even when it is null, guarded
                                // only by the listener check. getAllBySchool and
                                // getAllGradeClassBySchool guard on the response instead.
                                if (listener != null) {
                                    listener.responseError(response);
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                // Base handling runs first, then the NetroidError reaches the
                                // caller.
                                super.onError(error);
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }


                        })
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getAllProvinceUrl(),
                        new TypeToken<ResponseInfo<ArrayList<ProvinceInfo>>>() {
                        });
        // Tags 25, 26 and 27 give the three region lookups separate cancel groups.
        request.setTag(25);
        // Debug-logs the full URL, including its query part.
        LogUtils.debug(TAG, request.getUrl());
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 查询该市所有学区
     */
    public void getAllCityByProvince(final String city, final HttpRequest.OnResponseListener<ArrayList<ProvinceInfo>> listener) {
        // The argument goes to getCityByProvinceUrl as city. RegisterManager passes a province
        // name into this parameter.
        if (listener != null) {
            listener.onPreExecute();
        }
        GsonRequest<ResponseInfo<ArrayList<ProvinceInfo>>> request = new HttpRequest<>(
                new HttpRequest.OnResponseListener<ResponseInfo<ArrayList<ProvinceInfo>>>() {
                            @Override
                            public void responseSuccess(ResponseInfo<ArrayList<ProvinceInfo>> response) {
                                if (response != null) {
                                    // The payload list is forwarded as received, without copying
                                    // or filtering.
                                    listener.responseSuccess(response.getInfo());
                                }
                            }

                            @Override
                            public void responseError(Response response) {
                                if (listener != null) {
                                    listener.responseError(response);
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                super.onError(error);
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }


                        })
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getCityByProvinceUrl(city),
                        new TypeToken<ResponseInfo<ArrayList<ProvinceInfo>>>() {
                        });
        request.setTag(26);
        LogUtils.debug(TAG, request.getUrl());
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 根据学校编号查询省市
     */
    public void getProandCityToSchoolno(String schoolNo, final HttpRequest.OnResponseListener<UserInfo> listener) {
        // Looks up province and city by school number. The payload arrives as a UserInfo, not as a
        // dedicated region type.
        if (listener != null) {
            listener.onPreExecute();
        }
        GsonRequest<ResponseInfo<UserInfo>> request = new HttpRequest<>(
                new HttpRequest.OnResponseListener<ResponseInfo<UserInfo>>() {
                            @Override
                            public void responseSuccess(ResponseInfo<UserInfo> response) {
                                if (response != null) {
                                    listener.responseSuccess(response.getInfo());
                                }
                            }

                            @Override
                            public void responseError(Response response) {
                                if (listener != null) {
                                    listener.responseError(response);
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                super.onError(error);
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }


                        })
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getProvinceCityBySchoolUrl(schoolNo),
                        new TypeToken<ResponseInfo<UserInfo>>() {
                        });
        // Tag 27 is the school-to-region lookup's cancel group.
        request.setTag(27);
        LogUtils.debug(TAG, request.getUrl());
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 查询所在区域下学校列表
     */
    public void getAllBySchool(String city, final HttpRequest.OnResponseListener<ArrayList<Schoolinfo>> listener) {
        if (listener != null) {
            listener.onPreExecute();
        }
        // Unlike the three region lookups, this adapter and the next one forward a Response only
        // when it is not null.
        GsonRequest<ResponseInfo<ArrayList<Schoolinfo>>> request = new HttpRequest<>(
                new HttpRequest.OnResponseListener<ResponseInfo<ArrayList<Schoolinfo>>>() {

                            @Override
                            public void responseSuccess(ResponseInfo<ArrayList<Schoolinfo>> response) {
                                if (response != null) {
                                    listener.responseSuccess(response.getInfo());
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                super.onError(error);
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }

                            @Override
                            public void responseError(Response response) {
                                if (response != null) {
                                    listener.responseError(response);
                                }
                            }


                        })
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getSchoolByCityUrl(city),
                        new TypeToken<ResponseInfo<ArrayList<Schoolinfo>>>() {
                        });
        // Tag 3 is the school-list cancel group.
        request.setTag(3);
        LogUtils.debug(TAG, request.getUrl());
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 根据学校查询所有班级
     */
    public void getAllGradeClassBySchool(String schoolNo, final HttpRequest.OnResponseListener<School> listener) {
        if (listener != null) {
            listener.onPreExecute();
        }
        // The School payload is the input that RegisterManager.buidGradeClassBySchool flattens
        // into grade and class pairs.
        GsonRequest<ResponseInfo<School>> request = new HttpRequest<>(
                new HttpRequest.OnResponseListener<ResponseInfo<School>>() {

                            @Override
                            public void responseSuccess(ResponseInfo<School> response) {
                                if (response != null) {
                                    listener.responseSuccess(response.getInfo());
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                super.onError(error);
                                if (listener != null) {
                                    listener.onError(error);
                                }
                            }

                            @Override
                            public void responseError(Response response) {
                                if (response != null) {
                                    listener.responseError(response);
                                }
                            }


                        })
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getClassesBySchoolUrl(schoolNo),
                        new TypeToken<ResponseInfo<School>>() {
                        });
        // Unlike the four lookups above, this request is not logged.
        request.setTag(19);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 注册
     */
    public void register(String userName, String userpassword, String mobile, String gender, String age, String provinceCode
            , String provinceName, String cityCode, String cityName, String schoolId, String schoolName, String accountType, String classId, String className, String verifyCode, String bizType, final HttpRequest.OnResponseListener<UserInfoBean> listener) {
        // register does not call listener.onPreExecute itself. The adapter's onPreExecute forwards
        // it when the request lifecycle fires it, after its base implementation has run.
        GsonRequest<ResponseInfo<UserInfoBean>> request = new HttpRequest<>(
                new HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>>() {

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                if (listener != null) {
                                    listener.onPreExecute();
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                super.onError(error);
                                if (listener != null) {
                                    listener.onError(error);
                                }

                            }

                            @Override
                            public void responseSuccess(ResponseInfo<UserInfoBean> response) {
                                if (response != null) {
                                    listener.responseSuccess(response.getInfo());
                                }
                            }

                            @Override
                            public void responseError(Response response) {
                                if (response != null) {
                                    listener.responseError(response);
                                }
                            }

                            // This is the only adapter in this class that forwards onFinish.
                            @Override
                            public void onFinish() {
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        })
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getRegisterUrl(userName, userpassword, mobile, gender, age, provinceCode, provinceName, cityCode, cityName, schoolId, schoolName, accountType, classId, className, verifyCode, bizType),
                        new TypeToken<ResponseInfo<UserInfoBean>>() {
                        });
        // Tag 4 is used by registration alone.
        request.setTag(4);
        // Only the text before the first '?' is logged, so the query parameters stay out of the
        // log. For example, "path?userName=a" logs as "path", and a URL without '?' is logged
        // whole. The backslashes are needed because split takes a regex, in which ? is a
        // quantifier.
        LogUtils.debug("teacher request", request.getUrl().split("\\?")[0]);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 修改修改用户基本信息
     */
    public void modifyUserInfo(String userId, String userName, String age, String provinceCode
            , String provinceName, String cityCode, String cityName, String schoolId, String schoolName, String classId, String className, final HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>> listener) {
        // Raw HttpRequest type with the listener attached directly. The listener therefore gets
        // ResponseInfo<UserInfoBean>, not the bare UserInfoBean that register delivers.
        GsonRequest<ResponseInfo<UserInfoBean>> request = new HttpRequest(listener)
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getModifyUserInfoUrl(userId, userName, age, provinceCode, provinceName, cityCode, cityName, schoolId, schoolName, classId, className),
                        new TypeToken<ResponseInfo<UserInfoBean>>() {
                        });
        // Tag 10 is the profile edit's cancel group.
        request.setTag(10);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 修改班级信息
     */
    public void modifyClassInfo(String userid, String targetId, String targetName, String userType, String opType, int sote, String targetName2, int opType2, String targetId2, String version, final HttpRequest.OnResponseListener<ResponseInfo> listener) {
        // Ten values, including the two ints sote and opType2, go to the URL builder in this
        // order. Swapping same-typed String arguments still compiles but sends the values as the
        // wrong fields.
        GsonRequest<ResponseInfo> request = new HttpRequest(listener)
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getModifyClassUrl(userid, targetId, targetName, userType, opType, sote, targetName2, opType2, targetId2, version),
                        new TypeToken<ResponseInfo>() {
                        });
        request.setTag(29);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 发送验证码
     */
    public void sendSMS(String phoneNumber, String busiType, String clientId, final HttpRequest.OnResponseListener<ResponseInfo> listener) {
        // The phone number, busiType and clientId go into the SMS URL. RegisterManager fills
        // clientId from a value it calls imei.
        GsonRequest<ResponseInfo> request = new HttpRequest(listener)
                .createGetGsonRequest(
                        ElipRequestUrlBuilder.getInstance().getSendSmsUrl(phoneNumber, busiType, clientId),
                        new TypeToken<ResponseInfo>() {
                        });
        request.setTag(6);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 更换设备
     */
    public void switchPad(String userid, String newsn, final HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>> listener) {
        // Sends the user id with the new device serial newsn. The reply envelope carries a
        // UserInfoBean.
        GsonRequest<ResponseInfo<UserInfoBean>> request = new HttpRequest(listener)
                .createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getUserSwitchPadUrl(userid, newsn),
                        new TypeToken<ResponseInfo<UserInfoBean>>() {
                        });
        request.setTag(8);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 修改密码
     */
    public void modifyUserPwd(String userName, String oldPassword, String password, String validationCode, final HttpRequest.OnResponseListener<ResponseInfo> listener) {
        GsonRequest<ResponseInfo> request = new HttpRequest(listener)
                .createGetGsonRequest(ElipRequestUrlBuilder.getInstance()
                                .getModifyPwdUrl(userName, oldPassword, password, validationCode),
                        new TypeToken<ResponseInfo>() {
                        });
        // Tag 13 is shared with forgetPwd.
        request.setTag(13);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 忘记密码
     */
    public void forgetPwd(String code, final HttpRequest.OnResponseListener<ResponseInfo<UserInfoBean>> listener) {
        // Only the code is sent. The listener gets the whole envelope, whose info is a
        // UserInfoBean.
        GsonRequest<ResponseInfo<UserInfoBean>> request = new HttpRequest(listener)
                .createGetGsonRequest(ElipRequestUrlBuilder.getInstance().getForgetPwdUrl(code),
                        new TypeToken<ResponseInfo<UserInfoBean>>() {
                        });
        request.setTag(13);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 修改手机号
     */
    public void modifyChargePhone(String userId, String loginName, String validationCode, String newPhoneNumber,
                                  final HttpRequest.OnResponseListener<ResponseInfo> listener) {
        // The listener is attached directly and receives the whole ResponseInfo, under tag 12.
        GsonRequest<ResponseInfo> request = new HttpRequest(listener).createGetGsonRequest(ElipRequestUrlBuilder
                .getInstance().getModifyPhoneUrl(userId, loginName, validationCode, newPhoneNumber), new TypeToken<ResponseInfo>() {
        });
        request.setTag(12);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 设置老师班级关系
     *
     * @param userid  学生ID
     * @param bindJr  jr班账号
     * @param bindSr  sr班账号
     */
    public void modifyClassBind(String userid, String bindJr, String bindSr,
                                final HttpRequest.OnResponseListener<ResponseInfo> listener) {
        // bindJr and bindSr are passed as two separate URL values, one for each class account.
        GsonRequest<ResponseInfo> request = new HttpRequest(listener).createGetGsonRequest(ElipRequestUrlBuilder
                .getInstance().getModifyTeacherRelationUrl(userid, bindJr, bindSr), new TypeToken<ResponseInfo>() {
        });
        request.setTag(15);
        RequestManager.getInstance().getQueue().add(request);
    }

    /**
     * 查询老师班级关系
     *
     * @param userId 学生ID
     */
    public void queryClassBind(String userId, final HttpRequest.OnResponseListener<ClassBindInfo> listener) {
        // The reply is parsed straight into ClassBindInfo with no ResponseInfo envelope, so the
        // listener sees no envelope fields.
        GsonRequest<ClassBindInfo> request = new HttpRequest(listener).createGetGsonRequest(ElipRequestUrlBuilder
                .getInstance().getQueryTeacherRelationUrl(userId), new TypeToken<ClassBindInfo>() {
        });
        // Tag 16 keeps the relation query separate from the relation update's tag 15.
        request.setTag(16);
        RequestManager.getInstance().getQueue().add(request);
    }

}
