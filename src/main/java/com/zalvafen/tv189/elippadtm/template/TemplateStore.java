/*
 * Keeps course template files on external storage, with their manifest saved as JSON in
 * configPath. loadLocalTemplates reads the manifest. compareTemplates picks the server entries
 * that have no local entry with the same swf name and version. applyUpdates posts each of those to
 * the handler, and fetchServerConfig asks the server for its list. The caller connects these
 * steps: fetch, load, compare, then apply.
 */
package com.zalvafen.tv189.elippadtm.template;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.TemplateBean;
import com.zalvafen.tv189.elippadtm.mod.TemplateMod;
import com.tv189.edu.netroid.ilip.net.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * 课件模板的本地存储：模板文件放在baseUrl下，模板清单(ver,url,swfname)保存在configPath
 */
public class TemplateStore {
	/**
	 * Public, static and not final, so these paths are shared by all instances and can be changed
	 * from outside.
	 */
	public static String baseUrl = Environment.getExternalStorageDirectory().getPath() + "/KsDownload/template/";
	public static String configPath = baseUrl + "template.txt";

	private Handler handler;

	public TemplateStore(Handler handler) {
		this.handler = handler;
		// The template directory is created at construction, so later writes can assume it exists.
		new File(baseUrl).mkdirs();
	}

	/**
	 * 读取本地模板清单，没有时返回空列表
	 */
	public ArrayList<TemplateBean> loadLocalTemplates() {
		ArrayList<TemplateBean> templates = new ArrayList<TemplateBean>();
		File config = new File(configPath);
		if (config.exists()) {
			try {
				Reader reader = new InputStreamReader(new FileInputStream(config), "UTF-8");
				ArrayList<TemplateBean> saved = new Gson().fromJson(reader, new TypeToken<ArrayList<TemplateBean>>() {
				}.getType());
				reader.close();
				if (saved != null) {
					templates.addAll(saved);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return templates;
	}

	/**
	 * 服务端有而本地没有、或版本不同的模板
	 */
	public ArrayList<TemplateBean> compareTemplates(ArrayList<TemplateBean> server, ArrayList<TemplateBean> local) {
		ArrayList<TemplateBean> updates = new ArrayList<TemplateBean>();
		for (TemplateBean serverTemplate : server) {
			boolean same = false;
			for (TemplateBean localTemplate : local) {
				if (TextUtils.equals(serverTemplate.getSwfName(), localTemplate.getSwfName())
						&& TextUtils.equals(serverTemplate.getVer(), localTemplate.getVer())) {
					same = true;
					break;
				}
			}
			if (!same) {
				updates.add(serverTemplate);
			}
		}
		return updates;
	}

	/**
	 * 逐个通知下载需要更新的模板
	 */
	public void applyUpdates(ArrayList<TemplateBean> updates) {
		for (TemplateBean template : updates) {
			handler.sendMessage(handler.obtainMessage(5, template.getUrl()));
		}
	}

	/**
	 * Any NetroidError thrown while sending is logged, and the listener is not called.
	 */
	public void fetchServerConfig(HttpRequest.OnResponseListener listener) {
		try {
			new TemplateMod().checkTemplateUpdate(listener, false);
		} catch (NetroidError e) {
			e.printStackTrace();
		}
	}
}
