/*
 * Callbacks narrowed to BaseResponse results, with the two methods restated for that type.
 */
package com.fenrolia.me.communication;

public interface CommunicationCallback extends Callbacks<BaseResponse>
{
	void onNetDataDone(BaseResponse res, int operation);
	
	
	void onNetError(int errCode, BaseResponse res, int operation);
}
