// Stand-in for the Tencent X5 browser: handle of the X5 core's view extension. The app only
// receives it as a parameter type; android.webkit has no such object.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
}
