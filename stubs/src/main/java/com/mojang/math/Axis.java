// Stand-in for Minecraft's com.mojang.math.Axis.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** YP: rotation about +Y. */
    Axis f_252436_ = a -> new Quaternionf().rotationY(a);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); }
}
