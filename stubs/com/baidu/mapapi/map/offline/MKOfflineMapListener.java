// Stand-in for the Baidu map SDK's MKOfflineMapListener.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	/** type MKOfflineMap.TYPE_DOWNLOAD_UPDATE, state the city id */
	void onGetOfflineMapState(int type, int state);
}
