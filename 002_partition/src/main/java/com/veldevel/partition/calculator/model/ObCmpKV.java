/*
 * Pairs a key with a value so that sorting and bound searches order pairs by key alone. The value
 * plays no part in compareTo.
 */
package com.veldevel.partition.calculator.model;

/**
 * A key and a value, ordered by the key alone.
 */
public class ObCmpKV<K extends Comparable<K>, V> implements Comparable<ObCmpKV<K, V>> {

    private final K key;

    private final V value;

    public ObCmpKV(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public int compareTo(ObCmpKV<K, V> o) {
        // Pairs with equal keys compare as 0, whatever their values.
        return key.compareTo(o.key);
    }

    @Override
    public String toString() {
        return key + " => " + value;
    }
}
