/*
 * Relays string key and message pairs between the host side and native game code, in both
 * directions. Incoming client messages are posted to gHandler, which uses the main looper by
 * default, and handed to the single registered listener there; they are dropped if none is set.
 * Outgoing messages are wrapped in a SendMessageCallback and queued on SharedGLQueue, whose run
 * calls the native send method.
 */
package kr.co.sysavan.cocos2dx.common;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kr.co.sysavan.ssgamelib.SharedGLQueue;

public final class HostClientProxy {
    public static final HostClientProxy INSTANCE = new HostClientProxy();
    /**
     * Holds one listener: setListener replaces the previous one, and null stops delivery.
     */
    private static OnMessageFromClientListener clientListener;
    /**
     * Replacing it through setGHandler changes where later messages are delivered; messages
     * already posted still run on the old handler.
     */
    private static Handler gHandler = new Handler(Looper.getMainLooper());

    public final Handler getGHandler() {
        return gHandler;
    }

    public final void setGHandler(Handler handler) {
        gHandler = handler;
    }

    private HostClientProxy() {
    }

    public static final void onMessageFromClient(String key, String msg) {
        // The listener is read when the post runs, not when it is posted, so a listener set in
        // between still receives the message.
        gHandler.post(() -> deliverMessageFromClient(key, msg));
    }

    // Runs on the main looper and hands the message to the registered listener.
    private static final void deliverMessageFromClient(String key, String msg) {
        OnMessageFromClientListener onMessageFromClientListener = clientListener;
        if (onMessageFromClientListener != null) {
            onMessageFromClientListener.onMessageFromClient(key, msg);
        }
    }

    public static final void sendMessageToClient(String key, String msg) {
        SharedGLQueue.INSTANCE.enqueue(new SendMessageCallback(key, msg));
    }

    public final void setListener(OnMessageFromClientListener listener) {
        clientListener = listener;
    }

    public interface OnMessageFromClientListener {
        void onMessageFromClient(String key, String msg);
    }

    private static final class SendMessageCallback extends Lambda<Unit> implements Function0<Unit> {
        private final String key;
        private final String msg;

        SendMessageCallback(String key, String msg) {
            super(0);
            this.key = key;
            this.msg = msg;
        }

        @Override
        public Unit invoke() {
            HostClientProxy.INSTANCE.nativeSendMessageToClient(key, msg);
            return Unit.INSTANCE;
        }
    }

    private final native void nativeSendMessageToClient(String key, String msg);
}
