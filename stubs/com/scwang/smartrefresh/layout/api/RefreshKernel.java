// Stand-in for com.scwang.smartrefresh.layout.api.RefreshKernel of SmartRefreshLayout 1.x
// (com.scwang.smartrefresh:SmartRefreshLayout), which no registry here serves. The layout hands it
// to its header in onInitialized(); the app's header calls nothing on it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
