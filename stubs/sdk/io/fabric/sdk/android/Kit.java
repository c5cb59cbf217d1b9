// Stand-in for Fabric (io.fabric.sdk.android.Kit): a kit Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
