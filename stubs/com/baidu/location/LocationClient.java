// Stand-in for the Baidu location SDK's LocationClient: a device whose position is set on this machine
// (system property stub.location "lat,lng", else stubs/baidu-places.txt's first line, else a place in Beijing);
// start() and requestLocation() deliver one fix to the listeners on the main thread.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/**
	 * The context is ignored here; the Baidu SDK's LocationClient needs it to reach its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = new BDLocation(Places.here(), option.needAddress);
		handler.post(new Runnable() {
			public void run() {
				if (started) {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}
}
