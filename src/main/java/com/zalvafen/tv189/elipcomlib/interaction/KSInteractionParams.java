/*
 * Holds the local role as a static string, read by KsInteractionService when it builds the
 * identity.
 */
package com.zalvafen.tv189.elipcomlib.interaction;

/**
 * 本机在课堂互动里的身份：userType "1" 学生，"2" 教师（由首页设置）
 */
public class KSInteractionParams {
    public static String userType;
}
