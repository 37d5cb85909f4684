package com.zalvafen.tv189.elippadtm.entity;

/**
 * 系统升级信息
 */
public class UpgradeInfo {
}
