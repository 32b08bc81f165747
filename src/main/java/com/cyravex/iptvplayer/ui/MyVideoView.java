/*
 * VideoView subclass adding no behavior; its single constructor is the two-argument one that
 * layout inflation calls.
 */
package com.cyravex.iptvplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
