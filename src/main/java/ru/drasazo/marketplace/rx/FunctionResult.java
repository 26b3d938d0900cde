/*
 * Wraps a success flag in an immutable object; success(false) gives a failed result despite the
 * factory's name.
 */
package ru.drasazo.marketplace.rx;

public class FunctionResult {

    private final boolean success;

    private FunctionResult(boolean success) {
        this.success = success;
    }

    public static FunctionResult success(boolean success) {
        return new FunctionResult(success);
    }

    public boolean isSuccess() {
        return success;
    }
}
