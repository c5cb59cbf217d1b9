package com.fenrolia.me.communication;

/**
 * Turns raw input into a result object; BaseThread treats a null result as a factory failure.
 */
public abstract class AbstractDataFactory<I, T>
{
	public abstract T create(I input);
}
