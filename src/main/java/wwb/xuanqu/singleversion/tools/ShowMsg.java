/*
 * Shows short messages as Toasts centred on the screen and keeps the most recent one so that it
 * can be cancelled.
 */
package wwb.xuanqu.singleversion.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

//ShowMsg 类 用于在屏幕中间显示 Toast。

public class ShowMsg {

    private Context context;
    private String msg;
    private Toast toast;

    public ShowMsg(Context context){
        this.context = context;
    }

    public Toast getToast(){
        return toast;
    }

    /**
     * Each call replaces the stored toast, so cancel only dismisses the latest one.
     */
    public void show(String msg){
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void cancel(){
        if(toast != null)
            toast.cancel();
    }
}
