/*
 * Handles one test broadcast action by initialising the notifier from the receiver's context and
 * sending it an unread count of 1. The same foreground, permission and channel checks apply as for
 * a real message, and other actions are ignored.
 */
package app.openmatch.pc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.Equality;

/**
 * 测试用广播：收到 app.openmatch.pc.MSG_NOTIFY_TEST 时走一次新消息通知路径（count=1）。
 */
public final class MsgTestReceiver extends BroadcastReceiver {

    private static final String TAG = "MsgTestReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Equality.areEqual(intent.getAction(), "app.openmatch.pc.MSG_NOTIFY_TEST")) return;
        Log.i(TAG, "test broadcast received -> trigger notification path");
        // appContext 可能尚未初始化，先 init 再弹。
        MsgNotifier.INSTANCE.init(context);
        MsgNotifier.onNewMessages(1);
    }
}
