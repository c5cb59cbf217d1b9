package com.fenrolia.me.logic.items;

/**
 * Three values of any type, for parts that are not Serializable (see SerializableTriplet).
 */
public class Triplet<T, U, V> {

	public T first;
	public U second;
	public V third;

	public Triplet(T first, U second, V third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
