// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core). A planned route: its steps in
// order.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

    private List<T> steps;

    public List<T> getAllStep() {
        return steps;
    }

    public void setSteps(List<T> steps) {
        this.steps = steps;
    }
}
