/*
 * Routes push broadcasts by their action string. A custom message opens the notice dialog with its
 * text and id. Opening a notification decrements a stored badge counter, then uses the targetType
 * in the extra JSON to open one of two order-detail screens or a web page. Connection changes,
 * rich-push callbacks and unknown actions are only logged. Each started activity gets
 * FLAG_ACTIVITY_NEW_TASK because a receiver context has no activity task.
 */
package com.ralmerex.jpush;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UrlBuilder;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver
{
	private static final String TAG = "JPush";
	/**
	 * Reloaded from storage before each use, so it carries no state between broadcasts.
	 */
	private int badgeCount;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		CommonUtils.log(">>>广播进来");

		Bundle bundle = intent.getExtras();
		// Broadcasts without extras are ignored before any action check.
		if (bundle == null)
			return;

		CommonUtils.log("123>>>" + intent.getAction() + "");
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			// 自定义消息：弹出消息框，extra 的 id 为消息 id
			int pmId = 0;
			try {
				// A missing extra falls back to "{}", and optInt yields 0 for a missing or
				// non-numeric id. Malformed JSON lands in the catch, so the dialog then also gets
				// pm_id 0.
				pmId = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", "{}")).optInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.startActivity(new Intent(context, DialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("isToBackground", isAppInBackground(context) ? 1 : 0)
					.putExtra("content", bundle.getString("cn.jpush.android.MESSAGE")).putExtra("pm_id", pmId));
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			CommonUtils.log(">>>接收到推送下来的通知");
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			badgeCount = TokenManager.getInt("totalCount", 0);
			// Clamps at zero: a stored 3 becomes 2, but a stored 0 stays 0.
			if (badgeCount > 0)
				badgeCount--;
			TokenManager.putInt("totalCount", badgeCount);

			// 自定义参数 JSON格式
			String json = bundle.getString("cn.jpush.android.EXTRA");
			CommonUtils.log(">>>>" + json + "");

			try {
				JSONObject jsonObject = new JSONObject(json);

				// getInt throws when targetType is absent, which skips all navigation below
				// through the catch.
				int targetType = jsonObject.getInt("targetType");
				//对推送内容做跳转处理

				String title = bundle.getString("cn.jpush.android.ALERT");
				CommonUtils.log(">>>" + title + "");
				if (targetType == 3) {  // 跳转订单详情
					// targetType 3 opens the supplier order screen and 4 opens the home order
					// screen, each with the extra's id. A missing id throws, and no screen opens.
					context.startActivity(new Intent(context, com.ralmerex.supplier.OrderInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("orderId", jsonObject.getInt("id")));
				} else if (targetType == 4) {
					context.startActivity(new Intent(context, com.ralmerex.home.OrderInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("orderId", jsonObject.getInt("id")));
				} else // 跳转自定义链接
				{
					// Any other targetType needs a targetUrl. An empty one opens nothing, and an
					// absent key throws into the catch.
					String targetUrl = jsonObject.getString("targetUrl");
					if (!TextUtils.isEmpty(targetUrl))
						context.startActivity(new Intent(context, WebGoodsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("urlStr", UrlBuilder.build(targetUrl, null)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	@SuppressLint("NewApi")
	private static String extrasToString(Bundle bundle)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 栈顶Activity不属于本应用时返回 true
	public static boolean isAppInBackground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		// Only the most recent task is inspected. An empty list counts as foreground, and a top
		// activity from another package gives true.
		if (!taskList.isEmpty()) {
			ComponentName topActivity = taskList.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName()))
				return true;
		}
		return false;
	}
}
