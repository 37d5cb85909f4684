/*
 * Contract for an updatable package: its path, its deletion and unzipping into a directory.
 */
package com.tv189.edu.update;

import java.io.File;

/**
 * 
 * 使某个实体支持本地数据包更新
 * @see UpdateHandler
 */
public interface UpdateItem {

    String getAbsolutePath();

    void delete();

    boolean unzip(String outputDir);

    boolean unzip(File outputDir);
}
