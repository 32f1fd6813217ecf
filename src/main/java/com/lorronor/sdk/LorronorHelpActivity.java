/*
 * Help screen with a button that opens the forum address from string resources in an external
 * viewer, plus the shared title close icon, which calls the inherited Close.
 */
package com.lorronor.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorBaseSDKActivity;
import com.lorronor.sdk.util.LorronorResource;

public class LorronorHelpActivity extends LorronorBaseSDKActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LorronorMgr.screenOrientation);
		setContentView(LorronorResource.GetLayout(this, "com_lorronor_help"));
		mContent = this;
		Init();
	}
	
	void Init(){
		Button openForum = (Button)findViewById(LorronorResource.GetID(mContent, "lorronor_help_open_forum"));
		openForum.setOnClickListener(this);
		ImageView imageViewClose = (ImageView)findViewById(LorronorResource.GetID(mContent, "lorronor_title_close"));
		// The title close icon is made visible explicitly, so its default visibility in the layout
		// does not apply on this screen.
		imageViewClose.setVisibility(View.VISIBLE);
		imageViewClose.setOnClickListener(this);		
	}
	
	void OpenURL(){
		String url= getString(LorronorResource.GetString(mContent,"lorronor_help_forum_adress"));
		Uri uri = Uri.parse(url);		
		// ACTION_VIEW asks the system to choose an app, such as a browser, to display the parsed
		// forum URI.
		Intent it = new Intent(Intent.ACTION_VIEW,uri);  
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == LorronorResource.GetID(mContent, "lorronor_help_open_forum")){			
			OpenURL();
		} else if(id == LorronorResource.GetID(mContent, "lorronor_title_close")){			
			Close();
		}
	}
}
