/*
 * Fetches one category of shayari from the server and lets the user pick one, returning its title
 * and category to the caller. onCreate reads the category and the required category id, sets up a
 * vertical list, and calls loadShayari only for the two recognised categories. loadShayari posts
 * the request through a new AsyncHttpClient. ShayariResponseHandler shows the progress view while
 * the request runs, fills the adapter when a response is valid, and hides the view when the
 * request ends. onDestroy cancels any request still pending.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.android.progressview.ProgressDialogThread;
import com.google.gson.Gson;
import com.nameeditorinstyle.nameart.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallenia.photomontage.adapter.ShayariListAdapter;
import cz.msebera.android.httpclient.Header;
import com.vallenia.photomontage.api.ShayariApi;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

import java.lang.reflect.Type;

public class ShayariListActivity extends AdHostActivity {
	private String logTag;
	private AsyncHttpClient httpClient;
	private ShayariListAdapter shayariAdapter;
	ProgressDialogThread progressView;

	public ShayariListActivity() {
		super();
		// Set from the runtime class, so a subclass logs under its own name.
		logTag = getClass().getSimpleName();
	}

	private String category;

	private String categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_list);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("shayari_category")) {
			category = getIntent().getExtras().getString("shayari_category");
		}
		// The category id is required: without it the activity closes before any view setup or
		// request.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
			categoryId = getIntent().getExtras().getString("category_id");
		} else {
			finish();
			return;
		}
		AnalyticsTracker.trackScreen(getHostActivity(), "Shayari List");
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_shayari);
		recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
		shayariAdapter = new ShayariListAdapter(getHostActivity(), category);
		recyclerView.setAdapter(shayariAdapter);
		shayariAdapter.setOnItemClickListener(new ShayariListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				// The tapped row's tag is its ShayariData, and its title is returned as
				// "shayari_path" together with the category.
				ShayariData shayariData = (ShayariData) v.getTag();
				if (shayariData != null) {
					try {
						Intent intent = new Intent();
						intent.putExtra("shayari_category", category);
						intent.putExtra("shayari_path", shayariData.title);
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						AppLog.error(e);
					}
				}
			}
		});

		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			showBanner();
			showDirectAdOrFallback();
		}
		// Only "ShayariHindi" and "ShayariEng" (case-insensitive) trigger a load. Any other
		// category, or none, leaves the list empty.
		if ("ShayariHindi".equalsIgnoreCase(category)) {
			loadShayari(categoryId);
		} else if ("ShayariEng".equalsIgnoreCase(category)) {
			loadShayari(categoryId);
		}
	}

	@Override
	public void onDestroy() {
		// A request still running is cancelled, so it neither holds the activity nor shows the
		// progress view on a closed window.
		if (httpClient != null) {
			httpClient.cancelRequests(getHostActivity(), true);
		}
		showProgress(false);
		super.onDestroy();
	}

	/**
	 * The view is created once and reused, and its bar colour is set on every show. Hiding before
	 * it exists does nothing.
	 */
	private void showProgress(boolean show) {
		if (show) {
			try {
				if (progressView == null) {
					progressView = new ProgressDialogThread(getHostActivity());
				}
				progressView.setBarColor(R.color.progress_loader);
				progressView.run();
			} catch (Exception e) {
				AppLog.error(e);
			}
		} else {
			if (progressView != null) {
				try {
					progressView.dismiss();
				} catch (Exception e) {
					AppLog.error(e);
				}
			}
		}
	}

	private void loadShayari(String catId) {
		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			try {
				RequestParams shayariRequest = ShayariApi.createShayariRequest(getHostActivity(), catId);
				// Any request on the old client is cancelled before a new client is created.
				// httpClient keeps only the newest client so that onDestroy can cancel it.
				if (httpClient != null) {
					httpClient.cancelRequests(getHostActivity(), true);
				}
				httpClient = new AsyncHttpClient();
				AppUtils.setupHttpClient(getHostActivity(), httpClient, true);

				String url = ShayariApi.getShayariUrl(getHostActivity());
				httpClient.post(getHostActivity(), url, shayariRequest, new ShayariResponseHandler());
			} catch (Exception e) {
				AppLog.error(e);
			}
		} else {
			// With no network, an alert is shown and no request is made.
			permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
		}
	}

	private class ShayariResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			showProgress(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// The body is decoded as UTF-8, and an empty body is ignored.
				String responce = new String(responseBody, "UTF-8");

				if (responce.length() > 0) {
					AppLog.debug(logTag, "ShayariResponceHandler response:" + responce);
					Type type = new TypeToken<ShayariDataList>() {
					}.getType();
					ShayariDataList textShayariDataList = new Gson().fromJson(responce, type);
					// The list is replaced only when statuscode is 1 and the list is non-empty.
					// Any other response leaves the adapter's current rows in place.
					if (textShayariDataList != null && textShayariDataList.statuscode == 1 && textShayariDataList.shayariDatas != null && !textShayariDataList.shayariDatas.isEmpty()) {
						shayariAdapter.setItems(textShayariDataList.shayariDatas);
					}
				}
			} catch (Exception e) {
				AppLog.error(e);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			showProgress(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			try {
				AppLog.debug(logTag, "error:" + error.getMessage());
				showProgress(false);
			} catch (Exception e) {
				AppLog.error(e);
			}
		}
	}
}
