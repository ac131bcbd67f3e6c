package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.broadcast.FlowableLiveData
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.combineLatest
import io.reactivex.schedulers.Schedulers
import java.util.Optional
import java.util.concurrent.TimeUnit

fun Flowable<Boolean>.and(other: Flowable<Boolean>): Flowable<Boolean> =
    this.combineLatest(other).map {
        it.first && it.second
    }

fun List<Flowable<Boolean>>.anyValueIsTrue(): Flowable<Boolean> {
    // Emits only after every flowable has emitted.
    val anyValueIsTrue = Flowable.combineLatest(this) { values ->
        values.toList().map { it as Boolean }.any { it }
    }
    return anyValueIsTrue
}

/**
 * Combines the latest value of the current Flowable with the latest of other flowable,
 * and reacts to changes in the current flowable.
 * Emissions caused by a change of the other flowable are dropped.
 */
fun <Type : Any, AnotherType : Any> Flowable<Type>.combineLatestWithoutReacting(
    anotherFlowable: Flowable<AnotherType>
): Flowable<Pair<Type, AnotherType>> {
    // Repeats of the same value from anotherFlowable are not changes, so they must not cause an
    // emission to be dropped. Nothing is emitted until both flowables have emitted.
    return this.combineLatest(anotherFlowable.distinctUntilChanged())
            .combinePrevious()
            .filter { (previous, current) ->
                val (_, newValue) = current // Compare the new value from other and the previous
                // The first pair always passes. After that, a pair passes only if the other value
                // is the same as in the previous pair, meaning this flowable caused it. Dropped
                // pairs still become the next pair's previous.
                previous == null || newValue == previous.second
            }
            .map { (_, current) -> current }
}


/**
 * Emits the current value of this flowable, and the previous emitted value as a Pair<Type?,Type>
 */
fun <Type> Flowable<Type>.combinePrevious(): Flowable<Pair<Type?, Type>> {
    // The seed is emitted first and removed by skipEmpty. For example, 1, 2, 3 gives (null,1),
    // (1,2), (2,3).
    return scan(Optional.empty<Pair<Type?, Type>>()) { previousPairOfValues, currentValue ->
        val previousValue = if (previousPairOfValues.isPresent) previousPairOfValues.get().second else null
        Optional.of(Pair(previousValue, currentValue))
    } // Combine the previous current value with the latest emitted value
            .skipEmpty()
}

/**
 * Values matching debounceCondition are debounced; others pass at once. Upstream is subscribed
 * twice.
 */
fun <Type> Flowable<Type>.debounce(
        timeout: Long,
        unit: TimeUnit,
        scheduler: Scheduler = Schedulers.computation(),
        debounceCondition: (Type) -> Boolean): Flowable<Type> {
    // The debounce timer restarts on every value, including non-matching ones. So a matching value
    // followed within timeout by any other value is dropped.
    val debounced = distinctUntilChanged()
            .debounce(timeout, unit, scheduler)
            .filter { debounceCondition(it) }

    val notDebounced = distinctUntilChanged().filter { !debounceCondition(it) }

    return debounced.mergeWith(notDebounced)
}

fun <Type : Any, AnotherType : Any> Flowable<Type>.filterWithLatest(
        anotherFlowable: Flowable<AnotherType>,
        filter: (Pair<Type, AnotherType>) -> Boolean)
        = combineLatestWithoutReacting(anotherFlowable)
    .filter(filter)
    .map { it.first }

fun <Type: Optional<Subtype>, Subtype, AnotherType> Flowable<Type>.mapOrElse(
    defaultValue: AnotherType,
    mapper: (Subtype) -> AnotherType)
        = map { it.map(mapper).orElse(defaultValue) }

fun <Type : Any, AnotherType : Any> Flowable<Type>.mapToLatest(anotherFlowable: Flowable<AnotherType>): Flowable<AnotherType>
        = combineLatestWithoutReacting(anotherFlowable).map { it.second }

/**
 * Drops at most the first element, and only when predicate matches it.
 */
fun <Type> Flowable<Type>.skipFirstWhere(predicate: (Type) -> Boolean) =
        combinePrevious()
           .skipWhile { (previous, current) -> previous == null && predicate(current)}
           .map { it.second }

/**
 * Returns the latest value seen so far, or defaultValue, without waiting. The subscription ends
 * once the value is read.
 */
fun <T> Flowable<T>.mostRecentOrDefault(defaultValue: T): T =
    ambWith(Flowable.just(defaultValue)).blockingFirst(defaultValue)

fun Flowable<Boolean>.or(other: Flowable<Boolean>): Flowable<Boolean> =
    this.combineLatest(other).map {
        it.first || it.second
    }

fun Flowable<Boolean>.not() = this.map { !it }

fun <Type> Flowable<Type>.skipFirst() = this.skip(1L)

fun <Type: Optional<Subtype>, Subtype> Flowable<Type>.skipEmpty() =
    filter { it.isPresent }.map { it.get() }

fun <T> Flowable<T>.toLiveEvent() = FlowableLiveData(this)

fun <Type : Any> Flowable<Type>.toProperty(initialValue: Type): ReadableValue<Type> = ObservableValue(initialValue, this)
