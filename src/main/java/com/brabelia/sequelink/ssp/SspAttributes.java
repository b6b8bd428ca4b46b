package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.net.NetAttributes;

/**
 * Interface to SSP-specific attributes.
 */
public interface SspAttributes
    extends NetAttributes {
}
