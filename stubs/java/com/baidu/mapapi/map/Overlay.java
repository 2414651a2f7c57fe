// Stand-in for the Baidu map SDK: a layer of a MapView's overlays list.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
