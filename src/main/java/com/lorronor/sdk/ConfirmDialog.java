/*
 * Shows a two-button confirm dialog whose layout and view IDs are looked up by name through
 * LorronorResource, and fills the title, message and button labels from the constructor's strings.
 * When the dialog is created, init inflates that view and wires both buttons to one inner
 * listener. It then sizes the window as a fraction of the screen, using portrait or landscape
 * fractions read from string resources according to LorronorMgr.screenOrientation. Clicks go to
 * the ClickListenerInterface given to setClicklistener, which must be set before a button is
 * tapped because onClick calls it with no null check.
 */
package com.lorronor.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorResource;

public class ConfirmDialog extends Dialog {
    private Context context;
    private String title;
    private String msgcontext;
    private String confirmButtonText;
    private String cacelButtonText;

    /**
     * Read on every click and set only through setClicklistener; it stays null until then.
     */
    private ClickListenerInterface clickListenerInterface;

    /**
     * doConfirm answers the view with ID "confirm" and doCancel the view with ID "cancel".
     */
    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }

    /**
     * Only stores the strings; they reach the views when init runs from onCreate.
     */
    public ConfirmDialog(Context context, String title, String msgcontext,
                       String confirmButtonText, String cacelButtonText) {
        // Theme 0 takes the context's default dialog theme.
        super(context, 0);
        this.context = context;
        this.title = title;
        this.msgcontext = msgcontext;
        this.confirmButtonText = confirmButtonText;
        this.cacelButtonText = cacelButtonText;

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Every layout and ID is resolved by name at runtime, so the inflated layout must contain
     * views named title, message, confirm and cancel, or findViewById returns null and setText
     * throws.
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LorronorResource.GetLayout(context,"com_lorronor_visitor_dialog"), null);
        TextView tvTitle = (TextView) view.findViewById(LorronorResource.GetID(context,"title"));
        TextView tvmessage = (TextView) view.findViewById(LorronorResource.GetID(context,"message"));
        TextView tvConfirm = (TextView) view.findViewById(LorronorResource.GetID(context,"confirm"));
        TextView tvCancel = (TextView) view.findViewById(LorronorResource.GetID(context,"cancel"));
        tvTitle.setText(title);
        tvConfirm.setText(confirmButtonText);
        tvCancel.setText(cacelButtonText);
        tvmessage.setText(msgcontext);
        //设置监听
        tvConfirm.setOnClickListener(new clickListener());
        tvCancel.setOnClickListener(new clickListener());
        Window dialogWindow = getWindow();
        // Both the dialog and its window ask for no title bar before setContentView, since Android
        // rejects requestFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setContentView(view);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        Resources resouce = context.getResources();
        // The four size fractions are stored as strings and parsed here; a non-numeric resource
        // throws NumberFormatException and the dialog fails to build.
        float shuping_width = Float.parseFloat(resouce.getString(LorronorResource.GetString(context,"lorronor_user_login_tip_shuping_width")));
        float hengping_width = Float.parseFloat(resouce.getString(LorronorResource.GetString(context,"lorronor_user_login_tip_hengping_width")));
        float hengping_height = Float.parseFloat(resouce.getString(LorronorResource.GetString(context,"lorronor_user_login_tip_hengping_height")));
        float shuping_height = Float.parseFloat(resouce.getString(LorronorResource.GetString(context,"lorronor_user_login_tip_shuping_height")));
        Log.e("dialog",""+shuping_width+shuping_height+hengping_width+hengping_height);
        // For example, in portrait with a shuping_height of 0.5 on a 1920 px tall screen,
        // lp.height is 960; the int cast drops any fraction. Any orientation other than portrait,
        // including unspecified, takes the landscape fractions.
        if (LorronorMgr.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            lp.height = (int) (d.heightPixels * shuping_height);
            lp.width = (int) (d.widthPixels * shuping_width);
        } else {
            lp.height = (int) (d.heightPixels * hengping_height);
            lp.width = (int) (d.widthPixels * hengping_width);
        }
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * One class serves both buttons and tells them apart by view ID; a click from any other ID
     * does nothing.
     */
    private class clickListener implements View.OnClickListener {

        public void onClick(View v) {
            int id = v.getId();
            LorronorResource.GetID(context,"confirm");
            if(id == LorronorResource.GetID(context,"confirm")){
                clickListenerInterface.doConfirm();
            } else if(id == LorronorResource.GetID(context,"cancel")){
                clickListenerInterface.doCancel();
            }

        }
    };

}
