/*
 * Creates an active platform media session that claims media-button and transport-control events
 * and reports a playing state with play, pause, skip and play-from-id actions. It also swallows
 * next, previous, rewind and fast-forward keys. All setup happens in the constructor. release ends
 * the session and must be the last call, because mSession is null afterwards.
 */
package kr.sylemex.btreader_common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.KeyEvent;

@SuppressLint("NewApi")
public class MediaSessionHelper {
	Context mContext;
	MediaSession mSession;
	
	public MediaSessionHelper(Context context, String tag){
		mContext = context;
		mSession = new MediaSession(mContext, tag);
		mSession.setCallback(new MediaSessionCallback());
		// These flags route media-button intents to this session's callback.
		mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mSession.setActive(true);

	    // The session reports STATE_PLAYING at position 0 with speed 0, timestamped with
	    // elapsedRealtime.
	    PlaybackState state = new PlaybackState.Builder()
	    			.setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_SKIP_TO_NEXT 
	    					| PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_PREVIOUS
	    					| PlaybackState.ACTION_PAUSE)
	            .setState(PlaybackState.STATE_PLAYING, 0, 0, SystemClock.elapsedRealtime()).build();
	        mSession.setPlaybackState(state);
	}
	
	public void release(){
		mSession.release();
		mSession = null;
	}
	
	private final class MediaSessionCallback extends MediaSession.Callback{
		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
			Logging.d(mediaButtonIntent.getAction());
			KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			int keycode = keyEvent.getKeyCode();
			int action = keyEvent.getAction();
			boolean result = false;
			Logging.d("action :" + action);
			Logging.d("keycode :" + keycode);
			switch (keycode) {
	        // Returning true marks these four keys as handled, so they end here with only a log
	        // line. Any other key goes to the base callback.
	        case KeyEvent.KEYCODE_MEDIA_NEXT:			//87
	        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:		//88
	        case KeyEvent.KEYCODE_MEDIA_REWIND:			//89
	        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:	//90
	          	Logging.d("- keycode :" + keycode);
	          	result = true;
	          	break;
	        default:
	        	result = super.onMediaButtonEvent(mediaButtonIntent);
	        	break;
			}
			return result;
		}

		@Override
		public void onPlay() {
			super.onPlay();
		}

		@Override
		public void onPause() {
			super.onPause();
		}


		@Override
		public void onSeekTo(long pos) {
			super.onSeekTo(pos);
		}
		
		

	};
}
