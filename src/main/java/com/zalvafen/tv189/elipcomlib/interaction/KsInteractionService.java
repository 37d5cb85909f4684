/*
 * Runs the classroom interaction layer for in-process clients. Clients register a reply Messenger
 * and ask for the interaction object; after that, every InterAction callback reaches all
 * registered Messengers as a Message. The local identity comes from the logged-in user, the
 * selected class for teachers and, when available, the device serial. It is serialized to JSON and
 * used as the friendly name, and InterAction is restarted only when that JSON changes. Messages
 * carry plain objects, so this works only when client and service share a process.
 */
package com.zalvafen.tv189.elipcomlib.interaction;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.daltelin.bean.InteractionFriendlyNameBean;
import com.daltelin.main.InterAction;
import com.daltelin.main.OnInterActionListener;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.utils.SystemInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 课堂互动服务（同进程绑定）：用本机用户信息作为 friendlyName 启动 com.daltelin.InterAction，
 * 经 Messenger 与首页、课堂控制页往来。
 * 客户端发：0 注册（replyTo），1 请求启动/取得互动对象。
 * 服务回：0 发送失败，1 收到消息（obj 为消息 JSON），2 成员变化，3 obj 为 KSInteraction。
 */
public class KsInteractionService extends Service implements OnInterActionListener {
    /**
     * Registered reply Messengers; copy-on-write so that a failed client can be removed while
     * notifyClients is iterating.
     */
    private final List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();
    /**
     * JSON of the identity InterAction was last started with; null until the first start.
     */
    private String deviceName;
    private KSInteraction interaction;

    /**
     * The no-argument Handler runs on the thread that creates the service, so requests are handled
     * one at a time there.
     */
    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A client registers at most once; duplicate registrations are ignored.
            if (msg.what == 0 && msg.replyTo != null && !clients.contains(msg.replyTo)) {
                clients.add(msg.replyTo);
            } else if (msg.what == 1) {
                // The reply with code 3 goes to every registered client, not only the one that
                // asked.
                startInteraction();
                notifyClients(3, interaction);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the running InterAction instance, if any, when the service is destroyed.
        if (InterAction.getInstance() != null) {
            InterAction.getInstance().stop();
        }
    }

    /** 首次或本机身份（登录用户、所选班级）变了时，以新的 friendlyName 重启 InterAction */
    private void startInteraction() {
        InteractionFriendlyNameBean self = buildSelf();
        String name = new Gson().toJson(self);
        // An unchanged identity keeps the existing instance and interaction object; only a change,
        // such as a newly selected class, builds new ones.
        if (!name.equals(deviceName)) {
            deviceName = name;
            interaction = new KSInteraction(self);
            InterAction.newInstance(name, this).start();
        }
    }

    private InteractionFriendlyNameBean buildSelf() {
        UserInfoBean user = UserInfoManager.getInstance(this).getUserInfo();
        // With no logged-in user an empty bean is used, so the identity fields stay null instead
        // of throwing.
        if (user == null) {
            user = new UserInfoBean();
        }
        InteractionFriendlyNameBean self = new InteractionFriendlyNameBean();
        self.setSendertype(KSInteractionParams.userType);
        self.setUid(user.getUserId());
        self.setNickname(user.getNickName() != null ? user.getNickName() : user.getAccountNo());
        self.setHeadurl(user.getHeadUrl());
        self.setSchoolNumber(user.getSchoolNo());
        // Teachers are scoped to the grade and class chosen in the preferences; students use the
        // ones in their profile.
        if ("2".equals(KSInteractionParams.userType)) {
            PreferenceUtils prefs = PreferenceUtils.getInstance(this);
            self.setGradeNumber(prefs.getString("GradeId", ""));
            self.setClassNumber(prefs.getString("ClassId", ""));
            self.setGradeClass(prefs.getString("GradeName", "") + prefs.getString("ClassName", ""));
        } else {
            self.setGradeNumber(user.getGradeNo());
            self.setClassNumber(user.getClassNo());
            self.setGradeClass((user.getGrade() == null ? "" : user.getGrade()) + (user.getClasses() == null ? "" : user.getClasses()));
        }
        SystemInfo.DeviceInfo device = ElipApp.getInstance().getSystemInfo();
        if (device != null) {
            self.setSerialnumber(device.getSerialNumber());
        }
        return self;
    }

    private void notifyClients(int what, Object obj) {
        for (Messenger client : clients) {
            // A fresh Message is built for each client, since one sent Message cannot be reused
            // for another target.
            Message msg = Message.obtain(null, what, obj);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                // A client whose Messenger fails is dropped and gets no further messages.
                clients.remove(client);
            }
        }
    }

    @Override
    public void onSendSuccess(String url, String friendlyName, String msg, ResponseInfo<HttpUtils> response) {
    }

    @Override
    public void onSendFailed(String url, String friendlyName, String msg, HttpException error, String errorMsg) {
        notifyClients(0, friendlyName);
    }

    @Override
    public void onSendFailed(String url) {
        notifyClients(0, url);
    }

    @Override
    public void onMsgReceived(String msg) {
        notifyClients(1, msg);
    }

    @Override
    public void onMemberChanged(List<String> list) {
        notifyClients(2, list);
    }

    @Override
    public void onLoadingCompare(int memberCount, int lastCount) {
    }
}
