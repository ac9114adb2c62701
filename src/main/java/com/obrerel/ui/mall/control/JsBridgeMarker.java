package com.obrerel.ui.mall.control;

/** Marks the web screen's bridge listener; it declares no callbacks. */
public interface JsBridgeMarker {
}
