/*
 * One token of a calculator expression: a number still being typed and kept as text, a finished
 * number held as a Real, a left parenthesis, or one of five binary operators. The constructor that
 * is used sets the type, and getValue and toString read the state that matches it. getPriority
 * ranks the operators, and finished numbers can be shown as degrees, minutes and seconds.
 */
package DraveLix.midp1;

import ral.Real;

public class StackElement {
	public static final int EditingNumber = 1;
	public static final int FinishedNumber = 2;

	public static final int LeftParanthesis = 3;

	public static final int CalcAddition = 4;
	public static final int CalcSubtraction = 5;
	public static final int CalcMultiplication = 6;
	public static final int CalcDivision = 7;
	public static final int CalcRaised = 8;

	private static Real.NumberFormat secondFormat = new Real.NumberFormat();

	private Real value;
	private String valueString = null;
	private int calcType;

	public StackElement(int t) { calcType = t; }
	public StackElement(Real val) { calcType = FinishedNumber; value = val; }
	public StackElement(String s) { calcType = EditingNumber;
		valueString = s; }

	public int getCalcType() { return calcType; }

	public Real getValue() {
		switch (calcType) {
			// Typed text is parsed in the current calculation base on every call; non-number types
			// give null.
			case EditingNumber: return new Real(valueString, Settings.getCalcBase());
			case FinishedNumber: return value;
		}
		return null;
	}

	public int getPriority() {
		switch (calcType) {
			case CalcAddition:
			case CalcSubtraction:
				return 1;
			case CalcMultiplication:
			case CalcDivision:
				return 2;
			case CalcRaised:
				return 3;
			case LeftParanthesis:
				// -1 ranks a parenthesis below every operator; numbers and other types get 0.
				return -1;
		}
		return 0;
	}

	public String toString(boolean displayAsArc) {
		return toString(null, displayAsArc);
	}

	public String toString(Real.NumberFormat format, boolean displayAsArc) {
		switch (calcType) {
			case EditingNumber: return valueString;
			case FinishedNumber:
				// Splits the value into degrees, minutes and seconds: 12.5 gives 12, 30 and 0.
				if (displayAsArc) {
					if (format == null) format = new Real.NumberFormat();
					secondFormat.fse = Real.NumberFormat.FSE_NONE;
					int degrees = value.toInteger();
          				// When the integer part is 0, the degrees would lose the sign, so a minus
          				// is added if the value's text starts with one. Minutes and seconds use
          				// the absolute value, so only the degrees carry the sign.
          				String degreeString =  ((degrees == 0) && (value.toString().charAt(0) == '-') ? "-" : "") + trimNumberString(((new Real(degrees)).toString(format)));
				        Real seconds = new Real(value);
					seconds.abs();
          				seconds.sub(Math.abs(degrees));
          				seconds.mul(60);
          				int minutes = seconds.toInteger();
					String minuteString = trimNumberString(((new Real(minutes)).toString(format)));
	          			seconds.sub(minutes);
          				seconds.mul(60);
					// Seconds get 8 fewer characters, but at least 8. The width is restored
					// afterwards because format may be the caller's object.
					int tmpMaxwidth = format.maxwidth;
					format.maxwidth = Math.max(tmpMaxwidth - 8, 8);
	 				String secondString = trimNumberString(seconds.toString(format));
					format.maxwidth = tmpMaxwidth;
					// Minutes and seconds shorter than two characters get a leading 0, so 5
					// minutes prints as 05.
					return degreeString + "\u00ba " + (minuteString.length() < 2 ? "0" : "") + minuteString + "' " + (secondString.length() < 2 ? "0" : "") + secondString + "\"";
				} else {
					return format == null ? value.toString() : 
						trimNumberString(value.toString(format));
				}
			case LeftParanthesis: return "(";
			case CalcAddition: return "+";
			case CalcSubtraction: return "-";
			case CalcMultiplication: return "*";
			case CalcDivision: return "/";
			case CalcRaised: return "^";
		}
		return "";
	}

	public void addToValueString(char ch) {
		// Ignores a repeated 'e' or '.', and a '.' after an exponent.
		if ((((valueString.indexOf(ch) >= 0) && (ch == 'e' || ch == '.'))) || ((ch == '.') && (valueString.indexOf("e") > 0))) return;
		// A minus becomes the exponent sign when e is the last character; otherwise it toggles a
		// leading sign, so 12 becomes -12 and back. On an empty string, indexOf gives -1, which
		// equals length minus 1, so the string becomes just a minus.
		if (ch == '-') {
			if (valueString.indexOf("e") == (valueString.length() - 1)) {
				valueString += ch;
			} else if (valueString.indexOf("-") == 0) {
				valueString = valueString.substring(1);
			} else {
				valueString = "-" + valueString;
			}
			return;
		}
		valueString += ch;
	}

	public void addToValueString(int i) {
		valueString += i;
	}

	public void setValueString(String s) { valueString = s; }
	public String getValueString() { return valueString; }
	
	public boolean isValue() {
		// A lone minus left by that case does not count as a number yet.
		if (((calcType == EditingNumber) && (valueString.equals("-") == false))
		|| (calcType == FinishedNumber)) return true;
		return false;
	}

	public boolean isEditingNumberEmpty() {
		if ((calcType == EditingNumber) && (valueString.length() == 0)) return true;
		return false;
	}

	/**
	 * Strips leading zeros but keeps one when nothing or a point follows: 007 gives 7, 000 gives
	 * 0, and 0.5 stays 0.5.
	 */
	private String trimNumberString(String str) {
		int i = 0;
		for (; i < str.length(); i++) {
			if (str.charAt(i) != '0') break;
		}
		if (i > 0) {
			if ((str.length() <= i) || (str.charAt(i) == '.')) {
				return str.substring(i-1);
			} else {
				return str.substring(i);
			}
		}
		return str;
	}
}
