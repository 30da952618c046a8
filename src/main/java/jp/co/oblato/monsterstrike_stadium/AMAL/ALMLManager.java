package jp.co.oblato.monsterstrike_stadium.AMAL;

import android.content.Context;

import com.kddi.market.alml.lib.ALMLClient;

/**
 * Keeps the one au Market billing client: its connection state, the au error code of the last
 * connection result and the receipt JSON of the last recovered purchase.
 */
public class ALMLManager {

	// au Market's codes are added to this base, as Play Store ones are to 400000 and SoftBank
	// ones to 800000.
	private static final int MS_AU_ERROR_BASE = 700000;

	private static ALMLManager instance = null;

	private ALMLClient client = null;
	private volatile boolean connected = false;
	private volatile int errorCode = 0;
	private String receiptJson = "";

	public static ALMLManager getInstance() {
		if (instance == null) {
			instance = new ALMLManager();
		}
		return instance;
	}

	// (UI thread) makes a new client and connects it to au Market; the result comes later.
	public void init(Context context) {
		// Both fields are reset before the new client connects, so pollers see false and 0 until
		// its callback arrives.
		connected = false;
		errorCode = 0;
		client = new ALMLClient();
		client.connect(context, new ALMLClient.IConnectionCallback() {
			@Override
			public void onConnect(int resultCode) {
				// errorCode is written before connected, so a thread that sees connected true also
				// sees this result's code. For example, au result 3 gives 700003.
				errorCode = makeMsAuErrcode(resultCode);
				connected = (resultCode == 0);
			}
		});
	}

	public ALMLClient getClient() {
		return client;
	}

	public boolean isConnected() {
		return connected;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setReceiptJson(String json) {
		receiptJson = json;
	}

	/**
	 * For example, au code 5 becomes 700005.
	 */
	public static int makeMsAuErrcode(int code) {
		return MS_AU_ERROR_BASE + code;
	}
}
