/*
 * Runs a broadcast handshake with a separately installed DRM service and reports the outcome to a
 * LorriviaDrmObserver. start checks that the service package is installed, registers a receiver
 * for response broadcasts, sends a registration request and arms a ten-second timeout. The
 * receiver parses each reply into an SDKResponse, and processSDKResponse dispatches on its id. A
 * reply with id 1 cancels the timeout and sends the init request, and a reply with id 16 is
 * checked against this app's package and device id before the observer hears of success or
 * failure. Instances compare and print by their package name, and stop unregisters the receiver.
 */
package com.lorrivia.host.drm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;

import java.util.Comparator;

abstract class Lorrivia
{
    public static final String TAG = Lorrivia.class.getSimpleName();

    /**
     * Identity of the instance: equals, toString and PACKAGE_COMPARATOR all read it, so it must be
     * non-null for equality and ordering to work.
     */
    private String packageName = null;
    Context context = null;
    private DrmBroadcastReceiver drmBroadcastReceiver = null;
    /**
     * Set by start and read by both the timeout runnable and processSDKResponse, so neither may
     * run before start has been called.
     */
    LorriviaDrmObserver observer = null;

    public enum LorriviaDRMInitStatus
    {
        REGISTRATION_FAILURE,
        APP_STORE_NOT_INSTALLED_FAILURE,
        DRM_SERVICE_NOT_AVAILABLE_FAILURE
    }

    /**
     * Lets unregisterReceiver call Context.unregisterReceiver at most once per registration, since
     * the platform throws for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;

    public Lorrivia(String widgetPackage, Context context)
    {
        this.packageName = widgetPackage;
        this.context = context;
    }


    /**
     * Dispatches on the response id, and ids other than 1, 16, 256 and 4096 are ignored. For id 1
     * the timeout is cancelled before requestInit, so a late timeout cannot report
     * DRM_SERVICE_NOT_AVAILABLE_FAILURE after the service has answered.
     */
    private void processSDKResponse(SDKResponse sdkResponse)
    {
        Logger.debug(TAG + ": processSDKResponse: " + sdkResponse.toString());
        switch (sdkResponse.getResponseId()) {
            case 1:
                if(timeHandler != null && timeoutRunnable != null)
                {
                    timeHandler.removeCallbacks(timeoutRunnable);
                }
                requestInit();
                break;
            case 16:
                String packageName = (String)sdkResponse.getResponseMap().get("PackageName");
                String androidID = (String)sdkResponse.getResponseMap().get("AndroidID");
                String message = (String)sdkResponse.getResponseMap().get("ApiMessage");
                String actionDialog = (String)sdkResponse.getResponseMap().get("ActionDialog");
                ActionDialog dialog = ActionDialog.buildResponseDialog(actionDialog);

                // Replies arrive as broadcasts, so an id-16 reply naming another package is
                // dropped without telling the observer.
                if(packageName.equals(this.context.getPackageName()))
                {
                    String status = (String)sdkResponse.getResponseMap().get("LorriviaDRMResponseStatus");
                    // valueOf throws IllegalArgumentException when the status string is not a
                    // constant name.
                    SDKResponse.LorriviaDRMResponseStatus lorriviaDRMResponseStatus = SDKResponse.LorriviaDRMResponseStatus.valueOf(status);
                    // A reply for this package but with a different device id is reported as
                    // SECURITY_THREAT with a localized message, whatever status it carried.
                    if(androidID.equals(HardwareHelper.getDeviceId(this.context)))
                    {
                        if(lorriviaDRMResponseStatus == SDKResponse.LorriviaDRMResponseStatus.APP_IS_VALID) {
                            //We are valid
                            observer.onVerifyAppSuccess();
                        } else {
                            observer.onServiceFailure(lorriviaDRMResponseStatus, message, dialog);
                        }
                    } else {
                        observer.onServiceFailure(SDKResponse.LorriviaDRMResponseStatus.SECURITY_THREAT,
                                                    AssetsHelper.getString(this.context, "LORRIVIA_DRM_RESPONSE_SECURITY_THREAT"),
                                                    dialog);
                    }

                }
                break;
            // Service-side errors carry only an optional action dialog, and the message text comes
            // from local assets.
            case 256:
                actionDialog = (String)sdkResponse.getResponseMap().get("ActionDialog");
                dialog = ActionDialog.buildResponseDialog(actionDialog);
                observer.onServiceFailure(SDKResponse.LorriviaDRMResponseStatus.SERVICE_PARSER_ERROR,
                                          AssetsHelper.getString(this.context, "LORRIVIA_DRM_RESPONSE_PARSE_ERROR"),
                                          dialog);
                break;
            case 4096:
                actionDialog = (String)sdkResponse.getResponseMap().get("ActionDialog");
                dialog = ActionDialog.buildResponseDialog(actionDialog);
                observer.onServiceFailure(SDKResponse.LorriviaDRMResponseStatus.SERVICE_UNKNOWN_REQUEST_ERROR,
                                          AssetsHelper.getString(this.context, "LORRIVIA_DRM_RESPONSE_UNKNOWN_REQUEST_ID"),
                                          dialog);
                break;
        }
    }


    /**
     * Listens only for the TRIGGER_RESPONSE action and must run before any request is sent, or a
     * reply could arrive with no receiver in place.
     */
    private void registerReceiver()
    {
        Logger.debug(TAG + ": registerReceiver()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorrivia.xgen.drm.TRIGGER_RESPONSE");
        this.context.registerReceiver(this.drmBroadcastReceiver, intentFilter);
        this.receiverRegistered = true;
    }

    /**
     * Can be called repeatedly or before start. It unregisters only while the flag is set and then
     * clears it, and it only logs when the receiver or the context is null.
     */
    private void unregisterReceiver()
    {
        Logger.debug(TAG + ": unregisterReceiver(): isReceiverRegistered: " + this.receiverRegistered);
        if(this.drmBroadcastReceiver != null && this.context != null)
        {
            if(this.receiverRegistered) {
                this.context.unregisterReceiver(this.drmBroadcastReceiver);
            }

            this.receiverRegistered = false;
        }

        if(this.drmBroadcastReceiver == null)
        {
            Logger.error(TAG + ": unregisterReceiver: drmBroadcastReceiver IS NULL");
        }

        if(this.context == null)
        {
            Logger.error(TAG + ": unregisterReceiver: context IS NULL");
        }
    }

    /**
     * Sends request id 16 through BroadcastHelper, and whatever comes back is handled by
     * processSDKResponse via the receiver.
     */
    private void sendRegistrationRequest()
    {
        DRMRequest drmRequest = DRMRequest.createNewRequest(16, context);
        BroadcastHelper.sendDrmBroadcast(context, drmRequest);
    }

    private TimeHandler timeHandler;
    /**
     * Fires only if no id-1 reply cancels it within the delay. It builds a help and exit dialog
     * and reports DRM_SERVICE_NOT_AVAILABLE_FAILURE through onInitDone.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            String title = AssetsHelper.getString(context, "LORRIVIA_TITLE");
            String message = AssetsHelper.getString(context, "LORRIVIA_REGISTRATION_ERROR");
            ActionDialog.ActionButton helpAction = new ActionDialog.ActionButton(AssetsHelper.getString(context, "LORRIVIA_LABEL_HELP"), "mma://contact");
            ActionDialog.ActionButton exitAction = new ActionDialog.ActionButton(AssetsHelper.getString(context, "LORRIVIA_LABEL_EXIT"), null);
            ActionDialog actionDialog = new ActionDialog(title, message, helpAction, exitAction);
            observer.onInitDone(LorriviaDRMInitStatus.DRM_SERVICE_NOT_AVAILABLE_FAILURE, actionDialog);
        }
    };

    /**
     * Adds no behaviour of its own. Because it is built without a Looper argument, it posts to the
     * Looper of the thread that creates it.
     */
    static class TimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Creating the handler on a thread without a Looper throws, and start's catch block turns that
     * into REGISTRATION_FAILURE.
     */
    private void startTimeout()
    {
        timeHandler = new TimeHandler();
        //10 seconds in milliseconds
        timeHandler.postDelayed(timeoutRunnable, 10000);
    }

    /**
     * Sends request id 1, reached through requestInit when processSDKResponse sees a reply with id
     * 1.
     */
    private void sendInitRequest()
    {
        DRMRequest drmRequest = DRMRequest.createNewRequest(1, context);
        BroadcastHelper.sendDrmBroadcast(context, drmRequest);
    }

    /**
     * The observer is stored first because the failure paths below and later broadcasts both
     * report through it. In the installed branch the receiver is registered before the request
     * goes out, and the timeout starts after it. Any exception on either branch yields
     * REGISTRATION_FAILURE with help and exit buttons.
     */
    public void start(LorriviaDrmObserver observer)
    {
        this.observer = observer;
        try {
            drmBroadcastReceiver = new DrmBroadcastReceiver();
            if (PackageHelper.isXgenInstalled(context)) {
                Logger.debug(TAG + ": startInitlization: STORE INSTALLED.");
                registerReceiver();
                sendRegistrationRequest();
                startTimeout();
            } else {
                // When the service package is missing, no receiver is registered. The dialog's
                // positive button carries the store URL from assets and the negative one has no
                // target.
                Logger.error(TAG + ": startInitlization: STORE NOT FOUND.");
                String title = AssetsHelper.getString(context, "LORRIVIA_TITLE");
                String message = AssetsHelper.getString(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE");
                String storeUrl = AssetsHelper.getString(context, "LORRIVIA_STORE_URL");
                ActionDialog.ActionButton installDrmPost = new ActionDialog.ActionButton(AssetsHelper.getString(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_POS_BTN_TEXT"),
                                                                                        storeUrl);
                ActionDialog.ActionButton installDrmNeg = new ActionDialog.ActionButton(AssetsHelper.getString(context, "LORRIVIA_INSTALL_APP_STORE_MESSAGE_NEG_BTN_TEXT"),
                                                                                        null);
                ActionDialog installMessage = new ActionDialog(title,
                                                                message,
                                                                installDrmPost,
                                                                installDrmNeg);
                observer.onInitDone(LorriviaDRMInitStatus.APP_STORE_NOT_INSTALLED_FAILURE, installMessage);
            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            String title = AssetsHelper.getString(context, "LORRIVIA_TITLE");
            String message = AssetsHelper.getString(context, "LORRIVIA_REGISTRATION_ERROR");
            ActionDialog.ActionButton helpAction = new ActionDialog.ActionButton(AssetsHelper.getString(context, "LORRIVIA_LABEL_HELP"), "mma://contact");
            ActionDialog.ActionButton exitAction = new ActionDialog.ActionButton(AssetsHelper.getString(context, "LORRIVIA_LABEL_EXIT"), null);
            ActionDialog actionDialog = new ActionDialog(title, message, helpAction, exitAction);
            this.observer.onInitDone(LorriviaDRMInitStatus.REGISTRATION_FAILURE, actionDialog);
        }
    }



    /*
    * This class receives DRM response broadcasts from the DRM service
    */
    class DrmBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * For a receiver registered on a context this runs on the main thread. A payload that
         * DrmJsonHelper cannot parse is reported as SERVICE_PARSER_ERROR with no dialog.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.lorrivia.xgen.drm.TRIGGER_RESPONSE"))
            {
                String tempResult = intent.getStringExtra("Response");
                try {
                    SDKResponse sdkResponse = DrmJsonHelper.getSDKResponse(tempResult);
                    processSDKResponse(sdkResponse);

                } catch (JSONException e) {
                    observer.onServiceFailure(SDKResponse.LorriviaDRMResponseStatus.SERVICE_PARSER_ERROR,
                                              AssetsHelper.getString(context, "LORRIVIA_DRM_RESPONSE_PARSE_ERROR"),
                                              null);
                }
            }
        }
    };
    public abstract void onAppValid();
    public abstract void onInitFailed(LorriviaDRMInitStatus status, ActionDialog dialog);
    public abstract void onResponseFailed(SDKResponse.LorriviaDRMResponseStatus status, ActionDialog dialog);

    public String getPackageName()
    {
        return this.packageName;
    }

    public void stop()
    {
        this.unregisterReceiver();
    }

    public void requestInit()
    {
        this.sendInitRequest();
    }
    
    public void sendReleaseRequest()
    {
        DRMRequest drmRequest = DRMRequest.createNewRequest(512, context);
        BroadcastHelper.sendDrmBroadcast(context, drmRequest);
    }

    /**
     * Orders instances by the natural string order of their package names, the same field equals
     * compares; a null package name throws NullPointerException.
     */
    public static Comparator<Lorrivia> PACKAGE_COMPARATOR = new Comparator<Lorrivia>()
    {
        public int compareByPackage(Lorrivia obj1, Lorrivia obj2)
        {
            return obj1.getPackageName().compareTo(obj2.getPackageName());
        }

        @Override
        public int compare(Lorrivia obj1, Lorrivia obj2)
        {
            return compareByPackage(obj1, obj2);
        }
    };
    /**
     * Two instances are equal when their package names are equal; any other object falls back to
     * identity comparison.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;
        if(o instanceof Lorrivia)
        {
            Lorrivia temp = (Lorrivia)o;
            isEqual = this.packageName.equals(temp.getPackageName());
        }
        else
        {
            isEqual = super.equals(o);
        }
        return isEqual;
    }

    @Override
    public String toString()
    {
        return this.packageName;
    }
}
