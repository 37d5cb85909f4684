/*
 * Holds one interaction command as three strings fixed at construction. There are no setters, so
 * changing a command means building a new one.
 */
package com.zalvafen.tv189.elipcomlib.interaction;

/**
 * 课堂互动命令（如 teacher_command_do_subject，commandObject 为课件路径），以 JSON 在局域网里收发
 */
public class InteractionCommandBean {
    private String commandAction;
    private String commandObject;
    private String commandExtra;

    /**
     * Any argument may be null, since nothing here checks them.
     */
    public InteractionCommandBean(String commandAction, String commandObject, String commandExtra) {
        this.commandAction = commandAction;
        this.commandObject = commandObject;
        this.commandExtra = commandExtra;
    }

    public String getCommandAction() {
        return commandAction;
    }

    public String getCommandObject() {
        return commandObject;
    }
}
