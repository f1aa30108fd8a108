/*
 * Numbers pass through apply: the exact BigDecimal or big-math form runs first, and when it throws
 * ArithmeticException the same operation is rerun on doubles. That is how 1 divided by 0 gives an
 * infinity and 0 divided by 0 gives not-a-number, as in Java's double arithmetic. A unary
 * operation on not-a-number returns at once. toString writes base 10 in plain, fixed, scientific
 * or engineering form, shortening digits to fit maxwidth, and writes bases 2, 8 and 16 digit by
 * digit.
 */
package ral;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.function.BinaryOperator;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;
import java.util.function.UnaryOperator;

import ch.obermuhlner.math.big.BigDecimalMath;

/**
 * Stand-in for the REAL library (ral.Real), which no package registry serves. Written from the
 * calls DraveLix makes, with only the members it calls. Each operation changes this object and
 * returns it. The arithmetic is handed to java.math.BigDecimal and the functions to big-math, with
 * 20 significant digits. What has no number becomes not-a-number or an infinity, as a double
 * would.
 */
public class Real {
    private static final MathContext MC = new MathContext(20);

    public static final Real ONE = new Real(1);
    public static final Real PI = new Real(BigDecimalMath.pi(MC));
    public static final Real E = new Real(BigDecimalMath.e(MC));

    /** The value; null when it is not-a-number or infinite, and special holds which. */
    private BigDecimal value;
    private double special;

    public Real() {
        this(0);
    }

    public Real(int i) {
        value = BigDecimal.valueOf(i);
    }

    public Real(Real r) {
        assign(r);
    }

    private Real(BigDecimal d) {
        value = d.round(MC);
    }

    public Real(String s) {
        this(s, 10);
    }

    /**
     * Reads a typed number: an optional leading '-', digits of the base, one '.', and an exponent
     * after 'e' with its own '-'. An unfinished text reads as far as it goes.
     */
    public Real(String s, int base) {
        BigInteger digits = BigInteger.ZERO;
        BigInteger radix = BigInteger.valueOf(base);
        int exponent = 0, fractionDigits = 0;
        boolean negative = false, inFraction = false, inExponent = false, negativeExponent = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int digit = Character.digit(c, base);
            if (c == '-') {
                if (inExponent) negativeExponent = true; else negative = true;
            } else if (c == '.') {
                inFraction = true;
            } else if (c == 'e') {
                inExponent = true;
            } else if (digit < 0) {
                break;
            } else if (inExponent) {
                exponent = exponent * base + digit;
            } else {
                digits = digits.multiply(radix).add(BigInteger.valueOf(digit));
                if (inFraction) fractionDigits++;
            }
        }
        int power = (negativeExponent ? -exponent : exponent) - fractionDigits;
        BigDecimal d = new BigDecimal(negative ? digits.negate() : digits);
        if (base == 10) {
            value = d.scaleByPowerOfTen(power).round(MC);
        } else {
            value = BigDecimalMath.pow(BigDecimal.valueOf(base), power, MC).multiply(d, MC);
        }
    }

    /** The raw form: mantissa * 2^(exponent - 0x40000000 - 62), negative when sign is 1. */
    public Real(int sign, int exponent, long mantissa) {
        BigDecimal d = new BigDecimal(sign == 1 ? -mantissa : mantissa);
        int power = exponent - 0x40000000 - 62;
        BigDecimal two = BigDecimal.valueOf(2);
        value = (power >= 0 ? d.multiply(two.pow(power)) : d.divide(two.pow(-power))).round(MC);
    }

    public Real assign(Real r) {
        value = r.value;
        special = r.special;
        return this;
    }

    public Real assign(int i) {
        return assign(new Real(i));
    }

    private Real set(BigDecimal d) {
        value = d.round(MC);
        return this;
    }

    private Real set(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            value = null;
            special = d;
            return this;
        }
        return set(BigDecimal.valueOf(d));
    }

    private double toDouble() {
        return value == null ? special : value.doubleValue();
    }

    /** The exact operation where it has a number, else the same one on doubles. */
    private Real apply(UnaryOperator<BigDecimal> exact, DoubleUnaryOperator approximate) {
        if (value == null && Double.isNaN(special)) return this;
        if (value != null) {
            try {
                return set(exact.apply(value));
            } catch (ArithmeticException e) {
                // no number: fall through to the double form
            }
        }
        return set(approximate.applyAsDouble(toDouble()));
    }

    private Real apply(Real r, BinaryOperator<BigDecimal> exact, DoubleBinaryOperator approximate) {
        if (value != null && r.value != null) {
            try {
                return set(exact.apply(value, r.value));
            } catch (ArithmeticException e) {
                // no number: fall through to the double form
            }
        }
        return set(approximate.applyAsDouble(toDouble(), r.toDouble()));
    }

    public Real add(Real r) {
        return apply(r, (a, b) -> a.add(b, MC), (a, b) -> a + b);
    }

    public Real add(int i) {
        return add(new Real(i));
    }

    public Real sub(Real r) {
        return apply(r, (a, b) -> a.subtract(b, MC), (a, b) -> a - b);
    }

    public Real sub(int i) {
        return sub(new Real(i));
    }

    public Real mul(Real r) {
        return apply(r, (a, b) -> a.multiply(b, MC), (a, b) -> a * b);
    }

    public Real mul(int i) {
        return mul(new Real(i));
    }

    public Real div(Real r) {
        return apply(r, (a, b) -> a.divide(b, MC), (a, b) -> a / b);
    }

    public Real div(int i) {
        return div(new Real(i));
    }

    public Real pow(Real r) {
        return apply(r, (a, b) -> BigDecimalMath.pow(a, b, MC), Math::pow);
    }

    public Real sqr() {
        return mul(new Real(this));
    }

    public Real sqrt() {
        return apply(a -> BigDecimalMath.sqrt(a, MC), Math::sqrt);
    }

    public Real recip() {
        return assign(new Real(1).div(this));
    }

    public Real neg() {
        return apply(BigDecimal::negate, a -> -a);
    }

    public Real abs() {
        return apply(BigDecimal::abs, Math::abs);
    }

    public Real floor() {
        return apply(a -> a.setScale(0, RoundingMode.FLOOR), Math::floor);
    }

    public Real sin() {
        return apply(a -> BigDecimalMath.sin(a, MC), Math::sin);
    }

    public Real cos() {
        return apply(a -> BigDecimalMath.cos(a, MC), Math::cos);
    }

    public Real tan() {
        return apply(a -> BigDecimalMath.tan(a, MC), Math::tan);
    }

    public Real asin() {
        return apply(a -> BigDecimalMath.asin(a, MC), Math::asin);
    }

    public Real acos() {
        return apply(a -> BigDecimalMath.acos(a, MC), Math::acos);
    }

    public Real atan() {
        return apply(a -> BigDecimalMath.atan(a, MC), Math::atan);
    }

    public Real sinh() {
        return apply(a -> BigDecimalMath.sinh(a, MC), Math::sinh);
    }

    public Real cosh() {
        return apply(a -> BigDecimalMath.cosh(a, MC), Math::cosh);
    }

    public Real tanh() {
        return apply(a -> BigDecimalMath.tanh(a, MC), Math::tanh);
    }

    public Real asinh() {
        return apply(a -> BigDecimalMath.asinh(a, MC), a -> Math.log(a + Math.sqrt(a * a + 1)));
    }

    public Real acosh() {
        return apply(a -> BigDecimalMath.acosh(a, MC), a -> Math.log(a + Math.sqrt(a * a - 1)));
    }

    public Real atanh() {
        return apply(a -> BigDecimalMath.atanh(a, MC), a -> Math.log((1 + a) / (1 - a)) / 2);
    }

    public Real exp() {
        return apply(a -> BigDecimalMath.exp(a, MC), Math::exp);
    }

    public Real ln() {
        return apply(a -> BigDecimalMath.log(a, MC), Math::log);
    }

    public Real exp10() {
        return apply(a -> BigDecimalMath.pow(BigDecimal.TEN, a, MC), a -> Math.pow(10, a));
    }

    public Real log10() {
        return apply(a -> BigDecimalMath.log10(a, MC), Math::log10);
    }

    /** x! = Gamma(x + 1); above 1000 by Stirling's series, which is then exact to 20 digits. */
    public Real fact() {
        return apply(a -> a.compareTo(BigDecimal.valueOf(1000)) <= 0 ? BigDecimalMath.factorial(a, MC) : stirling(a),
                a -> a < 0 ? Double.NaN : Double.POSITIVE_INFINITY);
    }

    private static BigDecimal stirling(BigDecimal n) {
        MathContext mc = new MathContext(40);
        BigDecimal twelveN = n.multiply(BigDecimal.valueOf(12));
        BigDecimal lnFact = n.multiply(BigDecimalMath.log(n, mc), mc).subtract(n)
                .add(BigDecimalMath.log(BigDecimalMath.pi(mc).multiply(n).multiply(BigDecimal.valueOf(2)), mc).divide(BigDecimal.valueOf(2), mc))
                .add(BigDecimal.ONE.divide(twelveN, mc))
                .subtract(BigDecimal.ONE.divide(n.pow(3).multiply(BigDecimal.valueOf(360)), mc), mc);
        return BigDecimalMath.exp(lnFact, mc);
    }

    /** Cut toward zero. */
    public int toInteger() {
        if (value == null) return (int) special;
        BigDecimal d = value.setScale(0, RoundingMode.DOWN);
        return d.max(BigDecimal.valueOf(Integer.MIN_VALUE)).min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue();
    }

    public String toString() {
        return toString(new NumberFormat());
    }

    public String toString(NumberFormat format) {
        if (value == null) {
            return Double.isNaN(special) ? "nan" : special > 0 ? "inf" : "-inf";
        }
        if (format.base != 10) {
            return toBaseString(format);
        }
        String plain;
        if (format.fse == NumberFormat.FSE_FIX) {
            plain = value.setScale(format.precision, RoundingMode.HALF_EVEN).toPlainString();
        } else {
            plain = stripZeros(value.round(new MathContext(format.precision)).toPlainString());
        }
        if ((format.fse == NumberFormat.FSE_NONE || format.fse == NumberFormat.FSE_FIX) && plain.length() <= format.maxwidth) {
            return plain;
        }
        // scientific or engineering form, with fewer digits until it fits
        String text = null;
        for (int digits = format.precision; digits > 0; digits--) {
            BigDecimal d = value.round(new MathContext(digits));
            int exponent = d.signum() == 0 ? 0 : d.precision() - d.scale() - 1;
            if (format.fse == NumberFormat.FSE_ENG) {
                exponent = Math.floorDiv(exponent, 3) * 3;
            }
            text = stripZeros(d.movePointLeft(exponent).toPlainString()) + "e" + exponent;
            if (text.length() <= format.maxwidth) break;
        }
        return text;
    }

    private static String stripZeros(String s) {
        if (s.indexOf('.') < 0) return s;
        int end = s.length();
        while (s.charAt(end - 1) == '0') end--;
        if (s.charAt(end - 1) == '.') end--;
        return s.substring(0, end);
    }

    /** Digits of base 2, 8 or 16: the whole part, then as many fraction digits as fit. */
    private String toBaseString(NumberFormat format) {
        BigDecimal a = value.abs();
        BigInteger whole = a.toBigInteger();
        StringBuilder s = new StringBuilder(value.signum() < 0 ? "-" : "");
        s.append(whole.toString(format.base).toUpperCase());
        BigDecimal fraction = a.subtract(new BigDecimal(whole));
        if (fraction.signum() > 0) {
            s.append('.');
            while (fraction.signum() > 0 && s.length() < format.maxwidth) {
                fraction = fraction.multiply(BigDecimal.valueOf(format.base));
                int digit = fraction.intValue();
                s.append(Character.toUpperCase(Character.forDigit(digit, format.base)));
                fraction = fraction.subtract(BigDecimal.valueOf(digit));
            }
        }
        return stripZeros(s.toString());
    }

    /** How toString(NumberFormat) writes a number. */
    public static class NumberFormat {
        public static final int FSE_NONE = 0;
        public static final int FSE_FIX = 1;
        public static final int FSE_SCI = 2;
        public static final int FSE_ENG = 3;

        /** 0 normal, 1 fixed, 2 scientific, 3 engineering. */
        public int fse = FSE_NONE;
        public int precision = 16;
        public int base = 10;
        public int maxwidth = 30;
    }
}
