/*
 * Mutable triple of serializable values that doubles as a search term. Its term is the three
 * values' string forms joined together.
 */
package com.fenrolia.me.logic.items;

import com.fenrolia.me.logic.BusinessLogic;

import java.io.Serializable;

public class SerializableTriplet<T extends Serializable, U extends Serializable, V extends Serializable> 
				implements Serializable, BusinessLogic.ISearchTerm {

	private static final long serialVersionUID = 3810046096558587198L;
	public T first;
	public U second;
	public V third;

	public SerializableTriplet(T first, U second, V third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
	
	T getA() { 
		return this.first;
	}
	
	U getB() {
		return this.second;
	}
	
	V getC() {
		return this.third;
	}

	public String toString() {
		// Nothing separates the parts, so ("ab","c",x) and ("a","bc",x) give the same text, and a
		// null value appears as "null".
		return first + "" + second + "" + third;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTerm() {
		return this.toString();
	}
}
