// Stand-in of the Paper server API: a type of value kept in persistent data; only strings are used.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) { this.complexType = complexType; }

    public Class<C> getComplexType() { return complexType; }
}
