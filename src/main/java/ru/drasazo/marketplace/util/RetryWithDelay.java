package ru.drasazo.marketplace.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For retryWhen: after each error the source is subscribed again once the delay has passed.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final long delayMillis;

    public RetryWithDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        return errors.flatMap(error -> Observable.timer(delayMillis, TimeUnit.MILLISECONDS));
    }
}
