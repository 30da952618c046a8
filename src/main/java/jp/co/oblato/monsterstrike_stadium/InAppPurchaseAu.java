/*
 * Runs purchases through the ALMLClient obtained from ALMLManager, keeping all state in static
 * fields shared with InAppPurchaseBase and reporting each step through setStatus. setup must run
 * first, since it alone creates almlManager, almlClient and handler. requestProductDataStart
 * checks for an outstanding receipt and blocks until onReceiptCheck answers through receiptState.
 * startBuyProduct and finishTransaction both hand receiptCallback to almlClient, and its overrides
 * route results to onIssueReceiptResult and onConsumeFinished. Result codes are mapped with
 * ALMLManager.makeMsAuErrcode before being stored as the last store error.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;

import jp.co.oblato.monsterstrike_stadium.AMAL.ALMLManager;

public class InAppPurchaseAu extends InAppPurchaseBase
{
	public enum ProcResult {
		CHARGE,
		ADD_POINT,
		ERROR,
		EXIT
	};
	public enum ReceiptCallbackState {
		CALLBACK_SLEEP,
		CALLBACK_WAKE,
		CALLBACK_RESULT_NO_INVALIDATEITEM,
		CALLBACK_RESULT_INVALIDATEITEM,
		CALLBACK_RESULT_INVITATION_ID_ERROR,
		CALLBACK_ERROR
	};
	/**
	 * Set only by setup, so setup must have run before finishTransaction, startBuyProduct or
	 * requestProductDataStart is called.
	 */
	protected static ALMLManager almlManager = null;
	protected static  ALMLClient almlClient = null;
	protected static Handler handler = null;
	/**
	 * Upper bound for the polling loop in requestProductDataStart: 100000 ms, which is about 10000
	 * polls at 10 ms each.
	 */
	protected static long receiptTimeoutMillis = 100000;

	/**
	 * Handshake between requestProductDataStart and onReceiptCheck. WAKE marks a check in
	 * progress, onReceiptCheck replaces it with a result, and the poller then resets it to SLEEP.
	 * It starts as null, which passes the WAKE check the same way SLEEP does.
	 */
	static ReceiptCallbackState receiptState;

	/**
	 * Single callback for every almlClient call in this class. The overrides dispatch by signature
	 * to onReceiptCheck, onIssueReceiptResult and onConsumeFinished, and b ignores its result.
	 */
	private static ALMLClient.IItemReceiptCallback receiptCallback = new ALMLClient.IItemReceiptCallback() {

		@Override
		public void c(int resultCode, String originalJson, String signature, Map<String, Object> extras) {
			onReceiptCheck (resultCode, originalJson, signature, extras);
		}

		@Override
		public void b(int resultCode, String originalJson, String signature, Map<String, Object> extras) {
		}

		@Override
		public void a(int resultCode, String originalJson, String signature, Map<String, Object> extras) {
			onIssueReceiptResult (resultCode, originalJson, signature, extras);
		}

		@Override
		public void a(int resultCode, Map<String, Object> extras) {
			onConsumeFinished(resultCode, extras);
		}
	};

	/**
	 * targetProductId is cleared before either outcome, so afterwards it no longer names the
	 * consumed product. A resultCode of 0 is success; any other code is mapped through
	 * makeMsAuErrcode.
	 */
	static void onConsumeFinished(int resultCode,Map<String, Object> extras){

		InAppPurchaseBase.targetProductId = "";

		if( resultCode == 0 ){

			Log.d("InAppPurchase", ">>> onConsumeFinished onSuccess end");
			// 成功時
			setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH );
		}else{
			setLastAppStoreError(ALMLManager.makeMsAuErrcode(resultCode));
			Log.d("InAppPurchase", ">>> onConsumeFinished error end result:" + resultCode);
			// 消費失敗時
			setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR );
		}
	}


	/**
	 * Setting receiptState is what lets the loop in requestProductDataStart finish. Code 0 stores
	 * the receipt in almlManager and in the target fields, with price 0 and an empty product ID.
	 * Code -24 means there is nothing to recover. Any other code records the mapped error.
	 */
	static void onReceiptCheck(int resultCode, String originalJson, String signature, Map<String, Object> extras){

		switch(resultCode){
		case 0:
			almlManager.setReceiptJson(originalJson);
			InAppPurchaseBase.targetProductId = "";
			InAppPurchaseBase.targetOriginalJson = originalJson;
			InAppPurchaseBase.targetSignature = signature;
			InAppPurchaseBase.targetPrice = 0;
			receiptState = ReceiptCallbackState.CALLBACK_RESULT_INVALIDATEITEM;
			break;
		case -24:
			//無効化済みのアイテムがないってことなのでＯＫ
			receiptState = ReceiptCallbackState.CALLBACK_RESULT_NO_INVALIDATEITEM;
			break;
		default:
			setLastAppStoreError(ALMLManager.makeMsAuErrcode(resultCode));
			receiptState = ReceiptCallbackState.CALLBACK_ERROR;
			break;
		}
	}
	/**
	 * Code 0 copies the receipt and looks up the price from targetProductId before setting
	 * BUY_FINISH. Code -20 is reported as a cancel with no error code stored. Any other code
	 * records the mapped error and BUY_ERROR. targetOrderId is not set here, so the log shows its
	 * earlier value.
	 */
	static void onIssueReceiptResult(int resultCode, String originalJson, String signature, Map<String, Object> extras){

		if( resultCode == 0 ){

			// 購入成功
			InAppPurchaseBase.targetOriginalJson = originalJson;
			InAppPurchaseBase.targetSignature = signature;

			InAppPurchaseBase.targetPrice = getItemPriceFromProductIdStr(InAppPurchaseBase.targetProductId);

			Log.d("InAppPurchase", "onQueryInventoryFinished find recovery item : "+InAppPurchaseBase.targetProductId+" :orderId:"+ targetOrderId);
			Log.d("InAppPurchase", "oiginalJson : " + InAppPurchaseBase.targetOriginalJson);
			Log.d("InAppPurchase", "Signature   : " + InAppPurchaseBase.targetSignature);
			Log.d("InAppPurchase", "targetPrice   : " + InAppPurchaseBase.targetPrice);

			setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH );
		}else if(resultCode == -20){

			setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL );
			Log.d("InAppPurchase", "setIssueReceiptResult canceled: " + resultCode);
		}else{
			setLastAppStoreError(ALMLManager.makeMsAuErrcode(resultCode));
			setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR );
			Log.d("InAppPurchase", "setIssueReceiptResult result error(): " + resultCode);
		}
	}

	/**
	 * When not connected, reports ERROR with the manager's own error code. Otherwise calls
	 * almlClient.b with the package name, receiptCallback and targetProductId, then sets
	 * TRANSACTION_WAIT.
	 */
	public static void finishTransaction() {

		Log.d("InAppPurchase", ">>> finishTransaction");

		if (almlManager.isConnected() == false) {
			setLastAppStoreError(almlManager.getErrorCode());
			setStatus(IN_APP_PURCHASE_STATUS__ERROR);
		} else {
			Log.d("InAppPurchase", "targetProductId:" + InAppPurchaseBase.targetProductId);
			almlClient.b(me_context.getPackageName(), receiptCallback, InAppPurchaseBase.targetProductId, "", "");
			setStatus(IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT);
			Log.d("InAppPurchase", "finishTransaction <<<");
		}
	}

	/**
	 * True once setup has created the manager; the connection state is not checked.
	 */
	public static boolean isIabService() {
		return almlManager != null;
	}

	/**
	 * Drops every reference without calling anything on the manager or client, so the next setup
	 * fetches and initializes the manager again.
	 */
	public static void dispose() {
		InAppPurchaseBase.me = null;
		InAppPurchaseBase.me_context = null;

		if( almlManager != null ){
			almlManager = null;
		}

		almlClient = null;
		handler = null;
	}

	/**
	 * Checks, in order, the connection, a non-empty targetProductId (error 700001 otherwise), and
	 * an invitation ID other than 0 or -1. targetProductId must not be null, because equals is
	 * called on it. The invitation ID goes to almlClient.a as its decimal string in the last
	 * argument, together with receiptCallback.
	 */
	public static void startBuyProduct() {

		Log.d("InAppPurchase", ">>>>>> startBuyProductID start : itemId=" + InAppPurchaseBase.targetProductId);
		setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT);

		if (almlManager.isConnected() == false) {
			setLastAppStoreError(almlManager.getErrorCode());
			setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR);
		} else {

			if (InAppPurchaseBase.targetProductId.equals("")) {
				setLastAppStoreError(700001);
				setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR);
			} else {

				int invitationID = getInvitationID();

				if (invitationID == 0 || invitationID == -1) {
					setStatus(IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR);
				} else {
					String dp = String.valueOf(invitationID);
					Log.d("Sammary", "Sammary dp:" + dp);
					almlClient.a(me_context.getPackageName(), receiptCallback, InAppPurchaseBase.targetProductId, "", dp);
					setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The wait loop below ends only when receiptState is changed from outside this method, or when
	 * the timeout passes.
	 */
	public static void requestProductDataStart(){
		Log.d("InAppPurchase", ">>>>>> requestProductDataStart start");

		setStatus(IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK);

		if (almlManager.isConnected() == false) {
			setLastAppStoreError(almlManager.getErrorCode());
			setStatus(IN_APP_PURCHASE_STATUS__ERROR);
		} else {
			// WAKE means an earlier check is still waiting, so this call fails with 700002 rather
			// than starting a second one.
			if( receiptState == ReceiptCallbackState.CALLBACK_WAKE ){
				//二重起動エラー
				setLastAppStoreError(700002);
				setStatus(IN_APP_PURCHASE_STATUS__ERROR);
			}else{
				//sleep 状態
				receiptState = ReceiptCallbackState.CALLBACK_WAKE;
				// Takes the package name from MonsterStrikeStadium.mContext, where the other
				// methods use me_context.
				almlClient.a(MonsterStrikeStadium.mContext.getPackageName(), receiptCallback, "", "", "", 1);

				long startTime = System.currentTimeMillis();

				// Polls every 10 ms. On timeout the state goes back to SLEEP, so a later call is
				// not rejected with 700002, and 700003 is recorded. An InterruptedException is
				// printed and the loop continues.
				while(receiptState == ReceiptCallbackState.CALLBACK_WAKE){
					try {
						Thread.sleep(10);
						if((System.currentTimeMillis() - startTime) > receiptTimeoutMillis){
							//タイムアウト

							receiptState = ReceiptCallbackState.CALLBACK_SLEEP;

							setLastAppStoreError(700003);
							setStatus(IN_APP_PURCHASE_STATUS__ERROR);

							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Every branch returns receiptState to SLEEP. The final else covers a SLEEP or
				// null state and treats it as a finished check with nothing to recover.
				if( receiptState == ReceiptCallbackState.CALLBACK_RESULT_INVALIDATEITEM ){
					Log.d("InAppPurchase", "requestProduct find recovery  :orderId:"+ targetOrderId);
					Log.d("InAppPurchase", "oiginalJson : " + targetOriginalJson);
					Log.d("InAppPurchase", "Signature   : " + targetSignature);

					setStatus(IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY);
					receiptState = ReceiptCallbackState.CALLBACK_SLEEP;

				}else if(receiptState == ReceiptCallbackState.CALLBACK_RESULT_NO_INVALIDATEITEM){
					Log.d("InAppPurchase", "recept check ok! ");
					setStatus(IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH);
					receiptState = ReceiptCallbackState.CALLBACK_SLEEP;

				}else if(receiptState == ReceiptCallbackState.CALLBACK_RESULT_INVITATION_ID_ERROR){
					setStatus( IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR);
					receiptState = ReceiptCallbackState.CALLBACK_SLEEP;

				}else if(receiptState == ReceiptCallbackState.CALLBACK_ERROR){
					setStatus(IN_APP_PURCHASE_STATUS__ERROR);
					Log.d("InAppPurchase", "recept check error ｓｔａｔｕｓ error! ");
					receiptState = ReceiptCallbackState.CALLBACK_SLEEP;
				}else{
					receiptState = ReceiptCallbackState.CALLBACK_SLEEP;
					setStatus(IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH);
				}

			}
		}
	}


	// (1) ＵＩスレッドから呼び出す
	public static void setup(Activity activity, Context context) {
		// Starts from a clean state. Because dispose nulls almlManager, the manager is fetched and
		// initialized, and the client taken, on every call. new Handler() binds to the calling
		// thread's Looper, which is why setup must run on the UI thread.
		dispose();
		//activity, service context ともに必須

		InAppPurchaseAu.me = activity;
		InAppPurchaseAu.me_context = context;

		if (almlManager == null)
		{
			almlManager = ALMLManager.getInstance();
			almlManager.init(me_context);
	    	almlClient = almlManager.getClient();
		}

		//handlerはUIからつくること
		if(handler==null)
		{
			handler = new Handler();
		}
	}
}
