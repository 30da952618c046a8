/*
 * Connects the shared purchase state to a store through the OpenIAB helper and converts the
 * library's inventory, purchase and SKU objects into the app's own types. setup creates the helper
 * and starts asynchronous setup. requestProductDataStart then queries the registered IDs
 * synchronously and either flags a still-owned purchase for recovery or marks the check finished.
 * startBuyProduct launches the purchase flow on the UI thread, and purchaseFinishedListener
 * records the order data. finishTransaction re-queries the bought ID, so queryInventoryListener
 * can consume it and consumeFinishedListener can set the final status. Outcomes are reported
 * through setStatus and setLastAppStoreError for callers to poll, not through return values.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Inventory;

import org.json.JSONException;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class InAppPurchaseSoftBank extends InAppPurchaseBase {
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	static Purchase			consumePurchase 			= null;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

	/** The helper object */
	public static OpenIabHelper openIabHelper = null;
	/**
	 * Becomes true only when the setup callback succeeds, and setup resets it, so a repeated setup
	 * counts as unready until its own callback succeeds.
	 */
	static boolean isSetupDone = false;
	
	////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////convert変換///////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * OpenIABのInventoryをアプリ側のInventoryに変換する
	 * @param from OpenIABのInventory
	 * @return		変換したInventory
	 */
	public static Inventory convertInventory(org.onepf.oms.appstore.googleUtils.Inventory from) {
		Inventory to = new Inventory();
		// Both maps are copied entry by entry with the same keys, and each value is converted; a
		// value can be null when its conversion hit a JSONException.
		for(Map.Entry<String, Purchase> entry : from.b.entrySet()) {
			to.purchaseMap.put(entry.getKey(), convertPurchase(entry.getValue()));
		}
		for(Map.Entry<String, SkuDetails> entry : from.a.entrySet()) {
			to.skuMap.put(entry.getKey(), convertSkuDetails(entry.getValue()));
		}
		return to;
	}

	/**
	 * OpenIABのPurchaseをアプリ側のPurchaseに変換する
	 * @param src	OpenIABのPurchase
	 * @return		変換したPurchase
	 */
	public static jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Purchase convertPurchase(final Purchase src) {
		jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Purchase dst = null;
		try {
			// Rebuilds the app-side purchase from the library object's JSON and signature; on
			// JSONException the trace is printed and null is returned.
			dst = new jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Purchase(src.a(), src.getOriginalJson(), src.getSignature());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dst;
	}
	
	public static Purchase convertPurchase(final jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Purchase src) {
		Purchase dst = null;
		try {
			// The reverse conversion uses the same store name string that setup registers its key
			// under.
			dst = new Purchase(src.getItemType(), src.getOriginalJson(), src.getSignature(), "com.lorrivia.xgen");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dst;
	}
	
	/**
	 * OpenIABのSkuDetailsをアプリ側のSkuDetailsに変換する
	 * @param src	OpenIABのSkuDetails
	 * @return		変換したSkuDetails
	 */
	public static jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.SkuDetails convertSkuDetails(final SkuDetails src) {
		jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.SkuDetails dst = null;
		try {
			// Like the purchase conversion, this prints the trace and returns null on
			// JSONException.
			dst = new jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.SkuDetails(src.b(), src.c());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dst;
	}
	
	public static void setup(Activity activity, Context context){
		// dispose runs first to release any previous helper and null it, so the check below always
		// creates a fresh helper.
		dispose();
		me = activity;
		me_context = context;
		isSetupDone = false;

		// Maps the store name to the public key passed in the helper's options.
		Map<String, String>  stores = new HashMap<String, String>();

		stores.put("com.lorrivia.xgen", "YOUR_BASE64_PUBLIC_KEY");

		OpenIabHelper.Options o = new OpenIabHelper.Options();
		o.f = stores;
		o.e = 1;

		if( InAppPurchaseSoftBank.openIabHelper == null ){
			openIabHelper = new OpenIabHelper(me, o);
			OpenIabHelper.enableDebugLogging(true);
		}

		// Setup finishes asynchronously; isIabService stays false until this listener reports
		// success.
		openIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {

				Log.d(TAG, ">>> OnIabSetupFinishedListener");
				if (result.isFailure()) {

                    // A failure stores the response offset by 800000 and sets ERROR;
                    // requestProductDataStart then skips its query.
                    setLastAppStoreError( makeMsPlaytoreErrorCode( result.getResponse() ) );
                    setStatus( IN_APP_PURCHASE_STATUS__ERROR );

					Log.d(TAG, "OnIabSetupFinishedListener result.isFailure(): " + result);
					return;
				}else{

					isSetupDone = true;

					Log.d(TAG, "OnIabSetupFinishedListener <<<");
				}
			}
		});
	}
	
	/**
	 * ストアのエラーコードを800000台のエラーコードに変換します。
	 * @param code ストアのエラーコード
	 * @return 変換したエラーコード
	 */
	public static int makeMsPlaytoreErrorCode(int code) {
		// For example, response 3 becomes 800003, and -1005 becomes 798995.
		return 800000 + code;
	}
	
	
    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Response -1005 is treated as a user cancel: it gets its own status and no stored
            // error code, while any other failure records its code.
            if (-1005 == result.getResponse()) {
                setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL);
                Log.d(TAG, "onIabPurchaseFinished canceled: " + result);
                return;
            } else if (result.isFailure()) {
                setLastAppStoreError(makeMsPlaytoreErrorCode(result.getResponse()));
                setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR);
                Log.d(TAG, "onIabPurchaseFinished result.isFailure(): " + result);
                return;
            }


            {
                // On success the order ID, JSON and signature come from the store's purchase,
                // while targetProductId keeps the value from setBuyProductId; the price is looked
                // up natively from that ID.
                targetOrderId = purchase.getOrderId();
                targetOriginalJson = purchase.getOriginalJson();
                targetSignature = purchase.getSignature();
                targetPrice = getItemPriceFromProductIdStr(targetProductId);

                Log.d(TAG, "onQueryInventoryFinished find recovery item : " + targetProductId + " :orderId:" + targetOrderId);
                Log.d(TAG, "oiginalJson : " + targetOriginalJson);
                Log.d(TAG, "Signature   : " + targetSignature);
                Log.d(TAG, "targetPrice   : " + targetPrice);

                setStatus(IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH);
            }
        }
    };
    
    static IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

    	@Override
    	public void onQueryInventoryFinished(IabResult result, org.onepf.oms.appstore.googleUtils.Inventory inventory) {
    		Log.d(TAG, ">>> onQueryInventoryFinished");

    		if (result.isFailure()) {

    			//XXX:エラーコードの登録

                setLastAppStoreError( makeMsPlaytoreErrorCode( result.getResponse() ) );
                setStatus( IN_APP_PURCHASE_STATUS__ERROR );
    			Log.d(TAG, "onQueryInventoryFinished > result.isFailure(): " + result);
    			return;
    		}
    		// The shared inventory is replaced by this query's result before the scan, so the
    		// product getters see fresh data.
    		me_inventory = convertInventory(inventory);

    		// Registered IDs are checked in order, and only the first one for which inventory.a
    		// returns true is consumed; break keeps it to one consume per query. If none match,
    		// the status stays TRANSACTION_WAIT.
    		for(int i = 0; i < getProductNum(); i++){

    			//取得したいすべてのアイテムIDを順番に判別
    			//MEMO: inventoryResult配列に値があるかどうかをチェックしているだけです
    			String tempProductId = getProductID(i);

    			if( inventory.a( tempProductId ) ){

    				//MEMO: もし取得したアイテムIDをもつアイテムを購入していれば自動で消費します

    				targetProductId = tempProductId;
    				// The app-side purchase is converted back to the library type for
    				// consumeAsync.
    				consumePurchase = convertPurchase(me_inventory.getPurchase(targetProductId));

    				Log.d(TAG, "consumeAsync targetPurchase:"+consumePurchase);
    				openIabHelper.consumeAsync(consumePurchase, consumeFinishedListener);

    				break;
    			}
    		}

    		Log.d(TAG, "onQueryInventoryFinished <<<");
    	}
    };
    
    
    static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if(result.isSuccess()){

                //XXX:アイテムの消費が正常に終わりました。
                Log.d(TAG, ">>> onConsumeFinished onSuccess end" );
                setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH );
            }else{

                // The store code is recorded before the status changes, so a caller that sees
                // TRANSACTION_ERROR can already read the code.
                setLastAppStoreError( makeMsPlaytoreErrorCode( result.getResponse() ) );

                Log.d(TAG, ">>> onConsumeFinished error end result:" + result );
                setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR );
            }
        }
    };
    
    public static void dispose() {
        // me is cleared but me_context is kept; an IllegalArgumentException from the helper is
        // printed and swallowed, so the helper is still nulled.
        me = null;
		if( openIabHelper != null ){
			try{
				openIabHelper.dispose();				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
			}
		}
        openIabHelper = null;
    }
    
	//XXX:終わらせます。
	public static void finishTransaction(){
		
		Log.d(TAG, ">>> finishTransaction");
		// Acts only when the bought ID has details in the current inventory; otherwise nothing is
		// queued and the status is left as it was.
		if( me_inventory.hasDetails( targetProductId ) ){
            Log.d(TAG, "targetProductId:"+targetProductId);
            setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT );
            
            // Posting through me needs an activity stored by setup and not yet cleared by dispose.
            me.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		            List<String> ownedSkus = new ArrayList<String>();
					ownedSkus.add(targetProductId);
					
					// Querying only the bought ID refreshes its ownership before
					// queryInventoryListener consumes it.
					openIabHelper.queryInventoryAsync(true, ownedSkus, queryInventoryListener);
				}
			});
            
            
		}
		
		Log.d(TAG, "finishTransaction <<<");
	}
	
	public static boolean isIabService() {
        
        //XXX:インスタンスがあり、セットアップが完了している場合のみ成功
		return (openIabHelper != null) && (isSetupDone);
	}
	/**
	 * Nothing happens while the status is ERROR, for example after a failed setup, so that error
	 * stays visible to pollers.
	 */
	public static void requestProductDataStart() {
		
		//XXX:選択された商品IDの配列を用いて、ストア上のアイテムIDに合致する商品の情報を得ます。
		
		if ( getStatus()  == IN_APP_PURCHASE_STATUS__ERROR ) {
			
			
		} else {

			// Clears the last store error so it reflects only this check.
			setLastAppStoreError(0);
			
			setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK );

			// queryInventory blocks the calling thread until the store answers. On IabException
			// only the error code is stored, and me_inventory keeps any earlier value, which the
			// loop below then uses.
			try{
				
				//リクエストしたい商品IDがストア上に存在するかどうかを検索します。
	    		me_inventory = convertInventory(openIabHelper.queryInventory(true, additionalSkuList));
			}catch (IabException e){
				
				//XXX:たぶんrequestプロダクト情報取得エラーで発動
				
    			setLastAppStoreError( makeMsPlaytoreErrorCode( e.getResult().getResponse() ) );
    			
    			e.printStackTrace();
    			
            } finally {
    		}

			if (me_inventory != null) {

				for(int i = 0; i < getProductNum(); i++){

					//取得したいすべてのアイテムIDを順番に判別
					String tempProductId = getProductID(i);

	                // The first registered ID still owned sets RECOVERY, copies its order data and
	                // returns, so later IDs are not checked and CHECK_FINISH is not set.
	                if (me_inventory.hasPurchase(tempProductId)) {

						//コンテニューできるよのフラグをたてる
						setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY );

						targetProductId = tempProductId;

						jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Purchase purchase = me_inventory.getPurchase(targetProductId);
						targetOrderId = purchase.getOrderId();
						targetOriginalJson = purchase.getOriginalJson();
						targetSignature = purchase.getSignature();

						Log.d("InAppPurchase", "requestProduct find recovery item : " + tempProductId + " :orderId:" + targetOrderId);
						Log.d("InAppPurchase", "oiginalJson : " + targetOriginalJson);
						Log.d("InAppPurchase", "Signature   : " + targetSignature);

						return;
					}
				}
			}


			//ストア上の商品IDのチェック終了
			setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH );
		}
	}
	
	
	/**
	 * 商品の購入画面へダイアログします。
	 */
	public static void startBuyProduct(){
		Log.d(TAG, ">>>>>> startBuyProductID start : itemId=" + targetProductId);
		// BUY_WAIT is set before the UI-thread task runs, so a caller polling right away already
		// sees a wait state.
		setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT );
		me.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int id = getInvitationID();
				// An invitation ID of 0 or -1 ends with INVITATION_ID_ERROR without contacting the
				// store; any other value is sent as its decimal string, e.g. 12345 becomes
				// "12345", as the developer payload.
				if(id == 0 || id == -1){
					setStatus(IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR);
				}else{
					String developerPayload = String.valueOf(id);	    	
					Log.d("dp", "dp:" + developerPayload);
					// The result arrives in purchaseFinishedListener, and 826 is passed as the
					// request code.
					openIabHelper.launchPurchaseFlow(me, targetProductId, 826, purchaseFinishedListener, developerPayload);
				}
			}
		});
	}

}

 // end class
