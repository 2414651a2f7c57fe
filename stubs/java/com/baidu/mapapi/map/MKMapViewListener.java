// Stand-in for the Baidu map SDK: map view events (the stand-in sends none).
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
