/*
 * Gathers undo items through AddItemToStack and carries an event type. The ActionStack that
 * receives it stores the returned item list itself, so items added after delivery also appear in
 * the stored entry.
 */
package org.jallatix;

import java.util.ArrayList;
import java.util.EventObject;

public class ActionStackEvent extends EventObject {

    private ArrayList<ActionStackItem> stack;
    /**
     * Stays null until setEventType is called.
     */
    private ActionStackEvent.EventType eventType;

    public ActionStackEvent(Object source) {
        super(source);

        stack = new ArrayList<ActionStackItem>();
    }

    public void AddItemToStack(ActionStackItem a) {
        stack.add(a);
    }

    public ArrayList<ActionStackItem> GetActionStack() {
        System.out.println(this.getClass().toString() + ".GetActionStack()");

        return stack;
    }

    public enum EventType {

        UNDO_EVENT, REDO_EVENT
    }

    public void setEventType(EventType t) {
        eventType = t;
    }

    public ActionStackEvent.EventType getEventType() {
        return eventType;
    }
}
