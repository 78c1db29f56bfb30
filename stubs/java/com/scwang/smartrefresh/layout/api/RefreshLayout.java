// Replacement for com.scwang.smartrefresh.layout.api.RefreshLayout: the layout as its listeners receive it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
