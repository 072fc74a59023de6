// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.route). The answer to a search kind this
// app never starts; only its type is used, by OnGetRoutePlanResultListener.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
