// Stand-in for the Baidu search SDK's SuggestionSearch: the places (Places) of the city whose name holds the
// keyword, through the listener on the main thread; none gives RESULT_NOT_FOUND and no suggestions.
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult r = new SuggestionResult();
		r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		String key = option.keyword == null ? "" : option.keyword.trim();
		if (key.length() > 0 && Places.inCity(option.city)) {
			for (int i = 0; i < Places.count(); i++) {
				// Only names in the fixed list match; Baidu's SuggestionSearch asks its online
				// service.
				if (Places.name(i).contains(key)) {
					SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
					s.key = Places.name(i);
					s.city = Places.CITY;
					s.district = Places.district(i);
					s.pt = Places.location(i);
					if (r.suggestions == null) {
						r.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
						r.error = SearchResult.ERRORNO.NO_ERROR;
					}
					r.suggestions.add(s);
				}
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(r);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
