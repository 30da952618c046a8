/*
 * Shows a splash screen and moves to MonsterStrikeStadium after one second, but only when a memory
 * check passes. When the check fails, a dialog offers a retry that waits one second and checks
 * again. The retry then either launches the main screen a second later or shows the dialog again.
 * The static hasEnoughMemory links onCreate, onStart and the retry path. onStart posts the timed
 * move and onStop removes it.
 */
package jp.co.oblato.monsterstrike_stadium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {
	
	/**
	 * Static, so it keeps its value across instances of this activity within one process.
	 */
	static boolean hasEnoughMemory = true;

	// posts the timed move to the main screen; onStop takes it back and onStart posts it again
	private final Handler transition = new Handler();
	
	protected void showLowMemoryDialog(){
		
		String text_title = getText(R.string.SplashStartMemoryMin_title).toString();
		String text_body = getText(R.string.SplashStartMemoryMin_body).toString();
		String text_button = getText(R.string.SplashStartMemoryMin_button).toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle(text_title );
        builder.setMessage(text_body);
        builder.setPositiveButton(text_button, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				
				// リロード
				Handler h = new Handler();
	         	// These retry handlers are not the transition handler, so onStop does not remove
	         	// their pending callbacks.
	         	h.postDelayed(new Runnable() {
	     			
	     	        public void run() {
	     	        				    	        	
	     	        	hasEnoughMemory = checkMemoryAvailable();
	     	        	
	     	        	if( hasEnoughMemory ){
		     	            Handler h2 = new Handler();
		     	            h2.postDelayed(new Runnable() {
		     	            	
		     	            	public void run() {
		     	            		// ActivityからAcitivityを起動する
		     	            		Intent intent = new Intent( SplashActivity.this, MonsterStrikeStadium.class);
		     	            		startActivity(intent);
		     	            		finish();
		     	            	}
		     	            }, 1000L);
	     	        	}
	     	        	else{
	     	        		showLowMemoryDialog();
	     	        	}
	     	        }
	     	    }, 1000L);
				
			}
        });
        // Showing a dialog on a finishing activity would fail because its window is going away.
        if ( isFinishing() == true ) {
			return;
		}
        builder.create().show();
		
	}
	
	boolean checkMemoryAvailable(){
		
		boolean ok = true;
		
		Runtime runtime = Runtime.getRuntime();
		// The Java heap in use is the memory reserved so far minus the part of it that is still
		// free.
		long usedMemInByte = runtime.totalMemory() - runtime.freeMemory();
		long usedNativeHeap = Debug.getNativeHeapAllocatedSize();
		long mb = 1024L * 1024L;
		// 20MBの余裕を見て判定する
		long usedMemWithMargin = ( usedMemInByte + usedNativeHeap + 20L * mb ) ;
		long maxHeapSize = runtime.maxMemory();
		
		if( usedMemWithMargin > maxHeapSize ){
			ok = false;
		}
		
		return( ok );
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This runs before onStart, so a failed check keeps onStart from posting the transition
        // and leaves the dialog to drive the flow.
        hasEnoughMemory = checkMemoryAvailable();
        if( !hasEnoughMemory ){
   			showLowMemoryDialog();
   		}
        
        // 画面サイズ情報を取得する
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
		
        // requestWindowFeature must come before setContentView or it throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // The ratio uses the current orientation. For example, 1920/1080 = 1.78 exceeds 1.5 and
        // keeps the status bar, while 1024/768 = 1.33 goes full screen.
        if( (float)display.getHeight()/(float)display.getWidth() > 1.5f ){
        	// 16:9 
        	getWindow().addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
        }
        else{
        	// 4:3 
        	getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        setContentView( R.layout.splash );
        
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	if( hasEnoughMemory ){
	    	// 1秒後にメイン画面へ遷移する
		    transition.postDelayed(new Runnable() {
    			
    	        public void run() {
    	        	
    	            // ActivityからAcitivityを起動する
    	            Intent intent = new Intent( SplashActivity.this, MonsterStrikeStadium.class);
    	            startActivity(intent);
    		        finish();
    	        }
    	    }, 1000L);
    	}
     
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// A null token removes every pending callback on this handler, so leaving the splash
    	// cancels the move and the next onStart posts it again.
    	transition.removeCallbacksAndMessages(null);
    }
}
