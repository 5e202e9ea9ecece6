// Stand-in for Fabric Loader (the host that loads the mod): the side a class is meant for.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
