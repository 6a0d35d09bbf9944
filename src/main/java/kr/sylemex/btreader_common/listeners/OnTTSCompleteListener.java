package kr.sylemex.btreader_common.listeners;

/**
 * Told when an engine has finished speaking one utterance.
 */
public interface OnTTSCompleteListener {
	void onCompleted();
}
