package kr.sylemex.btreader_common.listeners;

/**
 * Told by the contact list when the selection is complete.
 */
public interface OnContactsSelectedListener {
	void onContactSelected();
}
