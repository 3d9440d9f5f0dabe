// Stand-in of the Paper server API: one attribute of an entity: base value and modifiers; value = (base + ADD_NUMBER) x (1 + ADD_SCALAR) x each (1 + MULTIPLY_SCALAR_1), within the attribute's bounds.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.base;
    }

    public double getBaseValue() { return base; }
    public void setBaseValue(double value) { base = value; }
    public Collection<AttributeModifier> getModifiers() { return new ArrayList<>(modifiers); }

    /** As on the server, a key can be applied only once. */
    public void addModifier(AttributeModifier modifier) {
        for (AttributeModifier m : modifiers) {
            if (m.getKey().equals(modifier.getKey())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) { modifiers.removeIf(m -> m.getKey().equals(modifier.getKey())); }

    public double getValue() {
        double sum = base, scalar = 1, product = 1;
        for (AttributeModifier m : modifiers) {
            switch (m.getOperation()) {
                case ADD_NUMBER -> sum += m.getAmount();
                case ADD_SCALAR -> scalar += m.getAmount();
                case MULTIPLY_SCALAR_1 -> product *= 1 + m.getAmount();
            }
        }
        return Math.max(attribute.min, Math.min(attribute.max, sum * scalar * product));
    }
}
