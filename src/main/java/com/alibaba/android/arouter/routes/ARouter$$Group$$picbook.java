/*
 * Registers the two routes of the "picbook" group in the router's path map: a detail screen and a
 * judge list screen, both launched as activities.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import obdeto.detail.PicBookDetailActivity;
import obdeto.juge.PicbookJugeActivity;

import java.util.Map;

public class ARouter$$Group$$picbook implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key repeats the path argument, and both entries name the same group "picbook", so
    // lookups by path and by group stay consistent.
    atlas.put("/picbook/detail", RouteMeta.build(RouteType.ACTIVITY, PicBookDetailActivity.class, "/picbook/detail", "picbook", null, -1, Integer.MIN_VALUE));
    atlas.put("/picbook/jugelist", RouteMeta.build(RouteType.ACTIVITY, PicbookJugeActivity.class, "/picbook/jugelist", "picbook", null, -1, Integer.MIN_VALUE));
  }
}
