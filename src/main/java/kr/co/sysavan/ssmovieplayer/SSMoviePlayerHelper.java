/*
 * Wraps one SSMoviePlayer so that every playback command waits until a local web server is running
 * and started. Commands are queued as Runnables and drained in order on the main thread, either
 * when a later command finds the server ready or when the server's start callback fires. Loading
 * an item from position 0 takes two passes: the first resets the player and may download the
 * item's image through the server, and the second resolves the movie URL, prepares it and seeks.
 * Player callbacks reach the single listener only when their playHashId matches the current item.
 * Position and pause state are kept so relayOnPause, relayOnResume and the Bundle methods can
 * restore playback.
 */
package kr.co.sysavan.ssmovieplayer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.util.LinkedList;

import kr.co.sysavan.ssmovieplayer.SSMoviePlayer.OnSSMoviePlayerListener;
import kr.co.sysavan.ssmovieplayer.SSMoviePlayer.PlayerInfo;
import kr.co.sysavan.ssmovieplayer.webserver.SSMoviePlayerLocalWebServer;
import kr.co.sysavan.ssmovieplayer.webserver.SSMoviePlayerLocalWebServer.OnLocalWebServerStartListener;
import kr.co.sysavan.sspatcher.LiteFileDownloadManager;
import kr.co.sysavan.sspatcher.LiteFileDownloadManager.OnDownloadCompleteListener;
import kr.co.sysavan.sspatcher.SSOneThreadExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class SSMoviePlayerHelper implements OnSSMoviePlayerListener {
    final static String TAG = "ssmovieplayerhelper";
    
    /**
     * Bundle keys written by serialize and read back by deserialize.
     */
    final static String BUNDLEKEY_PAUSED = "ssmovieplayerhelperfornpk_paused";
    final static String BUNDLEKEY_CURRENT_PLAYING_POSITION = "ssmovieplayerhelperfornpk_current_playing_position";
    
    /**
     * One static executor serves every helper instance, so image downloads from all helpers run
     * one after another on a single thread.
     */
    final private static SSOneThreadExecutor gThreadExecutor = new SSOneThreadExecutor("SSMoviePlayer");
    final static boolean ONSTOP_GUARANTEED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    
    /**
     * Main-looper handler that runRunnablesAfterWebServerStart uses to move queue drains onto the
     * main thread when called from another thread.
     */
    protected static Handler gHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Last known position in milliseconds. It is updated from playing info and in relayOnPause,
     * and it is used as the start position when reloading.
     */
    protected int mCurrentPlayingPosition = 0;
    /**
     * It starts true, a fresh load sets it back to true, and play() sets it to false. The second
     * load pass starts playback only while it is false.
     */
    private boolean mPaused = true;
    private SSMoviePlayer mPlayer = new SSMoviePlayer();
    /**
     * Pending commands in FIFO order. Access happens under this helper's monitor, and the list is
     * emptied only while the server is running and started.
     */
    private LinkedList<Runnable> mQueueRunnablesAfterWebServerStart = new LinkedList<Runnable>(); 
    /**
     * URL last passed to prepare. A matching URL on a prepared player skips preparing again;
     * relayOnPause clears it so the next resume always prepares.
     */
    private String mLastMovieUrl = "";
    private SSMoviePlayerHelperListener mListener = null;
    protected Context mContext = null;
    
    private PlayItem mCurrentPlayItem = null;
    
    public static interface SSMoviePlayerHelperListener {
        //Prepare 가 완료 되었을때 호출.
        public void onPrepareComplete(final SSMoviePlayerHelper sSMoviePlayerHelper, final PlayItem playItem, final PlayerInfo playerInfo, boolean atStart);
        //재생 정보가 전달될 때 호출된다.
        public void onPlayingInfo(final SSMoviePlayerHelper sSMoviePlayerHelper, final PlayItem playItem, final PlayerInfo playerInfo);
        //재생이 끝까지 재생되었을때 호출된다.
        public void onPlayingComplete(final SSMoviePlayerHelper sSMoviePlayerHelper, final PlayItem playItem, final PlayerInfo playerInfo);
        //재생 중 알 수 없는 에러가 생겼을때 호출 된다. 
        public void onPlayingError(final SSMoviePlayerHelper sSMoviePlayerHelper, final PlayItem playItem, final PlayerInfo playerInfo, int what, int extra);        
        //loadMovie 메소드를 호출해서 로딩&재생을 한 동영상이 변경 될시 해당 동영상의 화면 크기를 전달 한다.
        public void onVideoSizeInfo(final SSMoviePlayerHelper sSMoviePlayerHelper, final PlayItem playItem, int width, int height);
        //loadMovie 메소드를 호출해서 로딩& 재생 될때 PlayItem에서 imagePath 프로퍼티가 null이 아닌 경우 image값이 전달 된다. 
        //이미지값은 byte[]로만 전달 된다. 이미지를 표시 하고 싶다면 Bitmap을 생성해서 표시 해야 한다.
        public void onScreenShotReceived(final SSMoviePlayerHelper sSMoviePlayerHelper, final PlayItem playItem, byte[] screenShot);
    }
    
    /**
     * Movie path plus optional image path. Each path is either an http/https URL or a path that is
     * appended to the local web server's base URL.
     */
    public static class PlayItem {
        public final static String ENTITY_MOVIE_NAME_BODLEBOOK = "song.mp4";
        public final static String ENTITY_IMAGE_NAME_BODLEBOOK = "s.jpg";

        public final static String ENTITY_MOVIE_NAME_ANIMATION = "movie.mp4";
        
        public final String fullPath;
        public final String imagePath;

        /**
         * Set from the value prepare returns, and compared with PlayerInfo.playHashId to tell
         * which item a player callback belongs to. It stays 0 until the item is prepared.
         */
        int playHashId = 0;
        /**
         *<p>HTTP URL 또는 WebServer에 배달 가능한 파일 경로를 넘기면 되나, File Path만으로 배달이 어려울 경우 createFromXXXX를 사용한다.<p>
         **/
        public PlayItem(String fullPath) {
            this.fullPath = fullPath;
            this.imagePath = null;
        }

        /**
         *<p>HTTP URL 또는 WebServer에 배달 가능한 파일 경로를 넘기면 되나, File Path만으로 배달이 어려울 경우 createFromXXXX를 사용한다.<p>
         **/
        public PlayItem(String fullPath, String imagePath) {
            this.fullPath = fullPath;
            this.imagePath = imagePath;
        }
        
        /**
         *<p>기본적인 WebServer를 통한 배달 NPK동영상을 만들어 낸다.<p>
         **/
        public static PlayItem createFromNPKPath(File npkFile, String movPath, String imagePath, int npkVersion, int serverKey, int ggoUserId, int lang) {
            // The movie path and the image path are both converted with the same NPK parameters.
            return new PlayItem(SSMoviePlayerLocalWebServer.convertToNPKPath(npkFile.getAbsolutePath(), movPath, npkVersion, serverKey, ggoUserId, lang),
                    SSMoviePlayerLocalWebServer.convertToNPKPath(npkFile.getAbsolutePath(), imagePath, npkVersion, serverKey, ggoUserId, lang));
        }
        
        /**
         *<p>기본적인 WebServer를 통한 배달 NPK동영상을 만들어 낸다.</p>
         **/
        public static PlayItem createFromNPKPath(File npkFile, String movPath, String imagePath) {
            return new PlayItem(SSMoviePlayerLocalWebServer.convertToNPKPath(npkFile.getAbsolutePath(), movPath),
                    SSMoviePlayerLocalWebServer.convertToNPKPath(npkFile.getAbsolutePath(), imagePath));
        }

        /**
         *<p>일반적인 URL을 통한 http 배달 NPK동영상을 만들어 낸다.<p>
         **/
        public static PlayItem createFromUrl(String url) {
            return new PlayItem(url);
        }

        /**
         *<p>assets/ 폴더내의 배치된 파일이름을 넘기면 된다.<p>
         *<p>ex > assets/sssubdir/testfile.mp4 파일을 재생하고 싶다면 <p>
         *<pre>
         *createFromAssetPath("sssubdir/testfile.mp4");
         *<pre>
         **/
        public static PlayItem createFromAssetPath(String assetPath) {
            return new PlayItem(SSMoviePlayerLocalWebServer.convertToAssetPath(assetPath));
        }

        /**
         *<p>File클래스 객채로 파일을 지정한다.<p> 
         **/
        public static PlayItem createFromFile(File file) {
            return new PlayItem(SSMoviePlayerLocalWebServer.convertToFilePath(file.getAbsolutePath()));
        }

        /**
         *<p>res/raw 폴더내 파일 리소스를 넘기면 되다.<p>
         **/
        public static PlayItem createFromResource(int resId) {
            return new PlayItem(SSMoviePlayerLocalWebServer.convertToResourcePath(resId));
        }

        /**
         *<p>다음의 메소드는 외부에서 사용할 일이 없다.<p>
         **/
        public PlayItem(JSONObject jsonData) {
            // optString returns "" for a missing key. An item saved with a null imagePath is
            // therefore restored with "", which _loadMovie still treats as having no image through
            // TextUtils.isEmpty.
            fullPath = jsonData.optString("fullPath");
            imagePath = jsonData.optString("imagePath");
        }
        /**
         *<p>다음의 메소드는 외부에서 사용할 일이 없다.<p>
         **/
        public void serialize(JSONObject jsonData) throws JSONException {
            jsonData.put("fullPath", fullPath);     
            jsonData.put("imagePath", imagePath);     
        }
    }
    
    /**
     * Registers this helper as the player's listener, keeps the application context rather than
     * the caller's context, and starts the server if it is not already running.
     */
    public SSMoviePlayerHelper(Context context) {
        mPlayer.setOnSSMoviePlayerListener(this);
        
        mContext = context.getApplicationContext();
        runWebServer();
    }
    
    /**
     * 다음의 생성자는 Activity나 Fragment의 onCreate 시에만 사용한다.
     * onCreate의 Bundle값이 not null일때만 다음의 생성자를 사용하면 되고, onCreate시 Bundle값이 null일때는 기본 생성자를 사용한다. 
     */
    public SSMoviePlayerHelper(Context context, Bundle savedInstanceState) {
        this(context);
        // Runs after full construction, so a subclass override of deserialize takes part here.
        deserialize(savedInstanceState);
    }

    /**
     * 한개의 SSMoviePlayerHelper에 리스너를 여러개 둘수 없다.
     */
    public synchronized void setListener(SSMoviePlayerHelperListener listener) {
        // Replaces any earlier listener; passing null stops all forwarding.
        mListener = listener;
    }
    
    public synchronized void setSurfaceView(SurfaceView surfaceView) {
        mPlayer.setSurfaceView(surfaceView);
    }

    public synchronized void play() {
        // mPlayer is nulled by release, so queued play, pause and seek runnables check it and do
        // nothing after release.
        runAfterWebServerStart(new Runnable() {
            @Override
            public void run() {
                mPaused = false;
                if(mPlayer != null)
                    mPlayer.play();
            }
        });
    }

    public synchronized void pause() {
        runAfterWebServerStart(new Runnable() {
            @Override
            public void run() {
                if(mPlayer != null)
                    mPlayer.pause();
            }
        });
    }
    
    public synchronized void seekTo(final int ms) {
        runAfterWebServerStart(new Runnable() {
            @Override
            public void run() {
                if(mPlayer != null)
                    mPlayer.seekTo(ms);         
            }
        });
        
    }

    public synchronized PlayItem getCurrentPlayItem() {
        return mCurrentPlayItem;
    }
    
    /**
     * A startPos of 0 selects the full first pass. For example, loadMovie(item, 0) becomes
     * _loadMovie(true, 0), which resets the player and fetches the image, while loadMovie(item,
     * 5000) becomes _loadMovie(false, 5000), which prepares and seeks to 5000 ms.
     */
    public synchronized void loadMovie(final PlayItem playItem, final int startPos) {
        mCurrentPlayItem = playItem;
        _loadMovie(startPos == 0, startPos);
    }

    private void _loadMovie(final boolean fromFirst, final int startPos) {
        Log.i(TAG, "loadMovie - " + fromFirst);
        
        // The item is captured now, and the download callback compares it with mCurrentPlayItem to
        // detect that another item was loaded in the meantime.
        final PlayItem item = mCurrentPlayItem;
        if(item == null)
            return;
        
        runAfterWebServerStart(new Runnable() {
            @Override
            public void run() {
                if(fromFirst) {
                    mPlayer.pause();
                    mPlayer.reset();
                    // After this reset, the second pass starts playback only if a play() runnable
                    // has cleared mPaused by then.
                    mCurrentPlayingPosition = 0;
                    mPaused = true;
                    
                    // The image is fetched before the movie is prepared; the second pass starts
                    // from the download callback.
                    if(!TextUtils.isEmpty(item.imagePath)) {
                        String imgUrl = SSMoviePlayerLocalWebServer.inst().getBaseUrl() + item.imagePath;
                        final LiteFileDownloadManager downloadManager = new LiteFileDownloadManager(imgUrl);
                        downloadManager.setOnDownloadCompleteListener(new OnDownloadCompleteListener(){
                            @Override
                            public void onComplete(int httpStatus, Boolean success, Boolean errors) {
                                Log.i(TAG, "image load onComplete " + httpStatus + " " + success + " " + errors);
                                // A stale download for a replaced item is dropped, and it does not
                                // go on to prepare.
                                if(item != mCurrentPlayItem) {
                                    Log.d(TAG, "index != mCurrentPlayListItemIndex");
                                    return;
                                }
                                
                                // The screenshot is delivered only on success with HTTP 200.
                                // Preparation continues below either way.
                                if(success && httpStatus == 200 && mListener != null) {
                                    mListener.onScreenShotReceived(SSMoviePlayerHelper.this, item, downloadManager.getHttpByte());
                                }

                                _loadMovie(false, 0);
                            }
                        });
                        downloadManager.execute(gThreadExecutor);
                        
                    } else {        
                        _loadMovie(false, 0);
                    }
                } else {
                    mCurrentPlayingPosition = startPos;
                    String httpUrl = SSMoviePlayerLocalWebServer.inst().getBaseUrl() + item.fullPath; 
                    if(item.fullPath == null || (!item.fullPath.startsWith("http://") && !item.fullPath.startsWith("https://"))) {                    
                    } else {
                        httpUrl = item.fullPath;
                    }                    
                    // The same URL on an already prepared player is reused as is.
                    // mCurrentPlayingPosition is still updated, but no seek is issued.
                    if(!mLastMovieUrl.equals(httpUrl) || !mPlayer.isPrepared()) {
                        Log.i(TAG, "Prepare!!!");
                        mLastMovieUrl = httpUrl;
                        // The returned id lets the callbacks below ignore events from earlier
                        // preparations.
                        item.playHashId = mPlayer.prepare(httpUrl);
                        mPlayer.seekTo(mCurrentPlayingPosition);
                    } 
                    
                    // This goes back through play(), which queues the start behind the current
                    // drain.
                    if(!mPaused)
                        play();
                }
            }
        });
        
    }
    
    /**
     * Appends the runnable, then tries to drain the whole queue. If the server is not yet running
     * and started, the queue stays as it is until onLocalWebServerStart calls this method with
     * null, which only triggers a drain.
     */
    protected synchronized void runAfterWebServerStart(Runnable runnable) {
        if(runnable != null)
            mQueueRunnablesAfterWebServerStart.addLast(runnable);

        Runnable localRunnable = new Runnable() {
            @Override
            public void run() {
                if(!SSMoviePlayerLocalWebServer.inst().isRunningWebServer() || !SSMoviePlayerLocalWebServer.inst().isStarted())
                    return;
                
                // Runnables run here may queue more work, such as the second pass of _loadMovie.
                // The loop picks that work up before returning because it repeats until the queue
                // is empty.
                synchronized (SSMoviePlayerHelper.this) {
                    while(!mQueueRunnablesAfterWebServerStart.isEmpty()) {
                        mQueueRunnablesAfterWebServerStart.pop().run();
                    }
                }
            }
        };
        // Draining inline on the main thread and posting from other threads means queued commands
        // only ever run on the main looper.
        if(Looper.getMainLooper().equals(Looper.myLooper())) {
            localRunnable.run();
        } else {
            gHandler.post(localRunnable);
        }
    }
    
    protected synchronized void runWebServer() {
        // Starts the server only when it is not running; its start callback then flushes any
        // queued commands.
        if(!SSMoviePlayerLocalWebServer.inst().isRunningWebServer()) {
            Log.i(TAG, "WebServer start ");
            SSMoviePlayerLocalWebServer.inst().startWebServer(mContext, SSMoviePlayerLocalWebServer.DefaultPort, new OnLocalWebServerStartListener() {
                @Override
                public void onLocalWebServerStart() {
                    runAfterWebServerStart(null);
                }});
        }
    }
    
    /**
     * A saved position of 0 repeats the full first pass. Otherwise the item is prepared at the
     * saved position; for example, pausing at 12000 ms leads here to _loadMovie(false, 12000),
     * which seeks to 12000 and resumes if it was playing.
     */
    public synchronized void relayOnResume() {
        runWebServer();
        runAfterWebServerStart(new Runnable(){
            @Override
            public void run() {
                _loadMovie(mCurrentPlayingPosition == 0, mCurrentPlayingPosition);
            }            
        });
    }
    
    public synchronized void relayOnPause() {
        
        // When no info is available, the previous position and pause flag are kept.
        PlayerInfo info = mPlayer.getPlayerInfo();        
        if(info != null) {
            mCurrentPlayingPosition = info.curreentPositionMills;
            mPaused = !info.isPlaying;
        }
        mPlayer.pause();
        mPlayer.reset();
        // Cleared so the next _loadMovie prepares again even for the same URL, since the player
        // has just been reset.
        mLastMovieUrl = "";
        SSMoviePlayerLocalWebServer.inst().stopWebServer();
    }
    
    /**
     * Tears down the player and the server, detaches the listener and surface, then drops mPlayer.
     */
    public void release() {
        mPlayer.pause();
        mPlayer.reset();
        SSMoviePlayerLocalWebServer.inst().stopWebServer();

        setListener(null);
        setSurfaceView(null);
        mPlayer = null;
    }
    
    protected synchronized void relayOnSaveInstanceState(Bundle outState) {
        serialize(outState);
    }
    
    protected void serialize(Bundle savedInstanceState) {
        savedInstanceState.putInt(BUNDLEKEY_CURRENT_PLAYING_POSITION, mCurrentPlayingPosition);
        savedInstanceState.putBoolean(BUNDLEKEY_PAUSED, mPaused);
    }
    
    /**
     * A positive saved position forces mPaused to false, so restoring in the middle of a movie
     * resumes playing. At position 0 the saved flag is used, falling back to the current value.
     * For example, 3000 ms with paused=true still gives mPaused=false.
     */
    protected void deserialize(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            mCurrentPlayingPosition = savedInstanceState.getInt(BUNDLEKEY_CURRENT_PLAYING_POSITION, 0);
            if(mCurrentPlayingPosition > 0)
                mPaused = false;
            else
                mPaused = savedInstanceState.getBoolean(BUNDLEKEY_PAUSED, mPaused);
        }
    }

    /**
     * atStart is true only at position 0 while paused, which is the state right after a fresh load
     * that has not been played.
     */
    @Override
    public void onPrepareComplete(SSMoviePlayer player, PlayerInfo playerInfo) {
        if(mListener != null && mCurrentPlayItem != null && playerInfo.playHashId == mCurrentPlayItem.playHashId)
            mListener.onPrepareComplete(this, mCurrentPlayItem, playerInfo, 
                    mCurrentPlayingPosition == 0 && mPaused); //loadMovie(Item)의 Start가 pause상태일때.
    }

    @Override
    public void onPlayingComplete(SSMoviePlayer player, PlayerInfo playerInfo) {
        if(mListener != null && mCurrentPlayItem != null && playerInfo.playHashId == mCurrentPlayItem.playHashId)
            mListener.onPlayingComplete(this, mCurrentPlayItem, playerInfo);
    }

    @Override
    public void onPlayingInfo(SSMoviePlayer player, PlayerInfo playerInfo) {
        if(mListener != null && mCurrentPlayItem != null && playerInfo.playHashId == mCurrentPlayItem.playHashId) {
            // The position is recorded only from a prepared player, so info from a player being
            // prepared does not overwrite the start position.
            if(mPlayer.isPrepared()) 
                mCurrentPlayingPosition = playerInfo.curreentPositionMills;
            mListener.onPlayingInfo(this, mCurrentPlayItem, playerInfo);            
        }
    }

    @Override
    public void onErrorMediaPlayer(SSMoviePlayer player, PlayerInfo playerInfo, int what, int extra) {
        if(mListener != null && mCurrentPlayItem != null && playerInfo.playHashId == mCurrentPlayItem.playHashId)
            mListener.onPlayingError(this, mCurrentPlayItem, playerInfo, what, extra);        
    }

    @Override
    public void onVideoSizeChanged(SSMoviePlayer player, PlayerInfo playerInfo, int lastWidth, int lastHeight) {
        if(mListener != null && mCurrentPlayItem != null && playerInfo.playHashId == mCurrentPlayItem.playHashId)
            mListener.onVideoSizeInfo(this, mCurrentPlayItem, lastWidth, lastHeight);        
    }
}
