// Stand-in for DSBridge's DWebView (a JavaScript bridge web view, not served): the page calls
// window._dsbridge.call("[namespace.]method", '{"data": arg}'), which runs the @JavascriptInterface
// method of the object registered under that namespace and returns '{"code": 0, "data": result}'
// ('{"code": -1}' when there is no such method); callHandler sends a call the other way, to the
// page's window._handleMessageFromNative.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callID = 0;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Unlike DSBridge, no built-in "_dsb" namespace with dsinit and returnValue is registered,
        // so the page cannot answer callHandler.
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** What the page sees as window._dsbridge. */
    public final class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            return DWebView.this.call(methodName, argStr);
        }
    }

    /** Makes the object's @JavascriptInterface methods callable by the page, under namespace. */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /** Calls the page's handler method with args. */
    public synchronized void callHandler(String method, Object[] args) {
        JSONObject message = new JSONObject();
        try {
            message.put("method", method);
            message.put("callbackId", ++callID);
            message.put("data", new JSONArray(args).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        String script = String.format("window._handleMessageFromNative(%s)", message);
        // Evaluated at once; DSBridge holds such calls until the page calls dsinit.
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    String call(String methodName, String argStr) {
        int dot = methodName.lastIndexOf('.');
        Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
        String name = methodName.substring(dot + 1);
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            if (target == null) return ret.toString();
            Object arg = new JSONObject(argStr).opt("data");
            for (Method method : target.getClass().getMethods()) {
                // Only one-argument methods match; DSBridge also runs two-argument asynchronous
                // ones whose second parameter is a CompletionHandler.
                if (method.getName().equals(name) && method.getParameterTypes().length == 1
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    Object result = method.invoke(target, arg);
                    ret.put("code", 0);
                    ret.put("data", result == null ? JSONObject.NULL : result);
                    break;
                }
            }
        } catch (Exception e) {
            // Anything the method throws answers code -1.
        }
        return ret.toString();
    }
}
