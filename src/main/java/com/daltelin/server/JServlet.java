/*
 * Handles GET and POST on the same path in the same way: it hands the "msg" request parameter to
 * the listener, then always replies with the fixed JSON body {"code":0,"msg":"ok"}. The reply does
 * not depend on the message or on whether a listener is set.
 */
package com.daltelin.server;

import com.daltelin.main.OnInterActionListener;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * java web servlet
 * 
 */
@SuppressWarnings("serial")
public class JServlet extends HttpServlet {

	public final static String MSG = "msg";

	private OnInterActionListener mListener;

	public JServlet(OnInterActionListener l) {
		mListener = l;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		dealWithReq(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		dealWithReq(req, resp);
	}

	/**
	 * @param req
	 * @param resp
	 * @category 处理请求
	 */
	private void dealWithReq(HttpServletRequest req, HttpServletResponse resp) {
		// getParameter gives null when "msg" is absent, and the listener then receives null.
		String msg = req.getParameter(MSG);

		if (mListener != null) {
			mListener.onMsgReceived(msg);
		}

		// 回复报文
		resp.setCharacterEncoding("UTF-8");
		// Encoding and type are set before getWriter is called, so the writer encodes the reply as
		// UTF-8.
		resp.setContentType("text/json");

		JSONObject obj = new JSONObject();

		try {
			obj.put("code", 0);
			obj.put("msg", "ok");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			resp.getWriter().println(obj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
