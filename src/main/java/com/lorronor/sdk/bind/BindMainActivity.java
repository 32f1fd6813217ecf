/*
 * Hosts two account-binding screens, email and phone, in one activity and switches between them
 * with two radio buttons. onCreate applies the shared orientation, inflates the layout and calls
 * init, which finds both buttons, shows the email screen first and marks its icon as pressed. Each
 * button click builds a fresh fragment, swaps it in through changeFrament, and then updates both
 * icons through changeRadioButtonImage and changeImage. The back key finishes the whole activity
 * instead of popping fragments.
 */
package com.lorronor.sdk.bind;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import com.lorronor.sdk.R;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorResource;

public class BindMainActivity extends Activity {

	private Fragment emaiBindFragment, phoneBindFragment;
	FragmentManager fgManager;
	private RadioButton bind_email_bt;
	private RadioButton bind_phone_bt;

	/**
	 * Stays 0 within this class, so onKeyDown finishes the activity on every back press.
	 */
	private int i=0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(LorronorMgr.screenOrientation);

		setContentView(LorronorResource.GetLayout(this,"com_lorronor_bind_fragment"));

		fgManager = getFragmentManager();
		// init must run before the listeners are attached, because it is what assigns
		// bind_email_bt and bind_phone_bt.
		init();
		bind_email_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new fragment is built on every click, so text typed into the previously shown
				// screen is not kept.
				emaiBindFragment = new EmaiBindFragment();
				changeFrament(emaiBindFragment, null, "EmaiBindFragment");
				changeRadioButtonImage(v.getId());
			}
		});

		bind_phone_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneBindFragment = new PhoneBindFragment();
				changeFrament(phoneBindFragment, null, "PhoneBindFragment");
				changeRadioButtonImage(v.getId());

			}
		});
	}

	public void init() {
		bind_email_bt = (RadioButton) findViewById(LorronorResource.GetID(this, "bind_email_bt"));
		bind_phone_bt = (RadioButton) findViewById(LorronorResource.GetID(this, "bind_phone_bt"));

		emaiBindFragment = new EmaiBindFragment();
		phoneBindFragment = new PhoneBindFragment();

		changeFrament(emaiBindFragment, null, "EmaiBindFragment");
		bind_email_bt.setCompoundDrawablesWithIntrinsicBounds(0,
				LorronorResource.GetImage(this, "lorronor_email_bind_press"),0, 0);
	}

	/**
	 * Removes earlier screens by popping each back-stack entry, then adds the given fragment into
	 * the fragmentRoot container under tag. Because add is used rather than replace, the pops are
	 * what take the old fragments out of the container.
	 */
	public void changeFrament(Fragment fragment, Bundle bundle, String tag) {

		// The count is read once before the loop; each popBackStack call only queues a pop, and
		// the queued pops run ahead of the new transaction.
		int count = fgManager.getBackStackEntryCount();

		for (int i = 0; i < count; i++) {
			fgManager.popBackStack();
		}

		FragmentTransaction fg = fgManager.beginTransaction();
		fragment.setArguments(bundle);
		fg.add(LorronorResource.GetID(this, "fragmentRoot"), fragment, tag);

		fg.addToBackStack(tag);

		fg.commit();
	}

	// 修改RadioButton对应的图标
	public void changeRadioButtonImage(int btids) {
		// 顺序要让匹配rarbtid
		int imageh[] = { LorronorResource.GetImage(this, "lorronor_phone_bind_normal"),
				LorronorResource.GetImage(this, "lorronor_email_bind_normal")};
		int imagel[] = {LorronorResource.GetImage(this, "lorronor_phone_bind_press"),
				LorronorResource.GetImage(this,"lorronor_email_bind_press")};
		int[] rabt = { LorronorResource.GetID(this, "bind_phone_bt"),LorronorResource.GetID(this, "bind_email_bt")};

		// The three arrays are index-aligned, with phone at 0 and email at 1. For example, an
		// email click passes flag 1, so the phone button gets lorronor_phone_bind_normal and the
		// email button gets lorronor_email_bind_press.
		if (btids == LorronorResource.GetID(this, "bind_phone_bt")) {
			changeImage(imageh, imagel, rabt, 0);
		}

		if (btids == LorronorResource.GetID(this, "bind_email_bt")) {
			changeImage(imageh, imagel, rabt, 1);
		}

	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack;
		// Back returns false after finishing; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(i==0) {
				finish();
			}
			isBack = false;
		}else
			{
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;

	}

	// 修改RadioButton对应的图标
	public void changeImage(int[] image1, int[] image2, int rabtid[], int flags) {
		// Sets the top drawable of each button in rabtid: index flags gets its image2 entry and
		// every other index gets its image1 entry. rabtid and image2 must be at least as long as
		// image1.
		for (int i = 0; i < image1.length; i++) {
			if (i != flags) {
				((RadioButton) findViewById(rabtid[i]))
						.setCompoundDrawablesWithIntrinsicBounds(0, image1[i],
								0, 0);
			} else {
				((RadioButton) findViewById(rabtid[i]))
						.setCompoundDrawablesWithIntrinsicBounds(0, image2[i],
								0, 0);
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
