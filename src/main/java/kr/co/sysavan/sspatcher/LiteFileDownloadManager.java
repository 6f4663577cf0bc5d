/*
 * Fetches one URL into memory on a background task, with optional gzip, set timeouts and retries,
 * then reports the HTTP code, a success flag and a timeout flag to a listener. Callers give the
 * URL through a constructor or setConfig, then set timeouts, retry count and listener, and then
 * run the task. doInBackground stores its results in fields that onPostExecute hands to the
 * listener, and getHttpByte or getHttpText read the body afterwards. Each attempt also records
 * response and body-read times in TimingInfo.
 */
package kr.co.sysavan.sspatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 굉장히 단순한 구조의 다운로드 클래스
 *   - 다운로드하면서 progreess를 던져줄수 있으면좋겠지만 그냥 넘어가는걸로
 *   - timeout 설정 추가
 *   - 재시도 횟수 설정 가능. 타입아웃 시에도 재시도
 */
public class LiteFileDownloadManager extends SSAsyncTask<Long, Long, Long>{


    public static class TimingInfo {
        public long responseTime = 0;
        public long downloadTime = 0;

        public long getTotalTime() {
            return responseTime + downloadTime;
        }
    }

    private String mURL = null;
    private int mConnectTimeoutInMS = 10000;
    private int mReadTimeoutInMS = 10000;
    /**
     * Shared client for the default 10000 ms connect and read timeouts. doInBackground asks
     * SSOkHttpClient for another client only when either timeout differs.
     */
    private static final OkHttpClient gDefaultTimeoutHttpClient = SSOkHttpClient.getSharedHttpClient(LiteFileDownloadManager.TimeOutConnect, LiteFileDownloadManager.TimeOutRead);
    private OnDownloadCompleteListener mDownloadCompleteListener = null;

    /**
     * Stays -1 when an attempt ends before any response arrives.
     */
    private int mResponseCode = -1;
    private boolean mDownloaded = false;
    private boolean mTimeout = false;
    private byte[] mByte = null;

    private boolean mUseGzipRequest = false;

    private int mMaxRetryCount = DefaultRetryCount;
    /**
     * Counts the attempts made by this instance; setConfig does not reset it.
     */
    private int mCurrentRetryCount = 0;

    public static final int TimeOutInfinite = 0;
    public static final int TimeOutConnect = 10000;
    public static final int TimeOutRead = 10000;
    public static final int DefaultRetryCount = 1;

    private TimingInfo mTimingInfo = new TimingInfo();

    public TimingInfo getTimingInfo() {
        return mTimingInfo;
    }

    private void init(String url) {
        mURL = url;

        // Every init turns gzip requests back on. So useGzipRequest(false) only takes effect if it
        // is called after setConfig or the URL constructor.
        useGzipRequest(true);
    }

    public LiteFileDownloadManager() {
        super();
    }

    public LiteFileDownloadManager(String url) {
        super();
        init(url);
    }

    public void setConfig(String url) {
        init(url);
    }

    @Deprecated //use setTimeouts + setRetryCount
    public void setConfig(String url, int connectTimeoutInMS, int readTimeoutInMS) {
        setConfig(url, connectTimeoutInMS, readTimeoutInMS, DefaultRetryCount);
    }

    @Deprecated //use setTimeouts + setRetryCount
    public void setConfig(String url, int connectTimeoutInMS, int readTimeoutInMS, int retryCount) {
        init(url);
        setTimeouts(connectTimeoutInMS, readTimeoutInMS);
        setRetryCount(retryCount);
    }

    public void setTimeouts(int connectTimeoutInMS, int readTimeoutInMS) {
        mConnectTimeoutInMS = connectTimeoutInMS;
        mReadTimeoutInMS = readTimeoutInMS;
    }

    /**
     * 0이면 재시도 안함
     * @param retryCount
     */
    public void setRetryCount(int retryCount) {
        mMaxRetryCount = retryCount;
    }

    public void useGzipRequest(boolean v) {
        mUseGzipRequest = v;
    }

    public byte[] getHttpByte() {
        return mByte;
    }

    public String getHttpText() {
        if(mByte != null) {
            // Decodes with the platform default charset, and returns an empty string when no body
            // has been stored.
            return new String(mByte);
        } else {
            return "";
        }
    }

    public interface OnDownloadCompleteListener {
        void onComplete(int responseCode, Boolean downloaded, Boolean timeout);
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener l) {
        mDownloadCompleteListener = l;
    }

    byte[] readFully(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int read;
        // Reads 4 KB at a time until end of stream, so the whole body is held in memory at once.
        while ((read = is.read(buffer)) != -1) {
            baos.write(buffer, 0, read);
        }
        return baos.toByteArray();
    }

    @Override
    protected Long doInBackground(Long... params) {
        do {
            boolean downloaded = false;
            boolean timeout = false;
            InputStream is = null;
            int responseCode = -1;
            ResponseBody body = null;
            try {
                final long requestStart = System.currentTimeMillis();

                OkHttpClient client = gDefaultTimeoutHttpClient;
                if(mConnectTimeoutInMS != TimeOutConnect || mReadTimeoutInMS != TimeOutRead) {
                    client = SSOkHttpClient.getSharedHttpClient(mConnectTimeoutInMS, mReadTimeoutInMS);
                }

                Request.Builder builder = new Request.Builder()
                        .url(mURL)
                        .cacheControl(CacheControl.FORCE_NETWORK);
                // Because this header is set here by hand, OkHttp leaves the body compressed. That
                // is why the Content-Encoding check below wraps the stream itself.
                if (mUseGzipRequest) {
                    builder.addHeader("Accept-Encoding", "gzip");
                }
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                responseCode = response.code();
                mTimingInfo.responseTime = System.currentTimeMillis() - requestStart;
                body = response.body();

                if (response.isSuccessful()) {
                    final long downloadStart = System.currentTimeMillis();
                    is = body.byteStream();
                    String contentEncoding = response.header("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                        // If the gzip header cannot be read, the error is logged and the stream is
                        // read as it is.
                        try {
                            is = new GZIPInputStream(is);
                        } catch(Exception innerEx) {
                            SSLog.e("sspatcher", "", innerEx);
                        }
                    }
                    // mByte is replaced only on success, so after a failed run it keeps whatever
                    // an earlier run stored.
                    mByte = readFully(is);
                    mTimingInfo.downloadTime = System.currentTimeMillis() - downloadStart;
                    downloaded = true;
                }
            } catch(SocketTimeoutException timeoutEx) {
                downloaded = false;
                timeout = true;
            } catch(Exception ex) {
                downloaded = false;
                SSLog.e("sspatcher", "", ex);
            } finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception innerEx) {
                        SSLog.e("sspatcher", "", innerEx);
                    }
                }
                if(body != null) {
                    try {
                        body.close();
                    } catch (Exception innerEx) {
                        SSLog.e("sspatcher", "", innerEx);
                    }
                }
            }

            // The latest attempt overwrites these fields, so the listener sees the code and flags
            // of the last try.
            ++mCurrentRetryCount;
            mDownloaded = downloaded;
            mTimeout = timeout;
            mResponseCode = responseCode;
            if(downloaded) {
                return null;
            }

            // Attempts total mMaxRetryCount plus one. With the default of 1, a failed first
            // attempt raises the counter to 1, which is still ≤ 1, so a second attempt runs; after
            // it the counter is 2 and the loop ends. A count of 0 allows only one attempt.
            if(mCurrentRetryCount <= mMaxRetryCount) {
                SSLog.e("sspatcher", String.format(Locale.US, "Retry donwload. (%d/%d) url: %s"
                        , mCurrentRetryCount, mMaxRetryCount, mURL
                ));
            }
        } while(mCurrentRetryCount <= mMaxRetryCount);

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        throw new IllegalStateException("Don't use cancel! Yet implemented ");
    }

    @Override
    protected void onPostExecute(Long aLong) {
        super.onPostExecute(aLong);

        if(mDownloadCompleteListener != null) {
            // Passes on the values stored by the last attempt in doInBackground.
            mDownloadCompleteListener.onComplete(mResponseCode, mDownloaded, mTimeout);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
    }

}
