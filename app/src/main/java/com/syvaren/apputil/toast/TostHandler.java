/*
 * Shows CustomToast views one at a time from a first-in, first-out queue, driving each step with
 * messages to itself. show enqueues a toast and calls showTop when the queue was empty. showTop
 * posts MSG_CREATE for a hidden head, and createView attaches the view, shows it and posts
 * MSG_BIND_WIN after the toast's delay. showByWindow then takes the view down, drops the head and
 * posts MSG_NEXT_DELAY for the next toast. The no-argument Handler constructor binds to the Looper
 * of the thread that first calls getInstance, and every step runs there.
 */
package com.syvaren.apputil.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.syvaren.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 按队列依次显示顶部消息
 * 
 */
class TostHandler extends Handler {
    private static TostHandler instance;
    /**
     * The head is the toast currently on screen. It normally leaves the queue in showByWindow.
     */
    private Queue queue; // 队列 先进先出
    /**
     * 显示下一条消息
     */
    private static final int MSG_NEXT_DELAY = 794631;
    private static final int MSG_CREATE = -1040157475;
    private static final int MSG_BIND_WIN = -1040155167;

    TostHandler() {
        queue = new LinkedList<CustomToast>();
    }

    static TostHandler getInstance() {
        if (TostHandler.instance == null) {
            synchronized (TostHandler.class) {
                if (TostHandler.instance == null) {
                    TostHandler.instance = new TostHandler();
                }
            }

        }
        return TostHandler.instance;

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CREATE: // 创建新的视图
                createView((CustomToast) msg.obj);
                break;
            case MSG_BIND_WIN:
                showByWindow((CustomToast) msg.obj);
                break;
            case MSG_NEXT_DELAY: // 显示下一条消息
                showTop();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * 加入到WIN
     * 
     * @param context
     * @param view
     * @param par
     */
    private void addMessView(Context context, View view, ViewGroup.LayoutParams par) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        // The window wraps its content at the top of the screen as a toast-type window that takes
        // no touches or focus and keeps the screen on while it is shown.
        localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        localLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        localLayoutParams.format = PixelFormat.TRANSLUCENT;
        localLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        localLayoutParams.gravity = Gravity.TOP;

        localLayoutParams.windowAnimations = R.style.AppToast;// 设置动画

        localLayoutParams.alpha = 50;

        localLayoutParams.setTitle("Toast");
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 保持屏幕常亮。
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE // 窗口不接收触摸事件。
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 标记使这个窗口不接受按键聚焦。
        // Offsets the window 48 scaled units from the top, for example 108 pixels when the shorter
        // screen side is 1080.
        localLayoutParams.y = AppTostPosition.scale(48);
        manager.addView(view, localLayoutParams);
        return;

    }

    private void showByWindow(CustomToast paramAppToast) {
        try {
            WindowManager localWindowManager;
            Context localContext = paramAppToast.getContext();


            localWindowManager = (WindowManager) localContext.getSystemService(Context.WINDOW_SERVICE);
            if (localWindowManager != null) {
                // 通知栏消息直接操作
                if (!paramAppToast.getVisible()) {
                    paramAppToast.getView().setVisibility(View.GONE);
                }
                // Drops the queue head, which callers pass in as the toast being taken down.
                queue.poll();
                // Window toasts are removed from the WindowManager, while other toasts stay in
                // their parent and are only hidden.
                if (paramAppToast.getVisible()) {
                    localWindowManager.removeView(paramAppToast.getView());
                } else {
                    paramAppToast.getView().setVisibility(View.INVISIBLE);
                }

                this.sendMessage(this.obtainMessage(MSG_NEXT_DELAY));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示顶部视图
     */
    private void showTop() {
        if (!queue.isEmpty()) {
            CustomToast toast = (CustomToast) queue.peek();
            // A toast without a context is dropped and the next head is tried at once, with one
            // recursive call per dropped toast.
            if (toast.getContext() == null) {
                queue.poll();
                showTop();
                return;
            }
            // isVisible means attached to a parent for window toasts and View.VISIBLE for the
            // others; a head that is already visible is checked again after its own delay.
            if (!toast.isVisible()) { // 创建新的消息 或绑定已创建消息
                Message msg = this.obtainMessage(MSG_CREATE);
                msg.obj = toast;
                this.sendMessage(msg);
            } else {
                Message msg = obtainMessage(TostHandler.MSG_NEXT_DELAY);
                sendMessageDelayed(msg, toast.getDelayMillis());

            }

        }

    }

    /**
     * 创建新的视图
     * 
     * @param paramAppToast
     */
    private void createView(CustomToast paramAppToast) {
        View view = paramAppToast.getView();
        if (view.getParent() == null) {
            // 添加视图
            addMessView(paramAppToast.getContext(), view, paramAppToast.getLayoutParams());
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        Message msg = obtainMessage(TostHandler.MSG_BIND_WIN);
        msg.obj = paramAppToast;
        // The toast stays on screen for its delay, for example 3000 ms for POSITION_A, before
        // showByWindow takes it down.
        sendMessageDelayed(msg, paramAppToast.getDelayMillis());

    }


    /**
     * 加入队列并显示
     * 
     * @param paramAppToast
     */
    void show(CustomToast paramAppToast) {
        // Adding to a non-empty queue only queues it, as the running cycle reaches it in turn.
        // showTop starts a new cycle only when the head is not visible.
        queue.add(paramAppToast);
        // Three quick calls with toasts A, B and C reach showTop only once; B and C follow after
        // A's removal posts MSG_NEXT_DELAY.
        if (queue.size() == 1) {
            showTop();
        }

    }

    /**
     * 立即关闭所有队列中的消息
     */
    void showTopByWin() {
        while (!this.queue.isEmpty()) {
            int size = queue.size();
            showByWindow((CustomToast) queue.peek());
            // If showByWindow failed before its poll, for example on an exception, the size is
            // unchanged and the head is dropped here so the loop ends.
            if (queue.size() == size) {
                queue.poll();
            }
        }
        if (queue != null) {
            queue.clear();
        }

        // Clears the MSG_NEXT_DELAY posted by each showByWindow above and any pending create or
        // bind messages, so no further step runs for the closed toasts.
        this.removeMessages(MSG_NEXT_DELAY);
        this.removeMessages(MSG_CREATE);
        this.removeMessages(MSG_BIND_WIN);
    }
}
