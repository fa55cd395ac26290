/*
 * Shows an animated splash screen that tiles a background, flies in a logo and badge, pops in a
 * row of clickable social icons and text labels, then fades to black and moves on to a new
 * animation project. loadAssets queues the atlases and fonts, and loadingComplete builds every
 * actor, attaches its scripted actions and puts all of them in one group on the stage. Each
 * running update counts down a timer and then raises the alpha of a full-screen black square drawn
 * above everything else. Once the square is opaque, the screen either asks the platform for an
 * interstitial ad or calls onAdClosed directly. onAdClosed sets the flag that lets update, after a
 * short frame delay, create a fresh ProjectData and switch to AnimationScreen; dispose detaches
 * the actors and unloadAssets releases what loadAssets queued.
 */
package org.pelmelix.fentavik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Calendar;

import org.pelmelix.framework.AppScreen;
import org.pelmelix.framework.IAdListener;
import org.pelmelix.fentavik.animationscreen.AnimationScreen;
import org.pelmelix.fentavik.data.ProjectData;

/**
 * The screen is also the ad listener, so the interstitial's close callback arrives in onAdClosed
 * on this same instance.
 */
public class SplashScreenPro extends AppScreen implements IAdListener {

    /**
     * Root actor holding every splash actor. Its child order sets the draw order, and calling act
     * on it runs all of their actions.
     */
    private Group _group;
    /**
     * Pixel size of the background tile region, read in loadingComplete. The tiling loops in draw
     * step by these values.
     */
    private int _backgroundTileWidth = 0;
    private int _backgroundTileHeight = 0;
    /**
     * Seconds left before the fade to black starts. loadingComplete sets it to 8.5 and each
     * running update subtracts delta.
     */
    private float _timerBeginFadeOut = 0;
    /**
     * Alpha of the black overlay square. It climbs from 0 to 1 by delta per update, so the fade
     * lasts about one second.
     */
    private float _blacknessAlpha = 0;
    /**
     * Exit stage. It is 0 while waiting or fading, 1 for the single update after the overlay turns
     * opaque, and 2 once the ad has been requested or skipped.
     */
    private int _flagShowAd = 0;
    /**
     * Only onAdClosed sets this, and it gates the switch to the next screen.
     */
    private boolean _flagStartNextScreen = false;
    /**
     * Counts the updates after onAdClosed before the next screen is created.
     */
    private int _frameDelay = 0;

    private TextureRegion _backgroundTile;
    private Image _imageFTLGames;
    private Image _imageFacebook;
    private Image _imageGooglePlus;
    private Image _imageTwitter;
    private Image _imageYoutube;
    private Image _imageWebsite;
    private Image _imageSquare;
    private Image _sunbeams1;
    private Image _sunbeams2;

    /**
     * Tags the platform's crash reports with this screen's name as soon as the screen is
     * constructed.
     */
    public SplashScreenPro(App appRef) {
        super(appRef);
        App.platform.setCrashlyticsKeyString("current_screen", "splash_screen_pro");
    }

    @Override
    public void dispose() {
        // Each actor has its actions and listeners cleared, is detached from its parent and then
        // dropped. The null checks let dispose run even when loadingComplete never built the
        // actors.
        if (_group    != null) {
            _group.clear();
            _group.remove();
            _group    = null;
        }

        if (_imageFTLGames != null) {
            _imageFTLGames.clear();
            _imageFTLGames.remove();
            _imageFTLGames = null;
        }

        if (_imageFacebook != null) {
            _imageFacebook.clear();
            _imageFacebook.remove();
            _imageFacebook = null;
        }

        if (_imageGooglePlus != null) {
            _imageGooglePlus.clear();
            _imageGooglePlus.remove();
            _imageGooglePlus = null;
        }

        if (_imageTwitter != null) {
            _imageTwitter.clear();
            _imageTwitter.remove();
            _imageTwitter = null;
        }

        if (_imageYoutube != null) {
            _imageYoutube.clear();
            _imageYoutube.remove();
            _imageYoutube = null;
        }

        if (_imageWebsite != null) {
            _imageWebsite.clear();
            _imageWebsite.remove();
            _imageWebsite = null;
        }

        if (_imageSquare != null) {
            _imageSquare.clear();
            _imageSquare.remove();
            _imageSquare = null;
        }

        // The tile region comes from the atlas, and unloadAssets releases that atlas, so only the
        // reference is dropped here.
        _backgroundTile = null;

        if (_sunbeams1 != null) {
            _sunbeams1.clear();
            _sunbeams1.remove();
            _sunbeams1 = null;
        }

        if (_sunbeams2 != null) {
            _sunbeams2.clear();
            _sunbeams2.remove();
            _sunbeams2 = null;
        }

        super.dispose();
    }

    /**
     * Drives the exit sequence while the screen runs. Once _flagShowAd reaches 2, only the wait
     * for _flagStartNextScreen runs and _group stops acting, which freezes its animations.
     */
    @Override
    public void update(float delta) {
        super.update(delta);

        // Nothing advances unless the screen is running, so the countdown, the fade and the
        // animations all pause with the screen.
        if (_screenState == STATE_RUNNING) {
            if(_flagShowAd != 2) {
                // The fade starts only once the countdown reaches zero. Until then the square
                // stays transparent.
                if (_timerBeginFadeOut <= 0) {
                    if (_blacknessAlpha < 1) {
                        // Example: at 60 updates per second delta is about 0.0167, so about 60
                        // updates take alpha from 0 to 1.
                        _blacknessAlpha += delta;
                        _imageSquare.setColor(0, 0, 0, _blacknessAlpha);
                        if (_blacknessAlpha >= 1) {
                            // Once the screen is fully black, the group stops passing touches to
                            // the icons. Alpha is clamped because the last step can overshoot past
                            // 1.
                            _group.setTouchable(Touchable.disabled);
                            _blacknessAlpha = 1;
                        }
                    }
                    else {
                        // This runs on the update after the clamp, so the ad step below fires one
                        // frame after the screen turns black.
                        _flagShowAd = 1;
                    }
                }
                else {
                    _timerBeginFadeOut -= delta;
                }

                // Actions run after the fade logic, so the overlay colour set above and the
                // animations advance in the same frame.
                if (_group != null) _group.act(delta);

                // The flag moves to 2 before the ad call, so this branch runs exactly once, even
                // if onAdClosed is called straight away.
                if(_flagShowAd == 1) {
                    _flagShowAd = 2;

                    // When App.isParroted is false, no ad is shown and the wait is released at
                    // once.
                    if (App.isParroted) {
                        // Stores the request time in nanoseconds on the shared static field, then
                        // requests the interstitial with this screen as its listener.
                        TransitionAdScreenForParrots.lastShowTime = System.nanoTime();
                        App.platform.displayInterstitialAd(this);
                    }
                    else {
                        onAdClosed();
                    }
                }
            }
            else if (_flagStartNextScreen) {
                // Waits ten updates after onAdClosed and builds the next screen on the eleventh.
                if (_frameDelay < 10) {
                    _frameDelay++;
                }
                else {
                    // newProject prepares a fresh ProjectData, which is handed to AnimationScreen
                    // with its flag set to true.
                    ProjectData projectData = new ProjectData();
                    projectData.newProject();
                    AnimationScreen animationScreen = new AnimationScreen(_appRef, projectData, true);
                    _appRef.setScreen(animationScreen);
                }
            }
        }
    }

    /**
     * Either the platform or update calls this. It only sets the flag and leaves the actual screen
     * switch to update.
     */
    @Override
    public void onAdClosed() {
        _flagStartNextScreen = true;
    }

    @Override
    public void draw() {
        if (_screenState == STATE_RUNNING) {
            // The background reuses the stage's own batch. The batch is ended before stage.draw
            // because the stage begins and ends that batch itself.
            SpriteBatch spriteBatch = (SpriteBatch) _stageRef.getBatch();
            spriteBatch.begin();
            // A white tint clears any colour that an earlier draw left on the shared batch.
            spriteBatch.setColor(1, 1, 1, 1);

            // Covers the stage with whole tiles starting at the bottom-left, so the last row and
            // column may run past the edge. Example: a 1000-wide stage with 256-wide tiles draws
            // columns at 0, 256, 512 and 768.
            float targetX = _stageRef.getWidth();
            for (float x = 0; x < targetX; x += _backgroundTileWidth) {
                float targetY = _stageRef.getHeight();
                for (float y = 0; y < targetY; y += _backgroundTileHeight) {
                    spriteBatch.draw(_backgroundTile, x, y, _backgroundTileWidth, _backgroundTileHeight);
                }
            }

            spriteBatch.end();
            // Actors draw after the tiles, so the whole group appears over the background.
            _stageRef.draw();
        }
    }

    @Override
    protected void loadAssets() {
        super.loadAssets();
        App.platform.setCrashlyticsKeyString("last_status_event", "SplashScreenPro.loadAssets()");
        // Every build loads the main atlas and the big font.
        _assetsRef.load(App.splashScreenAtlas, TextureAtlas.class, true);
        // Both fonts share these settings. Mipmaps with trilinear minification keep the text
        // smooth when it is drawn smaller.
        BitmapFontLoader.BitmapFontParameter fontParam = new BitmapFontLoader.BitmapFontParameter();
        fontParam.genMipMaps = true;
        fontParam.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        fontParam.magFilter = Texture.TextureFilter.Linear;
        // Free builds also load a second atlas and the outline font. unloadAssets checks isPro the
        // same way, so both calls must get the same answer for loads and unloads to stay balanced.
        if (!App.platform.isPro()) {
            _assetsRef.load(App.splashScreenFreeAtlas, TextureAtlas.class, true);
            _assetsRef.load(App.fntDejavuSansCondensedOutline, BitmapFont.class, fontParam, true);
        }
        _assetsRef.load(App.fntDejavuSansCondensedBig, BitmapFont.class, fontParam, true);
    }

    @Override
    protected void loadingComplete() {
        super.loadingComplete();
        App.platform.setCrashlyticsKeyString("last_status_event", "SplashScreenPro.loadingComplete()");
        // Every region below comes from the main atlas queued in loadAssets.
        final TextureAtlas atlas = _assetsRef.get(App.splashScreenAtlas, TextureAtlas.class, true);
        _backgroundTile = atlas.findRegion("background");
        // These sizes drive the tiling step in draw.
        _backgroundTileWidth = _backgroundTile.getRegionWidth();
        _backgroundTileHeight = _backgroundTile.getRegionHeight();

        Image logoFentaVik = new Image(atlas.findRegion("logo_fentavik"));
        Image PRO = new Image(atlas.findRegion("pro"));

        // The open count is read from the app preferences, and a missing key reads as 1. This
        // screen only reads the count and never writes it.
        Preferences prefs = Gdx.app.getPreferences(App.preferencesString);
        final int appOpenedCount = prefs.getInteger("count", 1);

        // Fills the splashScreen1 bundle pattern with a version string, PRO or FREE, the current
        // year, a fixed name, and the open count as an ordinal such as 3rd.
        Label labelCopyright = new Label(App.bundle.format("splashScreen1", "2.4.0",
                App.platform.isPro() ? "PRO" : "FREE", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                "Jordan Example", ordinal(appOpenedCount)), new Label.LabelStyle(
                _assetsRef.get(App.fntDejavuSansCondensedBig, BitmapFont.class, true), App.COLOR_LIGHT_GRAY));
        labelCopyright.setAlignment(Align.center);

        Label labelSocialMedia = new Label(App.bundle.format("splashScreen2"), new Label.LabelStyle(
               _assetsRef.get(App.fntDejavuSansCondensedBig, BitmapFont.class, true), App.COLOR_DARK_GRAY));
        labelSocialMedia.setAlignment(Align.center);

		_imageFTLGames = new Image(atlas.findRegion("forthelossgames"));
		_imageFacebook = new Image(atlas.findRegion("facebook"));
		_imageGooglePlus = new Image(atlas.findRegion("googleplus"));
		_imageTwitter = new Image(atlas.findRegion("twitter"));
        _imageYoutube = new Image(atlas.findRegion("youtube"));
        _imageWebsite = new Image(atlas.findRegion("website"));


        // Each listener acts on release. It ignores any pointer but the first and any x at or
        // below Integer.MIN_VALUE / 2, then logs an analytics event and opens an external page.
        ClickListener ftlGamesClickListener = new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // super.touchUp runs first so the ClickListener keeps its own pressed state in
                // step before the early returns.
                super.touchUp(event, x, y, pointer, button);
                if (x <= Integer.MIN_VALUE / 2) return;
                if (pointer != 0) return;
                App.platform.analyticsSendSingle("click_ftl_banner_splash");
                Gdx.net.openURI("http://studio.example");
            }
        };

        ClickListener facebookClickListener = new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (x <= Integer.MIN_VALUE / 2) return;
                if (pointer != 0) return;
                App.platform.analyticsSendSingle("click_fb_icon_splash");
                Gdx.net.openURI("http://facebook.com/examplepage");
            }
        };

        ClickListener googlePlusClickListener = new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (x <= Integer.MIN_VALUE / 2) return;
                if (pointer != 0) return;
                App.platform.analyticsSendSingle("click_google_p_icon_splash");
                Gdx.net.openURI("http://google.com/+exampleapp");
            }
        };

        ClickListener twitterClickListener = new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (x <= Integer.MIN_VALUE / 2) return;
                if (pointer != 0) return;
                App.platform.analyticsSendSingle("click_twitter_icon_splash");
                Gdx.net.openURI("http://twitter.com/exampleuser");
            }
        };

        ClickListener youtubeClickListener = new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (x <= Integer.MIN_VALUE / 2) return;
                if (pointer != 0) return;
                App.platform.analyticsSendSingle("click_youtube_icon_splash");
                Gdx.net.openURI("http://youtube.com/exampleuser");
            }
        };

        ClickListener websiteClickListener = new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (x <= Integer.MIN_VALUE / 2) return;
                if (pointer != 0) return;
                App.platform.analyticsSendSingle("click_sn_website_icon_splash");
                Gdx.net.openURI("http://app.example");
            }
        };

        // The listeners sit on the images themselves, and the groups above them only pass touches
        // through to their children.
        _imageFTLGames.addListener(ftlGamesClickListener);
        _imageFacebook.addListener(facebookClickListener);
        _imageGooglePlus.addListener(googlePlusClickListener);
        _imageTwitter.addListener(twitterClickListener);
        _imageYoutube.addListener(youtubeClickListener);
        _imageWebsite.addListener(websiteClickListener);

        // The margin scales with App.assetScaling, giving 32 at a scaling of 1 and 64 at 2.
        float stageCenterX = _stageRef.getWidth() * .50f;
        float stageCenterY = _stageRef.getHeight() * .50f;
        float desiredHorizontalMargins = 32 * App.assetScaling;

        // Centres the logo and sets its origin to its centre. Its opening action then jumps it to
        // five times size just past the left edge, waits 0.25 s, and swings it back to the centre
        // at 1.5 times over one second, scaling about that centre.
        logoFentaVik.setPosition(stageCenterX - logoFentaVik.getWidth() * .50f,
                stageCenterY - logoFentaVik.getHeight() * .50f);
        logoFentaVik.setOrigin(logoFentaVik.getWidth() * .50f, logoFentaVik.getHeight() * .50f);
        // The banner is drawn at half size near the bottom-left corner and starts invisible.
        _imageFTLGames.setScale(0.5f);
		_imageFTLGames.setPosition(desiredHorizontalMargins, (int) desiredHorizontalMargins);
		_imageFTLGames.setColor(1, 1, 1, 0);

        // Lays the five icons out left to right with 64 scaled units between them. childrenOnly
        // lets taps reach the icons but not the gaps.
        HorizontalGroup imagesGroup = new HorizontalGroup();
        imagesGroup.space(64 * App.assetScaling);
        imagesGroup.setTouchable(Touchable.childrenOnly);
        imagesGroup.addActor(_imageFacebook);

        _imageFacebook.setOrigin(_imageFacebook.getWidth() * .50f, _imageFacebook.getHeight() * .50f);
        // Start tilts alternate between -5 and 5 degrees. The endless wobble below swings each
        // icon by 10 degrees and back, so neighbours rock between -5 and 5 out of phase.
        _imageFacebook.setRotation(-5);
        _imageFacebook.setColor(1, 1, 1, 0);

        imagesGroup.addActor(_imageGooglePlus);
        _imageGooglePlus.setOrigin(_imageGooglePlus.getWidth() * .50f, _imageGooglePlus.getHeight() * .50f);
        _imageGooglePlus.setRotation(5);
        _imageGooglePlus.setColor(1, 1, 1, 0);

        imagesGroup.addActor(_imageTwitter);
        _imageTwitter.setOrigin(_imageTwitter.getWidth() * .50f, _imageTwitter.getHeight() * .50f);
        _imageTwitter.setRotation(-5);
        _imageTwitter.setColor(1, 1, 1, 0);

        imagesGroup.addActor(_imageYoutube);
        _imageYoutube.setOrigin(_imageYoutube.getWidth() * .50f, _imageYoutube.getHeight() * .50f);
        _imageYoutube.setRotation(5);
        _imageYoutube.setColor(1, 1, 1, 0);

        imagesGroup.addActor(_imageWebsite);
        _imageWebsite.setOrigin(_imageWebsite.getWidth() * .50f, _imageWebsite.getHeight() * .50f);
        _imageWebsite.setRotation(-5);
        _imageWebsite.setColor(1, 1, 1, 0);

        // pack has to come after all the icons are added and before the group's width is read for
        // centring.
        imagesGroup.pack();

        imagesGroup.setPosition(stageCenterX - imagesGroup.getWidth() * .50f, logoFentaVik.getY() -
                imagesGroup.getHeight() - desiredHorizontalMargins * 2);
        labelSocialMedia.setPosition(stageCenterX - labelSocialMedia.getWidth() * .50f,
                imagesGroup.getY() - labelSocialMedia.getHeight() - desiredHorizontalMargins);
        // Both labels start invisible and fade in through their actions.
        labelSocialMedia.setColor(1, 1, 1, 0);
        labelCopyright.setPosition(stageCenterX - labelCopyright.getWidth() * .50f, desiredHorizontalMargins);
        labelCopyright.setColor(1, 1, 1, 0);
        // The badge's right side ends 190 scaled units past the logo's right edge. Its bottom sits
        // 100 scaled units plus one margin above the logo's bottom.
        PRO.setPosition(logoFentaVik.getX() + logoFentaVik.getWidth() + 190 * App.assetScaling
                - PRO.getWidth(), logoFentaVik.getY() + 100 * App.assetScaling + desiredHorizontalMargins);
        PRO.setOrigin(PRO.getWidth() * .50f, PRO.getHeight() * .50f);
        PRO.setColor(1, 1, 1, 0);

        // Splash screen logo animation.
        logoFentaVik.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(5, 5), Actions.moveTo(-(logoFentaVik
                        .getWidth() * 5) - desiredHorizontalMargins, logoFentaVik.getY())),
                Actions.delay(0.25f),
                Actions.parallel(Actions.moveTo(stageCenterX - logoFentaVik.getWidth() * .50f,
                        logoFentaVik.getY(), 1.0f, Interpolation.swingOut), Actions.scaleTo(1.5f,
                        1.5f, 1.0f, Interpolation.swingOut))));

        // Icon entrance, shared by all five icons with start delays 0.25 s apart from 1.75 s. Each
        // icon snaps to half size, fades in while overshooting to 1.5 over 0.25 s, settles to full
        // size, waits a second, then hops up 32 scaled units and drops back twice.
        _imageFacebook.addAction(Actions.sequence(
                Actions.delay(1.75f),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f),
                        Actions.alpha(1.0f, 0.25f, Interpolation.sineIn),
                        Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)
                ),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing),
                Actions.delay(1.0f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn),
                Actions.delay(0.75f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn)
        ));
        // Added as a second action so the wobble runs alongside the entrance. The
        // Integer.MAX_VALUE repeat makes it effectively endless, with each cycle lasting 0.2 s.
        _imageFacebook.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(10, 0.1f, Interpolation.sine),
                Actions.rotateBy(-10, 0.1f, Interpolation.sine)
        )));

        _imageGooglePlus.addAction(Actions.sequence(
                Actions.delay(2.0f),
                Actions.parallel(
                        Actions.scaleTo(0.5f, 0.5f),
                        Actions.alpha(1.0f, 0.25f, Interpolation.sineIn),
                        Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)
                ),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing),
                Actions.delay(1.0f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn),
                Actions.delay(0.75f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn)
        ));
        // The reversed rotation order matches this icon's +5 start tilt and keeps it out of phase
        // with its neighbours.
        _imageGooglePlus.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(-10, 0.1f, Interpolation.sine),
                Actions.rotateBy(10, 0.1f, Interpolation.sine)
        )));

        _imageTwitter.addAction(Actions.sequence(
                Actions.delay(2.25f),
                Actions.parallel(
                        Actions.scaleTo(0.5f, 0.5f),
                        Actions.alpha(1.0f, 0.25f, Interpolation.sineIn),
                        Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)
                ),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing),
                Actions.delay(1.0f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn),
                Actions.delay(0.75f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn)
        ));
        _imageTwitter.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(10, 0.1f, Interpolation.sine),
                Actions.rotateBy(-10, 0.1f, Interpolation.sine)
        )));

        _imageYoutube.addAction(Actions.sequence(
                Actions.delay(2.5f),
                Actions.parallel(
                        Actions.scaleTo(0.5f, 0.5f),
                        Actions.alpha(1.0f, 0.25f, Interpolation.sineIn),
                        Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)
                ),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing),
                Actions.delay(1.0f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn),
                Actions.delay(0.75f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn)
        ));

        _imageYoutube.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(-10, 0.1f, Interpolation.sine),
                Actions.rotateBy(10, 0.1f, Interpolation.sine)
        )));

        // The last icon starts at 2.75 s, so its second hop ends about 5.7 s in, well before the
        // fade begins at 8.5 s.
        _imageWebsite.addAction(Actions.sequence(
                Actions.delay(2.75f),
                Actions.parallel(
                        Actions.scaleTo(0.5f, 0.5f),
                        Actions.alpha(1.0f, 0.25f, Interpolation.sineIn),
                        Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)
                ),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing),
                Actions.delay(1.0f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn),
                Actions.delay(0.75f),
                Actions.moveBy(0.0f, 32 * App.assetScaling, 0.1f, Interpolation.sineOut),
                Actions.moveBy(0.0f, -32 * App.assetScaling, 0.25f, Interpolation.sineIn)
        ));
        _imageWebsite.addAction(Actions.repeat(Integer.MAX_VALUE, Actions.sequence(
                Actions.rotateBy(10, 0.1f, Interpolation.sine),
                Actions.rotateBy(-10, 0.1f, Interpolation.sine)
        )));

        // Labels shift down 32 scaled units instantly, then slide back up over 0.5 s while fading
        // in. They end exactly where they were placed.
        labelSocialMedia.addAction(Actions.sequence(
                Actions.delay(1.75f),
                Actions.parallel(
                        Actions.moveBy(0, -32 * App.assetScaling),
                        Actions.alpha(1, 0.5f, Interpolation.sineIn),
                        Actions.moveBy(0, 32 * App.assetScaling, 0.5f, Interpolation.sineOut)
                )
        ));

        labelCopyright.addAction(Actions.sequence(
                Actions.delay(1.75f),
                Actions.parallel(
                        Actions.moveBy(0, -32 * App.assetScaling),
                        Actions.alpha(1, 0.5f, Interpolation.sineIn),
                        Actions.moveBy(0, 32 * App.assetScaling, 0.5f, Interpolation.sineOut)
                )
        ));

        // The banner jumps left by its width plus a margin, then slides back while it fades in.
        _imageFTLGames.addAction(Actions.sequence(
                        Actions.delay(1.75f),
                        Actions.parallel(
                                Actions.moveBy(-_imageFTLGames.getWidth() - desiredHorizontalMargins, 0),
                                Actions.alpha(1, 0.5f, Interpolation.sineIn),
                                Actions.moveBy(_imageFTLGames.getWidth() + desiredHorizontalMargins, 0, 0.5f, Interpolation.sineOut)
                        )
                )
        );

        // The badge pops in at 1.25 s, before the icons, using the same snap, overshoot and settle
        // steps.
        PRO.addAction(Actions.sequence(
                Actions.delay(1.25f),
                Actions.parallel(
                        Actions.scaleTo(0.5f, 0.5f),
                        Actions.alpha(1.0f, 0.25f, Interpolation.sineIn),
                        Actions.scaleTo(1.5f, 1.5f, 0.25f, Interpolation.swingIn)
                ),
                Actions.scaleTo(1.0f, 1.0f, 0.25f, Interpolation.swing)

        ));

        // The countdown and fade restart each time loading completes, so the fade begins after 8.5
        // s of running time.
        _timerBeginFadeOut = 8.5f;
        _blacknessAlpha = 0;

        // Full-stage overlay that update darkens. It ignores touches, so it never blocks the icons
        // beneath it while it is transparent.
        _imageSquare = new Image(atlas.findRegion("square"));
        _imageSquare.setTouchable(Touchable.disabled);
        _imageSquare.setColor(0, 0, 0, 0);
        _imageSquare.setSize(_stageRef.getWidth(), _stageRef.getHeight());

        // Two copies of the same rays, both four times size and centred. They fade to 0.2 alpha
        // over two seconds and spin in opposite directions at 30 degrees per second; the second is
        // tinted and offset by 6 degrees so the two don't line up.
        _sunbeams1 = new Image(atlas.findRegion("sunbeams"));
        _sunbeams2 = new Image(atlas.findRegion("sunbeams"));
        _sunbeams1.setPosition(stageCenterX - _sunbeams1.getWidth() * .50f, stageCenterY - _sunbeams1.getHeight() * .50f);
        _sunbeams1.setOrigin(_sunbeams1.getWidth() * .50f, _sunbeams1.getHeight() * .50f);
        _sunbeams1.setScale(4);
        _sunbeams1.setColor(1, 1, 1, 0);
        _sunbeams1.addAction(Actions.parallel(Actions.alpha(0.2f, 2), Actions.repeat(Integer
                .MAX_VALUE, Actions.rotateBy(15, 0.5f))));
        _sunbeams2.setPosition(stageCenterX - _sunbeams2.getWidth() * .50f, stageCenterY - _sunbeams2.getHeight() * .50f);
        _sunbeams2.setOrigin(_sunbeams2.getWidth() * .50f, _sunbeams2.getHeight() * .50f);
        _sunbeams2.setScale(4);
        _sunbeams2.setColor(0, 0.59f, 1, 0);
        _sunbeams2.setRotation(6);
        _sunbeams2.addAction(Actions.parallel(Actions.alpha(0.2f, 2), Actions.repeat(Integer
                        .MAX_VALUE,
                Actions.rotateBy(-15, 0.5f))));

        // Children are added back to front, with the rays first and the overlay square last so the
        // fade covers everything. Transform is off, so children draw without the group's own
        // transform.
        _group = new Group();
        _group.setTouchable(Touchable.childrenOnly);
        _group.setTransform(false);
        _stageRef.addActor(_group);
        _group.addActor(_sunbeams1);
        _group.addActor(_sunbeams2);
        _group.addActor(labelCopyright);
        _group.addActor(labelSocialMedia);
        _group.addActor(imagesGroup);
        _group.addActor(_imageFTLGames);
        _group.addActor(logoFentaVik);
        _group.addActor(PRO);
        _group.addActor(_imageSquare);
    }

    @Override
    protected void unloadAssets() {
        super.unloadAssets();
        // Releases the same set that loadAssets queued, including the free-only atlas and font
        // when isPro is false.
        _assetsRef.unload(App.splashScreenAtlas, true);
        if (!App.platform.isPro()) {
            _assetsRef.unload(App.splashScreenFreeAtlas, true);
            _assetsRef.unload(App.fntDejavuSansCondensedOutline, true);
        }
        _assetsRef.unload(App.fntDejavuSansCondensedBig, true);
    }

    /**
     * Adds an English ordinal suffix. 11 to 13 of each hundred take th, so 112 gives 112th;
     * otherwise the last digit decides, so 21 gives 21st, 102 gives 102nd and 25 gives 25th.
     */
    private String ordinal(int number) {
        if (number % 100 >= 11 && number % 100 <= 13) {
            return number + "th";
        }
        switch (number % 10) {
            case 1: return number + "st";
            case 2: return number + "nd";
            case 3: return number + "rd";
            default: return number + "th";
        }
    }
}
