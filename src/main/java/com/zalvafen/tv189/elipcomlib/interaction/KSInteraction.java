/*
 * Filters the peers known to the shared InterAction instance by role and by school, grade and
 * class, and sends JSON commands to chosen peers. Each peer's friendly name is itself a JSON
 * identity. Listing therefore parses every name, skips those that fail to parse, and returns the
 * raw name strings that pass the filters, ready to hand back to command.
 */
package com.zalvafen.tv189.elipcomlib.interaction;

import android.text.TextUtils;

import com.daltelin.bean.InteractionFriendlyNameBean;
import com.daltelin.main.InterAction;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂互动的客户端接口：由 KsInteractionService 交给首页和课堂控制页，经 com.daltelin.InterAction 找同班成员、发命令
 */
public class KSInteraction {
    private final Gson gson = new Gson();
    /**
     * The local identity this object was built for; its school, grade and class scope the teacher
     * lookup.
     */
    private final InteractionFriendlyNameBean self;

    KSInteraction(InteractionFriendlyNameBean self) {
        this.self = self;
    }

    /** 局域网里同校同年级同班的学生（条件为空时不限） */
    public List<String> getStudentFriendlyNameList(String schoolNo, String gradeId, String classId) {
        return members("1", schoolNo, gradeId, classId);
    }

    /** 局域网里本班的老师 */
    public List<String> getTeacherFriendlyNameList() {
        // Empty fields in the local identity widen the filter; for example, an empty class number
        // matches teachers of every class.
        return members("2", self.getSchoolNumber(), self.getGradeNumber(), self.getClassNumber());
    }

    public void command(List<String> friendlyNames, String command, String sdPath, String extra) {
        InterAction interAction = InterAction.getInstance();
        // Does nothing when InterAction has not been created or no recipients are given.
        if (interAction != null && friendlyNames != null) {
            interAction.sendToSome(friendlyNames, gson.toJson(new InteractionCommandBean(command, sdPath, extra)));
        }
    }

    private List<String> members(String senderType, String schoolNo, String gradeNo, String classNo) {
        List<String> result = new ArrayList<String>();
        InterAction interAction = InterAction.getInstance();
        if (interAction == null) {
            return result;
        }
        for (String name : interAction.getFriendlyNameList()) {
            InteractionFriendlyNameBean bean;
            try {
                // Names that are not valid JSON for the bean are skipped rather than aborting the
                // whole list.
                bean = gson.fromJson(name, InteractionFriendlyNameBean.class);
            } catch (Exception e) {
                continue;
            }
            if (bean != null && senderType.equals(bean.getSendertype()) && matches(schoolNo, bean.getSchoolNumber())
                    && matches(gradeNo, bean.getGradeNumber()) && matches(classNo, bean.getClassNumber())) {
                result.add(name);
            }
        }
        return result;
    }

    private static boolean matches(String wanted, String value) {
        // An empty or null filter matches any value; otherwise the match is exact, so a null value
        // only passes an empty filter.
        return TextUtils.isEmpty(wanted) || wanted.equals(value);
    }
}
