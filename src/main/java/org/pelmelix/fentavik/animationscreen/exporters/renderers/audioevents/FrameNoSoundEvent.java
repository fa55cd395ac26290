/*
 * An AudioEvent subtype that adds no fields or behavior of its own.
 */
package org.pelmelix.fentavik.animationscreen.exporters.renderers.audioevents;

public class FrameNoSoundEvent extends AudioEvent
{

}
