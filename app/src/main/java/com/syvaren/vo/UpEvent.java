/*
 * Mutable event with two int fields; both are 0 until set.
 */
package com.syvaren.vo;

/**
 * EventBus event asking the main screen to refresh a badge: status says which (e.g. 4 chat,
 * 11 today tab, 16 today update), count is the number to show.
 */
public class UpEvent {

    private int status;

    /**
     * Number shown on the badge chosen by status.
     */
    private int count;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
