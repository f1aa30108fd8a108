/*
 * Keeps a calculator's pending infix expression as a stack of StackElement entries (values,
 * operators, left parentheses) on a Vector, with the top at the end. Input pushes values or
 * operators. evaluate then reduces "x op y" triples beneath a newly pushed operator while the
 * earlier operator's priority is at least the new one's, which gives operator precedence.
 * evaluateRP and evaluateEqual drive evaluate with a placeholder addition to collapse a bracketed
 * group or the whole expression. Percent, swap and top multiply/divide rewrite the top entries
 * directly. Arithmetic changes the Real operands in place, so results reuse the operand objects.
 */
package DraveLix.midp1;

import java.util.Vector;

import ral.Real;

public class CalcStack extends Vector {
    public CalcStack() {
    }

    /**
     * Empties the whole expression, including any open parentheses.
     */
    public void clear() {
        super.removeAllElements();
    }
    
    /**
     * Returns the top entry without removing it, or null on an empty stack, so callers must check
     * before dereferencing.
     */
    public StackElement peek() {
        if (isEmpty()) {
            return null;
        } else {
            return (StackElement)super.lastElement();
        }
    }
    
    /**
     * Removes and returns the top entry; on an empty stack nothing changes and null is returned.
     */
    public StackElement pop() {
      if (isEmpty()) {
          return null;
      } else {
          StackElement se = peek();
          super.removeElementAt(size() - 1);
          return se;
      }
    }
    
    public void push(StackElement stackElement) {
        super.addElement(stackElement);
    }
    

    /**
     * Wraps a type code such as an operator in a new element; the overloads below do the same for
     * a Real or a string.
     */
    public void push(int calcType) {
        super.addElement(new StackElement(calcType));
    }
    
    public void push(Real value) {
        super.addElement(new StackElement(value));
    }
    
    public void push(String valueString) {
        super.addElement(new StackElement(valueString));
    }
    
    /**
     * Drops trailing non-value entries until a value is on top, multiplies that value in place and
     * returns the same Real, or null if no value is left. An EditingNumber top is first replaced
     * by an element built from its value alone.
     */
    public Real topMultiply(Real val) {
        if (!popTillNumber()) {
            return null;
        } else {
            if (peek().getCalcType() == StackElement.EditingNumber) {
                push(pop().getValue());
            }
            peek().getValue().mul(val);
            return peek().getValue();
        }
    }
    
    /**
     * Same flow as topMultiply but dividing; the Real on the stack is changed and returned.
     */
    public Real topDivide(Real val) {
        if (!popTillNumber()) {
            return null;
        } else {
            if (peek().getCalcType() == StackElement.EditingNumber) {
                push(pop().getValue());
            }
            peek().getValue().div(val);
            return peek().getValue();
        }
    }
    
    /**
     * Pops operators and parentheses off the top until a value is reached; true means a value is
     * on top, false means the stack was emptied. The null from peek on an empty stack is never
     * dereferenced because the loop tests isEmpty first.
     */
    public boolean popTillNumber() {
       StackElement top = peek();
       while (!isEmpty()) {
           if (top.isValue()) {
               return true;
           }
           pop();
           top = peek();
       }
       return false;        
    }
    
    /**
     * Rebuilds every EditingNumber entry, at any depth, from its value alone.
     */
    public void makeAllFinished() {
        for (int i = 0; i < size(); i++) {
            if (((StackElement)elementAt(i)).getCalcType() == StackElement.EditingNumber) {
                setElementAt(new StackElement(((StackElement)elementAt(i)).getValue()), i);
            }
        }
    }
    
    /**
     * Priority of the operator waiting under the top: in [x, op, y, newOp] it is op, third from
     * the end. Fewer than four entries yields 0, and evaluate's loop also needs four entries.
     */
    private int getPrevPrio() {
        if (size() < 4) {
            return 0;
        } else {
            return fromEnd(3).getPriority();
        }
    }
    
    public String toString(boolean displayAsArc) {
        return toString(null, displayAsArc);
    }
    
    /**
     * With a null format each entry gets its own line ending in a newline; with a format the
     * entries share one line, separated by single spaces with none after the last.
     */
    public String toString(Real.NumberFormat format, boolean displayAsArc) {
        String ret = "";
        for (int i = 0; i < size(); i++) {
            if (format == null) {
                ret = ret + ((StackElement)elementAt(i)).toString(format, displayAsArc) + "\n";
            } else {
                ret = ret + ((StackElement)elementAt(i)).toString(format, displayAsArc);
                if (i < size() - 1) {
                    ret = ret + " ";
                }
            }
        }
        return ret;
    }

    // evaluate all current operations, put finished check flag top on stack
    public void evaluateEqual() {
        // Trailing operators or parentheses are dropped first so the last entry is a value: [2, +,
        // 3, *] becomes [2, +, 3].
        popTillNumber();
        // Each pass collapses pending operations up to a left parenthesis through evaluateRP until
        // one entry is left.
        while (size() > 1) {
            evaluateRP();
        }
 
        // The final result is rebuilt from its value so it is no longer an EditingNumber.
        if ((size() > 0) && (peek().getCalcType() == StackElement.EditingNumber)) {
            push(pop().getValue());
        }
    }


    // evaluates everything if there is a left parenthesis
    public void evaluateRP() {
       // A temporary addition operator makes evaluate reduce every pending triple whose operator
       // priority is at least addition's. If multiplication qualifies, [2, *, 3] with the
       // placeholder becomes [6, +].
       push(StackElement.CalcAddition);
       evaluate();
       pop(); // remove the placeholder again
       // A left parenthesis directly under the result is removed: [1, +, (, 5] becomes [1, +, 5].
       if ((size() > 1) && (fromEnd(2).getCalcType() == StackElement.LeftParanthesis)) {
            StackElement se = pop();
            pop();
            push(se);
        }
    }

    // relative to the previous operand for additions, subtractions and
    // multiplications, otherwise just divides the top value by 100
    public void evaluatePercent() {
         // Needs a value on top; otherwise nothing changes.
         if (isEmpty() || !peek().isValue()) return;
         // The binary cases need [v1, op, v2], with a value third from the end.
         if ((size() > 2) && fromEnd(3).isValue()) {
           if ((fromEnd(2).getCalcType() == StackElement.CalcAddition) || (fromEnd(2).getCalcType() == StackElement.CalcSubtraction)) {
                // For addition and subtraction v1 becomes v1 * (1 ± v2/100). For example, 200 + 10
                // gives 200 * 1.1 = 220, and 200 - 10 gives 200 * 0.9 = 180. The operator is
                // consumed, leaving only the result.
                Real v2 = pop().getValue();
                StackElement se = pop();
                Real v1 = pop().getValue();
                v2.div(100);
                if (se.getCalcType() == StackElement.CalcSubtraction) v2.neg();
                v2.add(1);
                v1.mul(v2);
                push(v1);
                return;
           } else if (fromEnd(2).getCalcType() == StackElement.CalcMultiplication) {
                // just divide by 100
                Real v2 = pop().getValue();
                pop();
                Real v1 = pop().getValue();
                // 200 * 10 gives 200 * 0.1 = 20; the popped operator is discarded.
                v2.div(100);
                v1.mul(v2);
                push(v1);
                return;
           }
        }
        // Every other case, including a lone value or a division, divides the top by 100: 25
        // becomes 0.25.
        Real v1 = pop().getValue();
        v1.div(100);
        push(v1);
    }
    
    /**
     * Meant to run after an operator is pushed; a value or parenthesis on top leaves the stack
     * unchanged.
     */
    public void evaluate() {
        if (isEmpty()) return;

        StackElement top = peek();

        switch (top.getCalcType()) {
            case StackElement.EditingNumber:
            case StackElement.FinishedNumber:
            case StackElement.LeftParanthesis:
                break;
            default:
                // Reduces while the operator under the top has priority at least the new one's, so
                // equal priorities go left to right. If subtraction's priority is at least
                // addition's, [2, -, 3, +] becomes [-1, +]. Each pass pops four entries and pushes
                // two, then retries with the next earlier operator.
                while ((size() >= 4) && (getPrevPrio() >= top.getPriority())) {
                    // ( x(4) op(3) y(2) z(1|0))
                    pop(); // remove top
                
                    // pop y and op
                    Real v1 = pop().getValue(); // y
                    StackElement se = pop(); // op
                    // Here v2 holds the left operand x and v1 the right operand y, and
                    // performOperation takes them in that order.
                    Real v2 = pop().getValue(); // x
                    
                    // perform operation on 4 - 2 elements and
                    // put result on stack
                    push(performOperation(v2, se, v1));
                    push(top);
                }
                break;
        }
    }

    /**
     * Applies the operator to the left operand in place and returns that same object; an operator
     * without a case gives null.
     */
    private Real performOperation(
        Real v1,
        StackElement stackElement,
        Real v2) {
        switch (stackElement.getCalcType()) {
            case StackElement.CalcAddition :
                v1.add(v2);
                return v1;
            case StackElement.CalcSubtraction :
                v1.sub(v2);
                return v1;
            case StackElement.CalcMultiplication :
                v1.mul(v2);
                return v1;
            case StackElement.CalcDivision :
                v1.div(v2);
                return v1;
            case StackElement.CalcRaised:
                v1.pow(v2);
                return v1;
            default :
                return null;
        }
    }

    // num is 1, 2, 3 ...
    public StackElement fromEnd(int num) {
        if ((num < 1) || (size() < num)) {
            return null;
        } else {
            return (StackElement)elementAt(size() - num);
        }
    }
    
    /**
     * Swaps the topmost value with the nearest value below it: [5, -, 3] becomes [3, -, 5]. A left
     * parenthesis above the top value stops it, but the search for the second value does not stop
     * at parentheses.
     */
    public void switchOperands() {
        int firstValueIndex = -1;
        int secondValueIndex = -1;
    
        for (int i = size() - 1; i >= 0; i--) {
            if (((StackElement)elementAt(i)).getCalcType() == StackElement.LeftParanthesis) {
                return;
            } else if (((StackElement)elementAt(i)).isValue()) {
                firstValueIndex = i;
                break;
            }
        }

        for (int i = firstValueIndex - 1; i >= 0; i--) {
             if (((StackElement)elementAt(i)).isValue()) {
                secondValueIndex = i;
                break;
            }
        }   
       
        // firstValueIndex > 0 rules out both "no value found" (-1) and index 0, where nothing lies
        // below to swap with.
        if (firstValueIndex > 0 && secondValueIndex >= 0) {
            // switch first and second value
            StackElement tmpSE = (StackElement)elementAt(firstValueIndex);
            setElementAt(elementAt(secondValueIndex), firstValueIndex);
            setElementAt(tmpSE, secondValueIndex);
        }
    }
}
