/*
 * Lets a running Service be shut down by a private broadcast. register stores the service, a
 * handler and a receiver in static fields, and unregister detaches that receiver, so register must
 * come first and only one service is tracked at a time. On the restart action, the receiver puts
 * the service in the foreground and posts a message that ends the whole process one second later.
 */
package com.kk.formula.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.kk.formula.util.DebugGuard;

public class ServiceRestarter {

    /**
     * Created by register with the no-argument constructor, so it runs on the Looper of the thread
     * that called register. Any message other than MSG_EXIT goes to DebugGuard.failIfDebuggable.
     */
    private static class ExitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_EXIT:
                    System.exit(0);
                    break;
                default:
                    DebugGuard.failIfDebuggable();
                    break;
            }
        }
    }

    private static class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.kk.formula.action.broadcast_self_restart")) {
                // go foreground, then kill the process a second later
                Notification notification = new Notification();
                service.startForeground(1, notification);
                handler.sendEmptyMessageDelayed(MSG_EXIT, 1000);
            }
        }
    }

    private static final int MSG_EXIT = 1;

    private static Service service;
    private static ExitHandler handler;
    private static RestartReceiver receiver;

    public static void register(Service service) {
        ServiceRestarter.service = service;
        handler = new ExitHandler();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.formula.action.broadcast_self_restart");
        receiver = new RestartReceiver();
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ServiceRestarter.service.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ServiceRestarter.service.registerReceiver(receiver, intentFilter);
        }
    }

    public static void unregister() {
        if (receiver != null) {
            service.unregisterReceiver(receiver);
        }
    }
}
