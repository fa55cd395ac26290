package org.pelmelix.fentavik;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.I18NBundle;

import java.io.IOException;
import java.io.OutputStream;

import org.pelmelix.framework.Assets;
import org.pelmelix.framework.IPlatform;

/**
 * The game: holds the platform, the texts, the input and the asset names that every screen reads,
 * and opens the splash screen of the edition the user has.
 */
public class App extends Game {
	public static IPlatform platform;
	public static I18NBundle bundle;
	public static InputMultiplexer inputMultiplexer;

	public static float assetScaling = 1.0f;
	public static String preferencesString = "fentavik";
	public static boolean isParroted = false;
	/** Set when the user has put a skin of their own in skinPath (customSkinSetting 3). */
	public static boolean isUsingCustomSkin = false;
	/** The folder of the user's own skin, set at create; it ends in "/". */
	public static String skinPath = "";
	public static final String darkSkinFolder = "skins/dark/";

	public static final Color COLOR_LIGHT_GRAY = new Color(0.8f, 0.8f, 0.8f, 1.0f);
	public static final Color COLOR_DARK_GRAY = new Color(0.25f, 0.25f, 0.25f, 1.0f);
	public static final Color COLOR_RED = new Color(0.8f, 0.1f, 0.1f, 1.0f);
	public static final Color COLOR_NODE_ACTIVE = new Color(0.1f, 0.3f, 0.8f, 1.0f);
	public static final Color COLOR_POLYFILL_DEFAULT = new Color(0.5f, 0.5f, 0.5f, 1.0f);
	/** The camera outline in the onion skins: gray and red corners. */
	public static final Color COLOR_CAM_ONIONSKIN_GRAY = new Color(0.5f, 0.5f, 0.5f, 0.6f);
	public static final Color COLOR_CAM_ONIONSKIN_RED = new Color(0.8f, 0.1f, 0.1f, 0.6f);

	public static final String bundlePath = "i18n/bundle";
	public static final String splashScreenAtlas = "splashscreen/splashscreen.atlas";
	public static final String splashScreenFreeAtlas = "splashscreen/splashscreenfree.atlas";
	public static final String splashScreenFreeAtlas2 = "splashscreen/splashscreenfree2.atlas";
	public static final String animationMenuAtlas = "animation/animationmenu.atlas";
	public static final String animationMenuAtlas2 = "animation/animationmenu2.atlas";
	public static final String animationMenuAtlas3 = "animation/animationmenu3.atlas";
	public static final String colorPickerAtlas = "animation/colorpicker.atlas";
	public static final String newLanguageFilipinoTexture = "animation/newlanguage_filipino.png";
	public static final String fntDejavuSansCondensed = "fonts/dejavusanscondensed.fnt";
	public static final String fntDejavuSansCondensedInput = "fonts/dejavusanscondensed_input.fnt";
	public static final String fntMeiryoInternational = "fonts/meiryo_international.fnt";
	public static final String fntDejavuSansCondensedOutline = "fonts/dejavusanscondensed_outline.fnt";
	public static final String fntDejavuSansCondensedBig = "fonts/dejavusanscondensed_big.fnt";
	/** The fonts of text boxes, by font ID, as internal file paths (FontLoader loads them). */
	public static final String[] textfieldBoxFonts = { "hd/fonts/dejavusanscondensed.fnt" };
	// Unscaled; the shader loader takes the .frag of the same name with it.
	public static final String textfieldBoxDistanceFieldShader = "shaders/textfieldboxdf.vert";

	private Assets _assets;

	public App(IPlatform platformRef) {
		platform = platformRef;
	}

	@Override
	public void create() {
		bundle = I18NBundle.createBundle(Gdx.files.internal(bundlePath));
		inputMultiplexer = new InputMultiplexer();
		Gdx.input.setInputProcessor(inputMultiplexer);
		_assets = new Assets();
		skinPath = Gdx.files.getExternalStoragePath() + "fentavik/skin/";

		// Counts the starts; the splash screens show the count and show ads from the second one on.
		Preferences prefs = Gdx.app.getPreferences(preferencesString);
		prefs.putInteger("count", prefs.getInteger("count", 0) + 1);
		prefs.flush();

		setScreen(platform.isPro() ? new SplashScreenPro(this) : new SplashScreenFree(this));
	}

	@Override
	public void dispose() {
		super.dispose();
		_assets.dispose();
	}

	public Assets getAssets() {
		return _assets;
	}

	/** Whether the UI language needs the international font, which has the CJK characters. */
	public static boolean isInternationalUI() {
		String language = bundle.getLocale().getLanguage();
		return language.equals("ja") || language.equals("zh") || language.equals("ko");
	}

	public static String localize(String key, Object... args) {
		return bundle.format(key, args);
	}

	// Project files are read with DataInputStream, so values are written big-endian.
	public static void writeIntToOutputStream(int value, OutputStream outputStream) throws IOException {
		outputStream.write(value >>> 24);
		outputStream.write(value >>> 16);
		outputStream.write(value >>> 8);
		outputStream.write(value);
	}

	public static void writeShortToOutputStream(short value, OutputStream outputStream) throws IOException {
		outputStream.write(value >>> 8);
		outputStream.write(value);
	}

	public static void writeFloatToOutputStream(float value, OutputStream outputStream) throws IOException {
		writeIntToOutputStream(Float.floatToIntBits(value), outputStream);
	}
}
