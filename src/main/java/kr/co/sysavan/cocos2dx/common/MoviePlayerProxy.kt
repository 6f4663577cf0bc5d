/*
 * Bridges Cocos2d-x native code to an ExoPlayer-based video view that sits inside a host layout.
 * Each call from native code is posted onto the activity's lifecycle coroutine scope, so it runs
 * on the main thread; when no activity exists, the call does nothing. startMoviePlayer must run
 * first to build the helper. Only then do loadMovie, loadMovieNPK, play, pause, seek and
 * setViewMode take effect, and endMoviePlayer tears the helper down. Player events and a
 * once-a-second progress poll go back to native code through SharedGLQueue, so the external
 * callbacks run on the GL side rather than the UI thread.
 */
package kr.co.sysavan.cocos2dx.common

import android.net.Uri
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import coroutine.launchScheduleAsync
import kotlinx.coroutines.launch
import kr.co.sysavan.exoplayer_npk.ExoPlayerHelper
import kr.co.sysavan.exoplayer_npk.NpkDataSource
import kr.co.sysavan.exoplayer_npk.PauseCommand
import kr.co.sysavan.exoplayer_npk.PlayCommand
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.ssgamelib.SharedGLQueue
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.Cocos2dxGLSurfaceView
import java.io.File
import java.lang.ref.WeakReference

object MoviePlayerProxy {
//코코스에서 보낸 동영상 뷰들을 이 레이아웃안에 붙임 레이아웃의 Layout파라메터는 MATCH_PARENT사용해야함  , 이 뷰 동영상 pause, 재생에 상관없이 그 자리를 유지한다.
    private var placeHolder: WeakReference<ViewGroup> =WeakReference(null)

    @JvmStatic
    fun setPlaceHolder(layout:ViewGroup?) {
        placeHolder = WeakReference(layout)
    }

    private var exoPlayerHelper:ExoPlayerHelper?=null

    private val logger = SSLogger.getLogger { }

    //동영상 화면 비율 모드
    const val VIEWMODE_SCALE_FIT_XY = 0 //EXO객체 생성후하면 RESIZE_MODE_FILL 이면 됨.
    const val VIEWMODE_SCALE_ORIGINAL = 1
    const val VIEWMODE_SCALE_FIT_WIDTH = 2 //EXO객체 생성후하면 RESIZE_MODE_FIXED_WIDTH 이면 됨.
    const val VIEWMODE_SCALE_FIT_HEIGHT = 3 //EXO객체 생성후하면 RESIZE_MODE_FIXED_HEIGHT 이면 됨.
    const val VIEWMODE_SCALE_FULL_CROP = 4 //EXO객체 생성후하면 RESIZE_MODE_ZOOM 이면 됨.
    const val VIEWMODE_SCALE_FULL_INSIDE = 5  //EXO객체 생성후하면 RESIZE_MODE_FIT 이면 됨.
    const val VIEWMODE_CUSTOM = 0xFFFF

    //코코스에서 마지막으로 요청한 비디오 view mode입력값을 가지고 있음.
    private var viewModeScale = 0


    /**
     * Any previous helper is released and the layout cleared first, so at most one player view
     * ever lives in the place holder. The layout is dereferenced with !!, so setPlaceHolder must
     * have supplied a layout that is still reachable.
     */
    private fun createExoPlayer() {
        exoPlayerHelper?.release()
        exoPlayerHelper=null

        val layout = placeHolder.get()!!

        layout.removeAllViews()

        val context = layout.context
        val playerView = StyledPlayerView(context, null)
        layout.addView(playerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


        exoPlayerHelper = ExoPlayerHelper(Cocos2dxActivity.getActivity()!!, playerView).apply {

            // The first native prepare notice passes true with zero times, signalling only that
            // the helper is ready.
            onHelperReady = { _ ->
                SharedGLQueue.enqueue {
                    nativeNotifyOnPrepareComplete(true, 0,0)
                }
            }

            // The second prepare notice passes false plus the real position and duration in ms,
            // read once the first frame is rendered.
            onFirstFrame = { helper ->
                val player = helper.player
                val cur = player.currentPosition.toInt()
                val duration = player.duration.toInt()
                logger.debug("onRenderedFirstFrameOnce: $cur / $duration")
                SharedGLQueue.enqueue {
                    nativeNotifyOnPrepareComplete(false, cur, duration)
                }
            }

            // The true argument forces a report even when playback just stopped; otherwise
            // notifyPlayingInfo skips non-playing states and native code would never see the
            // pause.
            onPlayingChanged = { helper, isPlaying ->
                logger.debug("onIsPlayingChanged: $isPlaying")
                MoviePlayerProxy.notifyPlayingInfo(true)
            }

            onPlayerError = { helper, error ->
                logger.error("onPlayerError", error)
                SharedGLQueue.enqueue {
                    nativeNotifyOnMoviePlayerError()
                }
            }


            // 정기적으로 전달되는 재생 정보
            scope.launchScheduleAsync(initialDelay = 0, interval = 1000) {
                notifyPlayingInfo()
            }
        }

        // setViewMode calls made before the player existed found a null helper and only saved the
        // mode, so the saved mode is applied here.
        setViewMode(viewModeScale)
    }

    @JvmStatic
    fun setViewMode(mode:Int){ //코코스에서 동영상 viewmode설정시
        viewModeScale  = mode
        exoPlayerHelper?.scope?.launch {
            exoPlayerHelper?.playerView?.apply {
                // Only the low byte picks the mode; for example, 0x0102 masks to 2 and selects
                // RESIZE_MODE_FIXED_WIDTH. Mode 1 and VIEWMODE_CUSTOM (which masks to 255) fall to
                // the else branch, which logs an error and leaves resizeMode unchanged.
                val maskedMode = mode and 0xFF
                when (maskedMode) {
                    VIEWMODE_SCALE_FIT_XY -> resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    VIEWMODE_SCALE_FIT_WIDTH -> resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                    VIEWMODE_SCALE_FIT_HEIGHT-> resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                    VIEWMODE_SCALE_FULL_CROP-> resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    VIEWMODE_SCALE_FULL_INSIDE-> resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    else -> logger.error("Unknown viewmode:$mode", null)
                }
            }
        }
    }

    private fun getMainScope(): LifecycleCoroutineScope? {
        return Cocos2dxActivity.getActivity()?.lifecycleScope
    }

    @JvmStatic
    fun startMoviePlayer() {
        getMainScope()?.launch {
            logger.info("startMoviePlayer", null)
            // The GL surface format is switched to translucent before the video view is built;
            // endMoviePlayer switches it back to opaque.
            Cocos2dxGLSurfaceView.setFormatTranslucent()
            createExoPlayer()
        } // getMainScope()로 가져온 코루틴 변수를 launch로 실행하는 구조

    }

    @JvmStatic
    fun endMoviePlayer() {
        getMainScope()?.launch {
            logger.info("endMoviePlayer", null)
            Cocos2dxGLSurfaceView.setFormatOpaque()
            exoPlayerHelper?.release()
            exoPlayerHelper=null
            placeHolder.get()?.removeAllViews()
        }

    }

    @JvmStatic
    fun loadMovie(path: String) {
        getMainScope()?.launch {
            logger.debug("loadMovie: $path")
            exoPlayerHelper?.apply {
                // Web URLs pass through unchanged; any other path is treated as an APK asset, so
                // "assets/intro.mp4" and "intro.mp4" both resolve to the android_asset URI for
                // intro.mp4.
                val uri = if (path.startsWith("http://") || path.startsWith("https://")) {
                    path.toUri()
                } else {
                    val fileName = path
                        .let {
                            if (it.startsWith("assets/")) it.substringAfter("assets/")
                            else it
                        }
                    "file:///android_asset/$fileName".toUri()
                }

                load(uri)
            }
        }
    }



    //동영상 플레이시 재생정보Callback, isPlay는 플레이유무, currentTime은 현재 시간ms, duration은 총 동영상 시간 ms
    external fun nativeNotifyOnPlayingInfo(isPlay : Boolean, currentTime:Int, duration:Int)
    external fun nativeNotifyOnPrepareComplete(isCoreLoadingDone : Boolean,currentTime:Int, duration:Int)
    external fun nativeNotifyOnMoviePlayerComplete()
    external fun nativeNotifyOnMoviePlayerError() //어떤 에러가 발생됬을때
    external fun nativeNotifyOnScreenShotReceived(pixels : ByteArray?)

    @JvmStatic
    fun loadMovieNPK(npkPath:String, movieName:String, imgName:String)  {
        getMainScope()?.launch {
            exoPlayerHelper?.apply {
                val file = File(npkPath)
                NpkDataSource.LOG
                // The npk scheme carries the archive's absolute path, plus the movie name as the
                // entity query parameter, for the NPK data source to resolve.
                val uri = Uri.Builder()
                    .scheme("npk")
                    .path(file.absolutePath)
                    .appendQueryParameter("entity", movieName)
                    .build()
                load(uri)
            }
        }
    }

    /**
     * Called each second by the poll, and with last = true on playing changes. Reports go out only
     * while playing unless last is set, and position and duration are truncated to Int
     * milliseconds.
     */
    fun notifyPlayingInfo(last:Boolean = false) {

        exoPlayerHelper?.apply {
            val player = player
            if (last || player.isPlaying) {
                val isPlaying = player.isPlaying
                val cur = player.currentPosition.toInt()
                val duration = player.duration.toInt()
                SharedGLQueue.enqueue {
                    nativeNotifyOnPlayingInfo(isPlaying, cur, duration)
                }
            }
        }
    }

    @JvmStatic
    fun play() {
        getMainScope()?.launch {
            logger.debug("play()")
            exoPlayerHelper?.apply {
                // The command is handed the helper and run inside the helper's own scope rather
                // than the activity scope.
                scope.launch {
                    PlayCommand(this@apply)
                }
            }
        }
    }

    @JvmStatic
    fun pause() {
        getMainScope()?.launch {
            logger.debug("pause()")
            exoPlayerHelper?.apply {
                scope.launch {
                    PauseCommand(this@apply)
                }
            }
        }
    }

    @JvmStatic
    fun seek(position: Int) {
        getMainScope()?.launch {
            exoPlayerHelper?.player?.apply {
                // The position is an offset in ms within the current media item, not across the
                // whole playlist.
                val windowIndex = currentMediaItemIndex
                val windowPosition = position.toLong()
                seekTo(windowIndex, windowPosition)
            }
        }
    }
}
