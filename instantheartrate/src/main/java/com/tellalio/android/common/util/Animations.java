/*
 * Loads an animation resource, runs it on a view and settles the view's visibility around it. The
 * shorter overloads fill in a zero start offset and no follow-up task. On start a GONE or
 * INVISIBLE target is made VISIBLE so the animation can be seen; on end the target takes
 * endViewState, and the optional Runnable runs after that.
 */
package com.tellalio.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * A simple helper wrapping boilerplate code handling Android animations.
 */
public class Animations {

    private Context context;

    public Animations(Context c) {
        context = c;
    }

    public void animate(int anim, View target, final int endViewState) {
        animate(anim, target, endViewState, 0);
    }

    public void animate(int anim, final View target,
                        final int endViewState, long startOffset) {
        animate(anim, target, endViewState, startOffset, null);
    }

    public void animate(int anim, final View target,
                        final int endViewState, long startOffset, final Runnable post) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        // An offset of zero or less leaves the resource's own offset in place.
        if (startOffset > 0)
            animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (target.getVisibility() == View.GONE || target.getVisibility() == View.INVISIBLE)
                    target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(endViewState);
                if (post != null)
                    try {
                        ((Activity) context).runOnUiThread(post);
                    } catch (Exception e) {
                        post.run();
                        e.printStackTrace();
                    }
            }
        });
        target.startAnimation(animation);
    }
}
