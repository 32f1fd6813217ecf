/*
 * Runs the registration screen, which switches between an email form and a phone form in one
 * container. onCreate sets the orientation and layout, then calls init, which shows the email form
 * and marks its button pressed. Each button click builds a fresh fragment, passes it to
 * changeFrament and then updates the button images. changeFrament clears the back stack before
 * adding the new fragment, so at most one registration form is shown at a time. The back key
 * closes the activity rather than popping fragments.
 */
package com.lorronor.sdk.fragment;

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

//注册界面入口
public class RegMainActivity extends Activity
{
    /**
     * Reassigned with a new instance on every click, so the field only refers to the fragment most
     * recently shown.
     */
    private Fragment emailRegFragment; //邮箱注册Fragment
    private Fragment phoneRegFragment; //手机注册Fragment
    private RadioButton reg_email_bt;
    private RadioButton reg_phone_bt;
    FragmentManager fgManager;
    /**
     * Private and never reassigned in this class, so it stays 0 and the back-key branch always
     * calls finish().
     */
    private int i = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Orientation comes from the shared static set on LorronorMgr; it defaults to 0 until
        // something assigns it.
        setRequestedOrientation(LorronorMgr.screenOrientation);
        setContentView(LorronorResource.GetLayout(this,"com_lorronor_reg_fragment"));
        fgManager=getFragmentManager();

        // Must run before the listeners are attached, because init is what looks up the two
        // buttons; otherwise the setOnClickListener calls would hit null.
        init();
        reg_email_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new fragment is used each time, so the instance passed to changeFrament has
                // never been added or given arguments before.
                emailRegFragment = new EmaiRegFragment();
                changeFrament(emailRegFragment, null, "emailRegFragment");
                changeRadioButtonImage(v.getId());
            }
        });
        reg_phone_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                phoneRegFragment = new PhoneRegFragment();
                changeFrament(phoneRegFragment, null, "phoneRegFragment");
                changeRadioButtonImage(v.getId());
            }
        });

    }
    /**
     * 初始化按钮与Fragment对象，默认显示邮箱注册
     */
    public void init(){
        reg_email_bt = (RadioButton)findViewById(LorronorResource.GetID(this,"reg_email_bt"));
        reg_phone_bt = (RadioButton)findViewById(LorronorResource.GetID(this,"reg_phone_bt"));

        emailRegFragment = new EmaiRegFragment();//初始化Fragment对象
        phoneRegFragment = new PhoneRegFragment();

        changeFrament(emailRegFragment, null,"emailRegFragment");//对Fragment对象进行渲染

        reg_email_bt.setCompoundDrawablesWithIntrinsicBounds(0,LorronorResource.GetImage(this, "lorronor_email_reg_press"),0,0);


    }
    /**
     * 切换 Fragment，先循环弹出回退栈中的所有Fragment，再添加新的Fragment
     * @param toFragment
     * @param args
     * @param item
     */
    public void changeFrament(Fragment toFragment, Bundle args, String item){
        // The count is read once, and popBackStack only queues a pop, so one request is queued for
        // each entry present now.
        int stackNum = fgManager.getBackStackEntryCount();
        for(int i = 0; i < stackNum ; ++i) {
            fgManager.popBackStack();

        }
        // This commit is queued after the pops, and queued operations run in order, so the old
        // form is removed before the new one appears.
        FragmentTransaction transacton = fgManager.beginTransaction();
        toFragment.setArguments(args);
        transacton.add(LorronorResource.GetID(this,"fragmentRoot"), toFragment, item);
        // Putting the fragment on the back stack is what lets the next changeFrament call pop it
        // again.
        transacton.addToBackStack(item);
        transacton.commit();
    }

    public void changeRadioButtonImage(int btids){

        // All three arrays use index 0 for phone and 1 for email, so the index passed to
        // changeImage picks which button gets its pressed image.
        int[] imageh = new int[]{
                LorronorResource.GetImage(this, "lorronor_phone_reg_normal"),
                LorronorResource.GetImage(this, "lorronor_email_reg_normal")
        };

        int[] imagel = new int[]{
                LorronorResource.GetImage(this, "lorronor_phone_reg_press"),
                LorronorResource.GetImage(this, "lorronor_email_reg_press")
        };

        int[] rabt = new int[]{
                LorronorResource.GetID(this,"reg_phone_bt"),
                LorronorResource.GetID(this,"reg_email_bt")
        };

        // Clicking email passes index 1: the email button gets its pressed image and the phone
        // button its normal image. An id matching neither button changes nothing.
        if(btids==LorronorResource.GetID(this,"reg_phone_bt"))
        {
            changeImage(imageh, imagel, rabt,0);
        }
        if(btids==LorronorResource.GetID(this,"reg_email_bt"))
        {
            changeImage(imageh, imagel, rabt,1);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode== KeyEvent.KEYCODE_BACK)
        {
            if(i==0) finish();
            // Returning false reports the key as unhandled, but finish() has already been called.
            return false;
        }
        else
            return super.onKeyDown(keyCode, event);
    }


    //设置按钮图片
    public void changeImage(int[] image1,int[] image2,int[] rabtid,int index){
        // The loop length comes from image1, so the three arrays must have the same length and the
        // same order.
        for(int i=0;i<image1.length;i++){
            if(i!=index){
                ((RadioButton)findViewById(rabtid[i])).setCompoundDrawablesWithIntrinsicBounds(0,
                        image1[i], 0, 0);
            }
            else{
                ((RadioButton)findViewById(rabtid[i])).setCompoundDrawablesWithIntrinsicBounds(0,
                        image2[i], 0, 0);
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }



}
