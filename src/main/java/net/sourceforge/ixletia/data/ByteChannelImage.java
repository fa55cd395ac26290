package net.sourceforge.ixletia.data;

/**
 * Base interface for a pixel image that stores byte components.
 * There is no functionality specific to byte images yet, so just the
 * base class.
 * 
*/

public interface ByteChannelImage extends IntegerImage {

}
