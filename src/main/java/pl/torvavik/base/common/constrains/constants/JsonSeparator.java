/*
 * One byte-built string, decoded with the default charset when the interface initializes.
 */
package pl.torvavik.base.common.constrains.constants;

public interface JsonSeparator extends ByteSymbols {

	String JSON_SEPARATOR  = new String(new byte[]{0x7D,0x2C,0x7B});
}
