/*
 * Plays an animation resource on a view and ties the view's visibility to it. When showing, the
 * view becomes VISIBLE as the animation starts; when hiding, it becomes GONE only once the
 * animation ends, so it stays visible for the whole exit animation.
 */
package com.quavorio.picklejobsltd.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class PickleAnimation {
    public static void animateView(int anim, Context context, final View animationView, final boolean isShow){
        Animation slideOut =  AnimationUtils.loadAnimation(context, anim);
        animationView.startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(isShow)
                    animationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE also frees the view's space in the layout.
                if(!isShow)
                    animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
