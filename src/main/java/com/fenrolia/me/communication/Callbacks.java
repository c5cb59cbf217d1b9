/*
 * Receives the result or the error of a request along with the operation code the request carries.
 */
package com.fenrolia.me.communication;

public interface Callbacks<T>
{
	void onNetDataDone(T res, int operation);
	
	
	void onNetError(int errCode, T res, int operation);
}
