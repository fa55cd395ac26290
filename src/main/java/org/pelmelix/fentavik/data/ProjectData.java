package org.pelmelix.fentavik.data;

/**
 * An animation project: its settings and frames.
 */
public class ProjectData {
	public void newProject() {
	}
}
