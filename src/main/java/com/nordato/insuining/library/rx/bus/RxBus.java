/*
 * Process-wide event bus: every post goes into one shared subject, and each observer sees only
 * events of its requested class posted after it subscribed.
 */
package com.nordato.insuining.library.rx.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：post 的事件发给所有订阅了该类型的观察者
 */
public class RxBus {

    private static final RxBus sDefault = new RxBus();

    /**
     * The serialized wrapper lets post be called from several threads at once.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
