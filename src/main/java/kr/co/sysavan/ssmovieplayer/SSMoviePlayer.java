/*
 * Wraps an Android MediaPlayer drawn onto a SurfaceView and starts asynchronous preparation only
 * once both a data source and a valid surface exist. prepare() builds a fresh player,
 * setSurfaceView() or surfaceCreated() supplies the surface, and prepareInternal() calls
 * prepareAsync() once per player. Calls to play, pause or seekTo made before preparation finishes
 * are queued and replayed on the main thread when onPrepared fires. Most player callbacks are
 * checked against the current player, so events from a replaced player are dropped. Progress
 * reaches the listener through one shared PlayerInfo, which is refreshed every 500 ms while the
 * timer runs.
 */
package kr.co.sysavan.ssmovieplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SSMoviePlayer implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener {

	private static final String TAG = "SSMoviePlayer";

	/**
	 * onErrorMediaPlayer is raised both for real player errors and for the LG info event in
	 * onInfo. onPlayingInfo is raised by play, pause, seek completion and the progress timer.
	 */
	public static interface OnSSMoviePlayerListener {
		public void onPrepareComplete(SSMoviePlayer player, PlayerInfo playerInfo);

		public void onPlayingInfo(SSMoviePlayer player, PlayerInfo playerInfo);

		public void onPlayingComplete(SSMoviePlayer player, PlayerInfo playerInfo);

		public void onErrorMediaPlayer(SSMoviePlayer player, PlayerInfo playerInfo, int what, int extra);
		
		public void onVideoSizeChanged(SSMoviePlayer player, PlayerInfo playerInfo, int width, int height);

	}

	/**
	 * One mutable instance per player, created in createMediaPlayer and passed to every listener
	 * call. Listeners see later updates to the same object, so they should copy values they need
	 * to keep.
	 */
	public static class PlayerInfo {
		/**
		 * Holds the MediaPlayer's hashCode, the same value prepare() returns as the player id.
		 */
		public int playHashId = 0;
		public int curreentPositionMills = 0;
		public int totalDurationMills = 0;
		public boolean isPlaying = false;
	}
	
	/**
	 * Static main-looper handler created by the first constructor and shared by all instances.
	 * Every deferred action and most listener calls are posted here, so they run on the main
	 * thread.
	 */
	private static Handler gHandler = null;

	private volatile MediaPlayer mMediaPlayer = null;
	private SurfaceView mSurfaceView = null;
	private PlayerInfo mPlayerInfo;
	private volatile boolean mIsSurfaceCreated = false;
	/**
	 * Guards prepareAsync() so it is called once per player. removeMediaPlayer resets it to false.
	 */
	private volatile boolean mIsCalledPrepare = false;
	private volatile boolean mIsPrepareComplete = false;
	/**
	 * Set by the rendering-start info event and read by the stuck-playback check in play().
	 */
	private volatile boolean mIsReceivedRenderStartInfo = false;

	/**
	 * Actions requested before preparation finished. The list is cleared when the player is
	 * removed, so queued actions never run against a newer player.
	 */
	private ArrayList<Runnable> mRunListOnPrepareComplete = new ArrayList<Runnable>();

	private OnSSMoviePlayerListener mOnSSMoviePlayerListener = null;
	/**
	 * A cancelled Timer cannot be scheduled again, so play() always creates a new one and pause or
	 * removal sets this field to null.
	 */
	private Timer mTimer = new Timer();

	public SSMoviePlayer() {
		if (gHandler == null) {
			gHandler = new Handler(Looper.getMainLooper());
		}
	}

	/**
	 * Releases the player if the object is collected without reset() being called.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		removeMediaPlayer();
	}

	/**
	 * Detaches from the previous view before attaching the new one. It reads the surface's current
	 * validity directly, so a view whose surface already exists can start preparation at once.
	 */
	public void setSurfaceView(SurfaceView mySurfaceView) {
		if (mSurfaceView != null) {
			mSurfaceView.getHolder().removeCallback(this);
			mSurfaceView = null;
		}

		mSurfaceView = mySurfaceView;
		if (mSurfaceView != null) {
			SurfaceHolder surfaceHolder = mSurfaceView.getHolder();

			surfaceHolder.addCallback(this);

			// Before API 11 the holder must be set to push buffers to show video; later versions
			// do this automatically.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}

			Surface surface = surfaceHolder.getSurface();
			mIsSurfaceCreated = (surface != null && surface.isValid());
			prepareInternal();
		}
	}

	public void setOnSSMoviePlayerListener(OnSSMoviePlayerListener listener) {
		mOnSSMoviePlayerListener = listener;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public PlayerInfo getPlayerInfo() {
		return mPlayerInfo;
	}

	public void reset() {
		removeMediaPlayer();
	}

	/**
	 * Before preparation the call is queued as a runnable that calls seekTo again. When onPrepared
	 * replays it, the flag is already true, so the seek runs. For example, seekTo(5000) followed
	 * by play() runs in that order after preparation.
	 */
	public void seekTo(final int posMills) {
		if (mIsPrepareComplete) {
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.seekTo(posMills);
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		} else {
			mRunListOnPrepareComplete.add(new Runnable() {
				@Override
				public void run() {
					seekTo(posMills);
				}
			});
		}
	}

	/**
	 * The progress timer is stopped only if the player was actually playing. The listener is
	 * notified in every prepared case, so it always gets the current state.
	 */
	public void pause() {
		if (mIsPrepareComplete) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					try {
						mMediaPlayer.pause();
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}

					if (mTimer != null) {
						mTimer.cancel();
					}
					mTimer = null;

				}
			}
			notifyPlayingInfo();
		} else {
			mRunListOnPrepareComplete.add(new Runnable() {
				@Override
				public void run() {
					pause();
				}
			});
		}
	}

	/**
	 * After starting playback, any old timer is replaced. The new one fires first after 500 ms and
	 * then every 500 ms, and it posts each tick to the main thread before reading the player.
	 */
	public void play() {
		if (mIsPrepareComplete) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying() == false) {
					try {
						mMediaPlayer.start();
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}

				}
			}
			notifyPlayingInfo();

			if (mTimer != null) {
				mTimer.cancel();
			}

			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					gHandler.post(new Runnable() {
						@Override
						public void run() {
							notifyPlayingInfo();
						}
					});
				}
			}, 500, 500);

			// Some devices never start rendering; skip the movie if it is stuck at the beginning
			final MediaPlayer mediaPlayer = mMediaPlayer;
			// After 4000 ms the check acts only if the same player is still current, is playing,
			// is below 700 ms and has reported no rendering start. In that case it pauses and
			// reports completion. For example, a position of 300 ms at the 4 s mark with no render
			// event ends the movie.
			gHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer == mMediaPlayer
							&& mediaPlayer.isPlaying()
							&& mediaPlayer.getCurrentPosition() < 700
							&& mIsReceivedRenderStartInfo == false) {
						Log.e(TAG, "MediaPlayer Bug!!! Skip Movie");
						try {
							pause();
							onCompletion(mediaPlayer);
						} catch (Exception e) {
							Log.e(TAG, "", e);
						}
					}
				}
			}, 4000);
		} else {
			mRunListOnPrepareComplete.add(new Runnable() {
				@Override
				public void run() {
					play();
				}
			});
		}
	}

	public boolean isPrepared() {
		return mIsPrepareComplete;
	}

	/**
	 * Only the isPlaying read is guarded, so an exception from getCurrentPosition or getDuration
	 * propagates to the caller.
	 */
	private void refreshPlayerInfo() {
		if (mPlayerInfo != null && mMediaPlayer != null) {
			mPlayerInfo.curreentPositionMills = mMediaPlayer
					.getCurrentPosition();
			mPlayerInfo.totalDurationMills = mMediaPlayer.getDuration();
			try {
				mPlayerInfo.isPlaying = mMediaPlayer.isPlaying();
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	private void notifyPlayingInfo() {
		refreshPlayerInfo();

		if (mOnSSMoviePlayerListener != null) {
			if (mPlayerInfo != null) {
				mOnSSMoviePlayerListener.onPlayingInfo(this, mPlayerInfo);
			}
		}
	}

	/**
	 * The volume is set to zero before stopping. All flags and the queue are reset, so the next
	 * player goes through surface checks and preparation from scratch.
	 */
	private void removeMediaPlayer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;

		if (mMediaPlayer != null) {
			Log.i(TAG, String.format(Locale.US, "removeMediaPlayer() hash: %d",
					mMediaPlayer.hashCode()));

			mMediaPlayer.setVolume(0, 0);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer.setOnBufferingUpdateListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.setOnErrorListener(null);
			mMediaPlayer.setOnInfoListener(null);
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnSeekCompleteListener(null);
			mMediaPlayer.setOnVideoSizeChangedListener(null);
			mMediaPlayer = null;
		}

		mPlayerInfo = null;
		mRunListOnPrepareComplete.clear();

		mIsCalledPrepare = false;
		mIsPrepareComplete = false;
		mIsReceivedRenderStartInfo = false;
	}

	/**
	 * Always tears down any previous player first, so at most one MediaPlayer is owned at a time.
	 * Its hashCode becomes the id returned to callers.
	 */
	private int createMediaPlayer() {
		removeMediaPlayer();

		mMediaPlayer = new MediaPlayer();
		mPlayerInfo = new PlayerInfo();
		mPlayerInfo.playHashId = mMediaPlayer.hashCode();
		Log.i(TAG,
				String.format(Locale.US, "createMediaPlayer hash : %d",
						mMediaPlayer.hashCode()));

		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);

		return mPlayerInfo.playHashId;
	}

	private void prepareInternal() {
		// Runs only when both a data source and a live surface exist, so it is called from
		// prepare(), setSurfaceView() and surfaceCreated(), and whichever comes last starts preparation.
		// mIsCalledPrepare keeps prepareAsync() to once per player; later calls only attach the
		// new surface.
		if (mMediaPlayer != null && mIsSurfaceCreated) {
			mMediaPlayer.setDisplay(mSurfaceView.getHolder());
			if (mIsCalledPrepare == false) {
				mIsCalledPrepare = true;
				mMediaPlayer.prepareAsync();
			}
		}
	}

	/**
	 * Returns the player id, or 0 if the resource could not be opened or set. On failure the newly
	 * created player is still current but is never prepared.
	 */
	public int prepare(Context context, int resourceId) {
		int playerId = 0;
		playerId = createMediaPlayer();
		try {
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(
					resourceId);

			try {
				mMediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}

			prepareInternal();

		} catch (Exception e) {
			e.printStackTrace();
			playerId = 0;
		}
		return playerId;
	}

	/**
	 * The descriptor is not closed here, so the caller keeps ownership of it.
	 */
	public int prepare(AssetFileDescriptor afd) {
		int playerId = 0;
		playerId = createMediaPlayer();
		try {
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			
			prepareInternal();

		} catch (Exception e) {
			e.printStackTrace();
			playerId = 0;
		}
		return playerId;
	}

	public int prepare(String dataSourcePath) {
		int playerId = 0;
		playerId = createMediaPlayer();
		try {
			mMediaPlayer.setDataSource(dataSourcePath);
			prepareInternal();

		} catch (Exception e) {
			e.printStackTrace();
			playerId = 0;
		}
		return playerId;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated()");

		Surface surface = holder.getSurface();
		if (surface == null) {
			Log.e(TAG, "surfaceCreated() - holder.getSurface() returned null.");
			return;
		}

		// Before API 14 isValid() cannot be trusted inside this callback, so the surface is
		// accepted without that check.
		boolean cannotDetectInvalidSurfaceBeforeCreate = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH);
		boolean invalidSurface = (surface.isValid() == false);

		Log.i(TAG, "surfaceCreated() - invalidSurface = " + invalidSurface);
		if (invalidSurface == false || cannotDetectInvalidSurfaceBeforeCreate) {
			mIsSurfaceCreated = true;
			// Preparation is posted instead of run inline, so it happens after this callback
			// returns.
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					prepareInternal();
				}
			});
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG,
				String.format(Locale.US, "surfaceChanged(%d,%d,%d)", format,
						width, height));
	}

	/**
	 * Only clears the flag and does not detach the display. The next surfaceCreated call
	 * reattaches the new holder through prepareInternal.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestoryed()");
		mIsSurfaceCreated = false;
	}

	/**
	 * The identity check is repeated inside the posted runnable, because the player may be
	 * replaced between posting and running.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(TAG, String.format("onPrepared()"));
		final MediaPlayer mediaPlayer = mp;
		if (mp == mMediaPlayer) {
			gHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer == mMediaPlayer) {
						mIsPrepareComplete = true;

						refreshPlayerInfo();
						if (mOnSSMoviePlayerListener != null
								&& mPlayerInfo != null) {
							mOnSSMoviePlayerListener.onPrepareComplete(
									SSMoviePlayer.this, mPlayerInfo);
						}

						// Works on a copy and clears the list first, so the loop is not affected
						// if a replayed action changes the list.
						ArrayList<Runnable> runList = new ArrayList<Runnable>(
								mRunListOnPrepareComplete);
						mRunListOnPrepareComplete.clear();

						for (Runnable run : runList) {
							run.run();
						}
					}
				}
			});
		}
	}

	/**
	 * Besides the player's own callback, this is also called directly by the stuck-playback check
	 * in play().
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG,
				String.format(Locale.US, "onCompletion() hash: %d",
						mp.hashCode()));
		if (mp == mMediaPlayer) {
			refreshPlayerInfo();
			if (mOnSSMoviePlayerListener != null) {
				mOnSSMoviePlayerListener.onPlayingComplete(this, mPlayerInfo);
			}
		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, String.format(Locale.US, "onVideoSizeChanged(%d,%d)", width, height));
		if (mp == mMediaPlayer) {
			if (mOnSSMoviePlayerListener != null) {
				mOnSSMoviePlayerListener.onVideoSizeChanged(this, mPlayerInfo, width, height);
			}
		}
	}

	/**
	 * An error with what equal to -38 is swallowed without notifying the listener. Returning true
	 * marks every error as handled, so the player does not go on to call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, String.format(Locale.US, "onError(%d,%d)", what, extra));

		final MediaPlayer mediaPlayer = mp;
		final int what_ = what;
		final int extra_ = extra;
		if (mp == mMediaPlayer) {
			if (what_ == -38) {
				return true;
			}

			if (mOnSSMoviePlayerListener != null) {
				gHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer == mMediaPlayer) {
							mOnSSMoviePlayerListener.onErrorMediaPlayer(
									SSMoviePlayer.this, mPlayerInfo, what_,
									extra_);
						}
					}
				});
			}
		}
		return true;
	}

	/**
	 * Unlike the other callbacks, this one does not compare mp with the current player. It always
	 * notifies with the current player's info.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i(TAG,
				"onSeekComplete " + mp.hashCode() + " "
						+ mp.getCurrentPosition());
		gHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyPlayingInfo();
			}
		});
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, String.format(Locale.US, "onInfo(%d,%d)", what, extra));
		// On devices whose model name starts with LG, info what 1 with extra 9210 is treated as a
		// failure. Playback is paused and the listener's error callback receives those two values.
		if ((Build.MODEL.startsWith("LG"))) {
			if (what == 1
					&& extra == 9210) {
				gHandler.post(new Runnable() {
					@Override
					public void run() {
						pause();
						if (mOnSSMoviePlayerListener != null) {
							mOnSSMoviePlayerListener.onErrorMediaPlayer(
									SSMoviePlayer.this, mPlayerInfo,
									1, 9210);
						}
					}
				});
			}
		}
		if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
				&& mp == mMediaPlayer) {
			mIsReceivedRenderStartInfo = true;
		}
		// Returning false leaves the info event to any other default handling.
		return false;
	}
}
