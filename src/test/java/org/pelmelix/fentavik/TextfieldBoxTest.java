/*
 * Tests a text box's size and hit testing without a display; a headless application and a GL20
 * proxy let fonts be built and text measured. Longer text makes a wider box. At scale 2 the
 * position is the box's top left corner, with the box reaching right by its width and down by its
 * height. Turned 90 degrees about its centre, the box's hit area swaps width and height.
 */
package org.pelmelix.fentavik;

import static org.junit.Assert.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmelix.fentavik.data.FontLoader;

public class TextfieldBoxTest {

	// The fonts' textures are made on a GL that does nothing: the text is measured, not drawn.
	@BeforeClass
	public static void openHeadlessApplication() {
		new HeadlessApplication(new ApplicationAdapter() {
		});
		// Every GL call returns 1 where it returns an int, false where it returns a boolean, and
		// null otherwise, so GL ids come back as 1.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
	}

	@Test
	public void aBoxReportsItsBoundsAndWhetherAPointTouchesIt() {
		TextfieldBox box = new TextfieldBox(new FontLoader());
		box.setText("Hi");
		float shortWidth = box.getWidth();
		box.setText("Hi there");
		// The width and height are doubled to match the scale of 2 set below.
		float width = box.getWidth() * 2f, height = box.getHeight() * 2f;
		assertTrue(width > shortWidth * 2f && height > 0f);

		box.setPosition(100f, 200f);
		box.setScale(2f);
		assertSame(box, box.getIsTouched(100f + width - 1f, 200f - height + 1f));
		assertNull(box.getIsTouched(100f + width + 1f, 200f - 1f));
		assertNull(box.getIsTouched(101f, 201f));

		// Turned a quarter about its centre, it is as wide as it was high.
		box.userSetFigureRotation(90f);
		float centreX = 100f + width * 0.5f, centreY = 200f - height * 0.5f;
		// A point just inside the old right edge is outside once the box is turned, and the same
		// half width above the centre is inside.
		assertNull(box.getIsTouched(centreX + width * 0.5f - 1f, centreY));
		assertSame(box, box.getIsTouched(centreX, centreY + width * 0.5f - 1f));
	}
}
