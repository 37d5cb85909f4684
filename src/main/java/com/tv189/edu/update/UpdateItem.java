package com.tv189.edu.update;

/**
 * 
 * 使某个实体支持本地数据包更新
 * @see UpdateHandler
 */
public interface UpdateItem {

}
