package io.fabric.sdk.android;

/** Stand-in for Fabric's Kit: a module handed to Fabric.with. */
public abstract class Kit {
}
