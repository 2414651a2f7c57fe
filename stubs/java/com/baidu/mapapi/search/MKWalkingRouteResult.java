// Stand-in for the Baidu map SDK: a search result type BaiduActivity's listener names (no such search is made).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
