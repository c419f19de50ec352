/*
 * Lazy singleton that caches the default NFC adapter, taken from the first caller's application
 * context; a null adapter means the device has no NFC, so both checks then report false.
 */
package com.dorvevik.Utils;

import android.content.Context;
import android.nfc.NfcAdapter;

public class NfcHelper {
	private static NfcHelper instance = null;
	private static NfcAdapter adapter = null;

	private NfcHelper(Context context) {
		adapter = NfcAdapter.getDefaultAdapter(context.getApplicationContext());
	}

	public static NfcHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NfcHelper(context);
		}
		return instance;
	}

	public NfcAdapter getAdapter() {
		return adapter;
	}
	
	public boolean isNfcAvailable() {
		return adapter != null;
	}

	public boolean isNfcEnabled() {
		return adapter != null && adapter.isEnabled();
	}
}
