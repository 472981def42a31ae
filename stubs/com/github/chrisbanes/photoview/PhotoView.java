package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in: the zoomable image view under the name this app imports, which no registry serves
 * here. It hands all the work on to the same library's older release,
 * com.github.chrisbanes.photoview:library:1.2.4 (uk.co.senab.photoview.PhotoView).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
