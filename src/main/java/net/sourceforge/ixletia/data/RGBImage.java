package net.sourceforge.ixletia.data;

/**
 * A pixel image.
 * The only assumption is that the color model is RGB.
 * 
*/

public interface RGBImage extends PixelImage {

}
