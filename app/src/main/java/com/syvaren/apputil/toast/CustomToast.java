package com.syvaren.apputil.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvaren.R;

public class CustomToast {

    /**
     * Only the 3000 ms display time is read when a toast is built. The second value is used only
     * in Position.equals.
     */
    public static final Position POSITION_A = new Position(3000, -1429471232);
    public static final Position POSITION_B = new Position(3000, -1426094080);
    public static final Position POSITION_C = new Position(3000, -1436116736);


    /**
     * 消息视图
     */
    private View view;
    /**
     * 消息提示显示时间
     */
    private int delayMillis = 3000;


    private ViewGroup.LayoutParams layoutParams;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * When true, TostHandler adds the view to the WindowManager and removes it afterwards. When
     * false, it only changes the view's visibility. Both public getInstance overloads pass true.
     */
    private boolean visible; // 是否显示在window 主要为了区分 app内部toast 与顶部通知 两个不同的模式


    /**
     * @param context the context to use. Usually your Application or Activity
     * object.
     */
    public CustomToast(Context context) {
        this.context = context;
    }

    /**
     * Creates a {@link CustomToast} that displays the given text with the default layout.
     * 
     * @param context The context to use. Usually your Application or Activity
     * object.
     * @param message The message to display in this {@link CustomToast}.
     * @param position The position style that supplies the display time.
     * @return The newly created {@link CustomToast}.
     */
    public static CustomToast getInstance(final Context context, final CharSequence message, final Position position) {
        return getInstance(context, message, position, R.layout.app_toast);
    }

    /**
     * Creates a {@link CustomToast} that displays the given text in a custom layout.
     * 
     * @param context The context to use. Usually your Application or Activity
     * object.
     * @param message The message to display in this {@link CustomToast}.
     * @param position The position style that supplies the display time.
     * @param layoutId The id of the custom layout to be inflated.
     * @return The newly created {@link CustomToast}.
     */
    public static CustomToast getInstance(final Context context, final CharSequence message, final Position position, final int layoutId) {
        // The layout is inflated without a parent and must contain a TextView with id
        // android.R.id.message, or building the toast throws.
        return getInstance(context, message, position, ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null), true);
    }

    /**
     * Creates a {@link CustomToast} that displays the given text in the given view.
     * 
     * @param context The context to use. Usually your Application or Activity
     * object.
     * @param message The message to display in this {@link CustomToast}.
     * @param position The position style that supplies the display time.
     * @param view The view to be displayed in this {@link CustomToast}.
     * @param visible Whether the view is shown in its own window.
     * @return The newly created {@link CustomToast}.
     */
    private static CustomToast getInstance(final Context context, final CharSequence message, final Position position, final View view, boolean visible) {
        final CustomToast AppMsg = new CustomToast(context);
        ((TextView) view.findViewById(android.R.id.message)).setText(message);

        AppMsg.view = view;
        // A null position throws here.
        AppMsg.delayMillis = Position.getDelayMillis(position);

        AppMsg.visible = visible;

        return AppMsg;
    }

    /**
     * Close all queued {@link CustomToast}s immediately.
     */
    public static void showWin() {
        // Dismisses every queued toast at once and drops pending handler messages.
        TostHandler.getInstance().showTopByWin();
    }

    /**
     * Add this {@link CustomToast} to the display queue.
     */
    public void show() {
        // Queued toasts are shown one at a time, each for its own delay, in the order show was
        // called.
        TostHandler.getInstance().show(this);
    }

    /**
     * Set the text displayed in this {@link CustomToast}.
     * 
     * @param resourceId The resource id of the text to display.
     */
    public void setMessage(final int resourceId) {
        setMessage(context.getText(resourceId));
    }

    /**
     * Set the text displayed in this {@link CustomToast}.
     * 
     * @param message The text to display.
     */
    public void setMessage(final CharSequence message) {
        if (this.view == null) {
            throw new RuntimeException("This AppMsg was not created with AppMsg.makeText()");
        }

        final TextView textView = (TextView) this.view.findViewById(android.R.id.message);
        if (textView == null) {
            throw new RuntimeException("This AppMsg was not created with AppMsg.makeText()");
        }

        textView.setText(message);
    }

    /**
     * Return whether or not this {@link CustomToast} is visible.
     */
    public boolean isVisible() {
        // In window mode, visible means the view is attached to a parent. Otherwise it means the
        // view's visibility is VISIBLE.
        return visible ? this.view != null && this.view.getParent() != null : this.view.getVisibility() == View.VISIBLE;
    }

    /**
     * @return The inflated {@link android.view.View} of this {@link CustomToast}.
     */
    public View getView() {
        return view;
    }

    public int getDelayMillis() {

        return delayMillis;

    }

    /** @return The {@link android.view.ViewGroup.LayoutParams} of this {@link CustomToast}. */
    public ViewGroup.LayoutParams getLayoutParams() {
        if (layoutParams == null) {
            // Created lazily with WRAP_CONTENT in both directions and kept for later calls.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;

    }

    public boolean getVisible() {
        return visible;
    }

    public Context getContext() {
        return context;

    }

}
