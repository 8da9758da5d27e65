/*
 * Records lists of undo items handed over by ActionStackEvent objects and hands them back newest
 * first, keeping at most five. EventOccurred appends an event's item list and drops the oldest
 * list when there are too many. PopAction removes and returns the newest list. ClearStack empties
 * every item, every list and the stack, and each of these methods leaves stackPosition equal to
 * the stack size.
 */
package org.jallatix;

import java.util.ArrayList;
import java.util.EventListener;

public class ActionStack implements EventListener {

    /**
     * The outer list runs oldest first, and each inner list is the same list object the event
     * held, not a copy.
     */
    private ArrayList<ArrayList<ActionStackItem>> stack;
    private int stackPosition;
    private ActionStackEvent.EventType eventType;

    public ActionStack() {
        System.out.println(this.getClass().toString() + ".ActionStack()");

        stack = new ArrayList<ArrayList<ActionStackItem>>();
        stackPosition = 0;
    }

    public void EventOccurred(ActionStackEvent evt) {
        System.out.println(this.getClass().toString() + ".EventOccurred()");

        // Example: a sixth event grows the size to 6, index 0 is removed, and stackPosition
        // becomes 5.
        if (stackPosition == stack.size()) {
            eventType = evt.getEventType();
            if (eventType == ActionStackEvent.EventType.UNDO_EVENT) {
                stack.add(evt.GetActionStack());
            } else {
                stack.add(evt.GetActionStack());
            }

            // keep at most five undo steps
            if (stack.size() > 5) {
                stack.remove(0);
            }
            stackPosition = stack.size();
        }
    }

    public ArrayList<ActionStackItem> PopAction() {

        System.out.println(this.getClass().toString() + ".PopAction()");

        // Returns null on an empty stack; otherwise it takes the last index, so after pushes A, B,
        // C the first pop gives C.
        if (stackPosition > 0) {
            stackPosition--;
            ArrayList<ActionStackItem> ret = stack.get(stackPosition);
            stack.remove(stackPosition);
            return ret;

        } else {
            return null;
        }
    }

    public int GetStackPosition() {
        return stackPosition;
    }

    public int GetStackSize() {
        return stack.size();
    }

    /**
     * Returns the live list, so changes made by a caller alter this stack.
     */
    public ArrayList<ArrayList<ActionStackItem>> GetStack() {
        return stack;
    }

    public void ClearStack() {
        System.out.println(this.getClass().toString() + ".ClearStack()");

        stackPosition = 0;
        for (int i = 0; i < stack.size(); i++) {
            // clear each action item
            ArrayList<ActionStackItem> itemlist = stack.get(i);
            for (int j = 0; j < itemlist.size(); j++) {
                ActionStackItem item = itemlist.get(j);
                item.clear();
            }
            // clear the action item list
            itemlist.clear();
        }
        // clear the stack
        stack.clear();
    }
}
