package com.zalvafen.tv189.elippadtm.entity;

/**
 * SN校验结果
 */
public class CheckSN {
}
