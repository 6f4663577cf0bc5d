/*
 * Adds an ordered playlist and view wiring to the base helper and registers itself as that
 * helper's listener. play, next, prev and loadMovie pick an entry by index and pass it to the base
 * loadMovie. Screenshot callbacks show a first-frame bitmap in an ImageView until playback moves
 * past 0 ms, and size callbacks resize the video view. The playlist is saved to a Bundle as one
 * JSON string per item together with the index, and it is restored during construction.
 */
package kr.co.sysavan.ssmovieplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.ssmovieplayer.SSMoviePlayer.PlayerInfo;

import org.json.JSONObject;

/**
 * SSMoviePlayerHelper에 Playlist 지원과 SSMoviePlayerVideoView 연동을 더한 클래스 이다.
 * 리스너로는 자기 자신이 설정된다.
 * 
 * Activity에서는 onSaveInstanceState, onResume, onPause 시 각각 relayOnSaveInstanceState, relayOnResume, relayOnPause를 호출하고,
 * 더이상 사용하지 않을때는 release를 호출한다.
 */ 
public class SSSimpleMoviePlayerHelper extends SSMoviePlayerHelper
                                       implements SSMoviePlayerHelper.SSMoviePlayerHelperListener {
    final static String TAG = "sssimplemovieplayerhelper";
    final static String BUNDLEKEY_CURRENT_PLAYLISTITEM_INDEX = "bundlekey_current_playlistitem_index";
    final static String BUNDLEKEY_PLAYLIST = "ssmovieplayerhelperfornpk_playlist";
    
    /**
     * Membership in loadMovie is checked by reference, so an equal but different PlayItem object
     * does not count.
     */
    private ArrayList<PlayItem> mPlayList = new ArrayList<PlayItem>();
    private int mCurrentPlayListItemIndex = 0;
    private ImageView mImageView = null;
    /**
     * Decoded from screenshot bytes; this helper recycles it whenever it is replaced or cleared.
     */
    private Bitmap mFirstFrameBitmap = null; 
    private SSMoviePlayerVideoView mMoviePlayerVideoView = null;
    
    public SSSimpleMoviePlayerHelper(Context context) {
        super(context);
        // If the listener is replaced through setListener, the playlist's view callbacks stop.
        setListener(this);
    }
    
    /**
     * 다음의 생성자는 Activity나 Fragment의 onCreate 시에만 사용한다.
     * onCreate의 Bundle값이 not null일때만 다음의 생성자를 사용하면 되고, onCreate시 Bundle값이 null일때는 기본 생성자를 사용한다. 
     */
    public SSSimpleMoviePlayerHelper(Context context, Bundle savedInstanceState) {
        this(context);
        // This override runs after the field initializers, so the playlist it restores is not
        // overwritten.
        deserialize(savedInstanceState);
    }

    public synchronized void addToPlayList(PlayItem playItem) {
        mPlayList.add(playItem);
    }
    
    public synchronized void addToPlayList(List<PlayItem> playList) {
        mPlayList.addAll(playList);
    }

    public synchronized void clearPlayList() {
        mPlayList.clear();
        // Only the list and the index are reset; the item already loaded in the base helper stays
        // current.
        mCurrentPlayListItemIndex = 0;
    }
    
    @Deprecated
    public synchronized void setUseHalib(boolean useHalib) {
    }
    
    public synchronized int getCurrentPlayListItemIndex() {
        return mCurrentPlayListItemIndex;
    }
    
    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }
    
    public void setSSMoviePlayerVideoView(SSMoviePlayerVideoView videoView) {
        mMoviePlayerVideoView = videoView;
        // Passing null only forgets the view; the surface and image view set earlier stay
        // attached.
        if(mMoviePlayerVideoView != null) {
            setSurfaceView(mMoviePlayerVideoView.getSurfaceView());
            setImageView(mMoviePlayerVideoView.getImageView());
        }
    }
    
    public SSMoviePlayerVideoView getSSMoviePlayerVideoView() {
        return mMoviePlayerVideoView;
    }
    
    @Override
    public synchronized void play() {
        // The first play() with nothing loaded loads the entry at the current index from 0. With
        // an empty list it just forwards to the base play().
        if(getCurrentPlayItem() == null && mCurrentPlayListItemIndex < mPlayList.size())
            super.loadMovie(mPlayList.get(mCurrentPlayListItemIndex), 0);
        super.play();
    }
    
    public synchronized boolean next() {
        // For example, with 3 items and the index at 2, 2 + 1 >= 3, so it returns false and the
        // index is unchanged. Otherwise the index moves first and the new entry loads from 0.
        if(mCurrentPlayListItemIndex + 1 >= mPlayList.size()) {
            return false;
        }        
        super.loadMovie(mPlayList.get(++mCurrentPlayListItemIndex), 0);
        return true;
    }
    
    public synchronized boolean prev() {
        if(mCurrentPlayListItemIndex <= 0 || mPlayList.size() <= 0) {
            return false;
        }        
        super.loadMovie(mPlayList.get(--mCurrentPlayListItemIndex), 0);
        return true;
    }
    
    public void setFirstFrameImage(byte[] imageBytes) {        
        // The view is cleared before recycling so it never draws a recycled bitmap. With null
        // bytes the method only clears.
        if(mImageView != null)
            mImageView.setImageBitmap(null);  
        if(mFirstFrameBitmap != null) {
            if(!mFirstFrameBitmap.isRecycled()) 
                mFirstFrameBitmap.recycle();
          
          mFirstFrameBitmap = null;
        }
        if(mImageView != null && imageBytes != null) {
          try {
              // decodeByteArray returns null for undecodable bytes, which leaves the view empty.
              // Throwable is caught so decode errors, out-of-memory included, are only logged.
              mFirstFrameBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
              mImageView.setImageBitmap(mFirstFrameBitmap);
          } catch (Throwable e) {
              Log.e(TAG, "", e);
          }
        }        
    }
    
    @Override
    public void release() {
        super.release();
        
        setSurfaceView(null);
        setImageView(null);
        setSSMoviePlayerVideoView(null);
        // The image view is already detached at this point, so this only recycles the bitmap.
        setFirstFrameImage(null);
    }
    
    @Override
    protected void serialize(Bundle savedInstanceState) {
        super.serialize(savedInstanceState);
        
        ArrayList<String> playItemArrayList = new ArrayList<String>();
        // Items that fail to serialize are logged and left out, so the saved list can be shorter
        // than the live one.
        for(PlayItem playItem: mPlayList) {
            try {
                JSONObject jsonData = new JSONObject();
                playItem.serialize(jsonData);
                playItemArrayList.add(jsonData.toString());
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        
        // The list key is written only for a non-empty playlist, while the index is always
        // written.
        if(playItemArrayList.size() > 0)
            savedInstanceState.putStringArrayList(BUNDLEKEY_PLAYLIST, playItemArrayList);
        savedInstanceState.putInt(BUNDLEKEY_CURRENT_PLAYLISTITEM_INDEX, mCurrentPlayListItemIndex);
    }
    
    @Override
    protected void deserialize(Bundle savedInstanceState) {
        super.deserialize(savedInstanceState);
        // Restoring replaces any existing entries and resets the index before reading the Bundle.
        clearPlayList();
                
        if(savedInstanceState != null) {
            ArrayList<String> items = savedInstanceState.getStringArrayList(BUNDLEKEY_PLAYLIST);
            if(items != null) {
                for(String strJsonData: items) {
                    try {
                        addToPlayList(new PlayItem(new JSONObject(strJsonData)));
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
            
            // If the saved index is inside the restored list, that entry is loaded at the saved
            // position. For example, index 1 at 4000 ms prepares mPlayList.get(1) and seeks to
            // 4000. An index past the end loads nothing, and play() then cannot load it either.
            mCurrentPlayListItemIndex = savedInstanceState.getInt(BUNDLEKEY_CURRENT_PLAYLISTITEM_INDEX, 0);
            if(mCurrentPlayListItemIndex < mPlayList.size())
                super.loadMovie(mPlayList.get(mCurrentPlayListItemIndex), mCurrentPlayingPosition);
        }
    }    
    
    @Override
    public synchronized void loadMovie(PlayItem playItem, int startPos) {        
        boolean isInPlaylist = false;
        // The index moves to the first position holding this exact object; an item not in the list
        // throws without changing any state.
        for(int i=0; i<mPlayList.size(); i++) {
            if(mPlayList.get(i) == playItem) {
                isInPlaylist = true;
                mCurrentPlayListItemIndex = i;
                break;
            }
        }
        if(!isInPlaylist) {
            throw new IllegalStateException("It's not in playlist");
        }
        
        super.loadMovie(playItem, startPos);
    }

    @Override
    public void onPlayingInfo(SSMoviePlayerHelper moviePlayerHelper,
            PlayItem playItem, PlayerInfo playerInfo) {
        // The first-frame image is hidden once playback is running past 0 ms, which lets the video
        // surface show through.
        if(playerInfo.isPlaying && playerInfo.curreentPositionMills > 0) {
            setFirstFrameImage(null);
        }
    }

    @Override
    public void onPrepareComplete(
            SSMoviePlayerHelper sSMoviePlayerHelper, PlayItem playItem,
            PlayerInfo playerInfo, boolean atStart) {
    }

    @Override
    public void onPlayingComplete(
            SSMoviePlayerHelper sSMoviePlayerHelper, PlayItem playItem,
            PlayerInfo playerInfo) {
    }

    @Override
    public void onPlayingError(
            SSMoviePlayerHelper sSMoviePlayerHelper, PlayItem playItem,
            PlayerInfo playerInfo, int what, int extra) {
    }

    @Override
    public void onVideoSizeInfo(
            SSMoviePlayerHelper sSMoviePlayerHelper, PlayItem playItem,
            int videoWidth, int videoHeight) {
        // Video size changes are applied only when a video view is attached.
        if(mMoviePlayerVideoView != null)
            mMoviePlayerVideoView.setVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void onScreenShotReceived(
            SSMoviePlayerHelper sSMoviePlayerHelper, PlayItem playItem,
            byte[] imageBytes) {
        setFirstFrameImage(imageBytes);
    }    
}
