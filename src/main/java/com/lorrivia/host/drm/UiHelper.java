/*
 * Shows blocking alert dialogs that end the current activity, plus a toast helper. The dialog
 * builders attach button handlers that may launch an intent and then finish the activity, and pass
 * each built dialog to registerAndShowDialog. That method keeps at most one dialog per activity in
 * a shared static map and shows it on the UI thread. Each dialog's dismiss listener removes its
 * activity's entry, letting a later dialog be registered, and the store dialogs also cancel the
 * NotificationHelper notification before acting.
 */
package com.lorrivia.host.drm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class UiHelper {
    public static final String TAG = UiHelper.class.getSimpleName();
    /**
     * Tracks the dialog registered for each activity; this strong static reference keeps the map
     * reachable, so dialogsRef.get() does not return null while the class is loaded.
     */
    private static Map<Activity, Dialog> dialogs = new HashMap<Activity, Dialog>();
    static WeakReference<Map<Activity, Dialog>> dialogsRef = new WeakReference<Map<Activity, Dialog>>(dialogs);
    
    /**
     * Registers and shows the dialog only when the activity is not finishing and has none
     * registered yet; otherwise the new dialog is dropped unshown. The entry is stored on the
     * calling thread while show is posted to the UI thread, so callers need not be on it.
     */
    private static void registerAndShowDialog(final Activity activity, final Dialog dialog)
    {
        if (activity != null && !(activity.isFinishing()) && !(dialogsRef.get().containsKey(activity)))
        {
        	dialogsRef.get().put(activity, dialog);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() 
                {
                	dialog.show();
                }
            });
        }
    }
    
    /**
     * Non-null title and message from actionDialog override the defaults. With no buttons defined,
     * one default positive button just finishes the activity; otherwise each defined button gets
     * its own handler.
     */
    public static void showDialogAndExit(final Activity activity, String defTitle, String defMessage, String defPositiveText, final ActionDialog actionDialog)
    {
    	Logger.debug(TAG + ": showDialogAndExit");
    	String title = (actionDialog.getTitle() != null) ? actionDialog.getTitle() : defTitle;
    	String message = (actionDialog.getMessage() != null) ? actionDialog.getMessage() : defMessage;
    	final ActionDialog.ActionButton posActionButton = actionDialog.getPosActionButton();
    	final ActionDialog.ActionButton negActionButton = actionDialog.getNegActionButton();
    	final ActionDialog.ActionButton neuActionButton = actionDialog.getNeuActionButton();
    	final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so back presses and outside taps cannot close it; only a button can.
        builder.setCancelable(false);

        if (posActionButton == null && negActionButton == null && neuActionButton == null) 
        {
	        builder.setPositiveButton(defPositiveText, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	activity.finish();
	            }
	        });
        }
        else
        {
	        if (posActionButton != null)
	        {
		        builder.setPositiveButton(posActionButton.getLabel(), new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int which)
		            {
		                if (posActionButton.getAction() != null)
		                {
		                	Logger.error(TAG + ": showDialogAndExit:posActionButton.getAction(): "+posActionButton.getAction().toString());
		                	IntentHelper.startActionViewIntent(activity.getApplicationContext(), posActionButton.getAction());
		                }
		                else
		                	Logger.error(TAG + ": showDialogAndExit:posActionButton.getAction() is NULL");
		            	// Finishes the activity whether or not an action was present or launched.
		            	activity.finish();
		            }
		        });
	        }
	        if (negActionButton != null)
	        {
		        builder.setNegativeButton(negActionButton.getLabel(), new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int which)
		            {
		                if (negActionButton.getAction() != null)
		                	IntentHelper.startActionViewIntent(activity.getApplicationContext(), negActionButton.getAction());
		            	activity.finish();
		            }
		        });
	        }
	        // The neutral button launches its action without finishing the activity; the click
	        // still closes the dialog, and the dismiss listener frees the activity's slot.
	        if (neuActionButton != null)
	        {
		        builder.setNeutralButton(neuActionButton.getLabel(), new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int which)
		            {
		                if (neuActionButton.getAction() != null)
		                	IntentHelper.startActionViewIntent(activity.getApplicationContext(), neuActionButton.getAction());                
		            }
		        });
	        }
        }
        
        Dialog actionDialogInstance = builder.create();
        // Removing the entry on dismiss lets the same activity show another dialog later.
        actionDialogInstance.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) 
            {
                dialogsRef.get().remove(activity);
            }
        });
        
        registerAndShowDialog(activity, actionDialogInstance);
    }
    
    public static void showInstallStoreDialogAndExit(Activity activity, String installUri, String title, String message, String positiveButton, String negativeButton)
    {
        Intent intent = IntentHelper.getActionViewIntent(activity, installUri);
        showStoreDialogAndExit(activity, intent, title, message, positiveButton, negativeButton);
    }
    
    public static void showOpenStoreDialogAndExit(Activity activity, String openUri, String title, String message, String positiveButton, String negativeButton)
    {
        // openUri is passed here as a package name to build a launch intent.
        Intent intent = IntentHelper.getLaunchIntentForPackage(activity, openUri);
        showStoreDialogAndExit(activity, intent, title, message, positiveButton, negativeButton);
    }

    /**
     * Both buttons cancel notification 1001 and finish the activity; the positive one first tries
     * to start intent and only logs a failure to do so, so the activity still finishes.
     */
    public static void showStoreDialogAndExit(final Activity activity, final Intent intent, String title, String message, String positiveButton, String negativeButton)
    {
    	Logger.debug(TAG + ": showStoreDialogAndExit");
    	final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(false);
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	NotificationHelper.clearNotification(activity);
    			activity.finish();
            }
        });

        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                NotificationHelper.clearNotification(activity);

                try
                {
                    activity.startActivity(intent);
                }
                catch(Exception e)
                {
                    Logger.printStackTrace(e);
                }

                activity.finish();
            }
        });
        Dialog storeDialog = builder.create();
        storeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) 
            {
                dialogsRef.get().remove(activity);
            }
        });
        
        registerAndShowDialog(activity, storeDialog);
    }
    

    static public void showToast(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
