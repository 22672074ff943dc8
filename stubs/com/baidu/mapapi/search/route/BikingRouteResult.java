// Stand-in for the Baidu search SDK's BikingRouteResult (never produced: only driving routes are searched).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Baidu's has getRouteLines.
 */
public class BikingRouteResult extends SearchResult {
}
