/*
 * Wraps the platform number wheel so it can show a range that starts below zero. The wheel always
 * runs over steps 0 to max minus min, labelled with the real numbers. getValue and setValue, and
 * the listener adapter, add or subtract minValue to move between steps and real numbers. Changing
 * either bound rebuilds the labels and keeps the shown value, clamped into the new range.
 */
package com.pelmeren.securemotesmartapp.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform's number wheel, with a range that may go below zero (the temperature thresholds
 * run from -58 to 121, which android.widget.NumberPicker refuses). The wheel itself runs from 0;
 * each of its steps is shown as, and read back as, minValue plus the step.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Both bounds start at 0 and exist only in this class; the platform wheel itself only ever
     * holds 0 up to their difference.
     */
    private int minValue;
    private int maxValue;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMinValue(int minValue) {
        // The value is read before the bound changes, because getValue adds the old minValue. For
        // example, with min 0 and the wheel at step 70, the read gives 70; after min becomes -58,
        // setValue(70) puts the wheel at step 128, which still shows 70.
        int value = getValue();
        this.minValue = minValue;
        applyRange(value);
    }

    @Override
    public void setMaxValue(int maxValue) {
        int value = getValue();
        this.maxValue = maxValue;
        applyRange(value);
    }

    /**
     * Turns a wheel step into a real number: step 0 with minValue -58 reads as -58.
     */
    @Override
    public int getValue() {
        return super.getValue() + minValue;
    }

    @Override
    public void setValue(int value) {
        // Turns a real number into a wheel step: 20 with minValue -58 becomes step 78.
        super.setValue(value - minValue);
    }

    /**
     * Only this form of listener is told of changes; values it gets are in the picker's own range.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Passing null clears the platform listener. Otherwise the platform listener is wrapped so
        // that its step numbers are turned into real numbers.
        super.setOnValueChangedListener(listener == null ? null
                : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // Both the old and the new step are shifted by the current minValue; for example,
                // steps 57 and 58 with min -58 are reported as -1 and 0.
                listener.onValueChange(NumberPicker.this, oldVal + minValue, newVal + minValue);
            }
        });
    }

    /** Rebuilds the wheel for minValue..maxValue and keeps the value shown, clamped to the range. */
    private void applyRange(int value) {
        // Skips the rebuild while the bounds are crossed. For example, setting min to 5 while max
        // is still 0 builds nothing until setMaxValue raises max.
        if (maxValue < minValue) {
            return;
        }
        // There is one label per whole number. For example, -58..121 gives 180 labels, with "-58"
        // at step 0 and "121" at step 179.
        String[] labels = new String[maxValue - minValue + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(minValue + i);
        }
        // The labels must be cleared first: the wheel checks them against each new bound.
        super.setDisplayedValues(null);
        super.setMinValue(0);
        super.setMaxValue(labels.length - 1);
        super.setDisplayedValues(labels);
        // The clamp is done in real numbers and then goes through this class's setValue, so
        // minValue is subtracted exactly once.
        setValue(Math.max(minValue, Math.min(maxValue, value)));
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }
}
