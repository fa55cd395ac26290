package net.sourceforge.ixletia.data;

/**
 * A indexed/paletted image.
 */

public interface PalettedIntegerImage extends IntegerImage, PalettedImage {

}
