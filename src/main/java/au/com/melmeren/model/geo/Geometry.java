package au.com.melmeren.model.geo;

import java.io.Serializable;

/**
 * Base of the location SDK's shapes.
 */
public abstract class Geometry implements Serializable {
}
