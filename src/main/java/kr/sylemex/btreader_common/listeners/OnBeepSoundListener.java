package kr.sylemex.btreader_common.listeners;

/**
 * Told when a beep or the silent lead-in has had its time.
 */
public interface OnBeepSoundListener {
	void onFinish();
}
