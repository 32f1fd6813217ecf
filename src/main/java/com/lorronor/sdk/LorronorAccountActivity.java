/*
 * An account management screen that opens in LorronorMgr.screenOrientation and shows the account
 * layout. A single onClick routes clicks from the logout, clear, change-password, bind and close
 * views by comparing view IDs resolved by name. Logout and close act on the session or screen; the
 * others only show a toast, and the change-password and bind buttons are hidden. ShowToast, Close
 * and mContent are not declared here, so they come from LorronorLRActivity.
 */
package com.lorronor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.transfer.LorronorLRActivity;
import com.lorronor.sdk.util.LorronorResource;

public class LorronorAccountActivity extends LorronorLRActivity implements View.OnClickListener{
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the orientation stored in LorronorMgr so this screen matches the host's setting.
        this.setRequestedOrientation(LorronorMgr.screenOrientation);
        this.setContentView(LorronorResource.GetLayout(this,"com_lorronor_account"));
        mContent = this;

        Init();
    }

    /**
     * Each branch resolves its ID again on every click; an ID that matches none of them is
     * ignored.
     */
    public void onClick(View v) {
            int id = v.getId();
            if(id == LorronorResource.GetID(this,"lorronor_account_mgr_logout")){
                Logout();
            }else if(id == LorronorResource.GetID(this,"lorronor_account_mgr_clear")){
                ClearAccount();
            }else if(id == LorronorResource.GetID(this,"lorronor_account_mgr_change_psw")){
                ChangePSW();
            }else if(id == LorronorResource.GetID(this,"lorronor_account_mgr_bind")){
                Bind();
            }else if(id == LorronorResource.GetID(this,"lorronor_title_close")){
                Close();
            }
    }

    /**
     * Must run after setContentView, since each findViewById searches that layout; a missing view
     * returns null and the next call on it throws.
     */
    void Init(){
        TextView nameText = (TextView) findViewById(LorronorResource.GetID(this,"lorronor_account_mgr_account"));
        // The account label shows the literal text "name", not account data.
        nameText.setText("name");

        Button logoutButton = (Button) findViewById(LorronorResource.GetID(this, "lorronor_account_mgr_logout"));
        logoutButton.setOnClickListener(this);

        Button clearButton = (Button) findViewById(LorronorResource.GetID(this, "lorronor_account_mgr_clear"));
        clearButton.setOnClickListener(this);

        Button changePSWButton = (Button) findViewById(LorronorResource.GetID(this, "lorronor_account_mgr_change_psw"));
        changePSWButton.setOnClickListener(this);
        // INVISIBLE keeps these buttons' space in the layout but stops them taking clicks, so
        // their listeners stay attached without firing.
        changePSWButton.setVisibility(View.INVISIBLE);

        Button phone = (Button) findViewById(LorronorResource.GetID(this, "lorronor_account_mgr_bind"));
        phone.setOnClickListener(this);
        phone.setVisibility(View.INVISIBLE);

        ImageView imageViewClose = (ImageView) findViewById(LorronorResource.GetID(this, "lorronor_title_close"));
        // The close icon is made visible here, so it shows even if the layout hides it.
        imageViewClose.setVisibility(View.VISIBLE);
        imageViewClose.setOnClickListener(this);


    }

    /**
     * Only shows a toast; no stored account data is touched here.
     */
    void ClearAccount(){
        ShowToast("Cleared");
    }

    /**
     * The floating view is hidden and the logout callback fires before the login screen is opened;
     * the login activity starts from LorronorMgr.context, not from this activity, and this screen
     * closes afterwards.
     */
    void Logout(){
        LorronorSDK.Instance().HideFloating();
        LorronorMgr.onLogin.OnLogOut();
        Intent intent = new Intent(LorronorMgr.context,LorronorLoginActivity.class);
        LorronorMgr.context.startActivity(intent);
        Close();
    }

    /**
     * Reachable only if the hidden change-password button is shown again.
     */
    void ChangePSW(){
        ShowToast("Not Support Yet");
    }

    /**
     * Reachable only if the hidden bind button is shown again.
     */
    void Bind(){
        ShowToast("Not Support Yet");
    }
}
