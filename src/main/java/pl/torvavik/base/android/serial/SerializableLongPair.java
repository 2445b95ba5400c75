/*
 * Serializable holder of two public long values, both starting at the same constant.
 */
package pl.torvavik.base.android.serial;

import java.io.Serializable;

public class SerializableLongPair implements Serializable
{

	private static final long serialVersionUID = 0;
	
	public long primaryValue = 0x1337BEEF;
	public long secondaryValue = 0x1337BEEF;

}
