package DraveLix.midp1;

import java.util.Vector;

/**
 * History of function codes kept on a Vector, with the last element as the newest code. Position 0
 * is the oldest code, which is where an undo starts its replay.
 */
public class UndoRedoStack extends Vector {
    /**
     * Answered for a position that holds no code; it is no function code.
     */
    public static final int NO_FUNCTION = -1;

    public UndoRedoStack() {
    }

    public void clear() {
        super.removeAllElements();
    }

    public void push(int function) {
        super.addElement(new Integer(function));
    }

    /**
     * Returns NO_FUNCTION on an empty stack instead of throwing.
     */
    public int pop() {
        int function = peek();
        if (!isEmpty()) {
            super.removeElementAt(size() - 1);
        }
        return function;
    }

    public int peek() {
        return peek(size() - 1);
    }

    /**
     * The code at position i, counted from the oldest from 0. Returns NO_FUNCTION outside the
     * stack, so peek(size() - 2) with one code recorded does not throw.
     */
    public int peek(int i) {
        if ((i < 0) || (i >= size())) {
            return NO_FUNCTION;
        } else {
            return ((Integer)elementAt(i)).intValue();
        }
    }
}
