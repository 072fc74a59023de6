// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.route). The start, end and policies of
// a driving route search.
package com.baidu.mapapi.search.route;

/**
 * Chained setters fill in a driving search's endpoints and policies; endpoints start null, and
 * policies start as ECAR_TIME_FIRST and ROUTE_PATH.
 */
public class DrivingRoutePlanOption {

    public enum DrivingPolicy {
        ECAR_TIME_FIRST, ECAR_DIS_FIRST
    }

    public enum DrivingTrafficPolicy {
        ROUTE_PATH, ROUTE_PATH_AND_TRAFFIC
    }

    public PlanNode from;
    public PlanNode to;
    public DrivingPolicy policy = DrivingPolicy.ECAR_TIME_FIRST;
    public DrivingTrafficPolicy trafficPolicy = DrivingTrafficPolicy.ROUTE_PATH;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public DrivingRoutePlanOption policy(DrivingPolicy policy) {
        this.policy = policy;
        return this;
    }

    public DrivingRoutePlanOption trafficPolicy(DrivingTrafficPolicy trafficPolicy) {
        this.trafficPolicy = trafficPolicy;
        return this;
    }
}
