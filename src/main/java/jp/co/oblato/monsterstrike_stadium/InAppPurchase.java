/*
 * Runs Google Play in-app billing through an IabHelper, keeping all progress in static fields
 * shared with InAppPurchaseBase and reporting each step through setStatus. setup creates the
 * helper and starts its async setup. requestProductDataStart then queries the inventory
 * synchronously and flags any unconsumed purchase for recovery. startBuyProduct launches the
 * purchase flow on the UI thread, and mPurchaseFinishedListener records the receipt.
 * finishTransaction queries that one product again, so that mGotInventoryListener can consume it
 * and mConsumeFinishedListener can report the end state.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.IabException;
import jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.IabHelper;
import jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.IabResult;
import jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Inventory;
import jp.co.oblato.monsterstrike_stadium.example.android.trivaldrivesample.util.Purchase;

public class InAppPurchase extends InAppPurchaseBase
{
	private static final int MS_PLAYSTORE_ERROR_REQUEST_BASE = 400000;

	private static final int REQUEST_CODE = 826;
	private static final String BILLING_PUBLIC_KEY =
			"YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Purchase picked by mGotInventoryListener and handed to consumeAsync; it stays null until a
	 * consume has been started.
	 */
	static Purchase targetPurchase = null;
	public static IabHelper mBillingHelper = null;

	/**
	 * Result handler passed to launchPurchaseFlow. Response -1005 is reported as a cancel with no
	 * error code stored. Any other failure stores the offset code and reports BUY_ERROR.
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// 購入に失敗
			if(-1005 == result.getResponse()){
				setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL );
				Log.d("InAppPurchase", "onIabPurchaseFinished canceled: " + result);
				return;
			}else if (result.isFailure()) {
				setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(result.getResponse()));
				setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR );
				Log.d("InAppPurchase", "onIabPurchaseFinished result.isFailure(): " + result);
				return;
			}

			// 購入成功
			InAppPurchaseBase.targetOrderId = purchase.getOrderId();
			// The receipt fields are filled before BUY_FINISH is set, so a caller that sees that
			// status can read them. The price is looked up from targetProductId, which must still
			// name the product being bought.
			InAppPurchaseBase.targetOriginalJson = purchase.getOriginalJson();
			InAppPurchaseBase.targetSignature = purchase.getSignature();
			InAppPurchaseBase.targetPrice = getItemPriceFromProductIdStr(InAppPurchaseBase.targetProductId);

			Log.d("InAppPurchase", "onQueryInventoryFinished find recovery item : "+InAppPurchaseBase.targetProductId+" :orderId:"+ targetOrderId);
			Log.d("InAppPurchase", "oiginalJson : " + InAppPurchaseBase.targetOriginalJson);
			Log.d("InAppPurchase", "Signature   : " + InAppPurchaseBase.targetSignature);
			Log.d("InAppPurchase", "targetPrice   : " + targetPrice);

			setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH );
		}
	};

	// (4) 消費する前に購入したアイテムがあるかチェック
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	// Answers the query sent by finishTransaction. On success the inventory replaces
        	// me_inventory and the first listed product that has a purchase is consumed. If no
        	// product has one, no status is set and the status stays TRANSACTION_WAIT.
        	Log.d("InAppPurchase", ">>> onQueryInventoryFinished");
			if( result.isFailure() == false ){
        		InAppPurchaseBase.me_inventory = inventory;

        		for(int i = 0; i < getProductNum(); ++i){
                	String productId = getProductID(i);

            		//　消費に失敗したアイテムがあるかチェック
                	if(InAppPurchaseBase.me_inventory.hasPurchase( productId )){

                		InAppPurchaseBase.targetProductId = productId;
                		InAppPurchase.targetPurchase = InAppPurchaseBase.me_inventory.getPurchase(InAppPurchaseBase.targetProductId);
                		Log.d("InAppPurchase", "consumeAsync targetPurchase:"+targetPurchase);
                		InAppPurchase.mBillingHelper.consumeAsync(targetPurchase, mConsumeFinishedListener);
                		// Only one purchase is consumed per call, so a second unconsumed product
                		// needs another finishTransaction.
                		break; // 一個見つけたらＯＫ
                	}
            	}
	        	Log.d("InAppPurchase", "onQueryInventoryFinished <<<");
            }else{
				setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(result.getResponse()));
				setStatus( IN_APP_PURCHASE_STATUS__ERROR );
				Log.d("InAppPurchase", "onQueryInventoryFinished > result.isFailure(): " + result);
            }
        }
    };

	// (6) 消費が終わった後
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Last step of finishTransaction. Success reports TRANSACTION_FINISH; failure stores
			// the offset code and reports TRANSACTION_ERROR.
			if(result.isSuccess()) {
                Log.d("InAppPurchase", ">>> onConsumeFinished onSuccess end");
                // 成功時
    			setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_FINISH );
            }else{
            	setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(result.getResponse()));
            	Log.d("InAppPurchase", ">>> onConsumeFinished error end result:" + result);
    			// 消費失敗時
    			setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_ERROR );
            }
        }
    };

	/**
	 * Does nothing, and leaves the status as it was, unless me_inventory has details for
	 * targetProductId. me_inventory must already be non-null, as set by requestProductDataStart.
	 * The query is posted to the UI thread and limited to that one SKU.
	 */
	public static void finishTransaction() {
		Log.d("InAppPurchase", ">>> finishTransaction");
		if( InAppPurchaseBase.me_inventory.hasDetails(InAppPurchaseBase.targetProductId)){
        	Log.d("InAppPurchase", "targetProductId:"+InAppPurchaseBase.targetProductId);
			setStatus( IN_APP_PURCHASE_STATUS__TRANSACTION_WAIT );
       		me.runOnUiThread(new Runnable() {
           	    public void run() {

        	        List<String> skuList = new ArrayList<String>();
        	        skuList.add(InAppPurchaseBase.targetProductId);

        	        InAppPurchase.mBillingHelper.queryInventoryAsync(true, skuList, InAppPurchase.mGotInventoryListener);
           	    }
           	    });
		}
		Log.d("InAppPurchase", "finishTransaction <<<");
	}

	/**
	 * True only when the helper exists and reports its async setup as done.
	 */
	public static boolean isIabService() {
		return mBillingHelper!=null&& mBillingHelper.isSetupDone();
	}

	/**
	 * Clears the activity and releases the helper. An IllegalArgumentException from the helper's
	 * dispose is printed and ignored, and mBillingHelper is nulled either way.
	 */
	public static void dispose() {
		InAppPurchaseBase.me = null;
		if(mBillingHelper != null) {
			try {
				mBillingHelper.dispose();

			}catch(IllegalArgumentException e){
			e.printStackTrace();
			}
		}
		mBillingHelper = null;
	}

	/**
	 * Adds the 400000 base to a Play response code, so -1005 becomes 398995 and 7 becomes 400007.
	 */
	public static int makeMsPlaytoreErrorCode(int errorCode){
	     return MS_PLAYSTORE_ERROR_REQUEST_BASE+ errorCode;
	}

	/**
	 * Sets BUY_WAIT, then checks the invitation ID on the UI thread. A value of 0 or -1 reports
	 * INVITATION_ID_ERROR without launching anything. Any other value goes to launchPurchaseFlow
	 * as its decimal string in the last argument, and the outcome arrives in
	 * mPurchaseFinishedListener.
	 */
	public static void startBuyProduct(){

		Log.d("InAppPurchase", ">>>>>> startBuyProductID start : itemId="+InAppPurchaseBase.targetProductId);
		setStatus( IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT );

		{
			me.runOnUiThread(new Runnable() {
	          public void run() {
	        	int invitationID = getInvitationID();

	  			if( invitationID == 0 || invitationID == -1){

					setStatus( IN_APP_PURCHASE_STATUS__INVITATION_ID_ERROR  );
					return;
	  			}
	  			String dp = String.valueOf(invitationID);
	  			Log.d("dp", "dp:"+dp);
	  			mBillingHelper.launchPurchaseFlow(me, InAppPurchaseBase.targetProductId, REQUEST_CODE, mPurchaseFinishedListener, dp);
	          }
	     	});
		}
	}

	/**
	 * Skipped entirely while the status is ERROR, for example after setup has failed.
	 */
	public static void requestProductDataStart(){

		if( getStatus() != IN_APP_PURCHASE_STATUS__ERROR ){
			InAppPurchase.setLastAppStoreError(0);
			setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK );
			try {
				// On IabException the error is recorded and me_inventory keeps its earlier value;
				// the null check below then acts on that value.
				InAppPurchaseBase.me_inventory = mBillingHelper.queryInventory(true, InAppPurchaseBase.additionalSkuList);
			} catch (IabException e) {
				InAppPurchase.setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(e.getResult().getResponse()));
				e.printStackTrace();
			}

			if( InAppPurchaseBase.me_inventory != null ) {

				for(int i = 0; i < getProductNum(); ++i){
					String productId = getProductID(i);

			    	//購入済みアイテムのチェック「消費していない」
					if(InAppPurchaseBase.me_inventory.hasPurchase(productId)){
						// The first product with a purchase becomes the recovery target, and the
						// method returns with RECOVERY status before reaching CHECK_FINISH.
						// targetPrice is not set on this path.
						setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_RECOVERY );

						InAppPurchaseBase.targetProductId = productId;
						Purchase purchase = InAppPurchaseBase.me_inventory.getPurchase(InAppPurchaseBase.targetProductId);

		 				InAppPurchaseBase.targetOrderId = purchase.getOrderId();
		 				InAppPurchaseBase.targetOriginalJson = purchase.getOriginalJson();
		 				InAppPurchaseBase.targetSignature = purchase.getSignature();

			 			Log.d("InAppPurchase", "requestProduct find recovery item : "+productId+" :orderId:"+ targetOrderId);
			 			Log.d("InAppPurchase", "oiginalJson : " + InAppPurchaseBase.targetOriginalJson);
			 			Log.d("InAppPurchase", "Signature   : " + InAppPurchaseBase.targetSignature);
						return;
					}
				}
			}

			// Reached when me_inventory is null or no listed product has a purchase.
			setStatus( IN_APP_PURCHASE_STATUS__INIT_PRODUCT_ID_CHECK_FINISH );
		}
	}


	/**
	 * Releases any earlier helper, stores the activity and context, and then builds a new helper;
	 * dispose has just nulled it, so the check always passes. A successful setup only logs. A
	 * failed setup stores the offset code and sets ERROR, and requestProductDataStart then does
	 * nothing.
	 */
	public static void setup(Activity activity, Context context) {

		//いったんリリース
		dispose();

		InAppPurchaseBase.me = activity;
		InAppPurchaseBase.me_context = context;

	    if (mBillingHelper == null)
	    {
	    	mBillingHelper = new IabHelper(InAppPurchaseBase.me, BILLING_PUBLIC_KEY);
	    	mBillingHelper.enableDebugLogging(true);
	    }

	    // (3) 接続開始
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            	Log.d("InAppPurchase", ">>> OnIabSetupFinishedListener");
                if (!result.isFailure()) {
                	Log.d("InAppPurchase", "OnIabSetupFinishedListener <<<");
                }else{
					setLastAppStoreError(InAppPurchase.makeMsPlaytoreErrorCode(result.getResponse()));
					setStatus( IN_APP_PURCHASE_STATUS__ERROR );
                	Log.d("InAppPurchase", "OnIabSetupFinishedListener result.isFailure(): " + result);
				}
            }
        });
	}

}
