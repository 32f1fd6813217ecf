/*
 * Keeps at most one loading dialog in the static field d, shown on the given context's main looper
 * and dismissed by HideLoading, also on the main thread. ShowLoading stores the context for
 * HideLoading to cast to Activity, so callers must pass an Activity. A second ShowLoading while d
 * is non-null does nothing.
 */
package com.lorronor.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LorronorDialogMgr {
    
    static Dialog d;
    static Context context;
    
    enum DialogType
    {
        loading, confirm, confirmCancel;
    }
 
    final static int nowID = 123549678;
    
    public static void ShowLoading(final Context context)
    {
        Runnable runnableUi = new Runnable() {
            @Override
            public void run() {
                
                if(d == null)
                {
                    LorronorDialogMgr.context = context;
                    d = new LorronorLoadingDialog(context);
                    d.show();
                }

            }
        };
 
        // The show is always posted, even from the main thread, so it runs on a later loop pass
        // rather than before the caller's next statement.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(runnableUi);

    }
    
    public static void HideLoading() 
    {
        Runnable runnableUi = new Runnable() {
            @Override
            public void run() {
                if(d != null)
                {
                    d.dismiss();
                    ((Activity)context).removeDialog(nowID);
                    d = null;
                }
            }
        };
        // 与ShowLoading一样在主线程执行：其他线程调用时排在已提交的显示之后
        if (Looper.myLooper() == Looper.getMainLooper())
            runnableUi.run();
        else
            new Handler(Looper.getMainLooper()).post(runnableUi);
	}
}
