/*
 * Runs one local HTTP server for movie streaming and builds the request paths it serves.
 * startWebServer stops any earlier server, then builds SSMoviePlayerNanoHTTPD objects on rising
 * ports until a constructor succeeds. That server reports back through OnStart, which moves to the
 * main thread, sets mStarted only if the reporting server is still the current one, and then
 * notifies the listener. The static convert methods build /file, /asset and /resint paths. The NPK
 * variant packs four ints into an encrypted, URL-safe Base64 token under a password made once per
 * class load, so equal inputs give equal tokens only within that run.
 */
package kr.co.sysavan.ssmovieplayer.webserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import kr.co.sysavan.sspatcher.SSCrypto;

/**
 * 동영상 스트리밍용 로컬 웹서버
 */
public class SSMoviePlayerLocalWebServer
        implements SSMoviePlayerNanoHTTPD.OnHTTPDStartListener {


    /**
     * 기본 시작 포트번호
     */
    public static int DefaultPort = 18080;

    /**
     * Crypto
     */
    static SSCrypto gCrypto = new SSCrypto();
    /**
     * Sixteen random bytes, Base64-encoded, are the password for every NPK token. gCrypto also
     * keeps one lazily made salt and IV, so the same four ints give the same token for as long as
     * these statics live.
     */
    static String gTodayPwd = Base64.encodeToString(SSCrypto.generateRandom(16), Base64.DEFAULT);

    /**
     * singleton instance
     */
    private static SSMoviePlayerLocalWebServer mInst = null;

    /**
     * 싱글턴 객체 얻기
     *
     * @return 싱글턴 객체
     */
    public static SSMoviePlayerLocalWebServer inst() {
        if (mInst == null) {
            mInst = new SSMoviePlayerLocalWebServer();
        }
        return mInst;
    }

    /**
     * main thread 에서 콜백용
     */
    private static Handler gHandler = new Handler(Looper.getMainLooper());

    /**
     * httpd
     */
    private volatile SSMoviePlayerNanoHTTPD mHttpd = null;

    /**
     * start 되었는지 여부
     */
    private volatile boolean mStarted = false;

    /**
     * webserver start 시 사용되는 listener
     */
    private OnLocalWebServerStartListener mListener = null;

    /**
     * startWebServer 시 port 번호를 추가해서 서버 start 시도를 한다.
     *
     * @param port 시작 포트
     */
    public synchronized void startWebServer(Context ctx, int port, final OnLocalWebServerStartListener listener) {
        // 먼저 stop 후 다시 시작
        stopWebServer();

        // OnStart's posted runnable needs this object's lock, and this method holds that lock
        // until mHttpd is assigned. So the comparison in OnStart always sees the new server, and
        // the listener is already in place.
        mListener = listener;

        boolean done;
        do {
            done = true;
            try {
                // The port rises after each attempt. Starting at 18080 with 18080 taken, the
                // constructor throws IOException and the next try uses 18081. The loop ends only
                // when a constructor returns without throwing.
                mHttpd = new SSMoviePlayerNanoHTTPD(ctx, port++, this);
            } catch (IOException e) {
                done = false;
            }
        } while (!done);
    }

    /**
     * 서버가 시작되었는지 여부 반환, main thread 에서 콜백. 하지만 synchronized 이므로 f-sync 에 의해 문제는 없다.
     * @return 시작 여부
     */
    public synchronized boolean isStarted() {
        return mStarted;
    }

    /**
     * 웹서버가 돌고 있는지 여부
     *
     * @return 웹서버가 돌고 있는지 여부
     */
    public synchronized boolean isRunningWebServer() {
        return mHttpd != null;
    }

    /**
     * stop webserver
     */
    public synchronized void stopWebServer() {
        // Cleared first, so a start callback that arrives after this stop finds mHttpd null or
        // newer and leaves mStarted false.
        mStarted = false;
        if (mHttpd != null) {
            mHttpd.stop();
            mHttpd = null;
        }
    }

    /**
     * httpd
     *
     * @return httpd
     */
    public SSMoviePlayerNanoHTTPD getHTTPD() {
        return mHttpd;
    }

    /**
     * get base url for local web server
     */
    public String getBaseUrl() {
        int serverPort = 0;
        if (mHttpd != null) {
            serverPort = mHttpd.serverPort();
        }
        return String.format(Locale.US, "http://127.0.0.1:%d", serverPort);
    }

    /**
     * npk path 로 변환
     * @param dldir : default download dir
     * @param filename : filename in npk
     * @param stage : application stage
     * @param cmpid1 : if 0, no use
     * @param cmpid2 : if 0, no use
     * @param cmpid3 : if 0, no use
     * @return converted path
     */
    public static String convertToNPKPath(String dldir, String filename, int stage, int cmpid1, int cmpid2, int cmpid3) {
        // Four ints in ByteBuffer's default big-endian order fill exactly one 16-byte AES block.
        // With PKCS7 padding the ciphertext is 32 bytes, which unpadded Base64 turns into 43
        // characters.
        ByteBuffer buffer = ByteBuffer.allocate(16); // 4 * 4
        buffer.putInt(stage);
        buffer.putInt(cmpid1);
        buffer.putInt(cmpid2);
        buffer.putInt(cmpid3);

        buffer.rewind();

        byte[] tenc = null;
        try {
            tenc = gCrypto.encryptRawBytes(gTodayPwd, buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encUrl = Base64.encodeToString(tenc, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // A leading slash on dldir is dropped to avoid a double slash. For example, dldir
        // "/sdcard/dl" with filename "a.mp4" gives /file/sdcard/dl@npk@<token>/a.mp4.
        return String.format("/file/%s@npk@%s/%s", dldir.startsWith("/") ? dldir.substring(1) : dldir, encUrl, filename);
    }

    /**
     * npk path 로 변환
     * @param dldir : default download dir
     * @param filename : filename in npk
     * @return converted path
     */
    public static String convertToNPKPath(String dldir, String filename) {
        return String.format("/file/%s@npk/%s", dldir.startsWith("/") ? dldir.substring(1) : dldir, filename);
    }

    /**
     * full local path 변환
     * @param fullpath : 전체 파일 경로
     * @return converted path
     */
    public static String convertToFilePath(String fullpath) {
        return String.format("/file/%s", fullpath.startsWith("/") ? fullpath.substring(1) : fullpath);
    }

    /**
     * asset path 로 변환
     * @param fullpath asset 폴더 아래를 기준
     * @return converted path
     */
    public static String convertToAssetPath(String fullpath) {
        return String.format("/asset/%s", fullpath.startsWith("/") ? fullpath.substring(1) : fullpath);
    }

    /**
     * resource 로 path 변환
     * @param id R.raw / R.mipmap... 의 리소스 아이디
     * @return converted path
     */
    public static String convertToResourcePath(int id) {
        ByteBuffer buffer = ByteBuffer.allocate(4); // 4
        buffer.putInt(id);
        buffer.rewind();
        // Worked example: id 0x7f0e0001 packs to the bytes 7f 0e 00 01, which encode to fw4AAQ,
        // giving /resint/fw4AAQ.
        return String.format("/resint/%s", Base64.encodeToString(buffer.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    public interface OnLocalWebServerStartListener {
        void onLocalWebServerStart();
    }

    @Override
    public void OnStart(final SSMoviePlayerNanoHTTPD httpd) {
        synchronized (SSMoviePlayerLocalWebServer.this) {
            gHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (SSMoviePlayerLocalWebServer.this) {
                        // Only the server held now counts as started. A callback from a server
                        // that was replaced or stopped before this runnable ran sets mStarted
                        // false and skips the listener.
                        mStarted = (mHttpd == httpd);
                        if (mListener != null && mStarted) {
                            mListener.onLocalWebServerStart();
                        }
                    }
                }
            });
        }
    }
}
