/* Stand-in for Lobi's video recorder (com.kayac.lobi.libnakamap.rec.LobiRec): its two constants. */
package com.kayac.lobi.libnakamap.rec;

public class LobiRec {
    public static final String ACTION_FINISH_POST_VIDEO_ACTIVITY = "com.kayac.lobi.libnakamap.rec.FINISH_POST_VIDEO_ACTIVITY";
    public static final String EXTRA_FINISH_POST_VIDEO_ACTIVITY_TRY_POST = "com.kayac.lobi.libnakamap.rec.TRY_POST";
}
