/*
 * Holds process-wide static purchase state that a store-specific subclass fills and the game
 * polls: a numeric status, the product IDs to query, the last queried inventory, and the order
 * data of the latest purchase. Callers register IDs with setProductId, a subclass stores the
 * inventory in me_inventory and fills the target fields, and callers then read getStatus and the
 * getLast accessors. The store operations here do nothing. Because every member is static, a call
 * runs the version in the class it names, so store work happens only when a subclass is named.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Inventory;
import jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.SkuDetails;

public abstract class InAppPurchaseBase extends Activity {

	//XXX:ステータス定数
	protected static final int IN_APP_PURCHASE_STATUS__CALLBACK_TIMEOUT_ERROR 				= -993;
	
	/**
	 * Negative codes mark failures and positive codes mark progress, so a caller can tell an
	 * outcome from its sign; a cancelled purchase, for example, leaves -998.
	 */
	protected static final int IN_APP_PURCHASE_STATUS__ERROR 								= -999;
	protected static final int IN_APP_PURCHASE_STATUS__WAIT 								= 	   1;
	protected static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK 				= 	   2;
	protected static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH 		= 	   3;
	protected static final int IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY 		= 	   4;
	protected static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT 					= 	   7;
	protected static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH 				= 	   8;
	protected static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_CHECK_ERROR 				= -994;
	protected static final int IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR 					= -995;
	protected static final int IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR 					= -996;
	protected static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR 				= -997;
	protected static final int IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL 				= -998;
	/**
	 * These two codes cover consuming an owned purchase: finishTransaction sets 100, and the
	 * consume callback sets 101 on success.
	 */
	protected static final int IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT 					= 100;
	protected static final int IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH 					= 101;
	
	//XXX:ステータス
	public static int mPurchaseStatus	=	IN_APP_PURCHASE_STATUS__WAIT;
	
	//GooglePlay上で検索したいProductIdを保持します
	static protected List<String> additionalSkuList = null;
	
	static final String TAG = "InAppPurchase";
	
	/**
	 * Stored by a subclass's setup and used to post store calls to the UI thread.
	 */
	static protected Activity		me						= null;
	static protected Context		me_context				= null;
	
	//GooglePlayなどからのデータを保持
	static protected Inventory		me_inventory;
	
	/**
	 * Describe the purchase being bought or recovered; they hold empty strings and zero until a
	 * purchase callback or a recovery check fills them.
	 */
	static protected String			targetProductId			= "";
	static protected String			targetOrderId			= "";
	static protected String			targetOriginalJson		= "";
	static protected int			targetPrice				= 0;
	
	static protected String			targetSignature			= "";
	
	public static int 				getStatus()				{ return mPurchaseStatus; }

	
	/**
	 * Does nothing here; the subclass's static setup does the real work and runs only when a call
	 * names that class.
	 */
	public static void setup(Activity activity, Context context){
		
	}
	
	//登録されているProductIDの数を返します
	public static int getProductNum() {
		
		int result = 0;
		
		// The list is created lazily by setProductId, so 0 is returned before any ID is
		// registered.
		if( additionalSkuList == null ){
			result = 0;
		}else{
			result = additionalSkuList.size();
		}
		
		return result;
	}
	
	public static String getProductID(int index) {
		String result = null;
		
		if( additionalSkuList == null ){
			
		}else{
			// Returns null when nothing is registered; otherwise index must lie in
			// 0..getProductNum()-1, or List.get throws IndexOutOfBoundsException.
			result = additionalSkuList.get(index);
		}
		return result;
	}
	
	//購入済みかを調べます
	public static int isProductPurchased(String productId) {
		
		int result = 0;
		
		// Returns 1 only when the last inventory has both details and a purchase for the ID, else
		// 0; me_inventory must already be filled by a query.
		if( me_inventory.hasDetails(productId) ){
			
			if( me_inventory.hasPurchase(productId) ){
				result = 1;
			}
			
		}
		return result;
	}
	
	
	public static String getProductDescription(String productId) {
		String result = null;
		
		// An ID missing from the last query yields the literal "ERROR" instead of null, so callers
		// always get a string.
		if( me_inventory.hasDetails(productId) ){
			
			result = _getDetails( productId ).getDescription();
			
		}else{
			result = "ERROR";
		}
		return result;
	}
	public static String getProductPrice(String productId) {
		
		String result = null;
		
		if( me_inventory.hasDetails(productId) ){
			
			result = _getDetails( productId ).getPrice();
			
		}else{
			
			result = "ERROR";
		}
		
		return result;
	}
	
	public static String getProductTitle(String productId) {
		
		String result = null;
		
		if( me_inventory.hasDetails(productId) ){
			
			result = _getDetails( productId ).getTitle();
			
		}else{
			
			result = "ERROR";
		}
		
		return result;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////
	//プロダクトIDからSkuDetailsを取得する補助関数

	private static SkuDetails _getDetails(String productId) {
		// Null when the ID has no details; the public getters check hasDetails first, so they
		// never receive that null.
		SkuDetails result = null;
		
		if( me_inventory.hasDetails( productId ) ){
			result = me_inventory.getSkuDetails( productId );
		}
		return result;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////

	
	public static boolean	isIabService(){
		// The base reports the service as unavailable; the subclass's version checks its helper
		// instead.
		return false;
	}


	
	/**
	 * リクエストした商品情報を消します。
	 */
	public static void		resetRequestProductId(){
		
		//XXX:たぶん、商品情報取得のリクエストに付与している商品IDの配列を初期化
		
		if( additionalSkuList != null ){
			// The list is cleared in place, so getProductNum becomes 0 and later setProductId
			// calls reuse the same list.
			additionalSkuList.clear();
		}
	}
	
	

	
	/**
	 * 購入させたい商品IDをセットします
	 * @param productId 商品IDをStringでセットして下さい
	 */
	public static void		setBuyProductId(String productId){
		
		// Only records the ID; startBuyProduct, the purchase callback and finishTransaction read
		// it later.
		targetProductId = productId;
		
		Log.d( TAG, ">>> setBuyProductID:" + targetProductId );
	}
	
	/**
	 * GooglePlayからの商品情報を取得する為に必要となる、商品IDを登録します。
	 * @param productId 登録したい商品IDを登録します
	 */
	public static void		setProductId(String productId) {
		
		if( additionalSkuList == null ){
			additionalSkuList = new ArrayList<String>();
		}
		
		Log.d(TAG, productId );
		// IDs are not deduplicated, so an ID registered twice is counted and queried twice.
		additionalSkuList.add(productId);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void		requestProductDataStart(){}
	public static void		startBuyProduct(){}
	public static void		finishTransaction(){}
	
	
	/**
	 * 直近に購入したアイテムの価格を返します
	 */
	public static int getLastPurchasesPrice() {
		
		// Filled from the native price lookup when a purchase succeeds; it stays 0 until then.
		return targetPrice;
	}
	

	/**
	 * 直近に購入したアイテムのオリジナルJSONを返します
	 */
	public static String getLastPurchasesResultJson(){
		Log.d("iabau", "getLastPurchasesResultJson=" + targetOriginalJson + " " + targetOriginalJson.length());
		
		return targetOriginalJson;
	}
	

	/**
	 * 直近に購入したアイテムのorderIdを返します
	 * @return orderIdを返します。
	 */
	public static String getLastPurchasesResultOrderId(){
		
		return targetOrderId;
	}
	
	/**
	 * 直近に購入したアイテムのProductIdを返します
	 * @return 商品のIDを返します
	 */
	public static String getLastPurchasesResultProductId(){
		return targetProductId;
	}
	
	public static String getLastPurchasesSignature(){
		return targetSignature;
	}

	
	/**
	 * Declared native, so its implementation lives outside Java; it returns the price for a
	 * product ID.
	 */
	public static native int		getItemPriceFromProductIdStr(String productId);
	
	static public void setStatus(int status){
		
		// The old value is kept only for the log line, e.g. "setStatus 7 -> 8" after a successful
		// buy.
		int previousStatus = InAppPurchaseBase.mPurchaseStatus;
		InAppPurchaseBase.mPurchaseStatus = status;
		
		Log.d(TAG, "setStatus " + previousStatus + " -> " + InAppPurchaseBase.mPurchaseStatus);
	}
	
	/**
	 * Declared native; startBuyProduct treats 0 and -1 from it as invalid.
	 */
	public static native int getInvitationID();
	/**
	 * Declared native; it receives store response codes offset by makeMsPlaytoreErrorCode, or 0 to
	 * clear the last error.
	 */
	public static native void setLastAppStoreError(int value);

	//終わらせ用
	public static void dispose(){}
}
