// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation.
package net.minecraft.resources;

import javax.annotation.Nullable;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Minecraft throws ResourceLocationException here, a RuntimeException that is not an
        // IllegalArgumentException, so catch clauses differ.
        if (!validNamespace(namespace) || !validPath(path))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) { this(ns(id), path(id)); }

    private static String ns(String id) { int i = id.indexOf(':'); return i > 0 ? id.substring(0, i) : "minecraft"; }
    private static String path(String id) { int i = id.indexOf(':'); return i >= 0 ? id.substring(i + 1) : id; }
    private static boolean validNamespace(String s) { return s != null && s.matches("[a-z0-9_.-]+"); }
    private static boolean validPath(String s) { return s != null && s.matches("[a-z0-9_./-]*"); }

    /** tryParse: null when the id is malformed */
    @Nullable public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String n = ns(id), p = path(id);
        return validNamespace(n) && validPath(p) ? new ResourceLocation(n, p) : null;
    }

    /** getPath */
    public String m_135815_() { return path; }

    /** getNamespace */
    public String m_135827_() { return namespace; }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
    @Override public String toString() { return namespace + ":" + path; }
}
