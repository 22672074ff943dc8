// Stand-in for the Baidu map SDK's MKOLUpdateElement: the download state of one city's offline map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public int cityID;
	/** 1 downloading, 2 waiting, 3 paused, 4 finished */
	public int status;
	/** percent downloaded */
	public int ratio;
}
