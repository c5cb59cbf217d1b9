/*
 * Holds two serializable values whose references cannot be reassigned. Two pairs are equal when
 * their values are equal, with nulls matching nulls, and the hash combines both component hashes.
 */
package com.fenrolia.me.logic.items;

import java.io.Serializable;

public class SerializablePair<F extends Serializable, S extends Serializable> implements Serializable{

	private static final long serialVersionUID = 1617955067268278532L;
	public final F first;
    public final S second;

    public SerializablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Only the values are compared, so pairs with different type arguments but equal contents
        // count as equal.
        if(!(o instanceof SerializablePair<?,?>)) return false;
        @SuppressWarnings("rawtypes")
		SerializablePair p = (SerializablePair)o;
        return 
        (first == null ? p.first == null : first.equals(p.first)) && (second == null ? p.second == null : second.equals(p.second));

    }

    @Override
    public int hashCode() {
        // XOR gives (a,b) and (b,a) the same hash, and a pair of two equal values hashes to 0;
        // equals still tells these apart.
        return (first == null ? 0 : first.hashCode()) ^ (second != null ? second.hashCode() : 0);
    }

}
