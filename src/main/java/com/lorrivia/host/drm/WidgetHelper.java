/*
 * Repaints the widgets of one provider in this app so every image in them is covered by a
 * half-transparent blue layer carrying text read from assets. processWidgetFromAppContext finds
 * the first installed provider belonging to this package and passes its widget ids to
 * updateWidget. For each id, updateWidget inflates the widget's initial layout locally,
 * collectImageViews gathers its ImageViews into the shared static list, and drawHoverTextOnImages
 * overlays each image via drawTextOnBitmap. The resulting RemoteViews are then pushed to
 * AppWidgetManager.
 */
package com.lorrivia.host.drm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

class WidgetHelper {
	public static final String TAG = WidgetHelper.class.getSimpleName();
    /**
     * Static and shared by updateWidget, so concurrent updates would mix views. It is cleared for
     * each widget id, so it holds only that widget's views.
     */
    private static ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    
    /**
     * For each collected view, starts from a blank 200x200 bitmap, or from a mutable ARGB copy of
     * the view's own bitmap when it shows a BitmapDrawable; the copy matters because a Canvas can
     * draw only into a mutable bitmap. The result is set on the view with the same id in
     * contentView.
     */
    private static void drawHoverTextOnImages(Context context, RemoteViews contentView, ArrayList<ImageView> imageViews)
    {
    	final String widgetHoverText = AssetsHelper.getString(context, "LORRIVIA_WIDGET_HOVER_TEXT");
        for(int i=0; i<imageViews.size(); i++)
        {
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            ImageView imageView = imageViews.get(i);
            Drawable d = imageView.getDrawable();
            if (d != null && d instanceof BitmapDrawable) 
            {
            	Bitmap bitmap1 = ((BitmapDrawable)d).getBitmap();
            	if (bitmap1 != null)
            		bitmap = Bitmap.createBitmap(bitmap1).copy(Bitmap.Config.ARGB_8888, true);
            }

            bitmap = drawTextOnBitmap(context, bitmap, widgetHoverText);
            contentView.setBitmap(imageViews.get(i).getId(), "setImageBitmap", bitmap);
        }
    }

    /**
     * Depth-first walk appending every ImageView under v to the static list without clearing it; v
     * must be a ViewGroup or the cast throws, which updateWidget catches and logs.
     */
    private static void collectImageViews(View v)
    {
        ViewGroup g = (ViewGroup)v;
        for (int i = 0; i < g.getChildCount(); i++)
        {
            View view = g.getChildAt(i);
            Logger.debug(view.getClass().getName());

            if (view instanceof ImageView)
                imageViews.add((ImageView)g.getChildAt(i));
            else if (view instanceof ViewGroup)
                collectImageViews(view);
        }
    }

    /**
     * Draws in place and returns the same bitmap: a blue fill at alpha 128 over the whole area,
     * then the text wrapped to the bitmap width and centred per line from the top edge. Text size
     * is width/32 in integer division times display density, so a 200 px bitmap at density 2.0
     * gives 6 x 2.0 = 12 px.
     */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text)
    {
        Canvas canvas = new Canvas(bitmap);
 
        canvas.save();

        float scale = context.getResources().getDisplayMetrics().density;
        float textSize = canvas.getWidth() / 32;
        Logger.debug("[width,height,scale]=("+bitmap.getWidth()+ ", "+bitmap.getHeight()+", "+scale+")");
        TextPaint textPt = new TextPaint();
        textPt.setColor(Color.WHITE);
        textPt.setStyle(Paint.Style.FILL);
        textPt.setAntiAlias(true);
        textPt.setStrokeWidth(6F);
        textPt.setTextSize(textSize * scale);        
        textPt.setShadowLayer (4.0f, 4.0f, 4.0f, Color.GRAY);  
        
        StaticLayout mTextLayout = new StaticLayout(
                text, textPt,
                canvas.getWidth(), Alignment.ALIGN_CENTER, 1.0F, 0.0F,
                false);

        canvas.restore();

        Paint backgroundPt = new Paint();
        backgroundPt.setStyle(Paint.Style.FILL);
        backgroundPt.setColor(Color.BLUE);
        backgroundPt.setAlpha(128);
        Rect rt = new Rect();
        rt.top = 0;
        rt.left = 0;
        rt.bottom = canvas.getHeight();
        rt.right = canvas.getWidth();
        // The fill goes down before the text so the text stays on top of it.
        canvas.drawRect(rt, backgroundPt);

        mTextLayout.draw(canvas);
    	return bitmap;
    }
    
    /**
     * Stops at the first installed provider whose package matches one of this app's receivers and
     * updates only that provider's widgets; throws NameNotFoundException if this package's info
     * cannot be read.
     */
    public static void processWidgetFromAppContext(Context context) throws PackageManager.NameNotFoundException
    {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		List<AppWidgetProviderInfo> provides = appWidgetManager.getInstalledProviders();
		if (provides == null)
			return;
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
		ActivityInfo[] activityInfo = packageInfo.receivers;
		// null when this app declares no receivers, so none of its widgets can be installed
		if (activityInfo == null)
			return;

	    for(AppWidgetProviderInfo appWidgetProviderInfo: provides)
	    {
	        ComponentName componentName = appWidgetProviderInfo.provider;
	        Logger.debug("processWidgetFromAppContext:"+componentName.getClassName());
			for(int i=0; i<activityInfo.length; i++)
			{		
				if (activityInfo[i].packageName.equals(componentName.getPackageName()))
				{
			        int[] appwidgetIds = appWidgetManager.getAppWidgetIds(componentName);
			        updateWidget(context, appWidgetManager, appwidgetIds);
			        return;
				}
			}
	    }
    }
    
    /**
     * Each widget id is handled on its own: an id without provider info is skipped, and an
     * exception for one id is logged without stopping the others.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for(int i=0; i<appWidgetIds.length; i++)
		{
        	imageViews.clear();
        	try
        	{
	            int layoutId = -1; 
	            
	            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetIds[i]); 
	            if(appWidgetInfo != null)
	            { 
	            	layoutId = appWidgetInfo.initialLayout; 
	            	RemoteViews views = new RemoteViews(context.getPackageName(), layoutId); 
	            	// Inflating into a throwaway LinearLayout parent gives a real view tree whose
	            	// ImageViews and drawables can be read; the widget on screen is not touched
	            	// yet.
	            	View widgetview = views.apply(context, new LinearLayout(context));            
	    			collectImageViews(widgetview);
	    			drawHoverTextOnImages(context, views, imageViews);
	    			// Reapplying runs the queued setImageBitmap actions on the local tree as well;
	    			// the widget on screen changes only with updateAppWidget below.
	    			views.reapply(context, widgetview);
	    			
	    			// Tell the AppWidgetManager to perform an update on the current app widget 
	    			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
	            }
        	}
        	catch(Exception e)
        	{
        		Logger.printStackTrace(e);
        	}
		}
    }
}
