// Stand-in of the Paper server API: a display entity's translation, rotations and scale.
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public record Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) { }
