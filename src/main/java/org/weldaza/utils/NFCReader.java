package org.weldaza.utils;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

/**
 * Reader-mode callback: hands the id of each discovered tag to the NFCCallback as upper-case hex,
 * e.g. bytes 04 A2 1F become "04A21F". Called on a binder thread, not the UI thread.
 */
public class NFCReader implements NfcAdapter.ReaderCallback {

    public interface NFCCallback {
        void onNfcDiscovered(String tagId);
    }

    private final NFCCallback callback;

    public NFCReader(NFCCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        byte[] id = tag.getId();
        if (id == null || id.length == 0) return;
        StringBuilder hex = new StringBuilder(id.length * 2);
        for (byte b : id) {
            hex.append(String.format("%02X", b));
        }
        callback.onNfcDiscovered(hex.toString());
    }
}
