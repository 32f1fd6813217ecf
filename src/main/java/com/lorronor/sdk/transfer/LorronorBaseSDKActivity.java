/*
 * Gives SDK screens shared helpers: short and positioned toasts, a blocking loading dialog,
 * keyboard hiding and string lookup. Worker threads show toasts through ShowToastInThread. It
 * packs the HandlerType ordinal into msg.what and the payload under the enum's name, and the
 * handler unpacks them on the thread that built the activity. GetString reads resources through
 * mContent, so a subclass must assign mContent before GetString, showLoading() or
 * ShowToastPosition run.
 */
package com.lorronor.sdk.transfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorronor.sdk.listener.LorronorMgr;
import com.lorronor.sdk.util.LorronorResource;

/**
 * Base activity that shows toasts and a loading dialog through LorronorMgr.context, so that context
 * must be set before any of them run.
 */
public class LorronorBaseSDKActivity extends Activity
{
    /**
     * Not assigned in this class; any call to GetString dereferences it.
     */
    protected Activity mContent;

    /**
     * Only the newest dialog is kept. Calling showLoading twice loses the reference to the first
     * one, and hideLoading then cancels only the second.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示吐丝
     *
     * @param message
     */
    protected void ShowToast(String message)
    {
        Toast.makeText(LorronorMgr.context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * 显示吐丝
     *
     * @param messageID
     */
    protected void ShowToast(int messageID)
    {
        Toast.makeText(LorronorMgr.context, messageID, Toast.LENGTH_SHORT).show();

    }

    /**
     * 在指定位置显示自定义吐司
     *
     * @param msg
     */
    protected void ShowToastPosition(String msg)
    {
        LayoutInflater inflater = getLayoutInflater();
        View toastRoot = inflater.inflate(LorronorResource.GetLayout(LorronorMgr.context, "com_lorronor_toast"), null);
        // The toast is created with the application context, but its view is replaced two lines
        // later by the inflated custom layout.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);

        // The top offset is stored as a string resource and parsed here; a non-numeric value
        // throws NumberFormatException.
        toast.setGravity(Gravity.TOP, 0, Integer.parseInt(GetString(LorronorResource.GetString(LorronorMgr.context, "lorronor_user_login_tip_top"))));

        toast.setView(toastRoot);
        TextView tv = (TextView) toastRoot.findViewById(LorronorResource.GetID(LorronorMgr.context, "TextViewInfo"));
        Log.e("ShowToastPosition", msg);
        tv.setText(msg);
        toast.show();
    }

    protected String GetString(int strId)
    {
        return mContent.getResources().getString(strId);
    }

    /**
     * 打开等待对话框
     */
    protected void showLoading()
    {
        // Android needs an Activity context to show a dialog window, so show() fails if
        // LorronorMgr.context holds some other kind of context.
        progressDialog = new ProgressDialog(LorronorMgr.context);
        progressDialog.setMessage(GetString(LorronorResource.GetString(this, "lorronor_tip_loading")));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showLoading(String tips)
    {
        progressDialog = new ProgressDialog(LorronorMgr.context);
        progressDialog.setMessage(tips);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 关闭等待对话框
     */
    protected void hideLoading()
    {
        // The null check and reset make extra hideLoading calls do nothing.
        if (progressDialog != null)
        {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * 关闭当前窗口
     */
    public void Close()
    {
        finish();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage and its toasts run on that thread.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what must be an ordinal produced by ShowToastInThread; any other value throws
            // ArrayIndexOutOfBoundsException.
            HandlerType handleType = HandlerType.GetValue(msg.what);

            Bundle data = msg.getData();
            switch (handleType)
            {
                case tipstr:
                    // The bundle key is the enum name, matching what ShowToastInThread wrote. A
                    // type that doesn't match the payload gives a null string or 0.
                    String msgStr = data.getString(HandlerType.tipstr.name());
                    ShowToast(msgStr);
                    break;
                case tipid:
                    int msdID = data.getInt(HandlerType.tipid.name());
                    ShowToast(msdID);
                    break;
            }
        }
    };

    /**
     * 线程中显示吐丝
     *
     * @param hType
     * @param message
     */
    protected void ShowToastInThread(HandlerType hType, String message)
    {
        // A message equal to this literal is dropped without a toast; a null message throws
        // NullPointerException.
        if (!message.equals("请求成功"))
        {
            Message msg = new Message();
            msg.what = hType.ordinal();
            Bundle bundle = new Bundle();
            bundle.putString(hType.name(), message);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * 线程中显示吐丝
     *
     * @param hType
     * @param id
     */
    protected void ShowToastInThread(HandlerType hType, int id)
    {
        Message msg = new Message();
        msg.what = hType.ordinal();
        Bundle bundle = new Bundle();
        bundle.putInt(hType.name(), id);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    protected void HideInput(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // isActive() with no arguments only reports whether an input method is active. Hiding the
        // keyboard then needs the given view's window token.
        boolean isOpen = imm.isActive();

        if (isOpen)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public enum HandlerType
    {
        tipstr, tipid;

        public static HandlerType GetValue(int ordinal)
        {
            // Reverses ordinal(), so the order of the constants must match the what values already
            // sent.
            return HandlerType.values()[ordinal];
        }

    }

}
