// Stand-in for the Baidu map SDK's MapPoi (the map shows no POIs, so none is ever clicked).
package com.baidu.mapapi.map;

public class MapPoi {
}
