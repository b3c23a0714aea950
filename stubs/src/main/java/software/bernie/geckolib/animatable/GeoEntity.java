// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoEntity.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Marks an entity animated by GeckoLib. */
public interface GeoEntity extends GeoAnimatable {}
