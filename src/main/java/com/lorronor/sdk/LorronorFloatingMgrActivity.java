/*
 * Settings screen for choosing how the floating ball snaps to the screen edges. Each radio button
 * reports to onCheckedChanged, and the checked one sends an MSG broadcast with the chosen
 * AdsorptionType ordinal, which LorronorFloatService's MsgReceiver applies at once. The title
 * bar's close icon calls Close.
 */
package com.lorronor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorBaseSDKActivity;
import com.lorronor.sdk.util.LorronorResource;

public class LorronorFloatingMgrActivity extends LorronorBaseSDKActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity follows the orientation stored in LorronorMgr, so the screen stays in the
		// host's orientation.
		setRequestedOrientation(LorronorMgr.screenOrientation);
		setContentView(LorronorResource.GetLayout(this, "com_lorronor_floating_mgr"));

		Init();
	}

	/**
	 * All four radio buttons share one listener, and onCheckedChanged tells them apart by id; the
	 * title close icon is made visible here.
	 */
	void Init() {

		RadioButton rBtnNone = (RadioButton) findViewById(LorronorResource
				.GetID(this, "lorronor_floating_mgr_radio_none"));
		rBtnNone.setOnCheckedChangeListener(this);

		RadioButton rBtnLeftRight = (RadioButton) findViewById(LorronorResource
				.GetID(this, "lorronor_floating_mgr_radio_leftright"));
		rBtnLeftRight.setOnCheckedChangeListener(this);

		RadioButton rBtnTopBottom = (RadioButton) findViewById(LorronorResource
				.GetID(this, "lorronor_floating_mgr_radio_topbottom"));
		rBtnTopBottom.setOnCheckedChangeListener(this);

		RadioButton rBtnAround = (RadioButton) findViewById(LorronorResource
				.GetID(this, "lorronor_floating_mgr_radio_around"));
		rBtnAround.setOnCheckedChangeListener(this);

		ImageView imageViewClose = (ImageView) findViewById(LorronorResource
				.GetID(this, "lorronor_title_close"));
		imageViewClose.setVisibility(View.VISIBLE);
		imageViewClose.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener also fires when a button is unchecked; only the checked call sends, so each
		// choice sends one broadcast.
		if (isChecked) {
			// Starts at none, so the none button or an unknown id sends none, and the service then
			// stops snapping.
			LorronorFloatService.AdsorptionType adsType = LorronorFloatService.AdsorptionType.none;
			int id = buttonView.getId();

			if (id == LorronorResource.GetID(this,
					"lorronor_floating_mgr_radio_none")) {
			} else if (id == LorronorResource.GetID(this,
					"lorronor_floating_mgr_radio_leftright")) {
				adsType = LorronorFloatService.AdsorptionType.leftRight;
			} else if (id == LorronorResource.GetID(this,
					"lorronor_floating_mgr_radio_topbottom")) {
				adsType = LorronorFloatService.AdsorptionType.topBottom;
			} else if (id == LorronorResource.GetID(this,
					"lorronor_floating_mgr_radio_around")) {
				adsType = LorronorFloatService.AdsorptionType.around;
			}

			Intent intent = new Intent(LorronorFloatService.MSG);
			// The ordinal is sent because MsgReceiver uses it as an index into
			// AdsorptionType.values().
			intent.putExtra(LorronorFloatService.MSG_ADS, adsType.ordinal());
			sendBroadcast(intent);
		}

	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == LorronorResource.GetID(this, "lorronor_title_close")) {
			Close();
		}
	}
}
