package kr.sylemex.btreader_common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.Timer;
import java.util.TimerTask;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.listeners.OnBeepSoundListener;

/**
 * Plays short raw sounds through one shared SoundPool. The listener is called by a timer after a
 * fixed time, not when playback ends.
 */
public class BeepSoundUtil {

	private static final int SLIENT_DURATION = 1000;
	private static final int BEEP_DURATION = 500;
	
	private static SoundPool _soundPool;
	/** The sample of each raw sound already loaded into the pool, by resource. */
	private static SparseIntArray _sampleIds;
	
	/**
	 * Just beep.
	 * @param context
	 */
	public static void justBeep(final Context context, final String beepName) {
		int res = context.getResources().getIdentifier(beepName, "raw", context.getPackageName());
		play(context, res, BEEP_DURATION, null);
	}
	
	/**
	 * beep according to user selected beep.
	 * @param context
	 * @param listener
	 */
	public static void beep(final Context context, final OnBeepSoundListener listener) {
	
		int res = context.getResources().getIdentifier(PreferenceHelper.instance(context).beepSound(), "raw", context.getPackageName());
		play(context, res, BEEP_DURATION, listener);
	}
	
	/**
	 * slient and then after beeping
	 * @param context
	 * @param listener
	 */
	public static void beepAfterSlient(final Context context, final OnBeepSoundListener listener) {
		// A silent clip plays first. The selected beep only starts once the silence timer fires,
		// about 1000 ms later.
		play(context, R.raw.slient, SLIENT_DURATION, new OnBeepSoundListener() {
			@Override
			public void onFinish() {
				beep(context, listener);		
			}
		});
	}
	
	/**
	 * Just slient
	 * @param context
	 * @param listener
	 */
	public static void slient(final Context context, final OnBeepSoundListener listener) {
		play(context, R.raw.slient, SLIENT_DURATION, listener);
	}
	
	/**
	 * The listener fires after duration ms whether or not the sound has loaded or played. Each
	 * call creates a Timer thread that ends once it has fired. A sound is loaded once and then
	 * played from the pool; replacing the load listener means only the latest load's callback is
	 * active.
	 */
	private static synchronized void play(final Context context, final int res, int duration, final OnBeepSoundListener listener) {
		if(_soundPool == null) {
			_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			_sampleIds = new SparseIntArray();
		}
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				if(listener != null) listener.onFinish();
			}
		};
				
		timer.schedule(task, duration);		
				
		int sampleId = _sampleIds.get(res);
		if(sampleId != 0) {
			_soundPool.play(sampleId, 1, 1, 100, 0, 1);
			return;
		}
		_soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	           public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	               soundPool.play(sampleId, 1, 1, 100, 0, 1);
	           }
		});
		_sampleIds.put(res, _soundPool.load(context, res, 1));
	}
}
