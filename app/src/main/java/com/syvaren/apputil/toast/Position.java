/*
 * Immutable toast style that pairs a display time in milliseconds with a color value;
 * getDelayMillis exposes the time, and equals compares both fields.
 */
package com.syvaren.apputil.toast;

/**
 * 顶部 toast 样式
 * 
 */
class Position {

    private final int delayMillis;
    private final int color;


    public Position(int delayMillis, int color) {
        this.delayMillis = delayMillis;
        this.color = color;

    }

    static int getDelayMillis(Position position) {
        return position.delayMillis;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Position) {
            final Position position = (Position) o;
            return position.delayMillis == delayMillis && position.color == color;
        }
        return false;
    }
}
