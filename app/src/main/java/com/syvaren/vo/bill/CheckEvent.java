/*
 * Event object carrying one int state, which starts at 0.
 */
package com.syvaren.vo.bill;

public class CheckEvent {
    public int state = 0;
}
