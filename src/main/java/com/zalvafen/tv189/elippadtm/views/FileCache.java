package com.zalvafen.tv189.elippadtm.views;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;

import java.io.File;

/**
 * 图片的磁盘缓存，文件保存在给定目录下
 */
public abstract class FileCache extends BaseDiskCache {

	public FileCache(File cacheDir) {
		super(cacheDir);
	}
}
