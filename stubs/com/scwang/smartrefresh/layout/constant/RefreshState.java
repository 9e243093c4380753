// Stand-in for com.scwang.smartrefresh.layout.constant.RefreshState of SmartRefreshLayout 1.x
// (com.scwang.smartrefresh:SmartRefreshLayout), which no registry here serves.
package com.scwang.smartrefresh.layout.constant;

/**
 * The states of a pull to refresh, in order: None, PullDownToRefresh, (ReleaseToRefresh once past
 * the header's height), then on release either PullDownCanceled back to None, or RefreshReleased,
 * Refreshing, and after finishRefresh() RefreshFinish, then None.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullDownCanceled,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish
}
