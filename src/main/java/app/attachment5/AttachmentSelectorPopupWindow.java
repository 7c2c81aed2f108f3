/*
 * Shows a full-width bottom popup with six attachment buttons. Each button has a small click
 * listener that logs the press and, when the listener field is set, calls the matching method on
 * it. The constructor inflates the layout, finds the buttons, and sets the window's size,
 * animation style, background and focus. showAnimated then places the window at the bottom of a
 * parent and pops the buttons in with staggered scale animations. A caller must assign listener
 * before any tap has an effect.
 */
package app.attachment5;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.config7.AppConfig;
import preferences.PreferenceHelper;

public final class AttachmentSelectorPopupWindow extends PopupWindow {

    /**
     * Left null by the constructor, so taps are only logged until a caller assigns it; button
     * listeners read it at click time, so it can also be replaced while the popup is shown.
     */
    public AttachmentSelectionListener listener;
    public final ImageView imageButton;
    public final ImageView videoButton;
    public final ImageView fileButton;
    public final ImageView calendarButton;
    public final ImageView contactButton;
    public final ImageView mapButton;

    public AttachmentSelectorPopupWindow(Context context) {
        super(context);
        View view = View.inflate(context, 2131558557, null);

        // Each cast assumes the id refers to an ImageView in the inflated layout; any other view
        // class there throws ClassCastException.
        imageButton = (ImageView) view.findViewById(2131362234);
        videoButton = (ImageView) view.findViewById(2131362235);
        mapButton = (ImageView) view.findViewById(2131362233);
        calendarButton = (ImageView) view.findViewById(2131362230);
        contactButton = (ImageView) view.findViewById(2131362231);
        fileButton = (ImageView) view.findViewById(2131362232);
        // Each listener holds this window rather than the listener field itself, so a listener
        // assigned after construction is still reached.
        imageButton.setOnClickListener(new ImageButtonClickListener(this));
        videoButton.setOnClickListener(new VideoButtonClickListener(this));
        mapButton.setOnClickListener(new MapButtonClickListener(this));
        calendarButton.setOnClickListener(new CalendarButtonClickListener(this));
        contactButton.setOnClickListener(new ContactButtonClickListener(this));
        fileButton.setOnClickListener(new FileButtonClickListener(this));

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the int stored under "keyboard_height" in the app preferences, with
        // AppConfig.defaultAvatarSize passed as the default.
        setHeight(PreferenceHelper.getPreferences(context).getInt("keyboard_height",
                AppConfig.defaultAvatarSize));
        setAnimationStyle(2132082690);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(2131099688)));
        // With INPUT_METHOD_NOT_NEEDED the window is placed without regard to the soft keyboard,
        // so it may cover the keyboard's area.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A focusable popup receives key events, such as back, while it is shown.
        setFocusable(true);
        setTouchable(true);
    }

    /**
     * Grows target from zero to full size around the middle of its top edge (pivot x 50%, y 0%),
     * overshooting slightly before settling. It starts delay ms after the call and runs 300 ms;
     * for example, delay 75 finishes at 375 ms.
     */
    public static void scaleIn(int delay, View target) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f));
        animationSet.setInterpolator(new OvershootInterpolator(1f));
        animationSet.setDuration(300);
        animationSet.setStartOffset(delay);
        target.startAnimation(animationSet);
    }

    public void showAnimated(View parent) {
        // The window is shown first, at the bottom of parent's window with no offset. The buttons
        // then animate in two waves: calendar, contact and file start at 75 ms, and image, video
        // and map at 150 ms.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        scaleIn(150, imageButton);
        scaleIn(75, calendarButton);
        scaleIn(150, videoButton);
        scaleIn(75, contactButton);
        scaleIn(150, mapButton);
        scaleIn(75, fileButton);
    }

}
