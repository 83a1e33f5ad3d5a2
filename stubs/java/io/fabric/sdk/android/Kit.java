/*
 * Stand-in for Fabric's Kit, the base of what Fabric.with starts (see Fabric in this folder).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
