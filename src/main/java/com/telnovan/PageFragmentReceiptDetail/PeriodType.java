/*
 * Gives each constant a fixed month step, read through getValue when ReceiptDetailFragment moves
 * its chosen month and passes the step to StringParser.
 */
package com.telnovan.PageFragmentReceiptDetail;

/**
 * Month step for StringParser.getChooseMonth: the value is the number of months to move the
 * chosen month by (0 keeps it, 1 the next month, -1 the previous month).
 */
public enum PeriodType {
    DO_NOTHING(0),
    GET_FORWARD_PERIOD(1),
    GET_BACKWARD_PERIOD(-1);

    private final int value;

    PeriodType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
