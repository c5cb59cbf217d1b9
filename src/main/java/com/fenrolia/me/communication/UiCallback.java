/*
 * Callbacks narrowed to Object results.
 */
package com.fenrolia.me.communication;

public interface UiCallback extends Callbacks<Object>
{
	@Override
	void onNetDataDone(Object res, int operation);


	@Override
	void onNetError(int errCode, Object res, int operation);
}
