/*
 * Offers four choices in a small window: English or Hindi shayari lists, and English or Hindi free
 * text. Whichever result comes back is relayed to this activity's own caller in a single shape: a
 * "shayari_category" of "ShayariEng" or "ShayariHindi" plus a "shayari_path". The shayari choices
 * need a network and open ShayariCategoryActivity, while the text choices open
 * EditTextDialogActivity or HindiKeyboardActivity. Each child is started through
 * startActivityWithAd with its own request code, and onActivityResult maps that code's extras onto
 * the shared shape before finishing.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.nameeditorinstyle.nameart.R;
import com.vallenia.photomontage.analytics.AnalyticsTracker;
import com.vallenia.photomontage.util.AppLog;
import com.vallenia.photomontage.util.AppUtils;

public class ShayariTypeDialogActivity extends AdHostActivity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_type);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		AnalyticsTracker.trackScreen(getHostActivity(), "Edit TextView");
		setupViews();

		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			showDirectAdOrFallback();
		}
	}

	/**
	 * Hindi options get the Hindi typeface and English options the English typeface. An exception
	 * at any point stops the rest of the setup and is only logged.
	 */
	private void setupViews() {
		try {
			TextView lyShayariEng=(TextView)findViewById(R.id.lyShayariEng);
			lyShayariEng.setOnClickListener(englishShayariClick);
			
			TextView lyShyariHindi=(TextView)findViewById(R.id.lyShyariHindi);
			lyShyariHindi.setOnClickListener(hindiShayariClick);

			
			lyShyariHindi.setTypeface(AppUtils.getHindiTypeface(getHostActivity()));
			
			lyShayariEng.setTypeface(AppUtils.getEnglishTypeface(getHostActivity()));
			
			TextView lyNameEng=(TextView)findViewById(R.id.lyNameEng);
			lyNameEng.setOnClickListener(englishTextClick);
			
			
			TextView lyNameHindi=(TextView)findViewById(R.id.lyNameHindi);
			lyNameHindi.setOnClickListener(hindiTextClick);
			lyNameHindi.setTypeface(AppUtils.getHindiTypeface(getHostActivity()));
			
			lyNameEng.setTypeface(AppUtils.getEnglishTypeface(getHostActivity()));

		} catch (Exception e) {
			AppLog.error(e);
		}
	}
	
	
	/**
	 * Without a network, only a message is shown. Otherwise the category screen opens with
	 * "ShayariEng", the same value ShayariListActivity tests for, under request code 888.
	 */
	View.OnClickListener	englishShayariClick=new View.OnClickListener() {
		@Override
		public void onClick(View view) 
		{
			try {
				if (!AppUtils.isNetworkAvailable(getHostActivity())) {
					permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_connection_not_available));						
				}
				else
				{
					AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Hindi TextView", getString(R.string.english_shayari));
					Intent intent = new Intent(getHostActivity(), ShayariCategoryActivity.class);
					intent.putExtra("shayari_category", "ShayariEng");
					startActivityWithAd(getHostActivity(),intent, 888); 							
				}
			} catch (Exception e) {
				AppLog.error(e);
			}
		} 
	};

	/**
	 * Same as the English case, but passes "ShayariHindi" under the same request code 888.
	 */
	View.OnClickListener	hindiShayariClick =new View.OnClickListener() {
		@Override
		public void onClick(View view) 
		{
			try {
				if (!AppUtils.isNetworkAvailable(getHostActivity())) {
					permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_connection_not_available));						
				}
				else
				{
					AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Hindi TextView", getString(R.string.hindi_shayari));
					Intent intent = new Intent(getHostActivity(), ShayariCategoryActivity.class);
					intent.putExtra("shayari_category", "ShayariHindi");
					startActivityWithAd(getHostActivity(),intent, 888); 					
				}
			} catch (Exception e) {
				AppLog.error(e);
			}
		} 
	};
	
	/**
	 * Free text needs no network check. Request code 555 is what marks the reply as English in
	 * onActivityResult.
	 */
	View.OnClickListener	englishTextClick =new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{ 	
			try {
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Hindi TextView", getString(R.string.english_text));
				Intent intent = new Intent(getHostActivity(), EditTextDialogActivity.class);
				startActivityWithAd(getHostActivity(),intent, 555); 
			} catch (Exception e) {
				AppLog.error(e);
			}
		} 
	};

	/**
	 * Request code 777 is what marks the keyboard's reply as Hindi in onActivityResult.
	 */
	View.OnClickListener	hindiTextClick=new View.OnClickListener() {
		@Override
		public void onClick(View view) 
		{
			try {
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Hindi TextView", getString(R.string.hindi_text));
				Intent intent = new Intent(getHostActivity(), HindiKeyboardActivity.class);
				startActivityWithAd(getHostActivity(),intent, 777); 
			} catch (Exception e) {
				AppLog.error(e);
			}
		} 
	};

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// permissionHelper.dismiss() is called first for every result, whatever the request
			// code. A failure there is logged and does not stop the result handling.
			permissionHelper.dismiss();
		} catch (Exception e1) {
			AppLog.error(e1);
		}
		
		
		if (requestCode == 888) {
			
			// The 888 result already carries its own category, so both extras are passed on as
			// they are, provided neither is empty.
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path") && data.getExtras().containsKey("shayari_category")) {
				String category = data.getStringExtra("shayari_category");
				String textShayariPath = data.getStringExtra("shayari_path");
				
				if (category != null && category.length() != 0 && textShayariPath != null && textShayariPath.length() != 0) {
					try {
						Intent intent = new Intent();
						intent.putExtra("shayari_category", category);
						intent.putExtra("shayari_path", textShayariPath);
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						AppLog.error(e);
					}
				}
			}
		} else if (requestCode == 555) {
			// The text screens return only "edttext_path". The category is fixed by which request
			// code came back, and 555 gives "ShayariEng".
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edttext_path")) {
				String path = data.getStringExtra("edttext_path");
				if (path != null && path.length() != 0) {
					try {						
						Intent intent = new Intent();
						intent.putExtra("shayari_category", "ShayariEng");
						intent.putExtra("shayari_path", path);
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						AppLog.error(e);
					}
				}
			}
		} else if (requestCode == 777) {
			// Request code 777 gives "ShayariHindi" for the returned text path.
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edttext_path")) {
				String path = data.getStringExtra("edttext_path");
				if (path != null && path.length() != 0) {
					try {
						Intent intent = new Intent();
						intent.putExtra("shayari_category", "ShayariHindi");
						intent.putExtra("shayari_path", path);
						setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						AppLog.error(e);
					}
				}
			}
		}
	}
}
