// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: describes an Overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
