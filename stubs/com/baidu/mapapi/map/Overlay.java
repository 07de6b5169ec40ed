// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: something put on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
