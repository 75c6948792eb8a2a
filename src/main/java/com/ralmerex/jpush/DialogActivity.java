/*
 * Shows a received push message as a one-button notice dialog and reports the message as handled
 * when the user confirms. The launching intent supplies the message text, its id and a background
 * flag. Only when that flag is 0 does the screen vibrate and play a ring sound. Confirming sends a
 * POST to the message-state endpoint and closes the activity.
 */
package com.ralmerex.jpush;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.TokenManager;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class DialogActivity extends Activity
{
	/**
	 * 1 when the sender found another app in front, which suppresses vibration and sound; 0 when
	 * the extra is absent.
	 */
	private int toBackground;
	/**
	 * Message id sent back to the server; 0 when the intent carries none.
	 */
	private int pmId;
	private String content;

	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		toBackground = getIntent().getIntExtra("isToBackground", 0);
		if (toBackground == 0) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);

			// 声音铃声
			SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			// Loading is asynchronous, so playback waits for the completion callback below.
			soundPool.load(this, R.raw.ring5, 1);
			soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
				{
					soundPool.play(1, 1, 1, 0, 0, 1);
				}
			});
		}

		content = getIntent().getStringExtra("content");
		pmId = getIntent().getIntExtra("pm_id", 0);

		ConfirmDialog dialog = new ConfirmDialog(DialogActivity.this)
			.builder().setTitle("通知")
			.setMessage(content)
			.hideNegative()
			.setPositiveButton(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The update request is only queued before finish runs, and its listeners do
					// nothing, so closing never waits for the server.
					updatePmState();
					finish();
				}
			});
		dialog.show();
		dialog.disableCancel();
	}

	/**
	 * 消息状态更新接口
	 */
	private void updatePmState()
	{
		// Without a network the update is silently skipped, and nothing here retries it.
		if (!CommonUtils.isNetworkAvailable())
			return;

		// The id travels in the query string, e.g. pm_id 42 gives "?pm_id=42", and the POST body
		// stays empty.
		String params = String.format("?pm_id=%s", pmId);
		String apiUrl = "https://api.shop.example/api/Pms/Update" + params;

		StringRequest request = new StringRequest(
			Request.Method.POST, apiUrl,
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError volleyError)
				{
				}
			}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<>();
				// The token is read each time Volley builds the headers.
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

}
