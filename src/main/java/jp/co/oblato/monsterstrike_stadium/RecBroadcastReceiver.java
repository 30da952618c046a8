/*
 * Listens for a broadcast from an optional Lobi recording library and passes its result to native
 * code. The library class and its constants are found by reflection, so when the class is absent,
 * start registers nothing and stop does nothing. start and stop share one static receiver.
 * onReceive looks the constants up again and calls the native method only when both names resolve
 * and the action matches.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RecBroadcastReceiver extends BroadcastReceiver {

	static private Class<?> lobiRecClass = null;
	static private BroadcastReceiver receiver = null;
	
	private static Class<?> loadLobiRecClass() {
	
		Class<?> classObj = null;
	
		try {
			// A missing class gives null, which makes start skip registration entirely.
			classObj = Class.forName("com.kayac.lobi.libnakamap.rec.LobiRec");
		} catch (ClassNotFoundException e) {
			classObj=null;
		}
		return classObj; 
	}
	
	private static String getStaticFieldValue(String fieldName) {

		String fieldValue = null;
		if (lobiRecClass != null) {
			try {
				// Reads a static String constant. Passing null to get works because the field is
				// static.
				Field f = lobiRecClass.getDeclaredField(fieldName);
				fieldValue = (String) f.get(null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				fieldValue = null;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				fieldValue = null;
			}
		}
		return fieldValue;
	}
	
	public static void start(Context context) {
		
		lobiRecClass = loadLobiRecClass();

		if (lobiRecClass != null) {
			
			// Each field name here that resolves adds one action to the filter.
			ArrayList<String> fieldNameArrayList = new ArrayList<String>();
			fieldNameArrayList.add("ACTION_FINISH_POST_VIDEO_ACTIVITY");
	
			IntentFilter intentFilter= new IntentFilter();
			for (String fieldName : fieldNameArrayList) {
				String action = getStaticFieldValue(fieldName);
				if (action != null) {
					intentFilter.addAction(action);						
				}
			}
		
			// The shared instance is reused, so stop can unregister the same object that was
			// registered.
			if (receiver == null) {
				receiver = new RecBroadcastReceiver();
			}
			
			// If no action resolved, the filter is empty and matches no broadcast.
			context.registerReceiver(receiver, intentFilter);
		}
	}

	public static void stop(Context context) {
		
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		
	}
			
	@Override
	public void onReceive(Context context, final Intent intent) {
		
		if (intent != null) {
			
			String intentAction = intent.getAction();
			
			String targetIntentAction = getStaticFieldValue("ACTION_FINISH_POST_VIDEO_ACTIVITY");
			String targetExtra = getStaticFieldValue("EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST");
			if (targetIntentAction != null && targetExtra != null) {
				if (targetIntentAction.equals(intentAction)) {
					// false is used when the extra is missing.
					boolean tryPost = intent.getBooleanExtra(targetExtra, false);
					onFinishPostVideoActivity(tryPost);
				}					
			}
		}
	
	}
	
	/**
	 * The body is supplied through JNI, and this receives the tryPost flag from the library's
	 * broadcast.
	 */
	private native void onFinishPostVideoActivity(boolean tryPost);
	
}
