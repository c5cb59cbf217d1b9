/*
 * Serializable holder for the list of DirectionsItem estimates. The getter returns the live list,
 * or null when it was never set.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;
import java.util.ArrayList;

public class DirectionsWrapper implements Serializable {

    private static final long serialVersionUID = 3517393463604905423L;

    private ArrayList<DirectionsItem> directionsEstimatedTimeArrivals;

    public ArrayList<DirectionsItem> getDirectionsEstimatedTimeArrivals() {
        return directionsEstimatedTimeArrivals;
    }

    public void setDirectionsEstimatedTimeArrivals(ArrayList<DirectionsItem> directionsEstimatedTimeArrivals) {
        this.directionsEstimatedTimeArrivals = directionsEstimatedTimeArrivals;
    }
}
