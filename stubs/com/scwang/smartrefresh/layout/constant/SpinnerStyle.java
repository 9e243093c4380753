// Stand-in for com.scwang.smartrefresh.layout.constant.SpinnerStyle of SmartRefreshLayout 1.x
// (com.scwang.smartrefresh:SmartRefreshLayout), which no registry here serves.
package com.scwang.smartrefresh.layout.constant;

/** How a header follows the pull. */
public enum SpinnerStyle {
    /** The header keeps its height and moves down with the content. */
    Translate,
    /** The header stays at the top and its height grows with the pull. */
    Scale
}
