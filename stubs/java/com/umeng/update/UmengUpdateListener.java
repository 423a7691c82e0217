// Stand-in for Umeng's UmengUpdateListener: the answer of UmengUpdateAgent.update
// (status 0 update, 1 no update, 3 time out).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
