package org.pelmelix.fentavik.data;

/**
 * The session values saved with a project, as read back: the version of the save, the canvas'
 * guidelines, zoom and zoom position, the filter quality and whether the project was fully
 * opened when saved.
 */
public class SessionSaveData {
	public int version;
	public float guidelineX, guidelineY, zoom, zoomPositionX, zoomPositionY;
	public int uvQuality;
	public boolean projectIsFullyOpened;
}
