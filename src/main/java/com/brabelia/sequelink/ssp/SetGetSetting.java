package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * Base class for settings sent to the server and read back with the value it keeps.
 */
public abstract class SetGetSetting extends SetSetting {

	/**
	 * Reads back the value the server keeps for this setting.
	 */
	abstract Object readObjectFrom(SspInputStream sis) throws IOException, UtilException;
}
