/*
 * A LiveEvent that carries a message and an int icon value for the editor to show. It can be built
 * at once with both values, or built empty and filled through setters before it is posted.
 */
package com.soldaza.phone.business.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * A short message for the editor to show, with an icon before it.
 */
public class EditToastEvent implements LiveEvent {

    private int drawableStart;
    private String message;

    public EditToastEvent() {
    }

    public EditToastEvent(int drawableStart, String message) {
        this.drawableStart = drawableStart;
        this.message = message;
    }

    public int getDrawableStart() {
        return drawableStart;
    }

    public void setDrawableStart(int drawableStart) {
        this.drawableStart = drawableStart;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
