package com.zalvafen.tv189.elippadtm.entity;

/**
 * 服务端返回的实体列表
 */
public class EntityList<T> {
}
