/*
 * Mutable customer event; the kind is an int state.
 */
package com.syvaren.vo.custom;

/**
 * EventBus event about a customer: state 1 head image changed, state 2 call mobile.
 */
public class CustomEvent {

    private int state;

    /**
     * Public field set and read directly; it has no accessors.
     */
    public String mobile;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
