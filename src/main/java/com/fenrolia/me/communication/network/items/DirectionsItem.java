/*
 * Serializable bean for one estimated-arrival entry: a distance in meters, a type string and a
 * readable timestamp string. Each accessor reads or writes one field directly, and all three
 * fields start null until set.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class DirectionsItem implements Serializable {

    private static final long serialVersionUID = 3517393463604905423L;

    /**
     * Boxed so that null can mean no distance given. Unboxing it into an int when null throws
     * NullPointerException.
     */
    private Integer estimatedTimeArrivalDistanceInMeter;
    private String estimatedTimeArrivalType;
    private String estimatedTimeArrivalTimestampReadable;

    public Integer getEstimatedTimeArrivalDistanceInMeter() {
        return estimatedTimeArrivalDistanceInMeter;
    }

    public void setEstimatedTimeArrivalDistanceInMeter(Integer estimatedTimeArrivalDistanceInMeter) {
        this.estimatedTimeArrivalDistanceInMeter = estimatedTimeArrivalDistanceInMeter;
    }

    public String getEstimatedTimeArrivalType() {
        return estimatedTimeArrivalType;
    }

    public void setEstimatedTimeArrivalType(String estimatedTimeArrivalType) {
        this.estimatedTimeArrivalType = estimatedTimeArrivalType;
    }

    public String getEstimatedTimeArrivalTimestampReadable() {
        return estimatedTimeArrivalTimestampReadable;
    }

    public void setEstimatedTimeArrivalTimestampReadable(String estimatedTimeArrivalTimestampReadable) {
        this.estimatedTimeArrivalTimestampReadable = estimatedTimeArrivalTimestampReadable;
    }
}
