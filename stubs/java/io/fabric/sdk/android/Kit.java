// Stand-in for Fabric: Kit, the base of the SDK kits.
package io.fabric.sdk.android;

public abstract class Kit {}
