/*
 * A FrameLayout for one domino tile that stores its number, an image index and first/second/front
 * flags, and swaps the image in its second child between a highlight and the chosen card style.
 * applyBacklight turns the highlight on and applyStyle replaces it only while backlightOn is set.
 * Both read the shared preferences the settings screen writes.
 */
package com.talrirex.tarasenko.domino.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DominoCard extends FrameLayout {
    SharedPreferences prefs;
    private int num, imageRand;
    private boolean first, second, front = true, backlightOn = false;
    private ImageView backgroundView;
    private Animation fadeOut;
    String style = "0";

    public DominoCard(Context context) {
        super(context);
        init(context);
    }

    public DominoCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DominoCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so prefs and fadeOut are set before applyBacklight or
     * applyStyle can run.
     */
    void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

    }

    public boolean isFirst() {
        return first;
    }

    public boolean isSecond() {
        return second;
    }

    public boolean isFront() {
        return front;
    }

    public boolean isBacklightOn() {
        return backlightOn;
    }

    /**
     * Does nothing when the preference is off (default on). The child at index 1 must be an
     * ImageView. A first card gets a static bg_first at 60% opacity; any other card gets bg_second
     * at full opacity and then fades out.
     */
    void applyBacklight() {
        if (!prefs.getBoolean("blacklight_preference", true)) {
            return;
        }

        backgroundView = (ImageView) getChildAt(1);
        if (first) {
            backgroundView.setAlpha(0.6f);
            backgroundView.setImageResource(R.drawable.bg_first);
        }
        else {
            backgroundView.setAlpha(1.0f);
            backgroundView.setImageResource(R.drawable.bg_second);
            backgroundView.startAnimation(fadeOut);
        }
        backlightOn = true;
    }

    void applyStyle() {
        // Acts only after applyBacklight set the flag, so a second call changes nothing.
        if (backlightOn) {
            backgroundView = (ImageView) getChildAt(1);
            backgroundView.setAlpha(0.0f);
            style = prefs.getString("style_preference", "0");
            // "0" picks fon_light, "1" fon_black, any other value fon_gold.
            switch (style) {
                case "0":
                    backgroundView.setImageResource(R.drawable.fon_light);
                    break;
                case "1":
                    backgroundView.setImageResource(R.drawable.fon_black);
                    break;
                default:
                    backgroundView.setImageResource(R.drawable.fon_gold);
                    break;
            }
            // Stops a fade that applyBacklight may still be running on a non-first card.
            backgroundView.clearAnimation();
            backlightOn = false;
        }
    }

    public int getImageRand() {
        return imageRand;
    }

    public int getNum() {
        return num;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public void setImageRand(int imageRand) {
        this.imageRand = imageRand;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSecond(boolean second) {
        this.second = second;
    }
}
